/*
 * Keeps the tb_directory_tree table in step with the media files and folders found on the device,
 * and reads files and folders back from it. addFolderList compares a fresh scan with the stored
 * paths and sends each path to addFileList, deleteFileList or updateFileList, and each of those
 * runs its writes inside one transaction. Methods open the shared OperateDataBaseTemplate before
 * their queries and close it afterwards. The three batch writers lock on the static TAG string, so
 * they never run at the same time as each other; the single-row updates and the readers take no
 * lock. init must be called with a Context before any delete, because deleteFileList reaches the
 * content resolver through it.
 */
package com.evraren.player.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.provider.MediaStore;

import com.evraren.player.entity.MediaFile;
import com.evraren.player.entity.MediaFolder;
import com.evraren.player.util.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 优化本设备文件同步到数据库过程的帮助类
 * 
 */
class FileDataBaseAdapter implements IFoneDatabase {
    private static final String TAG = FileDataBaseAdapter.class.getSimpleName();
    /**
     * Eager singleton built when the class loads; the constructor is private, so getInstance is
     * the only way to reach it.
     */
    private static final FileDataBaseAdapter mInstance = new FileDataBaseAdapter();// 单例
    /**
     * Null until init runs; deleteFileList dereferences it, so a delete before init throws inside
     * its try and returns -1.
     */
    private static Context sContext = null;
    /**
     * Shared by every method here; each method pairs open with close, most of them inside a
     * finally block, so no method leaves it open for the next.
     */
    private OperateDataBaseTemplate mGeneralDataBaseTemplate;// 数据库操作模板

    private FileDataBaseAdapter() {
        mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();
    }

    static FileDataBaseAdapter getInstance() {
        return mInstance;
    }
    
    /**
     * Replaces any earlier Context; deleteFileList is the only reader.
     */
    static void init(Context context){
        sContext = context;
    }

    /**
     * 扫描完本地文件后，与数据库已有数据对比并同步到数据库
     * 
     * @param outMediaFolderList
     *            文件夹数据列表
     * @param outMediaFileList
     *            文件数据列表
     */
    public boolean addFolderList(List<MediaFolder> outMediaFolderList,
            List<MediaFile> outMediaFileList) {
        List<MediaFile> updateMediaFileList = new ArrayList<MediaFile>();// 存放将更新的文件列表
        List<MediaFolder> addMediaFolderList = new ArrayList<MediaFolder>();// 存放将新增的文件夹列表
        List<MediaFile> addMediaFileList = new ArrayList<MediaFile>();// 存放将新增的文件列表
        List<String> deleteMediaList = new ArrayList<String>();// 存放将删除的文件夹和文件路径
        // Used as a set of stored paths that still exist on disk; its values are always null and
        // only containsKey is consulted.
        HashMap<String, Object> mediaPathHashMap = new HashMap<String, Object>();// 数据库已存在的文件路径
        // The table is read in its own open/close pair before any writes, and the batch calls
        // below reopen the template themselves.
        mGeneralDataBaseTemplate.open();
        StringBuilder sqlAll = new StringBuilder();
        // Reads every row, files and folders alike, because both kinds share directory_path and
        // are checked against one set.
        sqlAll.append("select * from ").append("tb_directory_tree");
        Cursor cursor = mGeneralDataBaseTemplate.select(sqlAll.toString());// 先查询
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String directoryPath = cursor.getString(cursor
                            .getColumnIndex("directory_path"));
                    // 数据库已存在的的路径数据
                    if (directoryPath != null) {
                        File directoryFile = new File(directoryPath);
                        // A stored path whose file or folder is gone is queued for deletion
                        // instead of entering the set, so it can never be matched as an update
                        // below.
                        if (directoryFile.exists()) {
                            mediaPathHashMap.put(directoryPath, null);
                        } else {
                            // 数据库存在但是实际上不存在，需要删除
                            deleteMediaList.add(directoryPath);
                        }
                    } else {
                        // 数据库存在但是实际上不存在，需要删除
                        deleteMediaList.add(directoryPath);
                    }
                }
            }
            cursor.close();
        }
        mGeneralDataBaseTemplate.close();
        // 对比最新扫描根据最新扫描结果更新数据库
        // 最新的文件夹信息
        Iterator<MediaFolder> mediaFolderIterator = outMediaFolderList.iterator();
        while (mediaFolderIterator.hasNext()) {
            MediaFolder mediaFolder = mediaFolderIterator.next();
            String mediaFilePath = mediaFolder.getMediaFolderPath();
            if (mediaFilePath != null) {
                File file = new File(mediaFilePath);
                // A scanned folder is added only if it exists now and its path is not stored yet;
                // folders already stored are neither updated nor added again.
                if (file != null && file.exists()) {
                    // 如果数据库里不存在该文件夹，则添加该文件夹
                    if (!mediaPathHashMap.containsKey(mediaFilePath)) {
                        // 表示这是一个新的文件夹，要加入到数据库
                        addMediaFolderList.add(mediaFolder);
                    }
                }
            }
        }
        // 最新的文件信息
        Iterator<MediaFile> mediaFileIterator = outMediaFileList.iterator();
        // Example: stored paths /a (exists) and /b (gone), and a scan with folder /a and a file
        // /a/x.mp4 not yet stored. /b goes to deleteMediaList, folder /a is skipped, and /a/x.mp4
        // goes to addMediaFileList. Scanned files missing from disk are skipped.
        while (mediaFileIterator.hasNext()) {
            MediaFile mediaFile = mediaFileIterator.next();
            String mediaFilePath = mediaFile.getMediaFilePath();
            if (mediaFilePath != null) {
                File file = new File(mediaFilePath);
                if (file != null && file.exists()) {
                    // 如果数据库里已经存在该文件，需要更新
                    if (mediaPathHashMap.containsKey(mediaFilePath)) {
                        updateMediaFileList.add(mediaFile);
                    } else {
                        // 表示这是一个新的文件，要加入到数据库
                        addMediaFileList.add(mediaFile);
                    }
                }
            }
        }
        boolean isSuccess = true;
        // Each batch runs only when it has work; an empty list leaves isSuccess unchanged.
        if (addMediaFolderList.size() != 0 || addMediaFileList.size() != 0) {
            isSuccess = addFileList(addMediaFolderList, addMediaFileList);
        }
        if (deleteMediaList.size() != 0) {
            // deleteFileList reports 1 for success and -1 for failure, so only 1 counts. The call
            // comes before the && so the delete still runs after a failed add. It also tries to
            // remove the MediaStore row and the disk file, though for these paths the file was
            // already found missing.
            isSuccess = deleteFileList(deleteMediaList) == 1 && isSuccess;
        }
        if (updateMediaFileList.size() != 0) {
            isSuccess = updateFileList(updateMediaFileList) && isSuccess;
        }
        // Returns true only if every batch call above succeeded.
        return isSuccess;
    }

    /**
     * 保存媒体文件列表到数据库
     * 
     * @param mediaFolderList
     *            文件夹数据列表
     * @param mediaFileList
     *            文件数据列表
     * @return 是否保存成功
     */
    public boolean addFileList(List<MediaFolder> mediaFolderList, List<MediaFile> mediaFileList) {
        // Becomes true only once every row in both lists has been passed to insert and the
        // transaction has been marked successful.
        boolean isSuccess = false;
        // Locking on the static TAG string serializes this method with deleteFileList and
        // updateFileList, which use the same lock.
        synchronized (TAG) {
            // sql参数：文件名,文件名后缀,文件路径,文件上一层目录,文件最新一次修改时间，作者，目录类型：0--文件1--文件夹,文件所属集合名,文件时长（音、视频）,是否加密,文件大小,加密时间
            StringBuilder insertFolder = new StringBuilder();
            // "replace into" is SQLite's INSERT OR REPLACE: when a new row breaks a unique
            // constraint, the old conflicting row is removed before the insert.
            insertFolder.append("replace into ")
                    .append("tb_directory_tree").append(" (");
            insertFolder.append("directory_name").append(",");
            insertFolder.append("directory_path").append(",");
            insertFolder.append("directory_parent_path").append(",");
            insertFolder.append("directory_type").append(",");
            insertFolder.append("file_is_encrypt");
            // Folder rows fill only these five columns; the other columns take whatever defaults
            // the table declares.
            insertFolder.append(") values(?,?,?,?,?);");
            StringBuilder insertFile = new StringBuilder();
            insertFile.append("replace into ").append("tb_directory_tree")
                    .append(" (");
            insertFile.append("directory_name").append(",");
            insertFile.append("directory_name_suffix").append(",");
            insertFile.append("directory_path").append(",");
            insertFile.append("directory_parent_path").append(",");
            insertFile.append("directory_date_modified").append(",");
            insertFile.append("directory_author_name").append(",");
            insertFile.append("directory_type").append(",");
            insertFile.append("file_album_name").append(",");
            insertFile.append("file_date_duration").append(",");
            insertFile.append("file_is_encrypt").append(",");
            insertFile.append("file_size").append(",");
            insertFile.append("file_encrypt_time");
            insertFile.append(") values(?,?,?,?,?,?,?,?,?,?,?,?);");
            try {
                mGeneralDataBaseTemplate.open();
                // One transaction covers both loops, so a failure partway through reaches
                // endTransaction without setTransactionSuccessful having been called.
                mGeneralDataBaseTemplate.beginTransaction();
                SQLiteStatement insertFolderStatement = mGeneralDataBaseTemplate
                        .getSQLiteStatement(insertFolder.toString());
                // One compiled statement is reused for every folder; each bind overwrites the
                // previous row's value at the same index before insert runs. A null name or path
                // makes Android's bindString throw IllegalArgumentException, which the catch turns
                // into false.
                for (MediaFolder mediaFolder : mediaFolderList) {
                    insertFolderStatement.bindString(1, mediaFolder.getMediaFolderName());
                    insertFolderStatement.bindString(2, mediaFolder.getMediaFolderPath());
                    insertFolderStatement.bindString(3, mediaFolder.getMediaFolderParentPath());
                    // directory_type 1 marks a folder and file_is_encrypt 0 marks it as not
                    // encrypted; getFolderList selects directory_type=1.
                    insertFolderStatement.bindLong(4, 1L);
                    insertFolderStatement.bindLong(5, 0L);
                    mGeneralDataBaseTemplate.insert(insertFolderStatement);
                }
                SQLiteStatement insertFileStatement = mGeneralDataBaseTemplate
                        .getSQLiteStatement(insertFile.toString());
                for (MediaFile mediaFile : mediaFileList) {
                    insertFileStatement.bindString(1, mediaFile.getMediaFileName());// 文件名
                    insertFileStatement
                            .bindString(2, mediaFile.getMediaFileNameSuffix());
                    insertFileStatement.bindString(3, mediaFile.getMediaFilePath());
                    insertFileStatement.bindString(4, mediaFile.getMediaFileParentPath());
                    insertFileStatement.bindLong(5, mediaFile.getMediaFileDateModified());
                    insertFileStatement.bindString(6, mediaFile.getMediaFileArtistName());
                    // directory_type 0 marks a file, the type that getFileCount and both
                    // getFileList methods select.
                    insertFileStatement.bindLong(7, 0L);
                    insertFileStatement.bindString(8, mediaFile.getMediaFileAlbumName());
                    insertFileStatement.bindLong(9, mediaFile.getMediaFileDateDuration());
                    // Stored as 1 or 0; the readers turn it back into a boolean by comparing with
                    // 1.
                    insertFileStatement.bindLong(10, mediaFile.getMediaFileIsEncrypt() ? 1L : 0L);
                    insertFileStatement.bindLong(11, mediaFile.getMediaFileSize());
                    // Every file gets the insert time in this column, whether it is encrypted or
                    // not.
                    insertFileStatement.bindLong(12, System.currentTimeMillis());
                    mGeneralDataBaseTemplate.insert(insertFileStatement);
                }
                mGeneralDataBaseTemplate.setTransactionSuccessful();
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                L.v(TAG, e.getMessage());
                // Returning from the catch still runs the finally block, so on failure the
                // transaction is ended and the template closed as well.
                return false;
            } finally {
                mGeneralDataBaseTemplate.endTransaction();
                mGeneralDataBaseTemplate.close();
            }
        }

        return isSuccess;
    }

    /**
     * Wraps one path in a one-element list and passes on deleteFileList's code unchanged: 1 on
     * success, -1 on failure.
     */
    public int deleteFileByFilePath(String filePath) {
        int isSuccess = 1;
        List<String> deleteList = new ArrayList<String>();
        deleteList.add(filePath);
        isSuccess = deleteFileList(deleteList);
        return isSuccess;

    }

    /**
     * For each path, removes its table row, any matching row in MediaStore's external video table,
     * and the file on disk if it exists; returns 1, or -1 as soon as anything throws.
     */
    public int deleteFileList(List<String> deleteList) {
        int isSuccess = 1;
        synchronized (TAG) {
            try {
                mGeneralDataBaseTemplate.open();
                // Only the table deletes belong to the transaction; the MediaStore delete and the
                // file deletion take effect at once, so if a later path fails, the earlier paths
                // are already gone from MediaStore and from disk.
                mGeneralDataBaseTemplate.beginTransaction();
                for (String filePath : deleteList) {
                    StringBuilder sql = new StringBuilder();
                    sql.append("directory_path").append("=?");
                    // 放入一个事务统一删除
                    mGeneralDataBaseTemplate.delete("tb_directory_tree",
                            sql.toString(), new String[] { filePath });
                    // 删除视频媒体库中的数据
                    sContext.getContentResolver().delete(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Files.FileColumns.DATA + "=?", new String[] { filePath });
                    File deleteFile = new File(filePath);
                    // 先删除数据库中的信息，后删除文件
                    if (deleteFile != null && deleteFile.exists()) {
                        // The result of delete is not checked; the return code depends only on
                        // whether an exception occurred.
                        deleteFile.delete();
                    }
                }

                mGeneralDataBaseTemplate.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                L.v(TAG, e.getMessage());
                return -1;
            } finally {
                mGeneralDataBaseTemplate.endTransaction();
                mGeneralDataBaseTemplate.close();
            }
        }
        return isSuccess;

    }

    /**
     * Refreshes one row from the file on disk, matched by path. Returns 1 on success, -2 if the
     * file is missing, -3 if its name has no dot, and -1 on an exception; unlike the batch writers
     * it takes no lock.
     */
    int updateFileByFilePath(String filePath) {
        int result = 1;
        try {
            File changeFile = new File(filePath);
            if (changeFile != null && changeFile.exists()) {
                String fileName = changeFile.getName();
                // Example: for "clip.mp4" the last dot is at index 4, so directory_name becomes
                // "clip" and directory_name_suffix receives the whole name "clip.mp4"; "a.b.mp4"
                // splits at its last dot and gives "a.b".
                int lastSeparatorIndex = fileName.lastIndexOf(".");
                if (lastSeparatorIndex != -1) {
                    long fileDateMadified = changeFile.lastModified();
                    String pureFileName = fileName.substring(0, lastSeparatorIndex);
                    long size = changeFile.length();
                    mGeneralDataBaseTemplate.open();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("directory_date_modified", fileDateMadified);
                    contentValues.put("directory_name", pureFileName);
                    contentValues.put("directory_name_suffix", fileName);
                    contentValues.put("file_size", size);
                    // The count of updated rows is not inspected, so a path with no stored row
                    // still returns 1.
                    mGeneralDataBaseTemplate.update("tb_directory_tree", contentValues,
                            "directory_path=?", new String[] { filePath });
                } else {
                    // 文件名有问题
                    result = -3;
                }
            } else {
                // 文件不存在
                result = -2;

            }
        } catch (Exception e) {
            result = -1;
        } finally {
            mGeneralDataBaseTemplate.close();
        }
        return result;
    }

    /**
     * Rewrites artist, album, duration and size for each file, matched by directory_path; name,
     * dates and encryption state stay as stored, and a file with no stored row changes nothing.
     * Returns false if any update throws, and then the batch is ended without being marked
     * successful.
     */
    public boolean updateFileList(List<MediaFile> updateMediaFileList) {
        boolean isSuccess = true;
        synchronized (TAG) {
            try {
                mGeneralDataBaseTemplate.open();
                mGeneralDataBaseTemplate.beginTransaction();
                for (MediaFile mediaFile : updateMediaFileList) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("directory_author_name", mediaFile.getMediaFileArtistName());
                    contentValues.put("file_album_name", mediaFile.getMediaFileAlbumName());
                    contentValues.put("file_date_duration",
                            mediaFile.getMediaFileDateDuration());
                    contentValues.put("file_size", mediaFile.getMediaFileSize());
                    StringBuilder sql = new StringBuilder();
                    sql.append("directory_path").append("=?");
                    mGeneralDataBaseTemplate.update("tb_directory_tree",
                            contentValues, sql.toString(), new String[] { mediaFile
                                    .getMediaFilePath() });
                }
                mGeneralDataBaseTemplate.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                L.v(TAG, e.getMessage());
                return false;
            } finally {
                mGeneralDataBaseTemplate.endTransaction();
                mGeneralDataBaseTemplate.close();
            }
        }
        return isSuccess;
    }

    /**
     * Sets the encryption flag by row id and stamps file_encrypt_time with the current time;
     * returns 1, or -1 on an exception.
     */
    int updateEncryptState(long id, boolean isEncrypt) {
        int result = 1;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("update ");
            sql.append("tb_directory_tree");
            sql.append(" set ");
            sql.append("file_is_encrypt").append("=").append(isEncrypt ? 1 : 0)
                    .append(",");
            sql.append("file_encrypt_time").append("=")
                    .append(System.currentTimeMillis());
            sql.append(" where ");
            // Both values are numbers written straight into the SQL text. Example: id 42 with
            // isEncrypt true gives "update tb_directory_tree set
            // file_is_encrypt=1,file_encrypt_time=<now> where id=42".
            sql.append("id").append("=").append(id);
            mGeneralDataBaseTemplate.open();
            mGeneralDataBaseTemplate.update(sql.toString());
        } catch (Exception e) {
            result = -1;
        } finally {
            mGeneralDataBaseTemplate.close();
        }
        return result;
    }

    /**
     * 获取文件总数
     * 
     * @return 文件总数
     */
    public int getFileCount() {
        int fileCount = 0;
        // Counts file rows (directory_type=0) of both encryption states by loading them and taking
        // the cursor's row count; a null cursor or any exception leaves the count at 0.
        StringBuilder sqlSb = new StringBuilder("select *  from ");
        sqlSb.append("tb_directory_tree");
        sqlSb.append(" where directory_type=0");
        try {
            mGeneralDataBaseTemplate.open();
            Cursor cursor = mGeneralDataBaseTemplate.select(sqlSb.toString());
            if (cursor != null) {
                fileCount = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            mGeneralDataBaseTemplate.close();
        }
        return fileCount;
    }

    /**
     * Reads file rows filtered by encryption: LIST_TYPE_FILE_NORMAL_VIDEO selects unencrypted
     * files and LIST_TYPE_FILE_ENCRYPT_VIDEO selects encrypted ones.
     */
    public ArrayList<MediaFile> getFileList(int type) {
        ArrayList<MediaFile> mediaFileList = null;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append("tb_directory_tree");
        sql.append(" where directory_type=0").append(" and ");
        switch (type) {
        case StorageModule.LIST_TYPE_FILE_NORMAL_VIDEO:
            sql.append("file_is_encrypt").append("=0");
            break;
        case StorageModule.LIST_TYPE_FILE_ENCRYPT_VIDEO:
            sql.append("file_is_encrypt").append("=1");
            break;
        default:
            // Any other type returns null without opening the template.
            return mediaFileList;
        }
        Cursor cursor = null;
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sql.toString());
            if (cursor != null) {
                // The list is null if select returned null, and empty when no rows match. An
                // exception while reading also returns null.
                mediaFileList = new ArrayList<MediaFile>();
                while (cursor.moveToNext()) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setMediaFileId(cursor.getLong(cursor.getColumnIndex("id")));
                    mediaFile
                            .setMediaFileName(cursor.getString(cursor
                                    .getColumnIndex("directory_name")));
                    mediaFile.setMediaFileNameSuffix(cursor.getString(cursor
                            .getColumnIndex("directory_name_suffix")));
                    mediaFile.setMediaFilePath(cursor.getString(cursor
                            .getColumnIndex("directory_path")));
                    mediaFile.setMediaFileParentPath(cursor.getString(cursor
                            .getColumnIndex("directory_parent_path")));
                    mediaFile.setMediaFileDateModified(cursor.getLong(cursor
                            .getColumnIndex("directory_date_modified")));
                    mediaFile.setMediaFileArtistName(cursor.getString(cursor
                            .getColumnIndex("directory_author_name")));
                    mediaFile.setMediaFileAlbumName(cursor.getString(cursor
                            .getColumnIndex("file_album_name")));
                    mediaFile.setMediaFileDateDuration(cursor.getLong(cursor
                            .getColumnIndex("file_date_duration")));
                    mediaFile.setMediaFileSize(cursor.getLong((cursor
                            .getColumnIndex("file_size"))));
                    // Read back as true only for exactly 1, matching the 1 or 0 written by
                    // addFileList and updateEncryptState.
                    mediaFile.setMediaFileIsEncrypt(1 == cursor.getInt(cursor
                            .getColumnIndex("file_is_encrypt")));
                    mediaFile.setMediaFileEncryptTime(cursor.getLong(cursor
                            .getColumnIndex("file_encrypt_time")));
                    mediaFileList.add(mediaFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.v(TAG, e.getMessage());
            mediaFileList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }
        return mediaFileList;
    }

    /**
     * Lists unencrypted files whose parent path equals folderPath exactly, so files in deeper
     * subfolders are not included.
     */
    public ArrayList<MediaFile> getFileList(String folderPath) {
        ArrayList<MediaFile> mediaFileList = null;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append("tb_directory_tree");
        sql.append(" where ");
        // 单引号转义，防止路径中的引号破坏sql
        sql.append("directory_parent_path").append("='")
                .append(String.valueOf(folderPath).replace("'", "''")).append("'");
        // Only unencrypted files are listed here, while getFileList(int) can return either state.
        sql.append(" and ").append("directory_type=0").append(" and ")
                .append("file_is_encrypt").append("=0");
        Cursor cursor = null;
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sql.toString());
            if (cursor != null) {
                mediaFileList = new ArrayList<MediaFile>();
                while (cursor.moveToNext()) {
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setMediaFileId(cursor.getLong(cursor.getColumnIndex("id")));
                    mediaFile
                            .setMediaFileName(cursor.getString(cursor
                                    .getColumnIndex("directory_name")));
                    mediaFile.setMediaFileNameSuffix(cursor.getString(cursor
                            .getColumnIndex("directory_name_suffix")));
                    mediaFile.setMediaFilePath(cursor.getString(cursor
                            .getColumnIndex("directory_path")));
                    mediaFile.setMediaFileParentPath(cursor.getString(cursor
                            .getColumnIndex("directory_parent_path")));
                    mediaFile.setMediaFileDateModified(cursor.getLong(cursor
                            .getColumnIndex("directory_date_modified")));
                    mediaFile.setMediaFileArtistName(cursor.getString(cursor
                            .getColumnIndex("directory_author_name")));
                    mediaFile.setMediaFileAlbumName(cursor.getString(cursor
                            .getColumnIndex("file_album_name")));
                    mediaFile.setMediaFileDateDuration(cursor.getLong(cursor
                            .getColumnIndex("file_date_duration")));
                    mediaFile.setMediaFileSize(cursor.getLong((cursor
                            .getColumnIndex("file_size"))));
                    mediaFile.setMediaFileIsEncrypt(1 == cursor.getInt(cursor
                            .getColumnIndex("file_is_encrypt")));
                    mediaFile.setMediaFileEncryptTime(cursor.getLong(cursor
                            .getColumnIndex("file_encrypt_time")));
                    mediaFileList.add(mediaFile);
                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }

        // Null if select returned null; an exception while reading keeps the rows already added,
        // instead of null as in getFileList(int).
        return mediaFileList;
    }

    /**
     * Returns the stored folders that directly contain at least one unencrypted file, each with
     * that count set as its total; null if select returned null or anything threw.
     */
    public ArrayList<MediaFolder> getFolderList() {
        ArrayList<MediaFolder> mediaFolderList = null;
        StringBuilder sqlForder = new StringBuilder();
        sqlForder.append("select * from ");
        sqlForder.append("tb_directory_tree");
        sqlForder.append(" where directory_type=1");
        Cursor cursorForder = null;
        try {
            mGeneralDataBaseTemplate.open();
            cursorForder = mGeneralDataBaseTemplate.select(sqlForder.toString());
            if (cursorForder != null) {
                mediaFolderList = new ArrayList<MediaFolder>();
                while (cursorForder.moveToNext()) {
                    MediaFolder mediaFolder = new MediaFolder();
                    mediaFolder
                            .setMediaFolderName(cursorForder.getString(cursorForder
                                    .getColumnIndex("directory_name")));
                    String mediaFolderPath = cursorForder.getString(cursorForder
                            .getColumnIndex("directory_path"));
                    mediaFolder.setMediaFolderPath(mediaFolderPath);
                    mediaFolder.setMediaFolderParentPath(cursorForder.getString(cursorForder
                            .getColumnIndex("directory_parent_path")));
                    StringBuilder sqlForderNum = new StringBuilder();
                    // 单引号转义，防止路径中的引号破坏sql
                    sqlForderNum.append("directory_parent_path").append("=").append("'")
                            .append(String.valueOf(mediaFolderPath).replace("'", "''"))
                            .append("'");
                    // One count query runs per folder row while the outer cursor is still open, so
                    // the number of queries grows with the number of folders.
                    Cursor cursorForderCount = mGeneralDataBaseTemplate
                            .select("select count(*) from "
                                    + "tb_directory_tree"
                                    + " where directory_type=0 and file_is_encrypt=0 and "
                                    + sqlForderNum.toString());
                    if (cursorForderCount != null) {
                        if (cursorForderCount.moveToNext()) {
                            // getInt(0) reads the single count(*) column. Example: a folder
                            // holding 3 unencrypted and 2 encrypted files gets a total of 3; one
                            // holding only encrypted files is left out.
                            int count = cursorForderCount.getInt(0);
                            // 只有包含文件的文件夹才显示
                            if (count > 0) {
                                mediaFolder.setMediaFolderTotalNum(count);
                                mediaFolderList.add(mediaFolder);
                            }
                            cursorForderCount.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.v(TAG, e.getMessage());
            // A failure drops the whole list, including folders already collected.
            mediaFolderList = null;
        } finally {
            if (cursorForder != null) {
                cursorForder.close();
            }
            mGeneralDataBaseTemplate.close();
        }
        return mediaFolderList;
    }

}
