/*
 * Runs as a long-lived Android service that owns a TransServer and its manager service, and turns
 * the server's numbered events into broadcasts, EventBus messages, system dialogs and an ongoing
 * notification. It also keeps overlay windows (a sidebar or a small circle) and a taskbar layer in
 * step with connection state and saved modes. onCreate builds and starts the server, fetches the
 * manager, and then initData registers one receiver and starts a one-second home-screen poll on
 * floatWindowHandler; onStartCommand reloads options and applies the lock and unlock orientation
 * requests that the receiver sends back to the service. Device callbacks enter through
 * onTransEvent, which dispatches to onStateChanged, onBatteryChanged and the other handlers;
 * floatWindowMode, taskbarMode, destroyed and floatView are shared by these handlers, the poll and
 * the hide messages. onDestroy marks the service destroyed before it removes overlays and releases
 * the manager and server.
 */
package cn.drarorix.core.api;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.drarorix.core.R;
import cn.drarorix.core.entity.TransCoreMessage;
import cn.drarorix.core.lib.TransServer;
import cn.drarorix.core.lib.base.ModeSwitcher;
import cn.drarorix.core.lib.base.TransManagerService;
import cn.drarorix.core.lib.store.SharedPreferenceModule;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.other.PreferenceUtil;
import cn.drarorix.core.protocol.ITransDevice;
import cn.drarorix.core.widget.RecentListLayer;
import cn.drarorix.core.widget.SuperToast;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TransService extends Service implements TransServer.TransEventListener {

	/**
	 * Action and extra names for broadcasts; the service itself sends ACTION_STATE_CHANGED,
	 * ACTION_RATE_CHANGED, ACTION_DEVICE_STATE_CHANGED and ACTION_BRIGHTNESS, and handles
	 * ACTION_UPDATE_CONFIG as a start-command action.
	 */
	public static final String ACTION_STATE = "cn.transphone.utp.action.STATE";
	public static final String EXTRA_STATE = "state";
	public static final String EXTRA_RATE = "rate";
	/**
	 * Carries the device address in ACTION_STATE_CHANGED, added only when the new state is 1.
	 */
	public static final String EXTRA_CALVOTIA = "calvotia";
	public static final String EXTRA_BATTERY_LEVEL = "level";
	public static final String EXTRA_BRIGHTNESS_LEVEL = "level";
	/**
	 * Start-command extra for ACTION_UPDATE_CONFIG; the receiver fills it with "landscape" or
	 * "free".
	 */
	public static final String EXTRA_TRANSROT = "transrot";

	public static final String ACTION_LOG = "cn.transphone.utp.action.LOG";
	public static final String EXTRA_LOG = "log";

	public static final String ACTION_STATE_CHANGED = "cn.transphone.utp.action.STATE_CHANGED";
	public static final String DISCONNECTION_BROADCAST = "calvotia_disconnection_broadcast";
	public static final String ACTION_RATE_CHANGED = "cn.transphone.utp.action.RATE_CHANGED";
	public static final String ACTION_UPDATE_CONFIG = "cn.transphone.utp.action.UPDATE_CONFIG";
	public static final String ACTION_CHECK = "cn.transphone.utp.action.CHECK";
	public static final String ACTION_BATTERY_CHANGED = "cn.transphone.utp.action.BATTERY_CHANGED";
	public static final String ACTION_BATTERY_LEVEL_CHANGED = "battery_level_changed";
	public static final String ACTION_BRIGHTNESS = "brightness";
	public static final String ACTION_SCREEN_BRIGHTNESS = "cn.transphone.utp.action.SCREEN_BRIGHTNESS";
	public static final String ACTION_DEVICE_STATE_CHANGED = "cn.transphone.utp.action.DEVICE_STATE_CHANGE";
	public static final String ACTION_START_ECHO = "cn.transphone.utp.action.START_ECHO";
	public static final String ACTION_STOP_ECHO = "cn.transphone.utp.action.STOP_ECHO";
	public static final String ACTION_ECHO_TEXT = "cn.transphone.utp.action.ECHO_TEXT";
	public static final String ACTION_GET_ECHO_TEXT = "cn.transphone.utp.action.GET_ECHO_TEXT";
	public static final String PAIRED_BLUETOOTH_DEVICE_CHANGED = "paired_changed";
	public static final String ACTION_CANCEL_PAIRED = "cn.transphone.utp.action.CANCEL_PAIRED";
	public static final String ACTION_SELECT_PAIRED = "cn.transphone.utp.action.SELECT_PAIRED";
	public static final String ACTION_START_HOME = "cn.transphone.utp.action.STARTHOME";

	/**
	 * Broadcasts that the receiver turns into ACTION_UPDATE_CONFIG start requests for the service
	 * itself.
	 */
	public static final String NOTIFICATION_CLICK_LOCK = "cn.transphone.utp.action.NOTIFICATION_CLICK_LOCK";
	public static final String NOTIFICATION_CLICK_UNLOCK = "cn.transphone.utp.action.NOTIFICATION_CLICK_UNLOCK";

	/**
	 * Mode names; getTransphoneModeInternal reports TRANSPHONE_MODE_PHONE once the server has been
	 * released.
	 */
	public static final String TRANSPHONE_MODE_PHONE = "phone";
	public static final String TRANSPHONE_MODE_PAD = "pad";
	public static final String TRANSPHONE_MODE_PC = "pc";

	public static final boolean OPTION_BATTERY = true;
	private NotificationManager notificationManager;
	/**
	 * Last state sent in ACTION_STATE_CHANGED; updateTransState broadcasts only when a new state
	 * differs from it.
	 */
	private int transState;
	/**
	 * Last value reported by EVENT_MIRACAST_RATE; onCreate starts it at 5.
	 */
	private int rate;
	/**
	 * Snapshot of the previous configuration, used as the baseline for the diff logged on
	 * CONFIGURATION_CHANGED.
	 */
	private Configuration lastConfiguration;

	/**
	 * One receiver instance, registered for seven actions in initData and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver receiver;

	/**
	 * Set in onCreate; the home-screen poll passes it to ModeSwitcher.isHome.
	 */
	private static TransService sInstance = null;
	/**
	 * Fetched from transServer in onCreate and nulled in onDestroy; only some callers check it for
	 * null, so the getters that dereference it directly assume the service is still alive.
	 */
	private TransManagerService managerService;

	public boolean mShowNotification;
	private TransServer transServer;
	/**
	 * Saved rotation, persisted under the "transrot" preference; the poll forces it back to 1
	 * whenever the home screen is showing.
	 */
	private int transOrientation;
	private boolean padAwake;
	private float mouseSpeed;

	/**
	 * Latest level passed to onBatteryChanged; the ACTION_BATTERY_CHANGED handler reads it to
	 * decide on the low-battery dialog.
	 */
	private int batteryLevel;
	/**
	 * Threshold for repeating the low-battery dialog: 0 means no warning yet in the current low
	 * spell, otherwise a multiple of 5 at or below which the next warning shows.
	 */
	private int lowPowerLevel;
	/**
	 * Bit 0 set selects the plain notification layouts; loaded from the "notificationflags" server
	 * setting.
	 */
	private int notificationFlags = 0;
	/**
	 * Shared id, so notify and cancel always address the same ongoing notification.
	 */
	public static final int ONGOING_NOTIFICATION = 0x111;

	private String defaultAddress;
	/**
	 * Null until a search-start event creates it; search results that arrive before that are not
	 * kept.
	 */
	private ArrayList<ITransDevice> searchResults = null;
	private ArrayAdapter<String> deviceAdapter = null;
	private Intent appIntent;
	private Intent homeIntent;
	private Intent notificationIntent;
	/**
	 * Cleared in onCreate and set in onDestroy; the poll, updateFloatWindow and updateTaskbar read
	 * it to stop showing overlays during teardown.
	 */
	private boolean destroyed;

	/**
	 * Returns the service most recently created, or null before any onCreate has run.
	 */
	public static TransService getInstance() {
		return sInstance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; returning null gives binding clients no interface.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		L.v("TransService", "onCreate", "start");
		// EventBus throws when a subscriber registers twice, so registration is guarded.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		destroyed = false;
		// Published before initData schedules the poll that reads it.
		sInstance = this;
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		transState = 0;
		// A copy is kept because the Resources configuration object is updated in place.
		lastConfiguration = new Configuration(getResources().getConfiguration());

		// The service, which implements TransServer.TransEventListener, is handed to the server,
		// and "homecycle" is set to "0" before start().
		transServer = new TransServer(this, this);
		transServer.setSetting("homecycle", "0");
		transServer.start();

		// initData dereferences managerService, so the manager must be fetched before initData
		// runs.
		managerService = transServer.getCalvotiaManager();
		initData();
		rate = 5;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.v("TransService", "onStartCommand", "start");
		// Every start request, including the notification's content intent, reloads the intents,
		// saved modes and server settings first.
		initTransManagerOption();
		// The notification's lock and unlock taps arrive here as ACTION_UPDATE_CONFIG.
		if (intent != null && ACTION_UPDATE_CONFIG.equals(intent.getAction())) {
			// The extra is compared with TransServer's landscape constant; any other value,
			// including a missing extra, selects free rotation.
			setTransOrientation(TransServer.SETTING_TRANSROT_LANDSCAPE.equals(intent.getStringExtra(EXTRA_TRANSROT))
					? TransManager.SETTING_TRANSROT_LANDSCAPE : TransManager.SETTING_TRANSROT_FREE);
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	public void initTransManagerOption() {
		// The three intents come from TransManager.sCalvotiaManager, and the home intent is also
		// handed to the manager service for its own use.
		notificationIntent = TransManager.sCalvotiaManager.notificationHomeIntent;
		appIntent = TransManager.sCalvotiaManager.sideBarMyAppIntent;
		homeIntent = TransManager.sCalvotiaManager.sideBarHomeIntent;
		managerService.mHomeIntent = homeIntent;
		// Defaults when nothing is saved: rotation 1, float window mode 0, taskbar mode 0.
		transOrientation = SharedPreferenceModule.getInstance().getInt("transrot", 1);
		L.v("TransService", "initTransManagerOption", "mTransrot=" + transOrientation);
		floatWindowMode = SharedPreferenceModule.getInstance().getInt("floatwin", 0);
		L.v("TransService", "initTransManagerOption", "mFloatwin=" + floatWindowMode);
		taskbarMode = SharedPreferenceModule.getInstance().getInt("taskbar", 0);

		// A setting that does not parse as an integer leaves notificationFlags at its previous
		// value, which is 0 at first.
		try {
			notificationFlags = Integer.parseInt(transServer.getSetting("notificationflags"));
		} catch (NumberFormatException ex) {
			// ignore
		}

		// A setting that does not parse as a float leaves mouseSpeed at its previous value.
		try {
			mouseSpeed = Float.parseFloat(transServer.getSetting("mousespeed"));
		} catch (NumberFormatException ex) {
			// ignore
		}
	}

	/**
	 * Called once from onCreate; it starts the home-screen poll, picks a default device, registers
	 * the receiver and asks the server for support data on a worker thread.
	 */
	private void initData() {
		L.v("TransService", "initData", "start");
		// Polls once a second; while on the home screen, orientation and overlays are reset.
		floatWindowHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// On the home screen, rotation returns to 1 and both overlay modes are switched
				// off. The sidebar and taskbar stay gone until a USB event or a reload of options
				// turns them on again.
				if (ModeSwitcher.isHome(TransService.sInstance)) {
					if (TransService.this.transOrientation != 1) {
						TransService.this.transOrientation = 1;
						TransService.this.setTransOrientation(transOrientation);
					}
					TransService.this.taskbarMode = TransManager.SETTING_TASKBAR_NONE;
					TransService.this.floatWindowMode = TransManager.SETTING_FLOATWIN_NONE;
					TransService.this.updateFloatWindow();
					TransService.this.updateTaskbar();
				}
				// Re-posting stops once destroyed is set, so the poll ends after onDestroy.
				if (!destroyed) {
					floatWindowHandler.postDelayed(this, 1000);
				}
			}
		}, 1000);
		// EVENT_SUPPORT_REPORT later overwrites this with the reported value.
		supportState = 0;
		Log.d("TransService", "init() mFloatwin = " + floatWindowMode);
		// With no default but at least one paired device, the first device becomes the default;
		// with no devices, no default is set.
		if (managerService.getDefault() == null) {
			if (managerService.getCount() > 0) {
				managerService.setDefault(managerService.get(0));
			}
		}

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("cn.transphone.utp.action.TRANSPHONE_SWITCHED")) {

					if ((TransService.this.getDevice(TransService.this.getCurrentIndexInternal()) != null)
							&& (TransService.this.getDevice(TransService.this.getCurrentIndexInternal()).getState() != 0)) {
						if (TransService.this.getDevice(TransService.this.getCurrentIndexInternal()).getState() == 4) {

						}
					}
					// Whatever state the current device is in, a TRANSPHONE_SWITCHED broadcast is
					// relayed to listeners as ACTION_DEVICE_STATE_CHANGED.
					Intent dIntent = new Intent();
					dIntent.setAction(ACTION_DEVICE_STATE_CHANGED);
					TransService.this.sendBroadcast(dIntent);
				} else if (action.equals("android.intent.action.CONFIGURATION_CHANGED")) {

					// The DISPLAY size changes on configuration change.
					Configuration cfg = TransService.this.getResources().getConfiguration();
					// The diff is only logged; the hex mask lists the configuration fields that
					// changed since the last snapshot.
					int diff = cfg.diff(lastConfiguration);
					Log.d("TransService", "CONFIGURATION CHANGED " + cfg.screenWidthDp + "X" + cfg.screenHeightDp + " DIFF "+ String.format("%x", diff));
					lastConfiguration = new Configuration(cfg);

				} else if (action.equals("android.intent.action.SCREEN_OFF")) {

					Log.d("TransService", "SCREEN OFF");
				} else if (action.equals("android.intent.action.SCREEN_ON")) {

					Log.d("TransService", "SCREEN ON");
				} else if (action.equals(NOTIFICATION_CLICK_LOCK)) {

					// The service starts itself with ACTION_UPDATE_CONFIG so that onStartCommand
					// applies landscape rotation; the unlock branch below does the same with
					// "free".
					Intent req = new Intent(TransService.this, TransService.class);
					req.setAction(ACTION_UPDATE_CONFIG);
					req.putExtra(EXTRA_TRANSROT, "landscape");
					TransService.this.startService(req);
				} else if (action.equals(NOTIFICATION_CLICK_UNLOCK)) {

					Intent req = new Intent(TransService.this, TransService.class);
					req.setAction(ACTION_UPDATE_CONFIG);
					req.putExtra(EXTRA_TRANSROT, "free");
					TransService.this.startService(req);

				} else if (action.equals(ACTION_BATTERY_CHANGED)) {
					// The dialog is considered only for a level below 20 with a known device that
					// is not charging; every other case falls to the reset branch.
					boolean showLowPower = false;
					ITransDevice td = TransService.this.getDevice();
					if ((batteryLevel < 20) && (td != null) && (!td.isCharging())) {
						// Example: 17 with threshold 0 warns and sets the threshold to (16/5)*5 =
						// 15. Then 16 stays silent, 15 warns and sets 10, 14 to 11 stay silent, 10
						// warns and sets 5, and from 9 down every reading warns.
						if (lowPowerLevel == 0) {
							showLowPower = true;
							lowPowerLevel = ((batteryLevel - 1) / 5);
							lowPowerLevel *= 5;
						} else if ((batteryLevel < 10) || (batteryLevel <= lowPowerLevel)) {
							showLowPower = true;
							lowPowerLevel = ((batteryLevel - 1) / 5);
							lowPowerLevel *= 5;
						}

						if (showLowPower) {
							// Any earlier dialog is dismissed and dropped, so at most one
							// low-battery dialog is on screen.
							if (lowBatteryDialog != null) {
								if (lowBatteryDialog.isShowing()) {
									lowBatteryDialog.dismiss();
								}
								lowBatteryDialog = null;
							}
							lowBatteryDialog = new Dialog(TransService.this, R.style.dialog);
							lowBatteryDialog.getWindow().setContentView(R.layout.utpcore_dialog);
							Button dialogOkButton = (Button)lowBatteryDialog.findViewById(R.id.button_low_power);
							dialogOkButton.setOnClickListener(new android.view.View.OnClickListener() {
								public void onClick(View v) {
									lowBatteryDialog.dismiss();
								}
							});
							// A service has no activity window token, so the window is typed
							// TYPE_SYSTEM_ALERT to let the dialog appear over other apps.
							lowBatteryDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							lowBatteryDialog.show();
						}
					} else {
						// While charging, above 20 or with no device, the threshold resets, so the
						// next drop below 20 warns straight away.
						lowPowerLevel = 0;
						if ((lowBatteryDialog != null) && (lowBatteryDialog.isShowing())) {
							lowBatteryDialog.dismiss();
						}
						lowBatteryDialog = null;
					}
				}

			}
		};

		// Registering the same receiver again adds each filter to it, and the single
		// unregisterReceiver call in onDestroy removes all seven.
		registerReceiver(receiver, new IntentFilter("cn.transphone.utp.action.TRANSPHONE_SWITCHED"));
		registerReceiver(receiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
		registerReceiver(receiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
		registerReceiver(receiver, new IntentFilter("android.intent.action.SCREEN_ON"));
		registerReceiver(receiver, new IntentFilter(NOTIFICATION_CLICK_UNLOCK));
		registerReceiver(receiver, new IntentFilter(NOTIFICATION_CLICK_LOCK));
		registerReceiver(receiver, new IntentFilter(ACTION_BATTERY_CHANGED));

		// The support query runs off the main thread; Looper.prepare gives that thread a looper,
		// which Android requires before a Handler can be created on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				transServer.updateSupport();
			}
		}).start();
	}

	/**
	 * The value is persisted before it is forwarded, so it is saved even when the manager is
	 * already gone.
	 */
	public void setTransOrientation(int transOrientation) {
		this.transOrientation = transOrientation;
		SharedPreferenceModule.getInstance().setInt("transrot", this.transOrientation);
		if (managerService != null) {
			managerService.setTransOrientation(transOrientation);
		} else {
			L.e("TransService", "setTransOrientation", "mCalvotiaManagerService=null");
		}
	}

	public void updateBrightnessSetting(boolean enabled) {
		if (managerService != null) {
			managerService.updateBrightnessSetting(enabled);
		} else {
			L.e("TransService", "setTransOrientation", "mCalvotiaManagerService=null");
		}
	}

	private float getMouseSpeed() {
		return this.mouseSpeed;
	}

	/**
	 * Float.compare makes the check exact, so the server setting is written only on a real change;
	 * the method returns true in every case.
	 */
	private boolean applyMouseSpeed(float scale) {
		Log.d("TransService", "setMouseSpeedInternal " + scale);
		if (Float.compare(this.mouseSpeed, scale) != 0) {
			this.mouseSpeed = scale;
			this.transServer.setSetting("mousespeed", String.valueOf(this.mouseSpeed));
		}
		return true;
	}

	/**
	 * Stores the flag and then refreshes the notification and both overlays.
	 */
	private boolean setPadAwake(boolean awake) {
		this.padAwake = awake;
		this.notifyConfigChanged();
		return true;
	}

	/**
	 * Re-applies the notification, sidebar and taskbar from the current fields; nothing is
	 * reloaded from settings.
	 */
	public void notifyConfigChanged() {
		this.updateNotification();
		this.updateFloatWindow();
		this.updateTaskbar();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void onDestroy() {
		super.onDestroy();
		L.v("TransService", "onDestroy", "start");

		// Set first so the update calls below and the polling Runnable see the service as shutting
		// down. Overlays are removed, a pending sidebar hide goes with them (it would show the
		// circle again), the taskbar layer is disabled, and the poll stops re-posting.
		this.destroyed = true;
		resetWindows();
		floatWindowHandler.removeMessages(MSG_WHAT_HIDE_WINDOW);
		// The mode switch and disconnect use the server and manager while they still exist.
		// Nulling them afterwards is what the null checks in isMiracastConnected,
		// getTransphoneModeInternal and the STATE_NONE branch rely on.
		transServer.switchToMode("phone");
		managerService.disconnect();
		managerService = null;
		transServer.close();
		transServer = null;
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// Removes the receiver from all seven actions it was registered for.
		unregisterReceiver(receiver);
		receiver = null;

		PreferenceUtil.write(getApplicationContext(), "float_window_key", false);
		// Drops foreground status and removes its notification, if the service was in the
		// foreground.
		stopForeground(true);
	}

	/**
	 * EventBus calls this on the main thread for each posted TransCoreMessage; the
	 * DEVICE_BATTERY_CHANGED messages this service posts itself also arrive here and match no
	 * case.
	 */
	public void onEventMainThread(TransCoreMessage event){
		switch (event.what){
			case TransCoreMessage.ITEM_USB_INSERT:
				L.v("TransService", "onEventMainThread", "ITEM_USB_INSERT");
				// After a USB insert, both overlays show only while projection is connected, as
				// decided by updateFloatWindow and updateTaskbar.
				floatWindowMode = TransManager.SETTING_FLOATWIN_PROJECTION_SHOW;
				taskbarMode = TransManager.SETTING_TASKBAR_PROJECTION_SHOW;
				updateFloatWindow();
				updateTaskbar();
				break;
			case TransCoreMessage.ITEM_USB_PULL_OUT:
				L.v("TransService", "onEventMainThread", "ITEM_USB_PULL_OUT");
				// After the plug is pulled, both overlays are switched off whatever the connection
				// state.
				floatWindowMode = TransManager.SETTING_FLOATWIN_NONE;
				taskbarMode = TransManager.SETTING_TASKBAR_NONE;
				updateFloatWindow();
				updateTaskbar();
				break;
		}
	}


	public String getTransphoneModeInternal() {
		// Reports phone mode once onDestroy has released the server.
		return transServer != null ? transServer.getMode() : TRANSPHONE_MODE_PHONE;
	}

	/**
	 * The broadcast goes out only when the state changes; for example, two STATE_VERIFIED events
	 * in a row send one broadcast. State 1 writes a -1 marker to the battery log and resets the
	 * low-battery threshold, and other states write -2. The notification is refreshed either way.
	 */
	private void updateTransState(int state, ITransDevice device) {
		String address = device.getAddress();
		if (state != this.transState) {
			this.transState = state;
			Intent intent = new Intent(ACTION_STATE_CHANGED);
			intent.putExtra(EXTRA_STATE, state);
			if (state == 1) {
				this.logBatteryLevel(-1);
				this.lowPowerLevel = 0;
				intent.putExtra(EXTRA_CALVOTIA, address);
			} else {
				this.logBatteryLevel(-2);
			}
			sendBroadcast(intent);
		}
		this.updateNotification();
	}

	/**
	 * Records the device as TransManager's active device only when object is an ITransDevice, then
	 * maps the connection state to broadcasts and overlay updates.
	 */
	public void onStateChanged(int state, int error, Object object) {
		L.i("TransService", "onStateChanged", "state=" + state + " error=" + error + " object=" + object);
		ITransDevice device = null;
		if (object instanceof ITransDevice) {
			device = (ITransDevice)object;
			TransManager.sCalvotiaManager.activeDevice = device;
		}
		switch (state) {
			case ITransDevice.STATE_VERIFIED: {
				L.i("TransService", "onStateChanged", "STATE_VERIFIED");
				updateTransState(1, device);
				// The manager's enabled flag mirrors the projection connection, and the overlays
				// and pad wake follow the same value.
				TransManager.sCalvotiaManager.enabled = isMiracastConnected();
				updateFloatWindow();
				updateTaskbar();
				updateNotification();
				managerService.setPadWake(isMiracastConnected());
				break;
			}
			case ITransDevice.STATE_NONE: {
				L.i("TransService", "onStateChanged", "STATE_NONE");
				updateTransState(0, device);
				if (lowBatteryDialog != null) {
					if (lowBatteryDialog.isShowing()) {
						lowBatteryDialog.dismiss();
					}
					lowBatteryDialog = null;
				}

				TransManager.sCalvotiaManager.enabled = isMiracastConnected();
				updateFloatWindow();
				updateTaskbar();
				updateNotification();
				// The cancel runs after the refresh, so the ongoing notification ends up removed
				// even if the refresh posted it again.
				notificationManager.cancel(ONGOING_NOTIFICATION);
				// The disconnect's own state message can arrive after onDestroy has nulled the manager.
				if (managerService == null) {
					break;
				}
				managerService.setPadWake(isMiracastConnected());
				// Rotation is reset to 1 on the manager only; the saved "transrot" preference and
				// transOrientation field are left unchanged.
				managerService.setTransOrientation(1);
				break;
			}


			case ITransDevice.STATE_DISCONNECTING:
				L.i("TransService", "onStateChanged", "STATE_DISCONNECTING");
				break;
			default:
				break;
		}
	}

	/**
	 * Stores the level for the low-battery check, copies it to the active device, appends it to
	 * the battery log and posts DEVICE_BATTERY_CHANGED on EventBus.
	 */
	public void onBatteryChanged(int level) {
		batteryLevel = level;
		if (TransManager.sCalvotiaManager.activeDevice != null) {
			TransManager.sCalvotiaManager.activeDevice.setBatteryLevel(level);
		}
		logBatteryLevel(level);
		TransCoreMessage ev = new TransCoreMessage();
		ev.what = TransCoreMessage.DEVICE_BATTERY_CHANGED;
		EventBus.getDefault().post(ev);
	}

	public void onVolumeChanged(int volume, int maxVolume) {
		// Only the current volume is passed to the toast; maxVolume is not used.
		SuperToast.makeToast(this, 0, volume);
	}

	public void onBrightnessChanged(int brightness, int maxBrightness) {
		// Sends the brightness in the "bri" extra; the maximum is not sent.
		Intent intent = new Intent();
		intent.setAction(ACTION_BRIGHTNESS);
		intent.putExtra("bri", brightness);
		sendBroadcast(intent);
	}

	public boolean isHome() {
		return transServer.isHome();
	}

	public void startEchoTest(int count) {
		transServer.startEchoTest(count);
	}

	public void stopEchoTest() {
		transServer.stopEchoTest();
	}

	public boolean isRunningEcho() {
		return transServer.isRunningEcho();
	}

	public String getStatisticsInternal() {
		// Returns null when no default device is set.
		ITransDevice td = managerService.getDefault();
		return td != null ? td.getStatistics() : null;
	}

	public void clearStatisticsInternal() {
		ITransDevice td = managerService.getDefault();
		if (td != null) {
			td.clearStatistics();
		}
	}

	public String getSupportedModelsInternal() {
		return transServer != null ? transServer.getSupportedModels() : null;
	}

	public boolean isModelSupportedInternal() {
		return transServer != null ? transServer.isModelSupported() : false;
	}

	public void update() {

	}

	public int getPairedCount() {
		return managerService.getCount();
	}

	public ITransDevice getActiveDevice() {
		return managerService.getActive();
	}


	public ITransDevice getDefaultDevice() {
		return managerService.getDefault();
	}

	/**
	 * The lookup also has a side effect: with no usable default and, say, three paired devices,
	 * device 0 becomes the default and 0 is returned. With none paired, INVALID_DEVICE_INDEX is
	 * returned and nothing changes.
	 */
	public int getCurrentIndexInternal() {
		int index = 0;
		ITransDevice device = managerService.getDefault();
		if (device != null) {
			index = managerService.get(device);
		} else {
			index = ITransDevice.INVALID_DEVICE_INDEX;
		}
		if (index == ITransDevice.INVALID_DEVICE_INDEX) {
			if (managerService.getCount() > 0) {
				managerService.setDefault(managerService.get(0));
				index = 0;
			}
		}
		return index;
	}

	public void setCurrentIndexInternal(int index) {
		// Out-of-range indexes are ignored; for example, with two paired devices, index 2 leaves
		// the default as it was.
		if ((index >= 0) && (index < managerService.getCount())) {
			managerService.setDefault(managerService.get(index));
		}
	}

	public ITransDevice getDevice() {
		return managerService.getDefault();
	}

	public ITransDevice getDevice(int index) {
		return managerService.get(index);
	}

	/**
	 * Last value reported by EVENT_SUPPORT_REPORT; initData sets it to 0.
	 */
	private int supportState;


	@Override
	public void onTransEvent(int event, int arg1, int arg2, Object object) {
		L.i("TransService", "onTransEvent", "what=" + event + " arg1=" + arg1 + " arg2=" + arg2);
		switch (event) {
			case TransServer.EVENT_STATE_CHANGED:
				L.i("TransService", "onTransEvent", "EVENT_STATE_CHANGED");
				onStateChanged(arg1, arg2, object);
				break;
			case TransServer.EVENT_DEVICE_BONDED: {
				// A positive arg1 makes the bond event a no-op.
				if (arg1 > 0) {
					break;
				}
				if ((object != null)
						&& (object instanceof ITransDevice)) {
					ITransDevice device = (ITransDevice)object;
					switch (arg2) {
						// arg2 2: if the reported device is the current default, the default is
						// re-pointed to whatever device the manager returns for defaultAddress.
						case 2: {
							if (device == managerService.getDefault()) {
								managerService.setDefault(managerService.get(defaultAddress));
							}
							break;
						}

						// arg2 0 or 1: the default is re-pointed when the device matches
						// defaultAddress, any open alertDialog is closed and the notification is
						// refreshed.
						case 0:
						case 1: {
							if (device.getAddress().equals(defaultAddress)) {
								managerService.setDefault(managerService.get(defaultAddress));
							}
							if ((device.getPaired() & 4) == 0) {

							}
							if ((alertDialog != null) && (alertDialog.isShowing())) {
								alertDialog.dismiss();
							}
							L.i(
									"TransService",
									"onTransEvent",
									"EVENT_DEVICE_BONDED. pending TRANS_DEVICE_EVENT_CONNECTED to wait DESC...");
							updateNotification();
							if (floatWindowHandler != null) {

							}
						}
					}
				}
				break;
			}
			case TransServer.EVENT_DEVICE_FOUND: {
				// A positive arg1 is an error code: 6 and 8 show message dialogs, 7 shows the
				// pairing dialog, and other codes are only logged.
				if (arg1 > 0) {
					L.e("TransService", "onTransEvent", "CLICK " + arg1);
					if (arg1 == 6) {
						showMessageDialog(TransService.this, "Bluetooth disabled");
					} else if (arg1 == 7) {
						showPairingDialog(TransService.this);
					} else if (arg1 == 8) {
						showMessageDialog(TransService.this, "Bluetooth discovery failed");
					}
				} else {
					// arg2 tracks the search: 1 starts it, 0 delivers one device, 2 finishes it,
					// and each phase is announced with its own broadcast.
					if (arg2 == 0) {
						if ((object != null) && (object instanceof ITransDevice)) {
							Log.e("TransService", "CLICK------.> SEARCH_DEVICE_RESULT");
							ITransDevice device = (ITransDevice)object;
							// A device reported before any search start finds the list null and is
							// neither stored nor broadcast.
							if (null != searchResults) {
								searchResults.add(device);
								Intent intent = new Intent("SEARCH_DEVICE_RESULT");
								// The extra joins the common name and the address with a hyphen,
								// for example "Pad-AA:BB".
								intent.putExtra("SEARCH_DEVICE_NAME", device.getCommonName() + "-" + device.getAddress());
								TransService.this.sendBroadcast(intent);
							}

						}
					} else if (arg2 == 1) {
						Log.e("TransService", "CLICK------.> SEARCH_DEVICE");
						// A new search replaces the previous results list.
						searchResults = new ArrayList<>();
						Intent intent = new Intent("SEARCH_DEVICE");
						TransService.this.sendBroadcast(intent);

					} else if (arg2 == 2) {
						Log.e("TransService", "CLICK------.> SEARCH_DEVICE_COMPLETE");
						Intent intent = new Intent("SEARCH_DEVICE_COMPLETE");
						TransService.this.sendBroadcast(intent);
					}
				}
				break;
			}
			case TransServer.EVENT_SUPPORT_REPORT:
				supportState = arg2;
				L.i("TransService", "onTransEvent", "EVENT_SUPPORT_REPORT");
				break;
			case TransServer.EVENT_DEVICE_VERSION_RECEIVE:
				L.i("TransService", "onTransEvent", "EVENT_DEVICE_VERSION_RECEIVE");
				break;
			case TransServer.EVENT_PADINFO_CHANGED: {
				if ((object != null) && (object instanceof ITransDevice)) {
					ITransDevice device = (ITransDevice)object;
					onBrightnessChanged(device.getBrightness(), device.getMaxBrightness());
				}
				break;
			}
			case TransServer.EVENT_BATTERY_CHANGED:
				onBatteryChanged(arg1);
				break;
			case TransServer.EVENT_VOLUME_ADJUSTED:
				onVolumeChanged(arg1, arg2);
				break;
			case TransServer.EVENT_BRIGHTNESS_ADJUSTED:
				onBrightnessChanged(arg1, arg2);
				break;
			case TransServer.EVENT_CHARGER_PLUGGED: {
				// arg1 1 resets the low-battery threshold so the next low reading warns again; the
				// device's level is then re-run through onBatteryChanged.
				if ((object != null)
						&& ((object instanceof ITransDevice))) {
					ITransDevice device = (ITransDevice)object;
					if (device != null) {
						Log.e("TransService", " ------------> EVENT_CHARGER_PLUGGED  : "
								+ device.getBatteryLevel());
						sendChargingBroadcast(device);
						if (arg1 == 1) {
							lowPowerLevel = 0;
						}
						onBatteryChanged(device.getBatteryLevel());
					}
				}
				break;
			}

			case TransServer.EVENT_MIRACAST_REQUEST: {
				// arg1 1 requests a connection, 0 a disconnection, and other values are ignored.
				if (arg1 == 1) {
					requestConnect();
				} else if (arg1 == 0) {
					requestDisconnectInternal();
				}
				break;
			}
			case TransServer.EVENT_MIRACAST_RATE:
				// The new rate is stored and broadcast in EXTRA_RATE.
				rate = arg1;
				Intent in = new Intent();
				in.setAction(ACTION_RATE_CHANGED);
				in.putExtra(EXTRA_RATE, arg1);
				sendBroadcast(in);
				break;
			case TransServer.EVENT_WIFI_FREQ_REPORT:
				ITransDevice dev = null;
				L.i("TransService", "onTransEvent", "EVENT_WIFI_FREQ_REPORT");
				// A frequency report also updates TransManager's active device when object is an
				// ITransDevice.
				if (object instanceof ITransDevice) {
					dev = (ITransDevice)object;
					L.i("TransService", "onTransEvent", "EVENT_WIFI_FREQ_REPORT freq=" + dev.getFreq());
					TransManager.sCalvotiaManager.activeDevice = dev;
				}
				break;
		}
	}

	public void startRateWifiInternal() {
		managerService.startRateWifi();
	}

	public void stopRateWifi() {
		managerService.stopRateWifi();
	}

	public void requestConnect() {
		L.i("TransService", "requestConnect", "start");
		// When already connected, requestConnect on the manager is not called; the toast appears
		// only when a new connection request returns false.
		if ((!managerService.isMiracastConnected()) && (!this.managerService.requestConnect())) {
			Toast.makeText(TransService.this, getString(R.string.msg_miracast_notsupport), Toast.LENGTH_SHORT).show();
		}
	}

	public void requestDisconnectInternal() {
		L.i("TransService", "requestDisconnectInternal()");
		// Does nothing unless a projection connection exists.
		if (managerService.isMiracastConnected()) {
			managerService.requestDisconnect();
		}
	}

	private void sendChargingBroadcast(ITransDevice device) {
		Intent intent = new Intent();
		String ACTION_CHARGING = "";
		intent.setAction(ACTION_CHARGING);
		intent.putExtra("isCharging", device.isCharging());
		sendBroadcast(intent);
	}

	/**
	 * Neutral-button message dialog; it uses the same system-alert window type as the low-battery
	 * dialog so it can show from the service.
	 */
	private void showMessageDialog(Context cx, String message) {
		AlertDialog dialog = new AlertDialog.Builder(cx).setNeutralButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setMessage(message).create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Fixed pairing dialog with a title and message from resources, shown the same way as
	 * showMessageDialog.
	 */
	private void showPairingDialog(Context cx)
	{
		AlertDialog dialog = new AlertDialog.Builder(cx).setTitle(R.string.discovery_state_pairing).setNeutralButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setMessage(R.string.discovery_state_used).create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	/**
	 * Modes shared by the poll, the USB events, the hide handler and updateFloatWindow and
	 * updateTaskbar; floatView holds whichever overlay, circle or sidebar, is currently attached.
	 */
	int floatWindowMode;
	int taskbarMode;
	View floatView;
	private AlertDialog alertDialog = null;
	private RecentListLayer recentListLayer;
	private RelativeLayout rootLayout = null;
	/**
	 * At most one low-battery dialog is kept; the receiver and STATE_NONE dismiss and drop it.
	 */
	private Dialog lowBatteryDialog;

	public void activeDevice(boolean active) {
		managerService.activeDevice(active);
	}

	public void switchMode(int mode) {
		managerService.switchMode(mode);
	}

	public void backDeviceHome() {
		managerService.backDeviceHome();
	}

	public void upgradeDevice(boolean isCalvoTia, String url) {
		managerService.upgradeDevice(isCalvoTia, url);
	}

	public void connectWifi(String deviceAddress, String deviceName) {
		managerService.connectWifi(deviceAddress, deviceName);
	}

	public void connectRCtrl() {
		managerService.connectRCtrl();
	}


	public void disconnectP2p() {
		managerService.disconnectP2p();
	}

	public boolean isMiracastConnected() {
		return managerService != null ? managerService.isMiracastConnected() : false;
	}

	public boolean isTransConnected() {
		return managerService != null ? managerService.isTransConnected() : false;
	}

	public boolean isActiveConnected() {
		return managerService != null ? managerService.isActiveConnected() : false;
	}

	private void applyDeviceBrightness(int brightness) {
		managerService.setDeviceBrightness(brightness);
	}

	public void requestDisconnect() {
		Log.d("TransService", "requestDisconnect");
		requestDisconnectInternal();
	}

	// Device index -2 selects the default device, -3 the active one.
	public int getDeviceVolume(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		// Any other index is looked up in the manager; a missing device gives -1 here, and the
		// sibling getters below give -1, false or null in the same way.
		return device != null ? device.getVolume() : -1;
	}

	public int getDeviceMaxVolume(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getMaxVolume() : -1;
	}

	public int getDeviceBrightness(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getBrightness() : -1;
	}

	public int getDeviceMaxBrightness(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getMaxBrightness() : -1;
	}

	public int getDeviceBatteryLevel(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getBatteryLevel() : -1;
	}

	public int getDeviceMaxTouchPoints(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getMaxTouchPoints() : -1;
	}

	public long getDeviceTimestamp(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		// A missing device gives -1 as a long.
		return device != null ? device.getTimestamp() : -1;
	}

	public boolean isDeviceSupportCharging(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.isSupportCharging() : false;
	}

	public boolean isDeviceCharging(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.isCharging() : false;
	}

	public boolean isDeviceSupportEarphone(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.isSupportEarphone() : false;
	}

	public boolean isDeviceEarphoneIn(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.isEarphoneIn() : false;
	}

	public boolean isDeviceUsbTouch(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.isUsbTouch() : false;
	}

	public boolean isDeviceMiracast(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.isMiracast() : false;
	}

	public int getDeviceState(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getState() : -1;
	}

	public String getDeviceStateString(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getStateString() : null;
	}

	public String getDeviceStatistics(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getStatistics() : null;
	}

	public String getDeviceModel(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getModel() : null;
	}

	public boolean isDeviceControllable(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.isControllable() : false;
	}

	public int getDeviceFreq(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.getFreq() : -1;
	}

	public boolean isDeviceTpcastEnable(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.isTpcastEnable() : false;
	}

	public boolean isDeviceSupportVolume(int index) {
		ITransDevice device = null;
		if (index == ITransDevice.DEFAULT_DEVICE_INDEX) {
			device = getDefaultDevice();
		} else if (index == ITransDevice.ACTIVE_DEVICE_INDEX) {
			device = getActiveDevice();
		} else {
			device = getDevice(index);
		}
		return device != null ? device.isSupportSetVolume() : false;
	}

	public void setDeviceBrightness(int value) {
		applyDeviceBrightness(value);
	}

	public boolean setPadAwakeSetting(boolean awake) {
		return setPadAwake(awake);
	}

	/**
	 * Public entry that persists the flags to the server and refreshes the notification.
	 */
	public boolean setNotificationFlags(int flags) {
		return applyNotificationFlags(flags);
	}

	public float getMouseSpeedSetting() {
		return getMouseSpeed();
	}

	public boolean setMouseSpeedSetting(float scale) {
		return applyMouseSpeed(scale);
	}

	private boolean applyNotificationFlags(int flags) {
		// Stored as a decimal string in the "notificationflags" setting, which
		// initTransManagerOption reads back on the next start request.
		this.notificationFlags = flags;
		transServer.setSetting("notificationflags", String.valueOf(this.notificationFlags));
		updateNotification();
		return true;
	}

	private boolean isNotificationEnabled() {
		// Example: flags 2 leave bit 0 clear, so this returns true; flags 3 set it, so this
		// returns false. It decides only whether the high-speed layouts may be used.
		return (this.notificationFlags & 1) == 0;
	}

	/**
	 * Called from onDestroy after destroyed is set, so each taskbar mode that updateTaskbar
	 * handles ends in disable().
	 */
	private void resetWindows() {
		removeSidebarWindow();
		updateTaskbar();
	}


	/**
	 * Handles taps on the sidebar's three buttons, and every tap collapses the sidebar at once.
	 */
	private View.OnClickListener floatClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == menuView) {
				managerService.showHome();
			} else if (v == appView) {
				if (appIntent != null) {
					try {
						// Starting an activity from a service can throw, for example when nothing
						// matches the intent; the failure is only logged.
						startActivity(appIntent);
						Log.d("TransService", "FloatWindow start showapp activity.");
					} catch (Exception ex) {
						Log.d("TransService", "FloatWindow start showapp activity fail.");
					}
				}
			} else if (v == backView) {
				if (TransService.this.transServer != null) {
					// Sends key code 4, Android's KEYCODE_BACK, through the server.
					TransService.this.transServer.sendKey(4);
				}
			}
			// Replaces the pending delayed hide with an immediate one, so the overlay follows
			// floatWindowMode right after the tap.
			floatWindowHandler.removeMessages(MSG_WHAT_HIDE_WINDOW);
			floatWindowHandler.sendEmptyMessage(MSG_WHAT_HIDE_WINDOW);
		}
	};

	/**
	 * Detaches whichever overlay is attached and clears floatView; with nothing attached it only
	 * clears the field.
	 */
	private void removeSidebarWindow() {
		L.v("TransService", "removeSidebarWindow", "start");
		if (floatView != null) {
			WindowManager wmManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
			wmManager.removeView(floatView);
		}
		floatView = null;
	}

	/**
	 * The what code for hide messages; the poll Runnable is not a what-1 message, so removing hide
	 * messages leaves it queued.
	 */
	private final static int MSG_WHAT_HIDE_WINDOW = 1;
	/**
	 * The sidebar collapses 3000 ms after it appears unless a tap collapses it sooner.
	 */
	private final static int DELAY_HIDE_WINDOW = 3000;
	/**
	 * Assigned in showSidebarWindow; the click listener compares the tapped view against them.
	 */
	private ImageView menuView;
	private ImageView appView;
	private ImageView backView;

	/**
	 * Callers remove any existing overlay first, because this method attaches a new view without
	 * checking floatView.
	 */
	private void showCircleWindow() {
		floatView = View.inflate(this, R.layout.utpcore_window_circle, null);
		final ImageView windowIv = (ImageView)floatView.findViewById(R.id.window_circle_iv);
		// Tapping the circle swaps it for the full sidebar.
		windowIv.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				TransService.this.removeSidebarWindow();
				TransService.this.showSidebarWindow();
			}
		});
		WindowManager wmManager = (WindowManager)TransService.this.getSystemService(WINDOW_SERVICE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		// Non-focusable system-alert overlay pinned to the vertical middle of the left edge, so
		// keys and focus stay with the app below.
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lp.format = PixelFormat.RGBA_8888;
		lp.flags = WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		lp.width = getResources().getDimensionPixelOffset(R.dimen.utpcore_float_window_circle_width);
		lp.height = getResources().getDimensionPixelOffset(R.dimen.utpcore_float_window_circle_height);
		wmManager.addView(floatView, lp);
		// The enter animation is loaded once and shared by the circle and the sidebar.
		if (enterAnimation == null) {
			enterAnimation = AnimationUtils.loadAnimation(TransService.this, R.anim.utpcore_translate_enter);
		}
		windowIv.startAnimation(enterAnimation);
	}

	private Animation enterAnimation;

	private void showSidebarWindow() {
		L.v("TransService", "createSidebarWindow", "start");
		// Builds the sidebar only when no overlay is attached; while the circle is showing, calls
		// from updateFloatWindow leave the circle in place.
		if (floatView == null) {
			removeSidebarWindow();

			floatView = View.inflate(this, R.layout.utpcore_tv_dongle_menu_page1, null);
			View contentView = floatView.findViewById(R.id.dongle_content);
			menuView = (ImageView)floatView.findViewById(R.id.iv_menu);
			appView = (ImageView)floatView.findViewById(R.id.iv_app);
			backView = (ImageView)floatView.findViewById(R.id.dongle_back_iv);

			menuView.setOnClickListener(floatClickListener);
			appView.setOnClickListener(floatClickListener);
			backView.setOnClickListener(floatClickListener);

			WindowManager wmManager = (WindowManager)this.getSystemService(WINDOW_SERVICE);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

			lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			lp.format = PixelFormat.RGBA_8888;
			lp.flags = WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			lp.width = getResources().getDimensionPixelOffset(R.dimen.utpcore_float_window_dongle_big_width);
			lp.height = getResources().getDimensionPixelOffset(R.dimen.utpcore_float_window_dongle_big_height);
			wmManager.addView(floatView, lp);
			if (enterAnimation == null) {
				enterAnimation = AnimationUtils.loadAnimation(this, R.anim.utpcore_translate_enter);
			}
			contentView.startAnimation(enterAnimation);
			// Each new sidebar resets the auto-hide timer to DELAY_HIDE_WINDOW.
			if (floatWindowHandler != null) {
				floatWindowHandler.removeMessages(MSG_WHAT_HIDE_WINDOW);
				floatWindowHandler.sendEmptyMessageDelayed(MSG_WHAT_HIDE_WINDOW, DELAY_HIDE_WINDOW);
			} else {
				L.e("TransService", "createSidebarWindow", "mFloatWindowHandler=null");
			}

		}
	}

	/**
	 * Created with the service, on the main thread, so the poll and the hide messages run there.
	 */
	private final Handler floatWindowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_WHAT_HIDE_WINDOW:
					L.v("TransService", "handleMessage", "MSG_WHAT_HIDE_WINDOW");
					// After a hide, the circle replaces the sidebar when the mode's condition
					// holds. For example, in projection mode with projection connected, the
					// sidebar becomes the circle 3 s after it appears; otherwise the overlay is
					// just removed.
					switch (TransService.this.floatWindowMode) {
						case TransManager.SETTING_FLOATWIN_NONE:
							TransService.this.removeSidebarWindow();
							break;
						case TransManager.SETTING_FLOATWIN_PROJECTION_SHOW:
							if (TransService.this.isMiracastConnected()) {
								TransService.this.removeSidebarWindow();
								TransService.this.showCircleWindow();
							} else {
								TransService.this.removeSidebarWindow();
							}
							break;
						case TransManager.SETTING_FLOATWIN_ACTIVE_SHOW:
							if (TransService.this.isActiveConnected()) {
								TransService.this.removeSidebarWindow();
								TransService.this.showCircleWindow();
							} else {
								TransService.this.removeSidebarWindow();
							}
							break;
						case TransManager.SETTING_FLOATWIN_SHOW_ALWAYS:
							TransService.this.removeSidebarWindow();
							TransService.this.showCircleWindow();
							break;
						default:
							break;
					}
					floatWindowHandler.removeMessages(MSG_WHAT_HIDE_WINDOW);
					break;
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public Notification updateNotification() {
		Notification notification = null;
		if (mShowNotification) {
			RemoteViews collapsedView;
			RemoteViews expandedView;


			// The high-speed layouts are used only when bit 0 of notificationFlags is clear and
			// isHighSpeedConnection returns true.
			if (isNotificationEnabled() && isHighSpeedConnection()) {
				collapsedView = new RemoteViews(getPackageName(), R.layout.utpcore_notification_content_highspeed);
				expandedView = new RemoteViews(getPackageName(), R.layout.utpcore_notification_content_big_highspeed);
			} else {
				collapsedView = new RemoteViews(getPackageName(), R.layout.utpcore_notification_content);
				expandedView = new RemoteViews(getPackageName(), R.layout.utpcore_notification_content_big);
			}
			if (notificationIntent != null) {
				// Request code 2 keeps this PendingIntent apart from the service one below;
				// FLAG_IMMUTABLE is required on recent Android releases.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						TransService.this, 2, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				collapsedView.setOnClickPendingIntent(R.id.notification_home_small, pendingIntent);
				expandedView.setOnClickPendingIntent(R.id.notification_home, pendingIntent);
			}
			Notification.Builder builder = new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.utpcore_ic_launcher).setContent(collapsedView).setOngoing(true);
			// Tapping the notification body starts the service again, which runs onStartCommand
			// and reloads the options.
			builder.setContentIntent(PendingIntent.getService(this, 4, new Intent(this, TransService.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			notification = builder.build();
			// Sets the expanded layout, used when the notification is shown in its large form.
			notification.bigContentView = expandedView;
			notificationManager.notify(ONGOING_NOTIFICATION, notification);

		}

		return notification;

	}

	// Hidden WifiManager API, looked up by reflection.
	private int getWifiFrequencyBand() {
		// Returns the framework's band value, or -1 when the hidden method is missing, fails or
		// returns something other than an Integer.
		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		try {
			Method method = WifiManager.class.getMethod("getFrequencyBand", new Class[0]);
			Object obj = method.invoke(wifiManager, new Object[0]);
			if ((obj instanceof Integer)) {
				return ((Integer)obj).intValue();
			}
		} catch (Exception ex) {
			;
		}
		return -1;
	}

	// Hidden WifiManager API, looked up by reflection.
	private boolean isWifiDualBand() {
		// Returns false when the hidden method is missing, fails or returns something other than a
		// Boolean.
		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		try {
			Method method = WifiManager.class.getMethod("isDualBandSupported", new Class[0]);
			Object object = method.invoke(wifiManager, new Object[0]);
			if ((object instanceof Boolean)) {
				return ((Boolean)object).booleanValue();
			}
		} catch (Exception ex) {
			;
		}
		return false;
	}

	private static boolean is5GHzFrequency(int frequency) {
		// Bounds are exclusive MHz values: 5180 gives true, while 2412 and 4900 give false.
		return (frequency > 4900) && (frequency < 5900);
	}

	/**
	 * Band 1 is high speed outright, and any other band except 0 (including -1 from a failed
	 * lookup) is not. For band 0, the scan results decide, as traced below.
	 */
	private boolean isHighSpeedConnection() {
		boolean highSpeed = false;
		boolean dualBand = isWifiDualBand();
		int frequencyBand = getWifiFrequencyBand();
		switch (frequencyBand) {
			case 0:
				WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
				WifiInfo winInfo = wifiManager.getConnectionInfo();
				boolean band5GHz = false;
				for (ScanResult result : wifiManager.getScanResults()) {
					if (is5GHzFrequency(result.frequency)) {
						band5GHz = true;
					}
					// getSSID may wrap the name in quotes, so both forms are compared. The first
					// matching scan result decides, for example a connected "Home" on 5180 returns
					// true; only results before that match count toward band5GHz.
					if ((winInfo != null) && (winInfo.getSSID().equals(result.SSID)
							|| winInfo.getSSID().equals("\"" + result.SSID + "\""))) {
						return is5GHzFrequency(result.frequency);
					}
				}
				// With no match, any 5 GHz network seen before the end of the scan, or dual-band
				// support, counts as high speed.
				if (band5GHz) {
					highSpeed = true;
				} else if (dualBand) {
					highSpeed = true;
				}
				break;
			case 1:
				highSpeed = true;
				break;
		}
		return highSpeed;
	}

	/**
	 * The layer is created on first use. It is enabled only while the mode's condition holds and
	 * the service is not destroyed; unknown mode values change nothing.
	 */
	private void updateTaskbar() {
		L.v("TransService", "updateTaskbar", "start mTaskbarSetting=" + taskbarMode);
		if (recentListLayer == null) {
			recentListLayer = new RecentListLayer(this);
		}
		switch (taskbarMode) {
			case TransManager.SETTING_TASKBAR_NONE:
				recentListLayer.disable();
				break;
			case TransManager.SETTING_TASKBAR_PROJECTION_SHOW:
				L.v("TransService", "updateFloatwin",
						"SETTING_FLOATWIN_SHOW isMiracastConnected=" + this.isMiracastConnected());
				if (this.isMiracastConnected()) {
					if (destroyed) {
						recentListLayer.disable();
					} else {
						recentListLayer.enable();
					}
				} else {
					recentListLayer.disable();
				}
				break;
			case TransManager.SETTING_TASKBAR_ACTIVE_SHOW:
				if (isActiveConnected()) {
					if (destroyed) {
						recentListLayer.disable();
					} else {
						recentListLayer.enable();
					}
				} else {
					recentListLayer.disable();
				}
				break;
			case TransManager.SETTING_TASKBAR_SHOW_ALWAYS:
				if (destroyed) {
					recentListLayer.disable();
				} else {
					recentListLayer.enable();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Unknown mode values change nothing. Because showSidebarWindow does nothing while any overlay
	 * is attached, a circle that is showing stays until a tap or a hide replaces it.
	 */
	private void updateFloatWindow() {
		switch (floatWindowMode) {
			case TransManager.SETTING_FLOATWIN_NONE:
				removeSidebarWindow();
				break;

			case TransManager.SETTING_FLOATWIN_PROJECTION_SHOW:
				L.v("TransService", "updateFloatwin", "SETTING_FLOATWIN_PROJECTION_SHOW isMiracastConnected="
						+ this.isMiracastConnected());
				if (this.isMiracastConnected()) {
					L.v("TransService", "updateFloatwin", "SETTING_FLOATWIN_PROJECTION_SHOW mIsDestroy="
							+ destroyed);
					if (destroyed) {
						removeSidebarWindow();
					} else {
						showSidebarWindow();
					}
				} else {
					removeSidebarWindow();
				}
				break;

			case TransManager.SETTING_FLOATWIN_SHOW_ALWAYS:
				if (destroyed) {
					removeSidebarWindow();
				} else {
					showSidebarWindow();
				}
				break;

			case TransManager.SETTING_FLOATWIN_ACTIVE_SHOW:
				L.v("TransService", "updateFloatwin",
						"SETTING_FLOATWIN_ACTIVE_SHOW isMiracastConnected=" + this.isMiracastConnected());
				if (this.isActiveConnected()) {
					L.v("TransService", "updateFloatwin", "SETTING_FLOATWIN_ACTIVE_SHOW mIsDestroy="
							+ destroyed);
					if (destroyed) {
						removeSidebarWindow();
					} else {
						showSidebarWindow();
					}
				} else {
					removeSidebarWindow();
				}
				break;
		}
	}

	// Appends "timestamp,level" to a battery log file on external storage.
	private void logBatteryLevel(int level) {
		// Each call appends a line such as "now,42" with the time in milliseconds;
		// updateTransState writes -1 and -2 as state markers.
		long now = System.currentTimeMillis();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream("/sdcard/calvotia_battery.txt", true);
			fOut.write(String.format("%d,%d\n", now, level)
					.getBytes());
		} catch (FileNotFoundException ex) {

		} catch (IOException ex2) {

		} finally {
			// Write or open errors are ignored, and the stream is closed in finally whether or not
			// the write succeeded.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException ex) {
				}
			}
		}
	}
}
