/*
 * Thin singleton layer over the storage adapters: it reads favourites through
 * FavouriteDataBaseAdapter and passes each favourite to OfflineCacheFileDataBaseAdapter.
 */
package com.evraren.player.storage;

import com.evraren.player.entity.OfflineCache;

import java.util.ArrayList;
import java.util.List;

class FavouriteModule {
    private static final FavouriteModule mInstance = new FavouriteModule();

    private FavouriteModule() {

    }

    static FavouriteModule getInstance() {
        return mInstance;
    }

    /**
     * 获取本地同步类型不为 2 的收藏列表
     */
    public ArrayList<OfflineCache> getFavouriteList() {
        return FavouriteDataBaseAdapter.getInstance().getFavouriteList(
                4);
    }

    /**
     * 通过videoId修改本地收藏数据，查找该专辑是否有下载相关记录
     */
    public List<OfflineCache> mergeFavouriteDownloadStateByVideoId(
            List<OfflineCache> offlineCacheList) {

        // Returns the list it was given; the lookup's return value is ignored, so any change comes
        // from that call altering each favourite in place.
        for (OfflineCache favourite : offlineCacheList) {
            OfflineCacheFileDataBaseAdapter.getInstance()
                    .getOfflineCacheByVideoId(favourite);
        }
        return offlineCacheList;
    }

}
