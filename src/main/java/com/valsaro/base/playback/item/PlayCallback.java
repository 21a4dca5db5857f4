package com.valsaro.base.playback.item;

/**
 * Result of preparing a play item.
 */
public interface PlayCallback {
    void onStart(PlayerErrorType type);

    void onPrepared(PlayItem item, int delayMillis);

    void onFailed(PlayerErrorType type, int code, String reason);
}
