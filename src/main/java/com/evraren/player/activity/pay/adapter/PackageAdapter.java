package com.evraren.player.activity.pay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.BuyVideoRst;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Rows of recommended packages showing name and image. A null module list yields no rows.
 */
public class PackageAdapter extends BaseAdapter {
	List<BuyVideoRst.Module> modules;
	private String host;
	private String shost;
	private DisplayImageOptions options;
	public PackageAdapter(List<BuyVideoRst.Module> modules, String host, String shost) {
		this.modules = modules;
		this.host = host;
		this.shost = shost;
		// The placeholder uses the wider 720x340 default image, unlike the per-video adapters.
		options = FoneUtil.createDisplayImageOptionsByDrawableId(R.drawable.default_720_340);
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */
	@Override
	public int getCount() {
		return modules == null ? 0 : modules.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 * 
	 * @param position
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	@Override
	public Object getItem(int position) {
		// Assumes modules is non-null. getCount returns 0 for null, so no item is requested in
		// that case.
		return modules.get(position);
	}

	/**
	 * Get the row id associated with the specified position in the list.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set whose
	 *            row id we want.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public long getItemId(int position) {
		// The row id is the package id, not the position, so a clicked row's id can be used
		// directly as a packageId.
		return modules.get(position).packageid;
	}

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set. You can either create a View manually or inflate it from an XML
	 * layout file.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set of the
	 *            item whose view we want.
	 * @param convertView
	 *            The old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuyVideoRst.Module module = modules.get(position);
		ViewHolder holder = null;
		// A new row gets a fresh holder. A recycled row reads back the holder stored by setTag
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(ApplicationManage.getGlobalContext()).inflate(R.layout.buy_single_recommend_package_item, null);
			holder = new ViewHolder(
					(ImageView) convertView.findViewById(R.id.recommend_package_image),
					(TextView) convertView.findViewById(R.id.recommend_package_name)
					);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(module.name);
		// The image URL is built from host and shost plus the module's picture path. The
		// placeholder shows until loading finishes.
		ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl(host, shost, module.pic), holder.pic, options);
		// Storing the holder on each bind lets recycled rows skip findViewById.
		convertView.setTag(holder);
		return convertView;
	}

	private class ViewHolder {
		public ImageView pic;
		public TextView name;
		
		private ViewHolder(ImageView pic, TextView name) {
			this.pic = pic;
			this.name = name;
		}
	}
	
}
