/*
 * Describes one entry in a download cache list: display text, sizes, several URLs and ids, a
 * download status and a content category, plus two selection flags. Instances are built with the
 * no-argument constructor and setters, and can be passed between Android components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle all twenty fields in
 * exactly the same order and with the same types. The two groups of int constants give the values
 * meant for downloadStatus and collectionType.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CacheItemBean implements Parcelable{

	/**
	 * Public string key offered to callers; nothing in this class reads it.
	 */
	public static final String CACHE_ITEM_BEAN_LIST = "cache_item_bean_list";
	/**
	 * Two independent selection flags; in a Parcel each is written as the int 1 or 0.
	 */
	private boolean downloadSelected;
	private boolean deleteSelected;
	/**
	 * Expected to hold one of WAITING to NOTDOWNLOADED; a fresh instance holds 0, which matches
	 * none of them.
	 */
	private int downloadStatus;
	private String itemName;
	private String season;
	private String episode;
	/**
	 * Sizes are kept as text exactly as set; nothing here parses or compares them.
	 */
	private String downloadedSize;
	private String totalSize;
	private String ImageUrl;
	/**
	 * One of MOVIE to WEBPAGE; these reuse the numbers 1 to 6 that the status constants also use,
	 * so a bare number does not tell which field it belongs to.
	 */
	private int collectionType;
	private String updateInfo;
	private String detailUrl;
	private String fullScreenUrl;
	private String downloadUrl;
	private String dramaUrl;
	private String CID;
	private String CCID;
	private String videoId;
	private String CLID;
	/**
	 * Stored and parcelled as a plain int; no constants for its values are defined here.
	 */
	private int synchronizeType;
	
	/**
	 * 等待下载
	 */
	public static final int WAITING = 1;
	
	/**
	 * 暂停下载
	 */
	public static final int PAUSE = 2;
	
	/**
	 * 下载中
	 */
	public static final int DOWNLOADING = 3;

	/**
	 * 下载完成
	 */
	public static final int FINISH = 4;
	
	/**
	 * 下载错误
	 */
	public static final int ERROR = 5;
	
	/**
	 * 未下载
	 */
	public static final int NOTDOWNLOADED = 6;
	
	/**
	 * 电影
	 */
	public static final int MOVIE = 1;
	
	/**
	 * 电视剧
	 */
	public static final int TV = 2;
	
	/**
	 * 动漫
	 */
	public static final int ANIMATION = 3;
	
	/**
	 * 综艺
	 */
	public static final int VARIETY = 4;
	
	/**
	 * 原创
	 */
	public static final int ORIGINAL = 5;
	
	/**
	 * 直播
	 */
	public static final int LIVE = 6;
	
	/**
	 * 直播音频
	 */
	public static final int LIVE_AUDIO = 7;
	
	/**
	 * 新闻
	 */
	public static final int NEWS = 8;
	
	/**
	 * 微视频
	 */
	public static final int SHORT_FILM = 9;
	
	/**
	 * 网页
	 */
	public static final int WEBPAGE = 10;
	
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public String getCID() {
		return CID;
	}
	public void setCID(String cID) {
		CID = cID;
	}
	public String getCCID() {
		return CCID;
	}
	public void setCCID(String cCID) {
		CCID = cCID;
	}
	public String getCLID() {
		return CLID;
	}
	public void setCLID(String cLID) {
		CLID = cLID;
	}
	public int getSynchronizeType() {
		return synchronizeType;
	}
	public void setSynchronizeType(int synchronizeType) {
		this.synchronizeType = synchronizeType;
	}
	public boolean getDownloadSelected(){
		return downloadSelected;
	}
	public void setDownloadSelected(boolean isDownloadSelected){
		this.downloadSelected = isDownloadSelected;
	}
	public boolean getDeleteSelected() {
		return deleteSelected;
	}
	public void setDeleteSelected(boolean deleteSelected) {
		this.deleteSelected = deleteSelected;
	}
	public int getDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	public String getDownloadedSize() {
		return downloadedSize;
	}
	public void setDownloadedSize(String downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
	public String getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public int getCollectionType() {
		return collectionType;
	}
	public void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}
	public String getUpdateInfo() {
		return updateInfo;
	}
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	public String getEpisode() {
		return episode;
	}
	public void setEpisode(String episode) {
		this.episode = episode;
	}
	public String getDetailUrl() {
		return detailUrl;
	}
	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
	public String getFullScreenUrl() {
		return fullScreenUrl;
	}
	public void setFullScreenUrl(String fullScreenUrl) {
		this.fullScreenUrl = fullScreenUrl;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getDramaUrl() {
		return dramaUrl;
	}
	public void setDramaUrl(String dramaUrl) {
		this.dramaUrl = dramaUrl;
	}
	/**
	 * Android calls this when reading a Parcel, to rebuild a single instance or an array;
	 * createFromParcel hands the Parcel to the private constructor.
	 */
	public static final Parcelable.Creator<CacheItemBean> CREATOR = new Parcelable.Creator<CacheItemBean>() {
        public CacheItemBean createFromParcel(Parcel in) {
        	return new CacheItemBean(in);
        }

        public CacheItemBean[] newArray(int size) {
            return new CacheItemBean[size];
        }
    };
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Booleans go out as ints 1 or 0, and the reader treats only 1 as true. Adding or
		// reordering a write here without the same change in the Parcel constructor shifts every
		// later read onto the wrong field.
		out.writeInt(downloadSelected?1:0);
		out.writeInt(deleteSelected?1:0);
		out.writeInt(downloadStatus);
		out.writeString(itemName);
		out.writeString(season);
		out.writeString(episode);
		out.writeString(downloadedSize);
		out.writeString(totalSize);
		out.writeString(ImageUrl);
		out.writeInt(collectionType);
		out.writeString(updateInfo);
		out.writeString(detailUrl);
		out.writeString(fullScreenUrl);
		out.writeString(downloadUrl);
		out.writeString(dramaUrl);
		out.writeString(CID);
		out.writeString(CCID);
		out.writeString(videoId);
		out.writeString(CLID);
		out.writeInt(synchronizeType);
	}
	
    /**
     * Reads in the same order as writeToParcel; for example, the third value read is
     * downloadStatus, so an incoming 3 restores DOWNLOADING.
     */
    private CacheItemBean(Parcel in) {
    	downloadSelected = (in.readInt()==1);
    	deleteSelected = (in.readInt()==1);
    	downloadStatus = in.readInt();
    	itemName = in.readString();
    	season = in.readString();
    	episode = in.readString();
    	downloadedSize = in.readString();
    	totalSize = in.readString();
    	ImageUrl = in.readString();
    	collectionType = in.readInt();
    	updateInfo = in.readString();
    	detailUrl = in.readString();
    	fullScreenUrl = in.readString();
    	downloadUrl = in.readString();
    	dramaUrl = in.readString();
    	CID = in.readString();
    	CCID = in.readString();
    	videoId = in.readString();
    	CLID = in.readString();
    	synchronizeType = in.readInt();
    }
	
	/**
	 * Leaves every String null, both flags false and every int 0; callers fill the fields through
	 * the setters.
	 */
	public CacheItemBean(){
		
	}
	
	@Override
	public String toString() {
		// Lists every instance field by name, in declaration order.
		return "CacheItemBean [downloadSelected=" + downloadSelected + ", deleteSelected=" + deleteSelected + ", downloadStatus=" + downloadStatus
				+ ", itemName=" + itemName + ", season=" + season + ", episode=" + episode + ", downloadedSize=" + downloadedSize + ", totalSize="
				+ totalSize + ", ImageUrl=" + ImageUrl + ", collectionType=" + collectionType + ", updateInfo=" + updateInfo + ", detailUrl="
				+ detailUrl + ", fullScreenUrl=" + fullScreenUrl + ", downloadUrl=" + downloadUrl + ", dramaUrl=" + dramaUrl + ", CID=" + CID + ", CCID="
				+ CCID + ", videoId=" + videoId + ", CLID=" + CLID + ", synchronizeType=" + synchronizeType + "]";
	}
}
