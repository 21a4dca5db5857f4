/*
 * Draws a fixed-size, focusable storage-device tile. Its background bitmap changes when the button
 * is focused or selected, a USB icon is drawn over it, and a centred label is drawn near the
 * bottom. setTag builds the label from a string resource followed by the tag; until setTag is
 * called no text is drawn. The key handlers only log and then delegate to Button.
 */
package com.evraren.player.context;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.Button;

import com.evraren.player.R;
import com.evraren.player.util.L;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

class SdcardButton extends Button {

	static int D_WIDTH = UIUtil.getDesignWidth(342);
	static int D_HEIGHT = UIUtil.getDesignHeight(393);
	/**
	 * Both offsets are zero, so onMeasure sizes the button to exactly D_WIDTH by D_HEIGHT.
	 */
	static int D_WIDTH_OFF = UIUtil.getDesignWidth(0);
	static int D_HEIGHT_OFF = UIUtil.getDesignHeight(0);

	Paint mPaint;
	String mLabel;
	int mTextPos_x;
	int mTextPos_y;

	public SdcardButton(Context context) {
		super(context);
		setBackgroundColor(0);
		mPaint = new Paint();
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(UIUtil.getDesignHeight(40));
		setFocusable(true);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				D_WIDTH + D_WIDTH_OFF * 2, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				D_HEIGHT + D_HEIGHT_OFF * 2, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setTag(Object obj) {
		super.setTag(obj);
		// String concatenation turns a null tag into the text "null" after the resource prefix.
		mLabel = getResources().getString(R.string.form_local_sdcard_name)
				+ obj;
	}

	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		// The text position is computed on the first draw and then reused, so a later size change
		// does not move the label.
		if (mTextPos_y == 0) {
			mTextPos_x = this.getWidth() / 2;
			mTextPos_y = h - D_HEIGHT_OFF - UIUtil.getDesignHeight(60);
		}

		mPaint.setColor(0xffe1fdf8);

		// t and the left edge centre the artwork if the view is larger than D_WIDTH by D_HEIGHT.
		// At the measured size, both are 0.
		int t = (getHeight() - D_HEIGHT) / 2;

		// Focused and selected states both use the highlighted background.
		if (isFocused() || isSelected()) {
			canvas.drawBitmap(ResourceCache.getInstance().get(
					R.drawable.local_fold_usb_bg_clicked), null, new Rect(
					((w - D_WIDTH) / 2), t, (D_WIDTH + w) / 2, D_HEIGHT + t),
					mPaint);
		} else {
			canvas.drawBitmap(ResourceCache.getInstance().get(
					R.drawable.local_fold_usb_bg), null, new Rect(
					((w - D_WIDTH) / 2), t, (D_WIDTH + w) / 2, D_HEIGHT + t),
					mPaint);
		}
		canvas.drawBitmap(ResourceCache.getInstance().get(
				R.drawable.icon_native_usb), null, new Rect(((w - D_WIDTH) / 2),
				t, (D_WIDTH + w) / 2, D_HEIGHT + t), mPaint);

		if (mLabel != null) {
			canvas.drawText(mLabel, mTextPos_x, mTextPos_y, mPaint);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		L.i("event: button:keyup");
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.i("event: button:keydown");
		return super.onKeyDown(keyCode, event);
	}
}
