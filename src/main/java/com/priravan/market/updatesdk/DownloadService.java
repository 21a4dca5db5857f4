/*
 * Runs one background pass on the IntentService worker thread, fetching the market APK when Wi-Fi
 * auto download is on and the market app is absent. onHandleIntent reads the download URL and
 * expected MD5 from the "data" preferences and asks shouldDownload whether the stored file is
 * missing or stale. If so, it starts an UpdateClient download with a SilentDownloadListener,
 * unless that URL is already downloading. NetworkChangeBroadcastReceiver starts this service on
 * connecting to Wi-Fi.
 */
package com.priravan.market.updatesdk;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.io.File;

import unnamed.FileUtil;
import unnamed.SdkLog;
import unnamed.SilentDownloadListener;
import unnamed.UpdateClient;

public class DownloadService extends IntentService {
    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SdkLog.logDebug("onHandleIntent");
        SharedPreferences spf = getSharedPreferences("data", MODE_PRIVATE);
        // Falls back to UpdateManager's market URL when no path is stored.
        String url = spf.getString("DOWNLOAD_PATH", UpdateManager.getMarketDownLoadPath());
        String md5 = spf.getString("MD5", "");
        File file = new File(UpdateManager.getApkStoragePath());
        SdkLog.logDebug("UpdateManager.wifiAutoDownload:" + UpdateManager.isWifiAutoDownload());
        if (shouldDownload(file, md5))
            if (!UpdateClient.isDownloading(url)) {
                UpdateClient.resetCancelled();
                UpdateClient.download(url, file, new SilentDownloadListener(this));
            }
    }

    public boolean shouldDownload(File file, String md5) {
        boolean shouldDown = false;
        if (UpdateManager.isWifiAutoDownload() && !UpdateManager.isMarketInstalled()) {
            try {
                // Any exception from the update check, including one from a null result, leaves
                // shouldDown false.
                AppInfo appInfo = UpdateClient.checkUpdate(this, UpdateManager.getAppKey());
                if (appInfo.isHasUpdate())
                    if (!file.exists()) {
                        shouldDown = true;
                    } else {
                        // An existing file is kept only if its MD5 matches the stored value; on a
                        // mismatch it is deleted and downloaded again.
                        if (!FileUtil.checkFileMd5(UpdateManager.getApkStoragePath(), md5)) {
                            file.delete();
                            shouldDown = true;
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shouldDown;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
