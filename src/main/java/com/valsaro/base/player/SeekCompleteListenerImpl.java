package com.valsaro.base.player;

import android.media.MediaPlayer;

import com.valsaro.base.log.LogManager;

class SeekCompleteListenerImpl implements MediaPlayer.OnSeekCompleteListener {

    final SystemPlayer player;

    SeekCompleteListenerImpl(SystemPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        LogManager.d("SystemPlayer", "onSeekComplete, position:" + player.getCurrentPosition());
    }
}
