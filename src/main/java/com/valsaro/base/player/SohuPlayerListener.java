package com.valsaro.base.player;

import android.os.Message;

import com.sohu.player.SohuMediaPlayerListener;

/**
 * Hands the native player's events, raised on its own threads, to the SohuPlayer's handler.
 */
class SohuPlayerListener implements SohuMediaPlayerListener {

    final SohuPlayer player;

    SohuPlayerListener(SohuPlayer player) {
        this.player = player;
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        Message.obtain(player.listenerHandler, what, arg1, arg2, obj).sendToTarget();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        post(16711681, percent, 0, null);
    }

    @Override
    public void onPrepared() {
        post(16711682, 0, 0, null);
    }

    @Override
    public void onError(int what, int extra) {
        post(16711683, what, extra, null);
    }

    @Override
    public void onCompletion() {
        post(16711684, 0, 0, null);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        post(16711685, width, height, null);
    }

    @Override
    public void onCatonReport(String info) {
        post(16711687, 0, 0, info);
    }
}
