/*
 * Holds the state of one downloaded segment of a cached video: identifiers, byte counts, download
 * state, source and storage locations, duration and error code, plus the HTTP request, response
 * and client objects used while the segment is fetched. The private constructor and writeToParcel
 * carry a fixed subset of the fields across a Parcel, in the same order, and CREATOR uses that
 * constructor to rebuild instances. Progress is tracked by adding received byte counts to the
 * downloaded size and reading a percentage against the total size. Some getters also normalise the
 * stored value they return.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belladati.httpclientandroidlib.client.methods.CloseableHttpResponse;
import com.belladati.httpclientandroidlib.client.methods.HttpGet;
import com.evraren.player.storage.download.CustomHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the fields written in writeToParcel survive parceling. mTaskId, the URL list, the HTTP
 * request, response and client, and the user-agent flag come back as 0, an empty list, null and
 * false.
 */
public class OfflineCacheFragment implements Parcelable {
	public static final String OFFLINE_CACHE_FRAGMENT = "offline_cache_fragment";
	public static final String OFFLINE_CACHE_FRAGMENT_LIST = "offline_cache_fragment_list";

	// 缓存标清
	public static final int CACHE_DEFINITION_STANDARD = 1;
	// 缓存高清
	public static final int CACHE_DEFINITION_HIGH = 2;
	// 缓存超清
	public static final int CACHE_DEFINITION_SUPER = 3;

	// 缓存视频taskid
	private int mTaskId;
	// 缓存视频CID
	private long mCacheCID;
	// 缓存视频CCID
	private long mCacheCCID;
	// 缓存的分片已下载文件大小
	private long mCacheAlreadySize;
	// 缓存的分片文件大小
	private long mCacheTotalSize;
	// 缓存的分片下载状态
	private int mCacheDownloadState;
	// 缓存视频内容类型
	private int mCacheContentType;
	// 缓存的分片地址
	private String mCacheFragmentUrl;
	// 缓存的分片地址MD5Value
	private String mCacheFragmentUrlMD5;
	// 视频的版本号+定义标识(M_720P)+分辨率+声道
	private String mCacheXYZPlayUrl;
	// 缓存视频定义类型标清、高清、超清
	private int mCacheDefinitionType;
	// 缓存下载类型
	private int mCacheDownloadType = CACHE_DEFINITION_STANDARD;
	// 缓存当前分片Index
	private int mCacheCurrentIndex;
	// 缓存分片文件的总时间
	private long mCacheDuration;
	// 缓存分片的文件存储路径
	private String mCacheFragmentStoragePath;
	// 缓存分片下载错误码
	private int mCacheFragmentErrorCode;
	// 缓存分片下载集合
	private List<String> mCacheFragmentUrlList = new ArrayList<String>();
	// 缓存分片使用HttpGet请求
	private HttpGet mHttpGet = null;
	// 缓存分片使用HttpResponse请求
	private CloseableHttpResponse mCloseableHttpResponse;
	// 缓存分片自定义HttpClient
	private CustomHttpClient mCustomHttpClient;
	// 是否替换UA
	private boolean mIsReplaceUserAgent;

	public OfflineCacheFragment() {
		super();
	}

	/**
	 * Reads each value in exactly the order writeToParcel writes it, so a field added to one
	 * method must be added to the other at the same position. Otherwise every later value is read
	 * from the wrong offset. mCacheDownloadType loses its field default here because the parcel
	 * value overwrites it.
	 */
	private OfflineCacheFragment(Parcel source) {
		mCacheCID = source.readLong();
		mCacheCCID = source.readLong();
		mCacheAlreadySize = source.readLong();
		mCacheTotalSize = source.readLong();
		mCacheDownloadState = source.readInt();
		mCacheContentType = source.readInt();
		mCacheFragmentUrl = source.readString();
		mCacheFragmentUrlMD5 = source.readString();
		mCacheXYZPlayUrl = source.readString();
		mCacheDefinitionType = source.readInt();
		mCacheDownloadType = source.readInt();
		mCacheDuration = source.readLong();
		mCacheFragmentStoragePath = source.readString();
		mCacheCurrentIndex = source.readInt();
		mCacheFragmentErrorCode = source.readInt();
	}

	/**
	 * Returns 0, which tells Android that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes fifteen values as long, int and String in a fixed order that the private Parcel
	 * constructor mirrors one for one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mCacheCID);
		dest.writeLong(mCacheCCID);
		dest.writeLong(mCacheAlreadySize);
		dest.writeLong(mCacheTotalSize);
		dest.writeInt(mCacheDownloadState);
		dest.writeInt(mCacheContentType);
		dest.writeString(mCacheFragmentUrl);
		dest.writeString(mCacheFragmentUrlMD5);
		dest.writeString(mCacheXYZPlayUrl);
		dest.writeInt(mCacheDefinitionType);
		dest.writeInt(mCacheDownloadType);
		dest.writeLong(mCacheDuration);
		dest.writeString(mCacheFragmentStoragePath);
		dest.writeInt(mCacheCurrentIndex);
		dest.writeInt(mCacheFragmentErrorCode);
	}
	
	public CloseableHttpResponse getCloseableHttpResponse() {
		return mCloseableHttpResponse;
	}

	public void setCloseableHttpResponse(CloseableHttpResponse closeableHttpResponse) {
		this.mCloseableHttpResponse = closeableHttpResponse;
	}
	
	public CustomHttpClient getCustomHttpClient() {
		return mCustomHttpClient;
	}

	public void setCustomHttpClient(CustomHttpClient mCustomHttpClient) {
		this.mCustomHttpClient = mCustomHttpClient;
	}
	
	public boolean getIsReplaceUserAgent() {
		return mIsReplaceUserAgent;
	}

	public void setIsReplaceUserAgent(boolean isReplaceUserAgent) {
		this.mIsReplaceUserAgent = isReplaceUserAgent;
	}
	
	public HttpGet getHttpGet() {
		return mHttpGet;
	}

	public void setHttpGet(HttpGet httpGet) {
		this.mHttpGet = httpGet;
	}

	/**
	 * Returns the backing list itself, so changes the caller makes to it are seen by this object.
	 */
	public List<String> getCacheFragmentUrlList() {
		return mCacheFragmentUrlList;
	}

	public void addCacheFragmentUrl(String cacheFragmentUrl) {
		mCacheFragmentUrlList.add(cacheFragmentUrl);
	}
	
	public int getTaskId() {
		return mTaskId;
	}

	public void setTaskId(int taskId) {
		this.mTaskId = taskId;
	}

	public int getCacheFragmentErrorCode() {
		return mCacheFragmentErrorCode;
	}

	public void setCacheFragmentErrorCode(int cacheFragmentErrorCode) {
		this.mCacheFragmentErrorCode = cacheFragmentErrorCode;
	}

	public String getCacheFragmentUrl() {
		if (mCacheFragmentUrl != null) {
			mCacheFragmentUrl = mCacheFragmentUrl.replace(" ", "");
		} else {
			mCacheFragmentUrl = "";
		}
		return mCacheFragmentUrl;
	}

	public void setCacheFragmentUrl(String cacheFragmentUrl) {
		this.mCacheFragmentUrl = cacheFragmentUrl;
	}
	
	public String getCacheFragmentUrlMD5() {
		return mCacheFragmentUrlMD5;
	}

	public void setCacheFragmentUrlMD5(String cacheFragmentUrlMD5) {
		this.mCacheFragmentUrlMD5 = cacheFragmentUrlMD5;
	}

	public int getCacheCurrentIndex() {
		return mCacheCurrentIndex;
	}

	public void setCacheCurrentIndex(int cacheCurrentIndex) {
		this.mCacheCurrentIndex = cacheCurrentIndex;
	}

	public int getCacheDefinitionType() {
		return mCacheDefinitionType;
	}

	public void setCacheDefinitionType(int cacheDefinitionType) {
		this.mCacheDefinitionType = cacheDefinitionType;
	}

	public int getCacheDownloadType() {
		return mCacheDownloadType;
	}

	public void setCacheDownloadType(int cacheDownloadType) {
		this.mCacheDownloadType = cacheDownloadType;
	}

	public long getCacheDuration() {
		return mCacheDuration;
	}

	public void setCacheDuration(long cacheDuration) {
		this.mCacheDuration = cacheDuration;
	}

	public String getCacheFragmentStoragePath() {
		return mCacheFragmentStoragePath;
	}

	public void setCacheFragmentStoragePath(String cacheFragmentVideoStoragePath) {
		this.mCacheFragmentStoragePath = cacheFragmentVideoStoragePath;
	}

	public long getCacheCID() {
		return mCacheCID;
	}

	public void setCacheCID(long cacheCID) {
		this.mCacheCID = cacheCID;
	}

	public long getCacheCCID() {
		return mCacheCCID;
	}

	public void setCacheCCID(long cacheCCID) {
		this.mCacheCCID = cacheCCID;
	}

	public String getCacheXYZPlayUrl() {
		// Returns "" rather than null when no value was set. The field itself stays null.
		return mCacheXYZPlayUrl == null ? "" : mCacheXYZPlayUrl;
	}

	public void setCacheXYZPlayUrl(String cacheXYZPlayUrl) {
		this.mCacheXYZPlayUrl = cacheXYZPlayUrl;
	}

	public long getCacheAlreadySize() {
		return mCacheAlreadySize;
	}

	public void setCacheAlreadySize(long cacheAlreadySize) {
		this.mCacheAlreadySize = cacheAlreadySize;
	}

	/**
	 * Adds the received byte count to the running downloaded size but returns the percentage of
	 * this increment only, not of the running total. With a total of 2000 bytes, adding 50 returns
	 * 2.5. When the total size is 0 or negative, the size is still added and 0 is returned.
	 */
	public float addCacheAlreadySize(long currentLength) {
		mCacheAlreadySize += currentLength;
		float fragmentPercentNum = 0f;
		if (this.mCacheTotalSize > 0) {
			fragmentPercentNum = (float) currentLength
					/ (float) this.mCacheTotalSize * 100f;
		}
		return fragmentPercentNum;
	}

	public long getCacheTotalSize() {
		return mCacheTotalSize;
	}

	public void setCacheTotalSize(long cacheTotalSize) {
		this.mCacheTotalSize = cacheTotalSize;
	}

	/**
	 * Cumulative progress, truncated to two decimals. With 1 of 3 bytes done, 33.333334 times 100
	 * is cast to the int 3333, and dividing by 100 gives 33.33. Returns 0 when the total size is
	 * not positive, which avoids a division by zero.
	 */
	public float getCachePercentNum() {
		float percentNum = 0f;
		if (mCacheTotalSize > 0) {
			percentNum = (float) mCacheAlreadySize / (float) mCacheTotalSize
					* 100f;
			percentNum = (int) (percentNum * 100) / 100f;
		}
		return percentNum;
	}

	public int getCacheDownloadState() {
		return mCacheDownloadState;
	}

	public void setCacheDownloadState(int cacheState) {
		this.mCacheDownloadState = cacheState;
	}

	public int getCacheContentType() {
		return mCacheContentType;
	}

	public void setCacheContentType(int cacheContentType) {
		this.mCacheContentType = cacheContentType;
	}

	/**
	 * Lists the identifiers, state, URLs, definition, duration, path, index, error code and URL
	 * list. Sizes, content type, MD5, task id and the HTTP objects are left out.
	 */
	@Override
	public String toString() {
		return "OfflineCacheFragment [" + "mCacheCID=" + this.mCacheCID
				+ ", mCacheCCID=" + this.mCacheCCID + ", mCacheDownloadState="
				+ this.mCacheDownloadState + ", mCacheFragmentUrl="
				+ this.mCacheFragmentUrl + ", mCacheXYZPlayUrl="
				+ this.mCacheXYZPlayUrl + ", mCacheDefinitionType="
				+ this.mCacheDefinitionType + ", mCacheDownloadType="
				+ this.mCacheDownloadType + ", mCacheDuration="
				+ this.mCacheDuration + ", mCacheFragmentStoragePath="
				+ this.mCacheFragmentStoragePath + ", mCacheCurrentIndex="
				+ this.mCacheCurrentIndex + ", mCacheFragmentErrorCode="
				+ this.mCacheFragmentErrorCode + ", mCacheFragmentUrlList="
				+ this.mCacheFragmentUrlList + "]";
	}

	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel through the private
	 * constructor. newArray gives typed arrays of empty slots.
	 */
	public static final Parcelable.Creator<OfflineCacheFragment> CREATOR = new Parcelable.Creator<OfflineCacheFragment>() {
		@Override
		public OfflineCacheFragment createFromParcel(Parcel in) {
			return new OfflineCacheFragment(in);
		}

		@Override
		public OfflineCacheFragment[] newArray(int size) {
			return new OfflineCacheFragment[size];
		}
	};
}
