package com.evraren.player.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.activity.pay.BuySingleActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.CollectionRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.entity.FeeVideo;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

/**
 * 播放器播放界面：渲染播放器，展示接口返回信息，进度条信息更新及进度条拖动事件的处理。
 */
public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom
{
    /**
     * Tracks whether the surface exists. It is set and cleared only by the surface callbacks.
     */
    private boolean surfaceCreated = false;


    /**
     * 当前是否再缓存
     */
    private boolean buffering;






    /**
     * Time in milliseconds of the last accepted seek-bar release.
     */
    private long lastTrackingTime;




    /**
     * 当前播放索引
     */
    private int currentFromIndex = 0;






    /**
     * 当前播放位置
     */
    private int currentPostion;

    private String vgdetail;

    private VgdetailRst videoDetail;

    private FonePlayerAdapter playerAdapter;

    private Handler mHandler;

    /**
     * 播放器是否被停止
     */
    private boolean stop = false;

    private SurfaceView videoSurface;




    private Button btPlay, btPlayFull;
    private SeekBar mSeekBar , mSeekBar_full;








    /**
     * When true, the next surface destruction skips saving the play record and resets this flag.
     */
    private boolean isChangeFrom;
    private boolean requestVideoInfo = false;
    private boolean gestureChangeProgress;

    private TextView tvFullProgress, tvSmallProgress;


    private ImageView batteryStatus;



    public boolean isOpening()
    {
        // False when there is no adapter.
        return (playerAdapter != null && playerAdapter.isOpening());
    }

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
            // A release counts only if over 1000 ms have passed since the last accepted one and
            // nothing is buffering. For example, after an accepted seek at 5000 ms, a release at
            // 5800 ms is ignored. lastTrackingTime moves only when a release is accepted.
            if (System.currentTimeMillis() - 1000 > lastTrackingTime && !buffering && playerAdapter != null )
            {
                // 不显示控制条
                sendHidePlayerControlLayoutHander();
                if (playerAdapter.isOpenSuccess()
                        && playerAdapter.getMediaDuration() > 0)
                {
                    tvFullProgress.setText(FoneUtil.second2MinuteStr(Math.round(mSeekBar_full.getProgress() / 1000f)));
                    tvSmallProgress.setText(FoneUtil.second2MinuteStr(Math.round(mSeekBar_full.getProgress() / 1000f)));
                    // Progress is in milliseconds, so it goes straight to seekTo. The label shows
                    // rounded seconds: 65400 ms becomes 65.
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
                playerAdapter.setSurfaceView(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            L.v("FonePlayerActivity", "surfaceDestroyed");
            surfaceCreated = false;
            // Stop and release happen only for a normal open that has succeeded, outside air-one
            // mode and not mid-seek. Any other state leaves the player running when the surface
            // goes away.
            if (playerAdapter != null && !playerAdapter.isAirOneMode()
                    && !playerAdapter.isSeeking() && !playerAdapter.isSystemPlayerOpenFailed()
                    && playerAdapter.isOpenSuccess())
            {
                L.v("FonePlayerActivity", "wwb_message  call stop and release");
                playerAdapter.stop();
                playerAdapter.release();
                // The play record is saved unless the source is being switched. In that case the
                // switch flag is used up here so the next destruction saves again.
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
            // Both play buttons show the play image whichever branch ran.
            btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
            btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
        }
    }


    // 播放信息
    private class SeekBarThread extends Thread
    {
        private boolean stop;

        @Override
        public void run()
        {
            try
            {
                // The first poll waits one second after the thread starts.
                Thread.sleep(1000);
                while (!stop && playerAdapter != null)
                {
                    L.v("FonePlayerActivity","SeekBarThread running");

                    // Views are changed only inside mHandler posts, because this loop runs off the
                    // UI thread.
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
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //重置进度条
                                L.v("FonePlayerActivity","SeekBarThread isLiveVideo reset seekbar");
                                // Live streams have no usable position, so both bars are parked at
                                // 0 of 1000 and disabled. They are enabled again only by a later
                                // position update.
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
                        if (playerAdapter.isPlaying() && !gestureChangeProgress)
                        {
                            currentPostion = playerAdapter.getCurrentPosition();
                            // The position is clamped to the media duration. Only positive
                            // positions reach the UI, so 0 never resets a bar.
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
                            Thread.sleep(1000);
                        }
                    }

                    // Above normal speed the bars are polled every 500 ms so they keep pace with
                    // playback; otherwise every 1000 ms.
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


    private class RequestCallBack implements Callback<VgdetailRst>
    {

        public RequestCallBack()
        {
        }

        @Override
        public void onSuccess(VgdetailRst t)
        {
            requestVideoInfo = false;
            // Replies that arrive after the activity was stopped, or with no adapter, are dropped.
            if (playerAdapter != null && !stop)
            {
                if (t != null && t.result == 0)
                {
                    videoDetail = t;
                    // An empty source list reports error 7 and shows the offline message, but
                    // keeps the activity open. A null or non-zero result also closes it.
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
                            // Playback always starts from the first source of a fresh detail.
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
                                // If the id cannot be parsed, videoId stays 0 and the favourite
                                // lookup uses 0.
                                videoId = Integer.valueOf(FoneUtil.getVideoIdByUrl(t.furl.url));
                            } catch (NumberFormatException e)
                            {
                                e.printStackTrace();
                            }
                            // This runs after the detail is handed to the adapter, because the
                            // flag is written through playerAdapter.getVideoDetail().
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
            // A failed request never closes the activity. It only dismisses the dialog and shows a
            // network or offline message.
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



    private class AddCollectionCallback implements
            Callback<CollectionRst>
    {

        private OfflineCache offlineCache;




        /**
         * This must be set before either callback fires, since both branches read offlineCache.
         */
        public void setOfflineCache(OfflineCache offlineCache)
        {
            this.offlineCache = offlineCache;
        }

        @Override
        public void onSuccess(CollectionRst t)
        {
            // On success the local favourite is marked synchronized, with type 0, and saved.
            // Otherwise error 4 is reported with the cache CID.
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
                // While charging, the charging icon wins whatever the level.
                switch (status)
                {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        batteryStatus.setImageResource(R.drawable.player_batter_charging);
                        break;
                    default:
                        // Level is scaled to a percentage, for example 40 of 100 gives 40, the
                        // middle icon. Above 75 is full, 36 to 75 is middle, and 35 or below is
                        // low.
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
        Intent intent = new Intent(this, BuySingleActivity.class);
        intent.putExtra("video", fv);
        startActivity(intent);
    }






}
