/*
 * Shows recommended videos from RcmdRst as thumbnail-and-name rows, using the full-screen related
 * item layout. Picture URLs have their "[shost]" placeholder filled from shost and are fetched
 * into the row's icon through ImageDownloadModule. setData replaces the list and the host together
 * and refreshes.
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
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.client.RcmdRst.Rcmd;

import java.util.List;

public class LocalVideoRelatedAdapter extends BaseAdapter{

    private String shost;
    private List<Rcmd> rcmds;
    
    public LocalVideoRelatedAdapter(List<Rcmd> rcmds,String shost) {
        this.rcmds = rcmds;
        this.shost = shost;
    }
    
    @Override
    public int getCount() {
        // A null list reads as empty and getItem then returns null. getView still expects a
        // non-null list, and this holds because a ListView asks only for positions below getCount.
        return rcmds == null ? 0 : rcmds.size();
    }

    @Override
    public Object getItem(int position) {
        return rcmds == null ? null : rcmds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Rcmd rcmd = rcmds.get(position);
        VideoHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ApplicationManage.getAplicationManageInstance()).inflate(R.layout.full_video_related_item,null);
            holder = new VideoHolder((ImageView) convertView.findViewById(R.id.full_related_video_icon), (TextView) convertView.findViewById(R.id.full_related_video_name));
        } else {
            holder = (VideoHolder) convertView.getTag();
        }
        // A null or empty pic skips the download and leaves the icon as it was.
        if (!TextUtils.isEmpty(rcmd.pic)) {
            // Uses shost as stored at bind time. setData updates it before notifying, so rows that
            // rebind use the new host.
            String picUrl = rcmd.pic.replace("[shost]", shost);
            ImageDownloadModule.getInstance().download(picUrl, holder.videoIcon); 
        }
        holder.videoName.setText(rcmd.name);
        convertView.setTag(holder);
        return convertView;
    }

    private class VideoHolder {
        public VideoHolder(ImageView videoIcon, TextView videoName) {
            super();
            this.videoIcon = videoIcon;
            this.videoName = videoName;
        }
        public ImageView videoIcon;
        public TextView videoName;
    }
    
    public void setData(String shost, List<Rcmd> rcmds) {
        this.rcmds = rcmds;
        this.shost = shost;
        notifyDataSetChanged();
    }
    
}
