/*
 * Shows TuanItem entries and banners in a two-column staggered RecyclerView through TuanAdapter.
 * The host pushes data in through setTuanWall, setBanners and the flag setters, and nothing is
 * fetched on creation. Paging starts when the adapter calls onLoadMore, which requests the next
 * page from the endpoint in loadMoreNetType using the cursor wp and appends the items. Values set
 * before the view exists are handed to the adapter in initView. setTuanWall, setBanners and
 * setIsEnd also update an existing adapter, while setIsShowPreItem and setIsShowBaoyou take effect
 * only at the next initView. setIsRefresh makes the next onCreateView scroll the list to the top.
 */
package com.lorridor.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.adapter.TuanAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.Banner;
import com.lorridor.bean.TuanItem;
import com.lorridor.bean.TuanWall;
import com.lorridor.constants.CommonConstants;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.TuanListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class TuanPageFragment extends BaseFragment implements OnLoadMoreListener {

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager slm;
    private TuanAdapter tuanAdapter;
    private String wp;
    private ImageView ivBackTop, ivFeedBack;
    private View rootView;
    private boolean isEnd, isLoading;
    /**
     * The fragment's own item list, refilled in place by setTuanItems and handed to the adapter in
     * initView and setTuanWall.
     */
    private List<TuanItem> tuanItems;
    /**
     * Endpoint id for paging requests. It defaults to TUAN_WALL and the host can replace it with
     * setLoadMoreNetType.
     */
    private int loadMoreNetType;
    private List<Banner> banners;
    private boolean isShowBaoyou, isShowPreItem;
    private boolean isRefresh;

    /**
     * Until setTuanWall or setWp supplies a cursor, wp stays null, so onLoadMore sends no request.
     */
    public TuanPageFragment() {
        tuanItems = new ArrayList<>();
        isEnd = true;
        loadMoreNetType = NetworkApi.TUAN_WALL;
        banners = new ArrayList<>();
        isShowBaoyou = false;
        isShowPreItem = false;
        isRefresh = false;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused. On later calls the view is detached from its previous parent,
        // since a View can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tuan_recycler_wall, container, false);
            initView(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // isRefresh is used once: it is cleared before scrolling, so later view creations keep the
        // scroll position.
        if(isRefresh) {
            isRefresh = false;
            if(recyclerView != null && tuanAdapter != null) {
                recyclerView.smoothScrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // stopScroll ends any remaining smooth scroll, so the jump to position 0
                        // is final.
                        recyclerView.stopScroll();
                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        }
        return rootView;
    }

    private void initView(View v) {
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
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                },600);
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        slm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        tuanAdapter = new TuanAdapter(getActivity());
        tuanAdapter.setOnLoadMoreListener(this);
        tuanAdapter.setIsEnd(isEnd);
        tuanAdapter.setIsShowBaoyou(isShowBaoyou);
        tuanAdapter.setIsShowPreItem(isShowPreItem);
        tuanAdapter.setBanners(banners);
        // The adapter keeps its own copies; setTuanWall and setBanners pass later data on to it.
        tuanAdapter.setTuanItems(tuanItems);
        // With no item animator, the full rebinds after paging happen without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(slm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ViewItemDecoration());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both arrays get one entry per span. Only the first column's first visible
                // position decides whether the buttons show.
                slm.findFirstVisibleItemPositions(firstVisibleItemPositions);
                slm.findLastCompletelyVisibleItemPositions(lastVisibleItemPositions);
                onScroll(firstVisibleItemPositions[0], dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.setAdapter(tuanAdapter);
    }

    /**
     * Reused by every scroll event. Their length of 2 matches the layout manager's two spans.
     */
    int[] firstVisibleItemPositions = new int[2];
    int[] lastVisibleItemPositions = new int[2];
    public void onScroll(int firstVisibleItem, int scrollY) {
        // The buttons show only while scrolling up with the first column past position 2. Any
        // other scroll hides them.
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        // With no cursor (null or empty, as after setTuanWall(null)) no request is sent. A pending
        // request also blocks a second one.
        if (TextUtils.isEmpty(wp)) {
            return;
        }
        if(isLoading) {
            return;
        }
        isLoading = true;
        StatisticsUtils.addDataLoadMoreEvent(getActivity(), getActivity().getClass().getSimpleName());
        HttpConnection.getInstance().sendReq(loadMoreNetType, TuanListResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if(result) {
                    TuanListResp resp = (TuanListResp) msgOrBean;
                    if(resp != null && resp.getTuanWall() != null) {
                        // The response's line value can switch on setIsShowPreItem or
                        // setIsShowBaoyou in the adapter. Nothing here switches either one off
                        // again.
                        if(CommonConstants.TUAN_LINE_KT.equals(resp.getLine())) {
                            tuanAdapter.setIsShowPreItem(true);
                        } else if(CommonConstants.TUAN_LINE_SX.equals(resp.getLine())) {
                            tuanAdapter.setIsShowBaoyou(true);
                        }
                        isEnd = resp.getTuanWall().isEnd();
                        wp = resp.getTuanWall().getWp();
                        tuanAdapter.setIsEnd(isEnd);
                        // New items are appended to the adapter's list, and then the whole list is
                        // rebound.
                        tuanAdapter.addTuanItems(resp.getTuanWall().getTuanItems());
                        tuanAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                // Reset on success and failure alike, so the next load-more call can retry.
                isLoading = false;
            }
        }, new BasicNameValuePair("wp", wp));
    }

    public void setTuanItems(List<TuanItem> items) {
        // Copies into the fragment's own list. setTuanWall calls this only with a non-null list.
        tuanItems.clear();
        tuanItems.addAll(items);
    }

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setLoadMoreNetType(int loadMoreNetType) {
        this.loadMoreNetType = loadMoreNetType;
    }

    /**
     * Updates the adapter right away if the view exists; otherwise initView applies the value.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
        if(tuanAdapter != null) {
            tuanAdapter.setIsEnd(isEnd);
        }
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    public boolean isOnTop() {
        boolean isOnTop = false;
        int[] firstVisibleItemPositions = new int[2];
        if(slm != null) {
            slm.findFirstVisibleItemPositions(firstVisibleItemPositions);
            // Only the first column is checked: the list counts as on top when that column starts
            // at position 0 and the first laid-out child's top edge is at 0.
            if(firstVisibleItemPositions[0] == 0 && slm.getChildAt(0).getTop() == 0) {
                isOnTop = true;
            }
        }
        return isOnTop;
    }

    /**
     * A null wall clears the items and the cursor, which stops onLoadMore from sending requests. A
     * non-null wall supplies the end flag, cursor and items, and only this case scrolls the list
     * back to the top.
     */
    public void setTuanWall(TuanWall tuanWall) {
        if(tuanWall != null) {
            isEnd = tuanWall.isEnd();
            wp = tuanWall.getWp();
            if(tuanWall.getTuanItems() != null) {
                setTuanItems(tuanWall.getTuanItems());
            } else {
                tuanItems.clear();
            }
        } else {
            wp = "";
            tuanItems.clear();
        }
        if(tuanAdapter != null) {
            tuanAdapter.setTuanItems(tuanItems);
        }
        // Scrolls back only for a non-null wall and only once the view has been built.
        if(recyclerView != null && tuanWall != null && slm != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * A null list just clears the banners. The fragment keeps its own copy and passes that copy to
     * the adapter.
     */
    public void setBanners(List<Banner> banners) {
        this.banners.clear();
        if(banners != null) {
            this.banners.addAll(banners);
        }
        if(tuanAdapter != null) {
            tuanAdapter.setBanners(this.banners);
        }
    }

    public void setIsShowPreItem(boolean isShowPreItem) {
        this.isShowPreItem = isShowPreItem;
    }

    public void setIsShowBaoyou(boolean isShowBaoyou) {
        this.isShowBaoyou = isShowBaoyou;
    }

    public TuanAdapter getTuanAdapter() {
        return tuanAdapter;
    }

    /**
     * Gives each item spacing in pixels chosen by its adapter view type.
     */
    class ViewItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Span 0 is the left column of the two-column grid.
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams()).getSpanIndex();
            // offsets depend on the adapter's view type
            int type = tuanAdapter.getItemViewType(position);
            // For type 2, the outer edges get 14 and the inner edges 7, so two side-by-side cells
            // are 14 apart, the same as their distance from the sides. Types 1, 4 and 5 get fixed
            // offsets, and any other type keeps the zero offsets set by super.
            switch (type) {
                case 1:
                    outRect.top = 20;
                    outRect.bottom = 20;
                    break;
                case 2:
                    outRect.top = 20;
                    outRect.bottom = 20;
                    if(spanIndex == 0) {
                        outRect.left = 14;
                        outRect.right = 7;
                    } else {
                        outRect.left = 7;
                        outRect.right = 14;
                    }
                    break;
                case 4:
                    outRect.left = 20;
                    outRect.right = 20;
                    outRect.top = 60;
                    outRect.bottom = 40;
                    break;
                case 5:
                    outRect.left = 20;
                    outRect.right = 20;
                    outRect.top = 60;
                    outRect.bottom = 20;
                    break;
            }
        }

    }
}
