/*
 * Navigation bar of two buttons, records and help. Its selection lives in the static mIndex, which
 * each AironeNavButton reads while drawing. Clicks, left and right keys, and focus changes update
 * mIndex and repaint the children. Enter or centre sends REQ_MAIN_FORM_AIRONE_NAV_SELECT through
 * FoneTv, carrying the matching AIRONE_NAV value. On losing focus the index is saved in last_index
 * and mIndex becomes -1, so no button shows the focus frame until focus returns.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

public class AironeNav extends ViewGroup {
	private final int mBtnCount = 2;
	/**
	 * Static, so it is shared with every AironeNavButton and with any other AironeNav instance; -1
	 * means no button is highlighted.
	 */
	public static int mIndex = -1;
	int last_index;


	public AironeNav(Context context, AttributeSet attrs) {
		super(context, attrs);
		last_index = -1;
		String[] items = new String[] {
				context.getResources().getString(R.string.airone_navs_records),
				context.getResources().getString(R.string.airone_navs_help),
				 };
		AironeNavButton[] buttons = new AironeNavButton[] {
				new AironeNavButton(context, 0, ResourceCache.getInstance().get(
						R.drawable.icon_other_lan), items[0]),
				new AironeNavButton(context, 1, ResourceCache.getInstance().get(
						R.drawable.icon_other_live), items[1]),
				};
		for (AironeNavButton lnb : buttons) {
			this.addView(lnb);
		}
		for (int i = 0; i < mBtnCount; i++) {
			// Highlighting depends on mIndex rather than on per-button state. So the listener
			// walks all children and repaints every button, not just the clicked one.
			getChildAt(i).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mIndex = -1;
					for (int i = 0; i < mBtnCount; i++) {
						if (v == getChildAt(i)) {
							mIndex = i;
							onSelected();
						}
						getChildAt(i).invalidate();
					}

				}
			});
		}
		setFocusable(true);
		mIndex = -1;

	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			// The first focus starts at the first button; later focus restores the button that was
			// current when focus left.
			if (last_index == -1) {
				mIndex = 0;
			} else {
				mIndex = last_index;
			}
		} else {
			last_index = mIndex;
			mIndex = -1;
		}
		invalidate(mIndex);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		int b_w = AironeNavButton.D_WIDTH + AironeNavButton.D_WIDTH_OFF;
		int b_h = AironeNavButton.D_HEIGHT + AironeNavButton.D_HEIGHT_OFF;

		int b_t = UIUtil.getDesignHeight(268);
		int w_off = 0;
		// Centres the row of buttons: with a width of 1000 and b_w 388, b_l is (1000 - 776) / 2 =
		// 112.
		int b_l = (r - l - b_w * mBtnCount + w_off) / 2;
		for (int i = 0; i < mBtnCount; i++) {
			getChildAt(i).layout(b_l, b_t, b_l + b_w, b_t + b_h);
			b_l += b_w + w_off;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int b_w = AironeNavButton.D_WIDTH + AironeNavButton.D_WIDTH_OFF;
		int b_h = AironeNavButton.D_HEIGHT + AironeNavButton.D_HEIGHT_OFF;

		for (int i = 0; i < mBtnCount; i++) {
			getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(b_w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(b_h, View.MeasureSpec.EXACTLY));
		}

	}

	public void invalidate(int index) {
		// Sets the shared index before repainting, so the buttons see the new value when they
		// draw.
		mIndex = index;
		for (int i = 0; i < this.getChildCount(); i++) {
			this.getChildAt(i).invalidate();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Left and right stop at the ends but still consume the key, so focus does not leave
			// the bar sideways.
			if (mIndex < mBtnCount - 1) {
				mIndex++;
				invalidate(mIndex);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (mIndex > 0) {
				mIndex--;
				invalidate(mIndex);
			}
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
			// Down moves focus explicitly, then still falls through to the default handling.
			View v = focusSearch(View.FOCUS_DOWN);
			if (v != null) {
				v.requestFocus();
			}
			
		}else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			onSelected();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void onSelected() {
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_AIRONE_NAV_SELECT, Enums.AIRONE_NAV.values()[mIndex]);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w, h;
		// Draws the TV logo in the top right corner, sized through the design scaling.
		w = UIUtil.getDesignWidth(UIUtil.getTvLogo().getWidth());
		h = UIUtil.getDesignHeight(UIUtil.getTvLogo().getHeight());
		canvas.drawBitmap(UIUtil.getTvLogo(), null, new Rect(getWidth() - w, 0,
				getWidth(), h), null);
	}
}
