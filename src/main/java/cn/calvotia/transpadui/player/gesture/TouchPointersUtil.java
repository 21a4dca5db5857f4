/*
 * Turns two-finger touch events into one-shot gesture callbacks: a pinch in or out, and a
 * two-finger swipe left, right, up or down. The caller feeds each MotionEvent to setZoomEvent
 * and/or setMoveEvent, which hand it to the inner TouchPointersZoom or TouchPointersMove. Both
 * inner classes react only while exactly two pointers are counted. They are inner classes so they
 * can call the outer notify methods, which forward to whichever callback was registered. For
 * zooms, the outer class also holds the latch flags that allow one notification per direction
 * until a pointer lifts.
 */
package cn.calvotia.transpadui.player.gesture;

import android.annotation.SuppressLint;
import android.util.FloatMath;
import android.view.MotionEvent;

import cn.calvotia.transpadui.util.L;

public class TouchPointersUtil {

	public static final String tag = "TouchPointers";

	boolean isZoom = true;

	boolean isMove = true;

	public TouchPointersMoveCallback mTouchPointersMoveCallback;

	private TouchPointersZoomCallback mTouchPointersZoomCallback;

	/**
	 * Latches that stop repeated zoom callbacks within one pinch. The notify methods set them, and
	 * only setZoomDefaultValue clears them, when either pointer goes up.
	 */
	private boolean is_out_zoom_notify = false;
	private boolean is_in_zoom_notify = false;

	private TouchPointersMove mTouchPointersMove = new TouchPointersMove();
	private TouchPointersZoom mTouchPointersZoom = new TouchPointersZoom();

	public TouchPointersUtil() {

	}

	public void setMoveEvent(MotionEvent event) {
		if (mTouchPointersMove != null)
			mTouchPointersMove.setEvent(event);
	}

	public void setZoomEvent(MotionEvent event) {
		if (mTouchPointersZoom != null)
			mTouchPointersZoom.setEvent(event);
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

	public interface TouchPointersMoveCallback {
		public void onLeftMoveCallback();

		public void onRightMoveCallback();

		public void onTopMoveCallback();

		public void onBottomMoveCallback();
	}

	public void setUtilMoveCallback(TouchPointersMoveCallback callback) {
		mTouchPointersMoveCallback = callback;
	}

	/**
	 * The notify methods do nothing while no callback is registered, so gestures detected before a
	 * callback is set are dropped.
	 */
	public void leftMoveNotify() {
		if (mTouchPointersMoveCallback != null)
			mTouchPointersMoveCallback.onLeftMoveCallback();
	}

	public void rightMoveNotify() {
		if (mTouchPointersMoveCallback != null)
			mTouchPointersMoveCallback.onRightMoveCallback();
	}

	public void topMoveNotify() {
		if (mTouchPointersMoveCallback != null)
			mTouchPointersMoveCallback.onTopMoveCallback();
	}

	public void bottomMoveNotify() {
		if (mTouchPointersMoveCallback != null)
			mTouchPointersMoveCallback.onBottomMoveCallback();
	}

	public interface TouchPointersZoomCallback {
		public void onInZoomCallback();

		public void onOutZoomCallback();
	}

	public void setUtilZoomCallback(TouchPointersZoomCallback callback) {
		mTouchPointersZoomCallback = callback;
	}

	/**
	 * Fires at most once per pinch: after the first call the flag stays true until a pointer goes
	 * up, so further inward movement in the same pinch is silent. Out-zoom has its own flag, so
	 * one pinch can report both directions.
	 */
	public void inZoomNotify() {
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
		 * Finger spacing taken when the second pointer went down. It stays fixed as the reference
		 * for the whole pinch and is not updated on move.
		 */
		private float oldDiff = 10.0f;

		/**
		 * Pixels of spacing change needed beyond oldDiff before a pinch counts.
		 */
		private float POINTER_DIFF = 50.0f;

		public void setPos1DefaultValue(MotionEvent event) {
			float x1 = event.getX(0);
			float y1 = event.getY(0);
		}

		public void setPos2DefaultValue(MotionEvent event) {
			float x2 = event.getX(1);
			float y2 = event.getY(1);
		}

		/**
		 * Reopens both zoom notifications for the next pinch.
		 */
		public void setZoomDefaultValue() {
			is_out_zoom_notify = false;
			is_in_zoom_notify = false;
		}

		public void setEvent(MotionEvent event) {

			try {
				// getAction() is compared unmasked, so the POINTER_1 and POINTER_2 constants match
				// a down or up of pointer index 0 or 1. During a pointer down or up the count
				// still includes that pointer, so these cases are seen with a count of 2.
				if (event.getPointerCount() == 2) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						v(tag + "Zoom", "ACTION_MOVE");
						touchZoom(event);
						break;
					case MotionEvent.ACTION_POINTER_2_DOWN:
						v(tag + "Zoom", "ACTION_POINTER_2_DOWN");
						setPos1DefaultValue(event);
						setPos2DefaultValue(event);
						// Start reference for the pinch, measured with both pointers present.
						oldDiff = spacing(event);
						break;

					case MotionEvent.ACTION_POINTER_2_UP:
						v(tag + "Zoom", "ACTION_POINTER_2_UP");
						setZoomDefaultValue();
						break;
					case MotionEvent.ACTION_POINTER_1_DOWN:
						setPos1DefaultValue(event);
						setPos2DefaultValue(event);
						oldDiff = spacing(event);
						break;
					case MotionEvent.ACTION_POINTER_1_UP:
						setZoomDefaultValue();
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				// Exceptions from reading pointer coordinates are printed and the event is
				// dropped.
				e.printStackTrace();
			}
		}

		public void touchZoom(MotionEvent event) {
			// Both checks run on every move, but at most one can hold for a given spacing. One
			// needs the spacing more than POINTER_DIFF below oldDiff, the other more than
			// POINTER_DIFF above.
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
		 * Example: with oldDiff 200 and fingers now 140 apart, 50 + 140 = 190 < 200, so this is an
		 * in-zoom. At 160 apart the sum is 210, which is not below 200.
		 */
		public boolean isInZoom(MotionEvent event) {
			boolean result = false;
			float newDiff = spacing(event);
			if (POINTER_DIFF + newDiff < oldDiff) {
				result = true;
			}
			return result;
		}

		/**
		 * Mirror of isInZoom: with oldDiff 200 the spacing must exceed 250.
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
	 * Reports swipes from the per-event movement of both fingers. Each direction keeps one latch
	 * per finger, so the fingers may pass the threshold on different events. The callback fires on
	 * the event where the second finger passes.
	 */
	public class TouchPointersMove {

		/**
		 * Positions from the previous event, so each delta is measured per event, not from the
		 * start of the touch.
		 */
		private float old1_X = 0, old1_Y = 0, old2_X = 0, old2_Y = 0;

		private boolean x1_left_move = false, x2_left_move = false,
				x1_right_move = false, x2_right_move = false,
				y1_top_move = false, y2_top_move = false,
				y1_bottom_move = false, y2_bottom_move = false;

		/**
		 * Minimum per-event travel in pixels along the tested axis for a finger to count.
		 */
		private float POINTER_DISTANCE = 5;

		/**
		 * Clears partial per-finger detections when a pointer lifts, so they cannot combine with
		 * the next gesture.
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
				if (event.getPointerCount() == 2) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						touchMove(event);
						break;
					case MotionEvent.ACTION_POINTER_1_DOWN:
						v(tag, "ACTION_POINTER_1_DOWN");
						setPos1DefaultValue(event);
						setPos2DefaultValue(event);
						break;
					case MotionEvent.ACTION_POINTER_2_DOWN:
						v(tag, "ACTION_POINTER_2_DOWN");
						setPos1DefaultValue(event);
						setPos2DefaultValue(event);
						break;
					case MotionEvent.ACTION_POINTER_1_UP:
						v(tag, "ACTION_POINTER_1_UP");
						setMoveDefaultValue();
						break;
					case MotionEvent.ACTION_POINTER_2_UP:
						v(tag, "ACTION_POINTER_2_UP");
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
		 * All four direction checks compare against the same previous positions. The previous
		 * positions then advance to this event.
		 */
		public void touchMove(MotionEvent event) {

			float x1 = event.getX(0), y1 = event
					.getY(0), x2 = event.getX(1), y2 = event.getY(1);

			boolean is_left_move = isLeftMove(old1_X, old1_Y, old2_X, old2_Y,
					x1, y1, x2, y2);

			if (is_left_move)
				leftMoveNotify();

			boolean is_right_move = isRightMove(old1_X, old1_Y, old2_X, old2_Y,
					x1, y1, x2, y2);
			if (is_right_move)
				rightMoveNotify();

			boolean is_top_move = isTopMove(old1_X, old1_Y, old2_X, old2_Y, x1,
					y1, x2, y2);
			if (is_top_move)
				topMoveNotify();

			boolean is_bottom_move = isBottomMove(old1_X, old1_Y, old2_X,
					old2_Y, x1, y1, x2, y2);
			if (is_bottom_move)
				bottomMoveNotify();

			// Stored after the checks so the next event measures its delta from here.
			old1_X = x1;
			old1_Y = y1;
			old2_X = x2;
			old2_Y = y2;
		}

		public float distanceMoveX(float x0, float x1) {
			return x1 - x0;
		}

		public float distanceMoveY(float y0, float y1) {
			return y1 - y0;
		}

		/**
		 * Example: old positions (100,100) and (200,100), new (90,102) and (192,99). Finger 1
		 * moved −10 in x, which is more than 5 and more than its 2 in y. Finger 2 moved −8 against
		 * 1 in y. Both latch, the latches clear, and true is returned.
		 */
		public boolean isLeftMove(float oldx1, float oldy1, float oldx2,
				float oldy2, float x1, float y1, float x2, float y2) {
			boolean result = false;

			float x1_distance = distanceMoveX(oldx1, x1);
			float x2_distance = distanceMoveX(oldx2, x2);

			float y1_distance = distanceMoveY(oldy1, y1);
			float y2_distance = distanceMoveY(oldy2, y2);
			if (x1_left_move && x2_left_move)
				return result;
			// A finger latches only when it moves left by more than POINTER_DISTANCE and more
			// horizontally than vertically. The latch persists across events until the other
			// finger latches too or a pointer lifts.
			if (x1_distance < 0)
				if (Math.abs(x1_distance) > POINTER_DISTANCE)
					if (Math.abs(x1_distance) > Math.abs(y1_distance))
						x1_left_move = true;
			if (x2_distance < 0)
				if (Math.abs(x2_distance) > POINTER_DISTANCE)
					if (Math.abs(x2_distance) > Math.abs(y2_distance))
						x2_left_move = true;
			if (x1_left_move && x2_left_move) {
				x1_left_move = false;
				x2_left_move = false;
				result = true;
			}
			return result;
		}

		/**
		 * Same rule as isLeftMove, applied to positive x deltas.
		 */
		public boolean isRightMove(float oldx1, float oldy1, float oldx2,
				float oldy2, float x1, float y1, float x2, float y2) {
			boolean result = false;

			float x1_distance = distanceMoveX(oldx1, x1);
			float x2_distance = distanceMoveX(oldx2, x2);
			float y1_distance = distanceMoveY(oldy1, y1);
			float y2_distance = distanceMoveY(oldy2, y2);

			if (x1_right_move && x2_right_move)
				return result;
			if (x1_distance > 0)
				if (Math.abs(x1_distance) > POINTER_DISTANCE)
					if (Math.abs(x1_distance) > Math.abs(y1_distance))
						x1_right_move = true;
			if (x2_distance > 0)
				if (Math.abs(x2_distance) > POINTER_DISTANCE)
					if (Math.abs(x2_distance) > Math.abs(y2_distance))
						x2_right_move = true;
			if (x1_right_move && x2_right_move) {
				x1_right_move = false;
				x2_right_move = false;
				result = true;
			}
			return result;
		}

		/**
		 * Screen y grows downward, so a negative y delta means upward travel. Here vertical travel
		 * must exceed horizontal travel.
		 */
		public boolean isTopMove(float oldx1, float oldy1, float oldx2,
				float oldy2, float x1, float y1, float x2, float y2) {
			boolean result = false;

			float x1_distance = distanceMoveX(oldx1, x1);
			float x2_distance = distanceMoveX(oldx2, x2);

			float y1_distance = distanceMoveY(oldy1, y1);
			float y2_distance = distanceMoveY(oldy2, y2);
			if (y1_top_move && y2_top_move)
				return result;
			if (y1_distance < 0)
				if (Math.abs(y1_distance) > POINTER_DISTANCE)
					if (Math.abs(y1_distance) > Math.abs(x1_distance))
						y1_top_move = true;
			if (y2_distance < 0)
				if (Math.abs(y2_distance) > POINTER_DISTANCE)
					if (Math.abs(y2_distance) > Math.abs(x2_distance))
						y2_top_move = true;
			if (y1_top_move && y2_top_move) {
				y1_top_move = false;
				y2_top_move = false;
				result = true;
			}
			return result;
		}

		/**
		 * Positive y delta, meaning downward on screen, with the same per-finger latching as the
		 * other directions.
		 */
		public boolean isBottomMove(float oldx1, float oldy1, float oldx2,
				float oldy2, float x1, float y1, float x2, float y2) {
			boolean result = false;

			float x1_distance = distanceMoveX(oldx1, x1);
			float x2_distance = distanceMoveX(oldx2, x2);

			float y1_distance = distanceMoveY(oldy1, y1);
			float y2_distance = distanceMoveY(oldy2, y2);
			if (y1_bottom_move && y2_bottom_move)
				return result;
			if (y1_distance > 0)
				if (Math.abs(y1_distance) > POINTER_DISTANCE)
					if (Math.abs(y1_distance) > Math.abs(x1_distance))
						y1_bottom_move = true;
			if (y2_distance > 0)
				if (Math.abs(y2_distance) > POINTER_DISTANCE)
					if (Math.abs(y2_distance) > Math.abs(x2_distance))
						y2_bottom_move = true;
			if (y1_bottom_move && y2_bottom_move) {
				y1_bottom_move = false;
				y2_bottom_move = false;
				result = true;
			}
			return result;
		}
	}

	/**
	 * Forwards to L.v with a fixed first argument followed by the given type and message.
	 */
	public static void v(String type, String msg) {
		L.v("TOUCHpOINTERuTIL", type, msg);
	}

	public static void e(String type, String msg) {
		L.e("TOUCHpOINTERuTIL", type, msg);
	}
}
