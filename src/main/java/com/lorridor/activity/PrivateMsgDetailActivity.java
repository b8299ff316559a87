/*
 * Shows one private conversation and lets the user send messages in it. onCreate reads
 * receiverName, cid and receiverId from mUriParams and calls initData for the first page. init
 * wires up the input box, the send button and a reversed RecyclerView whose position 0 sits at the
 * bottom. Scrolling near the far end calls loadMore with the wp cursor from the previous response,
 * and isLoading keeps at most one page request of this activity in flight. doSubmit inserts the
 * message locally at position 0 before the server replies, then marks it sent and broadcasts it so
 * other screens can update.
 */
package com.lorridor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.PrivateMsgDetailAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.PrivateMessage;
import com.lorridor.listener.OnDeleteCallback;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.ChatListResp;
import com.lorridor.network.bean.NameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.SCLinearLayout;

/**
 * 私信详情页
 */
public class PrivateMsgDetailActivity extends BaseActivity {

    private RecyclerView recyclerView;

    /**
     * Paging cursor returned by each CHAT_DETAIL response; loadMore sends it back as its only
     * parameter.
     */
    private String wp;
    private String cid;  // 私信ID

    private PrivateMsgDetailAdapter adapter;

    /**
     * Set from the moment a page request is sent until its callback runs. initData, loadMore and
     * the scroll listener all skip while it is true.
     */
    private boolean isLoading;

    /**
     * Copied from the last page response; once it is true the scroll listener stops calling
     * loadMore.
     */
    private boolean isEnd;

    private LinearLayoutManager llm;

    private EditText etContent;

    private Button btnSubmit;

    private String receiverName;
    private String receiverId;

    /**
     * Copy of the input text kept by the TextWatcher; doSubmit reads this field instead of the
     * EditText.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The conversation parameters come from mUriParams. cid may be absent, in which case
        // requests carry only receiverId.
        receiverName = mUriParams.get("receiverName");
        cid = mUriParams.get("cid");
        setTextTitle(receiverName);
        receiverId = mUriParams.get("receiverId");
        initData();
    }

    @Override
    public void initData() {
        // When cid is known this builds a two-entry parameter array, with receiverId at index 0
        // and cId at index 1. Otherwise the array has one entry holding only receiverId.
        if (!isLoading) {
            NameValuePair[] req;
            if (!TextUtils.isEmpty(cid)) {
                BasicNameValuePair[] pairs = new BasicNameValuePair[2];
                pairs[1] = new BasicNameValuePair("cId", cid);
                req = pairs;
            } else {
                req = new BasicNameValuePair[1];
            }
            // Index 0 is filled here for both array sizes, so neither branch leaves a null slot.
            req[0] = new BasicNameValuePair("receiverId", receiverId);
            isLoading = true;
            // The callback uses adapter and llm, which init assigns, so init must have run before
            // the response arrives.
            HttpConnection.getInstance().sendReq(NetworkApi.CHAT_DETAIL, ChatListResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        ChatListResp resp = (ChatListResp) msgOrBean;
                        isEnd = resp.isEnd();
                        // A null or empty message list leaves the adapter's rows and end flag
                        // unchanged, but wp is still taken from the response.
                        if (resp.getMessages() != null && resp.getMessages().size() > 0) {
                            adapter.setEnd(resp.isEnd());
                            adapter.setMessages(resp.getMessages());
                        }
                        wp = resp.getWp();
                        adapter.notifyDataSetChanged();
                        // Because the layout is reversed, this brings position 0 into view at the
                        // bottom of the screen.
                        llm.scrollToPosition(0);
                    } else {
                        showToast(msgOrBean.toString());
                        // A failed first load shows the error as a toast and closes the page
                        // instead of leaving an empty conversation.
                        finish();
                    }
                    isLoading = false;
                }
            }, req);
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        etContent = (EditText) findViewById(R.id.et_content);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                content = etContent.getText().toString();
                // The send button is clickable only while the box has text. Clearing the box in
                // doSubmit runs this too, which sets content to an empty string and disables the
                // button.
                if (content.length() > 0) {
                    btnSubmit.setClickable(true);
                } else {
                    btnSubmit.setClickable(false);
                }
            }
        });
        SCLinearLayout llLayout = (SCLinearLayout) findViewById(R.id.ll_private_detail_layout);
        llLayout.setListener(new SCLinearLayout.SCLinearLayoutListener() {
            @Override
            public void onSizeChangedListener(int w, int h, int oldw, int oldh) {
                try {
                    if (adapter != null && adapter.getItemCount() > 0) {
                        llm.scrollToPosition(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnSubmit = (Button) findViewById(R.id.btn_send);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Reverse layout puts position 0 at the bottom and higher positions above it. Rows
        // inserted at 0 therefore appear at the bottom, and rows appended by loadMore appear above
        // the existing ones.
        llm.setStackFromEnd(true);
        llm.setReverseLayout(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page when the last visible position is within the final two
                // positions. For example, with 20 items a last visible position of 18 exceeds 17
                // and triggers it. The count check also requires more than one item.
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
        adapter = new PrivateMsgDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnDeleteCallback(new OnDeleteCallback() {
            @Override
            public void onDeleted(int remainItem) {
                // After any deletion the list returns to position 0, whatever remainItem is.
                llm.scrollToPosition(0);
            }
        });
    }

    private void loadMore() {
        // Sends only the wp cursor. A failure shows a toast but keeps the page open and leaves
        // isEnd as it was.
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.CHAT_DETAIL, ChatListResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        ChatListResp resp = (ChatListResp) msgOrBean;
                        isEnd = resp.isEnd();
                        wp = resp.getWp();
                        adapter.setEnd(isEnd);
                        if (resp.getMessages() != null && resp.getMessages().size() > 0) {
                            // addMessages appends, so the new rows take positions after the
                            // existing ones, and the reversed layout draws them above.
                            adapter.addMessages(resp.getMessages());
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    isLoading = false;
                }
            }, new BasicNameValuePair("wp", wp));
        }
    }

    private void doSubmit() {
        // Nothing is sent when content is null or empty.
        if (!TextUtils.isEmpty(content)) {
            final PrivateMessage msg = new PrivateMessage();
            msg.setUserId(XsjApp.getInstance().getUserInfo().getUserId());
            msg.setcId(cid);
            msg.setReceiverId(receiverId);
            msg.setContent(content);
            // Time is stored as Unix seconds in a string; for example, 12345678 ms becomes
            // "12345".
            msg.setTime("" + (System.currentTimeMillis() / 1000));
            // Status -1 marks the local copy as pending. A successful reply changes it to 1, and a
            // failed one leaves it at -1.
            msg.setStatus(-1);
            msg.setAvatar(XsjApp.getInstance().getUserInfo().getAvatar());
            // The row is shown before the request is sent: it is inserted at position 0 and
            // scrolled into view.
            adapter.addMessage(msg);
            adapter.notifyItemInserted(0);
            llm.scrollToPosition(0);

            BaseReq req = new BaseReq();
            // The request is built from content before the box is cleared below. Clearing fires
            // the TextWatcher, which resets content to an empty string.
            req.addContent("content", content);
            if (!TextUtils.isEmpty(cid)) {
                req.addContent("cId", cid);
            }
            req.addContent("receiverId", receiverId);
            etContent.setText("");
            HttpConnection.getInstance().sendPostReq(NetworkApi.CHAT_SEND, HttpType.POST, PrivateMessage.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        PrivateMessage message = (PrivateMessage) msgOrBean;
                        msg.setmId(message.getmId());
                        msg.setStatus(1);
                        // The server's mId is copied onto the local message first. The broadcast
                        // then carries that message to any registered receiver, such as the
                        // conversation list, so it can refresh its preview.
                        Intent intent = new Intent("add_private_message_action");
                        intent.putExtra("bundle_message", msg);
                        sendBroadcast(intent);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(msgOrBean.toString());
                    }
                }
            }, req.getContent());
        }


    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_private_msg_index;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

}
