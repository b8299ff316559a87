/*
 * getItemOffsets leaves a gap of height pixels under every child, and onDraw fills that gap with a
 * grey rectangle between the list's left and right padding.
 */
package com.lorridor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a one-pixel grey line under each row of a vertical RecyclerView list.
 */
public class RecyclerDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public RecyclerDivider(Context context) {
        paint.setColor(0xFFE5E5E5);
        // Half the density, truncated, never below 1: density 2 or 3 gives 1 px and density 4
        // gives 2.
        height = Math.max(1, (int) (context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Insetting by the list's padding keeps the lines inside the padded area.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the bottom margin, in the gap reserved by getItemOffsets.
            int top = child.getBottom() + lp.bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
