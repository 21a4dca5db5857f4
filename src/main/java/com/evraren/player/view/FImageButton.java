/*
 * A button whose onDraw skips the normal text drawing. It paints only the bitmap passed to
 * setImages, inset by small design margins. When the button is selected or focused,
 * UIUtil.drawWithDescript also receives a Bitmap9Draw covering the full bounds. setImages only
 * stores the bitmap and does not itself trigger a redraw.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.evraren.player.draw.Bitmap9Draw;
import com.evraren.player.draw.BitmapDraw;
import com.evraren.player.util.UIUtil;

public class FImageButton extends Button {

	Bitmap mbit_normal;

	int off_w = UIUtil.getDesignWidth(6);
	int off_h = UIUtil.getDesignHeight(8);


	public FImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImages(Bitmap normal) {
		mbit_normal = normal;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isSelected() || isFocused()) {
			// Inset example: on a 200 by 100 button with margins of 6 and 8, the bitmap spans x 6
			// to 194 and y 8 to 92.
			UIUtil.drawWithDescript(
					canvas,
					new BitmapDraw(off_w, off_h, getWidth() - off_w * 2,
							getHeight() - off_h * 2, mbit_normal),
					new Bitmap9Draw(0, 0, getWidth(), getHeight()));
		} else {
			UIUtil.drawWithDescript(
					canvas,
					new BitmapDraw(off_w, off_h, getWidth() - off_w * 2,
							getHeight() - off_h * 2, mbit_normal));
		}
	}
}
