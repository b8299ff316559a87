/*
 * Reads the display metrics of the context's resources when the object is built. Each instance()
 * call builds a new object holding the metrics of that moment.
 */
package com.lorridor.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion.
 */
public class ScreenUtils {
    private final DisplayMetrics metrics;

    private ScreenUtils(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static ScreenUtils instance(Context context) {
        return new ScreenUtils(context);
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    /**
     * Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 gives 27.5+0.5, which
     * is 28.
     */
    public int dip2px(float dp) {
        return (int) (dp * metrics.density + 0.5f);
    }

    public int dip(float dp) {
        return dip2px(dp);
    }
}
