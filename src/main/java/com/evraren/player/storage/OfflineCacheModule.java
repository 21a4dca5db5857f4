/*
 * Coordinates offline video caching: adding, starting, pausing and deleting downloads, and
 * building cached-item lists with progress and playable fragments for display. Requests go to
 * DownloadManager on short-lived threads, and results come back as android Message events on the
 * greenrobot EventBus, which the eagerly created singleton receives in onEventBackgroundThread.
 * Start-all and pause-all requests pass through a synchronized FIFO queue gated by two shield
 * flags. Success events or a 10-second timer clear those flags, so the next queued operation runs
 * only after the previous one reports back. Add and delete use their own 10-second timers with
 * shared success flags. Folder and file rows come from the database adapters, while progress comes
 * from a JSON progress map or a per-item "new_download_info" file.
 */
package com.evraren.player.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;

import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.OfflineCacheFragment;
import com.evraren.player.play.VideoPlayerMessage;
import com.evraren.player.storage.download.DownloadManager;
import com.evraren.player.storage.download.DownloadUtil;
import com.evraren.player.storage.download.OfflineCacheConfigManager;
import com.evraren.player.storage.download.OfflineCachePacketDownloadManager;
import com.evraren.player.storage.download.StorageManager;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OfflineCacheModule {
   
    /**
     * Created when the class loads; because the constructor registers with the default EventBus,
     * loading the class is enough for onEventBackgroundThread to start receiving Message events.
     */
    private static final OfflineCacheModule mInstance = new OfflineCacheModule();
    /**
     * Set true inside the start-all worker thread and cleared by MSG_CACHE_START_ALL_SUCCESS or by
     * the 10-second timer in startCacheAll or pauseCacheAll. While it is true, startCacheAll only
     * logs and startCacheAllQueue empties the queue.
     */
    private boolean mIsShieldStartAllOperate = false;
    /**
     * Pause-all counterpart of the start flag: set in the pause-all worker, cleared by
     * MSG_CACHE_PAUSE_ALL_SUCCESS or either 10-second timer, and it blocks queued start-all
     * operations from running at once.
     */
    private boolean mIsShieldPauseAllOperate = false;
    /**
     * False while a delete is pending. MSG_INTERNAL_FILE_CACHE_DELETE_SUCCESS sets it; if the
     * 10-second timer still finds it false, the timer sets it itself and calls deleteCache again.
     */
    private boolean mIsDeleteSuccess = false;
    /**
     * Reset by addCacheList and set by addCacheSuccess. The add timer posts MSG_ADD_CACHE_FAIL
     * only when it is still false 10 seconds later, and then sets it.
     */
    private boolean mIsAddSuccess = false;
    /**
     * Pending start-all and pause-all operations in arrival order. Only the synchronized queue
     * methods touch it, and each success event removes and runs at most one entry.
     */
    private LinkedList<CacheOperate> mOperateQueueList = new LinkedList<CacheOperate>();
    /**
     * Only getOfflineCacheFileList posts to this bus; every other post goes to
     * EventBus.getDefault(). Until setEventBus supplies a bus, that list result is only logged as
     * an error.
     */
    private EventBus mEventBus = null;
    /**
     * Private instance used for progress maps, fragment lists and JSON deletes. The file-progress
     * fallback in the list methods calls the static OfflineCacheConfigManager.getInstance()
     * instead.
     */
    private OfflineCacheConfigManager mOfflineCacheConfigManager = new OfflineCacheConfigManager();

    private OfflineCacheModule() {
    	
        // Registration makes greenrobot EventBus deliver each posted Message to
        // onEventBackgroundThread on a background thread, including messages this class posts
        // itself.
        EventBus.getDefault().register(this);
    }

    public static OfflineCacheModule getInstance() {
        return mInstance;
    }
    
    /**
     * Initializes the storage manager, download manager, database template and download utility
     * with the given Context, in that order. The operations below call into these helpers and rely
     * on them having been set up.
     */
    public static void init(Context context) {
    	L.v(TAG, "init", "start");
    	StorageManager.init(context);
    	DownloadManager.init(context);
    	OperateDataBaseTemplate.init(context);
    	DownloadUtil.init(context);
    }

    /**
     * The given bus receives only MSG_FILE_CACHE_LIST_SUCCESS from getOfflineCacheFileList.
     * Passing null makes that method log an error and post nothing.
     */
    public void setEventBus(EventBus eventBus) {
        this.mEventBus = eventBus;
    }

    /**
     * Starts an asynchronous add and returns 1 at once in every case. The outcome arrives later as
     * MSG_ADD_CACHE_SUCCESS, which onEventBackgroundThread passes to addCacheSuccess. If that has
     * not happened within 10 seconds, MSG_ADD_CACHE_FAIL is posted both as a Message and as a
     * VideoPlayerMessage.
     */
    public int addCacheList(final List<OfflineCache> waitOfflineCacheFileList) {
    	L.v(TAG, "addCacheList", "start");
    	// Reset before the worker starts, so a success flag left from an earlier add cannot
    	// suppress this add's timeout.
    	mIsAddSuccess = false;
        new Thread(new Runnable() {

            public void run() {
                // Any exception from trimming or handing over the list is caught and dropped here,
                // so the caller learns of it only through the timeout failure.
                try {
                    List<OfflineCache> actualOfflineCacheFileList = getActualOfflineCacheList(waitOfflineCacheFileList);
                    // An empty trimmed list, for example when 100 files are already stored, is not
                    // passed on. No success event follows, and the timer reports failure after 10
                    // seconds.
                    if(actualOfflineCacheFileList!=null&&actualOfflineCacheFileList.size()>0) {
                    	
                         DownloadManager.getInstance().addCacheList(actualOfflineCacheFileList);
                      }

                 
                } catch (Exception e) {
                }
            }
        }).start();
        // Each call schedules its own one-shot Timer for 10000 ms. The check reads the shared
        // flag, so a success from any add within that window counts for this one too.
        new Timer().schedule(new TimerTask() {
            public void run() {
                if (!mIsAddSuccess) {
                    Message msg = new Message();
                    msg.what = StorageModule.MSG_ADD_CACHE_FAIL;
                    Bundle bundle = new Bundle();
                    msg.setData(bundle);
                    EventBus.getDefault().post(msg);
                    
                    VideoPlayerMessage videoPlayerMessage = new VideoPlayerMessage();
                    videoPlayerMessage.what = StorageModule.MSG_ADD_CACHE_FAIL;
                    EventBus.getDefault().post(videoPlayerMessage);
                
                    mIsAddSuccess = true;
                }
            }
        }, 10000L);
        return 1;
    }

    /**
     * Trims the request to what fits under a cap of 100 stored files, stamps each kept item with
     * its storage path and the waiting state, and posts MSG_MAX_DOWNLOAD when the cap is hit.
     * Items are changed in place, so the caller's objects change too. Example: 40 stored and 120
     * requested gives surplusCount 60, keeps the first 60 and posts the tip; 95 stored and 10
     * requested keeps 5 without a tip.
     */
    public List<OfflineCache> getActualOfflineCacheList(List<OfflineCache> offlineCacheFileList) {
        List<OfflineCache> actOfflineCacheFileList = new ArrayList<OfflineCache>();
        boolean isTip = false;
        int fileCount = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileCount();
        int waitCacheCount = offlineCacheFileList.size();
        v(TAG, "getActualOfflineCacheList", "fileCount=" + fileCount + " waitCacheCount=" + waitCacheCount);
        // At or over the cap nothing is kept; only the tip is posted and an empty list is
        // returned.
        if (fileCount >= 100) {
            L.w(TAG, "getActualOfflineCacheList", "fileCount limit DownloadConstant.MAX_DOWNLOAD_NUM fileCount=" + fileCount);
            isTip = true;
        } else {
            // The tip is sent only when the request alone exceeds 100. A smaller request that
            // overflows the remaining room is cut without a tip.
            if (waitCacheCount > 100) {
                L.w(TAG, "getActualOfflineCacheList", "waitCacheCount limit DownloadConstant.MAX_DOWNLOAD_NUM waitCacheCount=" + waitCacheCount);
                isTip = true;
            }
            // Room left under the cap, lowered to the request size when fewer items are asked for.
            // The loop then takes the first surplusCount items in list order.
            int surplusCount = 100 - fileCount;
            if (waitCacheCount < surplusCount) {
                surplusCount = waitCacheCount;
            }
            L.v(TAG, "getActualOfflineCacheList", "surplusCount=" + surplusCount);
            String offlineCacheRoot = SystemUtil.getInstance().getOfflineCachePath();
            for (int i = 0; i < surplusCount; i++) {
                OfflineCache offlineCache = offlineCacheFileList.get(i);
                // The path is derived from the cache root and the item, and is stored on the item
                // so later download and delete steps use the same directory.
                String offlineCachePath = OfflineCachePacketDownloadManager.getInstance().getOfflineCacheFileStoragePath(offlineCacheRoot, offlineCache);
                offlineCache.setCacheStoragePath(offlineCachePath);
                offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
                actOfflineCacheFileList.add(offlineCache);
            }
        }
        if (isTip) {
            L.v(TAG, "getActualOfflineCacheList", "send MSG_MAX_DOWNLOAD");
            Message msg = new Message();
            msg.what = StorageModule.MSG_MAX_DOWNLOAD;
            EventBus.getDefault().post(msg);
        }
        return actOfflineCacheFileList;
    }

    /**
     * Runs the space check and the start on a new thread so the caller is not blocked. When
     * checkSingleStorageSpace returns true, the item is not started: it is marked paused and
     * broadcast through mergeOfflineCache so lists show the paused state.
     */
    public void startCache(final OfflineCache offlineCache) {
        v(TAG, "startCache", "start cid=" + offlineCache.getCacheCID());
        new Thread(new Runnable() {
            public void run() {
                boolean isCacheSpaceNoEnoughStart = DownloadManager.getInstance().checkSingleStorageSpace();
                if (isCacheSpaceNoEnoughStart) {
                    offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_PAUSE);
                    mergeOfflineCache(offlineCache);
                } else {
                    DownloadManager.getInstance().startCache(offlineCache);
                }
            }
        }).start();
    }

    /**
     * Runs DownloadManager.startCacheAll at most once per shield window. Later calls only log
     * until MSG_CACHE_START_ALL_SUCCESS or the 10-second timer clears the flag.
     */
    public void startCacheAll() {
        if (mIsShieldStartAllOperate) {
            L.w(TAG, "startCacheAll", "startCacheAll is running");
        } else {
            new Thread(new Runnable() {
                public void run() {
                    L.v(TAG, "startCacheAll", "start startCacheAll");
                    mIsShieldStartAllOperate = true;
                    DownloadManager.getInstance().startCacheAll();
                }
            }).start();
            // Clears both shield flags after 10 seconds in case the success event never arrives,
            // so neither start-all nor pause-all stays blocked. Clearing the pause flag here also
            // releases a pause-all that is still in progress.
            new Timer().schedule(new TimerTask() {
                public void run() {
                    mIsShieldStartAllOperate = false;
                    mIsShieldPauseAllOperate = false;
                }
            }, 10000L);
        }
    }

    /**
     * Queued entry point for start-all. A repeat while start-all is running drops every queued
     * operation, pauses included. Otherwise the operation is enqueued and runs at once only when
     * no pause-all is running and it is the only entry. In all other cases it waits for
     * operateCacheQueue, which the next start or pause success event calls.
     */
    public synchronized void startCacheAllQueue() {
        if (mIsShieldStartAllOperate) {
            L.v(TAG, "startCacheAllQueue", "operate repeat,clear operate queue");
            mOperateQueueList.clear();
        } else {
            CacheOperate cacheOperate = new CacheOperate();
            cacheOperate.mCacheOperateType = MSG_INTERNAL_START_ALL;
            mOperateQueueList.add(cacheOperate);
            L.v(TAG, "startCacheAllQueue", "add operate queue");
            if ((!mIsShieldPauseAllOperate) && (mOperateQueueList.size() == 1)) {
                L.v(TAG, "startCacheAllQueue", "running first operate");
                // A queue size of 1 means the removed entry is the one just added, so only the
                // start-all case is needed here.
                CacheOperate cacheOperateTemp = mOperateQueueList.removeFirst();
                switch (cacheOperateTemp.mCacheOperateType) {
                    case MSG_INTERNAL_START_ALL: {
                        startCacheAll();
                        break;
                    }

                }

            } else {
                L.w(TAG, "startCacheAllQueue", "mIsShieldPauseAllOperate=" + mIsShieldPauseAllOperate + " mOperateQueueList.size=" + mOperateQueueList.size());
            }
        }
    }

    /**
     * Mirror of startCacheAllQueue for pause-all. operateState is stored with the entry, so a
     * deferred pause passes the same value to DownloadManager.pauseCacheAll.
     */
    public synchronized void pauseCacheAllQueue(int operateState) {
        if (mIsShieldPauseAllOperate) {
            mOperateQueueList.clear();
            L.v(TAG, "pauseCacheAllQueue", "operate repeat,clear operate queue");
        } else {
            CacheOperate cacheOperate = new CacheOperate();
            cacheOperate.mCacheOperateType = MSG_INTERNAL_PAUSE_ALL;
            cacheOperate.mOperateState = operateState;
            mOperateQueueList.add(cacheOperate);
            L.v(TAG, "pauseCacheAllQueue", "add operate queue");
            // Example: start-all is running when a pause is requested. The queue holds one entry,
            // but the start flag keeps it waiting; when MSG_CACHE_START_ALL_SUCCESS arrives,
            // operateCacheQueue runs the pause.
            if ((!mIsShieldStartAllOperate) && (mOperateQueueList.size() == 1)) {
                L.v(TAG, "pauseCacheAllQueue", "running first operate");
                CacheOperate cacheOperateTemp = mOperateQueueList.removeFirst();
                switch (cacheOperateTemp.mCacheOperateType) {
                    case MSG_INTERNAL_PAUSE_ALL: {
                        pauseCacheAll(cacheOperateTemp.mOperateState);
                        break;
                    }

                }

            }
        }
    }

    /**
     * Called from the start-all and pause-all success events. Each call removes the oldest queued
     * operation and runs it, so queued operations run one per completion in FIFO order; an empty
     * queue only logs.
     */
    public synchronized void operateCacheQueue() {
        if (mOperateQueueList.size() == 0) {
            L.v(TAG, "operateCacheQueue", "no operate,OperateQueue size=0");
        } else {
            CacheOperate cacheOperateTemp = mOperateQueueList.removeFirst();
            if (cacheOperateTemp != null) {
                switch (cacheOperateTemp.mCacheOperateType) {
                    case MSG_INTERNAL_START_ALL: {
                        L.v(TAG, "operateCacheQueue", "running MSG_INTERNAL_START_ALL operate");
                        // startCacheAll and pauseCacheAll may still refuse if their own shield
                        // flag is set, and the removed entry is then gone.
                        startCacheAll();
                        break;
                    }
                    case MSG_INTERNAL_PAUSE_ALL: {
                        L.v(TAG, "operateCacheQueue", "running MSG_INTERNAL_PAUSE_ALL operate");
                        pauseCacheAll(cacheOperateTemp.mOperateState);
                        break;
                    }

                }

            }

        }

    }

    /**
     * Hands the pause to DownloadManager on a new thread. No timeout or result event is tracked
     * here.
     */
    public void pauseCache(final OfflineCache offlineCache) {
        v(TAG, "pauseCache", "start cid=" + offlineCache.getCacheCID());
        new Thread(new Runnable() {
            public void run() {
                DownloadManager.getInstance().pauseCache(offlineCache);

            }
        }).start();
    
    }

    /**
     * Same shield-and-timer scheme as startCacheAll, keyed on the pause flag; operateState is
     * passed through unchanged.
     */
    public void pauseCacheAll(final int operateState) {
        if (mIsShieldPauseAllOperate) {
            L.w(TAG, "pauseCacheAll", "pauseCacheAll is running");
        } else {
            new Thread(new Runnable() {
                public void run() {
                    L.v(TAG, "pauseCacheAll", "start pauseCacheAll");
                    mIsShieldPauseAllOperate = true;
                    DownloadManager.getInstance().pauseCacheAll(operateState);
                }
            }).start();
            new Timer().schedule(new TimerTask() {
                public void run() {
                    mIsShieldStartAllOperate = false;
                    mIsShieldPauseAllOperate = false;
                }
            }, 10000L);
        }
    }

    /**
     * Expands the selection into file-level items and asks DownloadManager to delete them on a new
     * thread. Completion is reported by MSG_INTERNAL_FILE_CACHE_DELETE_SUCCESS, which sets
     * mIsDeleteSuccess.
     */
    public void deleteCacheList(final List<OfflineCache> offlineCacheList) {
        L.v(TAG, "deleteCacheList", "start offlineCacheList.size=" + offlineCacheList.size());
        mIsDeleteSuccess = false;
        new Thread(new Runnable() {
            public void run() {
                long startTime = System.currentTimeMillis();
                List<OfflineCache> deleteOfflineCacheList = new ArrayList<OfflineCache>();
                for (OfflineCache offlineCache : offlineCacheList) {
                    // Series-like types (TV, animation, variety) can be folders. Every other
                    // content type is treated as a single file, whatever its hierarchy.
                    switch (offlineCache.getCacheContentType()) {
                        case OfflineCache.CACHE_CONTENT_TYPE_TV:
                        case OfflineCache.CACHE_CONTENT_TYPE_ANIMATION:
                        case OfflineCache.CACHE_CONTENT_TYPE_VARIETY:
                            // A series item whose hierarchy is neither file nor folder adds
                            // nothing to the delete list.
                            switch (offlineCache.getCacheHierarchyType()) {
                                case OfflineCache.CACHE_HIERARCHY_FILE: {
                                    deleteOfflineCacheList.add(offlineCache);
                                    break;
                                }
                                case OfflineCache.CACHE_HIERARCHY_FOLDER: {
                                    // A folder is replaced by all its episode files with that
                                    // CCID, in any download state.
                                    List<OfflineCache> offlineCacheFileList = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileListByCCID(
                                            offlineCache.getCacheCCID(), OfflineCache.CACHE_STATE_ALL);
                                    if (offlineCacheFileList != null) {
                                        for (OfflineCache offlineCacheFile : offlineCacheFileList) {
                                            L.v(TAG,
                                                     "deleteCacheList","name="+offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum() + " storagePath=" + offlineCacheFile.getCacheStoragePath()+" isOldData="+offlineCacheFile.getCacheIsOldData());
                                            // Old-data files get their playable fragment list
                                            // attached, so deleteOfflineCacheFile can remove each
                                            // fragment directory. A null list is only logged, and
                                            // the file is still deleted.
                                            if (offlineCacheFile.getCacheIsOldData()) {
                                                List<OfflineCacheFragment> offlineCacheFragmentList = mOfflineCacheConfigManager
                                                        .getOfflineCacheFragmentListPlayableByFilePath(offlineCacheFile.getCacheStoragePath());
                                                if (offlineCacheFragmentList != null) {
                                                    L.v(TAG, "deleteCacheList", "offlineCacheFragmentList.size=" + offlineCacheFragmentList.size());
                                                    offlineCacheFile.setOfflineCacheFragmentList(offlineCacheFragmentList);
                                                } else {
                                                    L.e(TAG, "deleteCacheList", "offlineCacheFragmentList=null");
                                                }
                                            }
                                            deleteOfflineCacheList.add(offlineCacheFile);
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                        default: {
                            // Same old-data fragment loading as the folder branch, here for a
                            // single non-series item.
                            if (offlineCache.getCacheIsOldData()) {
                                List<OfflineCacheFragment> offlineCacheFragmentList = mOfflineCacheConfigManager.getOfflineCacheFragmentListPlayableByFilePath(offlineCache
                                        .getCacheStoragePath());
                                if (offlineCacheFragmentList != null) {
                                    L.v(TAG, "deleteCacheList", "offlineCacheFragmentList.size=" + offlineCacheFragmentList.size());
                                    offlineCache.setOfflineCacheFragmentList(offlineCacheFragmentList);
                                } else {
                                    L.e(TAG, "deleteCacheList", "offlineCacheFragmentList=null");
                                }
                            }
                            deleteOfflineCacheList.add(offlineCache);
                            break;
                        }
                    }
                }
                L.v(TAG, "deleteCacheList", "deleteOfflineCacheList.size=" + deleteOfflineCacheList.size());
                // Runs on this worker thread, so the logged interval covers the whole deleteCache
                // call.
                DownloadManager.getInstance().deleteCache(deleteOfflineCacheList);
                long endTime = System.currentTimeMillis();
                L.v(TAG, "deleteCacheList", "delete success intervalTime=" + (endTime - startTime));
            }
        }).start();
        // The timeout path passes the caller's original list rather than the expanded one. Folder
        // entries reach deleteCache unexpanded, and no fragment lists are loaded for them.
        new Timer().schedule(new TimerTask() {
            public void run() {
                if (!mIsDeleteSuccess) {
                    L.v(TAG, "deleteCacheList", "delete timeout");
                    mIsDeleteSuccess = true;
                    DownloadManager.getInstance().deleteCache(offlineCacheList);
                } else {
                    L.v(TAG, "deleteCacheList", "delete timeout already success");
                }
            }
        }, 10000L);
    }

    /**
     * Loads the folder list with counts and progress on a new thread, then posts it under
     * "offline_cache_list" with MSG_FOLDER_CACHE_LIST_SUCCESS on the default bus.
     * MSG_DOWNLOAD_CACHE_SUCCESS triggers this refresh.
     */
    public void getOfflineCacheFolderList() {
    	
        new Thread(new Runnable() {
            public void run() {
            	 ArrayList<OfflineCache> offlineCacheList = OfflineCacheModule.getInstance().mergeOfflineCacheFolderList();
                
            	 Message message = new Message();
                 Bundle bundle = new Bundle();
                 bundle.putParcelableArrayList("offline_cache_list", offlineCacheList);
                 message.what = StorageModule.MSG_FOLDER_CACHE_LIST_SUCCESS;
                 message.setData(bundle);
                 EventBus.getDefault().post(message);
            }
        }).start();
    }

    /**
     * Loads every file of one folder on a new thread, attaches a progress percentage to each, and
     * posts the list to mEventBus. A null list from the adapter is posted as null.
     */
    public void getOfflineCacheFileList(final long folderCCID) {
        v(TAG, "getOfflineCacheFileList", "start folderCCID=" + folderCCID);
        new Thread(new Runnable() {
            public void run() {
            	ArrayList<OfflineCache> offlineCacheFileList   =OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileListByCCID(folderCCID, OfflineCache.CACHE_STATE_ALL);
            	if (offlineCacheFileList != null) {
            		JSONObject jsonObj = mOfflineCacheConfigManager.getOfflineCacheProgressMapByConfig();
            		for (OfflineCache offlineCacheFile : offlineCacheFileList) {
            			// The progress-map key is the CID and the definition type joined by an
            			// underscore; for example, CID 501 with definition 2 gives "501_2".
            			// deleteOfflineCacheFile removes the same key.
            			String key = offlineCacheFile.getCacheCID() + "_" + offlineCacheFile.getCacheDefinitionType();
            			// The map value is used only when the key is present and holds a number.
            			// optDouble returns NaN for a missing or non-numeric value, which sends
            			// the item to the fallback below.
            			if (jsonObj != null && !jsonObj.isNull(key) && !Double.isNaN(jsonObj.optDouble(key))) {
            				double percentNum = jsonObj.optDouble(key);
            				offlineCacheFile.setCachePercentNum((float) percentNum);
            				L.v(TAG,
            						"getOfflineCacheFileList","name="+offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum() + " key=" + key + " percentNum=" + percentNum);
            			} else {
            				// The fallback reads the per-item "new_download_info" file inside the
            				// item's storage directory and uses its total fragment percentage. If
            				// that is missing too, progress stays unchanged and an error is
            				// logged.
            				String filePath = offlineCacheFile.getCacheStoragePath() + File.separator + "new_download_info";
            				L.v(TAG,
            						"getOfflineCacheFileList","name="+offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum() + " filePath=" + filePath);
            				OfflineCache offlineCacheTemp = OfflineCacheConfigManager.getInstance().getOfflineCacheByFilePath(filePath);
            				if (offlineCacheTemp != null) {
            					offlineCacheFile.setCachePercentNum(offlineCacheTemp.getCacheFragmentTotalPercentNum());
            					L.v(TAG,
            							"getOfflineCacheFileList","name="+offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum() + "key=" + key + " percentNum=" 
            									+ offlineCacheTemp.getCacheFragmentTotalPercentNum());
            				} else {
            					L.e(TAG,
            							"getOfflineCacheFileList","name="+offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum() + "key=" + key + " filePath=" + filePath
            							+ " offlineCacheTemp=null");
            				}
            			}
            		}
            	}
            	v(TAG, "getOfflineCacheFileList", "send MSG_FILE_CACHE_LIST_SUCCESS");
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("offline_cache_list", offlineCacheFileList);
                message.what = StorageModule.MSG_FILE_CACHE_LIST_SUCCESS;
                message.setData(bundle);
                if (mEventBus != null) {
                    mEventBus.post(message);
                } else {
                    e(TAG, "getOfflineCacheFileList", "mEventBus=null");
                }
            }
        }).start();
    }

   

    /**
     * Refreshes each item from the database by CID and returns the same list object. The adapter's
     * return value is not used; the log reads the state from the passed item.
     */
    public List<OfflineCache> mergeMoreDramaDownloadStateByCID(List<OfflineCache> offlineCacheList) {

        for (OfflineCache offlineCache : offlineCacheList) {
            OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheByCID(offlineCache);
            L.v(TAG, "mergeMoreDramaDownloadStateByCID", "name=" + offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum() + " downloadState="
                    + offlineCache.getCacheDownloadState());
        }
        return offlineCacheList;
    }

    /**
     * Builds the folder list shown to the user. Series folders get their finished and total
     * episode counts from the database. For other types each file gets a progress value and is
     * written into the folder's slot i, so the slot ends up holding the last file of that CCID.
     * set() does not change the list size, so the for-each iterator stays valid.
     */
    public ArrayList<OfflineCache> mergeOfflineCacheFolderList() {
        v(TAG, "mergeOfflineCacheFolderList", "start");
        ArrayList<OfflineCache> offlineCacheFolderList = OfflineCacheFolderDataBaseAdapter.getInstance().getOfflineCacheFolderList();
        if (offlineCacheFolderList != null) {
            int i = 0;
            

            for (OfflineCache offlineCacheFolder : offlineCacheFolderList) {
                switch (offlineCacheFolder.getCacheContentType()) {
                    case OfflineCache.CACHE_CONTENT_TYPE_TV:
                    case OfflineCache.CACHE_CONTENT_TYPE_ANIMATION:
                    case OfflineCache.CACHE_CONTENT_TYPE_VARIETY:
                        int finishCount = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileFinishCountByCCID(offlineCacheFolder
                                .getCacheCCID());
                        offlineCacheFolder.setCacheFinishCount(finishCount);
                        int allCount = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileAllCountByCCID(offlineCacheFolder.getCacheCCID());
                        offlineCacheFolder.setCacheAllCount(allCount);
                        break;
                    default:
                        List<OfflineCache> offlineCacheFileList = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileListByCCID(
                                offlineCacheFolder.getCacheCCID(), OfflineCache.CACHE_STATE_ALL);
                        if (offlineCacheFileList != null) {
                            JSONObject jsonObj = mOfflineCacheConfigManager.getOfflineCacheProgressMapByConfig();
                            for (OfflineCache offlineCacheFile : offlineCacheFileList) {
                                String key = offlineCacheFile.getCacheCID() + "_" + offlineCacheFile.getCacheDefinitionType();
                                if (jsonObj != null && (!jsonObj.isNull(key)) && !Double.isNaN(jsonObj.optDouble(key))) {
                                    double percentNum = jsonObj.optDouble(key);
                                    offlineCacheFile.setCachePercentNum((float) percentNum);
                                    L.v(TAG,
                                            "mergeOfflineCacheFolderList", "name=" + offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum() + " key=" + key
                                                    + " percentNum=" + percentNum);
                                } else {
                                    String filePath = offlineCacheFile.getCacheStoragePath() + File.separator + "new_download_info";
                                    L.v(TAG, "mergeOfflineCacheFolderList", "name=" + offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum()
                                            + " filePath=" + filePath);
                                    OfflineCache offlineCacheTemp = OfflineCacheConfigManager.getInstance().getOfflineCacheByFilePath(filePath);
                                    if (offlineCacheTemp != null) {
                                        offlineCacheFile.setCachePercentNum(offlineCacheTemp.getCacheFragmentTotalPercentNum());
                                        L.v(
                                                TAG,
                                                "mergeOfflineCacheFolderList",
                                                "name=" + offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum() + "key=" + key + " percentNum="
                                                        + offlineCacheTemp.getCacheFragmentTotalPercentNum());
                                    } else {
                                        L.e(TAG, "mergeOfflineCacheFolderList","name=" + offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum() + "key="
                                                + key + " filePath=" + filePath + " offlineCacheTemp=null");
                                    }
                                }
                                offlineCacheFolderList.set(i, offlineCacheFile);
                            }

                        }
                        break;
                }
                // Advanced once per folder, keeping i equal to the for-each position used by
                // set().
                i++;
            }

        }
        return offlineCacheFolderList;
    }

    /**
     * Returns the file row for a CID, or null when there is none. Its playable fragments are
     * attached when the config manager finds any.
     */
    public OfflineCache mergeOfflineCacheFilePlayableByCID(long cid) {
        L.v(TAG, "mergeOfflineCacheFilePlayableByCID", "start cid=" + cid);
        OfflineCache offlineCacheFile = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileByCID(cid);
        if (offlineCacheFile != null) {
            List<OfflineCacheFragment> offlineCacheFragmentList = mOfflineCacheConfigManager.getOfflineCacheFragmentListPlayableByFilePath(offlineCacheFile
                    .getCacheStoragePath());
            if(offlineCacheFragmentList != null){
            	offlineCacheFile.setOfflineCacheFragmentList(offlineCacheFragmentList);
            }
        }
        return offlineCacheFile;
    }

    /**
     * Returns finished non-series files that can be played. Entries whose playable fragment list
     * is null are dropped and logged, while entries with an empty list are kept. A null list from
     * the adapter is logged and returned as null.
     */
    public ArrayList<OfflineCache> mergeCacheFileListStateFinishUnDrama() {
        L.v(TAG, "mergeCacheFileListStateFinishDrama", "start");
        ArrayList<OfflineCache> offlineCacheFileList = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileListUnDramByStateFinish();
        if (offlineCacheFileList != null) {
        	v(TAG, "mergeCacheFileListStateFinishUnDram", "offlineCacheFileList.size=" + offlineCacheFileList.size());
            // walk backwards so that removing an entry keeps the remaining indexes valid
            for (int i = offlineCacheFileList.size() - 1; i >= 0; i--) {
                OfflineCache offlineCacheFile = offlineCacheFileList.get(i);
                List<OfflineCacheFragment> offlineCacheFragmentList = mOfflineCacheConfigManager.getOfflineCacheFragmentListPlayableByFilePath(offlineCacheFile
                        .getCacheStoragePath());
                
                if(offlineCacheFragmentList != null){
                	offlineCacheFile.setOfflineCacheFragmentList(offlineCacheFragmentList);
                }
                else {
                	offlineCacheFileList.remove(i);
                	e(TAG,
                            "mergeCacheFileListStateFinishUnDram","name="+ offlineCacheFile.getCacheName() + offlineCacheFile.getCacheEpisodeNum()+ " cid=" + offlineCacheFile.getCacheCID() + " ccid="
                                    +offlineCacheFile.getCacheCCID()  +" downloadState=" + offlineCacheFile.getCacheDownloadState() + " offlineCacheFragmentList=null");
                }
            }
        } else {
            e(TAG, "mergeCacheFileListStateFinishUnDram", "offlineCacheFileList=null");
        }
        return offlineCacheFileList;
    }

    /**
     * Returns finished episodes of the given item's folder, found by its CCID. This is stricter
     * than the non-series variant: an empty fragment list also removes the entry. For example,
     * five finished episodes where two have no playable fragments yield three.
     */
    public ArrayList<OfflineCache> mergeCacheFileListStateFinishDrama(OfflineCache offlineCache) {
        L.v(TAG, "mergeCacheFileListStateFinishDrama", "start name=" + offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum());
        ArrayList<OfflineCache> offlineCacheFileList = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileListByCCID(offlineCache.getCacheCCID(),
                OfflineCache.CACHE_STATE_FINISH);
        if (offlineCacheFileList != null) {
        	v(TAG, "mergeCacheFileListStateFinishDrama", "offlineCacheFileList.size=" + offlineCacheFileList.size());
            for (int i = offlineCacheFileList.size()-1; i>=0; i--) {
            	OfflineCache offlineCacheFile = offlineCacheFileList.get(i);
            	List<OfflineCacheFragment> offlineCacheFragmentList = mOfflineCacheConfigManager.getOfflineCacheFragmentListPlayableByFilePath(offlineCacheFile
                        .getCacheStoragePath());
            	if(offlineCacheFragmentList != null&&offlineCacheFragmentList.size()>0){
                	offlineCacheFile.setOfflineCacheFragmentList(offlineCacheFragmentList);
            	}
            	else {
                	offlineCacheFileList.remove(i);
                	e(TAG,
                            "mergeCacheFileListStateFinishDrama","name="+ offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum() + " cid=" + offlineCache.getCacheCID() + " ccid="
                                    + offlineCache.getCacheCCID()  +"downloadState=" + offlineCache.getCacheDownloadState() +" offlineCacheFragmentList.size=0");
            	}
            }
        }
        else {
            e(TAG, "mergeCacheFileListStateFinishDrama", "offlineCacheFileList=null");
        }
        return offlineCacheFileList;
    }

    /**
     * Attaches fragments to the given item in place. On null, the item's existing fragment list is
     * left as it was.
     */
    public void mergeCacheFilePlayableByCID(OfflineCache offlineCache) {
        L.v(TAG, "mergeCacheFilePlayableByCID", "start name=" + offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum());
        List<OfflineCacheFragment> offlineCacheFragmentList = mOfflineCacheConfigManager
                .getOfflineCacheFragmentListPlayableByFilePath(offlineCache.getCacheStoragePath());
        if (offlineCacheFragmentList != null) {
            offlineCache.setOfflineCacheFragmentList(offlineCacheFragmentList);
        } else {
            L.e(TAG, "mergeCacheFilePlayableByCID","name="+  offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum() + " ccid=" + offlineCache.getCacheCCID()
                    + " cid=" + offlineCache.getCacheCID() + " offlineCacheFragmentList=null");
        }
    }

    /**
     * Reads finished files and their fragments through the caller-supplied database handle rather
     * than opening one. Fragments are attached only when the list is non-empty, and the adapter's
     * null or empty list is returned as is.
     */
    public List<OfflineCache> mergeCacheFileFinishList(SQLiteDatabase sqliteDatabase) {

        List<OfflineCache> offlineCacheList = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileFinishList(sqliteDatabase);
        if (offlineCacheList != null && offlineCacheList.size() > 0) {
            for (OfflineCache offlineCache : offlineCacheList) {
                List<OfflineCacheFragment> offlineCacheFragmentList = OfflineCacheFragmentDataBaseAdapter.getInstance().getOfflineCacheFragmentListByCID(sqliteDatabase,
                        offlineCache);
                if (offlineCacheFragmentList != null && offlineCacheFragmentList.size() > 0) {
                    offlineCache.setOfflineCacheFragmentList(offlineCacheFragmentList);
                }

            }

        }
        return offlineCacheList;
    }

    /**
     * Same as the finished variant but for unfinished files. Each item's storage path is first
     * overwritten with the cache root, before its fragments are looked up.
     */
    public List<OfflineCache> mergeCacheFileUnFinishList(SQLiteDatabase sqliteDatabase) {
    	List<OfflineCache> offlineCacheList = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileUnFinishList(sqliteDatabase);
        if (offlineCacheList != null && offlineCacheList.size() > 0) {
            String offlineCacheRoot = SystemUtil.getInstance().getOfflineCachePath();
            for (OfflineCache offlineCache : offlineCacheList) {
                offlineCache.setCacheStoragePath(offlineCacheRoot);
                List<OfflineCacheFragment> offlineCacheFragmentList = OfflineCacheFragmentDataBaseAdapter.getInstance().getOfflineCacheFragmentListByCID(sqliteDatabase,
                        offlineCache);
                if (offlineCacheFragmentList != null && offlineCacheFragmentList.size() > 0) {
                    offlineCache.setOfflineCacheFragmentList(offlineCacheFragmentList);
                }

            }

        }
        return offlineCacheList;
    }

    /**
     * Broadcasts one file's change. A series file is wrapped in a new folder object carrying its
     * CCID, content type and the file, and a file-level progress message is posted first; other
     * types use the file itself as the folder. Then it posts the folder update, the internal
     * space-size message, and MSG_DOWNLOAD_PREPARE_ONLINE_CACHE_SUCCESS when the file is marked
     * for play.
     */
    public void mergeOfflineCache(OfflineCache offlineCacheFile) {
        OfflineCache offlineCacheFolder = null;
        switch (offlineCacheFile.getCacheContentType()) {
            case OfflineCache.CACHE_CONTENT_TYPE_TV:
            case OfflineCache.CACHE_CONTENT_TYPE_ANIMATION:
            case OfflineCache.CACHE_CONTENT_TYPE_VARIETY:
                offlineCacheFolder = new OfflineCache();
                offlineCacheFolder = new OfflineCache();
                offlineCacheFolder.setCacheCCID(offlineCacheFile.getCacheCCID());
                offlineCacheFolder.setCacheContentType(offlineCacheFile.getCacheContentType());
                offlineCacheFolder.setCacheHierarchyType(OfflineCache.CACHE_HIERARCHY_FOLDER);
                offlineCacheFolder.addOfflineCacheFile(offlineCacheFile);
                Message fileListMessage = new Message();
                fileListMessage.what = StorageModule.MSG_FILE_CACHE_UPDATE_PROGRESS_SUCCESS;
                Bundle fileBundle = new Bundle();
                fileBundle.putParcelable("offline_cache", offlineCacheFile);
                fileListMessage.setData(fileBundle);
                EventBus.getDefault().post(fileListMessage);
                break;
            default:
                offlineCacheFolder = offlineCacheFile;
                break;
        }
        // For non-series items offlineCacheFolder is this same object, so the folder message also
        // carries it marked as a file.
        offlineCacheFile.setCacheHierarchyType(OfflineCache.CACHE_HIERARCHY_FILE);
        Message folderListMessage = new Message();
        folderListMessage.what = StorageModule.MSG_FOLDER_CACHE_UPDATE_PROGRESS_SUCCESS;
        Bundle folderBundle = new Bundle();
        folderBundle.putParcelable("offline_cache", offlineCacheFolder);
        folderListMessage.setData(folderBundle);
        EventBus.getDefault().post(folderListMessage);
        // Received by this class in onEventBackgroundThread, which passes the file's current size
        // to DownloadManager.checkManyStorageSpace.
        Message spaceSizeMessage = new Message();
        Bundle spaceSizeBundle = new Bundle();
        spaceSizeBundle.putParcelable("offline_cache", offlineCacheFile);
        spaceSizeMessage.setData(spaceSizeBundle);
        spaceSizeMessage.what = MSG_INTERNAL_CACHE_SPACE_SIZE_PROGRESS;
        EventBus.getDefault().post(spaceSizeMessage);
        if (offlineCacheFile.getCacheIsPlay()) {
            Message msg = new Message();
            msg.what = StorageModule.MSG_DOWNLOAD_PREPARE_ONLINE_CACHE_SUCCESS;
            Bundle bundle = new Bundle();
            bundle.putParcelable("offline_cache", offlineCacheFile);
            msg.setData(bundle);
            EventBus.getDefault().post(msg);
        }

    }

    /**
     * Persists folder rows before file rows and marks the pending add as settled, so the timeout
     * posts no failure. It then asks StorageModule to reload the file list for the first item's
     * CCID only.
     */
    public void addCacheSuccess(List<OfflineCache> offlineCacheFileList) {
        L.v(TAG, "addCacheSuccess", "start offlineCacheFileList.size=" + offlineCacheFileList.size());
        OfflineCacheFolderDataBaseAdapter.getInstance().addOfflineCacheFolder(offlineCacheFileList);
        OfflineCacheFileDataBaseAdapter.getInstance().addOfflineCacheFileList(offlineCacheFileList);
        mIsAddSuccess = true;
        if (offlineCacheFileList != null&&offlineCacheFileList.size() > 0) {
        	OfflineCache offlineCacheFile = offlineCacheFileList.get(0);
        	L.v(TAG, "addCacheSuccess", "refresh offlineCacheFileList cacheFromPage="+offlineCacheFile.getCacheFromPage());
            StorageModule.getInstance().getCacheFileListByCCID(offlineCacheFile.getCacheCCID());
        } else {
            L.v(TAG, "addCacheSuccess", "refresh offlineCacheFileList=null");
        }

    }

    /**
     * Handles add results, the refresh after a download, completion of start-all and pause-all,
     * space checks and delete completion. A start-all or pause-all completion clears its flag and
     * runs the next queued operation. Codes not listed are ignored.
     */
    public void onEventBackgroundThread(Message msg) {
        Bundle bundle = null;
        switch (msg.what) {
            // Only a non-empty list counts as success. Success then persists the items, refreshes
            // the list and tries an automatic start.
            case StorageModule.MSG_ADD_CACHE_SUCCESS:
                L.v(TAG, "onEventBackgroundThread", "MSG_ADD_CACHE_SUCCESS");
                bundle = msg.getData();
                if (bundle != null) {
                    List<OfflineCache> offlineCacheAddFileList = bundle.getParcelableArrayList("offline_cache_list");
                    if (offlineCacheAddFileList != null && offlineCacheAddFileList.size() > 0) {
                        L.v(TAG, "onEventBackgroundThread", "MSG_ADD_CACHE_SUCCESS offlineCacheAddFileList.size=" + offlineCacheAddFileList.size());
                        addCacheSuccess(offlineCacheAddFileList);
                        startAuto();
                    } else {
                        L.v(TAG, "onEventBackgroundThread", "MSG_ADD_CACHE_SUCCESS offlineCacheAddFileList=null");
                    }
                }
                break;
            // Only logged here; this event is posted by the add timer in addCacheList.
            case StorageModule.MSG_ADD_CACHE_FAIL: {
            	
            	L.v(TAG, "onEventBackgroundThread", "MSG_ADD_CACHE_FAIL timeout");
                bundle = msg.getData();
                if (bundle == null) {
                }
                break;
            }
       		case StorageModule.MSG_DOWNLOAD_CACHE_SUCCESS: {
       			getOfflineCacheFolderList();
                break;
            }
            // The flag is cleared before operateCacheQueue, so a queued start-all can run instead
            // of being refused by the shield check.
            case StorageModule.MSG_CACHE_START_ALL_SUCCESS: {
                L.v(TAG, "onEventBackgroundThread", "MSG_CACHE_START_ALL_SUCCESS");
                mIsShieldStartAllOperate = false;
                L.v(TAG, "onEventBackgroundThread", "end startCacheAll");
                operateCacheQueue();
                break;
            }
            case StorageModule.MSG_CACHE_PAUSE_ALL_SUCCESS: {
                L.v(TAG, "onEventBackgroundThread", "MSG_CACHE_PAUSE_ALL_SUCCESS");
                mIsShieldPauseAllOperate = false;
                L.v(TAG, "onEventBackgroundThread", "end pauseCacheAll");
                operateCacheQueue();
                break;
            }
            case MSG_INTERNAL_CACHE_SPACE_SIZE_PROGRESS:
                bundle = msg.getData();
                if (bundle != null) {
                    OfflineCache offlineCacheFile = bundle.getParcelable("offline_cache");
                    if (offlineCacheFile != null) {
                        long currentSize = offlineCacheFile.getCacheCurrentSize();
                        DownloadManager.getInstance().checkManyStorageSpace(currentSize);
                    } else {
                        L.w(TAG, "onEventBackgroundThread", "MSG_INTERNAL_CACHE_SPACE_SIZE_PROGRESS offlineCacheFile=null");
                    }
                }
                break;
            case MSG_INTERNAL_FILE_CACHE_DELETE_SUCCESS:
                L.v(TAG, "onEventBackgroundThread", "MSG_INTERNAL_FILE_CACHE_DELETE_SUCCESS");
                mIsDeleteSuccess = true;
                // Removed as a sticky event, so it is not delivered again to a later sticky
                // subscriber.
                EventBus.getDefault().removeStickyEvent(msg);
                break;
        }
    }

    /**
     * Whether downloads start automatically after an add depends on the network. On Wi-Fi they
     * always start. On 2G, 3G or 4G they start only when the "checkboxAutoDownload" preference
     * reads false. Any other network type starts nothing.
     */
    private void startAuto() {
        int netType = DownloadUtil.getNetType();
        switch (netType) {
            case StorageModule.MSG_WIFI_NETWORK_TYPE:
                L.v(TAG, "startAuto", "MSG_WIFI_NETWORK_TYPE");
                DownloadManager.getInstance().startAuto();
                break;
            case StorageModule.MSG_3G_NETWORK_TYPE:
            case StorageModule.MSG_2G_NETWORK_TYPE:
            case StorageModule.MSG_4G_NETWORK_TYPE:
                boolean isAutoDownload = SharedPreferenceModule.getInstance().getBoolean("checkboxAutoDownload");
                if (!isAutoDownload) {
                    L.v(TAG, "startAuto", "MSG_UNWIFI_NETWORK_TYPE isAutoDownload=" + isAutoDownload);
                    DownloadManager.getInstance().startAuto();
                } else {
                    L.w(TAG, "startAuto", "MSG_UNWIFI_NETWORK_TYPE isAutoDownload=" + isAutoDownload);
                }
                break;

        }

    }

    /**
     * Removes one item's local data. Its progress-map key goes first. Then its storage directory
     * is deleted and an empty-directory cleanup runs on that path, but only if the path is
     * non-null and non-empty. For old data, each fragment directory listed on the item is deleted
     * too. Series items are handled only at file level, so a series folder loses just its map key.
     */
    public synchronized void deleteOfflineCacheFile(OfflineCache offlineCache) {
        String key = offlineCache.getCacheCID() + "_" + offlineCache.getCacheDefinitionType();
        L.v(TAG, "deleteOfflineCacheFile", "start name=" + offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum() + " key=" + key + " filePath="
                + offlineCache.getCacheStoragePath());
        mOfflineCacheConfigManager.deleteCacheJson(key);
        switch (offlineCache.getCacheContentType()) {
            case OfflineCache.CACHE_CONTENT_TYPE_TV:
            case OfflineCache.CACHE_CONTENT_TYPE_ANIMATION:
            case OfflineCache.CACHE_CONTENT_TYPE_VARIETY:
                switch (offlineCache.getCacheHierarchyType()) {
                    case OfflineCache.CACHE_HIERARCHY_FILE:
                        String storagePath = offlineCache.getCacheStoragePath();
                        if (storagePath != null && (!storagePath.equals(""))) {
                            DownloadUtil.deleteDirectory(offlineCache.getCacheStoragePath());
                            DownloadUtil.deleteEmptyDirectory(3, storagePath);
                        }
                        L.v(TAG, "deleteOfflineCacheFile", "isUpgradeData=" + offlineCache.getCacheIsOldData());
                        // The fragment list is the one deleteCacheList attached for old-data
                        // items; null here is only logged.
                        if (offlineCache.getCacheIsOldData()) {
                            List<OfflineCacheFragment> offlineCacheFragmentList = offlineCache.getOfflineCacheFragmentList();
                            if (offlineCacheFragmentList != null) {
                                L.v(TAG, "deleteOfflineCacheFile", "offlineCacheFragmentList.size=" + offlineCacheFragmentList.size());
                                for (OfflineCacheFragment offlineCacheFragment : offlineCacheFragmentList) {
                                    DownloadUtil.deleteDirectory(offlineCacheFragment.getCacheFragmentStoragePath());

                                }
                            } else {
                                L.e(TAG, "deleteOfflineCacheFile", "offlineCacheFragmentList=null");
                            }
                        }
                        break;
                }
                break;
            default:
                String storagePath1 = offlineCache.getCacheStoragePath();
                if (storagePath1 != null && (!storagePath1.equals(""))) {
                    DownloadUtil.deleteDirectory(offlineCache.getCacheStoragePath());
                    DownloadUtil.deleteEmptyDirectory(3, storagePath1);
                }
                L.v(TAG, "deleteOfflineCacheFile", "isUpgradeData=" + offlineCache.getCacheIsOldData());
                if (offlineCache.getCacheIsOldData()) {
                    List<OfflineCacheFragment> offlineCacheFragmentList = offlineCache.getOfflineCacheFragmentList();
                    if (offlineCacheFragmentList != null) {
                        L.v(TAG, "deleteOfflineCacheFile", "offlineCacheFragmentList.size=" + offlineCacheFragmentList.size());
                        for (OfflineCacheFragment offlineCacheFragment : offlineCacheFragmentList) {
                            DownloadUtil.deleteDirectory(offlineCacheFragment.getCacheFragmentStoragePath());

                        }
                    } else {
                        L.e(TAG, "deleteOfflineCacheFile", "offlineCacheFragmentList=null");
                    }
                }
                break;
        }

    }

    /**
     * Delegates directly to DownloadManager; no state in this class changes.
     */
    public void startCacheService() {
        DownloadManager.getInstance().startCacheService();
    }

    public void stopCacheService() {
        DownloadManager.getInstance().stopCacheService();
    }

    /**
     * Only logs; no message is sent.
     */
    public void startSendOfflineCacheMessage() {
        v(TAG, "startSendOfflineCacheMessage", "start");
    }

    public void stopSendOfflineCacheMessage() {
        v(TAG, "stopSendOfflineCacheMessage", "start");

    }

    /**
     * Package-private logging shortcuts that some methods call instead of L directly.
     */
    void v(String tag, String type, String msg) {
        L.v(tag,type,msg);
    }

    void e(String tag, String type, String msg) {
       L.e(tag,type,msg);
    }
    /**
     * Logs one item's identity, state, error code and sizes under the method name given by the
     * caller.
     */
    void writeOfflineCacheLog(String method, OfflineCache offlineCache) {
         L.v(
            TAG, method,
              " name=" + offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum() + " errorCode=" + offlineCache.getCacheErrorCode() + " downloadState="
                       + offlineCache.getCacheDownloadState() + " ccid=" + offlineCache.getCacheCCID() + " cid=" + offlineCache.getCacheCID() + " contentType="
                       + offlineCache.getCacheContentType() + " alreadySize=" + offlineCache.getCacheAlreadySize() + " totalSize=" + offlineCache.getCacheTotalSize());
    }

    /**
     * Logs the same fields for each entry, plus the size of each entry's sub-list; a null list
     * logs nothing.
     */
    void writeOfflineCacheListLog(String method, List<OfflineCache> offlineCacheList) {
        if (offlineCacheList != null) {
            for (OfflineCache offlineCache : offlineCacheList) {
                 L.v(TAG,method,
                        " name=" + offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum() + " subSize=" + offlineCache.getOfflineCacheList().size()
                                + " errorCode=" + offlineCache.getCacheErrorCode() + " downloadState=" + offlineCache.getCacheDownloadState() + " ccid="
                                + offlineCache.getCacheCCID() + " cid=" + offlineCache.getCacheCID() + " contentType=" + offlineCache.getCacheContentType()
                                + " alreadySize=" + offlineCache.getCacheAlreadySize() + " totalSize=" + offlineCache.getCacheTotalSize());
            }
        }
    }

    /**
     * Message codes handled by this class. They share one switch in onEventBackgroundThread with
     * StorageModule's codes, so they must differ from those case values or the switch will not
     * compile.
     */
    public static final int MSG_INTERNAL_CACHE_SPACE_SIZE_PROGRESS = 1102;
    public static final int MSG_INTERNAL_FILE_CACHE_DELETE_SUCCESS = 1103;
    public static final int MSG_INTERNAL_FILE_CACHE_ERROR = 1104;
    public static final int MSG_INTERNAL_CACHE = 1105;
    public static final int MSG_INTERNAL_FAVOURITE = 1106;

    /**
     * Operation types stored in CacheOperate.mCacheOperateType and switched on by the queue
     * methods.
     */
    public static final int MSG_INTERNAL_START_ALL = 1107;
    public static final int MSG_INTERNAL_PAUSE_ALL = 1108;
    private static final String TAG = OfflineCacheModule.class.getSimpleName();

    /**
     * One queued start-all or pause-all request. mOperateState matters only for pause-all, where
     * it is passed to pauseCacheAll.
     */
    public static class CacheOperate {

        public int mCacheOperateType;
        public int mOperateState;
    }
}
