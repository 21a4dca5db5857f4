package com.valsaro.base.playback;

import android.view.View;

/**
 * Where the engine shows the video view its player creates.
 */
public interface PlayerView {
    void setVideoView(View videoView);
}
