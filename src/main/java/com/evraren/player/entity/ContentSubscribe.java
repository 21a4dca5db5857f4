/*
 * Represents one program a user can subscribe to: an int id, name, URL, start time, live or
 * recorded type, program id and subscription state. It passes between Android components as a
 * Parcelable, with writeToParcel and the private Parcel constructor using the same field order.
 * Two entries count as equal only by their program id.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ContentSubscribe implements Parcelable {

	/**
	 * 直播节目
	 */
	public static final int CONTENT_SUBSCRIBE_LIVE_TELECAST_TYPE = 0;

	/**
	 * 录播节目
	 */
	public static final int CONTENT_SUBSCRIBE_NON_LIVE_TELECAST_TYPE = 1;

	/**
	 * 未订阅
	 */
	public static final int CONTENT_SUBSCRIBE_NON_SUBSCRIBE_STATE = 1;

	/**
	 * 已订阅
	 */
	public static final int CONTENT_SUBSCRIBE_ALREADY_SUBSCRIBE_STATE = 2;

	/**
	 * 未设置提醒
	 */
	public static final int CONTENT_SUBSCRIBE_NON_REMIND_STATE = 3;

	private int mContentSubscribeId;
	private String mContentSubscribeName;
	private String mContentSubscribeUrl;
	// 开播时间
	private long mContentSubscribeTime;
	// 节目类型（直播，录播）
	private int mContentSubscribeType;
	// 节目id
	private String mContentSubscribeProgramId;
	// 状态（已预约，未预约）
	private int mContentSubscribeState;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mContentSubscribeId);
		out.writeString(mContentSubscribeName);
		out.writeString(mContentSubscribeUrl);
		out.writeLong(mContentSubscribeTime);
		out.writeInt(mContentSubscribeType);
		out.writeString(mContentSubscribeProgramId);
		out.writeInt(mContentSubscribeState);
	}

	public static final Parcelable.Creator<ContentSubscribe> CREATOR = new Parcelable.Creator<ContentSubscribe>() {
		public ContentSubscribe createFromParcel(Parcel in) {
			return new ContentSubscribe(in);
		}

		public ContentSubscribe[] newArray(int size) {
			return new ContentSubscribe[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes; for example, the long that follows the URL
	 * string becomes the start time.
	 */
	private ContentSubscribe(Parcel in) {
		mContentSubscribeId = in.readInt();
		mContentSubscribeName = in.readString();
		mContentSubscribeUrl = in.readString();
		mContentSubscribeTime = in.readLong();
		mContentSubscribeType = in.readInt();
		mContentSubscribeProgramId = in.readString();
		mContentSubscribeState = in.readInt();
	}

	public ContentSubscribe() {

	}

	public int getContentSubscribeState() {
		return mContentSubscribeState;
	}

	public void setContentSubscribeState(int contentSubscribeState) {
		mContentSubscribeState = contentSubscribeState;
	}

	public int getContentSubscribeType() {
		return mContentSubscribeType;
	}

	public void setContentSubscribeType(int contentSubscribeType) {
		mContentSubscribeType = contentSubscribeType;
	}

	public String getContentSubscribeProgramId() {
		return mContentSubscribeProgramId;
	}

	public void setContentSubscribeProgramId(String contentSubscribeProgramId) {
		mContentSubscribeProgramId = contentSubscribeProgramId;
	}

	public int getContentSubscribeId() {
		return mContentSubscribeId;
	}

	public void setContentSubscribeId(int contentSubscribeId) {
		mContentSubscribeId = contentSubscribeId;
	}

	public String getContentSubscribeName() {
		// A null name comes back as an empty string, so callers need no null check; the URL getter
		// does the same.
		return mContentSubscribeName != null ? mContentSubscribeName : "";
	}

	public void setContentSubscribeName(String contentSubscribeName) {
		mContentSubscribeName = contentSubscribeName;
	}

	public String getContentSubscribeUrl() {
		return mContentSubscribeUrl != null ? mContentSubscribeUrl : "";
	}

	public void setContentSubscribeUrl(String contentSubscribeUrl) {
		mContentSubscribeUrl = contentSubscribeUrl;
	}

	public long getContentSubscribeTime() {
		return mContentSubscribeTime;
	}

	public void setContentSubscribeTime(long contentSubscribeTime) {
		mContentSubscribeTime = contentSubscribeTime;
	}

	@Override
	public boolean equals(Object obj) {
		// True only when both program ids are non-empty and equal; for example, ids "12" and "12"
		// match, while entries with null or empty ids are unequal even when an entry is compared
		// with itself. Name, time and the other fields are ignored.
		boolean flag = false;
		if (obj instanceof ContentSubscribe) {

			ContentSubscribe c = (ContentSubscribe) obj;
			if (!TextUtils.isEmpty(mContentSubscribeProgramId)
					&& !TextUtils.isEmpty(c.getContentSubscribeProgramId())) {
				flag = mContentSubscribeProgramId.equals(c
						.getContentSubscribeProgramId());

			}
		}
		return flag;
	}

}
