/*
 * Relays canton info reported through the subtitle listener to the PlayerManager, logging each
 * report and passing on only non-empty strings.
 */
package com.valsaro.base.playback;

import android.text.TextUtils;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.player.SubtitleListener;

class ReportListener implements SubtitleListener {
    final PlayerManager manager;
    
    ReportListener(PlayerManager m) {
        manager = m;
    }

    @Override
    public void onReportCantonInfo(String cantonInfo) {
        LogManager.d("PlayerManager", "onReportCantonInfo, info:" + cantonInfo);
        if (!TextUtils.isEmpty(cantonInfo)) {
            manager.reportCantonInfo(cantonInfo);
        }
    }
}
