package com.valsaro.base.player;

public interface VideoSizeListener {
    void onVideoSizeChanged(PlayerBase player, int width, int height);
}
