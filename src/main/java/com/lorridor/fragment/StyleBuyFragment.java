/*
 * Shows a two-column staggered feed fetched from the timeline-style endpoint for one tag, with
 * pull-to-refresh, paging near the bottom, and floating back-to-top and history buttons. loadData
 * fetches the first page (type "2") and replaces the adapter's feeds, while loadMore sends the
 * saved wp cursor with type "1" and appends. Both check and set isLoading, so no second request
 * starts while one is running; loadData also needs isPrepared and isDataLoaded. When a refresh
 * returns ids the adapter did not hold, a self-dismissing popup under popupTop reports how many.
 * rootView is inflated once and reused whenever the view is recreated.
 */
package com.lorridor.fragment;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.adapter.StyleBuyAdapter;
import com.lorridor.bean.FeedItem;
import com.lorridor.constants.CommonConstants;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.IndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.MyProgressBar;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;
import java.util.Set;

public class StyleBuyFragment extends BaseListFragment {

    private StyleBuyAdapter adapter;
    /**
     * Paging cursor from the last response's feed wall; an empty cursor in a response leaves the
     * old one in place, and an empty value here makes loadMore mark the list ended without a
     * request.
     */
    private String wp;
    private String tag;
    /**
     * When true, the scroll listener stops calling loadMore.
     */
    private boolean isEnd;
    /**
     * Set before a request is sent and cleared in its callback on success and failure alike.
     */
    private boolean isLoading;
    /**
     * Set by setUserVisibleHint(true); loadData does nothing until then.
     */
    protected boolean isPrepared;
    /**
     * Set in onCreateView and after a successful first-page load; loadData requires it as well.
     */
    protected boolean isDataLoaded;
    protected MyProgressBar mProgressBar;

    protected View popupTop;

    private PopupWindow popupWindow;
    /**
     * When the current popup was shown; dismissFilterTip measures the popup's age from this.
     */
    private long ppShowTime;

    /**
     * Creation time at first, then the time of the last successful loadData; onCreateView compares
     * it with CommonConstants.AUTO_REFRESH_TIME.
     */
    private long time = 0;
    /**
     * Two-span layout manager read by the pull-to-refresh check and the scroll listener.
     */
    private StaggeredGridLayoutManager stm;

    /**
     * Cached so that later onCreateView calls return the same view tree and keep the list state.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        time = System.currentTimeMillis();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On reuse the cached view is detached from its old parent first, since Android refuses to
        // add a view that still has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_style_buy, container, false);
            initViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Set before the load check so loadData's guard can pass; it still waits for isPrepared,
        // so whichever of this method and setUserVisibleHint runs second starts the first fetch.
        isDataLoaded = true;
        // Fewer than six adapter items counts as not yet loaded and triggers a first-page fetch.
        if (adapter != null && adapter.getItemCount() < 6)
            loadData();
        // refresh when the last successful load is older than ten minutes
        if (System.currentTimeMillis() - time > CommonConstants.AUTO_REFRESH_TIME) {
            scrollToTopAndRefresh();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null checks cover a pause before initViews has assigned the buttons.
        if (ivBackTop != null)
            ivBackTop.setVisibility(View.GONE);
        if (ivHistory != null)
            ivHistory.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isPrepared = true;
            // adapter is null if this runs before onCreateView; the fetch then starts from
            // onCreateView instead.
            if (adapter != null && adapter.getItemCount() < 6)
                loadData();
        }
    }


    private void initViews(View v) {
        mProgressBar = (MyProgressBar) v.findViewById(R.id.own_progress_bar);
        mProgressBar.setVisibility(View.GONE);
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
                // The delayed hard jump after 600 ms puts the list at position 0 even if the
                // smooth scroll stops short.
                recyclerView.smoothScrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        });
        popupTop = v.findViewById(R.id.popup_top);

        ptrClassicFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean can = false;
                if (stm != null && stm.getChildCount() > 0) {
                    int[] firstVisibleItems = new int[2];
                    stm.findFirstVisibleItemPositions(firstVisibleItems);
                    can = firstVisibleItems[0] == 0 && stm.getChildAt(0).getTop() == 0;
                }
                return can;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // loadData would skip while a load runs and never call refreshComplete, so the
                // header is closed here.
                if (isLoading) {
                    frame.refreshComplete();
                    return;
                }
                loadData();
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new Divider());
        // The position arrays below have length 2 because the find*Positions calls fill one entry
        // per span.
        stm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(stm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] firstVisibleItems = new int[2];
                stm.findFirstVisibleItemPositions(firstVisibleItems);
                onScroll(firstVisibleItems[0], dy);
                // Paging needs feeds loaded and no end flag; below, the second span's last visible
                // position must be within the last two positions, e.g. with 20 items it fires at
                // 18 or 19, and only once more than three feeds exist.
                if (!isEnd && adapter.getFeedsCount() > 0) {
                    int[] lastVisibleItems = new int[2];
                    stm.findLastVisibleItemPositions(lastVisibleItems);
                    if (lastVisibleItems[1] > stm.getItemCount() - 3) {
                        if (!isLoading && adapter.getFeedsCount() > 3) {
                            loadMore();
                        }
                    }
                }
            }
        });
        adapter = new StyleBuyAdapter(getActivity());
        adapter.setHasCover(false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The buttons show only while scrolling up with the first visible position past 2; for
     * example, first 5 and dy -12 shows them, while dy 0 or any downward scroll hides them.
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
     * The first page is requested with the tag and type "2" but no wp. On success, banners and the
     * tag banner are replaced only when the response has some. Non-empty feeds replace the
     * adapter's list with a full redraw. Otherwise only the last position is rebound after
     * setIsEnd.
     */
    private void loadData() {
        if (isPrepared && isDataLoaded && !isLoading) {
            isLoading = true;
            // The progress bar appears only when the list has no feeds; a pull-to-refresh over
            // existing content relies on the pull header instead.
            if (adapter != null && adapter.getFeedsCount() < 1 && mProgressBar != null)
                mProgressBar.setVisibility(View.VISIBLE);
            BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                    new BasicNameValuePair("tag", tag),
                    new BasicNameValuePair("type", "2")
            };
            HttpConnection.getInstance().sendReq(NetworkApi.TIMELINE_STYLE, IndexResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        isDataLoaded = true;
                        time = System.currentTimeMillis();
                        IndexResp indexResp = (IndexResp) msgOrBean;
                        if (indexResp.getFeedWall() != null) {
                            if (!TextUtils.isEmpty(indexResp.getFeedWall().getWp()))
                                wp = indexResp.getFeedWall().getWp();
                            isEnd = indexResp.getFeedWall().isEnd();
                            adapter.setIsEnd(isEnd);
                            if (indexResp.getBanners() != null && indexResp.getBanners().size() > 0) {
                                adapter.setBanners(indexResp.getBanners());
                            }
                            if (indexResp.getTagBanner() != null && indexResp.getTagBanner().size() > 0) {
                                adapter.setTagBanner(indexResp.getTagBanner());
                            }
                            if (indexResp.getFeedWall().getFeeds() != null && indexResp.getFeedWall().getFeeds().size() > 0) {
                                // Runs before setFeeds so that it compares against the ids the
                                // adapter holds before the replace; on the first load there are no
                                // feeds, so no popup appears.
                                if (adapter.getFeedsCount() > 0) {
                                    calculateAndShowUpdateCounts(indexResp.getFeedWall().getFeeds());
                                }
                                adapter.setFeeds(indexResp.getFeedWall().getFeeds());
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    isLoading = false;
                    if (mProgressBar != null)
                        mProgressBar.setVisibility(View.GONE);
                    // refreshComplete runs for every response, whether or not a pull started the
                    // load.
                    ptrClassicFrameLayout.refreshComplete();
                }
            }, basicNameValuePairs);
        }
    }

    /**
     * Appends the next page: start is the item count before adding, so 21 items plus 10 new feeds
     * notifies an insertion of 10 at position 21. Neither the progress bar nor the pull header is
     * touched here.
     */
    private void loadMore() {
        if (!isLoading) {
            if (TextUtils.isEmpty(wp)) {
                isEnd = true;
                adapter.setIsEnd(true);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            } else {
                isLoading = true;
                BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                        new BasicNameValuePair("wp", wp),
                        new BasicNameValuePair("tag", tag),
                        new BasicNameValuePair("type", "1")
                };
                HttpConnection.getInstance().sendReq(NetworkApi.TIMELINE_STYLE, IndexResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result) {
                            int start = adapter.getItemCount();
                            IndexResp indexResp = (IndexResp) msgOrBean;
                            if (indexResp.getFeedWall() != null) {
                                if (!TextUtils.isEmpty(indexResp.getFeedWall().getWp()))
                                    wp = indexResp.getFeedWall().getWp();
                                isEnd = indexResp.getFeedWall().isEnd();
                                Logger.i("load more", String.valueOf(isEnd));
                                adapter.setIsEnd(isEnd);
                                if (indexResp.getFeedWall().getFeeds() != null && indexResp.getFeedWall().getFeeds().size() > 0) {
                                    adapter.addFeeds(indexResp.getFeedWall().getFeeds());
                                    adapter.notifyItemRangeInserted(start, indexResp.getFeedWall().getFeeds().size());
                                } else {
                                    adapter.notifyItemChanged(start - 1);
                                }
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        isLoading = false;
                    }
                }, basicNameValuePairs);
            }
        }
    }


    /**
     * Counts feeds whose id is not in adapter.getIds(); for ids {a,b,c} and new feeds a, d, e the
     * count is 2. An empty id set gives 0 and no popup. An exception is logged, and the count
     * reached so far is kept.
     */
    private void calculateAndShowUpdateCounts(List<FeedItem> feeds) {
        int updateCounts = 0;
        if (feeds != null && feeds.size() > 0) {
            try {
                if (adapter != null) {
                    Set<String> ids = adapter.getIds();
                    if (ids != null && ids.size() > 0) {
                        for (FeedItem feed : feeds) {
                            if (!ids.contains(feed.getId())) {
                                updateCounts++;
                            } else {
                                Logger.i("calculateAndShowUpdateCounts", "the same item: " + feed.getId());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e("calculateAndShowUpdateCounts", e.toString());
            }

        }
        if (updateCounts > 0) {
            String content = getResources().getString(R.string.success_to_update_left) + updateCounts
                    + getResources().getString(R.string.success_to_update_right);
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.toast_view, null);
            // Any popup still showing is closed first, so only one is on screen.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ppShowTime = System.currentTimeMillis();
            // Neither focusable nor outside-touchable, so the popup does not take focus from the
            // list.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAsDropDown(popupTop);

            contentView.findViewById(R.id.rl_toast_layout).setBackgroundColor(getResources().getColor(R.color.bkg_f));
            ((TextView) contentView.findViewById(R.id.title_tv)).setText(content);
            ((TextView) contentView.findViewById(R.id.title_tv)).setTextColor(getResources().getColor(R.color.colorPrimary));

            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissFilterTip();
                }
            }, 1500);

        }
    }

    /**
     * Dismisses only once at least 1500 ms have passed since the latest ppShowTime, and otherwise
     * retries every 500 ms. If popup A shows at 0 and B replaces it at 1000, A's check at 1500
     * sees an age of 500 and retries at 2000 and 2500, dismissing B at 2500.
     */
    private void dismissFilterTip() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (System.currentTimeMillis() - ppShowTime >= 1500) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissFilterTip();
                    }
                }, 500);
            }
        }
    }

    /**
     * The tag goes into every request, so it must be set before the first load.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void autoRefresh() {
        ptrClassicFrameLayout.autoRefresh();
    }

    class Divider extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        /**
         * Items of view type 3 get an outer margin: span 0 on the left and span 1 on the right.
         * Other types get no offset when a tag banner exists, and otherwise only position 1 gets a
         * top gap.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            if (adapter.getItemViewType(position) == 3) {
                if (spanIndex == 0) {
                    outRect.left = context.getResources().getDimensionPixelOffset(R.dimen.space_07px);
                } else {
                    outRect.right = context.getResources().getDimensionPixelOffset(R.dimen.space_07px);
                }
            } else {
                if (adapter.hasTagBanner()) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    if (position == 1) {
                        outRect.top = context.getResources().getDimensionPixelSize(R.dimen.space_20px);
                    }
                }
            }
        }

    }

}
