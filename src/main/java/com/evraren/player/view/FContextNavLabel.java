/*
 * Draws its text as a breadcrumb trail. The text is split on '>' and each part is drawn left to
 * right, centred vertically, with the com_interval bitmap between neighbouring parts. The first
 * part uses text size TXT_MAX and every later part TXT_MAX minus TXT_OFF, both in design units.
 * TextView's own onDraw is never called, so only this drawing appears.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

public class FContextNavLabel extends TextView{

	int TXT_MAX = 60;
	int TXT_OFF = 12;
	int pic_d_w = UIUtil.getDesignWidth(60);
	int pic_d_h = UIUtil.getDesignHeight(60);
	
	Paint mPaint = new Paint();
	
	public FContextNavLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xffd3def9);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		String labels[] = getText().toString().split(">");
		
		int text_size = TXT_MAX;
		int x = 0;
		int pic_y = (getHeight()-pic_d_h)/2;
		for(int i=0;i<labels.length;i++){
			//绘制文字
			mPaint.setTextSize(UIUtil.getDesignHeight(text_size));
			Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
			float fontHeight = fontMetrics.bottom - fontMetrics.top;
			// Centres the text box vertically. Example: with a height of 100, font top of -50 and
			// bottom of 10, fontHeight is 60 and the baseline is (100+60)/2-10 = 70, so the box
			// spans 20 to 80.
			float textBaseY = (this.getHeight() + fontHeight) / 2 - fontMetrics.bottom;
			canvas.drawText(labels[i], x, textBaseY, mPaint);
			if(i==0){
				text_size = text_size - TXT_OFF;
			}
			//更新坐标啊
			x += (int) mPaint.measureText(labels[i]) + 1;//加1 是为了调整文字和图的间隔
			// A separator follows every part except the last, so "A>B>C" gets two separators.
			if(i<labels.length-1 && labels.length>1){//绘制图片
				canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.com_interval), null, new Rect(x, pic_y, x+pic_d_w, pic_d_h+pic_y), null);
				x += pic_d_w;
			}
		}
	}
}
