/*
 * Application subclass that builds the app's process-wide modules in onCreate in a fixed order,
 * keeps its running instance in a static field for global access, reports an upgrade event when
 * the installed version code is higher than the saved one, and ends the process through
 * exitSystem.
 */
package com.evraren.player;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evraren.player.billing.impl.FonePayManager;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.entity.LabelListlInfo;
import com.evraren.player.service.FoneServiceManager;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.sns.util.SNSUtil;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.storage.Upgrade_3_X_DataBaseAdapter;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.LoginUtil;
import com.valsaro.sdk.ValsaRoPlayer;

public class ApplicationManage extends FoneApplication {

    public LabelListlInfo labelList = new LabelListlInfo();
    private static ApplicationManage appInstances;
    @Override
	public void onCreate() {
		super.onCreate();
        L.v("ApplicationManage", "onCreate", "start");

        //init the shared preference
        SharedPreferenceModule.init(this);

        // Set during onCreate, so getAplicationManageInstance and getGlobalContext return a usable
        // value only after this has run.
        appInstances = this;

        SNSUtil.initSNS(this.getApplicationContext());

        UserInfoManager.initUserInfoManager(this.getApplicationContext());

        StorageModule.init(this);

        ImageDownloadModule.init(this);


        Upgrade_3_X_DataBaseAdapter.getInstance().upgradeUser();


        Request.initializeInstance(this.getApplicationContext());

        FoneServiceManager.getFoneServiceManager(this.getApplicationContext()).startNotificationService();

        // Auto-login is attempted only for a user already marked as logged in.
        if (UserInfoManager.isLogin()) {
			LoginUtil.autoLogin();
		}

        FonePayManager.initFonePayManagerInstance(this.getApplicationContext());

        /**
         * 版本检测
         */
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(),PackageManager.GET_CONFIGURATIONS);
            Log.i("Report", "current version"+pinfo.versionCode);
            // The installed version code is the default, so a first launch with nothing saved
            // reads an equal value and logs nothing; saved 208 with 209 installed gives ver < 209
            // and an event.
            int ver = SharedPreferenceModule.getInstance().getInt("version",pinfo.versionCode);
            Log.i("Report", "get version"+ver);
            if (ver < pinfo.versionCode){
                // The upgrade_self_check flag chooses which of two event codes is reported.
                if (SharedPreferenceModule.getInstance().getBoolean("upgrade_self_check")) {
                    Reporter.logEvent(-1879048167);
                } else {
                    Reporter.logEvent(-1879048183);
                }
            }
            // Saved on each successful lookup, so a version change is reported once.
            SharedPreferenceModule.getInstance().
                    setInt("version", pinfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, no event is logged and the saved version stays unchanged.
            e.printStackTrace();
        }
        FoneUtil.copyDefaultShareimage();


        ValsaRoPlayer.init(getApplicationContext());
	}

	public static ApplicationManage getAplicationManageInstance(){
		return appInstances;
	}

    /**
     * 退出应用程序
     */
    public void exitSystem(){
        // Activities are finished before the process ends.
        ActivityQueue.finishAllActivity();
        AppExit(this);
    }

    public static Context getGlobalContext() {
        return appInstances.getApplicationContext();
    }

    /*****************************************************************

     Private Method Block

     *****************************************************************/
    private void AppExit(Context context) {
        // The cache service is stopped before System.exit ends the process.
        StorageModule.getInstance().stopCacheService();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
