package com.valsaro.base.config;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valsaro.base.utils.AppContext;

import java.io.File;

/**
 * Whether the advertised app may be installed: it is not when it is already on the device.
 */
public class AdRestrictionChecker {

    /** True when the app in the downloaded apk is installed already. */
    public static boolean isAllowed() {
        Context context = AppContext.getContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo apk = pm.getPackageArchiveInfo(new File(ServerAdsLoader.apkFileDir, "sohu_video.apk").getPath(), 0);
        if (apk == null) {
            return false;
        }
        try {
            pm.getPackageInfo(apk.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the apk to the system installer. */
    public static void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }
}
