/*
 * Shows a staggered grid of wall items and pages more in as the user nears the end. Items arrive
 * through setWallItems, addWallItems or the fragment's own requests. setAndFilterWallItems merges
 * them into wallItems and drops any whose id is already in wallItemIds, so the two lists stay
 * parallel. The scroll callback does one of three things: fetches the next page itself with the wp
 * cursor and reqType, hands the request to an OnLoadMoreListener when auto-loading is off, or
 * swaps the loading footer for a no-more footer once the end is reached. isLoading guards against
 * repeated triggers while a fetch is pending.
 */
package com.lorridor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.etsy.android.grid.ExtendableListView;
import com.etsy.android.grid.StaggeredGridView;
import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.WaterfallAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.Wall;
import com.lorridor.bean.WallItem;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.WaterFall;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class WaterFallFragment extends BaseFragment implements ExtendableListView.StaggeredOnScrollListener {

    private static final String TAG = "WaterFallFragment";

    private StaggeredGridView staggeredGridView;

    /**
     * Kept across view recreations; each new adapter is given this same list.
     */
    private List<WallItem> wallItems = new ArrayList<WallItem>();
    /**
     * Ids of the items in wallItems, in the same order; used to detect duplicates and to count
     * items.
     */
    private List<String> wallItemIds = new ArrayList<String>();

    private WaterfallAdapter adapter;

    private ImageView ivBackTop;
    private ImageView ivFeedBack;
    private String wp;
    private boolean isEnd = false;
    /**
     * Stays -1 until setWallItems runs, then holds the size of the list passed there before
     * duplicates are dropped. Both the empty view and automatic paging check it.
     */
    private int count = -1;
    private String emptyText;
    /**
     * Reset for each new view; becomes true once the loading footer has been swapped for the
     * no-more footer, so the swap happens once per view.
     */
    private boolean isEmptyFooterAdded;
    private boolean isLoading; // 处于请求状态
    private View footerView;
    private View noMoreFooter;
    private boolean isLoadMoreAuto = true;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Request type for the fragment's own paging requests; 0 means none was supplied, and fetching
     * is skipped.
     */
    private int reqType;
    private boolean hasNoMoreTip;
    /**
     * Only used in the debug log.
     */
    private int createViewCount; // 被创建次数
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; each value read here can later be overridden by its setter.
        Bundle b = getArguments();
        if (b != null) {
            if (b.getSerializable("bundle_wall_info") != null) {
                Wall wall = (Wall) b.getSerializable("bundle_wall_info");
                if (wall != null) {
                    wp = wall.getWallparams();
                    isEnd = wall.isEnd();
                }
            }
            position = b.getInt("bundle_position");
            hasNoMoreTip = b.getBoolean("bundle_has_no_more_tip", true);
            isLoadMoreAuto = b.getBoolean("bundle_is_auto_load_more", true);
            reqType = b.getInt("bundle_req_type");
            emptyText = b.getString("bundle_empty_text");
        }
        createViewCount = 0;
    }

    /**
     * Appends non-null items whose id has not been seen. For example, with ids a and b stored, an
     * incoming a, c, null adds only c. Each check scans wallItemIds, so the cost grows with the
     * number of stored items.
     */
    private void setAndFilterWallItems(List<WallItem> items) {
        if (items != null && items.size() > 0) {
            for (WallItem item : items) {
                if (item == null) {
                    continue;
                }
                if (!wallItemIds.contains(item.getId())) { // 判断是否有重复
                    wallItems.add(item);
                    wallItemIds.add(item.getId());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView" + ":" + position + "--size:" + wallItems.size()+"--createViewCount:"+createViewCount) ;
        // Each call inflates a new view and rebuilds the grid and adapter around the retained
        // wallItems.
        View view = inflater.inflate(R.layout.fragment_waterfall, container, false);
        initViews(view, inflater);
        createViewCount++;
        return view;
    }

    private void initViews(View v, LayoutInflater inflater) {
        ivFeedBack = (ImageView) v.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(getActivity());
            }
        });
        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backTop();
            }
        });
        staggeredGridView = (StaggeredGridView) v.findViewById(R.id.staggered_grid_view);
        // The loading footer is added now but hidden; the no-more footer is only inflated here and
        // is added later by onScroll.
        footerView = inflater.inflate(R.layout.recycler_view_footer, null);
        noMoreFooter = inflater.inflate(R.layout.empty_footer, null);
        footerView.setVisibility(View.GONE);
        staggeredGridView.setOnScrollListener(this);
        staggeredGridView.addFooterView(footerView);
        isEmptyFooterAdded = false;
        adapter = new WaterfallAdapter(getActivity());
        adapter.setWallItems(wallItems);
        staggeredGridView.setAdapter(adapter);
        // The empty view is used only when setWallItems was called with a null or empty list
        // (count 0) and no items are held. While count is still -1, the grid is shown even with no
        // items.
        View emptyView = v.findViewById(R.id.ll_empty);
        // 没有数据时显示emptyview
        if(wallItemIds.size() == 0 && count == 0){
            emptyView.setVisibility(View.VISIBLE);
            TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
            tvEmpty.setText(emptyText);
            staggeredGridView.setEmptyView(emptyView);
        }else{
            // Clearing isLoading here means a fetch left pending by an earlier view does not block
            // paging on this one.
            isLoading = false;
            emptyView.setVisibility(View.GONE);
            staggeredGridView.setVisibility(View.VISIBLE);
        }
    }

    public void backTop() {
        if (staggeredGridView != null) {
            try {
                ivFeedBack.setVisibility(View.GONE);
                ivBackTop.setVisibility(View.GONE);
                // Any exception from the grid's scroll is caught and printed, so the tap cannot
                // crash the screen.
                staggeredGridView.smoothScrollToTop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setEmptyText(String emptyContent) {
        this.emptyText = emptyContent;
    }

    /**
     * Replaced on the next initViews, which always creates a new adapter.
     */
    public void setAdapter(WaterfallAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    /**
     * Both lists are cleared first, then count records the incoming size; null gives a count of 0,
     * so the empty view can show.
     */
    public void setWallItems(List<WallItem> wallItems) {
        wallItemIds.clear();
        this.wallItems.clear();
        this.count = wallItems == null ? 0 : wallItems.size();
        if (wallItems != null && wallItems.size() > 0) {
            setAndFilterWallItems(wallItems);
        }
    }

    public int getWallItemsCount() {
        // Counts distinct ids, so duplicates that were passed in are not included.
        return wallItemIds.size();
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int scrollY) {
        // Buttons show only when scrollY is positive and the first visible item is beyond index 2;
        // otherwise both hide.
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

    /**
     * Paging fires when the visible range comes within two items of the end. With 20 items, first
     * 15 and 5 visible gives 20 > 18 and fires, while first 12 and 5 visible gives 17 and does
     * nothing. It also needs a populated grid and no pending load.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
        // 确认是否需要加载更多
        if(staggeredGridView != null && staggeredGridView.getChildCount() > 0 && adapter.getCount() > 0 && totalItemCount > 0){
            // 比较listview的第一条和最后一条是否可见
            if (firstVisibleItem + visibleItemCount > totalItemCount - 2 && !isLoading) {
                // 确认是否自动加载更多
                if (isLoadMoreAuto) {
                    // Fetching needs the end flag unset and at least one item delivered through
                    // setWallItems; otherwise the end footers are shown.
                    if (!isEnd && count >= 1) {

                        noMoreFooter.setVisibility(View.GONE);
                        footerView.setVisibility(View.VISIBLE);

                        onLoadMore();
                    } else {

                        noMoreFooter.setVisibility(View.VISIBLE);
                        footerView.setVisibility(View.GONE);
                        // The footers are swapped only once per view. The no-more footer is added
                        // only when hasNoMoreTip is set, while the loading footer is removed
                        // either way.
                        if (!isEmptyFooterAdded) {
                            if (hasNoMoreTip) {
                                staggeredGridView.addFooterView(noMoreFooter);
                            }
                            staggeredGridView.removeFooterView(footerView);
                            isEmptyFooterAdded = true;
                        }
                    }
                } else {
                    // 不加载更多则调用加载更多回调接口
                    if (onLoadMoreListener != null) {
                        // In manual mode the flag stays set until the caller clears it with
                        // setLoading(false) or adds a non-empty list through addWallItems.
                        isLoading = true;
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        }
    }

    /**
     * Reports top when there is no grid or no child yet; otherwise the first adapter position must
     * be showing, with its top edge not above the grid.
     */
    public boolean isWallfallTop() {
        boolean isTop = true;
        if (staggeredGridView != null) {
            View view = staggeredGridView.getChildAt(0);
            if (view != null) {
                int top = view.getTop();
                isTop = (top >= 0 && staggeredGridView.getFirstVisiblePosition() == 0);
            }
        }

        return isTop;
    }

    private void onLoadMore() {
        Logger.debug(TAG, "onLoadMore");
        // The listener is told even in automatic mode, before the fragment decides whether to
        // fetch.
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
        isLoading = true;

        // With nothing left to fetch, the footer shows for 1 s. It is hidden only if the
        // fragment is resumed when the delay ends; isLoading is cleared either way.
        if (isEnd || TextUtils.isEmpty(wp)) {
            footerView.setVisibility(View.VISIBLE);
            footerView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mStatus == FRAGMENT_STATUS.RESUME) {
                        footerView.setVisibility(View.GONE);
                    }
                    isLoading = false;
                }
            }, 1000);
        } else {
            // An unset request type logs an error and ends the attempt without a request.
            if (reqType == 0) {
                Logger.error("load more req type is null");
                footerView.setVisibility(View.GONE);
                isLoading = false;
            } else {
                // Only runs while the app-wide retryCount is 0 or 1. Failures add one and a
                // success resets it, so starting from 0, two failures in a row stop further
                // fetches here. VerShopRecordFragment shares this counter with a limit of 3.
                if (XsjApp.getInstance().retryCount <= 1) {
                    // 数据加载更多统计事件
                    StatisticsUtils.addDataLoadMoreEvent(getActivity(), getActivity().getClass().getSimpleName());
                    // The request carries only the wp cursor; the endpoint is chosen by reqType.
                    HttpConnection.getInstance().sendReq(reqType, WaterFall.class, new NetworkCallback() {

                        @Override
                        public void onResponse(boolean result, Object msgOrBean) {
                            if (result) {
                                WaterFall waterFall = (WaterFall) msgOrBean;
                                Wall wall = waterFall.getWall();
                                if (wall != null) {
                                    // New items pass through the duplicate filter before the
                                    // adapter is updated, and isEnd and wp are taken from the same
                                    // wall for the next call.
                                    setAndFilterWallItems(wall.getWallItems());
                                    adapter.addWallItems(wallItems);
                                    isEnd = wall.isEnd();
                                    wp = wall.getWallparams();
                                }
                                // The grid is refreshed even when the response holds no wall.
                                adapter.notifyDataSetChanged();
                                XsjApp.getInstance().retryCount = 0;
                            } else {
                                XsjApp.getInstance().retryCount++;
                                showToast(msgOrBean.toString());
                            }
                            // The footer and the loading flag are reset on success and failure
                            // alike.
                            footerView.setVisibility(View.GONE);
                            isLoading = false;
                        }
                    }, new BasicNameValuePair("wp", wp));
                } else {
                    // Past the retry limit the attempt ends quietly, with no request and no
                    // message.
                    footerView.setVisibility(View.GONE);
                    isLoading = false;
                }
            }
        }
    }

    public void addWallItems(List<WallItem> wallItems) {
        // A null or empty list leaves isLoading unchanged, so a manual load stays pending.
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

    public boolean isLoadMoreAuto() {
        return isLoadMoreAuto;
    }

    /**
     * Lets a manual OnLoadMoreListener end its load, so scrolling can trigger the next one.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public void setLoadMoreAuto(boolean isLoadMoreAuto) {
        this.isLoadMoreAuto = isLoadMoreAuto;
    }

    public void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
