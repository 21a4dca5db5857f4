/*
 * Fixed-size, focusable button that draws a device icon centred near its top with a label under
 * it. setTag stores the tag and builds the label from RemoteUtil.getIndex of the tag's text plus
 * one, after the form_lan_devname prefix. onDraw paints the icon and label itself and skips the
 * button's own text drawing.
 */
package com.evraren.player.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.Button;

import com.evraren.player.R;
import com.evraren.player.util.RemoteUtil;
import com.evraren.player.util.UIUtil;

/**
 * 局域网设备单元格：设备图标及下方的设备名称
 */
class LanCell extends Button {
	static int D_WIDTH = UIUtil.getDesignWidth(220);
	static int D_HEIGHT = UIUtil.getDesignWidth(200);
	static Bitmap pc = UIUtil.getBitmap(R.drawable.icon_native_device);
	Paint mPaint = new Paint();
	String ip;

	public LanCell(Context context) {
		super(context);
		mPaint.setTextSize(UIUtil.getDesignHeight(36));
		mPaint.setColor(0xffa3cdf5);
		setBackgroundResource(R.drawable.fone_focus_selector);
		setFocusable(true);
	}

	public void setText(String ip) {
		this.ip = getResources().getString(R.string.form_lan_devname) + ip;
	}
	
	/**
	 * A null tag is ignored entirely, leaving the previous tag and label in place.
	 */
	public void setTag(Object tag){
		if(tag == null){
			return;
		}
		super.setTag(tag);
		// An index of 0 gives "1", so the labels count from one.
		setText(new StringBuilder().append(
				RemoteUtil.getIndex(tag.toString()) + 1).toString());
	}

	protected void onDraw(Canvas canvas) {
		int top = UIUtil.getDesignHeight(24);
		int b_w = UIUtil.getDesignWidth(104);
		int b_h = UIUtil.getDesignHeight(100);
		// The icon box is 104 by 100 design units, centred horizontally. If the design helpers
		// returned their arguments, a 220-wide cell would place it from x=58 to 162 and from y=24
		// to 124.
		canvas.drawBitmap(pc, null, new Rect((getWidth() - b_w) / 2, top, (getWidth() + b_w) / 2, top + b_h), null);
		top += b_h + UIUtil.getDesignHeight(10);
		// The label starts 10 units below the icon and is centred by its measured width; its
		// baseline sits one text size below that top.
		canvas.drawText(ip, (getWidth() - mPaint.measureText(ip)) / 2, (int) (top + mPaint.getTextSize()), mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent constraints are ignored, and both sizes are derived from design width.
		super.onMeasure(MeasureSpec.makeMeasureSpec(D_WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(D_HEIGHT, MeasureSpec.EXACTLY));
	}
}
