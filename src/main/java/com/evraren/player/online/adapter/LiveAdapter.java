/*
 * Lists live channels, each row showing an optional logo, a content picture, the channel name, and
 * the current and next programmes from `exts.ext.cntList`. `initData` replaces the shost and the
 * list; rows are recycled through a `ViewHolder` and rebound in full on each `getView`.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.LiveInfo;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LiveAdapter extends BaseAdapter {

    /**
     * Options for the channel logo.
     */
    DisplayImageOptions options1 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image_bg)
            .showImageForEmptyUri(R.drawable.default_image_bg).showImageOnFail(R.drawable.default_image_bg)
            .cacheInMemory(true).cacheOnDisk(true).build();
    
    /**
     * Options for the content picture, using the 340x192 placeholder.
     */
    DisplayImageOptions options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_340_192)
            .showImageForEmptyUri(R.drawable.default_340_192).showImageOnFail(R.drawable.default_340_192)
            .cacheInMemory(true).cacheOnDisk(true).build();

    private LayoutInflater layoutInflater;

    private List<LiveInfo> liveList;
    private String shost;

    public LiveAdapter(Context context, String shost, List<LiveInfo> liveList) {
        initData(shost, liveList);

        layoutInflater = LayoutInflater.from(context);
    }

    public void initData(String shost, List<LiveInfo> liveList) {
        this.shost = shost;
        this.liveList = liveList;
    }

    @Override
    public int getCount() {
        // Expects `liveList` to be non-null once set by the constructor or `initData`.
        return liveList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveInfo info = liveList.get(position);
        ViewHolder vHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_live, null);
            vHolder = new ViewHolder();

            vHolder.tv = (ImageView) convertView.findViewById(R.live.pic_tv);
            vHolder.content = (ImageView) convertView.findViewById(R.live.pic_content);
            vHolder.title = (TextView) convertView.findViewById(R.live.text_name);
            vHolder.play = (TextView) convertView.findViewById(R.live.text_playing);
            vHolder.next = (TextView) convertView.findViewById(R.live.text_next);

            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        // The logo is hidden when `pic1` is empty and shown again otherwise, because a recycled
        // row may carry the other state.
        if (TextUtils.isEmpty(info.pic1)) {
        	Log.i("LiveAdapter", info.name + " no tv logo");
        	vHolder.tv.setVisibility(View.GONE);
        } else {
        	vHolder.tv.setVisibility(View.VISIBLE);
        	Log.i("LiveAdapter", info.name + " tv logo is " + info.pic1);
            ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", shost, info.pic1), vHolder.tv, options1);
        }

        ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", shost, info.pic2), vHolder.content, options2);
        
        // Any missing level or an empty programme list clears both programme lines, so text from a
        // recycled row is not left behind.
        if (info.exts == null || info.exts.ext == null || info.exts.ext.cntList == null || info.exts.ext.cntList.size() <= 0) {
        	vHolder.play.setText("");
        	vHolder.next.setText("");
        } else {
        	// The next programme is index 1, shown as its time, a space and its name; with only
        	// one entry this line is cleared.
        	if (info.exts.ext.cntList.size() > 1) {
        		vHolder.next.setText(info.exts.ext.cntList.get(1).time + " " + info.exts.ext.cntList.get(1).name);
        	} else {
        		vHolder.next.setText("");
        	}
        	// Index 0 is the current programme, shown after a fixed prefix.
        	vHolder.play.setText("正在播放：" + info.exts.ext.cntList.get(0).name);
        }
        vHolder.title.setText(getName(info.name, info.hd));

        return convertView;
    }

	/**
	 * Append strings to name
	 */
	private String getName(String name, String hd) {
		// Appends the fixed suffix only when `hd` equals "0". For example, name "X" with hd "0"
		// gives "X【高清】"; null, empty or any other `hd` returns the name unchanged.
		if (!TextUtils.isEmpty(hd)) {
			if (hd.equals("0")) {
				return name + "【高清】";
			}
		}
		return name;
	}

	static class ViewHolder {
        ImageView tv;
        ImageView content;
        TextView title;
        TextView play;
        TextView next;
    }

}
