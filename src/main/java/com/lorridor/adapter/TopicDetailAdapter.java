/*
 * Turns a topic page's data into the rows of a RecyclerView laid out with
 * StaggeredGridLayoutManager: content modules, a header with hot topic rows, an optional banner, a
 * wall of items with an optional category grid, style items and a trailing footer. Setters store
 * the source lists and mark the row count stale. getItemCount then flattens them into
 * position-keyed caches of view type and data, which getItemViewType, onCreateViewHolder and the
 * bind methods read. View type ids are the keys of the viewType map, row names are its values, and
 * getViewType converts a name to its id. Favorite buttons run a two-stage flip animation, update
 * FavCache (logged out) or call the favorite endpoints (logged in), broadcast the change and
 * redraw the list.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.CategoryItem;
import com.lorridor.bean.FavInfo;
import com.lorridor.bean.StyleImageInfo;
import com.lorridor.bean.StyleListItem;
import com.lorridor.bean.TopicBaseInfo;
import com.lorridor.bean.TopicGoodsItem;
import com.lorridor.bean.TopicItem;
import com.lorridor.bean.TopicItemMore;
import com.lorridor.bean.TopicModuleItem;
import com.lorridor.bean.TopicMoreInfo;
import com.lorridor.bean.TopicStyleItem;
import com.lorridor.bean.Wall;
import com.lorridor.bean.WallItem;
import com.lorridor.cache.FavCache;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.favutils.DealStyleFavUtil;
import com.lorridor.ui.favutils.DealTopicStyleFavUtil;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.ui.widget.MyGridView;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.StyleItemVH;
import com.lorridor.viewholder.TopicDetailBlankVH;
import com.lorridor.viewholder.TopicDetailDoubleGoodsVH;
import com.lorridor.viewholder.TopicDetailImageVH;
import com.lorridor.viewholder.TopicDetailSingleGoodsVH;
import com.lorridor.viewholder.TopicItemViewHolder;
import com.lorridor.viewholder.TopicItemsMoreViewHolder;
import com.lorridor.viewholder.WallItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter with no fixed list behind its positions: getItemCount assigns every position and stores
 * it in SparseArray caches, so each lookup by position depends on getItemCount having run since
 * the last change to the data.
 */
public class TopicDetailAdapter extends RecyclerView.Adapter {

    /**
     * Maps each RecyclerView view type id, 0 to 19 as filled by initViewType, to a row name.
     * getViewType searches it from name to id by scanning ids 0 up to size minus one, so the keys
     * must stay contiguous from 0.
     */
    public HashMap<Integer, String> viewType = new HashMap<>(16);

    /**
     * Row names. Module types from TopicModuleItem.getType() are matched against these strings
     * through getViewType, so a module type that matches none of them resolves to id 0, the blank
     * row.
     */
    public static final String BLANK = "blank";
    public static final String IMAGES = "images";
    public static final String IMAGES2 = "images2";
    public static final String STYLE = "styles";
    public static final String CATEGORY = "categoryItems";
    public static final String STYLE_ITEM = "style_item";
    public static final String COVER = "cover";
    public static final String SPACING = "spacing";
    public static final String ITEM = "item";
    public static final String ITEMS = "items";
    public static final String TEXT = "text";
    public static final String LINE = "line";
    public static final String HOT = "hot";
    public static final String MORE = "more";
    public static final String ITEMS_MORE = "itemsmore";
    public static final String WALL_ITEM = "wallItem";
    public static final String WALL_LOAD_MORE = "loadMore";
    public static final String WALL_ITEM_TITLE = "wallItemTitle";

    /**
     * READ_COUNT rows come only from a module whose type matches it. OTHER_TOPIC is also inserted
     * by getItemCount as the header row before the hot topics.
     */
    public static final String READ_COUNT = "readCount";
    public static final String OTHER_TOPIC = "otherTopic";
    /**
     * Position to view type id for every row below count. getItemViewType falls back to 0, the
     * blank row, for any position not stored here.
     */
    private SparseArray<Integer> positionTypeCache = new SparseArray<>();
    /**
     * Position to image, for the rows produced by expanding an IMAGES module: one row for each
     * image with a non-empty URL.
     */
    private SparseArray<StyleImageInfo> imagesUrlCache = new SparseArray<>();
    /**
     * Position to module, for every module row that is not an expanded IMAGES module, plus the
     * empty module stored at the OTHER_TOPIC header.
     */
    private SparseArray<TopicModuleItem> moduleItemCache = new SparseArray<>();
    /**
     * Position to hot topic, read by onBindHotViewHolder.
     */
    private SparseArray<TopicItem> topicItemCache = new SparseArray<>();
    /**
     * Position to wall item. The wall binder, applyRotation and the wall network callbacks all
     * find their item here by position.
     */
    private SparseArray<WallItem> wallItemCache = new SparseArray<>();
    /**
     * Position to style list item, for STYLE_ITEM rows.
     */
    private SparseArray<StyleListItem> styleListItemCache = new SparseArray<>();
    /**
     * Position to whether an expanded image is the last one of its module. isImageLastInGroup
     * reads it.
     */
    private SparseArray<Boolean> imagesLast = new SparseArray<>();
    /**
     * Row count, or -1 while stale. Setters that change positions set it to -1 so the next
     * getItemCount rebuilds the caches. setTopicHotInfo, setTopicMoreInfo, setCategoryItems and
     * setIsEnd leave it alone, so their changes reach the layout only after some other call resets
     * it.
     */
    private int count = -1;
    /**
     * Source data for the rows. getItemCount builds rows only when moduleItems is non-null.
     */
    private List<TopicModuleItem> moduleItems;
    private TopicBaseInfo topicBaseInfo;
    private List<TopicItem> topicHotInfo;
    private TopicMoreInfo topicMoreInfo;

    private Context context;
    /**
     * Line counts measured in the runnable posted by onBindItemsViewHolder. They carry values only
     * from the measurement to the setLines calls in that same run.
     */
    private int leftTitleLine = 0;
    private int rightTitleLine = 0;
    /**
     * Width limit for hot topic titles, in pixels. It is computed the first time it is needed and
     * then kept for the adapter's lifetime.
     */
    private int titleMaxWidth = 0;
    /**
     * Anti-aliased Paint used only to measure title text. Its text size is set before each
     * measurement.
     */
    private Paint paint;

    private Activity activity;
    /**
     * Wall items in display order. wallItemIds holds their ids so that setWall and addWallItems
     * keep only the first item for each id. styleListItems and styleIds do the same for style
     * items, keyed by style id.
     */
    private List<WallItem> wallItems = new ArrayList<>();
    private List<StyleListItem> styleListItems = new ArrayList<>();
    private HashSet<String> wallItemIds = new HashSet<>();
    private HashSet<String> styleIds = new HashSet<>();
    /**
     * Set by the owner. When true, the footer shows the no-more tip and does not request another
     * page.
     */
    private boolean isEnd;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Category entries for the grid row. setCategoryItems replaces this list as a whole.
     */
    private List<CategoryItem> categoryItems = new ArrayList<>();
    /**
     * Created on the first category bind and reused by every later one, so all category rows share
     * one grid adapter.
     */
    private CategoryLevelOneHeadAdapter categoryLevelOneHeadAdapter;

    /**
     * Keeps the application context for resources and inflation, and the activity for navigation,
     * broadcasts and toasts. The favorite code casts the activity to BaseActivity to show toasts,
     * so it must be one.
     */
    public TopicDetailAdapter(Activity at) {
        this.context = at.getApplicationContext();
        activity = at;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initViewType();

    }

    /**
     * Ids 0 to 19, in this order, are the view types RecyclerView receives. Changing an id changes
     * the int that getViewType and getItemViewType hand out, and the ids must stay contiguous for
     * getViewType's scan.
     */
    private void initViewType() {
        viewType.put(0, BLANK);
        viewType.put(1, ITEMS_MORE);
        viewType.put(2, COVER);
        viewType.put(3, SPACING);
        viewType.put(4, IMAGES);
        viewType.put(5, ITEM);
        viewType.put(6, ITEMS);
        viewType.put(7, TEXT);
        viewType.put(8, LINE);
        viewType.put(9, READ_COUNT);
        viewType.put(10, OTHER_TOPIC);
        viewType.put(11, HOT);
        viewType.put(12, MORE);
        viewType.put(13, WALL_ITEM);
        viewType.put(14, WALL_LOAD_MORE);
        viewType.put(15, WALL_ITEM_TITLE);
        viewType.put(16, IMAGES2);
        viewType.put(17, STYLE);
        viewType.put(18, CATEGORY);
        viewType.put(19, STYLE_ITEM);

    }

    /**
     * 清除保存的集合等资源
     */
    public void clear() {
        // Empties every cache, the wall and style lists and their id sets, and marks count stale.
        // moduleItems, topicBaseInfo, topicHotInfo, topicMoreInfo and the load-more state are
        // kept, so the next getItemCount rebuilds rows from them.
        categoryItems.clear();
        positionTypeCache.clear();
        imagesUrlCache.clear();
        moduleItemCache.clear();
        moduleItemCache.clear();
        topicItemCache.clear();
        wallItemCache.clear();
        styleListItemCache.clear();
        imagesLast.clear();
        wallItems.clear();
        styleListItems.clear();
        wallItemIds.clear();
        styleIds.clear();
        count = -1;
    }


    /**
     * Builds a holder from the row name of the view type. Negative types and names that reach the
     * default case get the blank holder. Several row names share a holder class, as noted at each
     * factory method below.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        if (type < 0) {
            holder = onCreateBlankViewHolder(parent);
        } else {
            // Ids come from getItemViewType, whose values are always keys of viewType, so this
            // lookup yields one of the row names.
            switch (viewType.get(type)) {
                case BLANK:
                    holder = onCreateBlankViewHolder(parent);
                    break;
                case COVER:
                    holder = onCreateCoverImageViewHolder(parent);
                    break;
                case SPACING:
                    holder = onCreateSpacingViewHolder(parent);
                    break;
                case ITEMS:
                    holder = onCreateItemsViewHolder(parent);
                    break;
                case ITEM:
                    holder = onCreateItemViewHolder(parent);
                    break;
                case IMAGES:
                    holder = onCreateImagesViewHolder(parent);
                    break;
                case LINE:
                    holder = onCreateLineViewHolder(parent);
                    break;
                case TEXT:
                    holder = onCreateTextViewHolder(parent);
                    break;
                case READ_COUNT:
                    holder = onCreateReadCountViewHolder(parent);
                    break;
                case OTHER_TOPIC:
                    holder = onCreateOtherTopicViewHolder(parent);
                    break;
                case HOT:
                    holder = onCreateHotViewHolder(parent);
                    break;
                case MORE:
                    holder = onCreateMoreViewHolder(parent);
                    break;
                case ITEMS_MORE:
                    holder = onCreateItemsMoreViewHolder(parent);
                    break;
                case WALL_ITEM:
                    holder = onCreateWallItem(parent);
                    break;
                case WALL_LOAD_MORE:
                    // The footer holder is used for the load-more row, which getItemCount always
                    // places last.
                    holder = new FooterViewHolder(context, parent);
                    break;
                case WALL_ITEM_TITLE:
                    holder = new WallItemTitleViewHolder(context, parent);
                    break;
                case IMAGES2:
                    holder = new ImageGridViewHolder(context, parent);
                    break;
                case STYLE:
                    holder = new DoubleStyleViewHolder(context, parent);
                    break;
                case CATEGORY:
                    holder = onCreateCategoryViewHolder(parent);
                    break;
                case STYLE_ITEM:
                    holder = new StyleItemVH(context, parent);
                    break;
                default:
                    holder = onCreateBlankViewHolder(parent);
                    break;
            }
        }
        return holder;
    }

    /**
     * Holder whose grid lists the category items bound by onBindCategoryViewHolder.
     */
    private RecyclerView.ViewHolder onCreateCategoryViewHolder(ViewGroup parent) {
        return new CategoryViewHolder(context, parent);
    }


    private RecyclerView.ViewHolder onCreateWallItem(ViewGroup parent) {
        return new WallItemViewHolder(context, parent);
    }


    private RecyclerView.ViewHolder onCreateItemsMoreViewHolder(ViewGroup parent) {
        return new TopicItemsMoreViewHolder(context, parent);
    }


    private RecyclerView.ViewHolder onCreateHotViewHolder(ViewGroup parent) {
        return new TopicItemViewHolder(context, parent);
    }

    /**
     * MORE rows reuse the hot topic holder. onBindMoreViewHolder sizes its image from
     * topicMoreInfo.
     */
    private RecyclerView.ViewHolder onCreateMoreViewHolder(ViewGroup parent) {
        return new TopicItemViewHolder(context, parent);
    }


    private RecyclerView.ViewHolder onCreateTextViewHolder(ViewGroup parent) {
        return new TextVH(context, parent);
    }

    private RecyclerView.ViewHolder onCreateCoverImageViewHolder(ViewGroup parent) {
        return new CoverVH(context, parent);
    }

    private RecyclerView.ViewHolder onCreateBlankViewHolder(ViewGroup parent) {
        return new TopicDetailBlankVH(context, parent);
    }

    /**
     * SPACING reuses the blank holder. onBindSpacingViewHolder then sets its height from the
     * module.
     */
    private RecyclerView.ViewHolder onCreateSpacingViewHolder(ViewGroup parent) {
        return new TopicDetailBlankVH(context, parent);
    }

    private RecyclerView.ViewHolder onCreateItemsViewHolder(ViewGroup parent) {
        return new TopicDetailDoubleGoodsVH(context, parent);
    }

    private RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new TopicDetailSingleGoodsVH(context, parent);
    }

    private RecyclerView.ViewHolder onCreateImagesViewHolder(ViewGroup parent) {
        return new TopicDetailImageVH(context, parent);
    }

    /**
     * LINE reuses the image holder. onBindLineViewHolder fills it with a fixed drawable.
     */
    private RecyclerView.ViewHolder onCreateLineViewHolder(ViewGroup parent) {
        return new TopicDetailImageVH(context, parent);
    }

    /**
     * Protected, like onCreateOtherTopicViewHolder, so a subclass may override it.
     * onBindReadCountViewHolder casts the holder to ReadCountVH, so an override must return that
     * type or the bind throws ClassCastException.
     */
    protected RecyclerView.ViewHolder onCreateReadCountViewHolder(ViewGroup parent) {
        return new ReadCountVH(context, parent);
    }

    /**
     * OTHER_TOPIC rows have a static layout and no bind step.
     */
    protected RecyclerView.ViewHolder onCreateOtherTopicViewHolder(ViewGroup parent) {
        return new OtherTopic(context, parent);
    }

    /**
     * Sets each row's span in the staggered grid, then dispatches on the row name to the matching
     * bind method.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The cast requires the RecyclerView to use StaggeredGridLayoutManager. With any other
        // layout manager it throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        // Wall items and style list items take one column each, so two of them sit side by side.
        // Every other row spans the full width.
        if (type == getViewType(WALL_ITEM) || type == getViewType(STYLE_ITEM)) {
            layoutParams.setFullSpan(false);
        } else {
            layoutParams.setFullSpan(true);
        }
        // Negative types have nothing to bind.
        if (type >= 0) {
            switch (viewType.get(type)) {
                case COVER:
                    onBindCoverImageViewHolder(holder, position);
                    break;
                case SPACING:
                    onBindSpacingViewHolder(holder, position);
                    break;
                case ITEMS:
                    onBindItemsViewHolder(holder, position);
                    break;
                case ITEM:
                    onBindItemViewHolder(holder, position);
                    break;
                case IMAGES:
                    onBindImageViewHolder(holder, position);
                    break;
                case LINE:
                    onBindLineViewHolder(holder, position);
                    break;
                case TEXT:
                    onBindTextViewHolder(holder, position);
                    break;
                case READ_COUNT:
                    onBindReadCountViewHolder(holder, position);
                    break;
                case HOT:
                    onBindHotViewHolder(holder, position);
                    break;
                case MORE:
                    onBindMoreViewHolder(holder, position);
                    break;
                case ITEMS_MORE:
                    onBindItemsMoreViewHolder(holder, position);
                    break;
                case WALL_ITEM:
                    onBindWallItemViewHolder(holder, position);
                    break;
                case WALL_LOAD_MORE:
                    onBindLoadMoreViewHolder(holder, position);
                    break;
                case IMAGES2:
                    onBindImageGridViewHolder(holder, position);
                    break;
                case STYLE:
                    onBindDoubleStyleViewHolder(holder, position);
                    break;
                case CATEGORY:
                    onBindCategoryViewHolder(holder, position);
                    break;
                case STYLE_ITEM:
                    onBindStyleListItemViewHOlder(holder, position);
                    break;
                // Blank and header rows show only their static layout.
                case BLANK:
                case OTHER_TOPIC:
                default:
                    break;

            }
        }
    }

    @SuppressWarnings("deprecation")
    private void onBindStyleListItemViewHOlder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StyleItemVH) {
            final StyleItemVH vh = (StyleItemVH) holder;
            vh.itemView.setBackgroundColor(context.getResources().getColor(R.color.bkg_a));
            final StyleListItem styleListItem = styleListItemCache.get(position);
            if (styleListItemCache.get(position) != null) {
                vh.llCount.setVisibility(View.VISIBLE);
                vh.title.setVisibility(View.VISIBLE);
                vh.title.setText(styleListItem.getTitle());
                vh.itemCounts.setText("" + styleListItem.getItemCount());
                // The listener reads isFavorited at click time, so the direction follows the state
                // written below. Favorited items turn from 0 to 90 degrees, others from 0 to -90.
                // DealStyleFavUtil receives the count, container and icon views to update.
                vh.llFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (styleListItem.isFavorited()) {
                            DealStyleFavUtil.deal(activity, styleListItem, vh.tvFavNum, vh.flFavImage, vh.ivFav, 300, 0.0f, 90.0f);
                        } else {
                            DealStyleFavUtil.deal(activity, styleListItem, vh.tvFavNum, vh.flFavImage, vh.ivFav, 300, 0.0f, -90.0f);
                        }
                    }
                });
                // Logged out, StyleFavDao decides the favorite state by style id. A stored
                // favorite shows one more than the item's favorite count, and the state is written
                // back into the item so the click handler reads it.
                if (!XsjApp.getInstance().isLogin()) {
                    if (StyleFavDao.getInstance().getFavorByItemId(styleListItem.getStyleId())) {
                        vh.ivFav.setImageResource(R.drawable.ic_star);
                        vh.tvFavNum.setText("" + (styleListItem.getFavCount() + 1));
                        styleListItem.setIsFavorited(true);
                    } else {
                        vh.ivFav.setImageResource(R.drawable.ic_star_nor);
                        vh.tvFavNum.setText("" + styleListItem.getFavCount());
                        styleListItem.setIsFavorited(false);
                    }
                } else {
                    // Logged in, the item's own flag and count are shown unchanged.
                    if (styleListItem.isFavorited()) {
                        vh.ivFav.setImageResource(R.drawable.ic_star);
                    } else {
                        vh.ivFav.setImageResource(R.drawable.ic_star_nor);
                    }
                    vh.tvFavNum.setText("" + styleListItem.getFavCount());
                }

                // The aspect ratio is width over height and is skipped when the height is zero or
                // negative, which avoids a division by zero. Example: 600 by 800 gives 0.75.
                if (styleListItem.getH() > 0) {
                    vh.image.setAspectRatio(styleListItem.getW() * 1.0f / styleListItem.getH());
                }
                // The view tag holds the URL last loaded into this view, so rebinding a recycled
                // holder to the same URL skips the reload.
                String oldImageUrl = "";
                if (vh.image.getTag() != null) {
                    oldImageUrl = (String) vh.image.getTag();
                }
                if (!TextUtils.isEmpty(styleListItem.getImageSrc())) {
                    if (!styleListItem.getImageSrc().equals(oldImageUrl)) {
                        FrescoUtils.loadSimpleDraweeViewByTag(vh.image, styleListItem.getImageSrc());
                        vh.image.setTag(styleListItem.getImageSrc());
                    }
                } else {
                    // With no URL the image is cleared, so a recycled holder does not show another
                    // item's picture.
                    vh.image.setImageURI((Uri) null);
                }
                // Records a click event with the style id and its current favorite flag, then
                // opens the item's link.
                vh.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.addOnStyleListItemClick(activity.getApplicationContext(), "style_list_item_click_event",styleListItem.getStyleId(),styleListItem.isFavorited());
                        UIHelper.jumpByUri(activity, styleListItem.getLink());
                    }
                });

            }
        }
    }


    /**
     * Binds a row of two style items from the module at this position. The row is hidden unless
     * the module has at least two items, and items after the second are not shown.
     */
    private void onBindDoubleStyleViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DoubleStyleViewHolder styleViewHolder = (DoubleStyleViewHolder) holder;

        if (moduleItemCache.get(position).getTopicStyleItems() == null || moduleItemCache.get(position).getTopicStyleItems().size() <= 1) {
            styleViewHolder.itemView.setVisibility(View.GONE);
        } else {
            styleViewHolder.itemView.setVisibility(View.VISIBLE);
            final TopicStyleItem leftItem = moduleItemCache.get(position).getTopicStyleItems().get(0);
            final TopicStyleItem rightItem = moduleItemCache.get(position).getTopicStyleItems().get(1);

            // Both images use the size of the taller item so the pair lines up. Example: left 300
            // by 400 and right 300 by 600 give width 300 and height 600, so both images get ratio
            // 0.5. When the heights are equal, the right item's width is used.
            int imageWidth = leftItem.getH() > rightItem.getH() ? leftItem.getW() : rightItem.getW();
            int imageHeight = leftItem.getH() > rightItem.getH() ? leftItem.getH() : rightItem.getH();


            styleViewHolder.titleLeft.setText(leftItem.getTitle());
            styleViewHolder.itemCountsLeft.setText("" + leftItem.getItemCount());
            // Same click rule as the style list: a favorited item turns from 0 to 90 degrees,
            // others from 0 to -90, and DealTopicStyleFavUtil handles the rest for the left half.
            styleViewHolder.llFavLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leftItem.isFavorited()) {
                        DealTopicStyleFavUtil.deal(activity, leftItem, styleViewHolder.tvFavNumLeft, styleViewHolder.flFavImageLeft, styleViewHolder.ivFavLeft, 300, 0.0f, 90.0f);
                    } else {
                        DealTopicStyleFavUtil.deal(activity, leftItem, styleViewHolder.tvFavNumLeft, styleViewHolder.flFavImageLeft, styleViewHolder.ivFavLeft, 300, 0.0f, -90.0f);
                    }
                }
            });
            // Logged out, StyleFavDao decides the state and the shown count is one higher when the
            // item is favorited. The result is written into leftItem so the click listener reads
            // it.
            if (!XsjApp.getInstance().isLogin()) {
                if (StyleFavDao.getInstance().getFavorByItemId(leftItem.getStyleId())) {
                    styleViewHolder.ivFavLeft.setImageResource(R.drawable.ic_star);
                    styleViewHolder.tvFavNumLeft.setText("" + (leftItem.getFavCount() + 1));
                    leftItem.setIsFavorited(true);
                } else {
                    styleViewHolder.ivFavLeft.setImageResource(R.drawable.ic_star_nor);
                    styleViewHolder.tvFavNumLeft.setText("" + leftItem.getFavCount());
                    leftItem.setIsFavorited(false);
                }
            } else {
                if (leftItem.isFavorited()) {
                    styleViewHolder.ivFavLeft.setImageResource(R.drawable.ic_star);
                } else {
                    styleViewHolder.ivFavLeft.setImageResource(R.drawable.ic_star_nor);
                }
                styleViewHolder.tvFavNumLeft.setText("" + leftItem.getFavCount());
            }


            if (imageHeight > 0) {
                styleViewHolder.imageLeft.setAspectRatio(imageWidth * 1.0f / imageHeight);
            }
            // The tag comparison skips reloading a URL the view already shows. An empty source
            // clears the image.
            if (!TextUtils.isEmpty(leftItem.getSrc())) {
                String oldImageSrc = "";
                if (styleViewHolder.imageLeft.getTag() != null) {
                    oldImageSrc = (String) styleViewHolder.imageLeft.getTag();
                }
                if (!leftItem.getSrc().equals(oldImageSrc)) {
                    FrescoUtils.loadSimpleDraweeViewByTag(styleViewHolder.imageLeft, leftItem.getSrc());
                    styleViewHolder.imageLeft.setTag(leftItem.getSrc());
                }
            } else {
                styleViewHolder.imageLeft.setImageURI((Uri) null);
            }
            styleViewHolder.imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.jumpByUri(activity, leftItem.getLink());
                }
            });


            // The right item repeats the left item's steps with its own views.
            styleViewHolder.titleRight.setText(rightItem.getTitle());
            styleViewHolder.itemCountsRight.setText("" + rightItem.getItemCount());
            styleViewHolder.llFavRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightItem.isFavorited()) {
                        DealTopicStyleFavUtil.deal(activity, rightItem, styleViewHolder.tvFavNumRight, styleViewHolder.flFavImageRight, styleViewHolder.ivFavRight, 300, 0.0f, 90.0f);
                    } else {
                        DealTopicStyleFavUtil.deal(activity, rightItem, styleViewHolder.tvFavNumRight, styleViewHolder.flFavImageRight, styleViewHolder.ivFavRight, 300, 0.0f, -90.0f);
                    }
                }
            });
            if (!XsjApp.getInstance().isLogin()) {
                if (StyleFavDao.getInstance().getFavorByItemId(rightItem.getStyleId())) {
                    styleViewHolder.ivFavRight.setImageResource(R.drawable.ic_star);
                    styleViewHolder.tvFavNumRight.setText("" + (rightItem.getFavCount() + 1));
                    rightItem.setIsFavorited(true);
                } else {
                    styleViewHolder.ivFavRight.setImageResource(R.drawable.ic_star_nor);
                    styleViewHolder.tvFavNumRight.setText("" + rightItem.getFavCount());
                    rightItem.setIsFavorited(false);
                }
            } else {
                if (rightItem.isFavorited()) {
                    styleViewHolder.ivFavRight.setImageResource(R.drawable.ic_star);
                } else {
                    styleViewHolder.ivFavRight.setImageResource(R.drawable.ic_star_nor);
                }
                styleViewHolder.tvFavNumRight.setText("" + rightItem.getFavCount());
            }





            if (imageHeight > 0) {
                styleViewHolder.imageRight.setAspectRatio(imageWidth * 1.0f / imageHeight);
            }
            if (!TextUtils.isEmpty(rightItem.getSrc())) {
                String oldImageSrc = "";
                if (styleViewHolder.imageRight.getTag() != null) {
                    oldImageSrc = (String) styleViewHolder.imageRight.getTag();
                }
                if (!rightItem.getSrc().equals(oldImageSrc)) {
                    FrescoUtils.loadSimpleDraweeViewByTag(styleViewHolder.imageRight, rightItem.getSrc());
                    styleViewHolder.imageRight.setTag(rightItem.getSrc());
                }
            } else {
                styleViewHolder.imageRight.setImageURI((Uri) null);
            }
            styleViewHolder.imageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.jumpByUri(activity, rightItem.getLink());
                }
            });

        }

    }


    /**
     * Lays out a module's images two per line by inflating one double_image view per pair into the
     * holder's LinearLayout. The views are rebuilt on every bind, so removeAllViews runs first to
     * drop the pairs left over from the item this holder showed before.
     */
    private void onBindImageGridViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageGridViewHolder gridViewHolder = (ImageGridViewHolder) holder;
        TopicModuleItem topicModuleItem = moduleItemCache.get(position);
        gridViewHolder.linearLayout.removeAllViews();
        try {
            // Needs at least two images. With one image or none, the container stays empty.
            if (topicModuleItem.getImageInfos() != null && topicModuleItem.getImageInfos().size() > 1) {
                int num = topicModuleItem.getImageInfos().size();
                // With an odd count the last image is left out. Example: 5 images give lastItem 4,
                // so pairs (0,1) and (2,3) are added and image 4 is not shown. With 4 images the
                // pairs are also (0,1) and (2,3).
                int lastItem = num % 2 > 0 ? num - 1 : num;
                for (int i = 0; i < lastItem; i = i + 2) {
                    final StyleImageInfo leftItem = topicModuleItem.getImageInfos().get(i);
                    final StyleImageInfo rightItem = topicModuleItem.getImageInfos().get(i + 1);
                    View imageContainer = View.inflate(context, R.layout.double_image, null);
                    SimpleDraweeView leftImg = (SimpleDraweeView) imageContainer.findViewById(R.id.iv_image_left);
                    SimpleDraweeView rightImg = (SimpleDraweeView) imageContainer.findViewById(R.id.iv_image_right);
                    RelativeLayout rlLeft = (RelativeLayout) imageContainer.findViewById(R.id.rl_click_to_see_left);
                    RelativeLayout rlRight = (RelativeLayout) imageContainer.findViewById(R.id.rl_click_to_see_right);
                    // The click-to-see overlays start hidden. Each one is shown only for an image
                    // that has a link and whose isLinkHidden() returns 0.
                    rlLeft.setVisibility(View.GONE);
                    rlRight.setVisibility(View.GONE);
                    // Both images of a pair take the taller image's size, and the ratio is set
                    // only when both values are positive. Example: left 400 by 300 and right 400
                    // by 500 give 400/500 = 0.8 for both.
                    int imageHeight = leftItem.getImageHegiht() > rightItem.getImageHegiht() ? leftItem.getImageHegiht() : rightItem.getImageHegiht();
                    int imageWidth = leftItem.getImageHegiht() > rightItem.getImageHegiht() ? leftItem.getImageWidth() : rightItem.getImageWidth();
                    if (imageHeight > 0 && imageWidth > 0) {
                        leftImg.setAspectRatio(1.0f * imageWidth / imageHeight);
                        rightImg.setAspectRatio(1.0f * imageWidth / imageHeight);
                    }
                    // Only an image with a URL is loaded and made clickable. With a link, a click
                    // opens it and records a statistic; without one, it opens the gallery at this
                    // image. Exceptions from opening the link are printed and dropped.
                    if (!TextUtils.isEmpty(leftItem.getImageUrl())) {
                        FrescoUtils.loadSimpleDraweeViewByTag(leftImg, leftItem.getImageUrl());
                        leftImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!TextUtils.isEmpty(leftItem.getLink())) {
                                        UIHelper.startActivity(context, leftItem.getLink());
                                        StatisticsUtils.addTopicImageOnclick(context, leftItem.getLink());
                                    } else {
                                        showGallery(leftItem);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(leftItem.getLink()) && leftItem.isLinkHidden()==0) {
                        rlLeft.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(rightItem.getImageUrl())) {
                        FrescoUtils.loadSimpleDraweeViewByTag(rightImg, rightItem.getImageUrl());
                        rightImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (!TextUtils.isEmpty(rightItem.getLink())) {
                                        UIHelper.startActivity(context, rightItem.getLink());
                                        StatisticsUtils.addTopicImageOnclick(context, rightItem.getLink());
                                    } else {
                                        showGallery(rightItem);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(rightItem.getLink()) && rightItem.isLinkHidden() == 0) {
                        rlRight.setVisibility(View.VISIBLE);
                    }
                    gridViewHolder.linearLayout.addView(imageContainer);
                }
            }
        } catch (Exception e) {
            // Any exception while building the grid is logged. Pairs added before it stay in the
            // container.
            Logger.e("onBindImageGridViewHolder", e.toString());
        }
    }

    /**
     * Opens the gallery with this single image URL.
     */
    private void showGallery(StyleImageInfo imageInfo) {
        UIHelper.jumpToGalleryWithUrl(activity,imageInfo.getImageUrl());
    }


    /**
     * Binding the footer is what requests the next wall page. When there are wall items and isEnd
     * is false, onLoadMore fires on every bind and a spinner with the load-more text shows. When
     * isEnd is true, the no-more tip shows without a spinner. With no wall items the footer stays
     * visible as an empty strip on the bkg_f colour.
     */
    private void onBindLoadMoreViewHolder(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder foorHolder = (FooterViewHolder) holder;
        foorHolder.itemView.setVisibility(View.VISIBLE);
        foorHolder.rvFooter.setVisibility(View.VISIBLE);

        // Only wallItems is checked here, and this is the only call to onLoadMore, so style items
        // alone never trigger it.
        if (wallItems.size() > 0) {
            if (!isEnd) {
                if (wallItems != null && wallItems.size() > 0 && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
                foorHolder.pb.setVisibility(View.VISIBLE);
                foorHolder.tipText.setVisibility(View.VISIBLE);
                foorHolder.tipText.setText(activity.getResources().getString(R.string.load_more));
            } else {
                foorHolder.pb.setVisibility(View.GONE);
                foorHolder.tipText.setVisibility(View.VISIBLE);
                foorHolder.tipText.setText(activity.getResources().getString(R.string.no_more_tip));
            }
        } else {
            foorHolder.rvFooter.setVisibility(View.VISIBLE);
            foorHolder.rvFooter.setBackgroundColor(context.getResources().getColor(R.color.bkg_f));
            foorHolder.tipText.setVisibility(View.GONE);
            foorHolder.pb.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one wall item in a single column: favorite state, image sized to half the screen
     * width, discount badge, price and title. A missing cache entry is logged and the holder is
     * left as it was.
     */
    @SuppressWarnings("deprecation")
    private void onBindWallItemViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (position >= 0 && holder instanceof WallItemViewHolder) {
            final WallItemViewHolder viewHolder = (WallItemViewHolder) holder;
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.bkg_a));
            final WallItem info = wallItemCache.get(position);
            if (info == null) {
                Logger.error("onBindWallItemViewHolder and wallitem is null. Position:" + position);
                return;
            }
            // Logged out, FavCache decides the state. It is written into the item so the click
            // handler and applyRotation read it, and a favorited item shows one more than its
            // count.
            if (!XsjApp.getInstance().isLogin()) {
                info.setFavorited(FavCache.isSingleItemFaved(info.getId()));
                if (info.isFavorited()) {
                    String showNum = "" + (info.getFavNum() + 1);
                    viewHolder.tvFavNum.setText(showNum);
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star);
                } else {
                    viewHolder.tvFavNum.setText(String.valueOf(info.getFavNum()));
                    viewHolder.ivFav.setImageResource(R.drawable.ic_star_nor);
                }
            } else {
                // Logged in, a change recorded in FavCache through addSingleItemNetFavChange
                // overrides the item's own count and state.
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

                    if (favChangeInfo.isFaved()) {
                        viewHolder.ivFav.setImageResource(R.drawable.ic_star);
                    } else {
                        viewHolder.ivFav.setImageResource(R.drawable.ic_star_nor);
                    }
                }
            }
            String urlString = info.getImageSrc();
            int width = info.getWidth();
            int height = info.getHeight();
            SimpleDraweeView imageView = viewHolder.image;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.jumpByUri(activity, info.getLink());
                }
            });
            if (height > 0) {
                imageView.setAspectRatio(width * 1.0f / height);
            }
            // The width is half the screen minus the space_07px dimension, and the height follows
            // the image ratio using integer division. Example: screen 1080 and a dimension of 10
            // give width 530; a 600 by 800 image gives height 530*800/600 = 706. With a width of 0
            // the height is left unchanged.
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.width = ScreenUtils.instance(context).getScreenWidth() / 2 - context.getResources().getDimensionPixelSize(R.dimen.space_07px);
            if (width > 0) {
                lp.height = lp.width * height / width;
            }

            // Loaded on every bind, without the tag check that the other rows use.
            FrescoUtils.loadSimpleDraweeViewByTag(imageView, urlString);
            viewHolder.ivTmall.setVisibility(View.GONE);
            // Favorited items turn from 0 to 90 degrees, others from 0 to -90. applyRotation looks
            // the item up again by position when the first half of the animation ends.
            viewHolder.llFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.isFavorited()) {
                        applyRotation(viewHolder.flFavImage, position, viewHolder.ivFav, 300, 0.0f, 90.0f);
                    } else {
                        applyRotation(viewHolder.flFavImage, position, viewHolder.ivFav, 300, 0.0f, -90.0f);
                    }
                }
            });

            // Badge rules: a tag starting with http is loaded as an image badge, the tag tg shows
            // the discount text in tvTuanDiscount, and any other tag hides the badge. With no tag,
            // a non-empty discount shows in tvDiscount; otherwise the badge is hidden.
            if (!TextUtils.isEmpty(info.getTag())) {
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
            viewHolder.tvPrice.setText(info.getPrice());

            viewHolder.tvWallTitle.setText(info.getTitle());
        }
    }

    /**
     * First half of the favorite flip for a wall item: rotates the container from start to end
     * about its centre, accelerating. When it ends, the icon is swapped according to the item's
     * current state, the second half rotates back to 0 while decelerating, and dealFavClick
     * toggles the favorite. The item is read from wallItemCache by position at that moment, not
     * captured at click time.
     */
    private void applyRotation(ViewGroup mContainer, final int position, final ImageView imageView, int duration, float start, float end) {

        // Find the center of image
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // setFillAfter makes the container hold its final angle instead of snapping back before
        // the second half starts.
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the item is not favorited yet, it shows the filled star and turns in from 90
                // degrees. If it is favorited, it shows the empty star and turns in from -90.
                final WallItem info = wallItemCache.get(position);
                if (!info.isFavorited()) {
                    imageView.setImageResource(R.drawable.ic_star);
                    // Posted so the second animation starts after the first has finished and reads
                    // the container size at that time. dealFavClick runs after the second
                    // animation starts, still on the UI thread.
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // Post a new 3D rotation action for the image
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation;
                            rotation = new Rotate3dAnimation(90.0f, 0.0f, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            dealFavClick(info, position);
                        }
                    });
                } else {
                    imageView.setImageResource(R.drawable.ic_star_nor);
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // Post a new 3D rotation action for the image
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation;
                            rotation = new Rotate3dAnimation(-90.0f, 0.0f, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            dealFavClick(info, position);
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
     * Asks the server to remove itemId from the favorites. On success, on the UI thread, the wall
     * item at position is marked not favorited and takes the count from the response, or one less
     * than before when there is no response. The list is then redrawn, a favorite_del_action
     * broadcast with item_id and item_cid is sent, and a toast shows. Failures are only logged.
     */
    private void delNetFav(String itemId, final int position) {
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {

            @Override
            public void onResponse(boolean result, final Object msgOrBean) {
                if (result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The item is looked up by position when the response arrives. If no
                            // wall item is at that position any more, nothing changes.
                            if (wallItemCache.get(position) != null) {
                                wallItemCache.get(position).setFavorited(false);
                                if (msgOrBean != null) {
                                    FavItemResp resp = (FavItemResp) msgOrBean;
                                    wallItemCache.get(position).setFavNum(resp.getFavNum());
                                } else {
                                    wallItemCache.get(position).setFavNum(wallItemCache.get(position).getFavNum() - 1);
                                }
                                notifyDataSetChanged();
                                Intent intent = new Intent("favorite_del_action");
                                intent.putExtra("item_id", itemId);
                                intent.putExtra("item_cid", wallItemCache.get(position).getcId());
                                activity.sendBroadcast(intent);
                                ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                            }
                        }
                    });

                } else {
                    Logger.error(msgOrBean.toString());
                }
            }
        }, req.getContent());
    }


    /**
     * Mirror of delNetFav for adding: marks the item favorited, takes the response count or adds
     * one, redraws, sends favorite_add_action and shows the success toast.
     */
    private void addFavNet(String itemId, final int position) {
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {

            @Override
            public void onResponse(boolean result, final Object msgOrBean) {
                if (result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (wallItemCache.get(position) != null) {
                                wallItemCache.get(position).setFavorited(true);
                                if (msgOrBean != null) {
                                    FavItemResp resp = (FavItemResp) msgOrBean;
                                    wallItemCache.get(position).setFavNum(resp.getFavNum());
                                } else {
                                    wallItemCache.get(position).setFavNum(wallItemCache.get(position).getFavNum() + 1);
                                }
                                notifyDataSetChanged();
                                Intent intent = new Intent("favorite_add_action");
                                intent.putExtra("item_id", itemId);
                                intent.putExtra("item_cid", wallItemCache.get(position).getcId());
                                activity.sendBroadcast(intent);
                                ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                            }
                        }
                    });

                } else {
                    Logger.error(msgOrBean.toString());
                }
            }
        }, req.getContent());
    }

    /**
     * Toggles a wall item's favorite after its flip animation; an empty id does nothing. Logged
     * in, the state changes only when the server answers. Logged out, FavCache, the item flag, a
     * toast and a broadcast are all updated at once and the list is redrawn.
     */
    private void dealFavClick(WallItem info, int position) {
        String id = info.getId();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (XsjApp.getInstance().isLogin()) {
            if (info.isFavorited()) {
                delNetFav(id, position);
            } else {
                addFavNet(id, position);
            }
        } else {
            // On this path the cached state, not the item flag, decides whether to add or remove.
            boolean isFav = FavCache.isSingleItemFaved(id);
            if (!isFav) {
                info.setFavorited(true);
                FavCache.addFavSingleItem(id, info.getcId());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                    }
                });
                Intent itemAddIntent = new Intent("favorite_add_action");
                itemAddIntent.putExtra("item_id", info.getId());
                itemAddIntent.putExtra("item_cid", info.getcId());
                activity.sendBroadcast(itemAddIntent);

            } else {
                FavCache.delFavSingleItem(id);
                info.setFavorited(false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                    }
                });
                Intent itemDelIntent = new Intent("favorite_del_action");
                itemDelIntent.putExtra("item_id", info.getId());
                itemDelIntent.putExtra("item_cid", info.getcId());
                activity.sendBroadcast(itemDelIntent);
            }
            // Redraws so every row showing this item rebinds and reads FavCache again.
            notifyDataSetChanged();

        }
    }

    /**
     * Shows up to four preview images of the module's item-more block, in sdv1 to sdv4, and makes
     * the block open its link.
     */
    private void onBindItemsMoreViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicModuleItem item = moduleItemCache.get(position);
        if (item != null) {
            TopicItemMore itemMore = item.getItemMore();
            if (itemMore != null && itemMore.getImages() != null) {
                TopicItemsMoreViewHolder viewHolder = (TopicItemsMoreViewHolder) holder;
                List<String> images = itemMore.getImages();
                // Each slot is loaded only when the list has that index and the URL at it is not
                // empty.
                if (images.size() > 0 && !TextUtils.isEmpty(images.get(0))) {
                    FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.sdv1, images.get(0));
                }
                if (images.size() > 1 && !TextUtils.isEmpty(images.get(1))) {
                    FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.sdv2, images.get(1));
                }
                if (images.size() > 2 && !TextUtils.isEmpty(images.get(2))) {
                    FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.sdv3, images.get(2));
                }
                if (images.size() > 3 && !TextUtils.isEmpty(images.get(3))) {
                    FrescoUtils.loadSimpleDraweeViewByTag(viewHolder.sdv4, images.get(3));
                }

                // The click listener is set only when there is a link. Exceptions from opening it
                // are logged.
                final String link = itemMore.getLink();
                if (!TextUtils.isEmpty(link)) {
                    viewHolder.llItemMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                UIHelper.startActivity(activity, link);
                            } catch (Exception e) {
                                Logger.p(e);
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Binds the single banner from topicMoreInfo. Nothing is done while topicMoreInfo is null.
     */
    private void onBindMoreViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (topicMoreInfo != null) {
            TopicItemViewHolder imageVH = (TopicItemViewHolder) holder;
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.bkg_f));
            // Padding values are raw pixels, and the width calculation below subtracts them.
            holder.itemView.setPadding(20, 10, 20, 120);
            if (!TextUtils.isEmpty(topicMoreInfo.getSrc())) {
                if (topicMoreInfo.getHeight() > 0 && topicMoreInfo.getWidth() > 0) {
                    int sWidth = ScreenUtils.instance(context).getScreenWidth();
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (imageVH.ivTopicImage.getLayoutParams());
                    // The image fills the screen width minus the row padding and the image
                    // margins, plus 2 pixels. The height keeps the source ratio using integer
                    // division. Example: screen 1080, no margins, source 750 by 300: width
                    // 1080-20-20+2 = 1042, height 300*1042/750 = 416. The border takes the full
                    // screen width and the same height.
                    layoutParams.width = ScreenUtils.instance(context).getScreenWidth() - holder.itemView.getPaddingLeft() - holder.itemView.getPaddingRight() - layoutParams.leftMargin - layoutParams.rightMargin + 2;
                    layoutParams.height = (topicMoreInfo.getHeight() * layoutParams.width / topicMoreInfo.getWidth());
                    imageVH.border.getLayoutParams().width = sWidth;
                    imageVH.border.getLayoutParams().height = (topicMoreInfo.getHeight() * layoutParams.width / topicMoreInfo.getWidth());
                }
                // The label row is hidden for the banner.
                imageVH.rlTopicLabel.setVisibility(View.GONE);
                FrescoUtils.loadSimpleDraweeViewByTag(imageVH.ivTopicImage, topicMoreInfo.getSrc());
                // A click records a statistic, then opens the link.
                if (!TextUtils.isEmpty(topicMoreInfo.getLink())) {
                    imageVH.ivTopicImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                StatisticsUtils.addTopicMoreOnclick(context, topicMoreInfo.getLink());
                                UIHelper.startActivity(context, topicMoreInfo.getLink());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds one hot topic: an image sized to the row width, a title trimmed to a measured width
     * and split around a bracketed part, and the read count. The padding is in raw pixels and
     * enters the width calculation below.
     */
    private void onBindHotViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.bkg_f));
        holder.itemView.setPadding(20, 10, 20, 20);
        final TopicItem topic = topicItemCache.get(position);
        if (topic != null) {
            final TopicItemViewHolder topicItemViewHolder = (TopicItemViewHolder) holder;
            // The label stays invisible until the image has loaded; the listener below shows it in
            // onFinalImageSet.
            topicItemViewHolder.rlTopicLabel.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(topic.getImageSrc())) {
                if (!TextUtils.isEmpty(topic.getImageSrc())) {
                    if (topic.getHeight() > 0 && topic.getWidth() > 0) {
                        int sWidth = ScreenUtils.instance(context).getScreenWidth();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (topicItemViewHolder.ivTopicImage.getLayoutParams());
                        // Same sizing as the banner, but with a bottom padding of 20 instead of
                        // 120. The border spans the full screen width.
                        layoutParams.width = ScreenUtils.instance(context).getScreenWidth() - holder.itemView.getPaddingLeft() - holder.itemView.getPaddingRight() - layoutParams.leftMargin - layoutParams.rightMargin + 2;
                        layoutParams.height = (topic.getHeight() * layoutParams.width / topic.getWidth());
                        topicItemViewHolder.border.getLayoutParams().width = sWidth;
                        topicItemViewHolder.border.getLayoutParams().height = (topic.getHeight() * layoutParams.width / topic.getWidth());
                    }
                    // Only the final image reveals the label. A failed load leaves it invisible.
                    ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            topicItemViewHolder.rlTopicLabel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                        }
                    };
                    // Passing the old controller lets Fresco reuse it for the recycled view. The
                    // image is loaded on every bind, with no tag check.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(controllerListener)
                            .setOldController(topicItemViewHolder.ivTopicImage.getController())
                            .setUri(Uri.parse(topic.getImageSrc()))
                            .build();
                    topicItemViewHolder.ivTopicImage.setController(controller);
                }
                if (!TextUtils.isEmpty(topic.getTitle())) {

                    // With a title, the label gets its background and the read count loses its
                    // own.
                    topicItemViewHolder.rlTopicLabel.setBackgroundResource(R.drawable.bkg_index_item_title);
                    topicItemViewHolder.tvTopicReadCount.setBackgroundResource(0);
                    // Text is measured at the text_size_14 dimension. The trimming is only as
                    // exact as this size matches the size the title views draw with.
                    paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
                    // Computed once as the display width minus twice space_13px, twice space_20px
                    // and one space_90dp. A value of zero or less means it has not been computed
                    // yet.
                    if (titleMaxWidth <= 0) {
                        titleMaxWidth = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelOffset(R.dimen.space_13px) * 2 - context.getResources().getDimensionPixelOffset(R.dimen.space_20px) * 2 - context.getResources().getDimensionPixelOffset(R.dimen.space_90dp);
                    }
                    int length = (int) (paint.measureText(topic.getTitle()));
                    String newTitle = "";

                    // Trimming: characters are appended one at a time until the measured width
                    // reaches the limit. If exactly one character remains after that point it is
                    // appended too; if more remain, the ellipsis string is appended. Setting i
                    // past the end stops the loop. Example, five characters: reaching the limit at
                    // the third gives three characters plus the ellipsis; reaching it at the
                    // fourth gives all five.
                    if (length > (titleMaxWidth)) {
                        char[] c = topic.getTitle().toCharArray();
                        for (int i = 0; i < c.length; i++) {
                            newTitle += c[i];
                            int nowLength = (int) (paint.measureText(newTitle));
                            if (nowLength >= titleMaxWidth) {
                                if (i + 1 == c.length - 1) {
                                    newTitle += c[i + 1];
                                } else if (i + 1 < c.length - 1) {
                                    newTitle += context.getResources().getString(R.string.ellipsis);
                                }
                                i = c.length + 1;
                            }
                        }
                        // The trimmed title is written back into the topic, so later binds measure
                        // the already trimmed text.
                        topic.setTitle(newTitle + "");
                    }
                    // A title containing both brackets is split into the text before [, the text
                    // inside, and the text after ]. Example: 'Sale [Hot] now' gives 'Sale ', 'Hot'
                    // and ' now'. When ] ends the title, split drops the trailing empty part and
                    // title2[1] throws. The catch then shows the whole title without brackets in
                    // one view, for example 'Sale Hot'.
                    if (topic.getTitle().contains("[") && topic.getTitle().contains("]")) {
                        try {
                            topicItemViewHolder.tvTopicTitle.setVisibility(View.VISIBLE);
                            topicItemViewHolder.tvTopicTitleBody.setVisibility(View.VISIBLE);
                            topicItemViewHolder.tvTopicTitleEnd.setVisibility(View.VISIBLE);
                            String title1[] = topic.getTitle().split("\\[");
                            topicItemViewHolder.tvTopicTitle.setText(String.valueOf(title1[0]));
                            String title2[] = title1[1].split("\\]");
                            topicItemViewHolder.tvTopicTitleBody.setText(String.valueOf(title2[0]));
                            topicItemViewHolder.tvTopicTitleEnd.setText(String.valueOf(title2[1]));
                        } catch (Exception e) {
                            String t = "" + topic.getTitle();
                            t = t.replaceAll("\\[", "");
                            t = t.replaceAll("\\]", "");
                            topicItemViewHolder.tvTopicTitle.setVisibility(View.VISIBLE);
                            topicItemViewHolder.tvTopicTitleBody.setVisibility(View.GONE);
                            topicItemViewHolder.tvTopicTitleEnd.setVisibility(View.GONE);
                            topicItemViewHolder.tvTopicTitle.setText(String.valueOf(t));
                        }
                    } else {
                        topicItemViewHolder.tvTopicTitle.setVisibility(View.VISIBLE);
                        topicItemViewHolder.tvTopicTitleBody.setVisibility(View.GONE);
                        topicItemViewHolder.tvTopicTitleEnd.setVisibility(View.GONE);
                        topicItemViewHolder.tvTopicTitle.setText("" + topic.getTitle());
                    }
                } else {
                    // No title: the label background is removed, the read count gets its own
                    // background, and all three title views are hidden.
                    topicItemViewHolder.rlTopicLabel.setBackgroundResource(0);
                    topicItemViewHolder.tvTopicReadCount.setBackgroundResource(R.drawable.read_count_background);
                    topicItemViewHolder.tvTopicTitle.setVisibility(View.GONE);
                    topicItemViewHolder.tvTopicTitleBody.setVisibility(View.GONE);
                    topicItemViewHolder.tvTopicTitleEnd.setVisibility(View.GONE);
                }
                // A negative read count hides the counter. Zero is shown.
                if (topic.getReadCount() >= 0) {
                    topicItemViewHolder.tvTopicReadCount.setVisibility(View.VISIBLE);
                    topicItemViewHolder.tvTopicReadCount.setText(String.valueOf(topic.getReadCount()));
                } else {
                    topicItemViewHolder.tvTopicReadCount.setVisibility(View.GONE);
                }
                // The whole border is clickable. With an empty link, a click does nothing.
                topicItemViewHolder.border.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!TextUtils.isEmpty(topic.getLink())) {
                            UIHelper.startActivity(context, topic.getLink());
                            StatisticsUtils.addIndexTopicClickEvent(context,topic.getLink());
                        }
                    }
                });
            }
        }
    }


    /**
     * Binds a styled text block from the module: text, optional link, colour, size and weight.
     * Each property is set in both branches, so a recycled view does not keep the previous row's
     * styling.
     */
    private void onBindTextViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicModuleItem item = moduleItemCache.get(position);

        if (item != null && item.getTopicText() != null) {
            TextVH textVH = (TextVH) holder;
            textVH.textView.setText(item.getTopicText().getText());
            if (!TextUtils.isEmpty(item.getTopicText().getLink())) {
                textVH.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            UIHelper.startActivity(context, item.getTopicText().getLink());
                            StatisticsUtils.addTopicTextOnclick(context, item.getTopicText().getLink());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                textVH.textView.setOnClickListener(null);
            }
            // Color.parseColor throws IllegalArgumentException on text it cannot parse, and the
            // catch falls back to text_color_1.
            if (!TextUtils.isEmpty(item.getTopicText().getColor())) {
                try {
                    textVH.textView.setTextColor(Color.parseColor(item.getTopicText().getColor()));
                } catch (Exception e) {
                    textVH.textView.setTextColor(context.getResources().getColor(R.color.text_color_1));
                }
            } else {
                textVH.textView.setTextColor(context.getResources().getColor(R.color.text_color_1));
            }
            // A positive size goes through setTextSize(float), which uses sp units. Otherwise unit
            // 0, which is pixels, is used with the text_size_15 dimension.
            if (item.getTopicText().getSize() > 0) {
                textVH.textView.setTextSize(item.getTopicText().getSize());
            } else {
                textVH.textView.setTextSize(0, context.getResources().getDimensionPixelSize(R.dimen.text_size_15));
            }
            if (item.getTopicText().isBold()) {

                textVH.textView.setTypeface(null, Typeface.BOLD);
            } else {
                textVH.textView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Hides the row when there are no categories. Otherwise it points the grid at the shared
     * CategoryLevelOneHeadAdapter with the current list, and a click on a category records a
     * statistic and opens its link.
     */
    private void onBindCategoryViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (categoryItems == null || categoryItems.size() <= 0) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            if (categoryLevelOneHeadAdapter == null) {
                categoryLevelOneHeadAdapter = new CategoryLevelOneHeadAdapter(activity, null);
            }
            categoryLevelOneHeadAdapter.setCategoryItems(categoryItems);
            viewHolder.myGridView.setAdapter(categoryLevelOneHeadAdapter);
            // The position parameter of the click listener is the grid position, and it shadows
            // the row position.
            viewHolder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CategoryItem ci = (CategoryItem) categoryLevelOneHeadAdapter.getItem(position);
                    StatisticsUtils.addCategoryLevel1ItemClickEvent(activity, ci);
                    try {
                        UIHelper.jumpByUri(activity, ci.getLink());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            categoryLevelOneHeadAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Binds the cover image and, below it, the topic's publish time, author and read count from
     * topicBaseInfo. Without a cover URL the image is cleared and the info row is left as it was.
     */
    private void onBindCoverImageViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicModuleItem item = moduleItemCache.get(position);
        final CoverVH coverVH = (CoverVH) holder;

        if (item == null || item.getCoverImage() == null || TextUtils.isEmpty(item.getCoverImage().getImageUrl())) {
            coverVH.imageView.setImageURI((Uri) null);
        } else {
            final StyleImageInfo styleImageInfo = item.getCoverImage();
            if (styleImageInfo.getImageHegiht() > 0 && styleImageInfo.getImageWidth() > 0) {
                coverVH.imageView.setAspectRatio(1.0f * styleImageInfo.getImageWidth() / styleImageInfo.getImageHegiht());
            }
            // The info row is hidden when there is no base info or isTopicInfoEmpty() reports it
            // empty.
            if (topicBaseInfo == null || topicBaseInfo.isTopicInfoEmpty()) {
                coverVH.llTopicBaseInfo.setVisibility(View.GONE);
            } else {
                coverVH.llTopicBaseInfo.setVisibility(View.VISIBLE);
                // An empty publish time leaves the current text in place. An empty author hides
                // the author line.
                if (!TextUtils.isEmpty(topicBaseInfo.getPublishTime())) {
                    coverVH.tvPublishTime.setText(topicBaseInfo.getPublishTime());
                }
                if (!TextUtils.isEmpty(topicBaseInfo.getAuthor())) {
                    coverVH.tvAuthor.setText(String.format(context.getString(R.string.topic_author), topicBaseInfo.getAuthor()));
                    coverVH.tvAuthor.setVisibility(View.VISIBLE);
                } else {
                    coverVH.tvAuthor.setVisibility(View.GONE);
                }
                coverVH.tvReadCount.setText(String.valueOf(topicBaseInfo.getReadCount()));
            }
            String oldImageUrl = "";
            if (coverVH.imageView.getTag() != null) {
                oldImageUrl = (String) coverVH.imageView.getTag();
            }
            // The tag holds the last loaded URL, so an unchanged cover is not reloaded on rebind.
            if (!styleImageInfo.getImageUrl().equals(oldImageUrl)) {
                FrescoUtils.loadSimpleDraweeViewByTag(coverVH.imageView, styleImageInfo.getImageUrl());
                coverVH.imageView.setTag(styleImageInfo.getImageUrl());
            }

            // A click opens the link and records a statistic. Exceptions are printed and dropped.
            if (!TextUtils.isEmpty(styleImageInfo.getLink())) {
                coverVH.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            UIHelper.startActivity(context, styleImageInfo.getLink());
                            StatisticsUtils.addTopicCoverOnclick(context, styleImageInfo.getLink());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the spacer height, in pixels, from the module's spacing value. The module must be in
     * moduleItemCache at this position.
     */
    private void onBindSpacingViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicDetailBlankVH topicDetailBlankVH = (TopicDetailBlankVH) holder;
        topicDetailBlankVH.ivBlank.getLayoutParams().height = moduleItemCache.get(position).getSpacing();
    }

    /**
     * Separator rows show the fixed topic_line drawable with the click tip hidden.
     */
    private void onBindLineViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicDetailImageVH imageVH = (TopicDetailImageVH) holder;
        imageVH.imageView.setImageResource(R.drawable.topic_line);
        imageVH.clickTip.setVisibility(View.GONE);
    }

    /**
     * Binds one image expanded from an IMAGES module. The click tip appears only after the final
     * image is set, and only when the image has a link and isLinkHidden() returns 0.
     */
    private void onBindImageViewHolder(RecyclerView.ViewHolder holder, int position) {
        final StyleImageInfo styleImageInfo = imagesUrlCache.get(position);
        if (styleImageInfo != null) {
            final TopicDetailImageVH imageVH = (TopicDetailImageVH) holder;
            if (!TextUtils.isEmpty(styleImageInfo.getImageUrl())) {
                if (styleImageInfo.getImageHegiht() > 0 && styleImageInfo.getImageWidth() > 0) {
                    imageVH.imageView.setAspectRatio(1.0f * styleImageInfo.getImageWidth() / styleImageInfo.getImageHegiht());
                }
                ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(
                            String id,
                            @Nullable ImageInfo imageInfo,
                            @Nullable Animatable anim) {
                        if (!TextUtils.isEmpty(styleImageInfo.getLink()) && styleImageInfo.isLinkHidden()==0) {
                            imageVH.clickTip.setVisibility(View.VISIBLE);
                        } else {
                            imageVH.clickTip.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }
                };
                String oldImageUrl = "";
                if (imageVH.imageView.getTag() != null) {
                    oldImageUrl = (String) imageVH.imageView.getTag();
                }
                // A new controller is built only when the URL differs from the tag, so the tip
                // listener runs only on those loads. Autoplay starts animated images.
                if (!styleImageInfo.getImageUrl().equals(oldImageUrl)) {
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setControllerListener(controllerListener)
                            .setAutoPlayAnimations(true)
                            .setOldController(imageVH.imageView.getController())
                            .setUri(Uri.parse(styleImageInfo.getImageUrl()))
                            .build();
                    imageVH.imageView.setController(controller);
                    imageVH.imageView.setTag(styleImageInfo.getImageUrl());
                }

                // With a link, a click opens it and records a statistic. Without one, it opens the
                // gallery at this image.
                imageVH.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (!TextUtils.isEmpty(styleImageInfo.getLink())) {
                                UIHelper.startActivity(context, styleImageInfo.getLink());
                                StatisticsUtils.addTopicImageOnclick(context, styleImageInfo.getLink());
                            } else {
                                showGallery(styleImageInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Binds a pair of goods side by side from the module's first two goods items. The right half
     * is bound only when a second item exists. A step posted at the end gives both titles the same
     * line count.
     */
    private void onBindItemsViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicModuleItem item = moduleItemCache.get(position);
        float width =0;
        float height =0;
        if (item != null && item.getGoodsItems() != null) {
            final TopicDetailDoubleGoodsVH goodsVH = (TopicDetailDoubleGoodsVH) holder;
            // The container margins are set on every bind and feed the image width below.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (goodsVH.llGoodsItem.getLayoutParams());
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_20px);
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_20px);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_50px);
            if (item.getGoodsItems().size() > 0) {
                final TopicGoodsItem goodsItemLeft = item.getGoodsItems().get(0);
                if (!TextUtils.isEmpty(goodsItemLeft.getImageSrc())) {
                    String oldImage = "";
                    if (goodsVH.ivGoodsImageLeft.getTag() != null) {
                        oldImage = (String) goodsVH.ivGoodsImageLeft.getTag();
                    }
                    // Image sizing, loading, the image click listener and the tag are all set only
                    // when the URL differs from the tag. A holder rebound with the same URL keeps
                    // its earlier size and listener.
                    if (!goodsItemLeft.getImageSrc().equals(oldImage)) {
                        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) goodsVH.ivGoodsImageLeft.getLayoutParams();
                        layoutParams1.leftMargin = 0;
                        layoutParams1.rightMargin = 0;
                        // The width is half the space between the margins, using integer division,
                        // and the height follows the left item's ratio. Example: screen 1080 and
                        // margins of 20 each give width 520; a 400 by 500 item gives height 650
                        // and ratio 0.8.
                        width = (ScreenUtils.instance(context).getScreenWidth() - layoutParams.leftMargin - layoutParams.rightMargin) / 2;
                        height = goodsItemLeft.getHeight() * width / goodsItemLeft.getWidth();
                        goodsVH.ivGoodsImageLeft.setAspectRatio(1.0f * width / height);
                        FrescoUtils.loadSimpleDraweeViewByTag(goodsVH.ivGoodsImageLeft, goodsItemLeft.getImageSrc());
                        goodsVH.ivGoodsImageLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    StatisticsUtils.addTopicItemOnclick(context, goodsItemLeft);
                                    UIHelper.startActivity(context, goodsItemLeft.getLink());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        goodsVH.ivGoodsImageLeft.setTag(goodsItemLeft.getImageSrc());
                    }
                } else {
                    goodsVH.ivGoodsImageLeft.setImageURI((Uri) null);
                }
                if (!TextUtils.isEmpty(goodsItemLeft.getDesc())) {
                    goodsVH.tvActivitiesLabelLeft.setVisibility(View.VISIBLE);
                    goodsVH.tvActivitiesLabelLeft.setText(goodsItemLeft.getDesc());
                } else {
                    goodsVH.tvActivitiesLabelLeft.setVisibility(View.GONE);
                }
                // The favorite section is shown only when isFavHidden() is false. Logged out,
                // FavCache decides the icon and the shown count is one higher when favorited.
                // Logged in, a recorded network change overrides the count and state and is
                // written into the item.
                if (!goodsItemLeft.isFavHidden()) {
                    if (!XsjApp.getInstance().isLogin()) {
                        if (FavCache.isSingleItemFaved(goodsItemLeft.getItemId())) {
                            String showNum = "" + (goodsItemLeft.getFavCount() + 1);
                            goodsVH.tvFavNumLeft.setText(showNum);
                            goodsVH.ivFavLeft.setImageResource(R.drawable.ic_star);
                        } else {
                            goodsVH.tvFavNumLeft.setText(String.valueOf(goodsItemLeft.getFavCount()));
                            goodsVH.ivFavLeft.setImageResource(R.drawable.ic_star_nor);
                        }
                    } else {
                        FavInfo favChangeInfo = FavCache.getSingleNetChangeInfo(goodsItemLeft.getItemId());
                        if (favChangeInfo == null) {
                            goodsVH.tvFavNumLeft.setText(String.valueOf(goodsItemLeft.getFavCount()));
                            if (goodsItemLeft.isFavorited()) {
                                goodsVH.ivFavLeft.setImageResource(R.drawable.ic_star);
                            } else {
                                goodsVH.ivFavLeft.setImageResource(R.drawable.ic_star_nor);
                            }
                        } else {
                            goodsVH.tvFavNumLeft.setText(String.valueOf(favChangeInfo.getFavCount()));
                            goodsItemLeft.setFavorited(favChangeInfo.isFaved());
                            if (favChangeInfo.isFaved()) {
                                goodsVH.ivFavLeft.setImageResource(R.drawable.ic_star);
                            } else {
                                goodsVH.ivFavLeft.setImageResource(R.drawable.ic_star_nor);
                            }
                        }
                    }
                    // A click logs a statistic and starts the flip: a favorited item turns from 0
                    // to -90 degrees, others from 0 to 90. The item object is captured here,
                    // whereas the wall version looks its item up by position.
                    goodsVH.llFavLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (goodsItemLeft.isFavorited()) {
                                StatisticsUtils.addTopicFavDelEvent(activity, goodsItemLeft);
                                applyRotation(goodsVH.flFavLeft, goodsItemLeft, goodsVH.ivFavLeft, 300, 0.0f, -90.0f);
                            } else {
                                StatisticsUtils.addTopicFavAddEvent(activity, goodsItemLeft);
                                applyRotation(goodsVH.flFavLeft, goodsItemLeft, goodsVH.ivFavLeft, 300, 0.0f, 90.0f);
                            }
                        }
                    });
                    goodsVH.lineLeft.setVisibility(View.VISIBLE);
                    goodsVH.flFavLeft.setVisibility(View.VISIBLE);
                } else {
                    goodsVH.lineLeft.setVisibility(View.GONE);
                    goodsVH.flFavLeft.setVisibility(View.GONE);
                }

                // Badge: a tag starting with http loads an image badge; the tag tg shows the
                // discount text in tvTuanDiscountLeft. With no tag, a non-empty discount shows in
                // tvDiscountLeft. With neither, the badge is hidden.
                if (!TextUtils.isEmpty(goodsItemLeft.getTag())) {
                    if (goodsItemLeft.getTag().startsWith("http")) {
                        goodsVH.rlDiscountLeft.setVisibility(View.VISIBLE);
                        goodsVH.tvDiscountLeft.setVisibility(View.INVISIBLE);
                        goodsVH.sdvDiscountLeft.setVisibility(View.VISIBLE);
                        goodsVH.tvTuanDiscountLeft.setVisibility(View.GONE);
                        FrescoUtils.loadSimpleDraweeViewByTag(goodsVH.sdvDiscountLeft, goodsItemLeft.getTag());
                    } else if ("tg".equals(goodsItemLeft.getTag())) {
                        goodsVH.rlDiscountLeft.setVisibility(View.VISIBLE);
                        goodsVH.sdvDiscountLeft.setVisibility(View.INVISIBLE);
                        goodsVH.tvDiscountLeft.setVisibility(View.GONE);
                        goodsVH.tvTuanDiscountLeft.setVisibility(View.VISIBLE);
                        goodsVH.tvTuanDiscountLeft.setText(String.format(activity.getResources().getString(R.string.discount), goodsItemLeft.getDiscount()));
                    }
                } else if (!TextUtils.isEmpty(goodsItemLeft.getDiscount())) {
                    goodsVH.rlDiscountLeft.setVisibility(View.VISIBLE);
                    goodsVH.sdvDiscountLeft.setVisibility(View.INVISIBLE);
                    goodsVH.tvDiscountLeft.setVisibility(View.VISIBLE);
                    goodsVH.tvTuanDiscountLeft.setVisibility(View.GONE);
                    goodsVH.tvDiscountLeft.setText(String.format(activity.getResources().getString(R.string.discount), goodsItemLeft.getDiscount()));
                } else {
                    goodsVH.rlDiscountLeft.setVisibility(View.GONE);
                }


                // A click on the detail area opens the same link as the image and records the same
                // statistic.
                goodsVH.tvTitleLeft.setText(goodsItemLeft.getTitle());
                goodsVH.tvPriceLeft.setText(goodsItemLeft.getPrice());
                goodsVH.llDetailLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            StatisticsUtils.addTopicItemOnclick(context, goodsItemLeft);
                            UIHelper.startActivity(context, goodsItemLeft.getLink());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // The right item repeats the left item's steps with its own views. Its image ratio
            // comes from the left item's size, computed above or in the block below.
            if (item.getGoodsItems().size() > 1) {
                final TopicGoodsItem goodsItemRight = item.getGoodsItems().get(1);
                if (!TextUtils.isEmpty(goodsItemRight.getImageSrc())) {
                    String oldImage = "";
                    if (goodsVH.ivGoodsImageRight.getTag() != null) {
                        oldImage = (String) goodsVH.ivGoodsImageRight.getTag();
                    }
                    if (!goodsItemRight.getImageSrc().equals(oldImage)) {
                        ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) goodsVH.ivGoodsImageRight.getLayoutParams();
                        layoutParams1.leftMargin = 0;
                        layoutParams1.rightMargin = 0;
                        // The right image reuses the width and height computed for the left item
                        // in this same bind, computing them here when the left one was not resized.
                        if (height <= 0) {
                            TopicGoodsItem firstItem = item.getGoodsItems().get(0);
                            width = (ScreenUtils.instance(context).getScreenWidth() - layoutParams.leftMargin - layoutParams.rightMargin) / 2;
                            height = firstItem.getHeight() * width / firstItem.getWidth();
                        }
                        // Both images share the left item's ratio, so the two halves have equal
                        // image heights.
                        goodsVH.ivGoodsImageRight.setAspectRatio(1.0f * width / height);
                        FrescoUtils.loadSimpleDraweeViewByTag(goodsVH.ivGoodsImageRight, goodsItemRight.getImageSrc());
                        goodsVH.ivGoodsImageRight.setTag(goodsItemRight.getImageSrc());
                        goodsVH.ivGoodsImageRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    StatisticsUtils.addTopicItemOnclick(context, goodsItemRight);
                                    UIHelper.startActivity(context, goodsItemRight.getLink());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    goodsVH.ivGoodsImageRight.setImageURI((Uri) null);
                }
                if (!TextUtils.isEmpty(goodsItemRight.getDesc())) {
                    goodsVH.tvActivitiesLabelRight.setVisibility(View.VISIBLE);
                    goodsVH.tvActivitiesLabelRight.setText(goodsItemRight.getDesc());
                } else {
                    goodsVH.tvActivitiesLabelRight.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(goodsItemRight.getTag())) {
                    if (goodsItemRight.getTag().startsWith("http")) {
                        goodsVH.rlDiscountRight.setVisibility(View.VISIBLE);
                        goodsVH.tvDiscountRight.setVisibility(View.INVISIBLE);
                        goodsVH.sdvDiscountRight.setVisibility(View.VISIBLE);
                        goodsVH.tvTuanDiscountRight.setVisibility(View.GONE);
                        FrescoUtils.loadSimpleDraweeViewByTag(goodsVH.sdvDiscountRight, goodsItemRight.getTag());
                    } else if ("tg".equals(goodsItemRight.getTag())) {
                        goodsVH.rlDiscountRight.setVisibility(View.VISIBLE);
                        goodsVH.sdvDiscountRight.setVisibility(View.INVISIBLE);
                        goodsVH.tvDiscountRight.setVisibility(View.GONE);
                        goodsVH.tvTuanDiscountRight.setVisibility(View.VISIBLE);
                        goodsVH.tvTuanDiscountRight.setText(String.format(activity.getResources().getString(R.string.discount), goodsItemRight.getDiscount()));
                    }
                } else if (!TextUtils.isEmpty(goodsItemRight.getDiscount())) {
                    goodsVH.rlDiscountRight.setVisibility(View.VISIBLE);
                    goodsVH.sdvDiscountRight.setVisibility(View.INVISIBLE);
                    goodsVH.tvDiscountRight.setVisibility(View.VISIBLE);
                    goodsVH.tvTuanDiscountRight.setVisibility(View.GONE);
                    goodsVH.tvDiscountRight.setText(String.format(activity.getResources().getString(R.string.discount), goodsItemRight.getDiscount()));
                } else {
                    goodsVH.rlDiscountRight.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(goodsItemRight.getTitle())) {
                    goodsVH.tvTitleRight.setText(goodsItemRight.getTitle());
                }
                goodsVH.tvPriceRight.setText(goodsItemRight.getPrice());
                goodsVH.llDetailRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            StatisticsUtils.addTopicItemOnclick(context, goodsItemRight);
                            UIHelper.startActivity(context, goodsItemRight.getLink());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Same favorite handling as the left item.
                if (!goodsItemRight.isFavHidden()) {
                    if (!XsjApp.getInstance().isLogin()) {
                        if (FavCache.isSingleItemFaved(goodsItemRight.getItemId())) {
                            String showNum = "" + (goodsItemRight.getFavCount() + 1);
                            goodsVH.tvFavNumRight.setText(showNum);
                            goodsVH.ivFavRight.setImageResource(R.drawable.ic_star);
                        } else {
                            goodsVH.tvFavNumRight.setText(String.valueOf(goodsItemRight.getFavCount()));
                            goodsVH.ivFavRight.setImageResource(R.drawable.ic_star_nor);
                        }
                    } else {
                        FavInfo favChangeInfo = FavCache.getSingleNetChangeInfo(goodsItemRight.getItemId());
                        if (favChangeInfo == null) {
                            goodsVH.tvFavNumRight.setText(String.valueOf(goodsItemRight.getFavCount()));
                            if (goodsItemRight.isFavorited()) {
                                goodsVH.ivFavRight.setImageResource(R.drawable.ic_star);
                            } else {
                                goodsVH.ivFavRight.setImageResource(R.drawable.ic_star_nor);
                            }
                        } else {
                            goodsItemRight.setFavorited(favChangeInfo.isFaved());
                            goodsVH.tvFavNumRight.setText(favChangeInfo.getFavCount() + "");
                            if (favChangeInfo.isFaved()) {
                                goodsVH.ivFavRight.setImageResource(R.drawable.ic_star);
                            } else {
                                goodsVH.ivFavRight.setImageResource(R.drawable.ic_star_nor);
                            }

                        }
                    }
                    goodsVH.llFavRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (goodsItemRight.isFavorited()) {
                                StatisticsUtils.addTopicFavDelEvent(activity, goodsItemRight);
                                applyRotation(goodsVH.flFavRight, goodsItemRight, goodsVH.ivFavRight, 300, 0.0f, -90.0f);
                            } else {
                                StatisticsUtils.addTopicFavAddEvent(activity, goodsItemRight);
                                applyRotation(goodsVH.flFavRight, goodsItemRight, goodsVH.ivFavRight, 300, 0.0f, 90.0f);
                            }

                        }
                    });
                    goodsVH.lineRight.setVisibility(View.VISIBLE);
                    goodsVH.llFavRight.setVisibility(View.VISIBLE);
                } else {
                    goodsVH.lineRight.setVisibility(View.GONE);
                    goodsVH.llFavRight.setVisibility(View.GONE);

                }


            }


            // Posted so it runs after layout, when getLineCount is known. Both titles get the
            // larger of the two counts, capped at 2, so both halves reserve the same title height.
            // A count of 0 leaves the line settings unchanged.
            goodsVH.tvTitleRight.post(new Runnable() {
                @Override
                public void run() {
                    leftTitleLine = goodsVH.tvTitleLeft.getLineCount();
                    rightTitleLine = goodsVH.tvTitleRight.getLineCount();
                    int titleLine = Math.max(leftTitleLine, rightTitleLine);
                    if (titleLine > 0) {
                        goodsVH.tvTitleLeft.setLines(Math.min(titleLine, 2));
                        goodsVH.tvTitleRight.setLines(Math.min(titleLine, 2));
                    }
                }
            });
        }
    }


    /**
     * Binds a single full-width goods item: image, label, title, discount, price, favorite block
     * and badge.
     */
    private void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TopicDetailSingleGoodsVH singleGoodsVH = (TopicDetailSingleGoodsVH) holder;
        final TopicModuleItem item = moduleItemCache.get(position);
        if (item != null && item.getGoodsItem() != null) {
            final TopicGoodsItem goodsItem = item.getGoodsItem();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) (singleGoodsVH.llGoodsItem.getLayoutParams());
            layoutParams.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_20px);
            layoutParams.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.space_20px);
            if (!TextUtils.isEmpty(goodsItem.getImageSrc())) {
                // The ratio is the goods item's width over its height. It is set before the tag
                // check, so it applies on every bind.
                singleGoodsVH.ivGoodsImage.setAspectRatio(goodsItem.getWidth() * 1.0f / goodsItem.getHeight());
                String oldImage = "";
                if (singleGoodsVH.ivGoodsImage.getTag() != null) {
                    oldImage = (String) singleGoodsVH.ivGoodsImage.getTag();
                }
                // The tag holds the last loaded URL, so an unchanged image is not reloaded.
                if (!goodsItem.getImageSrc().equals(oldImage)) {
                    FrescoUtils.loadSimpleDraweeViewByTag(singleGoodsVH.ivGoodsImage, goodsItem.getImageSrc());
                    singleGoodsVH.ivGoodsImage.setTag(goodsItem.getImageSrc());
                }
                singleGoodsVH.ivGoodsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            StatisticsUtils.addTopicItemOnclick(context, goodsItem);

                            UIHelper.startActivity(context, goodsItem.getLink());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                singleGoodsVH.ivGoodsImage.setImageURI((Uri) null);
            }
            if (!TextUtils.isEmpty(goodsItem.getDesc())) {
                singleGoodsVH.tvActivitiesLabel.setVisibility(View.VISIBLE);
                singleGoodsVH.tvActivitiesLabel.setText(goodsItem.getDesc());
            } else {
                singleGoodsVH.tvActivitiesLabel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(goodsItem.getTitle())) {
                singleGoodsVH.tvTitle.setText(goodsItem.getTitle());
            }
            if (!TextUtils.isEmpty(goodsItem.getDiscount())) {
                singleGoodsVH.tvDiscount.setVisibility(View.VISIBLE);
                singleGoodsVH.tvDiscount.setText(String.format(context.getResources().getString(R.string.discount), goodsItem.getDiscount()));
            } else {
                singleGoodsVH.tvDiscount.setVisibility(View.GONE);
            }
            singleGoodsVH.tvPrice.setText(goodsItem.getPrice());
            singleGoodsVH.llDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        StatisticsUtils.addTopicItemOnclick(context, goodsItem);
                        UIHelper.startActivity(context, goodsItem.getLink());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The favorite block shows only when isFavHidden() is false. The state rules match
            // those of the goods pair, and a click starts the same flip.
            if (!goodsItem.isFavHidden()) {
                // Every branch below replaces this first count.
                singleGoodsVH.tvFavNum.setText("" + goodsItem.getFavCount());
                if (!XsjApp.getInstance().isLogin()) {
                    if (FavCache.isSingleItemFaved(goodsItem.getItemId())) {
                        String showNum = "" + (goodsItem.getFavCount() + 1);
                        singleGoodsVH.tvFavNum.setText(showNum);
                        singleGoodsVH.ivFav.setImageResource(R.drawable.ic_star);
                    } else {
                        singleGoodsVH.tvFavNum.setText(String.valueOf(goodsItem.getFavCount()));
                        singleGoodsVH.ivFav.setImageResource(R.drawable.ic_star_nor);
                    }
                } else {
                    FavInfo favChangeInfo = FavCache.getSingleNetChangeInfo(goodsItem.getItemId());
                    if (favChangeInfo == null) {
                        singleGoodsVH.tvFavNum.setText(String.valueOf(goodsItem.getFavCount()));
                        if (goodsItem.isFavorited()) {
                            singleGoodsVH.ivFav.setImageResource(R.drawable.ic_star);
                        } else {
                            singleGoodsVH.ivFav.setImageResource(R.drawable.ic_star_nor);
                        }
                    } else {
                        goodsItem.setFavorited(favChangeInfo.isFaved());
                        singleGoodsVH.tvFavNum.setText(String.valueOf(favChangeInfo.getFavCount()));
                        if (favChangeInfo.isFaved()) {
                            singleGoodsVH.ivFav.setImageResource(R.drawable.ic_star);
                        } else {
                            singleGoodsVH.ivFav.setImageResource(R.drawable.ic_star_nor);
                        }
                    }
                }
                singleGoodsVH.llFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (goodsItem.isFavorited()) {
                            StatisticsUtils.addTopicFavDelEvent(activity, goodsItem);
                            applyRotation(singleGoodsVH.flFav, goodsItem, singleGoodsVH.ivFav, 300, 0.0f, -90.0f);
                        } else {
                            StatisticsUtils.addTopicFavAddEvent(activity, goodsItem);
                            applyRotation(singleGoodsVH.flFav, goodsItem, singleGoodsVH.ivFav, 300, 0.0f, 90.0f);
                        }
                    }
                });
                singleGoodsVH.llFav.setVisibility(View.VISIBLE);
                singleGoodsVH.line.setVisibility(View.VISIBLE);
            } else {
                singleGoodsVH.llFav.setVisibility(View.GONE);
                singleGoodsVH.line.setVisibility(View.GONE);
            }
            // Badge: a tag starting with http loads an image badge, the tag tg shows the discount
            // in tvTuanDiscount, and any other tag hides the badge. With no tag, a non-empty
            // discount shows in tvDiscount.
            if (!TextUtils.isEmpty(goodsItem.getTag())) {
                if (goodsItem.getTag().startsWith("http")) {
                    singleGoodsVH.rlDiscount.setVisibility(View.VISIBLE);
                    singleGoodsVH.tvDiscount.setVisibility(View.INVISIBLE);
                    singleGoodsVH.tvTuanDiscount.setVisibility(View.GONE);
                    singleGoodsVH.sdvDiscount.setVisibility(View.VISIBLE);
                    FrescoUtils.loadSimpleDraweeViewByTag(singleGoodsVH.sdvDiscount, goodsItem.getTag());
                } else if ("tg".equals(goodsItem.getTag())) {
                    singleGoodsVH.rlDiscount.setVisibility(View.VISIBLE);
                    singleGoodsVH.tvTuanDiscount.setVisibility(View.VISIBLE);
                    singleGoodsVH.sdvDiscount.setVisibility(View.GONE);
                    singleGoodsVH.tvDiscount.setVisibility(View.INVISIBLE);
                    singleGoodsVH.tvTuanDiscount.setText(String.format(activity.getResources().getString(R.string.discount), goodsItem.getDiscount()));
                } else {
                    singleGoodsVH.rlDiscount.setVisibility(View.GONE);
                }

            } else if (!TextUtils.isEmpty(goodsItem.getDiscount())) {
                singleGoodsVH.rlDiscount.setVisibility(View.VISIBLE);
                singleGoodsVH.sdvDiscount.setVisibility(View.INVISIBLE);
                singleGoodsVH.tvDiscount.setVisibility(View.VISIBLE);
                singleGoodsVH.tvDiscount.setText(String.format(activity.getResources().getString(R.string.discount), goodsItem.getDiscount()));
            } else {
                singleGoodsVH.rlDiscount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows topicBaseInfo's read count, or hides the row while base info is null.
     */
    private void onBindReadCountViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ReadCountVH readCountVH = (ReadCountVH) holder;
        if (topicBaseInfo != null) {
            readCountVH.itemView.setVisibility(View.VISIBLE);
            readCountVH.count.setText(String.valueOf(topicBaseInfo.getReadCount()));
        } else {
            readCountVH.itemView.setVisibility(View.GONE);
        }
    }


    /**
     * Reads imagesLast. Positions that were never stored, including every non-image row, give
     * false.
     */
    public boolean isImageLastInGroup(int position) {
        return imagesLast.get(position) == null ? false : imagesLast.get(position);
    }

    /**
     * Builds the row layout lazily, in this order: each module (an IMAGES module expands to one
     * row per image with a URL), an OTHER_TOPIC header with one row per hot topic, a MORE row, a
     * wall title with an optional category row and the wall items, a category row with the style
     * items, and finally the load-more footer. While moduleItems is null nothing is computed and
     * the stored count is returned.
     */
    @Override
    public int getItemCount() {
        if (moduleItems != null && count < 0) {
            // Example: modules are a cover, an images module with URLs at indexes 0 and 2 only,
            // and a text; two hot topics, a banner, four wall items, no categories or styles.
            // Cover 0, images 1 and 2 (2 last in its group), text 3, header 4, hot 5 and 6, banner
            // 7, wall title 8, wall items 9 to 12, footer 13: count 14.
            count = 0;
            for (TopicModuleItem moduleItem : moduleItems) {
                // Module types are mapped through getViewType, so an unknown type becomes the
                // blank row.
                int type = getViewType(moduleItem.getType());
                // An IMAGES module with a null image list falls through to the else branch and
                // takes one row like any other module.
                if (getViewType(IMAGES) == type && moduleItem.getImageInfos() != null) {
                    int imageSize = 0;
                    for (int i = 0; i < moduleItem.getImageInfos().size(); i++) {
                        StyleImageInfo info = moduleItem.getImageInfos().get(i);
                        if (!TextUtils.isEmpty(info.getImageUrl())) {
                            // Images with empty URLs are skipped, so positions stay contiguous,
                            // and a module whose URLs are all empty adds no rows.
                            positionTypeCache.put(count + imageSize, type);
                            imagesUrlCache.put(count + imageSize, info);
                            imagesLast.put(count + imageSize, false);
                            imageSize++;
                        }
                        // The last stored image of the module is flagged as the last of its
                        // group, read back through isImageLastInGroup. Every other stored image is
                        // flagged false.
                        if (i == moduleItem.getImageInfos().size() - 1 && imageSize > 0) {
                            imagesLast.put(count + imageSize - 1, true);
                        }
                    }
                    count += imageSize;
                } else {
                    // Each remaining module takes one row and is stored for its binder.
                    moduleItemCache.put(count, moduleItem);
                    positionTypeCache.put(count, type);
                    count++;
                }
            }

            // A non-null hot list always adds the header row, even when the list is empty. An
            // empty TopicModuleItem is stored at the header position.
            if (topicHotInfo != null) {
                TopicModuleItem topicModuleItem = new TopicModuleItem();
                moduleItemCache.put(count, topicModuleItem);
                positionTypeCache.put(count, getViewType(OTHER_TOPIC));
                count++;
                for (int i = 0; i < topicHotInfo.size(); i++) {
                    topicItemCache.put(count + i, topicHotInfo.get(i));
                    positionTypeCache.put(count + i, getViewType(HOT));
                }
                count += topicHotInfo.size();
            }
            if (topicMoreInfo != null) {
                positionTypeCache.put(count, getViewType(MORE));
                count++;
            }

            // The wall section appears only when there are wall items. Its category row is added
            // only when there are categories.
            if (wallItems.size() > 0) {
                positionTypeCache.put(count, getViewType(WALL_ITEM_TITLE));
                count++;
                if (categoryItems != null && categoryItems.size() > 0) {
                    positionTypeCache.put(count, getViewType(CATEGORY));
                    count++;
                }
                for (int i = 0; i < wallItems.size(); i++) {
                    positionTypeCache.put(count + i, getViewType(WALL_ITEM));
                    wallItemCache.put(count + i, wallItems.get(i));
                }
                count += wallItems.size();
            }
            // The style section always starts with a category row. onBindCategoryViewHolder hides
            // that row when there are no categories.
            if (styleListItems.size() > 0) {
                positionTypeCache.put(count, getViewType(CATEGORY));
                count++;
                for (int i = 0; i < styleListItems.size(); i++) {
                    positionTypeCache.put(count + i, getViewType(STYLE_ITEM));
                    styleListItemCache.put(count + i, styleListItems.get(i));
                }
                count += styleListItems.size();
            }
            // The footer is always the last row, so once moduleItems is set the count is at least
            // 1.
            positionTypeCache.put(count, getViewType(WALL_LOAD_MORE));
            count++;
        }

        return count;
    }

    /**
     * Flip animation for a goods item's favorite button, with the item object captured. After the
     * first half, the icon follows the item's state at that moment, the second half runs, and
     * dealFavClick toggles the favorite.
     */
    private void applyRotation(ViewGroup mContainer, final TopicGoodsItem item, final ImageView imageView, int duration, float start, float end) {

        // Find the center of image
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
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // If the item is not favorited, it shows the filled star and turns in from 90
                // degrees. If it is favorited, it shows the empty star and turns in from -90.
                if (!item.isFavorited()) {
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star);
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(90.0f, 0.0f, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            // Logged in, dealFavClick sends the request and the flag changes in
                            // its callback. Logged out, dealFavClick only updates FavCache, and
                            // the flag is set right after it.
                            dealFavClick(item);
                            if (!XsjApp.getInstance().isLogin()) {
                                item.setFavorited(true);
                            }
                        }
                    });
                } else {
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star_nor);
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(-90.0f, 0.0f, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            dealFavClick(item);
                            if (!XsjApp.getInstance().isLogin()) {
                                item.setFavorited(false);
                            }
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
     * Toggles a goods item's favorite; an empty item id does nothing. Logged in, the item flag
     * decides between removal and addition on the server. Logged out, FavCache decides and is
     * updated at once, with a toast and a broadcast, and the list is redrawn.
     */
    private void dealFavClick(TopicGoodsItem item) {
        String itemId = item.getItemId();
        String cid = item.getcId();
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        if (XsjApp.getInstance().isLogin()) {
            if (item.isFavorited()) {
                delNetFav(item);
            } else {
                addFavNet(item);
            }
        } else {
            // On this path the item flag is not changed here. The caller in applyRotation sets it.
            boolean isFav = FavCache.isSingleItemFaved(itemId);
            if (!isFav) {
                FavCache.addFavSingleItem(itemId, cid);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).showToast(activity.getString(R.string.add_fav_success));
                    }
                });
                sendAddBroadcast(item);
            } else {
                FavCache.delFavSingleItem(itemId);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                    }
                });
                sendDelBroadcast(item);
            }
            // Rebinding reads FavCache again, so every row showing this item id updates.
            notifyDataSetChanged();

        }
    }

    /**
     * Adds a goods item to the favorites on the server. On success, on the UI thread, the item is
     * marked favorited with the response count, or one more than before. The list is then redrawn,
     * a favorite_add_action broadcast is sent, and the new state and count are recorded in
     * FavCache so other rows with this id show them. Failures are only logged.
     */
    private void addFavNet(final TopicGoodsItem item) {
        String itemId = item.getItemId();
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        Logger.debug("XsjNet", "add itemId:" + itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {

            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    final FavItemResp resp = (FavItemResp) msgOrBean;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            item.setFavorited(true);
                            if (resp != null) {
                                item.setFavCount(resp.getFavNum());
                            } else {
                                item.setFavCount(item.getFavCount() + 1);
                            }
                            notifyDataSetChanged();
                            sendAddBroadcast(item);
                            FavCache.addSingleItemNetFavChange(item.getItemId(), true, item.getFavCount());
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
     * Sends favorite_add_action with the item id and cid extras. The wall code builds the same
     * intent inline.
     */
    private void sendAddBroadcast(TopicGoodsItem itemInfo) {
        Intent intent = new Intent("favorite_add_action");
        intent.putExtra("item_id", itemInfo.getItemId());
        intent.putExtra("item_cid", itemInfo.getcId());
        activity.sendBroadcast(intent);
    }

    /**
     * Sends favorite_del_action with the same extras as sendAddBroadcast.
     */
    private void sendDelBroadcast(TopicGoodsItem itemInfo) {
        Intent intent = new Intent("favorite_del_action");
        intent.putExtra("item_id", itemInfo.getItemId());
        intent.putExtra("item_cid", itemInfo.getcId());
        activity.sendBroadcast(intent);
    }

    /**
     * Removes a goods item from the favorites on the server. On success, on the UI thread, the
     * item is marked not favorited and takes the response count, or one less but not below zero.
     * The list is then redrawn, a favorite_del_action broadcast is sent, and the change is
     * recorded in FavCache.
     */
    private void delNetFav(final TopicGoodsItem item) {
        String itemId = item.getItemId();
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        Logger.debug("XsjNet", "delete itemId:" + itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {

            @Override
            public void onResponse(boolean result, final Object msgOrBean) {
                if (result) {

                    final FavItemResp resp = (FavItemResp) msgOrBean;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            item.setFavorited(false);
                            if (resp != null) {
                                item.setFavCount(resp.getFavNum());
                            } else {
                                // Example: a count of 0 stays 0; a count of 5 becomes 4.
                                item.setFavCount(item.getFavCount() > 0 ? item.getFavCount() - 1 : 0);
                            }
                            notifyDataSetChanged();
                            sendDelBroadcast(item);
                            FavCache.addSingleItemNetFavChange(item.getItemId(), false, item.getFavCount());
                        }
                    });
                    ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                } else {
                    Logger.error(msgOrBean.toString());
                }
            }
        }, req.getContent());
    }


    /**
     * Replaces the module list and marks the rows stale.
     */
    public void setTopicModules(List<TopicModuleItem> moduleItems) {
        this.moduleItems = moduleItems;
        count = -1;
    }

    /**
     * Read by the footer binder on its next bind. It does not reset the row count.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * Also marks the rows stale, although base info is only read by the cover and read count
     * binders.
     */
    public void setTopicBaseInfo(TopicBaseInfo topicBaseInfo) {
        this.topicBaseInfo = topicBaseInfo;
        count = -1;
    }

    /**
     * Stores the caller's list object itself, which clear() later empties. The row count is not
     * reset here.
     */
    public void setCategoryItems(List<CategoryItem> cis) {
        categoryItems = cis;
    }

    /**
     * Returns the cached type for the position, or 0 (blank) for positions not in the cache.
     * Positions are cached only once getItemCount has run.
     */
    @Override
    public int getItemViewType(int position) {
        return positionTypeCache.get(position) == null ? 0 : positionTypeCache.get(position);
    }

    /**
     * Stored as given. The header and hot rows appear after the next reset of the row count.
     */
    public void setTopicHotInfo(List<TopicItem> topicHotInfo) {
        this.topicHotInfo = topicHotInfo;
    }

    /**
     * Stored as given. The MORE row appears after the next reset of the row count.
     */
    public void setTopicMoreInfo(TopicMoreInfo topicMoreInfo) {
        this.topicMoreInfo = topicMoreInfo;
    }

    /**
     * Replaces the wall with the items of wall, keeping only the first of any items that share an
     * id. A null wall or an empty list leaves the wall empty. Marks the rows stale.
     */
    public void setWall(Wall wall) {
        wallItems.clear();
        wallItemIds.clear();
        if (wall != null) {
            if (wall.getWallItems() != null && wall.getWallItems().size() > 0) {
                for (WallItem item : wall.getWallItems()) {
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
        }
        count = -1;
    }


    /**
     * Appends the style items whose style id is not already present; duplicates within the list or
     * from earlier calls are skipped. The rows are marked stale even when nothing is added.
     */
    public void addStyleItems(List<StyleListItem> items) {
        if (items != null && items.size() > 0) {
            for (StyleListItem styleItem : items) {
                if (!styleIds.contains(styleItem.getStyleId())) {
                    styleListItems.add(styleItem);
                    styleIds.add(styleItem.getStyleId());
                }
            }
        }
        count = -1;
    }


    /**
     * Appends a page of wall items, skipping ids already shown, and marks the rows stale. The
     * footer's next bind then decides whether to ask for more.
     */
    public void addWallItems(List<WallItem> wallItems) {
        if (wallItems != null && wallItems.size() > 0) {
            for (WallItem item : wallItems) {
                if (!wallItemIds.contains(item.getId())) {
                    this.wallItems.add(item);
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
        // Logs every wall item id currently held.
        Logger.debug(wallItemIds.toString());
        count = -1;
    }

    /**
     * The footer binder calls this listener to request the next page.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Returns the id whose name equals view by scanning ids 0 to 19. An empty or unknown name
     * returns 0, the blank row. Example: loadMore gives 14 and styles gives 17.
     */
    public int getViewType(String view) {
        for (int i = 0; i < viewType.values().size(); i++) {
            if (!TextUtils.isEmpty(view) && view.equals(viewType.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The holders look up their views in field initializers. These run after the superclass
     * constructor has set itemView, so the lookups see the inflated layout.
     */
    class ReadCountVH extends BaseViewHolder {
        TextView count = (TextView) itemView.findViewById(R.id.tv_topic_read_count);

        public ReadCountVH(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_read_count);
        }
    }

    /**
     * Static header placed before the hot topics; it has nothing to bind.
     */
    class OtherTopic extends BaseViewHolder {

        public OtherTopic(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_other);
        }
    }

    /**
     * Cover image with the topic info row below it.
     */
    class CoverVH extends BaseViewHolder {
        SimpleDraweeView imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_topic_cover_image);
        LinearLayout llTopicBaseInfo = (LinearLayout) itemView.findViewById(R.id.ll_topic_base_info);
        TextView tvReadCount = (TextView) itemView.findViewById(R.id.tv_topic_read_count);
        TextView tvAuthor = (TextView) itemView.findViewById(R.id.tv_topic_author);
        TextView tvPublishTime = (TextView) itemView.findViewById(R.id.tv_topic_publish_time);

        public CoverVH(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_cover_image);
        }
    }

    class TextVH extends BaseViewHolder {
        TextView textView = (TextView) itemView.findViewById(R.id.tv_topic_text);

        public TextVH(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_text);
        }
    }


    class WallItemTitleViewHolder extends BaseViewHolder {

        public WallItemTitleViewHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_wall_item_title);
        }
    }


    /**
     * Holds the LinearLayout that onBindImageGridViewHolder fills with inflated image pairs.
     */
    class ImageGridViewHolder extends BaseViewHolder {
        LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_double_image_list);

        public ImageGridViewHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_image_double);
        }
    }


    /**
     * Both halves inflate the same item layout, so each view is found inside its own half's
     * container using the same id.
     */
    class DoubleStyleViewHolder extends BaseViewHolder {

        View viewLeft = itemView.findViewById(R.id.style_item_left);
        SimpleDraweeView imageLeft = (SimpleDraweeView) viewLeft.findViewById(R.id.iv_goods_image);
        FrameLayout flFavImageLeft = (FrameLayout) viewLeft.findViewById(R.id.fl_fav_icon_layout);
        ImageView ivFavLeft = (ImageView) viewLeft.findViewById(R.id.iv_goods_like);
        TextView titleLeft = (TextView) viewLeft.findViewById(R.id.tv_style_item_title);
        TextView tvFavNumLeft = (TextView) viewLeft.findViewById(R.id.tv_fav_num);
        TextView itemCountsLeft = (TextView) viewLeft.findViewById(R.id.tv_item_count);
        LinearLayout llFavLeft = (LinearLayout) viewLeft.findViewById(R.id.ll_fav);
        LinearLayout llCountLeft = (LinearLayout) viewLeft.findViewById(R.id.ll_style_count);

        View viewRight = itemView.findViewById(R.id.style_item_right);
        SimpleDraweeView imageRight = (SimpleDraweeView) viewRight.findViewById(R.id.iv_goods_image);
        FrameLayout flFavImageRight = (FrameLayout) viewRight.findViewById(R.id.fl_fav_icon_layout);
        ImageView ivFavRight = (ImageView) viewRight.findViewById(R.id.iv_goods_like);
        TextView titleRight = (TextView) viewRight.findViewById(R.id.tv_style_item_title);
        TextView tvFavNumRight = (TextView) viewRight.findViewById(R.id.tv_fav_num);
        TextView itemCountsRight = (TextView) viewRight.findViewById(R.id.tv_item_count);
        LinearLayout llFavRight = (LinearLayout) viewRight.findViewById(R.id.ll_fav);
        LinearLayout llCountRight = (LinearLayout) viewRight.findViewById(R.id.ll_style_count);



        public DoubleStyleViewHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_double_style);
        }
    }

    /**
     * Wraps the MyGridView that shows the shared category adapter.
     */
    class CategoryViewHolder extends BaseViewHolder {
        MyGridView myGridView = (MyGridView) itemView.findViewById(R.id.gv_category);

        public CategoryViewHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.category_level_one_head);
        }
    }

}
