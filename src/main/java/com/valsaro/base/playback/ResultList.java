package com.valsaro.base.playback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The ad timer: runs its callback once the ad has taken longer than the timeout; pause keeps
 * the time left, cancel drops it.
 */
class ResultList {

    final PlayerManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable callback;
    private long left;
    private long startedAt = -1;

    ResultList(PlayerManager manager, long timeout, Runnable callback) {
        this.manager = manager;
        this.left = timeout;
        this.callback = callback;
    }

    void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(callback, left);
        }
    }

    void pause() {
        if (startedAt >= 0) {
            handler.removeCallbacks(callback);
            left -= SystemClock.uptimeMillis() - startedAt;
            startedAt = -1;
        }
    }

    void cancel() {
        handler.removeCallbacks(callback);
        startedAt = -1;
    }
}
