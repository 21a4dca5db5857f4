/*
 * Shows an EPG list that mixes time title rows and program rows in one recycled layout. setData
 * swaps in a new list and notifies the view, and getCount treats a missing list as empty. getView
 * switches each row between its timeline part and its content part according to the bean's item
 * type. Program rows load the picture through the shared ImageLoader and show a booking label
 * whose text and color follow the bean's subscribed flag.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.bean.EPGBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EPGAdapter extends BaseAdapter {
    private static final String TAG = "EPGAdapter";
    private Context mContext;
    private DisplayImageOptions options;

    private ArrayList<EPGBean> dataList;

    public EPGAdapter(Context context) {
        this.mContext = context;
        // Placeholder for loading, empty and failed images, with memory and disk caching.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_224_128)
                .showImageForEmptyUri(R.drawable.default_224_128)
                .showImageOnFail(R.drawable.default_224_128).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    public void setData(ArrayList<EPGBean> dataList) {
        this.dataList = dataList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Before setData runs the list is null, and this returns zero so no rows are requested.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed: every position gives null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        public View timeline;
        public TextView title;// 时间
        public LinearLayout content;// 专辑
        public ImageView image;// 图片
        public TextView name;// 专辑名称
        public TextView desc;// 内容
        public TextView sign;// 预约标记
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_list_epg, null);
            holder = new Holder();
            holder.timeline = convertView.findViewById(R.id.item_epg_timeline);
            holder.title = (TextView) convertView.findViewById(R.id.item_epg_tv);
            holder.content = (LinearLayout) convertView
                    .findViewById(R.id.item_epg_ll);
            // The image, name, description and booking label are searched for inside the content
            // layout, so they must sit under item_epg_ll.
            holder.image = (ImageView) holder.content
                    .findViewById(R.id.item_epg_iv);
            holder.name = (TextView) holder.content
                    .findViewById(R.id.item_epg_name);
            holder.desc = (TextView) holder.content
                    .findViewById(R.id.item_epg_content);
            holder.sign = (TextView) holder.content
                    .findViewById(R.id.epg_sign_tv);
        } else {
            holder = (Holder) convertView.getTag();
        }
        EPGBean epgBean = dataList.get(position);
        // Each branch sets both visibilities because a recycled row may come from the other kind;
        // a title row shows only its timeline and time text.
        if (epgBean.getItemType() == EPGBean.EPGItemType.TITLE) {
            holder.timeline.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.GONE);
            holder.title.setText(epgBean.getTitle());
        } else {
            holder.timeline.setVisibility(View.GONE);
            holder.content.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(
                    epgBean.getPic(), holder.image, options);
            holder.name.setText(epgBean.getContentSubscribeName());
            holder.desc.setText(epgBean.getDesc());
            // Each branch sets both text and color, so a recycled row never keeps the other
            // state's color.
            if (epgBean.isSubscribed()) {
                holder.sign.setText("已预约");
                holder.sign.setTextColor(mContext.getResources().getColor(R.color.epg_subscribed_color));
            } else {
                holder.sign.setText("预约");
                holder.sign.setTextColor(mContext.getResources().getColor(R.color.epg_unsubscribed_color));
            }
        }

        // The tag is set on every call, which covers a freshly inflated row whose holder has not
        // been stored yet.
        convertView.setTag(holder);
        return convertView;
    }
}
