/*
 * Pages a list of RedirectInfo posters through a ViewPager, one inflated item_posters view per
 * page showing the poster's name and an image loaded from the shost-relative pic path.
 * instantiateItem either reuses a page view already in the container whose id equals its position,
 * or it inflates, tags and adds a new one. setContent then binds the data and a click listener. A
 * click checks the network, sends a request to the deurl if one is set, and opens the poster's
 * target through Activity2poster with the comeFrom value passed to the constructor.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PostersAdapter extends PagerAdapter {

	private static final String TAG = "PostersAdapter";
	private List<RedirectInfo> posterList;
	LayoutInflater inflater;
	private Context context;
	private String shost;
	DisplayImageOptions options;
	int mComefrom;
	
	/**
	 * isHot picks which placeholder drawable the image options show while loading, for an empty
	 * URI and on failure. Both variants cache in memory and on disk.
	 */
	public PostersAdapter(Context _context, Boolean isHot ,String _shost, List<RedirectInfo> posters, int comeFrom){
		context = _context;
		shost = _shost;
		posterList = posters;
		mComefrom = comeFrom;
		
		if(isHot){
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable. default_720_420)
			.showImageForEmptyUri(R.drawable. default_720_420)
			.showImageOnFail(R.drawable. default_720_420)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();
		}else{
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable. default_720_252)
			.showImageForEmptyUri(R.drawable. default_720_252)
			.showImageOnFail(R.drawable. default_720_252)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();
		}
		initData();
	}
	
	/**
	 * The inflater is built from the constructor's context, and notifyDataSetChanged calls this
	 * again to rebuild it.
	 */
	private void initData() {
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Comparing by identity works because instantiateItem returns the page view itself as the key
	 * object.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return posterList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key object is the page view instantiateItem added, so casting it back to View is
		// enough to detach it.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final RedirectInfo info = posterList.get(position);
		
		// Page views carry their position as their id, so a view for this position that is still
		// in the container is found and rebound instead of being inflated again.
		View v = container.findViewById(position);
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.item_posters, null);
			// Setting the id is what lets findViewById above find this page on a later call.
			v.setId(position);
			holder = new ViewHolder((ImageView)v.findViewById(R.posters.pic),(TextView)v.findViewById(R.posters.title));
			container.addView(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		setContent(v, holder, info);
		return v;
	}

	private void setContent(View v, ViewHolder holder, final RedirectInfo info) {
		
		holder.title.setText(info.name);
		// The absolute URL is built from shost and the poster's pic path, and the options supply
		// the placeholder chosen in the constructor.
		ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", shost, info.pic), holder.pic, options);
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!FoneUtil.isNetOkWithToast(context)){
					return;
				}
				Log.i(TAG, "PostersAdapter onClick ");
				L.v(TAG, "instantiateItem", info.toString());

				// When deurl is set, a request goes to it with "&flag=2" appended, so "…?id=5"
				// becomes "…?id=5&flag=2". Both callbacks are empty, so the result is ignored and
				// the activity starts without waiting for it.
				if (!StringUtil.isEmpty(info.deurl)) {
					Request.getInstance().dl(info.deurl + "&flag=2", new Callback<Rst>(){
						@Override
						public void onSuccess(Rst value) {
						}
						@Override
						public void onFailure(com.evraren.player.client.Error error) {
						}
					});
				}
				// This runs whether or not the deurl request was sent.
				Activity2poster.startActivity(context,info,mComefrom);
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		initData();
	}
	
	private class ViewHolder{
		public ImageView pic;
		public TextView title;
		
		public ViewHolder(ImageView pic, TextView title){
			this.pic = pic;
			this.title = title;
		}
	}

}
