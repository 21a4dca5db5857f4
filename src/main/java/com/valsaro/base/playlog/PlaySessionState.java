package com.valsaro.base.playlog;

import android.text.TextUtils;

/**
 * The video the play log now counts for; logging is active while there is one.
 */
class PlaySessionState {

    final VideoPlayLogger logger;
    private VideoPlayParam param;

    PlaySessionState(VideoPlayLogger logger) {
        this.logger = logger;
    }

    void setParam(VideoPlayParam param) {
        this.param = param;
    }

    boolean isSameParam(VideoPlayParam other) {
        return param != null && other != null && param.videoId == other.videoId
                && TextUtils.equals(param.videoUrl, other.videoUrl);
    }

    boolean isActive() {
        return param != null;
    }

    void clear() {
        param = null;
    }
}
