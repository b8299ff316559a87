package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A goods title TextView whose optional prefix (e.g. "包邮") is shown on a coloured background in
 * front of the title, as the label of a LabelTextView.
 */
public class BgTextView extends LabelTextView {

    public BgTextView(Context context) {
        super(context);
    }

    public BgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the prefix (skipped when empty) on a background, then the title.
     */
    public void setText(String prefix, String title) {
        setLabelAndContent(prefix, title);
    }

    /**
     * Sets the text size in pixels.
     */
    public void setCustomeTextSize(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
