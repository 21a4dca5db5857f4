package com.evraren.player.entity;

/**
 * One channel's setting uploaded with the channel order: its id, whether it is shown ("1") and its
 * rank.
 */
public class MnsetInfo {

	private String mnid;
	private String show;
	private String rank;

	public String getMnid() {
		return mnid;
	}

	public void setMnid(String mnid) {
		this.mnid = mnid;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}
}
