package com.lorridor;

import android.app.Activity;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests on screens whose pagers and stars animate: frames run only as the clock moves (settle
 * moves it a little), so an animation that asks for frame after frame cannot keep the looper busy
 * for ever; a tall screen lays out a whole wall.
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class ClockedTestBase extends AppTestBase {

    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    @Override
    protected void settle() {
        for (int i = 0; i < 4; i++) {
            super.settle();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        super.settle();
    }

    @Override
    protected <T extends Activity> T open(String link) {
        T activity = super.open(link);
        settle();
        return activity;
    }

    @Override
    protected <T extends Activity> T next(Activity from) {
        T activity = super.next(from);
        settle();
        return activity;
    }
}
