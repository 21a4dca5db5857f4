package cn.drarorix.core.lib.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preference store (channel_choice, padwake, transrot, floatwin, taskbar,
 * task_max_count, mousespeed), kept apart from the app's preferences. init must run before
 * getInstance is used; TransManager's constructor does that.
 */
public class SharedPreferenceModule {

	private static final String PREFERENCE_NAME = "transcore_preference";

	private static SharedPreferenceModule sInstance;

	private final SharedPreferences mPreferences;

	private SharedPreferenceModule(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		sInstance = new SharedPreferenceModule(context.getApplicationContext());
	}

	public static SharedPreferenceModule getInstance() {
		return sInstance;
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * A float never stored reads as 1.0, the mouse speed the library starts with.
	 */
	public float getFloat(String key) {
		return mPreferences.getFloat(key, 1.0f);
	}

	public void setFloat(String key, float value) {
		mPreferences.edit().putFloat(key, value).commit();
	}
}
