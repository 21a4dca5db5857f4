package com.evraren.player.storage.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evraren.player.client.Request;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.storage.OfflineCacheFileDataBaseAdapter;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/**
 * An offline cache added on Wi-Fi is fetched from the backend stand-in: its packet (xyzplay),
 * then each fragment, until it is stored as finished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

	@Test
	public void addedCacheIsDownloadedToTheEnd() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SharedPreferenceModule.init(app);
		StorageModule.init(app);
		Request.initializeInstance(app);

		OfflineCache cache = new OfflineCache();
		cache.setCacheCID(200101);
		cache.setCacheCCID(2001);
		cache.setCacheVideoId(2001);
		cache.setCacheDefinitionType(1);
		cache.setCacheContentType(2);
		cache.setCacheName("长河人家");
		cache.setCacheEpisodeNum("1");
		cache.setCacheXYZPlayUrl("[host]/player/xyzplay?videoid=2001&ccid=2001&clid=2&cid=200101&dfnt=1");
		List<OfflineCache> list = new ArrayList<OfflineCache>();
		list.add(cache);
		StorageModule.getInstance().addCacheList(list);

		OfflineCache stored = null;
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			stored = OfflineCacheFileDataBaseAdapter.getInstance().getOfflineCacheFileByCID(200101);
			if (stored != null && stored.getCacheDownloadState() == 2) {
				break;
			}
			Thread.sleep(20);
		}
		assertEquals(2, stored.getCacheDownloadState());
		assertEquals(2, stored.getCacheFragmentCount());
		assertEquals(2 * 64 * 1024, stored.getCacheTotalSize());
		assertEquals(64 * 1024, new File(stored.getCacheStoragePath(), "1.fem").length());
	}
}
