package com.valsaro.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the player library, kept in its own preferences file.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("valsaro_player", Context.MODE_PRIVATE);
    }

    public static int get(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static long get(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
