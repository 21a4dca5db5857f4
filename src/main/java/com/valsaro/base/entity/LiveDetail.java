package com.valsaro.base.entity;

/**
 * A live channel as the live detail request answers it.
 */
public class LiveDetail {

    private VideoLive videoLive;

    public VideoLive getVideoLive() {
        return videoLive;
    }

    public static class VideoLive {

        private String name;
        private String liveUrl;
        private String lowerUrl;

        public String getName() {
            return name;
        }

        public String getLiveUrl() {
            return liveUrl;
        }

        public String getLowerUrl() {
            return lowerUrl;
        }
    }
}
