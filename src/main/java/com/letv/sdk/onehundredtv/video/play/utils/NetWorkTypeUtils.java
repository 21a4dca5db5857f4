package com.letv.sdk.onehundredtv.video.play.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.letv.sdk.onehundredtv.video.LetvSdk;

public class NetWorkTypeUtils {
	/**
	 * The active network when it is connected, else null.
	 */
	public static NetworkInfo getAvailableNetWorkInfo() {
		Context context = LetvSdk.getInstance().getContext();
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isAvailable() && info.isConnected() ? info : null;
	}
}
