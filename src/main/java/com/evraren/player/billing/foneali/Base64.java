package com.evraren.player.billing.foneali;

/**
 * Base64 text of bytes, as the fee server takes user names.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
