package com.evraren.player.play;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.play.adapter.FullRuleSeriesItemAdapter;
import com.evraren.player.play.adapter.RuleGridCacheItemAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.AutoFocusTextView;
import com.evraren.player.view.NoScrollGridView;
import com.evraren.player.view.VideoDefinitionPopupWindow;
import com.evraren.player.view.VideoFromPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏播放界面
 */
public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom {
	/**
	 * 进入的第几个from
	 */
	private int currentFromIndex = 0;
	private boolean lock;
	
	private DisplayImageOptions fromOptions;
	private boolean stop = false;
	private int comeFrom;
	private boolean isAddingCache = false;
	private AudioManager audiomanage;
	// 最大声音
	private int maxVolume;

	// 当前声音
	private int currentVolume;
	// 当前亮度
	private float currentBrightness;
	private int volPercentage;
	private Handler mHandler;

	private FonePlayerAdapter playerAdapter;

	private View mFullTitleBar;
	private TextView mTitleSmall;
	private Button mFullDefinition;
	private Button mFullRecommend;
	private Button mFullSeries;
	private AutoFocusTextView mTitleFull;
	private View mFullLeft;
	private View mFullContorlBar;
	private View mFullRight;
	private View mFullRightSeriesRecommend;
	private VideoDefinitionPopupWindow definitionPopupWindow;

	private boolean requestVideoInfo = false;

	private NoScrollGridView videoSeriesCachePager;
	private GridView ruleSeriesPagerGrid;
	private DramaRst seriesRst;
	private DramaRst cacheRst;
	private FullRuleSeriesItemAdapter ruleSeriesItemAdapter;
	private RuleGridCacheItemAdapter ruleGridSeriesCacheItemAdapter;
	private Button btPlay;
	private SeekBar mSeekBar_full;
	private SeekBar mSeekBar;
	private TextView tvSoundBright;
	private ImageView ivSoundBright;
	private View soundBrightLayout;
	private View genstureLayout;
	private TextView tvGestureProgress;
	private TextView tvFullProgress;
	private TextView tvSmallProgress;
	private VideoFromPopupWindow fromWindow;
	private PlayerAction action;
	private Button fullMore;
	private View moreMenuLayout;
	private boolean detail2WebViewPlayer2Player = false;
	private ImageView fromIcon;
	private VgdetailRst videoDetail;
	private String xyzplay;
	private String vgdetail;
	private SurfaceView videoSurface;

	/**
	 * 隐藏全屏标题栏，底栏，右侧选集及各种菜单
	 */
	private void hideFullScreenLayout() {
		// In air-one mode the full-screen bars are left as they are; the menus and popups below
		// are still hidden.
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

	private String dfnt;

	/**
	 * 这里的参数是当前的进度，总时间从player中获取
	 */
	protected void gestureUpdateProgress(int currentProgress) {
		L.v("FonePlayerActivity", "gestureUpdateProgress");
		// Cancels a pending hide so the gesture layout stays visible while it updates.
		mHandler.removeCallbacks(hideGenstureLayoutRunnable);
		tvGestureProgress.setText("");
		genstureLayout.setVisibility(View.VISIBLE);
		soundBrightLayout.setVisibility(View.GONE);
		ivSoundBright.setVisibility(View.GONE);
		tvGestureProgress.setVisibility(View.VISIBLE);
		// Whole seconds come from integer division here, but the labels below round. 61600 ms
		// shows 61 s in the gesture text and 62 s in the labels.
		String curStr = FoneUtil.second2MinuteStr(currentProgress / 1000);
		String durStr = FoneUtil.second2MinuteStr(playerAdapter.getMediaDuration() / 1000);
		SpannableString ss = new SpannableString(curStr);
		ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.video_info_tab_line)), 0, curStr.length(),
		        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvGestureProgress.append(ss);
		SpannableString ss1 = new SpannableString("/" + durStr);
		// The span length adds 1 to cover the leading "/".
		ss1.setSpan(new ForegroundColorSpan(Color.WHITE), 0, durStr.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tvGestureProgress.append(ss1);
		mSeekBar.setProgress(currentProgress);
		mSeekBar_full.setProgress(currentProgress);
		tvFullProgress.setText(FoneUtil.second2MinuteStr(Math.round(currentProgress / 1000f)));
		tvSmallProgress.setText(FoneUtil.second2MinuteStr(Math.round(currentProgress / 1000f)));
	}

	private void updateBright() {
		mHandler.removeCallbacks(hideGenstureLayoutRunnable);

		genstureLayout.setVisibility(View.VISIBLE);
		soundBrightLayout.setVisibility(View.VISIBLE);
		ivSoundBright.setVisibility(View.VISIBLE);
		tvSoundBright.setVisibility(View.VISIBLE);
		tvGestureProgress.setVisibility(View.GONE);
		ivSoundBright.setImageResource(R.drawable.full_icon_gesture_bright);
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		// screenBrightness takes a 0 to 1 fraction. The label truncates, so 0.456 shows 45%.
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

		// Flags 0 set the volume without showing the system volume panel or playing a sound.
		audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

		if (volPercentage == 0) {
			ivSoundBright.setImageResource(R.drawable.full_icon_gesture_sound_un);
		} else {
			ivSoundBright.setImageResource(R.drawable.full_icon_gesture_sound);
		}
		tvSoundBright.setText(volPercentage + "%");
	}

	private Runnable hideGenstureLayoutRunnable = new Runnable() {

		@Override
		public void run() {
			genstureLayout.setVisibility(View.GONE);
		}
	};

	public boolean getGestureIsEnable() {
		return true;
	}

	private long backClickTiem = 0;

	@Override
	public void onBackPressed() {
		L.v("FonePlayerActivity", "onBackPressed");
		if(isAddingCache || isOpening()){
			return;
		}
		if(lock){
			return;
		}
		// Presses less than 1000 ms apart are ignored, and an ignored press still restarts the
		// timer. Presses at 0, 600 and 1300 ms handle only the first, since 1300 is just 700 ms
		// after 600.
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

			// comeFrom 0 releases the player and exits the whole application instead of returning
			// to a previous screen.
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

	private void fromWebViewHandler() {
		// Replaces the WebView-backed adapter with a new one and restores the detail at the
		// current source index.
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

	private void requestVideoDetail(String url) {
		// Marks a request in flight and shows a progress dialog before the request is sent.
		requestVideoInfo = true;
		vgdetail = url;
		showProgressDialog(false, -1);
		Request.getInstance().vgdetail(FoneUtil.handleUrl(vgdetail), new RequestCallBack());
	}

	private void requestVideoPlayUrl(String url, String pt, String fnt, boolean isChangeSeries) {
		showProgressDialog(false, -1);
		if (!TextUtils.isEmpty(fnt)) {
			// Assumes url already carries a query string, since the parameter is appended with
			// "&".
			url += "&dfnt=" + fnt;
		}
		playerAdapter.setXyzPlayUrl(url);
		requestVideoPlayUrl(url, pt, isChangeSeries);
	}

	private void requestVideoPlayUrl(final String url, String pt, final boolean isChangeSeries) {
		requestVideoInfo = true;
		showProgressDialog(false, -1);
		playerAdapter.setXyzPlayUrl(url);
		Request.getInstance().xyzplay(FoneUtil.handleUrl(url), pt, comeFrom + "", new Callback<XyzplaRst>() {
			@Override
			public void onFailure(com.evraren.player.client.Error error) {
				dismessProgressDialog();
				requestVideoInfo = false;
				// Both network and other failures report error code 8; only the toast differs.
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
				// Responses that arrive after the player is stopped or released are dropped.
				if (playerAdapter != null && !stop) {
					if (t == null || t.result != 0) {
						Reporter.logError(FoneUtil.getCIdByUrl(url) == null ? "" : FoneUtil.getCIdByUrl(url), 8);
						if (t == null) {
							dismessProgressDialog();
							Toast.makeText(mContext, R.string.player_network_not_stable, Toast.LENGTH_SHORT).show();
						} else if (t.error != null) {
							// A server error moves on to the next source in the list and retries
							// through the adapter, so the progress dialog stays up. Only when no
							// later source exists is the video reported offline.
							L.v("FonePlayerActivity", "requestVideoPlayUrl error " + t.error.errormsg);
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
						// A response with no fragments counts as offline, like a failed request.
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
						if(t.cnt.ftv == 0 && !TextUtils.isEmpty(t.cnt.ourl)){
							mTitleFull.setText(t.cnt.name +"（"+t.cnt.ourl+"）");
							if (TextUtils.isEmpty(t.nexturl) && TextUtils.isEmpty(t.provurl)) {
								mFullSeries.setVisibility(View.GONE);
							} else {
								if(t.dramaurl!=null){
									// The series list is fetched only on a fresh load. A series
									// change keeps the list already loaded.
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
							// Every entry with cur 1 updates the button, so the last such entry
							// wins.
							for (XyzplaRst.Dfnt dfnt : t.cnt.dfnts.dfntList) {
								if (dfnt.cur == 1) {
									updateDefinition(dfnt.t);
								}
							}
						} else {
							mFullDefinition.setVisibility(View.GONE);
						}
						requestFullLinkVideo();
					}

				} else {
					L.v("FonePlayerActivity", "playerAdapter == null || stop XyzplaRst callback return!");
				}
			}
		});
	}
	private void updateDefinition(int i) {
		mFullDefinition.setVisibility(View.VISIBLE);
		// Values other than 1 to 3 leave the button visible with its previous background.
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
			// Percentage is truncated: maxVolume 15 and currentVolume 7 give 46.67, shown as 46%.
			// If maxVolume is 0 the division yields NaN, which casts to 0.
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

		// The counter is only mirrored here; passing the key to super leaves the real volume
		// change to the system.
		return super.onKeyDown(keyCode, event);
	}

	private boolean isVideoOutLineWithToast() {
		if (isVideoOutLine()) {
			Toast.makeText(this, R.string.video_outline_text, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private boolean isVideoOutLine() {
		// Returns true when the video cannot be played. A source that needs a third-party player
		// is never treated as offline.
		if (playerAdapter.getVideoDetail() != null && playerAdapter.getCurrentFrom() != null
				&& playerAdapter.getCurrentFrom().toply == 1) {
			return false;
		}
		// A WebView start from the detail screen also needs a non-empty source list and a default
		// url on the current source.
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
		if (TextUtils.isEmpty(from.logo)) {
			fromIcon.setImageResource(R.drawable.source_knowun);
		} else {
			ImageLoader.getInstance().displayImage(from.logo, fromIcon,fromOptions);
		}
	}

	private void setSurfaceWidthHeight(int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Centers the surface horizontally. A 1920 px screen and a 1440 px video give 240 px on
		// each side.
		int horizonMargin = (ScreenUtil.getScreenWidthPix(this) - width) / 2;
		int verticalMargin = 0;
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			verticalMargin = (ScreenUtil.getScreenHeightPix(this) - height) / 2;
			// In landscape the vertical margin is at least 1 px, even when the video is as tall as
			// or taller than the screen. Portrait keeps it at 0.
			if (verticalMargin <= 0) {
				verticalMargin = 1;
			}
		}

		params.setMargins(horizonMargin, verticalMargin, horizonMargin, verticalMargin);
		videoSurface.setLayoutParams(params);
		videoSurface.invalidate();
	}

	public void refreshTabView() {
		ruleSeriesItemAdapter.notifyDataSetChanged();
		// One column per episode, each 78 dp wide. 12 episodes give a grid 936 dp wide and 50 dp
		// tall. seriesRst must already be loaded.
		ruleSeriesPagerGrid.setNumColumns(seriesRst.cntsList.size());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dp2px(78) * seriesRst.cntsList.size(),
				ScreenUtil.dp2px(50));
		ruleSeriesPagerGrid.setLayoutParams(params);
	}
	
	public void refreshCacheTabView() {
		ruleGridSeriesCacheItemAdapter.notifyDataSetChanged();
		// Same layout as the series grid, sized from cacheRst, which must already be loaded.
		videoSeriesCachePager.setNumColumns(cacheRst.cntsList.size());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dp2px(78) * cacheRst.cntsList.size(),
				ScreenUtil.dp2px(50));
		videoSeriesCachePager.setLayoutParams(params);
	}
}
