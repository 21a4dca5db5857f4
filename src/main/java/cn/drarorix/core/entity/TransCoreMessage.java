/*
 * Simple message carrier with an event code in what, an integer argument in args and a string
 * payload in data, plus constants for the two link types and the device and item event codes.
 */
package cn.drarorix.core.entity;

public class TransCoreMessage {
	/**
	 * The link type values 1 and 2 are the same numbers as DEVICE_CONNECTED and
	 * DEVICE_DIS_CONNECTED, so a bare number does not tell which set it comes from.
	 */
	public static final int TRANS_LINK_DLNA_TYPE = 0x01;
	public static final int TRANS_LINK_DISPLAY_TYPE = 0x02;
	
	public static final int DEVICE_CONNECTED = 0x01;
	public static final int DEVICE_DIS_CONNECTED = 0x02;
	public static final int DEVICE_SIDE_BAR_HOME = 0x03;
	public static final int ITEM_ACTIVE = 0x04;
	public static final int ITEM_MODE = 0x05;
	public static final int ITEM_USB_INSERT = 0x06;
	public static final int ITEM_USB_PULL_OUT = 0x07;
	public static final int DEVICE_BATTERY_CHANGED = 0x08;
	public static final int DEVICE_VOLUME_CHANGED = 0x09;
	public static final int DEVICE_CONTROL_CONNECTED = 0x0a;
	public static final int DEVICE_CONTROL_DIS_CONNECTED = 0x0b;

	public String data;
	public int what;
	public int args;
}
