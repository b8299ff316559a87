package com.lorridor.ui.favutils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.StyleFavItem;
import com.lorridor.bean.StyleListItem;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;

/**
 * Toggles the favourite of a style (any StyleFavItem: a StyleListItem of a list, a TopicStyleItem of a
 * topic) with the two-stage 3D flip of its star: signed out it is kept in StyleFavDao (the shown count
 * adds the device's favourite), signed in it goes to the server (541 add, 542 cancel). The star and count
 * are updated here, and the "style_favorite_add_action" / "style_favorite_del_action" broadcast (extra
 * bundle_style_id) tells other screens.
 */
public class DealStyleFavUtil {

    public static void deal(Activity activity, StyleListItem item, TextView tvFavNum, ViewGroup container,
                            ImageView imageView, int duration, float fromDegree, float toDegree) {
        dealStyle(activity, item, tvFavNum, container, imageView, duration, fromDegree, toDegree);
    }

    static void dealStyle(final Activity activity, final StyleFavItem item, final TextView tvFavNum,
                          ViewGroup container, final ImageView imageView, int duration,
                          float fromDegree, float toDegree) {
        new FavFlip() {
            @Override
            boolean isFavorited() {
                return item.isFavorited();
            }

            @Override
            void onFlipped() {
                dealFavClick(activity, item, tvFavNum, imageView);
            }
        }.start(container, imageView, duration, fromDegree, toDegree, R.drawable.ic_star, R.drawable.ic_star_nor);
    }

    private static void dealFavClick(final Activity activity, final StyleFavItem item, final TextView tvFavNum,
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
            tell(activity, adding, styleId);
            return;
        }
        final boolean adding = !item.isFavorited();
        BaseReq req = new BaseReq();
        req.addContent("styleId", styleId);
        HttpConnection.getInstance().sendPostReq(adding ? NetworkApi.STYLE_FAV_ADD : NetworkApi.STYLE_FAV_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    FavItemResp resp = (FavItemResp) msgOrBean;
                    item.setFavCount(resp != null ? resp.getFavNum() : Math.max(0, item.getFavCount() + (adding ? 1 : -1)));
                    item.setIsFavorited(adding);
                    tvFavNum.setText(String.valueOf(item.getFavCount()));
                    tell(activity, adding, styleId);
                } else {
                    Logger.error(String.valueOf(msgOrBean));
                    imageView.setImageResource(item.isFavorited() ? R.drawable.ic_star : R.drawable.ic_star_nor);
                    ((BaseActivity) activity).showToast(String.valueOf(msgOrBean));
                }
            }
        }, req.getContent());
    }

    /**
     * The toast of the new state and the style favourite broadcast that the style screens listen to.
     */
    private static void tell(Activity activity, boolean added, String styleId) {
        ((BaseActivity) activity).showToast(activity.getString(added ? R.string.add_fav_success : R.string.cancel_fav_success));
        Intent intent = new Intent(added ? "style_favorite_add_action" : "style_favorite_del_action");
        intent.putExtra("bundle_style_id", styleId);
        activity.sendBroadcast(intent);
    }
}
