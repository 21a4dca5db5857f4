package com.valsaro.base.entity;

import java.util.List;

/**
 * A page of videos found for a keyword.
 */
public class KeywordVideoList {

    private int count;
    private List<KeywordVideo> videos;

    public int getCount() {
        return count;
    }

    public List<KeywordVideo> getVideos() {
        return videos;
    }

    public static class KeywordVideo {

        private long aid;
        private long vid;
        private int site;

        public long getAid() {
            return aid;
        }

        public long getVid() {
            return vid;
        }

        public int getSite() {
            return site;
        }
    }
}
