/*
 * Feeds a StaggeredGridLayoutManager list of group-buy deals: a leading blank row, banner rows, an
 * optional free-shipping divider, regular deal items, an optional presale divider with its items,
 * and a load-more footer. getItemCount lazily rebuilds two position maps, one for row types and
 * one for deal items, whenever count has been reset to -1. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read those maps, so the maps must be rebuilt before rows are bound. The
 * setters turn each countdown into an absolute off time when the data arrives, and binding the
 * footer asks the listener for the next page.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.Banner;
import com.lorridor.bean.TuanItem;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.TimeCountDownView;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.SpaceVH;
import com.lorridor.viewholder.TuanBannerViewHolder;
import com.lorridor.viewholder.TuanItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TuanAdapter extends RecyclerView.Adapter {
    /**
     * Row type codes stored in positionTypeCache and switched on when creating and binding
     * holders.
     */
    public static final int VIEW_TYPE_BLANK = 0;        /* 空白view */
    public static final int VIEW_TYPE_BANNER = 1;       /* banner view */
    public static final int VIEW_TYPE_ITEM = 2;         /*商品item*/
    public static final int VIEW_TYPE_FOOT = 3;         /*上拉加载更多*/
    public static final int VIEW_TYPE_PRE_LINE = 4;     /*预售分隔线*/
    public static final int VIEW_TYPE_BAOYOU_LINE = 5;     /*包邮分隔线*/
    private final Context context;
    private boolean isEnd;//是否加载完毕
    private OnLoadMoreListener onLoadMoreListener;
    private Activity activity;
    /**
     * Filled only by getItemCount's rebuild; any position missing from it is treated as a blank
     * row.
     */
    private SparseArray<Integer> positionTypeCache = new SparseArray<>();//position和itemtype的映射
    private List<Banner> banners = new ArrayList<>();
    private List<TuanItem> tuanItemsNor = new ArrayList<>();
    private List<TuanItem> tuanItemsAfter = new ArrayList<>();
    /**
     * Adapter position to deal item, keyed by the same positions as positionTypeCache; only deal
     * rows get entries, and only setTuanItems clears it, so a rebuild overwrites keys in place.
     */
    private SparseArray<TuanItem> tuanItemsAll = new SparseArray<>();

    /**
     * isShowPreItem picks which list incoming items join and forces the presale divider;
     * isShowBaoyou adds the free-shipping divider before the regular items.
     */
    private boolean isShowPreItem=false,isShowBaoyou=true;
    /**
     * Cached row count; -1 means the position maps are stale and getItemCount must rebuild them.
     */
    private int count=-1;

    /**
     * The application context serves view holders and resources, while the activity is kept for
     * banner navigation.
     */
    public TuanAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case VIEW_TYPE_BLANK:
                holder = new SpaceVH(context, parent);
                break;
            case VIEW_TYPE_BANNER:
                holder = new TuanBannerViewHolder(context, parent);
                break;
            case VIEW_TYPE_ITEM:
                holder = new TuanItemViewHolder(context, parent);
                break;
            case VIEW_TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
            case VIEW_TYPE_PRE_LINE:
                holder = new ImageVH(context, parent);
                break;
            case VIEW_TYPE_BAOYOU_LINE:
                holder = new ImageVH(context, parent);
                break;
            default:
                holder = new SpaceVH(context, parent);
                break;
        }
        return holder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from positionTypeCache, so it matches the holder onCreateViewHolder made
        // for this position.
        int viewType = getItemViewType(position);
        StaggeredGridLayoutManager.LayoutParams lp;
        switch (viewType) {
            case VIEW_TYPE_BLANK:
                if (holder instanceof SpaceVH) {
                    lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                    lp.setFullSpan(true);
                }
                break;
            case VIEW_TYPE_BANNER:
                onBindBanner(holder, position);
                break;
            case VIEW_TYPE_ITEM:
                onBindItem(holder, position);
                break;
            case VIEW_TYPE_FOOT:
                onBindLoadMoreViewHolder(holder, position);
                break;
            case VIEW_TYPE_PRE_LINE:
                onBindLineViewHolder(holder, position);
                break;
            case VIEW_TYPE_BAOYOU_LINE:
                // The free-shipping divider spans every column, like the other full-width rows.
                lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                lp.setFullSpan(true);
                ImageVH imageVH = (ImageVH) holder;
                imageVH.imageView.setImageResource(R.drawable.tuan_baoyou);
                break;
        }
    }

    /**
     * Presale divider row: full span, showing the presale line drawable.
     */
    private void onBindLineViewHolder(RecyclerView.ViewHolder holder, int position) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        lp.setFullSpan(true);
        ImageVH imageVH = (ImageVH) holder;
        imageVH.imageView.setImageResource(R.drawable.tuan_presell_line);
    }

    /**
     * Footer row. Binding it while more pages remain calls onLoadMore, so scrolling the footer
     * into view requests the next page. The call is skipped while no deal items are mapped, so a
     * list with only the blank and banner rows asks for nothing.
     */
    private void onBindLoadMoreViewHolder(RecyclerView.ViewHolder holder, int position) {
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        lp.setFullSpan(true);
        final FooterViewHolder foorHolder = (FooterViewHolder) holder;
        foorHolder.rvFooter.setVisibility(View.VISIBLE);
        if (!isEnd) {//未到达最后一页
            if (onLoadMoreListener != null&& tuanItemsAll.size()>0) {
                onLoadMoreListener.onLoadMore();
            }
            foorHolder.pb.setVisibility(View.VISIBLE);
            foorHolder.tipText.setText(context.getResources().getString(R.string.load_more));
        } else {
            foorHolder.pb.setVisibility(View.GONE);
            foorHolder.tipText.setText(context.getResources().getString(R.string.no_more_tip));
        }
        // After 10 s (1000 * 10 ms), the footer is hidden if the spinner is still showing; a later
        // rebind makes it visible again.
        foorHolder.rvFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (foorHolder.pb.getVisibility() == View.VISIBLE) {
                    foorHolder.rvFooter.setVisibility(View.GONE);
                }
            }
        }, 1000 * 10);
    }

    private void onBindItem(RecyclerView.ViewHolder holder, int position) {
        Logger.debug("tuan","onBindItem position:"+position);
        final TuanItemViewHolder tuanItemVH = (TuanItemViewHolder) holder;
        // The item is looked up by adapter position, not by list index; a null entry leaves the
        // holder as it was last bound.
        final TuanItem item=tuanItemsAll.get(position);
        if (item != null) {
            FrescoUtils.loadSimpleDraweeViewByTag(tuanItemVH.sdvImage, item.getImageSrc());
            // A reused row drops the sold-out / ended mark of the deal it showed before.
            tuanItemVH.sdvImage.getHierarchy().setControllerOverlay(null);
            if (!TextUtils.isEmpty(item.getLabel())) {
                tuanItemVH.sdvLabel.setVisibility(View.VISIBLE);
                // "by" shows a local drawable, and the controller and tag are cleared so an image
                // loaded earlier doesn't linger. A label starting with "http" is loaded as an
                // image URL, and any other non-empty label hides the view.
                if ("by".equals(item.getLabel())) {
                    tuanItemVH.sdvLabel.setController(null);
                    tuanItemVH.sdvLabel.setTag(null);
                    tuanItemVH.sdvLabel.getHierarchy().setPlaceholderImage(R.drawable.baoyou);
                } else if (item.getLabel().startsWith("http")) {
                    FrescoUtils.loadSimpleDraweeViewByTag(tuanItemVH.sdvLabel, item.getLabel());
                } else {
                    tuanItemVH.sdvLabel.setVisibility(View.GONE);
                }
            } else {
                tuanItemVH.sdvLabel.setVisibility(View.GONE);
            }
            // Width to height of 2:3, so each image is 1.5 times as tall as it is wide.
            tuanItemVH.sdvImage.setAspectRatio(2.0f / 3.0f);
            tuanItemVH.tvPrice.setText(item.getCurPrice());
            tuanItemVH.tvOriginPrice.setText(item.getPrice());
            tuanItemVH.tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tuanItemVH.tvReduce.setText(item.getReduce());
            tuanItemVH.tvTitle.setText(item.getTitle());
            if (!TextUtils.isEmpty(item.getLink())) {
                tuanItemVH.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            StatisticsUtils.tuanListItemView(context, String.valueOf(item.getTuanId()));
                            UIHelper.startActivity(context, item.getLink());
                        } catch (Exception e) {
                            Logger.p(e);
                        }
                    }
                });
            }
            tuanItemVH.tvJionNum.setVisibility(View.VISIBLE);
            tuanItemVH.tvJionNum.setText(String.format(context.getResources().getString(R.string.join_num), item.getJoinCount()));
            // Statuses 2 and 3 count down to offTime, status 1 shows presale text and hides the
            // join count, and other values leave the time view as it was.
            if (item.getStatus() == 2) {
                setTimeCount(tuanItemVH, item);
            } else if (item.getStatus() == 3) {
                // setTimeCount may set the ended overlay; the sold-out overlay set next replaces
                // it, so for status 3 sold-out always wins.
                setTimeCount(tuanItemVH, item);
                tuanItemVH.sdvImage.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.sellout_small));
            } else if (item.getStatus() == 1) {//预售商品
                tuanItemVH.tvTime.setTextAndTotalTime(context.getString(R.string.tuan_time_pre_left), item.getOffTime());
                tuanItemVH.tvJionNum.setVisibility(View.GONE);
            }
        }

    }

    /**
     * If offTime is already past, the view shows zero and the ended overlay at once. Otherwise the
     * countdown starts, and the same overlay is applied when the view reports it has finished. For
     * example, offTime = now + 5000 shows the overlay about 5 s later.
     */
    private void setTimeCount(final TuanItemViewHolder tuanItemVH, TuanItem item) {
        if (item.getOffTime() < System.currentTimeMillis()) {//已过截止时间
            tuanItemVH.tvTime.setTextAndTotalTime(context.getString(R.string.tuan_time_left), 0);
            tuanItemVH.sdvImage.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.sell_down_small));
        } else {
            tuanItemVH.tvTime.setTextAndTotalTime(context.getString(R.string.tuan_time_left), item.getOffTime());
            tuanItemVH.tvTime.setOnTimeCountDownListener(new TimeCountDownView.OnTimeCountDownListener() {
                @Override
                public void onTimeFinish() {
                    tuanItemVH.sdvImage.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.sell_down_small));
                }
            });
        }
    }

    /**
     * Banners start at position 1 because position 0 is the blank row, so position 1 shows
     * banners[0]; the size check skips positions beyond the banner list.
     */
    private void onBindBanner(RecyclerView.ViewHolder holder, int position) {
        TuanBannerViewHolder tuanBannerVH = (TuanBannerViewHolder) holder;
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        lp.setFullSpan(true);
        if (position - 1 < banners.size()) {
            final Banner banner = banners.get(position - 1);
            // A banner without an image stays in the list but is hidden with GONE.
            if (banner.getImage() != null) {
                tuanBannerVH.itemView.setVisibility(View.VISIBLE);
                // The ratio comes from the image size; a 750×300 image gives 2.5.
                tuanBannerVH.sdvImage.setAspectRatio((banner.getImage().getW() * 1.0f) / banner.getImage().getH());
                FrescoUtils.loadSimpleDraweeViewByTag(tuanBannerVH.sdvImage, banner.getImage().getSrc());
                if (!TextUtils.isEmpty(banner.getLink())) {
                    tuanBannerVH.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                StatisticsUtils.tuanBannerClick(context, String.valueOf(banner.getListId()));
                                UIHelper.jumpByUri(activity, banner.getLink());
                            } catch (Exception e) {
                                Logger.p(e);
                            }
                        }
                    });
                } else {
                    // The listener is cleared so a reused holder doesn't open a previous banner's
                    // link.
                    tuanBannerVH.itemView.setOnClickListener(null);
                }
                tuanBannerVH.tvTitle.setText(banner.getTitle());
                tuanBannerVH.tvTime.setTextAndTotalTime(context.getString(R.string.tuan_time_left), banner.getOffTime());
                tuanBannerVH.tvTime.setLeftDrawable(R.drawable.clock);
            } else {
                tuanBannerVH.itemView.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {
        // Rebuild example: 2 banners, 3 regular items, isShowBaoyou true, no presale items and
        // isShowPreItem false give 0 blank, 1–2 banners, 3 free-shipping divider, 4–6 items and 7
        // footer, so count is 8. With all three lists empty, only the blank row exists and count
        // is 1, with no footer.
        if (count < 0) {//数据变化后重建position映射
            count=0;
            positionTypeCache.clear();
            positionTypeCache.put(count, VIEW_TYPE_BLANK);
            count++;
            if (banners.size() > 0 || tuanItemsNor.size() > 0||tuanItemsAfter.size()>0) {
                if (banners.size() > 0) {
                    for (int i = 0; i < banners.size(); i++) {
                        positionTypeCache.put(count + i, VIEW_TYPE_BANNER);
                    }
                    count += banners.size();

                }
                if (tuanItemsNor.size() >0) {
                    if (isShowBaoyou) {
                        positionTypeCache.put(count, VIEW_TYPE_BAOYOU_LINE);
                        count++;
                    }
                    for (int i = 0; i < tuanItemsNor.size(); i++) {
                        positionTypeCache.put(count + i, VIEW_TYPE_ITEM);
                        tuanItemsAll.put(count + i, tuanItemsNor.get(i));
                    }
                    count += tuanItemsNor.size();
                }
                // The presale divider appears whenever presale mode is on, even with no presale
                // items yet.
                if (isShowPreItem || tuanItemsAfter.size() > 0) {
                    positionTypeCache.put(count, VIEW_TYPE_PRE_LINE);
                    count++;
                    for (int i = 0; i < tuanItemsAfter.size(); i++) {
                        positionTypeCache.put(count + i, VIEW_TYPE_ITEM);
                        tuanItemsAll.put(count + i, tuanItemsAfter.get(i));
                    }
                    count += tuanItemsAfter.size();
                }
                positionTypeCache.put(count, VIEW_TYPE_FOOT);
                count++;
            }
        }
        return count;
    }

    public void setIsShowPreItem(boolean isShowPreItem) {
        this.isShowPreItem = isShowPreItem;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions never put into the cache default to a blank row.
        return positionTypeCache.get(position) == null ? VIEW_TYPE_BLANK : positionTypeCache.get(position);
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * Once presale mode is on or presale items exist, every new page is appended to the presale
     * list, and otherwise to the regular list. offTime is countDown × 1000 plus the current time
     * in ms, so countDown 60 at time T gives T + 60000. count is reset, but no notify method is
     * called here.
     */
    public void addTuanItems(List<TuanItem> tuanItems) {
        if (tuanItems != null) {
            long time = System.currentTimeMillis();
            if (isShowPreItem || tuanItemsAfter.size() > 0) {
                for (TuanItem tuanItem : tuanItems) {
                    tuanItem.setOffTime(tuanItem.getCountDown() * 1000 + time);
                    this.tuanItemsAfter.add(tuanItem);
                }
            } else {
                for (TuanItem tuanItem : tuanItems) {
                    tuanItem.setOffTime(tuanItem.getCountDown() * 1000 + time);
                    this.tuanItemsNor.add(tuanItem);
                }
            }
        }
        count=-1;
    }

    /**
     * Replaces the banners, stamping off times as the item setters do. count is not reset here, so
     * the new banners get positions only at the next rebuild, which setTuanItems or addTuanItems
     * triggers.
     */
    public void setBanners(List<Banner> banners) {
        this.banners.clear();
        if (banners != null) {
            long time = System.currentTimeMillis();
            for (Banner banner : banners) {
                banner.setOffTime(banner.getCountDown() * 1000 + time);
                this.banners.add(banner);
            }
        }
    }

    /**
     * Clears both item lists and the position-to-item map before refilling. isShowPreItem must be
     * set before this call because it chooses the target list.
     */
    public void setTuanItems(List<TuanItem> tuanItems) {
        tuanItemsNor.clear();
        tuanItemsAfter.clear();
        tuanItemsAll.clear();
        if (tuanItems != null) {
            long time = System.currentTimeMillis();
            if (isShowPreItem) {
                for (TuanItem tuanItem : tuanItems) {
                    tuanItem.setOffTime(tuanItem.getCountDown() * 1000 + time);
                    this.tuanItemsAfter.add(tuanItem);
                }

            } else {
                for (TuanItem tuanItem : tuanItems) {
                    tuanItem.setOffTime(tuanItem.getCountDown() * 1000 + time);
                    this.tuanItemsNor.add(tuanItem);
                }
            }
        }
        count=-1;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setIsShowBaoyou(boolean isShowBaoyou) {
        this.isShowBaoyou = isShowBaoyou;
    }

    /**
     * Holder for both divider rows; it inflates image_view and keeps its single ImageView.
     */
    class ImageVH extends BaseViewHolder {
        public ImageView imageView;

        public ImageVH(Context mContext, ViewGroup parent) {
            super(mContext, parent, R.layout.image_view);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }

}
