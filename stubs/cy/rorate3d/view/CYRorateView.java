package cy.rorate3d.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the 3D rotating view library: its faces are its children and one shows at a time;
 * turning shows the next or previous face (without the 3D animation) and tells the observer
 * (the Context, when it is one) which face is in front.
 */
public class CYRorateView extends FrameLayout {
	private int mCurrent;
	private boolean mCirculate;
	private int mAngle, mDirection;

	public CYRorateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRoateAngle(int angle) {
		mAngle = angle;
	}

	public void setRorateDirecation(int direction) {
		mDirection = direction;
	}

	public void setIsNeedCirculate(boolean circulate) {
		mCirculate = circulate;
	}

	public void rorateToNext() {
		turn(1);
	}

	public void rorateToPre() {
		turn(-1);
	}

	private void turn(int step) {
		int n = getChildCount();
		if (n == 0)
			return;
		int next = mCurrent + step;
		if (next < 0 || next >= n) {
			if (!mCirculate)
				return;
			next = (next + n) % n;
		}
		mCurrent = next;
		for (int i = 0; i < n; i++)
			getChildAt(i).setVisibility(i == mCurrent ? VISIBLE : INVISIBLE);
		if (getContext() instanceof CYRorateViewObserver)
			((CYRorateViewObserver) getContext()).getRorateCurrentView(mCurrent);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (getContext() instanceof CYRorateViewObserver)
			((CYRorateViewObserver) getContext()).getRorateViewMeasured(w, h);
	}
}
