/*
 * Scans storage for media files and records them in the database: each audio, video or picture
 * file of at least 50 KiB becomes a FileData row, and every folder above such a file joins an
 * in-memory folder set. open starts one thread per directory from each sdcard root; the shared
 * files list tracks directories still being scanned, and whichever thread empties it calls toEnd,
 * which rewrites FolderData from the folder set, marks the scan done in Settings and notifies the
 * listener. Later opens load the folder set from FolderData instead of scanning again. isChanged
 * compares media counts with stored values to decide when a rescan is due.
 */
package com.evraren.player.util;

import android.database.Cursor;
import android.provider.MediaStore;

import com.evraren.player.FoneApplication;
import com.evraren.player.FoneTv;
import com.evraren.player.db.FileData;
import com.evraren.player.db.FolderData;
import com.evraren.player.db.Settings;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.message.Fone;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/***********************************************************
 * 文件: FilesCache.java
 * 说明: FilesCache.java
 * 功能:　本地媒体文件缓存类
 **********************************************************/
public class FilesCache {
	
	public interface IScanListener{
		public void end();
	}
	
	static final String FILE_PATH="/data/data/com.evraren.player/cache.jav";
	/**
	 * Folders known to hold media; only the keys matter, every value is 0.
	 */
	static HashMap<String,Integer> cache;
	static int thread_s=0;
	/**
	 * Directories whose scan thread has started but not finished; once it empties, the scan is
	 * complete.
	 */
	static Vector<String>files;
	static boolean stopped;
	static IScanListener mListener;
	
	/**
	 * Deleting the rows and resetting key_time_scan_folder makes the next open scan again; stored
	 * thumbnail files are deleted too.
	 */
	public static void clear() {
		L.i("clear cache");
		if(!SQLO.isClosed()){
			SQLO.execute("delete from FolderData");
			SQLO.execute("delete from FileData");
			Settings.setValue("key_time_scan_folder", "false");
			File file = new File("/data/data/com.evraren.player/thumbnil");
			File files[] = file.listFiles();
			if (files != null)
				for (File f : files) {
					f.delete();
				}
		}
	}

	public static void open() {
		stopped=false;
		if(!SQLO.isClosed()){
			cache=new HashMap<String, Integer>();
			String value=Settings.getValue("key_time_scan_folder");
			// Any value other than "true", a missing one included, starts a full scan.
			if(!"true".equals(value)){
				files=new Vector<String>();
				// Placeholder keeps the list non-empty until every sdcard has been queued.
				files.add("");
				for(int i=0;i<Fone.sdcards.size();i++){
					toStartCache(Fone.sdcards.get(i));
				}
				synchronized(FilesCache.class){
					// Removing the placeholder under the class lock lets this one check run toEnd
					// when every scan thread had already finished before it.
					files.remove("");
					if(files.size()==0 && !stopped)
						toEnd();
				}
			}else{
				try {
					List<FolderData> folders = SQLO.select(FolderData.class);
					for (FolderData fd : folders)
						cache.put(fd.path, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}	
		}
	}

	private static void toStartCache(final String path) {
		// Skips null paths, hidden entries (a "/." segment or a leading dot) and any new work
		// after stop.
		if (path != null && !path.contains("/.") && !(path.charAt(0)=='.') && !stopped) {
			// The directory is listed before its thread starts, so a parent's entry is still
			// present while its children are being queued.
			files.add(path);
			L.i("FilesCache path:->" + path);
			thread_s++;
			new Thread("FilesCache") {
				public void run() {
					try {
						File file = new File(path);
						if (file.exists() && file.isDirectory()) {
							File files[] = file.listFiles();
							if (files != null) {
								for (File f : files) {
									// 50 * 1024 = 51200 bytes; smaller files are ignored. A name
									// that passes more than one type test is inserted once per
									// matching type.
									if (!f.isDirectory() && f.length() >= 50 * 1024) {
										String name = f.getName();
										if (Util.isAudio(name))
											addPath(f.getAbsolutePath(),Enums.MEDIA.AUDIO.ordinal());
										if (Util.isVideoFile(name))
											addPath(f.getAbsolutePath(),Enums.MEDIA.VIDEO.ordinal());
										if (Util.isPicture(name))
											addPath(f.getAbsolutePath(),Enums.MEDIA.PIC.ordinal());
									}
								}
								// Subdirectories are queued only after this folder's files are
								// stored; each recursive call lists its path before this thread's
								// finally removes its own, so the list cannot empty early.
								for (File f : files) {
									if (f.isDirectory())
										toStartCache(f.getAbsolutePath());
								}
							}
						}
						L.i("FilesCache path:<-" + path);
					}finally{
						synchronized(FilesCache.class){
							files.remove(path);
							thread_s--;
							// Whichever thread empties the list runs toEnd(), unless the scan was stopped.
							if(files.size()==0 && !stopped)
								toEnd();
						}
					}
				}
			}.start();
			
		}
	}
	
	public static boolean isScanning(){
		return files!=null && files.size()>0;
	}

	public static void stop() {
		// Threads already running finish their directory, but with stopped set none of them calls
		// toEnd.
		stopped=true;
		if(files!=null)
			files.removeAllElements();
	}
	
	private static void toEnd(){
		// FolderData is replaced wholesale by the current folder set, so folders found in earlier
		// scans but not this one are dropped.
		if(SQLO.database!=null){
			SQLO.execute("delete from FolderData");
			List<FolderData> list=new ArrayList<FolderData>();
			for(String s: cache.keySet()){
				FolderData fd=new FolderData();
				fd.pid=SQLO.getSequence();
				fd.path=s;
				list.add(fd);
			}
			try {
				SQLO.insert(list);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(mListener!=null)
				mListener.end();
			Settings.setValue("key_time_scan_folder","true");
			Settings.setValue("key_sdcard_count",String.valueOf(Fone.sdcards.size()));
			FoneTv.sendMessage(Event.REQ_MAIN_FORM_LOCAL_SCAN_COUNT);
		}
	}
	
	public static void setScanListener(IScanListener listener){
		mListener=listener;
	}
	
	/**
	 * Synchronized on the class, the same lock the scan threads hold around the files list.
	 */
	private synchronized static void addPath(String path, int type) {
		L.i("url:" + path+" type:"+type);
		if (SQLO.database != null) {
			L.i("url:" + path+" type:"+type);
				// register every parent folder of the file
				for (int i = path.indexOf('/',2); i > -1; i = path.indexOf('/',i + 1))
					cache.put(path.substring(0, i), 0);
				FileData fd = new FileData();
				fd.pid = SQLO.getSequence();
				fd.type = type;
				fd.url = path;
				L.i("url: end");
				try {
					SQLO.insert(fd);
				} catch (Exception e) {
					e.printStackTrace();
				}	
		}
	}

	public static void close() {
		stop();
	}

	public static boolean isContainsMediaFolder(String path) {
		return cache.containsKey(path);
	}
	
	/**
	 * True when the folder is in the set and it, or a subfolder reached recursively, directly
	 * holds a file of the given type; ALL checks only the set.
	 */
	public static boolean isContainsMediaFolder(String path,Enums.MEDIA type) {
		if(Enums.MEDIA.ALL.equals(type))
			return isContainsMediaFolder(path);
		if(cache.containsKey(path)){
			// A subfolder missing from the set returns false at once, which prunes the recursion.
			File[] files=new File(path).listFiles();
			if(files==null)
				return false;
			for(File f: files)
				if(!f.isDirectory()){
					switch(type){
					case PIC:
						if(Util.isPicture(f.getName()))
							return true;
						break;
					case VIDEO:
						if(Util.isVideoFile(f.getName()))
							return true;
						break;
					case AUDIO:
						if(Util.isAudio(f.getName()))
							return true;
						break;
					}
				}
			for(File f: files)
				if(f.isDirectory() && isContainsMediaFolder(f.getAbsolutePath(),type))
					return true;
		}
		return false;
	}
	
	/**
	 * Returns null for ALL and when the query fails.
	 */
	public static List<FileData> getFiles(Enums.MEDIA type){
		if(!Enums.MEDIA.ALL.equals(type))
		try {
			return SQLO.select(FileData.class, "select * from FileData where type="+type.ordinal());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sums the row counts of the system video, audio and image tables and compares the total with
	 * key_media_count; a change in sdcard count also counts. On any difference the new total is
	 * stored: stored 120 and now 125 returns true and stores 125. If a query throws, the total
	 * summed so far is used.
	 */
	public static boolean isChanged() {
		boolean isChanged=false;
		String countS = Settings.getValue("key_media_count");
		int dbcount = countS == null ? 0 : Integer.parseInt(countS);
		int count = 0;
		try {
			Cursor cur = FoneApplication.GetGlobalContext()
					.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, null, null, null);
			count = cur.getCount();
			cur.close();
			cur = FoneApplication.GetGlobalContext().getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" }, null, null, null);
			count += cur.getCount();
			cur.close();
			cur = FoneApplication.GetGlobalContext().getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[] { "_data" }, null, null, null);
			count += cur.getCount();
			cur.close();
		} catch (Exception e) {
		}
		L.i(String.format("media_count dbcount:%d system:%d", dbcount, count));
		String sdcardCountStr=Settings.getValue("key_sdcard_count");
		int sdcardCount=sdcardCountStr==null?0:Integer.parseInt(sdcardCountStr);
		
		if (count != dbcount||Fone.sdcards.size()!=sdcardCount) {
			isChanged=true;
			L.i("media_count is changed");
			Settings.setValue("key_media_count", String.valueOf(count));
		}
		return isChanged;
	}
}
