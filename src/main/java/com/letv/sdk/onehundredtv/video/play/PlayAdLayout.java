package com.letv.sdk.onehundredtv.video.play;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Area the LeTV ads show in, above the video.
 */
public class PlayAdLayout extends FrameLayout {
	public PlayAdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
