/*
 * Measures to a density-scaled default unless the parent fixes the size, then draws two concentric
 * circles sized from the actual bounds.
 */
package com.lorridor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dot that marks where a style label points on an image: a white dot with a dark translucent
 * ring around it. Its default size is 12dp.
 */
public class DotView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int defaultSize;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Alpha 0x80 makes the ring half-transparent black.
        ringPaint.setColor(0x80000000);
        dotPaint.setColor(0xFFFFFFFF);
        // 12dp in pixels, for example density 3 gives 36 px; the cast truncates any fraction.
        defaultSize = (int) (12 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the default under UNSPECIFIED, takes the given size under EXACTLY and
        // the smaller of the two under AT_MOST.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side, so a non-square view still gets a round dot, and the
        // white dot has half the ring's radius: 36×36 px gives a ring of radius 18 and a dot of
        // radius 9.
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, ringPaint);
        canvas.drawCircle(cx, cy, r / 2f, dotPaint);
    }
}
