/*
 * Shows the list of private conversations with pull-to-refresh and paging triggered by scrolling.
 * onCreate registers MsgReceiver for the add_private_message_action broadcast and loads the first
 * page, and onDestroy unregisters it. loadData replaces the adapter's rows from CHAT_LIST, while
 * loadMore appends the next page using the wp cursor from the previous reply. isLoading allows
 * only one of these requests at a time. MsgReceiver rewrites the preview of the conversation
 * matching a message sent from the detail page, and the empty-state view noneTip follows load
 * results and deletions.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorridor.R;
import com.lorridor.adapter.PrivateMsgListAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.PrivateMessage;
import com.lorridor.listener.OnDeleteCallback;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.ChatListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 私信列表页
 */
public class PrivateMsgListActivity extends BaseActivity {
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private PrivateMsgListAdapter adapter;

    /**
     * Paging cursor from the latest CHAT_LIST reply; loadMore sends it back.
     */
    private String wp;

    private boolean isLoading;

    private boolean isEnd;

    private LinearLayoutManager llm;

    private View noneTip;

    /**
     * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired.
     */
    private MsgReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MsgReceiver();
        registerReceiver(receiver, new IntentFilter("add_private_message_action"));
        // The callback in loadData uses adapter, noneTip and ptrClassicFrameLayout, which init
        // assigns, so init must have run before the reply arrives.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTextTitle(getString(R.string.private_message));
        noneTip = findViewById(R.id.ll_no_message_tip);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the first row is visible and its top sits at
                // offset 0, meaning the list is scrolled fully to the top. With no child views,
                // the refresh is refused.
                return llm != null && llm.findFirstVisibleItemPosition() == 0 && llm.getChildCount() > 0 && llm.getChildAt(0).getTop() == 0;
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
                // This uses the same trigger as the detail page. With 20 items, a last visible
                // position of 18 exceeds 17 and loads the next page, unless the end has been
                // reached or a request is running.
                if (!isEnd && adapter.getItemCount() > 1 &&
                        llm.findLastVisibleItemPosition() > (llm.getItemCount() - 3) && !isLoading) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter = new PrivateMsgListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnDeleteCallback(new OnDeleteCallback() {
            @Override
            public void onDeleted(int remainItem) {
                // remainItem is the number of items left after a deletion; zero shows the empty
                // tip and any other count hides it.
                if (remainItem == 0) {
                    noneTip.setVisibility(View.VISIBLE);
                } else {
                    noneTip.setVisibility(View.GONE);
                }
            }
        });
    }

    private void loadData() {
        // When a request is already running, the refresh header is completed at once, so a pull
        // during loading does not leave it spinning.
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.CHAT_LIST, ChatListResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        // The tip is hidden first and shown again only if the reply contains no
                        // messages.
                        noneTip.setVisibility(View.GONE);
                        ChatListResp resp = (ChatListResp) msgOrBean;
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
                    // refreshComplete runs on success and failure alike. isLoading is then
                    // released so another load can start.
                    ptrClassicFrameLayout.refreshComplete();
                    isLoading = false;
                }
            });
        } else {
            ptrClassicFrameLayout.refreshComplete();
        }
    }

    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.CHAT_LIST, ChatListResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        ChatListResp resp = (ChatListResp) msgOrBean;
                        isEnd = resp.isEnd();
                        wp = resp.getWp();
                        adapter.setIsEnd(isEnd);
                        if (resp.getMessages() != null && resp.getMessages().size() > 0) {
                            // The start index is taken before appending, less the footer. With
                            // 20 rows and 10 new ones, positions 20 to 29 are inserted.
                            int start = adapter.getItemCount() - 1;
                            adapter.addMessages(resp.getMessages());
                            adapter.notifyItemRangeInserted(start, resp.getMessages().size());
                        } else {
                            // When the page comes back empty, only the last row is redrawn so it
                            // can reflect the new end flag.
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    isLoading = false;
                }
            }, new BasicNameValuePair("wp", wp));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_msg_layout;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first conversation whose userId equals the sent message's receiverId is
            // updated, after which the loop stops. Its time becomes a fixed display string rather
            // than a timestamp.
            if ("add_private_message_action".equals(intent.getAction())) {
                PrivateMessage msg = (PrivateMessage) intent.getSerializableExtra("bundle_message");
                if (msg != null) {
                    for (PrivateMessage message : adapter.getMessages()) {
                        if (msg.getReceiverId().equals(message.getUserId())) {
                            message.setContent(msg.getContent());
                            message.setTime("刚刚");
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

}
