/*
 * A static front end sends DLNA commands for a device, identified by a uuid string, to the service
 * returned by AirOne.getInstance().getService(). The query methods and pause, resume and start run
 * on the caller's thread and return the service result, or -1 on RemoteException. open, seek,
 * stop(uuid) and set_volume start a new thread and return at once, so the caller never sees the
 * service result. open reports its outcome through the FDLNARender callbacks and resets
 * last_state, which get_play_state then reads. getDLNA and stop() manage a single local
 * CDLNAPlayer, separate from the service calls.
 */
package com.evraren.player.airone;

import android.content.Context;
import android.os.RemoteException;

import com.evraren.player.util.L;

import dlna.CDLNAPlayer;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class FDLNAPlay {
	
	
	/**
	 * One CDLNAPlayer shared by every caller; getDLNA creates it and stop() clears it.
	 */
	private static CDLNAPlayer dlna_player;
	/**
	 * Only the first call's context is used; later calls return the existing player whatever
	 * context they pass.
	 */
	public static CDLNAPlayer getDLNA(Context context){
		if(dlna_player==null)
		dlna_player=new CDLNAPlayer(context);
		return dlna_player;
	}
	
	public static void stop() {
		if(dlna_player!=null)
			dlna_player.Stop();
		// Cleared even when it was already null, so the next getDLNA builds a new player.
		dlna_player=null;
	}

	public static final int RS_OK=0;
	public static final int RS_ERROR=-1;
	
	/**
	 * 在后台线程中让DLNA设备打开媒体，结果通过FDLNARender回调
	 */
	public static int open(final String uuid,
			final String file,final String title,final String icon,final int loop){
		// Runs on a worker thread because the DNS lookup in convertDnsToIpUrl can block; the
		// caller always gets RS_OK, whether or not the open later succeeds.
		new Thread(){
			public void run() {
				try{
					String url = file;
					String deviceManufactur = AirOne.getInstance().getService().getDeviceManufactur(uuid);
					L.i("airone", "", "airone dlna deviceManufactur:" + deviceManufactur);
					// A null manufacturer also fails this test, so host-to-IP conversion applies
					// to every device except one reporting "100TV" in any letter case.
					if (!"100TV".equalsIgnoreCase(deviceManufactur)) {
						url = convertDnsToIpUrl(url);
					}
					L.i("airone", "", "airone dlna to open source:" + file);
					L.i("airone", "", "airone dlna to open url:" + url);
					int res = AirOne.getInstance().getService()
					.dlna_open(uuid, url, title, icon, loop);
					// Reset before either callback, so get_play_state treats the stopped state it
					// reads right after opening as playing.
					last_state = NONE;
					if (res == RS_OK)
					{
						FDLNARender.getInstance().dlna_on_open_success(uuid);
						return;
					}
					// A non-zero result and a RemoteException both reach dlna_on_open_error below;
					// only RS_OK returns early.
					L.i("airone", "", "airone dlna to open fail");
				} catch(RemoteException e) {
					L.i("airone", "", "airone dlna to open error:" + e);
				}
				FDLNARender.getInstance().dlna_on_open_error(uuid);
			}
		}.start();
		return RS_OK;
	}
	
	/**
	 * Host is the text between "://" and the next '/', less any ":port". With no '/' after it, or on
	 * UnknownHostException, the URL comes back unchanged. replace() swaps every occurrence of the
	 * host text in the URL. getByName may block on DNS, and its only caller here runs on a
	 * background thread.
	 */
	private static String convertDnsToIpUrl(String file) {
		String url = file;
		try {
			int i_s = file.indexOf("://");
			if (i_s > -1) {
				int i_e = file.indexOf('/', i_s + 3);
				if (i_e > -1) {
					// For text after "://" of "h:80/x", i_e points at the '/', the substring is
					// "h:80" and the split leaves "h".
					String dns = file.substring(i_s + 3, i_e).split(":")[0];
					// The pattern only requires a dotted quad at the start of the host, and such a
					// host is returned without a lookup.
					if (dns.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}.*")) {
						return url;
					} else {
						InetAddress address = InetAddress.getByName(dns);
						String ip = address.getHostAddress();
						url = file.replace(dns, ip);
					}
				}
			}
		} catch (UnknownHostException e) {
			// On a failed lookup, url still holds the input, so the method returns it unchanged.
			e.printStackTrace();
		}
		return url;
	}

	@Deprecated
	public static int start(final String uuid,final double start_per) {
		try {
			return AirOne.getInstance().getService().dlna_start(uuid, start_per);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static int pause(final String uuid ) {
		try {
			L.i("airone", "", "java pasuse");
			return AirOne.getInstance().getService().dlna_pause(uuid);
		} catch (RemoteException e) {
			e.printStackTrace();
			L.i("airone", "", "pause" + e.toString());
		}
		return -1;
	}

	public static int resume(String uuid) {
		try {
			return AirOne.getInstance().getService().dlna_resume(uuid);
		} catch (RemoteException e) {
			e.printStackTrace();

		}
		return -1;
	}

	/**
	 * The service result is discarded and 0 is returned before the seek has been sent.
	 */
	public static int seek(final String uuid ,final  int time) {
		new Thread(){
			public void run() {
				try {
					AirOne.getInstance().getService().dlna_seek(uuid, time);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return;
			};
		}.start();
		return 0;
	}

	/**
	 * Unlike stop(), this leaves the local CDLNAPlayer alone and asks the service to stop the
	 * device on a worker thread.
	 */
	public static int stop(final String uuid) {
		new Thread(){
			public void run() {
				try {
					L.i("airone", "java stop");
					AirOne.getInstance().getService().dlna_stop(uuid);
				} catch (RemoteException e) {
					e.printStackTrace();
					L.i("airone", "airone_dlna_observer_get_play_state error:" + e.toString());
				}
				return;
			};
		}.start();
		return 0;
	}

	public static int set_volume(final String uuid , final int volume) {
		new Thread(){
			public void run() {
				try {
					AirOne.getInstance().getService().dlna_set_volume(uuid, volume);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				return;
			};
		}.start();
		return 0;

	}
	/**
	 * Sentinel meaning that no state has been stored since the last open.
	 */
	static int NONE=-100;
	static int last_state=NONE;
	/**
	 * Example: after open, the reads STOPPED, STOPPED, PLAYING, STOPPED return PLAYING, PLAYING,
	 * PLAYING, STOPPED, because last_state stays NONE until a state other than stopped is stored.
	 * A RemoteException returns -1 and leaves last_state unchanged.
	 */
	public static int get_play_state(String uuid) {
		int state=-1;
		try
		{
			state=AirOne.getInstance().getService().dlna_get_play_state(uuid);
			L.i("airone","get_play_state:"+state);
			// 打开后首次读到的"停止"状态按"播放中"处理
			if(state==CDLNAPlayer.PLAYSTATE_STOPPED && last_state==NONE)
			{
				state=CDLNAPlayer.PLAYSTATE_PLAYING;
			}else
				last_state=state;
		} catch (RemoteException e) {
			L.i("airone","airone_dlna_observer_get_play_state error:" + e.toString());
			e.printStackTrace();
			
		}
		return state;
	}

	public static int get_play_volume(String uuid) {
		try {
			return AirOne.getInstance().getService().dlna_get_play_volume(uuid);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}

	}

	public static int get_duration(String uuid) {
		try {
			return AirOne.getInstance().getService().dlna_get_duration(uuid);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static int get_play_curtime(String uuid) {
		try {
			return AirOne.getInstance().getService().dlna_get_play_curtime(uuid);
		} catch (RemoteException e) {
			e.printStackTrace();
			return -1;
		}

	}
}
