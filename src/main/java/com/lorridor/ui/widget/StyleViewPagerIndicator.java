package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the topic list: a ViewPagerIndicator used without a pager. A tapped tab is
 * highlighted and its position is passed to the item click listener.
 */
public class StyleViewPagerIndicator extends ViewPagerIndicator {

    public StyleViewPagerIndicator(Context context) {
        super(context);
    }

    public StyleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
