package com.evraren.player.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import de.greenrobot.event.EventBus;

/**
 * Turns what happens outside the player into VideoPlayerMessage events for it: headset pulled
 * out, screen off, SD card removed, phone ringing, user back at the unlocked screen. Registered
 * when built, released with destory.
 */
public class PlayerExternalEventReceiver extends BroadcastReceiver {

	private static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";

	public PlayerExternalEventReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(ACTION_PHONE_STATE);
		context.registerReceiver(this, filter);
		IntentFilter media = new IntentFilter();
		media.addAction(Intent.ACTION_MEDIA_EJECT);
		media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		media.addDataScheme("file");
		context.registerReceiver(this, media);
	}

	public void destory(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int what = 0;
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			// state 0: the headset was pulled out; the sticky first report is not an event
			if (intent.getIntExtra("state", 1) == 0 && !isInitialStickyBroadcast()) {
				what = VideoPlayerMessage.MESSGAE_HEADSETPLUG_OUT;
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			what = VideoPlayerMessage.MESSGAE_SCREEN_OFF;
		} else if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
			what = VideoPlayerMessage.MESSGAE_SDCARD_EJECT;
		} else if (ACTION_PHONE_STATE.equals(action)) {
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
				what = VideoPlayerMessage.MESSGAE_CALL_STATE_RINGING;
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			what = VideoPlayerMessage.MESSGAE_USER_PRESENT;
		}
		if (what != 0) {
			EventBus.getDefault().post(new VideoPlayerMessage(what));
		}
	}
}
