// Stand-in for the LeTV ads SDK (com.letv.ads.AdsManager): keeps its settings, serves no ads.
package com.letv.ads;

import android.content.Context;

public class AdsManager {
    public interface VipCallBack {
        boolean isVip();
    }

    private static AdsManager instance;
    private Context context;
    private VipCallBack vipCallBack;
    private boolean showAd = true;

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void initAdData(Context context, String deviceType, String osType, String version, String pcode, boolean debug) {
        this.context = context;
    }

    public void setVipCallBack(VipCallBack vipCallBack) {
        this.vipCallBack = vipCallBack;
    }

    public void initAd(Context context, boolean debug, boolean showLog) {
        this.context = context;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }
}
