package com.valsaro.base.playback;

import com.valsaro.base.player.ProgressListener2;

/**
 * The engine's ProgressListener2; the players raise no such event yet.
 */
class PlayerProgressListener implements ProgressListener2 {

    final PlayerManager manager;

    PlayerProgressListener(PlayerManager manager) {
        this.manager = manager;
    }
}
