/*
 * Builds the playback description handed to the player from a live detail, a video info record or
 * a bare URL, through three static factories. Each factory sets the name, registers candidate
 * stream URLs through addUrl and sets sourceType. addUrl creates urlList on first use and drops
 * empty strings. Ids and keys go into a Bundle created on first use, through the put helpers that
 * the typed setters wrap. isEmpty reports whether any URL survived, so callers can test a result
 * before using it.
 */
package com.valsaro.base.playback;

import android.os.Bundle;
import android.text.TextUtils;

import com.sohu.player.SohuMediaPlayer;
import com.valsaro.base.entity.LiveDetail;
import com.valsaro.base.entity.VideoInfo;
import com.valsaro.base.log.LogManager;

public class PlayInfo {
    /**
     * Set by the factory call that created this PlayInfo; each instance keeps its own value.
     */
    private int sourceType = 1;

    /**
     * Null until the first addUrl call, and stays null when a factory never calls it; isEmpty
     * treats that the same as an empty list.
     */
    public UrlList urlList;

    public String name = null;

    public int startPosition = 0;

    /**
     * Only fromVideoInfo fills startTime and endTime, from the record; the other factories leave
     * both at 0.
     */
    public int startTime = 0;
    
    public int endTime = 0;
    
    public Bundle extras;

    /** Set once the data source has handed this play info to the engine. */
    boolean notified = false;
    
    /**
     * Returns null when the detail or its live part is missing. Otherwise the main live URL is
     * added as HIGH and the lower URL as FLUENCY, both M3U8 in LIVE mode; either one is skipped
     * when empty.
     */
    public static PlayInfo fromLiveDetail(LiveDetail detail) {
        if (detail == null || detail.getVideoLive() == null) {
            return null;
        }
        
        PlayInfo videoItem = new PlayInfo();
        videoItem.name = detail.getVideoLive().getName();
        videoItem.addUrl(detail.getVideoLive().getLiveUrl(), UrlFormat.M3U8, Definition.HIGH, NetworkMode.LIVE);
        videoItem.addUrl(detail.getVideoLive().getLowerUrl(), UrlFormat.M3U8, Definition.FLUENCY, NetworkMode.LIVE);
        videoItem.sourceType = 1;//直播属于单线
        return videoItem;
    }
    
    /**
     * Returns null for a null record. When SohuMediaPlayer reports support, up to eight URLs are
     * added: an MPEG4 multi-net entry and an M3U8 single-net entry for each of HIGH, SUPER,
     * ORIGINAL and FLUENCY, in that order. Without that support, only a free record (fee 0) gets
     * its download URL, as one FLUENCY MPEG4 entry; a paid record gets no URLs.
     */
    public static PlayInfo fromVideoInfo(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return null;
        }

        PlayInfo videoItem = new PlayInfo();
        videoItem.name = videoInfo.getVideo_name();
        videoItem.startTime = videoInfo.getStart_time();
        videoItem.endTime = videoInfo.getEnd_time();
        videoItem.clearUrls();
        
        if (SohuMediaPlayer.isSupportSohuPlayer()) {
            videoItem.addUrl(videoInfo.getUrl_high_mp4(), UrlFormat.MPEG4, Definition.HIGH, NetworkMode.MULTI_NET);
            videoItem.addUrl(videoInfo.getUrl_high(), UrlFormat.M3U8, Definition.HIGH, NetworkMode.SINGLE_NET);

            videoItem.addUrl(videoInfo.getUrl_super_mp4(), UrlFormat.MPEG4, Definition.SUPER, NetworkMode.MULTI_NET);
            videoItem.addUrl(videoInfo.getUrl_super(), UrlFormat.M3U8, Definition.SUPER, NetworkMode.SINGLE_NET);

            videoItem.addUrl(videoInfo.getUrl_original_mp4(), UrlFormat.MPEG4, Definition.ORIGINAL, NetworkMode.MULTI_NET);
            videoItem.addUrl(videoInfo.getUrl_original(), UrlFormat.M3U8, Definition.ORIGINAL, NetworkMode.SINGLE_NET);

            videoItem.addUrl(videoInfo.getUrl_nor_mp4(), UrlFormat.MPEG4, Definition.FLUENCY, NetworkMode.MULTI_NET);
            videoItem.addUrl(videoInfo.getUrl_nor(), UrlFormat.M3U8, Definition.FLUENCY, NetworkMode.SINGLE_NET);

        } else if (videoInfo.getFee() == 0) { //只支持免费
            videoItem.addUrl(videoInfo.getDownload_url(), UrlFormat.MPEG4, Definition.FLUENCY, NetworkMode.SINGLE_NET);
        }

        // prepare runs only after all URLs are added and is skipped when there are none, so a paid
        // record without player support comes back with urlList null.
        videoItem.prepareUrls();
        videoItem.sourceType = 1;
        return videoItem;
    }

    private void addUrl(String url, UrlFormat urlFormat, Definition definition, NetworkMode mode) {
        if (urlList == null) {
            urlList = new UrlList();
        }
        
        if (!TextUtils.isEmpty(url)) {
            urlList.add(url, urlFormat, definition, mode);
        }
    }
    
    public static PlayInfo fromUrl(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        PlayInfo videoItem = new PlayInfo();
        videoItem.name = name;
        
        // Only the "http:/" and "https:/" prefixes count as remote; any other URL becomes LOCAL
        // with sourceType 2.
        boolean isRemote = url.startsWith("http:/") || url.startsWith("https:/");
        UrlFormat urlFormat = UrlFormat.UNCERTAINTY;
        
        if (isRemote && url.toLowerCase().contains("m3u8")) {
            urlFormat = UrlFormat.M3U8;
        }
        
        videoItem.addUrl(url, urlFormat, Definition.FLUENCY, isRemote ? NetworkMode.SINGLE_NET : NetworkMode.LOCAL);

        // The raw URL is also kept under the uri extra, so getExtra("uri") returns it later.
        videoItem.putString("uri", url);

        //流媒体模式下使用单线
        videoItem.sourceType = isRemote ? 1 : 2;
        return videoItem;
    }

    private void clearUrls() {
        if (urlList != null) {
            urlList.clear();
        }
    }
    
    private void prepareUrls() {
        if (urlList != null && !urlList.isEmpty()) {
            urlList.prepare();
        }
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public boolean isEmpty() {
        return urlList == null || urlList.isEmpty();
    }
    
    public int getSourceType() {
        return sourceType;
    }

    public void setSid(int sid) {
        putInt("sid", sid);
    }
    
    public void setVid(int vid) {
        putInt("vid", vid);
    }
    
    public void setCid(int cid) {
        putInt("cid", cid);
    }
    
    public void setCateCode(String code) {
    	putString("catecode", code);
    }
    
    public void setPermissionKey(String pk) {
        putString("permission_key", pk);
    }

    public void setServerDuration(String duration) {
        putString("server_duration", duration);
    }
    
    /**
     * The three put helpers share one Bundle created on first use; a later put with the same key
     * replaces the earlier value.
     */
    public void putInt(String key, int value) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putInt(key, value);
    }
    
    public void putString(String key, String value) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString(key, value);
    }
    
    public void putBoolean(String key, boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }
        
        extras.putBoolean(key, value);
    }
    
    public void setHasNext(boolean exist) {
        LogManager.d("PlayInfo", "exist:" + exist);
        putBoolean("next", exist);
    }
    
    public String getExtra(String key) {
        // Returns an empty string only when nothing was ever stored. Once the Bundle exists, a
        // missing key yields the Bundle's null.
        return extras == null ? "" : extras.getString(key);
    }
}
