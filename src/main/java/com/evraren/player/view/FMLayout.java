/*
 * Centers its first child horizontally at a fixed design width, fills the height below
 * D_HEIGHT_TOP with it, and paints the TV logo in its own top-right corner.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.util.UIUtil;

public class FMLayout extends ViewGroup {

    int D_HEIGHT_TOP =0;
	public FMLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default; this turns it on so the logo gets painted.
		setWillNotDraw(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Needs at least one child; only child 0 is measured and placed.
		View view = getChildAt(0);
	   int vl =  (r - l - view.getMeasuredWidth())/2;
       int vt = D_HEIGHT_TOP;
		view.layout(vl, vt, vl + view.getMeasuredWidth(), b-t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int D_WIDTH = UIUtil.getDesignWidth(1530);
		int width = MeasureSpec.makeMeasureSpec(D_WIDTH, MeasureSpec.EXACTLY);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int height = MeasureSpec.makeMeasureSpec(h - D_HEIGHT_TOP, MeasureSpec.EXACTLY);

		View view = getChildAt(0);
		view.measure(width, height);

	}

    /**
     * 绘制logo
     * @param canvas
     */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w  = UIUtil.getDesignWidth(UIUtil.getTvLogo().getWidth());
		int h  = UIUtil.getDesignHeight(UIUtil.getTvLogo().getHeight());
		// The logo's size is scaled through the design helpers and drawn into a rect that touches
		// the right and top edges.
		canvas.drawBitmap(UIUtil.getTvLogo(),null,new Rect(getWidth()-w,0,getWidth(),h),null);
	}
}
