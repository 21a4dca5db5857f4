/*
 * Contract for managing transfer devices: setting the default device, reading the default and
 * active device, connecting and disconnecting, renaming, setting brightness and volume, Wi-Fi rate
 * control, and looking devices up by index, by name or from a device back to an int.
 */
package cn.drarorix.core.lib;

import cn.drarorix.core.protocol.ITransDevice;

public interface ICalvotiaManagerInternal {
	void setDefault(ITransDevice device);
	void requestDisconnect();
	boolean requestConnect();
	void connect(boolean chargeOnly);
	void disconnect();
	ITransDevice getDefault();
	ITransDevice getActive();
	void rename(ITransDevice device, String name);
	void startRateWifi();
	void stopRateWifi();
	
	void setDeviceBrightness(int value);
	void setDeviceVolume(int value);

	int getState();
	boolean isMiracastConnected();
	
	void updateDisplay();
	void notifyDeviceUpdate(boolean changed);
	void showHome();
	int get(ITransDevice device);
	ITransDevice get(int index);
	int getCount();
	ITransDevice get(String name);
}
