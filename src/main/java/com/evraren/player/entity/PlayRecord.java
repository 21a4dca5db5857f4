/*
 * Stores one entry of play history: identifiers, record type, display texts, several related URLs,
 * play position and total time, creation time, a VIP flag, a sync state and a play-button flag. It
 * also keeps a list of OfflineCacheFragment segments, which it can flatten into parallel arrays of
 * segment URLs and durations. Instances cross a Parcel through the private constructor and
 * writeToParcel, which handle the same fields in the same order. The fragment list is not part of
 * that exchange.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PlayRecord implements Parcelable{
	
	/**
	 * Values for mPlayRecordType. They are not numbered in declaration order: cache is 3 and web
	 * network is 2. Compare against these constants rather than against their position in the
	 * list.
	 */
	public static final int RECORD_PLAYER_LOCAL = 0;
	public static final int RECORD_PLAYER_NETWORK = 1;
	public static final int RECORD_PLAYER_CACHE = 3;
	public static final int RECORD_WEB_NETWORK = 2; 
	public static final int RECORD_WEB_SOURCE = 4; 
	public static final int RECORD_WEB_ALL = 5;
	
	/**
	 * Values for mPlayRecordSynchronzieType. They cover an entry that is already added, one
	 * waiting to be added, one waiting to be deleted, and two combined states.
	 */
	public static final int PLAY_RECORD_SYNCHRONZIE_ADD_ALREADY = 0;
	public static final int PLAY_RECORD_SYNCHRONZIE_ADD_WAIT = 1;
	public static final int PLAY_RECORD_SYNCHRONZIE_DELETE_WAIT = 2;
	public static final int PLAY_RECORD_SYNCHRONZIE_ALL = 3;
	public static final int PLAY_RECORD_SYNCHRONZIE_ALL_WAIT = 4;
	
	private long mPlayRecordId;
	//节目集ID
	private long mPlayRecordCID;
	//节目ID 
	private long mPlayRecordCCID;
	//剧集ID
	private long mPlayRecordCLID;
	private long mPlayRecordVideoID;
	private int mPlayRecordType;
	private int mPlayRecordContentType;
	private String mPlayRecordName;
	private String mPlayRecordImageUrl;
	private String mPlayRecordPlayUrl;
	private long mPlayRecordAlreadyPlayTime;
	private long mPlayRecordTotalTime;
	private long mPlayRecordCreateTime;
	private boolean mPlayRecordIsVIP;
	private String mPlayRecordDescription;
	private String mPlayRecordRemoveUrl;
	private String mPlayRecordFavouriteUrl;
	private String mPlayRecordDetailUrl;
	private String mPlayRecordShareUrl;
	private String mPlayRecordEpisodeUpdateInfo;
	private int mPlayRecordSynchronzieType;
	private String mPlayRecordExternalUrl;
	//是否显示播放按钮
	private boolean mPlayRecordIsShowPlayButton;
	//离线缓存分片信息列表
	private List<OfflineCacheFragment> mOfflineCacheFragmentList = new ArrayList<OfflineCacheFragment>();
	
	public PlayRecord(){
		super();
	}
	
	/**
	 * Mirrors writeToParcel field for field, so both methods must change together and keep the
	 * same order. The offline fragment list is not read, so it stays the empty list from its field
	 * initializer.
	 */
	private PlayRecord(Parcel source){
		mPlayRecordId = source.readLong();
		mPlayRecordCID = source.readLong();
		mPlayRecordCCID = source.readLong();
		mPlayRecordCLID = source.readLong();
		mPlayRecordVideoID = source.readLong();
		mPlayRecordType = source.readInt();
		mPlayRecordContentType = source.readInt();
		mPlayRecordName = source.readString();
		mPlayRecordImageUrl = source.readString();
		mPlayRecordPlayUrl = source.readString();
		mPlayRecordAlreadyPlayTime = source.readLong();
		mPlayRecordTotalTime = source.readLong();
		mPlayRecordCreateTime = source.readLong();
		// Booleans travel as ints: only 1 reads as true, and any other value reads as false.
		mPlayRecordIsVIP = source.readInt() == 1;
		mPlayRecordDescription = source.readString();
		mPlayRecordRemoveUrl = source.readString();
		mPlayRecordFavouriteUrl = source.readString();
		mPlayRecordDetailUrl = source.readString();
		mPlayRecordShareUrl = source.readString();
		mPlayRecordEpisodeUpdateInfo = source.readString();
		mPlayRecordSynchronzieType = source.readInt();
		mPlayRecordExternalUrl = source.readString();
		mPlayRecordIsShowPlayButton = source.readInt() == 1;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes the scalar and String fields in the order the private constructor reads them. The
	 * offline fragment list is not written, so a record that has crossed a Parcel has no segments.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mPlayRecordId);
		dest.writeLong(mPlayRecordCID);
		dest.writeLong(mPlayRecordCCID);
		dest.writeLong(mPlayRecordCLID);
		dest.writeLong(mPlayRecordVideoID);
		dest.writeInt(mPlayRecordType);
		dest.writeInt(mPlayRecordContentType);
		dest.writeString(mPlayRecordName);
		dest.writeString(mPlayRecordImageUrl);
		dest.writeString(mPlayRecordPlayUrl);
		dest.writeLong(mPlayRecordAlreadyPlayTime);
		dest.writeLong(mPlayRecordTotalTime);
		dest.writeLong(mPlayRecordCreateTime);
		// Parcel has no plain boolean write here, so true is stored as 1 and false as 0, which the
		// constructor decodes.
		dest.writeInt(mPlayRecordIsVIP ? 1 : 0);
		dest.writeString(mPlayRecordDescription);
		dest.writeString(mPlayRecordRemoveUrl);
		dest.writeString(mPlayRecordFavouriteUrl);
		dest.writeString(mPlayRecordDetailUrl);
		dest.writeString(mPlayRecordShareUrl);
		dest.writeString(mPlayRecordEpisodeUpdateInfo);
		dest.writeInt(mPlayRecordSynchronzieType);
		dest.writeString(mPlayRecordExternalUrl);
		dest.writeInt(mPlayRecordIsShowPlayButton ? 1 : 0);
	}
		
	/**
	 * Like the other String getters in this class, it returns "" for an unset field and leaves the
	 * field itself null.
	 */
	public String getPlayRecordExternalUrl() {
		return mPlayRecordExternalUrl == null ? "" : mPlayRecordExternalUrl;
	}

	public void setPlayRecordExternalUrl(String mPlayRecordExternalUrl) {
		this.mPlayRecordExternalUrl = mPlayRecordExternalUrl;
	}

	public boolean getPlayRecordIsShowPlayButton() {
		return mPlayRecordIsShowPlayButton;
	}

	public void setPlayRecordIsShowPlayButton(
			boolean mPlayRecordIsShowPlayButton) {
		this.mPlayRecordIsShowPlayButton = mPlayRecordIsShowPlayButton;
	}
		
	/**
	 * Builds an array sized to the fragment list, with element i taken from fragment i. Each URL
	 * comes from getCacheFragmentUrl, which strips spaces and writes the stripped value back into
	 * that fragment. An empty list gives an empty array, and a null element in the list throws a
	 * NullPointerException.
	 */
	public String[] getOfflineCacheFragmentUrlArray(){
		String[] urlArray = new String[mOfflineCacheFragmentList.size()];
		for (int i = 0; i < mOfflineCacheFragmentList.size(); i++) {
			OfflineCacheFragment offlineCacheFragment = mOfflineCacheFragmentList.get(i);
			urlArray[i] = offlineCacheFragment.getCacheFragmentUrl();
		}
		return urlArray;
	}
	
	/**
	 * Each segment's long duration is narrowed to an int. A value such as 3000 is kept unchanged,
	 * but a value above Integer.MAX_VALUE wraps around to a different number. The array lines up
	 * index for index with getOfflineCacheFragmentUrlArray.
	 */
	public int[] getOfflineCacheFragmentDurationArray(){
		int[] durationArray = new int[mOfflineCacheFragmentList.size()];
		for (int i = 0; i < mOfflineCacheFragmentList.size(); i++) {
			OfflineCacheFragment offlineCacheFragment = mOfflineCacheFragmentList.get(i);
			durationArray[i] = (int) offlineCacheFragment.getCacheDuration();
		}
		return durationArray;
	}
	
	/**
	 * Returns the live list, so the caller's additions or removals change this record.
	 */
	public List<OfflineCacheFragment> getOfflineCacheFragmentList() {
		return mOfflineCacheFragmentList;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it. Passing null makes the array
	 * builders and addOfflineCacheFragment throw a NullPointerException.
	 */
	public void setOfflineCacheFragmentList(List<OfflineCacheFragment> offlineCacheFragmentList) {
		this.mOfflineCacheFragmentList = offlineCacheFragmentList;
	}
	
	/**
	 * Appends to the end, so the order of calls sets the index of each segment in both arrays.
	 */
	public void addOfflineCacheFragment(OfflineCacheFragment cacheFragmentVideo) {
		mOfflineCacheFragmentList.add(cacheFragmentVideo);
	}
	
	public String getPlayRecordEpisodeUpdateInfo() {
		return mPlayRecordEpisodeUpdateInfo == null ? "" : mPlayRecordEpisodeUpdateInfo;
	}

	public void setPlayRecordEpisodeUpdateInfo(String playRecordEpisodeUpdateInfo) {
		this.mPlayRecordEpisodeUpdateInfo = playRecordEpisodeUpdateInfo;
	}
	
	public int getPlayRecordSynchronzieType() {
		return mPlayRecordSynchronzieType;
	}

	public void setPlayRecordSynchronzieType(int playRecordNoticeSynchronzie) {
		this.mPlayRecordSynchronzieType = playRecordNoticeSynchronzie;
	}
	
	public long getPlayRecordCID() {
		return mPlayRecordCID;
	}

	public void setPlayRecordCID(long playRecordCID) {
		this.mPlayRecordCID = playRecordCID;
	}

	public long getPlayRecordCCID() {
		return mPlayRecordCCID;
	}

	public void setPlayRecordCCID(long playRecordCCID) {
		this.mPlayRecordCCID = playRecordCCID;
	}

	public long getPlayRecordCLID() {
		return mPlayRecordCLID;
	}

	public void setPlayRecordCLID(long playRecordCLID) {
		this.mPlayRecordCLID = playRecordCLID;
	}

	public long getPlayRecordVideoID() {
		return mPlayRecordVideoID;
	}

	public void setPlayRecordVideoID(long playRecordVideoID) {
		this.mPlayRecordVideoID = playRecordVideoID;
	}

	public int getPlayRecordContentType() {
		return mPlayRecordContentType;
	}

	public void setPlayRecordContentType(int playRecordContentType) {
		this.mPlayRecordContentType = playRecordContentType;
	}

	public String getPlayRecordRemoveUrl() {
		return mPlayRecordRemoveUrl == null ? "" : mPlayRecordRemoveUrl;
	}

	public void setPlayRecordRemoveUrl(String playRecordRemoveUrl) {
		this.mPlayRecordRemoveUrl = playRecordRemoveUrl;
	}
		
	public String getPlayRecordDetailUrl() {
		return mPlayRecordDetailUrl == null ? "" : mPlayRecordDetailUrl;
	}
	
	public void setPlayRecordDetailUrl(String recordDetailUrl) {
		this.mPlayRecordDetailUrl = recordDetailUrl;
	}
	
	public String getPlayRecordShareUrl() {
		return mPlayRecordShareUrl == null ? "" : mPlayRecordShareUrl;
	}
	
	public void setPlayRecordShareUrl(String playRecordShareUrl) {
		this.mPlayRecordShareUrl = playRecordShareUrl;
	}
	
	public String getPlayRecordFavouriteUrl() {
		return mPlayRecordFavouriteUrl == null ? "" : mPlayRecordFavouriteUrl;
	}

	public void setPlayRecordFavouriteUrl(String playRecordFavouriteUrl) {
		this.mPlayRecordFavouriteUrl = playRecordFavouriteUrl;
	}

	public long getPlayRecordId() {
		return mPlayRecordId;
	}

	public void setPlayRecordId(long playRecordId) {
		this.mPlayRecordId = playRecordId;
	}

	public int getPlayRecordType() {
		return mPlayRecordType;
	}

	public void setPlayRecordType(int playRecordType) {
		this.mPlayRecordType = playRecordType;
	}

	public String getPlayRecordName() {
		return mPlayRecordName == null ? "" : mPlayRecordName;
	}
	
	public void setPlayRecordName(String playRecordName) {
		this.mPlayRecordName = playRecordName;
	}
	
	public String getPlayRecordImageUrl() {
		return mPlayRecordImageUrl == null ? "" : mPlayRecordImageUrl;
	}
	
	public void setPlayRecordImageUrl(String playRecordImageUrl) {
		this.mPlayRecordImageUrl = playRecordImageUrl;
	}
	
	public String getPlayRecordPlayUrl() {
		return mPlayRecordPlayUrl == null ? "" : mPlayRecordPlayUrl;
	}
	
	public void setPlayRecordPlayUrl(String playRecordPlayUrl) {
		this.mPlayRecordPlayUrl = playRecordPlayUrl;
	}
	
	public long getPlayRecordAlreadyPlayTime() {
		return mPlayRecordAlreadyPlayTime;
	}
	
	public void setPlayRecordAlreadyPlayTime(long playRecordAlreadyPlayTime) {
		this.mPlayRecordAlreadyPlayTime = playRecordAlreadyPlayTime;
	}
	
	public long getPlayRecordTotalTime() {
		return mPlayRecordTotalTime;
	}
	
	public void setPlayRecordTotalTime(long playRecordTotalTime) {
		this.mPlayRecordTotalTime = playRecordTotalTime;
	}
	
	public long getPlayRecordCreateTime() {
		return mPlayRecordCreateTime;
	}
	
	public void setPlayRecordCreateTime(long playRecordCreateTime) {
		this.mPlayRecordCreateTime = playRecordCreateTime;
	}
	
	public boolean getPlayRecordIsVIP() {
		return mPlayRecordIsVIP;
	}

	public void setPlayRecordIsVIP(boolean playRecordIsVIP) {
		this.mPlayRecordIsVIP = playRecordIsVIP;
	}
	
	public String getPlayRecordDescription() {
		return mPlayRecordDescription == null ? "" : mPlayRecordDescription;
	}
	
	public void setPlayRecordDescription(String playRecordDescription) {
		this.mPlayRecordDescription = playRecordDescription;
	}

	/**
	 * Leaves out the external URL, the play-button flag and the offline fragment list. It prints
	 * the raw fields, so an unset String shows as null rather than "".
	 */
	@Override
	public String toString() {
		return "PlayRecord [mPlayRecordId=" + mPlayRecordId 
				+ ", mPlayRecordCID=" + this.mPlayRecordCID
				+ ", mPlayRecordCCID=" + this.mPlayRecordCCID
				+ ", mPlayRecordCLID=" + this.mPlayRecordCLID
				+ ", mPlayRecordVideoID=" + this.mPlayRecordVideoID 
				+ ", mPlayRecordType=" + mPlayRecordType
				+ ", mPlayRecordContentType=" + this.mPlayRecordContentType 
				+ ", mPlayRecordName=" + mPlayRecordName
				+ ", mPlayRecordImageUrl=" + mPlayRecordImageUrl
				+ ", mPlayRecordPlayUrl=" + mPlayRecordPlayUrl
				+ ", mPlayRecordAlreadyPlayTime=" + mPlayRecordAlreadyPlayTime
				+ ", mPlayRecordTotalTime=" + mPlayRecordTotalTime
				+ ", mPlayRecordCreateTime=" + mPlayRecordCreateTime
				+ ", mPlayRecordIsVIP=" + mPlayRecordIsVIP
				+ ", mPlayRecordDescription=" + mPlayRecordDescription
				+ ", mPlayRecordRemoveUrl=" + this.mPlayRecordRemoveUrl
				+ ", mPlayRecordFavouriteUrl=" + this.mPlayRecordFavouriteUrl
				+ ", mPlayRecordDetailUrl=" + this.mPlayRecordDetailUrl
				+ ", mPlayRecordShareUrl=" + this.mPlayRecordShareUrl
				+ ", mPlayRecordSynchronzieType=" + this.mPlayRecordSynchronzieType 
				+ ", mPlayRecordEpisodeUpdateInfo=" + this.mPlayRecordEpisodeUpdateInfo + "]";
	}
	
	/**
	 * Android calls createFromParcel to rebuild a record through the private constructor, and
	 * newArray to size typed arrays.
	 */
	public static final Parcelable.Creator<PlayRecord> CREATOR = new Parcelable.Creator<PlayRecord>(){
		@Override
		public PlayRecord createFromParcel(Parcel source) {
			return new PlayRecord(source);
		}
		
		@Override
		public PlayRecord[] newArray(int size) {
			return new PlayRecord[size];
		}
	};
}
