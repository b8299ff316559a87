/*
 * Two-tab history screen: selectTab shows one RecyclerView and loads its first page when needed,
 * and one scroll listener shared by both lists loads the next page when a list reaches its bottom.
 * Each load reads up to PAGE_COUNT ids with their times from a device DAO at the tab's offset,
 * posts them, stamps each returned entry with its time, advances the offset and marks the end when
 * fewer than a page were read. One isLoading flag allows only one request at a time across both
 * tabs, so each callback starts the other tab's first load when the user switched tabs meanwhile.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.adapter.FavGoodAdapter;
import com.lorridor.adapter.FeedStreamAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.FeedItem;
import com.lorridor.bean.FeedWall;
import com.lorridor.bean.WallItem;
import com.lorridor.database.dao.HistoryFeedDao;
import com.lorridor.database.dao.HistoryItemDao;
import com.lorridor.network.HttpType;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BaseReq;
import com.lorridor.network.bean.WaterFall;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The browsing history (xsj://history): the goods seen and the feeds read on this device, newest
 * day first under date headers. The ids and times are kept on the device (HistoryItemDao,
 * HistoryFeedDao); the goods and feeds come from 610 / 611. In edit mode the selected entries are
 * deleted from the history.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ids read from the device per page; reading fewer marks the tab's end.
     */
    private static final int PAGE_COUNT = 20;
    private static final int TAB_GOODS = 0;
    private static final int TAB_FEEDS = 1;

    private TextView tvTabGoods;
    private TextView tvTabFeeds;
    private TextView tvEdit;
    private TextView tvDelete;
    private View tvEmpty;
    private RecyclerView rvGoods;
    private RecyclerView rvFeeds;
    private FavGoodAdapter goodsAdapter;
    private FeedStreamAdapter feedAdapter;
    /**
     * The shown tab; edit mode, delete and the empty text all act on this tab's adapter.
     */
    private int tab = TAB_GOODS;
    private boolean isEditState;
    /** How many history ids of each tab have been read from the device. */
    private int goodsOffset;
    private int feedOffset;
    /**
     * Set once a read returns fewer than a page; the scroll listener then stops loading this tab.
     */
    private boolean goodsEnd;
    private boolean feedEnd;
    /**
     * Set once the first read for the tab has finished, found empty or answered; it separates not
     * loaded yet from loaded and empty, and makes the first page replace rather than append.
     */
    private boolean goodsLoaded;
    private boolean feedLoaded;
    /**
     * Shared by both tabs, so a load on one tab blocks a load on the other.
     */
    private boolean isLoading;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_history;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTextTitle(getString(R.string.history));
        tvTabGoods = (TextView) findViewById(R.id.tv_tab_goods);
        tvTabFeeds = (TextView) findViewById(R.id.tv_tab_feeds);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvEmpty = findViewById(R.id.tv_empty);
        tvTabGoods.setOnClickListener(this);
        tvTabFeeds.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvDelete.setOnClickListener(this);

        rvGoods = (RecyclerView) findViewById(R.id.rv_goods);
        rvGoods.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        goodsAdapter = new FavGoodAdapter(this);
        rvGoods.setAdapter(goodsAdapter);
        rvFeeds = (RecyclerView) findViewById(R.id.rv_feeds);
        rvFeeds.setLayoutManager(new LinearLayoutManager(this));
        feedAdapter = new FeedStreamAdapter(this);
        rvFeeds.setAdapter(feedAdapter);
        RecyclerView.OnScrollListener pager = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page loads once the list cannot scroll further down.
                if (!recyclerView.canScrollVertically(1)) {
                    // The list that scrolled picks the load; isLoading stops repeated scroll
                    // events from sending the same page twice.
                    if (recyclerView == rvGoods && !goodsEnd) {
                        loadGoods();
                    } else if (recyclerView == rvFeeds && !feedEnd) {
                        loadFeeds();
                    }
                }
            }
        };
        rvGoods.addOnScrollListener(pager);
        rvFeeds.addOnScrollListener(pager);
        selectTab(TAB_GOODS);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_tab_goods) {
            selectTab(TAB_GOODS);
        } else if (id == R.id.tv_tab_feeds) {
            selectTab(TAB_FEEDS);
        } else if (id == R.id.tv_edit) {
            setEditState(!isEditState);
        } else if (id == R.id.tv_delete) {
            deleteSelected();
        }
    }

    private void selectTab(int tab) {
        // setEditState acts on the current tab's adapter, so edit mode is cleared before the tab
        // changes to leave the old tab out of edit mode.
        setEditState(false);
        this.tab = tab;
        tvTabGoods.setSelected(tab == TAB_GOODS);
        tvTabFeeds.setSelected(tab == TAB_FEEDS);
        rvGoods.setVisibility(tab == TAB_GOODS ? View.VISIBLE : View.GONE);
        rvFeeds.setVisibility(tab == TAB_FEEDS ? View.VISIBLE : View.GONE);
        // Only the first visit loads; later visits just refresh the empty text.
        if (tab == TAB_GOODS && !goodsLoaded) {
            loadGoods();
        } else if (tab == TAB_FEEDS && !feedLoaded) {
            loadFeeds();
        } else {
            showEmpty();
        }
    }

    private void setEditState(boolean editState) {
        isEditState = editState;
        tvEdit.setText(editState ? R.string.history_edit_done : R.string.history_edit);
        tvDelete.setVisibility(editState ? View.VISIBLE : View.GONE);
        if (tab == TAB_GOODS) {
            goodsAdapter.setEditState(editState);
        } else {
            feedAdapter.setEditState(editState);
        }
    }

    /**
     * Deletes the selected entries from the list and from the device's history; the next page
     * then starts that many entries earlier.
     */
    private void deleteSelected() {
        if (tab == TAB_GOODS) {
            int before = goodsAdapter.getWallItemCount();
            int left = goodsAdapter.deleteSelectedItem();
            // before minus left is the number removed: with 20 read and 3 deleted the offset drops
            // from 20 to 17, so the next read starts at the first entry not yet shown instead of
            // skipping 3.
            goodsOffset -= before - left;
        } else {
            int before = feedAdapter.getFeedsCount();
            int left = feedAdapter.deleteSelectedItem();
            feedOffset -= before - left;
        }
        // Deleting every entry must bring up the empty text, so it is checked again.
        setEditState(false);
        showEmpty();
    }

    private void showEmpty() {
        // The loaded check keeps the empty text hidden until the tab's first read has finished.
        boolean empty = tab == TAB_GOODS
                ? goodsLoaded && goodsAdapter.getWallItemCount() == 0
                : feedLoaded && feedAdapter.getFeedsCount() == 0;
        tvEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * The next page of goods seen: their ids go to 610, and each goods gets the time it was seen.
     */
    private void loadGoods() {
        // A refused call is not queued; a first load refused this way is restarted from the other
        // tab's callback.
        if (isLoading) {
            return;
        }
        // Ids mapped to the time each goods was seen, at most PAGE_COUNT of them, skipping the
        // first goodsOffset stored entries.
        final Map<String, Long> seen = HistoryItemDao.getInstance().getItems(PAGE_COUNT, goodsOffset);
        // Taken before the request so the callback knows whether this page replaces or extends the
        // list.
        final boolean first = !goodsLoaded;
        // No stored ids left: the end is marked without a request, and on a first visit the empty
        // text shows.
        if (seen.isEmpty()) {
            goodsEnd = true;
            goodsLoaded = true;
            goodsAdapter.setEnd(true);
            goodsAdapter.notifyDataSetChanged();
            showEmpty();
            return;
        }
        isLoading = true;
        showProgress();
        BaseReq req = new BaseReq();
        // The ids go as one string in Arrays.toString form, e.g. ids a and b give "[a, b]".
        req.addContent("itemIds", Arrays.toString(seen.keySet().toArray(new String[seen.size()])));
        HttpConnection.getInstance().sendPostReq(NetworkApi.ITEM_HISTORY, HttpType.POST, WaterFall.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    WaterFall resp = (WaterFall) msgOrBean;
                    List<WallItem> items = resp.getWall() == null || resp.getWall().getWallItems() == null
                            ? new ArrayList<WallItem>() : resp.getWall().getWallItems();
                    for (WallItem item : items) {
                        // Returned goods are matched back to the map by id; a goods whose id is
                        // not in it gets time 0.
                        Long time = seen.get(item.getId());
                        item.setTime(time == null ? 0 : time);
                    }
                    // Advances by the ids asked for, not the goods returned, so ids the server
                    // leaves out are not asked for again.
                    goodsOffset += seen.size();
                    // 20 ids read may mean more remain; 7 means this was the last page. A full
                    // last page leads to one more read that finds no ids and ends there.
                    goodsEnd = seen.size() < PAGE_COUNT;
                    goodsLoaded = true;
                    goodsAdapter.addWallItems(items, first);
                    goodsAdapter.setEnd(goodsEnd);
                    goodsAdapter.notifyDataSetChanged();
                    showEmpty();
                } else {
                    // On failure the offset is unchanged, so the next scroll asks for the same
                    // page again.
                    showToast(msgOrBean.toString());
                }
                // Cleared before the follow-up load below, which would otherwise return at once.
                isLoading = false;
                hideProgress();
                // The user switched to feeds while this ran and that first load was refused by
                // isLoading, so it starts now.
                if (tab == TAB_FEEDS && !feedLoaded) {
                    loadFeeds();
                }
            }
        }, req.getContent());
    }

    /**
     * The next page of feeds read: their ids go to 611, and each feed gets the time it was read.
     */
    private void loadFeeds() {
        if (isLoading) {
            return;
        }
        final Map<String, Long> read = HistoryFeedDao.getInstance().getItems(PAGE_COUNT, feedOffset);
        final boolean first = !feedLoaded;
        if (read.isEmpty()) {
            feedEnd = true;
            feedLoaded = true;
            feedAdapter.setIsEnd(true);
            feedAdapter.notifyDataSetChanged();
            showEmpty();
            return;
        }
        isLoading = true;
        showProgress();
        BaseReq req = new BaseReq();
        // Same string form as the goods ids.
        req.addContent("feedIds", Arrays.toString(read.keySet().toArray(new String[read.size()])));
        HttpConnection.getInstance().sendPostReq(NetworkApi.FEED_HISTORY, HttpType.POST, FeedWall.class, new NetworkCallback() {
            @Override
            public void onResponse(boolean result, Object msgOrBean) {
                if (result) {
                    FeedWall resp = (FeedWall) msgOrBean;
                    List<FeedItem> feeds = resp.getFeeds() == null ? new ArrayList<FeedItem>() : resp.getFeeds();
                    for (FeedItem feed : feeds) {
                        Long time = read.get(feed.getId());
                        feed.setHistoryTime(time == null ? 0 : time);
                    }
                    // Same rule as goods: the offset grows by the ids read and a short page marks
                    // the end.
                    feedOffset += read.size();
                    feedEnd = read.size() < PAGE_COUNT;
                    feedLoaded = true;
                    // The first page replaces the list; later pages are appended.
                    if (first) {
                        feedAdapter.setFeeds(feeds);
                    } else {
                        feedAdapter.addFeeds(feeds);
                    }
                    feedAdapter.setIsEnd(feedEnd);
                    feedAdapter.notifyDataSetChanged();
                    showEmpty();
                } else {
                    showToast(msgOrBean.toString());
                }
                isLoading = false;
                hideProgress();
                // Mirror of the goods callback: starts the goods' first load that isLoading
                // refused while this request ran.
                if (tab == TAB_GOODS && !goodsLoaded) {
                    loadGoods();
                }
            }
        }, req.getContent());
    }
}
