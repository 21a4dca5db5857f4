/*
 * Forwards `MediaPlayer` completion for a `SystemPlayer` to its completion listener and then sets
 * state 5, so the listener still sees the earlier state.
 */
package com.valsaro.base.player;

import android.media.MediaPlayer;

import com.valsaro.base.log.LogManager;

class SystemCompletionListener implements MediaPlayer.OnCompletionListener {

	final SystemPlayer player;

	SystemCompletionListener(SystemPlayer player) {
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogManager.d("SystemPlayer", "onCompletion");
		if (player.completionListener != null) {
			player.completionListener.onCompletion(player);
		}
		player.setState(5);
	}

}
