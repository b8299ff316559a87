/*
 * Shows a user's favourite goods in a RecyclerView, grouped under date headers, with a footer that
 * reports load-more status. getItemCount flattens wallItems into positions whenever count is -1.
 * It fills viewTypeCache, itemCache and datePositionCache, and getItemViewType and every bind
 * method read these by position. The data mutators only reset count, so the rebuild waits for the
 * next getItemCount call. In edit mode, selections live in selectedItemCache keyed by position; a
 * placeholder entry on a header means its whole group is selected, and deleteSelectedItem drops
 * the selected goods. Outside edit mode, tapping a card opens its link, and tapping its star runs
 * a two-half flip that ends in dealFavClick, which updates the favourite locally or over the
 * network and broadcasts the change.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.FavInfo;
import com.lorridor.bean.WallItem;
import com.lorridor.cache.FavCache;
import com.lorridor.database.dao.HistoryItemDao;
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
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FeedHistoryTimeViewHolder;
import com.lorridor.viewholder.FooterViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于我的收藏页面中商品列表的RecyclerView适配器，包含日期、商品和底部三种view
 */
public class FavGoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = "FavGoodAdapter";

    /**
     * View-type codes returned by getItemViewType: a date header, a goods card and the single
     * footer. Any other code falls to BlankVH in onCreateViewHolder.
     */
    private static final int TYPE_TIME = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_FOOT = 3;
    /**
     * Both context and activity hold the Activity given to the constructor. The Activity form is
     * what the broadcasts, runOnUiThread and the BaseActivity toast cast use.
     */
    private Context context;
    private Activity activity;
    /**
     * Source list in insertion order. getItemCount derives the position layout from it, and its
     * order decides which date header each goods card falls under.
     */
    private List<WallItem> wallItems = new ArrayList<>();
    /**
     * Ids of wallItems, kept alongside it so addWallItems can skip an item whose id is already
     * present.
     */
    private List<String> wallItemIds = new ArrayList<>();
    /**
     * Selected rows keyed by adapter position. Goods cards map to their own WallItem, and date
     * headers map to a fresh placeholder WallItem meaning the whole group is selected. It is
     * cleared when edit mode ends and after deleteSelectedItem.
     */
    private SparseArray<WallItem> selectedItemCache = new SparseArray<>();
    /**
     * Goods at each adapter position, rebuilt by getItemCount. Header and footer positions have no
     * entry here.
     */
    private SparseArray<WallItem> itemCache = new SparseArray<>();
    /**
     * Header positions mapped to the date text of their group. Card clicks use it to find the
     * header to refresh.
     */
    private SparseArray<String> datePositionCache = new SparseArray<>();
    /**
     * Day keys that already got a header in the current layout pass, built by hasHistoryAdded from
     * year, month and day joined by dashes.
     */
    private Set<String> dateCache = new HashSet<>();
    /**
     * Type of each position from 0 to count - 1, written by getItemCount. getItemViewType and
     * isInGroup read it.
     */
    private SparseArray<Integer> viewTypeCache = new SparseArray<>();
    private boolean isEditState;
    /**
     * Number of rows in the current layout, or -1 when the layout must be rebuilt on the next
     * getItemCount call. Each mutator here sets it to -1 when it changes the list.
     */
    private int count = -1;
    /**
     * One Calendar reused by every hasHistoryAdded call to split item timestamps into year, month
     * and day.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Set through setEnd. It decides whether the footer shows a spinner with the load-more text or
     * the no-more text.
     */
    private boolean isEnd;
    /**
     * Horizontal shift in pixels applied to a header's content in edit mode, read once from the
     * translation_x dimension.
     */
    private int MOVE_DISTANCE;

    /**
     * Stores the Activity in both context fields and resolves MOVE_DISTANCE from its resources
     * once, so the Activity must be non-null here.
     */
    public FavGoodAdapter(Activity context) {
        this.activity = context;
        this.context = context;
        MOVE_DISTANCE = this.context.getResources().getDimensionPixelSize(R.dimen.translation_x);
    }

    /**
     * Creates a holder for the type given by getItemViewType. Goods cards inflate goods_info with
     * attachToRoot false, so the RecyclerView adds the view itself. Unknown types get a BlankVH
     * instead of failing.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_TIME:
                holder = new FeedHistoryTimeViewHolder(context, parent);
                break;
            case TYPE_ITEM:
                View root = LayoutInflater.from(activity).inflate(R.layout.goods_info, parent, false);
                holder = new WallItemVH(root);
                break;
            case TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
            default:
                holder = new BlankVH(context, parent);
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the holder's own type, which matches the type at this position. BlankVH
     * holders are left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_TIME:
                onBindHistoryViewHolder(holder, position);
                break;
            case TYPE_ITEM:
                onBindWallItemViewHolder(holder, position);
                break;
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
        }
    }

    /**
     * Binds a date header. It spans the full grid width, shows its checkbox in edit mode, derives
     * the group checkbox from the selection of its goods, and takes its date text from the first
     * card after it.
     */
    private void onBindHistoryViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Under a StaggeredGridLayoutManager, full span puts the header on its own row across all
        // columns. Under other layout managers the cast is skipped.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);
        }
        if (holder instanceof FeedHistoryTimeViewHolder) {
            final FeedHistoryTimeViewHolder vh = (FeedHistoryTimeViewHolder) holder;
            // In edit mode the content slides right by MOVE_DISTANCE to make room for the
            // checkbox. The shift is reset to 0 otherwise because views are recycled.
            if (isEditState) {
                vh.llItemContent.setTranslationX(MOVE_DISTANCE);
                vh.checkBox.setVisibility(View.VISIBLE);
            } else {
                vh.llItemContent.setTranslationX(0);
                vh.checkBox.setVisibility(View.GONE);
            }
            // Must run before the checkbox state is read below. It writes or removes this header's
            // placeholder in selectedItemCache depending on whether every card of the group is
            // selected, so a group completed by single card clicks shows as checked.
            checkGroupAllSelected(vh);
            WallItem emptyItem = selectedItemCache.get(position);
            if (emptyItem == null) {
                vh.checkBox.setChecked(false);
            } else {
                vh.checkBox.setChecked(true);
            }
            // getItemCount always places a header directly before the first card of its day, so
            // position + 1 holds the card whose date text is shown. If that text is empty, the
            // recycled view keeps its previous text.
            try {
                if(itemCache.get(position + 1) != null && !TextUtils.isEmpty(itemCache.get(position + 1).getHistoryStrTime())) {
                    vh.tvHistoryTime.setText(itemCache.get(position + 1).getHistoryStrTime());
                }
            } catch (Exception e) {
                Logger.p(e);
            }

            // The checkbox does not take clicks itself, so taps reach the itemView listener below,
            // which keeps the group selection in step.
            vh.checkBox.setClickable(false);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside edit mode, header taps do nothing.
                    if (isEditState) {
                        try {
                            String strTime = datePositionCache.get(vh.getAdapterPosition());
                            // Unchecking: every selected key inside this group is gathered in a
                            // first pass. The second pass removes them, together with the header's
                            // own placeholder.
                            if (vh.checkBox.isChecked()) {
                                vh.checkBox.setChecked(false);
                                List<Integer> removePosition = new ArrayList<>();
                                for (int i = 0; i < selectedItemCache.size(); i++) {
                                    WallItem item = selectedItemCache.get(selectedItemCache.keyAt(i));
                                    if (item != null &&
                                            isInGroup(vh.getAdapterPosition(), selectedItemCache.keyAt(i))) {
                                        removePosition.add(selectedItemCache.keyAt(i));
                                    }
                                }
                                selectedItemCache.remove(vh.getAdapterPosition());
                                for (Integer i : removePosition) {
                                    selectedItemCache.remove(i);
                                }
                            } else {
                                // Checking: every card that isInGroup places under this header is
                                // added with its WallItem, then the header gets its placeholder
                                // entry.
                                vh.checkBox.setChecked(true);
                                for (int i = 0; i < itemCache.size(); i++) {
                                    WallItem item = itemCache.get(itemCache.keyAt(i));
                                    if (item != null &&
                                            isInGroup(vh.getAdapterPosition(), itemCache.keyAt(i))) {
                                        selectedItemCache.put(itemCache.keyAt(i), item);
                                    }
                                }
                                selectedItemCache.put(vh.getAdapterPosition(), new WallItem());
                            }
                            // Redraws all rows so the group's cards pick up or drop the selected
                            // overlay from selectedItemCache.
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns whether every card in the header's group is in selectedItemCache, and records the
     * answer as the header's placeholder entry. Example: header 3 with cards 4 and 5, only 4
     * selected, gives false and removes key 3. A group with no cards keeps the result true.
     */
    private boolean checkGroupAllSelected(BaseViewHolder vh) {
        boolean result = true;
        int headerPosition = vh.getLayoutPosition();
        for (int i = 0; i < itemCache.size(); i++) {
            WallItem item = itemCache.get(itemCache.keyAt(i));
            if (item != null &&
                    isInGroup(headerPosition, itemCache.keyAt(i)) &&
                    selectedItemCache.get(itemCache.keyAt(i)) == null) {
                result = false;
            }
        }
        if (result) {
            selectedItemCache.put(headerPosition, new WallItem());
        } else {
            selectedItemCache.remove(headerPosition);
        }
        return result;
    }

    /**
     * True if position lies in the run of goods directly following the header at headerPosition.
     */
    private boolean isInGroup(int headerPosition, int position) {
        // Example with types 0 header, 1 and 2 goods, 3 header, 4 goods, 5 footer: isInGroup(0, 2)
        // is true. isInGroup(0, 4) is false because 3 is a header, and isInGroup(3, 5) is false
        // because 5 is the footer. The walk stops at the first position that is not a goods card.
        if (position <= headerPosition) {
            return false;
        }
        for (int p = headerPosition + 1; p <= position; p++) {
            Integer type = viewTypeCache.get(p);
            if (type == null || type != TYPE_ITEM) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type recorded by getItemCount for this position. The cache covers positions
        // 0 to count - 1.
        return viewTypeCache.get(position);
    }

    /**
     * Binds the footer, which getItemCount adds only when wallItems is non-empty. It is hidden
     * while editing. Otherwise it shows a spinner with the load-more text until setEnd(true), and
     * after that the no-more text.
     */
    private void bindFootVH(RecyclerView.ViewHolder holder) {
        FooterViewHolder vh = (FooterViewHolder) holder;
        if (wallItems.size() < 1) {
            vh.rvFooter.setVisibility(View.GONE);
        } else {
            if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                lp.setFullSpan(true);
            }
            if (!isEditState) {
                vh.rvFooter.setVisibility(View.VISIBLE);
                if (!isEnd) {
                    vh.pb.setVisibility(View.VISIBLE);
                    vh.tipText.setText(context.getResources().getString(R.string.load_more));
                } else {
                    vh.pb.setVisibility(View.GONE);
                    vh.tipText.setText(context.getResources().getString(R.string.no_more_tip));
                }
            } else {
                vh.rvFooter.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 初始化商品的View
     */
    public void onBindWallItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binds one goods card: click handler, select mark, favourite star and count, image,
        // title, shop line and discount badge. info is the WallItem that getItemCount stored at
        // this position, and all the listeners below capture it.
        final WallItemVH viewHolder = (WallItemVH) holder;
        final WallItem info = itemCache.get(position);
        // In edit mode a tap toggles the card's selection; otherwise it opens the item. The
        // selection key comes from getAdapterPosition at tap time, not from the bind-time
        // position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditState) {
                    if (!viewHolder.ivSelect.isSelected()) {
                        selectedItemCache.put(viewHolder.getAdapterPosition(), info);
                        viewHolder.ivSelect.setSelected(true);
                        viewHolder.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
                    } else {
                        viewHolder.image.getHierarchy().setControllerOverlay(null);
                        selectedItemCache.remove(viewHolder.getAdapterPosition());
                        viewHolder.ivSelect.setSelected(false);
                    }
                    // After a selection change, each header whose date text equals this card's
                    // text is rebound. Its bind then recomputes the group checkbox through
                    // checkGroupAllSelected.
                    for (int i = 0; i < datePositionCache.size(); i++) {
                        if (info.getHistoryStrTime().equals(datePositionCache.get(datePositionCache.keyAt(i)))) {
                            notifyItemChanged(datePositionCache.keyAt(i));
                        }
                    }
                } else {
                    // Outside edit mode, the tap is logged to statistics before the item's link is
                    // opened.
                    StatisticsUtils.addWallItemClickEvent(activity, info);
                    UIHelper.jumpByUri(activity, info.getLink());
                }
            }
        });
        // The select mark shows only in edit mode. Its selected state is set further down from
        // selectedItemCache.
        if (isEditState) {
            viewHolder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSelect.setVisibility(View.GONE);
        }
        // Signed out, the favourite flag comes from the local FavCache, and the shown count adds
        // one for the local favourite. A count of 10 on a locally favourited item shows 11.
        if (!XsjApp.getInstance().isLogin()) {
            info.setFavorited(FavCache.isSingleItemFaved(info.getId()));
            if (info.isFavorited()) {
                viewHolder.ivFav.setImageResource(R.drawable.ic_star_pro_large);
                String showNum = "" + (info.getFavNum() + 1);
                viewHolder.tvFavNum.setText(showNum);
            } else {
                viewHolder.tvFavNum.setText(String.valueOf(info.getFavNum()));
                viewHolder.ivFav.setImageResource(R.drawable.ic_star_nor);
            }
        } else {
            // Signed in, a change that FavCache recorded after a favourite request overrides the
            // item's flag and count. Without one, the item's own flag and count are shown.
            FavInfo favChangeInfo = FavCache.getSingleNetChangeInfo(info.getId());
            if (favChangeInfo == null) {
                viewHolder.tvFavNum.setText(String.valueOf(info.getFavNum()));
                if (info.isFavorited()) {
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star_pro_large);
                } else {
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star_nor);
                }
            } else {
                viewHolder.tvFavNum.setText(String.valueOf(favChangeInfo.getFavCount()));
                info.setFavorited(favChangeInfo.isFaved());
                if (favChangeInfo.isFaved()) {
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star_pro_large);
                } else {
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star_nor);
                }
            }
        }

        String url = info.getImageSrc();
        int width = info.getWidth();
        int height = info.getHeight();
        SimpleDraweeView imageView = viewHolder.image;

        // Aspect ratio is width over height; 300 by 400 gives 0.75. A zero height skips the call,
        // so the view keeps whatever ratio it already had.
        if (height != 0) {
            imageView.setAspectRatio(width * 1.0f / height);
        }
        FrescoUtils.loadSimpleDraweeViewByTag(imageView, url);
        // A star tap flips the star container a quarter turn: +90 degrees when removing a
        // favourite, -90 when adding one. applyRotation finishes the flip, then calls dealFavClick
        // with the card's position at tap time.
        viewHolder.llFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.isFavorited()) {
                    StatisticsUtils.addWallItemFavDelEvent(activity, info);
                    applyRotation(viewHolder.flFavImage, viewHolder.getAdapterPosition(), viewHolder.ivFav, 300, 0, 90);
                } else {
                    StatisticsUtils.addWallItemFavAddEvent(activity, info);
                    applyRotation(viewHolder.flFavImage, viewHolder.getAdapterPosition(), viewHolder.ivFav, 300, 0, -90);
                }
            }
        });
        viewHolder.tvPrice.setText(info.getPrice());
        viewHolder.tvWallTitle.setText(info.getPrefix(), info.getTitle());
        // A positive fSize from the item wins. Otherwise the title uses the text_size_10
        // dimension.
        if (info.getfSize() > 0) {
            viewHolder.tvWallTitle.setCustomeTextSize(info.getfSize());
        } else {
            viewHolder.tvWallTitle.setCustomeTextSize(activity.getResources().getDimensionPixelSize(R.dimen.text_size_10));
        }
        // The selected look is rebuilt from selectedItemCache on every bind, because a recycled
        // view may still carry another card's overlay.
        if (selectedItemCache.get(position) != null) {
            viewHolder.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
            viewHolder.ivSelect.setSelected(true);
        } else {
            viewHolder.image.getHierarchy().setControllerOverlay(null);
            viewHolder.ivSelect.setSelected(false);
        }

        // The small title icon is drawn square, and hidden when the item has none.
        if (!TextUtils.isEmpty(info.getIcon())) {
            FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.sdvTextIcon, info.getIcon());
            viewHolder.sdvTextIcon.setAspectRatio(1.0f);
            viewHolder.sdvTextIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sdvTextIcon.setVisibility(View.GONE);
        }

        // The shop line appears only with a shop name. Verified shops get a badge at the end of
        // the name; for other shops the compound drawables are cleared because views are recycled.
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

        // A tag starting with http is loaded as an image badge. The tag tg shows the discount in
        // the group-buy text view, and any other tag hides the badge. With no tag, a non-empty
        // discount shows as plain discount text. The other badge views are set INVISIBLE or GONE
        // so only one badge content is visible.
        if (!TextUtils.isEmpty(info.getTag())) {
            //该字段可能是tag或者url
            if (info.getTag().startsWith("http")) {
                viewHolder.rlDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvDiscount.setVisibility(View.INVISIBLE);
                viewHolder.sdvDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvTuanDiscount.setVisibility(View.GONE);
                FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.sdvDiscount, info.getTag());
            } else if ("tg".equals(info.getTag())) {
                viewHolder.rlDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvDiscount.setVisibility(View.INVISIBLE);
                viewHolder.sdvDiscount.setVisibility(View.GONE);
                viewHolder.tvTuanDiscount.setVisibility(View.VISIBLE);
                viewHolder.tvTuanDiscount.setText(String.format(activity.getResources().getString(R.string.discount), info.getDiscount()));
            } else {
                viewHolder.rlDiscount.setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(info.getDiscount())) {
            viewHolder.rlDiscount.setVisibility(View.VISIBLE);
            viewHolder.sdvDiscount.setVisibility(View.INVISIBLE);
            viewHolder.tvDiscount.setVisibility(View.VISIBLE);
            viewHolder.tvTuanDiscount.setVisibility(View.GONE);
            viewHolder.tvDiscount.setText(String.format(activity.getResources().getString(R.string.discount), info.getDiscount()));
        } else {
            viewHolder.rlDiscount.setVisibility(View.GONE);
        }
    }

    /**
     * 重新计算各位置的view类型，在每个新日期的商品前插入日期分组，末尾加上底部view
     */
    @Override
    public int getItemCount() {
        // A negative count means the layout is stale, so every position cache is cleared and
        // rebuilt from wallItems in one pass. Example: A and B on one day, C on an earlier day,
        // and D with time 0 give 0 header, 1 A, 2 B, 3 header, 4 C, 5 D, 6 footer. count is 7 and
        // D joins C's group.
        if (count < 0) {
            count = 0;
            viewTypeCache.clear();
            datePositionCache.clear();
            dateCache.clear();
            itemCache.clear();
            // An empty list yields count 0 and no footer.
            if (wallItems.size() > 0) {
                for (WallItem wallItem : wallItems) {
                    // Only an item with a positive time can start a header, and only the first
                    // item of its calendar day does. Grouping follows list order, so a later item
                    // of an already seen day lands under whatever header precedes it.
                    if (wallItem.getTime() > 0) {
                        if (!hasHistoryAdded(wallItem)) {
                            viewTypeCache.put(count, TYPE_TIME);
                            datePositionCache.put(count, wallItem.getHistoryStrTime());
                            ++count;
                        }
                    }
                    viewTypeCache.put(count, TYPE_ITEM);
                    itemCache.put(count, wallItem);
                    ++count;
                }
                // The footer takes the last position, count - 1 after the increment below.
                viewTypeCache.put(count, TYPE_FOOT);
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns whether the item's day already has a header in this pass, and adds the day to
     * dateCache when it does not. It also fills an empty display date, as month and day with the 月
     * and 日 suffixes, so each header shows its first item's text.
     */
    private boolean hasHistoryAdded(WallItem item) {
        boolean alreadyAdded = true;
        // Days are split in the default time zone of the Calendar from getInstance.
        calendar.setTimeInMillis(item.getTime());
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the + 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (TextUtils.isEmpty(item.getHistoryStrTime())) {
            item.setHistoryStrTime(month + "月" + day + "日");
        }
        // The key includes the year, so the same month and day in different years get separate
        // headers, even though the shown text leaves the year out.
        String dateKey = year + "-" + month + "-" + day;
        if (!dateCache.contains(dateKey)) {
            dateCache.add(dateKey);
            alreadyAdded = false;
        }
        return alreadyAdded;
    }


    /**
     * Appends items, or replaces the list when needClear is set. A null or empty items list
     * changes nothing, even with needClear. Items whose id is already present are skipped and
     * logged. Only count is reset, so the new rows appear once the caller notifies the adapter.
     */
    public void addWallItems(List<WallItem> items, boolean needClear) {
        if (items != null && items.size() > 0) {
            if (needClear) {
                wallItems.clear();
                wallItemIds.clear();
            }
            for (WallItem item : items) {
                if (!wallItemIds.contains(item.getId())) {
                    wallItems.add(item);
                    wallItemIds.add(item.getId());
                } else {
                    Logger.e(TAG, "the same wall id");
                }
            }
            count = -1;
        }
    }

    /**
     * Removes the first item with this id and its id entry, resetting count when either is found.
     * An empty id is ignored, and the RecyclerView is not notified.
     */
    public void removeItemById(String id) {
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < wallItems.size(); i++) {
                WallItem wallItem = wallItems.get(i);
                if (wallItem.getId().equals(id)) {
                    wallItems.remove(i);
                    count = -1;
                    break;
                }
            }
            for (int i = 0; i < wallItemIds.size(); i++) {
                String wallId = wallItemIds.get(i);
                if (wallId.equals(id)) {
                    wallItemIds.remove(i);
                    count = -1;
                    return;
                }
            }
        }
    }


    public boolean isEditState() {
        return isEditState;
    }

    /**
     * Switching modes redraws every row, so headers shift and show checkboxes and cards show
     * select marks. Leaving edit mode also drops all selections.
     */
    public void setEditState(boolean editState) {
        isEditState = editState;
        if (!editState) {
            selectedItemCache.clear();

        }
        notifyDataSetChanged();
    }


    /**
     * Holds the views of one goods_info card, looked up once at creation so later binds reuse
     * them.
     */
    class WallItemVH extends RecyclerView.ViewHolder {

        public LinearLayout llShopInfo;
        public TextView tvShopName;
        public SimpleDraweeView sdvTextIcon;
        public ImageView ivSelect;
        public RelativeLayout rlDiscount;
        public SimpleDraweeView image;
        public SimpleDraweeView sdvDiscount;
        public LinearLayout llWallItem;
        public RelativeLayout llTitle;
        public LinearLayout llPriceFav;
        public FrameLayout flFavImage;
        public ImageView ivFav;
        public BgTextView tvWallTitle;
        public ImageView ivTmall;
        public LinearLayout llFav;
        public TextView tvPrice;
        public TextView tvDiscount;
        public TextView tvTuanDiscount;
        public TextView tvFavNum;


        public WallItemVH(View itemView) {
            super(itemView);
            llShopInfo = (LinearLayout) itemView.findViewById(R.id.ll_shop_info);
            tvShopName = (TextView) itemView.findViewById(R.id.tv_shop_name);
            sdvTextIcon = (SimpleDraweeView) itemView.findViewById(R.id.sdv_text_icon);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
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
     * First half of the star flip: rotates mContainer from start to end degrees around its centre
     * over duration ms, accelerating, and keeps the end pose. When it ends, the second half is
     * posted to the container. It swaps the icon, turns the container from ±90 back to 0 over 300
     * ms while decelerating, then calls dealFavClick.
     */
    private void applyRotation(final ViewGroup mContainer, final int adapterPositon, final ImageView imageView, int duration, float start, float end) {
        float centerX = (float) mContainer.getWidth() / 2;
        float centerY = (float) mContainer.getHeight() / 2;
        Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The item is looked up by the position captured at tap time. Its flag is read
                // before dealFavClick toggles it, so an item that is not yet a favourite gets the
                // filled star.
                WallItem info = itemCache.get(adapterPositon);
                if (!info.isFavorited()) {
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star_pro_large);
                            float centerX = (float) mContainer.getWidth() / 2;
                            float centerY = (float) mContainer.getHeight() / 2;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            // dealFavClick runs right after the return turn starts, so the
                            // favourite change and its broadcast happen while the icon is still
                            // turning.
                            dealFavClick(adapterPositon);
                        }
                    });
                } else {
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star_nor);
                            float centerX = (float) mContainer.getWidth() / 2;
                            float centerY = (float) mContainer.getHeight() / 2;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            dealFavClick(adapterPositon);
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
     * Asks the server to drop the favourite. The WallItem is taken from itemCache now, and the
     * callback updates that same object. Results are applied inside runOnUiThread so view and
     * adapter changes run on the UI thread.
     */
    private void delNetFav(final String itemId, final int position) {
        final WallItem item = itemCache.get(position);
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL, HttpType.POST,
                FavItemResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, final Object msgOrBean) {
                        if (result) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    item.setFavorited(false);
                                    int favNum;
                                    // The server count wins when the response carries one.
                                    // Otherwise the stored count is decremented and used, so 10
                                    // becomes 9.
                                    if (msgOrBean != null) {
                                        FavItemResp resp = (FavItemResp) msgOrBean;
                                        favNum = resp.getFavNum();
                                    } else {
                                        item.setFavNum(item.getFavNum() - 1);
                                        favNum = item.getFavNum();
                                    }
                                    // Recording the change lets onBindWallItemViewHolder show the
                                    // new flag and count to a signed-in user. The broadcast
                                    // carries id, cid and position for any registered receiver.
                                    FavCache.addSingleItemNetFavChange(itemId, false, favNum);
                                    Intent intent = new Intent("favorite_del_action");
                                    intent.putExtra("item_id", itemId);
                                    intent.putExtra("item_cid", item.getcId());
                                    intent.putExtra("adapter_position", position);
                                    activity.sendBroadcast(intent);
                                    ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                                }
                            });
                        } else {
                            Logger.error(String.valueOf(msgOrBean));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure, the false flag set early by dealFavClick is
                                    // undone and the list is redrawn, so the star returns to the
                                    // favourite icon.
                                    item.setFavorited(true);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }, req.getContent());
    }

    /**
     * Same flow as delNetFav, but it adds a favourite, using the add endpoint, action and toast.
     */
    private void addFavNet(final String itemId, final int position) {
        final WallItem item = itemCache.get(position);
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
                                        // Without a response body the count is the stored one plus
                                        // one, so 10 gives 11. Unlike the removal path, the item's
                                        // own favNum is not changed.
                                        favNum = item.getFavNum() + 1;
                                    }
                                    FavCache.addSingleItemNetFavChange(itemId, true, favNum);
                                    Intent intent = new Intent("favorite_add_action");
                                    intent.putExtra("item_id", itemId);
                                    intent.putExtra("item_cid", item.getcId());
                                    intent.putExtra("adapter_position", position);
                                    activity.sendBroadcast(intent);
                                    ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                                }
                            });
                        } else {
                            Logger.error(String.valueOf(msgOrBean));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Failure reverts the early true flag, so the next bind draws
                                    // the empty star.
                                    item.setFavorited(false);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }, req.getContent());
    }

    //处理收藏点击，登录时走网络，未登录时走本地缓存
    private void dealFavClick(int adapterPosition) {
        // Nothing happens for a position without a card, or for an item with no id. Signed in, the
        // flag flips first and the request follows; its callback confirms or reverts the flip.
        // Signed out, FavCache's state, not the item's flag, picks add or remove, and the change
        // is broadcast at once with the same extras as the network path.
        if (itemCache.get(adapterPosition) != null) {
            final String id = itemCache.get(adapterPosition).getId();
            if (!TextUtils.isEmpty(id)) {
                if (XsjApp.getInstance().isLogin()) {
                    //在线状态收藏
                    if (itemCache.get(adapterPosition).isFavorited()) {
                        itemCache.get(adapterPosition).setFavorited(false);
                        delNetFav(id, adapterPosition);
                    } else {
                        itemCache.get(adapterPosition).setFavorited(true);
                        addFavNet(id, adapterPosition);
                    }
                } else {
                    boolean isFav = FavCache.isSingleItemFaved(id);
                    if (!isFav) {
                        itemCache.get(adapterPosition).setFavorited(true);
                        FavCache.addFavSingleItem(id, itemCache.get(adapterPosition).getcId());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                            }
                        });
                        Intent intent = new Intent("favorite_add_action");
                        intent.putExtra("item_id", itemCache.get(adapterPosition).getId());
                        intent.putExtra("item_cid", itemCache.get(adapterPosition).getcId());
                        intent.putExtra("adapter_position", adapterPosition);
                        activity.sendBroadcast(intent);
                    } else {
                        FavCache.delFavSingleItem(id);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                            }
                        });
                        itemCache.get(adapterPosition).setFavorited(false);
                        Intent intent = new Intent("favorite_del_action");
                        intent.putExtra("item_id", itemCache.get(adapterPosition).getId());
                        intent.putExtra("item_cid", itemCache.get(adapterPosition).getcId());
                        intent.putExtra("adapter_position", adapterPosition);
                        activity.sendBroadcast(intent);
                    }
                }
            }
        }
    }

    public boolean isEnd() {
        return isEnd;
    }

    /**
     * Set by the owner after a load to choose the footer text. It does not notify the adapter, so
     * the footer changes at its next bind.
     */
    public void setEnd(boolean end) {
        isEnd = end;
    }

    /**
     * Counts every selected entry, header placeholders included, so a fully selected group of two
     * cards counts three.
     */
    public int getSelectSize() {
        return selectedItemCache.size();
    }

    /**
     * Empties the list and ids and marks the layout stale. selectedItemCache is not touched, and
     * the RecyclerView is not notified.
     */
    public void clear() {
        wallItems.clear();
        wallItemIds.clear();
        count = -1;
    }

    /**
     * For every selected entry, header placeholders included, the WallItem is removed from
     * wallItems, its id from wallItemIds, and the history record with that id from the local
     * database. Then the caches and selections are cleared and count is reset. The redraw rebuilds
     * the layout. Returns the items left: 10 items with 3 cards selected leaves 7.
     */
    public int deleteSelectedItem() {
        for (int i = 0; i < selectedItemCache.size(); i++) {
            int position = selectedItemCache.keyAt(i);
            wallItems.remove(selectedItemCache.get(position));
            wallItemIds.remove(selectedItemCache.get(position).getId());
            //删除本地数据库中的足迹历史
            HistoryItemDao.getInstance().deleteItemId(selectedItemCache.get(position).getId());
        }
        datePositionCache.clear();
        dateCache.clear();
        selectedItemCache.clear();
        itemCache.clear();
        count = -1;
        notifyDataSetChanged();
        return wallItems.size();
    }

    /**
     * Counts goods only, unlike getItemCount, which also counts headers and the footer.
     */
    public int getWallItemCount() {
        return wallItems.size();
    }
}
