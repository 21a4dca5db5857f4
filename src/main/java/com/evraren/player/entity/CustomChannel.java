/*
 * Plain holder for a channel entry: a numeric id plus seven string fields for the channel id,
 * name, type code, URL and three flags. Every getter returns the stored value unchanged, possibly
 * null, and no setter checks its input.
 */
package com.evraren.player.entity;

public class CustomChannel{
	
    /**
     * An int key kept alongside the string channel id; nothing in this class links the two.
     */
    private int id;
    //自定义频道id
    private String mCustomChannelId;
    //自定义频道名称
    private String mCustomChannelName;
    //自定义频道类型
    private String mCustomChannelType;
    //自定义频道网络地址
    private String mCustomChannelUrl;
    //自定义频道是否是自定义
    private String mCustomChannelIsCustom;
    //自定义频道是否显示
    private String mCustomChannelIsShow;
    //自定义频道是否有更新
    private String mCustomChannelIsNew;
    
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * 获取频道id
	 * @return 频道id
	 */
	public String getCustomChannelId() {
		return mCustomChannelId;
	}
	/**
	 * 设置频道id
	 * @param mCustomChannelId 频道id
	 */
	public void setCustomChannelId(String mCustomChannelId) {
		this.mCustomChannelId = mCustomChannelId;
	}
	/**
	 * 获取频道名称
	 * @return频道名称
	 */
	public String getCustomChannelName() {
		return mCustomChannelName;
	}
	/**
	 * 设置频道名称
	 * @param mCustomChannelName频道名称
	 */
	public void setCustomChannelName(String mCustomChannelName) {
		this.mCustomChannelName = mCustomChannelName;
	}
	/**
	 * 获取频道类型
	 * @return 频道类型:01直播，02回看，03站外回看，04点播
	 */
	public String getCustomChannelType() {
		// The code is kept as text, so checks against the documented codes must compare strings
		// such as "01", not numbers.
		return mCustomChannelType;
	}
	/**
	 * 设置频道类型
	 * @param mCustomChannelType频道类型:01直播，02回看，03站外回看，04点播
	 */
	public void setCustomChannelType(String mCustomChannelType) {
		this.mCustomChannelType = mCustomChannelType;
	}
	/**
	 * 获取频到网络地址
	 * @return频到网络地址
	 */
	public String getCustomChannelUrl() {
		return mCustomChannelUrl;
	}
	/**
	 * 设置频道网络地址
	 * @param mCustomChannelUrl 频道网络地址
	 */
	public void setCustomChannelUrl(String mCustomChannelUrl) {
		this.mCustomChannelUrl = mCustomChannelUrl;
	}
	/**
	 * 获取频道是否自定义(无关重点要)
	 * @return 是否自定义
	 */
	public String getCustomChannelIsCustom() {
		return mCustomChannelIsCustom;
	}
	/**
	 * 设置频道是否自定义(无关重点要)
	 * @param mCustomChannelIsCustom频道是否自定义
	 */
	public void setCustomChannelIsCustom(String mCustomChannelIsCustom) {
		this.mCustomChannelIsCustom = mCustomChannelIsCustom;
	}
	/**
	 * 获取频道是否显示
	 * @return是否显示，0：隐藏，1：显示
	 */
	public String getCustomChannelIsShow() {
		// Flag values are strings, so "1", " 1" and "true" all differ; nothing here trims or
		// parses them.
		return mCustomChannelIsShow;
	}
	/**
	 * 设置频道是否显示
	 * @param mCustomChannelIsShow频道是否显示
	 */
	public void setCustomChannelIsShow(String mCustomChannelIsShow) {
		this.mCustomChannelIsShow = mCustomChannelIsShow;
	}
	/**
	 * 获取频道是否有更新
	 * @return是否有更新，0：无更新，1：更新
	 */
	public String getCustomChannelIsNew() {
		return mCustomChannelIsNew;
	}
	/**
	 * Stores the update flag unchanged; the getter documents the values "0" and "1".
	 */
	public void setCustomChannelIsNew(String mCustomChannelIsNew) {
		this.mCustomChannelIsNew = mCustomChannelIsNew;
	}
	
}
