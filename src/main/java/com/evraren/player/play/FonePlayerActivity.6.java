package com.evraren.player.play;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.client.LoginRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.entity.FeeVideo;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.NormalUpdateDialog;
import com.evraren.player.view.SmartUpdateDialog;
import com.evraren.player.view.VideoFromPopupWindow;

import de.greenrobot.event.EventBus;
import java.util.Date;

public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom{

	private PlayerAction action;

	private FonePlayerAdapter playerAdapter;
	private SurfaceView videoSurface;

	private TextView fullSystemTime;
	private TextView tvFullProgress;
	private TextView tvFullDuration;

	private TextView tvSmallProgress;
	private TextView tvSmallDuration;

	private TextView tvSubtitle;

	private Button btPlay;
	private Button btPlayFull;

	private Button mFullRecommend;

	private SeekBar mSeekBar;
	private SeekBar mSeekBar_full;

	private Button playerCache;

	private SeekBarThread mSeekBarThread;

	private Handler mHandler;
	private OrientationEventListener mListener;
	private String xyzplay;

	private boolean stop = false;
	private String dfnt;
	private int replayTimes = 0;
	private int currentPostion;
	private int comeFrom;
	private VideoFromPopupWindow fromWindow;

	private int currentFromIndex = 0;//当前正在播放过的播放源的位置
	private View genstureLayout;
	private View mFullRightLayout;
	private View mFullRightSeriesRecommend;
	private Animation mRightOutAnim;

	/**
	 * Posted to auto-hide the portrait controls. Case 104 removes it so the controls stay up after
	 * completion.
	 */
	private Runnable hideSmallControlViewRun = new Runnable() {
		@Override
		public void run() {
			showOrHideSmallControlView(false);
		}
	};

	private Runnable hideFullScreenLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			hideFullScreenLayout();
		}
	};

	/**
	 * All player events arrive here by msg.what. Handler() binds to the looper of the thread
	 * calling initHandler, so the UI updates run there.
	 */
	@SuppressLint("HandlerLeak") private void initHandler(){
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 101:
					// Drop any pending hwPlusRunable post, since the player has already reported
					// ready.
					mHandler.removeCallbacks(hwPlusRunable);
					
					// If the screen was stopped before the player became ready, stop playback
					// instead of showing it.
					if (stop) {
						playerAdapter.stop();
					} else {
						//取消转圈
						dismessProgressDialog();
						//更新进度信息
						updateMediaDuring();
						
						// Stop and drop the previous seek thread first, so only one thread feeds
						// the seek bars after a re-prepare.
						if(mSeekBarThread != null){
							mSeekBarThread.setStop(true);
							mSeekBarThread.interrupt();
							mSeekBarThread = null;
						}

						mSeekBarThread = new SeekBarThread();
						// Daemon, so this thread never keeps the process alive on its own.
						mSeekBarThread.setDaemon(true);
						mSeekBarThread.start();
						mSeekBar.setOnSeekBarChangeListener(new FoneOnSeekBarChangeListener());
						mSeekBar_full.setOnSeekBarChangeListener(new FoneOnSeekBarChangeListener());

						btPlay.setBackgroundResource(R.drawable.video_detail_pause_selector);
						btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_pause_selector);

						if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
							showOrHideSmallControlView(false);
						} else {
							sendHidePlayerControlLayoutHander();
						}
						
						// 取消缓冲超时提示
						if(mHandler.hasMessages(120)){
				    		mHandler.removeMessages(120);
				    	}
					}
					break;
				case 102:
					updatePlayButton();
					break;
				case 103:
					showProgressDialog(false,-1);
					tvSubtitle.setVisibility(View.GONE);
					break;
				case 104: // 播放完成
					L.v("FonePlayerActivity", "player play completion!");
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

						// Cancel the pending auto-hide, so controls stay visible after completion.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
							showFullScreenLayout();
						} else {
							mHandler.removeCallbacks(hideSmallControlViewRun);
							showOrHideSmallControlView(true);
						}

						// comeFrom 0 exits the whole application after completion. The break skips
						// the auto-next logic.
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

						if (hasNext) {
							hideMoreMenu();
							playerAdapter.next();
							resetProgressView();
							mFullRightSeriesRecommend.setVisibility(View.GONE);
							mFullRightLayout.startAnimation(mRightOutAnim);
						} else {
							// 如果是本地播放
							if (playerAdapter.getVideoMode() == VideoMode.LOCAL) {
								finish();
							} else {
								// 横屏
								if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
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
				case 106:
					videoSurface.setVisibility(View.INVISIBLE);
					btPlay.setBackgroundResource(R.drawable.video_detail_pause_selector);
					btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_pause_selector);
					dismessProgressDialog();
					// For case 106, msg.obj carries the AirOne device name shown in the toast.
					String deviceName = (String) msg.obj;
					Toast.makeText(FonePlayerActivity.this, 
							String.format(getString(R.string.airone_open_success), deviceName), Toast.LENGTH_SHORT).show();
					showFullScreenLayout();
					showAirOnePlayingLayout();
					changeOrientation(true, false);
					break;
				case 107:
					updateData();
					break;
				case 108:
					mFullRecommend.setVisibility(View.VISIBLE);
					hideAirOnePlayingLayout();
					mListener.enable();
					// Resume only when not stopped, and only for in-app sources (toply 0 or no
					// source).
					if (!stop && (playerAdapter.getCurrentFrom() == null || playerAdapter.getCurrentFrom().toply == 0)) {
						playerAdapter.updatePlayRecord2MediaInfo();
						play();
					}
					break;
				case 109:
					updateMediaDuring();
					break;
				case 110:
					dismessProgressDialog();
					finish();
					break;
				case 111:
					L.v("FonePlayerActivity", "FONE_PLAYER_MSG_VIDEO_FROM_CHANGED");
					
					if(mHandler != null){
						mHandler.removeMessages(120);
					}
					
					// From this point a source change makes comeFrom 59 behave as 3, which also
					// affects the vipfrom choice in case 125.
					if(comeFrom == 59){
						comeFrom = 3;
					}
					
					// In AirOne mode the local player is left running; otherwise a playing player
					// is stopped and released before the new source loads.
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

					if (playerAdapter != null) {
						if (playerAdapter.getCurrentFrom() != null) {
							VgdetailRst.From curFrom = playerAdapter.getCurrentFrom();
							VideoPlayerMessage vmsg = new VideoPlayerMessage();
							vmsg.what = 2;
							vmsg.obj = curFrom;
							EventBus.getDefault().post(vmsg);
							updateFromImage(curFrom);
							dfnt = curFrom.dfnt;
							// Choose the definition to request. An empty dfnt uses "1". Otherwise
							// the saved "definition" preference (default "1") is used when dfnt
							// contains it, else the first comma entry. For dfnt "2,3" with
							// preference "1", "2" is requested.
							if(playerAdapter.getVideoMode() == VideoMode.SERIES || playerAdapter.getCurrentFrom().toply == 0){//多集连播 || 专区点播
								String defaultDnf = SharedPreferenceModule.getInstance().getString("definition");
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
							
							// toply 0 plays inside the player. Any other value switches to DETAIL,
							// clears the player result and shows the H5 background in portrait.
							if (playerAdapter.getCurrentFrom().toply == 0) {//专区点播
								hideH5background();
								if (action == PlayerAction.DETAIL) {
									if (!playerAdapter.isAirOneMode()) {
										changeOrientation(false, true);
									}
								}
							} else {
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
				case 112:
					tvSubtitle.setVisibility(View.VISIBLE);
					String mSubtitle = msg.obj.toString();
					if (mSubtitle != null) {
						L.v("FonePlayerActivity",mSubtitle);
						tvSubtitle.setText(mSubtitle.trim());
					} else {
						tvSubtitle.setText("");
					}
					break;
				case 113:
					// arg1 and arg2 are passed on as the surface width and height.
					setSurfaceWidthHeight(msg.arg1, msg.arg2);
					break;
				case 114:
					XyzplaRst plaRst = playerAdapter.getPlaRst();
					// Request the next URL with the current definition. Unlike case 111, the last
					// argument here is true.
					requestVideoPlayUrl(plaRst.nexturl, "1", dfnt, true);
					break;
				case 115:
					dismessProgressDialog();
					Toast.makeText(FonePlayerActivity.this, R.string.airone_failed, Toast.LENGTH_SHORT).show();
					break;
				case 122:
					L.v("FonePlayerActivity", "player open failed!");
					
					if (!stop) {
						videoSurface.setVisibility(View.INVISIBLE);
						
						// arg1 0 means the hardware decoder failed to open. The player is released
						// and opened again.
						if (msg.arg1 == 0) { // 硬解打开失败
							L.v("FonePlayerActivity","hardware plus open faild !");
							if (playerAdapter != null) {
								Toast.makeText(FonePlayerActivity.this, R.string.video_not_support_future, Toast.LENGTH_SHORT).show();
								playerAdapter.release();
								playerAdapter.play();
							}
						} else {// 软解打开失败
							// Error reports use an empty id when none can be read from xyzplay.
							// Code 6 is sent here and code 2 for offline cached video.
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
										playerAdapter.play();
										replayTimes++;
										break;
									}else{
										// The size check makes sure a next index exists. With 3
										// sources and currentFromIndex 1, it moves to index 2;
										// with index 2 it falls through to the failure toast.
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
								// Reached when there is no video detail, or when retries and
								// sources are both used up. The detail screen returns to portrait,
								// and other entry points close the activity.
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
				case 127:
					if(playerAdapter.isCacheVideo()){
						String vid3 = FoneUtil.getCIdByUrl(xyzplay);
						if (vid3 == null) {
							vid3 = "";
						}
						Reporter.logError(vid3, 2);
					}
					Toast.makeText(FonePlayerActivity.this, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
					dismessProgressDialog();
					break;
				case 123:
					finish();
					break;
				case 116:
					L.v("FonePlayerActivity", "FONE_PLAYER_MSG_RESUME_PLAY_PROGRESS progress = " + msg.arg1);
					// arg1 is the position and arg2 the duration, both in milliseconds. The labels
					// use seconds, so 95000 is shown from 95.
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
					
				case 120:
					Toast toast2 = Toast.makeText(FonePlayerActivity.this, R.string.fullplayer_media_buffer_timeout, Toast.LENGTH_LONG);
					toast2.show();
					break;
					
				case 124:
					// Schedule the buffering-timeout toast (120) only if none is pending.
					// Buffering that starts at t shows the toast at t + 20 s unless case 101 or
					// 111 removes it first.
					if(!mHandler.hasMessages(120)){
						mHandler.sendEmptyMessageDelayed(120, 20000);
					}
					break;
					
				case 117:
					if(FoneUtil.isNetOk(FonePlayerActivity.this)){
						showProgressDialog(false, msg.arg1);
					}else{
						showProgressDialog(false, msg.arg1);
					}
					
					break;
					
				case 128:
					updateMediaDuring();
					break;
					
				case 998:
					final LoginRst rst = (LoginRst) msg.obj;
					L.v("测试","handler 激活对话框");
					if (null == rst.softupdate || null == rst.softupdate.btn) {
						break;
					}
					
					// btns 0 to 3 open the normal update dialog and 4 starts the smart update
					// screen. Any other value shows nothing.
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
				case 1024:
					fullSystemTime.setText(FoneUtil.formatDate(new Date(), "HH:mm"));
					// Refresh the clock every 1000 ms. The message reposts itself until it is
					// removed from the handler.
					sendEmptyMessageDelayed(1024, 1000);
					break;
				case 1025:
					requestVideoIsPayed();
					break;
				case 125:
					dismessProgressDialog();
					FeeVideo fv = (FeeVideo) msg.obj;
					String clid = FoneUtil.getCLIdByUrl(playerAdapter.getXyzPlayUrl());
					String cid = FoneUtil.getCIdByUrl(playerAdapter.getXyzPlayUrl());
					String ccid = FoneUtil.getCCIdByUrl(playerAdapter.getXyzPlayUrl());
					String vipfrom = "6";
					// vipfrom defaults to "6". comeFrom 4 or 56 gives "5", 47 or 48 gives "7", and
					// 55 gives "1".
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
				case 126:
					showProgressDialog(true, -1);
					break;
				}
			}
		};
	}
}
