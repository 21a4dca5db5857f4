/*
 * Hosts the app as a stack of forms shown one at a time in a single LinearLayout container, and
 * routes every app event through the static sendMessage dispatcher. An event first goes to the
 * MessageFilter handlers registered in initEnv. If no handler consumes it, it goes to the top form
 * or to the form of a named class. Calls made on a thread other than the one that ran SYSTEM_INIT
 * are reposted to the main looper, except events of type TYPE_SYS. Incoming intents are turned
 * into REQ_PLAY, photo or remote-login events: DLNA or AirPlay URLs, AirPlay pictures, data URIs
 * and remote-login extras. Media mount broadcasts are debounced into one media-cache refresh.
 */
package com.evraren.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.evraren.player.airone.FormAironeRecordList;
import com.evraren.player.bean.DlnaData;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.bean.RemoteUserInfo;
import com.evraren.player.context.FormLan;
import com.evraren.player.context.FormLocal;
import com.evraren.player.context.FormScardNav;
import com.evraren.player.context.FormTv;
import com.evraren.player.context.FormWatchTvHelp;
import com.evraren.player.db.AironeData;
import com.evraren.player.form_main.FormAbout;
import com.evraren.player.form_main.FormAirone;
import com.evraren.player.form_main.FormHotEvent;
import com.evraren.player.form_main.FormLive;
import com.evraren.player.form_main.FormTVWatch;
import com.evraren.player.form_main.FormUser;
import com.evraren.player.form_main.UserInfo;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.message.FTimerTask;
import com.evraren.player.message.Fone;
import com.evraren.player.message.IExec;
import com.evraren.player.message.MessageFilter;
import com.evraren.player.report.FoneDataReportService;
import com.evraren.player.service.FoneService;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.setting.FormDeviceName;
import com.evraren.player.util.FilesCache;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.LoadingPW;
import com.evraren.player.util.MediaUtil;
import com.evraren.player.util.NanoHTTPD;
import com.evraren.player.util.RemoteUtil;
import com.evraren.player.util.SQLO;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.VideoScanner;
import com.evraren.player.view.DialogSure;
import com.evraren.player.view.FCToast;
import com.evraren.player.view.FToast;

import cy.rorate3d.view.CYRorateViewObserver;

import java.io.File;
import java.util.Vector;

/**
 * Also acts as the rotating photo view's observer and as the HTTP listener for request 101, whose
 * response fills Fone.i_world_flag and Fone.i_world_url.
 */
public class FoneTv extends Activity implements CYRorateViewObserver,IHttpResponseListener {
	protected static final String TAG = "FoneTv";
	public static final String ACTION_USB_MOUNTED = "android.intent.action.USB_MOUNTED";
    public static final String ACTION_USB_UNMOUNTED = "android.intent.action.USB_UNMOUNTED";
	/**
	 * Static sendMessage silently drops every event while this is null; it is set in onCreate and
	 * cleared by the SYSTEM_DESTORY handler.
	 */
	public static FoneTv mInstance;
	FormManager mFormManager;
	MessageFilter mMessageFilter;
    private LinearLayout mContainer;
    /**
     * Id of the thread that ran the SYSTEM_INIT handler; sendMessage compares the caller's thread
     * id against it to decide whether to repost.
     */
    public long mCurrentId;
	/**
	 * Decodes msg.what back into an Event by ordinal, the reverse of sendHandlerMessage(Event,
	 * Object), then dispatches it with no target class.
	 */
	Handler message_handler = new Handler(){
		public void handleMessage(Message msg) {
			FoneTv.sendMessage(Event.values()[msg.what], msg.obj);
		};
	};
	private NanoHTTPD mHttpd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.i("fonetv.onCreate");
		// Request 101 reports back to onHttpResponse; request 100 is sent without a listener and
		// only when a user is stored.
		HttpRequestThreadPool.submit(this, 101, 0);
		if(!TextUtils.isEmpty(FoneUtility.getUser())){ 
			HttpRequestThreadPool.submit(null, 100, 0);
		}
		Intent intent = new Intent();
		//初始化服务
	    intent.setClass(this, FoneService.class);
	    startService(intent);
	    
		// Set before initEnv so that static sendMessage calls made during initialisation reach
		// this instance instead of being dropped.
		mInstance = this;
		initEnv();
		// The container is created after initEnv, which is fine because the exePush callback reads
		// mContainer only when a form is pushed.
		mContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fone_container, null);
		setContentView(mContainer);
		// FormFlash is the first form; key-down handling ignores it, and REQ_FORM_FLASH_TO_MAIN
		// replaces it with FormMain.
		mFormManager.toPush(FormFlash.class, null);
	}
	/**
	 * Runs once per activity instance from onAttachedToWindow and checks the launch intent in this
	 * order: URL extra, AirPlay picture, data URI, then remote-login sid. Cases that do not return
	 * early fall through to toDealIntent.
	 */
	private void dealIntent() {
		Intent exter_intent = getIntent();
		if (exter_intent != null) {
			// dlan data
			int type = exter_intent.getIntExtra(
					RenderPlayerIface.ACTION_ARG_VALUETYPE,
					RenderPlayerIface.TYPE_RENDER_DLNA);
			String url = exter_intent
					.getStringExtra(RenderPlayerIface.ACTION_ARG_VALUE);
			long lpos = exter_intent.getLongExtra(
					RenderPlayerIface.ACTION_ARG_VALUEPOSLONG, 0);
			float fpos = exter_intent.getFloatExtra(
					RenderPlayerIface.ACTION_ARG_VALUEPOSFLOAT, 0);
			String picPath = exter_intent.getStringExtra("airplay_pic");
			String playTitle = exter_intent.getStringExtra(RenderPlayerIface.ACTION_ARG_VALUETITLE);
			String playIcon = exter_intent.getStringExtra(RenderPlayerIface.ACTION_ARG_VALUEICON);
			L.i(TAG, "onCreate()...bitmap=" + picPath);
			if (url != null) {
				MediaInfo info = new MediaInfo();
				info.url = url;
				info.sPlayTitle = playTitle;
				info.sPlayIcon = playIcon;
				L.i("airone: sPlayTitle:" + playTitle);
				L.i("airone: sPlayIcon:" + playIcon);
				// AirPlay positions arrive as a float extra; every other type keeps the long
				// position.
				if (type == RenderPlayerIface.TYPE_RENDER_AIRPLAY) {
					info.float_pos = fpos;
					info.type = RenderPlayerIface.TYPE_RENDER_AIRPLAY;
				} else {
					info.long_pos = lpos;
					info.type = RenderPlayerIface.TYPE_RENDER_DLNA;
				}
				sendMessage(Event.REQ_PLAY, info);
			} else {
				if(!TextUtils.isEmpty(picPath)){
					if (mFormManager.getForm() instanceof FormPlayerPhoto) {
						mFormManager.getForm().onMessage(Event.REQ_ITEM_CHANGED,
								picPath);
					} else {
						mFormManager.toPush(FormPlayerPhoto.class, picPath);
					}
				}else {
					Uri uri = exter_intent.getData();
					if (uri != null) {
						try {
							// intent
							String path = uri.getPath();
							L.i("intent: path:" + path);
							String scheme = exter_intent.getScheme();
							L.i("intent: scheme:" + scheme);
							long pos = exter_intent.getLongExtra(RenderPlayerIface.ACTION_ARG_VALUEPOSLONG,0);
							// A file URI passes its path, any other scheme passes the whole URI
							// string; both play as HTTPFILE starting at the long position extra.
							if("file".equals(scheme)){
								MediaInfo info = new MediaInfo();
								info.url = path.replace("file://", "");
								info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
								info.long_pos = pos;
								sendMessage(Event.REQ_PLAY, info);
							}else{
								path = uri.toString();
								MediaInfo info = new MediaInfo();
								info.url = path;
								info.long_pos = pos;
								info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
								sendMessage(Event.REQ_PLAY, info);
							}
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{//从手机登陆到电视
						// Reached only when there is no URL, picture or data URI; the sid is
						// required, while the nickname and icon may be null.
						String remotesid = exter_intent.getStringExtra(RenderPlayerIface.ACTION_ARG_REMOTELOGIN_SID);
						if (remotesid != null) {
							String nickname = exter_intent.getStringExtra(RenderPlayerIface.ACTION_ARG_REMOTELOGIN_NICKNAME);
							String nickicon = exter_intent.getStringExtra(RenderPlayerIface.ACTION_ARG_REMOTELOGIN_ICON);
							RemoteUserInfo info = new RemoteUserInfo();
							info.mSid = remotesid;
							info.mNickName =nickname;
							info.mIconUrl = nickicon;
							L.i("fonetv login from remote:sid:"+remotesid + " nickname:"+nickname +" icon:"+nickicon);
							sendMessage(Event.REQ_REMOTE_LOGIN,info);
							return;
						}
					}
				}
				// The boolean result is not used here.
				if(toDealIntent(exter_intent)){
					
				}
			}
		}
	}
	/**
	 * Used for new intents and as the fallback of dealIntent, with a different priority: the
	 * picture first, then the URL (always HTTPFILE with the long position, ignoring the type and
	 * float position), then the data URI. Returns true only when REQ_PLAY was sent. It returns
	 * false for the picture case, for an empty intent and when URI handling throws.
	 */
	private boolean toDealIntent(Intent exter_intent) {
		String url = exter_intent
				.getStringExtra(RenderPlayerIface.ACTION_ARG_VALUE);
		String picPath = exter_intent.getStringExtra("airplay_pic");
		L.i(TAG,"toDealIntent()...picPath-=" + picPath);
		if (!TextUtils.isEmpty(picPath)) {
			if (mFormManager.getForm() instanceof FormPlayerPhoto) {
				mFormManager.getForm().onMessage(Event.REQ_ITEM_CHANGED,
						picPath);
			} else {
				mFormManager.toPush(FormPlayerPhoto.class, picPath);
			}
		} else if (url != null) {
			long lpos = exter_intent.getLongExtra(
					RenderPlayerIface.ACTION_ARG_VALUEPOSLONG, 0);
			MediaInfo info = new MediaInfo();
			info.url = url;
			info.long_pos = lpos;
			info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
			sendMessage(Event.REQ_PLAY, info);
			return true;
		} else {
			Uri uri = exter_intent.getData();
			if (uri != null) {
				try {
					// intent
					String path = uri.getPath();
					L.i("intent: path:" + path);
					String scheme = exter_intent.getScheme();
					L.i("intent: scheme:" + scheme);
					long pos = exter_intent.getLongExtra(
							RenderPlayerIface.ACTION_ARG_VALUEPOSLONG, 0);
					if ("file".equals(scheme)) {
						MediaInfo info = new MediaInfo();
						info.url = path.replace("file://", "");
						info.long_pos = pos;
						info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
						sendMessage(Event.REQ_PLAY, info);
					} else {
						path = uri.toString();
						MediaInfo info = new MediaInfo();
						info.url = path;
						info.long_pos = pos;
						info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
						sendMessage(Event.REQ_PLAY, info);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
	
	/**
	 * Builds the FormManager, whose exePush swaps the container's only child for the new form's
	 * view. It then registers every event handler. Finally it runs SYSTEM_INIT directly through
	 * the filter, not through sendMessage, so the handler runs on onCreate's thread without any
	 * thread check.
	 */
	private void initEnv(){
		mFormManager = new FormManager(new IFormExec(){
			
			@Override
			public Context getContext() {
				return FoneTv.this;
			}

			@Override
			public void exePush(Form form) {
				// The container holds at most one view, the top form's, sized to fill it.
				if(mContainer.getChildCount()>0){
					mContainer.removeAllViews();
				}
				mContainer.addView(form.getView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		});
		mMessageFilter = new MessageFilter();
		mMessageFilter.add(Event.SYSTEM_INIT,new IExec(){

			@Override
			public boolean todo(Object value) {
				// Once SQLO reports completion, Fone is initialised and, if the database is open,
				// the files cache is cleared when it reports a change and then reopened.
				SQLO.init(new SQLO.IComplete() {
					
					@Override
					public void onComplete() {
						Fone.init();
						if (!SQLO.isClosed()) {
							if (FilesCache.isChanged()) {
								L.i("files changed need to scan.....");
								FilesCache.clear();
							}
							FilesCache.open();
						}
					}
				});
				UIUtil.toInit(FoneTv.this);
				RemoteUtil.toConstruct(FoneTv.this);
				try {
					// Serves /mnt/sdcard on port 9999; if construction throws, mHttpd stays null,
					// and both stop paths check for that.
					mHttpd = new NanoHTTPD(9999,new File("/mnt/sdcard"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				FoneUtility.reportStart();
		    	// Recorded here so that later sendMessage calls can tell whether they run on this
		    	// thread.
		    	mCurrentId = Thread.currentThread().getId();
		    	// Periodic card check: it does nothing while a scan runs and rebuilds the cache
		    	// only when more cards are found than are stored. Card removals are handled by the
		    	// broadcast receiver set up in onStart.
		    	FTimerTask.start(Event.SYSTEM_DEVCHECK, new IExec() {
					
					@Override
					public boolean todo(Object value) {
						boolean isScanning = FilesCache.isScanning();
						if(isScanning){  // 正在扫描时不执行
							return true;
						}
						Vector<String> cardsvector = Fone.getSdcards();
						if(Fone.sdcards.size()<cardsvector.size()){//添加sd卡刷新
							L.i("sdcard_changed..");
							Fone.sdcards.clear();
							Fone.sdcards = cardsvector;
							
							FilesCache.stop();
							
							 try {
								// Blocks the timer thread for 2000 ms between stopping the cache
								// and clearing it.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
							 
							FilesCache.clear();//刷新本地媒体库
							FilesCache.open();
						}
					
						return false;
					}
				}, 200*1000000);
		    	L.i("current name:" + Thread.currentThread().getName());
				return true;
			}
			
		});
		
		// Closes the files cache before the database it depends on. Clearing mInstance makes all
		// later sendMessage calls no-ops before the activity finishes.
		mMessageFilter.add(Event.SYSTEM_DESTORY, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				FilesCache.close();
				SQLO.close();
				FoneUtility.reportEnd();
				if (mHttpd != null) {
					mHttpd.stop();
					mHttpd = null;
				}
				mInstance=null;
				finish();
				return true;
			}
		});
		
		// Every interaction stops the background video scanner. Outside player forms, a delayed
		// task restarts it, and that task checks the form again when it fires, since a player may
		// have opened in between. Inside a player form the pending restart is cancelled.
		mMessageFilter.add(Event.USER_INTERACTION, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				VideoScanner.getScanner().Stop();
				if(!isMediaForm()){
					FTimerTask.start(Event.USER_INTERACTION, 2*1000000, new IExec() {
						
						@Override
						public boolean todo(Object value) {
							if(!isMediaForm()){
								L.i( "VideoScanner start");
								VideoScanner.getScanner().Start();
							}
							return false;
						}
					});
				}else{
					FTimerTask.cancel(Event.USER_INTERACTION);
				}
				return false;
			}
		});
		
		mMessageFilter.add(Event.REQ_PLAY_STOP_AFTER, new IExec(){

			@Override
			public boolean todo(Object value) {
				MediaInfo info = (MediaInfo) value;
				String extension = info.url;
				int dot = extension.lastIndexOf(".");
				extension = dot >= 0 ? extension.substring(dot) : extension;
				L.i(TAG, "todo()..." + extension);
				if (MediaUtil.isPhoto(extension)) {
					mFormManager.toPush(FormPlayerPhoto.class, value);
				}else if (MediaUtil.isAudio(extension)) {
					mFormManager.toPush(FormPlayerAudio_Visualizer.class, value);
				}else if(mFormManager.getForm() instanceof FormPlayerVideo){
					mFormManager.getForm().onMessage(Event.REQ_ITEM_CHANGED, value);
				}else {
					mFormManager.toPush(FormPlayerVideo.class, value);
				}
				return true;
			}
			
		});
		
		// Shows the loading popup, then stops the bitmap cache engine on a worker thread. The hide
		// and STOP_AFTER events sent from that thread are reposted to the main looper by
		// sendMessage unless their type is TYPE_SYS.
		mMessageFilter.add(Event.REQ_PLAY, new IExec(){

			@Override
			public boolean todo(final Object value) {
				sendMessage(Event.REQ_FORM_LOADDING_SHOW, false);
				new Thread(){
					@Override
					public void run() {
						UIUtil.BitCache.stopEngine();
						sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
						sendMessage(Event.REQ_PLAY_STOP_AFTER, value);
					}
					
				}.start();
				return true;
			}
			
		});
		
		// Pops when FormMain is anywhere in the stack, otherwise pushes a new FormMain.
		mMessageFilter.add(Event.REQ_FORM_BACK, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				if(mFormManager.getForm(FormMain.class)!=null){
					mFormManager.toPop();
				}else{
					mFormManager.toPush(FormMain.class, null);
				}
				
				return true;
			}
		});
		
		// For ALL media: with more than one card the user picks a card, with exactly one the local
		// view opens on it, and with none a toast is shown. Any other value is passed to FormLocal
		// as is.
		mMessageFilter.add(Event.REQ_MAIN_FORM_LOCAL_NAV_SELECT, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				if (Enums.MEDIA.ALL.equals(value)) { //所有媒体
					if (Fone.sdcards.size() > 1) {
						mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormScardNav.class, null));
					} else if(Fone.sdcards.size() == 1){
						mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormLocal.class, Fone.sdcards.get(0)));
					} else{
						sendMessage(Event.REQ_TOAST, R.string.form_local_nosdcard);
					}
				} else {
					mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormLocal.class, value));
				}
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_MAIN_FORM_OTHER_NAV_SELECT, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				Enums.OTHER_NAV type = (Enums.OTHER_NAV) value;
				switch (type) {
				case LAN:
					mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormLan.class, value));
					break;
				case TV:
					mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormTv.class, value));
					break;
				// Opens the external URL only when the flag from request 101 equals "1"; until
				// that response arrives, a wait toast is shown.
				case IWORLD:
					if(Fone.i_world_flag!=null && "1".equals(Fone.i_world_flag)){
						Uri uri = Uri.parse(Fone.i_world_url);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}else{
						sendMessage(Event.REQ_TOAST, R.string.i_world_wait);
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		
		mMessageFilter.add(Event.REQ_MAIN_FORM_MY_SPACE_DATA, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormLive.class, value));
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_MAIN_FORM_HOT_EVENT_DATA, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormHotEvent.class, value));
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_MAIN_FORM_TV_WATCH_DATA, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				mFormManager.toPush(FormTVWatch.class, value);
				return true;
			}
		});
		
		// A Boolean value is passed straight to LoadingPW; any other value must be a
		// LoadingPW.OnDismissDo, because it is cast to that type.
		mMessageFilter.add(Event.REQ_FORM_LOADDING_SHOW, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				if(value instanceof Boolean){
					LoadingPW.show(mFormManager.getForm().getView(), (Boolean)value );
				}else{
					LoadingPW.show(mFormManager.getForm().getView(), (LoadingPW.OnDismissDo) value);
				}
				return true;
			}
		});

		
		mMessageFilter.add(Event.REQ_FORM_LOADDING_HIDE, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				LoadingPW.hide();
				return true;
			}
		});
		
		
		
		mMessageFilter.add(Event.REQ_MAIN_FORM_AIRONE_NAV_SELECT, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				Enums.AIRONE_NAV type = (Enums.AIRONE_NAV) value;
				switch (type) {
				case RECORD:
					// With no stored records, a confirm dialog opens FormAirone with null data on
					// OK; either button dismisses the dialog.
					int count = SQLO.getCount(AironeData.class);
					if (count > 0) {
						mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormAironeRecordList.class, value));
					}else{
						DialogSure.show(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(v.getId()==R.id.dialog_sure_btn_ok){
									mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormAirone.class, null));
								}
								DialogSure.dismiss();
							}
						}, R.string.form_airone_nodata, true);
					}
					break;
				case HELP:
					mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormAirone.class, value));
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		
		mMessageFilter.add(Event.REQ_MAIN_FORM_SET_NAV_SELECT, new IExec() {
			@Override
			public boolean todo(Object value) {
				Enums.SET_NAV type = (Enums.SET_NAV) value;
				switch (type) {
				case DEVNAME:
					mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormDeviceName.class, value));
					break;
				case ABOUT:
					mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormAbout.class, value));
					break;
				case LOGIN:
					// With no stored seqid the login form opens, otherwise the user info form.
					if(TextUtils.isEmpty(FoneUtility.getSeqid())){
						mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormUser.class, value));
					}else{
						mFormManager.toPush(FormContext.class, new FormContext.ContextData(UserInfo.class, value));
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_REMOTE_LOGIN, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				// The toast is shown only when the remote sid differs from the current one, so the
				// same login is not shown again.
				if(!FoneUtility.isSameSid((RemoteUserInfo)value)){
					FToast.show((RemoteUserInfo)value);
				}
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_RETURN_LOGIN, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormUser.class, value));
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_RETURN_USERINFO, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				mFormManager.toPush(FormContext.class, new FormContext.ContextData(UserInfo.class, value));
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_MAIN_FORM_WATCHTV_NAV_SELECT, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				Enums.WATCHTV_NAV type = (Enums.WATCHTV_NAV) value;
				switch (type) {
				case HELP:
					mFormManager.toPush(FormContext.class, new FormContext.ContextData(FormWatchTvHelp.class, value));
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_LOGIN_SUCCESS, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				mFormManager.toPush(FormMain.class, null);
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_TOAST, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				// A String is shown as text; any other value is treated as a string resource id.
				if(value instanceof String){
					FCToast.show( (String) value);
				}else{
					FCToast.show( (Integer) value);
				}
				
				return true;
			}
		});
		
		mMessageFilter.add(Event.REQ_FORM_FLASH_TO_MAIN, new IExec() {
			
			@Override
			public boolean todo(Object value) {
				// Only replaces the splash form, so a late trigger does not push a second
				// FormMain.
				if(mFormManager.getForm() instanceof FormFlash)
					mFormManager.toPush(FormMain.class, null);
				return true;
			}
		});
		// A null path shows nothing. Otherwise the title and message from the report service are
		// used, falling back to resources, and OK hands the APK file to the package installer in a
		// new task.
		mMessageFilter.add(Event.REQ_UPGRADE,new IExec(){

			@Override
			public boolean todo(final Object value) {
				String apkpath = (String)value;
				L.i("REQ_UPGRADE apkpath="+apkpath);
				if(null != apkpath){
					String title = FoneDataReportService.mUpdateName != null?FoneDataReportService.mUpdateName:getResources().getString(R.string.update_title);
					String msg = FoneDataReportService.mUpdatedesc != null?FoneDataReportService.mUpdatedesc:getResources().getString(R.string.update_msg);
					new AlertDialog.Builder(FoneTv.this).setTitle(title)
					.setMessage(msg).setPositiveButton(R.string.btn_ok,
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int whichButton) {
		                        	dialog.dismiss();
		                        	Intent intent = new Intent();
		                        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                        	intent.setAction("android.intent.action.VIEW");
		                        	intent.setDataAndType(Uri.fromFile(new File((String)value)),
		                        	"application/vnd.android.package-archive");
		                        	startActivity(intent);
		                        }
							}).setNegativeButton(R.string.btn_cancel, null).show();
				}
			
				return true;
			}
		});
		
		// Runs the init handler registered above, now that all handlers exist.
		mMessageFilter.filter(Event.SYSTEM_INIT, null);
	}
	
	 /**
	  * While there is no form or FormFlash is on top, every key is swallowed. Otherwise the top
	  * form gets the key first; an unhandled BACK is turned into REQ_EXIT, and other keys go to
	  * the default handling.
	  */
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
		Form form = mFormManager.getForm();
		boolean handled = true;
		if(form!=null && !(form instanceof FormFlash)){
			L.i(TAG,"onKeyDown()...form="+form+"--keyCode="+keyCode);
			handled = form.onKeyDown(keyCode, event);
			if(!handled){
				if(keyCode == KeyEvent.KEYCODE_BACK){
					sendMessage(Event.REQ_EXIT,null);
					handled = true;
				}else{
					handled = super.onKeyDown(keyCode, event);
				}
			}		
		}
		return handled;
	}
	 
	/**
	 * Unlike onKeyDown, key-up is forwarded even while FormFlash is on top; only an empty stack
	 * swallows it.
	 */
	@Override
     public boolean onKeyUp(int keyCode, KeyEvent event) {
		Form form = mFormManager.getForm();
		boolean handled;
		if(form == null){
			handled = true;
		}else{
			L.i(TAG,"onKeyUp()...form="+form+"--keyCode="+keyCode);
			handled = form.onKeyUp(keyCode, event);
			if(!handled){
				handled = super.onKeyUp(keyCode, event);
			}
		}
		return handled;
	}
	
	static public void sendMessage(Event event) {
		sendMessage(null,event, null);
	}
	
	static public void sendMessage(Event event,Object value) {
		sendMessage(null,event, value);
	}
	
	static public void sendMessage(Class classz,Event event) {
		sendMessage(classz,event, null);
	}
	
	/**
	 * Routing rules: without an instance, the event is dropped. A foreign thread reposts to the
	 * main looper unless the event is TYPE_SYS, which runs on the caller's thread. A filter
	 * handler returning true consumes the event. Otherwise a null class or FoneTv targets the top
	 * form, and any other class targets the matching form in the stack, with the event dropped if
	 * none is found.
	 */
	static public void sendMessage(Class classz,Event event,Object value) {
		if(mInstance!=null){
			if(Thread.currentThread().getId() != mInstance.mCurrentId && event.type !=Event.EventType.TYPE_SYS){
				L.i( "Req Message-> not in main thread");
				mInstance.sendHandlerMessage(classz,event, value);
			}else{
				L.i("Req Message->" + event + " ->" + value);
				if(!mInstance.mMessageFilter.filter(event, value)){
					
					if(classz==null || classz.equals(FoneTv.class)){
						mInstance.onMessage(event, value);
					}else{
						Form form = mInstance.mFormManager.getForm(classz);
						if(form!=null){
							form.onMessage(event,value);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing when the form stack is empty.
	 */
	private void onMessage(Event event,Object value){
		L.i("FoneTv Message->" + event + " > " + mFormManager.getForm());
		if(mFormManager.getFormSize() > 0){
			mFormManager.getForm().onMessage(event, value);
		}
	}
	
	@Override
	public void onUserInteraction() {
		// Every touch or key event starts the scanner pause logic in the USER_INTERACTION handler.
		sendMessage(Event.USER_INTERACTION);
	}
	
	@Override
	public void getRorateCurrentView(int item) {
		// Forwards the rotating view's current item index to the photo form only.
		sendMessage(FormPlayerPhoto.class, Event.REQ_ITEM_CHANGED, item);
	}
	
	
	@Override
	public void getRorateViewMeasured(int width, int height) {
		
	}
	
	// return value:dlan state
	public int toExecRenderOP(RenderPlayerIface.DLNA type, String value) {
		// Returns -1 when no form is shown. Otherwise it returns the Integer the top form gives
		// back for REQ_DLNA, or 0 when the form returns null.
		int result = 0;
		L.i(TAG, "toExecRenderOP()...call render order type:" + type
				+ " param:" + value);
		if (mFormManager.getForm() == null) {
			return -1;
		} else {
			Object v = mFormManager.getForm().onMessage(Event.REQ_DLNA,
					new DlnaData(type, value));
			if (v != null) {
				result = (Integer) v;
			}
			L.i("call render order type:" + type + " result:" + result);
		}
		return result;
	}

	/**
	 * Encodes the event as its ordinal; message_handler decodes it with Event.values(), so the
	 * enum order must match on both sides.
	 */
	public void sendHandlerMessage(Event event,Object info){
		Message msg = message_handler.obtainMessage();
		msg.obj = info;
		msg.what = event.ordinal();
		message_handler.sendMessage(msg);
	}
	
	/**
	 * When the posted runnable runs on the main looper, the thread check in sendMessage passes, so
	 * the event is dispatched directly.
	 */
	public void sendHandlerMessage(final Class classz,final Event event,final Object info){
		L.i("sendHandlerMessage->"+event);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sendMessage(classz,event,info);
			}
		});
	}

	@Override
    protected void onNewIntent(Intent intent) {
            // Later intents go only through toDealIntent, so they never carry remote login or
            // AirPlay float positions.
            toDealIntent(intent);
    }
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver last registered in onStart.
		if (mExternalStorageReceiver != null) {
			unregisterReceiver(mExternalStorageReceiver);
			mExternalStorageReceiver = null;
		}
		if (mHttpd != null) {
			mHttpd.stop();
			mHttpd = null;
		}
		super.onDestroy();
	}

	/**
	 * 监听sdcard的变化 并获取sdcard路径 以及更新数据库
	 */
	BroadcastReceiver mExternalStorageReceiver;
	
	@Override
	public void onHttpResponse(Integer requestKey, Object... response) {
		 // The request key is not checked; index 0 is taken as the flag and index 1 as the URL.
		 Fone.i_world_flag = (String) response[0];
		 Fone.i_world_url = (String) response[1];
		 L.i("i_world flag:"+Fone.i_world_flag + " url" +Fone.i_world_url);
	}
	
	@Override
	public void onHttpResponseError(Integer requestKey, String errorCode,
			String errorMessage) {
		
		        L.i(TAG, "onHttpResponseError()...errorCode=" + errorCode
				+ "--errorMessage=" + errorMessage);
		// An error code of "555" on any request resubmits request 100 without a listener.
		if (errorCode.equals("555")) {
			try {
				L.i(TAG, "onHttpResponseError()...requestKey=" + requestKey);
				HttpRequestThreadPool.submit(null, 100, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Makes dealIntent run only once per instance, after the window is attached and FormFlash is
	 * already on the stack.
	 */
	boolean init;
	@Override
	public void onAttachedToWindow() {
		L.i(TAG, "onAttachedToWindow");	
		if(init==false){		
			dealIntent();	
			init = true;
			UIUtil.toInit(this);
		}
		super.onAttachedToWindow();
	}


/**
 * True while the top form is one of the video, audio or photo players; the scanner logic uses this
 * to keep scanning out of playback.
 */
public boolean isMediaForm(){
		return mFormManager.getForm() instanceof FormPlayerVideo
				|| mFormManager.getForm() instanceof FormPlayerAudio_Visualizer
				|| mFormManager.getForm() instanceof FormPlayerPhoto;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart can run many times, so the previous receiver is removed before a new one is
		// registered.
		if (mExternalStorageReceiver != null) {
			unregisterReceiver(mExternalStorageReceiver);
		}
		// Refreshes the card list and, when the database is open, the cache reports a change and
		// no scan is running, clears and reopens the local media cache.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if (!SQLO.isClosed()) {
					Fone.refreshSdcards();
					if (FilesCache.isChanged()) {
						if(!FilesCache.isScanning()){ 
							// 如果当前正在扫描，则不扫描
							FilesCache.clear();//刷新本地媒体库
							FilesCache.open();
						}
					}
				}
			};
		};
		mExternalStorageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				L.i("media_receiver:" + intent.getAction() + intent.getData());
				// Debounce: each broadcast drops the pending refresh and schedules a new one in
				// 2000 ms, so a burst of mount events gives one refresh 2 s after the last.
				handler.removeMessages(200);
				handler.sendEmptyMessageDelayed(200, 2000);
			}
		};
		IntentFilter media_filter = new IntentFilter();
		media_filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		media_filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		media_filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		media_filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		media_filter.addAction(Intent.ACTION_MEDIA_EJECT);
		media_filter.addAction(Intent.ACTION_MEDIA_SHARED);
		media_filter.addAction(ACTION_USB_UNMOUNTED);
		media_filter.addAction(ACTION_USB_MOUNTED);
		// Media broadcasts carry a file URI, so without this data scheme the filter would not
		// match them.
		media_filter.addDataScheme("file");
		registerReceiver(mExternalStorageReceiver, media_filter);
	}

	/**
	 * Forwards the click to whatever form is on top.
	 */
	public void onClick(View view){
			Form form = mFormManager.getForm();
			L.i("form:"+form +".onClick");
			form.onClick(view);
	};

	
	@Override
	protected void onPause() {
		L.i("fonetv.onPause");
		// The container is hidden while paused and shown again in onRestart and onResume; the top
		// form also gets its own onPause.
		mContainer.setVisibility(View.INVISIBLE);
		Form form  = mFormManager.getForm();
		if(form!=null){
			form.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		mContainer.setVisibility(View.VISIBLE);
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		mContainer.setVisibility(View.VISIBLE);
		super.onResume();
	}
	
	@Override
	public void onDetachedFromWindow() {
		L.i("fonetv.onDetachedFromWindow");
		super.onDetachedFromWindow();
	}
	/**
	 * Returns the single container that holds the current form's view.
	 */
	public LinearLayout getContainer() {
		return mContainer;
	}

}
