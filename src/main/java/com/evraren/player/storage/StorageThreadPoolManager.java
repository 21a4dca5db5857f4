/*
 * Runs storage tasks on one shared fixed-size thread pool held by an eagerly created singleton.
 */
package com.evraren.player.storage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageThreadPoolManager {
	private static final StorageThreadPoolManager manager = new StorageThreadPoolManager();
	private ExecutorService mFileService;

	private StorageThreadPoolManager() {
		int cpucount = Runtime.getRuntime().availableProcessors();
		// With 4 processors this gives 12 threads; tasks beyond that wait in the pool's queue.
		mFileService = Executors.newFixedThreadPool(cpucount * 3);
	}

	public static StorageThreadPoolManager getInstance() {
		return manager;
	}

	public void addTask(Runnable r) {
		mFileService.execute(r);
	}
}
