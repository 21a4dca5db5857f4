/*
 * Draws one tile of OtherNav. When its index equals OtherNav.mIndex a focus frame is drawn first;
 * then a shared background bitmap and the tile's own picture are stretched into the same D_WIDTH
 * by D_HEIGHT box, centred in the view, with the label below.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Button;

import com.evraren.player.R;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

class OtherNavButton extends Button{
	static int D_WIDTH = UIUtil.getDesignWidth(340);
	static  int D_HEIGHT = UIUtil.getDesignHeight(460);	
	
	/**
	 * Margin OtherNav adds to each tile when measuring and laying it out.
	 */
	static int D_WIDTH_OFF = UIUtil.getDesignWidth(48);
	static int D_HEIGHT_OFF = UIUtil.getDesignHeight(48);
	
	int mIndex;
	String mLabel;
	Paint mPaint;
	Bitmap mPic;
	int mTextPos_x;
	int mTextPos_y;
	
	public OtherNavButton(Context context, int index, Bitmap pic,  String lable ) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		mPaint = new Paint();
		mPaint.setTextSize(UIUtil.getDesignHeight(36));
		this.mLabel = lable;
		this.mPic = pic;
		this.mIndex = index;
		setFocusable(true);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		
		if (OtherNav.mIndex == mIndex) {
			UIUtil.drawComFocus(canvas, w, h);
		} 
		// The label position is computed on the first draw and kept; x of 0 means not yet
		// computed. A 388-wide view with 200-wide text gives x = 94.
		if (mTextPos_x == 0) {
			int text_w = (int)mPaint.measureText(mLabel);
			mTextPos_x = (w-text_w)/2;
			mTextPos_y = h-D_HEIGHT_OFF-UIUtil.getDesignHeight(94);
		}
		mPaint.setColor(0xFFE1FDF8);
		// t centres the box vertically; the picture shares the background's rect, so it covers it
		// exactly.
		int t = (getHeight()-D_HEIGHT)/2;
		//按钮背景
		canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.icon_native_bg), null, new Rect((w-D_WIDTH)/2,t,
				(D_WIDTH+w)/2,D_HEIGHT+t),mPaint);
		
		//按钮图标
		canvas.drawBitmap(mPic, null, new Rect((w-D_WIDTH)/2,t,
				(D_WIDTH+w)/2,D_HEIGHT+t),mPaint);
		
		canvas.drawText(mLabel, mTextPos_x
				, mTextPos_y, mPaint);
	}
	
	
}
