/*
 * Holds the SDK's process-wide static state and the entry points for checking updates, opening the
 * host app's detail page in the market app, and installing the downloaded market APK. initialize
 * must run first: it stores the context and app key that checkInitialized enforces, resolves the
 * APK path, and can register the network receiver used for Wi-Fi auto download. Downloads write to
 * apkPath. installApk checks that file's version code and signature before launching the
 * installer, and registers PackageAddBroadcastReceiver so the detail page opens once the market
 * package appears. release undoes the network registration.
 */
package com.priravan.market.updatesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import unnamed.DownloadTask;
import unnamed.CheckUpdateTask;
import unnamed.FileUtil;
import unnamed.Md5Util;
import unnamed.SdkLog;
import unnamed.UpdateClient;

/**
 * 更新管理类
 */

public class  UpdateManager {
    public static String appKey;
    private static String packageName;
    /**
     * Set once by initialize; later calls keep the first context.
     */
    private static Context context;
    /**
     * A single shared instance, so installApk's registration and the receiver's own unregister
     * refer to the same object.
     */
    private static PackageAddBroadcastReceiver packageAddReceiver;
    private static BroadcastReceiver networkChangeReceiver;
    public static String marketDownloadUrl = "http://m.appstore.example/download.php?package=cn.goapk.market";
    public static int channelId;
    /**
     * This default holds only until initialize replaces it with the app's external files directory
     * plus /tmp.apk.
     */
    private static String apkPath = "/sdcard/tmp.apk";
    /**
     * Must be assigned before checkMD5 is used, since that method compares it with the digest of
     * the file at apkPath.
     */
    public static String expectedMd5;
    public static boolean wifiAutoDownload = false;
    public static boolean detailAutoDownload = false;
    public static boolean debug = false;

    public static String getApkPath() {
        return apkPath;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the same value as getApkPath; both read apkPath at call time, so the result changes
     * after initialize.
     */
    public static String getApkStoragePath() {
        return apkPath;
    }

    static String getAppKey() {
        return appKey;
    }

    public static boolean isWifiAutoDownload() {
        return wifiAutoDownload;
    }

    public static void setWifiAutoDownload(boolean wifiAutoDownload) {
        UpdateManager.wifiAutoDownload = wifiAutoDownload;
    }

    public static boolean isDetailAutoDownload() {
        return detailAutoDownload;
    }

    public static void setDetailAutoDownload(boolean detailAutoDownload) {
        UpdateManager.detailAutoDownload = detailAutoDownload;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        UpdateManager.debug = debug;
        // Also switches SdkLog output on or off.
        SdkLog.setEnabled(debug);
    }

    /**
     * Created on first use and reused afterwards.
     */
    public static PackageAddBroadcastReceiver getPackageAddBroadcastReceiverInstance() {
        if (packageAddReceiver == null) {
            packageAddReceiver = new PackageAddBroadcastReceiver();
        }
        return packageAddReceiver;
    }

    public static synchronized void initialize(Context _context, String appkey) {
        initialize(_context, appkey, false);
    }

    public static synchronized void initialize(Context _context, String appkey, boolean wifiAutoDownload) {
        // Only the first call takes effect; later calls with another key or flag change nothing
        // but still log.
        if (UpdateManager.context == null) {
            appKey = appkey;
            UpdateManager.context = _context;
            packageName = context.getPackageName();
            UpdateManager.wifiAutoDownload = wifiAutoDownload;
            // The network receiver is registered only when auto download is requested here;
            // setWifiAutoDownload alone does not register it.
            if (wifiAutoDownload)
                registerNetworkChangeReceiver(UpdateManager.context);
            try {
                UpdateManager.apkPath = context.getExternalFilesDir(null) + "/tmp.apk";
                // Starts a service in the market package by explicit class name; any exception
                // from this block is ignored.
                UpdateManager.context.startService(new Intent().setClassName("cn.goapk.market", "com.priravan.market.app.HandleService"));
            } catch(Exception e) {

            }
        }
        SdkLog.logInfo("Marketly updateSdk version 1.1.3");
    }

    public static void cancelDownload() {
        // Cancels by marketDownloadUrl, so it reaches only a download keyed by that URL.
        UpdateClient.cancelDownload(marketDownloadUrl);
    }

    public static void downloadFile(ProgressListener progressListener) {
        // resetCancelled runs before each new DownloadTask, as DownloadService also does before
        // its downloads.
        UpdateClient.resetCancelled();
        new DownloadTask(progressListener).execute();
    }

    private static void checkInitialized() {
        // Both checks throw IllegalArgumentException, so the public entry points fail before
        // touching a null context.
        if (context == null)
            throw new IllegalArgumentException("Marketly:context must be initialize.");
        if (TextUtils.isEmpty(appKey))
            throw new IllegalArgumentException("Marketly:appkey must be initialize.");
    }

    private static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        SdkLog.logDebug("networkInfo:" + activeNetworkInfo);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void checkUpdate(final CheckUpdateListener updateListener, final String appKey, final String goapkDownloadPath, final Class activityClass) {
        checkInitialized();
        // Requires an SD card with at least 10 units of free space, as FileUtil measures it,
        // unless the market app is installed.
        if ((FileUtil.isSdCardAvailable() && FileUtil.getAvailableSpace() >= 10) || isMarketInstalled()){
            if (!isNetworkAvailable()) {
                Toast.makeText(context, "没有网络，无法使用", Toast.LENGTH_SHORT).show();
                return;
            }
            new CheckUpdateTask(goapkDownloadPath, appKey, activityClass,updateListener).execute();
        } else {
            Toast.makeText(context, "没有SD卡,无法使用", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isValidVersion() {
        boolean isValid = false;
        PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (pi != null) {
            SdkLog.logDebug("pi.versionCode:" + pi.versionCode);
            // Rejects an archive that cannot be parsed or whose version code is below 4300.
            isValid = pi.versionCode >= 4300;
        }

        return isValid;
    }

    public static boolean checkMD5() {
        // Md5Util digests the file at apkPath.
        String s = Md5Util.md5(new File(apkPath));
        SdkLog.logDebug("s:" + s);
        SdkLog.logDebug("md5:" + expectedMd5);
        return s.equals(expectedMd5);
    }

    public static boolean checkSignature() {
        String signatrue = "218151532,-1185945285";
        boolean isValid = false;
        try {
            String jarSignature = FileUtil.getJarSignature(apkPath);
            SdkLog.logDebug("jarSignature:" + jarSignature);
            // Compares against a fixed signature string; any exception while reading the signature
            // yields false.
            isValid = signatrue.equals(jarSignature);
        } catch (Exception e) {
            SdkLog.logException(e);
        }

        return isValid;
    }

    public static boolean isMarketExist() {
        return new File(apkPath).exists();
    }

    public static boolean isMarketInstalled() {
        try {
            // Only existence matters here; NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo("cn.goapk.market", 0);
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.logException(e);
            return false;
        }
        return true;
    }

    public static String getMarketDownLoadPath() {
        // Falls back to the built-in URL when marketDownloadUrl has been set to null or empty.
        return TextUtils.isEmpty(marketDownloadUrl) ? "http://m.appstore.example/download.php?package=cn.goapk.market" : marketDownloadUrl;
    }

    public static void showAppUpdateDetail() {
        checkInitialized();
        StringBuilder builder = new StringBuilder();
        // Appends flag=1 when detailAutoDownload is on, otherwise flag=0; for example, package
        // com.example.app gives details?id=com.example.app&flag=1.
        String flag = "&flag=" + (detailAutoDownload ? '1' : '0');
        builder.append("gomarket://details?id=").append(packageName).append(flag);
        SdkLog.logDebug("schema:" + builder.toString());
        Uri uri = Uri.parse(builder.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricts the intent to the market package; NEW_TASK is needed because the stored
        // context need not be an Activity.
        intent.setPackage("cn.goapk.market");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void installMarketAPK() {
       installApk(new File(getApkStoragePath()));
    }

    public static void installApk(File file) {
        checkInitialized();
        SdkLog.logDebug("install");
        // Both checks read apkPath, not the file argument; every caller here passes a File for
        // that same path.
        boolean validVersion = UpdateManager.isValidVersion();
        boolean  validSign = UpdateManager.checkSignature();
        if (validVersion && validSign) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            // Registered before the installer starts, so the receiver catches the market package's
            // ACTION_PACKAGE_ADDED broadcast and then opens the detail page.
            context.getApplicationContext().registerReceiver(UpdateManager.getPackageAddBroadcastReceiverInstance(), filter);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // An invalid archive is deleted, so DownloadService's missing-file check triggers a
            // fresh download next time.
            Toast.makeText(context, "版本或签名无效，请重新下载", Toast.LENGTH_SHORT).show();
            if (file.exists())
                file.delete();
        }
    }

    private static void registerNetworkChangeReceiver(Context context) {
        // Registers at most once; release clears the field so a later call can register again.
        if (context != null && networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeBroadcastReceiver();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            // Seeds the receiver's fields with the current state, so a broadcast matching that
            // state is ignored rather than treated as a new connection.
            NetworkChangeBroadcastReceiver.connected = info != null && info.isConnected();
            NetworkChangeBroadcastReceiver.connectingType = info != null ? info.getType() : -1;
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.getApplicationContext().registerReceiver(networkChangeReceiver, intentFilter);
        }
    }

    public static void release(Context context) {
        if (context != null && networkChangeReceiver != null) {
            context.getApplicationContext().unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
    }
}
