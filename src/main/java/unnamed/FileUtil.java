package unnamed;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class FileUtil {
	private static final String[] UNITS = {"B", "KB", "MB", "GB"};

	/** 字节数转为可读的大小; decimal 为 true 时保留一位小数 */
	public static String formatSize(long size, boolean decimal) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, decimal ? "%.1f%s" : "%.0f%s", value, UNITS[unit]);
	}

	public static boolean checkFileMd5(String path, String md5) {
		if (md5 == null || md5.length() == 0)
			return false;
		return md5.equalsIgnoreCase(Md5Util.md5(new File(path)));
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡可用空间, 单位 MB */
	public static long getAvailableSpace() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBytes() / (1024 * 1024);
		} catch (Exception e) {
			SdkLog.logException(e);
			return 0;
		}
	}

	/**
	 * APK 签名证书的特征串: "证书编码的哈希,公钥的哈希"; 没有签名时返回 null
	 */
	public static String getJarSignature(String path) throws Exception {
		JarFile jar = new JarFile(path);
		try {
			JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
			if (entry == null)
				return null;
			// 证书要在条目读完之后才可得到
			InputStream in = jar.getInputStream(entry);
			byte[] buffer = new byte[8192];
			while (in.read(buffer) != -1) {
			}
			in.close();
			Certificate[] certs = entry.getCertificates();
			if (certs == null || certs.length == 0)
				return null;
			return Arrays.hashCode(certs[0].getEncoded()) + "," + certs[0].getPublicKey().hashCode();
		} finally {
			jar.close();
		}
	}
}
