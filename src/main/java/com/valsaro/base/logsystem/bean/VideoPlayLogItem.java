package com.valsaro.base.logsystem.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A play event (load, start, heartbeat, pause, stop) of a video.
 */
public class VideoPlayLogItem extends LogItem {

    private static final long serialVersionUID = 1L;

    private String msg = "";
    private String playId = "";
    private String videoId = "";
    private String albumId = "";
    private String site = "";
    private String area = "";
    private String categoryId = "";
    private String channelId = "";
    private String globleCategoryCode = "";
    private String extraInfo = "";
    private String language = "";
    private String productionCompany = "";
    private String videoType = "";
    private String videoUrl = "";
    private String videoDuration = "";
    private String vtype = "";
    private String playTime = "";
    private String startTime = "";
    private int livePlayType;
    private int playerType;
    private int screenType;
    private int videoDefinition;
    private int watchType;

    public VideoPlayLogItem() {
        mItemType = 1;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setGlobleCategoryCode(String globleCategoryCode) {
        this.globleCategoryCode = globleCategoryCode;
    }

    public String getGlobleCategoryCode() {
        return globleCategoryCode;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setProductionCompany(String productionCompany) {
        this.productionCompany = productionCompany;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public String getVtype() {
        return vtype;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setLivePlayType(int livePlayType) {
        this.livePlayType = livePlayType;
    }

    public int getLivePlayType() {
        return livePlayType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public void setVideoDefinition(int videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    public int getVideoDefinition() {
        return videoDefinition;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public int getWatchType() {
        return watchType;
    }

    @Override
    public Map<String, String> fillParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("msg", String.valueOf(msg));
        params.put("playId", String.valueOf(playId));
        params.put("videoId", String.valueOf(videoId));
        params.put("albumId", String.valueOf(albumId));
        params.put("site", String.valueOf(site));
        params.put("area", String.valueOf(area));
        params.put("categoryId", String.valueOf(categoryId));
        params.put("channelId", String.valueOf(channelId));
        params.put("globleCategoryCode", String.valueOf(globleCategoryCode));
        params.put("extraInfo", String.valueOf(extraInfo));
        params.put("language", String.valueOf(language));
        params.put("productionCompany", String.valueOf(productionCompany));
        params.put("videoType", String.valueOf(videoType));
        params.put("videoUrl", String.valueOf(videoUrl));
        params.put("videoDuration", String.valueOf(videoDuration));
        params.put("vtype", String.valueOf(vtype));
        params.put("playTime", String.valueOf(playTime));
        params.put("startTime", String.valueOf(startTime));
        params.put("livePlayType", String.valueOf(livePlayType));
        params.put("playerType", String.valueOf(playerType));
        params.put("screenType", String.valueOf(screenType));
        params.put("videoDefinition", String.valueOf(videoDefinition));
        params.put("watchType", String.valueOf(watchType));
        return params;
    }
}
