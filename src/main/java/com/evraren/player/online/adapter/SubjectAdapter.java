/*
 * Adapts SubjectInfo entries for a list. Each row is an item_column view with an image from the
 * shost-relative pic2 path, the name, and the description with its spaces stripped. initData
 * replaces the host and list that getCount, getItem and getView read. getView reuses recycled rows
 * through a ViewHolder stored as the row's tag.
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
import com.evraren.player.entity.SubjectInfo;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 栏目
 */
public class SubjectAdapter extends BaseAdapter {
	
	private List<SubjectInfo> subjectList;
	private LayoutInflater layoutInflater;
	private String shost;
	/**
	 * All rows share these options: one placeholder for loading, empty URI and failure, with
	 * caching in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable. default_340_192)
        .showImageForEmptyUri(R.drawable. default_340_192)
        .showImageOnFail(R.drawable. default_340_192)
        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
        .build();
	
	public SubjectAdapter(Context context,String shost, List<SubjectInfo> subjectList){
		layoutInflater = LayoutInflater.from(context);
		initData(shost, subjectList);
	}

	public void initData(String shost, List<SubjectInfo> subjectList){
		this.shost = shost;
		this.subjectList = subjectList;
	}
	
	@Override
	public int getCount() {
		return subjectList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the list size return null instead of throwing.
		return position < subjectList.size() ? subjectList.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubjectInfo info = subjectList.get(position);
		final ViewHolder vHolder;
		// The first use of a row inflates item_column and caches its three child views. Later
		// calls get them back from the tag.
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
		
        // The image and text are bound on every call, so a recycled row shows this position's
        // item.
        ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("",shost,info.pic2), vHolder.pic, options);
        vHolder.title.setText(info.name);
        // Every space is removed from desc, so "a b c" shows as "abc".
        vHolder.time.setText(info.desc.replace(" ", ""));
        return convertView;
	}
	
	static class ViewHolder{
		ImageView pic;
		TextView title;
		TextView time;
	}
}
