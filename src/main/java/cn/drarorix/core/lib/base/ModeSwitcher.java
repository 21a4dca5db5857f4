/*
 * Switches the device between phone and pad modes and keeps lock, audio, call-state and
 * foreground-home behaviour in line with the mode. Entering pad mode does the following: turns the
 * lock off, starts a keyguard poll that re-enables the lock once the keyguard is unlocked,
 * registers a call-state listener, turns the speakerphone on, saves the music volume, and starts a
 * timer that watches the top task. Leaving pad mode stops both timers, removes the listener and
 * restores the speakerphone and volume. Each real change ends with a broadcast carrying the new
 * mode. Lock changes go through enableLock to screenStateSetter.setLocker, and the timer tasks
 * hand their lock changes to screenStateSetter.post.
 */
package cn.drarorix.core.lib.base;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.drarorix.core.entity.TransCoreMessage;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.lib.utils.ScreenStateSetter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Media切换类，负责硬件和促发服务界面切换；
 * 此类有个private Timer lockTimer，pad模式下每500毫秒检测一次键盘锁是否已解除，
 * 解除后重新启用锁定
 *
 */
public class ModeSwitcher {
	public static final String MODE_PHONE = "phone";
	public static final String MODE_PAD = "pad";

	private final Context context;
	/**
	 * Only switchTo changes the mode; it starts as MODE_PHONE.
	 */
	private String mode;
	private KeyguardManager keyguardManager;
	private final ScreenStateSetter screenStateSetter;
	/**
	 * max volume of the music stream
	 */
	private final int maxVolume;
	private TransphoneConfig config;
	/**
	 * Holds the last value applied by enableLock, which ignores calls that would not change it.
	 */
	private boolean lockEnabled;
	private boolean padMode;
	/**
	 * This locker mode is applied while the lock is enabled. Mode 1 is the constructor's default
	 * and is also what enableLock(false) applies.
	 */
	private int lockMode;
	private Timer lockTimer;
	private TimerTask lockTimerTask;
	/**
	 * The music volume is read when entering pad mode and written back when leaving it.
	 */
	private int savedVolume;
	/**
	 * whether phone is in call.
	 */
	private boolean inCall;

	private OnScreenLockChangeListener screenLockListener;

	private Intent homeIntent;

	/**
	 * interval (in millisecond) of monitoring top activity in pad mode,
	 * values up to 100 become 100ms, values from 3000 become 3000ms,
	 * values &lt;= 0 use 1000ms and toggle the lock instead of restarting the home.
	 */
	private int homeCycleInterval = 500;
	/**
	 * The period is fixed when the monitor starts, but each tick reads homeCycleInterval again. So
	 * setHomeCycle changes the lock-toggle versus home-restart choice at once, but changes the
	 * period only at the next switch to pad.
	 */
	private Timer homeTimer;
	private TimerTask homeTimerTask;

	/**
	 * this listener  used to control  phone hand free state
	 */
	private PhoneStateListener phoneStateListener = new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Log.i("ModeSwitcher", "Phone call state=" + state + " number=" + incomingNumber);
			// This listener is registered only while in pad mode. Ringing turns screenStateSetter
			// off and idle turns it back on, while off-hook only sets inCall.
			switch (state) {
	
			case TelephonyManager.CALL_STATE_IDLE:
				L.v("ModeSwitcher", "onCallStateChanged", "CALL_STATE_IDLE");
				inCall = false;
				screenStateSetter.enable();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:	
				L.v("ModeSwitcher", "onCallStateChanged", "CALL_STATE_OFFHOOK");
				inCall = true;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				L.v("ModeSwitcher", "onCallStateChanged", "CALL_STATE_RINGING");
				inCall = true;
				screenStateSetter.disable();
				break;			
			}
		}
	};

	public void setTransHomeIntent(Intent intent) {
		this.homeIntent = intent;
	}
	public ModeSwitcher(Context context) {
		this.context = context;
		screenStateSetter = new ScreenStateSetter(context);
		mode = MODE_PHONE;
		lockEnabled = true;
		lockMode = 1;
		padMode = false;
		lockTimer = null;
		lockTimerTask = null;
		inCall = false;
		keyguardManager = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
		final AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// Read once here, this maximum is the top of the range updateVolume scales into.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		homeIntent = null;
	}

	/**
	 * 设置配置
	 * 
	 * @param config
	 *            配置
	 */
	public void setConfig(TransphoneConfig config) {
		this.config = config;
	}

	/**
	 * 设定是否PAD休眠时保持唤醒。
	 * 
	 * @param always
	 *            是否保持
	 */
	public void setPadWake(boolean always) {
		screenStateSetter.setPadWake(always);
	}

	public void setLockMode(int mode) {
		L.v("ModeSwitcher", "setLockMode", "start mode=" + mode);
		lockMode = mode;
		screenStateSetter.enable();
		// The mode is applied at once even when lockEnabled is false; enableLock(true) applies it
		// again later.
		screenStateSetter.setLocker(lockMode);
	}

	public void enableLock(boolean enable) {
		// Returning on an unchanged value means the listener hears only real changes.
		if (enable == lockEnabled)
			return;
		lockEnabled = enable;
		if (enable) {
			screenStateSetter.setLocker(lockMode);
			if (screenLockListener != null)
				screenLockListener.onScreenLockChange(true);
		} else {
			screenStateSetter.setLocker(1);
			if (screenLockListener != null)
				screenLockListener.onScreenLockChange(false);
		}
	}

	/**
	 * 查找HOME列表
	 * @param context
	 * @return
	 */
	public static List<String> getHomes(Context context) {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// A package with several home activities is added once per activity; callers only test
		// membership.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * 当前界面是否home
	 * @param context
	 * @return
	 */
	public static boolean isHome(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);

		String topPackage = "";
		if (rti != null && !rti.isEmpty()) {
			topPackage = rti.get(0).topActivity.getPackageName();
			// This app's own package is never reported as home, even if it declares a home
			// activity.
			if (topPackage.equals(context.getPackageName()))
				return false;
			return getHomes(context).contains(topPackage);
		}
		return false;
	}

	public void startTransphoneApp() {
		L.v("ModeSwitcher", "startTransphoneApp", "start");
		startTransphoneHome();
	}

	public void showHome() {
		L.v("ModeSwitcher", "showHome", "start");
		startTransphoneApp();
	}

	public void startTransphoneHome() {
		TransCoreMessage transCoreMessage = new TransCoreMessage();
		transCoreMessage.what = TransCoreMessage.DEVICE_SIDE_BAR_HOME;
		// Nothing is started directly. showHome and startTransphoneApp also end in this post, so
		// the subscriber to DEVICE_SIDE_BAR_HOME decides what is shown.
		EventBus.getDefault().post(transCoreMessage);
	}

	public void dimScreen(boolean dim) {
		if (dim) {
			screenStateSetter.disableSensorScaner();
			screenStateSetter.setBrightnessOriginal();
		} else {
			screenStateSetter.setBrightnessMin();
			screenStateSetter.enableSensorScaner();
		}
	}

	/* 切换phone和pad模式 */
	public void switchTo(String newMode) {
		// Switching to the current mode does nothing and sends no broadcast.
		if (mode.equals(newMode))
			return;

		final Intent intent = new Intent("cn.transphone.utp.action.TRANSPHONE_SWITCHED");
		// Any value other than MODE_PAD, not only MODE_PHONE, takes the phone branch and is stored
		// as the mode.
		if (MODE_PAD.equals(newMode)) {

			// The lock is switched off before the poll restarts, so it comes back only after the
			// poll sees the keyguard unlocked.
			stopLockTimer();
			enableLock(false);
			screenStateSetter.enable();
			startLockTimer();

			padMode = true;
			startTransphoneApp();
			inCall = false;
			//register phone hand free state listener
			TelephonyManager tpm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			//默认使用扬声器
			audioManager.setSpeakerphoneOn(true);	
			// The volume is read after the speakerphone switch and is restored in the phone
			// branch.
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			intent.putExtra("density", "160");
			intent.putExtra("mode", MODE_PAD);
			startHomeMonitor();
		} else {

			// The home monitor and the lock poll are stopped before the call listener is removed
			// and the audio is restored.
			stopHomeMonitor();
			stopLockTimer();
			screenStateSetter.enable();

			padMode = false;

			TelephonyManager tpm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);		
			inCall = false;
			
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);	
			audioManager.setSpeakerphoneOn(false);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
			intent.putExtra("mode", MODE_PHONE);
		}
		// The mode is updated before the broadcast, so receivers that call getMode see the new
		// one.
		mode = new String(newMode);
		context.sendBroadcast(intent);

	}

	public boolean updateVolume(int volume, int transMaxVolume) {
		if (mode.equals(MODE_PAD)) {
			if(transMaxVolume == 0){
				transMaxVolume = 8;
			}
			// Integer scaling: with maxVolume 15, volume 4 and transMaxVolume 8, 15*4/8 = 7. A
			// transMaxVolume of 0 is replaced by 8 to avoid dividing by zero.
			int currentVol = maxVolume * volume / transMaxVolume;
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
			return true;
		} else
			return false;
	}

	/**
	 * 获取当前模式
	 * 
	 * @return MODE_PHONE或者MODE_PAD
	 */
	public String getMode() {
		return mode;
	}

	@Override
	protected void finalize() throws Throwable {
		// When the object is collected while still in pad mode, this undoes the speakerphone,
		// listener and volume changes.
		switchTo(MODE_PHONE);
		super.finalize();
	}

	/**
	 * pad模式下，密码解锁后，重新启动锁定定时器。
	 */
	public void keyguardUnlock() {
		// This repeats the lock sequence used on entering pad mode.
		stopLockTimer();
		enableLock(false);
		startLockTimer();
	}

	private void startLockTimer() {
		stopLockTimer();
		Log.d("ModeSwitcher", "Start Timer");
		lockTimer = new Timer();
		lockTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The keyguard check and the resulting enableLock and stopLockTimer calls run
				// through screenStateSetter.post rather than on the Timer thread.
				screenStateSetter.post(new Runnable() {
					@Override
					public void run() {
						if (!keyguardManager.isKeyguardLocked()) {
							enableLock(true);
							stopLockTimer();
						}
					}
				});
			}
		};
		// The first check runs immediately, then every 500 ms.
		lockTimer.schedule(lockTimerTask, 0, 500);
	}

	private void stopLockTimer() {
		if (null != lockTimer) {
			Log.d("ModeSwitcher", "Stop Timer");
			lockTimer.cancel();
			lockTimer = null;
		}
		if (null != lockTimerTask) {
			lockTimerTask.cancel();
			lockTimerTask = null;
		}
	}

	public void setHomeCycle(String str) {
		int x;
		// Any parse failure, including null, gives 0. That selects lock toggling and a 1000 ms
		// period.
		try { x = Integer.parseInt(str); } catch (Exception e) { x = 0; }
		homeCycleInterval = x;
	}

	private void startHomeMonitor() {
		stopHomeMonitor();
		homeTimer = new Timer();
		homeTimerTask = new TimerTask() {
			@Override
			public void run() {
				// While the keyguard is locked, a tick does nothing.
				if (!keyguardManager.isKeyguardLocked()) {
					ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
					if (rti != null && !rti.isEmpty()) {
						String className = rti.get(0).topActivity.getClassName();
						String packageName = rti.get(0).topActivity.getPackageName();
						if (getHomes(context).contains(packageName)) {
							// With an interval of 0 or less, a home app on top turns the lock off
							// and an app with one of the two listed prefixes turns it on. A
							// positive interval instead re-posts the home message whenever a home
							// app is on top.
							if (homeCycleInterval <= 0) {
								screenStateSetter.post(new Runnable() {
									@Override
									public void run() {
										enableLock(false);
									}
								});
							} else {
								startTransphoneHome();
							}
						} else if (packageName != null && (packageName.startsWith("cn.calvotia")
								|| packageName.startsWith("cn.transphone"))) {
							if (homeCycleInterval <= 0) {
								screenStateSetter.post(new Runnable() {
									@Override
									public void run() {
										enableLock(true);
									}
								});
							}
						}
					}
				}
			}
		};
		// 检测周期限制在100到3000毫秒之间，homeCycle不大于0时为1000毫秒；首次检测延迟半个周期。
		int cycle = Integer.parseInt("1000");
		if (homeCycleInterval > 0 && homeCycleInterval <= 100)
			cycle = 100;
		else if (homeCycleInterval >= 3000)
			cycle = 3000;
		else if (homeCycleInterval > 100 && homeCycleInterval < 3000)
			cycle = homeCycleInterval;
		// Examples: interval 50 gives a 100 ms period with the first tick at 50 ms. Interval 5000
		// gives 3000 ms and 1500 ms. The default 500 gives 500 ms and 250 ms.
		homeTimer.schedule(homeTimerTask, cycle / 2, cycle);
	}

	private void stopHomeMonitor() {
		if (null != homeTimer) {
			homeTimer.cancel();
			homeTimer = null;
		}
		if (null != homeTimerTask) {
			homeTimerTask.cancel();
			homeTimerTask = null;
		}
	}

	/**
	 * Only enableLock notifies this listener.
	 */
	protected void setOnScreenLockChangeListener(OnScreenLockChangeListener listener) {
		screenLockListener = listener;
	}

	protected interface OnScreenLockChangeListener {
		public void onScreenLockChange(boolean enable);
	}
}
