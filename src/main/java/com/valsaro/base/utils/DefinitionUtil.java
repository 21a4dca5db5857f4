package com.valsaro.base.utils;

import com.valsaro.base.playback.Definition;

/**
 * Player codes and setting names of the definitions.
 */
public class DefinitionUtil {

    public static int toCode(Definition definition) {
        switch (definition) {
            case FLUENCY:
                return 1;
            case HIGH:
                return 2;
            case SUPER:
                return 4;
            case ORIGINAL:
                return 8;
            default:
                return 0;
        }
    }

    public static String toDefinitionName(int code) {
        switch (code) {
            case 1:
                return "fluency";
            case 2:
                return "high";
            case 4:
                return "super";
            case 8:
                return "original";
            default:
                return "uncertainty";
        }
    }
}
