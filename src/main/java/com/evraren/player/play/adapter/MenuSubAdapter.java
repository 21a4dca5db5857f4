/*
 * Supplies the rows of a second-level menu that lists string options, inflating one text row per
 * entry and highlighting the row at currentItem while the others are white. A null or empty list
 * is shown as a single row holding the localized "nothing" string, so getCount and getView must
 * agree on that one placeholder row at position 0. The last row hides its divider line.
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

public class MenuSubAdapter extends BaseAdapter {
    private List<String> items;
    /**
     * Index of the highlighted row; a negative value passed in is clamped, so -1 becomes 0 and the
     * first row is highlighted.
     */
    private int currentItem;

    public MenuSubAdapter(List<String> items, int currentItem) {
        this.items = items;
        if (currentItem < 0) {
            this.currentItem = 0;
        } else
            this.currentItem = currentItem;
    }

    @Override
    public int getCount() {
        // An empty list still shows a single "nothing" row
        return items == null ? 1 : items.size() == 0 ? 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so callers must keep their own list to map a clicked position
        // back to a value.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String sub;
        if (items == null || items.size() == 0)
            sub = ApplicationManage.getAplicationManageInstance().getString(R.string.nothing);
        else
            sub = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(ApplicationManage.getAplicationManageInstance());
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from fresh layout state.
        convertView = inflater.inflate(R.layout.player_full_second_menu_item, null);
        TextView tv = ((TextView) convertView.findViewById(R.id.second_menu_3d_text));
        View v = convertView.findViewById(R.id.second_menu_3d_divider);
        if (currentItem == position) {
            tv.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_info_tab_line));
        } else {
            tv.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.white));
        }
        tv.setText(sub);
        // With the placeholder list getCount is 1, so position 0 is also the last row and its
        // divider is hidden.
        if (position == getCount() - 1) {
            v.setVisibility(View.GONE);
        } else
            v.setVisibility(View.VISIBLE);
        return convertView;
    }

}
