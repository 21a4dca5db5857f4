/*
 * Device record type that adds only constructors, each funnelling into the full-field
 * RCtrlTransDevice constructor.
 */
package cn.drarorix.core.lib.store;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;

import cn.drarorix.core.protocol.control.RCtrlTransDevice;

public class CalvotiaDeviceImpl3 extends RCtrlTransDevice {

	public CalvotiaDeviceImpl3(Context context, DeviceDBHelper devDb, int id,
			String macAddress, String deviceName, String ssid, int paired,
			int volume, int backlight, int battery,long ts) {
		super(context, devDb, id, macAddress, deviceName, ssid, paired, volume,
				backlight, battery,ts);
	}

	public CalvotiaDeviceImpl3(Context context, DeviceDBHelper devDb,
			String macAddress, String ssid, String defPass) {
		// Puts ssid and defPass into the deviceName and ssid slots. Uses id 0, paired 2, and -1
		// for volume, backlight and battery, then marks the record dirty.
		this(context, devDb, 0, macAddress, ssid, defPass, 2,-1, -1, -1,System.currentTimeMillis());
		setDirty(true);
	}

	public CalvotiaDeviceImpl3(Context context, DeviceDBHelper devDb,
			WifiP2pDevice wpd, String passwd) {
		// Takes address and name from a Wi-Fi P2P peer, puts the password in the ssid slot and
		// uses paired 4; unlike the other short constructor, it does not mark the record dirty.
		this(context, devDb, 0, wpd.deviceAddress, wpd.deviceName, passwd,
				4, -1, -1, -1, System.currentTimeMillis());
	}
}
