package com.valsaro.base.entity;

import java.util.List;

/**
 * A page of an album's videos, with the album's count.
 */
public class AlbumVideoList {

    private int count;
    private List<AlbumVideo> videos;

    public int getCount() {
        return count;
    }

    public List<AlbumVideo> getVideos() {
        return videos;
    }
}
