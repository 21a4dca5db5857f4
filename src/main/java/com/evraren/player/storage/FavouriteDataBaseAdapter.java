/*
 * Stores favourite videos as rows of the SQLite table tb_favourite and rebuilds OfflineCache
 * objects from them, matching rows by video_id. mergeFavouriteList compares an incoming list with
 * the stored ids and passes the three resulting sets to addFavouriteList, deleteFavouriteList and
 * updateFavouriteList. After adding, it trims with deleteFavouriteByPersistNum. The single eager
 * instance shares the template from OperateDataBaseTemplate.getInstance(); each method opens it
 * before its statements and closes it when done, in a finally block everywhere except
 * mergeFavouriteList, which closes before delegating. Batch writes run inside one transaction, and
 * list and count reads filter on favourite_synchronzie_type.
 */
package com.evraren.player.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.evraren.player.entity.OfflineCache;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地收藏数据库
 */
class FavouriteDataBaseAdapter implements IFoneDatabase {
    private static final String TAG = FavouriteDataBaseAdapter.class
            .getSimpleName();
    /**
     * Built eagerly; the constructor is private, so getInstance is the only way to reach it and
     * every caller shares the one mGeneralDataBaseTemplate.
     */
    private static final FavouriteDataBaseAdapter mInstance = new FavouriteDataBaseAdapter();
    /**
     * Opened and closed around each method's own work rather than held open between calls, so no
     * method depends on a session left open by another.
     */
    private OperateDataBaseTemplate mGeneralDataBaseTemplate;

    private FavouriteDataBaseAdapter() {
        mGeneralDataBaseTemplate = OperateDataBaseTemplate.getInstance();
    }

    static FavouriteDataBaseAdapter getInstance() {
        return mInstance;
    }

    /**
     * 和本地的收藏数据对比，分别增加、删除、更新对应的数据
     */
    public int mergeFavouriteList(List<OfflineCache> offlineCacheList) {
        L.v(TAG, "mergeFavouriteList", "start");
        // The comparison sorts incoming items into three lists: for example, stored ids {1,2,3}
        // and incoming ids {2,4} give update {2}, add {4} and delete {1,3}.
        List<OfflineCache> updateOfflineCacheList = new ArrayList<OfflineCache>();
        List<OfflineCache> addOfflineCacheList = new ArrayList<OfflineCache>();
        List<OfflineCache> deleteOfflineCacheList = new ArrayList<OfflineCache>();
        // Stored video ids mapped to stub OfflineCache objects that carry only the id; entries
        // still here after the incoming loop become deletions, and deleteFavouriteList reads
        // nothing but the id from them.
        HashMap<Long, OfflineCache> offlineCacheMap = new LinkedHashMap<Long, OfflineCache>();

        // Opened only for this read and closed before the write helpers run, since each helper
        // opens and closes the template itself.
        mGeneralDataBaseTemplate.open();
        StringBuilder folderListSql = new StringBuilder();
        folderListSql.append("select * from ");
        folderListSql.append("tb_favourite");
        Cursor cursor = mGeneralDataBaseTemplate.select(folderListSql
                .toString());
        L.v(TAG, "mergeFavouriteList", "offlineCacheList.size="
                + offlineCacheList.size());
        // With a null cursor or an empty table every incoming item goes straight to the add list,
        // so nothing is updated or deleted on that path.
        if (null != cursor && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                long videoId = cursor.getLong(cursor
                        .getColumnIndex("video_id"));
                OfflineCache offlineCache = new OfflineCache();
                offlineCache.setCacheVideoId(videoId);
                offlineCacheMap.put(videoId, offlineCache);
            }
            L.v(TAG, "mergeFavouriteList", "offlineCacheMap.size="
                    + offlineCacheMap.size());
            for (OfflineCache offlineCache : offlineCacheList) {
                long videoId = offlineCache.getCacheVideoId();
                // An incoming video id of 0 is neither added nor updated.
                if (0 != videoId) {
                    if (offlineCacheMap.containsKey(videoId)) {
                        updateOfflineCacheList.add(offlineCache);
                    } else {
                        addOfflineCacheList.add(offlineCache);
                    }
                    // Removing the id marks the stored row as matched, so only unmatched stored
                    // rows reach the delete list; a repeated incoming id then finds no key and
                    // lands in the add list as well as the update list.
                    offlineCacheMap.remove(videoId);
                } else {
                    deleteOfflineCacheList.add(new OfflineCache());
                }
            }
            Collection<OfflineCache> offlineCollection = offlineCacheMap
                    .values();
            deleteOfflineCacheList.addAll(offlineCollection);
            cursor.close();
            L.v(TAG, "mergeFavouriteList", "updateOfflineCacheList.size="
                    + updateOfflineCacheList.size());
            L.v(TAG, "mergeFavouriteList", "deleteOfflineCacheList.size="
                    + deleteOfflineCacheList.size());
        } else {
            if (null != cursor) {
                cursor.close();
            }
            addOfflineCacheList.addAll(offlineCacheList);
            L.v(TAG, "mergeFavouriteList", "addOfflineCacheList.size="
                    + addOfflineCacheList.size());

        }

        mGeneralDataBaseTemplate.close();
        // result ends up as the return code of the last helper that ran, in the order add, delete,
        // update, so an earlier -1 can be overwritten by a later 1; it stays 0 when all three
        // lists are empty.
        int result = 0;
        if (0 != addOfflineCacheList.size()) {
            result = addFavouriteList(addOfflineCacheList);
            // Runs after every non-empty add and before the delete step, so rows about to be
            // deleted still take places among the newest 50; once more than 50 rows exist the
            // older ones are marked with synchronize type 2. Its return value is not kept.
            deleteFavouriteByPersistNum(50);
        }
        if (0 != deleteOfflineCacheList.size()) {
            result = deleteFavouriteList(deleteOfflineCacheList);
        }
        if (0 != updateOfflineCacheList.size()) {
            result = updateFavouriteList(updateOfflineCacheList);
        }

        return result;

    }

    /**
     * 向本地收藏数据库插入数据
     */
    synchronized int addFavouriteList(List<OfflineCache> offlineCacheList) {
        // Returns 1 when the batch completes and -1 after any exception. The method is
        // synchronized on the instance, which only serialises concurrent calls of this method; the
        // other methods use the same template without that lock.
        int result = 1;
        L.v(TAG, "addFavouriteList", "start offlineCacheList.size="
                + offlineCacheList.size());
        StringBuilder sql = new StringBuilder();
        // insert or ignore makes SQLite skip a row that would break a table constraint instead of
        // aborting, so such items are left out silently and the result is still 1.
        sql.append("insert or ignore into ").append(
                "tb_favourite").append(" (");
        sql.append("cid").append(",");
        sql.append("ccid").append(",");
        sql.append("video_id").append(",");
        sql.append("clid").append(",");
        sql.append("favourite_name").append(",");
        sql.append("favourite_image_url").append(",");
        sql.append("favourite_episode_num").append(",");
        sql.append("favourite_episode_info").append(
                ",");
        sql.append("favourite_content_type").append(",");
        sql.append("favourite_is_downloadable").append(",");
        sql.append("favourite_is_download").append(",");
        sql.append("favourite_detail_url").append(",");
        sql.append("favourite_xyzplay_url").append(",");
        sql.append("favourite_drama_url").append(",");
        sql.append("favourite_synchronzie_type").append(",");
        sql.append("favourite_report_page").append(",");
        sql.append("favourite_is_vip").append(",");
        sql.append("favourite_create_time");

        // Eighteen placeholders, one per column listed above; the bind indexes below follow the
        // same order, so a new column needs a matching placeholder and bind at the same position.
        sql.append(") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");

        try {
            mGeneralDataBaseTemplate.open();
            // All inserts share one transaction; setTransactionSuccessful is reached only if every
            // bind and insert finished, and endTransaction runs in the finally block either way.
            mGeneralDataBaseTemplate.beginTransaction();
            // One compiled statement is reused for every item; each pass rebinds all 18 indexes
            // before inserting, so no value carries over from the previous item.
            SQLiteStatement insertStatement = mGeneralDataBaseTemplate
                    .getSQLiteStatement(sql.toString());

            for (OfflineCache offlineCache : offlineCacheList) {
                insertStatement.bindLong(1, offlineCache.getCacheCID());
                insertStatement.bindLong(2, offlineCache.getCacheCCID());
                insertStatement.bindLong(3, offlineCache.getCacheVideoId());
                insertStatement.bindLong(4, offlineCache.getCacheCLID());
                // SQLiteStatement.bindString rejects null with IllegalArgumentException, so one
                // item with a null name, URL or episode field sends the whole batch to the catch
                // block and a result of -1.
                insertStatement.bindString(5, offlineCache.getCacheName());
                insertStatement.bindString(6, offlineCache.getCacheImageUrl());
                insertStatement.bindString(7,
                        offlineCache.getCacheEpisodeNum());
                insertStatement.bindString(8,
                        offlineCache.getCacheEpisodeUpdateInfo());
                insertStatement.bindLong(9, offlineCache.getCacheContentType());
                // Booleans are stored as 1 or 0; getFavouriteList turns them back into booleans by
                // comparing with 1.
                insertStatement.bindLong(10,
                        offlineCache.getCacheIsDownloadable() ? 1 : 0);
                insertStatement.bindLong(11,
                        offlineCache.getCacheIsDownlaod() ? 1 : 0);
                insertStatement.bindString(12,
                        offlineCache.getCacheDetailUrl());
                insertStatement
                        .bindString(13, offlineCache.getCacheXYZPlayUrl());
                insertStatement.bindString(14, offlineCache.getCacheDramaUrl());
                insertStatement.bindLong(15,
                        offlineCache.getCacheSynchronzieType());
                insertStatement.bindLong(16, offlineCache.getCacheReportPage());
                insertStatement.bindLong(17, offlineCache.getCacheIsVip() ? 1
                        : 0);
                // The creation time is the moment of insertion, not a value from the item;
                // getFavouriteList orders by it, deleteFavouriteByPersistNum ranks by it, and
                // items in one batch can share the same millisecond.
                insertStatement
                        .bindLong(18, System.currentTimeMillis());
                mGeneralDataBaseTemplate.insert(insertStatement);
            }

            mGeneralDataBaseTemplate.setTransactionSuccessful();
        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
                L.e(TAG, "addFavouriteList", e.getMessage());
            }
            result = -1;
        } finally {
            mGeneralDataBaseTemplate.endTransaction();
            mGeneralDataBaseTemplate.close();
        }
        return result;
    }

    /**
     * Reports whether any row has this video id, whatever its synchronize type, so a row marked 2
     * or waiting for deletion still counts; a null cursor or any exception yields false.
     */
    public boolean isFavourite(long videoId) {
        boolean isFavourite = false;

        L.v(TAG, "isFavourite", "start videoId=" + videoId);

        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append("tb_favourite");
        sql.append(" where ");
        sql.append("video_id");
        sql.append("=");
        sql.append(videoId);

        Cursor cursor = null;
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sql.toString());
            if (null == cursor) {
                // These early returns still run the finally block, which closes the cursor and the
                // template.
                return isFavourite;
            }
            int cursorCount = cursor.getCount();
            if (cursorCount > 0) {
                isFavourite = true;
                return isFavourite;
            }
        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }

        return isFavourite;
    }

    /**
     * 获取本地的收藏列表
     */
    public ArrayList<OfflineCache> getFavouriteList(int synchronzieType) {
        L.v(TAG, "getFavouriteList", "start synchronzieType="
                + synchronzieType);
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append("tb_favourite");
        sql.append(" where ");

        // ADD_ALREADY, ADD_WAIT and DELETE_WAIT each match that single stored value, ALL_WAIT
        // matches either wait state, and CLIENT_ALL matches every row except those waiting for
        // deletion.
        switch (synchronzieType) {
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY:
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_WAIT:
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_DELETE_WAIT:
                sql.append("favourite_synchronzie_type");
                sql.append("=");
                sql.append(synchronzieType);
                break;
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ALL_WAIT:
                sql.append("favourite_synchronzie_type");
                sql.append("=");
                sql.append(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_WAIT);
                sql.append(" or ");
                sql.append("favourite_synchronzie_type");
                sql.append("=");
                sql.append(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_DELETE_WAIT);
                break;
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_CLIENT_ALL:
                sql.append("favourite_synchronzie_type");
                sql.append("!=");
                sql.append(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_DELETE_WAIT);
                break;
            default:
                break;
        }

        // Newest first by favourite_create_time, which addFavouriteList sets at insertion and
        // updateFavouriteList never changes.
        sql.append(" order by ");
        sql.append("favourite_create_time");
        sql.append(" desc");

        // Returned even on failure: a null cursor gives an empty list, and an exception part-way
        // through returns the rows read so far.
        ArrayList<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>();
        Cursor cursor = null;
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sql.toString());
            if (null == cursor) {
                return offlineCacheList;
            }
            while (cursor.moveToNext()) {
                OfflineCache offlineCache = new OfflineCache();
                offlineCache
                        .setCacheCID(cursor
                                .getLong(cursor
                                        .getColumnIndex("cid")));
                long ccid = cursor
                        .getLong(cursor
                                .getColumnIndex("ccid"));
                offlineCache.setCacheCCID(ccid);
                offlineCache
                        .setCacheVideoId(cursor
                                .getLong(cursor
                                        .getColumnIndex("video_id")));
                offlineCache
                        .setCacheCLID(cursor
                                .getLong(cursor
                                        .getColumnIndex("clid")));
                offlineCache
                        .setCacheName(cursor
                                .getString(cursor
                                        .getColumnIndex("favourite_name")));
                offlineCache
                        .setCacheImageUrl(cursor
                                .getString(cursor
                                        .getColumnIndex("favourite_image_url")));
                offlineCache
                        .setCacheEpisodeNum(cursor
                                .getString(cursor
                                        .getColumnIndex("favourite_episode_num")));
                offlineCache
                        .setCacheEpisodeUpdateInfo(cursor
                                .getString(cursor
                                        .getColumnIndex("favourite_episode_info")));
                int contentType = cursor
                        .getInt(cursor
                                .getColumnIndex("favourite_content_type"));
                offlineCache.setCacheContentType(contentType);
                // 内容类型 2、3、4 为多级结构，其余为单级
                switch (contentType) {
                    case OfflineCache.CACHE_CONTENT_TYPE_TV:
                    case OfflineCache.CACHE_CONTENT_TYPE_ANIMATION:
                    case OfflineCache.CACHE_CONTENT_TYPE_VARIETY:

                        offlineCache
                                .setCacheHierarchyType(OfflineCache.CACHE_HIERARCHY_FOLDER);
                        break;

                    default:
                        offlineCache
                                .setCacheHierarchyType(OfflineCache.CACHE_HIERARCHY_FILE);
                        break;
                }
                // A stored 1 reads as true; any other value, including 0, reads as false. The same
                // rule applies to the download and VIP flags below.
                offlineCache
                        .setCacheIsDownloadable(cursor
                                .getInt(cursor
                                        .getColumnIndex("favourite_is_downloadable")) == 1 ? true
                                : false);
                offlineCache
                        .setCacheIsDownlaod(cursor
                                .getInt(cursor
                                        .getColumnIndex("favourite_is_download")) == 1 ? true
                                : false);
                offlineCache
                        .setCacheDetailUrl(cursor
                                .getString(cursor
                                        .getColumnIndex("favourite_detail_url")));
                offlineCache
                        .setCacheXYZPlayUrl(cursor
                                .getString(cursor
                                        .getColumnIndex("favourite_xyzplay_url")));
                offlineCache
                        .setCacheDramaUrl(cursor
                                .getString(cursor
                                        .getColumnIndex("favourite_drama_url")));
                offlineCache
                        .setCacheSynchronzieType(cursor
                                .getInt(cursor
                                        .getColumnIndex("favourite_synchronzie_type")));
                offlineCache
                        .setCacheReportPage(cursor
                                .getInt(cursor
                                        .getColumnIndex("favourite_report_page")));
                offlineCache
                        .setCacheIsVip(cursor
                                .getInt(cursor
                                        .getColumnIndex("favourite_is_vip")) == 1 ? true
                                : false);
                offlineCache
                        .setCacheCreateTime(cursor
                                .getLong(cursor
                                        .getColumnIndex("favourite_create_time")));

                offlineCacheList.add(offlineCache);
            }
        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }

        return offlineCacheList;

    }

    /**
     * Uses the same where clause as getFavouriteList, so both see the same rows for a given
     * synchronzieType; it fetches the rows and takes the cursor's count rather than asking SQLite
     * for count(*).
     */
    public int getFavouriteCount(int synchronzieType) {
        L.v(TAG, "getFavouriteCount", "start synchronzieType="
                + synchronzieType);
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append("tb_favourite");
        sql.append(" where ");

        switch (synchronzieType) {
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY:
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_WAIT:
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_DELETE_WAIT:
                sql.append("favourite_synchronzie_type");
                sql.append("=");
                sql.append(synchronzieType);
                break;
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ALL_WAIT:
                sql.append("favourite_synchronzie_type");
                sql.append("=");
                sql.append(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_WAIT);
                sql.append(" or ");
                sql.append("favourite_synchronzie_type");
                sql.append("=");
                sql.append(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_DELETE_WAIT);
                break;
            case OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_CLIENT_ALL:
                sql.append("favourite_synchronzie_type");
                sql.append("!=");
                sql.append(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_DELETE_WAIT);
                break;
            default:
                break;
        }

        Cursor cursor = null;

        int count = 0;
        try {
            mGeneralDataBaseTemplate.open();
            cursor = mGeneralDataBaseTemplate.select(sql.toString());
            if (null == cursor) {
                L.w(TAG, "getFavouriteCount", "cursor=null");
                // 0 is returned for a null cursor and also after an exception, so callers cannot
                // tell a failure from no matching rows.
                return count;
            }
            count = cursor.getCount();
            L.v(TAG, "getFavouriteCount", "count=" + count);

        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            mGeneralDataBaseTemplate.close();
        }

        return count;

    }

    /**
     * 删除收藏数据
     */
    public int deleteFavouriteList(List<OfflineCache> offlineCacheList) {
        L.v(TAG, "deleteFavouriteList", "start offlineCacheList.size="
                + offlineCacheList.size());
        // Returns 1 unless an exception occurs, then -1; deleting an id with no row, or the same
        // id twice, removes nothing more and still counts as success.
        int result = 1;
        try {
            mGeneralDataBaseTemplate.open();
            // All deletes share one transaction, marked successful only after the whole loop
            // completes.
            mGeneralDataBaseTemplate.beginTransaction();

            for (OfflineCache offlineCache : offlineCacheList) {
                StringBuilder sql = new StringBuilder();
                sql.append("video_id");
                sql.append("=?");
                // Null entries are logged and skipped instead of failing the batch.
                if (null != offlineCache) {
                    L.v(TAG, "deleteFavouriteList",
                            "videoId=" + offlineCache.getCacheVideoId());
                    mGeneralDataBaseTemplate
                            .delete("tb_favourite",
                                    sql.toString(),
                                    new String[] { String
                                            .valueOf(offlineCache
                                                    .getCacheVideoId()) });
                } else {
                    L.e(TAG, "deleteFavouriteList", "offlineCache=null");
                }
            }

            mGeneralDataBaseTemplate.setTransactionSuccessful();
        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
            }
            result = -1;
        } finally {
            mGeneralDataBaseTemplate.endTransaction();
            mGeneralDataBaseTemplate.close();
        }
        return result;
    }

    public int deleteFavouriteAll() {
        L.v(TAG, "deleteFavouriteAll", "start");
        // Returns 1, or -1 after an exception; unlike the batch methods this runs without an
        // explicit transaction.
        int result = 1;
        try {
            L.v(TAG, "deleteFavouriteAll", "open start");
            mGeneralDataBaseTemplate.open();
            L.v(TAG, "deleteFavouriteAll", "open end");
            L.v(TAG, "deleteFavouriteAll", "delete start");
            // No where clause and no arguments are passed, so nothing restricts which rows are
            // removed.
            mGeneralDataBaseTemplate.delete("tb_favourite",
                    null, null);
            L.v(TAG, "deleteFavouriteAll", "delete end");
        } catch (Exception e) {
            String error_message = "";
            if (null != e) {
                error_message = e.getMessage();
                e.printStackTrace();
            }
            L.e(TAG, "deleteFavouriteAll", "start error_message="
                    + error_message);
            result = -1;
        } finally {
            L.v(TAG, "deleteFavouriteAll", "close start");
            mGeneralDataBaseTemplate.close();
            L.v(TAG, "deleteFavouriteAll", "close end");
        }

        return result;
    }

    /**
     * 将最新的指定数目以外的收藏数据的同步类型标记为 2
     */
    public int deleteFavouriteByPersistNum(int persistNum) {
        L.v(TAG, "deleteFavouriteByPersistNum", "start persistNum="
                + persistNum);

        try {
            // The subquery takes the newest persistNum video ids by favourite_create_time across
            // all rows, already marked ones included, and every other row is updated. With 53 rows
            // and persistNum 50 the three oldest are marked; with persistNum 0 the subquery is
            // empty and every row is marked.
            StringBuilder where = new StringBuilder();
            where.append("video_id").append(" not in ");
            where.append("(select ");
            where.append("video_id");
            where.append(" from ");
            where.append("tb_favourite");
            where.append(" order by ").append("favourite_create_time");
            where.append(" desc limit 0,");
            where.append(persistNum);
            where.append(")");

            mGeneralDataBaseTemplate.open();
            ContentValues contentValues = new ContentValues();
            contentValues.put("favourite_synchronzie_type",
                    2);
            int result = mGeneralDataBaseTemplate.update(
                    "tb_favourite", contentValues, where.toString(),
                    null);
            // Collapses the changed-row count to 1 if any row was marked and 0 if none was; 0
            // therefore also means the table held persistNum rows or fewer.
            return result > 0 ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "deletePlayRecordByPersistNum", e.getMessage());
            // -1 after any exception; the finally block still closes the template after either
            // return.
            return -1;
        } finally {
            mGeneralDataBaseTemplate.close();
        }

    }

    /**
     * 更新收藏信息
     */
    int updateFavouriteList(List<OfflineCache> offlineCacheList) {
        L.v(TAG, "updateFavouriteList", "start offlineCacheList.size="
                + offlineCacheList.size());
        // Overwrites eleven descriptive columns of each row with the item's video id. cid, ccid,
        // clid, favourite_is_download, favourite_synchronzie_type and favourite_create_time keep
        // their stored values, so an update from mergeFavouriteList neither resets the local
        // download flag nor moves the row in the newest-first order.
        int result = 1;
        try {
            mGeneralDataBaseTemplate.open();
            // One transaction for the whole list; on an exception the success mark is skipped and
            // -1 is returned.
            mGeneralDataBaseTemplate.beginTransaction();
            for (OfflineCache offlineCache : offlineCacheList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("favourite_name",
                        offlineCache.getCacheName());
                contentValues.put("favourite_image_url",
                        offlineCache.getCacheImageUrl());
                contentValues.put(
                        "favourite_episode_num",
                        offlineCache.getCacheEpisodeNum());
                contentValues.put(
                        "favourite_episode_info",
                        offlineCache.getCacheEpisodeUpdateInfo());
                contentValues.put(
                        "favourite_content_type",
                        offlineCache.getCacheContentType());
                contentValues.put(
                        "favourite_detail_url",
                        offlineCache.getCacheDetailUrl());
                contentValues.put(
                        "favourite_xyzplay_url",
                        offlineCache.getCacheXYZPlayUrl());
                contentValues.put(
                        "favourite_drama_url",
                        offlineCache.getCacheDramaUrl());
                contentValues.put("favourite_report_page",
                        offlineCache.getCacheReportPage());
                // The two flags are put as Boolean values here, whereas addFavouriteList binds
                // them explicitly as 1 or 0.
                contentValues.put("favourite_is_vip",
                        offlineCache.getCacheIsVip());
                contentValues
                        .put("favourite_is_downloadable",
                                offlineCache.getCacheIsDownloadable());
                StringBuilder where = new StringBuilder();
                where.append("video_id");
                where.append("=?");
                // A video id with no stored row updates nothing and raises no error.
                mGeneralDataBaseTemplate.update("tb_favourite",
                        contentValues, where.toString(),
                        new String[] { String.valueOf(offlineCache
                                .getCacheVideoId()) });
            }

            mGeneralDataBaseTemplate.setTransactionSuccessful();
        } catch (Exception e) {

            if (null != e) {
                e.printStackTrace();
            }
            result = -1;
        } finally {
            mGeneralDataBaseTemplate.endTransaction();
            mGeneralDataBaseTemplate.close();
        }

        return result;

    }

    /**
     * 更新同步相关字段
     */
    int updateFavouriteSynchronzieTypeByOfflineCacheList(
            List<OfflineCache> offlineCacheList) {
        L.v(TAG, "updateFavouriteSynchronzieTypeByOfflineCacheList",
                "start offlineCacheList.size=" + offlineCacheList.size());
        // Returns -1 if an exception occurs, otherwise 1.
        int result = 1;
        try {
            mGeneralDataBaseTemplate.open();
            mGeneralDataBaseTemplate.beginTransaction();
            for (OfflineCache offlineCache : offlineCacheList) {
                ContentValues contentValues = new ContentValues();
                // Only favourite_synchronzie_type, taken from each item, is written to the rows
                // with the same video id; every other column is left as stored.
                contentValues.put(
                        "favourite_synchronzie_type",
                        offlineCache.getCacheSynchronzieType());
                StringBuilder where = new StringBuilder();
                where.append("video_id");
                where.append("=?");
                mGeneralDataBaseTemplate.update("tb_favourite",
                        contentValues, where.toString(),
                        new String[] { String.valueOf(offlineCache
                                .getCacheVideoId()) });
            }
        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
            }
            result = -1;
        } finally {
            mGeneralDataBaseTemplate.setTransactionSuccessful();
            mGeneralDataBaseTemplate.endTransaction();
            mGeneralDataBaseTemplate.close();
        }
        return result;
    }

    /**
     * 更新下载状态字段
     */
    public int updateSelectedDownloadState(OfflineCache offlineCache) {
        // offlineCache must not be null: this log line reads its fields before the try block, so a
        // null throws out of the method instead of returning -1.
        L.v(TAG, "updateSelectedDownloadState", "start name="
                + offlineCache.getCacheName()
                + offlineCache.getCacheEpisodeNum());
        int result = 1;
        try {
            // Builds a complete update statement with both values inlined as numbers, the flag as
            // 1 or 0, and sends it through the template's raw-SQL update. It runs without a
            // transaction and changes only favourite_is_download on rows with that video id.
            StringBuilder sql = new StringBuilder();
            sql.append("update ").append("tb_favourite")
                    .append(" set ");
            sql.append("favourite_is_download").append("=")
                    .append(offlineCache.getCacheIsDownlaod() ? 1 : 0);
            sql.append(" where ");
            sql.append("video_id").append("=")
                    .append(offlineCache.getCacheVideoId());
            mGeneralDataBaseTemplate.open();
            mGeneralDataBaseTemplate.update(sql.toString());
        } catch (Exception e) {
            if (null != e) {
                e.printStackTrace();
            }
            result = -1;
        } finally {
            mGeneralDataBaseTemplate.close();
        }
        return result;
    }

}
