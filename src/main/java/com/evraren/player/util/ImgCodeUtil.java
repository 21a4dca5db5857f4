package com.evraren.player.util;

import java.util.Random;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws a short code as an image (the TV sign-in code).
 */
public class ImgCodeUtil {

	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 300;
	private static final int HEIGHT = 70;
	private static ImgCodeUtil sInstance;
	private final Random mRandom = new Random();

	public static synchronized ImgCodeUtil getInstance() {
		if (sInstance == null) {
			sInstance = new ImgCodeUtil();
		}
		return sInstance;
	}

	public String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[mRandom.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	public Bitmap createBitmap(String code) {
		if (code == null || code.length() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(HEIGHT * 0.6f);
		float step = (float) WIDTH / (code.length() + 1);
		for (int i = 0; i < code.length(); i++) {
			canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.6f), HEIGHT * 0.7f, paint);
		}
		return bitmap;
	}
}
