/*
 * IDraw that renders one string with its own Paint, whose text size is scaled through
 * UIUtil.getDesignHeight.
 */
package com.evraren.player.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.evraren.player.util.UIUtil;

public class TextDraw implements IDraw {
	private String str;
	private int x, y;
	private Paint paint;

	public TextDraw(String str, int x, int y, int color, int d_size) {
		this.str = str;
		this.x = x;
		this.y = y;

		paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(UIUtil.getDesignHeight(d_size));
	}

	public TextDraw(String str, int off_x, int off_y, int color, int d_size,
			Paint.Align align) {
		this.str = str;

		paint = new Paint();
		paint.setColor(color);
		paint.setTextSize(UIUtil.getDesignHeight(d_size));
		// When an alignment is set, x is the point the text aligns to, which is not always its
		// left edge.
		paint.setTextAlign(align);
		x = off_x;
		y = off_y;
	}

	@Override
	public void draw(Canvas canvas) {
		// Adding the text size to y makes y roughly the top of the text rather than its baseline.
		canvas.drawText(str, x, y + paint.getTextSize(), paint);
	}

}
