/*
 * Shows a two-column staggered grid of wall items, keeps its own duplicate-free item list, and
 * fetches more pages from the network when the user scrolls near the bottom. The first page
 * arrives through setWallItems, along with the paging token from setWp and the end flag from
 * setEnd. LoadMore then sends that token as "wp" with the configured request type, merges the
 * reply, and stores the next token and end flag the response carries. The root view is inflated
 * once and reused across onCreateView calls, so items and flags outlive view recreation. The
 * back-to-top and feedback buttons show only while scrolling up past the first few items.
 */
package com.lorridor.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.WallItemAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.Wall;
import com.lorridor.bean.WallItem;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.WaterFall;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class WaterFallRecyclerFragment extends BaseFragment {

    private static final String TAG = "WaterFallFragment";

    private RecyclerView recyclerView;
    private WallItemAdapter adapter;

    private int reqType;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Blocks overlapping requests, since scroll events near the bottom call LoadMore many times in
     * a row.
     */
    private boolean isLoading;

    private ImageView ivBackTop, ivFeedBack;

    /**
     * Items in arrival order; wallItemIds holds their ids in the same order so
     * setAndFilterWallItems can drop repeats.
     */
    private List<WallItem> wallItems = new ArrayList<WallItem>();
    private List<String> wallItemIds = new ArrayList<String>();
    StaggeredGridLayoutManager sglm;
    private boolean hasNoMoreTip;//是否显示没有更多数据提示

    private int position;
    /**
     * Paging token sent as the "wp" parameter; when it is null or empty, no further page is
     * requested.
     */
    private String wp;
    private View view;
    private boolean isEnd = false;

    /**
     * -1 until setWallItems runs, then the size of the list it was given; 0 means the first page
     * came back empty.
     */
    private int count = -1;

    private String emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasNoMoreTip defaults to true when the argument is absent; the other values default to 0
        // or null.
        Bundle b = getArguments();
        if (b != null) {
            position = b.getInt("bundle_position");
            hasNoMoreTip = b.getBoolean("bundle_has_no_more_tip", true);
            reqType = b.getInt("bundle_req_type");
            emptyText = b.getString("bundle_empty_text");
        }

    }

    /**
     * Adds only items whose id is not yet stored, checking with a linear contains. Example: with
     * ids A and B stored, the input B, C, C adds C once, because C's id is recorded before the
     * second C is checked. Null or empty input adds nothing.
     */
    private void setAndFilterWallItems(List<WallItem> wallItems) {
        if (wallItems != null && wallItems.size() > 0) {
            for (WallItem wi : wallItems) {
                if (!wallItemIds.contains(wi.getId())) {
                    this.wallItems.add(wi);

                    wallItemIds.add(wi.getId());
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView:" + position + "--size:" + wallItems.size());
        // A reused view is detached from its old parent first, because adding a view that still
        // has a parent throws.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_waterfall_recycler_view, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        // Runs on every onCreateView, so a reused view gets a new adapter and new listeners each
        // time.
        initViews(view, inflater);
        return view;
    }

    private void initViews(final View v, LayoutInflater inflater) {

        ivFeedBack = (ImageView) v.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToSuggestion(getActivity());
            }
        });
        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides both buttons and starts a smooth scroll, then jumps to position 0 after
                // 600 ms in case the smooth scroll has not finished, and only then tells
                // backTopListener.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                        if (backTopListener != null)
                            backTopListener.onBackTop();
                    }
                }, 600);
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        // The span count of 2 must match the two-element arrays used in onScrolled.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(sglm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each array holds one position per column. The button logic uses column 0's first
                // visible item, and load-more uses column 1's last visible item.
                int[] firstVisibleItemPositions = new int[2];
                int[] lastVisibleItemPositions = new int[2];
                sglm.findFirstVisibleItemPositions(firstVisibleItemPositions);
                sglm.findLastVisibleItemPositions(lastVisibleItemPositions);
                onScroll(firstVisibleItemPositions[0], dy);
                onScroll(firstVisibleItemPositions[0], lastVisibleItemPositions[1], adapter.getItemCount());
            }
        });

        adapter = new WallItemAdapter(getActivity());

        adapter.setWallItems(wallItems);
        adapter.setIsEnd(isEnd);
        recyclerView.setAdapter(adapter);
        View emptyView = v.findViewById(R.id.ll_empty);
        // The empty view appears only after setWallItems received an empty or null list; while
        // count is still -1, the grid stays shown.
        if (wallItemIds.size() == 0 && count == 0) {
            emptyView.setVisibility(View.VISIBLE);
            TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
            tvEmpty.setText(emptyText);
        } else {
            isLoading = false;
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }


    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    public String getWp() {
        return wp;
    }

    /**
     * Replaces the content by clearing both lists, scrolling to the top, recording count and
     * merging the new items. It does not notify the adapter, so notifyDataSetChanged or update
     * must follow before the grid redraws.
     */
    public void setWallItems(List<WallItem> wallItems) {
        if (wallItemIds.size() > 0) {
            wallItemIds.clear();
        }
        if (this.wallItems.size() > 0) {
            this.wallItems.clear();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            recyclerView.smoothScrollToPosition(0);
        }
        count = wallItems != null ? wallItems.size() : 0;
        if (wallItems != null && wallItems.size() > 0) {
            setAndFilterWallItems(wallItems);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Example: dy = -12 with first visible item 3 shows both buttons. Any scroll down, or a first
     * item of 2 or less, hides them.
     */
    public void onScroll(int firstVisibleItem, int scrollY) {
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);

        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    public void onScroll(int firstVisibleItem, int lastVisibleItemPosition, int totalItemCount) {

        // 接近列表底部时加载更多
        Logger.debug("firstVisibleItem:" + firstVisibleItem + "---lastVisibleItemPosition:" + lastVisibleItemPosition + "--totalItemCount:" + totalItemCount);
        // Example: with 20 items, a last visible position of 19 gives 19 > 18, so it loads more. This can
        // fire on every scroll event near the bottom.
        if (recyclerView != null && recyclerView.getChildCount() > 0 && adapter.getItemCount() > 0
                && totalItemCount > 0 && lastVisibleItemPosition > totalItemCount - 2) {

            LoadMore();
        }

    }

    /**
     * The listener is called on every invocation, before the isLoading check, so it fires even
     * when no request is sent. Each early exit clears isLoading again, so a later scroll can try
     * once more.
     */
    private void LoadMore() {
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A finished wall, or no token to send, means there is no page to ask for.
        if (isEnd || TextUtils.isEmpty(wp)) {
            isLoading = false;
            return;
        } else {
            if (reqType == 0) {
                Logger.error("load more req type is null");
                isLoading = false;

            } else {
                // Each failure adds 1 and each success resets it to 0. Once it reaches 2, no
                // request is sent from here. The counter lives on the app instance, so it is
                // shared beyond this fragment.
                if (XsjApp.getInstance().retryCount > 1) {
                    isLoading = false;
                    return;
                }
                StatisticsUtils.addDataLoadMoreEvent(getActivity(), getActivity().getClass().getSimpleName());
                // The callback runs later, after LoadMore has returned, with isLoading still true
                // until it finishes.
                HttpConnection.getInstance().sendReq(reqType, WaterFall.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result) {
                            WaterFall waterFall = (WaterFall) msgOrBean;
                            Wall wall = waterFall.getWall();
                            if (wall != null) {
                                // New items are merged through the same duplicate filter as the
                                // first page.
                                setAndFilterWallItems(wall.getWallItems());
                                adapter.addWallItems(wallItems);
                                // Token and end flag are replaced only when the response has a
                                // wall; otherwise the old token is kept for the next try.
                                isEnd = wall.isEnd();
                                wp = wall.getWallparams();
                                adapter.setIsEnd(isEnd);
                            }


                            adapter.notifyDataSetChanged();
                            XsjApp.getInstance().retryCount = 0;
                        } else {
                            // Failure increments the shared retry counter and shows the message as
                            // a toast.
                            XsjApp.getInstance().retryCount += 1;
                            showToast(msgOrBean.toString());
                        }
                        // Cleared on both outcomes so the next scroll near the bottom can load
                        // again.
                        isLoading = false;
                    }
                }, new BasicNameValuePair("wp", wp));
            }
        }
    }

    //wallfall滑到顶部
    public boolean isWallfallTop() {
        // Counts as top when there is no first child, or it is item 0 and its top edge is not above
        // the list's top.
        boolean toTop = true;
        if (recyclerView != null) {
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                if (view.getTop() < 0 || recyclerView.getChildPosition(view) > 0) {
                    toTop = false;
                }
            }
        }
        return toTop;
    }

    /**
     * Merges extra items and clears isLoading, but leaves count, the token and the adapter
     * untouched.
     */
    public void addWallItems(List<WallItem> wallItems) {

        if (wallItems != null && wallItems.size() > 0) {
            setAndFilterWallItems(wallItems);
            isLoading = false;
        }

    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }


    public OnLoadMoreListener getOnLoadMoreListener() {
        return onLoadMoreListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    public void update() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void setBackTopListener(BackTopListener backTopListener) {
        this.backTopListener = backTopListener;
    }

    public interface BackTopListener {
        void onBackTop();
    }

    private BackTopListener backTopListener;

    public void setEmptyText(String emptyText) {

        this.emptyText = emptyText;
    }
}
