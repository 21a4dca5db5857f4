/*
 * Runnable that loads one playlist item into a PlayerDataSource. It reads list listIndex and item
 * itemIndex from the source, makes that item current, prepares it with the source's callback
 * handler, then runs the advert check and relative preloading. Any exception on that path is
 * reported as a VIDEOAT error. After that, whatever happened, it clears the source's
 * loadingVideoAt flag and runs checkAppKey, whose failures are reported separately as PLAYINFO
 * errors.
 */
package com.valsaro.base.playback.item;

import com.valsaro.base.log.LogManager;

class VideoItemLoader implements Runnable {

    final PlayerDataSource pds;

    final int listIndex;

    final int itemIndex;

    final boolean high;

    VideoItemLoader(final PlayerDataSource pds, final int listIndex, final int itemIndex,
                    final boolean high) {
        this.pds = pds;
        this.listIndex = listIndex;
        this.itemIndex = itemIndex;
        this.high = high;
    }

    @Override
    public void run() {
        try {
            VideoList2<PlayItem> playlist = pds.getList(listIndex);
            if (playlist == null) {
                LogManager.w("PlayerDataSource", "list == null");
            }

            PlayItem item = playlist == null ? null : playlist.get(
                                                                itemIndex);
            if (item != null) {
                // The source key depends only on the high flag passed to the constructor.
                item.setSourceKey(high ? "1300010001" : "1300020001");
                pds.currentItem = item;
                item.prepare(pds.playerCallbackHandler);
                item.index = itemIndex;
                pds.checkAdvert(item, true);
                pds.preloadRelatives();
            } else {
                LogManager.w("PlayerDataSource", "getVideoAt item == null");
            }
        } catch (Exception e) {
            pds.notifyError(PlayerErrorType.VIDEOAT, e);
        }
        // This sits outside the first try/catch, so the flag is cleared on success, on a null list
        // or item, and after an exception.
        pds.loadingVideoAt.set(false);
        try {
            pds.checkAppKey();
        } catch (Exception e1) {
            pds.notifyError(PlayerErrorType.PLAYINFO, e1);
        }
    }

}
