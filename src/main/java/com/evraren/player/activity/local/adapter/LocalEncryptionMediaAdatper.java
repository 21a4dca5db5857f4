/*
 * Binds a list of MediaFile items to rows showing a thumbnail, name and formatted size, and gives
 * each row an option button that opens a popup of per-item actions. The first element of the
 * shared boolean list switches every row between selection mode (checkbox shown, option button
 * hidden) and normal mode. The actions are not carried out here: the delete confirm callback and
 * the decode action each post a message to the supplied Handler, carrying the row position
 * captured when the row was bound. Decoding is posted only when a non-empty password is stored in
 * private shared preferences.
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
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.local.LocalActivity;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.entity.MediaFile;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.LocalDeleteMediaDialog;
import com.evraren.player.view.LocalVedioOperationPopWindow;

import java.util.List;

/**
 * DESCRIPTION
 * 视频列表加密适配器
 */
public class LocalEncryptionMediaAdatper extends BaseAdapter {
    private String TAG = "LocalListAdatper";
    private List<MediaFile> mVideos;
    /**
     * Only index 0 is read, as the shared selection-mode flag, so the list must hold at least one
     * element before any row is bound or get(0) throws.
     */
    private List<Boolean> mCheckBoxs;
    private Activity mActivity;
    private Handler mHandler;
    private ListView mListView;
    private int width;
    private int height;

    @SuppressLint("HandlerLeak")
    public LocalEncryptionMediaAdatper(Activity activity, List<MediaFile> videos, List<Boolean> fileCheckTag, ListView listview, Handler handler) {
        mActivity = activity;
        mVideos = videos;
        mCheckBoxs = fileCheckTag;
        mListView = listview;
        mHandler = handler;

        // Target thumbnail size in pixels for ImageDownloadModule, converted once from 140 by 80
        // dp so every bind reuses the same values.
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
        // A null list reports zero rows instead of failing, though getItem and getView still
        // assume the list is non-null.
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
        // A row is inflated only when the ListView offers no recycled view; a recycled row reuses
        // the ViewHolder stored in its tag, so findViewById runs once per row view.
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

        // Selection mode and the option button are mutually exclusive, and both branches set
        // visibility because a recycled view keeps whatever the previous bind left.
        if (mCheckBoxs.get(0)) {
            holder.selectedCb.setVisibility(View.VISIBLE);
            holder.moreImage.setVisibility(View.GONE);
        } else {
            holder.selectedCb.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.VISIBLE);
        }
        // The box only mirrors state. Taps go to the row, and the checked state is set here
        // before the listener is attached.
        holder.selectedCb.setClickable(false);
        holder.selectedCb.setOnCheckedChangeListener(null);
        holder.selectedCb.setChecked(mVideos.get(position).isDeleteSelected());
        // The listener is replaced on every bind, after the bind-time state has been applied.
        holder.selectedCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Toast.makeText(mActivity, "checkbox is selected!",Toast.LENGTH_SHORT).show();
            }
        });

        holder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap, and its callbacks capture this bind's
                // position; the pressed icon set next stays until the dismiss callback restores
                // the normal one.
                LocalVedioOperationPopWindow popWindow = new LocalVedioOperationPopWindow(mActivity, false);
                ((ImageView) v).setImageResource(R.drawable.quick_more_small_click);
                popWindow.setOperationListener(new LocalVedioOperationPopWindow.IOperationListener() {
                    @Override
                    public void delete() {
                        deleteFile(mVideos, position);
                    }

                    @Override
                    public void encryOrdecode() {
                        // Without a stored password nothing is posted, so the action has no
                        // effect.
                        if (hasPassWord()) {
                            Message msg = mHandler.obtainMessage();
                            // Only arg1 is filled, holding the row position, so the handler must
                            // read the index from arg1.
                            msg.what = LocalActivity.MSG_DECODE_MEDIA;
                            msg.arg1 = position;
                            mHandler.sendMessage(msg);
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

        // The placeholder is set first so a recycled row does not keep the previous item's
        // thumbnail while the path-based load for this item is pending.
        holder.videoImage.setImageResource(R.drawable.default_340_192);
        ImageDownloadModule.getInstance().display(itemBean.getMediaFilePath(), width, height, holder.videoImage);
        L.i(TAG, "itemBean.path:" + itemBean.getMediaFilePath());
        return view;
    }

    /**
     * Looks up the child whose tag equals url; if no attached row carries that tag, the call does
     * nothing. A null icon falls back to a placeholder drawable instead of leaving the old image.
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
     * Reads the stored password from the private preferences file; an absent key yields null, and
     * TextUtils.isEmpty treats null and empty alike, so both count as no password.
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
     * Builds a delete dialog whose confirm callback posts MSG_DELETE_MEDIA with the row position
     * in arg1.
     */
    private void deleteFile(List<MediaFile> list, int position) {
        LocalDeleteMediaDialog deleteDialog = new LocalDeleteMediaDialog(mActivity);
        deleteDialog.setListener(new LocalDeleteMediaDialog.IDeleteListener() {
            @Override
            public void delete() {
                Message message = mHandler.obtainMessage();
                message.what = LocalActivity.MSG_DELETE_MEDIA;
                message.arg1 = position;
                // The page id is read from the static field when the user confirms, not when the
                // row was bound.
                message.arg2 = LocalActivity.mCurrentPageID;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Caches the five child views of one row so getView can rebind without searching the layout
     * again.
     */
    class ViewHolder {
        public ImageView videoImage;
        public CheckBox selectedCb;
        public TextView itemName;
        public TextView totalSize;
        public ImageView moreImage;
    }
}
