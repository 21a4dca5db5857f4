/*
 * IDraw that scales a bitmap into a fixed rectangle, either placed at x and y or centred inside a
 * parent of given size.
 */
package com.evraren.player.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapDraw implements IDraw {
	private int x, y, w, h;
	private Bitmap bitmap;

	public BitmapDraw(int x, int y, int d_w, int d_h, Bitmap bitmap) {
		this.x = x;
		this.y = y;
		this.w = d_w;
		this.h = d_h;
		this.bitmap = bitmap;
	}

	public BitmapDraw(int p_w, int p_h, Bitmap bitmap, int d_w, int d_h) {
		this.w = d_w;
		this.h = d_h;
		// Centres the bitmap in the parent: with p_w 400 and d_w 100, x is (400 - 100) / 2 = 150.
		this.x = (p_w - this.w) / 2;
		this.y = (p_h - this.h) / 2;
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, null,
				new Rect(x, y, x + w, y + h), null);
	}
}
