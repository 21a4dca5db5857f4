/*
 * A TextView that draws its own tile: a background, an enlarged icon, a centered label and, while
 * isLogined is false, an overlay bitmap. A smaller layout is used when the tile is neither focused
 * nor selected, and a full-size layout when it is either. All sizes are design units converted
 * through UIUtil.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.draw.BitmapDraw;
import com.evraren.player.draw.TextDraw;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

class MySpaceButton extends TextView {

	/**
	 * D_WIDTH and D_HEIGHT size the focused tile; the _N sizes give the smaller background drawn
	 * when the tile is not focused or selected.
	 */
	public static int D_WIDTH=UIUtil.getDesignWidth(348);
	public static int D_HEIGHT=UIUtil.getDesignHeight(324);
	static int  D_WIDTH_N=UIUtil.getDesignWidth(300);
	static int  D_HEIGHT_N=UIUtil.getDesignHeight(280);
	static int  D_WIDTH_PIC=UIUtil.getDesignWidth(150);
	static int  D_HEIGHT_PIC=UIUtil.getDesignHeight(150);
	static int  D_HEIGHT_PIC_TOP=UIUtil.getDesignHeight(60);
	static int D_WIDTH_OFF=UIUtil.getDesignWidth(12);
	static int D_HEIGHT_OFF=UIUtil.getDesignHeight(10);
	int mIndex;
	String mLabel;
	Bitmap mPic;
	String tip;
	/**
	 * Never set in this class, so it keeps its default of false and both layouts draw the overlay.
	 */
	boolean isLogined;

	public MySpaceButton(Context context, int index, Bitmap pic, String label) {
		super(context);
		mLabel = label;
		mPic = pic;
		mIndex = index;
		tip=getResources().getString(R.string.form_local_nav_tip);
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		if (!isFocused() && !isSelected()) {
			// The background is centered horizontally and aligned to the bottom edge of the view.
			BitmapDraw bd_back=new BitmapDraw((getWidth()-D_WIDTH_N)/2, getHeight()-D_HEIGHT_N, D_WIDTH_N, D_HEIGHT_N, ResourceCache.getInstance().get(R.drawable.icon_native_bg));
			// The icon is scaled up by 1.16 and its top offset is divided by 1.16. For example,
			// with 150 and 60 pixels, the icon becomes 174 pixels and its top offset truncates
			// from 51.7 to 51.
			int pic_w_e = (int) (D_WIDTH_PIC*1.16f);
			int pic_h_e = (int) (D_HEIGHT_PIC*1.16f);
			int pic_high=(int) (D_HEIGHT_PIC_TOP/1.16f);
			int pic_x=(getWidth()-pic_w_e)/2;
			BitmapDraw bd_pic=new BitmapDraw(pic_x,pic_high, pic_w_e, pic_h_e, mPic);
			int text_y = getHeight()-UIUtil.getDesignHeight(94);
			TextDraw bd_text = new TextDraw(mLabel,getWidth()/2,text_y, 0xffe1fdf8, 40, Paint.Align.CENTER);
			BitmapDraw bd_push = null;
			if(!isLogined){
				bd_push=new BitmapDraw((getWidth()-D_WIDTH_N)/2, getHeight()-D_HEIGHT_N, D_WIDTH_N, D_HEIGHT_N, ResourceCache.getInstance().get(R.drawable.space_icon_bg_clicked));
			}
			UIUtil.drawWithDescript(canvas,bd_back,bd_pic,bd_text,bd_push);
		} else{
			// The focused layout fills the full D_WIDTH by D_HEIGHT tile from the origin and uses
			// a larger text size, 46 instead of 40.
			BitmapDraw bd_back=new BitmapDraw(0, 0, D_WIDTH, D_HEIGHT, ResourceCache.getInstance().get(R.drawable.index_ico_bg_clicked));
			int pic_w_e = (int) (D_WIDTH_PIC*1.16f);
			int pic_h_e = (int) (D_HEIGHT_PIC*1.16f);
			int pic_high=(int) (D_HEIGHT_PIC_TOP/1.16f);
			int pic_x=(getWidth()-pic_w_e)/2;
			BitmapDraw bd_pic=new BitmapDraw(pic_x,pic_high, pic_w_e, pic_h_e, mPic);
			int text_y = getHeight()-UIUtil.getDesignHeight(94);
			TextDraw bd_text = new TextDraw(mLabel,getWidth()/2,text_y, 0xffe1fdf8,46, Paint.Align.CENTER);
			BitmapDraw bd_push = null;
			if(!isLogined){
				int offw=UIUtil.getDesignWidth(5);
				int offh=UIUtil.getDesignHeight(5);
				// The overlay is inset by 5 design units on every side of the full tile.
				bd_push=new BitmapDraw(offw, offh, D_WIDTH-offw*2, D_HEIGHT-offh*2, ResourceCache.getInstance().get(R.drawable.space_icon_bg_clicked));
			}
			UIUtil.drawWithDescript(canvas,bd_back,bd_pic,bd_text,bd_push);
		}
	}

	public String getLabel() {
		return mLabel;
	}
}
