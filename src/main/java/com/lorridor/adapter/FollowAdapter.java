/*
 * Feeds a RecyclerView with a follow feed: articles in three layouts, an optional carousel of
 * recommended media accounts, one row per account with a follow button, and a footer. The public
 * setters store data without duplicate ids and set count to -1. The next getItemCount call then
 * rebuilds a map from position to view type, plus caches from position to item, and
 * getItemViewType and every bind method read those maps. showType decides whether media appear as
 * one carousel row inside the feed or as separate rows after it. Follow and unfollow taps send a
 * network request and, on success, update the model and the button on the UI thread and broadcast
 * the change.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseViewHolder;
import com.lorridor.bean.FeedItem;
import com.lorridor.bean.MediaInfo;
import com.lorridor.bean.StyleLabelInfo;
import com.lorridor.bean.VideoInfo;
import com.lorridor.database.dao.HistoryFeedDao;
import com.lorridor.ijkplayer.activity.VideoActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.textviewspan.RichTextUtil;
import com.lorridor.ui.widget.ImageLoadingDrawable;
import com.lorridor.ui.widget.StyleLabelView;
import com.lorridor.ui.widget.TipDialog;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.SharedPreferencesUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.FeedImageViewHolder;
import com.lorridor.viewholder.FeedMoreCoverViewHolder;
import com.lorridor.viewholder.FeedSingleViewHolder;
import com.lorridor.viewholder.FooterViewHolder;
import com.lorridor.viewholder.MediaVH;
import com.lorridor.viewholder.NoneFollowTipVH;
import com.lorridor.viewholder.RecommendMediaViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cast to BaseActivity for toasts, dialogs, the login redirect and runOnUiThread, so the
     * adapter must be built with an activity of that type.
     */
    private Context context;

    public static final int SHOW_TYPE_IN_BODY = 1;

    public static final int SHOW_TYPE_IN_END = 2;

    /**
     * Stays 0 until setShowType is called; with 0 neither media branch in getItemCount matches, so
     * no media rows are laid out.
     */
    private int showType;

    public static final int TYPE_FOOT = 7;

    public static final int TYPE_NONE_FOLLOW_TIP = 6;

    /**
     * getItemCount stores FeedItem.getType() unchanged as the view type, so an article only gets a
     * matching holder and binder when its type equals one of these three values.
     */
    private static final int TYPE_IMAGE_ARTICLE = 1;

    private static final int TYPE_ARTICLE = 2;

    private static final int TYPE_COVER_ARTICLE = 3;

    private static final int TYPE_RECOMMEND_MEDIA = 4;

    private static final int TYPE_WRITERS = 5;

    public static final int TYPE_SINGLE_WRITER = 8;

    /**
     * Feeds in display order, keeping the first occurrence of each id; feedIds mirrors their ids
     * for the duplicate check in setFeeds and addFeeds.
     */
    private List<FeedItem> feedItems = new ArrayList<>();

    private Set<String> feedIds = new HashSet<>();

    /**
     * Media in display order; mediaIds mirrors their ids for duplicate checks and gives
     * isContainsMedia a set lookup.
     */
    private List<MediaInfo> medias = new ArrayList<>();

    private Set<String> mediaIds = new HashSet<>();

    /**
     * Read only when the footer is bound; setEnd does not reset count because the footer row
     * exists either way.
     */
    private boolean isEnd;

    /**
     * Position to view type, refilled by getItemCount; a position with no entry reads as 0.
     */
    private SparseIntArray typeCache = new SparseIntArray();

    /**
     * Position to feed for article rows only; the carousel, tip, media and footer positions have
     * no entry here.
     */
    private SparseArray<FeedItem> feedItemCache = new SparseArray<>();

    /**
     * Position to media, filled only for TYPE_SINGLE_WRITER rows in SHOW_TYPE_IN_END mode.
     */
    private SparseArray<MediaInfo> mediasCache = new SparseArray<>();

    /**
     * Cached row total, where a negative value marks the layout as stale. It starts at 0, not -1,
     * so the list has no rows until one of the setters is called.
     */
    private int count = 0;

    /**
     * Pager adapter for the carousel, built on the first carousel bind and reused until
     * clearMedias drops it.
     */
    private RecommendItemAdapter adapter;

    /**
     * Measured carousel height in pixels; 0 means it has not been measured yet.
     */
    private int mediaHeight;

    public FollowAdapter(Context context) {
        this.context = context;
    }

    /**
     * Maps each view type that getItemCount can store to its holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_IMAGE_ARTICLE:
                holder = new FeedImageViewHolder(context, parent);
                break;
            case TYPE_ARTICLE:
                holder = new FeedSingleViewHolder(context, parent);
                break;
            case TYPE_COVER_ARTICLE:
                holder = new FeedMoreCoverViewHolder(context, parent);
                break;
            case TYPE_NONE_FOLLOW_TIP:
                holder = new NoneFollowTipVH(context, parent);
                break;
            case TYPE_FOOT:
                holder = new FooterViewHolder(context, parent);
                break;
            case TYPE_RECOMMEND_MEDIA:
                holder = new RecommendMediaViewHolder(context, parent);
                break;
            case TYPE_SINGLE_WRITER:
                holder = new MediaVH(context, parent);
                break;
        }
        return holder;
    }

    /**
     * Dispatches on the holder's view type; the none-follow tip row has no case, so it keeps what
     * its holder set up at creation.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ARTICLE:
                bindArticleVH(holder, position);
                break;
            case TYPE_IMAGE_ARTICLE:
                bindLargeVH(holder, position);
                break;
            case TYPE_COVER_ARTICLE:
                bindCoverVH(holder, position);
                break;
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
            case TYPE_RECOMMEND_MEDIA:
                bindRecommendMedia(holder, position);
                break;
            case TYPE_SINGLE_WRITER:
                bindMediaVH(holder, position);
                break;
        }
    }

    /**
     * Rebuilds lazily: only when count is negative does it walk the data and refill typeCache and
     * the item caches. Otherwise it returns the cached total, so getItemViewType and the binders
     * depend on this having run after the last setter.
     */
    @Override
    public int getItemCount() {
        // All three caches are cleared first so entries from an older, longer layout cannot
        // survive at positions past the new end.
        if (count < 0) {
            count = 0;
            typeCache.clear();
            feedItemCache.clear();
            mediasCache.clear();
            if (feedItems != null && feedItems.size() > 0) {
                for (FeedItem feedItem : feedItems) {
                    if (medias != null && medias.size() > 0) {
                        // In body mode the carousel row goes in when the next free position is 2,
                        // just before the third feed. With feeds A, B, C, D: A at 0, B at 1,
                        // carousel at 2, C at 3, D at 4, footer at 5, total 6. With only two feeds
                        // the loop ends before count is 2 at the top of an iteration, so no
                        // carousel row appears.
                        if (count == 2 && showType == SHOW_TYPE_IN_BODY) {
                            typeCache.put(count, TYPE_RECOMMEND_MEDIA);
                            count++;
                        }
                    }
                    typeCache.put(count, feedItem.getType());
                    feedItemCache.put(count, feedItem);
                    count++;
                }
            } else {
                // With no feeds the tip row takes position 0; media rows in end mode and the
                // footer still follow it.
                typeCache.put(count, TYPE_NONE_FOLLOW_TIP);
                count++;
            }
            // In end mode each media becomes its own row after the feeds or the tip, and
            // mediasCache holds the item for that position.
            if (showType == SHOW_TYPE_IN_END && medias != null && medias.size() > 0) {
                for (MediaInfo media : medias) {
                    typeCache.put(count, TYPE_SINGLE_WRITER);
                    mediasCache.put(count, media);
                    count++;
                }
            }
            // The footer is always the last row, so a rebuild yields at least two rows: feeds or
            // the tip, plus the footer.
            typeCache.put(count, TYPE_FOOT);
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Valid only for positions laid out by the latest getItemCount rebuild; any other position
        // returns 0.
        return typeCache.get(position);
    }

    /**
     * Delegates to the holder's own bindData; a missing feed is only logged and the holder keeps
     * its previous content.
     */
    private void bindArticleVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedSingleViewHolder) {
            final FeedItem feedItem = feedItemCache.get(position);
            if (null != feedItem) {
                ((FeedSingleViewHolder) holder).bindData(feedItem, true);
            } else {
                Logger.i("bindSmallVH", "is null");
            }
        }
    }


    /**
     * Binds the large-image layout: animated or static image, tip badge, product labels placed
     * over the image, title, cart count, avatar and role badge, picture count, video marks,
     * counters and click handlers. Most visibilities are set in both branches because holders are
     * reused for other feeds.
     */
    private void bindLargeVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedImageViewHolder) {
            final FeedImageViewHolder vh = (FeedImageViewHolder) holder;
            final FeedItem feedItem = feedItemCache.get(position);
            if (feedItem != null) {
                // Labels from a previously bound feed are removed before new ones are added.
                vh.rlLabelView.removeAllViews();
                if (feedItem.getImage() != null) {
                    // GIF path: a Fresco controller loads the animated source, shows the static
                    // src as a low-resolution image while it loads, starts playing automatically
                    // and is handed the old controller so Fresco can reuse it.
                    if (feedItem.getImage().isGif()) {
                        vh.ivGif.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(feedItem.getImage().getGifSrc())) {
                            ImageRequest request = ImageRequestBuilder
                                    .newBuilderWithSource(Uri.parse(feedItem.getImage().getGifSrc()))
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
                            vh.image.getHierarchy().setProgressBarImage(new ImageLoadingDrawable(context));
                            // In night mode a dark overlay is drawn over the GIF.
                            if (SharedPreferencesUtils.getBoolean("night_mode", false)) {
                                vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_night_image_cover));
                            }
                            vh.image.setController(controller.build());
                        }
                    } else {
                        vh.ivGif.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                            FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feedItem.getImage().getSrc());
                        }
                    }
                    if (feedItem.getTips() != null) {
                        vh.tip.setVisibility(View.VISIBLE);
                        FrescoUtils.loadFeedTip(feedItem.getTips(), vh.tip);
                    } else {
                        vh.tip.setVisibility(View.GONE);
                    }
                    // Both dimensions must be positive, since the aspect ratio and the label
                    // scaling divide by them.
                    if (feedItem.getImage().getW() > 0 && feedItem.getImage().getH() > 0) {
                        vh.image.setAspectRatio(1f * feedItem.getImage().getW() / feedItem.getImage().getH());
                        //设置商品标签
                        if (feedItem.getMarks() != null && feedItem.getMarks().size() > 0) {
                            vh.rlLabelView.setVisibility(View.VISIBLE);
                            // The label area is the screen width minus two space_14px margins, and
                            // its height follows the image ratio: with width 1000 and a 2000 by
                            // 1000 image, height is 500.
                            int width = ScreenUtils.instance(context).getScreenWidth() - context.getResources().getDimensionPixelOffset(R.dimen.space_14px) * 2;
                            int height = (int) (width / (1f * feedItem.getImage().getW() / feedItem.getImage().getH()));
                            vh.rlLabelView.getLayoutParams().height = height;
                            for (StyleLabelInfo styleLabelInfo : feedItem.getMarks()) {
                                if (styleLabelInfo != null) {
                                    // A label at (0, 0) counts as having no position and is
                                    // skipped.
                                    if (styleLabelInfo.getX() == 0 && styleLabelInfo.getY() == 0) {
                                    } else {
                                        StyleLabelView labelView = new StyleLabelView(context);
                                        // Scales label coordinates from image pixels to view
                                        // pixels, multiplying before dividing so integer division
                                        // loses less. With width 1000, height 500 and a 2000 by
                                        // 1000 image, a label at (400, 300) lands at x 200, y 150.
                                        int x = styleLabelInfo.getX() * width / feedItem.getImage().getW();
                                        int y = styleLabelInfo.getY() * height / feedItem.getImage().getH();
                                        labelView.setDirectionAndText(styleLabelInfo.getDirection(), styleLabelInfo.getTitle(), x, y);
                                        vh.rlLabelView.addView(labelView);
                                    }
                                }
                            }
                        } else {
                            vh.rlLabelView.setVisibility(View.GONE);
                        }
                    } else {
                        vh.rlLabelView.setVisibility(View.GONE);
                    }
                }

                // Falls back to the content text when the title is empty; the title row hides when
                // both are empty.
                String content = feedItem.getTitle();
                if (TextUtils.isEmpty(content)) {
                    content = feedItem.getContent();
                }
                if (!TextUtils.isEmpty(content)) {
                    vh.title.setTextSize(16f);
                    // Feeds already in the read history get the dimmer color; the click handlers
                    // below switch to the same color at once.
                    if (HistoryFeedDao.getInstance().getItemById(feedItem.getId())) {
                        vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                    } else {
                        vh.title.setTextColor(context.getResources().getColor(R.color.text_color_1));
                    }
                    // Top feeds get a prefix label. Others clear the label, set plain text, and
                    // convert anchor markup into links when the text contains a closing anchor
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
                    vh.title.setVisibility(View.VISIBLE);
                } else {
                    vh.title.setVisibility(View.GONE);
                }

                if (feedItem.isHasItem()) {
                    vh.llShopCar.setVisibility(View.VISIBLE);
                    vh.tvShopCartCount.setText(String.valueOf(feedItem.getItemCount()));
                } else {
                    vh.llShopCar.setVisibility(View.GONE);
                }
                FrescoUtils.loadSimpleDraweeView(feedItem.getAvatar(), vh.sdvAvatar);
                // Roles 1, 2 and 4 show a badge; 0, 3 and any other value hide it.
                switch (feedItem.getMediaRole()){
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
                    case 0:
                    case 3:
                    default:
                        vh.ivMediaRole.setVisibility(View.GONE);
                        break;
                }
                vh.res.setText(feedItem.getName());
                // A count is shown only for more than one picture, as the number followed by the
                // picture string, for example 5 and then that string.
                if (feedItem.getImageCount() > 1) {
                    vh.imageCount.setVisibility(View.VISIBLE);
                    String str = feedItem.getImageCount() + context.getResources().getString(R.string.picture);
                    vh.imageCount.setText(str);
                    vh.imageCount.setShadowLayer(2, 1, 1, context.getResources().getColor(R.color.bkg_j));
                } else {
                    vh.imageCount.setVisibility(View.GONE);
                }
                // For video feeds, a tap on the topic area plays the video when it has a source
                // and otherwise opens the link like a normal tap; a tap elsewhere on the item
                // still opens the link.
                if (feedItem.isHasVideo()) {
                    if (!TextUtils.isEmpty(feedItem.getVideoDur())) {
                        vh.tvVideoTime.setVisibility(View.VISIBLE);
                        vh.tvVideoTime.setText(feedItem.getVideoDur());
                    } else {
                        vh.tvVideoTime.setVisibility(View.GONE);
                    }
                    vh.ivPlayVideoLarge.setVisibility(View.VISIBLE);
                    vh.rlTopicContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ((feedItem.getVideo() != null) && (!TextUtils.isEmpty(feedItem.getVideo().getSrc()))) {
                                playVideo(feedItem.getVideo());
                            } else {
                                StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                                UIHelper.startActivity(context, feedItem.getLink());
                                vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                            }
                        }
                    });
                } else {
                    vh.ivPlayVideoLarge.setVisibility(View.GONE);
                    vh.tvVideoTime.setVisibility(View.GONE);
                    vh.rlTopicContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                            UIHelper.startActivity(context, feedItem.getLink());
                            vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                        }
                    });
                }
                // Counters of zero or below are hidden.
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
                // Records the click, opens the link and greys the title so it looks read without a
                // rebind.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                        UIHelper.startActivity(context, feedItem.getLink());
                        vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                    }
                });
            }
        }

    }

    /**
     * Binds the cover layout: bold title, image and ratio, author with read count or a tag, tip
     * badge, video mark, the day-mode overlay and the tap handler.
     */
    private void bindCoverVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedMoreCoverViewHolder) {
            final FeedMoreCoverViewHolder vh = (FeedMoreCoverViewHolder) holder;
            final FeedItem feedItem = feedItemCache.get(position);
            if (feedItem != null) {
                vh.title.getPaint().setFakeBoldText(true);
                vh.title.setText(feedItem.getTitle());
                if (feedItem.getImage() != null && !TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                    FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feedItem.getImage().getSrc());
                }
                if (feedItem.getImage() != null && feedItem.getImage().getW() > 0 && feedItem.getImage().getH() > 0) {
                    vh.image.setAspectRatio(1f * feedItem.getImage().getW() / feedItem.getImage().getH());
                } else {
                    // Ratio used when the image or either of its dimensions is missing.
                    vh.image.setAspectRatio(1.8243244f);
                }

                // With reads, the name and count go in the source row; without them, the name goes
                // in the pink tag instead.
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
                if (feedItem.getTips() != null) {
                    vh.tip.setVisibility(View.VISIBLE);
                    FrescoUtils.loadFeedTip(feedItem.getTips(), vh.tip);
                } else {
                    vh.tip.setVisibility(View.GONE);
                }

                // Runs after the read-count block and sets sourceAndTime's final visibility: a
                // video feed always hides it.
                if (feedItem.isHasVideo()) {
                    vh.video.setVisibility(View.VISIBLE);
                    vh.sourceAndTime.setVisibility(View.GONE);
                } else {
                    vh.video.setVisibility(View.GONE);
                    if (feedItem.getReadCount() > 0) {
                        vh.sourceAndTime.setVisibility(View.VISIBLE);
                    } else {
                        vh.sourceAndTime.setVisibility(View.GONE);
                    }
                }
                // The half-transparent overlay is applied only in day mode.
                if (!SharedPreferencesUtils.getBoolean("night_mode", false)) {
                    vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_image_half_tran_cover));
                }

                // The click is recorded in every case; video feeds with a source play in the app,
                // and every other tap opens the link.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                        if (feedItem.isHasVideo()) {
                            if ((feedItem.getVideo() != null) && !TextUtils.isEmpty(feedItem.getVideo().getSrc())) {
                                playVideo(feedItem.getVideo());
                            } else {
                                UIHelper.startActivity(context, feedItem.getLink());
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
     * Opens the player with the video source and the current night mode setting.
     */
    private void playVideo(VideoInfo video) {
        VideoActivity.intentTo(context, video.getSrc(), true, SharedPreferencesUtils.getBoolean("night_mode", false));
    }

    private void bindRecommendMedia(RecyclerView.ViewHolder holder, int position) {
        // Cast without a check because only TYPE_RECOMMEND_MEDIA holders are dispatched here.
        final RecommendMediaViewHolder vh = (RecommendMediaViewHolder) holder;
        // Built once over the medias list and reused on later binds until clearMedias sets it back
        // to null.
        if (adapter == null) {
            adapter = new RecommendItemAdapter(context, medias);
        }
        vh.viewPager.setAdapter(adapter);
        // Logged-in users see a divider line in place of the recommendation header.
        if (XsjApp.getInstance().isLogin()) {
            vh.llRecommendTitle.setVisibility(View.GONE);
            vh.upLine.setVisibility(View.VISIBLE);
        } else {
            vh.upLine.setVisibility(View.GONE);
            vh.llRecommendTitle.setVisibility(View.VISIBLE);
        }
        // Measures a freshly inflated carousel layout once, at exact screen width and unbounded
        // height, then caches that height plus space_20px so later binds skip the inflation.
        if (mediaHeight == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.vh_recommend_media, null, false);
            view.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.instance(context).getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mediaHeight = view.getMeasuredHeight() + context.getResources().getDimensionPixelSize(R.dimen.space_20px);
        }
        vh.viewPager.getLayoutParams().height = mediaHeight;
        // With more than one page the indicator shows and syncs to the current page; with a single
        // page it hides and the pager gets another space_20px of height.
        if (adapter.getPagerItemsCount() > 1) {
            vh.indicator.setVisibility(View.VISIBLE);
            vh.indicator.setViewPager(vh.viewPager, vh.viewPager.getCurrentItem());
        } else {
            vh.indicator.setVisibility(View.GONE);
            vh.viewPager.getLayoutParams().height = mediaHeight + context.getResources().getDimensionPixelSize(R.dimen.space_20px);
        }

    }

    /**
     * Binds one recommended-account row, used only in end mode.
     */
    private void bindMediaVH(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MediaVH) {
            final MediaVH vh = (MediaVH) holder;
            final MediaInfo mediaInfo = mediasCache.get(position);
            if (null != mediaInfo) {
                FrescoUtils.loadCircleDraweeView(mediaInfo.getAvatar(), vh.avatar);
                vh.tvName.setText(mediaInfo.getName());
                // Article, fan and like counts each show as a label, a space and the value.
                String str = context.getResources().getString(R.string.article) + " " + mediaInfo.getCount();
                vh.tvArticleCount.setText(str);
                str = context.getResources().getString(R.string.fans) + " " + mediaInfo.getFollowerCount();
                vh.tvFollowerCount.setText(str);
                str = context.getResources().getString(R.string.zan) + " " + mediaInfo.getLikeCount();
                vh.tvLikeCount.setText(str);
                // Followed: selected, grey already-followed text and no icon; not followed:
                // colored follow text with a plus icon.
                if (mediaInfo.isFollowed()) {
                    vh.follow.setSelected(true);
                    vh.follow.setText(context.getResources().getString(R.string.follow_already));
                    vh.follow.setTextColor(context.getResources().getColor(R.color.text_color_3));
                    vh.follow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    vh.follow.setSelected(false);
                    vh.follow.setText(context.getResources().getString(R.string.follow));
                    vh.follow.setTextColor(context.getResources().getColor(R.color.color_8));
                    vh.follow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_red_plus), null, null, null);
                }
                switch (mediaInfo.getMediaRole()){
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
                    case 0:
                    case 3:
                    default:
                        vh.ivMediaRole.setVisibility(View.GONE);
                        break;
                }

                // The recommendation reason is preferred and the description is the fallback.
                if (!TextUtils.isEmpty(mediaInfo.getReason())) {
                    vh.tvRecommendReason.setText(mediaInfo.getReason());
                } else {
                    vh.tvRecommendReason.setText(mediaInfo.getDesc());
                }
                vh.tvDesc.setVisibility(View.GONE);
                // Unfollowing asks for confirmation first; following needs a login and otherwise
                // redirects to the login screen.
                vh.follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mediaInfo.isFollowed()) {
                            // The dialog is three quarters of the screen width wide and three
                            // quarters of that high, with integer division at each step: a 1080
                            // width gives 810 by 606.
                            TipDialog.Builder builder = new TipDialog.Builder(context, R.style.reportdialog, ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3, ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4 * 3 / 4 * 3);
                            builder.cancelable(true).tip(context.getString(R.string.unfollow_tip)).tipColor(context.getResources().getColor(R.color.text_color_1))
                                    .leftText(context.getString(R.string.cancel)).leftTextColor(context.getResources().getColor(R.color.text_color_3)).onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                                @Override
                                public void callback(TipDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).rightText(context.getString(R.string.confirm)).rightTextColor(context.getResources().getColor(R.color.colorPrimary))
                                    .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                                        @Override
                                        public void callback(TipDialog dialog) {
                                            cancelFollowMedia(mediaInfo, vh.follow, mediaInfo.getMediaId());
                                            dialog.dismiss();
                                        }
                                    }).show();
                        } else {
                            if (XsjApp.getInstance().isLogin()) {
                                followMedia(mediaInfo, vh.follow, mediaInfo.getMediaId());
                            } else {
                                UIHelper.jumpToLoginIndex((BaseActivity) context);
                            }
                        }
                    }
                });
                // Tapping anywhere else on the row opens the account's link.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIHelper.startActivity(context, mediaInfo.getLink());
                    }
                });
            }

        }
    }

    /**
     * The footer hides when there are no feeds, so an empty list shows only the tip. Otherwise it
     * shows a spinner and load-more text until setEnd(true), then the no-more text.
     */
    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            if (feedItems.size() < 1) {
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
     * Records the follow click, then sends the follow request with mediaId as a parameter. The
     * success path posts its changes to the UI thread; a failure shows messageArgs as a toast.
     */
    private void followMedia(final MediaInfo media, final TextView textView, final String mediaId) {
        StatisticsUtils.mediaDeteilClickFollow(context, mediaId);
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_FOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean isSuccessful, final Object messageArgs) {
                if (isSuccessful) {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The model changes along with the button so a later rebind of this
                            // row shows it as followed. The broadcast carries the media id to any
                            // receiver registered for this action.
                            media.setFollowed(true);
                            textView.setSelected(true);
                            textView.setTextColor(context.getResources().getColor(R.color.text_color_3));
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            textView.setText(context.getResources().getString(R.string.follow_already));
                            context.sendBroadcast(new Intent("follow_action").putExtra("bundle_media_id", mediaId));
                            ((BaseActivity) context).showToast(context.getString(R.string.follow_success));
                        }
                    });
                } else {
                    ((BaseActivity) context).showToast(messageArgs.toString());
                }
            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }

    /**
     * Mirrors followMedia for unfollowing, with no click record and no toast on success.
     */
    private void cancelFollowMedia(final MediaInfo media, final TextView textView, final String mediaId) {
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_UNFOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean isSuccessful, final Object messageArgs) {
                if (isSuccessful) {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resets the model and the button to not followed, then broadcasts the
                            // unfollow with the media id.
                            media.setFollowed(false);
                            textView.setSelected(false);
                            textView.setText(context.getString(R.string.follow));
                            textView.setTextColor(context.getResources().getColor(R.color.color_8));
                            textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_red_plus), null, null, null);
                            context.sendBroadcast(new Intent("unfollow_action").putExtra("bundle_media_id", mediaId));
                        }
                    });
                } else {
                    ((BaseActivity) context).showToast(messageArgs.toString());
                }
            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }

    /**
     * Replaces all feeds; for repeated ids within the list the first is kept and the rest are
     * logged. It marks the layout stale but does not notify the RecyclerView itself.
     */
    public void setFeeds(List<FeedItem> items) {
        count = -1;
        feedIds.clear();
        feedItems.clear();
        for (FeedItem feed : items) {
            if (!feedIds.contains(feed.getId())) {
                feedItems.add(feed);
                feedIds.add(feed.getId());
            } else {
                Logger.e(FollowAdapter.this.getClass().getSimpleName(), "the same feed item " + feed.getId());
            }
        }
    }

    /**
     * Marks each media with this id as followed and adds one to its follower count, which is
     * stored as a string: "12" becomes "13". An unparsable count is logged and left as it is,
     * though the followed flag is still set. No views are refreshed here.
     */
    public void dealFollow(String mediaId) {
        if (isContainsMedia(mediaId)) {
            for (MediaInfo media : medias) {
                if (mediaId.equals(media.getMediaId())) {
                    media.setFollowed(true);
                    try {
                        int count = Integer.parseInt(media.getFollowerCount());
                        media.setFollowerCount(String.valueOf(count + 1));
                    } catch (Exception e) {
                        Logger.e("dealFollow", e.toString());
                    }
                }
            }
        }
    }

    /**
     * Marks matching media unfollowed and lowers the count, never below zero: "13" becomes "12"
     * and "0" stays "0".
     */
    public void dealUnFollow(String mediaId) {
        if (isContainsMedia(mediaId)) {
            for (MediaInfo media : medias) {
                if (mediaId.equals(media.getMediaId())) {
                    media.setFollowed(false);
                    try {
                        int count = Integer.parseInt(media.getFollowerCount());
                        if (count > 0) {
                            count -= 1;
                        }
                        media.setFollowerCount(String.valueOf(count));
                    } catch (Exception e) {
                        Logger.e("dealFollow", e.toString());
                    }
                }
            }
        }
    }

    private boolean isContainsMedia(String mediaId) {
        // A set lookup guards the linear scans in dealFollow and dealUnFollow, and it is false
        // when there are no media.
        return medias != null && medias.size() > 0 && mediaIds != null && mediaIds.size() > 0 && mediaIds.contains(mediaId);
    }


    /**
     * Empties only the feeds; media and the carousel adapter are kept.
     */
    public void clearFeeds() {
        count = -1;
        feedIds.clear();
        feedItems.clear();
    }

    /**
     * Dropping the carousel adapter makes the next carousel bind build a new one.
     */
    public void clearMedias() {
        count = -1;
        mediaIds.clear();
        medias.clear();
        adapter = null;
    }

    /**
     * Appends a page of feeds; ids already present, including those from earlier pages, are
     * skipped so a repeated feed keeps its first position.
     */
    public void addFeeds(List<FeedItem> items) {
        count = -1;
        for (FeedItem feed : items) {
            if (!feedIds.contains(feed.getId())) {
                feedItems.add(feed);
                feedIds.add(feed.getId());
            } else {
                Logger.e(FollowAdapter.this.getClass().getSimpleName(), "the same feed item " + feed.getId());
            }
        }
    }

    /**
     * Replaces all media, dropping repeated media ids the same way setFeeds drops repeated feeds.
     */
    public void setMedias(List<MediaInfo> mediaInfos) {
        count = -1;
        mediaIds.clear();
        medias.clear();
        for (MediaInfo mediaInfo : mediaInfos) {
            if (!mediaIds.contains(mediaInfo.getMediaId())) {
                medias.add(mediaInfo);
                mediaIds.add(mediaInfo.getMediaId());
            } else {
                Logger.e(FollowAdapter.this.getClass().getSimpleName(), "the same media item " + mediaInfo.getMediaId());
            }
        }
    }

    /**
     * Changing the mode moves media between the carousel row and separate rows, so the layout is
     * marked for a rebuild.
     */
    public void setShowType(int type) {
        count = -1;
        showType = type;
    }

    /**
     * True only when both lists are empty; an empty feed list with media present is not empty
     * here.
     */
    public boolean isEmpty() {
        return feedItems.size() == 0 && medias.size() == 0;
    }

    /**
     * Counts feeds only, not the carousel, media rows, tip or footer.
     */
    public int getFeedsCount() {
        return feedItems.size();
    }

    /**
     * Affects only the footer text and spinner at its next bind.
     */
    public void setEnd(boolean end) {
        isEnd = end;
    }

}
