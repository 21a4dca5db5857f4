/*
 * IDraw that paints the shared focus frame from UIUtil.drawComFocusNew over a fixed rectangle,
 * given as a position and a size.
 */
package com.evraren.player.draw;

import android.graphics.Canvas;

import com.evraren.player.util.UIUtil;

public class Bitmap9Draw implements IDraw {
	private int x, y, w, h;

	public Bitmap9Draw(int x, int y, int d_w, int d_h) {
		this.x = x;
		this.y = y;
		this.w = d_w;
		this.h = d_h;
	}

	@Override
	public void draw(Canvas canvas) {
		UIUtil.drawComFocusNew(canvas, x, y, w, h);
	}

}
