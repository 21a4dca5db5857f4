package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bars of the FFT, every divisions-th bin, rising from the bottom (or hanging from the top).
 */
public class BarGraphRenderer extends Renderer {
	private final int mDivisions;
	private final Paint mPaint;
	private final boolean mTop;

	public BarGraphRenderer(int divisions, Paint paint, boolean top) {
		mDivisions = divisions;
		mPaint = paint;
		mTop = top;
	}

	@Override
	protected void onRenderFFT(Canvas canvas, byte[] fft, Rect rect) {
		int n = fft.length / mDivisions;
		float[] p = points(n * 4);
		int k = 0;
		for (int i = 0; i < n; i++) {
			int bin = i * mDivisions / 2;
			if (bin * 2 + 1 >= fft.length)
				break;
			float x = rect.width() * i * mDivisions / (float) fft.length;
			float h = magnitude(fft, bin) * 2;
			p[k++] = x;
			p[k++] = mTop ? 0 : rect.height();
			p[k++] = x;
			p[k++] = mTop ? h : rect.height() - h;
		}
		canvas.drawLines(p, 0, k, mPaint);
	}
}
