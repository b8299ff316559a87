package com.lorridor.ui.ScrollIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.lorridor.R;

import java.util.List;

/**
 * Text tab strip whose selected tab is marked by an image under its title instead of a plain
 * line. While the strip scrolls, the selected tab is kept at the slot given as the centre
 * position (counted in tabs from the left edge), so the tabs on both sides of it stay in view.
 */
public class ImageTextIndicator extends DefaultIndicator {

    private final Drawable marker;

    private int centerPosition = -1;

    public ImageTextIndicator(Context context) {
        this(context, null);
    }

    public ImageTextIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker = ContextCompat.getDrawable(context, R.drawable.indicator_image_mark);
    }

    /**
     * Slot, counted in tabs from the left edge, where the selected tab is kept while scrolling.
     */
    public void setCenterPosition(int centerPosition) {
        this.centerPosition = centerPosition;
    }

    /**
     * Replaces the tabs with these titles.
     */
    public void setTabTitles(List<String> titles) {
        setTabs(titles);
    }

    @Override
    protected int tabAnchor(int tabWidth) {
        if (centerPosition < 0) {
            return super.tabAnchor(tabWidth);
        }
        return centerPosition * tabWidth;
    }

    @Override
    protected void drawMarker(Canvas canvas, int left, int top, int right, int bottom) {
        if (marker == null) {
            super.drawMarker(canvas, left, top, right, bottom);
            return;
        }
        int height = getResources().getDimensionPixelSize(R.dimen.indicator_image_mark_height);
        marker.setBounds(left, bottom - height, right, bottom);
        marker.draw(canvas);
    }
}
