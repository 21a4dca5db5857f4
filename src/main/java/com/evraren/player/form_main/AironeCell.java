/*
 * Grid cell button that shows one AironeData record: setTag loads the record's thumbnail, and
 * onDraw paints it with the last play position and the name. The cell is forced to a fixed design
 * size. The picture fills the top D_HEIGHT, and the name goes in the space below. Thumbnails are
 * shared through UIUtil.BitCache, so a path already in the cache is not decoded again.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.widget.Button;

import com.evraren.player.R;
import com.evraren.player.db.AironeData;
import com.evraren.player.util.L;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.Util;

import java.io.File;

class AironeCell extends Button {
	Paint mPaint;
	static int D_WIDTH = UIUtil.getDesignWidth(250);
	static int D_A_HEIGHT = UIUtil.getDesignWidth(306);
	static int D_HEIGHT = UIUtil.getDesignWidth(250);
	Bitmap pic;

	public AironeCell(Context context) {
		super(context);
		mPaint = new Paint();
		setFocusable(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setBackgroundColor(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs. D_A_HEIGHT uses 306 design units against 250 for the
		// picture, and the rest holds the name line.
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(D_WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(D_A_HEIGHT, View.MeasureSpec.EXACTLY));
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// The tag must be an AironeData; any other type fails this cast.
		AironeData data = (AironeData) tag;
		String path = Util.getBitmapPath(data.pid);
		File file = new File(path);
		L.i("airone pic is path:" + path);

		if (file.exists()) {
			pic = UIUtil.BitCache.get(path);
			if(pic == null){
				pic = BitmapFactory.decodeFile(path);
				L.i("airone pic is decode:" + pic);
				UIUtil.BitCache.add(path, pic);
			}
		} else {
			// Clearing pic makes onDraw fall back to the airone_poster resource.
			pic = null;
			L.i("airone pic is null");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int b_r, b_l = 0;
		int b_t = 0;
		b_r = getWidth() - b_l;
		int b_b = b_t + D_HEIGHT;
		
		
		if (pic != null) {
			canvas.drawBitmap(pic, null, new Rect(b_l, b_t, b_r, b_b),
					null);
		} else {
			canvas.drawBitmap(ResourceCache.getInstance().get(R.drawable.airone_poster), null,
					new Rect(b_l, b_t, b_r, b_b), null);
		}
		int t_h = UIUtil.getDesignHeight(36);
		
		canvas.drawBitmap(UIUtil.getBottomTip(), null, new Rect(b_l,
				b_b - t_h, b_r, b_b), null);

		AironeData data = (AironeData) getTag();
		String time = String.format(getResources().getString(R.string.last_play_pos),
				getTime(data.play_ms));
		mPaint.setTextSize(UIUtil.getDesignHeight(26));
		mPaint.setColor(0xffe9eaec);
		// The baseline sits half a text height below the strip's centre, which roughly centres the
		// digits. With t_h 36 and size 26, it is 31 below the strip top.
		canvas.drawText(time, getWidth() / 2, b_b - t_h + (t_h
				+ mPaint.getTextSize()) / 2, mPaint);

		if (data.name != null && data.name.length() > 0) {
			mPaint.setColor(0xff7dbabc);
			mPaint.setTextSize(UIUtil.getDesignHeight(36));
			String text = data.name;
			text = UIUtil.getFormatStr(text, getWidth(), mPaint);
			canvas.drawText(text, getWidth() / 2, (int) (b_b
					+ (getHeight() - b_b + mPaint.getTextSize()) / 2), mPaint);
		}
		if (this.isSelected() || this.isFocused()) {
			int off_w = UIUtil.getDesignWidth(24);
			int off_h = UIUtil.getDesignHeight(24);
			Rect rect = new Rect(-off_w, -off_h, getWidth() + off_w, getHeight()
					+ off_h);
			// REPLACE clipping lets the focus frame extend 24 design units beyond the view's own
			// bounds.
			canvas.clipRect(rect, Region.Op.REPLACE);
			UIUtil.drawComFocus(canvas, rect);
		}
	}

	/**
	 * Formats as minutes and zero-padded seconds, with no hour field: 125000 ms gives 2:05, and
	 * 3725000 ms gives 62:05.
	 */
	private static String getTime(long ms) {
		long total = ms / 1000;
		long second = total % 60;
		long min = total / 60;
		return min + ":" + (second > 9 ? second : ("0" + second));
	}
}
