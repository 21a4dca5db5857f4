package dlna;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the DLNA SDK's control point (the native engine is not in the tree). Renderers
 * cannot be discovered without it, so the device list stays empty: every command names an
 * unknown device and fails, and the play state reads stopped.
 */
public class CDLNAPlayer {
	public static final int PLAYSTATE_STOPPED = 0;
	public static final int PLAYSTATE_PLAYING = 1;
	public static final int PLAYSTATE_PAUSED = 2;

	/** Renderers found, by uuid: name, ip, manufacturer. */
	private final Map<String, String[]> mDevices = new LinkedHashMap<String, String[]>();
	private CDLNAPlayerListener mListener;
	private boolean mStarted;

	public CDLNAPlayer(Context context) {
	}

	public void Start() {
		mStarted = true;
	}

	public void Stop() {
		mStarted = false;
		mDevices.clear();
	}

	public void setdeviceListener(CDLNAPlayerListener listener) {
		mListener = listener;
	}

	public List<String> getAvailableDevices() {
		return new ArrayList<String>(mDevices.keySet());
	}

	private String info(String uuid, int i) {
		String[] d = mDevices.get(uuid);
		return d == null ? null : d[i];
	}

	public String getDeviceName(String uuid) {
		return info(uuid, 0);
	}

	public String getDeviceIP(String uuid) {
		return info(uuid, 1);
	}

	public String getDeviceManufactur(String uuid) {
		return info(uuid, 2);
	}

	public boolean play(String file, String uuid, String title, String icon, int pos) {
		return mStarted && mDevices.containsKey(uuid);
	}

	public boolean playpause(String uuid, boolean pause) {
		return mStarted && mDevices.containsKey(uuid);
	}

	public boolean seek(String uuid, String time) {
		return mStarted && mDevices.containsKey(uuid);
	}

	public boolean stop(String uuid) {
		return mStarted && mDevices.containsKey(uuid);
	}

	public boolean setplayvolume(String uuid, int volume) {
		return mStarted && mDevices.containsKey(uuid);
	}

	public int getplayvolume(String uuid) {
		return 0;
	}

	public int getPlayState(String uuid) {
		return PLAYSTATE_STOPPED;
	}

	public String getduration(String uuid) {
		return "00:00:00";
	}

	public String getplaycurtime(String uuid) {
		return "00:00:00";
	}

	public boolean loginTvDevice(String uuid, String sid, String nickname, String otherinfo) {
		return mStarted && mDevices.containsKey(uuid);
	}
}
