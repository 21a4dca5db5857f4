/* Stand-in for the Sohu video ads SDK (not available here): only the members the project calls. It has no ads: every request answers "no ad". */
package com.sohu.tv.news.ads.sdk.model;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTime;
    private final long duration;

    public VideoProgressUpdate(long currentTime, long duration) {
        this.currentTime = currentTime;
        this.duration = duration;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getDuration() {
        return duration;
    }
}
