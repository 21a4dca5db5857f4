package com.pheelicks.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.pheelicks.visualizer.renderer.Renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the sound of a playing MediaPlayer: android.media.audiofx.Visualizer captures its
 * waveform and FFT, and each added Renderer paints them.
 */
public class VisualizerView extends View {
	private byte[] mBytes, mFFTBytes;
	private final Rect mRect = new Rect();
	private Visualizer mVisualizer;
	private final List<Renderer> mRenderers = new ArrayList<Renderer>();

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Captures the audio of player (the FonePlayer's audio track object, a MediaPlayer).
	 */
	public void link(Object player) {
		release();
		if (!(player instanceof MediaPlayer))
			return;
		try {
			mVisualizer = new Visualizer(((MediaPlayer) player).getAudioSessionId());
			mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
			mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
				public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int rate) {
					mBytes = bytes;
					invalidate();
				}

				public void onFftDataCapture(Visualizer v, byte[] bytes, int rate) {
					mFFTBytes = bytes;
					invalidate();
				}
			}, Visualizer.getMaxCaptureRate() / 2, true, true);
			mVisualizer.setEnabled(true);
		} catch (RuntimeException e) {
			mVisualizer = null;
		}
	}

	public void addRenderer(Renderer renderer) {
		if (renderer != null)
			mRenderers.add(renderer);
	}

	public void clearRenderers() {
		mRenderers.clear();
	}

	public void release() {
		if (mVisualizer != null) {
			mVisualizer.release();
			mVisualizer = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mRect.set(0, 0, getWidth(), getHeight());
		for (Renderer r : mRenderers) {
			if (mBytes != null)
				r.render(canvas, mBytes, mRect);
			if (mFFTBytes != null)
				r.renderFFT(canvas, mFFTBytes, mRect);
		}
	}
}
