package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The container of the pinned head tab of a tab strip (the DrawableCenterTextView that stays at the
 * start while the other tabs scroll).
 */
public class HeadTagLayout extends LinearLayout {

    public HeadTagLayout(Context context) {
        super(context);
    }

    public HeadTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
