// Stand-in for the iResearch video tracker SDK (cn.com.iresearch.mvideotracker.IRVideo): keeps the play info locally, sends nothing.
package cn.com.iresearch.mvideotracker;

import android.content.Context;

public class IRVideo {
    private static IRVideo instance;
    private String uaId;
    private String videoPlayInfo;

    public static synchronized IRVideo getInstance(Context context) {
        if (instance == null) {
            instance = new IRVideo();
        }
        return instance;
    }

    public void init(String uaId) {
        this.uaId = uaId;
    }

    public void clearVideoPlayInfo() {
        videoPlayInfo = null;
    }
}
