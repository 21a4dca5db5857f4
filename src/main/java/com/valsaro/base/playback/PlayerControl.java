package com.valsaro.base.playback;

import com.sohu.tv.news.ads.sdk.model.VideoProgressUpdate;

import java.util.List;

/**
 * What the application does with the player engine.
 */
public interface PlayerControl {
    void play2();

    void playOrPause2();

    void pause();

    void stop(boolean needContinue, boolean fromUser);

    void release();

    boolean seekTo(int position);

    boolean seekForward(int second);

    boolean seekBackward(int second);

    void setDefinition(int definition);

    void setMute(boolean muted);

    void setRate(int event, int rate);

    void setVolume(Float left, Float right);

    void switchDecodeMode(int decodeMode);

    int getCurrentPosition();

    int getDuration();

    int getPlayerState();

    int getDefinition();

    List<Integer> getSupportedDefinitions();

    boolean isBlocked();

    int getDecodeType();

    VideoProgressUpdate getAdProgress();

    int getBufferPercent();
}
