package com.valsaro.base.logsystem.bean;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valsaro.base.config.AppConfig;
import com.valsaro.base.utils.AppContext;

import java.io.Serializable;
import java.util.Map;

/**
 * One record for the play statistics: its type and the parameters it sends.
 */
public abstract class LogItem implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int mItemType;

    public int getItemType() {
        return mItemType;
    }

    public abstract Map<String, String> fillParams();

    public boolean needSendByHeartbeat() {
        return false;
    }

    public boolean needSendRealtime() {
        return true;
    }

    protected String getDeviceId() {
        return AppConfig.getInstance().getUid();
    }

    /** "1" when a SIM card is in, else "0". */
    protected String getHasSim() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? "1" : "0";
    }

    protected String getManufacturer() {
        return Build.MANUFACTURER;
    }

    protected String getModel() {
        return Build.MODEL;
    }
}
