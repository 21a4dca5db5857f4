/*
 * Lists the episodes of a series in the full-screen player and marks the one now playing. The
 * adapter keeps the current play URL and the cid that FoneUtil.getCIdByUrl derives from it.
 * getView compares each episode's cid with that stored cid to pick the watching style.
 * setCurrentPlayUrl and setData replace that state and call notifyDataSetChanged so visible rows
 * are rebound.
 */
package com.evraren.player.play.adapter;

import android.graphics.Color;
import android.text.TextUtils;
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

public class FullRuleSeriesItemAdapter extends BaseAdapter{
    
    private static final String TAG = "FullRuleSeriesItemAdapter";
    private List<Cnt> cntList;
    private String currentPlayUrl;
    /**
     * Cid of currentPlayUrl, cached so getView does not parse the current URL again for each row.
     * The constructor and setCurrentPlayUrl keep it in step with currentPlayUrl.
     */
    private String cId;

    public FullRuleSeriesItemAdapter(List<Cnt> cntList, String currentPlayUrl) {
        super();
        this.cntList = cntList;
        this.currentPlayUrl = currentPlayUrl;
        cId = FoneUtil.getCIdByUrl(currentPlayUrl);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.full_video_rule_series_item, null);
            TextView name = (TextView) convertView.findViewById(R.id.video_series_rule_item_name);
            viewHolder = new ViewHolder(name);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        viewHolder.name.setText(cnt.name);
        // Normal colour and background are set first on every bind because a recycled view may
        // still carry the watching style from another row.
        viewHolder.name.setTextColor(ApplicationManage.getAplicationManageInstance().getResources().getColor(R.color.videofull_series_mode1_item_text_color));
        convertView.setBackgroundResource(R.drawable.full_video_series_normal_shape);
        // Example: if the current URL gives cid "42", only rows whose url also gives "42" get the
        // watching background and white text.
        if (FoneUtil.getCIdByUrl(cnt.url).equals(cId)) {
            convertView.setBackgroundResource(R.drawable.full_video_series_watching_shape);
            viewHolder.name.setTextColor(Color.WHITE);
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * @return the currentPlayUrl
     */
    public String getCurrentPlayUrl() {
        return currentPlayUrl;
    }

    /**
     * @param currentPlayUrl
     *            the currentPlayUrl to set
     */
    public void setCurrentPlayUrl(String currentPlayUrl) {
        String cid = FoneUtil.getCIdByUrl(currentPlayUrl);
        // An empty cid, or the same cid as now, leaves the state untouched and skips the refresh,
        // so repeated calls for the same episode cause no redraw.
        if (!TextUtils.isEmpty(cid) && !cid.equals(this.cId)) {
            this.currentPlayUrl = currentPlayUrl;
            cId = cid;
            notifyDataSetChanged();
        }
    }

    public void setData(List<Cnt> cntList) {
        this.cntList = cntList;
        notifyDataSetChanged();
    }

    /**
     * @return the cId
     */
    public String getcId() {
        return cId;
    }
    
    class ViewHolder {
        public ViewHolder(TextView name) {
            super();
            this.name = name;
        }
        public TextView name;
    }

    
}
