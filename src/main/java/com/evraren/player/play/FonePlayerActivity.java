/*
 * Runs the player screen. It wires the layout's buttons, gesture layer and pop-up menus to a
 * FonePlayerAdapter, which plays the media and reports back through sendMessage2UI into mHandler.
 * The handleMessage switch then moves the UI through preparing, buffering, playback, completion,
 * source change and failure. Launch extras decide the path: handleIntent maps "from" to comeFrom,
 * and either plays URLs or cached files directly or requests the video detail (vgdetail) and play
 * info (xyzplay) from the server; those responses feed the adapter and fill the series, recommend
 * and cache panels. EventBus events change episodes, open related videos, pause for outside events
 * and report cache and billing results, while a SeekBarThread polls the position and posts
 * progress back to the main thread. onCreate builds the views, listeners, handler and adapter
 * before handleIntent runs, and several callbacks check playerAdapter and stop before acting,
 * because onStop and onDestroy can come first.
 */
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
import android.content.DialogInterface;
import android.graphics.Color;
import com.evraren.player.ApplicationManage;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.util.SystemUtil;
import com.evraren.player.view.LegalNoticeDialog;
import android.text.TextUtils;
import com.evraren.player.activity.personal.NetCollectionActivity;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.sns.ISNSShareManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.bean.ShareInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import com.evraren.player.client.Callback;
import com.evraren.player.client.DramaRst.Cnt;
import com.evraren.player.client.DramaRst.Cnts;
import com.evraren.player.client.Error;
import com.evraren.player.client.Request;
import com.evraren.player.play.adapter.MenuRateAdapter;
import com.evraren.player.play.adapter.MenuSubAdapter;
import com.evraren.player.play.adapter.MenuSwithAdapter;
import com.evraren.player.play.adapter.MenuTrackAdapter;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.CustomAlertDialog.Builder.CustomDialogOnClickListener;
import android.os.Message;
import android.util.TypedValue;
import android.view.animation.AnimationUtils;
import android.annotation.SuppressLint;
import android.content.Intent;
import com.evraren.player.client.LoginRst;
import com.evraren.player.entity.FeeVideo;
import com.evraren.player.view.NormalUpdateDialog;
import com.evraren.player.view.SmartUpdateDialog;
import java.util.Date;
import android.content.IntentFilter;
import android.os.Build;
import android.view.SurfaceHolder;
import com.letv.sdk.onehundredtv.video.BDVideoPartner;
import com.letv.sdk.onehundredtv.video.IVideo;
import com.letv.sdk.onehundredtv.video.LetvSdk;
import java.util.Random;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.widget.BaseAdapter;
import com.evraren.player.airone.AirServerDevice;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.CacheVideo;
import com.evraren.player.play.adapter.AirOneListAdapter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import com.evraren.player.play.gesture.FoneOnGesture;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evraren.player.activity.main.SplashActivity;
import com.evraren.player.bean.RecordData;
import com.evraren.player.billing.bean.BillingMessage;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.ActivityQueue;
import android.content.BroadcastReceiver;
import android.os.BatteryManager;
import com.evraren.player.activity.pay.BuySingleActivity;
import com.evraren.player.client.CollectionRst;

/**
 * Player screen. onCreate wires the views, listeners, handler, player adapter and receivers before
 * the launching intent is handled, so handleIntent can rely on all of them.
 * 播放器播放界面：渲染播放器，展示接口返回信息，进度条信息更新及进度条拖动事件的处理。
 * 全屏播放界面
 * 投屏 详情页面
 * 
 * Player screen. It plays local URIs, URL lists, cached videos and server-resolved videos, and can
 * cast to AirOne devices. What it plays and how it starts depends on the "from" and "action"
 * intent extras.
 */
public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom
{
	private final static String			TAG							= "FonePlayerActivity";

	/**
	 * SharedPreferences key holding the last chosen definition type as text; FULLPLAY, WebView and
	 * source-change paths read it back and fall back to "1" when it is empty.
	 */
	private static final String			DEFINITION_KEY				= "definition";

	/**
	 * Handler code for the full-screen clock; the handler re-sends it to itself every second, so
	 * one send from startUpdateTime keeps the clock running.
	 */
	private static final int			UPDATE_TIME_MESSAGE			= 1024;
	/**
	 * Same value as the literal 1025 that the billing event and the handler use to ask the server
	 * again whether the current video is paid.
	 */
	private static final int			VIDEO_PAY_SUCCESS			= 1025;
	/**
	 * Handler code that carries a LoginRst from the update countdown thread, so the update dialog
	 * is built on the main thread and not on the worker.
	 */
	private static final int			SHOW_UPDATE_DAILOG			= 998;

	/**
	 * Static weak handle to the live instance: set first thing in onCreate and cleared in
	 * onDestroy, so other code can reach the activity without keeping it in memory.
	 */
	public static WeakReference<FonePlayerActivity>		FonePlayerActivityInstance	= null;

	/**
	 * Recommendation data from requestFullLinkVideo; the full-screen recommend list is rebuilt
	 * from it whenever that tab is chosen.
	 */
	private FlinkvideoRst	flinkvideoRst;
	private RcmdRst			rcmdRst;
	/**
	 * Episode pages for the full-screen series panel, filled page by page by requestSeriesRst; set
	 * to null before a new drama URL is requested and when handNewIntent starts another video.
	 */
	private DramaRst		seriesRst;
	// 缓存用的剧集数据
	private DramaRst		cacheRst;
	/**
	 * Last detail response stored by RequestCallBack; fromWebViewHandler gives it back to a
	 * freshly built adapter so the detail view can be restored.
	 */
	private VgdetailRst		videoDetail;
	/**
	 * Title from the "name" extra, put into the portrait title bar by handerUrl before any server
	 * data arrives.
	 */
	private String			videoName;
	/**
	 * Full-screen lock. While true, drag gestures do nothing, back presses are ignored, and
	 * showFullScreenLayout only shows the left column.
	 */
	private boolean lock = false;
	// 视频窗口
	private RelativeLayout		surfaceLayout;
	private SurfaceView				videoSurface;				// 放置视频的Surface	//视频播放器控件

	// loading界面控件
	private View			                loadingLayout;
	/**
	 * Logo of the current source; updateFromImage loads it with fromOptions, or shows the
	 * unknown-source image when the logo URL is empty.
	 */
	private ImageView		                fromIcon;
	private TextView		                loadingMessage;
	/**
	 * Buffering percentage text; showProgressDialog shows it only for a value of 0 or more and
	 * hides it for -1.
	 */
	private TextView		                loadingProgress;
	/**
	 * Attribution line for the random loading quote; it is filled together with loadingMessage
	 * when the loading layer first appears.
	 */
	private TextView		                loadingWordName;
	private View			                fromLayout;
	/**
	 * Image options from initImageOption: the same unknown-source placeholder covers the loading,
	 * empty-URI and failed cases, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions		        fromOptions;
	// 标题栏控件
	// ****************** PlayerControl **********************************
	private View								mTitlebarSmall, mFullTitleBar, mFullContorlBar;
	/**
	 * Full-screen title; it gets the source's external URL in brackets when the play info has ftv
	 * 0 and a non-empty ourl.
	 */
	private AutoFocusTextView						mTitleFull;
	//视频标题
	private TextView mTitleSmall,
			// 底部栏的显示时间
			tvFullProgress, tvFullDuration, tvSmallProgress, tvSmallDuration,tvSubtitle;	//底部Layout时间
	/**
	 * Clock on the full-screen bar in HH:mm, refreshed by UPDATE_TIME_MESSAGE once a second.
	 */
	private TextView							fullSystemTime;
	/**
	 * Battery icon; BatteryReceiver chooses the charging, full, middle or low image.
	 */
	private ImageView							batteryStatus;
	/**
	 * Registered in initBatteryReceiver and unregistered in onDestroy; without that unregister the
	 * activity would stay referenced by the system.
	 */
	private BatteryReceiver						batteryReceiver;
	// 暂停键和拖动条
	private Button		                mBtAirone, fullMore, btLock, btBackSmall, btFullBack, btPlay, btPlayFull;
	//进度条及时间
	private SeekBar								mSeekBar, mSeekBar_full;	//平时拖动条	//全屏拖动条（flayout）
	
	/**
	 * Fullscreen toggle: invalidateViewChange2Land hides it and invalidateViewChange2Port shows
	 * it.
	 */
	private ImageButton							fullIB;
	//帧布局
	private View							    playSmallControlLayout;	//收起来时，底部动画布局
	// 分享窗口的锚点布局
	private View								infoLayout;
	
	// 缓存的本地的菊花动画
	private ColorBallProgressView cacheProgress;
	
	/**
	 * Built in initPlayerExternalEventReceiver with this activity and torn down in onDestroy
	 * through destory(this) before the reference is dropped.
	 */
	private PlayerExternalEventReceiver			eventReceiver;
	// 判断是否是从详情页进入播放页面
	private int									comeFrom;

	// 标识视频是否正在缓冲
	/**
	 * 当前是否再缓存
	 */
	private boolean								buffering;
	
	/**
	 * Delay in milliseconds before the control layers auto-hide.
	 */
	//控制层自动隐藏默认时间(单位:毫秒)
	private int									controlAutoHideTime			= 5000;
	
	// ****************** common **********************************
	private Handler								mHandler;
	/**
	 * Sensor listener that acts only in reverse mode, releasing a pinned orientation when the
	 * device turns; changeOrientation and onConfigurationChanged enable or disable it.
	 */
	private OrientationEventListener			mListener;
	/**
	 * One click handler shared by all control buttons, built in initClickListener and attached in
	 * setClickListener; the cache legal notice dialog is also given this listener.
	 */
	private View.OnClickListener				mClickListener;
	/**
	 * Handler for the more-menu entries: it colours the tapped entry and opens its second-level
	 * popup through showSecondMenu.
	 */
	private View.OnClickListener				mMenuListener;
	
	// 关联视频适配器和数据
	private FonePlayerAdapter					playerAdapter;
	/**
	 * Launch mode of the screen: DETAIL or FULLPLAY. It picks the starting orientation, the
	 * third-party path in play and whether back finishes or returns to the detail view.
	 */
	private PlayerAction						action;

	/**
	 * Next-item button of the full-screen bar; it calls next() unless the player is buffering or
	 * opening.
	 */
	private Button							    fullPlayerNext;
	
	// 全屏右侧布局
	//详情及推荐布局
	private View						mFullLayout, mFullRight, mFullRightLayout, mFullRightSeriesRecommend;	//推荐和剧集的layout（飘向右侧的）
	/**
	 * Toggles for the right-hand panel; their view ids are what seriesOrRecommendId records, so
	 * tapping the same button again closes the panel.
	 */
	private Button						mFullRecommend, mFullSeries;
	//Animation
	private Animation					mRightInAnim, mRightOutAnim;
	// 全屏时右侧显示推荐或无序剧集的ListView
	/* fullscreen layout views */
	private ListView					fullPlayerLinkList;
	
	//音量调节和亮度调节布局
	private View					soundBrightLayout, genstureLayout;
	private ImageView					ivSoundBright;
	private TextView					tvSoundBright, tvGestureProgress;
	
	// 根据手势的滑动改变音量
	private AudioManager				audiomanage;
	// 最大声音
	// 当前声音
	private int							maxVolume, currentVolume;	//当前音量值	//最大系统音量值
	/**
	 * Volume in percent, 0 to 100. Vertical gestures change it first and currentVolume is then
	 * derived from it against maxVolume.
	 */
	private int							volPercentage;
	// 当前亮度
	private float						currentBrightness;	//当前屏幕亮度百分比
	/**
	 * Set while a vertical drag changes volume or brightness, so that gestureEndRun treats the
	 * release as the end of an adjustment and not as a tap.
	 */
	private boolean						gestureChangeVolOrBright	= false;

	/**
	 * Entry shown as selected in the hardware-plus menu: 1 when the adapter's decoder role is 0,
	 * otherwise 0. A tap that asks for this same state does nothing.
	 */
	private int							currentDecoderMode;
	/**
	 *手势快进
	 */
	private boolean						gestureChangeProgress		= false;
	/**
	 * Time of the last accepted seek-bar release; another release within 1000 ms of it is ignored.
	 */
	private long						lastTrackingTime;
	//右边的选择卡
	private ViewPager					pager;
	private PagerSlidingTabStrip		tabs;
	/**
	 * Grid of episode pages and episodes shown in the right panel when the first page's showtyp is
	 * 0.
	 */
	private View						fullPlayerRuleSeriesLayout;
	/**
	 * Set when the user picks another source; the next surfaceDestroyed then skips saving the play
	 * record once and clears the flag.
	 */
	private boolean	isChangeFrom = false;
	
	/**
	 * Episode grid of the cache picker in grid mode; it is created by requestCacheRst and reused
	 * by showCacheLayout and addCacheSuccess.
	 */
	private RuleGridCacheItemAdapter	ruleGridSeriesCacheItemAdapter;
	/**
	 * Episode grid of the full-screen series panel; it is rebuilt on each updateSeriesView and
	 * knows the playing URL so the current episode can be skipped on tap.
	 */
	private FullRuleSeriesItemAdapter	ruleSeriesItemAdapter;
	private GridView					ruleSeriesItemGrid;
	/**
	 * Page tabs of the full-screen series panel; built once and then fed new page lists through
	 * setData.
	 */
	private GridSeriesTabItemAdapter	ruleSeriesPagerAdapter;
	private GridView					ruleSeriesPagerGrid;
	/**
	 * List adapter for series whose showtyp is not 0; it holds the playing URL so a tap on the
	 * current episode is ignored.
	 */
	private UnRuleSeriesItemAdapter		unRuleSeriesItemAdapter;
	/**
	 * List of the cache picker for series whose showtyp is not 0; addCacheSuccess refreshes it
	 * after a job.
	 */
	private UnRuleListCacheItemAdapter	unRuleSeriesCacheItemAdapter;
	
	// 反转
	private boolean						mReverse					= false;
	/**
	 * Static, so the 3D choice outlives this instance; it becomes 1 only after set3DState(1)
	 * succeeds and 0 only after set3DState(0) succeeds.
	 */
	private static int					current3D					= 0;
	
	// airone播放控制布局
	private View						airOnePlayingLayout;	//爱播放正在播放的遮罩层
	/**
	 * Device chooser for casting; created on first need in showAironeDevicesWindow and reused
	 * afterwards.
	 */
	private AirOneSelectPopupWindow		mSelectAireOnePopupWindow	= null;
	/**
	 * Definition chooser; built on the first tap, later taps only refresh its list and toggle it.
	 */
	private VideoDefinitionPopupWindow  definitionPopupWindow;
	/**
	 * Source chooser; handleIntent sets it to null so a new video builds it again with its own
	 * source list.
	 */
	private VideoFromPopupWindow         fromWindow;
	/**
	 * Second-level popup of the more menu; showSecondMenu dismisses the old one and builds a new
	 * one on each tap.
	 */
	private PopupWindow             secondWindow;
	/**
	 * Share window; a new one is built on every share tap and hideSharePopWindow dismisses it when
	 * going to landscape.
	 */
	private SelectSharePopwindow           sharePopwindow;
	private Button                         playerCache;
	private Button                         playerShare;
	/**
	 * Favourite button; updateCollectionIcon sets its image from the detail's fstate.
	 */
	private Button                         playerCollection;
	//设置清晰度的布局
	private Button                         	mFullDefinition;	//全屏时显示的按钮
	/**
	 * Episode cache picker overlay; cancel, success and the failure event hide it.
	 */
	private View                         videoSeriesCacheLayout;
	/**
	 * Left column of the full-screen controls; its visibility is what a plain tap uses to decide
	 * whether to hide or show the controls.
	 */
	private View                         mFullLeft;
	private Button                         videoSeriesCacheCancel;
	private Button                         videoSeriesCacheOk;
	/**
	 * Dialog that offers to switch to the software decoder; its right button dismisses it.
	 */
	private CustomAlertDialog              playerDialog;
	/** 规则剧集缓存布局 */
	private View                         videoSeriesCacheRuleLayout;
	/**
	 * List-mode part of the cache picker, shown when the first page's showtyp is not 0.
	 */
	private View                         videoSeriesCacheUnRuleLayout;
	// 规则剧集缓存网格控件
	private GridView                     ruleVideoSeriesCacheGridView;
	// 非规则剧集缓存列表控件
	private ListView                     unRuleVideoSeriesCacheList;
	/**
	 * Page tabs of the cache picker; showCacheLayout reuses it when present and otherwise builds
	 * it.
	 */
	private GridSeriesTabItemAdapter     videoSeriesCachePagerAdapter;
	/** 剧集横向翻页view */
	private NoScrollGridView            videoSeriesCachePager;
	/**
	 * Number of episodes ticked in the cache picker. The item listeners raise it and lower it,
	 * never below 0, and the OK button label shows it.
	 */
	private int                           cacheSelectedNumber = 0;

	/**
	 * More-menu entries in the order initViews adds them; setClickListener and mMenuListener walk
	 * this list.
	 */
	private List<TextView> moreMenuItems = new ArrayList<TextView>();
	/**
	 * Container of the more menu; its visibility is the open/closed state that the menu button
	 * toggles.
	 */
	private View	moreMenuLayout;
	// 手势层
	private FoneGestureOverlayView	mPlayerGestureView;
	
	/**
	 * 当前播放位置
	 */
	private int							currentPostion;
	
	/**
	 * Index of the subtitle entry shown as chosen; it changes only after setCurrentSubChannel
	 * accepts the switch.
	 */
	private int							currentSub	= 0;
	/**
	 * Index of the audio track shown as chosen; it changes only after setCurrentAudioChannel
	 * accepts the switch.
	 */
	private int							currentAudioChannel = 0;
	/**
	 * Tracks whether the video surface currently exists, set by SurfaceViewCallback.
	 */
	private boolean						surfaceCreated = false;

	/**
	 * Cancels the update countdown thread: onPause and orientation changes for the matching
	 * softupdate position set it, initUpdate clears it.
	 */
	private boolean						isCancel		= false;
	/**
	 * True while an update countdown runs or is being held back by the hitday rule.
	 */
	private boolean						isTimeing		= false;
	/**
	 * 播放器是否被停止
	 */
	private boolean						stop			= false;

	/**
	 * Detail URL of the current video. onRestart uses it to request the detail again when no play
	 * info exists; onNewIntent clears it.
	 */
	private String						vgdetail;
	/**
	 * 进入的第几个from
	 */
	/**
	 * 当前播放索引
	 */
	private int currentFromIndex = 0;	//当前正在播放过的播放源的位置
	/**
	 * Retries after a software decoder open failure. PREPARED resets it to 0, and after three
	 * retries the next source in the detail is tried.
	 */
	private int                         replayTimes = 0;
	/**
	 * True while a detail or play-info request is in flight, so onRestart does not send a second
	 * detail request.
	 */
	private boolean                     requestVideoInfo = false;
	/**
	 * From the hasDetailData extra of a WebView launch; when true, back in FULLPLAY goes to the
	 * detail view instead of finishing.
	 */
	private boolean                     detail2WebViewPlayer2Player = false;
	/**
	 * Definition text of the current source, a comma-separated list, or a single value from extras
	 * or preferences; series-next requests pass it on unchanged.
	 */
	private String                      dfnt;
	/**
	 * True from the start of a series cache job until the success or failure event or the 5 s
	 * fallback. While set, mClickListener ignores every click and back is ignored.
	 */
	private boolean                     isAddingCache           = false;
	/**
	 * Time of the last accepted play/pause tap; taps less than 1000 ms after it are dropped.
	 */
	private long                        lastClickPlayBtTime = 0;
	/**
	 * Play-info URL from the launch extras; its cid is what open failures and offline events
	 * report.
	 */
	private String                      xyzplay;

	
	private ImageView	             h5bg;	//当浏览到H5页面时，播放器的背景
	/**
	 * Fallback for turning hardware plus on: posted 15 s after the switch and removed by PREPARED,
	 * so it runs only if the player has not prepared by then. It shows a toast, stops, releases,
	 * hides the surface and plays again.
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

	 /**
	  * Keeps showCacheNLegalNoticeDialog from building a second notice; the dialog's dismiss
	  * listener clears it.
	  */
	 private boolean isShowingCacheLegalNotice = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		L.v(TAG, "FonePlayerActivity onCreate start " + System.currentTimeMillis());
		super.onCreate(savedInstanceState);
		// Publish the instance before setup so code reached during setup can already find it.
		FonePlayerActivityInstance = new WeakReference<FonePlayerActivity>(this);

		setContentView(R.layout.fone_play);

		// Views must exist first: listeners, the player adapter and intent handling all touch
		// them.
		initViews();
		
		initAnimations();
		
		initClickListener();
		
		setClickListener();
		
		// The handler must exist before initPlayerAdapter, because sendMessage2UI drops messages
		// while mHandler is null.
		initHandler();
		
		initPlayerAdapter();
		
		initPlayerExternalEventReceiver();
		
		// The listener is created and enabled here, but onCreate disables it again after intent
		// handling.
		initOrientationEventListener();
		
		enableOrientationEventListener();
		
		initPlayerGestureListener();
		
		// Reads the launch extras and starts playback or the server requests; it relies on
		// everything built above.
		handleIntent(getIntent());
		
		// Starts the AirOne service so casting devices can be found; onDestroy calls AirOne.Stop.
		AirOne.Start();
		
		// Reads the current volume and brightness after the intent is handled; gestures only need
		// them once the user touches the screen.
		initAudioAndBrightness();
		
		keepScreenOn();
		
		
		// Registers the onEvent methods for VideoPlayerMessage and BillingMessage; onDestroy
		// unregisters them.
		EventBus.getDefault().register(this);
		
		// Leaves the orientation listener off after setup, even if handleIntent enabled it;
		// changeOrientation with reverse set, or onConfigurationChanged while mReverse is true,
		// turns it on again.
		mListener.disable();
		// 初始化图片显示配置
		initImageOption();
		
		//初始化乐视SDK
		initLetvSDK();
		
		initBatteryReceiver();
		
		// Starts the one-second clock loop on mHandler.
		startUpdateTime();
	}
	
	@Override
	protected  void onStart() {
		super.onStart();
		// Pauses offline cache downloads while the player is in front; onDestroy resumes them with
		// startAllCache.
		StorageModule.getInstance().pauseAllCache(4);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Clears stop so the handler and request callbacks act again after onStop set it.
		stop = false;
		// hasNewIntent only matters between onNewIntent and the following onRestart, which runs
		// before onResume, so it is cleared here.
		hasNewIntent = false;
		// Returning to the screen always starts unlocked.
		unlock();
		// In landscape the full-screen layout is applied again through onChangedOrientation, as a
		// configuration change would do.
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			onChangedOrientation(getScreenOrientation());
		}
		
	} 
	/**
	 * Clears the lock and restores the unlocked icon; it does not show the controls again.
	 */
	private void unlock() {
		 lock = false;
		btLock.setBackgroundResource(R.drawable.video_fullscreen_unlock_selector);
	}

	/**
	 * 初始化图片显示配置
	 */
	private void initImageOption()
	{
		// Built once in onCreate; updateFromImage passes these options for every source logo.
		fromOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.source_knowun)
				.showImageForEmptyUri(R.drawable.source_knowun)
				.showImageOnFail(R.drawable.source_knowun)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
	}
	
	private void keepScreenOn() {
	    // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is shown.
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 初始化音量调节和屏幕亮度调节功能
	 */
	private void initAudioAndBrightness()
	{
		// Volume and brightness start from the system values so gestures change them relative to
		// what the user sees.
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Example: current 7 of max 15 gives (7 / 15) * 100 = 46 after the cast to int.
		volPercentage = (int) (((double)currentVolume / (double)maxVolume) * 100);
		try
		{
			// System brightness runs 0 to 255 and is scaled to the 0 to 1 range of the window's
			// screenBrightness, so 128 gives about 0.50. If the setting is missing,
			// currentBrightness keeps its default of 0.
			currentBrightness = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
		}catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Every control button goes through mClickListener, whose switch on the view id picks the
	 * action; only the more-menu entries use mMenuListener.
	 */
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
		h5bg.setOnClickListener(mClickListener);
		
		// Menu entries come from moreMenuItems, so an entry added in initViews gets the menu
		// listener automatically.
		for (TextView v : moreMenuItems) {
			v.setOnClickListener(mMenuListener);
		}
	}
	
	/**
	 * 右侧当前显示的是推荐还是剧集，0为默认，显示时为对应按钮的id
	 */
	private int seriesOrRecommendId = 0;

	/**
	 * Opens a recommended video from the full-screen list. It is ignored while buffering or
	 * offline; otherwise it posts MESSGAE_OPEN_RELEATED, which onEvent turns into a new intent or,
	 * while casting, a detail request.
	 */
	private AdapterView.OnItemClickListener fullLinkItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isBuffering() || !FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {
				return;
			}
			// The position indexes rcmdList directly because the list's adapter was built from
			// this same list in updateFLinkVideoView.
			FlinkvideoRst.Rcmd rcmd = flinkvideoRst.rcmds.rcmdList.get(position);
			VideoPlayerMessage msg = new VideoPlayerMessage();
			msg.what = VideoPlayerMessage.MESSGAE_OPEN_RELEATED;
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
	
	/**
	 * Tab adapters built by updateData; only the one that matches the current video mode is
	 * created for each video.
	 */
	private ShortModeAdapter shortModeAdapter;

	/**
	 * Loading quote shown on the buffering layer; refushLoadingWord picks it and word_name from
	 * two string arrays with one random index.
	 */
	private String word = null;
	private String word_name = null;

	/**
	 * Page last picked in the full-screen rule series grid; a page response refreshes the item
	 * grid only when its page number matches this index.
	 */
	private int ruleSeriesPagerSelectedIndex = 0;
	//全屏规则视频剧集分页的滚动监听
	private EnhanceHorizontalScrollView.OnScrollListener fullRuletabScrollListener = new EnhanceHorizontalScrollView.OnScrollListener() {
		// A fling keeps the controls up by removing the pending auto-hide; any other scroll state
		// posts it again after controlAutoHideTime.
		@Override
		public void onScrollStateChanged(HorizontalScrollView view, int scrollState) {
			L.v(TAG, "fullRuletabScrollListener onScrollStateChanged");
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
			} else {
				mHandler.postDelayed(hideFullScreenLayoutRunnable, controlAutoHideTime);
			}
			
		}
		@Override
		public void onScroll(int scrollX) {
		}
	};
	/**
	 * Horizontal scroller around the series page tabs; updateSeriesView attaches
	 * fullRuletabScrollListener to it.
	 */
	private EnhanceHorizontalScrollView fullRuleSeriesPagerHorizontalSV;

	/**
	 * 全屏规则类视频非剧集的点击事件
	 */
	private AdapterView.OnItemClickListener fullUnRuleItemClickListener = new AdapterView.OnItemClickListener() {
		// Changes episode only when the tapped item's cid differs from the adapter's current cid,
		// so tapping the episode that is playing does nothing.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (isBuffering()) {
				return;
			}
			DramaRst.Cnt cnt = (DramaRst.Cnt) unRuleSeriesItemAdapter.getItem(position);
			if (FoneUtil.isNetOkWithToast(FonePlayerActivity.this) && !FoneUtil.getCIdByUrl(cnt.url).equals(unRuleSeriesItemAdapter.getCid())) {
				// 更换视频
				VideoPlayerMessage msg = new VideoPlayerMessage();
				msg.what = VideoPlayerMessage.MESSGAE_CHANGE_VIDEO;
				msg.obj = new ChangeVideoEvent(cnt.url, false,true, false);
				EventBus.getDefault().post(msg);
				hideFullRightLayout();
			}
		}
	};
	
	/**
	 * On a tab change it hides the keyboard and shows the offline toast when the network is down;
	 * the returned value is not used.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			FoneUtil.hideInputMethod(FonePlayerActivity.this);
			FoneUtil.isNetOkWithToast(FonePlayerActivity.this);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 联动列表全屏滚动监听器
	 */
	private AbsListView.OnScrollListener fullLinkScrollListener = new AbsListView.OnScrollListener() {

		// Touch scrolling and flinging remove the pending auto-hide; the idle state posts it
		// again, so the panel stays up while the user scrolls.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			L.v(TAG, "fullLinkScrollListener onScrollStateChanged");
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
	/**
	 * Set by onNewIntent so the following onRestart skips its resume logic, because handNewIntent
	 * has already started the new video.
	 */
	private boolean hasNewIntent = false;


	/**
	 * Full-screen recommend adapter; created the first time recommendation data exists and then
	 * fed new data through setData.
	 */
	private FullVideoRelatedAdapter fvrAdapter;

	/**
	 * Adapter of the older local recommend request, built from RcmdRst data.
	 */
	private LocalVideoRelatedAdapter lvrAdapter;

	/**
	 * Posted to auto-hide the portrait controls. FONE_PLAYER_MSG_PLAYER_PLAY_COMPLETION removes it so
	 * the controls stay up after completion.
	 */
	private Runnable hideSmallControlViewRun = new Runnable() {
		@Override
		public void run() {
			// Hides the portrait controls; FONE_PLAYER_MSG_PLAYER_PLAY_COMPLETION removes it so
			// the controls stay up after the end.
			showOrHideSmallControlView(false);
		}
	};

	/**
	 * Progress poller. Each PREPARED stops any earlier one and starts a fresh one; onStop
	 * interrupts it and drops the reference.
	 */
	private SeekBarThread	mSeekBarThread;
	
	/**
	 * Hides the volume, brightness and seek overlay. Gestures remove it while they run and post it
	 * 3 s after they end.
	 */
	private Runnable hideGenstureLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			genstureLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Posted after controlAutoHideTime by sendHidePlayerControlLayoutHander and the gesture
	 * handlers, and removed while the user scrolls a list or drags.
	 */
	private Runnable hideFullScreenLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			hideFullScreenLayout();
		}
	};

	/**
	 * Time of the last back press; a press within 1000 ms of it is ignored, and still moves this
	 * time forward.
	 */
	private long backClickTiem = 0L;



	/**
	 * Builds both listeners. mClickListener is a switch on the view id, and the whole switch is
	 * skipped while isAddingCache is true.
	 */
	private void initClickListener() {
		mClickListener = new View.OnClickListener() {
			// Debounce for the cache button alone: taps less than 1000 ms apart are dropped.
			private long lastCacheButtonClickTime = 0;

			@Override
			public void onClick(View v) {
				// While a series cache job runs no button reacts, so the picker's ticks cannot
				// change while the job reads them.
				if (!isAddingCache) {
					switch (v.getId()) {
						case R.id.player_back_full:
						case R.id.player_back:
							// Every branch that keeps the controls visible restarts the auto-hide
							// timer first.
							sendHidePlayerControlLayoutHander();
							onBackPressed();
							break;
						case R.id.full_player_menu:
							// The more menu cannot open while buffering, and is never shown while
							// casting.
							if (!buffering) {
								sendHidePlayerControlLayoutHander();
								if (playerAdapter != null && playerAdapter.isAirOneMode()) {
									// 投射模式下不显示更多菜单
								} else {
									if (moreMenuLayout.getVisibility() == View.VISIBLE) {
										hideMoreMenu();
									} else {
										showMoreMenu();
									}
								}
							}
							break;
						case R.id.player_full_airone://投射设备
							// Casting needs a loaded video: local videos pass, others must not be
							// offline, and isVideoOutLineWithToast shows the toast when they are.
							if (!buffering && !isOpening()) {
								// 视频是下线视频, 且不是互联点播，则弹窗提示
								if (playerAdapter == null || playerAdapter.getVideoMode() == VideoMode.LOCAL
										|| !isVideoOutLineWithToast()) {
									// Casting goes to landscape with reverse off, so the sensor
									// listener stays disabled.
									changeOrientation(true, false);
									sendHidePlayerControlLayoutHander();
									showAironeDevicesWindow();
								}
							}
							break;

						case R.id.full_player_definition:
							if (!buffering && !isOpening()) {
								showDefinitionWindow(v);
							}
							break;

						case R.id.full_player_play_pause:
						case R.id.play_small:
							if (!buffering && !isOpening()) {
								// Taps within one second of the last accepted one are dropped, so
								// a quick double tap does not pause and resume at once.
								if (System.currentTimeMillis() - lastClickPlayBtTime >= 1000) {
									lastClickPlayBtTime = System.currentTimeMillis();
									sendHidePlayerControlLayoutHander();
									play();
								}
							}
							break;

						case R.id.full_player_next:
							if (!buffering && !isOpening()) {
								next();
							}
							break;

						case R.id.player_share:
							if (!isOpening()) {
								Reporter.logEvent(-1610612695);
								// 视频是下线视频, 且不是互联点播，则弹窗提示
								if (!isVideoOutLine())
									showSharePopwindow();
							}
							break;

						case R.id.player_collection:
							if (!isOpening()) {
								// Offline videos get no favourite change; otherwise the detail's
								// favourite URL is toggled with a toast.
								if (isVideoOutLine())
									return;
								Reporter.logEvent(-1610612679);
								String furl = playerAdapter.getVideoDetail().furl.url;
								doCollection(furl, true);
							}

							break;

						case R.id.h5_bg:
							go3rdPlayer();
							break;

						case R.id.player_full_lock:
							sendHidePlayerControlLayoutHander();
							// Locking hides the bars and right column, closes the more menu and
							// pins landscape with the sensor listener off; unlocking shows the
							// controls again.
							lock = !lock;
							btLock.setBackgroundResource(lock ? R.drawable.video_fullscreen_lock_selector : R.drawable.video_fullscreen_unlock_selector);
							if (lock) {
								mFullTitleBar.setVisibility(View.INVISIBLE);
								mFullContorlBar.setVisibility(View.INVISIBLE);
								mFullRight.setVisibility(View.INVISIBLE);
								sendHidePlayerControlLayoutHander();
								hideMoreMenu();
								changeOrientation(true, false);
							} else {
								showFullScreenLayout();
								if (mReverse) {
									changeOrientation(false, true);
								}

							}
							break;
						case R.id.player_cache:
							if (System.currentTimeMillis() - lastCacheButtonClickTime >= 1000) {
								lastCacheButtonClickTime = System.currentTimeMillis();
								if (!buffering && !isOpening()) {
									// Caching needs a cache source with btndown 1, a non-live and
									// non-offline video and a network. Series open the episode
									// picker; other videos start caching unless their cid is
									// already stored offline.
									VgdetailRst.From cacheFrom = playerAdapter.getCacheFrom();
									if (cacheFrom != null) {
										if (playerAdapter.getVideoMode() == VideoMode.LIVE) {
											return;
										}
										if (isVideoOutLineWithToast()) {
											return;
										}
										if (cacheFrom != null && cacheFrom.btndown == 1) {

											if (FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {

												if (playerAdapter.getVideoMode() == VideoMode.SERIES) {
													videoSeriesCacheLayout.setVisibility(View.VISIBLE);
													showCacheLayout();
												} else {
													// The cid from the cache source's default URL is
													// parsed as a long to look up an existing offline
													// entry.
													if (StorageModule.getInstance().getOfflineCacheFileByCID(Long.parseLong(FoneUtil.getCIdByUrl(playerAdapter.getCacheFrom().defaulturl))) != null) {
														Toast.makeText(FonePlayerActivity.this, R.string.video_already_cached, Toast.LENGTH_SHORT).show();
													} else {
														startVideoCache();
													}
												}
											}
										}
									}

								}
							}
							break;
						case R.id.full_player_select_series:
						case R.id.full_player_recommend:
							if (!isOpening()) {
								sendHidePlayerControlLayoutHander();
								// Passes the button id, so the panel can tell a tab switch from a
								// second tap on the same button.
								showOrHideSeriesAndRecommendLayout(v.getId());
							}

							break;

						case R.id.player_form_layout:
							// The source window needs at least one source in the loaded detail;
							// without one the tap does nothing.
							if (!isOpening() && playerAdapter.getVideoDetail() != null && playerAdapter.getVideoDetail().froms != null && playerAdapter.getVideoDetail().froms.fromList != null
									&& playerAdapter.getVideoDetail().froms.fromList.size() > 0) {
								showFromWindow();
							}
							break;
						// OK in the episode picker runs the same checks as a single-video cache
						// request.
						case R.id.video_series_cache_button_ok:
							startVideoCache();
							break;
						// declaration_sure comes from the legal notice dialog, which is given this
						// listener; confirming it adds the cache.
						case R.id.declaration_sure:
							addCache();
							break;
						case R.id.video_series_cache_button_cancel:
							// Cancel only hides the picker; ticked episodes and the count are kept
							// for the next time it opens.
							videoSeriesCacheLayout.setVisibility(View.GONE);
							break;
						case R.id.videoSV:
							if (!buffering && !isOpening()) {
								sendHidePlayerControlLayoutHander();
								// btPlay's visibility is used as the shown/hidden state of the
								// portrait controls; showing them also schedules the auto-hide.
								if (btPlay.getVisibility() == View.VISIBLE) {
									showOrHideSmallControlView(false);
									mHandler.removeCallbacks(hideSmallControlViewRun);
								} else {
									showOrHideSmallControlView(true);
									mHandler.postDelayed(hideSmallControlViewRun, controlAutoHideTime);
								}
							}
							break;
						default:
							break;
					}
				}
			}

		};

		mMenuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the controls up while a menu is in use.
				sendHidePlayerControlLayoutHander();
				// The tapped entry gets the accent colour and every other entry turns white, so
				// exactly one entry stays highlighted.
				for (TextView item : moreMenuItems) {
					if (v.getId() == item.getId()) {
						item.setTextColor(getResources().getColor(R.color.video_info_tab_line));
					} else {
						item.setTextColor(Color.WHITE);
					}
				}
				showSecondMenu(v);
			}
		};
	}

	/**
	 * synchronized because the cache button and the picker's OK button both reach here. Order of
	 * checks: network, then an unpaid fee video (which starts the purchase), then the storage
	 * limit, then at least one ticked episode for series. Passing them leads to the legal notice,
	 * whose confirm calls addCache.
	 */
	protected synchronized void startVideoCache() {
		if (FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {
			if (playerAdapter.isFeeVideo() && !playerAdapter.isPayed()) {
				playerAdapter.sendBuyFeeVideoMessage();
			} else if (SystemUtil.getInstance().isUpperLimitSpace()) {
				FoneUtil.showToast(mContext, "存储空间不足，请进行清理");
			} else {
				if (playerAdapter.getVideoMode() == VideoMode.SERIES) {
					if (cacheSelectedNumber > 0) {
						showCacheNLegalNoticeDialog();
					} else {
						Toast.makeText(FonePlayerActivity.this, R.string.no_select_content, Toast.LENGTH_SHORT).show();
					}
				} else {
					showCacheNLegalNoticeDialog();
				}
			}

		}
	}


	/**
	 * Builds the legal notice with the cache declaration text and wires its buttons to
	 * mClickListener, whose declaration_sure case calls addCache; the flag keeps a second dialog
	 * from being built.
	 */
	private void showCacheNLegalNoticeDialog() {
		if (!isShowingCacheLegalNotice) {
			isShowingCacheLegalNotice = true;
			LegalNoticeDialog dialog = new LegalNoticeDialog(this, FoneUtil.getDeclaration(this, "cache_legal_notice"));
			dialog.setListener(mClickListener);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					isShowingCacheLegalNotice = false;
				}
			});
		}

	}

	/**
	 * Picks a new loading quote and restarts the auto-hide, then asks the adapter for the next
	 * item. Local playback is stopped and the surface hidden first, but the local player is left
	 * alone while casting. Progress is reset and an open right panel slides out.
	 */
	private void next() {
		refushLoadingWord();
		sendHidePlayerControlLayoutHander();
		if (playerAdapter != null) {

			// With no next item only a toast is shown and playback goes on.
			boolean hasNext = playerAdapter.hasNext();
			if (!hasNext) {
				Toast.makeText(FonePlayerActivity.this, R.string.player_no_next, Toast.LENGTH_SHORT).show();
			} else {
				if (!playerAdapter.isAirOneMode()) {
					playerAdapter.stop();
					playerAdapter.release();
					videoSurface.setVisibility(View.INVISIBLE);
				}
				hideMoreMenu();
				playerAdapter.next();
				resetProgressView();

				if (mFullRightSeriesRecommend.getVisibility() == View.VISIBLE) {
					mFullRightSeriesRecommend.setVisibility(View.GONE);
					mFullRightLayout.startAnimation(mRightOutAnim);
				}

			}
		}
	}

	/**
	 * Offered only for local (non-cast) play with play info that has more than one definition. The
	 * window is built once; later calls only refresh its list and toggle it.
	 */
	private void showDefinitionWindow(View v) {
		sendHidePlayerControlLayoutHander();
		if (playerAdapter != null && !playerAdapter.isAirOneMode()
				&& playerAdapter.getPlaRst() != null
				&& playerAdapter.getPlaRst().cnt.dfnts.dfntList.size() > 1) {

			if (definitionPopupWindow == null) {
				definitionPopupWindow = new VideoDefinitionPopupWindow(
						mContext, playerAdapter.getPlaRst().cnt.dfnts.dfntList,
						new VideoDefinitionPopupWindow.ItemClickCallBack() {
							@Override
							public void onItemclick(XyzplaRst.Dfnt dfnt) {
								if (playerAdapter != null
										&& playerAdapter.isPlaying()) {
									// cur 0 marks a definition other than the playing one.
									// Choosing it saves the record, stops the player and requests
									// that definition's URL, and its type t is saved as the
									// default for later videos.
									if (dfnt.cur == 0) {
										playerAdapter.savePlayRecord();
										playerAdapter.stop();
										playerAdapter.release();
										videoSurface
												.setVisibility(View.INVISIBLE);
										requestVideoPlayUrl(dfnt.url, "1",
												false);
										SharedPreferenceModule
												.getInstance()
												.setString(DEFINITION_KEY,
														dfnt.t + "");
										updateDefinition(dfnt.t);
										if (definitionPopupWindow != null) {
											definitionPopupWindow.dismiss();
										}
									}
								}
							}
						});
			} else {
				definitionPopupWindow.setDfntList(playerAdapter.getPlaRst().cnt.dfnts.dfntList);
			}

			// 判断是否显示中
			if (definitionPopupWindow.isShowing()) {
				definitionPopupWindow.dismiss();
			} else {
				definitionPopupWindow.show(v);
			}
		}
	}


	/**
	 * Built once per video with the detail's sources; later calls only toggle it. Picking a
	 * different position stops the player, sets isChangeFrom so surfaceDestroyed skips saving the
	 * record, and hands the new source to the adapter.
	 */
	private void showFromWindow() {
		if (fromWindow == null) {
			fromWindow = new VideoFromPopupWindow(
					ApplicationManage.getAplicationManageInstance(),
					playerAdapter.getCurrentFrom(),
					playerAdapter.getVideoDetail().froms.fromList,
					new VideoFromPopupWindow.ItemClickCallBack() {
						@Override
						public void onItemclick(VgdetailRst.From from, int position) {
							fromWindow.dismiss();
							if (FoneUtil
									.isNetOkWithToast(FonePlayerActivity.this)) {
								// Picking the source already in use does nothing.
								if (currentFromIndex != position) {
									currentFromIndex = position;

									if (playerAdapter != null) {
										playerAdapter.stop();
										playerAdapter.release();
									}
									isChangeFrom = true;
									videoSurface.setVisibility(View.INVISIBLE);
									playerAdapter.setCurrentFrom(from);
									fromWindow.setCurrentFrom(from);

									L.v("FonePlayerActivity", "from = " + from.from);

								}
							}
						}

					});
			// Anchored to the portrait title bar.
			fromWindow.show(mTitlebarSmall);
		} else {
			if (fromWindow.isShowing()) {
				fromWindow.dismiss();
			} else {
				fromWindow.show(mTitlebarSmall);
			}
		}
	}

    /**
     * Series: a worker thread turns every ticked episode of cacheRst into an OfflineCache, unticks
     * it and adds the list. Single videos build one entry from the current source at once. Both
     * paths then add the video to favourites when it is not one already.
     */
    private void addCache() {
        L.v("FonePlayerActivity", "start add cache --- " + System.currentTimeMillis());
        // 加缓存
        VgdetailRst.From cacheFrom = playerAdapter.getCacheFrom();
        if (cacheFrom != null) {
            if (playerAdapter.getVideoMode() == VideoMode.SERIES) {// 如果是电视剧则把选择的集数解析出来
                // The spinner shows and both pickers hide while the list is built; isAddingCache
                // blocks clicks and back until a result arrives.
                cacheProgress.setVisibility(View.VISIBLE);
                videoSeriesCacheRuleLayout.setVisibility(View.GONE);
                videoSeriesCacheUnRuleLayout.setVisibility(View.GONE);
                isAddingCache = true;
                // The list is built on a worker thread; results come back through mHandler posts
                // and the 501 and 502 events.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        List<OfflineCache> dramaTmpData = null;
                        OfflineCache itemBean = null;
                        if (cacheRst != null && cacheRst.cntsList != null
                                && cacheRst.cntsList.size() > 0) {
                            dramaTmpData = new ArrayList<OfflineCache>();

                            for (DramaRst.Cnts cnts : cacheRst.cntsList) {
                                if (cnts.cntList != null && cnts.cntList.size() > 0) {
                                    for (DramaRst.Cnt cnt : cnts.cntList) {
                                        if (cnt.isChecked) {
                                            itemBean = new OfflineCache();
                                            itemBean.setCacheContentType(cacheRst.favtyp);
                                            itemBean.setCacheName(cacheRst.name);
                                            itemBean.setSortIndex(cnt.idx);
                                            // The report page is 42 only when comeFrom is 42, and
                                            // 50 for every other launch.
                                            if (comeFrom == 42) {
                                                itemBean.setCacheReportPage(42);
                                            } else {
                                                itemBean.setCacheReportPage(50);
                                            }
                                            itemBean.setCacheFromPage(1);
                                            // The episode that is playing now is flagged as detail
                                            // play by comparing its cid with the cid of the play
                                            // URL.
                                            if (FoneUtil.getCIdByUrl(cnt.url).equals(
                                                    FoneUtil.getCIdByUrl((playerAdapter
                                                            .getXyzPlayUrl())))) {
                                                itemBean.setCacheIsDetailPlay(true);
                                            }
                                            // favtyp 2 and 3 wrap the episode name as 第…集, favtyp
                                            // 4 keeps the name as it is, and other types leave the
                                            // episode text unset.
                                            if (cacheRst.favtyp == 3
                                                    || cacheRst.favtyp == 2) {
                                                itemBean.setCacheEpisodeNum("第" + cnt.name + "集");
                                            } else if (cacheRst.favtyp == 4) {
                                                itemBean.setCacheEpisodeNum(cnt.name);
                                            }
                                            itemBean.setCacheXYZPlayUrl(cnt.url);
                                            if (!TextUtils.isEmpty(cnt.pic)) {
                                                itemBean.setCacheImageUrl(cacheRst.shost
                                                        + FoneUtil.formatUrl(cnt.pic));
                                            }

                                            String dramaUrl = cacheFrom.dramaurl;
                                            // Only drama URLs that begin with "[host]/player" are
                                            // kept, cut after "]/player" (index 5 plus 8):
                                            // "[host]/player/drama?x" is stored as "/drama?x".
                                            if (dramaUrl.startsWith("[host]/player")) {
                                                String url = dramaUrl.substring(dramaUrl
                                                        .indexOf("]/player") + 8);
                                                itemBean.setCacheDramaUrl(url);
                                            }

                                            NetCollectionActivity.formatIDS(itemBean, cnt.url);// 格式化id
                                            itemBean.setCacheSourceName(playerAdapter
                                                    .getCacheFrom().from);
                                            itemBean.setCacheFromPage(1);
                                            itemBean.setCacheSourceImageUrl(playerAdapter
                                                    .getCacheFrom().logo);
                                            itemBean.setCacheOutUrl(playerAdapter.getCacheFrom().ourl);
                                            dramaTmpData.add(itemBean);
                                            // Unticking here leaves the picker clean when it is
                                            // shown again.
                                            cnt.isChecked = false;
                                        }
                                    }
                                }
                            }

                            // Only a non-empty list is submitted and followed by the callbacks
                            // below.
                            if (dramaTmpData.size() > 0) {
                                cacheProgress.setVisibility(View.VISIBLE);
                                L.v("FonePlayerActivity", "addCacheList time = " + System.currentTimeMillis());
                                StorageModule.getInstance().addCacheList(dramaTmpData);
                                // 5秒后提示添加成功
                                mHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Fallback after 5 s: success is shown only if no 501 or
                                        // 502 event has cleared isAddingCache in the meantime, so
                                        // only one of the paths reports.
                                        if (isAddingCache) {
                                            isAddingCache = false;
                                            addCacheSuccess();
                                        }
                                    }
                                }, 5000);
                                // The favourite check runs on the main thread; a non-numeric video
                                // id skips it.
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            int videoId = Integer.valueOf(FoneUtil
                                                    .getVideoIdByUrl(playerAdapter.getVideoDetail().furl.url));
                                            if (!StorageModule.getInstance().isFavourite(videoId)) {
                                                doCollection(playerAdapter.getVideoDetail().furl.url, false);
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }).start();
            } else {
                // Single video: the sort index is the numeric video id from the source's default
                // URL, and the storage path is set at once.
                OfflineCache itemBean = new OfflineCache();
                itemBean.setCacheContentType(cacheFrom.favtyp);
                itemBean.setCacheName(playerAdapter.getVideoDetail().name);
                itemBean.setSortIndex(Integer.valueOf(FoneUtil.getVideoIdByUrl(cacheFrom.defaulturl)));
                itemBean.setCacheXYZPlayUrl(cacheFrom.defaulturl);
                if (comeFrom == 42) {
                    itemBean.setCacheReportPage(42);
                } else {
                    itemBean.setCacheReportPage(50);
                }
                itemBean.setCacheIsDetailPlay(true);
                itemBean.setCacheStoragePath(SystemUtil.getInstance().getOfflineCachePath());
                itemBean.setCacheSourceName(playerAdapter.getCacheFrom().from);
                itemBean.setCacheSourceImageUrl(playerAdapter.getCacheFrom().logo);
                itemBean.setCacheOutUrl(playerAdapter.getCacheFrom().ourl);
                itemBean.setCacheFromPage(1);
                if (!TextUtils.isEmpty(playerAdapter.getVideoDetail().pic)) {
                    itemBean.setCacheImageUrl(playerAdapter.getVideoDetail().shost
                            + FoneUtil.formatUrl(playerAdapter.getVideoDetail().pic));
                }
                NetCollectionActivity.formatIDS(itemBean, cacheFrom.defaulturl);
                // Added at once and confirmed at once, without waiting for a cache event.
                StorageModule.getInstance().addCache(itemBean);
                Toast.makeText(this, R.string.add_offline_cache_success,
                        Toast.LENGTH_SHORT).show();
                try {
                    int videoId = Integer.valueOf(FoneUtil.getVideoIdByUrl(playerAdapter.getVideoDetail().furl.url));
                    if (!StorageModule.getInstance().isFavourite(videoId)) {
                        doCollection(playerAdapter.getVideoDetail().furl.url, false);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets the tick count and the OK label, hides the picker, and refreshes whichever cache
     * adapter matches the first page's showtyp (0 grid, else list) so new cache states show.
     */
    private void addCacheSuccess() {
        cacheProgress.setVisibility(View.GONE);

        cacheSelectedNumber = 0;
        updateStartCacheButton();
        Toast.makeText(this, R.string.add_offline_cache_success, Toast.LENGTH_SHORT).show();

        videoSeriesCacheLayout.setVisibility(View.GONE);
        if (cacheRst.cntsList.get(0).showtyp == 0) {
            ruleGridSeriesCacheItemAdapter.notifyDataSetChanged();
        } else {
            unRuleSeriesCacheItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 展示播放器分享窗口
     */
    private void showSharePopwindow() {
        // 播放器界面的分享窗口创建。。。
        sharePopwindow = new SelectSharePopwindow(this, infoLayout.getHeight(),
                infoLayout.getWidth(), new ISNSShareManager.ShareStateListener() {

            @Override
            public void shareAction(int type, String msg) {
                // 点击分享后要做的操作
            }

            @Override
            public void onUserInfoComplete(SNSUserInfo snsUserInfo) {
                // 用户信息获取成功
            }
        });

        // Share data comes from the current source and detail: the title twice, the cid as
        // countID, and weibourl and the picture with their host tokens filled in.
        ShareInfo info = new ShareInfo(5);
        String share_word_prefix = getResources().getString(R.string.select_share_word_prefix);
        String share_link_address = getResources()
                .getString(R.string.select_share_link_address);
        info.title = playerAdapter.getVideoName();
        info.titleUrl = share_link_address;
        // countID is the cid of the current source's default URL, turned into a number by
        // String2Integer.
        info.countID = FoneUtil.String2Integer(FoneUtil.getCIdByUrl((playerAdapter.getCurrentFrom().defaulturl)));
        info.comeFrom = 2;
        info.text = share_word_prefix + playerAdapter.getVideoName();
        // "[host]" in weibourl is replaced with the detail's host, and "[shost]" in the picture
        // with the detail's shost below.
        info.videoUrl = playerAdapter.getCurrentFrom().weibourl.replace("[host]", playerAdapter.getVideoDetail().host);
        L.v("info.videoUrl", info.videoUrl);
        if (!TextUtils.isEmpty(playerAdapter.getVideoDetail().pic)) {
            info.imageUrl = playerAdapter.getVideoDetail().pic.replace("[shost]", playerAdapter.getVideoDetail().shost);
        }
        info.site = "100tv";
        info.siteUrl = share_link_address;
        // 显示分享窗口
        sharePopwindow.show(infoLayout, info);

    }

    /**
     * Called when going to landscape, so the share window does not stay over the full-screen
     * player.
     */
    private void hideSharePopWindow() {
        // 判断是否需要关闭 popwindow
        if (sharePopwindow != null) {
            sharePopwindow.dismiss();
        }
    }

    /**
     * The first call requests the episode list for caching; later calls reuse cacheRst, select the
     * first page again and show grid or list according to the first page's showtyp (0 is grid).
     */
    protected void showCacheLayout() {
        if (cacheRst == null) {
            String cacheUrl = playerAdapter.getCacheFrom().dramaurl;
            if (!TextUtils.isEmpty(cacheUrl)) {
                requestCacheRst(cacheUrl);
            }
            L.v("测试", "详情页请求的剧集接口------------------>" + playerAdapter.getCurrentFrom().dramaurl);
        } else {
            cacheProgress.setVisibility(View.GONE);
            if (cacheRst.cntsList.get(0).showtyp == 0) {
                videoSeriesCacheRuleLayout.setVisibility(View.VISIBLE);
                videoSeriesCacheUnRuleLayout.setVisibility(View.GONE);
                if (videoSeriesCachePagerAdapter == null) {
                    for (DramaRst.Cnts cnts : cacheRst.cntsList) {
                        cnts.isChecked = false;
                    }
                    // Only the first page is marked selected after all pages were cleared.
                    cacheRst.cntsList.get(0).isChecked = true;
                    videoSeriesCachePagerAdapter = new GridSeriesTabItemAdapter(cacheRst.cntsList, true);
                    videoSeriesCachePager.setAdapter(videoSeriesCachePagerAdapter);
                } else {
                    for (DramaRst.Cnts cnts : cacheRst.cntsList) {
                        cnts.isChecked = false;
                    }
                    cacheRst.cntsList.get(0).isChecked = true;
                    videoSeriesCachePagerAdapter.setData(cacheRst.cntsList);
                }

                if (ruleGridSeriesCacheItemAdapter != null) {
                    ruleGridSeriesCacheItemAdapter.setData(cacheRst.cntsList.get(0).cntList);
                } else {
                    ruleGridSeriesCacheItemAdapter = new RuleGridCacheItemAdapter(cacheRst.cntsList.get(0).cntList);
                    ruleVideoSeriesCacheGridView.setAdapter(ruleGridSeriesCacheItemAdapter);
                }
            } else {
                videoSeriesCacheRuleLayout.setVisibility(View.GONE);
                videoSeriesCacheUnRuleLayout.setVisibility(View.VISIBLE);
                if (unRuleSeriesCacheItemAdapter == null) {
                    unRuleSeriesCacheItemAdapter = new UnRuleListCacheItemAdapter(cacheRst.cntsList.get(0).cntList);
                    unRuleVideoSeriesCacheList.setAdapter(unRuleSeriesCacheItemAdapter);
                } else {
                    unRuleSeriesCacheItemAdapter.setData(cacheRst.cntsList.get(0).cntList);
                }
            }
        }
    }

    /**
     * Used for the first list and for later pages. When cacheRst exists, the response's page at
     * the first index with episodes is copied into cacheRst and shown, then it returns; otherwise
     * the response becomes cacheRst and the picker views and listeners are built.
     */
    private void requestCacheRst(String url) {
        cacheProgress.setVisibility(View.VISIBLE);
        Request.getInstance().drama(FoneUtil.handleUrl(url),
                new Callback<DramaRst>() {

                    @Override
                    public void onSuccess(DramaRst t) {
                        cacheProgress.setVisibility(View.GONE);
                        if (t != null && t.result == 0) {
                            if (cacheRst != null) {
                                // Pages are walked in order and the loop stops after the first one
                                // the response filled.
                                for (int i = 0; i < cacheRst.cntsList.size(); i++) {
                                    Cnts cnts = cacheRst.cntsList.get(i);
                                    if (t == null || t.cntsList == null
                                            || t.cntsList.get(i).cntList == null
                                            || t.cntsList.get(i).cntList
                                                    .size() == 0) {
                                        continue;
                                    }
                                    cnts.cntList = t.cntsList.get(i).cntList;
                                    if (cnts.showtyp == 0) {
                                        videoSeriesCacheRuleLayout
                                                .setVisibility(View.VISIBLE);
                                        videoSeriesCacheUnRuleLayout
                                                .setVisibility(View.GONE);
                                        ruleGridSeriesCacheItemAdapter
                                                .setData(cnts.cntList);
                                    } else {
                                        videoSeriesCacheRuleLayout
                                                .setVisibility(View.GONE);
                                        videoSeriesCacheUnRuleLayout
                                                .setVisibility(View.VISIBLE);
                                        unRuleSeriesCacheItemAdapter
                                                .setData(cnts.cntList);
                                    }
                                    break;
                                }
                                return;
                            }
                            // First response: it becomes the picker's data, and its first page is
                            // shown as selected.
                            cacheRst = t;
                            if (cacheRst.cntsList.get(0).showtyp == 0) {
                                cacheRst.cntsList.get(0).isChecked = true;
                                ruleGridSeriesCacheItemAdapter = new RuleGridCacheItemAdapter(
                                        cacheRst.cntsList.get(0).cntList);
                                ruleVideoSeriesCacheGridView
                                        .setAdapter(ruleGridSeriesCacheItemAdapter);
                                videoSeriesCachePagerAdapter = new GridSeriesTabItemAdapter(
                                        cacheRst.cntsList, false);
                                videoSeriesCachePager
                                        .setAdapter(videoSeriesCachePagerAdapter);
                                refreshCacheTabView();
                                videoSeriesCacheRuleLayout
                                        .setVisibility(View.VISIBLE);
                                videoSeriesCacheUnRuleLayout
                                        .setVisibility(View.GONE);
                                videoSeriesCachePager
                                        .setOnItemClickListener(new OnItemClickListener() {

                                            @Override
                                            public void onItemClick(
                                                    AdapterView<?> parent,
                                                    View view, int position,
                                                    long id) {
                                                // Switching to another page marks it as the only
                                                // selected one; a page without episodes hides the
                                                // grid and requests that page's URL.
                                                Cnts cnts = cacheRst.cntsList
                                                        .get(position);
                                                if (cnts.isChecked != true) {
                                                    for (Cnts cs : cacheRst.cntsList) {
                                                        cs.isChecked = false;
                                                    }
                                                    cnts.isChecked = true;
                                                    videoSeriesCachePagerAdapter
                                                            .notifyDataSetChanged();
                                                    if (cnts.cntList != null
                                                            && cnts.cntList
                                                                    .size() != 0) {
                                                        ruleGridSeriesCacheItemAdapter
                                                                .setData(cnts.cntList);
                                                    } else {
                                                        videoSeriesCacheRuleLayout
                                                                .setVisibility(View.GONE);
                                                        cacheProgress
                                                                .setVisibility(View.VISIBLE);
                                                        requestCacheRst(cnts.url);
                                                    }
                                                }
                                            }

                                        });

                                ruleVideoSeriesCacheGridView
                                        .setOnItemClickListener(new OnItemClickListener() {

                                            @Override
                                            public void onItemClick(
                                                    AdapterView<?> parent,
                                                    View view, int position,
                                                    long id) {

                                                Cnt cnt = (Cnt) ruleGridSeriesCacheItemAdapter
                                                        .getItem(position);
                                                // Unticking always works and keeps the count at 0 or
                                                // more; ticking works only for episodes whose
                                                // cacheState is -1.
                                                if (cnt.isChecked) {
                                                    cnt.isChecked = false;
                                                    cacheSelectedNumber--;
                                                    if (cacheSelectedNumber < 0) {
                                                        cacheSelectedNumber = 0;
                                                    }
                                                    updateStartCacheButton();
                                                } else {
                                                    if (cnt.cacheState != -1) {
                                                        return;
                                                    }
                                                    cnt.isChecked = true;
                                                    cacheSelectedNumber++;
                                                    updateStartCacheButton();
                                                }
                                                ruleGridSeriesCacheItemAdapter
                                                        .notifyDataSetChanged();
                                            }

                                        });
                            } else {
                                unRuleSeriesCacheItemAdapter = new UnRuleListCacheItemAdapter(
                                        cacheRst.cntsList.get(0).cntList);
                                unRuleVideoSeriesCacheList
                                        .setAdapter(unRuleSeriesCacheItemAdapter);
                                unRuleVideoSeriesCacheList
                                        .setOnItemClickListener(new OnItemClickListener() {

                                            @Override
                                            public void onItemClick(
                                                    AdapterView<?> parent,
                                                    View view, int position,
                                                    long id) {
                                                Cnt cnt = (Cnt) unRuleSeriesCacheItemAdapter
                                                        .getItem(position);
                                                if (cnt.isChecked) {
                                                    cnt.isChecked = false;
                                                    cacheSelectedNumber--;
                                                    if (cacheSelectedNumber < 0) {
                                                        cacheSelectedNumber = 0;
                                                    }
                                                    updateStartCacheButton();
                                                } else {
                                                    if (cnt.cacheState != -1) {
                                                        return;
                                                    }
                                                    cnt.isChecked = true;
                                                    cacheSelectedNumber++;
                                                    updateStartCacheButton();
                                                }
                                                unRuleSeriesCacheItemAdapter
                                                        .notifyDataSetChanged();
                                            }

                                        });
                                videoSeriesCacheRuleLayout
                                        .setVisibility(View.GONE);
                                videoSeriesCacheUnRuleLayout
                                        .setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A bad result shows the cannot-cache toast; the server message is
                            // logged only when a response exists.
                            if (t != null)
                                L.v("FonePlayerActivity",
                                        "request cache series : "
                                                + t.error.errormsg);
                            Toast.makeText(FonePlayerActivity.this,
                                    R.string.video_cannot_cache,
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Error error) {
                        cacheProgress.setVisibility(View.GONE);
                        // Network errors stay silent; 404 shows the offline toast and other
                        // statuses are only logged.
                        if (!error.isNetworkError()) {
                            if (error.getStatus() == 404) {
                                Toast.makeText(mContext,
                                        R.string.video_outline_text,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                L.v("FonePlayerActivity", "请求缓存剧集error"
                                        + error.getReason());
                            }
                        }
                    }

                });

    }

    /**
     * With 3 ticked episodes the label reads the OK text followed by "(3)" in the accent colour;
     * with none it goes back to the plain text and normal colour.
     */
    private void updateStartCacheButton() {
        if (cacheSelectedNumber == 0) {
            videoSeriesCacheOk.setText(R.string.player_video_series_cache_ok);
            videoSeriesCacheOk.setTextColor(getResources().getColor(R.color.tv_normal));
        } else {
            videoSeriesCacheOk.setText(getString(R.string.player_video_series_cache_ok) + "(" + cacheSelectedNumber + ")");
            videoSeriesCacheOk.setTextColor(getResources().getColor(R.color.video_info_tab_line));
        }
    }


    /**
     * Opening the menu resets every entry to white, so no earlier highlight remains.
     */
    protected void showMoreMenu() {
        if (moreMenuLayout.getVisibility() != View.VISIBLE) {
            moreMenuLayout.setVisibility(View.VISIBLE);
            fullMore.setBackgroundResource(R.drawable.detail_icon_play_more_click);
            for (TextView view : moreMenuItems) {
                view.setTextColor(0xFFFFFFFF);
            }
        }
    }

    /**
     * Any open second menu is dismissed first, because it is anchored to an entry of this menu.
     */
    private void hideMoreMenu() {
        if (moreMenuLayout.getVisibility() == View.VISIBLE) {
            hideSecondMenu();
            moreMenuLayout.setVisibility(View.INVISIBLE);
            fullMore.setBackgroundResource(R.drawable.detail_icon_play_more);
        }
    }


    /**
     * Builds the popup for the tapped entry. Track and subtitle need a decoder role other than 1,
     * speed and 3D need role 2; otherwise the menu closes and the switch-to-software-decoder
     * dialog is offered. Only local videos list real tracks or subtitles.
     */
    private void showSecondMenu(View v) {
        hideSecondMenu();
        LayoutInflater inflater = LayoutInflater.from(this);
        View popContent = null;
        switch (v.getId()) {
            case R.id.video_full_track: {
                if (playerAdapter != null) {
                    if (playerAdapter.getPlayerDecoderRole() == 1) {
                        L.v("FonePlayerActivity", "硬解码不支持音轨！");
                        hideMoreMenu();
                        showChangeSwDecoderDialog(getString(R.string.video_fullscreen_track) + getString(R.string.dialog_switch_swdecoder_messgae));
                        return;
                    }
                    int audioCount = playerAdapter.getAudioChannelCount();
                    List<String> audioChannels = new ArrayList<String>();
                    // Non-local videos always show a single "nothing" entry and reset the index to
                    // 0.
                    if (playerAdapter.getVideoMode() != VideoMode.LOCAL) {
                        audioChannels.add(getString(R.string.nothing));
                        currentAudioChannel = 0;
                    } else {
                        if (audioCount <= 0) {
                            audioChannels.add(getString(R.string.nothing));
                            currentAudioChannel = 0;
                        } else {
                            audioChannels = playerAdapter.getAudioChannels();
                            currentAudioChannel = playerAdapter.getCurrentAudioChannel();
                        }
                    }

                    popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                    ListView mlist = (ListView) popContent.findViewById(R.id.video_second_menu_list);
                    mlist.setAdapter(new MenuTrackAdapter(audioChannels, currentAudioChannel));
                    mlist.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            hideMoreMenu();
                            // The index changes only when the tapped entry differs and the adapter
                            // accepts the switch.
                            if (pos != currentAudioChannel && playerAdapter.setCurrentAudioChannel(pos)) {
                                currentAudioChannel = pos;
                                Toast.makeText(FonePlayerActivity.this, R.string.switch_audio_channel, Toast.LENGTH_LONG).show();
                            }
                        }

                    });
                }
                break;
            }
            case R.id.video_full_subtitle: {
                if (playerAdapter != null) {
                    if (playerAdapter.getPlayerDecoderRole() == 1) {
                        L.v("FonePlayerActivity", "硬解码不支持字幕！");
                        hideMoreMenu();
                        showChangeSwDecoderDialog(getString(R.string.video_fullscreen_subtitle) + getString(R.string.dialog_switch_swdecoder_messgae));
                        return;
                    }
                    List<String> subChannels = new ArrayList<String>();
                    int subCount = playerAdapter.getSubCount();

                    if (playerAdapter.getVideoMode() != VideoMode.LOCAL) {
                        subChannels.add(getString(R.string.nothing));
                    } else {
                        if (subCount <= 0) {
                            subChannels.add(getString(R.string.nothing));
                        } else {
                            subChannels = playerAdapter.getSubChannels();
                        }
                    }

                    popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                    ListView mlist = (ListView) popContent.findViewById(R.id.video_second_menu_list);
                    mlist.setAdapter(new MenuSubAdapter(subChannels, currentSub));
                    mlist.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                            hideMoreMenu();
                            // Subtitle switches need at least one subtitle, a different entry and
                            // the adapter's acceptance.
                            if (playerAdapter.getSubCount() > 0 && pos != currentSub && playerAdapter.setCurrentSubChannel(pos)) {
                                currentSub = pos;
                                Toast.makeText(FonePlayerActivity.this, R.string.switch_audio_channel, Toast.LENGTH_LONG).show();
                            }
                        }

                    });
                }
                break;
            }
            case R.id.video_full_hwplus: {
                popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                ListView mlist = (ListView) popContent.findViewById(R.id.video_second_menu_list);

                // Menu entry 1 is selected when the decoder role is 0, entry 0 otherwise.
                currentDecoderMode = playerAdapter.getPlayerDecoderRole() == 0 ? 1 : 0;
                mlist.setAdapter(new MenuSwithAdapter(currentDecoderMode));
                mlist.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        hideMoreMenu();
                        // Entry 0 asks for state 1 and entry 1 for state 0; a request equal to
                        // currentDecoderMode does nothing.
                        int state = pos == 0 ? 1 : 0;
                        if (playerAdapter != null && currentDecoderMode != state) {
                            playerAdapter.stop();
                            playerAdapter.release();
                            playerAdapter.updatePlayRecord2MediaInfo();
                            if (state == 0) {
                                L.v("FonePlayerActivity", "hwplus decoder start close");
                                videoSurface.setVisibility(View.INVISIBLE);
                            } else {
                                L.v("FonePlayerActivity", "hwplus decoder start open");
                                // Turning hardware plus on arms hwPlusRunable as a 15 s fallback;
                                // turning it off just hides the surface.
                                mHandler.postDelayed(hwPlusRunable, 15 * 1000);
                            }
                            playerAdapter.doSwithHwPlus(state);
                        }
                    }

                });
                break;
            }
            case R.id.video_full_speed: {
                // Live videos get no speed menu; the menu just closes.
                if (playerAdapter.isLiveVideo()) {
                    hideMoreMenu();
                    return;
                }

                if (playerAdapter.getPlayerDecoderRole() != 2) {
                    hideMoreMenu();
                    showChangeSwDecoderDialog(getString(R.string.video_fullscreen_speed) + getString(R.string.dialog_switch_swdecoder_messgae));
                    return;
                }
                popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                ListView mlist = (ListView) popContent.findViewById(R.id.video_second_menu_list);
                mlist.setAdapter(new MenuRateAdapter(playerAdapter.getCurrentRate()));
                mlist.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        hideMoreMenu();
                        // Entries are rate indexes; choosing the current one does nothing.
                        if (pos != playerAdapter.getCurrentRate()) {
                            playerAdapter.setPlayRate(pos);
                        }
                    }

                });
                break;
            }
            case R.id.video_full_3d:
                if (playerAdapter.getPlayerDecoderRole() != 2) {
                    hideMoreMenu();
                    showChangeSwDecoderDialog(getString(R.string.video_fullscreen_3d) + getString(R.string.dialog_switch_swdecoder_messgae));
                    return;
                }
                popContent = inflater.inflate(R.layout.second_menu_popwindow, null);
                ListView mlist3d = (ListView) popContent.findViewById(R.id.video_second_menu_list);
                mlist3d.setAdapter(new MenuSwithAdapter(current3D));
                mlist3d.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        hideMoreMenu();
                        // Entry 0 turns 3D on and entry 1 turns it off; current3D follows only a
                        // successful set3DState.
                        if (pos == 0) {
                            if (playerAdapter != null) {
                                if (playerAdapter.set3DState(1)) {
                                    current3D = 1;
                                }
                            }
                        } else {
                            if (playerAdapter != null) {
                                if (playerAdapter.set3DState(0)) {
                                    current3D = 0;
                                }
                            }
                        }
                    }

                });
                break;
        }
        // The popup is 80 dp wide, focusable and closes on an outside touch, which needs a
        // background to be set.
        secondWindow = new PopupWindow(popContent, ScreenUtil.dp2px(80.0f), LayoutParams.WRAP_CONTENT);
        secondWindow.setFocusable(true);
        secondWindow.setBackgroundDrawable(new BitmapDrawable());
        secondWindow.setOutsideTouchable(true);
        // The negative offsets place the popup to the left of the tapped entry with its top at the
        // entry's top.
        secondWindow.showAsDropDown(v, -v.getWidth(), -v.getHeight());
    }

    /**
     * The left button stops, releases and saves the position before switching to the software
     * decoder; the right button only closes the dialog.
     */
    private void showChangeSwDecoderDialog(String message) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this, getString(R.string.dialog_title),
                message,
                getString(R.string.dialog_switch),
                getString(R.string.dialog_cancel),
                new CustomDialogOnClickListener() {

                    @Override
                    public void onRight() {
                        playerDialog.dismiss();
                    }

                    @Override
                    public void onLeft() {
                        playerAdapter.stop();
                        playerAdapter.release();
                        playerAdapter.updatePlayRecord2MediaInfo();
                        videoSurface.setVisibility(View.INVISIBLE);
                        playerAdapter.doSwitchSwDecoder();
                    }
                });
        playerDialog = builder.create();
        playerDialog.show();
    }

    private void hideSecondMenu() {
        if (secondWindow != null && secondWindow.isShowing()) {
            secondWindow.dismiss();
        }
    }
	
	/**
	 * Hidden panel: it slides in and shows the requested tab. Visible panel: the other button
	 * switches tabs and the same button closes it.
	 */
	private void showOrHideSeriesAndRecommendLayout(int id) {
		if (mFullRightSeriesRecommend.getVisibility() == View.GONE) {
			mFullRightSeriesRecommend.setVisibility(View.VISIBLE);
			mFullRightLayout.startAnimation(mRightInAnim);
			switchSeriesOrRecommend(id);
		} else {
			if (id != seriesOrRecommendId) {
				switchSeriesOrRecommend(id);
			} else {
				hideFullRightLayout();
			}
		}
	}

	/**
	 * Both buttons go back to the normal colour at once; the panel is set GONE only when the
	 * slide-out animation ends, so it stays visible while it slides.
	 */
	private void hideFullRightLayout() {
		mFullRecommend.setTextColor(getResources().getColor(R.color.video_full_recommend_series_textcolor));
		mFullSeries.setTextColor(getResources().getColor(R.color.video_full_recommend_series_textcolor));
		
		mFullRightLayout.startAnimation(mRightOutAnim);
		mRightOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFullRightSeriesRecommend.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The series tab depends on the first page's showtyp: 0 shows the grid layout, 1 shows the
	 * shared list with the unordered adapter, and without seriesRst no series view is shown.
	 */
	private void switchSeriesOrRecommend(int id) {
		if (id == R.id.full_player_recommend) {
			// 点击推荐按钮的情况
			mFullRecommend.setTextColor(getResources().getColor(R.color.video_info_tab_line));
			mFullSeries.setTextColor(getResources().getColor(R.color.video_full_recommend_series_textcolor));
			// 显示全屏推荐ListView
			fullPlayerLinkList.setVisibility(View.VISIBLE);
			// 隐藏全屏规则剧集布局
			fullPlayerRuleSeriesLayout.setVisibility(View.GONE);
			seriesOrRecommendId = R.id.full_player_recommend;
			// Recommendations appear only once requestFullLinkVideo has stored data.
			if(flinkvideoRst!=null){
				updateFLinkVideoView();
			}
		} else {
			// 点击剧集的情况
			mFullSeries.setTextColor(getResources().getColor(R.color.video_info_tab_line));
			mFullRecommend.setTextColor(getResources().getColor(R.color.video_full_recommend_series_textcolor));
			// 显示规则gridview的剧集
			if (seriesRst != null
					&& (seriesRst.cntsList.get(0).showtyp == 0)) {
				fullPlayerRuleSeriesLayout.setVisibility(View.VISIBLE);
				fullPlayerLinkList.setVisibility(View.GONE);
			} else if (seriesRst != null
					&& seriesRst.cntsList.get(0).showtyp == 1) {
				// 显示listview的剧集,传递列表的数据给adapter做展示
				fullPlayerLinkList.setVisibility(View.VISIBLE);
				// The list view is shared with recommendations, so the unordered adapter and its
				// listeners are attached again on every switch.
				if (unRuleSeriesItemAdapter != null) {
					fullPlayerLinkList.setAdapter(unRuleSeriesItemAdapter);
				} else {
					unRuleSeriesItemAdapter = new UnRuleSeriesItemAdapter(
							seriesRst.cntsList.get(0).cntList, playerAdapter.getXyzPlayUrl());
					fullPlayerLinkList.setAdapter(unRuleSeriesItemAdapter);
				}
				fullPlayerLinkList.setOnScrollListener(fullLinkScrollListener);
				// 无序剧集的播放Item播放点击事件
				fullPlayerLinkList.setOnItemClickListener(fullUnRuleItemClickListener);
			}
			// 将位置记录下
			seriesOrRecommendId = R.id.full_player_select_series;
		}
	}

	/**
	 * Loads recommendations into the full-screen list and opens a tapped item as a local-link
	 * related video through EventBus.
	 */
	@Deprecated
	private void requestLocalLinkVideo(){
		if (playerAdapter != null) {
			Request.getInstance().rcmd(1, new com.evraren.player.client.Callback<RcmdRst>() {
				@Override
				public void onSuccess(RcmdRst t) {
					if (playerAdapter != null) {
						if (t.result == 0) {
							rcmdRst = t;
								if (lvrAdapter == null) {
									lvrAdapter = new LocalVideoRelatedAdapter(
											rcmdRst.rcmds.rcmdList, rcmdRst.shost);
								} else {
									lvrAdapter.setData(rcmdRst.shost, rcmdRst.rcmds.rcmdList);
								}
								fullPlayerLinkList.setAdapter(lvrAdapter);
								fullPlayerLinkList.setOnScrollListener(fullLinkScrollListener);
								// 设置列表每一项的点击事件
								fullPlayerLinkList
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												if (FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {
													RcmdRst.Rcmd rcmd = rcmdRst.rcmds.rcmdList
															.get(position);
													VideoPlayerMessage msg = new VideoPlayerMessage();
													msg.what = VideoPlayerMessage.MESSGAE_OPEN_RELEATED;
													msg.obj = new LinkVideoEvent(
															rcmd.vturl,
															rcmd.url,
															LinkVideoEvent.LinkVideoFrom.LOCALLINK,
															rcmd.name);
													EventBus.getDefault()
															.post(msg);
												}
											}

										});
						} else {
							L.v("FonePlayerActivity", "requestLocalLinkVideo   "
									+ t.error.errormsg);
							Toast.makeText(mContext, t.error.errormsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(com.evraren.player.client.Error error) {
					if (!error.isNetworkError()) {
						L.v("FonePlayerActivity", "requestLocalLinkVideo  onFailure  "
								+ error.getReason());
						Toast.makeText(mContext, error.getReason(),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	
	/**
	 * Creates the recommend adapter the first time data exists, or swaps new data into it, then
	 * reattaches it with the shared scroll and click listeners, since the list is shared with the
	 * series view.
	 */
	private void updateFLinkVideoView(){
			if (fvrAdapter == null) {
				if (flinkvideoRst != null && flinkvideoRst.rcmds !=  null
						&& flinkvideoRst.rcmds.rcmdList != null) {
					fvrAdapter = new FullVideoRelatedAdapter(flinkvideoRst.rcmds.rcmdList,
							flinkvideoRst.shost);
					fullPlayerLinkList.setAdapter(fvrAdapter);
				}
			} else {
				fvrAdapter.setData(flinkvideoRst.shost,flinkvideoRst.rcmds.rcmdList);
			}
			fullPlayerLinkList.setAdapter(fvrAdapter);
			fullPlayerLinkList.setOnScrollListener(fullLinkScrollListener);
			fullPlayerLinkList.setOnItemClickListener(fullLinkItemClickListener);

	}
	
	/**
	 * Needs play info, because the recommend URL lkurl comes from it.
	 */
	private void requestFullLinkVideo(){
		if(playerAdapter!=null&& playerAdapter.getPlaRst()!=null){
			String flinkurl = FoneUtil.handleUrl(playerAdapter.getPlaRst().lkurl);
			Request.getInstance().flinkvideo(flinkurl, new com.evraren.player.client.Callback<FlinkvideoRst>() {
				@Override
				public void onSuccess(FlinkvideoRst t) {
					if (playerAdapter != null) {
						// The response is stored even when result is not 0, but the list updates
						// only on success.
						flinkvideoRst = t;
						if (t.result == 0) {
							updateFLinkVideoView();
						}else{
							L.v("FonePlayerActivity", "requestFullLinkVideo error "+t.error.errormsg);
						}
					}
				}

				@Override
				public void onFailure(com.evraren.player.client.Error error) {
					if (!error.isNetworkError()) {
						L.v("FonePlayerActivity", "requestFullLinkVideo onFailure "+error.getReason());
					}
				}
				
			});
		}
	}
	
	
	/**
	 * Runs on FONE_PLAYER_MSG_UPDATE_UI_DATA and in onRestart. Local and network videos hide
	 * recommend, series and definition; other modes rebuild the tab pager unless the action is
	 * FULLPLAY. Then the live or on-demand controls, titles and favourite icon are set and
	 * progress is reset.
	 */
	private synchronized void updateData() {
		L.v("FonePlayerActivity", "updateData----");
		VideoMode mode = playerAdapter.getVideoMode();
		
		if (mode != null) {
			L.v("FonePlayerActivity", "updateData --- mode = "+mode.name());
			int width;
			// Tab widths use the shorter screen side so they match portrait; on 1080 x 1920 a
			// series gets 1080 / 4 = 270 px tabs.
			if(getResources().getDisplayMetrics().widthPixels>getResources().getDisplayMetrics().heightPixels){
				width = getResources().getDisplayMetrics().heightPixels;
			}else {
				width = getResources().getDisplayMetrics().widthPixels;
			}
			
			if(mode == VideoMode.LOCAL || mode == VideoMode.NETWORK){
				mFullRecommend.setVisibility(View.GONE);
				mFullSeries.setVisibility(View.GONE);
				mFullDefinition.setVisibility(View.GONE);
				
			} else if (action != PlayerAction.FULLPLAY) {
				if (tabs != null) {
					tabs.invalidate();
				}	
				switch (mode) {
				case SERIES:
					seriesModeAdapter = new SeriesModeAdapter(getSupportFragmentManager(),playerAdapter.getCurrentFrom().dramaurl,playerAdapter.getXyzPlayUrl(),playerAdapter.getVideoDetail().addcommenturl,
							playerAdapter.getVideoDetail().commenturl,playerAdapter.getVideoDetail().linkurl);
					pager.removeAllViews();
					pager.setAdapter(seriesModeAdapter);
					tabs.setTabWidthPx(width/4);
					tabs.setCurrentPostion(1);
					break;
					
				case SINGLE:
					singleModeAdapter = new SingleModeAdapter(getSupportFragmentManager(),playerAdapter.getVideoDetail());
					pager.removeAllViews();
					pager.setAdapter(singleModeAdapter);
					tabs.setTabWidthPx(width/3);
					tabs.setCurrentPostion(0);
					break;
				case SHORT:
					shortModeAdapter = new ShortModeAdapter(getSupportFragmentManager(),playerAdapter.getVideoDetail());
					pager.setAdapter(shortModeAdapter);
					tabs.setTabWidthPx(width/2);
					tabs.setCurrentPostion(0);
					break;
				case LIVE:
					liveModeAdapter = new LiveModeAdapter(getSupportFragmentManager(),playerAdapter.getVideoDetail().linkurl);
					pager.removeAllViews();
					pager.setAdapter(liveModeAdapter);
					tabs.setTabWidthPx(width/2);
					tabs.setCurrentPostion(0);
					break;
				default:
					break;
				}
				// 4 dp gap between pages; three off-screen pages keep every tab alive while the
				// user swipes.
				int pagerMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
								.getDisplayMetrics());
				pager.setPageMargin(pagerMargin);
				pager.setOffscreenPageLimit(3);
				tabs.setTextSize(ScreenUtil.dp2px(15)); // sp
				tabs.setTextSelectedColor(getResources().getColor(R.color.video_info_tab_line));
				tabs.setOnPageChangeListener(pageChangeListener);
				tabs.setViewPager(pager);
				mFullDefinition.setVisibility(View.VISIBLE);
				mFullRecommend.setVisibility(View.VISIBLE);
			}
			
			// The series button shows only in SERIES mode, whatever the branch above did.
			mFullSeries.setVisibility(mode == VideoMode.SERIES? View.VISIBLE:View.GONE);
			
			// Live video: greyed cache button, no times and no definition button.
			if (mode == VideoMode.LIVE || playerAdapter.isLiveVideo()) {
				playerCache.setBackgroundResource(R.drawable.detail_icon_download_un);
				tvFullProgress.setVisibility(View.INVISIBLE);
				tvFullDuration.setVisibility(View.INVISIBLE);
				tvSmallDuration.setVisibility(View.GONE);
				tvSmallProgress.setVisibility(View.GONE);
				mFullDefinition.setVisibility(View.GONE);
			}else{
				// Caching is shown as available only when the cache source has btndown 1.
				if(playerAdapter.getCacheFrom()!=null && playerAdapter.getCacheFrom().btndown ==1){
					playerCache.setBackgroundResource(R.drawable.video_detail_cache_selector);
				}else {
					playerCache.setBackgroundResource(R.drawable.detail_icon_download_un);
				}
				tvFullProgress.setVisibility(View.VISIBLE);
				tvFullDuration.setVisibility(View.VISIBLE);
				tvSmallDuration.setVisibility(View.VISIBLE);
				tvSmallProgress.setVisibility(View.VISIBLE);
			}


			// Titles change only when the adapter has a name, so the launch name stays otherwise.
			if(!TextUtils.isEmpty(playerAdapter.getVideoName())){
				mTitleFull.setText(playerAdapter.getVideoName());
				mTitleSmall.setText(playerAdapter.getVideoName());
			}
			// 更新收藏图标
			if (playerAdapter.getVideoDetail() != null) {
				updateCollectionIcon();
			}
			
			// 更新整个详情后，重置进度条
			resetProgressView();
		}
	}
	/** updateData 的同时，每次重置进度条 */
	private void resetProgressView(){
		// The maximum is set to 0 too, so updateMediaDuring's equality check sees a change and
		// sets the real duration even when it equals the old one.
		L.v("FonePlayerActivity", "resetProgressView");
		tvFullProgress.setText(R.string.player_video_default_time);
		tvSmallProgress.setText(R.string.player_video_default_time);
		mSeekBar.setProgress(0);
		mSeekBar_full.setProgress(0);
		mSeekBar.setMax(0);
		mSeekBar_full.setMax(0);
	}
	
	/**
	 * Shown when the current source must open in an outside or web player; tapping it calls
	 * go3rdPlayer.
	 */
	private void showH5background(){
		h5bg.setVisibility(View.VISIBLE);
		playSmallControlLayout.setVisibility(View.GONE);
	}
	
	private void hideH5background(){
		h5bg.setVisibility(View.GONE);
	}
	
	/**
	 * Slide-in and slide-out animations for the right panel, loaded once with the application
	 * context.
	 */
	private void initAnimations(){
		mRightInAnim = AnimationUtils.loadAnimation(ApplicationManage.getAplicationManageInstance(),R.anim.push_right_in);
		mRightOutAnim = AnimationUtils.loadAnimation(ApplicationManage.getAplicationManageInstance(),R.anim.push_right_out);
	}
	
	private void initPlayerExternalEventReceiver() {
		eventReceiver = new PlayerExternalEventReceiver(this);
	}

	/**
	 * The adapter's messages are forwarded to mHandler, so all player events are handled on the
	 * main thread; once onDestroy sets mHandler to null they are dropped.
	 */
	private void initPlayerAdapter() {

		playerAdapter = new FonePlayerAdapter(videoSurface) {
			@Override
			protected void sendMessage2UI(Message msg) {
				if (mHandler != null){
					L.v("FonePlayerActivity", "receiver message what = "+msg.what);
					mHandler.sendMessage(msg);
				}
			}

		};
	}

	/**
	 * Central switch for adapter messages and the local codes. For one play: PREPARING shows the
	 * loader, PREPARED hides it and starts the progress thread, BUFFERING_START arms the timeout,
	 * and COMPLETION moves on to the next item or leaves.
	 */
	@SuppressLint("HandlerLeak") private void initHandler(){
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAYER_PREPARED:
					// Preparing in time means the hardware-plus fallback is no longer needed.
					mHandler.removeCallbacks(hwPlusRunable);
					
					// After onStop, a player that prepares late is stopped at once.
					if (stop) {
						playerAdapter.stop();
					} else {
						replayTimes = 0;
						//取消转圈
						dismessProgressDialog();
						//更新进度信息
						updateMediaDuring();
						
						// The old poller is stopped first so that only one thread updates the
						// bars.
						if(mSeekBarThread != null){
							mSeekBarThread.setStop(true);
							mSeekBarThread.interrupt();
							mSeekBarThread = null;
						}

						mSeekBarThread = new SeekBarThread();
						// Daemon, so the poller never keeps the process alive.
						mSeekBarThread.setDaemon(true);
						mSeekBarThread.start();
						// Seek listeners are attached only once prepared, so dragging before that
						// seeks nothing.
						mSeekBar.setOnSeekBarChangeListener(new FoneOnSeekBarChangeListener());
						mSeekBar_full.setOnSeekBarChangeListener(new FoneOnSeekBarChangeListener());

						btPlay.setBackgroundResource(R.drawable.video_detail_pause_selector);
						btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_pause_selector);

						// Portrait hides the small controls at once; landscape lets them time out.
						if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
							showOrHideSmallControlView(false);
						} else {
							sendHidePlayerControlLayoutHander();
						}
						
						// 取消缓冲超时提示
						if(mHandler.hasMessages(IPlayerAdapter.FONE_PLAYER_MSG_PLAY_TIMEOUT)){
				    		mHandler.removeMessages(IPlayerAdapter.FONE_PLAYER_MSG_PLAY_TIMEOUT);
				    	}
					}
					break;
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAYER_PLAYING_PAUSE:
					updatePlayButton();
					break;
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAYER_PREPARING:
					showProgressDialog(false,-1);
					tvSubtitle.setVisibility(View.GONE);
					break;
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAYER_PLAY_COMPLETION: // 播放完成
					L.v("FonePlayerActivity", "player play completion!");
					// The surface is hidden at the end; SeekBarThread shows it again once the next
					// playback runs.
					if (videoSurface.getVisibility() == View.VISIBLE) {
						videoSurface.setVisibility(View.INVISIBLE);
					}
					//播放完成设置硬加速支持为0
					FonePlayerAdapter.setHwPlusSupport(0);
					genstureLayout.setVisibility(View.GONE);
					
					if (playerAdapter != null) {
						resetProgressView();
						btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
						btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
						tvSubtitle.setVisibility(View.GONE);

						// After the end the controls stay up, with their auto-hide removed.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
							showFullScreenLayout();
						} else {
							mHandler.removeCallbacks(hideSmallControlViewRun);
							showOrHideSmallControlView(true);
						}

						// comeFrom 0 is the local-file launch from a URI, so the end of that file
						// exits the app.
						if (comeFrom == 0) {
							ApplicationManage.getAplicationManageInstance().exitSystem();
							break;
						}
						
						//如果是本地播放，不需要网络
						if(playerAdapter.getVideoMode() != VideoMode.LOCAL && !FoneUtil.isNetOk(FonePlayerActivity.this)){
							dismessProgressDialog();
							break;
						}

						// 判断是否有下一个
						final boolean hasNext = playerAdapter.hasNext();
						L.v("FonePlayerActivity", "player has next == " + hasNext);

						// Plays the next item the same way next() does, and closes the right
						// panel.
						if (hasNext) {
							hideMoreMenu();
							playerAdapter.next();
							resetProgressView();
							mFullRightSeriesRecommend.setVisibility(View.GONE);
							mFullRightLayout.startAnimation(mRightOutAnim);
						} else {
							// 如果是本地播放
							if (playerAdapter.getVideoMode() == VideoMode.LOCAL) {
								// Local videos with no next item close the screen.
								finish();
							} else {
								// 横屏
								if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
									// Network videos with no next item leave full screen through
									// onBackPressed, unlocked first so back is not ignored.
									unlock();
									dismessProgressDialog();
									onBackPressed();
									// 竖屏
								} else {
									dismessProgressDialog();
								}
							}
						}
					}

					break;
				// Casting started: the local surface hides, the buttons show pause, and the
				// landscape mask appears with the sensor listener off.
				case IPlayerAdapter.FONE_PLAYER_MSG_AIRONE_START:
					videoSurface.setVisibility(View.INVISIBLE);
					btPlay.setBackgroundResource(R.drawable.video_detail_pause_selector);
					btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_pause_selector);
					dismessProgressDialog();
					// Here msg.obj carries the AirOne device name shown in the toast.
					String deviceName = (String) msg.obj;
					Toast.makeText(FonePlayerActivity.this, 
							String.format(getString(R.string.airone_open_success), deviceName), Toast.LENGTH_SHORT).show();
					showFullScreenLayout();
					showAirOnePlayingLayout();
					changeOrientation(true, false);
					break;
				case IPlayerAdapter.FONE_PLAYER_MSG_UPDATE_UI_DATA:
					updateData();
					break;
				// When casting stops, local play resumes unless the activity is stopped or the
				// source needs an outside player (toply other than 0).
				case IPlayerAdapter.FONE_PLAYER_MSG_AIRONE_STOPED:
					mFullRecommend.setVisibility(View.VISIBLE);
					hideAirOnePlayingLayout();
					mListener.enable();
					if (!stop && (playerAdapter.getCurrentFrom() == null || playerAdapter.getCurrentFrom().toply == 0)) {
						playerAdapter.updatePlayRecord2MediaInfo();
						play();
					}
					break;
				case IPlayerAdapter.FONE_PLAYER_MSG_AIRONE_NEXT_SUCCESS:
					updateMediaDuring();
					break;
				case IPlayerAdapter.FONE_PLAYER_MSG_VIDEO_GET_FAILURE:
					dismessProgressDialog();
					finish();
					break;
				// New source: it cancels the buffer timeout, stops local play, updates the cache
				// and time controls, announces the source with MESSGAE_CHANGE_FROM and fetches
				// play info. toply 0 sources play here; any other source switches to the detail
				// view with the web background.
				case IPlayerAdapter.FONE_PLAYER_MSG_VIDEO_FROM_CHANGED:
					L.v("FonePlayerActivity", "FONE_PLAYER_MSG_VIDEO_FROM_CHANGED");
					
					if(mHandler != null){
						mHandler.removeMessages(IPlayerAdapter.FONE_PLAYER_MSG_PLAY_TIMEOUT);
					}
					
					// From this point a source change makes comeFrom 59 behave as 3, which also
					// affects the vipfrom choice in FONE_PLAYER_MSG_SHOW_VIP_PAGE.
					if(comeFrom == 59){
						comeFrom = 3;
					}
					
					// Local play is stopped only when not casting, so the cast session is kept.
					if(!playerAdapter.isAirOneMode()){
						if(playerAdapter.isPlaying()){
							playerAdapter.stop();
							playerAdapter.release();
						}
					}
					if (playerAdapter.isLiveVideo()) {
						playerCache.setBackgroundResource(R.drawable.detail_icon_download_un);
						tvFullProgress.setVisibility(View.INVISIBLE);
						tvFullDuration.setVisibility(View.INVISIBLE);
						tvSmallProgress.setVisibility(View.GONE);
						tvSmallDuration.setVisibility(View.GONE);
					} else {
						if (playerAdapter.getCacheFrom() != null && playerAdapter.getCacheFrom().btndown == 1) {
							playerCache.setBackgroundResource(R.drawable.video_detail_cache_selector);
						} else {
							playerCache.setBackgroundResource(R.drawable.detail_icon_download_un);
						}
						tvFullProgress.setVisibility(View.VISIBLE);
						tvFullDuration.setVisibility(View.VISIBLE);
						tvSmallProgress.setVisibility(View.VISIBLE);
						tvSmallDuration.setVisibility(View.VISIBLE);
					}

					// The source's dfnt is kept so the series-next request can reuse it.
					if (playerAdapter != null) {
						if (playerAdapter.getCurrentFrom() != null) {
							VgdetailRst.From curFrom = playerAdapter.getCurrentFrom();
							VideoPlayerMessage vmsg = new VideoPlayerMessage();
							vmsg.what = VideoPlayerMessage.MESSGAE_CHANGE_FROM;
							vmsg.obj = curFrom;
							EventBus.getDefault().post(vmsg);
							updateFromImage(curFrom);
							dfnt = curFrom.dfnt;
							// Definition choice: an empty list uses "1"; a list containing the
							// saved default uses it; otherwise its first entry is used. For "2,3"
							// with default "1" the request uses "2". contains is a plain substring
							// test.
							if(playerAdapter.getVideoMode() == VideoMode.SERIES || playerAdapter.getCurrentFrom().toply == 0){//多集连播 || 专区点播
								String defaultDnf = SharedPreferenceModule.getInstance().getString(DEFINITION_KEY);
								if (TextUtils.isEmpty(defaultDnf)) {
									defaultDnf = "1";
								}
								if(TextUtils.isEmpty(dfnt)){
									requestVideoPlayUrl(playerAdapter.getXyzPlayUrl(), "1", "1", false);
								} else if (dfnt.contains(defaultDnf)) {
									requestVideoPlayUrl(playerAdapter.getXyzPlayUrl(), "1", defaultDnf, false);
								} else {
									requestVideoPlayUrl(playerAdapter.getXyzPlayUrl(), "1", dfnt.split(",")[0], false);
								}
							}
							
							// toply 0 plays inside the app: the web background is hidden and
							// detail mode goes to portrait with reverse on.
							if (playerAdapter.getCurrentFrom().toply == 0) {//专区点播
								hideH5background();
								if (action == PlayerAction.DETAIL) {
									if (!playerAdapter.isAirOneMode()) {
										changeOrientation(false, true);
									}
								}
							} else {
								// Outside source: the action becomes DETAIL, play info is cleared
								// and the portrait view with the web background is shown, pinned
								// to portrait.
								action = PlayerAction.DETAIL;
								dismessProgressDialog();
								btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
								btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
								if(playerAdapter.isAirOneMode()){
									playerAdapter.stop();
								}
								playerAdapter.setPlayerRst(null, action);
								showOrHideSmallControlView(true);
								showH5background();
								changeOrientation(false, false);
							}
						}
					}

					break;
				// Shows the subtitle text from msg.obj, trimmed.
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAYER_UPDATE_SUBTITLE:
					tvSubtitle.setVisibility(View.VISIBLE);
					String subtitle = msg.obj.toString();
					if (subtitle != null) {
						L.v("FonePlayerActivity",subtitle);
						tvSubtitle.setText(subtitle.trim());
					} else {
						tvSubtitle.setText("");
					}
					break;
				// arg1 and arg2 carry the new surface width and height.
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAYER_UPDATE_SURFACEVIEW:
					setSurfaceWidthHeight(msg.arg1, msg.arg2);
					break;
				// Asks for the next episode's play info with the current definition;
				// isChangeSeries true keeps the loaded series panel.
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAYER_SERIES_NEXT:
					// Request the next URL with the current definition. Unlike
					// FONE_PLAYER_MSG_VIDEO_FROM_CHANGED, the last argument here is true.
					requestVideoPlayUrl(playerAdapter.getPlaRst().nexturl, "1", dfnt, true);
					break;
				case IPlayerAdapter.FONE_PLAYER_MSG_AIRONE_OPEN_ERROR:
					dismessProgressDialog();
					Toast.makeText(FonePlayerActivity.this, R.string.airone_failed, Toast.LENGTH_SHORT).show();
					break;
				// arg1 0 means the hardware path failed: release and play again. Otherwise it
				// reports, stops and saves progress; offline network videos stop with the controls
				// up. With a loaded detail up to three replays are tried, then the next source,
				// and then a failure toast leads back to the detail view or closes the screen.
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAYER_OPEN_FAILED:
					L.v("FonePlayerActivity", "player open failed!");
					
					if (!stop) {
						videoSurface.setVisibility(View.INVISIBLE);
						
						if (msg.arg1 == 0) { // 硬解打开失败
							L.v("FonePlayerActivity","hardware plus open faild !");
							if (playerAdapter != null) {
								Toast.makeText(FonePlayerActivity.this, R.string.video_not_support_future, Toast.LENGTH_SHORT).show();
								playerAdapter.release();
								playerAdapter.play();
							}
						} else {// 软解打开失败
							// A missing cid is reported as an empty string.
							String vid = FoneUtil.getCIdByUrl(xyzplay);
							if (vid == null) {
								vid = "";
							}
							Reporter.logError(vid, 6);
							//取消加载框
							dismessProgressDialog();
							
							playerAdapter.stop();
							playerAdapter.release();
							updatePlayButton();
							playerAdapter.updatePlayRecord2MediaInfo();
							if (playerAdapter != null) {
								if (playerAdapter.getVideoMode() != VideoMode.LOCAL && !FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {
									if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
										showOrHideSmallControlView(true);
									} else {
										unlock();
									}
									break;
								}
								if (playerAdapter.getVideoDetail() != null) {
									//重试3次
									if(replayTimes < 3){
										// Example: the first three failures replay the same
										// source; the fourth moves on to the next source.
										playerAdapter.play();
										replayTimes++;
										break;
									}else{
										// With three sources and currentFromIndex 1, index 2 is
										// tried; at index 2 no source is left and the toast
										// follows.
										if (playerAdapter.getVideoDetail().froms.fromList.size() > currentFromIndex + 1) {
											currentFromIndex++;
											if (fromWindow != null) {
												fromWindow.setCurrentFrom(playerAdapter.getVideoDetail().froms.fromList.get(currentFromIndex));
											}
											playerAdapter.setCurrentFrom(playerAdapter.getVideoDetail().froms.fromList.get(currentFromIndex));
											break;
										}
									}
								}
								Toast.makeText(FonePlayerActivity.this, R.string.player_open_failed, Toast.LENGTH_SHORT).show();
								if (action == PlayerAction.DETAIL) {
									changeOrientation(false, false);
									fromWebViewHandler();
								} else {
									finish();
								}
							}
							
						}
					}
					break;
				// Cached videos also report the offline event; every video gets the toast and the
				// loader hides.
				case IPlayerAdapter.FONE_PLAYER_MSG_VIDEO_OUT_LINE_TOAST:
					if(playerAdapter.isCacheVideo()){
						String vid = FoneUtil.getCIdByUrl(xyzplay);
						if (vid == null) {
							vid = "";
						}
						Reporter.logError(vid, 2);
					}
					Toast.makeText(FonePlayerActivity.this, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
					dismessProgressDialog();
					break;
				case IPlayerAdapter.FONE_PLAYER_MSG_AIRONE_NO_NEXT:
					finish();
					break;
				// arg1 is the resume position and arg2 the duration, both in ms. The bars get raw
				// ms and the labels whole seconds by truncation, so 90500 shows as 90 seconds.
				case IPlayerAdapter.FONE_PLAYER_MSG_RESUME_PLAY_PROGRESS:
					L.v("FonePlayerActivity", "FONE_PLAYER_MSG_RESUME_PLAY_PROGRESS progress = " + msg.arg1);
					currentPostion = msg.arg1;
					mSeekBar_full.setMax(msg.arg2);
					mSeekBar_full.setProgress(msg.arg1);
					mSeekBar.setMax(msg.arg2);
					mSeekBar.setProgress(msg.arg1);
					tvFullProgress.setText(FoneUtil.second2MinuteStr(msg.arg1 / 1000));
					tvFullDuration.setText(FoneUtil.second2MinuteStr(msg.arg2 / 1000));
					tvSmallProgress.setText(FoneUtil.second2MinuteStr(msg.arg1 / 1000));
					tvSmallDuration.setText(FoneUtil.second2MinuteStr(msg.arg2 / 1000));
					break;
					
				// Fires only when the delayed message from BUFFERING_START was not removed in
				// time.
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAY_TIMEOUT:
					Toast.makeText(FonePlayerActivity.this, R.string.fullplayer_media_buffer_timeout, Toast.LENGTH_LONG).show();
					break;
					
				case IPlayerAdapter.FONE_PLAYER_MSG_BUFFERING_START:
					// Schedule the buffering-timeout toast only if none is pending. Buffering that
					// starts at t shows the toast at t + 20 s unless PREPARED or VIDEO_FROM_CHANGED
					// removes it first.
					if(!mHandler.hasMessages(IPlayerAdapter.FONE_PLAYER_MSG_PLAY_TIMEOUT)){
						mHandler.sendEmptyMessageDelayed(IPlayerAdapter.FONE_PLAYER_MSG_PLAY_TIMEOUT, IPlayerAdapter.PLAYER_PLAY_TIMEOUT_TIME);
					}
					break;
					
				// Shows the loader with the buffering percentage from arg1, online or offline
				// alike.
				case IPlayerAdapter.FONE_PLAYER_MSG_BUFFERING_PROGRESS:
					if(FoneUtil.isNetOk(FonePlayerActivity.this)){
						showProgressDialog(false, msg.arg1);
					}else{
						showProgressDialog(false, msg.arg1);
					}
					
					break;
					
				case IPlayerAdapter.FONE_PLAYER_MSG_PLAYER_OPEN_SUCCESS:
					updateMediaDuring();
					break;
					
				// btns 0 to 3 build NormalUpdateDialog with 0 as its fourth argument
				// (startUpdateDialogTimer passes 1); 4 opens SmartUpdateDialog with the LoginRst.
				// Without softupdate or btn nothing is shown.
				case SHOW_UPDATE_DAILOG:
					final LoginRst rst = (LoginRst) msg.obj;
					L.v("测试","handler 激活对话框");
					if (null == rst.softupdate || null == rst.softupdate.btn) {
						break;
					}
					
					switch (rst.softupdate.btn.btns) {
					case 0: //普通升级
					case 1:
					case 2:
					case 3:
						new NormalUpdateDialog(FonePlayerActivity.this, FonePlayerActivity.this, rst.softupdate.updatedesc, 0, rst);
						
						break;
					case 4: //助推升级
						Intent intent = new Intent(mContext, SmartUpdateDialog.class);
						intent.putExtra("login_rst", rst);
						startActivity(intent);
						break;
					}
					break;
				// Re-sends itself every second until onDestroy clears the handler's messages.
				case UPDATE_TIME_MESSAGE:
					fullSystemTime.setText(FoneUtil.formatDate(new Date(), "HH:mm"));
					sendEmptyMessageDelayed(UPDATE_TIME_MESSAGE, 1000);
					break;
				// Same code as VIDEO_PAY_SUCCESS; the billing event sends it to check payment
				// again.
				case 1025:
					requestVideoIsPayed();
					break;
				// Fills the fee video with clid, cid and ccid from the play URL and a vipfrom code
				// chosen by comeFrom (default "6"), then opens the purchase screen.
				case IPlayerAdapter.FONE_PLAYER_MSG_SHOW_VIP_PAGE:
					dismessProgressDialog();
					FeeVideo fv = (FeeVideo) msg.obj;
					String clid = FoneUtil.getCLIdByUrl(playerAdapter.getXyzPlayUrl());
					String cid = FoneUtil.getCIdByUrl(playerAdapter.getXyzPlayUrl());
					String ccid = FoneUtil.getCCIdByUrl(playerAdapter.getXyzPlayUrl());
					String vipfrom = "6";
					switch(comeFrom){
					case 4:
					case 56:
						vipfrom = "5";
						break;
					case 47:
					case 48:
						vipfrom = "7";
						break;
					case 55:
						vipfrom = "1";
						break;
					}
					fv.clid = clid;
					fv.cid = cid;
					fv.ccid = ccid;
					fv.from = vipfrom;
					buySingle(fv);
					break;
				// Casting switch in progress: the loader is forced on even for local videos.
				case IPlayerAdapter.FONE_PLAYER_MSG_AIRONE_TRANSLATION:
					showProgressDialog(true, -1);
					break;
				}
			}
		};
	}

	/**
	 * Both play buttons follow the adapter's isPlaying: pause image while playing, play image
	 * otherwise.
	 */
	protected void updatePlayButton() {
		L.v("FonePlayerActivity", "updatePlayButton isplaying = "
				+ playerAdapter.isPlaying());
		btPlay.setBackgroundResource(playerAdapter.isPlaying() ? R.drawable.video_detail_pause_selector
				: R.drawable.video_detail_play_selector);
		btPlayFull
				.setBackgroundResource(playerAdapter.isPlaying() ? R.drawable.video_fullscreen_pause_selector
						: R.drawable.video_fullscreen_play_selector);
	}

	/**
	 * Only looks up views and adds the surface callback; listeners come later from
	 * setClickListener and the other init methods.
	 */
	private void initViews() {
		btPlay = (Button) findViewById(R.id.play_small);
		h5bg = (ImageView) findViewById(R.id.h5_bg);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar_small);
		mSeekBar_full = (SeekBar) findViewById(R.id.full_player_seekbar);
		btPlayFull = (Button) findViewById(R.id.full_player_play_pause);
		videoSurface = (SurfaceView) findViewById(R.id.videoSV);
		fullIB = (ImageButton) findViewById(R.id.fullscreen_button);
		infoLayout = findViewById(R.id.videoinfo_layout);

		// Below API 14 the surface type is set explicitly.
		if (Build.VERSION.SDK_INT < 14) {
			videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		}

		// The callback gives the surface holder to the adapter each time the surface is created.
		videoSurface.getHolder().addCallback(new SurfaceViewCallback());
		mPlayerGestureView = (FoneGestureOverlayView) findViewById(R.id.full_surface_gesture);
		// The gesture layer starts hidden; invalidateViewChange2Land shows it, so gestures only
		// work in landscape.
		mPlayerGestureView.setVisibility(View.INVISIBLE);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		mFullLayout = findViewById(R.id.player_fullscreen_layout);
		mTitlebarSmall = findViewById(R.id.player_title_bar_small_layout);
		mFullRightLayout = findViewById(R.id.full_player_right);
		mFullRightSeriesRecommend = findViewById(R.id.full_player_show_series_recommend_layout);
		mFullRecommend = (Button) findViewById(R.id.full_player_recommend);
		mFullSeries = (Button) findViewById(R.id.full_player_select_series);
		mBtAirone = (Button) findViewById(R.id.player_full_airone);
		surfaceLayout = (RelativeLayout) findViewById(R.id.video_surface_layout);

		fullMore = (Button) findViewById(R.id.full_player_menu);
		moreMenuLayout = findViewById(R.id.full_player_menu_layout);

		// This order is the order of moreMenuItems.
		moreMenuItems.add((TextView) findViewById(R.id.video_full_3d));
		moreMenuItems.add((TextView) findViewById(R.id.video_full_track));
		moreMenuItems.add((TextView) findViewById(R.id.video_full_subtitle));
		moreMenuItems.add((TextView) findViewById(R.id.video_full_speed));
		moreMenuItems.add((TextView) findViewById(R.id.video_full_hwplus));

		genstureLayout = findViewById(R.id.full_player_gensture_layout);

		soundBrightLayout = findViewById(R.id.video_full_vol_layout);
		ivSoundBright = (ImageView) findViewById(R.id.video_full_vol_icon);
		tvSoundBright = (TextView) findViewById(R.id.video_full_vol_text);

		tvGestureProgress = (TextView) findViewById(R.id.video_full_postion_text);

		tvFullDuration = (TextView) findViewById(R.id.full_player_play_duration);
		tvFullProgress = (TextView) findViewById(R.id.full_player_play_progress);

		btBackSmall = (Button) findViewById(R.id.player_back);
		btFullBack = (Button) findViewById(R.id.player_back_full);
		btLock = (Button) findViewById(R.id.player_full_lock);

		mFullTitleBar = findViewById(R.id.full_player_titlebar);
		mFullLeft = findViewById(R.id.full_player_left);
		mFullContorlBar = findViewById(R.id.full_player_control_bar);
		mFullRight = findViewById(R.id.full_player_right);

		mTitleSmall = (TextView) findViewById(R.id.player_title);
		mTitleFull = (AutoFocusTextView) findViewById(R.id.player_title_full);
		mFullDefinition = (Button) findViewById(R.id.full_player_definition);
		fullPlayerNext = (Button) findViewById(R.id.full_player_next);

		playerCollection = (Button) findViewById(R.id.player_collection);
		playerCache = (Button) findViewById(R.id.player_cache);
		playerShare = (Button) findViewById(R.id.player_share);

		videoSeriesCacheLayout = findViewById(R.id.player_video_series_cache_layout);
		videoSeriesCacheCancel = (Button) findViewById(R.id.video_series_cache_button_cancel);
		videoSeriesCacheOk = (Button) findViewById(R.id.video_series_cache_button_ok);

		fullPlayerLinkList = (ListView) findViewById(R.id.full_player_recommend_list);
		fullPlayerRuleSeriesLayout = findViewById(R.id.full_player_rule_series_layout);

		airOnePlayingLayout = findViewById(R.id.full_player_airone_playing_layout);

		playSmallControlLayout = findViewById(R.id.play_small_control_layout);

		fromLayout = findViewById(R.id.player_form_layout);
		fromIcon = (ImageView) findViewById(R.id.player_form_icon);

		tvSubtitle = (TextView) findViewById(R.id.full_player_subtitle_text);

		ruleSeriesPagerGrid = (GridView) findViewById(R.id.full_player_rule_series_pager_gridview);
		ruleSeriesItemGrid = (GridView) findViewById(R.id.full_player_rule_series_item_gridview);
		videoSeriesCachePager = (NoScrollGridView) findViewById(R.id.cache_gridview_tab);

		ruleVideoSeriesCacheGridView = (GridView) findViewById(R.id.cache_tv_gv);
		unRuleVideoSeriesCacheList = (ListView) findViewById(R.id.cache_tv_lv);

		videoSeriesCacheRuleLayout = findViewById(R.id.video_series_cache_gridmode_layout);
		videoSeriesCacheUnRuleLayout = findViewById(R.id.video_series_cache_listmode_layout);

		cacheProgress = (ColorBallProgressView) findViewById(R.id.video_series_cache_progress);

		tvSmallProgress = (TextView) findViewById(R.id.play_progress_small);
		tvSmallDuration = (TextView) findViewById(R.id.play_duration_small);

		loadingLayout = findViewById(R.id.play_loading_layout);
		loadingMessage = (TextView) findViewById(R.id.play_loading_message);
		loadingWordName = (TextView) findViewById(R.id.play_loading_word_name);
		loadingProgress = (TextView) findViewById(R.id.play_loading_progress);
		fullRuleSeriesPagerHorizontalSV = (EnhanceHorizontalScrollView) findViewById(R.id.full_player_series_cache_page_hsv);

		batteryStatus = (ImageView) findViewById(R.id.player_battery_full);
		fullSystemTime = (TextView) findViewById(R.id.player_time_full);
	}

	/**
	 * btPlay's visibility is also the shown/hidden state that a tap on the video checks.
	 */
	public void showOrHideSmallControlView(boolean isShow) {
		// a hidden request is ignored for third-party (toply == 1) sources
		if (isShow
				|| playerAdapter.getCurrentFrom() == null
				|| playerAdapter.getCurrentFrom().toply != 1) {
			playSmallControlLayout.setVisibility(isShow ? View.VISIBLE
					: View.GONE);
			btPlay.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Swaps the portrait chrome for the full-screen layer and gesture overlay, closes the source
	 * and share windows and shows the full-screen controls.
	 */
	private void invalidateViewChange2Land() {
		btPlay.setVisibility(View.GONE);
		playSmallControlLayout.setVisibility(View.GONE);
		fullIB.setVisibility(View.GONE);
		infoLayout.setVisibility(View.GONE);
		mTitlebarSmall.setVisibility(View.GONE);
		mPlayerGestureView.setVisibility(View.VISIBLE);
		mFullLayout.setVisibility(View.VISIBLE);
		if (fromWindow != null && fromWindow.isShowing()) {
			fromWindow.dismiss();
		}
		showFullScreenLayout();
		hideSharePopWindow();

	}

	/**
	 * The play button stays hidden while buffering so it does not sit over the loader.
	 */
	private void invalidateViewChange2Port() {
		if (!buffering) {
			btPlay.setVisibility(View.VISIBLE);
		}
		playSmallControlLayout.setVisibility(View.VISIBLE);
		fullIB.setVisibility(View.VISIBLE);
		infoLayout.setVisibility(View.VISIBLE);
		mTitlebarSmall.setVisibility(View.VISIBLE);
		mPlayerGestureView.setVisibility(View.INVISIBLE);
		mFullLayout.setVisibility(View.GONE);
		hideSecondMenu();
		moreMenuLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * For local videos it acts only when show is true; for others always. It hides the play
	 * button, gesture overlay and small controls, marks buffering and picks the quote when the
	 * layer first appears. decodeProcess -1 hides the percentage; 42 shows "42%".
	 */
	private void showProgressDialog(boolean show, int decodeProcess) {
		if (show || playerAdapter == null
				|| playerAdapter.getVideoMode() != VideoMode.LOCAL) {
			if (btPlay != null) {
				btPlay.setVisibility(View.GONE);
			}
			if (genstureLayout.getVisibility() == View.VISIBLE) {
				genstureLayout.setVisibility(View.GONE);
			}
			showOrHideSmallControlView(false);
			buffering = true;
			if (loadingLayout.getVisibility() != View.VISIBLE) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingMessage.setText(getLoadingWord());
				loadingWordName.setText(word_name);
			}
			if (decodeProcess >= 0) {
				loadingProgress.setVisibility(View.VISIBLE);
				loadingProgress.setText(decodeProcess + "%");
			} else {
				loadingProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A quote is picked only if none exists yet; next() and episode changes pick a fresh one.
	 */
	private String getLoadingWord() {
		if (TextUtils.isEmpty(word)) {
			refushLoadingWord();
		}
		return word;
	}

	/**
	 * Quote and name come from parallel arrays with the same random index, so the name array must
	 * be at least as long as the content array.
	 */
	private void refushLoadingWord() {
		String[] words = ApplicationManage.getAplicationManageInstance()
				.getResources().getStringArray(R.array.word_content);
		int index = new Random().nextInt(words.length);
		String[] words_name = ApplicationManage.getAplicationManageInstance()
				.getResources().getStringArray(R.array.word_name);
		// Two ideographic spaces indent the quote; two horizontal bars lead the name.
		word = "\u3000\u3000" + words[index];
		word_name = "\u2015\u2015" + words_name[index];
	}

	/**
	 * buffering is cleared even when the layer is already hidden, so the controls work again.
	 */
	private void dismessProgressDialog() {
		buffering = false;
		if (loadingLayout != null
				&& loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The duration in ms sets both bar maximums; nothing happens for 0 or less or when the value
	 * is unchanged. Labels round to seconds: 125600 ms becomes 126 s.
	 */
	private void updateMediaDuring() {
		L.v("FonePlayerActivity", "updateMediaDuring");
		int duration = playerAdapter.getMediaDuration();
		if (duration <= 0 || mSeekBar.getMax() == duration) {
			return;
		}
		mSeekBar.setMax(duration);
		mSeekBar_full.setMax(duration);
		L.v("FonePlayerActivity", "updateMediaDuring currentPostion = " + currentPostion);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				 tvFullDuration.setText(FoneUtil
				 .second2MinuteStr(Math.round(playerAdapter.getMediaDuration() / 1000f)));
				 tvSmallDuration.setText(FoneUtil
				 .second2MinuteStr(Math.round(playerAdapter.getMediaDuration() / 1000f)));
			}
		});
	}

	/**
	 * Click entry from the layout; it rotates to the other orientation with reverse off.
	 */
	public void doChangeOrientation(View v) {
		doChangeOrientation(false);
	}

	/**
	 * Uses the play info's external URL, button flag and weibourl when play info exists, otherwise
	 * the current source's, and stores them with the picture and name.
	 */
	private void save3rdPlayRecord() {
		String ourl = null;
		int btnply = 0;
		String weibourl = null;
		if (playerAdapter.getPlaRst() != null) {
			ourl = playerAdapter.getPlaRst().cnt.ourl;
			btnply = playerAdapter.getPlaRst().cnt.btnply;
			weibourl = playerAdapter.getPlaRst().weibourl;
		} else {
			ourl = playerAdapter.getCurrentFrom().ourl;
			btnply = playerAdapter.getCurrentFrom().btnply;
			weibourl = playerAdapter.getCurrentFrom().weibourl;
		}
		FoneUtil.save3rdRecord(
				playerAdapter.getXyzPlayUrl(),
				ourl,
				btnply,
				weibourl,
				FoneUtil.getAbsoluteUrl(playerAdapter.getVideoDetail().host,
						playerAdapter.getShost(),
						playerAdapter.getVideoDetail().pic),
				playerAdapter.getVideoName());
	}

	/**
	 * Detail view with an outside source opens it externally. Otherwise it toggles: playing
	 * on-demand video pauses, and anything else, including live, calls play.
	 */
	public void play() {
		L.v("FonePlayerActivity", "play");
		if (action == PlayerAction.DETAIL
				&& playerAdapter.getCurrentFrom() != null
				&& playerAdapter.getCurrentFrom().toply == 1) {
			go3rdPlayer();
		} else {
			// The adapter may be null here after onDestroy or fromWebViewHandler, so one is built
			// on demand.
			if (playerAdapter == null) {
				initPlayerAdapter();
			}

			if (playerAdapter.isPlaying() && !playerAdapter.isLiveVideo()) {
				playerAdapter.pause();
			} else {
				playerAdapter.play();
			}
		}
	}

	/**
	 * double check net. if the net of device is ok, then go to play video.
	 * */
	private void go3rdPlayer() {
		// Nothing happens offline beyond the toast.
		if (FoneUtil.isNetOkWithToast(this)) {

			String ourl = null;
			// Play info wins over the source for the external URL and the SDK flag alike.
			if (playerAdapter.getPlaRst() != null) {
				ourl = playerAdapter.getPlaRst().cnt.ourl;
			} else {
				ourl = playerAdapter.getCurrentFrom().ourl;
			}

			String isSdkPlay = null;
			if (playerAdapter.getPlaRst() != null) {
				isSdkPlay = playerAdapter.getPlaRst().issdkplay;
			} else {
				isSdkPlay = playerAdapter.getCurrentFrom().issdkplay;
			}

			// With the SDK flag "1", URLs of two known hosts go to their SDK players; the second
			// falls through to the web player when no vid can be parsed.
			if (!TextUtils.isEmpty(isSdkPlay)
					&& isSdkPlay.equals("1")) {
				if (ourl.contains("sohu.com")) {
					doSohuPlayer(ourl);
					return;
				} else if (ourl.contains("letv.com")) {
					if (doLetvPlayer(ourl)) {
						return;
					}
				}
			}

			// Fallback: the WebView player gets the play URL, the source fields, the picture and
			// the title.
			Intent intent = new Intent(this, WebViewPlayerActivity.class);
			intent.putExtra("xyzplay", playerAdapter.getXyzPlayUrl());
			intent.putExtra("from", WebPlayerFrom.DETAIL.toString());
			if (playerAdapter.getPlaRst() != null) {
				intent.putExtra("ourl", playerAdapter.getPlaRst().cnt.ourl);
				intent.putExtra("btnply", playerAdapter.getPlaRst().cnt.btnply);
				intent.putExtra("weibourl", playerAdapter.getPlaRst().weibourl);
			} else {
				intent.putExtra("ourl", playerAdapter.getCurrentFrom().ourl);
				intent.putExtra("btnply", playerAdapter.getCurrentFrom().btnply);
				intent.putExtra("weibourl", playerAdapter.getCurrentFrom().weibourl);
			}
			if (!TextUtils.isEmpty(playerAdapter.getVideoDetail().pic)) {
				intent.putExtra(
						"pic",
						FoneUtil.formatUrl(playerAdapter.getVideoDetail().pic));
			}
			intent.putExtra("name", playerAdapter.getVideoName());
			startActivity(intent);
		}

	}

	/**
	 * Registers the SDK callback. Only two events act: stop reports exit and close, and the
	 * download request sets the download state to 1.
	 */
	private void initLetvSDK() {
		LetvSdk.getInstance().setConetxt(this);
		LetvSdk.getInstance().registerCallBack(new BDVideoPartner.Callback() {

			@Override
			public void onEvent(int action, String vid, IVideo card) {
				if (action == BDVideoPartner.EVENT_PLAY_START) {
					// do nothing
				} else if (action == BDVideoPartner.EVENT_DLNA_PLAY) {
					// do nothing
				} else if (action == BDVideoPartner.EVENT_PLAY_PAUSE) {
					// do nothing
				} else if (action == BDVideoPartner.EVENT_PLAY_RESUME) {
					// do nothing
				} else if (action == BDVideoPartner.EVENT_PLAY_STOP) {
					Reporter.logH5Exit();
					Reporter.logPlayerClose();
				} else if (action == BDVideoPartner.EVENT_PLAY_NEXT) {
					// do nothing
				} else if (action == BDVideoPartner.EVENT_PLAY_PREV) {
					// do nothing
				} else if (action == BDVideoPartner.EVENT_FAVORITE) {
					// do nothing
				} else if (action == BDVideoPartner.EVENT_FAVORITE_CANCEL) {
					// do nothing
				} else if (action == BDVideoPartner.EVENT_START_DOWNLOAD) {
					// 点击了缓存按钮
					LetvSdk.getInstance().changeDownState(1);
				} else if (action == BDVideoPartner.EVENT_PLAY_PREV) {

				}
			}
		});
	}

	/**
	 * A vid of 0 means none was parsed, and the caller falls back to the web player. Otherwise it
	 * reports, saves the record and starts the SDK at time 0 with download hidden.
	 */
	private boolean doLetvPlayer(String ourl) {
		boolean flag = false;
		long vid = FoneUtil.getLetvVidByUrl(ourl);
		if (vid != 0) {
			Reporter.logPlayerOpen(playerAdapter.getXyzPlayUrl(),
					(byte) comeFrom);
			Reporter.logH5Enter(
					FoneUtil.getCIdByUrl(playerAdapter.getXyzPlayUrl()),
					FoneUtil.getCCIdByUrl(playerAdapter.getXyzPlayUrl()),
					39);
			save3rdPlayRecord();
			IVideo video = new IVideo();
			video.vID = vid;
			video.mCurrentTime = 0;
			video.mIsFavorite = true;
			video.isShowDownload = false;
			
			LetvSdk.getInstance().play(this, video);
			flag = true;
		}
		return flag;
	}

	/**
	 * Reports the open and saves the record before handing ourl and the play URL to the outside
	 * player.
	 */
	private void doSohuPlayer(String ourl) {
		Reporter.logPlayerOpen(playerAdapter.getXyzPlayUrl(), (byte) comeFrom);
		save3rdPlayRecord();
		FoneUtil.openSohuPlayer(FonePlayerActivity.this, "YOUR_APP_ID",
				"YOUR_APP_KEY", ourl, false, playerAdapter.getXyzPlayUrl());
	}

	private void startUpdateTime() {
		if (mHandler != null) {
			// UPDATE_TIME_MESSAGE is posted after one second; the handler must handle that code, and
			// nothing is sent while no handler exists.
			mHandler.sendEmptyMessageDelayed(UPDATE_TIME_MESSAGE, 1000);
		}
	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at
	 * once.
	 */
	private void initBatteryReceiver() {
		batteryReceiver = new BatteryReceiver();
		IntentFilter batteryStatusIntentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, batteryStatusIntentFilter);
	}

    @Override
    protected void onStop() 
    {
        // stop makes pending callbacks and a late PREPARED do nothing.
        stop = true;
        dismessProgressDialog();
        // Only an opened player is torn down; its position is saved and the controls are left up
        // for the return.
        if( playerAdapter != null && playerAdapter.isOpenSuccess() )
        {
            playerAdapter.stop();
            playerAdapter.release();
            playerAdapter.updatePlayRecord2MediaInfo();
            if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE )
            	showFullScreenLayout();
            else
            	showOrHideSmallControlView(true);
            videoSurface.setVisibility(View.INVISIBLE);
            mHandler.removeCallbacks(hideSmallControlViewRun);
        	mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
            btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
            btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
        }
        // The poller is interrupted whether or not the player was open.
        if(mSeekBarThread != null)
            mSeekBarThread.interrupt();
        mSeekBarThread = null;
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        L.v("FonePlayerActivity", "onDestroy");
        
        super.onDestroy();
        // Marks the adapter as released before stop and release, then drops it.
        playerAdapter.setPlayerRelease(true);
        playerAdapter.stop();
        playerAdapter.release();
        playerAdapter = null;
        AirOne.Stop();
        disableOrientationEventListener();
        unregisterReceiver(batteryReceiver);
        
        mPlayerGestureView.removeAllOnGestureListeners();
        if (FonePlayerActivityInstance != null)
            FonePlayerActivityInstance.clear();
        
        eventReceiver.destory(this);
        eventReceiver = null;
        // Queued runnables and messages are removed before mHandler is set to null, so nothing
        // runs against the finished activity.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        L.v("FonePlayerActivity", "onDestroy", "start startAllCache");
        // Resumes the offline downloads paused in onStart.
        StorageModule.getInstance().startAllCache(); 
        EventBus.getDefault().unregister(this);
        
        destoryResource();
    }


    /**
     * Drops the tab adapters and the detail, and turns the orientation listener off.
     */
    private void destoryResource()
    {
        if (mListener != null)
            mListener.disable();
        if (seriesModeAdapter != null)
            seriesModeAdapter.destory();
        seriesModeAdapter = null;
        liveModeAdapter = null;
        shortModeAdapter = null;
        singleModeAdapter = null;
        videoDetail = null;
        mListener.disable();
        mListener = null;
    }

    /**
     * 创建屏幕方向改变监听器
     */
    private void initOrientationEventListener()
    {

        // Sensor rate SENSOR_DELAY_UI; the callback only acts in reverse mode.
        mListener = new OrientationEventListener(ApplicationManage.getAplicationManageInstance(),
                SensorManager.SENSOR_DELAY_UI)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {

                L.v("FonePlayerActivity", "onOrientationChanged", orientation);

                if (mReverse)
                {
                    // Near upright (0 to 30 or 330 to 360 degrees) a pinned portrait is released
                    // to SENSOR; near sideways (90 to 120 or 240 to 270) a pinned landscape is
                    // released, so rotation follows the device again.
                    if ((orientation > 0 && orientation < 30) || (orientation > 330 && orientation < 360))
                    {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else if ((orientation > 90 && orientation < 120) || (orientation > 240 && orientation < 270))
                    {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                        {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                }

            }
        };
    }

    /**
     * 屏幕旋转
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            L.i("FonePlayerActivity", "onConfigurationChanged", "ORIENTATION_LANDSCAPE");
    		// Landscape hides the status bar with FLAG_FULLSCREEN.
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            L.i("FonePlayerActivity", "onConfigurationChanged", "ORIENTATION_PORTRAIT");
            // Portrait clears the flag both in the attributes and with clearFlags, so the status
            // bar returns.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // 清除全屏标志，显示状态栏
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The sensor listener runs only in reverse mode.
        if (mReverse)
        {
            mListener.enable();
        } else
            mListener.disable();

        // Applies the layout for the new orientation.
        onChangedOrientation(getScreenOrientation());
    }

    /**
     * Flips to the other orientation with the given reverse setting.
     */
    public void doChangeOrientation(boolean reverse)
    {
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            changeOrientation( false, reverse);
            L.v("测试", "方向切换-->横屏切竖屏");
        } else
        {
            changeOrientation(true , reverse);
            L.v("测试", "方向切换-->竖屏切横屏");
        }
    }

    /**
     * 更改屏幕方向
     * 
     * @param isLandscape
     */
    public void changeOrientation( boolean isLandscape , boolean reverse)
    {
        // reverse decides whether the sensor listener runs, and is kept in mReverse for the other
        // handlers.
        if (!reverse)
        	mListener.disable();
        else
        	mListener.enable();
        mReverse = reverse;
        if (isLandscape )
        {
            // SENSOR_LANDSCAPE allows either landscape side on API 9 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)// 9
            {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else
        {
        	// Leaving landscape hides the AirOne mask and device list.
        	hideAirOnePlayingLayout();
            // Reverse portrait requests SENSOR so the device may rotate; otherwise portrait is
            // pinned.
            if (mReverse)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 当屏幕方向改变时
     */
    public void onChangedOrientation(int orientation)
    {
        // Applies the orientation's layout, sizes the surface container, cancels an update
        // countdown for the matching position and tells the adapter.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) // 横屏
        {
            invalidateViewChange2Land();

            surfaceLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            surfaceLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;

            // softupdate position 1 countdowns are cancelled in landscape; position 2 in portrait.
            if (FoneConstant.loginRst !=null && FoneConstant.loginRst.softupdate != null && FoneConstant.loginRst.softupdate.position == 1)
                isCancel = true;

        } else // 竖屏
        {

            invalidateViewChange2Port();

            // Portrait uses a fixed container height from resources and resets the surface to fill
            // it.
            surfaceLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.video_detaile_surface_view_height);
            surfaceLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            videoSurface.setLayoutParams(params);

            mFullRightSeriesRecommend.setVisibility(View.GONE);
            L.v("测试", "方向切换-->竖屏");
            
            if (FoneConstant.loginRst != null && FoneConstant.loginRst.softupdate != null && FoneConstant.loginRst.softupdate.position == 2)
            {
                L.v("测试", "中断全屏升级！");
                isCancel = true;
            }

        }
        sendHidePlayerControlLayoutHander();
        // The adapter is told after the views change, so it can size the picture for the new
        // container.
        playerAdapter.onChangedOrientation(orientation);
        

    }
    
    public void disableOrientationEventListener( )
    {
        if (mListener != null)
            mListener.disable();
    }
    
    public void enableOrientationEventListener( )
    {
        if (mListener != null)
            mListener.enable();
    }
    /**
     * Clears vgdetail and xyzplay so values from the old launch are not used for the new one, then
     * restarts with the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        L.v("FonePlayerActivity", "onNewIntent");
        hasNewIntent = true;
        vgdetail = null;
        xyzplay = null;
        handNewIntent(intent);
    }
    
    /**
     * Without a new intent: rebuild the UI, then, unless the video is a detail with an outside
     * source or an unpaid fee video, request the detail again when nothing was loaded, or replay
     * when the player is not open.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        L.v("FonePlayerActivity", "onRestart");
        if( !hasNewIntent )
        {
            updateData();
            L.v("FonePlayerActivity", "onRestart hasNewIntent == false");
            if  (! (action == (PlayerAction.DETAIL)
                    && playerAdapter.getCurrentFrom() != null && playerAdapter.getCurrentFrom().toply == 1))
            {
            	if( playerAdapter != null && playerAdapter.isFeeVideo() && !playerAdapter.isPayed() )
            	{}
            	else
            	{
            		if( playerAdapter != null && playerAdapter.isFeeVideo() && playerAdapter.isPayed() )
            		{
            			playerAdapter.updatePlayRecord2MediaInfo();
            		}
            		// The detail is requested again only for non-local videos with no play info,
            		// no request in flight and a known detail URL.
            		if( playerAdapter.getVideoMode() != VideoMode.LOCAL && playerAdapter.getPlaRst() == null
            				&& !requestVideoInfo && !TextUtils.isEmpty(vgdetail) )
            		{
            			requestVideoDetail(vgdetail);
            		}else if( !playerAdapter.isOpenSuccess() && FonePlayerAdapter.isCloseSuccess ){
            			playerAdapter.play();
            		}
            	}
            	
            }
            
        }else{
        	L.v("FonePlayerActivity", "onRestart hasNewIntent == true");
        	hasNewIntent = false;
        }

       

    }
    
   
    
    /**
     * Stops the current player, drops series and cache data and the pager pages, builds a new
     * adapter and handles the intent as at creation; related-video events use it too.
     */
    public void handNewIntent(final Intent intent)
    {
        L.v("FonePlayerActivity", "handNewIntent");
        
        playerAdapter.stop();
        playerAdapter.release();
        videoSurface.setVisibility(View.INVISIBLE);
        hideAirOnePlayingLayout();
        playerAdapter = null;
        seriesRst = null;
        cacheRst = null;
        if( pager != null )
        	pager.removeAllViews();
        initPlayerAdapter();
        handleIntent(intent);
    }

    /**
     * 获取从其他界面传递过来的参数
     */
    private void handleIntent(Intent intent)
    {

    	// Mapping to comeFrom: below 20, 4 becomes 56, 5 becomes 55, 9 becomes 3 only while
    	// comeFrom is still 0, and others pass; 20 and above pass unchanged. The switch below
    	// still uses openFrom.
    	int openFrom = intent.getIntExtra("from", 0);
    	if( openFrom < 20 )
    	{
    		switch( openFrom )
    		{
    		case 4:
    			comeFrom = 56;
    			break;
    		case 5:
    			comeFrom = 55;
    			break;
    		case 9:
    			if( comeFrom == 0)
    				comeFrom = 3;
    			break;
    		default:
    			comeFrom = openFrom;
    			break;
    		}
    	}else{
    		comeFrom = openFrom;
    	}
        playerAdapter.setComeFrom(comeFrom);
        hideH5background();
        if (fromWindow != null && fromWindow.isShowing())
        {
            fromWindow.dismiss();
        }
        // Forces a new source window for the new video's sources.
        fromWindow = null;

        // from 0: play the intent's data URI in landscape. A URI with a scheme is decoded whole,
        // one without uses its path; an empty or missing URI finishes with a toast.
        if (openFrom == 0 )
        {
        	Reporter.logLocalPlay(5);
        	Reporter.start();
        	action = PlayerAction.FULLPLAY;
        	changeOrientation(true , false);
            Uri uriPath = intent.getData();
            
            try
            {
                if(uriPath != null)
                {
                    String scheme = uriPath.getScheme();

                    String url = null;

                    if (scheme != null)
                        url = URLDecoder.decode(uriPath.toString(), "utf-8");
                    else
                        url = URLDecoder.decode(uriPath.getPath(), "utf-8");
                    
                    if( TextUtils.isEmpty(url) )
                    {
                    	Toast.makeText(this, R.string.player_error_url_null, Toast.LENGTH_SHORT).show();
                    	finish();
                    }else{
                    	playerAdapter.playUrl( 0, url);
                        playerAdapter.setEncryption(false);
                    }
                }else{
                	Toast.makeText(this, R.string.player_error_url_null, Toast.LENGTH_SHORT).show();
                	finish();
                }
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        } else
        {
        	// 9 marks a WebView launch, 48 reports a local play, and others read an optional
        	// action extra.
        	if( openFrom == 9)
        		playerAdapter.setFromWebView(true);
            else if( openFrom == 48 ){
                Reporter.logLocalPlay(3);
            	playerAdapter.setFromWebView(false);
            }else {
            	String sAction = intent.getStringExtra("action");
            	if(sAction != null)
            		action = PlayerAction.valueOf(sAction);
            	playerAdapter.setFromWebView(false);
            }
            videoName = intent.getStringExtra("name");
            switch (openFrom){
                // 57 sets the name and then falls through into case 1, which plays a URL list.
                case 57:
                {
                    String name = intent.getStringExtra("name");
                    playerAdapter.setVideoName(name);
                }
                // 继续按地址列表播放
                case 1:
                {
                    changeOrientation(true , false);
                    int index = intent.getIntExtra("index", 0);
                    String[] urls = intent.getStringArrayExtra("urls");
                    playerAdapter.playUrl( index, urls);
                    playerAdapter.setEncryption(false);
                    break;
                }
                // 5 and 55: a detail URL or a play URL starting with "[host]" goes through
                // handerUrl; any other play URL is played directly in landscape.
                case 5:
                case 55:
                {
                    vgdetail = intent.getStringExtra("vgdetail");
                    xyzplay = intent.getStringExtra("xyzplay");
                    if (TextUtils.isEmpty(vgdetail))
                    {
                        if (!TextUtils.isEmpty(xyzplay))
                        {
                            if (xyzplay.startsWith("[host]"))
                            {
                                action = PlayerAction.valueOf(intent.getStringExtra("action"));
                                dfnt = intent.getStringExtra("dfnt");
                                handerUrl();
                                break;
                            }
                            changeOrientation(true , false);
                            String[] urls = {xyzplay};
                            playerAdapter.playUrl( 0, urls);
                            playerAdapter.setEncryption(false);
                        }
                        break;
                    }
                    action = PlayerAction.valueOf(intent.getStringExtra("action"));
                    dfnt = intent.getStringExtra("dfnt");
                    handerUrl();
                    break;
                }
                // Plays a URL list like case 1, but with encryption on, set before playUrl.
                case 6:
                {
                    changeOrientation(true , false);
                    int index = intent.getIntExtra("index", 0);
                    String[] urls = intent.getStringArrayExtra("urls");
                    playerAdapter.setEncryption(true);
                    playerAdapter.playUrl( index, urls);
                    break;
                }
                // Cached episodes: the titles come from the chosen item before the adapter starts
                // it.
                case 52: //本地缓存播放
                {
                    changeOrientation(true , false);

                    action = PlayerAction.valueOf(intent.getStringExtra("action"));
                    ArrayList<CacheVideo> videos = intent.getParcelableArrayListExtra("cachevideos");
                    int idx = intent.getIntExtra("index", 0);
                    mTitleSmall.setText(videos.get(idx).getName());
                    mTitleFull.setText(videos.get(idx).getName());
                    playerAdapter.playCacheVideo(videos, idx);
                    break;
                }
                // WebView return: an existing action is kept, the saved definition is used ("1" if
                // none), and play info is requested directly.
                case 9: //WEBVIEW播放器
                    changeOrientation(true , false);
                    xyzplay = intent.getStringExtra("xyzplay");
                    if( action == null )
                        action = PlayerAction.valueOf(intent.getStringExtra("action"));
                    detail2WebViewPlayer2Player = intent.getBooleanExtra("hasDetailData", false);
                    dfnt = SharedPreferenceModule.getInstance().getString(DEFINITION_KEY);
                    if (TextUtils.isEmpty(dfnt))
                        dfnt = "1";
                    requestVideoPlayUrl(xyzplay, "1", dfnt,false);
                    break;
                // Every other launch takes the detail URL, play URL, action and definition from
                // extras.
                default:
                	vgdetail = intent.getStringExtra("vgdetail");
                	xyzplay = intent.getStringExtra("xyzplay");
                	action = PlayerAction.valueOf(intent.getStringExtra("action"));
                	dfnt = intent.getStringExtra("dfnt");
                	handerUrl();
                    break;
            }
        }

    }

    /**
     * Needs the network. DETAIL: portrait with reverse on and a detail request. FULLPLAY:
     * landscape, then play info by URL with the saved definition, or the detail when only that is
     * known, otherwise finish with a toast.
     */
    private void handerUrl()
    {
    	if( !TextUtils.isEmpty(videoName))
    		mTitleSmall.setText(videoName);
        if (FoneUtil.isNetOkWithToast(this))
        {
            switch (action)
            {
                case DETAIL:
                    changeOrientation(false , true);
                    requestVideoDetail(vgdetail);
                    break;
                case FULLPLAY:
                {
                    changeOrientation(true , false);
                    if (!TextUtils.isEmpty(xyzplay))
                    {
                        String defaultDnf = SharedPreferenceModule.getInstance().getString(DEFINITION_KEY);
                        if (TextUtils.isEmpty(defaultDnf))
                            defaultDnf = "1";
                        requestVideoPlayUrl(xyzplay, "1", defaultDnf,false);
                    } else if (!TextUtils.isEmpty(vgdetail))
                    {
                        requestVideoDetail(vgdetail);
                    }else{
                    	L.v("FonePlayerActivity", "vgdetail and xyzplay url is null");
                    	Toast.makeText(this, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
                    	finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * AirOne设备投放点播界面
     */
    private void showAironeDevicesWindow()
    {
        // One device while not casting: cast to it at once. Otherwise show the device list, built
        // once, with the play info's aircode when there is one.
        if (AirOne.getInstance().getSize() == 1
                && !playerAdapter.isAirOneMode())
        {
            playerAdapter.airOneOpen(AirOne.getInstance().getDevice(0));
            AirOne.getInstance().getDevice(0).checked = true;
        } else
        {

            String aircode = null;
            if (playerAdapter.getPlaRst() != null)
                aircode = playerAdapter.getPlaRst().aircode;
            if (mSelectAireOnePopupWindow == null)
            {

                mSelectAireOnePopupWindow = new AirOneSelectPopupWindow(FonePlayerActivity.this, aircode);

                // Device list changes refresh the window's list adapter.
                AirOne.getInstance().setDeviceChangedListener(new AirOne.IDeviceChangedListener()
                {

                    @Override
                    public void changed(AirServerDevice dev, boolean add)
                    {
                        if (mSelectAireOnePopupWindow != null)
                            ((BaseAdapter) mSelectAireOnePopupWindow.getListView().getAdapter()).notifyDataSetChanged();

                    }

                });

                mSelectAireOnePopupWindow.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id)
                    {
                        // Toggles the row's checkbox and copies it into the device. Checking stops
                        // local play and opens the device; unchecking stops that device.
                        AirOneListAdapter.AirOneViewHolder holder = (AirOneListAdapter.AirOneViewHolder) view.getTag();
                        holder.selectCheckBox.toggle();
                        AirOne.getInstance().getDevice(position).checked = holder.selectCheckBox.isChecked();

                        if (holder.selectCheckBox.isChecked())
                        {
                            if (!playerAdapter.isAirOneMode()
                                    && playerAdapter.isPlaying())
                            {
                                playerAdapter.stop();
                                playerAdapter.release();
                                videoSurface.setVisibility(View.INVISIBLE);
                            }
                            playerAdapter.airOneOpen(AirOne.getInstance().getDevice(position));
                        } else
                        {
                            playerAdapter.doAirOneStopDevice(AirOne.getInstance().getDevice(position));
                        }
                    }
                });
            }

            mSelectAireOnePopupWindow.showDeviceInfo();

            // show gets true only when an aircode exists.
            if (TextUtils.isEmpty(aircode))
                mSelectAireOnePopupWindow.show(mBtAirone, false);
            else
            {
                mSelectAireOnePopupWindow.setAricode(aircode);
                mSelectAireOnePopupWindow.show(mBtAirone, true);
            }

        }
    }

    /**
     * Loads series pages for the full-screen panel. Same series name: page p (rp.p, counted from
     * 1) is filled if empty; grid mode refreshes only when that page is selected, list mode
     * redraws and fetches the next page. New series: replace and redraw, and list mode starts
     * fetching the next page, so with 3 pages it requests 2, then 3.
     */
    private void requestSeriesRst(String url) {
        L.v("FonePlayerActivity", "全屏请求剧集--- ");
        Request.getInstance().drama(FoneUtil.handleUrl(url), new com.evraren.player.client.Callback<DramaRst>() {

            @Override
            public void onSuccess(final DramaRst t) {

                if (t != null && playerAdapter != null && t.result == 0) {
                    // Pages are matched to the stored series by name.
                    if (seriesRst != null && seriesRst.name.equals(t.name)) {
                        if (seriesRst.cntsList.get(t.rp.p - 1).cntList == null) {
                            seriesRst.cntsList.get(t.rp.p - 1).cntList = t.cntsList.get(t.rp.p - 1).cntList;
                        }
                        if (seriesRst.cntsList != null && seriesRst.cntsList.get(0).showtyp == 0) {
                            if (ruleSeriesPagerSelectedIndex == t.rp.p - 1) {
                                ruleSeriesItemAdapter.setData(seriesRst.cntsList.get(t.rp.p - 1).cntList);
                            }
                        } else {
                            updateSeriesView();
                            if (seriesRst.cntsList.size() > t.rp.p) {
                                requestSeriesRst(seriesRst.cntsList.get(t.rp.p).url);
                            }
                        }
                    } else {
                        seriesRst = t;
                        updateSeriesView();
                        if (seriesRst.cntsList != null && seriesRst.cntsList.get(0).showtyp != 0 && seriesRst.cntsList.size() > t.rp.p) {
                            requestSeriesRst(seriesRst.cntsList.get(t.rp.p).url);
                        }
                    }
                } else if (t == null) {
                    Toast.makeText(mContext, R.string.player_network_not_stable, Toast.LENGTH_SHORT).show();
                } else if (t != null && t.error != null && t.error.errormsg != null) {
                    L.v("FonePlayerActivity", "requestSeriesRst error " + t.error.errormsg);
                    Toast.makeText(mContext, t.error.errormsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(com.evraren.player.client.Error error) {
                // Network errors stay silent; 404 shows the offline toast.
                if (!error.isNetworkError()) {
                    if (error.getStatus() == 404) {
                        Toast.makeText(mContext, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
                    } else {
                        L.v("FonePlayerActivity", "requestSeriesRst onFailure " + error.getReason());
                    }
                }
            }
        });
    }

    /**
     * 更新剧集view
     */
    private void updateSeriesView() {
        // Grid mode (showtyp 0): page tabs plus an episode grid starting on page 1. List mode: all
        // loaded pages merged into one list.
        if (seriesRst.cntsList.get(0).showtyp == 0) {
            ruleSeriesPagerSelectedIndex = 0;
            seriesRst.cntsList.get(0).isChecked = true;
            if (ruleSeriesPagerAdapter == null) {
                ruleSeriesPagerAdapter = new GridSeriesTabItemAdapter(seriesRst.cntsList, true);
                ruleSeriesPagerGrid.setAdapter(ruleSeriesPagerAdapter);
            } else {
                ruleSeriesPagerAdapter.setData(seriesRst.cntsList);
            }
            ruleSeriesPagerGrid.setOnScrollListener(fullLinkScrollListener);
            ruleSeriesItemAdapter = new FullRuleSeriesItemAdapter(seriesRst.cntsList.get(0).cntList, playerAdapter.getXyzPlayUrl());
            ruleSeriesItemGrid.setAdapter(ruleSeriesItemAdapter);
            ruleSeriesItemGrid.setOnScrollListener(fullLinkScrollListener);
            ruleSeriesPagerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a page shows it from seriesRst or, when empty, clears the grid and
                    // requests it; requestSeriesRst fills it when the response's page matches this
                    // index.
                    ruleSeriesPagerSelectedIndex = position;
                    DramaRst.Cnts cnts = seriesRst.cntsList.get(position);
                    if (!cnts.isChecked) {//不是当前选中的条目才会切换
                        for (DramaRst.Cnts c : seriesRst.cntsList) {
                            c.isChecked = false;
                        }
                        cnts.isChecked = true;
                        ruleSeriesPagerAdapter.notifyDataSetChanged();

                        if (cnts.cntList == null || cnts.cntList.size() == 0) {
                            ruleSeriesItemAdapter.setData(null);
                            requestSeriesRst(cnts.url);
                        } else {
                            ruleSeriesItemAdapter.setData(cnts.cntList);
                        }
                    }
                }

            });
            ruleSeriesItemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are ignored while buffering or offline.
                    if (isBuffering()) return;
                    if (!FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {
                        return;
                    }
                    DramaRst.Cnt cnt = (DramaRst.Cnt) ruleSeriesItemAdapter.getItem(position);
                    String curCId = FoneUtil.getCIdByUrl(cnt.url);
                    // An episode change is posted only for a cid other than the playing one.
                    if (!curCId.equals(ruleSeriesItemAdapter.getcId())) {
                        VideoPlayerMessage msg = new VideoPlayerMessage();
                        msg.what = VideoPlayerMessage.MESSGAE_CHANGE_VIDEO;
                        msg.obj = new ChangeVideoEvent(cnt.url, false, true, false);
                        EventBus.getDefault().post(msg);
                        hideFullRightLayout();
                    }
                }
            });
            refreshTabView();
            fullRuleSeriesPagerHorizontalSV.setOnScrollListener(fullRuletabScrollListener);
        } else {
            // Pages not loaded yet add nothing, so the list grows as requestSeriesRst delivers
            // more pages.
            List<DramaRst.Cnt> dramas = new ArrayList<DramaRst.Cnt>();
            for (DramaRst.Cnts cnts : seriesRst.cntsList) {
                if (cnts != null && cnts.cntList != null && cnts.cntList.size() > 0) {
                    dramas.addAll(cnts.cntList);
                }
            }

            if (unRuleSeriesItemAdapter == null) {
                unRuleSeriesItemAdapter = new UnRuleSeriesItemAdapter(dramas, playerAdapter.getXyzPlayUrl());
                fullPlayerLinkList.setAdapter(unRuleSeriesItemAdapter);
                fullPlayerLinkList.setOnScrollListener(fullLinkScrollListener);
                fullPlayerLinkList.setOnItemClickListener(fullUnRuleItemClickListener);
            } else {
                unRuleSeriesItemAdapter.setData(dramas);
            }

        }
    }
    /**
     * Gestures on the landscape overlay. Vertical drags change volume on the left half or
     * brightness on the right; horizontal drags preview a seek; release runs gestureEndRun after
     * 300 ms unless a second tap within 300 ms turns it into a frame-scale change.
     */
    private void initPlayerGestureListener() {
        L.v("FonePlayerActivity", "initPlayerGestureListener", "start");

        FoneOnGesture foneOnGesture = new FoneOnGesture();
        foneOnGesture.setFoneOnGestureListener(new FoneOnGesture.FoneOnGestureListener() {
            // Screen width, read on the first vertical drag and kept.
            int width;

            @Override
            public void FoneOnGesture() {


            }

            @Override
            public void FoneOnGestureStart() {
                // Keeps the controls from hiding during a gesture.
                if (getGestureIsEnable()) {
                    L.v("FonePlayerActivity", "initPlayerGestureListener", "FoneOnGestureStart");
                    mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
                }
            }

            @Override
            public void FoneOnGestureMoveUPOrDown(boolean isEnableSeek, float distance, float start_x, boolean two_pointer) {
                if (getGestureIsEnable() && !lock) {
                    L.v("FonePlayerActivity", "initPlayerGestureListener", "FoneOnGestureMoveUPOrDown");
                    L.v("FonePlayerActivity", "initPlayerGestureListener", "isEnableSeek=" + isEnableSeek + "  distance=" + distance
                            + "  start_x=" + start_x + "  two_pointer=" + two_pointer);
                    if (width == 0) {
                        width = ScreenUtil.getScreenWidthPix(FonePlayerActivity.this);
                    }
                    gestureChangeVolOrBright = true;
                    // 屏幕左半边调节音量，右半边调节亮度
                    int volOrBright;
                    // start_x beyond half the width selects brightness.
                    if (width / 2 < start_x) {
                        volOrBright = 2;
                    } else {
                        volOrBright = 1;
                    }
                    if (volOrBright == 1) {
                        // Each 1/50 of the screen height is one point, and a positive distance
                        // lowers it: height 1000 and distance 60 give 3, so 46% becomes 43%.
                        int addVol = (int) (distance / (ScreenUtil.getScreenHeightPix(FonePlayerActivity.this) / 50));
                        volPercentage = volPercentage - addVol;

                        // While casting the steps are collected and sent when the gesture ends;
                        // the phone volume does not change.
                        if (playerAdapter.isAirOneMode()) {
                            airOneVolAdd += addVol;

                            return;
                        }
                        // Continuing the example: 0.43 * 15 = 6.45, stored as 6, then clamped to 0
                        // to 100 percent.
                        currentVolume = (int) ((volPercentage / 100.0) * maxVolume);

                        if (volPercentage >= 100) {
                            volPercentage = 100;
                            currentVolume = maxVolume;

                        }
                        if (volPercentage <= 0) {
                            volPercentage = 0;
                            currentVolume = 0;

                        }
                        updateVolume();


                    } else {
                        // Ten screen heights of drag cover the full range: height 1000 and
                        // distance 500 lower brightness by 0.05, then clamped to 0 to 1.
                        float addBright = distance / (ScreenUtil.getScreenHeightPix(FonePlayerActivity.this) * 10);
                        currentBrightness = currentBrightness - addBright;
                        if (currentBrightness >= 1) {
                            currentBrightness = 1;
                        }
                        if (currentBrightness <= 0) {
                            currentBrightness = 0;
                        }
                        updateBright();
                    }
                }

            }

            @Override
            public void FoneOnGestureMovePrevious() {
                if (getGestureIsEnable()) {
                    L.v("FonePlayerActivity", "initPlayerGestureListener", "FoneOnGestureMovePrevious");
                }
            }

            @Override
            public void FoneOnGestureMoveNext() {
                if (getGestureIsEnable()) {
                    L.v("FonePlayerActivity", "initPlayerGestureListener", "FoneOnGestureMoveNext");
                }
            }

            @Override
            public void FoneOnGestureMoveLeftOrRight(boolean isEnableSeek, float eventY, float distance) {
                if (getGestureIsEnable() && !lock) {
                    L.v("FonePlayerActivity", "initPlayerGestureListener", "FoneOnGestureMoveLeftOrRight");

                    try {
                        // Live streams cannot be seeked, and nothing happens without a duration.
                        if (!playerAdapter.isLiveVideo()) {
                            // 获取最大播放时长
                            int videoDruation = playerAdapter.getMediaDuration();
                            if (videoDruation > 0) {
                                gestureChangeProgress = true;
                                currentProgress = playerAdapter.getCurrentPosition();

                                //滑动快进
                                float addSeek = 1000;
                                // Ten units of distance move one second, against the sign of
                                // distance: from 60000 ms, distance -50 gives 65000 ms, then
                                // clamped to 0 and the duration.
                                currentProgress = (int) (currentProgress - distance / 10 * addSeek);
                                if (currentProgress <= 0)
                                    currentProgress = 0;
                                if (currentProgress >= playerAdapter.getMediaDuration())
                                    currentProgress = playerAdapter.getMediaDuration();
                                gestureUpdateProgress(currentProgress);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // After an adjustment: commit the seek, send the collected cast volume and schedule
            // the hides. After a plain tap: toggle the full-screen controls by mFullLeft's
            // visibility.
            Runnable gestureEndRun = new Runnable() {
                public void run() {
                    if (gestureChangeVolOrBright || gestureChangeProgress) {
                        if (gestureChangeProgress) {
                            playerAdapter.seekTo(currentProgress);
                            playerAdapter.setCurrentPostion(currentProgress);
                            showProgressDialog(false, -1);
                        }
                        if (airOneVolAdd != 0) {
                            // Integer division with the sign flipped: airOneVolAdd 25 sends -2.
                            playerAdapter.airOneAddVolme(0 - (airOneVolAdd / 10));
                            airOneVolAdd = 0;
                        }
                        gestureChangeVolOrBright = false;
                        gestureChangeProgress = false;
                        mHandler.postDelayed(hideGenstureLayoutRunnable, 3000);
                        mHandler.postDelayed(hideFullScreenLayoutRunnable, controlAutoHideTime);
                    } else {
                        if (mFullLeft.getVisibility() == View.VISIBLE) {
                            hideFullScreenLayout();
                        } else {
                            showFullScreenLayout();
                            mHandler.postDelayed(hideFullScreenLayoutRunnable, controlAutoHideTime);
                        }

                    }
                }

            };

            // Target of the current seek preview in ms, committed in gestureEndRun.
            private int currentProgress;
            // Time of the last release, 0 after a double tap so a third tap does not count as
            // another double.
            long lastClickTime;
            // Volume points collected while casting; cleared after they are sent.
            private int airOneVolAdd = 0;

            @Override
            public void FoneOnGestureEnd(boolean isEnableSeek, boolean isLeftOrRight) {
                L.v("FonePlayerActivity", "initPlayerGestureListener", "FoneOnGestureEnd isEnableSeek: " + isEnableSeek + " ,isLeftOrRight:" + isLeftOrRight);
                // 300毫秒内的第二次点击视为双击，切换画面比例
                if (!gestureChangeVolOrBright && !gestureChangeProgress &&
                        playerAdapter != null && !playerAdapter.isAirOneMode() && !lock && (System.currentTimeMillis() - lastClickTime < 300)) {

                    // The second tap cancels the first tap's pending gestureEndRun, and the frame
                    // scale then cycles; the new value 0, 1 or 2 picks the toast.
                    mHandler.removeCallbacks(gestureEndRun);
                    lastClickTime = 0;
                    if (playerAdapter != null) {
                        playerAdapter.doChangeFrameScale();
                        switch (playerAdapter.getFrameScale()) {
                            case 0:
                                Toast.makeText(FonePlayerActivity.this, R.string.fullplayer_scale_tips1, Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(FonePlayerActivity.this, R.string.fullplayer_scale_tips2, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(FonePlayerActivity.this, R.string.fullplayer_scale_tips0, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } else {
                    // A tap while locked with the left column hidden shows how to unlock.
                    if (lock && mFullLeft.getVisibility() != View.VISIBLE) {
                        Toast.makeText(FonePlayerActivity.this, R.string.unlock_text, Toast.LENGTH_SHORT).show();
                    }
                    mHandler.postDelayed(gestureEndRun, 300);
                    lastClickTime = System.currentTimeMillis();
                }
            }

        });
        mPlayerGestureView.addOnGestureListener(foneOnGesture);
    }

    /**
     * 显示控制层
     */
    private void showFullScreenLayout() {
        // Unlocked: bars and right column show, and the left column hides while casting. Locked:
        // only the left column shows.
        if (!lock) {
            mFullTitleBar.setVisibility(View.VISIBLE);
            mFullContorlBar.setVisibility(View.VISIBLE);
            mFullRight.setVisibility(View.VISIBLE);
            if (playerAdapter == null || !playerAdapter.isAirOneMode()) {
                mFullLeft.setVisibility(View.VISIBLE);
            } else {
                mFullLeft.setVisibility(View.INVISIBLE);
            }
        } else {
            mFullLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示爱壹爱播放遮罩层
     */
    private void showAirOnePlayingLayout() {
        airOnePlayingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏爱壹爱播放遮罩层（包含选集窗口）
     */
    private void hideAirOnePlayingLayout() {
        airOnePlayingLayout.setVisibility(View.GONE);
        if (mSelectAireOnePopupWindow != null && mSelectAireOnePopupWindow.isShowing()) {
            mSelectAireOnePopupWindow.dismiss();
        }
    }

    /**
     * Restarts the auto-hide timer for the current orientation, so each call gives the controls
     * another controlAutoHideTime.
     */
    private void sendHidePlayerControlLayoutHander() {
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
            mHandler.postDelayed(hideFullScreenLayoutRunnable, controlAutoHideTime);
        } else {
            mHandler.removeCallbacks(hideSmallControlViewRun);
            mHandler.postDelayed(hideSmallControlViewRun, controlAutoHideTime);
        }
    }

	/**
	 * 隐藏全屏标题栏，底栏，右侧选集及各种菜单
	 */
	private void hideFullScreenLayout() {
		// While casting the bars stay up; the menus and popups below close either way.
		if (playerAdapter != null && !playerAdapter.isAirOneMode()) {
			mFullTitleBar.setVisibility(View.INVISIBLE);
			mFullLeft.setVisibility(View.INVISIBLE);
			mFullContorlBar.setVisibility(View.INVISIBLE);
			mFullRight.setVisibility(View.INVISIBLE);
			mFullRightSeriesRecommend.setVisibility(View.GONE);
			mFullRecommend.setTextColor(getResources().getColor(R.color.video_full_recommend_series_textcolor));
			mFullSeries.setTextColor(getResources().getColor(R.color.video_full_recommend_series_textcolor));
		}
		hideSecondMenu();
		moreMenuLayout.setVisibility(View.INVISIBLE);
		fullMore.setBackgroundResource(R.drawable.detail_icon_play_more);
		if (definitionPopupWindow != null) {
			definitionPopupWindow.dismiss();
		}
	}

	/**
	 * 这里的参数是当前的进度，总时间从player中获取
	 */
	protected void gestureUpdateProgress(int currentProgress) {
		L.v("FonePlayerActivity", "gestureUpdateProgress");
		// Keeps the overlay up while the preview moves.
		mHandler.removeCallbacks(hideGenstureLayoutRunnable);
		tvGestureProgress.setText("");
		genstureLayout.setVisibility(View.VISIBLE);
		soundBrightLayout.setVisibility(View.GONE);
		ivSoundBright.setVisibility(View.GONE);
		tvGestureProgress.setVisibility(View.VISIBLE);
		// Current time in the accent colour, then "/duration" in white, both truncated to seconds;
		// the labels below round instead.
		String curStr = FoneUtil.second2MinuteStr(currentProgress / 1000);
		String durStr = FoneUtil.second2MinuteStr(playerAdapter.getMediaDuration() / 1000);
		SpannableString ss = new SpannableString(curStr);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.video_info_tab_line)), 0, curStr.length(),
		        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvGestureProgress.append(ss);
		SpannableString ss1 = new SpannableString("/" + durStr);
		ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, durStr.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvGestureProgress.append(ss1);
		// The bars follow the preview; the real seek happens in gestureEndRun.
		mSeekBar.setProgress(currentProgress);
		mSeekBar_full.setProgress(currentProgress);
		tvFullProgress.setText(FoneUtil.second2MinuteStr(Math.round(currentProgress / 1000f)));
		tvSmallProgress.setText(FoneUtil.second2MinuteStr(Math.round(currentProgress / 1000f)));
	}

	/**
	 * Changes only this window's brightness through screenBrightness, not the system setting.
	 */
	private void updateBright() {
		mHandler.removeCallbacks(hideGenstureLayoutRunnable);

		genstureLayout.setVisibility(View.VISIBLE);
		soundBrightLayout.setVisibility(View.VISIBLE);
		ivSoundBright.setVisibility(View.VISIBLE);
		tvSoundBright.setVisibility(View.VISIBLE);
		tvGestureProgress.setVisibility(View.GONE);
		ivSoundBright.setImageResource(R.drawable.full_icon_gesture_bright);
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = currentBrightness;
		getWindow().setAttributes(lp);
		tvSoundBright.setText((int) (currentBrightness * 100) + "%");
	}

	private void updateVolume() {
		mHandler.removeCallbacks(hideGenstureLayoutRunnable);

		genstureLayout.setVisibility(View.VISIBLE);
		soundBrightLayout.setVisibility(View.VISIBLE);
		ivSoundBright.setVisibility(View.VISIBLE);
		tvSoundBright.setVisibility(View.VISIBLE);
		tvGestureProgress.setVisibility(View.GONE);

		// Flags 0 sets the music stream without the system volume UI.
		audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

		if (volPercentage == 0) {
			ivSoundBright.setImageResource(R.drawable.full_icon_gesture_sound_un);
		} else {
			ivSoundBright.setImageResource(R.drawable.full_icon_gesture_sound);
		}
		tvSoundBright.setText(volPercentage + "%");
	}

	public boolean getGestureIsEnable() {
		return true;
	}

	/**
	 * Ignored while caching, while opening, when locked, and for presses under 1000 ms apart.
	 * Portrait always finishes. Landscape: casting stops the cast; local-file launches exit the
	 * app; local and network modes finish; FULLPLAY finishes unless it came from WebView with
	 * detail data; detail mode returns to the portrait detail.
	 */
	@Override
	public void onBackPressed() {
		L.v("FonePlayerActivity", "onBackPressed");
		if(isAddingCache || isOpening()){
			return;
		}
		if(lock){
			return;
		}
		if (System.currentTimeMillis() - backClickTiem < 1000) {
			backClickTiem = System.currentTimeMillis();
			return;
		}
		backClickTiem = System.currentTimeMillis();

		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			// 从空一屏转来
			if (playerAdapter.isAirOneMode()) {
				playerAdapter.stop();
				return;
			}

			if (comeFrom == 0) {
				if (playerAdapter != null) {
					playerAdapter.stop();
					playerAdapter.release();
				}
				Reporter.logPlayerClose();
				ApplicationManage.getAplicationManageInstance().exitSystem();
			} else {
				if (playerAdapter.getVideoMode() == VideoMode.LOCAL || playerAdapter.getVideoMode() == VideoMode.NETWORK) {
					// 返回到点击的前一界面
					finish();
				} else {
					if (action == PlayerAction.FULLPLAY) {
						if (playerAdapter.isFromWebView() && detail2WebViewPlayer2Player) {
							changeOrientation(false, false);
							fromWebViewHandler();
						} else {
							finish();
						}
					} else {
						changeOrientation(false, false);
						fromWebViewHandler();
					}
				}

			}

		} else {
			finish();
		}
	}

	/**
	 * For WebView launches it rebuilds the adapter with the stored detail and source index and
	 * shows the web background instead of leaving; other launches are untouched.
	 */
	private void fromWebViewHandler() {
		if (playerAdapter.isFromWebView()) {
			playerAdapter.stop();
			playerAdapter.release();
			playerAdapter = null;
			initPlayerAdapter();
			playerAdapter.setVideoDetail(videoDetail, currentFromIndex);
			showH5background();
			dismessProgressDialog();
		}
	}

	private int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Marks a request in flight, shows the loader and sends the response to RequestCallBack.
	 */
	private void requestVideoDetail(String url) {
		requestVideoInfo = true;
		vgdetail = url;
		showProgressDialog(false, -1);
		Request.getInstance().vgdetail(FoneUtil.handleUrl(vgdetail), new RequestCallBack());
	}

	/**
	 * Appends the definition: "…?cid=1" with "2" becomes "…?cid=1&dfnt=2"; an empty value adds
	 * nothing.
	 */
	private void requestVideoPlayUrl(String url, String pt, String fnt, boolean isChangeSeries) {
		showProgressDialog(false, -1);
		if (!TextUtils.isEmpty(fnt)) {
			url += "&dfnt=" + fnt;
		}
		playerAdapter.setXyzPlayUrl(url);
		requestVideoPlayUrl(url, pt, isChangeSeries);
	}

	/**
	 * Requests play info with comeFrom as text. Failure reports and toasts. A non-zero result
	 * moves to the next source when the detail has one. Success needs at least one fragment, then
	 * sets titles, series, definition and recommendations.
	 */
	private void requestVideoPlayUrl(final String url, String pt, final boolean isChangeSeries) {
		requestVideoInfo = true;
		showProgressDialog(false, -1);
		playerAdapter.setXyzPlayUrl(url);
		Request.getInstance().xyzplay(FoneUtil.handleUrl(url), pt, comeFrom + "", new Callback<XyzplaRst>() {
			@Override
			public void onFailure(com.evraren.player.client.Error error) {
				dismessProgressDialog();
				requestVideoInfo = false;
				Reporter.logError(FoneUtil.getCIdByUrl(url) == null ? "" : FoneUtil.getCIdByUrl(url), 8);
				if (error.isNetworkError()) {
					Toast.makeText(mContext, R.string.player_network_not_stable, Toast.LENGTH_SHORT).show();
					return;
				}
				L.v("FonePlayerActivity", "requestVideoPlayUrl onFailure " + error.getReason());
				Toast.makeText(mContext, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(XyzplaRst t) {
				requestVideoInfo = false;
				// Responses that arrive after onStop or onDestroy are ignored.
				if (playerAdapter != null && !stop) {
					if (t == null || t.result != 0) {
						Reporter.logError(FoneUtil.getCIdByUrl(url) == null ? "" : FoneUtil.getCIdByUrl(url), 8);
						if (t == null) {
							dismessProgressDialog();
							Toast.makeText(mContext, R.string.player_network_not_stable, Toast.LENGTH_SHORT).show();
						} else if (t.error != null) {
							L.v("FonePlayerActivity", "requestVideoPlayUrl error " + t.error.errormsg);
							// Moving to the next source here lets the adapter's source handling
							// request play info again.
							if (playerAdapter != null
									&& playerAdapter.getVideoDetail() != null
									&& playerAdapter.getVideoDetail().froms.fromList.size()>currentFromIndex+1){
								currentFromIndex++;
								if(fromWindow!=null){
									fromWindow.setCurrentFrom(playerAdapter.getVideoDetail().froms.fromList.get(currentFromIndex));
								}
								playerAdapter.setCurrentFrom(playerAdapter.getVideoDetail().froms.fromList.get(currentFromIndex));
							}else{
								dismessProgressDialog();
								Toast.makeText(mContext, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
							}
						}
						return;
					}

					if (playerAdapter != null) {
						// Without fragments there is nothing to play, so it reports and toasts.
						if (t.cnt.fraglist != null && t.cnt.fraglist.fragList != null
								&& t.cnt.fraglist.fragList.size() != 0) {
							playerAdapter.setPlayerRst(t, action);
						} else {
							dismessProgressDialog();
							Reporter.logError(FoneUtil.getCIdByUrl(url) == null ? "" : FoneUtil.getCIdByUrl(url), 8);
							Toast.makeText(FonePlayerActivity.this, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
							return;
						}

						// 切换选集且当前来源需第三方播放时，转到第三方播放器
						if (isChangeSeries) {
							if (action == PlayerAction.DETAIL && playerAdapter.getCurrentFrom() != null
									&& playerAdapter.getCurrentFrom().toply == 1) {

								dismessProgressDialog();
								btPlay.setVisibility(View.VISIBLE);
								go3rdPlayer();
							}
						}

						mTitleSmall.setText(t.cnt.name);// 电影名称（国语）
						// ftv 0 with an external URL shows it in the full title. The series button
						// appears only when a next or previous URL and a drama URL exist, and a
						// new series is requested only when this is not an episode change.
						if(t.cnt.ftv == 0 && !TextUtils.isEmpty(t.cnt.ourl)){
							mTitleFull.setText(t.cnt.name +"（"+t.cnt.ourl+"）");
							if (TextUtils.isEmpty(t.nexturl) && TextUtils.isEmpty(t.provurl)) {
								mFullSeries.setVisibility(View.GONE);
							} else {
								if(t.dramaurl!=null){
									if (!isChangeSeries) {
										seriesRst = null;
										requestSeriesRst(t.dramaurl);
									} 
									mFullSeries.setVisibility(View.VISIBLE);
								} else{
									mFullSeries.setVisibility(View.GONE);
								}
								
							}
						}else{
							mTitleFull.setText(t.cnt.name );// 电影名称（国语）
							mFullSeries.setVisibility(View.GONE);
						}

						// 清晰度
						if (t.cnt.dfnts != null && t.cnt.dfnts.dfntList != null && !playerAdapter.isLiveVideo()) {
							// The entry with cur 1 is the playing definition.
							for (XyzplaRst.Dfnt dfnt : t.cnt.dfnts.dfntList) {
								if (dfnt.cur == 1) {
									updateDefinition(dfnt.t);
								}
							}
						} else {
							mFullDefinition.setVisibility(View.GONE);
						}
						// Recommendations load after every successful play-info response.
						requestFullLinkVideo();
					}

				} else {
					L.v("FonePlayerActivity", "playerAdapter == null || stop XyzplaRst callback return!");
				}
			}
		});
	}
	/**
	 * Types 1, 2 and 3 choose the icon; any other value keeps the old icon but still shows the
	 * button.
	 */
	private void updateDefinition(int i) {
		mFullDefinition.setVisibility(View.VISIBLE);
		switch (i) {
		case 1:
			mFullDefinition.setBackgroundResource(R.drawable.full_icon_play_control_standard);
			break;
		case 2:
			mFullDefinition.setBackgroundResource(R.drawable.full_icon_play_control_high);
			break;
		case 3:
			mFullDefinition.setBackgroundResource(R.drawable.full_icon_play_control_supper);
			break;
		}
	}

	/**
	 * Mirrors the key in the local counters so later gestures start from the right level; super
	 * still lets the system change the volume. With max 15 and current 7, volume down gives 6 and
	 * 40%.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currentVolume--;
			if (currentVolume > maxVolume) {
				currentVolume = maxVolume;
			}
			if (currentVolume < 0) {
				currentVolume = 0;
			}
			volPercentage = (int) ((double) currentVolume / (double) maxVolume * 100);
			tvSoundBright.setText(volPercentage + "%");
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			currentVolume++;
			if (currentVolume > maxVolume) {
				currentVolume = maxVolume;
			}
			if (currentVolume < 0) {
				currentVolume = 0;
			}
			volPercentage = (int) ((double) currentVolume / (double) maxVolume * 100);
			tvSoundBright.setText(volPercentage + "%");
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the offline toast when isVideoOutLine says so.
	 */
	private boolean isVideoOutLineWithToast() {
		if (isVideoOutLine()) {
			Toast.makeText(this, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * Outside sources with a detail are never offline. WebView detail launches need sources, a
	 * current source with a default URL and play info; all others only need play info.
	 */
	private boolean isVideoOutLine() {
		if (playerAdapter.getVideoDetail() != null && playerAdapter.getCurrentFrom() != null
				&& playerAdapter.getCurrentFrom().toply == 1) {
			return false;
		}
		if (playerAdapter.isFromWebView() && action == PlayerAction.DETAIL) {
			if (playerAdapter.getVideoDetail() != null && playerAdapter.getVideoDetail().froms != null
					&& playerAdapter.getVideoDetail().froms.fromList != null
					&& playerAdapter.getVideoDetail().froms.fromList.size() != 0
					&& playerAdapter.getCurrentFrom() != null
					&& !TextUtils.isEmpty(playerAdapter.getCurrentFrom().defaulturl) && playerAdapter.getPlaRst() != null) {
				return false;
			}
		} else {
			if (playerAdapter.getPlaRst() != null) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	private void updateFromImage(final VgdetailRst.From from) {
		// An empty logo URL shows the unknown-source image without a load.
		if (TextUtils.isEmpty(from.logo)) {
			fromIcon.setImageResource(R.drawable.source_knowun);
		} else {
			ImageLoader.getInstance().displayImage(from.logo, fromIcon,fromOptions);
		}
	}

	/**
	 * Centres the surface: screen width 1920 with width 1440 gives 240 px on each side. In
	 * landscape, height 1080 on a 1080 screen gives 0, raised to 1.
	 */
	private void setSurfaceWidthHeight(int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		int horizonMargin = (ScreenUtil.getScreenWidthPix(this) - width) / 2;
		int verticalMargin = 0;
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			verticalMargin = (ScreenUtil.getScreenHeightPix(this) - height) / 2;
			if (verticalMargin <= 0) {
				verticalMargin = 1;
			}
		}

		params.setMargins(horizonMargin, verticalMargin, horizonMargin, verticalMargin);
		videoSurface.setLayoutParams(params);
		videoSurface.invalidate();
	}

	/**
	 * One column per page, each 78 dp wide and 50 dp tall, so 5 pages make a 390 dp strip inside
	 * the horizontal scroller.
	 */
	public void refreshTabView() {
		ruleSeriesItemAdapter.notifyDataSetChanged();
		ruleSeriesPagerGrid.setNumColumns(seriesRst.cntsList.size());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dp2px(78) * seriesRst.cntsList.size(),
				ScreenUtil.dp2px(50));
		ruleSeriesPagerGrid.setLayoutParams(params);
	}
	
	/**
	 * Same sizing for the cache picker's page tabs: 78 dp per page.
	 */
	public void refreshCacheTabView() {
		ruleGridSeriesCacheItemAdapter.notifyDataSetChanged();
		videoSeriesCachePager.setNumColumns(cacheRst.cntsList.size());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dp2px(78) * cacheRst.cntsList.size(),
				ScreenUtil.dp2px(50));
		videoSeriesCachePager.setLayoutParams(params);
	}
	

	/**
	 * EventBus entry for player events. An episode change requests play info unless the event says
	 * it is already playing, and marks the current item in both series adapters. Related videos
	 * restart through handNewIntent with from 46, or request the detail while casting.
	 */
	public void onEvent(VideoPlayerMessage msg) {
		switch (msg.what) {
		case VideoPlayerMessage.MESSGAE_CHANGE_VIDEO:
			ChangeVideoEvent changevent = (ChangeVideoEvent) msg.obj;

			// A new quote is picked only when a request is actually sent.
			if (playerAdapter != null && !changevent.isPlaying) {
				refushLoadingWord();
				if (playerAdapter.isPlaying() && !playerAdapter.isAirOneMode()) {

					playerAdapter.stop();
					playerAdapter.release();
					videoSurface.setVisibility(View.INVISIBLE);

				}
				requestVideoPlayUrl(changevent.xyzPlayUrl, "1",true);
			}

			// Both adapters are updated so either series view marks the new episode.
			if (ruleSeriesItemAdapter != null) {
				ruleSeriesItemAdapter.setCurrentPlayUrl(changevent.xyzPlayUrl);
			}

			if (unRuleSeriesItemAdapter != null) {
				unRuleSeriesItemAdapter.setCurrentPlayUrl(changevent.xyzPlayUrl);
				unRuleSeriesItemAdapter.notifyDataSetChanged();
			}
			return;
		case VideoPlayerMessage.MESSGAE_OPEN_RELEATED:
			refushLoadingWord();
			LinkVideoEvent event = (LinkVideoEvent) msg.obj;
			if (playerAdapter != null) {
				switch (event.from) {
				case FULLLINK:
				case LOCALLINK:
					if (playerAdapter != null) {
						if (playerAdapter.isAirOneMode()) {
							// While casting the detail is requested in place, without building a
							// new adapter.
							comeFrom = 46;
							requestVideoDetail(event.vgdetail);
						} else {
							Intent i = new Intent();
							i.putExtra("from", 46);
							if (TextUtils.isEmpty(event.vgdetail)) {
								i.putExtra("action", PlayerAction.FULLPLAY.name());
								i.putExtra("xyzplay", event.xyzplay);
							} else {
								i.putExtra("action", PlayerAction.DETAIL.name());
								i.putExtra("vgdetail", event.vgdetail);
							}
							i.putExtra("name", event.name);
							handNewIntent(i);
						}
					}
					break;
				// Detail links always stop local play first and restart in DETAIL mode.
				case DETAILLINK:
					if (playerAdapter != null) {
						playerAdapter.stop();
						playerAdapter.release();
						videoSurface.setVisibility(View.INVISIBLE);
					}
					Intent intent = new Intent();
					intent.putExtra("from", 46);
					intent.putExtra("action", PlayerAction.DETAIL.name());
					intent.putExtra("name", event.name);
					intent.putExtra("vgdetail", event.vgdetail);
					handNewIntent(intent);
					break;
				default:
					break;
				}
			}
			break;
		// Headset unplug and screen off break out of the switch into the pause code below; every
		// other case returns.
		case VideoPlayerMessage.MESSGAE_HEADSETPLUG_OUT:
			
			break;
		case VideoPlayerMessage.MESSGAE_SCREEN_OFF:
			break;
		// Removing the SD card stops local play and saves the position.
		case VideoPlayerMessage.MESSGAE_SDCARD_EJECT:
			if (playerAdapter != null && playerAdapter.isPlaying()) {
				playerAdapter.stop();
				playerAdapter.release();
				playerAdapter.updatePlayRecord2MediaInfo();
				btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
				btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
				
			}
			return;
		// An incoming call pauses on-demand video and stops live video.
		case VideoPlayerMessage.MESSGAE_CALL_STATE_RINGING:
			if (playerAdapter != null && playerAdapter.isPlaying()) {
				if(playerAdapter.isLiveVideo()){
					playerAdapter.stop();
					playerAdapter.release();
					btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
					btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
				}else{
					playerAdapter.pause();
				}
			}
			return;
		// Unlocking the device resumes play unless the activity is stopped.
		case VideoPlayerMessage.MESSGAE_USER_PRESENT:
			if (playerAdapter != null && !playerAdapter.isPlaying()&&!stop) {
				playerAdapter.play();
			}
			return;
		case 501:
			L.v("FonePlayerActivity", "add cache success !");
			L.v("FonePlayerActivity", "add cache success !"+System.currentTimeMillis());
			// isAddingCache lets only the first result after a request through. Success runs
			// addCacheSuccess after a 1000 ms delay; failure (502) hides the picker with a toast.
			if(isAddingCache){
				isAddingCache = false;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						addCacheSuccess();
					}
				}, 1000);
			}
			return;
		case 502:
			L.v("FonePlayerActivity", "add cache fail !");
			L.v("FonePlayerActivity", "add cache fail !"+System.currentTimeMillis());
			if(isAddingCache){
				isAddingCache = false;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						cacheProgress.setVisibility(View.GONE);
						cacheSelectedNumber = 0;
						updateStartCacheButton();
						videoSeriesCacheLayout.setVisibility(View.GONE);
						FoneUtil.showToast(mContext, "添加缓存失败");
					}
				}, 1000);
			}
			return;
		default:
			return;
		}

		// 消息 3、4、5 处理后：暂停或停止当前播放，并显示对应的控制界面
		if(playerAdapter!=null&&playerAdapter.isPlaying()){
			if(playerAdapter.isLiveVideo()){
				playerAdapter.stop();
				playerAdapter.release();
				btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
				btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
			}else{
				playerAdapter.pause();
				btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
				btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
			}
			// As in initUpdate, landscape gets the full-screen controls.
			if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
				showFullScreenLayout();
			}else{
				showOrHideSmallControlView(true);
			}
		}
	}
	
	/**
	 * For codes 1002 and 10002: a matching video id marks the video paid; a null or different id
	 * asks the server again one second later through 1025.
	 */
	public void onEvent(BillingMessage msg) {
		switch (msg.what) {
		case 1002:
		case 10002:
			if(null == msg.obj){
				mHandler.sendEmptyMessageDelayed(1025,1000);
			} else {
				String vid = (String) msg.obj;
				// 跟当前视频Id对比，相同的话，就认为当前视频订购了
				if (vid.equals(FoneUtil.getVideoIdByUrl(playerAdapter.getXyzPlayUrl()))) {
					playerAdapter.setPayed(true);
				} else {
					mHandler.sendEmptyMessageDelayed(1025,1000);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only result 0 with ispayed 1 marks the video paid; failures are silent.
	 */
	private void requestVideoIsPayed() {
		L.v("FonePlayerActivity", "requestVideoIsPayed");
		com.evraren.player.client.Callback<XyzplaRst> callback = new com.evraren.player.client.Callback<XyzplaRst>() {
			@Override
			public void onSuccess(XyzplaRst rst) {
				if (rst != null &&  rst.result == 0 && rst.ispayed == 1) {
					playerAdapter.setPayed(true);
				}
			}

			@Override
			public void onFailure(com.evraren.player.client.Error error) {
			}
		};

		Request.getInstance().xyzplay(FoneUtil.handleUrl(playerAdapter.getXyzPlayUrl()),"1",callback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels any pending update countdown.
		isCancel = true;
	}
	
	
	
/**
 * Parses videoid and clid from furl's query, builds a RecordData and an OfflineCache for the
 * favourite source, then toggles fstate between 0 and 1. Logged in and online, the server and the
 * local store are both updated; otherwise doLocalCollection handles it.
 */
private void doCollection( String furl,boolean isToast){
		
		L.v("测试", "详情页:doCollection------------------>"+furl);
		
		String videoid="";
		String clid="";
		// The query after the first "?" is split on "&": "x?videoid=12&clid=3" gives videoid "12"
		// and clid "3"; missing keys stay empty and become 0.
		String[] stringlist = furl.substring(furl.indexOf("?") + 1).split("&");
		for(int i=0;i<stringlist.length;i++){
			if(stringlist[i].startsWith("cid=")){
				 stringlist[i].substring(stringlist[i].indexOf("=") + 1);
			}
			if(stringlist[i].startsWith("ccid=")){
				 stringlist[i].substring(stringlist[i].indexOf("=") + 1);
			}
			if(stringlist[i].startsWith("videoid=")){
				 videoid = stringlist[i].substring(stringlist[i].indexOf("=") + 1);
			}
			if(stringlist[i].startsWith("clid=")){
				 clid = stringlist[i].substring(stringlist[i].indexOf("=") + 1);
			}
		 }
		
		List<RecordData> updateInfo = new ArrayList<RecordData>();
		RecordData data = new RecordData();
		data.ccid =0;
		data.cid = 0;;
		if(!"".equals(videoid)){
			data.videoid = Integer.valueOf(videoid).intValue();
		
		}else{
			data.videoid = 0;;
		}
		if(!"".equals(clid)){
			data.clid = Integer.valueOf(clid).intValue();
		}else{
			data.clid = 0;;
		}
		
		// fstate 1 means the video is a favourite now, so type 2 asks for removal and 1 for
		// adding.
		if(playerAdapter.getVideoDetail().fstate==1){
			data.type = 2;
		}else{
			data.type = 1;
		}
		data.tp = 99999;
		data.ifp = 1;//是否V专标识
		// Keeps the digits after the first five so the value fits an int: 1234567890123 becomes
		// 67890123.
		String time = System.currentTimeMillis() + "";
		time = time.substring(5);
		data.updatetime = Integer.valueOf(time);
		updateInfo.add(data);

		long fromid = playerAdapter.getVideoDetail().furl.fromid;
		VgdetailRst.Froms f = playerAdapter.getVideoDetail().froms;
		VgdetailRst.From fr = null;
		// Finds the source whose fromid equals the favourite URL's fromid; the last match wins and
		// null means none.
		for (int i = 0; i < f.fromList.size(); i++) {
			if (f.fromList.get(i).fromid == fromid) {
				fr = f.fromList.get(i);
			}
		}
		
		OfflineCache offlineCache = new OfflineCache(); 
		offlineCache.setCacheCCID(data.ccid);
		offlineCache.setCacheCID(data.cid);
		offlineCache.setCacheCLID(data.clid);
		offlineCache.setCacheVideoId(data.videoid);
		offlineCache.setCacheName(playerAdapter.getVideoDetail().name);
		offlineCache.setCacheImageUrl(playerAdapter.getShost()+FoneUtil.formatUrl(playerAdapter.getVideoDetail().pic));
		offlineCache.setCacheIsDelete(false);
		offlineCache.setCacheIsDownlaod(false);
		offlineCache.setCacheReportPage(1);
		offlineCache.setCacheCreateTime(Integer.valueOf(time));
		if(playerAdapter.getVideoDetail().fstate==1){
			offlineCache.setCacheSynchronzieType(2);
		}else{
			offlineCache.setCacheSynchronzieType(1);
		}
		
		if(null!=fr){
		   offlineCache.setCacheContentType(fr.favtyp);
		   offlineCache.setCacheXYZPlayUrl(fr.defaulturl);
		   offlineCache.setCacheIsDownloadable(fr.btndown==0?false:true);
		   offlineCache.setCacheIsVip(fr.ftv==1?true:false);
		   
		   // Detail and drama URL are the same for every type; series types 2, 3 and 4 add the
		   // update text, others an empty one.
		   if(fr.favtyp==3||fr.favtyp==2||fr.favtyp==4){
			   offlineCache.setCacheDetailUrl(playerAdapter.getVideoDetail().vgurl);
			   offlineCache.setCacheDramaUrl(playerAdapter.getVideoDetail().vgurl);
			   offlineCache.setCacheEpisodeUpdateInfo(fr.updateDesc);
		   }else{
			   offlineCache.setCacheDetailUrl(playerAdapter.getVideoDetail().vgurl);
			   offlineCache.setCacheDramaUrl(playerAdapter.getVideoDetail().vgurl);
			   offlineCache.setCacheEpisodeUpdateInfo("");
		   }
		}	
		
		L.v("FonePlayerActivity", "doCollection", "添加收藏的offlineCache"+offlineCache.toString());
		if(UserInfoManager.isLogin()){ //已经登录
		  //应该往登陆用户的数据库里面添加数据  
		  if(FoneUtil.isNetOk(mContext)){ //网络通畅
			 AddCollectionCallback collectionCallback = new AddCollectionCallback();
			 collectionCallback.setOfflineCache(offlineCache);

			  // Removal sends type 2 and deletes locally; adding sends type 1 and adds locally;
			  // the callback later marks the entry synced.
			  if (playerAdapter.getVideoDetail().fstate == 1) {
				  if(isToast){
					  FoneUtil.showToast(mContext, "取消收藏成功");
				  }
			      playerAdapter.getVideoDetail().fstate = 0;
			      Request.getInstance().collection(updateInfo, 2, 1, 0, 0, collectionCallback);
			      StorageModule.getInstance().deleteFavourite(offlineCache);//已登录，网络良好，既从服务器又从离线库删除
			  } else {
				  if(isToast){
					  FoneUtil.showToast(mContext, "已加入到收藏");
				  }
				  playerAdapter.getVideoDetail().fstate = 1;
				  Request.getInstance().collection(updateInfo, 1, 1, 0, 0, collectionCallback);
				  StorageModule.getInstance().addFavourite(offlineCache);//已登录，网络良好，既添加至服务器又添加至离线库
			  }
			  // The icon follows the new fstate at once, before the server answers.
			  updateCollectionIcon();
		  }else{ //网络不畅通
			  doLocalCollection(offlineCache,isToast);
		  }	
		}else{ //非登录
			doLocalCollection(offlineCache,isToast);
		}

		L.v("测试", "添加数据库以后 数据中的数据:" + StorageModule.getInstance().getFavouriteList(4));
	

	}
	
 /**
  * Logged in but offline: removal marks the local entry with sync type 2 instead of deleting;
  * adding stores it. Logged out: a plain delete or add.
  */
 private void doLocalCollection(OfflineCache offlineCache,boolean isToast){
	 //添加已经登陆，网络不通;未登陆
	  if(UserInfoManager.isLogin()){
		  if (playerAdapter.getVideoDetail().fstate == 1) {
		      if(isToast){
			      FoneUtil.showToast(mContext, "取消收藏成功");
		      }
		      playerAdapter.getVideoDetail().fstate = 0;
		      offlineCache.setCacheSynchronzieType(2);
		      StorageModule.getInstance().updateFavouriteSynchronzieType(offlineCache);//已登陆，网络不通，只添加至离线库，打上删除标识
		 } else {
		      if(isToast){
			      FoneUtil.showToast(mContext, "已加入到收藏");
		      }
		      playerAdapter.getVideoDetail().fstate = 1;
		      StorageModule.getInstance().addFavourite(offlineCache);//已登陆，网络不通，只添加至离线库，打上添加标识
		 }			 
	  } else { //不登陆直接添加到普通离线收藏库中
		  if (playerAdapter.getVideoDetail().fstate == 1) {
		      if(isToast){
			      FoneUtil.showToast(mContext, "取消收藏成功");
		      }
		      playerAdapter.getVideoDetail().fstate = 0;
		      StorageModule.getInstance().deleteFavourite(offlineCache);
		 } else {
			  if(isToast){
				  FoneUtil.showToast(mContext, "已加入到收藏");
			  }
			  playerAdapter.getVideoDetail().fstate = 1;
			  StorageModule.getInstance().addFavourite(offlineCache);//不登陆，只添加至离线库，无特殊标识
		 }
	  }
	  updateCollectionIcon();
 }
	

	@Override
	public void finish() {
		
		// stop is set first so pending callbacks do nothing.
		stop  = true;
		// For these launch sources, when this is the only activity left in the queue,
		// SplashActivity starts so the app does not close to nothing.
		if ((comeFrom == 48||comeFrom == 54||comeFrom == 53||comeFrom == 60) && ActivityQueue.getSize() <= 1) {
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
		}

		super.finish();
	}

	/**
	 * fstate 0 shows the normal favourite image, any other value the chosen one.
	 */
	private void updateCollectionIcon() {
		L.v("测试", "收藏状态");
		if (playerAdapter.getVideoDetail().fstate == 0) {
			playerCollection.setBackgroundResource(R.drawable.video_detail_collection_selector);
		} else {
			playerCollection.setBackgroundResource(R.drawable.video_detail_collection_selector_su);
		}
	}
	
	/**
	 * Decides whether the update countdown may start: the detail view needs position 2 in
	 * landscape and 1 in portrait, full play needs 2, and none starts once an update has run.
	 */
	private void initUpdate(){
		isCancel = false;
		L.v("测试","升级走了:initUpdate()");
		if(FoneConstant.loginRst!=null){
			L.v("测试","FoneConstant.loginRst非空 "+FoneConstant.loginRst.toString());
			LoginRst rst = FoneConstant.loginRst;
			if(rst.softupdate!=null){
				if(action!=PlayerAction.FULLPLAY){
					L.v("测试","详情页");
					if(getScreenOrientation()==Configuration.ORIENTATION_LANDSCAPE){
						if(2==rst.softupdate.position&&!FoneConstant.isUpdate){
							L.v("测试","详情页升级校验==横屏");
							startUpdateDialogTimer(rst);
						}
					}else{
						  if(1==rst.softupdate.position&&!FoneConstant.isUpdate){
							  L.v("测试","详情页升级校验 ==竖屏");
							  startUpdateDialogTimer(rst);
						  }
					}
				}else{
					L.v("测试","全屏");
					if(2==rst.softupdate.position&&!FoneConstant.isUpdate){
						L.v("测试","全屏页升级校验");
						startUpdateDialogTimer(rst);
					}
				}
			}
		}else{
			L.v("测试","FoneConstant.loginRst空,升级不执行");
		}
	}
	
	/**
	 * updateflag "1" shows the dialog at once. Otherwise the hitday rule must pass, then a thread
	 * waits t seconds and posts SHOW_UPDATE_DAILOG unless isCancel turns true first.
	 */
	private void startUpdateDialogTimer(final LoginRst rst){
		L.v("FonePlayerActivity", "startUpdateDialogTimer", "start rst="+rst);
		if("1".equals(rst.softupdate.updateflag)){			
			isTimeing = true;
			if(rst.softupdate!=null&&rst.softupdate.btn!=null){
				switch (rst.softupdate.btn.btns) {
				case 0:	
				case 1:
				case 2:	
				case 3:
					new NormalUpdateDialog(FonePlayerActivity.this, FonePlayerActivity.this, rst.softupdate.updatedesc, 1,rst);
					break;
				case 4:
					Intent intent = new Intent(mContext,SmartUpdateDialog.class);
	                intent.putExtra("login_rst", rst);
	                startActivity(intent);
	                break;
               default:
               	   break;
				}
			}
		}else{
			// hitday 2 needs 2 * 86400000 = 172800000 ms since the saved lastUpdateTime; sooner,
			// it returns with isTimeing set.
			if(System.currentTimeMillis()-SharedPreferenceModule.getInstance().getLong("lastUpdateTime", 0)>=1000L*60*60*24*rst.softupdate.hitday){
			}else{
				isTimeing = true;
				return;
			}
			// An empty t leaves the wait at 0 seconds.
			int time = 0;
			if(!"".equals(rst.softupdate.t)){
				if(rst.softupdate!=null&&rst.softupdate.t!=null){
					time = Integer.valueOf(rst.softupdate.t);
				}
				L.v("测试","延时时间:"+time);
			}
			final int runnableTime = time;
			final long firstTime = System.currentTimeMillis();
			new Thread(new Runnable() {
				@Override
				public void run() {	
					L.v("FonePlayerActivity", "startUpdateDialogTimer", "Thread start runnableTime="+runnableTime);
					isTimeing=true;
					// The thread spins until the deadline and checks isCancel on each pass. A
					// cancel ends it without posting anything. On time it posts SHOW_UPDATE_DAILOG
					// carrying rst to mHandler.
					while(System.currentTimeMillis()<firstTime+runnableTime*1000){
						if(isCancel){
							L.v("测试","取消 中断");
							isTimeing=false;
							L.v("FonePlayerActivity", "startUpdateDialogTimer", "Thread start isTimeing="+isTimeing);
							return;
						}
					}
					L.v("测试","到时间! 发消息 中断");
					// Nothing is posted once onDestroy has set mHandler to null.
					if(mHandler!=null){
						Message msg  = mHandler.obtainMessage(SHOW_UPDATE_DAILOG);
						msg.obj = rst;
						mHandler.sendMessage(msg);
						isTimeing = false;
					}
					
				}
			}).start();
		}
	}
	
	/**
	 * Detail of the current video, read from the adapter, for code that holds this activity.
	 */
	public VgdetailRst getVgdetailRst() {
		
		return playerAdapter.getVideoDetail();
	}

	/**
	 * True from showProgressDialog until dismessProgressDialog; taps and list clicks check it.
	 */
	public boolean isBuffering() {
		return buffering;
	}



    /**
     * False without an adapter.
     */
    public boolean isOpening()
    {
        return (playerAdapter != null && playerAdapter.isOpening());
    }

    /**
     * Only the release seeks; moving the thumb changes nothing until then.
     */
    private class FoneOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Releases within a second of the last accepted one, while buffering, or without an
            // adapter are ignored.
            if (System.currentTimeMillis() - 1000 > lastTrackingTime && !buffering && playerAdapter != null )
            {
                // 不显示控制条
                sendHidePlayerControlLayoutHander();
                // The labels show the release point rounded to seconds before the seek, and the
                // loader shows until the player reports again.
                if (playerAdapter.isOpenSuccess()
                        && playerAdapter.getMediaDuration() > 0)
                {
                    tvFullProgress.setText(FoneUtil.second2MinuteStr(Math.round(seekBar.getProgress() / 1000f)));
                    tvSmallProgress.setText(FoneUtil.second2MinuteStr(Math.round(seekBar.getProgress() / 1000f)));
                    playerAdapter.seekTo(seekBar.getProgress());
                    showProgressDialog(false, -1);
                }
                lastTrackingTime = System.currentTimeMillis();
            }
        }
    }

    // Surface Callback
    private class SurfaceViewCallback implements SurfaceHolder.Callback
    {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height)
        {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            L.v("FonePlayerActivity", "surfaceCreated");
            surfaceCreated = true;
            if (playerAdapter != null)
            {
                // The adapter gets the new holder each time the surface is created.
                playerAdapter.setSurfaceView(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            L.v("FonePlayerActivity", "surfaceDestroyed");
            surfaceCreated = false;
            // When the surface goes during normal playback the player is stopped and released, and
            // the position saved unless a source change set isChangeFrom.
            if (playerAdapter != null && !playerAdapter.isAirOneMode()
                    && !playerAdapter.isSeeking() && !playerAdapter.isSystemPlayerOpenFailed()
                    && playerAdapter.isOpenSuccess())
            {
                L.v("FonePlayerActivity", "wwb_message  call stop and release");
                playerAdapter.stop();
                playerAdapter.release();
                if (!isChangeFrom)
                {
                    playerAdapter.updatePlayRecord2MediaInfo();
                } else
                {
                    isChangeFrom = false;
                }
            } else if (playerAdapter != null && playerAdapter.isSystemPlayerOpenFailed())
            {
                playerAdapter.setSystemPlayerOpenFailed(false);
            }
            // Both buttons show play because playback cannot go on without a surface.
            btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
            btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
        }
    }


    // 播放信息
    private class SeekBarThread extends Thread
    {
        /**
         * Set by the handler before a new poller starts; interrupt breaks the sleeps.
         */
        private boolean stop;

        @Override
        public void run()
        {
            try
            {
                // The first update comes one second after start.
                Thread.sleep(1000);
                while (!stop && playerAdapter != null)
                {
                    L.v("FonePlayerActivity","SeekBarThread running");

                    // Shows the surface once playback runs, posted to the main thread.
                    if (!playerAdapter.isAirOneMode() && videoSurface != null && videoSurface.getVisibility() != View.VISIBLE)
                    {
                        // 显示surfaceview
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                videoSurface.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    //如果是直播
                    if (playerAdapter.isLiveVideo())
                    {
                        // Live streams pin the bars at 0 of 1000 and disable them.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //重置进度条
                                L.v("FonePlayerActivity","SeekBarThread isLiveVideo reset seekbar");
                                mSeekBar.setMax(1000);
                                mSeekBar_full.setMax(1000);
                                mSeekBar.setProgress(0);
                                mSeekBar_full.setProgress(0);
                                mSeekBar.setEnabled(false);
                                mSeekBar_full.setEnabled(false);
                            }
                        });

                    } else
                    {
                        //播放中
                        if (playerAdapter.isPlaying() && !gestureChangeProgress && !mSeekBar.isPressed() && !mSeekBar_full.isPressed())
                        {
                            // The position is read only while playing and while no drag or gesture
                            // holds the bars, and is capped at the duration.
                            currentPostion = playerAdapter.getCurrentPosition();
                            if (currentPostion > playerAdapter.getMediaDuration())
                            {
                                currentPostion = playerAdapter.getMediaDuration();
                            }

                            //没有到播放结尾，依然可以获取当前时间和总时间，UI还是刷新下
                            if (currentPostion > 0)
                            {
                                mHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        L.v("FonePlayerActivity","SeekBarThread update postion = " + currentPostion);
                                        mSeekBar.setProgress(currentPostion);
                                        mSeekBar_full.setProgress(currentPostion);

                                        if (!mSeekBar.isEnabled())
                                        {
                                            mSeekBar.setEnabled(true);
                                            mSeekBar_full.setEnabled(true);
                                        }

                                        tvFullProgress.setText(FoneUtil.second2MinuteStr(Math.round(currentPostion / 1000f)));
                                        tvSmallProgress.setText(FoneUtil.second2MinuteStr(Math.round(currentPostion / 1000f)));
                                    }
                                });
                            }
                        } else if (gestureChangeProgress)
                        {
                            // During a seek preview it sleeps an extra second before the normal
                            // pause.
                            Thread.sleep(1000);
                        }
                    }

                    // Faster rates poll every 500 ms, others every second.
                    if (playerAdapter != null && !playerAdapter.isAirOneMode()
                            && playerAdapter.getCurrentRate() > 1)
                    {
                        Thread.sleep(500);
                    } else
                    {
                        Thread.sleep(1000);
                    }

                }
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }

        }

        public void setStop(boolean stop)
        {
            this.stop = stop;
        }
    }


    /**
     * Detail response. With sources it is stored, given to the adapter with source 0, and, when
     * logged out, the favourite state comes from the local store. No sources leaves with a toast;
     * an error result closes the screen.
     */
    private class RequestCallBack implements Callback<VgdetailRst>
    {

        public RequestCallBack()
        {
        }

        @Override
        public void onSuccess(VgdetailRst t)
        {
            requestVideoInfo = false;
            // Late responses after onStop or onDestroy are ignored.
            if (playerAdapter != null && !stop)
            {
                if (t != null && t.result == 0)
                {
                    videoDetail = t;
                    if (t.froms.fromList == null
                            || t.froms.fromList.size() == 0)
                    {
                        Reporter.logError(FoneUtil.getCIdByUrl(vgdetail) == null ? "" : FoneUtil.getCIdByUrl(vgdetail), 7);
                        Toast.makeText(mContext, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
                        // 隐藏进度条对话框
                        dismessProgressDialog();
                        return;
                    } else
                    {
                        if (playerAdapter != null)
                        {
                            currentFromIndex = 0;
                            playerAdapter.setVideoDetail(t,currentFromIndex);
                            playerAdapter.setShost(t.shost);
                        }

                        // 如果当前未登录，判断数据库里收藏状态
                        if (!UserInfoManager.isLogin())
                        {
                            long videoId = 0;
                            try
                            {
                                // A non-numeric id leaves 0 for the lookup.
                                videoId = Integer.valueOf(FoneUtil.getVideoIdByUrl(t.furl.url));
                            } catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                            if (StorageModule.getInstance().isFavourite(videoId))
                            {
                                playerAdapter.getVideoDetail().fstate = 1;
                            } else
                            {
                                playerAdapter.getVideoDetail().fstate = 0;
                            }
                         }
                    }
                } else
                {
                    if (t == null)
                    {
                        Toast.makeText(mContext, R.string.player_network_not_stable, Toast.LENGTH_SHORT).show();
                    } else
                    {
                        Toast.makeText(mContext, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
                    }
                    Reporter.logError(FoneUtil.getCIdByUrl(vgdetail) == null ? "" : FoneUtil.getCIdByUrl(vgdetail), 7);
                    finish();
                }
            } else
            {
                L.v("FonePlayerActivity","playerAdapter == null || stop VgdetailRst callback return");
            }
        }

        @Override
        public void onFailure(com.evraren.player.client.Error error)
        {
            // Failures keep the screen open, unlike an error result.
            dismessProgressDialog();
            requestVideoInfo = false;
            Reporter.logError(FoneUtil.getCIdByUrl(vgdetail) == null ? "" : FoneUtil.getCIdByUrl(vgdetail), 7);
            // 网络异常
            if (error.isNetworkError())
            {
                Toast.makeText(mContext, R.string.player_network_not_stable,	Toast.LENGTH_SHORT).show();
            } else
            {
                L.v("FonePlayerActivity", "RequestCallBack onFailure " + error.getReason());
                Toast.makeText(mContext, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
            }
        }

    }



    /**
     * Result 0 marks the local favourite as synced (type 0); any other result or a failure shows a
     * toast and reports the cid.
     */
    private class AddCollectionCallback implements
            Callback<CollectionRst>
    {

        private OfflineCache offlineCache;




        public void setOfflineCache(OfflineCache offlineCache)
        {
            this.offlineCache = offlineCache;
        }

        @Override
        public void onSuccess(CollectionRst t)
        {
            if (t.result == 0)
            {
                L.v("测试","修改收藏结果"+ t.toString());
                offlineCache.setCacheSynchronzieType(0);
                StorageModule.getInstance().updateFavouriteSynchronzieType(offlineCache);
            } else
            {
                FoneUtil.showToast(mContext, "同步失败，该视频未同步到云端");
                Reporter.logError(offlineCache.getCacheCID() + "", 4);

            }
        }

        @Override
        public void onFailure(com.evraren.player.client.Error error)
        {
            L.v("FonePlayerActivity", "AddCollectionCallback onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
            FoneUtil.showToast(mContext, "同步失败，该视频未同步到云端");
            Reporter.logError(offlineCache.getCacheCID() + "", 4);
        }


    }


    /**
     * 手机电量接收器
     *
     */
    private class BatteryReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action))
            {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int status = intent.getIntExtra("status", -1);
                // Charging always shows the charging icon, whatever the level.
                switch (status)
                {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        batteryStatus.setImageResource(R.drawable.player_batter_charging);
                        break;
                    default:
                        // level 50 of scale 100 gives 50, the middle icon; above 75 is full, above
                        // 35 middle, else low.
                        int percent = (level * 100) / scale;
                        if (percent > 75)
                        {
                            batteryStatus.setImageResource(R.drawable.player_battery_full);
                        } else if (percent > 35)
                        {
                            batteryStatus.setImageResource(R.drawable.player_battery_middle);
                        } else
                        {
                            batteryStatus.setImageResource(R.drawable.player_battery_low);
                        }
                        break;
                }

            }

        }


    }


    private void buySingle(FeeVideo fv)
    {
        // Opens the purchase screen with the fee video filled in by FONE_PLAYER_MSG_SHOW_VIP_PAGE.
        Intent intent = new Intent(this, BuySingleActivity.class);
        intent.putExtra("video", fv);
        startActivity(intent);
    }
}
