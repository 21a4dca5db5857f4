/*
 * Holds one offline-download record and carries it between Android components as a Parcelable.
 * Each record owns an insertion-ordered map of its fragments, keyed by fragment index, from which
 * it builds the URL-or-path array and the duration array for playback. A second map, keyed by CID,
 * holds child records of the same type. Progress is kept as a running sum of per-fragment
 * percentages, which the percentage getters divide by the fragment count. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, and several fields are not
 * parceled at all.
 */
package com.evraren.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Mutable record with no synchronization, so callers that share one instance across threads must
 * guard it themselves.
 */
public class OfflineCache implements Parcelable {
    /**
     * Set only through setTaskId; it is neither parceled nor printed by toString, so a copy
     * rebuilt from a Parcel has 0.
     */
    private int mTaskId;

    private long mCacheCID;
    private long mCacheCCID;
    private long mCacheVideoId;
    private long mCacheCLID;
    private String mCacheName;
    private String mCacheImageUrl;
    private long mCacheCurrentSize;
    /**
     * Bytes already fetched; addCacheAlreadySize grows it in place, and setOfflineCacheListChange
     * copies it from a matching child record.
     */
    private long mCacheAlreadySize;
    private long mCacheTotalSize;
    /**
     * Running sum of per-fragment percentages, not an overall percentage: with 4 fragments each at
     * 100 it holds 400, and getCachePercentNum reports 400 / 4 = 100.
     */
    private float mCachePercentNum;
    /**
     * Current state plus the last state passed to setCacheDownloadState; both start as
     * CACHE_STATE_NOT_DOWNLOAD, and only setCacheUserDownloadState can make them differ.
     */
    private int mCacheDownloadState = CACHE_STATE_NOT_DOWNLOAD;
    private int mCacheUserDownloadState = CACHE_STATE_NOT_DOWNLOAD;
    /**
     * Starts as CACHE_STATE_MODEL_USER; it is parceled, so a rebuilt copy keeps the sender's
     * value.
     */
    private int mCacheDownloadStateModel = CACHE_STATE_MODEL_USER;
    private int mCacheContentType;
    private boolean mCacheIsDownlaod;
    private boolean mCacheIsDelete;
    private String mCacheEpisodeNum;
    private String mCacheUpdateEpisodeInfo;// 某部剧已经更新到多少部
    private int mCacheHierarchyType;
    private String mCacheDetailUrl;// 某部视频的详情
    private String mCacheXYZPlayUrl;
    private String mCacheDramaUrl;// 剧集列表中的某一集视频
    private int mCacheSynchronzieType;
    private int mCacheDefinitionType;
    /**
     * Starts at 1, but a record rebuilt from a Parcel takes whatever value was written.
     */
    private int mCacheDownloadType = 1;
    private long mCacheDuration;
    /**
     * Divisor for both percentage getters; while it is 0 or negative they report 0 instead of
     * dividing.
     */
    private int mCacheFragmentCount;
    private String mCacheStoragePath;// 存储文件的路径
    /**
     * getCacheIsPlay recomputes and overwrites this on every call, so a value set through
     * setCacheIsPlay only lasts until the next getter call.
     */
    private boolean mCacheIsPlay;
    private int mSortIndex;
    private int mCacheErrorCode;
    private String mCacheErrorMessage;
    private int mCacheReportPage;
    private boolean mCacheIsVip;
    private int mRequestNum;
    private long mCacheCreateTime;
    private int mCacheFromPage;
    private boolean mCacheIsDetailPlay;
    private int mCacheAllCount;
    private int mCacheFinishCount;
    /** 缓存的视频来源 */
    private String mCacheSourceName;
    private String mCacheSourceImageUrl;
    /** 缓存的视频是否为旧的缓存数据。true=是，false=否 */
    private boolean mCacheIsOldData;

    /**
     * OfflineCache对应的OfflineCacheFragment Map
     */
    private LinkedHashMap<Integer, OfflineCacheFragment> mOfflineCacheFragmentMap = new LinkedHashMap<Integer, OfflineCacheFragment>();

    /**
     * OfflineCache对应的OfflineCacheFile Map
     */
    private LinkedHashMap<Long, OfflineCache> mOfflineCacheMap = new LinkedHashMap<Long, OfflineCache>();
    /**
     * Incremented by addCurrentPacketRetryTime and reset through the setter; it is not parceled.
     */
    private int mCurrentPacketRetryTime;
    /**
     * Not parceled, so it is null in a copy rebuilt from a Parcel.
     */
    private String mCacheOutUrl;
    /** 是否可下载 */
    private boolean mCacheIsDownloadable;

    /**
     * Leaves every field at its declared default and both maps empty.
     */
    public OfflineCache() {
    }

    /**
     * 根据CLID得到内容类型
     * 
     * @return 内容类型
     */
    public int getContentTypeByCLID(long clid) {
        // The long CLID is narrowed to int before the switch, so only its low 32 bits are
        // compared. Each listed value maps to a fixed type and any unlisted value falls to
        // CACHE_CONTENT_TYPE_OTHER: 36566 gives CACHE_CONTENT_TYPE_ANIMATION, 12345 gives
        // CACHE_CONTENT_TYPE_OTHER. No field is read or written, so callers must store the result
        // through setCacheContentType themselves.
        int contentType;
        switch ((int) clid) {
        case 36527:
        case 39223:
            contentType = CACHE_CONTENT_TYPE_MOVIE;
            break;
        case 36528:
        case 39203:
            contentType = CACHE_CONTENT_TYPE_TV;
            break;
        case 36530:
        case 36531:
        case 36567:
        case 36568:
        case 38142:
        case 38662:
        case 39202:
        case 39224:
        case 39227:
        case 39228:
        case 39229:
        case 39742:
        case 41622:
            contentType = CACHE_CONTENT_TYPE_OTHER;
            break;
        case 36565:
            contentType = CACHE_CONTENT_TYPE_VARIETY;
            break;
        case 36566:
            contentType = CACHE_CONTENT_TYPE_ANIMATION;
            break;
        case 39222:
            contentType = CACHE_CONTENT_TYPE_ORIGINAL;
            break;
        case 39225:
        case 39226:
            contentType = CACHE_CONTENT_TYPE_SHORT_FILM;
            break;
        default:
            contentType = CACHE_CONTENT_TYPE_OTHER;
            break;
        }
        return contentType;
    }

    /**
     * Operation codes 1 to 7; this class only declares them and never reads them.
     */
    public static final int OPERATE_RUNNING = 1; // 启动
    public static final int OPERATE_STOP = 2; // 停止
    public static final int OPERATE_STOP_BATCH_PAUSE_STATE = 3; // 批量暂停
    public static final int OPERATE_STOP_BATCH_UNCHANGE_STATE = 4; // 状态不改变
    public static final int OPERATE_STOP_BATCH_WAIT_STATE = 5; // 等待状态
    public static final int OPERATE_STOP_BATCH_ERROR_STATE = 6; // 错误状态
    public static final int OPERATE_DELETE = 7; // 删除
    /**
     * mCacheContentType starts at 0, which equals CACHE_CONTENT_TYPE_ALL. getContentTypeByCLID
     * only returns the movie, TV, animation, variety, original, short-film and other codes.
     */
    public static final int CACHE_CONTENT_TYPE_ALL = 0; // 全部
    public static final int CACHE_CONTENT_TYPE_MOVIE = 1; // 电影
    public static final int CACHE_CONTENT_TYPE_TV = 2; // 电视剧
    public static final int CACHE_CONTENT_TYPE_ANIMATION = 3; // 动画
    public static final int CACHE_CONTENT_TYPE_VARIETY = 4; // 综艺
    public static final int CACHE_CONTENT_TYPE_ORIGINAL = 5; // 原创
    public static final int CACHE_CONTENT_TYPE_LIVE_VIDEO = 6; // 视频_现场
    public static final int CACHE_CONTENT_TYPE_LIVE_AUDIO = 7; // 音乐_现场
    public static final int CACHE_CONTENT_TYPE_NEWS = 8; // 新闻
    public static final int CACHE_CONTENT_TYPE_SHORT_FILM = 9; // 微电影
    public static final int CACHE_CONTENT_TYPE_WEB_PAGE = 10; // 网页
    public static final int CACHE_CONTENT_TYPE_OTHER = 11; // 其他

    /**
     * mCacheHierarchyType starts at 0, which equals CACHE_HIERARCHY_FILE.
     */
    public static final int CACHE_HIERARCHY_FILE = 0; // 文件
    public static final int CACHE_HIERARCHY_FOLDER = 1; // 文件夹
    public static final int CACHE_HIERARCHY_ALL = 2; // 文件夹和文件

    /**
     * State codes are not contiguous (no 5, and processing is 99), so they can't index an array
     * directly.
     */
    public static final int CACHE_STATE_ONLINE = -2;
    /** 用户手动暂停状态 */
    public static final int CACHE_STATE_PAUSE_USER = -1;
    /** 等待状态 */
    public static final int CACHE_STATE_WAITING = 0;
    /** 下载中状态 */
    public static final int CACHE_STATE_DOWNLOADING = 1;
    /** 完成状态 */
    public static final int CACHE_STATE_FINISH = 2;
    /** 暂停状态 */
    public static final int CACHE_STATE_PAUSE = 3;
    /** 错误状态 */
    public static final int CACHE_STATE_ERROR = 4;
    /** 暂停排队中状态 */
    public static final int CACHE_STATE_QWAITING = 6;
    /** 初始状态(未下载) */
    public static final int CACHE_STATE_NOT_DOWNLOAD = 7;
    /** 全部 */
    public static final int CACHE_STATE_ALL = 8;// 全部
    /** 处理中状态 */
    public static final int CACHE_STATE_PROCESSING = 99; // 处理中

    /**
     * Values for mCacheDownloadStateModel.
     */
    public static final int CACHE_STATE_MODEL_USER = 1;
    public static final int CACHE_STATE_MODEL_AUTO = 2;

    /**
     * mCacheDefinitionType starts at 0, which matches none of these three codes.
     */
    public static final int CACHE_DEFINITION_STANDARD = 1; // 一般清晰度
    public static final int CACHE_DEFINITION_HIGH = 2; // 高清晰度
    public static final int CACHE_DEFINITION_SUPER = 3; // 超清晰度

    /**
     * mCacheErrorCode starts at 0, which equals this success code.
     */
    public static final int CACHE_ERROR_CODE_SUCCESS = 0; // 成功

    /**
     * Failure codes run from 1 to 20 with no gaps; the class stores them in mCacheErrorCode but
     * never interprets them.
     */
    public static final int CACHE_ERROR_CODE_SOCKET_TIMEOUT = 1;
    public static final int CACHE_ERROR_CODE_CONNECT_TIMEOUT = 2;
    public static final int CACHE_ERROR_CODE_FRAGMENT_NOT_FOUNT = 3;
    public static final int CACHE_ERROR_CODE_UNKNOWN_HOST = 4;
    public static final int CACHE_ERROR_CODE_HOST_CONNECT_REFUSED = 5;
    public static final int CACHE_ERROR_CODE_MESSAGE_PARSE_FAIL = 6;
    public static final int CACHE_ERROR_CODE_FRAGMENT_URL_RESPONSE_STATUS_CODE_FAIL = 7;
    public static final int CACHE_ERROR_CODE_IO = 8;
    public static final int CACHE_ERROR_CODE_FRAGMENT_RANGE_NOT_SATISFIABLE = 9;
    public static final int CACHE_ERROR_CODE_FRAGMENT_SERVICE_UNAVAILABLE = 10;
    public static final int CACHE_ERROR_CODE_MALFORMED_URL = 11;
    public static final int CACHE_ERROR_CODE_CLIENT_PROTOCOL = 12;
    public static final int CACHE_ERROR_CODE_NO_HTTP_RESPONSE = 13;
    public static final int CACHE_ERROR_CODE_CONTENT_LENGTH_EXCEPTION = 14;
    public static final int CACHE_ERROR_CODE_NOT_WRITE = 15;
    public static final int CACHE_ERROR_CODE_FRAGMENT_URL_RESPONSE_MIME_FAIL = 16;
    public static final int CACHE_ERROR_CODE_FRAGMENT_URL_NULL = 17;
    public static final int CACHE_ERROR_CODE_FRAGMENT_UNSUCCESS = 18;
    /** 下载错误,放到下一个地址继续下载 */
    public static final int CACHE_ERROR_CODE_NEXT = 19;
    /** 用户停止操作 */
    public static final int CACHE_ERROR_CODE_USER_OPERATE = 20;

    /**
     * 收藏管理中同步相关
     */
    public static final int CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY = 0; // 已经添加
    /**
     * mCacheSynchronzieType starts at 0, which equals CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY.
     */
    public static final int CACHE_FAVOURITE_SYNCHRONZIE_ADD_WAIT = 1; // 添加未同步
    public static final int CACHE_FAVOURITE_SYNCHRONZIE_DELETE_WAIT = 2; // 删除未同步
    public static final int CACHE_FAVOURITE_SYNCHRONZIE_ALL_WAIT = 3; // 全部未同步
    public static final int CACHE_FAVOURITE_SYNCHRONZIE_CLIENT_ALL = 4;// 客户端所有的
    public static final int CACHE_FAVOURITE_SYNCHRONZIE_SERVER_ALL = 5;// 服务器所有的

    /**
     * Values for mCacheFromPage, which starts at 0 and so matches none of them until set.
     */
    public static final int CACHE_FROM_PAGE_DETAIL = 1;
    public static final int CACHE_FROM_PAGE_MORE = 2;
    public static final int CACHE_FROM_PAGE_UPGRADE = 3;

    /**
     * String names for other code to use; nothing in this class reads them.
     */
    public static final String OFFLINE_CACHE_FINISH_COUNT = "offline_cache_finish_count";
    public static final String OFFLINE_CACHE_CURRENT_SIZE = "offline_cache_current_size";
    public static final String OFFLINE_CACHE_LIST = "offline_cache_list";
    public static final String OFFLINE_CACHE = "offline_cache";
    public static final String OFFLINE_CACHE_IS_SHOW_LIMIT_SPACE = "offline_cache_is_show_limit_space";

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must go at the same position in the other, or every later read is shifted. Booleans travel
     * as 1 or 0. mTaskId, mCacheIsVip, mRequestNum, the retry count, the out URL, the detail-play
     * flag, both counts, the downloadable flag and the child-record map are never read here, so
     * they keep their defaults.
     */
    private OfflineCache(Parcel in) {
        mCacheCID = in.readLong();
        mCacheCCID = in.readLong();
        mCacheVideoId = in.readLong();
        mCacheCLID = in.readLong();
        mCacheName = in.readString();
        mCacheImageUrl = in.readString();
        mCacheCurrentSize = in.readLong();
        mCacheAlreadySize = in.readLong();
        mCacheTotalSize = in.readLong();
        mCachePercentNum = in.readFloat();
        mCacheDownloadState = in.readInt();
        mCacheUserDownloadState = in.readInt();
        mCacheDownloadStateModel = in.readInt();
        mCacheContentType = in.readInt();
        mCacheIsDownlaod = in.readInt() == 1;
        mCacheIsDelete = in.readInt() == 1;
        mCacheEpisodeNum = in.readString();
        mCacheUpdateEpisodeInfo = in.readString();
        mCacheHierarchyType = in.readInt();
        mCacheDetailUrl = in.readString();
        mCacheXYZPlayUrl = in.readString();
        mCacheDramaUrl = in.readString();
        mCacheSynchronzieType = in.readInt();
        mCacheDefinitionType = in.readInt();
        mCacheDownloadType = in.readInt();
        mCacheDuration = in.readLong();
        mCacheFragmentCount = in.readInt();
        mCacheStoragePath = in.readString();
        mCacheIsPlay = in.readInt() == 1;
        mSortIndex = in.readInt();
        mCacheErrorCode = in.readInt();
        mCacheErrorMessage = in.readString();
        mCacheReportPage = in.readInt();
        mCacheCreateTime = in.readLong();
        mCacheFromPage = in.readInt();

        mCacheSourceName = in.readString();
        mCacheSourceImageUrl = in.readString();
        mCacheIsOldData = in.readInt() == 1;
        // The fragment count comes first; with 0 the loop is skipped and the map stays empty.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            OfflineCacheFragment offlineCacheFragment = in.readParcelable(OfflineCacheFragment.class.getClassLoader());
            // Fragments are re-keyed by their own index in written order; if two share an index,
            // the later one replaces the earlier value.
            mOfflineCacheFragmentMap.put(offlineCacheFragment.getCacheCurrentIndex(), offlineCacheFragment);
        }

    }

    @Override
    public int describeContents() {
        // 0 means the written data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the wire format that the private constructor reads back.
        dest.writeLong(mCacheCID);
        dest.writeLong(mCacheCCID);
        dest.writeLong(mCacheVideoId);
        dest.writeLong(mCacheCLID);
        dest.writeString(mCacheName);
        dest.writeString(mCacheImageUrl);
        dest.writeLong(mCacheCurrentSize);
        dest.writeLong(mCacheAlreadySize);
        dest.writeLong(mCacheTotalSize);
        dest.writeFloat(mCachePercentNum);
        dest.writeInt(mCacheDownloadState);
        dest.writeInt(mCacheUserDownloadState);
        dest.writeInt(mCacheDownloadStateModel);
        dest.writeInt(mCacheContentType);
        dest.writeInt(mCacheIsDownlaod ? 1 : 0);
        dest.writeInt(mCacheIsDelete ? 1 : 0);
        dest.writeString(mCacheEpisodeNum);
        dest.writeString(mCacheUpdateEpisodeInfo);
        dest.writeInt(mCacheHierarchyType);
        dest.writeString(mCacheDetailUrl);
        dest.writeString(mCacheXYZPlayUrl);
        dest.writeString(mCacheDramaUrl);
        dest.writeInt(mCacheSynchronzieType);
        dest.writeInt(mCacheDefinitionType);
        dest.writeInt(mCacheDownloadType);
        dest.writeLong(mCacheDuration);
        dest.writeInt(mCacheFragmentCount);
        dest.writeString(mCacheStoragePath);
        dest.writeInt(mCacheIsPlay ? 1 : 0);
        dest.writeInt(mSortIndex);
        dest.writeInt(mCacheErrorCode);
        dest.writeString(mCacheErrorMessage);
        dest.writeInt(mCacheReportPage);
        dest.writeLong(mCacheCreateTime);
        dest.writeInt(mCacheFromPage);
        dest.writeString(mCacheSourceName);
        dest.writeString(mCacheSourceImageUrl);
        dest.writeInt(mCacheIsOldData ? 1 : 0);
        // The size goes first so the reader knows how many fragments follow; fragments are then
        // written in map iteration order, which is insertion order.
        int size = mOfflineCacheFragmentMap.size();
        dest.writeInt(size);
        for (Map.Entry<Integer, OfflineCacheFragment> entry : mOfflineCacheFragmentMap.entrySet()) {
            OfflineCacheFragment value = entry.getValue();
            dest.writeParcelable(value, flags);
        }
    }

    public int getCacheDownloadStateModel() {
        return mCacheDownloadStateModel;
    }

    public void setCacheDownloadStateModel(int cacheDownloadStateModel) {
        this.mCacheDownloadStateModel = cacheDownloadStateModel;
    }

    public int getCurrentPacketRetryTime() {
        return mCurrentPacketRetryTime;
    }

    /**
     * Grows by one per call with no upper bound; only setCurrentPacketRetryTime brings it back
     * down.
     */
    public void addCurrentPacketRetryTime() {
        mCurrentPacketRetryTime++;
    }

    public void setCurrentPacketRetryTime(int currentPacketRetryTime) {
        mCurrentPacketRetryTime = currentPacketRetryTime;
    }

    public long getCacheCurrentSize() {
        return mCacheCurrentSize;
    }

    public void setCacheCurrentSize(long cacheCurrentSize) {
        this.mCacheCurrentSize = cacheCurrentSize;
    }

    public String getCacheOutUrl() {
        return mCacheOutUrl;
    }

    public void setCacheOutUrl(String cacheOutUrl) {
        mCacheOutUrl = cacheOutUrl;
    }

    public boolean getCacheIsOldData() {
        return mCacheIsOldData;
    }

    public void setCacheIsOldData(boolean mCacheIsOldData) {
        this.mCacheIsOldData = mCacheIsOldData;
    }

    public String getCacheSourceImageUrl() {
        // Like the other String getters here, it returns an empty string instead of null.
        return mCacheSourceImageUrl == null ? "" : mCacheSourceImageUrl;
    }

    public void setCacheSourceImageUrl(String mCacheSourceImageUrl) {
        this.mCacheSourceImageUrl = mCacheSourceImageUrl;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    public String getCacheSourceName() {
        return mCacheSourceName == null ? "" : mCacheSourceName;
    }

    public void setCacheSourceName(String mCacheSource) {
        this.mCacheSourceName = mCacheSource;
    }

    public int getCacheFinishCount() {
        return mCacheFinishCount;
    }

    public void setCacheFinishCount(int cacheFinishCount) {
        this.mCacheFinishCount = cacheFinishCount;
    }

    public int getCacheAllCount() {
        return mCacheAllCount;
    }

    public void setCacheAllCount(int cacheAllCount) {
        this.mCacheAllCount = cacheAllCount;
    }

    public boolean getCacheIsDetailPlay() {
        return mCacheIsDetailPlay;
    }

    public void setCacheIsDetailPlay(boolean cacheIsDetailPlay) {
        this.mCacheIsDetailPlay = cacheIsDetailPlay;
    }

    public int getCacheFromPage() {
        return mCacheFromPage;
    }

    public void setCacheFromPage(int cacheFromPage) {
        this.mCacheFromPage = cacheFromPage;
    }

    public long getCacheCreateTime() {
        return mCacheCreateTime;
    }

    public void setCacheCreateTime(long cacheCreateTime) {
        this.mCacheCreateTime = cacheCreateTime;
    }

    public boolean getCacheIsVip() {
        return mCacheIsVip;
    }

    public void setCacheIsVip(boolean cacheIsVip) {
        this.mCacheIsVip = cacheIsVip;
    }

    public int getCacheReportPage() {
        return mCacheReportPage;
    }

    public void setCacheReportPage(int cacheReportPage) {
        this.mCacheReportPage = cacheReportPage;
    }

    public int getCacheErrorCode() {
        return mCacheErrorCode;
    }

    public void setCacheErrorCode(int cacheErrorCode) {
        this.mCacheErrorCode = cacheErrorCode;
    }

    public String getCacheErrorMessage() {
        return mCacheErrorMessage == null ? "" : mCacheErrorMessage;
    }

    public void setCacheErrorMessage(String cacheErrorMessage) {
        this.mCacheErrorMessage = cacheErrorMessage;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
    }

    public String[] getOfflineCacheFragmentUrlArray() {
        // Logs the whole fragment map on every call, which costs more as the number of fragments
        // grows.
        L.v("OfflineCache", "getOfflineCacheFragmentUrlArray", "mOfflineCacheFragmentMap=" + mOfflineCacheFragmentMap.toString());

        // Sized to every map entry, but i advances only for non-null fragments, so a null entry
        // leaves a null slot at the end. For example, with 3 entries where the second is null,
        // slots 0 and 1 are filled and slot 2 stays null.
        String[] urls = new String[mOfflineCacheFragmentMap.size()];

        int i = 0;
        for (Map.Entry<Integer, OfflineCacheFragment> entry : mOfflineCacheFragmentMap.entrySet()) {
            OfflineCacheFragment offlineCacheFragment = entry.getValue();
            if (offlineCacheFragment != null) {
                String url;
                // Old data returns each fragment's remote URL; otherwise it returns the local
                // storage path of each fragment.
                if (mCacheIsOldData) {
                    url = offlineCacheFragment.getCacheFragmentUrl();
                } else {
                    url = offlineCacheFragment.getCacheFragmentStoragePath();
                }
                urls[i] = url;
                i++;
            }
        }
        return urls;
    }

    public int[] getOfflineCacheFragmentDurationArray() {

        // Unlike the URL array, i advances even for a null fragment, so durations[k] stays aligned
        // with the k-th map entry and a null entry leaves 0 there.
        int[] durations = new int[mOfflineCacheFragmentMap.size()];

        int i = 0;
        for (Map.Entry<Integer, OfflineCacheFragment> entry : mOfflineCacheFragmentMap.entrySet()) {
            OfflineCacheFragment offlineCacheFragment = entry.getValue();
            if (offlineCacheFragment != null) {
                // A long duration is narrowed to int, keeping only its low 32 bits.
                durations[i] = (int) offlineCacheFragment.getCacheDuration();
            } else {
                L.w("OfflineCache", "getOfflineCacheFragmentDurationArray", "offlineCacheFragment=null");
            }
            i++;
        }

        return durations;
    }

    public ArrayList<OfflineCacheFragment> getOfflineCacheFragmentList() {
        // Builds a new list on each call in insertion order; the fragment objects are shared, so
        // changing one also changes this record.
        ArrayList<OfflineCacheFragment> offlineCacheFragmentList = new ArrayList<OfflineCacheFragment>();
        offlineCacheFragmentList.addAll(mOfflineCacheFragmentMap.values());
        return offlineCacheFragmentList;

    }

    public LinkedList<OfflineCacheFragment> getOfflineCacheFragmentLinkedList() {
        // Same snapshot as getOfflineCacheFragmentList, but as a LinkedList.
        LinkedList<OfflineCacheFragment> offlineCacheFragmentList = new LinkedList<OfflineCacheFragment>();
        offlineCacheFragmentList.addAll(mOfflineCacheFragmentMap.values());
        return offlineCacheFragmentList;

    }

    /**
     * Adds without clearing, so fragments already in the map stay; call
     * clearOfflineCacheFragmentList first to replace the set.
     */
    public void setOfflineCacheFragmentList(List<OfflineCacheFragment> offlineCacheFragmentList) {
        for (OfflineCacheFragment offlineCacheFragment : offlineCacheFragmentList) {
            // A fragment whose index is already a key replaces the old value but keeps the old
            // position in iteration order.
            mOfflineCacheFragmentMap.put(offlineCacheFragment.getCacheCurrentIndex(), offlineCacheFragment);
        }

    }

    /**
     * Returns the live map, so edits through it change this record and what gets parceled.
     */
    public LinkedHashMap<Integer, OfflineCacheFragment> getOfflineCacheFragmentMap() {
        return mOfflineCacheFragmentMap;
    }

    public void addOfflineCacheFragment(OfflineCacheFragment offlineCacheFragment) {
        // Keyed by the fragment's own index, so re-adding an index replaces that entry in place.
        mOfflineCacheFragmentMap.put(offlineCacheFragment.getCacheCurrentIndex(), offlineCacheFragment);
    }

    public void clearOfflineCacheFragmentList() {
        mOfflineCacheFragmentMap.clear();
    }

    public boolean getCacheIsPlay() {
        // Recomputed from progress on every call, with 15 as the threshold: 4 fragments with a
        // summed percentage of 60 give 60 / 4 = 15, so the result is true.
        mCacheIsPlay = getCachePercentNum() >= 15;
        return mCacheIsPlay;
    }

    public void setCacheIsPlay(boolean cacheIsPlay) {
        this.mCacheIsPlay = cacheIsPlay;
    }

    public void setCachePercentNum(float percentNum) {
        // Sets the raw summed percentage, not an overall value; getCachePercentNum still divides
        // it by the fragment count.
        mCachePercentNum = percentNum;
    }

    public void addCachePercentNum(float percentNum) {
        // Adds one fragment's progress to the running sum.
        mCachePercentNum += percentNum;
    }

    // 百分比计算公式是：1/总片数*每次循环累加的百分比
    public float getCachePercentNum() {
        // Divides the raw sum by the fragment count: 10 fragments summing to 350 give 35.0. A
        // count of 0 or less gives 0 without any logging.
        float percentNum = 0;
        if (mCacheFragmentCount > 0) {
            percentNum = (1.0f / mCacheFragmentCount) * mCachePercentNum;
        }
        return percentNum;
    }

    public float getCacheFragmentTotalPercentNum() {
        // Returns the raw sum without dividing by the fragment count.
        return mCachePercentNum;
    }

    // 百分比计算公式是：1/总片数*每次循环累加的百分比
    public String getCachePercentNumString() {
        float percentNum = 0;
        // Same division as getCachePercentNum, but a count of 0 or less is also logged as an error
        // before 0 is formatted.
        if (mCacheFragmentCount > 0) {
            percentNum = (1.0f / mCacheFragmentCount) * mCachePercentNum;
        } else {
            L.e("OfflineCache", "getCachePercentNumString", "mCacheFragmentCount=" + mCacheFragmentCount);
        }
        // Uses the device's default locale, so the decimal separator can be a comma. A percentage
        // of 35.0 becomes "35.00" and then "35.00%".
        String percentNumStr = String.format(Locale.getDefault(), "%.2f", percentNum);
        return percentNumStr + "%";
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

    public int getCacheFragmentCount() {
        return mCacheFragmentCount;
    }

    public void setCacheFragmentCount(int cacheFragmentCount) {
        this.mCacheFragmentCount = cacheFragmentCount;
    }

    public String getCacheStoragePath() {
        return mCacheStoragePath == null ? "" : mCacheStoragePath;
    }

    public void setCacheStoragePath(String cacheStoragePath) {
        this.mCacheStoragePath = cacheStoragePath;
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

    public long getCacheVideoId() {
        return mCacheVideoId;
    }

    public void setCacheVideoId(long cacheVideoId) {
        this.mCacheVideoId = cacheVideoId;
    }

    public long getCacheCLID() {
        return mCacheCLID;
    }

    public void setCacheCLID(long cacheCLID) {
        this.mCacheCLID = cacheCLID;
    }

    public String getCacheDetailUrl() {
        return mCacheDetailUrl == null ? "" : mCacheDetailUrl;
    }

    public void setCacheDetailUrl(String cacheDetailUrl) {
        this.mCacheDetailUrl = cacheDetailUrl;
    }

    public String getCacheXYZPlayUrl() {
        return mCacheXYZPlayUrl == null ? "" : mCacheXYZPlayUrl;
    }

    public void setCacheXYZPlayUrl(String cacheXYZPlayUrl) {
        this.mCacheXYZPlayUrl = cacheXYZPlayUrl;
    }

    public String getCacheDramaUrl() {
        return mCacheDramaUrl == null ? "" : mCacheDramaUrl;
    }

    public void setCacheDramaUrl(String cacheDramaUrl) {
        this.mCacheDramaUrl = cacheDramaUrl;
    }

    public int getCacheSynchronzieType() {
        return mCacheSynchronzieType;
    }

    public void setCacheSynchronzieType(int cacheSynchronzieType) {
        this.mCacheSynchronzieType = cacheSynchronzieType;
    }

    public ArrayList<OfflineCache> getOfflineCacheList() {
        // New list of child records in insertion order; the records themselves are shared with
        // this map.
        ArrayList<OfflineCache> offlineCacheList = new ArrayList<OfflineCache>(mOfflineCacheMap.values());
        return offlineCacheList;
    }

    public void addOfflineCacheFile(OfflineCache offlineCacheFile) {
        // Keyed by the child's CID, so a child with an existing CID replaces that entry but keeps
        // its position.
        mOfflineCacheMap.put(offlineCacheFile.getCacheCID(), offlineCacheFile);
    }

    public void setOfflineCacheFile(OfflineCache offlineCacheFile) {
        // Does the same put as addOfflineCacheFile.
        mOfflineCacheMap.put(offlineCacheFile.getCacheCID(), offlineCacheFile);
    }

    public boolean containsCID(OfflineCache offlineCache) {
        // Matches on CID alone; other fields of the argument are not compared.
        return mOfflineCacheMap.containsKey(offlineCache.getCacheCID());
    }

    public OfflineCache getOfflineCacheByCID(long cid) {
        // Returns null when no child has this CID.
        OfflineCache offlineCacheFile = mOfflineCacheMap.get(cid);
        if (offlineCacheFile == null) {
            offlineCacheFile = null;
        }

        return offlineCacheFile;
    }

    public void deleteOfflineCacheByCID(long cid) {

        // Does nothing when the CID is absent.
        mOfflineCacheMap.remove(cid);

    }

    /**
     * Updates only children whose CID is already present; unknown CIDs in the list are ignored,
     * and nothing is added or removed.
     */
    public void setOfflineCacheListChange(List<OfflineCache> offlineCacheList) {
        for (OfflineCache offlineCacheFile : offlineCacheList) {
            if (mOfflineCacheMap.containsKey(offlineCacheFile.getCacheCID())) {
                OfflineCache offlineCacheFileTemp = mOfflineCacheMap.get(offlineCacheFile.getCacheCID());
                // Copies sizes and state onto the existing object. setCacheDownloadState also
                // overwrites that child's user state.
                offlineCacheFileTemp.setCacheAlreadySize(offlineCacheFile.getCacheAlreadySize());
                offlineCacheFileTemp.setCacheTotalSize(offlineCacheFile.getCacheTotalSize());
                offlineCacheFileTemp.setCacheDownloadState(offlineCacheFile.getCacheDownloadState());
                // Stores the same object under its existing key again; a LinkedHashMap keeps the
                // original position.
                this.mOfflineCacheMap.put(offlineCacheFile.getCacheCID(), offlineCacheFileTemp);
            }
        }

    }

    public void setOfflineCacheList(List<OfflineCache> offlineCacheList) {
        // Adds or replaces by CID without clearing, so children missing from the list remain.
        for (OfflineCache offlineCache : offlineCacheList) {
            mOfflineCacheMap.put(offlineCache.getCacheCID(), offlineCache);
        }

    }

    public int getCacheHierarchyType() {
        return mCacheHierarchyType;
    }

    public void setCacheHierarchyType(int cacheHierarchyType) {
        this.mCacheHierarchyType = cacheHierarchyType;
    }

    public String getCacheName() {
        return mCacheName == null ? "" : mCacheName;
    }

    public void setCacheName(String cacheName) {
        this.mCacheName = cacheName;
    }

    public String getCacheImageUrl() {
        return mCacheImageUrl == null ? "" : mCacheImageUrl;
    }

    public void setCacheImageUrl(String cacheImageUrl) {
        this.mCacheImageUrl = cacheImageUrl;
    }

    public String getCacheEpisodeNum() {
        return mCacheEpisodeNum == null ? "" : mCacheEpisodeNum;
    }

    public void setCacheEpisodeNum(String cacheEpisodeNum) {
        this.mCacheEpisodeNum = cacheEpisodeNum;
    }

    public String getCacheEpisodeUpdateInfo() {
        return mCacheUpdateEpisodeInfo == null ? "" : mCacheUpdateEpisodeInfo;
    }

    public void setCacheEpisodeUpdateInfo(String episodeUpdateInfo) {
        this.mCacheUpdateEpisodeInfo = episodeUpdateInfo;
    }

    public long getCacheAlreadySize() {
        return mCacheAlreadySize;
    }

    public void setCacheAlreadySize(long cacheAlreadySize) {
        long alreadySize = 0;
        for (Map.Entry<Integer, OfflineCacheFragment> entry : mOfflineCacheFragmentMap.entrySet()) {
            OfflineCacheFragment offlineCacheFragment = entry.getValue();
            alreadySize += offlineCacheFragment.getCacheAlreadySize();
        }
        mCacheAlreadySize = cacheAlreadySize;
    }

    public void addCacheAlreadySize(long cacheAlreadySize) {
        // Adds in place; a negative argument lowers the total.
        this.mCacheAlreadySize += cacheAlreadySize;
    }

    public void addCacheTotalSize(long cacheTotalSize) {
        // Adds in place to the total size.
        this.mCacheTotalSize += cacheTotalSize;
    }

    public long getCacheTotalSize() {
        return mCacheTotalSize;
    }

    public void setCacheTotalSize(long cacheTotalSize) {
        this.mCacheTotalSize = cacheTotalSize;
    }

    public int getCacheDownloadState() {
        return mCacheDownloadState;
    }

    public void setCacheDownloadState(int cacheState) {
        // Writes both state fields, so after this call getCacheUserDownloadState equals the new
        // state.
        this.mCacheDownloadState = cacheState;
        mCacheUserDownloadState = cacheState; // 记录用户最后一次设置的状态
    }

    public int getCacheUserDownloadState() {
        return mCacheUserDownloadState;
    }

    public void setCacheUserDownloadState(int cacheUserDownloadState) {
        // The only way to make the user state differ from the current state; it must be called
        // after setCacheDownloadState, which would otherwise overwrite it.
        mCacheUserDownloadState = cacheUserDownloadState;
    }

    public int getCacheContentType() {
        return mCacheContentType;
    }

    public void setCacheContentType(int cacheContentType) {
        this.mCacheContentType = cacheContentType;
    }

    public boolean getCacheIsDownlaod() {
        return mCacheIsDownlaod;
    }

    public void setCacheIsDownlaod(boolean cacheIsDownlaod) {
        this.mCacheIsDownlaod = cacheIsDownlaod;
    }

    public boolean getCacheIsDelete() {
        return mCacheIsDelete;
    }

    public void setCacheIsDelete(boolean cacheIsDelete) {
        this.mCacheIsDelete = cacheIsDelete;
    }

    public boolean getCacheIsDownloadable() {
        return mCacheIsDownloadable;
    }

    public void setCacheIsDownloadable(boolean cacheIsDownloadable) {
        mCacheIsDownloadable = cacheIsDownloadable;
    }

    @Override
    public String toString() {
        // Prints the child-record and fragment maps through their own toString, so the output
        // grows with the number of nested entries.
        return "OfflineCache [mCacheCID=" + mCacheCID + ", mCacheCCID=" + mCacheCCID + ", mCacheVideoId=" + mCacheVideoId + ", mCacheCLID=" + mCacheCLID
                + ", mCacheName=" + mCacheName + ", mCacheImageUrl=" + mCacheImageUrl + ", mCacheAlreadySize=" + mCacheAlreadySize + ", mCacheTotalSize="
                + mCacheTotalSize + ", mCacheDownloadState=" + mCacheDownloadState + ", mCacheContentType=" + mCacheContentType + ", mCacheIsDelete="
                + mCacheIsDelete + ", mCacheEpisodeNum=" + mCacheEpisodeNum + ", mCacheUpdateEpisodeInfo=" + mCacheUpdateEpisodeInfo + ", mCacheHierarchyType="
                + mCacheHierarchyType + ", mCacheDetailUrl=" + mCacheDetailUrl + ", mCacheXYZPlayUrl=" + mCacheXYZPlayUrl + ", mCacheDramaUrl=" + mCacheDramaUrl
                + ", mCacheSynchronzieType=" + mCacheSynchronzieType + ", mCacheDefinitionType=" + mCacheDefinitionType + ", mCacheDownloadType="
                + mCacheDownloadType + ", mCacheDuration=" + mCacheDuration + ", mCacheFragmentCount=" + mCacheFragmentCount + ", mCacheStoragePath="
                + mCacheStoragePath + ", mCacheIsPlay=" + mCacheIsPlay + ", mSortIndex=" + mSortIndex + ", mCacheErrorCode=" + mCacheErrorCode
                + ", mCacheReportPage=" + mCacheReportPage + ", mCacheIsVip=" + mCacheIsVip + ", mRequestNum=" + mRequestNum + ", mCacheCreateTime="
                + mCacheCreateTime + ", mCacheFromPage=" + mCacheFromPage + ", mOfflineCacheMap=" + mOfflineCacheMap + ", mOfflineCacheFragmentList="
                + mOfflineCacheFragmentMap + ", mCacheIsDownloadable=" + mCacheIsDownloadable + "]";
    }

    /**
     * Android uses this static CREATOR to rebuild instances; createFromParcel delegates to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<OfflineCache> CREATOR = new Creator<OfflineCache>() {
        @Override
        public OfflineCache createFromParcel(Parcel source) {
            OfflineCache offlineCachePlay = new OfflineCache(source);
            return offlineCachePlay;
        }

        @Override
        public OfflineCache[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new OfflineCache[size];
        }
    };

}
