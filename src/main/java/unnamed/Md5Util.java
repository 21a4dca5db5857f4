package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
	/** 文件的 MD5 (小写十六进制); 读不到时返回 "" */
	public static String md5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			SdkLog.logException(e);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					SdkLog.logException(e);
				}
			}
		}
	}
}
