package cn.drarorix.core.lib.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

/**
 * Applies the phone's screen state while it projects: the orientation lock (locker 1 free,
 * 2 landscape, 3 portrait, as TransManager.SETTING_TRANSROT_*), keeping the screen awake
 * (pad wake) and the dimmed brightness. While disabled, the lock and the wake lock are released.
 * The sensor scanner restores the brightness when the dimmed phone is picked up.
 */
public class ScreenStateSetter {

	private static final float PICK_UP_ACCELERATION = 3.0f;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final WindowManager windowManager;
	private final PowerManager.WakeLock wakeLock;

	private boolean enabled;
	private boolean padWake;
	private int locker = 1;
	private View lockerView;
	private int originalBrightness = -1;
	private boolean scanning;

	private final SensorEventListener pickUpListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0], y = event.values[1], z = event.values[2];
			float motion = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
			if (motion > PICK_UP_ACCELERATION) {
				setBrightnessOriginal();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public ScreenStateSetter(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ScreenStateSetter");
		wakeLock.setReferenceCounted(false);
	}

	public void enable() {
		enabled = true;
		post(new Runnable() {
			@Override
			public void run() {
				apply();
			}
		});
	}

	public void disable() {
		enabled = false;
		post(new Runnable() {
			@Override
			public void run() {
				apply();
			}
		});
	}

	public void setPadWake(boolean always) {
		padWake = always;
		post(new Runnable() {
			@Override
			public void run() {
				apply();
			}
		});
	}

	public void setLocker(int mode) {
		locker = mode;
		post(new Runnable() {
			@Override
			public void run() {
				apply();
			}
		});
	}

	public void setBrightnessMin() {
		ContentResolver cr = context.getContentResolver();
		if (originalBrightness < 0) {
			originalBrightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 255);
		}
		putBrightness(0);
	}

	public void setBrightnessOriginal() {
		if (originalBrightness >= 0) {
			putBrightness(originalBrightness);
			originalBrightness = -1;
		}
	}

	/**
	 * Without the write-settings permission the brightness stays as it is.
	 */
	private void putBrightness(int value) {
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
		} catch (RuntimeException e) {
			L.e("ScreenStateSetter", "putBrightness", e.getMessage());
		}
	}

	public void enableSensorScaner() {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (!scanning && sensor != null) {
			scanning = sm.registerListener(pickUpListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void disableSensorScaner() {
		if (scanning) {
			SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sm.unregisterListener(pickUpListener);
			scanning = false;
		}
	}

	/**
	 * Runs on the main looper, where the window calls must be made; ModeSwitcher's timers post here.
	 */
	public void post(Runnable r) {
		handler.post(r);
	}

	private void apply() {
		if (enabled && padWake) {
			wakeLock.acquire();
		} else if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (locker == 2) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (locker == 3) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		if (!enabled || orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			if (lockerView != null) {
				windowManager.removeView(lockerView);
				lockerView = null;
			}
			return;
		}
		// A zero-sized overlay carries the requested orientation for the whole screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(0, 0,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		lp.screenOrientation = orientation;
		try {
			if (lockerView == null) {
				lockerView = new View(context);
				windowManager.addView(lockerView, lp);
			} else {
				windowManager.updateViewLayout(lockerView, lp);
			}
		} catch (RuntimeException e) {
			// No overlay permission: the orientation stays free.
			L.e("ScreenStateSetter", "apply", e.getMessage());
			lockerView = null;
		}
	}
}
