/*
 * Shows an activity-based update prompt for the LoginRst passed in the intent under LOGIN_RST, and
 * fills its text and button labels from the softupdate data. onCreate configures UpdateManager
 * first, and then initView wires three actions. The normal button queues or installs the update
 * APK through StorageModule. The smart button opens the market's update detail, or downloads the
 * market app while an inline progress bar shows how far it has got. The close control exits the
 * whole app when the update is forced. Outside touches and the back key are swallowed, so the user
 * can leave the prompt only through these controls.
 */
package com.evraren.player.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priravan.market.updatesdk.ProgressListener;
import com.priravan.market.updatesdk.UpdateManager;
import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.client.LoginRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.Download;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.SystemUtil;

public class SmartUpdateDialog extends Activity {

	private static final String TAG = SmartUpdateDialog.class.getSimpleName();
	public static final String LOGIN_RST = "login_rst";
	public static final int SUGGEST = 0;
	public static final int FORCE = 1;
	private LoginRst loginRst;
	private Context mContext;
	private TextView mUpdateDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.personal_smart_update_dialog);
		// UpdateManager is set up here, before initView runs, because the smart button's handler
		// queries it and drives it.
		UpdateManager.initialize(this, "YOUR_ANZHI_APP_KEY", true);
		UpdateManager.setDebug(false);
		UpdateManager.setDetailAutoDownload(true);
		UpdateManager.setWifiAutoDownload(true);
		loginRst = (LoginRst) getIntent().getSerializableExtra(LOGIN_RST);
		initView();
	}

	private void initView() {
		Reporter.logEvent(-1879048169);// 添加统计
		// The timestamp and the isUpdate flag are recorded as soon as the prompt is built, whether
		// or not the user takes any action.
		SharedPreferenceModule.getInstance().setLong("lastUpdateTime", System.currentTimeMillis());
		FoneConstant.isUpdate = true;
		mUpdateDesc = (TextView) findViewById(R.id.update_content_tv);
		if (loginRst != null && loginRst.softupdate != null) {
			mUpdateDesc.setText(loginRst.softupdate.updatedesc);
		}
		Button updateNormalButton = (Button) findViewById(R.id.update_normal);
		Button updateSmartButton = (Button) findViewById(R.id.update_smart);
		// The labels keep the layout defaults unless softupdate and its btn block are both
		// present.
		if (loginRst != null && loginRst.softupdate != null && loginRst.softupdate.btn != null) {
			updateNormalButton.setText(loginRst.softupdate.btn.btnjumplabel);
			updateSmartButton.setText(loginRst.softupdate.btn.btnthirdlabel);
		}
		findViewById(R.id.update_normal).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reporter.logEvent(-1879048187);//添加统计
				if (!TextUtils.isEmpty(loginRst.softupdate.updateurl)) {
					// The running app's version is stored under "updateVersion" before the
					// download starts. With an empty URL nothing is queued and the dialog just
					// closes.
					SharedPreferenceModule.getInstance().setString("updateVersion",
							SystemUtil.getInstance().getAppVersion(mContext));
					Download download = StorageModule.getInstance().getDownload(loginRst.softupdate.updateurl);
					if (download != null) {
						// A known download whose state type is 4 is installed from its stored
						// path. Any other state has its notification and install options reset and
						// is handed back to StorageModule to carry on.
						if (download.getDownloadStateType() == 4) {
							StorageModule.getInstance().installApp(download.getDownloadStoragePath(),download.getDownloadUrl());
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
						// There is no record for this URL yet, so a new download named after
						// softupdate.name is created with install-on-finish set and then added.
						download = new Download();
						download.setDownloadFileName(loginRst.softupdate.name);
						download.setDownloadIsShowRunningNotification(true);
						download.setDownloadNotification(mContext);
						download.setDownloadIsInstall(true);
						download.setDownloadIsLimitSpeed(false);
						download.setDownloadIsErrorToast(true);
						download.setDownloadUrl(loginRst.softupdate.updateurl);
						download.setDownloadType(1);
						StorageModule.getInstance().addFileDownload(download);
					}
				}
				SmartUpdateDialog.this.finish();
			}
		});

		findViewById(R.id.update_smart).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Reporter.logEvent(-1879048165); //添加统计
				boolean isInstalled = UpdateManager.isMarketInstalled();// 是否安装应用商城
				// When the market is present, its update page takes over and the dialog closes.
				// Otherwise the market app itself is downloaded here, and the dialog stays open to
				// show progress.
				if (isInstalled) {
					UpdateManager.showAppUpdateDetail();
					SmartUpdateDialog.this.finish();
				} else {
					makeProgress();
				}
			}
		});
		findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Reporter.logEvent(-1879048185); //添加统计
				// Using "1".equals keeps a null flag from throwing. Any value other than "1" only
				// closes the dialog.
				if ("1".equals(loginRst.softupdate.updateflag)) {//更新标识 是否强制更新： "0"-否，"1"-是
					ApplicationManage.getAplicationManageInstance().exitSystem();
				}
				SmartUpdateDialog.this.finish();
			}
		});
	}
	private ProgressBar progressBar;

	public void makeProgress() {
		// The button row is hidden and the progress bar is shown in its place. error() hides the
		// bar but does not bring the row back.
		findViewById(R.id.llUpdate).setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.pbUpdateAnzhi);
		progressBar.setVisibility(View.VISIBLE);
		UpdateManager.downloadFile(new ProgressListener() {

			@Override
			public void start() {
				progressBar.setProgress(0);
			}

			@Override
			public void onSuccess() {
				progressBar.setProgress(100);
				UpdateManager.installMarketAPK();
				progressBar.setVisibility(View.GONE);
				SmartUpdateDialog.this.finish();
			}

			@Override
			public void onLoading(long transferredBytes, long totalBytes) {
				// Multiplying before dividing keeps the percentage in whole-number long
				// arithmetic. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
				progressBar.setProgress((int) (transferredBytes * 100 / totalBytes));
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void error() {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(SmartUpdateDialog.this, "网络出错,下载停止", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming an outside ACTION_DOWN here keeps Activity.onTouchEvent from finishing a
		// dialog-styled activity when the user touches outside its window.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// The window's touch slop widens the bounds. With a slop of 16 px and a 600 px wide decor
		// view, only an x below -16 or above 616 counts as outside.
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	private int getScreenOrientation() {
		return mContext.getResources().getConfiguration().orientation;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean buttonResult = false;
		switch (keyCode) {
			// Back returns false without calling the base class, so the default back handling that
			// would finish the activity never starts here.
			case KeyEvent.KEYCODE_BACK:
				buttonResult = false;
				break;
			default:
				buttonResult = super.onKeyDown(keyCode, event);
				break;
		}
		return buttonResult;
	}

}
