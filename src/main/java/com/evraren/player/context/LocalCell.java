/*
 * Draws a fixed-size tile for one FFile bound through setTag. The tile shows icon bitmaps chosen
 * by file kind, a bottom strip with the name, an optional last-play-position line, and a focus
 * frame while selected. draw reads the file field with no null check, so setTag must run before
 * the first draw. Picture and video thumbnails are decoded in the background through
 * UIUtil.BitCache. Until a thumbnail is cached, a placeholder pair is drawn; each later draw
 * checks the cache again.
 */
package com.evraren.player.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.db.FFile;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.Util;

class LocalCell extends TextView {

	static int D_WIDTH = UIUtil.getDesignWidth(346);
	static int D_HEIGHT = UIUtil.getDesignHeight(346);
	static int D_WIDTH_OFF = UIUtil.getDesignWidth(10);
	static int D_HEIGHT_OFF = UIUtil.getDesignHeight(10);
	static String focus_id;

	FFile file;
	Paint mPaint;

	public LocalCell(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setTextSize(UIUtil.getDesignHeight(24));
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(D_WIDTH, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(D_HEIGHT, MeasureSpec.EXACTLY));
	}

	@Override
	public void setTag(Object obj) {
		super.setTag(obj);
		// A tag that is not an FFile throws ClassCastException here; a null tag leaves file null,
		// which draw then dereferences.
		file = (FFile) obj;
	}

	/**
	 * Overrides View.draw without calling super, so the TextView's background, text and onDraw are
	 * not run; everything visible comes from this method.
	 */
	public void draw(Canvas canvas) {
		// A null result, for a missing file or an unrecognised type, skips the icon layer. Each
		// bitmap in the array is stretched into the same inset rectangle, so later entries paint
		// over earlier ones, such as the play icon over a video frame.
		Bitmap[] icons = getIcon(file);
		if (icons != null) {
			for (Bitmap bit : icons) {
				canvas.drawBitmap(
						bit,
						null,
						new Rect(D_WIDTH_OFF, D_HEIGHT_OFF, D_WIDTH
								- D_WIDTH_OFF, D_HEIGHT - D_HEIGHT_OFF), null);
			}
		}

		// The strip is t_h tall and sits flush with the bottom of the inset rectangle; the name is
		// vertically centred inside it.
		int t_h = UIUtil.getDesignHeight(54);
		canvas.drawBitmap(UIUtil.getBottomTip(), null, new Rect(D_WIDTH_OFF,
				D_HEIGHT - D_HEIGHT_OFF - t_h, D_WIDTH - D_WIDTH_OFF, D_HEIGHT
						- D_HEIGHT_OFF), null);

		// The size and colour are reset on every draw because the play-position branch below
		// leaves the paint at size 22 and a lighter colour.
		mPaint.setTextSize(UIUtil.getDesignHeight(24));
		mPaint.setColor(0xff93938f);

		int str_off = UIUtil.getDesignWidth(8);
		String name = file.getName();
		if (file.isDirectory()) {
			canvas.drawText(
					UIUtil.getFormatStr(name, this.getWidth() - D_WIDTH_OFF * 2
							- str_off * 3, mPaint), D_WIDTH_OFF + str_off,
					UIUtil.getCenterY(mPaint, D_HEIGHT - D_HEIGHT_OFF - t_h,
							t_h), mPaint);
		} else {
			// Only the last extension is removed, so "clip.part.mkv" becomes "clip.part". A name
			// such as ".cfg" has its dot at index 0 and becomes empty.
			int dot = name.lastIndexOf('.');
			if (dot >= 0) {
				name = name.substring(0, dot);
			}
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(
					UIUtil.getFormatStr(name, this.getWidth() - D_WIDTH_OFF * 2
							- str_off * 4, mPaint, ""), D_WIDTH_OFF + str_off,
					UIUtil.getCenterY(mPaint, D_HEIGHT - D_HEIGHT_OFF - t_h,
							t_h), mPaint);
		}

		// The resume line is drawn only for a positive position, with its baseline 3 px above the
		// top of the name strip.
		if (file.play_ms > 0) {
			mPaint.setTextAlign(Paint.Align.LEFT);
			String time = String.format(
					this.getResources().getString(R.string.last_play_pos),
					getTime(file.play_ms));
			mPaint.setTextSize(UIUtil.getDesignHeight(22));
			mPaint.setColor(0xffa6a5a6);
			canvas.drawText(time, D_WIDTH_OFF + str_off, D_HEIGHT
					- D_HEIGHT_OFF - t_h - 3, mPaint);
		}

		if (this.isSelected()) {
			UIUtil.drawComFocusNew(canvas, getWidth(), getHeight());
		}
	}

	private Bitmap[] getIcon(FFile file) {
		String path = file.getName();
		Bitmap[] bits;
		if (!file.exists()) {
			bits = null;
		} else if (file.isDirectory()) {
			bits = new Bitmap[] { ResourceCache.getInstance().get(
					R.drawable.local_fold_bg) };
		} else if (Util.isPicture(path)) {
			// The cache is keyed by absolute path. The isRequested check keeps repeated redraws
			// from starting another background decode for the same file.
			Bitmap bitmap = UIUtil.BitCache.get(file.getAbsolutePath());
			if (bitmap == null) {
				if (!UIUtil.BitCache.isRequested(file.getAbsolutePath())) {
					UIUtil.BitCache.createBitmapFromFileInThread(file
							.getAbsolutePath());
				}
				bits = new Bitmap[] {
						ResourceCache.getInstance().get(
								R.drawable.local_fold_bg_default),
						ResourceCache.getInstance().get(
								R.drawable.local_fold_icon_pic1) };
			} else {
				bits = new Bitmap[] { bitmap };
			}
		} else if (Util.isAudio(path)) {
			bits = new Bitmap[] {
					ResourceCache.getInstance().get(
							R.drawable.local_fold_bg_music1),
					ResourceCache.getInstance().get(
							R.drawable.local_fold_icon_music1) };
		} else if (Util.isVideoFile(path)) {
			Bitmap bitmap = UIUtil.BitCache.get(file.getAbsolutePath());
			if (bitmap == null) {
				if (!UIUtil.BitCache.isRequested(file.getAbsolutePath())) {
					UIUtil.BitCache.createBitmapFromVideoInThread(file
							.getAbsolutePath());
				}
				bits = new Bitmap[] {
						ResourceCache.getInstance().get(
								R.drawable.local_fold_bg_default),
						ResourceCache.getInstance().get(
								R.drawable.local_fold_icon_videoplay) };
			} else {
				// Once a video frame is cached, the play icon is still layered over it.
				bits = new Bitmap[] {
						bitmap,
						ResourceCache.getInstance().get(
								R.drawable.local_fold_icon_videoplay) };
			}
		} else {
			bits = null;
		}
		return bits;
	}

	/**
	 * Minutes are not wrapped into hours. For example, 3,725,000 ms gives sec 3725 % 60 = 5 and
	 * min 62, which formats as "62:05".
	 */
	private static String getTime(long ms) {
		long sec = (ms / 1000) % 60;
		long min = ms / 1000 / 60;
		return min + ":" + (sec > 9 ? sec : ("0" + sec));
	}
}
