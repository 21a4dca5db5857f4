package com.valsaro.base.playback;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.playback.item.PlayerErrorType;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import java.util.ArrayList;

/**
 * The engine's default receiver of its events: it writes them to the log.
 */
public class PlayerCallbacks implements PlayerCallback, PlayerDataListener {

    private static final String TAG = "PlayerCallbacks";

    private static PlayerCallbacks instance;

    public static synchronized PlayerCallbacks getInstance() {
        if (instance == null) {
            instance = new PlayerCallbacks();
        }
        return instance;
    }

    @Override
    public void onNotify(int reason, int extra) {
        LogManager.d(TAG, "onNotify " + reason + ", " + extra);
    }

    @Override
    public void onError(int type, int code) {
        LogManager.w(TAG, "onError " + type + ", " + code);
    }

    @Override
    public void onDecodeTypeChanged(boolean hardware, int reason, int status) {
        LogManager.d(TAG, "onDecodeTypeChanged hardware:" + hardware + ", reason:" + reason + ", status:" + status);
    }

    @Override
    public void onBuffering(int percent) {
        LogManager.d(TAG, "onBuffering " + percent);
    }

    @Override
    public void onPlayItemChanged(SohuPlayitemBuilder builder, int index, int listType) {
        LogManager.d(TAG, "onPlayItemChanged " + index + ", list " + listType);
    }

    @Override
    public void onStartLoading(PlayerErrorType type) {
        LogManager.d(TAG, "onStartLoading " + type);
    }

    @Override
    public void onLoadingComplete(PlayerErrorType type, Object result) {
        LogManager.d(TAG, "onLoadingComplete " + type);
    }

    @Override
    public void onLoadingFailed(PlayerErrorType type, int code, String reason, Object extra) {
        LogManager.w(TAG, "onLoadingFailed " + type + ", " + code + " " + reason);
    }

    @Override
    public void notifyNextPreviousState(boolean previous, boolean next) {
        LogManager.d(TAG, "notifyNextPreviousState " + previous + ", " + next);
    }

    @Override
    public void onPlaylistUpdated(ArrayList<SohuPlayitemBuilder> list, int type, boolean canLoadMore, boolean reversed) {
        LogManager.d(TAG, "onPlaylistUpdated type " + type + ", " + (list == null ? 0 : list.size()));
    }
}
