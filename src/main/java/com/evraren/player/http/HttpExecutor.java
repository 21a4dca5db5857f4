/*
 * Runs HTTP transfers on a shared pool of six threads and tracks each pending task by a string
 * key, so it can be cancelled or checked later; it also classifies the current network. startHttp
 * submits an HttpTask and records its Future. cancelHttp and remove drop that record, and
 * containsKey reports whether one is still held. Every access to the record map goes through one
 * lock object.
 */
package com.evraren.player.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evraren.player.FoneApplication;
import com.evraren.player.util.L;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpExecutor {

	/**
	 * At most six transfers run at once; later submissions wait in the pool's queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(6);
	public static final String TAG = "HttpExecutor";

	/**
	 * Keyed by the endTime string passed to startHttp. It is a plain HashMap, so every read and
	 * write holds _blockLock.
	 */
	private static Map<String, Future> results = new HashMap<String, Future>();
	private static final byte[] _blockLock = new byte[0];

	public static void startHttp(String endTime, int type, String url,
			String proxy, String path, final byte[] data, int dataLength,
			int httpType, final OnHttpFinishListener listener) {
		L.v(TAG, "startHttp ", "endTime " + endTime);
		L.v(TAG, "startHttp ", "type " + type);
		L.v(TAG, "startHttp ", "url " + url);
		L.v(TAG, "startHttp ", "proxy " + proxy);
		L.v(TAG, "startHttp ", "path " + path);
		L.v(TAG, "startHttp ", "data " + new String(data));
		L.v(TAG, "startHttp ", "dataLength " + dataLength);
		// Reusing an endTime key replaces the earlier Future in the map, after which the earlier
		// task can no longer be cancelled through cancelHttp.
		synchronized (_blockLock) {
			results.put(endTime, executor.submit(new HttpTask(endTime, type,
					url, proxy, path, data, dataLength, httpType, listener)));
		}
	}

	public static void cancelHttp(String endTime) {
		L.v(TAG, "cancelHttp ", "endTime " + endTime);
		synchronized (_blockLock) {
			Future future = results.get(endTime);
			if (future != null) {
				// cancel(true) interrupts the task if it is already running. Removing the entry
				// afterwards makes containsKey report false.
				future.cancel(true);
				results.remove(endTime);
			}
		}
	}

	/**
	 * Unlike cancelHttp, this only forgets the entry and leaves the task running or finished as it
	 * is.
	 */
	public static void remove(String endTime) {
		synchronized (_blockLock) {
			L.v(TAG, "remove ", "endTime:" + endTime);
			results.remove(endTime);
		}
	}

	public static boolean containsKey(String endTime) {
		boolean contains;
		synchronized (_blockLock) {
			contains = results.containsKey(endTime);
		}
		L.v(TAG, "containsKey ", "id:" + endTime + ",temp " + contains);
		return contains;
	}

	/**
	 * Returns 1 for Wi-Fi, 2 for faster mobile and 3 for slow mobile. It returns 0 when there is
	 * no context, no active network, or a network of any other kind.
	 */
	public static int getNetType() {
		int returnInt = 0;
		Context context = FoneApplication.GetGlobalContext();
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				L.v(TAG, "getNetType : ", activeNetInfo.toString());
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					returnInt = 1;
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager mTelephonyManager = (TelephonyManager) FoneApplication
							.GetGlobalContext().getSystemService(
									Context.TELEPHONY_SERVICE);
					int nType = mTelephonyManager.getNetworkType();
					// unknown, GPRS and EDGE count as the slow mobile type
					if (nType == TelephonyManager.NETWORK_TYPE_UNKNOWN
							|| nType == TelephonyManager.NETWORK_TYPE_GPRS
							|| nType == TelephonyManager.NETWORK_TYPE_EDGE) {
						returnInt = 3;
					} else {
						returnInt = 2;
					}
				}
			}
		}
		return returnInt;
	}
}
