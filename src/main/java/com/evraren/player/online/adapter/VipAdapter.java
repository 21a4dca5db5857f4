/*
 * Fills a list of VipInfo entries, each an item_vip row with a poster image from the
 * shost-relative pic1 path, the name, and a score line built by setQuality. initData swaps in the
 * host and list that the other methods read. getView reuses recycled rows through the ViewHolder
 * tag.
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
import com.evraren.player.entity.VipInfo;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VipAdapter extends BaseAdapter {

	private List<VipInfo> vipList;
	private LayoutInflater layoutInflater;
	private String shost;
	/**
	 * One placeholder covers loading, empty URI and failure, and all rows share these options with
	 * memory and disk caching.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable. default_342_456)
	        .showImageForEmptyUri(R.drawable. default_342_456)
	        .showImageOnFail(R.drawable. default_342_456)
	        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	        .build();

	public VipAdapter(Context context, String shost, List<VipInfo> vipList){
		initData(shost, vipList);
		layoutInflater = LayoutInflater.from(context);
	}

	public void initData(String shost, List<VipInfo> vipList){
		this.shost = shost;
		this.vipList = vipList;
	}

	@Override
	public int getCount() {
		return vipList.size();
	}

	@Override
	public Object getItem(int position) {
		return vipList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VipInfo info = vipList.get(position);
		final ViewHolder vHolder;
		// New rows inflate item_vip and cache the pic, name and score views in the tag. Recycled
		// rows skip inflation and the view lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_vip, null);

			vHolder = new ViewHolder();
			vHolder.pic = (ImageView) convertView.findViewById(R.vip.pic);
			vHolder.title = (TextView) convertView.findViewById(R.vip.name);
			vHolder.score = (TextView) convertView.findViewById(R.vip.score);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		
        ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("",shost,info.pic1), vHolder.pic, options);
        vHolder.title.setText(info.name);
        // The score text is recomputed on each call, so a recycled row does not keep a previous
        // item's value.
        vHolder.score.setText(setQuality(info.quality));
        
		return convertView;
	}
	
	/**
	 * Turns the quality string into display text. Null or empty gives a fixed no-score label;
	 * otherwise the text is its integer value doubled, followed by the 分 suffix.
	 */
	private String setQuality(String quality){
		if(TextUtils.isEmpty(quality)){
			return "暂无分数";
		}
		// When String2Integer yields 4, doubling gives 8 and the text becomes "8分". The int is
		// computed first and then concatenated with the suffix string.
		return FoneUtil.String2Integer(quality) * 2 + "分";
	}
	
	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView score;
	}
}
