/*
 * Drives a progress loop that ticks once a second on the handler's thread. start posts the first
 * message. Each handled message reports the position (code 8388869) and, in remote mode, the
 * buffer percent (code 8388880) to the manager, then posts the next message. stop clears the flag
 * and removes every pending message.
 */
package com.valsaro.base.playback;

import android.os.Handler;
import android.os.Message;

/**
 * 播放进度处理handler
 */
class ProgressHandler extends Handler {
    final PlayerManager manager;
    
    private boolean running = false;
    
    public ProgressHandler(PlayerManager m) {
        manager = m;
    }
    
    final synchronized void start() {
        if (!running) {
            running = true;
            sendEmptyMessage(0);
        }
    }
    
    final void stop() {
        running = false;
        removeCallbacksAndMessages(null);
    }
    
    private void sendProgress() {
        manager.notifyCallback(
                8388869, manager.player.getCurrentPosition());
        
        if (manager.isRemoteMode()) {
            manager.notifyCallback(
                    8388880, manager.player.getBufferPercent());
        }
        
        // The next tick is queued before the mid-ad check, so it is still pending when
        // playNextOrComplete(1) runs.
        sendEmptyMessageDelayed(0, 1000);
        
        //广告逻辑
        if (manager.shouldPlayMidAd()) {
            manager.playNextOrComplete(1);
        }
    }
    
    @Override
    public void handleMessage(Message msg) {
        //Ignore messages that arrive after stop() or once the player has stopped
        if (running && manager.player != null && !manager.player.isStopped()) {
            sendProgress();
        }
    }
}
