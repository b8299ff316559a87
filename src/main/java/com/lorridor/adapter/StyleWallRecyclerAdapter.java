/*
 * Drives a staggered grid of style cards with a fixed row layout: a full-span header at position
 * 0, an update-time row at position 1 when updateInfo is set, one card per style item, and a
 * footer at the last position. Items are kept unique by style id through the parallel styleIds
 * list, so the style index is always the adapter position minus one or two. Tapping a card's
 * favorite area runs applyRotation, a two-part 3D flip. At its midpoint the icon and count are
 * swapped and dealFavClick saves the change, in the local StyleFavDao when logged out or by a POST
 * when logged in, and then sends an add or delete broadcast. None of the setters notify the
 * RecyclerView, so callers must do that after changing data.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.StyleListItem;
import com.lorridor.bean.UpdateInfo;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.ui.widget.SunProgress;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class StyleWallRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Item type that shows only the image: the count block and title are hidden.
     */
    private static final String DISPLAY_BANNER = "banner";

    /**
     * Item type that shows the title, item count and the favorite controls.
     */
    private static final String DISPLAY_STYLE = "style";

    /**
     * View types chosen purely by position in getItemViewType; onCreateViewHolder and
     * onBindViewHolder switch on them.
     */
    private static final int TYPE_BLANK = 0;

    private static final int TYPE_TIME = 1;

    private static final int TYPE_STYLE = 2;

    private static final int TYPE_FOOT = 3;

    private Activity activity;

    /**
     * Style items in display order; styleIds holds the same ids in the same order and is what the
     * duplicate check searches, with a linear contains per added item.
     */
    private List<StyleListItem> styleListItems = new ArrayList<StyleListItem>();

    private List<String> styleIds = new ArrayList<String>();

    /**
     * Chooses the footer text: false shows the spinner with the load-more text, true shows the
     * no-more tip.
     */
    private boolean isEnd;

    /**
     * When non-null, adds the time row at position 1 and shifts every style index by one more.
     */
    private UpdateInfo updateInfo;

    public StyleWallRecyclerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any value other than the four types throws, but getItemViewType only ever returns those
        // four.
        switch (viewType) {
            case TYPE_BLANK:
                holder = onCreateBlankVH(parent);
                break;
            case TYPE_TIME:
                holder = onCreateTimeVH(parent);
                break;
            case TYPE_STYLE:
                holder = onCreateStyleItemVH(parent);
                break;
            case TYPE_FOOT:
                holder = onCreateFootVH(parent);
                break;
            default:
                throw new IllegalStateException("Illegal type");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type rather than recomputing it from the position.
        switch (holder.getItemViewType()) {
            case TYPE_BLANK:
                onBindBlankVH(holder, position);
                break;
            case TYPE_TIME:
                onBindTimeVH(holder, position);
                break;
            case TYPE_STYLE:
                onBindStyleVH(holder, position);
                break;
            case TYPE_FOOT:
                onBindFootVH(holder, position);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Style items plus the fixed rows: header and footer, plus the time row when updateInfo is
        // set. With 10 items that gives 13 rows with updateInfo and 12 without; an empty list
        // still gives 3 or 2.
        int footSize = 0;
        int styleItemSize = styleListItems.size();
        if (updateInfo != null) {
            footSize = 3;
        } else {
            footSize = 2;
        }
        return styleItemSize + footSize;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Order of checks matters: header first, then the time row only when updateInfo exists,
        // then footer at the last index. With no items and no updateInfo the count is 2, so
        // position 1 becomes the footer rather than a style row.
        if (position == 0) {
            type = TYPE_BLANK;
        } else if (position == 1 && updateInfo != null) {
            type = TYPE_TIME;
        } else if (position == getItemCount() - 1) {
            type = TYPE_FOOT;
        } else {
            type = TYPE_STYLE;
        }

        return type;
    }

    private void onBindBlankVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BlankVH) {
            // Full span makes the header stretch across every grid column instead of sitting in
            // one.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            BlankVH vh = (BlankVH) holder;
            vh.tvBlank.setText(activity.getResources().getString(R.string.app_name));
        }
    }

    private void onBindTimeVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TimeVH) {
            TimeVH vh = (TimeVH) holder;
            // With an empty time string the inner layout is hidden, but the row still takes
            // position 1, so style indices stay shifted by two.
            if (updateInfo == null || TextUtils.isEmpty(updateInfo.getTime())) {
                vh.llUpdateTime.setVisibility(View.GONE);
            } else {
                vh.llUpdateTime.setVisibility(View.VISIBLE);
                vh.tvDay.setText(updateInfo.getDay());
                vh.tvTime.setText(updateInfo.getTime());
                vh.tvWeek.setText(updateInfo.getWeek());
            }
        }
    }

    private void onBindStyleVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleItemVH) {
            final StyleItemVH vh = (StyleItemVH) holder;
            // Converts the adapter position to a list index by removing the fixed rows ahead of
            // it. With updateInfo, position 2 maps to index 0; without it, position 1 maps to
            // index 0.
            int realPosition = position;
            if (updateInfo == null) {
                realPosition = realPosition - 1;
            } else {
                realPosition = realPosition - 2;
            }

            // The bounds and null check means a stale position leaves the card unbound instead of
            // throwing.
            if (realPosition < styleListItems.size() && styleListItems.get(realPosition) != null) {
                final StyleListItem styleListItem = styleListItems.get(realPosition);
                if (styleListItem.getType().equals(DISPLAY_BANNER)) {
                    vh.llCount.setVisibility(View.GONE);
                    vh.title.setVisibility(View.GONE);
                } else if (styleListItem.getType().equals(DISPLAY_STYLE)) {
                    vh.llCount.setVisibility(View.VISIBLE);
                    vh.title.setVisibility(View.VISIBLE);
                    vh.title.setText(styleListItem.getTitle());
                    vh.itemCounts.setText("" + styleListItem.getItemCount());
                    // The list index is copied into a final local so the click listener can pass
                    // it to applyRotation; the current favorite state sets the direction of the
                    // first half-flip, 90 or -90 degrees.
                    final int itemPosition = realPosition;
                    vh.llFav.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (styleListItem.isFavorited()) {
                                applyRotation(itemPosition, vh.tvFavNum, vh.flFavImage, vh.ivFav, 300, 0, 90);
                            } else {
                                applyRotation(itemPosition, vh.tvFavNum, vh.flFavImage, vh.ivFav, 300, 0, -90);
                            }
                        }
                    });

                    // Logged out: favorite state comes from the local DAO and overwrites
                    // isFavorited on every bind. The shown count adds one for a local favorite, so
                    // a favCount of 5 shows as 6.
                    if (!XsjApp.getInstance().isLogin()) {
                        if (StyleFavDao.getInstance().getFavorByItemId(styleListItem.getStyleId())) {
                            vh.ivFav.setImageResource(R.drawable.goods_like_pro);
                            vh.tvFavNum.setText("" + (styleListItem.getFavCount() + 1));
                            styleListItem.setIsFavorited(true);
                        } else {
                            vh.ivFav.setImageResource(R.drawable.goods_like_nor);
                            vh.tvFavNum.setText("" + styleListItem.getFavCount());
                            styleListItem.setIsFavorited(false);
                        }
                    } else {
                        // Logged in: the item's own isFavorited flag and count are shown
                        // unchanged.
                        if (styleListItem.isFavorited()) {
                            vh.ivFav.setImageResource(R.drawable.goods_like_pro);
                        } else {
                            vh.ivFav.setImageResource(R.drawable.goods_like_nor);
                        }
                        vh.tvFavNum.setText("" + styleListItem.getFavCount());
                    }

                }

                // Aspect ratio is width over height, so 300 by 400 gives 0.75; a height of 0 is
                // skipped so the image never gets an infinite or NaN ratio.
                if (styleListItem.getH() > 0) {
                    vh.image.setAspectRatio(styleListItem.getW() * 1.0f / styleListItem.getH());
                }

                vh.image.setImageURI(Uri.parse(styleListItem.getImageSrc()));
                // Tapping the image opens the item's link through UIHelper.jumpByUri.
                vh.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.jumpByUri(activity, styleListItem.getLink());
                    }
                });
            }
        }
    }

    private void onBindFootVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootVH) {
            // The footer spans all columns only when there are items; with an empty list its
            // content is hidden below.
            if (styleListItems.size() > 0) {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
            }

            FootVH vh = (FootVH) holder;
            if (styleListItems.size() < 1) {
                vh.footView.setVisibility(View.GONE);
            } else {
                vh.footView.setVisibility(View.VISIBLE);
                if (!isEnd) {
                    vh.progressBar.setVisibility(View.VISIBLE);
                    vh.footText.setText(activity.getResources().getString(R.string.load_more));
                } else {
                    vh.progressBar.setVisibility(View.GONE);
                    vh.footText.setText(activity.getResources().getString(R.string.no_more_tip));
                }
            }
        }
    }

    /**
     * Each creator inflates its layout with attachToRoot false, so the RecyclerView is the one
     * that adds the view to the parent.
     */
    protected RecyclerView.ViewHolder onCreateBlankVH(ViewGroup parent) {
        return new BlankVH(LayoutInflater.from(activity).inflate(R.layout.blank_head, parent, false));
    }

    protected RecyclerView.ViewHolder onCreateTimeVH(ViewGroup parent) {
        return new TimeVH(LayoutInflater.from(activity).inflate(R.layout.goods_update_time, parent, false));
    }

    protected RecyclerView.ViewHolder onCreateStyleItemVH(ViewGroup parent) {
        return new StyleItemVH(LayoutInflater.from(activity).inflate(R.layout.style_wall_item, parent, false));
    }

    protected RecyclerView.ViewHolder onCreateFootVH(ViewGroup parent) {
        return new FootVH(LayoutInflater.from(activity).inflate(R.layout.recycler_view_footer, parent, false));
    }

    /**
     * Changes both the row count and the style index offset, so a data-set refresh must follow.
     */
    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Replaces the list only when the new list has items; null or empty input leaves the current
     * items in place. Later duplicates are dropped, so ids A, B, A keep A and B.
     */
    public void setStyleListItems(List<StyleListItem> styleListItems) {
        if (styleListItems != null && styleListItems.size() > 0) {
            this.styleListItems.clear();
            this.styleIds.clear();
            for (StyleListItem styleListItem : styleListItems) {
                if (!this.styleIds.contains(styleListItem.getStyleId())) {
                    this.styleListItems.add(styleListItem);
                    this.styleIds.add(styleListItem.getStyleId());
                }
            }
        }
    }

    /**
     * Appends a page, skipping any id already shown, including ids from earlier pages.
     */
    public void addStyleListItems(List<StyleListItem> styleListItems) {
        if (styleListItems != null && styleListItems.size() > 0) {
            for (StyleListItem styleListItem : styleListItems) {
                if (!this.styleIds.contains(styleListItem.getStyleId())) {
                    this.styleListItems.add(styleListItem);
                    this.styleIds.add(styleListItem.getStyleId());
                }
            }
        }
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * Header row; its text is set to the app name on bind.
     */
    private class BlankVH extends RecyclerView.ViewHolder {

        public TextView tvBlank;

        public BlankVH(View itemView) {
            super(itemView);
            tvBlank = (TextView) itemView.findViewById(R.id.tv_blank);
        }
    }

    /**
     * Row showing the day, time and week text from updateInfo.
     */
    private class TimeVH extends RecyclerView.ViewHolder {

        TextView tvTime;

        TextView tvDay;

        TextView tvWeek;

        LinearLayout llUpdateTime;

        public TimeVH(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_goods_update_time);
            tvDay = (TextView) itemView.findViewById(R.id.tv_goods_update_day);
            tvWeek = (TextView) itemView.findViewById(R.id.tv_goods_update_week);
            llUpdateTime = (LinearLayout) itemView.findViewById(R.id.ll_update_time);
        }
    }

    /**
     * Card views. flFavImage is the container that applyRotation turns, and ivFav and tvFavNum are
     * swapped at the midpoint of the flip.
     */
    private class StyleItemVH extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;

        public FrameLayout flFavImage;

        public ImageView ivFav;

        public TextView tvFavNum;

        public TextView itemCounts;

        public TextView title;

        public LinearLayout llFav;

        public LinearLayout llCount;

        public StyleItemVH(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_goods_image);
            flFavImage = (FrameLayout) itemView.findViewById(R.id.fl_fav_icon_layout);
            ivFav = (ImageView) itemView.findViewById(R.id.iv_goods_like);
            title = (TextView) itemView.findViewById(R.id.tv_style_item_title);
            tvFavNum = (TextView) itemView.findViewById(R.id.tv_fav_num);
            itemCounts = (TextView) itemView.findViewById(R.id.tv_item_count);
            llFav = (LinearLayout) itemView.findViewById(R.id.ll_fav);
            llCount = (LinearLayout) itemView.findViewById(R.id.ll_style_count);

        }
    }

    /**
     * Footer views toggled between loading and no-more states by isEnd.
     */
    private class FootVH extends RecyclerView.ViewHolder {

        public LinearLayout footView;

        public SunProgress progressBar;

        public TextView footText;

        public FootVH(View itemView) {
            super(itemView);
            footView = (LinearLayout) itemView.findViewById(R.id.rl_footer);
            progressBar = (SunProgress) itemView.findViewById(R.id.pb_footer);
            footText = (TextView) itemView.findViewById(R.id.tv_load_more);
        }
    }

    /**
     * Broadcasts the added style id under "bundle_style_id" through the activity, so receivers
     * registered for this action get it.
     */
    private void sendAddBroadcast(String styleId) {
        Intent intent = new Intent("style_favorite_add_action");
        intent.putExtra("bundle_style_id", styleId);
        activity.sendBroadcast(intent);
    }

    /**
     * Same as the add broadcast, but with the delete action.
     */
    private void sendDelBroadcast(String styleId) {
        Intent intent = new Intent("style_favorite_del_action");
        intent.putExtra("bundle_style_id", styleId);
        activity.sendBroadcast(intent);
    }

    /**
     * 取消收藏
     *
     * @param styleId 风格ID
     * @param update  是否更新数量
     */
    public void cancelFavByStyleId(String styleId, boolean update) {
        // Finds the first item with this id and clears its flag. The count only drops when update
        // is true and is above zero, so it never goes negative. Views are not refreshed here.
        if (!TextUtils.isEmpty(styleId) && styleListItems != null) {
            for (StyleListItem item : styleListItems) {
                if (styleId.equals(item.getStyleId())) {
                    item.setIsFavorited(false);
                    if (update) {
                        int count = item.getFavCount();
                        if (count > 0) {
                            item.setFavCount(--count);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * 加收藏
     *
     * @param styleId 风格ID
     * @param update  是否更新数量
     */
    public void addFavByStyleId(String styleId, boolean update) {
        // Finds the first item with this id, sets its flag and, when update is true, raises the
        // count by one with no upper limit. Views are not refreshed here.
        if (!TextUtils.isEmpty(styleId) && styleListItems != null) {
            for (StyleListItem item : styleListItems) {
                if (styleId.equals(item.getStyleId())) {
                    item.setIsFavorited(true);
                    if (update) {
                        int count = item.getFavCount();
                        item.setFavCount(++count);
                    }
                    break;
                }
            }
        }
    }

    /**
     * First half of the flip turns the container from start to end around its centre, with a depth
     * of 310. The listener then posts a second half from that angle back to 0, which swaps the
     * icon and count in between and calls dealFavClick once.
     */
    private void applyRotation(final int position, final TextView textView, final ViewGroup mContainer, final ImageView imageView, int duration, float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                //对应position执行数据更新
                final StyleListItem item = styleListItems.get(position);
                if (!item.isFavorited()) {
                    // Posting to the container queue starts the second half after this animation
                    // callback has returned.
                    mContainer.post(new Runnable() {

                        @Override
                        public void run() {
                            // Not yet favorited: the shown count is favCount plus one, for example
                            // 5 becomes 6.
                            textView.setText("" + (item.getFavCount() + 1));
                            imageView.setImageResource(R.drawable.goods_like_pro);

                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());

                            mContainer.startAnimation(rotation);
                            dealFavClick(position);
                        }
                    });
                } else {
                    mContainer.post(new Runnable() {

                        @Override
                        public void run() {
                            // Logged out, the bind already showed favCount plus one for a local
                            // favorite, so showing favCount removes it. Logged in, the favorite is
                            // already in favCount, so one is taken off: 5 shows as 4.
                            if (!XsjApp.getInstance().isLogin()) {
                                textView.setText("" + item.getFavCount());
                            } else {
                                textView.setText("" + (item.getFavCount() - 1));
                            }
                            imageView.setImageResource(R.drawable.goods_like_nor);

                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());

                            mContainer.startAnimation(rotation);
                            dealFavClick(position);
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }
        });
        mContainer.startAnimation(rotation);
    }

    /**
     * Persists the toggle that applyRotation just showed. Logged out, the DAO entry decides the
     * direction: an entry is deleted with a toast and a delete broadcast, and no entry is inserted
     * with an add broadcast. Logged in, isFavorited picks the cancel or add request.
     */
    private void dealFavClick(int position) {
        final StyleListItem item = styleListItems.get(position);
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
     * POSTs the style id to the add endpoint. On success the broadcast goes through runOnUiThread
     * and the statistics call runs in the callback itself. On failure the message is only logged,
     * and the icon and count already shown by applyRotation stay as they are.
     */
    private void addNetFav(final StyleListItem item) {
        BaseReq req = new BaseReq();
        req.addContent("styleId", item.getStyleId());
        HttpConnection.getInstance().sendPostReq(NetworkApi.STYLE_FAV_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean bSuccess, Object msgOrBean) {
                if (bSuccess) {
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
     * Same flow as addNetFav against the cancel endpoint, with a success toast on the UI thread
     * before the delete broadcast.
     */
    private void cancelNetFav(final StyleListItem item) {
        BaseReq req = new BaseReq();
        req.addContent("styleId", item.getStyleId());
        HttpConnection.getInstance().sendPostReq(NetworkApi.STYLE_FAV_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean bSuccess, Object msgOrBean) {
                if (bSuccess) {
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
