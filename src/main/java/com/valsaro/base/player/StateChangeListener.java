package com.valsaro.base.player;

/**
 * state: 0 idle, 1 preparing, 2 prepared, 3 paused, 4 playing, 5 completed.
 */
public interface StateChangeListener {
    void onStateChanged(PlayerBase player, int state);
}
