/*
 * Centres a single child, form_airone_container, in a column D_WIDTH wide. The column starts
 * D_HEIGHT_TOP_OFF from the top and reaches the bottom. It also draws the TV logo in the top-right
 * corner. onMeasure gives the child an exact height equal to the measured height minus that
 * offset, which matches the band onLayout assigns. No other child is measured or placed.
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

public class FAirCLayout extends ViewGroup {

	int D_WIDTH = UIUtil.getDesignWidth(1530);
	int D_HEIGHT_TOP_OFF = UIUtil.getDesignHeight(116);

	public FAirCLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View avt = findViewById(R.id.form_airone_container);
		// The top is the fixed offset and the bottom is b - t, so the laid-out height equals the
		// measured h minus D_HEIGHT_TOP_OFF.
		avt.layout((r - l - D_WIDTH) / 2, D_HEIGHT_TOP_OFF,
				(r - l + D_WIDTH) / 2, b - t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View avt = findViewById(R.id.form_airone_container);
		int h = getMeasuredHeight();
		avt.measure(MeasureSpec.makeMeasureSpec(D_WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h-D_HEIGHT_TOP_OFF,MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = UIUtil.getDesignWidth(UIUtil.getTvLogo().getWidth());
		int h = UIUtil.getDesignHeight(UIUtil.getTvLogo().getHeight());
		// The destination rect scales the logo to w by h pixels, anchored to the right edge at y
		// 0.
		canvas.drawBitmap(UIUtil.getTvLogo(), null, new Rect(getWidth() - w, 0,
				getWidth(), h), null);
	}
}
