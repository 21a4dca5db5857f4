package com.valsaro.base.entity;

/**
 * A video as the video info request answers it.
 */
public class VideoInfo {

    private String video_name;
    private String video_desc;
    private int video_order;
    private int start_time;
    private int end_time;
    private int fee;
    private int ip_limit;
    private int mobile_limit;
    private String total_duration;
    private int latest_video_count;
    private long aid;
    private int cid;
    private String tv_id;
    private String area_id;
    private String cate_code;
    private long createTime;
    private String download_url;
    private String url_nor;
    private String url_high;
    private String url_super;
    private String url_original;
    private String url_nor_mp4;
    private String url_high_mp4;
    private String url_super_mp4;
    private String url_original_mp4;
    private String small_pic;
    private String video_big_pic;
    private String ver_small_pic;
    private String ver_big_pic;
    private String ver_high_pic;
    private String hor_big_pic;
    private String hor_high_pic;

    public String getVideo_name() {
        return video_name;
    }

    public String getVideo_desc() {
        return video_desc;
    }

    public int getVideo_order() {
        return video_order;
    }

    public int getStart_time() {
        return start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public int getFee() {
        return fee;
    }

    public int getIp_limit() {
        return ip_limit;
    }

    public int getMobile_limit() {
        return mobile_limit;
    }

    public String getTotal_duration() {
        return total_duration;
    }

    public int getLatest_video_count() {
        return latest_video_count;
    }

    public long getAid() {
        return aid;
    }

    public int getCid() {
        return cid;
    }

    public String getTv_id() {
        return tv_id;
    }

    public String getArea_id() {
        return area_id;
    }

    public String getCate_code() {
        return cate_code;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getUrl_nor() {
        return url_nor;
    }

    public String getUrl_high() {
        return url_high;
    }

    public String getUrl_super() {
        return url_super;
    }

    public String getUrl_original() {
        return url_original;
    }

    public String getUrl_nor_mp4() {
        return url_nor_mp4;
    }

    public String getUrl_high_mp4() {
        return url_high_mp4;
    }

    public String getUrl_super_mp4() {
        return url_super_mp4;
    }

    public String getUrl_original_mp4() {
        return url_original_mp4;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public String getVideo_big_pic() {
        return video_big_pic;
    }

    public String getVer_small_pic() {
        return ver_small_pic;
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
