/*
 * Writes and reads offline cache rows through the OperateDataBaseTemplate held by a single eager
 * instance of this class. One method inserts a folder row, one lists every folder row, one lists
 * the file rows that share a cid, and one deletes folder rows by cid. Every method opens the
 * template before its work and closes it in a finally block, so no connection stays open between
 * calls; the insert also wraps its statement in a transaction. Failures are caught and reported as
 * -1 or a null list rather than thrown, and all methods but the delete also print and log them.
 */
package com.evraren.player.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evraren.player.entity.OfflineCache;
import com.evraren.player.util.L;

import java.util.ArrayList;

public class OfflineCacheDataBaseAdapter implements IFoneDatabase {
	
	private static final String TAG = OfflineCacheDataBaseAdapter.class.getSimpleName();
	/**
	 * Created when the class is initialised, so getInstance needs no locking and always returns
	 * this same object.
	 */
	private static final OfflineCacheDataBaseAdapter mInstance = new OfflineCacheDataBaseAdapter();
	/**
	 * Obtained once in the constructor; every method below brackets its use with open and close.
	 */
	private OperateDataBaseTemplate mGeneralDataBaseTemplate;
	
	private OfflineCacheDataBaseAdapter () {
		mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();
	}
	
	public static OfflineCacheDataBaseAdapter getInstance() {
		return mInstance;
	}
	
	/**
	 * add offline cache folder
	 * @return 1 if success or -1 if is error
	 */
	public int addOfflineCacheFolder(OfflineCache data) {
		// Locks on the static TAG string, so concurrent calls to this method run one at a time;
		// the other methods in this class take no lock.
		synchronized (TAG) {
	        StringBuilder insertSQL = new StringBuilder();
        
	        // insert or ignore makes SQLite skip, without error, a row that would break a
	        // uniqueness constraint, so inserting a repeated folder still returns 1.
	        insertSQL.append("insert or ignore into ").append("tb_offline_cache_folder").append(" (");
	        insertSQL.append("cid").append(",");
	        insertSQL.append("ccid").append(",");
	        insertSQL.append("video_id").append(",");
	        insertSQL.append("offline_cache_folder_name").append(",");
	        insertSQL.append("offline_cache_folder_image_url").append(",");
	        insertSQL.append("offline_cache_folder_episode_num").append(",");
	        insertSQL.append("offline_cache_folder_episode_update_info").append(",");
	        insertSQL.append("offline_cache_folder_content_type").append(",");
	        insertSQL.append("offline_cache_folder_xyzplay_url").append(",");
	        insertSQL.append("offline_cache_folder_drama_url");
	        // The ten placeholders match the ten columns above by position; bind index n fills the
	        // nth column.
	        insertSQL.append(") values(?,?,?,?,?,?,?,?,?,?);");
			
	        try {
	        	mGeneralDataBaseTemplate.open();
	        	mGeneralDataBaseTemplate.beginTransaction();
	            SQLiteStatement stat  =  mGeneralDataBaseTemplate.getSQLiteStatement(insertSQL.toString());
	            stat.bindLong(1, data.getCacheCID());
	            stat.bindLong(2, data.getCacheCCID());
	            stat.bindLong(3, data.getCacheVideoId());
	            // Android's bindString throws IllegalArgumentException on a null value, so a null
	            // name, URL or episode field ends in the catch and a -1 result.
	            stat.bindString(4, data.getCacheName());
	            stat.bindString(5, data.getCacheImageUrl());
	            stat.bindString(6, data.getCacheEpisodeNum());
	            stat.bindString(7, data.getCacheEpisodeUpdateInfo());
	            stat.bindLong(8, data.getCacheContentType());
	            stat.bindString(9, data.getCacheXYZPlayUrl());
	            stat.bindString(10, data.getCacheDramaUrl());
	            mGeneralDataBaseTemplate.insert(stat);
	            // Reached only when every bind and the insert succeeded; after an exception this
	            // is skipped before the finally block ends the transaction.
	            mGeneralDataBaseTemplate.setTransactionSuccessful();
	        }catch (Exception e) {
	        	e.printStackTrace();
	        	L.v(TAG, e.getMessage());
	            return -1;
	        }finally {
	            // Runs on both paths, including after the return -1 in the catch, so the
	            // transaction is ended and the template closed either way.
	            mGeneralDataBaseTemplate.endTransaction();
	            mGeneralDataBaseTemplate.close();
	        }
			return 1;
		}
	}
	
	/**
	 * get a list of offline cache folder
	 * @return the list, or null if no cursor could be obtained or reading the rows failed
	 */
	ArrayList<OfflineCache> getOfflineCacheList() {
        // Reads every row of tb_offline_cache_folder in no set order, and does not read its create
        // time or source columns.
        StringBuilder querySQL = new StringBuilder("select * from ");
        querySQL.append("tb_offline_cache_folder");
        ArrayList<OfflineCache> array = null;
        Cursor cursor = null;
        
        try {
        	mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(querySQL.toString());
            
            // The list is null when select gives no cursor or reading fails. A table with no rows
            // gives an empty list.
            if (cursor != null) {
            	array = new ArrayList<OfflineCache>();
                while (cursor.moveToNext()){
                    OfflineCache entity = new OfflineCache();
                    entity.setCacheCID(cursor.getLong(cursor.getColumnIndex("cid")));
                    entity.setCacheCCID(cursor.getLong(cursor.getColumnIndex("ccid")));
                    entity.setCacheVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
                    entity.setCacheName(cursor.getString(cursor.getColumnIndex("offline_cache_folder_name")));
                    entity.setCacheImageUrl(cursor.getString(cursor.getColumnIndex("offline_cache_folder_image_url")));
                    entity.setCacheEpisodeNum(cursor.getString(cursor.getColumnIndex("offline_cache_folder_episode_num")));
                    entity.setCacheEpisodeUpdateInfo(cursor.getString(cursor.getColumnIndex("offline_cache_folder_episode_update_info")));
                    int contentType = cursor.getInt(cursor.getColumnIndex("offline_cache_folder_content_type"));
                    entity.setCacheContentType(contentType);
                    // Derives the hierarchy from the content type: TV, animation and variety
                    // become folder entries, and any other value, including one outside those
                    // constants, becomes a file entry.
                    switch (contentType) {
	                    case OfflineCache.CACHE_CONTENT_TYPE_TV:
	                	case OfflineCache.CACHE_CONTENT_TYPE_ANIMATION:
	                	case OfflineCache.CACHE_CONTENT_TYPE_VARIETY:
	                		entity.setCacheHierarchyType(OfflineCache.CACHE_HIERARCHY_FOLDER);
	                		break;
	                	default:
	                		entity.setCacheHierarchyType(OfflineCache.CACHE_HIERARCHY_FILE);
	                		break;
                	}
                    entity.setCacheXYZPlayUrl(cursor.getString(cursor.getColumnIndex("offline_cache_folder_xyzplay_url")));
                    entity.setCacheDramaUrl(cursor.getString(cursor.getColumnIndex("offline_cache_folder_drama_url")));
                    
                    array.add(entity);
                }
            }
            
        }catch (Exception e) {
        	e.printStackTrace();
        	L.v(TAG, e.getMessage());
        	// Discards any rows already read, so a failure part way through yields null instead of
        	// a partial list.
        	array = null;
        }finally{
        	// cursor is still null when open or select threw, hence the check before closing.
        	if (cursor != null) {
            	cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }
        return array;
	}
	
	/**
	 * get offline cache file list by cid 
	 * @return the list, or null if no cursor could be obtained or reading the rows failed
	 */
	public ArrayList<OfflineCache> getOfflineCacheFileListByCID(long cid) {
        // Builds the filter by appending the long directly, e.g. cid 42 gives select * from
        // tb_offline_cache_file where cid=42; a long prints only digits and a sign, so no quoting
        // is needed.
        StringBuilder querySQL = new StringBuilder("select * from ");
        querySQL.append("tb_offline_cache_file");
        querySQL.append(" where ");
        querySQL.append("cid");
        querySQL.append("=");
        querySQL.append(cid);
        ArrayList<OfflineCache> array = null;
        Cursor cursor = null;
        
        try {
        	mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(querySQL.toString());
            
            if (cursor != null) {
            	// Unlike the folder list, each file row carries sizes, download state, definition,
            	// download type, duration, fragment count and storage path, but no video id or
            	// drama URL, and no hierarchy type is derived.
            	array = new ArrayList<OfflineCache>();
                while (cursor.moveToNext()){
                    OfflineCache entity = new OfflineCache();
                    entity.setCacheCID(cursor.getLong(cursor.getColumnIndex("cid")));
                    entity.setCacheCCID(cursor.getLong(cursor.getColumnIndex("ccid")));
                    entity.setCacheName(cursor.getString(cursor.getColumnIndex("offline_cache_file_name")));
                    entity.setCacheImageUrl(cursor.getString(cursor.getColumnIndex("offline_cache_file_image_url")));
                    entity.setCacheEpisodeNum(cursor.getString(cursor.getColumnIndex("offline_cache_file_episode_num")));
                    entity.setCacheAlreadySize(cursor.getLong(cursor.getColumnIndex("offline_cache_file_already_size")));
                    entity.setCacheTotalSize(cursor.getLong(cursor.getColumnIndex("offline_cache_file_total_size")));
                    entity.setCacheDownloadState(cursor.getInt(cursor.getColumnIndex("offline_cache_file_download_state")));
                    entity.setCacheContentType(cursor.getInt(cursor.getColumnIndex("offline_cache_file_content_type")));
                    entity.setCacheDefinitionType(cursor.getInt(cursor.getColumnIndex("offline_cache_file_definition_type")));
                    entity.setCacheDownloadType(cursor.getInt(cursor.getColumnIndex("offline_cache_file_download_type")));
                    entity.setCacheDuration(cursor.getLong(cursor.getColumnIndex("offline_cache_file_duration")));
                    entity.setCacheFragmentCount(cursor.getInt(cursor.getColumnIndex("offline_cache_file_fragment_count")));
                    entity.setCacheStoragePath(cursor.getString(cursor.getColumnIndex("offline_cache_file_storage")));
                    entity.setCacheXYZPlayUrl(cursor.getString(cursor.getColumnIndex("offline_cache_file_xyzplay_url")));
    
                    array.add(entity);
                }
                cursor.close();
            }
            
        }catch (Exception e) {
        	e.printStackTrace();
        	L.v(TAG, e.getMessage());
        	// Set to null so that a failure after some rows were read gives null, not a partial
        	// list.
        	array = null;
        }finally{
        	if (cursor != null) {
            	cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }
        return array;
	}
	
	/**
	 * Removes every folder row whose cid equals cacheCID, however many there are; a cid that
	 * matches nothing still returns 1. Exceptions return -1 without being printed or logged.
	 */
	public int deleteOfflineCacheFolderByCID(long cacheCID) {
        try {
        	StringBuilder sqlString = new StringBuilder();
            sqlString.append("delete from ").append("tb_offline_cache_folder");
            sqlString.append(" where ");
            sqlString.append("cid").append(" = ");
            sqlString.append(cacheCID);
            
            mGeneralDataBaseTemplate.open();
            mGeneralDataBaseTemplate.delete(sqlString.toString());
            
        }catch (Exception e) {
            return -1;
        }finally{
            mGeneralDataBaseTemplate.close();
        }
        return 1;
	}
}
