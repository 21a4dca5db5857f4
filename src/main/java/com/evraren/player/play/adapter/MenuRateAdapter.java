/*
 * Builds a fixed menu of four playback rate choices for the full-screen player. It highlights the
 * row whose index equals the rate passed to the constructor. Each row is inflated fresh on every
 * call with no view recycling, and the divider under the last row is hidden.
 */
package com.evraren.player.play.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;

public class MenuRateAdapter extends BaseAdapter{

    /**
     * Index of the selected row, 0 to 3, in the order player_rate_low, player_rate_normal,
     * player_rate_hige, player_rate_two. Any other value highlights no row.
     */
    private int currentRate = 0;
    

    public MenuRateAdapter(int currentRate) {
        super();
        this.currentRate = currentRate;
    }

    @Override
    public int getCount() {
        // Fixed at four to match the cases in getView, so adding a rate means changing both.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // There is no item object, so callers act on the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.player_full_second_menu_item, null);
        TextView tv = (TextView) view.findViewById(R.id.second_menu_3d_text);
        View divider = view.findViewById(R.id.second_menu_3d_divider);
        switch (position) {
            case 0:
                tv.setText(R.string.player_rate_low);
                break;
            case 1:
                tv.setText(R.string.player_rate_normal);
                break;
            case 2:
                tv.setText(R.string.player_rate_hige);
                break;
            case 3:
                tv.setText(R.string.player_rate_two);
                break;

            default:
                break;
        }
        
        if (currentRate == position) {
            tv.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_info_tab_line));
        } else {
            tv.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.white));
        }
        if (position == 3) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
