/*
 * Toggles a feed's favourite state behind a two-stage 3D flip of a container view. applyRotation
 * turns the container away with an accelerating rotation. When that ends, it swaps the star image
 * according to the item's current favourited flag, turns the container back to face the viewer and
 * calls dealFavClick. dealFavClick keeps favourites in the local TopicFavDao when the user is not
 * logged in; otherwise it posts add or cancel requests whose callbacks update the item's count and
 * flag. A cancel sends the "feed_fav_del_action" broadcast carrying the feed id.
 */
package com.lorridor.ui.favutils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.BaseItem;
import com.lorridor.database.dao.TopicFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.utils.Logger;

public class DealFeedFavUtil {
    /**
     * Does the same as applyRotation with the same arguments. DURATION is the length of the first
     * half in milliseconds; the returning half always takes 300 ms.
     */
    public static void deal(Activity activity, String feedId, BaseItem item , TextView textView, ViewGroup mContainer, ImageView imageView, int DURATION, float fromDegree, float toDegree) {
        applyRotation(activity, feedId, item , textView, mContainer, imageView, DURATION, fromDegree, toDegree);

    }


    public static void applyRotation(final Activity activity, final String feedId, final BaseItem item , final TextView textView, final ViewGroup mContainer, final ImageView imageView, int DURATION, float fromDegree, float toDegree) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        // The pivot is the container's centre at call time; for example, a 200 x 120 container
        // turns about (100, 60).
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegree, toDegree, centerX, centerY, 310.0f, true);
        rotation.setDuration(DURATION);
        // setFillAfter holds the container at the end angle until the second half starts, instead
        // of letting it snap back.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Post a new action on the container view
                if (!item.isFavorited()) {
                    // Not yet favourited: the filled star is shown and the container returns from
                    // 90 degrees. The flag is read here, before dealFavClick changes it, so the
                    // image matches the state being entered.
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star_pro_large);
                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;
                            // Rotate back from the edge to face the viewer
                            final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);

                            dealFavClick(activity, feedId, item , textView);
                        }
                    });
                } else {
                    // Already favourited: the plain star is shown and the container returns from
                    // -90 degrees, the opposite side.
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star_nor_large);
                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;
                            // Rotate back from the edge to face the viewer
                            final Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);

                            dealFavClick(activity, feedId, item , textView);
                        }
                    });
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContainer.startAnimation(rotation);
    }
    /**
     * When logged out, the local database decides the current state rather than
     * item.isFavorited(). When logged in, the item's flag decides which request is sent. Local
     * changes apply at once, while network changes wait for the callback.
     */
    public static void dealFavClick(final Activity activity, final String feedId, final BaseItem item , final TextView textView) {
        if (!XsjApp.getInstance().isLogin()) {
            if(TopicFavDao.getInstance().getFavorByItemId(feedId)){  // 已收藏
                TopicFavDao.getInstance().deleteFavItemId(feedId);
                ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                // The local count drops by one; for example, 5 becomes 4.
                item.setFavCount(item.getFavCount()-1);
                if (item.getFavCount() > 0) {
                }
                item.setFavorited(false);
                // Only removal broadcasts; an add in this branch sends none.
                sendDelBroadcast(activity, feedId);
            } else { // 未收藏
                TopicFavDao.getInstance().insertFavItem(feedId);
                item.setFavCount(item.getFavCount() + 1);
                item.setFavorited(true);
            }

        } else {
            if (item.isFavorited()) { // 已收藏
                cancelNetFav(activity, feedId, item , textView);
            } else { // 未收藏
                addNetFav(activity, feedId, item, textView);
            }
        }

    }


    /**
     * 添加网络收藏
     */
    public static void addNetFav(final Activity activity, final String feedId, final BaseItem item , final TextView textView) {
        // The request body holds only the feedId key.
        BaseReq req = new BaseReq();
        req.addContent("feedId", feedId);

        HttpConnection.getInstance().sendPostReq(NetworkApi.FEED_FAV_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean issuccess, Object msgOrBean) {
                if (issuccess) {
                    final FavItemResp resp = (FavItemResp) msgOrBean;
                    ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                    // The server's favNum is used when the response parsed; with a null response
                    // the local count is raised by one, for example from 7 to 8.
                    if (null != resp) {
                        item.setFavCount(resp.getFavNum());
                    } else {
                        int count = item.getFavCount() + 1;
                        item.setFavCount(count);
                    }
                    // The toast runs on the UI thread, since the network callback's thread is not
                    // known here. An added favourite sends no delete broadcast.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                        }
                    });

                    item.setFavorited(true);

                } else {
                    // On failure msgOrBean is logged and the item is left as it was.
                    Logger.error(msgOrBean.toString());
                }
            }
        }, req.getContent());
    }

    /**
     * Works like addNetFav against the cancel endpoint. The count comes from the response or drops
     * by one, the flag is cleared, and then the toast and delete broadcast run on the UI thread.
     */
    public static void cancelNetFav(final Activity activity, final String feedId, final BaseItem item , final TextView textView) {
        BaseReq req = new BaseReq();
        req.addContent("feedId", feedId);

        HttpConnection.getInstance().sendPostReq(NetworkApi.FEED_FAV_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean issuccess, Object msgOrBean) {
                if (issuccess) {
                    final FavItemResp resp = (FavItemResp) msgOrBean;
                    if (null != resp) {
                        item.setFavCount(resp.getFavNum());
                    } else {
                        int count = item.getFavCount() - 1;
                        item.setFavCount(count);
                    }
                    item.setFavorited(false);
                    if (item.getFavCount() > 0) {
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                            // The broadcast is sent only after the server has confirmed the
                            // cancel.
                            sendDelBroadcast(activity, feedId);
                        }
                    });

                } else {
                    Logger.error(msgOrBean.toString());
                }
            }
        }, req.getContent());
    }

    /**
     * Receivers match on the action "feed_fav_del_action" and read the id from the "feedId" extra.
     */
    public static void sendDelBroadcast(Activity activity, String feedId) {
        Intent intent = new Intent("feed_fav_del_action");
        intent.putExtra("feedId", feedId);
        Logger.i("removeItemById broad cast", feedId);
        activity.sendBroadcast(intent);
    }

}
