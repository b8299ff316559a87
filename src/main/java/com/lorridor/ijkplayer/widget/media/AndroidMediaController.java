package com.lorridor.ijkplayer.widget.media;

import android.content.Context;

/**
 * The controls the app's screens use; useFastForward is accepted for the callers' form (the
 * controls have no fast-forward button).
 */
public class AndroidMediaController extends MediaController {

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context);
    }
}
