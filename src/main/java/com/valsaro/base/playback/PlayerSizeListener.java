package com.valsaro.base.playback;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.player.PlayerBase;
import com.valsaro.base.player.VideoSizeListener;

class PlayerSizeListener implements VideoSizeListener {

    final PlayerManager manager;

    PlayerSizeListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onVideoSizeChanged(PlayerBase player, int width, int height) {
        LogManager.d("PlayerManager", "onVideoSizeChanged " + width + "x" + height);
    }
}
