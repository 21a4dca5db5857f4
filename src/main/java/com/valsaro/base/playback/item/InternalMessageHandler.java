package com.valsaro.base.playback.item;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the data source's notifications on the main thread.
 */
class InternalMessageHandler extends Handler {

    final PlayerDataSource owner;

    InternalMessageHandler(PlayerDataSource owner) {
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.handleInternalMessage(msg);
    }
}
