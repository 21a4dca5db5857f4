package com.valsaro.base.playback.item;

/**
 * Loads the videos related to the current item, or else the keyword list, and wakes a next-item
 * lookup waiting for them.
 */
class RelativeListTask implements Runnable {

    final PlayerDataSource owner;

    RelativeListTask(PlayerDataSource owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            VideoList2<PlayItem> result = owner.getCurrentItem().fetchPage(1, 15, owner.playerCallbackHandler);
            if (result != null && !result.isEmpty()) {
                owner.relativeItems = result;
            } else {
                owner.requestKeywordVideoList();
            }
        } catch (Exception e) {
            owner.notifyError(PlayerErrorType.RELATIVEVIDEOLIST, e);
        }
        owner.loadingRelative.set(false);
        synchronized (owner.relativeLock) {
            owner.relativeLock.notifyAll();
        }
        owner.threadNotifyVideoList(2, owner.getList(2));
    }
}
