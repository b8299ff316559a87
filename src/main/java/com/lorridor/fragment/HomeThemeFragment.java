/*
 * Shows a home feed in a pull-to-refresh list. initData fetches the first page with banners,
 * categories and items, and LoadMore appends further items as the user nears the list end, sending
 * the wp token stored from the previous response. Both requests check and set the shared isLoading
 * flag, so a second request is skipped while one is pending, and isEnd stops further appends once
 * a response reports the end. A receiver registered in onCreate marks the content stale after a
 * login, which makes the next onCreateView rebuild the views and refetch.
 */
package com.lorridor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dalvavex.infiniteindicator.InfiniteIndicatorLayout;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.HomeAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.HomeResult;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class HomeThemeFragment extends BaseFragment {

    private View rootView;
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private HomeAdapter adapter;
    /**
     * Paging token from the latest response; while it is empty, initData also shows the progress
     * indicator.
     */
    private String wp;
    /**
     * Copied from each response's end flag; once true, reaching the bottom calls adapter.setIsEnd
     * instead of LoadMore.
     */
    private boolean isEnd = false;
    private LinearLayoutManager linearLayoutManager;
    private View reloadView;
    /**
     * Set before each request and cleared in its callback, so pulls and scroll events cannot start
     * overlapping requests.
     */
    private boolean isLoading = false;

    private ImageView ivBackTop;

    private ImageView ivFeedBack;

    private IndexReceiver receiver;
    /**
     * Set by IndexReceiver on login, then checked and cleared in onCreateView.
     */
    private boolean hasDataChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered against the activity here and unregistered in onDestroy, so the receiver
        // lives as long as the fragment instance, not just its view.
        receiver = new IndexReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("user_login_action");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Reuse the cached view unless a login made the content stale
        if (rootView == null || hasDataChanged) {
            rootView = inflater.inflate(R.layout.fragment_home_theme, container, false);
            initViews();
            initData();
            hasDataChanged = false;
        } else {
            // A cached view may still be attached to the previous container, and Android refuses
            // to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ptrClassicFrameLayout != null) {
            // Ends any pull-to-refresh indicator still showing when the fragment resumes.
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(receiver);
    }

    private void initViews() {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.toolbar_title_icon);
        imageView.setImageResource(R.drawable.logo);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the first page; if a request is already pending, initData just
                // closes the refresh header.
                initData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when item 0 is the first visible item, its top sits
                // exactly at 0, it contains the banner, and the banner is not being touched. Every
                // other case returns false, so touches on the banner do not start a refresh.
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    View firstView = linearLayoutManager.findViewByPosition(0);
                    if (firstView != null) {
                        InfiniteIndicatorLayout infiniteViewPager = (InfiniteIndicatorLayout) firstView.findViewById(R.id.infinite_banner);
                        if (infiniteViewPager != null) {
                            if (!infiniteViewPager.isOnTouch()
                                    && linearLayoutManager.findViewByPosition(0).getTop() == 0) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the top of the list the floating buttons are hidden, and the refresh header
                // is shown again once item 0 is flush with the top.
                if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                    ivBackTop.setVisibility(View.GONE);
                    ivFeedBack.setVisibility(View.GONE);
                    if (recyclerView.getChildAt(0).getTop() == 0) {
                        ptrClassicFrameLayout.getHeader().setVisibility(View.VISIBLE);
                    }
                }
                // From the fourth item on, the buttons show while scrolling up (dy < 0) and hide
                // while scrolling down. The first pair of calls is always overridden by the branch
                // below.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 2) {
                    ivBackTop.setVisibility(View.VISIBLE);
                    ivFeedBack.setVisibility(View.VISIBLE);
                    if (dy < 0) {
                        ivBackTop.setVisibility(View.VISIBLE);
                        ivFeedBack.setVisibility(View.VISIBLE);
                    } else {
                        ivBackTop.setVisibility(View.GONE);
                        ivFeedBack.setVisibility(View.GONE);
                    }
                }
                if (recyclerView.getChildCount() > 0) {
                    // Prefetches once the last visible position falls within the final three
                    // adapter positions: with 20 items, positions 17 to 19 trigger it. Repeated
                    // scroll events stay harmless because LoadMore returns at once while a request
                    // is pending.
                    if (linearLayoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 3) {
                        if (!isEnd) {
                            LoadMore();
                        } else {
                            adapter.setIsEnd(true);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        reloadView = rootView.findViewById(R.id.rl_load_error);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                // If the app-level init response is missing, the host activity, cast to
                // BaseActivity, is asked to fetch it again before the page reloads.
                if (XsjApp.getInstance().getInitResp() == null) {
                    ((BaseActivity) getActivity()).initData();
                }
                initData();
            }
        });

        ivBackTop = (ImageView) rootView.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                // Smooth scroll first; after 600 ms any scroll still running is stopped and the
                // list jumps to position 0, so a long list still ends at the top quickly.
                linearLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                ivBackTop.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.stopScroll();
                        linearLayoutManager.scrollToPosition(0);
                        ivBackTop.setVisibility(View.GONE);
                        ivFeedBack.setVisibility(View.GONE);
                    }
                }, 600);
            }
        });

        ivFeedBack = (ImageView) rootView.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToSuggestion(getActivity());
            }
        });

        adapter = new HomeAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }
    private void initData() {
        if (isLoading) {
            ptrClassicFrameLayout.refreshComplete();
            return;
        }
        // The progress indicator appears only before a wp token has been stored; later refreshes
        // rely on the pull header.
        if (TextUtils.isEmpty(wp)) {
            showProgress();
        }
        isLoading = true;
        StatisticsUtils.addInitDataEvent(getActivity(), getActivity().getClass().getSimpleName());
        // No wp parameter is sent, so this requests the first page. Its items go through setItems,
        // whereas LoadMore uses addItems.
        HttpConnection.getInstance().sendReq(NetworkApi.HOME_THEME_INDEX, HomeResult.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    if (adapter == null) {
                        adapter = new HomeAdapter(getActivity());
                        recyclerView.setAdapter(adapter);
                    }
                    HomeResult homeResult = (HomeResult) msgOrBean;

                    // A null or empty section skips its setter, leaving whatever the adapter held
                    // before.
                    if (homeResult.getBanners() != null && homeResult.getBanners().size() > 0) {
                        adapter.setBanners(homeResult.getBanners());
                    }
                    if (homeResult.getCategoryItems() != null && homeResult.getCategoryItems().size() > 0) {
                        adapter.setCategoryItems(homeResult.getCategoryItems());
                    }
                    if (homeResult.getHomeListBean() != null) {
                        // A blank wp is ignored, so an earlier token is kept; LoadMore instead
                        // stores whatever the response returns.
                        if (!TextUtils.isEmpty(homeResult.getHomeListBean().getWp())) {
                            wp = homeResult.getHomeListBean().getWp();
                        }
                        isEnd = homeResult.getHomeListBean().isEnd();
                        adapter.setIsEnd(isEnd);
                        Logger.i("foot", String.valueOf(isEnd));
                        if (homeResult.getHomeListBean().getItems() != null && homeResult.getHomeListBean().getItems().size() > 0) {
                            adapter.setItems(homeResult.getHomeListBean().getItems());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    reloadView.setVisibility(View.GONE);
                    ptrClassicFrameLayout.setVisibility(View.VISIBLE);
                    // Every successful load returns the list to the top.
                    linearLayoutManager.scrollToPosition(0);
                } else {
                    // On failure the list is hidden and the error view shown; tapping it retries
                    // initData.
                    showToast(msgOrBean.toString());
                    reloadView.setVisibility(View.VISIBLE);
                    ptrClassicFrameLayout.setVisibility(View.GONE);
                }
                // Runs on both branches, so the refresh header, the loading flag and the progress
                // indicator are reset whatever the outcome.
                ptrClassicFrameLayout.refreshComplete();
                isLoading = false;
                hideProgress();
            }
        });
    }

    private void LoadMore() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        StatisticsUtils.addDataLoadMoreEvent(getActivity(), getActivity().getClass().getSimpleName());
        HttpConnection.getInstance().sendReq(NetworkApi.HOME_THEME_INDEX, HomeResult.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    HomeResult homeResult = (HomeResult) msgOrBean;
                    if (homeResult.getHomeListBean() != null) {
                        isEnd = homeResult.getHomeListBean().isEnd();
                        adapter.setIsEnd(isEnd);
                        if (homeResult.getHomeListBean().getItems() != null && homeResult.getHomeListBean().getItems().size() > 0) {
                            adapter.addItems(homeResult.getHomeListBean().getItems());
                        }
                        adapter.notifyDataSetChanged();
                        // Overwritten even when blank, but only when the response has a list
                        // section; the next LoadMore sends it as the wp parameter.
                        wp = homeResult.getHomeListBean().getWp();
                    }
                    // The app-wide retry counter returns to 0 on success and grows by one on each
                    // failed page load.
                    XsjApp.getInstance().retryCount = 0;
                } else {
                    XsjApp.getInstance().retryCount++;
                    showToast(msgOrBean.toString());
                }
                // Cleared on both branches, so the next scroll near the bottom can request the
                // failed page again.
                isLoading = false;
            }
        }, new BasicNameValuePair("wp", wp));
    }

    /**
     * An inner class, so it can set the fragment's hasDataChanged; the change takes effect only at
     * the next onCreateView, not on the view already shown.
     */
    class IndexReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only the login action sets the flag, and the filter registered in onCreate
                // admits only that action.
                switch (action) {
                    case "user_login_action":
                        hasDataChanged = true;
                        break;
                }
            }
        }
    }
}
