/*
 * Keeps the offline cache folder rows in tb_offline_cache_folder: two insert paths store a batch
 * of folders stamped with a create time, a query returns them oldest first, and three delete paths
 * remove rows by ccid, rows with no matching file row, or every row. One insert path runs on a
 * caller's SQLiteDatabase and leaves opening and closing to the caller; every other database
 * method opens the template from OperateDataBaseTemplate.getInstance and closes it in a finally
 * block. getOfflineCacheFolderByCursor turns each row into an OfflineCache and derives its
 * hierarchy type from its content type, and getOfflineCache uses a hierarchy type of 0 to fetch
 * the entry through OfflineCacheFileDataBaseAdapter.
 */
package com.evraren.player.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evraren.player.entity.OfflineCache;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

public class OfflineCacheFolderDataBaseAdapter implements IFoneDatabase {
	
	private static final String TAG = OfflineCacheFolderDataBaseAdapter.class.getSimpleName();
	/**
	 * Eagerly created single instance; the constructor is private, so getInstance is the only way
	 * to reach it.
	 */
	private static final OfflineCacheFolderDataBaseAdapter mInstance = new OfflineCacheFolderDataBaseAdapter();
	private OperateDataBaseTemplate mGeneralDataBaseTemplate;
	
	private OfflineCacheFolderDataBaseAdapter () {
		mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();
	}
	
	public static OfflineCacheFolderDataBaseAdapter getInstance() {
		return mInstance;
	}
	
	/**
	 * add offline cache folders using the given database
	 * @return 1 if success or -1 if is error
	 */
	public int addOfflineCacheFolder(SQLiteDatabase sqliteDatabase, List<OfflineCache> offlineCacheList) {
		// Both overloads lock on this class's TAG string, so neither runs while the other is
		// inserting.
		synchronized (TAG) {
	        StringBuilder insertSQL = new StringBuilder();
        
	        // Thirteen placeholders follow the thirteen columns by position; source name, source
	        // image URL and create time are the columns added over the single-row insert in
	        // OfflineCacheDataBaseAdapter.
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
	        insertSQL.append("offline_cache_folder_drama_url").append(",");
	        insertSQL.append("offline_cache_folder_source_name").append(",");
	        insertSQL.append("offline_cache_folder_source_image_url").append(",");
	        insertSQL.append("offline_cache_folder_create_time");
	        insertSQL.append(") values(?,?,?,?,?,?,?,?,?,?,?,?,?);");
			
	        SQLiteStatement stat = null;
	        try {
	        	// The caller owns sqliteDatabase: it must already be open, and this method neither
	        	// opens nor closes it.
	        	sqliteDatabase.beginTransaction();
	            stat  =  sqliteDatabase.compileStatement(insertSQL.toString());
	            // One compiled statement is reused for the whole list; all 13 indexes are rebound
	            // on each pass, so no value carries over from the previous row. An empty list
	            // commits nothing and returns 1; a null list throws into the catch and returns -1.
	            for (OfflineCache data : offlineCacheList) {
		            stat.bindLong(1, data.getCacheCID());
		            stat.bindLong(2, data.getCacheCCID());
		            stat.bindLong(3, data.getCacheVideoId());
		            stat.bindString(4, data.getCacheName());
		            stat.bindString(5, data.getCacheImageUrl());
		            // The episode number is always stored as an empty string here, whatever the
		            // entry holds.
		            stat.bindString(6, "");
		            stat.bindString(7, data.getCacheEpisodeUpdateInfo());
		            stat.bindLong(8, data.getCacheContentType());
		            stat.bindString(9, data.getCacheXYZPlayUrl());
		            stat.bindString(10, data.getCacheDramaUrl());
		            stat.bindString(11, data.getCacheSourceName());
		            stat.bindString(12, data.getCacheSourceImageUrl());
		            // Each row gets the clock time of its own insert in milliseconds; rows in one
		            // batch may share a value, and getOfflineCacheFolderList sorts by it.
		            stat.bindLong(13, System.currentTimeMillis());
	            	stat.executeInsert();
	            }
	            // Under Android's SQLiteDatabase rules, endTransaction commits only when this was
	            // called, so any failed row rolls back the whole batch.
	            sqliteDatabase.setTransactionSuccessful();
	        }catch (Exception e) {
	        	if (e != null) {
	        		e.printStackTrace();
	        		L.e(TAG, "addOfflineCacheFolder", e.getMessage());
	        	}
	            return -1;
	        }finally {
	        	if (stat != null) {
	        		stat.close();
	        	}
	        	sqliteDatabase.endTransaction();
	        }
			return 1;
		}
	}
	
	/**
	 * add offline cache folders
	 * @return 1 if success or -1 if is error
	 */
	public int addOfflineCacheFolder(List<OfflineCache> offlineCacheList) {
		synchronized (TAG) {
	        StringBuilder insertSQL = new StringBuilder();
        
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
	        insertSQL.append("offline_cache_folder_drama_url").append(",");
	        insertSQL.append("offline_cache_folder_source_name").append(",");
	        insertSQL.append("offline_cache_folder_source_image_url").append(",");
	        insertSQL.append("offline_cache_folder_create_time");
	        insertSQL.append(") values(?,?,?,?,?,?,?,?,?,?,?,?,?);");
			
	        try {
	        	mGeneralDataBaseTemplate.open();
	        	mGeneralDataBaseTemplate.beginTransaction();
	            // Same batch as the overload above, but the template supplies the statement, the
	            // transaction and the connection, which is opened here and closed in the finally
	            // block.
	            SQLiteStatement stat  =  mGeneralDataBaseTemplate.getSQLiteStatement(insertSQL.toString());
	            for (OfflineCache data : offlineCacheList) {
		            stat.bindLong(1, data.getCacheCID());
		            stat.bindLong(2, data.getCacheCCID());
		            stat.bindLong(3, data.getCacheVideoId());
		            stat.bindString(4, data.getCacheName());
		            stat.bindString(5, data.getCacheImageUrl());
		            stat.bindString(6, "");
		            stat.bindString(7, data.getCacheEpisodeUpdateInfo());
		            stat.bindLong(8, data.getCacheContentType());
		            stat.bindString(9, data.getCacheXYZPlayUrl());
		            stat.bindString(10, data.getCacheDramaUrl());
		            stat.bindString(11, data.getCacheSourceName());
		            stat.bindString(12, data.getCacheSourceImageUrl());
		            stat.bindLong(13, System.currentTimeMillis());
		            
		            mGeneralDataBaseTemplate.insert(stat);
	            }
	            // Skipped when any bind or insert throws, so the batch is not marked successful
	            // before the transaction ends.
	            mGeneralDataBaseTemplate.setTransactionSuccessful();
	        }catch (Exception e) {
	        	if (e != null) {
	        		e.printStackTrace();
	        		L.e(TAG, "addOfflineCacheFolder", e.getMessage());
	        	}
	            return -1;
	        }finally {
	            mGeneralDataBaseTemplate.endTransaction();
	            mGeneralDataBaseTemplate.close();
	        }
			return 1;
		}
	}
	
	/**
	 * resolve an offline cache entry according to its hierarchy type
	 */
	public OfflineCache getOfflineCache(OfflineCache cacheData) {
		// cacheData must not be null. A hierarchy type of 0 replaces the entry with what
		// OfflineCacheFileDataBaseAdapter.getOfflineCacheByCID returns for it, 1 keeps it and
		// clears its download flag, and any other value returns it unchanged.
		switch (cacheData.getCacheHierarchyType()) {
			case 0:
				cacheData = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheByCID(cacheData);
				break;
			case 1:
				cacheData.setCacheIsDownlaod(false);		//忽略这个值
				break;
		}
		return cacheData;
	}
	
	/**
	 * get offline cache folder list ordered by create time
	 * @return the list, or null if no cursor could be obtained
	 */
	public ArrayList<OfflineCache> getOfflineCacheFolderList() {

        // Ascending create time puts the oldest folder first, the same order
        // OfflineCacheFolderComparator gives.
        StringBuilder querySQL = new StringBuilder("select * from ");
        querySQL.append("tb_offline_cache_folder");
        querySQL.append(" order by ");
        querySQL.append("offline_cache_folder_create_time");
        querySQL.append(" asc");
        ArrayList<OfflineCache> array = null;
        Cursor cursor = null;
        
        try {
        	mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(querySQL.toString());
            if (cursor != null) {
            	array = new ArrayList<OfflineCache>();
                while (cursor.moveToNext()){
                	OfflineCache entity = getOfflineCacheFolderByCursor(cursor);
                	if (entity != null) {
                		array.add(entity);
                	}
                }
            }
        }catch (Exception e) {
        	// array is not reset here: an exception after the list was created returns the rows
        	// read so far, and one before it returns null.
        	if (e != null) {
        		L.e(TAG, "getOfflineCacheFolderList", "e=" + e);
        		e.printStackTrace();
            }
        }finally{
        	if (cursor != null) {
            	cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }
        return array;
	}
	
	/**
	 * delete offline cache folders by ccid
	 * @return 1 if success or -1 if is error
	 */
	public int deleteOfflineCacheFolderByCCID(List<OfflineCache> cacheList) {
        try {
	        mGeneralDataBaseTemplate.open();
	        mGeneralDataBaseTemplate.beginTransaction();
            
	        for (OfflineCache cacheData : cacheList) {
	        	// A ccid of 0 is only logged; the delete below still runs with it.
	        	if (cacheData.getCacheCCID() == 0) {
	        		L.e(TAG, "deleteOfflineCacheFolderByCCID", "ccid=0");
	        	}
	        	StringBuilder whereClause = new StringBuilder();
	        	whereClause.append("ccid");
	        	whereClause.append("=?");
	        	// Each entry deletes every folder row with its ccid through a bound argument; an
	        	// exception on any entry skips setTransactionSuccessful and returns -1.
	        	mGeneralDataBaseTemplate.delete("tb_offline_cache_folder", whereClause.toString(), new String[]{String.valueOf(cacheData.getCacheCCID())});
	        }
           
            mGeneralDataBaseTemplate.setTransactionSuccessful();
        }catch (Exception e) {
        	e.printStackTrace();
            return -1;
        }finally{
            mGeneralDataBaseTemplate.endTransaction();
            mGeneralDataBaseTemplate.close();
        }
        return 1;
	}
	
	/**
	 * delete offline cache folders that no longer have any cache file
	 * @return 1 if success or -1 if is error
	 */
	public int deleteOfflineCacheFolder() {
        try {
	        mGeneralDataBaseTemplate.open();
            StringBuilder sqlString = new StringBuilder();
            // Deletes folder rows whose ccid appears in no file row. Example: folder ccids 1, 2, 3
            // and file ccids 1, 3 delete only folder 2. Under SQL NOT IN rules, a null ccid in the
            // file table makes the test match nothing, so no folder is deleted.
            sqlString.append("delete from ").append("tb_offline_cache_folder");
            sqlString.append(" where ");
            sqlString.append("ccid").append(" in ");
            sqlString.append("(select ");
            sqlString.append("ccid").append(" from ");
            sqlString.append("tb_offline_cache_folder").append(" where ");
            sqlString.append("ccid").append(" not in ");
            sqlString.append("(select ");
            sqlString.append("ccid").append(" from ");
            sqlString.append("tb_offline_cache_file").append("))");
            
            mGeneralDataBaseTemplate.delete(sqlString.toString());
        }catch (Exception e) {
            // Here and in deleteOfflineCacheFolderALL, an exception returns -1 with nothing
            // printed or logged.
            return -1;
        }finally{
            mGeneralDataBaseTemplate.close();
        }
        return 1;
	}
	
	/**
	 * delete offline cache folder all
	 * @return 1 if success or -1 if is error
	 */
	public int deleteOfflineCacheFolderALL() {
        try {
        	StringBuilder sqlString = new StringBuilder();
            // No where clause, so every folder row is removed; an already empty table still
            // returns 1.
            sqlString.append("delete from ").append("tb_offline_cache_folder");
            
            mGeneralDataBaseTemplate.open();
            mGeneralDataBaseTemplate.delete(sqlString.toString());
        }catch (Exception e) {
            return -1;
        }finally{
        	mGeneralDataBaseTemplate.close();
        }
        return 1;
	}
	
	/**
	 * Maps the cursor's current row, so the caller must already have moved the cursor onto a row;
	 * it always returns a new entity, never null.
	 */
	private OfflineCache getOfflineCacheFolderByCursor(Cursor cursor) {
		OfflineCache entity = new OfflineCache();
        entity.setCacheCID(cursor.getLong(cursor.getColumnIndex("cid")));
        entity.setCacheCCID(cursor.getLong(cursor.getColumnIndex("ccid")));
        entity.setCacheVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
        entity.setCacheName(cursor.getString(cursor.getColumnIndex("offline_cache_folder_name")));
        entity.setCacheImageUrl(cursor.getString(cursor.getColumnIndex("offline_cache_folder_image_url")));
        entity.setCacheEpisodeUpdateInfo(cursor.getString(cursor.getColumnIndex("offline_cache_folder_episode_update_info")));
        entity.setCacheContentType(cursor.getInt(cursor.getColumnIndex("offline_cache_folder_content_type")));
        entity.setCacheXYZPlayUrl(cursor.getString(cursor.getColumnIndex("offline_cache_folder_xyzplay_url")));
        entity.setCacheDramaUrl(cursor.getString(cursor.getColumnIndex("offline_cache_folder_drama_url")));
        int index = -1;
        // Only the two source columns are looked up with a -1 check; when either is missing from
        // the result, the entity keeps the value its constructor gave.
        if ((index = cursor.getColumnIndex("offline_cache_folder_source_name")) > -1) {
        	entity.setCacheSourceName(cursor.getString(index));
        }
        if ((index = cursor.getColumnIndex("offline_cache_folder_source_image_url")) > -1) {
        	entity.setCacheSourceImageUrl(cursor.getString(index));
        }
        entity.setCacheCreateTime(cursor.getLong(cursor.getColumnIndex("offline_cache_folder_create_time")));
        
        // Same mapping as the folder list in OfflineCacheDataBaseAdapter: TV, animation and
        // variety become folder entries, any other content type a file entry.
        switch (entity.getCacheContentType()){
        	case OfflineCache.CACHE_CONTENT_TYPE_TV:
        	case OfflineCache.CACHE_CONTENT_TYPE_ANIMATION:
        	case OfflineCache.CACHE_CONTENT_TYPE_VARIETY:
        		entity.setCacheHierarchyType(OfflineCache.CACHE_HIERARCHY_FOLDER);
        		break;
        	default:
        		entity.setCacheHierarchyType(OfflineCache.CACHE_HIERARCHY_FILE);
        		break;
        	}

        return entity;
	}
	
}
