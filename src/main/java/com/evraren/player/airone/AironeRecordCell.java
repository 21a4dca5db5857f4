/*
 * A grid cell that draws one saved record itself. setTag takes an AironeData, finds its poster
 * file by pid and caches the decoded bitmap by path in UIUtil.BitCache. onDraw paints that poster
 * or a default image, a bottom strip with the last play position, the record name beneath it, a
 * check mark in edit mode and a focus frame. onDraw casts getTag, so the tag must be set before
 * the cell is drawn.
 */
package com.evraren.player.airone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.db.AironeData;
import com.evraren.player.util.L;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.Util;

import java.io.File;

public class AironeRecordCell extends TextView{
	Paint mPaint = new Paint();
	private boolean canEdit;
	private boolean checked;
	 /**
	  * Offsets are in design units. D_WIDTH scales 8*2+274 = 290, and D_A_HEIGHT scales 8*2+274+56
	  * = 346 using getDesignWidth.
	  */
	 static int D_TOP_OFF = 8, D_LEFT_OFF = 8;
	 static int D_WIDTH = UIUtil.getDesignWidth(D_LEFT_OFF*2+274);
	static int D_A_HEIGHT = UIUtil.getDesignWidth(D_TOP_OFF*2+274+56);
	static int D_HEIGHT_PIC = UIUtil.getDesignHeight(274);
	public AironeRecordCell(Context context,boolean canedit) {
		super(context);
		canEdit = canedit;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The cell always takes this fixed size, whatever the parent asks for.
		super.onMeasure(MeasureSpec.makeMeasureSpec(D_WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(D_A_HEIGHT, MeasureSpec.EXACTLY));
	}
	
	Bitmap pic ;
	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		AironeData data = (AironeData) tag;
		String path = Util.getBitmapPath(data.pid);
		File file = new File(path);
		L.i("airone pic is path:"+path);
		// With no poster file, pic stays null and onDraw uses the default poster; a decoded bitmap
		// is cached by path so other cells for the same record reuse it.
		if(file.exists()){
			pic = UIUtil.BitCache.get(path);
			if(pic==null){
				pic = (BitmapFactory.decodeFile(path));
				L.i("airone pic is decode:"+pic);
				UIUtil.BitCache.add(path, pic);
			}
		}else{
			pic = null;
			L.i("airone pic is null");
		}
	}
 
	@Override
	protected void onDraw(Canvas canvas) {
		int b_t = UIUtil.getDesignHeight(D_TOP_OFF), 
			b_l = UIUtil.getDesignWidth(D_LEFT_OFF),
			text_l = UIUtil.getDesignWidth(20), 
			b_r = getWidth() - b_l,
			b_b = b_t+D_HEIGHT_PIC;
		
		//背景图片
		if (pic != null) {
			// A null source rect scales the whole bitmap into the poster area between the offsets
			// and b_b.
			canvas.drawBitmap(pic, null, new Rect(b_l, b_t, b_r, b_b), null);
		} else {
			canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.airone_poster), null, new Rect(b_l, b_t, b_r,
					b_b), null);
		}

		//coverBitmap
		int t_h = UIUtil.getDesignHeight(36);
		// The tip strip, t_h tall, overlays the bottom of the poster area.
		canvas.drawBitmap(UIUtil.getBottomTip(), null, new Rect(b_l, b_b - t_h, b_r, b_b), null);
		
		AironeData data = ((AironeData)getTag());
		String time = String.format(this.getResources().getString(R.string.last_play_pos),this.getTime(data.play_ms));
		mPaint.setTextSize(UIUtil.getDesignHeight(26));
		mPaint.setColor(0xFFE9EAEC);
		
		// The baseline is b_b - t_h + (t_h + size)/2, which centers the text roughly in the strip;
		// with t_h 36 and size 26, it sits 31 below the strip's top.
		canvas.drawText(
				time, //pos
				getWidth()/2,
				b_b - t_h + (t_h + mPaint.getTextSize())/2f, mPaint);
		
		//文件名称
		if(data.name!=null&&data.name.length()>0){
			mPaint.setColor(0xFFD3DEF9);
			mPaint.setTextSize(UIUtil.getDesignHeight(40));
			String text = data.name;
			// getFormatStr shortens the name to fit the width, less 20 design units on each side.
			text = UIUtil.getFormatStr(text, getWidth()-text_l*2,mPaint);
			canvas.drawText(text, getWidth()/2, (int)(b_b+(getHeight()-b_b+mPaint.getTextSize())/2f-5), mPaint);
		}
	
		if(canEdit){
			
			// The check icon is a t_h square in the poster's bottom-right corner, drawn only when
			// the cell can be edited.
			if(data.isChecked){
				canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.mobile_manege_select), 
						null, 
						new Rect(b_r-t_h, b_b-t_h, b_r, b_b),
						null);
			}else{
				canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.mobile_manege_select_un), 
						null, 
						new Rect(b_r-t_h, b_b-t_h, b_r, b_b),
						null);
			}
		}
		if(isSelected()||isFocused()){
			// The focus frame spans 0 to b_r+b_l, which is the full cell width.
			UIUtil.drawComFocus(canvas, (NinePatchDrawable) FoneTv.mInstance.getResources().getDrawable(
					R.drawable.com_click_new), new Rect(0, 0, b_r+b_l, getHeight()));
		}
	}
	
	/**
	 * For example, 125000 ms is 125 s, which gives "2:05"; minutes are not capped, so 3725000 ms
	 * gives "62:05".
	 */
	private static String getTime(long ms){
		long total = ms/1000;
		long second = total%60;
		long min = total/60;
		return min+":"+(second>9?second:("0"+second));
	}
	
}
