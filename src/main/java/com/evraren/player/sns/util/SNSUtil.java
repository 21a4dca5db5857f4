package com.evraren.player.sns.util;

import android.content.Context;

import com.evraren.player.sns.impl.SNSLoginManager;
import com.evraren.player.sns.impl.SNSShareManager;

public class SNSUtil {

	/** Readies sign-in and sharing for the program's context. */
	public static void initSNS(Context context) {
		SNSLoginManager.getInstance().init(context);
		SNSShareManager.getInstance().init(context);
	}
}
