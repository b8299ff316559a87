/*
 * Shows a theme's page as a two-column staggered grid. initData fetches the first page by the
 * "themeId" URI parameter, and onLoadMore fetches further replies with the wp value returned by
 * the previous response. The scroll listener triggers onLoadMore near the bottom and toggles the
 * back-to-top and feedback buttons. Both requests share isLoading and isEnd, which keep at most
 * one request running and stop paging once the end is reported. A reply posted from the reply
 * screen comes back through onActivityResult, and ViewItemDecoration spaces rows by their view
 * type name.
 */
package com.lorridor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorridor.R;
import com.lorridor.XsjApp;
import com.lorridor.adapter.ThemeDetailAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.ReplyItem;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.ThemeDetailResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.UIHelper;

public class ThemeActivity extends BaseActivity implements OnLoadMoreListener {

    private RecyclerView recyclerView;

    private ThemeDetailAdapter adapter;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Paging parameter taken from the latest response's wallparams and sent back as "wp" on the
     * next load-more; while it is empty, the scroll listener requests no more.
     */
    private String wp;
    private String themeId;
    /**
     * Becomes true once the server reports the end of the replies, or once a response carries no
     * replies; it blocks further load-more calls.
     */
    private boolean isEnd;
    /**
     * Shared by initData and onLoadMore, so a refresh and a page load never run at the same time.
     */
    private boolean isLoading;
    private ImageView ivFeedBack;
    private ImageView ivBackTop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeId = mUriParams.get("themeId");
        initData();
    }

    @Override
    protected void onDestroy() {
        // The adapter is emptied and notified before super.onDestroy runs.
        adapter.clear();
        adapter.notifyDataSetChanged();
        super.onDestroy();
    }

    @Override
    public void initData() {
        if (!isLoading) {
            showProgress();
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.THEME_INDEX, ThemeDetailResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        ThemeDetailResp resp = (ThemeDetailResp) msgOrBean;
                        // On a reload while items are already shown, the list first moves back to
                        // the top so the new data is seen from its start.
                        if (adapter.getItemCount() > 0) {
                            recyclerView.scrollToPosition(0);
                        }
                        if (resp.getReplyInfo() != null) {
                            adapter.setReplyItems(resp.getReplyInfo().getReplies());
                            wp = resp.getReplyInfo().getWallparams();
                            isEnd = resp.getReplyInfo().isEnd();
                        } else {
                            // Without replyInfo, wp keeps its previous value and paging is marked
                            // finished.
                            isEnd = true;
                        }
                        adapter.setIsEnd(isEnd);
                        // Topic modules are set on every successful response; replies are set only
                        // when replyInfo is present.
                        adapter.setTopicModules(resp.getModuleItems());
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    hideProgress();
                    isLoading = false;
                }
            }, getUriParams(new BasicNameValuePair("themeId", themeId)));
        }

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        LinearLayout llBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
        llBottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replying requires a login, so a logged-out user is sent to the login screen
                // instead.
                if (XsjApp.getInstance().isLogin()) {
                    UIHelper.jumpToThemeReply(ThemeActivity.this, themeId);
                } else {
                    UIHelper.jumpToLoginIndex(ThemeActivity.this);
                }
            }
        });

        LinearLayout llTopicLayout = (LinearLayout) this.findViewById(R.id.ll_topic_layout);
        llTopicLayout.setBackgroundColor(getResources().getColor(R.color.bkg_a));
        ivFeedBack = (ImageView) this.findViewById(R.id.iv_feedback);
        ivFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.jumpToHistory(ThemeActivity.this);
            }
        });
        ivBackTop = (ImageView) this.findViewById(R.id.iv_back_top);
        ivBackTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBackTop.setVisibility(View.GONE);
                ivFeedBack.setVisibility(View.GONE);
                // Smooth-scrolls toward the top, then after 600 ms jumps exactly to position 0 in
                // case the animation stopped short.
                recyclerView.smoothScrollToPosition(0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                }, 600);
            }
        });
        recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        adapter = new ThemeDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns to close
        // gaps, so each item keeps its span.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Item animations are off, so each notifyDataSetChanged redraws rows without animating
        // them.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ViewItemDecoration());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Arrays of size 2 match the two spans set above; each slot receives one column's
                // position.
                int[] firstVisibleItemPosition = new int[2];
                staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItemPosition);
                int[] lastVisibleItemPosition = new int[2];
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisibleItemPosition);

                // Load more replies when nearing the end of the list
                if (!TextUtils.isEmpty(wp) && lastVisibleItemPosition[1] > adapter.getItemCount() - 3 && !isEnd && !isLoading) {
                    // For example, with 20 items the last visible position in column 1 must be 18
                    // or 19; wp must also be non-empty, isEnd false and no request running.
                    onLoadMore();
                }
                // The first visible position in column 0 decides whether the floating buttons
                // show.
                onScroll(firstVisibleItemPosition[0], dy);
            }
        });
    }

    public void onScroll(int firstVisibleItem, int scrollY) {
        // The buttons show only on an upward scroll (negative dy) when column 0's first visible
        // position is past 2, e.g. dy -10 at position 4; otherwise they are hidden.
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivFeedBack.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivFeedBack.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 8193 adds a reply. The new reply is inserted and
        // scrolled to at getFirstReplyPosition(); every row is bound again, so the rows below it
        // act on their new positions.
        if (resultCode == Activity.RESULT_OK && requestCode == 8193) {
            // The reply screen returns the new reply as a Serializable under "bundle_reply_info".
            ReplyItem replyItem = (ReplyItem) data.getSerializableExtra("bundle_reply_info");
            adapter.addReplyItem(replyItem);
            recyclerView.smoothScrollToPosition(adapter.getFirstReplyPosition());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_theme_detail_layout;
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onLoadMore() {
        // This guard also blocks a load-more while the request from initData is still running.
        if (!isLoading) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.THEME_LOAD_MORE, ThemeDetailResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    int count = adapter.getItemCount();
                    if (result) {
                        ThemeDetailResp resp = (ThemeDetailResp) msgOrBean;
                        // A non-empty reply list is appended and brings a new end flag and wp. An
                        // empty or missing list ends paging and leaves wp unchanged.
                        if (resp.getReplyInfo() != null && resp.getReplyInfo().getReplies() != null && resp.getReplyInfo().getReplies().size() > 0) {
                            isEnd = resp.getReplyInfo().isEnd();
                            wp = resp.getReplyInfo().getWallparams();
                            adapter.addReplyItems(resp.getReplyInfo().getReplies());
                        } else {
                            isEnd = true;
                        }
                    } else {
                        // On failure isEnd is left unchanged, so a later scroll near the end can
                        // retry with the same wp.
                        showToast(msgOrBean.toString());
                    }
                    // The end flag is pushed to the adapter in every case, and all rows are
                    // rebound.
                    adapter.setIsEnd(isEnd);
                    adapter.notifyDataSetChanged();
                    isLoading = false;
                }
            }, new BasicNameValuePair("wp", wp));
        }
    }

    /**
     * Sets each row's spacing in pixels from the view type name that the adapter maps its type id
     * to. Types not listed keep the zero offsets left by the super call.
     */
    class ViewItemDecoration extends RecyclerView.ItemDecoration {

        public ViewItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // In this two-span grid, span 0 is the left column and span 1 the right.
            int spanIndex = layoutParams.getSpanIndex();

            int type = adapter.getItemViewType(position);
            switch (adapter.viewType.get(type)) {
                case "item":
                case "spacing":
                case "blank":
                case "cover":
                case "text":
                case "itemsmore":
                    outRect.bottom = 50;
                    break;
                case "line":
                    outRect.bottom = 30;
                    break;
                case "images":
                    // Images within one group sit 5 px apart, and the last image in a group gets
                    // the larger 50 px gap before the next row.
                    if (adapter.isImageLastInGroup(position)) {
                        outRect.bottom = 50;
                    } else {
                        outRect.bottom = 5;
                    }
                    break;
                case "wallItem":
                    // Wall items get 7 px on their outer side only, left for span 0 and right for
                    // span 1, so the two columns are inset from the screen edges.
                    if (spanIndex == 0) {
                        outRect.left = 7;
                    } else {
                        outRect.right = 7;
                    }

                    outRect.bottom = 10;
                    break;
                case "wallItemTitle":
                    outRect.top = 30;
                    outRect.bottom = 80;
                    break;
            }
        }
    }
}
