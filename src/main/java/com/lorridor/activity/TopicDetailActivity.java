/*
 * Shows one topic's detail page. It fetches the topic once over HTTP, fills a two-column staggered
 * grid through TopicDetailAdapter, and wires a bottom bar with share, favorite and comment
 * actions. Scrolling near the end pages in more rows using the server's cursor `wp`, sent to one
 * of two wall endpoints chosen by `wallType`. The `isLoading` flag is shared by the first load and
 * paging, so at most one request runs at a time. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, refreshes rows, the favorite state and the comment count when
 * favorite or comment actions are broadcast.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.TopicDetailAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.TopicWallResp;
import com.lorridor.bean.Wall;
import com.lorridor.database.dao.TopicFavDao;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.StyleListResp;
import com.lorridor.network.bean.TopicDetailResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.statistics.StatisticsUtils;
import com.lorridor.ui.favutils.DealTopicFavUtil;
import com.lorridor.ui.widget.ShareDialog;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import java.lang.ref.WeakReference;

public class TopicDetailActivity extends BaseActivity implements OnLoadMoreListener {
    private RecyclerView recyclerView;
    private TopicDetailAdapter adapter;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Read from the URI parameters and used for the detail request, statistics events, the local
     * favorite lookup and matching incoming broadcasts.
     */
    private String topicId;

    /**
     * Paging cursor. It is seeded from the first response's wall wp and replaced after each page;
     * while it is empty, scrolling never calls onLoadMore.
     */
    private String wp;
    /**
     * Set from each page response. Once true, the scroll listener stops triggering onLoadMore.
     */
    private boolean isEnd;
    /**
     * Set before a request is sent and cleared at the end of its callback on success and failure
     * alike, so a failed request still unlocks later loads.
     */
    private boolean isLoading;
    private LinearLayout llComment;
    private LinearLayout llFav;
    private TopicDetailResp topicDetailResp;
    private TopicDetailReceiver receiver;
    private TextView tvComment;
    private TextView tvFav;
    /**
     * Picks the paging endpoint. Only "item" and "style" are handled; any other value makes
     * onLoadMore do nothing.
     */
    private String wallType;
    /**
     * Latched true the first time a page returns a non-empty category list and never reset. It
     * only changes the spacing of wall title rows.
     */
    private boolean hasCategory;
    private ImageView ivFav;
    private FrameLayout flFav;
    private ImageView ivBackTop;
    private ImageView ivFeedBack;
    private View bottomView;
    private LinearLayout llShare;
    /**
     * Net number of comments added minus deleted, as counted from broadcasts since this screen
     * opened. It is added to the server's comment count for display.
     */
    private int commentCalculateCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topicId = mUriParams.get("topicId");
        receiver = new TopicDetailReceiver(this);
        // One receiver covers six actions. It must be unregistered in onDestroy to keep
        // registration balanced.
        IntentFilter intentFilter = new IntentFilter("favorite_add_action");
        intentFilter.addAction("favorite_del_action");
        intentFilter.addAction("topic_favorite_add_action");
        intentFilter.addAction("topic_favorite_del_action");
        intentFilter.addAction("comment_add_action");
        intentFilter.addAction("comment_del_action");
        registerReceiver(receiver, intentFilter);
        // Uses the adapter and views created in init, so init must already have run.
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before clearing the adapter keeps late broadcasts from touching a cleared
        // list.
        unregisterReceiver(receiver);
        adapter.clear();
        adapter.notifyDataSetChanged();
        super.onDestroy();
    }

    @Override
    public void initData() {
        // A request already in flight makes this call a no-op, so the progress indicator is not
        // shown twice.
        if (!isLoading) {
            showProgress();
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.TOPIC_DETAIL_REQ, TopicDetailResp.class, new NetworkCallback() {
                        @Override
                        public void onResponse(boolean result, final Object msgOrBean) {
                            if (result) {
                                final TopicDetailResp resp = (TopicDetailResp) msgOrBean;
                                // On a repeated load with rows already present, the list jumps
                                // back to the top before the data is replaced.
                                if (adapter.getItemCount() > 0) {
                                    recyclerView.scrollToPosition(0);
                                }
                                // Color.parseColor throws IllegalArgumentException for a string it
                                // cannot parse. The catch logs it and keeps the default
                                // background.
                                if (resp.getTopicBaseInfo() != null && !TextUtils.isEmpty(resp.getTopicBaseInfo().getBgColor())) {
                                    try {
                                        recyclerView.setBackgroundColor(Color.parseColor(resp.getTopicBaseInfo().getBgColor()));
                                    } catch (Exception e) {
                                        Logger.p(e);
                                    }
                                }
                                // All four adapter sections are set before the single
                                // notifyDataSetChanged at the end of this branch.
                                adapter.setTopicModules(resp.getModuleItems());
                                adapter.setTopicBaseInfo(resp.getTopicBaseInfo());
                                adapter.setTopicHotInfo(resp.getTopicItems());
                                adapter.setTopicMoreInfo(resp.getTopicMoreInfo());
                                // The cursor and wall kind from the first response seed every
                                // later onLoadMore call.
                                wp = resp.getWallWp();
                                wallType = resp.getWallType();
                                // A new dialog is built on each successful load, and the share
                                // click listener below is replaced to point at it.
                                final ShareDialog shareDialog = new ShareDialog(TopicDetailActivity.this, "share_from_topic");
                                shareDialog.setShareImgUrl("" + resp.getTopicBaseInfo().getShareImage());
                                shareDialog.setShareLink("" + resp.getTopicBaseInfo().getShareLink());
                                shareDialog.setShareTitle("" + resp.getTopicBaseInfo().getTitle());
                                shareDialog.setShareDes("" + resp.getTopicBaseInfo().getShareDesc());
                                // The share button stays INVISIBLE, as set in init, until the
                                // first successful load.
                                llShare.setVisibility(View.VISIBLE);
                                llShare.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StatisticsUtils.addTopicShareEvent(getApplicationContext(), topicId);
                                        shareDialog.dialogShow();
                                    }
                                });
                                // Kept so the receiver can re-run dealFav and read the base
                                // comment count later.
                                topicDetailResp = resp;
                                bottomView.setVisibility(View.VISIBLE);
                                // dealFav runs first because, for logged-out users, it writes
                                // isFavorited, which the favorite click handler reads.
                                dealFav(topicDetailResp);
                                dealClickAction(topicDetailResp);
                                adapter.notifyDataSetChanged();
                            } else {
                                // On failure, msgOrBean carries the message text instead of a
                                // bean.
                                showToast(msgOrBean.toString());
                            }
                            hideProgress();
                            isLoading = false;
                        }
                    }, getUriParams(new BasicNameValuePair("topicId", topicId))
            );
        }
    }

    /**
     * Wires the favorite and comment taps. The favorite handler checks isFavorited at click time,
     * so it follows whatever dealFav last wrote. The two deal calls differ only in the sign of the
     * last argument and the statistics event they log.
     */
    private void dealClickAction(final TopicDetailResp resp) {
        if (resp != null) {
            llFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resp.getTopicBaseInfo().isFavorited()) {
                        StatisticsUtils.addTopicFavCancel(TopicDetailActivity.this, topicId);
                        DealTopicFavUtil.deal(TopicDetailActivity.this, topicId, resp.getTopicBaseInfo(), flFav, ivFav, 300, 0, 90f);
                    } else {
                        StatisticsUtils.addTopicFavAdd(TopicDetailActivity.this, topicId);
                        DealTopicFavUtil.deal(TopicDetailActivity.this, topicId, resp.getTopicBaseInfo(), flFav, ivFav, 300, 0, -90f);
                    }
                }
            });
            llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtils.addTopicCommentClickEvent(TopicDetailActivity.this, topicId);
                    UIHelper.jumpByUri(TopicDetailActivity.this, resp.getTopicBaseInfo().getCommentLink());
                }
            });
            // A zero count leaves the comment label with whatever text the layout gives it.
            if (resp.getTopicBaseInfo().getCommentCount() != 0) {
                tvComment.setText(String.valueOf(resp.getTopicBaseInfo().getCommentCount()));
            }
        }
    }

    /**
     * Sets the star icon, favorite count and isFavorited flag. Logged-out users get their favorite
     * state from the local TopicFavDao, and the shown count adds one for a local favorite (server
     * count 12, stored locally, shows "13"). Logged-in users get the server flag and count
     * unchanged. A null response is ignored.
     */
    private void dealFav(TopicDetailResp resp) {
        if (null != resp) {
            if (!XsjApp.getInstance().isLogin()) {
                if (TopicFavDao.getInstance().getFavorByItemId(topicId)) {
                    ivFav.setImageResource(R.drawable.ic_star_pro_large);
                    tvFav.setText(String.valueOf(resp.getTopicBaseInfo().getFavCount() + 1));
                    resp.getTopicBaseInfo().setIsFavorited(true);
                } else {
                    ivFav.setImageResource(R.drawable.ic_star_nor_large);
                    tvFav.setText(String.valueOf(resp.getTopicBaseInfo().getFavCount()));
                    resp.getTopicBaseInfo().setIsFavorited(false);
                }
            } else {
                if (resp.getTopicBaseInfo().isFavorited()) {
                    ivFav.setImageResource(R.drawable.ic_star_pro_large);
                } else {
                    ivFav.setImageResource(R.drawable.ic_star_nor_large);
                }
                tvFav.setText(String.valueOf(resp.getTopicBaseInfo().getFavCount()));
            }
        }
    }


    /**
     * Finds the views, hides the bottom bar until data arrives, and sets up the two-column grid,
     * its spacing and the paging scroll listener.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        LinearLayout llTopicLayout = (LinearLayout) findViewById(R.id.ll_topic_layout);
        llTopicLayout.setBackgroundColor(getResources().getColor(R.color.bkg_a));
        ivFeedBack = (ImageView) findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(TopicDetailActivity.this);
            }
        });
        ivBackTop = (ImageView) findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons hide at once. The delayed scrollToPosition(0) after 600 ms makes the
                // list end at the top even if the smooth scroll has not reached it by then.
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 600L);
            }
        });
        llShare = (LinearLayout) findViewById(R.id.ll_share);
        llShare.setVisibility(View.INVISIBLE);
        llComment = (LinearLayout) findViewById(R.id.ll_comment);
        bottomView = findViewById(R.id.bottom_bar);
        llFav = (LinearLayout) findViewById(R.id.ll_fav);
        flFav = (FrameLayout) findViewById(R.id.fl_fav_icon_layout);
        ivFav = (ImageView) findViewById(R.id.iv_goods_like);
        tvFav = (TextView) findViewById(R.id.tv_fav_num);
        tvComment = (TextView) findViewById(R.id.tv_comment_num);
        // Shown again only after a successful detail load.
        bottomView.setVisibility(View.GONE);
        recyclerView = ((RecyclerView) findViewById(R.id.recycler_view));
        adapter = new TopicDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE, the layout manager does not move items between columns to close
        // gaps.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // No item animator, so inserts and changes appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ViewItemDecoration());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Both arrays have length 2 to match the span count. Each find call fills one
                // entry per column.
                int[] firstVisbleItemPos = new int[2];
                staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisbleItemPos);
                int[] lastVisiblePos = new int[2];
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePos);
                if (!TextUtils.isEmpty(wp)) {
                    // Paging is checked against the second column's last visible position. For
                    // example, with 40 items it fires once that position exceeds 37, unless the
                    // end is reached or a request is running.
                    if (lastVisiblePos[1] > adapter.getItemCount() - 3 && !isEnd && !isLoading) {
                        onLoadMore();
                    }
                }
                // Called on every scroll event with the first column's first visible position.
                onScroll(firstVisbleItemPos[0], dy);
            }
        });
    }

    /**
     * Shows the back-to-top and feedback buttons only while scrolling up past position 2; any
     * other event hides them. For example, first visible 5 with dy -12 shows them, while the same
     * position with dy 0 or 8 hides them.
     */
    public void onScroll(int firstVisibleItem, int dy) {
        if (dy < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_topic_detail_layout;
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * Gives each row kind its spacing in pixels. The adapter's view type int is mapped to a name
     * through adapter.viewType, and names not listed in the switch get no offsets.
     */
    class ViewItemDecoration extends RecyclerView.ItemDecoration {

        public ViewItemDecoration() {
            super();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Span index 0 is the left column of the two.
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();

            int viewType = adapter.getItemViewType(position);
            String viewTypeInt = adapter.viewType.get(viewType);

            switch (viewTypeInt) {
                case "cover":
                case "blank":
                case "item":
                case "itemsmore":
                case "text":
                case "spacing":
                    // Header and content blocks all share a 50 px gap below.
                    outRect.bottom = 50;
                    break;
                case "wallItem":
                    //瀑布流子项：左列左边距7像素，右列右边距7像素，底部间隔10像素
                    if (spanIndex == 0) {
                        outRect.left = 7;
                    } else {
                        outRect.right = 7;
                    }
                    outRect.bottom = 10;
                    break;
                case "wallItemTitle":
                    // Title rows get different top and bottom spacing once a category list has
                    // been loaded.
                    if (hasCategory) {
                        outRect.top = 50;
                        outRect.bottom = 30;
                    } else {
                        outRect.top = 30;
                        outRect.bottom = 80;
                    }
                    break;
                case "images":
                    // Consecutive images in a group sit 5 px apart, and the last one leaves 50 px
                    // before the next block.
                    if (adapter.isImageLastInGroup(position)) {
                        outRect.bottom = 50;
                    } else {
                        outRect.bottom = 5;//两图片之间差值
                    }
                    break;
                case "line":
                    // Separator rows get 30 px below.
                    outRect.bottom = 30;
                    break;
            }

        }
    }

    /**
     * Fetches the next wall page for the current cursor. The adapter's item count is captured
     * before items are added so only the new range is notified. On success the retry counter in
     * XsjApp is reset to 0.
     */
    @Override
    public void onLoadMore() {
        if (!isLoading) {
            if ("item".equals(wallType)) {
                isLoading = true;
                HttpConnection.getInstance().sendReq(NetworkApi.TOPIC_WALL_ITEM, TopicWallResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result) {
                            TopicWallResp resp = (TopicWallResp) msgOrBean;
                            Wall wall = resp.getWall();
                            int count = adapter.getItemCount();
                            // Categories are passed to the adapter only when the list is
                            // non-empty.
                            if (resp.getCategoryItemList() != null && resp.getCategoryItemList().size() > 0) {
                                adapter.setCategoryItems(resp.getCategoryItemList());
                                hasCategory = true;
                            }
                            // If the wall or its items are missing, isEnd and wp stay unchanged,
                            // so the next scroll near the end requests the same cursor again.
                            if (wall != null && wall.getWallItems() != null) {
                                isEnd = wall.isEnd();
                                adapter.setIsEnd(isEnd);
                                adapter.addWallItems(wall.getWallItems());
                                wp = wall.getWallparams();
                            } else {
                                Logger.error("Load more wall is null or wallItems is null");
                            }
                            adapter.notifyItemRangeInserted(count - 1, adapter.getItemCount() - count);
                            XsjApp.getInstance().retryCount = 0;
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        isLoading = false;
                    }
                }, new BasicNameValuePair("wp", wp));
            } else if ("style".equals(wallType)) {
                isLoading = true;
                HttpConnection.getInstance().sendReq(NetworkApi.TOPIC_WALL_STYLE, StyleListResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result) {
                            int count = adapter.getItemCount();
                            StyleListResp styleListResp = (StyleListResp) msgOrBean;
                            if (null != styleListResp && null != styleListResp.getStyles() && styleListResp.getStyles().size() > 0) {
                                // As in the item branch, an empty or missing style list leaves
                                // isEnd and wp unchanged.
                                isEnd = styleListResp.isEnd();
                                adapter.setIsEnd(isEnd);
                                adapter.addStyleItems(styleListResp.getStyles());
                                wp = styleListResp.getWp();
                            } else {
                                Logger.error("Load more wall is null or wallItems is null");
                            }
                            adapter.notifyItemRangeInserted(count - 1, adapter.getItemCount() - count);
                            XsjApp.getInstance().retryCount = 0;
                        } else {
                            showToast(msgOrBean.toString());
                        }
                        isLoading = false;
                    }
                }, new BasicNameValuePair("wp", wp));
            }
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so the registered receiver does
     * not keep the activity strongly reachable.
     */
    static class TopicDetailReceiver extends BroadcastReceiver {

        private WeakReference<TopicDetailActivity> activityWeakReference;

        public TopicDetailReceiver(TopicDetailActivity activity) {
            activityWeakReference = new WeakReference<TopicDetailActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                final String id = intent.getStringExtra("bundle_topic_id");
                // A missing position defaults to -1, which selects a full adapter refresh instead
                // of a single row.
                final int position = intent.getIntExtra("bundle_position", -1);
                switch (action) {
                    case "favorite_add_action":
                    case "favorite_del_action":
                        // runOnUiThread posts the adapter notification to the main thread.
                        activityWeakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (position != -1) {
                                    activityWeakReference.get().adapter.notifyItemChanged(position);
                                } else {
                                    activityWeakReference.get().adapter.notifyDataSetChanged();
                                }
                            }
                        });
                        break;
                    case "topic_favorite_add_action":
                    case "topic_favorite_del_action":
                        // Acts only on broadcasts for this topic. Re-running dealFav refreshes the
                        // star and count; for logged-out users it re-reads TopicFavDao.
                        if (!TextUtils.isEmpty(id) && id.equals(activityWeakReference.get().topicId)) {
                            activityWeakReference.get().dealFav(activityWeakReference.get().topicDetailResp);
                        }
                        break;
                    case "comment_add_action":
                        if (!TextUtils.isEmpty(id) && id.equals(activityWeakReference.get().topicId)) {
                            // The label shows the server count plus the net local change. For
                            // example, a server count of 8 after two adds and one delete shows 9.
                            activityWeakReference.get().commentCalculateCount++;
                            activityWeakReference.get().tvComment.setText(
                                    String.valueOf(
                                            activityWeakReference.get().commentCalculateCount + activityWeakReference.get().topicDetailResp.getTopicBaseInfo().getCommentCount()
                                    )
                            );
                        }
                        break;
                    case "comment_del_action":
                        if (!TextUtils.isEmpty(id) && id.equals(activityWeakReference.get().topicId)) {
                            activityWeakReference.get().commentCalculateCount--;
                            activityWeakReference.get().tvComment.setText(
                                    String.valueOf(
                                            activityWeakReference.get().commentCalculateCount + activityWeakReference.get().topicDetailResp.getTopicBaseInfo().getCommentCount()
                                    )
                            );
                        }
                        break;
                }
            }
        }
    }
}
