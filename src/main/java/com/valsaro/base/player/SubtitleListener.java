package com.valsaro.base.player;

/**
 * Stall (caton) reports of the native player.
 */
public interface SubtitleListener {
    void onReportCantonInfo(String cantonInfo);
}
