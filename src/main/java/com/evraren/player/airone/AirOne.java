/*
 * Keeps a process-wide list of playback devices that a bound AironeService reports by broadcast,
 * and lets the UI pick among them. Unless Stop has set isStoped, the singleton's constructor
 * spawns a thread that runs start. start registers a receiver for the "Fone.AIRONE" action on the
 * current FonePlayerActivity and binds to AironeService. Once the service connects, discovery is
 * started two seconds later. Each broadcast adds, merges or removes an entry in the static datas
 * vector and then notifies the listener. Stop unregisters the receiver, unbinds, kills the
 * service's own process and drops the singleton so that Start can rebuild it.
 */
package com.evraren.player.airone;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evraren.player.ApplicationManage;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.util.L;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AirOne {

	/**
	 * Singleton reference; Stop sets it back to null so the next getInstance builds and starts a
	 * new one.
	 */
	static AirOne one;
	/**
	 * Static and ordered newest report first; getDevices hands out this same Vector, and Stop
	 * clears it only when the service process was found.
	 */
	static Vector<AirServerDevice> datas = new Vector<AirServerDevice>();

	static String TAG = "AIRONE";
	private IDeviceChangedListener iDCListener;
	BroadcastReceiver airone_receicer;

	/**
	 * Set by Stop and cleared by Start; while true, a newly built instance skips start and stays
	 * idle.
	 */
	static boolean isStoped = false;

	private IAironeService mService;
	private ServiceConnection mConn;

	/**
	 * start runs on its own thread, so getInstance returns before the receiver is registered or
	 * the bind is issued.
	 */
	private AirOne() {
		if (!isStoped) {
			new Thread() {
				public void run() {
					AirOne.this.start();
				};
			}.start();
		}
	}

	/**
	 * Needs a live FonePlayerActivity: without one, neither the receiver nor the binding is set up
	 * and nothing reports it. Because reSearchDevs can call this again, any previous receiver and
	 * binding are released first so none is doubled.
	 */
	private void start() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("Fone.AIRONE");

		// Exceptions, such as unregistering a receiver that was never registered, are swallowed so
		// the rebuild can go on.
		if (airone_receicer != null) {
			try {
				if (FonePlayerActivity.FonePlayerActivityInstance.get() != null) {
					FonePlayerActivity.FonePlayerActivityInstance.get().unregisterReceiver(airone_receicer);
				}
			} catch (Exception e) {
			}
			airone_receicer = null;
		}

		airone_receicer = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The device arrives as a Serializable extra under AironeService.TAG, and the
				// add/remove flag under TYPE defaults to add. Reports without an IP or uid are
				// dropped, so entries stored through this path always have both, which the equals
				// calls below rely on.
				final AirServerDevice dev = (AirServerDevice) intent.getSerializableExtra(AironeService.TAG);
				boolean add = intent.getBooleanExtra(AironeService.TYPE, true);
				if (dev == null || TextUtils.isEmpty(dev.server_ip_addr) || TextUtils.isEmpty(dev.server_uid))
					return;
				L.i(TAG, "", "airone service: notify:" + dev);

				if (add) {

					boolean isAdd = true;
					for (Iterator<AirServerDevice> it = datas.iterator(); it.hasNext();) {
						AirServerDevice stored = it.next();
						if (stored.server_ip_addr.equals(dev.server_ip_addr)) {

							if (stored.proto != dev.proto) {
								// an airplay entry gives way to the other protocol on the same address
								if (stored.proto == 0) {
									it.remove();
								} else {
									isAdd = false;
								}
								break;
							} else {
								// Same address, protocol and uid means a re-report. The old
								// entry's media_index, player_state, checked and logined are
								// copied onto the incoming object, which replaces it. Same
								// protocol with a different uid keeps both.
								if (stored.server_uid.equals(dev.server_uid)) {
									stored.copyTo(dev);
									it.remove();
									break;
								}
							}
						}
					}

					if (isAdd) {
						// Inserting at 0 moves refreshed devices to the front, which shifts every
						// position used by getDevice(int) and the dialogs.
						datas.insertElementAt(dev, 0);
					}

					L.i(TAG, "dev.logined : ", dev.logined);
					L.i(TAG, "", "service: datas size:" + datas.size());
				} else {
					// Removal matches by uid alone, ignoring address and protocol, and drops only
					// the first match.
					for (Iterator<AirServerDevice> it = datas.iterator(); it.hasNext();) {
						AirServerDevice stored = it.next();
						if (stored.server_uid.equals(dev.server_uid)) {
							it.remove();
							break;
						}
					}
				}
				// Fires for every valid report, including an add that was dropped and a removal
				// that matched nothing.
				if (AirOne.this.iDCListener != null) {
					AirOne.this.iDCListener.changed(dev, add);
				}
			}
		};
		if (FonePlayerActivity.FonePlayerActivityInstance.get() != null) {
			FonePlayerActivity.FonePlayerActivityInstance.get().registerReceiver(airone_receicer, filter);
		}
		// Wraps the binder on connect and schedules discovery; a disconnect nulls mService, which
		// getService, isStarted and reSearchDevs then see.
		ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IAironeService.Stub.asInterface(service);
				startService(true);
			}
		};
		// Releases any earlier binding before binding again, since mConn holds only one
		// connection.
		unbindService();
		if (FonePlayerActivity.FonePlayerActivityInstance.get() != null) {
			mConn = conn;
			Intent intent = new Intent(FonePlayerActivity.FonePlayerActivityInstance.get(), AironeService.class);
			FonePlayerActivity.FonePlayerActivityInstance.get().bindService(intent, conn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Null until the service connects and again after it disconnects.
	 */
	public IAironeService getService() {
		return mService;
	}

	/**
	 * mConn is cleared even when unbinding throws, so a second call does nothing.
	 */
	private void unbindService() {
		if (mConn != null) {
			try {
				if (FonePlayerActivity.FonePlayerActivityInstance.get() != null) {
					FonePlayerActivity.FonePlayerActivityInstance.get().unbindService(mConn);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mConn = null;
		}
	}

	/**
	 * Synchronized on the class; after Stop nulls one, the next call constructs and restarts a
	 * fresh instance.
	 */
	public static synchronized AirOne getInstance() {
		if (one == null) {
			one = new AirOne();
		}
		return one;
	}

	public int getSize() {
		return datas.size();
	}

	/**
	 * new Handler() uses the calling thread's looper. It is called from onServiceConnected, which
	 * Android runs on the main thread. The Thread object is never started: only its run executes
	 * as a Runnable after 2000 ms. mService is checked again then because a disconnect may have
	 * cleared it.
	 */
	private void startService(final boolean start) {
		new Handler().postDelayed(new Thread() {
			public void run() {
				if (mService != null) {
					if (start) {
						try {
							mService.start();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						try {
							mService.stop();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}, 2000);
	}

	/**
	 * Restarts discovery on a bound service. When unbound, it rebuilds through start on the
	 * calling thread, not on a new one.
	 */
	public void reSearchDevs() {
		if (mService != null) {
			try {
				mService.stop();
				mService.start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			start();
		}
	}

	/**
	 * False both when unbound and when the remote call fails.
	 */
	public boolean isStarted() {
		if (mService != null) {
			try {
				return mService.isStarted();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Positions outside 0..size-1 give null rather than throwing.
	 */
	public AirServerDevice getDevice(int position) {
		if (position >= 0 && position < datas.size()) {
			return datas.get(position);
		}
		return null;
	}

	/**
	 * Linear search by uid; a null uid or no match gives -1.
	 */
	public int getIndex(String uuid) {
		if (uuid != null) {
			int i = 0;
			for (AirServerDevice device : datas) {
				if (uuid.equals(device.server_uid)) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	/**
	 * Appends at the end with none of the receiver's validation, merging or listener notification.
	 */
	public void addDevice(AirServerDevice dev) {
		datas.add(dev);
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	public AlertDialog showSelectDevices(Context context, final ISelectedListener listener) {
		// checks[i] belongs to the device at position i in datas when the dialog was built; the
		// positive button passes the whole array to the listener.
		String[] items = new String[getSize()];
		final boolean[] checks = new boolean[items.length];

		for (int i = 0; i < getSize(); i++) {
			// Protocol 0 is labelled airplay and any other value dlna.
			items[i] = datas.get(i).server_name + "[" + (datas.get(i).proto == 0 ? "airplay"
					: "dlna") + "]";
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMultiChoiceItems(items, checks, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checks[which] = isChecked;
					}
				}).setPositiveButton("播放", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSelected(checks);
					}

				}).setNegativeButton("取消", null).create();
		dialog.show();
		return dialog;
	}

	/**
	 * Preselects the first item and has no buttons; a tap dismisses the dialog and reports the
	 * tapped position.
	 */
	public AlertDialog showSingleSelectDevices(Context context, final ISelectedListener listener) {
		String[] items = new String[getSize()];
		for (int i = 0; i < getSize(); i++) {
			items[i] = datas.get(i).server_name + "[" + (datas.get(i).proto == 0 ? "airplay"
					: "dlna") + "]";
		}

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onSelected(which);
					}

				}).create();
		dialog.show();
		return dialog;
	}

	public static String getLocalIpAndPort() {
		return getLocalIP() + ":" + AironeService.PORT;
	}
	
	
	
	/**
	 * 获取当前Wifi下的IP地址，取不到时从网络接口中查找
	 * 
	 * @param localContext
	 *            本地上下文
	 * @return
	 */
	public static String wifiAddress(Context localContext) 
	{
	String ip = null;
	if (localContext != null)
	{
	// => Wi-Fi 接口
	WifiManager wifiManager = (WifiManager) localContext.getSystemService(Context.WIFI_SERVICE);
	if (wifiManager != null) 
	{
	// => 连接信息
	WifiInfo connectionInfo = wifiManager.getConnectionInfo();
	if (connectionInfo != null)
	{
	// => Internet Protocol (IP) 地址
	int ipAddress = connectionInfo.getIpAddress();
	// A zero address means Wi-Fi has none, which leaves ip null and triggers the interface scan.
	if (ipAddress != 0) 
	{
	// => 将IP地址转化为可读的字符串
	// => 字节的顺序
	Object[] args = { ipAddress & 0xFF, (ipAddress >> 8) & 0xFF, (ipAddress >> 16) & 0xFF, (ipAddress >> 24) & 0xFF };
	ip = String.format("%d.%d.%d.%d", args);
	}
	}
	}
	}
	
	
	if (ip == null){
		
			try {
				// The outer condition stops once ip is set. The inner break takes the first
				// non-loopback address whose text has no "%", which scoped IPv6 addresses carry,
				// and no "wlan", so an IPv6 address can be returned.
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); ip == null && en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) { // 排除loopback类型地址
		
							String iptest = inetAddress.getHostAddress().toString();
							if (!iptest.contains("%") && !iptest.contains("wlan")) {
								ip = iptest;
								break;
							}
						}
						// Logs each scanned address except the one chosen, since the break skips
						// this line.
						L.i("dlna", "get wifi ip:" + inetAddress.getHostAddress().toString());
					}
				}
			} catch (SocketException e) {
				ip = "0.0.0.0";
			}
		}
	L.i("dlna", "get wifi ip:" + ip);
	return ip;
	}
	
	
	
	public static String getLocalIP() {
		// Asks wifiAddress with the application context and falls back only when that yields null.
		String ip_ = AirOne.wifiAddress(ApplicationManage.getAplicationManageInstance());
        if (ip_ == null){
	        try {
	                Enumeration<NetworkInterface> netInterfaces = NetworkInterface
	                                .getNetworkInterfaces();
	                while (netInterfaces.hasMoreElements()) {
	                        NetworkInterface ni = netInterfaces.nextElement();
	                        Enumeration<InetAddress> ips = ni.getInetAddresses();
	                        while (ips.hasMoreElements()) {
	                                InetAddress local = ips.nextElement();
	
	                                L.i(TAG, "", "local:" + local);
	
	                                L.i(TAG, "", "          isAnyLocalAddress:"
	                                                + local.isAnyLocalAddress());
	                                L.i(TAG, "", "          isLinkLocalAddress:"
	                                                + local.isLinkLocalAddress());
	                                L.i(TAG, "", "          isLoopbackAddress:"
	                                                + local.isLoopbackAddress());
	                                L.i(TAG, "", "          isMCGlobal:" + local.isMCGlobal());
	                                L.i(TAG, "", "          isMCLinkLocal:"
	                                                + local.isMCLinkLocal());
	                                L.i(TAG, "", "          isMCNodeLocal:"
	                                                + local.isMCNodeLocal());
	                                L.i(TAG, "", "          isSiteLocalAddress:"
	                                                + local.isSiteLocalAddress());
	
	                                // InetAddress.toString prints "host/address", so only
	                                // addresses with no resolved host name start with "/" and are
	                                // returned with the slash stripped.
	                                if (!local.isLoopbackAddress()
	                    				&& !local.isLinkLocalAddress()) {
	                                        String ip = local.toString();
	                                        if (ip.startsWith("/")) {
	                                                ip_ = ip.substring(1);
	                                                return ip_;
	                                        }
	                                }
	                        }
	                }
	        } catch (Exception e) {
	                e.printStackTrace();
	            
	        }
            WifiManager wifiManager = (WifiManager) ApplicationManage.getAplicationManageInstance().getSystemService(Context.WIFI_SERVICE);
	        
	            ip_ = intToIp(wifiManager.getConnectionInfo().getIpAddress());
	        
        }
        return ip_;
}

	/**
	 * Holds a single listener that each call replaces; the receiver reads it at notification time.
	 */
	public void setDeviceChangedListener(IDeviceChangedListener listener) {
		iDCListener = listener;
	}

	public interface IDeviceChangedListener {
		public void changed(AirServerDevice dev, boolean add);
	}

	/**
	 * Expects a listener to be set already, and calls it with a null device and add true.
	 */
	public void removeAll() {
		datas.removeAllElements();
		iDCListener.changed(null, true);
	}

	public AirServerDevice getDevice(String uuid) {
		if (uuid != null && datas.size() > 0) {
			for (Iterator<AirServerDevice> it = datas.iterator(); it.hasNext();) {
				AirServerDevice dev = it.next();
				if (uuid.equals(dev.server_uid)) {
					return dev;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the live static Vector, so receiver updates show through it and caller edits change
	 * the shared state.
	 */
	public List<AirServerDevice> getDevices() {
		return datas;
	}

	/**
	 * Static shortcut that needs the singleton to exist and its service to be bound.
	 */
	public static boolean loginTvDevice(String devuuid, String sid , String nickname , String otherinfo) throws RemoteException {
		return one.getService().loginTvDevice(devuuid, sid,nickname,otherinfo);
	}

	public static void loginTv(final AirServerDevice dev) {
		new Thread() {
			public void run() {
			};
		}.start();

	}

	/**
	 * Counts the checked flags, which resetChecked clears and copyTo carries over to a re-reported
	 * device.
	 */
	public int getCheckedCount() {
		int aironePlaySize = 0;
		Iterator<AirServerDevice> it = datas.iterator();
		while (it.hasNext()) {
			AirServerDevice device = it.next();
			if (device.checked) {
				aironePlaySize++;
			}
		}
		return aironePlaySize;
	}

	public interface ISelectedListener {
		public void onSelected(boolean[] checks);

		public void onSelected(int position);
	}

	/**
	 * Clears isStoped before getInstance so a newly built instance starts; an existing instance is
	 * returned without restarting.
	 */
	public static void Start() {
		isStoped = false;
		new Thread() {
			public void run() {
				AirOne.getInstance();
			};
		}.start();
	}

	public void resetChecked() {
		for (int i = 0; i < getInstance().getSize(); i++) {
			getInstance().getDevice(i).checked = false;
		}
	}

	private void unregisterReceiver() {
		if (airone_receicer != null) {
			try {
				if (FonePlayerActivity.FonePlayerActivityInstance.get() != null) {
					FonePlayerActivity.FonePlayerActivityInstance.get().unregisterReceiver(airone_receicer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			airone_receicer = null;
		}
	}

	/**
	 * Releases the receiver and binding before killing the process. isStoped is set first, so any
	 * later getInstance stays idle until Start.
	 */
	public static void Stop() {
		
		try {
					if (one != null) {
						one.unregisterReceiver();
						one.unbindService();
					}
					isStoped = true;
					ActivityManager myManager = (ActivityManager) ApplicationManage.getAplicationManageInstance()
							.getSystemService(android.content.Context.ACTIVITY_SERVICE);
					// Only the first 100 running services are inspected.
					List<ActivityManager.RunningServiceInfo> runningService = myManager
							.getRunningServices(100);

					// the airone service runs in its own process; kill it
					for (ActivityManager.RunningServiceInfo info : runningService) {
						if ("com.evraren.player:airone".equals(info.process)) {
							L.i(TAG, "", "found process kill process");
							one = null;
							android.os.Process.killProcess(info.pid);
							datas.clear();
							break;
						}
					}
					// Cleared whether or not the process was found; datas keeps its entries in
					// that case.
					one = null;
		

		} catch (Exception e) {
			e.printStackTrace();
			L.i(TAG, "", "found process " + e.toString());
		}

	}

}
