package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform as a line across the middle, drawn with the flash paint when the sound is loud.
 */
public class LineRenderer extends Renderer {
	private final Paint mPaint, mFlashPaint;
	private final boolean mCycleColor;
	private float mAmplitude;

	public LineRenderer(Paint paint, Paint flashPaint, boolean cycleColor) {
		mPaint = paint;
		mFlashPaint = flashPaint;
		mCycleColor = cycleColor;
	}

	@Override
	protected void onRender(Canvas canvas, byte[] wave, Rect rect) {
		if (mCycleColor)
			cycleColor(mPaint);
		int n = wave.length;
		float[] p = points(n * 4);
		float amp = 0;
		for (int i = 0; i < n - 1; i++) {
			float v1 = (byte) (wave[i] + 128), v2 = (byte) (wave[i + 1] + 128);
			amp += Math.abs(v1);
			p[i * 4] = rect.width() * i / (float) (n - 1);
			p[i * 4 + 1] = rect.height() / 2f + v1 * (rect.height() / 3f) / 128;
			p[i * 4 + 2] = rect.width() * (i + 1) / (float) (n - 1);
			p[i * 4 + 3] = rect.height() / 2f + v2 * (rect.height() / 3f) / 128;
		}
		mAmplitude = n > 1 ? amp / (n - 1) : 0;
		canvas.drawLines(p, 0, (n - 1) * 4, mAmplitude > 20 ? mFlashPaint : mPaint);
	}
}
