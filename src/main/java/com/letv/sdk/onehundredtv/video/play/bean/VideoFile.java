package com.letv.sdk.onehundredtv.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

public class VideoFile implements LetvBaseBean {
	private String[] mp4_350;
	private String[] mp4_1000;

	public String[] getMp4_350() {
		return mp4_350;
	}

	public void setMp4_350(String[] mp4_350) {
		this.mp4_350 = mp4_350;
	}

	public String[] getMp4_1000() {
		return mp4_1000;
	}

	public void setMp4_1000(String[] mp4_1000) {
		this.mp4_1000 = mp4_1000;
	}
}
