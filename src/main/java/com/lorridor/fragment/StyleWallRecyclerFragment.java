/*
 * Shows style items in a two-column staggered grid and pages through more of them as the user
 * scrolls. The owner supplies the first page, the "wp" cursor and the end flag through the
 * setters. initView then hands them to StyleWallRecyclerAdapter, and loadMore appends later pages
 * to the adapter. Scrolling drives two things: the back-to-top and feedback buttons, and the
 * load-more check. isLoading and isEnd keep requests from overlapping or running past the last
 * page. A BroadcastReceiver, registered in onCreate and unregistered in onDestroy, updates
 * favourite state in the adapter when a style is added to or removed from favourites elsewhere.
 */
package com.lorridor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.StyleWallRecyclerAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.StyleListItem;
import com.lorridor.bean.UpdateInfo;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.StyleListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class StyleWallRecyclerFragment extends BaseFragment {

    /**
     * Handed to the adapter only in initView, so it must be set through setUpdateInfo before the
     * view is first created.
     */
    private UpdateInfo updateInfo = new UpdateInfo();// 版本更新信息

    /**
     * setStyleListItems refills this same object in place instead of replacing the field, so the
     * reference passed to the adapter in initView stays the same object.
     */
    private List<StyleListItem> styleListItems = new ArrayList<>();
    private StaggeredGridLayoutManager slm;
    private StyleWallRecyclerAdapter adapter;
    /**
     * True from the start of loadMore until its callback runs, so onScrolled calls that arrive
     * meanwhile do not send a second request.
     */
    private boolean isLoading;
    private boolean isEnd;
    /**
     * Paging cursor sent with each load-more request and replaced by the cursor in each successful
     * response.
     */
    private String wp;
    private ImageView ivFeedBack;
    private ImageView ivBackTop;
    private FavStyleReceiver receiver;
    private View rootView;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new FavStyleReceiver();
        IntentFilter filter = new IntentFilter("style_favorite_del_action");
        filter.addAction("style_favorite_add_action");
        // Registered on the activity, so the unregisterReceiver call in onDestroy must stay paired
        // with it.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so initView and its listeners run
        // once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_style_recycler_wall, container, false);
            initView(rootView);
        } else {
            // A view can have only one parent, and adding one that is still attached throws
            // IllegalStateException, so the kept view is detached from its old container first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void initView(View v) {
        ivFeedBack = (ImageView) v.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToSuggestion(getActivity());
            }
        });

        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // Both buttons hide at once; onScroll shows them again only on a later upward
                // scroll past position 2.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                // 延迟滚到顶部
                recyclerView.smoothScrollToPosition(0);
                // After 600 ms this jumps straight to position 0, so the list ends at the top
                // whether or not the smooth scroll has reached it.
                recyclerView.postDelayed(new Runnable() {
                    @Override public void run() {

                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // Two spans, which is why the visible-position arrays below are sized 2.
        slm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        adapter = new StyleWallRecyclerAdapter(getActivity());
        adapter.setUpdateInfo(updateInfo);
        adapter.setStyleListItems(styleListItems);
        // Copies the end flag only at view creation; after that it reaches the adapter only from
        // the loadMore callback.
        adapter.setIsEnd(isEnd);
        // With no item animator, the frequent notifyDataSetChanged calls redraw items without
        // change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(slm);
        recyclerView.setHasFixedSize(true);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                int[] firstVisibleItemPositions = new int[2];
                int[] lastVisibleItemPositions = new int[2];
                slm.findFirstVisibleItemPositions(firstVisibleItemPositions);
                slm.findLastVisibleItemPositions(lastVisibleItemPositions);
                // The button check uses only the first item of span 0. The load-more check uses
                // the last item of span 1.
                onScroll(firstVisibleItemPositions[0], dy);
                onScroll(firstVisibleItemPositions[0], lastVisibleItemPositions[1], adapter.getItemCount());
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * A negative scrollY means the content is moving back toward the top. The buttons show only
     * then, and only when the first visible position is above 2. Example: first 5 and dy -12 shows
     * both; first 5 and dy 12, or first 2 and dy -12, hides both.
     */
    public void onScroll(int firstVisibleItem, int scrollY) {

        if (scrollY < 0) {
            if (firstVisibleItem > 2) {
                ivBackTop.setVisibility(View.VISIBLE);
                ivFeedBack.setVisibility(View.VISIBLE);
            } else {
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
            }
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    public void onScroll(int firstVisibleItem, int lastVisibleItemPosition, int totalItemCount) {

        // Skips the check while the grid has no laid-out children or the adapter reports no items.
        if (recyclerView != null && recyclerView.getChildCount() > 0 && adapter.getItemCount() > 0 && totalItemCount > 0) {

            // Load-more fires when the last visible position passes total - 2. For example,
            // with 40 items and last 39, 39 > 38 triggers it. The non-empty check keeps
            // anything from being requested before the first page is set.
            if (lastVisibleItemPosition > totalItemCount - 2 && !isEnd && !isLoading && styleListItems.size() > 0) {
                loadMore();
            }
        }
    }

    private void loadMore() {

        // Set before the request is sent so the guard in onScroll holds until the callback clears
        // it.
        isLoading = true;
        StatisticsUtils.addDataLoadMoreEvent(getActivity(), getActivity().getClass().getSimpleName());
        HttpConnection.getInstance().sendReq(NetworkApi.STYLE_WALL, StyleListResp.class, new NetworkCallback() {
            @Override public void onResponse(boolean result, Object msgOrBean) {

                if (result) {

                    StyleListResp resp = (StyleListResp) msgOrBean;
                    // A successful but null response appends nothing and leaves isEnd and wp
                    // unchanged, though the grid is still refreshed.
                    if (resp != null) {
                        adapter.addStyleListItems(resp.getStyles());
                        isEnd = resp.isEnd();
                        adapter.setIsEnd(isEnd);
                        wp = resp.getWp();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(msgOrBean.toString());
                }
                // Cleared on both success and failure, so a failed page can be requested again by
                // the next scroll.
                isLoading = false;
            }
        }, new BasicNameValuePair("wp", wp));
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * Replaces the contents and keeps the list object, so the adapter keeps seeing the list it was
     * given.
     */
    public void setStyleListItems(List<StyleListItem> items) {
        styleListItems.clear();
        styleListItems.addAll(items);
    }

    /**
     * Affects only the field read in initView and in the load-more check; the adapter is not told
     * here.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    /**
     * True only when span 0's first visible position is 0 and the first child's top is at or above
     * 0. Any exception, such as a missing child before layout, is logged and gives false.
     */
    public boolean isOnTop() {

        boolean isOnTop = false;
        int[] firstVisibleItemPositions = new int[2];
        if (slm != null) {
            try {
                slm.findFirstVisibleItemPositions(firstVisibleItemPositions);

                // 已滚到顶部
                if (firstVisibleItemPositions[0] == 0 && slm.getChildAt(0).getTop() <= 0) {
                    isOnTop = true;
                }
            } catch (Exception e) {
                Logger.p(e);
            }
        }
        return isOnTop;
    }

    class FavStyleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                String action = intent.getAction();
                String styleId = intent.getStringExtra("bundle_style_id");
                // The adapter's favourite state changes only for a logged-in user. The grid is
                // redrawn 300 ms later in either case.
                if ("style_favorite_del_action".equals(action)) {
                    if (XsjApp.getInstance().isLogin()) {
                        adapter.cancelFavByStyleId(styleId, true);
                    }
                    recyclerView.postDelayed(new Runnable() {
                        @Override public void run() {

                            adapter.notifyDataSetChanged();
                        }
                    }, 300);
                } else if ("style_favorite_add_action".equals(action)) {
                    if (XsjApp.getInstance().isLogin()) {
                        adapter.addFavByStyleId(styleId, true);
                    }
                    recyclerView.postDelayed(new Runnable() {
                        @Override public void run() {

                            adapter.notifyDataSetChanged();
                        }
                    }, 300);
                }
            }
        }
    }
}
