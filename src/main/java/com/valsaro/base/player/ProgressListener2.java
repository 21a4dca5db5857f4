package com.valsaro.base.player;

/**
 * Progress events of a player; none are raised yet (the engine polls the position).
 */
public interface ProgressListener2 {
}
