/*
 * Binds a list of channel labels to rows and turns a tap on a row into the launch of the screen
 * that matches that label. getView fills the title, chooses between a checkbox and a fixed icon,
 * and attaches a fresh ColumnListener holding that row's LabelInfo. On click, the listener reads
 * the label's type code, compares it with the constants below and starts the chosen activity with
 * the label's url, name and id as extras. The context given to the constructor is kept and used by
 * every listener to start those activities.
 */
package com.evraren.player.online.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.LabelInfo;
import com.evraren.player.online.activity.ColumnActivity;
import com.evraren.player.online.activity.CommonActivity;
import com.evraren.player.online.activity.EPGActivity;
import com.evraren.player.online.activity.GridModeActivity;
import com.evraren.player.online.activity.HotActivity;
import com.evraren.player.online.activity.LeaderboardColumnActivity;
import com.evraren.player.online.activity.LiveActivity;
import com.evraren.player.online.activity.VipActivity;

import java.util.List;

public class ChannelAdapter extends ArrayAdapter<LabelInfo> {
    /**
     * Type codes matched against the integer parsed from LabelInfo.type. Both grid codes open the
     * same grid screen and differ only in the showtype extra they pass. A code with no constant
     * here, such as 15, falls through to CommonActivity.
     */
    private static final int CHANNEL_HORIZONTAL = 11;
    private static final int CHANNEL_VERTICAL = 10;
    private static final int CHANNEL_LIVE = 9;
    private static final int CHANNEL_COMMON = 12;
    private static final int CHANNEL_COLUMN = 13;
    private static final int CHANNEL_VIP = 14;
    private static final int CHANNEL_LEADERBOARD = 16;
    private static final int CHANNEL_EPG = 17;

    private Context context;
    private int resource; // 布局ID

    public ChannelAdapter(Context context, int resource, int textViewResourceId,
                        List<LabelInfo> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.resource = resource;
    }

    /**
     * Tells the list view that item ids stay tied to their items across data changes; the ids
     * themselves come from the inherited getItemId.
     */
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a null convertView leads to inflating the
        // constructor's layout, which uses parent for layout params but is not added to it. That
        // layout must contain the title, check, fixed and layout ids, because each one is looked
        // up on every call without a holder.
        View mView = convertView;
        if (null == mView) {
            mView = LayoutInflater.from(getContext()).inflate(resource, parent,
                    false);
        }
        TextView title = (TextView) mView.findViewById(R.id.title);
        CheckBox check = (CheckBox) mView.findViewById(R.id.check);
        ImageView fixed = (ImageView) mView.findViewById(R.id.fixed);
        RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.layout);
        LabelInfo info = getItem(position);

        // A custom value of exactly "0" marks a fixed label, which shows the fixed icon instead of
        // the checkbox; any other value shows the checkbox. Both branches set both views because a
        // recycled row keeps the previous row's visibility, and a null custom throws here.
        if (info.custom.equals("0")) {
            check.setVisibility(View.GONE);
            fixed.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.VISIBLE);
            fixed.setVisibility(View.GONE);
        }
        title.setText(info.name);
        // A new listener is set on every bind, so a recycled row stops pointing at its old label.
        layout.setOnClickListener(new ColumnListener(info));
        return mView;
    }

    private class ColumnListener implements View.OnClickListener {
        LabelInfo info;

        public ColumnListener(LabelInfo ci) {
            this.info = ci;
        }

        public void onClick(View view) {
            // The type is parsed before the name check, so a non-numeric or null type throws
            // NumberFormatException even for the entry matched by name.
            int type = Integer.valueOf(info.type);
            // A label whose name equals this fixed string always opens HotActivity, whatever its
            // type code. Otherwise the type code picks the screen: for example, type "11" opens
            // GridModeActivity with showtype 11, and "10" opens it with showtype 10.
            if(info.name.equals("全网热点")){
                Intent intent = new Intent(context, HotActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                context.startActivity(intent);
            }else if (CHANNEL_COMMON == type) {
                Intent intent = new Intent(context, CommonActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                context.startActivity(intent);
            } else if (CHANNEL_HORIZONTAL == type) {
                Intent intent = new Intent(context, GridModeActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                intent.putExtra("showtype", CHANNEL_HORIZONTAL);
                context.startActivity(intent);
            } else if (CHANNEL_LIVE == type) {
                Intent intent = new Intent(context, LiveActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                context.startActivity(intent);
            } else if (CHANNEL_VERTICAL == type) {
                Intent intent = new Intent(context, GridModeActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                intent.putExtra("showtype", CHANNEL_VERTICAL);
                context.startActivity(intent);
            } else if (CHANNEL_VIP == type) {
                Intent intent = new Intent(context, VipActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                context.startActivity(intent);
            } else if (CHANNEL_COLUMN == type) {
                Intent intent = new Intent(context, ColumnActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                context.startActivity(intent);
            } else if (CHANNEL_LEADERBOARD == type) {
                Intent intent = new Intent(context, LeaderboardColumnActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                context.startActivity(intent);
            } else if (CHANNEL_EPG == type) {
                Intent intent = new Intent(context, EPGActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                context.startActivity(intent);
            } else {
                // Unmatched codes open CommonActivity with the same three extras as code 12.
                Intent intent = new Intent(context, CommonActivity.class);
                intent.putExtra("url", info.url);
                intent.putExtra("name", info.name);
                intent.putExtra("id", info.id);
                context.startActivity(intent);
            }
        }
    }
}
