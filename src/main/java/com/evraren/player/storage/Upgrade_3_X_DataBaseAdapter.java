/*
 * Migrates data left in the 3.x tables of an Android SQLite database into the 4.1.0 tables, moves
 * cached video files on disk, and restores an old user's login from a saved cipher.
 * upgradeDatabase3_X_To_4_1_0 runs the steps in a fixed order. First, unfinished downloads are
 * queued again. Next, finished downloads and their fragments are read, renamed on disk and written
 * to tb_offline_cache_folder and tb_offline_cache_file. Play history is then copied into
 * tb_play_record through a join on those new rows, and last the 3.x tables and fragment folders
 * are removed. Each step reads its old rows into lists before writing, and most database work sits
 * in try blocks that log and carry on. upgradeUser is separate: it decrypts a stored seqid, saves
 * it and starts a login whose callback clears the seqid when the login fails.
 */
package com.evraren.player.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.evraren.player.ApplicationManage;
import com.evraren.player.client.Callback;
import com.evraren.player.client.LoginspaceRst;
import com.evraren.player.client.Request;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.OfflineCacheFragment;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.download.DownloadUtil;
import com.evraren.player.storage.download.OfflineCacheConfigManager;
import com.evraren.player.storage.download.OfflineCachePacketDownloadManager;
import com.evraren.player.util.AESUtil;
import android.util.Base64;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 3.x到4.1.0升级保存数据适配器。
 */
public class Upgrade_3_X_DataBaseAdapter implements IFoneDatabase {

    /**
     * 标签
     */
    private static final String TAG = Upgrade_3_X_DataBaseAdapter.class.getSimpleName();

    /**
     * Upgrade_3_X_DataBaseAdapter的实例
     */
    private static final Upgrade_3_X_DataBaseAdapter mInstance = new Upgrade_3_X_DataBaseAdapter();

    /**
     * 离线缓存配置文件管理器
     */
    private OfflineCacheConfigManager mOfflineCacheConfigManager = new OfflineCacheConfigManager();

    /**
     * 构造函数
     */
    private Upgrade_3_X_DataBaseAdapter() {

    }

    /**
     * 获得Upgrade_3_X_DataBaseAdapter的实例
     * 
     * @return Upgrade_3_X_DataBaseAdapter的实例
     */
    public static Upgrade_3_X_DataBaseAdapter getInstance() {
        // The single instance is created when the class loads, so every caller shares it and its
        // one OfflineCacheConfigManager, which writes the config file for each finished cache.
        return mInstance;
    }

    /**
     * 升级3.x数据库到4.1.0
     * 
     * @param sqliteDatabase 3.x数据库
     */
    public void upgradeDatabase3_X_To_4_1_0(SQLiteDatabase sqliteDatabase) {
        // Unfinished downloads go first. That method drops download_task itself once it has queued
        // the rows, and it returns at once when the table does not exist.
        upgrade3_X_OfflineCacheNonFinishList(sqliteDatabase);
        // Must run before upgradePlayRecord, because the play-record query joins the
        // tb_offline_cache_file rows that this step inserts in order to rebuild local play paths.
        upgrade3_X_OfflineCacheFinishList(sqliteDatabase);
        // Reads the 3.x played table, which delete3_X_Data drops, so it has to stay ahead of the
        // cleanup step.
        upgradePlayRecord(sqliteDatabase);
        // Runs last because it drops download_tasked, download_unit, download_united and played,
        // which the steps above read from.
        delete3_X_Data(sqliteDatabase);
    }

    /**
     * 升级3.x离线缓存的已经完成列表
     * 
     * @param sqliteDatabase 3.x数据库
     */
    public void upgrade3_X_OfflineCacheFinishList(SQLiteDatabase sqliteDatabase) {
        L.i(TAG, "upgrade3_X_OfflineCacheFinishList", "start");
        // The two lists are filled by separate queries and linked afterwards by task id, so a
        // failure in one query still leaves the other list usable.
        List<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
        List<OfflineCacheFragment> offlineCacheFragmentList = new ArrayList<OfflineCacheFragment>();

        try {
            StringBuilder cachedSql = new StringBuilder();
            // total_time is aliased to duration so that getOfflineCacheFinishByCursor can read it
            // under that name. folder_path is the 3.x directory, and detail_url_ccid feeds the
            // CCID.
            cachedSql.append("select _id,cid,name,thumbnail_url,completed_size,total_size,status,");
            cachedSql.append("download_type,total_time as duration,unit_count,folder_path,detail_url_ccid ");
            cachedSql.append("from download_tasked");
            Cursor cachedCursor = sqliteDatabase.rawQuery(cachedSql.toString(), null);
            if (cachedCursor != null) {
                String[] names = cachedCursor.getColumnNames();
                L.v(TAG, "upgrade3_X_OfflineCacheFinishList", "cachedCursor name=" + Arrays.toString(names));
                // Each row becomes one finished OfflineCache. A NumberFormatException from an id
                // column ends this loop inside the try, and the rows already added are still
                // migrated below.
                while (cachedCursor.moveToNext()) {
                    OfflineCache offlineCache = getOfflineCacheFinishByCursor(cachedCursor);
                    offlineCacheList.add(offlineCache);
                }
                cachedCursor.close();
            }
            L.i(TAG, "upgrade3_X_OfflineCacheFinishList", "cached file upgrade success");
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
                L.e(TAG, "upgrade3_X_OfflineCacheFinishList", "cached error e=" + e.getMessage());
            }
        }

        try {
            StringBuilder fragSql = new StringBuilder();
            // The join with download_tasked supplies each fragment's cid and task. A
            // download_united row whose task_id matches no download_tasked _id is not returned.
            fragSql.append("select t.cid,u.file_path,u.status,u.total_size,u.completed_size,u.unit_index,u.unit_time,u.task_id ");
            fragSql.append("from download_united as u,download_tasked as t ");
            fragSql.append("where u.task_id=t._id");
            Cursor fragCursor = sqliteDatabase.rawQuery(fragSql.toString(), null);
            if (fragCursor != null) {
                String[] names = fragCursor.getColumnNames();
                L.v(TAG, "upgrade3_X_OfflineCacheFinishList", "fragCursor name=" + Arrays.toString(names));
                while (fragCursor.moveToNext()) {
                    OfflineCacheFragment offlineCacheFragment = getOfflineCacheFragmentByCursor(fragCursor);
                    offlineCacheFragmentList.add(offlineCacheFragment);
                }
                fragCursor.close();
            }
            L.i(TAG, "upgrade3_X_OfflineCacheFinishList", "cached fragment upgrade success");
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
                L.e(TAG, "upgrade3_X_OfflineCacheFinishList", "frag error e=" + e.getMessage());
            }
        }

        L.v(TAG, "upgrade3_X_OfflineCacheFinishList", "offlineCacheList.size=" + offlineCacheList.size());
        // Root directory for all new cache folders. Each cache's own folder under it comes from
        // getOfflineCacheFileStoragePath.
        String offlineCacheRoot = SystemUtil.getInstance().getOfflineCachePath();
        for (OfflineCache offlineCache : offlineCacheList) {
            L.i(TAG, "upgrade3_X_OfflineCacheFinishList",
                    "ccid=" + offlineCache.getCacheCCID() + " name=" + offlineCache.getCacheName()
                            + offlineCache.getCacheEpisodeNum());
            // Computed once per cache before the fragment loop, because every fragment of this
            // cache is moved into this same folder.
            String offlineCachePath = OfflineCachePacketDownloadManager.getInstance()
                    .getOfflineCacheFileStoragePath(offlineCacheRoot, offlineCache);
            for (OfflineCacheFragment offlineCacheFragment : offlineCacheFragmentList) {
                // Fragments are paired with their cache by the 3.x task id: the cache's taskId
                // comes from download_tasked._id and the fragment's from download_united.task_id.
                // The whole fragment list is scanned again for each cache.
                if (offlineCache.getTaskId() == offlineCacheFragment.getTaskId()) {
                    String oldFragmentStoragePath = offlineCacheFragment.getCacheFragmentStoragePath();
                    // When a fragment has a null or empty path, no file is moved and only an error
                    // is logged. The fragment is still added to the cache below with its path
                    // unchanged.
                    if (oldFragmentStoragePath != null && !oldFragmentStoragePath.equals("")) {
                        L.v(TAG, "upgrade3_X_OfflineCacheFinishList", "oldFragmentStoragePath=" + oldFragmentStoragePath);
                        File file = new File(oldFragmentStoragePath);
                        // The last extension is dropped and ".fem" is appended inside the new
                        // folder. For example, a 3.x path ending "/clip/7.mp4" becomes
                        // offlineCachePath + "/7.fem".
                        String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
                        String newFragmentStoragePath = offlineCachePath + File.separator + fileName
                                + ".fem";
                        // The file is moved only when it exists, but the new path is recorded
                        // either way, so the config and the database point at the 4.1.0 location.
                        // A false result from renameTo is only logged.
                        if (file.exists()) {
                            L.v(TAG, "upgrade3_X_OfflineCacheFinishList", "newFragmentStoragePath=" + newFragmentStoragePath);
                            boolean result = file.renameTo(new File(newFragmentStoragePath));
                            L.v(TAG, "upgrade3_X_OfflineCacheFinishList", "renameTo result=" + result);
                        }
                        offlineCacheFragment.setCacheFragmentStoragePath(newFragmentStoragePath);
                    } else {
                        L.e(TAG, "upgrade3_X_OfflineCacheFinishList", "oldFragmentStoragePath=null");
                    }
                    offlineCache.addOfflineCacheFragment(offlineCacheFragment);
                }
            }
            L.v(TAG, "upgrade3_X_OfflineCacheFinishList", "oldFileStoragePath=" + offlineCache.getCacheStoragePath());
            // The 3.x downloaded_info folder is moved into the new cache folder as
            // new_download_info. Its old parent, the 3.x cache folder, is then deleted, which
            // File.delete does only when that folder is empty.
            File folder = new File(offlineCache.getCacheStoragePath() + File.separator + "downloaded_info");
            if (folder.exists()) {
                L.v(TAG, "upgrade3_X_OfflineCacheFinishList", "newFileStoragePath=" + offlineCachePath);
                boolean result = folder.renameTo(new File(offlineCachePath + File.separator + "new_download_info"));
                L.v(TAG, "upgrade3_X_OfflineCacheFinishList", "renameTo result=" + result);
                File parentFile = folder.getParentFile();
                if (parentFile != null && parentFile.exists()) {
                    parentFile.delete();
                }
            }
            // The new path is set only after the old one has been used above to find
            // downloaded_info. The config file written next therefore carries the new folder and
            // the fragments attached in the loop.
            offlineCache.setCacheStoragePath(offlineCachePath);
            mOfflineCacheConfigManager.saveOfflineCacheFileConfig(offlineCache);
        }

        try {
            // Both tables are written inside one transaction. setTransactionSuccessful is reached
            // only after every row of both loops has been attempted.
            sqliteDatabase.beginTransaction();
            for (OfflineCache offlineCache : offlineCacheList) {
                ContentValues contentValues = new ContentValues();
                // One folder row per finished cache. The same list feeds tb_offline_cache_file
                // below, so both tables get matching cid and ccid values.
                contentValues.put("cid", offlineCache.getCacheCID());
                contentValues.put("ccid", offlineCache.getCacheCCID());
                contentValues.put("video_id", offlineCache.getCacheVideoId());
                contentValues.put("offline_cache_folder_name", offlineCache.getCacheName());
                contentValues.put("offline_cache_folder_image_url", offlineCache.getCacheImageUrl());
                contentValues.put("offline_cache_folder_episode_num", offlineCache.getCacheEpisodeNum());
                contentValues.put("offline_cache_folder_episode_update_info", offlineCache.getCacheEpisodeUpdateInfo());
                contentValues.put("offline_cache_folder_content_type", offlineCache.getCacheContentType());
                contentValues.put("offline_cache_folder_xyzplay_url", offlineCache.getCacheXYZPlayUrl());
                contentValues.put("offline_cache_folder_drama_url", offlineCache.getCacheDramaUrl());
                contentValues.put("offline_cache_folder_create_time", offlineCache.getCacheCreateTime());

                // insertWithOnConflict exists from API level 8. Below that, insertOrThrow is used
                // and its exception is swallowed, so a row that cannot be inserted, such as a
                // duplicate, is skipped and the loop moves on, as CONFLICT_IGNORE does for
                // conflicts.
                if (Build.VERSION.SDK_INT < 8) {
                    try {
                        sqliteDatabase.insertOrThrow("tb_offline_cache_folder", null, contentValues);
                    } catch (Exception e) {

                    }
                } else {
                    sqliteDatabase.insertWithOnConflict("tb_offline_cache_folder", null, contentValues,
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            }

            for (OfflineCache offlineCache : offlineCacheList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("cid", offlineCache.getCacheCID());
                contentValues.put("ccid", offlineCache.getCacheCCID());
                contentValues.put("video_id", offlineCache.getCacheVideoId());
                contentValues.put("offline_cache_file_name", offlineCache.getCacheName());
                contentValues.put("offline_cache_file_image_url", offlineCache.getCacheImageUrl());
                contentValues.put("offline_cache_file_episode_num", offlineCache.getCacheEpisodeNum());
                contentValues.put("offline_cache_file_already_size", offlineCache.getCacheAlreadySize());
                contentValues.put("offline_cache_file_total_size", offlineCache.getCacheTotalSize());
                contentValues.put("offline_cache_file_download_state", offlineCache.getCacheDownloadState());
                contentValues.put("offline_cache_file_content_type", offlineCache.getCacheContentType());
                contentValues.put("offline_cache_file_definition_type", offlineCache.getCacheDefinitionType());
                contentValues.put("offline_cache_file_download_type", offlineCache.getCacheDownloadType());
                contentValues.put("offline_cache_file_duration", offlineCache.getCacheDuration());
                contentValues.put("offline_cache_file_fragment_count", offlineCache.getCacheFragmentCount());
                // Stores the new folder path assigned in the loop above. upgradePlayRecord later
                // reads this column back through its join to build local play paths.
                contentValues.put("offline_cache_file_storage", offlineCache.getCacheStoragePath());
                contentValues.put("offline_cache_file_xyzplay_url", offlineCache.getCacheXYZPlayUrl());
                // The sort index is 0 for every migrated cache, as set in
                // getOfflineCacheFinishByCursor.
                contentValues.put("offline_cache_file_sort_index", offlineCache.getSortIndex());

                if (Build.VERSION.SDK_INT < 8) {
                    try {
                        sqliteDatabase.insertOrThrow("tb_offline_cache_file", null, contentValues);
                    } catch (Exception e) {

                    }
                } else {
                    sqliteDatabase.insertWithOnConflict("tb_offline_cache_file", null, contentValues,
                            SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            // Reached only when no insert threw. Rows skipped by the conflict handling above do
            // not prevent the commit.
            sqliteDatabase.setTransactionSuccessful();
            sqliteDatabase.endTransaction();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
                L.e(TAG, "upgradeOfflineCache", "save database error e=" + e.getMessage());
            }
        }
    }

    /**
     * 升级播放历史
     * 
     * @param sqliteDatabase 3.x数据库
     */
    public void upgradePlayRecord(SQLiteDatabase sqliteDatabase) {
        L.i(TAG, "upgradePlayRecord", "start");
        // Records are first collected from the old played table and then written in a second pass,
        // so a failed read leaves an empty or partial list rather than stopping the method.
        List<PlayRecord> playRecordList = new ArrayList<PlayRecord>();

        try {
            StringBuilder updateSql = new StringBuilder();
            // This is a left join on cid against tb_offline_cache_file grouped by cid, so every play
            // record is carried over once. Those rows are written by
            // upgrade3_X_OfflineCacheFinishList, so that step must run first. The join also
            // brings in offline_cache_file_storage for getPlayRecordByCursor.
            updateSql.append("select p.*,c.offline_cache_file_storage from played as p left join ");
            updateSql.append("(select cid,max(offline_cache_file_storage) as offline_cache_file_storage ");
            updateSql.append("from tb_offline_cache_file group by cid) as c on p.cid=c.cid");
            Cursor cursor = sqliteDatabase.rawQuery(updateSql.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row becomes one PlayRecord. A parse error ends the read loop but keeps
                    // the records already collected for the insert below.
                    PlayRecord playRecord = getPlayRecordByCursor(cursor);
                    playRecordList.add(playRecord);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (e != null) {
                e.fillInStackTrace();
                L.e(TAG, "upgradePlayRecord", "select error e=" + e.getMessage());
            }
        }

        try {
            // All records are inserted in one transaction. SQLiteDatabase.insert reports a failed
            // row by returning -1 rather than throwing, so one bad row does not stop the others.
            sqliteDatabase.beginTransaction();
            for (PlayRecord playRecord : playRecordList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("cid", playRecord.getPlayRecordCID());
                contentValues.put("ccid", playRecord.getPlayRecordCCID());
                contentValues.put("clid", playRecord.getPlayRecordCLID());
                contentValues.put("video_id", playRecord.getPlayRecordVideoID());
                contentValues.put("play_record_type", playRecord.getPlayRecordType());
                contentValues.put("play_record_content_type", playRecord.getPlayRecordContentType());
                contentValues.put("play_record_name", playRecord.getPlayRecordName());
                contentValues.put("play_record_image_url", playRecord.getPlayRecordImageUrl());
                contentValues.put("play_record_play_url", playRecord.getPlayRecordPlayUrl());
                contentValues.put("play_record_already_play_time", playRecord.getPlayRecordAlreadyPlayTime());
                contentValues.put("play_record_total_time", playRecord.getPlayRecordTotalTime());
                contentValues.put("play_record_create_time", playRecord.getPlayRecordCreateTime());
                // Booleans are stored as 1 or 0, because SQLite has no boolean column type.
                contentValues.put("play_record_is_vip", playRecord.getPlayRecordIsVIP() ? 1 : 0);
                contentValues.put("play_record_description", playRecord.getPlayRecordDescription());
                contentValues.put("play_record_remove_url", playRecord.getPlayRecordRemoveUrl());
                contentValues.put("play_record_favourite_url", playRecord.getPlayRecordFavouriteUrl());
                contentValues.put("play_record_detail_url", playRecord.getPlayRecordDetailUrl());
                contentValues.put("play_record_share_url", playRecord.getPlayRecordShareUrl());
                // The synchronize type is 1 for every migrated record, as set in
                // getPlayRecordByCursor.
                contentValues.put("play_record_synchronzie_type", playRecord.getPlayRecordSynchronzieType());
                contentValues.put("play_record_episode_info", playRecord.getPlayRecordEpisodeUpdateInfo());
                contentValues.put("play_record_external_url", playRecord.getPlayRecordExternalUrl());
                contentValues.put("play_record_is_show_play_button", playRecord.getPlayRecordIsShowPlayButton() ? 1 : 0);

                sqliteDatabase.insert("tb_play_record", null, contentValues);
            }
            sqliteDatabase.setTransactionSuccessful();
            sqliteDatabase.endTransaction();
        } catch (Exception e) {
            if (e != null) {
                e.fillInStackTrace();
                L.e(TAG, "upgradePlayRecord", "save database error e=" + e.getMessage());
            }
        }
    }

    /**
     * 升级用户信息
     */
    public void upgradeUser() {
        // The flag defaults to true, so the first call after the upgrade reads the old cipher. It
        // is set to false afterwards whatever the outcome, so the migration of the user runs only
        // once.
        boolean isOldUser = SharedPreferenceModule.getInstance().getBoolean("is_old_user", true);
        if (isOldUser) {
            String seqid = getOldSeqId();
            // Only a non-empty seqid is saved and used to log in. With an empty one, the method
            // only logs and clears the flag.
            if (seqid != null && !"".equals(seqid)) {
                SharedPreferenceModule.getInstance().setDefaultString("seqid", seqid);
                oldUserAutoLogin(seqid);
            }
            L.v(TAG, "upgradeUser", "seqid empty=" + (seqid == null || "".equals(seqid)));
            SharedPreferenceModule.getInstance().setBoolean("is_old_user", false);
        }
    }

    /**
     * 老用户自动登录
     * 
     * @param seqid 用户的seqid
     */
    public void oldUserAutoLogin(String seqid) {
        L.v(TAG, "oldUserAutoLogin", "start");
        // Without a network, no login is tried. The seqid saved by upgradeUser stays stored, and
        // because is_old_user is already cleared, upgradeUser will not call this again.
        if (FoneUtil.isNetOk(ApplicationManage.getGlobalContext())) {
            L.v(TAG, "autoLogin", "start logining");
            // The Request singleton is initialized with the application context before use.
            // updateCipher receives the old seqid before loginspace is sent, and the callback
            // later calls updateCipher with "" to clear it.
            Request.initializeInstance(ApplicationManage.getGlobalContext());
            Request.getInstance().updateCipher(seqid);
            // The result arrives later on LoginCallBack, and this method returns without waiting
            // for it.
            Request.getInstance().loginspace(1, 0, 0, null, new LoginCallBack());
        }
    }

    /**
     * 内部类，登录回调
     */
    private static class LoginCallBack implements Callback<LoginspaceRst> {
        @Override
        public void onSuccess(LoginspaceRst t) {

            L.v(TAG, "autoLogin LoginCallBack onSuccess", t.toString());
            // Only a zero result counts as a successful login. Without an error object the else
            // branch ends in the catch, which clears like any other failure.
            if (t.result == 0) {
                // 登陆成功

                new Thread() {
                    public void run() {
                        // Saving the login user info runs on a new thread, so the callback's
                        // thread does not do that work.
                        UserInfoManager.saveLoginUserInfo(t, 2);
                        L.v(TAG, "autoLogin LoginCallBack onSuccess", " autoLogin success");
                    }
                }.start();
            } else {

                // 其它一律视为登陆失败
                L.v(TAG, "autoLogin onSuccess", "error : " + t.error);
                try {
                    // Every branch clears the same state: codes 110, 111 and 117, any other code,
                    // and a failure to parse errorcode in the catch all reset the stored seqid and
                    // the cipher to "".
                    switch (Integer.valueOf(t.error.errorcode)) {
                    case 110:
                    case 111:
                    case 117:
                        SharedPreferenceModule.getInstance().setDefaultString("seqid", "");
                        Request.getInstance().updateCipher("");
                        break;
                    default:
                        SharedPreferenceModule.getInstance().setDefaultString("seqid", "");
                        Request.getInstance().updateCipher("");
                    }
                } catch (Exception e) {
                    L.v(TAG, "autoLogin LoginCallBack onSuccess", "" + e.getMessage());
                    SharedPreferenceModule.getInstance().setDefaultString("seqid", "");
                    Request.getInstance().updateCipher("");
                }
            }
        }

        @Override
        public void onFailure(com.evraren.player.client.Error error) {
            // A failed request is handled like a rejected login. The seqid and the cipher are
            // reset to "", so the old seqid is not kept after an unsuccessful attempt.
            L.v(TAG, "autoLogin LoginCallBack onFailure", "isNetworkError : " + error.isNetworkError() + " status : "
                    + error.getStatus() + " reason : " + error.getReason());
            SharedPreferenceModule.getInstance().setDefaultString("seqid", "");
            Request.getInstance().updateCipher("");
        }
    }

    /**
     * 获取老用户的seqid
     * @return 老用户的seqid
     */
    public String getOldSeqId() {
        // Returns "" whenever there is no cipher or any decoding step fails, so callers only need
        // to check for empty.
        String seqid = "";
        // 密钥
        String oldKey = "YOUR_AES_KEY_16B";
        // The 3.x login state is read from the default preferences under the key cipher. Only its
        // length is logged, never its content.
        String cipher = SharedPreferenceModule.getInstance().getDefaultString("cipher");
        L.i(TAG, "getOldSeqId", "cipher length=" + (cipher == null ? 0 : cipher.length()));
        if (cipher == null || cipher.equals("")) {
            seqid = "";
            return seqid;
        }
        try {
            // The stored cipher is URL-decoded as UTF-8, then Base64-decoded with flags 10, which
            // is Base64.URL_SAFE (8) plus Base64.NO_WRAP (2). AESUtil then decrypts the bytes with
            // the fixed key held in oldKey.
            byte[] base64decodeCipher = Base64.decode(URLDecoder.decode(cipher, "UTF-8"), 10);
            String result = AESUtil.decrypt(oldKey, base64decodeCipher);
            // Takes the text between "seqid=" and the first "&". For example, a decrypted
            // "seqid=abc&v=2" yields "abc". If the "&" is missing, substring throws, the catch
            // logs it, and seqid keeps its "" value.
            seqid = result.substring(result.indexOf("seqid=") + 6, result.indexOf("&"));
            L.i(TAG, "getOldSeqId", "seqid length=" + seqid.length());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seqid;
    }

    /**
     * 删除3.x版本的旧文件和旧数据表
     * 
     * @param sqliteDatabase 3.x数据库
     */
    public void delete3_X_Data(SQLiteDatabase sqliteDatabase) {
        try {
            StringBuilder fragSql = new StringBuilder();
            // Reads every 3.x unit row to find the folder that holds each fragment file.
            fragSql.append("select * from download_unit");
            Cursor fragCursor = sqliteDatabase.rawQuery(fragSql.toString(), null);
            if (fragCursor != null) {
                while (fragCursor.moveToNext()) {
                    // file_path is the full path of one fragment file. Many rows can share a
                    // folder, so the same folder may be visited more than once.
                    String filePath = fragCursor.getString(fragCursor.getColumnIndex("file_path"));
                    if (filePath != null) {
                        // Cuts the path at its last "/" to get the containing folder, so
                        // "/a/b/1.mp4" gives "/a/b". A null path, or one without "/", becomes "",
                        // which does not exist and is only logged as a warning.
                        int slashIndex = filePath.lastIndexOf("/");
                        filePath = slashIndex >= 0 ? filePath.substring(0, slashIndex) : "";
                    } else {
                        filePath = "";
                    }
                    File file = new File(filePath);
                    // File.delete removes a directory only when it is empty, and its boolean
                    // result is not read here.
                    if (file.exists()) {
                        file.delete();
                        L.v(TAG, "deleteOldTable", "delete success filePath=" + filePath);
                    } else {
                        L.w(TAG, "deleteOldTable", "no exist filePath=" + filePath);
                    }
                }
                fragCursor.close();
            }
        } catch (Exception e) {
            if (e != null) {
                e.fillInStackTrace();
                L.e(TAG, "deleteOldTable", "frag error e=" + e.getMessage());
            }
        }

        try {
            // All drops run in one try, so an exception stops the drops that follow. IF EXISTS
            // keeps a missing table from raising one. download_task is dropped in
            // upgrade3_X_OfflineCacheNonFinishList instead.
            String deleteTable = "DROP TABLE IF EXISTS 'bitmap';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'bitmap';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'download_report';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'download_soft';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'download_tasked';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'download_unit';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'download_united';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'emoji';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'faverite';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'gift';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'local';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'local_folder';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'notification';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            deleteTable = "DROP TABLE IF EXISTS 'notification_temp';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            // played is dropped here, after upgradePlayRecord has read it in the earlier step.
            deleteTable = "DROP TABLE IF EXISTS 'played';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);

            L.v(TAG, "deleteOldTable", "delete table success deletetable=" + deleteTable);
        } catch (Exception e) {
            L.v(TAG, "deleteOldTable", "delete table error msg=" + (e != null ? e.getMessage() : ""));
        }
    }

    /**
     * 升级3.x的离线缓存下载中列表
     * 
     * @param sqliteDatabase 3.x数据库
     */
    public void upgrade3_X_OfflineCacheNonFinishList(SQLiteDatabase sqliteDatabase) {
        L.i(TAG, "upgrade3_X_OfflineCacheNonFinishList", "start");
        // Checks sqlite_master for a table named download_task. When there is none, the cursor is
        // closed and the method returns, so databases without unfinished 3.x downloads skip this
        // step.
        String isTableSql = "SELECT name FROM sqlite_master where type='table' and name='download_task'";
        Cursor isTableCursor = sqliteDatabase.rawQuery(isTableSql, null);
        if (isTableCursor != null && isTableCursor.getCount() >= 1) {
            isTableCursor.close();
            List<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
            try {
                StringBuilder updateSql = new StringBuilder();
                updateSql.append("select cid,name,thumbnail_url,completed_size,total_size,status,");
                // unit_time is aliased to duration and play_url to xyzplay, the column names that
                // getOfflineCacheNonFinishByCursor reads.
                updateSql.append("download_type,unit_time as duration,unit_count,folder_path,play_url as xyzplay ");
                updateSql.append("from download_task");
                Cursor cachingCursor = sqliteDatabase.rawQuery(updateSql.toString(), null);
                if (cachingCursor != null) {
                    String[] names = cachingCursor.getColumnNames();
                    L.v(TAG, "upgrade3_X_OfflineCacheNonFinishList", "cachingCursor name=" + Arrays.toString(names));
                    while (cachingCursor.moveToNext()) {
                        OfflineCache offlineCache = getOfflineCacheNonFinishByCursor(cachingCursor);
                        offlineCacheList.add(offlineCache);
                    }
                    cachingCursor.close();
                }
                L.i(TAG, "upgrade3_X_OfflineCacheNonFinishList", "caching file upgrade success");
            } catch (Exception e) {
                if (e != null) {
                    e.fillInStackTrace();
                    L.e(TAG, "upgrade3_X_OfflineCacheNonFinishList", "caching error e=" + e.getMessage());
                }
            }
            // The same root and the same getOfflineCacheFileStoragePath call as for finished
            // caches, so both kinds end up under one directory layout.
            String offlineCacheRoot = SystemUtil.getInstance().getOfflineCachePath();
            for (OfflineCache offlineCache : offlineCacheList) {
                L.v(TAG, "upgrade3_X_OfflineCacheNonFinishList", "oldFilePath=" + offlineCache.getCacheStoragePath());
                // Partial 3.x files are deleted rather than moved. Each unfinished download is
                // queued again from scratch in a new folder, with the waiting state and zero sizes
                // set by getOfflineCacheNonFinishByCursor.
                DownloadUtil.deleteDirectory(offlineCache.getCacheStoragePath());
                L.i(TAG, "upgrade3_X_OfflineCacheNonFinishList",
                        "ccid=" + offlineCache.getCacheCCID() + " name=" + offlineCache.getCacheName()
                                + offlineCache.getCacheEpisodeNum());
                String offlineCachePath = OfflineCachePacketDownloadManager.getInstance()
                        .getOfflineCacheFileStoragePath(offlineCacheRoot, offlineCache);
                // The new path replaces the old one only after the old directory has been deleted
                // using it.
                offlineCache.setCacheStoragePath(offlineCachePath);
                L.v(TAG, "upgrade3_X_OfflineCacheNonFinishList", "newFilePath=" + offlineCache.getCacheStoragePath());
            }
            // The list goes to OfflineCacheModule only when it has at least one entry.
            if (offlineCacheList.size() > 0) {
                OfflineCacheModule.getInstance().addCacheList(offlineCacheList);
            }
            // The table is dropped even when the read above failed and the list is empty, so later
            // runs find no download_task and skip this step.
            String deleteTable = "DROP TABLE IF EXISTS 'download_task';";
            sqliteDatabase.execSQL(deleteTable);
            L.v(TAG, "addOfflineCacheOldNonFinishList", "delete table success deletetable=" + deleteTable);
        } else {
            if (isTableCursor != null) {
                isTableCursor.close();
            }
            return;
        }
    }

    /**
     * 通过下载中缓存列表来获得各个下载中缓存
     * 
     * @param cursor 下载中缓存列表的cursor
     * @return 下载中的缓存
     */
    private OfflineCache getOfflineCacheNonFinishByCursor(Cursor cursor) {
        OfflineCache offlineCache = new OfflineCache();
        long CID = 0;
        // cid is read as text. null becomes 0, and anything else goes through Long.parseLong,
        // which throws on non-numeric text and ends the caller's read loop.
        String CIDStr = cursor.getString(cursor.getColumnIndex("cid"));
        if (CIDStr == null) {
            CID = 0;
        } else {
            CID = Long.parseLong(CIDStr);
        }
        offlineCache.setCacheCID(CID);

        String xyzplay = cursor.getString(cursor.getColumnIndex("xyzplay"));
        L.v(TAG, "getOfflineCacheByCursor", "xyzplay=" + xyzplay);
        String xyzplayUrl = "";
        if (xyzplay == null) {
            xyzplayUrl = "";
        } else {
            // The old host prefix of the play URL is replaced with the literal "[host]". A URL
            // without that prefix is kept as it is, and null becomes "".
            xyzplayUrl = xyzplay.replace("http://v.media.example:80/vi", "[host]");
        }
        L.v(TAG, "getOfflineCacheByCursor", "xyzplayUrl=" + xyzplayUrl);
        offlineCache.setCacheXYZPlayUrl(xyzplayUrl);

        long CCID = 0;
        // The ids are parsed by FoneUtil from the original xyzplay, not from the rewritten URL,
        // and a null result gives 0.
        String CCIDStr = FoneUtil.getCCIdByUrl(xyzplay);
        if (CCIDStr == null) {
            CCID = 0;
        } else {
            CCID = Long.parseLong(CCIDStr);
        }
        // The stored CCID is the parsed ccid plus the cid: for example, cid 12 and ccid 30 give
        // 42. getOfflineCacheFinishByCursor combines them the same way, while
        // getPlayRecordByCursor stores the ccid alone.
        offlineCache.setCacheCCID(CCID + CID);
        L.v(TAG, "getOfflineCacheByCursor", "CCIDStr=" + CCIDStr + " CCID=" + CCID);

        long CLID = 0;
        // CLID is set only for unfinished caches; the finished-cache reader does not fill it.
        String CLIDStr = FoneUtil.getCLIdByUrl(xyzplay);
        if (CLIDStr == null) {
            CLID = 0;
        } else {
            CLID = Long.parseLong(CLIDStr);
        }
        offlineCache.setCacheCLID(CLID);
        L.v(TAG, "getOfflineCacheByCursor", "CLIDStr=" + CLIDStr + " CLID=" + CLID);

        long videoId = 0;
        // videoId also comes from the play URL, and a null result gives 0.
        String videoIdStr = FoneUtil.getVideoIdByUrl(xyzplay);
        if (videoIdStr == null) {
            videoId = 0;
        } else {
            videoId = Long.parseLong(videoIdStr);
        }
        offlineCache.setCacheVideoId(videoId);
        L.v(TAG, "getOfflineCacheByCursor", "videoIdStr=" + videoIdStr + " videoId=" + videoId);

        // Name and thumbnail are copied straight from the 3.x row, null included.
        offlineCache.setCacheName(cursor.getString(cursor.getColumnIndex("name")));
        offlineCache.setCacheImageUrl(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        // The state is waiting, and the sizes and fragment count are 0, matching the caller's
        // deletion of the old partial files before the download is queued again.
        offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_QWAITING);
        offlineCache.setCacheAlreadySize(0);
        offlineCache.setCacheTotalSize(0);
        offlineCache.setCacheFragmentCount(0);
        offlineCache.setCacheDownloadType(cursor.getInt(cursor.getColumnIndex("download_type")));
        // folder_path is the 3.x folder. The caller deletes it and then replaces this value with
        // the new folder.
        offlineCache.setCacheStoragePath(cursor.getString(cursor.getColumnIndex("folder_path")));
        offlineCache.setCacheContentType(OfflineCache.CACHE_CONTENT_TYPE_OTHER);

        // duration comes from unit_time through the query's alias. It is read as an int and
        // widened to long.
        long duration = cursor.getInt(cursor.getColumnIndex("duration"));
        offlineCache.setCacheDuration(duration);
        offlineCache.setSortIndex(0);
        // The sort index 0 and the from-page value 3 match those set in
        // getOfflineCacheFinishByCursor.
        offlineCache.setCacheFromPage(3);
        return offlineCache;
    }

    /**
     * 通过下载完成缓存列表来获得各个下载完成缓存
     * 
     * @param cursor 下载完成缓存列表的cursor
     * @return 下载完成的缓存
     */
    private OfflineCache getOfflineCacheFinishByCursor(Cursor cursor) {
        OfflineCache offlineCache = new OfflineCache();

        // The 3.x folder path fills both the storage path and the play URL. The caller later uses
        // the storage path to find downloaded_info and then overwrites it with the new folder.
        String folderPath = cursor.getString(cursor.getColumnIndex("folder_path"));
        offlineCache.setCacheStoragePath(folderPath);
        offlineCache.setCacheXYZPlayUrl(folderPath);

        // _id is the 3.x task id that fragments reference through task_id, and the caller pairs
        // them on it.
        int taskId = cursor.getInt(cursor.getColumnIndex("_id"));
        offlineCache.setTaskId(taskId);

        long CID = 0;
        String CIDStr = cursor.getString(cursor.getColumnIndex("cid"));
        if (CIDStr == null) {
            CID = 0;
        } else {
            CID = Long.parseLong(CIDStr);
        }
        offlineCache.setCacheCID(CID);

        long CCID = 0;
        // Unlike unfinished caches, the ccid comes from the detail_url_ccid column rather than
        // being parsed from a URL.
        String CCIDStr = cursor.getString(cursor.getColumnIndex("detail_url_ccid"));
        if (CCIDStr == null) {
            CCID = 0;
        } else {
            CCID = Long.parseLong(CCIDStr);
        }
        // The same sum as for unfinished caches: detail_url_ccid plus cid, each treated as 0 when
        // null.
        offlineCache.setCacheCCID(CCID + CID);
        L.v(TAG, "getOfflineCacheByCursor", "CCIDStr=" + CCIDStr + " CCID=" + CCID);

        offlineCache.setCacheName(cursor.getString(cursor.getColumnIndex("name")));
        offlineCache.setCacheImageUrl(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
        offlineCache.setCacheDownloadState(OfflineCache.CACHE_STATE_FINISH);

        // A finished cache reports its already-downloaded size equal to its total size.
        long totalSize = cursor.getInt(cursor.getColumnIndex("total_size"));
        offlineCache.setCacheAlreadySize(totalSize);
        offlineCache.setCacheTotalSize(totalSize);
        offlineCache.setCacheFragmentCount(cursor.getInt(cursor.getColumnIndex("unit_count")));
        offlineCache.setCacheDownloadType(cursor.getInt(cursor.getColumnIndex("download_type")));
        offlineCache.setCacheContentType(OfflineCache.CACHE_CONTENT_TYPE_OTHER);

        // duration is the total_time column under the query's alias, read as an int and widened to
        // long.
        long duration = cursor.getInt(cursor.getColumnIndex("duration"));
        offlineCache.setCacheDuration(duration);
        offlineCache.setSortIndex(0);
        offlineCache.setCacheFromPage(3);
        return offlineCache;
    }

    /**
     * 通过分段离线缓存列表来获得各个分段离线缓存
     * 
     * @param cursor 分段离线缓存列表的cursor
     * @return 分段离线缓存
     */
    private OfflineCacheFragment getOfflineCacheFragmentByCursor(Cursor cursor) {
        OfflineCacheFragment offlineCacheFragment = new OfflineCacheFragment();

        // task_id links the fragment to its parent cache's _id and is the only key the caller
        // matches on.
        int taskId = cursor.getInt(cursor.getColumnIndex("task_id"));
        offlineCacheFragment.setTaskId(taskId);

        long CID = 0;
        // cid comes from the joined download_tasked row. A null becomes 0, and non-numeric text
        // throws.
        String CIDStr = cursor.getString(cursor.getColumnIndex("cid"));
        if (CIDStr == null) {
            CID = 0;
        } else {
            CID = Long.parseLong(CIDStr);
        }
        offlineCacheFragment.setCacheCID(CID);

        // The storage path and the URL both start as file_path. The caller later rewrites only the
        // storage path to the .fem location.
        String fragmentStoragePath = cursor.getString(cursor.getColumnIndex("file_path"));
        L.v(TAG, "getOfflineCacheFragmentByCursor", "fragmentStoragePath=" + fragmentStoragePath);
        offlineCacheFragment.setCacheFragmentStoragePath(fragmentStoragePath);
        offlineCacheFragment.setCacheFragmentUrl(fragmentStoragePath);
        offlineCacheFragment.setCacheDownloadState(OfflineCache.CACHE_STATE_FINISH);

        // Every fragment here is finished, so its already-downloaded size is set equal to its
        // total size.
        long tatalSize = cursor.getInt(cursor.getColumnIndex("total_size"));
        offlineCacheFragment.setCacheAlreadySize(tatalSize);
        offlineCacheFragment.setCacheTotalSize(tatalSize);
        offlineCacheFragment.setCacheCurrentIndex(cursor.getInt(cursor.getColumnIndex("unit_index")));
        L.v(TAG, "getOfflineCacheFragmentByCursor", "unit_index=" + offlineCacheFragment.getCacheCurrentIndex());

        // unit_time is the fragment's duration, read as an int and widened to long.
        long unitTime = cursor.getInt(cursor.getColumnIndex("unit_time"));
        offlineCacheFragment.setCacheDuration(unitTime);
        return offlineCacheFragment;
    }

    /**
     * 通过播放历史列表来获得各个播放历史记录
     * 
     * @param cursor 播放历史列表的cursor
     * @return 播放历史记录
     */
    private PlayRecord getPlayRecordByCursor(Cursor cursor) {
        PlayRecord playRecord = new PlayRecord();

        long CID = 0;
        // Same cid rule as the cache readers: null gives 0, and non-numeric text throws into the
        // caller's catch.
        String CIDStr = cursor.getString(cursor.getColumnIndex("cid"));
        if (CIDStr == null) {
            CID = 0;
        } else {
            CID = Long.parseLong(CIDStr);
        }
        playRecord.setPlayRecordCID(CID);

        // The 3.x url column holds the play URL, rewritten the same way as in
        // getOfflineCacheNonFinishByCursor.
        String xyzplay = cursor.getString(cursor.getColumnIndex("url"));
        String xyzplayUrl = "";
        if (xyzplay == null) {
            xyzplayUrl = "";
        } else {
            xyzplayUrl = xyzplay.replace("http://v.media.example:80/vi", "[host]");
        }
        L.v(TAG, "getPlayRecordByCursor", "xyzplayUrl=" + xyzplayUrl);
        // A URL ending in ".m100tv" points to an offline file. The text between the last "/" and
        // the last "." is joined to the joined offline_cache_file_storage folder and
        // DownloadUtil.FILE_PATH_EXTENTION. For example, ".../ep5.m100tv" with folder F gives F +
        // separator + "ep5" + that extension. Any other URL is stored as rewritten.
        if (xyzplayUrl != null && xyzplayUrl.endsWith(".m100tv")) {
            String fileName = xyzplayUrl.substring(xyzplayUrl.lastIndexOf("/") + 1, xyzplayUrl.lastIndexOf("."));
            String storagePath = cursor.getString(cursor.getColumnIndex("offline_cache_file_storage"));
            storagePath = storagePath + File.separator + fileName + DownloadUtil.FILE_PATH_EXTENTION;
            L.v(TAG, "getPlayRecordByCursor", "storagePath=" + storagePath);
            playRecord.setPlayRecordPlayUrl(storagePath);
        } else {
            playRecord.setPlayRecordPlayUrl(xyzplayUrl);
        }

        long CCID = 0;
        // The CCID is parsed from the original url and stored alone, not added to the cid as it is
        // for offline caches.
        String CCIDStr = FoneUtil.getCCIdByUrl(xyzplay);
        if (CCIDStr == null) {
            CCID = 0;
        } else {
            CCID = Long.parseLong(CCIDStr);
        }
        playRecord.setPlayRecordCCID(CCID);

        long videoId = 0;
        String videoIdStr = FoneUtil.getVideoIdByUrl(xyzplay);
        // TextUtils.isEmpty also maps "" to 0 here, whereas the other ids check only for null
        // before parsing.
        if (TextUtils.isEmpty(videoIdStr)) {
            videoId = 0;
        } else {
            videoId = Long.parseLong(videoIdStr);
        }
        playRecord.setPlayRecordVideoID(videoId);

        // localMedia_type 0 gives record type 1 and a content type taken from the type column, and
        // 3 gives record type 0. Any other value sets neither the record type nor the content
        // type.
        int localMediaType = cursor.getInt(cursor.getColumnIndex("localMedia_type"));
        switch (localMediaType) {
        case 0:
            playRecord.setPlayRecordType(1);
            String contentType = cursor.getString(cursor.getColumnIndex("type"));
            if (null != contentType) {
                // Chinese labels map as follows: TV series 2, film 1, animation 3, variety 4,
                // original 5, live video 6, live audio 7, news 8, short film 9, web page 10. Any
                // other non-null label gives 0, and a null label sets nothing.
                if ("电视剧".equals(contentType)) {
                    playRecord.setPlayRecordContentType(2);
                } else if ("电影".equals(contentType)) {
                    playRecord.setPlayRecordContentType(1);
                } else if ("动画".equals(contentType)) {
                    playRecord.setPlayRecordContentType(3);
                } else if ("综艺".equals(contentType)) {
                    playRecord.setPlayRecordContentType(4);
                } else if ("原创".equals(contentType)) {
                    playRecord.setPlayRecordContentType(5);
                } else if ("视频直播".equals(contentType)) {
                    playRecord.setPlayRecordContentType(6);
                } else if ("音频直播".equals(contentType)) {
                    playRecord.setPlayRecordContentType(7);
                } else if ("新闻".equals(contentType)) {
                    playRecord.setPlayRecordContentType(8);
                } else if ("短片".equals(contentType)) {
                    playRecord.setPlayRecordContentType(9);
                } else if ("网页".equals(contentType)) {
                    playRecord.setPlayRecordContentType(10);
                } else {
                    playRecord.setPlayRecordContentType(0);
                }
            }
            break;
        case 3:
            playRecord.setPlayRecordType(0);
            break;

        }

        playRecord.setPlayRecordName(cursor.getString(cursor.getColumnIndex("name")));
        playRecord.setPlayRecordImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        // Played time, media time and create time are copied as longs straight from the 3.x
        // columns, with no unit conversion.
        playRecord.setPlayRecordAlreadyPlayTime(cursor.getLong(cursor.getColumnIndex("played_time")));
        playRecord.setPlayRecordTotalTime(cursor.getLong(cursor.getColumnIndex("media_time")));
        playRecord.setPlayRecordCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        // isVip equal to 1 gives true, and any other value gives false.
        playRecord.setPlayRecordIsVIP(cursor.getInt(cursor.getColumnIndex("isVip")) == 1);

        String remove = cursor.getString(cursor.getColumnIndex("delete_url"));
        playRecord.setPlayRecordRemoveUrl(remove);
        // The detail, favourite and external URLs have no 3.x source and are stored empty. The
        // remove and share URLs are copied as they are.
        playRecord.setPlayRecordDetailUrl("");
        playRecord.setPlayRecordFavouriteUrl("");
        playRecord.setPlayRecordExternalUrl("");

        String share = cursor.getString(cursor.getColumnIndex("share_url"));
        playRecord.setPlayRecordShareUrl(share);
        // Every migrated record gets synchronize type 1, which upgradePlayRecord writes to
        // play_record_synchronzie_type.
        playRecord.setPlayRecordSynchronzieType(1);
        return playRecord;
    }
}
