/*
 * Binds search results to grid cells, each showing the result's name, a poster loaded through the
 * shared ImageLoader with fallback images and caching, and an icon shown only when ftv is nonzero.
 * The item count is cached in length whenever a list is supplied, through the constructor or
 * setData, and getView reads the same list at each position below that count.
 */
package com.evraren.player.activity.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.client.SearchRst;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridViewAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<SearchRst.Cnt> mList;
	/**
	 * Cached size of mList, set to zero when the list is null, so getCount never touches a null
	 * list.
	 */
	private int length = 0;
	DisplayImageOptions options;
	
	public GridViewAdapter(Context context,List<SearchRst.Cnt> list){
		mContext = context;
		mList = list;
		if(mList!=null){
			length =mList.size();
		}else{
			length = 0;
		}
		options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.default_220_292) //设置图片在下载期间显示的图片  
		        .showImageForEmptyUri(R.drawable.default_220_292)//设置图片Uri为空或是错误的时候显示的图片  
		        .showImageOnFail(R.drawable.default_220_292)  //设置图片加载/解码过程中错误时候显示的图片 
		        .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
		        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中  
		        .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）  
		        .build();
	}
	
	/**
	 * Swaps the backing list and recomputes length; later size changes to the same list are not
	 * seen by getCount until this is called again.
	 */
	public void setData(List<SearchRst.Cnt> list){
		mList = list;
		if(mList!=null){
			length =mList.size();
		}else{
			length = 0;
		}
	}

	@Override
	public int getCount() {
		return length;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A view is inflated only when none is given for recycling; its child views are stored in
		// a ViewHolder tag, so reused views skip findViewById.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_gridview_item,null);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.vipIcon = (ImageView)convertView.findViewById(R.id.vip_icon_iv);
			viewHolder.textView = (TextView)convertView.findViewById(R.id.textview);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		SearchRst.Cnt cnt = mList.get(position);
		
		viewHolder.textView.setText(cnt.name);
		ImageLoader.getInstance()
				  .displayImage(cnt.pic1, viewHolder.imageView,options);
		
		// Both branches set visibility because a recycled cell keeps whatever state its previous
		// item left.
		if(cnt.ftv == 0){
			viewHolder.vipIcon.setVisibility(View.GONE);
		}else{
			viewHolder.vipIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	static class ViewHolder{
		public ImageView imageView;
		public ImageView vipIcon;
		public TextView textView;
	}

}
