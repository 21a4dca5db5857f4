/*
 * Binds common program entries to recycled rows with an image, a name and a duration line. Each
 * row uses the host and list stored by initData and ImageLoader options built when the field is
 * initialized. The image address joins the host and the entry's pic2 path. When no usable length
 * is given, the duration text falls back to an unknown label.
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
import com.evraren.player.entity.CommonInfo;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommonAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private List<CommonInfo> commonList;
	private String shost;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_340_192).showImageForEmptyUri(R.drawable.default_340_192)
			.showImageOnFail(R.drawable.default_340_192)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();
	public CommonAdapter(Context context,String shost,List<CommonInfo> ciList) {
		super();
		initData(shost,ciList);
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the host and list in place; nothing notifies the view, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void initData(String shost,List<CommonInfo> commonList){
		this.shost = shost;
		this.commonList = commonList;
	}

	@Override
	public int getCount()
	{
		return commonList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Positions past the end return null instead of throwing, unlike getView, which indexes
		// the list directly.
		return position < commonList.size() ? commonList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vHolder;
		CommonInfo ci = commonList.get(position);
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.item_common,null);
			vHolder = new ViewHolder();
			vHolder.pic = (ImageView) convertView.findViewById(R.common.pic);
			vHolder.title = (TextView) convertView.findViewById(R.common.name);
			vHolder.time = (TextView) convertView.findViewById(R.common.time);
			convertView.setTag(vHolder);
		}
		else
		{
			// A recycled row brings its holder back through the tag set when it was first
			// inflated.
			vHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", shost, ci.pic2),vHolder.pic,options);
		vHolder.title.setText(ci.name); // 赋值节目名称
		// A length that is null, empty or exactly the zero-minute text after trimming shows the
		// unknown-duration text. Any other value, such as a 45-minute length, is shown after the
		// duration prefix.
		if(TextUtils.isEmpty(ci.timelen) || ci.timelen.trim().equals("0分钟")){
			vHolder.time.setText("时长：未知"); // 赋值节目时长
		}else{
			vHolder.time.setText("时长："+ci.timelen);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView pic;
		TextView title;
		TextView time;
	}

}
