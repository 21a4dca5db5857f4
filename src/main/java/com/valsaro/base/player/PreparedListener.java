package com.valsaro.base.player;

public interface PreparedListener {
    void onPrepared(PlayerBase player);
}
