/*
 * Binds a caller-owned list of OfflineCache records to rows of the collection-management list.
 * Each row is inflated once and its child views are cached in a ViewHolder kept as the row's tag.
 * Each bind shows the record's delete flag in a checkbox the user cannot toggle directly. It also
 * shows a marker when the record is downloaded and a type label chosen from the record's content
 * type code. The adapter reads the list on every getCount and getView call, so changes made by the
 * caller appear when rows are next drawn.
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
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.OfflineCache;

import java.util.List;

/**
 * 功能描述：收藏管理
 * @FileName: com.evraren.player.activity.personal.adapter.CollectionManageListAdatper.java
 */
public class CollectionManageListAdatper extends BaseAdapter {

	
	/**
	 * Held by reference, not copied, so the caller's edits show through. A null element leaves a
	 * recycled row's text, image and type label as they were from its previous binding.
	 */
	private List<OfflineCache> gridData;
	private Context mContext;
	
	public CollectionManageListAdatper( Context context,List<OfflineCache>  gridData ) {
		this.mContext = context;
		this.gridData = gridData;
		
	}
	
	@Override
	public int getCount() {
		return gridData.size();
	}

	@Override
	public Object getItem(int position) {
		return gridData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its children looked up once. A recycled row gets its
		// ViewHolder back from the tag, which works only because every inflated row goes through
		// setTag here.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.personal_collections_list_item, null);
			holder.selectedCb = (CheckBox) convertView.findViewById(R.id.cache_is_selected_cb);
			holder.downloadStatusTv = (TextView) convertView.findViewById(R.id.collection_listview_item_download_status_tv);
			holder.seasonInfo = (TextView) convertView.findViewById(R.id.collection_listview_item_season_tv);
			holder.collectionType = (TextView) convertView.findViewById(R.id.collection_listview_item_collection_type_tv);
			holder.upDateInfo = (TextView) convertView.findViewById(R.id.collection_listview_item_update_info_tv);
			holder.mCacheingTv = (ImageView) convertView.findViewById(R.id.collection_is_in_cached);
			holder.itemImage = (ImageView) convertView.findViewById(R.id.collection_listview_item_pic_iv);
			holder.itemName = (TextView) convertView.findViewById(R.id.collection_listview_item_name_tv);
			holder.downloadProgressBar = (ProgressBar) convertView.findViewById(R.id.collection_listview_item_progressbar_pb);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Styling, visibility and clickability are reset on every bind because a recycled row may
		// come from any position. Making the box non-clickable means its checked state changes
		// only through setChecked from the record's delete flag.
		holder.selectedCb.setBackgroundResource(R.drawable.collection_delete_checkbox_selector);
		holder.selectedCb.setVisibility(View.VISIBLE);
		holder.selectedCb.setClickable(false);
		
		if(null !=gridData.get(position) ){
			
			holder.itemName.setText(gridData.get(position).getCacheName());
			holder.seasonInfo.setText(gridData.get(position).getCacheEpisodeNum());
			// Progress bar and status text are hidden on each bind, so no row in this list ever
			// shows download progress.
			holder.downloadProgressBar.setVisibility(View.GONE);
			holder.upDateInfo.setText(gridData.get(position).getCacheEpisodeUpdateInfo());
			// With an empty image URL no download starts, and the recycled row's picture is
			// cleared.
			if(!TextUtils.isEmpty(gridData.get(position).getCacheImageUrl())){
				ImageDownloadModule.getInstance().download( gridData.get(position).getCacheImageUrl(), holder.itemImage );
			}else{
				holder.itemImage.setImageResource(R.drawable.default_224_128);
			}
			holder.selectedCb.setChecked(gridData.get(position).getCacheIsDelete());
			holder.downloadStatusTv.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the marker's space, so the row's layout is the same
			// whether or not the record is downloaded.
			if(gridData.get(position).getCacheIsDownlaod()){
				holder.mCacheingTv.setVisibility(View.VISIBLE);
			}else{
				holder.mCacheingTv.setVisibility(View.INVISIBLE);
			}
			
			// Codes 1 to 11 each map to their own fixed label. Any other value, such as 0 or 12,
			// falls through to the default branch and its fallback label.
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
		// Runs even when the record at this position is null.
		holder.downloadStatusTv.setClickable(false);

		return convertView;
	}
	
	
	/**
	 * Child views of one row, filled when the row is inflated and reused through the row's tag.
	 */
	class ViewHolder {
		public TextView seasonInfo;
		public TextView collectionType;
		public TextView upDateInfo;
		public TextView downloadStatusTv;
		public ImageView itemImage;
		public TextView itemName;
		public ProgressBar downloadProgressBar;
		public CheckBox selectedCb;
		public ImageView itemNew;
		public ImageView mCacheingTv;
	}
	
	/**
	 * Sets the status text and its color resource. The drawable's bounds are set to its minimum
	 * size because setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing
	 * without bounds. When isClickable is false the top drawable is removed instead of shown.
	 */
	private void changeStatus(ViewHolder holder,int resId,int color,String status,boolean isClickable){
		Drawable d= mContext.getResources().getDrawable(resId);  
		holder.downloadStatusTv.setText(status);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());  
		if(isClickable){
			holder.downloadStatusTv.setCompoundDrawables(null, d, null, null);  
		}else{
			holder.downloadStatusTv.setCompoundDrawables(null, null, null, null);  
		}
		holder.downloadStatusTv.setTextColor(mContext.getResources().getColor(color));
	}
	
	
}
