package com.evraren.player.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders.
 */
public class GetFileSizeUtil {

	private static GetFileSizeUtil sInstance;

	public static synchronized GetFileSizeUtil getInstance() {
		if (sInstance == null) {
			sInstance = new GetFileSizeUtil();
		}
		return sInstance;
	}

	/** Bytes in the file, or in all files under the folder. */
	public long getFileSizeByPath(String path) throws Exception {
		return getSize(new File(path));
	}

	/** The size as text, e.g. "512B", "1.50K", "12.30M", "2.00G". */
	public String getFileSizeByPathFormat(String path) throws Exception {
		return formatFileSize(getFileSizeByPath(path));
	}

	private long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	private String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}
}
