/*
 * Declares what a Wi-Fi Direct projection device offers beyond ITransDevice. It covers setters for
 * identity, version and status fields, and a dirty flag with save for persistence. It also covers
 * connect and disconnect over a link attached by either prepare overload, echo tests, phone-screen
 * notices and capability switches. P2pTransDevice implements it, and IP2pTransProto receives one
 * through setDevice.
 */
package cn.drarorix.core.protocol.projection;

import android.content.Context;

import cn.drarorix.core.lib.base.TransHandler;
import cn.drarorix.core.lib.base.TransTouchBase;
import cn.drarorix.core.protocol.ITransDevice;

public interface IP2pTransDevice extends ITransDevice {
	public void setName(String name);
	public void setFriendlyName(String name);
	public void setPaired(int paired);
	public void setVersion(String version);
	public void setModel(String model);
	public void setWutp(boolean wutp);
	@Override
	public void setVolume(int volume);
	@Override
	public void setBrightness(int brightness);
	public void setMaxTouchPoints(int max);
	public void setSequence(int sequence);
	public int getSequence();
	/**
	 * These return the raw packed values, with the current level in the low nibble and the maximum
	 * in the next nibble, where P2pTransDevice's getVolume and getBrightness return only the
	 * unpacked current level.
	 */
	public int getInternalVolume();
	public int getInternalBrightness();
	public void setDirty(boolean dirty);
	public boolean isDirty();
	public void save();
	public void setFullName(String name, String dogAddress);
	public boolean isMarked();
	public void setMarked(boolean marked);
	public void setCharging(boolean charging);
	public void setEarphoneIn(boolean in);
	public void connect(TransTouchBase touch);
	public void disconnect();
	public int getInternalState();
	public void setInternalState(int state);
	/**
	 * Either overload attaches the link, protocol and heartbeat; P2pTransDevice dereferences them
	 * without checks in connect, disconnect and the frame senders, so one must run first.
	 */
	public void prepare(Context context, TransHandler handler);
    public void prepare(P2pTransLink p2pTransLink);
    public void startEchoTest(int timeout);
    public void stopEchoTest();
    public boolean isRunningEcho();
    public String getPadName();
    public boolean isScreenOn();
    public void setScreenOn(boolean on);
    public void setControls(int ctldev);
    public void setChannel(int channel);
    public void setTpcast(boolean enable);
    public void notifyPhoneScreen(boolean on);
    public void setSupportVolume(boolean support);
    public void setSupportBrightness(boolean support);
    public void setSupportBattery(boolean support);
    public void setSupportCharging(boolean support);
    public void setSupportEarphone(boolean support);
}
