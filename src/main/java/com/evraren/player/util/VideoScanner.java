/*
 * Background thumbnail scanner, held as a single shared instance. Start loads VIDEO FileData rows
 * with scan_times below 3 and works through them on one worker thread. For each row it extracts a
 * 100×100 frame; on success it marks the row scanned and writes the PNG on a further thread. Stop
 * sets a flag the worker checks between items and halts any native extraction in progress. toScan
 * walks a directory tree and records new video files in the same way.
 */
package com.evraren.player.util;

import android.graphics.Bitmap;

import com.evraren.player.FonePlayer;
import com.evraren.player.TagFoneBitMap;
import com.evraren.player.db.FileData;
import com.evraren.player.message.Enums.MEDIA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class VideoScanner {

	/**
	 * Created lazily on first getScanner call, and the constructor ensures FILE_DIR exists.
	 */
	private static VideoScanner mScanner;
	private volatile Thread mThread;
	private List<FileData> mDatas;
	final static String FILE_DIR = "/data/data/com.evraren.player/thumbnil";
	private boolean running;
	private volatile boolean mNeedStop;
	final static String END = "END";

	private VideoScanner() {
		File file = new File(FILE_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static VideoScanner getScanner() {
		if (mScanner == null) {
			mScanner = new VideoScanner();
		}
		return mScanner;
	}

	public synchronized void Start() {
		running = true;
		try {
			// Cleared first, so a failed query leaves null and no worker starts.
			mDatas = null;
			mDatas = SQLO.select(FileData.class,
					"select * from FileData where type="
							+ MEDIA.VIDEO.ordinal()
							+ " and scan_times<" + 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mNeedStop = false;
		if (mDatas != null && mDatas.size() > 0) {
			final List<FileData> datas = mDatas;
			mThread = new Thread() {

				public void run() {
					// Calling Start again replaces mThread, and an older worker then exits at its
					// next check.
					while (datas.size() > 0 && !mNeedStop && mThread == this) {
						final FileData fd = datas.remove(0);
						final TagFoneBitMap tag = (TagFoneBitMap) FonePlayer
								.fone_media_player_get_thumbnail_from_video(
										fd.url, -1,
										16,
										100, 100);
						if (tag != null && tag.m_bitmap != null) {
							// Only successful rows reach 3. Failed ones keep their count and are
							// selected again by the next Start.
							fd.scan_times=3;
							try {
								SQLO.update(fd);
							} catch (Exception e) {
								e.printStackTrace();
							}
							new Thread() {
								public void run() {
									toSaveBitmap(fd.pid, (Bitmap)tag.m_bitmap);
								}
							}.start();
						}
					}
					datas.clear();
					// End runs only when this worker drained its list without being stopped or
					// replaced.
					if (!mNeedStop && mThread == this) {
						End();
					}
				}

			};
			mThread.start();
		}
	}

	/**
	 * Recurses depth-first and checks mNeedStop before each entry, so a stop cuts the walk short.
	 * Files whose path already has a FileData row are skipped.
	 */
	private void toScan(String dir) {
		running = true;
		L.i("toScan dir:" + dir);
		File file = new File(dir);
		if (file.exists()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				return;
			}
			for (File f : files) {
				if (mNeedStop) {
					return;
				}
				if (f.isDirectory()) {
					toScan(f.getAbsolutePath());
				} else if (Util.isVideoFile(f.getName())) {
					String path = f.getAbsolutePath();
					if (!hasScanned(path)) {
						L.i("toScan bitmap->" + path);
						final TagFoneBitMap tag = (TagFoneBitMap) FonePlayer
								.fone_media_player_get_thumbnail_from_video(
										path, -1,
										16,
										100, 100);
						if (tag != null && tag.m_bitmap != null) {
							final FileData fdata= new FileData();;
							fdata.pid = SQLO.getSequence();
							fdata.type = MEDIA.VIDEO.ordinal();
							fdata.url = path;
							try {
								SQLO.insert(fdata);
							} catch (Exception e) {
								e.printStackTrace();
							}
							new Thread() {
								public void run() {
									toSaveBitmap(fdata.pid, (Bitmap)tag.m_bitmap);
								}
							}.start();
						}
					}
				}
			}
		}
	}

	/**
	 * Any FileData row with this url counts as scanned. A query error counts as not scanned.
	 */
	private boolean hasScanned(String path) {
		boolean result = false;
		try {
			FileData data = SQLO.selectById(FileData.class,
					"select * from FileData where url='" + Util.escapeSql(path) + "'");
			if (data != null) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void saveToDb(String path) {
		
	}

	/**
	 * The file is named by the id alone under FILE_DIR. A failure to open the stream returns
	 * without writing anything.
	 */
	private void toSaveBitmap(String id, Bitmap bitmap) {

		File f = new File(FILE_DIR + "/" + id);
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

	/**
	 * The native stop is called only while running is set, and running is cleared afterwards.
	 */
	public void Stop() {
		mNeedStop = true;
		if (running) {
			FonePlayer.fone_media_player_thumbnail_stop();
		}
		running = false;
	}

	private void End() {
		running = false;
		saveToDb(END);
	}
}
