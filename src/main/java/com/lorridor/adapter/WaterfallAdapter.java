/*
 * Supplies the cells of a waterfall product grid from a list of WallItem records and lets the user
 * toggle a favourite on each cell. Items enter through setWallItems or addWallItems, which drop
 * repeated ids by checking a companion id set kept in step with the list. getView binds each
 * recycled cell and reads favourite state from FavCache: for logged-in users a recorded server
 * change overrides the item's own data, and otherwise the local favourite cache decides. A tap on
 * the favourite area runs a two-half flip through applyRotation, and only when the second half
 * starts does dealFavClick toggle the state, either through the server requests in addFavNet and
 * delNetFav or directly in the local cache, broadcasting an add or delete action either way.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.FavInfo;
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
import com.lorridor.ui.widget.BgTextView;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WaterfallAdapter extends BaseAdapter {

    /**
     * Used for resources, broadcasts, toasts and navigation; several paths cast it to BaseActivity
     * to call showToast, so the adapter must be built with a BaseActivity or those casts throw
     * ClassCastException.
     */
    private Activity activity;
    /**
     * Backing list for every position-based lookup; it never holds two items with the same id as
     * long as it is changed only through setWallItems and addWallItems.
     */
    private List<WallItem> wallItems = new ArrayList<>();
    /**
     * Ids of the items now in wallItems, used only to reject duplicates; both setters update it
     * together with the list.
     */
    private Set<String> wallItemIds = new HashSet<>();


    public WaterfallAdapter(Activity act) {
        this.activity = act;
    }

    @Override
    public int getCount() {
        return wallItems == null ? 0 : wallItems.size();
    }

    @Override
    public Object getItem(int position) {
        return wallItems == null ? null : wallItems.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Positions double as ids, so an id is stable only while the list order stays the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WallItemViewHolder viewHolder;
        WallItem info = wallItems.get(position);
        // A recycled view that already carries a holder is reused as is, so every field below must
        // be set on every call, or the cell shows values left over from an earlier item.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (WallItemViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(XsjApp.getContext()).
                    inflate(R.layout.goods_info, parent, false);
            viewHolder = new WallItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        Logger.i("waterFallAdapter - id", info.getId());

        // For a logged-in user, a change recorded in FavCache after a server reply wins over the
        // item's own count and flag, so a cell scrolled back into view shows the latest result.
        if (XsjApp.getInstance().isLogin()) {
            FavInfo favChangeInfo = FavCache.getSingleNetChangeInfo(info.getId());
            if (favChangeInfo == null) {
                viewHolder.tvFavNum.setText(String.valueOf(info.getFavNum()));
                if (info.isFavorited()) {
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star);
                } else {
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star_nor);
                }
            } else {
                viewHolder.tvFavNum.setText(String.valueOf(favChangeInfo.getFavCount()));
                Logger.i("waterFallAdapter - bind", favChangeInfo.getFavCount() + "");
                // Copies the cached flag back onto the item, because the favourite click handler
                // and applyRotation decide the toggle direction from the item's own flag.
                info.setFavorited(favChangeInfo.isFaved());
                if (favChangeInfo.isFaved()) {
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star);
                } else {
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star_nor);
                }
            }
        } else {
            // For a user who is not logged in, the local favourite cache is the only source of the
            // flag, and it is written onto the item for the same reason.
            info.setFavorited(FavCache.isSingleItemFaved(info.getId()));
            if (info.isFavorited()) {
                viewHolder.ivFav.setImageResource(R.drawable.ic_star);
                // When the item is favourited locally, one is added to the item's count for
                // display: a favNum of 12 shows as 13, while an unfavourited item shows 12
                // unchanged.
                String showNum = info.getFavNum() + 1 + "";
                viewHolder.tvFavNum.setText(showNum);
            } else {
                viewHolder.tvFavNum.setText(String.valueOf(info.getFavNum()));
                viewHolder.ivFav.setImageResource(R.drawable.ic_star_nor);
            }
        }

        String url = info.getImageSrc();
        int width = info.getWidth(), height = info.getHeight();
        final SimpleDraweeView imageView = viewHolder.image;
        // The image and the title act the same way: each logs a click statistic and then opens the
        // item's link.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtils.addWallItemClickEvent(activity, info);
                UIHelper.jumpByUri(activity, info.getLink());
            }
        });
        viewHolder.tvWallTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatisticsUtils.addWallItemClickEvent(activity, info);
                UIHelper.jumpByUri(activity, info.getLink());
            }
        });
        // The aspect ratio is width divided by height, so 300 by 600 gives 0.5; a zero height is
        // skipped, and the view keeps whatever ratio it already has.
        if (height != 0) {
            float p = width * 1f / height;
            imageView.setAspectRatio(p);
        }

        FrescoUtils.loadSimpleDraweeViewByTag(imageView, url);

        final WallItemViewHolder holder = viewHolder;
        // The favourite tap picks the flip direction from the current flag: a favourited item
        // turns toward 90 and an unfavourited one toward -90, and applyRotation does the actual
        // toggle.
        viewHolder.llFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (info.isFavorited()) {//这一次是删除收藏
                    StatisticsUtils.addWallItemFavDelEvent(activity, info);
                    applyRotation(holder.flFavImage, position, holder.ivFav, 300, 0, 90);
                } else {
                    StatisticsUtils.addWallItemFavAddEvent(activity, info);
                    applyRotation(holder.flFavImage, position, holder.ivFav, 300, 0, -90);
                }
            }
        });

        viewHolder.tvPrice.setText(info.getPrice());

        // The small icon next to the title is drawn as a square when an icon URL exists and
        // removed from the layout otherwise.
        if (!TextUtils.isEmpty(info.getIcon())) {
            FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.sdvTextIcon, info.getIcon());
            viewHolder.sdvTextIcon.setAspectRatio(1f);
            viewHolder.sdvTextIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sdvTextIcon.setVisibility(View.GONE);
        }

        // Shop details show only when a shop name exists; verified shops get a badge drawable at
        // the end of the name, and the else branch clears it so a recycled cell does not keep an
        // old badge.
        if (!TextUtils.isEmpty(info.getShopName())) {
            viewHolder.tvShopName.setText(info.getShopName());
            viewHolder.llShopInfo.setVisibility(View.VISIBLE);
            if (info.isVerified()) {
                viewHolder.tvShopName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        activity.getResources().getDrawable(R.drawable.ic_shop_verify), null);
            } else {
                viewHolder.tvShopName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            viewHolder.llShopInfo.setVisibility(View.GONE);
        }

        viewHolder.tvWallTitle.setText(info.getPrefix(), info.getTitle());


        // A positive fSize from the item sets the title size directly; otherwise the pixel size of
        // the text_size_10 dimension is used.
        if (info.getfSize() > 0) {
            viewHolder.tvWallTitle.setCustomeTextSize(info.getfSize());
        } else {
            viewHolder.tvWallTitle.setCustomeTextSize(activity.getResources().
                    getDimensionPixelSize(R.dimen.text_size_10));
        }


        // The tag decides the discount badge: a value starting with "http" is loaded as an image
        // badge, "tg" shows the group-buy text built from the discount, and any other non-empty
        // tag hides the badge. With no tag, the plain discount text shows only when a discount
        // exists. Each branch sets all three children because the cell may be recycled.
        if (!TextUtils.isEmpty(info.getTag())) {
            if (info.getTag().startsWith("http")) {
                viewHolder.rlDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvDiscount.setVisibility(View.INVISIBLE);
                viewHolder.sdvDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvTuanDiscount.setVisibility(View.GONE);
                FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.sdvDiscount, info.getTag());
            } else {
                if ("tg".equals(info.getTag())) {
                    viewHolder.rlDiscount.setVisibility(View.VISIBLE);
                    viewHolder.tvDiscount.setVisibility(View.INVISIBLE);
                    viewHolder.sdvDiscount.setVisibility(View.GONE);
                    viewHolder.tvTuanDiscount.setVisibility(View.VISIBLE);
                    viewHolder.tvTuanDiscount.setText(String.format(activity.getResources().getString(R.string.discount),
                            info.getDiscount()));
                } else {
                    viewHolder.rlDiscount.setVisibility(View.GONE);
                }
            }
        } else {
            if (TextUtils.isEmpty(info.getDiscount())) {
                viewHolder.rlDiscount.setVisibility(View.GONE);
            } else {
                viewHolder.rlDiscount.setVisibility(View.VISIBLE);
                viewHolder.sdvDiscount.setVisibility(View.INVISIBLE);
                viewHolder.tvDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvTuanDiscount.setVisibility(View.GONE);
                viewHolder.tvDiscount.setText(String.format(activity.getResources().getString(R.string.discount),
                        info.getDiscount()));
            }
        }
        return convertView;
    }

    /**
     * Runs the first half of the flip on the favourite icon container: a turn from start to end
     * around the container's centre, accelerating over the given duration. The view width and
     * height are read now, so the container must already be laid out.
     */
    private void applyRotation(ViewGroup mContainer, int position,
                               ImageView imageView, int duration, float start,
                               float end) {
        // Find the center of image
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
                centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        // Fill-after keeps the container at its end angle once this half finishes, so it holds
        // that angle until the second half begins.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The item is looked up again by position when the first half ends, and the icon
                // for the second half is chosen from its flag before dealFavClick flips that flag.
                final WallItem info = wallItems.get(position);
                if (!info.isFavorited()) {
                    // Posting defers the second half to the next pass of the UI message loop,
                    // after the first animation has finished its end callback.
                    mContainer.post(new Runnable() {

                        @Override
                        public void run() {
                            // An unfavourited item is about to become favourited, so the filled
                            // star is set first and then the container turns back from 90 to 0,
                            // decelerating over 300 ms.
                            imageView.setImageResource(R.drawable.ic_star);
                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;

                            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX,
                                    centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());

                            mContainer.startAnimation(rotation);
                            // The state changes only here, after the icon swap, so the flag a tap
                            // reads stays the same throughout the first half of the flip.
                            dealFavClick(position);
                        }
                    });
                } else {
                    mContainer.post(new Runnable() {

                        @Override
                        public void run() {
                            // The mirror case: a favourited item gets the empty star and turns
                            // back from -90 to 0 before the favourite is removed.
                            imageView.setImageResource(R.drawable.ic_star_nor);

                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;

                            Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX,
                                    centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());

                            mContainer.startAnimation(rotation);
                            dealFavClick(position);
                        }
                    });

                }
            }
        });
        mContainer.startAnimation(rotation);
    }

    /**
     * Sends the item id to the cancel-favourite endpoint as a POST. On success, the UI-thread
     * block updates the item, records the new count in FavCache so getView shows it, broadcasts
     * the delete action with the item's id and cid, and shows a toast. On failure it only logs the
     * message.
     */
    private void delNetFav(final String itemId, final int position) {
        final WallItem item = wallItems.get(position);
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL,
                HttpType.POST, FavItemResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, final Object msgOrBean) {
                        if (result) {
                            // The callback thread is not assumed to be the UI thread, so item
                            // changes, the broadcast and the toast all run through runOnUiThread.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    item.setFavorited(false);
                                    int favNum;

                                    // The server's count is used when the reply has a body.
                                    // Without one, the local count is lowered by one and stored
                                    // back on the item, so a count of 12 becomes 11.
                                    if (msgOrBean != null) {

                                        FavItemResp resp = (FavItemResp) msgOrBean;
                                        favNum = resp.getFavNum();
                                    } else {
                                        item.setFavNum(item.getFavNum() - 1);
                                        favNum = item.getFavNum();
                                    }

                                    // The false flag and this count are what getView reads later
                                    // for logged-in users, in place of the item's own fields.
                                    FavCache.addSingleItemNetFavChange(itemId, false, favNum);
                                    Logger.i("waterFallAdapter", itemId + " " + favNum);
                                    Intent intent = new Intent("favorite_del_action");
                                    intent.putExtra("item_id", itemId);
                                    intent.putExtra("item_cid", item.getcId());
                                    activity.sendBroadcast(intent);
                                    ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                                }
                            });
                        } else {
                            Logger.error(msgOrBean.toString());
                        }
                    }
                }, req.getContent());
    }

    /**
     * Works like delNetFav, but calls the add-favourite endpoint, marks the item favourited and
     * broadcasts the add action.
     */
    private void addFavNet(final String itemId, final int position) {
        final WallItem item = wallItems.get(position);
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);

        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_ADD,
                HttpType.POST, FavItemResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, final Object msgOrBean) {
                        if (result) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    item.setFavorited(true);
                                    int favNum;
                                    if (msgOrBean != null) {
                                        FavItemResp resp = (FavItemResp) msgOrBean;
                                        favNum = resp.getFavNum();
                                    } else {
                                        // Without a reply body the count becomes the local count
                                        // plus one, so 12 becomes 13. Unlike the delete path, this
                                        // value is not written back to the item; only the FavCache
                                        // entry carries it.
                                        favNum = item.getFavNum() + 1;
                                    }
                                    FavCache.addSingleItemNetFavChange(itemId, true, favNum);
                                    Logger.i("waterFallAdapter", itemId + " " + favNum);

                                    Intent intent = new Intent("favorite_add_action");
                                    intent.putExtra("item_id", itemId);
                                    intent.putExtra("item_cid", item.getcId());
                                    activity.sendBroadcast(intent);
                                    ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                                }
                            });

                        } else {
                            Logger.error(msgOrBean.toString());
                        }
                    }
                }, req.getContent());
    }

    /**
     * Toggles the favourite state of the item at this position; an empty id ends the call without
     * changes.
     */
    private void dealFavClick(int position) {
        if (wallItems.get(position) != null) {
            String id;
            id = wallItems.get(position).getId();

            if (TextUtils.isEmpty(id)) {
                return;
            }
            // Logged-in users go through the server, and the flag is flipped right after the
            // request is sent rather than when the reply arrives, so a second tap before the reply
            // already toggles the other way. The reply sets the same flag again on success.
            if (XsjApp.getInstance().isLogin()) {
                if (wallItems.get(position).isFavorited()) {
                    delNetFav(id, position);
                    wallItems.get(position).setFavorited(false);
                } else {
                    addFavNet(id, position);
                    wallItems.get(position).setFavorited(true);
                }
            } else {

                // Without login, the local cache decides the direction instead of the item's flag.
                // The cache is updated directly, and the same broadcast actions and extras are
                // sent as in the network paths, so receivers need only one format.
                boolean isFav = FavCache.isSingleItemFaved(id);
                if (!isFav) {
                    wallItems.get(position).setFavorited(true);
                    FavCache.addFavSingleItem(id, wallItems.get(position).getcId());
                    Intent intent = new Intent("favorite_add_action");
                    intent.putExtra("item_id", wallItems.get(position).getId());
                    intent.putExtra("item_cid", wallItems.get(position).getcId());
                    activity.sendBroadcast(intent);
                    // runOnUiThread runs the toast at once when called on the UI thread, as it is
                    // from the posted animation runnable, and posts it otherwise.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                        }
                    });
                } else {
                    FavCache.delFavSingleItem(id);
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                        }
                    });
                    wallItems.get(position).setFavorited(false);
                    Intent intent = new Intent("favorite_del_action");
                    intent.putExtra("item_id", wallItems.get(position).getId());
                    intent.putExtra("item_cid", wallItems.get(position).getcId());
                    activity.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Holds the views of one inflated goods_info cell, found once and stored as the view's tag, so
     * getView skips the lookups on reuse.
     */
    public class WallItemViewHolder {
        public LinearLayout llWallItem;
        public LinearLayout llFav;
        public FrameLayout flFavImage;
        public RelativeLayout llTitle;
        public ImageView ivFav;
        public LinearLayout llPriceFav;
        public BgTextView tvWallTitle;
        public SimpleDraweeView image;
        public TextView tvPrice;
        public TextView tvFavNum;
        public RelativeLayout rlDiscount;
        public TextView tvDiscount;
        public TextView tvTuanDiscount;
        public TextView tvShopName;
        public LinearLayout llShopInfo;
        public SimpleDraweeView sdvDiscount;
        public SimpleDraweeView sdvTextIcon;

        /**
         * Each field is cast to the type its layout id must have there; a layout with a different
         * view type would throw ClassCastException here.
         */
        public WallItemViewHolder(View itemView) {
            llShopInfo = (LinearLayout) itemView.findViewById(R.id.ll_shop_info);
            tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            sdvTextIcon = (SimpleDraweeView) itemView.findViewById(R.id.sdv_text_icon);
            rlDiscount = (RelativeLayout) itemView.findViewById(R.id.rl_discount);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_goods_image);
            sdvDiscount = (SimpleDraweeView) itemView.findViewById(R.id.sdv_discount);
            llWallItem = (LinearLayout) itemView.findViewById(R.id.ll_goods_info);
            llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
            llTitle = (RelativeLayout) itemView.findViewById(R.id.ll_title);
            llPriceFav = (LinearLayout) itemView.findViewById(R.id.ll_price_fav_layout);
            flFavImage = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
            ivFav = (ImageView) itemView.findViewById(R.id.iv_goods_like);
            tvWallTitle = (BgTextView) itemView.findViewById(R.id.tv_goods_title);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            tvDiscount = (TextView) itemView.findViewById(R.id.tv_discount);
            tvTuanDiscount = (TextView) itemView.findViewById(R.id.tv_tuan_discount);
            tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
        }
    }


    /**
     * Appends items whose ids are not yet present, keeping the first copy of any repeated id,
     * whether it repeats an existing item or one earlier in the same batch. For example, existing
     * [a, b] plus [b, c, c] adds only c. Neither setter notifies the adapter view; refreshing is
     * left to the caller.
     */
    public void addWallItems(List<WallItem> items) {
        if (items != null && items.size() > 0) {
            for (WallItem item : items) {
                if (!wallItemIds.contains(item.getId())) {
                    wallItems.add(item);
                    wallItemIds.add(item.getId());
                } else {
                    try {
                        Logger.debug("has same item:" + item.getId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        }
        Logger.debug(wallItemIds.toString());
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it bypass the duplicate
     * check in wallItemIds.
     */
    public List<WallItem> getWallItems() {
        return wallItems;
    }

    /**
     * Replaces the contents with the given items, clearing both the list and the id set first and
     * then applying the same duplicate rule as addWallItems. A null or empty argument leaves the
     * adapter empty.
     */
    public void setWallItems(List<WallItem> wallItems) {
        this.wallItems.clear();
        this.wallItemIds.clear();
        if (wallItems != null && wallItems.size() > 0) {
            for (WallItem item : wallItems) {
                if (!wallItemIds.contains(item.getId())) {
                    this.wallItems.add(item);
                    this.wallItemIds.add(item.getId());
                } else {
                    try {
                        Logger.debug("has same item:" + item.getId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        }
    }


}
