/*
 * A focusable ViewGroup that lays out NavImageButtons in an overlapping horizontal row and tracks
 * the highlighted index itself. When focus leaves, the current index is saved in last_index so
 * that regaining focus restores it. D-pad left and right move the highlight and call the
 * listener's onFocus. Enter, center or a tap on a child calls onSelected with the current index.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

public class NavButtonList extends ViewGroup {
	public interface IOnSelectedListener {
		void onSelected(int index);
		void onFocus(int index);
	}

	public NavButtonList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	/**
	 * A static field shared by all instances; -1 means nothing is highlighted.
	 */
	public static int mIndex = -1;
	/**
	 * onMeasure and onLayout walk this many children, so setButtons has to run before the first
	 * measure pass.
	 */
	private int mBtnCount = 4;
	IOnSelectedListener mListener;

	public void setButtons(NavImageButton[] buttons) {
		mBtnCount = buttons.length;
		for (NavImageButton lnb : buttons) {
			addView(lnb);
		}
		for (int i = 0; i < mBtnCount; i++) {
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds which child was tapped, stores its index as both current and
					// remembered, notifies the listener and takes focus; every child is redrawn.
					mIndex = -1;
					for (int k = 0; k < mBtnCount; k++) {
						if (v == getChildAt(k)) {
							mIndex = k;
							last_index = k;
							onSelected();
							NavButtonList.this.requestFocus();
							v.requestFocus();
						}
						getChildAt(k).invalidate();
					}
				}
			});
		}
		mIndex = -1;
	}

	@Override
	public void invalidate() {
		int count = getChildCount();
		for (int k = 0; k < count; k++) {
			// The cast requires every child to be a NavImageButton.
			NavImageButton v = (NavImageButton) getChildAt(k);
			v.invalidate();
		}
		super.invalidate();
	}

	private void onSelected() {
		if (mListener != null)
			mListener.onSelected(mIndex);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int i = r - l;

		int b_w = NavImageButton.D_WIDTH;
		int b_h = NavImageButton.D_HEIGHT;

		int b_t = UIUtil.getDesignHeight(268);
		// The negative offset makes adjacent buttons overlap. b_l centers the row. For example,
		// two buttons 300 wide span 550, which gives a left edge of 685 in a group 1920 wide.
		int w_off =-UIUtil.getDesignWidth(50);
		int b_l = (r - l - mBtnCount * b_w -(mBtnCount-1)*w_off) / 2;

		int index = 0;
		for (; index < mBtnCount; index++) {
			getChildAt(index).layout(b_l, b_t, b_l + b_w, b_t + b_h);
			b_l += b_w + w_off;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int b_w = NavImageButton.D_WIDTH;
		int b_h = NavImageButton.D_HEIGHT;

		int index = 0;
		for (; index < mBtnCount; index++) {
			getChildAt(index).measure(
					MeasureSpec.makeMeasureSpec(b_w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b_h, MeasureSpec.EXACTLY));
		}
		// The height is fixed at the 268-unit top offset plus one button height, whatever
		// heightMeasureSpec asks for.
		int h = UIUtil.getDesignHeight(268)+NavImageButton.D_HEIGHT;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h,
				MeasureSpec.EXACTLY));
	}

	public void invalidate(int index) {
		// onFocus fires only for an index that is neither the current nor the remembered one.
		// Restoring last_index on regained focus therefore shows no tip, and a focus loss, which
		// sets mIndex to -1 first, sends nothing.
		if (index != mIndex && index != last_index) {
			if (mListener != null) {
				mListener.onFocus(index);
			}
		}
		mIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
	}

	
	int last_index = -1;
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// On gain, the remembered index is restored, or 0 if none is remembered. On loss, the
		// current index is saved and the highlight is cleared.
		int index = -1;
		if (gainFocus) {
			if (last_index == -1) {
				index = 0;
			}else {
				index = last_index;
			}
		} else {
			last_index = mIndex;
			mIndex = -1;
		}
		invalidate(index);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isCinsumed = false;
		L.i("onkeyUp:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			isCinsumed = true;
			if (mIndex < mBtnCount - 1) {
				// Clearing last_index lets the tip fire even when the move lands on the previously
				// remembered button.
				last_index = -1;
				invalidate(mIndex + 1);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			isCinsumed = true;
			if (mIndex > 0) {
				last_index = -1;
				invalidate(mIndex - 1);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Down only moves focus and is not consumed here, so it also reaches super.onKeyUp.
			View v = focusSearch(View.FOCUS_DOWN);
			if (v != null) {
				v.requestFocus();
			}
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			onSelected();
			isCinsumed = true;
		}
		if (!isCinsumed) {
			isCinsumed = super.onKeyUp(keyCode, event);
		}

		return isCinsumed;
	}
	
	public void setSelectedListener(IOnSelectedListener listener) { 
		mListener = listener;
	}
}
