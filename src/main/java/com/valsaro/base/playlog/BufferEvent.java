package com.valsaro.base.playlog;

import android.os.SystemClock;

/**
 * One buffering report of the player. It is a stall (caton) when it came while the picture
 * was not flowing; reports within 30 s of each other count as one burst.
 */
class BufferEvent {

    final VideoPlayLogger logger;
    final long time = SystemClock.elapsedRealtime();
    String params;
    String code;
    // the logger's buffer-complete state when the event came
    boolean bufferComplete;

    BufferEvent(VideoPlayLogger logger) {
        this.logger = logger;
    }

    boolean isCaton() {
        return !bufferComplete;
    }

    boolean isBurstWith(BufferEvent later) {
        return later.time - time < 30000;
    }
}
