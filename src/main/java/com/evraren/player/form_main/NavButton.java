/*
 * A transparent, non-focusable Button that draws its label centered. It draws a highlight bitmap
 * behind the label when its index equals the static NavList.mIndex, so the highlight follows that
 * shared field and not this button's own focus.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Button;

import com.evraren.player.R;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

class NavButton extends Button {

	public NavButton(Context context, int index, String label) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		mPaint = new Paint();
		mPaint.setTextSize(UIUtil.getDesignHeight(42));
		mLabel = label;
		mIndex = index;
		mPaint.setColor(0xfffdfdff);
		setFocusable(false);
	}

	int D_WIDTH = UIUtil.getDesignWidth(124);
	int D_HEIGHT = UIUtil.getDesignHeight(116);
	int mIndex;
	Paint mPaint;
	String mLabel;
	int mTextPos_x, mTextPos_y;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (NavList.mIndex == mIndex) {
			int d_h = UIUtil.getDesignHeight(100);
			int d_w = UIUtil.getDesignWidth(310);
			// The highlight is 310 by 100 design units and centered on the button, so it can
			// extend past the button's bounds.
			canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.index_memu_bg_clicked), null,
					new Rect((getWidth() - d_w) / 2, (getHeight() - d_h) / 2,
							(getWidth() + d_w) / 2, (getHeight() + d_h) / 2), mPaint);
		}
		mPaint.setTextAlign(Paint.Align.CENTER);

		Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		// Centers the font box vertically. For example, with a height of 116, top -40 and bottom
		// 10, the font height is 50 and the baseline is 73. The text then spans 33 to 83, which is
		// centered on 58.
		float textBaseY = (getHeight() + fontHeight) / 2.0f - fontMetrics.bottom;
		canvas.drawText(mLabel, getWidth() / 2, textBaseY, mPaint);
	}
}
