package cn.drarorix.core.lib.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.drarorix.core.lib.TransServer;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.protocol.ITransDevice;

/**
 * Built with the no-argument Handler constructor, so it binds to the Looper of the constructing
 * thread and runs every message there. A null listener is tolerated; events are then dropped.
 */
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
		case 1: {
			// The listener hears of a device state change only when the manager accepts it.
			boolean validAdd = manager.onDeviceState(msg.arg1, msg.arg2,
					msg.obj);
			// Notify the event listener
			if (validAdd && null != eventListener) {
				eventListener.onTransEvent(1,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 2: {
			if (null != eventListener) {
				eventListener.onTransEvent(2,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 3: {
			if (null != eventListener) {
				eventListener.onTransEvent(3,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 4:
		{
			if (null != eventListener) {
				eventListener.onTransEvent(4,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 100: {
			if (msg.obj instanceof ITransDevice) {
			}

			if (null != eventListener) {
				eventListener.onTransEvent(100,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 101: {
			if (null != eventListener) {
				eventListener.onTransEvent(101,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 102: {
			if (null != eventListener) {
				eventListener.onTransEvent(102,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 103: {
			if (null != eventListener) {
				eventListener.onTransEvent(103,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 104: {
			if (null != eventListener) {
				eventListener.onTransEvent(104,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 105: {
			if (null != eventListener) {
				eventListener.onTransEvent(105, msg.arg1,
						msg.arg2, msg.obj);
			}
			break;
		}
		case 106: {
			if (null != eventListener) {
				eventListener.onTransEvent(106,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 107: {
			if (null != eventListener) {
				eventListener.onTransEvent(107,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 108: {
			if (null != eventListener) {
				eventListener.onTransEvent(108,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 109:
		case 110:
		case 111: {
			if (null != eventListener) {
				eventListener.onTransEvent(msg.what,
						msg.arg1, msg.arg2, msg.obj);
			}
			break;
		}
		case 201: {
			if (null != eventListener) {
				eventListener.onTransEvent(201,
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
			// Reported as event 102, and only when the manager applies the change and obj is not
			// null.
			if(manager.updateVolume(msg.arg1, msg.arg2))
			{
				if (null != eventListener && null != msg.obj ) {
					eventListener.onTransEvent(102,
							msg.arg1, msg.arg2, msg.obj);
				}
			}
			break;
		}
		case MESSAGE_USB_INPUT_DEVICE_PLUGGED:
		{
			// arg1 and arg2 are bitmasks of plugged devices. For previous 0b0110 and current
			// 0b0011, removed is 0b0100 (4) and added is 0b0001 (1).
			int previous = msg.arg1;
			int current = msg.arg2;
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
		// Unknown codes are ignored.
		default:
			break;
		}
	}

}
