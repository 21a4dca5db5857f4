package com.evraren.player.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evraren.player.entity.Download;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.util.SystemUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The fonePlayer.db schema the adapters rely on, and its upgrade from 4.0.x.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest implements IFoneDatabase {

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		SharedPreferenceModule.init(mApp);
		SystemUtil.init(mApp);
		OperateDataBaseTemplate.init(mApp);
	}

	private static OfflineCache cache(long cid, int definition, String name) {
		OfflineCache cache = new OfflineCache();
		cache.setCacheCID(cid);
		cache.setCacheCCID(7);
		cache.setCacheDefinitionType(definition);
		cache.setCacheName(name);
		cache.setCacheXYZPlayUrl("[host]/player/xyzplay?cid=" + cid);
		return cache;
	}

	@Test
	public void offlineCacheFileIsOneRowPerEpisodeAndDefinition() {
		List<OfflineCache> list = new ArrayList<OfflineCache>();
		list.add(cache(11, 1, "first"));
		list.add(cache(11, 2, "other definition"));
		list.add(cache(11, 1, "added again"));
		OfflineCacheFileDataBaseAdapter adapter = OfflineCacheFileDataBaseAdapter.getInstance();
		adapter.addOfflineCacheFileList(list);
		assertEquals(2, adapter.getOfflineCacheFileCount());
		Set<String> names = new HashSet<String>();
		for (OfflineCache stored : adapter.getOfflineCacheFileListByCCID(7, 8)) {
			names.add(stored.getCacheName());
		}
		assertEquals(new HashSet<String>(Arrays.asList("first", "other definition")), names);
	}

	@Test
	public void fileDownloadIsKeptByUrlWithItsFlags() {
		Download download = new Download();
		download.setDownloadUrl("http://v.media.example/vi/media/app.apk");
		download.setDownloadFileName("app");
		download.setDownloadIsInstall(true);
		download.setDownloadTotalSize(1234);
		FileDownloadDataBaseAdapter adapter = FileDownloadDataBaseAdapter.getInstance();
		assertEquals(1, adapter.addDownload(download));
		assertEquals(-1, adapter.addDownload(download));
		Download stored = adapter.getDownload(download.getDownloadUrl());
		assertEquals("app", stored.getDownloadFileName());
		assertEquals(1234, stored.getDownloadTotalSize());
		assertEquals(true, stored.getDownloadIsInstall());
	}

	@Test
	public void fileDownloadListKeepsTheSwitchNetworkFlag() {
		Download download = new Download();
		download.setDownloadUrl("http://v.media.example/vi/media/switch.apk");
		download.setDownloadIsSupportSwitchNetwork(true);
		FileDownloadDataBaseAdapter adapter = FileDownloadDataBaseAdapter.getInstance();
		assertEquals(1, adapter.addDownload(download));
		assertEquals(true, adapter.getDownloadList(7).get(0).getDownloadIsSupportSwitchNetwork());
	}
	@Test
	public void theDatabaseCopyStaysInTheAppsOwnFolder() throws Exception {
		java.lang.reflect.Field context = StorageModule.class.getDeclaredField("sContext");
		context.setAccessible(true);
		context.set(null, mApp);
		mApp.openOrCreateDatabase("fonePlayer.db", 0, null).close();
		StorageModule.getInstance().copyDataBaseToSdCard();
		assertEquals(true, new java.io.File(mApp.getExternalFilesDir(null), "100tv/foneplayer.db").isFile());
	}

	@Test
	public void databaseOf40xIsUpgradedKeepingItsRows() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath("fonePlayer.db"), null);
		old.execSQL("CREATE TABLE tb_content_subscribe (content_subscribe_id INTEGER PRIMARY KEY, "
				+ "content_subscribe_name TEXT, content_subscribe_url TEXT, content_subscribe_time INTEGER)");
		old.execSQL("INSERT INTO tb_content_subscribe VALUES (5, 'news', 'u', 1000)");
		old.execSQL(CREATE_OFFLINE_CACHE_FOLDER_TEMPORARY_TABLE_4_0_X_TO_4_1_0.replace("_back_up", ""));
		old.execSQL(CREATE_OFFLINE_CACHE_FILE_TEMPORARY_TABLE_4_0_X_TO_4_1_5.replace("_back_up", ""));
		old.execSQL("INSERT INTO tb_offline_cache_file (id, cid, ccid, offline_cache_file_name, "
				+ "offline_cache_file_download_state) VALUES (1, 31, 3, 'ep', 2)");
		old.execSQL("CREATE TABLE tb_offline_cache_fragment (cid INTEGER)");
		old.setVersion(StorageConfig.FONE_DATABASE_VERSION_4_0_X);
		old.close();

		OperateDataBaseTemplate template = OperateDataBaseTemplate.getInstance();
		template.open();
		Cursor subscribe = template.select("select * from tb_content_subscribe");
		Cursor file = template.select("select * from tb_offline_cache_file");
		template.close();
		assertEquals(1, subscribe.getCount());
		subscribe.moveToFirst();
		assertEquals("news", subscribe.getString(subscribe.getColumnIndex("content_subscribe_name")));
		assertEquals("", subscribe.getString(subscribe.getColumnIndex("content_subscribe_program_id")));
		assertEquals(1, file.getCount());
		file.moveToFirst();
		assertEquals("ep", file.getString(file.getColumnIndex("offline_cache_file_name")));
		assertEquals(1, file.getInt(file.getColumnIndex("offline_cache_file_is_old_data")));
		subscribe.close();
		file.close();
	}

	@Test
	public void databaseOf3xIsUpgradedKeepingItsPlayRecords() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath("fonePlayer.db"), null);
		old.execSQL("CREATE TABLE played (cid TEXT, url TEXT, localMedia_type INTEGER, type TEXT, name TEXT, "
				+ "image_url TEXT, played_time INTEGER, media_time INTEGER, create_time INTEGER, isVip INTEGER, "
				+ "delete_url TEXT, share_url TEXT)");
		old.execSQL("INSERT INTO played VALUES (NULL, '/sdcard/clip.mp4', 3, NULL, 'clip', '', 5, 50, 900, 0, '', '')");
		old.execSQL("INSERT INTO played VALUES ('31', 'http://v.media.example:80/vi/play?videoid=5&ccid=3&cid=31', 0, '电影', "
				+ "'film', '', 60, 600, 1000, 0, '', '')");
		old.setVersion(StorageConfig.FONE_DATABASE_VERSION_3_X);
		old.close();

		OperateDataBaseTemplate template = OperateDataBaseTemplate.getInstance();
		template.open();
		Cursor record = template.select("select * from tb_play_record");
		template.close();
		assertEquals(2, record.getCount());
		record.moveToLast();
		assertEquals("film", record.getString(record.getColumnIndex("play_record_name")));
		record.close();
	}
}
