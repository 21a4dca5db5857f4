package com.evraren.player.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.evraren.player.FoneApplication;
import com.evraren.player.bean.RemoteUserInfo;
import com.evraren.player.login_manager.SnsSdkAccountInfo;
import com.evraren.player.login_manager.User;

import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The TV program's settings: the signed-in account, the client cipher, play positions of
 * media, report counters and small device facts. Kept in the default shared preferences.
 */
public class FoneUtility {
	private static final String TAG = "FoneUtility";
	static final String KEY_FIRST_RUN = "first_run";
	static final String KEY_CIPHER = "cipher";
	static final String KEY_SEQID = "seqid";
	static final String KEY_USER = "user";
	static final String KEY_PWD = "pwd";
	static final String KEY_NICKNAME = "nickname";
	static final String KEY_HEADER = "header";
	static final String KEY_TYPE = "type";
	static final String KEY_LOGIN_TYPE = "login_type";
	static final String KEY_LOGIN_NAMES = "login_names";
	static final String PREFIX_POS = "pos_";
	static final String PREFIX_REPORT = "report_";
	static final String[] REPORT_KEYS = { "localplay", "aironeplay", "3dplay", "multipleplay", "trackplay",
			"subtitleplay", "sizeplay", "scaleplay" };
	static final String[] USER_KEYS = { KEY_SEQID, KEY_USER, KEY_PWD, KEY_NICKNAME, KEY_HEADER, KEY_TYPE,
			KEY_LOGIN_TYPE };

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences prefs() {
		return prefs(FoneApplication.GetGlobalContext());
	}

	private static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static String get(String key) {
		return prefs().getString(key, "");
	}

	// ---- first run, cipher, device ----

	public static boolean AppGetFirstRunFlag(Context context) {
		return prefs(context).getBoolean(KEY_FIRST_RUN, true);
	}

	public static void AppSetFirstRunFlag(Context context) {
		prefs(context).edit().putBoolean(KEY_FIRST_RUN, false).commit();
	}

	public static String getCipher() {
		return get(KEY_CIPHER);
	}

	public static String getCipher(Context context) {
		return prefs(context).getString(KEY_CIPHER, "");
	}

	public static void setCipher(Context context, String cipher) {
		put(context, KEY_CIPHER, cipher);
	}

	/**
	 * The client's cipher: this device's id, version and model, encrypted and url-encoded.
	 */
	public static String ConfigureGetCipher(Context context) {
		String info = ConfigureGetID(context) + "|" + ConfigureGetVersion(context) + "|" + Build.MODEL;
		try {
			return URLEncoder.encode(encrypt("AES_KEY_16_CHARS", info), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String ConfigureGetID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String ConfigureGetVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int ConfigureGetScreenWidth(Context context, boolean landscape) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return landscape ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static int ConfigureGetScreenHeight(Context context, boolean landscape) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return landscape ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
	}

	/** The "channel" meta-data of the application, or "". */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.get("channel") != null)
				return String.valueOf(ai.metaData.get("channel"));
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	public static String getDevices(Context context) {
		return Build.DEVICE;
	}

	public static String getModel() {
		try {
			return URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** AES of info under the 16-character key, in Base64. */
	public static String encrypt(String key, String info) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return Base64.encodeToString(c.doFinal(info.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			L.e(TAG, "encrypt", e);
			return null;
		}
	}

	public static String getMD5Str(String str) {
		if (str == null)
			return "";
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// ---- network ----

	public static boolean isNetworkOK() {
		return getNetworkType() != null;
	}

	/** "wifi", "3g", "gprs" or "eth", or null without a connection. */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) FoneApplication.GetGlobalContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			int t = info.getSubtype();
			if (t == TelephonyManager.NETWORK_TYPE_UNKNOWN || t == TelephonyManager.NETWORK_TYPE_EDGE
					|| t == TelephonyManager.NETWORK_TYPE_GPRS)
				return "gprs";
			return "3g";
		default:
			return "eth";
		}
	}

	/** Shows the text of a server error code. */
	public static void show(String errorCode) {
		final Context context = FoneApplication.GetGlobalContext();
		int id = context.getResources().getIdentifier("http_errorcode_" + errorCode, "string",
				context.getPackageName());
		final String text = id != 0 ? context.getString(id)
				: context.getString(com.evraren.player.R.string.http_errorcode, errorCode);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ---- account ----

	public static String getSeqid() {
		return get(KEY_SEQID);
	}

	public static String getTseqid() {
		return get(KEY_SEQID);
	}

	public static String getUser() {
		return get(KEY_USER);
	}

	public static String getPassWord() {
		return get(KEY_PWD);
	}

	public static String getNickName() {
		return get(KEY_NICKNAME);
	}

	public static String getUserHeader() {
		return get(KEY_HEADER);
	}

	public static String getType() {
		return get(KEY_TYPE);
	}

	public static String getLoginType() {
		return get(KEY_LOGIN_TYPE);
	}

	public static void saveSeqid(Context context, String seqid) {
		put(context, KEY_SEQID, seqid);
	}

	public static void saveNickName(Context context, String name) {
		put(context, KEY_NICKNAME, name);
	}

	public static void saveUserHeader(Context context, String url) {
		put(context, KEY_HEADER, url);
	}

	public static void saveLoginType(Context context, String type) {
		put(context, KEY_LOGIN_TYPE, type);
	}

	/**
	 * Keeps the account the server returned; a TV account's name and password are kept for the
	 * next sign-in, and its name joins the names offered at login.
	 */
	public static void saveUserInfo(User user) {
		SharedPreferences.Editor e = prefs().edit();
		e.putString(KEY_SEQID, user.seqidNum);
		e.putString(KEY_USER, user.accountNum);
		e.putString(KEY_NICKNAME, user.nickName);
		e.putString(KEY_HEADER, user.head_pic);
		e.putString(KEY_TYPE, user.type);
		if (SnsSdkAccountInfo.password != null && user.accountNum != null
				&& user.accountNum.equals(SnsSdkAccountInfo.actName))
			e.putString(KEY_PWD, SnsSdkAccountInfo.password);
		e.commit();
		if (!TextUtils.isEmpty(user.accountNum)) {
			String names = get(KEY_LOGIN_NAMES);
			if (!("," + names + ",").contains("," + user.accountNum + ",")) {
				prefs().edit().putString(KEY_LOGIN_NAMES,
						names.length() == 0 ? user.accountNum : names + "," + user.accountNum).commit();
			}
		}
	}

	/** The account names signed in on this TV before, oldest first, or null. */
	public static String[] getLoginNames() {
		String names = get(KEY_LOGIN_NAMES);
		return names.length() == 0 ? null : names.split(",");
	}

	/** Signs out: forgets the account (not the names offered at login). */
	public static void clearAll() {
		SharedPreferences.Editor e = prefs().edit();
		for (String k : USER_KEYS)
			e.remove(k);
		e.commit();
	}

	/** Whether the account a phone sends is the one signed in here. */
	public static boolean isSameSid(RemoteUserInfo info) {
		return info != null && info.mSid != null && info.mSid.equals(getSeqid());
	}

	/** Signs in with the account a phone sent. */
	public static void toSaveRemoteUser(RemoteUserInfo info) {
		SharedPreferences.Editor e = prefs().edit();
		e.putString(KEY_SEQID, info.mSid);
		e.putString(KEY_NICKNAME, info.mNickName);
		e.putString(KEY_HEADER, info.mIconUrl);
		e.commit();
	}

	// ---- values ----

	public static void save(String key, String value) {
		put(FoneApplication.GetGlobalContext(), key, value);
	}

	public static String getValue(String key) {
		return prefs().getString(key, null);
	}

	// ---- play positions ----

	public static boolean saveCurrentPlayPos(String url, int pos) {
		if (url == null)
			return false;
		return prefs().edit().putLong(PREFIX_POS + url, pos).commit();
	}

	public static long getCurrentPlayPos(String url) {
		return prefs().getLong(PREFIX_POS + url, 0);
	}

	// ---- usage report ----

	public static void saveReportKeyAndValue(String key) {
		prefs().edit().putInt(PREFIX_REPORT + key, getReportValue(key) + 1).commit();
	}

	public static int getReportValue(String key) {
		return prefs().getInt(PREFIX_REPORT + key, 0);
	}

	public static void clearReportKeyAndValue() {
		SharedPreferences.Editor e = prefs().edit();
		for (String k : REPORT_KEYS)
			e.remove(PREFIX_REPORT + k);
		e.commit();
	}

	/** Tells the report service a session starts (it notes the time and checks for upgrades). */
	public static void reportStart() {
		report("FIRST");
	}

	/** Tells the report service the session ends (it stores and sends the counters). */
	public static void reportEnd() {
		report("END");
	}

	private static void report(String status) {
		Context context = FoneApplication.GetGlobalContext();
		Intent intent = new Intent().setClassName(context, "com.evraren.player.report.FoneDataReportService");
		intent.putExtra("STATUS", status);
		context.startService(intent);
	}
}
