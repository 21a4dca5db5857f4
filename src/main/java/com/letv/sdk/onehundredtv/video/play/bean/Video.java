package com.letv.sdk.onehundredtv.video.play.bean;

import com.letv.http.bean.LetvBaseBean;

public class Video implements LetvBaseBean {
	private long id;
	private String mid;
	private String nameCn;
	private int cid;
	private int pay;
	private String brList;
	private long duration;
	private String releaseDate;
	private String controlAreas;
	private int disableType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getNameCn() {
		return nameCn;
	}

	public void setNameCn(String nameCn) {
		this.nameCn = nameCn;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getPay() {
		return pay;
	}

	public void setPay(int pay) {
		this.pay = pay;
	}

	public String getBrList() {
		return brList;
	}

	public void setBrList(String brList) {
		this.brList = brList;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getControlAreas() {
		return controlAreas;
	}

	public void setControlAreas(String controlAreas) {
		this.controlAreas = controlAreas;
	}

	public int getDisableType() {
		return disableType;
	}

	public void setDisableType(int disableType) {
		this.disableType = disableType;
	}
}
