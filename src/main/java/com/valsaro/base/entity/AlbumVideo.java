package com.valsaro.base.entity;

/**
 * A video in a page of an album.
 */
public class AlbumVideo {

    private long vid;
    private String video_name;
    private int video_order;
    private String total_duration;
    private String tip;
    private String ver_big_pic;
    private String ver_high_pic;
    private String hor_big_pic;
    private String hor_high_pic;

    public long getVid() {
        return vid;
    }

    public String getVideo_name() {
        return video_name;
    }

    public int getVideo_order() {
        return video_order;
    }

    public String getTotal_duration() {
        return total_duration;
    }

    public String getTip() {
        return tip;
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
