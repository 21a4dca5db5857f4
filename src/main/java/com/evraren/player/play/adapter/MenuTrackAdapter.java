/*
 * Lists tracks in a second-level menu, one inflated row per string, highlighting the row at
 * currentItem. The label comes from the string: "und" shows the localized "nothing" text, a string
 * equal to that text is shown as it is, and any other string is replaced by the track label
 * followed by a 1-based number, so the entry at position 2 reads as the label with 3 appended. A
 * null list gives zero rows.
 */
package com.evraren.player.play.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;

import java.util.List;

public class MenuTrackAdapter extends BaseAdapter {
	private List<String> items;
	private int currentItem;

	public MenuTrackAdapter(List<String> items, int currentItem) {
		this.items = items;
		// Stored as given; unlike the string-option menu, a negative value is not clamped and
		// simply matches no row.
		this.currentItem = currentItem;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView runs only for positions below getCount, which is 0 for a null list, so the list
		// is non-null here.
		String sub = items.get(position);
		LayoutInflater inflater = LayoutInflater
				.from(ApplicationManage.getAplicationManageInstance());
		convertView = inflater.inflate(R.layout.player_full_second_menu_item,
				null);
		TextView tv = ((TextView) convertView
				.findViewById(R.id.second_menu_3d_text));
		View v = convertView.findViewById(R.id.second_menu_3d_divider);
		if (currentItem == position) {
			tv.setTextColor(ApplicationManage
					.getAplicationManageInstance().getResources()
					.getColor(R.color.video_info_tab_line));
		} else {
			tv.setTextColor(ApplicationManage
					.getAplicationManageInstance().getResources()
					.getColor(R.color.white));
		}
		// "und" is an undefined track language
		if (sub.trim().equals("und"))
			tv.setText(R.string.nothing);
		else if (sub.trim()
				.equals(ApplicationManage.getAplicationManageInstance()
						.getString(R.string.nothing)))
			tv.setText(sub);
		else
			tv.setText(ApplicationManage.getAplicationManageInstance()
					.getString(R.string.video_fullscreen_track)
					+ (position + 1));
		// The divider is hidden only under the final row.
		if (position == getCount() - 1)
			v.setVisibility(View.GONE);
		else
			v.setVisibility(View.VISIBLE);
		return convertView;
	}

}
