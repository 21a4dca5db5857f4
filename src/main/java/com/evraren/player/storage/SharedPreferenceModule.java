package com.evraren.player.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application's preference store. Values live in one private preference file; the
 * "Default" methods read and write the default preferences of the package (where the 3.x
 * versions kept their user cipher and seqid). Getters without a default answer "", 0 or false.
 */
public class SharedPreferenceModule {

	private static final String PREFERENCE_NAME = "fone_player_preference";

	private static SharedPreferenceModule sInstance;

	private final Context mContext;

	private final SharedPreferences mPreferences;

	private final SharedPreferences mDefaultPreferences;

	private SharedPreferenceModule(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** Binds the store to the application of context; a later call with the same one keeps it. */
	public static void init(Context context) {
		Context application = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != application) {
			sInstance = new SharedPreferenceModule(application);
		}
	}

	public static SharedPreferenceModule getInstance() {
		return sInstance;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public String getString(String key) {
		return getString(key, "");
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public String getDefaultString(String key) {
		return mDefaultPreferences.getString(key, "");
	}

	public void setDefaultString(String key, String value) {
		mDefaultPreferences.edit().putString(key, value).commit();
	}
}
