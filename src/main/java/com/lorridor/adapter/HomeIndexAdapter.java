/*
 * Backs a ListView in which row 0 is a header showing when the goods were last updated and every
 * later row is one WallItem, stored at list index position minus one. Each goods row shows an
 * image, title, price, favorite count and favorite icon. Tapping the icon plays a two-half 3D
 * flip. Only when the flip has turned the icon edge-on is the favorite toggled through
 * dealFavClick. For logged-in users the toggle calls the server through addFavNet or delNetFav.
 * For everyone else it updates the local FavCache. Either path broadcasts "favorite_add_action" or
 * "favorite_del_action" and refreshes the list. Items are de-duplicated by id through the parallel
 * wallItemIds list.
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
import com.lorridor.bean.UpdateInfo;
import com.lorridor.bean.WallItem;
import com.lorridor.cache.FavCache;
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

@Deprecated
public class HomeIndexAdapter extends BaseAdapter {

    private static final int TYPE_FIRST_VIEW = 0;
    private static final int TYPE_WALL_VIEW = 1;
    /**
     * Holds the goods rows in display order. It starts empty and is cleared rather than replaced,
     * so it is never null inside this class.
     */
    private List<WallItem> wallItems = new ArrayList<>();

    /**
     * Ids already present in wallItems, kept in step with it so that setWallItems and addWallItems
     * can skip duplicates.
     */
    private List<String> wallItemIds = new ArrayList<>();

    private Activity activity;

    /**
     * The single header view, inflated once and returned for position 0 on every call, whatever
     * convertView is passed.
     */
    private View firstView;

    FirstViewHolder firstViewHolder;

    public HomeIndexAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Adds one row for the header. An empty list still yields one row, so the header is always
        // shown.
        return wallItems == null ? 0 : wallItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Maps adapter position to list index. Position 0, the header, has no item and returns
        // null; position 3 returns wallItems.get(2).
        return wallItems == null || position == 0 ? null : wallItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are offset by one so that the header's id is 1 and no id is 0.
        return position + 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_FIRST_VIEW) {
            if (firstView == null) {
                firstView = LayoutInflater.from(activity).inflate(R.layout.goods_update_time, parent, false);
                firstViewHolder = new FirstViewHolder(firstView);
            }
            // The update-time block is shown only after setUpdateInfo has supplied a value;
            // otherwise it is hidden.
            if (updateInfo != null) {
                firstViewHolder.llUpdateTime.setVisibility(View.VISIBLE);
                firstViewHolder.tvDay.setText(updateInfo.getDay());
                firstViewHolder.tvTime.setText(updateInfo.getTime());
                firstViewHolder.tvWeek.setText(updateInfo.getWeek());
            } else {
                firstViewHolder.llUpdateTime.setVisibility(View.GONE);
            }
            convertView = firstView;
        } else {
            // realPosition is a wallItems index, not an adapter position. It is this index that
            // the flip animation and the network callbacks use later.
            final int realPosition = position - 1;
            final WallItem info = wallItems.get(realPosition);
            final WallItemViewHolder viewHolder;
            // The header view carries no tag, so a header passed in as convertView is never cast
            // to a goods holder; a new goods row is inflated instead.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.goods_info, parent, false);
                viewHolder = new WallItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (WallItemViewHolder) convertView.getTag();
            }
            String image = info.getImageSrc();
            int miniImageWidth = info.getWidth();
            int miniImageHeight = info.getHeight();
            final SimpleDraweeView imageView = viewHolder.image;
            // Gives a placeholder background behind the image while it loads.
            imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.default_cover_image));

            final WallItemViewHolder holder = viewHolder;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsUtils.addWallItemClickEvent(activity, info);
                    //跳转到详情wall item detail
                    UIHelper.jumpByUri(activity, info.getLink());
                }
            });

            // Aspect ratio is width over height, so 300 x 400 gives 0.75. A zero height skips the
            // call and keeps the previous ratio.
            if (miniImageHeight > 0) {
                imageView.setAspectRatio((miniImageWidth * 1.0f) / miniImageHeight);
            }

            imageView.setImageURI(Uri.parse(image));
            // Rows whose source is exactly "banner" show only the image, with the title and the
            // price/favorite block hidden.
            if ("banner".equals(info.getSource())) {
                viewHolder.llTitle.setVisibility(View.GONE);
                viewHolder.llPriceFav.setVisibility(View.GONE);
            } else {
                // When no one is logged in, the local FavCache decides the favorite state. The
                // item's flag is overwritten from the cache, and the shown count is one higher
                // when the cache holds the id: a favNum of 12 displays as 13.
                if (!XsjApp.getInstance().isLogin()) {
                    if (FavCache.isSingleItemFaved(info.getId())) {
                        info.setFavorited(true);
                        viewHolder.ivFav.setImageResource(R.drawable.goods_like_pro);
                        viewHolder.tvFavNum.setText((info.getFavNum() + 1) + "");
                    } else {
                        info.setFavorited(false);
                        viewHolder.ivFav.setImageResource(R.drawable.goods_like_nor);
                        viewHolder.tvFavNum.setText(info.getFavNum() + "");
                    }
                } else {
                    // When logged in, the item's own flag and favNum are shown unchanged; the
                    // network callbacks keep them current.
                    viewHolder.tvFavNum.setText(info.getFavNum() + "");
                    if (info.isFavorited()) {
                        viewHolder.ivFav.setImageResource(R.drawable.goods_like_pro);
                    } else {
                        viewHolder.ivFav.setImageResource(R.drawable.goods_like_nor);
                    }
                }
                viewHolder.llTitle.setVisibility(View.VISIBLE);
                viewHolder.llPriceFav.setVisibility(View.VISIBLE);
                if ("tmall".equalsIgnoreCase(info.getSource())) {
                    viewHolder.ivTmall.setVisibility(View.VISIBLE);
                    viewHolder.ivTmall.setBackgroundResource(R.drawable.tmall_icon);
                } else {
                    viewHolder.ivTmall.setVisibility(View.GONE);
                }

                // The flip direction follows the current state: -90 degrees to unfavorite and +90
                // to favorite, over 300 ms. The state itself changes only when the flip's first
                // half ends.
                viewHolder.llFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (info.isFavorited()) {
                            StatisticsUtils.addWallItemFavDelEvent(activity, info);
                            applyRotation(holder.flFavImage, realPosition, holder.ivFav, 300, 0, -90);
                        } else {
                            StatisticsUtils.addWallItemFavAddEvent(activity, info);
                            applyRotation(holder.flFavImage, realPosition, holder.ivFav, 300, 0, 90);
                        }
                    }
                });

                viewHolder.tvPrice.setText(info.getPrice());

                viewHolder.tvWallTitle.setText(info.getTitle());
            }
        }
        return convertView;
    }

    /**
     * Setup a new 3D rotation on the container view.
     *
     * @param mContainer
     * @param startAngle  the start angle of the 3D rotation
     * @param endAngle    the end angle of the 3D rotation
     * @param imageView
     * @param duration    the duration of the animation
     */
    private void applyRotation(final ViewGroup mContainer, final int position, final ImageView imageView, final int duration, final float startAngle,
                               final float endAngle) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(startAngle, endAngle, centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the item again by its list index, so the state used is the one at the
                // moment the animation ends.
                WallItem info = wallItems.get(position);
                if (!info.isFavorited()) {
                    // Posted to the container so the second half starts after this end callback
                    // has returned.
                    mContainer.post(new Runnable() {

                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.goods_like_pro);
                            // Find the center of the container
                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;
                            final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            // dealFavClick runs before the flag flips, so it still sees the old
                            // state and chooses "add". The flag is set to true straight
                            // afterwards.
                            dealFavClick(info, position);
                            info.setFavorited(true);
                        }
                    });
                } else {
                    mContainer.post(new Runnable() {

                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.goods_like_nor);
                            // Find the center of the container
                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;
                            final Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            // Here the old state was favorited, so dealFavClick removes the
                            // favorite, and the flag is then cleared.
                            dealFavClick(info, position);
                            info.setFavorited(false);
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
     * Toggles the favorite based on the item's current flag, or on FavCache when logged out. An
     * item with an empty id is ignored entirely.
     */
    private void dealFavClick(final WallItem info, final int position) {
        final String id = info.getId();
        if (!TextUtils.isEmpty(id)) {
            // Logged-in toggles go through the server, and the list refreshes once the response
            // arrives.
            if (XsjApp.getInstance().isLogin()) {
                if (info.isFavorited()) {
                    delNetFav(id, position);
                } else {
                    addFavNet(id, position);
                }
            } else {
                // Logged-out toggles are decided by the cache contents, not by the item flag. A
                // broadcast tells listeners of the change, and a toast confirms a removal.
                boolean isFav = FavCache.isSingleItemFaved(id);
                if (!isFav) {
                    FavCache.addFavSingleItem(id, info.getcId());
                    sendAddBroadcast(info.getId(), info.getcId());
                } else {
                    FavCache.delFavSingleItem(id);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));

                        }
                    });
                    sendDelBroadcast(info.getId(), info.getcId());
                }
                // Rebinds every row so that getView reapplies the cache state and the plus-one
                // count.
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the header's three date and time text views and their container once, for reuse on
     * each bind.
     */
    class FirstViewHolder {
        TextView tvTime;
        TextView tvDay;
        TextView tvWeek;
        LinearLayout llUpdateTime;

        public FirstViewHolder(View v) {
            this.tvTime = (TextView) v.findViewById(R.id.tv_goods_update_time);
            this.tvDay = (TextView) v.findViewById(R.id.tv_goods_update_day);
            this.tvWeek = (TextView) v.findViewById(R.id.tv_goods_update_week);
            this.llUpdateTime = (LinearLayout) v.findViewById(R.id.ll_update_time);
        }
    }

    /**
     * Broadcasts an added favorite, with the item id under "item_id" and its category id under
     * "item_cid".
     */
    private void sendAddBroadcast(String itemId, String cid) {
        Intent intent = new Intent("favorite_add_action");
        intent.putExtra("item_id", itemId);
        intent.putExtra("item_cid", cid);
        activity.sendBroadcast(intent);
    }

    /**
     * Same extras as the add broadcast, but with the removal action.
     */
    private void sendDelBroadcast(String itemId, String cid) {
        Intent intent = new Intent("favorite_del_action");
        intent.putExtra("item_id", itemId);
        intent.putExtra("item_cid", cid);
        activity.sendBroadcast(intent);
    }

    /**
     * Posts the item id to the cancel endpoint. On success it uses the server's favNum when a
     * response object arrives, or lowers the local count by one otherwise, then refreshes and
     * broadcasts. Position must be a wallItems index, not an adapter position.
     */
    private void delNetFav(final String itemId, final int position) {
        BaseReq baseReq = new BaseReq();
        baseReq.addContent("itemId", itemId);
        Logger.debug("XsjNet", "delete itemId:" + itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, final Object msgOrBean) {
                if (result) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (msgOrBean != null) {
                                FavItemResp favItemResp = (FavItemResp) msgOrBean;

                                // List changes and notifyDataSetChanged are made on the UI thread
                                // through runOnUiThread.
                                wallItems.get(position).setFavNum(favItemResp.getFavNum());
                            } else {
                                wallItems.get(position).setFavNum(wallItems.get(position).getFavNum() - 1);
                            }
                            notifyDataSetChanged();
                            sendDelBroadcast(itemId, wallItems.get(position).getcId());
                        }
                    });
                    ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                } else {
                    // On failure msgOrBean is expected to carry a message, which is logged.
                    Logger.error(msgOrBean.toString());
                }
            }
        }, baseReq.getContent());
    }

    /**
     * The mirror of delNetFav for adding. A null response raises the count by one, for example 12
     * to 13, and no toast is shown.
     */
    private void addFavNet(final String itemId, final int position) {
        BaseReq baseReq = new BaseReq();
        baseReq.addContent("itemId", itemId);
        Logger.debug("XsjNet", "add itemId:" + itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, final Object msgOrBean) {
                if (result) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (msgOrBean != null) {
                                FavItemResp favItemResp = (FavItemResp) msgOrBean;

                                wallItems.get(position).setFavNum(favItemResp.getFavNum());
                            } else {
                                wallItems.get(position).setFavNum(wallItems.get(position).getFavNum() + 1);
                            }
                            notifyDataSetChanged();
                            sendAddBroadcast(itemId, wallItems.get(position).getcId());
                        }
                    });
                } else {
                    Logger.error(msgOrBean.toString());
                }
            }
        }, baseReq.getContent());
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header type; every other position is a goods row.
        return (position == 0 ? TYPE_FIRST_VIEW : TYPE_WALL_VIEW);
    }

    /**
     * Caches the goods row's sub-views so that a recycled row skips the findViewById calls.
     */
    public class WallItemViewHolder {
        public SimpleDraweeView image;
        public FrameLayout flFavImage;
        public LinearLayout llWallItem;
        public LinearLayout llFav;
        public LinearLayout llTitle;
        public LinearLayout llPriceFav;
        public ImageView ivFav;
        public ImageView ivTmall;
        public TextView tvWallTitle;
        public TextView tvPrice;
        public TextView tvFavNum;

        public WallItemViewHolder(View itemView) {
            this.image = (SimpleDraweeView) itemView.findViewById(R.id.iv_goods_image);
            this.llWallItem = (LinearLayout) itemView.findViewById(R.id.ll_goods_info);
            this.llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
            this.llTitle = (LinearLayout) itemView.findViewById(R.id.ll_title);
            this.llPriceFav = (LinearLayout) itemView.findViewById(R.id.ll_price_fav_layout);
            this.flFavImage = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
            this.ivFav = (ImageView) itemView.findViewById(R.id.iv_goods_like);
            this.tvWallTitle = (TextView) itemView.findViewById(R.id.tv_goods_title);
            this.tvPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            this.tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
            this.ivTmall = (ImageView) itemView.findViewById(R.id.iv_tmall_icon);
        }

    }

    /**
     * Replaces the contents while keeping the first occurrence of each id: ids [a, b, a] keep a
     * and b. The elements are copied into this adapter's own list and the caller's list is not
     * kept. Nothing is notified here.
     */
    public void setWallItems(List<WallItem> wallItems) {
        this.wallItems.clear();
        this.wallItemIds.clear();
        // A null or empty argument leaves both lists empty, so only the header row remains.
        if (wallItems != null && wallItems.size() > 0) {
            for (WallItem wallItem : wallItems) {
                // contains is a linear scan, so de-duplication costs grow with the square of the
                // list size.
                if (!wallItemIds.contains(wallItem.getId())) {
                    this.wallItems.add(wallItem);
                    this.wallItemIds.add(wallItem.getId());
                } else {
                    try {
                        Logger.debug("has same item:" + wallItem.getId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        }
    }

    /**
     * Appends a further page and skips ids already present, including ids from earlier pages. As
     * with setWallItems, the caller must notify the view.
     */
    public void addWallItems(List<WallItem> wallItems) {
        if (wallItems != null && wallItems.size() > 0) {
            for (WallItem wallItem : wallItems) {
                if (!wallItemIds.contains(wallItem.getId())) {
                    this.wallItems.add(wallItem);
                    this.wallItemIds.add(wallItem.getId());
                } else {
                    try {
                        Logger.debug("has same item:" + wallItem.getId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        }
    }

    /**
     * Date and time data for the header row. It stays null until set, and the header's update
     * block is hidden while it is null.
     */
    private UpdateInfo updateInfo;

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /**
     * The new value appears only on the header's next bind, so callers refresh the list after
     * setting it.
     */
    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

}
