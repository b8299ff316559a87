/*
 * Feeds a RecyclerView with a style detail page built from one StyleDetailResp: a banner of
 * images, a header with description, group indicator, favorite and share controls, then product
 * rows two items wide, then comments and a footer. setResp supplies the data and picks the
 * selected group's products. getItemCount and getItemViewType map adapter positions onto these
 * sections, and each bind method turns the position back into an index in its list. A tap on the
 * header's group indicator swaps the product list and redraws; a banner mark tap records the group
 * index and moves the indicator. A favorite tap flips the header icon, then updates local storage
 * for guests or sends a request for logged-in users, broadcasting the change either way.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;
import cn.dalvavex.infiniteindicator.slideview.StyleSliderView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.Comment;
import com.lorridor.bean.StyleGroupItem;
import com.lorridor.bean.StyleImageInfo;
import com.lorridor.bean.StyleItem;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.bean.StyleDetailResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.ui.widget.ShareDialog;
import com.lorridor.ui.widget.StyleDetailItemIndicator;
import com.lorridor.ui.widget.SunProgress;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.StyleBannerView;
import com.lorridor.viewholder.StyleCommentViewHolder;
import com.lorridor.viewholder.StyleHeaderViewHolder;
import com.lorridor.viewholder.StyleItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the header indicator's click listener, so a group tab tap comes back through
 * onItemClick.
 */
public class StyleViewAdapter extends RecyclerView.Adapter implements StyleDetailItemIndicator.OnItemClickListener {
    /**
     * Groups from the response; index picks which group's items fill styleItems.
     */
    private List<StyleGroupItem> groupItems;
    /**
     * Products of the selected group, shown two per row; starts empty so counts work before
     * setResp.
     */
    private List<StyleItem> styleItems = new ArrayList<>();
    /**
     * Comments in display order, read from getFirstCommentPosition onward.
     */
    private List<Comment> commentItems = new ArrayList<>();
    private Activity activity;
    /**
     * Captured when the header binds; null until then, which disables banner mark handling and
     * makes getGroupItemHeight return 0.
     */
    private StyleDetailItemIndicator itemIndicator;
    private OnStyleViewClickListener onStyleViewClickListener;

    /**
     * Scratch values written by the title-alignment runnable in onBindStyleView and shared by
     * every row.
     */
    private int leftTitleLine = 0;
    private int rightTitleLine = 0;

    /**
     * When the list is not empty, position 0 is the banner and position 1 is the header.
     */
    public final static int TYPE_BANNER = 0;
    public final static int TYPE_HEADER = 1;
    public final static int TYPE_STYLE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;
    public static final int TYPE_COMMENT = 4;

    /**
     * Index of the selected group, kept across setResp calls and changed by indicator and banner
     * mark taps.
     */
    private int index;
    private StyleDetailResp resp;
    /**
     * Every banner image URL, rebuilt on each banner bind and handed to the gallery when a slider
     * is tapped.
     */
    private ArrayList<String> imgs;
    protected final LayoutInflater mLayoutInflater;
    /**
     * Footer container from the last footer bind; showFooter and onLoadMoreComplete use it, so a
     * footer must have been bound first.
     */
    protected LinearLayout rlFooter;
    /**
     * Either isLoading or isEnd makes the footer show its finished state instead of the plain
     * footer.
     */
    private boolean isLoading;
    private boolean isEnd;

    /**
     * Adapter position where the header was last bound, used by updateHeader.
     */
    private int headPosition;
    private static final int IMAGE_ROUND_RADUIS = 8;

    public StyleViewAdapter(Activity activity) {
        this.activity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown type, including the -1 that getItemViewType returns for a position outside
        // every section, ends in the RuntimeException below.
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case TYPE_BANNER:
                holder = onCreateBannerViewHolder(parent);
                break;
            case TYPE_HEADER:
                holder = onCreateHeaderViewHolder(parent);
                break;
            case TYPE_STYLE_ITEM:
                holder = onCreateStyleViewHolder(parent);
                break;
            case TYPE_FOOTER:
                holder = onCreateFooterViewHolder(parent);
                break;
            case TYPE_COMMENT:
                holder = new StyleCommentViewHolder(activity, parent);
                break;
            default:
                throw new RuntimeException("viewType no match");
        }
        return holder;
    }

    /**
     * These protected factories let a subclass supply its own holder for a section.
     */
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new StyleHeaderViewHolder(activity, parent);
    }

    protected RecyclerView.ViewHolder onCreateStyleViewHolder(ViewGroup parent) {
        return new StyleItemViewHolder(activity, parent);
    }

    protected RecyclerView.ViewHolder onCreateBannerViewHolder(ViewGroup parent) {
        return new StyleBannerView(activity, parent);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Dispatch uses the holder's own view type, which getItemViewType chose for this position.
        final int viewType = holder.getItemViewType();
        switch (viewType) {
            case TYPE_BANNER:
                onBindBannerView(holder, position);
                break;
            case TYPE_HEADER:
                onBindHeaderView(holder, position);
                break;
            case TYPE_STYLE_ITEM:
                onBindStyleView(holder, position);
                break;
            case TYPE_FOOTER:
                onBindFooterView(holder, position);
                break;
            case TYPE_COMMENT:
                onBindCommentView(holder, position);
                break;
        }
    }

    private void onBindCommentView(RecyclerView.ViewHolder holder, int position) {
        StyleCommentViewHolder vh = (StyleCommentViewHolder) holder;
        // Adapter position minus the first comment position gives the list index; with 3 product
        // rows the first comment is at 5, so position 6 reads commentItems[1].
        Comment comment = commentItems.get(position - getFirstCommentPosition());
        vh.tvUserName.setText(comment.getName());
        vh.tvCommentContent.setText(comment.getContent());
        vh.tvTime.setText(comment.getTime());
        FrescoUtils.loadSimpleDraweeViewByTag(vh.ivUserAvatar, comment.getAvatar());
        // The reply line is hidden when there is no reply name, so a recycled holder does not keep
        // a previous reply showing.
        vh.llReply.setVisibility(TextUtils.isEmpty(comment.getReplyName()) ? View.GONE : View.VISIBLE);
        vh.tvReplyName.setText(comment.getReplyName());
    }

    private void onBindStyleView(final RecyclerView.ViewHolder holder, int position) {
        // Rows start after the banner and header, and row r shows items 2r and 2r+1. With 5 items,
        // position 4 is row 2: the left item is 4 and the right would be 5, which is past the end,
        // so the right card is hidden.
        final int realPosition = position - 2;
        final int leftPosition = realPosition * 2;
        final int rightPosition = realPosition * 2 + 1;
        final StyleItemViewHolder itemViewHolder = (StyleItemViewHolder) holder;

        // Both halves use square image cells.
        itemViewHolder.sivLeft.setAspectRatio(1.0f);
        itemViewHolder.sivRight.setAspectRatio(1.0f);
        // Every row below getStyleItemCount has a left item, since r < ceil(n/2) means 2r <= n-1.
        if (leftPosition < styleItems.size()) {
            final StyleItem item = styleItems.get(leftPosition);
            // Without a source, the tag and image are cleared so a recycled cell does not keep the
            // previous product's picture.
            if(!TextUtils.isEmpty(item.getSrc())){
                FrescoUtils.loadSimpleDraweeViewByTag(itemViewHolder.sivLeft,item.getSrc());
            } else {
                itemViewHolder.sivLeft.setTag(null);
                itemViewHolder.sivLeft.setImageURI((Uri) null);
            }
            // An empty title is set explicitly so a recycled holder does not keep old text.
            if (!TextUtils.isEmpty(item.getTitle())) {
                itemViewHolder.tvLeftTitle.setText(item.getTitle());
            } else {
                itemViewHolder.tvLeftTitle.setText("");
            }
            itemViewHolder.tvLeft.setText(item.getPrice());
            // The listener captures this row's item, so it has to be set again on every bind.
            itemViewHolder.rlStyleItemLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.jumpByUri(activity, item.getLink(), item.getH5url());
                    StatisticsUtils.addStyleDetailGoodsItemClick(activity.getApplicationContext(),item);
                }
            });

            //左侧优惠标签
            if(!TextUtils.isEmpty(item.getTag())){
                // A tag image takes priority over discount text, and the unused view is made
                // INVISIBLE rather than GONE; with neither, the whole badge is GONE.
                itemViewHolder.rlLeftDiscount.setVisibility(View.VISIBLE);
                itemViewHolder.tvLeftDiscount.setVisibility(View.INVISIBLE);
                itemViewHolder.sdvLeftDiscount.setVisibility(View.VISIBLE);
                FrescoUtils.loadSimpleDraweeViewByTag(itemViewHolder.sdvLeftDiscount, item.getTag());

            }else if(!TextUtils.isEmpty(item.getDiscount())){
                itemViewHolder.rlLeftDiscount.setVisibility(View.VISIBLE);
                itemViewHolder.sdvLeftDiscount.setVisibility(View.INVISIBLE);
                itemViewHolder.tvLeftDiscount.setVisibility(View.VISIBLE);
                // R.string.discount is a format string filled with the item's discount value.
                itemViewHolder.tvLeftDiscount.setText(String.format(activity.getResources().getString(R.string.discount), item.getDiscount()));
            }else{
                itemViewHolder.rlLeftDiscount.setVisibility(View.GONE);
            }
        }

        if (rightPosition < styleItems.size()) {
            // Made visible again because an earlier bind of this holder may have hidden it.
            itemViewHolder.rlStyleItemRight.setVisibility(View.VISIBLE);
                final StyleItem item = styleItems.get(rightPosition);
                if (!TextUtils.isEmpty(item.getSrc())) {
                    FrescoUtils.loadSimpleDraweeViewByTag(itemViewHolder.sivRight,item.getSrc());
                } else {
                    itemViewHolder.sivRight.setTag(null);
                    itemViewHolder.sivRight.setImageURI((Uri) null);
                }
                itemViewHolder.tvRight.setText(item.getPrice());
                if (!TextUtils.isEmpty(item.getTitle())) {
                    itemViewHolder.tvRightTitle.setText(item.getTitle());
                } else {
                    itemViewHolder.tvRightTitle.setText("");
                }
                itemViewHolder.rlStyleItemRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.jumpByUri(activity, item.getLink(), item.getH5url());
                        StatisticsUtils.addStyleDetailGoodsItemClick(activity.getApplicationContext(),item);
                    }
                });

                //右侧优惠标签
                if(!TextUtils.isEmpty(item.getTag())){
                    // The right badge follows the same tag-then-discount rule as the left one.
                    itemViewHolder.rlRightDiscount.setVisibility(View.VISIBLE);
                    itemViewHolder.tvRightDiscount.setVisibility(View.INVISIBLE);
                    itemViewHolder.sdvRightDiscount.setVisibility(View.VISIBLE);
                    FrescoUtils.loadSimpleDraweeViewByTag(itemViewHolder.sdvRightDiscount, item.getTag());

                }else if(!TextUtils.isEmpty(item.getDiscount())){
                    itemViewHolder.rlRightDiscount.setVisibility(View.VISIBLE);
                    itemViewHolder.sdvRightDiscount.setVisibility(View.INVISIBLE);
                    itemViewHolder.tvRightDiscount.setVisibility(View.VISIBLE);
                    itemViewHolder.tvRightDiscount.setText(String.format(activity.getResources().getString(R.string.discount), item.getDiscount()));
                }else{
                    itemViewHolder.rlRightDiscount.setVisibility(View.GONE);
                }
        }else {
            // INVISIBLE keeps the right card's space in the layout instead of collapsing it.
            itemViewHolder.rlStyleItemRight.setVisibility(View.INVISIBLE);
        }

        // Posted so it runs after layout, when getLineCount reflects the text. Both titles then
        // take the larger line count capped at 2, so the two titles in a pair line up: counts 1
        // and 3 give both 2 lines. A count of 0, as before layout, changes nothing.
        itemViewHolder.tvRightTitle.post(new Runnable() {
            @Override
            public void run() {
                leftTitleLine = itemViewHolder.tvLeftTitle.getLineCount();
                rightTitleLine = itemViewHolder.tvRightTitle.getLineCount();
                int maxLine = Math.max(leftTitleLine, rightTitleLine);
                if (maxLine > 0) {
                    itemViewHolder.tvRightTitle.setLines(Math.min(maxLine, 2));
                    itemViewHolder.tvLeftTitle.setLines(Math.min(maxLine, 2));
                }
            }
        });

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemViewHolder.rlStyleItemLeft.getLayoutParams();
        // The last row index is ceil(n/2)-1, which is 2 for 5 items. Only that row gets the
        // space_45px bottom margin; the others get space_16px.
        if (realPosition == styleItems.size() / 2 + (styleItems.size()%2 == 0 ? 0:1)-1) {
            params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.space_45px);
        } else {
            params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.space_16px);
        }

    }

    private void onBindHeaderView(final RecyclerView.ViewHolder holder, int position) {
        // Nothing is drawn until a response exists.
        if (resp == null) {
            return;
        }
        // Stored so updateHeader can redraw just this row.
        headPosition = position;
        // Guests keep favorites in local storage, so for them that state overrides the response's
        // flag.
        if(!XsjApp.getInstance().isLogin()){
            resp.setIsFavorited(StyleFavDao.getInstance().getFavorByItemId(resp.getStyleId()));
        }
        final StyleHeaderViewHolder headerViewHolder = (StyleHeaderViewHolder) holder;
        String desc = resp.getDescription();
        if (!TextUtils.isEmpty(desc)) {
            headerViewHolder.tvDesc.setText(desc);
            headerViewHolder.tvDesc.setVisibility(View.VISIBLE);
        } else {
            headerViewHolder.tvDesc.setVisibility(View.GONE);
        }

        headerViewHolder.tvCommentNum.setText(String.valueOf(resp.getCommentCount()));

        // Indicator tabs use each group's main image, in group order.
        List<String> images = new ArrayList<>();

        itemIndicator = headerViewHolder.itemIndicator;
        if (groupItems != null && groupItems.size() > 0 ) {
            for (StyleGroupItem styleGroupItem : groupItems) {
                images.add(styleGroupItem.getMainSrc());
            }
            // The listener is this adapter, so a tab tap lands in onItemClick.
            headerViewHolder.itemIndicator.setCurrentSelected(index);
            headerViewHolder.itemIndicator.setTabItemImage(images);
            headerViewHolder.itemIndicator.setOnItemClickListener(this);
            itemIndicator.setVisibility(View.VISIBLE);
        } else {
            itemIndicator.setVisibility(View.GONE);
        }

        // For a guest, the shown count is the response's favCount plus one when the style is
        // stored locally, so 12 is shown as 13. Logged-in users see the count as returned.
        if(!XsjApp.getInstance().isLogin()){
            if(StyleFavDao.getInstance().getFavorByItemId(resp.getStyleId())){ //fav
                headerViewHolder.ivFav.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star));
                resp.setIsFavorited(true);
                headerViewHolder.tvFavNum.setText(""+ (resp.getFavCount()+1));

            }else{
                headerViewHolder.ivFav.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_nor));
                headerViewHolder.tvFavNum.setText(String.valueOf(resp.getFavCount()));

            }
        }else{//已经登录
            headerViewHolder.tvFavNum.setText(String.valueOf(resp.getFavCount()));
            if (resp.isFavorited()) {
                headerViewHolder.ivFav.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star));
            } else {
                headerViewHolder.ivFav.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_star_nor));
            }
        }

        // Flips toward +90 when the style is already a favorite and toward -90 otherwise;
        // applyRotation completes the toggle when this first half ends.
        headerViewHolder.llFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resp.isFavorited()) {
                    applyRotation(headerViewHolder.flFavContainer, headerViewHolder.tvFavNum, headerViewHolder.ivFav, 300, 0, 90);
                } else {
                    applyRotation(headerViewHolder.flFavContainer, headerViewHolder.tvFavNum, headerViewHolder.ivFav, 300, 0, -90);
                }
            }
        });

        headerViewHolder.llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity!=null){
                    ShareDialog shareDialog = new ShareDialog(activity,"share_from_style_detail");
                    shareDialog.setShareDes(activity.getResources().getString(R.string.share_default_title));
                    shareDialog.setShareLink(resp.getShareLink());
                    // The share image is the first banner image when there is one, and the title
                    // falls back to a default string when the description is empty.
                    if (resp.getStyleImageInfos() != null && resp.getStyleImageInfos().size() > 0) {
                        shareDialog.setShareImgUrl(resp.getStyleImageInfos().get(0).getImageUrl());
                    }
                    if (!TextUtils.isEmpty(resp.getDescription())) {
                        shareDialog.setShareTitle(resp.getDescription());
                    } else {
                        shareDialog.setShareTitle(activity.getResources().getString(R.string.share_default_des));
                    }
                    shareDialog.dialogShow();
                }
            }
        });

    }

    private void onBindBannerView(final RecyclerView.ViewHolder holder, final int position) {
        InfiniteIndicatorLayout banner = ((StyleBannerView) holder).banner;
        banner.setSlideBorderMode(2);
        // resp is non-null here, because getItemCount returns 0 without it and no row is bound.
        List<StyleImageInfo> styleImageInfos = resp.getStyleImageInfos();
        // With no images the method returns before removeAllSliders, so the banner keeps whatever
        // sliders it held.
        if (styleImageInfos == null || styleImageInfos.size() <= 0) {
            return;
        }
        banner.removeAllSliders();
        // The URL list is built before the sliders so every slider's click handler sees the full
        // list.
        imgs = new ArrayList<>();
        for (StyleImageInfo styleImageInfo1 : styleImageInfos) {
            imgs.add(styleImageInfo1.getImageUrl());
        }

        for (int i = 0; i < styleImageInfos.size(); i++) {
            // A final copy of i for the click handler, which opens the gallery at this image.
            final int finalI = i;
            StyleImageInfo styleImageInfo = styleImageInfos.get(i);
            StyleSliderView styleSliderView = new StyleSliderView(activity.getApplicationContext(), styleImageInfo);
            styleSliderView.setOnMarkItemClickListener(new StyleSliderView.OnMarkItemClickListener() {
                @Override
                public void onMarkItemClick(int index,String title) {
                    // Marks only act once the header has bound an indicator; the index is stored
                    // and the indicator moved, but styleItems is not swapped in this method.
                    if (itemIndicator != null) {
                        StyleViewAdapter.this.index = index;
                        itemIndicator.setSelectPosition(index);
                        if (onStyleViewClickListener != null) {
                            onStyleViewClickListener.onClickStyleLabel();
                        }
                    }
                    // Logged whether or not the indicator exists.
                    StatisticsUtils.addStyleDetailMarkClick(activity.getApplicationContext(), index + "", title);
                }
            });

            styleSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    if (imgs != null && imgs.size() > 0) {
                        UIHelper.jumpToGalleryWithUrlList(activity, imgs, finalI);
                    }
                }
            });

            banner.addSlider(styleSliderView);
        }

        // The banner fills the screen width and keeps the first image's aspect ratio: a 1080 px
        // screen and a 750 by 1000 image give 1080*1000/750 = 1440 px. Multiplying before dividing
        // keeps integer precision, and a zero image width gives height 0.
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        int width = ScreenUtils.instance(activity.getApplicationContext()).getScreenWidth();
        int height = styleImageInfos.get(0).getImageWidth() > 0 ? width * styleImageInfos.get(0).getImageHegiht() / styleImageInfos.get(0).getImageWidth() : 0;
        params.width = width;
        params.height = height;
        banner.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        banner.setStopScrollWhenTouch(false);
        // Tells the banner that its set of sliders was rebuilt.
        banner.notifyDataChange();
    }

    @Override
    public int getItemViewType(int position) {
        // Comment positions sit between the style rows and the footer.
        int typeView = -1;
        // With 5 products (3 rows) and 2 comments: 0 is the banner, 1 the header, 2-4 rows, 5-6
        // comments and 7 the footer. The footer test comes before the comment test because both
        // ranges start at or after the first comment position.
        if (position == 0) {
            typeView = TYPE_BANNER;
        } else if (position == 1) {
            typeView = TYPE_HEADER;
        } else if (position > 1 && position < getStyleItemCount() + 2) {
            typeView = TYPE_STYLE_ITEM;
        } else if (position >= getStyleItemCount()+commentItems.size()+2 && isUseFooter()) {
            typeView = TYPE_FOOTER;
        } else if (position >= getStyleItemCount() + 2) {
            typeView = TYPE_COMMENT;
        }
        return typeView;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // No response means an empty list, so no bind method runs without resp.
        if (resp == null)
            return count;
        // Banner and header, plus rows and comments, plus the footer; 3 rows and 2 comments give
        // 8.
        count = getStyleItemCount()+commentItems.size() + 2;
        if(isUseFooter()){
            count++;
        }
        return count;
    }

    /**
     * Adapter position of the first comment, right after the last product row.
     */
    public int getFirstCommentPosition(){
        return getStyleItemCount()+2;
    }

    public void setResp(StyleDetailResp resp) {
        this.resp = resp;
        if (resp == null)
            return;
        groupItems = resp.getItemsGroup();
        // The selected group is looked up again so index survives a refresh; if index is out of
        // range, styleItems keeps its previous list.
        if (groupItems != null && index < resp.getItemsGroup().size()) {
            StyleGroupItem groupItem = groupItems.get(index);
            styleItems = groupItem.getItems();
        }
        // A missing or empty comment list leaves the current comments in place.
        if(resp.getComments()!=null&&resp.getComments().size()>0){
            commentItems = resp.getComments();
        }
    }

    private int getStyleItemCount() {
        int count = 0;
        if (styleItems == null){
            return count;
        }
        // Rows are ceil(n/2): 5 items give 3 and 4 items give 2; a null list gives 0.
        count = styleItems.size() / 2+(styleItems.size()%2!=0?1:0);
        return count;
    }


    //定义 footer 类型的 viewholder
    class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views from recycler_view_footer: container, progress and tip text.
         */
        private LinearLayout rvFooter;
        private SunProgress pb;
        private TextView tipText;

        public FooterViewHolder(View v) {
            super(v);

            rvFooter = (LinearLayout) v.findViewById(R.id.rl_footer);
            pb = (SunProgress) v.findViewById(R.id.pb_footer);
            tipText = (TextView) v.findViewById(R.id.tv_load_more);
        }
    }

    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        return new FooterViewHolder(mLayoutInflater.inflate(
                R.layout.recycler_view_footer, parent, false));
    }

    protected void onBindFooterView(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder vh = (FooterViewHolder) holder;
        // Stored so showFooter and onLoadMoreComplete can reach this footer later.
        rlFooter = vh.rvFooter;
        // In the loading, no-data or end state the container shows, but both the progress and the
        // tip are hidden; the tip text is still set.
        if (isLoading || resp == null || isEnd) {
            vh.rvFooter.setVisibility(View.VISIBLE);
            vh.pb.setVisibility(View.GONE);
            vh.tipText.setVisibility(View.INVISIBLE);
            vh.tipText.setText(activity.getResources().getString(R.string.no_more_tip));
        } else {
            if (isUseFooter())
                showFooter();
        }
    }

    private void showFooter() {
        if (isUseFooter())
            rlFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the footer and clears isLoading; this needs a bound footer, because rlFooter is only
     * set in onBindFooterView.
     */
    public void onLoadMoreComplete(){
        if(isUseFooter()){
            rlFooter.setVisibility(View.GONE);
            isLoading = false;
        }
    }

    /**
     * Redraws only the header row, for example after the favorite state in resp changes.
     */
    public void updateHeader(){
        notifyItemChanged(headPosition);
    }

    /**
     * Always true here, so the footer row is always counted; a subclass can override it.
     */
    public boolean isUseFooter() {
        return true;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    @Override
    public void onItemClick(int position) {
        // index changes even for an out-of-range position, but styleItems and the callbacks change
        // only for a valid group. The full redraw runs either way, since row and comment positions
        // move with the new item count.
        index = position;
        if (groupItems != null && index < groupItems.size()) {
            StyleGroupItem groupItem = groupItems.get(index);
            styleItems = groupItem.getItems();
            if (onStyleViewClickListener != null) {
                onStyleViewClickListener.onClickIndicator();
            }
            StatisticsUtils.addStyleDetailIndicatorClick(activity.getApplicationContext());
        }
        notifyDataSetChanged();
    }

    /**
     * Appends only comments not already present by equals. commentCount and change notification
     * are left to the caller.
     */
    public void addComments(List<Comment> comments){
        if(comments!=null&&comments.size()>0){
            for (Comment c:comments){
                if(!commentItems.contains(c)){
                    commentItems.add(c);
                }
            }
        }
    }

    /**
     * Turns mContainer from start to end degrees about its centre over duration ms. The accelerate
     * interpolator speeds it toward the edge-on pose, where the icon is swapped.
     */
    private void applyRotation(final ViewGroup mContainer, final TextView textView, final ImageView imageView, final int duration, final float start, final float end) {
        float centerX = mContainer.getWidth() / 2.0f;
        float centerY = mContainer.getHeight() / 2.0f;
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        // fillAfter holds the edge-on pose until the return animation starts.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Read before any change, so it still shows which way the user toggled.
                if(!resp.isFavorited()){
                    // Posted to the container so the swap and the return half run after this
                    // callback returns.
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                          // The icon, and for guests the count and flag, change while the card is
                          // edge-on. Logged-in users keep resp unchanged here, so dealFavClick
                          // still sees the old flag and sends the matching request.
                          imageView.setImageResource(R.drawable.ic_star);
                            if(!XsjApp.getInstance().isLogin()){
                                textView.setText("" + (resp.getFavCount() + 1));
                                resp.setIsFavorited(true);
                            }

                            // Post a new one to rotate backwards
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(90f, 0f, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            // For guests, dealFavClick decides from local storage rather than
                            // resp, so setting the flag first does not affect it.
                            dealFavClick();

                        }
                    });
                }else{
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                             // Mirrors the branch above for removing a favorite, with the return
                             // starting from -90.
                             imageView.setImageResource(R.drawable.ic_star_nor);
                            if(!XsjApp.getInstance().isLogin()){
                                // The guest count drops back to the response's favCount, so 13
                                // shown becomes 12.
                                textView.setText("" + (resp.getFavCount()));
                                resp.setIsFavorited(false);
                            }
                            // Post a new one to rotate backwards
                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation = new Rotate3dAnimation(-90f, 0f, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);
                            dealFavClick();
                            if(!XsjApp.getInstance().isLogin()){
                                resp.setIsFavorited(false);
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
     * Guests toggle the stored id, get a toast only on removal, and the change is broadcast.
     * Logged-in users send a request chosen by resp's flag, which applyRotation has not changed
     * for them. The BaseActivity casts require the hosting activity to be one.
     */
    private void dealFavClick(){
        if(!XsjApp.getInstance().isLogin()){
            if(StyleFavDao.getInstance().getFavorByItemId(resp.getStyleId())){
                //cancel fav
                StyleFavDao.getInstance().deleteFavItemId(resp.getStyleId());
                ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                sendDelBroadcast(resp.getStyleId());
                StatisticsUtils.addStyleDetailFavDel(activity.getApplicationContext(), resp.getStyleId());
            }else{
                //add fav
                StyleFavDao.getInstance().insertFavItem(resp.getStyleId());
                StatisticsUtils.addStyleDetailFavAdd(activity.getApplicationContext(), resp.getStyleId());
                sendAddBroadcast(resp.getStyleId());
            }
        }else{
            if (resp.isFavorited()) {
                cancelNetFav();
            } else {
                addNetFav();
            }
        }
    }

    /**
     * The broadcast carries the style id under bundle_style_id so receivers of this action know
     * which style changed.
     */
    private void sendAddBroadcast(String styleId) {
        Intent favIntent = new Intent("style_favorite_add_action");
        favIntent.putExtra("bundle_style_id", styleId);
        activity.sendBroadcast(favIntent);
    }

    private void sendDelBroadcast(String styleId) {
        Intent favIntent = new Intent("style_favorite_del_action");
        favIntent.putExtra("bundle_style_id", styleId);
        activity.sendBroadcast(favIntent);
    }

    /**
     * Handling of a successful response moves to the UI thread before changing resp and the
     * adapter; the statistics call runs on whichever thread delivers onResponse.
     */
    private void addNetFav() {
        BaseReq req = new BaseReq();
        req.addContent("styleId", resp.getStyleId());

        HttpConnection.getInstance().sendPostReq(NetworkApi.STYLE_FAV_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    //发消息更新收藏列表
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // resp changes only on success, and the full redraw rebuilds the
                            // header from it with the count raised by one.
                            resp.setIsFavorited(true);
                            resp.setFavCount(resp.getFavCount()+1);
                            notifyDataSetChanged();
                            sendAddBroadcast(resp.getStyleId());
                        }
                    });
                    StatisticsUtils.addStyleDetailFavAdd(activity.getApplicationContext(), resp.getStyleId());
                } else {
                    showFavFailure(msgOrBean);
                }
            }
        }, req.getContent());
    }

    /**
     * A refused add or cancel redraws the page from resp and shows the server's message.
     */
    private void showFavFailure(Object msgOrBean) {
        // The failure payload is used only through toString, for both the log and the toast.
        Logger.error(msgOrBean.toString());
        final String msg = msgOrBean.toString();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The redraw rebinds the header from resp's unchanged flag, which restores the
                // icon that was swapped during the flip.
                notifyDataSetChanged();
                ((BaseActivity) activity).showToast(msg);
            }
        });
    }

    /**
     * Mirrors addNetFav against the cancel endpoint: success clears the flag, lowers the count by
     * one and shows the cancel toast.
     */
    private void cancelNetFav() {
        BaseReq req = new BaseReq();
        req.addContent("styleId", resp.getStyleId());

        HttpConnection.getInstance().sendPostReq(NetworkApi.STYLE_FAV_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    //发消息更新收藏列表
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resp.setIsFavorited(false);
                            resp.setFavCount(resp.getFavCount()-1);
                            notifyDataSetChanged();
                            ((BaseActivity) activity).showToast(activity.getString(R.string.cancel_fav_success));
                            sendDelBroadcast(resp.getStyleId());
                        }
                    });
                    StatisticsUtils.addStyleDetailFavDel(activity.getApplicationContext(), resp.getStyleId());
                } else {
                    showFavFailure(msgOrBean);
                }
            }
        }, req.getContent());
    }

    /**
     * The newest comment goes to the front, at getFirstCommentPosition, and the response's
     * commentCount rises by one. A duplicate is only logged, and no notification is sent.
     */
    public void addComments(Comment comment){
        if(comment!=null){
            if(!commentItems.contains(comment)){
                commentItems.add(0, comment);
                resp.setCommentCount(resp.getCommentCount()+1);
            }else{
                Logger.e("","the same comment");
            }
        }

    }

    /**
     * position is an index into commentItems, not an adapter position, so subtract
     * getFirstCommentPosition first. An invalid index throws before the count changes, and the
     * exception is logged.
     */
    public void deleteComments(int position){
        try {
            commentItems.remove(position);
            resp.setCommentCount(resp.getCommentCount()-1);
        }catch (Exception e){
            Logger.e("",e.toString());
        }

    }
    /**
     * Replaces the activity used for holders, toasts and broadcasts; mLayoutInflater keeps the one
     * from the constructor.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }

    /**
     * Returns 0 until a header has bound the indicator.
     */
    public int getGroupItemHeight(){
        return itemIndicator!=null?itemIndicator.getHeight():0;
    }

    public void setOnStyleViewClickListener(OnStyleViewClickListener onStyleViewClickListener) {
        this.onStyleViewClickListener = onStyleViewClickListener;
    }

    /**
     * onClickIndicator follows a valid group tap in onItemClick; onClickStyleLabel follows a
     * banner mark tap once the indicator exists.
     */
    public interface OnStyleViewClickListener {
        void onClickIndicator();

        void onClickStyleLabel();
    }

}
