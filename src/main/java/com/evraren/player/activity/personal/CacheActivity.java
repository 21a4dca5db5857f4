/*
 * Shows the offline video cache as a list of folders, then the episodes of one series, then a grid
 * for picking more episodes to download. The current screen is one of five view modes held in
 * ViewMode. StorageModule replies arrive as Messages, either through onEventMainThread on the
 * default and private EventBus or through the private Handler, which also takes internal messages
 * from item clicks, the storage-space thread and the adapters it is given. Each change2* method
 * swaps the shared list view's adapter, sets which bars are visible, and starts or stops
 * StorageModule's progress messages. Episode pages come back through DramaCallback, and the pay
 * and login check through XyzplayCallback.
 */
package com.evraren.player.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.personal.adapter.CacheGridAdatper;
import com.evraren.player.activity.personal.adapter.CacheGridVarietyAdatper;
import com.evraren.player.activity.personal.adapter.CacheListAdatper;
import com.evraren.player.activity.personal.adapter.CacheManageListAdatper;
import com.evraren.player.activity.personal.adapter.CacheTvPageAdapter;
import com.evraren.player.bean.MemoryData;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.entity.CacheVideo;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.storage.download.DownloadUtil;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;
import com.evraren.player.view.ChangeTempLimitDialog;
import com.evraren.player.view.WaitingDialog;
import com.evraren.player.widget.xlistview.XListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the list, scroll and refresh listener interfaces for mCacheListView. Only the click
 * listeners set in initView and onClick carry behaviour.
 */
public class CacheActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, AbsListView.OnScrollListener {
	/**
	 * Stored in mPrePagePosition. PLAY is set whenever the player is opened, so onRestart can tell
	 * a return from playback from any other return.
	 */
	public final static int PAGE_POSITION_CACHE = 0;
	public final static int PAGE_POSITION_PLAY = 1;
	/**
	 * The view-mode values are also used as Handler message codes (TV_SERISE_MODE,
	 * TV_SELECT_MODE), next to CHANGE_PAGE and the other codes below. The Handler switch also
	 * matches case 10 and a StorageModule code, so a new code must not repeat any of these.
	 */
	public final static int NORMAL_MODE = 1;
	public final static int MANAGEMENT_MODE = 2;
	public final static int TV_SERISE_MODE = 3;
	public final static int TV_SELECT_MODE = 4;
	public final static int TV_MANAGEMENT_MODE = 5;
	public final static int CHANGE_PAGE = 6;
	public final static int DOWNLOAD_WHILE_PLAY = 7;
	public final static int MEMORY_LIMIT_FULL = 8;
	public final static int UPDATE_MEMORY = 9;
	/**
	 * Layers passed to showWaiting and cancelWaiting. Only a cancel with the layer of the most
	 * recent show closes the dialog.
	 */
	public final static int DEFAULT_WAITING = 0;
	public final static int EVENTBUS_WAITING = 1;
	public final static int REQUEST_WAITING = 2;
	public final static int DELETE_WAITING = 3;
	public final static int CHANGE2TV_WAITING = 4;
	/**
	 * Cap on files already cached plus episodes picked in the grid. With 95 cached and 4 picked,
	 * one more tap is allowed (95+4+1 = 100); the next tap is refused with a toast.
	 */
	private final static int MAX_SELECT_COUNT = 100;

	private static final String TAG = "CacheActivity";
	private Context mContext;
	private Button mLeftBt;
	private Button mRightBt;
	private TextView mTitleTv;
	private Button mDownloadMoreBt;
	private CheckBox mAutoDownloadCb;
	private XListView mCacheListView;
	private GridView mCacheGridView;
	private GridView mCacheGridVarietyView;
	private RelativeLayout mStorageRl;
	private TextView mAvailableStroageTv;
	private TextView mDownloadTextTv;
	private ProgressBar mStoragePb;
	private Button mSelectAllBt;
	private Button mDeleteBt;
	private RelativeLayout mAutoCacheRl;
	private HorizontalScrollView mPageInfoSv;
	private RelativeLayout mStorageInfoRl;
	/**
	 * Top-level cache entries. Storage replies replace the whole list, and each entry's delete
	 * flag holds its selection in management mode.
	 */
	private List<OfflineCache> mOfflineCacheFolderList = new ArrayList<OfflineCache>();
	/**
	 * Episodes of the folder whose CCID is in dramaCCID. Replaced by file-list replies, and
	 * trimmed in place by doDelete before the storage delete finishes.
	 */
	private List<OfflineCache> mOfflineCacheFileList = new ArrayList<OfflineCache>();
	/**
	 * Shared by both grid adapters. Selection-map keys from either adapter are positions in this
	 * list, so it must not be reordered while a selection exists.
	 */
	private List<OfflineCache> mCacheTVSelectionData = new ArrayList<OfflineCache>();// 更多剧集的选择列表数据
	/**
	 * Tracks whether every row in the current management list is flagged. managementViewSelectAll
	 * toggles it, updateManagerDeleteInfo recomputes it, and doDelete and the grid switches reset
	 * it.
	 */
	private boolean isSelectedAll = false;
	/**
	 * Read by nearly every switch in the class. Only the change2* methods write it.
	 */
	public int ViewMode = NORMAL_MODE;
	private LinearLayout mDeleteLl;
	/**
	 * Index of the chosen page tab in mHorizontalDate. Set from CHANGE_PAGE's arg1 before the
	 * request goes out, so DramaCallback builds that page's episodes. Reset to 0 in change2TvList.
	 */
	private int selectedPageNum = 0;
	private GridView mPageGridView;
	private RelativeLayout mNodateRl;
	/**
	 * Copied from the tapped folder when the TV list opens. mXyzplayUrl feeds the download-more
	 * request, mDramaUrl is the page XyzplayCallback opens, and change2Normal clears mDramaUrl.
	 */
	private String mXyzplayUrl = "";
	private String mDramaUrl = "";
	private String mDramaName = "";
	private String mSourceName = "";
	/**
	 * -1 means no series has been opened yet. returnBtManage skips the file-list refetch in that
	 * case.
	 */
	private long dramaCCID = -1;
	/**
	 * Set by DramaCallback from the page's showtyp. It picks mGridAdatper (true) or
	 * mGridVarityAdatper (false) for selection, cancel and add.
	 */
	private boolean isRegular = true;
	/**
	 * Written on the background thread in getAvailableStorage and read on the main thread when
	 * free space is checked.
	 */
	private boolean isSDCardMounted;
	private int mWaitingFlag = DEFAULT_WAITING;
	private WaitingDialog dialog;
	private EditText mLimitEt;
	/**
	 * True from the moment doDelete submits a list until MSG_DELETE_CACHE_SUCCESS. While it is
	 * true, back and cancel refuse to leave management mode.
	 */
	private boolean isDeleting = false;
	/**
	 * The two CacheListAdatper instances and the two manage adapters all target mCacheListView.
	 * The change2* methods install one at a time.
	 */
	private CacheListAdatper mOfflineCacheFolderAdatper;
	private CacheListAdatper mOfflineCacheFileAdapter;
	private CacheManageListAdatper mOfflineCacheFolderManageAdatper;
	private CacheManageListAdatper mOfflineCacheFileManageAdatper;
	private CacheGridAdatper mGridAdatper;
	private CacheGridVarietyAdatper mGridVarityAdatper;
	private CacheTvPageAdapter mPageAdapter;
	private DramaCallback dramaCallback;
	private RelativeLayout mWaitingRl;
	/**
	 * One sixteenth of total storage in bytes, from the SD card when mounted and otherwise from
	 * internal storage; for example 32 GB total gives 2 GB. It is the unit for the cache
	 * upper-limit presets.
	 */
	private long mBaseItem;
	/**
	 * Private bus handed to StorageModule, in addition to the default bus this activity also
	 * listens on.
	 */
	private EventBus mEventBus;
	private int selectedCount;
	private int tvSelectedCount;
	private int mPrePagePosition = PAGE_POSITION_CACHE;
	/**
	 * Page tabs from the last drama reply. mPageAdapter holds this same list object, so it is
	 * refilled in place and never reassigned.
	 */
	private List<DramaRst.Cnts> mHorizontalDate = new ArrayList<DramaRst.Cnts>();
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.personal_cache_view);

		// Turns on progress messages from StorageModule. Management and grid modes turn them off,
		// and change2Normal and change2TvList turn them back on.
		StorageModule.getInstance().startSendOfflineCacheMessage();
		// The Handler must exist before initView, because the adapters built there receive
		// mHandler.
		initHandler();
		initView();
		// Subscribes on the default bus and on a new private bus, then gives the private bus to
		// StorageModule. Both come before initData, so the folder-list reply requested there has a
		// subscriber.
		EventBus.getDefault().register(this);
		mEventBus=new EventBus();
		mEventBus.register(this);
		StorageModule.getInstance().setEventBus(mEventBus);
		// 初始化数据并请求缓存目录列表
		initData();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Recomputes the storage figures each time the activity returns to the foreground.
		getAvailableStorage();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Runs on the main thread because it is created from onCreate. Background work and
		// adapters post here, so widget updates happen on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// obj is the OfflineCache to play while it downloads. Its playable fragments are
				// merged first, then it opens in the player as a one-item list at index 0.
				case DOWNLOAD_WHILE_PLAY:
					OfflineCache cache = (OfflineCache) msg.obj;
					StorageModule.getInstance().mergeCacheFilePlayableByCID(
							cache);
					ArrayList<CacheVideo> videos = new ArrayList<CacheVideo>();
					String videoName;
					// Animation, TV and variety entries get the episode label appended to the
					// title; every other type uses the bare name.
					if (cache.getCacheContentType() == OfflineCache.CACHE_CONTENT_TYPE_ANIMATION
							|| cache.getCacheContentType() == OfflineCache.CACHE_CONTENT_TYPE_TV
							|| cache.getCacheContentType() == OfflineCache.CACHE_CONTENT_TYPE_VARIETY) {
						videoName = cache.getCacheName()
								+ cache.getCacheEpisodeNum();
					} else {
						videoName = cache.getCacheName();
					}
					CacheVideo video = new CacheVideo(videoName,
							cache.getCacheXYZPlayUrl(),
							cache.getCacheImageUrl());
					video.setUrls(cache.getOfflineCacheFragmentUrlArray());
					video.setDurations(cache
							.getOfflineCacheFragmentDurationArray());
					video.setDownFinish(cache.getCacheDownloadState() == OfflineCache.CACHE_STATE_FINISH);
					videos.add(video);
					L.v(TAG, "边播边下数据:" + cache.toString());
					FoneUtil.openCacheVideo(CacheActivity.this,
							52, videos, 0);
					// Marks that the player was opened, so onRestart treats the next return as
					// coming back from playback.
					mPrePagePosition = PAGE_POSITION_PLAY;
					break;
				// Out of room: pauses all caching and stops progress messages until case 10 or
				// change2Normal starts them again.
				case MEMORY_LIMIT_FULL:
					FoneUtil.showToast(mContext, R.string.cache_no_memory_text);
					StorageModule.getInstance().pauseAllCache(3);
					StorageModule.getInstance().stopSendOfflineCacheMessage();
					break;
				// obj is the base item computed in getAvailableStorage, boxed as a Long.
				case UPDATE_MEMORY:
					L.v(
							TAG,
							"handleMessage",
							"cacheActivity baseItem:" + mBaseItem + " sp choosed id: "
									+ SharedPreferenceModule.getInstance().getInt(
											"limitChoosedID",
											R.id.rt_limit_item1));
					long baseItem = (Long) msg.obj;
					String limitSizeTextInSp = SharedPreferenceModule
							.getInstance().getString("limitItemSize");
					// A limit text saved in preferences takes precedence. The return leaves
					// handleMessage without touching upperSize.
					if (!TextUtils.isEmpty(limitSizeTextInSp)) {
						L.v("CacheDebug", "limit data in SP isn't null!");
						mLimitEt.setText(limitSizeTextInSp);
						return;
					}
					L.v("CacheDebug", "limit data in SP is null!");
					switch (SharedPreferenceModule.getInstance().getInt(
							"limitChoosedID", R.id.rt_limit_item1)) {
					case R.id.rt_limit_item1:
						long item1 = 1 * baseItem;
						mLimitEt.setText(Formatter.formatFileSize(mContext,
								item1));
						SharedPreferenceModule.getInstance().setLong(
								"upperSize", item1);
						break;
					case R.id.rt_limit_item2:
						long item2 = 4 * baseItem;
						mLimitEt.setText(Formatter.formatFileSize(mContext,
								item2));
						SharedPreferenceModule.getInstance().setLong(
								"upperSize", item2);
						break;
					case R.id.rt_limit_item3:
						long item3 = 6 * baseItem;
						mLimitEt.setText(Formatter.formatFileSize(mContext,
								item3));
						SharedPreferenceModule.getInstance().setLong(
								"upperSize", item3);
						break;
					case R.id.rt_limit_item4:
						long item4 = 8 * baseItem;
						mLimitEt.setText(Formatter.formatFileSize(mContext,
								item4));
						SharedPreferenceModule.getInstance().setLong(
								"upperSize", item4);
						break;
					}
					break;
				// Shows the saved limit text, or else the formatted base item. Caching restarts
				// only when free space on the active storage is strictly larger than upperSize.
				case 10:
					// 刷新上限显示，剩余空间超过上限时恢复缓存
					String text = SharedPreferenceModule.getInstance().getString(
							"limitItemSize",
							Formatter.formatFileSize(mContext, mBaseItem * 1L));
					mLimitEt.setText(text);
					long freeSpace = isSDCardMounted ? SystemUtil.getInstance()
							.getFreeSpaceByteBySDCard() : SystemUtil
							.getInstance().getFreeSpaceByteByPhoneBody();
					if (freeSpace > SharedPreferenceModule.getInstance()
							.getLong("upperSize")) {
						StorageModule.getInstance().startSendOfflineCacheMessage();
						StorageModule.getInstance().startAllCache();
					}
					break;
				case CHANGE_PAGE:
					// arg1 is the tab index and obj the page URL. The index is stored before the
					// request, so DramaCallback fills the grid from that tab.
					selectedPageNum = msg.arg1;
					showWaiting(REQUEST_WAITING);
					String pageUrl = (String) msg.obj;
					// Only page URLs starting with "[host]/player" send a request, and any other
					// URL closes the wait and clears the grid selection. The text after "]/player"
					// (8 characters) is sent, so "[host]/player/drama?p=2" becomes "/drama?p=2".
					if (pageUrl.startsWith("[host]/player")) {
						String url = pageUrl.substring(pageUrl
								.indexOf("]/player") + 8);
						if (FoneUtil.isNetOkWithToast(mContext)) {
							Request.getInstance().drama(url, dramaCallback);
						} else {
							cancelWaiting(REQUEST_WAITING);
						}
						L.v(TAG, "initHandler", "CHANGE_PAGE-----> url:"
								+ pageUrl);
					} else {
						cancelWaiting(REQUEST_WAITING);
					}
					// Grid selections are cleared on every page change, whether or not a request
					// was sent, because selection positions belong to the old page.
					mGridAdatper.cancleSeleted();
					mGridAdatper.notifyDataSetChanged();
					mGridVarityAdatper.cancleSeleted();
					mGridVarityAdatper.notifyDataSetChanged();
					break;
				case TV_SERISE_MODE:
					// obj is the tapped folder. Its name and URLs are kept for the title,
					// download-more and drama requests. The file-list reply then calls
					// change2TvList and closes this EVENTBUS wait.
					showWaiting(EVENTBUS_WAITING);
					L.v("CacheDebug", "time of arrived in TV_SERISE_MODE from NORMAL_MODE(handler):"+System.currentTimeMillis());
					OfflineCache mTvOfflineCache = (OfflineCache) msg.obj;
					mDramaName = mTvOfflineCache.getCacheName();
					L.v("CacheDebug", "第一层数据"+mTvOfflineCache.toString());
					mDramaUrl = mTvOfflineCache.getCacheDramaUrl();
					mXyzplayUrl = mTvOfflineCache.getCacheXYZPlayUrl();
					mSourceName = mTvOfflineCache.getCacheSourceName();
					getTvSeriseData(mTvOfflineCache);
					break;
				// obj is the drama page URL that XyzplayCallback posts.
				case TV_SELECT_MODE: // 到更多剧集页面
					String dramaUrl = (String) msg.obj;
					doMoreDrama(dramaUrl);
					break;
				// Same file-list reply as in onEventMainThread, but an empty or missing list keeps
				// the previous episodes and does not show the no-data view.
				case StorageModule.MSG_FILE_CACHE_LIST_SUCCESS:
					L.v(TAG, "onEventMainThread", "start MSG_FILE_CACHE_LIST_SUCCESS");
					Bundle fileListBundle = msg.getData();
					if (null == fileListBundle) {
						cancelWaiting(EVENTBUS_WAITING);
						return;
					}
					@SuppressWarnings("unchecked")
					ArrayList<OfflineCache> offlineCacheFileList = fileListBundle
							.getParcelableArrayList("offline_cache_list");
					if (offlineCacheFileList != null && offlineCacheFileList.size() > 0) {
						mOfflineCacheFileList = offlineCacheFileList;
					}
					change2TvList();
					cancelWaiting(EVENTBUS_WAITING);
					break;
				}
			}
		};
	}

	private void initData() {
	    	
	    	// Records how many cached files are finished at the moment the screen opens.
	    	SharedPreferenceModule.getInstance().setInt("lastCacheCount", StorageModule.getInstance().getOfflineCacheFileFinishCount());
	    	
		// The download-while-play tip is shown only the first time, because the flag is then saved
		// as false.
		if (SharedPreferenceModule.getInstance().getBoolean("isFirstUse", true)) {
			FoneUtil.showToast(mContext,
					R.string.cache_dowoload_while_play_text);
			SharedPreferenceModule.getInstance().setBoolean("isFirstUse", false);
		}
		// Created before any drama request can be sent; CHANGE_PAGE and doMoreDrama pass this one
		// instance.
		dramaCallback = new DramaCallback();
		L.v(TAG, "我的缓存--->initData(),请求获取folder数据");
		// Opens the EVENTBUS wait. MSG_FOLDER_CACHE_LIST_SUCCESS closes it, including when the
		// bundle is missing or the list is empty.
		showWaiting(EVENTBUS_WAITING);
		StorageModule.getInstance().getCacheFolderList();

	}

	/**
	 * 根据CCID获取电视剧的剧集数据
	 * 
	 * @param tvOfflineCache
	 *            ,集合Bean
	 */
	private void getTvSeriseData(OfflineCache tvOfflineCache) {
		// Requests the episodes for the folder's CCID and keeps the CCID, so later deletes and
		// back navigation can refetch the same series.
		if (null != tvOfflineCache) {
			StorageModule.getInstance().getCacheFileListByCCID(
					tvOfflineCache.getCacheCCID());
			dramaCCID = tvOfflineCache.getCacheCCID();
			L.v(TAG, "我的缓存--->getTvSeriseData(),请求获取file数据 ,ccid:"
					+ dramaCCID);
		} else {
			L.v(TAG,
					"我的缓存--->getTvSeriseData(),请求获取file数据 ,folder层数据为空!!!! ");
		}
	}

	/**
	 * 初始化空间容量信息，包括总存储空间&可用存储空间
	 */
	private void getAvailableStorage() {
		long startTime=System.currentTimeMillis();
		// Storage sizes are read off the main thread. The result goes back through mHandler as
		// UPDATE_MEMORY, so mLimitEt is only touched on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				isSDCardMounted = SystemUtil.getInstance().isSDCardMounted();
				// 以总空间的1/16作为上限基准
				mBaseItem = (isSDCardMounted) ? SystemUtil.getInstance()
						.getTotalSpaceByteBySDCard() / 16 : SystemUtil
						.getInstance().getTotalSpaceByteByPhoneBody() / 16;
				// Lets StorageModule measure space; its figures come back as
				// MSG_STORAGE_SPACE_PROGRESS.
				StorageModule.getInstance().checkSingleStorageSpace();
				Message message = mHandler.obtainMessage();
				message.what = UPDATE_MEMORY;
				message.obj = mBaseItem;
				mHandler.sendMessage(message);
			}
		}).start();
		
		// Times only the start of the thread, not the storage queries it runs.
		L.v(TAG, "获取容量大小耗时:"+(System.currentTimeMillis()-startTime));
	
	}

	/**
	 * EventBus delivers posted Message objects here on the main thread, from both the default bus
	 * and the private bus.
	 */
	public void onEventMainThread(Message msg) {
		switch (msg.what) {
		case StorageModule.MSG_FOLDER_CACHE_LIST_SUCCESS:
			L.v(TAG, "onEventMainThread", "start MSG_FOLDER_CACHE_LIST_SUCCESS");
			Bundle bundle = msg.getData();
			if (null == bundle) {
				cancelWaiting(EVENTBUS_WAITING);
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<OfflineCache> offlineCacheFolderList = bundle
					.getParcelableArrayList("offline_cache_list");
			// A non-empty list replaces the folders and hides the no-data view. An empty one keeps
			// the old list and shows no-data, hiding the right button only in NORMAL_MODE.
			if (offlineCacheFolderList != null && offlineCacheFolderList.size() > 0) {
				mOfflineCacheFolderList=offlineCacheFolderList;
				mNodateRl.setVisibility(View.GONE);
				mRightBt.setVisibility(View.VISIBLE);
				mOfflineCacheFolderManageAdatper.notifyDataSetChanged();
				mOfflineCacheFolderAdatper.setOfflineCacheList(mOfflineCacheFolderList);
				mOfflineCacheFolderAdatper.notifyDataSetChanged();
			} else {
				switch (ViewMode) {
				case NORMAL_MODE:
					mRightBt.setVisibility(View.GONE);
					break;
				case MANAGEMENT_MODE:
				case TV_SERISE_MODE:
				case TV_SELECT_MODE:
				case TV_MANAGEMENT_MODE:
					mRightBt.setVisibility(View.VISIBLE);
					break;
				}
				mNodateRl.setVisibility(View.VISIBLE);
			}
			cancelWaiting(EVENTBUS_WAITING);
			break;
		// Episode reply. An empty list keeps the old episodes but shows no-data, and the view
		// switches to the TV list either way.
		case StorageModule.MSG_FILE_CACHE_LIST_SUCCESS:
			L.v(TAG, "onEventMainThread", "start MSG_FILE_CACHE_LIST_SUCCESS");
			Bundle fileListBundle = msg.getData();
			if (null == fileListBundle) {
				cancelWaiting(EVENTBUS_WAITING);
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<OfflineCache> offlineCacheFileList = fileListBundle
					.getParcelableArrayList("offline_cache_list");
			if (offlineCacheFileList != null && offlineCacheFileList.size() > 0) {
				mOfflineCacheFileList = offlineCacheFileList;
			} else {
				mNodateRl.setVisibility(View.VISIBLE);
			}
			change2TvList();
			cancelWaiting(EVENTBUS_WAITING);
			break;
		// Reply to doDelete. The list for the current mode is refetched. The emptiness check reads
		// the local list that doDelete already trimmed, so no-data can show before the refetch
		// returns.
		case StorageModule.MSG_DELETE_CACHE_SUCCESS:
			L.v(TAG, "onEventMainThread", "start MSG_DELETE_CACHE_SUCCESS");
			isDeleting = false;
			L.v("CacheDebug", "删除成功后的删除状态:" + isDeleting);
			if (ViewMode == MANAGEMENT_MODE) {
				L.v("CacheDebug","eventBus获取到删除成功,当前模式:MANAGEMENT_MODE,获取folder数据");
				StorageModule.getInstance().getCacheFolderList();
				if (mOfflineCacheFolderList.size() == 0) {
					mNodateRl.setVisibility(View.VISIBLE);
				}
			} else if (ViewMode == TV_MANAGEMENT_MODE) {
				L.v("CacheDebug","eventBus获取到删除成功,当前模式:TV_MANAGEMENT_MODE,获取file数据,CCID:"+ dramaCCID);
				if(mOfflineCacheFileList.size()==0)
					mNodateRl.setVisibility(View.VISIBLE);
				StorageModule.getInstance().getCacheFileListByCCID(dramaCCID);
				L.v(TAG, "删除成功后的数据数量:"+ mOfflineCacheFileList.size());
			}
			// Deleting frees space, so the storage figures and limit text are recomputed.
			getAvailableStorage();
			cancelWaiting(DELETE_WAITING);
			FoneUtil.showToast(mContext, R.string.cache_delete_success_text);
			break;
		// obj carries the remaining-space text and the percentage for the progress bar.
		case StorageModule.MSG_STORAGE_SPACE_PROGRESS:
			MemoryData data = (MemoryData) msg.obj;
			mAvailableStroageTv.setText("剩余存储空间" + data.getSpaceLeft());
			mStoragePb.setProgress(data.getStroagePrecents());
			break;
		// Per-file progress is applied only while the episode list is shown. The adapter returns
		// its updated list, which then replaces mOfflineCacheFileList.
		case StorageModule.MSG_FILE_CACHE_UPDATE_PROGRESS_SUCCESS:
			Bundle fileBundle = msg.getData();
			if (fileBundle == null) {
				return;
			}
			OfflineCache file = fileBundle.getParcelable("offline_cache");
			if (file == null) {
				L.e(TAG, "onEventMainThread", "file=null");
				return;
			}

			switch (ViewMode) {
			case TV_SERISE_MODE:
				if (null != file) {
					mOfflineCacheFileList = mOfflineCacheFileAdapter
							.setOfflineCache(file);
				}
				break;
			}
			break;

		// Per-folder progress is applied only in NORMAL_MODE, where a live update also brings back
		// the right button.
		case StorageModule.MSG_FOLDER_CACHE_UPDATE_PROGRESS_SUCCESS:
			Bundle adaBundle = msg.getData();
			if (adaBundle == null) {
				return;
			}
			OfflineCache folder = adaBundle.getParcelable("offline_cache");
			if (folder == null) {
				L.e(TAG, "onEventMainThread", "folder=null");
			}

			switch (ViewMode) {
			case NORMAL_MODE:
				if (null != folder) {
					mRightBt.setVisibility(View.VISIBLE);
					mOfflineCacheFolderList = mOfflineCacheFolderAdatper
							.setOfflineCache(folder);
				}
				break;
			}
			break;
		}
	}

	private void initView() {
		// $ casts to the field's type, so a layout id bound to the wrong widget class fails with
		// ClassCastException here.
		mLeftBt = $(R.id.common_title_left_bt);
		mRightBt = $(R.id.common_title_right_bt);
		mTitleTv = $(R.id.common_title_text_tv);
		mDownloadMoreBt = $(R.id.cache_download_more_bt);
		// 初始值为选中状态
		mAutoDownloadCb = $(R.id.cache_auto_download_cb);
		mCacheListView = $(R.id.cache_lv);
		mCacheGridView = $(R.id.cache_tv_gv);
		mCacheGridVarietyView=$(R.id.cache_tv_variety_gv);
		mAvailableStroageTv = $(R.id.cache_useable_storage_text);
		mDownloadTextTv = $(R.id.cache_download_switch_text);
		mStoragePb = $(R.id.cache_avalible_storage_pb);
		mSelectAllBt = $(R.id.cache_select_all_bt);
		mDeleteBt = $(R.id.cache_delete_bt);
		mDeleteLl = $(R.id.cache_delete_ll);
		mStorageInfoRl = $(R.id.cache_storage_login_rl);
		mAutoCacheRl = $(R.id.cache_auto_download_switch_rl);
		mStorageRl = $(R.id.cache_storage_left_info_rl);
		mNodateRl = $(R.id.personal_cache_nodate_rl);
		mPageInfoSv = $(R.id.cache_page_hsv);
		mLimitEt = $(R.id.cache_storage_limit_et);
		mWaitingRl = $(R.id.cache_waiting_rl);

		// 分集标题栏
		mPageGridView = (GridView) findViewById(R.id.cache_gridview);

		// Holds mHorizontalDate by reference, so DramaCallback refills that list and then only
		// needs to notify.
		mPageAdapter = new CacheTvPageAdapter(mContext, mHorizontalDate,
				selectedPageNum, mHandler);
		mPageGridView.setAdapter(mPageAdapter);

		// Both list adapters get mHandler and the list view. Which one is shown is decided by
		// setAdapter in the change2* methods.
		mOfflineCacheFolderAdatper = new CacheListAdatper(mContext, mHandler);
		mOfflineCacheFolderAdatper.setListView(mCacheListView);
		mOfflineCacheFileAdapter = new CacheListAdatper(mContext, mHandler);
		mOfflineCacheFileAdapter.setListView(mCacheListView);
		mOfflineCacheFolderManageAdatper = new CacheManageListAdatper(mContext);
		mOfflineCacheFileManageAdatper = new CacheManageListAdatper(mContext);
		// Both grid adapters read mCacheTVSelectionData, so clearing or filling it affects both
		// grids.
		mGridAdatper = new CacheGridAdatper(mContext, mCacheTVSelectionData);
		mGridVarityAdatper = new CacheGridVarietyAdatper(mContext, mCacheTVSelectionData);
		mCacheListView.setAdapter(mOfflineCacheFolderAdatper);
		// Pull-refresh and load-more are off, so onRefresh and onLoadMore stay empty.
		mCacheListView.setPullRefreshEnable(false);
		mCacheListView.setPullLoadEnable(false);
		mCacheListView.setEnableDragLoadMore(false);
		mCacheListView.setXListViewListener(this);
		mCacheListView.setOnScrollListener(this);

		// 按钮的点击事件
		mLeftBt.setText(getResources().getString(R.string.cache_title_text));
		mRightBt.setText(getResources().getString(
				R.string.cache_title_right_delete_text));
		mTitleTv.setVisibility(View.GONE);
		mLeftBt.setOnClickListener(this);
		mRightBt.setOnClickListener(this);
		mSelectAllBt.setOnClickListener(this);
		mDeleteBt.setOnClickListener(this);
		mDownloadMoreBt.setOnClickListener(this);
		mLimitEt.setOnClickListener(this);
		dialog = new WaitingDialog(mContext, this);

		// 上次选是上次的内容
		boolean isWifiChecked = SharedPreferenceModule.getInstance()
				.getBoolean("checkboxAutoDownload", true);
		mAutoDownloadCb.setChecked(isWifiChecked);
		mAutoDownloadCb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						SharedPreferenceModule
								.getInstance()
								.setBoolean("checkboxAutoDownload", isChecked);
						// Unchecking starts every cache task. Checking pauses them unless
						// DownloadUtil reports network type 402.
						if (!isChecked) {
							FoneUtil.showToast(mContext,
									R.string.cache_wifi_download_only_close_text);
							StorageModule.getInstance().startAllCache();
						} else {
							FoneUtil.showToast(mContext,
									R.string.cache_wifi_download_only_open_text);
							if (402 != DownloadUtil.getNetType()) {
								StorageModule
										.getInstance()
										.pauseAllCache(5);
							}
						}
					}
				});

		mCacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are one higher than list indexes, hence every position - 1. An index
				// out of range is caught below and only logged.
				CheckBox mBox = (CheckBox) view
						.findViewById(R.id.cache_is_selected_cb);
				try {
					switch (ViewMode) {
					case NORMAL_MODE:
						// Series-type folders open their episode list through the Handler. Other
						// folders open in the player only when fully downloaded, as a one-file
						// list.
						if (mOfflineCacheFolderList.get(position - 1) != null
								&& (mOfflineCacheFolderList.get(position - 1)
										.getCacheContentType() == OfflineCache.CACHE_CONTENT_TYPE_TV
										|| mOfflineCacheFolderList.get(
												position - 1)
												.getCacheContentType() == OfflineCache.CACHE_CONTENT_TYPE_ANIMATION || mOfflineCacheFolderList
										.get(position - 1)
										.getCacheContentType() == OfflineCache.CACHE_CONTENT_TYPE_VARIETY)) {
							Message message = mHandler.obtainMessage(TV_SERISE_MODE);
							OfflineCache cache = mOfflineCacheFolderList.get(position - 1);
							message.obj = cache;
							mHandler.sendMessage(message);
							L.v("CacheDebug", "time of jump to TV_SERISE_MODE from NORMAL_MODE:"+System.currentTimeMillis());
						} else if (mOfflineCacheFolderList.get(position - 1) != null
								&& mOfflineCacheFolderList.get(position - 1)
										.getCacheDownloadState() == OfflineCache.CACHE_STATE_FINISH) {
							OfflineCache currentOfflineCache = mOfflineCacheFolderList.get(position - 1);
							L.v(TAG, "OnItemClick:","跳转播放之前STROAGE返回数据(处理前):"
											+ currentOfflineCache.toString());
							OfflineCache offlineCache = StorageModule
									.getInstance().getCacheFile(
											currentOfflineCache.getCacheCID());
							if (offlineCache != null) {
							    ArrayList<OfflineCache> finishedVideos = new ArrayList<OfflineCache>();
							    finishedVideos.add(offlineCache);
							    openSeletedVideoBySortIndex(currentOfflineCache,finishedVideos);
							    L.v(TAG, "onItemClick", "mPrePagePosition=PAGE_POSITION_PLAY");
								mPrePagePosition = PAGE_POSITION_PLAY;
							} else {
								L.e(TAG, "onItemClick", "offlineCache=null");
							}
						}
						break;
					// Toggles the tapped row's delete flag and recounts the selection.
					case MANAGEMENT_MODE:
						updateManagerDeleteInfo(position, mBox,
								mOfflineCacheFolderList, selectedCount);
						break;
					case TV_SERISE_MODE:
						// A finished episode opens the player with every finished episode of that
						// drama as the playlist, starting at the tapped one.
						if (mOfflineCacheFileList.get(position - 1) != null
								&& mOfflineCacheFileList.get(position - 1)
										.getCacheDownloadState() == OfflineCache.CACHE_STATE_FINISH) {
							OfflineCache currentOfflineCache = mOfflineCacheFileList
									.get(position - 1);
							L.v(TAG, "OnItemClick:","跳转播放之前STROAGE返回数据(处理前):"
											+ currentOfflineCache.toString());
							ArrayList<OfflineCache> finishedVideos = StorageModule
									.getInstance().getCacheFileListStateFinishDramaByOfflineCache(
											mOfflineCacheFileList
													.get(position - 1));
							openSeletedVideoBySortIndex(currentOfflineCache,finishedVideos);
							L.v(TAG, "onItemClick", "mPrePagePosition=PAGE_POSITION_PLAY");
							mPrePagePosition = PAGE_POSITION_PLAY;
						}

						break;
					case TV_MANAGEMENT_MODE:
						updateManagerDeleteInfo(position, mBox,
								mOfflineCacheFileList, tvSelectedCount);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					L.e(TAG, "out of index", "cacheActivity onItemClick");
				}
			}
		});

		mCacheGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only items in state 7, which the comment below marks as unselected, can be
				// picked; every other state only shows a toast.
				int status = mCacheTVSelectionData.get(position)
						.getCacheDownloadState();
				if (status == 7//未选中状态
						) {
					L.v("CacheDebug","执行了onItem,position:" + position);
					int currentCount=StorageModule.getInstance().getOfflineCacheFileCount();
					int selectCount=mGridAdatper.getSelectedCount();
					L.v(TAG, "onItemClick", "selectCount="+selectCount+" currentCount="+currentCount);
					// The selection is added only while cached files plus picks stay within
					// MAX_SELECT_COUNT.
					if (selectCount+1+currentCount<=MAX_SELECT_COUNT) {
						mGridAdatper.setSeclection(position);
						mGridAdatper.notifyDataSetChanged();
					}else {
						FoneUtil.showToast(mContext, "最多只能缓存到100集，请稍后添加");
					}
					
					// The confirm button shows the pick count, for example 确定(3), and goes back to
					// the plain label at zero.
					if (mGridAdatper.getSelectedCount() != 0) {
						mDeleteBt.setText("确定"+ "(" +mGridAdatper.getSelectedCount() + ")");
						mDeleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_pressed_text_color));
					} else {
						mDeleteBt.setText("确定");
						mDeleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_unpress_text_color));
					}
				} else if (status == 2) {
					Toast.makeText(mContext, "已经下载完咯~", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, "已经在下载列表中了..",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Same selection rules as the regular grid, applied to the variety grid's adapter.
		mCacheGridVarietyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int status = mCacheTVSelectionData.get(position)
						.getCacheDownloadState();
				if (status == 7) {//未选中状态
					L.v("CacheDebug","执行了onItem,position:" + position);
					int currentCount=StorageModule.getInstance().getOfflineCacheFileCount();
					int selectCount=mGridVarityAdatper.getSelectedCount();
					L.v(TAG, "onItemClick", "selectCount="+selectCount+" currentCount="+currentCount);
					if (selectCount+1+currentCount<=MAX_SELECT_COUNT) {
						mGridVarityAdatper.setSeclection(position);
						mGridVarityAdatper.notifyDataSetChanged();
					}else {
						FoneUtil.showToast(mContext, "最多只能缓存到100集，请稍后添加");
					}
					
					if (mGridVarityAdatper.getSelectedCount() != 0 ) {
						mDeleteBt.setText("确定"+ "(" +mGridVarityAdatper.getSelectedCount() + ")");
						mDeleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_pressed_text_color));
					} else {
						mDeleteBt.setText("确定");
						mDeleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_unpress_text_color));
					}
					
				} else if (status == 2) {
					Toast.makeText(mContext, "已经下载完咯~", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, "已经在下载列表中了..",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Gives the tab grid one column per page, each 78dp wide and 60dp tall. With 5 tabs at density
	 * 2 the grid is 780 px wide and 120 px tall, and the horizontal scroll view pans it.
	 */
	public void refreshPageView() {
		mPageAdapter.notifyDataSetChanged();
		mPageGridView.setNumColumns(mHorizontalDate.size());
		DisplayMetrics dm;
		dm = mContext.getResources().getDisplayMetrics();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (78.0f * dm.density * mHorizontalDate.size()),
				(int) (60f * dm.density));
		mPageGridView.setLayoutParams(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is always consumed and handled as one step up in returnBtManage, so the activity
		// only finishes from NORMAL_MODE.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			returnBtManage();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_bt:
			returnBtManage();
			break;
		case R.id.common_title_right_bt:
			doManageView();
			break;
		case R.id.cache_storage_limit_et:
			// The limit dialog gets mHandler to report changes back to this screen.
			new ChangeTempLimitDialog(mContext, this,mHandler);
			break;
		case R.id.cache_download_more_bt:
			// A null URL becomes "" before handleUrl. XyzplayCallback then decides whether the
			// more-episodes grid opens.
			mXyzplayUrl = FoneUtil.handleUrl(mXyzplayUrl == null ? ""
					: mXyzplayUrl);
			Request.getInstance().xyzplay(mXyzplayUrl, "2",
					new XyzplayCallback());
			break;
		case R.id.cache_select_all_bt:
			doSeleteAll();
			break;
		case R.id.cache_delete_bt:
			doDelete();
			break;
		default:
			break;
		}
	}

	/**
	 * 对当前所有的缓存任务进行管理视图的处理结果进行分发
	 */
	private void doManageView() {
		// The right title button toggles between each list and its management mode.
		switch (ViewMode) {
		case NORMAL_MODE:
			change2Manage();
			break;
		case MANAGEMENT_MODE:
			// While a delete is running, management mode cannot be left; the user only gets a
			// toast.
			if (!isDeleting) {
				change2Normal();
				if (mOfflineCacheFolderList.size() == selectedCount) {
					mSelectAllBt.setText(getResources().getString(
							R.string.cache_cancel_all_text));
				} else {
					mSelectAllBt.setText(getResources().getString(
							R.string.cache_select_all_text));
					isSelectedAll = false;
				}
				// Clearing the flags drops selections made before cancel, so they do not reappear
				// next time.
				for (int i = 0; i < mOfflineCacheFolderList.size(); i++) {
					mOfflineCacheFolderList.get(i).setCacheIsDelete(false);
				}
			} else {
				FoneUtil.showToast(mContext,
						R.string.cache_delete_now_please_wait_text);
			}

			break;
		case TV_SERISE_MODE:
			change2TVManage();
			// Entering TV management clears all episode flags, so each visit starts with nothing
			// selected.
			if (mOfflineCacheFileList.size() == selectedCount) {
				mSelectAllBt.setText(getResources().getString(
						R.string.cache_cancel_all_text));
				isSelectedAll = true;
			} else {
				mSelectAllBt.setText(getResources().getString(
						R.string.cache_select_all_text));
				isSelectedAll = false;
			}
			for (int i = 0; i < mOfflineCacheFileList.size(); i++) {
				mOfflineCacheFileList.get(i).setCacheIsDelete(false);
			}
			break;
		case TV_MANAGEMENT_MODE:
			if (!isDeleting) {
				change2TvList();
			} else {
				FoneUtil.showToast(mContext,
						R.string.cache_delete_now_please_wait_text);
			}

			break;
		}
	}

	/**
	 * 全选的逻辑
	 */
	private void doSeleteAll() {
		// In management modes this selects or clears all rows. In the grid it works as cancel: it
		// clears picks if there are any, and otherwise goes back to the episode list.
		switch (ViewMode) {
		case MANAGEMENT_MODE:
			managementViewSelectAll(mOfflineCacheFolderManageAdatper,
					mOfflineCacheFolderList);
			break;
		case TV_MANAGEMENT_MODE:
			managementViewSelectAll(mOfflineCacheFileManageAdatper,
					mOfflineCacheFileList);
			break;
		case TV_SELECT_MODE:
			if (isRegular) {
				if (mGridAdatper.getSelectedCount() > 0) {
					mGridAdatper.cancleSeleted();
					mGridAdatper.notifyDataSetChanged();
					mDeleteBt.setText("确定");
					mDeleteBt.setTextColor(mContext.getResources().getColor(
							R.color.btn_unpress_text_color));
				} else {
					change2TvList();
				}
			}else {
				if (mGridVarityAdatper.getSelectedCount() > 0) {
					mGridVarityAdatper.cancleSeleted();
					mGridVarityAdatper.notifyDataSetChanged();
					mDeleteBt.setText("确定");
					mDeleteBt.setTextColor(mContext.getResources().getColor(
							R.color.btn_unpress_text_color));
				} else {
					change2TvList();
				}
			}
			break;
		}
	}

	/**
	 * 管理视图的全选逻辑单独拎出来
	 */
	private void managementViewSelectAll(CacheManageListAdatper listAdatper,
			List<OfflineCache> data) {
		// Sets every flag to the opposite of isSelectedAll and then flips the field. With 3 rows
		// and false, all become flagged and delete shows count 3. An empty list only shows a toast
		// and changes nothing.
		if (data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				if (!isSelectedAll) {
					data.get(i).setCacheIsDelete(true);
				} else {
					data.get(i).setCacheIsDelete(false);
				}
			}
			isSelectedAll = !isSelectedAll;
			if (isSelectedAll) {
				mSelectAllBt.setText(getResources().getString(
						R.string.cache_cancel_all_text));
				mDeleteBt
						.setText(getResources()
								.getString(
										R.string.cache_title_right_delete_text)
								+ "(" + data.size() + ")");
				mDeleteBt.setTextColor(mContext.getResources().getColor(
						R.color.btn_pressed_text_color));
			} else {
				mSelectAllBt.setText(getResources().getString(
						R.string.cache_select_all_text));
				mDeleteBt.setText(getResources().getString(
						R.string.cache_title_right_delete_text));
				mDeleteBt.setTextColor(mContext.getResources().getColor(
						R.color.btn_unpress_text_color));
			}
			// The adapter is given the list again before notifying, so it shows the updated flags.
			listAdatper.setOfflineCacheList(data);
			listAdatper.notifyDataSetChanged();
		} else {
			FoneUtil.showToast(mContext, R.string.cache_list_is_empty_text);
		}
	}

	/**
	 * 管理视图的删除逻辑，选集模式下为添加缓存
	 */
	private void doDelete() {
		// TV_SELECT_MODE adds the grid picks to the cache; the management modes delete flagged
		// rows.
		isSelectedAll = false;
		switch (ViewMode) {
		case TV_SELECT_MODE:
			if (FoneUtil.isNetOkWithToast(mContext)) {
				// Whether the first item can be downloaded decides for the whole page; an empty
				// page is refused the same way.
				if (mCacheTVSelectionData.isEmpty()
						|| !mCacheTVSelectionData.get(0).getCacheIsDownloadable()) {
					FoneUtil.showToast(mContext,
							R.string.cache_cannot_download_try_later_text);
					return;
				}
				List<OfflineCache> tmpAddCacheList = new ArrayList<OfflineCache>();
				Iterator<Map.Entry<Integer, String>> it_map;
				// Selection-map keys are positions in mCacheTVSelectionData for whichever grid
				// isRegular names.
				if (isRegular) {
					it_map = mGridAdatper.getSeletedMap().entrySet().iterator();
				}else {
					it_map = mGridVarityAdatper.getSeletedMap().entrySet().iterator();
				}
				
				while (it_map.hasNext()) {
					Map.Entry<Integer, String> entry = it_map.next();
					int position = entry.getKey();
					OfflineCache offlineCache = mCacheTVSelectionData
							.get(position);
					// Each picked item gets download state 6, the current cache path, the series'
					// source name and from-page 2 before it is handed to storage.
					offlineCache
							.setCacheDownloadState(6);
					offlineCache.setCacheStoragePath(SystemUtil
							.getInstance().getOfflineCachePath());
					offlineCache.setCacheSourceName(mSourceName);
					offlineCache
							.setCacheFromPage(2);
					tmpAddCacheList.add(mCacheTVSelectionData
							.get(position));
					L.v("CacheDebug", "添加到缓存列表的数据:"
							+ mCacheTVSelectionData.get(position)
									.toString());
				}

				if (tmpAddCacheList.size() == 0) {
					FoneUtil.showToast(mContext,
							R.string.cache_selete_no_data_text);
					return;
				}
				if (SystemUtil.getInstance().isUpperLimitSpace()) {
					FoneUtil.showToast(mContext,
							R.string.cache_no_memory_text);
					return;
				}
				// Picks are cleared only after the add list is built, because the iterator reads
				// the selection map.
				mGridAdatper.cancleSeleted();// 清除已选中项，避免残留的选择数据
				mGridAdatper.notifyDataSetInvalidated();
				mGridVarityAdatper.cancleSeleted();
				mGridVarityAdatper.notifyDataSetInvalidated();
				Toast.makeText(mContext, "已添加选中项到下载列表", Toast.LENGTH_SHORT)
						.show();
				mDeleteBt.setText("确定");
				mDeleteBt.setTextColor(mContext.getResources().getColor(
						R.color.btn_unpress_text_color));
				StorageModule.getInstance().addCacheList(tmpAddCacheList);
			}
			break;
		case MANAGEMENT_MODE:
			List<OfflineCache> normalDeleteList = new ArrayList<OfflineCache>();
			// Walking backwards keeps the indexes that are still to be visited valid after each
			// remove. With flags on 0 and 2 of 3 rows, index 2 goes first and then index 0.
			for (int i = mOfflineCacheFolderList.size(); i > 0; i--) {
				if (mOfflineCacheFolderList.get(i - 1).getCacheIsDelete()) {
					OfflineCache offlineCache = mOfflineCacheFolderList
							.get(i - 1);
					if (offlineCache != null) {
						normalDeleteList.add(offlineCache);
					}
					mOfflineCacheFolderList.remove(i - 1);
				}
			}
			if (normalDeleteList.size() == 0) {
				FoneUtil.showToast(mContext,
						R.string.cache_no_seleted_video_text);
				return;
			}
			// Blocks leaving management until MSG_DELETE_CACHE_SUCCESS clears the flag.
			// DELETE_WAITING is closed by the same event.
			isDeleting = true;
			L.v(TAG, "doDelete():MANAGEMENT_MODE删除的数据:"+ normalDeleteList.toString());
			StorageModule.getInstance().deleteCacheList(normalDeleteList);
			showWaiting(DELETE_WAITING);
			mDeleteBt.setText(getResources().getString(
					R.string.cache_title_right_delete_text));
			mDeleteBt.setTextColor(mContext.getResources().getColor(
					R.color.btn_unpress_text_color));
			mSelectAllBt.setText(getResources().getString(
					R.string.cache_select_all_text));
			break;
		case TV_MANAGEMENT_MODE:
			// Same backward removal as folder deletion, over the episode list.
			List<OfflineCache> tvDeletList = new ArrayList<OfflineCache>();
			for (int i = mOfflineCacheFileList.size(); i > 0; i--) {
				if (mOfflineCacheFileList.get(i - 1).getCacheIsDelete()) {
					tvDeletList.add(mOfflineCacheFileList.get(i - 1));
					mOfflineCacheFileList.remove(i - 1);
				}
			}
			if (tvDeletList.size() == 0) {
				FoneUtil.showToast(mContext,
						R.string.cache_no_seleted_video_text);
				return;
			}
			isDeleting = true;
			L.v("CacheDebug", "TV_MANAGEMENT_MODE 删除的数据:"+ tvDeletList.toString());
			StorageModule.getInstance().deleteCacheList(tvDeletList);
			showWaiting(DELETE_WAITING);
			mDeleteBt.setText(getResources().getString(
					R.string.cache_title_right_delete_text));
			mDeleteBt.setTextColor(mContext.getResources().getColor(
					R.color.btn_unpress_text_color));
			mSelectAllBt.setText(getResources().getString(
					R.string.cache_select_all_text));
			break;
		}
	}

	/**
	 * “更多剧集”按钮的逻辑
	 */
	private void doMoreDrama(String dramaUrl) {
		// The wait opens first, so an early exit must close it. No network or an empty URL closes
		// it and shows a toast; otherwise DramaCallback closes it.
		showWaiting(REQUEST_WAITING);
		L.v(TAG, "doMoreDrama", "剧集请求接口:" + dramaUrl);
		if (!FoneUtil.isNetOkWithToast(mContext) || TextUtils.isEmpty(dramaUrl)) {
			L.e(TAG, "doMoreDrama", "dramaUrl==null!!!");
			cancelWaiting(REQUEST_WAITING);
			FoneUtil.showToast(mContext,
					R.string.cache_cannot_get_more_drama_text);
			return;
		}
		Request.getInstance().drama(dramaUrl, dramaCallback);
	}

	/**
	 * 点击返回按钮时对当前模式的分发
	 */
	private void returnBtManage() {
		// Goes back one level for the current mode and refetches the data of the level it returns
		// to.
		switch (ViewMode) {
		case NORMAL_MODE:
			finish();
			break;
		case MANAGEMENT_MODE:
			L.v("CacheDebug", "MANAGEMENT_MODE 点击返回时的删除状态"+ isDeleting);
			// During a delete, back does nothing, so the pending reply still finds the management
			// mode it expects.
			if (!isDeleting) {
				change2Normal();
				for (int i = 0; i < mOfflineCacheFolderList.size(); i++) {
					mOfflineCacheFolderList.get(i).setCacheIsDelete(false);
				}
				L.v("CacheDebug","MANAGEMENT_MODE返回到普通模式,重新获取folder列表");
				StorageModule.getInstance().getCacheFolderList();
			}
			break;
		case TV_SERISE_MODE:// 电视剧列表
			change2Normal();
			L.v("CacheDebug","TV_SERISE_MODE返回到normol模式,重新获取folder列表");
			StorageModule.getInstance().getCacheFolderList();
			mWaitingRl.setVisibility(View.GONE);
			break;
		case TV_SELECT_MODE:// 电视剧选择集数
			change2TvList();
			// Without a known CCID, the list is shown as it is, without a refetch.
			if (dramaCCID != -1) {
				L.v("CacheDebug","TV_SELECT_MODE返回到TVlist模式,重新获取file列表");
				StorageModule.getInstance().getCacheFileListByCCID(dramaCCID);
			}
			mWaitingRl.setVisibility(View.GONE);
			break;
		case TV_MANAGEMENT_MODE:
			L.v(TAG, "TV_MANAGEMENT_MODE 点击返回时的删除状态"+ isDeleting);
			if (!isDeleting) {
				change2TvList();
				for (int i = 0; i < mOfflineCacheFileList.size(); i++) {
					mOfflineCacheFileList.get(i).setCacheIsDelete(false);
				}
				L.v(TAG, "TV_MANAGEMENT_MODE返回到TVlist模式,重新获取file列表");
				StorageModule.getInstance().getCacheFileListByCCID(dramaCCID);
			}
			break;
		}
		// Button colours are reset after every back step, in any mode.
		mDeleteBt.setTextColor(mContext.getResources().getColor(
				R.color.btn_unpress_text_color));
		mSelectAllBt.setTextColor(mContext.getResources().getColor(
				R.color.btn_unpress_text_color));
	}

	/**
	 * 切换到普通正常视图
	 */
	private void change2Normal() {
		// Restarts the progress messages that management and grid modes stop, then rebuilds the
		// folder view.
		StorageModule.getInstance().startSendOfflineCacheMessage();
		ViewMode = NORMAL_MODE;
		L.v("CacheDebug", "我的缓存--->当前在普通页面");
		mDeleteLl.setVisibility(View.GONE);
		mStorageInfoRl.setVisibility(View.VISIBLE);
		mStorageRl.setVisibility(View.VISIBLE);
		mDownloadMoreBt.setVisibility(View.GONE);
		mAutoCacheRl.setVisibility(View.VISIBLE);
		mAutoDownloadCb.setVisibility(View.VISIBLE);
		mDownloadTextTv.setText(getResources().getString(
				R.string.cache_wifi_switch_tip_text));
		// The right button keeps its delete label when there are folders; otherwise it is hidden.
		if (mOfflineCacheFolderList != null && mOfflineCacheFolderList.size() > 0){
			mRightBt.setText(getResources().getString(
					R.string.cache_title_right_delete_text));
		} else {
			mRightBt.setVisibility(View.GONE);
		}
		mLeftBt.setText(getResources().getString(R.string.cache_title_text));
		mSelectAllBt.setText(getResources().getString(R.string.cache_select_all_text));
		mCacheListView.setAdapter(mOfflineCacheFolderAdatper);
		
		StorageModule.getInstance().checkSingleStorageSpace();

		mDeleteBt.setTextColor(mContext.getResources().getColor(
				R.color.btn_unpress_text_color));
		mSelectAllBt.setTextColor(mContext.getResources().getColor(
				R.color.btn_unpress_text_color));
		// Clearing mDramaUrl stops a later XyzplayCallback from opening the previous series' page.
		mDramaUrl="";
		if (mOfflineCacheFolderList.size() == 0) {// 如果没数据，应该显示无数据界面
			mNodateRl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 切换到管理视图
	 */
	private void change2Manage() {
		// Progress messages stop while rows are being marked, and change2Normal starts them again.
		StorageModule.getInstance().stopSendOfflineCacheMessage();
		ViewMode = MANAGEMENT_MODE;
		L.v("CacheDebug", "我的缓存--->当前在管理页面");
		mDeleteLl.setVisibility(View.VISIBLE);
		mSelectAllBt.setText(getResources()
				.getString(R.string.cache_select_all_text));
		mDeleteBt.setText(getResources().getString(
				R.string.cache_title_right_delete_text));
		mStorageInfoRl.setVisibility(View.GONE);
		mStorageRl.setVisibility(View.VISIBLE);
		mDownloadMoreBt.setVisibility(View.GONE);
		mAutoDownloadCb.setVisibility(View.GONE);
		mDownloadTextTv.setText(getResources().getString(
				R.string.cache_select_delete_tip_text));
		mAutoCacheRl.setVisibility(View.VISIBLE);
		mRightBt.setText(getResources().getString(
				R.string.cache_title_right_cancel_text));
		mLeftBt.setText(getResources().getString(R.string.cache_title_text));
		mCacheListView.setAdapter(mOfflineCacheFolderManageAdatper);
		// The manage adapter is given the current folder list each time, because replies may have
		// replaced it.
		mOfflineCacheFolderManageAdatper.setOfflineCacheList(mOfflineCacheFolderList);
		mOfflineCacheFolderManageAdatper.notifyDataSetChanged();
	}

	/**
	 * 切换到电视剧的管理视图
	 */
	private void change2TVManage() {
		// Same layout as folder management, titled with the series name and bound to the episode
		// list.
		StorageModule.getInstance().stopSendOfflineCacheMessage();
		isSelectedAll=false;
		ViewMode = TV_MANAGEMENT_MODE;
		L.v("CacheDebug", "我的缓存--->当前在TV管理页面");
		mDeleteLl.setVisibility(View.VISIBLE);
		mSelectAllBt.setText(getResources()
				.getString(R.string.cache_select_all_text));
		mDeleteBt.setText(getResources().getString(
				R.string.cache_title_right_delete_text));
		mStorageInfoRl.setVisibility(View.GONE);
		mStorageRl.setVisibility(View.VISIBLE);
		mDownloadMoreBt.setVisibility(View.GONE);
		mAutoDownloadCb.setVisibility(View.GONE);
		mDownloadTextTv.setText(getResources().getString(
				R.string.cache_select_delete_tip_text));
		mAutoCacheRl.setVisibility(View.VISIBLE);
		mRightBt.setText(getResources().getString(
				R.string.cache_title_right_cancel_text));
		mLeftBt.setText(mDramaName);
		mCacheListView.setAdapter(mOfflineCacheFileManageAdatper);
		mOfflineCacheFileManageAdatper.setOfflineCacheList(mOfflineCacheFileList);
		mOfflineCacheFileManageAdatper.notifyDataSetChanged();
	}

	/***
	 * 切换到电视剧的视图
	 */
	private void change2TvList() {
		// Central switch to the episode list, used after file-list replies, back steps, cancel and
		// drama failures.
		ViewMode = TV_SERISE_MODE;
		mOfflineCacheFileAdapter.setOfflineCacheList(mOfflineCacheFileList);
		mCacheListView.setAdapter(mOfflineCacheFileAdapter);
		mOfflineCacheFileAdapter.notifyDataSetChanged();
		L.v("CacheDebug", "我的缓存--->当前在tv页面");
		L.v("CacheDebug", "time of arrived in TV_SERISE_MODE from NORMAL_MODE(change2TvList):"+System.currentTimeMillis());
		StorageModule.getInstance().startSendOfflineCacheMessage();
		mPageInfoSv.setVisibility(View.GONE);
		mDeleteLl.setVisibility(View.GONE);
		mStorageInfoRl.setVisibility(View.VISIBLE);
		mStorageRl.setVisibility(View.GONE);
		mAutoCacheRl.setVisibility(View.VISIBLE);
		mRightBt.setText(getResources().getString(
				R.string.cache_title_right_delete_text));
		mLeftBt.setText(mDramaName);
		mDownloadTextTv.setText(getResources().getString(
				R.string.cache_wifi_switch_tip_text));
		mAutoDownloadCb.setVisibility(View.VISIBLE);
		mRightBt.setVisibility(View.VISIBLE);
		mCacheListView.setVisibility(View.VISIBLE);
		mCacheGridView.setVisibility(View.GONE);
		mCacheGridVarietyView.setVisibility(View.GONE);
		mDeleteBt.setTextColor(mContext.getResources().getColor(
				R.color.btn_unpress_text_color));
		mSelectAllBt.setTextColor(mContext.getResources().getColor(
				R.color.btn_unpress_text_color));
		// Grid picks are dropped whenever the list is shown, so reopening the grid starts with no
		// selection.
		mGridAdatper.cancleSeleted();
		mGridVarityAdatper.cancleSeleted();
		refreshPageView();
		L.v("CacheDebug", "TVlist:-------->数据长度:"+ mOfflineCacheFileList.size());
		// Download-more appears only when the series has episodes. INVISIBLE rather than GONE
		// keeps the right button's space in the title bar.
		if (mOfflineCacheFileList.size() > 0) {
			mDownloadMoreBt.setVisibility(View.VISIBLE);
			mRightBt.setVisibility(View.VISIBLE);
		} else {
			mDownloadMoreBt.setVisibility(View.GONE);
			mRightBt.setVisibility(View.INVISIBLE);
		}
		// The next drama request starts from the first tab.
		selectedPageNum = 0;
		mPageAdapter.resetSelectedPostion();
	}

	/**
	 * 切换到更多剧集界面
	 */
	private void change2TvGrid(boolean isRegular) {
		// The parameter, not the field, picks the grid; DramaCallback sets the field isRegular
		// only after this call.
		isSelectedAll=false;
		StorageModule.getInstance().stopSendOfflineCacheMessage();
		ViewMode = TV_SELECT_MODE;
		L.v("CacheDebug", "我的缓存--->当前在剧集下载更多页面");
		mCacheListView.setVisibility(View.INVISIBLE);
		mPageInfoSv.setVisibility(View.VISIBLE);
		mPageAdapter.notifyDataSetChanged();
		refreshPageView();
		
		if (isRegular) {
			mCacheGridView.setVisibility(View.VISIBLE);
			mCacheGridVarietyView.setVisibility(View.GONE);
			mCacheGridView.setAdapter(mGridAdatper);
		} else {
			mCacheGridView.setVisibility(View.GONE);
			mCacheGridVarietyView.setVisibility(View.VISIBLE);
			mCacheGridVarietyView.setAdapter(mGridVarityAdatper);
		}
		mDeleteLl.setVisibility(View.VISIBLE);
		// The select-all button reads as cancel here, which matches doSeleteAll's TV_SELECT_MODE
		// branch.
		mSelectAllBt.setText(getResources().getString(
				R.string.cache_title_right_cancel_text));
		mDeleteBt.setText("确定");
		mStorageInfoRl.setVisibility(View.GONE);
		mStorageRl.setVisibility(View.VISIBLE);
		mDownloadMoreBt.setVisibility(View.GONE);
		mAutoCacheRl.setVisibility(View.GONE);
		mLeftBt.setText("选择您要缓存的剧集");
		mRightBt.setVisibility(View.GONE);
	}

	/**
	 * 更新删除信息的进度
	 */
	private void updateManagerDeleteInfo(int position, CheckBox mBox,
			List<OfflineCache> mData, int selectedCount) {
		// Toggles the tapped row (position - 1), syncs its checkbox, then counts the flags over
		// the whole list. With 4 rows and 2 flagged, delete shows count 2; with all 4 flagged,
		// select-all turns to cancel and isSelectedAll becomes true.
		mData.get(position - 1)
				.setCacheIsDelete(
						!mData.get(position - 1).getCacheIsDelete());
		mBox.setChecked(mData.get(position - 1).getCacheIsDelete());
		selectedCount = 0;
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).getCacheIsDelete()) {
				selectedCount++;
			}
		}
		if (selectedCount == 0) {
			mDeleteBt.setText(getResources().getString(
					R.string.cache_title_right_delete_text));
			mDeleteBt.setTextColor(mContext.getResources().getColor(
					R.color.btn_unpress_text_color));
		} else {
			mDeleteBt.setText(getResources().getString(
					R.string.cache_title_right_delete_text)
					+ "(" + selectedCount + ")");
			mDeleteBt.setTextColor(mContext.getResources().getColor(
					R.color.btn_pressed_text_color));
		}
		if (mData.size() == selectedCount) {
			mSelectAllBt.setText(getResources().getString(
					R.string.cache_cancel_all_text));
			isSelectedAll = true;
		} else {
			mSelectAllBt.setText(getResources().getString(
					R.string.cache_select_all_text));
			isSelectedAll = false;
		}
	}

	/**
	 * No scroll handling.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Pull-refresh and load-more are off in initView, so these bodies stay empty.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		L.v(TAG, "onRestart", "start mPrePagePosition="+mPrePagePosition);
		boolean isHandleNetwork;
		// Does nothing on wifi or with no network. Otherwise, if the last page was not the player,
		// it reposts the network type as a Message on the default bus. Every branch resets
		// mPrePagePosition to PAGE_POSITION_CACHE.
		int netType = DownloadUtil.getNetType();
		switch (netType) {
		case StorageModule.MSG_NO_NETWORK_TYPE:
		case StorageModule.MSG_WIFI_NETWORK_TYPE:
			isHandleNetwork=false;
			break;
		default:
			isHandleNetwork=true;
			break;
		}
		if (isHandleNetwork) {
			switch (mPrePagePosition) {
			case PAGE_POSITION_CACHE:
				Message msg=new Message();
				msg.what=netType;
				EventBus.getDefault().post(msg);
				mPrePagePosition=PAGE_POSITION_CACHE;
				break;
			
			default:
				mPrePagePosition=PAGE_POSITION_CACHE;
				break;
			}
		}else {
			mPrePagePosition=PAGE_POSITION_CACHE;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Progress messages stop while the screen is hidden.
		StorageModule.getInstance().stopSendOfflineCacheMessage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from both buses registered in onCreate.
		EventBus.getDefault().unregister(this);
		mEventBus.unregister(this);
	}

	/**
	 * 全开始的逻辑
	 */
	public void startAllCache() {
		// Needs network. Caching starts only when free space on the active storage is at least
		// upperSize; otherwise the user gets a no-space toast.
		if (FoneUtil.isNetOkWithToast(mContext)) {
			long freeSpace=0; 
			if (isSDCardMounted) {
				freeSpace = SystemUtil.getInstance()
						.getFreeSpaceByteBySDCard();
			} else {
				freeSpace = SystemUtil.getInstance()
						.getFreeSpaceByteByPhoneBody();
			}
			if (freeSpace < SharedPreferenceModule.getInstance()
					.getLong("upperSize")) {
				FoneUtil.showToast(mContext, R.string.cache_no_memory_text);
			} else {
				StorageModule.getInstance().startAllCache();
			}
		}

	}

	/**
	 * 剧集请求接口的CallBack，内部类实现
	 */
	private class DramaCallback implements com.evraren.player.client.Callback<DramaRst> {
		private static final String TAG = "DramaCallback";

		@Override
		public void onSuccess(DramaRst t) {
			// result 0 is handled as success; any other value shows a toast and falls back to the
			// episode list.
			if (t.result == 0) {
				L.v("CacheDebug", "缓存剧集中dramaCallback onSuccess:"
						+ t.toString());
				if (t.cntsList != null) {
					// The current page (rp.p counts from 1, so page 1 is index 0) picks the grid:
					// showtyp 0 opens the regular grid, anything else the variety grid.
					if (t.cntsList.get(t.rp.p - 1).showtyp == 0) {// 0为标准集数
						change2TvGrid(true);// 标准集数
						isRegular = true;
					} else {
						change2TvGrid(false);// 非标准集数
						isRegular = false;
					}
				}
				cancelWaiting(REQUEST_WAITING);
				// Clears the list in place, because mPageAdapter holds this same list.
				mHorizontalDate.removeAll(mHorizontalDate);
				// 设置标题数据项
				if (t.cntsList != null) {
					for (int i = 0; i < t.cntsList.size(); i++) {
						mHorizontalDate.add(t.cntsList.get(i));
					}
				}

				// The tab bar is shown only when there are at least two pages.
				if (mHorizontalDate.size() < 2) {
					mPageInfoSv.setVisibility(View.GONE);
				} else {
					mPageInfoSv.setVisibility(View.VISIBLE);
				}

				mPageAdapter.notifyDataSetChanged();
				refreshPageView();
				mCacheTVSelectionData.clear();

				List<OfflineCache> dramaTmpData = new ArrayList<OfflineCache>();
				// Episodes are built only if the chosen tab exists in the reply; otherwise the
				// grid stays empty and the error is logged.
				if (t.cntsList == null || selectedPageNum >= t.cntsList.size()) {
					L.e(
							TAG,
							"DramaCallback-->onSuccess",
							"title index size error!!!!! 标题选择数组越界");
				} else {
					for (int i = 0; i < t.cntsList.get(selectedPageNum).cntList
							.size(); i++) {
						OfflineCache itemBean = new OfflineCache();
						itemBean.setCacheContentType(t.favtyp);
						itemBean.setCacheName(t.name);
						itemBean.setSortIndex(t.cntsList.get(t.rp.p - 1).cntList.get(i).idx);
						// 设置剧集批量下载的集号
						if (t.favtyp == 3
								|| t.favtyp == 2) {
							itemBean.setCacheEpisodeNum("第"
									+ t.cntsList.get(t.rp.p - 1).cntList
											.get(i).name + "集");
						} else if (t.favtyp == 4) {
							itemBean.setCacheEpisodeNum(t.cntsList
									.get(t.rp.p - 1).cntList.get(i).name);
						}
						itemBean.setCacheXYZPlayUrl(t.cntsList.get(selectedPageNum).cntList
								.get(i).url);
						itemBean.setCacheImageUrl(t.shost
								+ FoneUtil.formatUrl(t.cntsList.get(t.rp.p - 1).cntList
										.get(i).pic));
						// btndown为0表示不可下载
						itemBean.setCacheIsDownloadable(t.cntsList.get(
								selectedPageNum).cntList.get(i).btndown == 0 ? false
								: true);
						itemBean.setCacheFromPage(2);
						NetCollectionActivity.formatIDS(itemBean, t.cntsList
								.get(t.rp.p - 1).cntList.get(i).url);
						dramaTmpData.add(itemBean);
					}
					// Merges local download states by CID, so episodes already cached or queued
					// are not offered as new.
					List<OfflineCache> mergeOfflineCacheDownloadState = StorageModule
							.getInstance().mergeMoreDramaDownloadStateByCID(
									dramaTmpData);
					for (int i = 0; i < mergeOfflineCacheDownloadState.size(); i++) {
						L.v("CacheDebug", "下载剧集号" + i + "---状态:"
								+ mergeOfflineCacheDownloadState.get(i).getCacheDownloadState());
					}
					mCacheTVSelectionData.addAll(StorageModule.getInstance()
							.mergeMoreDramaDownloadStateByCID(dramaTmpData));
					mGridVarityAdatper.notifyDataSetChanged();
					mGridAdatper.notifyDataSetChanged();
				}
			} else {
				FoneUtil.showToast(mContext, R.string.cache_cannot_get_data_text);
				cancelWaiting(REQUEST_WAITING);
				change2TvList();
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.v(TAG, "DramaCallback onFailure",
					"isNetworkError : " + error.isNetworkError() + " status : "+ error.getStatus() + " reason : "+ error.getReason());
			// Closes the wait, empties the grid data and returns to the episode list.
			cancelWaiting(REQUEST_WAITING);
			FoneUtil.showToast(mContext, R.string.cache_cannot_get_data_text);
			mCacheTVSelectionData.removeAll(mCacheTVSelectionData);
			mGridAdatper.notifyDataSetChanged();
			mGridVarityAdatper.notifyDataSetChanged();
			change2TvList();
		}

	}

	/**
	 * 让等待对话框显示出来
	 */
	public void showWaiting(int layer) {
		// The newest caller's layer wins. After EVENTBUS then REQUEST, cancelWaiting(EVENTBUS) is
		// ignored and only REQUEST closes the dialog.
		mWaitingFlag = layer;
		dialog.showWaitingDialog();
	}

	/**
	 * 取消等待对话框的显示
	 */
	public void cancelWaiting(int layer) {
		// A cancel for another layer leaves the dialog open.
		if (mWaitingFlag == layer) {
			dialog.cancelWaitingDialog();
			mWaitingFlag = DEFAULT_WAITING;
		}
	}

	public class XyzplayCallback implements com.evraren.player.client.Callback<XyzplaRst> {
		@Override
		public void onSuccess(XyzplaRst t) {
			// No ftv block, or ftv other than 1, opens the more-episodes page directly. Otherwise
			// the user must be logged in and ispayed must be 1, or only a toast is shown.
			if (null != t) {
				XyzplaRst.Cnt cnt = t.cnt;
				if (cnt == null || cnt.ftv != 1) {
					Message msg = mHandler.obtainMessage(TV_SELECT_MODE);
					msg.obj = mDramaUrl;
					mHandler.sendMessage(msg);
				} else if (UserInfoManager.isLogin()) {
					Reporter.logEvent(-1610612683);
					if (t.ispayed == 1) {
						Message msg = mHandler.obtainMessage(TV_SELECT_MODE);
						msg.obj = mDramaUrl;
						mHandler.sendMessage(msg);
					} else {
						FoneUtil.showToast(CacheActivity.this,
								R.string.cache_no_login_text);
					}
				} else {
					FoneUtil.showToast(CacheActivity.this,
							R.string.cache_no_login_text);
				}
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
		}
	}

	/**
	 * findViewById泛型重载
	 */
	public <T extends View> T $(int id) {
		// The cast is unchecked, so a mismatch surfaces as ClassCastException where the result is
		// assigned.
		return (T) super.findViewById(id);
	}

	private void openSeletedVideoBySortIndex(OfflineCache currentOfflineCache,ArrayList<OfflineCache> finishedVideos) {
		// Stays 0 when no entry's CID matches the tapped one. With several matches, the last one
		// wins.
		int index = 0;
		ArrayList<CacheVideo> videos = new ArrayList<CacheVideo>();
		for (int i = 0; i < finishedVideos.size(); i++) {
			OfflineCache cache = finishedVideos.get(i);
			if (cache.getCacheCID() == currentOfflineCache.getCacheCID()) {
				index = i;
			}
			String videoName;
			// Series types append the episode label to the title, as in the download-while-play
			// path.
			if (cache.getCacheContentType() == OfflineCache.CACHE_CONTENT_TYPE_ANIMATION
					|| cache.getCacheContentType() == OfflineCache.CACHE_CONTENT_TYPE_TV
					|| cache.getCacheContentType() == OfflineCache.CACHE_CONTENT_TYPE_VARIETY) {
				videoName = cache.getCacheName()
						+ finishedVideos.get(i).getCacheEpisodeNum();
			} else {
				videoName = cache.getCacheName();
			}
			L.v("CacheDebug", "已完成的剧集名称:" + videoName);
			CacheVideo cacheVideo = new CacheVideo();
			cacheVideo.setName(videoName);
			cacheVideo.setDurations(finishedVideos.get(i)
					.getOfflineCacheFragmentDurationArray());
			cacheVideo.setPic(finishedVideos.get(i)
					.getCacheImageUrl());
			cacheVideo.setUrls(finishedVideos.get(i)
					.getOfflineCacheFragmentUrlArray());
			cacheVideo.setXyzplay(finishedVideos.get(i)
					.getCacheXYZPlayUrl());
			cacheVideo
					.setDownFinish(cache.getCacheDownloadState() == OfflineCache.CACHE_STATE_FINISH);
			videos.add(cacheVideo);
		}
		// An empty finished list shows a toast instead of opening the player.
		if (videos.size() > 0) {
			L.v(TAG, "已完成播放数据(处理后):"+ videos.get(index).toString());
			FoneUtil.openCacheVideo(this, 52,
					videos, index);
			L.v("CacheDebug", "time of jump to fonePlayActivity from cache:"+System.currentTimeMillis());
		} else {
			L.v(TAG, "已完成播放数据(处理后):videos.size()=" + videos.size());
			FoneUtil.showToast(mContext, R.string.cache_no_finished_video_text);
		}
	}

}
