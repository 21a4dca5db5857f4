package com.valsaro.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.valsaro.base.player.PlayerBase;

/**
 * The surface the system player draws on; it keeps the video's aspect ratio inside its space.
 */
public class SystemVideoView extends SurfaceView {

    private int videoWidth;
    private int videoHeight;

    public SystemVideoView(Context context) {
        super(context);
    }

    public SystemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onVideoSizeChanged(PlayerBase player, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
