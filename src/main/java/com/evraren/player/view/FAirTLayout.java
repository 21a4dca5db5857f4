/*
 * Places a single child, form_airone_t_2, 94 design units from the left, inset off_top design
 * units at top and bottom. onMeasure sizes the child exactly: the layout's width less 266 design
 * units, and its height less twice the inset. onLayout reuses that measured width, so measuring
 * must happen first.
 */
package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.R;
import com.evraren.player.util.UIUtil;

public class FAirTLayout extends ViewGroup {
	int off_top = 20;

	public FAirTLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int off_logo_w = UIUtil.getDesignWidth(94);
		int off_logo_h = UIUtil.getDesignHeight(80);

		View view2 = findViewById(R.id.form_airone_t_2);
		// off_top holds an unscaled design value and is scaled on each use. Example: at a
		// one-to-one scale in a layout 1080 tall, the child spans y 20 to 1060. Its right edge
		// depends on getMeasuredWidth, which is only valid after onMeasure.
		view2.layout(off_logo_w, UIUtil.getDesignHeight(off_top),
				off_logo_w + view2.getMeasuredWidth(),
				b - t - UIUtil.getDesignHeight(off_top));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		MeasureSpec.makeMeasureSpec(UIUtil.getDesignWidth(266),
				MeasureSpec.EXACTLY);
		MeasureSpec.makeMeasureSpec(UIUtil.getDesignHeight(266),
				MeasureSpec.EXACTLY);

		// The width is this view's width less 266 design units. The height is this view's height
		// less off_top design units at the top and bottom.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth() - UIUtil.getDesignWidth(266),
				MeasureSpec.EXACTLY);

		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredHeight() - UIUtil.getDesignHeight(off_top) * 2,
				MeasureSpec.EXACTLY);
		findViewById(R.id.form_airone_t_2).measure(widthMeasureSpec,
				heightMeasureSpec);
	}
}
