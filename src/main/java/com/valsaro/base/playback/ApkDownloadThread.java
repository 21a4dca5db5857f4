package com.valsaro.base.playback;

/**
 * Fetches the Sohu video app off the main thread.
 */
class ApkDownloadThread extends Thread {

    final PlayerManager manager;

    ApkDownloadThread(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.doDownloadSohuTv2();
    }
}
