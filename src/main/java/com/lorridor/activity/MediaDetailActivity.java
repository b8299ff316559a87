/*
 * Shows a media item's details followed by a paged feed in a RecyclerView backed by
 * MediaDetailAdapter. init builds the list and adapter. onCreate then reads mediaId from the URI
 * parameters, hands it to the adapter and runs initData, which requests the first page and
 * replaces the adapter's contents. The adapter calls back into onLoadMore, which requests the next
 * page with the cursor wp and appends it to the feed. Each response overwrites the shared isEnd
 * and wp, and onLoadMore sends nothing once isEnd is true or wp is empty.
 */
package com.lorridor.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lorridor.R;
import com.lorridor.adapter.MediaDetailAdapter;
import com.lorridor.base.BaseActivity;
import com.lorridor.listener.OnLoadMoreListener;
import com.lorridor.network.NetworkApi;
import com.lorridor.network.bean.BasicNameValuePair;
import com.lorridor.network.bean.MediaDetailResp;
import com.lorridor.network.callback.NetworkCallback;
import com.lorridor.network.connection.HttpConnection;

public class MediaDetailActivity extends BaseActivity implements OnLoadMoreListener{


    private RecyclerView recyclerView;
    private MediaDetailAdapter adapter;
    /**
     * True once the server reports the last feed page; it blocks onLoadMore and is mirrored to the
     * adapter so the adapter knows no more pages follow.
     */
    private boolean isEnd;
    /**
     * Paging cursor from the latest feed response, sent back as the wp parameter to fetch the
     * following page.
     */
    private String wp;


    private String mediaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaId = mUriParams.get("mediaId");
        // adapter is only assigned in init, so this call needs init to have run already, inside
        // super.onCreate.
        adapter.setMediaId(mediaId);
        initData();
        setToolbarAlphaWithAnim(0);
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDivider(getApplicationContext()));
        adapter = new MediaDetailAdapter(this);
        // Registers this activity so the adapter can trigger onLoadMore when more feed items are
        // wanted.
        adapter.setOnLoadMoreListener(this);
        adapter.setChangeTitleColor(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded because adapter is only assigned in init.
        if(adapter!=null)
            adapter.onPause();
    }

    @Override
    protected BackButtonStyle getBackButton() {
        return BackButtonStyle.WHITE;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_media_detail;
    }

    @Override
    public void initData() {
        showProgress();
        HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_DETAIL,
                MediaDetailResp.class, new NetworkCallback() {
                    @Override
                    public void onResponse(boolean result, Object msgOrBean) {
                        if (result){
                            MediaDetailResp resp = (MediaDetailResp) msgOrBean;
                            // Clearing first means a repeated initData replaces the list instead
                            // of duplicating it.
                            adapter.clear();
                            adapter.setMediaInfo(resp.getMediaInfo());
                            // Without a feed wall only the media info is shown, and isEnd and wp
                            // keep whatever values they had before.
                            if(resp.getFeedWall()!=null){
                                adapter.setFeeds(resp.getFeedWall().getFeeds());
                                isEnd = resp.getFeedWall().isEnd();
                                wp = resp.getFeedWall().getWp();
                                adapter.setIsEnd(isEnd);
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            showToast(msgOrBean.toString());
                        }
                        hideProgress();
                    }
                }, getUriParams());
    }

    @Override
    public void onLoadMore() {
        // Skips the request once the last page is reached or when no cursor is known, for example
        // when the first response had no feed wall.
        if (!isEnd && !TextUtils.isEmpty(wp))
            HttpConnection.getInstance().sendReq(NetworkApi.MEDIA_DETAIL,
                    MediaDetailResp.class, new NetworkCallback() {
                        @Override
                        public void onResponse(boolean result, Object msgOrBean) {
                            if (result) {
                                MediaDetailResp resp = (MediaDetailResp) msgOrBean;
                                if(resp.getFeedWall()!=null){
                                    isEnd = resp.getFeedWall().isEnd();
                                    adapter.setIsEnd(isEnd);
                                    wp = resp.getFeedWall().getWp();
                                    // Appends instead of replacing; isEnd and wp are already
                                    // updated, so the next onLoadMore call sends the new cursor.
                                    adapter.addFeeds(resp.getFeedWall().getFeeds());
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(msgOrBean.toString());
                            }
                            hideProgress();
                        }
                    }, getUriParams(new BasicNameValuePair("wp", wp)));
    }


    /**
     * Draws a line below list children using the divider_color_d drawable. getItemOffsets keeps
     * the default zero offsets, so no space is reserved and each line is painted starting at the
     * child's bottom margin.
     */
    public class ItemDivider extends RecyclerView.ItemDecoration {

        private Drawable mDrawable;

        public ItemDivider(Context context) {
            this.mDrawable = context.getResources().getDrawable(R.drawable.divider_color_d);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            // The line spans the parent's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();
            // no divider below the first and the last visible child
            for (int i=1; i<childCount-1; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // A child ending at 300 px with a 4 px bottom margin and a 2 px tall drawable gets
                // a line from 304 to 306.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDrawable.getIntrinsicHeight();
                mDrawable.setBounds(left, top, right, bottom);
                mDrawable.draw(c);
            }
        }
    }
}
