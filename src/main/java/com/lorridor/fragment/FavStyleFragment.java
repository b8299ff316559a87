/*
 * Shows the user's favourited styles in a staggered grid with pull-to-refresh and paging that
 * starts as the list nears its end. When signed out, favourite style ids are read from a local
 * store 20 at a time from a running offset and posted to the server to get the style details. When
 * signed in, the server returns the list itself and pages it with a "wp" value that each response
 * gives and the next request sends back. A single isLoading flag is shared by both paths so only
 * one request runs at a time, and isEnd stops further paging. A receiver registered in onCreate
 * removes a style when a deletion broadcast arrives, and the root view is kept across onCreateView
 * calls until clean() drops it.
 */
package com.lorridor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.etsy.android.grid.ExtendableListView;
import com.etsy.android.grid.StaggeredGridView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.SingleStyleWallAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.database.dao.StyleFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.StyleListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Arrays;
import java.util.List;

public class FavStyleFragment extends BaseFragment implements ExtendableListView.StaggeredOnScrollListener {

    private View rootView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private StaggeredGridView staggeredGridView;
    private SingleStyleWallAdapter adapter;
    /**
     * Set before a request is sent and cleared in its callback, so refreshes and scroll-triggered
     * loads do not overlap.
     */
    private boolean isLoading;
    private ImageView ivFeedBack;
    /**
     * Written by the four-argument onScroll when the first adapter item is visible, and read by
     * isOnTop.
     */
    private boolean isOnTopItem;
    private ImageView ivBackTop;
    private FavStyleReceiver receiver;
    private TextView emptyTip;
    /**
     * Paging value from the last signed-in response, sent back by loadMore to get the following
     * page.
     */
    private String wp;
    private boolean isEnd = false;
    private LinearLayout llLoginTip;
    private static final int PAGE_COUNT = 20;
    /**
     * Count of local ids already sent to the server; the next local page starts here, and
     * pull-to-refresh resets it to 0.
     */
    private int offsets = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new FavStyleReceiver();
        IntentFilter filter = new IntentFilter("style_favorite_del_action");
        // Registered against the activity here and unregistered in onDestroy; the two calls must
        // stay paired or the receiver stays attached to the activity.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and loaded only once and then reused, so returning to the tab keeps
        // its items and scroll position.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_fav_style, container, false);
            initViews(rootView, inflater);
            initData();
        }
        // A view can have only one parent, so a cached view still attached to an old container is
        // detached before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initData() {
        // Signed-out users get favourites from the local store; signed-in users get them from the
        // server.
        if (!XsjApp.getInstance().isLogin()) {
            loadLocalData(false);
        } else {
            loadNetData();
        }
    }

    private void loadLocalData(final boolean isLoadMore) {
        // Returns without doing anything while another request is running.
        if (!isLoading) {
            List<String> styleIdList = StyleFavDao.getInstance().getFavItemIds(PAGE_COUNT, offsets);
            // An empty page means there are no more local favourites.
            isEnd = styleIdList.size() == 0;
            if (!isLoadMore) {
                // On a first load with no ids, the grid is cleared and the empty tip shown without
                // any network call.
                if (isEnd) {
                    adapter.setStyleItems(null);
                    ptrClassicFrameLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    ptrClassicFrameLayout.refreshComplete();
                    llLoginTip.setVisibility(View.GONE);
                    emptyTip.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                // On a load-more with no ids, paging stops and the existing items stay.
                if (isEnd) {
                    adapter.notifyDataSetChanged();
                    emptyTip.setVisibility(View.GONE);
                    return;
                }
            }
            BaseReq req = new BaseReq();
            final String[] itemIds = new String[styleIdList.size()];
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = styleIdList.get(i);
            }
            // The progress indicator is shown only when the grid has nothing to show yet.
            if (adapter.getCount() < 1) {
                showProgress();
            }
            isLoading = true;
            // The ids are sent as one string in Arrays.toString form, for example "[a, b]".
            req.addContent("styleIds", Arrays.toString(itemIds));
            HttpConnection.getInstance().sendPostReq(NetworkApi.GET_STYLE_FAVORITE_LOCAL_ITEMS, HttpType.POST, StyleListResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        StyleListResp resp = (StyleListResp) msgOrBean;
                        if (resp != null) {
                            if (!isLoadMore) {
                                adapter.setStyleItems(resp.getStyles());
                                emptyTip.setVisibility(View.GONE);
                            } else {
                                adapter.addStyleItems(resp.getStyles());
                            }
                            // The offset advances by the ids sent, not by the styles returned. For
                            // example, 20 ids sent and 18 styles returned means offsets grows by
                            // 20.
                            offsets += itemIds.length;
                            // The refresh is posted to the grid's message queue, so it runs after
                            // this callback returns.
                            staggeredGridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            Logger.error("style list resp is null");
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    // Runs on success and failure alike, so the indicator is hidden and the next
                    // page can load.
                    hideProgress();
                    isLoading = false;
                    // 强制重绘
                    staggeredGridView.scrollBy(0,0);
                    ptrClassicFrameLayout.refreshComplete();
                }
            }, req.getContent());
        }
    }

    /**
     * Sends no wp, so the server returns the first page, which replaces whatever the adapter held.
     */
    public void loadNetData() {
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(
                    NetworkApi.GET_STYLE_FAVORITE_ITEMS,
                    StyleListResp.class,
                    new NetworkCallback() {
                        @Override
                        public void onResponse(boolean result, Object msgOrBean) {
                            if (result) {
                                StyleListResp resp = (StyleListResp) msgOrBean;
                                if (resp != null) {
                                    // Both values are kept for loadMore and for the scroll check
                                    // that decides whether to page.
                                    wp = resp.getWp();
                                    isEnd = resp.isEnd();
                                    if(resp.getStyles() != null && resp.getStyles().size() > 0) {
                                        adapter.setStyleItems(resp.getStyles());
                                        adapter.notifyDataSetChanged();
                                        emptyTip.setVisibility(View.GONE);
                                    } else {
                                        // An empty result clears the adapter's items and shows
                                        // the tip.
                                        adapter.setStyleItems(null);
                                        adapter.notifyDataSetChanged();
                                        emptyTip.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    Logger.error("style resp is null.");
                                }
                            } else {
                                showToast(msgOrBean.toString());
                            }
                            // Ends the pull-to-refresh animation whether or not the request
                            // succeeded.
                            ptrClassicFrameLayout.refreshComplete();
                            staggeredGridView.scrollBy(0, 0);
                            isLoading = false;
                        }
                    });
        }
    }

    private void initViews(View v, LayoutInflater inflater) {
        emptyTip = (TextView) v.findViewById(R.id.tv_empty);
        emptyTip.setVisibility(View.GONE);
        llLoginTip = (LinearLayout) v.findViewById(R.id.ll_login_tip);
        // The sign-in prompt is shown only to signed-out users.
        if (!XsjApp.getInstance().isLogin()) {
            llLoginTip.setVisibility(View.VISIBLE);
        } else {
            llLoginTip.setVisibility(View.GONE);
        }
        TextView tvLogin = (TextView) v.findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToLoginIndex(getActivity());
            }
        });
        ptrClassicFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting the offset makes the local path start again from the first id; the
                // network path starts over because loadNetData sends no wp.
                offsets = 0;
                initData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed when the grid is missing, has no child views, or is
                // scrolled fully to the top.
                return staggeredGridView == null || staggeredGridView.getChildCount() < 1 || isOnTop();
            }
        });
        // The header's last-update time is stored under this fragment.
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        staggeredGridView = (StaggeredGridView) v.findViewById(R.id.staggered_grid_view);
        staggeredGridView.setOnScrollListener(this);
        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both floating buttons are hidden at once; onScroll shows them again once the
                // grid is far enough down.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                staggeredGridView.smoothScrollToTop();
            }
        });
        ivFeedBack = (ImageView) v.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToSuggestion(getActivity());
            }
        });
        adapter = new SingleStyleWallAdapter(getActivity());
        staggeredGridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * True only when the first adapter item is visible, its view's top is not above the grid, and
     * the grid itself is not scrolled. If the grid has no children, getChildAt(0) is null and the
     * caught exception leaves the result false.
     */
    public boolean isOnTop() {
        boolean isOnTop = false;
        if (isOnTopItem) {
            try {
                if (staggeredGridView.getChildAt(0).getTop() >= 0 && staggeredGridView.getScrollY() == 0) {
                    isOnTop = true;
                }
            } catch (Exception e) {
                Logger.e("getChild", "" + e.toString());
            }
        }
        return isOnTop;
    }

    /**
     * Sends the saved wp and appends the returned styles to the current items instead of replacing
     * them.
     */
    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(
                    NetworkApi.GET_STYLE_FAVORITE_ITEMS,
                    StyleListResp.class,
                    new NetworkCallback() {
                        @Override
                        public void onResponse(boolean result, Object msgOrBean) {
                            if (result) {
                                StyleListResp resp = (StyleListResp) msgOrBean;
                                wp = resp.getWp();
                                isEnd = resp.isEnd();
                                adapter.addStyleItems(resp.getStyles());
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(msgOrBean.toString());
                            }
                            ptrClassicFrameLayout.refreshComplete();
                            staggeredGridView.scrollBy(0,0);
                            isLoading = false;
                        }
                    },
                    new BasicNameValuePair("wp", wp));
        }
    }

    /**
     * removeStyleItemById returns the flag kept here as isEmpty. When it is true, the grid scrolls
     * to the top and the empty tip is shown if the adapter has no items left. Any exception is
     * printed and ignored.
     */
    public void delFavStyle(String styleId) {
        try {
            boolean isEmpty = adapter.removeStyleItemById(styleId);
            adapter.notifyDataSetChanged();
            if (isEmpty) {
                llLoginTip.setVisibility(View.GONE);
                // Posted so the scroll and tip change run after the grid has redrawn without the
                // removed item.
                staggeredGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        staggeredGridView.smoothScrollToTop();
                        ptrClassicFrameLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        if (adapter.isEmpty()) {
                            emptyTip.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the adapter and drops the cached view, so the next onCreateView builds and loads
     * the tab again (e.g. after signing in).
     */
    public void clean() {
        adapter = new SingleStyleWallAdapter(getActivity());
        // The new, empty adapter replaces the old items on screen at once, before the view is
        // rebuilt.
        staggeredGridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        rootView = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int scrollY) {
        // The back-to-top and feedback buttons appear only past the third item with a positive
        // scroll. For example, firstVisibleItem 3 with scrollY 120 shows them, and
        // firstVisibleItem 2 hides them.
        if (scrollY > 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
            isOnTopItem = true;
        } else {
            isOnTopItem = false;
        }

        // No paging while the grid is empty or holds fewer than three items.
        if (adapter == null || adapter.getCount() <= 0 || totalItemCount <= 2) {
            return;
        }
        // Loads the next page once the last visible position comes within two of the end. For
        // example, with 20 items, first 12 and visible 7 gives 19 > 18 and loads, while first 11
        // gives 18, which does not.
        if (firstVisibleItem + visibleItemCount > totalItemCount - 2 && !isLoading && !isEnd) {
            if (!XsjApp.getInstance().isLogin()) {
                loadLocalData(true);
                Logger.i("FavStyle", "loadLocal");
            } else {
                loadMore();
                Logger.i("FavStyle", "loadNet");
            }
        }
    }

    /**
     * Inner class, so it can call delFavStyle on this fragment directly.
     */
    class FavStyleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only the deletion action is handled, and the style id is read from the
                // "bundle_style_id" extra.
                if ("style_favorite_del_action".equals(action)) {
                    String styleId = intent.getStringExtra("bundle_style_id");
                    delFavStyle(styleId);
                }
            }
        }
    }
}
