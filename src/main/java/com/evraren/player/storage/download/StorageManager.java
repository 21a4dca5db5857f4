package com.evraren.player.storage.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import de.greenrobot.event.EventBus;

/**
 * Watches the external storage the caches live on: reports StorageModule's
 * MSG_STORAGE_MOUNTED_SUCCESS (708) when it is mounted and MSG_STORAGE_MOUNTED_FAIL (707) when it
 * goes away, as Messages on the default EventBus.
 */
public class StorageManager {

	private static StorageManager sInstance;

	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message();
			msg.what = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) ? 708 : 707;
			EventBus.getDefault().post(msg);
		}
	};

	private StorageManager(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addDataScheme("file");
		context.registerReceiver(mMediaReceiver, filter);
	}

	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new StorageManager(context.getApplicationContext());
		}
	}
}
