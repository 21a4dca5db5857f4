/*
 * Fills a list of episodes for a series. It colours the name of the episode now playing and marks
 * with an icon each episode that has an offline cached file in StorageModule. The current play URL
 * and the cid FoneUtil derives from it are held as a pair. setCurrentPlayUrl sets both and always
 * calls notifyDataSetChanged, and the constructor goes through it so the pair is filled from the
 * start.
 */
package com.evraren.player.play.adapter;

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

public class ListSeriesItemAdapter extends BaseAdapter{

    private List<Cnt> cntList;
    private String currentPlayUrl;
    /**
     * Holds the String returned by FoneUtil.getCIdByUrl, though it is typed as Object. getView
     * matches it with equals against the row's cid in text form.
     */
    private Object currentPlayCId;
    
    public ListSeriesItemAdapter(List<Cnt> cntList, String currentPlayUrl) {
        super();
        this.cntList = cntList;
        // No observers are registered yet, so the notifyDataSetChanged inside this call has
        // nothing to refresh.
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
    	Cnt cnt = cntList.get(position);
        
    	// cid stays 0 when the url yields no numeric cid, and 0 skips both the current-episode
    	// check and the cache check.
    	long cid=0;
        try {
        	cid = Long.valueOf(FoneUtil.getCIdByUrl(cnt.url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.video_series_list_item, null);
            TextView name = (TextView) convertView.findViewById(R.id.video_series_item_name);
            ImageView status = (ImageView) convertView.findViewById(R.id.cache_grid_status_iv);
            viewHolder = new ViewHolder(name, status);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Example: currentPlayCId "17" and a row url giving 17 make "17".equals("17") true, so
        // that row gets the highlight colour. Every other row gets the title-bar colour.
        if (cid!=0 && currentPlayCId != null && currentPlayCId.equals(cid + "")) {
            viewHolder.seriesName.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_info_tab_line));
        } 
        else if (cid!=0 && StorageModule.getInstance().getPlayRecordByCID(cid) != null) {
            viewHolder.seriesName.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_title_bar_title_textcolor));
        } else {
            viewHolder.seriesName.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.video_title_bar_title_textcolor));
        }
        
        if (cid != 0 && StorageModule.getInstance().isOfflineCacheFileByCID(cid)) {
            viewHolder.status.setImageResource(R.drawable.detail_download_finished);
		}else{
			viewHolder.status.setImageBitmap(null);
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

    public void setData(List<Cnt> cntList) {
        this.cntList = cntList;
        notifyDataSetChanged();
    }
    
    public void setCurrentPlayUrl(String currentPlayUrl) {
        this.currentPlayUrl = currentPlayUrl;
        this.currentPlayCId = FoneUtil.getCIdByUrl(this.currentPlayUrl);
        notifyDataSetChanged();
    }

    /**
     * @return the currentPlayUrl
     */
    public Object getCurrentPlayUrl() {
        return currentPlayUrl;
    }
    /**
     * @return the currentPlayCId
     */
    public Object getCurrentPlayCId() {
        return currentPlayCId;
    }
    
    
    
}
