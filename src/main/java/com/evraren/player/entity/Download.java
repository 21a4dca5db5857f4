package com.evraren.player.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evraren.player.storage.download.NotificationHandle;

/**
 * A file download (an application package): where from and to, how far it got, and how it is
 * shown. stateType: 1 running, 3 waiting, 4 finished, 5 failed. errorCode: 1 bad url, 2 network or
 * file error, 3 none. Passed between threads as a Parcelable under the key "download".
 */
public class Download implements Parcelable {

	private static int sNextNotificationId = 1000;
	private int id;
	private String url;
	private String fileName;
	private String desc;
	private String imageUrl;
	private String storagePath;
	private long alreadySize;
	private long totalSize;
	private int stateType;
	private int type;
	private int reportType;
	private String versionName;
	private int versionCode;
	private int notificationId;
	private boolean isUpgrade;
	private boolean isInstall;
	private boolean isLimitSpeed;
	private boolean isErrorToast;
	private boolean isShowRunningNotification;
	private boolean isShowFinishNotification;
	private boolean isSupportSwitchNetwork;
	private String errorMessage;
	private int errorCode;

	public Download() {
	}


	public void setDownloadId(int id) {
		this.id = id;
	}

	public String getDownloadUrl() {
		return url;
	}

	public void setDownloadUrl(String url) {
		this.url = url;
	}

	public String getDownloadFileName() {
		return fileName;
	}

	public void setDownloadFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDownloadDesc() {
		return desc;
	}

	public void setDownloadDesc(String desc) {
		this.desc = desc;
	}

	public String getDownloadImageUrl() {
		return imageUrl;
	}

	public void setDownloadImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDownloadStoragePath() {
		return storagePath;
	}

	public void setDownloadStoragePath(String storagePath) {
		this.storagePath = storagePath;
	}

	public long getDownloadAlreadySize() {
		return alreadySize;
	}

	public void setDownloadAlreadySize(long alreadySize) {
		this.alreadySize = alreadySize;
	}

	public long getDownloadTotalSize() {
		return totalSize;
	}

	public void setDownloadTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public int getDownloadStateType() {
		return stateType;
	}

	public void setDownloadStateType(int stateType) {
		this.stateType = stateType;
	}

	public int getDownloadType() {
		return type;
	}

	public void setDownloadType(int type) {
		this.type = type;
	}

	public int getDownloadReportType() {
		return reportType;
	}

	public void setDownloadReportType(int reportType) {
		this.reportType = reportType;
	}

	public String getDownloadVersionName() {
		return versionName;
	}

	public void setDownloadVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getDownloadVersionCode() {
		return versionCode;
	}

	public void setDownloadVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getDownloadNotificationId() {
		return notificationId;
	}


	public boolean getDownloadIsUpgrade() {
		return isUpgrade;
	}

	public void setDownloadIsUpgrade(boolean isUpgrade) {
		this.isUpgrade = isUpgrade;
	}

	public boolean getDownloadIsInstall() {
		return isInstall;
	}

	public void setDownloadIsInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	public boolean getDownloadIsLimitSpeed() {
		return isLimitSpeed;
	}

	public void setDownloadIsLimitSpeed(boolean isLimitSpeed) {
		this.isLimitSpeed = isLimitSpeed;
	}

	public boolean getDownloadIsErrorToast() {
		return isErrorToast;
	}

	public void setDownloadIsErrorToast(boolean isErrorToast) {
		this.isErrorToast = isErrorToast;
	}

	public boolean getDownloadIsShowRunningNotification() {
		return isShowRunningNotification;
	}

	public void setDownloadIsShowRunningNotification(boolean isShowRunningNotification) {
		this.isShowRunningNotification = isShowRunningNotification;
	}

	public boolean getDownloadIsShowFinishNotification() {
		return isShowFinishNotification;
	}

	public void setDownloadIsShowFinishNotification(boolean isShowFinishNotification) {
		this.isShowFinishNotification = isShowFinishNotification;
	}

	public boolean getDownloadIsSupportSwitchNetwork() {
		return isSupportSwitchNetwork;
	}

	public void setDownloadIsSupportSwitchNetwork(boolean isSupportSwitchNetwork) {
		this.isSupportSwitchNetwork = isSupportSwitchNetwork;
	}

	public String getDownloadErrorMessage() {
		return errorMessage;
	}

	public void setDownloadErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/** Percent downloaded, 0 to 100; 0 while the total size is unknown. */
	public int getDownloadPercentNum() {
		if (totalSize <= 0) {
			return 0;
		}
		return (int) (alreadySize * 100 / totalSize);
	}

	/**
	 * The file name the url names (its last path segment, without query and extension); it
	 * becomes the download's file name when that is empty.
	 */
	public String getDownloadByUrl() {
		if (url == null) {
			return null;
		}
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		if (fileName == null || fileName.length() == 0) {
			fileName = name;
		}
		return name;
	}

	/**
	 * Gives the download its own notification, shown through the NotificationHandle of context's
	 * application.
	 */
	public void setDownloadNotification(Context context) {
		NotificationHandle.init(context);
		synchronized (Download.class) {
			notificationId = sNextNotificationId++;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(url);
		dest.writeString(fileName);
		dest.writeString(desc);
		dest.writeString(imageUrl);
		dest.writeString(storagePath);
		dest.writeLong(alreadySize);
		dest.writeLong(totalSize);
		dest.writeInt(stateType);
		dest.writeInt(type);
		dest.writeInt(reportType);
		dest.writeString(versionName);
		dest.writeInt(versionCode);
		dest.writeInt(notificationId);
		dest.writeInt(isUpgrade ? 1 : 0);
		dest.writeInt(isInstall ? 1 : 0);
		dest.writeInt(isLimitSpeed ? 1 : 0);
		dest.writeInt(isErrorToast ? 1 : 0);
		dest.writeInt(isShowRunningNotification ? 1 : 0);
		dest.writeInt(isShowFinishNotification ? 1 : 0);
		dest.writeInt(isSupportSwitchNetwork ? 1 : 0);
		dest.writeString(errorMessage);
		dest.writeInt(errorCode);
	}

	private Download(Parcel in) {
		id = in.readInt();
		url = in.readString();
		fileName = in.readString();
		desc = in.readString();
		imageUrl = in.readString();
		storagePath = in.readString();
		alreadySize = in.readLong();
		totalSize = in.readLong();
		stateType = in.readInt();
		type = in.readInt();
		reportType = in.readInt();
		versionName = in.readString();
		versionCode = in.readInt();
		notificationId = in.readInt();
		isUpgrade = in.readInt() == 1;
		isInstall = in.readInt() == 1;
		isLimitSpeed = in.readInt() == 1;
		isErrorToast = in.readInt() == 1;
		isShowRunningNotification = in.readInt() == 1;
		isShowFinishNotification = in.readInt() == 1;
		isSupportSwitchNetwork = in.readInt() == 1;
		errorMessage = in.readString();
		errorCode = in.readInt();
	}

	public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
		@Override
		public Download createFromParcel(Parcel in) {
			return new Download(in);
		}

		@Override
		public Download[] newArray(int size) {
			return new Download[size];
		}
	};

	@Override
	public String toString() {
		return "Download [url=" + url + ", fileName=" + fileName + ", stateType=" + stateType
				+ ", alreadySize=" + alreadySize + ", totalSize=" + totalSize + ", errorCode="
				+ errorCode + "]";
	}
}
