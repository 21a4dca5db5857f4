package com.letv.sdk.onehundredtv.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

public class DDUrlsResult implements LetvBaseBean {
	private String[] ddurls;

	public String[] getDdurls() {
		return ddurls;
	}

	public void setDdurls(String[] ddurls) {
		this.ddurls = ddurls;
	}
}
