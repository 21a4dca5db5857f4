/*
 * Moves the owning PlayerDataSource one item forward or back on a worker thread: it fetches the
 * neighbouring item, reports a failure when there is none, and otherwise installs it as the
 * current item, prepares it, checks adverts and preloads related items. Afterwards it clears
 * loadingVideoAt and runs checkAppKey, each stage reporting its own errors.
 */
package com.valsaro.base.playback.item;

import com.valsaro.base.log.LogManager;

class NearbyTask implements Runnable {

    final PlayerDataSource owner;

    final boolean useNext;

    final boolean prefetch;

    NearbyTask(PlayerDataSource owner, boolean useNext, boolean prefetch) {
        this.owner = owner;
        this.useNext = useNext;
        this.prefetch = prefetch;
    }

    @Override
    public void run() {
        try {
            PlayItem item;
            if (useNext) {
                item = owner.getNextItem(owner.playerCallbackHandler);
            } else {
                item = owner.getPreviousItem(false, owner.playerCallbackHandler);
            }
            if (item == null) {
                LogManager.e("PlayerDataSource", "getNearBy item = null");
                // The failure code tells the direction apart: 4007 for forward, 4012 for backward.
                owner.notifyFailed(PlayerErrorType.NEXTPREVIOUS, useNext ? 4007 : 4012);
            } else {
                LogManager.d("PlayerDataSource", "getNearBy item != null");
                // The source key depends only on prefetch; PlayItem2.toBuilder later tests for the
                // non-prefetch key.
                item.setSourceKey(prefetch ? "1300010001" : "1300020001");
                // Runs before currentItem is replaced, so it receives both the outgoing and the
                // incoming item.
                owner.clearListsOnChange(owner.currentItem, item);
                owner.currentItem = item;
                item.prepare(owner.playerCallbackHandler);
                owner.checkAdvert(item, true);
                owner.preloadRelatives();
            }
        } catch (Exception e) {
            owner.notifyError(PlayerErrorType.NEXTPREVIOUS, e);
        }
        // Exceptions above are caught, so the flag is cleared whichever branch ran.
        owner.loadingVideoAt.set(false);
        try {
            owner.checkAppKey();
        } catch (Exception e) {
            owner.notifyError(PlayerErrorType.PLAYINFO, e);
        }
    }
}
