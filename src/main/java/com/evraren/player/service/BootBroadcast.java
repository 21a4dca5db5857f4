/*
 * Starts FoneService once the device finishes booting; any other broadcast is only logged.
 */
package com.evraren.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evraren.player.util.L;

public class BootBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		L.i("receive broadcast " + intent);
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent service = new Intent();
			service.setClass(context, FoneService.class);
			context.startService(service);
		}
	}
}
