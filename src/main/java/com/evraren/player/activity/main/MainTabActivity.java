/*
 * Runs the home screen's bottom bar. An online tab and a personal tab swap fragments in the main
 * content frame, and a round quick-play button slides a play-record fragment over them in a second
 * frame. mCurrentFragment holds the shown view and mPreFragment the tab to return to, and
 * changeFragment closes the overlay by restoring that tab. A main-looper Handler applies UI
 * changes requested from other code, including the static setRoundButtonImage. On every resume,
 * initUpdate either shows an update dialog at once or starts a countdown thread that posts one
 * unless a pause or tab switch cancels it.
 */
package com.evraren.player.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.activity.personal.PersonalFragment;
import com.evraren.player.activity.personal.PlayRecordFragment;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.client.LoginRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.online.fragment.OnlineFragment;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.StringUtil;
import com.evraren.player.view.ExitDialog;
import com.evraren.player.view.NormalUpdateDialog;
import com.evraren.player.view.QuickPlayButton;
import com.evraren.player.view.RoundImageView;
import com.evraren.player.view.SmartUpdateDialog;

@SuppressLint("HandlerLeak")
public class MainTabActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "MainTabActivity";
	private TextView mOnlineText, mMineText;
	private FrameLayout mOnlineLayout, mPersonalLayout;
	/**
	 * Static so that setRoundButtonImage, which is static, can check for and reach the cover view
	 * and progress button; onDestroy clears both.
	 */
	public static RoundImageView mPlayLayout;
	public static QuickPlayButton mQuickPlayBtn;
	private OnlineFragment mOnlineFragment;
	private PlayRecordFragment mPlayFragment;
	private PersonalFragment mPersonalFragment;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fm;
	private FrameLayout frame_content_quick;

	private static final int ONLINE_FRAGMENT = 0;
	private static final int PLAY_FRAGMENT = 1;
	private static final int PERSONAL_FRAGMENT = 2;
	
	/**
	 * The live instance that setRoundButtonImage uses to reach mHandler. It is set in onCreate
	 * before initView, which relies on it.
	 */
	private static MainTabActivity mMainTabActivity;
	
	/**
	 * View codes are personal 0, online 1 and quick-play overlay 2. mCurrentFragment starts at
	 * personal so that the showOnlineBtn call in onCreate passes its guard and loads the online
	 * tab.
	 */
	private int PERSONALFRAGMENT = 0;
	private int ONLINEFRAGMENT = PERSONALFRAGMENT + 1;
	private int QUICKPLAYFRAGMENT = ONLINEFRAGMENT + 1;

	public static String NEWNOTIFICATION = "new_notification";
	
	private int mCurrentFragment = PERSONALFRAGMENT;
	private int mPreFragment = PERSONALFRAGMENT;
	private Handler mHandler;
	public static final int CHANGE_MIDBTN_IMAGE = 0x01;
	public static final int CHANGE_MIDBTN_IMAGE_LOCAL = 0x02;
	public static final int CHANGE_MIDBTN_IMAGE_DEFAULT = 0x03;
	public static final int SHOW_QUICK_PLAY_ANIM  = 0x04;
	public static final int SHOW_UPDATE_DIALOG = 0x00;
	private int viewMode = 0;
	
	/**
	 * Set by onPause and by switching to the personal tab or quick play. The countdown thread
	 * polls it and exits without posting the dialog.
	 */
	private volatile boolean isCancel = false; 	//是否取消定时器
	/**
	 * Identity of the current countdown thread. initUpdate resets it to null, so an older thread
	 * sees it no longer matches and stops.
	 */
	private volatile Thread mUpdateThread;
	private boolean isRun = false;
	private boolean isInitUpdate = false;  //是否正在初始化升级数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mMainTabActivity = this;
		initHandler();
		initView();
		showOnlineBtn();
		// A network type of "wifi" shows the wifi toast, any other non-empty type shows the
		// mobile-data warning, and an empty type shows nothing.
		if (Request.getInstance().getNetworkType().equals("wifi")) {
			Toast toast = Toast.makeText(this, "您当前处于wifi网络环境下",
					Toast.LENGTH_LONG);
			toast.show();
		} else if(Request.getInstance().getNetworkType().length() > 0) {
			Toast toast = Toast.makeText(this, "您当前处于非wifi网络环境下，继续使用可能产生流量",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rerun on every resume because onPause cancels any running countdown.
		initUpdate();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		L.v("测试","取消计时器");
		isCancel = true;
		isInitUpdate = false;
	}
	
	private void initHandler() {
		// Bound to the main looper, so messages sent from the countdown thread or from
		// setRoundButtonImage run on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SHOW_UPDATE_DIALOG:
					// Read when the message fires, not when the countdown began, so the latest
					// login result is used. With no result or no button config, nothing is shown.
					LoginRst rst = FoneConstant.loginRst;
					if(rst == null || rst.softupdate.btn == null){
						break;
					}
					
					// Styles 0 to 3 build a NormalUpdateDialog, 4 starts SmartUpdateDialog as an
					// activity carrying the login result, and any other value shows nothing.
					switch(rst.softupdate.btn.btns){	//选择升级对话框样式
					case 0:
					case 1:
					case 2:
					case 3:
						new NormalUpdateDialog(MainTabActivity.this, MainTabActivity.this, rst.softupdate.updatedesc, 1,rst);
						L.v("MainTabActivity","handleMessage", "NormalUpdateDialog show");
						break;
					case 4:	//智能反馈升级
						Intent intent = new Intent(mContext,SmartUpdateDialog.class);
						intent.putExtra("login_rst", rst);
						startActivity(intent);
						L.v("MainTabActivity","handleMessage", "SmartUpdateDialog show");
						break;
					default:
						break;
					}
					isInitUpdate = false;
					break;
				case CHANGE_MIDBTN_IMAGE:
					// Remote cover: it is downloaded into the round view with a placeholder, then
					// the url, the remote flag and the progress are stored so that initView can
					// restore them on the next launch.
					String url = (String) msg.obj;
					ImageDownloadModule.getInstance().download(url, R.drawable.home_quick_play_surface,
							mPlayLayout);
					SharedPreferenceModule.getInstance().setBoolean(
							"play_record_local_url", false);
					SharedPreferenceModule.getInstance().setString(
							"play_record_url", url);
					SharedPreferenceModule.getInstance().setInt(
							"play_record_progress", msg.arg1);
					mQuickPlayBtn.setProgress(msg.arg1);
					break;
				case CHANGE_MIDBTN_IMAGE_LOCAL:
					String uri = (String) msg.obj;
					// A local cover is sized to the full screen width by 284 dp and is drawn over
					// the default background image while it loads.
					int width = ScreenUtil
							.getScreenWidthPix(ApplicationManage
									.getGlobalContext());
					int height = ScreenUtil
							.dp2px(284.0F);
					mPlayLayout.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_image_bg));
					ImageDownloadModule.getInstance().display(uri, width,
							height, mPlayLayout);

					SharedPreferenceModule.getInstance().setBoolean(
							"play_record_local_url", true);
					SharedPreferenceModule.getInstance().setString(
							"play_record_url", uri);
					SharedPreferenceModule.getInstance().setInt(
							"play_record_progress", msg.arg1);
					mQuickPlayBtn.setProgress(msg.arg1);
					break;
				// Resets the stored record to an empty url and zero progress. setRoundButtonImage
				// always sends arg1 as 0 for this case.
				case CHANGE_MIDBTN_IMAGE_DEFAULT:
					mPlayLayout
							.setBackgroundResource(R.drawable.home_quick_play_surface_default);
					SharedPreferenceModule.getInstance().setBoolean(
							"play_record_local_url", true);
					SharedPreferenceModule.getInstance().setString(
							"play_record_url", "");
					SharedPreferenceModule.getInstance().setInt(
							"play_record_progress", 0);
					mQuickPlayBtn.setProgress(msg.arg1);
					break;
				case SHOW_QUICK_PLAY_ANIM:
					mQuickPlayBtn.StartAnimation();
					break;
				default:
					break;
				}
			}
		};
		// Starts the quick-play button animation one second after the handler is created.
		mHandler.sendEmptyMessageDelayed(SHOW_QUICK_PLAY_ANIM, 1000);
	}

	private void initUpdate(){
		L.v("MainTabActivity","initUpdate", "start");	
		// Reset before any branch so that a thread started now is not stopped by an earlier
		// cancel. Nulling mUpdateThread makes any previous countdown thread exit on its next
		// check.
		isCancel = false;
		mUpdateThread = null;
		isInitUpdate = true;
		if(FoneConstant.loginRst != null)
			L.v("MainTabActivity","initUpdate", "FoneConstant.loginRst="+FoneConstant.loginRst.toString());	
		
		// Acts only when the login result carries update info with position 0.
		if(FoneConstant.loginRst != null && FoneConstant.loginRst.softupdate != null && FoneConstant.loginRst.softupdate.position == 0){
			LoginRst rst = FoneConstant.loginRst;
			// Flag "1" shows the dialog immediately. Without a button config nothing is shown and
			// isInitUpdate stays true.
			if("1".equals(rst.softupdate.updateflag)){		
				if(rst.softupdate.btn != null){
				switch(rst.softupdate.btn.btns){	//选择升级对话框样式
					case 0:
					case 1:
					case 2:
					case 3:
						new NormalUpdateDialog(mContext, this, rst.softupdate.updatedesc, 1,rst);
						L.v("MainTabActivity","initUpdate", "NormalUpdateDialog show");
						break;
					case 4:	//智能反馈升级
						Intent intent = new Intent(mContext,SmartUpdateDialog.class);
						intent.putExtra("login_rst", rst);
						startActivity(intent);
						L.v("MainTabActivity","initUpdate", "SmartUpdateDialog show");
						break;
					default:
						break;
					}
				isRun = true;
				isInitUpdate = false;
				}
			}else if("0".equals(rst.softupdate.updateflag) && !FoneConstant.isUpdate){
				long interval = System.currentTimeMillis() - SharedPreferenceModule.getInstance().getLong("lastUpdateTime", 0);
				// The period is hitday days in milliseconds. For example, hitday 3 gives
				// 3*86,400,000 = 259,200,000 ms, so the prompt waits until three days after the
				// stored time.
				if(interval >= rst.softupdate.hitday*24*60*60*1000){	//到提示升级的周期
					int time = 0;
					// Delay in seconds, taken from t. An empty or null t leaves it at 0, so the
					// dialog is posted at once. A non-numeric t throws NumberFormatException from
					// Integer.valueOf.
					if(!"".equals(rst.softupdate.t)){
						if(rst.softupdate != null && rst.softupdate.t != null){
							time = Integer.valueOf(rst.softupdate.t);
						}
					}
					
					final int runnableTime = time;
					final long firstTime = System.currentTimeMillis();
					// Loops until runnableTime seconds after firstTime, checking on each pass
					// whether isCancel was set or a newer initUpdate replaced mUpdateThread. For
					// example, t "5" posts SHOW_UPDATE_DIALOG about 5,000 ms after start unless
					// cancelled.
					mUpdateThread = new Thread(new Runnable() {					
						@Override
						public void run() {
							isRun = true;
							while(System.currentTimeMillis() < firstTime + runnableTime*1000){
								if(isCancel || mUpdateThread != Thread.currentThread()){
									L.v("测试", "取消 中断");								
									isRun = false;
									return;
								}
							}
							L.v("测试","到时间! 发消息 中断");
							mHandler.sendEmptyMessage(SHOW_UPDATE_DIALOG);						
							isRun = false;
						}
					});
					mUpdateThread.start();
				}
			}else{
				L.v("MainTabActivity","initUpdate", "homepage update no need to update; foneconstant flag="+FoneConstant.isUpdate);
			}
		}
		
	}
	
	/**
	 * Must run after initHandler and the mMainTabActivity assignment, because the cover restore
	 * below goes through setRoundButtonImage, which needs both.
	 */
	private void initView() {
		L.v("MainTabActivity","initView", "----initView: start----");
		fm = getSupportFragmentManager();
		frame_content_quick = (FrameLayout) findViewById(R.id.frame_content_quick);
		mOnlineLayout = (FrameLayout) findViewById(R.id.layout_online);
		mPlayLayout = (RoundImageView) findViewById(R.id.main_middle_iv);
		mPersonalLayout = (FrameLayout) findViewById(R.id.layout_personal);
		mQuickPlayBtn = (QuickPlayButton) findViewById(R.id.main_quick_play_btn);
		mOnlineText = (TextView) findViewById(R.id.main_bottom_online);
		mMineText = (TextView) findViewById(R.id.main_bottom_mine);
		mOnlineLayout.setOnClickListener(this);
		mPersonalLayout.setOnClickListener(this);
		mQuickPlayBtn.setOnClickListener(this);
		mPlayLayout
				.setBackgroundResource(R.drawable.home_quick_play_surface_default);
		mOnlineFragment = OnlineFragment.newInstance();
		mPlayFragment = PlayRecordFragment.newInstance();
		mPersonalFragment = PersonalFragment.newInstance();
		
		// When the play-record fragment asks to be removed, the overlay closes through
		// changeFragment. Its other callback switches to the online tab.
		mPlayFragment
				.setCallBack(new PlayRecordFragment.IPlayFragmentCallBack() {

					@Override
					public void remove() {
						changeFragment();
					}

					@Override
					public void showOnlineFragment() {
						showOnlineBtn();
					}
				});
		// Restores the cover that the handler cases saved. A record flagged local goes through
		// setRoundButtonImage, while a remote one is downloaded directly.
		boolean is_play_record_local_url = SharedPreferenceModule.getInstance()
				.getBoolean("play_record_local_url");
		String play_record_url = SharedPreferenceModule.getInstance()
				.getString("play_record_url");
		int progress = SharedPreferenceModule.getInstance().getInt(
				"play_record_progress");
		Log.i(TAG, "play_record_local_url: " + play_record_url);
		if (!StringUtil.isEmpty(play_record_url)) {
			Log.i(TAG, "is_play_record_local_url: " + is_play_record_local_url);
			if (is_play_record_local_url) {
				mPlayLayout.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_image_bg));
				setRoundButtonImage(play_record_url,!play_record_url.startsWith("http://") && !play_record_url.startsWith("https://"),progress);
			} else {
				ImageDownloadModule.getInstance().download(play_record_url,
						R.drawable.home_quick_play_surface, mPlayLayout);
			}
		}
		Log.i("Main", "init progress" + progress);

		// Applies the saved progress directly, without waiting for the queued image message.
		mQuickPlayBtn.setInitProgress(progress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_online:
			showOnlineBtn();
			break;
		case R.id.layout_personal:
			showPersonalBtn();
			break;
		case R.id.main_quick_play_btn:
			showPlayBtn();
			break;
		}
	}

	private void showOnlineBtn() {
		if(mCurrentFragment != ONLINEFRAGMENT){
			L.v("MainTabActivity","showOnlineBtn", "----change into online----");
			viewMode = 0;
			// Closes any quick-play overlay first, so mCurrentFragment holds the underlying tab
			// before it is copied into mPreFragment.
			changeFragment();
			if (fm.findFragmentById(R.id.frame_content) != mOnlineFragment) {
				fragmentTransaction = fm.beginTransaction();
				mPreFragment = mCurrentFragment;
				mCurrentFragment = ONLINEFRAGMENT;
				// Installs a new OnlineFragment each time, not the instance created in initView.
				fragmentTransaction.replace(R.id.frame_content,OnlineFragment.newInstance());// 显示在线界面
				fragmentTransaction.commitAllowingStateLoss();
				mPlayLayout
						.setImageResource(R.drawable.home_quick_play_surface);
				mOnlineText
						.setTextColor(getResources()
								.getColor(
										R.color.main_bottom_text_clicked_color));
				mMineText
						.setTextColor(getResources()
								.getColor(
										R.color.main_bottom_text_unclick_color));
				Drawable drawableLeft = getResources().getDrawable(
						R.drawable.home_bottom_online_click);
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
						drawableLeft.getMinimumHeight());
				mOnlineText.setCompoundDrawables(drawableLeft, null, null, null);

				Drawable drawableRight = getResources().getDrawable(
						R.drawable.home_bottom_mine);
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
						drawableRight.getMinimumHeight());
				mMineText
						.setCompoundDrawables(drawableRight, null, null, null);
			}
		}
	}

	/**
	 * Follows the same pattern as showOnlineBtn and also cancels the update countdown. If quick
	 * play was opened from personal, changeFragment restores personal, the check below finds
	 * mPersonalFragment already shown, and nothing is replaced.
	 */
	private void showPersonalBtn() {
		if (mCurrentFragment != PERSONALFRAGMENT) {
			viewMode = 2;
			changeFragment();
			L.v("测试","取消计时器");
			isCancel = true;
			
			Reporter.logEvent(0xA0000015);

			L.v("MainTabActivity","showPersonalBtn", "----change into personal----");
			if (fm.findFragmentById(R.id.frame_content) != mPersonalFragment) {	
				fragmentTransaction = fm.beginTransaction();
				// Stored in mPersonalFragment so that the check above and hasNewNotification see
				// the instance actually shown.
				mPersonalFragment = PersonalFragment.newInstance();
				fragmentTransaction.replace(R.id.frame_content, mPersonalFragment); // 显示我的基面
				fragmentTransaction.commitAllowingStateLoss();
				mPreFragment = mCurrentFragment;
				mCurrentFragment = PERSONALFRAGMENT;
				mPlayLayout
						.setImageResource(R.drawable.home_quick_play_surface);
				mOnlineText
						.setTextColor(getResources()
								.getColor(
										R.color.main_bottom_text_unclick_color));
				mMineText.setTextColor(getResources().getColor(
						R.color.main_bottom_text_clicked_color));
				Drawable drawableLeft = getResources().getDrawable(
						R.drawable.home_bottom_online);
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
						drawableLeft.getMinimumHeight());
				mOnlineText.setCompoundDrawables(drawableLeft, null, null, null);
				Drawable drawableRight = getResources().getDrawable(
						R.drawable.home_bottom_mine_click);
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
						drawableRight.getMinimumHeight());
				mMineText
						.setCompoundDrawables(drawableRight, null, null, null);

			}

		}
	}

	private void showPlayBtn() {
		// Logged on every press; the next event is logged only when the overlay opens.
		Reporter.logEvent(0xA000003A);
		if (mCurrentFragment != QUICKPLAYFRAGMENT) {
			Reporter.logEvent(0xA0000013);

			// The overlay frame is shown and filled with a bounce-up animation, while
			// frame_content keeps the current tab underneath. mPreFragment records that tab for
			// changeFragment.
			frame_content_quick.setVisibility(View.VISIBLE);
			viewMode = 1;
			L.v("测试","取消计时器");
			isCancel = true;
			
			L.v("MainTabActivity","showPlayBtn", "----change into quickPlay----");

			if ((mCurrentFragment != QUICKPLAYFRAGMENT)
					&& (fm.findFragmentById(R.id.frame_content_quick) != mPlayFragment)) {
				fragmentTransaction = fm.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.bounce_up, 0, 0,
						R.anim.push_down_out);
				fragmentTransaction.replace(R.id.frame_content_quick,
						mPlayFragment);
				fragmentTransaction.commitAllowingStateLoss();
				mPreFragment = mCurrentFragment;
				mCurrentFragment = QUICKPLAYFRAGMENT;
				mPlayLayout
						.setImageResource(R.drawable.home_quick_play_surface_click);
				mOnlineText
						.setTextColor(getResources()
								.getColor(
										R.color.main_bottom_text_unclick_color));
				mMineText
						.setTextColor(getResources()
								.getColor(
										R.color.main_bottom_text_unclick_color));
				Drawable drawableLeft = getResources().getDrawable(
						R.drawable.home_bottom_online);
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
						drawableLeft.getMinimumHeight());
				mOnlineText.setCompoundDrawables(drawableLeft, null, null, null);
				Drawable drawableRight = getResources().getDrawable(
						R.drawable.home_bottom_mine);
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
						drawableRight.getMinimumHeight());
				mMineText
						.setCompoundDrawables(drawableRight, null, null, null);
			}
		} else {
			// Pressing the button while the overlay is open hands dismissal to the fragment's
			// downOutView.
			mPlayFragment.downOutView();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the quick-play overlay when it is open; otherwise it asks for confirmation
		// before exiting.
		if(mCurrentFragment == QUICKPLAYFRAGMENT){
			changeFragment();
		}else{
			new ExitDialog(this, this, "是否要退出应用?");
		}
	}
	
	/**
	 * Acts only while the overlay is shown: it removes the fragment, hides its frame and restores
	 * mPreFragment's tab and styling. mPreFragment is written only while the overlay is closed or
	 * after changeFragment ran, so it never holds the quick-play value and one branch always
	 * matches. Returns true in every case.
	 */
	public boolean changeFragment() {
		if(mCurrentFragment == QUICKPLAYFRAGMENT) {
			fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.remove(mPlayFragment);
			fragmentTransaction.commitAllowingStateLoss();
			frame_content_quick.setVisibility(View.GONE);
			if(mPreFragment == ONLINEFRAGMENT) {
				mCurrentFragment = ONLINEFRAGMENT;
				mPlayLayout
				.setImageResource(R.drawable.home_quick_play_surface);
				mOnlineText
				.setTextColor(getResources()
						.getColor(
								R.color.main_bottom_text_clicked_color));
				mMineText  //字
				.setTextColor(getResources()
						.getColor(
								R.color.main_bottom_text_unclick_color));
				Drawable drawableLeft = getResources().getDrawable(  //左
						R.drawable.home_bottom_online_click);
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
						drawableLeft.getMinimumHeight());
				mOnlineText.setCompoundDrawables(drawableLeft, null, null, null);
				
				Drawable drawableRight = getResources().getDrawable(  //右
						R.drawable.home_bottom_mine);
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
						drawableRight.getMinimumHeight());
				mMineText.setCompoundDrawables(drawableRight, null, null, null);
			} else if(mPreFragment == PERSONALFRAGMENT) {
				mCurrentFragment = PERSONALFRAGMENT;
				mPlayLayout
				.setImageResource(R.drawable.home_quick_play_surface);
				mOnlineText
				.setTextColor(getResources()
						.getColor(
								R.color.main_bottom_text_unclick_color));
				mMineText
				.setTextColor(getResources()
						.getColor(
								R.color.main_bottom_text_clicked_color));
				Drawable drawableLeft = getResources().getDrawable(
						R.drawable.home_bottom_online);
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
						drawableLeft.getMinimumHeight());
				mOnlineText.setCompoundDrawables(drawableLeft, null, null, null);
				
				Drawable drawableRight = getResources().getDrawable(
						R.drawable.home_bottom_mine_click);
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
						drawableRight.getMinimumHeight());
				mMineText
						.setCompoundDrawables(drawableRight, null, null, null);
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages, including the delayed animation or an update dialog, so none run
		// against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		// The static views are cleared only when this instance is the registered one.
		if (mMainTabActivity == this) {
			mPlayLayout = null;
			mQuickPlayBtn = null;
		}
		mMainTabActivity = null;
	}

	public void hasNewNotification() {
		boolean hasNewNotification = SharedPreferenceModule.getInstance()
				.getBoolean(NEWNOTIFICATION, false);
		// The flag defaults to false, and the icon is shown only while the personal tab is
		// current.
		if (hasNewNotification) {
			if (mCurrentFragment == PERSONALFRAGMENT && mPersonalFragment != null) {
				mPersonalFragment.showNewNotificationIcon(true);
			}
		}
	}
	public static void setRoundButtonImage(String url,boolean isLocal,int progress){
		L.v(TAG, "setRoundButtonImage", "url : "+url);
		// Returns silently when no activity instance or handler exists, so calls made before
		// onCreate or after onDestroy are dropped.
		if(mPlayLayout == null || mMainTabActivity == null || mMainTabActivity.mHandler == null ){
			return ;
		}
		Message msg  =mMainTabActivity.mHandler.obtainMessage();
		if(!TextUtils.isEmpty(url)){
			if(isLocal) {
				msg.what = CHANGE_MIDBTN_IMAGE_LOCAL;
			}else {
				msg.what = CHANGE_MIDBTN_IMAGE;
			}
			msg.obj  = url;
			msg.arg1 = progress;
			Log.i(TAG, "setRoundButtonImage: progress "+progress);
			// Sent to the front of the queue so it runs before other pending messages. An empty or
			// null url instead sends the default-cover message with progress 0.
			mMainTabActivity.mHandler.sendMessageAtFrontOfQueue(msg);
		}else{
			msg.what = CHANGE_MIDBTN_IMAGE_DEFAULT;
			msg.obj = null;
			msg.arg1 = 0;
			mMainTabActivity.mHandler.sendMessageAtFrontOfQueue(msg);
		}
	}
}
