/*
 * Binds column entries to recycled rows that hold an image, a title and a memo line. initData
 * replaces the list and host fields, and getView reads them on each bind. The image address is
 * built from the host and the entry's pic path, then handed to the shared ImageLoader with display
 * options made once in the constructor.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.ColumnInfo;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ColumnAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<ColumnInfo> columnList;
	private String shost;
	DisplayImageOptions options;

	public ColumnAdapter(Context context, String shost, List<ColumnInfo> columnList) {
		super();
		this.layoutInflater = LayoutInflater.from(context);
		// One placeholder drawable covers loading, an empty address and failure; images are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_340_192)
				.showImageForEmptyUri(R.drawable.default_340_192)
				.showImageOnFail(R.drawable.default_340_192).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		initData(shost, columnList);
	}

	/**
	 * Replaces the host and list without notifying the view, so callers must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void initData(String shost, List<ColumnInfo> columnList) {
		this.shost = shost;
		this.columnList = columnList;
	}

	@Override
	public int getCount() {
		return columnList.size();
	}

	@Override
	public Object getItem(int position) {
		return columnList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		ColumnInfo ci = columnList.get(position);
		// On first inflation the holder is stored in the row's tag, so recycled rows skip the id
		// lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_column, null);
			vHolder = new ViewHolder();
			vHolder.pic = (ImageView) convertView.findViewById(R.column.pic);
			vHolder.title = (TextView) convertView.findViewById(R.column.name);
			vHolder.time = (TextView) convertView.findViewById(R.column.time);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", shost, ci.pic),vHolder.pic,options);
		// A count is shown in parentheses after the name, so name "News" with count "12" gives
		// "News(12)". A null or empty count shows the name alone.
		if(TextUtils.isEmpty(ci.count)){
			vHolder.title.setText(ci.name);// 赋值节目名称
		}else{
			vHolder.title.setText(ci.name + "(" + ci.count + ")");// 赋值节目名称
		}
		vHolder.time.setText(ci.memo);// 赋值节目时长
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView time;
	}
}
