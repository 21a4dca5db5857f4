package com.valsaro.base.player;

public interface CompletionListener {
    void onCompletion(PlayerBase player);
}
