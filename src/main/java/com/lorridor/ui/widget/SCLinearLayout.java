package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its size changes (e.g. when the soft keyboard opens or closes and
 * the window is resized).
 */
public class SCLinearLayout extends LinearLayout {

    /**
     * Told after the layout changed size.
     */
    public interface SCLinearLayoutListener {
        void onSizeChangedListener(int w, int h, int oldw, int oldh);
    }

    private SCLinearLayoutListener listener;

    public SCLinearLayout(Context context) {
        super(context);
    }

    public SCLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SCLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(SCLinearLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChangedListener(w, h, oldw, oldh);
        }
    }
}
