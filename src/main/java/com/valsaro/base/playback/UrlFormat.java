package com.valsaro.base.playback;

public enum UrlFormat {
    M3U8, MPEG4, UNCERTAINTY
}
