/*
 * Builds the rows of a feed detail list for a RecyclerView: one detail header, then optionally a
 * related-goods heading with one row per good, then optionally a comment heading with one row per
 * comment, and finally a footer row. getItemCount rebuilds three position-keyed SparseArrays from
 * the Feed: view types, goods and comments. getItemViewType and the bind methods read those maps,
 * so getItemCount must run before any position is bound. addComments appends to the feed's comment
 * list and marks the map for rebuilding, and setIsEnd changes the footer text. The header shows
 * one of four media layouts, and its follow button sends follow or unfollow requests that update
 * the feed's followed flag.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorridor.R;
import com.lorridor.activity.FeedDetailActivity;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.Article;
import com.lorridor.bean.Comment;
import com.lorridor.bean.Feed;
import com.lorridor.bean.Goods;
import com.lorridor.bean.Image;
import com.lorridor.bean.VideoInfo;
import com.lorridor.ijkplayer.activity.VideoActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.FeedCommentResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.textviewspan.RichTextUtil;
import com.lorridor.ui.widget.ImageLoadingDrawable;
import com.lorridor.ui.widget.TipDialog;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.SharedPreferencesUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.CommentViewHolder;
import com.lorridor.viewholder.FeedDetailHeadViewHolder;
import com.lorridor.viewholder.FeedDividerViewHolder;
import com.lorridor.viewholder.FeedRelatedViewHolder;
import com.lorridor.viewholder.FooterViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 布局类型
 * 0
 * 详情
 * 3
 * 关联商品标题
 * 商品
 * 商品
 * 4
 * 评论标题
 * 评论
 * 评论
 * 5
 * 脚部
 */
@Deprecated
public class FeedDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only as the log tag when addComments catches an exception.
     */
    private static final String TAG = "FeedDetailAdapter";
    /**
     * View type codes stored in typeCache and switched on in onCreateViewHolder and
     * onBindViewHolder; the two heading types share one holder class and differ only in what
     * binding writes into it.
     */
    public static final int TYPE_FEED_DETAIL = 0;
    public static final int TYPE_GOOD = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_GOOD_HEAD_DIVIDER = 3;
    public static final int TYPE_COMMENT_HEAD_DIVIDER = 4;
    public static final int TYPE_FOOT = 5;

    /**
     * The only data source for every row; addComments changes its comment list and the follow
     * callbacks change its followed flag.
     */
    private Feed feed;
    /**
     * Maps adapter position to view type and is filled only by getItemCount. A feed with two goods
     * and one comment gives 0 detail, 1 goods heading, 2 and 3 goods, 4 comment heading, 5
     * comment, 6 footer.
     */
    private SparseArray<Integer> typeCache = new SparseArray<>();
    /**
     * Keyed by the same adapter positions as typeCache and holding entries only at TYPE_GOOD
     * positions, so bindRelatedGoods looks up the position it is given without any offset.
     */
    private SparseArray<Goods> goodCache = new SparseArray<>();
    /**
     * Holds entries only at TYPE_COMMENT positions, keyed by adapter position like goodCache.
     */
    private SparseArray<Comment> commentCache = new SparseArray<>();

    private Context context;
    /**
     * Row total from the last rebuild, returned unchanged while needReCount stays false.
     */
    private int count;
    /**
     * Read only by bindFootVH to choose between the load-more and no-more footer text.
     */
    private boolean isEnd = false;
    /**
     * Starts true so the first getItemCount builds the maps; cleared after each rebuild and set
     * again by addComments.
     */
    private boolean needReCount = true;

    /**
     * Content width used to size the two-image layout.
     */
    private int screenWidthWithoutPadding;

    public FeedDetailAdapter(Context context, Feed feed) {
        this.context = context;
        this.feed = feed;

        int screenWidth = ScreenUtils.instance(context).getScreenWidth();

        // Removes a space_20px margin on each side. If that dimension is 20 px, a 1080 px screen
        // leaves 1040 px.
        screenWidth -= context.getResources().getDimensionPixelOffset(R.dimen.space_20px) * 2;

        screenWidthWithoutPadding = screenWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Unknown view types fall through to a BlankVH, so creation never fails on an unexpected
        // code.
        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_COMMENT:
                holder = new CommentViewHolder(context, parent);
                break;
            case TYPE_GOOD:
                holder = new FeedRelatedViewHolder(context, parent);
                break;
            case TYPE_FEED_DETAIL:
                holder = new FeedDetailHeadViewHolder(context, parent);
                break;
            // Both headings use the same holder; bindGoodHeadDivider and bindCommentHeadDivider
            // decide whether the count is shown.
            case TYPE_GOOD_HEAD_DIVIDER:
            case TYPE_COMMENT_HEAD_DIVIDER:
                holder = new FeedDividerViewHolder(context, parent);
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type. Position is passed only to the goods and
        // comment binders, which look it up in their caches.
        switch (holder.getItemViewType()) {
            case TYPE_FEED_DETAIL:
                bindFeedDetail(holder);
                break;
            case TYPE_COMMENT_HEAD_DIVIDER:
                bindCommentHeadDivider(holder);
                break;
            case TYPE_COMMENT:
                bindComments(holder, position);
                break;
            case TYPE_GOOD_HEAD_DIVIDER:
                bindGoodHeadDivider(holder);
                break;
            case TYPE_GOOD:
                bindRelatedGoods(holder, position);
                break;
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
            default:
                break;
        }

    }

    /**
     * Binds the header: source, time and content text, follow button, avatar, and one media
     * layout.
     */
    private void bindFeedDetail(RecyclerView.ViewHolder holder) {
        if (null == feed) {
            return;
        }
        if (holder instanceof FeedDetailHeadViewHolder) {
            final FeedDetailHeadViewHolder vh = ((FeedDetailHeadViewHolder) holder);

            // Called before any field is set. The media branches below make only their own views
            // visible and do not hide the views of the other layouts.
            vh.reset();
            vh.tvMediaName.setText(feed.getSource());
            vh.tvTIme.setText(feed.getPublishTime());
            vh.tvContent.setText(feed.getContent());
            // Link handling is attached only when the content contains a closing anchor tag;
            // otherwise the plain text set above is kept.
            if (feed.getContent().contains("</a>")) {
                //正文含链接时处理超链接
                RichTextUtil.attachHtmlLink(vh.tvContent);
            }
            // Sets the same selected state, text, colour and icon that followMedia and
            // cancelFollowMedia apply after a successful request.
            if (!feed.isFollowed()) {
                vh.tvFollow.setSelected(false);
                vh.tvFollow.setText(context.getString(R.string.follow));
                vh.tvFollow.setTextColor(context.getResources().getColor(R.color.bkg_a));
                vh.tvFollow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_plus), null, null, null);
            } else {
                vh.tvFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                vh.tvFollow.setTextColor(context.getResources().getColor(R.color.text_color_4));

                vh.tvFollow.setSelected(true);
                vh.tvFollow.setText(context.getString(R.string.followed));
            }

            // The handler reads feed.isFollowed when tapped, not when bound, so after a successful
            // request the next tap takes the other path without a rebind.
            vh.tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feed.isFollowed()) {
                        // The dialog width is three quarters of the display width, and its height
                        // is three quarters of that width, using integer steps. A 1080 px display
                        // gives 810 wide and 606 tall (810 / 4 = 202, times 3). The casts require
                        // context to be a FeedDetailActivity.
                        new TipDialog.Builder(context, R.style
                                .reportdialog, ((FeedDetailActivity) context)
                                .getWindowManager().getDefaultDisplay().getWidth() / 4 * 3,
                                ((FeedDetailActivity) context)
                                        .getWindowManager().getDefaultDisplay().getWidth() / 4 * 3 / 4 * 3).cancelable(true)
                                .tip(context.getString(R.string.unfollow_tip))
                                .tipColor(context.getResources().getColor(R.color.text_color_1))
                                .leftText(context.getString(R.string.cancel)).leftTextColor(context.getResources().getColor(R.color.text_color_3)).onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                            @Override
                            public void callback(TipDialog dialog) {
                                dialog.dismiss();
                            }
                        }).rightText(context.getString(R.string.confirm)).rightTextColor(context.getResources().getColor(R.color.colorPrimary))
                                .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                                    @Override
                                    public void callback(TipDialog dialog) {
                                        // Unfollow runs only after the user confirms. The request
                                        // is asynchronous, so the dialog closes right away and the
                                        // button changes later in the callback.
                                        cancelFollowMedia(vh.tvFollow, feed.getMediaId());
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        // Following needs no confirmation and sends the request at once.
                        followMedia(vh.tvFollow, feed.getMediaId());
                    }

                }

            });

            // The avatar loads only when a URL is present; an empty value leaves the view as reset
            // left it.
            if (!TextUtils.isEmpty(feed.getAvatar())) {
                FrescoUtils.loadSimpleDraweeViewByTag(vh.headIcon, feed.getAvatar());
            }

            // The media branches are checked in order: single image, then article, then video,
            // then image list, and only the first match is bound. A feed with both an image and a
            // video shows only the image.
            if (feed.getImage() != null && !TextUtils.isEmpty(feed.getImage().getSrc())) {
                vh.image.setVisibility(View.VISIBLE);
                if (feed.getImage().getW() > 0 && feed.getImage().getH() > 0) {
                    // The ratio is set only when both sides are positive, which avoids dividing by
                    // zero. An 800 by 600 image gives 1.333.
                    vh.image.setAspectRatio((feed.getImage().getW() * 1.0f) / (feed.getImage().getH() * 1.0f));
                }
                //隐藏视频播放图标
                vh.ivPlayVideo.setVisibility(View.GONE);
                //图片点击
                vh.rlImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Image> images = new ArrayList<Image>();
                        images.add(feed.getImage());
                        UIHelper.jumpToGalleryWithImages(context, images, 0);
                    }
                });

                if (!TextUtils.isEmpty(feed.getImage().getSrc())) {
                    vh.gif.setVisibility(View.VISIBLE);

                    // The original URL, or the src URL when it is empty, is the main request, with
                    // progressive rendering. The src URL is set below as the low-resolution request
                    // shown until it arrives.
                    ImageRequest backgroundImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(TextUtils.isEmpty(feed.getImage().getoSrc()) ? feed.getImage().getSrc() : feed.getImage().getoSrc()))
                            .setProgressiveRenderingEnabled(true)
                            .build();
                    // A fresh builder is made on each bind, so the GIF and low-resolution settings
                    // below always apply to this feed's image.
                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();

                    // Animations play automatically, and the gif view stays visible, only when the
                    // image is a GIF.
                    if (feed.getImage().isGif()) {
                        controller.setAutoPlayAnimations(true);
                        vh.gif.setVisibility(View.VISIBLE);
                    } else {
                        controller.setAutoPlayAnimations(false);
                        vh.gif.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(feed.getImage().getSrc())) {
                        controller.setLowResImageRequest(ImageRequest.fromUri(feed.getImage().getSrc()));
                    }
                    controller.setImageRequest(backgroundImageRequest);
                    // Passing the old controller lets Fresco reuse the view's current controller
                    // when the holder is rebound.
                    controller.setOldController(vh.image.getController());
                    // FIT_CENTER keeps the whole image in view. The loading drawable shows
                    // progress while the progressive request streams in.
                    vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    vh.image.getHierarchy().setProgressBarImage(new ImageLoadingDrawable(context));
                    vh.image.setController(controller.build());

                }

                //item 角标数量
                if (feed.getItemCount() > 0) {
                    vh.llItemCountInSingleImage.setVisibility(View.VISIBLE);
                    vh.tvItemCountInSingle.setText(String.valueOf(feed.getItemCount()));
                } else {
                    vh.llItemCountInSingleImage.setVisibility(View.GONE);
                }

            } else if (feed.getArticle() != null) {
                // Article feeds use the topic card instead of the image area.
                bindArticle(vh, feed.getArticle());

            } else if (feed.getVideo() != null && !TextUtils.isEmpty(feed.getVideo().getSrc())) {
                // A video is used only when its src is non-empty; its cover image comes from
                // getImageSrc, not from src.
                vh.image.setVisibility(View.VISIBLE);
                if (feed.getVideo().getW() > 0 && feed.getVideo().getH() > 0) {
                    vh.image.setAspectRatio((feed.getVideo().getW() * 1.0f) / (feed.getVideo().getH() * 1.0f));
                }
                //加载图片
                FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feed.getVideo().getImageSrc());
                //显示视频播放图标
                vh.ivPlayVideo.setVisibility(View.VISIBLE);
                //图片点击
                vh.rlImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // src is checked again at tap time and falls back to the feed link. The
                        // branch already required a non-empty src at bind time, so the fallback
                        // runs only if the video changes afterwards.
                        if (!TextUtils.isEmpty(feed.getVideo().getSrc())) {
                            playVideo(feed.getVideo());
                        } else {
                            UIHelper.startActivity(context, feed.getLink());
                        }
                    }
                });

                //角标数量
                if (feed.getItemCount() > 0) {
                    vh.llItemCountInSingleImage.setVisibility(View.VISIBLE);
                    vh.tvItemCountInSingle.setText(String.valueOf(feed.getItemCount()));
                } else {
                    vh.llItemCountInSingleImage.setVisibility(View.GONE);
                }
            } else if (feed.getImages() != null) {

                // Exactly two images use the side-by-side layout. Any other size, including zero
                // or one, goes to the grid. The count passed is 0, so neither layout shows an item
                // badge.
                if (feed.getImages().size() == 2) {
                    bindDoubleImage(vh, feed.getImages(), 0, feed.getShowType());
                } else {
                    bindMultiImages(vh, feed.getImages(), 0);
                }
            }
        }

    }

    /**
     * The card image always has a 1.25 ratio. Content and title are written only when non-empty,
     * and the title view is never hidden here. The click casts context to BaseActivity.
     */
    private void bindArticle(final FeedDetailHeadViewHolder vh, final Article article) {
        Logger.i("feedsList", "article");
        vh.llSingleTopic.setVisibility(View.VISIBLE);
        vh.llItemCountInTopic.setVisibility(View.GONE);
        vh.topicImage.setAspectRatio(1.25f);

        if (!TextUtils.isEmpty(article.getImage())) {
            FrescoUtils.loadSimpleDraweeViewByTag(vh.topicImage, article.getImage());
        }
        if (!TextUtils.isEmpty(article.getContent())) {
            vh.topicText.setText(article.getContent());
        }
        if (!TextUtils.isEmpty(article.getTitle())) {
            vh.topicTitle.setVisibility(View.VISIBLE);
            vh.topicTitle.setText(article.getTitle());
        }

        vh.llSingleTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.jumpByUri(((BaseActivity) context), article.getLink());
            }
        });
    }

    /**
     * Requires at least two images, because get(0) and get(1) are read; the only caller passes
     * exactly two.
     */
    private void bindDoubleImage(FeedDetailHeadViewHolder vh, final List<Image> images, final int itemCount, int type) {
        vh.rlDoubleImage.setVisibility(View.VISIBLE);

        // Each cell is screenWidthWithoutPadding * 460 / 1040 in integer arithmetic, so 1040 px
        // gives 460 px cells. The container is twice the cell width plus space_10px.
        vh.rlLeft.getLayoutParams().width = screenWidthWithoutPadding * 460 / 1040;
        vh.rlRight.getLayoutParams().width = screenWidthWithoutPadding * 460 / 1040;
        vh.ivLeft.getLayoutParams().width = screenWidthWithoutPadding * 460 / 1040;
        vh.ivRight.getLayoutParams().width = screenWidthWithoutPadding * 460 / 1040;
        vh.rlDoubleImage.getLayoutParams().width = ((screenWidthWithoutPadding * 460) / 1040) * 2
                + context.getResources().getDimensionPixelOffset(R.dimen.space_10px);

        // Type 4 sets a fixed ratio and derives height as cell width divided by it, so 460 px
        // gives about 610 px after the int cast. Type 5 makes square cells. Any other type leaves
        // heights and ratios as they were.
        if (type == 4) {
            Logger.i("feedsList", "双图竖");
            vh.ivLeft.setAspectRatio(0.75409836f);
            vh.ivRight.setAspectRatio(0.75409836f);

            vh.rlLeft.getLayoutParams().height = (int) ((screenWidthWithoutPadding * 460 / 1040) / 0.75409836f);
            vh.rlRight.getLayoutParams().height = (int) ((screenWidthWithoutPadding * 460 / 1040) / 0.75409836f);
        } else if (type == 5) {
            Logger.i("feedsList", "双图方");
            vh.rlLeft.getLayoutParams().height = screenWidthWithoutPadding * 460 / 1040;
            vh.rlRight.getLayoutParams().height = screenWidthWithoutPadding * 460 / 1040;
            vh.ivLeft.setAspectRatio(1);
            vh.ivRight.setAspectRatio(1);
        }
        // The badge is hidden for zero or less, which is always the case from bindFeedDetail
        // because it passes 0.
        if (itemCount > 0) {
            vh.llItemCountInDoubleImage.setVisibility(View.VISIBLE);
            vh.tvItemCountInDoubleImage.setText(String.valueOf(itemCount));
        } else {
            vh.llItemCountInDoubleImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(images.get(0).getSrc())) {
            FrescoUtils.loadSimpleDraweeViewByTag(vh.ivLeft, images.get(0).getSrc());
        }

        // Only the left cell's GIF marker is set in this method.
        if (images.get(0).isGif()) {
            vh.gifLeft.setVisibility(View.VISIBLE);
        } else {
            vh.gifLeft.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(images.get(1).getSrc())) {
            FrescoUtils.loadSimpleDraweeViewByTag(vh.ivRight, images.get(1).getSrc());
        }
        // Both cells open the gallery with the full list, starting at index 0 for the left cell
        // and 1 for the right.
        vh.ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToGalleryWithImages(context, images, 0);
            }
        });
        vh.ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToGalleryWithImages(context, images, 1);
            }
        });
    }

    /**
     * The grid gets an adapter only when the list is non-empty. An empty list still makes the grid
     * visible, with no new adapter.
     */
    private void bindMultiImages(FeedDetailHeadViewHolder vh, final List<Image> images, final int itemCount) {
        Logger.i("feedsList", "多图");
        vh.gridView.setVisibility(View.VISIBLE);
        if (images != null && images.size() > 0) {
            HomeGridImageAdapter adapter = new HomeGridImageAdapter(context, images, itemCount, new HomeGridImageAdapter.OnItemClickListener() {
                @Override
                public void onClick(String orImageUrl) {
                    // The tapped URL is matched against each image's oSrc, and the last match
                    // wins. With [A, null, B] and B tapped, the null at index 1 sets the flag, and
                    // the match at index 2 becomes 1. No match opens the gallery at 0.
                    int position = 0;
                    //gif有可能为空 导致位置和实际位置错误
                    boolean needToReduce = false;
                    for (int i = 0; i < images.size(); i++) {
                        if (images.get(i) != null) {
                            String url = images.get(i).getoSrc();
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(orImageUrl)) {
                                if (url.equals(orImageUrl)) {
                                    position = i;
                                    if (needToReduce) {
                                        position--;
                                    }
                                }
                            }
                        } else {
                            needToReduce = true;
                        }
                    }
                    UIHelper.jumpToGalleryWithImages(context, images, position);
                }
            });
            vh.gridView.setAdapter(adapter);
        }
    }

    /**
     * The goods heading hides the count view and shows only the title.
     */
    private void bindGoodHeadDivider(RecyclerView.ViewHolder holder) {
        if (holder instanceof FeedDividerViewHolder) {
            FeedDividerViewHolder vh = ((FeedDividerViewHolder) holder);
            vh.count.setVisibility(View.GONE);
            vh.title.setText(context.getResources().getString(R.string.related_good));
        }
    }

    private void bindRelatedGoods(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedRelatedViewHolder) {
            FeedRelatedViewHolder vh = ((FeedRelatedViewHolder) holder);

            //关联商品
            final Goods goods = goodCache.get(position);
            if (null == goods) {
                return;
            }

            if (!TextUtils.isEmpty(goods.getImage())) {
                FrescoUtils.loadSimpleDraweeViewByTag(vh.image, goods.getImage());
            }
            vh.title.setText(goods.getTitle());
            vh.price.setText(goods.getPrice());
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires context to be a FeedDetailActivity.
                    UIHelper.jumpByUri(((FeedDetailActivity) context), goods.getLink());
                }
            });

        }
    }


    private void bindCommentHeadDivider(RecyclerView.ViewHolder holder) {
        if (holder instanceof FeedDividerViewHolder) {
            FeedDividerViewHolder vh = ((FeedDividerViewHolder) holder);
            vh.count.setVisibility(View.VISIBLE);
            // Shows the feed's cmtCount field, not the number of comments loaded into the list.
            vh.count.setText(String.valueOf(feed.getCmtCount()));
            vh.title.setText(context.getResources().getString(R.string.comment_tip));
        }
    }

    private void bindComments(RecyclerView.ViewHolder holder, int position) {
        if (null != holder && holder instanceof CommentViewHolder) {
            CommentViewHolder vh = ((CommentViewHolder) holder);

            // The lookup uses the adapter position directly, because commentCache is keyed the
            // same way as typeCache.
            Comment comment = commentCache.get(position);
            if (null == comment) {
                return;
            }

            if (!TextUtils.isEmpty(comment.getAvatar())) {
                FrescoUtils.loadSimpleDraweeViewByTag(vh.headIcon, comment.getAvatar());
            }

            vh.tvUserName.setText(comment.getName());
            vh.tvContent.setText(comment.getContent());
            vh.tvTime.setText(comment.getTime());
            // The reply row is turned on or off on every bind, so a rebound row does not keep an
            // earlier reply name.
            if (!TextUtils.isEmpty(comment.getReplyName())) {
                vh.llRelay.setVisibility(View.VISIBLE);
                vh.tvRelayName.setText(comment.getReplyName());
            } else {
                vh.llRelay.setVisibility(View.GONE);
            }
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到详情 并且到达评论区
                    UIHelper.startActivity(context, feed.getCmtLink());
                }
            });
        }
    }

    /**
     * Posts the mediaId to the follow endpoint. On success it switches to the UI thread before
     * changing views or the feed. On failure it shows msgOrBean's text as a toast.
     */
    private void followMedia(final TextView textView, String mediaId) {
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_FOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {

                if (result) {
                    ((FeedDetailActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Updating the feed flag makes the next tap on the button open the
                            // unfollow dialog.
                            feed.setIsFollowed(true);
                            textView.setSelected(true);
                            textView.setTextColor(context.getResources().getColor(R.color.text_color_4));
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            textView.setText(context.getResources().getString(R.string.follow_already));
                        }
                    });

                } else {
                    ((FeedDetailActivity) context).showToast(msgOrBean.toString());
                }

            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }

    /**
     * Mirrors followMedia against the unfollow endpoint, restoring the unfollowed look set in
     * bindFeedDetail.
     */
    private void cancelFollowMedia(final TextView textView, String mediaId) {
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_UNFOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {

                if (result) {
                    ((FeedDetailActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag makes the next tap follow directly, without the
                            // dialog.
                            feed.setIsFollowed(false);
                            textView.setSelected(false);
                            textView.setText(context.getString(R.string.follow));
                            textView.setTextColor(context.getResources().getColor(R.color.bkg_a));
                            textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_plus), null, null, null);
                        }
                    });

                } else {
                    ((FeedDetailActivity) context).showToast(msgOrBean.toString());
                }

            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }

    private void playVideo(VideoInfo video) {
        // Passes the video src, a true flag, and the stored night_mode preference, which defaults
        // to false when unset.
        VideoActivity.intentTo(context, video.getSrc(), true, SharedPreferencesUtils.getBoolean("night_mode", false));

    }

    @Override
    public int getItemCount() {
        // Rebuilds when flagged, and also when typeCache is empty, so a cleared map is always
        // refilled before types are read.
        if (needReCount || typeCache.size() < 1) {
            count = 0;

            // All three maps are cleared together. Appending comments shifts no earlier rows, but
            // entries from an earlier layout must not survive at positions that now hold other
            // rows.
            typeCache.clear();
            goodCache.clear();
            commentCache.clear();

            //0 正文
            typeCache.put(count, TYPE_FEED_DETAIL);
            count++;

            //关联商品标题
            if (feed.getItems() != null && feed.getItems().size() > 0) {
                typeCache.put(count, TYPE_GOOD_HEAD_DIVIDER);
                count++;
                //商品
                for (Goods good : feed.getItems()) {
                    typeCache.put(count, TYPE_GOOD);
                    goodCache.put(count, good);
                    count++;
                }
            }
            //评论
            if (feed.getComment() != null && feed.getComment().getComments() != null &&
                    feed.getComment().getComments().size() > 0) {
                typeCache.put(count, TYPE_COMMENT_HEAD_DIVIDER);
                count++;

                // Comments are placed after all goods rows, each at the next position, with its
                // Comment stored under that same key.
                for (Comment comment : feed.getComment().getComments()) {
                    typeCache.put(count, TYPE_COMMENT);
                    commentCache.put(count, comment);
                    count++;
                }
            }

            //脚部
            typeCache.put(count, TYPE_FOOT);
            count++;

            needReCount = false;
        }
        return count;
    }

    /**
     * Uses INVISIBLE rather than GONE when there are no comments, so the footer row keeps its
     * space.
     */
    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = ((FooterViewHolder) holder);
            if (feed.getComment() == null || feed.getComment().getComments() == null
                    || feed.getComment().getComments().size() < 1) {
                //无评论
                vh.rvFooter.setVisibility(View.INVISIBLE);
            } else {
                vh.rvFooter.setVisibility(View.VISIBLE);
                // While not at the end, the pb view is shown with the load-more text. At the end,
                // pb is hidden and the no-more text is shown.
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

    @Override
    public int getItemViewType(int position) {
        // Unboxes the cached Integer, so it relies on getItemCount having filled an entry for
        // every position from 0 to count - 1.
        return typeCache.get(position);
    }

    /**
     * 追加评论数据
     */
    public void addComments(List<Comment> comments) {
        // Does nothing when the adapter has no feed. Otherwise it appends to the existing list or
        // installs the given list as the feed's comments.
        if (null != feed) {
            // Set before the try, so the maps are rebuilt on the next getItemCount even if the
            // append throws.
            needReCount = true;
            try {
                if (null != feed.getComment()) {

                    if (null != feed.getComment().getComments()) {//追加新的评论
                        feed.getComment().getComments().addAll(comments);
                    } else {
                        feed.getComment().setComments(comments);
                    }
                } else {
                    FeedCommentResp commentResp = new FeedCommentResp();
                    commentResp.setComments(comments);
                    feed.setComment(commentResp);
                }
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
        }

    }

    /**
     * Only stores the flag; the footer text changes the next time the footer row is bound.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }


}
