package com.valsaro.base.playback;

import com.valsaro.base.log.LogManager;

/**
 * Runs after the application set the play item; the item itself is played through the data
 * source, so this only records it.
 */
class PlayItemTask implements Runnable {

    final PlayerManager manager;
    final int index;

    PlayItemTask(PlayerManager manager, int index) {
        this.manager = manager;
        this.index = index;
    }

    @Override
    public void run() {
        LogManager.d("PlayerManager", "play item set, video " + index);
    }
}
