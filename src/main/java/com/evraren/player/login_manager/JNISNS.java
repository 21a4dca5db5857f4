package com.evraren.player.login_manager;

import android.content.Context;

public class JNISNS {

	/** Makes sure the authorization results are listened to (SNSManager's receiver). */
	public static void initAuthListener(Context context) {
		SNSManager.getInstance(context);
	}
}
