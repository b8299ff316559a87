/*
 * Builds its controls from the media_controller layout and drives a MediaPlayerControl set by
 * setMediaPlayer, usually the video view that anchors it through setAnchorView. show makes the
 * controls visible, refreshes the bar and play button, and re-arms a delayed hide; hide cancels
 * that timer. The showing flag makes the listener's onShow and onHide fire only on real changes.
 * The seek bar works on a fixed 0 to 1000 scale that is mapped to and from the player's duration
 * in ms.
 */
package com.lorridor.ijkplayer.widget.media;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorridor.R;

/**
 * The player's controls laid over its video view: back, play/pause, a seek bar and the full-screen
 * button. Shown on a tap of the video for a few seconds, then hidden; a seek listener hears the
 * progress and when the controls show or hide.
 */
public class MediaController extends FrameLayout {
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * This is the seek bar's scale: a progress of 250 on a 200000 ms video means position 50000
     * ms.
     */
    private static final int PROGRESS_MAX = 1000;

    /**
     * What the controls drive.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();
    }

    public interface FullScreenClickListener {
        void onFullScreen(boolean isFullScreen);
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(int progress);

        void onHide();

        void onShow();
    }

    public interface OnBackListener {
        void onBack();
    }

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private final View root;
    private final ImageView ivPlay;
    private final ImageView ivFullScreen;
    private final SeekBar seekBar;
    /**
     * Matches visibility: false and GONE from construction until the first show.
     */
    private boolean showing;
    /**
     * Changed only through setFullScreen; a click reports the current value and leaves it to the
     * listener to switch modes and call setFullScreen.
     */
    private boolean fullScreen;
    private FullScreenClickListener fullScreenClickListener;
    private OnSeekBarChangeListener seekListener;
    private OnBackListener onBackListener;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaController(Context context) {
        super(context);
        root = LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        ivPlay = (ImageView) root.findViewById(R.id.iv_media_play);
        ivFullScreen = (ImageView) root.findViewById(R.id.iv_media_full_screen);
        seekBar = (SeekBar) root.findViewById(R.id.sb_media_progress);
        seekBar.setMax(PROGRESS_MAX);
        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    // Refreshed after the call so the selected state shows the new playing state;
                    // show then restarts the hide timer.
                    updatePlayButton();
                }
                show();
            }
        });
        ivFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenClickListener != null) {
                    fullScreenClickListener.onFullScreen(fullScreen);
                }
            }
        });
        root.findViewById(R.id.iv_media_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackListener != null) {
                    onBackListener.onBack();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. setProgress from updateProgress also lands here with
                // fromUser false, so refreshing the bar never seeks, but the seek listener still
                // hears it.
                if (fromUser && player != null && player.getDuration() > 0) {
                    // Widened to long before multiplying, because a 3000000 ms video times 1000
                    // would pass the int range.
                    player.seekTo((int) ((long) player.getDuration() * progress / PROGRESS_MAX));
                }
                if (seekListener != null) {
                    seekListener.onProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setVisibility(GONE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    /**
     * Lays the controls over the view (a ViewGroup such as the video view).
     */
    public void setAnchorView(View view) {
        // Detached from any earlier parent first, since a view can have only one parent and
        // addView would otherwise fail.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // An anchor that is not a ViewGroup leaves the controls unattached.
        anchor = view instanceof ViewGroup ? (ViewGroup) view : null;
        if (anchor != null) {
            anchor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls; hides them after timeout ms (0: until hide()).
     */
    public void show(int timeout) {
        if (!showing) {
            showing = true;
            setVisibility(VISIBLE);
            if (seekListener != null) {
                seekListener.onShow();
            }
        }
        updateProgress();
        updatePlayButton();
        // Each call restarts the countdown, so repeated taps keep the controls up; a timeout of 0
        // only removes the pending hide, keeping them shown until hide.
        removeCallbacks(hideTask);
        if (timeout > 0) {
            postDelayed(hideTask, timeout);
        }
    }

    public void hide() {
        removeCallbacks(hideTask);
        if (showing) {
            showing = false;
            setVisibility(GONE);
            if (seekListener != null) {
                seekListener.onHide();
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        updatePlayButton();
    }

    /**
     * Stops the controls' timers (the player is stopped by its view).
     */
    public void stop() {
        // Only the pending hide is cancelled; visibility and the showing flag stay as they are.
        removeCallbacks(hideTask);
    }

    public void setFullScreen() {
        setFullScreen(true);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        ivFullScreen.setSelected(fullScreen);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setNightMode(boolean nightMode) {
        root.setSelected(nightMode);
    }

    public void setFullScreenClickListener(FullScreenClickListener listener) {
        fullScreenClickListener = listener;
    }

    public void setSeekListener(OnSeekBarChangeListener listener) {
        seekListener = listener;
    }

    public void setOnBackListener(OnBackListener listener) {
        onBackListener = listener;
    }

    private void updatePlayButton() {
        // Selected means playing; a missing player shows the not-playing state.
        ivPlay.setSelected(player != null && player.isPlaying());
    }

    private void updateProgress() {
        if (player != null && player.getDuration() > 0) {
            // Skipped while the duration is not above 0, such as the -1 an unprepared video view
            // reports, which also avoids dividing by zero; 50000 ms of 200000 gives 250.
            seekBar.setProgress((int) ((long) player.getCurrentPosition() * PROGRESS_MAX / player.getDuration()));
        }
    }
}
