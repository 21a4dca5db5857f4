/*
 * Builds a remote-control device record from a Wi-Fi P2P connection result, taking the group
 * owner's address and host name and keeping the result.
 */
package cn.drarorix.core.lib.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Build;

import cn.drarorix.core.protocol.control.RCtrlTransDevice;

/**
 * Description:	P2P连接的透传屏设备信息
 */
public class P2pCalvotiaDevice extends RCtrlTransDevice {
	/**
	 * P2P连接时获得该信息
	 */
	private final WifiP2pInfo wifiInfo;
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public P2pCalvotiaDevice(Context context, WifiP2pInfo wifiP2pInfo) {
		// groupOwnerAddress is read before the object exists, so a WifiP2pInfo without a group
		// owner address makes construction throw a NullPointerException.
		super(context, null, 0, 
				wifiP2pInfo.groupOwnerAddress.getHostAddress(), 
				wifiP2pInfo.groupOwnerAddress.getHostName(), 
				"CalvoTiaV5", 1, 
				-1, -1, -1, System.currentTimeMillis());
		this.wifiInfo = wifiP2pInfo;
	}

}
