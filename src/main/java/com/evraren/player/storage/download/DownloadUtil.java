package com.evraren.player.storage.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evraren.player.storage.StorageModule;

import java.io.File;

/**
 * Network state and file helpers of the download code. getNetType answers StorageModule's
 * MSG_*_NETWORK_TYPE codes: 401 none, 402 wifi, 404 3G, 405 2G, 409 4G, 403 other mobile.
 */
public class DownloadUtil {

	/** Suffix of a downloaded fragment file. */
	public static final String FILE_PATH_EXTENTION = ".fem";

	private static DownloadUtil sInstance;

	private static Context sContext;

	private DownloadUtil() {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
		if (sInstance == null) {
			sInstance = new DownloadUtil();
		}
	}

	public static DownloadUtil getInstance() {
		return sInstance;
	}

	public boolean isNetwork() {
		return getNetType() != StorageModule.MSG_NO_NETWORK_TYPE;
	}

	public static int getNetType() {
		if (sContext == null) {
			return StorageModule.MSG_NO_NETWORK_TYPE;
		}
		ConnectivityManager cm = (ConnectivityManager) sContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return StorageModule.MSG_NO_NETWORK_TYPE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return StorageModule.MSG_WIFI_NETWORK_TYPE;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return StorageModule.MSG_2G_NETWORK_TYPE;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return StorageModule.MSG_3G_NETWORK_TYPE;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return StorageModule.MSG_4G_NETWORK_TYPE;
		default:
			return StorageModule.MSG_UNWIFI_NETWORK_TYPE;
		}
	}

	/** Deletes a file, or a directory with everything in it. */
	public static void deleteDirectory(String path) {
		if (path == null) {
			return;
		}
		delete(new File(path));
	}

	/**
	 * Deletes the empty directories above path, going up at most levels directories and stopping
	 * at the first one that is not empty.
	 */
	public static void deleteEmptyDirectory(int levels, String path) {
		File parent = new File(path).getParentFile();
		for (int i = 0; i < levels && parent != null; i++) {
			String[] children = parent.list();
			if (children == null || children.length > 0 || !parent.delete()) {
				return;
			}
			parent = parent.getParentFile();
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
