package com.valsaro.base.playback;

/**
 * Where a stream comes from: a live channel, a multi-part (native player only) or single file
 * on the net, or a local file.
 */
public enum NetworkMode {
    LIVE, MULTI_NET, SINGLE_NET, LOCAL
}
