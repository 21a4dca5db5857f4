package com.valsaro.base.playback;

import com.valsaro.base.log.LogManager;

/**
 * An ad that took too long is dropped and the video plays.
 */
class AdTimeoutCallback implements Runnable {

    final AdPlayer adPlayer;

    AdTimeoutCallback(AdPlayer adPlayer) {
        this.adPlayer = adPlayer;
    }

    @Override
    public void run() {
        LogManager.d("AdPlayer", "ad timeout");
        adPlayer.finishAd(8388630);
    }
}
