/*
 * Turns a tap on a topic's star into a flip animation followed by a favourite toggle. deal builds
 * a FavFlip that reads the state from the TopicBaseInfo and calls dealFavClick from onFlipped, so
 * the store or request only starts after the container has turned away and the new star is set.
 * dealFavClick then updates info and announces the change through sendBroadcast. The info object
 * is the state shared by the flip and the toggle.
 */
package com.lorridor.ui.favutils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.TopicBaseInfo;
import com.lorridor.database.dao.TopicFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;

/**
 * Toggles a topic favourite with the two-stage 3D flip of the star: signed out it is kept in
 * TopicFavDao, signed in it goes to the server (565 add, 566 cancel). Either way the
 * "topic_favorite_add_action" / "topic_favorite_del_action" broadcast (extra bundle_topic_id)
 * tells the screens to show the new state.
 */
public class DealTopicFavUtil {

    public static void deal(final Activity activity, final String topicId, final TopicBaseInfo info,
                            ViewGroup container, final ImageView imageView, int duration,
                            float fromDegree, float toDegree) {
        // The flip picks its star from info.isFavorited() before dealFavClick changes it, so the
        // star shown is the opposite of the old state.
        new FavFlip() {
            @Override
            boolean isFavorited() {
                return info.isFavorited();
            }

            @Override
            void onFlipped() {
                dealFavClick(activity, topicId, info, imageView);
            }
        }.start(container, imageView, duration, fromDegree, toDegree, R.drawable.ic_star_pro_large, R.drawable.ic_star_nor_large);
    }

    /**
     * Signed out: the device's list decides and changes at once (the screens add the device's
     * favourite to the server count). Signed in: the server answers with the new count.
     */
    private static void dealFavClick(final Activity activity, final String topicId, final TopicBaseInfo info,
                                     final ImageView imageView) {
        if (!XsjApp.getInstance().isLogin()) {
            // Whatever the stored list says, info is set to match it, so the next flip reads the
            // same state.
            if (TopicFavDao.getInstance().getFavorByItemId(topicId)) {
                TopicFavDao.getInstance().deleteFavItemId(topicId);
                info.setIsFavorited(false);
                ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                sendBroadcast(activity, "topic_favorite_del_action", topicId);
            } else {
                TopicFavDao.getInstance().insertFavItem(topicId);
                info.setIsFavorited(true);
                ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                sendBroadcast(activity, "topic_favorite_add_action", topicId);
            }
            return;
        }
        // adding is fixed before the request and captured by the callback, so the answer is
        // applied in the direction that was sent.
        final boolean adding = !info.isFavorited();
        BaseReq req = new BaseReq();
        req.addContent("topicId", topicId);
        HttpConnection.getInstance().sendPostReq(adding ? NetworkApi.TOPIC_FAV_ADD : NetworkApi.TOPIC_FAV_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    FavItemResp resp = (FavItemResp) msgOrBean;
                    // A success with no body still moves the count by one locally, floored at
                    // zero: adding at 4 gives 5, and cancelling at 0 stays 0.
                    if (resp != null) {
                        info.setFavCount(resp.getFavNum());
                    } else {
                        info.setFavCount(Math.max(0, info.getFavCount() + (adding ? 1 : -1)));
                    }
                    info.setIsFavorited(adding);
                    ((BaseActivity) activity).showToast(activity.getString(adding ? R.string.add_fav_success : R.string.cancel_fav_success));
                    sendBroadcast(activity, adding ? "topic_favorite_add_action" : "topic_favorite_del_action", topicId);
                } else {
                    Logger.error(String.valueOf(msgOrBean));
                    ((BaseActivity) activity).showToast(String.valueOf(msgOrBean));
                    // The flip has already shown the new state's star, but on failure info still
                    // holds the old state, so this puts the old star back.
                    imageView.setImageResource(info.isFavorited() ? R.drawable.ic_star_pro_large : R.drawable.ic_star_nor_large);
                }
            }
        }, req.getContent());
    }

    /**
     * The broadcast goes through the activity, with the topic id as its only extra.
     */
    private static void sendBroadcast(Activity activity, String action, String topicId) {
        Intent intent = new Intent(action);
        intent.putExtra("bundle_topic_id", topicId);
        activity.sendBroadcast(intent);
    }
}
