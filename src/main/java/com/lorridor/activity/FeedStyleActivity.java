/*
 * Shows a two-column staggered feed for the "tag" URI parameter. onCreate requests the first page
 * from the style API, and the scroll listener requests later pages with the saved "wp" cursor.
 * isLoading allows one request at a time, isEnd stops paging, and an empty cursor marks the end
 * without a request. A cover image in the first response sets hasImage, goes to the adapter, and
 * makes the toolbar mode depend on whether item 0 is fully visible; without a cover, the tag
 * becomes the title.
 */
package com.lorridor.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;

import com.lorridor.R;
import com.lorridor.adapter.StyleBuyAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.IndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;

/**
 * Description: 时尚精选
 */
public class FeedStyleActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private StyleBuyAdapter adapter;
    /**
     * Replaced only by non-empty cursors from responses, so an empty wp in a response leaves the
     * previous value in place.
     */
    private String wp;
    private boolean isEnd;
    private boolean isLoading;
    private String tag;
    private boolean hasImage = false;
    private StaggeredGridLayoutManager stm;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feed_style;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        stm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(stm);
        adapter = new StyleBuyAdapter(this);
        adapter.setHasCover(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    // One slot per span, matching the two columns of the layout manager.
                    int[] firstVisibleItems = new int[2];
                    stm.findFirstCompletelyVisibleItemPositions(firstVisibleItems);
                    if (hasImage) {
                        // Only the first span's first fully visible position is checked: item 0
                        // there gives the back-button mode, and anything else gives the animated
                        // mode.
                        if (stm != null && stm.getChildCount() > 0 && firstVisibleItems[0] == 0) {

                            setToolbarAlphaHoldBackButton(0);
                        } else {

                            setToolbarAlphaWithAnim(0);
                        }
                    }
                } catch (Exception e) {
                    Logger.e("onScrolled", e.toString());
                }

                if (stm != null && stm.getChildCount() > 0) {
                    int[] lastVisibleItems = new int[2];
                    stm.findLastVisibleItemPositions(lastVisibleItems);
                    // Uses the second span's last visible position; for example, with 30 items it
                    // triggers at 27 or later. There must also be more than 3 feeds.
                    if (!isEnd && adapter.getFeedsCount() > 0 && lastVisibleItems[1] > stm.getItemCount() - 4 && !isLoading) {
                        if (null != adapter && adapter.getFeedsCount() > 3) {
                            loadMore();
                        }
                    }
                }
            }
        });

        adapter.setItemCountPerPage(3);
        adapter.setHasCover(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no tag, nothing loads and no title is set.
        if (mUriParams != null && !TextUtils.isEmpty(mUriParams.get("tag"))) {
            tag = mUriParams.get("tag");
            loadData();
        }
    }

    private void loadData() {
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.FEED_STYLE, IndexResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        IndexResp resp = (IndexResp) msgOrBean;
                        dealCover(resp);

                        // Banners are applied only inside this branch, so a response without a
                        // feed wall shows neither banners nor feeds.
                        if (null != resp.getFeedWall()) {
                            boolean hasBanner = false;
                            if (!TextUtils.isEmpty(resp.getFeedWall().getWp()))
                                wp = resp.getFeedWall().getWp();

                            isEnd = resp.getFeedWall().isEnd();
                            adapter.setIsEnd(isEnd);

                            if (null != resp.getBanners() && resp.getBanners().size() > 0) {
                                adapter.setBanners(resp.getBanners());
                                hasBanner = true;
                            }
                            if (null != resp.getTagBanner() && resp.getTagBanner().size() > 0) {
                                adapter.setTagBanner(resp.getTagBanner());
                                hasBanner = true;
                            }

                            if (null != resp.getFeedWall().getFeeds()
                                    && resp.getFeedWall().getFeeds().size() > 0) {
                                adapter.setFeeds(resp.getFeedWall().getFeeds());
                                adapter.notifyDataSetChanged();
                            } else if (hasBanner) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // With no feeds and no banners, only the last item is rebound so
                                // it reflects the new isEnd.
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    isLoading = false;
                }
            }, getUriParams());
        }
    }

    /**
     * Unlike the keyword screen, this checks only for a non-empty source and not the image size,
     * and it passes the cover to the adapter only here.
     */
    private void dealCover(IndexResp resp) {
        if (resp.getFeedTagCover() != null && resp.getFeedTagCover().getImage() != null
                && !TextUtils.isEmpty(resp.getFeedTagCover().getImage().getSrc())) {
            hasImage = true;
            setToolbarAlphaHoldBackButton(0);
            adapter.setFeedTagCover(resp.getFeedTagCover());
        } else {
            setTextTitle(tag);
        }
    }

    private void loadMore() {
        if (!isLoading) {
            // An empty cursor ends paging locally without a request, and the last item is rebound
            // to show the end state.
            if (TextUtils.isEmpty(wp)) {
                isEnd = true;
                adapter.setIsEnd(true);
                adapter.notifyItemChanged(adapter.getItemCount() - 1);
            } else {
                isLoading = true;
                HttpConnection.getInstance().sendReq(NetworkApi.FEED_STYLE, IndexResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result) {
                            // Taken before appending, so the new feeds are inserted after the
                            // existing items and start - 1 is the old last item.
                            int start = adapter.getItemCount();
                            IndexResp resp = (IndexResp) msgOrBean;

                            if (null != resp.getFeedWall()) {
                                if (!TextUtils.isEmpty(resp.getFeedWall().getWp())) {
                                    wp = resp.getFeedWall().getWp();
                                }
                                isEnd = resp.getFeedWall().isEnd();
                                Logger.i("load more", String.valueOf(isEnd));
                                adapter.setIsEnd(isEnd);

                                if (null != resp.getFeedWall().getFeeds()
                                        && resp.getFeedWall().getFeeds().size() > 0) {
                                    adapter.addFeeds(resp.getFeedWall().getFeeds());
                                    adapter.notifyItemRangeInserted(start, resp.getFeedWall().getFeeds().size());
                                } else {
                                    adapter.notifyItemChanged(start - 1);
                                }
                            }
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        // Cleared on both outcomes so that scrolling can request again when not at
                        // the end.
                        isLoading = false;
                    }
                }, getUriParams(new BasicNameValuePair("wp", wp)));
            }
        }
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.WHITE;
    }
}
