/*
 * Fills the episode grid of a series detail page with one cell per Cnt. Each cell is styled from
 * three checks: whether its cid matches the cid of the URL now playing, whether StorageModule
 * holds a play record for it, and whether an offline cached file exists for it. The current URL
 * and its cid are held together. setData and setCurrentPlayUrl refresh them and call
 * notifyDataSetChanged so visible cells rebind.
 */
package com.evraren.player.play.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.DramaRst.Cnt;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;

import java.util.List;

public class GridSeriesItemAdapter extends BaseAdapter{

    private List<Cnt> cntList;
    private String currentPlayUrl;
    /**
     * String cid parsed from currentPlayUrl. getView compares it with each cell's numeric cid
     * after turning that number back into text.
     */
    private String currentPlayCId;

    public GridSeriesItemAdapter(List<Cnt> cntList, String currentPlayUrl) {
        super();
        this.cntList = cntList;
        this.currentPlayUrl = currentPlayUrl;
        currentPlayCId = FoneUtil.getCIdByUrl(this.currentPlayUrl);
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
    	Cnt cnt = cntList.get(position);
    	
    	// If a url's cid is missing or not a number, cid stays at 0. A value of 0 turns off all
    	// three checks below, so the cell falls back to the normal style.
    	long cid=0;
        try {
        	cid = Long.valueOf(FoneUtil.getCIdByUrl(cnt.url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.video_series_item, null);
            TextView name = (TextView) convertView.findViewById(R.id.video_series_item_name);
            ImageView status = (ImageView) convertView.findViewById(R.id.cache_grid_status_iv);
            viewHolder = new ViewHolder(name, status);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The playing check comes first, so a cell that is both current and has a play record gets
        // the watching colour. Example: currentPlayCId "42" and cid 42 give "42".equals("42").
        if (cid!=0 && currentPlayCId != null && currentPlayCId.equals(cid + "")) {
            convertView.setBackgroundResource(R.color.video_series_item_bg_watching);
            viewHolder.seriesName.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.white));
            // Every branch clears the status icon, so a recycled cell keeps no download mark from
            // another episode unless the check below sets it again.
            viewHolder.status.setImageBitmap(null);
        }
        else if (cid!=0 && StorageModule.getInstance().getPlayRecordByCID(cid) != null) {
            convertView.setBackgroundResource(R.drawable.video_detail_series_cached_shape);
            viewHolder.seriesName.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_title_bar_title_textcolor));
            viewHolder.status.setImageBitmap(null);
        } else {
            convertView.setBackgroundResource(R.drawable.video_detail_series_normal_shape);
            viewHolder.seriesName.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_title_bar_title_textcolor));
            viewHolder.status.setImageBitmap(null);
        }
        
        // This runs after the style branch, so a cached file overrides the text colour of any of
        // the three states and adds the download-finished icon.
        if (cid!=0 && StorageModule.getInstance().isOfflineCacheFileByCID(cid)) {
        	viewHolder.seriesName.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.cache_item_green_color));
        	viewHolder.status.setImageResource(R.drawable.detail_download_finished);
		}
        
        viewHolder.seriesName.setText(cnt.name);
        convertView.setTag(viewHolder);
        return convertView;
    }
    
    class ViewHolder {
        public ViewHolder(TextView seriesName, ImageView status) {
            super();
            this.seriesName = seriesName;
            this.status = status;
        }
        public TextView seriesName;
        public ImageView status;
    }

    public void setData(List<Cnt> cntList, String currentPlayUrl) {
        this.cntList = cntList;
        this.currentPlayUrl = currentPlayUrl;
        this.currentPlayCId = FoneUtil.getCIdByUrl(this.currentPlayUrl);
        notifyDataSetChanged();
    }
    
    public void setCurrentPlayUrl(String currentPlayUrl) {
        String cid = FoneUtil.getCIdByUrl(currentPlayUrl);
        // Only a non-empty cid that differs from the current one updates the state and redraws.
        // setData, by contrast, always replaces both fields and refreshes.
        if (!TextUtils.isEmpty(cid) && !cid.equals(this.currentPlayCId)) {
            this.currentPlayUrl = currentPlayUrl;
            this.currentPlayCId = cid;
            notifyDataSetChanged();
        }
    }

    /**
     * @return the currentPlayUrl
     */
    public String getCurrentPlayUrl() {
        return currentPlayUrl;
    }

	/**
	 * @return the currentPlayCId
	 */
	public String getCurrentPlayCId() {
		return currentPlayCId;
	}
    
    
    
}
