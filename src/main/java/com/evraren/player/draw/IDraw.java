/*
 * Single-method contract for anything that paints itself onto a Canvas.
 */
package com.evraren.player.draw;

import android.graphics.Canvas;

public interface IDraw {
	void draw(Canvas canvas);
}
