/*
 * Shows a header with a paged grid of theme banners above a tab strip and a pager of list pages,
 * all inside a pull-to-refresh frame. loadTag fetches the tag bars, and setTagBars turns them into
 * tabs and pages. instantiateItem wires each ChosenListFragment page so it reports when loading
 * finishes and passes back theme lists, which setThemeInfos splits into pages of six.
 * Pull-to-refresh reloads the current page, and it is allowed only when the header is fully
 * expanded, the list is at its top and the gesture moves down. The timestamps in time and times
 * decide when coming back or switching tabs triggers an automatic refresh. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, does the same reset on demand.
 */
package com.lorridor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.dalvavex.infiniteindicator.indicator.CircleIndicator;

import com.lorridor.R;
import com.lorridor.adapter.ChosenBannerAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.TagBar;
import com.lorridor.bean.ThemeInfo;
import com.lorridor.constants.CommonConstants;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.ChosenResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.ScrollIndicator.DefaultIndicator;
import com.lorridor.ui.ScrollIndicator.base.OnPageChangedListener;
import com.lorridor.ui.ScrollIndicator.base.TabSelectedListener;
import com.lorridor.ui.utils.BackTopListener;
import com.lorridor.ui.utils.FlingBehavior;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ScreenUtils;
import com.lorridor.utils.SharedPreferencesUtils;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 精选/王牌主界面的fragment
 */
public class ChosenFragment extends BaseFragment {

    /**
     * Holds the theme banner pages; it is created in initViews, so setThemeInfos does nothing
     * before the view is built.
     */
    private ChosenBannerAdapter bannerAdapter;

    /**
     * Set once in onCreate; while true, loadTag sends no request, not even when the reload view is
     * clicked.
     */
    private boolean isReloadFragment;
    private CircleIndicator circleIndicator;
    private ViewPager vpThemeGrid;
    private View categoryIndex;
    private ViewPager vpContent;
    private View reloadView;
    private DefaultIndicator indicator;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private AppBarLayout appBarLayout;
    private View rootView;
    /**
     * Last gesture direction reported by the app bar's FlingBehavior; it is one of the three
     * conditions checked by checkCanDoRefresh.
     */
    private boolean isMoveDown;
    /**
     * Computed in initViews only while still below 1; if that computation throws, it stays 0 and
     * the grid pager gets height 0.
     */
    private int bannerHeight = 0;
    private List<ThemeInfo> themeInfos;
    private View themeGridLayout;
    /**
     * Time of the last pause, successful tag load or tab selection, set to the creation time in
     * onCreate; onCreateView compares it with AUTO_REFRESH_TIME.
     */
    private long time;
    private int headerViewVerticalOffset;
    /**
     * Per tab position, the time of the first selection or of the last pull refresh;
     * onPageSelected reads it to decide whether to refresh automatically.
     */
    private SparseArray<Long> times = new SparseArray<>();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lists are saved only when non-empty. The presence of the tag key is also what makes
        // onCreate set isReloadFragment on recreation.
        if (tagBars.size() > 0) {
            outState.putSerializable("chosen_tag_bars", (Serializable) tagBars);
        }
        if (themeInfos != null && themeInfos.size() > 0) {
            outState.putSerializable("theme_banner", (Serializable) themeInfos);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so initViews has already created the views and bannerAdapter
        // that setTagBars and setThemeInfos use.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("chosen_tag_bars") != null) {
                tagBars = (List<TagBar>) savedInstanceState.getSerializable("chosen_tag_bars");
                setTagBars(tagBars);
            }
            if (savedInstanceState.getSerializable("theme_banner") != null) {
                themeInfos = (List<ThemeInfo>) savedInstanceState.getSerializable("theme_banner");
                setThemeInfos(themeInfos);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation from saved state with a saved tag list, loadTag skips the network
        // request. Tabs and theme banners come back from the bundle in onViewStateRestored instead.
        isReloadFragment = savedInstanceState != null && savedInstanceState.getSerializable("chosen_tag_bars") != null;
        // The start time is set here, so the first onCreateView sees almost no elapsed time and
        // does not auto refresh.
        receiver = new Receiver();
        time = System.currentTimeMillis();
        IntentFilter filter = new IntentFilter("on_tab_chosen_click_action");
        getActivity().registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives the view hierarchy and is reused. On reuse it must be detached from
        // its old parent, because adding a view that still has a parent to the new container
        // throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chosen, container, false);
            initViews(rootView);
            loadTag();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // AUTO_REFRESH_TIME is ten minutes. If more than that has passed since the last pause, tag
        // load or tab selection, the screen jumps back to the first tab, expands the header and
        // refreshes. The views are non-null here because initViews ran when rootView was first
        // built.
        if (System.currentTimeMillis() - time > CommonConstants.AUTO_REFRESH_TIME) {
            currentPosition = 0;
            vpContent.setCurrentItem(0);
            circleIndicator.setCurrentItem(0);
            appBarLayout.setExpanded(true);
            ptrClassicFrameLayout.autoRefresh();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A refresh still running when the screen resumes is closed with refreshComplete.
        if (ptrClassicFrameLayout.isRefreshing()) {
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the idle interval that onCreateView measures against AUTO_REFRESH_TIME.
        time = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // Stores the current tab's title so that setTagBars can reopen it later; the size check
        // covers an empty list, where currentPosition is 0.
        if (tagBars != null && currentPosition < tagBars.size()) {
            SharedPreferencesUtils.putString("chosen_fragment_last_tag", tagBars.get(currentPosition).getTitle());
        }
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

        super.onDestroy();
    }



    private void initViews(View v) {
        themeGridLayout = v.findViewById(R.id.ll_grid_layout);
        circleIndicator = (CircleIndicator) v.findViewById(R.id.default_center_bottom_indicator);
        vpThemeGrid = (ViewPager) v.findViewById(R.id.view_pager);

        categoryIndex = v.findViewById(R.id.tv_category_index);
        categoryIndex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a statistics click first, then navigates by this URI through UIHelper.
                String uri = "xsj://cat_index";
                StatisticsUtils.addChosenCategoryMenuClick(getContext());
                UIHelper.jumpByUri(getActivity(), uri);
            }
        });
        RelativeLayout rlSearchBar = (RelativeLayout) v.findViewById(R.id.lr_search_bar);
        rlSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtils.addChosenSearchClick(getContext());
                UIHelper.jumpToSearchIndex(getActivity(), "1");
            }
        });

        // Hidden until a tag request fails; clicking it retries loadTag.
        reloadView = v.findViewById(R.id.rl_load_error);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTag();
            }
        });

        ptrClassicFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Finds the current page by the tag that FragmentPagerAdapter gives its fragments
                // ("android:switcher:", the pager id, then the item id, which by default is the
                // position). The refresh time is stored in times so onPageSelected measures its
                // interval from here.
                if (pagerAdapter != null) {
                    Fragment fragment = getChildFragmentManager().
                            findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + currentPosition);
                    if (fragment != null && fragment instanceof ChosenListFragment) {
                        ChosenListFragment chosenListFragment = (ChosenListFragment) fragment;
                        chosenListFragment.loadData();
                        times.put(currentPosition, System.currentTimeMillis());
                    }
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                //0表示完全展开：当完全展开，垂直偏移量为0。收起时 ，偏差为负数；
                boolean isTop = false;
                // An offset of 0 means the app bar is fully expanded. With any negative offset,
                // such as -120 when it is partly collapsed, isTop stays false and no refresh
                // starts.
                if (pagerAdapter != null && headerViewVerticalOffset == 0) {
                    Fragment fragment = getChildFragmentManager().
                            findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + currentPosition);
                    if (fragment != null && fragment instanceof ChosenListFragment) {
                        ChosenListFragment chosenListFragment = (ChosenListFragment) fragment;
                        isTop = chosenListFragment.isOnTop();
                    }
                }
                // Refresh needs all three conditions: header expanded, current list scrolled to
                // its top, and a downward gesture.
                return isTop && isMoveDown;

            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        appBarLayout = (AppBarLayout) v.findViewById(R.id.app_bar);
        vpContent = (ViewPager) v.findViewById(R.id.vp_content);
        indicator = (DefaultIndicator) v.findViewById(R.id.indicator);

        // The app bar's layout behavior must be a FlingBehavior, otherwise this cast throws
        // ClassCastException.
        CoordinatorLayout.LayoutParams vpParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        FlingBehavior flingBehavior = (FlingBehavior) vpParams.getBehavior();
        flingBehavior.setOnCheckGesture(new FlingBehavior.OnCheckGestureListener() {
            @Override
            public void isMoveDown(boolean result) {
                isMoveDown = result;
            }

        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                headerViewVerticalOffset = verticalOffset;
            }
        });

        // Two columns share the width minus three gaps, pictures keep the ratio 1.9607843, and
        // three rows plus three gaps and one extra space make the height. For example, with width
        // 1080, space_20px of 20 and space_30px of 30: perPicWidth = (1080-60)/2 = 510,
        // perPicHeight = (int)(510/1.9607843) = 260, and bannerHeight = 780 + 60 + 30 = 870.
        if (bannerHeight < 1) {
            try {
                int screenWidth = ScreenUtils.instance(getActivity()).getScreenWidth();
                // 根据banner的比例计算当前手机尺寸下banner的height
                int perPicWidth = (screenWidth - getResources().getDimensionPixelOffset(R.dimen.space_20px) * 3) / 2;
                int perPicHeight = (int) (perPicWidth * 1.0f / 1.9607843f);
                bannerHeight = perPicHeight * 3 + 3 * getResources().getDimensionPixelOffset(R.dimen.space_20px) + getResources().getDimensionPixelOffset(R.dimen.space_30px);
            } catch (Exception e) {
                Logger.e("onLoadMenus", e.toString());
            }

        }

        // The height is set before the adapter is attached, so the grid pager is laid out at the
        // computed size from the start.
        vpThemeGrid.getLayoutParams().height = bannerHeight;
        bannerAdapter = new ChosenBannerAdapter(getActivity());
        vpThemeGrid.setAdapter(bannerAdapter);
        circleIndicator.setViewPager(vpThemeGrid);

        indicator.setLayoutWidth(ScreenUtils.instance(getActivity()).getScreenWidth());
        indicator.setOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                time = System.currentTimeMillis();
                if (times.get(position) == null) {
                    times.put(position, System.currentTimeMillis());
                } else if (times.get(position) > 0 && System.currentTimeMillis() - times.get(position) > CommonConstants.AUTO_REFRESH_TIME) {
                    appBarLayout.setExpanded(true);
                    ptrClassicFrameLayout.autoRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    private void loadTag() {
        // Before any adapter exists the whole root stays invisible, so an empty layout is not
        // shown. It becomes visible on failure, on an empty tag list, or when a page's
        // onLoadComplete fires.
        if (!isReloadFragment) {
            if (pagerAdapter == null) {
                rootView.setVisibility(View.INVISIBLE);
            }
            showProgress();
            HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_TAG_BAR, ChosenResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        // Only a successful load resets the idle timer. Failure swaps the refresh
                        // frame for the reload view and shows the message as a toast.
                        time = System.currentTimeMillis();
                        ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                        reloadView.setVisibility(View.GONE);
                        ChosenResp resp = (ChosenResp) msgOrBean;
                        if (resp.getTagBars() != null && resp.getTagBars().size() > 0) {
                            tagBars = resp.getTagBars();
                            setTagBars(tagBars);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                        // Ends any pull refresh that triggered or overlapped this request.
                        ptrClassicFrameLayout.refreshComplete();
                    } else {
                        ptrClassicFrameLayout.setVisibility(View.GONE);
                        reloadView.setVisibility(View.VISIBLE);
                        showToast(msgOrBean.toString());
                        rootView.setVisibility(View.VISIBLE);
                    }
                    hideProgress();
                }
            });
        }
    }

    private ChosenPagerAdapter pagerAdapter;

    private void setTagBars(List<TagBar> tagbars) {
        final List<String> titles = new ArrayList<>();
        for (TagBar tagBar : tagbars) {
            titles.add(tagBar.getTitle());
        }
        // Up to six tabs are all shown at once. With more, six and a half tab widths are visible,
        // so the next tab shows partly.
        if (titles.size() <= 6) {
            indicator.setVisibleCount(titles.size());
        } else {
            indicator.setVisibleCount(6.5f);
        }

        indicator.setTabs(titles);
        // A new adapter is made on every call, so restored or reloaded tags replace the whole page
        // set.
        pagerAdapter = new ChosenPagerAdapter(getChildFragmentManager());
        vpContent.setAdapter(pagerAdapter);
        indicator.setViewPager(vpContent);

        indicator.setIndicatorSelectedListener(new TabSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                vpContent.setCurrentItem(position);
                try {
                    StatisticsUtils.addChosenTabClick(getContext(), titles.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Reopens the tab stored in onDestroy. The loop does not break, so if titles repeat, the
        // last match wins. Reading preferences is wrapped so that a failure here only logs.
        try {
            String lastTag = SharedPreferencesUtils.getString("chosen_fragment_last_tag", "");
            if (!TextUtils.isEmpty(lastTag)) {
                for (int i = 0; i < tagBars.size(); i++) {
                    if (lastTag.equals(tagBars.get(i).getTitle())) {
                        vpContent.setCurrentItem(i);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("setCurrentItem", e.toString());
        }
        // Triggers getItemPosition, which makes the pager rebuild the current page's fragment.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Splits themes into banner pages of six. For example, 14 themes give bannerCount 3: pages 0
     * and 1 take indices 0–5 and 6–11, and the last page takes 14 % 6 = 2 items, indices 12 and
     * 13. With 12 themes there are 2 pages, and c stays 6 on the last page.
     */
    private void setThemeInfos(List<ThemeInfo> themeInfos) {
        if (bannerAdapter != null && themeInfos != null) {
            if (themeInfos.size() > 0) {
                // 每页6个主题
                int bannerCount = themeInfos.size() % 6 == 0 ?
                        themeInfos.size() / 6 :
                        (themeInfos.size() / 6 + 1);
                for (int i = 0; i < bannerCount; i++) {
                    List<ThemeInfo> imageUrls = new ArrayList<>();
                    if (i < bannerCount - 1) {
                        for (int j = 0; j < 6; j++) {
                            imageUrls.add(themeInfos.get(i * 6 + j));
                        }
                    } else {
                        int c = 6;
                        if ((themeInfos.size() % 6) > 0) {
                            c = themeInfos.size() % 6;
                        }
                        for (int k = 0; k < c; k++) {
                            imageUrls.add(themeInfos.get(i * 6 + k));
                        }
                    }
                    bannerAdapter.setDataByPosition(i, imageUrls);
                }
                themeGridLayout.setVisibility(View.VISIBLE);
                bannerAdapter.notifyDataSetChanged();
                // With a single page the dots are hidden, and the pager grows by space_30px to use
                // their room.
                if (bannerAdapter.getCount() == 1) {
                    circleIndicator.setVisibility(View.GONE);
                    vpThemeGrid.getLayoutParams().height = bannerHeight + getResources().getDimensionPixelOffset(R.dimen.space_30px);
                } else {
                    circleIndicator.setVisibility(View.VISIBLE);
                    vpThemeGrid.getLayoutParams().height = bannerHeight;
                }
            } else {
                // An empty list hides the grid. A null list, or no adapter yet, changes nothing.
                themeGridLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Index of the selected tab. It is updated by onPageSelected and reset to 0 by the auto
     * refresh in onCreateView, and it is used for the fragment tag lookup and by getItemPosition.
     */
    private int currentPosition;
    /**
     * Starts empty, so the pager has no pages until tags load or are restored.
     */
    private List<TagBar> tagBars = new ArrayList<>();


    class ChosenPagerAdapter extends FragmentPagerAdapter {

        public ChosenPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return tagBars.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The current tab's fragment, and any object that is not a ChosenListFragment, get
            // POSITION_NONE, so on notifyDataSetChanged the pager destroys and recreates them.
            // Other pages stay. For example, with currentPosition 2, a page tagged 2 is rebuilt
            // and a page tagged 0 is kept.
            int result = PagerAdapter.POSITION_NONE;
            if (object instanceof ChosenListFragment) {
                ChosenListFragment fragment = (ChosenListFragment) object;
                if (fragment.getPositionTag() != currentPosition) {
                    result = PagerAdapter.POSITION_UNCHANGED;
                }
            }
            return result;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager holds no fragment under that page's tag; all
            // setup happens in instantiateItem, so reused fragments are wired again as well.
            return new ChosenListFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Tag value, listeners and position are applied on every instantiation, so fragments
            // restored by the FragmentManager get callbacks bound to this instance.
            ChosenListFragment fragment = (ChosenListFragment) super.instantiateItem(container, position);
            if (position < tagBars.size()) {
                fragment.setTag(tagBars.get(position).getValue());
                fragment.setBackTopListener(new BackTopListener() {
                    @Override
                    public void onBackTop() {
                        // Expanding the header when a list scrolls back to its top lets
                        // checkCanDoRefresh see offset 0 again.
                        appBarLayout.setExpanded(true);
                    }
                });
                fragment.setLoadDataListener(new ChosenListFragment.LoadDataListener() {
                    @Override
                    public void onLoadComplete() {
                        ptrClassicFrameLayout.refreshComplete();
                        // Reveals the root that loadTag hid while waiting for the first page's
                        // data.
                        if (rootView.getVisibility() != View.VISIBLE) {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadMenus(List<ThemeInfo> themeInfos) {
                        // Kept in the field so onSaveInstanceState can persist the latest theme
                        // list.
                        ChosenFragment.this.themeInfos = themeInfos;
                        setThemeInfos(themeInfos);
                    }
                });
                // Read by getItemPosition to compare against currentPosition.
                fragment.setPositionTag(position);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    private Receiver receiver;

    /**
     * Handles the broadcast registered in onCreate; it does the same reset to the first tab,
     * header expansion and refresh as the auto refresh in onCreateView.
     */
    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The null and empty checks let a broadcast with no action through without touching
            // the views.
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if ("on_tab_chosen_click_action".equals(action)) {
                        vpContent.setCurrentItem(0);
                        circleIndicator.setCurrentItem(0);
                        appBarLayout.setExpanded(true);
                        ptrClassicFrameLayout.autoRefresh();
                    }
                }
            }
        }
    }

}
