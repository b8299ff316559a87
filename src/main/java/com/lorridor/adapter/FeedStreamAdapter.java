/*
 * Drives a RecyclerView that shows an optional block of header rows above a list of feed items.
 * The header rows can be a tag cover, a sliding banner, a theme banner, a tag strip and a headline
 * block. Feed items are split by date rows, and a footer closes the list. getItemCount rebuilds
 * position-keyed caches of view type, feed item and date label only while count is negative, so a
 * data change must reset count to -1 and then notify the view. getItemViewType and the bind
 * methods read those caches. An edit mode lets the user select items and whole date groups into
 * selectedPositionCache; deleteSelectedItem then removes them from the list and from
 * HistoryFeedDao. Binding a large, small or cover item stamps a show time, which
 * onViewDetachedFromWindow and onPause turn into display-duration statistics.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;
import cn.dalvavex.infiniteindicator.slideview.DefaultSliderView;
import cn.dalvavex.infiniteindicator.slideview.ItemDetailSliderView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorridor.R;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.BannerInfo;
import com.lorridor.bean.FeedItem;
import com.lorridor.bean.FeedItemTag;
import com.lorridor.bean.FeedTagCover;
import com.lorridor.bean.StyleLabelInfo;
import com.lorridor.bean.ThemeInfo;
import com.lorridor.bean.TouTiaoItem;
import com.lorridor.bean.VideoInfo;
import com.lorridor.bean.XsjTouTiao;
import com.lorridor.database.dao.HistoryFeedDao;
import com.lorridor.ijkplayer.activity.VideoActivity;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.statistics.XsjStatHelper;
import com.lorridor.ui.textviewspan.RichTextUtil;
import com.lorridor.ui.widget.ImageLoadingDrawable;
import com.lorridor.ui.widget.StyleLabelView;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.SharedPreferencesUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FeedHistoryTimeViewHolder;
import com.lorridor.viewholder.FeedImageViewHolder;
import com.lorridor.viewholder.FeedMoreCoverViewHolder;
import com.lorridor.viewholder.FeedSingleViewHolder;
import com.lorridor.viewholder.FeedTagCoverViewHolder;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.LittleBannerVH;
import com.lorridor.viewholder.SlideBannerViewHolder;
import com.lorridor.viewholder.TagBannerViewHolder;
import com.lorridor.viewholder.XsjTouTiaoViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedStreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes. Feed rows take their view type straight from FeedItem.getType() in
     * getItemCount, so TYPE_LARGE, TYPE_SMALL and TYPE_COVER must match the values that getType
     * returns. A type with no case in onCreateViewHolder gets a BlankVH and is never bound.
     */
    public static final int TYPE_BANNER = 5;

    /**
     * 横向的banner
     */
    private static final int TYPE_BANNER_HORIZONTAL = 10;

    /**
     * 大图
     */
    private static final int TYPE_LARGE = 1;

    /**
     * 缩略图
     */

    private static final int TYPE_SMALL = 2;

    /**
     * 封面
     */

    private static final int TYPE_COVER = 3;

    /**
     * footer
     */
    public static final int TYPE_FOOT = 4;

    /**
     * banner tag
     */
    public static final int TYPE_BANNER_TAG = 6;

    /**
     * 顶部的封面
     */
    private static final int TYPE_HEADER = 7;

    /**
     * Has no case in onCreateViewHolder or onBindViewHolder, so a position that carries this type
     * gets a BlankVH.
     */
    public static final int TYPE_EMPTY_TOOLBAR = 8;
    /**
     * 历史界面的时间
     */
    private static final int TYPE_TIME = 9;


    /**
     * 轮播
     */
    private static final int TYPE_SLIDE_BANNER = 11;

    /**
     * 头条新闻
     */
    private static final int TYPE_XSJ_TOUXIAO = 12;


    /**
     * Used to inflate tile layouts, read dimensions, colors and strings, and start activities from
     * click handlers.
     */
    private Context context;

    /**
     * Ids of every entry in feeds. setFeeds and addFeeds check it to drop duplicates, and
     * removeItemById and deleteSelectedItem take ids out of it again. getIds returns this same
     * set, so a caller's changes affect de-duplication.
     */
    private Set<String> ids = new HashSet<>();

    /**
     * Source list in arrival order. getItemCount maps it onto adapter positions, skipping some
     * entries and inserting date rows, so an index in this list is not an adapter position.
     */
    private List<FeedItem> feeds = new ArrayList<>();

    /**
     * position 与 view type 的对应关系
     */

    private SparseIntArray viewTypeCache = new SparseIntArray();

    /**
     * 被选中的item位置
     */

    private SparseArray<FeedItem> selectedPositionCache = new SparseArray<>();

    /**
     * 缓存着position 与 item的对应关系
     */
    private SparseArray<FeedItem> feedItemCache = new SparseArray<>();


    /**
     * 时间position
     */
    private SparseArray<String> datePositionCache = new SparseArray<>();


    /**
     * item出现的时间
     */
    private SparseArray<Long> itemShowTime = new SparseArray<>();


    /**
     * 已添加的日期
     */

    private Set<String> dateCache = new HashSet<>();

    /**
     * 总共item 数量
     */

    private int count = -1;

    /**
     * 位移距离
     */
    private int MOVE_DISTANCE;


    /**
     * banner的高度
     */
    private int bannerHeight = 0;


    /**
     * 每页的item
     */

    private int itemCountPerPage = 6;


    /**
     * 是否结束，
     */

    private boolean isEnd;


    /**
     * 集合banner
     */
    private List<ThemeInfo> banners;

    /**
     * Tag entries, shown together as a single strip row when the list is non-empty.
     */
    private List<FeedItemTag> tagBanner;


    /**
     * 封面
     */
    private FeedTagCover feedTagCover;


    /**
     * banner数据
     */

    private List<BannerInfo> slideBanners;


    /**
     * 头条数据
     */

    private XsjTouTiao xsjTouTiao;

    /**
     * When true, large items whose id HistoryFeedDao reports get the read color text_color_4 on
     * bind instead of text_color_1.
     */
    private boolean changeTitleColor = false;

    /**
     * 日期
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Edit mode. It shifts row content by MOVE_DISTANCE, shows checkboxes and hides the footer. It
     * also makes row clicks toggle selection instead of opening links.
     */
    private boolean isEditState;

    /**
     * The content shift used in edit mode is read once here as a pixel size, so later changes to
     * configuration or resources are not picked up by this adapter.
     */
    public FeedStreamAdapter(Context context) {
        super();
        this.context = context;
        MOVE_DISTANCE = context.getResources().getDimensionPixelSize(R.dimen.translation_x);
    }

    /**
     * Builds the holder for a view type. TYPE_BANNER_TAG and TYPE_BANNER_HORIZONTAL share
     * TagBannerViewHolder; onBindViewHolder tells them apart by view type and fills the same
     * holder differently. Any unknown type, including 0 for a position missing from the cache,
     * falls to BlankVH.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_BANNER:
                holder = new LittleBannerVH(context, parent);
                break;
            case TYPE_TIME:
                holder = new FeedHistoryTimeViewHolder(context, parent);
                break;
            case TYPE_BANNER_TAG:
                holder = new TagBannerViewHolder(context, parent);
                break;
            case TYPE_BANNER_HORIZONTAL:
                holder = new TagBannerViewHolder(context, parent);
                break;
            case TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
            case TYPE_LARGE:
                holder = new FeedImageViewHolder(context, parent);
                break;
            case TYPE_SMALL:
                holder = new FeedSingleViewHolder(context, parent);
                break;
            case TYPE_COVER:
                holder = new FeedMoreCoverViewHolder(context, parent);
                break;
            case TYPE_HEADER:
                holder = new FeedTagCoverViewHolder(context, parent);
                break;
            case TYPE_SLIDE_BANNER:
                holder = new SlideBannerViewHolder(context, parent);
                break;
            case TYPE_XSJ_TOUXIAO:
                holder = new XsjTouTiaoViewHolder(context, parent);
                break;
            default:
                holder = new BlankVH(context, parent);
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the holder's view type. Header binders read adapter fields and ignore
     * position. Feed and date binders look up feedItemCache or datePositionCache by position, so
     * the caches must match the positions RecyclerView asks about. BlankVH types have no case and
     * stay as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_BANNER:
                bindBanner(holder);
                break;
            case TYPE_BANNER_TAG:
                bindTagBannerVH(holder);
                break;
            case TYPE_BANNER_HORIZONTAL:
                bindHorizontalBanner(holder);
                break;
            case TYPE_TIME:
                bindHistory(holder, position);
                break;
            case TYPE_LARGE:
                bindLargeVH(holder, position);
                break;
            case TYPE_SMALL:
                bindSmallVH(holder, position);
                break;
            case TYPE_COVER:
                bindCoverVH(holder, position);
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
            case TYPE_HEADER:
                bindTagCover(holder);
                break;
            case TYPE_SLIDE_BANNER:
                dealBanner(holder);
                break;
            case TYPE_XSJ_TOUXIAO:
                dealXsjTouTiao(holder);
                break;
        }
    }

    /**
     * Fills up to three fixed headline rows from the first three items; any items after the third
     * are not shown. If xsjTouTiao is null the holder is left as it was, because getItemCount only
     * creates this row when the list is non-empty.
     */
    private void dealXsjTouTiao(RecyclerView.ViewHolder holder) {
        if (holder instanceof XsjTouTiaoViewHolder) {
            final XsjTouTiaoViewHolder vh = (XsjTouTiaoViewHolder) holder;
            if (xsjTouTiao != null) {
                vh.tvTime.setText(xsjTouTiao.getTime());
                vh.tvCheckDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "check detail" control opens the headline block's own link, not the
                        // link of any single item.
                        UIHelper.startActivity(context, xsjTouTiao.getLink());
                    }
                });
                if (xsjTouTiao.getTouTiaoItems() != null) {
                    final List<TouTiaoItem> items = xsjTouTiao.getTouTiaoItems();
                    // All three rows are hidden first because the holder may be recycled. For
                    // example, after binding three items and then a list of two, row 3 would
                    // otherwise stay visible. With two items, rows 1 and 2 end up visible and row
                    // 3 gone.
                    vh.rlToutiao1.setVisibility(View.GONE);
                    vh.rlToutiao2.setVisibility(View.GONE);
                    vh.rlToutiao3.setVisibility(View.GONE);
                    if (items.size() > 0) {
                        vh.rlToutiao1.setVisibility(View.VISIBLE);
                        FrescoUtils.loadSimpleDraweeView(items.get(0).getCoverImage(), vh.sdvAvatar1);
                        vh.tvTitle1.setText(items.get(0).getTitle());


                        vh.rlToutiao1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.startActivity(context, items.get(0).getLink());
                            }
                        });
                    }

                    if (items.size() > 1) {
                        vh.rlToutiao2.setVisibility(View.VISIBLE);
                        vh.tvTitle2.setText(items.get(1).getTitle());

                        vh.rlToutiao2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.startActivity(context, items.get(1).getLink());
                            }
                        });

                        FrescoUtils.loadSimpleDraweeView(items.get(1).getCoverImage(), vh.sdvAvatar2);
                    }

                    if (items.size() > 2) {
                        vh.tvTitle3.setText(items.get(2).getTitle());
                        vh.rlToutiao3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.startActivity(context, items.get(2).getLink());
                            }
                        });
                        vh.rlToutiao3.setVisibility(View.VISIBLE);
                        FrescoUtils.loadSimpleDraweeView(items.get(2).getCoverImage(), vh.sdvAvatar3);
                    }
                }

            }

        }
    }

    /**
     * Rebuilds the horizontal theme-banner row on every bind, inflating one tile per ThemeInfo.
     * Each tile is a square image plus a caption of the same width, a quarter of the screen wide.
     * Tiles are appended with a 20px left margin and a space_40px bottom margin. A tap on a tile
     * opens that banner's link.
     */
    private void bindHorizontalBanner(RecyclerView.ViewHolder holder) {
        if (holder instanceof TagBannerViewHolder) {
            final TagBannerViewHolder vh = (TagBannerViewHolder) holder;
            // Cleared first so a rebind does not append a second set of tiles to the ones already
            // there.
            vh.ll.removeAllViews();
            if (banners != null && banners.size() > 0) {
                vh.itemView.setVisibility(View.VISIBLE);
                for (final ThemeInfo info : banners) {
                    final View view = LayoutInflater.from(context).inflate(R.layout.item_horizontal_banner, null, false);
                    SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.image_view);
                    sdv.setAspectRatio(1);
                    // Integer division. On a 1080px-wide screen each tile is 270px square, and the
                    // caption width and shadow size follow it.
                    int wh = ScreenUtils.instance(context).getScreenWidth() / 4;
                    sdv.getLayoutParams().height = wh;
                    sdv.getLayoutParams().width = wh;
                    FrescoUtils.loadSimpleDraweeView(info.getImageSrc(), sdv);
                    TextView tv = (TextView) view.findViewById(R.id.tv_desc);
                    tv.setText(info.getTitle());
                    tv.getLayoutParams().width = wh;
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(20, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.space_40px));
                    vh.ll.addView(view, llp);
                    SimpleDraweeView sdvShadow = (SimpleDraweeView) view.findViewById(R.id.sdv_shadow);
                    sdvShadow.getLayoutParams().height = wh;
                    sdvShadow.getLayoutParams().width = wh;
                    // The shadow image is stretched with FIT_XY to exactly cover the square tile
                    // image beneath it.
                    sdvShadow.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                    sdvShadow.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837709"));
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.startActivity(context, info.getLink());
                        }
                    });


                }
            }
        }
    }

    /**
     * Rebuilds the infinite auto-scrolling slider from slideBanners, one ItemDetailSliderView per
     * entry, each opening its own link on tap. The slider is then sized to the full screen width,
     * with its height scaled from the banner's aspect ratio. slideBanners is read without a null
     * check; getItemCount only creates this row type when that list is non-empty.
     */
    private void dealBanner(RecyclerView.ViewHolder holder) {
        if (holder instanceof SlideBannerViewHolder) {
            final SlideBannerViewHolder vh = (SlideBannerViewHolder) holder;
            vh.banner.removeAllSliders();
            vh.banner.setInfinite(true);
            final List<DefaultSliderView> sliderViews = new ArrayList<>(slideBanners.size());
            int w = 0;
            int h = 0;
            for (int i = 0; i < slideBanners.size(); i++) {
                final BannerInfo bannerInfo = slideBanners.get(i);
                // w and h are overwritten on each pass, so the slider's size comes from the last
                // banner in the list alone.
                w = bannerInfo.getWidth();
                h = bannerInfo.getHeight();
                ItemDetailSliderView textSliderView = new ItemDetailSliderView(context);
                // Each slider gets its list index as its position, matching the order in which the
                // sliders are added below.
                textSliderView.setPosition(i);
                textSliderView.image(bannerInfo.getImageSrc());
                textSliderView.setScaleType(BaseSliderView.ScaleType.None);
                sliderViews.add(textSliderView);
                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        UIHelper.startActivity(context, bannerInfo.getLink());
                    }
                });
            }
            vh.banner.addSliders(sliderViews);
            final ViewGroup.LayoutParams params = vh.banner.getLayoutParams();
            final int width = ScreenUtils.instance(context).getScreenWidth();
            int height = 0;
            // Guards the division. With width 0 the height stays 0. For example, a 1080px screen
            // and a 750x300 banner give 1080 * 300 / 750 = 432px, using integer arithmetic.
            if (w > 0) {
                height = width * h / w;
            }
            params.width = width;
            params.height = height;
            vh.banner.setAutoScroll(true);
            vh.banner.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Right_Bottom);
            // The layout is told about the new slider set before auto-scroll starts, so scrolling
            // runs over the sliders just added.
            vh.banner.notifyDataChange();
            vh.banner.startAutoScroll();
        }
    }

    /**
     * Binds a date row of the history list. In edit mode the content shifts right and the checkbox
     * appears. The checkbox state is recomputed from whether every item of that date is selected.
     * The label comes from the item in the next position. Tapping the row in edit mode selects or
     * clears the whole date group.
     */
    private void bindHistory(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FeedHistoryTimeViewHolder) {
            final FeedHistoryTimeViewHolder vh = (FeedHistoryTimeViewHolder) holder;
            if (isEditState) {
                vh.llItemContent.setTranslationX(MOVE_DISTANCE);
                vh.checkBox.setVisibility(View.VISIBLE);
            } else {
                vh.llItemContent.setTranslationX(0);
                vh.checkBox.setVisibility(View.GONE);
            }

            //检查时间组的item是否全部被选中
            checkGroupAllSelected(vh);
            // A date row counts as selected when selectedPositionCache holds an entry under its
            // own position. That entry is a blank FeedItem marker and is included in
            // getSelectSize.
            final FeedItem emptyItem = selectedPositionCache.get(vh.getAdapterPosition());
            if (emptyItem == null) {
                vh.checkBox.setChecked(false);
            } else {
                vh.checkBox.setChecked(true);
            }

            try {
                // getItemCount always writes a date row directly before the first item of that
                // day, so position + 1 holds the item whose label is shown. Example: date row at
                // 2, its first item at 3.
                if (feedItemCache.get(position + 1) != null && !TextUtils.isEmpty(feedItemCache.get(position + 1).getHistoryStrTime())) {
                    vh.tvHistoryTime.setText(feedItemCache.get(position + 1).getHistoryStrTime());
                }
            } catch (Exception e) {
                Logger.p(e);
            }
            // The checkbox cannot take clicks itself. All toggling goes through the row click
            // below, which keeps the box and selectedPositionCache changing together.
            vh.checkBox.setClickable(false);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditState) {
                        try {
                            // Labels are matched as strings, so the group is every cached item
                            // whose history label equals this row's label.
                            String strTime = datePositionCache.get(vh.getAdapterPosition());
                            //如果已经是选中状态，则取消，否则就选中
                            if (vh.checkBox.isChecked()) {
                                vh.checkBox.setChecked(false);
                                // Matching keys are collected first and removed afterwards.
                                // Removing while walking the SparseArray by index would shift the
                                // indexes and skip entries.
                                List<Integer> removePosition = new ArrayList<>();
                                for (int i = 0; i < selectedPositionCache.size(); i++) {
                                    FeedItem item = selectedPositionCache.get(selectedPositionCache.keyAt(i));
                                    if (item != null && !TextUtils.isEmpty(item.getHistoryStrTime()) && item.getHistoryStrTime().equals(strTime)) {
                                        removePosition.add(selectedPositionCache.keyAt(i));
                                    }
                                }
                                // Drops the date row's own marker as well as the items of its
                                // group.
                                selectedPositionCache.remove(vh.getAdapterPosition());
                                for (Integer i : removePosition) {
                                    selectedPositionCache.remove(i);
                                }
                            } else {
                                vh.checkBox.setChecked(true);
                                // Selects every cached item of this date under its adapter
                                // position, then adds the marker for the date row itself. Example:
                                // a row at 2 with items at 3 and 4 leaves keys 2, 3 and 4 in the
                                // cache.
                                for (int i = 0; i < feedItemCache.size(); i++) {
                                    FeedItem item = feedItemCache.get(feedItemCache.keyAt(i));
                                    if (item != null && item.getHistoryStrTime().equals(strTime)) {
                                        selectedPositionCache.put(feedItemCache.keyAt(i), item);
                                    }
                                }
                                selectedPositionCache.put(vh.getAdapterPosition(), new FeedItem());
                            }
                            // A full refresh, so every item of the group redraws its checkbox and
                            // selection overlay, not just this row.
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
     * If a show time is stored under the holder's current adapter position, reports the elapsed
     * milliseconds with that position's item id, then drops the entry so onPause does not report
     * it again. Example: shown at 10,000 ms and detached at 13,500 ms gives 3,500 ms. A holder
     * with no adapter position returns NO_POSITION (-1), which finds no entry, so nothing is sent.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (itemShowTime.get(holder.getAdapterPosition()) != null) {
            try {
                // A failure, such as no item cached at the position, is only printed; the entry is
                // still removed below.
                StatisticsUtils.addItemShowEvent(context, feedItemCache.get(holder.getAdapterPosition()).getId(), System.currentTimeMillis() - itemShowTime.get(holder.getAdapterPosition()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            itemShowTime.remove(holder.getAdapterPosition());
        }
    }

    /**
     * Meant to be called from the host's pause. It reports every item that still has a show time,
     * measured up to now, then uploads all queued statistics and clears the timings. The upload
     * runs only when at least one timing existed.
     */
    public void onPause() {
        if (itemShowTime.size() > 0) {
            for (int i = 0; i < itemShowTime.size(); i++) {
                int position = itemShowTime.keyAt(i);
                try {
                    // The position is both the timing key and the feedItemCache key; bindLargeVH,
                    // bindSmallVH and bindCoverVH store both under the same bind position.
                    StatisticsUtils.addItemShowEvent(context, feedItemCache.get(position).getId(), System.currentTimeMillis() - itemShowTime.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //上传到服务端
            XsjStatHelper.uploadAllToServer(context);
            itemShowTime.clear();
        }

    }

    /**
     * 检查历史组的item是否都全部选中
     */
    private boolean checkGroupAllSelected(BaseViewHolder vh) {
        // Starts true and turns false as soon as a cached item with this row's label has no
        // selection entry. A label with no matching items therefore counts as fully selected. The
        // marker under the row's position is then written or removed to match. Example: a group
        // with items at 4 and 5 where only 4 is selected gives false and removes the marker.
        boolean result = true;
        String strTime = datePositionCache.get(vh.getAdapterPosition());
        for (int i = 0; i < feedItemCache.size(); i++) {
            FeedItem item = feedItemCache.get(feedItemCache.keyAt(i));
            if (item != null && item.getHistoryStrTime().equals(strTime) && selectedPositionCache.get(feedItemCache.keyAt(i)) == null) {
                result = false;
            }
        }
        if (result) {
            selectedPositionCache.put(vh.getAdapterPosition(), new FeedItem());
        } else {
            selectedPositionCache.remove(vh.getAdapterPosition());
        }
        return result;

    }

    /**
     * Fills the top cover from feedTagCover. Known image dimensions set the aspect ratio w/h; for
     * example, 750x500 gives 1.5. Without them the image is loaded plainly. Title and description
     * are hidden when empty. A space_30px bottom padding is added under the image when theme
     * banners exist, separating it from the banner row below.
     */
    private void bindTagCover(RecyclerView.ViewHolder holder) {
        if (holder instanceof FeedTagCoverViewHolder) {
            final FeedTagCoverViewHolder vh = (FeedTagCoverViewHolder) holder;
            if (feedTagCover != null) {
                if (feedTagCover.getImage() != null) {
                    if (feedTagCover.getImage().getW() > 0 && feedTagCover.getImage().getH() > 0) {
                        FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feedTagCover.getImage().getSrc());
                        vh.image.setAspectRatio((feedTagCover.getImage().getW() * 1.0f) / feedTagCover.getImage().getH());
                    } else {
                        FrescoUtils.loadSimpleDraweeView(feedTagCover.getImage().getSrc(), vh.image);
                    }
                }
                if (!TextUtils.isEmpty(feedTagCover.getDesc())) {
                    vh.desc.setVisibility(View.VISIBLE);
                    vh.desc.setText(feedTagCover.getDesc());
                } else {
                    vh.desc.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(feedTagCover.getTitle())) {
                    vh.title.setVisibility(View.VISIBLE);
                    vh.title.setText(feedTagCover.getTitle());
                } else {
                    vh.title.setVisibility(View.GONE);
                }
                if (banners != null && banners.size() > 0) {
                    vh.image.setPadding(0, 0, 0, context.getResources().getDimensionPixelOffset(R.dimen.space_30px));
                }

            }

        }
    }

    @Override
    public int getItemCount() {

        /**计算总共多少个item*/
        if (count < 0) {
            count = 0;
            viewTypeCache.clear();
            feedItemCache.clear();
            dateCache.clear();
            datePositionCache.clear();
            if (feedTagCover != null && feedTagCover.getImage() != null
                    && feedTagCover.getImage().getH() > 0 && feedTagCover.getImage().getW() > 0) {
                viewTypeCache.put(count, TYPE_HEADER);
                count++;
            }
            if (slideBanners != null && slideBanners.size() > 0) {
                viewTypeCache.put(count, TYPE_SLIDE_BANNER);
                count++;
            }
            //先判断是否有banner
            if (banners != null && banners.size() > 0) {
                // The first banner's showType picks the layout for the whole list: 1 gives the
                // horizontal row, 0 gives the paged grid, and any other value adds no banner row.
                if (banners.get(0).getShowType() == 1) {
                    viewTypeCache.put(count, TYPE_BANNER_HORIZONTAL);
                    count++;
                } else if (banners.get(0).getShowType() == 0) {
                    viewTypeCache.put(count, TYPE_BANNER);
                    count++;
                }
            }

            //先判断是否有标签集合
            if (tagBanner != null && tagBanner.size() > 0) {
                viewTypeCache.put(count, TYPE_BANNER_TAG);
                count++;
            }

            //判断头条是否有输入
            if (xsjTouTiao != null && xsjTouTiao.getTouTiaoItems() != null && xsjTouTiao.getTouTiaoItems().size() > 0) {
                viewTypeCache.put(count, TYPE_XSJ_TOUXIAO);
                count++;
            }

            //处理list数据
            if (feeds.size() > 0) {
                for (FeedItem feed : feeds) {

                    //跳过图片地址为空的数据
                    if (feed.getImage() != null && TextUtils.isEmpty(feed.getImage().getSrc())) {
                        continue;
                    }
                    // Only items with a positive history time can start a date group.
                    // hasHistoryAdded both checks for the day and records it, so only the first
                    // item of each calendar day gets a row before it.
                    if (feed.getHistoryTime() > 0 && !hasHistoryAdded(feed)) {
                        viewTypeCache.put(count, TYPE_TIME);
                        datePositionCache.put(count, feed.getHistoryStrTime());
                        count++;
                    }
                    viewTypeCache.put(count, feed.getType());
                    feedItemCache.put(count, feed);
                    count++;
                }
                // The footer is added whenever feeds is non-empty, even if every entry was skipped
                // above.
                viewTypeCache.put(count, TYPE_FOOT);
                count++;
            }

        }

        return count;
    }

    /**
     * 是否已经添加
     */

    private boolean hasHistoryAdded(FeedItem item) {
        // Splits historyTime into year, month and day with the shared Calendar in the default time
        // zone, adding 1 because Calendar.MONTH is zero-based. If the item has no label yet, one
        // is written back onto it as month月day日; March 5 gives "3月5日". The method returns false
        // only the first time a year-month-day key is seen since dateCache was last cleared, and
        // records that key.
        boolean result = true;
        calendar.setTimeInMillis(item.getHistoryTime());
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (TextUtils.isEmpty(item.getHistoryStrTime())) {
            item.setHistoryStrTime(month + "月" + day + "日");
        }
        if (!dateCache.contains(year + "-" + month + "-" + day)) {
            result = false;
            dateCache.add(year + "-" + month + "-" + day);
        }
        return result;

    }

    @Override
    public int getItemViewType(int position) {
        // Reads the cache built by getItemCount. SparseIntArray returns 0 for a missing key, and 0
        // has no case, so such a position becomes a BlankVH.
        return viewTypeCache.get(position);

    }

    /**
     * Shows the theme banners as pages of itemCountPerPage through IndexBannerAdapter and sizes
     * the pager and the row. The indicator is attached only when there is more than one page. With
     * no banners the row is hidden with zero height.
     */
    private void bindBanner(RecyclerView.ViewHolder holder) {
        if (holder instanceof LittleBannerVH) {
            final LittleBannerVH vh = (LittleBannerVH) holder;
            if (banners != null && banners.size() > 0) {
                vh.itemView.setVisibility(View.VISIBLE);
                final IndexBannerAdapter adapter = new IndexBannerAdapter(context, banners);
                adapter.setItemCountPerPage(itemCountPerPage);
                vh.viewPager.setVisibility(View.VISIBLE);
                // The height is computed once and kept in bannerHeight. Changes to the banner
                // list, itemCountPerPage or feedTagCover after the first bind do not change it.
                if (bannerHeight < 1) {
                    int sWidth = ScreenUtils.instance(context).getScreenWidth();
                    // One tile row is (screenWidth - 40) / 3 + 6. On a 1080px screen that is 346 +
                    // 6 = 352. With more than three banners and more than three per page it
                    // becomes 352 * 2 + 20 = 724 for two rows.
                    int bannerItemWidth = (sWidth - 40) / 3;
                    bannerHeight = bannerItemWidth + 6;
                    if (banners.size() > 3 && itemCountPerPage > 3) {
                        bannerHeight = bannerHeight * 2;
                        bannerHeight += 20;
                    }
                    if (feedTagCover == null && itemCountPerPage < 4) {
                        bannerHeight += context.getResources().getDimensionPixelOffset(R.dimen.space_30px);
                    }
                }
                // The same condition as the height bump above. The extra height is spent as top
                // padding on the pager when there is no cover above it.
                if (feedTagCover == null && itemCountPerPage < 4) {
                    vh.viewPager.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.space_30px), 0, 0);
                }
                vh.viewPager.getLayoutParams().height = bannerHeight;
                vh.viewPager.setAdapter(adapter);
                if (adapter.getPagerItemsCount() > 1) {
                    // With several pages the row also reserves the indicator height plus two
                    // spacings. With a single page it adds only two smaller spacings.
                    vh.itemView.getLayoutParams().height = bannerHeight + context.getResources().getDimensionPixelOffset(R.dimen.anim_circle_indicator_height) +
                            context.getResources().getDimensionPixelOffset(R.dimen.space_20px) +
                            context.getResources().getDimensionPixelOffset(R.dimen.space_10px);
                } else {
                    vh.itemView.getLayoutParams().height = bannerHeight +
                            context.getResources().getDimensionPixelOffset(R.dimen.space_16px) +
                            context.getResources().getDimensionPixelOffset(R.dimen.space_20px);
                }
                if (adapter.getPagerItemsCount() > 1) {
                    vh.indicator.setViewPager(vh.viewPager, vh.viewPager.getCurrentItem());
                }
            } else {
                vh.itemView.setVisibility(View.GONE);
                vh.itemView.getLayoutParams().height = 0;
            }
        }
    }

    /**
     * Rebuilds the tag strip on each bind, one inflated text view per tag with a 20px left margin,
     * each opening that tag's link on tap. The previous children are removed first so a rebind
     * does not duplicate them.
     */
    private void bindTagBannerVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof TagBannerViewHolder) {
            final TagBannerViewHolder vh = (TagBannerViewHolder) holder;
            vh.ll.removeAllViews();
            if (tagBanner != null && tagBanner.size() > 0) {
                vh.itemView.setVisibility(View.VISIBLE);

                for (final FeedItemTag feedItemTag : tagBanner) {
                    final View view = LayoutInflater.from(context).inflate(R.layout.item_tag_banner, null, false);
                    TextView tv = (TextView) view.findViewById(R.id.tv);
                    tv.setText(feedItemTag.getTitle());
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.startActivity(context, feedItemTag.getLink());
                        }
                    });
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(20, 0, 0, 0);
                    tv.setLayoutParams(llp);
                    vh.ll.addView(view);
                }
            }
        }
    }


    /**
     * Binds a small feed item. It stamps the show time, shifts content in edit mode by
     * MOVE_DISTANCE less space_14px, and shows the selection overlay and checkbox from
     * selectedPositionCache. The remaining fields are filled through the holder's bindData. A
     * missing cached item is only logged.
     */
    private void bindSmallVH(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FeedSingleViewHolder) {

            final FeedSingleViewHolder vh = (FeedSingleViewHolder) holder;
            final FeedItem feedItem = feedItemCache.get(position);

            if (feedItem != null) {
                itemShowTime.put(position, System.currentTimeMillis());
                if (isEditState) {
                    vh.llItemContent.setTranslationX(MOVE_DISTANCE - context.getResources().getDimensionPixelSize(R.dimen.space_14px));
                    vh.checkBox.setVisibility(View.VISIBLE);
                } else {
                    vh.llItemContent.setTranslationX(0);
                    vh.checkBox.setVisibility(View.GONE);
                }
                if (selectedPositionCache.get(position) != null) {
                    vh.checkBox.setChecked(true);
                    vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
                } else {
                    vh.checkBox.setChecked(false);
                    vh.image.getHierarchy().setControllerOverlay(null);
                }

                vh.bindData(feedItem, true);


                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isEditState) {
                            // Selection is keyed by the holder's current adapter position, not the
                            // bind position, in case the row has moved since it was bound.
                            if (!vh.checkBox.isChecked()) {
                                //选中状态
                                selectedPositionCache.put(vh.getAdapterPosition(), feedItem);
                                vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
                                vh.checkBox.setChecked(true);
                            } else {
                                selectedPositionCache.remove(vh.getAdapterPosition());
                                vh.image.getHierarchy().setControllerOverlay(null);
                                vh.checkBox.setChecked(false);
                            }
                            //检查是否全部选中
                            for (int i = 0; i < datePositionCache.size(); i++) {
                                if (feedItem.getHistoryStrTime().equals(datePositionCache.get(datePositionCache.keyAt(i)))) {
                                    notifyItemChanged(datePositionCache.keyAt(i));
                                }
                            }

                        } else {
                            // Outside edit mode a tap logs the click, opens the item link and
                            // greys the title as read. The color lasts only until the next bind.
                            StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                            UIHelper.startActivity(context, feedItem.getLink());
                            //改变标题颜色
                            vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                        }

                    }
                });

            } else {
                Logger.i("bindSmallVH", "is null");
            }
        }
    }


    /**
     * Binds a large feed item: image and labels, title, cart count, tip, publisher avatar and
     * badge, image count, video marker and counts, and selection state. Taps in edit mode toggle
     * selection. Otherwise they open the item, and on the topic content of a video item with a
     * source they play the video.
     */
    private void bindLargeVH(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FeedImageViewHolder) {

            final FeedItem feedItem = feedItemCache.get(position);
            if (feedItem != null) {
                itemShowTime.put(position, System.currentTimeMillis());
                final FeedImageViewHolder vh = (FeedImageViewHolder) holder;
                if (isEditState) {
                    vh.llItemContent.setTranslationX(MOVE_DISTANCE);
                    vh.checkBox.setVisibility(View.VISIBLE);
                } else {
                    vh.checkBox.setVisibility(View.GONE);
                    vh.llItemContent.setTranslationX(0);
                }
                // Label views are cleared before setImageToVH, which adds one label view per mark;
                // without this a recycled holder would keep the old labels.
                vh.rlLabelView.removeAllViews();
                setImageToVH(feedItem, vh);

                // Falls back to the content text when there is no title. If both are empty, the
                // title view keeps whatever it showed before.
                String content = feedItem.getTitle();
                if (TextUtils.isEmpty(content)) {
                    content = feedItem.getContent();
                }
                if (!TextUtils.isEmpty(content)) {
                    vh.title.setTextSize(16.0f);
                    // Asks HistoryFeedDao on each bind, and only when changeTitleColor is set.
                    if (changeTitleColor && HistoryFeedDao.getInstance().getItemById(feedItem.getId())) {
                        vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                    } else {
                        vh.title.setTextColor(context.getResources().getColor(R.color.text_color_1));
                    }
                    if (feedItem.isTop()) {
                        vh.title.setLabelAndContent(context.getResources().getString(R.string.setToTop), content);
                    } else {
                        vh.title.setLabelAndContent(null, content);
                        vh.title.setText(content);
                        // Only text that contains a closing anchor tag is passed to RichTextUtil
                        // to make its links clickable.
                        if (content.contains("</a>")) {
                            RichTextUtil.attachHtmlLink(vh.title);
                        }
                    }

                }
                if (feedItem.isHasItem()) {
                    vh.llShopCar.setVisibility(View.VISIBLE);
                    vh.tvShopCartCount.setText(String.valueOf(feedItem.getItemCount()));
                } else {
                    vh.llShopCar.setVisibility(View.GONE);
                }
                if (feedItem.getTips() != null) {
                    vh.tip.setVisibility(View.VISIBLE);
                    FrescoUtils.loadFeedTip(feedItem.getTips(), vh.tip);
                } else {
                    vh.tip.setVisibility(View.GONE);
                }

                FrescoUtils.loadSimpleDraweeView(feedItem.getAvatar(), vh.sdvAvatar);

                // Roles 0 and 3 hide the avatar and badge. Roles 1, 2 and 4 show both with their
                // own badge image. Any other value hides only the badge and leaves the avatar's
                // visibility from an earlier bind.
                switch (feedItem.getMediaRole()) {
                    case 0:
                    case 3:
                        vh.sdvAvatar.setVisibility(View.GONE);
                        vh.ivMediaRole.setVisibility(View.GONE);
                        break;
                    case 1:
                        vh.sdvAvatar.setVisibility(View.VISIBLE);
                        vh.ivMediaRole.setVisibility(View.VISIBLE);
                        vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_1);
                        break;
                    case 2:
                        vh.sdvAvatar.setVisibility(View.VISIBLE);
                        vh.ivMediaRole.setVisibility(View.VISIBLE);
                        vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_2);
                        break;
                    case 4:
                        vh.sdvAvatar.setVisibility(View.VISIBLE);
                        vh.ivMediaRole.setVisibility(View.VISIBLE);
                        vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_4);
                        break;
                    default:
                        vh.ivMediaRole.setVisibility(View.GONE);
                        break;
                }

                vh.res.setText(feedItem.getName());
                // Shown only for more than one image. For example, 3 gives "3" followed by the
                // picture string, drawn with a text shadow.
                if (feedItem.getImageCount() > 1) {
                    vh.imageCount.setVisibility(View.VISIBLE);
                    final String str = feedItem.getImageCount() + context.getResources().getString(R.string.picture);
                    vh.imageCount.setText(str);
                    vh.imageCount.setShadowLayer(2, 1.0f, 1.0f, context.getResources().getColor(R.color.bkg_j));

                } else {
                    vh.imageCount.setVisibility(View.GONE);
                }

                if (selectedPositionCache.get(position) != null) {
                    vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
                    vh.checkBox.setChecked(true);
                } else {
                    vh.image.getHierarchy().setControllerOverlay(null);
                    vh.checkBox.setChecked(false);
                }

                // Hidden first, then shown only for a video with a non-empty duration.
                vh.tvVideoTime.setVisibility(View.GONE);
                //视频
                if (feedItem.isHasVideo()) {
                    vh.ivPlayVideoLarge.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(feedItem.getVideoDur())) {
                        vh.tvVideoTime.setVisibility(View.VISIBLE);
                        vh.tvVideoTime.setText(feedItem.getVideoDur());
                    } else {
                        vh.tvVideoTime.setVisibility(View.GONE);
                    }
                    vh.rlTopicContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The topic area plays the video only when its source is non-empty.
                            // Otherwise it behaves like the row click below.
                            if (feedItem.getVideo() != null && !TextUtils.isEmpty(feedItem.getVideo().getSrc())) {
                                playVideo(feedItem.getVideo());
                            } else {
                                if (isEditState) {
                                    if (!vh.checkBox.isChecked()) {
                                        //选中状态
                                        selectedPositionCache.put(vh.getAdapterPosition(), feedItem);
                                        vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
                                        vh.checkBox.setChecked(true);
                                    } else {
                                        selectedPositionCache.remove(vh.getAdapterPosition());
                                        vh.image.getHierarchy().setControllerOverlay(null);
                                        vh.checkBox.setChecked(false);
                                    }
                                    //检查是否全部选中
                                    for (int i = 0; i < datePositionCache.size(); i++) {
                                        if (feedItem.getHistoryStrTime().equals(datePositionCache.get(datePositionCache.keyAt(i)))) {
                                            notifyItemChanged(datePositionCache.keyAt(i));
                                        }
                                    }
                                } else {
                                    StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                                    UIHelper.startActivity(context, feedItem.getLink());
                                    //改变标题颜色
                                    vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                                }
                            }

                        }
                    });
                } else {
                    vh.ivPlayVideoLarge.setVisibility(View.GONE);
                    vh.rlTopicContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isEditState) {
                                if (!vh.checkBox.isChecked()) {
                                    //选中状态
                                    selectedPositionCache.put(vh.getAdapterPosition(), feedItem);
                                    vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
                                    vh.checkBox.setChecked(true);
                                } else {
                                    selectedPositionCache.remove(vh.getAdapterPosition());
                                    vh.image.getHierarchy().setControllerOverlay(null);
                                    vh.checkBox.setChecked(false);
                                }
                                //检查是否全部选中
                                for (int i = 0; i < datePositionCache.size(); i++) {
                                    if (feedItem.getHistoryStrTime().equals(datePositionCache.get(datePositionCache.keyAt(i)))) {
                                        notifyItemChanged(datePositionCache.keyAt(i));
                                    }
                                }
                            } else {
                                StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                                UIHelper.startActivity(context, feedItem.getLink());
                                //改变标题颜色
                                vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                            }
                        }
                    });
                }

                // Comment and read counts are hidden when zero or negative rather than showing 0.
                if (feedItem.getCmtCount() > 0) {
                    vh.tvCommentCount.setVisibility(View.VISIBLE);
                    vh.tvCommentCount.setText(String.valueOf(feedItem.getCmtCount()));
                } else {
                    vh.tvCommentCount.setVisibility(View.GONE);
                }
                if (feedItem.getReadCount() > 0) {
                    vh.tvReadCount.setVisibility(View.VISIBLE);
                    vh.tvReadCount.setText(String.valueOf(feedItem.getReadCount()));
                } else {
                    vh.tvReadCount.setVisibility(View.GONE);
                }

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isEditState) {
                            if (!vh.checkBox.isChecked()) {
                                //选中状态
                                selectedPositionCache.put(vh.getAdapterPosition(), feedItem);
                                vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
                                vh.checkBox.setChecked(true);
                            } else {
                                selectedPositionCache.remove(vh.getAdapterPosition());
                                vh.image.getHierarchy().setControllerOverlay(null);
                                vh.checkBox.setChecked(false);
                            }
                            //检查是否全部选中
                            for (int i = 0; i < datePositionCache.size(); i++) {
                                if (feedItem.getHistoryStrTime().equals(datePositionCache.get(datePositionCache.keyAt(i)))) {
                                    notifyItemChanged(datePositionCache.keyAt(i));
                                }
                            }
                        } else {
                            StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                            UIHelper.startActivity(context, feedItem.getLink());
                            //改变标题颜色
                            vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                        }

                    }
                });

            }
        }

    }

    /**
     * Loads the large item's image and places its mark labels. A GIF uses a controller with the
     * GIF as the main request and the static source as a low-resolution placeholder, with
     * auto-play. The night cover is shown in night mode. Known dimensions set the aspect ratio on
     * both image and cover. Marks are then scaled from image pixels to the displayed width and
     * height.
     */
    private void setImageToVH(FeedItem feedItem, FeedImageViewHolder vh) {
        if (feedItem.getImage() != null) {
            if (feedItem.getImage().isGif()) {
                vh.ivGif.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(feedItem.getImage().getGifSrc())) {
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(feedItem.getImage().getGifSrc()))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                    if (!TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                        controller.setLowResImageRequest(ImageRequest.fromUri(feedItem.getImage().getSrc()));
                    }
                    controller.setAutoPlayAnimations(true);
                    controller.setImageRequest(request);
                    // Passing the old controller lets Fresco reuse it for the recycled view
                    // instead of creating a new one.
                    controller.setOldController(vh.image.getController());
                    vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    vh.image.getHierarchy().setProgressBarImage(new ImageLoadingDrawable(context));
                    if(SharedPreferencesUtils.getBoolean("night_mode",false)){
                        vh.nightCover.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837777"));
                        vh.nightCover.setVisibility(View.VISIBLE);
                    }else{
                        vh.nightCover.setVisibility(View.GONE);
                    }
                    vh.image.setController(controller.build());

                }
            } else {
                vh.ivGif.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feedItem.getImage().getSrc());
                }
            }
            if (feedItem.getImage().getW() > 0 && feedItem.getImage().getH() > 0) {
                vh.image.setAspectRatio(1.0f * feedItem.getImage().getW() / feedItem.getImage().getH());
                vh.nightCover.setAspectRatio(1.0f * feedItem.getImage().getW() / feedItem.getImage().getH());
                if (feedItem.getMarks() != null && feedItem.getMarks().size() > 0) {
                    vh.rlLabelView.setVisibility(View.VISIBLE);
                    // The label area uses the screen width less two space_14px margins, and the
                    // height that the image ratio implies for that width.
                    int width = ScreenUtils.instance(context).getScreenWidth() - context.getResources().getDimensionPixelOffset(R.dimen.space_14px) * 2;
                    int height = (int) (width / (1.0f * feedItem.getImage().getW() / feedItem.getImage().getH()));
                    //调整高度
                    vh.rlLabelView.getLayoutParams().height = height;
                    for (final StyleLabelInfo styleLabelInfo : feedItem.getMarks()) {
                        // A mark at (0, 0) is skipped. Example: displayed width 1000, image
                        // 800x600, height 750; a mark at (400, 300) lands at x = 400 * 1000 / 800
                        // = 500 and y = 300 * 750 / 600 = 375.
                        if (styleLabelInfo != null && (styleLabelInfo.getX() != 0 || styleLabelInfo.getY() != 0)) {
                            final StyleLabelView labelView = new StyleLabelView(context);
                            int x = styleLabelInfo.getX() * width / feedItem.getImage().getW();
                            int y = styleLabelInfo.getY() * height / feedItem.getImage().getH();
                            labelView.setDirectionAndText(styleLabelInfo.getDirection(), styleLabelInfo.getTitle(), x, y);
                            vh.rlLabelView.addView(labelView);
                        }
                    }
                } else {
                    vh.rlLabelView.setVisibility(View.GONE);
                }
            } else {
                vh.rlLabelView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Binds a cover-style item: title in fake bold, edit-mode shift, image or animated GIF with
     * night cover, and aspect ratio. It also sets the source and read count or the pink tag, the
     * tip, video marker and duration, and the overlays. Taps in edit mode toggle selection.
     * Otherwise a tap logs the click and plays the video when a source exists, else opens the
     * link.
     */
    private void bindCoverVH(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FeedMoreCoverViewHolder) {

            final FeedItem feedItem = feedItemCache.get(position);

            if (feedItem != null) {
                itemShowTime.put(position, System.currentTimeMillis());
                final FeedMoreCoverViewHolder vh = (FeedMoreCoverViewHolder) holder;
                if (!TextUtils.isEmpty(feedItem.getTitle())) {
                    vh.title.getPaint().setFakeBoldText(true);
                    vh.title.setText(feedItem.getTitle().trim());
                }

                if (isEditState) {
                    vh.itemContent.setTranslationX(MOVE_DISTANCE);
                    vh.checkBox.setVisibility(View.VISIBLE);
                } else {
                    vh.checkBox.setVisibility(View.GONE);
                    vh.itemContent.setTranslationX(0);
                }
                if (feedItem.getImage() != null && !TextUtils.isEmpty(feedItem.getImage().getSrc())) {

                    if (feedItem.getImage().isGif()) {
                        if (!TextUtils.isEmpty(feedItem.getImage().getGifSrc())) {
                            // The GIF URL is stored as the view's tag. Rebinding the same GIF
                            // skips building a new controller, so playback is not restarted during
                            // scrolling.
                            String imageUrl = "";
                            if (vh.image.getTag() != null) {
                                imageUrl = (String) vh.image.getTag();
                            }
                            if (!feedItem.getImage().getGifSrc().equals(imageUrl)) {
                                vh.image.setTag(feedItem.getImage().getGifSrc());
                                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(feedItem.getImage().getGifSrc()))
                                        .setProgressiveRenderingEnabled(true)
                                        .build();
                                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                                if (!TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                                    controller.setLowResImageRequest(ImageRequest.fromUri(feedItem.getImage().getSrc()));
                                }
                                controller.setAutoPlayAnimations(true);
                                controller.setImageRequest(request);
                                controller.setOldController(vh.image.getController());
                                vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                                if(SharedPreferencesUtils.getBoolean("night_mode",false)){
                                    vh.nightCover.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837777"));
                                    vh.nightCover.setVisibility(View.VISIBLE);
                                }else{
                                    vh.nightCover.setVisibility(View.GONE);
                                }
                                vh.image.setController(controller.build());
                            }
                        }
                    } else {
                        FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feedItem.getImage().getSrc());
                    }
                } else {
                    // With no usable image the view is cleared, so a recycled holder does not show
                    // the previous item's picture.
                    vh.image.setImageURI((Uri) null);
                }

                if (feedItem.getImage() != null && feedItem.getImage().getW() > 0 && feedItem.getImage().getH() > 0) {
                    vh.image.setAspectRatio(1.0f * feedItem.getImage().getW() / feedItem.getImage().getH());
                    vh.nightCover.setAspectRatio(1.0f * feedItem.getImage().getW() / feedItem.getImage().getH());
                } else {
                    // When width or height is missing, a fixed ratio is used for both the image
                    // and the night cover.
                    vh.image.setAspectRatio(1.8243244f);
                    vh.nightCover.setAspectRatio(1.8243244f);
                }
                // A positive read count shows the source row with the count. Otherwise the name
                // appears in the pink tag instead.
                if (feedItem.getReadCount() > 0) {
                    vh.sourceAndTime.setVisibility(View.VISIBLE);
                    vh.tagPink.setVisibility(View.GONE);
                    vh.source.setText(feedItem.getName());
                    vh.readCount.setVisibility(View.VISIBLE);
                    vh.readCount.setText(String.valueOf(feedItem.getReadCount()));
                } else {
                    vh.tagPink.setVisibility(View.VISIBLE);
                    vh.sourceAndTime.setVisibility(View.GONE);
                    vh.tag.setText(feedItem.getName());
                }

                if (selectedPositionCache.get(position) != null) {
                    vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
                    vh.checkBox.setChecked(true);
                } else {
                    vh.image.getHierarchy().setControllerOverlay(null);
                    vh.checkBox.setChecked(false);
                }
                if (feedItem.getTips() != null) {
                    vh.tip.setVisibility(View.VISIBLE);
                    FrescoUtils.loadFeedTip(feedItem.getTips(), vh.tip);
                } else {
                    vh.tip.setVisibility(View.GONE);
                }

                if (feedItem.isHasVideo()) {
                    vh.video.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(feedItem.getVideoDur())) {
                        vh.tvVideoTime.setVisibility(View.VISIBLE);
                        vh.tvVideoTime.setText(feedItem.getVideoDur());
                    } else {
                        vh.tvVideoTime.setVisibility(View.GONE);
                    }
                    // A video hides the source row even when there is a read count. For non-video
                    // items the read-count rule above is applied again.
                    vh.sourceAndTime.setVisibility(View.GONE);
                } else {
                    vh.video.setVisibility(View.GONE);
                    vh.tvVideoTime.setVisibility(View.GONE);
                    if (feedItem.getReadCount() > 0) {
                        vh.sourceAndTime.setVisibility(View.VISIBLE);
                    } else {
                        vh.sourceAndTime.setVisibility(View.GONE);
                    }
                }

                // Runs after the selection overlay is set. In day mode an unselected item gets the
                // half-transparent cover, while a selected item keeps the selection overlay.
                if(!SharedPreferencesUtils.getBoolean("night_mode",false) && selectedPositionCache.get(position) == null){
                    vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_image_half_tran_cover));
                }

                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isEditState) {
                            if (!vh.checkBox.isChecked()) {
                                //选中状态
                                selectedPositionCache.put(vh.getAdapterPosition(), feedItem);
                                vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_history_selected_cover));
                                vh.checkBox.setChecked(true);
                            } else {
                                vh.image.getHierarchy().setControllerOverlay(null);
                                selectedPositionCache.remove(vh.getAdapterPosition());
                                vh.checkBox.setChecked(false);
                            }
                            //检查是否全部选中
                            for (int i = 0; i < datePositionCache.size(); i++) {
                                //只需要修改时间的选中状态即可
                                if (feedItem.getHistoryStrTime().equals(datePositionCache.get(datePositionCache.keyAt(i)))) {
                                    notifyItemChanged(datePositionCache.keyAt(i));
                                }
                            }
                        } else {
                            StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                            if (feedItem.isHasVideo()) {
                                if (feedItem.getVideo() != null && !TextUtils.isEmpty(feedItem.getVideo().getSrc())) {
                                    playVideo(feedItem.getVideo());
                                } else {
                                    UIHelper.startActivity(context, feedItem.getLink());
                                }
                            } else {
                                UIHelper.startActivity(context, feedItem.getLink());
                            }
                        }

                    }
                });

            }
        }
    }

    private void playVideo(VideoInfo videoInfo) {
        // Opens the player with the video source and the current night-mode preference, which
        // defaults to false when it was never stored.
        VideoActivity.intentTo(context, videoInfo.getSrc(), true, SharedPreferencesUtils.getBoolean("night_mode", false));
    }

    /**
     * The footer is hidden when there are no feeds or in edit mode. Otherwise it shows a loading
     * indicator with the load_more text until setIsEnd(true), then the no_more_tip text without
     * the indicator.
     */
    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            final FooterViewHolder vh = (FooterViewHolder) holder;
            if (feeds.size() < 1) {
                vh.rvFooter.setVisibility(View.GONE);
            } else {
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
    }


    /**
     * Replaces the list, keeping the first item for each id; [a, b, a] becomes [a, b]. Null or
     * empty input leaves it empty. It resets count but does not notify, so the caller must notify
     * the view for the change to show.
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
     * Appends only items whose ids are unseen. count is reset only when the input is non-empty,
     * and no notify happens here.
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
     * Removes the first item whose id equals the argument and returns whether one was found. id
     * must be non-null because equals is called on it. No notify happens here.
     */
    public boolean removeItemById(String id) {
        boolean result = false;
        for (int i = 0; i < feeds.size(); i++) {
            final FeedItem feedItem = feeds.get(i);
            if (id.equals(feedItem.getId())) {
                feeds.remove(i);
                ids.remove(id);
                count = -1;
                result = true;
                break;
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean hasBanner() {
        // True only when both the theme banners and the tag strip have entries.
        return hasLittleBanner() && hasTagBanner();
    }

    public boolean hasLittleBanner() {
        return banners != null && banners.size() > 0;
    }

    public boolean hasTagBanner() {
        return tagBanner != null && tagBanner.size() > 0;
    }

    public void clear() {
        // Clears only the feed list and ids. Banners, cover, headline and selection stay as they
        // are.
        ids.clear();
        feeds.clear();
        count = -1;
    }

    public void setBanners(List<ThemeInfo> banners) {
        // Stores the list itself, so later edits to it by the caller show up at the next rebuild.
        this.banners = banners;
        count = -1;
    }

    public void setTagBanner(List<FeedItemTag> tagBanner) {
        count = -1;
        this.tagBanner = tagBanner;
    }

    public boolean hasSlideBanner() {
        return slideBanners != null && slideBanners.size() > 0;
    }

    public int getFeedsCount() {
        return feeds.size();
    }

    /**
     * The live set, not a copy, so a caller's changes affect de-duplication in setFeeds and
     * addFeeds.
     */
    public Set<String> getIds() {
        return ids;
    }


    public void setIsEnd(boolean isEnd) {
        // Does not reset count. The footer text changes the next time the footer is bound.
        this.isEnd = isEnd;
    }

    public void setFeedTagCover(FeedTagCover feedTagCover) {
        count = -1;
        this.feedTagCover = feedTagCover;
    }

    public int getFirstFeedItemPosition() {
        // Adds one for each of the cover with dimensions, sliding banner, tag strip, theme banners
        // and headline that is present. The result is where the first feed or date row starts.
        int position = 0;
        if (feedTagCover != null && feedTagCover.getImage() != null
                && feedTagCover.getImage().getH() > 0 && feedTagCover.getImage().getW() > 0) {
            position++;
        }
        if (hasSlideBanner()) {
            position++;
        }
        if (hasTagBanner()) {
            position++;
        }
        if (hasLittleBanner()) {
            position++;
        }
        if (xsjTouTiao != null && xsjTouTiao.getTouTiaoItems() != null && xsjTouTiao.getTouTiaoItems().size() > 0) {
            position++;
        }
        return position;
    }

    /**
     * Read by bindBanner. bannerHeight is computed only once, so this must be set before the
     * banner row is first bound to affect its height.
     */
    public void setItemCountPerPage(int itemCountPerPage) {
        this.itemCountPerPage = itemCountPerPage;
    }

    public void setEditState(boolean editState) {
        // Leaving edit mode drops every selection, including the date markers, and redraws all
        // rows.
        isEditState = editState;
        if (!editState) {
            selectedPositionCache.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * @return 被选中的数量
     */
    public int getSelectSize() {
        // Counts date-row marker entries as well as items. Selecting one date row with two items
        // gives 3.
        return selectedPositionCache.size();
    }

    /**
     * 删除选中的pos
     */
    public int deleteSelectedItem() {
        // Each selected entry is removed from feeds, ids and HistoryFeedDao by the item stored
        // under its position.
        for (int i = 0; i < selectedPositionCache.size(); i++) {
            int position = selectedPositionCache.keyAt(i);
            feeds.remove(selectedPositionCache.get(position));
            ids.remove(selectedPositionCache.get(position).getId());
            HistoryFeedDao.getInstance().deleteItemId(selectedPositionCache.get(position).getId());
        }
        // The position caches are cleared and count reset so the next getItemCount rebuilds
        // positions from the shortened list. The return value is the number of feeds left.
        feedItemCache.clear();
        selectedPositionCache.clear();
        datePositionCache.clear();
        dateCache.clear();
        count = -1;
        notifyDataSetChanged();
        return feeds.size();
    }

    public void setSlideBanners(List<BannerInfo> slideBanners) {
        // Stores the list itself and forces a rebuild, so the sliding banner row appears or
        // disappears at the next getItemCount.
        count = -1;
        this.slideBanners = slideBanners;
    }

    public void setXsjTouTiao(XsjTouTiao xsjTouTiao) {
        // Unlike the other setters this leaves count alone. The headline row is added or removed
        // only at the next rebuild started by a call that resets count.
        this.xsjTouTiao = xsjTouTiao;
    }


    /**
     * Returns the stored list itself, not a copy.
     */
    public List<BannerInfo> getSlideBanners() {
        return slideBanners;
    }

    public List<ThemeInfo> getBanners() {
        return banners;
    }

    public List<FeedItemTag> getTagBanner() {
        return tagBanner;
    }

    public List<FeedItem> getFeeds() {
        return feeds;
    }

    /**
     * Takes effect on large items only, and only when they are next bound.
     */
    public void setChangeTitleColor(boolean changeTitleColor) {
        this.changeTitleColor = changeTitleColor;
    }
}
