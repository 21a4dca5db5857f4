package com.evraren.player.storage;

import android.database.sqlite.SQLiteDatabase;

import com.evraren.player.storage.download.OfflineCacheConfigManager;
import com.evraren.player.util.L;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The versions of fonePlayer.db, its creation and its upgrades, and the video file types the scan
 * takes in.
 */
public class StorageConfig implements IFoneDatabase {

	private static final String TAG = StorageConfig.class.getSimpleName();

	/** The database of the 3.x versions (its own tables: download_task, played, ...). */
	public static final int FONE_DATABASE_VERSION_3_X = 3;

	/** 4.0.x: before the subscription, folder and file tables gained their later columns. */
	public static final int FONE_DATABASE_VERSION_4_0_X = 4;

	/** 4.1.5. */
	public static final int DATABASE_CURRENT_VERSION = 5;

	private static final Set<String> VIDEO_SUFFIXES = new HashSet<String>(Arrays.asList("3gp",
			"avi", "f4v", "flv", "mkv", "mov", "mp4", "m4v", "mpg", "mpeg", "rm", "rmvb", "tp", "ts",
			"wmv", "asf"));

	/** Whether a (lower-case) file suffix, without its dot, is a video type. */
	public static boolean matchVideoFile(String suffix) {
		return suffix != null && VIDEO_SUFFIXES.contains(suffix);
	}

	/**
	 * Creates the current tables, then takes in the offline caches found on the storage (those a
	 * previous install left there).
	 */
	public static void createDatabase(SQLiteDatabase db) {
		createTables(db);
		new OfflineCacheConfigManager().initOfflineCacheDatabase(db);
	}

	public static void upgradeDatabase(SQLiteDatabase db, int oldVersion) {
		L.i(TAG, "upgradeDatabase", "oldVersion=" + oldVersion);
		if (oldVersion <= FONE_DATABASE_VERSION_3_X) {
			createTables(db);
			Upgrade_3_X_DataBaseAdapter.getInstance().upgradeDatabase3_X_To_4_1_0(db);
		} else if (oldVersion == FONE_DATABASE_VERSION_4_0_X) {
			Upgrade_4_X_DataBaseAdapter.getInstance().upgradeDatabase4_0_X_TO_4_1_5(db);
			createTables(db);
		}
	}

	private static void createTables(SQLiteDatabase db) {
		db.execSQL(CREATE_DIRECTORY_TREE_TABLE);
		db.execSQL(CREATE_PLAY_RECORD_TABLE);
		db.execSQL(CREATE_FAVOURITE_TABLE);
		db.execSQL(CREATE_NOTIFICATION_TABLE);
		db.execSQL(CREATE_CUSTOM_CHANNEL_TABLE);
		db.execSQL(CREATE_CONTENT_SUBSCRIBE_TABLE);
		db.execSQL(CREATE_OFFLINE_CACHE_FOLDER_TABLE);
		db.execSQL(CREATE_OFFLINE_CACHE_FILE_TABLE);
		db.execSQL(CREATE_FILE_DOWNLOAD_TABLE);
	}
}
