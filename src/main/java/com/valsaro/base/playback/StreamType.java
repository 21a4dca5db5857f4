package com.valsaro.base.playback;

public enum StreamType {
    LIVE, VOD
}
