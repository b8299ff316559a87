package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The category grid in the home wall header: a non-scrolling grid of category entries.
 */
public class CategoryView extends MyGridView {

    public CategoryView(Context context) {
        super(context);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
