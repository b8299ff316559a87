/*
 * Shows the comment list for one object whose objId and type come from the launch URI parameters,
 * and lets the user post a comment or a reply, or open delete and report dialogs on rows. loadData
 * fetches the first page on creation, and scrolling near the end calls loadMore with the paging
 * cursor wp. The shared isLoading flag keeps only one list request in flight at a time. Tapping a
 * row records its position and height and opens the keyboard, and the root layout's size-change
 * callback then toggles keyBroadShowing and scrolls the tapped row clear of the reply bar.
 * Successful posts and deletions send broadcasts that carry objId.
 */
package com.lorridor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.CommentAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.AllCommentsResp;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.CommentResultResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.widget.CommentActionDialog;
import com.lorridor.ui.widget.SCRelativeLayout;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

public class CommentActivity extends BaseActivity implements CommentAdapter.CommentActionListener,CommentActionDialog.DeleteCallback {
    private LinearLayoutManager llm;
    /**
     * Id of the object whose comments are shown. It is sent with the first-page request, with each
     * new comment, and in the add and delete broadcasts.
     */
    private String objId;
    private EditText etReply;
    private View sendReply;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    /**
     * The default "2" is replaced in onCreate by the "type" URI parameter.
     */
    private String type = "2";
    /**
     * Paging cursor from the last list response. loadMore sends it and does nothing while it is
     * null or empty.
     */
    private String wp;
    /**
     * Becomes true once the server reports no more pages, which stops the scroll listener from
     * calling loadMore.
     */
    private boolean isEnd;
    /**
     * Id of the comment being replied to, where empty means a top-level comment. It is sent as
     * replyId, and it is cleared after every send and whenever the keyboard is closed.
     */
    private String commentId;
    /**
     * Guards loadData and loadMore so only one list request runs at a time. Each callback clears
     * it, whatever the result.
     */
    private boolean isLoading;
    private int commentItemY = 0;//评论item的y坐标
    private int commentItemHeight = 0;//评论item的height
    private int replyBarHeight = 0;//评论框layout的height
    /**
     * Extra pixels added to the scroll distance in onSizeChanged, so the tapped row ends this far
     * above the limit.
     */
    private int footHeight = 0;
    /**
     * Tracked keyboard state. Each root size change toggles it while canScroll is true, and the
     * first post into an empty list forces it to true.
     */
    private boolean keyBroadShowing;
    private boolean canScroll;//canScroll = true 表示列表可滑动，即接口已经返回状态成功，并且评论列表不是空
    private ImageView commentNil;
    private SCRelativeLayout rootView;
    private LinearLayout llReply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // objId and type must be read before loadData, because both go into the first request.
        objId = mUriParams.get("objId");
        type = mUriParams.get("type");
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before the activity goes away. Any failure is only logged, so
        // super.onDestroy still runs.
        try {
            etReply.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etReply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            Logger.i(getClass().getSimpleName(), "hide");
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), e.toString());
        }
        super.onDestroy();
    }

    /**
     * Fetches the first page with objId and type. On success it stores wp and isEnd and adds the
     * comments with the replace flag set. canScroll is enabled only for a non-empty list, and an
     * empty list shows the empty image instead. The reply bar, hidden in init, appears after any
     * successful response.
     */
    private void loadData() {
        if (!isLoading) {
            BasicNameValuePair[] basicNameValuePairs = {
                    new BasicNameValuePair("objId", objId),
                    new BasicNameValuePair("type", type)
            };

            // Set before sending, so a second call during the request is ignored.
            isLoading = true;
            showProgress();
            HttpConnection.getInstance().sendReq(NetworkApi.TOPIC_COMMENT_LIST, AllCommentsResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        AllCommentsResp allCommentsResp = (AllCommentsResp) msgOrBean;
                        wp = allCommentsResp.getWp();
                        isEnd = allCommentsResp.isEnd();
                        adapter.setIsEnd(isEnd);
                        if (allCommentsResp.getComments() != null && allCommentsResp.getComments().size() > 0) {
                            adapter.add(allCommentsResp.getComments(), true);
                            adapter.notifyDataSetChanged();
                            canScroll = true;
                        } else {
                            commentNil.setVisibility(View.VISIBLE);
                        }
                        llReply.setVisibility(View.VISIBLE);
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    hideProgress();
                    // Cleared on both paths, so a failed first load can be called again.
                    isLoading = false;
                }
            }, getUriParams(basicNameValuePairs));
        }
    }

    /**
     * Fetches the next page by posting only the wp cursor, then appends the results and notifies
     * just the inserted range. It is skipped while another request runs or once wp is empty.
     */
    private void loadMore() {
        if (!isLoading && !TextUtils.isEmpty(wp)) {
            BaseReq baseReq = new BaseReq();
            baseReq.addContent("wp", wp);
            isLoading = true;
            HttpConnection.getInstance().sendPostReq(NetworkApi.TOPIC_COMMENT_LIST, HttpType.POST, AllCommentsResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        AllCommentsResp allCommentsResp = (AllCommentsResp) msgOrBean;
                        // The count is taken before adding, less the footer, so the inserted
                        // range starts at the old size. For example, with 10 items and 5 new
                        // ones, rows 10 to 14 are inserted.
                        int start = adapter.getItemCount() - 1;
                        wp = allCommentsResp.getWp();
                        isEnd = allCommentsResp.isEnd();
                        adapter.setIsEnd(isEnd);
                        if (allCommentsResp.getComments() != null && allCommentsResp.getComments().size() > 0) {
                            adapter.add(allCommentsResp.getComments(), false);
                            adapter.notifyItemRangeInserted(start, allCommentsResp.getComments().size());
                            canScroll = true;
                        } else {
                            // With nothing added, only the last row, the footer, is redrawn so it
                            // can show the new isEnd value.
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                        llReply.setVisibility(View.VISIBLE);
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    hideProgress();
                    isLoading = false;
                }
            }, baseReq.getContent());
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Pixel sizes used by the scroll calculation in onSizeChanged.
        footHeight = getResources().getDimensionPixelOffset(R.dimen.space_60px);
        replyBarHeight = getResources().getDimensionPixelOffset(R.dimen.reply_layout_height);
        rootView = (SCRelativeLayout) findViewById(R.id.scr_comment);
        commentNil = (ImageView) findViewById(R.id.iv_comment_nil);
        commentNil.setVisibility(View.GONE);
        llReply = (LinearLayout) findViewById(R.id.ll_comment_bottom);
        // INVISIBLE rather than GONE keeps the bar's space in the layout while it is hidden.
        llReply.setVisibility(View.INVISIBLE);

        etReply = (EditText) findViewById(R.id.et_reply);
        sendReply = findViewById(R.id.btn_send);
        sendReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new CommentAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //如果List有Item，而不是EmptyView
                if (recyclerView.getChildCount() > 1) {
                    // Triggers when the last visible position is within the last three adapter
                    // rows. For example, with 20 rows, reaching position 17 calls loadMore, which
                    // ignores repeat calls while isLoading is true.
                    if (llm.findLastVisibleItemPosition() >= (adapter.getItemCount() - 3)) {
                        if (!isEnd) {
                            loadMore();
                        } else {
                            // At the end, each scroll only repeats setIsEnd(true) and sends no
                            // request.
                            adapter.setIsEnd(true);
                        }
                    }
                }
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch on the list while the keyboard is up closes the keyboard, drops any
                // reply target and restores the plain comment hint.
                if (keyBroadShowing) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
                    commentId = "";
                    etReply.setText("");
                    etReply.setHint(getResources().getString(R.string.add_comment));
                }
                // Returning false lets the RecyclerView still handle the touch for scrolling and
                // clicks.
                return false;
            }
        });
        rootView.setOnSizeChangedListener(new SCRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // The first change is taken as the keyboard opening. It scrolls the tapped row
                // above the reply bar. For example, with h=1000, replyBarHeight=100,
                // commentItemHeight=150, footHeight=60 and commentItemY=800: 800 > 750, so the
                // list scrolls by 800 - 690 = 110 px.
                if (canScroll) {
                    if (!keyBroadShowing) {
                        //如果点击的Item的y坐标大于屏幕高度-键盘的高度-NavigationBar高度-评论Item的高度，则需要滚动到键盘顶部
                        if (commentItemY > h - replyBarHeight - commentItemHeight)
                            recyclerView.smoothScrollBy(0, commentItemY - (h - replyBarHeight - commentItemHeight - footHeight));
                        keyBroadShowing = true;
                    } else {
                        // The second size change is taken as the keyboard closing, so the reply
                        // target and hint are reset.
                        etReply.setHint(getResources().getString(R.string.add_comment));
                        commentId = "";
                        keyBroadShowing = false;
                    }
                }
            }
        });

        // Every method of this watcher is empty, so typing triggers nothing here.
        etReply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 发送回复
     */
    private void sendReply() {
        // Blank text is ignored. For a logged-in user it posts objId, content and type, adding
        // replyId when replying to a comment. A logged-out user is sent to the login screen
        // instead.
        if (!TextUtils.isEmpty(etReply.getText().toString())) {
            if (XsjApp.getInstance().isLogin()) {
                BaseReq req = new BaseReq();
                req.addContent("objId", objId);
                req.addContent("content", etReply.getText().toString());
                req.addContent("type", type);
                if (!TextUtils.isEmpty(commentId))
                    req.addContent("replyId", commentId);
                // Disabled so the same text cannot be posted twice while the request is in flight.
                // The callback re-enables it on both outcomes.
                sendReply.setClickable(false);
                showProgress();
                HttpConnection.getInstance().sendPostReq(NetworkApi.TOPIC_COMMENT_ADD, HttpType.POST, CommentResultResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        hideProgress();
                        if (result) {
                            showToast(getString(R.string.comment_success));
                            etReply.setText("");
                            etReply.setHint(getResources().getString(R.string.add_comment));
                            try {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                                        .INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(etReply.getWindowToken(), InputMethodManager
                                        .HIDE_NOT_ALWAYS);
                            } catch (Exception e) {
                                Logger.e("comment", e.toString());
                            }

                            CommentResultResp resp = (CommentResultResp) msgOrBean;
                            if (resp.getComment() != null) {
                                // The new comment goes in at row 0, so only that single insert is
                                // notified.
                                adapter.insertNewComment(resp.getComment());
                                adapter.notifyItemInserted(0);
                                // A false canScroll means the list was empty before this post.
                                if (!canScroll) {
                                    // The keyboard used for this post is still up; its close is
                                    // the next size change.
                                    keyBroadShowing = true;
                                    canScroll = true;
                                }
                                commentNil.setVisibility(View.GONE);

                                // Runs 50 ms later on the list's message queue, so the scroll to
                                // row 0 and the add broadcast come after the insert notification.
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.smoothScrollToPosition(0);
                                        sendAddBroadcast();
                                    }
                                }, 50);
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        // These resets run whatever the result, so a failed post also clears the
                        // typed text and the reply target.
                        sendReply.setClickable(true);
                        commentId = "";
                        etReply.setText("");
                        etReply.setHint(getResources().getString(R.string.add_comment));
                    }
                }, req.getContent());
            } else {
                UIHelper.jumpToLoginIndex(this);
                // Only the logged-in path disables the button, so this call just keeps it enabled.
                sendReply.setClickable(true);
            }
        }
    }

    @Override
    protected void onStop() {
        // Hides the keyboard only if it is tracked as open and some view has focus, because the
        // focused view supplies the window token.
        if (keyBroadShowing && getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onStop();
    }

    /**
     * 显示toolbar
     *
     * @return true表示显示
     */
    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_comment;
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * 点击评论回复评论
     *
     * @param name      目标人
     * @param commentId commentId
     */
    @Override
    public void onClickComment(View view, String name, String toUserId, String commentId, int position) {
        // Stores the tapped row's top and its height plus a fixed gap. onSizeChanged uses these
        // values when the keyboard opens.
        commentItemY = (int) view.getY();
        commentItemHeight = view.getMeasuredHeight() + getResources().getDimensionPixelOffset(R.dimen.space_20px);
        // If the comment's target user is the logged-in user, a delete dialog opens. Any other tap
        // toggles the reply keyboard.
        if (XsjApp.getInstance().getUserInfo() != null && XsjApp.getInstance().getUserInfo().getUserId() != null && XsjApp.getInstance().getUserInfo().getUserId().equals(toUserId)) {
            CommentActionDialog dialog = new CommentActionDialog(CommentActivity.this, R.style.reportdialog);
            dialog.setText(getResources().getString(R.string.delete));
            // Action 0 goes with the delete text, while onLongClickComment uses action 1 with the
            // report text.
            dialog.setAction(0);
            dialog.setObjId(commentId);
            dialog.setPosition(position);
            dialog.setDeleteCallback(this);
            dialog.show();
        } else {
            // With the keyboard closed, the tap sets the reply target and hint and forces the
            // keyboard open. The resulting root resize then scrolls the row into view.
            if (!keyBroadShowing) {
                etReply.setHint("回复：" + name);
                this.commentId = commentId;
                etReply.setFocusable(true);
                etReply.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etReply, InputMethodManager.SHOW_FORCED);
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
                this.commentId = "";
                etReply.setText("");
                etReply.setHint(getResources().getString(R.string.add_comment));
            }
        }

    }

    /**
     * A long press on someone else's comment, or by a logged-out user or one without an id, opens
     * a report dialog. On the user's own comment nothing opens. It always returns 0.
     */
    @Override
    public int onLongClickComment(String name, String userId, String commentId, int position) {
        CommentActionDialog dialog = new CommentActionDialog(CommentActivity.this, R.style.reportdialog);
        if (XsjApp.getInstance().getUserInfo() != null) {
            if (XsjApp.getInstance().getUserInfo().getUserId() != null) {
                if (XsjApp.getInstance().getUserInfo().getUserId().equals(userId)) {
                    return 0;
                } else {
                    dialog.setText(getResources().getString(R.string.report));
                }
            } else {
                dialog.setText(getResources().getString(R.string.report));
            }
        } else {
            dialog.setText(getResources().getString(R.string.report));
        }

        dialog.setReportType("1");
        dialog.setAction(1);
        dialog.setObjId(commentId);
        dialog.setPosition(position);
        dialog.setDeleteCallback(this);
        dialog.show();
        return 0;
    }

    /**
     * 删除评论
     *
     * @param position 评论位置
     * @param objId    评论id
     */
    @Override
    public void deleteCallBack(int position, String objId) {
        // Positions past the end are ignored. After the removal, fewer than two rows means only
        // the footer is left, so the empty image is shown.
        if (position < adapter.getItemCount()) {
            adapter.notifyItemRemoved(position);
            adapter.removeCommentById(objId);
            sendDelBroadcast();
            if (adapter.getItemCount() < 2) {
                commentNil.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sent after a successful post, with the object id under "bundle_topic_id". sendDelBroadcast
     * does the same for deletions.
     */
    private void sendAddBroadcast() {
        Intent intent = new Intent("comment_add_action");
        intent.putExtra("bundle_topic_id", objId);
        sendBroadcast(intent);
    }

    private void sendDelBroadcast() {
        Intent intent = new Intent("comment_del_action");
        intent.putExtra("bundle_topic_id", objId);
        sendBroadcast(intent);
    }
}
