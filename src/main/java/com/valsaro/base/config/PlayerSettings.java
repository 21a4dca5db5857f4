package com.valsaro.base.config;

/**
 * The player's options as the engine reads them.
 */
public class PlayerSettings {

    /** Definition to start with: 1 fluency, 2 high, 4 super, 8 original. */
    public static int getPlayMode() {
        return 1;
    }

    /** Skip the opening titles (start at the video's own start time). */
    public static boolean isAutoPlay() {
        return false;
    }

    /** Stop at the video's end time, before the closing titles. */
    public static boolean isMuted() {
        return false;
    }

    /** Go on to the next video at the end of one. */
    public static boolean isFullScreen() {
        return true;
    }

    /** Go on into related videos once the list is done. */
    public static boolean isContinuePlay() {
        return true;
    }
}
