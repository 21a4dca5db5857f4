/*
 * Binds a flat list of Video items, one text row per video showing its Chinese name, and marks the
 * row whose video id equals curId as selected; the items themselves come from the LetvBaseAdapter
 * base.
 */
package com.letv.sdk.onehundredtv.video.play.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evraren.player.R;
import com.letv.sdk.onehundredtv.video.play.bean.Video;
import com.letv.sdk.onehundredtv.video.play.utils.UIs;

public class PlayVideosListAdapter extends LetvBaseAdapter {

    private long curId;

    public PlayVideosListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Items are cast to Video, so the base adapter's data must hold only Video objects.
        Video video = (Video) getItem(position);

        TextView text;
        if (convertView == null) {
            convertView = UIs.inflate(context, R.layout.player_listview_item, parent, false);
            text = (TextView) convertView.findViewById(R.id.player_movie_item_txt);
            // The tag holds the row's TextView so recycled views skip findViewById.
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        text.setText(video.getNameCn());
        if (curId == video.getId()) {
            text.setSelected(true);
        } else {
            text.setSelected(false);
        }

        return convertView;
    }

    public long getCurId() {
        return curId;
    }

    public void setCurId(long curId) {
        this.curId = curId;
    }
}
