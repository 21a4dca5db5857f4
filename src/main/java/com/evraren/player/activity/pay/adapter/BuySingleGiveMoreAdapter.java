/*
 * Adapts a list of package videos to list rows, each showing a thumbnail, name, actor and original
 * price. Rows are recycled through a ViewHolder stored as the view's tag, and images load
 * asynchronously through Universal Image Loader with a placeholder drawable.
 */
package com.evraren.player.activity.pay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.PackageDetailRst;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BuySingleGiveMoreAdapter extends BaseAdapter {
	
	private String host;
	private String shost;
	private List<PackageDetailRst.Cnt> cnts;
	/**
	 * Built once per adapter so every row shares the same placeholder and display settings.
	 */
	private DisplayImageOptions options;
	
	public BuySingleGiveMoreAdapter(String host, String shost, List<PackageDetailRst.Cnt> cnts) {
		this.host = host;
		this.shost = shost;
		this.cnts = cnts;
		options = FoneUtil.createDisplayImageOptionsByDrawableId(R.drawable.default_280_160);
	}

	@Override
	public int getCount() {
		
		// A null list counts as empty, but getItem and getView index the list directly and expect
		// it to be non-null whenever getCount is above 0.
		return cnts == null ? 0 : cnts.size();
	}

	@Override
	public Object getItem(int position) {
		
		return cnts.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Items carry no id of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageDetailRst.Cnt cnt = cnts.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent using the application context; the holder is attached as
			// the tag at the end of getView.
			convertView = LayoutInflater.from(ApplicationManage.getGlobalContext()).inflate(R.layout.buy_single_give_more_list_item, null);
			holder = new ViewHolder(
					(ImageView) convertView.findViewById(R.id.buy_single_give_video_img),
					(TextView) convertView.findViewById(R.id.buy_single_give_video_name),
					(TextView) convertView.findViewById(R.id.buy_single_give_star),
					(TextView) convertView.findViewById(R.id.buy_single_give_oprice)
					);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// pic1 is resolved against host and shost into a full image URL before loading.
		ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl(host, shost, cnt.pic1), holder.pic, options);
		holder.name.setText(cnt.name);
		// unvipprice arrives as a string and is parsed to an int for the price format, so a
		// non-numeric value throws NumberFormatException.
		holder.oPrice.setText(String.format(ApplicationManage.getGlobalContext().getString(R.string.buy_single_video_price_number), Integer.parseInt(cnt.unvipprice)));
		holder.star.setText(cnt.actor);
		// Setting the tag on every call keeps the holder with the view for the next recycle.
		convertView.setTag(holder);
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView pic;
		public TextView name;
		public TextView star;
		public TextView oPrice;
		
		private ViewHolder(ImageView pic, TextView name, TextView star, TextView oPrice) {
			this.pic = pic;
			this.name = name;
			this.star = star;
			this.oPrice = oPrice;
		}
	}
}
