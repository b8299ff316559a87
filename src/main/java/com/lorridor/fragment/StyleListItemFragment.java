/*
 * Shows a vertical list of style items and grows it page by page. Scrolling to the last position
 * calls loadMore, whose callback stores the next cursor and end flag and appends the page to the
 * adapter. Initial items, cursor and end flag come in through setStyles, setWp and setIsEnd, and
 * refreshUI redraws the list; whatever was set before the views existed is picked up when
 * initViews builds the adapter. A receiver registered in onCreate and unregistered in onDestroy
 * updates favourite marks when add or delete broadcasts arrive.
 */
package com.lorridor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.StyleListItemAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.StyleListItem;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.StyleListResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Paged list of styles. Each further page is fetched with request 539 and the cursor wp. It also
 * reacts to favorite add and delete broadcasts.
 */
public class StyleListItemFragment extends BaseFragment {

    /**
     * Inflated once and reused whenever the fragment's view is recreated.
     */
    private View rootView;

    private RecyclerView recyclerView;
    private StyleListItemAdapter adapter;
    private LinearLayoutManager llm;

    /**
     * Paging cursor sent as the wp parameter. It stays null until setWp or a successful response
     * sets it, and each response replaces it.
     */
    private String wp;
    /**
     * True from the moment a request is sent until its callback runs, so the many onScrolled calls
     * during a fetch start no second request.
     */
    private boolean isLoading;
    private boolean isEnd;

    /**
     * Items given to setStyles, minus any repeated style ids. styleIds holds the ids in this list
     * for the duplicate check.
     */
    private List<StyleListItem> styles = new ArrayList<StyleListItem>();
    private Set<String> styleIds = new HashSet<String>();

    private ImageView ivBackTop;

    private boolean hasInitData = false;
    /**
     * Lets onDestroy unregister only a receiver that onCreate actually registered. Unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean hasRegisterReceiver = false;

    private FavStyleReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasRegisterReceiver) {
            receiver = new FavStyleReceiver();
            IntentFilter filter = new IntentFilter("style_favorite_del_action");
            filter.addAction("style_favorite_add_action");
            getActivity().registerReceiver(receiver, filter);
            hasRegisterReceiver = true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("StyleListItemFragment", "destroy");
        if (hasRegisterReceiver) {
            getActivity().unregisterReceiver(receiver);
            hasRegisterReceiver = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and wire up the views only on the first call; later calls reuse the same tree,
        // adapter and scroll listener.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_style_list_item, container, false);
            initViews(rootView);
        }
        // A reused rootView may still hang on the old container. A view can have only one parent,
        // and returning it while attached would make the framework's addView throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        llm = new LinearLayoutManager(getActivity());
        // The adapter receives the styles list and the current isEnd, so data and end state set
        // before the views existed appear here.
        adapter = new StyleListItemAdapter(getActivity(), "");
        adapter.setStyleListItems(styles);
        adapter.setIsEnd(isEnd);

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisiblePosition = llm.findLastVisibleItemPosition();
                onScroll(lastVisiblePosition, dy);
                // The condition holds only when the last visible position is the final one. With
                // 20 items (positions 0 to 19), a load starts once position 19 is visible.
                if (lastVisiblePosition > (adapter.getItemCount() - 2) && !isLoading && !isEnd) {
                    loadMore();
                }
            }
        });

        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBackTop.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                // After 600 ms, jump straight to position 0. This reaches the top even if the
                // smooth scroll over a long list has not finished.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        });

        if (styles.size() > 0) {
            hasInitData = true;
        }
    }

    private void loadMore() {
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.STYLE_LIST_REQ, StyleListResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        StyleListResp resp = (StyleListResp) msgOrBean;
                        // Cursor and end flag are stored even when the page is empty, so the next
                        // request continues from the new cursor and an end flag stops further
                        // loads.
                        wp = resp.getWp();
                        isEnd = resp.isEnd();
                        // Only a non-empty page reaches the adapter. Its items are appended
                        // without the styleIds duplicate check that setStyles applies.
                        if (resp.getStyles() != null && resp.getStyles().size() > 0) {
                            adapter.setIsEnd(isEnd);
                            adapter.addStyleListItems(resp.getStyles());
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // On failure msgOrBean carries the message shown as a toast. Since wp is
                        // left unchanged, the next scroll to the bottom requests the same page
                        // again.
                        showToast(msgOrBean.toString());
                    }
                    isLoading = false;
                }
            }, new BasicNameValuePair("wp", wp));
        }
    }

    public void onScroll(int firstVisibleItem, int scrollY) {
        // The button shows only while scrolling toward the top (dy below zero) past position 2.
        // For example, dy = -15 at position 6 shows it, while dy = 0 or any downward scroll hides
        // it.
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
        }
    }

    public void refreshUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when position 0 is the first visible item and its top edge is not above the list;
     * a row scrolled 10 px up has getTop() of -10 and gives false. Returns false before initViews
     * has run.
     */
    public boolean isOnTop() {
        boolean ret = false;
        if (recyclerView != null) {
            int idx = llm.findFirstVisibleItemPosition();
            if (idx == 0) {
                View view = llm.findViewByPosition(idx);
                ret = (view == null || view.getTop() >= 0);
            }
        }
        return ret;
    }

    /**
     * If the adapter does not exist yet, the value is kept and initViews passes it on.
     */
    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
        if (adapter != null) {
            adapter.setIsEnd(isEnd);
        }
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    /**
     * Replaces the content and keeps the first item for each style id, so ids A, B, A give A, B.
     * Null or empty input leaves the list empty. The adapter is not notified here; refreshUI does
     * that.
     */
    public void setStyles(List<StyleListItem> styleListItems) {
        styles.clear();
        styleIds.clear();
        if (styleListItems != null && styleListItems.size() > 0) {
            for (StyleListItem item : styleListItems) {
                if (!styleIds.contains(item.getStyleId())) {
                    styles.add(item);
                    styleIds.add(item.getStyleId());
                } else {
                    try {
                        Logger.debug("has same item:" + item.getStyleId());
                    } catch (Exception e) {
                        Logger.p(e);
                    }
                }
            }
        }
    }

    class FavStyleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String styleId = intent.getStringExtra("bundle_style_id");
                // The favourite mark changes only for a logged-in user, but the list is redrawn
                // for either action. Any other action is ignored.
                if ("style_favorite_del_action".equals(action)) {
                    if (XsjApp.getInstance().isLogin()) {
                        adapter.cancelFavByStyleId(styleId, true);
                    }
                    adapter.notifyDataSetChanged();
                } else if ("style_favorite_add_action".equals(action)) {
                    if (XsjApp.getInstance().isLogin()) {
                        adapter.addFavByStyleId(styleId, true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
