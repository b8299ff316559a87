/*
 * Shows a pull-to-refresh, endlessly paged list of followed feeds and media, fetched from the
 * FOLLOW endpoint and shown through a FollowAdapter. The first page is requested only after the
 * view is built (isDataLoaded) and the page has been visible (isPrepared), and a full refresh
 * replaces the adapter's data. Later pages are requested while scrolling near the bottom, passing
 * the wp cursor from the previous response, and are appended with a ranged insert. The shared
 * isLoading flag keeps refresh and paging from running at the same time. A broadcast receiver
 * reacts to login and follow changes by refreshing the list or updating the adapter in place.
 */
package com.lorridor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.FollowAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.FollowResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class FollowFragment extends BaseFragment {
    private Context context;
    private View rootView;

    protected boolean isPrepared;
    protected boolean isDataLoaded;

    /**
     * Paging cursor taken from the last response and sent back as the "wp" parameter by loadMore.
     */
    private String wp;
    /**
     * True once the server reports the end or a page comes back with no feeds; it blocks both
     * automatic first loads and paging.
     */
    private boolean isEnd;
    /**
     * Set before each request and cleared in its callback, so at most one FOLLOW request is
     * pending at a time.
     */
    private boolean isLoading;

    private RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private LinearLayoutManager llm;
    private FollowAdapter adapter;
    private FollowReceiver receiver;

    private ImageView ivHistory;
    private ImageView ivBackTop;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new FollowReceiver();
        IntentFilter filter = new IntentFilter("user_login_action");
        filter.addAction("follow_action");
        filter.addAction("unfollow_action");
        // In the fragment lifecycle onAttach runs before onCreate, so context is normally the host
        // activity here; the same context must later be used for unregistering.
        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreations so the list and adapter state survive; on
        // reuse it is first detached from its old parent, because adding a view that still has a
        // parent throws.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_follow, container, false);
            init(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Marks the view side as ready; loading still also needs isPrepared from
        // setUserVisibleHint.
        isDataLoaded = true;
        if (adapter != null) {
            if (adapter.getFeedsCount() == 0 && !isEnd) {
                loadData();
            }
        }
        return rootView;
    }

    /**
     * This can run before onCreateView, when adapter is still null; in that case only isPrepared
     * is set and onCreateView starts the first load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isPrepared = true;
            if (adapter != null) {
                if (adapter.getFeedsCount() == 0 && !isEnd) {
                    loadData();
                }
            }
        }
    }

    private void init(View v) {
        ivHistory = (ImageView) v.findViewById(R.id.iv_history);
        ivHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(getActivity());
            }
        });
        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBackTop.setVisibility(View.GONE);
                ivHistory.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        });
        ptrClassicFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return ((llm != null && llm.findFirstVisibleItemPosition() == 0 && llm.getChildCount() > 0 && llm.getChildAt(0).getTop() == 0) || adapter.isEmpty());
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // If loadData is not allowed to start, it finishes the refresh itself so the
                // header does not keep spinning.
                loadData();
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // These values are matched against item view types, not positions, by SingleLineDivider,
        // which skips drawing the line below such rows.
        int[] hidePosition = new int[]{6, 7};
        recyclerView.addItemDecoration(new SingleLineDivider(context, hidePosition));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (llm != null) {
                    onScroll(llm.findFirstVisibleItemPosition(), dy);
                    // Paging starts when the last visible position is within the last two items;
                    // for example with 20 items, a last visible position of 18 exceeds 17 and
                    // triggers loadMore. An empty feed list never pages, since the first page
                    // comes from loadData.
                    if (!isEnd && adapter.getFeedsCount() > 0 && (llm.findLastVisibleItemPosition() > llm.getItemCount() - 3) && !isLoading) {
                        if (adapter != null && adapter.getFeedsCount() > 0) {
                            loadMore();
                        }
                    }
                }
            }
        });
        adapter = new FollowAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both buttons appear only while scrolling up (negative dy) with the first visible item past
     * position 2; any downward scroll or a position near the top hides them.
     */
    public void onScroll(int firstVisibleItem, int scrollY) {
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivHistory.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the view is built, the page has been visible and no request is pending; in
     * every other case an active pull-to-refresh is closed right away.
     */
    private void loadData() {
        if (isPrepared && isDataLoaded && !isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.FOLLOW, FollowResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        isDataLoaded = true;
                        FollowResp resp = (FollowResp) msgOrBean;
                        // When logged out only the feeds are cleared, so earlier medias stay in
                        // the adapter unless the response brings new ones.
                        if (!XsjApp.getInstance().isLogin()) {
                            adapter.clearFeeds();
                        } else {
                            adapter.clearFeeds();
                            adapter.clearMedias();
                        }
                        if (resp.getList() != null) {
                            wp = resp.getList().getWp();
                            isEnd = resp.getList().isEnd();
                            // A page with no feeds is treated as the end even when the server's
                            // end flag is false, which stops further paging.
                            if (resp.getList().getFeeds() != null && resp.getList().getFeeds().size() > 0) {
                                adapter.setFeeds(resp.getList().getFeeds());
                            } else {
                                isEnd = true;
                            }
                        } else {
                            isEnd = true;
                        }
                        adapter.setEnd(isEnd);
                        if (resp.getMedia() != null) {
                            adapter.setShowType(resp.getMedia().getShowType());
                            if (resp.getMedia().getMedias() != null && resp.getMedia().getMedias().size() > 0) {
                                adapter.setMedias(resp.getMedia().getMedias());
                            }
                        }
                        // A full rebind is used because feeds, and when logged in medias, were
                        // replaced rather than appended.
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    // The flag is cleared and the refresh closed on both success and failure, so a
                    // failed request never blocks later loads.
                    isLoading = false;
                    ptrClassicFrameLayout.refreshComplete();
                }
            });
        } else if (ptrClassicFrameLayout != null && ptrClassicFrameLayout.isRefreshing()) {
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.FOLLOW, FollowResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        isDataLoaded = true;
                        FollowResp resp = (FollowResp) msgOrBean;
                        // The insert start is the item count before anything is added, so new rows
                        // are announced just after the existing ones.
                        int start = adapter.getItemCount();
                        int newItemCount = 0;
                        if (resp.getList() != null) {
                            wp = resp.getList().getWp();
                            isEnd = resp.getList().isEnd();
                            if (resp.getList().getFeeds() != null && resp.getList().getFeeds().size() > 0) {
                                adapter.addFeeds(resp.getList().getFeeds());
                                newItemCount = newItemCount + resp.getList().getFeeds().size();
                            } else {
                                isEnd = true;
                            }
                        } else {
                            isEnd = true;
                        }
                        adapter.setEnd(isEnd);
                        if (resp.getMedia() != null) {
                            adapter.setShowType(resp.getMedia().getShowType());
                            if (resp.getMedia().getMedias() != null && resp.getMedia().getMedias().size() > 0) {
                                adapter.setMedias(resp.getMedia().getMedias());
                                // Medias add to the inserted count only for show type 2; for
                                // example 20 existing items, 10 new feeds and 3 medias with show
                                // type 2 give notifyItemRangeInserted(20, 13).
                                if (resp.getMedia().getShowType() == 2) {
                                    newItemCount = newItemCount + resp.getMedia().getMedias().size();
                                }
                            }
                        }
                        adapter.notifyItemRangeInserted(start, newItemCount);
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    // loadMore never touches the pull-to-refresh header, so only isLoading needs
                    // resetting.
                    isLoading = false;
                }
            }, new BasicNameValuePair("wp", wp));
        }
    }

    class FollowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The switch on a String needs a non-null value, which the empty check ensures.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                switch (action) {
                    case "user_login_action":
                        if (ptrClassicFrameLayout != null && recyclerView != null && llm != null
                                && adapter != null) {
                            // Jumping to the top first lets autoRefresh show its header; the
                            // refresh then goes through onRefreshBegin and loadData.
                            recyclerView.scrollToPosition(0);
                            ptrClassicFrameLayout.autoRefresh();
                        }
                        break;
                    case "follow_action":
                        String mediaId = intent.getStringExtra("bundle_media_id");
                        if (adapter != null && !TextUtils.isEmpty(mediaId)) {
                            // The adapter updates its own follow state for that media id, and
                            // everything is rebound since the changed row's position is not known
                            // here.
                            adapter.dealFollow(mediaId);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case "unfollow_action":
                        mediaId = intent.getStringExtra("bundle_media_id");
                        if (adapter != null && !TextUtils.isEmpty(mediaId)) {
                            adapter.dealUnFollow(mediaId);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Draws a line under each visible row except the last one and those whose view type is in
     * needHideTypes.
     */
    private class SingleLineDivider extends RecyclerView.ItemDecoration {
        private Drawable mDrawable;
        private List<Integer> needHideTypes = new ArrayList<>();

        public SingleLineDivider(Context context, int... needHideType) {
            mDrawable = context.getResources().getDrawable(R.drawable.divider_color_d);
            if (needHideType != null && needHideType.length > 0) {
                for (int i : needHideType) {
                    needHideTypes.add(i);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            // Stopping one short of childCount leaves the last laid-out child without a line.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);
                if (child != null) {
                    int position = parent.getChildAdapterPosition(child);
                    // The view holder is looked up from the child's adapter position; if none is
                    // found the line is drawn anyway.
                    if (parent.findViewHolderForAdapterPosition(position) != null) {
                        if (needHideTypes.contains(parent.findViewHolderForAdapterPosition(position).getItemViewType())) {
                            continue;
                        }
                    }
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The line starts just below the child's bottom margin and is as tall as the
                    // drawable's intrinsic height, spanning the list width inside its horizontal
                    // padding.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + mDrawable.getIntrinsicHeight();

                    mDrawable.setBounds(left, top, right, bottom);
                    mDrawable.draw(c);
                }
            }
        }
    }
}
