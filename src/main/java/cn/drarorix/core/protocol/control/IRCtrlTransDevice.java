/*
 * Defines the contract for a remote control device on top of ITransDevice. It covers setters for
 * identity and stored fields, which a dirty flag tracks and save() persists, along with packed
 * volume and brightness values, capability flags and live status. A device is bound to its link
 * through one of the prepare overloads before connect, disconnect, echo tests or screen notices
 * are used. The link reports back through setInternalState.
 */
package cn.drarorix.core.protocol.control;

import android.content.Context;

import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransTouchBase;
import cn.drarorix.core.protocol.ITransDevice;

public interface IRCtrlTransDevice extends ITransDevice {
    public void setFriendlyName(String friendlyName);

    public void setName(String name);

    public String getPadName();

    /**
     * Paired code; in RCtrlTransDevice a new value with bit 1 (value 2) clear also trims the name
     * to getPadName().
     */
    public void setPaired(int paired);

    /**
     * Maps a WiFi channel to the frequency band reported by getFreq().
     *
     * @param channel: 1 ~ 14 for 2.4G, 35 ~ 165 for 5G
     */
    public void setChannel(int channel);

    /**
     * @param sequence: sequence of dev in db
     */
    public void setSequence(int sequence);
    public int getSequence();

    public void setVersion(String version);

    /**
     * Packed values: the high nibble is the maximum, the low nibble the
     * current level; -1 if unknown.
     */
    public void setVolume(int volume);
    public void setBrightness(int brightness);
    public int getInternalVolume();
    public int getInternalBrightness();

    /**
     * True once a stored field has changed since the flag was last cleared; save() only writes
     * while it is set.
     */
    public boolean isDirty();
    public void setDirty(boolean dirty);

    public void setModel(String model);

    public void save();
    public boolean isRunningEcho();

    public void connect(TransTouchBase touch);
    public void disconnect();

    public void setCharging(boolean charging);
    public void setEarphoneIn(boolean in);
    public int getInternalState();
    public void prepare(RCtrlTransLink link);
    public void prepare(Context context, TransHandler handler);

    public boolean isMarked();
    public void setMarked(boolean marked);

    public void setMaxTouchPoints(int points);

    public void setSupportVolume(boolean support);

    public void setSupportBrightness(boolean support);

    public void setSupportBattery(boolean support);

    public void setSupportCharging(boolean support);

    public void setSupportEarphone(boolean support);

    public void setControls(int controls);

    public void setInternalState(int state);

    public void startEchoTest(int interval);
    public void stopEchoTest();

    public void setWutp(boolean wutp);

    public void setTpcast(boolean enable);

    public boolean isScreenOn();
    public void setScreenOn(boolean on);
    public void notifyPhoneScreen(boolean on);

    public void setFullName(String friendlyName, String name);
}
