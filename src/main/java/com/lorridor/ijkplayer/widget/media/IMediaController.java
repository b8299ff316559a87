/*
 * Lists what a playback controller overlay must support: anchoring to a view, binding a player,
 * showing with or without a timeout, and hiding.
 */
package com.lorridor.ijkplayer.widget.media;

import android.view.View;

public interface IMediaController {

	void hide();

	boolean isShowing();

	void setAnchorView(View view);

	void setEnabled(boolean enabled);

	void setMediaPlayer(MediaController.MediaPlayerControl player);

	void show(int timeout);

	void show();

	void showOnce(View view);

}
