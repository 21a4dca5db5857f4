package com.valsaro.base.player;

import android.media.MediaPlayer;

class BufferingUpdateListenerImpl implements MediaPlayer.OnBufferingUpdateListener {

    final SystemPlayer player;

    BufferingUpdateListenerImpl(SystemPlayer player) {
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (player.bufferingListener != null) {
            player.bufferingListener.onBufferingUpdate(player, percent);
        }
    }
}
