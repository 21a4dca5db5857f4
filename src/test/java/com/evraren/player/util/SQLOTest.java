package com.evraren.player.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evraren.player.FoneApplication;
import com.evraren.player.db.AironeData;
import com.evraren.player.db.FileData;
import com.evraren.player.db.Settings;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoneApplication.class)
public class SQLOTest {
	@Before
	public void open() {
		SQLO.init(null);
	}

	@After
	public void close() {
		SQLO.close();
	}

	private static FileData file(String url, int type, long ms) {
		FileData fd = new FileData();
		fd.pid = SQLO.getSequence();
		fd.url = url;
		fd.type = type;
		fd.play_ms = ms;
		SQLO.insert(fd);
		return fd;
	}

	@Test
	public void recordsKeepTheirFieldsAndAreCountedDeletedAndUpdatedById() {
		FileData a = file("/mnt/sdcard/a.mp4", 2, 5000000000L);
		file("/mnt/sdcard/b.jpg", 0, 0);
		FileData got = SQLO.selectById(FileData.class, "select * from FileData where url='/mnt/sdcard/a.mp4'");
		assertEquals(a.pid, got.pid);
		assertEquals(2, got.type);
		assertEquals(5000000000L, got.play_ms);
		assertEquals(1, got.scan_times);
		assertEquals(1, SQLO.getCount(FileData.class, "type=?", new String[] { "2" }));
		got.play_ms = 7;
		SQLO.update(got);
		assertEquals(7, SQLO.selectById(FileData.class, "select * from FileData where pid='" + a.pid + "'").play_ms);
		SQLO.delete(got);
		assertEquals(1, SQLO.getCount(FileData.class));
		assertNull(SQLO.selectById(FileData.class, "select * from FileData where url='/mnt/sdcard/a.mp4'"));
	}

	@Test
	public void newerRecordsComeFirstByPid() {
		for (int i = 0; i < 3; i++) {
			AironeData d = new AironeData();
			d.pid = SQLO.getSequence();
			d.url = "http://phone/" + i;
			SQLO.insert(d);
		}
		List<AironeData> list = SQLO.select(AironeData.class, "select * from AironeData order by pid desc");
		assertEquals("http://phone/2", list.get(0).url);
		assertEquals("http://phone/0", list.get(2).url);
	}

	@Test
	public void aSettingKeepsOneValueAndTheTablesSurviveReopening() {
		Settings.setValue("tvlist_path", "/a.txt");
		Settings.setValue("tvlist_path", "/b.txt");
		SQLO.close();
		SQLO.init(null);
		assertEquals("/b.txt", Settings.getValue("tvlist_path"));
		assertEquals(1, SQLO.getCount(Settings.class));
		assertTrue(SQLO.getSequence().compareTo(SQLO.getSequence()) < 0);
	}
}
