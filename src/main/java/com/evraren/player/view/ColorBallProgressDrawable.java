/*
 * Draws a bitmap scaled to fit the canvas and rotated about the canvas centre, and spins it
 * continuously while started. An ObjectAnimator drives the angle through mAngleProperty, whose
 * setter stores the value and calls invalidateSelf so that draw repaints with the new rotation.
 * start and stop check mRunning, so the animator is only started or cancelled when the running
 * state actually changes.
 */
package com.evraren.player.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.Property;

public class ColorBallProgressDrawable extends Drawable implements Animatable {
	private static final Interpolator ANGLE_INTERPOLATOR = new CustomLinearInterpolator();
	
	private static final int ANGLE_ANIMATOR_DURATION = 1200;

    private final RectF fBounds = new RectF();
	
	private Paint mPaint;
	private ObjectAnimator mObjectAnimatorAngle;
	private boolean mRunning;
	
	private float mCurrentGlobalAngle;
	
	private float mBorderWidth;
	private Bitmap mBitmap;
	private Matrix mMatrix;
	
	public ColorBallProgressDrawable(Bitmap bitmap, float borderWidth) {
		this.mBorderWidth = borderWidth;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(borderWidth);
		mBitmap = bitmap;
		mMatrix = new Matrix();
		setupAnimations();
	}

	@Override
	public void draw(Canvas canvas) {
		mMatrix.reset();
		float vw = canvas.getWidth();
		float vh = canvas.getHeight();
		float hvw = vw / 2f;
		float hvh = vh / 2f;
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		// The smaller ratio is used for both axes so the whole bitmap fits without distortion: a
		// 100×50 bitmap on a 300×300 canvas gets scale 3 and is drawn at 300×150.
		float s1x = vw / bw;float s1y = vh / bh;
		if(!(s1x < s1y)){
			s1x = s1y;
		}
		mMatrix.postScale(s1x, s1x);
		// Shifting by minus half the canvas, rotating and shifting back rotates about the canvas
		// centre; the scaled bitmap sits at the top-left, so this is also its own centre only when
		// it fills the canvas.
		mMatrix.postTranslate(-hvw, -hvh);
		mMatrix.postRotate(mCurrentGlobalAngle);
		mMatrix.postTranslate(hvw, hvh);
		// Alpha and colour filter set through setAlpha and setColorFilter reach the bitmap through
		// this paint.
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Insets by half the border width plus half a pixel: bounds 0 to 100 with a 4 px border
		// give 2.5 to 97.5.
		fBounds.left = bounds.left + mBorderWidth / 2f + 0.5f;
        fBounds.right = bounds.right - mBorderWidth / 2f - 0.5f;
        fBounds.top = bounds.top + mBorderWidth / 2f + 0.5f;
        fBounds.bottom = bounds.bottom - mBorderWidth / 2f - 0.5f;
	}
	

    private void setupAnimations() {
		// With only one value given, the animation starts from the angle read through
		// mAngleProperty when it begins and runs to 720 degrees (two turns) in 1200 ms; RESTART
		// jumps back to that start value on every cycle.
		mObjectAnimatorAngle = ObjectAnimator.ofFloat(this, mAngleProperty, 720f);
		mObjectAnimatorAngle.setInterpolator(ANGLE_INTERPOLATOR);
		mObjectAnimatorAngle.setDuration(ANGLE_ANIMATOR_DURATION);
		mObjectAnimatorAngle.setRepeatMode(ObjectAnimator.RESTART);
		mObjectAnimatorAngle.setRepeatCount(ObjectAnimator.INFINITE);
		
	}
    
    @Override
	public void start() {
    	if (!isRunning()) {
            mRunning = true;
            mObjectAnimatorAngle.start();
            invalidateSelf();
        }
    	
	}

	@Override
	public void stop() {
		if (isRunning()) {
            mRunning = false;
            // cancel leaves mCurrentGlobalAngle at its last value, so the stopped drawable keeps
            // that rotation.
            mObjectAnimatorAngle.cancel();
            invalidateSelf();
        }
		
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	public void setCurrentGlobalAngle(float currentGlobalAngle) {
		mCurrentGlobalAngle = currentGlobalAngle;
        invalidateSelf();
	}
	
	public float getCurrentGlobalAngle() {
		return mCurrentGlobalAngle;
	}
	
	/**
	 * Instance field initialisers run before the constructor body, so this is already set when
	 * setupAnimations uses it.
	 */
	private Property<ColorBallProgressDrawable, Float> mAngleProperty = new Property<ColorBallProgressDrawable, Float>(Float.class,"angle") {
		@Override
		public Float get(ColorBallProgressDrawable object) {
			return object.getCurrentGlobalAngle();
		}

		@Override
		public void set(ColorBallProgressDrawable object, Float value) {
			object.setCurrentGlobalAngle(value);
		}
	};

	public static class CustomLinearInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float t) {
			// Two straight segments that meet at 1/3: t=0.25 gives 1/6, t=0.5 gives 1/3 from
			// either branch, and t=1 gives 1. Over 0 to 720 degrees, the first 600 ms turn 240
			// degrees and the last 600 ms turn 480, so the spin doubles its speed halfway through
			// each cycle.
			return t < 0.5f ? t * 2 / 3 : ((t - 0.5f) * 2 + 0.5f) * 2 / 3;
		}
	}

}
