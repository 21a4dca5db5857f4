package com.valsaro.base.utils;

/**
 * Whether this copy has been given a real API key (the requests send the same one).
 */
public class AppKeyUtil {

    private static final String API_KEY = "YOUR_API_KEY";

    public static boolean isValid() {
        return API_KEY.length() > 0 && !API_KEY.startsWith("YOUR_");
    }
}
