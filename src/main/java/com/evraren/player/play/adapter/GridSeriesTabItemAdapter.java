/*
 * Supplies the tab strip that splits a series into groups of episodes, with one tab per Cnts
 * showing its name. Each tab's colour depends on the group's isChecked flag. For unchecked tabs it
 * also depends on the fullScreen flag, which is fixed when the adapter is built.
 */
package com.evraren.player.play.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.DramaRst.Cnts;

import java.util.List;

public class GridSeriesTabItemAdapter extends BaseAdapter{

    private List<Cnts> cntsList;
    /**
     * Set once in the constructor. For unchecked tabs it picks white instead of the title-bar
     * colour.
     */
    private boolean fullScreen;

    public GridSeriesTabItemAdapter(List<Cnts> cntsList, boolean fullScreen) {
        super();
        this.cntsList = cntsList;
        this.fullScreen = fullScreen;
    }

    @Override
    public int getCount() {
        return cntsList == null ? 0 : cntsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Cnts, so callers must look up groups in
        // their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cnts cnts = cntsList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ApplicationManage.getGlobalContext()).inflate(R.layout.video_series_tab_item, null);
            TextView seriesTabName = (TextView) convertView.findViewById(R.id.video_series_item_tab_name);
            viewHolder = new ViewHolder(seriesTabName);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // isChecked is read from the data. A caller that moves the selection must change the flags
        // and then call setData or notifyDataSetChanged.
        if (cnts.isChecked) {
            viewHolder.seriesTabName.setTextColor(ApplicationManage.getGlobalContext().getResources().getColor(R.color.video_info_tab_line));
        } else {
            if (fullScreen) {
                viewHolder.seriesTabName.setTextColor(ApplicationManage.getGlobalContext().getResources().getColor(R.color.white));
            } else {
                viewHolder.seriesTabName.setTextColor(ApplicationManage.getGlobalContext().getResources().getColor(R.color.video_title_bar_title_textcolor));
            }
        }
        viewHolder.seriesTabName.setText(cnts.name);
        // The tag is set on each bind so recycled views give back their holder.
        convertView.setTag(viewHolder);
        return convertView;
    }
    
    class ViewHolder {
        public ViewHolder(TextView seriesTabName) {
            super();
            this.seriesTabName = seriesTabName;
        }
        public TextView seriesTabName;
    }

    public void setData(List<Cnts> cntsList) {
        this.cntsList = cntsList;
        notifyDataSetChanged();
    }

}
