package com.valsaro.base.player;

import android.media.MediaPlayer;

import com.valsaro.base.log.LogManager;

/**
 * Prepared: goes to the start position, tells the listener, then plays or waits paused.
 */
class PreparedListenerImpl implements MediaPlayer.OnPreparedListener {

    final SystemPlayer player;

    PreparedListenerImpl(SystemPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogManager.d("SystemPlayer", "onPrepared, autoPlay:" + player.autoPlay);
        player.timeoutHandler.removeMessages(20001);
        player.setState(2);
        if (player.seekPos > 0) {
            player.seekTo(player.seekPos);
        }
        if (player.preparedListener != null) {
            player.preparedListener.onPrepared(player);
        }
        if (player.autoPlay) {
            player.start2();
        } else {
            player.setState(3);
        }
    }
}
