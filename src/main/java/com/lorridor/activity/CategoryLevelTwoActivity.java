/*
 * Shows one second-level category as a row of tabs over a pager of waterfall lists, one page for
 * each sort bar. On creation, initData asks for the category by its cId, and updateUI builds the
 * pager adapter from the returned sort bars. The category's first wall is placed on page 0.
 * Tapping or swiping to a tab calls setFragmentData, which asks for that tab's wall using the
 * bar's sort key. isLoading and pendingPosition make these requests run one at a time. A broadcast
 * receiver reloads the current tab or flips an item's favorite flag in the wall stored for the
 * current tab, then redraws the visible page.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.SortBar;
import com.lorridor.bean.Wall;
import com.lorridor.bean.WallItem;
import com.lorridor.fragment.WaterFallFragment;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.CategoryLevelTwoResp;
import com.lorridor.network.bean.WaterFall;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.ViewPagerIndicator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * Handles both indicator callbacks: a tab tap arrives in onItemClick, and a swipe to a new page
 * arrives in onPageSelected.
 */
public class CategoryLevelTwoActivity extends BaseActivity implements ViewPagerIndicator.OnItemClickListener,ViewPagerIndicator.PageChangeListener{

    private ViewPagerIndicator viewPagerIndicator;
    private ViewPager viewPager;
    /**
     * Null until the first category response arrives, and several methods check for null before
     * using it.
     */
    private List<SortBar> sortBars;
    /**
     * Taken from the URI parameters, sent with the category request and copied into every SortBar,
     * so each tab request sends it again.
     */
    private String cId;
    private CategoryLevelTwoAdapter adapter;
    private MyReceiver receiver;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Flag for each tab index, set to true for every tab by updateUI. The first tap on a tab
     * clears it and keeps the server's default sort, and later taps toggle the sort.
     */
    private SparseArray<Boolean> isFirstClick = new SparseArray<Boolean>();
    /**
     * True from the moment a tab request is sent until its response is handled on the UI thread.
     */
    private boolean isLoading;
    /**
     * -1 means nothing is queued. Only the latest queued position is kept, because each new one
     * overwrites the last.
     */
    private int pendingPosition = -1;
    /**
     * Index of the tab last tapped or selected. It is used by pull refresh and the receiver, and
     * by updateUI as the page to open.
     */
    private int currentId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MyReceiver();
        // These three actions are the only ones MyReceiver acts on.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("personality_set_action");
        intentFilter.addAction("favorite_add_action");
        intentFilter.addAction("favorite_del_action");
        registerReceiver(receiver, intentFilter);

        String title = mUriParams.get("title");
        cId = mUriParams.get("cId");

        resetToolbar();
        if (!TextUtils.isEmpty(title)) {
            setTextTitle(title);
        }
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so broadcasts stop reaching this
        // activity once it is destroyed.
        unregisterReceiver(receiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        viewPager = (ViewPager) findViewById(R.id.category_level_2_view_pager);

        if (viewPager != null) {
            // Keeps up to four pages on each side of the current one alive, so nearby tabs keep
            // their fragments and scroll state while swiping.
            viewPager.setOffscreenPageLimit(4);
        }

        viewPagerIndicator = (ViewPagerIndicator) findViewById(R.id.vp_indicator);
        if (viewPagerIndicator != null){
            viewPagerIndicator.setOnPageChangeListener(this);
            viewPagerIndicator.setOnItemClickListener(this);
        }

        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull refresh reloads only the current tab, or the category data if none has loaded.
                if (sortBars == null) {
                    initData();
                } else {
                    setFragmentData(currentId);
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean canRefresh = true;
                if (adapter != null) {
                    // FragmentPagerAdapter tags its fragments as "android:switcher:<pagerId>:<position>"
                    WaterFallFragment fragment = (WaterFallFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.category_level_2_view_pager + ":" + viewPager.getCurrentItem());
                    if (fragment != null && !fragment.isWallfallTop()) {
                        canRefresh = false;
                    }
                }
                return canRefresh;
            }
        });
        // Ties the refresh header's last-update time to this activity.
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
    }

    @Override
    public void initData() {
        showProgress();
        StatisticsUtils.addInitDataEvent(getApplicationContext(), getClass().getSimpleName());
        HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_LEVEL_TWO_REQ_TYPE, CategoryLevelTwoResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result){
                    final CategoryLevelTwoResp resp = (CategoryLevelTwoResp) msgOrBean;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI(resp);
                        }
                    });

                }else{
                    showToast(msgOrBean.toString());
                }
                hideProgress();
                ptrClassicFrameLayout.refreshComplete();
            }
        }, getUriParams(new BasicNameValuePair("cId",cId)));
    }

    /**
     * Rebuilds the pager from scratch. For example, with three sort bars, isFirstClick becomes
     * {0:true, 1:true, 2:true} and a new adapter with count 3 is set. The wall that came with the
     * response is stored only for page 0, and other pages stay empty until setFragmentData fills
     * them.
     */
    private void updateUI(CategoryLevelTwoResp resp) {
        sortBars = resp.getSortBar();
        if (sortBars != null) {
            for(SortBar sortBar : sortBars){
                // Stamps the category id onto each bar, because setFragmentData reads cId from the
                // bar rather than from the field.
                sortBar.setcId(cId);
            }
        }

        int count =0;
        // A missing sort bar list gives a count of 0, which leaves an empty pager and indicator.
        if (resp.getSortBar() != null) {
            count = resp.getSortBar().size();
        }

        for (int i = 0; i < count; i++) {
            isFirstClick.put(i, true);
        }

        adapter = new CategoryLevelTwoAdapter(getSupportFragmentManager(), count);
        viewPager.setAdapter(adapter);
        viewPagerIndicator.setVisibleTabCount(count);
        viewPagerIndicator.setSortBarList(resp.getSortBar());
        // Opens on currentId, which is 0 on first load and the last chosen tab after a pull
        // refresh reloads the category.
        viewPagerIndicator.setViewPager(viewPager, currentId);

        adapter.setWallByPosition(0, resp.getWall());
        // Since getItemPosition returns POSITION_NONE, this re-instantiates the pages so that page
        // 0 receives its wall.
        adapter.notifyDataSetChanged();

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.category_level_two_index;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    public void onItemClick(int position) {
        if (sortBars != null) {
            currentId = position;
            // 因为要做默认值的判断
            SortBar sortBar = sortBars.get(position);
            if (sortBar != null) {
                StatisticsUtils.addCategoryLevel2TitleClick(getApplicationContext(), sortBar);
                // A missing entry reads as null and counts as "already clicked", so the tap
                // toggles the sort.
                if (isFirstClick.get(currentId) != null && isFirstClick.get(currentId)) {
                    isFirstClick.put(currentId, false);
                } else {
                    final int defaultSortInt = (sortBar.getDefaultSort() + 1) % 2;
                    sortBar.setDefaultSort(defaultSortInt);
                }

                setFragmentData(position);
            }
        }
    }

    /**
     * Sends two parameters: "cId" with the bar's category id, and the bar's key mapped to its
     * defaultSort as text. The returned wall replaces whatever is stored for that position.
     */
    public void setFragmentData(final int position) {
        // While isLoading is true the position is queued and sent once the current response arrives,
        // unless it is the position that response is for.
        if(!isLoading) {
            if( sortBars != null ) {
                final SortBar sortBar = sortBars.get(position);
                BasicNameValuePair[] basicNameValuePairs = {new BasicNameValuePair("cId", sortBar.getcId()), new BasicNameValuePair(sortBar.getKey(), sortBar.getDefaultSort() + "")};
                isLoading = true;
                HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_LEVEL_TWO_REQ_TYPE, WaterFall.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {

                        if (result) {
                            final WaterFall waterFall = (WaterFall) msgOrBean;
                            // Skips posting the update once the activity is finishing. The check
                            // runs again inside the runnable because the activity may start
                            // finishing between the post and the run.
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Wall wall = waterFall.getWall();
                                        // A null wall is stored as an empty Wall, so the page
                                        // shows its empty text rather than old items.
                                        adapter.setWallByPosition(position, wall);
                                        if (!isFinishing()) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });

                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        // The flag is cleared and the queue drained on the UI thread, where new
                        // requests are queued. Example: while tab 1 loads, the user picks tab 2
                        // and then tab 3. pendingPosition ends as 3, tab 2 is dropped, and tab 3
                        // is requested here. A queued 1 is dropped because this response just
                        // filled it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading = false;
                                final int next = pendingPosition;
                                pendingPosition = -1;
                                if (next >= 0 && next != position) {
                                    setFragmentData(next);
                                }
                            }
                        });
                        // Runs after every response, successful or not, so a pull refresh started
                        // on any tab always ends.
                        hideProgress();
                        ptrClassicFrameLayout.refreshComplete();
                    }
                }, getUriParams(basicNameValuePairs));

            }
        } else {
            // Only the latest position survives, so quick taps across several tabs load just the
            // last one.
            pendingPosition = position;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
       // A swipe always reloads the tab with its current sort. Marking the tab as clicked means a
       // later tap on it toggles the sort instead of using up the first-click flag.
       currentId = position;
        SortBar sortBar = sortBars.get(position);
        if (sortBar != null) {
            StatisticsUtils.addCategoryLevel2ScrollEvent(getApplicationContext(), sortBar);
            setFragmentData(position);
            isFirstClick.put(currentId, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Keeps the current tab in step with changes made elsewhere. The setting action reloads it,
     * and the favorite actions change one item in the stored wall without a request.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                final String action = intent.getAction();
                if ("personality_set_action".equals(action)) {
                    setFragmentData(currentId);
                } else if ("favorite_add_action".equals(action)) {
                    // Only the first item in the current tab's wall whose id equals the extra is
                    // changed. Items on other tabs keep their old flag until those tabs are
                    // reloaded.
                    String item_id = intent.getStringExtra("item_id");
                    if (adapter != null) {
                        Wall wall = adapter.getWallByPosition(currentId);
                        if (wall != null && wall.getWallItems() != null) {
                            for (WallItem wallItem : wall.getWallItems()) {
                                if (wallItem.getId().equals(item_id)) {
                                    wallItem.setFavorited(true);
                                    if (!XsjApp.getInstance().isLogin() || mStatus != ACTIVITY_STATUS.RESUME) {
                                        wallItem.setFavNum(wallItem.getFavNum());
                                    }
                                    break;
                                }
                            }
                        }

                        // The wall is read by currentId, but the redraw targets the pager's
                        // current item, found by the adapter's fragment tag.
                        WaterFallFragment fragment = (WaterFallFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.category_level_2_view_pager + ":" + viewPager.getCurrentItem());
                        if (fragment != null) {
                            fragment.notifyDataSetChanged();
                        }
                    }
                } else if ("favorite_del_action".equals(action)) {
                    String item_id = intent.getStringExtra("item_id");
                    if (adapter != null) {
                        Wall wall = adapter.getWallByPosition(currentId);
                        if (wall != null && wall.getWallItems() != null) {
                            for (WallItem wallItem : wall.getWallItems()) {
                                if (wallItem.getId().equals(item_id)) {
                                    wallItem.setFavorited(false);
                                    // The count is only touched when it is above zero.
                                    if (wallItem.getFavNum() > 0) {
                                        if (!XsjApp.getInstance().isLogin() || mStatus != ACTIVITY_STATUS.RESUME) {
                                            wallItem.setFavNum(wallItem.getFavNum());
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        WaterFallFragment fragment = (WaterFallFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.category_level_2_view_pager + ":" + viewPager.getCurrentItem());
                        if (fragment != null) {
                            fragment.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }


    /**
     * Holds one Wall for each page index in a SparseArray, and the page count is fixed when the
     * adapter is built. Each category response builds a fresh adapter instead of changing the
     * count.
     */
    public class CategoryLevelTwoAdapter extends FragmentPagerAdapter implements OnLoadMoreListener {

        private SparseArray<Wall> wallSparseArray = new SparseArray<Wall>();
        private int count;

        public CategoryLevelTwoAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;

        }
        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged treat all pages as changed, so the pager runs
            // instantiateItem again and the stored wall is pushed into each fragment.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses the fragment already held under this position's tag, and calls
            // getItem only when there is none.
            final WaterFallFragment fragment = (WaterFallFragment) super.instantiateItem(container, position);

            Wall wall = wallSparseArray.get(position);
            // With no stored wall, the fragment keeps whatever content it already had.
            if (wall != null) {
                fragment.setWallItems(wall.getWallItems());
                fragment.setWp(wall.getWallparams());
                fragment.setEnd(wall.isEnd());
                fragment.setEmptyText(getString(R.string.empty_no_item));
            }
            fragment.setOnLoadMoreListener(this);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for the position. The wall stored at that
            // moment, possibly null, goes into the arguments.
            final WaterFallFragment fragment = new WaterFallFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("bundle_position", position);
            bundle.putString("bundle_empty_text", getString(R.string.empty_no_item));
            bundle.putSerializable("bundle_wall_info", wallSparseArray.get(position));
            bundle.putInt("bundle_req_type", NetworkApi.CATEGORY_LEVEL_TWO_REQ_TYPE);
            fragment.setArguments(bundle);
            fragment.setOnLoadMoreListener(this);
            return fragment;
        }

        public Wall getWallByPosition(int position) {
            // Returns null for a position that has never been set.
            return wallSparseArray.get(position);
        }

        /**
         * Never stores null, so after any call getWallByPosition returns a Wall for that position.
         */
        public void setWallByPosition(int position, Wall wall) {
            wallSparseArray.remove(position);
            if (wall != null) {
                wallSparseArray.put(position, wall);
            } else {
                wallSparseArray.put(position, new Wall());
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void onLoadMore() {
        }
    }
}
