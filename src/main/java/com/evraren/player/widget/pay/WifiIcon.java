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
		int ralationV= (int)( getHeight()/15);

		//设置抗锯齿
		paint.setAntiAlias(true);
		//画笔颜色
		paint.setColor(Color.WHITE);
		//画笔粗细
		paint.setStrokeWidth(ralationV*4/5);
		//画笔风格为空心
		paint.setStyle(Style.STROKE);
		if(level>=4){
			paint.setAlpha(255);
		}else{
			paint.setAlpha(34);
		}
		canvas.drawArc(new RectF( ralationV*2, ralationV*2,ralationV*16, ralationV*16), 225, 90, false, paint);
		if(level>=3){
			paint.setAlpha(255);
		}else{
			paint.setAlpha(34);
		}
		canvas.drawArc(new RectF(ralationV*4, ralationV*4,ralationV*14, ralationV*14), 225, 90, false, paint);
		if(level>=2){
			paint.setAlpha(255);
		}else{
			paint.setAlpha(34);
		}
		canvas.drawArc(new RectF(ralationV*6, ralationV*6,ralationV*12, ralationV*12), 225, 90, false, paint);
		if(level>=1){
			paint.setAlpha(255);
		}else{
			paint.setAlpha(34);
		}
		paint.setStyle(Style.FILL);
		canvas.drawArc(new RectF(ralationV*8, ralationV*8,ralationV*10, ralationV*10), 0, 360, false, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(60, 60);
	}
}
