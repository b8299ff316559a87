/*
 * Shows one shop: a header with its name, intro, logo, favorite count and verified badge, and a
 * two-page pager holding the shop's goods and its verification record. onCreate reads shopId and
 * an optional starting tab from the URI and, if shopId is non-empty, loadData requests the shop
 * info. On success dealShopInfo fills the header and builds the tab titles, and only then is the
 * adapter attached, the indicator bound and the requested tab selected. The adapter hands shopId
 * and a back-to-top listener to each fragment; that listener re-expands the app bar.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.R;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.ShopInfo;
import com.lorridor.fragment.ShopGoodsFragment;
import com.lorridor.fragment.VerShopRecordFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.ScrollIndicator.DefaultIndicator;
import com.lorridor.ui.ScrollIndicator.base.TabSelectedListener;
import com.lorridor.ui.utils.BackTopListener;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopIndexActivity extends BaseActivity implements VerShopRecordFragment.VerRecordListener {

    private String shopId;
    private ImageView ivShopVerified;
    private LinearLayout llShopHead,llGotoTB;
    private TextView btnGotoTB,tvShopName,tvIntro,tvFavNum;
    private SimpleDraweeView sdvLogo;
    private ViewPager viewPager;
    private DefaultIndicator indicator;
    private ShopPageAdapter adapter;
    private String tab;
    private AppBarLayout appBarLayout;

    /**
     * Tab titles for the indicator; dealShopInfo adds two per call, and the size bounds which tab
     * index from the URI is accepted.
     */
    private List<String> tabs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Generic title shown until dealShopInfo replaces it with the shop name.
        setTextTitle(getResources().getString(R.string.source));
        // With no URI or an empty shopId nothing is requested, so the header stays invisible and
        // the pager has no adapter.
        if(getUri()!=null){
            shopId = mUriParams.get("shopId");
            tab = mUriParams.get("tab");
            if(!TextUtils.isEmpty(shopId)){
                loadData();
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        llShopHead = findViewById(R.id.ll_shop_head);
        // The header stays hidden until dealShopInfo has filled it, and the bottom bar stays gone
        // unless the shop has a URL.
        llShopHead.setVisibility(View.INVISIBLE);
        ivShopVerified = findViewById(R.id.iv_shop_verify);
        llGotoTB = findViewById(R.id.ll_bottom_bar);
        btnGotoTB = findViewById(R.id.btn_goto_tao_bao);
        appBarLayout = findViewById(R.id.app_bar);
        tvShopName = findViewById(R.id.tv_shop_name);
        tvIntro = findViewById(R.id.tv_intro);
        sdvLogo = findViewById(R.id.iv_head_icon);
        llGotoTB.setVisibility(View.GONE);
        indicator = findViewById(R.id.indicator);
        viewPager = findViewById(R.id.view_pager);
        tvFavNum = findViewById(R.id.tv_fav_num);
    }

    private void loadData(){
        showProgress();
        HttpConnection.getInstance().
                sendReq(NetworkApi.SHOP_INFO, ShopInfo.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean success, final Object o) {
                        if (success) {
                            // Only a ShopInfo reply builds the page; any other successful result
                            // leaves it empty apart from hiding the progress indicator.
                            if(o != null && o instanceof ShopInfo){
                                final ShopInfo shopInfo = (ShopInfo) o;
                                dealShopInfo(shopInfo);
                                // dealShopInfo runs first, so the tab titles are already on the
                                // indicator when it is bound to the pager.
                                adapter = new ShopPageAdapter(getSupportFragmentManager());
                                viewPager.setAdapter(adapter);
                                indicator.setViewPager(viewPager);
                                if(!TextUtils.isEmpty(tab)){
                                    // The tab param is parsed as an index. A non-numeric value is
                                    // logged and becomes 0, "1" opens the record tab, and "5" is
                                    // not below tabs.size() of 2, so it is ignored and the first
                                    // page stays.
                                    int index = 0;
                                    try {
                                        index = Integer.valueOf(tab);
                                    }catch (Exception e){
                                        Logger.p(e);
                                    }
                                    if(index<tabs.size()){
                                        viewPager.setCurrentItem(index);
                                        indicator.setSelectedIndicator(index);
                                    }
                                }
                            }
                        } else {
                            showToast(o.toString());
                        }
                        // Hidden on both outcomes.
                        hideProgress();
                    }
                }, getUriParams(new BasicNameValuePair("shopId",shopId)));
    }

    /**
     * Fills the header from the reply and sets up the indicator's tabs and listener, but not the
     * adapter; loadData attaches that afterwards.
     */
    private void dealShopInfo(final ShopInfo shopInfo){
        setTextTitle(shopInfo.getShopName());
        btnGotoTB.setText(shopInfo.getShopName());
        tvShopName.setText(shopInfo.getShopName());
        // An empty intro or icon hides its view so it takes no space in the header.
        if(!TextUtils.isEmpty(shopInfo.getDesc())) {
            tvIntro.setVisibility(View.VISIBLE);
            tvIntro.setText(shopInfo.getDesc());
        }else{
            tvIntro.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(shopInfo.getIcon())) {
            FrescoUtils.loadSimpleDraweeViewByTag(sdvLogo, shopInfo.getIcon());
            sdvLogo.setVisibility(View.VISIBLE);
        }else{
            sdvLogo.setVisibility(View.GONE);
        }

        // The favorite count is written only when it is positive; otherwise the view keeps its
        // layout text.
        if(shopInfo.getFavNum()>0){
            tvFavNum.setText(String.format(getResources().getString(R.string.shop_fav_num),shopInfo.getFavNum()));
        }

        tabs.add(getResources().getString(R.string.filter_recommend));
        // The second tab title includes the star count when there is one, for example 3 formatted
        // into ver_shop_record; otherwise a plain label is used.
        if(shopInfo.getStar() > 0) {
            tabs.add(String.format(getResources().getString(R.string.ver_shop_record),shopInfo.getStar()));
        }else{
            tabs.add(getResources().getString(R.string.ver_shop_record_text));
        }

        if(shopInfo.isVerified()){
            ivShopVerified.setVisibility(View.VISIBLE);
        }else{
            ivShopVerified.setVisibility(View.GONE);
        }
        indicator.setLineRatio(0.75f);
        indicator.setLayoutWidth(ScreenUtils.instance(this).getScreenWidth());
        indicator.setTabs(tabs);
        indicator.setIndicatorSelectedListener(new TabSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The listener is set before loadData creates the adapter, so taps that come
                // earlier are ignored.
                if(viewPager  == null || adapter == null) return;
                viewPager.setCurrentItem(position);
            }
        });

        // The bottom bar appears only when the shop has a URL; a click records a statistics event
        // and then opens that URL.
        if(!TextUtils.isEmpty(shopInfo.getShopUrl())) {
            llGotoTB.setVisibility(View.VISIBLE);
            llGotoTB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.shopDetailClickGoToTaobao(ShopIndexActivity.this, shopId);
                    UIHelper.jumpByUri(ShopIndexActivity.this, shopInfo.getShopUrl());
                }
            });
        }else{
            llGotoTB.setVisibility(View.GONE);
        }
        llShopHead.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_shop_index;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void hasVerRecord(boolean hasVer) {

    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    /**
     * Always two pages: position 0 is the goods list and position 1 the verification record.
     */
    class ShopPageAdapter extends FragmentPagerAdapter {
        public ShopPageAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0?new ShopGoodsFragment():new VerShopRecordFragment();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the manager already holds, so shopId and the listeners
            // are set again on every instantiate, including for recreated fragments. The casts
            // depend on getItem's position-to-type mapping.
            BaseFragment fragment = null;
            if(position == 0) {
                fragment = (ShopGoodsFragment) super.instantiateItem(container, position);
                ((ShopGoodsFragment) fragment).setShopId(shopId);
                ((ShopGoodsFragment) fragment).setListener(new BackTopListener() {
                    @Override
                    public void onBackTop() {
                        // Scrolling a list back to its top also re-expands the collapsed app bar
                        // so the header shows again.
                        appBarLayout.setExpanded(true);
                    }
                });
            }else{
                fragment = (VerShopRecordFragment) super.instantiateItem(container, position);
                ((VerShopRecordFragment) fragment).setShopId(shopId);
                ((VerShopRecordFragment) fragment).setVerRecordListener(ShopIndexActivity.this);
                ((VerShopRecordFragment) fragment).setListener(new BackTopListener() {
                    @Override
                    public void onBackTop() {
                        appBarLayout.setExpanded(true);
                    }
                });
            }
            return fragment;
        }

    }
}
