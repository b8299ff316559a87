/*
 * Wraps one IjkMediaPlayer per path. Setting a path releases any earlier player and prepares a new
 * one asynchronously, and the prepared callback applies the pending seek and start kept in
 * seekWhenPrepared and startWhenPrepared. Once prepared, the control methods act on the player
 * directly; before that they only record what was asked, so callers may call start or seekTo right
 * after setVideoPath. The view also serves as its controller's MediaPlayerControl and toggles the
 * controller on each finished tap.
 */
package com.lorridor.ijkplayer.widget.media;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lorridor.utils.Logger;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one video path with the ijk player: opens it when the path is set, starts and seeks once
 * the player is prepared (a start or seek asked for before that is kept until then), and lays its
 * controller over itself (a tap shows it).
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";
    private String path;
    private IjkMediaPlayer player;
    /**
     * True only between the prepared callback and the next release; every player call is guarded
     * by it.
     */
    private boolean prepared;
    /**
     * Survives release(false), so a start asked for before a new path is opened still applies once
     * that player is prepared.
     */
    private boolean startWhenPrepared;
    /**
     * The pending position in ms, reset to 0 by each new path; it is reported as the current
     * position until the player is prepared.
     */
    private int seekWhenPrepared;
    private int render;
    private MediaController controller;
    private IMediaPlayer.OnCompletionListener onCompletionListener;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMediaController(MediaController controller) {
        if (this.controller != null) {
            this.controller.hide();
        }
        this.controller = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
        }
    }

    /**
     * The kind of surface the video is drawn on (kept; the player stand-in draws nothing).
     */
    public void setRender(int render) {
        this.render = render;
    }

    public void setVideoPath(String path) {
        this.path = path;
        // Cleared before opening so that a seek meant for the previous video is not applied to
        // this one.
        seekWhenPrepared = 0;
        openVideo();
    }

    public void setVideoURI(Uri uri) {
        setVideoPath(uri == null ? null : uri.toString());
    }

    public String getVideoPath() {
        return path;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }

    private void openVideo() {
        // Only one player exists at a time; a null path leaves the view with none, so every
        // control call becomes a recorded request.
        release(false);
        if (path == null) {
            return;
        }
        player = new IjkMediaPlayer();
        player.setOnCompletionListener(onCompletionListener);
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                // The seek runs before the start, so playback begins at the saved position rather
                // than at 0.
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            Logger.e(TAG, "cannot open " + path);
            // This leaves player null, so later start or seekTo calls only record requests.
            release(false);
        }
    }

    @Override
    public void start() {
        startWhenPrepared = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        if (player != null && prepared) {
            player.pause();
        }
    }

    @Override
    public void seekTo(int pos) {
        if (player != null && prepared) {
            player.seekTo(pos);
        } else {
            seekWhenPrepared = pos;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (player != null && prepared) {
            return (int) player.getCurrentPosition();
        }
        return seekWhenPrepared;
    }

    @Override
    public int getDuration() {
        // Returns -1 before preparation; MediaController treats any value not above 0 as no
        // duration and neither seeks nor moves its bar.
        return player != null && prepared ? (int) player.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
        startWhenPrepared = false;
    }

    /**
     * Frees the player; clearTargetState also forgets a start asked for earlier.
     */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) {
            startWhenPrepared = false;
        }
    }

    /**
     * Playing on after the screen left (off in this app).
     */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
        pause();
    }

    public void stopBackgroundPlay() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && controller != null) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
        }
        // Consumes every event, including ACTION_DOWN, which the view must do to receive the
        // ACTION_UP that toggles the controller.
        return true;
    }
}
