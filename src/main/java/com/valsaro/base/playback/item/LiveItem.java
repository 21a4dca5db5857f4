/*
 * Describes a live stream as a PlayItem of type 2, configured through chained setters for live id,
 * URL and title. When no URL is set, prepare fetches and caches the live detail through the API
 * client before calling onPrepared, and toPlayInfo then builds from that detail. When a URL is
 * set, both methods use it directly and the detail is never fetched.
 */
package com.valsaro.base.playback.item;

import android.text.TextUtils;

import com.valsaro.base.api.ApiClient2;
import com.valsaro.base.entity.LiveDetail;
import com.valsaro.base.entity.openapi.OpenAPIWrap.LiveDetailWrap;
import com.valsaro.base.params.RequestParams;
import com.valsaro.base.playback.PlayInfo;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import java.util.HashMap;

public class LiveItem extends PlayItem {
    private LiveDetail liveDetail = null;
    
    private int liveId;
    
    private String url;
    
    private String liveTitle;
    
    public LiveItem(String lid){
        this.id = lid;
        this.type = 2;
    }
    
    /**
     * Once a detail is stored, later calls return at once. A null response leaves it unset, so the
     * next call requests it again.
     */
    private synchronized void fetchLiveDetail() {
        if (liveDetail == null) {
            LiveDetailWrap wrap = execute(ApiClient2.getLiveDetailPage(liveId));
            if (wrap != null) {
                liveDetail = wrap.getData();
            }
        }
    }

    public LiveItem setLiveId(int liveId) {
        this.liveId = liveId;
        return this;
    }
    
    public LiveItem setUrl(String url) {
        this.url = url;
        return this;
    }
    
    public LiveItem withTitle(String liveTitle) {
        this.liveTitle = liveTitle;
        return this;
    }

    @Override
    public VideoList2<PlayItem> requestPage(int page, int count, PlayCallback callback) {
        return null; //not support
    }

    @Override
    public void prepare(PlayCallback callback) {
        if (TextUtils.isEmpty(this.url)) {
            fetchLiveDetail();
        }
        
        if (callback != null) {
            // onPrepared fires after the detail fetch, so toPlayInfo() called from it can use it.
            callback.onPrepared(this, 0);
        }
    }

    @Override
    public boolean canPlay(boolean networkChanged, PlayCallback callback) {
        return true;
    }

    @Override
    public HashMap<String, String> buildParams(int adType) {
        // The live id fills both the vid and the lid ad parameters.
        return new RequestParams(adType, 0)
        .setVid(this.liveId)
        .setLid(this.liveId)
        .setAl(this.getAlbumId())
        .setVc(this.getSourceCode())
        .setDu(this.getCategoryCode())
        .getParams();
    }

    @Override
    public PlayInfo toPlayInfo() {
        PlayInfo playInfo = null;
        // Returns null when no URL is set and the detail is not fetched yet or lacks a live part,
        // so prepare must run first.
        if (TextUtils.isEmpty(this.url)) {
            if (this.liveDetail != null) {
                playInfo = PlayInfo.fromLiveDetail(this.liveDetail);
                if (playInfo != null) {
                    playInfo.setVid(this.liveId);
                    // The item title replaces the name taken from the live detail, even when the
                    // title is null.
                    playInfo.name = this.liveTitle;
                }
            } 
        } else {
            playInfo = PlayInfo.fromUrl(this.url, this.liveTitle);
            if (playInfo != null) {
                playInfo.setVid(this.liveId);
            }
        }
        return playInfo;
    }
    
    @Override
    public PlayItem setTitle2(String title) {
        return this.withTitle(title);
    }

    @Override
    public SohuPlayitemBuilder toBuilder() {
        // Only a source key equal to this literal marks the builder as user play.
        boolean userPlay = "1300020001".equals(getSourceKey());
        SohuPlayitemBuilder builder = new SohuPlayitemBuilder(this.liveTitle, this.liveId)
        .setUri(this.url)
        .setTitle(this.liveTitle)
        .setPoster(this.poster)
        .setStartPosition(this.startPosition)
        .setSummary(this.summary)
        .setReserved(this.reserved)
        .setVideoSource(this.videoSource);
        return userPlay ? builder.setUserPlay() : builder;
    }

    @Override
    public long getVid() {
        return this.liveId;
    }

	@Override
	public String getUrl() {
		return this.url;
	}

}
