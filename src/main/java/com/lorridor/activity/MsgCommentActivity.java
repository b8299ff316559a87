/*
 * Lists the user's comment messages from the MESSAGE_INDEX endpoint, with pull-to-refresh and
 * paging triggered by scrolling. loadData requests the first page with group "1" on create and on
 * each pull, and replaces the adapter's messages. loadMore sends the cursor wp when the list nears
 * its end, and appends the page that comes back. Both share the isLoading flag, so only one
 * request is pending at a time. isEnd and wp are overwritten by whichever response arrives. An
 * empty first page shows the no-message tip.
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

public class MsgCommentActivity extends BaseActivity {

    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private LinearLayoutManager llm;

    private MyMessageAdapter adapter;

    private String wp;
    private boolean isEnd;
    /**
     * Value of the group parameter sent with the first-page request.
     */
    private static final String LOAD_COMMENT_DATA = "1";

    private View noneTip;
    /**
     * Set while a loadData or loadMore request is pending; both methods refuse to start a second
     * request.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadData uses ptrClassicFrameLayout and adapter, which init creates, so init must have
        // run inside super.onCreate.
        loadData();
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        setTextTitle(getString(R.string.comment_tip));
        noneTip = findViewById(R.id.ll_no_message_tip);
        ptrClassicFrameLayout = (PtrClassicFrameLayout)findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list is scrolled fully to the top: position 0 is
                // the first visible item and its top edge sits at 0.
                return llm != null && llm.findFirstVisibleItemPosition() == 0
                        && llm.getChildCount() > 0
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
                // Paging starts when one of the last two positions is visible, for example
                // position 18 or 19 out of 20. Requiring more than one item means at least one
                // real row exists besides the footer.
                if (!isEnd
                        && adapter.getItemCount() > 1
                && llm.findLastVisibleItemPosition() > llm.getItemCount() - 3
                        && !isLoading) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter = new MyMessageAdapter(this);
        // isEnd is still false at this point; each response updates the adapter through setIsEnd.
        adapter.setIsEnd(isEnd);
        adapter.setReply(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_msg_layout;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    private void loadData() {
        // A pull that starts while a request is pending just closes the refresh header without
        // sending a new request.
        if(isLoading) {
            ptrClassicFrameLayout.refreshComplete();
            return;
        }
        showProgress();
        isLoading = true;
        HttpConnection.getInstance().sendReq(NetworkApi.MESSAGE_INDEX,
                MyMessageResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if(result) {
                            MyMessageResp resp = (MyMessageResp) msgOrBean;
                            isEnd = resp.isEnd();
                            wp = resp.getWp();
                            adapter.setIsEnd(isEnd);
                            // A non-empty first page replaces the list. An empty one only shows
                            // the tip, and any rows already in the adapter stay where they are.
                            if(resp.getMessages()!=null && resp.getMessages().size()>0){
                                adapter.setMessages(resp.getMessages());
                                adapter.notifyDataSetChanged();
                                noneTip.setVisibility(View.GONE);
                            }else{
                                noneTip.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        // Runs on both success and failure, so the spinner, the pull header and
                        // the loading flag are always released once the response arrives.
                        hideProgress();
                        ptrClassicFrameLayout.refreshComplete();
                        isLoading = false;
                    }
                }, new BasicNameValuePair("group", LOAD_COMMENT_DATA));
    }

    private void loadMore() {
        // Unlike loadData, no progress dialog is shown; the flag alone stops repeated scroll
        // events from sending duplicate requests.
        if(isLoading) {
            return;
        }
        isLoading = true;
        HttpConnection.getInstance().sendReq(NetworkApi.MESSAGE_INDEX,
                MyMessageResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if(result) {
                            MyMessageResp resp = (MyMessageResp) msgOrBean;
                            isEnd = resp.isEnd();
                            wp = resp.getWp();
                            adapter.setIsEnd(isEnd);
                            if(resp.getMessages() != null && resp.getMessages().size() > 0){
                                // The inserted range starts at the old footer's position (the
                                // count includes the footer): with 10 items and 5 new ones,
                                // positions 10 to 14 are notified.
                                int start = adapter.getItemCount() - 1;
                                adapter.addMessages(resp.getMessages());
                                adapter.notifyItemRangeInserted(start, resp.getMessages().size());
                            } else {
                                // With no new rows, only the footer at the last position is
                                // redrawn, so it can reflect the updated isEnd.
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        isLoading = false;
                    }
                }, new BasicNameValuePair("wp", wp));
    }

    /**
     * Lets other code set the paging cursor; the next loadMore sends this value as wp.
     */
    public void setWp(String wp) {
        this.wp = wp;
    }

    /**
     * Only the field changes; the adapter keeps its own end state until the next response calls
     * setIsEnd.
     */
    public void setEnd(boolean end) {
        isEnd = end;
    }

}
