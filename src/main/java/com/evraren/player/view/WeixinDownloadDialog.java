/*
 * Shows a prompt offering to download a client app, built on CustomDialog and displayed as soon as
 * it is constructed. Confirming queues an install-on-finish download through AppDownloadManager
 * with a running notification and then closes the dialog. Cancelling only closes it.
 */
package com.evraren.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.entity.Download;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.download.AppDownloadManager;
import com.evraren.player.storage.download.NotificationHandle;
import com.evraren.player.util.ScreenUtil;

public class WeixinDownloadDialog implements View.OnClickListener{

	private static final String TAG = "UpdateDialog";
	private Context mContext;
	private TextView mTitle;
	private TextView mDesc;
	public static final String WEIXIN_DOWNLOAD_URL = "weixin_download_url";
	public static final int SUGGEST = 0;
	public static final int FORCE = 1;
	private int updateFlag;
	
	private CustomDialog dialog;

	public WeixinDownloadDialog(Context context, Activity activity) {
		this.mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.personal_normal_update_dialog, null);
		dialog = new CustomDialog(activity, view);
		initDialogView(context, view);
	}

	private void initDialogView(Context context, View view) {
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before its text and listeners are set, so constructing it is enough
		// to make it visible.
		dialog.show();
		// The minimum width is 80% of the screen width in portrait and 50% otherwise. For example,
		// a 1080 px wide portrait screen gives 864 px.
		if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			view.setMinimumWidth((int) (ScreenUtil.getScreenWidthPix(context) * 0.8));
		} else {
			view.setMinimumWidth((int) (ScreenUtil.getScreenWidthPix(context) * 0.5));
		}
		mTitle = (TextView) view.findViewById(R.id.update_title);
		mTitle.setText("提示");
		mDesc = (TextView) view.findViewById(R.id.update_content_tv);
		mDesc.setText("您需要下载微信客户端。");
		Button changeSureBtn = (Button) view.findViewById(R.id.update_sure_id);
		changeSureBtn.setText("下载");
		changeSureBtn.setOnClickListener(this);
		Button changeCancelBtn = (Button) view.findViewById(R.id.update_cancel_id);
		changeCancelBtn.setOnClickListener(this);
		
	}

	private int getScreenOrientation() {
		return mContext.getResources().getConfiguration().orientation;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.update_sure_id: // 确认
				String updateDownUrl = SharedPreferenceModule.getInstance().getString(WEIXIN_DOWNLOAD_URL);
				if (TextUtils.isEmpty(updateDownUrl) || !updateDownUrl.startsWith("http://")) {
					updateDownUrl = mContext.getString(R.string.weixin_default_download_url);
				}
				Download download = new Download();
				download.setDownloadIsShowRunningNotification(true);
				download.setDownloadUrl(updateDownUrl);
				download.setDownloadFileName("微信");
				// The notification is bound to the global application context, not to mContext.
				download.setDownloadNotification(ApplicationManage.getGlobalContext());
				download.setDownloadIsInstall(true);
				download.setDownloadIsErrorToast(true);
				download.setDownloadIsLimitSpeed(false);
				// NotificationHandle is initialized with mContext just before the download is
				// handed to AppDownloadManager.
				download.setDownloadType(2);
				NotificationHandle.init(mContext);
				AppDownloadManager.getInstance().addDownloadFile(download);
				dialog.cancel();
				break;
			case R.id.update_cancel_id: // 取消
				dialog.cancel();
				break;
		}

	}

}
