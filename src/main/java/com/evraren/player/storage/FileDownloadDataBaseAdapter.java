/*
 * Keeps download tasks in the tb_file_download table and converts between table rows and Download
 * objects, using one OperateDataBaseTemplate shared by a single eager instance. Each public method
 * opens the template, runs one insert, update, select or delete, and closes the template in a
 * finally block, so calls never leave it open. Rows are found by file_download_url. Boolean fields
 * are written as 1 or 0, and getDownloadByCursor reads only 1 back as true. addDownload,
 * updateDownload and updateDownloadIsUpgrade lock on the same static TAG object, so they never
 * overlap. The read methods and deleteDownload take no lock.
 */
package com.evraren.player.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.evraren.player.entity.Download;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Every database call goes through mGeneralDataBaseTemplate, which the private constructor takes
 * from OperateDataBaseTemplate.getInstance().
 */
public class FileDownloadDataBaseAdapter implements IFoneDatabase {
    private static final String TAG = FileDownloadDataBaseAdapter.class.getSimpleName();
    /**
     * Built when the class loads. Because the constructor is private, getInstance is the only way
     * to reach this object.
     */
    private static final FileDownloadDataBaseAdapter mInstance = new FileDownloadDataBaseAdapter();

    private OperateDataBaseTemplate mGeneralDataBaseTemplate;
    private FileDownloadDataBaseAdapter(){
        mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();
    }

    public static FileDownloadDataBaseAdapter getInstance(){
        return mInstance;
    }


    /**
     * @desc addDownload(新增下载任务)
     * @param download
     * @return -1:新增下载任务失败;1:新增下载任务成功
     * */
    public int addDownload(Download download){
        // Stays -1 unless the insert reports a positive result, so an exception inside the try
        // also returns -1.
        int statusFlag = -1;
        // TAG is a static final field, so every caller locks the same object and add and update
        // calls run one at a time against the shared template.
        synchronized (TAG){
            try {
                // The template is opened before the values are built, and the finally block closes
                // it even if a getter or the insert throws.
                mGeneralDataBaseTemplate.open();
                ContentValues initialValues = new ContentValues();

                initialValues .put("file_download_version_code", download.getDownloadVersionCode());
                initialValues .put("file_download_state_type", download.getDownloadStateType());
                // Booleans are stored as 1 or 0, matching the == 1 test that getDownloadByCursor
                // uses to read them back.
                initialValues .put("file_download_is_running_notification", download.getDownloadIsShowRunningNotification() ? 1 : 0);
                initialValues .put("file_download_is_finish_notification", download.getDownloadIsShowFinishNotification() ? 1 : 0);
                initialValues .put("file_download_is_install", download.getDownloadIsInstall() ? 1 : 0);
                initialValues .put("file_download_is_error_toast", download.getDownloadIsErrorToast() ? 1 : 0);
                initialValues .put("file_download_report_type", download.getDownloadReportType());
                initialValues .put("file_download_type", download.getDownloadType());
                initialValues .put("file_download_is_limit_speed", download.getDownloadIsLimitSpeed() ? 1 : 0);
                initialValues .put("file_download_is_upgrade", download.getDownloadIsUpgrade() ? 1 : 0);
                initialValues .put("file_download_is_support_switch_network", download.getDownloadIsSupportSwitchNetwork() ? 1 : 0);
                initialValues .put("file_download_already_size", download.getDownloadAlreadySize());
                initialValues .put("file_download_total_size", download.getDownloadTotalSize());
                initialValues .put("file_download_file_name", download.getDownloadFileName());

                initialValues .put("file_download_version_name", download.getDownloadVersionName());

                initialValues .put("file_download_desc", download.getDownloadDesc());

                initialValues .put("file_download_url", download.getDownloadUrl());
                initialValues .put("file_download_image_url", download.getDownloadImageUrl());
                initialValues .put("file_download_storage_path", download.getDownloadStoragePath());

                // A result above 0 gives 1. A result of 0 or below gives -1.
                if(mGeneralDataBaseTemplate.insert("tb_file_download", null, initialValues)>0){
                    statusFlag = 1;
                }else{
                    statusFlag = -1;
                }
            }catch(Exception e) {
                e.printStackTrace();
                L.v(TAG, e.getMessage());
            }finally{
                mGeneralDataBaseTemplate.close();
            }
        }
        return statusFlag;
    }

    /**
     * @desc updateDownload(更新下载任务)
     * @param download
     * @return -1:更新下载任务失败;1:更新下载任务成功
     * */
    public int updateDownload(Download download){
        int statusFlag = -1;
        // A null download throws here, before the try block, so the exception reaches the caller
        // instead of becoming -1.
        L.v(TAG ,"updateDownload" ,"start url=" + download.getDownloadUrl());
        synchronized (TAG){
            try {
                mGeneralDataBaseTemplate.open();
                ContentValues initialValues = new ContentValues();

                // The same columns as addDownload are written, except file_download_storage_path.
                // The path stored at insert time is therefore kept by this update.
                initialValues.put("file_download_version_code", download.getDownloadVersionCode());
                initialValues.put("file_download_state_type", download.getDownloadStateType());
                initialValues .put("file_download_is_running_notification", download.getDownloadIsShowRunningNotification() ? 1 : 0);
                initialValues .put("file_download_is_finish_notification", download.getDownloadIsShowFinishNotification() ? 1 : 0);
                initialValues.put("file_download_is_install", download.getDownloadIsInstall() ? 1 : 0);
                initialValues .put("file_download_is_error_toast", download.getDownloadIsErrorToast() ? 1 : 0);
                initialValues .put("file_download_report_type", download.getDownloadReportType());
                initialValues .put("file_download_type", download.getDownloadType());
                initialValues .put("file_download_is_limit_speed", download.getDownloadIsLimitSpeed() ? 1 : 0);
                initialValues .put("file_download_is_upgrade", download.getDownloadIsUpgrade() ? 1 : 0);
                initialValues .put("file_download_is_support_switch_network", download.getDownloadIsSupportSwitchNetwork() ? 1 : 0);
                initialValues.put("file_download_already_size", download.getDownloadAlreadySize());
                initialValues.put("file_download_total_size", download.getDownloadTotalSize());
                initialValues.put("file_download_file_name", download.getDownloadFileName());

                initialValues.put("file_download_version_name", download.getDownloadVersionName());

                initialValues.put("file_download_desc", download.getDownloadDesc());
                initialValues.put("file_download_image_url", download.getDownloadImageUrl());

                initialValues.put("file_download_url", download.getDownloadUrl());

                StringBuilder whereClause = new StringBuilder();
                whereClause.append("file_download_url");
                whereClause.append("=?");
                // The URL is both the key and a written value, so it never changes here. A URL
                // with no row updates 0 rows and gives -1. If several rows share the URL, all of
                // them are overwritten.
                if(mGeneralDataBaseTemplate.update("tb_file_download", initialValues, whereClause.toString(), new String[]{download.getDownloadUrl()})>0){
                    statusFlag = 1;
                }else{
                    statusFlag = -1;
                }
            }catch(Exception e) {
                e.printStackTrace();
                L.e(TAG ,"updateDownload" ,e.getMessage());
                statusFlag = -1;
            }finally{
                mGeneralDataBaseTemplate.close();
            }
        }
        return statusFlag;
    }


    /**
     * @desc updateDownloadIsUpgrade(更新是否更新升级包标记)
     * @param downloadUrl
     * @param isUpgrade
     * @return -1:更新是否更新升级包标记失败;1:更新是否更新升级包标记成功
     * */
    public int updateDownloadIsUpgrade(String downloadUrl ,boolean isUpgrade){
        int statusFlag = -1;
        L.v(TAG ,"updateDownloadIsUpgrade" ,"start");
        synchronized (TAG){
            try {
                mGeneralDataBaseTemplate.open();
                ContentValues initialValues = new ContentValues();

                // Only these two columns change. The state type is set to 6 whatever it was
                // before, and every other field stays as stored.
                initialValues.put("file_download_is_upgrade", isUpgrade ? 1 : 0);
                initialValues.put("file_download_state_type", 6);

                StringBuilder whereClause = new StringBuilder();
                whereClause.append("file_download_url");
                whereClause.append("=?");
                // An unknown URL matches no row, so the method returns -1.
                if(mGeneralDataBaseTemplate.update("tb_file_download", initialValues, whereClause.toString(), new String[]{downloadUrl})>0){
                    statusFlag = 1;
                }else{
                    statusFlag = -1;
                }
            }catch(Exception e) {
                e.printStackTrace();
                L.e(TAG ,"updateDownloadIsUpgrade" ,e.getMessage());
                statusFlag = -1;
            }finally{
                mGeneralDataBaseTemplate.close();
            }
        }
        return statusFlag;
    }

    /**
     * @desc isDownloadExist(根据url判断download对象是否存在)
     * @param download
     * @return true:存在;false:不存在
     * */
    public boolean isDownloadExist(Download download){
        // Any exception is rethrown, so a failed query is never reported as absent.
        boolean isExistFlag = false;
        Cursor mCursor = null;
        StringBuilder mSql = new StringBuilder();
        mSql .append("select * from ");
        mSql .append("tb_file_download");
        mSql .append(" where ");
        mSql .append("file_download_url");
        mSql .append("=?");
        try{
            mGeneralDataBaseTemplate.open();

            // The URL is passed as a bound argument. Any match count above zero means the download
            // exists, and the cursor is closed in the finally block.
            mCursor = mGeneralDataBaseTemplate.select(mSql.toString(), new String[]{download.getDownloadUrl()});
            if(mCursor != null){
                if(mCursor.getCount() > 0){
                    isExistFlag = true;
                }
            }
        }catch(Exception e){
            L.e(TAG ,"isDownloadExist" ,e.getMessage());
            throw new RuntimeException(e);
        }finally{
            if(mCursor != null){
                mCursor .close();
            }
            mGeneralDataBaseTemplate.close();
        }

        return isExistFlag;
    }


    /**
     * @desc getDownloadList(按照downloadTypes指定的缓存列表)
     * @param downloadTypes
     * @return 按照downloadTypes指定的缓存列表
     * */
    public List<Download> getDownloadList(int downloadTypes){
        List<Download> downloadsList = null;
        Download download = null;

        Cursor mCursor = null;

        StringBuilder mSql = new StringBuilder();
        mSql .append("select * from ");
        mSql .append("tb_file_download");

        // The value picks the filter. For example, 7 selects every row, 8 adds "where
        // file_download_state_type!=4", and 3 becomes "select * from tb_file_download where
        // file_download_state_type=3".
        switch(downloadTypes){
            case 7://查询所有
                break;
            case 8://查询状态不等于4的
                mSql .append(" where ");
                mSql .append("file_download_state_type");
                mSql .append("!=");
                mSql .append(4);
                break;
            default://查询downloadTypes类型的
                mSql .append(" where ");
                mSql .append("file_download_state_type");
                mSql .append("=");
                mSql .append(downloadTypes);
                break;
        }

        try {
            mGeneralDataBaseTemplate.open();
            // The filter value is an int appended straight into the SQL, so no bound arguments are
            // needed.
            mCursor = mGeneralDataBaseTemplate.select(mSql.toString());
            if(mCursor != null){
                // The list is created only when a cursor comes back. No matching rows give an
                // empty list, while a null cursor or an exception gives null, so callers must
                // handle both.
                downloadsList = new ArrayList<Download>();
                while(mCursor .moveToNext()){
                    download = getDownloadByCursor(mCursor);
                    if(download != null){
                        downloadsList.add(download);
                    }
                }
            }
        } catch (Exception e) {
            L.e(TAG ,"getDownloadList" ,e.getMessage());
            downloadsList = null;
        }finally{
            if(mCursor != null){
                mCursor .close();
            }
            mGeneralDataBaseTemplate.close();
        }

        return downloadsList;
    }

    /**
     * @desc getDownload(根据downloadUrl获取指定下载任务对象)
     * @param downloadUrl
     * @return 指定的下载任务对象
     * */
    public Download getDownload(String downloadUrl){
        Download downloadObj = null;
        Cursor mCursor = null;

        StringBuilder mSql = new StringBuilder();
        mSql .append("select * from ");
        mSql .append("tb_file_download");
        mSql .append(" where ");
        mSql .append("file_download_url");
        mSql .append("=?");

        try {
            mGeneralDataBaseTemplate.open();
            mCursor = mGeneralDataBaseTemplate.select(mSql.toString(), new String[]{downloadUrl});
            if(mCursor != null){
                // Every matching row is read and each overwrites the last, so the last row wins.
                // Any exception is swallowed, and the result is whatever was read before it, or
                // null.
                while(mCursor .moveToNext()){
                    downloadObj = getDownloadByCursor(mCursor);
                }
            }
        } catch (Exception e) {
        }finally{
            if(mCursor != null){
                mCursor .close();
            }
            mGeneralDataBaseTemplate.close();
        }

        return downloadObj;
    }

    /**
     * @desc deleteDownload(根据指定的下载地址删除指定下载任务)
     * @param downloadUrl
     * */
    public void deleteDownload(String downloadUrl){
        // Exceptions are logged and nothing is returned. An unknown URL deletes nothing.
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("file_download_url");
        whereClause.append("=?");
        try {
            mGeneralDataBaseTemplate.open();
            // The number of deleted rows is ignored. Every row with this URL is removed.
            mGeneralDataBaseTemplate.delete("tb_file_download"
                    , whereClause.toString(), new String[]{downloadUrl});
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG ,"deleteDownload" ,e.getMessage());
        }finally{
            mGeneralDataBaseTemplate.close();
        }
    }


    /**
     * Builds a Download from the row the cursor is currently on, so the caller must have moved the
     * cursor onto a row first. Columns are looked up by name, so their order in the table does not
     * matter.
     */
    private Download getDownloadByCursor(Cursor cursor){
        Download download = new Download();

        // addDownload and updateDownload never write id, so this value comes from the table
        // itself.
        download .setDownloadId(cursor .getInt(cursor.getColumnIndex("id")));

        download.setDownloadVersionCode(cursor .getInt(
                cursor.getColumnIndex("file_download_version_code")));
        download.setDownloadStateType(cursor .getInt(
                cursor.getColumnIndex("file_download_state_type")));
        // Only a stored 1 gives true. Any other integer, such as 0 or 2, gives false.
        download.setDownloadIsShowRunningNotification(cursor .getInt(
                cursor.getColumnIndex("file_download_is_running_notification")) == 1);
        download.setDownloadIsShowFinishNotification(cursor .getInt(
                cursor.getColumnIndex("file_download_is_finish_notification")) == 1);
        download.setDownloadIsInstall(cursor .getInt(
                cursor.getColumnIndex("file_download_is_install")) == 1);
        download.setDownloadIsErrorToast(cursor .getInt(
                cursor.getColumnIndex("file_download_is_error_toast")) == 1);
        download.setDownloadReportType(cursor .getInt(
                cursor.getColumnIndex("file_download_report_type")));

        download.setDownloadType(cursor .getInt(
                cursor.getColumnIndex("file_download_type")));

        download.setDownloadIsLimitSpeed(cursor .getInt(
                cursor.getColumnIndex("file_download_is_limit_speed")) == 1);

        download.setDownloadIsUpgrade(cursor .getInt(
                cursor.getColumnIndex("file_download_is_upgrade")) == 1);

        download.setDownloadIsSupportSwitchNetwork(cursor .getInt(
                cursor.getColumnIndex("file_download_is_support_switch_network")) == 1);

        // Both sizes are read as long, matching the values written by addDownload.
        download.setDownloadAlreadySize(cursor .getLong(
                cursor.getColumnIndex("file_download_already_size")));
        download.setDownloadTotalSize(cursor .getLong(
                cursor.getColumnIndex("file_download_total_size")));

        download.setDownloadFileName(cursor .getString(
                cursor.getColumnIndex("file_download_file_name")));

        download.setDownloadVersionName(cursor .getString(
                cursor.getColumnIndex("file_download_version_name")));

        download.setDownloadDesc(cursor .getString(
                cursor.getColumnIndex("file_download_desc")));

        download.setDownloadUrl(cursor .getString(
                cursor.getColumnIndex("file_download_url")));
        download.setDownloadImageUrl(cursor .getString(
                cursor.getColumnIndex("file_download_image_url")));

        download.setDownloadStoragePath(cursor .getString(
                cursor.getColumnIndex("file_download_storage_path")));
        return download;
    }

}
