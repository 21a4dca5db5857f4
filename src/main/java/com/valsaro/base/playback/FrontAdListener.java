package com.valsaro.base.playback;

/**
 * Plays the video once the server's front ad is over.
 */
class FrontAdListener implements Runnable {

    final PlayerManager manager;

    FrontAdListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.tryPlay();
    }
}
