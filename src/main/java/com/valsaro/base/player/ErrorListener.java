package com.valsaro.base.player;

/**
 * Returns true when the error was handled.
 */
public interface ErrorListener {
    boolean onError(PlayerBase player, int what, int extra);
}
