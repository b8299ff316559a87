/*
 * Shows a staggered grid of style templates for one tag taken from the launching URI, with
 * pull-to-refresh and paged loading. initData fetches the first page for the tag and replaces the
 * list through updateUI. Near the bottom, onScroll calls loadMore, which sends only the wp cursor
 * from the previous response and appends the results. isLoading keeps these requests from
 * overlapping, and isEnd decides whether the bottom shows a loading footer or a no-more footer. A
 * receiver for favourite add and delete broadcasts updates the matching items' favourite state in
 * the adapter.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.etsy.android.grid.ExtendableListView;
import com.etsy.android.grid.StaggeredGridView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.SingleStyleWallAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.StyleListItem;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.StyleListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.ToolUtils;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 单个tag的聚合的穿衣模版页面:一个tag有多个穿衣模版
 */
public class SingleStyleActivity extends BaseActivity implements ExtendableListView.StaggeredOnScrollListener {

    private StaggeredGridView staggeredGridView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private View footerView;
    private ImageView ivFeedBack, ivBackTop;
    /**
     * Tag sent by initData. It stays null when the URI gives no non-empty tag.
     */
    private String tag;
    /**
     * Paging cursor from the last response, and loadMore's only parameter. onScroll pages only
     * once styleListItems holds items, and updateUI sets wp while filling that list.
     */
    private String wp;
    /**
     * List handed to the adapter. updateUI clears and refills it, so a refresh starts again from
     * the first page.
     */
    private List<StyleListItem> styleListItems = new ArrayList<>();
    private boolean isEnd = false;
    private boolean isOnTopItem;
    private SingleStyleWallAdapter adapter;
    /**
     * True while a request is in flight. initData and loadMore both return without sending while
     * it is set, and each response callback clears it.
     */
    private boolean isLoading;
    /**
     * Set once the no-more footer has replaced the loading footer, so that swap is done only once.
     */
    private boolean isEmptyFooterAdded;
    private View noMoreFooter;
    private FavStyleReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads title and tag from the URI query. Empty values keep the default title and the
        // current tag.
        if (getUri() != null) {
            Uri uri = getUri();
            Map<String, String> params = ToolUtils.parseUri(uri);
            String title = params.get("title");
            if (!TextUtils.isEmpty(title)) {
                this.setTextTitle(title);
            }
            String tempTag = params.get("tag");
            if (!TextUtils.isEmpty(tempTag)) {
                this.tag = tempTag;
            }
        }
        // Registered here and unregistered in onDestroy. One filter carries both the delete and
        // add actions.
        receiver=new FavStyleReceiver();
        IntentFilter filter=new IntentFilter("style_favorite_del_action");
        filter.addAction("style_favorite_add_action");
        registerReceiver(receiver,filter);
        initData(tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_classic_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // If a request is still loading, the header closes at once and initData returns
                // without a second request because of its isLoading check.
                if (isLoading) {
                    frame.refreshComplete();
                }
                initData(tag);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the grid is at its top, or before the adapter
                // exists.
                return adapter == null || isOnTop();
            }

        });

        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ivFeedBack = (ImageView) findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToSuggestion(SingleStyleActivity.this);
            }
        });
        ivBackTop = (ImageView) findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFeedBack.setVisibility(View.GONE);
                ivBackTop.setVisibility(View.GONE);
                staggeredGridView.smoothScrollToTop();
            }
        });
        staggeredGridView = (StaggeredGridView) findViewById(R.id.staggered_grid_view);
        footerView = LayoutInflater.from(this).inflate(R.layout.recycler_view_footer, null);
        noMoreFooter = LayoutInflater.from(this).inflate(R.layout.empty_footer, null);
        footerView.setVisibility(View.GONE);
        // The loading footer starts hidden, and onScroll shows it while a next page loads.
        if (staggeredGridView.getFooterViewsCount() < 1) {
            staggeredGridView.addFooterView(footerView);
        }
        adapter = new SingleStyleWallAdapter(this);
        adapter.setStyleItems(styleListItems);

        staggeredGridView.setAdapter(adapter);
        staggeredGridView.setOnScrollListener(this);
    }

    private void initData(String tag) {
        if (!isLoading) {
            isLoading = true;
            // The progress dialog appears only when nothing is shown yet, so a pull-to-refresh
            // over existing items relies on the pull header instead.
            if (styleListItems.size() < 1) {
                showProgress();
            }
            // nt is always 1 here, and loadMore does not send it.
            BasicNameValuePair[] basicNameValuePairs = {new BasicNameValuePair("tag", tag), new BasicNameValuePair("nt", "1")};
            HttpConnection.getInstance().sendReq(NetworkApi.STYLE_WALL,
                    StyleListResp.class, new NetworkCallback() {
                        @Override
                        public void onResponse(boolean result, final Object msgOrBean) {
                            if (result) {
                                final StyleListResp resp = (StyleListResp) msgOrBean;
                                // runOnUiThread runs the list change at once when already on the
                                // UI thread and otherwise queues it there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUI(resp);
                                    }
                                });
                            } else {
                                showToast(msgOrBean.toString());
                            }
                            hideProgress();
                            ptrClassicFrameLayout.refreshComplete();
                            isLoading = false;
                        }
                    }, getUriParams(basicNameValuePairs));
        }
    }

    private void updateUI(StyleListResp resp) {
        styleListItems.clear();
        styleListItems.addAll(resp.getStyles());
        isEnd = resp.isEnd();
        wp = resp.getWp();
        adapter.setStyleItems(styleListItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int scrollY) {
        // Shows the back-to-top and feedback buttons once the grid has scrolled past its third
        // item. For example, firstVisibleItem 3 with scrollY 10 shows them, and scrolling back to
        // item 2 or earlier hides them.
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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // isOnTopItem feeds isOnTop, which decides whether pull-to-refresh may start.
        if (firstVisibleItem == 0) {
            isOnTopItem = true;
        } else {
            isOnTopItem = false;
        }
        // Fires when the last visible index reaches the last two positions. With 20 items, first
        // 15 and 4 visible, 19 > 18 triggers it, while first 14 gives 18 and does not. Nothing
        // happens while loading or before the first page has filled styleListItems.
        if (totalItemCount > 2 && (firstVisibleItem + visibleItemCount) > totalItemCount - 2 && !isLoading) {
            if (styleListItems.size() > 0) {
                if (!isEnd) {
                    noMoreFooter.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    loadMore();
                } else {
                    noMoreFooter.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.GONE);
                    // Once the end is reached, the no-more footer is added to the grid and the
                    // loading footer removed from it.
                    if (!isEmptyFooterAdded) {
                        staggeredGridView.addFooterView(noMoreFooter);
                        staggeredGridView.removeFooterView(footerView);
                        isEmptyFooterAdded = true;
                    }
                }
            }
        }
    }

    /**
     * Appends the next page through adapter.addStyleItems, records a load-more event, and shows no
     * progress dialog. The request carries only wp.
     */
    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            StatisticsUtils.addDataLoadMoreEvent(this, this.getClass().getSimpleName());
            HttpConnection.getInstance().sendReq(NetworkApi.STYLE_WALL,
                    StyleListResp.class, new NetworkCallback() {
                        @Override
                        public void onResponse(boolean result, Object msgOrBean) {
                            if (result) {
                                StyleListResp resp = (StyleListResp) msgOrBean;
                                // A null response leaves isEnd and wp as they were, and the grid
                                // is still refreshed.
                                if (resp != null) {
                                    adapter.addStyleItems(resp.getStyles());
                                    isEnd = resp.isEnd();
                                    wp = resp.getWp();
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(msgOrBean.toString());
                            }
                            isLoading = false;
                        }
                    }, new BasicNameValuePair("wp", wp));
        }
    }

    /**
     * True only when the first visible item is index 0 and its view's top equals the space_14px
     * dimension. Any exception, such as getChildAt returning null for an empty grid, is logged and
     * leaves the result false.
     */
    private boolean isOnTop() {
        boolean isOnTop = false;
        if (isOnTopItem) {
            try {
                if (staggeredGridView.getChildAt(0).getTop() == getResources().getDimensionPixelOffset(R.dimen.space_14px)) {
                    isOnTop = true;
                } else {
                    isOnTop = false;
                }
            } catch (Exception e) {
                Logger.e("getChild", "" + e.toString());
            }
        }
        return isOnTop;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_single_style;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    class FavStyleReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null){
                String action=intent.getAction();
                String styleId=intent.getStringExtra("bundle_style_id");
                // Favourite state changes in the adapter only when a user is logged in, but the
                // grid is redrawn after 300 ms in either case. The same holds for the add action
                // below.
                if ("style_favorite_del_action".equals(action)){
                    if (XsjApp.getInstance().isLogin()){
                        adapter.cancelFavByStyleId(styleId,true);
                    }
                    staggeredGridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    },300);
                }else if ("style_favorite_add_action".equals(action)){
                    if (XsjApp.getInstance().isLogin()){
                        adapter.addFavByStyleId(styleId,true);
                    }
                    staggeredGridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    },300);
                }
            }
        }
    }

}
