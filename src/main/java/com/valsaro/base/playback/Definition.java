package com.valsaro.base.playback;

/**
 * Definitions a stream comes in; the player codes are 1, 2, 4 and 8 (see DefinitionUtil).
 */
public enum Definition {
    FLUENCY, HIGH, SUPER, ORIGINAL, UNCERTAINTY
}
