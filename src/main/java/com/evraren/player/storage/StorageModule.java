/*
 * Gives the rest of the app one entry point for its local storage: local video scans, offline
 * caching, favourites, play records, notifications, content subscriptions, custom channels and
 * file downloads. Nearly every method hands its call straight to the matching module or database
 * adapter singleton. Many methods first check their arguments and throw before handing the call
 * on. Single-item add, update and delete calls wrap the item in a one-element list and use the
 * list version. The static init(Context) must run before any other call: it sets up the
 * sub-modules and stores the Context that copyDataBaseToSdCard reads later. The public int
 * constants are codes in separate numeric groups, and startAllCache and pauseAllCache choose their
 * branch by comparing DownloadUtil.getNetType() against the network group.
 */
package com.evraren.player.storage;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.evraren.player.entity.ContentSubscribe;
import com.evraren.player.entity.CustomChannel;
import com.evraren.player.entity.Download;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.storage.download.DownloadManager;
import com.evraren.player.storage.download.DownloadUtil;
import com.evraren.player.storage.download.NotificationHandle;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StorageModule {
	
	private final static String TAG = StorageModule.class.getSimpleName();
	
	/**
	 * Result codes for local video listings, numbered 101 to 104. Each group of codes has its own
	 * hundreds range, so values never collide across groups.
	 */
	public final static int MSG_NORMAL_FOLDER_LIST_SUCCESS = 101;
	
	public final static int MSG_ENCRYPT_FILE_LIST_SUCCESS = 102;
	
	public final static int MSG_NORMAL_FILE_LIST_SUCCESS = 103;
	
	public final static int MSG_FOLDER_FILE_LIST_SUCCESS = 104;
	
	/**
	 * Result codes for cache and favourite listings and progress updates, numbered 301 to 306.
	 */
	public final static int MSG_FOLDER_CACHE_LIST_SUCCESS = 301;
	
	public final static int MSG_FILE_CACHE_LIST_SUCCESS = 302;
	
	public final static int MSG_FOLDER_FAVOURITE_LIST_SUCCESS = 303;
	
	public final static int MSG_FILE_FAVOURITE_LIST_SUCCESS = 304;
	
	public final static int MSG_FOLDER_CACHE_UPDATE_PROGRESS_SUCCESS = 305;
	
	public final static int MSG_FILE_CACHE_UPDATE_PROGRESS_SUCCESS = 306;
	
	/**
	 * List types passed to getVideoFileList, which forwards them unchanged to FileLocalModule.
	 */
	public final static int LIST_TYPE_FILE_NORMAL_VIDEO = 201;
	public final static int LIST_TYPE_FILE_ENCRYPT_VIDEO = 202;
	public final static int LIST_TYPE_FOLDER_NORMAL_VIDEO = 203;
	
    /**
     * Scanner state codes, numbered 1 to 6. These are the only codes in this class below 100.
     */
    public final static int MSG_ACTION_MEDIA_SCANNER_STARTED    = 1;
    
    public final static int MSG_ACTION_MEDIA_SCANNER_FINISHED   = 2;

    public final static int MSG_ACTION_SCANNER_STARTED 			= 3;
    
    public final static int MSG_ACTION_SCANNER_PROCESSING 		= 4;
    
    public final static int MSG_ACTION_SCANNER_FINISHED 		= 5;
    
    public final static int MSG_ACTION_SCANNER_STOPPED 			= 6;
    
	/**
	 * Codes for adding, downloading and deleting cache entries, in the 500 range.
	 */
	public final static int MSG_ADD_CACHE_SUCCESS				= 501;
	
	public final static int MSG_ADD_CACHE_FAIL					= 502;
	
	public final static int MSG_DOWNLOAD_CACHE_SUCCESS			= 503;
	
	public final static int MSG_DELETE_CACHE_SUCCESS			= 504;
	
	
	public final static int MSG_DOWNLOAD_PREPARE_ONLINE_CACHE_SUCCESS= 507;
	
	/**
	 * Network type codes in the 400 range. startAllCache and pauseAllCache act only on the WIFI,
	 * 3G, 2G and 4G values. Any other value returned by DownloadUtil.getNetType() falls through
	 * without doing anything.
	 */
	public final static int MSG_NO_NETWORK_TYPE                 = 401;
    
    public final static int MSG_WIFI_NETWORK_TYPE               = 402;
    
    public final static int MSG_UNWIFI_NETWORK_TYPE             = 403;
        
    public final static int MSG_3G_NETWORK_TYPE                 = 404;
    
    public final static int MSG_2G_NETWORK_TYPE                 = 405;
        
    public final static int MSG_YIDONG_NETWORK_TYPE             = 406;

    public final static int MSG_LIANTONG_NETWORK_TYPE          	= 407;

    public final static int MSG_DIANXIN_NETWORK_TYPE            = 408;
    
    public final static int MSG_4G_NETWORK_TYPE                 = 409;
    
    public final static int MSG_UNKOWN_NETWORK_TYPE             = 410;
    
	/**
	 * Codes for storage space, download limit and cache error conditions, in the 600 range.
	 */
	public final static int MSG_MIN_SPACE						= 601;
	
	public final static int MSG_MAX_DOWNLOAD					= 602;
	
	public final static int MSG_CACHE_ERROR						= 603;
	
	
	
	public static final String WAP_CT = "ctwap";
	public static final String WAP_CM = "cmwap";
	public static final String WAP_UNI = "uniwap";
	public static final String WAP_3G = "3gwap";
	
	/**
	 * Codes for download progress, batch start and pause, storage space and mount results,
	 * numbered 701 to 708.
	 */
	public final static int MSG_DOWNLOAD_PROGRESS				= 701;
	
	public final static int MSG_DOWNLOAD_SUCCESS				= 702;
	
	public final static int MSG_DOWNLOAD_ERROR					= 703;
	
	public final static int MSG_CACHE_START_ALL_SUCCESS			= 704;
	
	public final static int MSG_CACHE_PAUSE_ALL_SUCCESS			= 705;
	
	public final static int MSG_STORAGE_SPACE_PROGRESS			= 706;
	
	public final static int MSG_STORAGE_MOUNTED_FAIL			= 707;

	public final static int MSG_STORAGE_MOUNTED_SUCCESS			= 708;

	
	/**
	 * The instance is created eagerly when the class loads, so getInstance never returns null and
	 * needs no locking. Creating it sets up nothing else, so the static init must still be called
	 * on its own.
	 */
	private static final StorageModule mInstance = new StorageModule();
	
	private StorageModule(){} 
	
	public static StorageModule getInstance(){
		return mInstance;
	}
	
	
	/**
	 * Set only at the end of a successful init. If a sub-module init throws first, this field
	 * stays null, and copyDataBaseToSdCard would then fail when it reads it.
	 */
	private static Context sContext;
	
	/**
	 * A null context throws NullPointerException before any sub-module is touched. The sub-modules
	 * are initialized one after another in the order below, then the context is stored.
	 */
	public static void init(Context context){
		if(context == null) {
	    	throw new NullPointerException("StorageModule.init(Context context) context is null,please call init() method");
	    }
	 
		FoneDatabase.init(context);
		
		FileLocalModule.init(context);

		UserDataBaseAdapter.init(context);
		
		SystemUtil.init(context);
		
		NotificationHandle.init(context);
	    
		OfflineCacheModule.init(context);
		
		sContext = context;
		
		// Reads the stored download list fetched with argument 7 and cancels the system
		// notification of each entry by its notification id. A null list is skipped, and an empty
		// list cancels nothing.
		List<Download> downloadingList = FileDownloadDataBaseAdapter.getInstance().getDownloadList(7);
		if(downloadingList != null){
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			for(Download downloading : downloadingList){
				notificationManager.cancel(downloading.getDownloadNotificationId());
			}
		}
		
	}	
	
	
	/**
	 * Returns nothing. Whatever FileLocalModule produces for this list type is not passed back
	 * through this method.
	 */
	public void getVideoFileList(int listType){
		FileLocalModule.getInstance().getVideoFileList(listType);
	}
	
	public void getVideoFolderList(){
		FileLocalModule.getInstance().getVideoFolderList();
	}
	
	/**
	 * A null path throws NullPointerException and an empty path throws IllegalArgumentException. A
	 * path of only spaces passes both checks.
	 */
	public void getVideoFileListByFolderPath(String folderPath){
		if(folderPath == null){
			throw new NullPointerException("StorageModule.getVideoFileListByFolderPath(List<MediaFolder> mediaFolderList, String folderPath) folderPath is null,Please re assignment!");
		}

		if("".equals(folderPath)){
			throw new IllegalArgumentException("StorageModule.getVideoFileListByFolderPath(List<MediaFolder> mediaFolderList, String folderPath) folderPath is empty,Please re assignment!");
		}
		
		FileLocalModule.getInstance().getVideoFileListByFolderPath(folderPath);
	}
	
	public void scanningExternalStorage(){
		FileLocalModule.getInstance().scanningExternalStorage();
	}
	
	public void scanningAllStorage(){
		FileLocalModule.getInstance().scanningAllStorage();
	}
	
	public void scanningMediaStore(){
		FileLocalModule.getInstance().scanningMediaStore();
	}
	
	/**
	 * Removing a file from the encrypted set is the same call as addEncryptFileByFileId but with
	 * false. Only id 0 is rejected; negative ids are passed on. The return value is whatever
	 * updateEncryptFile returns.
	 */
	public int deleteEncryptFileByFileId(long id){
		if(id == 0){
			throw new IllegalArgumentException("StorageModule.deleteEncryptFileByFileId(long id) id is 0");
		}
		return FileLocalModule.getInstance().updateEncryptFile(id, false);
	}
	
	/**
	 * Unlike most null checks in this class, a null path here throws IllegalArgumentException, not
	 * NullPointerException.
	 */
	public int deleteFileByFilePath(String filePath){
		if(filePath == null){
			throw new IllegalArgumentException("StorageModule.deleteFileByFilePath(String filePath) filePath is null");
		}
		
		if("".equals(filePath)){
			throw new IllegalArgumentException("StorageModule.deleteFileByFilePath(String filePath) filePath is empty");
		}
		return FileLocalModule.getInstance().deleteFileByFilePath(filePath);
	}

	/**
	 * Uses the same FileLocalModule.updateEncryptFile call as deleteEncryptFileByFileId, with true
	 * instead of false.
	 */
	public int addEncryptFileByFileId(long id){
		if(id == 0){
			throw new IllegalArgumentException("StorageModule.addEncryptFileByFileId(long id) id is 0");
		}
		
		return FileLocalModule.getInstance().updateEncryptFile(id, true);
	}
	
	public int getVideoCount(){
		return FileLocalModule.getInstance().getFileCount();
	}
	
	
	
	
	
	
	public String getUserPassword(){
		return UserDataBaseAdapter.getInstance().getUserPassword();
	}
	
	/**
	 * The password must be non-null, non-empty and exactly four characters long. Only the length
	 * is checked, so "ab12" is accepted while "12345" (length 5) throws IllegalArgumentException.
	 * Null gets its own NullPointerException.
	 */
	public int updateUserPassword(String password){
		if(password == null){
			throw new NullPointerException("StorageModule.updateUserPassword(String password) password is null");
		}else if("".equals(password)){
			throw new IllegalArgumentException("StorageModule.updateUserPassword(String password) password is empty");
		}else if(password.length() != 4){
			throw new IllegalArgumentException("StorageModule.updateUserPassword(String password) password length must be 4");
		}
		
		return UserDataBaseAdapter.getInstance().updatePassword(password);
	}
	
	
	
	
	
	
	
	/**
	 * Wraps the single entry in a one-element list and goes through addCacheList. Because of that,
	 * sorting applies to it and the method returns 1 once no exception is thrown.
	 */
	public int addCache(OfflineCache offlineCache){
		if(offlineCache == null){
			throw new NullPointerException("StorageModule.addCache(OfflineCache offlineCache) offlineCache is null");
		}
		L.v(TAG, "addCache", "imageUrl="+offlineCache.getCacheImageUrl());
		List<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
		offlineCacheList.add(offlineCache);
		return addCacheList(offlineCacheList);
	}
	
	/**
	 * Sorts the caller's list in place with OfflineCacheFolderComparator (by create time) before handing it on, so
	 * the caller sees the new order afterwards. An empty list is passed through. The return value
	 * is always 1 whatever OfflineCacheModule does.
	 */
	public int addCacheList(List<OfflineCache> offlineCacheList){
		if(offlineCacheList == null){
			throw new NullPointerException("StorageModule.addCacheList(List<OfflineCache> offlineCacheList) offlineCacheList is null");
		}
		
		Collections.sort(offlineCacheList, new OfflineCacheFolderComparator());
		
		OfflineCacheModule.getInstance().addCacheList(offlineCacheList);
		
		return 1;
	}
	
	public void startCacheService(){
		OfflineCacheModule.getInstance().startCacheService();
	}
	
	public void stopCacheService(){
		OfflineCacheModule.getInstance().stopCacheService();
	}
	
	public void startCache(OfflineCache offlineCache){
		OfflineCacheModule.getInstance().startCache(offlineCache);
	}
	
	
	/**
	 * On WIFI the whole cache queue starts. On 3G, 2G or 4G it starts only when the
	 * "checkboxAutoDownload" preference is false; for example, on 4G with the preference set to
	 * true it just logs a warning. Every other network type, including no network, starts nothing.
	 */
	public void startAllCache(){
		switch(DownloadUtil.getNetType()){
		case MSG_WIFI_NETWORK_TYPE:		
			L.v(TAG, "startCacheAllQueue", "MSG_WIFI_NETWORK_TYPE");
			OfflineCacheModule.getInstance().startCacheAllQueue();			
			break;
		case MSG_3G_NETWORK_TYPE:
		case MSG_2G_NETWORK_TYPE:
		case MSG_4G_NETWORK_TYPE:
			boolean isAutoDownload = SharedPreferenceModule.getInstance().getBoolean(
					"checkboxAutoDownload");
			if(!isAutoDownload){
				L.v(TAG, "startCacheAllQueue", "MSG_UNWIFI_NETWORK_TYPE isAutoDownload="+isAutoDownload);
				OfflineCacheModule.getInstance().startCacheAllQueue();	
			}else{
				L.w(TAG, "startCacheAllQueue", "MSG_UNWIFI_NETWORK_TYPE isAutoDownload="+isAutoDownload);
			}			
			break;
		default:
			break;
		}
	}
	
	public void pauseCache(OfflineCache offlineCache){
		OfflineCacheModule.getInstance().pauseCache(offlineCache);
	}
	
	/**
	 * On WIFI the caller's operateState is passed on unchanged. On 3G, 2G or 4G it is always
	 * replaced with OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE, whatever the caller passed. The
	 * switch has no default branch, so on any other network type nothing is paused.
	 */
	public void pauseAllCache(int  operateState){		
		switch(DownloadUtil.getNetType()){
		case MSG_WIFI_NETWORK_TYPE:
			L.v(TAG, "pauseAllCache", "MSG_WIFI_NETWORK_TYPE operateState="+operateState);
			OfflineCacheModule.getInstance().pauseCacheAllQueue(operateState);
			break;			
		case MSG_3G_NETWORK_TYPE:
		case MSG_2G_NETWORK_TYPE:
		case MSG_4G_NETWORK_TYPE:
			operateState = OfflineCache.OPERATE_STOP_BATCH_WAIT_STATE;
			L.v(TAG, "pauseAllCache", "MSG_UNWIFI_NETWORK_TYPE operateState="+operateState);
			OfflineCacheModule.getInstance().pauseCacheAllQueue(operateState);
			break;
		}
	}
	
	
	
	/**
	 * The list goes to OfflineCacheModule without any null check here.
	 */
	public void deleteCacheList(List<OfflineCache> offlineCacheList){
		OfflineCacheModule.getInstance().deleteCacheList(offlineCacheList);
	}
	
	public int getOfflineCacheFileFinishCount(){
		return OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileFinishCount();
	}
	
	public int getOfflineCacheFileCount(){
		return OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileCount();
	}
	
	public void getCacheFolderList(){
		OfflineCacheModule.getInstance().getOfflineCacheFolderList();
	}
	
	/**
	 * Returns the playable entry that OfflineCacheModule builds for the cid, rather than a plain
	 * database row. Use getOfflineCacheFileByCID to get the row read straight from the adapter.
	 */
	public OfflineCache getCacheFile(long cid){
		return OfflineCacheModule.getInstance().mergeOfflineCacheFilePlayableByCID(cid);
	}
	
	
	public ArrayList<OfflineCache> getCacheFileListStateFinishUnDrama(){
		return OfflineCacheModule.getInstance().mergeCacheFileListStateFinishUnDrama();
	}
	
	public ArrayList<OfflineCache> getCacheFileListStateFinishDramaByOfflineCache(OfflineCache offlineCache){
		return OfflineCacheModule.getInstance().mergeCacheFileListStateFinishDrama(offlineCache);
	}
	
	public void mergeCacheFilePlayableByCID(OfflineCache offlineCache){
		OfflineCacheModule.getInstance().mergeCacheFilePlayableByCID(offlineCache);
	}
	
	public List<OfflineCache> mergeMoreDramaDownloadStateByCID(List<OfflineCache> offlineCacheList){
		return OfflineCacheModule.getInstance().mergeMoreDramaDownloadStateByCID(offlineCacheList);
	}
	
	
	public List<OfflineCache> mergeFavouriteDownloadStateByVideoId(List<OfflineCache> offlineCacheList){
		return FavouriteModule.getInstance().mergeFavouriteDownloadStateByVideoId(offlineCacheList);
	}
	
	public boolean isOfflineCacheFileByCID(long CID){
		return OfflineCacheFileDataBaseAdapter.getInstance().isOfflineCacheFileByCID(CID);
	}
	
	public ArrayList<Long> getCIDListByError(){
		return OfflineCacheFileDataBaseAdapter.getInstance().getCIDListByError();
	}
	/**
	 * The EventBus is handed to OfflineCacheModule. StorageModule itself keeps no reference to it.
	 */
	public void setEventBus(EventBus eventBus){
		OfflineCacheModule.getInstance().setEventBus(eventBus);
	}
	
	/**
	 * Only CCID 0 is rejected. The file list is not returned by this method.
	 */
	public void getCacheFileListByCCID(long CCID){
		if(CCID == 0){
			throw new IllegalArgumentException("StorageModule.getCacheFileListByCID(long CCID) CCID is 0");			
		}
		OfflineCacheModule.getInstance().getOfflineCacheFileList(CCID);
	}
	
	public OfflineCache getOfflineCacheFileByCID(long CID){
		return OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileByCID(CID);
	}
	
	
	
	
	/**
	 * Wraps the entry in a one-element list and writes it with FavouriteDataBaseAdapter directly.
	 * Reads through getFavouriteList() instead go through FavouriteModule.
	 */
	public int addFavourite(OfflineCache offlineCache){
		if(offlineCache == null){
			throw new NullPointerException("StorageModule.addOfflineCache(OfflineCache offlineCache) offlineCache is null");
		}
		List<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
		offlineCacheList.add(offlineCache);
		
		return FavouriteDataBaseAdapter.getInstance().addFavouriteList(offlineCacheList);
	}
	
	/**
	 * Merges the given list into the stored favourites through
	 * FavouriteDataBaseAdapter.mergeFavouriteList. A null list throws before the adapter is
	 * called.
	 */
	public int mergeFavouriteList(List<OfflineCache> offlineCacheList){
		if(offlineCacheList == null){
			throw new NullPointerException("StorageModule.addFavouriteList(List<OfflineCache> offlineCacheList) offlineCacheList is null");
		}
		return FavouriteDataBaseAdapter.getInstance().mergeFavouriteList(offlineCacheList);
	}
	
	public ArrayList<OfflineCache> getFavouriteList(){
		return FavouriteModule.getInstance().getFavouriteList();
	}	
	
	public boolean isFavourite(long videoId){
		return FavouriteDataBaseAdapter.getInstance().isFavourite(videoId);
	}
	
	public ArrayList<OfflineCache> getFavouriteList(int synchronzieType){
		return FavouriteDataBaseAdapter.getInstance().getFavouriteList(synchronzieType);
	}
	
	/**
	 * Each count first runs FavouriteDataBaseAdapter.deleteFavouriteByPersistNum(50). The number
	 * returned is therefore taken after that deletion, and asking for the count can change the
	 * stored favourites.
	 */
	public int getFavouriteCount(int synchronzieType){
		FavouriteDataBaseAdapter.getInstance().deleteFavouriteByPersistNum(50);
		return FavouriteDataBaseAdapter.getInstance().getFavouriteCount(synchronzieType);
	}
	
	/**
	 * There is no null check, so a null argument is placed into the one-element list and passed to
	 * the adapter.
	 */
	public int deleteFavourite(OfflineCache offlineChache){
		List<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
		offlineCacheList.add(offlineChache);
		return FavouriteDataBaseAdapter.getInstance().deleteFavouriteList(offlineCacheList);
	}
	
	public int deleteFavouriteAll(){
		return FavouriteDataBaseAdapter.getInstance().deleteFavouriteAll();
	}
	
	public int deleteFavourite(List<OfflineCache> offlineCacheList){
		return FavouriteDataBaseAdapter.getInstance().deleteFavouriteList(offlineCacheList);
	}
	
	public int updateSelectedDownloadState(OfflineCache offlineChache){
		return FavouriteDataBaseAdapter.getInstance().updateSelectedDownloadState(offlineChache);
	}
	
	public int updateFavouriteSynchronzieType(List<OfflineCache> offlineCacheList){
	    return FavouriteDataBaseAdapter.getInstance().updateFavouriteSynchronzieTypeByOfflineCacheList(offlineCacheList);
	}
	
	/**
	 * Single-entry form of the list overload above, built with a one-element list.
	 */
	public int updateFavouriteSynchronzieType(OfflineCache offlineCache){
		List<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
		offlineCacheList.add(offlineCache);
		return FavouriteDataBaseAdapter.getInstance().updateFavouriteSynchronzieTypeByOfflineCacheList(offlineCacheList);
	}
	
	public int addPlayRecord(PlayRecord playRecord){
		if(playRecord == null){
			throw new NullPointerException("StorageModule.addPlayRecord(PlayRecord playRecord) playRecord is null");
		}
		return PlayRecordDataBaseAdapter.getInstance().addPlayRecord(playRecord);
	}
	
	public int addPlayRecordList(List<PlayRecord> playRecordList){
		if(playRecordList == null){
			throw new NullPointerException("StorageModule.addPlayRecord(List<PlayRecord> playRecordList) playRecordList is null");
		}
		return PlayRecordDataBaseAdapter.getInstance().addPlayRecordList(playRecordList);
	}
	
	/**
	 * Wraps the record in a one-element list and delegates to updatePlayRecordList. Because the
	 * list is built here, that method's null-list check never fires on this path.
	 */
	public int updatePlayRecord(PlayRecord playRecord){
		if(playRecord == null){
			throw new NullPointerException("StorageModule.updatePlayRecord(PlayRecord playRecord) playRecord is null");
		}
		List<PlayRecord> playRecordList = new ArrayList<PlayRecord>();
		playRecordList.add(playRecord);
		return updatePlayRecordList(playRecordList);
	}
	
	public int updatePlayRecordList(List<PlayRecord> playRecordList){
		if(playRecordList == null){
			throw new NullPointerException("StorageModule.updatePlayRecordList(List<PlayRecord> playRecordList) playRecordList is null");
		}
		
		return PlayRecordDataBaseAdapter.getInstance().updatePlayRecordList(playRecordList);
	}
	
	/**
	 * Only 0 is rejected. Negative values reach the adapter unchanged.
	 */
	public int deletePlayRecordByPersistNum(int persistNum){
		if(persistNum == 0){
			throw new IllegalArgumentException("StorageModule.deletePlayRecordByPersistNum(int persistNum) persistNum is 0");
		}
		return PlayRecordDataBaseAdapter.getInstance().deletePlayRecordByPersistNum(persistNum);
	}
	
	public int deletePlayRecord(PlayRecord playRecord){
		return PlayRecordDataBaseAdapter.getInstance().deletePlayRecord(playRecord);
	}
	
	/**
	 * Despite the name, this calls the adapter's int overload of deletePlayRecord with a record
	 * type. It is not a list of records.
	 */
	public int deletePlayRecordList(int playRecordType){
		return PlayRecordDataBaseAdapter.getInstance().deletePlayRecord(playRecordType);
	}
	
	public PlayRecord getPlayRecordByPlayRecordSynchronzieType(){
		return PlayRecordDataBaseAdapter.getInstance().getPlayRecordByPlayRecordSynchronzieType();
	}
	
	public ArrayList<PlayRecord> getPlayRecordList(int playeRecordType){
		return PlayRecordDataBaseAdapter.getInstance().getPlayRecordList(playeRecordType);
	}
	
	/**
	 * A null URL throws NullPointerException and an empty URL throws IllegalArgumentException.
	 * Only non-empty URLs reach the adapter.
	 */
	public PlayRecord getPlayRecordByPlayUrl(String playUrl){
		if(playUrl == null){
			throw new NullPointerException("StorageModule.getPlayRecordByPlayUrl(String playUrl) playUrl is null");
		}else if("".equals(playUrl)){
			throw new IllegalArgumentException("StorageModule.getPlayRecordByPlayUrl(String playUrl) playUrl is empty");
		}
		
		return PlayRecordDataBaseAdapter.getInstance().getPlayRecordByPlayUrl(playUrl);
	}
	
	public PlayRecord getPlayRecordByVideoID(long videoID){
		return PlayRecordDataBaseAdapter.getInstance().getPlayRecordByVideoID(videoID);
	}
	
	/**
	 * CID 0 throws IllegalArgumentException. The video-id and recent-record lookups around it have
	 * no such check.
	 */
	public PlayRecord getPlayRecordByCID(long CID){
		if(CID == 0){
			throw new IllegalArgumentException("StorageModule.getPlayRecordByCID(long CID) CID is 0");
		}
		
		return PlayRecordDataBaseAdapter.getInstance().getPlayRecordByCID(CID);
	}
	
	public PlayRecord getRecentlyPlayRecordByID(long videoID, long CCID){
		return PlayRecordDataBaseAdapter.getInstance().getRecentlyPlayRecordByID(videoID, CCID);
	}
	
	/**
	 * Wraps the bean in a one-element list so the adapter's list insert handles it.
	 */
	public int addNotification(NotificationBean notificationBean){
		if(notificationBean == null){
			throw new NullPointerException("StorageModule.addNotification(Notification notification) notification is null");
		}		
		List<NotificationBean> notificationBeanList = new ArrayList<NotificationBean>();
		notificationBeanList.add(notificationBean);
		return NotificationDataBaseAdapter.getInstance().addNotificationList(notificationBeanList);
	}
	
	public int addNotificationList(List<NotificationBean> notificationList){
		if(notificationList == null){
			throw new NullPointerException("StorageModule.addNotification(List<NotificationBean> notificationList) notificationList is null");
		}		
		return NotificationDataBaseAdapter.getInstance().addNotificationList(notificationList);
	}
	
	public ArrayList<NotificationBean> getNotificationListByIsShow(boolean isShow){
		return NotificationDataBaseAdapter.getInstance().getNotificationListByIsShow(isShow);
	}
	
	
	public ArrayList<NotificationBean> getNotificationList(boolean isNew, int notificationType, int notificationId, int pageSize){
		return NotificationDataBaseAdapter.getInstance().getNotificationList(isNew, notificationType, notificationId, pageSize);
	}
	
	public NotificationBean getNotificationByServerId(String notificationServerId){
		return NotificationDataBaseAdapter.getInstance().getNotificationByServerId(notificationServerId);
	}
	
	public int updateNotificationIsRead(NotificationBean notificationBean){
		return NotificationDataBaseAdapter.getInstance().updateNotificationIsRead(notificationBean);
	}
	
	public int updateNotificationIsShow(List<NotificationBean> notificationBeanList){
		return NotificationDataBaseAdapter.getInstance().updateNotificationIsShow(notificationBeanList);
	}
	
	/**
	 * Single-item form of the list overload below. A null bean is wrapped without any check.
	 */
	public int deleteNotificationById(NotificationBean notificationBean){
		List<NotificationBean> notificationBeanList = new ArrayList<NotificationBean>();		
		notificationBeanList.add(notificationBean);
		return NotificationDataBaseAdapter.getInstance().deleteNotificationById(notificationBeanList);
	}
	
	/**
	 * Forwards to the adapter method spelled clearMessgae.
	 */
	public int clearMessage(){
		return NotificationDataBaseAdapter.getInstance().clearMessgae();
	}
	
	public int deleteNotificationById(List<NotificationBean> notificationBeanList){
		return NotificationDataBaseAdapter.getInstance().deleteNotificationById(notificationBeanList);
	}
	
	
	
	
	
	
	/**
	 * A null uri throws NullPointerException and an empty uri throws IllegalArgumentException
	 * before FileLocalModule resolves the path.
	 */
	public String getFilePathByMediaUri(String uri){
		if(uri == null){
			throw new NullPointerException("StorageModule.getFilePathByMediaUri(String uri) uri is null");
		}else if("".equals(uri)){
			throw new IllegalArgumentException("StorageModule.getFilePathByMediaUri(String uri) uri is empty");
		}
		
		return FileLocalModule.getInstance().getFilePathByMediaUri(uri);
	}
	
	public void cancelScanning(){
		FileLocalModule.getInstance().cancelScanning();
	}
	
	public int addContentSubscribe(ContentSubscribe contentSubscribe){
		return ContentSubscribeDataBaseAdapter.getInstance().addContentSubscribe(contentSubscribe);
	}
	
	public ContentSubscribe getContentSubscribeById(int contentSubscribeId) {
		return ContentSubscribeDataBaseAdapter.getInstance().getContentSubscribeById(contentSubscribeId);
	}
	
	public ContentSubscribe getNearestContentSubscribe(){
		return ContentSubscribeDataBaseAdapter.getInstance().getNearestContentSubscribe();
	}
	
	public ContentSubscribe getContentSubscribeByNameAndTime(String contentSubscribeName,long contentSubscribeTime) {
		return ContentSubscribeDataBaseAdapter.getInstance().getContentSubscribeByNameAndTime(contentSubscribeName,contentSubscribeTime);
	}
	
	public List<ContentSubscribe> getContentSubscribeList(){
		return ContentSubscribeDataBaseAdapter.getInstance().getContentSubscribeList();
	}
	
	public List<ContentSubscribe> getContentSubscribeList(int contentSubscribeType){
		return ContentSubscribeDataBaseAdapter.getInstance().getContentSubscribeList(contentSubscribeType);
	}
	
	public int deleteContentSubscribeById(int contentSubscribeId) {
		return ContentSubscribeDataBaseAdapter.getInstance().deleteContentSubscribeById(contentSubscribeId);
	}
	
	public int deleteContentSubscribeByTime(long contentSubscribeTime) {
		return ContentSubscribeDataBaseAdapter.getInstance().deleteContentSubscribeByTime(contentSubscribeTime);
	}
	
	public int deleteContentSubscribeByProgramId(String contentSubscribeProgramId){
		return ContentSubscribeDataBaseAdapter.getInstance().deleteContentSubscribeByProgramId(contentSubscribeProgramId);
	}
	
	public int updateContentSubscribe(ContentSubscribe contentSubscribe){
		return ContentSubscribeDataBaseAdapter.getInstance().updateContentSubscribe(contentSubscribe);
	}
	
	public int addCustomChannelList(List<CustomChannel> customChannelList){
		return CustomChannelDataBaseAdapter.getInstance().addCustomChannelList(customChannelList);
	}
	
	public List<CustomChannel> getCustomChannelList(){
		return CustomChannelDataBaseAdapter.getInstance().getCustomChannelList();
	}
	
	/**
	 * Adding and updating go through DownloadManager, while getDownload reads
	 * FileDownloadDataBaseAdapter directly.
	 */
	public int addFileDownload(Download download){
		return DownloadManager.getInstance().addDownloadFile(download);
	}
	
	public Download getDownload(String url){
		return FileDownloadDataBaseAdapter.getInstance().getDownload(url);
	}
	
	public int updateFileDownload(Download download){
		return DownloadManager.getInstance().updateDownloadFile(download);
	}
	
	public void installApp(String filePath,String downloadUrl){
		NotificationHandle.getInstance().installApp(filePath);
	}
	
	public void startSendOfflineCacheMessage(){
		OfflineCacheModule.getInstance().startSendOfflineCacheMessage();
	}
	
	public void stopSendOfflineCacheMessage(){
		OfflineCacheModule.getInstance().stopSendOfflineCacheMessage();
	}
	
	/**
	 * Starts a new plain thread on every call and returns at once, so the space check runs off the
	 * caller's thread. Two quick calls run their checks concurrently.
	 */
	public void checkSingleStorageSpace(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DownloadManager.getInstance().checkSingleStorageSpace();
			}
		}).start();
	}
	
    /**
     * Creating a Throwable captures the current call stack. Each frame is logged through L.v with
     * an empty tag, starting with this method itself at index 0.
     */
    public void writeStackTrace(){
        StackTraceElement[] stes = new Throwable().getStackTrace();
        if (stes != null) {
            for (int i = 0; i < stes.length; i++) {
            	L.v("", "" + stes[i]);
            }
        }
    }
    
    /**
     * Copies the database file "fonePlayer.db" from the app's database path to
     * "100tv/foneplayer.db" in the app's own external files folder, creating the folder if it is
     * absent. Any failure is only printed, so the caller cannot tell whether the copy happened. An
     * existing copy is overwritten.
     */
    public void copyDataBaseToSdCard() {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File file = sContext.getDatabasePath("fonePlayer.db");
            FileInputStream is = new FileInputStream(file);
            bis = new BufferedInputStream(is);
            // The target folder sits under the app-specific external files directory, not the
            // external storage root that writeLogStorage uses.
            String target = sContext.getExternalFilesDir(null)+ File.separator+"100tv";
            File folder = new File(target);
            if (!folder.exists())
                folder.mkdirs();
            File filepath = new File(target+"/foneplayer.db");
            FileOutputStream os = new FileOutputStream(filepath);
            bos = new BufferedOutputStream(os);
            // 5 * 1024 = 5120-byte chunks; the last read may be shorter, so only readCount bytes are
            // written.
            byte[] buffer = new byte[5 * 1024];
            int readCount = 0;
            while ((readCount = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, readCount);
            }
            // Flushes so that bytes still held in the buffered stream reach the file.
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // Each stream is closed in its own try block, so a failure closing the input still
            // lets the output be closed. Closing the buffered streams also closes the file streams
            // they wrap.
            try{
                if (bis != null)
                    bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try{
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        
    }
    
    /**
     * Appends one line to 100tv/download_log.txt under the external storage root. The line is the
     * timestamp, two spaces, then level, TAG, type and content, each separated by three spaces and
     * ended with "\r\n".
     */
    public void writeLogStorage(String level,String TAG,String type,String content){
    	// A new formatter is created on every call, so no SimpleDateFormat instance is shared
    	// between threads. SSS adds milliseconds to the timestamp.
    	SimpleDateFormat df = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault());
		String dateTime = df.format(new Date());
		content = dateTime + "  "+level+"   " + TAG+"   " + type + "   " + content + "\r\n";
		
		String target = Environment.getExternalStorageDirectory()+ File.separator+"100tv";
    	File folder = new File(target);
		if (!folder.exists()){
			folder.mkdirs();
		}
    		
			
		File file = new File(folder.getAbsolutePath() + File.separator +"download_log.txt");
		// If createNewFile fails, the error is only printed. The FileOutputStream below still
		// tries to open the file.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
		OutputStream out = null;
		try {
			// FileOutputStream in append mode adds each line to the end of
			// download_log.txt.
			out = new FileOutputStream(file, true);
			// getBytes() encodes the line with the platform default charset. The stream is opened
			// and closed on every call.
			out.write(content.getBytes());
			
		} catch (FileNotFoundException e) {
			if(e!=null)
				e.printStackTrace();
		}catch(IOException ie){
			if(ie!=null)
				ie.printStackTrace();
		}finally{
			try {
				if(out!=null)
				out.close();
			} catch (IOException e) {
				if(e!=null)
					e.printStackTrace();
			}
		}
    }
	
	
}
