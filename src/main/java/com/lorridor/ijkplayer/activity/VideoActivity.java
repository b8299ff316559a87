/*
 * Plays one video path in an IjkVideoView and remembers how far playback got. Callers build the
 * launch intent with newIntent or intentTo, and onCreate reads its extras to choose the night
 * mode, fullscreen state and path. It then restores the saved position from RecentMediaStorage,
 * starts the view, and closes the activity when playback completes. onPause writes the current
 * position back under the same path. onStop releases the player and sets playerStopped when the
 * back key was pressed or background play is off, and onResume then reopens the path and seeks to
 * the stored position.
 */
package com.lorridor.ijkplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorridor.R;
import com.lorridor.ijkplayer.content.RecentMediaStorage;
import com.lorridor.ijkplayer.utils.MediaPlayerHelper;
import com.lorridor.ijkplayer.widget.media.AndroidMediaController;
import com.lorridor.ijkplayer.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoActivity extends AppCompatActivity {

    private String mVideoPath;
    /**
     * Set by onStop once the player is released; onResume checks it to reopen the same path and
     * then clears it.
     */
    private boolean playerStopped;
    private Uri mVideoUri;
    private boolean isNightMode;

    private AndroidMediaController mMediaController;
    private IjkVideoView mVideoView;

    /**
     * Playback position in the units used by getProgressByUrl and getCurrentPosition; a value of 0
     * or less means no seek on start.
     */
    private int currentPosition;
    private RecentMediaStorage recentMediaStorage;

    private final static String TAG = "VideoActivity";
    /**
     * Set just before the back key finishes the activity, so onStop releases the player even when
     * background play is enabled.
     */
    private boolean mBackPressed;

    /**
     * The extra keys "videoPath", "isFullScreen" and "isNightMode" must match the ones onCreate
     * reads. FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity start it.
     */
    public static Intent newIntent(Context context, String videoPath, boolean isFullScreen,boolean nightMode) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("isFullScreen", isFullScreen);
        intent.putExtra("isNightMode", nightMode);
        return intent;
    }

    public static void intentTo(Context context, String videoPath, boolean isFullScreen,boolean nightMode) {
        context.startActivity(newIntent(context, videoPath, isFullScreen,nightMode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Jelly Bean the window is made fullscreen through the window flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mVideoPath = getIntent().getStringExtra("videoPath");
        boolean isFullScreen = getIntent().getBooleanExtra("isFullScreen", false);
        isNightMode = getIntent().getBooleanExtra("isNightMode",false);
        // Night mode is set both as the app-wide default and on this activity's own delegate, and
        // both happen before setContentView inflates the layout.
        if(isNightMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        setContentView(getLayoutResId());
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // An empty or missing path closes the activity at once, leaving the storage, view and
        // controller fields unset; onPause checks mVideoView for null before using them.
        if (TextUtils.isEmpty(mVideoPath)) {
            finish();
        } else {
            ImageView ivNightCover = (ImageView) findViewById(R.id.iv_night_cover);
            recentMediaStorage = RecentMediaStorage.getInstance(this);
            // Saved progress is keyed by the exact path string, the same key onPause stores under.
            currentPosition = recentMediaStorage.getProgressByUrl(mVideoPath);
            try {
                MediaPlayerHelper.initPlayer();
                // init UI
                mVideoView = (IjkVideoView) findViewById(R.id.video_view);

                mMediaController = new AndroidMediaController(this, true);
                mVideoView.setMediaController(mMediaController);
                if (mVideoPath != null) {
                    mVideoView.setVideoPath(mVideoPath);
                } else if (mVideoUri != null) {
                    mVideoView.setVideoURI(mVideoUri);
                } else {
                    Log.e(TAG, "Null Data Source\n");
                    finish();
                    return;
                }
                if(isFullScreen)
                    mMediaController.setFullScreen();//设置全屏
                mMediaController.setNightMode(isNightMode);
                if(isNightMode) {
                    ivNightCover.setVisibility(View.VISIBLE);
                    ivNightCover.setBackgroundResource(R.drawable.ic_night_image_cover);
                } else {
                    ivNightCover.setVisibility(View.GONE);
                }
                // start comes before seekTo, so playback resumes from the saved position when it
                // is above 0; a stored 0 plays from the beginning.
                mVideoView.start();
                if (currentPosition > 0)
                    mVideoView.seekTo(currentPosition);

                // Reaching the end of the video closes the activity.
                mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(IMediaPlayer mp) {
                        finish();
                    }
                });
            } catch (Exception e) {
                // Any exception while setting up the player or view prints the stack trace and
                // closes the activity.
                e.printStackTrace();
                finish();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape switches the controller to fullscreen and portrait switches it back; other
        // orientation values leave it unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mMediaController.setFullScreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mMediaController.setFullScreen(false);
        }
    }

    /**
     * A subclass may return another layout, but it must still hold the video_view and
     * iv_night_cover ids that onCreate looks up.
     */
    protected int getLayoutResId() {
        return R.layout.activity_video_player;
    }

    @Override
    public void onBackPressed() {
        mBackPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player released in onStop is opened again at the stored position.
        if (playerStopped) {
            MediaPlayerHelper.initPlayer();
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
            mVideoView.seekTo(recentMediaStorage.getProgressByUrl(mVideoPath));
            playerStopped = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress is saved on every pause, so the value read on resume or on the next launch is
        // the position at the last pause.
        if (mVideoView != null && !TextUtils.isEmpty(mVideoPath)) {
            currentPosition = mVideoView.getCurrentPosition();
            recentMediaStorage.saveUrl(mVideoPath, currentPosition);
        }
    }

    /**
     * Copies the current configuration, clears its night bits with UI_MODE_NIGHT_MASK and ORs in
     * the given value, so passing UI_MODE_NIGHT_YES leaves exactly that value in the masked bits.
     * The result is pushed into the activity's resources.
     */
    protected void updateConfig(Activity activity, int uiNightMode) {
        Configuration newConfig = new Configuration(activity
                .getResources().getConfiguration());
        newConfig.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        newConfig.uiMode |= uiNightMode;
        activity.getResources().updateConfiguration(newConfig,null);
    }

    /**
     * Applies this activity's isNightMode to the given activity's resources through updateConfig.
     */
    public void refreshResources(Activity activity) {
        if(isNightMode) {
            updateConfig(activity, Configuration.UI_MODE_NIGHT_YES);
        } else {
            updateConfig(activity, Configuration.UI_MODE_NIGHT_NO);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If back was pressed or background play is off, the player is stopped, released and
        // marked for reopening in onResume. Otherwise the view keeps playing in the background.
        if (mBackPressed || !mVideoView.isBackgroundPlayEnabled()) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
            playerStopped = true;
        } else {
            mVideoView.enterBackground();
        }
        if (mMediaController != null) {
            mMediaController.stop();
        }
        // stopPlayer runs on every stop and is paired with the initPlayer calls in onCreate and
        // onResume.
        MediaPlayerHelper.stopPlayer();
    }


}
