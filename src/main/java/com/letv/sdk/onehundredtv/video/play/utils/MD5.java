package com.letv.sdk.onehundredtv.video.play.utils;

import java.security.MessageDigest;

public class MD5 {
	/** lower-case hex MD5 of the UTF-8 bytes */
	public static String toMd5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
