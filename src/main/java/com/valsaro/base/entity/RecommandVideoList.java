package com.valsaro.base.entity;

import java.util.List;

/**
 * A page of videos related to a video.
 */
public class RecommandVideoList {

    private int count;
    private List<RecommandVideo> videos;

    public int getCount() {
        return count;
    }

    public List<RecommandVideo> getVideos() {
        return videos;
    }

    public static class RecommandVideo {

        private long aid;
        private long vid;
        private String video_name;
        private String tip;
        private String site;
        private String ver_big_pic;
        private String ver_high_pic;
        private String hor_big_pic;
        private String hor_high_pic;

        public long getAid() {
            return aid;
        }

        public long getVid() {
            return vid;
        }

        public String getVideo_name() {
            return video_name;
        }

        public String getTip() {
            return tip;
        }

        public String getSite() {
            return site;
        }

        public String getVer_big_pic() {
            return ver_big_pic;
        }

        public String getVer_high_pic() {
            return ver_high_pic;
        }

        public String getHor_big_pic() {
            return hor_big_pic;
        }

        public String getHor_high_pic() {
            return hor_high_pic;
        }
    }
}
