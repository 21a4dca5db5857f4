package com.letv.sdk.onehundredtv.video.play.utils;

/**
 * Build settings of the SDK.
 */
public class LetvConfiguration {
	private static final boolean DEBUG = false;
	/** partner source the SDK reports itself as */
	private static final String SOURCE = "sdk";

	public static String getPcode() {
		return LetvConstant.Global.PCODE;
	}

	public static boolean isDebug() {
		return DEBUG;
	}

	public static String getSource() {
		return SOURCE;
	}
}
