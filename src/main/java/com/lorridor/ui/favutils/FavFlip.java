/*
 * Runs a favourite toggle behind a two-part rotation of the star's container. start plays the
 * first rotation, and its end handler swaps the star and plays the rotation back. Subclasses
 * supply the state read and the action to run. onFlipped is called right after the return rotation
 * starts, not when it ends.
 */
package com.lorridor.ui.favutils;

import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.lorridor.ui.utils.Rotate3dAnimation;

/**
 * The two-stage 3D flip of a favourite star: the container turns away, then the star of the new state
 * (the opposite of {@link #isFavorited()} at that moment) is shown, the container turns back and
 * {@link #onFlipped()} runs.
 */
abstract class FavFlip {

    abstract boolean isFavorited();

    abstract void onFlipped();

    void start(final ViewGroup container, final ImageView imageView, int duration, float fromDegree,
               float toDegree, final int starOnRes, final int starOffRes) {
        // The pivot is the container's centre when start is called, so a container that is not yet
        // laid out pivots at 0, 0.
        Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegree, toDegree, container.getWidth() / 2.0f,
                container.getHeight() / 2.0f, 310.0f, true);
        rotation.setDuration(duration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is read when the first rotation ends, before onFlipped changes the state,
                // so the star and the return angle match the state being switched to.
                final boolean adding = !isFavorited();
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageResource(adding ? starOnRes : starOffRes);
                        // The return starts at 90 when adding and at -90 when cancelling, and ends
                        // at 0, so the two directions turn opposite ways. It runs for 300 ms
                        // whatever duration was passed in.
                        Rotate3dAnimation back = new Rotate3dAnimation(adding ? 90 : -90, 0, container.getWidth() / 2.0f,
                                container.getHeight() / 2.0f, 310.0f, false);
                        back.setDuration(300);
                        back.setFillAfter(true);
                        back.setInterpolator(new DecelerateInterpolator());
                        container.startAnimation(back);
                        onFlipped();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(rotation);
    }
}
