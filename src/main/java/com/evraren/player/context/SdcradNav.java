/*
 * Lays out one SdcardNavButton per entry in Fone.sdcards as a centred horizontal row. A D-pad
 * selection index replaces focus on the children. The static mIndex is shared with the buttons,
 * which read it to draw their frames. Gaining focus sets the index to 0 and losing it sets -1;
 * left and right move it within range. Enter, centre or a click sends
 * REQ_MAIN_FORM_SDCARD_NAV_SELECT with the index through FoneTv.sendMessage.
 */
package com.evraren.player.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.message.Event;
import com.evraren.player.message.Fone;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

public class SdcradNav extends ViewGroup {

	/**
	 * Static, so every instance and every SdcardNavButton share one selection index.
	 */
	protected static int mIndex = -1;
	/**
	 * The initial 3 is replaced in the constructor. The child count is then fixed, so later
	 * changes to Fone.sdcards add or remove no buttons.
	 */
	private int mBtnCount = 3;

	public SdcradNav(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mBtnCount = Fone.sdcards.size();
		for (int i  = 0; i < mBtnCount; i++) {
			Bitmap bit = ResourceCache.getInstance()
					.get(R.drawable.icon_native_usb);
			SdcardNavButton button = new SdcardNavButton(context, i, bit,
					"USB" + (i + 1));
			addView(button);
		}
		
		for (int i = 0; i < mBtnCount; i++) {
			final int j = i;
			getChildAt(j).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The index is reset first, so only the clicked child's index survives. Every
					// child is invalidated, which clears the old frame and draws the new one.
					mIndex = -1;
					for (int k = 0; k < mBtnCount; k++) {
						if (v == getChildAt(k)) {
							mIndex = k;
							onSelected();
						}
						getChildAt(k).invalidate();
					}
				}
			});
		}

		setFocusable(true);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if (gainFocus) {
			mIndex = 0;
		} else {
			mIndex = -1;
		}

		// Calls the invalidate(int) overload, which redraws the children; View.invalidate() alone
		// would not redraw them.
		invalidate(mIndex);
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		int width = right - left;
		int b_w = SdcardNavButton.D_WIDTH + SdcardNavButton.D_WIDTH_OFF;
		int b_h = SdcardNavButton.D_HEIGHT + SdcardNavButton.D_HEIGHT_OFF;

		int b_t = UIUtil.getDesignHeight(60);

		// No gap between buttons; each slot already includes D_WIDTH_OFF of spacing.
		int w_off = 0;

		// buttons are centered horizontally as one row
		int b_l = (width - mBtnCount * b_w) / 2;

		// Example: a width of 1000 with two slots of 300 starts at b_l 200 and places the second
		// slot at 500. A row wider than the view gives a negative start.
		for (int i = 0; i < mBtnCount; i++) {
			View v = getChildAt(i);
			v.layout(b_l, b_t, b_l + b_w, b_t + b_h);
			b_l += b_w + w_off;
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int b_w = SdcardNavButton.D_WIDTH + SdcardNavButton.D_WIDTH_OFF;
		int b_h = SdcardNavButton.D_HEIGHT + SdcardNavButton.D_HEIGHT_OFF;

		for (int i = 0; i < mBtnCount; i++) {
			View v = getChildAt(i);
			v.measure(MeasureSpec.makeMeasureSpec(b_w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b_h, MeasureSpec.EXACTLY));
		}
	}

	public void invalidate(int index) {
		mIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defaults to consumed, so enter/centre and in-range left/right keys stop here.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// At the last button the key goes to super and is not consumed by the index change.
			if (mIndex < mBtnCount - 1) {
				mIndex++;
				invalidate(mIndex);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// With mIndex at 0, or -1 when unfocused, left goes to super.
			if (mIndex > 0) {
				mIndex--;
				invalidate(mIndex);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Down explicitly moves focus to the next view below and then still passes the key to
			// super.
			View v = this.focusSearch(FOCUS_DOWN);
			if (v != null) {
				v.requestFocus();
			}
			result = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			onSelected();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void onSelected() {
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_SDCARD_NAV_SELECT, mIndex);
	}
}
