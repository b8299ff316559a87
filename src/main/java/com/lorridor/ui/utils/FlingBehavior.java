package com.lorridor.ui.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * App bar behaviour (set on the AppBarLayout with app:layout_behavior) that reports the direction
 * of each scroll gesture to a listener, so a pull-to-refresh can start only after a downward
 * pull. A downward fling of a list does not open the app bar until the list is back at its top.
 */
public class FlingBehavior extends AppBarLayout.Behavior {

    private OnCheckGestureListener onCheckGestureListener;

    private float lastY;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckGesture(OnCheckGestureListener listener) {
        this.onCheckGestureListener = listener;
    }

    private void report(boolean moveDown) {
        if (onCheckGestureListener != null) {
            onCheckGestureListener.isMoveDown(moveDown);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if (dy != 0) {
                    report(dy > 0);
                }
                lastY = ev.getY();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // dy < 0: the finger moves down and the content scrolls towards its top.
        if (dy != 0) {
            report(dy < 0);
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout child, @NonNull View target, float velocityX, float velocityY, boolean consumed) {
        if (target instanceof RecyclerView && velocityY < 0) {
            // The list takes a downward fling itself until it shows its first row.
            consumed = ((RecyclerView) target).canScrollVertically(-1);
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    /**
     * Told after each scroll step whether the finger moved down.
     */
    public interface OnCheckGestureListener {
        void isMoveDown(boolean moveDown);
    }
}
