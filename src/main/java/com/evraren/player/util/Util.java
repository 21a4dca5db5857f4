/*
 * Classifies file names by extension as video, audio or picture, and manages PNG thumbnails of
 * videos. A FileData row maps a url to a pid, and the pid names the PNG under file_dir. getBitmap
 * serves a thumbnail from that cache when the file exists; otherwise it extracts one through
 * FonePlayer and caches it on a background thread. saveAironeRecord keeps a short AironeData
 * history with thumbnails and asks FormContext to refresh. saveLocalMediaPlayRecord stores a play
 * position, and parseMillSeconds formats durations as hh:mm:ss.
 */
package com.evraren.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evraren.player.FonePlayer;
import com.evraren.player.FoneTv;
import com.evraren.player.FormContext;
import com.evraren.player.TagFoneBitMap;
import com.evraren.player.db.AironeData;
import com.evraren.player.db.FileData;
import com.evraren.player.message.Enums.MEDIA;
import com.evraren.player.message.Event;
import com.evraren.player.message.Fone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Util {
	private static final String TAG = "Util";

	/**
	 * Each list starts and ends with a dot, so a lookup of ".ext." matches only a whole extension.
	 */
	public static String media_ext = ".3gp.avi.f4v.flv.mkv.mov.mp4.mpg.mpeg.rm.rmvb.tp.ts.wmv.asf.";
	public static String audio_ext = ".ape.flac.mp3.vqf.wav.wma.amr.";
	public static String picture_ext = ".png.jpeg.jpg.bmp.";

	public static boolean isVideoFile(String path) {
		boolean result = false;
		int index = path.lastIndexOf('.');
		if (index > -1) {
			String ext = path.substring(index);
			// The extension keeps its leading dot and gets a trailing one. For "clip.MP4" the
			// lookup is ".mp4.", which is found. A name ending in ".mp" looks up ".mp.", which is
			// not found even though ".mp4" begins with ".mp". A name with no dot returns false.
			if (media_ext.indexOf(ext.toLowerCase() + ".") > -1) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isAudio(String path) {
		boolean result = false;
		int index = path.lastIndexOf('.');
		if (index > -1) {
			String ext = path.substring(index);
			if (audio_ext.indexOf(ext.toLowerCase() + ".") > -1) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isPicture(String path) {
		boolean result = false;
		int index = path.lastIndexOf('.');
		if (index > -1) {
			String ext = path.substring(index);
			if (picture_ext.indexOf(ext.toLowerCase() + ".") > -1) {
				result = true;
			}
		}
		return result;
	}

	public static boolean isMediaFile(String path) {
		return isVideoFile(path) || isAudio(path) || isPicture(path);
	}

	/**
	 * Returns true if this directory or any subdirectory holds a media file. Plain files at each
	 * level are checked before recursing, and the search stops at the first hit. A null listing,
	 * as for a non-directory or an unreadable one, gives false.
	 */
	public static boolean isContainsMediaFolder(File pathname) {
		boolean result = false;
		File[] files = pathname.listFiles();
		if (files == null) {
			return result;
		} else {
			for (File f : files) {
				if (!f.isDirectory() && isMediaFile(f.getName())) {
					return true;
				}
			}
			for (File f : files) {
				if (f.isDirectory() && isContainsMediaFolder(f)) {
					return true;
				}
			}
		}
		return result;
	}

	static final String file_dir = "/data/data/com.evraren.player/thumbnil";

	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Returns the cached PNG path for a url that has a FileData row. It returns null when no row
	 * exists or the query throws, and it does not check whether the file exists.
	 */
	private static String getBitmapPathFromDB(String url) {
		try {
			FileData data = SQLO.selectById(FileData.class,
					"select * from FileData where url='" + escapeSql(url) + "'");
			if (data != null) {
				return getBitmapPath(data.pid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Object getBitmapFromDBSQL(Class clazz, String sql) {
		Object result = null;
		try {
			result = SQLO.selectById(clazz, sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The cache file name is the row's pid plus ".png", directly under file_dir.
	 */
	public static String getBitmapPath(String pid) {
		return file_dir + "/" + pid + ".png";
	}

	public static Bitmap getBitmap(final String url) {
		try {
			L.i("getBitmap:" + url);
			String cache_path = getBitmapPathFromDB(url);
			if (cache_path != null) {
				L.i("getBitmap from cache:" + cache_path);
				// A row whose PNG is gone is deleted, and the code falls through to extract the
				// thumbnail again.
				if (new File(cache_path).exists()) {
					return BitmapFactory.decodeFile(cache_path);
				} else {
					SQLO.execute("delete  from FileData where url='" + escapeSql(url)
							+ "'");
				}
			}
			// Extracts a frame sized by UIUtil's design scaling of 320×320.
			TagFoneBitMap tag = (TagFoneBitMap) FonePlayer
					.fone_media_player_get_thumbnail_from_video(url, -1,
							16,
							UIUtil.getDesignWidth(320),
							UIUtil.getDesignHeight(320));
			if (tag != null && tag.m_bitmap != null) {
				final Bitmap bitmap = (Bitmap) tag.m_bitmap;
				// Saving runs on a new thread so the caller gets the bitmap at once, before its
				// row and file exist.
				new Thread() {
					public void run() {
						toSaveBitmap(url, bitmap);
					}
				}.start();
				return bitmap;
			} else {
				// When extraction fails, a VIDEO row with no thumbnail file is still recorded. A
				// later getBitmap for the same url then finds no file, deletes the row and tries
				// again.
				FileData fd = new FileData();
				fd.pid = SQLO.getSequence();
				fd.url = url;
				fd.type = MEDIA.VIDEO.ordinal();
				try {
					SQLO.insert(fd);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			L.e("getBitmap scan bitmap error:" + e.toString());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Records the url under a fresh pid, then writes the bitmap as that pid's PNG.
	 */
	private static void toSaveBitmap(String path, Bitmap bitmap) {
		FileData fd = new FileData();
		fd.pid = SQLO.getSequence();
		fd.url = path;
		// Urls starting with "http" are typed WEB_VIDEO; all others are typed VIDEO.
		if (path.startsWith("http")) {
			fd.type = MEDIA.WEB_VIDEO.ordinal();
		} else {
			fd.type = MEDIA.VIDEO.ordinal();
		}
		// scan_times of 3 keeps the row out of VideoScanner.Start, which selects only VIDEO rows
		// below 3.
		fd.scan_times = 3;
		try {
			// If the insert fails, no file is written, so no PNG exists without a row.
			SQLO.insert(fd);
		} catch (Exception e1) {
			return;
		}

		File fdir = new File(file_dir);
		if (!fdir.exists()) {
			// mkdir creates only the last directory level.
			fdir.mkdir();
		}
		File f = new File(Util.getBitmapPath(fd.pid));
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void testSave() {
		String[] urls = {
				"http://127.0.0.1:9999/smb://192.168.3.205/Users/Public/Videos/Sample Videos/Wildlife.wmv", };
		for (String url : urls) {
			saveAironeRecord(url, 1000, "abcdefghizklmnopqrstuvwxyz",
					MEDIA.VIDEO);
		}
	}

	/**
	 * Runs entirely on a new thread and returns at once. The history trim runs first, then the new
	 * record, then the refresh message.
	 */
	public static void saveAironeRecord(final String url, final long play_ms,
			final String name, final MEDIA type) {

		new Thread() {
			public void run() {
				try {
					List<AironeData> list = SQLO.select(AironeData.class,
							"select * from AironeData order by pid desc ");
					// Drop any earlier record of this url and everything past the ten newest.
					for (int i = list.size() - 1; i > -1; i--) {
						L.i("save airone data delete data url:"
								+ list.get(i).url);
						// Rows come ordered by pid descending, and index 9 is the tenth. Rows past
						// it, plus any earlier row of this url, are deleted, so at most ten older
						// rows remain beside the new one.
						if (list.get(i).url.equals(url) || i > 9) {
							SQLO.delete(list.get(i));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String pid = SQLO.getSequence();
				AironeData ad = new AironeData();
				ad.pid = pid;
				ad.name = name;
				ad.play_ms = play_ms;
				ad.type = type.ordinal();
				ad.url = url;
				// A record is inserted only for VIDEO type, and only after its thumbnail PNG has
				// been written. Other types, or a failed extraction or write, send the refresh
				// without a new row.
				if (type == MEDIA.VIDEO) {
					TagFoneBitMap tag = (TagFoneBitMap) FonePlayer
							.fone_media_player_get_thumbnail_from_video(url, -1,
									16,
									UIUtil.getDesignWidth(320),
									UIUtil.getDesignHeight(320));

					File fdir = new File(file_dir);
					if (!fdir.exists()) {
						fdir.mkdir();
					}
					String path = getBitmapPath(pid);
					L.i("save airone data: path:" + path + " ms:"
							+ ad.play_ms + " title:" + name);
					if (tag != null && tag.m_bitmap != null) {
						L.i("save airone data: bitmap not null ");

						Bitmap bitmap = (Bitmap) tag.m_bitmap;
						File f = new File(path);
						try {
							f.createNewFile();
							FileOutputStream fOut = new FileOutputStream(f);
							try {
								bitmap.compress(Bitmap.CompressFormat.PNG, 100,
										fOut);
								fOut.flush();
							} finally {
								// Closing in finally releases the stream even when compress or
								// flush throws.
								fOut.close();
							}
							try {
								SQLO.insert(ad);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Set and sent in every case, including when no record was inserted.
				Fone.hasAironeData = true;
				FoneTv.sendMessage(FormContext.class,
						Event.REQ_FORM_AIRONE_DATA_REFRESH);
			}
		}.start();
	}

	/**
	 * 3,600,000 ms in one hour.
	 */
	static int hourMillis = 1000 * 60 * 60;
	/**
	 * One shared buffer is cleared and reused on each call.
	 */
	static StringBuffer sb = new StringBuffer();

	/**
	 * Splits millis into whole hours, minutes and seconds, each zero-padded to two digits. For
	 * example, 3,725,000 ms gives hour 1, minute 125,000/60,000 = 2 and second 5,000/1,000 = 5, so
	 * the result is "01:02:05". Hours of 100 or more print in full.
	 */
	public static String parseMillSeconds(long millis) {
		sb.delete(0, sb.length());
		long hour = millis / hourMillis;
		long minute = (millis - hourMillis * hour) / (1000 * 60);
		long second = (millis - hourMillis * hour - minute * 1000 * 60) / 1000;

		if (second >= 60) {
			long tempMinute = second / 60;
			second = second % 60;
			minute = minute + tempMinute;
		}
		if (minute >= 60) {
			long tempHour = minute / 60;
			minute = minute % 60;
			hour = hour + tempHour;
		}
		if (hour < 10) {
			sb.append("0" + Long.toString(hour));
		} else {
			sb.append(Long.toString(hour));
		}
		sb.append(":");
		if (minute < 10) {
			sb.append("0" + Long.toString(minute));
		} else {
			sb.append(Long.toString(minute));
		}
		sb.append(":");
		if (second < 10) {
			sb.append("0" + Long.toString(second));
		} else {
			sb.append(Long.toString(second));
		}
		L.i(TAG, "parseMillSeconds()...seconds=" + millis + "--time="
				+ sb.toString());
		return sb.toString();
	}

	/**
	 * Updates play_ms on every FileData row with this url, then sends the position to FormContext
	 * even if no row matched.
	 */
	public static void saveLocalMediaPlayRecord(String url, long ms) {
		SQLO.execute("update FileData set play_ms=" + ms + " where url='"
				+ escapeSql(url) + "'");
		FoneTv.sendMessage(FormContext.class,
				Event.REQ_FORM_LOCAL_RECORD_PLAYMS, ms);
	}

}
