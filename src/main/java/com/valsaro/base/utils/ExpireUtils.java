package com.valsaro.base.utils;

/**
 * Play urls hold for a while after the server made them.
 */
public class ExpireUtils {

    /**
     * True when a url made at createTime (ms) and good for lifetime ms would run out before the
     * remaining ms of the video have played.
     */
    public static boolean isExpired(long createTime, long lifetime, long remaining) {
        return createTime <= 0 || System.currentTimeMillis() + remaining > createTime + lifetime;
    }
}
