/*
 * Builds the personal "my videos" screen: favourite, offline-cache, local and bought-video counts,
 * the user header with VIP icons and coin balance, the most recent network play record, and taps
 * that open related screens or start payment. onCreate keeps the application context and registers
 * with EventBus. onCreateView inflates the layout once, binds the views, reads the favourite
 * count, creates the callback and handler. onResume refreshes every section and fires server
 * requests whose callbacks update the same view fields: a login refresh posts back through
 * mHandler, and favourite sync merges server data into StorageModule. A media-store scan reports
 * back through onEventMainThread.
 */
package com.evraren.player.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.activity.local.LocalActivity;
import com.evraren.player.activity.local.SortListUtil;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.activity.search.SearchActivity;
import com.evraren.player.bean.RecordData;
import com.evraren.player.billing.IFonePayManager;
import com.evraren.player.billing.impl.FonePayManager;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.client.Callback;
import com.evraren.player.client.CollectionlsRst;
import com.evraren.player.client.Error;
import com.evraren.player.client.GetFeeVideo;
import com.evraren.player.client.LoginspaceRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.VbRst;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.online.activity.EveryoneWatchActivity;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements View.OnClickListener{
	

	private static final String TAG = "PersonalFragment";
	
	
	/**
	 * Message code that LoginCallBack sends to mHandler after saving refreshed login data;
	 * handleMessage answers it by re-running initUserInfo.
	 */
	private static final int UPDATE_USER_SUCCESS = 1;
	
	/**
	 * Application context taken in onCreate, which runs before onCreateView, so resource lookups
	 * and network checks never hold the hosting activity.
	 */
	private Context mContext;
	
	/**
	 * Inflated layout root, kept across onCreateView calls so the fragment reuses one view tree
	 * instead of inflating again.
	 */
	private View mView;
	
	private TextView mHeadLoginTv;
	
	private TextView mUsernameTv;
	
	private RelativeLayout mNetPlayRl;
	
	private RelativeLayout mCollectionRl;
	
	private RelativeLayout mLocalRl;
	
	private RelativeLayout mCacheRl;
	
	private RelativeLayout mHeadIconRl;
	
	private RelativeLayout mBuyVideoRl;
	
	private Button mChargerBtn;
	
	private Button mVipBtn;
	
	private CheckBox mHideBox;
	
	/**
	 * Payment manager, fetched again from FonePayManager on each charge or join-VIP tap rather
	 * than once at creation.
	 */
	private IFonePayManager mFonePayManger;
	
	private TextView mCollectionCount;
	
	private TextView mCacheCount;
	
	private TextView mBuyVideoCount;
	
	private TextView mLocalVideoCount;
	
	private TextView mTitleText;
	
	private ImageView mHeadImageTv;
	
	private TextView mVBLeftTv;
	
	private ImageView mHotIcon;
	
	private ImageView mCommonTopSearchIcon;
	
	private ImageView mSettingIcon;
	
	private ImageView mNotificationIcon;
	
	private View mBuyVideoLine;
	
	private TextView  mVipIconTv1;
	private TextView  mVipIconTv2;
	private TextView  mVipIconTv3;
	
	/**
	 * Small "new" badges beside the favourite and cache rows, toggled by getNewCollectionCount and
	 * getCacheCount on every resume.
	 */
	private ImageView mCollectionNewCountTV;
	private ImageView mCacheNewCountTV;
	
	private ImageView mBuyVideoNewCountTV;
	
	/**
	 * Badge on the notification icon, driven by the stored new-notification flag through
	 * showNewNotificationIcon.
	 */
	private ImageView iv_new_notification_icon;
	
	/**
	 * Shows the name of the first network play record after sorting, or empty text when there are
	 * none.
	 */
	private TextView net_play_url;
	/**
	 * One shared callback for every favourite sync request, created in initDate before onResume
	 * can call doSynchronizing.
	 */
	private CollectionCallback collectionCallback;
    /**
     * Created in onCreateView on the main thread, so messages posted from LoginCallBack's worker
     * thread are handled on the main thread.
     */
    private Handler mHandler;
    
    
	/**
	 * Plain factory with no arguments; the fragment reads all of its state from shared modules
	 * when it is shown.
	 */
	public static PersonalFragment newInstance() {
		return new PersonalFragment();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only on the first call; later calls reuse the stored view tree
		// and only re-bind and refresh it.
		if (mView == null) {
			mView = inflater.inflate(R.layout.activity_personal, container,
				false);
		}
		// A reused view may still belong to the container it was attached to before; Android
		// throws IllegalStateException when a view that has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		// Views must be bound before initDate, because getCollectionCount writes into
		// mCollectionCount.
		initView();
		initDate();
		initHandler();
		// Only gives the user network feedback when the view is created; the boolean result is not
		// used.
		FoneUtil.isNetOkWithToast(mContext);
		return mView;
	}
	
	private void initHandler() {
        mHandler = new Handler() {
            
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPDATE_USER_SUCCESS:
                        L.v(TAG, "UserInfo update success !");
                        initUserInfo();
                        break;

                    default:
                        break;
                }
            }
        };
	}
	
	private void initDate() {
		collectionCallback = new CollectionCallback();
		getCollectionCount();
	}
	
	private void getCacheCount() {
		// A badge appears when more offline downloads have finished than the stored
		// "lastCacheCount"; for example 5 finished against a stored 3 shows it, while 3 against 3
		// hides it. This method only reads that stored value.
		int currentCount = StorageModule.getInstance().getOfflineCacheFileFinishCount();
		
		int newCount = SharedPreferenceModule.getInstance().getInt("lastCacheCount");
		
		L.v("SamRivet", "当前数量:"+currentCount+"历史数量:"+newCount);
		if(currentCount>newCount){
			mCacheNewCountTV.setVisibility(View.VISIBLE);
		}else{
			mCacheNewCountTV.setVisibility(View.GONE);
		}
		
		
		// The cache row always shows the current finished count, whether or not the badge is
		// visible.
		mCacheCount.setText(currentCount+"个");
	}

	private void getCollectionCount() {
		// 4: 收藏列表
		int lnCount = StorageModule.getInstance().getFavouriteCount(4);
		L.v(TAG,"getCollectionCount", "favouriteCount="+lnCount);
		// Called on first view creation, on resume when logged out, and after a successful sync,
		// so the row follows the local favourite table.
		mCollectionCount.setText(lnCount+"个");
	}

	/**
	 * Redraws the header and bought-video row from the locally cached login state, then starts the
	 * coin-balance and bought-video requests, whose callbacks update the same views later.
	 */
	private void initUserInfo() {
		if (UserInfoManager.isLogin()) {
			if (UserInfoManager.isVip()) { // vip
			    changeIconToVip();
			} else {
			    changeIconToUNVip();
			}
			mHeadLoginTv.setText("个人资料");
			mUsernameTv.setText(UserInfoManager.getUserNickName());
			// The balance request is sent only when the network is up; otherwise the balance label
			// keeps its earlier text.
			if(FoneUtil.isNetOk(mContext)) { 
				Request.getInstance().vb(new VbCallBack());
			}
			String userHeadUrl = UserInfoManager.getUserHeadPic();
			L.v(TAG, "initUserInfo", " userHeadUrl : " + userHeadUrl);
			
			// The avatar is loaded only for an http or https URL; for an empty or other URL the
			// image view keeps whatever it showed before.
			if (!TextUtils.isEmpty(userHeadUrl) && (userHeadUrl.startsWith("http://") || userHeadUrl.startsWith("https://"))) {
			// The options show the default head while loading and on an empty URI or failure,
			// cache in memory and on disk, and decode with RGB_565 to halve memory per pixel
			// against ARGB_8888.
			DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.my_head_default).showImageForEmptyUri(R.drawable.my_head_default)
					.showImageOnFail(R.drawable.my_head_default).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
			ImageDownloadModule.getInstance().download(UserInfoManager.getUserHeadPic(), mHeadImageTv,
					mOptions);
			}
			// VIP users see the bought row at once from the cached count; a stored 0 shows as 1, a
			// stored 3 shows as 3. The server reply below then replaces it.
			if (UserInfoManager.isVip()) {
				int buyVideoCount=SharedPreferenceModule.getInstance().getInt("BuyVideoCount",0);
				mBuyVideoRl.setVisibility(View.VISIBLE);
				mBuyVideoLine.setVisibility(View.VISIBLE);
				if(buyVideoCount<1){
					mBuyVideoCount.setText(1+"个");
				}else{
					mBuyVideoCount.setText(buyVideoCount+"个");
				}
				
			}
			// The badge follows a stored flag that the bought-video row's tap handler resets to
			// false.
			final boolean hasBuyNewVideo=SharedPreferenceModule.getInstance().getBoolean("hasBuyNewVideo", false);
			if(hasBuyNewVideo){
				mBuyVideoNewCountTV.setVisibility(View.VISIBLE);
			}else{
				mBuyVideoNewCountTV.setVisibility(View.GONE);
			}
			Request.getInstance().getFeeVideo(1, new Callback<GetFeeVideo>() {

				@Override
				public void onSuccess(GetFeeVideo getFeeVideo) {
					// Only a zero result is used; on any other result or on failure the row keeps
					// its cached state.
					if(getFeeVideo!=null&&getFeeVideo.result==0){
						
						int buyVideoCount;
						// VIP users get one extra count: a server count of 2 stores and shows 3
						// for a VIP and 2 for others, and a count of 0 for a non-VIP hides the
						// row.
						if(UserInfoManager.isVip()){
							buyVideoCount=getFeeVideo.count + 1;
						}else{
							buyVideoCount=getFeeVideo.count;
						}
						// The stored count feeds the immediate display in the next initUserInfo
						// call.
						SharedPreferenceModule.getInstance().setInt("BuyVideoCount", buyVideoCount);
						//有已购影片时显示购买影片布局(VIP用户计数加一)
						
						mBuyVideoLine.setVisibility(buyVideoCount > 0 ? View.VISIBLE : View.GONE);
						mBuyVideoRl.setVisibility(buyVideoCount > 0 ? View.VISIBLE : View.GONE);
						mBuyVideoCount.setText(buyVideoCount+"个");
					}
				}

				@Override
				public void onFailure(Error error) {
				}
			});
		} else {
			// Logged-out state resets every user-specific field, so nothing from an earlier
			// session stays on screen.
			mHeadLoginTv.setText("点击登录");
			changeIconToUNVip();
			mUsernameTv.setText("未登录");
			mHeadImageTv.setImageResource(R.drawable.my_head_default);
			mVBLeftTv.setText("余额0v币");
			mBuyVideoRl.setVisibility(View.GONE);
			mBuyVideoLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Refreshes the login session on the server when online and logged in; the answer goes to
	 * LoginCallBack, which calls initUserInfo again through mHandler.
	 */
	private void updateUserInfo() {
		if (FoneUtil.isNetOk(ApplicationManage.getGlobalContext()) && UserInfoManager
				.isLogin()) {
			L.v(TAG, "updateUserInfo", "start !!! logining ");
			Request.getInstance().loginspace(1, 0, 0, null, new LoginCallBack());
		}
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an attached activity; the application context is stored so later use does not
		// hold the activity.
		mContext = getActivity().getApplicationContext();
		// Registration makes EventBus deliver posted Message events to onEventMainThread; it is
		// paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * Looks up every view from mView and attaches this fragment as click listener; it re-runs on
	 * each onCreateView, even when mView is reused.
	 */
	private void initView() {
		L.v(TAG, "initView", "----initView: start----");
		mHideBox = (CheckBox) mView.findViewById(R.id.hideTab);
		mLocalVideoCount = (TextView) mView
				.findViewById(R.id.local_video_count_tv);
		mTitleText = (TextView) mView.findViewById(R.id.titleText);
		mHeadLoginTv = (TextView) mView
				.findViewById(R.id.personal_control_head_login_tv);
		mCollectionCount = (TextView) mView
				.findViewById(R.id.collection_count_tv);
		mCacheCount = (TextView) mView.findViewById(R.id.cache_count_tv);
		mBuyVideoCount = (TextView) mView
				.findViewById(R.id.personal_buy_video_count_tv);
		mUsernameTv = (TextView) mView
				.findViewById(R.id.personal_user_name_tv);
		mVBLeftTv = (TextView) mView
				.findViewById(R.id.personal_vb_account_tv);
		mVipIconTv1 = (TextView) mView
				.findViewById(R.id.personal_vip_icon_tv1);
		mVipIconTv2 = (TextView) mView
				.findViewById(R.id.personal_vip_icon_tv2);
		mVipIconTv3 = (TextView) mView
				.findViewById(R.id.personal_vip_icon_tv3);
		net_play_url = (TextView) mView.findViewById(R.id.net_play_url);
		mCollectionNewCountTV = (ImageView) mView.findViewById(R.id.collection_count_new_tv);
		mCacheNewCountTV = (ImageView) mView.findViewById(R.id.cache_count_new_tv);
		mHotIcon = (ImageView) mView.findViewById(R.id.common_top_hot_icon_iv);
		mCommonTopSearchIcon = (ImageView) mView.findViewById(R.id.common_top_search_icon_iv);
		mTitleText.setText("我的视频");
		// The header's hide-tab checkbox is not used on this screen.
		mHideBox.setVisibility(View.GONE);
		mHotIcon.setOnClickListener(this);
		mCommonTopSearchIcon.setOnClickListener(this);
		mHeadImageTv = (ImageView) mView
				.findViewById(R.id.personal_control_header_image_tv);
		mNotificationIcon = (ImageView) mView.findViewById(R.id.notification_icon_iv);
		
		mNotificationIcon.setOnClickListener(this);
		iv_new_notification_icon = (ImageView) mView.findViewById(R.id.iv_new_notification_icon);
		mSettingIcon=(ImageView) mView.findViewById(R.id.setting_icon_iv);
		mSettingIcon.setOnClickListener(this);
		mCollectionRl = (RelativeLayout) mView.findViewById(R.id.personal_collection_rl);
		mLocalRl = (RelativeLayout) mView.findViewById(R.id.personal_local_rl);
		mCacheRl = (RelativeLayout) mView.findViewById(R.id.personal_cache_rl);
		mHeadIconRl = (RelativeLayout) mView
				.findViewById(R.id.personal_control_header_rl);
		mNetPlayRl = (RelativeLayout) mView
				.findViewById(R.id.personal_net_play_rl);
		mBuyVideoRl = (RelativeLayout) mView.findViewById(R.id.personal_buy_video_rl);
		mBuyVideoNewCountTV=(ImageView) mView.findViewById(R.id.personal_buy_video_video_new_tv);
		mBuyVideoLine = mView.findViewById(R.id.personal_buy_video_line);
		mHeadIconRl.setOnClickListener(this);

		mChargerBtn = (Button) mView
				.findViewById(R.id.personal_charge_bt);
		mVipBtn = (Button) mView.findViewById(R.id.personal_join_vip_bt);

		mVipBtn.setOnClickListener(this);
		mChargerBtn.setOnClickListener(this);

		mCollectionRl.setOnClickListener(this);
		mLocalRl.setOnClickListener(this);
		mCacheRl.setOnClickListener(this);
		mNetPlayRl.setOnClickListener(this);
		mBuyVideoRl.setOnClickListener(this);

		L.v(TAG, "initView", "----initView: success----");
		SharedPreferenceModule
				.getInstance()
				.getInt("BuyVideoCount", 0);
		// The bought-video row starts hidden; initUserInfo decides whether to show it for VIP
		// users or when the server reports bought videos.
		mBuyVideoRl.setVisibility(View.GONE);
		mBuyVideoLine.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//头部搜索
		 case R.id.common_top_search_icon_iv:
		    	Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			 break;
		 //大家都在看功能
		 case R.id.common_top_hot_icon_iv:
		 		Intent allIntent = new Intent(getActivity(), EveryoneWatchActivity.class);
				startActivity(allIntent);
			break;
		 //用户信息
		case R.id.personal_control_header_rl:
			// Logged-in users open their profile; others are sent to the login page.
			if (UserInfoManager.isLogin()) {
				Intent userIntent = new Intent(getActivity(),
						UserInfoActivity.class);
				startActivity(userIntent);
			} else {
				FoneUtil.toLoginPage(getActivity(), "1", null);
			}
			break;
			//设置
		case R.id.setting_icon_iv:
				Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
				startActivity(settingIntent);
			break;
			//通知
		case R.id.notification_icon_iv:
			Intent notificationIntent = new Intent(getActivity(), NotificationActivity.class);
			startActivity(notificationIntent);
			break;
		case R.id.personal_charge_bt:
			// Each charge tap logs a report event and then starts a payment flow with fixed
			// arguments.
			Reporter.logEvent(-1610612709);
			mFonePayManger = FonePayManager.getInstance();
			mFonePayManger
					.startPay(2, "2", "", "", "", "",
							"");
			break;
		case R.id.personal_join_vip_bt:
			// A VIP tap does nothing; changeIconToVip also makes this button invisible for VIP
			// users.
			if (!UserInfoManager.isVip()) {
				Reporter.logEvent(-1610612707);
				mFonePayManger = FonePayManager.getInstance();
				mFonePayManger.startPay(1, "3", "4", "",
						"", "", "");
			}
			break;
		case R.id.personal_collection_rl:
			Reporter.logEvent(-1610612703);
			// The favourites screen opens only when FoneUtil.isNetOkWithToast returns true.
			boolean isNetOkWithToast = FoneUtil.isNetOkWithToast(mContext);
			if(isNetOkWithToast){
				Intent favouriteIntent = new Intent(getActivity(),
						NetCollectionActivity.class);
				startActivity(favouriteIntent);
			}
			break;
			// 专辑缓存
		case R.id.personal_cache_rl:
			Reporter.logEvent(-1610612701);
			Intent cacheIntent = new Intent(getActivity(),
					CacheActivity.class);
			startActivity(cacheIntent);
			break;
			//本地影片
		case R.id.personal_local_rl:
			Reporter.logEvent(-1610612699);
			Intent localIntent = new Intent(getActivity(),
					LocalActivity.class);
			startActivity(localIntent);
			break;
		case R.id.personal_buy_video_rl:
			// The new-purchase flag is cleared before opening, so the next initUserInfo hides the
			// badge.
			SharedPreferenceModule.getInstance().setBoolean("hasBuyNewVideo", false);
			Intent haveBuyVideoIntent = new Intent(getActivity(),
					HaveBuyVideoActivity.class);
			startActivity(haveBuyVideoIntent);
			
			
			break;
		case R.id.personal_net_play_rl:
			Intent netPlayIntent = new Intent(getActivity(),
					OnlinePlayActivity.class);
			startActivity(netPlayIntent);
			break;

		default:
			break;
		}
	}
    
	/**
	 * EventBus calls this on the main thread for each posted Message; only the scan-finished code
	 * is handled, and other codes are ignored.
	 */
	public void onEventMainThread(Message msg) {

		switch (msg.what) {
		// 更新本地媒体库影片
		case StorageModule.MSG_ACTION_SCANNER_FINISHED:
			// The normal-video list is reloaded before the count is read, so the label shows the
			// result of the finished scan.
			StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_NORMAL_VIDEO);
			int count = StorageModule.getInstance().getVideoCount();
			L.i(TAG, "media count:" + count);
			mLocalVideoCount.setText(count + "个");
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Cached user state is drawn first, so the header shows at once; updateUserInfo then asks
		// the server for fresh data, which redraws it when it arrives.
		initUserInfo();
		updateUserInfo();
		L.v(TAG,"onResume", "---- start scaning available storage----");
		// The last known local count is shown at once; the scan started below delivers the fresh
		// count through onEventMainThread.
		if (mLocalVideoCount != null) {
			int count = StorageModule.getInstance().getVideoCount();
			mLocalVideoCount.setText(count + "个");
		}
		StorageModule.getInstance().scanningMediaStore();
		
		// 2: 网络播放记录
		ArrayList<PlayRecord> NetPlayRecords = StorageModule.getInstance().getPlayRecordList(2);
		if(NetPlayRecords != null && NetPlayRecords.size() > 0){
		    L.i(TAG, "onResume", "NetPlayRecords:" + NetPlayRecords);
		    // The list is sorted in place and the entry that sortHistoryRecord puts first supplies
		    // the shown name; a null or empty list clears the label.
		    SortListUtil.sortHistoryRecord(NetPlayRecords);
            String playRecordName = NetPlayRecords.get(0).getPlayRecordName();
            L.i(TAG, "onResume", "playRecordName:" + playRecordName);
            net_play_url.setText(playRecordName);
		}else{
		    net_play_url.setText("");
		}
		
		// When logged in, the collection count is refreshed by the sync callback after the merge,
		// so it is not read here.
		if(UserInfoManager.isLogin()){
			L.v("SamRivet", "执行了同步");
			doSynchronizing();
		}else{
			getCollectionCount();
		}
		
		getCacheCount();
		getNewCollectionCount();
		
		
		boolean hasNewNotification = SharedPreferenceModule.getInstance().getBoolean(MainTabActivity.NEWNOTIFICATION,false);
		showNewNotificationIcon(hasNewNotification);
	}
	
	/**
	 * Reads the raw "userInfo" preferences rather than SharedPreferenceModule; any nonzero update
	 * count, including a negative one, shows the badge.
	 */
	private void getNewCollectionCount(){
		SharedPreferences userInfo = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// 获取收藏更新数量
		int collectionCount = userInfo.getInt("collectionUpdateCount", 0);
		if(collectionCount!=0){
			mCollectionNewCountTV.setVisibility(View.VISIBLE);
		}else{
			mCollectionNewCountTV.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets the plain VIP benefit icons and the default VIP mark beside the name, and shows the
	 * join-VIP button.
	 */
	private void changeIconToUNVip() {
		Drawable drawableFree = mContext.getResources().getDrawable(R.drawable.my_vip_free_small);
		Drawable drawablePresent = mContext.getResources().getDrawable(R.drawable.my_vip_present_small);
		Drawable drawableAD = mContext.getResources().getDrawable(R.drawable.my_vip_ad_small);
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.my_icon_vip_default);
		// setCompoundDrawables draws a drawable within its own bounds, so each bound is set to the
		// drawable's minimum size; with zero-size bounds nothing would be drawn.
		drawableFree.setBounds(0, 0, drawableFree.getMinimumWidth(), drawableFree.getMinimumHeight());
		drawablePresent.setBounds(0, 0, drawablePresent.getMinimumWidth(), drawablePresent.getMinimumHeight());
		drawableAD.setBounds(0, 0, drawableAD.getMinimumWidth(), drawableAD.getMinimumHeight());
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mVipIconTv1.setCompoundDrawables(null, drawableFree, null, null);
		mVipIconTv2.setCompoundDrawables(null, drawablePresent, null, null);
		mVipIconTv3.setCompoundDrawables(null, drawableAD, null, null);
		mUsernameTv.setCompoundDrawables(null, null, drawable, null);
		mVipBtn.setVisibility(View.VISIBLE);
	}
	/**
	 * Same layout as the plain icon set, but with the highlighted icons; INVISIBLE hides the join
	 * button while keeping its space, so the header does not shift.
	 */
	private void changeIconToVip() {
		Drawable drawableFree = mContext.getResources().getDrawable(R.drawable.my_vip_free_small_click);
		Drawable drawablePresent = mContext.getResources().getDrawable(R.drawable.my_vip_present_small_click);
		Drawable drawableAD = mContext.getResources().getDrawable(R.drawable.my_vip_ad_small_click);
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.my_icon_vip);
		drawableFree.setBounds(0, 0, drawableFree.getMinimumWidth(), drawableFree.getMinimumHeight());
		drawablePresent.setBounds(0, 0, drawablePresent.getMinimumWidth(), drawablePresent.getMinimumHeight());
		drawableAD.setBounds(0, 0, drawableAD.getMinimumWidth(), drawableAD.getMinimumHeight());
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mVipIconTv1.setCompoundDrawables(null, drawableFree, null, null);
		mVipIconTv2.setCompoundDrawables(null, drawablePresent, null, null);
		mVipIconTv3.setCompoundDrawables(null, drawableAD, null, null);
		mUsernameTv.setCompoundDrawables(null, null, drawable, null);
		mVipBtn.setVisibility(View.INVISIBLE);
		
	}
	
	public void showNewNotificationIcon(boolean isShow){
		if(isShow){
			iv_new_notification_icon.setVisibility(View.VISIBLE);
		}else{
			iv_new_notification_icon.setVisibility(View.GONE);
		}
	}
	
	/**
	 *  开始同步
	 */
	
	private void doSynchronizing(){
		
		// 3: 未同步的收藏
		ArrayList<OfflineCache> unsynchronized = StorageModule.getInstance().getFavouriteList(3);
		L.v("SamRivet", "未同步的数据:"+unsynchronized.toString());
		List<RecordData> updateInfo = new ArrayList<RecordData>();
		// The loop walks from the end, so the upload order is the reverse of the stored order:
		// stored A, B, C are sent as C, B, A.
		for(int i=unsynchronized.size();i>0;i--){
			RecordData recordData = new RecordData();
			recordData.ccid = unsynchronized.get(i-1).getCacheCCID();
			recordData.cid = unsynchronized.get(i-1).getCacheCID();
			recordData.videoid = unsynchronized.get(i-1).getCacheVideoId();
			recordData.type = unsynchronized.get(i-1).getCacheSynchronzieType();
			//记录clid
			recordData.clid = unsynchronized.get(i-1).getCacheCLID();
			// The report page and create time travel with each item, so the request carries where
			// and when each favourite was made.
			recordData.ifp = unsynchronized.get(i-1).getCacheReportPage();
			L.v("SamRivet", "我的视频页,收藏同步数据上报页面:"+recordData.ifp);
			recordData.updatetime = unsynchronized.get(i-1).getCacheCreateTime();
			updateInfo.add(recordData);
			
			L.v("SamRivet", "我的视频--> 同步数据上传的videoId:"+unsynchronized.get(i-1).getCacheVideoId()+" 同步数据上传的时间:"+unsynchronized.get(i-1).getCacheCreateTime());
		}
		int fromType = 1;
		if(updateInfo.size()>0){
			Request.getInstance().collectionls(1, fromType, updateInfo, collectionCallback);
		}else{
			
			// With nothing to upload the request is still sent with null data, so the server list
			// is still fetched and merged into local storage.
			Request.getInstance().collectionls(1, fromType, null, collectionCallback);
			L.e(TAG, "doSynchronizing", "没有需要同步的数据!! no Synchronizing data");
		}
		
		
		
	}
	
	/**
	 * Turns the server's favourite list into OfflineCache entries, merges them into local storage,
	 * marks local pending items as synced and refreshes the count.
	 */
	private class CollectionCallback implements Callback<CollectionlsRst> {

		@Override
		public void onSuccess(CollectionlsRst t) {
			L.v(TAG, "CollectionCallback onSuccess", "收藏:"+t.toString());
			
			List<OfflineCache> collectionDataNew = new ArrayList<OfflineCache>();
			// Any nonzero result is only logged; local favourites and their sync types stay
			// unchanged.
			if(t.result == 0){
				if(t.cnts!=null&&t.cnts.cntList!=null){

					L.v(TAG, "CollectionCallback onSuccess", "收藏列表非空"+t.cnts.cntList.toString());
					for (int i = 0; i < t.cnts.cntList.size(); i++) {
						OfflineCache itemBean = new OfflineCache();
						itemBean.setCacheContentType(t.cnts.cntList.get(i).type);
						itemBean.setCacheName(t.cnts.cntList.get(i).name);
						itemBean.setCacheDetailUrl(t.cnts.cntList.get(i).durl);
						itemBean.setCacheXYZPlayUrl(t.cnts.cntList.get(i).url);
						itemBean.setCacheEpisodeNum(t.cnts.cntList.get(i).season);
						// The image URL is the server's image host followed by the formatted
						// picture path.
						itemBean.setCacheImageUrl(t.shost
								+ FoneUtil.formatUrl(t.cnts.cntList.get(i).pic));
						itemBean.setCacheEpisodeUpdateInfo(t.cnts.cntList.get(i).updateinfo);
						// A nonzero btndown marks the item as downloadable; only a vip value of
						// exactly 1 marks it as VIP.
						itemBean.setCacheIsDownloadable(t.cnts.cntList.get(i).btndown != 0);
						itemBean.setCacheDownloadState(7);
						itemBean.setCacheIsDelete(false);
						itemBean.setCacheIsDownlaod(false);
						// Entries from the server are stored as already synced, so the next
						// doSynchronizing does not upload them again.
						itemBean.setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY);
						itemBean.setCacheIsVip(t.cnts.cntList.get(i).vip == 1);
						NetCollectionActivity.formatIDS(itemBean, t.cnts.cntList.get(i).rurl);
						// Only content types 2, 3 and 4 get a drama URL, copied from the detail
						// URL; all other types store null.
						if (t.cnts.cntList.get(i).type == 2 || t.cnts.cntList.get(i).type == 3
								|| t.cnts.cntList.get(i).type == 4) {
							itemBean.setCacheDramaUrl(t.cnts.cntList.get(i).durl);
						} else {
							itemBean.setCacheDramaUrl(null);
						}
						
				
						collectionDataNew.add(itemBean);
					}
					
				
				}
				
				// The merge runs even when the server sent no list, in which case an empty list is
				// merged.
				StorageModule.getInstance().mergeFavouriteList(
						collectionDataNew);
				
				L.v("SamRivet", "添加到收藏列表以后 表中的数据:"+StorageModule.getInstance().getFavouriteList(4).toString());
				
				//修改同步状态
				changeSynchroizeStatus2Already();
				
				
				getCollectionCount();
			}else{
				L.v(TAG, "CollectionCallback onSuccess","收藏collectionls:服务器报文返回错误");
			}
			
		}

		@Override
		public void onFailure(Error error) {
			L.v(TAG, "CollectionCallback onFailure", "isNetworkError : " + error.isNetworkError()
					+ " status : " + error.getStatus() + " reason : " + error.getReason());
		}

	}
	
	/**
	 * Marks every favourite that is still pending as synced and writes the change back; an empty
	 * pending list results in an update with no items.
	 */
	private void changeSynchroizeStatus2Already(){
		ArrayList<OfflineCache> unsynchronized = StorageModule.getInstance().getFavouriteList(3);
		L.v("SamRivet", "before synchronize unsynchronized count:"+unsynchronized.size());
			
			for(int i=0;i<unsynchronized.size();i++){
				L.v("SamRivet", "before synchronize unsynchronized count info:"+unsynchronized.get(i).getCacheName()+" unsynchronized type:"+unsynchronized.get(i).getCacheSynchronzieType());
				// Each pending item gets the same synced type that server entries receive in
				// CollectionCallback.
				unsynchronized.get(i).setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY);
				L.v("SamRivet", "after synchronize unsynchronized count info:"+unsynchronized.get(i).getCacheName()+" unsynchronized type:"+unsynchronized.get(i).getCacheSynchronzieType());
			}
		
		StorageModule.getInstance().updateFavouriteSynchronzieType(unsynchronized);
		
		
		L.v("SamRivet", "after synchronize unsynchronized count:"+StorageModule.getInstance().getFavouriteList(3).size());
	}
	
	
	private class VbCallBack implements Callback<VbRst> {

		@Override
		public void onSuccess(VbRst t) {
			L.v(TAG, "VbCallBack onSuccess", t.toString());

			// The balance is shown when the result is zero or no error object came back, and only
			// when vb is not empty; otherwise the label keeps its earlier text.
			if (t.result == 0 || t.error == null) {
				if (!TextUtils.isEmpty(t.vb)) {
					mVBLeftTv.setText("余额" + t.vb + "v币");
				}
			} else {
				L.v(TAG, "VbCallBack onSuccess", "errorcode : " + t.error.errorcode + " errormsg : " + t.error.errormsg);
			}
		}

		@Override
		public void onFailure(Error error) {
			L.v(TAG, "VbCallBack onFailure", "isNetworkError : " + error.isNetworkError()
					+ " status : " + error.getStatus() + " reason : " + error.getReason());
		}

	}

	private class LoginCallBack implements Callback<LoginspaceRst> {

		@Override
		public void onSuccess(final LoginspaceRst t) {
			L.v(TAG, "autoLogin LoginCallBack onSuccess", t.toString());
			
			// Only a zero result counts as a successful login.
			if(t.result == 0) {
				new Thread() {

					@Override
					public void run() {
						UserInfoManager.saveLoginUserInfo(t, 2);
						L.v(TAG, "autoLogin LoginCallBack onSuccess", " autoLogin success");
						// The message reaches mHandler
						// on the thread that created it in onCreateView, so initUserInfo touches
						// views on the main thread rather than on this worker thread.
						mHandler.sendEmptyMessage(UPDATE_USER_SUCCESS);
					};
				}.start();
			} else {
				L.v(TAG, "autoLogin onSuccess", "error : " + t.error);
				
				// errorcode is converted to an integer inside a try block, so a missing or
				// non-numeric code is logged instead of being thrown out of the callback.
				try {
					switch (Integer.valueOf(t.error.errorcode)) {
						default:
							break;
					}
				} catch (Exception e) {
					L.v(TAG, "autoLogin LoginCallBack onSuccess", e.getMessage() + "");
				}
			}

		}

		@Override
		public void onFailure(Error error) {
			L.v(TAG, "autoLogin LoginCallBack onFailure", "isNetworkError : " + error.isNetworkError()
					+ " status : " + error.getStatus() + " reason : " + error.getReason());
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so EventBus stops delivering events to a
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
	}
    


}
