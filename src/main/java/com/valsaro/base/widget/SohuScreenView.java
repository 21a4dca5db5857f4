package com.valsaro.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.valsaro.base.playback.PlayerView;

/**
 * The application's screen for the player engine: it shows the video view of the current
 * player, centred.
 */
public class SohuScreenView extends FrameLayout implements PlayerView {

    private View videoView;

    public SohuScreenView(Context context) {
        super(context);
    }

    public SohuScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoView(View view) {
        if (videoView != null) {
            removeView(videoView);
        }
        videoView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
