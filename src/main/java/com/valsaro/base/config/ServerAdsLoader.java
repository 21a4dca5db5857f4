package com.valsaro.base.config;

import android.os.Environment;
import android.view.ViewGroup;

import com.valsaro.base.playback.item.PlayItem;

/**
 * The server's own front ads (from the ad list request). None is loaded, so none shows and the
 * video plays at once.
 */
public class ServerAdsLoader {

    public static final String apkFileDir = Environment.getExternalStorageDirectory() + "/Android/data/com.valsaro/apk";

    private static ServerAdsLoader instance;

    private PlayItem adInfo;

    public static synchronized ServerAdsLoader getInstance() {
        if (instance == null) {
            instance = new ServerAdsLoader();
        }
        return instance;
    }

    public boolean shouldShowFrontAd() {
        return false;
    }

    public void setAdInfo(PlayItem item) {
        adInfo = item;
    }

    public void playFrontAd(ViewGroup container, Runnable onDone) {
        onDone.run();
    }

    public boolean isPlaying() {
        return false;
    }
}
