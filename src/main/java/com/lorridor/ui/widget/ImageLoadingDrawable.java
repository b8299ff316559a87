/*
 * Fresco sets the level, onLevelChange asks for a redraw, and draw turns the level into an arc
 * sweep and a whole-number percent centred in the bounds. The ring's size is fixed in dp and does
 * not follow the bounds. Alpha and colour filter go to all three paints.
 */
package com.lorridor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lorridor.R;

/**
 * Progress image for a Fresco image while it downloads: a grey ring in the middle with a pink arc
 * that grows with the drawable's level (0 to 10000, set by Fresco) and the percentage inside.
 */
public class ImageLoadingDrawable extends Drawable {

    /**
     * The level at full progress; Drawable levels run from 0 to 10000.
     */
    private static final int MAX_LEVEL = 10000;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 18dp; the oval is rebuilt around the bounds' centre on every draw.
     */
    private final float radius;
    private final RectF oval = new RectF();

    public ImageLoadingDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        radius = 18 * density;
        float stroke = 3 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(0xFFDDDDDD);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true reports that the new level changes how the drawable looks.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        // Fresco hides the progress image once the image is there; nothing to draw at 0 or done.
        if (level <= 0 || level >= MAX_LEVEL) {
            return;
        }
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Starts at -90 degrees (twelve o'clock) and sweeps clockwise; level 2500 gives 90
        // degrees, a quarter circle.
        canvas.drawArc(oval, -90, 360f * level / MAX_LEVEL, false, arcPaint);
        // Integer division truncates, so level 2599 shows 25%.
        String percent = (level * 100 / MAX_LEVEL) + "%";
        // Ascent is negative and descent positive, so subtracting half their sum puts the text's
        // vertical middle at cy.
        float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(percent, cx, baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        ringPaint.setAlpha(alpha);
        arcPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
        arcPaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the ring, arc and text are painted, leaving the rest of the
        // bounds clear.
        return PixelFormat.TRANSLUCENT;
    }
}
