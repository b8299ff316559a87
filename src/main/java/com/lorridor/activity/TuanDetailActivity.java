/*
 * Shows a group-deal detail page: a list whose header holds a banner, title, prices, tags,
 * countdown and counters, with the detail images as list rows, and a bottom bar for favoriting and
 * buying. onCreate reads tuanId from the launch URI and requests the detail. dealData then fills
 * the header, sizes the banner from the main image's aspect ratio (capped by maxCoverHeight from
 * init) and wires the favorite and buy controls. updateStatus sets the buy button and countdown
 * from the status, and when the countdown ends dealTimeOver either reloads the status or closes
 * the sale. A favorite click runs a two-half 3D flip of the star whose second half calls
 * dealFavClick, which goes to the server when logged in or to FavCache otherwise, and broadcasts
 * the change.
 */
package com.lorridor.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.Image;
import com.lorridor.bean.TuanDetailBean;
import com.lorridor.cache.FavCache;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.FavItemResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.utils.Rotate3dAnimation;
import com.lorridor.ui.widget.TimingTextView;
import com.lorridor.ui.widget.TuanDetailBanner;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.ToolUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class TuanDetailActivity extends BaseActivity {
    private View headerView;
    private TuanDetailBanner banner;
    private TextView tvTitle, tvPrice, tvOriginPrice, tvJoin, tvSales, tvLike;
    private ListView listView;
    private LinearLayout tags, buyOrFav;
    private FrameLayout flFav;
    private ImageView ivFav;
    private RelativeLayout rlFav;
    private TimingTextView timing;
    private Button buy;
    /**
     * Kept as a ConstantState so status 2 can restore a fresh copy of the button's original
     * background after statuses 1, 3 and 4 replace it with a solid color; null if the button had
     * no background.
     */
    private Drawable.ConstantState buyBackground;
    /**
     * Scroll distance over which the toolbar fades from transparent to opaque; 0 until dealData
     * sets it.
     */
    private int bannerHeight;
    /**
     * Screen height minus the space estimated for the content below the banner; caps the banner
     * height in dealData.
     */
    private int maxCoverHeight;
    /**
     * Last status applied by updateStatus; dealTimeOver reads it to decide between reloading and
     * closing the sale.
     */
    private int status;
    private String tuanId;
    /**
     * Set near the end of dealData and used by all the favorite code; null before the detail has
     * loaded.
     */
    private TuanDetailBean bean;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        listView = (ListView) findViewById(R.id.list_view);
        // Inflated against listView without attaching, so the header gets list layout params;
        // dealData adds it to the list later.
        headerView = LayoutInflater.from(this).inflate(R.layout.tuan_detail_top_view, listView, false);

        banner = (TuanDetailBanner) headerView.findViewById(R.id.tuan_detail_banner);
        tvTitle = (TextView) headerView.findViewById(R.id.tv_tuan_title);
        tvPrice = (TextView) headerView.findViewById(R.id.tv_goods_price);
        tvOriginPrice = (TextView) headerView.findViewById(R.id.tv_goods_origin_price);
        tags = (LinearLayout) headerView.findViewById(R.id.ll_tuan_tags);
        timing = (TimingTextView) headerView.findViewById(R.id.timing_view);
        tvJoin = (TextView) headerView.findViewById(R.id.tv_tuan_join_num);
        tvSales = (TextView) headerView.findViewById(R.id.tv_tuan_sale_num);
        tvLike = (TextView) headerView.findViewById(R.id.tv_tuan_like_num);

        buyOrFav = (LinearLayout) findViewById(R.id.ll_like_or_buy);
        rlFav = (RelativeLayout) findViewById(R.id.ll_fav);
        flFav = (FrameLayout) findViewById(R.id.fl_fav_icon_layout);
        ivFav = (ImageView) findViewById(R.id.iv_detail_fav);
        buy = (Button) findViewById(R.id.btn_buy);
        buyBackground = buy.getBackground() != null ? buy.getBackground().getConstantState() : null;

        // INVISIBLE rather than GONE keeps the bar's space, and an invisible view takes no clicks
        // until dealData shows it.
        buyOrFav.setVisibility(View.INVISIBLE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header's top goes negative as it scrolls up, so scrollY is the number of
                // pixels scrolled; this only holds while the header is the first visible item.
                int scrollY = -headerView.getTop();
                if (firstVisibleItem == 0) {
                    if (bannerHeight >= scrollY && scrollY >= 0) {
                        // Example: bannerHeight 600 and scrollY 300 give alpha (int)(0.5 * 255) =
                        // 127. Before data arrives bannerHeight is 0, so only scrollY 0 passes the
                        // test, and 0f / 0 is NaN, which casts to 0.
                        int alpha = (int)(scrollY * 1.0f / bannerHeight * 255);
                        setToolbarAlphaWithoutButton(alpha);
                    } else if (scrollY > bannerHeight){
                        setToolbarAlphaWithoutButton(255);
                    }
                }
            }
        });

        setToolbarAlphaWithoutButton(0);

        // Reads the text sizes of tvTitle, timing and tvJoin, so it has to come after the lookups
        // above.
        measureMaxCoverHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getUri() != null){
            // With no URI, or an empty tuanId, no request is sent and the bottom bar stays
            // invisible.
            tuanId = ToolUtils.parseUri(getUri()).get("tuanId");

            if(!TextUtils.isEmpty(tuanId)){
                initTuanData();
            }
        }
    }

    private void initTuanData(){
        Logger.i("TuanDetail", "initData");

        showProgress();

        // On success the bean goes to dealData; on failure the message is toasted. The progress
        // indicator is hidden in both cases.
        HttpConnection.getInstance().sendReq(NetworkApi.TUAN_DETAIL, TuanDetailBean.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    final TuanDetailBean detailBean = (TuanDetailBean) msgOrBean;

                    dealData(detailBean);
                } else {
                    showToast(msgOrBean.toString());
                }

                hideProgress();
            }
        }, getUriParams(new BasicNameValuePair("tuanId", tuanId)));
    }

    /**
     * Fills the page from one detail response. It runs the banner sizing, then the texts and tags,
     * then the list, favorite state, buy status and countdown listener, and stores the bean before
     * wiring the favorite click.
     */
    private void dealData(final TuanDetailBean detailBean){
        status = detailBean.getStatus();
        List<String> urls = new ArrayList<>();

        if(detailBean.getMainImage() != null){
            Image image = detailBean.getMainImage();

            // banner的高度根据主图也就是第一张图的宽高比来调整
            if(image.getW() > 0 && image.getH() > 0){
                // Example: a 750x500 main image gives as = 1.5, so on a 1080-wide screen height =
                // 720. With maxCoverHeight 900 the banner is 720; with maxCoverHeight 650 it is
                // capped at 650.
                float as = image.getW() * 1.0f / image.getH();
                int height = (int) (1.0f * ScreenUtils.instance(this).getScreenWidth() / as);
                ViewGroup.LayoutParams lp = banner.getLayoutParams();

                if(height > maxCoverHeight){
                    lp.height = maxCoverHeight;
                    bannerHeight = maxCoverHeight;
                }else{
                    lp.height = height;
                    bannerHeight = height;
                }
            }

            // The main image comes first in the banner, followed by the cover images in their
            // given order.
            urls.add(image.getSrc());
        }

        // Reached when there is no main image or its size is not positive. This only sets the fade
        // distance: it uses maxCoverHeight, or the fixed value when maxCoverHeight is not
        // positive, minus the toolbar height, and leaves the banner's layout height untouched.
        if(bannerHeight == 0){
            bannerHeight = maxCoverHeight > 0 ? (maxCoverHeight - toolbar.getHeight()) : (510 - toolbar.getHeight());
        }

        if(detailBean.getCoverImages() != null){
            for(String s : detailBean.getCoverImages()){
                urls.add(s);
            }
        }

        if(urls.size() > 0){
            // The banner gets images only when there is at least one URL.
            banner.setImages(urls);
        }

        tvTitle.setText(detailBean.getTitle());
        tvPrice.setText(detailBean.getCurPrice());
        tvOriginPrice.setText(detailBean.getPrice());
        tvOriginPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        if(detailBean.getAttributes() != null){
            for(String s : detailBean.getAttributes()){
                // Each attribute gets its own inflated tag view, appended in list order and spaced
                // by a right margin.
                View tag = View.inflate(this, R.layout.textview_tuan_tag, null);
                TextView tagText = (TextView) tag.findViewById(R.id.tv_tuan_tag);

                tagText.setText(s);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = getResources().getDimensionPixelOffset(R.dimen.space_05dp);
                tagText.setLayoutParams(lp);

                tags.addView(tag);
            }
        }

        tvJoin.setText(String.valueOf(detailBean.getJoinCount()));
        tvSales.setText(String.valueOf(detailBean.getSaleCount()));

        // The header is added before setAdapter, which is why a list with no detail images still
        // needs an adapter.
        listView.addHeaderView(headerView);

        // Without an adapter the list shows no header, so a deal without detail images gets an
        // empty one.
        ImageListAdapter adapter = new ImageListAdapter(detailBean.getDetailImages() != null
                ? detailBean.getDetailImages() : new ArrayList<Image>());
        listView.setAdapter(adapter);

        // Logged in, the favorite flag and count come from the server. Logged out, FavCache
        // decides: its answer overwrites the bean's flag so later clicks toggle from the local
        // state, and the shown count adds one when the item is locally favorited.
        if(XsjApp.getInstance().isLogin()){
            if(detailBean.isFavorited()){
                ivFav.setImageResource(R.drawable.ic_star);
            }else{
                ivFav.setImageResource(R.drawable.ic_star_nor);
            }

            tvLike.setText(String.valueOf(detailBean.getFavCount()));
        }else{
            boolean isFavLocal = FavCache.isSingleItemFaved(detailBean.getItemId());

            detailBean.setIsFavorited(isFavLocal);

            if(isFavLocal){
                ivFav.setImageResource(R.drawable.ic_star);
                tvLike.setText(String.valueOf(detailBean.getFavCount() + 1));
            }else{
                ivFav.setImageResource(R.drawable.ic_star_nor);
                tvLike.setText(String.valueOf(detailBean.getFavCount()));
            }
        }

        buyOrFav.setVisibility(View.VISIBLE);
        // bean and detailBean are the same object, so the click listener below and applyRotation
        // read and write the same flag.
        bean = detailBean;
        rlFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only picks the flip direction from the current flag, -90 to unfavorite
                // and 90 to favorite. The actual change happens when the first half of the
                // animation ends.
                if(detailBean.isFavorited()){
                    StatisticsUtils.tunaDetailFavDel(TuanDetailActivity.this, tuanId);
                    applyRotation(flFav, ivFav, 300, 0, -90);
                }else{
                    StatisticsUtils.tuanDetailFavAdd(TuanDetailActivity.this, tuanId);
                    applyRotation(flFav, ivFav, 300, 0, 90);
                }
            }
        });

        updateStatus(detailBean);

        // When the countdown ends, the outcome depends on the status stored at that moment.
        timing.setListener(new TimingTextView.OnTimingOverListener() {
            @Override
            public void onTimeOver() {
                dealTimeOver();
            }
        });
    }

    /**
     * Cancels any running countdown, then gives it the new time and status. Only statuses 1 and 2
     * restart it. Any status outside 1 to 4 leaves the button as it was.
     */
    private void updateStatus(final TuanDetailBean bean) {
        status = bean.getStatus();

        timing.cancelTimer();
        timing.setTime(bean.getCountDown());
        timing.setStatus(bean.getStatus());

        switch (bean.getStatus()) {
            case 1:
                // Status 1: the button is greyed and not clickable while the countdown runs.
                buy.setText(getResources().getText(R.string.buy_enable_soon));
                buy.setBackgroundColor(getResources().getColor(R.color.text_color_3));
                buy.setClickable(false);
                timing.startTiming();

                break;

            case 2:
                buy.setText(getResources().getText(R.string.buy_right_now));
                // Status 2: the original background comes back from its ConstantState (null if
                // there was none), and a click opens the bean's url and h5url.
                buy.setBackgroundDrawable(buyBackground != null ? buyBackground.newDrawable() : null);
                buy.setClickable(true);
                buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.tuanDetailClickBuy(TuanDetailActivity.this, tuanId);
                        UIHelper.jumpByUri(TuanDetailActivity.this, bean.getUrl(), bean.getH5url());
                    }
                });

                timing.startTiming();

                break;
            case 3:
                // Statuses 3 and 4 mark the banner differently, and both grey out the buy button
                // and make it unclickable.
                banner.setSaleOver();
                buy.setText(getResources().getText(R.string.buy_right_now));
                buy.setClickable(false);
                buy.setBackgroundColor(getResources().getColor(R.color.text_color_3));

                break;

            case 4:
                banner.setSaleDown();
                buy.setText(getResources().getText(R.string.buy_right_now));
                buy.setClickable(false);
                buy.setBackgroundColor(getResources().getColor(R.color.text_color_3));

                break;
        }
    }

    /**
     * If the countdown ends in status 1, the server is asked for the new status. If it ends in any
     * other status, the sale is closed locally in the same way as status 4.
     */
    private void dealTimeOver(){
        if(status == 1){
            reLoadData();
        }else{
            banner.setSaleDown();
            buy.setText(getResources().getText(R.string.buy_right_now));
            buy.setBackgroundColor(getResources().getColor(R.color.text_color_3));
            buy.setClickable(false);
        }
    }

    /**
     * Sends the same request as initTuanData but passes the result only to updateStatus. The
     * header, list and favorite state stay as they were.
     */
    private void reLoadData(){
        showProgress();

        HttpConnection.getInstance().sendReq(NetworkApi.TUAN_DETAIL, TuanDetailBean.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    final TuanDetailBean detailBean = (TuanDetailBean) msgOrBean;

                    updateStatus(detailBean);
                } else {
                    showToast(msgOrBean.toString());
                }

                hideProgress();
            }
        }, getUriParams(new BasicNameValuePair("tuanId", tuanId)));
    }

    /**
     * Estimates the minimum height needed below the banner. For each of the title, countdown and
     * counters block it adds the measured width of a fixed string resource at that view's text
     * size, the view's padding and margins or fixed spacing dimensions, and finally two button
     * heights. The result can be zero or negative on short screens.
     */
    private void measureMaxCoverHeight(){
        int minBottomHeight = 0;
        Paint paint = new Paint();
        String measureString = getResources().getString(R.string.for_tuan_detail_paint);

        // tvTitle
        paint.setTextSize(tvTitle.getTextSize());
        minBottomHeight += (int) paint.measureText(measureString);
        minBottomHeight += measureTextViewPaddingAndMarginInVertical(tvTitle);
        minBottomHeight += getResources().getDimensionPixelOffset(R.dimen.space_80px);

        // timing
        paint.setTextSize(timing.getTextSize());
        minBottomHeight += (int) paint.measureText(measureString);
        minBottomHeight += getResources().getDimensionPixelOffset(R.dimen.space_14px);
        minBottomHeight += getResources().getDimensionPixelOffset(R.dimen.space_14px);

        // tvJoin
        paint.setTextSize(tvJoin.getTextSize());
        minBottomHeight += (int) paint.measureText(measureString);
        minBottomHeight += measureTextViewPaddingAndMarginInVertical(tvJoin);
        minBottomHeight += getResources().getDimensionPixelOffset(R.dimen.space_30px);
        minBottomHeight += getResources().getDimensionPixelOffset(R.dimen.space_30px);
        minBottomHeight += getResources().getDimensionPixelOffset(R.dimen.button_height);
        minBottomHeight += getResources().getDimensionPixelOffset(R.dimen.button_height);

        maxCoverHeight = ScreenUtils.instance(this).getScreenHeight() - minBottomHeight;
     }

     // 计算TextView在垂直方向的padding和margin值
     private int measureTextViewPaddingAndMarginInVertical(TextView textView){
         int result = 0;

         try {
             // Assumes LinearLayout params. Any exception, such as a different params type or none
             // at all, is logged and 0 is returned, so that view's spacing is just left out of the
             // estimate.
             LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();

             result = textView.getPaddingTop() + textView.getPaddingBottom() + lp.topMargin + lp.bottomMargin;
         } catch (Exception e) {
             Logger.e("measureTextViewPaddingAndMarginInVertical", e.toString());
         }

         return result;
     }

    /**
     * The first half turns the container from start to end (edge-on at ±90) with acceleration.
     * When it ends, the second half swaps the icon and decelerates back to 0, then applies the
     * favorite change.
     */
    private void applyRotation(final ViewGroup mContainer, final ImageView imageView, int duration, float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(duration);
        // fillAfter keeps the container edge-on between the two halves, so the icon swap is not
        // seen.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is read when the first half ends, not when it was clicked.
                if(!bean.isFavorited()){
                    // Posted so that the second animation and the state change start on a later
                    // pass of the UI thread's message queue, outside the end callback.
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star);

                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation =
                                    new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);

                            // Must come before the flag flip below, because dealFavClick picks add
                            // or delete from the old flag. For the server path the flip then marks
                            // the item as favorited right away, and addFavNet's failure branch
                            // reverts it.
                            dealFavClick(imageView);

                            bean.setIsFavorited(true);
                        }
                    });

                }else{
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(R.drawable.ic_star_nor);

                            float centerX = mContainer.getWidth() / 2.0f;
                            float centerY = mContainer.getHeight() / 2.0f;
                            Rotate3dAnimation rotation =
                                    new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
                            rotation.setDuration(300);
                            rotation.setFillAfter(true);
                            rotation.setInterpolator(new DecelerateInterpolator());
                            mContainer.startAnimation(rotation);

                            // Same order as above: delete is chosen from the still-true flag, and
                            // only then is the flag cleared.
                            dealFavClick(imageView);

                            bean.setIsFavorited(false);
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

    private void dealFavClick(ImageView imageView) {
        // Logged out, the count text is the bean's base favCount, plus one when favoriting, which
        // matches how dealData shows local favorites. The local add or delete sets the flag before
        // the broadcast is sent, so the broadcast carries the new state.
        if(XsjApp.getInstance().isLogin()){
            if(bean.isFavorited()){
                deleteNetFav(imageView);
            }else{
                addFavNet(imageView);
            }
        }else{
            if(bean.isFavorited()){
                tvLike.setText(String.valueOf(bean.getFavCount()));
                deleteFavLocal();
                sendDelBroadcast();
            }else{
                tvLike.setText(String.valueOf(bean.getFavCount() + 1));
                addFavLocal();
                sendAddBroadcast();
            }
        }
    }

    private void sendAddBroadcast(){
        // Records the change in FavCache with the bean's current flag and its own favCount. No
        // code here updates favCount from the server's number.
        FavCache.addSingleItemNetFavChange(bean.getItemId(), bean.isFavorited(), bean.getFavCount());

        // Other receivers get the item's id and rCId under item_id and item_cid.
        Intent intent = new Intent("favorite_add_action");
        intent.putExtra("item_id", bean.getItemId());
        intent.putExtra("item_cid", bean.getrCId());
        sendBroadcast(intent);
    }

    private void sendDelBroadcast(){
        FavCache.addSingleItemNetFavChange(bean.getItemId(), bean.isFavorited(), bean.getFavCount());

        Intent intent = new Intent("favorite_del_action");
        intent.putExtra("item_id", bean.getItemId());
        intent.putExtra("item_cid", bean.getrCId());
        sendBroadcast(intent);
    }

    private void addFavLocal(){
        FavCache.addFavSingleItem(bean.getItemId(), bean.getrCId());
        // Sets the flag itself so the broadcast that follows in dealFavClick sees true.
        bean.setIsFavorited(true);

        showToast(getString(R.string.add_fav_success));
    }

    private void deleteFavLocal(){
        FavCache.delFavSingleItem(bean.getItemId());
        bean.setIsFavorited(false);

        showToast(getString(R.string.cancel_fav_success));
    }

    /**
     * Posts only the itemId. On success the shown count is the server's favNum, and the broadcast
     * is sent after the flag is set so FavCache records true.
     */
    private void addFavNet(final ImageView imageView){
        BaseReq req = new BaseReq();
        req.addContent("itemId", bean.getItemId());
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_ADD, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                // The count shown comes from the server response. On failure the icon and the flag
                // are reset to unstarred.
                if (result) {
                    FavItemResp resp = (FavItemResp) msgOrBean;
                    bean.setIsFavorited(true);
                    tvLike.setText(String.valueOf(resp.getFavNum()));
                    showToast(getString(R.string.add_fav_success));
                    sendAddBroadcast();
                } else {
                    showToast(msgOrBean.toString());
                    imageView.setImageResource(R.drawable.ic_star_nor);
                    bean.setIsFavorited(false);
                }
            }
        }, req.getContent());
    }

    /**
     * Mirror of addFavNet: on success the server's count is shown, the flag is cleared and the
     * change is broadcast.
     */
    private void deleteNetFav(final ImageView imageView){
        BaseReq req = new BaseReq();
        req.addContent("itemId", bean.getItemId());
        HttpConnection.getInstance().sendPostReq(NetworkApi.FAVORITE_CANCEL, HttpType.POST, FavItemResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    FavItemResp resp = (FavItemResp) msgOrBean;
                    tvLike.setText(String.valueOf(resp.getFavNum()));
                    bean.setIsFavorited(false);
                    showToast(getString(R.string.cancel_fav_success));
                    sendDelBroadcast();
                } else {
                    showToast(msgOrBean.toString());
                    // On failure the icon and the flag are reset to starred.
                    imageView.setImageResource(R.drawable.ic_star);
                    bean.setIsFavorited(true);
                }
            }
        }, req.getContent());
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tuan_detail;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.WHITE;
    }

    /**
     * One row per detail image, reusing row views through a Holder stored in the view's tag.
     */
    class ImageListAdapter extends BaseAdapter {
        private List<Image> images = new ArrayList<>();

        /**
         * Replaces the default empty list. dealData never passes null, since it substitutes an
         * empty list.
         */
        public ImageListAdapter(List<Image> images){
            this.images = images;
        }

        @Override
        public int getCount() {
            Logger.i("getListCount", "" + images.size());
            return images.size();
        }

        @Override
        public Image getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id because images have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if(convertView == null){
                convertView = View.inflate(TuanDetailActivity.this, R.layout.tuan_detail_banner_item, null);
                holder = new Holder();
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.banner_item);

                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }

            Image image = images.get(position);

            // The aspect ratio is set only when the height is positive, which avoids dividing by
            // zero. Example: 640x960 gives 0.667.
            if(image.getH() > 0){
                holder.image.setAspectRatio(image.getW() * 1.0f / image.getH());
            }

            try {
                // Any exception from loading is printed, and the row is still returned.
                FrescoUtils.loadSimpleDraweeViewByTag(holder.image, images.get(position).getSrc());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class Holder{
            private SimpleDraweeView image;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so it no longer fires dealTimeOver after the page is destroyed. The
        // null check covers a destroy before init found the view.
        if(timing != null){
            timing.cancelTimer();
        }
    }
}
