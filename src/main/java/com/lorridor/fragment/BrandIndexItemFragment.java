/*
 * Fetches brand-index topics for one tag from the network, shows them in a vertical RecyclerView
 * through BrandAdapter, and loads more pages as the user nears the bottom. The first request sends
 * only the tag. Later pages also send the cursor wp returned by the previous response, and isEnd
 * stops paging. isLoading keeps each method from starting a second request while one is pending,
 * and time records the last response so that a re-created view can ask the listener to refresh
 * after AUTO_REFRESH_TIME. The loaded lists, cursor and end flag go into the instance-state bundle
 * and are read back from it. setTagValue must run before the first view is created, because
 * initData sends nothing while the tag is empty.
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

import com.lorridor.R;
import com.lorridor.adapter.BrandAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.constants.CommonConstants;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.BrandIndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.UIHelper;

import java.io.Serializable;
import java.util.List;

public class BrandIndexItemFragment extends BaseFragment {

    private ImageView ivBackTop, ivHistory;
    /**
     * Paging cursor taken from the latest response and sent back as "wp" by loadMore.
     */
    private String wp;
    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    private BrandAdapter adapter;
    private View rootView;
    /**
     * True when the fragment is re-created from saved state. In that case onCreateView skips
     * initData and the list comes back from the bundle in onViewStateRestored.
     */
    private boolean isEnd, isLoading, isReloadFragment;
    private String tagValue;
    private int positionTag;
    private ChildActionListener listener;
    /**
     * Time in ms of the last finished request, whether it succeeded or failed. The value 0 means
     * none has finished yet, which turns off the auto-refresh check in onCreateView.
     */
    protected long time = 0;
    /**
     * Callbacks to the host. onDataUpdate receives each first-page response, onLoadDataComplete
     * follows every initData response, notifyRefreshData asks for a reload once the refresh
     * interval has passed, and scrollToTop follows the back-to-top jump.
     */
    public interface ChildActionListener {
        void    onDataUpdate(BrandIndexResp responseBean);
        void    onLoadDataComplete();
        void    notifyRefreshData();
        void    scrollToTop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isReloadFragment = savedInstanceState != null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter is created in initViews, so nothing is saved before the view has been built
        // once.
        if(adapter != null) {
            outState.putBoolean("is_end", isEnd);
            outState.putString("wp", wp);
            outState.putInt("position_tag", positionTag);
            // These keys are read back in onViewStateRestored, so a change on one side alone loses
            // the saved list.
            outState.putSerializable("brand_recs_list", (Serializable) adapter.getTopics());
            outState.putSerializable("brand_recs_topic", (Serializable) adapter.getRecTopics());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null) {
            isEnd = savedInstanceState.getBoolean("is_end");
            wp = savedInstanceState.getString("wp");
            positionTag = savedInstanceState.getInt("position_tag");
            // This runs after onCreateView, which built the adapter because rootView is null on a
            // re-created instance.
            adapter.setIsEnd(isEnd);
            adapter.setTopics((List) savedInstanceState.getSerializable("brand_recs_list"));
            adapter.setRecTopics((List) savedInstanceState.getSerializable("brand_recs_topic"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused. On later calls it is first detached from its old
        // parent, because a View can have only one parent.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_brand_index_item, container, false);
            initViews(rootView);
            if(!isReloadFragment)
                initData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null) {
                parent.removeView(rootView);
            }
        }
        // Asks for a refresh only when a request has finished before (time > 0), the interval has
        // passed since then, and the adapter holds more than two items.
        if (System.currentTimeMillis() - time > CommonConstants.AUTO_REFRESH_TIME && time > 0 && listener != null && adapter != null && adapter.getItemCount() > 2) {
            listener.notifyRefreshData();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The floating buttons are hidden on pause and come back only through onScroll.
        if (ivBackTop != null) ivBackTop.setVisibility(View.GONE);
        if (ivHistory != null) ivHistory.setVisibility(View.GONE);
    }

    private void initViews(View v) {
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
                // After the smooth scroll, the delayed jump to position 0 puts the list exactly at
                // the top even if the smooth scroll has not finished within 600 ms.
                recyclerView.smoothScrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                        if (listener != null) listener.scrollToTop();
                    }
                },600);
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Button visibility is updated on every scroll event, before the paging checks, so
                // it still changes after isEnd is set.
                onScroll(llm.findFirstVisibleItemPosition(), dy);
                if (isEnd || adapter == null || adapter.getItemCount() <= 2) {
                    return;
                }
                // Loads the next page when the last visible position is one of the final two. For
                // example, with 20 items, position 18 or 19 triggers loadMore (18 > 17).
                if (llm.findLastVisibleItemPosition() > llm.getItemCount() - 3) {
                    loadMore();
                }
            }
        });
        adapter = new BrandAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void onScroll(int firstVisibleItem, int scrollY) {
        // The buttons show only while scrolling up (negative dy) with the first visible item past
        // position 2. Any downward or zero-dy scroll hides them.
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivHistory.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivHistory.setVisibility(View.GONE);
        }
    }

    public void initData() {
        // Does nothing while a request is pending or before setTagValue has supplied a tag.
        if (isLoading || TextUtils.isEmpty(tagValue)) return;
        isLoading = true;
        HttpConnection.getInstance().sendReq(NetworkApi.BRAND_INDEX, BrandIndexResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    BrandIndexResp resp = (BrandIndexResp) msgOrBean;
                    if (resp != null) {
                        wp = resp.getWp();
                        isEnd = resp.isEnd();
                        adapter.setIsEnd(isEnd);
                        // A null or empty list in the response leaves the adapter's current list
                        // in place instead of clearing it.
                        if (resp.getRecommendTopics() != null && resp.getRecommendTopics().size() > 0) {
                            adapter.setRecTopics(resp.getRecommendTopics());
                        }
                        if (resp.getTopics() != null && resp.getTopics().size() > 0) {
                            adapter.setTopics(resp.getTopics());
                        }
                        if (listener != null) listener.onDataUpdate(resp);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure, msgOrBean carries the message text.
                    showToast(msgOrBean.toString());
                }
                // The timestamp and loading flag are reset whether or not the request succeeded,
                // so a failed load can be retried.
                time = System.currentTimeMillis();
                isLoading = false;
                if (listener != null) listener.onLoadDataComplete();
            }
        }, new BasicNameValuePair("tag", tagValue));
    }

    private void loadMore() {
        if (isLoading) return;
        isLoading = true;
        BasicNameValuePair[] basicNameValuePairs = {
                new BasicNameValuePair("tag", tagValue),
                new BasicNameValuePair("wp", wp)
        };
        HttpConnection.getInstance().sendReq(NetworkApi.BRAND_INDEX, BrandIndexResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    BrandIndexResp resp = (BrandIndexResp) msgOrBean;
                    isEnd = resp.isEnd();
                    wp = resp.getWp();
                    adapter.setIsEnd(isEnd);
                    if (resp.getTopics() != null && resp.getTopics().size() > 0) {
                        // start is the item count before appending, so for example 10 old items
                        // plus 5 topics notifies an insertion of 5 items at position 10.
                        int start = adapter.getItemCount();
                        adapter.addTopics(resp.getTopics());
                        adapter.notifyItemRangeInserted(start, resp.getTopics().size());
                    } else {
                        // With no new topics, only the last position is rebound, after the
                        // adapter's end flag has been updated.
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                time = System.currentTimeMillis();
                isLoading = false;
            }
        }, basicNameValuePairs);
    }

    public boolean isOnTop() {
        boolean isOnTop = false;
        // Counts as on top only when position 0 is first visible and its view's top edge sits at
        // 0, meaning it is not partly scrolled off.
        if (llm.getItemCount() > 0 && llm.findFirstVisibleItemPosition() == 0 && llm.getChildAt(0).getTop() == 0) {
            isOnTop = true;
        }
        return isOnTop;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getPositionTag() {
        return positionTag;
    }

    /**
     * Set by the caller and kept across re-creation through the saved bundle.
     */
    public void setPositionTag(int positionTag) {
        this.positionTag = positionTag;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public void setListener(ChildActionListener listener) {
        this.listener = listener;
    }
}
