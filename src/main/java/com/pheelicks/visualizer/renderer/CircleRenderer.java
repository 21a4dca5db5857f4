package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform drawn round a circle in the middle.
 */
public class CircleRenderer extends Renderer {
	private final Paint mPaint;
	private final boolean mCycleColor;

	public CircleRenderer(Paint paint, boolean cycleColor) {
		mPaint = paint;
		mCycleColor = cycleColor;
	}

	@Override
	protected void onRender(Canvas canvas, byte[] wave, Rect rect) {
		if (mCycleColor)
			cycleColor(mPaint);
		int n = wave.length;
		float[] p = points(n * 4);
		float cx = rect.width() / 2f, cy = rect.height() / 2f;
		float r0 = Math.min(cx, cy) * 0.6f;
		for (int i = 0; i < n - 1; i++) {
			float r1 = r0 * (0.75f + ((byte) (wave[i] + 128)) / 512f);
			float r2 = r0 * (0.75f + ((byte) (wave[i + 1] + 128)) / 512f);
			double a1 = 2 * Math.PI * i / (n - 1), a2 = 2 * Math.PI * (i + 1) / (n - 1);
			p[i * 4] = cx + (float) (r1 * Math.cos(a1));
			p[i * 4 + 1] = cy + (float) (r1 * Math.sin(a1));
			p[i * 4 + 2] = cx + (float) (r2 * Math.cos(a2));
			p[i * 4 + 3] = cy + (float) (r2 * Math.sin(a2));
		}
		canvas.drawLines(p, 0, (n - 1) * 4, mPaint);
	}
}
