package com.valsaro.base.api;

/**
 * Timeouts and agent of the API client.
 */
public class ClientSetup {

    private static ClientSetup instance;

    final int connectTimeout = 15000;
    final int readTimeout = 20000;
    final String userAgent = "ValsaRoPlayer";

    public static synchronized ClientSetup getInstance() {
        if (instance == null) {
            instance = new ClientSetup();
        }
        return instance;
    }
}
