/*
 * Turns two-finger touch events into discrete gestures: swipes left, right, up or down, and pinch
 * in or out, reported through the two callback interfaces. Callers pass each MotionEvent to
 * setMoveEvent and/or setZoomEvent. TouchPointersMove compares each pointer's position with its
 * position at the previous event. It reports a direction once both pointers have moved clearly
 * that way. TouchPointersZoom compares the current finger spacing with the spacing recorded when
 * the second finger went down, and latches its notifications in outer-class flags until a finger
 * lifts. Any event that does not carry exactly two pointers is ignored.
 */
package com.evraren.player.play.gesture;

import android.annotation.SuppressLint;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.evraren.player.util.L;

public class TouchPointersUtil {
	public static final String tag = "TouchPointers";

	private TouchPointersZoom mTouchPointersZoom;

	public TouchPointersUtil() {
		mTouchPointersMove = new TouchPointersMove();
		mTouchPointersZoom = new TouchPointersZoom();
	}

	private TouchPointersMove mTouchPointersMove;

	/**
	 * Only stored and returned by the getters; setMoveEvent and setZoomEvent do not consult them,
	 * so a caller that wants to switch a gesture off must check them itself.
	 */
	boolean isZoom = true;
	boolean isMove = true;

	public void setMoveEvent(MotionEvent event) {
		if (mTouchPointersMove != null) {
			mTouchPointersMove.setEvent(event);
		}
	}

	public void setZoomEvent(MotionEvent event) {
		if (mTouchPointersZoom != null) {
			mTouchPointersZoom.setEvent(event);
		}
	}

	public void setIsZoom(boolean isZoom) {
		this.isZoom = isZoom;
	}

	public boolean getIsZoom() {
		return this.isZoom;
	}

	public void setIsMove(boolean isMove) {
		this.isMove = isMove;
	}

	public boolean getIsMove() {
		return this.isMove;
	}

	/**
	 * Coordinates are screen pixels with y growing downward, so "top" means both fingers moved up
	 * (negative y change).
	 */
	public static interface TouchPointersMoveCallback {
		void onLeftMoveCallback();

		void onRightMoveCallback();

		void onTopMoveCallback();

		void onBottomMoveCallback();
	}

	public TouchPointersMoveCallback mTouchPointersMoveCallback;

	public void setUtilMoveCallback(TouchPointersMoveCallback mCallback) {
		this.mTouchPointersMoveCallback = mCallback;
	}

	/**
	 * Does nothing when no callback is set. Unlike the zoom notifications it is not latched, so it
	 * can fire several times during one continuous drag.
	 */
	public void leftMoveNotify() {
		if (mTouchPointersMoveCallback != null) {
			mTouchPointersMoveCallback.onLeftMoveCallback();
		}
	}

	public void rightMoveNotify() {
		if (mTouchPointersMoveCallback != null) {
			mTouchPointersMoveCallback.onRightMoveCallback();
		}
	}

	public void topMoveNotify() {
		if (mTouchPointersMoveCallback != null) {
			mTouchPointersMoveCallback.onTopMoveCallback();
		}
	}

	public void bottomMoveNotify() {
		if (mTouchPointersMoveCallback != null) {
			mTouchPointersMoveCallback.onBottomMoveCallback();
		}
	}

	/**
	 * Keeps the last seen positions of pointers 0 and 1, plus one flag per pointer and direction
	 * recording that the pointer has already qualified for that direction.
	 */
	public class TouchPointersMove {
		private float old1_X = 0f;
		private float old1_Y = 0f;

		private float old2_X = 0f;
		private float old2_Y = 0f;

		private boolean x1_left_move = false;
		private boolean x2_left_move = false;

		private boolean x1_right_move = false;
		private boolean x2_right_move = false;

		private boolean y1_top_move = false;
		private boolean y2_top_move = false;

		private boolean y1_bottom_move = false;
		private boolean y2_bottom_move = false;

		/**
		 * Minimum movement in pixels between two consecutive events for a pointer to count. The
		 * comparison is strict, so exactly 5 does not qualify.
		 */
		private float POINTER_DISTANCE = 5f;

		/**
		 * Called when a finger lifts, so that a direction one finger earned in an earlier gesture
		 * cannot pair with the other finger in a later gesture.
		 */
		public void setMoveDefaultValue() {
			x1_right_move = false;
			x2_right_move = false;
			x1_left_move = false;
			x2_left_move = false;
			y1_top_move = false;
			y2_top_move = false;
			y1_bottom_move = false;
			y2_bottom_move = false;
		}

		public void setPos1DefaultValue(MotionEvent event) {
			old1_X = event.getX(0);
			old1_Y = event.getY(0);
		}

		public void setPos2DefaultValue(MotionEvent event) {
			old2_X = event.getX(1);
			old2_Y = event.getY(1);
		}

		public void setEvent(MotionEvent event) {
			try {
				// getAction() returns the action combined with the pointer index, which is why the
				// ACTION_POINTER_n constants can match directly. Any exception raised while
				// reading the event is printed and that event is dropped.
				if (event.getPointerCount() == 2) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						touchMove(event);
						break;
					case MotionEvent.ACTION_POINTER_2_DOWN:
						v(tag, "ACTION_POINTER_2_DOWN");
						// Sets the baseline when the second finger lands, so the first MOVE is
						// measured from the touch-down points rather than from zeros or a previous
						// gesture.
						setPos1DefaultValue(event);
						setPos2DefaultValue(event);
						break;
					case MotionEvent.ACTION_POINTER_2_UP:
						v(tag, "ACTION_POINTER_2_UP");
						setMoveDefaultValue();
						break;
					case MotionEvent.ACTION_POINTER_1_DOWN:
						v(tag, "ACTION_POINTER_1_DOWN");
						setPos1DefaultValue(event);
						setPos2DefaultValue(event);
						break;
					case MotionEvent.ACTION_POINTER_1_UP:
						v(tag, "ACTION_POINTER_1_UP");
						setMoveDefaultValue();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs all four direction tests on every move, then stores the new positions. Each
		 * comparison is therefore between consecutive events, not from the start of the gesture.
		 */
		public void touchMove(MotionEvent event) {
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);

			boolean is_left_move = isLeftMove(old1_X, old1_Y, old2_X, old2_Y,
					x1, y1, x2, y2);
			if (is_left_move) {
				leftMoveNotify();
			}
			boolean is_right_move = isRightMove(old1_X, old1_Y, old2_X, old2_Y,
					x1, y1, x2, y2);
			if (is_right_move) {
				rightMoveNotify();
			}
			boolean is_top_move = isTopMove(old1_X, old1_Y, old2_X, old2_Y, x1,
					y1, x2, y2);
			if (is_top_move) {
				topMoveNotify();
			}
			boolean is_bottom_move = isBottomMove(old1_X, old1_Y, old2_X,
					old2_Y, x1, y1, x2, y2);
			if (is_bottom_move) {
				bottomMoveNotify();
			}
			old1_X = x1;
			old1_Y = y1;
			old2_X = x2;
			old2_Y = y2;
		}

		public float distanceMoveX(float old_x, float new_x) {
			return new_x - old_x;
		}

		public float distanceMoveY(float old_y, float new_y) {
			return new_y - old_y;
		}

		/**
		 * A pointer's flag is set when, within one event, it moved left by more than
		 * POINTER_DISTANCE and further horizontally than vertically. Flags persist across events,
		 * so the two fingers need not qualify in the same event. Example: old (100,50),(200,50)
		 * and new (92,52),(195,50). Pointer 0 has dx=-8, which qualifies; pointer 1 has dx=-5,
		 * which does not, so the result is false. If pointer 1 then moves -6, the result is true.
		 * Both flags are then cleared, so the next left report needs both fingers to qualify
		 * again.
		 */
		public boolean isLeftMove(float oldx1, float oldy1, float oldx2,
				float oldy2, float x1, float y1, float x2, float y2) {
			boolean result = false;
			float x1_distance = distanceMoveX(oldx1, x1);
			float x2_distance = distanceMoveX(oldx2, x2);
			float y1_distance = distanceMoveY(oldy1, y1);
			float y2_distance = distanceMoveY(oldy2, y2);
			if (x1_left_move && x2_left_move) {
			} else {
				if ((x1_distance < 0)
						&& (Math.abs(x1_distance) > POINTER_DISTANCE)
						&& (Math.abs(x1_distance) > Math.abs(y1_distance))) {
					x1_left_move = true;
				}
				if ((x2_distance < 0)
						&& (Math.abs(x2_distance) > POINTER_DISTANCE)
						&& (Math.abs(x2_distance) > Math.abs(y2_distance))) {
					x2_left_move = true;
				}
				if (x1_left_move && x2_left_move) {
					x1_left_move = false;
					x2_left_move = false;
					result = true;
				}
			}
			return result;
		}

		/**
		 * Mirrors isLeftMove with a positive x change; the same persistence and clearing rules
		 * apply.
		 */
		public boolean isRightMove(float oldx1, float oldy1, float oldx2,
				float oldy2, float x1, float y1, float x2, float y2) {
			boolean result = false;
			float x1_distance = distanceMoveX(oldx1, x1);
			float x2_distance = distanceMoveX(oldx2, x2);
			float y1_distance = distanceMoveY(oldy1, y1);
			float y2_distance = distanceMoveY(oldy2, y2);
			if (x1_right_move && x2_right_move) {
			} else {
				if ((x1_distance > 0)
						&& (Math.abs(x1_distance) > POINTER_DISTANCE)
						&& (Math.abs(x1_distance) > Math.abs(y1_distance))) {
					x1_right_move = true;
				}
				if ((x2_distance > 0)
						&& (Math.abs(x2_distance) > POINTER_DISTANCE)
						&& (Math.abs(x2_distance) > Math.abs(y2_distance))) {
					x2_right_move = true;
				}
				if (x1_right_move && x2_right_move) {
					x1_right_move = false;
					x2_right_move = false;
					result = true;
				}
			}
			return result;
		}

		/**
		 * Same scheme on the y axis: the y change must be negative, larger than POINTER_DISTANCE
		 * and larger than the x change.
		 */
		public boolean isTopMove(float oldx1, float oldy1, float oldx2,
				float oldy2, float x1, float y1, float x2, float y2) {
			boolean result = false;
			float x1_distance = distanceMoveX(oldx1, x1);
			float x2_distance = distanceMoveX(oldx2, x2);
			float y1_distance = distanceMoveY(oldy1, y1);
			float y2_distance = distanceMoveY(oldy2, y2);
			if (y1_top_move && y2_top_move) {
			} else {
				if ((y1_distance < 0)
						&& (Math.abs(y1_distance) > POINTER_DISTANCE)
						&& (Math.abs(y1_distance) > Math.abs(x1_distance))) {
					y1_top_move = true;
				}
				if ((y2_distance < 0)
						&& (Math.abs(y2_distance) > POINTER_DISTANCE)
						&& (Math.abs(y2_distance) > Math.abs(x2_distance))) {
					y2_top_move = true;
				}
				if (y1_top_move && y2_top_move) {
					y1_top_move = false;
					y2_top_move = false;
					result = true;
				}
			}
			return result;
		}

		/**
		 * Same scheme for a positive y change, with vertical movement dominating.
		 */
		public boolean isBottomMove(float oldx1, float oldy1, float oldx2,
				float oldy2, float x1, float y1, float x2, float y2) {
			boolean result = false;
			float x1_distance = distanceMoveX(oldx1, x1);
			float x2_distance = distanceMoveX(oldx2, x2);
			float y1_distance = distanceMoveY(oldy1, y1);
			float y2_distance = distanceMoveY(oldy2, y2);

			if (y1_bottom_move && y2_bottom_move) {
			} else {
				if ((y1_distance > 0)
						&& (Math.abs(y1_distance) > POINTER_DISTANCE)
						&& (Math.abs(y1_distance) > Math.abs(x1_distance))) {
					y1_bottom_move = true;
				}
				if ((y2_distance > 0)
						&& (Math.abs(y2_distance) > POINTER_DISTANCE)
						&& (Math.abs(y2_distance) > Math.abs(x2_distance))) {
					y2_bottom_move = true;
				}
				if (y1_bottom_move && y2_bottom_move) {
					y1_bottom_move = false;
					y2_bottom_move = false;
					result = true;
				}
			}
			return result;
		}
	}

	public static interface TouchPointersZoomCallback {
		void onInZoomCallback();

		void onOutZoomCallback();
	}

	private TouchPointersZoomCallback mTouchPointersZoomCallback;

	public void setUtilZoomCallback(TouchPointersZoomCallback mCallback) {
		this.mTouchPointersZoomCallback = mCallback;
	}

	/**
	 * Shared by the outer notify methods and TouchPointersZoom. Each flag is set on the first
	 * notification and cleared when a finger lifts, so in and out each fire at most once per
	 * two-finger touch.
	 */
	private boolean is_out_zoom_notify = false;
	private boolean is_in_zoom_notify = false;

	public void inZoomNotify() {
		// The latch is set only when a callback exists, so a callback registered in the middle of
		// a gesture can still receive the first report.
		if (mTouchPointersZoomCallback != null && !is_in_zoom_notify) {
			mTouchPointersZoomCallback.onInZoomCallback();
			is_in_zoom_notify = true;
		}
	}

	public void outZoomNotify() {
		if (mTouchPointersZoomCallback != null && !is_out_zoom_notify) {
			mTouchPointersZoomCallback.onOutZoomCallback();
			is_out_zoom_notify = true;
		}
	}

	public class TouchPointersZoom {
		/**
		 * The spacing recorded when the second finger went down. It stays at 10 until then and is
		 * not updated during moves, so every threshold is measured from the starting spacing.
		 */
		private float oldDiff = 10f;
		/**
		 * Margin in pixels that the spacing must shrink or grow past before a zoom is reported.
		 */
		private float POINTER_DIFF = 50f;

		public void setPos1DefaultValue(MotionEvent event) {
			float x1 = event.getX(0);
			float y1 = event.getY(0);
		}

		public void setPos2DefaultValue(MotionEvent event) {
			float x2 = event.getX(1);
			float y2 = event.getY(1);
		}

		public void setZoomDefaultValue() {
			is_out_zoom_notify = false;
			is_in_zoom_notify = false;
		}

		public void setEvent(MotionEvent event) {
			try {
				if (event.getPointerCount() == 2) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						v("TouchPointersZoom", "ACTION_MOVE");
						touchZoom(event);
						break;
					case MotionEvent.ACTION_POINTER_1_DOWN:
						setPos1DefaultValue(event);
						setPos2DefaultValue(event);
						// Records the starting spacing that isInZoom and isOutZoom compare
						// against.
						oldDiff = spacing(event);
						break;
					case MotionEvent.ACTION_POINTER_1_UP:
						setZoomDefaultValue();
						break;
					case MotionEvent.ACTION_POINTER_2_DOWN:
						v("TouchPointersZoom", "ACTION_POINTER_2_DOWN");
						setPos1DefaultValue(event);
						setPos2DefaultValue(event);
						oldDiff = spacing(event);
						break;
					case MotionEvent.ACTION_POINTER_2_UP:
						v("TouchPointersZoom", "ACTION_POINTER_2_UP");
						setZoomDefaultValue();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * At most one of the two checks can pass on a given event: one needs the spacing below
		 * oldDiff-50, the other above oldDiff+50.
		 */
		public void touchZoom(MotionEvent event) {

			if (isInZoom(event)) {
				inZoomNotify();
			}
			if (isOutZoom(event)) {
				outZoomNotify();
			}
		}

		@SuppressLint("FloatMath")
		public float spacing(MotionEvent event) {
			float x = event.getX(0)
					- event.getX(1);
			float y = event.getY(0)
					- event.getY(1);
			return Math.abs(FloatMath.sqrt(x * x + y * y));
		}

		/**
		 * True when the fingers are more than POINTER_DIFF closer than at the start. With oldDiff
		 * 300, a new spacing of 240 gives 290<300, so it returns true; 260 gives 310, so it
		 * returns false.
		 */
		public boolean isInZoom(MotionEvent event) {
			boolean result = false;
			float newDiff = spacing(event);
			if (newDiff + POINTER_DIFF < oldDiff) {
				result = true;
			}
			return result;
		}

		/**
		 * True when the spacing has grown by more than POINTER_DIFF. With oldDiff 300, a new
		 * spacing of 360 gives 310>300, so it returns true.
		 */
		public boolean isOutZoom(MotionEvent event) {
			boolean result = false;
			float newDiff = spacing(event);
			if (newDiff - POINTER_DIFF > oldDiff) {
				result = true;
			}
			return result;
		}
	}

	/**
	 * Passes a fixed first argument to L.v, followed by the caller's type and message.
	 */
	public static void v(String type, String msg) {
		L.v("TOUCHpOINTERuTIL", type, msg);
	}

	public static void e(String type, String msg) {
		L.e("TOUCHpOINTERuTIL", type, msg);
	}
}
