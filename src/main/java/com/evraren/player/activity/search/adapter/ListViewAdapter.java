package com.evraren.player.activity.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.SearchRst;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * List of the "all" search results: one row a result with its picture and name.
 */
public class ListViewAdapter extends BaseAdapter {

	private List<SearchRst.Cnt> mList;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_224_128)
			.showImageForEmptyUri(R.drawable.default_224_128)
			.showImageOnFail(R.drawable.default_224_128)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ListViewAdapter(List<SearchRst.Cnt> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(ApplicationManage.getGlobalContext()).inflate(
					R.layout.search_result_listview_item, null);
		}
		SearchRst.Cnt cnt = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(cnt.name);
		ImageLoader.getInstance().displayImage(cnt.pic1,
				(ImageView) convertView.findViewById(R.id.iv_item), options);
		return convertView;
	}

	/**
	 * After this, getCount reports zero rows.
	 */
	public void removeData() {
		mList = null;
	}

}
