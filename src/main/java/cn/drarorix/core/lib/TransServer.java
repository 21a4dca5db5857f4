/*
 * Entry point for the core service, built from a trace monitor, a manager service, a handler that
 * carries the caller's listener, and a log reader fed by that handler. Callers construct it, call
 * start to launch the manager and load the model config, then call updateSupport, which posts an
 * EVENT_SUPPORT_REPORT message carrying support bits. Settings, mode switching, key sending and
 * echo tests are passed on to the manager. close and finalization both stop logging, stop the
 * manager and close the tracer.
 */
package cn.drarorix.core.lib;

import android.content.Context;
import android.util.Log;

import cn.drarorix.core.R;
import cn.drarorix.core.lib.base.ModeSwitcher;
import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransManagerService;
import cn.drarorix.core.lib.base.TransphoneConfig;
import cn.drarorix.core.lib.utils.Logcatter;
import cn.drarorix.core.lib.utils.Transtrace;
import cn.drarorix.core.protocol.control.IRCtrlTransDevice;

public class TransServer {

	public final static String ACTION_TRANSPHONE_SWITCHED = "cn.transphone.utp.action.TRANSPHONE_SWITCHED";
	public final static String EXTRA_MODE = "mode";
	public final static String EXTRA_DENSITY = "density";
	
	public final static int FLAG_WLAN_BAND_CHECK_DISABLE = 0x1;

	public final static String MODE_PHONE = "phone";
	public final static String MODE_PAD = "pad";

	/**
	 * Error codes travel as arg1 of reported events; updateSupport sends either 0 or
	 * ERROR_NOT_SUPPORT_PHONE.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_CONNECTION_FAILED = 1;
	public static final int ERROR_CONNECTION_LOST = 2;
	public static final int ERROR_CONNECTION_LISTEN_FAILED = 3;
	public static final int ERROR_AIRPLANE_MODE = 4;
	
	public static final int ERROR_DEVICE_ENABLE_FAILED = 5;
	public static final int ERROR_DEVICE_DISABLED = 6;
	public static final int ERROR_DEVICE_IS_BONDING = 7;
	public static final int ERROR_DEVICE_FINDING_FAILED = 8;
	public static final int ERROR_DEVICE_PAIR_FAILED = 9;
	public static final int ERROR_DEVICE_UNPAIR_FAILED = 10;

	public static final int ERROR_NOT_SUPPORT_PHONE = 11;
	public static final int ERROR_ACQUIRE_ROOT_FAILED = 12;
	public static final int ERROR_NETWORK_FAILED = 13;
	public static final int ERROR_STORAGE_FAILED = 14;
	public static final int ERROR_CONNECTION_EXCEPTION = 15;
	public static final int ERROR_DEVICE_APP_DISABLED = 16;
	
	public static final int ERROR_CONNECTION_TIMEOUT = 17;
	public static final int ERROR_SYSTEM_ERROR = 18;

	/**
	 * These keys are read and written through the manager's property store by getSetting and
	 * setSetting, so every value, numbers included, is a string.
	 */
	public final static String SETTING_TASKBAR = "taskbar";
	
	public final static String SETTING_TASKBAR_DEFAULT = "1";
	
	public final static String SETTING_TASKBAR_NONE = "0";
	public final static String SETTING_TASKBAR_SHOW = "1";
	public final static String SETTING_TASKBAR_SHOW_ALWAYS = "4";
	
	public final static String SETTING_BLUETOOTH = "bluetooth";
	public final static String SETTING_BLUETOOTH_DEFAULT = "1";
	public final static String SETTING_BLUETOOTH_AUTOOFF_ON = "1";
	public final static String SETTING_BLUETOOTH_AUTOOFF_OFF = "0";
	
	public final static String SETTING_TRANSHOME = "transhome";
	public final static String SETTING_TRANSROT = "transrot";
	public final static String SETTING_NOTIFICATION_FLAGS = "notificationflags";
	public final static String SETTING_HOMECYCLE = "homecycle";

	public final static String SETTING_PADWAKE = "padwake";
	public final static String SETTING_PADWAKE_ON = "1";
	public final static String SETTING_PADWAKE_OFF = "0";
	public final static String SETTING_PADWAKE_DEFAULT = "1";
	
	public final static String SETTING_FLOATWIN = "floatwin";
	
	public final static String SETTING_FLOATWIN_DEFAULT = "1";
	
	public final static String SETTING_FLOATWIN_NONE = "0";
	public final static String SETTING_FLOATWIN_SHOW = "1";
	public final static String SETTING_FLOATWIN_SHOW_ALWAYS = "4";
	public final static String SETTING_FLOATWIN_HOME_ONLY = "3";
	
	public final static String SETTING_MOUSE_SPEED = "mousespeed";
	/**
	 * The default is the literal text 1.0f, suffix included, because settings hold strings.
	 */
	public final static String SETTING_MOUSE_SPEED_DEFAULT = "1.0f";

	public final static String SETTING_TRANSHOME_DEFAULT = "com.cyanogenmod.trebuchet.Launcher";

	public final static String SETTING_HOMECYCLE_DEFAULT = "1000";

	public final static String SETTING_TRANSROT_DEFAULT = "landscape";

	public final static String SETTING_TRANSROT_LANDSCAPE = "landscape";
	public final static String SETTING_TRANSROT_PORTRAIT = "portrait";
	public final static String SETTING_TRANSROT_FREE = "free";

	/**
	 * SEQNO and DOGONLY follow OPTION_TEST, while ECHO and RATE are false whatever OPTION_TEST is,
	 * since each starts with false &&.
	 */
	public final static boolean OPTION_TEST = true;
	public final static boolean OPTION_SEQNO = OPTION_TEST;
	public final static boolean OPTION_ECHO = false && OPTION_TEST;
	public final static boolean OPTION_DOGONLY = OPTION_TEST;
	public final static boolean OPTION_RATE = false && OPTION_TEST;
	public final static boolean OPTION_BEAT = false;
	
	/**
	 * Connection events start at 1, device status reports at 100, and the support report is 201.
	 */
	public final static int EVENT_STATE_CHANGED = 1;
	public final static int EVENT_DEVICE_BONDED = 2;
	public final static int EVENT_DEVICE_FOUND = 3;
	public final static int EVENT_DEVICE_VERSION_RECEIVE = 4;
	public final static int EVENT_PADINFO_CHANGED = 100;
	public final static int EVENT_BATTERY_CHANGED = 101;
	public final static int EVENT_VOLUME_ADJUSTED = 102;
	public final static int EVENT_BRIGHTNESS_ADJUSTED = 103;
	public final static int EVENT_CHARGER_PLUGGED = 104;
	public final static int EVENT_EARPHONE_PLUGGED = 105;
	public final static int EVENT_USBDOG_PLUGGED = 106;
	public final static int EVENT_MIRACAST_REQUEST = 107;
	public final static int EVENT_MIRACAST_RATE = 108;
	public final static int EVENT_WIFI_FREQ_REPORT = 109;
	public final static int EVENT_TPCAST_REPORT = 110;
	public final static int EVENT_NOT_SUPPORT = 111;
	public final static int EVENT_SUPPORT_REPORT = 201;

	private final TransEventListener eventListener;
	private final TransManagerService manager;
	private final TransHandler handler;
	private final Transtrace tracer;
	private final Logcatter logcatter;

	private final Context context;
	private TransphoneConfig config;

	/**
	 * Bits built by updateSupport: 0x2 means a config loaded, 0x1 means its devices were prepared
	 * or, with no config, that root was acquired, and 0x4 means USB support; start resets it to 0.
	 */
	private int supportState;

	public interface TransEventListener {
		void onTransEvent(int event, int arg1, int arg2, Object obj);
	}

	/**
	 * The tracer starts monitoring first; the handler needs the manager and the listener, and the
	 * logcatter needs the handler, so they are built in this order. config stays null and
	 * supportState 0 until start or updateSupport runs.
	 */
	public TransServer(Context context, TransEventListener listener) {
		this.context = context;
		tracer = new Transtrace(this.context);
		tracer.startMonitor();

		eventListener = listener;
		manager = new TransManagerService(this.context);
		handler = new TransHandler(manager, listener);
		logcatter = new Logcatter(handler);
		config = null;
		supportState = 0;
	}

	/**
	 * Runs the same three teardown calls as close, so a server that was already closed goes
	 * through them a second time.
	 */
	@Override
	protected void finalize() throws Throwable {
		logcatter.stopLogging();
		manager.stop();
		tracer.close();

		super.finalize();
	}

	public void close() {
		logcatter.stopLogging();
		manager.stop();
		tracer.close();
	}

	public String getSetting(String key) {
		return manager.getProperty(key);
	}

	public String setSetting(String key, String value) {
		return manager.setProperty(key, value);
	}

	public TransManagerService getCalvotiaManager() {
		return manager;
	}

	/**
	 * Once bits 0x1 and 0x2 are both set, later calls only resend the cached state. Otherwise the
	 * config is reloaded: devices that prepare give state 0x3 with arg1 0; a config that fails to
	 * prepare but supports USB gives 0x6, also with arg1 0; any other loaded config reports
	 * ERROR_NOT_SUPPORT_PHONE. Bits are only ORed in here, never cleared.
	 */
	public void updateSupport() {
		Log.d("TransServer", "updateSupport");
		if((supportState&0x3)==0x3) {
			handler.sendMessage(handler.obtainMessage(EVENT_SUPPORT_REPORT, 0, supportState, null));
		} else {
			config = loadConfig();
			if(config!=null) {
				supportState |= 0x2;
				if(config.prepareDevices()) {
					manager.setConfig(config);
					supportState |= 0x1;

					handler.sendMessage(handler.obtainMessage(EVENT_SUPPORT_REPORT, 0, supportState, null));
				} else if(config.isSupportUsb()) {
					supportState |= 0x4;
					handler.sendMessage(handler.obtainMessage(EVENT_SUPPORT_REPORT, 0, supportState, null));
				} else {
					handler.sendMessage(handler.obtainMessage(EVENT_SUPPORT_REPORT, ERROR_NOT_SUPPORT_PHONE, supportState, null));
				}
			} else {
				// Root is tried only while the state is 0: a success stores 1 and stops later
				// attempts, while a failure leaves 0 so the next call tries again.
				if(supportState==0) {
					supportState = TransphoneConfig.acquireRoot() ? 1 : 0;
				} 
				handler.sendMessage(handler.obtainMessage(EVENT_SUPPORT_REPORT, ERROR_NOT_SUPPORT_PHONE, supportState, null));
			}
		}
	}

	/**
	 * True whenever the last loadConfig found a config, even if its devices failed to prepare.
	 */
	public boolean isModelSupported() {
		return config != null;
	}

	public String getSupportedModels() {
		return TransphoneConfig.getSupportedModels();
	}

	public Logcatter getLogcatter() {
		return logcatter;
	}
	
	/**
	 * Matches this device against the model, brand and config string arrays from resources. A
	 * config that is found is also given to the manager, so updateSupport can pass the same config
	 * to it twice.
	 */
	private TransphoneConfig loadConfig() {
		TransphoneConfig conf = TransphoneConfig.getConfig(context, 
			context.getResources().getStringArray(R.array.utpcore_model),
			context.getResources().getStringArray(R.array.utpcore_brand),
			context.getResources().getStringArray(R.array.utpcore_config),
			null);

		if(conf!=null) {
			manager.setConfig(conf);
		}
		return conf;
	}

	/**
	 * The echo test runs on the remote-control device; without one the echo calls do nothing.
	 */
	public void startEchoTest(int value) {
		IRCtrlTransDevice dev = (IRCtrlTransDevice)manager.getRCtrlTransDevice();
		if(dev!=null) {
			dev.startEchoTest(value);
		}
	}

	public void stopEchoTest() {
		IRCtrlTransDevice dev = (IRCtrlTransDevice)manager.getRCtrlTransDevice();
		if(dev!=null) {
			dev.stopEchoTest();
		}
	}

	public boolean isRunningEcho() {
		IRCtrlTransDevice dev = (IRCtrlTransDevice)manager.getRCtrlTransDevice();
		return dev!=null ? dev.isRunningEcho() : false;
	}

	public void switchToMode(String mode) {
		manager.switchToMode(mode);
	}

	public String getMode() {
		return manager.getMode();
	}
	
	public boolean isHome() {
		return ModeSwitcher.isHome(context);
	}

	/**
	 * The manager is started with the handler before the config is loaded and the display updated.
	 * supportState is cleared afterwards, so the next updateSupport checks support again from the
	 * start.
	 */
	public void start() {
		manager.start(handler);
		config = loadConfig();
		manager.updateDisplay();
		supportState = 0;
	}

	public void sendKey(int key) {
		manager.sendKey(key);
	}
	
}
