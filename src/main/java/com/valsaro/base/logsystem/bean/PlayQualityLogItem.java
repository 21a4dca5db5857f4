package com.valsaro.base.logsystem.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A play quality record: stalls, errors and the CDN of a play.
 */
public class PlayQualityLogItem extends LogItem {

    private static final long serialVersionUID = 1L;

    private String playId = "";
    private String code = "";
    private String duration = "";
    private String catonTime = "";
    private int bufferNum;
    private String error = "";
    private String httpCode = "";
    private String cdnId = "";
    private String cdnIp = "";
    private String cdnFile = "";
    private String clientIp = "";
    private String duFile = "";
    private String other = "";
    private String albumId = "";
    private String videoId = "";
    private String globleCategoryCode = "";
    private String vtype = "";
    private int playerType;
    private int livePlayType;
    private int videoDefinition;

    public PlayQualityLogItem() {
        mItemType = 2;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setCatonTime(String catonTime) {
        this.catonTime = catonTime;
    }

    public void setBufferNum(int bufferNum) {
        this.bufferNum = bufferNum;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setHttpCode(String httpCode) {
        this.httpCode = httpCode;
    }

    public void setCdnId(String cdnId) {
        this.cdnId = cdnId;
    }

    public void setCdnIp(String cdnIp) {
        this.cdnIp = cdnIp;
    }

    public void setCdnFile(String cdnFile) {
        this.cdnFile = cdnFile;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setDuFile(String duFile) {
        this.duFile = duFile;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setGlobleCategoryCode(String globleCategoryCode) {
        this.globleCategoryCode = globleCategoryCode;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setLivePlayType(int livePlayType) {
        this.livePlayType = livePlayType;
    }

    public void setVideoDefinition(int videoDefinition) {
        this.videoDefinition = videoDefinition;
    }

    @Override
    public Map<String, String> fillParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("playId", String.valueOf(playId));
        params.put("code", String.valueOf(code));
        params.put("duration", String.valueOf(duration));
        params.put("catonTime", String.valueOf(catonTime));
        params.put("bufferNum", String.valueOf(bufferNum));
        params.put("error", String.valueOf(error));
        params.put("httpCode", String.valueOf(httpCode));
        params.put("cdnId", String.valueOf(cdnId));
        params.put("cdnIp", String.valueOf(cdnIp));
        params.put("cdnFile", String.valueOf(cdnFile));
        params.put("clientIp", String.valueOf(clientIp));
        params.put("duFile", String.valueOf(duFile));
        params.put("other", String.valueOf(other));
        params.put("albumId", String.valueOf(albumId));
        params.put("videoId", String.valueOf(videoId));
        params.put("globleCategoryCode", String.valueOf(globleCategoryCode));
        params.put("vtype", String.valueOf(vtype));
        params.put("playerType", String.valueOf(playerType));
        params.put("livePlayType", String.valueOf(livePlayType));
        params.put("videoDefinition", String.valueOf(videoDefinition));
        return params;
    }
}
