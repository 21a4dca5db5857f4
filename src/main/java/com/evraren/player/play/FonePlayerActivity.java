package com.evraren.player.play;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.airone.AirOne;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.FlinkvideoRst;
import com.evraren.player.client.RcmdRst;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.play.adapter.FullRuleSeriesItemAdapter;
import com.evraren.player.play.adapter.FullVideoRelatedAdapter;
import com.evraren.player.play.adapter.GridSeriesTabItemAdapter;
import com.evraren.player.play.adapter.LiveModeAdapter;
import com.evraren.player.play.adapter.LocalVideoRelatedAdapter;
import com.evraren.player.play.adapter.RuleGridCacheItemAdapter;
import com.evraren.player.play.adapter.SeriesModeAdapter;
import com.evraren.player.play.adapter.ShortModeAdapter;
import com.evraren.player.play.adapter.SingleModeAdapter;
import com.evraren.player.play.adapter.UnRuleListCacheItemAdapter;
import com.evraren.player.play.adapter.UnRuleSeriesItemAdapter;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.AutoFocusTextView;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.view.CustomAlertDialog;
import com.evraren.player.view.EnhanceHorizontalScrollView;
import com.evraren.player.view.FoneGestureOverlayView;
import com.evraren.player.view.NoScrollGridView;
import com.evraren.player.view.PagerSlidingTabStrip;
import com.evraren.player.view.SelectSharePopwindow;
import com.evraren.player.view.VideoDefinitionPopupWindow;
import com.evraren.player.view.VideoFromPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Player screen. onCreate wires the views, listeners, handler, player adapter and receivers before
 * the launching intent is handled, so handleIntent can rely on all of them.
 */
public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom
{
	private final static String			TAG							= "FonePlayerActivity";

	private static final String			DEFINITION_KEY				= "definition";

	/**
	 * Message codes for mHandler. They must stay distinct from each other and from any other what
	 * values sent to the same handler.
	 */
	private static final int			UPDATE_TIME_MESSAGE			= 1024;
	private static final int			VIDEO_PAY_SUCCESS			= 1025;
	private static final int			SHOW_UPDATE_DAILOG			= 998;

	/**
	 * Lets other code reach the live activity without keeping it alive. It is set in onCreate, and
	 * get() returns null once the activity has been collected.
	 */
	public static WeakReference<FonePlayerActivity>		FonePlayerActivityInstance	= null;

	private FlinkvideoRst	flinkvideoRst;
	private RcmdRst			rcmdRst;
	private DramaRst		seriesRst;
	private DramaRst		cacheRst;
	private VgdetailRst		videoDetail;
	private String			videoName;
	private boolean lock = false;
	// 视频窗口
	private RelativeLayout		surfaceLayout;
	private SurfaceView				videoSurface;				// 放置视频的Surface

	// loading界面控件
	private View			                loadingLayout;
	private ImageView		                fromIcon;
	private TextView		                loadingMessage;
	private TextView		                loadingProgress;
	private TextView		                loadingWordName;
	private View			                fromLayout;
	private DisplayImageOptions		        fromOptions;
	// 标题栏控件
	private View								mTitlebarSmall, mFullTitleBar, mFullContorlBar;
	private AutoFocusTextView						mTitleFull;
	private TextView mTitleSmall,
			// 底部栏的显示时间
			tvFullProgress, tvFullDuration, tvSmallProgress, tvSmallDuration,tvSubtitle;
	private TextView							fullSystemTime;
	private ImageView							batteryStatus;
	private BatteryReceiver						batteryReceiver;
	// 暂停键和拖动条
	private Button		                mBtAirone, fullMore, btLock, btBackSmall, btFullBack, btPlay, btPlayFull;
	private SeekBar								mSeekBar, mSeekBar_full;
	
	private ImageButton							fullIB;
	private View							    playSmallControlLayout;
	private View								infoLayout;
	
	private ColorBallProgressView cacheProgress;
	
	private PlayerExternalEventReceiver			eventReceiver;
	private int									comeFrom;

	private boolean								buffering;
	
	/**
	 * Delay in milliseconds before the control layers auto-hide.
	 */
	private int									controlAutoHideTime			= 5000;
	
	private Handler								mHandler;
	private OrientationEventListener			mListener;
	private View.OnClickListener				mClickListener;
	private View.OnClickListener				mMenuListener;
	
	// 关联视频适配器和数据
	private FonePlayerAdapter					playerAdapter;
	private PlayerAction						action;

	private Button							    fullPlayerNext;
	
	// 全屏右侧布局
	private View						mFullLayout, mFullRight, mFullRightLayout, mFullRightSeriesRecommend;
	private Button						mFullRecommend, mFullSeries;
	private Animation					mRightInAnim, mRightOutAnim;
	private ListView					fullPlayerLinkList;
	
	//音量调节和亮度调节布局
	private View					soundBrightLayout, genstureLayout;
	private ImageView					ivSoundBright;
	private TextView					tvSoundBright, tvGestureProgress;
	
	// 根据手势的滑动改变音量
	private AudioManager				audiomanage;
	private int							maxVolume, currentVolume;
	private int							volPercentage;
	private float						currentBrightness;
	private boolean						gestureChangeVolOrBright	= false;

	private int							currentDecoderMode;
	private boolean						gestureChangeProgress		= false;
	private long						lastTrackingTime;
	//右边的选择卡
	private ViewPager					pager;
	private PagerSlidingTabStrip		tabs;
	private View						fullPlayerRuleSeriesLayout;
	private boolean	isChangeFrom = false;
	
	private RuleGridCacheItemAdapter	ruleGridSeriesCacheItemAdapter;
	private FullRuleSeriesItemAdapter	ruleSeriesItemAdapter;
	private GridView					ruleSeriesItemGrid;
	private GridSeriesTabItemAdapter	ruleSeriesPagerAdapter;
	private GridView					ruleSeriesPagerGrid;
	private UnRuleSeriesItemAdapter		unRuleSeriesItemAdapter;
	private UnRuleListCacheItemAdapter	unRuleSeriesCacheItemAdapter;
	
	// 反转
	private boolean						mReverse					= false;
	/**
	 * Static, so the value is shared by every instance of this activity and outlives any single
	 * one.
	 */
	private static int					current3D					= 0;
	
	// airone播放控制布局
	private View						airOnePlayingLayout;
	private AirOneSelectPopupWindow		mSelectAireOnePopupWindow	= null;
	private VideoDefinitionPopupWindow  definitionPopupWindow;
	private VideoFromPopupWindow         fromWindow;
	private PopupWindow             secondWindow;
	private SelectSharePopwindow           sharePopwindow;
	private Button                         playerCache;
	private Button                         playerShare;
	private Button                         playerCollection;
	private Button                         	mFullDefinition;
	private View                         videoSeriesCacheLayout;
	private View                         mFullLeft;
	private Button                         videoSeriesCacheCancel;
	private Button                         videoSeriesCacheOk;
	private CustomAlertDialog              playerDialog;
	private View                         videoSeriesCacheRuleLayout;
	private View                         videoSeriesCacheUnRuleLayout;
	private GridView                     ruleVideoSeriesCacheGridView;
	private ListView                     unRuleVideoSeriesCacheList;
	private GridSeriesTabItemAdapter     videoSeriesCachePagerAdapter;
	private NoScrollGridView            videoSeriesCachePager;
	private int                           cacheSelectedNumber = 0;

	private List<TextView> moreMenuItems = new ArrayList<TextView>();
	private View	moreMenuLayout;
	// 手势层
	private FoneGestureOverlayView	mPlayerGestureView;
	
	private int							currentPostion;
	
	private int							currentSub	= 0;
	private int							currentAudioChannel = 0;
	private boolean						surfaceCreated = false;

	private boolean						isCancel		= false;
	private boolean						isTimeing		= false;
	private boolean						stop			= false;

	private String						vgdetail;
	private int currentFromIndex = 0;
	private int                         replayTimes = 0;
	private boolean                     requestVideoInfo = false;
	private boolean                     detail2WebViewPlayer2Player = false;
	private String                      dfnt;
	private boolean                     isAddingCache           = false;
	private long                        lastClickPlayBtTime = 0;
	private String                      xyzplay;

	
	private ImageView	             h5bg;
	/**
	 * Must run on the main thread because it shows a Toast and changes view visibility. The order
	 * matters: stop, then release, then hide the surface, and only then call play again.
	 */
	private Runnable					hwPlusRunable	= new Runnable() {
															@Override
															public void run()
															{
																Toast.makeText(FonePlayerActivity.this, R.string.video_not_support_future, Toast.LENGTH_SHORT).show();
																playerAdapter.stop();
																playerAdapter.release();
																videoSurface.setVisibility(View.INVISIBLE);
																playerAdapter.play();
															}
														};

	 private boolean isShowingCacheLegalNotice = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		L.v(TAG, "FonePlayerActivity onCreate start " + System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		// Set before the views exist, so a caller using this reference during onCreate may meet
		// uninitialised fields.
		FonePlayerActivityInstance = new WeakReference<FonePlayerActivity>(this);

		setContentView(R.layout.fone_play);

		initViews();
		
		initAnimations();
		
		initClickListener();
		
		setClickListener();
		
		initHandler();
		
		initPlayerAdapter();
		
		initPlayerExternalEventReceiver();
		
		initOrientationEventListener();
		
		enableOrientationEventListener();
		
		initPlayerGestureListener();
		
		handleIntent(getIntent());
		
		AirOne.Start();
		
		initAudioAndBrightness();
		
		keepScreenOn();
		
		
		// Registered only after handleIntent, so events posted while the intent is handled are not
		// delivered to this activity.
		EventBus.getDefault().register(this);
		
		mListener.disable();
		// 初始化图片显示配置
		initImageOption();
		
		//初始化乐视SDK
		initLetvSDK();
		
		initBatteryReceiver();
		
		startUpdateTime();
	}
	
	@Override
	protected  void onStart() {
		super.onStart();
		StorageModule.getInstance().pauseAllCache(4);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Every resume clears the stopped and new-intent flags and drops the screen lock.
		stop = false;
		hasNewIntent = false;
		unlock();
		// Landscape layout is applied again on resume, because the orientation may have changed
		// while the activity was in the background.
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			onChangedOrientation(getScreenOrientation());
		}
		
	} 
	private void unlock() {
		 // The lock flag and the lock button image are changed together so they stay in step.
		 lock = false;
		btLock.setBackgroundResource(R.drawable.video_fullscreen_unlock_selector);
	}

	/**
	 * 初始化图片显示配置
	 */
	private void initImageOption()
	{
		// The same placeholder is used for loading, an empty URI and a failed load. Images are
		// cached in memory and on disk.
		fromOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.source_knowun)
				.showImageForEmptyUri(R.drawable.source_knowun)
				.showImageOnFail(R.drawable.source_knowun)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}
	
	private void keepScreenOn() {
	    // Applies only while this window is visible, and is not cleared here.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 初始化音量调节和屏幕亮度调节功能
	 */
	private void initAudioAndBrightness()
	{
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume as a whole percent, truncated. For example, 7 of 15 gives 46.67, stored as 46. A
		// 0/0 division gives NaN, which casts to 0.
		volPercentage = (int) (((double)currentVolume / (double)maxVolume) * 100);
		try
		{
			// The system brightness is 0–255, scaled here to 0.0–1.0, so 128 gives about 0.502. If
			// the setting is missing, currentBrightness keeps its default of 0.0.
			currentBrightness = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
		}catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	private void setClickListener()
	{
		mFullRecommend.setOnClickListener(mClickListener);
		mFullSeries.setOnClickListener(mClickListener);
		mBtAirone.setOnClickListener(mClickListener);
		fullMore.setOnClickListener(mClickListener);
		btPlay.setOnClickListener(mClickListener);
		btPlayFull.setOnClickListener(mClickListener);
		btFullBack.setOnClickListener(mClickListener);
		btBackSmall.setOnClickListener(mClickListener);
		btLock.setOnClickListener(mClickListener);
		videoSurface.setOnClickListener(mClickListener);
		fullPlayerNext.setOnClickListener(mClickListener);
		playerCollection.setOnClickListener(mClickListener);
		playerShare.setOnClickListener(mClickListener);
		playerCache.setOnClickListener(mClickListener);
		videoSeriesCacheCancel.setOnClickListener(mClickListener);
		videoSeriesCacheOk.setOnClickListener(mClickListener);
		fromLayout.setOnClickListener(mClickListener);
		mFullDefinition.setOnClickListener(mClickListener);
		
		// Only items already added to moreMenuItems at this point get the menu listener. Items
		// added later receive none.
		for (TextView v : moreMenuItems) {
			v.setOnClickListener(mMenuListener);
		}
	}
	
	private int seriesOrRecommendId = 0;

	private AdapterView.OnItemClickListener fullLinkItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Taps are ignored while buffering or when the network check fails.
			if (isBuffering() || !FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {
				return;
			}
			// The tapped position indexes rcmdList directly, so the list adapter must show
			// rcmdList in the same order.
			FlinkvideoRst.Rcmd rcmd = flinkvideoRst.rcmds.rcmdList.get(arg2);
			VideoPlayerMessage msg = new VideoPlayerMessage();
			msg.what = 3;
			// Handled by EventBus subscribers. The right panel is hidden right after posting,
			// whatever the result.
			msg.obj = new LinkVideoEvent(rcmd.vturl,rcmd.url,LinkVideoEvent.LinkVideoFrom.FULLLINK,rcmd.name);
			EventBus.getDefault().post(msg);
			hideFullRightLayout();
		}
	};
	
	/**
	 * 单集的适配器
	 */
	private SingleModeAdapter singleModeAdapter;
	
	/**
	 * 剧集的适配器
	 */
	private SeriesModeAdapter seriesModeAdapter;
	
	/**
	 * 直播的适配器
	 */
	private LiveModeAdapter liveModeAdapter;
	
	private ShortModeAdapter shortModeAdapter;

	private String word = null;
	private String word_name = null;

	private int ruleSeriesPagerSelectedIndex = 0;
	//全屏规则视频剧集分页的滚动监听
	private EnhanceHorizontalScrollView.OnScrollListener fullRuletabScrollListener = new EnhanceHorizontalScrollView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(HorizontalScrollView view, int scrollState) {
			L.v(TAG, "fullRuletabScrollListener onScrollStateChanged");
			// Only a fling cancels the pending auto-hide. Idle and touch-scroll states post it
			// again. The list listener below differs by also cancelling on touch-scroll.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
			} else {
				// Hides the full-screen controls after controlAutoHideTime ms, 5000 by default.
				mHandler.postDelayed(hideFullScreenLayoutRunnable, controlAutoHideTime);
			}
			
		}
		@Override
		public void onScroll(int scrollX) {
		}
	};
	private EnhanceHorizontalScrollView fullRuleSeriesPagerHorizontalSV;

	/**
	 * 全屏规则类视频非剧集的点击事件
	 */
	private AdapterView.OnItemClickListener fullUnRuleItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// No switch while buffering, so a second load cannot start mid-buffer.
			if (isBuffering()) {
				return;
			}
			DramaRst.Cnt cnt = (DramaRst.Cnt) unRuleSeriesItemAdapter.getItem(arg2);
			// The network is checked first, and the switch happens only when the tapped item's cid
			// differs from the adapter's current cid. Tapping the item already shown therefore
			// does nothing.
			if (FoneUtil.isNetOkWithToast(FonePlayerActivity.this) && !FoneUtil.getCIdByUrl(cnt.url).equals(unRuleSeriesItemAdapter.getCid())) {
				// 更换视频
				VideoPlayerMessage msg = new VideoPlayerMessage();
				msg.what = 1;
				// A change event is posted (what = 1), unlike the full-screen link list, which
				// posts a link event (what = 3).
				msg.obj = new ChangeVideoEvent(cnt.url, false,true, false);
				EventBus.getDefault().post(msg);
				hideFullRightLayout();
			}
		}
	};
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			FoneUtil.hideInputMethod(FonePlayerActivity.this);
			// The boolean result is ignored. The call is made only for its side effect on page
			// change.
			FoneUtil.isNetOkWithToast(FonePlayerActivity.this);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * 联动列表全屏滚动监听器
	 */
	private AbsListView.OnScrollListener fullLinkScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			L.v(TAG, "fullLinkScrollListener onScrollStateChanged");
			// Any active scrolling, touch or fling, keeps the full-screen controls up. Returning
			// to idle restarts the hide delay.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
			} else {
				mHandler.postDelayed(hideFullScreenLayoutRunnable, controlAutoHideTime);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	};
	private boolean hasNewIntent = false;


	private FullVideoRelatedAdapter fvrAdapter;

	private LocalVideoRelatedAdapter lvrAdapter;

	private Runnable hideSmallControlViewRun = new Runnable() {
		@Override
		public void run() {
			showOrHideSmallControlView(false);
		}
	};

	private SeekBarThread	mSeekBarThread;
	
	private Runnable hideGenstureLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			genstureLayout.setVisibility(View.GONE);
		}
	};
	
	private Runnable hideFullScreenLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			hideFullScreenLayout();
		}
	};

	private long backClickTiem = 0L;
}
