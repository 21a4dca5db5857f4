/*
 * Backs a grid of episodes for choosing offline downloads, marking each episode by its cache
 * download state. updateCacheState writes that state into each Cnt by looking up the offline cache
 * record for the id parsed from the episode url. The constructor runs it on the calling thread,
 * while setData runs it on a new thread and then posts UPDATE_VIEW on a private EventBus, whose
 * onEventMainThread handler redraws on the main thread. getView shows state 2 as finished, -1 as
 * selectable (checked or not), and any other value as unfinished. currentPlayUrl is stored and
 * returned but not read when drawing.
 */
package com.evraren.player.play.adapter;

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

public class RuleGridCacheItemAdapter extends BaseAdapter {
	/**
	 * The adapter writes cacheState into these Cnt objects, so any other holder of the same
	 * objects sees the new values.
	 */
	private List<Cnt> cntList;
	private String currentPlayUrl;
	private EventBus bus;
	private static final int UPDATE_VIEW = 1;

	public RuleGridCacheItemAdapter(List<Cnt> cntList) {
		this.cntList = cntList;
		// A private bus rather than the default one, so only this adapter's own posts reach
		// onEventMainThread.
		bus = new EventBus();
		bus.register(this);
		// Runs synchronously here, so the first draw already has cache states.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Cnt cnt = cntList.get(position);
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(ApplicationManage
			        .getAplicationManageInstance());
			convertView = vi.inflate(R.layout.video_series_item, null);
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

		convertView.setBackgroundResource(R.drawable.video_detail_series_normal_shape);
		// State 2 takes the finished color and icon whether or not the episode is checked.
		if(cnt.cacheState==2){
			viewHolder.seriesName
			        .setTextColor(ApplicationManage
			                .getAplicationManageInstance().getResources()
			                .getColor(R.color.cache_item_green_color));
			viewHolder.status.setImageResource(R.drawable.detail_download_finished);
		}else if(cnt.cacheState==-1||cnt.cacheState==2){
			// Episodes without a cache entry can be picked: checked ones get the highlight color
			// and the choose icon.
			if(cnt.isChecked){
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
				// The icon is cleared so that a recycled row does not keep an icon from the
				// episode it showed before.
				viewHolder.status.setImageBitmap(null);
			}
		}else{
			// Any other state value gets the unfinished color and icon.
			viewHolder.seriesName
		        .setTextColor(ApplicationManage
		                .getAplicationManageInstance().getResources()
		                .getColor(R.color.video_cache_un_finished));
			viewHolder.status.setImageResource(R.drawable.detail_download_finished_un);
		}
		viewHolder.seriesName.setText(cnt.name);
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * The list is swapped and redrawn at once, but cache states are recomputed on a worker thread.
	 * Their redraw follows when UPDATE_VIEW arrives on the main thread.
	 */
	public void setData(List<Cnt> cntList) {
		this.cntList = cntList;
		// This first redraw uses whatever cacheState the new Cnt objects already carry; the
		// corrected states follow from the worker thread.
		this.notifyDataSetChanged();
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

	public void setCurrentPlayUrl(String currentPlayUrl) {
		this.currentPlayUrl = currentPlayUrl;
		this.notifyDataSetChanged();
	}

	public String getCurrentPlayUrl() {
		return currentPlayUrl;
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
