package com.valsaro.base.playback;

import com.valsaro.base.player.DisplayListener;

/**
 * The engine's DisplayListener; the players raise no such event yet.
 */
class PlayerDisplayListener implements DisplayListener {

    final PlayerManager manager;

    PlayerDisplayListener(PlayerManager manager) {
        this.manager = manager;
    }
}
