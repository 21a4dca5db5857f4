/*
 * Binds collected OfflineCache records to rows of a collection list. getView fills in the name,
 * episode, update info and thumbnail, a marker shown when the record is flagged for download, and
 * a content-type label. It hides the checkbox, status area, progress bar and play button on every
 * row. Private helpers change a record's download state through StorageModule and show an interim
 * status label, and addItem2Cache copies a record into a new OfflineCache and posts it to the
 * Handler in a Message. Only the second constructor sets the handler that addItem2Cache posts to.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.storage.StorageModule;

import java.util.List;

public class CollectionListAdatper extends BaseAdapter {
	protected static final String TAG = "CollectionListAdatper";
	private Context mContext;
	private Handler mHandler;
	private List<OfflineCache> gridData;
	private List<Boolean> autoDownload;
	private int viewMode;

	/**
	 * Sets the data and the auto-download flags; mHandler stays null and viewMode stays 0.
	 */
	public CollectionListAdatper(Context context ,List<OfflineCache> data , List<Boolean> autoDownload ) {
		this.mContext = context;
		this.gridData = data;
		this.autoDownload = autoDownload;
	}
	public CollectionListAdatper(Context context ,List<OfflineCache> data , Handler handler, int viewMode ) {
		this.mContext = context;
		this.gridData = data;
		this.mHandler = handler;
		this.viewMode = viewMode;
	}

	@Override
	public int getCount() {
		// gridData must be non-null; unlike a null-checked count, this has no empty fallback.
		return gridData.size();
	}

	@Override
	public Object getItem(int position) {
		return gridData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, a new one is inflated and its child views are cached in a
		// ViewHolder tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.personal_collections_list_item, null);
			holder.selectedCb  = (CheckBox) convertView.findViewById(R.id.cache_is_selected_cb);
			holder.mPlayBt = (ImageButton) convertView.findViewById(R.id.collection_listview_item_play_ib); 
			holder.mStatueRl = (RelativeLayout) convertView.findViewById(R.id.collection_download_status_rl); 
			holder.downloadStatusTv  = (TextView) convertView.findViewById(R.id.collection_listview_item_download_status_tv);
			holder.seasonInfo = (TextView) convertView.findViewById(R.id.collection_listview_item_season_tv);
			holder.collectionType = (TextView) convertView.findViewById(R.id.collection_listview_item_collection_type_tv);
			holder.upDateInfo = (TextView) convertView.findViewById(R.id.collection_listview_item_update_info_tv);
			holder.mCacheingTv = (ImageView)convertView.findViewById(R.id.collection_is_in_cached);
			holder.itemImage  = (ImageView) convertView.findViewById(R.id.collection_listview_item_pic_iv);
			holder.itemName  = (TextView) convertView.findViewById(R.id.collection_listview_item_name_tv);
			holder.downloadProgressBar  = (ProgressBar) convertView.findViewById(R.id.collection_listview_item_progressbar_pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These views are hidden on every bind, so a recycled row never shows a checkbox or status
		// area in this list.
		holder.selectedCb.setBackgroundResource(R.drawable.collection_selected_checkbox_selector);
		holder.selectedCb.setVisibility(View.GONE);
		holder.mStatueRl.setVisibility( View.GONE);
		if(gridData.get(position) != null){
			holder.itemName.setText(gridData.get(position).getCacheName());
			holder.seasonInfo.setText(gridData.get(position).getCacheEpisodeNum());
			holder.downloadProgressBar.setVisibility( View.GONE);
			holder.upDateInfo.setText(gridData.get(position).getCacheEpisodeUpdateInfo());
			// A null or empty URL falls back to the bundled placeholder; otherwise
			// ImageDownloadModule loads the picture.
			if( !TextUtils.isEmpty(gridData.get(position).getCacheImageUrl()) ){
				ImageDownloadModule.getInstance().download(gridData.get(position).getCacheImageUrl(), holder.itemImage); 
			} else {
				holder.itemImage.setImageResource(R.drawable.default_224_128);
			}
			holder.mPlayBt.setVisibility( View.GONE );
			// The record's download flag decides whether the in-cache marker is shown.
			if(gridData.get(position).getCacheIsDownlaod()){
				holder.mCacheingTv.setVisibility( View.VISIBLE);
			} else {
				holder.mCacheingTv.setVisibility( View.GONE);
			}
			// Types 1 to 11 each get their own category text, and any other value gets a fallback
			// label.
			switch (gridData.get(position).getCacheContentType()) {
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
		return convertView;
	}

	/**
	 * Sets the record to state 1 before asking StorageModule to start it. The interim label has no
	 * icon and stays until the row is bound again.
	 */
	private void set2Download(ViewHolder holder , int position) {
		gridData.get( position ).setCacheDownloadState(1) ;
		changeStatus(holder,R.drawable.collect_icon_download, R.color.cache_item_status_text_color, "操作中..", false); 
		StorageModule.getInstance().startCache(gridData.get(position)); 
	}
	/**
	 * Mirrors set2Download but sets state 3 and calls pauseCache.
	 */
	private void set2Pause(ViewHolder holder , int position) {
		gridData.get( position ).setCacheDownloadState(3);
		changeStatus(holder, R.drawable.collect_icon_pause, R.color.cache_item_status_text_color, "操作中..", false); 
		StorageModule.getInstance().pauseCache(gridData.get(position));
	}

	class ViewHolder {
		public ImageView itemImage;
		public TextView itemName;
		public TextView seasonInfo;
		public TextView collectionType;
		public TextView upDateInfo;
		public TextView downloadStatusTv;
		public ProgressBar downloadProgressBar;
		public CheckBox selectedCb;
		public ImageView itemNew;
		public ImageButton mPlayBt;
		public RelativeLayout mStatueRl;
		public ImageView mCacheingTv;
	}
	/**
	 * Bounds come from the drawable's minimum size because setCompoundDrawables draws nothing
	 * without bounds; when the icon is not shown, all compound drawables are cleared.
	 */
	private void changeStatus(ViewHolder holder ,int iconRes, int colorRes , String text , boolean isShowIcon ) {
		Drawable statusIcon=mContext.getResources().getDrawable(iconRes);
		holder.downloadStatusTv.setText( text );
		statusIcon.setBounds(0, 0, statusIcon.getMinimumWidth(), statusIcon.getMinimumHeight());
		if( isShowIcon ) {
			holder.downloadStatusTv.setCompoundDrawables(null, statusIcon	 , null, null);
		} else {
			holder.downloadStatusTv.setCompoundDrawables(null, null, null, null);
		}
		holder.downloadStatusTv.setTextColor( mContext.getResources().getColor( colorRes ) );
	}
	/**
	 * Builds a new OfflineCache rather than reusing the list item. Identifying and display fields
	 * are copied, the hierarchy is forced to 0 and the download flag is taken from the
	 * autoDownlaod argument.
	 */
	private void addItem2Cache( int position , boolean autoDownlaod , int viewMode ) {
		OfflineCache addCache = new OfflineCache();
		addCache.setCacheCID(gridData.get(position).getCacheCID());
		addCache.setCacheCCID(gridData.get(position).getCacheCCID());
		addCache.setCacheCLID(gridData.get(position).getCacheCLID());
		addCache.setCacheVideoId(gridData.get(position).getCacheVideoId());
		addCache.setCacheContentType(gridData.get(position).getCacheContentType());
		addCache.setCacheHierarchyType( 0 );
		addCache.setCacheImageUrl((gridData.get(position).getCacheImageUrl()));
		addCache.setCacheIsDownlaod(autoDownlaod) ;
		addCache.setCacheName(gridData.get(position).getCacheName());
		addCache.setCacheXYZPlayUrl(gridData.get(position).getCacheXYZPlayUrl());
		addCache.setCacheIsDownloadable(gridData.get(position).getCacheIsDownloadable());
		addCache.setCacheDramaUrl(gridData.get(position).getCacheDramaUrl());
		addCache.setCacheEpisodeNum( gridData.get(position).getCacheEpisodeNum() );
		addCache.setCacheEpisodeUpdateInfo( gridData.get(position).getCacheEpisodeUpdateInfo() );
		addCache.setCacheIsVip( gridData.get(position).getCacheIsVip() );
		// message 8 adds and starts the cache, message 9 adds it paused
		if(gridData.get(position).getCacheIsDownlaod()) {
			Message msg = mHandler.obtainMessage(8);
			msg.obj = addCache;
			msg.arg1 = position;
			msg.arg2 = viewMode;
			mHandler.sendMessage( msg );
		} else {
			Message msg = mHandler.obtainMessage(9);
			msg.obj = addCache;
			msg.arg1 = position;
			msg.arg2 = viewMode;
			mHandler.sendMessage( msg );
		}
	}
}
