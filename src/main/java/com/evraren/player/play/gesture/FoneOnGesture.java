package com.evraren.player.play.gesture;

import android.gesture.GestureOverlayView;
import android.view.MotionEvent;

/**
 * Reads the touches on the player's gesture layer and reports them as player gestures: a drag
 * that starts up or down reports each step of the move (volume on the left half, brightness on
 * the right), a drag that starts sideways reports the whole distance from where it began (seek),
 * and the lift reports the end. A touch that never moves far enough is a tap.
 */
public class FoneOnGesture implements GestureOverlayView.OnGestureListener {

	/** Pixels a finger must move before a drag counts and its direction is fixed. */
	private static final float TOUCH_SLOP = 20;

	private static final int NONE = 0;
	private static final int UP_OR_DOWN = 1;
	private static final int LEFT_OR_RIGHT = 2;

	public interface FoneOnGestureListener {
		void FoneOnGesture();

		void FoneOnGestureStart();

		/** distance: pixels moved down since the last report (negative when moving up). */
		void FoneOnGestureMoveUPOrDown(boolean isEnableSeek, float distance, float start_x, boolean two_pointer);

		void FoneOnGestureMovePrevious();

		void FoneOnGestureMoveNext();

		/** distance: pixels moved left since the drag began (negative when moving right). */
		void FoneOnGestureMoveLeftOrRight(boolean isEnableSeek, float eventY, float distance);

		void FoneOnGestureEnd(boolean isEnableSeek, boolean isLeftOrRight);
	}

	private FoneOnGestureListener listener;
	private float startX, startY, lastY;
	private int direction = NONE;
	private boolean twoPointer;

	public void setFoneOnGestureListener(FoneOnGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		startX = event.getX();
		startY = event.getY();
		lastY = startY;
		direction = NONE;
		twoPointer = false;
		if (listener != null) {
			listener.FoneOnGestureStart();
		}
	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		if (listener == null) {
			return;
		}
		listener.FoneOnGesture();
		twoPointer |= event.getPointerCount() > 1;
		float dx = event.getX() - startX;
		float dy = event.getY() - startY;
		if (direction == NONE) {
			if (Math.abs(dx) < TOUCH_SLOP && Math.abs(dy) < TOUCH_SLOP) {
				return;
			}
			direction = Math.abs(dy) >= Math.abs(dx) ? UP_OR_DOWN : LEFT_OR_RIGHT;
		}
		if (direction == UP_OR_DOWN) {
			float step = event.getY() - lastY;
			lastY = event.getY();
			listener.FoneOnGestureMoveUPOrDown(false, step, startX, twoPointer);
		} else {
			listener.FoneOnGestureMoveLeftOrRight(true, event.getY(), startX - event.getX());
		}
	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		end();
	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
		end();
	}

	private void end() {
		if (listener != null) {
			listener.FoneOnGestureEnd(direction == LEFT_OR_RIGHT, direction == LEFT_OR_RIGHT);
		}
		direction = NONE;
	}
}
