package com.evraren.player.activity.personal.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.OfflineCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cache list's status label follows each download state, and a tap on a running one pauses it. */
@RunWith(RobolectricTestRunner.class)
public class CacheListAdatperTest {

	private static OfflineCache movie(int id, int state) {
		OfflineCache cache = new OfflineCache();
		cache.setCacheContentType(1);
		cache.setCacheCID(id);
		cache.setCacheName("影片" + id);
		cache.setCacheDownloadState(state);
		return cache;
	}

	private static TextView status(CacheListAdatper adapter, int position) {
		View row = adapter.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		return (TextView) row.findViewById(R.id.collection_listview_item_download_status_tv);
	}

	@Test
	public void statusFollowsTheDownloadStateAndATapPausesARunningDownload() {
		List<OfflineCache> list = new ArrayList<OfflineCache>(Arrays.asList(movie(1, 1), movie(2, 3), movie(3, 0),
				movie(4, 2)));
		CacheListAdatper adapter = new CacheListAdatper(RuntimeEnvironment.getApplication());
		adapter.setOfflineCacheList(list);
		assertEquals("下载中", status(adapter, 0).getText().toString());
		assertEquals("暂停", status(adapter, 1).getText().toString());
		assertEquals("等待中", status(adapter, 2).getText().toString());
		assertEquals("已完成", status(adapter, 3).getText().toString());

		TextView running = status(adapter, 0);
		running.performClick();
		assertEquals("操作中..", running.getText().toString());
		assertEquals(3, list.get(0).getCacheUserDownloadState());
	}

	@Test
	public void aReportForAnEntryOfAnEarlierLongerListIsIgnored() {
		CacheListAdatper adapter = new CacheListAdatper(RuntimeEnvironment.getApplication());
		OfflineCache third = movie(3, 1);
		third.setCacheCCID(30);
		adapter.setOfflineCacheList(new ArrayList<OfflineCache>(Arrays.asList(movie(1, 1), movie(2, 1), third)));
		List<OfflineCache> shorter = new ArrayList<OfflineCache>(Arrays.asList(movie(4, 1)));
		adapter.setOfflineCacheList(shorter);
		assertEquals(1, adapter.setOfflineCache(third).size());
		assertEquals("影片4", shorter.get(0).getCacheName());
	}
}
