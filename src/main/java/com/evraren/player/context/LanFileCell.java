/*
 * Fixed-size grid tile for a remote file. It paints a type-specific icon, a bottom caption strip
 * with the file name, and a focus frame when selected. setTag must receive the RemoteFile before
 * the first draw, because draw reads it without a null check. getIcon chooses layered bitmaps by
 * file kind. For pictures and videos it uses a thumbnail from UIUtil.BitCache, or shows a default
 * while starting a single load for that key.
 */
package com.evraren.player.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jcifstv.RemoteFile;

class LanFileCell extends TextView {
	static int D_WIDTH = UIUtil.getDesignWidth(346);// 单元格宽度
	static int D_HEIGHT = UIUtil.getDesignHeight(346);// 单元格高度
	static int D_WIDTH_OFF = UIUtil.getDesignWidth(10);// 水平内边距
	static int D_HEIGHT_OFF = UIUtil.getDesignHeight(10);// 垂直内边距
	static Bitmap bit_tip = UIUtil.getBitmap(R.drawable.icon_native_folder_bg_name);
	static Bitmap bit_folder = UIUtil.getBitmap(R.drawable.icon_native_folder_all);
	static Bitmap bit_music = UIUtil.getBitmap(R.drawable.icon_native_folder_music);
	static Bitmap bit_pic = UIUtil.getBitmap(R.drawable.icon_native_folder_default_pic);
	static Bitmap bit_video = UIUtil.getBitmap(R.drawable.icon_native_folder_default_video);
	Paint mPaint = new Paint();
	RemoteFile file;

	public LanFileCell(Context context) {
		super(context);
		mPaint.setTextSize(UIUtil.getDesignHeight(24));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(D_WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(D_HEIGHT, MeasureSpec.EXACTLY));
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// Any tag that is not a RemoteFile throws ClassCastException here.
		this.file = (RemoteFile) tag;
	}

	@Override
	public void draw(Canvas canvas) {
		Bitmap[] bitmaps = getIcon(file);
		if (bitmaps != null) {
			// All layers share one rect inset by the offsets, so later bitmaps cover earlier ones,
			// for example the play icon over a video thumbnail.
			for (Bitmap bit : bitmaps) {
				canvas.drawBitmap(bit, null, new Rect(D_WIDTH_OFF, D_HEIGHT_OFF, D_WIDTH - D_WIDTH_OFF, D_HEIGHT
						- D_HEIGHT_OFF), null);
			}
		}
		// The caption strip is 54 design units high and sits at the bottom of the inset rect.
		int t_h = UIUtil.getDesignHeight(54);
		canvas.drawBitmap(UIUtil.getBottomTip(), null,
				new Rect(D_WIDTH_OFF, D_HEIGHT - D_HEIGHT_OFF - t_h, D_WIDTH - D_WIDTH_OFF, D_HEIGHT - D_HEIGHT_OFF),
				null);
		mPaint.setColor(0xff93938f);
		int str_off = UIUtil.getDesignWidth(8);
		String name = file.getName();
		if (file.isDirectory()) {
			// Directory names get the width minus both insets and three text offsets; with
			// unscaled design units this is 346 - 20 - 24 = 302.
			canvas.drawText(UIUtil.getFormatStr(name, getWidth() - D_WIDTH_OFF * 2 - str_off * 3, mPaint), D_WIDTH_OFF
					+ str_off, UIUtil.getCenterY(mPaint, D_HEIGHT - D_HEIGHT_OFF - t_h, t_h), mPaint);
		} else {

			// Only the part after the last dot is dropped: "a.b.mp4" becomes "a.b". A name without
			// a dot is drawn whole.
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				name = name.substring(0, dot);
			}
			mPaint.setTextAlign(Paint.Align.LEFT);
			// Files reserve four text offsets, which gives 346 - 20 - 32 = 294 at unscaled design
			// units.
			canvas.drawText(UIUtil.getFormatStr(name, getWidth() - D_WIDTH_OFF * 2 - str_off * 4, mPaint, ""),
					D_WIDTH_OFF + str_off, UIUtil.getCenterY(mPaint, D_HEIGHT - D_HEIGHT_OFF - t_h, t_h), mPaint);
		}
		if (isSelected()) {
			UIUtil.drawComFocusNew(canvas, getWidth(), getHeight());
		}
	}

	private Bitmap[] getIcon(File f) {
		String name = f.getName();
		Bitmap[] bitmaps = null;
		if (f.isDirectory()) {
			bitmaps = new Bitmap[] { ResourceCache.getInstance().get(R.drawable.local_fold_bg) };
		} else if (Util.isPicture(name)) {
			String path = f.getPath();
			Bitmap bit = UIUtil.BitCache.get(path);
			if (bit == null) {
				// isRequested stops repeated redraws from starting a second load for the same path
				// while the placeholder is shown.
				if (!UIUtil.BitCache.isRequested(path)) {
					UIUtil.BitCache.createBitmapFromNetInThread(path);
				}
				bitmaps = new Bitmap[] { ResourceCache.getInstance().get(R.drawable.local_fold_icon_pic1) };
			} else {
				bitmaps = new Bitmap[] { bit };
			}
		} else if (Util.isAudio(name)) {
			bitmaps = new Bitmap[] { ResourceCache.getInstance().get(R.drawable.local_fold_bg_music1),
					ResourceCache.getInstance().get(R.drawable.local_fold_icon_music1) };
		} else if (Util.isVideoFile(name)) {
			String fname = f.getPath();
			try {
				// The path is URL-encoded before it is appended to a fixed local HTTP prefix, and
				// that full string is the cache key; if encoding fails, the raw path is used.
				fname = URLEncoder.encode(fname, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String path = "http://127.0.0.1:9999/" + fname;
			Bitmap bit = UIUtil.BitCache.get(path);
			if (bit == null) {
				if (!UIUtil.BitCache.isRequested(path)) {
					UIUtil.BitCache.createBitmapFromVideoInThread(path);
				}
				bitmaps = new Bitmap[] { ResourceCache.getInstance().get(R.drawable.local_fold_bg_default),
						ResourceCache.getInstance().get(R.drawable.local_fold_icon_videoplay) };
			} else {
				bitmaps = new Bitmap[] { bit, ResourceCache.getInstance().get(R.drawable.local_fold_icon_videoplay) };
			}
		}
		// A file that matches none of the kinds returns null, and draw then paints only the
		// caption strip, the name and the focus frame.
		return bitmaps;
	}
}
