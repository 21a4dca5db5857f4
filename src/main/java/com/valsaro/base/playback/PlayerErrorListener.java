/*
 * Decides how PlayerManager recovers from a player error, trying each rule in order. A playing ad
 * is ended through AdPlayer.finishAd. Error 10087 is reported straight away. handleError may claim
 * the error. Otherwise an http URL for the current definition is replayed through PlayUrlTask, or
 * playback stops and an error code chosen from what and extra is reported.
 */
package com.valsaro.base.playback;

import android.text.TextUtils;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.player.ErrorListener;
import com.valsaro.base.player.PlayerBase;

/**
 * error listener
 */
class PlayerErrorListener implements ErrorListener {

    final PlayerManager playerManager;

    PlayerErrorListener(PlayerManager manager) {
        playerManager = manager;
    }

    /**
     * Finds the URL entry for the mapped current definition; it returns null when the play info,
     * the URL list, the entry or its info is missing, or when the URL is empty.
     */
    private String getAdUrl() {

        String adUrl = null;
        if (playerManager.playInfo != null
                && playerManager.playInfo.urlList != null
                && playerManager.playInfo.urlList.find(playerManager
                        .mapDefinition(playerManager.definition)) != null
                && playerManager.playInfo.urlList.find(playerManager
                        .mapDefinition(playerManager.definition)).info != null) {
            adUrl = playerManager.playInfo.urlList
                    .find(playerManager.mapDefinition(playerManager.definition)).info.url;
            if (TextUtils.isEmpty(adUrl)) {
                return null;
            }
            return adUrl;
        }

        return adUrl;
    }

    @Override
    public boolean onError(PlayerBase mp, int what, int extra) {

        boolean ret = true;

        LogManager.d("PlayerManager", "onError, what:" + what + ", extra:"
                + extra);

        // Set before any branch, so every error path records this state.
        playerManager.lastPlayerState = 8912900;
        // If front ADS is playing and error occurs, finish the ad
        if (playerManager.adPlayer != null
                && playerManager.adPlayer.isAdPlaying()) {
            LogManager.d("PlayerManager", "onError, what:" + what + ", extra:"
                    + extra);
            playerManager.adPlayer.finishAd(8388630);
            return ret;
        }

        if (what == 10087) {
            playerManager.notifyError(8454145, 8454400);
            return ret;
        }

        // When handleError claims the error, the listener returns false.
        if (playerManager.handleError(mp, what, extra)) {
            ret = false;
            return ret;
        }

        String adUrl = null;
        adUrl = getAdUrl();

        // Replay happens only without needResume, on player type 1, with a URL beginning "http:";
        // an "https:" URL does not match and goes to the stop branch.
        if (!playerManager.needResume
                && mp.getPlayerType() == 1
                && adUrl != null && adUrl.startsWith("http:")) {
            // Try the http url once again
            playerManager.playbackInterrupted = true;
            new PlayUrlTask(playerManager).execute(adUrl);
            ret = false;
        } else {
            // Default code. Specific what values, or a type 0 player with what 1 and extra -1004,
            // choose another code, and remote mode overrides all of them.
            int code = 8454144;
            if (what == 2097154
                    || what == 10088) {
                code = 8454146;
            } else if (what == 2097153
                    || what == 2097152) {
                code = 8454145;
            } else if (mp.getPlayerType() == 0
                    && what == 1) {
                if (extra == -1004) {
                    // When it's a poor network
                    code = 8454146;
                }
            }

            if (playerManager.isRemoteMode()) {
                code = 8454148;
            }

            // The third argument is 1 for code 8454146 and 2 for every other code.
            playerManager.stopInternal(false, true, code == 8454146 ? 1
                    : 2);
            playerManager.notifyError(code,
                    8454400);

        }

        return ret;
    }

}
