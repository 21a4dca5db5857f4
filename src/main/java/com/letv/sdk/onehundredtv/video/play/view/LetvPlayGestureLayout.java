package com.letv.sdk.onehundredtv.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layer over the video that takes the touch gestures of the player.
 */
public class LetvPlayGestureLayout extends FrameLayout {
	public LetvPlayGestureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
