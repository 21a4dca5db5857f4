package com.evraren.player.play;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.Request;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.play.adapter.FullRuleSeriesItemAdapter;
import com.evraren.player.play.adapter.GridSeriesTabItemAdapter;
import com.evraren.player.play.adapter.UnRuleSeriesItemAdapter;
import com.evraren.player.play.gesture.FoneOnGesture;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.EnhanceHorizontalScrollView;
import com.evraren.player.view.FoneGestureOverlayView;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom {
    private Handler mHandler;
    private View mFullTitleBar;
    private View mFullContorlBar;
    private View mFullRight;
    private View mFullLeft;
    private FonePlayerAdapter playerAdapter;
    private AirOneSelectPopupWindow mSelectAireOnePopupWindow = null;
    private View airOnePlayingLayout; //爱播放正在播放的遮罩层

    private int currentVolume = 0;//当前音量值
    private int volPercentage = 0;
    private int maxVolume = 0;//最大系统音量值

    //控制层自动隐藏默认时间(单位:毫秒)
    private int controlAutoHideTime = 5000;

    private FoneGestureOverlayView mPlayerGestureView;
    private float currentBrightness = 0;//当前屏幕亮度百分比
    /**
     *手势快进
     */
    private boolean gestureChangeProgress;
    private boolean gestureChangeVolOrBright;
    private boolean lock;

    private DramaRst seriesRst;
    private ListView fullPlayerLinkList;
    private EnhanceHorizontalScrollView fullRuleSeriesPagerHorizontalSV;
    private FullRuleSeriesItemAdapter ruleSeriesItemAdapter;
    private GridView ruleSeriesItemGrid;
    private GridSeriesTabItemAdapter ruleSeriesPagerAdapter;
    private GridView ruleSeriesPagerGrid;
    private UnRuleSeriesItemAdapter unRuleSeriesItemAdapter;

    private void requestSeriesRst(String url) {
        L.v("FonePlayerActivity", "全屏请求剧集--- ");
        Request.getInstance().drama(FoneUtil.handleUrl(url), new com.evraren.player.client.Callback<DramaRst>() {

            @Override
            public void onSuccess(final DramaRst t) {

                if (t != null && playerAdapter != null && t.result == 0) {
                    if (seriesRst != null && seriesRst.name.equals(t.name)) {
                        // t.rp.p is a 1-based page number, so page p sits at index p - 1. A page's
                        // episodes are filled in only once, on the first reply that brings them.
                        if (seriesRst.cntsList.get(t.rp.p - 1).cntList == null) {
                            seriesRst.cntsList.get(t.rp.p - 1).cntList = t.cntsList.get(t.rp.p - 1).cntList;
                        }
                        if (seriesRst.cntsList != null && seriesRst.cntsList.get(0).showtyp == 0) {
                            // Only refresh the episode grid if the user is still on the tab this
                            // reply belongs to. Otherwise the data is cached and shown when that
                            // tab is picked.
                            if (ruleSeriesPagerSelectedIndex == t.rp.p - 1) {
                                ruleSeriesItemAdapter.setData(seriesRst.cntsList.get(t.rp.p - 1).cntList);
                            }
                        } else {
                            updateSeriesView();
                            // In the flat-list layout every reply chains a request for the next
                            // page, at index t.rp.p, until the last page is reached. The whole
                            // series ends up loaded one page after another.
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
                    // A null result is treated as an unstable network.
                    Toast.makeText(mContext, R.string.player_network_not_stable, Toast.LENGTH_SHORT).show();
                } else if (t != null && t.error != null && t.error.errormsg != null) {
                    L.v("FonePlayerActivity", "requestSeriesRst error " + t.error.errormsg);
                    Toast.makeText(mContext, t.error.errormsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(com.evraren.player.client.Error error) {
                // Network errors are silent here. A 404 means the video is offline.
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
        // The showtyp of the first page decides the layout for the whole series: 0 gives paged
        // tabs with a grid, anything else gives one flat list.
        if (seriesRst.cntsList.get(0).showtyp == 0) {
            // Every rebuild resets the selection to the first tab, which must stay the only
            // checked entry.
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
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The index is recorded even when the tapped tab is already checked.
                    ruleSeriesPagerSelectedIndex = arg2;
                    DramaRst.Cnts cnts = seriesRst.cntsList.get(arg2);
                    if (!cnts.isChecked) {//不是当前选中的条目才会切换
                        for (DramaRst.Cnts c : seriesRst.cntsList) {
                            c.isChecked = false;
                        }
                        cnts.isChecked = true;
                        ruleSeriesPagerAdapter.notifyDataSetChanged();

                        // An empty tab clears the grid and fetches its page. The reply fills it in
                        // only if this tab is still selected.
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
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Switching episodes is ignored while buffering or without a network
                    // connection.
                    if (isBuffering()) return;
                    if (!FoneUtil.isNetOkWithToast(FonePlayerActivity.this)) {
                        return;
                    }
                    DramaRst.Cnt cnt = (DramaRst.Cnt) ruleSeriesItemAdapter.getItem(arg2);
                    String curCId = FoneUtil.getCIdByUrl(cnt.url);
                    // Tapping the episode that is already playing does nothing. Any other episode
                    // is posted as message 1 with a ChangeVideoEvent.
                    if (!curCId.equals(ruleSeriesItemAdapter.getcId())) {
                        VideoPlayerMessage msg = new VideoPlayerMessage();
                        msg.what = 1;
                        msg.obj = new ChangeVideoEvent(cnt.url, false, true, false);
                        EventBus.getDefault().post(msg);
                        hideFullRightLayout();
                    }
                }
            });
            refreshTabView();
            fullRuleSeriesPagerHorizontalSV.setOnScrollListener(fullRuletabScrollListener);
        } else {
            // Episodes from all pages are merged into one list. Null or empty pages are skipped,
            // so partly loaded series still show.
            List<DramaRst.Cnt> dramas = new ArrayList<DramaRst.Cnt>();
            for (DramaRst.Cnts cnts : seriesRst.cntsList) {
                if (cnts != null && cnts.cntList != null && cnts.cntList.size() > 0) {
                    dramas.addAll(cnts.cntList);
                }
            }

            // The adapter and its listeners are created once. Later chained page replies only
            // replace the data.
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
    private void initPlayerGestureListener() {
        L.v("FonePlayerActivity", "initPlayerGestureListener", "start");

        FoneOnGesture foneOnGesture = new FoneOnGesture();
        foneOnGesture.setFoneOnGestureListener(new FoneOnGesture.FoneOnGestureListener() {
            int width;

            @Override
            public void FoneOnGesture() {


            }

            @Override
            public void FoneOnGestureStart() {
                if (getGestureIsEnable()) {
                    L.v("FonePlayerActivity", "initPlayerGestureListener", "FoneOnGestureStart");
                    // Cancel the pending auto-hide so the controls do not vanish in the middle of
                    // a gesture.
                    mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
                }
            }

            @Override
            public void FoneOnGestureMoveUPOrDown(boolean isEnableSeek, float distance, float start_x, boolean two_pointer) {
                if (getGestureIsEnable() && !lock) {
                    L.v("FonePlayerActivity", "initPlayerGestureListener", "FoneOnGestureMoveUPOrDown");
                    L.v("FonePlayerActivity", "initPlayerGestureListener", "isEnableSeek=" + isEnableSeek + "  distance=" + distance
                            + "  start_x=" + start_x + "  two_pointer=" + two_pointer);
                    // The screen width is read lazily on the first vertical move and cached for
                    // this listener.
                    if (width == 0) {
                        width = ScreenUtil.getScreenWidthPix(FonePlayerActivity.this);
                    }
                    gestureChangeVolOrBright = true;
                    // 屏幕左半边调节音量，右半边调节亮度
                    int volOrBright;
                    // A start exactly at the midpoint counts as the left half, which controls
                    // volume.
                    if (width / 2 < start_x) {
                        volOrBright = 2;
                    } else {
                        volOrBright = 1;
                    }
                    if (volOrBright == 1) {
                        // The volume changes by 1 percent per screen height / 50 pixels. For
                        // example, on a 1000 px screen, a 100 px move gives addVol 5. A positive
                        // distance lowers the volume.
                        int addVol = (int) (distance / (ScreenUtil.getScreenHeightPix(FonePlayerActivity.this) / 50));
                        volPercentage = volPercentage - addVol;

                        if (playerAdapter.isAirOneMode()) {
                            // In air-one mode the change is only accumulated. It is sent once at
                            // gesture end as -(sum / 10), so a sum of 25 sends -2.
                            airOneVolAdd += addVol;

                            return;
                        }
                        // This is computed before clamping. Out-of-range percentages are then
                        // overridden below. For example, 50 percent of maxVolume 15 gives 7.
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
                        // Brightness is a 0..1 fraction. Dragging one full screen height changes
                        // it by 0.1.
                        float addBright = (float) distance / (ScreenUtil.getScreenHeightPix(FonePlayerActivity.this) * 10);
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

                    // Any exception while reading the player state is swallowed, so the gesture is
                    // ignored.
                    try {
                        if (!playerAdapter.isLiveVideo()) {
                            // 获取最大播放时长
                            int videoDruation = playerAdapter.getMediaDuration();
                            if (videoDruation > 0) {
                                gestureChangeProgress = true;
                                currentProgress = playerAdapter.getCurrentPosition();

                                //滑动快进
                                float addSeek = (float) 1000;
                                // Each pixel of distance moves the position by 100 ms, so 50 px
                                // seeks back 5000 ms. The result is kept within 0 and the media
                                // duration.
                                currentProgress = (int) (currentProgress - distance / 10 * addSeek);
                                if (currentProgress <= 0)
                                    currentProgress = 0;
                                if (currentProgress >= playerAdapter.getMediaDuration())
                                    currentProgress = playerAdapter.getMediaDuration();
                                // During the drag this only previews the position. The real seekTo
                                // happens in gestureEndRun.
                                gestureUpdateProgress(currentProgress);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Runnable gestureEndRun = new Runnable() {
                public void run() {
                    // A gesture that changed something is committed here. Otherwise the touch is a
                    // single tap and toggles the controls.
                    if (gestureChangeVolOrBright || gestureChangeProgress) {
                        if (gestureChangeProgress) {
                            playerAdapter.seekTo(currentProgress);
                            playerAdapter.setCurrentPostion(currentProgress);
                            showProgressDialog(false, -1);
                        }
                        // Air-one volume is applied once per gesture, then reset so the next
                        // gesture starts from zero.
                        if (airOneVolAdd != 0) {
                            playerAdapter.airOneAddVolme(0 - (airOneVolAdd / 10));
                            airOneVolAdd = 0;
                        }
                        gestureChangeVolOrBright = false;
                        gestureChangeProgress = false;
                        // The gesture overlay hides after 3 s, and the controls after
                        // controlAutoHideTime.
                        mHandler.postDelayed(hideGenstureLayoutRunnable, 3000);
                        mHandler.postDelayed(hideFullScreenLayoutRunnable, controlAutoHideTime);
                    } else {
                        // The visibility of mFullLeft is what tells whether the controls are
                        // currently shown.
                        if (mFullLeft.getVisibility() == View.VISIBLE) {
                            hideFullScreenLayout();
                        } else {
                            showFullScreenLayout();
                            mHandler.postDelayed(hideFullScreenLayoutRunnable, controlAutoHideTime);
                        }

                    }
                }

            };

            private int currentProgress;
            long lastClickTime;
            private int airOneVolAdd = 0;

            @Override
            public void FoneOnGestureEnd(boolean isEnableSeek, boolean isLeftOrRight) {
                L.v("FonePlayerActivity", "initPlayerGestureListener", "FoneOnGestureEnd isEnableSeek: " + isEnableSeek + " ,isLeftOrRight:" + isLeftOrRight);
                // 300毫秒内的第二次点击视为双击，切换画面比例
                if (!gestureChangeVolOrBright && !gestureChangeProgress &&
                        playerAdapter != null && !playerAdapter.isAirOneMode() && !lock && (System.currentTimeMillis() - lastClickTime < 300)) {

                    // A second tap within 300 ms cancels the pending single-tap handling.
                    // Resetting lastClickTime keeps a third tap from counting as another double
                    // tap.
                    mHandler.removeCallbacks(gestureEndRun);
                    lastClickTime = 0;
                    if (playerAdapter != null) {
                        playerAdapter.doChangeFrameScale();
                        // The toast describes the scale that doChangeFrameScale has just switched
                        // to.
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
                    // A tap while locked with the controls hidden reminds the user how to unlock.
                    if (lock && mFullLeft.getVisibility() != View.VISIBLE) {
                        Toast.makeText(FonePlayerActivity.this, R.string.unlock_text, Toast.LENGTH_SHORT).show();
                    }
                    // Single-tap handling waits 300 ms so a following tap can turn it into a
                    // double tap.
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
        // When locked, only mFullLeft is shown. The other bars stay as they are.
        if (!lock) {
            mFullTitleBar.setVisibility(View.VISIBLE);
            mFullContorlBar.setVisibility(View.VISIBLE);
            mFullRight.setVisibility(View.VISIBLE);
            if (playerAdapter == null || !playerAdapter.isAirOneMode()) {
                mFullLeft.setVisibility(View.VISIBLE);
            } else {
                // In air-one mode mFullLeft uses INVISIBLE instead of GONE, so it still takes up
                // its space in the layout.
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
        // The popup is dismissed only if it exists and is showing.
        if (mSelectAireOnePopupWindow != null && mSelectAireOnePopupWindow.isShowing()) {
            mSelectAireOnePopupWindow.dismiss();
        }
    }

    private void sendHidePlayerControlLayoutHander() {
        // Removing before posting keeps at most one pending hide. Landscape hides the full-screen
        // controls, other orientations hide the small ones.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
            mHandler.postDelayed(hideFullScreenLayoutRunnable, controlAutoHideTime);
        } else {
            mHandler.removeCallbacks(hideSmallControlViewRun);
            mHandler.postDelayed(hideSmallControlViewRun, controlAutoHideTime);
        }
    }
    private Runnable hideSmallControlViewRun = new Runnable() {
        @Override
        public void run() {
            showOrHideSmallControlView(false);
        }
    };

    private int ruleSeriesPagerSelectedIndex = 0;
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

}
