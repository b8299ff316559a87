/*
 * Shows a shop's goods in a paged vertical list. The first page is fetched when the view is first
 * built, and later pages load as the user nears the bottom. The owner must call setShopId before
 * the view is created, because loadData and loadMore return early while shopId is empty. Each
 * response stores the cursor wp and the isEnd flag: loadMore sends wp back, and the scroll
 * listener checks isEnd. The shared isLoading flag keeps one request in flight at a time. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, updates favourite counts in
 * the adapter.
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
import com.lorridor.adapter.ShopGoodsAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.base.BaseFragment;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.SingleGoodsResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.ui.utils.BackTopListener;
import com.lorridor.ui.widget.RecyclerDivider;
import com.lorridor.utils.UIHelper;

public class ShopGoodsFragment extends BaseFragment {

    private View rootView;
    private ImageView ivBackTop, ivFeedBack;
    private RecyclerView recyclerView;
    private LinearLayoutManager llm;
    private ShopGoodsAdapter adapter;
    private BackTopListener listener;

    private String shopId;
    /**
     * Paging cursor from the latest response. loadMore will not run while it is empty, so a
     * response without a cursor stops further paging.
     */
    private String wp;
    /**
     * Set before each request and cleared only in its callback, so scroll events during a fetch
     * cannot start a second one.
     */
    private boolean isLoading;
    private boolean isEnd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity, so broadcasts arrive from creation until onDestroy, even
        // while this fragment has no view.
        receiver = new ShopGoodsReceiver();
        IntentFilter filter = new IntentFilter("favorite_add_action");
        filter.addAction("favorite_del_action");
        getActivity().registerReceiver(receiver,filter);
    }

    private ShopGoodsReceiver receiver;

    class ShopGoodsReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent!=null)
            {
                String action=intent.getAction();
                String itemId=intent.getStringExtra("item_id");
                // Broadcasts without an action or an item id are ignored, because the adapter
                // lookup needs the id.
                if (TextUtils.isEmpty(action)||TextUtils.isEmpty(itemId))return;
                if (action.equals("favorite_add_action"))
                {
                    // The receiver can fire before onCreateView has built the adapter, hence the
                    // null check.
                    if (adapter!=null)
                        adapter.addItemFavCount(itemId);
                }
                else if (action.equals("favorite_del_action"))
                {
                    if (adapter!=null)
                        adapter.delItemFavCount(itemId);
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        if (receiver!=null)
            getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is re-created, so initViews and loadData run
        // only once. On later calls the view is detached from its old parent first, since Android
        // refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_single_goods, container, false);
            initViews(rootView);
            loadData();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    private void initViews(View v) {
        ivFeedBack = (ImageView) v.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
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
                ivFeedBack.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onBackTop();
                }
                // The smooth scroll animates toward the top. The jump 600 ms later makes sure the
                // list ends at position 0 even if the animation has not arrived by then.
                recyclerView.smoothScrollToPosition(0);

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
        recyclerView.addItemDecoration(new RecyclerDivider(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With 20 rows, loadMore fires once the last visible position exceeds 17, that is,
                // when position 18 or 19 is on screen. Requiring more than two items keeps an
                // empty or near-empty list from triggering paging.
                if (!isEnd && adapter != null && adapter.getItemCount() > 2 && llm.findLastVisibleItemPosition() > llm.getItemCount() - 3) {
                    loadMore();
                }
                // dy is the change for this scroll event only, not the total offset.
                onScroll(llm.findFirstVisibleItemPosition(), dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        adapter = new ShopGoodsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void onScroll(int firstVisibleItem, int scrollY) {

        // A negative dy means the list moved toward the top. The buttons appear only while
        // scrolling up with the first visible row at index 3 or later; any downward or zero step
        // hides them again.
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }

    }

    private void loadData() {
        if (isLoading || TextUtils.isEmpty(shopId)) return;
        // The spinner appears only when the list is nearly empty, so a refresh over existing
        // content does not show it.
        if (adapter.getItemCount() < 2) {
            showProgress();
        }
        isLoading = true;
        // The first page is requested with shopId alone; the wp cursor is added only by loadMore.
        HttpConnection.getInstance().sendReq(NetworkApi.SHOP_CHOICE, SingleGoodsResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    SingleGoodsResp bean = (SingleGoodsResp) msgOrBean;
                    wp = bean.getWp();
                    isEnd = bean.isEnd();
                    adapter.setIsEnd(isEnd);
                    // An empty page keeps any goods already shown, but the list is still refreshed
                    // so the adapter reflects the new isEnd.
                    if (bean.getSingleGoods() != null && bean.getSingleGoods().size() > 0) {
                        adapter.setGoods(bean.getSingleGoods());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(msgOrBean.toString());
                }
                // Runs on failure as well, so the spinner never stays up after an error toast.
                hideProgress();
                isLoading = false;
            }
        }, ((BaseActivity) getActivity()).getUriParams(new BasicNameValuePair("shopId", shopId)));
    }

    private void loadMore() {
        if (isLoading || TextUtils.isEmpty(shopId) || TextUtils.isEmpty(wp)) return;
        isLoading = true;
        BasicNameValuePair[] basicNameValuePairs = {new BasicNameValuePair("shopId", shopId), new BasicNameValuePair("wp", wp)};
        HttpConnection.getInstance().sendReq(NetworkApi.SHOP_CHOICE, SingleGoodsResp.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    SingleGoodsResp bean = (SingleGoodsResp) msgOrBean;
                    wp = bean.getWp();
                    isEnd = bean.isEnd();
                    adapter.setIsEnd(isEnd);
                    if (bean.getSingleGoods() != null && bean.getSingleGoods().size() > 0) {
                        // The count is captured before addGoods so the insert starts at the old
                        // end. For example, 10 rows plus 5 new goods notifies positions 10 to 14.
                        int start = adapter.getItemCount();
                        adapter.addGoods(bean.getSingleGoods());
                        adapter.notifyItemRangeInserted(start, bean.getSingleGoods().size());
                    } else {
                        // No new goods: only the last row is refreshed, so it can show the updated
                        // isEnd state.
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                } else {
                    // On failure wp and isEnd stay as they were, so the next scroll near the
                    // bottom retries with the same cursor.
                    showToast(msgOrBean.toString());
                }
                isLoading = false;
            }
        }, ((BaseActivity) getActivity()).getUriParams(basicNameValuePairs));
    }

    /**
     * Must be called before the view is created; otherwise the one-time loadData call in
     * onCreateView returns without fetching.
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Notified when the back-to-top button is tapped, before the list scrolls.
     */
    public void setListener(BackTopListener listener) {
        this.listener = listener;
    }
}
