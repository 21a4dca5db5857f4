/*
 * Dispatches messages on an Android Handler. Codes from TransServer are forwarded to the event
 * listener with arg1, arg2 and obj unchanged, and the local commands from 10000 up call into the
 * TransManagerService. The manager and listener are fixed at construction; the listener may be
 * null, so each forward checks it first. A state change is forwarded only when the manager accepts
 * it, and a phone volume update only when the manager reports success and obj is non-null. Codes
 * with no case are dropped.
 */
package cn.drarorix.core.lib.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.drarorix.core.lib.TransServer;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.protocol.ITransDevice;

public class TransHandler extends Handler {
	public static final String TAG = "TransHandler";

	private final TransManagerService manager;
	private final TransServer.TransEventListener eventListener;

	/**
	 * Local commands start at 10000, clear of the codes 1 to 4, 100 to 111 and 201 that are passed
	 * straight to the listener.
	 */
	public static final int MESSAGE_REQUEST_SCREEN_ON = 10000;
	public static final int MESSAGE_PAD_SCREEN = 10001;
	public static final int MESSAGE_PAD_HOME = 10002;
	public static final int MESSAGE_VOLUME_PHONE_UPDATE = 10003;
	public static final int MESSAGE_USB_INPUT_DEVICE_PLUGGED = 10004;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the calling thread. Build this on
	 * a thread that has a Looper, such as the main thread; every handleMessage call then runs on
	 * that thread.
	 */
	public TransHandler(TransManagerService manager, TransServer.TransEventListener eventListener) {
		super();
		this.eventListener = eventListener;
		this.manager = manager;
	}

	public Context getContext() {
		return manager.getContext();
	}

	/**
	 * Message handler
	 * 
	 * @param msg
	 *            message
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TransServer.EVENT_STATE_CHANGED: {
			// The manager sees the state first. If it returns false the listener is not told, so
			// the listener never sees a state the manager rejected.
			boolean validAdd = manager.onDeviceState(msg.arg1, msg.arg2,
					msg.obj);
			// Notify the event listener
			if (validAdd && null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_STATE_CHANGED,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_DEVICE_BONDED: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_DEVICE_BONDED,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_DEVICE_FOUND: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_DEVICE_FOUND,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_DEVICE_VERSION_RECEIVE:
		{
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_DEVICE_VERSION_RECEIVE,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_PADINFO_CHANGED: {
			if (msg.obj instanceof ITransDevice) {
			}

			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_PADINFO_CHANGED,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_BATTERY_CHANGED: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_BATTERY_CHANGED,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_VOLUME_ADJUSTED: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_VOLUME_ADJUSTED,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_BRIGHTNESS_ADJUSTED: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_BRIGHTNESS_ADJUSTED,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_CHARGER_PLUGGED: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_CHARGER_PLUGGED,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_EARPHONE_PLUGGED: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_EARPHONE_PLUGGED, msg.arg1,
						msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_USBDOG_PLUGGED: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_USBDOG_PLUGGED,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_MIRACAST_REQUEST: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_MIRACAST_REQUEST,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_MIRACAST_RATE: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_MIRACAST_RATE,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		// These three codes share one branch and forward msg.what itself, so the listener receives
		// whichever code arrived.
		case TransServer.EVENT_WIFI_FREQ_REPORT:
		case TransServer.EVENT_TPCAST_REPORT:
		case TransServer.EVENT_NOT_SUPPORT: {
			if (null != eventListener) {
				eventListener.onTransEvent(msg.what,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case TransServer.EVENT_SUPPORT_REPORT: {
			if (null != eventListener) {
				eventListener.onTransEvent(TransServer.EVENT_SUPPORT_REPORT,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case MESSAGE_REQUEST_SCREEN_ON: {
			manager.requestScreenOn();
			break;
		}
		case MESSAGE_PAD_SCREEN: {
			manager.padScreenUpdate();
			break;
		}
		case MESSAGE_PAD_HOME:
		{
			L.v(TAG, "handleMessage", "MESSAGE_PAD_HOME");
			manager.showHome();
			break;
		}
		case MESSAGE_VOLUME_PHONE_UPDATE:
		{
			// arg1 and arg2 go to the manager first. On success the listener gets them under
			// EVENT_VOLUME_ADJUSTED, the same code used by the forwarded EVENT_VOLUME_ADJUSTED
			// case.
			if(manager.updateVolume(msg.arg1, msg.arg2))
			{
				if (null != eventListener && null != msg.obj ) {
					eventListener.onTransEvent(TransServer.EVENT_VOLUME_ADJUSTED,
							msg.arg1, msg.arg2, msg.obj);
				}
			}
			break;
		}
		case MESSAGE_USB_INPUT_DEVICE_PLUGGED:
		{
			int previous = msg.arg1;
			int current = msg.arg2;
			// arg1 and arg2 are treated as bit masks. For example, previous 0b0110 and current
			// 0b0011 give removed 0b0100 (4) and added 0b0001 (1). The branch only logs the two
			// masks.
			int removedDevices = ~current & previous;
			if (removedDevices != 0) {
				L.v(TAG, "handleMessage", "usb remove=" +  removedDevices);
			}
			int addedDevices = ~previous & current;
			if (addedDevices != 0) {
				L.v(TAG, "handleMessage", "usb add=" +  addedDevices);
			}
			break;
		}
		default:
			break;
		}
	}

}
