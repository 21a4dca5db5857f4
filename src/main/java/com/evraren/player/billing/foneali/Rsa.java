package com.evraren.player.billing.foneali;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import com.evraren.player.util.L;

/**
 * RSA signing of Alipay order text.
 */
public class Rsa {

	private static final String TAG = "Rsa";

	/** The SHA1withRSA signature of content (UTF-8) with a Base64 PKCS#8 key, in Base64; null on failure. */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(
					android.util.Base64.decode(privateKey, android.util.Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			L.e(TAG, "sign", e.getMessage());
			return null;
		}
	}
}
