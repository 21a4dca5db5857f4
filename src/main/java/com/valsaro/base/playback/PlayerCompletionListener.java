package com.valsaro.base.playback;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.player.CompletionListener;
import com.valsaro.base.player.PlayerBase;

/**
 * At the end of a video the engine goes on to the next one or reports completion.
 */
class PlayerCompletionListener implements CompletionListener {

    final PlayerManager manager;

    PlayerCompletionListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCompletion(PlayerBase player) {
        LogManager.d("PlayerManager", "onCompletion");
        manager.playNextOrComplete(0);
    }
}
