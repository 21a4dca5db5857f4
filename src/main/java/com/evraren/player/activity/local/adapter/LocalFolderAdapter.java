/*
 * Binds a list of MediaFolder entries to rows showing name, item count and path, and leaves each
 * row's picture to be filled later through refreshMediaView. Each picture view is tagged with its
 * row position, so a finished icon can be routed to the row that currently shows that folder.
 */
package com.evraren.player.activity.local.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.MediaFolder;
import com.evraren.player.util.L;

import java.util.List;

public class LocalFolderAdapter extends BaseAdapter {
    private List<MediaFolder> mList;
    private Context mContext;
    private String TAG = "LocalFileAdapter";
    private ListView mListView;

    public LocalFolderAdapter(Context context, List<MediaFolder> list, ListView listview) {
        mContext = context;
        mList = list;
        mListView = listview;

    }
    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated only when none is recycled; recycled rows reuse the holder stored in
        // their tag.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.personal_local_file_item,null);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_file_pic);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_file_name);
            viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_file_num);
            viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_file_position);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MediaFolder bean=mList.get(position);
        // The tag is the boxed position; findViewWithTag compares tags with equals, so an Integer
        // passed to refreshMediaView matches it. Rebinding a recycled row overwrites the old tag,
        // so only the row now at that position matches.
        viewHolder.iv_pic.setTag(position);
        viewHolder.tv_name.setText(""+bean.getMediaFolderName());
        viewHolder.tv_num.setText("数量: "+bean.getMediaFolderTotalNum());
        viewHolder.tv_position.setText(bean.getMediaFolderPath());
        return convertView;
    }

     static   class ViewHolder{
        public ImageView iv_pic;
        public TextView tv_name;
        public TextView tv_num;
        public TextView tv_position;
    }
    /**
     * Does nothing when no attached row carries this position, for example after it has scrolled
     * off screen; a null icon shows the default folder drawable.
     */
    public void refreshMediaView(int id, Bitmap icon) {
        ImageView imageView = (ImageView) mListView.findViewWithTag(id);
        L.v(TAG, "refreshMediaView2", "position:" + id + ",imageViewByTag:" + imageView);

        if (imageView != null) {
            if (icon != null) {
                imageView.setImageBitmap(icon);
            } else {
                imageView.setImageResource(R.drawable.local_folder);
            }
        }
    }

}
