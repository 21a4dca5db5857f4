/*
 * Shows local videos on four ViewPager pages with sliding tabs: by name, by time, a private
 * library and folders. Fragments post MSG_* codes to mHandler, which asks StorageModule to scan,
 * list, move files into or out of the private library, or delete them. The lists are filled only
 * in onEventMainThread, which receives Message events through EventBus, refills the shared lists
 * in place and tells the fragments to redraw. The name and time pages share one mVideos list and
 * re-sort it whenever either page is selected. onCreate must build mHandler before initView,
 * because initView hands it to every fragment.
 */
package com.evraren.player.activity.local;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseFragmentActivity;
import com.evraren.player.activity.local.adapter.LocalMediaPagerAdapter;
import com.evraren.player.entity.MediaFile;
import com.evraren.player.entity.MediaFolder;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.SystemUtil;
import com.evraren.player.view.CustomDialog;
import com.evraren.player.view.LocalViewPager;
import com.evraren.player.view.PagerSlidingTab;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/** 个人中心本地视频界面**/
@SuppressLint("HandlerLeak")
public class LocalActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Log tag for every L.i call in this class.
	 */
	private String TAG = "LocalActivity";
	/**
	 * Application context, used for toasts and screen measurements; the scan dialog is built with
	 * the activity instead.
	 */
	private Context mContext;
	
	//title
    private Button leftBt,rightBt;
    private TextView titleTextView;
    private View titleView;
    private Dialog mProgressDialog;
    
	/**
	 * Values of msg.what handled by mHandler. For MSG_SCROLL_VIEW_PAGER, arg1 is the target page,
	 * arg2 is a media position or -1, and obj is the source page as an Integer.
	 */
	public static final int MSG_GET_MEDIA = 0;
	public static final int MSG_GET_ALL_MEDIA = 1;
	public static final int MSG_GET_MEDIA_FOLDER = 2;
	public static final int MSG_GET_MEDIA_FOLDER_FILE = 3;
	public static final int MSG_GET_PRIVATE_MEDIA = 4;
	public static final int MSG_SCROLL_VIEW_PAGER = 5;
	public static final int MSG_ENCRYPT_MEDIA = 6;
	public static final int MSG_DECODE_MEDIA = 7;
	public static final int MSG_DECODE_ALL_MEDIA = 8;
	public static final int MSG_DELETE_MEDIA = 9;
		
	/**
	 * Page ids match the order in which initView adds the fragments to mPagerViews, so they also
	 * serve as ViewPager item indexes.
	 */
	public static final int PAGE_MEDIA_NAME = 0;
	public static final int PAGE_MEDIA_TIME = 1;
	public static final int PAGE_PRIVATE_MEDIAS = 2;
	public static final int PAGE_FOLDER = 3;

	//排序方式：0/1 按名称，2/3 按时间
	private int NameSortType = SortListUtil.SORT_NAME_ASC;
	/**
	 * Sort order used for the time page; ClickTab flips it between SORT_DATE_ASC and
	 * SORT_DATE_DESC.
	 */
	private int TimeSortType = SortListUtil.SORT_DATE_ASC;
	/**
	 * The private list starts newest-first, unlike the two public pages, which start ascending.
	 */
	public int PrivateTimeSortType = SortListUtil.SORT_DATE_DESC;
	
	/**
	 * Static, so it is shared by all instances. It is set in onPageSelected and onResume, and the
	 * sorting, tab-click and back-key logic read it.
	 */
	public  static int mCurrentPageID = PAGE_MEDIA_NAME;
    
	/**
	 * Set when the private page is selected and cleared on the name page; selecting the time page
	 * while it is set calls the private fragment's initData.
	 */
	private boolean hasEnterPrivateView;
	/**
	 * One-shot flag set by MSG_SCROLL_VIEW_PAGER and consumed by the next onPageSelected for
	 * PAGE_FOLDER, so that call does not reset the folder page to FOLDER_MODE.
	 */
	private boolean isFolderFileType;
	
	/**
	 * These lists are handed to the fragments in initView; later refills use clear and addAll, so
	 * the same list objects stay in place.
	 */
	private List<MediaFile> mPrivateVideos;
	private List<MediaFile> mVideos;
	
	private List<MediaFolder> mFolders;
	private List<MediaFile> mFolderFiles;
		
	private Handler mHandler;
	
    private PagerSlidingTab mLocalTabs;
    private	LocalViewPager mViewPager;
	private LocalMediaFragment mNameFragment,mTimeFragment;
	private LocalPrivateMediaFragment mPrivateFragment;
	private LocalFolderFragment mFolderFragment;
	/**
	 * The order of this list defines which page id each fragment answers to.
	 */
	private List<Fragment> mPagerViews;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_local_video_view);
		mContext = getApplicationContext();
		// Must run before initView, which passes mHandler to the fragments; reversing the calls
		// would give them a null handler.
		initHandler();
		initView();
	}

	//初始化handler
	private void initHandler() {
		// Registers for the Message events that onEventMainThread receives; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// Created on the main thread, so handleMessage also runs there, alongside the view work in
		// each case.
		mHandler = new Handler() {
			@Override
			public synchronized void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_GET_ALL_MEDIA:  //扫描全部存储
					// A full scan is started only when storage is mounted; otherwise the user gets
					// a toast and nothing is requested.
					if(SystemUtil.getInstance().isStorageMounted()){
						StorageModule.getInstance().scanningAllStorage();				
					}else{
						FoneUtil.showToast(mContext, R.string.no_sdcard_mounted_text);					
					}
					break;
				case MSG_GET_MEDIA:
					StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_NORMAL_VIDEO);
					break;
				case MSG_GET_MEDIA_FOLDER:
					StorageModule.getInstance().getVideoFolderList();
					break;
				case MSG_GET_MEDIA_FOLDER_FILE:
					// The folder path travels in msg.obj as a String.
					String path = (String) msg.obj;
					L.i(TAG, "Folder path:"+path);
					StorageModule.getInstance().getVideoFileListByFolderPath(path);
					break;
				case MSG_GET_PRIVATE_MEDIA:
					StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_ENCRYPT_VIDEO);
					break;	
				case MSG_SCROLL_VIEW_PAGER:
					mViewPager.setcanScroll(true);
					mViewPager.setOnTouchListener(null);
					int PageId = msg.arg1;//目标页面id
					int EncryptPosition = msg.arg2;//视频position
					int fromPageId = (Integer) msg.obj;// 来源页面id
					
					// -1 means no media is waiting to be encrypted; any other value is stored on
					// the private fragment together with the source page.
					if (EncryptPosition != -1) {
						   LocalActivity.this.mPrivateFragment.shouldScrollBcakPage = true;
						   LocalActivity.this.mPrivateFragment.shouldEncrptyMedia = true;
						   LocalActivity.this.mPrivateFragment.mEncrptyMediaPosition = EncryptPosition;
						   LocalActivity.this.mPrivateFragment.mFromPageId = fromPageId;//页面
					  } 
					   // Leaving the folder page while it lists files (FOLDER_FILE_MODE) brings the
					   // tabs and title back. Entering it in that mode hides them and sets
					   // isFolderFileType, so onPageSelected keeps file mode instead of resetting
					   // it.
					   if(fromPageId == PAGE_FOLDER && mFolderFragment.MODE_TYPE == LocalFolderFragment.FOLDER_FILE_MODE){
						    mLocalTabs.setVisibility(View.VISIBLE);
							titleView.setVisibility(View.VISIBLE);
					
					  }else if(PageId ==PAGE_FOLDER && mFolderFragment.MODE_TYPE == LocalFolderFragment.FOLDER_FILE_MODE){
							 mLocalTabs.setVisibility(View.GONE);
							 titleView.setVisibility(View.GONE);
							 isFolderFileType = true;
					   }
						
					// Changing the page triggers the page-change listener, which runs the per-page
					// setup in onPageSelected.
					LocalActivity.this.mViewPager.setCurrentItem(PageId);
					break;	
				case MSG_ENCRYPT_MEDIA:				
					int EncryptPageId = msg.arg1;//当前页面id
					int EncryMediaPosition = msg.arg2;//当前视频对应position
					MediaFile mediaFile = null;
					
					// The page decides which list the position indexes. The private page, or any
					// other id, leaves mediaFile null, and the case then does nothing.
					if(EncryptPageId ==PAGE_MEDIA_NAME||EncryptPageId ==PAGE_MEDIA_TIME){
						mediaFile = mVideos.get(EncryMediaPosition);     
					 }else if(EncryptPageId ==PAGE_FOLDER){
						mediaFile = mFolderFiles.get(EncryMediaPosition);
					 }
					
					if(mediaFile!=null){
						 L.i(TAG, "mediaFile:"+mediaFile.getMediaFileNameSuffix()+ "  id:"+mediaFile.getMediaFileId());
						 // A return value of 1 counts as success; any other value shows the
						 // failure toast and changes no list.
						 int isSuccess = StorageModule.getInstance().addEncryptFileByFileId(mediaFile.getMediaFileId());
						 if(isSuccess == 1){
							  Toast.makeText(mContext, "该视频已经放入私人库", Toast.LENGTH_SHORT).show();				  
						      if(EncryptPageId ==PAGE_FOLDER){ //如果是文件夹中的文件，需要重新刷新该文件夹下的列表
						    	  // The file is removed from the local folder list and redrawn at
						    	  // once, and a fresh folder list is also requested because the
						    	  // folder's contents changed.
						    	  mFolderFiles.remove(EncryMediaPosition);
						    	  mFolderFragment.notifyData(LocalFolderFragment.FOLDER_FILE_MODE);
						    	  StorageModule.getInstance().getVideoFolderList();	
						    }
							// The file moved from the normal set to the encrypted set, so both
							// lists are requested again.
							StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_NORMAL_VIDEO);
							StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_ENCRYPT_VIDEO);

							}else{
								Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
							}
						}
					
					break;
				case MSG_DECODE_MEDIA:
					int  position = msg.arg1;
					// arg1 is an index into mPrivateVideos as the private page currently shows it.
					if(mPrivateVideos!=null){
					       long fileId = mPrivateVideos.get(position).getMediaFileId();
						       int result = StorageModule.getInstance().deleteEncryptFileByFileId(fileId);
						       if(result ==1){
									Toast.makeText(mContext, "该视频已经移除私人库", Toast.LENGTH_SHORT).show();		
									StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_ENCRYPT_VIDEO);
									StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_NORMAL_VIDEO);	
									// Removing a file from the private library returns it to the
									// normal lists and folders, so all three are requested again.
									StorageModule.getInstance().getVideoFolderList();	
								}else{
									Toast.makeText(mContext, "操作失败", Toast.LENGTH_SHORT).show();
								}
							 }
					break;
				case MSG_DECODE_ALL_MEDIA:
					// Each private file is removed in turn and the results are only logged. The
					// three lists are requested once after the loop, even if some removals failed.
					if(mPrivateVideos!=null&&mPrivateVideos.size()>0){
						for(MediaFile file:mPrivateVideos){
						       long fileId = file.getMediaFileId();
						       int result = StorageModule.getInstance().deleteEncryptFileByFileId(fileId);
						       L.i(TAG, "mediaFile result:"+result+"  file name:"+file.getMediaFileNameSuffix());
							 }
						StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_ENCRYPT_VIDEO);	
						StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_NORMAL_VIDEO);
						StorageModule.getInstance().getVideoFolderList();	
					}
					break;
				case MSG_DELETE_MEDIA: 
					int MediaPosition = msg.arg1;
					int DeletePageId= msg.arg2;
					// Deleting is refused with a toast when storage is not mounted.
					if(SystemUtil.getInstance().isStorageMounted()){
					    deleteMedia(MediaPosition,DeletePageId);
					}else{
						FoneUtil.showToast(mContext, R.string.no_sdcard_mounted_text);					
					}
					break;
				}
			}
		};
	}
	

	/**
	 * Deletes the file at position in the list that PageId selects. When the deletion returns 1,
	 * it removes the entry locally and requests fresh lists; any other result is only logged and
	 * the list stays as it was. The private case does not redraw the fragment directly; it relies
	 * on the requested encrypted list arriving in onEventMainThread. Name and time share mVideos,
	 * so both fragments are notified after a removal.
	 */
	public void deleteMedia(int position,int PageId){
		 String DeleteMediapath;
		 int result;
		   switch (PageId) {
		case PAGE_MEDIA_NAME:
		case PAGE_MEDIA_TIME: 
			DeleteMediapath = mVideos.get(position).getMediaFilePath();
			result = StorageModule.getInstance().deleteFileByFilePath(DeleteMediapath);
			if(result==1){
			   mVideos.remove(position);
			   mNameFragment.notifyData();
			   mTimeFragment.notifyData();
			   StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_NORMAL_VIDEO);
			   StorageModule.getInstance().getVideoFolderList();	
			}
			L.i(TAG, "PAGE_MEDIA_NAME result:"+result);	
			break;
		case PAGE_PRIVATE_MEDIAS:
			DeleteMediapath = mPrivateVideos.get(position).getMediaFilePath();
			result = StorageModule.getInstance().deleteFileByFilePath(DeleteMediapath);
			if(result==1){
			   mPrivateVideos.remove(position);
			   StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_ENCRYPT_VIDEO);		
			 
				}
			L.i(TAG, "PAGE_PRIVATE_MEDIAS result:"+result);
			break;
		case PAGE_FOLDER:
			DeleteMediapath = mFolderFiles.get(position).getMediaFilePath();
			 result = StorageModule.getInstance().deleteFileByFilePath(DeleteMediapath);
			if(result==1){
			   mFolderFiles.remove(position);
			   mFolderFragment.notifyData(LocalFolderFragment.FOLDER_FILE_MODE);
			   StorageModule.getInstance().getVideoFolderList();	
			   StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_NORMAL_VIDEO);
			}
			L.i(TAG, "PAGE_FOLDER result:"+result);
			break;
		}		
	}
	
	
	/**
	 * Receives StorageModule's Message events on the main thread, as the EventBus method name
	 * asks. It drives the scan dialog and replaces the contents of each list with the received
	 * data.
	 */
	public void onEventMainThread(Message msg) {
		L.i(TAG, "msg.what:"+msg.what);
		switch (msg.what) {
			case StorageModule.MSG_ACTION_SCANNER_STARTED:
				L.i(TAG, " 扫描文件开始....");
				// A scan start replaces any dialog already shown; a stopped or finished scan
				// dismisses it.
				showScanProgressDialog();
				break;			
			case StorageModule.MSG_ACTION_SCANNER_PROCESSING:
				L.i(TAG, " 扫描全盘文件进行中....");
				break;	
			case StorageModule.MSG_ACTION_SCANNER_STOPPED:
				dismissScanProgressDialog();
				L.i(TAG, "扫描全盘文件停止 （没有执行完就停止）");
				break;	
			case StorageModule.MSG_ACTION_SCANNER_FINISHED:
				dismissScanProgressDialog();
				// After a finished scan, the normal file list and the folder list are requested so
				// the pages show the new results.
				StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_NORMAL_VIDEO);
				StorageModule.getInstance().getVideoFolderList();
				break;
			case StorageModule.MSG_NORMAL_FOLDER_LIST_SUCCESS:
				 Bundle folderBundle = msg.getData();
				 ArrayList<MediaFolder> mMediaFolderList = folderBundle.getParcelableArrayList("media_folder_list");
				 // The list is cleared and refilled instead of replaced, keeping the object the
				 // folder fragment was given.
				 mFolders.clear();
				 mFolders.addAll(mMediaFolderList);
				 mFolderFragment.notifyData(LocalFolderFragment.FOLDER_MODE);
				 L.i(TAG, "mMediaFolderList.size:"+mMediaFolderList.size());
				 break;
			case StorageModule.MSG_NORMAL_FILE_LIST_SUCCESS:
				 L.i(TAG, "普通文件全部列表返回成功");
				 Bundle VideoBundle = msg.getData();
					if(VideoBundle!=null){
					      ArrayList<MediaFile> mMediaFileList = VideoBundle.getParcelableArrayList("media_file_list");
					      mVideos.clear();
						  mVideos.addAll(mMediaFileList);	
						  L.i(TAG, "mVideos.size:"+mVideos.size());
						  // The new list is sorted with the order of the page being shown; on the
						  // private or folder page it keeps the order it arrived in.
						  if(mCurrentPageID == PAGE_MEDIA_NAME){
							  SortListUtil.sortList(mVideos,NameSortType,false);
						  } else if(mCurrentPageID == PAGE_MEDIA_TIME){
							  SortListUtil.sortList(mVideos,TimeSortType,false);
						  }

						  // With no videos the delete button is made inert and grey; a non-empty
						  // list re-enables it with the delete colour.
						  if(mVideos.size()==0){//如果列表0，把删除按钮去掉
							    rightBt.setOnClickListener(null);
							    rightBt.setClickable(false);
							    rightBt.setText("删除");
							    rightBt.setTextColor(Color.GRAY);
						    }else{
							  rightBt.setOnClickListener(this);
							  rightBt.setClickable(true);
							  rightBt.setTextColor(getResources().getColor(R.color.local_btn_delete_color));
						}
							  // Both fragments are notified because they share mVideos.
							  mNameFragment.notifyData();	
							  mTimeFragment.notifyData();
						  }
				 break;
			case StorageModule.MSG_FOLDER_FILE_LIST_SUCCESS:
				 ArrayList<MediaFile> mMediaFolderFileList = msg.getData().getParcelableArrayList("media_file_list");
				 mFolderFiles.clear();
				 mFolderFiles.addAll(mMediaFolderFileList);
				 // Files inside a folder are always sorted with SORT_NAME_ASC, whatever the pages' sort
				 // choices are.
				 SortListUtil.sortList(mFolderFiles, SortListUtil.SORT_NAME_ASC, false);
				 L.i(TAG, "mFolderFiles size:"+mFolderFiles.size());
				 mFolderFragment.notifyData(LocalFolderFragment.FOLDER_FILE_MODE);
				 break;
			case StorageModule.MSG_ENCRYPT_FILE_LIST_SUCCESS:
				  ArrayList<MediaFile> privateFileList = msg.getData().getParcelableArrayList("media_file_list");
				  mPrivateVideos.clear();
				  mPrivateVideos.addAll(privateFileList);
				  // The private list is always sorted with PrivateTimeSortType, so a refresh keeps
				  // the order the user last chose on that page.
				  SortListUtil.sortEncryptList(mPrivateVideos,PrivateTimeSortType);			  
				  L.i(TAG, "mPrivateVideos size:"+mPrivateVideos.size());
				  // The fragment receives the new count along with the refresh.
				  mPrivateFragment.notifyData(mPrivateVideos.size());
				 break;
			}
		}
	
	
	/**
	 * Creates the shared lists and the four fragments, gives each fragment its data and mHandler,
	 * and binds the ViewPager and tabs. The name and time fragments receive the same mVideos
	 * object.
	 */
	private void initView(){
		//title	
		initTitleView();
		// mVideos is kept if it already exists; the other three lists are always recreated.
		if(mVideos==null){
			mVideos = new ArrayList<MediaFile>();
		}		
		mPrivateVideos = new ArrayList<MediaFile>();
		mFolders = new ArrayList<MediaFolder>();
		mFolderFiles = new ArrayList<MediaFile>();
		
		mViewPager = (LocalViewPager) findViewById(R.id.vp_local_video_file);
		mNameFragment = new LocalMediaFragment();
		mTimeFragment = new LocalMediaFragment();

		mNameFragment.setVideos(mVideos);
		mTimeFragment.setVideos(mVideos);


		mNameFragment.setHandler(mHandler);
		mTimeFragment.setHandler(mHandler);
		
		mPrivateFragment = new LocalPrivateMediaFragment();
		mPrivateFragment.setPrivateVideos(mPrivateVideos);
		mPrivateFragment.setLocativity(this);
		mPrivateFragment.setHandler(mHandler);
		

		mFolderFragment = new LocalFolderFragment();
		mFolderFragment.setFolderList(mFolders, mFolderFiles);
		mFolderFragment.setHandler(mHandler);
		// When the folder page opens a folder's files, showMedias hides the tabs and title and
		// locks paging: setcanScroll(false) plus a touch listener that returns true and so
		// consumes every touch. showFolders undoes this and highlights tab 3, which is
		// PAGE_FOLDER.
		mFolderFragment.setIFolderClickListener(new LocalFolderFragment.IFolderClickListener() {
			
			@Override
			public void showMedias() {
				mLocalTabs.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);	
				mViewPager.setcanScroll(false);
				mViewPager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
			}
			
			@Override
			public void showFolders() {
				mViewPager.setcanScroll(true);
				mLocalTabs.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				mLocalTabs.setCurrentPostion(3);	
				mViewPager.setOnTouchListener(null);	
			}
		});
				
		mPagerViews = new ArrayList<Fragment>();
		mPagerViews.add(mNameFragment);
		mPagerViews.add(mTimeFragment);
		mPagerViews.add(mPrivateFragment);
		mPagerViews.add(mFolderFragment);
	
		LocalMediaPagerAdapter pagerAdapter = new LocalMediaPagerAdapter(getSupportFragmentManager(),mPagerViews);
		mViewPager.setAdapter(pagerAdapter);
		
		// Tab side padding is (screen width − 14 × 15dp) / 8. For example, a 1080px screen where
		// 15dp is 45px gives (1080 − 630) / 8 = 56px, after integer division.
		mLocalTabs.setTabPaddingLeftRight((ScreenUtil.getScreenWidthPix(mContext) - ScreenUtil.dp2px(15)*14)/8);

		mLocalTabs.setTypeface(null, 0);		
		PageChangeListener listener = new PageChangeListener();
		mLocalTabs.setOnPageChangeListener(listener);
		mLocalTabs.setViewPager(mViewPager);
		
		// A 2dp gap between pages, converted to pixels for the current density.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		mViewPager.setPageMargin(pageMargin);
	}


	
	/**
	 * Binds the title bar's back and delete buttons, hides the title text and styles the sliding
	 * tabs; ClickTab adds sorting on repeated tab taps.
	 */
	private void initTitleView() {
		titleView = findViewById(R.id.common_title_rl);
		leftBt = (Button) findViewById(R.id.common_title_left_bt);
		rightBt = (Button) findViewById(R.id.common_title_right_bt);
		titleTextView = (TextView) findViewById(R.id.common_title_text_tv);
		leftBt.setOnClickListener(this);
		rightBt.setOnClickListener(this);
		
		/** 这个页面删除按钮显示 */
		String LocalVideo = getResources().getString(R.string.local_title_back);
		String LocalDelete = getResources().getString(R.string.local_title_delete);
		leftBt.setText(LocalVideo);
		rightBt.setText(LocalDelete);

		titleTextView.setVisibility(View.GONE);
		rightBt.setOnClickListener(this);
		leftBt.setOnClickListener(this);
		
		mLocalTabs = (PagerSlidingTab) findViewById(R.id.local_tabs);
		mLocalTabs.setTextSize(ScreenUtil.dp2px(15));//字体大小  
		mLocalTabs.setTextColorResource(R.color.tab_unselect_color);//字体颜色 
		mLocalTabs.setTextSelectedColorResource(R.color.tab_select_color);//当前页面字体颜色
		mLocalTabs.setIndicatorColorResource(R.color.tab_select_color);//下面字体的底部背景
		mLocalTabs.setIndicatorHeight(3);
		mLocalTabs.setUnderlineColorResource(R.color.tab_select_color);//标题的底部线条颜色
		mLocalTabs.setUnderlineHeight(1);//标题的下划线高度
		mLocalTabs.setDividerColor(0);//分割线的颜色
		// Tapping the tab of the page already shown flips that page's sort order, re-sorts and
		// redraws. Example: on the name page with SORT_NAME_ASC, a tap sets SORT_NAME_DESC; a
		// second tap restores ascending. The private page flips only when it has videos.
		mLocalTabs.setTabsClickListener(new PagerSlidingTab.ITabsClickListener() {

			@Override
			public void ClickTab() {
			   int pageID =	mLocalTabs.getPageID();
			   L.i(TAG, "pageid:"+pageID);
			   L.i(TAG, "mcurrentId:"+mCurrentPageID);
                 if(pageID==PAGE_MEDIA_NAME &&mCurrentPageID==PAGE_MEDIA_NAME){
			   if(NameSortType==SortListUtil.SORT_NAME_ASC){
				   NameSortType = SortListUtil.SORT_NAME_DESC;
			   } else if(NameSortType==SortListUtil.SORT_NAME_DESC){
				   NameSortType = SortListUtil.SORT_NAME_ASC;
			    }
					// The re-sort acts on the shared mVideos, so the time page's fragment also
					// sees this order until its own page re-sorts it.
					SortListUtil.sortList(mVideos,NameSortType,false);
					mNameFragment.notifyData();	  
		    	}	
                  
                else if( pageID==PAGE_MEDIA_TIME&&  mCurrentPageID ==PAGE_MEDIA_TIME ){
				    		    if(TimeSortType==SortListUtil.SORT_DATE_ASC){
							     TimeSortType = SortListUtil.SORT_DATE_DESC;
						      }else if(TimeSortType==SortListUtil.SORT_DATE_DESC){
							     TimeSortType = SortListUtil.SORT_DATE_ASC;
						      }
						SortListUtil.sortList(mVideos,TimeSortType,false);
						mTimeFragment.notifyData();
			    		}
                
                else if( pageID==PAGE_PRIVATE_MEDIAS&&mCurrentPageID==PAGE_PRIVATE_MEDIAS){
                	if(mPrivateVideos.size()>0){
				         if(PrivateTimeSortType==SortListUtil.SORT_DATE_ASC){
					           PrivateTimeSortType = SortListUtil.SORT_DATE_DESC;
				          }else if(PrivateTimeSortType==SortListUtil.SORT_DATE_DESC){
					           PrivateTimeSortType = SortListUtil.SORT_DATE_ASC;
				        }
				       SortListUtil.sortEncryptList(mPrivateVideos,PrivateTimeSortType);
					   mPrivateFragment.notifyData(mPrivateVideos.size());
				    	}	
                }			
		     } 
		});   
	}
	
	/**
	 * The back button finishes the activity. The delete button toggles delete mode on the name or
	 * time fragment and swaps its label between delete and cancel; on the other pages the button
	 * is hidden.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.common_title_left_bt:
			finish();
			break;
		case R.id.common_title_right_bt:
		   if(mViewPager.getCurrentItem() == PAGE_MEDIA_NAME){
			   if(mNameFragment.getDeleted()){
				   mNameFragment.setDeleted(false);
					rightBt.setText("删除");
			    }else{
				   mNameFragment.setDeleted(true);
					rightBt.setText("取消");
			    }
		   }else if(mViewPager.getCurrentItem() == PAGE_MEDIA_TIME){
			   if(mTimeFragment.getDeleted()){
				   mTimeFragment.setDeleted(false);
					rightBt.setText("删除");
			    }else{
				   mTimeFragment.setDeleted(true);
					rightBt.setText("取消");
			    }
		   }
			break;
		default:
			break;
		}
	}
	
	
	 /**
	  * Back first leaves a page-local mode: delete mode on the name and time pages, the keyboard
	  * on the private page, or the file listing on the folder page. It returns true to consume the
	  * key in those cases; otherwise the default handling runs.
	  */
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK://点击返回键
			switch (mCurrentPageID) {
			case PAGE_MEDIA_NAME://视频名称
			   if(mNameFragment!=null){
				   if(mNameFragment.getDeleted()){
					   mNameFragment.setDeleted(false);
					   rightBt.setText("删除");
					   return true;
				    }
				}
		      break;
			case PAGE_MEDIA_TIME:
				if(mTimeFragment!=null){
					if(mTimeFragment.getDeleted()){
						mTimeFragment.setDeleted(false);
						rightBt.setText("删除");
						   return true;
					    }
				    }				
				break;
			case PAGE_PRIVATE_MEDIAS:
				  if(mPrivateFragment!=null){
					  if(mPrivateFragment.getKeyBoardisVisible()){
						  mPrivateFragment.hideKeyBoardView();
						  return true;
					  }	
				  }
				break;
			case PAGE_FOLDER:
				  if(mFolderFragment!=null){
					  if(mFolderFragment.MODE_TYPE == LocalFolderFragment.FOLDER_FILE_MODE){
						  // Switching to FOLDER_MODE returns the folder page to its folder list
						  // instead of leaving the activity.
						  mFolderFragment.changeModeType(LocalFolderFragment.FOLDER_MODE);
						  return true;
					  }	
				  }
				break;
			}
		  break;	
		}			
		    return super.onKeyDown(keyCode, event);
	     }
	
	
	/**显示进度框**/
	public void showScanProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = new CustomDialog(this);
		View view = getLayoutInflater().inflate(R.layout.scan_media_dialog_view, new CustomDialog.CustomLayout(mContext));
		mProgressDialog.setContentView(view, new  android.view.ViewGroup.LayoutParams((int)(ScreenUtil.getScreenWidthPix(mContext)*0.8),(int)(ScreenUtil.getScreenWidthPix(mContext)*0.3)));
	    mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				StorageModule.getInstance().cancelScanning();
			}
		});

	}

	/** 取消进度框 **/
	public void dismissScanProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}  
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mCurrentPageID = mViewPager.getCurrentItem();
				if(mVideos==null){
	    		   mVideos = new ArrayList<MediaFile>();
	    	   }	
	       }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		dismissScanProgressDialog();
		
	}

	/**
	 * Keeps per-page state in step with the pager: the delete button, sort order, private-fragment
	 * flags and paging lock.
	 */
	private class PageChangeListener implements  ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			 L.i(TAG, "onPageScrollStateChanged state:"+state);
			  if(state == ViewPager.SCROLL_STATE_IDLE && mFolderFragment.MODE_TYPE == LocalFolderFragment.FOLDER_FILE_MODE
				&&	mViewPager.getCurrentItem()==PAGE_FOLDER){
				  mViewPager.setcanScroll(false);
				  mViewPager.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
			  }
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		     L.i(TAG, "onPageScrolled position:"+position);
		}

		@Override
		public void onPageSelected(int PageID) {
			L.i(TAG, "onPageSelected: pageid:"+PageID);
			switch (PageID) {
			case PAGE_MEDIA_NAME:
				rightBt.setVisibility(View.VISIBLE);
				mNameFragment.setDeleted(false);
				rightBt.setText("删除");
				SortListUtil.sortList(mVideos,NameSortType,false);
				mNameFragment.notifyData();	  
				mPrivateFragment.shouldEncrptyMedia = false;
				mPrivateFragment.shouldScrollBcakPage = false;
				mCurrentPageID = PageID;
				hasEnterPrivateView =false;
			  break;
			case PAGE_MEDIA_TIME:			     			
				rightBt.setVisibility(View.VISIBLE);
				mTimeFragment.setDeleted(false);
				rightBt.setText("删除");
			    SortListUtil.sortList(mVideos,TimeSortType,false);
				mTimeFragment.notifyData();		
				mPrivateFragment.shouldEncrptyMedia = false;
				mPrivateFragment.shouldScrollBcakPage = false;
				mCurrentPageID = PageID;
				if(hasEnterPrivateView){
					mPrivateFragment.initData();
				}
			break;
			case PAGE_PRIVATE_MEDIAS:
				rightBt.setVisibility(View.GONE);
				mPrivateFragment.initData();
				hasEnterPrivateView =true;
				StorageModule.getInstance().getVideoFileList(StorageModule.LIST_TYPE_FILE_ENCRYPT_VIDEO);
				mCurrentPageID = PageID;
			   break;
			case PAGE_FOLDER:
				  mPrivateFragment.initData();
				 rightBt.setVisibility(View.GONE);
				 mPrivateFragment.shouldEncrptyMedia = false;
				 mPrivateFragment.shouldScrollBcakPage = false;
				 mCurrentPageID = PageID;
				  if(!isFolderFileType){
					  mFolderFragment.changeModeType(LocalFolderFragment.FOLDER_MODE);
				   }else{
					   // The flag is cleared here so only the selection triggered by
					   // MSG_SCROLL_VIEW_PAGER keeps file mode.
					   isFolderFileType =false;
				   }
				break;
			}
		}
	
	}
	
}
