/*
 * Static helpers for playback covering time formatting, client and OS version data, and a
 * user-agent taken from the device model. Device identifiers are built from IMEI, IMSI, model,
 * brand and Wi-Fi MAC and hashed by MD5Helper. Further helpers handle network and foreground
 * checks and play-event tracking through IRMonitor. ireTrackerEventStart and ireTrackerEventEnd
 * share the static sLastFallbackLabel, so a start without a path or URL must come before its end.
 * Some device lookups read the LetvSdk context instead of their context argument.
 */
package com.letv.sdk.onehundredtv.video.play.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.com.iresearch.mapptracker.IRMonitor;

import com.letv.http.LetvHttpConstant;
import com.letv.sdk.onehundredtv.video.LetvSdk;
import com.letv.sdk.onehundredtv.video.play.bean.AlbumNew;
import com.letv.sdk.onehundredtv.video.play.bean.Video;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LetvUtil {

	/**
	 * Holds the unhashed mid-based label from the latest ireTrackerEventStart that had no path or
	 * URL. Only that method writes it and nothing clears it, so a later end without a path or URL
	 * reuses the most recent such label.
	 */
	private static String sLastFallbackLabel;

	public interface IpValidListener {
		public void ipValid();

		public void ipInvalid();
	}

	/**
	 * 设置转换时间
	 */
	public static String stringForTime(int timeMs) {
		StringBuilder formatBuilder = new StringBuilder();
		Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
		try {
			// Integer division drops the sub-second part and hours do not wrap, so 3725999 ms
			// gives 01:02:05. Clearing the builder first keeps only this call's text.
			int totalSeconds = timeMs / 1000;

			int seconds = totalSeconds % 60;
			int minutes = (totalSeconds / 60) % 60;
			int hours = totalSeconds / 3600;
			formatBuilder.setLength(0);
			return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
		} finally {
			formatter.close();
		}
	}

	/**
	 * 设置转换时间
	 * 
	 * @param time_second
	 * @return
	 */
	public static String getNumberTime(long time_second) {
		Formatter formatter = new Formatter(null, Locale.getDefault());
		try {
			// Takes seconds rather than milliseconds: 61 gives 00:01:01.
			long second = time_second % 60;
			long minute = (time_second / 60) % 60;
			long hour = (time_second / 3600);
			return formatter.format("%02d:%02d:%02d", hour, minute, second).toString();
		} finally {
			formatter.close();
		}

	}

	public static String getClientVersionName(Context context) {
		return "5.1";
	}

	public static int getClientVersionCode() {
		int versionCode = 0;
		// Returns 0 when LetvSdk has no context yet or the package is not found.
		if (LetvSdk.getInstance().getContext() != null) {
			try {
				PackageInfo packInfo = LetvSdk.getInstance().getContext().getPackageManager().getPackageInfo(LetvSdk.getInstance().getContext().getPackageName(), 0);
				versionCode = packInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	public static String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static String getSDK() {
		return Build.VERSION.SDK;
	}

	public static String getUserAgent() {
		StringBuilder uaSb = new StringBuilder(Build.MODEL);
		// Removes at most one leading and one trailing double quote from the model; a quoted "X1"
		// becomes X1, and quotes in the middle stay.
		if (uaSb.toString().startsWith("\"")) {
			uaSb.deleteCharAt(0);
		}
		if (uaSb.toString().endsWith("\"")) {
			uaSb.deleteCharAt(uaSb.length() - 1);
		}
		return uaSb.toString();
	}

	public static String getDeviceName() {
		String deviceName = Build.MODEL;
		if ((deviceName == null) || (deviceName.length() <= 0)) {
			deviceName = "";
		}
		return deviceName;
	}

	public static String getPcode() {
		return LetvConfiguration.getPcode();
	}

	public static boolean isDebug() {
		boolean isDebug = LetvConfiguration.isDebug();
		// Every call also pushes the flag into LetvHttpConstant, keeping the HTTP layer's debug
		// setting in step.
		LetvHttpConstant.setDebug(isDebug);
		return isDebug;
	}

	/**
	 * 功能：获取设备DeviceId
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getDeviceId(Context ctx) {
		// Ignores ctx and returns "" when the LetvSdk context is null. It uses the IMEI as is.
		// Without one, it returns the MD5 of the Wi-Fi MAC, and it throws RuntimeException when
		// connection info is missing or the MAC is blank.
		if (LetvSdk.getInstance().getContext() == null) {
			return "";
		}
		TelephonyManager tm = (TelephonyManager) LetvSdk.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		if ((id == null) || (id.length() <= 0)) {
			WifiManager wm = (WifiManager) LetvSdk.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			if (info == null) {
				throw new RuntimeException("getIEMI(Context context):wifiManager.getConnectionInfo() ==> null");
			}
			String macAddress = info.getMacAddress();
			if ((macAddress == null) || ("".equals(macAddress.trim()))) {
				throw new RuntimeException("getIEMI(Context context):wifiInfo.getMacAddress() ==> null");
			}
			id = MD5Helper(macAddress);
		}
		return id;
	}

	public static boolean checkBrowser(Context context, String packageName) {
		// A null or empty name, or NameNotFoundException, gives false; true only when the
		// application info is found.
		if ((packageName == null) || ("".equals(packageName))) {
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 8192);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	/**
	 * 功能：读取生成DeviceId值，加密生成最终的deviceId
	 */
	public static String generateDeviceId(Context context) {
		StringBuilder deviceIdStr = new StringBuilder();
		// The parts are concatenated without separators before hashing. The IMSI part may itself
		// be a hash from generate_DeviceId.
		deviceIdStr.append(getIMEI(context));
		deviceIdStr.append(getIMSI(context));
		deviceIdStr.append(getDeviceName());
		deviceIdStr.append(getBrandName());
		deviceIdStr.append(getMacAddress(context));
		return MD5Helper(deviceIdStr.toString());
	}

	private static String generate_DeviceId(Context context) {
		// Leaves out the IMSI so getIMSI can use it as a fallback without recursion.
		StringBuilder deviceIdStr = new StringBuilder();
		deviceIdStr.append(getIMEI(context)); // 唯一的设备ID
		deviceIdStr.append(getDeviceName()); // 手机型号
		deviceIdStr.append(getBrandName()); // 手机的品牌
		deviceIdStr.append(getMacAddress(context)); // MAC 地址
		return MD5Helper(deviceIdStr.toString());
	}

	public static String getUUID(Context context) {
		StringBuilder UUID = new StringBuilder();
		// Appends the current milliseconds, so calls in different milliseconds differ but share
		// the device prefix.
		UUID.append(generateDeviceId(context)).append("_").append(System.currentTimeMillis());
		return UUID.toString();
	}

	/**
	 * 功能：MD5加密
	 */
	public static String MD5Helper(String string) {
		// Each of the 16 digest bytes becomes two lowercase hex digits, with a 0 prepended below
		// 0x10, so the result is always 32 characters (byte 0x0a gives 0a). If MD5 or UTF-8 is
		// unavailable it prints the trace and throws RuntimeException; a null string throws
		// NullPointerException.
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();
			messageDigest.update(string.getBytes("UTF-8"));
			byte[] resultByte = messageDigest.digest();
			StringBuilder resultSB = new StringBuilder();

			for (int i = 0; i < resultByte.length; i++) {
				if (Integer.toHexString(0xFF & resultByte[i]).length() == 1) {
					resultSB.append("0").append(Integer.toHexString(0xFF & resultByte[i]));
				} else {
					resultSB.append(Integer.toHexString(0xFF & resultByte[i]));
				}
			}
			return resultSB.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		throw new RuntimeException("no device Id");
	}

	/**
	 * 获取IEMI
	 * 
	 * @return
	 */
	public static String getIMEI(Context context) {
		String id = "";
		try {
			// The argument is unused and the LetvSdk context is read instead. Any exception, or a
			// null or empty id, yields "", and spaces are removed.
			TelephonyManager tm = (TelephonyManager) LetvSdk.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
			if ((id != null) && (id.length() > 0)) {
				id = id.replace(" ", "");
			} else {
				id = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			id = "";
		}
		return id;
	}

	/**
	 * 获取IMSI
	 * 
	 * @return
	 */
	public static String getIMSI(Context context) {
		// Uses the given context, and telephony exceptions propagate. A null or empty subscriber
		// id falls back to generate_DeviceId(context).
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getSubscriberId();
		if ((id != null) && (id.length() > 0)) {
			id = id.replace(" ", "");
			if (TextUtils.isEmpty(id)) {
				id = generate_DeviceId(context);
			}
		} else {
			id = generate_DeviceId(context);
		}
		return id;
	}

	/**
	 * 获取Mac地址
	 * 
	 * @return
	 */
	public static String getMacAddress(Context context) {
		String mac = "";
		// A null context, missing connection info or an empty MAC all give "".
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				mac = wifiInfo.getMacAddress();
				if ((mac == null) || (mac.length() <= 0))
					mac = "";
			}
		}
		return mac;
	}

	/**
	 * 手机的品牌
	 * 
	 * @return
	 */
	public static String getBrandName() {
		String brank = Build.BRAND;
		if ((brank == null) || (brank.length() <= 0)) {
			brank = "";
		}
		return brank;
	}

	public static boolean hasNet(Context context) {
		NetworkInfo networkinfo = NetWorkTypeUtils.getAvailableNetWorkInfo();
		if (networkinfo != null) {
			return true;
		} else {
			return false;
		}
	}

	public static String getUID() {
		return "";
	}

	/**
	 * 
	 * 功能：补零
	 */

	public static String getStringTwo(final String value) {
		String padded;
		// "5" becomes "05", "" becomes "0", and longer text is returned unchanged; a null value
		// throws NullPointerException.
		if (value.length() >= 2) {
			padded = value;
		} else {
			padded = "0" + String.valueOf(value);
		}
		return padded;
	}

	public static void ireTrackerEventStart(Context context, AlbumNew album, Video video, String videoPath, String url) {
		// Nothing is sent when video is null. Exceptions are printed and swallowed, so tracking
		// failures never reach the caller.
		try {
			boolean isBaidu = false;
			Map<String, String> actionProperty = new HashMap<String, String>();
			// A null album switches the album-based fields to video data or fixed values: the
			// channel name from the video's cid, the video's release date, an empty area, episode
			// 1 and a fixed unknown-director text.
			if (album == null) {
				isBaidu = true;
			}
			if (video != null) {
				actionProperty.put("VN", video.getNameCn());
				if (!isBaidu) {
					actionProperty.put("VC", album.getSubCategory());
				} else {
					actionProperty.put("VC", getChannelName(video.getCid()));
				}
				if (!isBaidu) {
					actionProperty.put("VY", album.getReleaseDate());
				} else {
					actionProperty.put("VY", video.getReleaseDate());
				}
				if (!isBaidu) {
					actionProperty.put("VA", album.getArea());
				} else {
					actionProperty.put("VA", "");
				}
				if (!isBaidu) {
					actionProperty.put("VJ", String.valueOf(album.getEpisode()));
				} else {
					actionProperty.put("VJ", "1");
				}
				if (!isBaidu) {
					// Directory and starring are joined without a separator.
					actionProperty.put("VD", album.getDirectory() + album.getStarring());
				} else {
					actionProperty.put("VD", "不详");
				}
				actionProperty.put("VT", "[A]" + video.getDuration());
				actionProperty.put("VV", "1.0");
				// The label prefers videoPath, then url, then mid plus "letv", and it is hashed.
				// ireTrackerEventEnd hashes the same way, so it needs the same arguments to match.
				String event_label = videoPath != null ? videoPath : url;
				if (TextUtils.isEmpty(event_label)) {
					event_label = video.getMid() + "letv";
					sLastFallbackLabel = event_label;
				}
				event_label = LetvUtil.MD5Helper(event_label);
				actionProperty.put("VU", event_label);
				IRMonitor.getInstance(context).onEventStart("letv_android_vv", event_label, actionProperty);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void ireTrackerEventEnd(Context context, String videoPath, String url) {
		try {
			// Exceptions are printed and swallowed like in the start method.
			String event_label = videoPath != null ? videoPath : url;
			// An empty label reuses the last mid-based label from ireTrackerEventStart; without
			// one, nothing is sent.
			if (TextUtils.isEmpty(event_label))
				event_label = sLastFallbackLabel;
			if (event_label != null) {
				event_label = LetvUtil.MD5Helper(event_label);
				IRMonitor.getInstance(context).onEventEnd("letv_android_vv", event_label);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取频道名称
	 * 
	 * @param cid
	 * @return
	 */
	public static String getChannelName(final int cid) {
		String result = "";
		// Ids 1 to 23 map to channel names, while 18, 21 and any other id give "".
		// ireTrackerEventStart uses this for the category when there is no album.
		switch (cid) {
		case 1:
			result = "电影";
			break;
		case 2:
			result = "电视剧";
			break;
		case 3:
			result = "娱乐";
			break;
		case 4:
			result = "体育";
			break;
		case 5:
			result = "动漫";
			break;
		case 6:
			result = "资讯";
			break;
		case 7:
			result = "原创";
			break;
		case 8:
			result = "其他";
			break;
		case 9:
			result = "音乐";
			break;
		case 10:
			result = "搞笑";
			break;
		case 11:
			result = "综艺";
			break;
		case 12:
			result = "科教";
			break;
		case 13:
			result = "生活";
			break;
		case 14:
			result = "汽车";
			break;
		case 15:
			result = "电视节目";
			break;
		case 16:
			result = "纪录片";
			break;
		case 17:
			result = "公开课";
			break;
		case 18:
			result = "";
			break;
		case 19:
			result = "乐视制造";
			break;
		case 20:
			result = "风尚";
			break;
		case 21:
			result = "";
			break;
		case 22:
			result = "财经";
			break;
		case 23:
			result = "旅游";
			break;
		}
		return result;
	}

	/**
	 * 判断app是否在前台
	 * 
	 * @return
	 */
	public static boolean  isAppOnForeground() {
		// Requires the LetvSdk context. A null process list gives false; otherwise it looks for a
		// process named exactly as the package with foreground importance.
		ActivityManager activityManager = (ActivityManager) LetvSdk.getInstance().getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = LetvSdk.getInstance().getContext().getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public static float staticticsLoadTimeInfoFormat(long ms) {
		// A value above two minutes is treated as a start timestamp and replaced by the time
		// elapsed since it. The millisecond count is then cut to hundredths and returned as
		// seconds, so 1234 gives 123 hundredths, which is 1.23.
		if (ms > 2 * 60 * 1000) {
			ms = System.currentTimeMillis() - ms;
		}
		long hundredths = ms / 10;
		return (((float) hundredths * 1.0f) / 100);
	}

	public static String getSource() {
		return LetvConfiguration.getSource();
	}

	public static String getNetType(Context context) {
		String netType = null;
		// Returns null with no connectivity service or no active network, "3G" for mobile, and
		// "wifi" for Wi-Fi and every other type.
		ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityMgr == null) {
			return netType;
		} else {// get all network info
			NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
			if (info == null) {
				return netType;
			}
			if (ConnectivityManager.TYPE_WIFI == info.getType()) {
				netType = "wifi";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				netType = "3G";
			} else {
				netType = "wifi";
			}
		}
		return netType;
	}

}
