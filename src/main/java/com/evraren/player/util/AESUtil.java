package com.evraren.player.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

	/** AES (ECB, PKCS5 padding) decryption of data with a 16-byte text key. */
	public static String decrypt(String key, byte[] data) throws Exception {
		SecretKeySpec spec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, spec);
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
