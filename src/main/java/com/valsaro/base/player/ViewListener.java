package com.valsaro.base.player;

import android.view.View;

/**
 * A player made the view it draws the video in.
 */
public interface ViewListener {
    void onViewCreated(View videoView);
}
