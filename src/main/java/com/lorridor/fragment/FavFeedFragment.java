/*
 * Shows the user's favorited feeds in a pull-to-refresh list. When logged in, it pages them from
 * the server; otherwise it reads locally stored favorite ids in pages of PAGE_COUNT and posts them
 * to the server to fetch the feed bodies. loadData picks the mode, pull-to-refresh resets the
 * paging state before calling it, and scrolling to the last item pages further through
 * loadLocalData(true) or loadMore. Both modes share isLoading, so only one request runs at a time,
 * and isEnd, which stops paging. A broadcast receiver lives from onCreate to onDestroy, reloading
 * after login and dropping feeds whose favorite was deleted elsewhere.
 */
package com.lorridor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.FeedStreamAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.FeedWall;
import com.lorridor.database.dao.TopicFavDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Arrays;
import java.util.List;

public class FavFeedFragment extends BaseFragment {

    /**
     * Limit for each local id read; a read that returns fewer ids than this marks the local list
     * as finished.
     */
    private static final int PAGE_COUNT = 20;

    private FavFeedReceiver receiver;
    private View rootView;
    private ImageView ivFeedBack;
    private ImageView ivBackTop;
    private TextView emptyTip;
    private LinearLayout llLoginTip;

    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    private FeedStreamAdapter adapter;
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    /**
     * Set just before a request is sent and cleared in its callback, so scroll events that fire
     * again while a page is in flight are ignored.
     */
    private boolean isLoading;
    /**
     * In local mode it comes from the size of the last id read; in server mode it comes from the
     * response's end flag.
     */
    private boolean isEnd;
    /**
     * Paging token taken from each server response and sent back as the "wp" parameter of the next
     * loadMore request.
     */
    private String wp;
    /**
     * Local-mode offset into the stored favorites, counted in ids already read. Pull-to-refresh
     * resets it to 0 so the first page is read again.
     */
    private int offsets = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter covers exactly the three actions that FavFeedReceiver handles.
        receiver = new FavFeedReceiver();
        IntentFilter filter = new IntentFilter("user_login_action");
        filter.addAction("feed_fav_del_action");
        filter.addAction("topic_favorite_del_action");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity used for registration in onCreate.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a recreated view keeps its list, and data
        // loads only on the first inflate.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_topic_fav, container, false);
            initViews(rootView);
            loadData();
        }
        // A view can have only one parent, so the cached view is detached from its previous
        // container before being returned; otherwise adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) parent.removeView(rootView);

        return rootView;
    }

    private void initViews(View v) {
        emptyTip = (TextView) v.findViewById(R.id.tv_empty);
        emptyTip.setVisibility(View.GONE);
        llLoginTip = (LinearLayout) v.findViewById(R.id.ll_login_tip);
        llLoginTip.setVisibility(View.GONE);
        TextView tvLogin = (TextView) v.findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToLoginIndex(getActivity());
            }
        });
        ptrClassicFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            // Refresh is allowed when the list is empty or scrolled to the very top
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean result = true;
                // With no feeds, refresh is always allowed. Otherwise the first item must be
                // visible with its top at 0. For example, scrolling down 5 px leaves the top at
                // -5, so the pull is handed to the list instead.
                if (adapter.getFeedsCount() >= 1) {
                    if (llm.findFirstVisibleItemPosition() == 0) {
                        View firstView = llm.findViewByPosition(0);
                        if (firstView != null && firstView.getTop() == 0) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                }
                return result;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Both values must be reset first; otherwise loadLocalData would resume at the old
                // offset, or return at once after the last page.
                offsets = 0;
                isEnd = false;
                loadData();
            }
        });
        // Lets the library keep the header's last-refresh time under this fragment.
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new FeedStreamAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onScroll(llm.findFirstVisibleItemPosition(), dy);
                // The condition holds when the last visible position is past getItemCount() - 2,
                // which means the final adapter item is on screen. For example, with 21 items it
                // fires once position 20 shows.
                if (!isEnd && adapter.getFeedsCount() > 0 && llm.findLastVisibleItemPosition() > adapter.getItemCount() - 2) {
                    // Login state is checked on every scroll, so paging follows a login that
                    // happened since the first load.
                    if (!XsjApp.getInstance().isLogin()) {
                        loadLocalData(true);
                    } else {
                        loadMore();
                    }
                }
            }
        });
        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both floating buttons are hidden before the smooth scroll to the top starts.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
            }
        });
        ivFeedBack = (ImageView) v.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(getActivity());
            }
        });
    }

    private void loadData() {
        if (XsjApp.getInstance().isLogin()) {
            loadNetData();
        } else {
            loadLocalData(false);
        }
    }

    private void loadLocalData(final boolean isLoadMore) {
        // Even when it returns early, it completes the refresh so the pull header does not stay
        // open.
        if (isLoading || isEnd) {
            ptrClassicFrameLayout.refreshComplete();
            return;
        }
        // Reads up to PAGE_COUNT ids, skipping the first offsets ids.
        final List<String> topicIds = TopicFavDao.getInstance().getFavItemIds(PAGE_COUNT, offsets);
        // For example, 20 ids returned means more may follow, while 7 means this is the last page.
        isEnd = topicIds.size() < PAGE_COUNT;
        if (!isLoadMore) {
            // An empty first page clears the list and shows the empty tip without any network
            // request.
            if (topicIds.size() == 0) {
                adapter.setFeeds(null);
                ptrClassicFrameLayout.setBackgroundColor(getResources().getColor(R.color.bkg_a));
                ptrClassicFrameLayout.refreshComplete();
                llLoginTip.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                emptyTip.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            // An empty later page happens when the previous page was exactly full. The adapter is
            // marked as ended and its last item is redrawn.
            if (topicIds.size() == 0) {
                adapter.setIsEnd(true);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                emptyTip.setVisibility(View.GONE);
                return;
            }
        }

        BaseReq req = new BaseReq();
        // The ids are copied into an array so Arrays.toString sends them as one bracketed,
        // comma-separated string in "feedIds".
        String[] itemIds = new String[topicIds.size()];
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = topicIds.get(i);
        }
        // A spinner is shown when the list has nothing to display yet.
        if (adapter.getItemCount() < 1) {
            showProgress();
        }

        isLoading = true;
        if (!isLoadMore) {
            showProgress();
        }
        req.addContent("feedIds", Arrays.toString(itemIds));
        HttpConnection.getInstance().sendPostReq(NetworkApi.GET_MY_LOCAL_FAV_FEED_ITEMS, HttpType.POST, FeedWall.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                // offsets only advances on a successful, non-null response, so a failed request
                // reads the same ids again on the next attempt.
                if (result) {
                    FeedWall resp = (FeedWall) msgOrBean;
                    if (resp != null) {
                        isEnd = topicIds.size() < PAGE_COUNT;
                        if (!isLoadMore) {
                            adapter.setIsEnd(isEnd);
                            adapter.setFeeds(resp.getFeeds());
                            adapter.notifyDataSetChanged();
                            emptyTip.setVisibility(View.GONE);
                        } else {
                            adapter.setIsEnd(isEnd);
                            // New feeds are appended after the current items, and only that range
                            // is notified.
                            int start = adapter.getItemCount();
                            adapter.addFeeds(resp.getFeeds());
                            adapter.notifyItemRangeInserted(start, resp.getFeeds().size());
                        }
                        // The offset advances by the number of ids read from the local store.
                        offsets += topicIds.size();
                    } else {
                        Logger.error("style list resp is null");
                    }
                } else {
                    showToast(msgOrBean.toString());
                }
                // Whatever the outcome, the spinner, the loading flag and the pull header are all
                // reset here.
                hideProgress();
                isLoading = false;
                ptrClassicFrameLayout.refreshComplete();
            }
        }, req.getContent());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the adapter when the view has been built.
        if (adapter != null) adapter.onPause();
    }

    /**
     * Fetches the first server page with no paging token and replaces the adapter's feeds. When
     * the response has no feeds, the adapter is left as is and the empty tip is shown.
     */
    private void loadNetData() {
        llLoginTip.setVisibility(View.GONE);
        if (!isLoading) {
            isLoading = true;
            // A spinner is shown only when the adapter holds fewer than two items.
            if (adapter.getItemCount() < 2) {
                showProgress();
            }
            HttpConnection.getInstance().sendReq(NetworkApi.GET_MY_FEED_FAV_ITEMS, FeedWall.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        FeedWall resp = (FeedWall) msgOrBean;
                        if (resp != null) {
                            wp = resp.getWp();
                            // The end flag and the token for the next page come from the server,
                            // not from counting items.
                            isEnd = resp.isEnd();
                            adapter.setIsEnd(isEnd);
                            if (resp.getFeeds() != null && resp.getFeeds().size() > 0) {
                                adapter.setFeeds(resp.getFeeds());
                                adapter.notifyDataSetChanged();
                                emptyTip.setVisibility(View.GONE);
                            } else {
                                emptyTip.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Logger.error("style resp is null.");
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    ptrClassicFrameLayout.refreshComplete();
                    isLoading = false;
                    hideProgress();
                }
            });
        }
    }

    /**
     * Requests the next server page using the wp token saved from the previous response. It then
     * stores the new token and end flag before appending.
     */
    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.GET_MY_FEED_FAV_ITEMS, FeedWall.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        FeedWall resp = (FeedWall) msgOrBean;
                        wp = resp.getWp();
                        isEnd = resp.isEnd();
                        adapter.setIsEnd(isEnd);
                        if (resp.getFeeds() != null && resp.getFeeds().size() > 0) {
                            int start = adapter.getItemCount();
                            adapter.addFeeds(resp.getFeeds());
                            adapter.notifyItemRangeInserted(start, resp.getFeeds().size());
                        } else {
                            // With no new feeds, only the last item is redrawn so it reflects the
                            // updated end flag.
                            adapter.notifyItemChanged(adapter.getItemCount() - 1);
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    ptrClassicFrameLayout.refreshComplete();
                    isLoading = false;
                }
            }, new BasicNameValuePair("wp", wp));
        }

    }

    /**
     * The back-to-top and history buttons appear only while scrolling up (negative dy) with the
     * first visible position above 2. For example, dy = -12 at position 5 shows them, while any
     * downward scroll or a position of 2 or less hides them.
     */
    public void onScroll(int firstVisibleItem, int scrollY) {
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the adapter. The login handler calls this before reloading so the earlier list is
     * not kept.
     */
    public void clean() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshData() {
        loadData();
    }

    /**
     * Keeps the list in step with logins and with favorite deletions broadcast from other screens.
     */
    class FavFeedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if ("user_login_action".equals(action)) {
                // Nothing happens on this action unless the user is now logged in.
                if (XsjApp.getInstance().isLogin()) {
                    clean();
                    refreshData();
                }
            } else if ("feed_fav_del_action".equals(action)) {
                // Feed deletions carry the id in "feedId". The list changes only when the adapter
                // reports that it removed an item.
                String id = intent.getStringExtra("feedId");
                if (adapter.removeItemById(id)) {
                    if (adapter.getFeedsCount() == 0) {
                        llLoginTip.setVisibility(View.GONE);
                        emptyTip.setVisibility(View.VISIBLE);
                    }
                    // The full-list notify is posted to run 10 ms later on the RecyclerView rather
                    // than immediately.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 10);
                }
            } else if ("topic_favorite_del_action".equals(action)) {
                // Topic deletions carry the id in "bundle_topic_id", and an empty id is skipped
                // before touching the adapter.
                String id = intent.getStringExtra("bundle_topic_id");
                if (!TextUtils.isEmpty(id) && adapter.removeItemById(id)) {
                    if (adapter.getFeedsCount() == 0) {
                        llLoginTip.setVisibility(View.GONE);
                        emptyTip.setVisibility(View.VISIBLE);
                    }
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 10);
                }
            }
        }
    }
}
