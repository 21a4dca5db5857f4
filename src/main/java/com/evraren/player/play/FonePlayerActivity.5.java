package com.evraren.player.play;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.FlinkvideoRst;
import com.evraren.player.client.RcmdRst;
import com.evraren.player.client.Request;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.play.adapter.FullVideoRelatedAdapter;
import com.evraren.player.play.adapter.LiveModeAdapter;
import com.evraren.player.play.adapter.LocalVideoRelatedAdapter;
import com.evraren.player.play.adapter.SeriesModeAdapter;
import com.evraren.player.play.adapter.ShortModeAdapter;
import com.evraren.player.play.adapter.SingleModeAdapter;
import com.evraren.player.play.adapter.UnRuleSeriesItemAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.AutoFocusTextView;
import com.evraren.player.view.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;

public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom {
	
	private SurfaceView videoSurface;						//视频播放器控件
	//帧布局
	private View playSmallControlLayout;					//收起来时，底部动画布局
	private ImageView h5bg;									//当浏览到H5页面时，播放器的背景
	//进度条及时间
	private SeekBar mSeekBar;								//平时拖动条
	private TextView tvSmallProgress;						//底部Layout时间
	private TextView tvSmallDuration;		
	private SeekBar mSeekBar_full;							//全屏拖动条（flayout）
	private TextView tvFullProgress;
	private TextView tvFullDuration;
	//设置清晰度的布局
	private Button mFullDefinition;							//全屏时显示的按钮
	//视频标题
	private TextView mTitleSmall;
	private AutoFocusTextView mTitleFull;
	//详情及推荐布局
	private View mFullRightLayout;							//推荐和剧集的layout（飘向右侧的）
	//Animation 
	private Animation mRightInAnim, mRightOutAnim;
	private Button mFullRecommend, mFullSeries;
	private View mFullRightSeriesRecommend;
	
	private PlayerAction action;
	private PlayerExternalEventReceiver eventReceiver;
	private FonePlayerAdapter playerAdapter;
	private Handler mHandler;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;

	private SeriesModeAdapter seriesModeAdapter;
	private SingleModeAdapter singleModeAdapter;
	private LiveModeAdapter liveModeAdapter;
	private ShortModeAdapter shortModeAdapter;
	
	private View fullPlayerRuleSeriesLayout;
	private LocalVideoRelatedAdapter lvrAdapter;
	private FullVideoRelatedAdapter fvrAdapter;
	private UnRuleSeriesItemAdapter unRuleSeriesItemAdapter;
	// 全屏时右侧显示推荐或无序剧集的ListView
	private ListView fullPlayerLinkList;
	
	/**
	 * 右侧当前显示的是推荐还是剧集，0为默认，显示时为对应按钮的id
	 */
	private int seriesOrRecommendId = 0;
	private DramaRst seriesRst;
	private RcmdRst rcmdRst;
	private FlinkvideoRst flinkvideoRst;
	private Button playerCache;	
	/**
	 * Toggles the right-hand panel. When hidden it slides in showing the tab for this id. When
	 * shown, another id switches tabs in place, and the same id slides it out.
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
	};

	/**
	 * Both buttons return to the normal colour because after this neither tab counts as selected.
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
				// GONE is set only once the slide-out finishes, so the panel stays visible while
				// it moves out.
				mFullRightSeriesRecommend.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Any id other than the recommend button is treated as the series button.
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
			// Recorded so that a second tap on the same button hides the panel instead of
			// reloading it.
			seriesOrRecommendId = R.id.full_player_recommend;
			// With no related-video result yet, the list keeps whatever adapter it last had.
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
				// The list adapter is built from the first seriesRst seen and reused after that.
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

	@Deprecated
	private void requestLocalLinkVideo(){
		// Results are used only while playerAdapter is set.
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
													AdapterView<?> arg0,
													View arg1, int arg2,
													long arg3) {
												// The item is played only when the network check
												// passes. It is posted on the EventBus as message 3
												// carrying a LOCALLINK event.
												if (FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {
													RcmdRst.Rcmd rcmd = rcmdRst.rcmds.rcmdList
															.get(arg2);
													VideoPlayerMessage msg = new VideoPlayerMessage();
													msg.what = 3;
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
					// Network errors are silent here. Only other failures are logged and shown as
					// a toast.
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
	
	
	private void updateFLinkVideoView(){
			// The adapter is created only when the result carries a non-null rcmdList. Later
			// results refresh that same adapter.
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
	
	private void requestFullLinkVideo(){
		if(playerAdapter!=null&& playerAdapter.getPlaRst()!=null){
			String flinkurl = FoneUtil.handleUrl(playerAdapter.getPlaRst().lkurl);
			Request.getInstance().flinkvideo(flinkurl, new com.evraren.player.client.Callback<FlinkvideoRst>() {
				@Override
				public void onSuccess(FlinkvideoRst t) {
					if (playerAdapter != null) {
						// The result is kept even when result is non-zero, but the list is
						// refreshed only on 0.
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
	 * Rebuilds the detail tabs and controls for the current video mode, then clears the progress
	 * views. A null mode changes nothing.
	 */
	private synchronized void updateData() {
		L.v("FonePlayerActivity", "updateData----");
		VideoMode mode = playerAdapter.getVideoMode();
		
		if (mode != null) {
			L.v("FonePlayerActivity", "updateData --- mode = "+mode.name());
			// The shorter screen side is used, so tab widths match in either orientation. For
			// example, on 1080x1920 the width is 1080. That gives SERIES 4 tabs of 270px, SINGLE 3
			// of 360px, and SHORT or LIVE 2 of 540px.
			int width;
			if(getResources().getDisplayMetrics().widthPixels>getResources().getDisplayMetrics().heightPixels){
				width = getResources().getDisplayMetrics().heightPixels;
			}else {
				width = getResources().getDisplayMetrics().widthPixels;
			}
			
			// Local and plain network playback has no recommend, series or definition buttons.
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
					// SERIES opens on its second tab, while the other modes open on the first.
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
				// 4dp between pages, which is 8px at density 2.0.
				int pagerMargin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
								.getDisplayMetrics());
				pager.setPageMargin(pagerMargin);
				// Keeps up to 3 pages on each side of the current one alive while paging.
				pager.setOffscreenPageLimit(3);
				tabs.setTextSize(ScreenUtil.dp2px(15)); // sp
				tabs.setTextSelectedColor(getResources().getColor(R.color.video_info_tab_line));
				tabs.setOnPageChangeListener(pageChangeListener);
				tabs.setViewPager(pager);
				mFullDefinition.setVisibility(View.VISIBLE);
				mFullRecommend.setVisibility(View.VISIBLE);
			}
			
			// This runs after the branches above, so the series button shows for SERIES only,
			// whatever they set.
			mFullSeries.setVisibility(mode == VideoMode.SERIES? View.VISIBLE:View.GONE);
			
			// Live content has no seekable timeline or caching. The time labels and definition
			// button are hidden and the cache icon shows as disabled.
			if (mode == VideoMode.LIVE || playerAdapter.isLiveVideo()) {
				playerCache.setBackgroundResource(R.drawable.detail_icon_download_un);
				tvFullProgress.setVisibility(View.INVISIBLE);
				tvFullDuration.setVisibility(View.INVISIBLE);
				tvSmallDuration.setVisibility(View.GONE);
				tvSmallProgress.setVisibility(View.GONE);
				mFullDefinition.setVisibility(View.GONE);
			}else{
				// Caching is offered only when the cache source has btndown equal to 1.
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


			// An empty name leaves the previous titles in place.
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
		L.v("FonePlayerActivity", "resetProgressView");
		tvFullProgress.setText(R.string.player_video_default_time);
		tvSmallProgress.setText(R.string.player_video_default_time);
		mSeekBar.setProgress(0);
		mSeekBar_full.setProgress(0);
		// Max is also set to 0, so both bars stay empty until a new duration sets a real maximum.
		mSeekBar.setMax(0);
		mSeekBar_full.setMax(0);
	}
	
	/**
	 * Also hides the small bottom controls. hideH5background does not bring them back.
	 */
	private void showH5background(){
		h5bg.setVisibility(View.VISIBLE);
		playSmallControlLayout.setVisibility(View.GONE);
	}
	
	private void hideH5background(){
		h5bg.setVisibility(View.GONE);
	}
	
	private void initAnimations(){
		// Loaded with the application context rather than this activity.
		mRightInAnim = AnimationUtils.loadAnimation(ApplicationManage.getAplicationManageInstance(),R.anim.push_right_in);
		mRightOutAnim = AnimationUtils.loadAnimation(ApplicationManage.getAplicationManageInstance(),R.anim.push_right_out);
	}
	
	private void initPlayerExternalEventReceiver() {
		eventReceiver = new PlayerExternalEventReceiver(this);
	}

	private void initPlayerAdapter() {

		// Player events reach the UI only through mHandler. Messages sent while it is null are
		// dropped without notice.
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
	
}
