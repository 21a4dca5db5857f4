package com.evraren.player.storage.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download threads: application files download two at a time; offline caches one at a time,
 * in the order they are handed in.
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager sInstance = new ThreadPoolManager();

	private final ExecutorService mAppFileExecutor = Executors.newFixedThreadPool(2);

	private final ExecutorService mOfflineCacheExecutor = Executors.newSingleThreadExecutor();

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return sInstance;
	}

	public void executeAppFileRunnable(Runnable runnable) {
		mAppFileExecutor.execute(runnable);
	}

	public void executeOfflineCacheRunnable(OfflineCacheDownloadRunnable runnable) {
		mOfflineCacheExecutor.execute(runnable);
	}
}
