/*
 * Migrates a 4.0.x database and its offline-cache files on disk to the 4.1.5 layout, driven by one
 * call to upgradeDatabase4_0_X_TO_4_1_5 with an open database. Finished cache entries are merged
 * first: their old config directory is deleted, each fragment is pointed at a path under the
 * entry's storage root, a config file is saved and the rows are updated. Next, several tables are
 * rebuilt by copying them into a backup table, dropping and recreating them, then copying the rows
 * back with filler values for the new columns. Last, unfinished entries lose their fragment and
 * config directories, the fragment table is dropped, and the entries are written back and handed
 * to OfflineCacheModule.
 */
package com.evraren.player.storage;

import android.database.sqlite.SQLiteDatabase;

import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.OfflineCacheFragment;
import com.evraren.player.storage.download.DownloadUtil;
import com.evraren.player.storage.download.OfflineCacheConfigManager;
import com.evraren.player.storage.download.OfflineCachePacketDownloadManager;
import com.evraren.player.util.L;

import java.io.File;
import java.util.List;

/**
 * Stateless apart from the shared config manager, so a single instance serves every upgrade call.
 */
public class Upgrade_4_X_DataBaseAdapter implements IFoneDatabase {

	private static final String TAG = Upgrade_4_X_DataBaseAdapter.class.getSimpleName();

	/**
	 * Created eagerly and the constructor is private, so getInstance always returns this same
	 * object.
	 */
	private static final Upgrade_4_X_DataBaseAdapter mInstance = new Upgrade_4_X_DataBaseAdapter();

	/**
	 * Used only by the finished-list pass, to write one config file per migrated entry.
	 */
	private OfflineCacheConfigManager mOfflineCacheConfigManager = new OfflineCacheConfigManager();

	private Upgrade_4_X_DataBaseAdapter() {
	}

	public static Upgrade_4_X_DataBaseAdapter getInstance() {
		return mInstance;
	}

	/**
	 * The finished list is merged before the tables are rebuilt and the unfinished list after
	 * them, so each merge sees the schema of its own stage.
	 */
	public void upgradeDatabase4_0_X_TO_4_1_5(SQLiteDatabase sqLiteDatabase) {
		String method = "upgradeDatabase4_0_X_TO_4_1_5";
		L.v(TAG, method, "start");
		upgradeOfflineCacheFinishList(sqLiteDatabase);
		upgradeTable(sqLiteDatabase);
		upgradeOfflineCacheUnFinishList(sqLiteDatabase);
	}

	/**
	 * Any exception stops the remaining steps here and is only logged, so the caller still goes on
	 * to the unfinished list. upgradeOfflineCacheFolderTable has no catch of its own, so a failure
	 * there also skips the file, subscribe and download steps.
	 */
	private void upgradeTable(SQLiteDatabase sqliteDatabase) {
		String method = "upgradeTable";
		L.v(TAG, method, "start");
		try {
			// 升级offlineCacheFolder表
			upgradeOfflineCacheFolderTable(sqliteDatabase);
			// 升级offlineCache表
			upgradeOfflineCacheFileTable(sqliteDatabase);
			upgradeContentSubscribeTable(sqliteDatabase);
			// The download table is dropped and recreated empty, so rows it held before are not
			// carried over.
			String tempTable = "DROP TABLE IF EXISTS 'tb_file_download';";
			L.v(TAG, method, "sql=" + tempTable);
			sqliteDatabase.execSQL(tempTable);

			String fileDownloadTable = CREATE_FILE_DOWNLOAD_TABLE;
			L.v(TAG, method, "create table filedownload=" + fileDownloadTable);
			sqliteDatabase.execSQL(fileDownloadTable);
		} catch (Exception e) {
			L.v(TAG, method, "e=" + e);
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * SELECT * into the backup only works while the backup table has the same column count as the
	 * old table. The copy back lists old columns by name and appends three constants for the new
	 * ones.
	 */
	private void upgradeContentSubscribeTable(SQLiteDatabase sqliteDatabase) {
		String method = "upgradeContentSubscribeTable";
		String sql;
		sql = CREATE_CONTENT_SUBSCRIBE_TEMPORARY_TABLE_4_0_X_TO_4_1_0;
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);
		sql = "INSERT INTO tb_content_subscribe_back_up SELECT * FROM tb_content_subscribe;";
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);
		sql = "DROP TABLE tb_content_subscribe;";
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);
		sql = CREATE_CONTENT_SUBSCRIBE_TABLE;
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);

		// The last three values fill the new columns with an empty string and two zeros for every
		// migrated row.
		sql = "INSERT INTO tb_content_subscribe SELECT content_subscribe_id,content_subscribe_name,content_subscribe_url,content_subscribe_time,'',0,0 FROM tb_content_subscribe_back_up;";
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);
		sql = "DROP TABLE tb_content_subscribe_back_up;";
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);
	}

	private void upgradeOfflineCacheFolderTable(SQLiteDatabase sqliteDatabase) {
		String method = "upgradeOfflineCacheFolderTable";
		String sql;
		sql = CREATE_OFFLINE_CACHE_FOLDER_TEMPORARY_TABLE_4_0_X_TO_4_1_0;
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);

		sql = "INSERT INTO tb_offline_cache_folder_back_up SELECT * FROM tb_offline_cache_folder;";
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);

		sql = "DROP TABLE tb_offline_cache_folder;";
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);

		sql = CREATE_OFFLINE_CACHE_FOLDER_TABLE;
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);

		// The two trailing empty strings fill the folder table's new columns; the other columns
		// keep their old values by name.
		sql = "INSERT INTO tb_offline_cache_folder SELECT id,cid,ccid,video_id,offline_cache_folder_name,offline_cache_folder_image_url,offline_cache_folder_episode_num,offline_cache_folder_episode_update_info,offline_cache_folder_content_type,offline_cache_folder_xyzplay_url,offline_cache_folder_drama_url,offline_cache_folder_create_time,'','' FROM tb_offline_cache_folder_back_up;";
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);

		sql = "DROP TABLE tb_offline_cache_folder_back_up;";
		L.v(TAG, method, "sql=" + sql);
		sqliteDatabase.execSQL(sql);
	}

	private void upgradeOfflineCacheFileTable(SQLiteDatabase sqliteDatabase) {
		String method = "upgradeOfflineCacheFileTable";
		String sql;
		// This method catches its own errors, so a failure while rebuilding the file table still
		// lets upgradeTable move on to the subscribe table.
		try {
			sql = CREATE_OFFLINE_CACHE_FILE_TEMPORARY_TABLE_4_0_X_TO_4_1_5;
			L.v(TAG, method, "sql=" + sql);
			sqliteDatabase.execSQL(sql);

			sql = "INSERT INTO tb_offline_cache_file_back_up SELECT * FROM tb_offline_cache_file;";
			L.v(TAG, method, "sql=" + sql);
			sqliteDatabase.execSQL(sql);

			sql = "DROP TABLE tb_offline_cache_file;";
			L.v(TAG, method, "sql=" + sql);
			sqliteDatabase.execSQL(sql);

			sql = CREATE_OFFLINE_CACHE_FILE_TABLE;
			L.v(TAG, method, "sql=" + sql);
			sqliteDatabase.execSQL(sql);

			// The final constant 1 is written into the new last column of every copied row.
			sql = "INSERT INTO tb_offline_cache_file SELECT id,cid,ccid,video_id,offline_cache_file_name,offline_cache_file_image_url,offline_cache_file_episode_num,offline_cache_file_already_size,offline_cache_file_total_size,offline_cache_file_download_state,offline_cache_file_content_type,offline_cache_file_definition_type,offline_cache_file_download_type,offline_cache_file_duration,offline_cache_file_fragment_count,offline_cache_file_storage,offline_cache_file_xyzplay_url,offline_cache_file_sort_index,offline_cache_file_error_code,offline_cache_file_create_time,1 FROM tb_offline_cache_file_back_up;";
			L.v(TAG, method, "sql=" + sql);
			sqliteDatabase.execSQL(sql);

			sql = "DROP TABLE tb_offline_cache_file_back_up;";
			L.v(TAG, method, "sql=" + sql);
			sqliteDatabase.execSQL(sql);
		} catch (Exception e) {
			L.e(TAG, method, "error=" + e);
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears on-disk data for unfinished entries and drops the fragment table. Each entry's
	 * storage path is then rewritten in memory only; saving it is left to the caller.
	 */
	public void deleteOfflineCacheUnFinishData(SQLiteDatabase sqliteDatabase, List<OfflineCache> offlineCacheList) {
		String method = "deleteOfflineCacheUnFinishData";
		for (OfflineCache offlineCache : offlineCacheList) {
			// The config directory name joins name, episode number and CID with no separator, so
			// root "/sd/c", name "A", episode 3 and CID 42 give "/sd/c/A342".
			String storagePath = offlineCache.getCacheStoragePath() + File.separator + offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum() + offlineCache.getCacheCID();
			List<OfflineCacheFragment> offlineCacheFragmentList = offlineCache.getOfflineCacheFragmentList();
			L.v(TAG, method, "offlineCacheFragmentList.size=" + (offlineCacheFragmentList != null ? offlineCacheFragmentList.size() : 0));
			// A null or empty fragment list skips fragment cleanup, and the config directory is
			// still deleted.
			if (offlineCacheFragmentList != null && offlineCacheFragmentList.size() > 0) {
				for (OfflineCacheFragment fragment : offlineCacheFragmentList) {
					String fragmentInitialStoragePath = offlineCache.getCacheStoragePath() + File.separator + fragment.getCacheFragmentUrlMD5();
					L.v(TAG, method, "fragmentPath=" + fragmentInitialStoragePath);
					DownloadUtil.deleteDirectory(fragmentInitialStoragePath);
				}
			}
			L.v(TAG, method, "configPath=" + storagePath);
			DownloadUtil.deleteDirectory(storagePath);
			// The new path is computed while the entry still holds its old root, so the setter
			// must come after this call.
			String offlineCacheFileStoragePath = OfflineCachePacketDownloadManager.getInstance().getOfflineCacheFileStoragePath(offlineCache.getCacheStoragePath(), offlineCache);
			L.v(TAG, method, "offlineCachePath=" + offlineCacheFileStoragePath);
			offlineCache.setCacheStoragePath(offlineCacheFileStoragePath);
		}
		String sql;
		// Runs once, after every entry's directories are gone. IF EXISTS keeps a repeated run from
		// failing.
		sql = "DROP TABLE IF EXISTS 'tb_offline_cache_fragment';";
		L.v(TAG, "upgradeTable", "deleteTable=" + sql);
		sqliteDatabase.execSQL(sql);
	}

	/**
	 * Finished entries keep their fragments. Only the config directory is deleted, and a new
	 * config file is saved with the rewritten paths.
	 */
	public void upgradeOfflineCacheFinishList(SQLiteDatabase sqliteDatabase) {
		List<OfflineCache> offlineCacheFinishList = OfflineCacheModule.getInstance().mergeCacheFileFinishList(sqliteDatabase);
		L.v(TAG, "upgradeOfflineCacheFinishList", "offlineCacheFinishList.size=" + offlineCacheFinishList.size());
		for (OfflineCache offlineCache : offlineCacheFinishList) {
			String storagePath = offlineCache.getCacheStoragePath() + File.separator + offlineCache.getCacheName() + offlineCache.getCacheEpisodeNum() + offlineCache.getCacheCID();
			L.v(TAG, "upgradeOfflineCacheFinishList", "configPath=" + storagePath);
			DownloadUtil.deleteDirectory(storagePath);
			String offlineCacheFileStoragePath = OfflineCachePacketDownloadManager.getInstance().getOfflineCacheFileStoragePath(offlineCache.getCacheStoragePath(), offlineCache);
			int fragmentCount = 0;
			float cacheTotalSize = 0;
			// Fragment paths are built from the old root, before the entry's root is replaced
			// below.
			for (OfflineCacheFragment fragment : offlineCache.getOfflineCacheFragmentList()) {
				String offlineCacheFragmentStoragePath = offlineCache.getCacheStoragePath() + File.separator + fragment.getCacheFragmentUrlMD5();
				L.v(TAG, "getOfflineCacheFragmentListByCID", "fragmentStoragePath=" + offlineCacheFragmentStoragePath);
				fragment.setCacheFragmentStoragePath(offlineCacheFragmentStoragePath);
				// Each fragment adds 100, so three fragments give a percent value of 300 and a
				// fragment count of 3.
				cacheTotalSize += 100;
				fragmentCount++;
			}
			offlineCache.setCacheStoragePath(offlineCacheFileStoragePath);
			offlineCache.setCacheIsOldData(true);
			offlineCache.setCachePercentNum(cacheTotalSize);
			offlineCache.setCacheFragmentCount(fragmentCount);
			// Saved after every field is set, so the config file holds the new path and totals.
			// The database rows are then updated in one batch after the loop.
			mOfflineCacheConfigManager.saveOfflineCacheFileConfig(offlineCache);
		}
		OfflineCacheFileDataBaseAdapter.getInstance().updateOfflineCacheFileList(sqliteDatabase, offlineCacheFinishList);
	}

	/**
	 * Directory cleanup and the fragment-table drop run even for an empty list. Rows are updated
	 * and the entries are added to the module only when at least one entry exists.
	 */
	public void upgradeOfflineCacheUnFinishList(SQLiteDatabase sqliteDatabase) {
		List<OfflineCache> offlineCacheUnFinishList = OfflineCacheModule.getInstance().mergeCacheFileUnFinishList(sqliteDatabase);
		deleteOfflineCacheUnFinishData(sqliteDatabase, offlineCacheUnFinishList);
		if (offlineCacheUnFinishList.size() > 0) {
			L.v(TAG, "upgradeDatabase4_0_X_TO_4_1_0", "offlineCacheUnFinishList.size=" + offlineCacheUnFinishList.size());
			OfflineCacheFileDataBaseAdapter.getInstance().updateOfflineCacheFileList(sqliteDatabase, offlineCacheUnFinishList);
			OfflineCacheModule.getInstance().addCacheList(offlineCacheUnFinishList);
		}
	}
}
