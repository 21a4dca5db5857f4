package com.valsaro.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valsaro.base.utils.AppContext;

import java.util.UUID;

/**
 * Facts about this device and app that the requests and logs send.
 */
public class AppConfig {

    private static AppConfig instance;

    public final String sdkVersion = "5";
    public final String sysVersion = Build.VERSION.RELEASE;
    public String softVersion = "";
    public final String deviceModel = Build.MODEL;
    public final String unitType = Build.MODEL;
    public final String pid;

    private final String uid;

    private AppConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("valsaro_player", Context.MODE_PRIVATE);
        String id = prefs.getString("uid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", id).commit();
        }
        uid = id;
        pid = id;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            softVersion = info.versionName == null ? "" : info.versionName;
        } catch (Exception ignored) {
        }
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(AppContext.getContext());
        }
        return instance;
    }

    /** An id made for this installation. */
    public String getUid() {
        return uid;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getPhoneType() {
        return Build.MODEL;
    }

    /** 1 phone, 2 tablet (no telephony). */
    public int getGenType() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ? 1 : 2;
    }

    /** Country code of the network, "" when unknown. */
    public String getAreaCode() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return iso == null ? "" : iso;
    }
}
