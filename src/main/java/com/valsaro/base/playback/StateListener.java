package com.valsaro.base.playback;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.player.PlayerBase;
import com.valsaro.base.player.StateChangeListener;

class StateListener implements StateChangeListener {
    final PlayerManager manager;
    
    StateListener(PlayerManager m) {
        manager = m;
    }
    
    @Override
    public void onStateChanged(PlayerBase player, int state) {
        LogManager.d("PlayerManager", "onStateChanged, state:" + state);
        
        //retain count on PREPARE and NORMAL_STOP
        if (manager.lastPlayerState == state || 
                (player.isStopped() && manager.lastPlayerState == 5) || 
                (player.isStopped() && manager.lastPlayerState == 0)) {
            // Repeated states are dropped, so handling and the state callback run once per change.
            return ;
        }
        
        manager.lastPlayerState = state;
        
        manager.logPlayerState(player);
        
        if (!manager.isRemoteMode()) {
        }
        
        if (!player.isStopped()){
        	 // Set on any non-stopped state and never cleared here.
        	 manager.needContinue = true;
        }
        //进度处理
        if (player.isPlaying()) {
            // progressHandler is started only while playing and stopped on every other state.
            manager.progressHandler.start();
        } else {
            manager.progressHandler.stop();
        }
        // While an ad is playing and the player's mapped code is 8912900, the state callback is
        // skipped and only logged.
        if (manager.adPlayer.isAdPlaying() && 8912900 == manager.getPlayerEventCode(player) ) {
            LogManager.d("PlayerManager", "Ad isPlaying and player is stopped");
        } else {
        	  manager.notifyCallback(8388865, manager.getPlayerEventCode(player));
        }
		
		
	}

}
