/*
 * Keeps at most one download runnable per download URL and hands new ones to a shared thread pool.
 * A runnable that is still going is refused or reused, and a stopped one is replaced. The
 * runnables report back through a static main-looper handler. That handler refreshes the
 * notification for progress, success and error messages and logs cache errors. The URL-keyed map
 * is the manager's only shared state.
 */
package com.evraren.player.storage.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evraren.player.entity.Download;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.HashMap;

public class AppDownloadManager {

	private static final String TAG = AppDownloadManager.class.getSimpleName();

	/**
	 * Created eagerly when the class loads, so the constructor below runs once.
	 */
	private static final AppDownloadManager mInstance = new AppDownloadManager();

	public static AppDownloadManager getInstance() {
		return mInstance;
	}

	private AppDownloadManager() {
		// Gets the notification singleton when this manager is built, before the handler shows any
		// notification.
		NotificationHandle.getInstance();
	}

	/**
	 * Keyed by download URL. A stopped runnable stays here until the same URL is added or updated
	 * again, and then it is removed and replaced.
	 */
	private HashMap<String, AppDownloadRunnable> mDownloadRunnableMap = new HashMap<String, AppDownloadRunnable>();

	/**
	 * Returns a new list, so callers can change it without touching the map. Its order follows
	 * HashMap iteration, not the order tasks were added.
	 */
	public ArrayList<AppDownloadRunnable> getDownloadRunnableList() {
		ArrayList<AppDownloadRunnable> list = new ArrayList<AppDownloadRunnable>();
		list.addAll(mDownloadRunnableMap.values());
		return list;
	}

	/**
	 * Starts a download task for the given file.
	 * 
	 * @return -1 if a running task for the same url exists, 1 otherwise
	 */
	public int addDownloadFile(Download download) {
		L.v(TAG, "addDownloadFile", "url=" + download.getDownloadUrl());
		// A stopped or null entry does not block a restart. It is dropped, and a fresh runnable is
		// created for the same URL.
		if (mDownloadRunnableMap.containsKey(download.getDownloadUrl())) {
			AppDownloadRunnable runnable = mDownloadRunnableMap.get(download
					.getDownloadUrl());
			if (runnable != null && !runnable.isIsStop()) {
				return -1;
			} else {
				mDownloadRunnableMap.remove(download.getDownloadUrl());
			}
		}
		AppDownloadRunnable runnable = new AppDownloadRunnable(mHandler,
				download);
		// The runnable goes to the pool before it is recorded in the map under its URL.
		ThreadPoolManager.getInstance().executeAppFileRunnable(runnable);
		mDownloadRunnableMap.put(download.getDownloadUrl(), runnable);
		return 1;
	}

	public void startFile(Download download) {
		
	}
	
	public void pauseFile(Download download) {
	
	}
	
	public void deleteFile(Download download) {
		
	}
	
	/**
	 * Unlike addDownloadFile, a live runnable for the same URL is kept and gets the new Download
	 * object, so this method returns 1 on every path. For example, two calls with one URL while
	 * the task runs leave a single runnable holding the second Download.
	 */
	public int updateDownloadFile(Download download) {
		L.v(TAG, "updateDownloadFile", "start");
		if (mDownloadRunnableMap.containsKey(download.getDownloadUrl())) {
			L.v(TAG, "updateDownloadFile", "get DownloadRunnable");
			AppDownloadRunnable runnable = mDownloadRunnableMap.get(download
					.getDownloadUrl());
			if (runnable != null && !runnable.isIsStop()) {
				L.v(TAG, "updateDownloadFile",
						"DownloadRunnable is repeat,set download");
				runnable.setDownload(download);
				mDownloadRunnableMap.put(download.getDownloadUrl(), runnable);
				return 1;
			} else {
				L.v(TAG, "updateDownloadFile",
						"DownloadRunnable is stop");
				mDownloadRunnableMap.remove(download.getDownloadUrl());
			}
		}
		AppDownloadRunnable runnable = new AppDownloadRunnable(mHandler,
				download);
		ThreadPoolManager.getInstance().executeAppFileRunnable(runnable);
		mDownloadRunnableMap.put(download.getDownloadUrl(), runnable);
		L.v(TAG, "updateDownloadFile", "addFileTask");
		return 1;
	}

	// Shows download notifications and logs cache errors posted by the download runnables
	public static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle;
			Download download;
			switch (msg.what) {
			// Progress, success and error messages are handled the same way. The Download
			// parcelable under "download" is read and shown as a notification, and a message with
			// no bundle or no download is ignored.
			case StorageModule.MSG_DOWNLOAD_PROGRESS: {
				bundle = msg.getData();

				if (bundle != null) {
					download = bundle.getParcelable("download");
					if (download != null) {
						NotificationHandle.getInstance().showNotification(
								download);
					}
				}
			}
				break;
			case StorageModule.MSG_DOWNLOAD_SUCCESS: {
				bundle = msg.getData();

				if (bundle != null) {
					download = bundle.getParcelable("download");
					if (download != null) {

						NotificationHandle.getInstance().showNotification(
								download);
					}
				}
			}
				break;
			// download error
			case StorageModule.MSG_DOWNLOAD_ERROR: {
				L.v(TAG, "handleMessage", "MSG_DOWNLOAD_ERROR");
				bundle = msg.getData();

				if (bundle != null) {
					download = bundle.getParcelable("download");
					if (download != null) {
						NotificationHandle.getInstance().showNotification(
								download);
					}
				}
			}
				break;
			// cache error
			case StorageModule.MSG_CACHE_ERROR:
				if (CacheDownloadService.isNetwork() == true) {
					L.e(TAG, "handleMessage",
							"MSG_CACHE_ERROR isNet=false");
				}
				// The error details are read as strings under "error_code" and "error_msg". A
				// message without a bundle is logged on its own.
				bundle = msg.getData();
				if (bundle != null) {
					String errorCode = bundle.getString("error_code");
					String errorMsg = bundle.getString("error_msg");
					L.e(TAG, "handleMessage", "MSG_CACHE_ERROR errorCode="
							+ errorCode + " errorMsg=" + errorMsg);

				} else {
					L.e(TAG, "handleMessage", "MSG_CACHE_ERROR bundle=null");
				}

				break;
			default:
				break;
			}
		}

	};
}
