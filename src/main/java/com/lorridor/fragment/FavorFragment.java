/*
 * Shows the user's favourite items split by category, one WaterFallFragment page per category in a
 * ViewPager driven by a ViewPagerIndicator, with pull-to-refresh. A logged-in user's items come
 * from the server (tab 0 without a category id, other tabs with the tab's cId). A logged-out
 * user's item ids are read from FavorDao a page at a time, and those ids are then posted to the
 * server for item details. Results land in LikeVpAdapter's per-position Wall store, and
 * notifyDataSetChanged makes instantiateItem push them into the child fragments. A
 * BroadcastReceiver and the hasDataChangedArray flags mark tabs stale when favourites change, so
 * they reload on the next view build or tab switch.
 */
package com.lorridor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.CategoryItem;
import com.lorridor.bean.Wall;
import com.lorridor.bean.WallItem;
import com.lorridor.database.dao.FavorDao;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.FavListResp;
import com.lorridor.network.bean.InitResp;
import com.lorridor.network.bean.WaterFall;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.CustomViewPager;
import com.lorridor.ui.widget.ViewPagerIndicator;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes tab clicks and page changes from the indicator, and load-more requests from every child
 * WaterFallFragment, which the adapter wires back to this instance.
 */
public class FavorFragment extends BaseFragment implements ViewPagerIndicator.OnItemClickListener, ViewPagerIndicator.PageChangeListener, OnLoadMoreListener {
    private View view;
    private LinearLayout llLoginTip;
    /**
     * Indexed in step with pager positions and titles; filled from the app's init response in
     * getIndicatorTitles or reGetInitResp, and null if neither found categories.
     */
    private List<CategoryItem> categories;
    // 产品, 类目名称
    private String[] titles;
    private CustomViewPager viewPager;
    /**
     * Created anew on each initViews, so walls held by an earlier adapter are dropped whenever the
     * view is rebuilt.
     */
    private LikeVpAdapter adapter;
    // 刷新
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    // pagerIndicator里显示几个tab，可以滑动
    private static final int VISIBLE_TAB_COUNT = 6;
    // pagerIndicator里所有的tabTitle
    private List<String> indicatorTitles;
    // 记录默认选中的tab
    private int currentId = 0;
    private static final String TAG = "FavorFragment";
    // 区分已登录和未登录请求
    private int reqType;
    // 记录某个类目是否需要重新请求数据
    private SparseArray<Boolean> hasDataChangedArray = new SparseArray<>();
    // 一页放置20个商品
    private static final int PAGE_COUNT = 20;
    // 记录每个类目已取了多少条
    private SparseArray<Integer> offsets = new SparseArray <> ();
    // 判断是否正在加载更多
    private boolean isLoading;
    // 是否还有更多
    private boolean isEnd;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the view
     * is destroyed and rebuilt in between.
     */
    private FavoriteReceiver mFavoriteReceiver;
    // 是不是用viewpager+indicator展示类目
    private boolean isShowIndicator = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here rather than with the view, so favourite changes made
        // while this fragment has no view still mark tabs stale.
        mFavoriteReceiver = new FavoriteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_login_action");
        filter.addAction("favorite_add_action");
        filter.addAction("favorite_del_action");
        getActivity().registerReceiver(mFavoriteReceiver, filter);
        Bundle args = getArguments();
        if (args != null) {
            // Missing argument or missing bundle both leave the indicator shown and paging
            // enabled.
            isShowIndicator = args.getBoolean("show_indicator", true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate on the same activity, or the receiver stays
        // attached after the fragment is gone.
        getActivity().unregisterReceiver(mFavoriteReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and reused across onCreateView calls. It is rebuilt on first
        // use, when the current tab has no flag yet (get returns null for unset keys), or when
        // clean() or the receiver flagged it true; after a rebuild the flag is set false, so the
        // next call reuses the view.
        if (view == null || hasDataChangedArray.get(currentId) == null || hasDataChangedArray.get(currentId)) {
            view = inflater.inflate(R.layout.fragment_like_index, container, false);
            initViews(view, inflater);
            // Runs after initViews because the loaders use the adapter, the refresh layout and the
            // login tip created there.
            checkFavData();
            hasDataChangedArray.put(currentId, false);
        }
        // A reused view may still be attached to the previous container; Android throws if a view
        // with a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (((BaseActivity)getActivity()).hasToolbar()) {
            ((BaseActivity)getActivity()).resetToolbar();
            ((BaseActivity)getActivity()).setTextTitle(getString(R.string.my_fav));
        }
        return view;
    }

    // 获取数据
    private void checkFavData() {
        // Logged-out users always go through the local path. For logged-in users, tab 0 uses
        // loadNetData, which sends no category id, and any other tab requests by its cId through
        // setFragmentData.
        showProgress();
        if (!checkUserInfo()) {
            loadLocalData(false);
        } else {
            if (currentId == 0) {
                loadNetData();
            } else {
                setFragmentData(currentId);
            }
        }
    }

    // 检查用户登录情况
    private boolean checkUserInfo() {
        // Besides reporting login state, this sets reqType, which setFragmentData and the
        // adapter's child fragments read, so it has to run before them; checkFavData makes sure it
        // does.
        boolean isLogin;
        if (!XsjApp.getInstance().isLogin()) {
            reqType = NetworkApi.GET_FAVORITE_LOCAL_ITEMS;
            isLogin = false;
        } else {
            reqType = NetworkApi.GET_FAVORITE_ITEMS;
            isLogin = true;
        }
        return isLogin;
    }

    // 从本地数据中获取数据
    private void loadLocalData(final boolean isLoadMore) {
        // With no categories loaded the id passed to FavorDao stays empty and offsets stay
        // unseeded.
        String cId = "";
        if (categories != null) {
            // currentId is used as an index here, so it must be below categories.size().
            CategoryItem item = categories.get(currentId);
            if (item == null) cId = "";
            else cId = item.getcId();
            // Seeds every category's offset with 0 only while the array is empty, as it is at
            // first use and after a pull-to-refresh replaces it.
            if (offsets.size() == 0) {
                for (int i = 0; i < categories.size(); i ++) {
                    offsets.put(i, 0);
                }
            }
        }
        // 设置offset
        int offset = 0;
        // A fresh load always starts at 0; only load-more resumes from the stored count for the
        // current tab.
        if (isLoadMore) { // 加载更多时从已取的位置开始
            if (offsets.get(currentId) == null) {
                offset = 0;
            } else {
                offset = offsets.get(currentId);
            }
        }
        // Reads at most PAGE_COUNT ids, skipping offset of them.
        List<String> itemIdList = FavorDao.getInstance().getFavItemIds(cId, PAGE_COUNT, offset);
        // 加载更多
        if (isLoadMore) {
            // An empty load-more ends the paging: it stops the refresh spinner, clears the child's
            // and this fragment's loading flags, and notifies the adapter now and again 100 ms
            // later.
            if (itemIdList == null || itemIdList.size() == 0) {
                ptrClassicFrameLayout.refreshComplete();
                ptrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 100);
                hideProgress();
                adapter.getFragment(currentId).setLoading(false);
                adapter.notifyDataSetChanged();
                isLoading = false;
                return;
            }
            // A short page means nothing is left. For example, 13 ids against a page of 20 sets
            // isEnd, and onLoadMore then returns early until a tab switch or refresh clears it.
            if (itemIdList.size() < PAGE_COUNT) {
                isEnd = true;
            }

        } else { // 加载最新
            // No favourites at all: an empty Wall is stored so the tab renders its empty text, and
            // the login tip is hidden.
            if (itemIdList == null || itemIdList.size() == 0) {
                adapter.setWallByPosition(currentId, new Wall());
                adapter.notifyDataSetChanged();
                ptrClassicFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 100);
                ptrClassicFrameLayout.refreshComplete();
                if (!XsjApp.getInstance().isLogin()) {
                    llLoginTip.setVisibility(View.GONE);
                }
                ptrClassicFrameLayout.refreshComplete();
                hideProgress();
                return;
            }
            if (itemIdList.size() < PAGE_COUNT) {
                isEnd = true;
            }
        }
        // Stores the running count for the tab. For example, a load-more from a stored 20 that
        // returns 13 ids stores 33.
        offset += itemIdList.size();
        offsets.put(currentId, offset);
        String[] itemIds = new String[itemIdList.size()];
        for (int i = 0; i < itemIds.length; i ++) {
            itemIds[i] = itemIdList.get(i);
        }
        // A fresh load clears the child fragment manager's list; load-more keeps it so the current
        // page fragment survives.
        if (!isLoadMore && getChildFragmentManager().getFragments() != null) {
            getChildFragmentManager().getFragments().clear();
        }

        BaseReq baseReq = new BaseReq();
        // Arrays.toString produces a bracketed, comma-and-space separated string such as [12, 34],
        // which is what the request carries.
        baseReq.addContent("itemIds", Arrays.toString(itemIds));
        mRequestCodeList.add(NetworkApi.GET_FAVORITE_LOCAL_ITEMS);
        HttpConnection.getInstance().sendPostReq(NetworkApi.GET_FAVORITE_LOCAL_ITEMS, HttpType.POST, FavListResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, final Object msgOrBean) {
                if (result) {
                    final FavListResp resp = (FavListResp) msgOrBean;
                    // Adapter changes are posted to the UI thread and are skipped when the
                    // fragment is no longer attached to an activity.
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resp != null && resp.getWall() != null) {
                                try {
                                    // Load-more appends to the stored wall in place; a fresh load
                                    // replaces it.
                                    if (isLoadMore) {
                                        adapter.addWallByPosition(currentId, resp.getWall());
                                        adapter.getFragment(currentId).setLoading(false);
                                    } else {
                                        adapter.setWallByPosition(currentId, resp.getWall());
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    Logger.p(e);
                                }
                            }
                            // Cleared whether or not the response carried a wall, so a later
                            // load-more is not blocked.
                            isLoading = false;
                        }
                    });

                } else {
                    showToast(msgOrBean.toString());
                    isLoading = false;
                }
                hideProgress();
                checkLoginTip(currentId);
                ptrClassicFrameLayout.refreshComplete();
            }
        }, baseReq.getContent());
    }

    // 网络获取数据
    public void loadNetData() {
        // Used for a logged-in user on tab 0; the request carries no category id and the result
        // replaces the wall at currentId.
        mRequestCodeList.add(NetworkApi.GET_FAVORITE_ITEMS);
        if (getChildFragmentManager().getFragments() != null) {
            getChildFragmentManager().getFragments().clear();
        }
        // Null before initViews has run; the tip is hidden because it is only meant for logged-out
        // users.
        if (llLoginTip != null) {
            llLoginTip.setVisibility(View.GONE);
        }
        HttpConnection.getInstance().sendReq(NetworkApi.GET_FAVORITE_ITEMS, FavListResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean b, final Object msgOrBean) {
                if (b) {
                    final FavListResp resp = (FavListResp) msgOrBean;
                    // The response is dropped if initViews has not created an adapter yet.
                    if (resp != null && adapter != null) {
                        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setWallByPosition(currentId, resp.getWall());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                hideProgress();
                ptrClassicFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Must run before any loader, since it creates the adapter, the refresh layout and the login
     * tip that they all use.
     */
    public void initViews(View view, LayoutInflater inflater) {
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);
        ViewPagerIndicator viewPagerIndicator = (ViewPagerIndicator) view.findViewById(R.id.vp_indicator);
        // 只有显示indicator时才能滑动
        viewPager.setPagingEnabled(isShowIndicator);
        // The indicator drives the pager and starts on the remembered tab.
        viewPagerIndicator.setViewPager(viewPager, currentId);
        viewPagerIndicator.setOnPageChangeListener(this);
        viewPagerIndicator.setOnItemClickListener(this);
        // 如果没获取到初始化的类目，重新请求
        if (getIndicatorTitles().size() == 0) {
            reGetInitResp();
        } else {
            // Shows at most VISIBLE_TAB_COUNT tabs and lets the rest scroll: 9 titles show 6, 4
            // titles show 4.
            viewPagerIndicator.setVisibleTabCount(getIndicatorTitles().size() > VISIBLE_TAB_COUNT ?
                    VISIBLE_TAB_COUNT : getIndicatorTitles().size());
            viewPagerIndicator.setTabItemTitles(getIndicatorTitles(), 0);
        }
        if (isShowIndicator) {
            viewPagerIndicator.setVisibility(View.VISIBLE);
        } else {
            viewPagerIndicator.setVisibility(View.GONE);
        }
        llLoginTip = (LinearLayout) view.findViewById(R.id.ll_login_tip);
        TextView tvLogin = (TextView) view.findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                UIHelper.jumpToLoginIndex(getActivity());

            }
        });
        // Child fragment manager, so the page fragments belong to this fragment and can be looked
        // up by tag in getFragment and checkCanDoRefresh.
        adapter = new LikeVpAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 更新状态
                offsets = new SparseArray <> ();
                if (XsjApp.getInstance().isLogin()) {
                    if (currentId == 0) {
                        loadNetData();
                    } else {
                        setFragmentData(currentId);
                    }
                } else {
                    // Only the local path pages through this fragment, so only it needs isEnd
                    // reset before reloading.
                    isEnd = false;
                    loadLocalData(false);
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // FragmentPagerAdapter tags its fragments "android:switcher:<pager
                // id>:<position>", so this finds the visible page's fragment; refresh is allowed
                // when there is none or its list is scrolled to the top.
                WaterFallFragment currentFragment = (WaterFallFragment) getChildFragmentManager().
                        findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + viewPager.getCurrentItem());
                return currentFragment == null || (currentFragment != null && currentFragment.isWallfallTop());
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
    }



    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called from initViews only when no categories were available. An empty or missing category
     * list leaves everything unchanged, though the response is still stored on the app.
     */
    private void reGetInitResp() {
        HttpConnection.getInstance().sendReq(NetworkApi.INIT_REQ, InitResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean b, Object msgOrBean) {
                if (b) {
                    InitResp resp = (InitResp) msgOrBean;
                    XsjApp.getInstance().setInitResp(resp);
                    if (resp.getConfigInfo() == null
                            || resp.getConfigInfo().getCategories() == null
                            || resp.getConfigInfo().getCategories().size() <= 0) {
                        return;
                    }
                    // Replaces the category list so indices line up with the new titles used by
                    // setFragmentData and loadLocalData.
                    categories = resp.getConfigInfo().getCategories();
                    titles = new String[categories.size()];
                    for (int i = 0; i < categories.size(); i ++) {
                        CategoryItem item = categories.get(i);
                        titles[i] = item.getName();
                    }
                    // The list is cleared and refilled in place because the adapter's getCount and
                    // getIndicatorTitles read this same instance; the pager is told of the new
                    // count. The indicator itself is not reconfigured here.
                    indicatorTitles.clear();
                    indicatorTitles.addAll(Arrays.asList(titles));
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed request only logs, so the pager stays at zero pages until the view
                    // is rebuilt.
                    Logger.error(msgOrBean.toString());
                }
            }
        });
    }

    // 获取到类目
    public List<String> getIndicatorTitles() {
        // Built once and then returned as the same instance, even if the init response arrives
        // later; reGetInitResp relies on it being non-null, which initViews ensures by calling
        // this first.
        if (indicatorTitles == null) {
            indicatorTitles = new ArrayList<>();
            if (XsjApp.getInstance().getInitResp() != null) {
                categories = XsjApp.getInstance().getInitResp().getConfigInfo().getCategories();
                if (categories != null) {
                    titles = new String[categories.size()];
                    for (int i = 0; i < categories.size(); i ++) {
                        CategoryItem item = categories.get(i);
                        titles[i] = item.getName();
                    }
                    indicatorTitles.addAll(Arrays.asList(titles));
                }
            }
        }
        return indicatorTitles;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentId = position;
        isEnd = false;

        // setWallByPosition never stores null, so once a tab has loaded, even empty, only a stale
        // flag makes it reload here.
        if (adapter.getWallByPosition(position) == null
                || hasDataChangedArray.get(position) == null
                || hasDataChangedArray.get(position)) {
            setFragmentData(position);
            hasDataChangedArray.put(position, false);
        }
        checkLoginTip(position);

    }

    // 判断是否显示登录提示
    private void checkLoginTip(int position) {
        if (XsjApp.getInstance().isLogin()
                || adapter.getWallByPosition(position) == null
                || adapter.getWallByPosition(position).getWallItems() == null
                || adapter.getWallByPosition(position).getWallItems().size() <= 0) {
            llLoginTip.setVisibility(View.GONE);
        } else {
            llLoginTip.setVisibility(View.VISIBLE);
        }
    }

    // 设置Fragment数据
    public void setFragmentData(final int position) {
        showProgress();
        // 清除之前的信息
        if (getChildFragmentManager().getFragments() != null) {
            // Resets this tab's paging offset to 0 before reloading.
            offsets.put(position, 0);
            getChildFragmentManager().getFragments().clear();
        }
        if (XsjApp.getInstance().isLogin()) {
            // The logged-in branch indexes categories, so categories must be loaded and cover
            // position.
            CategoryItem categoryItem = categories.get(position);
            HttpConnection.getInstance().sendReq(reqType, WaterFall.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean b, Object msgOrBean) {
                    if (b) {
                        WaterFall waterFall = (WaterFall) msgOrBean;
                        // The returned WaterFall's wall replaces the tab's wall; a null wall is
                        // stored as an empty one.
                        adapter.setWallByPosition(position, waterFall.getWall());
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    hideProgress();
                    ptrClassicFrameLayout.refreshComplete();
                    checkLoginTip(position);

                }
            }, new BasicNameValuePair("cId", categoryItem.getcId()));

        } else {
            loadLocalData(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    // 点击某个tab
    @Override
    public void onItemClick(int position) {
        // Same steps as onPageSelected; currentId must be set first because loadLocalData reads
        // it.
        this.currentId = position;
        isEnd = false;
        if (adapter.getWallByPosition(position) == null
                || hasDataChangedArray.get(position) == null
                || hasDataChangedArray.get(position)) {
            setFragmentData(position);
            hasDataChangedArray.put(position, false);
        }
        checkLoginTip(position);

    }


    /**
     * Holds one Wall per pager position. The child fragments get their data only when
     * instantiateItem runs, which the POSITION_NONE override makes happen again on every
     * notifyDataSetChanged.
     */
    class LikeVpAdapter extends FragmentPagerAdapter {

        private SparseArray<Wall> walls = new SparseArray<>();

        public LikeVpAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and re-instantiate every page on
            // notifyDataSetChanged, which is how new walls reach already created fragments.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Page count follows the titles list, so it is 0 until categories are known.
            return indicatorTitles == null ? 0 : indicatorTitles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses an existing fragment with the same tag and only calls
            // getItem when none exists.
            WaterFallFragment fragment = (WaterFallFragment)super.instantiateItem(container, position);
            Wall wall = walls.get(position);
            // A page with no wall yet is left as created, with no items pushed into it.
            if (wall != null) {
                fragment.setEnd(wall.isEnd());
                fragment.setReqType(reqType);
                fragment.setWp(wall.getWallparams());
                fragment.setWallItems(wall.getWallItems());
                fragment.setEmptyText(getString(R.string.empty_fav));
            }
            // 登录后才自动加载更多
            if (XsjApp.getInstance().isLogin()) {
                fragment.setLoadMoreAuto(true);
            } else {
                fragment.setLoadMoreAuto(false);
            }

            fragment.setOnLoadMoreListener(FavorFragment.this);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for this position; the wall data itself is
            // pushed later in instantiateItem.
            WaterFallFragment fragment = new WaterFallFragment();
            Bundle args = new Bundle();
            // 设置第几个fragment
            args.putInt("bundle_position", position);
            args.putString("bundle_empty_text", getString(R.string.empty_fav));
            args.putBoolean("bundle_has_no_more_tip", false);
            // The key is only written for logged-out users; otherwise it is absent from the
            // bundle.
            if (!XsjApp.getInstance().isLogin()) {
                args.putBoolean("bundle_is_auto_load_more", false);
            }
            // Reads reqType as it was at creation time, so checkUserInfo must already have run.
            args.putInt("bundle_req_type", reqType);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Never stores null: a missing wall becomes an empty Wall, so getWallByPosition returns
         * non-null for any tab that has loaded.
         */
        public void setWallByPosition(int position, Wall wall) {
            walls.remove(position);
            if (wall!=null) {
                walls.put(position, wall);
            } else {
                walls.put(position, new Wall());
            }

        }

        /**
         * Appends in place to the stored wall's item list; nothing happens when the position has
         * no wall yet or the new wall has no items.
         */
        public void addWallByPosition(int position, Wall wall) {
            Wall totalWall = walls.get(position);
            if (totalWall != null && wall != null && wall.getWallItems() != null) {
                totalWall.getWallItems().addAll(wall.getWallItems());
            }
        }

        public Wall getWallByPosition(int position) {
            return walls.get(position);
        }

        /**
         * Returns null when the pager has not created a fragment for that position.
         */
        public WaterFallFragment getFragment(int position) {
            WaterFallFragment currentFragment = (WaterFallFragment) getChildFragmentManager().
                    findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
            return currentFragment;
        }
    }
    // 加载更多
    @Override
    public void onLoadMore() {
        // Blocks overlapping loads and loads past the last page. Only logged-out users page local
        // ids here; a logged-in tab's WaterFallFragment pages itself from the server.
        if (isLoading || isEnd || XsjApp.getInstance().isLogin()) {
           return;
        }
        // Set before the load starts; loadLocalData clears it once the page comes back or turns
        // out to be empty.
        isLoading = true;
        loadLocalData(true);
        Logger.debug(TAG, "onLoadMore");
    }

    public void clean() {
        // Only the current tab is flagged; the next onCreateView then rebuilds the view and
        // reloads it.
        hasDataChangedArray.put(currentId, true);
    }

    /**
     * Handles favourite add and delete broadcasts, keeping the stored walls and offsets in step
     * with the change.
     */
    class FavoriteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // May be null, in which case only categories whose cId is the string "0" match below.
            String receiveCid = intent.getStringExtra("item_cid");
            if ("favorite_add_action".equals(intent.getAction())) {
                // When resumed, the current tab reloads immediately; otherwise the matching tabs
                // and any tab with cId "0" are only flagged, so they reload on their next view
                // build or tab switch.
                if (mStatus == FRAGMENT_STATUS.RESUME) {
                    checkFavData();
                } else {
                    if (categories != null) {
                        for (int i = 0; i < categories.size(); i ++) {
                            String cid = categories.get(i).getcId();
                            if (cid.equals(receiveCid) || "0".equals(cid)) {
                                hasDataChangedArray.put(i, true);
                            }
                        }
                    }
                }

            } else if ("favorite_del_action".equals(intent.getAction())) {
                String itemId = intent.getStringExtra("item_id");
                if (categories != null && !TextUtils.isEmpty(itemId)) {
                    for (int i = 0; i < categories.size(); i ++) {
                        String cid = categories.get(i).getcId();
                        if (cid.equals(receiveCid) || "0".equals(cid)) {
                            Wall wall = adapter.getWallByPosition(i);
                            // A tab with nothing loaded yet cannot have the item removed, so it is
                            // flagged and the data is checked again.
                            if (wall == null || wall.getWallItems() == null) {
                                llLoginTip.setVisibility(View.GONE);
                                hasDataChangedArray.put(i, true);
                                checkFavData();
                                continue;
                            }

                            // Removes only the first item with that id, and the break stops the
                            // loop at once, which also avoids continuing iteration over a list
                            // that was just changed.
                            for (WallItem item : wall.getWallItems()) {
                                if (itemId.equals(item.getId())) {
                                    wall.getWallItems().remove(item);
                                    if (offsets.get(i) != null) {
                                        // Keeps the stored count in line with the items shown, so
                                        // 20 becomes 19 after one removal.
                                        int offset = offsets.get(i);
                                        offsets.put(i, offset - 1);
                                    }
                                    break;
                                }
                            }
                            // Removing the last item triggers a reload, so the tab shows its empty
                            // state.
                            if (wall.getWallItems().size() == 0) {
                                llLoginTip.setVisibility(View.GONE);
                                hasDataChangedArray.put(i, true);
                                checkFavData();
                            }
                        }
                    }
                }
                // The notify re-runs instantiateItem on every page, so the removal shows up in the
                // child fragments.
                adapter.notifyDataSetChanged();
            }

        }
    }
}
