/*
 * Mutable holder for one video's identity, playback position, download state and metadata, passed
 * from the host app into the SDK and handed back through event callbacks. Every field is public
 * and set directly. The type parameter only types the clazz field, and obj carries an untyped
 * attachment.
 */
package com.letv.sdk.onehundredtv.video;

import android.os.Bundle;

import java.util.ArrayList;

public class IVideo<T> {

	public String mUid;
	// 视频ID
	public long vID;
	// 专辑ID
	public long aid;
	// 视频标题
	public String mTitle;
	// 类型 1表示电影；2表示电视剧；3表示综艺；4表示动漫；5表示记录片；6表示资讯；7表示音乐；8表示搞笑
	// 11表示外国人，12表示音乐会，13表示辑锦 ， 14 表示儿童 , 15表示片花,16表示预告片，17表示花絮，
	public String mTypes;
	/**
	 * Values for vResolution: standard, high and super definition.
	 */
	public static int RESOLUTION_LOW = 0x00;
	public static int RESOLUTION_NORMAL = 0x01;
	public static int RESOLUTION_HIGH = 0x02;
	// 视频解析度(清晰度) 支持("标清(0),高清(1),超清(2)"),
	public int vResolution;
	// 资料字段
	public String mRating;
	// 视频标签
	public String mLabels;
	// 视频摘要
	public String mDescription;
	// 是否完结
	public boolean mIsFinished;
	// 总集数
	public int mTotalEpisold;
	/**
	 * Values for mDownloadStatus; a new instance starts at DOWNLOAD_NONE.
	 */
	public static int DOWNLOAD_FAILURE = -1;
	public static int DOWNLOAD_DONE = 0;
	public static int DOWNLOAD_ONGOING = 1;
	public static int DOWNLOAD_PAUSED = 2;
	public static int DOWNLOAD_NONE = 3;
	// 下载状态 0:下载完成;1:下载中;2:已暂停,-1:下载失败,3:没有下载
	public int mDownloadStatus = DOWNLOAD_NONE;
	// 当前第几集
	public int mCurrentEpisold;
	// 播放源
	public int mSource;
	// 当前播放位置
	public long mCurrentTime;
	// 总时长
	public long mTotalTime;
	// 是否已收藏
	public boolean mIsFavorite;
	// 是否显示下载按钮;
	public boolean isShowDownload = true;
	// 播放URL
	public String mPlayUrl;
	// 下载URL
	public String mDownloadUrl;

	// 锁定内容的播放区域
	public String mLocales;

	// 剧集
	public ArrayList<Bundle> mEpisoldes;

	// 优酷等url
	public String vRefer;

	// 本地文件路径
	public String LocalPlayUrl = "";

	/**
	 * Untyped extra payload, read and written only through the accessors below.
	 */
	private Object obj;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	/**
	 * Class token for T; it stays null until setClazz is called.
	 */
	private Class<T> clazz;

	public Class<T> getClazz() {
		return clazz;
	}

	public void setClazz(Class<T> clazz) {
		this.clazz = clazz;
	};

}
