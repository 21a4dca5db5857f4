// Stand-in for the LeTV P2P native service (com.letv.pp.service.LeService); the native P2P engine
// is not available, so starting it fails with a negative code and playback goes direct.
package com.letv.pp.service;

import android.content.Context;

import java.io.IOException;

public class LeService {
    private final boolean logEnabled;
    private final boolean autoStart;

    public LeService() {
        this(false, false);
    }

    public LeService(boolean logEnabled, boolean autoStart) {
        this.logEnabled = logEnabled;
        this.autoStart = autoStart;
    }

    /** @return the port the service listens on, or a negative code when it cannot start */
    public long startService(Context context, int port, String params) throws IOException {
        if (context == null || port <= 0 || params == null) {
            throw new IOException("bad arguments for P2P service");
        }
        return -1;
    }
}
