package com.valsaro.base.playback;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.sohu.player.SohuMediaPlayer;
import com.sohu.tv.news.ads.sdk.exception.SdkException;
import com.sohu.tv.news.ads.sdk.model.VideoProgressUpdate;
import com.valsaro.base.api.ApiClient2;
import com.valsaro.base.config.AdRestrictionChecker;
import com.valsaro.base.config.AppConfig;
import com.valsaro.base.config.PlayerSettings;
import com.valsaro.base.config.ServerAdsDownloadAPK;
import com.valsaro.base.config.ServerAdsLoader;
import com.valsaro.base.config.ServerControlUtil;
import com.valsaro.base.entity.HardwarePlayer;
import com.valsaro.base.entity.Version;
import com.valsaro.base.entity.openapi.OpenAPIWrap;
import com.valsaro.base.log.LogManager;
import com.valsaro.base.logsystem.Logger;
import com.valsaro.base.logsystem.bean.AppendUsersLogItem;
import com.valsaro.base.logsystem.bean.ServerADActionLogItem;
import com.valsaro.base.playback.holder.PlayerHolder;
import com.valsaro.base.playback.item.DataSource;
import com.valsaro.base.playback.item.PlayItem;
import com.valsaro.base.playback.item.PlayerApi;
import com.valsaro.base.playlog.VideoPlayLogger;
import com.valsaro.base.playlog.VideoPlayParam;
import com.valsaro.base.player.BufferingListener;
import com.valsaro.base.player.CompletionListener;
import com.valsaro.base.player.DisplayListener;
import com.valsaro.base.player.ErrorListener;
import com.valsaro.base.player.InfoListener;
import com.valsaro.base.player.PlayerBase;
import com.valsaro.base.player.PlayerFactory;
import com.valsaro.base.player.PreparedListener;
import com.valsaro.base.player.ProgressListener2;
import com.valsaro.base.player.StateChangeListener;
import com.valsaro.base.player.SubtitleListener;
import com.valsaro.base.player.VideoSizeListener;
import com.valsaro.base.player.ViewListener;
import com.valsaro.base.utils.AppContext;
import com.valsaro.base.utils.DefinitionUtil;
import com.valsaro.base.utils.FormatUtils;
import com.valsaro.base.utils.PreferenceUtils;
import com.valsaro.base.widget.AdViewManager;
import com.valsaro.base.widget.SohuScreenView;
import com.valsaro.sdk.AdvertStateCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlayerManager implements PlayerApi, PlayerControl {

    private static PlayerManager sInstance;
    private PlayMode mPlayMode = PlayMode.NORMAL;
    private boolean isAdInView = false;
    // 广告器
    final AdPlayer adPlayer = new AdPlayer(this);
    DataSource dataSource = null;
    PlayerCallback callback;
    PlayerDataListener dataListener;
    PlayerBase player = null;
    AdvertStateCallback advertCallback;
    PlayerView view;
    PlayInfo playInfo;
    // 当前视频信息
    private PlayItem playItem;

    int definition = PlayerSettings.getPlayMode();
    int videoType;

    private String playUrl;
    int startTime;
    private int renderMode = 0;

    boolean needContinue = false;
    private int lastPosition = 0;
    int lastPlayerState = 0;

    int decodeType = -1;

    int lastBufferPercent;

    private List<Integer> supportedDefinitions;
    ResultList adTimer;

    private PlayerManager() {
        setCallback(PlayerCallbacks.getInstance());
        setDataListener(PlayerCallbacks.getInstance());
    }

    private void startPlayback() {
        try {
            int startTime = this.startTime;
            int videoType = this.videoType;
            String permissionKey = playInfo.getExtra("permission_key");
            if (!TextUtils.isEmpty(permissionKey)) {
                playUrl = appendFkey(permissionKey, playUrl);
            }
            String path = appendFeeParams(playUrl);
            int mode = renderMode;
            if (PlayerSettings.isAutoPlay() && playInfo.startTime > startTime) {
                startTime = playInfo.startTime;
                notifyCallback(8388867, 0);
            }
            attachPlayerListeners();
            player.setRenderMode(mode);
            LogManager.d("PlayerManager", "path:" + path + ", start:" + startTime
                                      + ", videoType:" + videoType + " , mDecodeType : "
                                      + decodeType);

            // 直播流，则忽略seek
            if (playInfo != null && playInfo.urlList != null
                    && playInfo.urlList.getCurrentHolder() != null
                    && playInfo.urlList.getCurrentHolder().source != null
                    && playInfo.urlList.getCurrentHolder().source.streamType == StreamType.LIVE) {
                startTime = 0;
            }

            player.setDataSource(path, startTime * 1000, videoType, true, decodeType);
        } catch (IllegalArgumentException e) {
            LogManager.e("PlayerManager", e.toString());
            notifyError(8454145, 8454400);
        } catch (IllegalStateException e) {
            LogManager.e("PlayerManager", e.toString());
            notifyError(8454145, 8454400);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(8454145, 8454400);
        }
    }

    private void attachPlayerListeners() {
        player.setBufferingListener(bufferingListener);
        player.setSubtitleListener(subtitleListener);
        player.setCompletionListener(completionListener);
        player.setErrorListener(errorListener);
        player.setPreparedListener(preparedListener);
        player.setInfoListener(infoListener);
        player.setProgressListener(progressListener);
        player.setVideoSizeListener(sizeListener);
        player.setStateChangeListener(stateChangeListener);
        player.setViewListener(viewListener);
        player.setDisplayListener(displayListener);
    }

    SubtitleListener subtitleListener = new ReportListener(this);
    InfoListener infoListener = new PlayerInfoListener(this);
    BufferingListener bufferingListener = new PlayerBufferingListener(this);
    CompletionListener completionListener = new PlayerCompletionListener(this);
    ErrorListener errorListener = new PlayerErrorListener(this);
    PreparedListener preparedListener = new PlayerPreparedListener(this);
    ProgressListener2 progressListener = new PlayerProgressListener(this);
    VideoSizeListener sizeListener = new PlayerSizeListener(this);
    StateChangeListener stateChangeListener = new StateListener(this);

    boolean playbackInterrupted = false;

    boolean needResume = false;

    boolean firstPlay = true;

    DisplayListener displayListener = new PlayerDisplayListener(this);
    ViewListener viewListener = new PlayerViewListener(this);

    final ProgressHandler progressHandler = new ProgressHandler(this);
    final PlayerEventHandler handler = new PlayerEventHandler(this);

    private boolean hasNext() {
        return dataSource != null && dataSource.hasNext();
    }

    private int getQualityType() {
        int quality = 0;
        switch (definition) {
            case 1:
                quality = 1;
                break;
            case 2:
                quality = 2;
                break;
            case 4:
            case 8:
                quality = 3;
                break;
        }
        return quality;
    }

    final boolean shouldPlayMidAd() {
        boolean result;
        if (!adPlayer.isAdPlaying()
                && PlayerSettings.isMuted()
                && playInfo != null
                && playInfo.endTime > 0
                && player.getCurrentPosition() >= playInfo.endTime * 1000) {
            notifyCallback(8388868, 0);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private boolean startAdPlayback() {
        LogManager.d("PlayerManager",
                "onAdStart :: mAdPlayer : " + adPlayer + " , mAdPlayer.needPlay() : "
                        + adPlayer.needPlayAd());
        if (adPlayer != null && adPlayer.needPlayAd() && !isAdInView) {
            if (adPlayer.isReady()) {
                adPlayer.onActivityResume();
                return true;
            } else {
                adPlayer.init();
                if (view != null && view instanceof SohuScreenView) {
                    SohuScreenView screen = (SohuScreenView) view;
                    if (screen.getParent() instanceof ViewGroup) {
                        ViewGroup wrap = (ViewGroup) screen.getParent();
                        boolean started;
                        try {
                            started = adPlayer.requestAd(wrap);
                        } catch (SdkException e) {
                            e.printStackTrace();
                            started = false;
                        }
                        return started;
                    }
                }
            }
        }

        return false;
    }

    final void initAdPlayer() {
        if (player != null) {
            releaseAdPlayer();
        }
        LogManager.d("AdPlayer", "initAdPlayer");
        if (!isRemoteMode()) {
            player = PlayerSettingsData.useSohuPlayer ? PlayerFactory.createSohuPlayer() : PlayerFactory.createSystemPlayer();
        }
        player.setRenderMode(renderMode);
        attachPlayerListeners();
    }

    final void releaseAdPlayer() {
        LogManager.d("AdPlayer", "releaseAdPlayer");
        if (player != null) {
            if (!player.isStopped()) {
                player.stop2();
            }
            player.release();
            player = null;
        }
    }

    private int lastPlayerType = 2;

    private VideoPlayParam createLogItem() {
        PlayInfo playdata = this.playInfo == null ? new PlayInfo() : this.playInfo;
        return new VideoPlayParam(playItem, playdata, lastPlayerType);
    }

    private void logLoad() {
        LogManager.d("PlayerManager", "func: logLoad");
        if (playInfo != null && playItem != null) {
            if (!adPlayer.isAdPlaying()) {
                if (player != null) {
                    lastPlayerType = player.getPlayerType();
                }
                VideoPlayLogger.getInstance().onLoad(createLogItem());
            }
        }
    }

    final void logStart() {
        LogManager.d("PlayerManager", "func: logStart, isAdPlaying:" + adPlayer.isAdPlaying());
        if (playInfo != null && playItem != null && !adPlayer.isAdPlaying()) {
            if (player != null) {
                lastPlayerType = player.getPlayerType();
            }
            VideoPlayLogger.getInstance().onStart(createLogItem(), false);
        }
    }

    final void logPause() {
        LogManager.d("PlayerManager", "func: logPause, isAdPlaying:" + adPlayer.isAdPlaying());
        if (playInfo != null && playItem != null && !adPlayer.isAdPlaying()) {

            if (player != null) {
                lastPlayerType = player.getPlayerType();
            }
            VideoPlayLogger.getInstance().onPause(createLogItem(), false, 0);
        }
    }

    private void logBackground() {
        LogManager.d("PlayerManager", "func: logBackground");
        VideoPlayLogger.getInstance().onBackground();
    }

    private void applyHardwareSetting() {
        stopInternal(true, true, 2);
        startPlay();
        HardwarePlayer.HardwarePlayerUtil.getInstance().changeUserSetting(AppContext.getContext(),
                DefinitionUtil.toDefinitionName(definition), isHardwareDecode());
    }

    private void updateDecodeType() {
        if (decodeType == -1) {
            final boolean value = HardwarePlayer.HardwarePlayerUtil.getInstance().shouldUseHardwarePlayer(
                    DefinitionUtil.toDefinitionName(definition));
            switchDecodeType(value, 0);
        } else {
            // 硬软解状态没有变化(可能type没有变化), 通知应用层一下
            if (callback != null) {
                callback.onDecodeTypeChanged(isHardwareDecode(), 0, 0);
            }
        }
    }

    final void resetDecodeType() {
        decodeType = -1;
    }

    private boolean isHardwareDecode() {
        return decodeType == 1;
    }

    private boolean isPlayerActive() {
        return player != null && !player.isPreparing2() && !player.isStopped();
    }

    private boolean isAdPlayingBlocked() {
        boolean result = adPlayer.isAdPlaying();
        if (result) {
            LogManager.d("PlayerManager", "While playing advert, cannot respond to any operation for user");
        }
        return result;
    }

    private int toQualityCode(Definition definition) {
        int code = 0;
        if (definition == Definition.FLUENCY) {
            code = 1;
        } else if (definition == Definition.HIGH) {
            code = 2;
        } else if (definition == Definition.SUPER) {
            code = 4;
        } else if (definition == Definition.ORIGINAL) {
            code = 8;
        }
        return code;
    }

    private String appendFeeParams(String playUrl) {

        LogManager.d("PlayerManager", "checkVideoFeeState start mCurrentPlayUrl " + playUrl);

        if (playUrl != null && playUrl.startsWith("http")) {
            if (playUrl.contains("?")) {
                if (!playUrl.contains("plat")) {
                    playUrl += ("&plat=6&uid=" + AppConfig.getInstance().getUid() + "&pt=5&prod=app&pg=1");
                } else {
                    playUrl += ("&uid=" + AppConfig.getInstance().getUid() + "&pt=5&prod=app&pg=1");
                }
            } else {
                playUrl += ("?plat=6&uid=" + AppConfig.getInstance().getUid() + "&pt=5&prod=app&pg=1");
            }
        }
        LogManager.d("PlayerManager", "checkVideoFeeState end mCurrentPlayUrl " + playUrl);

        return playUrl;
    }

    private String appendFkey(String fKey, String playUrl) {
        LogManager.d("PlayerManager", "appendFkeyForUrl before url : " + playUrl);
        if (!TextUtils.isEmpty(playUrl)) {
            StringBuffer urlString = new StringBuffer();
            urlString.append(playUrl);
            if (playUrl.contains("?")) {
                urlString.append("&");
            } else {
                urlString.append("?");
            }
            urlString.append("fkey=").append(fKey).append("&plat=").append("6");
            LogManager.d("PlayerManager", "appendFkeyForUrl after url : " + urlString.toString());
            playUrl = urlString.toString();
        }
        return playUrl;
    }

    private List<Integer> convertDefinitions(List<Definition> definitions) {
        List<Integer> converted = new ArrayList<Integer>();
        int code;
        for (Definition d : definitions) {
            code = DefinitionUtil.toCode(d);
            if (!converted.contains(code)) {
                converted.add(code);
            }
        }
        return converted;
    }

    /**
     * 
     * Title: requestData.
     * 
     * Description: 请求视频播放信息.
     * 
     * @param reason 原因
     * @param callback 回调
     * @param params 参数
     */
    void requestData(int reason, PlayerApi callback, Bundle params) {
        LogManager.d("PlayerManager", "request, type:" + reason);
        if (dataSource != null) {
            LogManager.d("PlayerManager", "mDataSource:" + this.dataSource + ",playmanager:" + this);
            this.dataSource.request(reason, params);
        }
    }

    void logPlayerState(PlayerBase player) {
        if (player.isPreparing2()) {
            logLoad();
        } else if (player.isPaused()) {
            logPause();
        } else if (player.isPlaying() || player.isPrepared()) {
            logStart();
        }
    }

    private void logStop(boolean close, int extra) {
        LogManager.d("PlayerManager", "func: logStop, isAdPlaying:" + adPlayer.isAdPlaying());
        if (playInfo != null && playItem != null) {
            if (adPlayer.isAdPlaying()) {
                VideoPlayLogger.getInstance().reset();
            } else {
                int exit;
                if (extra == 1) {
                    exit = 0;
                } else if (extra == 2) {
                    exit = 1;
                } else {
                    exit = 2;
                }
                VideoPlayLogger.getInstance().onStop(createLogItem(), close, exit);
                lastPlayerType = 2;
            }
        }
    }

    void stopInternal(boolean needContinue, boolean doLog, int extra) {
        LogManager.d("PlayerManager", "_stop, resumable:" + needContinue + ", fromUser:" + doLog + ", extra:"
                + extra);

        // 1.清除所有消息
        handler.removeCallbacksAndMessages(null);
        // 2.重置为默认状态
        this.needContinue = needContinue;
        resetStopState(extra);
        // 3.记录日志
        handleStop(needContinue, doLog, extra);
        // 4.真正停止当前播放
        if (player != null) {
            if (!player.isStopped()) {
                if (this.isRemoteMode() && extra == 6){
                    LogManager.d("PlayerManager", "It's remote mode and don't need disconnect remote device");
                }else{
                    player.stop2();
                }
            }
            player.release();
            player = null;
        }
        // 5.置空播放信息
        if (!needContinue && extra != 5) {
            playInfo = null;
            playItem = null;
        }
    }

    // 播放器错误不在此处理
    boolean handleError(PlayerBase player, int what, int extra) {
        return false;
    }

    int getPlayerEventCode(PlayerBase player) {
        int code = 8912900;
        if (player != null && !player.isStopped()) {
            if (player.isPreparing2()) {
                code = 8912896;
            } else if (player.isPrepared()) {
                code = 8912897;
            } else if (player.isPlaying()) {
                code = 8912898;
            } else if (player.isPaused()) {
                code = 8912899;
            }
        }
        return code;
    }

    private PlayerHolder resolveHolder(Definition fixedDefinition) {
        PlayerHolder holder = null;
        if (playInfo != null && playInfo.urlList != null) {
            holder = playInfo.urlList.findByPlayerType(fixedDefinition, 2);
            if (holder == null) {
                PlayerHolder exist = playInfo.urlList.findFallback(fixedDefinition);
                if (exist != null) {
                    holder = new PlayerHolder(2, exist.source);
                    holder.source.title = playItem.title;

                    final String value = playInfo.getExtra("server_duration");
                    String wholeSeconds;

                    int index = value.indexOf(".");
                    if (index > -1) {
                        wholeSeconds = value.substring(0, index);
                    } else {
                        wholeSeconds = value;
                    }

                    int duration;
                    try {
                        duration = Integer.parseInt(wholeSeconds);
                    } catch (Exception e) {
                        e.printStackTrace();
                        duration = 0;
                    }
                    holder.source.duration = duration * 1000;
                    playInfo.urlList.add(holder);
                }
            }
        }
        return holder;
    }

    void notifyCallback(int reason, int extra) {
        if (callback != null) {
            callback.onNotify(reason, extra);
        }
    }

    void reportCantonInfo(String cantonInfo) {
        if (!adPlayer.isAdPlaying()) {
            String position = "";
            if (player != null) {
                position = FormatUtils.formatTime(player.getCurrentPosition() / 1000);
            }
            VideoPlayLogger.getInstance().onBufferEvent(cantonInfo, position);
        }
    }

    void updateBufferState(boolean bufferComplete) {
        if (!adPlayer.isAdPlaying() && VideoPlayLogger.getInstance().isBufferComplete() != bufferComplete) {

            VideoPlayLogger.getInstance().setBufferComplete(bufferComplete);

            if (!bufferComplete) {
                VideoPlayLogger.getInstance().flushBuffering();
            } else {
                VideoPlayLogger.getInstance().markBackgroundTime();
            }
        }
    }

    private void handleStop(boolean needContinue, boolean doLog, int extra) {
        if (needContinue) {
            if (extra == 4) {
                logPause();
            } else {
                logBackground();
            }
        } else {
            if (extra != 5) {
                logStop(doLog, extra);
            }
        }
    }

    private boolean switchDecodeType(boolean need, int reason) {
        boolean oldValue = isHardwareDecode();

        boolean value = need;
        boolean will = false;
        int status = 0;

        if (oldValue != need) {
            if (isPlayerActive()) {
                if (need) {
                    HardwarePlayer.HardwarePlayerUtil util = HardwarePlayer.HardwarePlayerUtil.getInstance();
                    switch (util.getUserSettingValue()) {
                        case -1:
                            value = false;
                            will = false;
                            status = 3;
                            break;

                        case -2:
                            will = true;
                            status = 2;
                            break;

                        default:
                            will = true;
                            status = 1;
                            break;
                    }
                } else {
                    status = 1;
                    will = true;
                }
            } else {
                // 尚未播放
                status = 4;
                will = false;
            }
        } else {
            status = 0;
            will = false;
        }

        decodeType = need ? 1 : 0;

        if (callback != null) {
            callback.onDecodeTypeChanged(value, reason, status);
        }

        return will;
    }

    final void notifyError(int type, int code) {
        if (callback != null) {
            callback.onError(type, code);
        }
    }

    private void resetStopState(int extra) {
        if (needContinue) {
            if (player != null) {
                startTime = player.getCurrentPosition() / 1000;
                // 没有取到position时，使用位置记录，用于回调
                if (startTime <= 0 && lastPosition > 0) {
                    startTime = lastPosition;
                }
            }
        } else {
            startTime = 0;
            videoType = 3;
            playUrl = null;
            renderMode = 0;
            definition = PlayerSettings.getPlayMode();
        }
        saveAdState(extra);
    }

    final void playNextOrComplete(int errorCode) {

        boolean canNext = PlayerSettings.isFullScreen();

        LogManager.d("PlayerManager", "autoNextIfNeed :: canAutoNext : " + canNext);

        if (canNext && hasNext()) {
            LogManager.d("PlayerManager", "autoNextIfNeed next");
            notifyCallback(8388629, errorCode);
            // 自动下一集，强制静音
            setMute(true);
        } else {
            stopInternal(false, false, 3);
            LogManager.d("PlayerManager", "autoNextIfNeed PE_MSG_COMPLETE");
            notifyCallback(8388628, errorCode);
        }
    }

    final Definition mapDefinition(int quality) {
        final Definition definition;
        switch (quality) {
            case 1:
                definition = Definition.FLUENCY;
                break;

            case 2:
                definition = Definition.HIGH;
                break;

            case 4:
                definition = Definition.SUPER;
                break;

            case 8:
                definition = Definition.ORIGINAL;
                break;

            default:
                definition = Definition.UNCERTAINTY;
                break;
        }
        return definition;
    }

    private void saveAdState(int extra) {
        LogManager.d("PlayerManager", "onAdSaveState ...... isPlayingAd() : "
                + adPlayer.isAdPlaying() + " , needContinue : " + needContinue
                + " , extra : " + extra);
        if (!adPlayer.isAdPlaying()) {
            adPlayer.release();
            // 非暂停状态的onStop重置广告
            if (!needContinue && 5 != extra) {
                LogManager.d("PlayerManager", "setNeedPlay = true");
                adPlayer.setEnabled(true);
            } else {
                LogManager.d("PlayerManager", "setNeedPlay = false");
                adPlayer.setEnabled(false);
            }
        } else {
            if (needContinue) { // 暂停前状态需要保存
                adPlayer.pauseAd();
            } else { // 非暂停状态的onStop重置广告
                adPlayer.release();
            }
        }
    }

    final void logVV(int event) {
        if (playItem != null) {
            LogManager.d("PlayerManager", "logVV, vid:" + playItem.getVid() + ", sid:"
                    + playItem.getAlbumId() + ", cid:" + playItem.getPartnerId() + ", catecode:"
                    + playItem.getSourceCode()
                    + ", channeled:" + playItem.getSourceKey() + ", duration:"
                    + playItem.getCategoryCode() + ", uri:" + playItem.getUrl());
            VideoPlayLogger.getInstance().onLogVV(createLogItem(), event);
        }
    }

    public static PlayerManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayerManager.class) {
                if (sInstance == null) {
                    LogManager.d("PlayerManager", "PlayerManager: new instance");
                    sInstance = new PlayerManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void playOrPause2() {
        LogManager.d("PlayerManager", "func: playOrPause()");
        if (!isAdPlayingBlocked()) {
            if (ensureDataSource()) {
                if (player == null) {
                    startPlay();
                } else {
                    if (!player.isPreparing2()) {
                        if (player.isPaused()) {
                            player.start2();
                        } else if (player.isPlaying()) {
                            player.pause2();
                        } else {
                            startPlay();
                        }
                    }
                }
            }
        }
    }

    private boolean ensureDataSource() {
        Bundle data = null;
        LogManager.d("PlayerManager", "mPlayer:" + player + ", needContinue:" + needContinue);

        boolean result;
        if (playInfo == null || playInfo.urlList == null) {
            requestData(0, this, null);
            result = false;
        } else {
            if (adPlayer.needPlayAd()) {
                result = true;
            } else {
                if (needsDataRefresh()) {
                    if (needContinue) {
                        data = new Bundle();
                        // 标识需要继续播放
                        data.putBoolean("refresh", false);
                    }
                    requestData(0, this, data);
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    final boolean needsDataRefresh() {
        boolean result = false;
        if (this.dataSource != null) {
            result = this.dataSource.isRefreshNeeded(player != null
                    ? player.getCurrentPosition() / 1000 : 0);
        }
        return result;
    }

    final void startPlay() {
        if (dataSource != null && dataSource.peekCurrentItem() != null) {
            AdViewManager.getInstance().setPlayItem(dataSource.peekCurrentItem());
            isAdInView = AdViewManager.getInstance().isAdShowing();
            checkAndDownloadApk();
            sendAppendUserLog();
            playbackInterrupted = false;
            if (firstPlay) {
                needResume = false;
            } else {
                needResume = true;
                firstPlay = true;
            }
            LogManager.d("PlayerManager", "func: startPlay");
            updateDecodeType();
            if (player != null) {
                if (!player.isStopped()) {
                    player.stop2();
                }
                player.release();
                player = null;
                lastPosition = 0;
            }

            // 非广告情况下，展示前贴片广告
            if (!isAdInView && dataSource != null
                    && dataSource.peekCurrentItem() != null
                    && dataSource.peekCurrentItem().isAdvert()
                    && ServerAdsLoader.getInstance().shouldShowFrontAd()) {
                if (view != null && view instanceof SohuScreenView) {
                    SohuScreenView screen = (SohuScreenView) view;
                    if (screen.getParent() instanceof ViewGroup) {
                        ServerAdsLoader.getInstance().setAdInfo(dataSource.peekCurrentItem());
                        ViewGroup wrap = (ViewGroup) screen.getParent();
                        ServerAdsLoader.getInstance().playFrontAd(wrap,
                                new FrontAdListener(PlayerManager.this));
                    } else {
                        tryPlay();
                    }
                } else {
                    tryPlay();
                }
            } else {
                tryPlay();
            }
        }
    }

    final void tryPlay() {
        if (!startAdPlayback()) {
            if (onRegularInited()) {
                startPlayback();
            }
        }
    }

    private void sendAppendUserLog() {
        long lastTimestamp = PreferenceUtils.get(AppContext.getContext(),
                "last_send_appenduser_time", 0L);

        // 24小时内不能重复发送
        if (System.currentTimeMillis() - lastTimestamp > 86400000L) {
            LogManager.d("AppLog", "sendAppendUserLog start");
            Logger.log(new AppendUsersLogItem());
        }
    }

    private void checkAndDownloadApk() {
        if (dataSource != null && dataSource.peekCurrentItem() != null && dataSource.peekCurrentItem().isAdvert()) {
            if (ServerControlUtil.canDownloadApk()) {
                Thread downloadThread = new ApkDownloadThread(this);
                downloadThread.start();
            }else {
                LogManager.d("PlayerManager", "ServerControlUtil.canDownloadAPK() switch is off");
            }
        }
    }

    final void doDownloadSohuTv2() {
        LogManager.d("PlayerManager", "call doDownloadSohuTv()");

        Version version = null;
        OpenAPIWrap.VersionWrap versionWrap = AppContext.getInstance().getPlayerClient().execute(ApiClient2.getDeviceVersion());
        if (versionWrap != null) {
            version = versionWrap.getData();
        }

        if (version == null) {
            LogManager.e("PlayerManager", "download sohutv apk error because version is null");
        } else {
            if (TextUtils.isEmpty(version.getUpdateurl())) {
                LogManager.e("PlayerManager", "download sohutv apk error version.getUpdateurl() is null");
            } else {
                ServerAdsDownloadAPK.getInstance().downloadApk(version.getUpdateurl(), ServerAdsLoader.apkFileDir, "sohu_video.apk", new ApkDownloadCallback(this), true);
            }
        }
    }

    final void checkAndInstallApk2() {
        LogManager.d("PlayerManager", "call checkAndInstallApk()");

        int random_number = PreferenceUtils.get(AppContext.getContext(), "DOWNLOAD_SOHU_RANDOM_NUMBER", 0);
        if (random_number == 0) {
            Random random=new Random();
            random_number=5+random.nextInt(50-5);
            PreferenceUtils.put(AppContext.getContext(), "DOWNLOAD_SOHU_RANDOM_NUMBER", random_number);
        }

        int total_vv = PreferenceUtils.get(AppContext.getContext(), "DOWNLOAD_SOHU_TOTAL_VV", 0);

        LogManager.d("PlayerManager", "random_number is "+random_number+" and total_vv is"+total_vv);

        if (total_vv >= random_number) {
            LogManager.d("PlayerManager", "got a hit");

            Logger.log(new ServerADActionLogItem(dataSource.peekCurrentItem(), "19005"));

            if (!AdRestrictionChecker.isAllowed()){
                LogManager.d("PlayerManager", "do install");
                File apkFileName = new File(
                        ServerAdsLoader.apkFileDir, "sohu_video.apk");
                AdRestrictionChecker.install(apkFileName);
            }

            PreferenceUtils.put(AppContext.getContext(), "DOWNLOAD_SOHU_RANDOM_NUMBER", 0);
            total_vv = 0;
        } else {
            total_vv++;
            LogManager.d("PlayerManager", "got a total_vv++ to " + total_vv);
        }

        PreferenceUtils.put(AppContext.getContext(), "DOWNLOAD_SOHU_TOTAL_VV", total_vv);
    }

    private boolean onRegularInited() {
        boolean result = false;
        Definition definition;

        if (playInfo == null || playInfo.urlList == null) {
            LogManager.d("PlayerManager", "onRegularInited, PlayInfo or ResultList is null");
        } else {
            if (!this.needContinue) {
                startTime = playInfo.startPosition;
                this.definition = PlayerSettings.getPlayMode();
            }
            LogManager.d("PlayerManager", "onRegularInited, before curDefinition:" + this.definition);

            PlayerHolder holder = null;
            if (isRemoteMode()) {
                definition = mapDefinition(this.definition);
                holder = resolveHolder(definition);
                do {
                    if (holder != null) {
                        break;
                    }
                    if (ensureDataSource()) {
                        break;
                    }
                    result = false;
                    return result;
                } while (false);
                supportedDefinitions = convertDefinitions(playInfo.urlList.getDefinitions());
            } else {
                // check main definition
                checkSohuPlayerSupport();
                definition = mapDefinition(this.definition);
                holder = playInfo.urlList.find(definition);

                supportedDefinitions = convertDefinitions(playInfo.urlList.getAllDefinitions());
            }

            if (holder != null) {
                this.definition = toQualityCode(holder.source.definition);
                videoType = getQualityType();
                playUrl = holder.source.url;
                player = holder.player();
                VideoPlayLogger.getInstance().setDefinition(holder.source.definition);
            }
            notifyCallback(8388871, holder == null ? 1 : 0);
            LogManager.d("PlayerManager", "onRegularInited, after curDefinition:" + this.definition);
            return holder != null;
        }
        return result;
    }

    private void checkSohuPlayerSupport() {
        if (!SohuMediaPlayer.isSupportSohuPlayer()) {
            LogManager.d("PlayerManager", "Can not support sohuplayer, use system player , default PE_DEFINITION_FLUENCY");
            this.definition = 1;
        }
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        if (this.dataSource != null) {
            LogManager.d("PlayerManager", "setDataSource:" + dataSource);
            this.dataSource.attach(this);
        }
    }

    @Override
    public void setDefinition(int definition) {
        if (!isAdPlayingBlocked()) {
            Message message = handler.obtainMessage();
            message.what = 8388624;
            message.arg1 = definition;
            this.definition = definition;
            message.sendToTarget();
            if (player != null) {
                lastPosition = player.getCurrentPosition() / 1000;
            }
        }
    }

    @Override
    public void setRate(int event, int rate) {
        if (!isAdPlayingBlocked()) {
            Message msg = handler.obtainMessage();
            msg.what = 8388617;
            msg.arg1 = rate;
            msg.arg2 = event;
            msg.sendToTarget();
        }
    }

    @Override
    public void setPlayItem(PlayItem playItem, int video) {
        this.playItem = playItem;
        handler.post(new PlayItemTask(this, video));
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void setDataListener(PlayerDataListener listener) {

        this.dataListener = listener;
    }

    @Override
    public void setPlayInfo(PlayInfo playdata) {
        LogManager.d("PlayerManager", "onPlayInfo");
        if (playdata == null) {
            throw new NullPointerException("Invalid PlayInfo, null");
        }
        this.playInfo = playdata;
        startPlay();
    }

    @Override
    public void setPlayMode(PlayMode playMode) {
        this.mPlayMode = playMode;
    }

    public boolean isRemoteMode() {
        return mPlayMode == PlayMode.REMOTE;
    }

    @Override
    public void setVolume(Float left, Float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    @Override
    public void setView(PlayerView view) {
        this.view = view;
    }

    @Override
    public void setAdvertCallback(AdvertStateCallback callback) {
        this.advertCallback = callback;
    }

    @Override
    public void setMute(boolean muted) {
        if (!isAdPlayingBlocked()) {
            Message msg = handler.obtainMessage();
            msg.what = 8388615;
            msg.arg1 = muted ? 0 : 1;
            msg.sendToTarget();
        }
    }

    @Override
    public void stop(boolean needContinue, boolean fromUser) {
        LogManager.d("PlayerManager", "stop, resumable:" + needContinue);
        stopInternal(needContinue, true, fromUser ? 0 : 6);
    }

    @Override
    public void play2() {
        LogManager.d("PlayerManager", "func: play()");
        if (ensureDataSource()) {
            if (player == null) {
                startPlay();
            } else {
                if (player.isPaused()) {
                    player.start2();
                } else {
                    if (player.isPreparing2()) {
                        player.setAutoPlay(true);
                    } else if (player.isStopped()) {
                        // 未播放
                        startPlay();
                    }
                }
            }
        }
    }

    @Override
    public boolean seekTo(int position) {
        boolean result = false;
        if (!isAdPlayingBlocked()) {
            LogManager.d("PlayerManager", "seekTo:" + position);
            if (player != null) {
                player.seekTo(position);
                result = true;
            }
        }
        return result;
    }

    @Override
    public void pause() {
        LogManager.d("PlayerManager", "pause");
        if (!isAdPlayingBlocked()) {
            if (player == null) {
                LogManager.d("PlayerManager", "player is null");
            } else if (player.isPlaying()) {
                LogManager.d("PlayerManager", "player isPlaying");
                player.pause2();
            } else if (player.isPreparing2()) {
                LogManager.d("PlayerManager", "player isPreparing");
                player.setAutoPlay(false);
            } else {
                LogManager.w("PlayerManager", "player do nothing with pause");
            }
        }
    }

    @Override
    public boolean seekForward(int second) {
        boolean willSeek = false;
        if (!isAdPlayingBlocked() && player != null) {
            int current = player.getCurrentPosition();
            int duration = player.getDuration();
            int pos = current + second * 1000;
            if (pos > 0 && pos < duration) {
                willSeek = seekTo(pos);
            }
        }
        return willSeek;
    }

    @Override
    public void release() {
        if (!isAdPlayingBlocked()) {
            Message msg = handler.obtainMessage();
            msg.what = 8388616;
            msg.sendToTarget();
        }
    }

    @Override
    public boolean seekBackward(int second) {
        boolean willSeek = false;
        if (player != null) {
            int pos = player.getCurrentPosition() - second * 1000;
            if (pos > 0) {
                willSeek = seekTo(pos);
            }
        }
        return willSeek;
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public void switchDecodeMode(int decodeMode) {
        boolean hardwareDecode = decodeMode == 1;
        boolean doApply = switchDecodeType(hardwareDecode, 2);
        if (doApply) {
            applyHardwareSetting();
        }
    }

    @Override
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public synchronized int getPlayerState() {
        return getPlayerEventCode(player);
    }

    @Override
    public int getDefinition() {
        return definition;
    }

    @Override
    public List<Integer> getSupportedDefinitions() {
        return supportedDefinitions;
    }

    @Override
    public boolean isBlocked() {
        return adPlayer.isAdPlaying() || ServerAdsLoader.getInstance().isPlaying();
    }

    @Override
    public int getDecodeType() {
        return decodeType;
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        return adPlayer == null ? null : adPlayer.getProgress();
    }

    public void releaseAdResources() {
        this.adPlayer.notifyAdClicked();
    }
    
    @Override
    public int getBufferPercent(){
        return player == null ? 0 : player.getCurrentSpeed();
    }
}
