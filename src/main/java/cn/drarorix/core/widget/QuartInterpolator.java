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
public class QuartInterpolator implements Interpolator {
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
	public QuartInterpolator(byte mode) {
		// Validate the mode passed
		if (mode <= -1 || mode >= 3) {
			throw new IllegalArgumentException("The mode must be 0, 1 or 2. See the doc");
		} else {
			this.mode = mode;
		}
	}

	@Override
	public float getInterpolation(float t) {
		float value = t;

		switch (mode) {
		// t=0.5 gives 0.0625, so the start is much flatter than the quad curve.
		case IN:
			value = t * t * t * t;
			break;
		case OUT:
			// --t changes t to t−1 in place, so this is 1−(t−1)⁴. For example, t=0.5 gives 0.9375.
			value = -((--t) * t * t * t - 1);
			break;
		case INOUT:
			if (t * 2 < 1)
				value = (float) (0.5f * Math.pow(t * 2, 4));
			else {
				// Mirrors the first half about 0.5: t=0.25 gives 0.03125, and t=0.75 gives shifted
				// −0.5 and a value of 0.96875.
				float shifted = t * 2 - 2;
				value = (-0.5f * (shifted * shifted * shifted * shifted - 2));
			}
			break;
		}

		return value;
	}

}
