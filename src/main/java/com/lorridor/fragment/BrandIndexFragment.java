/*
 * Shows the brand tab: a grid of recommended brands and a tab indicator over a ViewPager of
 * BrandIndexItemFragment pages, all inside a pull-to-refresh container. initData requests
 * NetworkApi.BRAND_INDEX, adding query parameters from a URI that MainActivity holds for the brand
 * tab, then fills the grid and builds the tabs and pager from the response. The fields tagBars,
 * currentPosition, headerViewVerticalOffset and isMoveDown are shared: the pager adapter reads
 * tagBars, and the pull handler uses the other three to decide whether a pull may start. A pull
 * reloads only the current page, which reports back through ChildActionListener. A tab-click
 * broadcast and the page's notifyRefreshData both scroll the page to the top and start an auto
 * refresh.
 */
package com.lorridor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorridor.MainTab;
import com.lorridor.R;
import com.lorridor.activity.MainActivity;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.RecBrand;
import com.lorridor.bean.TagBar;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.BrandIndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.ScrollIndicator.DefaultIndicator;
import com.lorridor.ui.ScrollIndicator.base.IndicatorSelectedListener;
import com.lorridor.ui.ScrollIndicator.base.OnPageChangedListener;
import com.lorridor.ui.utils.FlingBehavior;
import com.lorridor.utils.FrescoUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.ToolUtils;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Indicator tab taps move the pager through onItemSelected, and page changes reach onPageSelected,
 * which keeps currentPosition in step.
 */
public class BrandIndexFragment extends BaseFragment implements IndicatorSelectedListener, OnPageChangedListener {

    private View rootView;
    private AppBarLayout appBarLayout;
    private DefaultIndicator indicator;
    private ViewPager viewPager;
    private BrandPagerAdapter adapter;
    private MainActivity mainActivity;
    private List<TagBar> tagBars = new ArrayList<>();
    private GridView gridView;
    private BrandGridViewAdapter brandGridViewAdapter;
    /**
     * Holds the latest recommended brands pushed by a page through onDataUpdate;
     * onSaveInstanceState stores them under "brand_recommend" when the list is not empty.
     */
    private List<RecBrand> recommendBrands;

    private boolean isLoading; //防重复刷新
    private PtrClassicFrameLayout ptrClassicFrameLayout;//刷新容器
    /**
     * Builds the "android:switcher" tag used to look up the shown page, and is compared with each
     * page's position tag in getItemPosition.
     */
    private int currentPosition; //当前的viewPager中的页码
    private Receiver receiver ;
    private boolean isReloadFragment;

    private View reloadView;  //加载失败显示

    private boolean isMoveDown; //是否向下滑动
    /**
     * Holds the latest AppBarLayout offset; 0 means the header is fully expanded, which
     * checkCanDoRefresh requires before a pull may start.
     */
    private int headerViewVerticalOffset;

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("chosen_tag_bars") != null) {
                tagBars = (List<TagBar>) savedInstanceState.getSerializable("chosen_tag_bars");
                List<String> tabTitles = new ArrayList<>();
                for (TagBar tagBar : tagBars) {
                    tabTitles.add(tagBar.getTitle());
                }
                indicator.setVisibility(View.VISIBLE);
                // Up to six tabs all fit in the row; with seven or more, 6.5 tab widths are shown,
                // so the last visible tab is cut in half. For example, 4 tabs give a count of 4
                // and 9 tabs give 6.5.
                if (tabTitles.size() <= 6) {
                    indicator.setVisibleCount(tabTitles.size());
                } else {
                    indicator.setVisibleCount(6.5f);
                }
                indicator.setTabs(tabTitles);

                // A new adapter is set after tagBars is replaced, so getCount and instantiateItem
                // read the restored list.
                adapter = new BrandPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(adapter);

            } else {
                indicator.setVisibility(View.GONE);
            }
            if (savedInstanceState.getSerializable("brand_recs") != null) {
                brandGridViewAdapter = new BrandGridViewAdapter((List<RecBrand>)savedInstanceState.getSerializable("brand_recs"));
                gridView.setAdapter(brandGridViewAdapter);
                gridView.setVisibility(View.VISIBLE);
            } else {
                gridView.setVisibility(View.GONE);
            }



        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tagBars.size() > 0) {
            outState.putSerializable("chosen_tag_bars", (Serializable) tagBars);
        }
        if(brandGridViewAdapter != null){
            outState.putSerializable("brand_recs", (Serializable) brandGridViewAdapter.getRecBrands());
        }
        if(recommendBrands != null && recommendBrands.size() > 0){
            outState.putSerializable("brand_recommend", (Serializable) recommendBrands);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state holding tags marks this as a recreated fragment. The first onCreateView then
        // skips the network load and relies on onViewStateRestored.
        isReloadFragment = savedInstanceState != null && savedInstanceState.containsKey("chosen_tag_bars");
        // The receiver is registered on the activity in onCreate and unregistered in onDestroy. It
        // therefore stays active while the fragment's view is destroyed and recreated in between.
        receiver = new Receiver() ;
        IntentFilter filter = new IntentFilter("on_tab_brand_click_action") ;
        getActivity().registerReceiver(receiver,filter)  ;
    }

    @Override
    public void onDestroy() {
        if(receiver != null) getActivity().unregisterReceiver(receiver);
        super.onDestroy() ;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh still running is closed with refreshComplete when the fragment resumes.
        if (ptrClassicFrameLayout.isRefreshing()) {
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept for the life of the fragment instance. Later calls only detach
        // it from its old parent and return it, so initViews and the first initData run once per
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_brand_index, container, false);
            initViews(rootView);
            if(!isReloadFragment) initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);

            }
        }
        return rootView;
    }

    /**
     * Wires the error view's retry, the pull handler, the app bar listeners that feed isMoveDown
     * and headerViewVerticalOffset, and the indicator's pager and listeners.
     */
    private void initViews(View v) {
        reloadView = v.findViewById(R.id.rl_load_error);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        ptrClassicFrameLayout = (PtrClassicFrameLayout)v.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the pager adapter exists, the header is fully expanded
                // (offset 0), the shown page reports isOnTop, and the latest gesture set
                // isMoveDown. A missing page, or a page of another type, gives false.
                boolean canRefresh = false;
                if (adapter != null && headerViewVerticalOffset == 0) {
                    // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>"
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + currentPosition);
                    if (fragment != null && fragment instanceof BrandIndexItemFragment) {
                        BrandIndexItemFragment brandIndexItemFragment = (BrandIndexItemFragment) fragment;
                        canRefresh = brandIndexItemFragment.isOnTop();
                    }
                }
                return canRefresh && isMoveDown;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reloads only the current page. The page ends the spinner through
                // onLoadDataComplete, and it changes the grid only if it calls onDataUpdate with
                // brands.
                if (adapter != null) {
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + currentPosition);
                    if (fragment != null && fragment instanceof BrandIndexItemFragment) {
                        BrandIndexItemFragment brandIndexItemFragment = (BrandIndexItemFragment) fragment;
                        brandIndexItemFragment.initData();
                    }
                }
            }
        });
        appBarLayout = (AppBarLayout) v.findViewById(R.id.app_bar);
        gridView = (GridView)v.findViewById(R.id.grid_view) ;
        indicator = (DefaultIndicator) v.findViewById(R.id.indicator);
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        CoordinatorLayout.LayoutParams vpParams = (CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams();
        // The app bar's layout behavior must be a FlingBehavior; any other behavior type makes
        // this cast throw.
        FlingBehavior flingBehavior = (FlingBehavior)vpParams.getBehavior();
        flingBehavior.setOnCheckGesture(new FlingBehavior.OnCheckGestureListener() {
            @Override
            public void isMoveDown(boolean up) {
                // The flag the behavior passes is stored as isMoveDown and read on the next
                // checkCanDoRefresh.
                isMoveDown = up;
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                headerViewVerticalOffset = verticalOffset;
            }
        });
        indicator.setViewPager(viewPager);
        indicator.setLayoutWidth(ScreenUtils.instance(context).getScreenWidth());
        indicator.setIndicatorSelectedListener(this);
        indicator.setOnPageChangedListener(this);
        // This is the count used before any data arrives; initData and onViewStateRestored replace
        // it based on how many tabs there are.
        indicator.setVisibleCount(5.5f);
    }

    /**
     * Runs one load at a time: isLoading blocks further calls until the response arrives. On both
     * success and failure, the callback clears isLoading, hides progress and ends any pull
     * refresh.
     */
    private void initData() {
        if (!isLoading) {
            isLoading = true;
            showProgress();

            BasicNameValuePair[] uriParams = null;

            // A pending brand-tab URI becomes the request parameters and is then removed, so it
            // applies to one request only. Each map entry becomes a name/value pair, with a null
            // value sent as an empty string. An empty map sends null rather than an empty array.
            if (mainActivity != null) {
                Uri uri = mainActivity.getTabUri(MainTab.BRAND.getIdx());
                if (uri != null) {
                    Map<String, String> mUriParams = ToolUtils.parseUri(uri);
                    List<BasicNameValuePair> resultArray = new ArrayList<>();
                    if (mUriParams != null && mUriParams.size() > 0) {
                        for (String s : mUriParams.keySet()) {
                            resultArray.add(new BasicNameValuePair(s, mUriParams.get(s) == null ? "" : mUriParams.get(s)));
                        }
                    }
                    BasicNameValuePair[] result = new BasicNameValuePair[resultArray.size()];
                    if (resultArray.size() == 0) {
                        uriParams = null;
                    } else {
                        uriParams = resultArray.toArray(result);
                    }
                    mainActivity.removeTabUri(MainTab.BRAND.getIdx());
                }
            }
            HttpConnection.getInstance().sendReq(NetworkApi.BRAND_INDEX, BrandIndexResp.class, new NetworkCallback(){
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    // On success the retry view is hidden. An empty brand list hides the grid and
                    // an empty tag list hides the indicator, while a null response changes
                    // neither.
                    if (result) {
                        reloadView.setVisibility(View.GONE);
                        ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                        BrandIndexResp resp = (BrandIndexResp) msgOrBean;
                        if (resp != null) {
                            if(resp.getRecommendBrands() != null && resp.getRecommendBrands().size() > 0){
                                gridView.setVisibility(View.VISIBLE);
                                brandGridViewAdapter = new BrandGridViewAdapter(resp.getRecommendBrands());
                                gridView.setAdapter(brandGridViewAdapter);
                            }else{
                                gridView.setVisibility(View.GONE);
                            }
                            if (resp.getTagBars() != null && resp.getTagBars().size() > 0) {
                                List<String> tabTitles = new ArrayList<>();
                                for (TagBar tagBar : resp.getTagBars()) {
                                    tabTitles.add(tagBar.getTitle());
                                }
                                indicator.setVisibility(View.VISIBLE);
                                if (tabTitles.size() <= 6) {
                                    indicator.setVisibleCount(tabTitles.size());
                                } else {
                                    indicator.setVisibleCount(6.5f);
                                }
                                indicator.setTabs(tabTitles);
                                // tagBars is replaced before the new adapter is set, because
                                // getCount and instantiateItem read it.
                                tagBars = resp.getTagBars();

                                adapter = new BrandPagerAdapter(getChildFragmentManager());
                                viewPager.setAdapter(adapter);



                            } else {
                                indicator.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // On failure the refresh container is swapped for the retry view, whose
                        // click calls initData again, and msgOrBean is shown as text.
                        ptrClassicFrameLayout.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                        showToast(msgOrBean.toString());
                    }
                    isLoading = false;
                    hideProgress();
                    ptrClassicFrameLayout.refreshComplete();
                }
            }, uriParams);
        }
    }

    @Override
    public void onItemSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        ptrClassicFrameLayout.refreshComplete();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Creates one BrandIndexItemFragment per tag bar. FragmentPagerAdapter keeps the created pages
     * in the child FragmentManager under the switcher tags that the lookups elsewhere rebuild.
     */
    private class BrandPagerAdapter extends FragmentPagerAdapter {

        public BrandPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getItemPosition(Object object) {
            // -2: POSITION_NONE, -1: POSITION_UNCHANGED
            int i = -2;
            if(object instanceof BrandIndexItemFragment){
                BrandIndexItemFragment fragment = (BrandIndexItemFragment)object ;
                if( fragment.getPositionTag() != currentPosition) i = -1;
            }
            return i;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only when no fragment is stored under the position's tag; an existing
            // page is reused, so per-position data is set in instantiateItem instead.
            return new BrandIndexItemFragment();
        }

        @Override
        public int getCount() {
            return tagBars.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position tag, tag value and listener are set on every instantiate, which covers
            // both new and reused pages. The bounds check skips the tag value if tagBars holds
            // fewer entries than the position.
            BrandIndexItemFragment fragment = (BrandIndexItemFragment)super.instantiateItem(container, position);
            fragment.setPositionTag(position);
            if(tagBars != null && position < tagBars.size()){
                fragment.setTagValue(tagBars.get(position).getValue());
            }
            fragment.setListener(new BrandIndexItemFragment.ChildActionListener() {
                @Override
                public void onLoadDataComplete() {
                    if (ptrClassicFrameLayout != null) {
                        ptrClassicFrameLayout.refreshComplete();
                    }
                }

                @Override
                public void onDataUpdate(BrandIndexResp resp) {
                    // New brands are taken only when the list is not empty and a grid adapter
                    // already exists. Brands that arrive before the grid was first built are
                    // therefore not shown.
                    if(resp.getRecommendBrands() != null && resp.getRecommendBrands().size() > 0){
                       if(brandGridViewAdapter != null){
                           BrandIndexFragment.this.recommendBrands = resp.getRecommendBrands();
                           brandGridViewAdapter.setRecBrands(resp.getRecommendBrands());
                           brandGridViewAdapter.notifyDataSetChanged() ;
                       }
                    }
                }

                @Override
                public void scrollToTop() {
                    if (appBarLayout != null) {
                        appBarLayout.setExpanded(true);
                    }
                }

                @Override
                public void notifyRefreshData() {
                    if (adapter != null && !ptrClassicFrameLayout.isRefreshing()) {
                        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + currentPosition);
                        if (fragment != null && fragment instanceof BrandIndexItemFragment) {
                            final BrandIndexItemFragment brandIndexItemFragment = (BrandIndexItemFragment) fragment;
                            if (brandIndexItemFragment.getRecyclerView() != null) {
                                appBarLayout.setExpanded(true);
                                brandIndexItemFragment.getRecyclerView().smoothScrollToPosition(0);
                                brandIndexItemFragment.getRecyclerView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        brandIndexItemFragment.getRecyclerView().stopScroll();
                                        brandIndexItemFragment.getRecyclerView().scrollToPosition(0);
                                        ptrClassicFrameLayout.autoRefresh();
                                    }
                                }, 600);

                            }
                        }
                    }
                }
            });
            return fragment ;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

        }

    }

    /**
     * Keeps the list it is given rather than a copy; setRecBrands swaps the list, and callers then
     * call notifyDataSetChanged.
     */
    private class BrandGridViewAdapter extends BaseAdapter {

        private List<RecBrand> recBrands = new ArrayList<>() ;

        public BrandGridViewAdapter(List<RecBrand> recBrands) {
            this.recBrands = recBrands;
        }

        public List<RecBrand> getRecBrands() {
            return recBrands;
        }

        @Override
        public int getCount() {
            // Adds one trailing "more" cell after the brands. For example, 7 brands give 8 cells:
            // positions 0 to 6 are brands and position 7 is "more".
            return recBrands.size() + 1 ;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position ;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemViewHolder vh ;
            if(convertView == null){
                vh = new ItemViewHolder() ;
                convertView = LayoutInflater.from(context).inflate(R.layout.item_brand_grid,parent,false) ;
                vh.ivLogo = (SimpleDraweeView)convertView.findViewById(R.id.iv_brand_logo) ;
                vh.tvDiscount = (TextView)convertView.findViewById(R.id.tv_discount_info) ;
                vh.brand = (LinearLayout)convertView.findViewById(R.id.ll_brand) ;
                vh.more = (LinearLayout)convertView.findViewById(R.id.ll_more_brand) ;
                convertView.setTag(vh);
            }else{
                vh = (ItemViewHolder) convertView.getTag();
            }
            if(position < recBrands.size()){
                final RecBrand recBrand = recBrands.get(position) ;
                vh.brand.setVisibility(View.VISIBLE);
                vh.more.setVisibility(View.GONE);

                vh.tvDiscount.setTextColor(BrandIndexFragment.this.context.getResources().getColor(R.color.colorSecondary));
                vh.tvDiscount.setTextSize(10f);

                if(!TextUtils.isEmpty(recBrand.getImageSrc())){
                    FrescoUtils.loadSimpleDraweeView(recBrand.getImageSrc(), vh.ivLogo);
                }

                if(!TextUtils.isEmpty(recBrand.getTips())){
                    vh.tvDiscount.setText(recBrand.getTips());
                }
                else{
                    vh.tvDiscount.setText("");
                }

                if(!TextUtils.isEmpty(recBrand.getLink())){
                    // A click logs the link through StatisticsUtils and opens it with
                    // UIHelper.jumpByUri; the cast requires the fragment's context to be a
                    // MainActivity.
                    vh.brand.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatisticsUtils.addBrandGridItemClick(context, recBrand.getLink());
                            UIHelper.jumpByUri((MainActivity)BrandIndexFragment.this.context, recBrand.getLink());
                        }
                    });
                }
            }else{
                // the trailing "more" cell reuses the first brand's logo and tips
                try{
                    RecBrand r = recBrands.get(0) ;
                    vh.tvDiscount.setTextColor(BrandIndexFragment.this.context.getResources().getColor(R.color.colorSecondary));
                    vh.tvDiscount.setTextSize(10f);
                    if(!TextUtils.isEmpty(r.getImageSrc())){
                        FrescoUtils.loadSimpleDraweeView(r.getImageSrc(), vh.ivLogo);
                    }
                    if(!TextUtils.isEmpty(r.getTips())){
                        vh.tvDiscount.setText(r.getTips());
                    }
                    else{
                        vh.tvDiscount.setText("");
                    }
                }catch (Exception e){
                    // With an empty brand list, get(0) throws; the catch logs it and the "more"
                    // cell is still shown below.
                    Logger.e("BrandGridViewAdapter",e.toString());
                }

                // INVISIBLE keeps the brand layout's space in the cell while hiding it, unlike
                // GONE.
                vh.brand.setVisibility(View.INVISIBLE) ;
                vh.more.setVisibility(View.VISIBLE) ;
                vh.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtils.addBrandMoreItemClick(context);
                        // Logs the tap, then opens the full brand list through the app's own URI
                        // scheme.
                        UIHelper.jumpByUri((MainActivity)BrandIndexFragment.this.context, "xsj://brand_list");
                    }
                });
            }
            return convertView ;
        }

        public void setRecBrands(List<RecBrand> recBrands) {
            this.recBrands = recBrands;
        }

        class ItemViewHolder{
            SimpleDraweeView ivLogo ;
            TextView tvDiscount ;
            LinearLayout brand ;
            LinearLayout more ;
        }
    }


    /**
     * Runs the same sequence as notifyRefreshData when the tab-click broadcast arrives: expand the
     * header, scroll to the top, then auto refresh after 600 ms. It is skipped before the pager
     * exists or while a refresh runs.
     */
    class Receiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                String action = intent.getAction() ;
                if(!TextUtils.isEmpty(action) && "on_tab_brand_click_action".equals(action)){
                    if(BrandIndexFragment.this.adapter != null && !BrandIndexFragment.this.ptrClassicFrameLayout.isRefreshing()){
                        Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + currentPosition);
                        if (fragment != null && fragment instanceof BrandIndexItemFragment) {
                            final BrandIndexItemFragment brandIndexItemFragment = (BrandIndexItemFragment) fragment;
                            if (brandIndexItemFragment.getRecyclerView() != null) {
                                appBarLayout.setExpanded(true);
                                brandIndexItemFragment.getRecyclerView().smoothScrollToPosition(0);
                                brandIndexItemFragment.getRecyclerView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        brandIndexItemFragment.getRecyclerView().stopScroll();
                                        brandIndexItemFragment.getRecyclerView().scrollToPosition(0);
                                        ptrClassicFrameLayout.autoRefresh();
                                    }
                                }, 600);
                            }
                        }
                    }
                }
            }
        }
    }

}
