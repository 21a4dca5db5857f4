// Stand-in for the Samsung AllShare SDK's ServiceProvider (the SDK is not to be had): it holds
// the screen-cast manager for the cast activity ServiceConnector found. Only the called members.
package com.sec.android.allshare;

import android.content.Context;

import com.sec.android.allshare.screen.ScreenCastManager;

public class ServiceProvider {

	private final ServiceConnector.IServiceConnectEventListener listener;
	private ScreenCastManager screenCastManager;

	ServiceProvider(Context context, ServiceConnector.IServiceConnectEventListener listener) {
		this.listener = listener;
		this.screenCastManager = new ScreenCastManager(context, ServiceConnector.ACTION_CAST_START);
	}

	public ScreenCastManager getScreenCastManager() {
		return screenCastManager;
	}

	void delete() {
		screenCastManager = null;
		listener.onDeleted(this);
	}
}
