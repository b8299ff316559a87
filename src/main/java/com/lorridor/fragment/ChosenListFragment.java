/*
 * Shows a paged vertical list of goods for one category tag, fetched from the CATEGORY_INDEX
 * endpoint. The first load runs only after three things hold: the host has set a tag, the fragment
 * has been made visible, and the view has been built. That load replaces the list, passes any
 * returned theme menus to a LoadDataListener and scrolls to the top. Later pages are requested as
 * the user nears the bottom, sending back the wp cursor from the previous response and appending
 * the results. The isLoading flag keeps to one request at a time, and a broadcast receiver adjusts
 * favourite counts on matching items between onCreate and onDestroy.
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

import com.lorridor.R;
import com.lorridor.adapter.ChosenListAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.ThemeInfo;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.CategoryIndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.utils.BackTopListener;
import com.lorridor.ui.widget.RecyclerDivider;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.io.Serializable;
import java.util.List;

public class ChosenListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ChosenListAdapter adapter;
    private LinearLayoutManager llm;
    /**
     * isEnd mirrors the server's last-page flag and stops scroll-driven paging. isLoading is set
     * before each request and cleared only in that request's callback.
     */
    private boolean isLoading, isEnd;
    private ImageView ivBackTop, ivHistory;
    private BackTopListener backTopListener;
    /**
     * wp is the paging cursor taken from each response and sent with the next loadMore. tag is
     * sent with every request, and loadData does nothing while it is empty.
     */
    private String wp, tag;
    /**
     * True when onCreate got a saved state, which stops onCreateView from fetching again because
     * the items come back through onViewStateRestored instead.
     */
    private boolean isReloadFragment;
    /**
     * Set on first visibility and never cleared, so hiding the fragment later does not block
     * loadData.
     */
    private boolean isPrepared;
    private boolean isDataLoaded;
    /**
     * Kept across view destruction so the same hierarchy and adapter are reused when the view is
     * recreated.
     */
    private View rootView;
    /**
     * Set by the host; loadData shows the progress indicator only when this is below 1 and the
     * list has fewer than two rows.
     */
    private int positionTag;
    private LoadDataListener loadDataListener;
    private ChosenListReceiver receiver;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before initViews has created the adapter. The item list is stored as a
        // Serializable, so the adapter's list must actually implement it.
        if (adapter != null) {
            outState.putBoolean("is_end", isEnd);
            outState.putString("wp", wp);
            outState.putString("tag", tag);
            outState.putInt("position_tag", positionTag);
            outState.putSerializable("items", (Serializable) adapter.getItems());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            isEnd = savedInstanceState.getBoolean("is_end");
            wp = savedInstanceState.getString("wp");
            tag = savedInstanceState.getString("tag");
            positionTag = savedInstanceState.getInt("position_tag");
            // Paging fields are restored even without an adapter, but items are only pushed back
            // once the view exists.
            if (adapter != null) {
                adapter.setIsEnd(isEnd);
                adapter.setItems((List) savedInstanceState.getSerializable("items"));
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new ChosenListReceiver();
        isReloadFragment = savedInstanceState != null;
        IntentFilter intentFilter = new IntentFilter("favorite_add_action");
        intentFilter.addAction("favorite_del_action");
        // Registered on the activity, so onDestroy must unregister it; otherwise the activity
        // keeps a reference to this fragment.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_single_goods, container, false);
            initViews(rootView);
        } else {
            // A view can have only one parent, so the cached rootView is detached from the old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        // Marks the view as ready for loadData. A list with fewer than two rows counts as not yet
        // loaded.
        isDataLoaded = true;
        if (adapter != null && adapter.getItemCount() < 2 && !isReloadFragment)
            loadData();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isPrepared = true;
            // Becoming visible triggers a fetch only when the list is still nearly empty;
            // returning to an already filled page does not reload it.
            if (adapter != null && adapter.getItemCount() < 2) {
                loadData();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The floating buttons are hidden on pause, so they do not reappear stale on resume.
        if (ivBackTop != null) ivBackTop.setVisibility(View.GONE);
        if (ivHistory != null) ivHistory.setVisibility(View.GONE);
    }

    private void initViews(View v) {
        ivHistory = (ImageView) v.findViewById(R.id.iv_feedback);
        ivHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(getActivity());
            }
        });
        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBackTop.setVisibility(View.GONE);
                ivHistory.setVisibility(View.GONE);
                if (backTopListener != null) backTopListener.onBackTop();
                recyclerView.smoothScrollToPosition(0);
                // After the smooth scroll starts, a hard jump 600 ms later puts the list at
                // position 0 wherever the animation has reached.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pages when the last visible position passes itemCount - 3. For example, with 20
                // rows, reaching position 18 or 19 calls loadMore. Requiring more than two rows
                // stops an empty list from paging.
                if (!isEnd && adapter != null && adapter.getItemCount() > 2 && llm.findLastVisibleItemPosition() > llm.getItemCount() - 3) {
                    loadMore();
                }
                onScroll(llm.findFirstVisibleItemPosition(), dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        recyclerView.addItemDecoration(new RecyclerDivider(getActivity()));
        adapter = new ChosenListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void onScroll(int firstVisibleItem, int scrollY) {
        // Buttons show only while scrolling up (dy negative) with the first visible row past index
        // 2. For example, first row 5 and dy -12 shows them; any zero or downward scroll hides
        // them.
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivHistory.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivHistory.setVisibility(View.GONE);
        }
    }


    public void loadData() {
        // All four conditions must hold. If a call arrives while a request is in flight, it is
        // dropped rather than queued.
        if (isPrepared && isDataLoaded && !isLoading && !TextUtils.isEmpty(tag)) {
            if (adapter.getItemCount() < 2 && positionTag < 1)
                showProgress();
            isLoading = true;

            HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_INDEX, CategoryIndexResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        isDataLoaded = true;
                        CategoryIndexResp resp = (CategoryIndexResp) msgOrBean;
                        // Theme menus are forwarded only on this initial load; loadMore ignores
                        // them.
                        if (resp.getThemeInfos() != null && loadDataListener != null) {
                            loadDataListener.onLoadMenus(resp.getThemeInfos());
                        }
                        if (resp.getSingleGoodsResp() != null) {
                            isEnd = resp.getSingleGoodsResp().isEnd();
                            wp = resp.getSingleGoodsResp().getWp();
                            adapter.setIsEnd(isEnd);
                            // An empty or missing page keeps the current items, but isEnd and wp
                            // are still updated from the response.
                            if (resp.getSingleGoodsResp().getSingleGoods() != null && resp.getSingleGoodsResp().getSingleGoods().size() > 0) {
                                adapter.setItems(resp.getSingleGoodsResp().getSingleGoods());
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Scrolling is guarded and failures are only logged, so the remaining
                        // cleanup below still runs.
                        try {
                            recyclerView.scrollToPosition(0);
                        } catch (Exception e) {
                            Logger.e(getClass().getSimpleName(), e.toString());
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    // Runs on both success and failure, so the spinner and isLoading are always
                    // reset and onLoadComplete is reported either way.
                    hideProgress();
                    isLoading = false;
                    if (loadDataListener != null) {
                        Logger.i("ChosenListFragment", "onLoadComplete");
                        loadDataListener.onLoadComplete();
                    }
                }
            }, new BasicNameValuePair("tag", tag));
        }
    }

    private void loadMore() {
        // Shares isLoading with loadData, so a page request cannot overlap the initial load.
        if (!isLoading) {
            isLoading = true;
            BasicNameValuePair[] basicNameValuePair = {
                    new BasicNameValuePair("tag", tag),
                    new BasicNameValuePair("wp", wp)
            };
            HttpConnection.getInstance().sendReq(NetworkApi.CATEGORY_INDEX, CategoryIndexResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        CategoryIndexResp resp = (CategoryIndexResp) msgOrBean;
                        if (resp.getSingleGoodsResp() != null) {
                            isEnd = resp.getSingleGoodsResp().isEnd();
                            wp = resp.getSingleGoodsResp().getWp();
                            adapter.setIsEnd(isEnd);
                            if (resp.getSingleGoodsResp().getSingleGoods() != null && resp.getSingleGoodsResp().getSingleGoods().size() > 0) {
                                // start is the row count before appending, so the insert
                                // notification covers exactly the new rows. For example, 10
                                // existing rows plus 5 new ones notify positions 10 to 14.
                                int start = adapter.getItemCount();
                                adapter.addItems(resp.getSingleGoodsResp().getSingleGoods());
                                adapter.notifyItemRangeInserted(start, resp.getSingleGoodsResp().getSingleGoods().size());
                            } else {
                                // With no new items, only the last row is redrawn after setIsEnd
                                // has changed the adapter's end state.
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    hideProgress();
                    isLoading = false;
                }
            }, basicNameValuePair);
        }
    }

    /**
     * Returns true only when position 0 is the first visible row and its top edge sits exactly at
     * 0. An empty list or no layout manager gives false.
     */
    public boolean isOnTop() {
        boolean isOnTop = false;
        if (llm != null && llm.getItemCount() > 0 && llm.findFirstVisibleItemPosition() == 0)
            Logger.i("isOnTop", "" + llm.getChildAt(0).getTop());
        if (llm != null && llm.getItemCount() > 0 && llm.findFirstVisibleItemPosition() == 0
                && llm.getChildAt(0).getTop() == 0) {
            isOnTop = true;
        }
        return isOnTop;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPositionTag() {
        return positionTag;
    }

    public void setPositionTag(int positionTag) {
        this.positionTag = positionTag;
    }

    public void setBackTopListener(BackTopListener backTopListener) {
        this.backTopListener = backTopListener;
    }

    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    /**
     * Lets the host clear the view-ready flag so loadData stays idle until onCreateView or a
     * successful response sets it again.
     */
    public void setDataLoaded(boolean dataLoaded) {
        isDataLoaded = dataLoaded;
    }

    /**
     * Implemented by the host. onLoadMenus receives theme menus from a successful initial load,
     * and onLoadComplete fires after every initial load attempt.
     */
    public interface LoadDataListener {
        public void onLoadMenus(List<ThemeInfo> themeInfos);

        public void onLoadComplete();
    }


    /**
     * Ignores intents lacking an action or an item_id. Otherwise it raises or lowers the favourite
     * count of the item with that id in the adapter.
     */
    class ChosenListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String id = intent.getStringExtra("item_id");
                if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(id)) {
                    if (action.equals("favorite_add_action")) {
                        if (adapter != null) adapter.addItemFavCount(id);
                    } else if (action.equals("favorite_del_action")) {
                        if (adapter != null) adapter.delItemFavCount(id);
                    }
                }
            }
        }
    }
}
