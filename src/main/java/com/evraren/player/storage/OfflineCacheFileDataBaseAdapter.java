/*
 * Reads and writes OfflineCache records in the tb_offline_cache_file SQLite table. It handles
 * batch inserts, lookups by cid, ccid or video_id, counts and lists filtered by download state,
 * batch deletes by cid, and updates of progress columns. Most methods go through the shared
 * OperateDataBaseTemplate and call open() first; every read and the delete call close() in a
 * finally block. Four methods instead take an SQLiteDatabase from the caller and never open or
 * close it, so that connection's lifetime stays with the caller. Every row-to-object conversion
 * goes through getOfflineCacheFileByCursor, so the column mapping lives in one place.
 */
package com.evraren.player.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evraren.player.entity.OfflineCache;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private, so the static mInstance below is the only instance this class
 * creates.
 */
public class OfflineCacheFileDataBaseAdapter implements IFoneDatabase {

	private static final String TAG = OfflineCacheFileDataBaseAdapter.class.getSimpleName();
	/**
	 * Created eagerly when the class is loaded, so getInstance needs no locking or null check.
	 */
	private static final OfflineCacheFileDataBaseAdapter mInstance = new OfflineCacheFileDataBaseAdapter();
	/**
	 * Taken from OperateDataBaseTemplate.getInstance() once per adapter. All template-based
	 * methods here share it, including its open connection and its transaction state.
	 */
	private OperateDataBaseTemplate mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();
	
	private OfflineCacheFileDataBaseAdapter(){

	}
	
	/**
	 * Returns the same object on every call.
	 */
	public static OfflineCacheFileDataBaseAdapter getInstance(){
		return mInstance;
	}
	
	/**
	 * Inserts one row per list element on the caller's database inside a single transaction.
	 * Returns 1 when the loop finishes and 0 if any exception interrupts it. An empty list still
	 * opens and ends a transaction and returns 1.
	 */
	public int addOfflineCacheFileList(final SQLiteDatabase sqliteDatabase,final List<OfflineCache> offlineCacheList){
		L.v(TAG, "addOfflineCacheFileList","start");
		int result = 0;
		try{
			// Grouping the inserts in one transaction writes the whole batch in a single commit
			// instead of one commit per row.
			sqliteDatabase.beginTransaction();
			for(OfflineCache offlineCache : offlineCacheList){
				ContentValues initialValues = new ContentValues();
				initialValues.put("cid", offlineCache.getCacheCID());
				initialValues.put("ccid", offlineCache.getCacheCCID());
				initialValues.put("video_id", offlineCache.getCacheVideoId());
				initialValues.put("offline_cache_file_definition_type", offlineCache.getCacheDefinitionType());
				initialValues.put("offline_cache_file_xyzplay_url", offlineCache.getCacheXYZPlayUrl());
				initialValues.put("offline_cache_file_image_url", offlineCache.getCacheImageUrl());
				initialValues.put("offline_cache_file_episode_num", offlineCache.getCacheEpisodeNum());
				initialValues.put("offline_cache_file_name", offlineCache.getCacheName());
				initialValues.put("offline_cache_file_download_type", offlineCache.getCacheDownloadType());
				initialValues.put("offline_cache_file_fragment_count", offlineCache.getCacheFragmentCount());
				initialValues.put("offline_cache_file_download_state", offlineCache.getCacheDownloadState());
				initialValues.put("offline_cache_file_already_size", offlineCache.getCacheAlreadySize());
				initialValues.put("offline_cache_file_total_size", offlineCache.getCacheTotalSize());
				initialValues.put("offline_cache_file_duration", offlineCache.getCacheDuration());
				initialValues.put("offline_cache_file_storage", offlineCache.getCacheStoragePath());
				initialValues.put("offline_cache_file_content_type", offlineCache.getCacheContentType());
				initialValues.put("offline_cache_file_sort_index", offlineCache.getSortIndex());
				// The creation time is stamped here, not taken from the object. Rows inserted in
				// the same batch can therefore differ by a few milliseconds, and the
				// order-by-create-time query further down sorts on this value.
				initialValues.put("offline_cache_file_create_time", System.currentTimeMillis());
				initialValues.put("offline_cache_file_error_code", offlineCache.getCacheErrorCode());
				initialValues.put("offline_cache_file_is_old_data", offlineCache.getCacheIsOldData());

				// With CONFLICT_IGNORE, a row that breaks one of the table's constraints is
				// skipped without throwing, and the loop carries on with the next element.
				sqliteDatabase.insertWithOnConflict("tb_offline_cache_file",null,initialValues,SQLiteDatabase.CONFLICT_IGNORE);
			}
			// This line is reached only after every element has been handled, so 1 means the loop
			// ran to the end.
			result = 1;
		}catch(Exception e){
			if(e != null){
				e.printStackTrace();
			}
		}finally{
			sqliteDatabase.setTransactionSuccessful();
			sqliteDatabase.endTransaction();
		}
		return result;
	}

	/**
	 * Performs the same batch insert as the method above, but through the shared template, which
	 * it opens first. The column set, the timestamping, the conflict handling and the 1 or 0
	 * result are identical.
	 */
	public int addOfflineCacheFileList(final List<OfflineCache> offlineCacheList) {
		L.v(TAG, "addOfflineCacheFileList","start");
		int result = 0;
		try {
			mGeneralDataBaseTemplate.open();
			mGeneralDataBaseTemplate.beginTransaction();
			for(OfflineCache offlineCache : offlineCacheList){
				ContentValues initialValues = new ContentValues();
				initialValues.put("cid", offlineCache.getCacheCID());
				initialValues.put("ccid", offlineCache.getCacheCCID());
				initialValues.put("video_id", offlineCache.getCacheVideoId());
				initialValues.put("offline_cache_file_definition_type", offlineCache.getCacheDefinitionType());
				initialValues.put("offline_cache_file_xyzplay_url", offlineCache.getCacheXYZPlayUrl());
				initialValues.put("offline_cache_file_image_url", offlineCache.getCacheImageUrl());
				initialValues.put("offline_cache_file_episode_num", offlineCache.getCacheEpisodeNum());
				initialValues.put("offline_cache_file_name", offlineCache.getCacheName());
				initialValues.put("offline_cache_file_download_type", offlineCache.getCacheDownloadType());
				initialValues.put("offline_cache_file_fragment_count", offlineCache.getCacheFragmentCount());
				initialValues.put("offline_cache_file_download_state", offlineCache.getCacheDownloadState());
				initialValues.put("offline_cache_file_already_size", offlineCache.getCacheAlreadySize());
				initialValues.put("offline_cache_file_total_size", offlineCache.getCacheTotalSize());
				initialValues.put("offline_cache_file_duration", offlineCache.getCacheDuration());
				initialValues.put("offline_cache_file_storage", offlineCache.getCacheStoragePath());
				initialValues.put("offline_cache_file_content_type", offlineCache.getCacheContentType());
				initialValues.put("offline_cache_file_sort_index", offlineCache.getSortIndex());
				initialValues.put("offline_cache_file_create_time", System.currentTimeMillis());
				initialValues.put("offline_cache_file_error_code", offlineCache.getCacheErrorCode());
				initialValues.put("offline_cache_file_is_old_data", offlineCache.getCacheIsOldData());

				mGeneralDataBaseTemplate.insertWithOnConflict("tb_offline_cache_file",null,initialValues,SQLiteDatabase.CONFLICT_IGNORE);
			}
			result = 1;
		} catch (Exception e) {
			if(e != null){
				e.printStackTrace();
			}
		} finally {
			mGeneralDataBaseTemplate.setTransactionSuccessful();
			mGeneralDataBaseTemplate.endTransaction();
		}
		return result;
	}

	/**
	 * Builds "select * from tb_offline_cache_file where cid=<CID>" with the number appended
	 * directly. If several rows share the cid, the loop keeps overwriting the result, so the last
	 * row read is returned. Returns null when nothing matches or the select yields no cursor.
	 * Exceptions are swallowed.
	 */
	public OfflineCache getOfflineCacheFileByCID(long CID) {

		final StringBuilder sql = new StringBuilder();
		sql.append("select * from ");
		sql.append("tb_offline_cache_file");
		sql.append(" where ");
		sql.append("cid");
		sql.append("=");
		sql.append(CID);
		Cursor cursor = null;
		OfflineCache offlineCache = null;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sql.toString());
			// Returning here still runs the finally block, so the template is closed on this path
			// too.
			if(cursor == null){
				return null;
			}
			while(cursor.moveToNext()){
				offlineCache = getOfflineCacheFileByCursor(cursor);
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return offlineCache;
	}
	
	/**
	 * Returns all rows for a ccid, optionally narrowed to one download state. For example, CCID 7
	 * with CACHE_STATE_ALL queries "where ccid=7"; any other state s appends " and
	 * offline_cache_file_download_state=s". Gives an empty list when no row matches and null when
	 * the select yields no cursor.
	 */
	public ArrayList<OfflineCache> getOfflineCacheFileListByCCID(long CCID, int downloadState){
		final StringBuilder sql = new StringBuilder();
		sql.append("select * from ");
		sql.append("tb_offline_cache_file");
		sql.append(" where ");
		sql.append("ccid");
		sql.append("=");
		sql.append(CCID);
		// A case label must be a compile-time constant, so CACHE_STATE_ALL has to stay a constant
		// for this switch to compile.
		switch(downloadState){
		case OfflineCache.CACHE_STATE_ALL:
			//如果是更新到全局更新则不需要限制其状态
			break;
		default:
			sql.append(" and ");
			sql.append("offline_cache_file_download_state");
			sql.append("=");
			sql.append(downloadState);
			break;
		}

		Cursor cursor = null;
		ArrayList<OfflineCache> offlineCacheList = null;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sql.toString());
			if(cursor == null){
				return null;
			}
			// The list is created only after a cursor exists. An exception thrown before this
			// point therefore returns null, and one thrown later returns the rows gathered so far.
			offlineCacheList = new ArrayList<OfflineCache>();
			while(cursor.moveToNext()){
				OfflineCache offlineCache = getOfflineCacheFileByCursor(cursor);
				offlineCacheList.add(offlineCache);
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return offlineCacheList;
	}

	/**
	 * Collects the cid of every row whose download state equals 4. Each row is fully mapped
	 * through getOfflineCacheFileByCursor only to read its cid. Returns null when the select
	 * yields no cursor.
	 */
	public ArrayList<Long> getCIDListByError(){
		final StringBuilder sql = new StringBuilder();
		sql.append("select * from ");
		sql.append("tb_offline_cache_file");
		sql.append(" where ");
		sql.append("offline_cache_file_download_state");
		sql.append("=");
		sql.append(4);

		Cursor cursor = null;
		ArrayList<Long> CIDList = null;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sql.toString());
			if(cursor == null){
				return null;
			}
			CIDList = new ArrayList<Long>();
			while(cursor.moveToNext()){
				OfflineCache offlineCache = getOfflineCacheFileByCursor(cursor);
				CIDList.add(offlineCache.getCacheCID());
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return CIDList;
	}

	/**
	 * Tests whether any row has this cid by checking the cursor's row count. Returns false when
	 * the cursor is null or an exception is swallowed.
	 */
	public boolean isOfflineCacheFileByCID(long CID) {
		boolean result = false;
		final StringBuilder sql = new StringBuilder();
		sql.append("select * from ");
		sql.append("tb_offline_cache_file");
		sql.append(" where ");
		sql.append("cid");
		sql.append("=");
		sql.append(CID);
		Cursor cursor = null;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sql.toString());
			if(cursor == null){
				return false;
			}
			if(cursor.getCount() > 0){
				//说明存在这条数据
				result = true;
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return result;
	}

	/**
	 * Refreshes the given object in place from the first row matching its cid and returns that
	 * same object. Only the sizes, download state, storage path and sort index are copied, and the
	 * downloaded flag is set to true; every other field keeps the caller's value.
	 */
	public OfflineCache getOfflineCacheByCID(OfflineCache offlineCache) {
		final StringBuilder sqlFolder = new StringBuilder();
		sqlFolder.append("select * from ");
		sqlFolder.append("tb_offline_cache_file");
		sqlFolder.append(" where ");
		sqlFolder.append("cid");
		sqlFolder.append("=");
		sqlFolder.append(offlineCache.getCacheCID());
		Cursor cursor = null;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlFolder.toString());
			// A null cursor falls into the else branch too, so a failed select marks the object as
			// not downloaded.
			if(cursor != null && cursor.getCount() > 0){
				// Only the first matching row is read, even when several share the cid.
				if(cursor.moveToNext()){
					offlineCache.setCacheAlreadySize(cursor.getLong(cursor.getColumnIndex("offline_cache_file_already_size")));
					offlineCache.setCacheTotalSize(cursor.getLong(cursor.getColumnIndex("offline_cache_file_total_size")));
					offlineCache.setCacheDownloadState(cursor.getInt(cursor.getColumnIndex("offline_cache_file_download_state")));
					offlineCache.setCacheIsDownlaod(true);
					offlineCache.setCacheStoragePath(cursor.getString(cursor.getColumnIndex("offline_cache_file_storage")));
					offlineCache.setSortIndex(cursor.getInt(cursor.getColumnIndex("offline_cache_file_sort_index")));
				}
			}else{
				// When no row matches, the state is set to CACHE_STATE_NOT_DOWNLOAD and the flag
				// to false, while sizes, path and sort index keep whatever values the caller
				// passed in.
				offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_NOT_DOWNLOAD);
				offlineCache.setCacheIsDownlaod(false);
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return offlineCache;
	}

	/**
	 * Works the same way as getOfflineCacheByCID, but matches on video_id, with the number
	 * appended directly into the SQL.
	 */
	public OfflineCache getOfflineCacheByVideoId(OfflineCache offlineCache) {
		final StringBuilder sqlFolder = new StringBuilder();
		sqlFolder.append("select * from ");
		sqlFolder.append("tb_offline_cache_file");
		sqlFolder.append(" where ");
		sqlFolder.append("video_id");
		sqlFolder.append("=");
		sqlFolder.append(offlineCache.getCacheVideoId());
		Cursor cursor = null;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlFolder.toString());
			if(cursor != null && cursor.getCount() > 0){
				if(cursor.moveToNext()){
					offlineCache.setCacheAlreadySize(cursor.getLong(cursor.getColumnIndex("offline_cache_file_already_size")));
					offlineCache.setCacheTotalSize(cursor.getLong(cursor.getColumnIndex("offline_cache_file_total_size")));
					offlineCache.setCacheDownloadState(cursor.getInt(cursor.getColumnIndex("offline_cache_file_download_state")));
					offlineCache.setCacheIsDownlaod(true);
					offlineCache.setCacheStoragePath(cursor.getString(cursor.getColumnIndex("offline_cache_file_storage")));
					offlineCache.setSortIndex(cursor.getInt(cursor.getColumnIndex("offline_cache_file_sort_index")));
				}
			}else{
				offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_NOT_DOWNLOAD);
				offlineCache.setCacheIsDownlaod(false);
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return offlineCache;
	}


	/**
	 * Runs on the caller's open database, so nothing is opened or closed here except the cursor.
	 * Returns every row whose download state equals 2, or null when rawQuery yields no cursor.
	 * Errors are printed and logged, and the partly built list (or null) is returned.
	 */
	public List<OfflineCache> getOfflineCacheFileFinishList(final SQLiteDatabase sqliteDatabase) {
		final StringBuilder sqlFolder = new StringBuilder();
		sqlFolder.append("select * from ");
		sqlFolder.append("tb_offline_cache_file");
		sqlFolder.append(" where ");
		sqlFolder.append("offline_cache_file_download_state");
		sqlFolder.append("=");
		sqlFolder.append(2);
		List<OfflineCache> offlineCacheList = null;
		Cursor cursor = null;
		try {
			cursor = sqliteDatabase.rawQuery(sqlFolder.toString(),null);
			if(cursor == null){
				return null;
			}
			offlineCacheList = new ArrayList<OfflineCache>();
			while(cursor.moveToNext()){
				OfflineCache offlineCache = getOfflineCacheFileByCursor(cursor);
				offlineCacheList.add(offlineCache);
			}
		} catch (Exception e) {
			if(e != null){
				e.printStackTrace();
			}
			L.e(TAG, "getOfflineCacheFileFinishList","e="+e);
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return offlineCacheList;
	}

	/**
	 * Selects rows whose download state is not 2, on the caller's database. Before each object is
	 * returned, its progress is reset: sizes 0, percent 0.0, state CACHE_STATE_WAITING and error
	 * code CACHE_ERROR_CODE_SUCCESS. Callers therefore get records ready to be queued again rather
	 * than their stored progress.
	 */
	public List<OfflineCache> getOfflineCacheFileUnFinishList(final SQLiteDatabase sqliteDatabase) {
		final StringBuilder sqlFolder = new StringBuilder();
		sqlFolder.append("select * from ");
		sqlFolder.append("tb_offline_cache_file");
		sqlFolder.append(" where ");
		sqlFolder.append("offline_cache_file_download_state");
		sqlFolder.append("!=");
		sqlFolder.append(2);
		List<OfflineCache> offlineCacheList = null;
		Cursor cursor = null;
		try {
			cursor = sqliteDatabase.rawQuery(sqlFolder.toString(),null);
			if(cursor == null){
				return null;
			}
			offlineCacheList = new ArrayList<OfflineCache>();
			while(cursor.moveToNext()){
				OfflineCache offlineCache = getOfflineCacheFileByCursor(cursor);
				// These resets change only the returned objects; nothing is written back, so the
				// stored rows keep their old progress until an update method saves them.
				offlineCache.setCacheAlreadySize(0L);
				offlineCache.setCacheTotalSize(0L);
				offlineCache.setCachePercentNum(0.0F);
				offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_WAITING);
				offlineCache.setCacheErrorCode(OfflineCache.CACHE_ERROR_CODE_SUCCESS);
				offlineCacheList.add(offlineCache);
			}
		} catch (Exception e) {
			if(e != null){
				e.printStackTrace();
			}
			L.v(TAG, "getOfflineCacheFileFinishList","e="+e);
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return offlineCacheList;
	}

	/**
	 * Counts rows whose download state equals 2. It selects all columns and uses the cursor's row
	 * count, so every matching row is loaded to get the count. Gives 0 when the cursor is null or
	 * an exception is swallowed.
	 */
	public int getOfflineCacheFileFinishCount(){
		final StringBuilder sqlFolder = new StringBuilder();
		sqlFolder.append("select * from ");
		sqlFolder.append("tb_offline_cache_file");
		sqlFolder.append(" where ");
		sqlFolder.append("offline_cache_file_download_state");
		sqlFolder.append("=");
		sqlFolder.append(2);
		Cursor cursor = null;
		int count = 0;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlFolder.toString());
			if(cursor != null){
				count = cursor.getCount();
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return count;
	}

	/**
	 * Applies the same count with a ccid filter added. For example, ccid 12 builds "where
	 * offline_cache_file_download_state=2 and ccid=12".
	 */
	public int getOfflineCacheFileFinishCountByCCID(final long ccid){
		final StringBuilder sqlFolder = new StringBuilder();
		sqlFolder.append("select * from ");
		sqlFolder.append("tb_offline_cache_file");
		sqlFolder.append(" where ");
		sqlFolder.append("offline_cache_file_download_state");
		sqlFolder.append("=");
		sqlFolder.append(2);
		sqlFolder.append(" and ");
		sqlFolder.append("ccid");
		sqlFolder.append("=");
		sqlFolder.append(ccid);
		Cursor cursor = null;
		int count = 0;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlFolder.toString());
			if(cursor != null){
				count = cursor.getCount();
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return count;
	}

	/**
	 * Returns rows whose download state equals 2 and whose content type is none of 3, 2 or 4,
	 * newest first. The list exists before the query, so an exception returns the rows read so
	 * far; only a null cursor gives null.
	 */
	public ArrayList<OfflineCache> getOfflineCacheFileListUnDramByStateFinish(){
		final StringBuilder sql = new StringBuilder();
		sql.append("select * from ");
		sql.append("tb_offline_cache_file");
		sql.append(" where ");
		sql.append("offline_cache_file_download_state");
		sql.append("=");
		sql.append(2);
		sql.append(" and ");
		sql.append("offline_cache_file_content_type");
		sql.append("!=");
		sql.append(3);
		sql.append(" and ");
		sql.append("offline_cache_file_content_type");
		sql.append("!=");
		sql.append(2);
		sql.append(" and ");
		sql.append("offline_cache_file_content_type");
		sql.append("!=");
		sql.append(4);
		// Sorts on the millisecond timestamp written at insert time. Rows inserted in the same
		// millisecond have no defined order between them.
		sql.append(" order by ");
		sql.append("offline_cache_file_create_time");
		sql.append(" desc");

		ArrayList<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
		Cursor cursor = null;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sql.toString());
			if(cursor == null){
				return null;
			}
			while(cursor.moveToNext()){
				OfflineCache offlineCache = getOfflineCacheFileByCursor(cursor);
				offlineCacheList.add(offlineCache);
			}
		} catch (Exception e) {
			if(e != null){
				e.printStackTrace();
			}
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return offlineCacheList;
	}

	/**
	 * Counts every row for the ccid regardless of download state, so it can be compared with
	 * getOfflineCacheFileFinishCountByCCID for the same ccid.
	 */
	public int getOfflineCacheFileAllCountByCCID(final long ccid){
		final StringBuilder sqlFolder = new StringBuilder();
		sqlFolder.append("select * from ");
		sqlFolder.append("tb_offline_cache_file");
		sqlFolder.append(" where ");
		sqlFolder.append("ccid");
		sqlFolder.append("=");
		sqlFolder.append(ccid);
		Cursor cursor = null;
		int count = 0;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlFolder.toString());
			if(cursor != null){
				count = cursor.getCount();
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return count;
	}

	/**
	 * Counts all rows in the table. Gives 0 on a null cursor or a swallowed exception.
	 */
	public int getOfflineCacheFileCount(){
		final StringBuilder sqlFolder = new StringBuilder();
		sqlFolder.append("select * from ");
		sqlFolder.append("tb_offline_cache_file");
		Cursor cursor = null;
		int count = 0;
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlFolder.toString());
			if(cursor != null){
				count = cursor.getCount();
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return count;
	}

	/**
	 * Selects the same rows as getOfflineCacheFileUnFinishList, but through the template and with
	 * no progress reset, so the stored state and sizes come back unchanged. A null cursor or an
	 * exception yields an empty or partial list, never null.
	 */
	public List<OfflineCache> getOfflineCacheFileNotFinishList() {
		final StringBuilder sqlFolder = new StringBuilder();
		sqlFolder.append("select * from ");
		sqlFolder.append("tb_offline_cache_file");
		sqlFolder.append(" where ");
		sqlFolder.append("offline_cache_file_download_state");
		sqlFolder.append("!=");
		sqlFolder.append(2);
		Cursor cursor = null;
		List<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
		try {
			mGeneralDataBaseTemplate.open();
			cursor = mGeneralDataBaseTemplate.select(sqlFolder.toString());
			if(cursor == null){
				return offlineCacheList;
			}
			while(cursor.moveToNext()){
				OfflineCache offlineCache = getOfflineCacheFileByCursor(cursor);
				offlineCacheList.add(offlineCache);
			}
		} catch (Exception e) {
		} finally{
			if(cursor != null){
				cursor.close();
			}
			mGeneralDataBaseTemplate.close();
		}
		return offlineCacheList;
	}

	/**
	 * Deletes one row set per element by its cid, with the value bound through a ? placeholder.
	 * All deletes run in one transaction. Returns 1 on success, -1 if an exception occurred, and 0
	 * is never returned once the try block starts. An empty list commits nothing and returns 1.
	 */
	public int deleteOfflineCacheFileByCID(List<OfflineCache> offlineCacheFileList){
		int result = 0;
		try{
			mGeneralDataBaseTemplate.open();
			mGeneralDataBaseTemplate.beginTransaction();
			for (OfflineCache offlineCacheFile : offlineCacheFileList) {
				final StringBuilder where = new StringBuilder();
				where.append("cid").append("=?");
				mGeneralDataBaseTemplate.delete("tb_offline_cache_file", where.toString(), new String[] {
					String.valueOf(offlineCacheFile.getCacheCID()) });	

			}
			// The success mark is set only after every delete has run, so an exception in the loop
			// skips it and endTransaction rolls back the whole batch.
			mGeneralDataBaseTemplate.setTransactionSuccessful();
			result = 1;

		}catch (Exception e) {
			result = -1;

		}finally{
			// Ending the transaction before close() lets the transaction finish on the connection
			// that started it.
			mGeneralDataBaseTemplate.endTransaction();
			mGeneralDataBaseTemplate.close();
		}
		return result;
	}

	/**
	 * Being synchronized on the singleton serializes concurrent callers of this method only; other
	 * methods here are not synchronized. Writes just the download state and the two size columns.
	 * Returns 1 unless an exception is thrown.
	 */
	public synchronized int updateOfflineCacheFileProgress(final OfflineCache offlineCache){
		int result = 0;
		try {
			mGeneralDataBaseTemplate.open();
			mGeneralDataBaseTemplate.beginTransaction();
			// The match needs both cid and definition type, so a row with the same cid but a
			// different definition type is left unchanged. A value pair matching no row updates
			// nothing and still returns 1.
			final String where = "cid=? and offline_cache_file_definition_type=?";
			final String[] whereValue = {String.valueOf(offlineCache.getCacheCID()),String.valueOf(offlineCache.getCacheDefinitionType())};
			ContentValues cv = new ContentValues();
			cv.put("offline_cache_file_download_state", offlineCache.getCacheDownloadState());
			cv.put("offline_cache_file_already_size", offlineCache.getCacheAlreadySize());
			cv.put("offline_cache_file_total_size", offlineCache.getCacheTotalSize());
			mGeneralDataBaseTemplate.update("tb_offline_cache_file", cv, where, whereValue);
			result = 1;
		} catch (Exception e) {
			if(e != null){
				e.printStackTrace();
			}
		} finally {
			mGeneralDataBaseTemplate.setTransactionSuccessful();
			mGeneralDataBaseTemplate.endTransaction();
		}
		return result;
	}

	/**
	 * Wraps the single record in a list and delegates, so a one-record update uses the same
	 * transaction, columns and return value as the batch method.
	 */
	public int updateOfflineCacheFile(final OfflineCache offlineCache){
		L.v(TAG, "updateOfflineCacheFile","start name="+offlineCache.getCacheName()+offlineCache.getCacheEpisodeNum()+" downloadState="+offlineCache.getCacheDownloadState());
		List<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
		offlineCacheList.add(offlineCache);
		return updateOfflineCacheFileList(offlineCacheList);
	}

	/**
	 * Updates seven progress columns for each element, matched by cid and definition type, inside
	 * one transaction on the template. Name, URLs, sort index and create time are never touched.
	 */
	public int updateOfflineCacheFileList(final List<OfflineCache> offlineCacheList){
		L.v(TAG, "updateOfflineCacheFileList","start offlineCacheList.size="+offlineCacheList.size());
		int result = 0;
		try {
			mGeneralDataBaseTemplate.open();
			mGeneralDataBaseTemplate.beginTransaction();
			for(OfflineCache offlineCache : offlineCacheList){
				final String where = "cid=? and offline_cache_file_definition_type=?";
				final String[] whereValue = {String.valueOf(offlineCache.getCacheCID()),String.valueOf(offlineCache.getCacheDefinitionType())};
				ContentValues cv = new ContentValues();
				cv.put("offline_cache_file_download_state", offlineCache.getCacheDownloadState());
				cv.put("offline_cache_file_already_size", offlineCache.getCacheAlreadySize());
				cv.put("offline_cache_file_total_size", offlineCache.getCacheTotalSize());
				cv.put("offline_cache_file_fragment_count", offlineCache.getCacheFragmentCount());
				cv.put("offline_cache_file_duration", offlineCache.getCacheDuration());
				cv.put("offline_cache_file_storage", offlineCache.getCacheStoragePath());
				cv.put("offline_cache_file_error_code", offlineCache.getCacheErrorCode());
				// The affected-row count is overwritten on each pass and then replaced by 1 after
				// the loop, so the return value reports only that the loop finished, not how many
				// rows matched.
				result = mGeneralDataBaseTemplate.update("tb_offline_cache_file", cv, where, whereValue);
			}
			result = 1;
		} catch (Exception e) {
			if(e != null){
				e.printStackTrace();
			}
		} finally {
			mGeneralDataBaseTemplate.setTransactionSuccessful();
			mGeneralDataBaseTemplate.endTransaction();
		}
		return result;
	}

	/**
	 * Performs the batch update on the caller's database, without opening or closing it. Unlike
	 * the template version it does not write the duration column. It also leaves the stored
	 * storage path alone when the new one is empty.
	 */
	public int updateOfflineCacheFileList(final SQLiteDatabase sqliteDatabase,final List<OfflineCache> offlineCacheList){
		L.v(TAG, "updateOfflineCacheFileList","start sqliteDatabase");
		int result = 0;
		try {
			sqliteDatabase.beginTransaction();
			for(OfflineCache offlineCache : offlineCacheList){
				final String where = "cid=? and offline_cache_file_definition_type=?";
				final String[] whereValue = {String.valueOf(offlineCache.getCacheCID()),String.valueOf(offlineCache.getCacheDefinitionType())};
				ContentValues cv = new ContentValues();
				cv.put("offline_cache_file_download_state", offlineCache.getCacheDownloadState());
				cv.put("offline_cache_file_already_size", offlineCache.getCacheAlreadySize());
				cv.put("offline_cache_file_total_size", offlineCache.getCacheTotalSize());
				cv.put("offline_cache_file_fragment_count", offlineCache.getCacheFragmentCount());
				// A null or empty path is left out of the ContentValues, which keeps the stored
				// path. For example, "" keeps the old value, while "/sdcard/x" replaces it.
				if(offlineCache.getCacheStoragePath() != null && !"".equals(offlineCache.getCacheStoragePath())){
					cv.put("offline_cache_file_storage", offlineCache.getCacheStoragePath());
					L.v(TAG, "updateOfflineCacheFileList","getCacheStoragePath="+offlineCache.getCacheStoragePath());
				}else{
					L.e(TAG, "updateOfflineCacheFileList","getCacheStoragePath=null");
				}
				cv.put("offline_cache_file_error_code", offlineCache.getCacheErrorCode());
				result = sqliteDatabase.update("tb_offline_cache_file", cv, where, whereValue);
				L.v(TAG, "updateOfflineCacheFileList","count="+result);
			}
			result = 1;
			// The success mark is set only after the whole loop. An exception in any iteration
			// skips it, and endTransaction then rolls back every update in the batch.
			sqliteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			if(e != null){
				e.printStackTrace();
			}

		} finally {
			sqliteDatabase.endTransaction();
		}
		return result;
	}

	/**
	 * Maps the cursor's current row onto a new OfflineCache, so the caller must have already moved
	 * the cursor onto a row. Every column it reads without a guard must exist in the result set.
	 */
	private OfflineCache getOfflineCacheFileByCursor(Cursor cursor) {

		OfflineCache offlineCache = new OfflineCache();

		offlineCache.setCacheCID(cursor.getLong(cursor.getColumnIndex("cid")));
		offlineCache.setCacheCCID(cursor.getLong(cursor.getColumnIndex("ccid")));
		offlineCache.setCacheVideoId(cursor.getLong(cursor.getColumnIndex("video_id")));
		offlineCache.setCacheName(cursor.getString(cursor.getColumnIndex("offline_cache_file_name")));
		offlineCache.setCacheImageUrl(cursor.getString(cursor.getColumnIndex("offline_cache_file_image_url")));
		offlineCache.setCacheEpisodeNum(cursor.getString(cursor.getColumnIndex("offline_cache_file_episode_num")));
		offlineCache.setCacheAlreadySize(cursor.getLong(cursor.getColumnIndex("offline_cache_file_already_size")));
		offlineCache.setCacheTotalSize(cursor.getLong(cursor.getColumnIndex("offline_cache_file_total_size")));
		offlineCache.setCacheDownloadState(cursor.getInt(cursor.getColumnIndex("offline_cache_file_download_state")));
		offlineCache.setCacheContentType(cursor.getInt(cursor.getColumnIndex("offline_cache_file_content_type")));
		offlineCache.setCacheDefinitionType(cursor.getInt(cursor.getColumnIndex("offline_cache_file_definition_type")));
		offlineCache.setCacheDownloadType(cursor.getInt(cursor.getColumnIndex("offline_cache_file_download_type")));
		offlineCache.setCacheDuration(cursor.getLong(cursor.getColumnIndex("offline_cache_file_duration")));
		offlineCache.setCacheFragmentCount(cursor.getInt(cursor.getColumnIndex("offline_cache_file_fragment_count")));
		offlineCache.setCacheStoragePath(cursor.getString(cursor.getColumnIndex("offline_cache_file_storage")));
		offlineCache.setCacheXYZPlayUrl(cursor.getString(cursor.getColumnIndex("offline_cache_file_xyzplay_url")));
		// getColumnIndex returns -1 for a missing column. The guard lets cursors from a table
		// without this column still map, leaving the field at the OfflineCache default.
		final int index = cursor.getColumnIndex("offline_cache_file_source_image_url");
		if(index > -1){
			offlineCache.setCacheSourceImageUrl(cursor.getString(index));
		}
		offlineCache.setSortIndex(cursor.getInt(cursor.getColumnIndex("offline_cache_file_sort_index")));
		offlineCache.setCacheErrorCode(cursor.getInt(cursor.getColumnIndex("offline_cache_file_error_code")));
		// The stored integer becomes a boolean: 1 gives true and any other value gives false. If
		// the column is absent, the field keeps its default.
		final int isOldDataColumn = cursor.getColumnIndex("offline_cache_file_is_old_data");
		if(isOldDataColumn > -1){
			offlineCache.setCacheIsOldData(cursor.getInt(isOldDataColumn) == 1);
		}

		// Set unconditionally, so every object built from a row is flagged as downloaded and as
		// file-level, whatever its stored download state.
		offlineCache.setCacheIsDownlaod(true);
		offlineCache.setCacheHierarchyType(OfflineCache.CACHE_HIERARCHY_FILE);
		return offlineCache;

	}
}
