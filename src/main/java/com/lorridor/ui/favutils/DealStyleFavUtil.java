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
import com.lorridor.bean.StyleListItem;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.utils.Logger;

/**
 * Toggles the favourite of a style of a list (StyleListItem) with the two-stage 3D flip of its
 * star: signed out it is kept in StyleFavDao (the shown count adds the device's favourite), signed
 * in it goes to the server (541 add, 542 cancel). The star and count are updated here, and the
 * "style_favorite_add_action" / "style_favorite_del_action" broadcast (extra bundle_style_id)
 * tells other screens.
 */
public class DealStyleFavUtil {

    public static void deal(final Activity activity, final StyleListItem item, final TextView tvFavNum,
                            final ViewGroup container, final ImageView imageView, int duration,
                            float fromDegree, float toDegree) {
        Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegree, toDegree, container.getWidth() / 2.0f,
                container.getHeight() / 2.0f, 310.0f, true);
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final boolean adding = !item.isFavorited();
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageResource(adding ? R.drawable.ic_star : R.drawable.ic_star_nor);
                        Rotate3dAnimation back = new Rotate3dAnimation(adding ? 90 : -90, 0, container.getWidth() / 2.0f,
                                container.getHeight() / 2.0f, 310.0f, false);
                        back.setDuration(300);
                        back.setFillAfter(true);
                        back.setInterpolator(new DecelerateInterpolator());
                        container.startAnimation(back);
                        dealFavClick(activity, item, tvFavNum, imageView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(rotation);
    }

    private static void dealFavClick(final Activity activity, final StyleListItem item, final TextView tvFavNum,
                                     final ImageView imageView) {
        final String styleId = item.getStyleId();
        if (!XsjApp.getInstance().isLogin()) {
            boolean adding = !StyleFavDao.getInstance().getFavorByItemId(styleId);
            if (adding) {
                StyleFavDao.getInstance().insertFavItem(styleId);
            } else {
                StyleFavDao.getInstance().deleteFavItemId(styleId);
            }
            item.setIsFavorited(adding);
            tvFavNum.setText(String.valueOf(item.getFavCount() + (adding ? 1 : 0)));
            ((BaseActivity) activity).showToast(activity.getString(adding ? R.string.add_fav_success : R.string.cancel_fav_success));
            StyleFavBroadcast.send(activity, adding, styleId);
            return;
        }
        final boolean adding = !item.isFavorited();
        BaseReq req = new BaseReq();
        req.addContent("styleId", styleId);
        HttpConnection.getInstance().sendPostReq(adding ? 541 : 542, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    FavItemResp resp = (FavItemResp) msgOrBean;
                    item.setFavCount(resp != null ? resp.getFavNum() : Math.max(0, item.getFavCount() + (adding ? 1 : -1)));
                    item.setIsFavorited(adding);
                    tvFavNum.setText(String.valueOf(item.getFavCount()));
                    ((BaseActivity) activity).showToast(activity.getString(adding ? R.string.add_fav_success : R.string.cancel_fav_success));
                    StyleFavBroadcast.send(activity, adding, styleId);
                } else {
                    Logger.error(String.valueOf(msgOrBean));
                    imageView.setImageResource(item.isFavorited() ? R.drawable.ic_star : R.drawable.ic_star_nor);
                    ((BaseActivity) activity).showToast(String.valueOf(msgOrBean));
                }
            }
        }, req.getContent());
    }

    /**
     * The style favourite broadcasts that the style screens listen to.
     */
    static class StyleFavBroadcast {
        static void send(Activity activity, boolean added, String styleId) {
            Intent intent = new Intent(added ? "style_favorite_add_action" : "style_favorite_del_action");
            intent.putExtra("bundle_style_id", styleId);
            activity.sendBroadcast(intent);
        }
    }
}
