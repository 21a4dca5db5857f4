package com.evraren.player.play;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.airone.AirOne;
import com.evraren.player.airone.AirServerDevice;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.CacheVideo;
import com.evraren.player.play.adapter.AirOneListAdapter;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.play.adapter.LiveModeAdapter;
import com.evraren.player.play.adapter.SeriesModeAdapter;
import com.evraren.player.play.adapter.ShortModeAdapter;
import com.evraren.player.play.adapter.SingleModeAdapter;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.AutoFocusTextView;
import com.evraren.player.view.FoneGestureOverlayView;
import com.evraren.player.view.VideoFromPopupWindow;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Player screen. It plays local URIs, URL lists, cached videos and server-resolved videos, and can
 * cast to AirOne devices. What it plays and how it starts depends on the "from" and "action"
 * intent extras.
 */
public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom 
{

    /**
     * Source code passed to the player adapter. It is mapped from the "from" extra in
     * handleIntent, so it can differ from that extra.
     */
    private int comeFrom;

    private SeriesModeAdapter seriesModeAdapter;
    private ShortModeAdapter shortModeAdapter;
    private SingleModeAdapter singleModeAdapter;
    private FonePlayerAdapter playerAdapter;
    private LiveModeAdapter liveModeAdapter;

    /**
     * Weak so this static never keeps a destroyed activity alive. It is cleared in onDestroy.
     */
    public static WeakReference<FonePlayerActivity> FonePlayerActivityInstance;

    private VgdetailRst videoDetail;

    private DramaRst seriesRst;

    private String videoName;

    private String vgdetail;
    private String xyzplay;
    private String dfnt;

    private PlayerAction action;

    private Button btPlay;

    private OrientationEventListener mListener;

    private PlayerExternalEventReceiver eventReceiver;

    private FoneGestureOverlayView mPlayerGestureView;

    private TextView mTitleSmall;
    private AutoFocusTextView mTitleFull;
    private RelativeLayout surfaceLayout;
    private View mFullRightSeriesRecommend;

    private ViewPager pager;

    private Button btPlayFull;

    private BatteryReceiver batteryReceiver;

    private Handler mHandler;

    private SurfaceView videoSurface;

    private SeekBarThread mSeekBarThread;

    private Button mBtAirone;
    
    private AirOneSelectPopupWindow mSelectAireOnePopupWindow = null;

    private VideoFromPopupWindow fromWindow;

    /**
     * Set on rotation when loginRst.softupdate.position matches the new orientation: 1 for
     * landscape, 2 for portrait.
     */
    private boolean isCancel = false;

    private boolean stop = false;
    
    private boolean requestVideoInfo = false;
    
    private boolean detail2WebViewPlayer2Player = false;
    
    /**
     * Posted on mHandler. onStop removes it so the controls stay visible while stopped.
     */
    private Runnable hideSmallControlViewRun = new Runnable(){
		@Override
		public void run() {
			showOrHideSmallControlView(false);
		}
    };

    @Override
    protected void onStop() 
    {
        // Stop playback, write the play record and force the controls visible, so the user returns
        // to a paused-looking screen rather than a blank surface.
        stop = true;
        dismessProgressDialog();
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
            // Pending auto-hide tasks would otherwise hide the controls just forced visible above.
            mHandler.removeCallbacks(hideSmallControlViewRun);
        	mHandler.removeCallbacks(hideFullScreenLayoutRunnable);
            btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
            btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
        }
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
        // Mark the adapter as released before stop/release so it can tell teardown apart from an
        // ordinary stop.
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
        // Drops every pending runnable, including the control auto-hide tasks, before the handler
        // is nulled.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        L.v("FonePlayerActivity", "onDestroy", "start startAllCache");
        // Caching is restarted each time the player closes.
        StorageModule.getInstance().startAllCache(); 
        EventBus.getDefault().unregister(this);
        
        destoryResource();
    }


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

        mListener = new OrientationEventListener(ApplicationManage.getAplicationManageInstance(),
                SensorManager.SENSOR_DELAY_UI)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {

                L.v("FonePlayerActivity", "onOrientationChanged", orientation);

                // Only in reverse mode does the sensor hand a locked orientation back to free
                // rotation. Bounds are exclusive, so exactly 0, 30, 90 and so on do not match, and
                // -1 (unknown) never matches.
                if (mReverse)
                {
                    // Device held near upright while locked to portrait: unlock, so the system can
                    // follow the sensor.
                    if ((orientation > 0 && orientation < 30) || (orientation > 330 && orientation < 360))
                    {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else if ((orientation > 90 && orientation < 120) || (orientation > 240 && orientation < 270))
                    {
                        // Device held near sideways while locked to landscape: unlock the same
                        // way.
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
    		// Landscape hides the status bar. Portrait clears the flag through both the attributes
    		// and clearFlags.
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            L.i("FonePlayerActivity", "onConfigurationChanged", "ORIENTATION_PORTRAIT");
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // 清除全屏标志，显示状态栏
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The sensor listener runs only in reverse mode; otherwise the requested orientation stays
        // locked.
        if (mReverse)
        {
            mListener.enable();
        } else
            mListener.disable();

        onChangedOrientation(getScreenOrientation());
    }

    private boolean mReverse = false;

    /**
     * Toggles between landscape and portrait, keeping the given reverse mode.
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
        if (!reverse)
        	mListener.disable();
        else
        	mListener.enable();
        // Must be set before the portrait branch below reads it.
        mReverse = reverse;
        if (isLandscape )
        {
            // SENSOR_LANDSCAPE allows both landscape directions. Below API 9 only the fixed
            // LANDSCAPE exists.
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
        	hideAirOnePlayingLayout();
            // Reverse mode leaves portrait free to rotate, and the sensor listener manages it from
            // there. Otherwise portrait is locked.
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
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) // 横屏
        {
            invalidateViewChange2Land();

            surfaceLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            surfaceLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;

            if (FoneConstant.loginRst !=null && FoneConstant.loginRst.softupdate.position == 1)
                isCancel = true;

        } else // 竖屏
        {

            invalidateViewChange2Port();

            // Portrait shows a fixed-height video area, and the surface is reset to fill it.
            surfaceLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.video_detaile_surface_view_height);
            surfaceLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            videoSurface.setLayoutParams(params);

            mFullRightSeriesRecommend.setVisibility(View.GONE);
            L.v("测试", "方向切换-->竖屏");
            
            if (FoneConstant.loginRst != null && FoneConstant.loginRst.softupdate.position == 2)
            {
                L.v("测试", "中断全屏升级！");
                isCancel = true;
            }

        }
        // The adapter is notified last, after the layouts have been switched.
        sendHidePlayerControlLayoutHander();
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
     * Set by onNewIntent so the next onRestart skips its resume logic. onRestart clears it again.
     */
    private boolean hasNewIntent = false;
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        L.v("FonePlayerActivity", "onNewIntent");
        hasNewIntent = true;
        // Cleared so values from the previous intent cannot leak into the new one when its extras
        // lack them.
        vgdetail = null;
        xyzplay = null;
        handNewIntent(intent);
    }
    
    private Runnable hideFullScreenLayoutRunnable = new Runnable(){
		@Override
		public void run() {
			hideFullScreenLayout();
		}
    };
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
        L.v("FonePlayerActivity", "onRestart");
        if( !hasNewIntent )
        {
            updateData();
            L.v("FonePlayerActivity", "onRestart hasNewIntent == false");
            // Skipped for a detail page whose current source has toply == 1.
            if  (! (action == (PlayerAction.DETAIL)
                    && playerAdapter.getCurrentFrom() != null && playerAdapter.getCurrentFrom().toply == 1))
            {
            	// An unpaid fee video is left stopped on return.
            	if( playerAdapter != null && playerAdapter.isFeeVideo() && !playerAdapter.isPayed() )
            	{}
            	else
            	{
            		if( playerAdapter != null && playerAdapter.isFeeVideo() && playerAdapter.isPayed() )
            		{
            			playerAdapter.updatePlayRecord2MediaInfo();
            		}
            		// For a non-local video with no play result, re-request the detail, unless a
            		// request is already pending or there is no vgdetail. Otherwise reopen
            		// playback, but only if the previous close finished.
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
    
   
    
    public void handNewIntent(final Intent intent)
    {
        L.v("FonePlayerActivity", "handNewIntent");
        
        // The old adapter is torn down and replaced before the new intent is parsed, so nothing
        // from the previous video stays attached.
        playerAdapter.stop();
        playerAdapter.release();
        videoSurface.setVisibility(View.INVISIBLE);
        hideAirOnePlayingLayout();
        playerAdapter = null;
        seriesRst = null;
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

    	int openFrom = intent.getIntExtra("from", 0);
    	// Codes below 20 are remapped, e.g. from=4 gives comeFrom 56 and from=5 gives 55. Code 9
    	// only sets 3 when no source is known yet, so an earlier source survives a web-player
    	// round trip. Codes of 20 and above pass through unchanged.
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
        // comeFrom only feeds the adapter. The branching below still uses openFrom, which is why 5
        // and 55 share a case.
        playerAdapter.setComeFrom(comeFrom);
        hideH5background();
        if (fromWindow != null && fromWindow.isShowing())
        {
            fromWindow.dismiss();
        }
        fromWindow = null;

        // from=0 is an external URI; it is always played full screen and unencrypted.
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

                    // With a scheme the whole URI is decoded. Without one only the path is used,
                    // e.g. a plain file path.
                    if (scheme != null)
                        url = URLDecoder.decode(uriPath.toString(), "utf-8");
                    else
                        url = URLDecoder.decode(uriPath.getPath(), "utf-8");
                    
                    if( TextUtils.isEmpty(url) )
                    {
                    	// Nothing to play, so the screen closes.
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
                // UTF-8 is always supported on Java, so this is only logged.
                e.printStackTrace();
            }
        } else
        {
        	// The web player (9) keeps an action set earlier. 48 never reads one. Other sources
        	// read it only when present.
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
                // Falls through to case 1 on purpose, after setting the title.
                case 57:
                {
                    String name = intent.getStringExtra("name");
                    playerAdapter.setVideoName(name);
                }
                // 继续按地址列表播放
                case 1:
                {
                    changeOrientation(true , false);
                    // index selects the starting entry in urls and defaults to 0.
                    int index = intent.getIntExtra("index", 0);
                    String[] urls = intent.getStringArrayExtra("urls");
                    playerAdapter.playUrl( index, urls);
                    playerAdapter.setEncryption(false);
                    break;
                }
                case 5:
                case 55:
                {
                    vgdetail = intent.getStringExtra("vgdetail");
                    xyzplay = intent.getStringExtra("xyzplay");
                    // Without vgdetail, an xyzplay starting with "[host]" must be resolved through
                    // handerUrl. Any other xyzplay is played directly as a one-item list. With
                    // both empty nothing is played.
                    if (TextUtils.isEmpty(vgdetail))
                    {
                        if (!TextUtils.isEmpty(xyzplay))
                        {
                            if (xyzplay.startsWith("[host]"))
                            {
                                // The intent must carry a valid "action" name here; valueOf throws
                                // on null or unknown names.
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
                case 6:
                {
                    changeOrientation(true , false);
                    int ind = intent.getIntExtra("index", 0);
                    String[] us = intent.getStringArrayExtra("urls");
                    // Only this source marks its URLs as encrypted.
                    playerAdapter.setEncryption(true);
                    playerAdapter.playUrl( ind, us);
                    break;
                }
                case 52: //本地缓存播放
                {
                    changeOrientation(true , false);

                    action = PlayerAction.valueOf(intent.getStringExtra("action"));
                    ArrayList<CacheVideo> videos = intent.getParcelableArrayListExtra("cachevideos");
                    int idx = intent.getIntExtra("index", 0);
                    // index must lie within the cachevideos list.
                    mTitleSmall.setText(videos.get(idx).getName());
                    mTitleFull.setText(videos.get(idx).getName());
                    playerAdapter.playCacheVideo(videos, idx);
                    break;
                }
                case 9: //WEBVIEW播放器
                    changeOrientation(true , false);
                    xyzplay = intent.getStringExtra("xyzplay");
                    if( action == null )
                        action = PlayerAction.valueOf(intent.getStringExtra("action"));
                    detail2WebViewPlayer2Player = intent.getBooleanExtra("hasDetailData", false);
                    // Definition falls back to "1" when none is stored.
                    dfnt = SharedPreferenceModule.getInstance().getString("definition");
                    if (TextUtils.isEmpty(dfnt))
                        dfnt = "1";
                    requestVideoPlayUrl(xyzplay, "1", dfnt,false);
                    break;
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
     * Starts a server-resolved video. The title is set first so it shows while the request runs.
     * Nothing happens without a network, beyond the toast from isNetOkWithToast.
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
                    // Detail opens in portrait with reverse mode, so the user can rotate into full
                    // screen.
                    changeOrientation(false , true);
                    requestVideoDetail(vgdetail);
                    break;
                case FULLPLAY:
                {
                    changeOrientation(true , false);
                    // A play address is preferred over the detail address. With neither, the
                    // screen closes.
                    if (!TextUtils.isEmpty(xyzplay))
                    {
                        String defaultDnf = SharedPreferenceModule.getInstance().getString("definition");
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
                // Other actions start nothing here.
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
        // With exactly one device and no cast running, cast straight to it without showing the
        // list.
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
            // The popup and its listeners are created once and reused on later calls.
            if (mSelectAireOnePopupWindow == null)
            {

                mSelectAireOnePopupWindow = new AirOneSelectPopupWindow(FonePlayerActivity.this, aircode);

                AirOne.getInstance().setDeviceChangedListener(new AirOne.IDeviceChangedListener()
                {

                    @Override
                    public void changed(AirServerDevice dev, boolean add)
                    {
                        // Refreshes the open list when devices appear or disappear.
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
                        AirOneListAdapter.AirOneViewHolder holder = (AirOneListAdapter.AirOneViewHolder) view.getTag();
                        holder.selectCheckBox.toggle();
                        AirOne.getInstance().getDevice(position).checked = holder.selectCheckBox.isChecked();

                        if (holder.selectCheckBox.isChecked())
                        {
                            // Local playback is stopped before casting starts, so the video does
                            // not play twice.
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
                            // Unchecking stops casting only to that device.
                            playerAdapter.doAirOneStopDevice(AirOne.getInstance().getDevice(position));
                        }
                    }
                });
            }

            mSelectAireOnePopupWindow.showDeviceInfo();

            // The aircode form of the popup is shown only when the play result has one.
            if (TextUtils.isEmpty(aircode))
                mSelectAireOnePopupWindow.show(mBtAirone, false);
            else
            {
                mSelectAireOnePopupWindow.setAricode(aircode);
                mSelectAireOnePopupWindow.show(mBtAirone, true);
            }

        }
    }
}
