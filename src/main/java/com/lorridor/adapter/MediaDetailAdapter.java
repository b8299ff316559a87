/*
 * Shows a media author's profile page as one RecyclerView list. Adapter position 0 is a header,
 * positions 1 to n show feeds[position - 1], and the last position is a load-more footer.
 * setMediaInfo must run before the header is bound, because the header layout and the
 * follow-button colours depend on the mediaRole copied from it. Each feed bind stamps itemShowTime
 * with the bind time, keyed by adapter position. That entry is turned into a show-duration event
 * when the view detaches or when onPause runs. The header's follow button sends follow or unfollow
 * requests for mediaId, updates mediaInfo and sends broadcasts.
 */
package com.lorridor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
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
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseResp;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.statistics.XsjStatHelper;
import com.lorridor.ui.textviewspan.RichTextUtil;
import com.lorridor.ui.widget.ImageLoadingDrawable;
import com.lorridor.ui.widget.StyleLabelView;
import com.lorridor.ui.widget.TipDialog;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.SharedPreferencesUtils;
import com.lorridor.utils.UIHelper;
import com.lorridor.viewholder.BlankVH;
import com.lorridor.viewholder.FeedImageViewHolder;
import com.lorridor.viewholder.FeedMoreCoverViewHolder;
import com.lorridor.viewholder.FeedSingleViewHolder;
import com.lorridor.viewholder.FooterViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaDetailAdapter extends RecyclerView.Adapter{
    /**
     * View type values 1 to 3 are compared directly with FeedItem.getType() in getItemViewType, so
     * they must match the types the server puts on each feed; any other feed type falls through to
     * BlankVH and is never bound.
     */
    private static final int TYPE_LARGE=1;
    private static final int TYPE_SMALL=2;
    private static final int TYPE_COVER=3;
    public static final int TYPE_FOOT=4;
    public static final int TYPE_HEAD=5;
    public static final int TYPE_WRITER_HEAD=6;
    private BaseActivity activity;
    /**
     * Copied from mediaInfo in setMediaInfo and 0 until then; 3 selects MediaHeaderVH and the
     * red-plus follow style, any other value selects MediaWriterHeaderVH.
     */
    private int mediaRole;//媒体角色
    private Context context;
    /**
     * Ids of every feed currently in feeds, kept in step with it by setFeeds, addFeeds and clear
     * so the same id is never listed twice.
     */
    private Set<String> ids=new HashSet<String>();
    private List<FeedItem> feeds=new ArrayList<FeedItem>();
    /**
     * Maps adapter position (feed index + 1) to the System.currentTimeMillis() of its last bind;
     * entries are removed when reported, so each stays only while the item is on screen.
     */
    private SparseArray<Long> itemShowTime=new SparseArray<>();
    /**
     * Chooses the footer text: false shows the progress bar and the load-more text, true shows the
     * no-more text.
     */
    private boolean isEnd;//是否到末尾了
    /**
     * Set by hideFoot(); nothing in this adapter sets it back to false, so once set the footer
     * stays hidden for this adapter.
     */
    private boolean hideFoot=false;//是否隐藏尾部
    /**
     * When true, large-card titles of feeds found in HistoryFeedDao are drawn in the read colour
     * text_color_4 at bind time.
     */
    private boolean changeTitleColor = false;//是否标记已读
    private MediaInfo mediaInfo;//作者的信息
    private OnLoadMoreListener onLoadMoreListener;//加载更多的监听器
    /**
     * Sent as the "mediaId" request parameter and as the broadcast extra by follow and unFollow;
     * it is set separately from mediaInfo through setMediaId.
     */
    private String mediaId;
    /**
     * Width in pixels derived in the constructor from the screen width and two spacing dimensions.
     */
    private int singlePicMaxWidth;
    public MediaDetailAdapter(BaseActivity activity){
        this.context=activity;
        this.activity=activity;
        //计算出单图的最大宽度
        singlePicMaxWidth=ScreenUtils.instance(context).getScreenWidth();
        // Removes the 20px margin on both sides, then subtracts two 10px gaps and keeps two thirds
        // of the rest plus one gap; with a 1080 screen: 1080-40=1040, 1040-20=1020, 1020/3=340
        // (integer division), 340*2+10=690.
        singlePicMaxWidth-=context.getResources().getDimensionPixelOffset(R.dimen.space_20px)*2;
        int multiImagesPerWidth = singlePicMaxWidth- context.getResources().getDimensionPixelOffset(R.dimen.space_10px)*2;
        singlePicMaxWidth = multiImagesPerWidth / 3 * 2 + context.getResources().getDimensionPixelOffset(R.dimen.space_10px);
    }
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Footer and blank holders never get an itemShowTime entry, so they are skipped before the
        // lookup.
        if(holder instanceof FooterViewHolder || holder instanceof  BlankVH){
            return;
        }
        // Header holders also pass through here, but bindMediaHeader never stamps position 0, so
        // the lookup returns null and nothing is reported.
        if(itemShowTime.get(holder.getAdapterPosition())!=null){
            //记录打点
            try{
                // Duration is now minus the bind time; e.g. bound at 10000 and detached at 13500
                // reports 3500 ms for feeds[position - 1]; the catch keeps a lookup failure, such
                // as a list cleared since binding, from breaking the detach.
                StatisticsUtils.addItemShowEvent(context, feeds.get(holder.getAdapterPosition() - 1).getId(), System.currentTimeMillis() - itemShowTime.get(holder.getAdapterPosition()));
            }catch (Exception e){
                e.printStackTrace();
            }
            // Removing the entry keeps onPause from reporting the same appearance a second time.
            itemShowTime.remove(holder.getAdapterPosition());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType){
            case TYPE_LARGE:
                holder=new FeedImageViewHolder(context, parent);
                break;
            case TYPE_SMALL:
                holder=new FeedSingleViewHolder(context, parent);
                break;
            case TYPE_COVER:
                holder = new FeedMoreCoverViewHolder(context, parent);
                break;
            case TYPE_FOOT:
                holder=new FooterViewHolder(context, parent);
                break;
            case TYPE_HEAD:
                holder=new MediaHeaderVH(context, parent);
                break;
            case TYPE_WRITER_HEAD:
                holder=new MediaWriterHeaderVH(context, parent);
                break;
            default:
                holder=new BlankVH(context, parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the type recomputed for the position rather than the holder class; each
        // bind method still checks the holder with instanceof before casting.
        switch (getItemViewType(position)){
            case TYPE_LARGE:
                bindLargeVH(holder, position);
                break;
            case TYPE_SMALL:
                bindSmallVH(holder, position);
                break;
            case TYPE_COVER:
                bindCoverVH(holder, position);
                break;
            case TYPE_FOOT:
                bindFootVH(holder);
                break;
            case TYPE_HEAD:
                bindMediaHeader(holder);
                break;
            case TYPE_WRITER_HEAD:
                bindMediaWriterHeader(holder);
                break;
        }
    }

    /**
     * 设置cover型的个人页
     * @param holder
     * @param position
     */
    private void bindCoverVH(RecyclerView.ViewHolder holder, int position){
        // The position - 1 < feeds.size() check keeps a stale position from indexing past the list
        // after feeds shrink.
        if (holder instanceof FeedMoreCoverViewHolder && position - 1 < feeds.size()) {
            final FeedItem feedItem = feeds.get(position - 1);
            if (feedItem != null) {
                // Stamps the bind time used later by onViewDetachedFromWindow or onPause.
                itemShowTime.put(position, System.currentTimeMillis());
                final FeedMoreCoverViewHolder vh = (FeedMoreCoverViewHolder) holder;
                //设置标题
                if (!TextUtils.isEmpty(feedItem.getTitle())) {
                    vh.title.getPaint().setFakeBoldText(true);//设置大字体
                    vh.title.setText(feedItem.getTitle().trim());
                }

                //加载图片
                if (feedItem.getImage() != null && !TextUtils.isEmpty(feedItem.getImage().getSrc())) {
                    // GIFs get a Fresco controller with auto-played animation; other images go
                    // through FrescoUtils.
                    if(feedItem.getImage().isGif()){
                        if(!TextUtils.isEmpty(feedItem.getImage().getGifSrc())){
                            String imageUrl="";
                            // The image's tag holds the GIF URL last loaded into this view, so
                            // rebinding the same item skips rebuilding the controller and the
                            // animation is not restarted.
                            if(vh.image.getTag()!=null){
                                imageUrl=(String)vh.image.getTag();
                            }
                            if(!feedItem.getImage().getGifSrc().equals(imageUrl)){
                                vh.image.setTag(feedItem.getImage().getGifSrc());
                                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(feedItem.getImage().getGifSrc())).setProgressiveRenderingEnabled(true).build();
                                PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                                if(!TextUtils.isEmpty(feedItem.getImage().getSrc())){
                                    // The static src is set as the low-res request, so it can show
                                    // while the GIF is still loading.
                                    controller.setLowResImageRequest(ImageRequest.fromUri(feedItem.getImage().getSrc()));
                                }
                                controller.setAutoPlayAnimations(true);
                                controller.setImageRequest(request);
                                // Passing the old controller lets Fresco reuse it instead of
                                // creating a new one per bind.
                                controller.setOldController(vh.image.getController());
                                vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                                //夜间模式
                                if(SharedPreferencesUtils.getBoolean("night_mode", false)) {
                                    // 显示夜间模式暗色的遮罩
                                    vh.nightCover.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837777"));
                                    vh.nightCover.setVisibility(View.VISIBLE);
                                } else {
                                    vh.nightCover.setVisibility(View.GONE);
                                }
                                vh.image.setController(controller.build());
                            }
                        }
                    }else{
                        FrescoUtils.loadSimpleDraweeViewByTag(vh.image, feedItem.getImage().getSrc());
                    }
                } else {
                    // Clearing the tag as well as the image means a later GIF bind to this
                    // recycled view is not skipped by the URL comparison above.
                    vh.image.setTag(null);
                    vh.image.setImageURI((Uri) null);
                }

                // 设置封面宽高比
                if (feedItem.getImage() != null  && feedItem.getImage().getW() > 0 && feedItem.getImage().getH() > 0) {
                    // Uses the server's dimensions when both are positive, e.g. 750x400 gives
                    // 1.875; nightCover gets the same ratio so the overlay covers exactly the
                    // image.
                    vh.image.setAspectRatio(feedItem.getImage().getW() * 1.0f / feedItem.getImage().getH());
                    vh.nightCover.setAspectRatio(feedItem.getImage().getW() * 1.0f / feedItem.getImage().getH());
                } else {
                    // 采用1:1.8243的宽高比
                    vh.image.setAspectRatio(1.8243244f);
                    vh.nightCover.setAspectRatio(1.8243244f);
                }

                // 有阅读数时显示来源和阅读数，否则显示标签
                if(feedItem.getReadCount() > 0) {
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

                //设置tip
                if (feedItem.getTips() != null) {
                    vh.tip.setVisibility(View.VISIBLE);
                    FrescoUtils.loadFeedTip(feedItem.getTips(), vh.tip);
                } else {
                    vh.tip.setVisibility(View.GONE);
                }
                //设置视频标记
                if (feedItem.isHasVideo()) {
                    vh.video.setVisibility(View.VISIBLE);
                    vh.sourceAndTime.setVisibility(View.GONE);// 有视频的条目不显示
                } else {
                    vh.video.setVisibility(View.GONE);
                    if(feedItem.getReadCount() > 0) {
                        vh.sourceAndTime.setVisibility(View.VISIBLE);
                    } else {
                        vh.sourceAndTime.setVisibility(View.GONE);
                    }
                }
                // 设置封面遮罩(白天模式)
                if (!SharedPreferencesUtils.getBoolean("night_mode", false)) {
                    vh.image.getHierarchy().setControllerOverlay(context.getResources().getDrawable(R.drawable.ic_image_half_tran_cover));
                }
                //条目点击
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                        // 跳转到详情或播放视频
                        if (feedItem.isHasVideo()) {
                            // A feed flagged as video but without a video src falls back to
                            // opening its link, like a non-video feed.
                            if(feedItem.getVideo() != null && !TextUtils.isEmpty(feedItem.getVideo().getSrc())) {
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
     * Reports every item still on screen as shown up to now, uploads all queued statistics, and
     * clears the map so the next bind starts a fresh record; it does nothing when no item is
     * tracked.
     */
    public void onPause(){
        if(itemShowTime.size()>0){
            for(int i=0;i<itemShowTime.size();i++){
                int position=itemShowTime.keyAt(i);
                // Each position has its own try, so one failed report does not stop the rest of
                // the loop or the upload.
                try{
                    StatisticsUtils.addItemShowEvent(context,feeds.get(position - 1).getId(), System.currentTimeMillis() - itemShowTime.get(position));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            XsjStatHelper.uploadAllToServer(context);
            itemShowTime.clear();
        }
    }

    /**
     * 设置小图绑定的数据
     * @param holder
     * @param position
     */
    private void bindSmallVH(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FeedSingleViewHolder && position-1<feeds.size()){
            FeedItem feedItem = feeds.get(position-1);
            itemShowTime.put(position, System.currentTimeMillis());
            if(feedItem!=null){
                FeedSingleViewHolder vh=(FeedSingleViewHolder) holder;
                vh.bindData(feedItem, true);
                vh.avatar.setVisibility(View.GONE);
                vh.ivMediaRole.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置大图绑定的数据
     * @param holder
     * @param position
     */
    private void bindLargeVH(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FeedImageViewHolder && position-1<feeds.size()){
            final FeedItem feedItem = feeds.get(position-1);
            if(feedItem!=null){
                itemShowTime.put(position, System.currentTimeMillis());
                final FeedImageViewHolder vh=(FeedImageViewHolder) holder;
                //删除之前设置的打点标签
                vh.rlLabelView.removeAllViews();
                //图片
                if(feedItem.getImage()!=null){
                    // Unlike the cover card, there is no tag check here, so a GIF controller is
                    // rebuilt on every bind, with a loading drawable as the progress image.
                    if(feedItem.getImage().isGif()){//gif图
                        vh.ivGif.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(feedItem.getImage().getGifSrc())){
                            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(feedItem.getImage().getGifSrc())).setProgressiveRenderingEnabled(true).build();
                            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                            if(!TextUtils.isEmpty(feedItem.getImage().getSrc())){
                                controller.setLowResImageRequest(ImageRequest.fromUri(feedItem.getImage().getSrc()));
                            }
                            controller.setAutoPlayAnimations(true);
                            controller.setImageRequest(request);
                            controller.setOldController(vh.image.getController());
                            vh.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                            vh.image.getHierarchy().setProgressBarImage(new ImageLoadingDrawable(context));
                            //夜间模式
                            if(SharedPreferencesUtils.getBoolean("night_mode", false)) {
                                // 显示夜间模式暗色的遮罩
                                vh.nightCover.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837777"));
                                vh.nightCover.setVisibility(View.VISIBLE);
                            } else {
                                vh.nightCover.setVisibility(View.GONE);
                            }
                            vh.image.setController(controller.build());
                        }
                    }else{//普通图片
                        vh.ivGif.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(feedItem.getImage().getSrc())){
                            // Clears the tag and any controller left by an earlier bind, which may
                            // have been a GIF, before FrescoUtils loads the static src.
                            vh.image.setTag(null);
                            vh.image.setController(null);
                            FrescoUtils.loadSimpleDraweeViewByTag(vh.image,feedItem.getImage().getSrc());
                        }
                    }
                    //宽高比和打点标签
                    if(feedItem.getImage().getW()>0 && feedItem.getImage().getH()>0){
                        vh.image.setAspectRatio(feedItem.getImage().getW()*1.0f/feedItem.getImage().getH());
                        vh.nightCover.setAspectRatio(feedItem.getImage().getW()*1.0f/feedItem.getImage().getH());
                        if(feedItem.getMarks()!=null && feedItem.getMarks().size()>0){
                            vh.rlLabelView.setVisibility(View.VISIBLE);
                            // The label layer is sized to the image as drawn: e.g. screen 1080 and
                            // space_14px 14 give w=1052; a 750x500 image (ratio 1.5) gives
                            // h=(int)(1052/1.5)=701.
                            int w= ScreenUtils.instance(context).getScreenWidth()- context.getResources().getDimensionPixelOffset(R.dimen.space_14px)*2;//屏幕宽度
                            int h=(int)(w/(feedItem.getImage().getW()*1.0f/feedItem.getImage().getH()));//按宽高比计算出来图片应该的高度
                            vh.rlLabelView.getLayoutParams().height=h;
                            //生成打点标签
                            for(StyleLabelInfo styleLabelInfo:feedItem.getMarks()){
                                // Null marks and marks at (0,0) are skipped, so a label exactly at
                                // the top-left corner is never drawn.
                                if(styleLabelInfo==null || (styleLabelInfo.getX()==0 && styleLabelInfo.getY()==0)){
                                    continue;
                                }
                                StyleLabelView labelView=new StyleLabelView(context);
                                // Multiplying before dividing keeps integer precision: a mark at
                                // (375,250) on the 750x500 image becomes x=375*1052/750=526 and
                                // y=250*701/500=350.
                                int x=styleLabelInfo.getX()*w/feedItem.getImage().getW();
                                int y=styleLabelInfo.getY()*h/feedItem.getImage().getH();
                                labelView.setDirectionAndText(styleLabelInfo.getDirection(), styleLabelInfo.getTitle(), x, y);
                                vh.rlLabelView.addView(labelView);
                            }
                        }else{
                            vh.rlLabelView.setVisibility(View.GONE);
                        }
                    }else{
                        vh.rlLabelView.setVisibility(View.GONE);
                    }
                }else{
                    vh.image.setTag(null);
                    vh.image.setImageURI((Uri) null);
                }
                //标题
                String content=feedItem.getTitle();//标题永远显示
                if(TextUtils.isEmpty(content)){
                    content=feedItem.getContent();//可能没有数据
                }
                if(!TextUtils.isEmpty(content)){
                    vh.title.setTextSize(16.0f);
                    // The history lookup runs only when changeTitleColor is on, so pages that
                    // don't mark read items skip the DAO call.
                    if (changeTitleColor && HistoryFeedDao.getInstance().getItemById(feedItem.getId())) {
                        vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                    } else {
                        vh.title.setTextColor(context.getResources().getColor(R.color.text_color_1));//设置标题
                    }
                    //置顶
                    if (feedItem.isTop()) {
                        vh.title.setLabelAndContent(context.getResources().getString(R.string.setToTop), content);
                    } else {
                        vh.title.setLabelAndContent(null, content);
                        vh.title.setText(content);
                        if(content.contains("</a>")){
                            RichTextUtil.attachHtmlLink(vh.title);
                        }
                    }
                }
                //有商品时显示购物车和商品数
                if(feedItem.isHasItem()) {
                    vh.llShopCar.setVisibility(View.VISIBLE);
                    vh.tvShopCartCount.setText(String.valueOf(feedItem.getItemCount()));
                } else {
                    vh.llShopCar.setVisibility(View.GONE);
                }
                //tip
                if(feedItem.getTips()!=null){
                    vh.tip.setVisibility(View.VISIBLE);
                    FrescoUtils.loadFeedTip(feedItem.getTips(), vh.tip);
                }else{
                    vh.tip.setVisibility(View.GONE);
                }
                //头像
                FrescoUtils.loadSimpleDraweeView(feedItem.getAvatar(), vh.sdvAvatar);
                //达人和品牌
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
                        break;
                }
                vh.res.setText(feedItem.getName());
                //图集文案
                if(feedItem.getImageCount()>1){
                    vh.imageCount.setVisibility(View.VISIBLE);
                    String str=feedItem.getImageCount()+ context.getResources().getString(R.string.picture);
                    vh.imageCount.setText(str);
                    vh.imageCount.setShadowLayer(2, 1, 1, context.getResources().getColor(R.color.bkg_j));
                }else{
                    vh.imageCount.setVisibility(View.GONE);
                }
                //视频还是web页面
                if(feedItem.isHasVideo()){//视频
                    vh.ivPlayVideoLarge.setVisibility(View.VISIBLE);
                    vh.rlTopicContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(feedItem.getVideo() != null && !TextUtils.isEmpty(feedItem.getVideo().getSrc())) {
                                playVideo(feedItem.getVideo());
                            } else {
                                UIHelper.startActivity(context, feedItem.getLink());
                            }
                            //标记已读
                            vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                        }
                    });
                }else{//web页
                    vh.ivPlayVideoLarge.setVisibility(View.GONE);
                    vh.rlTopicContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.startActivity(context, feedItem.getLink());
                            //标记已读
                            vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                        }
                    });
                }
                //评论和阅读
                if(feedItem.getCmtCount() > 0) {
                    vh.tvCommentCount.setVisibility(View.VISIBLE);
                    vh.tvCommentCount.setText(String.valueOf(feedItem.getCmtCount()));
                } else {
                    vh.tvCommentCount.setVisibility(View.GONE);
                }
                if(feedItem.getReadCount() > 0) {
                    vh.tvReadCount.setVisibility(View.VISIBLE);
                    vh.tvReadCount.setText(String.valueOf(feedItem.getReadCount()));
                } else {
                    vh.tvReadCount.setVisibility(View.GONE);
                }
                //条目的点击
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击事件
                        StatisticsUtils.clickFeedListItem(context, feedItem.getId());
                        UIHelper.startActivity(context, feedItem.getLink());
                        //标记已读
                        vh.title.setTextColor(context.getResources().getColor(R.color.text_color_4));
                    }
                });
            }
        }
    }

    /**
     * 个人页头部
     * @param holder
     */
    private void bindMediaHeader(RecyclerView.ViewHolder holder){
        if(holder instanceof MediaHeaderVH && mediaInfo!=null){
            final MediaHeaderVH vh=(MediaHeaderVH)holder;
            vh.tvDesc.setText(mediaInfo.getDesc());
            vh.tvName.setText(mediaInfo.getName());
            // The article count is formatted into R.string.media_article_count and hidden when
            // empty.
            if (TextUtils.isEmpty(mediaInfo.getCount())) {
                vh.tvArticleCount.setVisibility(View.GONE);
            } else {
                vh.tvArticleCount.setVisibility(View.VISIBLE);
                vh.tvArticleCount.setText(String.format(context.getString(R.string.media_article_count), mediaInfo.getCount()));
            }
            setFollowBtn(vh.tvFollowBtn, mediaInfo.isFollowed());
            vh.tvFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following needs a logged-in user; otherwise the login screen opens and no
                    // request is sent.
                    if(XsjApp.getInstance().isLogin()){
                        dealFollowClick(vh.tvFollowBtn);
                    }else{
                        UIHelper.jumpToLoginIndex(activity);
                    }
                }
            });
        }
    }

    /**
     * 作者的个人头部
     * @param holder
     */
    private void bindMediaWriterHeader(RecyclerView.ViewHolder holder){
        // Binds the author header used for every mediaRole other than 3: avatar, role badges,
        // stats row, follow and private-message buttons, and a blurred avatar background.
        if(holder instanceof MediaWriterHeaderVH && mediaInfo!=null){
            final MediaWriterHeaderVH vh = (MediaWriterHeaderVH) holder;
            FrescoUtils.loadSimpleDraweeView(mediaInfo.getAvatar(), vh.sdvAvatar);
            vh.tvDesc.setText(mediaInfo.getDesc());
            vh.tvName.setText(mediaInfo.getName());
            // The avatar is only ever made visible here; for role 3 its visibility is left as the
            // layout or an earlier bind set it.
            if (mediaInfo.getMediaRole() != 3) {
                vh.sdvAvatar.setVisibility(View.VISIBLE);
            }
            //品牌还是媒体
            if (mediaInfo.getMediaRole() == 0) {
                vh.ivMediaRoleName.setVisibility(View.GONE);
                vh.ivMediaRole.setVisibility(View.GONE);
            } else if (mediaInfo.getMediaRole() == 1) {
                vh.ivMediaRoleName.setVisibility(View.VISIBLE);
                vh.ivMediaRoleName.setImageResource(R.drawable.ic_media_role_01_02_1);
                vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_01_1);
                vh.ivMediaRole.setVisibility(View.VISIBLE);
            } else if (mediaInfo.getMediaRole() == 2) {
                vh.ivMediaRoleName.setVisibility(View.VISIBLE);
                vh.ivMediaRoleName.setImageResource(R.drawable.ic_media_role_01_02_2);
                vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_01_2);
                vh.ivMediaRole.setVisibility(View.VISIBLE);
            } else if (mediaInfo.getMediaRole() == 4) {
                vh.ivMediaRoleName.setVisibility(View.VISIBLE);
                vh.ivMediaRoleName.setImageResource(R.drawable.ic_media_role_01_02_4);
                vh.ivMediaRole.setImageResource(R.drawable.ic_media_role_01_4);
                vh.ivMediaRole.setVisibility(View.VISIBLE);
            }
            vh.ivMediaRoleName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳v问
                    UIHelper.jumpToWriterQAPage(activity);
                }
            });
            //私信
            vh.tvPrivateMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads mediaInfo at click time, so a follow made after this bind already
                    // allows opening the chat link.
                    if(mediaInfo.isFollowed()){
                        //直接跳转至私信界面
                        UIHelper.jumpByUri(activity, mediaInfo.getChatLink());
                    }else{
                        //提示先关注
                        activity.showToast(context.getString(R.string.need_follow_first));
                    }
                }
            });
            //文章、推荐、粉丝数
            if(TextUtils.isEmpty(mediaInfo.getCount())&&TextUtils.isEmpty(mediaInfo.getFollowerCount())&&TextUtils.isEmpty(mediaInfo.getLikeCount())){
                vh.llMediaInfo.setVisibility(View.GONE);
            }else{
                vh.llMediaInfo.setVisibility(View.VISIBLE);
                vh.tvFollowerCount.setText(mediaInfo.getFollowerCount());
                vh.tvLikeCount.setText(mediaInfo.getLikeCount());
                vh.tvArticleCount.setText(mediaInfo.getCount());
            }
            setFollowBtn(vh.tvFollowBtn, mediaInfo.isFollowed());
            vh.tvFollowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(XsjApp.getInstance().isLogin()){
                        dealFollowClick(vh.tvFollowBtn);
                    }else{
                        UIHelper.jumpToLoginIndex(activity);
                    }
                }
            });
            // The avatar URL is also loaded blurred into the header background, with 5.0f passed
            // as the blur setting.
            FrescoUtils.loadBlurSimpleDraweeView(vh.sdvHeaderBg, 5.0f, mediaInfo.getAvatar());
        }
    }

    /**
     * 关注前做弹框的判断
     * @param tvFollowBtn
     */
    private void dealFollowClick(final TextView tvFollowBtn){
        if(mediaInfo.isFollowed()){
            // The dialog is 3/4 of the display width wide and 3/4 of that tall, using integer
            // division: width 1080 gives 810 by 810/4*3=606.
            new TipDialog.Builder(activity,R.style.reportdialog, activity.getWindowManager().getDefaultDisplay().getWidth()/4*3,activity.getWindowManager().getDefaultDisplay().getWidth()/4*3/4*3)
                    .cancelable(true)
                    .tip(activity.getString(R.string.unfollow_tip))
                    .tipColor(activity.getResources().getColor(R.color.text_color_1))
                    .leftText(activity.getString(R.string.cancel))
                    .leftTextColor(activity.getResources().getColor(R.color.text_color_3))
                    .onClickLeftCallback(new TipDialog.OnClickLeftCallback() {
                        @Override
                        public void callback(TipDialog tipDialog) {
                            tipDialog.dismiss();
                        }
                    })
                    .rightText(activity.getString(R.string.confirm))
                    .rightTextColor(activity.getResources().getColor(R.color.colorPrimary))
                    .onClickRightCallback(new TipDialog.OnClickRightCallback() {
                        @Override
                        public void callback(TipDialog tipDialog) {
                            unFollow(tvFollowBtn);
                            tipDialog.dismiss();
                        }
                    }).show();
        }else{
            follow(tvFollowBtn);
        }
    }

    /**
     * 发送关注的广播
     */
    private void sendFollowBroadCast(String id) {
        Intent data = new Intent("follow_action");
        data.putExtra("bundle_media_id", id);
        if(context != null) {
            context.sendBroadcast(data);
        }
    }

    /**
     * 发送取关的广播
     */
    private void sendCancelFollowBroadCast(String id) {
        Intent data = new Intent("unfollow_action");
        data.putExtra("bundle_media_id", id);
        if(context != null) {
            context.sendBroadcast(data);
        }
    }
    /**
     * 关注
     * @param tvFollowBtn
     */
    private void follow(final TextView tvFollowBtn){
        StatisticsUtils.mediaDeteilClickFollow(context, mediaId);
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_FOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                if(success){
                    // mediaInfo is updated before the button, so a later rebind or a
                    // private-message click sees the followed state.
                    mediaInfo.setFollowed(true);
                    setFollowBtn(tvFollowBtn,true);
                    //发广播
                    Intent it=new Intent("follow_action");
                    // Receivers of "follow_action" get two intents: this one without extras, then
                    // the one from sendFollowBroadCast carrying bundle_media_id.
                    activity.sendBroadcast(it);
                    activity.showToast(context.getString(R.string.follow_success));
                    sendFollowBroadCast(mediaId);
                }else{
                    // On failure, result.toString() is shown as the toast text, so a non-null
                    // result is expected whenever success is false.
                    activity.showToast(result.toString());
                }
            }
        }, new BasicNameValuePair("mediaId", mediaId));
    }

    /**
     * 取消关注
     * @param tvFollowBtn
     */
    private void unFollow(final TextView tvFollowBtn){
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_UNFOLLOW, BaseResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean success, Object result) {
                if(success){
                    setFollowBtn(tvFollowBtn,false);
                    mediaInfo.setFollowed(false);
                    //发广播
                    Intent it=new Intent("unfollow_action");
                    activity.sendBroadcast(it);
                    activity.showToast(context.getString(R.string.unfollow_success));
                    sendCancelFollowBroadCast(mediaId);
                }else{
                    activity.showToast(result.toString());
                }
            }
        },new BasicNameValuePair("mediaId", mediaId));
    }

    /**
     * 根据关注状态显示样式
     * @param tvFollow
     * @param isFollowed
     */
    private void setFollowBtn(TextView tvFollow, boolean isFollowed) {
        if(!isFollowed) {
            //未关注
            tvFollow.setSelected(false);
            tvFollow.setText(context.getString(R.string.follow));
            if(mediaRole != 3) {
                tvFollow.setTextColor(context.getResources().getColor(R.color.text_color_5));
                tvFollow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_plus), null, null,null);
            } else {
                tvFollow.setTextColor(context.getResources().getColor(R.color.color_8));
                tvFollow.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_red_plus), null, null, null);
            }
        } else {
            // For roles other than 3, the followed state keeps whatever text colour was set
            // before; only role 3 switches to text_color_3.
            if(mediaRole == 3) {
                tvFollow.setTextColor(context.getResources().getColor(R.color.text_color_3));
            }
            tvFollow.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            //已关注
            tvFollow.setSelected(true);
            tvFollow.setText(context.getString(R.string.followed));
        }
        // The button is made visible on first styling and stays visible afterwards.
        if(tvFollow.getVisibility() != View.VISIBLE) {
            tvFollow.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public int getItemCount() {
        return feeds.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type=0;
        if(position==0){//头部
            if(mediaRole == 3) {
                type=TYPE_HEAD;
            } else {
                type = TYPE_WRITER_HEAD;
            }
        }else if(position==getItemCount()-1){//尾部
            type=TYPE_FOOT;
        }else if(position-1<feeds.size()){//feed流
            // The type comes from the server for each feed, so only values matching TYPE_LARGE,
            // TYPE_SMALL or TYPE_COVER get a real card.
            type=feeds.get(position-1).getType();//三种feed类型都有，type已经由后台定义好了
        }
        return type;
    }
    /**
     * Binding the footer is the load-more trigger, so the listener is called each time the footer
     * is bound and must tolerate repeated calls.
     */
    private void bindFootVH(RecyclerView.ViewHolder holder) {
        if(holder instanceof FooterViewHolder){
            if(onLoadMoreListener!=null){
                onLoadMoreListener.onLoadMore();// 加载更多
            }
            FooterViewHolder vh=(FooterViewHolder)holder;
            // With fewer than 3 feeds the footer stays hidden, but load-more has already fired
            // above.
            if(hideFoot || feeds.size()<3){
                vh.rvFooter.setVisibility(View.GONE);
            }else{
                vh.rvFooter.setVisibility(View.VISIBLE);
                if(!isEnd){
                    vh.pb.setVisibility(View.VISIBLE);
                    vh.tipText.setText(context.getResources().getString(R.string.load_more));
                }else{
                    vh.pb.setVisibility(View.GONE);
                    vh.tipText.setText(context.getResources().getString(R.string.no_more_tip));
                }
            }
        }
    }
    /**
     * 播放视频
     * @param video
     */
    private void playVideo(VideoInfo video) {
        boolean nightMode=SharedPreferencesUtils.getBoolean("night_mode",false);
        VideoActivity.intentTo(context, video.getSrc(), false, nightMode);
    }
    /**
     * A null list is ignored and the current feeds are kept; otherwise the list is replaced and
     * duplicate ids keep only their first occurrence, e.g. [a, b, a] becomes [a, b]. No notify
     * call is made here, so the caller must refresh the RecyclerView.
     */
    public void setFeeds(List<FeedItem> feeds) {
        if(feeds!=null){
            ids.clear();
            this.feeds.clear();
            for(FeedItem feed:feeds){
                if(!ids.contains(feed.getId())){
                    ids.add(feed.getId());
                    this.feeds.add(feed);
                }
            }
        }
    }

    /**
     * Appends a page, skipping ids already present from any earlier page or repeated within this
     * one, so overlapping pages don't list an item twice.
     */
    public void addFeeds(List<FeedItem> feeds) {
        if(feeds!=null){
            for(FeedItem feed:feeds){
                if(!ids.contains(feed.getId())){
                    ids.add(feed.getId());
                    this.feeds.add(feed);
                }
            }
        }
    }
    /**
     * Empties ids together with feeds; clearing only feeds would make later pages drop items whose
     * ids were seen before.
     */
    public void clear(){
        ids.clear();
        feeds.clear();
    }
    /**
     * Only affects the footer text at its next bind.
     */
    public void setIsEnd(boolean end){
        isEnd=end;
    }
    public int getFeedsCount() {
        return feeds.size();
    }
    /**
     * Hides the footer from its next bind onward; loading more still fires whenever the footer is
     * bound.
     */
    public void hideFoot(){
        hideFoot = true;
    }
    /**
     * 个人页头部
     */
    private class MediaHeaderVH extends BaseViewHolder{
        TextView tvArticleCount;
        TextView tvName;
        TextView tvDesc;
        TextView tvFollowBtn;
        MediaHeaderVH(Context context, ViewGroup parent){
            super(context, parent, R.layout.media_header);
            tvArticleCount = (TextView) itemView.findViewById(R.id.tv_article_count);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            tvFollowBtn = (TextView) itemView.findViewById(R.id.tv_follow);
        }
    }
    /**
     * 作者头部
     */
    private class MediaWriterHeaderVH extends BaseViewHolder{
        LinearLayout llMediaInfo;
        ImageView ivMediaRole;//认证信息
        ImageView ivMediaRoleName;//认证详情
        TextView tvArticleCount ;//文章
        TextView tvLikeCount ;//推荐
        TextView tvFollowerCount ;//粉丝
        TextView tvPrivateMsg;//私信
        TextView tvName;// 名称
        TextView tvDesc;// 描述
        TextView tvFollowBtn;//设置关注/取消关注
        SimpleDraweeView sdvAvatar;
        SimpleDraweeView sdvHeaderBg;
        MediaWriterHeaderVH(Context context, ViewGroup parent){
            super(context, parent, R.layout.media_writer_header);
            llMediaInfo=(LinearLayout)itemView.findViewById(R.id.ll_media_info);
            ivMediaRole=(ImageView)itemView.findViewById(R.id.iv_media_role);
            ivMediaRoleName=(ImageView)itemView.findViewById(R.id.iv_media_role_02);
            tvArticleCount = (TextView) itemView.findViewById(R.id.tv_article_count);
            tvLikeCount=(TextView) itemView.findViewById(R.id.tv_like_count);
            tvFollowerCount=(TextView) itemView.findViewById(R.id.tv_follower_count);
            tvPrivateMsg=(TextView)itemView.findViewById(R.id.tv_private_message);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            tvFollowBtn = (TextView) itemView.findViewById(R.id.tv_follow);
            sdvAvatar=(SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            sdvHeaderBg=(SimpleDraweeView) itemView.findViewById(R.id.sdv_media_head_bg);
        }
    }
    /**
     * A null value clears mediaInfo but keeps the previous mediaRole; call this before notifying
     * the list, because position 0's type and the follow styling read mediaRole.
     */
    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
        if(mediaInfo != null) {
            this.mediaRole = mediaInfo.getMediaRole();
        }
    }

    /**
     * Only affects large cards bound after the call.
     */
    public void setChangeTitleColor(boolean changeTitleColor) {
        this.changeTitleColor = changeTitleColor;
    }

    /**
     * 由外部传入的加载更多监听器
     * @param onLoadMoreListener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 设置mediaId
     * @param id
     */
    public void setMediaId(String id){
        this.mediaId = id;
    }
}
