package com.valsaro.base.playback;

/**
 * Whether the engine plays on the Sohu native player rather than the system one.
 */
class PlayerSettingsData {
    static boolean useSohuPlayer = false;
}
