package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView as tall as all its rows, for grids placed inside list rows or scroll views.
 */
public class ReGridView extends GridView {

	public ReGridView(Context context) {
		super(context);
	}

	public ReGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
