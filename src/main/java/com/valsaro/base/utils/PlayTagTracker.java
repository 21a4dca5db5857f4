package com.valsaro.base.utils;

import android.os.SystemClock;

/**
 * Stopwatch of one play: counts the time between start and stop, leaving out pauses.
 */
public class PlayTagTracker {

    private long startedAt = -1;
    private long pausedAt = -1;
    private long pausedTotal = 0;

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        pausedAt = -1;
        pausedTotal = 0;
    }

    public void pause() {
        if (startedAt >= 0 && pausedAt < 0) {
            pausedAt = SystemClock.elapsedRealtime();
        }
    }

    public void resume() {
        if (pausedAt >= 0) {
            pausedTotal += SystemClock.elapsedRealtime() - pausedAt;
            pausedAt = -1;
        }
    }

    /** Ends the play and returns its played ms. */
    public long stop() {
        long played = getTime();
        startedAt = -1;
        pausedAt = -1;
        pausedTotal = 0;
        return played;
    }

    /** Milliseconds played since start, pauses left out. */
    public long getTime() {
        if (startedAt < 0) {
            return 0;
        }
        long end = pausedAt >= 0 ? pausedAt : SystemClock.elapsedRealtime();
        return end - startedAt - pausedTotal;
    }

    /** The played ms now, as the heartbeat reads it. */
    public long getTimestamp() {
        return getTime();
    }
}
