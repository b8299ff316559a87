package com.lorridor.ijkplayer.utils;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Loads the player library before a screen plays and ends its profiling when it stops.
 */
public class MediaPlayerHelper {

    public static void initPlayer() {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    public static void stopPlayer() {
        IjkMediaPlayer.native_profileEnd();
    }
}
