package com.evraren.player.client;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Where the phone API lives and how the client names itself to it. The end point is the
 * server's "[host]" followed by "/player"; replies give their paths relative to it.
 */
public class Configure {

	private static final String HOST = "http://v.media.example/vi";

	private static final String END_POINT = HOST + "/player";

	public static String getEndPoint() {
		return END_POINT;
	}

	/**
	 * The client description appended to a query: "&ua=" followed by the encoded device model
	 * and Android release.
	 */
	public static String getUa() {
		String ua = "Android_" + Build.VERSION.RELEASE + "_" + Build.MODEL;
		try {
			return "&ua=" + URLEncoder.encode(ua, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "&ua=";
		}
	}
}
