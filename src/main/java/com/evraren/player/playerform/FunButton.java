/*
 * Text button view that centers its label, draws a nine-patch highlight behind it when selected
 * and a check mark in its bottom-right corner when checked. Text size and the check-mark size are
 * scaled from design values through UIUtil.
 */
package com.evraren.player.playerform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.UIUtil;

class FunButton extends TextView {
	String text;
	Paint paint;
	public FunButton(Context context, String txt) {
		super(context);
		this.text= txt;
		paint= new Paint();
		paint.setTextSize(UIUtil.getDesignHeight(TEXTSIZE));
		this.line_w= UIUtil.getDesignHeight(D_LINE);
		if (bit_checked==null)
			bit_checked= BitmapFactory.decodeResource(getResources(), R.drawable.tv__fun_checked);
	}
	
	static int D_WIDTH=450;
	static int D_HEIGHT=300;
	static int TEXTSIZE=48;
	static int D_LINE= 6;
	int line_w;
	Bitmap bit_checked;
	boolean checked;
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (this.isSelected())
		{
			// The highlight is fetched on each draw while selected and stretched 3 pixels past the
			// right edge.
			NinePatchDrawable bg= (NinePatchDrawable) getResources().getDrawable(R.drawable.com_click_new);
			if (bg!=null){
				  bg.setBounds(0, 0, getWidth()+3, getHeight());
			      bg.draw(canvas);
		    }
		}
		
		if (this.isSelected())
		{
			paint.setColor(0xfffafafa);
		}else
		{
			paint.setColor(0xff6986b3);
		}
		paint.setColor(0xffdaeefd);
		// x centers the measured text; the baseline at (height + text size)/2 puts height 100 and
		// size 48 at 74.
		canvas.drawText(text, (getWidth()-paint.measureText(text))/2,(getHeight()+paint.getTextSize())/2, paint);
		
		if (this.checked)
		{
			int w= UIUtil.getDesignWidth(bit_checked.getWidth());
			int h= UIUtil.getDesignHeight(bit_checked.getHeight());
			
			// Check mark scaled through UIUtil and inset 6 pixels from the right and bottom edges.
			Rect c_rect= new Rect(getWidth()-w- 6, getHeight()-h-6, getWidth()-6,getHeight()-6);
			canvas.drawBitmap(bit_checked, null, c_rect, paint);
		}
	}
	
	/**
	 * Only stores the flag; the mark appears at the next draw.
	 */
	public void setChecked(boolean c){
		checked= c;
	}
	
}
