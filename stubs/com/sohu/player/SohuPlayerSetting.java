/* Stand-in for the Sohu native player SDK (its native library is not available here): only the members the project calls; it plays through android.media.MediaPlayer. */
package com.sohu.player;

public class SohuPlayerSetting {

    /** 0: the player draws on the surface it is given. */
    public static int getRenderType() {
        return 0;
    }
}
