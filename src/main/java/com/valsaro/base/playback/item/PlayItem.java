/*
 * Base type for anything the playback layer can play. Subclasses supply paging, preparation, ad
 * parameters, the PlayInfo for the engine and a builder for the SDK item. Shared fields are public
 * and set through chained setters that return this. Ad requests are decided here from server-side
 * switches; subclasses only supply buildParams. loadAdvert stores the front ad result in
 * advertParams ahead of playback, and most query methods return neutral defaults of false, 0 or an
 * empty string until a subclass overrides them.
 */
package com.valsaro.base.playback.item;

import android.os.Bundle;
import android.text.TextUtils;

import com.valsaro.base.api.ApiRequest;
import com.valsaro.base.config.ServerControlUtil;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.params.RequestParams;
import com.valsaro.base.playback.PlayInfo;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.utils.NetworkUtils;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import java.util.HashMap;

public abstract class PlayItem {
    public String id;
    
    public String title;
    
    public int startPosition;//同SohuPlayItem中的startPosition
    
    public String poster;
    
    public Bundle reserved;
    
    public int type;

    public int index = -1;
    
    public String summary;
    
    public String videoSource = null;

    /**
     * Static, so one value is shared by every item: setNetMode on any item changes what getNetMode
     * returns for all of them.
     */
    static int netMode = 1;
    
    private String sourceKey = null;

    /** Failed loads of this item since it last played; the data source clears it on success. */
    int retryCount = 0;

    /** Front ad parameters fetched ahead of playing, by loadAdvert. */
    HashMap<String, String> advertParams;
    
    abstract VideoList2<PlayItem> requestPage(int page, int count, PlayCallback callback);
    /**
     * The default returns null; only subclasses that override it serve pages here.
     */
    VideoList2<PlayItem> fetchPage(int page, int count, PlayCallback callback) {
        return null;//not support
    }
    
    /**
     * Runs the request through the application's shared player client and returns its typed
     * result.
     */
    protected <T> T execute(ApiRequest<T> request) {
        return AppContext.getInstance().getPlayerClient().execute(request);
    }

    public abstract HashMap<String, String> buildParams(int adType);

    public String describe() {
        StringBuffer sb = new StringBuffer();
        sb.append("PlayItem").append(" id:").append(id)
        .append(" title:").append(title).append(" startPosition:").append(startPosition)
        .append(" poster:").append(poster).append(" reserved:").append(reserved)
        .append(" summary:").append(summary).append(" index:").append(index).append(" type:").append(type);
        
        return sb.toString();
    }
    
    public abstract void prepare(PlayCallback callback);
    
    public boolean isLocked() { return false; }
    public boolean hasNextWithinAlbum() { return false; }
    public boolean hasPreviousWithinAlbum() { return false; }
    public boolean hasAlbum() { return false; }
    public boolean isAlbumReversed() { return false; }
    public boolean hasItemAt(int index) { return false; }
    public long getVideoId() { return 0; }
    public boolean isExpired(int pos) { return false; }

    /**
     * Called ahead of playback so that the result of getAdParams, possibly null, is ready in
     * advertParams.
     */
    void loadAdvert() {
        advertParams = getAdParams();
    }
    
    public void onReset() {}
    
    public boolean canSeekTo(int pos) { return false; }
    
    public abstract boolean canPlay(boolean networkChanged, PlayCallback callback);
    
    public boolean isAdvert() {
        return type == 3;
    }
    
    /**
     * Returns null unless three checks pass: adverts may be shown, a front ad is needed given
     * whether the network is available, and this item's type may show ads. When partner ads are
     * allowed, a URL stored under oad_advert_url in reserved wins, giving parameters from
     * RequestParams(0, 1) with that URL. Otherwise, if canPlaySohuAd allows, buildParams(0)
     * supplies them. Example: partner ads allowed but reserved null leaves url empty, so the
     * result falls to buildParams(0) or stays null.
     */
    public HashMap<String, String> getAdParams() {
        HashMap<String, String> params = null;
        String url = "";
        // 首先检测广告显示控制
        if (!ServerControlUtil.canDisplayAdvert()) {
            LogManager.d("PlayItem", "getOadAdvertUrl :: can't display advert ");
        } else if (!ServerControlUtil.needRequestFrontAd(NetworkUtils.isNetworkAvailable(AppContext.getContext()))) {
            LogManager.d("PlayItem", "getOadAdvertUrl ::need't RequestOAD : false");
        } else if (!ServerControlUtil.canShowAdType(type)) {
            //不是站内视频则不播放播放广告,直接退出，否则继续播放广告
            LogManager.d("PlayItem", "getOadAdvertUrl ::can't display advert because ServerControl&videotype=" + type);
        } else {
            if (ServerControlUtil.canPlayPartnerAdvert()) {
                if (reserved != null) {
                    url = reserved.getString("oad_advert_url");
                }

                LogManager.d("PlayItem", "getOadAdvertUrl :: third app requestOADAdvert url : " + url);
                if (!TextUtils.isEmpty(url)) {
                    params = new RequestParams(0, 1)
                    .setUrl(url)
                    .getParams();
                }
            }
            
            if (ServerControlUtil.canPlaySohuAd() && params == null) {
                params = buildParams(0);
                LogManager.d("PlayItem", "getOadAdvertUrl :: can play sohuAdvert , SDK default requestOADAdvert url :" + url);
            }

            LogManager.d("PlayItem", "getOadAdvertUrl :: return advert :" + params);
        }
        return params;
    }
    
    /**
     * Pause ad parameters need only the general and stop-ad switches and then come from
     * buildParams(1); otherwise the result is null.
     */
    public HashMap<String, String> getPadAdParams() {
        HashMap<String, String> params = null;
        if (!ServerControlUtil.canDisplayAdvert()) {
            LogManager.d("PlayItem", "getPadAdParam :: can't display advert ");
        } else if (!ServerControlUtil.canDisplayStopAd()) {
            LogManager.d("PlayItem", "getPadAdParam :: can't display pad advert ");
        } else {
            params = buildParams(1);
        }
        return params;
    }
    
    public abstract PlayInfo toPlayInfo();
    
    public abstract SohuPlayitemBuilder toBuilder();
    
    /**
     * Defaults for subclasses without URL, album or id data; LiveItem overrides getUrl and getVid.
     */
    public String getUrl() { return ""; }
    public long getAlbumId() { return 0; }
    public long getVid() { return 0; }
    public String getVideoType() { return ""; }
    public String getPartnerId() { return ""; }
    public String getCategoryCode() { return ""; }
    public String getSourceCode() { return ""; }
    public String getExtra() { return ""; }
    
    public PlayItem setTitle2(String title) { this.title = title; return this; }
    public PlayItem setStartPosition2(int pos) { this.startPosition = pos; return this; }
    public PlayItem setPoster2(String poster) { this.poster = poster; return this; }
    public PlayItem setReserved2(Bundle reserved) { this.reserved = reserved; return this; }
    public PlayItem setSummary2(String summary) {this.summary = summary; return this;}
    /**
     * The final setters cannot be overridden, unlike setTitle2, which LiveItem redirects to its
     * own live title.
     */
    public final PlayItem setVideoSource2(String videoSource) {this.videoSource = videoSource; return this;}
    public final PlayItem setNetMode(int netMode) { 
        this.netMode = netMode; 
        return this;
    }
    
    public final PlayItem setSourceKey(String sourceKey) { 
        this.sourceKey = sourceKey; 
        return this;
    }
    
    public String getSourceKey() {
        return sourceKey;
    }
    
    public final int getNetMode() {
        return netMode;
    }
}
