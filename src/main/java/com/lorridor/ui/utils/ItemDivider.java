/*
 * Reserves space under every child in getItemOffsets and paints the drawable into that space in
 * onDraw. Both use the same height from dividerHeight, so the painted strip matches the gap. The
 * drawable is picked once, in a constructor. With no drawable, nothing is reserved or drawn.
 */
package com.lorridor.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable (the theme's list divider unless one is given) under each row of a vertical
 * RecyclerView list.
 */
public class ItemDivider extends RecyclerView.ItemDecoration {

    /**
     * May be null when the theme sets no list divider; dividerHeight and onDraw both check for
     * that.
     */
    private Drawable divider;

    public ItemDivider(Context context) {
        // Reads the theme attribute through a TypedArray, which has to be recycled once the
        // drawable is taken.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    public ItemDivider(Context context, int drawableId) {
        divider = ContextCompat.getDrawable(context, drawableId);
    }

    private int dividerHeight() {
        if (divider == null) {
            return 0;
        }
        // A drawable with no intrinsic height (a colour drawable reports -1) still gets 1 pixel,
        // so the line stays visible.
        return Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so the first row has no line above it and the last row has
        // one below it.
        outRect.set(0, 0, 0, dividerHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = dividerHeight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin, for example bottom 300, margin 8
            // and height 2 give bounds from 308 to 310.
            int top = child.getBottom() + lp.bottomMargin;
            divider.setBounds(left, top, right, top + height);
            divider.draw(c);
        }
    }
}
