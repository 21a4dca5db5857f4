/*
 * Reads offline-cache fragment records in two ways. The first resolves the cid to a cache entry
 * through the file adapter singleton, asks the config manager for the playable fragments under
 * that entry's storage path, and keeps only those in download state 2. The second queries the
 * tb_offline_cache_fragment table through a database the caller supplies and maps each row into a
 * fragment object.
 */
package com.evraren.player.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.OfflineCacheFragment;
import com.evraren.player.storage.download.OfflineCacheConfigManager;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

public class OfflineCacheFragmentDataBaseAdapter implements IFoneDatabase {

    /**
     * Created when the class loads; the constructor is private, so getInstance always hands out
     * this object and its single config manager.
     */
    private static final OfflineCacheFragmentDataBaseAdapter mInstance = new OfflineCacheFragmentDataBaseAdapter();
    private static final String TAG = OfflineCacheFragmentDataBaseAdapter.class.getSimpleName();

    private OfflineCacheConfigManager mOfflineCacheConfigManager = null;

    private OfflineCacheFragmentDataBaseAdapter() {
        mOfflineCacheConfigManager = new OfflineCacheConfigManager();
    }

    public static OfflineCacheFragmentDataBaseAdapter getInstance() {
        return mInstance;
    }

    public List<OfflineCacheFragment> getOfflineCacheFragmentListByCID(long cid) {
        L.v(TAG, "getOfflineCacheFragmentListByCID", "start cid=" + cid);
        // When no cache entry exists for the cid, nothing is added and the method returns an empty
        // list, never null.
        OfflineCache offlineCache = OfflineCacheFileDataBaseAdapter.getInstance()
                .getOfflineCacheFileByCID(cid);
        List<OfflineCacheFragment> ofcfTempList = new ArrayList<OfflineCacheFragment>();
        if (offlineCache != null) {
            List<OfflineCacheFragment> ofcfList = mOfflineCacheConfigManager
                    .getOfflineCacheFragmentListPlayableByFilePath(offlineCache
                            .getCacheStoragePath());
            // A null fragment list from the config manager is treated like an empty one.
            if (ofcfList != null) {
                for (OfflineCacheFragment ofcf : ofcfList) {
                    // only fragments whose download state is 2 are returned
                    switch (ofcf.getCacheDownloadState()) {
                        case 2:
                            ofcfTempList.add(ofcf);
                            break;
                    }
                }
            }
        }

        return ofcfTempList;
    }

    public List<OfflineCacheFragment> getOfflineCacheFragmentListByCID(SQLiteDatabase db,
            OfflineCache offlineCacheVideoInfo) {
        // offlineCacheVideoInfo is dereferenced here, outside the try, so a null argument throws
        // instead of being caught below.
        L.v(TAG, "getOfflineCacheFragmentListByCID", "start cid="
                + offlineCacheVideoInfo.getCacheCID());
        String sql = "select * from tb_offline_cache_fragment where cid="
                + offlineCacheVideoInfo.getCacheCID();
        Cursor cursor = null;
        // Stays null if rawQuery throws, so callers get null on failure but an empty list when no
        // rows match.
        List<OfflineCacheFragment> ofcInfoList = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                ofcInfoList = new ArrayList<OfflineCacheFragment>();
                // The cursor starts before the first row, so this loop visits each row once and
                // ends after the last.
                while (cursor.moveToNext()) {
                    OfflineCacheFragment offlineCacheFragment = new OfflineCacheFragment();
                    offlineCacheFragment.setCacheCID(cursor.getLong(cursor
                            .getColumnIndex("cid")));
                    offlineCacheFragment.setCacheCurrentIndex(cursor.getInt(cursor
                            .getColumnIndex("offline_cache_fragment_index")));
                    offlineCacheFragment.setCacheAlreadySize(cursor.getLong(cursor
                            .getColumnIndex("offline_cache_fragment_already_size")));
                    offlineCacheFragment.setCacheTotalSize(cursor.getLong(cursor
                            .getColumnIndex("offline_cache_fragment_total_size")));
                    offlineCacheFragment.setCacheDownloadState(cursor.getInt(cursor
                            .getColumnIndex("offline_cache_fragment_download_state")));
                    offlineCacheFragment.setCacheDefinitionType(cursor.getInt(cursor
                            .getColumnIndex("offline_cache_fragment_definition_type")));
                    offlineCacheFragment.setCacheDuration(cursor.getLong(cursor
                            .getColumnIndex("offline_cache_fragment_duration")));
                    offlineCacheFragment.setCacheFragmentUrl(cursor.getString(cursor
                            .getColumnIndex("offline_cache_fragment_url")));
                    offlineCacheFragment.setCacheFragmentUrlMD5(cursor.getString(cursor
                            .getColumnIndex("offline_cache_fragment_url_md5")));

                    ofcInfoList.add(offlineCacheFragment);
                }
            }
        } catch (Exception e) {
            if (e != null)
                e.printStackTrace();
        } finally {
            // Runs on both the normal and the failing path, so the cursor is released either way.
            if (cursor != null) {
                cursor.close();
            }
        }

        return ofcInfoList;
    }
}
