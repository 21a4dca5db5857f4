/*
 * Wraps a plain URI as a playable item with no network lookups: preparing only checks that the URI
 * is non-empty, play info comes straight from the URI and title, and the builder carries the URI
 * instead of album and video ids.
 */
package com.valsaro.base.playback.item;

import android.text.TextUtils;

import com.valsaro.base.params.RequestParams;
import com.valsaro.base.playback.PlayInfo;
import com.valsaro.sdk.entity.SohuPlayitemBuilder;

import java.util.HashMap;

public class UriPlayItem extends PlayItem{

    private final String uri;

    public UriPlayItem(String id, String uri) {
        this.id = id;
        this.uri = uri;
        this.type = 1;
    }

    @Override
    public VideoList2<PlayItem> requestPage(int page, int pageSize, PlayCallback callback) {
        return null;
    }

    @Override
    public void prepare(PlayCallback callback) {
        // An empty or null URI fails with 4006; otherwise onPrepared fires at once.
        if(TextUtils.isEmpty(uri)){
            if (callback != null){
                callback.onFailed(PlayerErrorType.PLAYINFO, 4006, "uri is empty");
            }
        }else {
            if (callback != null){
                callback.onPrepared(this, 0);
            }
        }
    }


    @Override
    public boolean canPlay(boolean next, PlayCallback callback) {
        // Returns true without touching the callback, as there is no album order to step through.
        return true;
    }

    @Override
    public HashMap<String, String> buildParams(int adType) {
        // Video-specific parameters are sent as empty strings since this item holds no vid,
        // category, tvid or duration.
        return new RequestParams(adType, 0).setDu("").setVc("").setTvid("").setVid("").getParams();
    }

    @Override
    public PlayInfo toPlayInfo() {
        PlayInfo info = PlayInfo.fromUrl(uri, title);
        // PlayInfo.fromUrl may give null, which is passed on without applying startPosition.
        if(info == null){
            return null;
        }
        info.startPosition = startPosition;
        return info;
    }

    @Override
    public SohuPlayitemBuilder toBuilder() {
        // True when the source key matches the one NearbyTask assigns to non-prefetch moves, which
        // adds setUserPlay to the builder.
        boolean userPlay = "1300020001".equals(getSourceKey());
        SohuPlayitemBuilder builder = new SohuPlayitemBuilder(id, uri);
        builder = builder.setTitle(title)
                .setPoster(poster)
                .setSummary(summary)
                .setStartPosition(startPosition)
                .setReserved(reserved)
                .setVideoSource(videoSource);

        if(userPlay){
            return builder.setUserPlay();
        }

        return builder;
    }

    @Override
    public String getUrl() {
        return uri;
    }
}
