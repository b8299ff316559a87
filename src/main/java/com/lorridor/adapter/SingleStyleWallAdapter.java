/*
 * Shows a wall of style entries. Each row is a banner or a style card, and a style card carries a
 * favorite toggle with a 3D flip. The item list is deduplicated by style id in setStyleItems and
 * addStyleItems, and getView binds each row from it. A tap on the favorite area runs
 * applyRotation: the first half of the flip ends, the icon and count swap, and dealFavClick stores
 * the change. When the user is logged out the change goes to the local StyleFavDao; when logged in
 * it goes to the server. Both paths end with an add or delete broadcast carrying the style id.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.StyleListItem;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleStyleWallAdapter extends BaseAdapter {

    private List<StyleListItem> styleListItems = new ArrayList<>();
    /**
     * Ids already held in styleListItems, used as a membership set so that each style id is added
     * once.
     */
    private List<String> styleIds = new ArrayList<>();
    private Activity activity;
    private static final String TYPE_BANNER = "banner";
    private static final String TYPE_STYLE = "style";
    private boolean isEmpty;

    public SingleStyleWallAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return styleListItems == null ? 0 : styleListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return styleListItems == null ? null : styleListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the 1-based row position, not anything taken from the item, so it changes
        // whenever rows move.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int p = position;
        final StyleListItem info = styleListItems.get(position);
        WallItemViewHolder viewHolder;
        // A recycled view without a tag has no cached holder, so it is inflated again as if it
        // were new.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.style_wall_item, parent, false);
            viewHolder = new WallItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WallItemViewHolder) convertView.getTag();
        }
        int width = info.getW();
        int height = info.getH();
        // The drawee keeps the item's width-to-height ratio, so a 300x600 image gets ratio 0.5 and
        // a row twice as tall as it is wide.
        viewHolder.image.setAspectRatio(width * 1.0f / height);
        if (!TextUtils.isEmpty(info.getImageSrc())) {
            String url = info.getImageSrc();
            viewHolder.image.setImageURI(Uri.parse(url));
        }
        viewHolder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtils.addOnStyleListItemClick(activity.getApplicationContext(),
                        "style_list_item_click_event", info.getStyleId(), info.isFavorited());
                UIHelper.jumpByUri(activity, info.getLink());
            }
        });
        // Banners hide the count and title rows. Style cards set them visible again, because a
        // recycled view may come from a banner.
        if (info.getType().equals(TYPE_BANNER)) {
            viewHolder.llCount.setVisibility(View.GONE);
            viewHolder.tvWallTitle.setVisibility(View.GONE);
        } else if (info.getType().equals(TYPE_STYLE)) {
            viewHolder.llCount.setVisibility(View.VISIBLE);
            viewHolder.tvWallTitle.setVisibility(View.VISIBLE);
            // A logged-out user's favorite lives only in the local DAO and is not in the server
            // count, so the count shown is one higher when the DAO has the id. The result is
            // written back into isFavorited so that the click handler and the animation read the
            // same state.
            if (!XsjApp.getInstance().isLogin()) {
                if (StyleFavDao.getInstance().getFavorByItemId(info.getStyleId())) {
                    viewHolder.ivFav.setImageResource(R.drawable.goods_like_pro);
                    viewHolder.tvFavNum.setText("" + (info.getFavCount() + 1));
                    info.setIsFavorited(true);
                } else {
                    viewHolder.ivFav.setImageResource(R.drawable.goods_like_nor);
                    viewHolder.tvFavNum.setText("" + (info.getFavCount()));
                    info.setIsFavorited(false);
                }
            } else {
                // When logged in, the item's own flag and count are shown unchanged.
                if (info.isFavorited()) {
                    viewHolder.ivFav.setImageResource(R.drawable.goods_like_pro);
                } else {
                    viewHolder.ivFav.setImageResource(R.drawable.goods_like_nor);
                }
                viewHolder.tvFavNum.setText("" + (info.getFavCount()));
            }

            // A final copy of the holder is needed for the anonymous listener. It still points at
            // this row's views after the row is rebound.
            final WallItemViewHolder holder = viewHolder;
            viewHolder.llFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A favorited item turns 0 to 90 degrees and an unfavorited one 0 to -90.
                    // onAnimationEnd then finishes from the matching opposite angle back to 0.
                    if (info.isFavorited()) {
                        applyRotation(p, holder.tvFavNum, holder.flFavImage, holder.ivFav, 300, 0, 90);
                    } else {
                        applyRotation(p, holder.tvFavNum, holder.flFavImage, holder.ivFav, 300, 0, -90);
                    }
                }
            });
            viewHolder.tvWallTitle.setText(info.getTitle());
            viewHolder.itemCounts.setText("" + info.getItemCount());
        }
        return convertView;
    }

    /**
     * Replaces all content. Only the first item with a given style id is kept, so ids [a, b, a]
     * give rows [a, b]. Neither this method nor addStyleItems notifies the list, so the caller
     * must call notifyDataSetChanged.
     */
    public void setStyleItems(List<StyleListItem> styleItems) {
        this.styleListItems.clear();
        styleIds.clear();
        if (styleItems != null && styleItems.size() > 0) {
            for (StyleListItem v : styleItems) {
                if (!styleIds.contains(v.getStyleId())) {
                    this.styleListItems.add(v);
                    styleIds.add(v.getStyleId());
                } else {
                    try {
                        Logger.debug("has same item:" + v.getStyleId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        }
    }

    /**
     * Appends to the current rows and skips any style id already shown, including ids that repeat
     * inside the new page.
     */
    public void addStyleItems(List<StyleListItem> styleListItems) {
        if (styleListItems != null && styleListItems.size() > 0) {
            for (StyleListItem v : styleListItems) {
                if (!styleIds.contains(v.getStyleId())) {
                    this.styleListItems.add(v);
                    styleIds.add(v.getStyleId());
                } else {
                    try {
                        Logger.debug("has same item:" + v.getStyleId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the list is now empty. Leaving the loop straight after remove keeps the
     * for-each iterator from being advanced over a modified list.
     */
    public boolean removeStyleItemById(String styleId){
        for (StyleListItem item : styleListItems){
            if (styleId.equals(item.getStyleId())){
                styleListItems.remove(item);
                break;
            }
        }
        isEmpty = styleListItems.size() == 0;
        return isEmpty;
    }

    /**
     * Reads the list size directly, so it does not depend on the field updated by
     * removeStyleItemById.
     */
    @Override
    public boolean isEmpty(){
        return styleListItems.size() == 0;
    }

    /**
     * Holds the views found once per inflated row, so that binding a recycled row skips the
     * findViewById lookups.
     */
    private class WallItemViewHolder {
        public SimpleDraweeView image;
        public TextView tvWallTitle;
        public TextView tvFavNum;
        public TextView itemCounts;
        public FrameLayout flFavImage;
        public ImageView ivFav;
        public LinearLayout llFav;
        public LinearLayout llCount;

        WallItemViewHolder(View itemView) {
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_goods_image);
            flFavImage = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
            ivFav = (ImageView) itemView.findViewById(R.id.iv_goods_like);
            tvWallTitle = (TextView) itemView.findViewById(R.id.tv_style_item_title);
            tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
            itemCounts = (TextView) itemView.findViewById(R.id.tv_item_count);
            llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
            llCount = (LinearLayout) itemView.findViewById(R.id.ll_style_count);
        }
    }

    /**
     * Both broadcasts carry the style id under "bundle_style_id" and differ only in their action
     * string.
     */
    private void sendAddBroadcast(String styleId) {
        Intent intent = new Intent("style_favorite_add_action");
        intent.putExtra("bundle_style_id", styleId);
        activity.sendBroadcast(intent);
    }

    private void sendDelBroadcast(String styleId) {
        Intent intent = new Intent("style_favorite_del_action");
        intent.putExtra("bundle_style_id", styleId);
        activity.sendBroadcast(intent);
    }

    /**
     * Clears the favorite flag on the first row with this id. When needChangeNum is set it lowers
     * the count, but never below zero: a count of 0 stays 0 and 5 becomes 4.
     */
    public void cancelFavByStyleId(String styleId, boolean needChangeNum) {
        if (!TextUtils.isEmpty(styleId) && styleListItems != null) {
            for (StyleListItem styleListItem : styleListItems) {
                if (styleId.equals(styleListItem.getStyleId())) {
                    styleListItem.setIsFavorited(false);
                    if (needChangeNum) {
                        int favCount = styleListItem.getFavCount();
                        if (favCount > 0) {
                            styleListItem.setFavCount(favCount - 1);
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Marks the first matching row as favorited. When needChangeNum is set its count goes up by
     * one, with no upper limit.
     */
    public void addFavByStyleId(String styleId, boolean needChangeNum) {
        if (!TextUtils.isEmpty(styleId) && styleListItems != null) {
            for (StyleListItem styleListItem : styleListItems) {
                if (styleId.equals(styleListItem.getStyleId())) {
                    styleListItem.setIsFavorited(true);
                    if (needChangeNum) {
                        int favCount = styleListItem.getFavCount();
                        styleListItem.setFavCount(favCount + 1);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Runs the first half of the flip around the container's centre with a depth of 310. The
     * listener then swaps the icon and count, runs the second half and stores the change.
     */
    private void applyRotation(final int position, final TextView textView, final ViewGroup mContainer,final ImageView imageView, int duration, final float start, final float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        // fillAfter keeps the container turned edge-on after the first half, so the icon swap is
        // not seen before the second half begins.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The item is read again by position when the animation ends. Its isFavorited
                // still holds the state from before the click, because dealFavClick has not run
                // yet.
                final StyleListItem item = styleListItems.get(position);
                if (!item.isFavorited()) {
                    // Posting runs the second half after this callback returns, and the centre is
                    // measured again at that point.
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // Adding shows one more than the stored count. For example, a stored 7
                            // is shown as 8.
                            textView.setText("" + (item.getFavCount() + 1));
                            imageView.setImageResource(R.drawable.goods_like_pro);
                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            dealFavClick(position);
                            Logger.i("delAnimation", "add");
                        }
                    });
                } else {
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // Removing while logged out shows the stored count, since the
                            // displayed value already had one added for the local favorite. When
                            // logged in, one is subtracted: a stored 7 is shown as 6.
                            if (!XsjApp.getInstance().isLogin()) {
                                textView.setText("" + (item.getFavCount()));
                            } else {
                                textView.setText("" + (item.getFavCount() - 1));
                            }
                            imageView.setImageResource(R.drawable.goods_like_nor);
                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            dealFavClick(position);
                            Logger.i("delAnimation", "del");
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
     * Toggles the favorite by comparing the current state with the local DAO when logged out, or
     * with the item flag when logged in. The item's own flag and count are not changed here.
     */
    private void dealFavClick(final int position) {
        final StyleListItem item = styleListItems.get(position);
        // Offline removal shows a toast, but offline adding does not. Both send the matching
        // broadcast.
        if (!XsjApp.getInstance().isLogin()) {
            if (StyleFavDao.getInstance().getFavorByItemId(item.getStyleId())) {
                StyleFavDao.getInstance().deleteFavItemId(item.getStyleId());
                StatisticsUtils.addStyleListFavDel(activity.getApplicationContext(), item);
                ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                sendDelBroadcast(item.getStyleId());
            } else {
                StatisticsUtils.addStyleListFavAdd(activity.getApplicationContext(), item);
                StyleFavDao.getInstance().insertFavItem(item.getStyleId());
                sendAddBroadcast(item.getStyleId());
            }
        } else {
            if (item.isFavorited()) {
                cancelNetFav(item);
            } else {
                addNetFav(item);
            }
        }
    }

    /**
     * On success the broadcast is sent on the UI thread through runOnUiThread, and the statistics
     * call is made directly in the callback. On failure only the message is logged.
     */
    private void addNetFav(final StyleListItem item) {
        BaseReq req = new BaseReq();
        req.addContent("styleId", item.getStyleId());
        HttpConnection.getInstance().sendPostReq(NetworkApi.STYLE_FAV_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendAddBroadcast(item.getStyleId());
                        }
                    });
                    StatisticsUtils.addStyleListFavAdd(activity.getApplicationContext(), item);
                } else {
                    Logger.error(msgOrBean.toString());
                }
            }
        }, req.getContent());
    }

    /**
     * Works the same as addNetFav, but also shows the cancel toast on the UI thread before the
     * delete broadcast.
     */
    private void cancelNetFav(final StyleListItem item) {
        BaseReq req = new BaseReq();
        req.addContent("styleId", item.getStyleId());
        HttpConnection.getInstance().sendPostReq(NetworkApi.STYLE_FAV_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                            sendDelBroadcast(item.getStyleId());
                        }
                    });
                    StatisticsUtils.addStyleListFavDel(activity.getApplicationContext(), item);
                } else {
                    Logger.error(msgOrBean.toString());
                }
            }
        }, req.getContent());
    }

}
