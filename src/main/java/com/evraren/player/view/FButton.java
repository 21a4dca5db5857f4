/*
 * A text button forced to 630 by 140 design units, whatever the parent offers. It is dimmed to 40
 * percent opacity unless it is focused, selected or pressed. The alpha is set inside draw just
 * before the normal drawing, so each redraw reflects the current state.
 */
package com.evraren.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evraren.player.util.UIUtil;

public class FButton extends TextView{
	
	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void draw(Canvas canvas) {
		if(isFocused() || isSelected() || isPressed()){
			this.setAlpha(1.0f);
		}else{
			this.setAlpha(0.4f);
		}
		super.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = UIUtil.getDesignWidth(630);
		int heigth = UIUtil.getDesignHeight(140);
		// EXACTLY specs replace the incoming ones, so layout params and wrap_content have no
		// effect on the final size.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(heigth, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
