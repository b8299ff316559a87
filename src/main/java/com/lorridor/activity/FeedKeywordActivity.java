/*
 * Shows the keyword topic feed for the "tag" URI parameter. onCreate requests the first page from
 * the tag index API, and the scroll listener requests later pages by sending the "wp" cursor from
 * the previous response. The isLoading flag allows one request at a time, and isEnd or an empty wp
 * stops paging. When the first response has a cover image with a source and a positive size,
 * hasImage lets the scroll listener switch the toolbar between two alpha modes. A custom item
 * decoration draws the dividers, and a broadcast can close the screen.
 */
package com.lorridor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorridor.R;
import com.lorridor.adapter.FeedStreamAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.bean.FeedWall;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.IndexResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;
import com.lorridor.utils.Logger;

/**
 * Description: 关键词专题落地页
 */
public class FeedKeywordActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private FeedStreamAdapter adapter;
    private LinearLayoutManager llm;
    /**
     * Paging cursor taken from the latest feed wall and sent as the "wp" parameter; while it is
     * empty, loadMore sends nothing.
     */
    private String wp;
    private boolean isEnd;
    /**
     * Set before each request and cleared in its callback on both success and failure, so the
     * scroll listener cannot start a second request while one is running.
     */
    private boolean isLoading;
    /**
     * Only dealCover sets this, and only for a cover with a source and positive width and height;
     * the scroll listener's toolbar handling runs only while it is true.
     */
    private boolean hasImage = false;
    private String tag;
    /**
     * Set to GONE when a cover image is used and to INVISIBLE otherwise, so that in the second
     * case it still takes up space in the layout.
     */
    private View shamToolbar;

    private FeedKeyReceiver feedKeyReceiver;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feed_keyword;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        shamToolbar = this.findViewById(R.id.sham_toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    if (hasImage) {
                        if (llm != null && llm.getChildCount() > 0) {
                            // getChildAt(0) is non-null here because childCount is above zero; the
                            // list counts as at the very top only when item 0 is first and its top
                            // edge is exactly 0.
                            if (llm.findFirstVisibleItemPosition() == 0 && llm.getChildAt(0).getTop() == 0) {

                                setToolbarAlphaHoldBackButton(0);
                            } else if (llm.findFirstCompletelyVisibleItemPosition() == 1) {

                                setToolbarAlphaHoldBackButton(0);
                            } else {

                                setToolbarAlphaWithAnim(0);
                            }
                        } else {
                            setToolbarAlphaWithAnim(0);
                        }
                    }
                } catch (Exception e) {
                    Logger.p(e);
                }
                // Loads more when the last visible position is within the final two items; for
                // example, with 20 items, positions 18 or 19 trigger it. At least two items are
                // needed before paging starts.
                if (!isEnd && null != adapter && adapter.getItemCount() > 1 && llm.findLastVisibleItemPosition() > llm.getItemCount() - 3) {

                    if (!isLoading) {
                        loadMore();
                    }
                }
            }
        });
        // The decoration reads the adapter field only when it lays out or draws, so assigning the
        // adapter on the next line works.
        recyclerView.addItemDecoration(new FeedKeyItemDivider(this));
        adapter = new FeedStreamAdapter(this);
        adapter.setItemCountPerPage(3);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without URI parameters, no receiver is registered and nothing loads; onDestroy checks
        // for null for this reason.
        if (mUriParams != null) {
            feedKeyReceiver = new FeedKeyReceiver();
            IntentFilter intentFilter = new IntentFilter("close_feed_keyword_activity");
            registerReceiver(feedKeyReceiver, intentFilter);

            tag = mUriParams.get("tag");
            // An empty tag leaves the list empty and skips dealCover, so no title is set.
            if (!TextUtils.isEmpty(tag)) {
                loadData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only when onCreate had URI parameters.
        if (null != feedKeyReceiver) {
            unregisterReceiver(feedKeyReceiver);
        }
        super.onDestroy();
    }

    private void loadData() {
        if (!isLoading) {

            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.FEED_TAG_INDEX, IndexResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        IndexResp resp = (IndexResp) msgOrBean;

                        // Runs before the adapter is filled, so the toolbar mode and hasImage are
                        // set before the first scroll events.
                        dealCover(resp);
                        // Records whether any banner was applied, so the adapter is refreshed even
                        // when the response has no feeds.
                        boolean hasBanner = false;

                        if (null != resp.getBanners() && resp.getBanners().size() > 0) {
                            adapter.setBanners(resp.getBanners());
                            hasBanner = true;
                        }
                        if (null != resp.getTagBanner() && resp.getTagBanner().size() > 0) {
                            adapter.setTagBanner(resp.getTagBanner());
                            hasBanner = true;
                        }

                        // The cover goes to the adapter whenever it has an image object, even when
                        // dealCover rejected it for an empty source or zero size.
                        if (resp.getFeedTagCover() != null && resp.getFeedTagCover().getImage() != null) {
                            adapter.setFeedTagCover(resp.getFeedTagCover());
                        }

                        if (null != resp.getFeedWall()) {
                            FeedWall feedWall = resp.getFeedWall();
                            // Both values are replaced from the response, so an empty wp here
                            // blocks every later loadMore.
                            isEnd = feedWall.isEnd();
                            wp = feedWall.getWp();
                            adapter.setIsEnd(isEnd);

                            if (null != feedWall.getFeeds() && feedWall.getFeeds().size() > 0) {
                                adapter.setFeeds(feedWall.getFeeds());
                                adapter.notifyDataSetChanged();
                            } else if (hasBanner) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (hasBanner) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    // Cleared on both outcomes so that a later scroll can trigger loadMore.
                    isLoading = false;
                }
            }, getUriParams());
        }
    }

    /**
     * Accepts the cover only if the image is present, its source is non-empty and both height and
     * width are positive; otherwise the tag becomes the toolbar title.
     */
    private void dealCover(IndexResp resp) {
        if (resp.getFeedTagCover() != null && resp.getFeedTagCover().getImage() != null
                && !TextUtils.isEmpty(resp.getFeedTagCover().getImage().getSrc()) && resp.getFeedTagCover().getImage().getH() > 0
                && resp.getFeedTagCover().getImage().getW() > 0) {
            shamToolbar.setVisibility(View.GONE);
            setToolbarAlphaHoldBackButton(0);
            hasImage = true;
        } else {
            shamToolbar.setVisibility(View.INVISIBLE);
            setTextTitle(tag);
        }
    }

    private void loadMore() {
        // Repeats the isLoading check from the scroll listener and also requires a cursor and more
        // pages to exist.
        if (!isLoading && !TextUtils.isEmpty(wp) && !isEnd) {
            isLoading = true;
            HttpConnection.getInstance().sendReq(NetworkApi.FEED_TAG_INDEX, IndexResp.class, new NetworkCallback() {
                @Override
                public void onResponse(boolean result, Object msgOrBean) {
                    if (result) {
                        IndexResp resp = (IndexResp) msgOrBean;
                        if (null != resp.getFeedWall()) {
                            FeedWall feedWall = resp.getFeedWall();
                            isEnd = feedWall.isEnd();
                            wp = feedWall.getWp();
                            adapter.setIsEnd(isEnd);

                            if (null != feedWall.getFeeds() && feedWall.getFeeds().size() > 0) {
                                // Taken before appending so the inserted range starts after the
                                // existing items; for example, 12 items plus 5 feeds inserts
                                // positions 12 to 16.
                                int start = adapter.getItemCount();
                                adapter.addFeeds(feedWall.getFeeds());
                                adapter.notifyItemRangeInserted(start, feedWall.getFeeds().size());
                            } else {
                                // With no new feeds, only the last item is rebound, so it picks up
                                // the isEnd value just passed to the adapter.
                                adapter.notifyItemChanged(adapter.getItemCount() - 1);
                            }
                        }
                    } else {
                        showToast(msgOrBean.toString());
                    }
                    isLoading = false;
                }
            }, getUriParams(new BasicNameValuePair("wp", wp)));
        }
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.DARK;
    }

    /**
     * Uses three drawables: a one-pixel line and a fill band of lineHeight below rows of view type
     * 5, and bitDrawable at its intrinsic height below the other rows except those of type 6.
     */
    private class FeedKeyItemDivider extends RecyclerView.ItemDecoration {
        private Drawable mDrawable;

        private Drawable line;
        private int lineHeight;
        private Drawable bitDrawable;

        public FeedKeyItemDivider(Context context) {
            line = context.getResources().getDrawable(R.drawable.divider_color_c);
            mDrawable = context.getResources().getDrawable(R.drawable.divider_color_b);
            lineHeight = context.getResources().getDimensionPixelSize(R.dimen.space_20px);
            bitDrawable = context.getResources().getDrawable(R.drawable.divider_color_d);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if (position == 0 && (adapter.hasTagBanner() || adapter.getFeedsCount() != 1)
                    || null == parent.findViewHolderForAdapterPosition(position)
                    || parent.findViewHolderForAdapterPosition(position).getItemViewType() == 5) {
            }
            // Reserves lineHeight + 1 pixels above the first feed item; for example, a 20 px
            // space_20px gives a 21 px offset.
            if (position == adapter.getFirstFeedItemPosition()) {
                outRect.top = lineHeight + 1;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            // Iteration stops one short of childCount, so the last visible child never gets a
            // divider.
            final int childCount = parent.getChildCount();
            // 排除ListBanner，最后一项
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);

                // 排除ListBanner
                if (null != adapter && adapter.hasTagBanner() && position == 0) {
                    continue;
                }

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // If the holder lookup returns null, for example for an unbound position, both
                // type checks fail and the row falls through to the bitDrawable branch.
                if (null != parent.findViewHolderForAdapterPosition(position) && parent.findViewHolderForAdapterPosition(position).getItemViewType() == 5) {

                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + lineHeight;

                    // For a child bottom of 500 with no margin and lineHeight 20, the fill covers
                    // 501 to 520 and the line below covers 500 to 501.
                    mDrawable.setBounds(left, top + 1, right, bottom);
                    mDrawable.draw(c);

                    //1、确定矩形大小
                    line.setBounds(left, top, right, top + 1);
                    //2、执行绘制
                    line.draw(c);
                } else {
                    // Rows of view type 6 get no divider below them.
                    if (null != parent.findViewHolderForAdapterPosition(position) && parent.findViewHolderForAdapterPosition(position).getItemViewType() == 6) {
                    } else {
                        final int top = child.getBottom() + params.bottomMargin;
                        final int bottom = top + bitDrawable.getIntrinsicHeight();

                        bitDrawable.setBounds(left, top, right, bottom);
                        bitDrawable.draw(c);
                    }
                }
            }
        }
    }

    private class FeedKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only for a non-null intent carrying exactly this action.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())
                    && intent.getAction().equals("close_feed_keyword_activity")) {
                finish();
            }
        }
    }
}
