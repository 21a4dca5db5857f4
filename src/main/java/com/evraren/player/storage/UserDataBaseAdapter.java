package com.evraren.player.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's four-digit password of the private video library. It is kept where the local
 * screens keep it (preferences "FILE_PASSWORSD", key "local_password"), so both read the same
 * value.
 */
class UserDataBaseAdapter {

	private static final String FILE_NAME = "FILE_PASSWORSD";

	private static final String LOCAL_PASSWORD = "local_password";

	private static UserDataBaseAdapter sInstance;

	private final SharedPreferences mPreferences;

	private UserDataBaseAdapter(Context context) {
		mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	static void init(Context context) {
		if (sInstance == null) {
			sInstance = new UserDataBaseAdapter(context.getApplicationContext());
		}
	}

	static UserDataBaseAdapter getInstance() {
		return sInstance;
	}

	/** The password, or null when none is set. */
	String getUserPassword() {
		return mPreferences.getString(LOCAL_PASSWORD, null);
	}

	/** 1 when stored, -1 when the write failed. */
	int updatePassword(String password) {
		return mPreferences.edit().putString(LOCAL_PASSWORD, password).commit() ? 1 : -1;
	}
}
