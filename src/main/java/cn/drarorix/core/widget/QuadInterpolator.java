package cn.drarorix.core.widget;

import android.view.animation.Interpolator;

/**
 * <ul>
 * <strong>Hint:</strong>
 * <li>EaseIn in only a degree slower then linear at the beggining and then it speeds up gravitationally</li>
 * <li>EaseOut is similar as EaseIn..only inverse. It start fast.. and stops by applying a pressure in the opposite direction to the
 * speed.</li>
 * </ul>
 * 
 */
public class QuadInterpolator implements Interpolator {
	public static final byte IN = 0;
	public static final byte OUT = 1;
	public static final byte INOUT = 2;

	byte mode = IN;

	/**
	 * Only constructor
	 * 
	 * @param mode
	 *            Can be:
	 *            <ul>
	 *            <li>IN: Default</li>
	 *            <li>OUT</li>
	 *            <li>INOUT</li>
	 *            </ul>
	 */
	public QuadInterpolator(byte mode) {
		// Validate the mode passed
		if (mode <= -1 || mode >= 3) {
			throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
		} else {
			this.mode = mode;
		}
	}

	/**
	 * Expects t in 0..1. Every mode maps 0 to 0 and 1 to 1. IN: t=0.5 gives 0.25. OUT is t(2−t):
	 * t=0.5 gives 0.75.
	 */
	@Override
	public float getInterpolation(float t) {
		float value = t;

		// A mode outside 0..2 can only come from a direct field write, and leaves the value
		// linear.
		switch (mode) {
		case IN:
			value = t * t;
			break;
		case OUT:
			value = -t * (t - 2);
			break;
		case INOUT:
			// Two half-curves joined at 0.5: t=0.25 gives 0.125, and t=0.75 gives 0.875.
			if (t * 2 < 1)
				value = (float) (0.5f * Math.pow(t * 2, 2));
			else {
				float shifted = t * 2 - 1;
				value = -0.5f * ((shifted - 2) * shifted - 1);
			}
			break;
		}

		return value;
	}

}
