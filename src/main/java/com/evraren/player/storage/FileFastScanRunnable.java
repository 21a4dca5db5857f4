/*
 * Lists the video rows in the MediaStore on whatever thread calls run, skips files that no longer
 * exist, keeps those that pass the size and suffix tests, groups them into one MediaFolder per
 * parent directory, and stores the result through FileDataBaseAdapter.addFolderList. Progress is
 * reported as android.os.Message objects posted on the default EventBus: STARTED first, then
 * PROCESSING after each file that is kept, and finally FINISHED, or STOPPED when cancel() is seen
 * during the row loop. The file list, folder list and counters are instance fields that run never
 * clears.
 */
package com.evraren.player.storage;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;

import com.evraren.player.R;
import com.evraren.player.entity.MediaFile;
import com.evraren.player.entity.MediaFolder;
import com.evraren.player.util.L;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the video files known to the MediaStore, groups them by folder
 * and writes the result to the database.
 */
public class FileFastScanRunnable implements Runnable {
    /**
     * Besides tagging logs, this static string is the lock in run, so runs of different instances
     * never overlap.
     */
    public static final String TAG = FileFastScanRunnable.class.getSimpleName();
    private Context mContext = null;
    /**
     * mMediaFileList gets every file that is kept. mMediaFolderList gets one entry per distinct
     * parent path, in the order the paths first appear.
     */
    private ArrayList<MediaFile> mMediaFileList = new ArrayList<MediaFile>();
    private ArrayList<MediaFolder> mMediaFolderList = new ArrayList<MediaFolder>();

    /**
     * volatile so that a cancel() from another thread is seen by the scanning loop.
     */
    private volatile boolean mIsStop = false;

    /**
     * mTotalFileNum counts rows whose file exists, and mMediaFileNum counts those kept. For
     * example, 10 existing files with 7 kept produce a progress text of 7/10.
     */
    private long mTotalFileNum = 0;
    private long mMediaFileNum = 0;
    FileFastScanRunnable(Context context){
        mContext = context;
    }


    @Override
    public void run() {
        synchronized (TAG){
            try {
                Message message = new Message();
                message.what = StorageModule.MSG_ACTION_SCANNER_STARTED;
                EventBus.getDefault().post(message);

                getVideoFolderListByMediaStore();
                // If cancelled, nothing is written and FINISHED is not posted. When cancel arrives
                // after the last row has been read, STOPPED is not posted either.
                if(mIsStop){
                    return;
                }

                // An empty folder list is only logged, so FINISHED is posted only when at least
                // one folder was found.
                if(mMediaFolderList.size() != 0){
                    //删除mediaFolderTotalNum为0的mediaFolder
                    for(MediaFolder mediaFolder : mMediaFolderList){
                        if(mediaFolder.getMediaFolderTotalNum() == 0){
                            mMediaFolderList.remove(mediaFolder);
                        }
                    }
                    //写入数据库
                    FileDataBaseAdapter.getInstance().addFolderList(mMediaFolderList, mMediaFileList);
                    //完成通知
                    message.what = StorageModule.MSG_ACTION_SCANNER_FINISHED;
                    EventBus.getDefault().post(message);
                }else{
                    L.e(TAG ,"run" ,"not find any media file in sdcard!");
                }
            } catch (Throwable e) {
                // Any Throwable ends run here after its stack trace is printed, so FINISHED is not
                // posted.
                e.printStackTrace();
            }
        }
    }
    public void cancel(){
        mIsStop = true;
    }

    /**
     * @Description getVideoFolderListByMediaStore(扫描sd卡上所有的视频文件)
     * */
    public void getVideoFolderListByMediaStore(){
        // A null projection returns all columns. A null cursor is only logged.
        Cursor cursor = mContext .getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if(cursor != null){
            L.v(TAG ,"getVideoFolderListByMediaStore" ,"cursor.count:" + cursor.getCount() + " StorageState: " + Environment.getExternalStorageState());
            MediaFile mediaFile = null;
            try {
            while(cursor.moveToNext()) {
                // Cancellation is checked before each row. The early return still reaches the
                // finally block, which closes the cursor.
                if(mIsStop){
                    Message message = new Message();
                    message.what = StorageModule.MSG_ACTION_SCANNER_STOPPED;
                    EventBus.getDefault().post(message);
                    return;
                }
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                File videoFile = new File(filePath);
                // Missing files are skipped before mTotalFileNum is incremented, so they are not
                // counted in the total.
                if(!videoFile.exists()){
                    L.e(TAG ,"getVideoFolderListByMediaStore" , filePath + " no exists!");
                    continue;
                }
                mTotalFileNum++;
                mediaFile = getMediaFileByCursor(cursor);
                if(mediaFile != null){
                    mMediaFileNum++;
                    // The lookup is a linear scan that compares parent path strings exactly. A
                    // result of -1 starts a new folder.
                    int postion = isContainsPath(mMediaFolderList, videoFile.getParent());
                    if(postion == -1){
                        MediaFolder mediaFolder = new MediaFolder();
                        mediaFolder.setMediaFolderPath(videoFile.getParent());
                        // Example: /sdcard/Movies/a.mp4 gives folder path /sdcard/Movies, parent
                        // path /sdcard and name Movies. The name is the text after the last slash.
                        File videofileFileParent = videoFile.getParentFile();
                        if(videofileFileParent != null){
                            String videofileParent = videofileFileParent.getParent();
                            mediaFolder.setMediaFolderParentPath(videofileParent);
                            if(!"".equals(videofileParent)){
                                mediaFolder.setMediaFolderName(videofileFileParent.getPath().substring(videofileFileParent.getPath().lastIndexOf("/") + 1));
                            }
                        }
                        mMediaFileList.add(mediaFile);
                        mediaFolder.addMediaFile(mediaFile);
                        mMediaFolderList.add(mediaFolder);
                    }else{
                        MediaFolder mediaFolder = mMediaFolderList.get(postion);
                        mediaFolder.addMediaFile(mediaFile);
                        mMediaFileList.add(mediaFile);
                        mMediaFolderList.set(postion, mediaFolder);
                    }
                    //一个文件处理完成，准备处理下一个文件，发送一个通知告知进度
                    sendProcessingMessage(mMediaFileNum, mTotalFileNum);
                }
            }

            } finally {
            if (cursor != null) {
                cursor.close();
            }
            }
        }else{
            L.e(TAG ,"scanAllVideoFilesFormDB" ,"cursor == null");
        }
    }
    /**
     * sendProcessingMessage(发送进度通知)
     * @param mediaFileNum
     * @param totalFileNum
     * */
    private void sendProcessingMessage(long mediaFileNum, long totalFileNum){
        Message message = new Message();
        message.what = StorageModule.MSG_ACTION_SCANNER_PROCESSING;

        // The progress text is the prefix resource, then the kept count, File.separator, the
        // total, and the suffix resource.
        StringBuffer progressClueInfo = new StringBuffer(mContext .getResources().getString(R.string.search_mdeia_msg));
        progressClueInfo.append(mediaFileNum);
        progressClueInfo.append(File.separator);
        progressClueInfo.append(totalFileNum);
        progressClueInfo.append(mContext .getResources().getString(R.string.search_cancel_msg));
        L.v(TAG, progressClueInfo.toString());
        message.obj = progressClueInfo.toString();
        EventBus.getDefault().post(message);
    }

    /**
     * @param cursor
     * @return MediaFile
     * */
    private MediaFile getMediaFileByCursor(Cursor cursor){
        MediaFile mediaFile = null;

        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        File videoFile = new File(filePath);
        String fileName = videoFile.getName();

        // A name with no dot returns null. Such a file still counts toward the total but not the
        // kept count.
        int dot = fileName.lastIndexOf(".");
        if (dot == -1) {
            return null;
        }

        // The suffix is lowercased before matching. For example, Clip.MP4 becomes mp4, which is
        // then checked by StorageConfig.matchVideoFile.
        String fileSuffix = fileName.substring(dot + 1).toLowerCase(Locale.getDefault());
        // 相机目录下的文件不限大小，其他目录只收录不小于1MB的文件
        if ((videoFile.getParent().toLowerCase(Locale.getDefault()).contains("/dcim/camera")||videoFile.getParent().toLowerCase(Locale.getDefault()).contains("/dcim/100media"))|| videoFile.length() >= 1048576L){
            if(StorageConfig.matchVideoFile(fileSuffix)){
                mediaFile = new MediaFile();

                String filePathVideo = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                mediaFile.setMediaFilePath(filePathVideo);

                String fileParentPath = videoFile.getParent();
                mediaFile.setMediaFileParentPath(fileParentPath);
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                mediaFile.setMediaFileName(title);

                String fileNameSuffix = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                mediaFile.setMediaFileNameSuffix(fileNameSuffix);
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                mediaFile.setMediaFileSize(size);

                String albumName  = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                mediaFile.setMediaFileAlbumName(albumName);

                String artistName  = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                mediaFile.setMediaFileArtistName(artistName);


                // In the MediaStore, DATE_MODIFIED is in seconds since the epoch and DURATION is
                // in milliseconds. Both are stored unchanged.
                long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                mediaFile.setMediaFileDateModified(dateModified);

                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                mediaFile.setMediaFileDateDuration(duration);
            }
        }
        return mediaFile;

    }

    /**
     * @desc isContainsPath
     * @param mediaFolderList
     * @param parent
     * @return int  -1:不在列表中;其他:在列表中的位置
     * */
    public int isContainsPath(ArrayList<MediaFolder> mediaFolderList, String parent){
        // Returns the index of the first folder whose path equals parent, using case-sensitive
        // String.equals. A null or empty list returns -1 with a warning. Example: for paths [/a,
        // /b] and parent /b, the result is 1.
        int mediaFolderIndex = -1;
        if(mediaFolderList == null){
            L.w(TAG ,"isPathInArray" ,"mediaFolderList is null");
            return mediaFolderIndex;
        }else if(mediaFolderList.size() == 0){
            L.w(TAG ,"isPathInArray" ,"mediaFolderList.size()=0");
            return mediaFolderIndex;
        }

        int index = 0;
        for(MediaFolder mediaFolder : mediaFolderList){
            if(mediaFolder .getMediaFolderPath().equals(parent)){
                mediaFolderIndex = index;
                break;
            }else{
                index++;
            }
        }
        return mediaFolderIndex;
    }

}
