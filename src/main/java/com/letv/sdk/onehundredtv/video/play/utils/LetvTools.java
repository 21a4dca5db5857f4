/*
 * Static helpers for playback that build the salted key for a video file and the splatid and
 * playid for each action. They also report network, storage and screen state, format seconds as
 * clock text, and derive device identifiers from IMEI, IMSI, model, brand and Wi-Fi MAC. Version
 * and device lookups read the context held by LetvSdk, so that context must be set before they
 * run. isAllowforeign decides region blocking from a country list, a mode and the user country
 * cached in LetvApplication, and checkIp turns its "0" or "3" into a boolean.
 */
package com.letv.sdk.onehundredtv.video.play.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.letv.sdk.onehundredtv.video.LetvSdk;
import com.letv.sdk.onehundredtv.video.play.async.LetvParseRef;
import com.letv.sdk.onehundredtv.video.play.dao.LetvApplication;

import java.util.Formatter;
import java.util.Locale;

public class LetvTools {
	public static String generateVideoFileKey(String vid, String pid,
			String splatid) {
		// Joins vid, pid, splatid and a fixed salt with commas and passes the text to MD5.toMd5; a
		// null argument is appended as the text null.
		final String encInfo = vid + "," + pid + "," + splatid + "," + "YOUR_VIDEO_FILE_KEY_SALT";
		return MD5.toMd5(encInfo);
	}

	public static String getSplatid(LetvParseRef.BdAction action) {
		String splatid = null;
		// Only PLAY and DOWNLOAD set a value, so DLNA gets null. A null action throws
		// NullPointerException at the switch.
		switch (action) {
		case PLAY:
			splatid = "YOUR_SPLATID";
			break;
		case DOWNLOAD:
			splatid = "YOUR_SPLATID";
			break;
		}
		return splatid;
	}

	public static int getPlayid(LetvParseRef.BdAction action) {
		int playid = 0;
		// DOWNLOAD maps to 2, and PLAY and DLNA map to 0, which is also the default for any other
		// constant.
		switch (action) {
		case PLAY:
			playid = 0;
			break;
		case DOWNLOAD:
			playid = 2;
			break;
		case DLNA:
			playid = 0;
			break;
		}
		return playid;
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @return
	 */
	public static boolean hasNet() {
		NetworkInfo networkinfo = NetWorkTypeUtils.getAvailableNetWorkInfo();
		if (networkinfo != null) {
			return true;
		} else {
			return false;
		}
	}

	public static void closeCursor(Cursor cursor) {
		// A null or already closed cursor is left alone, so the call can be repeated.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	/**
	 * 转换时间
	 * @param time_second
	 * @return
	 */
	public static String getNumberTime(long time_second) {
		Formatter formatter = new Formatter(null, Locale.getDefault());
		try {
			// Hours do not wrap at 24, so 3725 gives 01:02:05 and 90000 gives 25:00:00. The
			// finally block closes the Formatter even if formatting throws.
			long second = time_second % 60;
			long minute = (time_second / 60) % 60;
			long hour = (time_second / 3600);
			return formatter.format("%02d:%02d:%02d", hour, minute, second)
					.toString();
		} finally {
			formatter.close();
		}
	}

	public static String getPcode() {
		return LetvConfiguration.getPcode();
	}

	public static String getClientVersionName() {
		return "5.1";
	}
	
	public static int getClientVersionCode() {
		int versionCode = 0;
		try {
			// Reads the host package's versionCode through the LetvSdk context and returns 0 if
			// the package is not found.
			PackageInfo packInfo = LetvSdk.getInstance().getContext().getPackageManager().getPackageInfo(LetvSdk.getInstance().getContext().getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	/**
	* 功能：读取生成DeviceId值，加密生成最终的deviceId
	*/
	public static String generateDeviceId() {
		StringBuilder deviceIdStr = new StringBuilder();
		// The parts are concatenated with no separators before hashing. getIMSI may already have
		// returned a hash from generate_DeviceId when no subscriber id exists.
		deviceIdStr.append(getIMEI());
		deviceIdStr.append(getIMSI());
		deviceIdStr.append(getDeviceName());
		deviceIdStr.append(getBrandName());
		deviceIdStr.append(getMacAddress());
		return MD5.toMd5(deviceIdStr.toString());
	}
	/**
	* 获取IMEI号
	* @return deviceid 
	*/
	public static String getIMEI() {
		String deviceid = "";
		// Spaces are removed from a real id. Any exception, or a null or empty id, yields the
		// empty string.
		try {
			deviceid = ((TelephonyManager) LetvSdk.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if ((deviceid != null) && (deviceid.length() > 0)) {
				deviceid = deviceid.replace(" ", "");
			} else {
				deviceid = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceid = "";
		}
		return deviceid;
	}
	/**
	* 获取IMSI
	* @return imsi  
	*/
	public static String getIMSI() {
		// Exceptions from the telephony service are not caught here. A null or empty subscriber id
		// falls back to generate_DeviceId.
		String imsi = (((TelephonyManager) LetvSdk.getInstance().getContext().getSystemService("phone")).getSubscriberId());
		if ((imsi != null) && (imsi.length() > 0)) {
			imsi = imsi.replace(" ", "");
			if (TextUtils.isEmpty(imsi)) {
				imsi = generate_DeviceId();
			}
		} else {
			imsi = generate_DeviceId();
		}
		return imsi;
	}
	private static String generate_DeviceId() {
		// Uses the same inputs as generateDeviceId minus the IMSI, so getIMSI can fall back to it
		// without calling itself.
		StringBuilder deviceIdStr = new StringBuilder();
		deviceIdStr.append(getIMEI()); // 唯一的设备ID
		deviceIdStr.append(getDeviceName()); // 手机型号
		deviceIdStr.append(getBrandName()); // 手机的品牌
		deviceIdStr.append(getMacAddress()); // MAC 地址
		return MD5.toMd5(deviceIdStr.toString());
	}
	/**
	* 设备名
	* @return 设备名  
	*/
	public static String getDeviceName() {
		String name = Build.MODEL;
		// A null or empty model becomes "" so callers can append it directly; getBrandName applies
		// the same rule to Build.BRAND.
		if ((name == null) || (name.length() <= 0)) {
			name = "";
		}
		return name;
	}
	/**
	* 手机的品牌 
	* @return 设备名  
	*/
	public static String getBrandName() {
		String brank = Build.BRAND;
		if ((brank == null) || (brank.length() <= 0)) {
			brank = "";
		}
		return brank;
	}
	/**
	* 系统名称
	* @return 系统名称 
	*/
	public static String getSystemName() {
		return "android";
	}
	/**
	* Mac地址 
	* @return Mac地址
	*/
	public static String getMacAddress() {
		String mac = "";
		WifiManager wifiManager = (WifiManager) LetvSdk.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Missing connection info or an empty MAC leaves the empty string.
		if (wifiInfo != null) {
			mac = wifiInfo.getMacAddress();
			if ((mac == null) || (mac.length() <= 0)) {
				mac = "";
			}
		}
		return mac;
	}
	
	public static boolean sdCardMounted() {
		String state = Environment.getExternalStorageState();
		// True only for the writable mounted state; read-only media and every other state give
		// false.
		return state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}
	
	/**
	 * 获取屏幕宽度
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 * @param context Context上下文
	 * @param dpValue 尺寸的值
	 * @return 尺寸值的像素值
	 */  
	public static int dipToPx(Context context, int dpValue) {
		if(context != null) {
	   		// Adds 0.5 before truncating so the result rounds to the nearest pixel: 3 dp at
	   		// density 1.5 gives 4.5 + 0.5 = 5 px. A null context returns the dp value unchanged.
	   		final float scale = context.getResources().getDisplayMetrics().density;  
	   		dpValue = (int) (dpValue * scale + 0.5f);
		}
		return dpValue;
   }
	
	/**
	 * 判断ip地址
	 * 
	 * @param isAllowforeign
	 * @return
	 */
	public static boolean checkIp(final String country, final int isAllowforeign) {
		String result = isAllowforeign(country, isAllowforeign);
		// False only when isAllowforeign reports "3"; any other result allows playback.
		return !"3".equals(result) ? true : false;
	}

	/**
	 * 设置和判断是否是国外IP
	 * 
	 * @return
	 */
	public static String isAllowforeign(final String country, final int isAllowforeign) {
		String result = "0";
		// An empty country list, or a mode outside 1 to 4, gives "0". Modes 2 and 4 treat a
		// missing cached IP or user country as allowed, and they compare with String.contains,
		// which is a substring match. With list "CN,HK" and user country "HK", mode 2 gives "0"
		// and mode 4 gives "3".
		if (!TextUtils.isEmpty(country)) {
			// 1 不限制，2 仅列出的地区允许，3 全部限制，4 列出的地区限制
			switch (isAllowforeign) {
			case 1:
				result = "0";// 允许
				break;
			case 2:
				if (LetvApplication.getInstance().getIp() != null) {
					if (LetvApplication.getInstance().getIp().getUser_country()!=null){
						result = country.contains(LetvApplication.getInstance().getIp().getUser_country()) ? "0": "3";
					}else{
						result = "0";
					}
				} else {
					result = "0";
				}
				break;
			case 3:
				result = "3";
				break;
			case 4:
				if (LetvApplication.getInstance().getIp() != null && LetvApplication.getInstance().getIp().getUser_country() != null) {
					result = country.contains(LetvApplication.getInstance().getIp().getUser_country()) ? "3": "0";
				} else {
					result = "0";
				}
				break;
			}
		}
		return result;
	}
	
}
