package com.valsaro.base.playback;

import com.valsaro.base.config.ServerAdsDownloadAPK;

import java.io.File;

/**
 * Once the app is downloaded the engine counts the play towards installing it.
 */
class ApkDownloadCallback implements ServerAdsDownloadAPK.Callback {

    final PlayerManager manager;

    ApkDownloadCallback(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDownloaded(File file) {
        manager.checkAndInstallApk2();
    }
}
