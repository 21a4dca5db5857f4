package com.valsaro.base.playlog;

/**
 * Receives the stall records of a play, for showing while debugging.
 */
public interface CatonListener {
    void onRecord(String msg, int playTime);
}
