/*
 * An Android service that finds playback receivers and relays playback commands to them. AirPlay
 * receivers are found over mDNS through JmDNS, and DLNA renderers are found through the FDLNAPlay
 * singleton. Every discovery or loss is sent as a broadcast through onDevicesChanged. On creation
 * the service starts a local HelloServer on PORT in a background thread. Clients bind to get
 * mBinder. They call start() to begin both scans and stop() to end them, and they drive DLNA
 * playback through the dlna_* methods, keyed by device uuid.
 */
package com.evraren.player.airone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evraren.player.util.L;

import dlna.CDLNAPlayerListener;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import nano.HelloServer;

public class AironeService extends Service {
	public static String TAG = "AIRONE";
	public static String TYPE = "ADD";
	public static final String ACTION = "Fone.AIRONE";
	public static int PORT = 9999;

	/**
	 * Static, so one server instance is shared by every instance of this service. It is null when
	 * the server is stopped or failed to start.
	 */
	static HelloServer http_server;

	private boolean started = false;
	/**
	 * Set only while to_scan_appletv is registering the mDNS listener, so a call arriving during
	 * that window returns without a second registration.
	 */
	boolean scaning = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs on a separate thread so that opening the server socket does not block the main
		// thread in onCreate.
		new Thread() {
			public void run() {
				// 启动http服务
				to_start_http();
			};
		}.start();
	}

	@Override
	public void onDestroy() {
		// TO stop scan
		to_stop_scan_appletv();
		FDLNAPlay.getDLNA(this.getApplicationContext()).Stop();
		to_stop_http();
		// clear all
		started = false;
		super.onDestroy();
	}

	private void to_start_http() {// HELLO HTTP SERVER
		try {
			// Any server left from an earlier start is stopped first so the port is free; errors
			// from that stop are ignored.
			to_stop_http();

		} catch (Exception e) {
		}

		try {
			// If binding the port fails, the error is logged and http_server stays null, so the
			// service keeps running without the HTTP server.
			http_server = new HelloServer(PORT);
			L.i("airone", "", "http sever started");
		} catch (IOException e) {
			e.printStackTrace();
			L.e("airone", "", "http sever start error:" + e.toString());
		}

	}

	private void to_stop_http() {
		if (http_server != null)
			http_server.stop();
		http_server = null;
	}

	// Bind
	private IAironeService.Stub mBinder = new IAironeService.Stub() {
		@Override
		public void start() throws RemoteException {
			// Clears any earlier session first. A failure here is logged and ignored, and started
			// still becomes true below.
			try {
				// to clear:stop all
				to_stop_scan_appletv();
				FDLNAPlay.stop();
				started = false;
			} catch (Exception e) {
				// ignore
				e.printStackTrace();
				L.i(AironeService.TAG, "", "AppleTV" + e);
			}
			started = true;
			// The AppleTV and DLNA scans start on two separate threads, so start() returns before
			// either scan is running.
			Thread th = new Thread() {
				@Override
				public void run() {
					to_scan_appletv();
				}
			};
			th.start();
			th = new Thread() {
				@Override
				public void run() {
					to_scan_dlna();
				}
			};
			th.start();
		}

		@Override
		public void stop() throws RemoteException {
			// TO stop scan
			to_stop_scan_appletv();
			FDLNAPlay.stop();
			started = false;
		}

		@Override
		public boolean isStarted() throws RemoteException {
			return started;
		}

		@Override
		public int dlna_start(String uuid, double start_per)
				throws RemoteException {
			// Returns 0 without contacting the DLNA player.
			return 0;
		}

		@Override
		public int dlna_pause(String uuid) throws RemoteException {
			return FDLNAPlay.getDLNA(getApplicationContext()).playpause(uuid,
					true) ? 0 : -1;
		}

		@Override
		public int dlna_resume(String uuid) throws RemoteException {
			return FDLNAPlay.getDLNA(getApplicationContext()).playpause(uuid,
					false) ? 0 : -1;
		}

		@Override
		public int dlna_seek(String uuid, int time_ms) throws RemoteException {
			// The argument is scaled by 1000, clamped at zero, and formatted as hh:mm:ss. For
			// example, 3725 becomes 3725000, which gives "01:02:05".
			int tt = time_ms * 1000;
			if (tt < 0)
				tt = 0;
			long Hours = tt / (1000 * 60 * 60);
			long Minutes = (tt / (1000 * 60)) % 60;
			long Seconds = (tt / 1000) % 60;
			String time = String.format("%1$02d:%2$02d:%3$02d", Hours, Minutes,
					Seconds);
			return FDLNAPlay.getDLNA(getApplicationContext()).seek(uuid, time) ? 0
					: -1;
		}

		@Override
		public int dlna_stop(String uuid) throws RemoteException {
			return FDLNAPlay.getDLNA(getApplicationContext()).stop(uuid) ? 0
					: -1;
		}

		@Override
		public int dlna_set_volume(String uuid, int vol) throws RemoteException {
			return FDLNAPlay.getDLNA(getApplicationContext()).setplayvolume(
					uuid, vol) ? 0 : -1;
		}

		@Override
		public int dlna_get_play_state(String uuid) throws RemoteException {
			return FDLNAPlay.getDLNA(getApplicationContext()).getPlayState(
					uuid);
		}

		@Override
		public int dlna_get_play_volume(String uuid) throws RemoteException {
			return FDLNAPlay.getDLNA(getApplicationContext()).getplayvolume(
					uuid);
		}

		@Override
		public int dlna_get_duration(String uuid) throws RemoteException {
			String time = FDLNAPlay.getDLNA(getApplicationContext())
					.getduration(uuid);
			// A "00:01:30" duration gives 90, and an unparsable or null string gives 0.
			return get60Unit(time);
		}

		@Override
		public int dlna_get_play_curtime(String uuid) throws RemoteException {
			String time = FDLNAPlay.getDLNA(getApplicationContext())
					.getplaycurtime(uuid);
			return get60Unit(time);
		}

		@Override
		public void reSearchDevs() throws RemoteException {
			// Only the AirPlay listener is re-registered. The DLNA scan is left as it is.
			Thread th = new Thread() {
				@Override
				public void run() {
					to_scan_appletv();
				}
			};
			th.start();
		}

		@Override
		public int dlna_open(String uuid, String file, String title,
				String icon, int pos) throws RemoteException {

			L.v(TAG, "uuid==" + uuid + "  file==" + file
					+ "  title==" + title + "  icon==" + icon + "  pos=="
					+ pos);
			boolean empty;
			try {
				// Any exception from the player is reported as -1, the same as a false result.
				empty = FDLNAPlay.getDLNA(getApplicationContext()).play(
						file, uuid, title, icon, pos);
			} catch (Exception e) {
				// ignore
				empty = false;
			}
			return empty ? 0 : -1;
		}

		@Override
		public boolean loginTvDevice(String devuuid, String sid,
				String nickname, String otherinfo) throws RemoteException {
			boolean result;
			try {
				result = FDLNAPlay.getDLNA(getApplicationContext())
						.loginTvDevice(devuuid, sid, nickname, otherinfo);
			} catch (Exception e) {
				result = false;
			}
			return result;
		}

		@Override
		public String getDeviceManufactur(String devuuid) throws RemoteException {
			try {
				return	FDLNAPlay.getDLNA(getApplicationContext()).getDeviceManufactur(devuuid);
			} catch (Exception e) {
				// Returns null when the DLNA lookup throws.
				return null;
			}
		}
	};

	// parses "hh:mm:ss" (or fewer parts) into seconds, 0 on error
	private static int get60Unit(String time) {
		int seconds = 0;
		try {
			int base = 1;
			String[] fields = time.split(":");
			for (int i = fields.length - 1; i > -1; i--) {
				String field = fields[i];
				seconds += Integer.parseInt(field) * base;
				base *= 60;
			}
		} catch (Exception e) {
			L.e(TAG, "airone", "error time string:" + time);
			seconds = 0;
		}
		return seconds;
	}

	private JmDNS jmdns;
	Timer jmdns_timer;
	/**
	 * The DLNA device list as of the last refreshDlna call. It is compared with the player's
	 * current list to work out which devices were added or removed.
	 */
	Vector<AironeService.DeviceUpdate> last_dlnas = new Vector<AironeService.DeviceUpdate>();

	// /////////////////////////
	// TV发现变化通知
	// /////////////////////////
	public void onDevicesChanged(AirServerDevice dev, boolean add) {
		// Listeners receive the device under the TAG extra and the add or remove flag under the
		// TYPE extra, using the ACTION action. proto is 0 for AirPlay devices and 1 for DLNA
		// devices.
		L.v(TAG, "onDevicesChanged" + dev.toString());
		// send brocast
		Intent mIntent = new Intent();
		mIntent.setAction(AironeService.ACTION);
		mIntent.putExtra(AironeService.TAG, dev);
		mIntent.putExtra(AironeService.TYPE, add);
		sendBroadcast(mIntent);
	}

	// //////////////////////////////////////////
	// APPLE TV
	// //////////////////////////////////////////
	private static final String SCAN_TYPE = "_airplay._tcp.local.";

	private void to_stop_scan_appletv() {
		// Cancels the timer and closes the JmDNS instance. Both fields are nulled so that the next
		// scan creates a new JmDNS.
		if (jmdns_timer != null) {
			jmdns_timer.cancel();
			jmdns_timer = null;
		}
		if (jmdns != null) {
			try {
				jmdns.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			jmdns = null;
		}
	}

	private void to_scan_appletv() {
		// 如果上次任务没完成，直接返回
		if (!scaning) {
			scaning = true;
			startAppleScanListener();
			scaning = false;
		}
	}

	private boolean toscan() {
		boolean bset = false;
		try {
			// A one-shot search that blocks for up to 20000 ms in list(). It reports each service
			// with an IPv4 address as added, then closes JmDNS.
			jmdns = JmDNS.create();

			L.i("airone", "", "scan appletv");

			ServiceInfo[] lists = jmdns.list(SCAN_TYPE, 20000);

			for (ServiceInfo info : lists) {
				AirServerDevice apple_tv = new AirServerDevice();
				apple_tv.proto = 0;
				L.v("airone", "info name : " + info.getName());
				if (info.getInet4Addresses().length > 0
						&& info.getInet4Addresses()[0] != null) {
					apple_tv.server_ip_addr = info.getInet4Addresses()[0]
							.getHostAddress();
					apple_tv.server_name = info.getName();
					apple_tv.server_port = info.getPort();
					apple_tv.server_uid = info.getPropertyString("deviceid");
					L.i("airone", "",
							"scan appletv find one:" + apple_tv.server_name);
					onDevicesChanged(apple_tv, true);
				}
			}

			if (jmdns != null) {
				jmdns.close();
			}
			jmdns = null;
			// Returns true when any service was listed, even if none had an IPv4 address.
			if (lists.length != 0) {
				bset = true;
			}

		} catch (Exception e) {
			// ignore
			e.printStackTrace();
		}

		return bset;

	}

	private void startAppleScanListener() {
		L.v(TAG, "airone startAppleScanListener");
		// Any earlier listener and JmDNS instance are closed first, so only one instance is
		// listening at a time.
		to_stop_scan_appletv();
		try {
			jmdns = JmDNS.create();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ServiceListener slistener = new ServiceListener() {
			@Override
			public void serviceResolved(ServiceEvent ev) {
				L.i(AironeService.TAG, "", "airone AppleTV serviceResolved "
						+ ev.getInfo().getName());
				addAppleTv(ev);
			}

			@Override
			public void serviceRemoved(ServiceEvent ev) {
				L.i(AironeService.TAG, "", "AppleTV serviceRemoved type:"
						+ ev.toString());
				ServiceInfo info = ev.getInfo();
				// A removal broadcast carries only proto and the deviceid property as server_uid.
				// Receivers must match on that uid.
				AirServerDevice apple_tv = new AirServerDevice();
				apple_tv.proto = 0;
				apple_tv.server_uid = info.getPropertyString("deviceid");
				onDevicesChanged(apple_tv, false);
			}

			@Override
			public void serviceAdded(ServiceEvent event) {
				addAppleTv(event);
			}
		};

		// If JmDNS.create failed, no listener is registered and no AppleTV events will arrive.
		if (jmdns != null) {
			jmdns.addServiceListener(SCAN_TYPE, slistener);
		}

	}

	private void addAppleTv(ServiceEvent event) {

		L.i(TAG, "", "airone AppleTV serviceAdded "
				+ event.getInfo().getName());
		// try to find more info
		ServiceInfo info = event.getInfo();
		// Events often arrive before the address is resolved. In that case the event's JmDNS is
		// asked to resolve the service, waiting up to 2000 ms.
		if (info.getInet4Addresses().length <= 0) {
			info = event.getDNS()
					.getServiceInfo(info.getType(), info.getName(), 2000);
		}

		// A service that still has no IPv4 address is dropped without a broadcast.
		if (info != null && info.getInet4Addresses().length > 0) {
			AirServerDevice apple_tv = new AirServerDevice();
			apple_tv.proto = 0;
			apple_tv.server_ip_addr = info.getInet4Addresses()[0]
					.getHostAddress();
			apple_tv.server_name = info.getName();
			apple_tv.server_port = info.getPort();
			apple_tv.server_uid = info.getPropertyString("deviceid");
			onDevicesChanged(apple_tv, true);

		}

	}

	private void to_scan_dlna() {
		try {
			// The player is started before the listener is set. Each add or remove callback
			// triggers a full refreshDlna pass, not an update for one device.
			FDLNAPlay.getDLNA(getApplicationContext()).Start();
			FDLNAPlay.getDLNA(getApplicationContext()).setdeviceListener(
					new CDLNAPlayerListener() {

						@Override
						public void deviceRemoved(String deviceDesc) {
							refreshDlna();
						}

						@Override
						public void deviceAdded(String deviceDesc) {
							refreshDlna();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			L.e(TAG, "", "can't start DLNAPlayer...");
		}
	}

	private void refreshDlna() {
		AirServerDevice device;
		L.i(TAG, "refreshDlna ");
		List<String> list = FDLNAPlay.getDLNA(getApplicationContext())
				.getAvailableDevices();
		L.i(TAG, "refreshDlna list =" + list);
		if (null != list) {
			synchronized (list) {
				for (String uuid : list) {
					boolean known = false;
					for (AironeService.DeviceUpdate du : last_dlnas) {
						if (du == null || TextUtils.isEmpty(du.uuid))
							continue;
						// A uuid counts as already known when an earlier entry's uuid contains it
						// and that entry's name still matches. If a device's name changes, the
						// device is broadcast as added again and no removal is sent for it.
						if (du.uuid.contains(uuid)
								&& (TextUtils.equals(du.name, FDLNAPlay
												.getDLNA(getApplicationContext())
												.getDeviceName(uuid)))) {
							known = true;
							break;
						}
					}
					L.i(TAG, "refreshDlna known =" + known);
					if (!known) {
						device = new AirServerDevice();
						device.server_name = FDLNAPlay.getDLNA(getApplicationContext())
								.getDeviceName(uuid);
						L.i(TAG, "refreshDlna server_name ="
								+ device.server_name);
						device.server_uid = uuid;
						device.proto = 1;
						device.server_ip_addr = FDLNAPlay
								.getDLNA(getApplicationContext()).getDeviceIP(uuid);
						onDevicesChanged(device, true);
					}
				}
				// Previous devices that are missing from the current list are broadcast as
				// removed. Only their uuid and proto are sent.
				for (AironeService.DeviceUpdate du : last_dlnas) {
					Log.i("dlna",
							"refreshDlna (!list.contains(uuid) ="
									+ (!list.contains(du.uuid)));
					if (du == null || TextUtils.isEmpty(du.uuid))
						continue;
					if (!list.contains(du.uuid)) {
						device = new AirServerDevice();
						device.server_uid = du.uuid;
						device.proto = 1;
						onDevicesChanged(device, false);
					}
				}
				// The snapshot is rebuilt from the current list, skipping empty uuids, so the next
				// pass compares against this call's state.
				last_dlnas.clear();
				for (String uuid : list) {
					if (!TextUtils.isEmpty(uuid)) {
						DeviceUpdate du = new DeviceUpdate();
						du.uuid = uuid;
						du.name = FDLNAPlay.getDLNA(getApplicationContext())
								.getDeviceName(uuid);
						last_dlnas.add(du);
					}
				}
			}
		}
		L.i(TAG, "refreshDlna last_dlnas =" + last_dlnas);
	}

	/**
	 * One entry in last_dlnas, pairing a device uuid with the name reported at the time of the
	 * snapshot.
	 */
	public class DeviceUpdate {
		public String uuid;
		public String name;
	}
}
