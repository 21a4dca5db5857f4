package com.valsaro.base.player;

/**
 * Info events of a player; none are raised yet.
 */
public interface InfoListener {
}
