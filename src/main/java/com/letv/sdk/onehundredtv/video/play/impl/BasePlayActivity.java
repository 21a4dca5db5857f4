/*
 * Hosts full-screen video playback. onCreate inflates the layout, finds the play fragment and
 * overlay views, and builds a PlayAlbumController. That controller becomes both the fragment's
 * state listener and the target of time, network and battery broadcasts. The activity then forces
 * the full-screen window and starts a background request for the SDK download toggle. A static
 * instance lets pause() and finsh() reach the live activity; onDestroy clears it. Static start and
 * end timestamps shared by onResume and onStop decide when the client IP is requested again after
 * the app returns to the foreground.
 */
package com.letv.sdk.onehundredtv.video.play.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.com.iresearch.mvideotracker.IRVideo;

import com.letv.http.bean.LetvDataHull;
import com.letv.pp.service.LeService;
import com.letv.sdk.onehundredtv.video.BDVideoPartner;
import com.letv.sdk.onehundredtv.video.IVideo;
import com.evraren.player.R;
import com.letv.sdk.onehundredtv.video.play.PlayAdLayout;
import com.letv.sdk.onehundredtv.video.play.PlayAlbumController;
import com.letv.sdk.onehundredtv.video.play.PlayController;
import com.letv.sdk.onehundredtv.video.play.async.LetvHttpAsyncTask;
import com.letv.sdk.onehundredtv.video.play.async.RequestIPTask;
import com.letv.sdk.onehundredtv.video.play.bean.SdkDownload;
import com.letv.sdk.onehundredtv.video.play.dao.LetvApplication;
import com.letv.sdk.onehundredtv.video.play.dao.PreferencesManager;
import com.letv.sdk.onehundredtv.video.play.http.api.LetvHttpApi;
import com.letv.sdk.onehundredtv.video.play.parse.SdkDownloadParse;
import com.letv.sdk.onehundredtv.video.play.receiver.NetStateReceiver;
import com.letv.sdk.onehundredtv.video.play.utils.LetvUtil;
import com.letv.sdk.onehundredtv.video.play.utils.UIs;
import com.letv.sdk.onehundredtv.video.play.view.LetvPlayGestureLayout;

import java.io.IOException;

public class BasePlayActivity extends FragmentActivity {

	/**
	 * 登录REQUEST_CODE
	 */
	public static final int LOGIN_REQUESTCODE = 16;
	/**
	 * 支付REQUEST_CODE
	 */
	public static final int PAY_REQUESTCODE = 17;
	/**
	 * 系统播放器
	 */
	public static final int PLAY_MODE_SYSTEM = 1;
	/**
	 * 原生播放器
	 */
	public static final int PLAY_MODE_NATIVE = 2;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts such as a Service or the
	 * Application, because Android requires a new task when starting an activity from those.
	 */
	public static void launch(Context context) {

		Intent intent = new Intent(context, BasePlayActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Returns quietly when no activity is alive or its controller is null. Only a
	 * PlayAlbumController is paused, and then both it and its full-screen controller are paused.
	 */
	public static void pause(){

		if(getInstance()==null){
			return;
		}
		PlayController playController = getInstance().mPlayController;
		if(playController==null){
			return;
		}
		if (playController instanceof PlayAlbumController) {
			PlayAlbumController controller = (PlayAlbumController)playController;
			controller.pause();
			controller.mFullController.pause();
		}
	}

	/**
	 * Finishes the live instance if there is one; otherwise it does nothing.
	 */
	public static void finsh(){
		if(getInstance()==null){
			return;
		}
		getInstance().finish();
	}

	/**
	 * Callbacks sent out by mBroadcastReceiver; initView registers the newly built controller as
	 * the listener.
	 */
	public static interface OnRelevantStateChangeListener {
		void onTimeChange();

		void onNetChange();

		void onBatteryChange(int status, int curPower);
	}

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null before the first create and after
	 * destruction; every static caller checks it for null first.
	 */
	private static BasePlayActivity instance;

	public static BasePlayActivity getInstance() {

		return instance;
	}

	protected FrameLayout playUpperLayout;
	protected FrameLayout playUpper;
	protected BasePlayFragment playFragment;
	protected LetvPlayGestureLayout playGestrue;

	public PlayController mPlayController;
	private OnRelevantStateChangeListener onRelevantStateChangeListener;

	protected PlayAdLayout adLayout;

	/**
	 * Static so the values outlive a single activity instance; an endTime of 0 means no stop or
	 * resume has been timed yet in this process.
	 */
	private static long startTime = 0;
	private static long endTime = 0;
	private static boolean isForeground = false; // 是否前台运行

	@Override
	protected void onNewIntent(Intent intent) {

		// setIntent makes later getIntent calls return the new launch data instead of the original
		// intent.
		super.onNewIntent(intent);
		setIntent(intent);

		// The old playback is paused and stopped, and the old controller formatted, before
		// initView replaces mPlayController with a fresh controller.
		playFragment.pause();
		playFragment.stopPlayback();
		mPlayController.format();

		initView();
		initWindow();

	}

	private LeService p2pService=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_play);
		findView();
		initView();
		initWindow();
		// The toggle is fetched asynchronously; the result is only written to preferences in
		// RequestSdkDownload.onPostExecute.
		RequestSdkDownload sdkDownload = new RequestSdkDownload(this);
		sdkDownload.start();
	}

	/**
	 * Stores the utp flag as true only when the application's video format is "ios", ignoring
	 * case. When the flag is set and no local service exists yet, it starts a LeService on port
	 * 6990 and hands it to LetvApplication.
	 */
	private void setUtp(){

		if("ios".equalsIgnoreCase(LetvApplication.getInstance().getVideoFormat())){
			PreferencesManager.getInstance().setUtp(true);
		}else{
			PreferencesManager.getInstance().setUtp(false);
		}

		if(PreferencesManager.getInstance().getUtp()&& p2pService==null){//启动p2p
			p2pService = new LeService();
			try {
				p2pService.startService(this, 6990, "cache.max_size=20M&downloader.pre_download_size=4M&enable_android_log=false&app_id=3000");
				LetvApplication.getInstance().setP2pService(p2pService);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		registerConnectivityChangeReceiver();
		registerReceiver();

		startTime = System.currentTimeMillis();
		long elapsedSeconds = (startTime - endTime) / 1000;

		// isForeground makes this block run once per transition into the foreground, not on every
		// resume.
		if (LetvUtil.isAppOnForeground() && !isForeground) {
			isForeground = true;

			// For example, if onStop stamped endTime and onResume runs 90 seconds later,
			// elapsedSeconds is 90 and the IP is requested; after only 30 seconds it is not. The
			// endTime == 0 case covers the very first resume.
			if (elapsedSeconds >= 60 || endTime == 0) {
				// The request is skipped whenever LetvApplication already holds an IP.
				if (LetvApplication.getInstance().getIp() == null) {
					RequestIPTask ipTask = new RequestIPTask(this);
					ipTask.setGetIpSuccessCallback(new Runnable() {
						@Override
						public void run() {
						}
					});
					ipTask.start();
				}
			}
		}

		// Seeds endTime on the first resume, so the endTime == 0 shortcut applies only once per
		// process.
		if (endTime == 0) {
			endTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onStop() {

		super.onStop();

		// Stamps the time that the next onResume measures from. isForeground resets only when the
		// whole app has left the foreground, so moving between its own activities does not count
		// as leaving.
		endTime = System.currentTimeMillis();
		if (!LetvUtil.isAppOnForeground() && isForeground) {
			isForeground = false;
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Pairs with registerReceiver in onResume, so the time, network and battery listener runs
		// only while the activity is in the foreground. The NetStateReceiver is instead kept until
		// onDestroy.
		unregisterReceiver();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Re-applies the full-screen layout and direction after a configuration change such as
		// rotation.
		initWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The controller gets the first chance at every key; default handling such as Back runs
		// only when the controller returns false.
		return mPlayController.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	private void findView() {

		playUpperLayout = (FrameLayout) findViewById(R.id.play_upper_layout);
		playUpper = (FrameLayout) findViewById(R.id.play_upper);
		// The fragment must be declared in activity_play, because initView and onNewIntent
		// dereference it without a null check.
		playFragment = (BasePlayFragment) getSupportFragmentManager().findFragmentById(R.id.play_fragment);
		playGestrue = (LetvPlayGestureLayout) findViewById(R.id.play_gestrue);
		adLayout = (PlayAdLayout) findViewById(R.id.play_ad_layout);
	}

	private void initView() {

		// The same controller object serves as the fragment's state listener and as the broadcast
		// listener.
		PlayAlbumController controller = new PlayAlbumController(this);
		mPlayController = controller;
		playFragment.setStateChangeListener(controller);
		mPlayController.create();

		setOnRelevantStateChangeListener(mPlayController);// 广播注册的监听

		playFragment.setNotResumeSeek(false);
	}

	private void initWindow() {

		UIs.zoomViewFull(playUpperLayout);
		UIs.fullScreen(this);
		mPlayController.changeDirection(true);
	}

	public FrameLayout getPlayUpper() {

		return playUpper;
	}

	public void setPlayUpper(FrameLayout playUpper) {

		this.playUpper = playUpper;
	}

	public BasePlayFragment getPlayFragment() {

		return playFragment;
	}

	public void setPlayFragment(BasePlayFragment playFragment) {

		this.playFragment = playFragment;
	}

	public LetvPlayGestureLayout getPlayGestrue() {

		return playGestrue;
	}

	public void setPlayGestrue(LetvPlayGestureLayout playGestrue) {

		this.playGestrue = playGestrue;
	}

	public OnRelevantStateChangeListener getOnRelevantStateChangeListener() {

		return onRelevantStateChangeListener;
	}

	public void setOnRelevantStateChangeListener(OnRelevantStateChangeListener onRelevantStateChangeListener) {

		this.onRelevantStateChangeListener = onRelevantStateChangeListener;
	}

	/**
	 * 广播注册---网络变化/时间变化/电量变化
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
				if (onRelevantStateChangeListener != null) {
					onRelevantStateChangeListener.onTimeChange();
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				if (onRelevantStateChangeListener != null) {
					onRelevantStateChangeListener.onNetChange();
				}
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// curPower is a percentage computed with multiplication first, to keep integer
				// precision. For example, level 45 with scale 50 gives 45*100/50 = 90. A scale of
				// 0 would throw ArithmeticException.
				int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
				int level = intent.getExtras().getInt("level", 0);// 获得当前电量
				int total = intent.getExtras().getInt("scale", 100);// 获得总电量
				int curPower = level * 100 / total;
				if (onRelevantStateChangeListener != null) {
					onRelevantStateChangeListener.onBatteryChange(status, curPower);
				}
			}
		}
	};

	/**
	 * 播放结束时发送 play_finished 广播
	 */
	private BDVideoPartner.Callback cb = new BDVideoPartner.Callback() {

		@Override
		public void onEvent(int event, String name, IVideo video) {

			// Only EVENT_PLAY_STOP sends the play_finished broadcast; start, DLNA play, pause and
			// every other event are ignored.
			if (event != BDVideoPartner.EVENT_PLAY_START && event != BDVideoPartner.EVENT_DLNA_PLAY
					&& event != BDVideoPartner.EVENT_PLAY_PAUSE) {
				if (event == BDVideoPartner.EVENT_PLAY_STOP) {
					Intent intent = new Intent("com.htc.china.videos.intent.play_finished");
					Bundle b = new Bundle();
					b.putString("uid", video.mUid);
					b.putInt("source", video.mSource);
					b.putBoolean("error", false);
					b.putBoolean("is_completed", true);
					b.putString("video_id", String.valueOf(video.vID));
					b.putInt("episode_id", video.mCurrentEpisold);
					// mCurrentTime is in milliseconds; for example, 125000 becomes an end_pos of
					// 125 seconds.
					b.putInt("end_pos", (int) (video.mCurrentTime / 1000L));
					intent.putExtras(b);
					sendBroadcast(intent);
				}
			}
		}
	};

	public void registerReceiver() {

		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			// Any exception during registration is printed and swallowed, so onResume does not
			// crash.
			registerReceiver(mBroadcastReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregisterReceiver() {

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException; the
			// catch absorbs it.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PlayAdLayout getAdLayout() {

		return adLayout;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterConnectivityChangeReceiver();
		// instance is cleared early so that static pause() and finsh() calls see no activity while
		// teardown runs.
		instance = null;
		playUpper.removeAllViews();
		playUpperLayout.removeAllViews();
		if (mPlayController != null) {
			mPlayController.onDestroy();
		}
		mPlayController = null;
		playUpper = null;
		playUpperLayout = null;

		// The IRVideo play info is cleared only on API level 9 and above.
		if (Build.VERSION.SDK_INT > 8) {
			IRVideo ir = IRVideo.getInstance(this);
			ir.clearVideoPlayInfo();
			Log.e("player_stat", "艾瑞统计--onDestroy9");
		}
	}

	/**
	 * 监听网络变化
	 */
	private NetStateReceiver mNetStateReceiver;
	/**
	 * Guards NetStateReceiver so that repeated onResume calls register it once and onDestroy
	 * unregisters it only if it was registered.
	 */
	private boolean isNetStateReceiver = false;

	private void registerConnectivityChangeReceiver() {

		try {
			if(isNetStateReceiver==false) {
				mNetStateReceiver = new NetStateReceiver();
				registerReceiver(mNetStateReceiver,
						new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				isNetStateReceiver = true;
			}
		} catch (Exception e) {
		}
	}

	private void unregisterConnectivityChangeReceiver() {

		try {
			if(isNetStateReceiver==true) {
				unregisterReceiver(mNetStateReceiver);
				isNetStateReceiver =false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取SDK下载开关
	 */
	private class RequestSdkDownload extends LetvHttpAsyncTask<SdkDownload> {

		private Context context;

		public RequestSdkDownload(Context context) {

			super(context);
			this.context = context;
		}

		@Override
		public LetvDataHull<SdkDownload> doInBackground() {

			SdkDownloadParse downloadParse = new SdkDownloadParse();
			// Fetches the toggle through LetvHttpApi with SdkDownloadParse on the background side
			// of the task.
			return LetvHttpApi.sdkDownload(0, downloadParse, context);

		}

		@Override
		public void onPostExecute(int updateId, SdkDownload result) {
			// Preferences change only when status is "1"; any other status leaves the stored
			// toggle and URL as they were.
			if ("1".equals(result.getStatus())) {
				PreferencesManager.getInstance().setSDKDownloadToggle(result.getStatus());
				// A null or empty APK URL is stored as "", overwriting any URL saved earlier.
				if(result.getApkurl()!=null && result.getApkurl().length()>0)
					PreferencesManager.getInstance().setApkUrl(result.getApkurl());
				else{
					PreferencesManager.getInstance().setApkUrl("");
				}
			}
		}

	}

}
