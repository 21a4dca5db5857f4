/*
 * Binds a list of OfflineCache records to rows of a cache-management list in which items can be
 * marked for deletion. The list arrives later through setOfflineCacheList, and getCount and
 * getItem treat a missing list as empty. getView reuses each row's child views through a
 * ViewHolder kept as the row's tag. It then fills in the name, episode, progress, thumbnail,
 * download-state label and content-type label. The checkbox is shown on every row but is not
 * clickable, so its ticked state comes only from each record's delete flag.
 */
package com.evraren.player.activity.personal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.OfflineCache;

import java.util.List;

public class CacheManageListAdatper extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, so changes to the caller's list appear on the next redraw.
	 */
	private List<OfflineCache> mOfflineCacheList;

	public CacheManageListAdatper(Context context) {
		this.mContext = context;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged before the list view
	 * shows the new data.
	 */
	public void setOfflineCacheList(List<OfflineCache> cacheList){
		mOfflineCacheList = cacheList;
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is not asked for rows before a list has been
		// set.
		return (mOfflineCacheList != null) ? mOfflineCacheList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mOfflineCacheList != null) ? mOfflineCacheList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, a new one is inflated and its child views are looked up once and
		// stored in the tag, so later reuses skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.personal_cache_list_item, null);
			holder.selectedCb  = (CheckBox) convertView.findViewById(R.id.cache_is_selected_cb);
			holder.downloadStatusTv  = (TextView) convertView.findViewById(R.id.collection_listview_item_download_status_tv);
			holder.seasonInfo = (TextView) convertView.findViewById(R.id.collection_listview_item_season_tv);
			holder.collectionType = (TextView) convertView.findViewById(R.id.collection_listview_item_collection_type_tv);
			holder.mPercentNumTextView = (TextView) convertView.findViewById(R.id.collection_listview_item_percentNum);
			holder.totalSize = (TextView) convertView.findViewById(R.id.collection_listview_item_totle_progress_tv);
			holder.upDateInfo = (TextView) convertView.findViewById(R.id.collection_listview_item_update_info_tv);
			holder.itemImage  = (ImageView) convertView.findViewById(R.id.collection_listview_item_pic_iv);
			holder.itemName  = (TextView) convertView.findViewById(R.id.collection_listview_item_name_tv);
			holder.statusRl  = (RelativeLayout) convertView.findViewById(R.id.collection_download_status_rl);
			holder.downloadProgressBar  = (ProgressBar) convertView.findViewById(R.id.collection_listview_item_progressbar_pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These are reset on every bind because a recycled row may have come from any item; making
		// the box non-clickable lets taps reach the row instead.
		holder.selectedCb.setBackgroundResource(R.drawable.collection_delete_checkbox_selector);
		holder.selectedCb.setVisibility(View.VISIBLE);
		holder.selectedCb.setClickable(false);
		OfflineCache offlineCache = mOfflineCacheList.get(position);
		
		if(offlineCache != null){
			holder.itemName.setText(offlineCache.getCacheName());
			holder.seasonInfo.setText(offlineCache.getCacheEpisodeNum());
			// Content types 1, 5–9 and 11 show one file's percent. Types 2–4 depend on the
			// hierarchy type. Type 10 and unknown types clear the progress views.
			switch (offlineCache.getCacheContentType()) {
			case 1:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
				// A percent of 0 blanks both texts and empties the bar rather than showing 0.
				if( offlineCache.getCachePercentNum() == 0 ) {
					holder.mPercentNumTextView.setText( "" );
					holder.totalSize.setText( "" );
					holder.downloadProgressBar.setProgress( 0 );
				} else {
					// state 2: download finished
					if (offlineCache.getCacheDownloadState()==2) {
						holder.mPercentNumTextView.setVisibility( View.GONE);
					} else {
						holder.mPercentNumTextView.setVisibility( View.VISIBLE);
						holder.mPercentNumTextView.setText(offlineCache.getCachePercentNumString() );
					}
					// The total view is hidden for single-file items, and the cast to int drops
					// any fractional part of the percent before the bar uses it.
					holder.totalSize.setVisibility( View.GONE);
					holder.downloadProgressBar.setProgress((int) offlineCache.getCachePercentNum() ) ;
				}
				break;
			case 2:
			case 3:
			case 4:
				// Hierarchy 0 is drawn like a single file and hierarchy 1 shows finished out of
				// total episodes; other values leave the progress views untouched.
				switch (offlineCache.getCacheHierarchyType()) {
				case 0:
					if( offlineCache.getCachePercentNum() == 0 ) {
						holder.mPercentNumTextView.setText( "" );
						holder.totalSize.setText( "" );
						holder.downloadProgressBar.setProgress( 0 );
					} else {
						if (offlineCache.getCacheDownloadState()==2) {
							holder.mPercentNumTextView.setVisibility( View.GONE);
						} else {
							holder.mPercentNumTextView.setVisibility( View.VISIBLE);
							holder.mPercentNumTextView.setText(offlineCache.getCachePercentNumString() );
						}
						holder.totalSize.setVisibility( View.GONE);
						holder.downloadProgressBar.setProgress((int) offlineCache.getCachePercentNum() ) ;
					}
					break;
				case 1:
					holder.mPercentNumTextView.setVisibility( View.VISIBLE);
					holder.mPercentNumTextView.setText( mOfflineCacheList.get(position).getCacheFinishCount() + "集" );
					holder.totalSize.setVisibility( View.VISIBLE);
					// With 3 finished of 10, the two views read as the count 3 and then a slash
					// and 10, each followed by the same suffix.
					holder.totalSize.setText( "/" + offlineCache.getCacheAllCount() + "集" ) ;
					// Integer math: 3 finished of 10 gives 3*100/10 = 30. The zero check avoids
					// dividing by zero when the total is 0.
					if( offlineCache.getCacheAllCount() != 0 ) {
						holder.downloadProgressBar.setProgress(offlineCache.getCacheFinishCount()*100/offlineCache.getCacheAllCount() );
					} else {
						holder.downloadProgressBar.setProgress(0);
					}
					break;
				default:
					break;
				}
				break;
			default:
				holder.mPercentNumTextView.setText( "" );
				holder.totalSize.setText( "" );
				holder.downloadProgressBar.setProgress( 0 );
				break;
			}
			
			holder.upDateInfo.setText(offlineCache.getCacheEpisodeUpdateInfo());
			// Copies the delete-selection flag onto the checkbox, which the user cannot toggle
			// directly.
			holder.selectedCb.setChecked(offlineCache.getCacheIsDelete());
			
			// A null or empty URL falls back to the bundled placeholder; otherwise
			// ImageDownloadModule loads the picture into the view.
			if( !TextUtils.isEmpty(offlineCache.getCacheImageUrl()) ){
				ImageDownloadModule.getInstance().download(offlineCache.getCacheImageUrl(), holder.itemImage); 
			} else {
				holder.itemImage.setImageResource(R.drawable.default_224_128);
			}
			// Both status views are hidden here, so the label that changeStatus prepares below is
			// set but not visible in this list.
			holder.statusRl.setVisibility(View.GONE);
			holder.downloadStatusTv.setVisibility(View.GONE);
			// States 0 and 6 use the wait icon, -1 and 3 the pause icon, 4 the wait icon with its
			// own label and 1 the download icon. State 2 uses the green color and no icon, and 7
			// or any other state gets an empty label with no icon.
			switch (offlineCache.getCacheDownloadState()) {
			case 0:
			case 6:
				changeStatus(holder,R.drawable.collect_icon_wait , R.color.cache_item_status_text_color, "等待中", true); 
				break;
			case -1:
			case 3:
				changeStatus(holder, R.drawable.collect_icon_pause, R.color.cache_item_status_text_color, "暂停", true); 
				break;
			case 4: 
				changeStatus(holder, R.drawable.collect_icon_wait, R.color.cache_item_status_text_color, "出错", true); 
				break;
			case 2: 
				changeStatus(holder, R.drawable.collect_icon_download, R.color.cache_item_green_color, "已完成", false); 
				break;
			case 1: 
				changeStatus(holder, R.drawable.collect_icon_download, R.color.cache_item_status_text_color, "下载中", true); 		
				break;
			case 7:
				changeStatus(holder, R.drawable.collect_icon_wait, R.color.cache_item_status_text_color, "", false); 	
				break;
			default:
				changeStatus(holder, R.drawable.collect_icon_wait, R.color.cache_item_status_text_color, "", false); 
				break;
			}
			// Types 1 to 11 each get their own category text, and any other value gets a fallback
			// label.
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
		
		holder.downloadStatusTv.setClickable(false);
		return convertView;
	}
	/**
	 * Made once per inflated row and stored as its tag, so reused rows skip the view lookups.
	 */
	class ViewHolder {
		public ImageView itemImage;
		public TextView itemName;
		public TextView seasonInfo;
		public TextView collectionType;
		public TextView upDateInfo;
		public TextView downloadStatusTv;
		public TextView mPercentNumTextView; 	//显示下载百分比
		public TextView totalSize;
		public ProgressBar downloadProgressBar;
		public RelativeLayout statusRl;
		public CheckBox selectedCb;
		public ImageView itemNew;
	}
	/**
	 * Bounds come from the drawable's minimum size because setCompoundDrawables draws nothing
	 * without bounds. The icon sits above the text when shown; otherwise all compound drawables
	 * are cleared so a recycled row drops its old icon.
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
}
