package com.evraren.player.storage.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.evraren.player.entity.OfflineCache;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.L;

/**
 * Keeps the offline caches going while it runs: when the connection changes, Wi-Fi starts every
 * cache; mobile data starts them unless the user chose to download on Wi-Fi only
 * ("checkboxAutoDownload"), in which case they go back to waiting.
 */
public class CacheDownloadService extends Service {

	private static final String TAG = CacheDownloadService.class.getSimpleName();

	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int netType = DownloadUtil.getNetType();
			L.v(TAG, "onReceive", "netType=" + netType);
			switch (netType) {
			case StorageModule.MSG_NO_NETWORK_TYPE:
				break;
			case StorageModule.MSG_WIFI_NETWORK_TYPE:
				StorageModule.getInstance().startAllCache();
				break;
			default:
				if (SharedPreferenceModule.getInstance().getBoolean("checkboxAutoDownload")) {
					StorageModule.getInstance().pauseAllCache(OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE);
				} else {
					StorageModule.getInstance().startAllCache();
				}
				break;
			}
		}
	};

	public static boolean isNetwork() {
		return DownloadUtil.getInstance() != null && DownloadUtil.getInstance().isNetwork();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mConnectivityReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
