/*
 * Stand-in for the ijk player library (tv.danmaku.ijk.media.player), which no registry serves here:
 * a plain stand-in with the members the app calls. It decodes and renders nothing.
 */
package tv.danmaku.ijk.media.player;

import java.io.IOException;

/**
 * A media player: a source, its preparation, playback and position, and the listeners the app sets.
 */
public interface IMediaPlayer {
    void setDataSource(String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long msec);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    String getDataSource();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
