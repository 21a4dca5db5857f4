package com.evraren.player.entity;

/**
 * 通知提醒entity
 *
 */
public class NotifyBeam{

	//接收时间
	private long receiveTime;
	//通知类型
	private int notifyType;
	
	/**
	 * No null replacement here: getImgUrl, like the other getters of this class, returns exactly
	 * what was set, so it can be null.
	 */
	private String imgUrl;
	//通知标题
	private String notifyTitle;
	//通知内容
	private String notifyContent;
	//是否选中删除
	private boolean deleteSelected;
	
	/**
	 * @return the deleteSelected
	 */
	public boolean isDeleteSelected() {
		// The delete selection is kept only on this object and is changed only through
		// setDeleteSelected.
		return deleteSelected;
	}

	/**
	 * @param deleteSelected the deleteSelected to set
	 */
	public void setDeleteSelected(boolean deleteSelected) {
		this.deleteSelected = deleteSelected;
	}

	/**
	 * @return the receiveTime
	 */
	public long getReceiveTime() {
		return receiveTime;
	}

	/**
	 * @param receiveTime the receiveTime to set
	 */
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	/**
	 * @return the notifyType
	 */
	public int getNotifyType() {
		return notifyType;
	}

	/**
	 * @param notifyType the notifyType to set
	 */
	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	/**
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * @param imgUrl the imgUrl to set
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * @return the notifyTitle
	 */
	public String getNotifyTitle() {
		return notifyTitle;
	}

	/**
	 * @param notifyTitle the notifyTitle to set
	 */
	public void setNotifyTitle(String notifyTitle) {
		this.notifyTitle = notifyTitle;
	}

	/**
	 * @return the notifyContent
	 */
	public String getNotifyContent() {
		return notifyContent;
	}

	/**
	 * @param notifyContent the notifyContent to set
	 */
	public void setNotifyContent(String notifyContent) {
		this.notifyContent = notifyContent;
	}

	@Override
	public String toString() {
		// Fields are joined as they stand, so any unset string prints as null.
		return "NotifyBeam [receiveTime=" + receiveTime + ", notifyType="
				+ notifyType + ", imgUrl=" + imgUrl + ", notifyTitle="
				+ notifyTitle + ", notifyContent=" + notifyContent
				+ ", deleteSelected=" + deleteSelected + "]";
	}
}
