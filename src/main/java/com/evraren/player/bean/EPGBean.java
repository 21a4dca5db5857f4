package com.evraren.player.bean;

import com.evraren.player.entity.ContentSubscribe;

/**
 * One row of the programme guide: a date title row, or a programme (a ContentSubscribe with its
 * picture, description and whether it is followed).
 */
public class EPGBean extends ContentSubscribe {

	public enum EPGItemType {
		TITLE, CONTENT
	}

	private EPGItemType itemType;
	private String title;
	private String pic;
	private String desc;
	private boolean subscribed;

	public EPGItemType getItemType() {
		return itemType;
	}

	public void setItemType(EPGItemType itemType) {
		this.itemType = itemType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}
}
