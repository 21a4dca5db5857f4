package com.evraren.player.activity.local;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evraren.player.entity.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SortListUtilTest {

	private static MediaFile file(String name, long modified) {
		MediaFile f = new MediaFile();
		f.setMediaFileNameSuffix(name);
		f.setMediaFileDateModified(modified);
		return f;
	}

	private static List<String> names(List<MediaFile> list) {
		List<String> out = new ArrayList<String>();
		for (MediaFile f : list) {
			out.add(f.getMediaFileNameSuffix());
		}
		return out;
	}

	@Test
	public void byNameGroupsDigitsThenLettersThenOthersAndDropsNamelessFiles() {
		List<MediaFile> list = new ArrayList<MediaFile>(Arrays.asList(file("电影", 1), file("b.mp4", 2),
				file("", 3), file("2.mp4", 4), file("A.mp4", 5), file("10.mp4", 6)));
		SortListUtil.sortList(list, SortListUtil.SORT_NAME_ASC, false);
		assertEquals(Arrays.asList("10.mp4", "2.mp4", "A.mp4", "b.mp4", "电影"), names(list));

		SortListUtil.sortList(list, SortListUtil.SORT_NAME_DESC, false);
		assertEquals(Arrays.asList("电影", "b.mp4", "A.mp4", "2.mp4", "10.mp4"), names(list));
	}

	@Test
	public void byDateAscPutsTheNewestFirstAndDescTheOldest() {
		List<MediaFile> list = new ArrayList<MediaFile>(Arrays.asList(file("old", 100), file("new", 300),
				file("mid", 200)));
		SortListUtil.sortList(list, SortListUtil.SORT_DATE_ASC, false);
		assertEquals(Arrays.asList("new", "mid", "old"), names(list));
		SortListUtil.sortList(list, SortListUtil.SORT_DATE_DESC, false);
		assertEquals(Arrays.asList("old", "mid", "new"), names(list));
	}
}
