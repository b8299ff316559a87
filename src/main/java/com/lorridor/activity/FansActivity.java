/*
 * Shows the list returned by MY_FANS in a paged list with pull-to-refresh. initData loads or
 * reloads the first page, loadMore appends later pages using the wp cursor, and the shared
 * isLoading flag keeps only one request running at a time. A receiver registered in onCreate and
 * removed in onDestroy updates a row's followed state when a follow or unfollow broadcast names
 * that row's media id. An empty first page shows a tip, and tapping it opens the contribute page.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.adapter.FansAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.FansResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class FansActivity extends BaseActivity {
    private FansAdapter adapter;
    private LinearLayoutManager llm;
    private View noneTip;
    private String wp;
    private boolean isEnd;
    private boolean isLoading;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private MyReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTextTitle(getString(R.string.fans_list));
        // One receiver handles both the follow and unfollow actions. onDestroy unregisters it.
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter("follow_action");
        filter.addAction("unfollow_action");
        registerReceiver(receiver, filter);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only while the first row sits exactly at the top of the list.
                // Any scroll offset lets the list scroll instead.
                return llm != null && llm.findFirstVisibleItemPosition() == 0 && llm.getChildCount() > 0 && llm.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reuses initData, which replaces the list. If a load is already
                // running, initData only ends the refresh animation.
                initData();
            }
        });
        adapter = new FansAdapter(this);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more when the last visible position passes the third-to-last item. For
                // example, with 20 items that is position 18 or later. Lists of one row or fewer
                // never page.
                if (!isEnd && adapter.getItemCount() > 1 && llm.findLastVisibleItemPosition() > llm.getItemCount() - 3 && !isLoading) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        recyclerView.setAdapter(adapter);

        noneTip = findViewById(R.id.ll_no_message_tip);
        findViewById(R.id.iv_empty_image).setVisibility(View.GONE);
        TextView tvEmptyTip = (TextView) findViewById(R.id.tv_no_message_tip);
        String noFansTip = getString(R.string.empty_fans_tip);
        SpannableStringBuilder style = new SpannableStringBuilder(noFansTip);
        // Colours the characters from 11 before the end up to 6 before the end of the tip. The
        // string must have at least 11 characters, or setSpan throws.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                noFansTip.length() - 11, noFansTip.length() - 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvEmptyTip.setText(style);
        tvEmptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToContributeQAPage(FansActivity.this);
            }
        });
        noneTip.setVisibility(View.GONE);
    }

    /**
     * Appends the next page, requested with the current wp. It notifies only the new rows, or just
     * the last row when the page is empty.
     */
    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.MY_FANS, FansResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        FansResp resp = (FansResp) msgOrBean;
                        wp = resp.getWp();
                        isEnd = resp.isEnd();
                        adapter.setEnd(isEnd);
                        if (resp.getMedias() != null && resp.getMedias().size() > 0) {
                            // start is read before adding, so the range begins at the old count.
                            // For example, 10 rows plus 5 new ones inserts positions 10 to 14.
                            int start = adapter.getItemCount();
                            adapter.addFanItems(resp.getMedias());
                            adapter.notifyItemRangeInserted(start, resp.getMedias().size());
                        } else {
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    // Cleared on every response, so a later scroll can retry after a failure.
                    isLoading = false;
                }
            }, new BasicNameValuePair("wp", wp));
        }
    }

    @Override
    public void initData() {
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.MY_FANS, FansResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        FansResp resp = (FansResp) msgOrBean;
                        wp = resp.getWp();
                        isEnd = resp.isEnd();
                        if (resp.getMedias() != null && resp.getMedias().size() > 0) {
                            adapter.setFanItems(resp.getMedias());
                            noneTip.setVisibility(View.GONE);
                        } else {
                            // A non-null empty list still replaces the old rows, while a null one
                            // leaves them in place. The empty tip shows in both cases.
                            if (resp.getMedias() != null) {
                                adapter.setFanItems(resp.getMedias());
                            }
                            noneTip.setVisibility(View.VISIBLE);
                        }
                        adapter.setEnd(isEnd);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    ptrClassicFrameLayout.refreshComplete();
                    isLoading = false;
                }
            });
        } else {
            ptrClassicFrameLayout.refreshComplete();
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

    /**
     * Finds the row for the broadcast's media id and sets its followed flag. A negative position,
     * meaning the id is not in the list, is ignored.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String mediaId = intent.getStringExtra("bundle_media_id");
            if ("follow_action".equals(action)) {
                // 关注成功广播
                if (adapter != null) {
                    int position = adapter.getPositionById(mediaId);
                    if (position >= 0) {
                        adapter.setFanFollowed(position, true);
                        adapter.notifyItemChanged(position);
                    }
                }
            } else if ("unfollow_action".equals(action)) {
                // 取消关注成功广播
                if (adapter != null) {
                    int position = adapter.getPositionById(mediaId);
                    if (position >= 0) {
                        adapter.setFanFollowed(position, false);
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        }
    }
}
