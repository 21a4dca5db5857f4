package com.evraren.player.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evraren.player.R;

/**
 * Loading indicator: draws a {@link ColorBallProgressDrawable} spinning while the view is shown.
 */
public class ColorBallProgressView extends View {

	private ColorBallProgressDrawable mDrawable;

	public ColorBallProgressView(Context context) {
		this(context, null);
	}

	public ColorBallProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorBallProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDrawable = new ColorBallProgressDrawable(BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_image_fox_tail), 0);
		mDrawable.setCallback(this);
	}

	@Override
	protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
		return who == mDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mDrawable.setBounds(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mDrawable.draw(canvas);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		updateRunning();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateRunning();
	}

	@Override
	protected void onDetachedFromWindow() {
		mDrawable.stop();
		super.onDetachedFromWindow();
	}

	/** Spins only while attached and shown, so a hidden indicator costs no frames. */
	private void updateRunning() {
		if (getWindowToken() != null && isShown()) {
			mDrawable.start();
		} else {
			mDrawable.stop();
		}
	}
}
