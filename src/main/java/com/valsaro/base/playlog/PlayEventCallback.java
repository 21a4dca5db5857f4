package com.valsaro.base.playlog;

import com.valsaro.base.playback.item.PlayItem;

/**
 * Play counting events: a view, a real view (played long enough), each heartbeat and the end.
 */
public interface PlayEventCallback {
    void onVV(PlayItem item);

    void onRealVV(PlayItem item, int playedSeconds);

    void onHeartBeat(PlayItem item, int playedSeconds);

    void onEnd(PlayItem item, int playedSeconds, boolean isLook);
}
