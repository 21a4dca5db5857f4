/*
 * Reacts to buffering progress. At 100 percent it starts the player if auto-play is set and pauses
 * it otherwise, and below 100 it logs a pause. It then updates PlayerManager's buffer state and
 * forwards the percent to the callback.
 */
package com.valsaro.base.playback;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.player.PlayerBase;

class PlayerBufferingListener implements com.valsaro.base.player.BufferingListener {

    final PlayerManager playerManager;

    PlayerBufferingListener(PlayerManager manager) {
        playerManager = manager;
    }

    @Override
    public void onBufferingUpdate(PlayerBase mp, int percent) {
        LogManager.d("PlayerManager", "OnBufferingUpdate, percent:" + percent + ", auto play?" + mp.isAutoPlay());
        if (percent == 100) {
            if (mp.isAutoPlay()) {
                mp.start2();
                playerManager.logStart();
            } else {
                mp.pause2();
            }
        } else {
            playerManager.logPause();
        }

        playerManager.updateBufferState(percent == 100);

        // notify
        if (playerManager.lastBufferPercent != percent) {
            playerManager.lastBufferPercent = percent;
            if (playerManager.callback != null) {
                playerManager.callback.onBuffering(percent);
            }
        }
    }
}
