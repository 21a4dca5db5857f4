/*
 * Lists episodes by name and highlights the one whose id, parsed from its url by
 * FoneUtil.getCIdByUrl, equals the id of the current play url. setCurrentPlayUrl stores the url
 * and derives cid from it in one step, so the two always change together, and the constructor goes
 * through it for the same reason. setData swaps the list and redraws, while setCurrentPlayUrl does
 * not redraw, so the caller must refresh the list for a new highlight to show.
 */
package com.evraren.player.play.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.DramaRst.Cnt;
import com.evraren.player.util.FoneUtil;

import java.util.List;

public class UnRuleSeriesItemAdapter extends BaseAdapter {
	private static final String TAG = "UnRuleSeriesItemAdapter";
	private List<Cnt> cntList;
	private String currentPlayUrl;
	/**
	 * Id of the current play url; getView compares it against each episode's parsed id.
	 */
	private String cid;

	public UnRuleSeriesItemAdapter(List<Cnt> cntList, String currentPlayUrl) {
		this.cntList = cntList;
		// Goes through the setter so cid is derived before the first getView call.
		setCurrentPlayUrl(currentPlayUrl);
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
		Cnt cnt = cntList.get(position);
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(ApplicationManage
					.getAplicationManageInstance());
			convertView = vi.inflate(R.layout.full_video_unrule_series_item,
					null);
			viewHolder = new ViewHolder(
					(TextView) convertView
							.findViewById(R.id.video_series_unrule_item_name));
		} else {
			// Recycled rows carry their holder as tag, which is set at the end of every getView
			// call.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(cnt.name);
		// The default color is set on every bind so that a recycled row that was highlighted
		// before loses the highlight.
		viewHolder.name.setTextColor(ApplicationManage.getAplicationManageInstance().getResources()
				.getColor(R.color.videofull_series_mode1_item_text_color));
		// Highlight the episode that is currently playing
		if (cid.equals(FoneUtil.getCIdByUrl(cnt.url)))
			viewHolder.name
					.setTextColor(ApplicationManage
							.getAplicationManageInstance().getResources()
							.getColor(R.color.video_info_tab_line));
		convertView.setTag(viewHolder);
		return convertView;

	}

	public void setData(List<Cnt> newCntList) {
		this.cntList = newCntList;
		// Only the list changes; the highlighted id stays the same.
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView name;

		public ViewHolder(TextView name) {
			this.name = name;
		}
	}


	public Object getCurrentPlayUrl() {
		return currentPlayUrl;
	}

	public void setCurrentPlayUrl(String currentPlayUrl) {
		this.currentPlayUrl = currentPlayUrl;
		// Derived together with the url so the highlight in getView matches the stored url.
		cid = FoneUtil.getCIdByUrl(currentPlayUrl);
	}

	public String getCid() {
		return cid;
	}


}
