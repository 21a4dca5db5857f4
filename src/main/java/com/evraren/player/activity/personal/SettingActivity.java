/*
 * Settings screen: shows the app version and cache size, persists a notification switch in the
 * "userInfo" preferences, clears the cache folder, opens about and feedback screens, and drives
 * self-update. On create it sends a request whose callback stores loginRst and, for the suggest or
 * force flag, sets updateUrl. Tapping the version row then installs or resumes an existing
 * download for that URL, or queues a new one. While updateUrl is still null, because the answer
 * has not arrived, failed, or said no update, the tap only reports that the version is current.
 */
package com.evraren.player.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.LoginRst;
import com.evraren.player.client.Request;
import com.evraren.player.entity.Download;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.GetFileSizeUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SystemUtil;
import com.evraren.player.view.LegalNoticeDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "SettingActivity";
	
	/**
	 * These flag values are compared with softupdate.updateflag; any other value is treated as
	 * already latest.
	 */
	public static final String FORCE_UPDATE = "1";//强制更新
	public static final String SUGGEST_UPDATE = "0";//建议更新
	public static final String ALREADY_NEWLEST = "2";//已经最新版本

	private Button mLeftBt;
	private Button mRightBt;
	private TextView mCurrentVersion, mIsNewVersion;
	private Context mContext;
	private Button mCleanCacheBt;
	private TextView mTitleTv;
	private RelativeLayout setting_feedback_rl;
	private RelativeLayout setting_about_rl;
	public static final int TYPE_LAW = 1;
	/**
	 * Passed as the "type" extra when opening HelpAndAboutActivity.
	 */
	public static final int TYPE_ABOUT = 2;
	/**
	 * Stays null until the callback sees flag "0" or "1"; null means no update is offered.
	 */
	private String updateUrl;
	private RelativeLayout setting_law_declaration_rl;
	private RelativeLayout setting_current_version_rl;
	/**
	 * Set in the same branch that can set updateUrl, so it is non-null whenever updateUrl is.
	 */
	private LoginRst loginRst;
	private CheckBox mNotifySwitchCb;
	private SharedPreferences mSp;
	private SettingCallBack callBack;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_setting_view);
		mContext = getApplicationContext();
		mSp = mContext.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS);
		// mSp must be set before initView, which reads the stored notifySwitch value.
		initView();
		initData();
	}


	/**
	 * 
	 * 方法说明：请求网络数据<br>
	 */
	private void initData() {
		mCurrentVersion.setText("当前版本(" + SystemUtil.getInstance().getAppVersion(mContext) + ")");

		// Remains "0M" if the size lookup throws.
		String folderSize = "0M";
		try {
			long fileSizeByPath = GetFileSizeUtil.getInstance().getFileSizeByPath(
					SystemUtil.getInstance().getFoneCacheFolder(4));
			// A zero size is shown as "0M" directly rather than through the formatter.
			if (fileSizeByPath == 0){
				folderSize = "0M";
			}else{
				folderSize = GetFileSizeUtil.getInstance().getFileSizeByPathFormat(
						SystemUtil.getInstance().getFoneCacheFolder(4));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCleanCacheBt.setText("清理(" + folderSize + ")");
		callBack = new SettingCallBack();
		// Asynchronous; the version label and updateUrl are filled only when SettingCallBack runs.
		Request.getInstance().login(1, callBack);
	}


	/**
	 * 
	 * 方法说明：初始化控件方法
	 */
	private void initView() {
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
		mRightBt = (Button) findViewById(R.id.common_title_right_bt);
		mTitleTv = (TextView) findViewById(R.id.common_title_text_tv);
		mLeftBt.setText("设置");
		mRightBt.setVisibility(View.GONE);
		mTitleTv.setVisibility(View.GONE);
		mCleanCacheBt = (Button) findViewById(R.id.setting_version_check_tv);
		mCleanCacheBt.setOnClickListener(this);

		mIsNewVersion = (TextView) findViewById(R.id.setting_version_code_tv);
		mCurrentVersion = (TextView) findViewById(R.id.setting_current_version_tv);
		setting_feedback_rl = (RelativeLayout) findViewById(R.id.setting_feedback_rl);
		setting_about_rl = (RelativeLayout) findViewById(R.id.setting_about_rl);
		setting_law_declaration_rl = (RelativeLayout) findViewById(R.id.setting_law_declaration_rl);
		setting_current_version_rl = (RelativeLayout) findViewById(R.id.setting_current_version_rl);
		mNotifySwitchCb = (CheckBox) findViewById(R.id.setting_notify_switch_cb);
		// Defaults to on when no value has been stored.
		mNotifySwitchCb.setChecked(mSp.getBoolean("notifySwitch", true));
		setting_feedback_rl.setOnClickListener(this);
		setting_about_rl.setOnClickListener(this);
		setting_current_version_rl.setOnClickListener(this);
		setting_law_declaration_rl.setOnClickListener(this);
		mLeftBt.setOnClickListener(this);
		mNotifySwitchCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so each toggle is persisted immediately.
				mSp.edit().putBoolean("notifySwitch", isChecked).commit();
				System.out.println("^^^^"+mSp.getBoolean("notifySwitch", true));
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Intent aboutIntent;
		switch (v.getId()) {
		case R.id.common_title_left_bt:// back
			finish();
			break;
		case R.id.setting_current_version_rl:
			// check Version
			if (updateUrl!= null){
				SharedPreferenceModule.getInstance().setBoolean("upgrade_self_check", true);
				// The lookup uses the URL from loginRst, the same value stored in updateUrl.
				Download download = StorageModule.getInstance().getDownload(loginRst.softupdate.updateurl);
				if (download!=null){
					
					//版本更新
					SharedPreferenceModule.getInstance().setString("updateVersion", SystemUtil.getInstance().getAppVersion(mContext));
					// 4: 已下载完成，直接安装
					if (download.getDownloadStateType() == 4){
						StorageModule.getInstance().installApp(download.getDownloadStoragePath(), download.getDownloadUrl());
					}else {
						// A partial or stopped download is reconfigured to notify, install when
						// done and report errors, then handed back to the storage module.
						download.setDownloadIsShowRunningNotification(true);
						download.setDownloadNotification(mContext);
						download.setDownloadIsInstall(true);  //添加安装包功能
						download.setDownloadIsErrorToast(true);
						download.setDownloadIsSupportSwitchNetwork(false);
						StorageModule.getInstance().updateFileDownload(download);
						FoneUtil.showToast(mContext,"已经添加到缓存队列了");
					}
				}else{
					// No existing download for this URL, so a new one of type 1 is created, named
					// after the update package.
					Download download_new = new Download();
					download_new.setDownloadIsShowRunningNotification(true);
					download_new.setDownloadNotification(this);
					download_new.setDownloadUrl(updateUrl);
					download_new.setDownloadIsInstall(true);  //添加安装包功能
					download_new.setDownloadIsErrorToast(true);
					download_new.setDownloadIsLimitSpeed(false);
					download_new.setDownloadFileName(loginRst.softupdate.name);
					download_new.setDownloadType(1);
					int addstate = StorageModule.getInstance().addFileDownload(download_new);
					// For example, 1 shows the downloading toast and -1 the already-queued toast;
					// other values show nothing.
					switch (addstate){
						case 1:
							FoneUtil.showToast(mContext,"正在下载升级包");
							break;
						case -1:
							FoneUtil.showToast(mContext,"已经添加到缓存队列了");
							break;
					}
				}
			}else{
				Toast.makeText(mContext, "当前已经是最新版本了~", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.setting_version_check_tv://clearCache
			doCleanCacheFolder();
			break;
		case R.id.setting_about_rl:
			aboutIntent = new Intent(this, HelpAndAboutActivity.class);
			aboutIntent.putExtra("type", TYPE_ABOUT);
			startActivity(aboutIntent);
			break;
		case R.id.setting_law_declaration_rl:
			// The dialog is built with the settings declaration text.
			LegalNoticeDialog lnDialog = new LegalNoticeDialog(this,FoneUtil.getDeclaration(SettingActivity.this,
					"setting_legal_notice"));
			
			break;
		case R.id.setting_feedback_rl:
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 
	 * 方法说明：删除缓存目录 ，提示信息<br>
	 */
	private void doCleanCacheFolder() {
		// Stays 0 if the lookup throws, so the folder is then treated as empty.
		long fileSize = 0;
		String path = SystemUtil.getInstance().getFoneCacheFolder(4);
		try {
			fileSize = GetFileSizeUtil.getInstance().getFileSizeByPath(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fileSize > 0) {
			SystemUtil.getInstance().deleteAllFile(path);
			// The label is reset to "0M" without measuring the folder again.
			mCleanCacheBt.setText("清理(0M)");
			FoneUtil.showToast(mContext, "开始清理临时文件");
		} else {
			FoneUtil.showToast(mContext, "当前没有缓存文件");
		}
	}

	/**
	 * 
	 * LoginCallBack<br/>
	 * 
	 * @ClassName: SettingCallBack
	 */
	private class SettingCallBack implements Callback<LoginRst> {
		// 请求成功
		@Override
		public void onSuccess(LoginRst t) {
			L.v("SettingDebug", "loginRequestRST:" + t.toString());
			// On a non-zero result only a toast is shown; labels and updateUrl keep their earlier
			// values.
			if (t.result != 0) {
				FoneUtil.showToast(mContext, "获取数据失败");
			} else {
				loginRst = t;
				// For example, flag "0" labels the row with the package name and sets updateUrl;
				// "2" or an unknown flag shows the latest-version text.
				if(ALREADY_NEWLEST.equals(t.softupdate.updateflag)){
					mIsNewVersion.setText("已是最新版本");
				}else if (SUGGEST_UPDATE.equals(t.softupdate.updateflag)){ 
					mIsNewVersion.setText("点击升级到"+t.softupdate.name);
					updateUrl = t.softupdate.updateurl;
				}else if (FORCE_UPDATE.equals(t.softupdate.updateflag)){
					mIsNewVersion.setText("点击升级到"+t.softupdate.name);
					updateUrl = t.softupdate.updateurl;
				}else{
					mIsNewVersion.setText("已是最新版本");
				}
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			// 请求失败
			L.v(TAG, "LoginCallBack onFailure", "isNetworkError : "
					+ error.isNetworkError() + " status : " + error.getStatus()
					+ " reason : " + error.getReason());
		}
	}
}
