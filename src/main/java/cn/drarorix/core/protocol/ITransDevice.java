/*
 * Contract for a device as the core sees it: its identity and address, its link state, and
 * optional hardware features such as battery, charging, earphone, volume, brightness and touch.
 * Most of these features pair an isSupport query with their getters and setters. The STATE_
 * constants are also the values that TransLinkManager compares link states against.
 */
package cn.drarorix.core.protocol;

public interface ITransDevice {
    static final int INVALID_DEVICE_INDEX = -1;
    static final int DEFAULT_DEVICE_INDEX = -2;
    static final int ACTIVE_DEVICE_INDEX = -3;

    static final String MODEL_UNKNOW = "unknow";

    /**
     * States are numbered 0 to 5, and TransLinkManager rebuilds a link only when its getState
     * returns STATE_NONE.
     */
    static final int STATE_NONE = 0;
    static final int STATE_DISCONNECTING = 1;
    static final int STATE_LISTEN = 2;
    static final int STATE_CONNECTING = 3;
    static final int STATE_CONNECTED = 4;
    static final int STATE_VERIFIED = 5;

    public long getTimestamp();
    public String getModel();
    public String getName();
    public int getState();
    public String getLongName();
    public String getFriendlyName();

    public boolean isTpcastEnable();
    public String getAddress();
    public String getId();
    public int getFreq();

    public boolean isControllable();
    public String getVersionInfo();
    public String getVersion();
    public boolean isMiracast();

    public boolean isSupportBattery();
    public void setBatteryLevel(int level);
    public int getBatteryLevel();
    public boolean isCharging();
    public boolean isSupportCharging();

    public boolean isSupportEarphone();
    public boolean isEarphoneIn();
    public int getMaxVolume();
    public boolean isSupportSetVolume();
    public void setVolume(int volume);
    public int getVolume();

    public int getMaxBrightness();
    public boolean isSupportSetBrightness();
    public void setBrightness(int brightness);
    public int getBrightness();
    public void requestDeviceStatus(int needFeedback);

    public String getStatistics();
    public void clearStatistics();

    public boolean isUsbTouch();
    public int getMaxTouchPoints();
    public int getPaired();
    public String getCommonName();
    String getStateString();
}
