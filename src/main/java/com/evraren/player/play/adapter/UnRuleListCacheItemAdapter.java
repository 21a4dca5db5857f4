/*
 * Backs a list of episodes for choosing offline downloads, one row per episode with its name and a
 * status icon. updateCacheState writes each episode's download state into its Cnt by looking up
 * the offline cache record for the id parsed from its url. The constructor runs it on the calling
 * thread, while setData swaps the list, redraws at once, computes states on a new thread and posts
 * UPDATE_VIEW on a private EventBus so onEventMainThread redraws on the main thread. State 2 shows
 * the finished icon, -1 is selectable (checked or not), and any other value shows the unfinished
 * icon.
 */
package com.evraren.player.play.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.DramaRst.Cnt;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UnRuleListCacheItemAdapter extends BaseAdapter {
	/**
	 * The adapter writes cacheState into these shared Cnt objects.
	 */
	private List<Cnt> cntList;
	private EventBus bus;
	private static final int UPDATE_VIEW = 1;
	public UnRuleListCacheItemAdapter(List<Cnt> cntList) {
		this.cntList = cntList;
		// A private bus rather than the default one, so only this adapter's own posts reach
		// onEventMainThread.
		bus = new EventBus();
		bus.register(this);
		updateCacheState();
	}

	@Override
	public int getCount() {
		return cntList == null ? 0 : cntList.size();
	}

	@Override
	public Object getItem(int position) {
		return cntList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setData(List<Cnt> cntList) {
		this.cntList = cntList;
		// This first redraw uses whatever cacheState the new Cnt objects already carry; corrected
		// states arrive with UPDATE_VIEW.
		notifyDataSetChanged();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread, writing cacheState into the Cnt objects that getView
				// may be reading at the same time.
				updateCacheState();
				Message msg = new Message();
				msg.what = UPDATE_VIEW;
				bus.post(msg);
			}
		}).start();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Cnt cnt = cntList.get(position);
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(ApplicationManage
			        .getAplicationManageInstance());
			convertView = vi.inflate(R.layout.video_series_list_item,
			        null);
			viewHolder = new ViewHolder(
			        (TextView) convertView
			                .findViewById(R.id.video_series_item_name),
			            (ImageView) convertView
			                  .findViewById(R.id.cache_grid_status_iv));
		} else {
			// Recycled rows carry their holder as tag, which is set at the end of every getView
			// call.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Unlike the grid version, finished rows keep the plain title color and only the icon
		// marks them.
		if(cnt.cacheState==-1||cnt.cacheState==2){
			if(cnt.cacheState==2){
				viewHolder.seriesName
				        .setTextColor(ApplicationManage
				                .getAplicationManageInstance().getResources()
				                .getColor(R.color.video_title_bar_title_textcolor));
			  viewHolder.status.setImageResource(R.drawable.detail_download_finished);
			}else if(cnt.isChecked){
				viewHolder.seriesName
		        .setTextColor(ApplicationManage
		                .getAplicationManageInstance().getResources()
		                .getColor(R.color.video_info_tab_line));
	      viewHolder.status.setImageResource(R.drawable.detail_download_choose);
			}else{
				viewHolder.seriesName
		        .setTextColor(ApplicationManage
		                .getAplicationManageInstance().getResources()
		                .getColor(R.color.video_title_bar_title_textcolor));
	      // An empty drawable replaces any icon left on a recycled row.
	      viewHolder.status.setImageDrawable(new BitmapDrawable());
			}
		}else{
			// Any other state value keeps the title color but shows the unfinished icon.
			viewHolder.seriesName
	        .setTextColor(ApplicationManage
	                .getAplicationManageInstance().getResources()
	                .getColor(R.color.video_title_bar_title_textcolor));
      viewHolder.status.setImageResource(R.drawable.detail_download_finished_un);
		}
		viewHolder.seriesName.setText(cnt.name);
		convertView.setTag(viewHolder);
		return convertView;
	}
	/**
	 * A url whose id does not parse as a long, or a lookup that throws, is caught and printed,
	 * leaving oc null, so that episode gets -1 like one with no record. An empty or null list is
	 * left untouched.
	 */
	private void updateCacheState() {
		if (cntList != null && cntList.size() > 0) {
			for (Cnt cnt : cntList) {
				OfflineCache oc = null;
				try {
					String cidStr = FoneUtil.getCIdByUrl(cnt.url);
					long cid;

					cid = Long.valueOf(cidStr);
					oc = StorageModule.getInstance()
					        .getOfflineCacheFileByCID(cid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// -1 marks an episode with no offline cache entry
				if (oc == null) {
					cnt.cacheState = -1;
				} else {
					cnt.cacheState = oc.getCacheDownloadState();
				}
			}
		}
	}
	class ViewHolder {
		public TextView seriesName;
		public ImageView status;

		public ViewHolder(TextView seriesName, ImageView status) {
			this.seriesName = seriesName;
			this.status = status;
		}
	}

	/**
	 * EventBus delivers each Message posted on the private bus here on the main thread; what
	 * values other than UPDATE_VIEW are ignored.
	 */
	public void onEventMainThread(Message msg) {
		switch (msg.what) {
		case UPDATE_VIEW:
			this.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

}
