/*
 * Stand-in for the customised copy of the etsy staggered grid library (com.etsy.android.grid) that
 * the app was built with; no registry serves that copy. A small working replacement written for
 * this project: a ListView whose scroll listener may also hear, through StaggeredOnScrollListener,
 * how far the list has been scrolled from its top.
 */
package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list with header and footer views whose scroll listener also gets the scroll distance.
 */
public class ExtendableListView extends ListView {

    /**
     * A scroll listener that is also told the first visible row and how far (px) the list has been
     * scrolled from its top.
     */
    public interface StaggeredOnScrollListener extends AbsListView.OnScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int scrollY);
    }

    public ExtendableListView(Context context) {
        super(context);
    }

    public ExtendableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnScrollListener(final OnScrollListener l) {
        if (l == null) {
            super.setOnScrollListener(null);
            return;
        }
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                l.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // The distance is told only for shown rows (not when the listener is set on an
                // empty list).
                if (l instanceof StaggeredOnScrollListener && getChildCount() > 0) {
                    ((StaggeredOnScrollListener) l).onScroll(view, firstVisibleItem, scrolledFromTop());
                }
            }
        });
    }

    /**
     * The distance from the list's top to the top of what is shown, from the first row's offset
     * and height (rows above it are taken to be as tall as it).
     */
    private int scrolledFromTop() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        return getFirstVisiblePosition() * first.getHeight() + getPaddingTop() - first.getTop();
    }

    /**
     * Scrolls smoothly back to the first row.
     */
    public void smoothScrollToTop() {
        smoothScrollToPosition(0);
    }
}
