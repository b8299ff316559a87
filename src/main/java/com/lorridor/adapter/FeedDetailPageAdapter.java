/*
 * Turns one FeedDetailResp and a growing list of comments into a flat, typed list of RecyclerView
 * rows for an article detail page. getItemCount rebuilds position-keyed caches whenever setResp or
 * addComments has set needToCount. getItemViewType, onCreateViewHolder and onBindViewHolder all
 * read those same caches by adapter position. Each bind method takes its row data from resp or a
 * cache and wires clicks that open links, the video player or the image gallery, or that send
 * follow and unfollow requests whose callbacks update resp and the button on the UI thread. While
 * a comment page token is held and the end flag is clear, the comment footer asks the load-more
 * listener for the next page.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.activity.FeedDetailActivity;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.Comment;
import com.lorridor.bean.FeedDetailModule;
import com.lorridor.bean.FeedItem;
import com.lorridor.bean.FeedItemTag;
import com.lorridor.bean.GoodsGroup;
import com.lorridor.bean.Image;
import com.lorridor.bean.StyleLabelInfo;
import com.lorridor.database.dao.HistoryFeedDao;
import com.lorridor.ijkplayer.activity.VideoActivity;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.FeedDetailResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.textviewspan.RichTextUtil;
import com.lorridor.ui.widget.GoodsGridIndicator;
import com.lorridor.ui.widget.ImageLoadingDrawable;
import com.lorridor.ui.widget.StyleLabelView;
import com.lorridor.ui.widget.TipDialog;
import com.lorridor.utils.DeviceInfoUtil;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.SharedPreferencesUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.CommentFootViewHolder;
import com.lorridor.viewholder.CommentViewHolder;
import com.lorridor.viewholder.FeedCoverImageViewHolder;
import com.lorridor.viewholder.FeedDetailHeadVH;
import com.lorridor.viewholder.FeedDividerWithoutViewHolder;
import com.lorridor.viewholder.FeedImageViewHolder;
import com.lorridor.viewholder.FeedMoreCoverViewHolder;
import com.lorridor.viewholder.FeedSingleViewHolder;
import com.lorridor.viewholder.FeedTagsViewHolder;
import com.lorridor.viewholder.GoodsGridVH;
import com.lorridor.viewholder.ModuleImageVH;
import com.lorridor.viewholder.ModuleTextVH;
import com.lorridor.viewholder.VideoTitleViewHolder;
import com.lorridor.viewholder.VideoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体文章详情
 */
public class FeedDetailPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row type keys. They only need to be distinct and nonzero. They are stored in typeCache and
     * matched in onCreateViewHolder and onBindViewHolder, and a key of 0 falls through both
     * switches.
     */
    private static final int TYPE_VIDEO = 0x01;
    private static final int TYPE_HEAD = 0x02;
    private static final int TYPE_MODULE_TEXT = 0x03;
    private static final int TYPE_MODULE_IMAGE = 0x04;
    private static final int TYPE_TAGS = 0x05;
    private static final int TYPE_RELATIVE_GOODS_TITLE = 0x06;
    private static final int TYPE_RELATIVE_GOODS = 0x07;
    private static final int TYPE_COMMENT_TITLE = 0x08;
    private static final int TYPE_COMMENT = 0x09;
    private static final int TYPE_COMMENT_FOOT = 0x0a;
    private static final int TYPE_MORE_TITLE = 0x0b;
    private static final int TYPE_MORE_SMALL = 0x0c;
    private static final int TYPE_MORE_LARGE = 0x0d;
    private static final int TYPE_TITLE = 0x0e;
    private static final int TYPE_MORE_COVER = 0x0f;
    private static final int TYPE_COVER_IMAGE = 0x10;

    /**
     * The follow handlers cast this context to FeedDetailActivity and BaseActivity, so it has to
     * be the hosting activity and not an application context.
     */
    private Context context;
    /**
     * Stays null until setResp runs. Until then typeCache stays empty and getItemCount returns 0,
     * so no bind method reads it.
     */
    private FeedDetailResp resp;


    /**
     * Maps each adapter position, from 0 up to the row count, to its row type. Its size is the
     * value getItemCount returns.
     */
    private SparseIntArray typeCache = new SparseIntArray();
    /**
     * These side caches use the same position keys as typeCache. Each holds entries only at
     * positions of its own row type, so a bind method looks up its data with the position it was
     * given.
     */
    private SparseArray<String> moduleTextCache = new SparseArray<>();
    private SparseArray<Image> moduleImageCache = new SparseArray<>();
    /**
     * Holds every module image in display order. The gallery gets the whole list plus the tapped
     * image's index, so the user can page through all article images.
     */
    private List<Image> moduleImageList = new ArrayList<>();
    private SparseArray<Comment> commentCache = new SparseArray<>();
    private SparseArray<FeedItem> feedCache = new SparseArray<>();

    /**
     * A non-null reply listener takes comment taps. When it is null, a tap opens the comment page
     * link instead.
     */
    private FeedDetailActivity.OnCommentReplyListener onCommentReplyListener;
    private OnPlayVideoListener onPlayVideoListener;
    /**
     * Called from the comment footer bind while wp is non-empty and isEnd is false.
     */
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Paging token and end flag taken from the first comment page in setResp. Together they decide
     * which of its two forms the comment footer shows.
     */
    private String wp;
    private boolean isEnd;
    /**
     * Comments in load order. setResp and addComments append to it, and getItemCount turns each
     * entry into one comment row.
     */
    private List<Comment> comments = new ArrayList<>();

    /**
     * Selected goods group tab. It is changed by indicator taps in bindGoods and used there to
     * pick which group's items fill the grid.
     */
    private int index = 0;
    /**
     * Set by setResp and addComments, cleared after a rebuild. getItemCount is called often, so
     * the layout is recomputed only when the data has changed.
     */
    private boolean needToCount = false;

    public FeedDetailPageAdapter(Context context) {
        this.context = context;
    }

    /**
     * The goods title, comment title and more title rows share FeedDividerWithoutViewHolder. Their
     * bind methods then show or hide its title, count and see-all views.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_COVER_IMAGE:
                holder = new FeedCoverImageViewHolder(context, parent);
                break;
            case TYPE_VIDEO:
                holder = new VideoViewHolder(context, parent);
                break;
            case TYPE_HEAD:
                holder = new FeedDetailHeadVH(context, parent);
                break;
            case TYPE_MODULE_TEXT:
                holder = new ModuleTextVH(context, parent);
                break;
            case TYPE_MODULE_IMAGE:
                holder = new ModuleImageVH(context, parent);
                break;
            case TYPE_TAGS:
                holder = new FeedTagsViewHolder(context, parent);
                break;
            case TYPE_RELATIVE_GOODS_TITLE:
                holder = new FeedDividerWithoutViewHolder(context, parent);
                break;
            case TYPE_RELATIVE_GOODS:
                holder = new GoodsGridVH(context, parent);
                break;
            case TYPE_COMMENT_TITLE:
                holder = new FeedDividerWithoutViewHolder(context, parent);
                break;
            case TYPE_COMMENT:
                holder = new CommentViewHolder(context, parent);
                break;
            case TYPE_COMMENT_FOOT:
                holder = new CommentFootViewHolder(context, parent);
                break;
            case TYPE_MORE_TITLE:
                holder = new FeedDividerWithoutViewHolder(context, parent);
                break;
            case TYPE_MORE_SMALL:
                holder = new FeedSingleViewHolder(context, parent);
                break;
            case TYPE_MORE_LARGE:
                holder = new FeedImageViewHolder(context, parent);
                break;
            case TYPE_TITLE:
                holder = new VideoTitleViewHolder(context, parent);
                break;
            case TYPE_MORE_COVER:
                holder = new FeedMoreCoverViewHolder(context, parent);
                break;

        }
        // Any type not listed, including the 0 that SparseIntArray returns for a missing key, gets
        // an empty BlankVH so this method never returns null.
        if (holder == null) {
            holder = new BlankVH(context, parent);
        }
        return holder;
    }

    /**
     * Dispatches on the holder's type, which came from typeCache for this position. The bind
     * methods then read the side caches by the same position, so the caches must match the layout
     * the RecyclerView last counted.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_COVER_IMAGE:
                bindCoverImage(holder, position);
                break;
            case TYPE_VIDEO:
                bindVideoVH(holder, position);
                Logger.i("onBindViewHolder", "video");
                break;
            case TYPE_HEAD:
                bindHeadVH(holder, position);
                Logger.i("onBindViewHolder", "head");
                break;
            case TYPE_MODULE_TEXT:
                bindModuleTextVH(holder, position);
                Logger.i("onBindViewHolder", "module_text");
                break;
            case TYPE_MODULE_IMAGE:
                bindModuleImageVH(holder, position);
                Logger.i("onBindViewHolder", "module_image");
                break;
            case TYPE_TAGS:
                bindFeedTagsVH(holder, position);
                Logger.i("onBindViewHolder", "tags");
                break;
            case TYPE_RELATIVE_GOODS_TITLE:
                bindGoodsTitle(holder, position);
                Logger.i("onBindViewHolder", "goods_title");
                break;
            case TYPE_RELATIVE_GOODS:
                bindGoods(holder, position);
                Logger.i("onBindViewHolder", "goods");
                break;
            case TYPE_COMMENT_TITLE:
                bindCommentTitle(holder, position);
                Logger.i("onBindViewHolder", "comment_title");
                break;
            case TYPE_COMMENT:
                bindComment(holder, position);
                Logger.i("onBindViewHolder", "comment");
                break;
            case TYPE_COMMENT_FOOT:
                bindCommentFoot(holder, position);
                Logger.i("onBindViewHolder", "comment_foot");
                break;
            case TYPE_MORE_TITLE:
                bindMoreTitle(holder, position);
                Logger.i("onBindViewHolder", "more_title");
                break;
            case TYPE_MORE_SMALL:
                bindMoreSmall(holder, position);
                Logger.i("onBindViewHolder", "more_small");
                break;
            case TYPE_MORE_LARGE:
                bindMoreLarge(holder, position);
                Logger.i("onBindViewHolder", "more_large");
                break;
            case TYPE_TITLE:
                bindTitle(holder, position);
                break;
            case TYPE_MORE_COVER:
                bindCoverVH(holder, position);
                break;

        }
    }

    /**
     * With a positive width and height, the image is loaded by tag and the view gets a
     * width/height aspect ratio: an 800x600 cover gives 1.333. Otherwise it is loaded plainly and
     * keeps its layout's ratio. An empty source leaves the view untouched.
     */
    private void bindCoverImage(RecyclerView.ViewHolder holder, int position) {
        if (resp.getCoverImage() != null && !TextUtils.isEmpty(resp.getCoverImage().getSrc())) {
            final FeedCoverImageViewHolder vh = (FeedCoverImageViewHolder) holder;
            if (resp.getCoverImage().getW() > 0 && resp.getCoverImage().getH() > 0) {
                FrescoUtils.loadSimpleDraweeViewByTag(vh.sdvCoverImage, resp.getCoverImage().getSrc());
                vh.sdvCoverImage.setAspectRatio(resp.getCoverImage().getW() * 1.0f / resp.getCoverImage().getH());
            } else {
                FrescoUtils.loadSimpleDraweeView(resp.getCoverImage().getSrc(), vh.sdvCoverImage);
            }
        }
    }

    /**
     * Shows the article title in a VideoTitleViewHolder, which getItemCount places only when the
     * title is non-empty.
     */
    private void bindTitle(RecyclerView.ViewHolder holder, int position) {
        final VideoTitleViewHolder vh = (VideoTitleViewHolder) holder;
        vh.tvTitle.setText(resp.getTitle());

    }

    /**
     * Binds "more" items whose type is neither 1 nor 2. The image takes the item's own ratio when
     * both dimensions are positive, and a fixed ratio otherwise.
     */
    private void bindCoverVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedMoreCoverViewHolder) {
            final FeedItem feedItem = feedCache.get(position);

            if (feedItem != null) {
                FeedMoreCoverViewHolder vh = (FeedMoreCoverViewHolder) holder;
                vh.title.getPaint().setFakeBoldText(true);
                vh.title.setText(feedItem.getTitle());
                if (feedItem.getImage() != null && !TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feedItem.getImage().getSrc());
                }
                if (feedItem.getImage() != null && feedItem.getImage().getW() > 0 && feedItem.getImage().getH() > 0) {
                    vh.image.setAspectRatio(feedItem.getImage().getW() * 1.0f / feedItem.getImage().getH());
                } else {
                    vh.image.setAspectRatio(1.8430034f);
                }
                // A positive read count shows the source row with the name and count and hides the
                // pink tag. A count of 0 or less shows only the pink tag, holding the name.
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
                // The video badge needs the video flag and also a video object with a non-empty
                // source, the same test the click handler uses to choose the player.
                if (feedItem.isHasVideo() && feedItem.getVideo()!=null&&!TextUtils.isEmpty(feedItem.getVideo().getSrc())) {
                    vh.video.setVisibility(View.VISIBLE);
                } else {
                    vh.video.setVisibility(View.GONE);
                }

                // A non-null tips object shows the tip image. When it is null the view is hidden,
                // so a recycled holder does not keep an older item's tip.
                if (feedItem.getTips() != null) {
                    vh.tip.setVisibility(View.VISIBLE);
                    FrescoUtils.loadFeedTip(feedItem.getTips(), vh.tip);
                } else {
                    vh.tip.setVisibility(View.GONE);
                }
                // A video item with a playable source opens VideoActivity with the saved night
                // mode flag. Every other case, including a video item with no source, opens the
                // item's link.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //if video
                        if (feedItem.isHasVideo()) {
                            if(feedItem.getVideo()!=null&&!TextUtils.isEmpty(feedItem.getVideo().getSrc())) {
                                VideoActivity.intentTo(context, feedItem.getVideo().getSrc(), true, SharedPreferencesUtils.getBoolean("night_mode", false));

                            }else{
                                UIHelper.startActivity(context,feedItem.getLink());
                            }
                        } else {
                            UIHelper.startActivity(context, feedItem.getLink());
                        }
                    }
                });
            }
        }
    }

    /**
     * Rows are laid out in a fixed order: cover, video, title, media head, modules, tags, goods
     * title and grid, comment title, comments, comment footer, more title, more items. Example:
     * cover plus title, mediaId, one text module, an images module with 2 images, 3 comments with
     * cmtCount 10, and 2 more items gives cover 0, title 1, head 2, text 3, images 4 and 5,
     * comment title 6, comments 7 to 9, footer 10 (since 10 > 3), more title 11, items 12 and 13,
     * so the count is 14.
     */
    @Override

    public int getItemCount() {
        if (resp != null && needToCount) {
            // Every cache is cleared first so no entry from the previous layout survives at a
            // position that now holds another type. Without this, moduleImageList would also
            // collect each image a second time.
            typeCache.clear();
            moduleTextCache.clear();
            moduleImageCache.clear();
            moduleImageList.clear();
            commentCache.clear();
            feedCache.clear();
            int count = 0;
            // The cover row needs a cover image object and a non-empty title. The image source
            // itself is checked later in bindCoverImage.
            if (this.resp.getCoverImage() != null && !TextUtils.isEmpty(this.resp.getTitle())) {
                typeCache.put(count, TYPE_COVER_IMAGE);
                count++;
            }

            if (this.resp.getVideo() != null) {
                typeCache.put(count, TYPE_VIDEO);
                count++;
            }
            if (!TextUtils.isEmpty(this.resp.getTitle())) {
                typeCache.put(count, TYPE_TITLE);
                count++;
            }
            //mediaId
            if (!TextUtils.isEmpty(this.resp.getMediaId())) {
                typeCache.put(count, TYPE_HEAD);
                count++;
            }
            // A text module makes one row only when its value is non-empty. The continue skips the
            // images test for it.
            if (this.resp.getModules() != null && this.resp.getModules().size() > 0) {
                for (FeedDetailModule feedDetailModule : this.resp.getModules()) {
                    if ("text".equals(feedDetailModule.getType()) && !TextUtils.isEmpty(feedDetailModule.getValue())) {
                        typeCache.put(count, TYPE_MODULE_TEXT);
                        moduleTextCache.put(count, feedDetailModule.getValue());
                        count++;
                        continue;
                    }
                    // An images module makes one row per image, each stored both by position and
                    // in moduleImageList, so 3 images take 3 positions in a row.
                    if ("images".equals(feedDetailModule.getType()) && feedDetailModule.getImages() != null && feedDetailModule.getImages().size() > 0) {
                        for (Image image : feedDetailModule.getImages()) {
                            typeCache.put(count, TYPE_MODULE_IMAGE);
                            moduleImageCache.put(count, image);
                            moduleImageList.add(image);
                            count++;
                        }
                    }
                }
            }
            if (this.resp.getTags() != null && this.resp.getTags().size() > 0) {
                typeCache.put(count, TYPE_TAGS);
                count++;
            }
            // Any non-empty goods group list adds exactly two rows, a title and a single grid. The
            // grid shows only the group at index.
            if (this.resp.getItemGroup() != null && this.resp.getItemGroup().size() > 0) {
                typeCache.put(count, TYPE_RELATIVE_GOODS_TITLE);
                count++;
                typeCache.put(count, TYPE_RELATIVE_GOODS);
                count++;
            }
            if (comments.size() > 0) {
                typeCache.put(count, TYPE_COMMENT_TITLE);
                count++;
                for (Comment comment : comments) {
                    typeCache.put(count, TYPE_COMMENT);
                    commentCache.put(count, comment);
                    count++;
                }
                // The footer is added only when the server's total is larger than the number of
                // loaded comments. At this point commentCache holds exactly one entry per item in
                // comments.
                if (resp.getCmtCount() > commentCache.size()) {
                    typeCache.put(count, TYPE_COMMENT_FOOT);
                    count++;
                }
            }

            if (this.resp.getMore() != null && this.resp.getMore().size() > 0) {
                typeCache.put(count, TYPE_MORE_TITLE);
                count++;
                // Type 1 becomes a large image row, type 2 a small row, and any other value a
                // cover row. Each item is stored in feedCache at its position.
                for (FeedItem feedItem : this.resp.getMore()) {

                    if (feedItem.getType() == 1) {
                        typeCache.put(count, TYPE_MORE_LARGE);
                    } else if (feedItem.getType() == 2) {
                        typeCache.put(count, TYPE_MORE_SMALL);

                    } else {
                        typeCache.put(count, TYPE_MORE_COVER);

                    }
                    feedCache.put(count, feedItem);
                    count++;
                }
            }
            needToCount = false;
        }
        return typeCache.size();
    }

    /**
     * A position with no entry yields SparseIntArray's default 0, which onCreateViewHolder turns
     * into a BlankVH.
     */
    @Override
    public int getItemViewType(int position) {
        return typeCache.get(position);
    }

    /**
     * Sizes the preview, sets a play overlay and a click handler, and may start playback right
     * away. Playback only happens when onPlayVideoListener is set, because playVideo calls it
     * without a null check.
     */
    private void bindVideoVH(RecyclerView.ViewHolder holder, int position) {
        final VideoViewHolder vh = (VideoViewHolder) holder;
        FrescoUtils.loadMaxWidthDraweeView(resp.getVideo().getImageSrc(), vh.sdvImage);
        // This scales the video to full screen width while keeping its aspect. A 1280x720 video on
        // a 1080 px wide screen gives 1080*720/1280 = 607 px. Multiplication happens before the
        // integer division, and a video width of 0 falls back to the screen width.
        final int height = resp.getVideo().getW() > 0
                ? ScreenUtils.instance(context).getScreenWidth() * resp.getVideo().getH() / resp.getVideo().getW()
                : ScreenUtils.instance(context).getScreenWidth();
        // The preview gets the full computed height. playVideo may shrink it later when playback
        // starts.
        vh.sdvImage.getLayoutParams().height = height;
        vh.sdvImage.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_video_play));
        // Plays at once when getNetworkType returns 2. For any other value it shows a confirmation
        // dialog, unless the app-wide isNoWifiPlayVideoConfirm flag is already set.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPlayVideoListener != null) {
                    int netType = DeviceInfoUtil.getNetworkType(context);
                    if (netType == 2) {
                        playVideo(vh, height);
                    } else {
                        if (!XsjApp.getInstance().isNoWifiPlayVideoConfirm) {
                            // The dialog width is three quarters of the screen width, using
                            // integer math: 1080 / 4 * 3 = 810.
                            new TipDialog.Builder(context, R.style.reportdialog, ScreenUtils.instance(context).getScreenWidth() / 4 * 3, 0)
                                    .cancelable(true)
                                    .tip(context.getString(R.string.no_wifi))
                                    .leftText(context.getString(R.string.watch))
                                    .leftTextColor(R.color.text_color_1)
                                    .rightText(context.getString(R.string.cancel))
                                    .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                                        @Override
                                        public void callback(TipDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                                        @Override
                                        public void callback(TipDialog dialog) {
                                            dialog.dismiss();
                                            // The flag lives on the application object, so after
                                            // one confirmation later taps anywhere in the app skip
                                            // this dialog.
                                            XsjApp.getInstance().isNoWifiPlayVideoConfirm = true;
                                            playVideo(vh, height);
                                        }
                                    })
                                    .show();
                        } else {
                            playVideo(vh, height);
                        }
                    }
                }
            }
        };
        vh.sdvImage.setOnClickListener(onClickListener);
        // When the network type is 2, playback starts during the bind. 500 ms later the click
        // handler runs again if the type is still 2, and that calls playVideo a second time
        // through the same path.
        if (onPlayVideoListener != null) {
            if (DeviceInfoUtil.getNetworkType(context) == 2) {
                playVideo(vh, height);
                // new Handler() binds to the looper of the calling thread. Binding happens on the
                // main thread, so the runnable runs there as well.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceInfoUtil.getNetworkType(context) == 2) {
                            onClickListener.onClick(vh.sdvImage);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Caps the height at the screen width and applies it to the preview before telling the
     * listener. A 720x1280 portrait video on a 1080 px screen computes 1080 * 1280 / 720 = 1920,
     * which is capped to 1080.
     */
    private void playVideo(VideoViewHolder vh, final int height) {
        int h = Math.min(height, ScreenUtils.instance(context).getScreenWidth());
        vh.sdvImage.getLayoutParams().height = h;
        onPlayVideoListener.onPlay(h, resp.getVideo().getSrc());
    }

    /**
     * Fills the media header from resp and wires the row and the follow button. The follow
     * button's look is driven by resp.isFollowed, which the follow callbacks also update.
     */
    private void bindHeadVH(RecyclerView.ViewHolder holder, int position) {
        final FeedDetailHeadVH vh = (FeedDetailHeadVH) holder;
        vh.tvMediaName.setText(resp.getSource());
        vh.tvTime.setText(resp.getTime());
        vh.tvTitle.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(resp.getAvatar())) {
            FrescoUtils.loadSimpleDraweeViewByTag(vh.headIcon, resp.getAvatar());
        }
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the header opens the media's own page link.
                UIHelper.startActivity(context, resp.getMediaLink());
            }
        });
        // Roles 1, 2 and 4 each show their own badge drawable. Roles 0 and 3 and any other value
        // hide the badge.
        switch (resp.getMediaRole()) {
                case 0:
                case 3:
                    vh.ivMediaRole.setVisibility(View.GONE);
                    break;
                case 1:
                    vh.ivMediaRole.setVisibility(View.VISIBLE);
                    vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_04_1);
                    break;
                case 2:
                    vh.ivMediaRole.setVisibility(View.VISIBLE);
                    vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_04_2);
                    break;
                case 4:
                    vh.ivMediaRole.setVisibility(View.VISIBLE);
                    vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_04_4);
                    break;
                default:
                    vh.ivMediaRole.setVisibility(View.GONE);
        }
        // Not followed gives an unselected button with the follow text, color_8 and a plus icon on
        // the left. Followed gives a selected button with the followed text, text_color_3 and no
        // icon.
        if (!resp.isFollowed()) {
            vh.tvFollow.setSelected(false);
            vh.tvFollow.setText(context.getString(R.string.follow));
            vh.tvFollow.setTextColor(context.getResources().getColor(R.color.color_8));
            vh.tvFollow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_red_plus), null, null, null);
        } else {
            vh.tvFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            vh.tvFollow.setTextColor(context.getResources().getColor(R.color.text_color_3));
            vh.tvFollow.setSelected(true);
            vh.tvFollow.setText(context.getString(R.string.followed));

        }
        // Reads resp.isFollowed at tap time, not at bind time, so a follow that succeeds after the
        // bind still leads to the unfollow branch.
        vh.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resp.isFollowed()) {
                    // Width is three quarters of the display width and height is three quarters of
                    // that, both with integer division: a 1080 px display gives 810 and 810 / 4 *
                    // 3 = 606.
                    new TipDialog.Builder(context, R.style.reportdialog, ((FeedDetailActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3, ((FeedDetailActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3 / 4 * 3)
                            .cancelable(true)
                            .tip(context.getString(R.string.unfollow_tip))
                            .tipColor(context.getResources().getColor(R.color.text_color_1))
                            .leftText(context.getString(R.string.cancel))
                            .leftTextColor(context.getResources().getColor(R.color.text_color_3))
                            .onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                                @Override
                                public void callback(TipDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .rightText(context.getString(R.string.confirm))
                            .rightTextColor(context.getResources().getColor(R.color.colorPrimary))
                            .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                                @Override
                                public void callback(TipDialog dialog) {
                                    // The request is sent first and the dialog dismissed after.
                                    // The button only changes later, in the request callback.
                                    cancelFollowMedia(vh.tvFollow, resp.getMediaId());
                                    dialog.dismiss();
                                }
                            })
                            .show();

                } else {
                    // Only a logged-in user gets a follow request. Anyone else is sent to the
                    // login screen through the BaseActivity cast of context.
                    if (XsjApp.getInstance().isLogin()) {
                        followMedia(vh.tvFollow, resp.getMediaId());
                    } else {
                        UIHelper.jumpToLoginIndex((BaseActivity) context);
                    }
                }
            }
        });

    }

    /**
     * The text comes from moduleTextCache at this position, which getItemCount fills only with
     * non-empty values. Link handling is attached only when the text holds a closing anchor tag.
     */
    private void bindModuleTextVH(RecyclerView.ViewHolder holder, int position) {
        ModuleTextVH vh = (ModuleTextVH) holder;
        vh.tv.setText(moduleTextCache.get(position));
        if (moduleTextCache.get(position).contains("</a>")) {
            RichTextUtil.attachHtmlLink(vh.tv);
        }
    }

    /**
     * Binds one image from an images module, and its style labels, by position.
     */
    private void bindModuleImageVH(RecyclerView.ViewHolder holder, int position) {
        final ModuleImageVH vh = (ModuleImageVH) holder;
        final Image image = moduleImageCache.get(position);
        // Both dimensions must be positive before a ratio is set, which also keeps the division
        // away from a zero height.
        if (image.getW() > 0 && image.getH() > 0) {
            vh.image.setAspectRatio(image.getW() * 1.0f / image.getH());
        }
        if (!TextUtils.isEmpty(image.getSrc())) {

            // A new controller is built on each bind with progressive rendering and auto-playing
            // animations, so animated images start by themselves.
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            ImageRequestBuilder requestBuilder = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(image.getSrc()))
                    .setProgressiveRenderingEnabled(true);
            // downscale very large images
            if (image.getW() > 4096 || image.getH() > 4096) {
                // Images larger than 4096 px on either side are decoded within a 1024 x 1024 box.
                requestBuilder.setResizeOptions(new ResizeOptions(1024, 1024));
            }
            ImageRequest request = requestBuilder.build();
            controller.setImageRequest(request);
            controller.setAutoPlayAnimations(true);
            vh.image.setController(controller.build());
            // In night mode a darkening overlay is drawn over the image. Otherwise the overlay is
            // cleared, because a recycled holder may still carry it.
            if (SharedPreferencesUtils.getBoolean("night_mode", false)) {
                vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_night_image_cover));
            } else {
                vh.image.getHierarchy().setControllerOverlay(null);
            }
        }
        // Holders are recycled, so labels from an earlier image are removed before new ones are
        // added.
        vh.rlLabelView.removeAllViews();
        if (image.getMarks() != null && image.getMarks().size() > 0 && image.getW() > 0 && image.getH() > 0) {
            vh.rlLabelView.setVisibility(View.VISIBLE);
            int screenWidth = ScreenUtils.instance(context).getScreenWidth();
            // The label layer spans the screen width minus a 14px side space on each side, with a
            // height taken from the image ratio. On a 1080 px screen with a 14 px space, width is
            // 1052, and a 1000x500 image (ratio 2.0) gives height 526.
            int width = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.space_14px) * 2;
            int height = (int) (width / (image.getW() * 1.0f / image.getH()));
            vh.rlLabelView.getLayoutParams().height = height;
            for (StyleLabelInfo styleLabelInfo : image.getMarks()) {
                // Because && binds tighter than ||, a mark is skipped when it is null or when both
                // coordinates are 0. A mark with only one zero coordinate is kept.
                if (styleLabelInfo == null || styleLabelInfo.getX() == 0 && styleLabelInfo.getY() == 0) {
                    continue;
                }
                StyleLabelView labelView = new StyleLabelView(context);
                // Marks are given in source image pixels and scaled to the layer. With the numbers
                // above, a mark at (500, 250) lands at 500 * 1052 / 1000 = 526 and 250 * 526 / 500
                // = 263.
                int labelViewX = styleLabelInfo.getX() * width / image.getW();
                int labelViewY = styleLabelInfo.getY() * height / image.getH();
                labelView.setDirectionAndText(styleLabelInfo.getDirection(), styleLabelInfo.getTitle(), labelViewX, labelViewY);
                vh.rlLabelView.addView(labelView);
            }
        } else {
            vh.rlLabelView.setVisibility(View.GONE);
        }
        vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery gets the full module image list and starts at the first entry equal
                // to this image.
                UIHelper.jumpToGalleryWithImages(context, moduleImageList, moduleImageList.indexOf(image));
            }
        });
    }
    /**
     * Rebuilds the tag flow from scratch on each bind. A tag with an empty title is logged and
     * left out.
     */
    private void bindFeedTagsVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedTagsViewHolder) {
            FeedTagsViewHolder vh = (FeedTagsViewHolder) holder;
            if (this.resp.getTags() != null && this.resp.getTags().size() > 0) {
                vh.flowLayout.removeAllViews();
                vh.flowLayout.setVisibility(View.VISIBLE);
                for (final FeedItemTag feedItemTag : this.resp.getTags()) {
                    if (TextUtils.isEmpty(feedItemTag.getTitle())) {
                        Logger.e("feed item tags", "data error");
                        continue;
                    }
                    // Each tag is inflated with no parent, so its layout parameters are set by
                    // hand just below.
                    View view = LayoutInflater.from(context).inflate(R.layout.textview_feed_item_tag, null, false);
                    TextView tag = (TextView) view.findViewById(R.id.tv_tag);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(lp);
                    // Margins are raw pixels: 30 after each tag and 20 below it.
                    marginLayoutParams.setMargins(0, 0, 30, 20);
                    view.setLayoutParams(marginLayoutParams);
                    tag.setText(feedItemTag.getTitle());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.startActivityByFeedTag(context, feedItemTag.getLink());
                        }
                    });
                    vh.flowLayout.addView(view);
                }
            } else {
                vh.flowLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Sets up the shared divider holder as the related goods title: title only, with no count and
     * no see-all.
     */
    private void bindGoodsTitle(RecyclerView.ViewHolder holder, int position) {
        FeedDividerWithoutViewHolder vh = (FeedDividerWithoutViewHolder) holder;
        vh.title.setVisibility(View.VISIBLE);
        vh.count.setVisibility(View.GONE);
        vh.seeAll.setVisibility(View.GONE);

        vh.title.setText(context.getResources().getString(R.string.related_good));
    }

    /**
     * Builds parallel lists of normal and selected icons, one pair per goods group in list order.
     * It then fills a new grid adapter with the items of the group at index.
     */
    private void bindGoods(RecyclerView.ViewHolder holder, int position) {
        GoodsGridVH vh = (GoodsGridVH) holder;
        List<String> iconNs = new ArrayList<>();
        List<String> iconSs = new ArrayList<>();
        for (GoodsGroup goodsGroup : this.resp.getItemGroup()) {
            iconNs.add(goodsGroup.getIconN());
            iconSs.add(goodsGroup.getIconS());
        }
        vh.indicator.setTabItemImage(iconNs, iconSs);
        vh.indicator.setOnItemClickListener(new GoodsGridIndicator.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                index = position;
                notifyDataSetChanged();
            }
        });
        Logger.i("bindGoods", "" + this.resp.getItemGroup().size());
        GoodsGridAdapter adapter = new GoodsGridAdapter(context);
        adapter.setGoodsGroupItems(this.resp.getItemGroup().get(index).getItems());
        vh.gridView.setAdapter(adapter);
    }

    /**
     * The count shown is the server total cmtCount, not the number of comments loaded so far.
     */
    private void bindCommentTitle(RecyclerView.ViewHolder holder, int position) {
        FeedDividerWithoutViewHolder vh = (FeedDividerWithoutViewHolder) holder;
        vh.title.setVisibility(View.VISIBLE);
        vh.count.setVisibility(View.VISIBLE);
        vh.seeAll.setVisibility(View.GONE);
        vh.title.setText(context.getResources().getString(R.string.comment_tip));
        vh.count.setText(String.valueOf(resp.getCmtCount()));
    }

    /**
     * Reads the comment for this position from commentCache. A missing entry leaves the holder as
     * it was.
     */
    private void bindComment(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder vh = (CommentViewHolder) holder;
        final Comment comment = commentCache.get(position);
        if (comment != null) {
            if (!TextUtils.isEmpty(comment.getAvatar())) {
                FrescoUtils.loadSimpleDraweeViewByTag(vh.headIcon, comment.getAvatar());
            }
            vh.tvUserName.setText(comment.getName());
            vh.tvContent.setText(comment.getContent());
            vh.tvTime.setText(comment.getTime());
            // The reply line is shown only when a reply name is present, and is hidden otherwise
            // so a recycled holder does not keep an older reply.
            if (!TextUtils.isEmpty(comment.getReplyName())) {
                vh.llReply.setVisibility(View.VISIBLE);
                vh.tvReplyName.setText(comment.getReplyName());
            } else {
                vh.llReply.setVisibility(View.GONE);
            }
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCommentReplyListener != null) {
                        onCommentReplyListener.onCommentClick(comment);
                    } else {
                        UIHelper.startActivity(context, resp.getCmtLink());
                    }
                }
            });
        }
    }

    /**
     * While a page token is held and isEnd is false, the footer shows the loading view and calls
     * onLoadMore on every bind. addComments and setIsEnd then change what the next bind shows. In
     * every other case it shows a text row that opens the comment page link.
     */
    private void bindCommentFoot(RecyclerView.ViewHolder holder, int position) {
        CommentFootViewHolder vh = (CommentFootViewHolder) holder;
        if (!TextUtils.isEmpty(wp) && !isEnd) {
            vh.tv.setVisibility(View.GONE);
            vh.footView.setVisibility(View.VISIBLE);
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        } else {
            vh.tv.setVisibility(View.VISIBLE);
            vh.footView.setVisibility(View.GONE);
            vh.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startActivity(context, resp.getCmtLink());
                }
            });
        }
    }

    /**
     * The more title shows see-all, and the whole row opens the media page link.
     */
    private void bindMoreTitle(RecyclerView.ViewHolder holder, int position) {
        FeedDividerWithoutViewHolder vh = (FeedDividerWithoutViewHolder) holder;
        vh.title.setVisibility(View.VISIBLE);
        vh.count.setVisibility(View.GONE);
        vh.seeAll.setVisibility(View.VISIBLE);
        vh.title.setText(context.getResources().getString(R.string.more_feed));

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startActivity(context, resp.getMediaLink());
            }
        });

    }

    /**
     * Hands the cached item to the holder's own bindData. A missing cache entry leaves the holder
     * unchanged.
     */
    private void bindMoreSmall(RecyclerView.ViewHolder holder, int position) {
        FeedSingleViewHolder vh = (FeedSingleViewHolder) holder;
        FeedItem feedItem = feedCache.get(position);
        if (feedItem != null) {
            vh.bindData(feedItem, true);
        }
    }

    /**
     * Binds a large image row from feedCache. The item is used without a null check, so the cache
     * must hold an entry at every TYPE_MORE_LARGE position, as getItemCount ensures.
     */
    private void bindMoreLarge(RecyclerView.ViewHolder holder, int position) {
        final FeedImageViewHolder vh = (FeedImageViewHolder) holder;
        final FeedItem feedItem = feedCache.get(position);
        vh.rlLabelView.removeAllViews();
        if (feedItem.getImage() != null) {
            // A GIF marks the gif badge and, when it has a GIF source, loads it with a new
            // controller. That controller reuses the view's previous one, fits the image to center
            // and shows a loading drawable.
            if (feedItem.getImage().isGif()) {
                vh.ivGif.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(feedItem.getImage().getGifSrc())) {

                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(feedItem.getImage().getGifSrc()))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                    if (!TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                        // here lowResUri, we can pass the same low res thumbnail uri.
                        // It will be displayed at first, then replaced by animated gif
                        controller.setLowResImageRequest(ImageRequest.fromUri(feedItem.getImage().getSrc()));
                    }
                    controller.setAutoPlayAnimations(true);
                    controller.setImageRequest(request);
                    controller.setOldController(vh.image.getController());
                    if (SharedPreferencesUtils.getBoolean("night_mode", false)) {
                        vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_night_image_cover));
                    } else {
                        vh.image.getHierarchy().setControllerOverlay(null);
                    }
                    vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    vh.image.getHierarchy().setProgressBarImage(new ImageLoadingDrawable(context));
                    vh.image.setController(controller.build());
                }
            } else {
                vh.ivGif.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                    // Before loading a static image by tag, the view's tag and controller are
                    // reset, since a GIF bind on this recycled holder may have set them.
                    vh.image.setTag(null);
                    vh.image.setController(null);
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feedItem.getImage().getSrc());

                }
            }
            // Labels are drawn only when the image has positive dimensions and the item has marks.
            // They use the same width, height and coordinate scaling as the module image rows.
            if (feedItem.getImage().getW() > 0 && feedItem.getImage().getH() > 0) {
                vh.image.setAspectRatio(feedItem.getImage().getW() * 1.0f / feedItem.getImage().getH());

                if (feedItem.getMarks() != null && feedItem.getMarks().size() > 0) {
                    vh.rlLabelView.setVisibility(View.VISIBLE);
                    int screenWidth = ScreenUtils.instance(context).getScreenWidth();
                    int width = screenWidth - context.getResources().getDimensionPixelOffset(R.dimen.space_14px) * 2;
                    int height = (int) (width / (feedItem.getImage().getW() * 1.0f / feedItem.getImage().getH()));
                    vh.rlLabelView.getLayoutParams().height = height;
                    for (StyleLabelInfo styleLabelInfo : feedItem.getMarks()) {
                        if (styleLabelInfo == null || styleLabelInfo.getX() == 0 && styleLabelInfo.getY() == 0) {
                            continue;
                        }
                        StyleLabelView labelView = new StyleLabelView(context);
                        int labelViewX = styleLabelInfo.getX() * width / feedItem.getImage().getW();
                        int labelViewY = styleLabelInfo.getY() * height / feedItem.getImage().getH();
                        labelView.setDirectionAndText(styleLabelInfo.getDirection(), styleLabelInfo.getTitle(), labelViewX, labelViewY);
                        vh.rlLabelView.addView(labelView);
                    }
                } else {
                    vh.rlLabelView.setVisibility(View.GONE);

                }
            } else {
                vh.rlLabelView.setVisibility(View.GONE);
            }

        }

        // The title is used if present, with the content as a fallback. When both are empty the
        // title view keeps its previous text.
        String content = feedItem.getTitle();
        if (TextUtils.isEmpty(content)) {
            content = feedItem.getContent();
        }
        if (!TextUtils.isEmpty(content)) {
            vh.title.setTextSize(16);
            // The title turns gray only when setChangeTitleColor enabled it and HistoryFeedDao
            // reports this item id as present.
            if (changeTitleColor && HistoryFeedDao.getInstance().getItemById(feedItem.getId())) {
                vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
            } else {
                vh.title.setTextColor(context.getResources().getColor(R.color.text_color_1));
            }
            // Pinned items get the pinned label in front of the text. Other items clear the label,
            // set plain text, and attach link handling only when the text holds a closing anchor
            // tag.
            if (feedItem.isTop()) {
                vh.title.setLabelAndContent(context.getResources().getString(R.string.setToTop), content);
            } else {
                vh.title.setLabelAndContent(null, content);
                vh.title.setText(content);
                if (content.contains("</a>")) {
                    RichTextUtil.attachHtmlLink(vh.title);

                }
            }

        }
        if (feedItem.getTips() != null) {
            vh.tip.setVisibility(View.VISIBLE);
            FrescoUtils.loadFeedTip(feedItem.getTips(), vh.tip);

        } else {
            vh.tip.setVisibility(View.GONE);
        }

        // The cart row and its item count appear only when the item has goods.
        if (feedItem.isHasItem()) {
            vh.llShopCar.setVisibility(View.VISIBLE);
            vh.tvShopCartCount.setText(String.valueOf(feedItem.getItemCount()));
        } else {
            vh.llShopCar.setVisibility(View.GONE);

        }

        FrescoUtils.loadSimpleDraweeView(feedItem.getAvatar(), vh.sdvAvatar);
        switch (feedItem.getMediaRole()) {
            case 0:
            case 3:
                vh.ivMediaRole.setVisibility(View.GONE);
                break;
            case 1:
                vh.ivMediaRole.setVisibility(View.VISIBLE);
                vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_1);
                break;
            case 2:
                vh.ivMediaRole.setVisibility(View.VISIBLE);
                vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_2);
                break;
            case 4:
                vh.ivMediaRole.setVisibility(View.VISIBLE);
                vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_02_4);
                break;
            default:
                vh.ivMediaRole.setVisibility(View.GONE);
        }
        vh.res.setText(feedItem.getName());
        // An image count of 2 or more shows, for example, 3 followed by the picture string, with a
        // small shadow. A count of 1 or 0 hides it.
        if (feedItem.getImageCount() > 1) {
            vh.imageCount.setVisibility(View.VISIBLE);
            String imageCount = feedItem.getImageCount() + context.getResources().getString(R.string.picture);
            vh.imageCount.setText(imageCount);
            vh.imageCount.setShadowLayer(2, 1, 1, context.getResources().getColor(R.color.bkg_j));
        } else {
            vh.imageCount.setVisibility(View.GONE);
        }
        // Both click branches also turn the title gray at once, so the row looks read before the
        // list is rebound.
        if (feedItem.isHasVideo()) {
            vh.ivPlayVideoLarge.setVisibility(View.VISIBLE);
            vh.rlTopicContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A playable source opens VideoActivity. Otherwise the item's link is opened.
                    if(feedItem.getVideo()!=null&&!TextUtils.isEmpty(feedItem.getVideo().getSrc())) {
                        VideoActivity.intentTo(context, feedItem.getVideo().getSrc(), true, SharedPreferencesUtils.getBoolean("night_mode", false));
                    }else{
                        UIHelper.startActivity(context,feedItem.getLink());
                    }
                    vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                }
            });
        } else {
            vh.ivPlayVideoLarge.setVisibility(View.GONE);
            vh.rlTopicContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.startActivity(context, feedItem.getLink());
                    vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                }
            });
        }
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

        // A tap on the whole row records a statistics event with the item id before opening the
        // link.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                UIHelper.startActivity(context, feedItem.getLink());
                vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
            }
        });
    }


    /**
     * Records a follow statistics event, then sends MEDIA_FOLLOW with the media id. On success the
     * UI updates on the main thread, since the callback is not assumed to run there. Setting
     * resp's flag makes the next tap take the unfollow branch, and a follow_action broadcast
     * carries the media id.
     */
    private void followMedia(final TextView textView, final String mediaId) {
        StatisticsUtils.mediaDeteilClickFollow(context, mediaId);
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_FOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    ((FeedDetailActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resp.setIsFollowed(true);
                            textView.setSelected(true);
                            textView.setTextColor(context.getResources().getColor(R.color.text_color_3));
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            // Uses follow_already here, while bindHeadVH uses the followed string
                            // for the same state.
                            textView.setText(context.getResources().getString(R.string.follow_already));
                            context.sendBroadcast(new Intent("follow_action").putExtra("bundle_media_id", mediaId));
                            ((BaseActivity) context).showToast(context.getString(R.string.follow_success));
                        }
                    });
                } else {
                    ((FeedDetailActivity) context).showToast(msgOrBean.toString());
                }
            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }

    /**
     * Sends MEDIA_UNFOLLOW with the media id. On success it restores the unfollowed look on the
     * main thread, clears resp's flag and broadcasts unfollow_action. No statistics event is
     * recorded and no success toast is shown.
     */
    private void cancelFollowMedia(final TextView textView, final String mediaId) {
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_UNFOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    ((FeedDetailActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resp.setIsFollowed(false);
                            textView.setSelected(false);
                            textView.setText(context.getString(R.string.follow));
                            textView.setTextColor(context.getResources().getColor(R.color.color_8));
                            textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_red_plus), null, null, null);
                            context.sendBroadcast(new Intent("unfollow_action").putExtra("bundle_media_id", mediaId));
                        }
                    });
                } else {
                    ((BaseActivity) context).showToast(msgOrBean.toString());
                }
            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }
    /**
     * Stores resp and appends its first comment page, along with that page's token and end flag,
     * only when the page is non-empty. resp must not be null because it is dereferenced at once.
     * No notify call is made here, so the caller has to refresh the list.
     */
    public void setResp(FeedDetailResp resp) {
        this.resp = resp;
        if(resp.getComments()!=null&&resp.getComments().getComments()!=null&&resp.getComments().getComments().size()>0){
            comments.addAll(resp.getComments().getComments());
            this.wp=resp.getComments().getWp();
            this.isEnd=resp.getComments().isEnd();
        }
        needToCount=true;
    }

    /**
     * A non-null listener takes over comment taps. When it is null, comments open the comment page
     * link.
     */
    public void setOnCommentReplyListener(FeedDetailActivity.OnCommentReplyListener onCommentReplyListener) {
        this.onCommentReplyListener = onCommentReplyListener;
    }

    /**
     * Needed for any playback. bindVideoVH neither auto-plays nor reacts to taps while it is null.
     */
    public void setOnPlayVideoListener(OnPlayVideoListener onPlayVideoListener) {
        this.onPlayVideoListener = onPlayVideoListener;

    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;

    }

    /**
     * Once true, the next footer bind shows the link row and stops asking for more comments.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;

    }

    /**
     * A null or empty list is ignored and causes no recount. Otherwise the comments are appended
     * and the next getItemCount rebuilds the layout, so the footer may drop once loaded comments
     * reach cmtCount.
     */
    public void addComments(List<Comment> comments) {
        if(comments!=null&&comments.size()>0){
            this.comments.addAll(comments);
            needToCount=true;
        }
    }

    /**
     * Gets the preview height, already capped at the screen width by playVideo, and the video
     * source.
     */
    public interface OnPlayVideoListener {
        void onPlay(int height, String videoSrc);
    }

    /**
     * Read only in bindMoreLarge, where it allows titles of items found in HistoryFeedDao to be
     * shown gray.
     */
    private boolean changeTitleColor = false;

    public void setChangeTitleColor(boolean changeTitleColor) {
        this.changeTitleColor = changeTitleColor;
    }
}
