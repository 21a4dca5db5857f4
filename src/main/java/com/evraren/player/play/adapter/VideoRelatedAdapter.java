/*
 * Shows recommended videos as rows with a thumbnail, name and description. setData supplies both
 * the list and a host string. That string replaces the "[shost]" placeholder in each picture
 * address before Universal Image Loader fetches it. Rows are recycled through a VideoHolder kept
 * in the view tag, so the views are looked up only once per inflated row.
 */
package com.evraren.player.play.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.LinkvideoRst.Rcmd;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideoRelatedAdapter extends BaseAdapter {

	/**
	 * Display options are built once from the default drawable and reused for every image load.
	 */
	private DisplayImageOptions options;
	private List<Rcmd> rcmds;
	/**
	 * Substituted into picture addresses; it is set together with the list in setData.
	 */
	private String shost;
	public VideoRelatedAdapter(){
		options = FoneUtil.createDisplayImageOptionsByDrawableId(R.drawable.default_280_160);
	}
	@Override
	public int getCount() {
		return rcmds == null ? 0 : rcmds.size();
	}

	@Override
	public Object getItem(int position) {
		return rcmds==null?null:rcmds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Rcmd rcmd = rcmds.get(position);
		VideoHolder videoHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.video_related_item, null);
			videoHolder = new VideoHolder((ImageView) convertView.findViewById(R.id.related_video_icon),
					(TextView) convertView.findViewById(R.id.related_video_name),
					(TextView) convertView.findViewById(R.id.related_video_desc));
		}else{
			videoHolder = (VideoHolder) convertView.getTag();
		}
		
		// With no picture address, no load starts, and the icon shows the placeholder.
		if(!TextUtils.isEmpty(rcmd.pic)){
			// Every occurrence of the literal [shost] is replaced. String.replace rejects a null
			// replacement, so setData has to be given a host before rows with pictures are drawn.
			String picUrl = rcmd.pic.replace("[shost]", shost);
			ImageLoader.getInstance().displayImage(picUrl, videoHolder.videoIcon, options);
		}else{
			// Cancelling first stops an earlier load for this recycled row from finishing later
			// and overwriting the placeholder.
			ImageLoader.getInstance().cancelDisplayTask(videoHolder.videoIcon);
			videoHolder.videoIcon.setImageResource(R.drawable.default_280_160);
		}
		videoHolder.videoName.setText(rcmd.name);
		videoHolder.videoDesc.setText(rcmd.desc);
		// The tag is set on every call, so the holder stays attached whether the row is new or
		// recycled.
		convertView.setTag(videoHolder);
		return convertView;
		
	}

	private class VideoHolder{
		public ImageView videoIcon;
		public TextView videoName;
		public TextView videoDesc;
		public VideoHolder(ImageView videoIcon, TextView videoName, TextView videoDesc) {
			this.videoIcon = videoIcon;
			this.videoName = videoName;
			this.videoDesc = videoDesc;
		}
	}

	/**
	 * Swaps the host and the list together, then asks the list view to redraw.
	 */
	public void setData(String shost,List<Rcmd> rcmds) {
		this.rcmds = rcmds;
		this.shost = shost;
		notifyDataSetChanged();
	}
	
	
	
}
