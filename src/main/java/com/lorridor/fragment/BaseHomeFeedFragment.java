/*
 * Provides the shared list screen for home feed tabs; subclasses supply loadData and loadMore.
 * initView builds a FeedStreamAdapter on the fragment's feeds list and wires pull-to-refresh,
 * back-to-top and history buttons, and scroll-triggered paging. The listener can veto refresh and
 * is told when the list returns to the top. ItemDivider sets the spacing and divider drawing that
 * depend on which banners the adapter reports. The refresh check and isTop expect the same top
 * offset that ItemDivider gives row 0.
 */
package com.lorridor.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.adapter.FeedStreamAdapter;
import com.lorridor.bean.FeedItem;
import com.lorridor.ui.widget.MyProgressBar;
import com.lorridor.utils.Logger;
import com.lorridor.utils.UIHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * rootView, recyclerView, ptrClassicFrameLayout, ivBackTop, ivHistory and context are not declared
 * here and come from BaseListFragment.
 */
public abstract class BaseHomeFeedFragment extends BaseListFragment {

    /**
     * Given to the adapter in initView; setFeeds clears this same list object and refills it.
     */
    protected ArrayList<FeedItem> feeds = new ArrayList<>();
    protected FeedStreamAdapter adapter;
    protected LinearLayoutManager llm;
    protected View popupTop;
    protected String wp;
    protected boolean isLoading;
    protected boolean isEnd;
    protected String tag;
    protected int offset;
    protected MyProgressBar mProgressBar;
    /**
     * First fully visible position, updated each time scrolling comes to rest.
     */
    protected int topPosition = 0;
    protected boolean isPrepared;
    protected boolean isDataLoaded;

    protected BaseHomeFeedFragmentListener listener;

    /**
     * The host implements this to veto pull-to-refresh and to learn when the back-to-top button
     * has finished scrolling.
     */
    public static interface BaseHomeFeedFragmentListener {
        void onScrollToTop();
        boolean canDoRefresh();
    }

    protected boolean isCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle
            savedInstanceState) {
        // Reuses the inflated view across view recreation and detaches it from any old parent
        // before returning it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_topic, container, false);
            initView(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        isDataLoaded = true;
        // Here and in setUserVisibleHint, a subclass load is started only when the adapter has
        // fewer than 2 items.
        if (adapter != null && adapter.getItemCount() < 2) {
            loadData();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isPrepared = true;
            if (adapter != null && adapter.getItemCount() < 2) {
                loadData();
            }
        }
    }

    /**
     * Hides the floating buttons so they do not show on return, and passes the pause on to the
     * adapter.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ivBackTop != null) {
            ivBackTop.setVisibility(View.GONE);
        }
        if (ivHistory != null) {
            ivHistory.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.onPause();
        }
    }

    protected abstract void loadData();

    protected void initView(View v) {
        mProgressBar = (MyProgressBar) v.findViewById(R.id.own_progress_bar);
        mProgressBar.setVisibility(View.GONE);

        ivHistory = (ImageView) v.findViewById(R.id.iv_history);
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
                recyclerView.smoothScrollToPosition(0);
                // The smooth scroll is followed 600 ms later by a jump to position 0, so the list
                // ends at the top even if the animation stops short. Only then is the listener
                // told.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                        if (listener != null) {
                            listener.onScrollToTop();
                        }
                    }
                }, 600);
            }
        });
        popupTop = v.findViewById(R.id.popup_top);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptr_frame_layout);
        ptrClassicFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrClassicFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh requires an adapter, item 0 as the first visible row, and the listener's
                // consent. Without a banner, item 0 must rest at the space_20px top offset that
                // ItemDivider gives it.
                boolean result = false;
                if (adapter != null) {
                    boolean canDoRefresh = true;
                    if (listener != null) {
                        canDoRefresh = listener.canDoRefresh();
                    }
                    if (adapter.hasTagBanner() || adapter.hasSlideBanner()) {
                        result = llm.findFirstVisibleItemPosition() == 0 && llm.getChildAt(0)
                                .getTop() == 0 && canDoRefresh;
                    } else {
                        result = llm.findFirstVisibleItemPosition() == 0 && llm.getChildAt(0)
                                .getTop() == context.getResources().getDimensionPixelSize(R.dimen
                                .space_20px) && canDoRefresh;
                    }
                }
                return result;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull during a running load closes the header at once rather than starting a
                // second request.
                if (isLoading) {
                    frame.refreshComplete();
                    return;
                }
                loadData();
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Built with the fragment's current feeds and end flag, so values set through setFeeds and
        // setIsEnd before the view exists are shown.
        adapter = new FeedStreamAdapter(getActivity());
        adapter.setFeeds(feeds);
        adapter.setIsEnd(isEnd);
        adapter.setChangeTitleColor(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    topPosition = llm.findFirstCompletelyVisibleItemPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging needs more than 3 feeds, no end flag, no load in progress, and the last
                // visible position within the final two rows. For example, with 12 items, position
                // 10 triggers because 10 > 9.
                onScroll(llm.findFirstVisibleItemPosition(), dy);
                if (!isEnd && adapter.getFeedsCount() > 0 && llm.findLastVisibleItemPosition() > llm
                        .getItemCount() - 3 && !isLoading) {
                    Logger.i("BaseHomeFeedFragment", "load more");
                    if (adapter != null && adapter.getFeedsCount() > 3) {
                        loadMore();
                    }
                }
            }
        });
        recyclerView.addItemDecoration(new ItemDivider(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows both buttons only while scrolling up (negative dy) with the first visible row past
     * position 2. Any other scroll hides them.
     */
    public void onScroll(int firstVisibleItem, int scrollY) {
        if (scrollY < 0 && firstVisibleItem > 2) {
            ivBackTop.setVisibility(View.VISIBLE);
            ivHistory.setVisibility(View.VISIBLE);
        } else {
            ivBackTop.setVisibility(View.GONE);
            ivHistory.setVisibility(View.GONE);
        }
    }

    protected abstract void loadMore();

    public void setFeeds(List<FeedItem> items) {
        feeds.clear();
        feeds.addAll(items);
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    public void setIsEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Like the refresh check, a tag banner or a slide banner means item 0 is expected flush at 0.
     */
    public boolean isTop() {
        boolean result = false;
        if (adapter != null) {
            if (adapter.hasTagBanner() || adapter.hasSlideBanner()) {
                result = llm.findFirstVisibleItemPosition() == 0 && llm.getChildAt(0)
                        .getTop() == 0;
            } else {
                result = llm.findFirstVisibleItemPosition() == 0 && llm.getChildAt(0)
                        .getTop() == context.getResources().getDimensionPixelSize(R.dimen
                        .space_20px);
            }
        }
        return result;
    }

    /**
     * Returns null until initView has created the adapter.
     */
    public Set<String> getIds() {
        return adapter != null ? adapter.getIds() : null;
    }

    @Override
    public void autoRefresh() {
        ptrClassicFrameLayout.autoRefresh();
    }

    /**
     * Requires initView to have run, because it calls the adapter directly.
     */
    public int getFeedsCount() {
        return adapter.getFeedsCount();
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public LinearLayoutManager getLlm() {
        return llm;
    }

    public void setListener(BaseHomeFeedFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class, so it reads the fragment's current adapter and context on every layout and
     * draw.
     */
    public class ItemDivider extends RecyclerView.ItemDecoration {

        private Drawable colorBDrawable;
        private Drawable colorCDrawable;
        private Drawable colorDDrawable;

        public ItemDivider(Context context) {
            colorBDrawable = context.getResources().getDrawable(R.drawable
                    .divider_color_b);
            colorCDrawable = context.getResources().getDrawable(R.drawable
                    .divider_color_c);
            colorDDrawable = context.getResources().getDrawable(R.drawable
                    .divider_color_d);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                .State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Every row gets a bottom gap sized to the intrinsic width of the colorD drawable.
            outRect.set(0, 0, 0, colorDDrawable.getIntrinsicWidth());
            // With no tag banner and no slide banner, row 0 is pushed down by space_20px. The
            // refresh check and isTop rely on this offset.
            if (!adapter.hasTagBanner()) {
                int position = parent.getChildAdapterPosition(view);
                if (!adapter.hasSlideBanner() && position == 0) {
                    outRect.top = context.getResources().getDimensionPixelSize(R.dimen.space_20px);
                }
            }
            int position;
            // The little banner is row 0 without a slide banner, or row 1 with one. It gets an
            // extra space_20px below it.
            if (adapter.hasLittleBanner()) {
                position = parent.getChildAdapterPosition(view);
                if (!adapter.hasSlideBanner()) {
                    if (position == 0) {
                        outRect.bottom += context.getResources().getDimensionPixelSize(R.dimen
                                .space_20px);
                    }
                } else if (position == 1) {
                    outRect.bottom += context.getResources().getDimensionPixelSize(R.dimen
                            .space_20px);
                }
            }
            // The row right after the little banner gets a fixed top offset of 10 pixels.
            if (adapter.hasLittleBanner()) {
                position = parent.getChildAdapterPosition(view);
                if (!adapter.hasSlideBanner()) {
                    if (position == 1) {
                        outRect.top = 10;
                    }
                } else if (position == 2) {
                    outRect.top = 10;
                }
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            // Stops one short of the child count, so the last attached child gets no divider.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                // Row 0 gets no divider when a tag banner is present.
                if (adapter != null && adapter.hasTagBanner() && position == 0) {
                    continue;
                }
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + colorDDrawable.getIntrinsicHeight();
                // Below the little banner, colorB is drawn space_20px taller than the divider and
                // colorC is drawn over the divider band. Every other row gets a plain colorD
                // divider.
                if (adapter.hasLittleBanner() && position == 0 && !adapter.hasSlideBanner() ||
                        adapter.hasLittleBanner() && position == 1 && adapter.hasSlideBanner()) {
                    colorBDrawable.setBounds(left, top, right, bottom + context.getResources()
                            .getDimensionPixelOffset(R.dimen.space_20px));
                    colorBDrawable.draw(c);
                    colorCDrawable.setBounds(left, top, right, bottom);
                    colorCDrawable.draw(c);
                } else {
                    colorDDrawable.setBounds(left, top, right, bottom);
                    colorDDrawable.draw(c);
                }
            }
        }
    }
}
