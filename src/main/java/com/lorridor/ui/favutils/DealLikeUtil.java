/*
 * Toggles a topic like on an ImageView whose selected state means liked, after a 300 ms like_scale
 * animation. dealLogin sends a cancel or add request to the server based on that state, while
 * dealNotLogin records the like in the local LikeDaoHelper store instead. Both log a statistics
 * event, update the count text and send a like add or delete broadcast, with dealLogin doing the
 * last two only on a successful reply. The selected flag flips right after the choice, so the next
 * tap takes the opposite path.
 */
package com.lorridor.ui.favutils;

import android.app.Activity;
import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.database.greenDao.helper.LikeDaoHelper;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.LikeResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.Logger;

public class DealLikeUtil {


    /**
     * Cancel or add is chosen from ivLike.isSelected() when the animation ends. likeCount is the
     * count from before the tap and is used only when the response is null.
     */
    public static void dealLogin(final BaseActivity baseActivity, final String id, final int likeCount, final ImageView ivLike, final TextView tvLikeCount) {
        Animation rotateAnimation = AnimationUtils.loadAnimation(baseActivity, R.anim.like_scale);
        rotateAnimation.setDuration(300);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                BaseReq req = new BaseReq();
                req.addContent("feedId", id);
                // Selected means already liked, so this branch cancels.
                if (ivLike.isSelected()) {
                    StatisticsUtils.addTopicUpvotedCancelEvent(baseActivity, id);
                    req.addContent("feedId", id);
                    HttpConnection.getInstance().sendPostReq(NetworkApi.LIKE_CANCEL, HttpType.POST, LikeResp.class, new NetworkCallback() {
                        @Override
                        public void onResponse(boolean issuccess, Object msgOrBean) {
                            if (issuccess) {
                                LikeResp likeResp = (LikeResp) msgOrBean;
                                // A parsed response gives the server's count; otherwise the
                                // pre-tap count minus one is shown, so 1 gives 0 and the text
                                // becomes the zan string.
                                if (null != likeResp) {
                                    setTvLikeCount(tvLikeCount, likeResp.getLikeCount());
                                } else {
                                    setTvLikeCount(tvLikeCount, likeCount - 1);
                                }
                                sendDelBroadcast(baseActivity, id);
                            } else {
                                Logger.error(msgOrBean.toString());
                            }
                        }
                    }, req.getContent());
                } else {
                    StatisticsUtils.addTopicUpvotedAddEvent(baseActivity, id);
                    HttpConnection.getInstance().sendPostReq(NetworkApi.LIKE_ADD, HttpType.POST, LikeResp.class, new NetworkCallback() {
                        @Override
                        public void onResponse(boolean issuccess, Object msgOrBean) {
                            if (issuccess) {
                                LikeResp likeResp = (LikeResp) msgOrBean;
                                if (null != likeResp) {
                                    setTvLikeCount(tvLikeCount, likeResp.getLikeCount());
                                } else {
                                    // The fallback is the pre-tap count plus one; for example, 4
                                    // shows 5.
                                    setTvLikeCount(tvLikeCount, likeCount + 1);
                                }
                                sendAddBroadcast(baseActivity, id);
                            } else {
                                Logger.error(msgOrBean.toString());
                            }
                        }
                    }, req.getContent());
                }
                // The flip happens as soon as the request is sent, before any response arrives.
                ivLike.setSelected(!ivLike.isSelected());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivLike.startAnimation(rotateAnimation);

    }

    /**
     * Only a count above zero is shown as a number; 0 or a negative count shows the zan string.
     */
    private static void setTvLikeCount(TextView tvLikeCount, int likeCount) {
        if(likeCount > 0) {
            tvLikeCount.setText(String.valueOf(likeCount));
        } else {
            tvLikeCount.setText(R.string.zan);
        }
    }

    /**
     * The same toggle with no network: the like is stored or removed through LikeDaoHelper by id.
     */
    public static void dealNotLogin(final BaseActivity baseActivity, final String id, final int likeCount, final ImageView ivLike, final TextView tvLikeCount) {

        Animation rotateAnimation = AnimationUtils.loadAnimation(baseActivity, R.anim.like_scale);
        rotateAnimation.setDuration(300);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (ivLike.isSelected()) {
                    LikeDaoHelper.deleteLikeInfoById(id);
                    StatisticsUtils.addTopicUpvotedCancelEvent(baseActivity, id);
                    // A cancel shows likeCount as passed in, while an add shows likeCount + 1; for
                    // example, passing 3 shows 3 after a cancel and 4 after an add.
                    setTvLikeCount(tvLikeCount, likeCount);
                    sendDelBroadcast(baseActivity, id);
                } else {
                    StatisticsUtils.addTopicUpvotedAddEvent(baseActivity, id);
                    LikeDaoHelper.insertLikeInfoById(id);
                    setTvLikeCount(tvLikeCount, likeCount + 1);
                    sendAddBroadcast(baseActivity, id);
                }
                ivLike.setSelected(!ivLike.isSelected());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivLike.startAnimation(rotateAnimation);
    }

    /**
     * Receivers match on "topic_like_add_action" and read the id from the "bundle_id" extra, the
     * same extra key the delete broadcast uses.
     */
    public static void sendAddBroadcast(Activity activity, String id) {
        Intent intent = new Intent("topic_like_add_action");
        intent.putExtra("bundle_id", id);
        activity.sendBroadcast(intent);
    }

    public static void sendDelBroadcast(Activity activity, String id) {
        Intent intent = new Intent("topic_like_del_action");
        intent.putExtra("bundle_id", id);
        activity.sendBroadcast(intent);
    }
}
