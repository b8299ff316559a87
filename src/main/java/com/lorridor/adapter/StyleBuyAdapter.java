/*
 * Builds a staggered-grid feed from optional header rows, then style feed items, then a footer.
 * The header rows are a tag cover or a toolbar-height spacer, a paged banner with a divider, and a
 * row of tag links. The row layout is computed lazily: content setters set count to -1, and the
 * next getItemCount call rebuilds viewTypeCache (position to view type) and feedItemCache
 * (position to feed item). getItemViewType and bindStyleVH then read these caches by position.
 * Feeds are kept free of duplicate ids through the shared ids set. onBindViewHolder makes every
 * row span the full width except style items, which fill a single column.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.FeedItem;
import com.lorridor.bean.FeedItemTag;
import com.lorridor.bean.FeedTagCover;
import com.lorridor.bean.Image;
import com.lorridor.bean.ThemeInfo;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.EmptyToolBarHeightViewHolder;
import com.lorridor.viewholder.FeedStyleBannerDivider;
import com.lorridor.viewholder.FeedTagCoverViewHolder;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.LittleBannerVH;
import com.lorridor.viewholder.StyleBuyItemVH;
import com.lorridor.viewholder.TagBannerViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StyleBuyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Set<String> ids = new HashSet<>();
    private List<FeedItem> feeds = new ArrayList<>();
    /**
     * Number of rows in the current layout. A negative value marks the caches as stale. It starts
     * at 0, so before any setter runs, getItemCount reports an empty list.
     */
    private int count;
    private Context context;
    /**
     * Position to view type, filled only by getItemCount.
     */
    private SparseArray<Integer> viewTypeCache = new SparseArray<>();
    /**
     * Position to FeedItem, filled for TYPE_STYLE rows only.
     */
    private SparseArray<FeedItem> feedItemCache = new SparseArray<>();

    private List<ThemeInfo> banners;
    private List<FeedItemTag> tagBanner;
    /**
     * Computed on the first banner bind and reused afterwards; values below 1 mean it has not been
     * computed yet.
     */
    private int bannerHeight = 0;

    private FeedTagCover feedTagCover;

    private boolean isEnd;

    /**
     * Adds a spacer row only when feedTagCover is null.
     */
    private boolean hasCover = false;

    public static final int TYPE_STYLE = 3;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_DIVIDER = 5;
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_FOOT = 4;
    private static final int TYPE_BANNER_TAG = 6;
    public static final int TYPE_EMPTY_TOOLBAR = 8;

    /**
     * Passed to IndexBannerAdapter, and it decides whether the banner is laid out two rows high.
     */
    private int itemCountPerPage = 6;

    public StyleBuyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_STYLE:
                holder = new StyleBuyItemVH(context, parent);
                break;
            case TYPE_HEAD:
                holder = new FeedTagCoverViewHolder(context, parent);
                break;
            case TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
            case TYPE_BANNER:
                holder = new LittleBannerVH(context, parent);
                break;
            case TYPE_DIVIDER:
                holder = new FeedStyleBannerDivider(context, parent);
                break;
            case TYPE_BANNER_TAG:
                holder = new TagBannerViewHolder(context, parent);
                break;
            case TYPE_EMPTY_TOOLBAR:
                holder = new EmptyToolBarHeightViewHolder(context, parent);
                break;
            default:
                holder = new BlankVH(context, parent);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // If the RecyclerView uses another layout manager, the cast throws, the error is logged,
        // and the full-span settings below are skipped.
        StaggeredGridLayoutManager.LayoutParams layoutParams = null;
        try {
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        } catch (Exception e) {
            Logger.e("", e.toString());
        }

        switch (holder.getItemViewType()) {
            case TYPE_STYLE:
                if (layoutParams != null) {
                    layoutParams.setFullSpan(false);
                }
                bindStyleVH(holder, position);
                break;
            case TYPE_DIVIDER:
                if (layoutParams != null) {
                    layoutParams.setFullSpan(true);
                }
                bindDivider(holder);
                break;
            case TYPE_HEAD:
                if (layoutParams != null) {
                    layoutParams.setFullSpan(true);
                }
                bindHead(holder);
                // falls through; bindBanner ignores non-banner holders
            case TYPE_BANNER:
                if (layoutParams != null) {
                    layoutParams.setFullSpan(true);
                }
                bindBanner(holder);
                break;
            case TYPE_BANNER_TAG:
                if (layoutParams != null) {
                    layoutParams.setFullSpan(true);
                }
                bindTagBannerVH(holder);
                break;
            case TYPE_FOOT:
                if (layoutParams != null) {
                    layoutParams.setFullSpan(true);
                }
                bindFootVH(holder);
                break;
            // The spacer row needs no binding, only full span.
            case TYPE_EMPTY_TOOLBAR:
                if (layoutParams != null) {
                    layoutParams.setFullSpan(true);
                }
                break;
        }


    }

    @Override
    public int getItemCount() {
        // The layout is rebuilt only when stale. For example, with a cover, some banners, no tag
        // banner and 2 feeds: 0 HEAD, 1 BANNER, 2 DIVIDER, 3 STYLE, 4 STYLE, 5 FOOT, so count
        // becomes 6.
        if (count < 0) {
            count = 0;
            viewTypeCache.clear();
            feedItemCache.clear();

            if (feedTagCover != null) {
                viewTypeCache.put(count, TYPE_HEAD);
                ++count;
            } else {
                // The spacer is used only in place of a cover row, never together with one.
                if (hasCover) {
                    viewTypeCache.put(count, TYPE_EMPTY_TOOLBAR);
                    ++count;
                }
            }

            if (banners != null && banners.size() > 0) {
                viewTypeCache.put(count, TYPE_BANNER);
                ++count;

                viewTypeCache.put(count, TYPE_DIVIDER);
                ++count;
            }

            if (tagBanner != null && tagBanner.size() > 0) {
                viewTypeCache.put(count, TYPE_BANNER_TAG);
                ++count;
            }

            if (feeds.size() > 0) {
                for (FeedItem feed : feeds) {
                    viewTypeCache.put(count, TYPE_STYLE);

                    feedItemCache.put(count, feed);
                    ++count;
                }

                // A footer is added only when there is at least one feed.
                viewTypeCache.put(count, TYPE_FOOT);
                ++count;
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on getItemCount having already filled the cache for this position.
        return viewTypeCache.get(position);
    }

    private void bindHead(RecyclerView.ViewHolder holder) {
        if (holder instanceof FeedTagCoverViewHolder) {
            FeedTagCoverViewHolder vh = (FeedTagCoverViewHolder) holder;
            if (feedTagCover != null && feedTagCover.getImage() != null
                    && !TextUtils.isEmpty(feedTagCover.getImage().getSrc())) {
                Image imageInfo = feedTagCover.getImage();
                if (!TextUtils.isEmpty(imageInfo.getSrc())) {
                    vh.itemView.setVisibility(View.VISIBLE);

                    // With known dimensions the view takes the image's aspect ratio; otherwise the
                    // image loads without setting a ratio.
                    if (imageInfo.getW() > 0 && imageInfo.getH() > 0) {
                        FrescoUtils.loadSimpleDraweeViewByTag(vh.image, imageInfo.getSrc());
                        vh.image.setAspectRatio(imageInfo.getW() * 1.0f / imageInfo.getH());
                    } else {
                        FrescoUtils.loadSimpleDraweeView(imageInfo.getSrc(), vh.image);
                    }

                    vh.title.getPaint().setFakeBoldText(true);

                    if (!TextUtils.isEmpty(feedTagCover.getTitle())) {
                        vh.title.setText(feedTagCover.getTitle());
                        vh.title.setVisibility(View.VISIBLE);
                    } else {
                        vh.title.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(feedTagCover.getDesc())) {
                        vh.desc.setVisibility(View.VISIBLE);
                        vh.desc.setText(feedTagCover.getDesc());
                    } else {
                        vh.desc.setVisibility(View.GONE);
                    }

                    // Bottom padding is added only when both banner lists are null, not merely
                    // empty.
                    if (banners == null && tagBanner == null) {
                        vh.itemView.setPadding(0, 0, 0, 20);
                    }

                }
            }
        }
    }

    private void bindBanner(RecyclerView.ViewHolder holder) {
        if (holder instanceof LittleBannerVH) {
            Logger.i("FeedStreamAdapter", "bind banner");
            final LittleBannerVH vh = (LittleBannerVH) holder;
            if (banners != null && banners.size() > 0) {
                vh.itemView.setVisibility(View.VISIBLE);
                // A new IndexBannerAdapter is built on every bind.
                final IndexBannerAdapter adapter = new IndexBannerAdapter(context, banners);
                adapter.setItemCountPerPage(itemCountPerPage);
                vh.viewPager.setVisibility(View.VISIBLE);

                // For example, on a 1080px screen the item width is (1080 - 40) / 3 = 346, so the
                // height is 352. With more than 3 banners and itemCountPerPage above 3, it becomes
                // 352 * 2 + 20 = 724. The two itemCountPerPage conditions exclude each other, so
                // at most one adjustment applies, and the cached value ignores later changes to
                // banners or itemCountPerPage.
                if (bannerHeight < 1) {

                    int sWidth = ScreenUtils.instance(context).getScreenWidth();

                    int bannerItemWidth = (sWidth - 40) / 3;

                    bannerHeight = bannerItemWidth + 6;

                    if (banners.size() > 3 && itemCountPerPage > 3) {
                        bannerHeight = bannerHeight * 2 + 20;
                    }
                    if (feedTagCover == null && itemCountPerPage < 4) {
                        bannerHeight += context.getResources().getDimensionPixelOffset(R.dimen.space_30px);
                    }
                }

                // The same condition that added space_30px to bannerHeight; the padding is applied
                // on every bind.
                if (feedTagCover == null && itemCountPerPage < 4) {
                    vh.viewPager.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.space_30px), 0, 0);
                }

                vh.viewPager.getLayoutParams().height = bannerHeight;
                vh.viewPager.setAdapter(adapter);

                // With more than one page, the row height includes room for the page indicator,
                // which is attached only in that case.
                if (adapter.getPagerItemsCount() > 1) {
                    vh.itemView.getLayoutParams().height = bannerHeight
                            + context.getResources().getDimensionPixelOffset(R.dimen.anim_circle_indicator_height)
                            + context.getResources().getDimensionPixelOffset(R.dimen.space_20px)
                            + context.getResources().getDimensionPixelOffset(R.dimen.space_10px);
                } else {
                    vh.itemView.getLayoutParams().height = bannerHeight
                            + context.getResources().getDimensionPixelOffset(R.dimen.space_16px)
                            + context.getResources().getDimensionPixelOffset(R.dimen.space_20px);
                }
                vh.itemView.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.space_20px), 0, 0);

                if (adapter.getPagerItemsCount() > 1) {
                    vh.indicator.setViewPager(vh.viewPager, vh.viewPager.getCurrentItem());
                }
            } else {
                // The height is set to zero along with GONE so that the row takes no space in the
                // grid.
                vh.itemView.setVisibility(View.GONE);
                vh.itemView.getLayoutParams().height = 0;
            }
        }
    }

    private void bindTagBannerVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof TagBannerViewHolder) {
            TagBannerViewHolder vh = (TagBannerViewHolder) holder;
            // Views from an earlier bind are cleared first, so a recycled holder does not collect
            // duplicate tag links.
            vh.ll.removeAllViews();
            if (tagBanner != null && tagBanner.size() > 0) {
                vh.itemView.setVisibility(View.VISIBLE);
                for (final FeedItemTag feedItemTag : tagBanner) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_tag_banner, null, false);

                    TextView tv = (TextView) view.findViewById(R.id.tv);

                    tv.setText(feedItemTag.getTitle());
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.startActivity(context, feedItemTag.getLink());
                        }
                    });

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // A 20px left margin separates consecutive tag links.
                    layoutParams.setMargins(20, 0, 0, 0);
                    tv.setLayoutParams(layoutParams);

                    vh.ll.addView(view);
                }
            }
        }
    }

    private void bindDivider(RecyclerView.ViewHolder holder) {
        // There is no instanceof check; this is reached only for TYPE_DIVIDER rows, which
        // onCreateViewHolder builds as FeedStyleBannerDivider.
        FeedStyleBannerDivider vh = (FeedStyleBannerDivider) holder;
        if (banners != null && banners.size() > 0) {
            vh.itemView.setVisibility(View.VISIBLE);
        } else {
            vh.itemView.setVisibility(View.GONE);
            vh.itemView.getLayoutParams().height = 0;
        }
    }

    private void bindStyleVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleBuyItemVH && feeds.size() > 0) {
            final StyleBuyItemVH vh = (StyleBuyItemVH) holder;
            // The item is looked up by adapter position rather than by feeds index, because header
            // rows shift positions. With a cover, banner and divider, position 3 is the first
            // feed.
            final FeedItem feedItem = feedItemCache.get(position);

            // The text falls back from title to content to a single space.
            if (!TextUtils.isEmpty(feedItem.getTitle())) {
                vh.title.setText(feedItem.getTitle());
            } else if (!TextUtils.isEmpty(feedItem.getContent())) {
                vh.title.setText(feedItem.getContent());
            } else {
                vh.title.setText(" ");

            }
            // Without positive dimensions no ratio is set, so the view keeps whatever ratio it
            // already had.
            if (feedItem.getImage() != null && feedItem.getImage().getW() > 0 && feedItem.getImage().getH() > 0) {
                vh.image.setAspectRatio(feedItem.getImage().getW() * 1.0f / feedItem.getImage().getH());
            }
            if (feedItem.getImage() != null && !TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feedItem.getImage().getSrc());
            }
            vh.itemCounts.setText(String.valueOf(feedItem.getItemCount()));
            vh.tvFavNum.setText(String.valueOf(feedItem.getFavCount()));

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startActivity(context, feedItem.getLink());
                }
            });
        }
    }

    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;

            if (feeds.size() < 1) {
                vh.rvFooter.setVisibility(View.GONE);
            } else {
                vh.rvFooter.setVisibility(View.VISIBLE);
                if (!isEnd) {
                    vh.pb.setVisibility(View.VISIBLE);
                    vh.tipText.setText(context.getResources().getString(R.string.load_more));
                } else {
                    vh.pb.setVisibility(View.GONE);
                    vh.tipText.setText(context.getResources().getString(R.string.no_more_tip));
                }
            }
        }
    }

    /**
     * A null or empty list leaves the feeds empty, and the layout is marked stale in every case.
     */
    public void setFeeds(List<FeedItem> feedItems) {
        ids.clear();
        feeds.clear();

        count = -1;
        if (feedItems != null && feedItems.size() > 0) {
            for (FeedItem feedItem : feedItems) {
                if (!ids.contains(feedItem.getId())) {
                    feeds.add(feedItem);
                    ids.add(feedItem.getId());
                }
            }
        }
    }

    /**
     * The layout is invalidated only when the list has items, because an empty page changes
     * nothing.
     */
    public void addFeeds(List<FeedItem> feedItems) {
        if (feedItems != null && feedItems.size() > 0) {
            for (FeedItem feedItem : feedItems) {
                if (!ids.contains(feedItem.getId())) {
                    feeds.add(feedItem);
                    ids.add(feedItem.getId());
                }
            }

            count = -1;
        }
    }

    /**
     * Removes only the first feed with this id and reports whether one was found; id must be
     * non-null.
     */
    public boolean removeItemById(String id) {

        boolean removed = false;
        for (int i = 0; i < feeds.size(); i++) {
            FeedItem feedItem = feeds.get(i);

            if (id.equals(feedItem.getId())) {
                feeds.remove(i);
                ids.remove(id);
                count = -1;

                removed = true;
                break;
            }

        }

        return removed;
    }

    /**
     * Only feeds are cleared; banners, tag banner and cover stay in place.
     */
    public void clear() {
        ids.clear();
        feeds.clear();

        count = -1;
    }

    public boolean hasBanner() {
        return hasLittleBanner() || hasTagBanner();
    }

    public boolean hasLittleBanner() {
        return banners != null && banners.size() > 0;

    }

    public boolean hasTagBanner() {
        return tagBanner != null && tagBanner.size() > 0;

    }

    public void setBanners(List<ThemeInfo> banners) {
        this.banners = banners;
        count = -1;
    }

    public void setTagBanner(List<FeedItemTag> tagBanner) {
        this.tagBanner = tagBanner;
        count = -1;
    }

    public int getFeedsCount() {
        return feeds.size();
    }

    /**
     * Returns the adapter's own set, so changes made by the caller affect duplicate checks.
     */
    public Set<String> getIds() {
        return ids;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public void setFeedTagCover(FeedTagCover feedTagCover) {
        this.feedTagCover = feedTagCover;
        count = -1;
    }

    /**
     * Does not reset count, so the spacer row appears only after another setter marks the layout
     * stale.
     */
    public void setHasCover(boolean hasCover) {
        this.hasCover = hasCover;
    }

    public boolean isHasCover() {
        return hasCover;
    }

    /**
     * Does not recompute a bannerHeight that has already been cached.
     */
    public void setItemCountPerPage(int itemCountPerPage) {
        this.itemCountPerPage = itemCountPerPage;
    }
}
