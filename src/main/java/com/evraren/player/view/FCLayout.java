/*
 * Splits its area into three stacked bands, each filled by a child found by id. The top band is
 * D_HEIGHT_TOP tall, the bottom band is D_HEIGHT_BOTTOM tall, and the centre band takes the height
 * between them. All three start D_WIDTH_LEFT from the left edge. The top band stops
 * D_WIDTH_TOP_RIGHT from the right edge, and the other two stop D_WIDTH_RIGHT from it. onMeasure
 * gives each child exactly the size onLayout later assigns, so the two methods must change
 * together.
 */
package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.R;
import com.evraren.player.util.UIUtil;

public class FCLayout extends ViewGroup{
	
	int D_HEIGHT_TOP = UIUtil.getDesignHeight(200);
	int D_HEIGHT_BOTTOM = UIUtil.getDesignHeight(170);
	
	int D_WIDTH_LEFT = UIUtil.getDesignWidth(70);
	int D_WIDTH_RIGHT = UIUtil.getDesignWidth(70);
	/**
	 * A wider right margin for the top band only; it leaves a strip at the top right that none of
	 * the three children covers.
	 */
	int D_WIDTH_TOP_RIGHT = UIUtil.getDesignWidth(220);
	
	public FCLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View ct = findViewById(R.id.form_context_top);
		View cc = findViewById(R.id.form_context_center);
		View cb = findViewById(R.id.form_context_bottom);
		ct.layout(D_WIDTH_LEFT, 0, r-l-D_WIDTH_TOP_RIGHT, D_HEIGHT_TOP);
		cb.layout(D_WIDTH_LEFT, b-t-D_HEIGHT_BOTTOM, r-l-D_WIDTH_RIGHT, b-t);
		// Example: in a 1920 by 1080 layout with unscaled design values, the top band spans x 70
		// to 1700 and y 0 to 200, and the centre band spans x 70 to 1850 and y 200 to 910.
		cc.layout(D_WIDTH_LEFT, D_HEIGHT_TOP, r-l-D_WIDTH_RIGHT, b-t-D_HEIGHT_BOTTOM);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		View ct = findViewById(R.id.form_context_top);
		View cc = findViewById(R.id.form_context_center);
		View cb = findViewById(R.id.form_context_bottom);
		
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width-D_WIDTH_LEFT-D_WIDTH_TOP_RIGHT, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(D_HEIGHT_TOP, MeasureSpec.EXACTLY);
		ct.measure(widthMeasureSpec, heightMeasureSpec);
		
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width-D_WIDTH_LEFT-D_WIDTH_RIGHT, MeasureSpec.EXACTLY);
		// The centre height is whatever the fixed bands leave over, so it is only positive when
		// the layout is taller than D_HEIGHT_TOP plus D_HEIGHT_BOTTOM.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height-D_HEIGHT_TOP-D_HEIGHT_BOTTOM, MeasureSpec.EXACTLY);
		cc.measure(widthMeasureSpec, heightMeasureSpec);
		

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width-D_WIDTH_LEFT-D_WIDTH_RIGHT, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(D_HEIGHT_BOTTOM, MeasureSpec.EXACTLY);
		cb.measure(widthMeasureSpec, heightMeasureSpec);
		
	}
}
