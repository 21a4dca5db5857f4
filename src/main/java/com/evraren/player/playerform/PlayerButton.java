/*
 * Draws a text label centred in a TextView by hand, with a nine-patch highlight painted behind it
 * while the view is selected. Text size and line width are scaled once in the constructor from the
 * design constants.
 */
package com.evraren.player.playerform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.UIUtil;

class PlayerButton extends TextView {
	
	/**
	 * Unscaled design sizes; FunList uses D_HEIGHT directly as its row height.
	 */
	static int D_WIDTH = 300;
	
	static int D_HEIGHT = 300;
	
	static int TEXTSIZE = 48;
	
	static int D_LINE = 6;
	
	Paint paint;
	
	int line_w ;
	
	String text ;
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}

	public PlayerButton(Context context, String txt) {
		super(context);
		text = txt;
		paint = new Paint();
		paint.setTextSize(UIUtil.getDesignHeight(TEXTSIZE));
		line_w = UIUtil.getDesignHeight(D_LINE);
	}

	@Override
	protected void onDraw(Canvas canvas) {	
		if(isSelected()){
			NinePatchDrawable dr = ((NinePatchDrawable)getResources().
					getDrawable(R.drawable.com_click_new));
			if(dr != null){
				// The highlight is stretched 3 pixels past the right edge of the view.
				dr.setBounds(0,0,getWidth() + 3,getHeight());
				dr.draw(canvas);
			}	
		}
			
		if (isSelected()){
			paint.setColor(0xFFfafafa);
		}
		else
			paint.setColor(0xff6986b3);
		paint.setColor(0xffdaeefd);
		// Centres horizontally by the measured text width, and puts the baseline at (height +
		// textSize) / 2; for example, a height of 300 with a text size of 48 puts the baseline at
		// 174.
		canvas.drawText(text,(getWidth() - paint.measureText(text)) / 2 ,
				(getHeight() + paint.getTextSize()) / 2 ,paint);
	}
}
