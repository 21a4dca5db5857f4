package com.valsaro.base.player;

/**
 * Display events of a player; none are raised yet.
 */
public interface DisplayListener {
}
