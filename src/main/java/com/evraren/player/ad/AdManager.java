/*
 * Process-wide singleton that must be created once through initializeInstance with a non-null
 * Context before getInstance is called. Until then getInstance throws IllegalStateException.
 * getAdInfo returns the held AdInfo reference.
 */
package com.evraren.player.ad;

import android.content.Context;

public class AdManager {
	private static AdManager sInstance = null;
	private AdInfo adInfo = null;
	private static final String app_key = "YOUR_APP_KEY";

	private AdManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null.");
		}
	}

	/**
	 * Only the first successful call creates the instance, and later contexts are ignored. A null
	 * context throws from the constructor and leaves sInstance null, so a later call can still
	 * succeed.
	 */
	public synchronized static void initializeInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdManager(context);
		}
	}

	public synchronized static AdManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException(AdManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return sInstance;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}
	
}
