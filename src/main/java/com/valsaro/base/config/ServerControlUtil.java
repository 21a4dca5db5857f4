package com.valsaro.base.config;

/**
 * Switches the server sets for this partner; these are the values in force while none came.
 */
public class ServerControlUtil {

    public static boolean canDisplayAdvert() {
        return true;
    }

    public static boolean needRequestFrontAd(boolean networkAvailable) {
        return networkAvailable;
    }

    /** Ads go only with the site's own videos (type 3). */
    public static boolean canShowAdType(int type) {
        return type == 3;
    }

    public static boolean canPlayPartnerAdvert() {
        return true;
    }

    public static boolean canPlaySohuAd() {
        return true;
    }

    public static boolean canDisplayStopAd() {
        return true;
    }

    public static boolean canDownloadApk() {
        return false;
    }

    public static boolean canContinuePlay() {
        return true;
    }

    public static boolean canSetContinuePlayForPartner() {
        return true;
    }

    /** ms */
    public static int getAdvertRequestTimeout() {
        return 5000;
    }

    /** s */
    public static int getFrontAdsTimeLimit2() {
        return 60;
    }
}
