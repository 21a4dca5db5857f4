package com.valsaro.base.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PrepareTimeoutHandler extends Handler {

    final SystemPlayer player;

    PrepareTimeoutHandler(SystemPlayer player) {
        super(Looper.getMainLooper());
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 20001) {
            player.checkPrepareTimeout();
        }
    }
}
