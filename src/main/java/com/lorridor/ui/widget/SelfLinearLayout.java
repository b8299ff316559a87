package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * The LinearLayout that holds a style card's content. When it can transfer touches (its image
 * gallery has several pages), a horizontal drag inside it is kept from the scrolling parents, so the
 * gallery gets the swipe; a vertical drag is handed back to the parents to scroll the list.
 */
public class SelfLinearLayout extends LinearLayout {

    private boolean canTransfer;
    private final int touchSlop;
    private float downX;
    private float downY;

    public SelfLinearLayout(Context context) {
        this(context, null);
    }

    public SelfLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanTransfer(boolean canTransfer) {
        this.canTransfer = canTransfer;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canTransfer) {
            ViewParent parent = getParent();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dy > touchSlop && dy > dx && parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
