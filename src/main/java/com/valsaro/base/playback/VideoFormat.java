package com.valsaro.base.playback;

public enum VideoFormat {
    M3U8, MPEG4
}
