/*
 * Adapter that fills a header-equipped XListView with offline cache entries, each row showing a
 * name, progress, type label, image and a tappable download status. setOfflineCacheList installs
 * the entries and indexes their list positions by ID. setOfflineCache later takes an updated
 * entry, finds its row through those indexes, merges it into the list and redraws only that
 * visible row through updateView, which needs setListView called first. getView and updateView
 * both bind rows through setViewData, whose click handlers post play requests to the Handler and
 * start or pause downloads through StorageModule.
 */
package com.evraren.player.activity.personal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.personal.CacheActivity;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.storage.download.DownloadManager;
import com.evraren.player.storage.download.DownloadUtil;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.widget.xlistview.XListView;

import java.util.LinkedHashMap;
import java.util.List;

public class CacheListAdatper extends BaseAdapter {
	
	private static final String TAG = CacheListAdatper.class.getSimpleName();
	private Context mContext;
	private Handler mHandler;
	private List<OfflineCache> mOfflineCacheList;
	/**
	 * Read by updateView without a null check, so setListView must run before any update finds a
	 * matching position.
	 */
	private XListView mCacheListView = null;
	/**
	 * Maps a folder-style entry's CCID to its index in mOfflineCacheList; used by setOfflineCache
	 * to locate rows without scanning.
	 */
	private LinkedHashMap<Long, Integer> mFolderOfflineCacheMap = new LinkedHashMap<Long, Integer>();
	/**
	 * Maps a single-file entry's CID (content types 2 to 4 only) to its index in
	 * mOfflineCacheList.
	 */
	private LinkedHashMap<Long, Integer> mFileOfflineCacheMap = new LinkedHashMap<Long, Integer>();
	/**
	 * Turns true after the first getView; until then setOfflineCache stays silent about IDs it
	 * cannot find.
	 */
	private boolean mIsInitGetView = false;
	
	/**
	 * mHandler stays null with this constructor; the two-argument form supplies the Handler that
	 * play-button clicks post to.
	 */
	public CacheListAdatper(Context mContext) {
		this.mContext = mContext;
	}
	
	public CacheListAdatper(Context mContext, Handler handler) {
		this.mContext = mContext;
		mHandler = handler;
	}
	
	/**
	 * Keeps the caller's list by reference, so setOfflineCache later writes into that same list.
	 * Both indexes are rebuilt from scratch; a null list leaves them empty and getCount returns 0.
	 * With duplicate IDs the later put wins, so the map holds the last matching position.
	 */
	public void setOfflineCacheList(List<OfflineCache> offlineCacheList) {
		this.mOfflineCacheList = offlineCacheList;
		mFolderOfflineCacheMap.clear();
		mFileOfflineCacheMap.clear();
		
		if (offlineCacheList != null) {
			int position = 0;
			for (OfflineCache offlineCache : offlineCacheList) {
				// Example: [movie ccid 7, tv folder ccid 9, tv file cid 40] yields folder map
				// {7:0, 9:1} and file map {40:2}. For types 2 to 4 a hierarchy value other than 0
				// or 1 is not indexed at all.
				switch (offlineCache.getCacheContentType()) {
		        case 2: // tv
		        case 3:
		        case 4:
		        	// 0: single file, 1: folder of episodes
		        	switch (offlineCache.getCacheHierarchyType()) {
		        	case 1:
		        		L.v(TAG, "setViewData", "CACHE_HIERARCHY_FOLDER hashmap name="+offlineCache.getCacheName()+offlineCache.getCacheEpisodeNum()+" ccid="+offlineCache.getCacheCCID()+" position="+position);
		        		mFolderOfflineCacheMap.put(offlineCache.getCacheCCID(), position);
		        		break;
		        	case 0:
		        		L.v(TAG, "setViewData", "CACHE_HIERARCHY_FILE hashmap name="+offlineCache.getCacheName()+offlineCache.getCacheEpisodeNum()+" cid="+offlineCache.getCacheCID()+" position="+position);
		        		mFileOfflineCacheMap.put(offlineCache.getCacheCID(), position);
		        		break;
		        	}
		        	break;
		        // Every content type outside 2 to 4 is indexed as a folder by CCID, whatever its
		        // hierarchy value.
		        default:
		        	L.v(TAG, "setViewData", "CACHE_HIERARCHY_FOLDER hashmap name="+offlineCache.getCacheName()+offlineCache.getCacheEpisodeNum()+" ccid="+offlineCache.getCacheCCID()+" position="+position);
		        	mFolderOfflineCacheMap.put(offlineCache.getCacheCCID(), position);
		        	break;
				}
				
				// Advanced for every entry, indexed or not, so stored values always equal list
				// indices.
				position++;
			}
		}
	}
	
	@Override
	public int getCount() {
		return mOfflineCacheList != null ? mOfflineCacheList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mOfflineCacheList != null ? mOfflineCacheList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the ID; no stable per-entry ID is exposed.
		return position;
	}

	/**
	 * Stored as the row view's tag so recycled rows skip findViewById and so updateView can reach
	 * a visible row's views. mOfflineCache records the entry last bound to the row.
	 */
	class ViewHolder{
		public CheckBox selectedCb;
		public ImageButton mPlayBt;
		public TextView mPercentNumTextView;
		public ImageView mSourceIconImageView;
		public TextView seasonInfo;
		public TextView collectionType;
		public TextView totalSize;
		public TextView upDateInfo;
		public ImageView itemImage;
		public TextView itemName;
		public TextView downloadStatusTv;
		public ImageView itemNew;
		public ProgressBar downloadProgressBar;
		public OfflineCache mOfflineCache;
	}

	/**
	 * Recycles convertView: a new row is inflated and its views looked up once, then the holder is
	 * fetched from the tag on reuse. Binding always goes through setViewData so getView and
	 * updateView draw identically.
	 */
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.personal_cache_list_item, null);
			holder.selectedCb = ((CheckBox)convertView.findViewById(R.id.cache_is_selected_cb));
			holder.mPlayBt = (ImageButton) convertView.findViewById(R.id.collection_listview_item_play_ib);
			holder.downloadStatusTv = (TextView) convertView.findViewById(R.id.collection_listview_item_download_status_tv);
			holder.seasonInfo = (TextView) convertView.findViewById(R.id.collection_listview_item_season_tv);
			holder.collectionType = (TextView) convertView.findViewById(R.id.collection_listview_item_collection_type_tv);
			holder.mPercentNumTextView = (TextView) convertView.findViewById(R.id.collection_listview_item_percentNum);
			holder.totalSize = (TextView) convertView.findViewById(R.id.collection_listview_item_totle_progress_tv);
			holder.upDateInfo = (TextView) convertView.findViewById(R.id.collection_listview_item_update_info_tv);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.collection_listview_item_pic_iv);
			holder.itemName = (TextView) convertView.findViewById(R.id.collection_listview_item_name_tv);
			holder.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.collection_listview_item_progressbar_pb);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		setViewData(position, holder);
		mIsInitGetView = true;
		return convertView;
	}
	
	/**
	 * Assumes mOfflineCacheList is non-null and position is in range. Progress for a folder is the
	 * finished episode count over the total: finish 3, all 8 gives 3*100/8 = 37 by integer
	 * division.
	 */
	private void setViewData(final int position, final ViewHolder holder) {
		final OfflineCache offlineCache = (OfflineCache) mOfflineCacheList.get(position);
		if (null != offlineCache) {
			holder.mOfflineCache = offlineCache;
			holder.itemName.setText(offlineCache.getCacheName());
			holder.seasonInfo.setText(offlineCache.getCacheEpisodeNum() == null ? "" : offlineCache.getCacheEpisodeNum());
			
			switch (offlineCache.getCacheContentType()) {
	        case 2: // tv
	        case 3:
	        case 4:
	        	switch (offlineCache.getCacheHierarchyType()) {
		        	case 1:
		        		holder.mPercentNumTextView.setVisibility(View.VISIBLE);
		        		holder.mPercentNumTextView.setText(offlineCache.getCacheFinishCount()+"集");
		        		holder.totalSize.setVisibility(View.VISIBLE);
		        		holder.totalSize.setText("/"+offlineCache.getCacheAllCount()+"集");
		        		// A zero total would divide by zero, so the bar is reset instead.
		        		if (0 != offlineCache.getCacheAllCount()) {
		        			holder.downloadProgressBar.setProgress(mOfflineCacheList.get(position).getCacheFinishCount()*100/offlineCache.getCacheAllCount());
		        		} else {
							holder.downloadProgressBar.setProgress(0);
		        		}
		        		break;
		        	case 0:
		        		// For a single file a zero percent blanks both texts and the bar.
		        		// Otherwise the fraction is cut off, e.g. 42.7 shows as 42 on the bar; a
		        		// finished entry hides the percent text with INVISIBLE, which keeps its
		        		// space in the layout.
		        		float percent = offlineCache.getCachePercentNum();
		        		if (percent == 0) {
		        			holder.mPercentNumTextView.setText("");
			        		holder.totalSize.setText("");
			        		holder.downloadProgressBar.setProgress(0);
		        		} else {
		        			if (offlineCache.getCacheDownloadState() == OfflineCache.CACHE_STATE_FINISH) {
		        				holder.mPercentNumTextView.setVisibility(View.INVISIBLE);
		        			} else {
		        				holder.mPercentNumTextView.setVisibility(View.VISIBLE);
		        				holder.mPercentNumTextView.setText(offlineCache.getCachePercentNumString());
		        			}
			        		holder.totalSize.setVisibility(View.GONE);
			        		holder.downloadProgressBar.setProgress((int) percent);
		        		}
		        		break;
		        	}
		        	break;
		        // Same percent logic as the single-file branch above, for content types shown as
		        // non-episodic.
		        case 1: // movie
		        case 5:
		        case 6: // live
		        case 7:
		        case 8:
		        case 9:
		        case 11:
		        	float percent = offlineCache.getCachePercentNum();
	        		if (percent == 0) {
	        			holder.mPercentNumTextView.setText("");
		        		holder.totalSize.setText("");
		        		holder.downloadProgressBar.setProgress(0);
	        		} else {
	        			if (offlineCache.getCacheDownloadState() == OfflineCache.CACHE_STATE_FINISH) {
	        				holder.mPercentNumTextView.setVisibility(View.INVISIBLE);
	        			} else {
	        				holder.mPercentNumTextView.setVisibility(View.VISIBLE);
	        				holder.mPercentNumTextView.setText(offlineCache.getCachePercentNumString());
	        			}
		        		holder.totalSize.setVisibility(View.GONE);
		        		holder.downloadProgressBar.setProgress((int) percent);
	        		}
		        	break;
		        // Any other type, such as 10, gets blank texts and an empty bar.
		        default:
		        	holder.mPercentNumTextView.setText("");
		        	holder.totalSize.setText("");
		        	holder.downloadProgressBar.setProgress(0);
		        	break;
		    }
			
			// The placeholder also overwrites any image left on a recycled row.
			if (!TextUtils.isEmpty(offlineCache.getCacheImageUrl())) {
				ImageDownloadModule.getInstance().download(offlineCache.getCacheImageUrl(), holder.itemImage);
		    } else {
				holder.itemImage.setImageResource(R.drawable.default_224_128);
		    }
			
			
			// Play shows only for playable entries not in state 2, the state labelled finished
			// below; state 4 hides it again in the next switch.
			if (offlineCache.getCacheIsPlay() && (offlineCache.getCacheDownloadState() != 2)) {
				holder.mPlayBt.setVisibility(View.VISIBLE);
			} else {
				holder.mPlayBt.setVisibility(View.GONE);
			}
			
			holder.upDateInfo.setText(offlineCache.getCacheEpisodeUpdateInfo());
			
			// Picks icon, colour, label and icon visibility from the download state: -1 and 3
			// paused, 1 downloading, 0 and 6 waiting, 4 error with its code appended, 2 finished
			// in green without icon, 7 and anything else a blank label.
			switch (offlineCache.getCacheDownloadState()) {
    		case -1:
    		case 3:
    			changeStatus(holder, R.drawable.collect_icon_pause, R.color.cache_item_status_text_color, "暂停", true);
    			break;
            case 1:
            	changeStatus(holder, R.drawable.collect_icon_download, R.color.cache_item_status_text_color, "下载中", true);
            	break;
            case 0:
            case 6:
            	changeStatus(holder, R.drawable.collect_icon_wait, R.color.cache_item_status_text_color, "等待中", true);
            	break;
            case 4:
            	changeStatus(holder, R.drawable.collect_icon_wait, R.color.cache_item_status_text_color, "出错"+offlineCache.getCacheErrorCode(), true);
            	holder.mPlayBt.setVisibility(View.GONE);
            	break;
            case 2:
            	changeStatus(holder, R.drawable.collect_icon_download, R.color.cache_item_green_color, "已完成", false);
            	break;
            case 7:
            	changeStatus(holder, R.drawable.collect_icon_wait, R.color.cache_item_status_text_color, "", false);
            	break;
        	default:
        		changeStatus(holder, R.drawable.collect_icon_wait, R.color.cache_item_status_text_color, "", false);
				break;
    		}
			
			// The type label follows the content type code; unlisted codes fall to the last label.
			switch (offlineCache.getCacheContentType()) {
			case 1:
				holder.collectionType.setText("电影");
				break;

			case 2:
				holder.collectionType.setText("电视剧");
				break;
			case 3:
				holder.collectionType.setText("动漫");
				break;
			case 4:
				holder.collectionType.setText("综艺");
				break;
			case 5:
				holder.collectionType.setText("原创");
				break;
			case 6:
				holder.collectionType.setText("直播");
				break;
			case 7:
				holder.collectionType.setText("直播音频");
				break;
			case 8:
				holder.collectionType.setText("新闻");
				break;
			case 9:
				holder.collectionType.setText("短剧");
				break;
			case 10:
				holder.collectionType.setText("网页");
				break;
			case 11:
				holder.collectionType.setText("其他");
				break;
			default:
				holder.collectionType.setText("未知");
				break;
			}
		}
		
		// Listeners are reattached on every bind, replacing those of whatever entry the recycled
		// row showed before. Each captures the position and rereads the list at click time, so it
		// acts on entries swapped in by setOfflineCache.
		holder.mPlayBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OfflineCache offlineCache = mOfflineCacheList.get(position);
				Message msg = mHandler.obtainMessage(CacheActivity.DOWNLOAD_WHILE_PLAY);
				msg.obj = offlineCache;
				mHandler.sendMessage(msg);
			}
		});
		
		// The "操作中.." label that set2Download and set2Pause write blocks repeat taps until a later
		// bind rewrites the text. States -1, 0, 3, 4 and 6 start a download, 1 pauses, and 2 or
		// unknown states do nothing.
		holder.downloadStatusTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (FoneUtil.isNetOkWithToast(mContext)) {
					if (holder.downloadStatusTv.getText().equals("操作中..")) {
						FoneUtil.showToast(mContext, "正在操作中,请稍后");
						return ;
					}
					OfflineCache offlineCache = mOfflineCacheList.get(position);
					if (offlineCache != null) {
						L.v(TAG, "setViewData", "downloadStatusTv onClick name="+offlineCache.getCacheName()+offlineCache.getCacheEpisodeNum()+" downloadState="+offlineCache.getCacheDownloadState());
						switch (offlineCache.getCacheDownloadState()) {
						case -1:
						case 0:
						case 3:
						case 4:
						case 6:
							set2Download(holder, offlineCache);
							break;
						case 1:
							set2Pause(holder, offlineCache);
							break;	
						}
					}
				}
			}
		});
	}
	
	/**
	 * Acts only when a network is present. On Wi-Fi it starts when checkSingleStorageSpace returns
	 * false. On 2G, 3G or 4G the stored "checkboxAutoDownload" preference, when true, means
	 * Wi-Fi-only mode and the start is refused with a toast. Unlisted network types do nothing.
	 * Before startCache the row shows the busy label and the entry records user state 1, which
	 * setOfflineCache later reads to keep the row shown as downloading.
	 */
	private void set2Download(final ViewHolder holder, final OfflineCache offlineCache) {
		int status = DownloadUtil.getNetType();
		switch (status) {
		case StorageModule.MSG_NO_NETWORK_TYPE:
			L.v(TAG, "set2Download", "MSG_NO_NETWORK_TYPE");
			FoneUtil.showToast(mContext, R.string.no_network_toast);
			break;
		case StorageModule.MSG_WIFI_NETWORK_TYPE:
			L.v(TAG, "set2Download", "MSG_WIFI_NETWORK_TYPE");
			if (!DownloadManager.getInstance().checkSingleStorageSpace()) {
				changeStatus(holder, R.drawable.collect_icon_download, R.color.cache_item_status_text_color, "操作中..", false);
				offlineCache.setCacheUserDownloadState(1);
				StorageModule.getInstance().startCache(offlineCache);
			}
			break;
			
		case StorageModule.MSG_3G_NETWORK_TYPE:
		case StorageModule.MSG_2G_NETWORK_TYPE:
		case StorageModule.MSG_4G_NETWORK_TYPE:
			// "wifi only" download mode setting
			boolean isAutoDownload = SharedPreferenceModule.getInstance().getBoolean("checkboxAutoDownload");
			L.v(TAG, "set2Download", "MSG_UNWIFI_NETWORK_TYPE isAutoDownload="+isAutoDownload);
			if (isAutoDownload) {
				FoneUtil.showToast(mContext, "当前为仅wifi下载模式");
			} else {
				if (!DownloadManager.getInstance().checkSingleStorageSpace()) {
					changeStatus(holder, R.drawable.collect_icon_download, R.color.cache_item_status_text_color, "操作中..", false);
					offlineCache.setCacheUserDownloadState(1);
					StorageModule.getInstance().startCache(offlineCache);
				}
			}
			break;
		}
	}
	
	/**
	 * The row shows the busy label and records user state 3 before pauseCache, so later progress
	 * updates reconciled in setOfflineCache keep showing the entry as paused.
	 */
	private void set2Pause(final ViewHolder holder, final OfflineCache offlineCache) {
		changeStatus(holder, R.drawable.collect_icon_pause, R.color.cache_item_status_text_color, "操作中..", false);
		offlineCache.setCacheUserDownloadState(3);
		StorageModule.getInstance().pauseCache(offlineCache);
	}
	
	/**
	 * setBounds is required because setCompoundDrawables, unlike its intrinsic-bounds variant,
	 * uses the drawable's bounds as set. The icon goes above the text only when isShow is true;
	 * otherwise all compound drawables are cleared.
	 */
	private void changeStatus(final ViewHolder holder, int drawable, int color, String text, boolean isShow) {
		Drawable pauseDrawable = mContext.getResources().getDrawable(drawable);
		holder.downloadStatusTv.setText(text);
		pauseDrawable.setBounds(0, 0,pauseDrawable.getMinimumWidth(), pauseDrawable.getMinimumHeight());
		if (isShow) {
			holder.downloadStatusTv.setCompoundDrawables(null, pauseDrawable, null, null);
		} else {
			holder.downloadStatusTv.setCompoundDrawables(null, null, null, null);
		}
		holder.downloadStatusTv.setTextColor(mContext.getResources().getColor(color));
	}
	
	/**
	 * Redraws one row in place without notifyDataSetChanged. Example: first visible position 3,
	 * position 5 gives child index 5 - 3 + 1 = 3. Rows scrolled off screen give a null child and
	 * are skipped; getView binds them with fresh data when they reappear.
	 */
	private void updateView(int position) {
		int firstVisiblePosition = mCacheListView.getFirstVisiblePosition();
        int childIndex = position - firstVisiblePosition + 1;  // +1 为List添加一个headerview,position位置减1，因为0被headerview占用（header从0算起）
        View view = mCacheListView.getChildAt(childIndex);  
        if (null != view) {
        	Object objHolder = view.getTag();  
        	// A child whose tag is not a ViewHolder, such as the header, is logged rather than
        	// bound.
        	if (objHolder instanceof ViewHolder) {
        		ViewHolder holder = (ViewHolder) objHolder;  
        		setViewData(position, holder);
        	} else {
        		L.e(TAG, "updateView", "position="+position+" firstVisiblePosition="+firstVisiblePosition+" childIndex="+childIndex+" objHolder="+objHolder);
        	}
        }
	}
	
	/**
	 * Merges one updated entry into the list and returns that same list reference. Folders of
	 * types 2 to 4 keep their existing object and only gain the incoming child files; single files
	 * and every other type are replaced by the incoming object. Unknown IDs are skipped, logged
	 * only once a row has been drawn.
	 */
	public List<OfflineCache> setOfflineCache(OfflineCache offlineCache) {
		switch (offlineCache.getCacheContentType()) {
        case 2: // tv
        case 3:
        case 4:
        	switch (offlineCache.getCacheHierarchyType()) {
        	case 1:
        		Integer folderPosition = mFolderOfflineCacheMap.get(offlineCache.getCacheCCID());
        		if (folderPosition != null) {
        			OfflineCache offlineCacheFolder = mOfflineCacheList.get(folderPosition);
        			// Guards against an index pointing at an entry whose CCID differs from the
        			// incoming one.
        			if (offlineCache.getCacheCCID() == offlineCacheFolder.getCacheCCID()) {
        				List<OfflineCache> offlineCacheFileList = offlineCache.getOfflineCacheList();
        				if (null != offlineCacheFileList) {
        					for (OfflineCache offlineCacheFile : offlineCacheFileList) {
        						offlineCacheFolder.addOfflineCacheFile(offlineCacheFile);
        					}
        				}
        				mOfflineCacheList.set(folderPosition, offlineCacheFolder);
        				updateView(folderPosition);
        			}
        		} else {
        			if (mIsInitGetView) {
        				L.e(TAG, "setOfflineCache", "folder ccid="+offlineCache.getCacheCCID()+" position=null");
        			}
        		}
        		break;
        	case 0:
        		Integer filePosition = mFileOfflineCacheMap.get(offlineCache.getCacheCID());
        		if (filePosition != null) {
        			// The file index is checked against the current list size before get, and an
        			// out-of-range index is logged instead.
        			if (filePosition < mOfflineCacheList.size()) {
        				OfflineCache offlineCacheFile = mOfflineCacheList.get(filePosition);
        				// 需要根据不同的状态才进行更新，如已完成下载完成需要直接更新视图。如暂停状态一般不会影响已下载的数据。主要更新下载中视图。
        				if (offlineCache.getCacheCID() == offlineCacheFile.getCacheCID()) {
        					// States 0, 2 and 4 are taken as reported. For any other state with
        					// state model 1, the user's last action on the existing row wins: user
        					// state -1 or 3 forces state 3, user state 1 forces state 1. Example:
        					// a reported state 1 over a row the user paused (user state 3) is
        					// stored as 3, so the row keeps its paused label.
        					switch (offlineCache.getCacheDownloadState()) {
        					case 0:
        					case 2:
        					case 4:
        						break;
        					default:
        						// 只需要查看下载状态是失败还是下载中的状态
        						switch (offlineCache.getCacheDownloadStateModel()) {
        						case 1:
        							switch (offlineCacheFile.getCacheUserDownloadState()) {
        							case -1:
        							case 3:
        								offlineCache.setCacheDownloadState(3);
        								L.v(TAG, "setOfflineCache", "CACHE_HIERARCHY_FILE already CACHE_STATE_PAUSE,update state");
        								break;
        							case 1:
        								offlineCache.setCacheDownloadState(1);
        								break;
        							}
        							break;
        						}
        						break;
        					}
        					mOfflineCacheList.set(filePosition, offlineCache);
        					updateView(filePosition);
        				}
    				} else {
    					L.e(TAG, "setOfflineCache", "file position IndexOutOfBoundsException,position="+filePosition+" name="+offlineCache.getCacheName()+offlineCache.getCacheEpisodeNum());
    				}
        		} else {
        			if (mIsInitGetView) {
        				L.e(TAG, "setOfflineCache", "file cid="+offlineCache.getCacheCID()+" position=null");
        			}
        		}
        		break;
        	}
        	break;
        // Types outside 2 to 4 are matched by CCID in the folder map and reconciled with the same
        // state rules as single files, then replaced whole.
        default:
        	Integer position = mFolderOfflineCacheMap.get(offlineCache.getCacheCCID());
    		if (position != null) {
    			OfflineCache offlineCacheFolder = mOfflineCacheList.get(position);
    			// 需要根据不同的状态才进行更新，如已完成下载完成需要直接更新视图。如暂停状态一般不会影响已下载的数据。主要更新下载中视图。
    			if (offlineCache.getCacheCCID() == offlineCacheFolder.getCacheCCID()) {
    				switch (offlineCache.getCacheDownloadState()) {
					case 0:
					case 2:
					case 4:
						break;
					default:
						// 只需要查看下载状态是失败还是下载中的状态
						switch (offlineCache.getCacheDownloadStateModel()) {
						case 1:
							switch (offlineCacheFolder.getCacheUserDownloadState()) {
							case -1:
							case 3:
								offlineCache.setCacheDownloadState(3);
								L.v(TAG, "setOfflineCache", "CACHE_HIERARCHY_FILE already CACHE_STATE_PAUSE,update state");
								break;
							case 1:
								offlineCache.setCacheDownloadState(1);
								break;
							}
							break;
						}
						break;
					}
    				
    				mOfflineCacheList.set(position, offlineCache);
    				updateView(position);
    			}
        	} else {
        		if (mIsInitGetView) {
        			L.e(TAG, "setOfflineCache", "folder ccid="+offlineCache.getCacheCCID()+" position=null");
        		}
        	}
        	break;
		}
        
		return mOfflineCacheList;
	}

	/**
	 * Must be called before updates arrive, since updateView reads this view to find visible rows.
	 */
	public void setListView(XListView listView) {
		mCacheListView = listView;
	}
}
