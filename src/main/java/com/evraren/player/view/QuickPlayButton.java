package com.evraren.player.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * The home screen's round quick-play button: its image with a ring around it showing how much of
 * the last played video was watched (0-100).
 */
public class QuickPlayButton extends ImageView {

	private static final int ANIMATION_DURATION = 1000;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRingRect = new RectF();
	private int mProgress;
	/** The part of the ring drawn now, 0-100; differs from mProgress while the ring animates. */
	private float mShownProgress;

	public QuickPlayButton(Context context) {
		this(context, null);
	}

	public QuickPlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
		mRingPaint.setColor(0xFFFF7200);
	}

	/** Sets the watched part at once, as restored at start. */
	public void setInitProgress(int progress) {
		mProgress = clamp(progress);
		mShownProgress = mProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = clamp(progress);
		mShownProgress = mProgress;
		invalidate();
	}

	/** Sweeps the ring from empty up to the watched part. */
	public void StartAnimation() {
		ValueAnimator animator = ValueAnimator.ofFloat(0, mProgress);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mShownProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private static int clamp(int progress) {
		return Math.max(0, Math.min(100, progress));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mRingPaint.getStrokeWidth() / 2;
		mRingRect.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(mRingRect, -90, 360 * mShownProgress / 100, false, mRingPaint);
	}
}
