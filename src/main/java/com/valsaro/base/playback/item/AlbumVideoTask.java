package com.valsaro.base.playback.item;

import com.valsaro.base.log.LogManager;

/**
 * Loads the next page of the current item's album into the album list and finds the current
 * item in it.
 */
class AlbumVideoTask implements Runnable {

    final PlayerDataSource owner;

    AlbumVideoTask(PlayerDataSource owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            PlayItem current = owner.getCurrentItem();
            int page = owner.albumItems == null || owner.albumItems.isEmpty() ? 1 : owner.albumItems.getPage() + 1;
            int pageSize = owner.albumItems == null || owner.albumItems.getPageSize() <= 0 ? 30 : owner.albumItems.getPageSize();
            VideoList2<PlayItem> result = current.requestPage(page, pageSize, owner.playerCallbackHandler);
            if (result != null) {
                if (owner.albumItems == null) {
                    owner.albumItems = new VideoList2<PlayItem>();
                }
                owner.albumItems.addAll(result);
                owner.albumItems.setPage(page);
                owner.albumItems.setPageSize(pageSize);
                owner.albumItems.setTotal(result.getTotal());
                owner.checkIndexOfCurrent();
            } else {
                LogManager.w("PlayerDataSource", "album page " + page + " not loaded");
            }
        } catch (Exception e) {
            owner.notifyError(PlayerErrorType.ALBUMVIDEOLIST, e);
        }
        owner.loadingAlbum.set(false);
        owner.threadNotifyVideoList(1, owner.albumItems);
    }
}
