/*
 * Builds a fixed two-row menu, an "open" row at position 0 and a "close" row at position 1, from
 * the same row layout as the other menu adapters. currentState chooses the highlighted row: 1
 * colors the open row, 0 colors the close row, and any other value leaves both rows white.
 */
package com.evraren.player.play.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;

public class MenuSwithAdapter extends BaseAdapter {
    /**
     * Read only in getView and set only by the constructor, so showing a new state needs a new
     * adapter.
     */
    private int currentState = 0;

    public MenuSwithAdapter(int currentState) {
        this.currentState = currentState;
    }

    @Override
    public int getCount() {
        // getView treats every position other than 0 as the close row.
        return 2;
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
        LayoutInflater inflater = LayoutInflater.from(ApplicationManage.getAplicationManageInstance());
        // A new row is inflated on every call rather than reusing convertView.
        convertView = inflater.inflate(R.layout.player_full_second_menu_item, null);
        TextView tv = ((TextView) convertView.findViewById(R.id.second_menu_3d_text));
        View v = convertView.findViewById(R.id.second_menu_3d_divider);

        if (position == 0) {
            tv.setText(R.string.video_fullscreen_open);
            if (currentState == 1) {
                tv.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_info_tab_line));
            } else {
                tv.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.white));
            }
            // The open row is never last, so it keeps its divider; the close row hides it below.
            v.setVisibility(View.VISIBLE);
        } else {
            tv.setText(R.string.video_fullscreen_close);
            if (currentState == 0) {
                tv.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_info_tab_line));
            } else {
                tv.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.white));
            }
            v.setVisibility(View.GONE);
        }

        return convertView;

    }
}
