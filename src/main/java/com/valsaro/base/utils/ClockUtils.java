package com.valsaro.base.utils;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Clocks of the player library: wall time, monotonic time and named play-time trackers.
 */
public class ClockUtils {

    private static final HashMap<String, PlayTagTracker> trackers = new HashMap<String, PlayTagTracker>();

    /** Monotonic milliseconds, for intervals. */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static synchronized PlayTagTracker getTracker(String tag) {
        PlayTagTracker tracker = trackers.get(tag);
        if (tracker == null) {
            tracker = new PlayTagTracker();
            trackers.put(tag, tracker);
        }
        return tracker;
    }
}
