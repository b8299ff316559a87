/*
 * Shows the messages that NetworkApi.MESSAGE_INDEX returns for group "4" in a pull-to-refresh
 * list, with a tip when nothing comes back. The first page is requested from onCreate and from
 * each pull gesture through loadData, which swaps in the returned rows. Later pages are appended
 * by loadMore, which the scroll listener calls near the end of the list. loadData and loadMore
 * coordinate through three fields: isLoading blocks overlapping requests, and isEnd and wp, taken
 * from every successful reply, say whether another page exists and which cursor asks for it. Both
 * callbacks use views and the adapter that are assigned in init.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorridor.R;
import com.lorridor.adapter.MsgSystemNotificationAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.MyMessageResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MsgSystemNotificationActivity extends BaseActivity {
    /**
     * Value of the "group" parameter that selects these messages on the first-page request.
     */
    private static final String LOAD_SYSTEM_NOTI_DATA = "4";
    private MsgSystemNotificationAdapter adapter;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private LinearLayoutManager llm;
    /**
     * True from the moment either request is sent until its callback ends.
     */
    private boolean isLoading;
    /**
     * Cursor taken from the last successful reply and sent as "wp" by loadMore.
     */
    private String wp;
    private View noneTip;
    /**
     * Once a reply marks the end, the scroll listener no longer calls loadMore.
     */
    private boolean isEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTextTitle(getString(R.string.system_notification));
        noneTip = findViewById(R.id.ll_no_message_tip);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets a pull start only when the first row is position 0 and sits flush with the
                // top; the null and child-count checks cover a list with no layout manager yet or
                // no laid-out rows.
                return llm != null && llm.findFirstVisibleItemPosition() == 0 && llm.getChildCount() > 0
                        && llm.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 30 items the threshold is 27, so only positions 28 and 29 being visible
                // trigger a page load. Requiring more than one item keeps paging from starting on
                // a nearly empty adapter.
                if (!isEnd && adapter.getItemCount() > 1 && llm.findLastVisibleItemPosition() > llm.getItemCount() - 3
                        && !isLoading) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter = new MsgSystemNotificationAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        // Refusing a pull still has to close the header, otherwise the refresh indicator would
        // keep spinning.
        if (isLoading) {
            ptrClassicFrameLayout.refreshComplete();
            return;
        }
        isLoading = true;
        showProgress();
        // This request carries only the group, so it returns the first page, and a non-empty page
        // replaces the adapter's contents.
        HttpConnection.getInstance().sendReq(NetworkApi.MESSAGE_INDEX, MyMessageResp.class,
                new NetworkCallback() {
                    @Override
                    public void onResponse(boolean isSuccess, Object msgOrBean) {
                        if (isSuccess) {
                            // The tip is hidden first and shown again below only when the reply
                            // holds no messages.
                            noneTip.setVisibility(View.GONE);
                            MyMessageResp resp = (MyMessageResp) msgOrBean;
                            isEnd = resp.isEnd();
                            wp = resp.getWp();
                            adapter.setIsEnd(isEnd);
                            if (resp.getMessages() != null && resp.getMessages().size() > 0) {
                                adapter.setMessages(resp.getMessages());
                                adapter.notifyDataSetChanged();
                            } else {
                                noneTip.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        // Done on success and failure alike, so the next pull or scroll can send a
                        // request.
                        hideProgress();
                        ptrClassicFrameLayout.refreshComplete();
                        isLoading = false;
                    }
                }, new BasicNameValuePair("group", LOAD_SYSTEM_NOTI_DATA));
    }

    private void loadMore() {
        // Shows no progress indicator; a scroll during a pending request simply does nothing.
        if (isLoading) {
            return;
        }
        isLoading = true;
        HttpConnection.getInstance().sendReq(NetworkApi.MESSAGE_INDEX, MyMessageResp.class,
                new NetworkCallback() {
                    @Override
                    public void onResponse(boolean isSuccess, Object msgOrBean) {
                        if (isSuccess) {
                            MyMessageResp resp = (MyMessageResp) msgOrBean;
                            isEnd = resp.isEnd();
                            wp = resp.getWp();
                            adapter.setIsEnd(isEnd);
                            if (resp.getMessages() != null && resp.getMessages().size() > 0) {
                                // Captured before addMessages, less the footer: with 12 rows and
                                // 6 new ones, the insert covers positions 12 to 17.
                                int positionStart = adapter.getItemCount() - 1;
                                adapter.addMessages(resp.getMessages());
                                adapter.notifyItemRangeInserted(positionStart, resp.getMessages().size());
                            } else {
                                // An empty page adds no rows; redrawing the last position lets it
                                // reflect the isEnd just handed to the adapter.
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
    protected int getLayoutResId() {
        return R.layout.activity_msg_layout;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }
}
