package com.valsaro.base.playback.stream;

import com.valsaro.base.playback.Definition;
import com.valsaro.base.playback.StreamType;
import com.valsaro.base.playback.VideoFormat;

/**
 * One stream of a video: its url and what it is.
 */
public class StreamEntry {

    public static class Info {
        public String url;
        public String title;
        public int duration;
        public Definition definition;
        public StreamType streamType;
        public VideoFormat format;
    }

    public final Info info;

    public StreamEntry(Info info) {
        this.info = info;
    }
}
