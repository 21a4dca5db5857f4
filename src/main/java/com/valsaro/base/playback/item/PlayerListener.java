package com.valsaro.base.playback.item;

/**
 * Loading states of the data source.
 */
public interface PlayerListener {
    void onStartLoading(PlayerErrorType type);

    void onLoadingComplete(PlayerErrorType type, Object result);

    void onLoadingFailed(PlayerErrorType type, int code, String reason, Object extra);

    void notifyNextPreviousState(boolean previous, boolean next);
}
