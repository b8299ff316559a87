/*
 * Lists the messages that NetworkApi.MESSAGE_INDEX returns for group "2" in a pull-to-refresh
 * RecyclerView, and fetches more pages as the user nears the bottom. onCreate and the pull gesture
 * both call loadData, which replaces the adapter's rows with the first page. The scroll listener
 * calls loadMore, which appends the page named by the wp cursor. Both share isLoading, isEnd and
 * wp: the first stops two requests from running at once, and the other two come from each
 * successful response and decide whether the next page is fetched and from where. loadData depends
 * on the views and adapter that init assigns.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorridor.R;
import com.lorridor.adapter.MyMessageAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.MyMessageResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MsgLikeActivity extends BaseActivity {
    /**
     * Sent as the "group" parameter of the first-page request.
     */
    private static final String LOAD_LIKE_AND_COLLECT_DATA = "2";
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private LinearLayoutManager llm;
    private View noneTip;
    /**
     * Paging cursor from the latest successful response; loadMore sends it back as "wp" to get the
     * next page.
     */
    private String wp;
    private MyMessageAdapter adapter;
    /**
     * Set from each successful response; while it is true, the scroll listener stops asking for
     * pages.
     */
    private boolean isEnd;
    /**
     * Set when a request goes out and cleared in its callback, whether the request succeeds or
     * fails.
     */
    private boolean isLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTextTitle(getString(R.string.zan_or_collect));
        noneTip = findViewById(R.id.ll_no_message_tip);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the list is scrolled fully up, with position 0
                // first and its top edge at 0; the null and child-count checks cover a list that
                // has no layout manager yet or no laid-out rows.
                return llm != null &&llm.findFirstVisibleItemPosition() == 0 && llm.getChildCount() > 0
                        && llm.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires once the last visible position passes itemCount - 3: with 20 items that is
                // 17, so positions 18 and 19 trigger it. Paging waits until the adapter holds more
                // than one item.
                if (!isEnd && adapter.getItemCount() > 1 && llm.findLastVisibleItemPosition() >
                        llm.getItemCount() - 3 && !isLoading) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter = new MyMessageAdapter(MsgLikeActivity.this);
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        // A pull made during another request still has to end the refresh animation, or the header
        // would stay open.
        if (isLoading) {
            ptrClassicFrameLayout.refreshComplete();
            return;
        }
        showProgress();
        isLoading = true;
        // No cursor is sent, so the reply is the first page and its rows replace what the adapter
        // held.
        HttpConnection.getInstance().sendReq(NetworkApi.MESSAGE_INDEX, MyMessageResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean isSuccess, Object msgOrBean) {
                if (isSuccess) {
                    noneTip.setVisibility(View.GONE);
                    MyMessageResp resp = (MyMessageResp) msgOrBean;
                    isEnd = resp.isEnd();
                    wp = resp.getWp();
                    adapter.setIsEnd(isEnd);
                    // A null or empty list shows the no-message tip and leaves the adapter's rows
                    // as they were.
                    if (resp.getMessages() != null && resp.getMessages().size() > 0) {
                        adapter.setMessages(resp.getMessages());
                        adapter.notifyDataSetChanged();
                    } else {
                        noneTip.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                // Runs on both outcomes, so the header, the progress indicator and isLoading are
                // reset even after a failure.
                ptrClassicFrameLayout.refreshComplete();
                hideProgress();
                isLoading = false;
            }
        }, new BasicNameValuePair("group", LOAD_LIKE_AND_COLLECT_DATA));

    }

    private void loadMore() {
        // No progress indicator is shown for a page load, unlike loadData.
        if (isLoading) {
            return;
        }
        isLoading = true;
        HttpConnection.getInstance().sendReq(NetworkApi.MESSAGE_INDEX, MyMessageResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean isSuccess, Object msgOrBean) {
                if (isSuccess) {
                    MyMessageResp resp = (MyMessageResp) msgOrBean;
                    isEnd = resp.isEnd();
                    wp = resp.getWp();
                    adapter.setIsEnd(isEnd);
                    if (resp.getMessages() != null && resp.getMessages().size() > 0) {
                        // Read before addMessages so the insert range starts after the old rows
                        // (the count includes the footer): 10 rows plus 5 new notifies 10 to 14.
                        int positionStart = adapter.getItemCount() - 1;
                        adapter.addMessages(resp.getMessages());
                        adapter.notifyItemRangeInserted(positionStart, resp.getMessages().size());
                    } else {
                        // No new rows came back, so only the last position is redrawn, letting it
                        // show the isEnd value just passed to the adapter.
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                isLoading = false;
            }
        }, new BasicNameValuePair("wp", wp));
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_msg_layout;
    }
}
