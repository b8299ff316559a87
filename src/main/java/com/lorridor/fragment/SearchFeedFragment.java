/*
 * Shows search results as a scrolling list. The first page is whatever the inherited feeds, isEnd
 * and wp hold when the view is built, because loadData sends no request. Scrolling near the bottom
 * calls loadMore, which pages through NetworkApi.REQ_SEARCH_ARTICLE with the wp cursor. Each page
 * is appended both to feeds and to the adapter. A back-to-top button and a history button sit over
 * the list.
 */
package com.lorridor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.adapter.FeedStreamAdapter;
import com.lorridor.bean.FeedWall;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

public class SearchFeedFragment extends BaseHomeFeedFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates its own layout and wires it in initView instead of using the base view from
        // super.onCreateView.
        View rootView = inflater.inflate(R.layout.fragment_search_feed, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    protected void initView(View v) {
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
                // Both floating buttons are hidden before scrolling up.
                ivBackTop.setVisibility(View.GONE);
                ivHistory.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                // Jump to the top afterwards in case the smooth scroll stopped short
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new FeedStreamAdapter(getActivity());
        // The adapter starts from the fragment's current results and end flag, so a list built
        // from an empty result shows no rows.
        adapter.setFeeds(feeds);
        adapter.setChangeTitleColor(true);
        adapter.setIsEnd(isEnd);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only when scrolling stops is the first completely visible position stored in
                // topPosition.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    topPosition = llm.findFirstCompletelyVisibleItemPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onScroll(llm.findFirstVisibleItemPosition(), dy);
                // More results load only when the list has not ended, no load is running, the
                // adapter holds more than 3 feeds, and the last visible position is within two of
                // the end. For example, with 20 items, position 18 or 19 triggers it.
                if (!isEnd && adapter.getFeedsCount() > 0 && llm.findLastVisibleItemPosition()
                        > (llm.getItemCount() - 3) && (!isLoading && adapter != null && adapter.getFeedsCount() > 3)) {
                    loadMore();
                }
            }
        });
        recyclerView.addItemDecoration(new BaseHomeFeedFragment.ItemDivider(getActivity()));
        recyclerView.setAdapter(adapter);
        // This second listener also calls onScroll on every scroll, passing the last completely
        // visible position. The first listener passes the first visible position.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int topPosition = llm.findLastCompletelyVisibleItemPosition();
                onScroll(topPosition, dy);
            }
        });
        TextView tvEmpty = (TextView) v.findViewById(R.id.tv_empty);
        tvEmpty.setVisibility(View.GONE);
        // The empty message is decided once, when the view is built; later pages do not hide it.
        if (adapter.getFeedsCount() < 1) {
            tvEmpty.setText(R.string.empty_no_search_feed_result);
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Intentionally empty: results arrive through feeds before the view exists, not from a
     * first-page request.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void loadMore() {
        if (isLoading) return;
        // No cursor means no next page, so the list is marked as ended without sending a request.
        if (TextUtils.isEmpty(wp)) {
            isEnd = true;
            adapter.setIsEnd(isEnd);
            adapter.notifyItemChanged(adapter.getItemCount() - 1);
            return;
        }
        isLoading = true;
        // Only the cursor is sent; the search request carries no tag or type.
        BasicNameValuePair[] basicNameValuePairs = new BasicNameValuePair[]{
                new BasicNameValuePair("wp", wp)
        };
        HttpConnection.getInstance().sendReq(NetworkApi.REQ_SEARCH_ARTICLE, FeedWall.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    // start is the item count before appending, so the insertion notice begins at
                    // the old end.
                    int start = adapter.getItemCount();
                    FeedWall feedWall = (FeedWall) msgOrBean;
                    if (feedWall != null) {
                        if (!TextUtils.isEmpty(feedWall.getWp())) {
                            wp = feedWall.getWp();
                        }
                        isEnd = feedWall.isEnd();
                        Logger.i("load more", String.valueOf(isEnd));
                        adapter.setIsEnd(isEnd);
                        if (feedWall.getFeeds() != null && feedWall.getFeeds().size() > 0) {
                            // The new page goes into both feeds and the adapter, so the fragment's
                            // list keeps up with what is shown.
                            feeds.addAll(feedWall.getFeeds());
                            adapter.addFeeds(feedWall.getFeeds());
                            adapter.notifyItemRangeInserted(start, feedWall.getFeeds().size());
                        } else {
                            // An empty page only redraws the last existing position so it reflects
                            // the new end state.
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
