/*
 * Runs a category screen with a grid of sub-category entries in a list header, above a staggered
 * waterfall of wall items, with pull-to-refresh and paged loading. onCreate registers a broadcast
 * receiver, reads title and cId from the URI parameters and calls initData, whose response is
 * handed to dealResp on the UI thread to fill both adapters. Scrolling near the end of the list
 * calls onLoadMore, which sends the stored wall parameter wp and appends the next page. The isEnd,
 * isLoading and app-wide retryCount values decide whether another page is requested, and dealResp
 * depends on the views and adapters that init creates.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.etsy.android.grid.ExtendableListView;
import com.etsy.android.grid.StaggeredGridView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.CategoryLevelOneHeadAdapter;
import com.lorridor.adapter.WaterfallAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.CategoryItem;
import com.lorridor.bean.Wall;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.CategoryLevelOneResp;
import com.lorridor.network.bean.IndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.widget.MyGridView;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class CategoryLevel1Activity extends BaseActivity implements ExtendableListView.StaggeredOnScrollListener {
    /**
     * Attached to the grid as its empty view only when a response carries no category list.
     */
    View emptyView;
    private CategoryLevelOneHeadAdapter categoryLevelOneHeadAdapter;
    private View headerView;
    private StaggeredGridView staggeredGridView;
    private WaterfallAdapter waterfallAdapter;
    private MyGridView gridView;

    private PtrClassicFrameLayout ptrFrameLayout;
    private View footerView;
    /**
     * Category id taken from the URI parameters and sent only with the first-page request in
     * initData.
     */
    private String cId;
    /**
     * Paging parameter returned with each wall and sent as "wp" by onLoadMore to fetch the
     * following page; it is null until the first response with a wall arrives.
     */
    private String wp;
    /**
     * Overwritten from wall.isEnd() by both the first-page and load-more responses, so a refresh
     * can clear it again.
     */
    private boolean isEnd;//是否到了规定条目浏览结束
    /**
     * Set just before a load-more request and cleared on the UI thread after its response, so
     * onScroll does not start a second request for the same page.
     */
    private boolean isLoading;
    private MyReceiver receiver;
    private String title;
    private ImageView ivFeedBack;
    private ImageView ivBackTop;
    private boolean isShowFilter;
    private PopupWindow popupWindow;
    private boolean isShowing = false;
    /**
     * True only for the load started from onCreate; pull-to-refresh and the personality broadcast
     * clear it so those reloads show no progress indicator.
     */
    private boolean showProgress = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("personality_set_action");
        intentFilter.addAction("favorite_add_action");
        intentFilter.addAction("favorite_del_action");
        registerReceiver(receiver, intentFilter);
        title = mUriParams.get("title");
        cId = mUriParams.get("cId");
        showProgress = true;
        initData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    
    @Override
    public void initData() {
        if (!TextUtils.isEmpty(title)) {
            setTextTitle(title);
        }
        
        if (showProgress) {
            showProgress();
        }
        StatisticsUtils.
    		addInitDataEvent(getApplicationContext(),
    				this.getClass().getSimpleName());
        // The callback may not run on the UI thread, so adapter and view updates are posted
        // through runOnUiThread.
        HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_LEVEL_ONE_REQ_TYPE, CategoryLevelOneResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    final CategoryLevelOneResp resp = (CategoryLevelOneResp)msgOrBean;
                    CategoryLevel1Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dealResp(resp);
                        }
                    });
                } else {
                    // On failure only refreshComplete is posted, so the pull-to-refresh header
                    // stops and existing items stay on screen.
                    CategoryLevel1Activity.this.showToast(msgOrBean.toString());
                    CategoryLevel1Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ptrFrameLayout.refreshComplete();
                        }
                    });
                }
                // Runs on both outcomes, including reloads where no progress was shown.
                hideProgress();
            }
        }, getUriParams(new BasicNameValuePair("cId", cId)));
    }
    
    /**
     * Replaces the wall items with setWallItems rather than appending them, so a refresh resets
     * the waterfall together with isEnd and wp.
     */
    private void dealResp(CategoryLevelOneResp resp) {
        if (resp.getWall() != null) {
            isEnd = resp.getWall().isEnd();
            wp = resp.getWall().getWallparams();    
            waterfallAdapter.setWallItems(resp.getWall().getWallItems());
            waterfallAdapter.notifyDataSetChanged();
        }
        isShowFilter = resp.isShowCustomFilter();
        if (resp.isShowCustomFilter() && !TextUtils.isEmpty(title)) {
            setTextTitle(title);
        }
        // The header stays hidden, as set in init, until a non-null category list arrives;
        // otherwise the empty view shows the empty_no_item text.
        if (resp.getCategoryItemList() != null) {
            categoryLevelOneHeadAdapter.setCategoryItems(resp.getCategoryItemList());
            categoryLevelOneHeadAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
        } else {
            ((TextView)emptyView.findViewById(R.id.tv_empty)).setText(R.string.empty_no_item);
            staggeredGridView.setEmptyView(emptyView);
        }
        // Called on every response path so the refresh header never stays pulled down.
        ptrFrameLayout.refreshComplete();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        staggeredGridView = (StaggeredGridView) findViewById(R.id.staggered_grid_view);
        emptyView = findViewById(R.id.ll_empty);
        // Inflated without a parent and kept GONE until dealResp has category items to show.
        headerView = LayoutInflater.from(this).inflate(R.layout.category_level_one_head, null);
        headerView.setVisibility(View.GONE);
        gridView = (MyGridView)headerView.findViewById(R.id.gv_category);
        
        // Starts with no items; dealResp supplies the list and notifies the adapter.
        categoryLevelOneHeadAdapter = new CategoryLevelOneHeadAdapter(this, null);
        gridView.setAdapter(categoryLevelOneHeadAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked entry is logged to statistics before the app navigates to the URI in
                // its link.
                CategoryItem ci = 
                        (CategoryItem)(categoryLevelOneHeadAdapter.getItem(position));
                StatisticsUtils.addCategoryLevel1ItemClickEvent(CategoryLevel1Activity.this, ci);
                UIHelper.jumpByUri(CategoryLevel1Activity.this, ci.getLink());
            }
        });
        
        ivFeedBack = (ImageView)findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               UIHelper.jumpToHistory(CategoryLevel1Activity.this);
            }
        });
        
        ivBackTop = (ImageView)findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both floating buttons are hidden before scrolling; onScroll shows them again
                // once the user scrolls down past the third item.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                staggeredGridView.smoothScrollToTop();
            }
        });
        
        staggeredGridView.addHeaderView(headerView);
        
        footerView = LayoutInflater.from(this).inflate(R.layout.recycler_view_footer, null);
        // Hidden by default; onScroll shows it when a page load starts, and it is hidden again
        // after the response or when no request is sent.
        footerView.setVisibility(View.GONE);
        staggeredGridView.addFooterView(footerView);
        
        staggeredGridView.setOnScrollListener(this);
        waterfallAdapter = new WaterfallAdapter(this);
        staggeredGridView.setAdapter(waterfallAdapter);
        ptrFrameLayout = (PtrClassicFrameLayout)findViewById(R.id.ptr_frame_layout);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing the flag before initData keeps the pull header as the only loading
                // indicator.
                CategoryLevel1Activity.this.showProgress = false;
                initData();
            }
            
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only while the header sits at the very top, meaning the grid
                // is scrolled fully up, and the library's default pull-down check also passes.
                return headerView.getTop() == 0 
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
    }
    
    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_category_level_1_index;
    }

    @Override
    protected String getTag() {
        return "CategoryLevel1Activity";
    }
    
    /**
     * Sends no request when the last wall reported its end, or when retryCount on the app instance
     * exceeds 1. For example, one failure raises it to 1 and one more attempt is allowed, but a
     * second failure raises it to 2 and later scrolls only hide the footer. Any success resets it
     * to 0.
     */
    private void onLoadMore() {
        if (isEnd) {
            footerView.setVisibility(View.GONE);
            return;
        } else {
            if (XsjApp.getInstance().retryCount > 1) {
                footerView.setVisibility(View.GONE);
            } else {
                isLoading = true;
                StatisticsUtils.
                	addDataLoadMoreEvent(getApplicationContext(),
        				this.getClass().getSimpleName());
                // Uses the same request type as initData but parses the result as IndexResp and
                // passes wp instead of cId.
                HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_LEVEL_ONE_REQ_TYPE, IndexResp.class, new NetworkCallback() {

                    @Override
                    public void onResponse(final boolean result, final Object msgOrBean) {
                        CategoryLevel1Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result) {
                                    IndexResp resp = (IndexResp) msgOrBean;
                                    Wall wall = resp.getWall();
                                    if (wall != null) {
                                        // Appends to the items already shown, and stores the new
                                        // page's end flag and paging parameter for the next call.
                                        waterfallAdapter.addWallItems(resp.getWall().getWallItems());
                                        isEnd = wall.isEnd();
                                        wp = wall.getWallparams();
                                    }
                                    waterfallAdapter.notifyDataSetChanged();
                                    XsjApp.getInstance().retryCount = 0;
                                } else {
                                    XsjApp.getInstance().retryCount++;
                                    showToast(msgOrBean.toString());
                                }
                                // Runs on both outcomes so a failed page does not leave the footer
                                // visible or block later loads.
                                footerView.setVisibility(View.GONE);
                                isLoading = false;
                            }
                        });

                    }
                }, getUriParams(new BasicNameValuePair("wp", wp)));
            }
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int scrollY) {
        // Example: firstVisibleItem 3 with scrollY 120 shows both buttons, while firstVisibleItem
        // 2 hides them at any offset.
        if (scrollY > 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Nothing loads until the grid has laid out children and the adapter holds items, so an
        // empty first page never starts paging.
        if (staggeredGridView != null && staggeredGridView.getChildCount() > 0 && waterfallAdapter.getCount()>0) {
            // Loads when the last visible position comes within four of the total. For example,
            // with a total of 20, a first visible item of 14 and 3 visible items, 17 > 16 triggers
            // a load.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount > totalItemCount - 4) && !isLoading) {
                footerView.setVisibility(View.VISIBLE);
                onLoadMore();
            }
        }
        
    }
    
    /**
     * A personality change reloads the first page without a progress indicator, while favorite
     * additions and removals only redraw the current items, with no network request.
     */
    class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("personality_set_action".equals(action)) {
                    CategoryLevel1Activity.this.showProgress = false;
                    initData();
                } else if ("favorite_add_action".equals(action)) {
                    waterfallAdapter.notifyDataSetChanged();
                } else if ("favorite_del_action".equals(action)) {
                    waterfallAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
