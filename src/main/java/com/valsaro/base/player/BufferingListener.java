package com.valsaro.base.player;

public interface BufferingListener {
    void onBufferingUpdate(PlayerBase player, int percent);
}
