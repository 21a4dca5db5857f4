/*
 * Draws one storage entry inside SdcradNav: a shared background, the supplied picture, a label,
 * and a focus frame. The frame depends on the static SdcradNav.mIndex, not on view focus, so the
 * parent decides which button looks highlighted. onMeasure only delegates; SdcradNav measures each
 * button exactly.
 */
package com.evraren.player.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Button;

import com.evraren.player.R;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

class SdcardNavButton extends Button {

	static int D_WIDTH = UIUtil.getDesignWidth(340);
	static int D_HEIGHT = UIUtil.getDesignHeight(460);
	static int D_WIDTH_OFF = UIUtil.getDesignWidth(48);
	static int D_HEIGHT_OFF = UIUtil.getDesignHeight(48);

	Paint mPaint;
	String mLabel;
	Bitmap mPic;
	int mTextPos_x;
	int mTextPos_y;
	int mIndex;

	public SdcardNavButton(Context context, int index, Bitmap pic, String label) {
		super(context);
		setBackgroundColor(0);
		mPaint = new Paint();
		mPaint.setTextSize(UIUtil.getDesignHeight(36));
		mLabel = label;
		mPic = pic;
		mIndex = index;
		setFocusable(true);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		// The label position is computed once. Its x value centres the measured text in the view
		// width.
		if (mTextPos_x == 0) {
			int text_w = (int) mPaint.measureText(mLabel);
			mTextPos_x = (w - text_w) / 2;
			mTextPos_y = h - D_HEIGHT_OFF - UIUtil.getDesignHeight(94);
		}
		mPaint.setColor(0xffe1fdf8);

		// SdcradNav gives this view a height of D_HEIGHT + D_HEIGHT_OFF, so t works out to
		// D_HEIGHT_OFF / 2. The horizontal inset follows the same pattern, which leaves a margin
		// around the artwork.
		int t = (getHeight() - D_HEIGHT) / 2;

		canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.icon_native_bg), null,
				new Rect(((w - D_WIDTH) / 2), t, (D_WIDTH + w) / 2, D_HEIGHT + t), mPaint);
		canvas.drawBitmap(mPic, null, new Rect(((w - D_WIDTH) / 2), t, (D_WIDTH + w) / 2, D_HEIGHT + t),
				mPaint);
		canvas.drawText(mLabel, mTextPos_x, mTextPos_y, mPaint);

		// The parent's invalidate(int) redraws every child after the index changes, so the frame
		// moves between buttons.
		if (SdcradNav.mIndex == mIndex) {
			UIUtil.drawComFocus(canvas,
					new Rect(((w - D_WIDTH) / 2), t, (D_WIDTH + w) / 2, D_HEIGHT + t));
		}
	}
}
