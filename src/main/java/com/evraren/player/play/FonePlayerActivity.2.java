package com.evraren.player.play;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;
import com.evraren.player.view.LegalNoticeDialog;
import com.evraren.player.view.VideoDefinitionPopupWindow;
import com.evraren.player.view.VideoFromPopupWindow;
import java.util.ArrayList;
import java.util.List;

public class FonePlayerActivity extends BaseFragmentActivity implements
		PlayerFrom {

	private View mTitlebarSmall;
	private boolean mReverse = false;
	private VideoDefinitionPopupWindow definitionPopupWindow;
	private VideoFromPopupWindow fromWindow;
	private String dfnt;


	private List<TextView> moreMenuItems = new ArrayList<TextView>();

	private FonePlayerAdapter playerAdapter;

	private int controlAutoHideTime = 5000;

	private View.OnClickListener mClickListener;
	private View.OnClickListener mMenuListener;
	private int cacheSelectedNumber = 0;
	private int currentFromIndex = 0;
	private boolean stop = false;
	private boolean isAddingCache = false;
	private long lastClickPlayBtTime = 0;

	private boolean isShowingCacheLegalNotice = false;
	private View videoSeriesCacheLayout;



	private boolean lock;

	// 标识视频是否正在缓冲
	private boolean buffering;

	private boolean isChangeFrom;

	private Animation mRightOutAnim;
	private Handler mHandler;

	private View mFullTitleBar;

	private View mFullContorlBar;

	private View mFullRight;

	private Button btPlay;

	private Button btLock;


	private View mFullRightLayout;


	private View moreMenuLayout;

	private View mFullRightSeriesRecommend;


	private SurfaceView videoSurface;
	private Runnable hideSmallControlViewRun = new Runnable() {
		@Override
		public void run() {
			showOrHideSmallControlView(false);
		}
	};


	private void initClickListener() {
		mClickListener = new View.OnClickListener() {
			// Kept inside the listener, not on the activity, so only this listener's cache button
			// clicks share the one-second window.
			private long lastCacheButtonClickTime = 0;

			@Override
			public void onClick(View v) {
				// While a cache add is in progress every click routed through this listener is
				// ignored, including back, lock and the legal notice buttons.
				if (!isAddingCache) {
					switch (v.getId()) {
						case R.id.player_back_full:
						case R.id.player_back:
							sendHidePlayerControlLayoutHander();
							onBackPressed();
							break;
						case R.id.full_player_menu:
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
							if (!buffering && !isOpening()) {
								// 视频是下线视频, 且不是互联点播，则弹窗提示
								if (playerAdapter == null || playerAdapter.getVideoMode() == VideoMode.LOCAL
										|| !isVideoOutLineWithToast()) {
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
								// Ignores play/pause taps that come less than 1000 ms after the
								// last accepted one, so a double tap does not toggle twice.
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
							lock = !lock;
							// Locking hides the three full-screen bars and the more menu;
							// unlocking restores the layout and, if mReverse is set, calls
							// changeOrientation(false, true).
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
							// The timestamp is stamped before the buffering, live, offline and
							// network checks, so even a rejected tap blocks the next second of
							// cache taps.
							if (System.currentTimeMillis() - lastCacheButtonClickTime >= 1000) {
								lastCacheButtonClickTime = System.currentTimeMillis();
								if (!buffering && !isOpening()) {
									VgdetailRst.From cacheFrom = playerAdapter.getCacheFrom();
									if (cacheFrom != null) {
										if (playerAdapter.getVideoMode() == VideoMode.LIVE) {
											return;
										}
										if (isVideoOutLineWithToast()) {
											return;
										}
										// Caching is offered only when the source sets btndown to
										// 1; otherwise the tap does nothing.
										if (cacheFrom != null && cacheFrom.btndown == 1) {

											if (FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {

												if (playerAdapter.getVideoMode() == VideoMode.SERIES) {
													videoSeriesCacheLayout.setVisibility(View.VISIBLE);
													showCacheLayout();
												} else {
													// A single video is cached only if no offline file
													// exists for the CID taken from the source's default
													// url.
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
								showOrHideSeriesAndRecommendLayout(v.getId());
							}

							break;

						case R.id.player_form_layout:
							if (!isOpening() && playerAdapter.getVideoDetail() != null && playerAdapter.getVideoDetail().froms != null && playerAdapter.getVideoDetail().froms.fromList != null
									&& playerAdapter.getVideoDetail().froms.fromList.size() > 0) {
								showFromWindow();
							}
							break;
						case R.id.video_series_cache_button_ok:
							startVideoCache();
							break;
						case R.id.declaration_sure:
							addCache();
							break;
						case R.id.video_series_cache_button_cancel:
							videoSeriesCacheLayout.setVisibility(View.GONE);
							break;
						case R.id.videoSV:
							if (!buffering && !isOpening()) {
								sendHidePlayerControlLayoutHander();
								// Hiding removes the pending auto-hide runnable; showing schedules
								// it after controlAutoHideTime (5000 ms).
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
				sendHidePlayerControlLayoutHander();
				// The tapped menu item is highlighted and every other item is reset to white.
				for (TextView v2 : moreMenuItems) {
					if (v.getId() == v2.getId()) {
						v2.setTextColor(getResources().getColor(R.color.video_info_tab_line));
					} else {
						v2.setTextColor(Color.WHITE);
					}
				}
				showSecondMenu(v);
			}
		};
	}

	/**
	 * Checks run in order: network, paid status of fee videos, free space, then (for series) at
	 * least one selected episode; only then is the legal notice reached.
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


	private void showCacheNLegalNoticeDialog() {
		// The flag stops a second notice from being built while one is open; it is cleared only by
		// the dismiss listener.
		if (!isShowingCacheLegalNotice) {
			isShowingCacheLegalNotice = true;
			LegalNoticeDialog dialog = new LegalNoticeDialog(this, FoneUtil.getDeclaration(this, "cache_legal_notice"));
			// The dialog's buttons go through mClickListener, so its confirm button reaches
			// addCache through the declaration_sure case.
			dialog.setListener(mClickListener);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					isShowingCacheLegalNotice = false;
				}
			});
		}

	}

	private void next() {
		refushLoadingWord();
		sendHidePlayerControlLayoutHander();
		if (playerAdapter != null) {

			boolean hasNext = playerAdapter.hasNext();
			if (!hasNext) {
				Toast.makeText(FonePlayerActivity.this, R.string.player_no_next, Toast.LENGTH_SHORT).show();
			} else {
				// In cast mode the local player is left as is and the surface stays visible; only
				// local playback is stopped and released before moving on.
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

	private void showDefinitionWindow(View v) {
		sendHidePlayerControlLayoutHander();
		// The window is offered only outside cast mode and only when there is more than one
		// definition to choose from.
		if (playerAdapter != null && !playerAdapter.isAirOneMode()
				&& playerAdapter.getPlaRst() != null
				&& playerAdapter.getPlaRst().cnt.dfnts.dfntList.size() > 1) {

			// The popup is built once; later calls only refresh its list, while its callback keeps
			// reading the current playerAdapter field.
			if (definitionPopupWindow == null) {
				XyzplaRst plRst = playerAdapter.getPlaRst();
				definitionPopupWindow = new VideoDefinitionPopupWindow(
						mContext, plRst.cnt.dfnts.dfntList,
						new VideoDefinitionPopupWindow.ItemClickCallBack() {
							@Override
							public void onItemclick(XyzplaRst.Dfnt dfnt) {
								if (playerAdapter != null
										&& playerAdapter.isPlaying()) {
									// Only an entry with cur == 0 triggers a switch, and only
									// while playing; picking the current definition does nothing.
									if (dfnt.cur == 0) {
										// The play record is saved before stop and release, while
										// the player still holds its position.
										playerAdapter.savePlayRecord();
										playerAdapter.stop();
										playerAdapter.release();
										videoSurface
												.setVisibility(View.INVISIBLE);
										requestVideoPlayUrl(dfnt.url, "1",
												false);
										SharedPreferenceModule
												.getInstance()
												.setString("definition",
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


	private void showFromWindow() {
		// Built once with the source list and current source of that moment; later calls only
		// toggle it, so the list is not refreshed.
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
								// Picking the already selected index is ignored. The index starts
								// at 0, so choosing the first entry before any change has no
								// effect.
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
			fromWindow.show(mTitlebarSmall);
		} else {
			if (fromWindow.isShowing()) {
				fromWindow.dismiss();
			} else {
				fromWindow.show(mTitlebarSmall);
			}
		}
	}


}
