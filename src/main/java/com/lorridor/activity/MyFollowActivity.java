/*
 * Shows the media the user follows, fetched from NetworkApi.MEDIA_MY_FOLLOW, in a pull-to-refresh
 * list with a tip for the empty case. initData fetches the first page and replaces the adapter's
 * list. The adapter is given this activity as its load-more and unfollow listener, so onLoadMore
 * appends the page named by wp and unFollow drops a row. Follow and unfollow broadcasts set
 * hasNewData, and onResume turns that flag into a scroll to the top plus an automatic refresh. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorridor.R;
import com.lorridor.adapter.MyFollowAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.MediaMyFollowResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.utils.ItemDivider;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MyFollowActivity extends BaseActivity implements OnLoadMoreListener, MyFollowAdapter.OnUnFollowListener {
    private RecyclerView recyclerView;
    private  LinearLayoutManager   llm;
    private  PtrClassicFrameLayout ptrClassicFrameLayout;
    private  MyFollowAdapter adapter;
    private  boolean isLoading;
    private  boolean isEnd;
    private  View    noneTip;
    private String wp ;
    private MyReceiver receiver;
    /**
     * Set by either broadcast and cleared only after a successful initData, so a failed refresh is
     * tried again on the next onResume.
     */
    private boolean hasNewData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_follow);
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter("follow_action");
        filter.addAction("unfollow_action");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void initData() {
        // Does not check or set isLoading and sends no wp, so it always asks for the first page.
        showProgress();
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_MY_FOLLOW, MediaMyFollowResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean isSuccess, Object msgOrBean) {
                if (isSuccess) {
                    MediaMyFollowResp resp = (MediaMyFollowResp) msgOrBean;
                    isEnd = resp.isEnd();
                    wp = resp.getWp();
                    // A non-empty reply shows the list and replaces its entries; a null or empty
                    // one hides the list, shows the tip and leaves the adapter untouched.
                    if (resp.getMedias() != null && resp.getMedias().size() != 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noneTip.setVisibility(View.GONE);
                        adapter.setMediaEntities(resp.getMedias());
                        adapter.setEnd(isEnd);
                        adapter.notifyDataSetChanged();
                    } else {
                        noneTip.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    hasNewData = false;
                } else {
                    showToast(msgOrBean.toString());
                }
                hideProgress();
                ptrClassicFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // autoRefresh opens the pull header and runs initData through onRefreshBegin; scrolling to
        // position 0 first puts the list where a refresh is allowed.
        if (hasNewData) {
            llm.scrollToPosition(0);
            ptrClassicFrameLayout.autoRefresh();
        } else if (ptrClassicFrameLayout.isRefreshing()) {
            ptrClassicFrameLayout.refreshComplete();
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list has items and its first row sits at the
                // very top.
                return llm.getItemCount() > 0 && llm.findFirstVisibleItemPosition() == 0 &&
                        llm.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new ItemDivider(getApplicationContext(), R.drawable.divider_color_d));
        // With no item animator, the removal notified in unFollow and the full redraws after each
        // page are applied without animation.
        recyclerView.setItemAnimator(null);
        noneTip = findViewById(R.id.ll_no_message_tip);
        noneTip.setVisibility(View.GONE);
        adapter = new MyFollowAdapter(MyFollowActivity.this);
        // The adapter drives both paging and unfollowing through these two callbacks.
        adapter.setOnLoadMoreListener(this);
        adapter.setOnUnFollowListener(this);
        llm = new LinearLayoutManager(MyFollowActivity.this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadMore() {
        if (isLoading) {
            return;
        }
        // TextUtils.isEmpty covers both null and "", so a missing cursor marks the list as ended
        // and sends no request.
        if (TextUtils.isEmpty(wp)) {
            isEnd = true;
        } else {
            if (isEnd) {
                return;
            }
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_MY_FOLLOW, MediaMyFollowResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean isSuccess, Object msgOrBean) {
                    if (isSuccess) {
                        MediaMyFollowResp resp = (MediaMyFollowResp) msgOrBean;
                        isEnd = resp.isEnd();
                        wp = resp.getWp();
                        // The returned entries are appended, then the whole list is redrawn.
                        adapter.addMediaEndtiies(resp.getMedias());
                        adapter.setEnd(isEnd);
                        adapter.notifyDataSetChanged();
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
        return R.layout.activity_my_follow;
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    public void unFollow(int position) {
        // Takes an adapter position, reports the row's removal, then drops the entry at that
        // position.
        adapter.notifyItemRemoved(position);
        adapter.removeMediaByPosition(position);
    }

    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("follow_action".equals(action)) {
                // A follow elsewhere means the list will have content, so it is shown ahead of the
                // refresh that onResume will start.
                noneTip.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                hasNewData = true;
            } else if ("unfollow_action".equals(action)) {
                // Ignores a broadcast that arrives before init has built the adapter.
                if (adapter == null) {
                    return;
                }
                hasNewData = true;
                // When getRealItemCount reports zero, the tip replaces the list; either way
                // hasNewData makes onResume refresh.
                if (adapter.getRealItemCount() == 0) {
                    noneTip.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noneTip.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
