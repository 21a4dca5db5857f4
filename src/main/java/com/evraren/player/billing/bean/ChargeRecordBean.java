package com.evraren.player.billing.bean;

/**
 * One entry of the user's charge history.
 */
public class ChargeRecordBean {

	private String time;
	private String rmb;
	private String nn;
	private String channel;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRmb() {
		return rmb;
	}

	public void setRmb(String rmb) {
		this.rmb = rmb;
	}

	public void setNn(String nn) {
		this.nn = nn;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
