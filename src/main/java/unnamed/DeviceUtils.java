package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

public class DeviceUtils {
	public static String getAbi() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			SdkLog.logException(e);
			return "";
		}
	}

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			SdkLog.logException(e);
			return "";
		}
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			SdkLog.logException(e);
			return "";
		}
	}

	public static JSONObject getDeviceInfo(Context context) {
		JSONObject info = new JSONObject();
		try {
			info.put("BRAND", Build.BRAND);
			info.put("MANUFACTURER", Build.MANUFACTURER);
			info.put("MODEL", Build.MODEL);
			info.put("SDK", Build.VERSION.SDK_INT);
			info.put("RELEASE", Build.VERSION.RELEASE);
		} catch (Exception e) {
			SdkLog.logException(e);
		}
		return info;
	}
}
