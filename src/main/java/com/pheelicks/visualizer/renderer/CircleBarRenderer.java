package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Bars of the FFT standing out from a circle in the middle.
 */
public class CircleBarRenderer extends Renderer {
	private final Paint mPaint;
	private final int mDivisions;
	private final boolean mCycleColor;

	public CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
		mPaint = paint;
		mDivisions = divisions;
		mCycleColor = cycleColor;
	}

	@Override
	protected void onRenderFFT(Canvas canvas, byte[] fft, Rect rect) {
		if (mCycleColor)
			cycleColor(mPaint);
		int n = fft.length / mDivisions;
		float[] p = points(n * 4);
		float cx = rect.width() / 2f, cy = rect.height() / 2f;
		float r0 = Math.min(cx, cy) * 0.4f;
		int k = 0;
		for (int i = 0; i < n; i++) {
			int bin = i * mDivisions / 2;
			if (bin * 2 + 1 >= fft.length)
				break;
			double a = 2 * Math.PI * i / n;
			float len = magnitude(fft, bin) * 3;
			p[k++] = cx + (float) (r0 * Math.cos(a));
			p[k++] = cy + (float) (r0 * Math.sin(a));
			p[k++] = cx + (float) ((r0 + len) * Math.cos(a));
			p[k++] = cy + (float) ((r0 + len) * Math.sin(a));
		}
		canvas.drawLines(p, 0, k, mPaint);
	}
}
