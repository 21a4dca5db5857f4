package com.evraren.player.activity.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.PlayRecord;

import java.util.List;

/**
 * History of OnlinePlayActivity: one row a remembered address (the record's name).
 */
public class OnlinePlayListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PlayRecord> mList;

	public OnlinePlayListAdapter(Context context, List<PlayRecord> list) {
		mContext = context;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.online_play_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		name.setText(mList.get(position).getPlayRecordName());
		return convertView;
	}

}
