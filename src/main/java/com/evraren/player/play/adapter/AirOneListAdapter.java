/*
 * Feeds a ListView with AirOne devices, reading the count and each row straight from the AirOne
 * singleton on every call instead of holding its own copy. Each row shows the device's server_name
 * and copies its checked flag into both the name's selected state and a checkbox. A caller that
 * changes checked or the device list must call notifyDataSetChanged so the rows refresh.
 */
package com.evraren.player.play.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.airone.AirOne;
import com.evraren.player.airone.AirServerDevice;

public class AirOneListAdapter extends BaseAdapter{

	@Override
	public int getCount() {
		return AirOne.getInstance().getSize();
	}

	@Override
	public Object getItem(int position) {
		return AirOne.getInstance().getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AirOneViewHolder viewHolder;
		// A recycled row already carries its holder in the tag, so child views are looked up only
		// when a row is first inflated.
		if (convertView == null) {
            convertView = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.airone_select_item, null);
            viewHolder = new AirOneViewHolder();
            viewHolder.nameTextView = (TextView)convertView.findViewById(R.id.airone_name);
            viewHolder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.airone_select_item);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (AirOneViewHolder)convertView.getTag();
        }
		
		AirServerDevice airDevice = AirOne.getInstance().getDevice(position);
		viewHolder.nameTextView.setText(airDevice.server_name);
		viewHolder.nameTextView.setSelected(airDevice.checked);
		viewHolder.selectCheckBox.setChecked(airDevice.checked);
		return convertView;
	}

	public static class AirOneViewHolder{
		public TextView nameTextView;
		public CheckBox selectCheckBox;
	}
}
