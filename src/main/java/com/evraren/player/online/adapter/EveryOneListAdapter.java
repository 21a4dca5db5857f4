/*
 * Shows what other viewers are watching: each row gets a viewer line, the video name, a source
 * line and a picture requested through ImageDownloadModule with a default drawable. The list
 * passed to the constructor is kept by reference and read directly by getCount, getItem and
 * getView. Changes to that list therefore appear once the view is refreshed, and a null list
 * throws on the first count.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.EveryoneItemInfo;

import java.util.List;

public class EveryOneListAdapter extends BaseAdapter {

    private Context mContext;
    private List<EveryoneItemInfo> everyoneData;

    public EveryOneListAdapter(Context context, List<EveryoneItemInfo> data) {
        mContext = context;
        everyoneData = data;
    }

    @Override
    public int getCount() {
        return everyoneData.size();
    }

    @Override
    public Object getItem(int position) {
        return everyoneData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created and tagged on first inflation, and recycled rows take it back from
        // the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_everyone, null);
            holder.userName = (TextView) convertView.findViewById(R.id.everyone_item_username_tv);
            holder.videoName = (TextView) convertView.findViewById(R.id.everyone_item_video_name_tv);
            holder.videoSource = (TextView) convertView.findViewById(R.id.everyone_item_video_source_tv);
            holder.videoImage = (ImageView) convertView.findViewById(R.id.everyone_item_video_image_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An empty or null user name falls back to the guest text; otherwise the watching suffix
        // is appended straight after the name.
        if (TextUtils.isEmpty(everyoneData.get(position).getUserName())) {
            holder.userName.setText("游客正在看");
        } else {
            holder.userName.setText(everyoneData.get(position).getUserName() + "正在看");
        }
        holder.videoName.setText(everyoneData.get(position).getItemName());
        // Each bind requests this row's picture into the recycled image view and passes the
        // default drawable along with it.
        ImageDownloadModule.getInstance().download(everyoneData.get(position).getImageUrl(), R.drawable.default_340_192, holder.videoImage);
        // Empty or null content shows the unknown-source text; otherwise the content follows the
        // source prefix.
        if (TextUtils.isEmpty(everyoneData.get(position).getItemContent())) {
            holder.videoSource.setText("来源:未知");
        } else {
            holder.videoSource.setText("来源:" + everyoneData.get(position).getItemContent());
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView userName;
        private TextView videoName;
        private ImageView videoImage;
        private TextView videoSource;
    }
}
