/*
 * A Button whose text size and measured size come from UIUtil design scaling; onMeasure ignores
 * the parent's sizes and always takes 214 by 100 design units.
 */
package com.evraren.player.airone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.evraren.player.util.UIUtil;

public class AironeButton extends Button {
	public AironeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(UIUtil.getTextHeight1080p(30));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = UIUtil.getDesignWidth(214);
		int h = UIUtil.getDesignHeight(100);
		// 1073741824 is MeasureSpec.EXACTLY (1 << 30), so the scaled sizes are forced exactly.
		super.onMeasure(android.view.View.MeasureSpec.makeMeasureSpec(w, 1073741824), android.view.View.MeasureSpec
				.makeMeasureSpec(h, 1073741824));
	}
}
