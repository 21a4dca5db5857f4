/*
 * Android `Handler` that turns native playback event messages into `SohuPlayer` state changes and
 * listener calls on the handler's thread. It reads the player's package-private fields directly.
 * An error stops the media player before notifying. A prepared event sets state 2, then either
 * starts playback or parks in state 3 depending on `autoPlay`. Size changes go to the video view
 * before the size listener; subtitle text arrives as `msg.obj`, and buffering progress as `arg1`.
 */
package com.valsaro.base.player;

import android.os.Handler;
import android.os.Message;

import com.valsaro.base.log.LogManager;

class ListenerHandler extends Handler {

	/**
	 * Shared with the player for its lifetime; the handler reaches the player's listeners and
	 * media player through it.
	 */
	final SohuPlayer player;

	ListenerHandler(SohuPlayer player) {
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		LogManager.d("SohuPlayer", "mListenerHandler,msg:" + msg.what);
		switch (msg.what) {
		// ------------------------
		case 16711683:
			// 发生错误
			if (player.mediaPlayer != null) {
				player.mediaPlayer.stop();
			}
			if (player.errorListener != null) {
				player.errorListener.onError(player, msg.arg1, msg.arg2);
			}
			break;
		// ------------------------
		case 16711682:
			// 准备好了
			player.setState(2);
			if (player.preparedListener != null) {
				player.preparedListener.onPrepared(player);
			}
			LogManager.d("SohuPlayer", "MSG_PREPARED, mAutoPlay:" + player.autoPlay);

			if (player.autoPlay) {
				// `start2` only moves to state 4 if the native play call succeeds, so a failed
				// start leaves the state at 2.
				player.start2();
			} else {
				// Without auto-play the prepared player is reported as paused (3), so `isPaused()`
				// is true and a later `start2` begins playback.
				player.setState(3);
			}
			break;
		// ------------------------
		case 16711685:
			// 视频尺寸改变
			if (player.videoView != null) {
				player.videoView.onVideoSizeChanged(player, msg.arg1, msg.arg2);
			}
			if (player.videoSizeListener != null) {
				player.videoSizeListener.onVideoSizeChanged(player, msg.arg1, msg.arg2);
			}
			break;
		// ------------------------
		case 16711687:
			// 视频字幕改变
			if (player.subtitleListener != null) {
				player.subtitleListener.onReportCantonInfo((String) msg.obj);
			}
			break;
		// ------------------------
		case 16711684:
			// 播放完毕
			if (player.completionListener != null) {
				// The completion listener runs before state 5 is set, so it still observes the
				// previous state.
				player.completionListener.onCompletion(player);
			}
			player.setState(5);
			break;
		case 16711681:
			// 缓冲进度
			if (player.bufferingListener != null) {
				player.bufferingListener.onBufferingUpdate(player,
						msg.arg1);
			}
			break;
		}
	}

}
