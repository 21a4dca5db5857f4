package com.valsaro.base.player;

import android.media.MediaPlayer;

import com.valsaro.base.log.LogManager;

/**
 * A MediaPlayer error resets the player before the listener hears of it.
 */
class ErrorListenerImpl implements MediaPlayer.OnErrorListener {

    final SystemPlayer player;

    ErrorListenerImpl(SystemPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogManager.e("SystemPlayer", "onError, what:" + what + ", extra:" + extra);
        player.reset();
        if (player.errorListener != null) {
            player.errorListener.onError(player, what, extra);
        }
        return true;
    }
}
