/*
 * Custom view that draws a background strip stretched to its full size, with a logo near the right
 * end, at a fixed design height. onMeasure forces the height and computes the logo width, which
 * onDraw then uses to place the logo.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evraren.player.R;
import com.evraren.player.util.UIUtil;

/**
 * 顶部图片栏：绘制背景图和右侧的logo
 * 
 */
public class TopImageBar extends View {
	
	Bitmap bit_back, bit_logo;
	int d_logo_width;
	
	int	D_HEIGHT = 90;
	int D_LOG_WIDTH = 380 ;
	public TopImageBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources r = context.getResources();
		bit_back = BitmapFactory.decodeResource(r, R.drawable.nav_transverse);
		bit_logo = BitmapFactory.decodeResource(r, R.drawable.nav_transverse_logo);
        
    }
	
	/**
	 * Whatever height the parent offers, the view measures exactly 90 design units tall; the width
	 * follows the parent's spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 只告知高度
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(UIUtil.getDesignHeight(D_HEIGHT), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		d_logo_width=UIUtil.getDesignWidth(D_LOG_WIDTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int off_right;
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bit_back, null, rect, null );
		// The logo ends 160 design units before the right edge, is 380 wide and spans the full
		// height; at a scale of 1 on a 1920-wide view it covers x 1380 to 1760.
		off_right = UIUtil.getDesignWidth(160);
		rect.right-=off_right;
		rect.left = rect.right - d_logo_width;
		canvas.drawBitmap(bit_logo,null, rect, null);
	}

}
