package cn.drarorix.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import cn.drarorix.core.R;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.protocol.control.RCtrlProtocol;

/**
 * Cursor drawn in a system overlay window. It fades in on each position update and fades out 3 s
 * after the last one.
 */
public class MouseLayer {

	private View cursorView;
	WindowManager.LayoutParams cursorParams;
	private WindowManager windowManager;
	private int centerX;
	private int centerY;

	private int mouseSize;
	private int width;
	private int height;
	private int offsetY;
	private View fullScreenProbeView;
	private TransparentView transparentView;
	private int screenHeight;

	private float absX = 0;
	private float absY = 0;
	private ValueAnimator alphaAnimator;
	private float alpha = 0f;
	private RCtrlProtocol protocol;
	private MouseLayoutParams bgLayoutParams = new MouseLayoutParams(-1);
	private Context context = null;
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				L.v("MouseLayer", "handleMessage", "MSG_DISABLE_DELAY");
				disable();
				break;

			default:
				break;
			}
		}

	};
	private boolean enabled = false;
	/**动画状态**/
	int animState = -1;

	private static final QuadInterpolator fastInterpolator = new QuadInterpolator(
			QuadInterpolator.OUT);
	private static final QuadInterpolator slowInterpolator = new QuadInterpolator(
			QuadInterpolator.IN);

	/**
	 * Adds three windows: the probe, a transparent full-height view that measures the visible
	 * height, and the cursor. Only the probe's addView failure is caught.
	 */
	public MouseLayer(Context context) {

		this.context = context;
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		mouseSize = this.context.getResources().getDimensionPixelOffset(
				R.dimen.utpcore_mouse_size);
		width = 0;
		height = 0;
		addFullScreenProbe();
		L.v("MouseLayer", "MouseLayer", "name="
				+ this.context.getClass().getSimpleName());
		transparentView = new TransparentView(this.context);
		windowManager.addView(transparentView, bgLayoutParams);
		// 显示鼠标
		cursorView = new View(this.context) {
			@Override
			protected void onLayout(boolean changed, int left, int top,
					int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int oldWidth = width;
				int oldHeight = height;
				width = dm.widthPixels;
				height = dm.heightPixels;
				if (oldWidth != width || oldHeight != height) {
					// 屏幕大小改变
					updateMouseView();
				}
				centerX = width >>> 1;
				centerY = height >>> 1;
				// After a size change such as rotation, the stored position is clamped to 0..width
				// and 0..height. The cursor moves on screen only at the next layout update.
				if (cursorView != null) {
					if (MouseLayer.this.absX < 0) {
						MouseLayer.this.absX = 0;
					} else if (MouseLayer.this.absX > width) {
						MouseLayer.this.absX = width;
					}
					if (MouseLayer.this.absY < 0) {
						MouseLayer.this.absY = 0;
					} else if (MouseLayer.this.absY > height) {
						MouseLayer.this.absY = height;
					}
				}
			}
		};
		cursorView.setBackgroundResource(R.drawable.arrow);
		cursorView.setClickable(false);
		cursorView.setFocusable(false);
		cursorParams = new WindowManager.LayoutParams(mouseSize, mouseSize,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.RGBA_8888);
		// The cursor starts fully transparent until enable() fades it in.
		cursorParams.alpha = alpha;
		cursorParams.gravity = Gravity.LEFT | Gravity.TOP;
		windowManager.addView(cursorView, cursorParams);
	}

	/**通知控制端鼠标位置更新**/
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void updateMouseView() {
		L.v("MouseLayer", "updateMouseView", "start");
		L.i("MouseLayer", "updateMouseView", "offset_y=" + offsetY
				+ " mScreenHeight=" + screenHeight);
		if (protocol != null) {
			// Sends display width, visible height and the gap between them to the control side.
			protocol.updateMouseView(width, screenHeight, 0, offsetY);
		}
	}

	private void updateCursorLayout() {
		if (cursorView != null) {
			cursorParams.x = (int) absX;
			cursorParams.y = (int) absY;
			windowManager.updateViewLayout(cursorView, cursorParams);
		}
	}

	public void setProto(RCtrlProtocol protocol) {
		this.protocol = protocol;
	}

	/**
	 * 鼠标的绝对位置
	 * @param x
	 * @param y
	 */
	public void updatePostion(int x, int y) {
		L.v("MouseLayer", "updatePostion", "start x=" + x + " y=" + y);
		absX = x;
		absY = y;
		enable();
		updateCursorLayout();
		scheduleDisable();
	}

	public void postTranslate(float dx, float dy) {
	}

	public float getAbsX() {
		return absX;
	}

	public float getAbsY() {
		// Converts from visible-area to full-display coordinates. Example: display 1920, visible
		// 1848, offsetY 72, so y 500 reports 572.
		return absY + offsetY;
	}
	/**鼠标可用，显示鼠标**/
	public void enable() {
		L.v("MouseLayer", "enable", "start");
		if (enabled == false) {
			cursorParams.alpha = alpha;
			updateCursorLayout();
			enabled = true;
		}
		// animState 1 means a fade-in is running. Checking it stops every position update from
		// restarting the 80 ms fade.
		if (animState != 1 && alpha < 1f) {
			animateAlpha(true);
		}
	}
	/**鼠标使用完成，不保持显示**/
	public void disable() {
		if (animState != 2 && alpha > 0f) {
			animateAlpha(false);
		}
	}
	/**延时隐藏鼠标**/
	private void scheduleDisable() {
		L.v("MouseLayer", "scheduleDisable", "start");
		// Each update pushes the hide back to 3 s after the latest call.
		handler.removeMessages(1001);
		handler.sendEmptyMessageDelayed(1001, 3000);
	}
	/**动画显示**/
	private void animateAlpha(boolean enabled) {
		// Only one animator may write alpha. The new one starts from the current alpha, so a fade
		// reverses without a jump.
		if (alphaAnimator != null && alphaAnimator.isStarted()) {
			alphaAnimator.cancel();
		}
		if (enabled) {
			animState = 1;
			alphaAnimator = ValueAnimator.ofFloat(alpha, 1f);
			alphaAnimator.setDuration(80);
		} else {
			animState = 2;
			alphaAnimator = ValueAnimator.ofFloat(alpha, 0f);
			alphaAnimator.setDuration(800);
		}
		alphaAnimator.setInterpolator(fastInterpolator);
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				alpha = (Float) valueAnimator.getAnimatedValue();
				if (cursorView != null) {
					cursorParams.alpha = alpha;
					windowManager.updateViewLayout(cursorView, cursorParams);
				}
			}
		});
		alphaAnimator.addListener(new AnimatorListenerAdapter() {
			// Android calls onAnimationEnd after onAnimationCancel. The flag keeps a cancelled
			// animator from resetting animState, which its replacement has already set.
			boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					animState = -1;
				}
			}
		});
		alphaAnimator.start();
	}
	/**取消全屏显示鼠标**/
	public void destroy() {
		if (cursorView != null) {
			windowManager.removeView(cursorView);
			cursorView = null;
		}
		if (fullScreenProbeView != null) {
			windowManager.removeView(fullScreenProbeView);
			fullScreenProbeView = null;
		}
		if (transparentView != null) {
			windowManager.removeView(transparentView);
			transparentView = null;
		}
	}

	public void post(Runnable action) {
		if (cursorView != null) {
			cursorView.post(action);
		}
	}

	/**全屏显示鼠标区分状态栏和导航条**/
	private void addFullScreenProbe() {
		try {
			WindowManager.LayoutParams probeParams = new WindowManager.LayoutParams(
					1, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSPARENT);
			probeParams.gravity = Gravity.LEFT | Gravity.TOP;
			fullScreenProbeView = new View(context);
			fullScreenProbeView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The probe is 1 px wide and full height. If its height equals either
							// display dimension, the window counts as full screen and offsetY is
							// reset to 0. Either dimension matches, so this holds in both
							// orientations.
							DisplayMetrics dm = new DisplayMetrics();
							windowManager.getDefaultDisplay().getMetrics(dm);
							
							int probeHeight = fullScreenProbeView.getHeight();
							if (probeHeight != dm.widthPixels
									&& probeHeight != dm.heightPixels) {
								Log.d("MouseLayer", "not FullScreen");
							} else {
								offsetY = 0;
								Log.d("MouseLayer", "isFullScreen");
							}
						}
					});
			windowManager.addView(fullScreenProbeView, probeParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private float mouseSpeed = 1f;

	public void setMouseSpeed(float f) {
		this.mouseSpeed = f;
		Log.d("MouseLayer", "MouseLayer.setMouseSpeed " + f);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**透明视图，用来监听屏幕大小改变**/
	class TransparentView extends View {
		public TransparentView(Context context) {
			super(context);
			setBackgroundResource(R.color.utpcore_transparent);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			screenHeight = getMeasuredHeight();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Display height minus the height this view received, e.g. 1920 − 1848 = 72 px taken
			// by status or navigation bars.
			offsetY = dm.heightPixels - getMeasuredHeight();
			updateMouseView();
			L.v("CustomView", "onLayout", "height=" + getMeasuredHeight()
					+ " mOffsetY=" + offsetY);
		}
	}

	class MouseLayoutParams extends WindowManager.LayoutParams {
		public MouseLayoutParams(int orientation) {
			super(1, MATCH_PARENT, TYPE_SYSTEM_OVERLAY,
					FLAG_FULLSCREEN | FLAG_NOT_FOCUSABLE,
					PixelFormat.RGBX_8888);
			// Keeps the screen on while the layer exists. Brightness −1 follows the user setting,
			// and orientation −1 leaves it unspecified.
			flags |= FLAG_KEEP_SCREEN_ON;
			alpha = 0f;
			gravity = Gravity.TOP;
			screenOrientation = orientation;
			screenBrightness = -1f;
		}
	}
}
