/*
 * Plays pre-roll and inserted ads through an external ad SDK, showing the ad video on the shared
 * PlayerManager's player. init builds the SDK loader and registers this object for its loaded and
 * error events. requestAd sends the current item's ad parameters and arms a timeout on
 * playerManager.adTimer. onAdsManagerLoaded then hands the SDK manager this player, and the SDK
 * drives loadAd, playAd, pauseAd, resumeAd and stopAd and reports progress to onAdEvent.
 * Completion, load errors, play errors and timeouts all go through finishAd, which releases the ad
 * player, resets this object and posts a code to playerManager.handler.
 */
package com.valsaro.base.playback;

import android.view.ViewGroup;

import com.sohu.tv.news.ads.sdk.SdkFactory;
import com.sohu.tv.news.ads.sdk.exception.SdkException;
import com.sohu.tv.news.ads.sdk.iterface.IAdErrorEventListener;
import com.sohu.tv.news.ads.sdk.iterface.IAdEvent;
import com.sohu.tv.news.ads.sdk.iterface.IAdEventListener;
import com.sohu.tv.news.ads.sdk.iterface.IAdsLoadedError;
import com.sohu.tv.news.ads.sdk.iterface.IAdsLoadedListener;
import com.sohu.tv.news.ads.sdk.iterface.ILoadedEvent;
import com.sohu.tv.news.ads.sdk.iterface.ILoader;
import com.sohu.tv.news.ads.sdk.iterface.IManager;
import com.sohu.tv.news.ads.sdk.iterface.IVideoAdPlayer;
import com.sohu.tv.news.ads.sdk.iterface.IVideoAdPlayerCallback;
import com.sohu.tv.news.ads.sdk.model.RequestComponent;
import com.sohu.tv.news.ads.sdk.model.VideoProgressUpdate;
import com.valsaro.base.config.ServerControlUtil;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.playback.item.PlayItem;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.utils.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * play ad (pre or insert)
 */
public class AdPlayer implements IAdErrorEventListener, IAdEventListener,
        IAdsLoadedListener, IVideoAdPlayer {

    private static final String TAG = "AdPlayer";


    /**
     * Owner shared with the playback listeners; this class reads its player, handler, data source
     * and ad callback, and writes its adTimer.
     */
    final PlayerManager playerManager;

    // ads

    private SdkFactory sdkFactory;
    /**
     * Created in init and dereferenced by requestAd, so init must run first; release sets it back
     * to null.
     */
    private ILoader adsLoader;
    /**
     * Set only when the SDK reports a loaded manager; start, resume and destroy are forwarded to
     * it.
     */
    private IManager adsManager;

    // 0: initial, 1: playing, 2: paused or stopped
    private int state;

    /**
     * Ad position in whole seconds, cached so getCurrentPos can return the last value when the
     * player is null.
     */
    private int currentPos;

    // play url of ad
    private String adUrl;
    // play position of ad
    private int adPosition;

    /**
     * Gate read by needPlayAd; set through setEnabled, and both pauseAd and release put it back to
     * true.
     */
    private boolean enabled;

    /**
     * True only after init built the loader without an SdkException; isReady and isAdPlaying
     * depend on it.
     */
    private boolean initialized;

    /**
     * Callbacks registered by the SDK and notified on play, pause, resume, end and click; release
     * clears the list.
     */
    private final List<IVideoAdPlayerCallback> callbacks;

    /**
     * Only records the owner and defaults; no SDK object exists until init is called.
     */
    public AdPlayer(PlayerManager manager) {
        playerManager = manager;

        state = 0;
        enabled = true;

        callbacks = new ArrayList<IVideoAdPlayerCallback>(1);
    }

    public void init() {
        LogManager.d(TAG, "onInit ..... ");

        try {
            state = 0;

            // Add ADS Interface Factory
            sdkFactory = SdkFactory.getInstance();
            // Ad Request
            adsLoader = sdkFactory.createAdsLoader(AppContext.getContext());

            // Monitor
            adsLoader.addAdsLoadedListener(this);
            adsLoader.addAdErrorListener(this);

            // mobile terminal equipment type
            adsLoader
                    .setDeviceType(1);

            adsLoader.setTimeOut(ServerControlUtil.getAdvertRequestTimeout());

            initialized = true;
        } catch (SdkException e) {
            // On failure isReady reports false unless state is 2.
            initialized = false;
            e.printStackTrace();
            LogManager.e(TAG, e.getMessage(), e);
        }

    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Returns false without contacting the SDK when the current item has no ad parameter map.
     * Otherwise it arms the local timer and sends the request, and the answer arrives later in
     * onAdsManagerLoaded or onAdsLoadedError, both of which destroy that timer.
     */
    public boolean requestAd(ViewGroup container) throws SdkException {

        boolean ret = false;

        HashMap<String, String> params = getAdParams();
        if (null != params) {
            LogManager
                    .d(TAG,
                            "requestAdvert :: timeout : "
                                    + ServerControlUtil
                                            .getAdvertRequestTimeout()
                                    + " advert url : "
                                    + getAdParams().get(
                                            "adoriginal"));
            int timeout = ServerControlUtil.getAdvertRequestTimeout();
            LogManager.d("PlayerManager",
                    "AdsTimer requestAdvert getAdvertRequestTimeOut = "
                            + timeout);
            // Armed before the request is sent, so the timer covers the whole wait for the loader.
            startAdsTimeout(timeout);
            // Initiate an ad request and pass it to an SDK
            adsLoader.requestAds(new RequestComponent(container, this), params);
            ret = true;
        }

        return ret;
    }

    @Override
    public void addCallback(IVideoAdPlayerCallback callback) {
        LogManager.d(TAG, "addCallback");
        callbacks.add(callback);
    }

    /**
     * Puts this object back to its constructed state: it destroys the SDK objects, clears the
     * callbacks and cached ad data, and cancels the ad timer. init must run again before the next
     * requestAd.
     */
    public void release() {
        LogManager.d(TAG, "release");
        sdkFactory = null;
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }

        if (adsLoader != null) {
            adsLoader.destory();
            adsLoader = null;
        }

        if (callbacks != null) {
            callbacks.clear();
        }

        adUrl = null;
        adPosition = 0;
        currentPos = 0;
        state = 0;
        enabled = true;
        initialized = false;
        stopAdsTimeout(true);
    }

    /**
     * True only when the current item has ad parameters, playback is not in remote mode and
     * enabled is set.
     */
    public boolean needPlayAd() {
        LogManager.d(TAG, "needPlayAd()=" + hasAdParams()
                + ", isRemoteMode()=" + playerManager.isRemoteMode());

        boolean result = false;
        if (hasAdParams() && !playerManager.isRemoteMode()) {
            LogManager.d(TAG, "needPlayAd:" + enabled);
            result = enabled;
        } else {
            LogManager.d(TAG, "needn't play advert or mode is remote");
            result = false;
        }
        return result;
    }

    /**
     * Ready after a successful init, or while an ad has been paused or stopped (state 2).
     */
    public boolean isReady() {
        return state == 2 || initialized;
    }

    public void onActivityResume() {
        LogManager.d(TAG, "onResume .......");
        // Resumes only an ad left in state 2 by pauseAd or stopAd.
        if (adsManager != null && 2 == state) {
            adsManager.resume();
        }
    }

    /**
     * Tells each non-null callback the ad ended; nothing is released here.
     */
    public void completeAd() {

        LogManager.d(TAG, " completeAd : ");
        for (int i = 0; i < callbacks.size(); i++) {
            IVideoAdPlayerCallback callback = callbacks.get(i);
            if (callback != null) {
                callback.onEnded();
            }
        }
    }

    /**
     * Playing if playAd or resumeAd set state 1, or, after init, if the shared player reports
     * playing; an exception from the player check is swallowed and gives false.
     */
    public boolean isAdPlaying() {
        boolean result = false;
        try {
            if (state == 1) {
                result = true;
            } else if (initialized && playerManager.player != null && playerManager.player.isPlaying()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int getCurrentPos() {
        if (playerManager.player != null) {
            // The player reports milliseconds; integer division gives whole seconds, e.g. 65400
            // becomes 65.
            currentPos = playerManager.player.getCurrentPosition() / 1000;
        }
        LogManager.d(TAG, "getCurrentPos :: postion : " + currentPos);
        return currentPos;
    }


    /**
     * Obtain the detailed progress information for the video that is currently playing.
     */
    @Override
    public VideoProgressUpdate getProgress() {

        int videoDuration = playerManager.getDuration();

        // A non-positive duration means the media is not ready, so the SDK gets the not-ready
        // marker instead of a progress pair.
        if (videoDuration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        int videoCurrentTime = playerManager.getCurrentPosition();

        return new VideoProgressUpdate(videoCurrentTime, videoDuration);
    }

    public void notifyAdClicked() {

        for (IVideoAdPlayerCallback callback : callbacks) {
            callback.adClicked();
        }

    }

    @Override
    public void loadAd(String url) {
        // Starts the ad from position 0.
        loadAd(url, 0);
    }


    /**
     * load ad url
     * 
     * @param url Ad url
     * @param startTime play start time
     */
    @Override
    public void loadAd(String url, int startTime) {

        LogManager.d(TAG, " loadAd : " + url + " , pos : " + startTime);

        adUrl = url;
        adPosition = startTime;

        playerManager.initAdPlayer();
    }

    @Override
    public void onAdEvent(IAdEvent event) {
        LogManager.d(TAG, "onAdEvent type : " + event.getType());
        switch (event.getType()) {
            case LOADED:
                // Resets state and starts the manager stored by onAdsManagerLoaded.
                state = 0;
                // Play the ad after receiving ad-loaded
                adsManager.start();
                break;
            case STARTED:
                // The front-ad limit is in seconds and is converted to milliseconds, e.g. 30
                // becomes 30000. The timer was destroyed in onAdsManagerLoaded, so a new one is
                // built with this limit. If a timer already exists, it is restarted with its
                // original timeout.
                startAdsTimeout(ServerControlUtil.getFrontAdsTimeLimit2() * 1000);
                LogManager.d(TAG, "startPosition=" + adPosition);
                // Gives the owner's ad callback the URL now playing, when both exist.
                if (playerManager.advertCallback != null && null != adsManager) {
                    playerManager.advertCallback.onFetchAdUrl(adsManager
                            .getAdURL());
                    LogManager.d(TAG, "onFetchAdUrl adsManager.getAdURL()="
                            + adsManager.getAdURL());
                }
                break;
            case ALL_ADS_COMPLETED:
                if (playerManager.advertCallback != null) {
                    playerManager.advertCallback.onAdsCompleted();
                }
                // Destroyed here, and release inside finishAd tries again; that second call only
                // logs that the timer is null.
                stopAdsTimeout(true);
                // Codes 8388627 and 8388630 share one branch in PlayerEventHandler, which stops
                // playback and then refreshes data or starts the main video.
                finishAd(8388627);
                break;
            case PAUSED:
                // Only pauses, keeping the timer object, so a later startAdsTimeout reuses it
                // instead of building a new one.
                stopAdsTimeout(false);
                break;
            case PLAYTIMEOUT:
                LogManager.d(TAG, "Player PLAYTIMEOUT...");
                finishAd(8388630);
                break;
            case ERROR:
                LogManager.d(TAG, "Player ERROR...");
                finishAd(8388630);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdPlayTime(int seconds) {
        LogManager.d(TAG, "onAdPlayTime arg0=" + seconds);
        if (playerManager.advertCallback != null) {
            // Forwards the elapsed ad seconds to the owner's ad callback.
            playerManager.advertCallback.onAdProgressUpdate(seconds, 1);
        }
    }

    @Override
    public void onAdsLoadedError(IAdsLoadedError error) {
        // Load failure: drop the request timer and end the ad with the failure code.
        stopAdsTimeout(true);
        LogManager.d(TAG, "onAdsLoadedError :: " + error.getErrorType());
        finishAd(8388630);
    }

    @Override
    public void onAdsManagerLoaded(ILoadedEvent event) {
        // Success path of requestAd. It cancels the request timer and gives the manager this
        // player, and playback begins when the manager reports LOADED.
        stopAdsTimeout(true);
        adsManager = event.getAdsManager();
        adsManager.init(this);
    }

    @Override
    public void onBufferedComplete() {
        // nothing
    }

    @Override
    public void pauseAd() {
        LogManager.d(TAG, " pauseAd : mPlayer : " + playerManager.player
                + " , isPlaying : " + (state == 1));
        // Acts only while state is 1.
        if (playerManager.player != null && state == 1) {
            // The position is read only when the player is not preparing; otherwise the previous
            // cached value stays.
            if (!playerManager.player.isPreparing2()) {
                currentPos = playerManager.player.getCurrentPosition() / 1000;
            }
            // The shared ad player is released rather than paused; the state becomes 2, which
            // onActivityResume and isReady check.
            playerManager.releaseAdPlayer();
            enabled = true;
            state = 2;

            for (IVideoAdPlayerCallback callback : callbacks) {
                callback.onPause();
            }
        }
    }

    @Override
    public void playAd() {
        LogManager.d(TAG, " playAd : playUrl : " + adUrl + " adCallbacks.size : "
                + callbacks.size());
        // Every failure ends through finishAd instead of throwing: an empty or invalid URL, a null
        // player, or an exception from setDataSource.
        if (FormatUtils.isEmptyString(adUrl)
                || FormatUtils.isInvalidUrl(adUrl)) {
            finishAd(8388630);
        } else {
            if (null == playerManager.player) {
                finishAd(8388630);
                LogManager.e(TAG, " playAd : mPlayer is null");
            } else {
                try {
                    // adPosition is in seconds and is passed in milliseconds, e.g. 5 becomes 5000;
                    // the video and decode types are the owner's current values.
                    playerManager.player.setDataSource(adUrl, adPosition * 1000,
                            playerManager.videoType, true, playerManager.decodeType);
                    // State 1 is set only after setDataSource returns, so a throwing call leaves
                    // state unchanged.
                    state = 1;

                    for (IVideoAdPlayerCallback callback : callbacks) {
                        callback.onPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogManager.e(TAG, "playAd : " + e.getMessage());
                    finishAd(8388630);
                }
            }
        }
    }

    @Override
    public boolean playing() {
        // Stricter than isAdPlaying: it needs both the player playing and state 1.
        return playerManager.player != null && playerManager.player.isPlaying()
                && state == 1;
    }

    @Override
    public void removeCallback(IVideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void resumeAd() {
        LogManager.d(TAG, " resumeAd : ");
        // Only a paused player is restarted; the state returns to 1 and the callbacks get
        // onResume.
        if (playerManager.player != null && playerManager.player.isPaused()) {
            playerManager.player.start2();
            state = 1;
            for (IVideoAdPlayerCallback callback : callbacks) {
                callback.onResume();
            }
        }
    } 

    @Override
    public void stopAd() {
        LogManager.d(TAG, " stopAd : ");
        // Unlike pauseAd, this notifies no callback and keeps the player.
        if (playerManager.player != null) {
            playerManager.player.stop2();
            state = 2;
        }
    }

    private boolean hasAdParams() {
        return null != getAdParams();
    }

    /**
     * Ad parameters come from the data source's current item. It returns null when there is no
     * data source, no current item, or the item has none, and needPlayAd and requestAd both treat
     * null as no ad.
     */
    private HashMap<String, String> getAdParams() {

        HashMap<String, String> adUrlMap = null;

        if (playerManager.dataSource != null) {

            PlayItem item = playerManager.dataSource.getCurrentItem();
            if (item != null) {
                adUrlMap = item.getAdParams();
            }
        }

        return adUrlMap;
    }

    /**
     * Common exit for an ad. It releases the ad player, then resets this object (so init is needed
     * again), then posts event to playerManager.handler. PlayerErrorListener also calls this.
     */
    void finishAd(int event) {
        LogManager
                .d(TAG,
                        "AdPlayer onComplete, releaseAdPlayer and playVideo ");
        playerManager.releaseAdPlayer();
        release();
        // Posted last, after all ad resources are released.
        playerManager.handler.obtainMessage(event).sendToTarget();
    }

    /**
     * Reuses an existing timer, so timeout takes effect only when a new timer is built, that is,
     * after an earlier destroy or before any start.
     */
    private void startAdsTimeout(long timeout) {

        if (playerManager.adTimer == null) {
            playerManager.adTimer = new ResultList(playerManager, timeout,
                    new AdTimeoutCallback(this));
        }
        playerManager.adTimer.start();
    }

    /**
     * With destroy true the timer is cancelled and dropped, so the next start builds a fresh one;
     * with false it is only paused and keeps its original timeout.
     */
    private void stopAdsTimeout(boolean destroy) {

        if (playerManager.adTimer == null) {
            LogManager
                    .d(TAG, "call stopAdsTimeoutCheck but mAdsTimer is null");
            return;
        }

        if (destroy) {
            playerManager.adTimer.cancel();
            playerManager.adTimer = null;
        } else {
            playerManager.adTimer.pause();
        }
    }

}
