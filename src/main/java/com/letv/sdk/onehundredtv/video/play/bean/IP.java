package com.letv.sdk.onehundredtv.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

public class IP implements LetvBaseBean {
	private String ip;
	private String user_country;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getUser_country() {
		return user_country;
	}

	public void setUser_country(String user_country) {
		this.user_country = user_country;
	}
}
