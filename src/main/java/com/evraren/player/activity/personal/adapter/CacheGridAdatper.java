/*
 * Backs a grid of offline-cache entries, one cell per OfflineCache, showing a number cut out of
 * each entry's episode text and a download-status icon. A position-keyed map records toggled
 * cells, and callers toggle, count, read or clear it. getView renders a selected cell ahead of its
 * download state.
 */
package com.evraren.player.activity.personal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.OfflineCache;

import java.util.HashMap;
import java.util.List;

/**
 * 普通GridView的适配器(分集面板)
 */
public class CacheGridAdatper extends BaseAdapter {

	private Context mContext;
	private List<OfflineCache> gridData;
	/**
	 * Only key presence matters; the empty-string value is a placeholder, so a position is
	 * selected exactly when it is a key.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> selectedPosition = new HashMap<Integer, String>();

	public CacheGridAdatper(Context c, List<OfflineCache> collectionData) {
		mContext = c;
		gridData = collectionData;
	}

	@Override
	public int getCount() {
		return gridData.size();
	}

	/**
	 * Toggles a position, so calling twice with 3 leaves it unselected; nothing is redrawn until
	 * getView runs again for that cell.
	 */
	public void setSeclection(int position) {
		if (selectedPosition.containsKey(position)) {
			selectedPosition.remove(position);
		} else {
			selectedPosition.put(position, "");
		}
	}

	public int getSelectedCount() {
		return selectedPosition.size();
	}

	/**
	 * Hands out the live map, so edits by the caller change this adapter's selection.
	 */
	public HashMap<Integer, String> getSeletedMap() {
		return selectedPosition;
	}

	public void cancleSeleted() {
		selectedPosition.clear();
	}

	public Object getItem(int position) {
		return gridData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for new cells; recycled cells reuse the holder
		// kept in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.personal_cache_grid_item, null);
			holder.itemNUM = (TextView) convertView.findViewById(R.id.cache_grid_tvnum_tv);
			holder.itemStatusIv = (ImageView) convertView.findViewById(R.id.cache_grid_status_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String num = gridData.get(position).getCacheEpisodeNum();
		num.substring(num.indexOf("第") + 1, num.indexOf("集"));
		// Keeps the text between "第" and "集": for "第12集" that is indices 1 to 3, giving "12";
		// without "集" the end index is -1 and substring throws.
		holder.itemNUM.setText(num.substring(num.indexOf("第") + 1, num.indexOf("集")));
		if (selectedPosition.get(position) != null) {
			holder.itemStatusIv.setVisibility(View.VISIBLE);
			holder.itemStatusIv.setImageResource(R.drawable.detail_download_choose);
			holder.itemNUM.setTextColor(mContext.getResources().getColor(R.color.cache_page_text_orange_color));
		} else {
			// Each branch sets visibility, image and color, so a recycled cell keeps nothing from
			// its last position; 7 and unlisted states hide the icon.
			switch (gridData.get(position).getCacheDownloadState()) {
			case 2:
				holder.itemStatusIv.setVisibility(View.VISIBLE);
				holder.itemStatusIv.setImageResource(R.drawable.detail_download_finished);
				holder.itemNUM.setTextColor(mContext.getResources().getColor(R.color.cache_item_green_color));
				break;
			case -1:
			case 0:
			case 1:
			case 3:
			case 4:
			case 6:
				holder.itemStatusIv.setVisibility(View.VISIBLE);
				holder.itemStatusIv.setImageResource(R.drawable.detail_download_finished_un);
				holder.itemNUM.setTextColor(mContext.getResources().getColor(R.color.black));
				break;
			case 7:
			default:
				holder.itemStatusIv.setVisibility(View.GONE);
				holder.itemStatusIv.setImageResource(R.drawable.detail_download_finished_un);
				holder.itemNUM.setTextColor(mContext.getResources().getColor(R.color.black));
				break;
			}
		}
		return convertView;
	}

	class ViewHolder {
		public TextView itemNUM;
		public ImageView itemStatusIv;
	}
}
