/*
 * Shows search results for one query as a row of tabs, one per sort bar returned by the server,
 * each tab a waterfall fragment inside a view pager. onCreate reads the title, query and optional
 * top category from the URI params, registers a broadcast receiver, and then calls initData. The
 * first response sets how many pages there are and supplies the wall for the current tab. A tab
 * tap, a page swipe or a pull-to-refresh then calls setFragmentData, which re-requests that tab
 * with its own sort parameter and stores the returned wall in the adapter's per-position map.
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
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.SortBar;
import com.lorridor.bean.Wall;
import com.lorridor.fragment.WaterFallFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.CategoryLevelTwoResp;
import com.lorridor.network.bean.WaterFall;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.ViewPagerIndicator;
import com.lorridor.utils.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class SearchResultActivity extends BaseActivity implements ViewPagerIndicator.OnItemClickListener ,ViewPagerIndicator.PageChangeListener {

    private ViewPagerIndicator viewPagerIndicator;
    /**
     * Tab definitions from the first response; while null, setFragmentData falls back to a full
     * initData instead of a per-tab request.
     */
    private List<SortBar> sortBars;
    private ViewPager viewPager;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Built in updateUI once the first response arrives; null before that, which checkCanDoRefresh
     * treats as "refresh allowed".
     */
    private SearchResultAdapter adapter;
    /**
     * Tab position that pull-to-refresh and the personality broadcast reload: the tab last
     * tapped or shown; it starts at 0.
     */
    private int currentId;
    /**
     * Set when a per-tab request is sent and cleared in its callback; setFragmentData returns at
     * once while it is true, so taps or page changes during that load send nothing.
     */
    private boolean isLoading;
    private MyReceiver receiver;
    private String key,title;
    /**
     * Sent as the topCategory param of the first request; stays "0" unless the URI carries a
     * non-empty value.
     */
    private String topCategory="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks.
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("personality_set_action");
        intentFilter.addAction("favorite_add_action");
        intentFilter.addAction("favorite_del_action");
        registerReceiver(receiver, intentFilter);
        title = mUriParams.get("title");
        key = mUriParams.get("q");
        if(!TextUtils.isEmpty(mUriParams.get("topCategory"))){
            topCategory = mUriParams.get("topCategory");
        }
        // Runs after the URI params are read because the request is built from key and
        // topCategory.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        viewPagerIndicator = findViewById(R.id.vp_indicator);
        viewPagerIndicator.setOnPageChangeListener(this);
        viewPagerIndicator.setOnItemClickListener(this);
        ptrClassicFrameLayout = findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads only the tab recorded in currentId, not the whole result set.
                setFragmentData(currentId);
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Before the adapter exists, or if the visible fragment can't be found by its tag,
                // a pull is always allowed; otherwise only when that waterfall is scrolled to its
                // top.
                boolean canDoRefresh = true;
                if(adapter != null) {
                    // FragmentPagerAdapter tags its fragments as "android:switcher:<pagerId>:<position>"
                    WaterFallFragment currentFragment =
                            (WaterFallFragment) getSupportFragmentManager().
                                    findFragmentByTag("android:switcher:" + R.id.category_level_2_view_pager + ":" + viewPager.getCurrentItem());
                    if (currentFragment != null) {
                        canDoRefresh = currentFragment.isWallfallTop();
                    }
                }
                return canDoRefresh;
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
    }

    @Override
    public void initData() {
        showProgress();
        // The first request sends the query and top category and decodes the reply as a
        // CategoryLevelTwoResp, which carries both the sort bars and the first wall.
        BasicNameValuePair[] params = new BasicNameValuePair[] {
                new BasicNameValuePair("q", key),
                new BasicNameValuePair("topCategory",topCategory)
        };
        Logger.i(getClass().getSimpleName()+"",topCategory+"");
        HttpConnection.getInstance().sendReq(NetworkApi.REQ_SEARCH_SINGLE_GOODS,
                CategoryLevelTwoResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean success, Object msgOrBean) {
                        if(success) {
                            final CategoryLevelTwoResp resp = (CategoryLevelTwoResp) msgOrBean;
                            // updateUI creates views and the adapter, so it is posted to the UI
                            // thread. The refresh and progress indicators are stopped directly in
                            // the callback, on success and failure alike.
                            SearchResultActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUI(resp);
                                }
                            });
                        }
                        else
                            showToast(msgOrBean.toString());
                        ptrClassicFrameLayout.refreshComplete();
                        hideProgress();
                    }
                },getUriParams(params));
    }

    /**
     * Uses the title param as the screen title, falling back to the query. It then replaces the
     * adapter with one sized to the sort bar count, which is 0 when the response has none, and
     * binds the pager and indicator.
     */
    private void updateUI(CategoryLevelTwoResp resp) {

        if(!TextUtils.isEmpty(title)){
            setTextTitle(title);
        }else if(!TextUtils.isEmpty(key)){
            setTextTitle(key);
        }
        viewPager = findViewById(R.id.category_level_2_view_pager);
        sortBars = resp.getSortBar();
        int pageSize = 0;
        if(resp.getSortBar()!=null)
            pageSize = resp.getSortBar().size();
        adapter = new SearchResultAdapter(getSupportFragmentManager(),pageSize);
        // Seeds the wall only at currentId, which is 0 on the first load; other tabs get their
        // walls later from setFragmentData.
        adapter.setWallByPosition(currentId,resp.getWall());
        viewPager.setAdapter(adapter);
        // Caps the visible tabs at four: with 3 sort bars all 3 show, with 6 only 4 fit and the
        // rest must be scrolled to.
        if(pageSize <= 4){
            viewPagerIndicator.setVisibleTabCount(pageSize);
        }else{
            viewPagerIndicator.setVisibleTabCount(4);
        }
        viewPagerIndicator.setSortBarList(resp.getSortBar());
        // The indicator always starts on page 0.
        viewPagerIndicator.setViewPager(viewPager,0);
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
        currentId = position;
        if(sortBars!=null) {
            SortBar sortBar = sortBars.get(position);
            if (sortBar != null) {
                int defaultSort = sortBar.getDefaultSort();
                sortBar.setDefaultSort((defaultSort + 1) % 2);
                setFragmentData(position);
            }
        }
    }

    /**
     * With no sort bars yet this redoes the first request. Otherwise it sends only q plus the
     * tab's own parameter: a sort bar whose key is k and whose defaultSort is 1 adds k=1, and
     * topCategory is not included. position must index into sortBars, or get throws.
     */
    public void setFragmentData(final int position) {
        if(isLoading) return;
        if(sortBars == null){
            initData();
        }else{
            final SortBar sortBar = sortBars.get(position);
            BasicNameValuePair[] params = new BasicNameValuePair[] {
                    new BasicNameValuePair("q", key),
                    new BasicNameValuePair(sortBar.getKey(), sortBar.getDefaultSort() + "")
            };
            showProgress();
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.REQ_SEARCH_SINGLE_GOODS, WaterFall.class,
                    new NetworkCallback() {
                        @Override
                        public void onResponse(boolean success, Object msgOrBean) {
                            if (success) {
                                final WaterFall waterFall = (WaterFall) msgOrBean;
                                SearchResultActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A reply that arrives after the activity starts finishing
                                        // is dropped, so it no longer touches the adapter.
                                        if (!isFinishing()) {
                                            Wall wall = waterFall.getWall();
                                            // Because getItemPosition returns POSITION_NONE,
                                            // notifyDataSetChanged makes the pager re-instantiate
                                            // its pages, and instantiateItem pushes this wall into
                                            // the existing fragment.
                                            adapter.setWallByPosition(position, wall);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else
                                showToast(msgOrBean.toString());
                            // Cleared on both outcomes so that the next tab request can be sent.
                            isLoading = false;
                            hideProgress();
                            ptrClassicFrameLayout.refreshComplete();
                        }
                    }, getUriParams(params));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe both records the tab for later refreshes and loads it straight away.
        currentId = position;
        setFragmentData(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A personality change reloads the current tab and resets the title to the query. A favorite
     * added or removed only redraws the visible fragment from its existing data, with no network
     * call. The lookups read viewPager, which is assigned in updateUI.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if ("personality_set_action".equals(action)) {
                    if(!TextUtils.isEmpty(key)){
                        setTextTitle(key);
                    }
                    setFragmentData(currentId);
                }else if ("favorite_add_action".equals(action)) {
                    WaterFallFragment currentFragment =
                            (WaterFallFragment) getSupportFragmentManager().
                                    findFragmentByTag("android:switcher:" + R.id.category_level_2_view_pager + ":" + viewPager.getCurrentItem());
                    if(currentFragment != null){
                        currentFragment.notifyDataSetChanged();
                    }
                } else if ("favorite_del_action".equals(action)) {
                    WaterFallFragment currentFragment =
                            (WaterFallFragment) getSupportFragmentManager().
                                    findFragmentByTag("android:switcher:" + R.id.category_level_2_view_pager + ":" + viewPager.getCurrentItem());
                    if(currentFragment != null){
                        currentFragment.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Holds a fixed page count set in the constructor and a wall per position. getItem passes the
     * wall to a newly created fragment through its arguments, while instantiateItem applies it to
     * a fragment that already exists.
     */
    public class SearchResultAdapter extends FragmentPagerAdapter {

        private int count;

        private SparseArray<Wall> wallSparseArray = new SparseArray<>();

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed forces a full re-instantiate on each
            // notifyDataSetChanged, which is how updated walls reach fragments that already exist.
            return POSITION_NONE;
        }

        public SearchResultAdapter(FragmentManager fm,int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds for this position, creating it
            // through getItem only when none exists, so the wall is reapplied here in both cases.
            WaterFallFragment fragment = (WaterFallFragment) super.instantiateItem(container, position);
            // A position with no stored wall leaves the fragment's current content alone.
            if(wallSparseArray.get(position)!=null) {
                Wall wall = wallSparseArray.get(position);
                fragment.setWallItems(wall.getWallItems());
                fragment.setWp(wall.getWallparams());
                fragment.setEmptyText(getString(R.string.empty_no_item));
                fragment.setEnd(wall.isEnd());
            }
            return fragment;
        }

        public Wall getWallByPosition(int position){
            return wallSparseArray.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // The arguments carry the position, the stored wall (null if that tab has not loaded
            // yet), the empty-list text and the request type, for the fragment's own use.
            WaterFallFragment fragment = new WaterFallFragment();
            Bundle b = new Bundle();
            b.putInt("bundle_position", position);
            b.putSerializable("bundle_wall_info",wallSparseArray.get(position));
            b.putString("bundle_empty_text", getString(R.string.empty_no_item));
            b.putInt("bundle_req_type", NetworkApi.REQ_SEARCH_SINGLE_GOODS);
            fragment.setArguments(b);
            return fragment;
        }

        /**
         * A null wall is stored as a new empty Wall, so the tab is replaced rather than keeping
         * its earlier result.
         */
        public void setWallByPosition(int position,Wall wall){
            wallSparseArray.remove(position);
            if(wall!=null) {
                wallSparseArray.put(position,wall);
            }else{
                wallSparseArray.put(position,new Wall());
            }
        }

        @Override
        public int getCount() {
            return count;
        }
    }
}
