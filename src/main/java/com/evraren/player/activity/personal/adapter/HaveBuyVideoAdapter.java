/*
 * Lists purchased content as two kinds of row: VIP rows showing only a validity text, and video
 * rows showing name, validity, cover image and played time. getItemViewType splits items on isVip,
 * and getViewTypeCount reports both kinds. Because of this, the list hands back only a recycled
 * row of the same kind, and the tag cast in getView holds. A video row's cover address is built
 * from the two hosts given to the constructor. Its played time comes from the stored play record
 * for the video id parsed out of the item's URL.
 */
package com.evraren.player.activity.personal.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.GetFeeVideo;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HaveBuyVideoAdapter extends BaseAdapter {

    /**
     * May be null, which getCount reports as an empty list. getItem and getView read it without a
     * null check.
     */
    private List<GetFeeVideo.Cnt> cnts;
    /**
     * Both hosts are passed with each item's pic2 to FoneUtil.getAbsoluteUrl to form the cover
     * image address.
     */
    private String host;
    private String shost;
    private DisplayImageOptions options;

    public HaveBuyVideoAdapter(List<GetFeeVideo.Cnt> cnts, String host, String shost) {
        this.cnts = cnts;
        this.host = host;
        this.shost = shost;
        // Built once from the default_280_160 drawable and reused for every cover load.
        options = FoneUtil.createDisplayImageOptionsByDrawableId(R.drawable.default_280_160);
    }

    @Override
    public int getCount() {
        return cnts != null ? cnts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cnts.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a VIP row and 1 a video row. Values must stay below getViewTypeCount, which is
        // 2.
        return cnts.get(position).isVip ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GetFeeVideo.Cnt item = cnts.get(position);
        ViewHolderVip viewHolderVip = null;
        ViewHolderVideo viewHolderVideo = null;
        // After this block only the holder matching the item's view type is non-null, and only
        // that one is used below.
        if (null == convertView) {
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(ApplicationManage.getGlobalContext()).inflate(
                        R.layout.have_to_buy_video_vip, null);
                viewHolderVip = new ViewHolderVip((TextView) convertView.findViewById(R.id.have_buy_vip_expiretime));
            } else {
                convertView = LayoutInflater.from(ApplicationManage.getGlobalContext()).inflate(
                        R.layout.have_to_buy_video_item, null);
                viewHolderVideo = new ViewHolderVideo((TextView) convertView.findViewById(R.id.have_buy_video_name),
                        (TextView) convertView.findViewById(R.id.have_buy_video_expiretime), (TextView) convertView
                                .findViewById(R.id.have_buy_video_playtime), (ImageView) convertView
                                .findViewById(R.id.have_buy_video_img));
            }
        } else {
            if (getItemViewType(position) == 0) {
                viewHolderVip = (ViewHolderVip) convertView.getTag();
            } else {
                viewHolderVideo = (ViewHolderVideo) convertView.getTag();
            }
        }
        // The holder is stored as the tag after binding, for new and recycled rows alike, so a row
        // inflated here carries its holder when it comes back for reuse.
        if (getItemViewType(position) == 0) {
            viewHolderVip.expiretime.setText(ApplicationManage.getAplicationManageInstance().getString(
                    R.string.have_buy_video_validity_start) + item.expiretime);
            convertView.setTag(viewHolderVip);
        } else {
            viewHolderVideo.videoName.setText(item.name);
            viewHolderVideo.expiretime.setText(ApplicationManage.getAplicationManageInstance().getString(
                    R.string.have_buy_video_validity_start) + item.expiretime);
            ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl(host, shost, item.pic2),
                    viewHolderVideo.img, options);
            // The video id taken from item.url must parse as a long, or Long.parseLong throws
            // NumberFormatException. The lookup runs each time the row is bound.
            PlayRecord playRecord = StorageModule.getInstance().getPlayRecordByVideoID(
                    Long.parseLong(FoneUtil.getVideoIdByUrl(item.url)));
            // With no stored record the text shows 0 minutes and 0 seconds.
            if (playRecord == null) {
                viewHolderVideo.lastPlayTime.setText(String.format(ApplicationManage.getGlobalContext().getString(
                        R.string.have_buy_video_played_time), 0, 0));
            } else {
                // The stored time is treated as milliseconds. For example, 125000 gives 125
                // seconds, shown as 2 minutes (125 / 60) and 5 seconds (125 % 60). Minutes are not
                // capped at 59.
                long alreadyPlayTime = playRecord.getPlayRecordAlreadyPlayTime();
                viewHolderVideo.lastPlayTime.setText(String.format(ApplicationManage.getGlobalContext().getString(
                        R.string.have_buy_video_played_time), (alreadyPlayTime / 1000) / 60, (alreadyPlayTime / 1000)
                        % 60));
            }
            convertView.setTag(viewHolderVideo);
        }
        return convertView;
    }

    /**
     * Holder for the VIP layout, which has only the validity text.
     */
    private class ViewHolderVip {
        public TextView expiretime;

        private ViewHolderVip(TextView expiretime) {
            this.expiretime = expiretime;
        }
    }

    /**
     * Holder for the video layout, filled once when the row is inflated.
     */
    private class ViewHolderVideo {
        public TextView videoName;
        public TextView expiretime;
        public ImageView img;
        public TextView lastPlayTime;

        private ViewHolderVideo(TextView videoName, TextView expiretime, TextView lastPlayTime, ImageView img) {
            this.videoName = videoName;
            this.expiretime = expiretime;
            this.lastPlayTime = lastPlayTime;
            this.img = img;
        }
    }
}
