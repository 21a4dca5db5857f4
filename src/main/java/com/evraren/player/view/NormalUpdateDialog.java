/*
 * Shows the app-update prompt and, on confirm, either installs an already known update package or
 * starts or resumes its download. Each of the three constructors differs only in the activity type
 * that hosts the dialog, and all of them finish in initDialogView. That method shows the dialog,
 * records that the prompt was shown, and sets the button labels and visibility from the server's
 * LoginRst update data. onClick then acts on the same loginRst. The cancel path exits the whole
 * app when the update is marked forced.
 */
package com.evraren.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.activity.main.SplashActivity;
import com.evraren.player.client.LoginRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.Download;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.SystemUtil;

public class NormalUpdateDialog implements View.OnClickListener {
	private static final String TAG = NormalUpdateDialog.class.getSimpleName();

	/**
	 * 强制升级
	 */
	public static final int FORCE = 1;

	/**
	 * 建议升级
	 */
	public static final int SUGGEST = 0;

	/**
	 * 更新版本弹框
	 */
	private CustomDialog dialog;

	/**
	 * 更新内容
	 */
	private String updateDesc;

	/**
	 * 更新内容显示
	 */
	private TextView mUpdateDesc;

	/**
	 * 是否强制更新
	 */
	private int updateFlag;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 更新实例
	 */
	private LoginRst loginRst;

	/**
	 * The three constructors are identical apart from the activity type passed to CustomDialog;
	 * any change to setup belongs in initDialogView so that all three stay in step.
	 */
	public NormalUpdateDialog(Context mContext, MainTabActivity activity, String updateDesc, int updateFlag,
			LoginRst loginRst) {
		this.updateDesc = updateDesc;
		this.mContext = mContext;
		this.updateFlag = updateFlag;
		this.loginRst = loginRst;

		// 包装一个View视图
		View updateView = LayoutInflater.from(mContext).inflate(R.layout.personal_normal_update_dialog, null);

		// 创建一个dialog并把View视图添加进去显示
		dialog = new CustomDialog(activity, updateView);
		initDialogView(mContext, updateView);
	}

	public NormalUpdateDialog(Context mContext, FonePlayerActivity activity, String updateDesc, int updateFlag,
			LoginRst loginRst) {
		this.updateDesc = updateDesc;
		this.mContext = mContext;
		this.updateFlag = updateFlag;
		this.loginRst = loginRst;
		// 包装一个View视图
		View updateView = LayoutInflater.from(mContext).inflate(R.layout.personal_normal_update_dialog, null);
		// 创建一个dialog并把View视图添加进去显示
		dialog = new CustomDialog(activity, updateView);
		initDialogView(mContext, updateView);
	}

	public NormalUpdateDialog(Context mContext,SplashActivity activity, String updateDesc, int updateFlag,
			LoginRst loginRst) {
		this.updateDesc = updateDesc;
		this.mContext = mContext;
		this.updateFlag = updateFlag;
		this.loginRst = loginRst;
		// 包装一个View视图
		View updateView = LayoutInflater.from(mContext).inflate(R.layout.personal_normal_update_dialog, null);
		// 创建一个dialog并把View视图添加进去显示
		dialog = new CustomDialog(activity, updateView);
		initDialogView(mContext, updateView);
	}

	private void initDialogView(Context mContext, View updateView) {
		// Reports the prompt being shown, then stores the current time under "lastUpdateTime"
		// before the dialog appears.
		Reporter.logEvent(-1879048169);
		// 已经显示更新对话，记本地标志位
		SharedPreferenceModule.getInstance().setLong("lastUpdateTime", System.currentTimeMillis());
		dialog.setCanceledOnTouchOutside(false);
		// Back and outside touches cannot dismiss the dialog, so the only ways out are the two
		// buttons in onClick.
		dialog.setCancelable(false);
		dialog.show();
		// Sets a global flag that an update prompt has been shown.
		FoneConstant.isUpdate = true;
		// Portrait gets 80% of the screen width and every other orientation gets 50%; e.g. a 1080
		// px wide portrait screen gives 864 px.
		if (getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			updateView.setMinimumWidth((int) (ScreenUtil.getScreenWidthPix(mContext) * 0.8));
		} else {
			updateView.setMinimumWidth((int) (ScreenUtil.getScreenWidthPix(mContext) * 0.5));
		}

		mUpdateDesc = (TextView) updateView.findViewById(R.id.update_content_tv);
		mUpdateDesc.setText(updateDesc);

		Button changeSureBtn = (Button) updateView.findViewById(R.id.update_sure_id);
		changeSureBtn.setOnClickListener(this);

		Button changeCancelBtn = (Button) updateView.findViewById(R.id.update_cancel_id);
		changeCancelBtn.setOnClickListener(this);

		View btnPartingLine = updateView.findViewById(R.id.btn_parting_line);

		// Labels and visibility change only when the server sent button data; otherwise the
		// layout's default labels and both buttons stay.
		if (loginRst != null && loginRst.softupdate != null && loginRst.softupdate.btn != null) {
			changeSureBtn.setText(loginRst.softupdate.btn.btnjumplabel);
			changeCancelBtn.setText(loginRst.softupdate.btn.btncancellabel);
			
			// btns 0 or 2 hide the cancel button and its divider only when updateflag is "1"; btns
			// 1 hides them unconditionally; any other value leaves both buttons visible.
			switch (loginRst.softupdate.btn.btns) {
			case 0:
			case 2:
				// 强制更新 = 1
				if ("1".equals(loginRst.softupdate.updateflag)) {
					changeCancelBtn.setVisibility(View.GONE);
					btnPartingLine.setVisibility(View.GONE);
				}
				break;
			case 1:
				changeCancelBtn.setVisibility(View.GONE);
				btnPartingLine.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Both branches read loginRst.softupdate directly, so it must be non-null whenever this
		// dialog can be clicked.
		switch (v.getId()) {
		case R.id.update_sure_id:
			//上报点击升级按钮
			Reporter.logEvent(-1879048187);
			// 去更新
			if (!TextUtils.isEmpty(loginRst.softupdate.updateurl)) {
				// Saves the currently installed app version under "updateVersion" before the
				// update starts.
				SharedPreferenceModule.getInstance().setString("updateVersion", SystemUtil.getInstance().getAppVersion(mContext));
				// Looks up any existing download record for this URL so the same package is not
				// queued twice.
				Download download = StorageModule.getInstance().getDownload(loginRst.softupdate.updateurl);
				if (download != null) {
					// A record in state type 4 is installed straight from its stored path; a
					// record in any other state is reconfigured and handed back to
					// updateFileDownload.
					if (download.getDownloadStateType() == 4) {
						StorageModule.getInstance().installApp(download.getDownloadStoragePath(),
								download.getDownloadUrl());
					} else {
						download.setDownloadNotification(mContext);
						download.setDownloadIsShowRunningNotification(true);
						download.setDownloadIsShowFinishNotification(false);
						download.setDownloadIsInstall(true);
						download.setDownloadIsErrorToast(true);
						download.setDownloadIsSupportSwitchNetwork(false);
						download.setDownloadIsLimitSpeed(false);
						download.setDownloadType(1);
						StorageModule.getInstance().updateFileDownload(download);
					}
				} else {
					// No record exists yet, so a new download is built with the server's package
					// name and URL and queued through addFileDownload.
					Download download1 = new Download();
					download1.setDownloadFileName(loginRst.softupdate.name);
					download1.setDownloadIsShowRunningNotification(true);
					download1.setDownloadNotification(mContext);
					download1.setDownloadIsInstall(true);
					download1.setDownloadIsLimitSpeed(false);
					download1.setDownloadIsErrorToast(true);
					download1.setDownloadUrl(loginRst.softupdate.updateurl);
					download1.setDownloadType(1);
					StorageModule.getInstance().addFileDownload(download1);
				}
			}
			dialog.cancel();
			break;
		case R.id.update_cancel_id:
			Reporter.logEvent(-1879048185);
			// 强制更新时退出系统
			if ("1".equals(loginRst.softupdate.updateflag)) {
				ApplicationManage.getAplicationManageInstance().exitSystem();
			}
			dialog.cancel();
			break;
		}
	}
	
	/**
	 * 获取屏幕方向
	 */
	private int getScreenOrientation() {
		// Reads the orientation from the current configuration each time it is called, so the
		// value is up to date when initDialogView runs.
		return  mContext.getResources().getConfiguration().orientation;
	}

}
