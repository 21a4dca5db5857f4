/*
 * Lays out a single child, form_about_container, as a column D_WIDTH wide, centred horizontally
 * and running from D_HEIGHT_TOP to the bottom. It then draws the TV logo bitmap in the top-right
 * corner. onMeasure gives the child its exact size before onLayout positions it. No other child is
 * measured or placed.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.R;
import com.evraren.player.util.UIUtil;

public class FALayout extends ViewGroup {

	int D_WIDTH = UIUtil.getDesignWidth(1530);
	int D_HEIGHT_TOP = UIUtil.getDesignHeight(0);

	public FALayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View avt = findViewById(R.id.form_about_container);
		// Example: if D_WIDTH comes out at 1530 pixels in a 1920-wide layout, left is
		// (1920-1530)/2 = 195 and right is (1920+1530)/2 = 1725.
		avt.layout((r - l - D_WIDTH) / 2, D_HEIGHT_TOP, (r - l + D_WIDTH) / 2,
				b - t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View avt = findViewById(R.id.form_about_container);
		avt.measure(MeasureSpec.makeMeasureSpec(D_WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight() - D_HEIGHT_TOP,
						MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The logo's own pixel size goes through design scaling, so the drawn size follows the
		// screen, not the bitmap.
		int w = UIUtil.getDesignWidth(UIUtil.getTvLogo().getWidth());
		int h = UIUtil.getDesignHeight(UIUtil.getTvLogo().getHeight());
		canvas.drawBitmap(UIUtil.getTvLogo(), null, new Rect(getWidth() - w, 0,
				getWidth(), h), null);
	}
}
