package com.evraren.player.view;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The touch layer over the full-screen video. It hands every touch to its gesture listeners
 * (FoneOnGesture) and draws no strokes, so the video stays clear.
 */
public class FoneGestureOverlayView extends GestureOverlayView {

	public FoneGestureOverlayView(Context context) {
		this(context, null);
	}

	public FoneGestureOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGestureVisible(false);
		setGestureColor(Color.TRANSPARENT);
		setUncertainGestureColor(Color.TRANSPARENT);
		setEventsInterceptionEnabled(false);
	}
}
