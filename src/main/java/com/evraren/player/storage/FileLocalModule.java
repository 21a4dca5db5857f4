package com.evraren.player.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.evraren.player.entity.MediaFile;
import com.evraren.player.entity.MediaFolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The local videos: the scan of the device's videos (FileFastScanRunnable, which stores them in
 * tb_directory_tree) and the lists read back from that table. Lists are read off the main thread
 * and posted on the default EventBus as Messages: 101 folders ("media_folder_list"), 102 private
 * files, 103 the other files, 104 the files of one folder (all "media_file_list").
 */
class FileLocalModule {

	private static FileLocalModule sInstance;

	private final Context mContext;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private final ExecutorService mScanExecutor = Executors.newSingleThreadExecutor();

	private FileFastScanRunnable mScanRunnable;

	private FileLocalModule(Context context) {
		mContext = context;
	}

	/** Binds the module to the application of context; a later call with the same one keeps it. */
	static void init(Context context) {
		Context application = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != application) {
			sInstance = new FileLocalModule(application);
			FileDataBaseAdapter.init(application);
		}
	}

	static FileLocalModule getInstance() {
		return sInstance;
	}

	/** 201 the files not in the private library (103), 202 those in it (102). */
	void getVideoFileList(final int listType) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<MediaFile> list = FileDataBaseAdapter.getInstance().getFileList(listType);
				postFileList(listType == StorageModule.LIST_TYPE_FILE_ENCRYPT_VIDEO ? StorageModule.MSG_ENCRYPT_FILE_LIST_SUCCESS : StorageModule.MSG_NORMAL_FILE_LIST_SUCCESS, list);
			}
		});
	}

	void getVideoFolderList() {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<MediaFolder> list = FileDataBaseAdapter.getInstance().getFolderList();
				Message msg = new Message();
				msg.what = StorageModule.MSG_NORMAL_FOLDER_LIST_SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("media_folder_list",
						list == null ? new ArrayList<MediaFolder>() : list);
				msg.setData(bundle);
				EventBus.getDefault().post(msg);
			}
		});
	}

	void getVideoFileListByFolderPath(final String folderPath) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				postFileList(StorageModule.MSG_FOLDER_FILE_LIST_SUCCESS, FileDataBaseAdapter.getInstance().getFileList(folderPath));
			}
		});
	}

	void scanningExternalStorage() {
		scan();
	}

	void scanningAllStorage() {
		scan();
	}

	void scanningMediaStore() {
		scan();
	}

	synchronized void cancelScanning() {
		if (mScanRunnable != null) {
			mScanRunnable.cancel();
		}
	}

	int updateEncryptFile(long id, boolean isEncrypt) {
		return FileDataBaseAdapter.getInstance().updateEncryptState(id, isEncrypt);
	}

	int deleteFileByFilePath(String filePath) {
		return FileDataBaseAdapter.getInstance().deleteFileByFilePath(filePath);
	}

	int getFileCount() {
		return FileDataBaseAdapter.getInstance().getFileCount();
	}

	/** The file path a "content://" media uri names, or the path of a "file://" uri. */
	String getFilePathByMediaUri(String uri) {
		Uri mediaUri = Uri.parse(uri);
		if ("file".equals(mediaUri.getScheme())) {
			return mediaUri.getPath();
		}
		String path = null;
		Cursor cursor = mContext.getContentResolver().query(mediaUri,
				new String[] { MediaStore.Video.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** Scans the device's videos (MediaStore) into tb_directory_tree; a scan at a time. */
	private synchronized void scan() {
		if (mScanRunnable != null) {
			mScanRunnable.cancel();
		}
		mScanRunnable = new FileFastScanRunnable(mContext);
		mScanExecutor.execute(mScanRunnable);
	}

	private static void postFileList(int what, ArrayList<MediaFile> list) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("media_file_list", list == null ? new ArrayList<MediaFile>() : list);
		msg.setData(bundle);
		EventBus.getDefault().post(msg);
	}
}
