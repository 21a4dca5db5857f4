package com.valsaro.base.playback;

/**
 * NORMAL plays on this device, REMOTE on a DLNA renderer.
 */
public enum PlayMode {
    NORMAL, REMOTE
}
