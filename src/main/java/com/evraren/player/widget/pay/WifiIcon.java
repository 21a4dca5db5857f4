/*
 * Draws a signal-strength glyph made of three concentric arcs that open upward and a filled centre
 * dot. Each part is fully opaque when the public level reaches its threshold (4, 3, 2 and 1, from
 * the outermost arc to the dot) and faint otherwise.
 */
package com.evraren.player.widget.pay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WifiIcon extends View {

	public int level=0;

	public WifiIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// All geometry is measured in fifteenths of the view height. At 60 pixels high, unit is 4
		// and the integer stroke width 4*4/5 is 3.
		int unit= getHeight()/15;

		//设置抗锯齿
		paint.setAntiAlias(true);
		//画笔颜色
		paint.setColor(Color.WHITE);
		//画笔粗细
		paint.setStrokeWidth(unit*4/5);
		//画笔风格为空心
		paint.setStyle(Style.STROKE);
		if(level>=4){
			paint.setAlpha(255);
		}else{
			paint.setAlpha(34);
		}
		// A start angle of 225 with a 90-degree sweep covers the top quarter of each circle,
		// because Android angles run clockwise from three o'clock.
		canvas.drawArc(new RectF( unit*2, unit*2,unit*16, unit*16), 225, 90, false, paint);
		if(level>=3){
			paint.setAlpha(255);
		}else{
			paint.setAlpha(34);
		}
		canvas.drawArc(new RectF(unit*4, unit*4,unit*14, unit*14), 225, 90, false, paint);
		if(level>=2){
			paint.setAlpha(255);
		}else{
			paint.setAlpha(34);
		}
		canvas.drawArc(new RectF(unit*6, unit*6,unit*12, unit*12), 225, 90, false, paint);
		if(level>=1){
			paint.setAlpha(255);
		}else{
			paint.setAlpha(34);
		}
		paint.setStyle(Style.FILL);
		canvas.drawArc(new RectF(unit*8, unit*8,unit*10, unit*10), 0, 360, false, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view always asks for 60 by 60 pixels, whatever the parent allows.
		setMeasuredDimension(60, 60);
	}
}
