package com.valsaro.base.player;

import android.media.MediaPlayer;

class VideoSizeListenerImpl implements MediaPlayer.OnVideoSizeChangedListener {

    final SystemPlayer player;

    VideoSizeListenerImpl(SystemPlayer player) {
        this.player = player;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (player.videoView != null) {
            player.videoView.onVideoSizeChanged(player, width, height);
        }
        if (player.videoSizeListener != null) {
            player.videoSizeListener.onVideoSizeChanged(player, width, height);
        }
    }
}
