package com.valsaro.base.playback;

import com.valsaro.base.player.InfoListener;

/**
 * The engine's InfoListener; the players raise no such event yet.
 */
class PlayerInfoListener implements InfoListener {

    final PlayerManager manager;

    PlayerInfoListener(PlayerManager manager) {
        this.manager = manager;
    }
}
