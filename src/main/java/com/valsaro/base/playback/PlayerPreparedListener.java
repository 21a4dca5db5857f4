/*
 * Passes the player's prepared event to PlayerManager as callback code 8388866 with argument 0; it
 * keeps no state.
 */
package com.valsaro.base.playback;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.player.PlayerBase;

class PlayerPreparedListener implements com.valsaro.base.player.PreparedListener {

    final PlayerManager playerManager;

    PlayerPreparedListener(PlayerManager manager) {
        playerManager = manager;
    }

    @Override
    public void onPrepared(PlayerBase mp) {
        
        LogManager.d("PlayerManager", "onPrepared");
        
        playerManager.notifyCallback(8388866, 0);
    }

}
