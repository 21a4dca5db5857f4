/*
 * Prepares the owner's current item on a worker thread: with no current item it reports a PLAYINFO
 * failure via threadNotifyFailed, otherwise it prepares the item, checks adverts with the task's
 * prefetch flag and preloads related items. It then clears loadingVideoAt and runs checkAppKey.
 */
package com.valsaro.base.playback.item;

import com.valsaro.base.log.LogManager;

class PrepareCurrentTask implements Runnable {

    final PlayerDataSource owner;

    final boolean prefetch;

    PrepareCurrentTask(PlayerDataSource owner, boolean prefetch) {
        this.owner = owner;
        this.prefetch = prefetch;
    }

    @Override
    public void run() {
        try {
            PlayItem item = owner.getCurrentItem();
            if(item == null){
                LogManager.w("PlayerDataSource", "current PlayItem: null");
                owner.threadNotifyFailed(PlayerErrorType.PLAYINFO, 4006,"");

            }else {
                item.prepare(owner.playerCallbackHandler);
                owner.checkAdvert(item, prefetch);
                owner.preloadRelatives();
            }
        } catch (Exception e) {
            owner.notifyError(PlayerErrorType.PLAYINFO, e);
        }
        // Exceptions above are caught, so this runs on every path.
        owner.loadingVideoAt.set(false);
        try {
            owner.checkAppKey();
        } catch (Exception e) {
            owner.notifyError(PlayerErrorType.PLAYINFO, e);
        }
    }
}
