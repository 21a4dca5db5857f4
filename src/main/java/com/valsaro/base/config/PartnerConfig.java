package com.valsaro.base.config;

/**
 * The partner this copy of the player library is issued to.
 */
public class PartnerConfig {

    /** Whether the native player writes its debug output. */
    public static boolean sdkEnabled = false;

    public static String channel = "";

    public static String getClientId() {
        return "130023";
    }
}
