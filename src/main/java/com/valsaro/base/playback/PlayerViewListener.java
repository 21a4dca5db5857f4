package com.valsaro.base.playback;

import android.view.View;

import com.valsaro.base.player.ViewListener;

/**
 * Puts the video view a player creates into the engine's screen view.
 */
class PlayerViewListener implements ViewListener {

    final PlayerManager manager;

    PlayerViewListener(PlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onViewCreated(View videoView) {
        if (manager.view != null) {
            manager.view.setVideoView(videoView);
        }
    }
}
