/*
 * Entry point the host app uses to start playback or to request parsing of a video reference. One
 * shared instance holds the Context, the event callback and the current IVideo. play() stores the
 * video, runs one-time initialization (P2P service, analytics trackers, HTTP API version, ads,
 * default HD choice) and then launches the player activity. A Context must be available, set
 * directly or through a ContextCallback, before play() or parseRef() do anything. clear() resets
 * the callback, the video and the init flag, but not the context.
 */
package com.letv.sdk.onehundredtv.video;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.com.iresearch.mapptracker.IRMonitor;
import cn.com.iresearch.mvideotracker.IRVideo;
import cn.com.iresearch.mvideotracker.VVUtil;

import com.letv.ads.AdsManager;
import com.letv.datastatistics.DataStatistics;
import com.letv.pp.service.LeService;
import com.letv.sdk.onehundredtv.video.play.PlayAlbumFullController;
import com.letv.sdk.onehundredtv.video.play.async.LetvParseRef;
import com.letv.sdk.onehundredtv.video.play.dao.LetvApplication;
import com.letv.sdk.onehundredtv.video.play.dao.PreferencesManager;
import com.letv.sdk.onehundredtv.video.play.http.api.LetvHttpApi;
import com.letv.sdk.onehundredtv.video.play.impl.BasePlayActivity;
import com.letv.sdk.onehundredtv.video.play.utils.LetvConfiguration;
import com.letv.sdk.onehundredtv.video.play.utils.LetvConstant;
import com.letv.sdk.onehundredtv.video.play.utils.LetvUtil;
import com.letv.sdk.onehundredtv.video.play.utils.LogInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Process-wide singleton. Initialization takes its context from getContext(), so a registered
 * ContextCallback stands in for setConetxt.
 */
public class LetvSdk {
	public static LetvSdk instance;
	public Context context;
	
	/**
	 * A directly set context wins. Otherwise the registered ContextCallback is asked, and with
	 * neither this returns null, which makes play() and parseRef() return early.
	 */
	public Context getContext(){
		if(context!=null) {
            return  context;
        }
		if (instance.mContextCallback == null) {
			return null;
		}
		return instance.mContextCallback.getContext();
	}
	
	public void setConetxt(Context context){
		this.context=context;
	}

	private IVideo video;
	private BDVideoPartner.Callback cb;
	private boolean isInit=false;
	
	public IVideo getVideo(){
		return video;
	}
	
	public void setVideo(IVideo video){
		this.video=video;
	}
	
	public BDVideoPartner.Callback getCb() {
		return cb;
	}

	public void registerCallBack(BDVideoPartner.Callback cb) {
		this.cb=cb;
	}

	private LetvSdk() {
	}

	/**
	 * Creates the instance on first call; every later call returns the same object.
	 */
	public static LetvSdk getInstance() {
		if (instance == null) {
			instance = new LetvSdk();
		}
		return instance;
	}
	
	/**
	 * A video format of "no" turns the UTP preference off. While the preference is on, this starts
	 * a LeService configured with letv.app_id from the classpath file letv.properties. The
	 * application's P2P service is set only when startService returns a non-negative code and is
	 * cleared otherwise. An IOException is printed and leaves the application's P2P service unset.
	 */
	private void setUtp() {
		if("no".equalsIgnoreCase(LetvApplication.getInstance().getVideoFormat())){
			PreferencesManager.getInstance().setUtp(false);
		}
		if (PreferencesManager.getInstance().getUtp()) {
			p2pService = new LeService(false, true);
			try {
				Properties props = new Properties();
				InputStream input = LetvSdk.class.getClassLoader().getResourceAsStream("letv.properties");
				try {
					props.load(input);
				} finally {
					if (input != null) {
						input.close();
					}
				}
				app_id_value = props.getProperty("letv.app_id").trim();

				long code = p2pService
						.startService(
								getContext(),
								6990,
								"cache.max_size=20M&downloader.pre_download_size=10M&enable_android_log=false&app_id="
										+ app_id_value);
				LogInfo.log("utp", "utp.startService 2 failed code:" + code);
				if (code < 0) {
					LogInfo.log("utp", "utp.startService failed code:" + code);
					if (LetvConfiguration.isDebug()) {

					}
					LetvApplication.getInstance().setP2pService(null);
				} else {
					LetvApplication.getInstance().setP2pService(p2pService);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs its body once, until clear() resets isInit. Spaces are stripped from the model, so "ZTE
	 * U793" matches "ZTEU793"; that model and HTCT328t skip the P2P setup.
	 */
	private void initPlay() {

		if (!isInit) {
			isInit=true;
			DataStatistics.getInstance().setDebug(LetvUtil.isDebug());
			String model = android.os.Build.MODEL;
			model = model.replaceAll(" ", "");
			if (model.equalsIgnoreCase("ZTEU793")) {
			} else if (model.equalsIgnoreCase("HTCT328t")) {
			} else {
				setUtp();
			}

			// The video tracker is initialized only above API level 8.
			if (android.os.Build.VERSION.SDK_INT > 8) {
				IRVideo.getInstance(getContext()).init("YOUR_IRVIDEO_UA_ID");
				VVUtil.isDebug = LetvConfiguration.isDebug();
				Log.e("ywy", "艾瑞统计--init--艾瑞加码log信息8");
			}

			// 设置版本号
			LetvHttpApi.initialize(LetvConstant.Global.PCODE, LetvConstant.Global.VERSION);
			IRMonitor.getInstance(getContext()).Init("YOUR_IRMONITOR_APP_KEY", LetvUtil.generateDeviceId(getContext()), LetvConfiguration.isDebug());
			initAds();
			applyPlayHdDefault();
		}
	}

	private void initAds() {
		AdsManager.getInstance().initAdData(getContext(), "androidPhone", "android", LetvUtil.getClientVersionName(getContext()), LetvUtil.getPcode(),
				LetvConfiguration.isDebug());
		AdsManager.getInstance().setVipCallBack(new AdsManager.VipCallBack() {
			@Override
			public boolean isVip() {
				return false;
			}
		});

		AdsManager.getInstance().initAd(getContext(), LetvConfiguration.isDebug(), LetvConfiguration.isDebug());
	}

	private LeService p2pService = null;
	private String app_id_value;

	/**
	 * Runs only while the play-bitrate control is still open, that is on first use. It picks HD
	 * unless isLiveUrl_350 is true, then closes the control so later starts keep the user's
	 * setting.
	 */
	private void applyPlayHdDefault() {

		/* 先判断是不是第一次对播放器操作 */
		if (!PreferencesManager.getInstance().playBrControlIsClose(getContext())) {
			boolean isPthd = LetvApplication.getInstance().isLiveUrl_350();
			if (isPthd) {
				PreferencesManager.getInstance().setIsPlayHd(false);
			} else {
				PreferencesManager.getInstance().setIsPlayHd(true);
			}
			PreferencesManager.getInstance().closePlayBrControl(getContext());
		}
	}
	
	/**
	 * Lighter setup for parsing, repeated on every parseRef call: only the statistics debug flag
	 * and the HTTP API version.
	 */
	private void initparseRef() {
		
		DataStatistics.getInstance().setDebug(LetvUtil.isDebug());
		// 设置版本号
		LetvHttpApi.initialize(LetvConstant.Global.PCODE, LetvConstant.Global.VERSION);
	}
    
    /**
     * The context and ContextCallback are kept, so after this a play() call re-runs initPlay with
     * the same context.
     */
    public void clear() {
    	cb=null;
		video=null;
		isInit=false;
	}
    
	
	
	// 注册MainActivity调用
	public ContextCallback mContextCallback;

	public interface ContextCallback {
		Context getContext();
	}

	public void setCallback(ContextCallback callback) {
		this.mContextCallback = callback;
	}

	/**
	 * The video is stored before initPlay and launch. Initialization uses getContext(), while the
	 * activity is launched from the caller's context.
	 */
	public void play(Context context, IVideo video) {
		if (getContext() == null) {
			Log.d("lhz", "context or callback not register!!");
			return;
		}
		this.video = video;
		initPlay();
		BasePlayActivity.launch(context);
	}
	/**
	 * Forwarded only while a full-screen album controller exists; otherwise the state change is
	 * dropped.
	 */
	public void changeDownState(int state){
		
		if(PlayAlbumFullController.getPlayAlbumController()!=null){
			Log.e("sf", "changedownstate");
		PlayAlbumFullController.getPlayAlbumController().mFullController.download(state);}
	}
	
	public void setDownLoadShow(boolean show){
		if(PlayAlbumFullController.getPlayAlbumController()!=null){
		
		PlayAlbumFullController.getPlayAlbumController().mFullController.setDownLoadShow(show);
		}
	}
	
	
	/**
	 * Needs both the event callback and a context; the parse always uses the DOWNLOAD action and
	 * reports to the registered callback.
	 */
	public void parseRef(Context context, long vid) {
		if (getCb() == null || getContext() == null) {
			Log.d("lhz", "context or callback not register!!");
			return;
		}
		initparseRef();
	
		LetvParseRef.getInstance().parseRefByVid(context, vid, LetvParseRef.BdAction.DOWNLOAD, getCb());
	}
	
	public void pausePlay(){
		BasePlayActivity.pause();
	}
	public void finshPlay(){
		BasePlayActivity.finsh();
	}

}
