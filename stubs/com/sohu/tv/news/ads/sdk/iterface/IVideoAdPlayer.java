/* Stand-in for the Sohu video ads SDK (not available here): only the members the project calls. It has no ads: every request answers "no ad". */
package com.sohu.tv.news.ads.sdk.iterface;

import com.sohu.tv.news.ads.sdk.model.VideoProgressUpdate;

public interface IVideoAdPlayer {
    void addCallback(IVideoAdPlayerCallback callback);

    void removeCallback(IVideoAdPlayerCallback callback);

    int getCurrentPos();

    VideoProgressUpdate getProgress();

    void loadAd(String url);

    void loadAd(String url, int startTime);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    boolean playing();

    void onBufferedComplete();
}
