/*
 * Shows the splash screen while local media scanning and the cache service start, logs in to fetch
 * splash posters, and after a delay either shows a poster ad or opens MainTabActivity. A static
 * Handler drives the timeline and reaches the live activity only through the static mThis.
 * onResume posts SPLASH_START after 3 s. Handling it shows the ad image and schedules
 * SPLASH_ADVERT after mAdTime, or goes straight to the main screen when no poster was chosen.
 * SplashCallback fills the ad fields that the handler and the click listener read, so an ad
 * appears only if the login reply arrives before SPLASH_START fires.
 */
package com.evraren.player.activity.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.ad.AdManager;
import com.evraren.player.client.Configure;
import com.evraren.player.client.LoginRst;
import com.evraren.player.client.Request;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.Download;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.storage.SharedPreferenceModule;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.storage.download.DownloadUtil;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.GetFileSizeUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.StringUtil;
import com.evraren.player.util.SystemUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends BaseActivity {
    private final static String TAG = "SplashActivity";
    /**
     * 闪屏界面停留3s后显示广告或进入主程序
     */
    private static final int SPLASH_START = 1;
    /**
     * 进入主程序
     */
    private static final int SPLASH_ADVERT = 2;
    /**
     * 成功
     */
    private static final int SUCCESS = 0;

    /**
     * Set in onCreate and cleared in onDestroy only when it still points to the instance being
     * destroyed, so destroying an older instance does not unregister a newer one.
     */
    private static SplashActivity mThis = null;

    /**
     * Every message is dropped with an error log when no activity instance is registered, so a
     * delayed message arriving after onDestroy does nothing.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            L.v(TAG, "handleMessage", "start");
            if (mThis != null) {
                switch (msg.what) {
                    case SPLASH_ADVERT:
                        mThis.goMain();
                        break;
                    case SPLASH_START:
                        // mAdPic is non-null only when SplashCallback picked a poster before this
                        // message was handled; otherwise the splash goes directly to the main
                        // screen.
                        if (mThis.mAdPic != null) {
                            String url = FoneUtil.getAbsoluteUrl("", mThis.mShost, mThis.mAdPic);
                            L.v(TAG, "handleMessage", "name=" + mThis.mAdName + " url=" + url);
                            ImageLoader.getInstance().displayImage(url, mThis.mAdImageView, mThis.mDisplayImageOptions);
                            mThis.showAD();

                        } else {
                            mThis.goMain();
                        }
                        break;
                    default:
                        break;
                }
            } else
                L.e(TAG, "handleMessage", "mThis=null");
        }
    };

    /**
     * Ad display time in milliseconds. SplashCallback sets it to 3000 when the poster time is
     * empty, or else to the poster time in seconds times 1000. showAD caps it at 3000.
     */
    private int mAdTime = 10;
    private String mAdPic;
    private String mAdName;
    private String mAdUrl;
    private String mAdUtp;
    /**
     * Set after the first download is queued, so repeated taps on a type "0" ad do not enqueue the
     * same download again.
     */
    private boolean mIsFirst = false;
    private String mShost;
    private ImageView mAdImageView;
    private DisplayImageOptions mDisplayImageOptions;

    private ImageView mLoadingImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mThis = this;
        L.v(TAG, "onCreate", "start scaning local media in fastMode time=" + System.currentTimeMillis());
        StorageModule.getInstance().scanningExternalStorage();
        L.v(TAG, "onCreate", "start CacheDownloadService");
        StorageModule.getInstance().startCacheService();
        // The database is copied to the SD card only when the app is built as debuggable.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            StorageModule.getInstance().copyDataBaseToSdCard();
        }

        initView();
        initData();
        // 判断是否升级完成是否要报告
        isUpdateSuccess();
        // 启动的时候，首先清理缓存文件夹
        doCleanCacheFolder();

        // Setting an alarm for the same PendingIntent replaces any earlier one, so each launch
        // moves the broadcast to 10 minutes after that launch instead of stacking alarms.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent("com.evraren.notifyservice");
        PendingIntent pi = PendingIntent.getBroadcast(this, 11, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 10 * 60 * 1000, pi);// 10分钟后触发

        AdManager.initializeInstance(ApplicationManage.getGlobalContext());
        L.v(TAG, "onCreate", "end" + " time=" + System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.v(TAG, "onResume", "start sendEmptyMessageDelayed 3000");
        // A second SPLASH_START is never queued. If one is already pending, SPLASH_ADVERT is
        // queued to leave the splash 3 s later. onPause removes both messages, so coming back from
        // the background restarts the full 3 s wait.
        if (mHandler.hasMessages(SPLASH_START)) {
            mHandler.sendEmptyMessageDelayed(SPLASH_ADVERT, 3000);
        } else {
            mHandler.sendEmptyMessageDelayed(SPLASH_START, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.v(TAG, "onPause", "start removeMessages");
        mHandler.removeMessages(SPLASH_START);
        mHandler.removeMessages(SPLASH_ADVERT);
    }

    /**
     * 初始化界面布局
     */
    private void initView() {
        mAdImageView = (ImageView) findViewById(R.id.pic_ad);
        mAdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // mAdUtp selects the click action: "0" downloads an app, "1" opens the poster via
                // Activity2poster, and "3" opens the URL with a VIEW intent. "2" only logs, and
                // any other value does nothing.
                if (TextUtils.isEmpty(mAdUtp)) {
                    L.e(TAG, "onClick", "mAdUtp is empty");
                } else if (mAdUtp.equals("0")) {
                    // URLs not ending in ".apk" are turned into download links on
                    // Configure.getEndPoint() via formatDLUrl. ".apk" links are used as given. A
                    // null mAdUrl is caught by the empty check below, so no download starts.
                    if (mAdUrl != null && !mAdUrl.endsWith(".apk"))
                        url = Configure.getEndPoint() + FoneUtil.formatDLUrl(mAdUrl);
                    else
                        url = mAdUrl;
                    L.v(TAG, "onClick", "mAdUtp=0 url=" + url);
                    if (!TextUtils.isEmpty(mAdUrl) && !mIsFirst) {
                        showShortToast("已开始下载" + mAdName + "软件");
                        // A user-visible download with a running notification, install on
                        // completion, error toasts, no speed limit and type 2. This differs from
                        // the silent, speed-limited type 1 update download in SplashCallback.
                        Download download = new Download();
                        download.setDownloadFileName(mAdName);
                        download.setDownloadDesc(mAdName);
                        download.setDownloadIsShowRunningNotification(true);
                        download.setDownloadIsShowFinishNotification(false);
                        download.setDownloadUrl(url);
                        download.setDownloadIsInstall(true);
                        download.setDownloadIsErrorToast(true);
                        download.setDownloadIsLimitSpeed(false);
                        download.setDownloadType(2);
                        download.setDownloadNotification(mContext);
                        download.setDownloadIsSupportSwitchNetwork(true);
                        StorageModule.getInstance().addFileDownload(download);
                        mIsFirst = true;
                    }
                } else if (mAdUtp.equals("1")) {
                    if (!TextUtils.isEmpty(mAdUrl)) {
                        L.v(TAG, "onClick", "mAdUtp=1 mAdUrl=" + mAdUrl);
                        RedirectInfo info = new RedirectInfo();
                        info.utp = Integer.valueOf(mAdUtp);
                        info.url = mAdUrl;
                        info.vgurl = mAdUrl;
                        info.xyzplayurl = mAdUrl;
                        Activity2poster.startActivity(SplashActivity.this, info);
                    }
                } else if (mAdUtp.equals("2")) {
                    if (!TextUtils.isEmpty(mAdUrl)) {
                        L.v(TAG, "onClick", "mAdUtp=2");
                    }
                } else if (mAdUtp.equals("3")) {
                    if (!TextUtils.isEmpty(mAdUrl)) {
                        L.v(TAG, "onClick", "mAdUtp=3 mAdUrl=" + mAdUrl);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(mAdUrl);
                        intent.setData(content_url);
                        // When no installed app handles the URI, the exception is only printed, so
                        // the splash keeps running.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Ad images are cached on disk but not in memory.
        mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).build();

        mLoadingImageView = (ImageView) findViewById(R.id.loading_bg);

    }

    private void initData() {
        L.v(TAG, "initData", "start");
        // Reads the auto-download preference with a default of true and writes it back, so the key
        // is stored explicitly from the first launch on.
        boolean isWifiChecked = SharedPreferenceModule.getInstance().getBoolean("checkboxAutoDownload", true);
        SharedPreferenceModule.getInstance().setBoolean("checkboxAutoDownload", isWifiChecked);

        // Login runs only when the network check passes. Otherwise no callback sets mAdPic and the
        // handler goes straight to the main screen.
        if (FoneUtil.isNetOkWithToast(this)) {
            Request.getInstance().login(0, new SplashCallback());
            FoneUtil.requestDeclarations(getApplicationContext());
        }
    }

    /**
     * 显示广告，展示时间到后进入主程序
     * 
     */
    private void showAD() {
        // Example: a poster time of "5" gives 5000 ms, which is capped to 3000, while "2" gives
        // 2000 ms. The default splash picture is hidden so the ad image underneath becomes
        // visible.
        if (mAdTime > 3000)
            mAdTime = 3000;
        findViewById(R.id.splash_pic_def).setVisibility(View.INVISIBLE);
        mHandler.sendEmptyMessageDelayed(SPLASH_ADVERT, mAdTime);
    }

    /**
     * 进入主页面
     */
    private void goMain() {
        Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    /**
     * 判断升级完成否需要报告
     */
    private void isUpdateSuccess() {
        // Only logs and updates the preference. When a stored version differs from the current
        // one, it is overwritten with the current version. When it is equal or empty, the
        // preference is left unchanged.
        String versionCode = SharedPreferenceModule.getInstance().getString("updateVersion");
        String currentVersion = SystemUtil.getInstance().getAppVersion(mContext);
        if (!TextUtils.isEmpty(versionCode)) {
            L.v(TAG, "isUpdateSuccess", "sharedPreferenceVersion=" + versionCode
                    + ",need to judge wheater report or not");
            if (versionCode.equals(currentVersion)) {
                L.v(TAG, "isUpdateSuccess", "currentVersion=" + currentVersion + ", won't report");
            } else {
                SharedPreferenceModule.getInstance().setString("updateVersion",
                        currentVersion);
                L.v(TAG, "isUpdateSuccess", "currentVersion=" + currentVersion + ", report");
            }
        } else {
            L.v(TAG, "isUpdateSuccess", "sharedPreferenceVersion=null,won't report the type of update success!");
        }
    }

    /**
     * 判断缓存文件夹里是否有文件，有则清空
     */
    private void doCleanCacheFolder() {
        // Runs off the UI thread. If measuring the folder throws, fileSize stays 0 and nothing is
        // deleted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long fileSize = 0;
                String path = SystemUtil.getInstance().getFoneCacheFolder(4);
                try {
                    fileSize = GetFileSizeUtil.getInstance().getFileSizeByPath(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileSize > 0) {
                    SystemUtil.getInstance().deleteAllFile(path);
                }

            }
        }).start();
    }

    /**
     * 内部类，获取欢迎页广告信息回调实现类
     * 
     */
    private class SplashCallback implements com.evraren.player.client.Callback<LoginRst> {
        @Override
        public void onSuccess(LoginRst t) {
            L.v(TAG, "onSuccess", "start result=" + t.result);
            // Only result 0 is handled. Other results and onFailure leave the ad fields unset, so
            // no ad is shown.
            if (t.result == SUCCESS) {
                FoneConstant.loginRst = t;

                mShost = t.shost;
                ApplicationManage.getAplicationManageInstance().labelList.setMnList(t.mns.mnList);

                // The update download and poster selection happen only on Wi-Fi. On other networks
                // mAdPic stays null and no ad is shown.
                if (DownloadUtil.getNetType() == StorageModule.MSG_WIFI_NETWORK_TYPE) {
                    Download download = new Download();
                    download.setDownloadFileName(t.softupdate.name);
                    download.setDownloadDesc(t.softupdate.updatedesc);
                    download.setDownloadIsShowRunningNotification(false);
                    download.setDownloadIsShowFinishNotification(false);
                    download.setDownloadUrl(t.softupdate.updateurl);
                    download.setDownloadIsInstall(false);
                    download.setDownloadIsErrorToast(false);
                    download.setDownloadIsLimitSpeed(true);
                    download.setDownloadType(1);
                    download.setDownloadNotification(mContext);
                    download.setDownloadIsSupportSwitchNetwork(true);
                    StorageModule.getInstance().addFileDownload(download);

                    if (t.posters != null && t.posters.posterList != null) {
                        if (t.posters.posterList.size() > 0) {
                            // The display time always comes from the first poster, whichever
                            // poster is picked below.
                            if (TextUtils.isEmpty(t.posters.posterList.get(0).time))
                                mAdTime = 3000;
                            else
                                mAdTime = Integer.valueOf(t.posters.posterList.get(0).time) * 1000;// 欢迎页广告图片展示时间单位为秒
                            String lastLogin = SharedPreferenceModule.getInstance().getString("last_login");
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
                            L.v("splash", "ll: " + lastLogin);
                            int splashCount = SharedPreferenceModule.getInstance().getInt("splash_count");
                            int splashIndex = SharedPreferenceModule.getInstance().getInt("splash_index");
                            L.v("splash", "index: " + splashIndex);
                            L.v("splash", "count: " + splashCount);
                            // On the first launch of a calendar day (last_login missing or not
                            // today's yyyy-MM-dd), the poster at splash_index is shown, the index
                            // advances cyclically, the count resets to 1 and today is stored.
                            // Later launches that day show a poster only while splash_count is
                            // below posters.times. Example with 3 posters, index 2 and times 2:
                            // the first launch shows poster 2 (index 0, count 1), the second shows
                            // poster 0 (index 1, count 2), and the third shows none.
                            if (StringUtil.isEmpty(lastLogin) || !lastLogin.equals(df.format(new Date()))) {
                                // A stored index beyond the end of a shorter list restarts the
                                // rotation at the first poster.
                                if (splashIndex > t.posters.posterList.size() - 1)
                                    splashIndex = 0;
                                mAdPic = t.posters.posterList.get(splashIndex).pic;
                                mAdName = t.posters.posterList.get(splashIndex).name;
                                mAdUrl = t.posters.posterList.get(splashIndex).url;
                                mAdUtp = t.posters.posterList.get(splashIndex).utp;
                                splashIndex++;
                                if (splashIndex == t.posters.posterList.size())
                                    splashIndex = 0;
                                SharedPreferenceModule.getInstance().setInt("splash_index", splashIndex);
                                SharedPreferenceModule.getInstance().setInt("splash_count", 1);
                                SharedPreferenceModule.getInstance().setString("last_login", df.format(new Date()));
                                L.v("splash", "save last_login: " + df.format(new Date()));
                            } else {
                                // Once the daily count reaches posters.times, the ad fields stay
                                // null and the handler skips the ad.
                                if (splashCount < t.posters.times) {
                                    if (splashIndex > t.posters.posterList.size() - 1)
                                        splashIndex = 0;
                                    mAdPic = t.posters.posterList.get(splashIndex).pic;
                                    mAdName = t.posters.posterList.get(splashIndex).name;
                                    mAdUrl = t.posters.posterList.get(splashIndex).url;
                                    mAdUtp = t.posters.posterList.get(splashIndex).utp;
                                    splashIndex++;
                                    splashCount++;
                                    if (splashIndex == t.posters.posterList.size())
                                        splashIndex = 0;
                                    SharedPreferenceModule.getInstance().setInt("splash_index", splashIndex);
                                    SharedPreferenceModule.getInstance().setInt("splash_count", splashCount);
                                }
                            }
                        }
                    }
                }
                // The WeChat download URL is stored on any network type, as long as the login
                // result is 0.
                if (!TextUtils.isEmpty(t.weixinurl)) {
                    SharedPreferenceModule.getInstance().setString("weixin_download_url", t.weixinurl);
                }
            }
        }

        @Override
        public void onFailure(com.evraren.player.client.Error error) {
            L.v(TAG, "onFailure", "start error=" + error);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the loading image's bitmap so the view no longer references it after the activity
        // is destroyed.
        mLoadingImageView.setImageBitmap(null);
        if (mThis == this) {
            mThis = null;
        }
    }
}
