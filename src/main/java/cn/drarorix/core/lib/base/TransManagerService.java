/*
 * Manages cast and remote-control devices: it keeps the bonded device lists, one projection device
 * and one remote-control device, and the persisted settings, and passes connect, disconnect and
 * key requests to a TransLinkManager. The constructor loads settings through DeviceDBHelper and
 * sets up the touch layer and ModeSwitcher. start() must then be called with a TransHandler,
 * because it creates the link manager that connect, disconnect, sendKey and the device writers
 * depend on. Device events reach the handler as messages. Brightness, volume and update flags go
 * out as small packets built in buffers taken from the shared mBufs pool. stop() disconnects
 * everything, flushes pending events, releases the cast service provider and closes the database.
 */
package cn.drarorix.core.lib.base;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaRouter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.drarorix.core.lib.ICalvotiaManagerInternal;
import cn.drarorix.core.lib.TransServer;
import cn.drarorix.core.lib.store.DeviceDBHelper;
import cn.drarorix.core.lib.store.SharedPreferenceModule;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.protocol.ITransDevice;
import cn.drarorix.core.protocol.ITransProto;
import cn.drarorix.core.protocol.TransLinkManager;
import cn.drarorix.core.protocol.control.IRCtrlTransDevice;
import cn.drarorix.core.protocol.control.RCtrlTransDevice;
import cn.drarorix.core.protocol.projection.P2pTransDevice;
import cn.drarorix.core.protocol.projection.P2pTransLink;

import com.sec.android.allshare.ServiceConnector;
import com.sec.android.allshare.ServiceProvider;
import com.sec.android.allshare.screen.ScreenCastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The Trans manager service backend.
 */
public class TransManagerService implements ICalvotiaManagerInternal, ModeSwitcher.OnScreenLockChangeListener {

    /**
     * Public event codes 100 to 105, for connection, status, USB and unsupported-device
     * notifications.
     */
    public static final int TRANS_DEVICE_EVENT_CONNECTED = 100;
    public static final int TRANS_DEVICE_EVENT_DISCONNECTED = 101;
    public static final int TRANS_DEVICE_EVENT_STATUS_CHANGED = 102;
    public static final int TRANS_DEVICE_EVENT_USB_ADDED = 103;
    public static final int TRANS_DEVICE_EVENT_USB_REMOVED = 104;
    public static final int TRANS_DEVICE_EVENT_NOT_SUPPORT = 105;

	public Intent mHomeIntent = null;

	/**
	 * Set by start() and cleared by stop(). The message sends in dispatchPendingEvents,
	 * addWifiP2pTransDevice and addDLNAP2pTransDevice are skipped while it is null.
	 */
	TransHandler handler;
	
	/**
	 * Persists settings and is handed to each new device so the device can save itself. It is
	 * closed at the very end of stop().
	 */
	private final DeviceDBHelper dbHelper;
	
	private TransphoneConfig config;
	
	private ModeSwitcher modeSwitcher;
	private TransLinkManager linkManager;
	private TransTouchBase touch;

	/**
	 * Backs getCount and the get overloads. start() prepares each entry, stop() disconnects each
	 * one, and nextDeviceSuffix scans their names.
	 */
	private ArrayList<IRCtrlTransDevice> devices;
	/**
	 * The single projection device. getDefault returns it, and activeDevice, switchMode,
	 * backDeviceHome and upgradeDevice do nothing while it is null.
	 */
	private P2pTransDevice p2pDevice;
	/**
	 * Remote-control device created by addWifiRCtrlTransDevice; isActiveConnected reads its state.
	 */
	private IRCtrlTransDevice rctrlDevice;
	
	/**
	 * Scanned together with devices by nextDeviceSuffix, so names in both lists share one
	 * numbering.
	 */
	private ArrayList<IRCtrlTransDevice> otherDevices;
	
	private final BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Live settings loaded from dbHelper. storeProperty keeps this object and the database in
	 * step.
	 */
	private final Properties properties;
	
	// state
	private final Object lock = new Object();
	private final Context context;

	private boolean wfdMode;
	private boolean connecting;
	/**
	 * Set when onDeviceState sees state 5, and cleared when state 0 arrives with no retries left.
	 */
	private boolean connectPending;
	/**
	 * Remaining automatic reconnect attempts. connect sets it to 2, each retryConnect spends one,
	 * and disconnect zeroes it.
	 */
	private int retryCount;
	/**
	 * Uptime in milliseconds of the last state-5 event, used to decide whether the retry budget is
	 * refilled.
	 */
	private long lastEventTime;
	
	private int rotation;
	private final Display display;

    private ServiceProvider serviceProvider;
    private ScreenCastManager screenCastManager;

	/**
	 * Starts at 1.0F and keeps its last good value when a later parse fails.
	 */
	private float mouseSpeed = 1.0F;
	
	/**
	 * Head of the event list that dispatchPendingEvents flushes; null means the list is empty.
	 */
	private PendingEvent pendingEvents;
	
	/**
	 * Node of a singly linked event list. type selects the message built in dispatchPendingEvents,
	 * and dev is only sent for types 3 and 4.
	 */
	private static class PendingEvent {
		public int type;
		public ITransDevice dev;
		public PendingEvent next;
	}
	
	/**
	 * On screen off or on, tells the active device about the phone screen, but only when its state
	 * is 4 or higher. Screen on calls keyguardUnlock before the device check, so the unlock
	 * happens even with no active device.
	 */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				// nothing to do
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("TransManagerService", "SCREEN OFF");
				IRCtrlTransDevice dev = (IRCtrlTransDevice) getActive();
				if (dev != null) {
					int state = dev.getState();
					if (state >= 4) {
						dev.notifyPhoneScreen(false);
					}
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				Log.d("TransManagerService", "SCREEN ON");
				modeSwitcher.keyguardUnlock();
				IRCtrlTransDevice dev = (IRCtrlTransDevice) getActive();
				if (dev != null) {
					int state = dev.getState();
					if (state >= 4) {
						dev.notifyPhoneScreen(true);
						if (dev.isScreenOn()) {
	
						}
					}
				}
			}
		}
		
	};

	/**
	 * Stores a device state change and drives auto-reconnect. The state is first written to the
	 * source when it is an IRCtrlTransDevice. State 5 marks a connect as pending. State 0
	 * schedules retryConnect while retries remain. Example: connect() sets retryCount to 2 and its
	 * first attempt leaves 1. A state 0 then schedules one more attempt, leaving 0, and the next
	 * state 0 only clears connectPending. Always returns true.
	 */
	boolean onDeviceState(final int state, final int color, Object src) {
		if (src != null) {
			if (src instanceof IRCtrlTransDevice) {
				((IRCtrlTransDevice) src).setInternalState(state); // Internal state
			}
		}
		
		if (state == 5) {
			connectPending = true;
			long time = SystemClock.uptimeMillis();
			long delta = time - lastEventTime;
			// A gap of 60000 ms or more since the previous state-5 event counts as a fresh
			// connection and restores two retries. Quicker repeats keep whatever count is left.
			if (delta >= 60000L) {
				retryCount = 2;
			}
			lastEventTime = time;
		} else if (state == 0) {
			if (retryCount > 0) {
				// The retry is posted with a 1000 ms delay instead of running inline, so it runs
				// after this state callback has returned.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("TransManagerService", "RECONNECT");
						retryConnect();
					}
				}, 1000L);
			} else {
				if (connectPending) {
					connectPending = false;
				}
			}
		}
		return true;
	}

    private Thread worker;

	/**
	 * Builds the service without starting it; handler and linkManager stay unset until start().
	 * DeviceDBHelper is given the defaults below along with the context, and properties is
	 * whatever getSettings returns.
	 */
	public TransManagerService(Context ctx) {
		super();
		Log.d("TransManagerService", "CREATED");
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		context = ctx;
		handler = null;
		
		// create properties with defaults
		Properties defaultProps = new Properties();
		// Every default is a string. homecycle is handed to ModeSwitcher as text, and mousespeed
		// is parsed with Float.parseFloat.
		defaultProps.setProperty("transrot", "landscape");
		defaultProps.setProperty("floatwin", "1");
		defaultProps.setProperty("taskbar", "1");
		defaultProps.setProperty("bluetooth", "1");
		defaultProps.setProperty("transhome", "com.cyanogenmod.trebuchet.Launcher");
		defaultProps.setProperty("homecycle", "1000");
		defaultProps.setProperty("mousespeed", "1.0f");
		dbHelper = new DeviceDBHelper(context, defaultProps);
		properties = dbHelper.getSettings();
		
		touch = new TransTouch3(context);
		
		otherDevices = new ArrayList<IRCtrlTransDevice>();
		devices = new ArrayList<IRCtrlTransDevice>();

		wfdMode = false;
		config = null;
		connecting = false;
		retryCount = 0;
		lastEventTime = 0;
		pendingEvents = null;
		
		final WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		rotation = display.getRotation();

		// The display listener exists only on API 17 and above; every later use checks the same
		// SDK level first.
		displayListener = (Build.VERSION.SDK_INT >= 17) ? new MyDisplayListener(context, this) : null;
				
		modeSwitcher = new ModeSwitcher(context);
		modeSwitcher.setOnScreenLockChangeListener(this);
		modeSwitcher.setHomeCycle(getProperty("homecycle"));
				
		// padwake is read from SharedPreferenceModule, not from properties, and defaults to false.
		modeSwitcher.setPadWake(SharedPreferenceModule.getInstance().getBoolean("padwake", false));
		
		// A malformed mousespeed leaves mouseSpeed at 1.0F. The default "1.0f" parses to 1.0
		// because parseFloat accepts a trailing f.
		try {
			mouseSpeed = Float.parseFloat(getProperty("mousespeed"));
		} catch (NumberFormatException e) {
		}
		
		touch.setMouseSpeed(mouseSpeed);

		selectedDevice = null;
		
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		rateCount = 5;
		reconnectTask = new Runnable() {
			@Override
			public void run() {
			}
		};
		worker = null;

        // setup SAMSUNG Manager
        if (isSamsungCastSupported()) {
            createServiceProvider();
        }
	}
	
	public Context getContext() {
		return context;
	}
	
	/**
	 * Returns a "(n)" suffix one above the largest parenthesised number among friendly names in
	 * devices and otherDevices. A parenthesised name that is not a number counts as 0. Example:
	 * names "(0)" and "(3)" raise max to 1 and then to 4, giving "(4)". With no parenthesised
	 * names max stays 0 and the result is the empty string.
	 */
	private String nextDeviceSuffix() {
		int max = 0;
		for (ITransDevice device : devices) {
			String name = device.getFriendlyName();
			if (name != null) {
				if (name.startsWith("(") && name.endsWith(")")) {
					int suffix = 0;
					try {
						suffix = Integer.parseInt(name.substring(1, name.length() - 1));
					} catch (Exception ignore) {
					}
					// The test is <= rather than <, so a lone "(0)" still gives max 1 and the next
					// suffix "(1)".
					if (max <= suffix) {
						max = suffix + 1;
					}
				}
			}
		}
		for (ITransDevice device : otherDevices) {
			String name = device.getFriendlyName();
			if (name != null) {
				if (name.startsWith("(") && name.endsWith(")")) {
					int suffix = 0;
					try {
						suffix = Integer.parseInt(name.substring(1, name.length() - 1));
					} catch (Exception ignore) {
					}
					if (max <= suffix) {
						max = suffix + 1;
					}
				}
			}
		}
		return (max != 0) ? ("(" + Integer.toString(max) + ")") : "";
	}
	
	/**
	 * Sends each queued event to the handler in list order, with arg1 always 5. Types 1 and 2
	 * become EVENT_DEVICE_BONDED with arg2 0 or 2. Types 3 and 4 become EVENT_STATE_CHANGED
	 * carrying the device, and type 5 becomes EVENT_DEVICE_FOUND. Other types are skipped. The
	 * list is cleared afterwards, so events are dropped, not kept, when handler is null.
	 */
	private void dispatchPendingEvents() {
		for (PendingEvent ev = pendingEvents; ev != null; ev = ev.next) {
			switch (ev.type) {
			case 1:
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(TransServer.EVENT_DEVICE_BONDED, 5, 0, null));
				}
				break;
			case 2:
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(TransServer.EVENT_DEVICE_BONDED, 5, 2, null));
				}
				break;
			case 3:
			case 4:
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(TransServer.EVENT_STATE_CHANGED, 5, 0, ev.dev));
				}
				break;
			case 5:
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(TransServer.EVENT_DEVICE_FOUND, 5, 0, null));
				}
				break;
			}
		}
		pendingEvents = null;
	}
	
	/**
	 * Calls stop() when the object is collected, so stop() can run a second time after an explicit
	 * call.
	 */
	@Override
	protected void finalize() throws Throwable {
		Log.d("TransManagerService", "FINALIZED");
		stop();
		super.finalize();
	}

	@Override
	public int getCount() {
		return devices.size();
	}
	
	@Override
	public ITransDevice get(int i) {
		// An out-of-range index returns null instead of throwing.
		if (i < 0 || i >= devices.size()) {
			return null;
		}
		return devices.get(i);
	}

	@Override
	public int get(ITransDevice dev) {
		// Returns -1 when dev is not in the list, as List.indexOf does.
		return devices.indexOf(dev);
	}

	@Override
	public ITransDevice get(String address) {
		// Linear search by address in which the first match wins; returns null when nothing
		// matches.
		ITransDevice dev = null;
		for (IRCtrlTransDevice test : devices) {
			if (test.getAddress().equals(address)) {
				dev = test;
				break;
			}
		}

		return dev;
	}
	
	@Override
	public void rename(ITransDevice dev, String name) {
		// Only IRCtrlTransDevice instances are renamed and saved; other types are ignored without
		// error.
		if (dev instanceof IRCtrlTransDevice) {
			IRCtrlTransDevice impl = (IRCtrlTransDevice) dev;
			impl.setFriendlyName(name);
			impl.save();
		}
	}
	
	@Override
	public ITransDevice getDefault() {
		// Null until one of the add methods creates a projection device.
		return p2pDevice;
	}

	public ITransDevice getRCtrlTransDevice() {
		return rctrlDevice;
	}
	
	@Override
	public void setDefault(ITransDevice dev) {
	}

	@Override
	public ITransDevice getActive() {
		// The active device is whatever the touch layer currently holds; callers cast it to
		// IRCtrlTransDevice.
		return touch.getDevice();
	}

	private IRCtrlTransDevice selectedDevice;


	/**
	 * Acts only when the touch layer holds no device; otherwise the call does nothing. It records
	 * the display type, grants two attempts and makes the first one at once, which spends one.
	 * onDeviceState can spend the other.
	 */
	public void connect(boolean wifi, int coef) {
		L.v("TransManagerService", "connect", "start");
		if (touch.getDevice() == null) {
			connecting = true;
			wfdMode = wifi;
			touch.setDisplayType(wifi, coef);
			L.i("TransManagerService", "connect", "isTouchOkay=" + touch.isTouchOkay());
			retryCount = 2;
			retryConnect();
		}
	}
	
	@Override
	public void connect(boolean wifi) {
		// Uses 100 as the coef passed to the touch layer.
		connect(wifi, 100);
	}
	
	/**
	 * Spends one retry and asks the link manager to connect through the touch layer. linkManager
	 * exists only after start().
	 */
	private void retryConnect() {
		retryCount--;
		linkManager.connect(touch);
	}

	public void connectWifi(String ip, String mac) {
		linkManager.connectWifi(ip, mac);
	}

	public void connectRCtrl() {
		linkManager.connectRCtrl();
	}

	public void disconnectP2p() {
		linkManager.disconnectP2p();
	}

	@Override
	public void disconnect() {
		// Zeroing retryCount before disconnecting means the state 0 that follows schedules no
		// reconnect.
		connecting = false;
		retryCount = 0;
		linkManager.disconnect();
		wfdMode = false;
	}

	@Override
	public int getState() {
		// Returns 0 when no device is active; otherwise returns the device's internal state, which
		// onDeviceState updates.
		int state = 0;
		ITransDevice dev = touch.getDevice();
		if (dev != null) {
			state = ((IRCtrlTransDevice) dev).getInternalState();
		}
		return state;
	}

	public void switchToMode(String mode) {
		modeSwitcher.switchTo(mode);
	}

	public String getMode() {
		return modeSwitcher.getMode();
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
	
	/**
	 * Stores a setting and applies it where needed, then returns the stored value. A null key
	 * returns null. CALVOTIA is read-only, so its current value is returned unchanged. A null
	 * value removes the key. homecycle is pushed to ModeSwitcher and mousespeed to the touch
	 * layer. Example: ("mousespeed", "2.5") stores "2.5", sets mouseSpeed to 2.5 and returns
	 * "2.5". An unparsable speed is stored but not applied.
	 */
	public String setProperty(String key, String value) {
		if (key == null) {
			return null;
		}
		
		// read-only key
		if (key.equals("CALVOTIA")) {
			// get value
			return properties.getProperty("CALVOTIA");
		} else {
			// store
			storeProperty(key, value);
	
			String val = properties.getProperty(key);
			if(key.equals("transrot") || key.equals("padwake") || key.equals("transhome")) {
				// nothing to apply here
			} else if(key.equals("homecycle")) {
				modeSwitcher.setHomeCycle(getProperty("homecycle"));
			} else if ("mousespeed".equals(key)) {
				try {
					mouseSpeed = Float.parseFloat(val);
					touch.setMouseSpeed(mouseSpeed);
				} catch (NumberFormatException e) {
				}
			}
			return val;
		}
	}

	/**
	 * Sets the landscape or portrait lock directly on ModeSwitcher and does not change the
	 * transrot setting.
	 */
	public void setTransOrientation(int orientation) {  // 横竖屏
		L.v("TransManagerService", "setTransOrientation", "start");
		modeSwitcher.setLockMode(orientation);
	}
	
	/**
	 * 手机是否需要锁屏
	 */
	public void setPadWake(boolean value) {
		// Only ModeSwitcher is updated; padwake is not written to properties or the database here.
		L.v("TransManagerService", "setPadWake", "start isWake="+value);
		modeSwitcher.setPadWake(value);
	}
	
	public void updateBrightnessSetting(boolean value) {
		modeSwitcher.dimScreen(value);
	}

	/**
	 * A null value deletes the key in both the properties and the database; otherwise both are
	 * overwritten.
	 */
	private void storeProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
			dbHelper.updateSetting(key, null);
		} else {
			properties.setProperty(key, value);
			dbHelper.updateSetting(key, value);
		}
	}

	private final MyDisplayListener displayListener;
	
	/**
	 * Must run before connect, disconnect, sendKey or the device writers, because it creates
	 * linkManager. Calling it again replaces the link manager with one bound to the new handler.
	 */
	public void start(TransHandler hndlr) {
        
		handler = hndlr;
		
		// create client no matter what
		linkManager = new TransLinkManager(this, handler);
		
		// tell touch instance about handler
		touch.setHandler(hndlr);
		touch.usePadHome(true);

		// update configs / state
		for (IRCtrlTransDevice dev : devices) {
			// Each known device gets the context and handler so that it can report its events.
			dev.prepare(context, handler);
		}

		// start events
		if (Build.VERSION.SDK_INT >= 17) {
			displayListener.register();
		}
	}

	/**
	 * One config object is shared with the touch layer and ModeSwitcher; isConfigLoad reports
	 * whether it has been set.
	 */
	public void setConfig(TransphoneConfig config) {
		this.config = config;
		touch.setConfig(config);
		modeSwitcher.setConfig(config);
	}

	public boolean isConfigLoad() {
		return config != null;
	}

	/**
	 * Tears down in a fixed order. The link and devices are disconnected first. Pending events are
	 * then flushed while handler is still set, and the display listener and cast provider are
	 * released. Last, handler is cleared and the database closed. Clearing handler earlier would
	 * make dispatchPendingEvents drop every event.
	 */
	public void stop() {
		stopRateWifi();
		
		linkManager.disconnect();
		for (IRCtrlTransDevice dev : devices) {
			dev.disconnect();
		}

		dispatchPendingEvents();

		if (Build.VERSION.SDK_INT >= 17) {
			displayListener.unregister();
		}

        // Deletes the provider only if onCreated delivered one, then clears both fields.
        if (serviceProvider != null) {
            ServiceConnector.deleteServiceProvider(serviceProvider);
            serviceProvider = null;
            screenCastManager = null;
        }

		handler = null;
		dbHelper.close();
	}

	final WifiManager wifiManager;
	int rateCount;
	
	@Override
	public void startRateWifi() {
	}
	
	@Override
	public void stopRateWifi() {
	}

	private final Runnable reconnectTask;

    /**
     * With the screen on, tells an active device in state 4 or higher that the phone screen is on.
     * With the screen off, briefly takes a wake lock with ACQUIRE_CAUSES_WAKEUP to turn the screen
     * on. ON_AFTER_RELEASE keeps it from dimming right after the release.
     */
    public void requestScreenOn() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            IRCtrlTransDevice dev = (IRCtrlTransDevice) getActive();
            if (dev != null) {
                int state = dev.getState();
                if (state >= 4) {
                    dev.notifyPhoneScreen(true);
                }
            }
        } else {
            // we have to ensure that the screen comes on - so if we are really off,
            // we wake the screen up.
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ON_AFTER_RELEASE |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "TransManagerService");
            // Acquiring and releasing straight away is enough, because the wakeup happens on
            // acquire.
            lock.acquire();
            lock.release();
        }
    }

    public void padScreenUpdate() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isScreenOn()) {
            IRCtrlTransDevice dev = (IRCtrlTransDevice) getActive();
            if (dev != null) {
                int state = dev.getState();
                if (state >= 4) {
                    if (dev.isScreenOn()) {
                    }
                }
            }
        }
    }

	@Override
	public void showHome() {
		modeSwitcher.showHome();
	}
	
	/**
	 * Unlike addDLNAP2pTransDevice, this always replaces p2pDevice, saves it, and posts
	 * EVENT_DEVICE_BONDED carrying the device when a handler is set.
	 */
	public P2pTransDevice addWifiP2pTransDevice(WifiP2pDevice dev) {
		L.v("TransManagerService", "addWifiDevice", "start");
		p2pDevice = new P2pTransDevice(context, dbHelper, dev, nextDeviceSuffix());
		p2pDevice.save();
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(TransServer.EVENT_DEVICE_BONDED, 0, 0, p2pDevice));
		}
		return p2pDevice;
	}

    /**
     * 添加 RCtrl 链接
     */
    public IRCtrlTransDevice addWifiRCtrlTransDevice(WifiP2pDevice dev) {
        // Replaces rctrlDevice and saves it; no bonded event is sent for this device.
        L.v("TransManagerService", "addWifiDevice", "start");
        rctrlDevice = new RCtrlTransDevice(context, dbHelper, dev, nextDeviceSuffix());
        rctrlDevice.save();
        return rctrlDevice;
    }

    public P2pTransDevice addDLNAP2pTransDevice(String ip, String id) {
        L.v("TransManagerService", "addWifiDevice", "start");
        // Creates a device only when none exists. An existing p2pDevice is returned as it is,
        // whatever ip and id are, and no event is sent in that case.
        if(p2pDevice == null) {
            p2pDevice = new P2pTransDevice(context, dbHelper, ip, id, nextDeviceSuffix());
            p2pDevice.save();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(TransServer.EVENT_DEVICE_BONDED, 0, 0, p2pDevice));
            }
        }
        return p2pDevice;
    }

	@Override
	public boolean isMiracastConnected() {
		// Always false below API 17, where displayListener is null.
		if (Build.VERSION.SDK_INT >= 17) {
			return displayListener.isConnected();
		}
		return false;
	}

	public boolean isTransConnected() {
		boolean ret = false;
		if (p2pDevice != null) {
			// True only in STATE_CONNECTED or STATE_VERIFIED; a null device gives false.
			switch (p2pDevice.getState()) {
			case ITransDevice.STATE_CONNECTED:
			case ITransDevice.STATE_VERIFIED:
				ret = true;
				break;
			}
		}
		return ret;
	}

	public boolean isActiveConnected() {
		boolean ret = false;
		if (rctrlDevice != null) {
			// Same test as isTransConnected, applied to the remote-control device.
			switch (rctrlDevice.getState()) {
			case ITransDevice.STATE_CONNECTED:
			case ITransDevice.STATE_VERIFIED:
				ret = true;
				break;
			}
		}
		return ret;
	}

	public boolean updateVolume(int streamType, int index) {
		return modeSwitcher.updateVolume(streamType, index);
	}

	public void activeDevice(boolean active) {
		if (p2pDevice != null) {
			p2pDevice.activeDevice(active);
		}
	}

	public void switchMode(int mode) {
		if (p2pDevice != null) {
			p2pDevice.switchMode(mode);
		}
	}

	public void backDeviceHome() {
		if (p2pDevice != null) {
			p2pDevice.backDeviceHome();
		}
	}

	public void upgradeDevice(boolean isCalvotia, String updateUrl) {
		if (p2pDevice != null) {
			p2pDevice.upgradeDevice(isCalvotia, updateUrl);
		}
	}

    /**
     * Shared pool of 30 buffers of TransConst.MAX_LEN bytes, filled once when the class loads and
     * shared by all instances. The writers below skip sending when poll finds the pool empty.
     */
    public static final ConcurrentLinkedQueue<byte[]> mBufs = new ConcurrentLinkedQueue<byte[]>();

    static {
        for (int i = 0; i < 30; ++ i) {
            mBufs.add(new byte[TransConst.MAX_LEN]);
        }
    }

	/**
	 * Does nothing without an active device, a link, a protocol or a free buffer. It writes
	 * DATATYPE_GDATA2 at index 2 and 0x03 at index 3, then, after the header, ITEM_PWM, 0x01 and
	 * the value.
	 */
	@Override
	public void setDeviceBrightness(int value) {
		ITransDevice dev = touch.getDevice();
		if (dev != null) {
			P2pTransLink link = linkManager.getLink();
			ITransProto proto = link != null ? link.getProtocol() : null;

			byte[] buf = proto != null ? mBufs.poll() : null;
			if (buf != null) {
				proto.getVersion();
				buf[2] = TransConst.DATATYPE_GDATA2;
				buf[3] = 0x03;
				buf[TransConst.HEAD_LEN] = TransConst.ITEM_PWM;
				buf[TransConst.HEAD_LEN + 1] = 0x01;
				// The value is OR'd into 0x50: value 3 gives 0x53, and value 15 gives 0x5F.
				buf[TransConst.HEAD_LEN + 2] = (byte) (0x50 | value);
				proto.write(buf);
			}
		}
	}

	@Override
	public void setDeviceVolume(int value) {
		ITransDevice dev = touch.getDevice();
		if (dev != null) {
			P2pTransLink link = linkManager.getLink();
			ITransProto proto = link != null ? link.getProtocol() : null;

			// Takes a buffer only if a protocol exists, so the pool is untouched when there is no
			// link.
			byte[] buf = proto != null ? mBufs.poll() : null;
			if (buf != null) {
				// Writes only for protocol version 5; for any other version the polled buffer goes
				// back to the pool with offer.
				switch (proto.getVersion()) {
					case 5: {
						buf[2] = TransConst.DATATYPE_GDATA2;
						buf[3] = 0x03;
						buf[TransConst.HEAD_LEN] = TransConst.ITEM_VOL;
						buf[TransConst.HEAD_LEN + 1] = 0x01;
						// Packs the device's maximum volume into the high nibble and value into
						// the low one. Example: max 15 and value 7 give (15 << 4) | 7 = 0xF7, cast
						// to a byte.
						buf[TransConst.HEAD_LEN + 2] =
								(byte) ((dev.getMaxVolume() << 4) | value);
						proto.write(buf);
						break;
					}
					default: {
						mBufs.offer(buf);
						break;
					}
				}
			}
		}
	}

	/**
	 * Uses the same packet layout as the brightness write, with ITEM_FWUPD and a last byte of 1
	 * for true or 0 for false.
	 */
	@Override
	public void notifyDeviceUpdate(boolean update) {
		ITransDevice dev = touch.getDevice();
		if (dev != null) {
			P2pTransLink link = linkManager.getLink();
			ITransProto proto = link != null ? link.getProtocol() : null;

			byte[] buf = proto != null ? mBufs.poll() : null;
			if (buf != null) {
				proto.getVersion();
				buf[2] = TransConst.DATATYPE_GDATA2;
				buf[3] = 0x03;
				buf[TransConst.HEAD_LEN] = TransConst.ITEM_FWUPD;
				buf[TransConst.HEAD_LEN + 1] = 0x01;
				buf[TransConst.HEAD_LEN + 2] = (byte) (update ? 1 : 0);
				proto.write(buf);
			}
		}
	}

    public void sendKey(int key) {
        // Goes through linkManager, so start() must already have run.
        linkManager.sendKey(key);
    }

	/**
	 * True when the lower-cased model contains the literal checked here, on API 17 or above. The
	 * build fields are logged so the match can be checked on a device.
	 */
	private boolean isVivoCastSupported() {
		L.v("TransManagerService", "checkVivoCastManagerSupport",
				"model=" + Build.MODEL + " board=" + Build.BOARD + " brand=" + Build.BRAND + " device=" + Build.DEVICE
				+ " display=" + Build.DISPLAY);
		return (Build.MODEL.toLowerCase().contains("vivo") && Build.VERSION.SDK_INT >= 17);
	}

	/**
	 * True when any activity resolves the MIRACAST_SETTINGS action under MATCH_DEFAULT_ONLY, so
	 * the same intent in requestConnect has a target.
	 */
	private boolean isNvidiaCastSupported() {
		Intent intent = new Intent("com.nvidia.settings.MIRACAST_SETTINGS");
		PackageManager pm = getContext().getPackageManager();
		int defaultFlags = PackageManager.MATCH_DEFAULT_ONLY;
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, defaultFlags);
		return (infos.size() > 0);
	}

	private boolean isMi3Model() {
	    // Exact model match, ignoring case.
	    return Build.MODEL.equalsIgnoreCase("MI 3");
	}

	private boolean isCoolpadCastSupported() {
		// Checks the manufacturer on API 17 or above.
		return ((Build.MANUFACTURER.equalsIgnoreCase("yulong") && Build.VERSION.SDK_INT >= 17));
	}
	
	private boolean isSamsungCastSupported() {
        // Checks the manufacturer below API 21; the constructor and requestConnect both rely on
        // this test.
        return ((Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT < 21));
    }

    private void createServiceProvider() {
        // onCreated stores the provider, fetches its ScreenCastManager and puts it in DUAL mode.
        // onDeleted leaves the fields alone; stop() clears them itself.
        ServiceConnector.createServiceProvider(getContext(), new ServiceConnector.IServiceConnectEventListener() {
            @Override
            public void onCreated(ServiceProvider sProvider,
                                  ServiceConnector.ServiceState state) {
                serviceProvider = sProvider;
                screenCastManager = sProvider.getScreenCastManager();
                screenCastManager.setMode(ScreenCastManager.ScreenMode.DUAL);
            }

            @Override
            public void onDeleted(ServiceProvider sProvider) {
                // Ignored
            }
        });
    }

    /**
     * Opens the cast manager UI once the provider is ready; otherwise it launches the CAST_START
     * action. Returns false only if that launch throws, and requestConnect then falls back to the
     * system screen.
     */
    private boolean activateSamsungCast() {
        boolean ret = true;
        if (screenCastManager != null) {
            screenCastManager.activateManagerUI();
        } else {
            Intent start = new Intent();
            start.setAction("com.sec.android.allshare.intent.action.CAST_START");
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            try {
                getContext().startActivity(start);
            } catch (Exception e) {
                Log.d("TransManagerService", e.getMessage());
                ret = false;
            }
        }
        return ret;
    }

	@Override
	@SuppressWarnings( "deprecation" )
	public boolean requestConnect() {
		boolean result = false;
		L.v("TransManagerService", "requestConnect", "start");
        // The vendor checks are tried in this order, and only the first one that matches is
        // attempted.
        if (isSamsungCastSupported()) {
            L.v("TransManagerService", "requestConnect", "samsungCastManagerSupport");
            result = activateSamsungCast();
        } else if (isCoolpadCastSupported()) {
            L.v("TransManagerService", "requestConnect", "coolpadCastManagerSupport");
            try {
                Intent intent = new Intent("com.android.settings.wifi.p2p.WifiP2pSettings");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                result = true;
            } catch (Exception e) {
                Log.e("TransManagerService", e.getMessage(), e);
            }

        } else if (isNvidiaCastSupported()) {
            L.v("TransManagerService", "requestConnect", "nvidiaCastManagerSupport");
            try {
                Intent intent = new Intent("com.nvidia.settings.MIRACAST_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                result = true;
            } catch (Exception e) {
                Log.e("TransManagerService", e.getMessage(), e);
            }
        } else if (isVivoCastSupported()) {
            L.v("TransManagerService", "requestConnect", "vivoCastManagerSupport");
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
            	intent.setClassName("com.qualcomm.wfd.client", "com.qualcomm.wfd.client.WFDClientActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                result = true;
            } catch (Exception e) {
                Log.e("TransManagerService", e.getMessage(), e);
            }
        }
            
		// Reached when no check matched or the chosen launch failed. API 23 and above open
		// CAST_SETTINGS, older versions WIFI_DISPLAY_SETTINGS. Returns true once any screen has
		// started.
		if (!result) {
            L.v("TransManagerService", "requestConnect", "androidCastManagerSupport sdk=" + Build.VERSION.SDK_INT);
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			    intent.setAction("android.settings.CAST_SETTINGS");
			} else {
			    intent.setAction("android.settings.WIFI_DISPLAY_SETTINGS");
            }
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                result = true;
            } catch (Exception e) {
                L.e("TransManagerService", "", e.getMessage());
            }
		}

        Log.d("TransManagerService", "requestConnect end");

        return result;
	}

	@Override
	public void requestDisconnect() {
		boolean result = false;
        Log.d("TransManagerService", "requestDisconnect start");
        // On API 19 and above, except for the models matched by isVivoCastSupported and
        // isMi3Model, disconnects by selecting the default media route through reflection.
        if (!isVivoCastSupported() && !isMi3Model()) {
            if (Build.VERSION.SDK_INT > 18) {
                MediaRouter mediaRouter = (MediaRouter) getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
                try {
                    Object routeInfo = MediaRouter.class.getMethod("getDefaultRoute").invoke(mediaRouter);
                    // Selecting the default route sends media back to the device itself, which
                    // ends the remote route.
                    if (routeInfo instanceof MediaRouter.RouteInfo) {
                        MediaRouter.RouteInfo proxy = (MediaRouter.RouteInfo) routeInfo;
                        MediaRouter.RouteInfo.class.getMethod("select").invoke(proxy);
                        result = true;
                    }
                } catch (Exception e) {
                    Log.d("TransManagerService", "requestDisconnect failure. Try to show WifiDisplaySettings.");
                }
            }
        }
        Log.d("TransManagerService", "requestDisconnect end succeed=" + result);
        
		// If the route switch was skipped or failed, requestConnect opens a cast screen where the
		// user can disconnect by hand.
		if (!result) {
			requestConnect();
		}
	}

	@Override
	public void updateDisplay() {
		// Both the SDK level and the listener are checked before the display is refreshed.
		if (Build.VERSION.SDK_INT >= 17 && displayListener != null) {
			Log.d("TransManagerService", "\nCalvotiaManagerService.updateDisplay()------------------------");
			displayListener.updateDisplay();
		}
	}

	@Override
	public void onScreenLockChange(boolean isScreenLock) {
	    if (touch != null) {
	        int flags = touch.mFlags;
	    }
	}
}
