/*
 * Receives broadcasts and, on each one, keeps the delivering context and starts a new
 * RequestIPTask whenever NetWorkTypeUtils reports an available network; with no network it does
 * nothing.
 */
package com.letv.sdk.onehundredtv.video.play.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.letv.sdk.onehundredtv.video.play.async.RequestIPTask;
import com.letv.sdk.onehundredtv.video.play.utils.NetWorkTypeUtils;

public class NetStateReceiver extends BroadcastReceiver {

	public static final int NOTIFY_ID = 0x01;
	Context context;
	private boolean flag = true;
	
	public NetStateReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		NetworkInfo networkinfo = NetWorkTypeUtils.getAvailableNetWorkInfo();
		if(networkinfo!=null){
			new RequestIPTask(context).start();
		}
	}

	
}
