/*
 * Shows the user's favourites and lets them open an entry's detail page, or mark entries and
 * delete them. When a user is logged in, onResume uploads any locally stored unsynced favourites
 * with a paged list request. CollectionCallback then appends each returned page to collectionData,
 * stores it, and enables load-more while pages remain. When logged out, the list is read straight
 * from local storage. collectionData is the one list shared by two adapters, and switching between
 * NORMAL_MODE and MANAGEMENT_MODE swaps which adapter the list view shows. Deletion removes marked
 * entries from the list at once and, for a logged-in user, sends a server request;
 * ChangeCollectionCallback deletes them from storage only when that request succeeds.
 */
package com.evraren.player.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.personal.adapter.CollectionListAdatper;
import com.evraren.player.activity.personal.adapter.CollectionManageListAdatper;
import com.evraren.player.bean.RecordData;
import com.evraren.player.client.Callback;
import com.evraren.player.client.CollectionRst;
import com.evraren.player.client.CollectionlsRst;
import com.evraren.player.client.Request;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.storage.download.DownloadUtil;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ProgressDialogHelper;
import com.evraren.player.view.ChangeTempLimitDialog;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own list, scroll, click and item-click listener, so one onClick switch on
 * view id and one onItemClick switch on ViewMode handle all input. The scroll and refresh
 * callbacks are empty, and only onLoadMore does any work.
 */
@SuppressLint("HandlerLeak")
public class NetCollectionActivity extends FragmentActivity implements XListView.IXListViewListener, AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener{
	
	private static final String TAG = "NetCollectionActivity";
	
	/**
	 * ViewMode values. onKeyDown and the left title button return from MANAGEMENT_MODE and
	 * TV_SERISE_MODE to NORMAL_MODE. TV_SERISE_MODE_BY_ITEM has no case of its own and falls to
	 * the default handling in both places.
	 */
	public static final int NORMAL_MODE = 1;
	public static final int MANAGEMENT_MODE = 2;
	public static final int TV_SERISE_MODE = 3;
	public static final int TV_SERISE_MODE_BY_ITEM = 4;
	
	public static final int UPDATE_LIMIT_TEMP_TEXT = 10;
	public static final int  CACHEWHILEPLAY = 7;
	public static final int  ADD_TO_CACHE = 8;
	public static final int  DELETE_FROM_CACHE = 9;
	
	private Handler mHandler;
	private Context mContext;
	
	private XListView mCollectionListView;
	private CollectionListAdatper mCollectionListAdatper;
	/**
	 * Backing list for both adapters. It is cleared and refilled rather than replaced, because
	 * initView built each adapter with this same reference.
	 */
	private List<OfflineCache> collectionData = new ArrayList<OfflineCache>();	
	
	private CheckBox autoDownloadCb;
	
	private TextView mDownloadTextTv;
	private EditText mLimitET;
	
	private Button mLeftBt;
	private Button mRightBt;
	private TextView mTitleTv;
	private TextView mLoginTv;
	private CollectionManageListAdatper mManageListAdatper;
	
	public int ViewMode = NORMAL_MODE;
	private Button deleteBt,mSelectAllButton;
	 
	/**
	 * Scratch list of request beans filled by doDelete and cleared at the end of each doDelete
	 * call.
	 */
	private List<RecordData> mCollectionDeleteData = new ArrayList<RecordData>();
	
	private ProgressBar mStoragePb;
	private TextView mAvailableTv;
	
	private RelativeLayout mNoDataRl;
	
	/**
	 * True while every entry is marked. changeDeleteSelected reads it to decide whether the next
	 * press marks all entries or clears all marks.
	 */
	private boolean isSelectedAllbt = false;
	/**
	 * Set by CollectionCallback after a reply with result 0. onResume resets it whenever a user is
	 * logged in, so it only skips the reload when no user is logged in at resume time.
	 */
	private boolean requestedFlag = false;
	
	/**
	 * Next page to request. It starts at 1, is reset to 1 by onResume for logged-in users, and is
	 * advanced by CollectionCallback while the reply reports further pages.
	 */
	private int requestPage = 1;
	/**
	 * Public and static, holding the checkboxAutoDownload preference read in initView with a
	 * default of true. The checkbox listener writes the preference but does not reassign this
	 * field.
	 */
	public static boolean isAutoDownload = false;
	
	private ChangeCollectionCallback changeCollectionCallback;	
	private LinearLayout deleteLl;
	private LinearLayout mLoginLl;
	private RelativeLayout mAutoCheckBoxRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.v(TAG, "onCreate", "start");
		setContentView(R.layout.personal_collection_view);
		mContext = this.getApplicationContext();
		// initView must run before initData, because isShowingLoginLL in initData reads mLoginLl.
		// Both callbacks are created here so they exist before onResume issues the first request.
		initView();
		initData();
		resetCollectionNewCount();
	}
	
	
	private boolean isShowEventData = false;
	private void initData(){
		isShowingLoginLL();
		mCallback = new CollectionCallback();
		changeCollectionCallback = new ChangeCollectionCallback();
	}
	
	/**
	 * Loads one page of favourites. When logged in, it turns the entries from getFavouriteList(3)
	 * into RecordData beans and passes them to collectionls with the page number, or passes null
	 * when there are none; the reply arrives in mCallback, and nothing is sent if the network
	 * check fails. When logged out, it replaces collectionData with the stored favourites merged
	 * with their download state, and updates the empty view and right button immediately.
	 */
	private void getCollectionData(int page){
			
		List<RecordData> updateInfo = new ArrayList<RecordData>();	
		
		if(UserInfoManager.isLogin()){
		ArrayList<OfflineCache> listUnSynchroizeData = StorageModule.getInstance().getFavouriteList(3);
		L.v("DevTrace", "未同步的数据:"+listUnSynchroizeData.toString());
		// i runs from size down to 1 and reads element i-1, so updateInfo holds the entries in
		// reverse; for three stored entries, elements 2, 1 and 0 are added in that order.
		for(int i=listUnSynchroizeData.size();i>0;i--){
			RecordData bean = new RecordData();
			bean.ccid = listUnSynchroizeData.get(i-1).getCacheCCID();
			bean.cid = listUnSynchroizeData.get(i-1).getCacheCID();
			bean.videoid = listUnSynchroizeData.get(i-1).getCacheVideoId();
			bean.clid = listUnSynchroizeData.get(i-1).getCacheCLID();
			bean.type = listUnSynchroizeData.get(i-1).getCacheSynchronzieType();
			bean.ifp = listUnSynchroizeData.get(i-1).getCacheReportPage();
			L.v("DevTrace", "我的视频页,收藏同步数据上报页面:"+listUnSynchroizeData.get(i-1).getCacheReportPage());
			bean.updatetime  = listUnSynchroizeData.get(i-1).getCacheCreateTime();
			updateInfo.add(bean);
			L.v("DevTrace", "我的收藏-->同步数据上传的videoId:"+listUnSynchroizeData.get(i-1).getCacheVideoId()
					+" "+"同步数据上传的时间:"+listUnSynchroizeData.get(i-1).getCacheCreateTime());
		}
		if(FoneUtil.isNetOkWithToast(mContext)){
			if(updateInfo.size()<1){
				Request.getInstance().collectionls(page, 1, null, mCallback);
			}else{
				Request.getInstance().collectionls(page, 1, updateInfo, mCallback);
			}
		}
	} else {
		collectionData.clear();
		
		collectionData.addAll(
				StorageModule.getInstance().mergeFavouriteDownloadStateByVideoId(
				StorageModule.getInstance().getFavouriteList()));
		if(collectionData.size()>0){
			mCollectionListAdatper.notifyDataSetChanged();
			mNoDataRl.setVisibility(View.GONE);
			mRightBt.setVisibility(View.VISIBLE);
		} else {
			mNoDataRl.setVisibility(View.VISIBLE);
			mRightBt.setVisibility(View.GONE);
		}
		// The logged-out path finishes synchronously, so it closes the progress dialog that
		// onResume opened; on the logged-in path the callbacks close it.
		ProgressDialogHelper.getInstance().closeDialog();
		}
	}
	
	/**
	 * Looks up the views, wires the listeners and builds both adapters over collectionData.
	 * CollectionListAdatper is attached first, so the screen starts as the normal list, with the
	 * right button hidden until data arrives.
	 */
	private void initView(){
		mLeftBt = (Button)findViewById(R.id.common_title_left_bt);
		mRightBt = (Button)findViewById(R.id.common_title_right_bt);
		mTitleTv = (TextView)findViewById(R.id.common_title_text_tv);
		mLeftBt.setText(mContext.getResources().getString(R.string.collection_title_text));
		mRightBt.setText(mContext.getResources().getString(R.string.collection_title_right_delete_text));
		mTitleTv.setVisibility(View.GONE);
		mRightBt.setVisibility(View.GONE);
		deleteBt = (Button)findViewById(R.id.collection_delete_bt);
		mSelectAllButton = (Button)findViewById(R.id.collection_select_all_bt);
		mStoragePb = (ProgressBar)findViewById(R.id.collection_avalible_storage_pb);
		mAvailableTv = (TextView)findViewById(R.id.collection_useable_storage_text);
		mLimitET = (EditText)findViewById(R.id.collection_storage_limit_et);
		mDownloadTextTv = (TextView)findViewById(R.id.collection_auto_download_text_tv);
		mLoginTv = (TextView)findViewById(R.id.collection_login_text);
		mLimitET.setOnClickListener(this);
		mLeftBt.setOnClickListener(this);
		mRightBt.setOnClickListener(this);
		mLoginTv.setOnClickListener(this);
		autoDownloadCb = (CheckBox)findViewById(R.id.collection_auto_download_cb);
		// With a default of true, the box starts checked until the user changes it. The listener
		// below saves each change and shows a toast for the new state.
		isAutoDownload = SharedPreferenceModule.getInstance().getBoolean("checkboxAutoDownload", true);
		autoDownloadCb.setChecked(isAutoDownload);
		storageInfoRl = (RelativeLayout)findViewById(R.id.collection_storage_login_rl);
		mNoDataRl = (RelativeLayout)findViewById(R.id.collection_no_data_rl);		
		deleteLl = (LinearLayout)findViewById(R.id.collection_delete_ll);
		mLoginLl = (LinearLayout)findViewById(R.id.collection_login_rl);
		mAutoCheckBoxRl = (RelativeLayout)findViewById(R.id.collcetion_auto_download_switch_rl);
		mAutoCheckBoxRl.setVisibility(View.GONE);
		
		mCollectionListView = (XListView)findViewById(R.id.collection_lv);
		// Both adapters receive the same collectionData reference, so notifyDataSetChanged on
		// either adapter reflects marks and removals made on the shared list.
		mCollectionListAdatper = new CollectionListAdatper(mContext,collectionData,mHandler,1);
		mManageListAdatper = new CollectionManageListAdatper(mContext,collectionData);
		mCollectionListView.setAdapter(mCollectionListAdatper);
		// Pull-to-refresh and load-more start disabled; CollectionCallback turns load-more on only
		// when a reply reports more pages.
		mCollectionListView.setPullRefreshEnable(false);
		mCollectionListView.setPullLoadEnable(false);
		mCollectionListView.setEnableDragLoadMore(false);
		mCollectionListView.setXListViewListener(this);
		mCollectionListView.setOnScrollListener(this);
		
		autoDownloadCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				SharedPreferenceModule.getInstance().setBoolean("checkboxAutoDownload", isChecked);
				if(isChecked == false){
					FoneUtil.showToast(mContext, R.string.cache_wifi_download_only_close_text);
				}else{
					FoneUtil.showToast(mContext, R.string.cache_wifi_download_only_open_text);
					if(402!=DownloadUtil.getNetType()){
					}
				}
			}
		});
		
		mCollectionListView.setOnItemClickListener(this);
		deleteBt.setOnClickListener(this);
		mSelectAllButton.setOnClickListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	/**
	 * Requests requestPage, which CollectionCallback has already moved past the last loaded page.
	 * For example, after a page-1 reply with m=3, this asks for page 2, and the reply is appended
	 * to collectionData.
	 */
	@Override
	public void onLoadMore() {
		getCollectionData(requestPage);
	}

	/**
	 * Back in MANAGEMENT_MODE leaves management, clears every delete mark and resets each entry's
	 * sync type to ADD_ALREADY, then returns true so the activity stays open. Back in
	 * TV_SERISE_MODE only returns to normal. Other keys, and back in any other mode, go to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDoBack = false;
		if(keyCode==KeyEvent.KEYCODE_BACK && ViewMode==MANAGEMENT_MODE){
			change2Normal();
			for (int i = 0; i < collectionData.size(); i++) {
				collectionData.get(i).setCacheIsDelete(false);
				collectionData.get(i).setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY);
			}
			isSelectedAllbt = false;
			isDoBack = true;
		}else if(keyCode==KeyEvent.KEYCODE_BACK && ViewMode==TV_SERISE_MODE){
			change2Normal();
			isDoBack = true;
		}else{
			isDoBack = super.onKeyDown(keyCode, event);
		}
		return isDoBack;
	}
	
	
	/**
	 * Dispatches on the clicked view's id. The left title button mirrors the back handling of
	 * onKeyDown and finishes the activity in NORMAL_MODE. The right title button enters
	 * management, only when the network check passes, or leaves it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_bt:
			if(ViewMode==MANAGEMENT_MODE){
				change2Normal();
				for (int i = 0; i < collectionData.size(); i++) {
					collectionData.get(i).setCacheIsDelete(false);
					collectionData.get(i).setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY);
				}
				isSelectedAllbt = false;
			}else if(ViewMode==TV_SERISE_MODE){
				change2Normal();
			}else if(ViewMode==NORMAL_MODE){
				finish();
			}
			break;
		case R.id.common_title_right_bt:
			switch (ViewMode) {
			case NORMAL_MODE:	
				if(FoneUtil.isNetOkWithToast(mContext)){
					change2Manage();
				}
				break;
			// Sets the select-all label by comparing count, as left by the last item toggle, with
			// the list size. It then clears every mark and sets isSelectedAllbt back to false.
			case MANAGEMENT_MODE:
				change2Normal();
				if(collectionData.size()==count){
					mSelectAllButton.setText(mContext.getResources().getString(R.string.collection_cancel_all_text));
				isSelectedAllbt = true;
				}else{
				mSelectAllButton.setText(mContext.getResources().getString(R.string.collection_select_all_text));
				}
				for(int i=0;i<collectionData.size();i++){
					collectionData.get(i).setCacheIsDelete(false);
					collectionData.get(i).setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY);	
				}
				isSelectedAllbt = false;
				break;
			default:
				break;
			}
			break;
		case R.id.collection_login_text:
			FoneUtil.toLoginPage(this, "7", null);
			break;
		case R.id.collection_storage_limit_et:
			new ChangeTempLimitDialog(mContext, this, mHandler);
			break;
		case R.id.collection_select_all_bt:
			changeDeleteSelected();
			break;		
		case R.id.collection_delete_bt:
			// doDelete runs only when the network check passes, including for a logged-out user
			// whose deletion is purely local.
			if(FoneUtil.isNetOkWithToast(mContext)){
				doDelete();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * First writes the current sync types of all entries to storage, so marked entries are stored
	 * with DELETE_WAIT before they leave collectionData. It then removes every marked entry,
	 * making a RecordData bean for the server and keeping the OfflineCache for local deletion.
	 * When logged in, the server request goes through changeCollectionCallback; when logged out,
	 * storage deletes the entries at once. Finally it resets the delete button and shows the empty
	 * view if nothing remains.
	 */
	private void doDelete(){
		mSelectAllButton.setText(mContext.getResources().getString(R.string.collection_select_all_text));
		//collectionData修改完成，数据库的数据相应修改
		StorageModule.getInstance().updateFavouriteSynchronzieType(collectionData);

		List<OfflineCache> deleteCacheList=new ArrayList<OfflineCache>();
		
			// Walks backwards so that remove(i-1) only shifts entries already visited. With marks
			// on elements 0 and 2 of three, element 2 is removed first, and element 0 is still at
			// index 0 when the loop reaches it.
			for(int i=collectionData.size();i>0;i--){
				if(collectionData.get(i-1).getCacheIsDelete()){
					RecordData bean = new RecordData();
					bean.ccid = collectionData.get(i-1).getCacheCCID();
					bean.cid = collectionData.get(i-1).getCacheCID();
					bean.clid = collectionData.get(i-1).getCacheCLID();
					bean.videoid = collectionData.get(i-1).getCacheVideoId();
					bean.type = collectionData.get(i-1).getCacheSynchronzieType();
					OfflineCache offlineDeleteCache = new OfflineCache();
					offlineDeleteCache = collectionData.get(i-1);
					collectionData.remove(i-1);
										
					mCollectionDeleteData.add(bean);
					deleteCacheList.add(offlineDeleteCache);
				}	
			}
			
			mManageListAdatper.notifyDataSetChanged();
			
			if(UserInfoManager.isLogin()){
				L.v("DevTrace", "向服务器同步删除数据"+mCollectionDeleteData.toString()+"     "+"collectionDataNew:"+collectionData.toString());
				// The callback must hold the removed entries before the request starts, because
				// its onSuccess deletes exactly that list from storage. No request is sent when
				// nothing was marked, so the progress dialog opens only for a real request.
				changeCollectionCallback.setDeleteCacheList(deleteCacheList);
				if(FoneUtil.isNetOkWithToast(mContext) && deleteCacheList.size()>0){
					Request.getInstance().collection(mCollectionDeleteData, 2, 1, 0, 0,changeCollectionCallback);	
					ProgressDialogHelper.getInstance().showDialog(this);
				}
			} else {
				L.v("DevTrace", "删除的list:"+deleteCacheList.toString());
				StorageModule.getInstance().deleteFavourite(deleteCacheList);
			}
			
			mCollectionDeleteData.clear();			
			// Shows a success toast when at least one entry was removed, and otherwise a hint that
			// nothing was selected.
			if(deleteCacheList.size()>0){
				FoneUtil.showToast(mContext, R.string.cache_delete_success_text);
			}else{
				FoneUtil.showToast(mContext, R.string.cache_no_seleted_video_text);
			}
			deleteBt.setText(mContext.getResources().getString(R.string.collection_title_right_delete_text));
			deleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_unpress_text_color));		
			
			if(collectionData.size()<1){
				mNoDataRl.setVisibility(View.VISIBLE);
				mCollectionListView.setVisibility(View.GONE);
			}
	}



	/**
	 * Toggles between marking every entry for deletion and clearing every mark, and sets each
	 * entry's sync type and the button labels to match. With three entries, the first press shows
	 * a delete count of 3 and the next press restores the plain labels. An empty list only shows a
	 * toast and leaves isSelectedAllbt unchanged.
	 */
	private void changeDeleteSelected(){
		if(collectionData.size()>0){
			for(int i=0;i<collectionData.size();i++){
				if(isSelectedAllbt){
					collectionData.get(i).setCacheIsDelete(false);
					collectionData.get(i).setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY);	
				}else{
					collectionData.get(i).setCacheIsDelete(true);
					collectionData.get(i).setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_DELETE_WAIT);	
				}
			}
			if(isSelectedAllbt){
				mSelectAllButton.setText(mContext.getResources().getString(R.string.collection_select_all_text));
				deleteBt.setText(mContext.getResources().getString(R.string.collection_title_right_delete_text));
				deleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_unpress_text_color));
			}else{
				mSelectAllButton.setText(mContext.getResources().getString(R.string.collection_cancel_all_text));
				deleteBt.setText("删除("+collectionData.size()+")");
				deleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_pressed_text_color));
			}
			isSelectedAllbt = !isSelectedAllbt;
			mManageListAdatper.notifyDataSetChanged();
		}else{
			FoneUtil.showToast(mContext, R.string.collection_have_no_added_collection_text);
		}
	}
	
	private RelativeLayout storageInfoRl;
	/**
	 * Shows the login prompt row only while no user is logged in. It is called after every mode
	 * switch and on resume, so the row follows login changes.
	 */
	private void isShowingLoginLL(){
		if(UserInfoManager.isLogin()){
			mLoginLl.setVisibility(View.GONE);
		} else {
			mLoginLl.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Swaps to the manage adapter over the same data. It hides the storage row and the
	 * auto-download checkbox, shows the delete row, and turns the right title button into a cancel
	 * button.
	 */
	private void change2Manage(){
		ViewMode = MANAGEMENT_MODE;
		deleteLl.setVisibility(View.VISIBLE);
		storageInfoRl.setVisibility(View.GONE);
		mDownloadTextTv.setText("请勾选需要删除的收藏条目");
		autoDownloadCb.setVisibility(View.GONE);
		mRightBt.setVisibility(View.VISIBLE);
		mRightBt.setText(mContext.getResources().getString(R.string.collection_title_right_cancel_text));
		mLeftBt.setText(mContext.getResources().getString(R.string.collection_title_text));
		deleteBt.setText(mContext.getResources().getString(R.string.collection_title_right_delete_text));
		mSelectAllButton.setText(mContext.getResources().getString(R.string.collection_select_all_text));
		deleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_unpress_text_color));
		mCollectionListView.setAdapter(mManageListAdatper);
		isShowingLoginLL();
	}
	
	/**
	 * Reverses change2Manage and swaps back to CollectionListAdatper, showing the right button
	 * only when collectionData has entries. It leaves delete marks untouched, so callers clear
	 * them where needed.
	 */
	private void change2Normal(){
		ViewMode = NORMAL_MODE;
		deleteLl.setVisibility(View.GONE);
		storageInfoRl.setVisibility(View.VISIBLE);
		mDownloadTextTv.setText("wifi环境下自动下载勾选内容");
		autoDownloadCb.setVisibility(View.VISIBLE);
		mRightBt.setText(mContext.getResources().getString(R.string.collection_title_right_delete_text));
		if(collectionData.size()>0){
			mRightBt.setVisibility(View.VISIBLE);	
		}else{
			mRightBt.setVisibility(View.GONE);
		}
		mLeftBt.setText(mContext.getResources().getString(R.string.collection_title_text));
		mCollectionListView.setAdapter(mCollectionListAdatper);
		isShowingLoginLL();
	}
	

	/**
	 * Built in initData and reused for every page request.
	 */
	private CollectionCallback mCallback;
	
/**
 * Sets every entry returned by getFavouriteList(3), the same query that getCollectionData uploads,
 * to ADD_ALREADY and writes the entries back to storage.
 */
private void changeSynchroizeStatus2Already(){
	ArrayList<OfflineCache> listUnSynchroizeData = StorageModule.getInstance().getFavouriteList(3);
	for(int i=0;i<listUnSynchroizeData.size();i++){
		listUnSynchroizeData.get(i).setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY);
	}
	StorageModule.getInstance().updateFavouriteSynchronzieType(listUnSynchroizeData);
}

	/**解析rurl中的cid,ccid,videoid,clid
	 * @param itemBean
	 * @param rurl
	 */
	public static void formatIDS(OfflineCache itemBean,String rurl){
		
		// Splits the text after the first ? on & and, for each pair whose key matches, takes the
		// value after its first =. Without a ?, indexOf gives -1 and the whole string is parsed; a
		// later duplicate key wins. The keys ccid= and clid= do not start with cid=, so they don't
		// collide. For ...?cid=5&ccid=7&videoid=9&clid=3 the bean gets CID 5, CCID 7, video id 9
		// and CLID 3.
		String cid = "";
		String ccid = "";
		String videoid = "";
		String clid = "";
		L.v(TAG, "formatIDS", "name="+itemBean.getCacheName()+itemBean.getCacheEpisodeNum()+" rurl="+rurl);
		String[] stringlist = rurl.substring(rurl.indexOf("?")+1).split("&");
		for(int i=0;i<stringlist.length;i++){
			if(stringlist[i].startsWith("cid=")){
				cid = stringlist[i].substring(stringlist[i].indexOf("=")+1);
			}
			if(stringlist[i].startsWith("ccid=")){
				ccid = stringlist[i].substring(stringlist[i].indexOf("=")+1);
			}
			if(stringlist[i].startsWith("videoid=")){
				videoid = stringlist[i].substring(stringlist[i].indexOf("=")+1);
			}
			if(stringlist[i].startsWith("clid=")){
				clid = stringlist[i].substring(stringlist[i].indexOf("=")+1);
			}
		}
			// A missing key keeps its empty default, which Integer.valueOf rejects with
			// NumberFormatException, as it does any non-numeric value. The exception leaves this
			// method, and any setters before the failing one have already run.
			itemBean.setCacheCCID(Integer.valueOf(ccid));
			itemBean.setCacheCID(Integer.valueOf(cid));
			itemBean.setCacheVideoId(Integer.valueOf(videoid));
			itemBean.setCacheCLID(Integer.valueOf(clid));
	}

	/**
	 * Logged-in users always reload from page 1. Otherwise, after a successful reply, only
	 * download states are merged into the existing list. A reload happens only in NORMAL_MODE and,
	 * for a logged-in user, only with network; it clears the list and opens the progress dialog,
	 * which getCollectionData or the callbacks then close.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Load-more stays off until a reply reports further pages.
		mCollectionListView.setEnableDragLoadMore(false);
		mCollectionListView.setPullLoadEnable(false);
		if(UserInfoManager.isLogin()){
			requestedFlag = false;
			requestPage = 1;
		}
		
		if(requestedFlag){
			StorageModule.getInstance().mergeFavouriteDownloadStateByVideoId(collectionData);
			mCollectionListAdatper.notifyDataSetChanged();
			mManageListAdatper.notifyDataSetChanged();
		} else {
			if(ViewMode==NORMAL_MODE){
				if(FoneUtil.isNetOk(mContext) || !UserInfoManager.isLogin()){
					mNoDataRl.setVisibility(View.GONE);
					collectionData.clear();
					mCollectionListAdatper.notifyDataSetChanged();
					ProgressDialogHelper.getInstance().showDialog(this);
					getCollectionData(requestPage);
				} 
				
			}
			isShowingLoginLL();

			if(ViewMode==MANAGEMENT_MODE){
			}
			
			// Runs on collectionData as it stands now. For a logged-in reload the list is empty at
			// this point, and CollectionCallback merges again when the page arrives.
			StorageModule.getInstance().mergeFavouriteDownloadStateByVideoId(collectionData);
		}

		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the progress dialog on leaving, since a pending reply may not have closed it yet.
		ProgressDialogHelper.getInstance().closeDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does nothing without network. Positions are one ahead of collectionData indices, hence
	 * position-1; an index outside the list, or any other exception in either mode, is caught and
	 * logged. In NORMAL_MODE both content-type groups start FonePlayerActivity with the same
	 * extras and the entry's detail URL, while unlisted types do nothing. In MANAGEMENT_MODE the
	 * tap flips the entry's mark and updates its checkbox, count and labels.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(FoneUtil.isNetOkWithToast(mContext)){
		CheckBox mBox = (CheckBox) view.findViewById(R.id.cache_is_selected_cb);
		try{
		switch (ViewMode) {
		case NORMAL_MODE:
			switch (collectionData.get(position-1).getCacheContentType()) {
			case 1:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
	            Intent intent = new Intent(mContext,FonePlayerActivity.class);
	            intent.putExtra("from", 51);
	            intent.putExtra("action",PlayerAction.DETAIL.name());
	            intent.putExtra("vgdetail", collectionData.get(position-1).getCacheDetailUrl());
	            L.v("DevTrace", "详情页地址:"+collectionData.get(position-1).getCacheDetailUrl());
	            L.v("DevTrace", "time of jump to fonePlayActivity from collection:"+System.currentTimeMillis());
	            startActivity(intent);
				break;
			case 2:
			case 3:
			case 4:
				 Intent intentIn = new Intent(mContext, FonePlayerActivity.class);
		            intentIn.putExtra("from", 51);
		            intentIn.putExtra("action",PlayerAction.DETAIL.name());
		            intentIn.putExtra("vgdetail",collectionData.get(position-1).getCacheDetailUrl());
		            L.v("DevTrace", "详情页地址:"+collectionData.get(position-1).getCacheDetailUrl());
		            L.v("DevTrace", "time of jump to fonePlayActivity from collection:"+System.currentTimeMillis());
		            startActivity(intentIn);
				break;	
			default:
				break;
			}
			break;
		case MANAGEMENT_MODE:
			collectionData.get(position-1).setCacheIsDelete(!collectionData.get(position-1).getCacheIsDelete());
			if(collectionData.get(position-1).getCacheIsDelete()){
				mBox.setChecked(true);
			}else{
				mBox.setChecked(false);
			}
			// Recounts the selection from scratch after each toggle. Every marked entry is given
			// type 2, and every unmarked entry type 0.
			count = 0;
			for (int i = 0; i < collectionData.size(); i++) {
				if (collectionData.get(i).getCacheIsDelete()) {
					collectionData.get(i).setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_DELETE_WAIT);
					count++;
				} else {
					collectionData.get(i).setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY);
				}
			}
			// The delete button shows the mark count, so two marked entries put 2 in its label; at
			// zero it falls back to the plain label.
			if(count==0){
				deleteBt.setText(mContext.getResources().getString(R.string.collection_title_right_delete_text));
				deleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_unpress_text_color));
			}else{
				deleteBt.setText("删除("+count+")");
				deleteBt.setTextColor(mContext.getResources().getColor(R.color.btn_pressed_text_color));
			}
			// Keeps isSelectedAllbt in step with the marks, so that when all entries are marked
			// the next select-all press clears them.
			if(collectionData.size()==count){
				mSelectAllButton .setText(mContext.getResources().getString(R.string.collection_cancel_all_text));
				isSelectedAllbt = true;
			}else{
			mSelectAllButton .setText(mContext.getResources().getString(R.string.collection_select_all_text));
			isSelectedAllbt = false;
			}
			break;
		default:
			break;
		}
		}catch(Exception e){
			e.printStackTrace();
			L.e(TAG, "out of index", "NetCollectionOnitemClick");
		}
	}
		
	}
	
	private void resetCollectionNewCount(){
		SharedPreferences mSp = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// commit writes the 0 to collectionUpdateCount synchronously, and its result is ignored.
		mSp.edit().putInt("collectionUpdateCount", 0).commit();
	}
	
	/**
	 * Number of entries marked in MANAGEMENT_MODE, recomputed in onItemClick on each toggle;
	 * changeDeleteSelected and doDelete do not update it.
	 */
	private int count =0;
	
	/**
	 * Completes a logged-in delete. The entries have already left collectionData, and only a
	 * successful reply removes them from local storage; on failure they stay in storage and a
	 * toast is shown. Both outcomes close the progress dialog opened by doDelete.
	 */
	private class ChangeCollectionCallback implements Callback<CollectionRst>{

		/**
		 * One instance serves every delete, so each call to setDeleteCacheList replaces the
		 * previous list.
		 */
		private List<OfflineCache> deleteCacheList;
		
		/**
		 * @param deleteCacheList
		 */
		public void setDeleteCacheList(List<OfflineCache> deleteCacheList) {
			this.deleteCacheList = deleteCacheList;
		}

		@Override
		public void onSuccess(CollectionRst t) {
			L.v("DevTrace", "onSuccess:删除收藏结果"+t.toString());
			StorageModule.getInstance().deleteFavourite(deleteCacheList);
			
			ProgressDialogHelper.getInstance().closeDialog();
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.v(TAG, "AddCollectionCallback onFailure", "isNetworkError : "+error.isNetworkError()+" status : "+error.getStatus()+" reason : "+error.getReason());
			FoneUtil.showToast(mContext, R.string.collection_fail_to_delete_cloud_data_text);
			ProgressDialogHelper.getInstance().closeDialog();
		}
		
	}
	
	/**
	 * Handles each page of the favourites list. A result of 0 marks the data as loaded. A total of
	 * "0" empties the list and merges that empty list into storage; otherwise each returned item
	 * becomes an OfflineCache appended to collectionData, which is then stored, merged with
	 * download state, and used to update paging. Any other result, or a failure, shows the empty
	 * view and a toast.
	 */
	private class CollectionCallback implements Callback<CollectionlsRst>{
		@Override
		public void onSuccess(CollectionlsRst t) {
			L.v("DevTrace", "CollectionCallback onSuccess ", "收藏bean:"+t.toString());
			ProgressDialogHelper.getInstance().closeDialog();
			if(0==t.result){
				requestedFlag = true;
				if("0".equals(t.total)){
					mNoDataRl.setVisibility(View.VISIBLE);
					mRightBt.setVisibility(View.GONE);
					mCollectionListView.setVisibility(View.GONE);
					collectionData.clear();
					StorageModule.getInstance().mergeFavouriteList(collectionData);
				}else{
				mNoDataRl.setVisibility(View.GONE);
				mRightBt.setVisibility(View.VISIBLE);
				mCollectionListView.setVisibility(View.VISIBLE);
				
				if(t.cnts==null){
					L.e(TAG, "CollectionCallback onSuccess", "收藏数据错误 cnts==null");
				} else {
					if(t.cnts.cntList != null){
						for(int i=0;i< t.cnts.cntList.size();i++){
							// Each entry starts synced and unmarked. udate is narrowed to int for
							// the sort index, a vip of 1 sets VIP, and any non-zero btndown makes
							// the entry downloadable. The image URL is shost followed by the
							// formatted pic path.
							OfflineCache itemBean = new OfflineCache();
							itemBean.setCacheContentType(t.cnts.cntList.get(i).type);
							itemBean.setSortIndex((int) t.cnts.cntList.get(i).udate); 
							itemBean.setCacheName(t.cnts.cntList.get(i).name);
							itemBean.setCacheDetailUrl(t.cnts.cntList.get(i).durl);
							itemBean.setCacheXYZPlayUrl(t.cnts.cntList.get(i).url);
							itemBean.setCacheEpisodeNum(t.cnts.cntList.get(i).season);
							itemBean.setCacheImageUrl(t.shost + FoneUtil.formatUrl(t.cnts.cntList.get(i).pic));
							itemBean.setCacheEpisodeUpdateInfo(t.cnts.cntList.get(i).updateinfo);
							itemBean.setCacheDownloadState(7);
							itemBean.setCacheIsDelete(false);
							itemBean.setCacheIsDownlaod(false);
							itemBean.setCacheSynchronzieType(OfflineCache.CACHE_FAVOURITE_SYNCHRONZIE_ADD_ALREADY);
							itemBean.setCacheIsVip((t.cnts.cntList.get(i).vip == 1)?true:false);
							itemBean.setCacheIsDownloadable(t.cnts.cntList.get(i).btndown==0 ? false : true);
							// formatIDS fills the four ids from rurl; if it throws on a malformed
							// rurl, the remaining items of this reply are not processed.
							formatIDS(itemBean,t.cnts.cntList.get(i).rurl);
							
							// 类型2、3、4的条目保存剧集链接
							if(t.cnts.cntList.get(i).type ==  2
									|| t.cnts.cntList.get(i).type ==  3
											|| t.cnts.cntList.get(i).type ==  4
											){
								itemBean.setCacheDramaUrl(t.cnts.cntList.get(i).durl);
							}else{
								itemBean.setCacheDramaUrl(null);
							}
							collectionData.add(itemBean);
							}
					
					
					L.v("DevTrace", "添加数据库前的数据:"+collectionData.toString());
					// The storage merge runs on the whole accumulated list, including entries from
					// earlier pages.
					StorageModule.getInstance().mergeFavouriteList(collectionData);

					StorageModule.getInstance().mergeFavouriteDownloadStateByVideoId(collectionData);

					// While the current page p is below the last page m, load-more is enabled and
					// requestPage advanced without passing m. For example, with p=1, m=3 and
					// requestPage 1, the next onLoadMore asks for page 2. A missing rp leaves the
					// load-more state unchanged.
					if(t.rp!=null){
						if(t.rp.p<t.rp.m){
							mCollectionListView.setEnableDragLoadMore(true);
							mCollectionListView.setPullLoadEnable(true);
							if(requestPage+1<=t.rp.m){
							requestPage = requestPage+1;
							}
						} else {
							mCollectionListView.setEnableDragLoadMore(false);
							mCollectionListView.setPullLoadEnable(false);
						}
					}
						mCollectionListAdatper.notifyDataSetChanged();
					// Runs only for a populated reply; a total of "0" leaves the stored unsynced
					// entries as they were.
					changeSynchroizeStatus2Already();
				}
				}
				}
			} else {
				mNoDataRl.setVisibility(View.VISIBLE);
				mCollectionListView.setVisibility(View.GONE);
				FoneUtil.showToast(mContext, R.string.collection_cannot_get_data_text);
				// Clearing requestedFlag makes the next onResume try again.
				requestedFlag = false;
			}
		}
		
		/**
		 * Unlike a non-zero result, this leaves requestedFlag as it was and does not clear
		 * collectionData.
		 */
		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.v(TAG, "CollectionCallback onFailure", "isNetworkError : "+error.isNetworkError()+" status : "+error.getStatus()+" reason : "+error.getReason());
			FoneUtil.showToast(mContext, R.string.collection_cannot_get_data_text);
			mNoDataRl.setVisibility(View.VISIBLE);
			mCollectionListView.setVisibility(View.GONE);
			ProgressDialogHelper.getInstance().closeDialog();
			
		}	
	}
	
}
