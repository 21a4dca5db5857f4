/*
 * Binds local media files to rows showing a thumbnail, name and formatted size, with a per-row
 * checkbox or option button depending on the selection-mode flag at index 0 of the shared boolean
 * list. The checkbox writes its state straight into the item's delete-selected flag, and each bind
 * restores the box from that flag, so selection survives row recycling. The option popup turns
 * delete and encrypt into Handler messages: delete first requires mounted storage, and encrypt
 * posts MSG_ENCRYPT_MEDIA when a password is stored or otherwise asks the activity to scroll to
 * the private-media page. Thumbnails are requested by file path and can also be pushed in later
 * through refreshMediaView.
 */
package com.evraren.player.activity.local.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.local.LocalActivity;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.MediaFile;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.SystemUtil;
import com.evraren.player.view.LocalDeleteMediaDialog;
import com.evraren.player.view.LocalVedioOperationPopWindow;

import java.util.List;

/**
 * DESCRIPTION
 * 本地图片和视频列表适配器
 */
public class LocalMediaAdatper extends BaseAdapter {
    private String TAG = "LocalMediaAdatper";
    private Activity mActivity;
    private List<MediaFile> mVideos;
    /**
     * Only index 0 is read, as the selection-mode flag, so the list must be non-empty before any
     * row is bound.
     */
    private List<Boolean> mCheckBoxs;
    private ListView mListView;
    private Handler mHandler;
    private int width;
    private int height;

    @SuppressLint("HandlerLeak")
    public LocalMediaAdatper(Activity mActivity, List<MediaFile> videos, List<Boolean> checkBoxs, ListView listview, Handler handler) {
        this.mActivity = mActivity;
        mVideos = videos;
        mCheckBoxs = checkBoxs;
        mListView = listview;
        mHandler = handler;

        // Thumbnail target size in pixels, converted once from 140 by 80 dp.
        width = ScreenUtil.dp2px(140);
        height = ScreenUtil.dp2px(80);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, though getItem and getView still assume it is non-null.
        return mVideos != null ? mVideos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered; otherwise the cached holder in the tag
        // is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mActivity, R.layout.local_list_video_item, null);
            holder.selectedCb = (CheckBox) view.findViewById(R.id.cb_local_selected);
            holder.itemName = (TextView) view.findViewById(R.id.tv_local_item_name);
            holder.totalSize = (TextView) view.findViewById(R.id.tv_local_item_size);
            holder.videoImage = (ImageView) view.findViewById(R.id.iv_local_vedio);
            holder.moreImage = (ImageView) view.findViewById(R.id.iv_local_option);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Both branches set visibility because a recycled row keeps whatever state its previous
        // bind left.
        if (mCheckBoxs.get(0)) {
            holder.selectedCb.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
        } else {
            holder.selectedCb.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.VISIBLE);
        }
        // The box cannot be tapped directly; its checked state is driven by setChecked at the end
        // of getView.
        holder.selectedCb.setClickable(false);
        // Replacing the listener on each bind ties it to this position, so a recycled checkbox
        // never writes into the item it showed before.
        holder.selectedCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mVideos.get(position).setDeleteSelected(b);
            }
        });

        holder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalVedioOperationPopWindow popWindow = new LocalVedioOperationPopWindow(mActivity, true);
                ((ImageView) v).setImageResource(R.drawable.quick_more_small_click);
                popWindow.setOperationListener(new LocalVedioOperationPopWindow.IOperationListener() {
                    @Override
                    public void delete() {
                        // With no mounted storage the user only gets a toast, and no dialog is
                        // built.
                        if (!SystemUtil.getInstance().isStorageMounted()) {
                            FoneUtil.showToast(mActivity, R.string.no_sdcard_mounted_text);
                        } else {
                            deleteFile(mVideos, position);
                        }
                    }

                    @Override
                    public void encryOrdecode() {
                        if (hasPassWord()) {
                            Message msg = mHandler.obtainMessage();
                            // The field order differs from the delete message: here arg1 carries
                            // the current page id and arg2 the row position.
                            msg.what = LocalActivity.MSG_ENCRYPT_MEDIA;
                            msg.arg1 = LocalActivity.mCurrentPageID;
                            msg.arg2 = position;
                            mHandler.sendMessage(msg);
                        } else {
                            Message message = mHandler.obtainMessage();
                            // With no password yet, the activity is asked to move to the
                            // private-media page, with the position in arg2 and the current page
                            // id boxed into obj.
                            message.what = LocalActivity.MSG_SCROLL_VIEW_PAGER;
                            message.arg1 = LocalActivity.PAGE_PRIVATE_MEDIAS;
                            message.arg2 = position;
                            message.obj = LocalActivity.mCurrentPageID;
                            mHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void dismiss() {
                        ((ImageView) v).setImageResource(R.drawable.quick_more_small);
                    }
                });
                popWindow.showPopupWindow(v);
            }
        });

        MediaFile itemBean = mVideos.get(position);
        holder.itemName.setText(itemBean.getMediaFileNameSuffix());
        holder.totalSize.setText(Formatter.formatFileSize(mActivity, itemBean.getMediaFileSize()));

        // The placeholder is set first so a recycled row does not show the previous item's
        // thumbnail while the new one loads.
        holder.videoImage.setImageResource(R.drawable.default_340_192);
        ImageDownloadModule.getInstance().display(itemBean.getMediaFilePath(), width, height, holder.videoImage);
        L.i(TAG, "itemBean.path:" + itemBean.getMediaFilePath());
        // Runs after the new listener is attached, so any change it makes fires that listener,
        // which writes the same value back into this same item and leaves the model unchanged.
        holder.selectedCb.setChecked(itemBean.isDeleteSelected());
        return view;
    }

    /**
     * 刷新本地图库及视频的列表图片
     */
    public void refreshMediaView(String url, Bitmap icon) {
        ImageView imageView = (ImageView) mListView.findViewWithTag(url);
        L.v(TAG, "refreshMediaView postion", "path:" + url);
        if (imageView != null) {
            if (icon != null) {
                imageView.setImageBitmap(icon);
            } else {
                imageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.default_220_292));
            }
        }
    }

    /**
     * An absent key gives null, and TextUtils.isEmpty treats null and empty alike, so both mean no
     * password.
     */
    private boolean hasPassWord() {
        String FILE_NAME = "FILE_PASSWORSD";
        String LOCAL_PASSWORD = "local_password";
        String localPassword = mActivity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).
                                       getString(LOCAL_PASSWORD, null);
        boolean hasPassWord = !TextUtils.isEmpty(localPassword);
        L.i(TAG, "hasPassWord:" + hasPassWord);
        return hasPassWord;
    }

    /**
     * Builds a delete dialog whose confirm callback posts MSG_DELETE_MEDIA with the position in
     * arg1 and, in arg2, the page id read at confirm time.
     */
    private void deleteFile(List<MediaFile> list, int position) {
        LocalDeleteMediaDialog deleteDialog = new LocalDeleteMediaDialog(mActivity);
        deleteDialog.setListener(new LocalDeleteMediaDialog.IDeleteListener() {
            @Override
            public void delete() {
                Message message = mHandler.obtainMessage();
                message.what = LocalActivity.MSG_DELETE_MEDIA;
                message.arg1 = position;
                message.arg2 = LocalActivity.mCurrentPageID;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Holds one row's five child views so rebinding skips findViewById.
     */
    class ViewHolder {
        public ImageView videoImage;
        public CheckBox selectedCb;
        public TextView itemName;
        public TextView totalSize;
        public ImageView moreImage;
    }
}
