/*
 * Turns a list of topic modules and a list of replies into rows of a RecyclerView that uses a
 * staggered grid, and gives every row the full width. The real work happens lazily in
 * getItemCount: while count is below 0 it walks the modules and fills SparseArrays that map each
 * adapter position to a view type id and to the module, image or reply to draw there.
 * getItemViewType and every onBind method read only from those caches. That is why each method
 * that changes the data sets count back to -1, and the caller then has to notify the adapter.
 * Reply rows can toggle a thumbs state through network calls and open a delete or report dialog,
 * and a delete comes back through deleteCallBack.
 */
package com.lorridor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.Image;
import com.lorridor.bean.ReplyItem;
import com.lorridor.bean.StyleImageInfo;
import com.lorridor.bean.StyleListItem;
import com.lorridor.bean.TopicBaseInfo;
import com.lorridor.bean.TopicItem;
import com.lorridor.bean.TopicModuleItem;
import com.lorridor.bean.WallItem;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.CommentActionDialog;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.ThemeReplyViewHolder;
import com.lorridor.viewholder.TopicDetailBlankVH;
import com.lorridor.viewholder.TopicDetailImageVH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * View type ids 0 to 8 stand for the string keys below, and the module type strings are turned
 * into ids through getViewType.
 */
public class ThemeDetailAdapter extends RecyclerView.Adapter implements CommentActionDialog.DeleteCallback {
    public static final String COVER = "cover";
    public static final String SPACING = "spacing";
    public static final String IMAGES = "images";
    public static final String TEXT = "text";
    public static final String LINE = "line";
    public static final String WALL_LOAD_MORE = "loadMore";
    public static final String IMAGES2 = "images2";
    public static final String BLANK = "blank";
    public static final String REPLY = "reply";
    /**
     * Maps each view type id to its key. getViewType searches this map with get(i) for i from 0 up
     * to its size, so the ids must stay contiguous from 0.
     */
    public HashMap<Integer, String> viewType = new HashMap<>(20);
    /**
     * Holds the application context, which is used for inflating views and reading resources. The
     * Activity is kept separately for the dialogs and for jumping to the login screen.
     */
    private Context context;

    /**
     * Maps an adapter position to its view type id and is filled in getItemCount. A position with
     * no entry reads as 0, which is BLANK.
     */
    private SparseArray<Integer> positionTypeCache = new SparseArray<>();
    /**
     * Maps an adapter position to the single image it shows, one entry for each image with a URL
     * inside an IMAGES module.
     */
    private SparseArray<StyleImageInfo> imagesUrlCache = new SparseArray<>();
    /**
     * Maps an adapter position to its whole module, for every module that takes exactly one row.
     */
    private SparseArray<TopicModuleItem> moduleItemCache = new SparseArray<>();
    private SparseArray<TopicItem> topicItemCache = new SparseArray<>();
    private SparseArray<WallItem> wallItemCache = new SparseArray<>();
    private SparseArray<StyleListItem> styleListItemCache = new SparseArray<>();
    /**
     * Maps an adapter position to the reply shown there. The thumbs toggle and the delete callback
     * both look up their reply here by position.
     */
    private SparseArray<ReplyItem> replyItemCache = new SparseArray<>();
    private Set<String> replyIds = new HashSet<>();
    /**
     * Set to true only at the position of the last shown image of each IMAGES module, and read by
     * isImageLastInGroup.
     */
    private SparseArray<Boolean> imagesLast = new SparseArray<>();

    private List<TopicModuleItem> moduleItems;

    /**
     * A value below 0 means the position caches must be rebuilt on the next getItemCount call;
     * otherwise it holds the row count from the last rebuild.
     */
    private int count = -1;

    /**
     * The source for the reply rows. setReplyItems can swap this reference for the caller's own
     * list, and the later add and remove calls then change that list.
     */
    private List<ReplyItem> replyItems = new ArrayList<>();

    private Activity activity;
    /**
     * Holds the position of the first reply row, set only during a rebuild that has at least one
     * reply.
     */
    private int firstReplyPosition;
    /**
     * When true, the footer shows the no-more text instead of the loading state.
     */
    private boolean isEnd;
    /**
     * Its fields fill the header block of the cover row when it is not null and not empty.
     */
    private TopicBaseInfo topicBaseInfo;

    /**
     * The view type table has to be filled here, before RecyclerView asks for any holder.
     */
    public ThemeDetailAdapter(Activity context) {
        this.context = context.getApplicationContext();
        this.activity = context;
        initViewType();
    }

    /**
     * The ids run from 0 to 8 with no gap, which the index loop in getViewType depends on.
     */
    private void initViewType() {
        viewType.put(0, BLANK);
        viewType.put(1, COVER);
        viewType.put(2, SPACING);
        viewType.put(3, IMAGES);
        viewType.put(4, TEXT);
        viewType.put(5, LINE);
        viewType.put(6, WALL_LOAD_MORE);
        viewType.put(7, IMAGES2);
        viewType.put(8, REPLY);
    }

    /**
     * Empties the position caches and marks the count stale. The module list and the reply list
     * are left as they are, so the next getItemCount rebuilds from them.
     */
    public void clear() {
        positionTypeCache.clear();
        imagesUrlCache.clear();
        moduleItemCache.clear();
        moduleItemCache.clear();
        topicItemCache.clear();
        wallItemCache.clear();
        styleListItemCache.clear();
        imagesLast.clear();
        count = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // A negative id has no key in the map, so it gets a blank holder.
        if (viewType < 0) {
            vh = onCreateBlankViewHolder(parent);
        } else {
            // Looks up the key for the id. SPACING and BLANK share TopicDetailBlankVH, and IMAGES
            // and LINE share TopicDetailImageVH, so the bind step decides how each of them looks.
            switch (this.viewType.get(viewType)) {
                case COVER:
                    vh = onCreateCoverImageViewHolder(parent);
                    break;
                case TEXT:
                    vh = onCreateTextViewHolder(parent);
                    break;
                case IMAGES:
                    vh = onCreateImagesViewHolder(parent);
                    break;
                case SPACING:
                    vh = onCreateSpacingViewHolder(parent);
                    break;
                case LINE:
                    vh = onCreateLineViewHolder(parent);
                    break;
                case WALL_LOAD_MORE:
                    vh = new FooterViewHolder(context, parent);
                    break;
                case IMAGES2:
                    vh = new ImageGridViewHolder(context, parent);
                    break;
                case REPLY:
                    vh = new ThemeReplyViewHolder(context, parent);
                    break;
                case BLANK:
                default:
                    vh = onCreateBlankViewHolder(parent);
            }
        }
        return vh;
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

    private RecyclerView.ViewHolder onCreateSpacingViewHolder(ViewGroup parent) {
        return new TopicDetailBlankVH(context, parent);
    }

    private RecyclerView.ViewHolder onCreateImagesViewHolder(ViewGroup parent) {
        return new TopicDetailImageVH(context, parent);
    }

    private RecyclerView.ViewHolder onCreateLineViewHolder(ViewGroup parent) {
        return new TopicDetailImageVH(context, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is set to full span, so the staggered grid lays the rows out as a single
        // column. The cast requires that the RecyclerView uses StaggeredGridLayoutManager.
        int type = getItemViewType(position);
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        layoutParams.setFullSpan(true);
        // Negative and BLANK types need no binding.
        if (type < 0) {
        } else {
            switch (viewType.get(type)) {
                case LINE:
                    onBindLineViewHolder(holder, position);
                    break;
                case COVER:
                    onBindCoverImageViewHolder(holder, position);
                    break;
                case IMAGES:
                    onBindImageViewHolder(holder, position);
                    break;
                case TEXT:
                    onBindTextViewHolder(holder, position);
                    break;
                case SPACING:
                    onBindSpacingViewHolder(holder, position);
                    break;
                case WALL_LOAD_MORE:
                    onBindLoadMoreViewHolder(holder, position);
                    break;
                case IMAGES2:
                    onBindImageGridViewHolder(holder, position);
                    break;
                case REPLY:
                    onBindReplyViewHolder(holder, position);
                    break;
                case BLANK:
                default:
            }
        }
    }

    /**
     * Fills a reply row from replyItemCache at this position. Every visible part and every
     * listener is set again on each bind because holders are reused.
     */
    private void onBindReplyViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ThemeReplyViewHolder) {
            final ThemeReplyViewHolder replyViewHolder = (ThemeReplyViewHolder) holder;
            final ReplyItem item = replyItemCache.get(position);
            replyViewHolder.tvThumbsCount.setText(String.valueOf(item.getThumbsCount()));
            replyViewHolder.tvText.setText(item.getText());
            replyViewHolder.tvUsername.setText(item.getName());
            replyViewHolder.tvFloor.setText(item.getFloor());
            replyViewHolder.tvTime.setText(item.getCreated());
            if (item.getImage() != null) {
                final Image image = item.getImage();
                replyViewHolder.sdvImage.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = replyViewHolder.sdvImage.getLayoutParams();
                // The image width is the screen width minus twice space_30px, and the height keeps
                // the image's h/w ratio but is capped at dip2px(240). For example, a 1080 screen
                // with 30px margins gives 1020, and an 800x1200 image would need 1530, so it is
                // capped at 720 if dip2px(240) is 720. Multiplying before the integer division
                // keeps the precision.
                params.width = ScreenUtils.instance(context).getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.space_30px) * 2;
                int imageHeight = params.width * image.getH() / image.getW();
                int maxIageHeight = ScreenUtils.instance(context).dip2px(240);
                params.height = Math.min(maxIageHeight, imageHeight);
                final String url = image.getSrc();
                FrescoUtils.loadSimpleDraweeViewByTag(replyViewHolder.sdvImage, url);
                replyViewHolder.sdvImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.jumpToGalleryWithUrl(context, url);
                    }
                });
            } else {
                replyViewHolder.sdvImage.setVisibility(View.GONE);
            }
            // The icon's selected state mirrors isThumbs, and it is set again here so a recycled
            // holder does not keep another reply's state.
            if (item.isThumbs())
                replyViewHolder.ivZan.setSelected(true);
            else
                replyViewHolder.ivZan.setSelected(false);
            FrescoUtils.loadSimpleDraweeViewByTag(replyViewHolder.sdvAvatar, item.getAvatar());
            // The position is captured when the row is bound, and dealZan looks the reply up again
            // by that position.
            replyViewHolder.ivZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealZan(replyViewHolder.ivZan, replyViewHolder.tvThumbsCount, position);
                }
            });
            // When the logged-in user wrote the reply, the more button opens a delete dialog
            // (action 2) that reports back through deleteCallBack. Otherwise it opens a report
            // dialog (action 1, report type "2") with no callback.
            if (XsjApp.getInstance().getUserInfo() != null &&
                    XsjApp.getInstance().getUserInfo().getUserId() != null
                    && XsjApp.getInstance().getUserInfo().getUserId().equals(item.getUserId())) {
                replyViewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentActionDialog dialog = new CommentActionDialog(activity, R.style.reportdialog);
                        dialog.setText(context.getResources().getString(R.string.delete));
                        dialog.setAction(2);
                        dialog.setObjId(item.getId());
                        dialog.setPosition(position);
                        dialog.setDeleteCallback(ThemeDetailAdapter.this);
                        dialog.show();
                    }
                });

            } else {

                replyViewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommentActionDialog dialog = new CommentActionDialog(activity, R.style.reportdialog);
                        dialog.setText(context.getResources().getString(R.string.report));
                        dialog.setReportType("2");
                        dialog.setAction(1);
                        dialog.setObjId(item.getId());
                        dialog.setPosition(position);
                        dialog.show();
                    }
                });
            }
        }
    }

    /**
     * Without a login this only opens the login screen. With a login it flips the reply's thumbs
     * flag, changes its count by one and updates the icon and the count text at once. The request
     * is sent without waiting, and its response is only logged on success, so it never changes the
     * local state.
     */
    private void dealZan(ImageView ivZan, TextView tvThumbsCount, int position) {
        if (XsjApp.getInstance().isLogin()) {
            ReplyItem item = replyItemCache.get(position);
            if (item.isThumbs()) {
                item.setThumbs(false);
                item.setThumbsCount(item.getThumbsCount() - 1);
                ivZan.setSelected(false);
                cancelZan(item);
            } else {
                ivZan.setSelected(true);
                item.setThumbs(true);
                addZan(item);
                item.setThumbsCount(item.getThumbsCount() + 1);
            }
            tvThumbsCount.setText(String.valueOf(item.getThumbsCount()));
        } else {
            UIHelper.jumpToLoginIndex(activity);
        }
    }

    /**
     * Posts the reply id with objType "1" to THEME_ZAN_DEL, and a success is only logged.
     */
    private void cancelZan(ReplyItem item) {
        BaseReq req = new BaseReq();
        req.addContent("objId", item.getId());
        req.addContent("objType", "1");
        HttpConnection.getInstance().sendPostReq(NetworkApi.THEME_ZAN_DEL, HttpType.POST,
                BaseResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean success, Object response) {
                        if (success) {
                            Logger.debug("cancel zan success");
                        }
                    }
                }, req.getContent());
    }

    /**
     * Posts the same fields as cancelZan to THEME_ZAN_ADD, and a success is only logged.
     */
    private void addZan(ReplyItem item) {
        BaseReq req = new BaseReq();
        req.addContent("objId", item.getId());
        req.addContent("objType", "1");
        HttpConnection.getInstance().sendPostReq(NetworkApi.THEME_ZAN_ADD, HttpType.POST,
                BaseResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean success, Object response) {
                        if (success) {
                            Logger.debug("add zan success");
                        }
                    }
                }, req.getContent());
    }

    /**
     * Rebuilds the pair rows on every bind, so it removes the old views first because the holder
     * may be recycled. It needs at least two images. An odd count drops the last one so that every
     * row has a pair: 5 images give rows (0,1) and (2,3), and image 4 is not shown. Any exception
     * is logged and leaves the rows added so far.
     */
    private void onBindImageGridViewHolder(RecyclerView.ViewHolder suceHolder, int position) {
        ImageGridViewHolder holder = (ImageGridViewHolder) suceHolder;
        TopicModuleItem topicModuleItem = moduleItemCache.get(position);
        holder.linearLayout.removeAllViews();
        try {
            if (topicModuleItem.getImageInfos() != null && topicModuleItem.getImageInfos().size() > 1) {
                int size = topicModuleItem.getImageInfos().size();
                if (size % 2 > 0)
                    size -= 1;
                for (int i = 0; i < size; i += 2) {
                    final StyleImageInfo leftItem = topicModuleItem.getImageInfos().get(i);
                    final StyleImageInfo rightItem = topicModuleItem.getImageInfos().get(i + 1);
                    View view = View.inflate(context, R.layout.double_image, null);
                    SimpleDraweeView ivLeft = (SimpleDraweeView) view.findViewById(R.id.iv_image_left);
                    SimpleDraweeView ivRight = (SimpleDraweeView) view.findViewById(R.id.iv_image_right);
                    RelativeLayout rlClickTipLeft = (RelativeLayout) view.findViewById(R.id.rl_click_to_see_left);
                    RelativeLayout rlClickTipRight = (RelativeLayout) view.findViewById(R.id.rl_click_to_see_right);
                    rlClickTipLeft.setVisibility(View.GONE);
                    rlClickTipRight.setVisibility(View.GONE);

                    // Both cells get the width and height of whichever image in the pair is
                    // taller, and the right image wins a tie, so the row has one even height. For
                    // example, left 300x400 and right 600x500 give both cells a ratio of 600/500 =
                    // 1.2.
                    int imageHeight = (leftItem.getImageHegiht() > rightItem.getImageHegiht() ? leftItem.getImageHegiht() : rightItem.getImageHegiht());
                    int imageWidth = leftItem.getImageHegiht() > rightItem.getImageHegiht() ? leftItem.getImageWidth() : rightItem.getImageWidth();
                    if (imageWidth > 0 && imageHeight > 0) {
                        ivLeft.setAspectRatio((imageWidth * 1.0f) / (imageHeight));
                        ivRight.setAspectRatio(imageWidth * 1.0f / imageHeight);
                    }
                    // A tap opens the image's link and records a statistic, or opens the gallery
                    // when there is no link. No listener is set when the URL is empty.
                    if (!TextUtils.isEmpty(leftItem.getImageUrl())) {
                        FrescoUtils.loadSimpleDraweeViewByTag(ivLeft, leftItem.getImageUrl());
                        ivLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (!TextUtils.isEmpty(leftItem.getLink())) {
                                        UIHelper.startActivity(context, leftItem.getLink());
                                        StatisticsUtils.addTopicImageOnclick(context, leftItem.getLink());
                                    } else
                                        UIHelper.jumpToGalleryWithUrl(context, leftItem.getImageUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // The click tip shows only when there is a link and isLinkHidden returns 0.
                    if (!TextUtils.isEmpty(leftItem.getLink()) && leftItem.isLinkHidden() == 0) {
                        rlClickTipLeft.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(rightItem.getImageUrl())) {
                        FrescoUtils.loadSimpleDraweeViewByTag(ivRight, rightItem.getImageUrl());
                        ivRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (!TextUtils.isEmpty(rightItem.getLink())) {
                                        UIHelper.startActivity(context, rightItem.getLink());
                                        StatisticsUtils.addTopicImageOnclick(context, rightItem.getLink());
                                    } else
                                        UIHelper.jumpToGalleryWithUrl(context, rightItem.getImageUrl());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(rightItem.getLink()) && rightItem.isLinkHidden() == 0) {
                        rlClickTipRight.setVisibility(View.VISIBLE);
                    }
                    holder.linearLayout.addView(view);
                }
            }
        } catch (Exception e) {
            Logger.e("onBindImageGridViewHolder", e.toString());
        }
    }

    /**
     * Resets the visibility first because the holder may have been hidden before. With replies and
     * more to load, it shows the progress bar and the load_more text. At the end, it hides the
     * item view and sets no_more_tip. With no replies, it shows only the bkg_f background.
     */
    private void onBindLoadMoreViewHolder(RecyclerView.ViewHolder holder, int position) {
        FooterViewHolder foorHolder = (FooterViewHolder) holder;
        foorHolder.itemView.setVisibility(View.VISIBLE);
        foorHolder.rvFooter.setVisibility(View.VISIBLE);
        if (replyItems.size() > 0) {
            if (!isEnd) {
                foorHolder.pb.setVisibility(View.VISIBLE);
                foorHolder.tipText.setVisibility(View.VISIBLE);
                foorHolder.tipText.setText(activity.getResources().getString(
                        R.string.load_more));
            } else {
                foorHolder.itemView.setVisibility(View.GONE);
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
     * Returns early when there is no module or text at this position, which leaves the holder as
     * it was.
     */
    private void onBindTextViewHolder(RecyclerView.ViewHolder suceHolder, int position) {
        final TopicModuleItem item = moduleItemCache.get(position);
        if (item == null || item.getTopicText() == null) {
            return;
        }
        TextVH holder = (TextVH) suceHolder;
        holder.textView.setText(item.getTopicText().getText());

        // The listener is set or cleared on every bind, so a recycled holder does not keep an
        // earlier row's link.
        if (!TextUtils.isEmpty(item.getTopicText().getLink())) {
            holder.textView.setOnClickListener(new View.OnClickListener() {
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
            holder.textView.setOnClickListener(null);
        }
        // A color string that Color.parseColor rejects falls back to text_color_3, the same as an
        // empty one.
        if (!TextUtils.isEmpty(item.getTopicText().getColor())) {
            try {
                holder.textView.setTextColor(Color.parseColor(item.getTopicText().getColor()));
            } catch (Exception e) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.text_color_3));
            }
        } else
            holder.textView.setTextColor(context.getResources().getColor(R.color.text_color_3));
        // A positive size goes through setTextSize(float), which uses sp units. Otherwise the
        // pixel size of text_size_15 is used.
        if (item.getTopicText().getSize() > 0)
            holder.textView.setTextSize(item.getTopicText().getSize());
        else
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_15));
        if (item.getTopicText().isBold()) {
            holder.textView.setTypeface(null, Typeface.BOLD);
        } else {
            holder.textView.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * With no cover URL it clears the image and stops there, so the header block keeps the state
     * of an earlier bind.
     */
    private void onBindCoverImageViewHolder(RecyclerView.ViewHolder suceHolder, int position) {
        final TopicModuleItem item = moduleItemCache.get(position);
        CoverVH holder = (CoverVH) suceHolder;
        if (item == null || item.getCoverImage() == null || TextUtils.isEmpty(item.getCoverImage().getImageUrl())) {
            holder.imageView.setImageURI((Uri) null);
            return;
        }
        final StyleImageInfo styleImageInfo = item.getCoverImage();
        // The aspect ratio is width over height and is set only when both are positive; for
        // example, 750x500 gives 1.5.
        if (styleImageInfo.getImageHegiht() > 0 && styleImageInfo.getImageWidth() > 0)
            holder.imageView.setAspectRatio((styleImageInfo.getImageWidth() * 1.0f) / styleImageInfo.getImageHegiht());
        if (topicBaseInfo != null && !topicBaseInfo.isTopicInfoEmpty()) {
            holder.llTopicBaseInfo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(topicBaseInfo.getPublishTime())) {
                holder.tvPublishTime.setText(topicBaseInfo.getPublishTime());
            }
            if (!TextUtils.isEmpty(topicBaseInfo.getAuthor())) {
                holder.tvAuthor.setText(String.format(context.getString(R.string.topic_author),topicBaseInfo.getAuthor()));
                holder.tvAuthor.setVisibility(View.VISIBLE);
            }else{
                holder.tvAuthor.setVisibility(View.GONE);
            }

            holder.tvReadCount.setText(String.valueOf(topicBaseInfo.getReadCount()));

        } else {
            holder.llTopicBaseInfo.setVisibility(View.GONE);
        }
        // The tag holds the last URL loaded into this view, so the image is loaded again only when
        // the URL differs and a rebind of the same cover does not reload it.
        String tag = "";
        if (holder.imageView.getTag() != null)
            tag = (String) holder.imageView.getTag();
        if (!styleImageInfo.getImageUrl().equals(tag)) {
            FrescoUtils.loadSimpleDraweeViewByTag(holder.imageView, styleImageInfo.getImageUrl());
            holder.imageView.setTag(styleImageInfo.getImageUrl());
        }

        // A listener is only added when there is a link.
        if (!TextUtils.isEmpty(styleImageInfo.getLink())) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Sets the blank view's height in pixels to the module's spacing value.
     */
    private void onBindSpacingViewHolder(RecyclerView.ViewHolder suceHolder, int position) {
        TopicDetailBlankVH holder = (TopicDetailBlankVH) suceHolder;
        holder.ivBlank.getLayoutParams().height = moduleItemCache.get(position).getSpacing();
    }

    /**
     * Always shows the same line drawable and hides the click tip.
     */
    private void onBindLineViewHolder(RecyclerView.ViewHolder suceHolder, int position) {
        TopicDetailImageVH holder = (TopicDetailImageVH) suceHolder;
        holder.imageView.setImageResource(R.drawable.topic_line);
        holder.clickTip.setVisibility(View.GONE);

    }

    /**
     * Stops when no image is cached here, which happens when an IMAGES module had a null list and
     * so took a single row.
     */
    private void onBindImageViewHolder(RecyclerView.ViewHolder suceHolder, final int position) {
        final StyleImageInfo styleImageInfo = imagesUrlCache.get(position);
        if (styleImageInfo == null) {
            return;
        }
        final TopicDetailImageVH holder = (TopicDetailImageVH) suceHolder;
        if (TextUtils.isEmpty(styleImageInfo.getImageUrl())) {
            holder.imageView.setImageURI((Uri) null);
            return;
        }
        if (styleImageInfo.getImageHegiht() > 0 && styleImageInfo.getImageWidth() > 0)
            holder.imageView.setAspectRatio((styleImageInfo.getImageWidth() * 1.0f) / styleImageInfo.getImageHegiht());
        // Sets the click tip once the final image has loaded, showing it only when there is a link
        // and isLinkHidden returns 0.
        ControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable final ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                if (!TextUtils.isEmpty(styleImageInfo.getLink()) && styleImageInfo.isLinkHidden() == 0) {
                    holder.clickTip.setVisibility(View.VISIBLE);
                } else {
                    holder.clickTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };
        // The controller is built and the tag updated only when the URL differs from the tag. When
        // it matches, the earlier image and tip state stay in place.
        String tag = "";
        if (holder.imageView.getTag() != null)
            tag = (String) holder.imageView.getTag();
        if (!styleImageInfo.getImageUrl().equals(tag)) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setAutoPlayAnimations(true)
                    .setOldController(holder.imageView.getController())
                    .setUri(Uri.parse(styleImageInfo.getImageUrl()))
                    .build();
            holder.imageView.setController(controller);
            holder.imageView.setTag(styleImageInfo.getImageUrl());

        }
        // A tap opens the image's link and records a statistic, or opens the gallery when there is
        // no link.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!TextUtils.isEmpty(styleImageInfo.getLink())) {
                        UIHelper.startActivity(context, styleImageInfo.getLink());
                        StatisticsUtils.addTopicImageOnclick(context, styleImageInfo.getLink());
                    } else
                        UIHelper.jumpToGalleryWithUrl(context, styleImageInfo.getImageUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Positions with no entry count as not last.
     */
    public boolean isImageLastInGroup(int position) {
        return imagesLast.get(position) == null ? false : imagesLast.get(position);
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    /**
     * Rebuilds all position caches when count is below 0, then returns the cached count. With no
     * modules set, it returns 0.
     */
    @Override
    public int getItemCount() {
        // With no modules, count keeps its value, and Math.max turns -1 into 0.
        if (moduleItems == null) {
        } else if (count < 0) {
            count = 0;
            for (TopicModuleItem moduleItem : moduleItems) {
                int type = getViewType(moduleItem.getType());
                // Example: modules COVER, then IMAGES with URLs a, "", b, then TEXT, plus 2
                // replies. The cover goes to 0, then a to 1 and b to 2 with imagesLast(2)=true,
                // then the text to 3, the replies to 4 and 5, the footer to 6, and count ends at
                // 7.
                if (getViewType(IMAGES) == type && moduleItem.getImageInfos() != null) {
                    int imageSize = 0;
                    for (int i = 0; i < moduleItem.getImageInfos().size(); i++) {
                        StyleImageInfo info = moduleItem.getImageInfos().get(i);
                        if (!TextUtils.isEmpty(info.getImageUrl())) {
                            positionTypeCache.put(count + imageSize, type);
                            imagesUrlCache.put(count + imageSize, info);
                            imagesLast.put(count + imageSize, false);
                            imageSize++;
                        }
                        // The last stored image of the module is flagged as the last of its group.
                        if (i == moduleItem.getImageInfos().size() - 1 && imageSize > 0) {
                            imagesLast.put(count + imageSize - 1, true);
                        }
                    }
                    count += imageSize;
                } else {
                    moduleItemCache.put(count, moduleItem);
                    positionTypeCache.put(count, type);
                    count += 1;
                }
            }
            // The footer row is added only when there is at least one reply.
            if (replyItems.size() > 0) {
                for (int i = 0; i < replyItems.size(); i++) {
                    positionTypeCache.put(count + i, getViewType(REPLY));
                    replyItemCache.put(count + i, replyItems.get(i));
                }
                firstReplyPosition = count;
                count += replyItems.size();
                positionTypeCache.put(count, getViewType(WALL_LOAD_MORE));
                count += 1;
            }
        }
        return Math.max(count, 0);
    }

    /**
     * Reflects the last rebuild and stays 0 until a rebuild has counted replies.
     */
    public int getFirstReplyPosition() {
        return firstReplyPosition;
    }

    /**
     * Keeps the caller's list and marks the caches stale, and the caller has to notify the
     * adapter.
     */
    public void setTopicModules(List<TopicModuleItem> items) {
        this.moduleItems = items;
        count = -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions with no entry read as 0, which is BLANK.
        return positionTypeCache.get(position) == null ? 0 : positionTypeCache.get(position);
    }

    /**
     * Searches ids from 0 up for the given key. A null, empty or unknown key returns 0, which is
     * BLANK.
     */
    public int getViewType(String type) {
        for (int i = 0; i < viewType.values().size(); i++) {
            if (!TextUtils.isEmpty(type) && type.equals(viewType.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Empties the current list, then takes the caller's list as the new one if it is not empty.
     * Unlike the add methods, it leaves count unchanged.
     */
    public void setReplyItems(List<ReplyItem> replyItems) {
        this.replyItems.clear();
        if (replyItems != null && replyItems.size() > 0) {
            this.replyItems = replyItems;
        }

    }

    /**
     * Puts the new reply first and marks the caches stale, and the caller has to notify the
     * adapter.
     */
    public void addReplyItem(ReplyItem item) {
        replyItems.add(0, item);
        count = -1;
    }

    @Override
    public void deleteCallBack(int position, String id) {
        replyItems.remove(replyItemCache.get(position));
        count = -1;
        notifyDataSetChanged();
    }

    /**
     * Adds the replies at the end and marks the caches stale, and the caller has to notify the
     * adapter.
     */
    public void addReplyItems(List<ReplyItem> replies) {
        replyItems.addAll(replies);
        count = -1;
    }

    /**
     * Holds the single text view of a TEXT module row.
     */
    class TextVH extends BaseViewHolder {
        TextView textView;

        public TextVH(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_text);
            textView = (TextView) itemView.findViewById(R.id.tv_topic_text);
        }
    }

    /**
     * Holds the cover image and the header block filled from topicBaseInfo.
     */
    class CoverVH extends BaseViewHolder {
        SimpleDraweeView imageView;
        LinearLayout llTopicBaseInfo;
        TextView tvReadCount, tvAuthor, tvPublishTime;

        public CoverVH(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_cover_image);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_topic_cover_image);
            llTopicBaseInfo = (LinearLayout) itemView.findViewById(R.id.ll_topic_base_info);
            tvReadCount = (TextView) itemView.findViewById(R.id.tv_topic_read_count);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_topic_author);
            tvPublishTime = (TextView) itemView.findViewById(R.id.tv_topic_publish_time);
        }
    }

    /**
     * The container that onBindImageGridViewHolder fills with one double_image row for each pair.
     */
    class ImageGridViewHolder extends BaseViewHolder {
        LinearLayout linearLayout;

        public ImageGridViewHolder(Context context, ViewGroup parent) {
            super(context, parent, R.layout.topic_detail_image_double);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.ll_double_image_list);
        }
    }
}
