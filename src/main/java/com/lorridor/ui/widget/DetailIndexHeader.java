package com.lorridor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lorridor.utils.ScreenUtils;

/**
 * The head of the goods detail list (carousel, price, counts, shop, tags, recommendations). It
 * knows how tall the cover picture is shown: the screen's width at the cover's ratio.
 */
public class DetailIndexHeader extends LinearLayout {
    private int imageHeight;

    public DetailIndexHeader(Context context) {
        super(context);
    }

    public DetailIndexHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cover's size in pixels; a width of 0 or less leaves the height unknown (0).
     */
    public void setImage(int width, int height) {
        if (width > 0 && height > 0) {
            imageHeight = ScreenUtils.instance(getContext()).getScreenWidth() * height / width;
        } else {
            imageHeight = 0;
        }
    }

    /**
     * The cover's shown height in pixels, 0 while unknown.
     */
    public int getImageHeight() {
        return imageHeight;
    }
}
