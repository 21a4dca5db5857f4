/*
 * Static helpers that provide device, network, preference and authorization data, plus a registry
 * of callbacks keyed by url. getBitmapWithUrl stores callbacks in two maps: the first callback for
 * each url, and a list of later ones. callback_proxy then delivers one path to all of them and
 * forgets the url, so repeated requests for one url share a single result. The other methods read
 * state on demand from the global application context, Build, ConnectivityManager or shared
 * preferences, and most of them return fixed defaults when that context is null.
 */
package com.evraren.player.login_manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.evraren.player.util.L;
import com.evraren.player.FoneApplication;
import com.evraren.player.util.FoneUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class JNIUtil
{
	private static final String TAG = "JNIUtil";
	/**
	 * Holds the first callback registered for each url; an entry here marks the url as pending.
	 */
	private static HashMap<String, JNICallBack> map = new HashMap<String, JNICallBack>();
	/**
	 * Holds callbacks for urls already pending in map, queued in arrival order and fired after the
	 * first one.
	 */
	private static HashMap<String, ArrayList<JNICallBack>> waiting = new HashMap<String, ArrayList<JNICallBack>>();
	
	public static void getBitmapWithUrl(String url, JNICallBack call)
	{
		// A null or blank url is answered at once with a null path and never enters either map.
		if ((url == null) || (url.trim().length() == 0))
		{
			call.callback(url, null);
			return;
		}

		// 回调在 callback_proxy 中按 url 取出
		if (map.containsKey(url))
		{
			// The url is already pending, so this callback waits for the same delivery instead of
			// replacing the first one; two requests for one url give one map entry and a one-item
			// waiting list.
			ArrayList<JNICallBack> list = waiting.get(url);
			if (list == null)
			{
				list = new ArrayList<JNICallBack>();
				waiting.put(url, list);
			}
			list.add(call);
			return;
		}
		// First request for this url; nothing here starts a load, and the result arrives only
		// through callback_proxy.
		map.put(url, call);
	}

	/**
	 * Delivers a path to the first callback, then to the queued ones in order, and clears both
	 * entries for the url. The first callback runs before the waiting list is removed, so a
	 * request for the same url made from inside it lands in waiting and is answered by this same
	 * call. A url with no entries causes nothing beyond the log line.
	 */
	public static void callback_proxy(Object url, Object path)
	{
		JNICallBack cb = map.get(url);
		if (cb != null)
		{
			cb.callback(url, path);
			map.remove(url);
		}
		ArrayList<JNICallBack> list = waiting.remove(url);
		if (list != null)
		{
			for (JNICallBack other : list)
			{
				other.callback(url, path);
			}
		}
		L.v(TAG, "map.size() : ", map.size());
	}

	/**
	 * Drops all pending callbacks without invoking them; a later callback_proxy for those urls
	 * then finds nothing.
	 */
	public static void clearCallbackMap()
	{
		map.clear();
		waiting.clear();
	}

	public static void savePictureToGallery(String file_path, String name)
	{
		L.v(TAG, "savePictureToGallery" + " : ", file_path);
	}

	public static void openSystemBrowser(String url)
	{
		L.v(TAG, "openSystemBroswer" + " : ", url);
	}

	public static void fone_adapter_open_broswer(String url)
	{
		L.v(TAG, "fone_adapter_open_browser" + " : ", url);
	}

	public static void updateApplication(String url, String desc, int forced,
			String package_name)
	{
		L.v(TAG, "updateApplication" + " : ", url);
	}

	public static void show_msg_box_str(String tips)
	{
	}

	/**
	 * 获取网络类型
	 * @return
	 * 1:WIFI网络
	 * 2:2G/3G
	 * 3:GPRS网络
	 * 0:网络断开连接
	 */
	public static int getNetType()
	{
		// 0 remains the result when the context or the active network is missing, or when the
		// network is neither Wi-Fi nor mobile.
		int netType = 0;
		Context context = FoneApplication.GetGlobalContext();
		if (context != null)
		{
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null)
			{
				L.v(TAG, "getNetType" + " : ", info.toString());
				if (info.getType() == ConnectivityManager.TYPE_WIFI)
				{
					netType = 1;
				}
				else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					TelephonyManager mTelephonyManager = (TelephonyManager) FoneApplication
							.GetGlobalContext().getSystemService(
									Context.TELEPHONY_SERVICE);
					int networkType = mTelephonyManager.getNetworkType();
					// Unknown, EDGE and GPRS radios count as the slow class 3; every other mobile
					// radio type, such as UMTS or LTE, yields 2.
					if ((networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN)
							|| (networkType == TelephonyManager.NETWORK_TYPE_EDGE)
							|| (networkType == TelephonyManager.NETWORK_TYPE_GPRS))
					{
						netType = 3;
					}
					else
					{
						netType = 2;
					}
				}
			}
		}

		return netType;
	}

	public static String getModel()
	{
		String phoneType = Build.MODEL;

		String phoneTypeStr = "";
		try
		{
			// Makes the model name safe for a query string, so MI-ONE Plus becomes MI-ONE+Plus; an
			// encoding failure leaves the empty string.
			phoneTypeStr = URLEncoder.encode(phoneType, "UTF-8");
		}
		catch (UnsupportedEncodingException e2)
		{
			e2.printStackTrace();
		}

		return phoneTypeStr;
	}

	public static String getProxyInfo()
	{
		ConnectivityManager conMan = (ConnectivityManager) FoneApplication
				.GetGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();

		// A proxy is reported only on mobile connections, as host:port, so host proxy with port
		// 8080 gives proxy:8080; Wi-Fi or no network returns null.
		if ((info != null) && (info.getType() == conMan.TYPE_MOBILE))
		{
			String proxyHost = Proxy.getDefaultHost();
			if (proxyHost != null)
			{
				StringBuffer sb = new StringBuffer(proxyHost);
				sb.append(":").append(Proxy.getDefaultPort());
				L.v(TAG, "getProxyInfo", sb.toString());
				return sb.toString();
			}
		}

		return null;
	}

	public static String getNetTypeName()
	{
		ConnectivityManager cm = (ConnectivityManager) FoneApplication
				.GetGlobalContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		// Null when there is no active network or it has no extra info; otherwise the extra info
		// in lower case.
		String extra = info != null ? info.getExtraInfo() : null;
		return extra != null ? extra.toLowerCase() : null;
	}

	public static String getCipher()
	{
		Context context = FoneApplication.GetGlobalContext();
		if (context != null)
		{
			String cipher = null;
			if (context != null)
			{
				SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
				// A missing cipher preference yields the empty string, not null.
				cipher = setting.getString("cipher", "");
				L.v(TAG, "getCipher", " ConfigureGetCipher cipher : " + cipher);
			}

			return cipher;
		}
		else
		{
			L.v(TAG, "getCipher", "getCipher context is null. who did it?");
			return "DWB0QuLk%2B%2BGC8QqZ4H87jm1ulT%2BaqVrk1El0fZK7XrpZDS7TMJjSZ647yZCkjl2SlX6wSx1V%2F7RYq2e33LcWWuaRGk6%2BDYh20h9t9O8WXFBVpXdPlmu88qmNnc5GHsm56BsGuhcaJNLCKZliqE25kw%3D%3D";
		}
	}

	public static String getPackName()
	{
		Context context = FoneApplication.GetGlobalContext();
		if (context != null)
		{
			// Builds the app's data directory as /data/data/ followed by the package name.
			StringBuffer sb = new StringBuffer("/data/data/");
			sb.append(context.getPackageName());
			L.v(TAG, "getPackName", "name : " + sb.toString());
			return sb.toString();
		}
		else
		{
			L.v(TAG, "getPackName", "getPackName context is null. who did it?");
			return "/data/data/com.evraren.player";
		}
	}

	public static int getScreenWidth()
	{
		Context context = FoneApplication.GetGlobalContext();
		// 480 here and 800 below are the fallback dimensions used when no context is available.
		int w = 480;
		if (context != null)
		{
			w = FoneUtility.ConfigureGetScreenWidth(context, true);
		}
		else
		{
			L.v(TAG, "getScreenWidth", "getCipher context is null. who did it?");
		}

		return w;
	}

	public static int getScreenHeight()
	{
		Context context = FoneApplication.GetGlobalContext();
		int screenHeight = 800;
		if (context != null)
		{
			screenHeight = FoneUtility.ConfigureGetScreenHeight(context, true);
		}
		else
		{
			L.v(TAG, "getScreenHeight", "getCipher context is null. who did it?");
		}

		return screenHeight;
	}

	public static int android_support_phone_model()
	{
		// 1 means supported; each listed model returns 0, and MI-ONE Plus does so only when the
		// SDK string is exactly 10.
		int support_value = 1;
		String phone_model = Build.MODEL;
		String os_version = Build.VERSION.SDK;
		L.v(TAG, "android_support_phone_model", phone_model);
		if (phone_model.equals("K-Touch U86"))
		{
			support_value = 0;
		}
		else if (phone_model.equals("Lenovo A60"))
		{
			support_value = 0;
		}
		else if (phone_model.equals("HS-U8"))
		{
			support_value = 0;
		}
		else if ((phone_model.equals("MI-ONE Plus")) && (os_version.equals("10")))
		{
			support_value = 0;
		} else if(phone_model.equals("HTC Incredible S"))
		{
			support_value = 0;
		}

		return support_value;
	}

	public static int jni_support_harddecord()
	{
		// Returns the platform API level as is, with no threshold applied here.
		return Build.VERSION.SDK_INT;
	}

	public static String AESEncryptString(String info)
	{
		L.v(TAG, "AESEncryptString", "info length:" + (info == null ? 0 : info.length()));
		// Encrypts with a fixed key through FoneUtility.encrypt; only the input length is logged,
		// never its content.
		return FoneUtility.encrypt("AES_KEY_16_CHARS", info);
	}

	public static int isAuthorized(int type)
	{
		// type is one-based here while getShareImp is given a zero-based index, so type 2 looks up
		// entry 1; the boolean auth check becomes 1 or 0.
		IShare share = ShareUtil.getShareImp(type - 1);
		if (share.isAuthExist())
			return 1;
		else
			return 0;
	}

}
