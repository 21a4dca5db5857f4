package com.valsaro.base.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text forms of numbers, times and ids used in requests and logs.
 */
public class FormatUtils {

    public static String format(long value) {
        return String.valueOf(value);
    }

    public static String valueOf(long value) {
        return String.valueOf(value);
    }

    /** Seconds as h:mm:ss, or mm:ss under an hour. */
    public static String formatTime(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /** Site code as the server takes it: 0 and below send nothing. */
    public static String formatSite(int site) {
        return site > 0 ? String.valueOf(site) : "";
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /** Empty, blank or the text "null". */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isInvalidUrl(String url) {
        return url == null || !(url.startsWith("http://") || url.startsWith("https://"));
    }

    public static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return def;
        }
    }

    /** MD5 of the text in lower-case hex. */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
