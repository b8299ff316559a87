/*
 * Shows one product's detail page: reads the item id and title from the launching URI, records the
 * id in the history store and requests the detail from the server. The response fills a list
 * header with an image banner, price, counters, shop scores, attributes, evaluations and
 * recommendations, while list rows show detail images with neighbours prefetched. The favourite
 * star flips in two halves, then calls the server when logged in or the local cache otherwise, and
 * broadcasts the change to other open pages. itemInfo stays null until the response arrives.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;
import cn.dalvavex.infiniteindicator.slideview.BaseSliderView;
import cn.dalvavex.infiniteindicator.slideview.DefaultSliderView;
import cn.dalvavex.infiniteindicator.slideview.ItemDetailSliderView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.DetailRecommendationAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseAdapterHelper;
import com.lorridor.base.QuickAdapter;
import com.lorridor.bean.BannerInfo;
import com.lorridor.bean.DetailItemInfo;
import com.lorridor.bean.DetailTag;
import com.lorridor.bean.Recommendation;
import com.lorridor.bean.ShopInfo;
import com.lorridor.bean.ShopTag;
import com.lorridor.bean.WallItem;
import com.lorridor.cache.FavCache;
import com.lorridor.database.dao.HistoryItemDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.DetailResp;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.ui.widget.DetailIndexHeader;
import com.lorridor.ui.widget.FlowLayout;
import com.lorridor.ui.widget.MyGridView;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.ToolUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品详情
 */
public class DetailIndexActivity extends BaseActivity {
    /**
     * itemId comes from the launching URI and feeds the detail request, history and favourite
     * calls; link is the purchase URL from the response, read by the buy button and banner clicks,
     * which do nothing while it is empty.
     */
    private String itemId, link;
    /**
     * Detail image URLs behind the list adapter and proLoadImage; setItemInfo replaces a null list
     * with an empty one.
     */
    private List<String> detailImages;
    /**
     * Assigned only in setItemInfo, so it is null until a detail response has been handled; the
     * receiver checks for null before using it.
     */
    private DetailItemInfo itemInfo;
    private Button btnBuy;
    private LinearLayout llBanner, llCommentBody, llCountsFirst, llCountsSecond, llCountsThird, llRecommendation,
            llEvaluation, llBottomBar;

    private FlowLayout mFlowLayout;
    private TextView tvFirst, tvSecond, tvThird;
    private TextView tvRecommendUserName, tvRecommendContent, tvPublishTime;
    private SimpleDraweeView ivRecommendAvator, ivBanner, ivRank;
    private TextView markLeft, tvItemAttributes;
    private DetailIndexHeader headerView;
    private InfiniteIndicatorLayout banner;
    private ImageView ivFav, ivShopDC, ivShopSA, ivShopDS;
    private RelativeLayout rlFav, rlReferrer;
    private FrameLayout flFavLayout;
    private TextView tvEvlRate, tvFavNum, tvPrice, tvOriginPrice, tvDiscount, tvSales, tvTitle, tvActivitiesLabel,
            tvShopName, tvShopLocation, tvShopDC, tvShopSA, tvShopDS, tvMomEvaluationTip, tvEvaluationEmpty;

    /**
     * Shows the detail images as rows beneath headerView; hidden in init until dealResp runs.
     */
    private ListView listView;
    private QuickAdapter<String> adapter;
    /**
     * Registered in onCreate and unregistered in onDestroy, matching the activity's lifetime.
     */
    private MyReceiver receiver;

    private MyGridView mgvRecommendation;
    private DetailRecommendationAdapter recommendationAdapter;

    /**
     * Static count of detail pages alive in this process: raised at the end of onCreate, lowered
     * in onDestroy, and read by init to swap the back button for a jump to the index page.
     */
    private static int detailPageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for the same two favourite actions this class sends, so a change made on another
        // detail page updates this one.
        receiver = new MyReceiver();
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("favorite_add_action");
        intentFilter.addAction("favorite_del_action");
        registerReceiver(receiver, intentFilter);

        // Title and itemId both come from the URI's parameters; initData runs whether or not a URI
        // is present.
        if (getUri() != null) {
            Uri uri = getUri();
            Map<String, String> params = ToolUtils.parseUri(uri);
            String title = params.get("title");
            if (!TextUtils.isEmpty(title)) {
                setTextTitle(title);
            }
            itemId = params.get("itemId");
            // Only non-empty ids are written to the browsing history.
            if (!TextUtils.isEmpty(itemId))
                HistoryItemDao.getInstance().insertItem(itemId);
        }
        initData();
        detailPageCount++;
    }

    @Override
    public void initData() {
        // The progress indicator is hidden in the callback on both the success and the failure
        // branch.
        showProgress();
        HttpConnection.getInstance().sendReq(NetworkApi.DETAIL_INDEX_REQ_TYPE, DetailResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    DetailResp resp = (DetailResp) msgOrBean;
                    dealResp(resp);
                } else {
                    // On failure msgOrBean carries the message, shown as a toast.
                    showToast(msgOrBean.toString());
                }
                hideProgress();
            }
        }, getUriParams(new BasicNameValuePair("itemId", itemId)));
    }

    /**
     * Applies a detail response in order: cover banner, item info, shop info and recommendations,
     * then reveals the list and bottom bar that init hid, wires the shop button and prefetches the
     * first detail image. The local itemInfo here is the response's; the field of the same name is
     * assigned inside setItemInfo.
     */
    private void dealResp(final DetailResp resp) {
        DetailItemInfo itemInfo = resp.getItemInfo();
        // link must be set before setCoverImage, which copies it into every banner entry.
        link = itemInfo.getUrl();
        // Cover width and height arrive as strings; if either is not an integer, the
        // NumberFormatException skips the whole banner while the rest of the page is still filled.
        try {
            setCoverImage(itemInfo.getCoverImage(),Integer.valueOf(itemInfo.getCoverW()),
                    Integer.valueOf(itemInfo.getCoverH()),itemInfo.getAuctionImages());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The response's banner object goes to setItemInfo for the separate promotional image, not
        // to the swiping banner.
        setItemInfo(itemInfo, resp.getBanner());
        setShopInfo(resp.getShopInfo());                           //设置商户信息
        setDetailRecommendation(resp.getRecommendation());    //设置为你推荐

        listView.setVisibility(View.VISIBLE);
        llBottomBar.setVisibility(View.VISIBLE);

        // The shop link is read from the response each time the button is clicked.
        headerView.findViewById(R.id.iv_detail_shop_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = resp.getShopInfo().getLink();
                UIHelper.jumpByUri(DetailIndexActivity.this, link);
            }
        });
        // Warms the image cache with the first detail image before its row is bound.
        proLoadImage(0);
    }

    /**
     * 设置为你推荐
     */
    private void setDetailRecommendation(Recommendation recommendation) {
        // A null recommendation hides the section; otherwise the adapter receives the scale and
        // items, and the grid gets a click listener that opens the clicked item's link.
        if (recommendation != null) {
            llRecommendation.setVisibility(View.VISIBLE);
            recommendationAdapter.setScale(recommendation.getScale());
            recommendationAdapter.setItems(recommendation.getItems());
            mgvRecommendation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Any failure reading or opening the clicked item, such as a cast error, is
                    // logged instead of ending the click with an exception.
                    try {
                        WallItem item = (WallItem) parent.getItemAtPosition(position);
                        if (item != null && !TextUtils.isEmpty(item.getLink())) {
                            UIHelper.jumpByUri(DetailIndexActivity.this, item.getLink());
                        }
                    } catch (Exception e) {
                        Logger.p(e);
                    }

                }
            });
            recommendationAdapter.notifyDataSetChanged();
        } else {
            llRecommendation.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the banner list: the cover first with id "0", then each auction image with ids "1",
     * "2" and so on, all sharing the cover's size and the purchase link, so a cover plus three
     * auction images gives ids 0 to 3. An empty cover URL leaves the header image and banner
     * untouched even when auction images exist.
     */
    private void setCoverImage(String imageUrl,int coverW,int coverH,List<String> auctionImages) {
        if(!TextUtils.isEmpty(imageUrl)) {
            // The scroll listener in init later reads the header's image height for the toolbar
            // fade.
            headerView.setImage(coverW, coverH);
            List<BannerInfo> bannerInfos = new ArrayList();
            BannerInfo bannerInfo = new BannerInfo();
            bannerInfo.setHeight(coverH);
            bannerInfo.setWidth(coverW);
            bannerInfo.setImageSrc(imageUrl);
            bannerInfo.setLink(link);
            bannerInfo.setId("0");
            bannerInfos.add(bannerInfo);
            if(auctionImages!=null && auctionImages.size()>0) {
                for (int i = 0; i < auctionImages.size(); i++) {
                    BannerInfo bannerInfo1 = new BannerInfo();
                    bannerInfo1.setHeight(coverH);
                    bannerInfo1.setWidth(coverW);
                    bannerInfo1.setImageSrc(auctionImages.get(i));
                    bannerInfo1.setLink(link);
                    bannerInfo1.setId(Integer.toString(i + 1));
                    bannerInfos.add(bannerInfo1);
                }
            }
            dealBanner(bannerInfos);
            // The click on the banner layout and the click on each slider do the same thing:
            // record a buy event and open the link, passing the H5 URL alongside.
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(link)) {
                        StatisticsUtils.addDetailBuyEvent(DetailIndexActivity.this, itemInfo);
                        UIHelper.jumpByUri(DetailIndexActivity.this, link,itemInfo.getH5url());
                    }
                }
            });
        }
    }

    /**
     * set banner
     */
    private void dealBanner(final List<BannerInfo> bannerInfos) {
        // Removing the old sliders first keeps a repeated call from appending a second set.
        this.banner.removeAllSliders();
        banner.setInfinite(true);
        List<DefaultSliderView> sliderViews = new ArrayList<>(bannerInfos.size());
        for (int i = 0; i < bannerInfos.size(); i++) {
            final BannerInfo bannerInfo = bannerInfos.get(i);
            ItemDetailSliderView textSliderView = new ItemDetailSliderView(getApplicationContext());
            textSliderView.setPosition(i);
            textSliderView.setInfo(bannerInfo);
            textSliderView.image(bannerInfo.getImageSrc());
            textSliderView.setScaleType(BaseSliderView.ScaleType.None);
            textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    if (!TextUtils.isEmpty(link)) {
                        StatisticsUtils.addDetailBuyEvent(DetailIndexActivity.this, itemInfo);
                        UIHelper.jumpByUri(DetailIndexActivity.this, link,itemInfo.getH5url());
                    }
                }
            });
            sliderViews.add(textSliderView);
        }
        this.banner.addSliders(sliderViews);
        // Infinite mode with auto scroll that pauses while touched; the indicator sits centred at
        // the bottom.
        banner.setAutoScroll(true);
        banner.startAutoScroll();
        // The banner fills the screen width and keeps the first entry's aspect ratio: a 1080 wide
        // screen and a 750 by 1000 cover give 1080 * 1000 / 750 = 1440 with integer division. A
        // width of 0 leaves the height at 0 instead of dividing by zero.
        ViewGroup.LayoutParams params = this.banner.getLayoutParams();
        int width = ScreenUtils.instance(getApplicationContext()).getScreenWidth();
        int height = 0;
        int resizeWidth = bannerInfos.get(0).getWidth();
        if (resizeWidth > 0) {
            height = width * bannerInfos.get(0).getHeight() / bannerInfos.get(0).getWidth();
        }
        params.width = width;
        params.height = height;
        banner.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        banner.setStopScrollWhenTouch(true);
        // Called last so the banner refreshes with the new sliders and the size set above.
        banner.notifyDataChange();
    }

    private void setShopInfo(ShopInfo shopInfo) {
        // The score lines share one try, so missing score objects are logged and the shop name,
        // rank image and city below are still shown.
        try {
            tvShopDC.setText(shopInfo.getShopScores().getDescMath().getScore());
            tvShopSA.setText(shopInfo.getShopScores().getServiceAttitude().getScore());
            tvShopDS.setText(shopInfo.getShopScores().getDeliverySpeed().getScore());

            // setShopScoreImage switches on the compare string; a null string there throws
            // NullPointerException, which this try catches and logs.
            setShopScoreImage(ivShopDC, shopInfo.getShopScores().getDescMath().getCompare());
            setShopScoreImage(ivShopSA, shopInfo.getShopScores().getServiceAttitude().getCompare());
            setShopScoreImage(ivShopDS, shopInfo.getShopScores().getDeliverySpeed().getCompare());
        } catch (Exception e) {
            Logger.p(e);
        }

        tvShopName.setText(shopInfo.getShopName());
        // The rank image loads only when a URL is given; otherwise ivRank keeps what it had.
        if (!TextUtils.isEmpty(shopInfo.getRankImage())) {
            FrescoUtils.loadSimpleDraweeView(shopInfo.getRankImage(), ivRank);
        }
        tvShopLocation.setText("" + shopInfo.getCity());

        String source = shopInfo.getSource();
        // Only this source changes the buy button's text; any other source keeps the layout's
        // text.
        if ("tmall".equals(source)) {
            btnBuy.setText(R.string.jump_to_tmall);
        }
    }

    /**
     * 设置商户信誉
     */
    private void setShopScoreImage(ImageView iv, String compare) {
        // "0" shows the equal arrow, "1" the down arrow and "2" the up arrow; any other value
        // leaves the image as it was.
        switch (compare) {
            case "0":
                iv.setImageResource(R.drawable.arrows_equal);
                break;
            case "1":
                iv.setImageResource(R.drawable.arrows_down);
                break;
            case "2":
                iv.setImageResource(R.drawable.arrows_up);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the header from the item and the optional promotional banner, then builds the detail
     * image adapter; a null item leaves every view as it was. The item is stored in the field
     * first because setFavCount, checkFavShow and the click handlers read the field.
     */
    private void setItemInfo(final DetailItemInfo itemInfo, final BannerInfo banner) {
        if (itemInfo!=null) {
            this.itemInfo = itemInfo;
            tvTitle.setText("" + itemInfo.getTitle()); // 设置title
            tvPrice.setText("" + itemInfo.getPrice());
            if (!TextUtils.isEmpty(itemInfo.getDesc())) { // 设置福利
                tvActivitiesLabel.setVisibility(View.VISIBLE);
                tvActivitiesLabel.setText(itemInfo.getDesc());
            } else {
                tvActivitiesLabel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(itemInfo.getoPrice())) { //设置原价
                tvOriginPrice.setVisibility(View.VISIBLE);
                tvOriginPrice.setText(itemInfo.getoPrice());
                // setPaintFlags replaces the view's paint flags with strike-through alone.
                tvOriginPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tvOriginPrice.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(itemInfo.getDiscount())) { // 设置折扣
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(String.format(getString(R.string.discount), itemInfo.getDiscount()));
            } else {
                tvDiscount.setVisibility(View.GONE);
            }

            //counts count>0 则灵活显示 为空则以前字段方式显示
            if (itemInfo.getCounts()!=null  && itemInfo.getCounts().size()>0) {
                // The first three entries fill the three counter slots in order, each with its
                // key, value and click link; entries past the third are ignored, and with fewer
                // than three the remaining slots keep their existing text.
                List<DetailItemInfo.KV> counts = itemInfo.getCounts();
                for (int i = 0; i < counts.size(); i++) {
                    final DetailItemInfo.KV count = counts.get(i);
                    final String link = count.getLink();
                    if (i == 0) {
                        tvFirst.setText(count.getKey());
                        tvSales.setText(count.getValue());
                        // setFavCount acts only on an entry flagged as the favourite count and may
                        // overwrite the value just set.
                        setFavCount(count,tvSales);
                        setOnclickLink(llCountsFirst,link);
                    } else if (i == 1) {
                        tvSecond.setText(count.getKey());
                        tvFavNum.setText(count.getValue());
                        setFavCount(count,tvFavNum);
                        setOnclickLink(llCountsSecond,link);
                    } else if (i == 2) {
                        tvThird.setText(count.getKey());
                        tvEvlRate.setText(count.getValue());
                        setFavCount(count,tvEvlRate);
                        setOnclickLink(llCountsThird,link);
                    }
                }
            } else { // 设置销量 收藏数 和 评论
                if (!XsjApp.getInstance().isLogin()) { //未登录情况下使用本地收藏数据
                    // The local cache decides the favourite state, and a locally favourited item
                    // adds one to the server's count, so 12 from the server shows as 13.
                    boolean isFavLocal = FavCache.isSingleItemFaved(itemInfo.getItemId());
                    itemInfo.setFavorited(isFavLocal);
                    if (isFavLocal) {
                        itemInfo.setFavCount(itemInfo.getFavCount()+1);
                        tvFavNum.setText("" + itemInfo.getFavCount());
                    } else {
                        tvFavNum.setText("" + itemInfo.getFavCount());
                    }
                } else {
                    tvFavNum.setText("" + itemInfo.getFavCount());
                }
                tvSales.setText("" + itemInfo.getSales());

                // This source shows the rating count under its own label; other sources show the
                // rate under the good-reputation label.
                if ("tmall".equals(itemInfo.getSource())) {
                    tvEvlRate.setText("" + itemInfo.getRateCount());
                    tvThird.setText(R.string.tv_tmall_rate_count);
                } else {
                    tvEvlRate.setText("" + itemInfo.getRate());
                    tvThird.setText(R.string.tv_good_reputation);
                }
            }

            if (!TextUtils.isEmpty(itemInfo.getReference())) { //设置文章信息推荐
                rlReferrer.setVisibility(View.VISIBLE);
                tvRecommendUserName.setText(itemInfo.getReference());
                tvPublishTime.setText(itemInfo.getPublishTime());
                if (!TextUtils.isEmpty(itemInfo.getReferenceComment())) {
                    // The comment goes through ToolUtils.toDBC and gets the R.string.mark_right
                    // text appended; markLeft and the comment body are shown or hidden together
                    // with it.
                    tvRecommendContent.setText(ToolUtils.toDBC(itemInfo.getReferenceComment()) + getResources().getString(R.string.mark_right));
                    tvRecommendContent.setVisibility(View.VISIBLE);
                    markLeft.setVisibility(View.VISIBLE);
                    llCommentBody.setVisibility(View.VISIBLE);
                } else {
                    tvRecommendContent.setVisibility(View.GONE);
                    markLeft.setVisibility(View.GONE);
                    llCommentBody.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(itemInfo.getReferenceAvatar())) {
                    FrescoUtils.loadSimpleDraweeViewByTag(ivRecommendAvator, itemInfo.getReferenceAvatar());
                }
            } else {
                rlReferrer.setVisibility(View.GONE);
            }

            // Hidden first, then shown only for a banner with positive height; the aspect ratio is
            // width over height, so 750 by 250 gives 3.0. The click opens the banner's own link.
            llBanner.setVisibility(View.GONE);
            // 设置banner
            if (banner != null) {
                llBanner.setVisibility(View.VISIBLE);
                if (banner.getHeight() > 0) {
                    ivBanner.setAspectRatio(banner.getWidth() / (float) banner.getHeight());
                    if (!TextUtils.isEmpty(banner.getImageSrc())) {
                        FrescoUtils.loadSimpleDraweeViewByTag(ivBanner, banner.getImageSrc());
                    }
                    ivBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIHelper.jumpByUri(DetailIndexActivity.this, banner.getLink());
                        }
                    });
                } else {
                    llBanner.setVisibility(View.GONE);
                }
            }

            // Sets the star icon and rewrites the favourite count text from itemInfo, after the
            // counters above have been filled.
            checkFavShow();

            //设置商品属性
            setItemAttributes(itemInfo);

            //设置辣妈点评数据
            setShopTag(itemInfo.getTag());

            detailImages = itemInfo.getDetailImages();
            // A null list becomes empty so the adapter and proLoadImage can index it.
            if (detailImages == null)
                detailImages = new ArrayList();
            // Each bound row loads its image and prefetches neighbours: the next one while
            // position is below count - 2, the previous one once position is above 2. With 10
            // images, binding position 5 prefetches 6 and 4, and position 8 prefetches only 7.
            adapter = new QuickAdapter<String>(this, R.layout.detail_image_item) {
                @Override
                protected void convert(final BaseAdapterHelper helper, final int position, String item) {
                    if (!TextUtils.isEmpty(item)) {
                        helper.setImageByFresco(R.id.iv_detail_item, item);
                        if (position < adapter.getCount() - 2) {
                            proLoadImage(position + 1);
                        }
                        if (position > 2) {
                            proLoadImage(position - 1);
                        }
                    }
                }
            };
            adapter.addAll(detailImages);
            // addHeaderView in init runs before this setAdapter call, the order ListView requires
            // on older platform versions.
            listView.setAdapter(adapter);
        }
    }

    /**
     * For the entry flagged as the favourite count: when logged out and the item is in the local
     * cache, shows the server value plus one and raises itemInfo's count too, so "7" shows as 8;
     * otherwise the server value is shown unchanged. In the local case the value must parse as an
     * integer.
     */
    private void setFavCount(DetailItemInfo.KV count,TextView tvContent) {
        if (count.isFavTag()) {
            if (!XsjApp.getInstance().isLogin()) {
                boolean isFavLocal = FavCache.isSingleItemFaved(itemInfo.getItemId());
                itemInfo.setFavorited(isFavLocal);
                if (isFavLocal) {
                    tvContent.setText(String.valueOf(Integer.valueOf(count.getValue()) + 1));
                    itemInfo.setFavCount(itemInfo.getFavCount()+1);
                } else {
                    tvContent.setText(count.getValue());
                }
            } else {
                tvContent.setText(count.getValue());
            }
        }
    }

    /**
     * An empty link makes the click do nothing; errors while opening the link are logged.
     */
    private void setOnclickLink(LinearLayout view, final String link) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(link)) {
                    try {
                        UIHelper.jumpByUri(DetailIndexActivity.this, link);
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        });
    }

    /**
     * Fetches one detail image into Fresco's bitmap cache so its row can show it without waiting.
     * Positions outside 0 to size - 1 and empty URLs are ignored, so callers can pass neighbours
     * without checking bounds.
     */
    private void proLoadImage(int position) {
        if (detailImages != null && detailImages.size() > position && position >= 0) {

            String imageUrl = detailImages.get(position);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageRequest imageRequest =
                        ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(imageUrl))
                                .setAutoRotateEnabled(true)
                                .setLocalThumbnailPreviewsEnabled(true)
                                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                                .setProgressiveRenderingEnabled(false)
                                .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.prefetchToBitmapCache(imageRequest, getApplicationContext());
            }
        }
    }

    /**
     * Joins the attributes into one line, keys in text_color_3 and values in text_color_1.
     * strIndex holds two lengths per kept attribute, key then value, so even indexes are keys and
     * odd ones values; values before the last carry six trailing spaces, counted in their span.
     * For Size/L and Color/Red the text is "SizeL      ColorRed", strIndex is 4, 7, 5, 3 and the
     * spans cover 0-4, 4-11, 11-16 and 16-19.
     */
    private void setItemAttributes(DetailItemInfo itemInfo) {
        int i;
        List<Integer> strIndex = new ArrayList<>();
        StringBuilder stringBuffer = new StringBuilder();
        if (itemInfo.getAttributes() != null && itemInfo.getAttributes().size() > 0) {
            for (i = 0; i < itemInfo.getAttributes().size(); i++) {
                DetailItemInfo.KV kv = itemInfo.getAttributes().get(i);
                // A skipped entry adds nothing to strIndex, which keeps keys on even indexes and
                // values on odd ones.
                if (kv.isEmpty()) continue;
                String key = kv.getKey();
                String value = kv.getValue();
                stringBuffer.append(key);
                strIndex.add(key.length());
                if (i < itemInfo.getAttributes().size() - 1) {
                    stringBuffer.append(value);
                    stringBuffer.append("      ");
                    strIndex.add(value.length() + 6);
                } else {
                    stringBuffer.append(value);
                    strIndex.add(value.length());
                }
            }
            Spannable textSpan = new SpannableString(stringBuffer.toString());
            int length = 0;
            for (i = 0; i < strIndex.size(); i++) {
                int index = strIndex.get(i);
                if (i % 2 == 0) {
                    textSpan.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.text_color_3)), length, length + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    textSpan.setSpan(new ForegroundColorSpan(
                            getResources().getColor(R.color.text_color_1)), length, length + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // length is the start offset of the next span.
                length += index;
            }
            tvItemAttributes.setText(textSpan);
            tvItemAttributes.setVisibility(View.VISIBLE);
        } else {
            tvItemAttributes.setVisibility(View.GONE);
        }
    }

    /**
     * Three states: a tag list fills the flow layout with one view per tag and shows the count
     * heading; a tag without a list, or no tag at all, hides the section and shows the empty text.
     * Each tag view records an evaluation click and opens its link in the web view.
     */
    private void setShopTag(DetailTag tag) {
        if (tag!=null) {
            LayoutInflater mInflater = LayoutInflater.from(this);
            if (tag.getShopTags() != null) {
                for (int i = 0; i < tag.getShopTags().size(); i++) {
                    // Inflated with the flow layout as parent for its layout params but not
                    // attached, since addView below attaches it.
                    View v = mInflater.inflate(R.layout.goods_evaluation_item, mFlowLayout, false);
                    TextView tv = (TextView) v.findViewById(R.id.tv_evaluation_content);
                    TextView tvc = (TextView) v.findViewById(R.id.tv_evaluation_count);
                    final ShopTag shopTag = tag.getShopTags().get(i);
                    tv.setText(shopTag.getTitle());
                    tvc.setText(String.format(getString(R.string.evaluation_count), shopTag.getCount()));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtils.addDetailEvaluationClickEvent(DetailIndexActivity.this, itemInfo);
                            UIHelper.jumpToWebView(DetailIndexActivity.this, shopTag.getLink(), "");
                        }
                    });
                    mFlowLayout.addView(v);
                }
                mFlowLayout.invalidate();
                mFlowLayout.setVisibility(View.VISIBLE);
                tvMomEvaluationTip.setText(String.format(getString(R.string.mother_evaluation_num), tag.getTotal()));
                tvEvaluationEmpty.setVisibility(View.GONE);
                llEvaluation.setVisibility(View.VISIBLE);
            } else {
                tvMomEvaluationTip.setText(getString(R.string.mother_evaluation_empty));
                mFlowLayout.setVisibility(View.GONE);
                tvEvaluationEmpty.setVisibility(View.VISIBLE);
                llEvaluation.setVisibility(View.GONE);
            }
        } else {
            llEvaluation.setVisibility(View.GONE);
            mFlowLayout.setVisibility(View.GONE);
            tvEvaluationEmpty.setVisibility(View.VISIBLE);
            tvMomEvaluationTip.setText(getString(R.string.mother_evaluation_empty));
        }
    }

    /**
     * Binds the views, wires the buy, favourite and scroll listeners, and hides the list and
     * bottom bar until dealResp reveals them.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        btnBuy = (Button) findViewById(R.id.btn_buy);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(link)) {
                    StatisticsUtils.addDetailBuyEvent(DetailIndexActivity.this, itemInfo);
                    UIHelper.jumpByUri(DetailIndexActivity.this, link,itemInfo.getH5url());
                }
            }
        });

        rlFav = (RelativeLayout) findViewById(R.id.ll_fav);
        // The click only starts the flip; the favourite change happens in applyRotation when the
        // first half ends. A favourited item turns toward -90 degrees, an unfavourited one toward
        // 90.
        rlFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInfo.isFavorited()) {
                    applyRotation(flFavLayout, ivFav, 300, 0, -90);
                    StatisticsUtils.addDetailFavDelEvent(DetailIndexActivity.this, itemInfo);
                } else {
                    applyRotation(flFavLayout, ivFav, 300, 0, 90);
                    StatisticsUtils.addDetailFavAddEvent(DetailIndexActivity.this, itemInfo);
                }
            }
        });
        ivFav = (ImageView) findViewById(R.id.iv_detail_fav);
        flFavLayout = (FrameLayout) findViewById(R.id.fl_fav_icon_layout);
        llBottomBar = (LinearLayout) findViewById(R.id.ll_like_or_buy);
        llBottomBar.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setVisibility(View.GONE);
        // Inflated with the list as parent for layout params but not attached; addHeaderView
        // attaches it.
        headerView = (DetailIndexHeader) LayoutInflater.from(this)
                .inflate(R.layout.detail_index_head_view, listView, false);

        listView.addHeaderView(headerView);

        // These views live in the header, so they are found through headerView; tvMomEvaluationTip
        // below is found on the activity.
        mgvRecommendation = (MyGridView) headerView.findViewById(R.id.gv_similar_goods);
        llRecommendation = (LinearLayout) headerView.findViewById(R.id.ll_detail_recommendation);
        recommendationAdapter = new DetailRecommendationAdapter(getApplicationContext());
        mgvRecommendation.setAdapter(recommendationAdapter);

        tvFirst = (TextView) headerView.findViewById(R.id.tv_detail_first);
        tvSecond = (TextView) headerView.findViewById(R.id.tv_detail_second);
        tvPublishTime = (TextView) headerView.findViewById(R.id.tv_publish_time);
        tvThird = (TextView) headerView.findViewById(R.id.tv_detail_third);
        tvRecommendUserName = (TextView) headerView.findViewById(R.id.tv_recommend_username);
        tvRecommendContent = (TextView) headerView.findViewById(R.id.tv_recommend_content);
        ivRecommendAvator = (SimpleDraweeView) headerView.findViewById(R.id.iv_recommend_user_avatar);
        llCommentBody = (LinearLayout) headerView.findViewById(R.id.ll_comment_body);
        llBanner = (LinearLayout) headerView.findViewById(R.id.ll_banner);
        ivBanner = (SimpleDraweeView) headerView.findViewById(R.id.iv_banner);

        markLeft = (TextView) headerView.findViewById(R.id.tv_mark_left);
        tvItemAttributes = (TextView) headerView.findViewById(R.id.tv_item_attributes);
        ivRank = (SimpleDraweeView) headerView.findViewById(R.id.iv_shop_rank);
        banner = (InfiniteIndicatorLayout) headerView.findViewById(R.id.infinite_banner);

        rlReferrer = (RelativeLayout) headerView.findViewById(R.id.rl_reference);
        llEvaluation = (LinearLayout) headerView.findViewById(R.id.ll_evaluation_layout);
        tvTitle = (TextView) headerView.findViewById(R.id.tv_goods_title);
        tvActivitiesLabel = (TextView) headerView.findViewById(R.id.tv_activities_label);
        tvEvaluationEmpty = (TextView) headerView.findViewById(R.id.tv_evaluation_empty);

        tvEvlRate = (TextView) headerView.findViewById(R.id.tv_evl_rate);
        tvFavNum = (TextView) headerView.findViewById(R.id.tv_fav_num);
        tvPrice = (TextView) headerView.findViewById(R.id.tv_goods_price);

        tvOriginPrice = (TextView) headerView.findViewById(R.id.tv_goods_origin_price);
        tvDiscount = (TextView) headerView.findViewById(R.id.tv_goods_discount);

        tvSales = (TextView) headerView.findViewById(R.id.tv_sales);
        tvShopName = (TextView) headerView.findViewById(R.id.tv_shop_name);
        tvShopLocation = (TextView) headerView.findViewById(R.id.tv_shop_location);

        llCountsFirst = (LinearLayout) headerView.findViewById(R.id.ll_counts_first);
        llCountsSecond = (LinearLayout) headerView.findViewById(R.id.ll_counts_second);
        llCountsThird = (LinearLayout) headerView.findViewById(R.id.ll_counts_third);

        tvShopDC = (TextView) headerView.findViewById(R.id.tv_dc);
        tvShopSA = (TextView) headerView.findViewById(R.id.tv_sa);
        tvShopDS = (TextView) headerView.findViewById(R.id.tv_ds);
        ivShopDC = (ImageView) headerView.findViewById(R.id.iv_dm);
        ivShopSA = (ImageView) headerView.findViewById(R.id.iv_sa);
        ivShopDS = (ImageView) headerView.findViewById(R.id.iv_ds);

        mFlowLayout = (FlowLayout) headerView.findViewById(R.id.flow_layout_evaluation);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            /**
             * 联动滚动
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // How far the header has scrolled above the list's top, meaningful while it is the
                // first visible item.
                int scrollY = -headerView.getTop();

                if (firstVisibleItem == 0) {
                    // The fade spans the cover height minus the toolbar height, or 510 when the
                    // cover has no height yet. With an 800 cover, a 160 toolbar and 320 scrolled,
                    // alpha is 320 / 640 * 255 = 127; past the cover it is 255, and once the
                    // header leaves the screen the last value stays.
                    int coverImageH = headerView.getImageHeight();
                    if (coverImageH == 0) {
                        coverImageH = 510;
                    } else {
                        coverImageH = coverImageH - toolbar.getHeight();
                    }
                    if (coverImageH >= scrollY && scrollY >= 0) {
                        int alpha = (int) ((scrollY * 1.0F / coverImageH) * 255.0F);
                        setToolbarAlphaWithoutButton(alpha);
                    } else if (scrollY > coverImageH) {
                        setToolbarAlphaWithoutButton(255);
                    }
                }
            }
        });
        tvMomEvaluationTip = (TextView) findViewById(R.id.tv_mom_evaluation_tip);
        // With more than three detail pages open, the left toolbar button jumps to the index page.
        if (detailPageCount > 3) {
            setLeftBackground(R.drawable.index_icon_white);
            setLeftImageOnclick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.jumpToIndex(DetailIndexActivity.this);
                }
            });
        }
        // The toolbar starts fully transparent over the cover.
        setToolbarAlphaWithoutButton(0);
    }


    //暂时保存本地收藏与网络收藏的过程
    private void dealFavClick() {
        // Runs at the flip's midpoint, before the flag is flipped there, so isFavorited still
        // holds the state before the click. Logged in, it calls the server and the callback
        // updates the count and broadcasts; logged out, it updates the local cache and broadcasts
        // at once.
        if (XsjApp.getInstance().isLogin()) {
            if (itemInfo.isFavorited()) {
                deleteNetFav();
            } else {
                addFavNet();
            }
        } else {
            if (itemInfo.isFavorited()) {
                deleteFavLocal();
                sendDelBroadcast();
            } else {
                addFavLocal();
                sendAddBroadcast();
            }
        }
    }

    private void sendAddBroadcast() {
        // Stores the new state and count in FavCache, then broadcasts the item id and cid; each
        // registered receiver gets it, this page's included, and the receiver ignores it when its
        // state already matches.
        FavCache.addSingleItemNetFavChange(itemInfo.getItemId(),itemInfo.isFavorited(),itemInfo.getFavCount());
        Intent intent = new Intent("favorite_add_action");
        intent.putExtra("item_id", itemInfo.getItemId());
        intent.putExtra("item_cid", itemInfo.getcId());
        sendBroadcast(intent);
    }

    private void sendDelBroadcast() {
        // Same as sendAddBroadcast with the delete action; callers change itemInfo first, so the
        // cache receives the new state.
        FavCache.addSingleItemNetFavChange(itemInfo.getItemId(),itemInfo.isFavorited(),itemInfo.getFavCount());
        Intent intent = new Intent("favorite_del_action");
        intent.putExtra("item_id", itemInfo.getItemId());
        intent.putExtra("item_cid", itemInfo.getcId());
        sendBroadcast(intent);
    }

    /**
     * 添加本地收藏
     */
    private void addFavLocal() {
        // Uses the itemId from the URI; itemInfo's count rises by one and is shown.
        FavCache.addFavSingleItem(itemId, itemInfo.getrCId());
        if (itemInfo!=null) {
            itemInfo.setFavorited(true);
            itemInfo.setFavCount(itemInfo.getFavCount()+1);
            tvFavNum.setText(String.valueOf(itemInfo.getFavCount()));
        }
        showToast(getString(R.string.add_fav_success));

    }

    /**
     * 删除本地收藏
     */
    private void deleteFavLocal() {
        // Mirrors addFavLocal: removes the id from the cache, clears the flag and lowers the count
        // by one.
        FavCache.delFavSingleItem(itemId);
        if (itemInfo!=null) {
            itemInfo.setFavorited(false);
            itemInfo.setFavCount(itemInfo.getFavCount()-1);
            tvFavNum.setText(String.valueOf(itemInfo.getFavCount()));
        }
        showToast(getString(R.string.cancel_fav_success));
    }

    /**
     * 删除网络收藏
     */
    private void deleteNetFav() {
        // On success the count comes from the response, or drops by one while above zero when the
        // response is empty. On failure the flag goes back to true and checkFavShow redraws the
        // star, undoing the flip's change.
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL, HttpType.POST, FavItemResp.class,
                new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result) {
                            if (msgOrBean!=null ) {
                                FavItemResp resp = (FavItemResp) msgOrBean;
                                itemInfo.setFavCount(resp.getFavNum());
                            } else {
                                if (itemInfo.getFavCount() > 0) {
                                    itemInfo.setFavCount(itemInfo.getFavCount() - 1);
                                }
                            }
                            itemInfo.setFavorited(false);
                            tvFavNum.setText(String.valueOf(itemInfo.getFavCount()));
                            showToast(getString(R.string.cancel_fav_success));
                            sendDelBroadcast();
                        } else {
                            showToast(msgOrBean.toString());
                            itemInfo.setFavorited(true);
                            checkFavShow();
                        }
                    }
                }, req.getContent());
    }

    /**
     * 根据商品信息更改收藏按钮状态
     */
    private void checkFavShow() {
        // Logged out, the local cache decides and its answer is written into itemInfo; logged in,
        // itemInfo's flag drives the icon. Either way the count text is rewritten from itemInfo.
        if (!XsjApp.getInstance().isLogin()) {
            if (FavCache.isSingleItemFaved(itemInfo.getItemId())) { //本地查找是否为收藏状态
                ivFav.setImageResource(R.drawable.ic_star);
                itemInfo.setIsFavorited(true);
            } else {
                ivFav.setImageResource(R.drawable.ic_star_nor);
                itemInfo.setIsFavorited(false);
            }
        } else {
            if (itemInfo.isFavorited()) {
                ivFav.setImageResource(R.drawable.ic_star);
            } else {
                ivFav.setImageResource(R.drawable.ic_star_nor);
            }
        }
        tvFavNum.setText(String.valueOf(itemInfo.getFavCount()));
    }

    /**
     * 设置收藏动画
     */
    private void applyRotation(final ViewGroup mContainer, final ImageView imageView, int duration, float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // The first half turns the container from start to end; fillAfter holds it at that angle
        // until the second half starts. When it ends, a runnable posted to the container swaps the
        // star, plays the return half back to 0, runs dealFavClick and then sets the new flag.
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The branch follows the flag at the end of the first half: not favourited leads
                // to the filled star and true, favourited to the empty star and false.
                if (!itemInfo.isFavorited()) {
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star);

                            // Find the center of the container
                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;

                            final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            // Play the animation
                            mContainer.startAnimation(rotation);
                            // dealFavClick must run before the next line so it reads the old
                            // state; in the network branch the callback may reset the flag later
                            // on failure.
                            dealFavClick();
                            itemInfo.setFavorited(true);
                        }
                    });
                } else {
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star_nor);

                            // Find the center of the container
                            final float centerX = mContainer.getWidth() / 2.0f;
                            final float centerY = mContainer.getHeight() / 2.0f;

                            final Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            // Play the animation
                            mContainer.startAnimation(rotation);
                            dealFavClick();
                            itemInfo.setFavorited(false);
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Play the animation
        mContainer.startAnimation(rotation);
    }


    /**
     * 添加网络收藏
     */
    private void addFavNet() {
        // Mirror of deleteNetFav: on success the count comes from the response or rises by one; on
        // failure the flag returns to false and the star is redrawn.
        BaseReq req = new BaseReq();
        req.addContent("itemId", itemId);
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_ADD, HttpType.POST, FavItemResp.class,
                new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result) {
                            if (msgOrBean!=null) {
                                FavItemResp resp = (FavItemResp) msgOrBean;
                                itemInfo.setFavCount(resp.getFavNum());
                            } else {
                                itemInfo.setFavCount(itemInfo.getFavCount() + 1);
                            }
                            itemInfo.setFavorited(true);
                            tvFavNum.setText(String.valueOf(itemInfo.getFavCount()));
                            showToast(getString(R.string.add_fav_success));
                            sendAddBroadcast();
                        } else {
                            showToast(msgOrBean.toString());
                            itemInfo.setFavorited(false);
                            checkFavShow();
                        }
                    }
                }, req.getContent());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.detail_index_new;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.WHITE;
    }

    @Override
    protected String getTag() {
        return "GoodsDetailActivity";
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, then lowers the open-page count.
        unregisterReceiver(receiver);
        detailPageCount--;
    }


    /**
     * Keeps this page's favourite state in line with changes broadcast from any detail page,
     * including this one.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null) {
                String action = intent.getAction();
                // Broadcasts are ignored while finishing, before the detail has loaded, for other
                // items, and when they do not change the state (this page's own broadcast comes
                // after it has applied the server's answer).
                if (!DetailIndexActivity.this.isFinishing() && itemInfo!=null
                        && TextUtils.equals(itemInfo.getItemId(), intent.getStringExtra("item_id"))
                        && "favorite_add_action".equals(action) != itemInfo.isFavorited()) {
                    // An add raises the count by one and a delete lowers it by one; the server
                    // count is not fetched again.
                    if ("favorite_add_action".equals(action)) {
                        itemInfo.setIsFavorited(true);
                        itemInfo.setFavCount(itemInfo.getFavCount()+1);
                    } else if ("favorite_del_action".equals(action)) {
                        itemInfo.setIsFavorited(false);
                        itemInfo.setFavCount(itemInfo.getFavCount()-1);
                    }
                    // Redraws the star; checkFavShow also rewrites the count text from itemInfo.
                    checkFavShow();
                    tvFavNum.setText(String.valueOf(itemInfo.getFavCount()));
                }
            }
        }
    }
}
