/*
 * Draws one navigation tile whose look depends only on whether its own index equals the static
 * index in NavButtonList, not on its own focus. The selected tile stretches a highlighted
 * background over its whole bounds and draws the larger picture and label. Any other tile draws a
 * smaller background, centred horizontally and aligned to the bottom, with a smaller picture. All
 * sizes are design values scaled through UIUtil once, when the class loads.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.widget.Button;

import com.evraren.player.R;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

public class NavImageButton extends Button{
	/**
	 * Full tile box for the selected state; the _N fields are the smaller box and picture used
	 * when not selected.
	 */
	static int D_WIDTH = UIUtil.getDesignWidth(432);
	public static int D_HEIGHT = UIUtil.getDesignHeight(491);
	static int D_WIDTH_N = UIUtil.getDesignWidth(368);
	static int D_HEIGHT_N = UIUtil.getDesignHeight(420);
	static int D_WIDTH_PIC = UIUtil.getDesignWidth(255);
	static int D_HEIGHT_PIC = UIUtil.getDesignHeight(255);
	static int D_WIDTH_PIC_N = UIUtil.getDesignWidth(220);
	static int D_HEIGHT_PIC_N = UIUtil.getDesignHeight(220);
	static int D_HEIGHT_PIC_TOP = UIUtil.getDesignHeight(76);
	static int D_HEIGHT_PIC_TOP_N = UIUtil.getDesignHeight(66);
	/**
	 * Text baselines are measured up from the bottom of the full tile height: 90 design units for
	 * the unselected state, 104 for the selected one.
	 */
	static int D_HEIGHT_TEXT_Y_N = D_HEIGHT-UIUtil.getDesignHeight(90);
	static int D_HEIGHT_TEXT_Y = D_HEIGHT-UIUtil.getDesignHeight(104);

	int mIndex;
	String mLabel;
	String tip;
	Paint mPaint;
	Bitmap mPic;
	 
	public NavImageButton(Context context, int index,
			Bitmap pic, String lable) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		mPaint = new Paint();
		// Centre alignment makes drawText treat its x as the middle of the text, so onDraw passes
		// half the tile width.
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setTextSize(UIUtil.getDesignHeight(40));
		mPaint.setAntiAlias(true);
		this.mLabel = lable;
		this.mPic = pic;
		this.mIndex = index;
		setFocusable(false);
		tip = getResources().getString(R.string.form_local_nav_tip);
	}
	public void setLabel(String label) {
		mLabel = label;
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	protected void onDraw(Canvas canvas) {
		int left_off = 0;
		int top_off = 0;
		
		// An unselected tile centres its small box and pushes it to the bottom; a 432 by 491 tile
		// gives left_off (432-368)/2 = 32 and top_off 491-420 = 71 in design units.
		if (NavButtonList.mIndex != mIndex) {
			left_off = (getWidth()-D_WIDTH_N)/2;
			top_off = getHeight()-D_HEIGHT_N;
		}
		
		mPaint.setColor(0xFFE1FDF8);
		
		if (NavButtonList.mIndex == mIndex) {
			canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.index_ico_bg_clicked), null, new Rect(0,0,getWidth(),getHeight()),mPaint);
			// The picture rect is centred on D_WIDTH rather than getWidth(), so it sits in the
			// middle of the tile only when the tile is D_WIDTH wide.
			canvas.drawBitmap(mPic, null, new Rect((D_WIDTH-D_WIDTH_PIC)/2,
							D_HEIGHT_PIC_TOP,
							(D_WIDTH+D_WIDTH_PIC)/2,
							D_HEIGHT_PIC_TOP+D_HEIGHT_PIC),mPaint);
			canvas.drawText(mLabel
					, (getWidth())/2, D_HEIGHT_TEXT_Y, mPaint);
		} else {
			canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.icon_native_bg), null, new Rect(left_off,top_off, 
					D_WIDTH_N+left_off,D_HEIGHT),mPaint);
			// Shifting by top_off keeps the smaller picture inside the bottom-aligned background
			// box.
			canvas.drawBitmap(mPic, null, new Rect((D_WIDTH-D_WIDTH_PIC_N)/2,
											D_HEIGHT_PIC_TOP_N+top_off,(D_WIDTH+D_WIDTH_PIC_N)/2,
											D_HEIGHT_PIC_TOP_N+top_off+D_HEIGHT_PIC_N),mPaint);
			canvas.drawText(mLabel
					, (getWidth())/2, D_HEIGHT_TEXT_Y_N, mPaint);
		}
		
	}
	public String getLabel() {
		return mLabel;
	}
}
