package cn.calvotia.transpadui.util;

import android.util.Log;

/**
 * The log calls used across the tree: (tag, msg) and (tag, method, message).
 */
public class L {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void v(String tag, String method, Object msg) {
        Log.v(tag, method + ": " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String method, Object msg) {
        Log.d(tag, method + ": " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String method, Object msg) {
        Log.i(tag, method + ": " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String method, Object msg) {
        Log.w(tag, method + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String method, Object msg) {
        Log.e(tag, method + ": " + msg);
    }
}
