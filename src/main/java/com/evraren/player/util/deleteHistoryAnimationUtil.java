package com.evraren.player.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Folds a list row away (show false: from its present height to 0, then GONE) or unfolds it
 * (show true: from 0 to the given height), over the given time, reporting to the listener.
 */
public class deleteHistoryAnimationUtil {

	public static void animHideShowView(final View view, Animation.AnimationListener listener,
			int measureHeight, final boolean show, int duration) {
		final int from = show ? 0 : view.getMeasuredHeight();
		final int to = show ? measureHeight : 0;
		if (show) {
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (!show && interpolatedTime == 1) {
					view.setVisibility(View.GONE);
				} else {
					view.getLayoutParams().height = from + (int) ((to - from) * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(duration);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		view.startAnimation(animation);
	}
}
