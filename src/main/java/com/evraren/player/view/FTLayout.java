/*
 * A LinearLayout that ignores its parent's size limits and always measures itself at a fixed
 * design size of 1140 by 950, scaled by UIUtil, then lays out its children as a normal
 * LinearLayout does.
 */
package com.evraren.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

public class FTLayout extends LinearLayout {

	public FTLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 布局内容宽高
	int D_WIDTH = UIUtil.getDesignWidth(1140);
	int D_HEIGHT = UIUtil.getDesignHeight(950);

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.makeMeasureSpec(D_WIDTH, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(D_HEIGHT, MeasureSpec.EXACTLY);
		super.onMeasure(w, h);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.i("onkeydown");
		return super.onKeyDown(keyCode, event);
	}
	
}
