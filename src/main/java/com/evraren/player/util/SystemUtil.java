package com.evraren.player.util;

import java.io.File;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.StatFs;

import com.evraren.player.storage.SharedPreferenceModule;

/**
 * Storage state and sizes, the program's cache folders, and its version.
 */
public class SystemUtil {

	private static final String TAG = "SystemUtil";
	private static final String ROOT_FOLDER = "100tv";
	private static Context sContext;
	private static SystemUtil sInstance;

	public static void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sInstance = new SystemUtil();
	}

	public static SystemUtil getInstance() {
		if (sInstance == null) {
			sInstance = new SystemUtil();
		}
		return sInstance;
	}

	public String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			L.e(TAG, "getAppVersion", e.getMessage());
			return "";
		}
	}

	public boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** True when some storage the cache can be written to is there. */
	public boolean isStorageMounted() {
		return isSDCardMounted() || Environment.getDataDirectory().exists();
	}

	public long getTotalSpaceByteBySDCard() {
		return getTotalSpace(Environment.getExternalStorageDirectory());
	}

	public long getFreeSpaceByteBySDCard() {
		return getFreeSpace(Environment.getExternalStorageDirectory());
	}

	public long getTotalSpaceByteByPhoneBody() {
		return getTotalSpace(Environment.getDataDirectory());
	}

	public long getFreeSpaceByteByPhoneBody() {
		return getFreeSpace(Environment.getDataDirectory());
	}

	/**
	 * True when the free space of the storage in use is below the limit the user chose
	 * ("upperSize"); with no limit chosen it is never reached.
	 */
	public boolean isUpperLimitSpace() {
		long free = isSDCardMounted() ? getFreeSpaceByteBySDCard() : getFreeSpaceByteByPhoneBody();
		return free < SharedPreferenceModule.getInstance().getLong("upperSize");
	}

	/**
	 * The program's folder of the given kind, created when absent: 3 downloaded APKs,
	 * 4 temporary files (cleared from the settings); any other kind gives the root folder.
	 */
	public String getFoneCacheFolder(int type) {
		File folder;
		switch (type) {
		case 3:
			folder = new File(getRoot(), "apk");
			break;
		case 4:
			folder = new File(getRoot(), "temp");
			break;
		default:
			folder = getRoot();
			break;
		}
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/** Where offline caches are stored. */
	public String getOfflineCachePath() {
		File folder = new File(getRoot(), "offlinecache");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	/** Deletes everything under path; the folder itself stays. */
	public void deleteAllFile(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteAllFile(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	private File getRoot() {
		if (isSDCardMounted()) {
			return new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER);
		}
		return new File(sContext.getFilesDir(), ROOT_FOLDER);
	}

	private long getTotalSpace(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			return stat.getBlockCountLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return 0;
		}
	}

	private long getFreeSpace(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return 0;
		}
	}
}
