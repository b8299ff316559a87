/*
 * Shows a pull-to-refresh list of topics that can be filtered by tag tabs and paged by scrolling
 * to the bottom. initData loads the first page (on create, on pull refresh or on a tab click) and
 * replaces the adapter's items, while onLoadMore appends the next page using the wp value saved
 * from the previous response. isLoading keeps scroll events from firing duplicate requests, and
 * requestSeq tags every request so only the newest response is applied. The tag tabs are built
 * once, from the first response that carries tag bars, and the scroll listener drives both the
 * back-to-top buttons and the load-more trigger.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorridor.R;
import com.lorridor.adapter.TopicRecyclerListAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.TagBar;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.NameValuePair;
import com.lorridor.network.bean.TopicListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.StyleViewPagerIndicator;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class TopicListActivity extends BaseActivity implements StyleViewPagerIndicator.OnItemClickListener {
    private RecyclerView recyclerView;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private TopicRecyclerListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private ImageView ivBackTop;
    private ImageView ivFeedBack;
    private StyleViewPagerIndicator indicator;
    private String wp;
    /**
     * Updated from each applied successful response; once true, reaching the bottom no longer
     * requests another page.
     */
    private boolean isEnd = false;
    /**
     * True while a request is outstanding; load more only starts when it is false.
     */
    private boolean isLoading;
    /**
     * Incremented for every request; each callback captures its own value and drops its response
     * if a newer request has been sent since.
     */
    private int requestSeq;
    /**
     * Stays false until a response actually contains tag bars, so the tabs are built at most once
     * but are still tried on later loads if earlier ones had none.
     */
    private boolean hasInitTagBar = false;
    /**
     * Tag values in the same order as the tab titles, so a tab position indexes straight into this
     * list.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Currently selected tag; null until a tab is clicked, and while null tagParam yields null.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the first page load once the base class's onCreate has returned.
        initData();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_topic_layout);
        ll.setBackgroundResource(R.color.bkg_f);
        setTextTitle(getString(R.string.topic));
        ivBackTop = (ImageView) findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both buttons at once; the scroll listener decides their visibility again
                // as the list moves.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                // After 600 ms a direct jump to position 0 puts the list at the top even if the
                // smooth scroll has not finished by then.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 500 + 100);
            }
        });
        ivFeedBack = (ImageView) findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(TopicListActivity.this);
            }
        });
        indicator = (StyleViewPagerIndicator) findViewById(R.id.topic_indicator);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new TopicRecyclerListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Both handlers get the positions as of this scroll event: one toggles the buttons
                // by scroll direction, the other checks whether the end was reached.
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                onScroll(firstVisibleItem, dy);
                onScroll(firstVisibleItem, lastVisibleItemPosition, adapter.getItemCount());
            }
        });
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing the flag lets a pull refresh start a first-page load even while another
                // request is outstanding; requestSeq then makes the older response be ignored.
                isLoading = false;
                initData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is empty or its first item sits
                // exactly at the top edge. Otherwise the gesture scrolls the list.
                return adapter.getItemCount() == 0 || (linearLayoutManager.findFirstVisibleItemPosition() == 0 && recyclerView.getChildAt(0) != null && recyclerView.getChildAt(0).getTop() == 0);
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
    }

    /**
     * 滚动距离为负且已越过前几项时显示回顶和反馈按钮，否则隐藏
     *
     * @param firstVisibleItem 第一个可见的位置
     * @param scrollY          本次滚动的距离，有正负之分
     */
    public void onScroll(int firstVisibleItem, int scrollY) {
        // Example: scrolling toward the top (dy -12) while position 5 is first visible shows the
        // buttons; any scroll toward the bottom, or being within the first three items, hides them
        // again.
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    /**
     * 上拉加载更多
     *
     * @param firstVisibleItem        第一个可见项的位置
     * @param lastVisibleItemPosition 最后一个可见项的位置
     * @param totalItemCount          条目总数
     */
    public void onScroll(int firstVisibleItem, int lastVisibleItemPosition, int totalItemCount) {
        Logger.debug("firstVisibleItem:" + firstVisibleItem + "---" + "lastVisibleItemPosition:" + lastVisibleItemPosition + "--" + "totalItemCount:" + totalItemCount);
        // Requires laid-out children, so no request is fired before the list has content on
        // screen.
        if (recyclerView != null && recyclerView.getChildCount() > 0) {
            // The last visible position must exceed totalItemCount - 2, so it must be the final
            // item: with 21 items only position 20 triggers a load.
            if (adapter.getItemCount() > 0 && totalItemCount > 0 && lastVisibleItemPosition > totalItemCount - 2 && !isLoading && !isEnd) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Uses the same index as the tab titles built in initData, so the clicked tab maps to its
        // tag value.
        tag = tags.get(position);
        // Clearing isLoading makes initData run even if a page load is in flight; the sequence
        // check discards that older response.
        isLoading = false;
        initData();
    }

    private NameValuePair tagParam() {
        // Null when no tab has been chosen, so the tag is only added once a tab has been clicked.
        return tag == null ? null : new BasicNameValuePair("tag", tag);
    }

    @Override
    public void initData() {
        // Skipped while a request is in flight. Tag clicks and pull refreshes clear isLoading
        // first, so their request replaces the one in flight.
        if (!isLoading) {
            showProgress();
            isLoading = true;
            final int seq = ++requestSeq;
            HttpConnection.getInstance().sendReq(NetworkApi.TOPIC_LIST_REQ, TopicListResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    // A newer request was sent after this one, so this response is stale and must
                    // not overwrite the list or reset isLoading.
                    if (seq != requestSeq) {
                        return;
                    }
                    if (result) {
                        TopicListResp resp = (TopicListResp) msgOrBean;
                        isEnd = resp.isEnd();
                        // Tabs come from the first response with tag bars; five are visible at a
                        // time, and each bar's title and value are added at matching indexes.
                        if (!hasInitTagBar) {
                            if (resp.getTagBars() != null && resp.getTagBars().size() > 0) {
                                indicator.setVisibility(View.VISIBLE);
                                indicator.setVisibleTabCount(5);
                                List<String> titles = new ArrayList<>();
                                for (TagBar tagBar : resp.getTagBars()) {
                                    titles.add(tagBar.getTitle());
                                    tags.add(tagBar.getValue());
                                }
                                indicator.setTabItemTitles(titles, 0);
                                indicator.setOnItemClickListener(TopicListActivity.this);
                                hasInitTagBar = true;
                            } else {
                                // Hidden when no tag bars came back; hasInitTagBar stays false so
                                // a later load can still build them.
                                indicator.setVisibility(View.GONE);
                            }
                        }
                        // Saved so the next onLoadMore can ask for the page that follows this one.
                        wp = resp.getWp();
                        // Jumps back to the top before the items are replaced, so a new tag or a
                        // refresh starts from the first topic.
                        if (adapter.getItemCount() > 0) {
                            recyclerView.scrollToPosition(0);
                        }
                        adapter.setIsEnd(isEnd);
                        adapter.setTopicItems(resp.getTopicItems());
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    // Reset on both success and failure, and the progress indicator and
                    // pull-refresh header are closed in either case.
                    isLoading = false;
                    hideProgress();
                    ptrClassicFrameLayout.refreshComplete();
                }
            }, getUriParams(tagParam()));
        }
    }

    private void onLoadMore() {
        // Set before sending so scroll events in the meantime cannot trigger a second load more.
        isLoading = true;
        final int seq = ++requestSeq;
        HttpConnection.getInstance().sendReq(NetworkApi.TOPIC_LIST_REQ, TopicListResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (seq != requestSeq) {
                    return;
                }
                if (result) {
                    TopicListResp resp = (TopicListResp) msgOrBean;
                    isEnd = resp.isEnd();
                    wp = resp.getWp();
                    // Appends rather than replaces, then passes the end flag on so the adapter
                    // knows whether more pages exist.
                    adapter.addTopicItems(resp.getTopicItems());
                    adapter.setIsEnd(isEnd);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(msgOrBean.toString());
                }
                // Only this reset lets the next bottom-of-list scroll request another page; no
                // progress indicator was shown here, so nothing else needs closing.
                isLoading = false;
            }
        }, getUriParams(new BasicNameValuePair("wp", wp), tagParam()));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_topic_list_layout;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected String getTag() {
        // Uses the runtime class name, so a subclass reports its own name.
        return this.getClass().getSimpleName();
    }
}
