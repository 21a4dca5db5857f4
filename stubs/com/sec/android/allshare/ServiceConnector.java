// Stand-in for the Samsung AllShare SDK's ServiceConnector (the SDK is not to be had): it finds
// the screen-cast activity of the AllShare framework on this device, if any is installed, and
// hands out a ServiceProvider for it. Only the members the tree calls.
package com.sec.android.allshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class ServiceConnector {

	static final String ACTION_CAST_START = "com.sec.android.allshare.intent.action.CAST_START";

	public enum ServiceState {
		ENABLED, DISABLED, UNKNOWN
	}

	public interface IServiceConnectEventListener {
		void onCreated(ServiceProvider provider, ServiceState state);

		void onDeleted(ServiceProvider provider);
	}

	/**
	 * False when no AllShare cast activity is installed; then no callback follows. Otherwise
	 * onCreated is called on the main looper.
	 */
	public static boolean createServiceProvider(Context context, final IServiceConnectEventListener listener) {
		Intent cast = new Intent(ACTION_CAST_START);
		if (context.getPackageManager().queryIntentActivities(cast, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
			return false;
		}
		final ServiceProvider provider = new ServiceProvider(context, listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCreated(provider, ServiceState.ENABLED);
			}
		});
		return true;
	}

	public static void deleteServiceProvider(ServiceProvider provider) {
		if (provider != null) {
			provider.delete();
		}
	}
}
