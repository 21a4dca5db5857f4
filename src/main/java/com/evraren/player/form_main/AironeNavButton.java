/*
 * Icon button for AironeNav that draws a background tile, its picture and a label. It paints the
 * focus frame when the shared AironeNav.mIndex equals its own index.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Button;

import com.evraren.player.R;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

class AironeNavButton extends Button {
	String mLabel;
	Paint mPaint;
	Bitmap mPic;
	int mIndex;
	int mTextPos_x, mTextPos_y;
	static int D_WIDTH = UIUtil.getDesignWidth(340);
	static int D_HEIGHT = UIUtil.getDesignHeight(460);
	static int D_WIDTH_OFF = UIUtil.getDesignWidth(48);
	static int D_HEIGHT_OFF = UIUtil.getDesignHeight(48);

	public AironeNavButton(Context context, int index, Bitmap pic, String label) {
		super(context);
		setBackgroundColor(0);
		mPaint = new Paint();
		mPaint.setTextSize(UIUtil.getDesignHeight(36));
		mLabel = label;
		mPic = pic;
		mIndex = index;
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w, h;
		w = getWidth();
		h = getHeight();

		if (AironeNav.mIndex == mIndex) {
			UIUtil.drawComFocus(canvas, w, h);
		}

		// The label position is computed once, on the first draw, and then cached; zero marks it
		// as not yet computed.
		if (mTextPos_x == 0) {
			int text_w = (int) mPaint.measureText(mLabel);
			mTextPos_x = (w - text_w) / 2;
			mTextPos_y = h - D_HEIGHT_OFF - UIUtil.getDesignHeight(94);
		}

		mPaint.setColor(0xffe1fdf8);
		// Vertically centres the icon. With the height AironeNav gives, D_HEIGHT plus
		// D_HEIGHT_OFF, t is half of D_HEIGHT_OFF.
		int t = (getHeight() - D_HEIGHT) / 2;
		canvas.drawBitmap(ResourceCache.getInstance().get(
				R.drawable.icon_native_bg), null,
				new Rect((w - D_WIDTH) / 2, t, (D_WIDTH + w) / 2, D_HEIGHT + t),
				mPaint);
		// Drawn after the background tile, so the picture sits on top of it.
		canvas.drawBitmap(mPic, null, new Rect((w - D_WIDTH) / 2, t,
				(D_WIDTH + w) / 2, D_HEIGHT + t), mPaint);
		canvas.drawText(mLabel, mTextPos_x, mTextPos_y, mPaint);

	}
}
