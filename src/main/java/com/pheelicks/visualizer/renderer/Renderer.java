package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Paints captured audio: the waveform (unsigned bytes centred on 128) and the FFT (pairs of
 * real/imaginary bytes).
 */
public abstract class Renderer {
	protected float[] mPoints;
	private float mColorCounter;

	public void render(Canvas canvas, byte[] wave, Rect rect) {
		onRender(canvas, wave, rect);
	}

	public void renderFFT(Canvas canvas, byte[] fft, Rect rect) {
		onRenderFFT(canvas, fft, rect);
	}

	protected void onRender(Canvas canvas, byte[] wave, Rect rect) {
	}

	protected void onRenderFFT(Canvas canvas, byte[] fft, Rect rect) {
	}

	/** The magnitude of FFT bin i, in dB. */
	protected static float magnitude(byte[] fft, int i) {
		byte rfk = fft[i * 2], ifk = fft[i * 2 + 1];
		float m = rfk * rfk + ifk * ifk;
		return m > 0 ? (float) (10 * Math.log10(m)) : 0;
	}

	/** Shifts the paint's hue a little at each frame. */
	protected void cycleColor(Paint paint) {
		int r = (int) Math.floor(128 * (Math.sin(mColorCounter) + 1));
		int g = (int) Math.floor(128 * (Math.sin(mColorCounter + 2) + 1));
		int b = (int) Math.floor(128 * (Math.sin(mColorCounter + 4) + 1));
		paint.setColor((paint.getColor() & 0xFF000000) | (Math.min(r, 255) << 16) | (Math.min(g, 255) << 8)
				| Math.min(b, 255));
		mColorCounter += 0.03f;
	}

	protected float[] points(int n) {
		if (mPoints == null || mPoints.length < n)
			mPoints = new float[n];
		return mPoints;
	}
}
