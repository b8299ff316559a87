/*
 * A ScrollView that holds a header and an inner RecyclerView, letting the header scroll away
 * before the list takes over. onMeasure sizes the list to this view's own height and records the
 * header height. scrollTo clamps scrolling to between zero and that height, and sets isTopHidden
 * once the header is fully collapsed. Touch handling reads isTopHidden. While the header is
 * visible, vertical drags past the touch slop are claimed here; once it is hidden, the recycler's
 * onInterceptTouchEvent decides. The layout must contain views with ids headView and
 * recycler_view.
 */
package com.lorridor.ui.waterfall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lorridor.R;

public class WaterFallScrollLayout extends ScrollView {
    /**
     * 用于存储上下滑动时的坐标
     */
    private float mLastY;
    /**
     * 顶部部分的view
     */
    private LinearLayout llContainer;
    private ViewGroup headView;
    /**
     * 顶部view的高度
     */
    private int mTopViewHeight;
    private boolean mDragging;
    /**
     * 是否隐藏顶部布局
     */
    private boolean isTopHidden = false;


    private RecyclerView innerRecyclerView;

    /**
     * Smallest finger travel, in pixels, before a move counts as a drag.
     */
    private int mTouchSlop;

    public WaterFallScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headView = (ViewGroup) findViewById(R.id.headView);
        innerRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int gvChildCount = headView.getChildCount();
        // A MeasureSpec keeps its mode in the top two bits, so shifting right by 2 keeps the size
        // in range. With AT_MOST, children can take their full natural height.
        int mExpandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        if (llContainer != null) {
            measureChild(llContainer, widthMeasureSpec, mExpandSpec);
        }
        for (int i = 0; i < gvChildCount; i++) {
            View childView = headView.getChildAt(i);
            measureChild(childView, widthMeasureSpec, mExpandSpec);
        }
        ViewGroup.LayoutParams params = innerRecyclerView.getLayoutParams();
        // The list is made as tall as the viewport, so once the header has scrolled out, the list
        // fills the view.
        params.height = getMeasuredHeight();
        params.width = getMeasuredWidth();
        // The header height is the scroll limit that scrollTo enforces.
        mTopViewHeight = headView.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Measured from the last ACTION_DOWN, since mLastY is not updated on moves; once a
                // drag passes the slop, later moves stay past it.
                float dy = y - mLastY;
                if (Math.abs(dy) > mTouchSlop) {
                    return isTopHidden ? innerRecyclerView.onInterceptTouchEvent(ev) : super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float dy = y - mLastY;
                if (Math.abs(dy) > mTouchSlop) {
                    intercept = isTopHidden ? innerRecyclerView.onInterceptTouchEvent(ev) : true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                // ScrollView still sees the down event so it can record where the gesture started;
                // its result is ignored.
                super.onInterceptTouchEvent(ev);
                break;
        }
        return intercept;
    }


    public interface OnScrollListener {
        public void onScrolled(float scrollX, float scrollY);
    }

    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }


    @Override
    // 滚动范围限制在0到顶部view高度之间
    public void scrollTo(int x, int y) {
        // The listener receives the position from before this call's clamping and scrolling.
        if (onScrollListener != null) {
            onScrollListener.onScrolled(getScrollX(), getScrollY());
        }

        // Example: with a 300 px header, a request for 450 becomes 300 and sets isTopHidden; a
        // request for -20 becomes 0.
        if (y < 0) {
            y = 0;
        }
        if (y > mTopViewHeight) {
            y = mTopViewHeight;
        }
        if (y != getScrollY()) {
            super.scrollTo(x, y);

        }
        isTopHidden = getScrollY() == mTopViewHeight;

    }
}
