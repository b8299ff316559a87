/*
 * Image view that shows a looping frame animation as soon as it is built. Each constructor passes
 * on to the three-argument one, which sets the animation as the background and starts it.
 */
package com.lorridor.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorridor.R;

public class SunProgressPink extends ImageView {

    public SunProgressPink(Context context) {
        this(context, (AttributeSet) null);
    }

    public SunProgressPink(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunProgressPink(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setBackgroundResource(R.drawable.pink_sun_progress);
        // The cast needs the background resource to be a frame animation. Any other drawable type
        // throws ClassCastException here.
        AnimationDrawable frameAnimation =(AnimationDrawable)this.getBackground();
        frameAnimation.start();
    }
}
