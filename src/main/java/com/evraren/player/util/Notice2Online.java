/*
 * Opens the screen a notice points to. SubjectActivity is used when isMyTV, and WebActivity
 * otherwise, which also gets cid and comefrom. Both carry url, name and notice=true. If
 * ActivityQueue holds an activity, the app is first brought to the foreground when needed and then
 * index 0 starts the screen; otherwise the given context does.
 */
package com.evraren.player.util;

import android.content.Context;
import android.content.Intent;

import com.evraren.player.online.activity.SubjectActivity;
import com.evraren.player.online.activity.WebActivity;

public class Notice2Online {

	public static void startActivity(Context context, boolean isMyTV, String url, String name, String cid, int comefrom) {

		Intent intent = new Intent();
		if (isMyTV) {
			intent.setClass(context, SubjectActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("name", name);
			intent.putExtra("notice", true);
		} else {
			intent.setClass(context, WebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("name", name);
			intent.putExtra("notice", true);
			intent.putExtra("cid", cid);
			intent.putExtra("comefrom", comefrom);
		}

		if (ActivityQueue.getSize() > 0) {
			if (!FoneUtil.isAppOnForeground(context)) {
				FoneUtil.wakeUpfromBackground(
						ActivityQueue.popIndex(0).getClass(),
						null);
			}
			ActivityQueue.popIndex(0).startActivity(intent);
		} else {
			// A context that may not be an Activity can only start one in a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

}
