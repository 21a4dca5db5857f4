package com.evraren.player.play;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.activity.main.SplashActivity;
import com.evraren.player.bean.RecordData;
import com.evraren.player.billing.bean.BillingMessage;
import com.evraren.player.client.LoginRst;
import com.evraren.player.client.Request;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.play.adapter.FullRuleSeriesItemAdapter;
import com.evraren.player.play.adapter.UnRuleSeriesItemAdapter;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.NormalUpdateDialog;
import com.evraren.player.view.SmartUpdateDialog;
import java.util.ArrayList;
import java.util.List;

/**
 * 投屏 详情页面
 * 
 */
public class FonePlayerActivity extends BaseFragmentActivity implements PlayerFrom {
	
	private Button playerCollection;
	private UnRuleSeriesItemAdapter unRuleSeriesItemAdapter;
	private FullRuleSeriesItemAdapter ruleSeriesItemAdapter;
	private FonePlayerAdapter playerAdapter;
	private String xyzplay;
	private String vgdetail;
	private SurfaceView videoSurface;
	private Button btPlay;
	private Button btPlayFull;
	private int comeFrom;
	private boolean buffering;
	private PlayerAction action;
	private Handler mHandler;
	private boolean isAddingCache=false;
	private boolean stop = false;
	private boolean isCancel =false;
	private boolean isTimeing=false;
	

	/**
	 * Handles player events by msg.what. Every case returns except 3, 4 and 5. Those break out of
	 * the switch and fall through to the pause-or-stop block at the end of the method.
	 */
	public void onEvent(VideoPlayerMessage msg) {
		switch (msg.what) {
		case 1:
			ChangeVideoEvent changevent = (ChangeVideoEvent) msg.obj;

			// Reacts only when the new episode is not already playing. Local playback is torn down
			// first. In AirOne mode the current output is left running while the new play URL is
			// requested.
			if (playerAdapter != null && !changevent.isPlaying) {
				refushLoadingWord();
				if (playerAdapter.isPlaying() && !playerAdapter.isAirOneMode()) {

					playerAdapter.stop();
					playerAdapter.release();
					videoSurface.setVisibility(View.INVISIBLE);

				}
				requestVideoPlayUrl(changevent.xyzPlayUrl, "1",true);
			}

			// Both series lists are pointed at the new URL even when no request is made.
			if (ruleSeriesItemAdapter != null) {
				ruleSeriesItemAdapter.setCurrentPlayUrl(changevent.xyzPlayUrl);
			}

			if (unRuleSeriesItemAdapter != null) {
				unRuleSeriesItemAdapter.setCurrentPlayUrl(changevent.xyzPlayUrl);
				unRuleSeriesItemAdapter.notifyDataSetChanged();
			}
			return;
		case 3:
			refushLoadingWord();
			LinkVideoEvent event = (LinkVideoEvent) msg.obj;
			if (playerAdapter != null) {
				switch (event.from) {
				case FULLLINK:
				case LOCALLINK:
					if (playerAdapter != null) {
						boolean isAirone = playerAdapter.isAirOneMode();
						// In AirOne mode the page stays and reloads the detail in place, with
						// comeFrom set to 46. Otherwise the link is handed over as a new intent.
						if (isAirone) {
							comeFrom = 46;
							requestVideoDetail(event.vgdetail);
						} else {
							Intent i = new Intent();
							i.putExtra("from", 46);
							// TextUtils.isEmpty treats null and "" alike, so a link without a
							// detail URL always opens as full play with its xyzplay URL.
							if (TextUtils.isEmpty(event.vgdetail)) {
								i.putExtra("action", PlayerAction.FULLPLAY.name());
								i.putExtra("xyzplay", event.xyzplay);
							} else {
								i.putExtra("action", PlayerAction.DETAIL.name());
								i.putExtra("vgdetail", event.vgdetail);
							}
							i.putExtra("name", event.name);
							handNewIntent(i);
						}
					}
					break;
				case DETAILLINK:
					if (playerAdapter != null) {
						playerAdapter.stop();
						playerAdapter.release();
						videoSurface.setVisibility(View.INVISIBLE);
					}
					Intent intent = new Intent();
					intent.putExtra("from", 46);
					intent.putExtra("action", PlayerAction.DETAIL.name());
					intent.putExtra("name", event.name);
					intent.putExtra("vgdetail", event.vgdetail);
					handNewIntent(intent);
					break;
				default:
					break;
				}
			}
			break;
		case 4:
			
			break;
		case 5:
			break;
		case 6:
			if (playerAdapter != null && playerAdapter.isPlaying()) {
				playerAdapter.stop();
				playerAdapter.release();
				playerAdapter.updatePlayRecord2MediaInfo();
				btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
				btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
				
			}
			return;
		case 7:
			if (playerAdapter != null && playerAdapter.isPlaying()) {
				// Live streams are stopped and released and the play buttons reset. Other videos
				// are only paused.
				if(playerAdapter.isLiveVideo()){
					playerAdapter.stop();
					playerAdapter.release();
					btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
					btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
				}else{
					playerAdapter.pause();
				}
			}
			return;
		case 8:
			// stop is set in finish(), so a resume event that arrives while the page closes never
			// restarts playback.
			if (playerAdapter != null && !playerAdapter.isPlaying()&&!stop) {
				playerAdapter.play();
			}
			return;
		case 501:
			L.v("FonePlayerActivity", "add cache success !");
			L.v("FonePlayerActivity", "add cache success !"+System.currentTimeMillis());
			// isAddingCache lets only the first result after a request through. Success and
			// failure both run addCacheSuccess after a 1000 ms delay.
			if(isAddingCache){
				isAddingCache = false;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						addCacheSuccess();
					}
				}, 1000);
			}
			return;
		case 502:
			L.v("FonePlayerActivity", "add cache fail !");
			L.v("FonePlayerActivity", "add cache fail !"+System.currentTimeMillis());
			if(isAddingCache){
				isAddingCache = false;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						addCacheSuccess();
					}
				}, 1000);
			}
			return;
		default:
			return;
		}

		// 消息 3、4、5 处理后：暂停或停止当前播放，并显示对应的控制界面
		if(playerAdapter!=null&&playerAdapter.isPlaying()){
			if(playerAdapter.isLiveVideo()){
				playerAdapter.stop();
				playerAdapter.release();
				btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
				btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
			}else{
				playerAdapter.pause();
				btPlay.setBackgroundResource(R.drawable.video_detail_play_selector);
				btPlayFull.setBackgroundResource(R.drawable.video_fullscreen_play_selector);
			}
			// As in initUpdate, orientation 2 is treated as landscape and gets the full-screen
			// controls.
			if(getScreenOrientation()==2){
				showFullScreenLayout();
			}else{
				showOrHideSmallControlView(true);
			}
		}
	}
	
	public void onEvent(BillingMessage msg) {
		switch (msg.what) {
		case 1002:
		case 10002:
			// A null video id, or one that differs from the current video's id, posts message 1025
			// after one second. Only a matching id marks the current video as paid.
			if(null == msg.obj){
				mHandler.sendEmptyMessageDelayed(1025,1000);
			} else {
				String vid = (String) msg.obj;
				// 跟当前视频Id对比，相同的话，就认为当前视频订购了
				if (vid.equals(FoneUtil.getVideoIdByUrl(playerAdapter.getXyzPlayUrl()))) {
					playerAdapter.setPayed(true);
				} else {
					mHandler.sendEmptyMessageDelayed(1025,1000);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void requestVideoIsPayed() {
		L.v("FonePlayerActivity", "requestVideoIsPayed");
		com.evraren.player.client.Callback<XyzplaRst> callback = new com.evraren.player.client.Callback<XyzplaRst>() {
			@Override
			public void onSuccess(XyzplaRst rst) {
				// The paid flag is only ever set here, never cleared. A failed request leaves it
				// unchanged.
				if (rst != null &&  rst.result == 0 && rst.ispayed == 1) {
					playerAdapter.setPayed(true);
				}
			}

			@Override
			public void onFailure(com.evraren.player.client.Error error) {
			}
		};

		Request.getInstance().xyzplay(FoneUtil.handleUrl(playerAdapter.getXyzPlayUrl()),"1",callback);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Setting isCancel ends a running update countdown thread. initUpdate resets it.
		isCancel = true;
	}
	
	
	
private void doCollection( String furl,boolean isToast){
		
		L.v("测试", "详情页:doCollection------------------>"+furl);
		
		String videoid="";
		String clid="";
		// Without a "?", indexOf returns -1 and the whole string is parsed as the query. The cid
		// and ccid keys are matched but their values are kept nowhere, so both stay 0 in the
		// record.
		String[] stringlist = furl.substring(furl.indexOf("?") + 1).split("&");
		for(int i=0;i<stringlist.length;i++){
			if(stringlist[i].startsWith("cid=")){
				 stringlist[i].substring(stringlist[i].indexOf("=") + 1);
			}
			if(stringlist[i].startsWith("ccid=")){
				 stringlist[i].substring(stringlist[i].indexOf("=") + 1);
			}
			if(stringlist[i].startsWith("videoid=")){
				 videoid = stringlist[i].substring(stringlist[i].indexOf("=") + 1);
			}
			if(stringlist[i].startsWith("clid=")){
				 clid = stringlist[i].substring(stringlist[i].indexOf("=") + 1);
			}
		 }
		
		List<RecordData> updateInfo = new ArrayList<RecordData>();
		RecordData data = new RecordData();
		data.ccid =0;
		data.cid = 0;;
		// An absent videoid or clid becomes 0. A non-numeric value throws NumberFormatException.
		if(!"".equals(videoid)){
			data.videoid = Integer.valueOf(videoid).intValue();
		
		}else{
			data.videoid = 0;;
		}
		if(!"".equals(clid)){
			data.clid = Integer.valueOf(clid).intValue();
		}else{
			data.clid = 0;;
		}
		
		if(playerAdapter.getVideoDetail().fstate==1){
			data.type = 2;
		}else{
			data.type = 1;
		}
		data.tp = 99999;
		data.ifp = 1;//是否V专标识
		// Drops the first five digits of the millisecond clock so the value fits an int. For
		// example, 1712345678901 becomes 45678901. The value wraps every 100,000,000 ms.
		String time = System.currentTimeMillis() + "";
		time = time.substring(5);
		data.updatetime = Integer.valueOf(time);
		updateInfo.add(data);

		long fromid = playerAdapter.getVideoDetail().furl.fromid;
		VgdetailRst.Froms f = playerAdapter.getVideoDetail().froms;
		VgdetailRst.From fr = null;
		// The last From with a matching fromid wins. If none matches, content type, play URL,
		// download and VIP fields stay unset.
		for (int i = 0; i < f.fromList.size(); i++) {
			if (f.fromList.get(i).fromid == fromid) {
				fr = f.fromList.get(i);
			}
		}
		
		OfflineCache offlineCache = new OfflineCache(); 
		offlineCache.setCacheCCID(data.ccid);
		offlineCache.setCacheCID(data.cid);
		offlineCache.setCacheCLID(data.clid);
		offlineCache.setCacheVideoId(data.videoid);
		offlineCache.setCacheName(playerAdapter.getVideoDetail().name);
		offlineCache.setCacheImageUrl(playerAdapter.getShost()+FoneUtil.formatUrl(playerAdapter.getVideoDetail().pic));
		offlineCache.setCacheIsDelete(false);
		offlineCache.setCacheIsDownlaod(false);
		offlineCache.setCacheReportPage(1);
		offlineCache.setCacheCreateTime(Integer.valueOf(time));
		if(playerAdapter.getVideoDetail().fstate==1){
			offlineCache.setCacheSynchronzieType(2);
		}else{
			offlineCache.setCacheSynchronzieType(1);
		}
		
		if(null!=fr){
		   offlineCache.setCacheContentType(fr.favtyp);
		   offlineCache.setCacheXYZPlayUrl(fr.defaulturl);
		   offlineCache.setCacheIsDownloadable(fr.btndown==0?false:true);
		   offlineCache.setCacheIsVip(fr.ftv==1?true:false);
		   
		   if(fr.favtyp==3||fr.favtyp==2||fr.favtyp==4){
			   offlineCache.setCacheDetailUrl(playerAdapter.getVideoDetail().vgurl);
			   offlineCache.setCacheDramaUrl(playerAdapter.getVideoDetail().vgurl);
			   offlineCache.setCacheEpisodeUpdateInfo(fr.updateDesc);
		   }else{
			   offlineCache.setCacheDetailUrl(playerAdapter.getVideoDetail().vgurl);
			   offlineCache.setCacheDramaUrl(playerAdapter.getVideoDetail().vgurl);
			   offlineCache.setCacheEpisodeUpdateInfo("");
		   }
		}	
		
		L.v("FonePlayerActivity", "doCollection", "添加收藏的offlineCache"+offlineCache.toString());
		if(UserInfoManager.isLogin()){ //已经登录
		  //应该往登陆用户的数据库里面添加数据  
		  if(FoneUtil.isNetOk(mContext)){ //网络通畅
			 AddCollectionCallback collectionCallback = new AddCollectionCallback();
			 collectionCallback.setOfflineCache(offlineCache);

			  // fstate 1 means collected, so this toggles it. The state flips before the request,
			  // and removal goes with type 2 in both the record and the request.
			  if (playerAdapter.getVideoDetail().fstate == 1) {
				  if(isToast){
					  FoneUtil.showToast(mContext, "取消收藏成功");
				  }
			      playerAdapter.getVideoDetail().fstate = 0;
			      Request.getInstance().collection(updateInfo, 2, 1, 0, 0, collectionCallback);
			      StorageModule.getInstance().deleteFavourite(offlineCache);//已登录，网络良好，既从服务器又从离线库删除
			  } else {
				  if(isToast){
					  FoneUtil.showToast(mContext, "已加入到收藏");
				  }
				  playerAdapter.getVideoDetail().fstate = 1;
				  Request.getInstance().collection(updateInfo, 1, 1, 0, 0, collectionCallback);
				  StorageModule.getInstance().addFavourite(offlineCache);//已登录，网络良好，既添加至服务器又添加至离线库
			  }
			  updateCollectionIcon();
		  }else{ //网络不畅通
			  doLocalCollection(offlineCache,isToast);
		  }	
		}else{ //非登录
			doLocalCollection(offlineCache,isToast);
		}

		L.v("测试", "添加数据库以后 数据中的数据:" + StorageModule.getInstance().getFavouriteList(4));
	

	}
	
 private void doLocalCollection(OfflineCache offlineCache,boolean isToast){
	 //添加已经登陆，网络不通;未登陆
	  if(UserInfoManager.isLogin()){
		  if (playerAdapter.getVideoDetail().fstate == 1) {
		      if(isToast){
			      FoneUtil.showToast(mContext, "取消收藏成功");
		      }
		      playerAdapter.getVideoDetail().fstate = 0;
		      offlineCache.setCacheSynchronzieType(2);
		      StorageModule.getInstance().updateFavouriteSynchronzieType(offlineCache);//已登陆，网络不通，只添加至离线库，打上删除标识
		 } else {
		      if(isToast){
			      FoneUtil.showToast(mContext, "已加入到收藏");
		      }
		      playerAdapter.getVideoDetail().fstate = 1;
		      StorageModule.getInstance().addFavourite(offlineCache);//已登陆，网络不通，只添加至离线库，打上添加标识
		 }			 
	  } else { //不登陆直接添加到普通离线收藏库中
		  if (playerAdapter.getVideoDetail().fstate == 1) {
		      if(isToast){
			      FoneUtil.showToast(mContext, "取消收藏成功");
		      }
		      playerAdapter.getVideoDetail().fstate = 0;
		      StorageModule.getInstance().deleteFavourite(offlineCache);
		 } else {
			  if(isToast){
				  FoneUtil.showToast(mContext, "已加入到收藏");
			  }
			  playerAdapter.getVideoDetail().fstate = 1;
			  StorageModule.getInstance().addFavourite(offlineCache);//不登陆，只添加至离线库，无特殊标识
		 }
	  }
	  updateCollectionIcon();
 }
	

	@Override
	public void finish() {
		
		stop  = true;
		// When the page was started from one of these sources and is the only activity left,
		// SplashActivity is opened before it closes.
		if ((comeFrom == 48||comeFrom == 54||comeFrom == 53||comeFrom == 60) && ActivityQueue.getSize() <= 1) {
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
		}

		super.finish();
	}

	private void updateCollectionIcon() {
		L.v("测试", "收藏状态");
		// Only fstate 0 shows the plain icon. Any other value shows the collected one.
		if (playerAdapter.getVideoDetail().fstate == 0) {
			playerCollection.setBackgroundResource(R.drawable.video_detail_collection_selector);
		} else {
			playerCollection.setBackgroundResource(R.drawable.video_detail_collection_selector_su);
		}
	}
	
	private void initUpdate(){
		isCancel = false;
		L.v("测试","升级走了:initUpdate()");
		if(FoneConstant.loginRst!=null){
			L.v("测试","FoneConstant.loginRst非空 "+FoneConstant.loginRst.toString());
			LoginRst rst = FoneConstant.loginRst;
			if(rst.softupdate!=null){
				if(action!=PlayerAction.FULLPLAY){
					L.v("测试","详情页");
					// On the detail page, position 2 applies in landscape and position 1 in
					// portrait. Full play only checks position 2. Nothing runs once
					// FoneConstant.isUpdate is set.
					if(getScreenOrientation()==2){
						if(2==rst.softupdate.position&&!FoneConstant.isUpdate){
							L.v("测试","详情页升级校验==横屏");
							startUpdateDialogTimer(rst);
						}
					}else{
						  if(1==rst.softupdate.position&&!FoneConstant.isUpdate){
							  L.v("测试","详情页升级校验 ==竖屏");
							  startUpdateDialogTimer(rst);
						  }
					}
				}else{
					L.v("测试","全屏");
					if(2==rst.softupdate.position&&!FoneConstant.isUpdate){
						L.v("测试","全屏页升级校验");
						startUpdateDialogTimer(rst);
					}
				}
			}
		}else{
			L.v("测试","FoneConstant.loginRst空,升级不执行");
		}
	}
	
	private void startUpdateDialogTimer(final LoginRst rst){
		L.v("FonePlayerActivity", "startUpdateDialogTimer", "start rst="+rst);
		// updateflag "1" shows the prompt at once, with no day limit or delay. btns 0 to 3 open
		// NormalUpdateDialog, 4 starts SmartUpdateDialog, and other values show nothing.
		if("1".equals(rst.softupdate.updateflag)){			
			isTimeing = true;
			if(rst.softupdate!=null&&rst.softupdate.btn!=null){
				switch (rst.softupdate.btn.btns) {
				case 0:	
				case 1:
				case 2:	
				case 3:
					new NormalUpdateDialog(FonePlayerActivity.this, FonePlayerActivity.this, rst.softupdate.updatedesc, 1,rst);
					break;
				case 4:
					Intent intent = new Intent(mContext,SmartUpdateDialog.class);
	                intent.putExtra("login_rst", rst);
	                startActivity(intent);
	                break;
               default:
               	   break;
				}
			}
		}else{
			// The delayed prompt runs only once hitday days have passed since lastUpdateTime; for
			// example, hitday 3 needs 259,200,000 ms. The long literal keeps the product from
			// overflowing int.
			if(System.currentTimeMillis()-SharedPreferenceModule.getInstance().getLong("lastUpdateTime", 0)>=1000L*60*60*24*rst.softupdate.hitday){
			}else{
				isTimeing = true;
				return;
			}
			int time = 0;
			// t is the delay in seconds. An empty value leaves it 0, so the message goes out at
			// once.
			if(!"".equals(rst.softupdate.t)){
				if(rst.softupdate!=null&&rst.softupdate.t!=null){
					time = Integer.valueOf(rst.softupdate.t);
				}
				L.v("测试","延时时间:"+time);
			}
			final int runnableTime = time;
			final long firstTime = System.currentTimeMillis();
			new Thread(new Runnable() {
				@Override
				public void run() {	
					L.v("FonePlayerActivity", "startUpdateDialogTimer", "Thread start runnableTime="+runnableTime);
					isTimeing=true;
					// The thread spins until the deadline and checks isCancel on each pass. A
					// cancel ends it without posting anything. On time it posts message 998
					// carrying rst to mHandler.
					while(System.currentTimeMillis()<firstTime+runnableTime*1000){
						if(isCancel){
							L.v("测试","取消 中断");
							isTimeing=false;
							L.v("FonePlayerActivity", "startUpdateDialogTimer", "Thread start isTimeing="+isTimeing);
							return;
						}
					}
					L.v("测试","到时间! 发消息 中断");
					if(mHandler!=null){
						Message msg  = mHandler.obtainMessage(998);
						msg.obj = rst;
						mHandler.sendMessage(msg);
						isTimeing = false;
					}
					
				}
			}).start();
		}
	}
	
	public VgdetailRst getVgdetailRst() {
		
		return playerAdapter.getVideoDetail();
	}

	public boolean isBuffering() {
		return buffering;
	}

}
