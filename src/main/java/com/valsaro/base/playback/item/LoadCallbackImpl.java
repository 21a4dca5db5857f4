package com.valsaro.base.playback.item;

/**
 * Hands the results of preparing an item from the worker thread to the data source's handler.
 */
class LoadCallbackImpl implements PlayCallback {

    final PlayerDataSource owner;

    LoadCallbackImpl(PlayerDataSource owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(PlayerErrorType type) {
        owner.threadNotifyStart(type);
    }

    @Override
    public void onPrepared(PlayItem item, int delayMillis) {
        owner.threadNotifyPlayer(PlayerErrorType.PLAYINFO, item, delayMillis);
    }

    @Override
    public void onFailed(PlayerErrorType type, int code, String reason) {
        owner.threadNotifyFailed(type, code, reason);
    }
}
