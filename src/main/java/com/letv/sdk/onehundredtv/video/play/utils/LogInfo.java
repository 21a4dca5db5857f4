package com.letv.sdk.onehundredtv.video.play.utils;

import android.util.Log;

public class LogInfo {
	public static void log(String tag, String msg) {
		if (LetvConfiguration.isDebug()) {
			Log.d(tag, msg);
		}
	}
}
