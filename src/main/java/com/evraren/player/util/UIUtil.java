package com.evraren.player.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import com.evraren.player.FoneApplication;
import com.evraren.player.R;
import com.evraren.player.draw.IDraw;

/**
 * TV screen helpers. Sizes are given for a 1920x1080 design and scaled to the real screen;
 * focused items are framed with the com_click_new nine-patch.
 */
public class UIUtil {
	public static final int DESIGN_WIDTH = 1920;
	public static final int DESIGN_HEIGHT = 1080;

	/** Screen size in pixels, set by toInit. */
	public static float width = DESIGN_WIDTH;
	public static float height = DESIGN_HEIGHT;
	static float density = 1;

	/** Thumbnails of local, LAN and web media. */
	public static BitmapCache BitCache = new BitmapCache(40);

	private static Context mContext;
	private static Bitmap mTvLogo, mBottomTip;

	public static void toInit(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = Math.max(dm.widthPixels, dm.heightPixels);
		height = Math.min(dm.widthPixels, dm.heightPixels);
		density = dm.scaledDensity > 0 ? dm.scaledDensity : 1;
	}

	private static Context getContext() {
		if (mContext != null)
			return mContext;
		return FoneApplication.GetGlobalContext();
	}

	public static int getDesignWidth(int d_width) {
		return Math.round(d_width * width / DESIGN_WIDTH);
	}

	public static int getDesignHeight(int d_height) {
		return Math.round(d_height * height / DESIGN_HEIGHT);
	}

	/**
	 * A text size for TextView.setTextSize (scaled pixels) that gives d_size design pixels.
	 */
	public static int getTextHeight1080p(int d_size) {
		return Math.round(getDesignHeight(d_size) / density);
	}

	public static Bitmap getBitmap(int resid) {
		return BitmapFactory.decodeResource(getContext().getResources(), resid);
	}

	public static Bitmap getTvLogo() {
		if (mTvLogo == null)
			mTvLogo = getBitmap(R.drawable.nav_transverse_logo);
		return mTvLogo;
	}

	public static Bitmap getBottomTip() {
		if (mBottomTip == null)
			mBottomTip = getBitmap(R.drawable.airone_jumpt_bottom_bg);
		return mBottomTip;
	}

	public static String getFormatStr(String text, int width, Paint paint) {
		return getFormatStr(text, width, paint, "...");
	}

	/**
	 * Cuts text to fit width, ending it with suffix when cut.
	 */
	public static String getFormatStr(String text, int width, Paint paint, String suffix) {
		if (text == null || paint.measureText(text) <= width)
			return text;
		float room = width - paint.measureText(suffix);
		int n = paint.breakText(text, true, Math.max(room, 0), null);
		return text.substring(0, n) + suffix;
	}

	/**
	 * Baseline that centres a line of the paint's text in the band top..top+h.
	 */
	public static float getCenterY(Paint paint, int top, int h) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return top + (h - fm.ascent - fm.descent) / 2;
	}

	public static void drawComFocus(Canvas canvas, int w, int h) {
		drawComFocus(canvas, new Rect(0, 0, w, h));
	}

	public static void drawComFocus(Canvas canvas, Rect rect) {
		drawComFocus(canvas, (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.com_click_new), rect);
	}

	public static void drawComFocus(Canvas canvas, NinePatchDrawable focus, Rect rect) {
		focus.setBounds(rect);
		focus.draw(canvas);
	}

	public static void drawComFocusNew(Canvas canvas, int x, int y, int w, int h) {
		drawComFocus(canvas, new Rect(x, y, x + w, y + h));
	}

	public static void drawComFocusNew(Canvas canvas, int w, int h) {
		drawComFocusNew(canvas, 0, 0, w, h);
	}

	/**
	 * Draws the items in order; null items are left out.
	 */
	public static void drawWithDescript(Canvas canvas, IDraw... draws) {
		for (IDraw d : draws) {
			if (d != null)
				d.draw(canvas);
		}
	}

	public static String getAboutContext(Context context) {
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return context.getString(R.string.form_about_context, version);
	}

	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF dst = new RectF(0, 0, size, size);
		canvas.drawOval(dst, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), dst, paint);
		return output;
	}
}
