/*
 * Models a Wi-Fi Direct projection peer: it keeps identity and status fields for the database
 * helper to persist, and sends short control frames through its link's protocol. A caller builds
 * it from a WifiP2pDevice or a raw address, then calls one of the prepare methods to attach a
 * P2pTransLink, its protocol and a heartbeat. Setters that change stored data raise the dirty
 * flag, and save writes the record only while that flag is set. Link state changes arrive through
 * setInternalState, which clears session flags and stops the heartbeat and echo test as the link
 * falls back.
 */
package cn.drarorix.core.protocol.projection;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.util.Log;

import cn.drarorix.core.R;
import cn.drarorix.core.lib.base.HeartBeater;
import cn.drarorix.core.lib.base.TransConst;
import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransTouchBase;
import cn.drarorix.core.lib.store.DeviceDBHelper;
import cn.drarorix.core.lib.utils.EchoTester;
import cn.drarorix.core.lib.utils.L;
import cn.drarorix.core.protocol.ITransProto;

public class P2pTransDevice implements IP2pTransDevice {

	private final Context context;
	/**
	 * May be null, in which case save does nothing.
	 */
	private final DeviceDBHelper dbHelper;

	private int sequence;
	private String address; // 地址
	private String name;    // 名称
	private String friendlyName; // 备注名
	private String model;   // 机型
	private int paired;     // 配对状态
	private String version; // 版本
	private boolean wutp;   // 无线投屏版本
    private boolean supportVolume;
    /**
     * Packed value: low nibble is the current level, next nibble the maximum, and -1 means
     * unknown.
     */
    private int  volume;
    private boolean supportBrightness;
    private int  brightness;
    private boolean supportBattery;
    private int batteryLevel;
    private int maxTouchPoints;
	private long timestamp; // 最后更新时间
	private boolean dirty;  // 是否被修改
	private boolean marked; // 是否被标记
	private boolean charging;
	private boolean supportCharging;
	private boolean supportEarphone;
	private boolean earphoneIn;
	private boolean usbTouch;
	/**
	 * Nonzero means the peer accepts control; setInternalState zeroes it whenever the state drops
	 * below 4.
	 */
	private int controls;

	private TransHandler handler;

	/**
	 * Null until prepare runs, so getState and getInternalState report 0 before then.
	 */
	private P2pTransLink link;
	private ITransProto protocol;
	private HeartBeater heartBeater;
	/**
	 * While this is null, startEchoTest and stopEchoTest do nothing and isRunningEcho is false.
	 */
	private EchoTester echoTester;
	private boolean handshakeDone;
	private boolean screenOn;
	/**
	 * Colon-free form of the address built by normalizeAddress, returned by getId.
	 */
	private String deviceId;        // 设备ID（地址字符串）
	/**
	 * 1 for a 2.4 GHz channel, 2 for 5 GHz, -1 unknown, as set by setChannel.
	 */
	private int freq = -1;
	private boolean tpcastEnabled = true;

	/**
	 * New peers start at sequence 0 with paired value 4, unknown (-1) volume, brightness and
	 * battery, and the current time as timestamp.
	 */
	public P2pTransDevice(Context context, DeviceDBHelper dbHelper, WifiP2pDevice dev, String friendlyName) {
		this(context, dbHelper, 0, dev.deviceAddress, dev.deviceName, friendlyName,
				4, -1, -1, -1, System.currentTimeMillis());
	}
	
	public P2pTransDevice(Context context, DeviceDBHelper dbHelper, String addr, String name, String friendlyName) {
		this(context, dbHelper, 0, addr, name, friendlyName, 4, -1, -1, -1,
                System.currentTimeMillis());
	}
	
	/**
	 * Every capability and session flag starts false and dirty starts false, so a freshly built
	 * device is not saved until something changes.
	 */
	public P2pTransDevice(Context context, DeviceDBHelper dbHelper, int sequence, String addr, String name,
                          String friendlyName, int paired, int volume, int brightness, int battery, long timestamp) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.sequence = sequence;
		this.address = addr;
		deviceId = normalizeAddress(address);
		this.name = name;
		this.friendlyName = friendlyName;
		this.paired = paired;
		wutp = false;
		if (version != null) {
			if (version.endsWith("W")) {
				version = version.substring(0, version.length() - 1);
				wutp = true;
			}
			else if (version.endsWith("U")) {
				version = version.substring(0, version.length() - 1);
			}
		}
		supportVolume = false;
		this.volume = volume;
		supportBrightness = false;
		this.brightness = brightness;
		supportBattery = false;
		this.batteryLevel = battery;
        // Default touch point count until setMaxTouchPoints reports the peer's value.
        maxTouchPoints = 5;
		this.timestamp = timestamp;
		dirty = false;
		marked = false;
		charging = false;
		supportEarphone = false;
		earphoneIn = false;
		usbTouch = false;
		handshakeDone = false;
		handler = null;
		protocol = null;
		heartBeater = null;
		echoTester = null;
		screenOn = false;
		controls = 0;
		freq = -1;
		tpcastEnabled = true;
	}

	@Override
	public String getFriendlyName() {
		return friendlyName;
	}

	@Override
	public String getCommonName() {
		return this.context.getString(R.string.calvotia_name);
	}

	@Override
	public String getLongName() {
		// Joins the common name resource and the friendly name with a single space.
		return context.getString(R.string.calvotia_name) + " " + friendlyName;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
	
	public int getPaired() {
		return paired;
	}

	public String getVersion() {
		return version;
	}
	
	public String getVersionInfo() {
		return null;
	}
	
	public int getVolume() {
		// Example: a packed 0xF8 gives current level 8 here and maximum 15 from getMaxVolume,
		// while -1 passes through as unknown.
		return (volume == -1 ? -1 : volume & 0x0F);
	}
	
	public int getMaxVolume() {
		return (volume == -1 ? -1 : (volume >> 4) & 0x0F);
	}
	
	public int getBrightness() {
		return (brightness == -1 ? -1 : brightness & 0x0F);
	}

	public int getMaxBrightness() {
		return (brightness == -1 ? -1 : (brightness >> 4) & 0x0F);
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}
	
	public int getMaxTouchPoints() {
		return maxTouchPoints;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isCharging() {
		return charging;
	}

	public boolean isEarphoneIn() {
		return earphoneIn;
	}

	public boolean isUsbTouch() {
		return usbTouch;
	}

	public boolean isMiracast() {
		return true;
	}
	
	public int getState() {
		return (link == null ? 0 : link.getState());
	}

	/**
	 * Maps the link state constants to labels; any value outside them yields "UNKNOWN".
	 */
	public String getStateString() {
		String state;
		switch (getState()) {
			case STATE_NONE:
				state = "OFF";
				break;
			case STATE_DISCONNECTING:
				state = "DISCONNECTING";
				break;
			case STATE_LISTEN:
				state = "LISTEN";
				break;
			case STATE_CONNECTING:
				state = "CONNECTING";
				break;
			case STATE_CONNECTED:
				state = "CONNECTED";
				break;
			case STATE_VERIFIED:
				state = "VERIFIED";
				break;
			default:
				state = "UNKNOWN";
		}
		return state;
	}

	public String getStatistics() {
		return (protocol == null ? null : protocol.getStatistics());
	}
	
	public void clearStatistics() {
		if (protocol != null) {
			protocol.clearStatistics();
		}
	}
	
	/**
	 * Marks dirty only on a real change; the comparison calls equals on the current name, so that
	 * field must be non-null.
	 */
	public void setName(String name) {
		if (!this.name.equals(name)) {
			this.name = name;
			dirty = true;
		}
	}

	public void setFriendlyName(String name) {
		if (!this.friendlyName.equals(name)) {
			this.friendlyName = name;
			dirty = true;
		}
	}

	/**
	 * When bit value 2 is clear in the new paired value, the name loses its "(id)" suffix.
	 * Example: moving to 4 (4 & 2 == 0) turns "Tab(PC1)" into "Tab".
	 */
	public void setPaired(int paired) {
		if (this.paired != paired) {
			this.paired = paired;
			if ((this.paired & 2) == 0) {
				name = getPadName();
			}
			dirty = true;
		}
	}

	/**
	 * Unlike setName, this and the following setters refresh the timestamp and mark dirty even
	 * when the value is unchanged.
	 */
	public void setVersion(String version) {
		setTimestamp(System.currentTimeMillis());
		this.version = version;
		dirty = true;
	}

	public void setWutp(boolean enabled) {
		setTimestamp(System.currentTimeMillis());
		this.wutp = enabled;
		dirty = true;
	}

	public void setVolume(int volume) {
		setTimestamp(System.currentTimeMillis());
		this.volume = volume;
		dirty = true;
	}

	public void setBrightness(int brightness) {
		setTimestamp(System.currentTimeMillis());
		this.brightness = brightness;
		dirty = true;
	}
	
	public void setBatteryLevel(int level) {
		setTimestamp(System.currentTimeMillis());
		batteryLevel = level;
		dirty = true;
	}
	
	/**
	 * Touch points are not persisted state, so this does not raise the dirty flag.
	 */
	public void setMaxTouchPoints(int max) {
		if (max != this.maxTouchPoints) {
			this.maxTouchPoints = max;
		}
	}

	private void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		dirty = true;
	}
	
	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		if (sequence != this.sequence) {
			this.sequence = sequence;
			dirty = true;
		}
	}

	public int getInternalVolume() {
		return volume;
	}

	public int getInternalBrightness() {
		return brightness;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void save() {
		if (dbHelper != null && dirty) {
			dbHelper.update(this);
		}
	}
	
	/**
	 * Drops any existing session before connecting again; link must already be set by prepare.
	 */
	public void connect(TransTouchBase screen) {
		link.disconnect();
		link.connect();
	}
	
	public void disconnect()  {
		link.disconnect();
	}
	
	private void resetPowerFlags() {
		charging = false;
		earphoneIn = false;
		usbTouch = false;
	}

	public void setCharging(boolean charging) {
		this.charging = charging;
	}

	public void setEarphoneIn(boolean in) {
		this.earphoneIn = in;
	}

	public boolean isMarked() {
	    return marked;
	}

	public void setMarked(boolean marked) {
	    this.marked = marked;
	}

	public int getInternalState() {
		return (link == null ? 0 : link.getState());
	}

	/**
	 * Trace: state 0 clears the handshake and screen flags and stops the heartbeat, then, like any
	 * state below 4, zeroes controls and stops the echo test. State 4 clears the charging,
	 * earphone and USB-touch flags, and states above 4 change nothing here.
	 */
	public void setInternalState(int state) {
		L.i("P2pTransDevice", "setInternalState", "state="+state);
		// 0: off, 4: connected
		if (state == 0) {
			handshakeDone = false;
			screenOn = false;
			if (heartBeater != null) {
				heartBeater.stop();
			}
		}
		if (state < 4) {
			controls = 0;
			stopEchoTest();
		}
		else if (state == 4) {
			resetPowerFlags();
		}
	}

	/**
	 * Builds a new link, binds this device and the handler to it, then takes the link's protocol
	 * and attaches a new heartbeat that drives that protocol.
	 */
	public void prepare(Context context, TransHandler handler) {
	    this.handler = handler;
		link = new P2pTransLink(null);
		link.setDevice(this);
		link.setHandler(this.handler);
		protocol = link.getProtocol();
	    heartBeater = new HeartBeater(protocol);
		protocol.setHeartBeater(heartBeater);
	}

    /**
     * Reuses an existing link and adopts the handler it already carries.
     */
    public void prepare(P2pTransLink p2pTransLink) {
        this.handler = p2pTransLink.getHandler();
		this.link = p2pTransLink;
		this.link.setDevice(this);
        protocol = p2pTransLink.getProtocol();
	    heartBeater = new HeartBeater(protocol);
 	    protocol.setHeartBeater(heartBeater);
    }
	
	/**
	 * Starts only with a tester present, a link at state 4 or above, and protocol version 2 or
	 * higher; otherwise the call is ignored.
	 */
	public void startEchoTest(int timeout) {
		if (echoTester == null || link == null || link.getState() < 4) {
			return;
		}
		if (protocol.getVersion() >= 2) {
			echoTester.startP2p(timeout);
		}
	}
	
	public void stopEchoTest() {
		if (echoTester != null) {
			echoTester.stop();
		}
	}
	
	public boolean isRunningEcho() {
	    return (echoTester != null && echoTester.isRunning());
	}
	
	public boolean isScreenOn() {
	    return screenOn;
	}

	public void setScreenOn(boolean on) {
		screenOn = on;
	}
	
	/**
	 * Skipped unless connected (state 4 or above) with a nonzero protocol version, or when the
	 * buffer pool is empty. Bytes 2 and 3 carry the data type and payload length 3; the payload at
	 * HEAD_LEN is item id, value length 1, then 3 for screen on or 2 for off.
	 */
	public void notifyPhoneScreen(boolean on) {
		if (link == null || link.getState() < 4 || protocol.getVersion() == 0) {
			return;
		}

		byte[] buf = protocol.getBufferQueue().poll();
		if (buf != null) {
			protocol.getVersion();
			int i = 2;
			buf[i++] = (byte)TransConst.DATATYPE_GDATA2;
			buf[i++] = 3;              // payload length
			i = TransConst.HEAD_LEN;
			buf[i++] = TransConst.ITEM_SCREEN;
			buf[i++] = 1;
			buf[i++] = (byte)(on ? 3 : 2);
			protocol.write(buf);
		}
	}
	
	/**
	 * Unlike notifyPhoneScreen this does not check link state, so protocol must already be set;
	 * the value byte is 1 to activate or 0 to deactivate.
	 */
	public void activeDevice(boolean activate) {
		byte[] buf = protocol.getBufferQueue().poll();
		if (buf == null) {
			Log.w("P2pTransDevice", "no buffers");
			return;
		}
		int i = 2;
		buf[i++] = (byte)TransConst.DATATYPE_GDATA2;
		buf[i++] = 3;
		i = TransConst.HEAD_LEN;
		buf[i++] = TransConst.ITEM_ACTIVE;
		buf[i++] = 1;
		buf[i++] = (byte)(activate ? 1 : 0);
		protocol.write(buf);
	}
	
	/**
	 * Payload length 4: item id, value length 2, a fixed 1, then the mode cast to its low byte.
	 */
	public void switchMode(int mode) {
		byte[] buf = protocol.getBufferQueue().poll();
		if (buf == null) {
			Log.w("P2pTransDevice", "no buffers");
			return;
		}
		int i = 2;
		buf[i++] = (byte)TransConst.DATATYPE_GDATA2;
		buf[i++] = 4;
		i = TransConst.HEAD_LEN;
		buf[i++] = TransConst.ITEM_MODE;
		buf[i++] = 2;
		buf[i++] = 1;
		buf[i++] = (byte)(mode);
		protocol.write(buf);
	}

	/**
	 * Same three-byte payload layout as activeDevice, with fixed value 2.
	 */
	public void backDeviceHome() {
		byte[] buf = protocol.getBufferQueue().poll();
		if (buf == null) {
			Log.w("P2pTransDevice", "no buffers");
			return;
		}
		int i = 2;
		buf[i++] = (byte)TransConst.DATATYPE_GDATA2;
		buf[i++] = 3;
		i = TransConst.HEAD_LEN;
		buf[i++] = TransConst.ITEM_BACKDEVICEHOME;
		buf[i++] = 1;
		buf[i++] = (byte)2;
		protocol.write(buf);
	}
	
	/**
	 * Uses a freshly allocated array sized 2 + 6 + URL bytes instead of a pooled buffer; the URL
	 * is encoded with the platform default charset. Example: an 8-byte URL gives a 16-byte array,
	 * payload length byte 10 and URL length byte 8.
	 */
	public void upgradeDevice(boolean isCalvoTia, String url) {
		byte bIsCalvoTia;
		if (isCalvoTia) {
			bIsCalvoTia = (byte)TransConst.ITEM_UPGRADE_DEV;
		} else {
			bIsCalvoTia = (byte)TransConst.ITEM_UPGRADE_PWB;
		}
		byte[] buf = null;
		byte[] temp = url.getBytes();
		buf = new byte[2+6+temp.length];
		if (buf == null) {
			Log.w("P2pTransDevice", "no buffers");
			return;
		}
		int i = 2;
		buf[i++] = (byte)TransConst.DATATYPE_PWB;
		buf[i++] = (byte)(temp.length+2);
		i = TransConst.HEAD_LEN;
		buf[i++] = bIsCalvoTia;
		buf[i++] = (byte)temp.length;
		for (int j=0; j<temp.length; j++) {
			buf[i++] = temp[j];
		}

		protocol.write(buf);
	}

	/**
	 * Strips from the first '(' only when the name ends with ')'. Examples: "Pad(123)" becomes
	 * "Pad", "Pad(1)x" stays as is, and a null name gives null.
	 */
	public String getPadName() {
		String name = null;
	    if (this.name != null) {
	        name = this.name;
	        
            int i = name.indexOf('(');
	        if (name.endsWith(")") && i >= 0) {
	            name = name.substring(0, i);
	        }
	    }
	    return name;
	}

    /**
     * Counterpart of getPadName: a null name becomes "", and a non-empty id is appended in
     * parentheses. Example: ("Pad", "A1") gives "Pad(A1)".
     */
    public void setFullName(String name, String computerId) {
    	dirty = true;
    	this.name = (name == null ? "" : name);
		if (computerId != null && computerId.length() != 0) {
			this.name += "(" + computerId + ")";
		}
    }
    
	@Override
	public String getModel() {
		return model;
	}

	@Override
	public void setModel(String name) {
		model = name;
		dirty = true;
	}

	public boolean isControllable() {
	    return controls != 0;
	}

	public void setControls(int ctldev) {
		this.controls = ctldev;
	}
	
	@Override
	public int getFreq() {
		return freq;
	}
	
	/**
	 * Example: channel 6 gives 1, channel 36 gives 2, and 0 or 20 gives -1.
	 */
	public void setChannel(int channel) {
		// 1: 2.4 GHz band, 2: 5 GHz band, -1: unknown
		if (channel > 0 && channel <= 14) {
			freq = 1;
		}
		else if (channel >= 35 && channel <= 165) {
			freq = 2;
		}
		else {
			freq = -1;
		}
	}
	
	public void setTpcast(boolean enable) {
		this.tpcastEnabled = enable;
	}
	
	@Override
	public boolean isTpcastEnable() {
		return this.tpcastEnabled;
	}
	
	/**
	 * Requires a connected link (state 4 or above) and a nonzero protocol version. Version 4 sends
	 * the type with 0xff; version 5 sends the type with 0 when type is positive, otherwise an
	 * empty payload; other versions send nothing.
	 */
	@Override
	public void requestDeviceStatus(int type) {
		if (link == null || link.getState() < 4 ||
		    	protocol.getVersion() == 0) {
			return;
		}

		byte[] buf = protocol.getBufferQueue().poll();
		if (buf != null) {
			int version = protocol.getVersion();
			switch (version) {
				case 4:
					int i = 2;
					buf[i++] = (byte)TransConst.DATATYPE_GDATA2;
					buf[i++] = 2;
					i = TransConst.HEAD_LEN;
					buf[i++] = (byte)type;
					buf[i++] = (byte)0xff;
					protocol.write(buf);
					break;
				case 5:
					i = 2;
					buf[i++] = (byte)TransConst.DATATYPE_GDATA2;
					if (type > 0) {
						buf[i++] = 2;
						i = TransConst.HEAD_LEN;
						buf[i++] = (byte)type;
						buf[i++] = (byte)0;
					}
					else {
						buf[i++] = 0;              // payload length
					}
					protocol.write(buf);
					break;
			}
		}
	}

	/**
	 * Parses the first octet as hex, clears its bit of value 2, pads it to two digits, then
	 * upper-cases the result and removes every colon. Example: "12:ab:cd:00:11:22" gives 0x12 &
	 * 0xfd = 0x10, so "10ABCD001122". With no colon or an unparsable first octet, the input comes
	 * back unchanged.
	 */
	private static String normalizeAddress(String addr) {
	    String result = addr;
	    if (addr != null) {
	    	StringBuffer buffer = new StringBuffer(addr);
	    	int p = buffer.indexOf(":");
	    	if (p > -1) {
	            String head = buffer.substring(0, p);
	            try {
	                int val = Integer.parseInt(head, 16);
	                if (val > -1) {
	                    head = Integer.toHexString(val & 0xfd);
	                    if (head.length() < 2) {
	                    	head = new StringBuffer("0").append(head).toString();
	                    }
	            		buffer.replace(0, p, head);
						result = buffer.toString();
						result = result.toUpperCase().replace(":", "").trim();
	                }
	            }
	            catch (NumberFormatException e) {
	            }
	    	}
	    }
		return result;
	}

	@Override
	public String getId() {
		return deviceId;
	}

	public void setSupportVolume(boolean support) {
		this.supportVolume = support;
	}

	@Override
	public boolean isSupportSetVolume() {
		return supportVolume;
	}

	public void setSupportBrightness(boolean support) {
		this.supportBrightness = support;
	}

	@Override
	public boolean isSupportSetBrightness() {
		return supportBrightness;
	}

	@Override
	public boolean isSupportBattery() {
		return supportBattery;
	}

	@Override
	public void setSupportBattery(boolean support) {
		this.supportBattery = support;
	}
	
	@Override
    public boolean isSupportCharging() {
	    return this.supportCharging;
    }
	
	@Override
    public void setSupportCharging(boolean support) {
		this.supportCharging = support;
    }
	
	@Override
    public boolean isSupportEarphone() {
	    return this.supportEarphone;
    }
	
	@Override
    public void setSupportEarphone(boolean support) {
		this.supportEarphone = support;
    }

}
