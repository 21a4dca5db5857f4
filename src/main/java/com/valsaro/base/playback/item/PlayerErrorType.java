package com.valsaro.base.playback.item;

/**
 * What a load of the data source was for.
 */
public enum PlayerErrorType {
    PLAYINFO, NEXTPREVIOUS, ALBUMVIDEOLIST, RELATIVEVIDEOLIST, VIDEOAT;

    public static PlayerErrorType fromOrdinal(int ordinal) {
        PlayerErrorType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PLAYINFO;
    }
}
