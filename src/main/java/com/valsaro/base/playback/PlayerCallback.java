package com.valsaro.base.playback;

import com.valsaro.sdk.entity.SohuPlayitemBuilder;

/**
 * Events of the player engine and of its data source, to the application.
 */
public interface PlayerCallback {
    void onNotify(int reason, int extra);

    void onError(int type, int code);

    void onDecodeTypeChanged(boolean hardware, int reason, int status);

    void onBuffering(int percent);

    void onPlayItemChanged(SohuPlayitemBuilder builder, int index, int listType);
}
