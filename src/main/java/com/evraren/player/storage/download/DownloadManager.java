package com.evraren.player.storage.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import com.evraren.player.bean.MemoryData;
import com.evraren.player.entity.Download;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.play.VideoPlayerMessage;
import com.evraren.player.storage.OfflineCacheFileDataBaseAdapter;
import com.evraren.player.storage.OfflineCacheFolderDataBaseAdapter;
import com.evraren.player.storage.OfflineCacheModule;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the offline caches: one downloads at a time, the others wait in a queue in the order they
 * were started. A cache starts by fetching its packet (OfflineCachePacketDownloadManager), then
 * its OfflineCacheDownloadRunnable downloads the fragments and reports through the handler here:
 * 701 progress, 702 a new state, 703 an error. Each report is merged into the screens'
 * events by OfflineCacheModule; when the running cache stops, the next waiting one starts.
 * Application files are handed on to AppDownloadManager.
 */
public class DownloadManager {

	private static final String TAG = DownloadManager.class.getSimpleName();

	private static DownloadManager sInstance;

	private static Context sContext;

	/** The cache downloading now, or null. */
	private OfflineCacheDownloadRunnable mRunningRunnable;

	private final LinkedList<OfflineCacheDownloadRunnable> mWaitingList = new LinkedList<OfflineCacheDownloadRunnable>();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			OfflineCache offlineCache = bundle == null ? null : (OfflineCache) bundle.getParcelable("offline_cache");
			if (offlineCache == null) {
				return;
			}
			switch (msg.what) {
			case 701:
			case 702:
			case 703:
				OfflineCacheModule.getInstance().mergeOfflineCache(offlineCache);
				if (offlineCache.getCacheDownloadState() != OfflineCache.CACHE_STATE_DOWNLOADING) {
					onCacheStopped(offlineCache);
				}
				break;
			default:
				break;
			}
		}
	};

	private DownloadManager() {
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext();
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
	}

	public static DownloadManager getInstance() {
		return sInstance;
	}

	// OFFLINE CACHES //

	/**
	 * Announces the accepted caches (501 with "offline_cache_list"); OfflineCacheModule stores
	 * them and starts the waiting ones.
	 */
	public void addCacheList(List<OfflineCache> offlineCacheList) {
		Message msg = new Message();
		msg.what = StorageModule.MSG_ADD_CACHE_SUCCESS;
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("offline_cache_list", new ArrayList<OfflineCache>(offlineCacheList));
		msg.setData(bundle);
		EventBus.getDefault().post(msg);
		VideoPlayerMessage videoPlayerMessage = new VideoPlayerMessage();
		videoPlayerMessage.what = StorageModule.MSG_ADD_CACHE_SUCCESS;
		EventBus.getDefault().post(videoPlayerMessage);
	}

	/** Starts the stored caches that wait (state 0) or were paused by a pause-all. */
	public void startAuto() {
		List<OfflineCache> list = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileNotFinishList();
		if (list == null) {
			return;
		}
		for (OfflineCache offlineCache : list) {
			if (offlineCache.getCacheDownloadState() == OfflineCache.CACHE_STATE_WAITING
					|| (offlineCache.getCacheDownloadState() == OfflineCache.CACHE_STATE_PAUSE && offlineCache.getCacheDownloadStateModel() == OfflineCache.CACHE_STATE_MODEL_AUTO)) {
				enqueue(offlineCache);
			}
		}
	}

	public void startCache(OfflineCache offlineCache) {
		enqueue(offlineCache);
	}

	/** Starts every stored cache not finished, then reports 704. */
	public void startCacheAll() {
		List<OfflineCache> list = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileNotFinishList();
		if (list != null) {
			for (OfflineCache offlineCache : list) {
				enqueue(offlineCache);
			}
		}
		Message msg = new Message();
		msg.what = StorageModule.MSG_CACHE_START_ALL_SUCCESS;
		EventBus.getDefault().post(msg);
	}

	/** Pauses one cache: the running one stops its download, a waiting one leaves the queue. */
	public synchronized void pauseCache(OfflineCache offlineCache) {
		OfflineCacheDownloadRunnable runnable = findRunnable(offlineCache);
		if (runnable != null && runnable == mRunningRunnable) {
			runnable.setOperateType(OfflineCache.OPERATE_STOP);
			return;
		}
		if (runnable != null) {
			mWaitingList.remove(runnable);
		}
		offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_PAUSE);
		OfflineCacheFileDataBaseAdapter.getInstance().updateOfflineCacheFile(offlineCache);
		OfflineCacheModule.getInstance().mergeOfflineCache(offlineCache);
	}

	/**
	 * Stops every cache with the runnable's operate type operateState: 3 pauses them (and marks
	 * it a pause-all), 4 stops them keeping their state, 5 puts them back to waiting. Reports 705.
	 */
	public synchronized void pauseCacheAll(int operateState) {
		List<OfflineCacheDownloadRunnable> runnables = new ArrayList<OfflineCacheDownloadRunnable>(mWaitingList);
		mWaitingList.clear();
		if (mRunningRunnable != null) {
			runnables.add(0, mRunningRunnable);
		}
		for (OfflineCacheDownloadRunnable runnable : runnables) {
			if (runnable == mRunningRunnable) {
				runnable.setOperateType(operateState);
				mRunningRunnable = null;
				continue;
			}
			OfflineCache offlineCache = runnable.getOfflineCache();
			switch (operateState) {
			case OfflineCache.OPERATE_STOP_BATCH_PAUSE_STATE:
				offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_PAUSE);
				offlineCache.setCacheDownloadStateModel(OfflineCache.CACHE_STATE_MODEL_AUTO);
				break;
			case OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE:
				offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
				break;
			default:
				break;
			}
			OfflineCacheFileDataBaseAdapter.getInstance().updateOfflineCacheFile(offlineCache);
			OfflineCacheModule.getInstance().mergeOfflineCache(offlineCache);
		}
		Message msg = new Message();
		msg.what = StorageModule.MSG_CACHE_PAUSE_ALL_SUCCESS;
		EventBus.getDefault().post(msg);
	}

	/**
	 * Stops the given caches, deletes their rows, their folders' empty rows and their files, then
	 * reports 504 to the screens and 1103 to OfflineCacheModule.
	 */
	public void deleteCache(List<OfflineCache> offlineCacheList) {
		synchronized (this) {
			for (OfflineCache offlineCache : offlineCacheList) {
				OfflineCacheDownloadRunnable runnable = findRunnable(offlineCache);
				if (runnable == null) {
					continue;
				}
				if (runnable == mRunningRunnable) {
					runnable.setOperateType(OfflineCache.OPERATE_DELETE);
					mRunningRunnable = null;
				} else {
					mWaitingList.remove(runnable);
				}
			}
		}
		OfflineCacheFileDataBaseAdapter.getInstance().deleteOfflineCacheFileByCID(offlineCacheList);
		OfflineCacheFolderDataBaseAdapter.getInstance().deleteOfflineCacheFolder();
		for (OfflineCache offlineCache : offlineCacheList) {
			OfflineCacheModule.getInstance().deleteOfflineCacheFile(offlineCache);
		}
		Message msg = new Message();
		msg.what = StorageModule.MSG_DELETE_CACHE_SUCCESS;
		EventBus.getDefault().post(msg);
		Message internal = new Message();
		internal.what = OfflineCacheModule.MSG_INTERNAL_FILE_CACHE_DELETE_SUCCESS;
		EventBus.getDefault().post(internal);
		startNext();
	}

	/**
	 * True when the storage in use has less free space than the user's limit ("upperSize"); a
	 * cache then does not start.
	 */
	public boolean checkSingleStorageSpace() {
		return SystemUtil.getInstance().isUpperLimitSpace();
	}

	/**
	 * Called as the caches grow: reports the free space (706 with a MemoryData), and pauses all
	 * caches (back to waiting) when it falls below the user's limit.
	 */
	public void checkManyStorageSpace(long currentSize) {
		SystemUtil systemUtil = SystemUtil.getInstance();
		boolean sdCard = systemUtil.isSDCardMounted();
		long free = sdCard ? systemUtil.getFreeSpaceByteBySDCard() : systemUtil.getFreeSpaceByteByPhoneBody();
		long total = sdCard ? systemUtil.getTotalSpaceByteBySDCard() : systemUtil.getTotalSpaceByteByPhoneBody();
		MemoryData data = new MemoryData();
		data.setSpaceLeft(Formatter.formatFileSize(sContext, free));
		data.setStroagePrecents(total > 0 ? (int) ((total - free) * 100 / total) : 0);
		Message msg = new Message();
		msg.what = StorageModule.MSG_STORAGE_SPACE_PROGRESS;
		msg.obj = data;
		EventBus.getDefault().post(msg);
		if (free < SharedPreferenceModule.getInstance().getLong("upperSize")) {
			L.w(TAG, "checkManyStorageSpace", "free=" + free + " currentSize=" + currentSize);
			Message minSpace = new Message();
			minSpace.what = StorageModule.MSG_MIN_SPACE;
			EventBus.getDefault().post(minSpace);
			pauseCacheAll(OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE);
		}
	}

	public void startCacheService() {
		sContext.startService(new Intent(sContext, CacheDownloadService.class));
	}

	public void stopCacheService() {
		sContext.stopService(new Intent(sContext, CacheDownloadService.class));
	}

	// APPLICATION FILES //

	public int addDownloadFile(Download download) {
		return AppDownloadManager.getInstance().addDownloadFile(download);
	}

	public int updateDownloadFile(Download download) {
		return AppDownloadManager.getInstance().updateDownloadFile(download);
	}

	// QUEUE //

	private synchronized void enqueue(OfflineCache offlineCache) {
		if (findRunnable(offlineCache) != null) {
			return;
		}
		offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
		offlineCache.setCurrentPacketRetryTime(0);
		OfflineCacheDownloadRunnable runnable = new OfflineCacheDownloadRunnable();
		runnable.setOfflineCache(offlineCache);
		runnable.setHandler(mHandler);
		mWaitingList.add(runnable);
		OfflineCacheFileDataBaseAdapter.getInstance().updateOfflineCacheFile(offlineCache);
		OfflineCacheModule.getInstance().mergeOfflineCache(offlineCache);
		startNext();
	}

	private synchronized void onCacheStopped(OfflineCache offlineCache) {
		if (mRunningRunnable != null && sameCache(mRunningRunnable.getOfflineCache(), offlineCache)) {
			mRunningRunnable = null;
			startNext();
		}
	}

	private synchronized void startNext() {
		if (mRunningRunnable != null || mWaitingList.isEmpty()) {
			return;
		}
		mRunningRunnable = mWaitingList.removeFirst();
		mRunningRunnable.setOperateType(OfflineCache.OPERATE_RUNNING);
		OfflineCachePacketDownloadManager.getInstance().getPacketByOfflineCache(mRunningRunnable, false);
	}

	private OfflineCacheDownloadRunnable findRunnable(OfflineCache offlineCache) {
		if (mRunningRunnable != null && sameCache(mRunningRunnable.getOfflineCache(), offlineCache)) {
			return mRunningRunnable;
		}
		Iterator<OfflineCacheDownloadRunnable> iterator = mWaitingList.iterator();
		while (iterator.hasNext()) {
			OfflineCacheDownloadRunnable runnable = iterator.next();
			if (sameCache(runnable.getOfflineCache(), offlineCache)) {
				return runnable;
			}
		}
		return null;
	}

	private static boolean sameCache(OfflineCache a, OfflineCache b) {
		return a.getCacheCID() == b.getCacheCID()
				&& a.getCacheDefinitionType() == b.getCacheDefinitionType();
	}
}
