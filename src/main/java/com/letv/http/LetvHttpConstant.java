package com.letv.http;

/**
 * Settings of the LeTV http layer.
 */
public class LetvHttpConstant {
	private static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}

	public static void setDebug(boolean debug) {
		LetvHttpConstant.debug = debug;
	}
}
