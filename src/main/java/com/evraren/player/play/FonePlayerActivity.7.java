package com.evraren.player.play;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.client.Reporter;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.AutoFocusTextView;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.view.EnhanceHorizontalScrollView;
import com.evraren.player.view.FoneGestureOverlayView;
import com.evraren.player.view.NoScrollGridView;
import com.evraren.player.view.PagerSlidingTabStrip;
import com.evraren.player.view.VideoFromPopupWindow;
import com.letv.sdk.onehundredtv.video.BDVideoPartner;
import com.letv.sdk.onehundredtv.video.IVideo;
import com.letv.sdk.onehundredtv.video.LetvSdk;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom {

	// ****************** common **********************************

	private Handler mHandler;

	// ****************** PlayerControl **********************************

	private View mFullTitleBar;
	private View mFullRightLayout;
	private View mFullRightSeriesRecommend;
	private View mFullLeft;
	private View mFullContorlBar;
	private View mFullRight;
	private View mFullLayout;
	private AutoFocusTextView mTitleFull;
	private TextView mTitleSmall;
	private Button btPlayFull;
	private Button btPlay;
	private SeekBar mSeekBar;
	private SeekBar mSeekBar_full;
	private ImageButton fullIB;
	private Button btBackSmall;
	private Button btFullBack;
	private Button fullMore;
	private Button fullPlayerNext;
	private Button btLock;
	private Button mBtAirone;
	private Button mFullRecommend;
	private Button mFullSeries;

	private View mTitlebarSmall;

	private View moreMenuLayout;
	private List<TextView> moreMenuItems = new ArrayList<TextView>();

	private SurfaceView videoSurface;
	private View infoLayout;
	private RelativeLayout surfaceLayout;

	private View genstureLayout;
	private View soundBrightLayout;
	private ImageView ivSoundBright;
	private TextView tvSoundBright;
	private TextView tvGestureProgress;

	private TextView tvFullDuration;
	private TextView tvFullProgress;
	private TextView tvSmallDuration;
	private TextView tvSmallProgress;

	private Button mFullDefinition;

	private PlayerAction action;
	private String word = null;

	private boolean buffering;
	private int currentPostion;

	private Button playerCollection;
	private Button playerCache;
	private Button playerShare;
	private View videoSeriesCacheLayout;
	private ImageView h5bg;
	private Button videoSeriesCacheCancel;
	private Button videoSeriesCacheOk;

	/* fullscreen layout views */
	private ListView fullPlayerLinkList;
	private View fullPlayerRuleSeriesLayout;
	private EnhanceHorizontalScrollView fullRuleSeriesPagerHorizontalSV;
	private View airOnePlayingLayout;
	private View playSmallControlLayout;

	private TextView tvSubtitle;

	private View fromLayout;
	private VideoFromPopupWindow fromWindow;
	private ImageView fromIcon;

	private GridView ruleSeriesPagerGrid;
	private GridView ruleSeriesItemGrid;

	private NoScrollGridView videoSeriesCachePager;

	private TextView loadingMessage;
	private TextView loadingWordName;
	private TextView loadingProgress;
	private View loadingLayout;
	private GridView ruleVideoSeriesCacheGridView;
	private ListView unRuleVideoSeriesCacheList;

	private View videoSeriesCacheRuleLayout;
	private View videoSeriesCacheUnRuleLayout;

	private ColorBallProgressView cacheProgress;

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private FonePlayerAdapter playerAdapter;

	private FoneGestureOverlayView mPlayerGestureView;

	private int comeFrom;
	private ImageView batteryStatus;

	private TextView fullSystemTime;

	/**
	 * Both small and fullscreen buttons take their icon from one isPlaying state so they never
	 * disagree.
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

	private void initViews() {
		btPlay = (Button) findViewById(R.id.play_small);
		h5bg = (ImageView) findViewById(R.id.h5_bg);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar_small);
		mSeekBar_full = (SeekBar) findViewById(R.id.full_player_seekbar);
		btPlayFull = (Button) findViewById(R.id.full_player_play_pause);
		videoSurface = (SurfaceView) findViewById(R.id.videoSV);
		fullIB = (ImageButton) findViewById(R.id.fullscreen_button);
		infoLayout = findViewById(R.id.videoinfo_layout);

		// setType is honoured only on releases before API 14; later ones choose the surface type
		// by themselves.
		if (Build.VERSION.SDK_INT < 14) {
			videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		}

		videoSurface.getHolder().addCallback(new SurfaceViewCallback());
		mPlayerGestureView = (FoneGestureOverlayView) findViewById(R.id.full_surface_gesture);
		// The gesture overlay stays invisible in portrait and is shown only in landscape.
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

		// Each call appends, so initViews must run once; the list order (3D, track, subtitle,
		// speed, hardware plus) is fixed here.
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

		airOnePlayingLayout = (View) findViewById(R.id.full_player_airone_playing_layout);

		playSmallControlLayout = (View) findViewById(R.id.play_small_control_layout);

		fromLayout = (View) findViewById(R.id.player_form_layout);
		fromIcon = (ImageView) findViewById(R.id.player_form_icon);

		tvSubtitle = (TextView) findViewById(R.id.full_player_subtitle_text);

		ruleSeriesPagerGrid = (GridView) findViewById(R.id.full_player_rule_series_pager_gridview);
		ruleSeriesItemGrid = (GridView) findViewById(R.id.full_player_rule_series_item_gridview);
		videoSeriesCachePager = (NoScrollGridView) findViewById(R.id.cache_gridview_tab);

		ruleVideoSeriesCacheGridView = (GridView) findViewById(R.id.cache_tv_gv);
		unRuleVideoSeriesCacheList = (ListView) findViewById(R.id.cache_tv_lv);

		videoSeriesCacheRuleLayout = (View) findViewById(R.id.video_series_cache_gridmode_layout);
		videoSeriesCacheUnRuleLayout = (View) findViewById(R.id.video_series_cache_listmode_layout);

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
	 * Switches to landscape: small-screen controls go, the gesture overlay and fullscreen layout
	 * appear, and an open source popup is closed first.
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
	 * Switches to portrait; the play button stays hidden while loading so it does not sit over the
	 * loading layout.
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

	private void showProgressDialog(boolean show, int decodeProcess) {
		// For a local video a hide request does nothing; any other mode, or no adapter, always
		// shows the loading layout.
		if (show || playerAdapter == null
				|| playerAdapter.getVideoMode() != VideoMode.LOCAL) {
			if (btPlay != null) {
				btPlay.setVisibility(View.GONE);
			}
			if (genstureLayout.getVisibility() == View.VISIBLE) {
				genstureLayout.setVisibility(View.GONE);
			}
			showOrHideSmallControlView(false);
			// invalidateViewChange2Port reads this flag to keep the play button hidden while
			// loading.
			buffering = true;
			// Message and name are filled only when the layout turns visible, so one loading spell
			// keeps the same quote while the percentage updates.
			if (loadingLayout.getVisibility() != View.VISIBLE) {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingMessage.setText(getLoadingWord());
				loadingWordName.setText(word_name);
			}
			// A negative decodeProcess hides the percentage; 0 and above show it, e.g. 42 shows
			// "42%".
			if (decodeProcess >= 0) {
				loadingProgress.setVisibility(View.VISIBLE);
				loadingProgress.setText(decodeProcess + "%");
			} else {
				loadingProgress.setVisibility(View.GONE);
			}
		}
	}

	private String word_name = null;

	private String getLoadingWord() {
		if (TextUtils.isEmpty(word)) {
			refushLoadingWord();
		}
		return word;
	}

	private void refushLoadingWord() {
		String[] words = ApplicationManage.getAplicationManageInstance()
				.getResources().getStringArray(R.array.word_content);
		// The index is used in both word_content and word_name, so the two arrays must stay the
		// same length and in the same order; each quote is paired with its name by position.
		int index = new Random().nextInt(words.length - 1);
		String[] words_name = ApplicationManage.getAplicationManageInstance()
				.getResources().getStringArray(R.array.word_name);
		// Two full-width spaces indent the quote, and two horizontal bars lead the name line.
		word = "\u3000\u3000" + words[index];
		word_name = "\u2015\u2015" + words_name[index];
	}

	private void dismessProgressDialog() {
		// Cleared before the view check, so the flag is reset even when the layout does not exist.
		buffering = false;
		if (loadingLayout != null
				&& loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	private void updateMediaDuring() {
		L.v("FonePlayerActivity", "updateMediaDuring");
		int duration = playerAdapter.getMediaDuration();
		// The seek bar's max holds the last applied duration, so an unchanged or not yet known
		// (zero or negative) duration skips the work.
		if (duration <= 0 || mSeekBar.getMax() == duration) {
			return;
		}
		mSeekBar.setMax(duration);
		mSeekBar_full.setMax(duration);
		L.v("FonePlayerActivity", "updateMediaDuring currentPostion = " + currentPostion);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				 // Duration is in milliseconds and rounded to whole seconds, e.g. 90500 ms becomes
				 // 91 s.
				 tvFullDuration.setText(FoneUtil
				 .second2MinuteStr(Math.round(playerAdapter.getMediaDuration() / 1000f)));
				 tvSmallDuration.setText(FoneUtil
				 .second2MinuteStr(Math.round(playerAdapter.getMediaDuration() / 1000f)));
			}
		});
	}

	public void doChangeOrientation(View v) {
		doChangeOrientation(false);
	}

	/**
	 * Reads the same fields as go3rdPlayer, preferring the play result over the current source, so
	 * both paths record the same URLs.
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

	public void play() {
		L.v("FonePlayerActivity", "play");
		// In the detail screen, a source flagged toply == 1 is not played here but handed to an
		// external or web player.
		if (action == PlayerAction.DETAIL
				&& playerAdapter.getCurrentFrom() != null
				&& playerAdapter.getCurrentFrom().toply == 1) {
			go3rdPlayer();
		} else {
			if (playerAdapter == null) {
				initPlayerAdapter();
			}

			// A live stream is never paused; pressing the button calls play() again.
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
		if (FoneUtil.isNetOkWithToast(this)) {

			String ourl = null;
			// The play result, when present, takes precedence over the current source for the
			// original URL, SDK flag, button mode and weibo URL.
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

			// Only an SDK flag of exactly "1" tries the partner players, chosen by domain in the
			// original URL.
			if (!TextUtils.isEmpty(isSdkPlay)
					&& isSdkPlay.equals("1")) {
				if (ourl.contains("sohu.com")) {
					doSohuPlayer(ourl);
					return;
				} else if (ourl.contains("letv.com")) {
					// If no vid can be read from the URL, this falls through to the web player.
					if (doLetvPlayer(ourl)) {
						return;
					}
				}
			}

			// Default path: any source not handed to a partner SDK opens in the in-app web player.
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
			// The poster is passed only when the detail has a picture.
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
	 * Registers the Letv callback; only stop (reports exit and close) and the download button act,
	 * every other event is ignored.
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

	private boolean doLetvPlayer(String ourl) {
		boolean flag = false;
		long vid = FoneUtil.getLetvVidByUrl(ourl);
		// A vid of 0 means the URL gave no usable id; nothing is reported or saved and false is
		// returned.
		if (vid != 0) {
			Reporter.logPlayerOpen(playerAdapter.getXyzPlayUrl(),
					(byte) comeFrom);
			Reporter.logH5Enter(
					FoneUtil.getCIdByUrl(playerAdapter.getXyzPlayUrl()),
					FoneUtil.getCCIdByUrl(playerAdapter.getXyzPlayUrl()),
					39);
			// The play record is saved before the SDK takes over the screen.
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

	private void doSohuPlayer(String ourl) {
		// Opening is reported and the record saved before control passes to the Sohu player.
		Reporter.logPlayerOpen(playerAdapter.getXyzPlayUrl(), (byte) comeFrom);
		save3rdPlayRecord();
		FoneUtil.openSohuPlayer(FonePlayerActivity.this, "YOUR_APP_ID",
				"YOUR_APP_KEY", ourl, false, playerAdapter.getXyzPlayUrl());
	}

	private void startUpdateTime() {
		if (mHandler != null) {
			// Message 1024 is posted after one second; the handler must handle that code, and
			// nothing is sent while no handler exists.
			mHandler.sendEmptyMessageDelayed(1024, 1000);
		}
	}

	private BatteryReceiver batteryReceiver;

	private void initBatteryReceiver() {
		batteryReceiver = new BatteryReceiver();
		IntentFilter batteryStatusIntentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed is a sticky broadcast, so the receiver gets the current level at once on
		// registering. A registered receiver must be unregistered before the activity is
		// destroyed, or Android reports a leaked receiver.
		registerReceiver(batteryReceiver, batteryStatusIntentFilter);
	}

}
