/*
 * Static helpers that write, read and remove single values in one private SharedPreferences file
 * named by ConstantsInternal.Preference.PREFERENCE_KEY. Each call fetches that file again from the
 * given Context, so callers pass only a Context and a key. Writes go through commit, and reads
 * fall back to a fixed default when the key is absent.
 */
package cn.drarorix.core.other;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static void write(Context context, String key, String value) {
        SharedPreferences sharepref = context.getSharedPreferences(ConstantsInternal.Preference.PREFERENCE_KEY, Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        sharepref.edit().putString(key, value).commit();
    }

    public static void write(Context context, String key, int value) {
        SharedPreferences sharepref = context.getSharedPreferences(ConstantsInternal.Preference.PREFERENCE_KEY, Context.MODE_PRIVATE);
        sharepref.edit().putInt(key, value).commit();
    }

    /**
     * A null Boolean is unboxed by putBoolean and throws NullPointerException.
     */
    public static void write(Context context, String key, Boolean value) {
        SharedPreferences sharepref = context.getSharedPreferences(ConstantsInternal.Preference.PREFERENCE_KEY, Context.MODE_PRIVATE);
        sharepref.edit().putBoolean(key, value).commit();
    }

    public static String readString(Context context, String key) {
        SharedPreferences sharepref = context.getSharedPreferences(ConstantsInternal.Preference.PREFERENCE_KEY, Context.MODE_PRIVATE);
        // A missing key gives the default here, 0 in readInt and false in readBoolean, so a stored
        // default cannot be told apart from an absent key; a key stored under another type throws
        // ClassCastException.
        return sharepref.getString(key, "");
    }

    public static int readInt(Context context, String key) {
        SharedPreferences sharepref = context.getSharedPreferences(ConstantsInternal.Preference.PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharepref.getInt(key, 0);
    }

    public static Boolean readBoolean(Context context, String key) {
        SharedPreferences sharepref = context.getSharedPreferences(ConstantsInternal.Preference.PREFERENCE_KEY, Context.MODE_PRIVATE);
        return sharepref.getBoolean(key, false);
    }

    public static void remove(Context context, String key) {
        SharedPreferences sharepref = context.getSharedPreferences(ConstantsInternal.Preference.PREFERENCE_KEY, Context.MODE_PRIVATE);
        sharepref.edit().remove(key).commit();
    }
}
