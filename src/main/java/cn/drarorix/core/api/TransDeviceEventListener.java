/*
 * Callbacks for device connection, update checks, status changes and USB input hot-plug, plus the
 * integer codes they carry. The status codes below 100 mark features the device does not support.
 * Codes from 101 up report changed values or reports. The update status codes are passed to
 * onTransDeviceUpdateReturned.
 */
package cn.drarorix.core.api;

public interface TransDeviceEventListener {

	public static final int STATUS_TYPE_STATE_CHANGED = 1;
	public static final int STATUS_TYPE_NOT_SUPPORT_BATTERY = 3;
	public static final int STATUS_TYPE_NOT_SUPPORT_VOLUME = 4;
	public static final int STATUS_TYPE_VERSION_RECEIVE = 4;
	public static final int STATUS_TYPE_NOT_SUPPORT_BRIGHTNESS = 5;
	public static final int STATUS_TYPE_NOT_SUPPORT_CHARGER = 7;
	public static final int STATUS_TYPE_NOT_SUPPORT_EARPHONE = 8;
	public static final int STATUS_TYPE_WIFI_FREQ_REPORT = 109;
	public static final int STATUS_TYPE_BATTERY_CHANGED = 101;
	public static final int STATUS_TYPE_TPCAST_REPORT = 110;

	public static final int STATUS_TYPE_VOLUME_CHANGED = 102;
	public static final int STATUS_TYPE_BRIGHTNESS_ADJUSTED = 103;
	public static final int STATUS_TYPE_CHARGER_PLUGGED = 104;
	public static final int STATUS_TYPE_EARPHONE_PLUGGED = 105;
	public static final int STATUS_TYPE_PAD_SCREEN = 10001;
	
	/**
	 * Result codes for onTransDeviceUpdateReturned, one per outcome of an update check.
	 */
	public static final int UPDATE_STATUS_ALREADY_LATEST_VERSION = 1;
	public static final int UPDATE_STATUS_HAS_NEW_VERSION = 2;
	public static final int UPDATE_STATUS_NO_NETWORK = 3;
	public static final int UPDATE_STATUS_CONNECT_ERROR = 4;

	/**
	 * Each USB input kind is a distinct power of two, so one inputs value can combine several. For
	 * example, a keyboard with a touchpad is USB_INPUT_KEYBOARD | USB_INPUT_TOUCH = 1 | 4 = 5,
	 * tested with inputs & USB_INPUT_TOUCH.
	 */
	public static final int USB_INPUT_KEYBOARD = 1;
	public static final int USB_INPUT_MOUSE = 2;
	public static final int USB_INPUT_TOUCH = 4;
	public static final int USB_INPUT_MULTITOUCH = 8;
	public static final int USB_INPUT_MOTION_SENSOR = 0x10;


	void onTransDeviceConnected();

	void onTransDeviceDisconnected();

	void onTransDeviceUpdateReturned(int status);

	void onTransDeviceStatusChanged(int status);
	/**
	 * 当有USB输入设备接入时调用。
	 * @param inputs 此输入设备所使用的USB键值，如USB_INPUT_KEYBOARD等键值组合的叠加或数值。
	 */
	void onUsbInputDeviceAdded(int inputs);
	/**
	 * 当有USB输入设备拔出时调用。
	 * @param inputs 此输入设备所使用的USB键值，如USB_INPUT_KEYBOARD等键值组合的叠加或数值。
	 */
	void onUsbInputDeviceRemoved(int inputs);
}
