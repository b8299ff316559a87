package com.lorridor.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorridor.R;

/**
 * The app's default loading spinner (list footers): a turning sun drawn by the sun_progress frame
 * animation, started as soon as the view is built. SunProgressPink is its pink variant.
 */
public class SunProgress extends ImageView {

    public SunProgress(Context context) {
        this(context, null);
    }

    public SunProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.sun_progress);
        Drawable background = getBackground();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable) background).start();
        }
    }
}
