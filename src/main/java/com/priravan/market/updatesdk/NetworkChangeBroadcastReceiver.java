/*
 * Tracks connectivity in two static fields and starts DownloadService whenever the device newly
 * connects over Wi-Fi or switches to it. UpdateManager registers this receiver and seeds the
 * fields with the state at registration.
 */
package com.priravan.market.updatesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import unnamed.SdkLog;

public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
	/**
	 * connected is null until seeded or first updated; connectingType uses -1 for no network and
	 * -2 for never set.
	 */
	public static Boolean connected = null;
	public static int connectingType = -2;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
			int type = info != null ? info.getType() : -1;
			boolean isConnectivity = info != null && info.isConnected();
			SdkLog.logInfo("sConnected " + (connected == null ? "null" : connected) + ",isConnectivity "
					+ isConnectivity + ",sConnectingType " + connectingType + " ,actNetInfo "
					+ (info == null ? "null" : info));

			// Losing the connection is only recorded, so the next connection counts as new.
			if ((connected == null || connected) && !isConnectivity) {
				connected = false;
				return;
			}

			// && binds first: the broadcast is ignored if it reports the same connected network
			// type, or if the device is still disconnected.
			if ((connected != null && connected) && connectingType == type || !isConnectivity) {
				return;
			}

			connected = true;
			connectingType = type;
			// Going from mobile to Wi-Fi changes the type and starts the service; going from Wi-Fi
			// to mobile records the type without starting it.
			if (type == ConnectivityManager.TYPE_WIFI) {
				context.startService(new Intent(context, DownloadService.class));
			}
		}
	}
}
