package com.evraren.player.storage.download;

import com.evraren.player.client.Request;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.util.L;

import java.io.File;

/**
 * Where an offline cache is stored, and the fetch of its packet (the xyzplay reply listing its
 * fragments). A cache lives in root/ccid/cid_definition, its fragments in that folder as
 * index.fem.
 */
public class OfflineCachePacketDownloadManager {

	private static final String TAG = OfflineCachePacketDownloadManager.class.getSimpleName();

	private static final OfflineCachePacketDownloadManager sInstance = new OfflineCachePacketDownloadManager();

	private OfflineCachePacketDownloadManager() {
	}

	public static OfflineCachePacketDownloadManager getInstance() {
		return sInstance;
	}

	/** The folder of the cache under root, created when absent. */
	public String getOfflineCacheFileStoragePath(String root, OfflineCache offlineCache) {
		File folder = new File(root + File.separator + offlineCache.getCacheCCID(),
				offlineCache.getCacheCID() + "_" + offlineCache.getCacheDefinitionType());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}

	public String getOfflineCacheFragmentStoragePath(OfflineCache offlineCache, int index) {
		return offlineCache.getCacheStoragePath() + File.separator + index
				+ DownloadUtil.FILE_PATH_EXTENTION;
	}

	/**
	 * Asks the server for the cache's packet; XyzplayPacketCallback turns the reply into the
	 * cache's fragments and hands the runnable to the download thread.
	 */
	public void getPacketByOfflineCache(OfflineCacheDownloadRunnable runnable, boolean isRetry) {
		OfflineCache offlineCache = runnable.getOfflineCache();
		L.v(TAG, "getPacketByOfflineCache", "isRetry=" + isRetry + " cid=" + offlineCache.getCacheCID());
		Request.getInstance().xyzplay(offlineCache.getCacheXYZPlayUrl(), "2",
				new XyzplayPacketCallback(runnable));
	}
}
