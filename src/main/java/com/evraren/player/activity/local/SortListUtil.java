/*
 * Static helpers that sort lists of media files and play records in place. A name sort splits the
 * list into three groups by the first character of the name: digits, then ASCII letters, then
 * everything else. Each group is sorted with CollatorComparator and the groups are joined back.
 * Date sorts compare either the file's modification time on disk or a stored timestamp. The three
 * group lists are static scratch fields that divisiveList fills and sortList clears, so two name
 * sorts must not run at the same time.
 */
package com.evraren.player.activity.local;

import android.text.TextUtils;

import com.evraren.player.entity.MediaFile;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortListUtil {
	
	public static final int SORT_NAME_ASC = 0;
	public static final int SORT_NAME_DESC = 1;
	public static final int SORT_DATE_ASC = 2;
	public static final int SORT_DATE_DESC = 3;

	private static List<MediaFile> numList;
	private static List<MediaFile> letterList;
	private static List<MediaFile> normalList;
	private static String TAG = "SortListUtil";

	public static void sortList(List<MediaFile> list, int orderType, boolean isLocalfolder){
		divisiveList(list);
		
		CollatorComparator fileNameComparator = new CollatorComparator();
		
		switch(orderType){
		case SORT_NAME_ASC:
			Collections.sort(numList, fileNameComparator);
			Collections.sort(letterList, fileNameComparator);
			Collections.sort(normalList,fileNameComparator);
			// Items with an empty name suffix are skipped by divisiveList and so drop out of the
			// list after the clear. For example, "2a", "b" and "_c" come back in that group order.
			list.clear();
			list.addAll(numList);
			list.addAll(letterList);
			list.addAll(normalList);
			break;
		case SORT_NAME_DESC:
			Collections.sort(numList, fileNameComparator);
			Collections.sort(letterList, fileNameComparator);
			Collections.sort(normalList,fileNameComparator);
			list.clear();
			list.addAll(numList);
			list.addAll(letterList);
			list.addAll(normalList);
			// Reversing the joined list puts the other-character group first, then letters, then
			// digits, each in descending order.
			Collections.reverse(list);
			break;
		// A newer first file returns -1 here, so this branch puts the newest files first, and
		// SORT_DATE_DESC below puts the oldest first.
		case SORT_DATE_ASC:
			if(isLocalfolder){
				Collections.sort(list, new Comparator<MediaFile>() {
					@Override
					public int compare(MediaFile object1, MediaFile object2) {
						// File.lastModified gives 0 for a missing file, so such entries count as
						// oldest. Using the sign of the long difference avoids the overflow that
						// casting it to int could cause.
						long time = new File(object1.getMediaFilePath()).lastModified() - new File(object2.getMediaFilePath()).lastModified();
						return time > 0 ? -1 : time < 0 ? 1 : 0;
					}
				});
			}else{
				Collections.sort(list, new Comparator<MediaFile>() {
					@Override
					public int compare(MediaFile object1, MediaFile object2) {
						long time = object1.getMediaFileDateModified() - object2.getMediaFileDateModified();
						return time > 0 ? -1 : time < 0 ? 1 : 0;
					}
				});
			}
			break;
		case SORT_DATE_DESC:
			if(isLocalfolder){
				Collections.sort(list, new Comparator<MediaFile>() {
					@Override
					public int compare(MediaFile object1, MediaFile object2) {
						long time = new File(object1.getMediaFilePath()).lastModified() - new File(object2.getMediaFilePath()).lastModified();
						return time > 0 ? 1 : time < 0 ? -1 : 0;
					}
				});
			}else{
				Collections.sort(list, new Comparator<MediaFile>() {
					@Override
					public int compare(MediaFile object1, MediaFile object2) {
						long time = object1.getMediaFileDateModified() - object2.getMediaFileDateModified();
						return time > 0 ? 1 : time < 0 ? -1 : 0;
					}
				});
			}
			break;
		}
		// Nulls the scratch groups so they no longer hold references to the media files.
		numList = null;
		letterList = null;
		normalList = null;
	}
	
	public static void sortEncryptList(List<MediaFile> list, int orderType){
		
		// SORT_DATE_DESC puts the newest encrypt time first; any other order value sorts from the
		// oldest, and every comparison is logged.
		if(orderType == SORT_DATE_DESC){
			Collections.sort(list, new Comparator<MediaFile>() {
				@Override
				public int compare(MediaFile object1, MediaFile object2) {
					long time = object1.getMediaFileEncryptTime() - object2.getMediaFileEncryptTime();
					L.i(TAG, "time1:" + object1.getMediaFileEncryptTime());
					L.i(TAG, "time2:" + object2.getMediaFileEncryptTime());
					return time > 0 ? -1 : time < 0 ? 1 : 0;
				}
			});
		}else{
			Collections.sort(list, new Comparator<MediaFile>() {
				@Override
				public int compare(MediaFile object1, MediaFile object2) {
					long time = object1.getMediaFileEncryptTime() - object2.getMediaFileEncryptTime();
					return time > 0 ? 1 : time < 0 ? -1 : 0;
				}
			});
		}
		
	}
	
	/**
	 * Character.isDigit also accepts non-ASCII digits, while the letter test is ASCII only, so a
	 * name starting with an accented or CJK letter goes to normalList.
	 */
	private static void divisiveList(List<MediaFile> list){
		numList = new ArrayList<MediaFile>();
		letterList = new ArrayList<MediaFile>();
		normalList = new ArrayList<MediaFile>();
		char letter;
		for(int i=0; i<list.size(); i++){
			MediaFile mediaFile = list.get(i);
			String name = mediaFile.getMediaFileNameSuffix();
			if(TextUtils.isEmpty(name)){
				continue;
			}
			
			letter = name.charAt(0);
			
			boolean num = Character.isDigit(letter);
			if (num) {
				numList.add(mediaFile);
			} else if ((letter >= 'A' && letter <= 'Z')
					|| (letter >= 'a' && letter <= 'z')) {
				letterList.add(mediaFile);
			} else {
				normalList.add(mediaFile);
			}
		}
	}
	
	/**
	 * Sorts records with the newest creation time first.
	 */
	public static void sortHistoryRecord(List<PlayRecord> list){
		Collections.sort(list, new Comparator<PlayRecord>() {
			@Override
			public int compare(PlayRecord object1, PlayRecord object2) {
				long time = object1.getPlayRecordCreateTime() - object2.getPlayRecordCreateTime();
				return time > 0 ? -1 : time < 0 ? 1 : 0;
			}
		});
	}
}
