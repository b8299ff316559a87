/*
 * Shows the user's favorite goods in a two-column staggered grid, with pull-to-refresh and paging
 * that starts when the user scrolls near the bottom. When logged out, item ids are read page by
 * page from the local favorite database using an offset and posted to the server to fetch item
 * details. When logged in, the server list is fetched and later pages are requested with the "wp"
 * value each response returns. A shared isLoading flag keeps a single request in flight and isEnd
 * stops paging. A receiver registered in onCreate drops removed favorites and reloads after login.
 */
package com.lorridor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.FavGoodAdapter;
import com.lorridor.base.BaseFragment;
import com.lorridor.bean.Wall;
import com.lorridor.database.dao.FavorDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.FavListResp;
import com.lorridor.network.bean.WaterFall;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Arrays;
import java.util.List;

/*
 * 收藏的商品
 */
public class FavorGoodFragment extends BaseFragment {
    private static final String TAG = "FavorGoodFragment";
    /**
     * Number of ids read from the database per local page; a page shorter than this marks the
     * local list as ended.
     */
    private static final int PAGE_COUNT = 20;

    private View rootView;
    private FavGoodAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Paging value from the last server response, sent back as the "wp" parameter; loadMore does
     * nothing while it is null or empty.
     */
    private String wp;
    // 当前页面的列表项在列表项列表中的偏移位置
    private int offset = 0;
    /**
     * Set before each request and cleared in its callback on success or failure, so scroll or
     * refresh triggers that arrive meanwhile are dropped.
     */
    private boolean isLoading;
    /**
     * Stops the scroll listener from asking for more pages and is passed to the adapter through
     * setEnd.
     */
    private boolean isEnd;
    private StaggeredGridLayoutManager slm;

    //没有登录提示
    private LinearLayout llLoginTip;
    private TextView emptyTip;
    private ImageView ivFeedBack;
    private ImageView ivBackTop;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private FavGoodReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is created and registered once per fragment instance and unregistered in
        // onDestroy, so the pair stays balanced.
        if (receiver == null) {
            receiver = new FavGoodReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction("favorite_del_action");//移除收藏项
            intent.addAction("user_login_action");// 用户登陆
            getActivity().registerReceiver(receiver, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreations, so initView and initData run only
        // the first time and list state survives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_good_fav, container, false);
            initView(rootView);
            initData();
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initData() {
        // Picks the data source from the login state: the local database when logged out, the
        // server list when logged in.
        if (!XsjApp.getInstance().isLogin()) {
            loadLocalData(false);
        } else {
            loadNetData();
        }
    }

    /**
     * 从本地数据库加载数据
     */
    private void loadLocalData(final boolean isLoadMore) {
        if (isLoading == false) {
            // Reads up to PAGE_COUNT ids starting at the current offset; the offset only moves
            // after a successful detail response.
            final List<String> itemIdList = FavorDao.getInstance().getFavItemIds("", PAGE_COUNT, offset);
            isEnd = itemIdList.size() == 0;

            if (!isLoadMore) {
                // An empty first page hands the adapter null with the replace flag, shows the
                // empty tip and ends the refresh without sending a request; isLoading was never
                // set, so nothing needs resetting.
                if (isEnd) {
                    adapter.addWallItems(null, true);
                    ptrClassicFrameLayout.setBackgroundColor(getResources().getColor(R.color.bkg_a));
                    ptrClassicFrameLayout.refreshComplete();
                    llLoginTip.setVisibility(View.GONE);
                    emptyTip.setVisibility(View.VISIBLE);
                    return;
                }
            } else if (isEnd) {
                // An empty page while loading more only marks the end, so the adapter can redraw
                // its final state.
                adapter.setEnd(isEnd);
                adapter.notifyDataSetChanged();
                emptyTip.setVisibility(View.GONE);
                return;
            }

            String[] itemIds = new String[itemIdList.size()];
            for (int i = 0; i < itemIds.length; i++) {
                itemIds[i] = itemIdList.get(i);
            }

            BaseReq baseReq = new BaseReq();
            // The ids are sent as one bracketed string, e.g. ids a and b become "[a, b]".
            baseReq.addContent("itemIds", Arrays.toString(itemIds));
            mRequestCodeList.add(NetworkApi.GET_FAVORITE_LOCAL_ITEMS);
            if (!isLoadMore) {
                showProgress();
            }
            isLoading = true;
            HttpConnection.getInstance().sendPostReq(NetworkApi.GET_FAVORITE_LOCAL_ITEMS, HttpType.POST, FavListResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        FavListResp resp = (FavListResp) msgOrBean;
                        if (resp != null && resp.getWall() != null) {
                            try {
                                // End is judged from the ids read, not from the items returned: 20
                                // ids means more may follow, 7 ids means this was the last page.
                                isEnd = itemIdList.size() >= PAGE_COUNT ? false : true;
                                adapter.setEnd(isEnd);

                                if (isLoadMore) {
                                    // The count is taken before adding so the insert range covers
                                    // only new rows, e.g. 20 existing and 15 new notifies
                                    // positions 20 to 34.
                                    int start = adapter.getItemCount();
                                    adapter.addWallItems(resp.getWall().getWallItems(), false);
                                    adapter.notifyItemRangeInserted(start, resp.getWall().getWallItems().size());
                                } else {
                                    adapter.addWallItems(resp.getWall().getWallItems(), true);
                                    adapter.notifyDataSetChanged();
                                    emptyTip.setVisibility(View.GONE);
                                }

                                // The offset moves by the number of ids read from the database, and
                                // the next local page starts there.
                                offset += itemIdList.size();

                                // Stored as in the server path, though local paging advances by
                                // offset and never sends wp.
                                wp = resp.getWall().getWallparams();
                            } catch (Exception e) {
                                Logger.p(e);
                            }
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }

                    // Runs after success, failure and a caught parse error alike, so the progress
                    // view, the refresh header and isLoading are always reset.
                    hideProgress();
                    ptrClassicFrameLayout.refreshComplete();
                    isLoading = false;
                }
            }, baseReq.getContent());

        }
    }

    /**
     * 加载线上数据
     */
    public void loadNetData() {
        llLoginTip.setVisibility(View.GONE);
        if (!isLoading) {
            mRequestCodeList.add(NetworkApi.GET_FAVORITE_ITEMS);
            if (llLoginTip != null) {
                llLoginTip.setVisibility(View.GONE);
            }
            isLoading = true;
            // The progress view appears only when the adapter holds fewer than two items;
            // refreshing a filled list shows just the pull header.
            if (adapter.getItemCount() < 2) {
                showProgress();
            }
            HttpConnection.getInstance().sendReq(NetworkApi.GET_FAVORITE_ITEMS, FavListResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        FavListResp resp = (FavListResp) msgOrBean;
                        if (resp != null && adapter != null) {
                            try {
                                // A missing or empty wall leaves the current items and isEnd
                                // untouched and only shows the empty tip.
                                if (resp.getWall() != null && resp.getWall().getWallItems() != null && resp.getWall().getWallItems().size() > 0) {
                                    // The server's first page replaces the whole list, so a
                                    // pull-to-refresh never duplicates rows.
                                    adapter.addWallItems(resp.getWall().getWallItems(), true);
                                    adapter.notifyDataSetChanged();

                                    wp = resp.getWall().getWallparams();
                                    isEnd = resp.getWall().isEnd();
                                    adapter.setEnd(isEnd);
                                    emptyTip.setVisibility(View.GONE);
                                } else {
                                    emptyTip.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                Logger.e(TAG, e.toString());
                            }
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }

                    hideProgress();
                    ptrClassicFrameLayout.refreshComplete();
                    isLoading = false;

                }
            });
        }
    }

    private void loadMore() {
        // Requests the next server page with the saved wp; it shows no progress view and is
        // reached only from the scroll listener when logged in.
        if (!isLoading && !TextUtils.isEmpty(wp)) {
            isLoading = true;
            StatisticsUtils.addDataLoadMoreEvent(getActivity(), getActivity().getClass().getSimpleName());
            // This response is parsed as WaterFall, while the first page uses FavListResp.
            HttpConnection.getInstance().sendReq(NetworkApi.GET_FAVORITE_ITEMS, WaterFall.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        WaterFall waterFall = (WaterFall) msgOrBean;
                        Wall wall = waterFall.getWall();
                        if (wall != null) {
                            isEnd = wall.isEnd();
                            adapter.setEnd(isEnd);

                            // wp is replaced by each page's value, so the next call asks for the
                            // page after this one.
                            wp = wall.getWallparams();
                            int start = adapter.getItemCount();

                            // An empty page still updates isEnd and wp, and a full redraw lets the
                            // adapter show the end state.
                            if (wall.getWallItems() != null && wall.getWallItems().size() > 0) {
                                adapter.addWallItems(wall.getWallItems(), false);
                                adapter.notifyItemRangeInserted(start, wall.getWallItems().size());
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // An app-wide retry counter: reset after any successful page and raised by
                        // one after each failed one.
                        XsjApp.getInstance().retryCount = 0;
                    } else {
                        XsjApp.getInstance().retryCount += 1;
                        showToast(msgOrBean.toString());
                    }

                    // loadMore never shows a progress view, but a pull-to-refresh skipped while
                    // this page was loading is ended here.
                    ptrClassicFrameLayout.refreshComplete();
                    isLoading = false;

                }
            }, new BasicNameValuePair("wp", wp));
        }
    }

    private void initView(View v) {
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
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // An empty list can always refresh; otherwise only when item 0 is first visible
                // and its top sits exactly at the space_10px offset, i.e. fully scrolled to the
                // top.
                boolean hasItem = adapter.getItemCount() >= 1;
                if (hasItem) {
                    int[] poses = new int[2];
                    slm.findFirstVisibleItemPositions(poses);
                    if (poses[0] == 0) {
                        View v = slm.findViewByPosition(0);
                        if (v != null && v.getTop() - getResources().getDimensionPixelOffset(R.dimen.space_10px) == 0) {
                            return true;
                        }
                    }
                    return false;
                }
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting the offset makes a logged-out reload start at the first local page;
                // both paths replace the list on their first page.
                offset = 0;
                initData();
            }
        });
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new ViewItemDecoration());
        // Two vertical spans; the two-element position arrays below match this span count.
        slm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(slm);
        adapter = new FavGoodAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.setItemAnimator(null);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int[] poses = new int[2];
                // Passes the first visible position of span 0 and the scroll delta to onScroll.
                slm.findFirstVisibleItemPositions(poses);
                onScroll(poses[0], dy);
                if (!isEnd) {
                    int[] lastVisibleItems = new int[2];
                    slm.findLastVisibleItemPositions(lastVisibleItems);
                    // Prefetches when the last visible item of span 1 is within the final two
                    // positions, e.g. with 20 items at position 18 or 19; repeated scroll events
                    // are absorbed by isLoading.
                    if (lastVisibleItems[1] > (adapter.getItemCount() - 3)) {
                        if (!XsjApp.getInstance().isLogin()) {
                            loadLocalData(true);
                        } else {
                            loadMore();
                        }
                    }
                }
            }
        });

        ivBackTop = (ImageView) v.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides both floating buttons before scrolling, since onScroll only shows them
                // again while scrolling up.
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

    /**
     * Both buttons show only while scrolling up with the first visible item past position 2, e.g.
     * first item 3 and dy -5 shows them; any downward scroll or nearing the top hides them.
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
     * Empties the adapter and redraws; data is loaded again only by a later call such as
     * refreshData.
     */
    public void clean() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Reloads from the source that matches the login state without resetting offset, unlike a
     * pull-to-refresh.
     */
    public void refreshData() {
        initData();
    }

    /**
     * 接受商品变化的广播，包括用户登录事件和收藏移除事件
     */
    class FavGoodReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String itemId = intent.getStringExtra("item_id");
                // -1 means the sender gave no position; the removal then falls back to a full
                // redraw instead of an animated removal.
                int adapterPosition = intent.getIntExtra("adapter_position", -1);

                switch (action) {
                    case "favorite_del_action":
                        // The item is removed by id, so the data stays right even if the sent
                        // position is missing.
                        adapter.removeItemById(itemId);
                        if (adapterPosition != -1) {
                            adapter.notifyItemRemoved(adapterPosition);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // When the last favorite goes, the empty tip replaces the list and the
                        // login tip is hidden.
                        if (adapter.getItemCount() < 1) {
                            emptyTip.setVisibility(View.VISIBLE);
                            llLoginTip.setVisibility(View.GONE);
                        } else {
                            emptyTip.setVisibility(View.GONE);
                        }
                        break;
                    case "user_login_action":
                        // The list is cleared and reloaded only if the app reports a logged-in
                        // user, which switches it to the server list.
                        if (XsjApp.getInstance().isLogin()) {
                            clean();
                            refreshData();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Adds spacing around each grid cell based on the cell's column and its position in the
     * adapter.
     */
    class ViewItemDecoration extends RecyclerView.ItemDecoration {

        public ViewItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);

            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int index = params.getSpanIndex();
            // Span 0 gets left padding and span 1 right padding, so only the outer screen edges
            // are padded.
            if (index == 0) {
                outRect.left = getResources().getDimensionPixelSize(R.dimen.space_08px);
            } else {
                outRect.right = getResources().getDimensionPixelSize(R.dimen.space_08px);
            }
            int count = adapter.getItemCount();
            // The first two items get double top spacing.
            if (position == 0 || position == 1) {
                outRect.top = getResources().getDimensionPixelSize(R.dimen.space_08px) * 2;
            }
            if (position == count - 1) {
                // The last item gets 80 raw pixels below it, a fixed value not taken from a
                // dimension resource.
                outRect.bottom = 80;
            }
        }
    }
}
