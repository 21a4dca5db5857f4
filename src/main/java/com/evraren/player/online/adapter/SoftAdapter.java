/*
 * Backs a list of software entries, inflating item_soft for each row and filling in its name and a
 * rounded-corner icon loaded from the shost-relative pic1 path. initData swaps in a new host and
 * list, which the adapter reads on the next getCount and getView calls. getView recycles
 * convertView through its ViewHolder tag.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.SoftInfo;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class SoftAdapter extends BaseAdapter {

	private List<SoftInfo> softList;
	private LayoutInflater layoutInflater;
	private String shost;
	/**
	 * Every row shares these options: one placeholder drawable for loading, empty URI and failure,
	 * caching in memory and on disk, and corners rounded with a 15dp radius converted to pixels.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable. default_image_soft)
	        .showImageForEmptyUri(R.drawable. default_image_soft)
	        .showImageOnFail(R.drawable. default_image_soft)
	        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	        .displayer(new RoundedBitmapDisplayer(ScreenUtil.dp2px(15.0F)))
	        .build();

	public SoftAdapter(Context context, String shost, List<SoftInfo> softList){
		// initData runs before the inflater is set, but neither step depends on the other.
		initData(shost, softList);
		layoutInflater = LayoutInflater.from(context);
	}

	public void initData(String shost, List<SoftInfo> softList){
		this.shost = shost;
		this.softList = softList;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return softList!=null?softList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return softList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SoftInfo info = softList.get(position);
		final ViewHolder vHolder;
		// A new row caches its ImageView and TextView in a tag. A recycled convertView hands them
		// back, so findViewById runs once per inflated row.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_soft, null);

			vHolder = new ViewHolder();
			vHolder.pic = (ImageView) convertView.findViewById(R.soft.pic);
			vHolder.title = (TextView) convertView.findViewById(R.soft.name);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

        // The image and title are set on every call, so a recycled row shows the current
        // position's data.
        ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("",shost,info.pic1), vHolder.pic, options);
        vHolder.title.setText(info.name);
        
		return convertView;
	}
	
	static class ViewHolder {
		ImageView pic;
		TextView title;
	}
}
