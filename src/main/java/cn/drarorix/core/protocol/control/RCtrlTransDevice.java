/*
 * Holds one remote control device's identity, packed volume and brightness levels, capability
 * flags and live status, and drives the device over an RCtrlTransLink. Setters that change stored
 * data raise a dirty flag, and save() writes the object through DeviceDBHelper only while that
 * flag is set. A prepare overload must run first: it binds the link, takes the link's protocol and
 * attaches a new HeartBeater to it. After that, connect, state queries, echo tests and the command
 * writers go through that link and protocol. The link reports state changes back through
 * setInternalState, which resets status and control flags as the connection drops or comes up.
 */
package cn.drarorix.core.protocol.control;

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
import cn.drarorix.core.protocol.ITransProto;

public class RCtrlTransDevice implements IRCtrlTransDevice {
    private final DeviceDBHelper dbHelper;
    private final Context context;
    private int sequence;
    private String address;
    private String name;
    private String friendlyName;
    /**
     * Derived once from the address by normalizeAddress; setName and setFullName never touch it.
     */
    private String id;
    private String version;

    private int  paired;
    private boolean wutp;
    /**
     * Kept packed as received; getVolume and getMaxVolume unpack it, while getInternalVolume
     * returns it raw.
     */
    private int volume;
    private int brightness;
    private int batteryLevel;
    private int maxTouchPoints;
    private long timestamp;
    private boolean dirty;
    private boolean marked;
    private boolean tpcastEnable = true;

    private boolean supportVolume = false;
    private boolean supportBrightness = false;
    private boolean supportBattery = false;
    private boolean supportCharging = false;
    private boolean supportEarphone = false;

    //status
    private boolean charging;
    private boolean earphoneIn;
    private boolean usbTouch;
    private boolean pendingVerify;
    private boolean screenOn;
    /**
     * Set by setControls; isControllable tests only the high nibble, and setInternalState zeroes
     * it whenever the link is below state 4.
     */
    private int controls;
    /**
     * Band code from setChannel: 1, 2 or -1 for unknown; it starts at -1.
     */
    private int freq;

    private TransHandler handler;
    private RCtrlTransLink link;
    private ITransProto protocol;
    private HeartBeater heartBeater;
    private EchoTester echoTester;
    private String model;

    /**
     * Restores a device from stored values; volume, brightness and battery may be -1 for unknown,
     * and maxTouchPoints always starts at 5 rather than a stored value.
     */
    public RCtrlTransDevice(Context context, DeviceDBHelper dbHelper, int sequence, String address, String name, String friendlyName, int paired, int volume, int brightness, int battery, long timestamp) {
        this.context = context;
        this.dbHelper = dbHelper;
        this.sequence = sequence;
        this.address = address;
        this.id = normalizeAddress(this.address);
        this.name = name;
        this.friendlyName = friendlyName;
        this.paired = paired;

        this.wutp = false;
        // A trailing W sets wutp and is removed from the version; a trailing U is only removed.
        if (this.version != null) {
            if (this.version.endsWith("W")) {
                this.version = this.version.substring(0, this.version.length() - 1);
                this.wutp = true;
            } else if (this.version.endsWith("U")) {
                this.version = this.version.substring(0, this.version.length() - 1);
            }
        }

        this.supportVolume = false;
        this.volume = volume;
        this.supportBrightness = false;
        this.brightness = brightness;
        this.supportBattery = false;
        this.batteryLevel = battery;
        this.maxTouchPoints = 5;
        this.timestamp = timestamp;
        this.dirty = false;
        this.marked = false;
        this.charging = false;
        this.supportEarphone = false;
        this.earphoneIn = false;
        this.usbTouch = false;
        this.pendingVerify = false;
        this.handler = null;
        this.protocol = null;
        this.heartBeater = null;
        this.echoTester = null;
        this.screenOn = false;
        this.controls = 0;
        this.freq = -1;
        tpcastEnable = true;
    }

    public RCtrlTransDevice(Context context, DeviceDBHelper dbHelper, WifiP2pDevice device, final String friendlyName) {
        // Builds an unsaved device from a Wi-Fi Direct peer with sequence 0, paired code 4,
        // unknown (-1) volume, brightness and battery, and the current time as timestamp.
        this(context, dbHelper, 0, device.deviceAddress, device.deviceName, friendlyName, 4, -1, -1, -1, System.currentTimeMillis());
    }

    @Override
    public String getFriendlyName() {
        return friendlyName;
    }

    @Override
    public String getCommonName() {
        return context.getString(R.string.calvotia_name);
    }

    @Override
    public String getLongName() {
        return context.getString(R.string.calvotia_name) + " " + friendlyName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public int getPaired() {
        return paired;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getVersionInfo() {
        return null;
    }

    @Override
    public int getVolume() {
        // Low nibble is the current level; for example 0xF8 (248) gives 8 here and 15 from
        // getMaxVolume, while -1 stays -1.
        return volume != -1 ? volume & 0xF : -1;
    }

    @Override
    public int getMaxVolume() {
        return volume != -1 ? (volume >> 4) & 0xF : -1;
    }

    @Override
    public int getBrightness() {
        return brightness != -1 ? brightness & 0xF : -1;
    }

    @Override
    public int getMaxBrightness() {
        return brightness != -1 ? (brightness >> 4) & 0xF : -1;
    }

    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public int getMaxTouchPoints() {
        return maxTouchPoints;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isCharging() {
        return charging;
    }

    @Override
    public boolean isEarphoneIn() {
        return earphoneIn;
    }

    @Override
    public boolean isUsbTouch() {
        return usbTouch;
    }

    @Override
    public boolean isMiracast() {
        return true;
    }

    @Override
    public int getState() {
        // With no link yet the state counts as 0, the off state.
        return link == null ? 0 : link.getState();
    }

    @Override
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
                break;
        }

        return state;
    }

    @Override
    public String getStatistics() {
        return protocol != null ? protocol.getStatistics() : null;
    }

    @Override
    public void clearStatistics() {
        if (protocol != null) {
            protocol.clearStatistics();
        }
    }

    @Override
    public void setName(String name) {
        // Only a real change marks the object dirty; the current name must be non-null for the
        // comparison.
        if (!this.name.equals(name)) {
            this.name = name;
            dirty = true;
        }
    }

    @Override
    public void setFriendlyName(String friendlyName) {
        if (!this.friendlyName.equals(friendlyName)) {
            this.friendlyName = friendlyName;
            dirty = true;
        }
    }

    @Override
    public void setPaired(int paired) {
        if (this.paired != paired) {
            this.paired = paired;

            if ((this.paired & 2) == 0) {
                this.name = getPadName();
            }

            dirty = true;
        }
    }

    @Override
    public void setVersion(String version) {
        // Each status setter refreshes the timestamp and marks the object dirty even when the
        // value is unchanged.
        updateTimestamp(System.currentTimeMillis());
        this.version = version;
        dirty = true;
    }

    @Override
    public void setWutp(boolean wutp) {
        updateTimestamp(System.currentTimeMillis());
        this.wutp = wutp;
        dirty = true;
    }

    @Override
    public void setVolume(int volume) {
        updateTimestamp(System.currentTimeMillis());
        this.volume = volume;
        dirty = true;
     }

    @Override
    public void setBrightness(int brightness) {
        updateTimestamp(System.currentTimeMillis());
        this.brightness = brightness;
        dirty = true;
      }

    @Override
    public void setBatteryLevel(int batteryLevel) {
        updateTimestamp(System.currentTimeMillis());
        this.batteryLevel = batteryLevel;
        dirty = true;
    }

    @Override
    public void setMaxTouchPoints(int maxTouchPoints) {
        // Unlike the other setters, this one never raises the dirty flag.
        if (maxTouchPoints != this.maxTouchPoints) {
            this.maxTouchPoints = maxTouchPoints;
        }
    }

    @Override
    public int getSequence() {
        return sequence;
    }

    @Override
    public void setSequence(int sequence) {
        if (sequence != this.sequence) {
            this.sequence = sequence;
            dirty = true;
        }
    }

    @Override
    public int getInternalVolume() {
        return volume;
    }

    @Override
    public int getInternalBrightness() {
        return brightness;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void save() {
        // Writes only when a helper exists and something changed; the flag itself is not cleared
        // here.
        if (dbHelper != null && dirty) {
            dbHelper.update(this);
        }
    }

    @Override
    public void connect(TransTouchBase touch) {
        // Requires a prior prepare call. The link is stopped first, so connect starts from state 0
        // or 1. From 1, the link waits for the old reader thread to report the loss before it
        // reconnects.
        link.disconnect();
        link.connect(touch);
    }

    @Override
    public void disconnect() {
        link.disconnect();
    }

    @Override
    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    @Override
    public void setEarphoneIn(boolean in) {
        earphoneIn = in;
    }

    @Override
    public boolean isMarked() {
        return marked;
    }

    @Override
    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    @Override
    public int getInternalState() {
        return link != null ? link.getState() : 0;
    }

    @Override
    public void setInternalState(int state) {
        Log.d("RCtrlTransDevice", "setState " + state);

        // 0: link is off
        if (state == 0) {
            // Falling to 0 also stops heartbeats and forgets the screen state; the branch below
            // runs too, since 0 is below 4.
            pendingVerify = false;
            setScreenOn(false);

            if (heartBeater != null) {
                heartBeater.stop();
            }
        }

        // 4: link is connected
        if (state < 4) {
            // Any state below connected drops the control bits, which makes isControllable false,
            // and stops a running echo test.
            controls = 0;
            stopEchoTest();
        } else if (state == 4) {
            // On reaching connected, status flags from a previous session are cleared; state 5
            // changes nothing here.
            clearStatusFlags();
        }
    }

    @Override
    public void prepare(Context context, TransHandler handler) {
        // Order matters: setHandler creates the link's protocol, so getProtocol is read only after
        // it. The link built here has no address.
        this.handler = handler;
        link = new RCtrlTransLink(null);
        link.setDevice(this);
        link.setHandler(handler);
        protocol = link.getProtocol();
        heartBeater = new HeartBeater(protocol);
        protocol.setHeartBeater(heartBeater);
    }

    @Override
    public void prepare(RCtrlTransLink link) {
        // The link must already have a handler, since its protocol is created by setHandler and is
        // used right away for the heartbeater.
        this.handler = link.getHandler();
        this.link = link;
        this.link.setDevice(this);
        this.protocol = this.link.getProtocol();
        this.heartBeater = new HeartBeater(protocol);
        this.protocol.setHeartBeater(this.heartBeater);
    }

    @Override
    public void startEchoTest(int interval) {
        // Runs only with an echo tester, a link at state 4 or above and protocol version 2 or
        // later; otherwise the call is ignored.
        if (echoTester != null && link != null && link.getState() >= 4 && protocol.getVersion() >= 2) {
            echoTester.startRCtrl(interval);
        }
    }

    @Override
    public void stopEchoTest() {
        if (echoTester != null) {
            echoTester.stop();
        }
    }

    @Override
    public boolean isRunningEcho() {
        return echoTester != null && echoTester.isRunning();
    }

    @Override
    public boolean isScreenOn() {
        return screenOn;
    }

    @Override
    public void setScreenOn(boolean on) {
        screenOn = on;
    }

    @Override
    public void notifyPhoneScreen(boolean on) {
        // Sends only on a connected or verified link whose protocol version is not 0.
        if (link == null || link.getState() < 4) {
            return;
        }

        if (protocol.getVersion() == 0) {
            return;
        }

        // Borrows a prebuilt buffer from the protocol's queue; if the queue is empty nothing is
        // sent.
        byte[] cmd = protocol.getBufferQueue().poll();

        if (cmd != null) {
            switch (protocol.getVersion()) {
            case 0:
            default:
                // Header byte 2 holds the data type and byte 3 the payload length. The payload
                // starts at HEAD_LEN with the screen item, sub id 1, then 0x3 for on or 0x2 for
                // off.
                cmd[2] = TransConst.DATATYPE_GDATA2;
                cmd[3] = 3;/*Cmd len*/
                cmd[TransConst.HEAD_LEN] = TransConst.ITEM_SCREEN;
                cmd[TransConst.HEAD_LEN + 1] = 1;/*Sub id*/
                cmd[TransConst.HEAD_LEN + 2] = (byte)(on ? 0x3 : 0x2);/*On/Off*/
                break;
            }

            protocol.write(cmd);
        }
    }

    @Override
    public String getPadName() {
        String padName;

        if (name == null) {
            padName = null;
        } else {
            int posBracket = name.indexOf('(');

            if (name.endsWith(")") && posBracket >= 0) {
                padName = name.substring(0, posBracket);
            } else {
                padName = name;
            }
        }

        return padName;
    }

    @Override
    public void setFullName(String padName, String address) {
        dirty = true;
        this.name = (padName != null) ? padName : "";

        if (address != null && !address.isEmpty()) {
            this.name = this.name + "(" + address + ")";
        }
    }

    private void updateTimestamp(long timestamp) {
        this.timestamp = timestamp;
        dirty = true;
    }

    private void clearStatusFlags() {
        charging = false;
        earphoneIn = false;
        usbTouch = false;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public void setModel(String model) {
        this.model = model;
        dirty = true;
    }

    @Override
    public boolean isControllable() {
        // True when any bit of the high nibble is set, so 0x10 counts and 0x0F does not.
        return (controls & 0xF0) != 0;
    }

    @Override
    public void setControls(int controls) {
        this.controls = controls;
    }

    @Override
    public int getFreq() {
        return freq;
    }

    @Override
    public void setChannel(int channel) {
        // 1: 2.4G band, 2: 5G band, -1: unknown
        if (channel > 0 && channel <= 14) {
            freq = 1;
        } else if (channel >= 35 && channel <= 165) {
            freq = 2;
        } else {
            freq = -1;
        }
    }

    @Override
    public void setTpcast(boolean support) {
        tpcastEnable = support;
    }

    @Override
    public boolean isTpcastEnable() {
        return tpcastEnable;
    }

    @Override
    public void requestDeviceStatus(int event) {
        // Only a link at state 4 or above with protocol version 4 or 5 gets the request.
        if (link == null || link.getState() < 4)
            return;
        if(protocol.getVersion() != 4 && protocol.getVersion() != 5){
            return;
        }

        byte[] cmd = protocol.getBufferQueue().poll();

        if (cmd != null) {
            switch (protocol.getVersion()) {
            case 4:
                // Version 4 sends a two-byte payload of the event code followed by 0xFF.
                cmd[2] = TransConst.DATATYPE_GDATA2;
                cmd[3] = 2;
                cmd[TransConst.HEAD_LEN] = (byte) event;
                cmd[TransConst.HEAD_LEN + 1] = (byte) 0xFF;
                protocol.write(cmd);

                break;
            case 5:
                cmd[2] = TransConst.DATATYPE_GDATA2;

                // Version 5 sends the event code and 0 for a positive event; zero or a negative
                // event sends a header with an empty payload.
                if (event > 0) {
                    cmd[3] = 2;
                    cmd[TransConst.HEAD_LEN] = (byte) event;
                    cmd[TransConst.HEAD_LEN + 1] = 0X0;
                } else {
                    cmd[3] = 0;
                }
                protocol.write(cmd);
                break;
            }
        }
    }

    /**
     * Clears bit 1 (mask 0xFD) of the first colon-separated hex field, pads it to two digits, then
     * uppercases and strips the colons: "aa:bb:cc:dd:ee:ff" gives "A8BBCCDDEEFF" and "02:11" gives
     * "0011". The input is returned as given when it is null or has no colon, or when its first
     * field fails to parse or is negative.
     */
    private static String normalizeAddress(String address) {
        if (address != null) {
            StringBuffer buf = new StringBuffer(address);
            String hex;

            int i = buf.indexOf(":");
            if (i > -1) {
                hex = buf.substring(0, i);

                try {
                    int octet = Integer.parseInt(hex, 16);

                    if (octet > -1) {
                        String newHex = Integer.toHexString(octet & 0XFD);
                        buf.replace(0, i, newHex.length() < 2 ? (new StringBuffer("0").append(newHex)).toString() : newHex);
                        address = buf.toString().toUpperCase().replace(":", "").trim();
                    }
                } catch (NumberFormatException e) {
                }
            }
        }

        return address;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setSupportVolume(boolean support) {
         supportVolume = support;
    }

    @Override
    public boolean isSupportSetVolume() {
         return supportVolume;
    }

    @Override
    public void setSupportBrightness(boolean support) {
         supportBrightness = support;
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
         supportBattery = support;
    }

    @Override
    public boolean isSupportCharging() {
         return supportCharging;
    }

    @Override
    public void setSupportCharging(boolean support) {
         supportCharging = support;
    }

    @Override
    public boolean isSupportEarphone() {
         return supportEarphone;
    }

    @Override
    public void setSupportEarphone(boolean support) {
         supportEarphone = support;
    }
}
