/*
 * Static helpers that the app's screens call for network checks, URL and query-string parsing,
 * player launching, default-app handling, server-side notices and play-record seeding. Server
 * paths arrive prefixed with "[host]" or "[shost]" and are either stripped (handleUrl, formatUrl,
 * onlineUrl) or joined to a base (getAbsoluteUrl), and the cid, ccid, clid and videoid parsers
 * feed save3rdRecord and reporting. Launch methods choose between starting from the given context,
 * from the activity returned by ActivityQueue.popIndex(0), or from the global application context
 * through wakeUpfromBackground. For external links, open3rdPlayer issues an xyzplay request and
 * then picks openSohuPlayer, openLetvSdkPlayer or openWebViewPlayer, saving a play record on the
 * SDK paths. Shared state includes the "fone_declarations" preferences, ActivityQueue,
 * FoneConstant.isClearDefaultSetting and the files-dir share image.
 */
package com.evraren.player.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Base64;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.FoneDefaultSettings;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.activity.main.SplashActivity;
import com.evraren.player.activity.personal.LoginActivity;
import com.evraren.player.activity.personal.PlayRecordFragment;
import com.evraren.player.client.Callback;
import com.evraren.player.client.DeclarationRst;
import com.evraren.player.client.QntRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.CacheVideo;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.play.WebPlayerFrom;
import com.evraren.player.play.WebViewPlayerActivity;
import com.evraren.player.play.sohu.SohuPlayerActivity;
import com.evraren.player.service.NotificationHandler;
import com.evraren.player.storage.StorageModule;
import com.letv.sdk.onehundredtv.video.BDVideoPartner;
import com.letv.sdk.onehundredtv.video.IVideo;
import com.letv.sdk.onehundredtv.video.LetvSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FoneUtil {

    /**
     * Tag passed as the first argument to every L.v and L.e call in the class; it is not final, so
     * assigning it would change the tag for all later calls.
     */
    private static String TAG = "FoneUtil";

    /**
     * Splits whole seconds into minutes and seconds and pads each to two digits: 125 gives mm=2,
     * ss=5, so "02:05". Minutes are not wrapped into hours, so 3725 gives "62:05", and minutes of
     * 100 or more keep all their digits.
     */
    public static String second2MinuteStr(int sec) {
        String mmStr;
        String ssStr;

        int mm = sec / 60;
        int ss = sec % 60;
        if (mm < 10) {
            mmStr = "0" + mm;
        } else {
            mmStr = mm + "";
        }

        if (ss < 10) {
            ssStr = "0" + ss;
        } else {
            ssStr = ss + "";
        }

        return mmStr + ":" + ssStr;
    }

    /**
     * 检查网络，如果没有网络，toast提示
     *
     * @param context
     * @return false--无网络，true--有网络
     */
    public static boolean isNetOkWithToast(Context context) {

        boolean hasNetwork = false;

        // A null context skips both the toast and the check, so the method returns false.
        // Otherwise it shows the long no-network toast when the type is 0 and returns whether the
        // type is non-zero.
        if (context != null) {
            if (getCurrentNetType(context) == 0) {  //don't have any network
                L.v(TAG, "isNetOkWithToast", "no_network_toast");
                Toast.makeText(context, R.string.no_network_toast,Toast.LENGTH_LONG).show();
            }
            hasNetwork = getCurrentNetType(context) != 0;
        }

        return hasNetwork;
    }

    /**
     * 检查网络
     *
     * @param context
     * @return false--无网络，true-有网络
     */
    public static boolean isNetOk(Context context) {
        // Relies on getCurrentNetType returning 0 for a null context or no active network, so both
        // cases read as "no network" here.
        return getCurrentNetType(context) != 0;
    }

    /**
     * 检查当前网络类型
     *
     * @param context
     * @return 类型值：0-无网络，1-WIFI，2-3G及以上，3-2G
     */
    public static int getCurrentNetType(Context context) {
        // Starts at 0 and only raises the value for an active Wi-Fi or mobile network. Any other
        // active type, and a null context, leave it at 0, which isNetOk and isNetOkWithToast then
        // treat as offline.
        int type = 0;

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null) {
                L.v(TAG, "getNetType : ", networkInfo.toString());
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = 1; // wifi
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager mTelephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // The subtype comes from TelephonyManager rather than NetworkInfo. Only
                    // UNKNOWN, GPRS and EDGE map to 3; every other mobile subtype, including ones
                    // added in later platform levels, maps to 2.
                    int subtype = mTelephonyManager.getNetworkType();
                    if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN
                            || subtype == TelephonyManager.NETWORK_TYPE_GPRS
                            || subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
                        type = 3; // 2G
                    } else {
                        type = 2; // 2G以上
                    }
                }
            }
        }
        return type;
    }

    /**
     * 计算摘要，String->十六进制String
     *
     * @param plainText 明文
     * @return String
     */
    public static String Md5(String plainText) {
        // Hashes plainText.getBytes(), which uses the platform default charset, and renders the
        // 16-byte digest as 32 lowercase hex characters. A null plainText throws
        // NullPointerException. If MD5 is unavailable, the exception is printed and null is
        // returned.
        String md5 = null;
        try {
            // 创建具有指定算法名称的信息摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节数组更新摘要
            md.update(plainText.getBytes());
            // 完成哈希计算
            byte b[] = md.digest();
            // 转成十六进制字符串
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so negative values are shifted into 0..255 before hex
                // conversion. For example, byte -1 becomes 255 and gives "ff". Values below 16 get
                // a leading "0", so byte 5 gives "05" rather than "5", which keeps every byte at
                // two characters.
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            md5 = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Encodes the UTF-8 bytes of the string with android.util.Base64 using flag value 10 and reads
     * the result back as UTF-8. Base64 output is ASCII, so that conversion keeps every character.
     * The empty string is returned only if the UTF-8 charset is reported unsupported; a null
     * argument throws.
     */
    public static String Base64Encode(String data) {
        String encodeData = "";
        try {
            encodeData = new String(Base64.encode(data.getBytes("UTF-8"),
                    10), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    /**
     * Same encoding as the String overload, but the caller supplies the bytes directly, so no
     * charset conversion happens on the input side.
     */
    public static String Base64Encode(byte[] data) {
        String encodeData = "";
        try {
            encodeData = new String(Base64.encode(data, 10),
                    "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeData;
    }

    /**
     * 显示toast
     *
     * @param context
     * @param hint
     */
    public static void showToast(Context context, String hint) {
        // Silently does nothing for a null context or a null or empty hint, so callers may pass
        // unchecked values.
        if (context != null && !TextUtils.isEmpty(hint)) {
            Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        // Unlike the String overload, this one has no guard, so the context must be non-null and
        // resId must name a string resource.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }


    /**
     * 处理返回的Url，移除开头的[host]，再移除开头的/player
     *
     * @param url
     * @return
     */
    public static String handleUrl(String url) {
        //移除[host]
        url = url.trim();

        // Trims first so leading spaces do not defeat the prefix checks. Trace: "
        // [host]/player/xyzplay?x=1 " becomes "[host]/player/xyzplay?x=1", then
        // "/player/xyzplay?x=1", then "/xyzplay?x=1". A url with only one of the two prefixes
        // loses just that one.
        if (url.startsWith("[host]")) {
            url = url.replace("[host]", "");
        }
        //移除/player
        if (url.startsWith("/player")) {
            url = url.replace("/player", "");
        }

        return url;
    }

    /**
     * 这里专供在线播放使用！
     * <p/>
     * 与之前的handleUrl相反，将播放地址或者播放详情地址转换成可以放到param中的格式，即移除开头的[host]/player/
     *
     * @param url
     * @return
     */
    public static String onlineUrl(String url) {
        url = url.trim();

        // Strips the combined prefix in one step, including the trailing slash.
        // "[host]/player/vgdetail?cid=1" becomes "vgdetail?cid=1", while "[host]/vgdetail?cid=1"
        // does not match and is returned trimmed but otherwise unchanged. A null url throws on
        // trim.
        if (url.startsWith("[host]" + "/player/")) {
            return url.replace("[host]" + "/player/", "");
        }

        return url;
    }

    /**
     * <p/>
     * 返回绝对路径
     *
     * @param host
     * @param url
     * @return 如果url是以"http://"或"https://"开头，则直接返回url； 如果url以"[host]"开头，则返回拼装后的绝对路径； 如果都不是，则返回null
     */
    public static String getAbsoluteUrl(String host, String shost, String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else if (url.startsWith("http://") || url.startsWith("https://")) {

        } else if (url.startsWith("[host]") && !TextUtils.isEmpty(host)) {
            url = host + url.substring(url.indexOf("]") + 1, url.length());
        } else if (url.startsWith("[shost]") && !TextUtils.isEmpty(shost)) {
            url = shost + url.substring(url.indexOf("]") + 1, url.length());
        } else {
            url = null;
        }

        return url;
    }

    /**
     * <p/>
     * 返回绝对路径
     *
     * @param host
     * @param url
     * @param cipher
     * @return 如果url是以"http://"或"https://"开头，则直接返回url； 如果url以"[host]"开头，则返回拼装后的绝对路径； 如果都不是，则返回null
     */
    public static String getAbsoluteUrl(String host, String shost, String url, String cipher) {
        // Same rules as the three-argument overload, except the "[host]" branch also appends the
        // cipher parameter. The "[shost]" branch and absolute urls get no cipher.
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else if (url.startsWith("http://") || url.startsWith("https://")) {

        } else if (url.startsWith("[host]") && !TextUtils.isEmpty(host)) {
            StringBuffer nurl = new StringBuffer();
            nurl.append(host).append(url.substring(url.indexOf("]") + 1, url.length()));
            // The "?" test runs on the original url, whose query part is the same as the joined
            // one. So "[host]/a?x=1" becomes host + "/a?x=1&cipher=c", and "[host]/a" becomes host
            // + "/a?cipher=c".
            if (url.contains("?")) {
                nurl.append("&cipher=").append(cipher);
            } else {
                nurl.append("?cipher=").append(cipher);
            }

            url = nurl.toString();
        } else if (url.startsWith("[shost]") && !TextUtils.isEmpty(shost)) {
            url = shost + url.substring(url.indexOf("]") + 1, url.length());
        } else {
            url = null;
        }

        return url;
    }

    /**
     * String转Integer
     *
     * @param str
     * @return
     */
    public static int String2Integer(String str) {
        // Any unparsable input, including null (Integer.valueOf throws NumberFormatException for
        // it) and "", yields 0. So 0 cannot tell a real zero from bad input. Values outside int
        // range also fall back to 0.
        int num = 0;
        try {
            num = Integer.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return num;
    }

    /**
     * String转Long
     *
     * @param str
     * @return
     */
    public static Long String2Long(String str) {
        // Same fallback as String2Integer but for long. save3rdRecord relies on it to turn the
        // null or "" returned by the query parsers into 0L.
        Long num = 0L;
        try {
            num = Long.valueOf(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return num;
    }

    public static void toLoginPage(Activity activity, String comefrom,
                                   ArrayList<String> userlist) {
        // Extras are attached only when present: a null comefrom or an empty user list leaves the
        // key absent rather than storing null. The result comes back to this activity's
        // onActivityResult under LoginActivity.REQUETST_CODE_LOGIN.
        Intent intent = new Intent(activity, LoginActivity.class);
        if (comefrom != null) {
            intent.putExtra("loginfrom", comefrom);
        }
        if (userlist != null && userlist.size() > 0) {
            intent.putExtra("userlist", userlist);
        }
        activity.startActivityForResult(intent, LoginActivity.REQUETST_CODE_LOGIN);
    }

    /**
     * 格式化图片地址
     *
     * @param url
     */
    public static String formatUrl(String url) {
        // Null is logged and passed through as null. Only a leading "[host]" or "[shost]" marker
        // is cut, at the first "]": "[shost]/img/a.jpg" gives "/img/a.jpg". Anything else,
        // including absolute urls, is returned unchanged.
        if (url == null) {
            L.e("FoneUtil", "nullPointer", "formatUrl------->url=null!");
            url = null;
        } else if (url.startsWith("[host]") || url.startsWith("[shost]")) {
            url = url.substring(url.indexOf("]") + 1);
        }

        return url;
    }

    /**
     * 格式化地址，并移除开头的/player
     *
     * @param url
     */
    public static String formatDLUrl(String url) {
        // Like formatUrl, but after cutting the marker it also drops "/player":
        // "[host]/player/dl?id=3" gives "/dl?id=3". Urls without a bracket marker keep any
        // "/player" they contain.
        if (url == null) {
            L.e("FoneUtil", "nullPointer", "formatUrl------->url=null!");
            url = null;
        } else if (url.startsWith("[host]") || url.startsWith("[shost]")) {
            url = url.substring(url.indexOf("]") + 1);
            if (url.startsWith("/player")) {
                url = url.replace("/player", "");
            }
        }

        return url;
    }

    /**
     * Returns null instead of throwing when the date or the pattern is missing. A new
     * SimpleDateFormat is built on every call, so concurrent callers share no formatter state.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(Date date, String patten) {
        if (null == date || TextUtils.isEmpty(patten)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        return sdf.format(date);
    }

    /**
     * Null or empty source or pattern gives null, and a ParseException is printed and also gives
     * null, so callers see one failure value. An invalid pattern string throws
     * IllegalArgumentException from the constructor and is not caught.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parserDate(String source, String patten) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(patten)) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        Date date = null;
        try {
            date = sdf.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 设置一次闹钟
     *
     * @param context
     * @param type        闹钟类型
     * @param startTime   开始时间
     * @param pi
     */
    public static void addOnceAlarm(Context context, int type, long startTime,
                                    PendingIntent pi) {
        // Delegates to AlarmManager.set, so startTime is read according to the given type constant
        // (wall-clock or elapsed time). Setting again with an equal PendingIntent replaces the
        // earlier alarm rather than adding a second one.
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.set(type, startTime, pi);
    }

    /**
     * 取消一个闹钟
     *
     * @param context
     * @param pi
     */
    public static void cancelAlarm(Context context, PendingIntent pi) {
        // AlarmManager matches the alarm by PendingIntent equality, so the caller must rebuild a
        // PendingIntent with the same intent and request code as the one passed to addOnceAlarm.
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }


    /**
     * 打开缓存视频
     *
     * @param activity
     * @param from
     * @param videos
     * @param index
     */
    public static void openCacheVideo(Context activity, int from,
                                      ArrayList<CacheVideo> videos, int index) {

        // Rejects a cached entry before launching. The first check applies only to multi-segment
        // entries (more than one duration) whose first segment has duration 0. The second check
        // rejects a missing, empty or blank first url. index must be within the list, since every
        // check calls videos.get(index).
        if (videos.get(index).getDurations() != null
                && videos.get(index).getDurations().length > 1
                && videos.get(index).getDurations()[0] == 0) {
            L.v(TAG, "FoneUtil : --多片视频时长是0--");
            Toast.makeText(activity, "播放失败：缓存视频时长为0", Toast.LENGTH_SHORT)
                    .show();
        } else if (videos.get(index).getUrls() == null
                || videos.get(index).getUrls().length == 0
                || TextUtils.isEmpty(videos.get(index).getUrls()[0])) {
            L.v(TAG, "FoneUtil : --多片视频url是空");
            Toast.makeText(activity, "", Toast.LENGTH_SHORT)
                    .show();
        } else {

            // The whole list and the chosen index go to the player, so it can move between the
            // cached entries, and the action is always FULLPLAY for cached playback.
            Intent intent = new Intent(activity, FonePlayerActivity.class);
            intent.putExtra("from", from);
            intent.putExtra("action", PlayerAction.FULLPLAY.name());
            intent.putParcelableArrayListExtra("cachevideos", videos);
            intent.putExtra("index", index);

            activity.startActivity(intent);
        }
    }

    /**
     * 打开在线视频
     *
     * @param context
     * @param from      播放器跳转入口，不能为0
     * @param action    播放器动作，参考PlayerAction
     * @param vgurl     vgdetail的url，与xyzplayurl至少需要一个，DETAIL动作时不能为空
     * @param xyzplayurl    xyzplay的url
     * @param dnfs      码率
     * @param titleName 标题，可以为空
     */
    public static void openOnlineVideo(Context context, int from,
                                       PlayerAction action, String vgurl, String xyzplayurl, String dnfs, String titleName) {
        // Validation runs in this order and each failure only logs and returns. At least one of
        // the two urls is needed, from must be non-zero, action must be set, and DETAIL also needs
        // vgurl.
        if (TextUtils.isEmpty(xyzplayurl) && TextUtils.isEmpty(vgurl)) {
            L.v(TAG, "详情地址和播放地址至少需要一个！");
            return;
        }

        if (from == 0) {
            L.v(TAG, "");
            return;
        }

        if (action == null) {
            L.v(TAG, "动作不能为空，参考PlayerAction枚举！");
            return;
        }

        if (action == PlayerAction.DETAIL && TextUtils.isEmpty(vgurl)) {
            L.v(TAG, "打开详情页播放时详情地址不能为空！");
            return;
        }

        Intent intent = new Intent(context, FonePlayerActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("action", action.name());
        intent.putExtra("vgdetail", vgurl);
        intent.putExtra("xyzplay", xyzplayurl);

        if (!TextUtils.isEmpty(titleName)) {
            intent.putExtra("name", titleName);
        }

        // Only these four entry values go through ActivityQueue routing, which covers launches
        // where the app may be in the background or have no activity. Every other value starts the
        // player straight from the given context.
        if (from == 48
                || from == 53
                || from == 54
                || from == 60) {

            if (ActivityQueue.getSize() > 0) {
                // When the app is not in the foreground and the bottom queued activity is already
                // the player, the parameters travel in an ACTION_MAIN intent to
                // wakeUpfromBackground, which brings that player back with the new video, and
                // nothing else is started.
                if (!isAppOnForeground(context)) {
                    //队列里最底部是播放器时，把参数带给唤醒的播放器
                    if (ActivityQueue.popIndex(0) instanceof FonePlayerActivity) {
                        Intent mIntent = new Intent(Intent.ACTION_MAIN);

                        mIntent.putExtra("from", from);
                        mIntent.putExtra("action", action.name());
                        mIntent.putExtra("vgdetail", vgurl);
                        mIntent.putExtra("xyzplay", xyzplayurl);

                        if (!TextUtils.isEmpty(titleName)) {
                            mIntent.putExtra("name", titleName);
                        }

                        wakeUpfromBackground(ActivityQueue.popIndex(0).getClass(), mIntent);
                        return;
                    }

                    // If the bottom activity is something else, its class is first brought to the
                    // front without parameters, and the player is then started from that queued
                    // activity's context.
                    wakeUpfromBackground(ActivityQueue.popIndex(0).getClass(), null);
                }

                //直接用队列里的Activity上下文启动播放器
                ActivityQueue.popIndex(0).startActivity(intent);
            } else {
                //如果队列里啥都没有，则标记task为新的
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Reached with an empty queue. FLAG_ACTIVITY_NEW_TASK was added first because the
                // context may not be an Activity, and starting an activity from a non-Activity
                // context without that flag throws.
                context.startActivity(intent);
            }
        } else {
            //直接启动播放器
            context.startActivity(intent);
        }


    }


    /**
     * 打开第三方播放地址，支持SDK播放时用SDK播放器，否则用内置浏览器播放
     *
     * @param from
     * @param ourl
     */
    public static void open3rdPlayer(final Context context, final WebPlayerFrom from,
                                     final String ourl, final String xyzplayurl,
                                     final String name, final int btnply, final String weibourl, final String pic, final boolean isFromNotify) {
        // Only urls containing one of the two site strings are checked for SDK playback; all
        // others go straight to the web view. The check is an asynchronous xyzplay request, so the
        // player opens later from the callback. A null ourl throws here.
        if (ourl.contains("sohu.com") || ourl.contains("letv.com")) {
            Request.getInstance().xyzplay(FoneUtil.handleUrl(xyzplayurl), "1", new Callback<XyzplaRst>() {
                @Override
                public void onSuccess(XyzplaRst xyzplaRst) {
                    // A null result, a non-zero result, or an issdkplay value other than "1" all
                    // mean no SDK playback, and the link opens in the web view.
                    if (xyzplaRst == null || xyzplaRst.result != 0 || TextUtils.isEmpty(xyzplaRst.issdkplay) || !xyzplaRst.issdkplay.equals("1")) {
                        //非sdk播放，内置浏览器播放
                        openWebViewPlayer(context, from, ourl, xyzplayurl, name, btnply, weibourl, pic, isFromNotify);
                        return;
                    }
                    // The site string is tested again because the callback only knows that one of
                    // the two matched. The SDK branches save a play record, and the web view
                    // branches do not save one here.
                    if (ourl.contains("sohu.com")) {
                        openSohuPlayer(context, "111", "", ourl, isFromNotify, xyzplayurl);
                        save3rdRecord(xyzplayurl, ourl, btnply, weibourl, pic, name);
                    } else if (ourl.contains("letv.com")) {
                        // openLetvSdkPlayer returns false when no numeric video id can be read
                        // from ourl. In that case the web view is used instead, and no entry
                        // report or play record is made.
                        if (openLetvSdkPlayer(context, ourl, isFromNotify)) {
                            Reporter.logH5Enter(FoneUtil.getCIdByUrl(xyzplayurl), FoneUtil.getCCIdByUrl(xyzplayurl), 39);
                            save3rdRecord(xyzplayurl, ourl, btnply, weibourl, pic, name);
                            return;
                        }
                        openWebViewPlayer(context, from, ourl, xyzplayurl, name, btnply, weibourl, pic, isFromNotify);
                    } else {
                        openWebViewPlayer(context, from, ourl, xyzplayurl, name, btnply, weibourl, pic, isFromNotify);
                    }

                }

                @Override
                public void onFailure(com.evraren.player.client.Error error) {
                    // A failed xyzplay request still plays the link, using the web view.
                    openWebViewPlayer(context, from, ourl, xyzplayurl, name, btnply, weibourl, pic, isFromNotify);
                }
            });
        } else {
            openWebViewPlayer(context, from, ourl, xyzplayurl, name, btnply, weibourl, pic, isFromNotify);
        }
    }

    public static void openWebViewPlayer(final Context context, final WebPlayerFrom from,
                                         final String ourl, final String xyzplayurl,
                                         final String name, int btnply, final String weibourl, final String pic, boolean isFromNotify) {
        // The source enum is passed by name, and btnply and weibourl travel as extras. The pic
        // argument is not put into the intent.
        Intent intent = new Intent(context, WebViewPlayerActivity.class);
        intent.putExtra("from", from.name());
        intent.putExtra("xyzplay", xyzplayurl);
        intent.putExtra("ourl", ourl);
        intent.putExtra("btnply", btnply);
        intent.putExtra("weibourl", weibourl);
        intent.putExtra("name", name);
        // Only NOTIFICATION launches use the ActivityQueue routing; every other source starts the
        // web player directly from the given context.
        if (from == WebPlayerFrom.NOTIFICATION) {
            if (ActivityQueue.getSize() > 0) {
                if (!isAppOnForeground(context)) {
                    //队列里最底部是播放器时，把参数带给唤醒的播放器
                    if (ActivityQueue.popIndex(0) instanceof WebViewPlayerActivity) {
                        // When the app is in the background and the bottom queued activity is
                        // already the web player, the parameters go in an ACTION_MAIN intent that
                        // wakes that instance, and the method returns without starting another.
                        Intent mIntent = new Intent(Intent.ACTION_MAIN);

                        mIntent.putExtra("from", from.name());
                        mIntent.putExtra("xyzplay", xyzplayurl);
                        mIntent.putExtra("ourl", ourl);
                        mIntent.putExtra("btnply", btnply);
                        mIntent.putExtra("weibourl", weibourl);
                        mIntent.putExtra("name", name);
                        wakeUpfromBackground(ActivityQueue.popIndex(0).getClass(), mIntent);
                        return;
                    }

                    // For any other bottom activity, its class is brought to the front before the
                    // web player is started from the queued activity's context.
                    wakeUpfromBackground(ActivityQueue.popIndex(0).getClass(), null);
                    wakeUpfromBackground(ActivityQueue.popIndex(0).getClass(), null);
                }

                //直接用队列里的Activity上下文启动播放器
                ActivityQueue.popIndex(0).startActivity(intent);
            } else {
                //如果队列里啥都没有，则标记task为新的
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            //直接启动播放器
            context.startActivity(intent);
        }
    }

    public static void openSohuPlayer(final Context context,
                                      String id, String keyword, String ourl,
                                      final boolean isFromNotify, String xyzplay) {
        try {
            // The page url is Base64-encoded and then URL-encoded so it survives as a single extra
            // value. If URLEncoder fails, ourl is left as the original, unencoded url.
            String cipherUrl = FoneUtil.Base64Encode(ourl);
            ourl = URLEncoder.encode(cipherUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.putExtra("", id);
        intent.putExtra("keyword", keyword);
        intent.putExtra("ourl", ourl);
        intent.putExtra("fromNotify", isFromNotify);
        intent.putExtra("xyaplay", xyzplay);
        intent.setClass(context, SohuPlayerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is set unless the context is an Activity and the queue is
        // non-empty, so starting from an application or service context does not throw.
        if (ActivityQueue.getSize() > 0 && context instanceof Activity) {
            //已有Activity上下文，无需新任务标记
        } else {
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开乐视官方的播放器
     *
     * @param context
     * @param ourl
     * @param isFromNotify
     * @return
     */
    public static boolean openLetvSdkPlayer(final Context context, String ourl, final boolean isFromNotify) {
        // Returns true as soon as a positive video id is found, before playback is known to
        // succeed. A zero id skips the SDK entirely and returns false, which open3rdPlayer uses to
        // fall back to the web view.
        boolean result = false;
        long vid = getLetvVidByUrl(ourl);
        if (vid > 0) {
            result = true;
            // The context is handed to the SDK before the callback is registered and before play
            // is called, so events from this playback are delivered to this callback.
            LetvSdk.getInstance().setConetxt(context);
            LetvSdk.getInstance().registerCallBack(new BDVideoPartner.Callback() {
                @Override
                public void onEvent(int event, String name, IVideo video) {

                    // Most event branches are empty; only stop and start-download do anything.
                    if (event == BDVideoPartner.EVENT_PLAY_START) {
                    } else if (event == BDVideoPartner.EVENT_DLNA_PLAY) {
                    } else if (event == BDVideoPartner.EVENT_PLAY_PAUSE) {
                    } else if (event == BDVideoPartner.EVENT_PLAY_STOP) {
                        //视频停止
                        Reporter.logH5Exit();
                        if (isFromNotify) {
                            // On stop, after reporting the exit, a notification launch with at
                            // most one queued activity starts SplashActivity in a new task. That
                            // task flag is required because the context may not be an Activity.
                            if (ActivityQueue.getSize() <= 1) {
                                Intent i = new Intent(context, SplashActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                        }
                    } else if (event == BDVideoPartner.EVENT_PLAY_RESUME) {
                    } else if (event == BDVideoPartner.EVENT_PLAY_NEXT) {
                    } else if (event == BDVideoPartner.EVENT_PLAY_PREV) {
                    } else if (event == BDVideoPartner.EVENT_FAVORITE) {
                    } else if (event == BDVideoPartner.EVENT_FAVORITE_CANCEL) {
                    } else if (event == BDVideoPartner.EVENT_START_DOWNLOAD) {
                        // Passes 1 to LetvSdk.changeDownState when the SDK reports a download
                        // start.
                        LetvSdk.getInstance().changeDownState(1);
                    } else if (event == BDVideoPartner.EVENT_PLAY_PREV) {
                    }
                }
            });
            // The video starts at position 0, marked as favorite, with the SDK's download button
            // hidden. Only the parsed vid identifies the content.
            IVideo letvVideo = new IVideo<>();
            letvVideo.vID = vid;
            letvVideo.mCurrentTime = 0;
            letvVideo.mIsFavorite = true;
            letvVideo.isShowDownload = false;
            LetvSdk.getInstance().play(context, letvVideo);
        }
        return result;
    }

    /**
     * Empty input returns null, while a url with no cid parameter returns "0". "&cid=" is tried
     * first so that a "ccid=" earlier in the query is not matched: "x?ccid=9&cid=4" finds "&cid="
     * and returns "4". The value runs to the next "&" or the end of the string.
     */
    public static String getCIdByUrl(String url) {
        String cid = null;
        if (TextUtils.isEmpty(url)) {
            L.v(TAG, "");
        } else if (url.contains("&cid=")) {
            int cidIndex = url.indexOf("&cid=");
            int andIndex = url.indexOf("&", cidIndex + 5);
            if (andIndex == -1) {
                cid = url.substring(cidIndex + 5);
            } else {
                cid = url.substring(cidIndex + 5, andIndex);
            }
        } else if (url.contains("cid=")) {
            // Reached when cid is not preceded by "&", usually as the first parameter:
            // "x?cid=4&ccid=9" starts four characters after "cid=" and stops at the "&", giving
            // "4".
            int cidIndex = url.indexOf("cid=");
            int andIndex = url.indexOf("&", cidIndex + 4);
            if (andIndex == -1) {
                cid = url.substring(cidIndex + 4);
            } else {
                cid = url.substring(cidIndex + 4, andIndex);
            }
        } else {
            L.v(TAG, "");
            L.v(TAG, "url = " + url);
            cid = "0";
        }
        return cid;
    }

    /**
     * Unlike getCIdByUrl, a missing parameter returns null rather than "0". "&ccid=" is tried
     * before the bare form; the offsets 6 and 5 are the lengths of the two search strings.
     */
    public static String getCCIdByUrl(String url) {
        String ccid = null;
        if (TextUtils.isEmpty(url)) {
            L.v(TAG, "");
        } else if (url.contains("&ccid=")) {
            int ccidIndex = url.indexOf("&ccid=");
            int andIndex = url.indexOf("&", ccidIndex + 6);
            if (andIndex == -1) {
                ccid = url.substring(ccidIndex + 6);
            } else {
                ccid = url.substring(ccidIndex + 6, andIndex);
            }
        } else if (url.contains("ccid=")) {
            int ccidIndex = url.indexOf("ccid=");
            int andIndex = url.indexOf("&", ccidIndex + 5);
            if (andIndex == -1) {
                ccid = url.substring(ccidIndex + 5);
            } else {
                ccid = url.substring(ccidIndex + 5, andIndex);
            }
        } else {
            L.v(TAG, "");
        }
        return ccid;
    }

    /**
     * Same scheme as getCCIdByUrl for clid: null for empty input or a missing parameter, otherwise
     * the text up to the next "&". For "x?cid=1&clid=0" it returns "0".
     */
    public static String getCLIdByUrl(String url) {
        String clid = null;
        if (TextUtils.isEmpty(url)) {
            L.v(TAG, "");
        } else if (url.contains("&clid=")) {
            int clidIndex = url.indexOf("&clid=");
            int andIndex = url.indexOf("&", clidIndex + 6);
            if (andIndex == -1) {
                clid = url.substring(clidIndex + 6);
            } else {
                clid = url.substring(clidIndex + 6, andIndex);
            }
        } else if (url.contains("clid=")) {
            int clidIndex = url.indexOf("clid=");
            int andIndex = url.indexOf("&", clidIndex + 5);
            if (andIndex == -1) {
                clid = url.substring(clidIndex + 5);
            } else {
                clid = url.substring(clidIndex + 5, andIndex);
            }
        } else {
            L.v(TAG, "");
        }
        return clid;
    }

    /**
     * Takes the text after "querydata=" up to the next "&" or the end. The offset 10 is the length
     * of "querydata=". Returns null when the url is empty or has no such parameter.
     */
    public static String getQuerydataByUrl(String url) {
        String querydata = null;
        if (TextUtils.isEmpty(url)) {
            L.v(TAG, "");
        } else if (url.contains("querydata=")) {
            int querydataIndex = url.indexOf("querydata=");
            int andIndex = url.indexOf("&", querydataIndex + 10);
            if (andIndex == -1) {
                querydata = url.substring(querydataIndex + 10);
            } else {
                querydata = url.substring(querydataIndex + 10, andIndex);
            }
        } else {
            L.v(TAG, "url里没有querydata");
        }
        return querydata;
    }

    /**
     * Returns "" rather than null when the url is empty or lacks the parameter. For
     * "x?clid=0&videoid=77&loop=1" it starts eight characters after "videoid=" and returns "77".
     */
    public static String getVideoIdByUrl(String url) {
        String vid = "";
        if (TextUtils.isEmpty(url)) {
            L.v(TAG, "");
        } else if (url.contains("videoid=")) {
            int vidIndex = url.indexOf("videoid=");
            int andIndex = url.indexOf("&", vidIndex + 8);
            if (andIndex == -1) {
                vid = url.substring(vidIndex + 8);
            } else {
                vid = url.substring(vidIndex + 8, andIndex);
            }
        } else {
            L.v(TAG, "");
        }
        return vid;
    }

    /**
     * 隐藏输入框(editText)
     *
     * @param editText
     * @param context
     */
    public static void hideInputMethod(EditText editText, Context context) {
        // Hides the keyboard using the edit text's window token, and only while the input method
        // reports it is active. The edit text must be attached to a window for its token to be
        // non-null.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Uses whichever view currently has focus. If nothing is focused, nothing is hidden, since no
     * window token is available.
     */
    public static void hideInputMethod(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    //reset default setting
    public static void resetDefaultSetting(Context context, String className) {
        // Walks the system's preferred-activity list and, for filters owned by other packages,
        // calls replaceSet with a matching intent. When an audio or video type is involved it also
        // sets FoneConstant.isClearDefaultSetting. className is compared against package names, so
        // callers pass this app's package name.
        if (context == null) {
            return;
        }
        L.v(TAG, " resetDefaultSetting classname ", className);

        List<IntentFilter> intentList = new ArrayList<IntentFilter>();
        List<android.content.ComponentName> cnList = new ArrayList<android.content.ComponentName>();
        PackageManager localPackageManager = context.getPackageManager();
        // Fills both lists in parallel, so intentList.get(i) and cnList.get(i) describe the same
        // preferred activity; passing null for the package covers all packages.
        localPackageManager.getPreferredActivities(intentList, cnList, null);
        L.v(TAG, " resetDefaultSetting intentList.size():", intentList.size());
        for (int i = 0; i < intentList.size(); i++) {
            IntentFilter dhIF = intentList.get(i);
            int ifschemeCount = dhIF.countDataSchemes();
            int iftypeCount = dhIF.countDataTypes();
            String appname = cnList.get(i).getPackageName();
            L.v(TAG, " resetDefaultSetting cnList.get(i).getPackageName(): ", cnList.get(i).getPackageName());

            // Filters with a data scheme that belong to another package get an intent rebuilt from
            // their first action, category and scheme, so replaceSet works on the same kind of
            // request the preference was recorded for.
            if (ifschemeCount > 0 && !appname.equals(className)) {
                String dataScheme = dhIF.getDataScheme(0);
                String appaction = dhIF.getAction(0);
                String appcategory = dhIF.getCategory(0);
                Intent intent = new Intent(appaction);
                intent.addCategory(appcategory);
                Uri data = null;
                if (("").equals(dataScheme)) {
                    data = Uri.parse("");
                } else if (("http").equals(dataScheme)) {
                    data = Uri.parse("http://");
                }
                if (data != null) {
                    intent.setData(data);
                }
                replaceSet(context, className, intent);
            }

            // Only the first data type of each filter is examined; filters without one are skipped
            // here.
            if (iftypeCount > 0 && dhIF.getDataType(0) != null) {
                String apptype = dhIF.getDataType(0);
                String appaction = dhIF.getAction(0);
                String appcategory = dhIF.getCategory(0);
                Intent intent = new Intent(appaction);
                intent.addCategory(appcategory);
                L.v(TAG, ">>>>apptype: ", apptype);
                // A type shorter than five characters ends the whole method at this point, so the
                // remaining preferred activities are not examined.
                if (apptype.length() < 5) {
                    return;
                }
                // The first five characters separate "audio" and "video" types: "video/mp4" gives
                // "video", and "image/png" gives "image" and matches none of the branches below.
                String apptypeSub = apptype.substring(0, 5);
                L.v(TAG, " resetDefaultSetting apptypeSub ", apptypeSub);
                L.v(TAG, " resetDefaultSetting appname ", appname);

                // Set for any audio or video preference held by another package. Other code can
                // read the shared flag after this method returns.
                if (apptypeSub.equals("audio") || apptypeSub.equals("video")) {
                    if (!appname.equals(className)) {
                        FoneConstant.isClearDefaultSetting = true;
                        L.v(TAG, " resetDefaultSetting ", " end  ");
                    }
                }

                if (apptypeSub.equals("audio") || apptypeSub.equals("video")) {
                    if (!appname.equals(className)) {
                        if (ifschemeCount >= 0) {
                            if (apptype.equals("audio") || apptype.equals("video/*") || apptype.equals("")) {
                                intent.setType(apptype.substring(0, 5) + "/*");
                            } else {
                                intent.setType(apptype);
                            }

                            replaceSet(context, className, intent);
                        }
                    }
                }
                // Repeats replaceSet with a file data uri for the external storage directory
                // together with the exact type, which matches preferences that were recorded with
                // a file-based data uri.
                if (apptypeSub.equals("audio") || apptypeSub.equals("video")) {
                    if (!appname.equals(className)) {
                        if (ifschemeCount >= 0) {
                            Uri data = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()));
                            intent.setDataAndType(data, apptype);
                        }
                        replaceSet(context, className, intent);
                    }
                }
                // Resets the intent to a generic video type with no data; this last call on the
                // intent is not followed by replaceSet.
                if (apptypeSub.equals("audio") || apptypeSub.equals("video")) {
                    if (!appname.equals(className)) {
                        if (ifschemeCount >= 0) {
                            intent.setDataAndType(null, "video/*");
                        }
                    }
                }
            }
        }
    }

    /**
     * 把指定格式的时间字符串转换成毫秒数字符串，失败时返回原字符串
     *
     * @param currentTime
     * @param inFormat    时间格式
     * @return
     */
    public static String FormatedTime2String(String currentTime,
                                             String inFormat) {
        // Parses currentTime with the single given format and returns epoch milliseconds as a
        // decimal string. Any exception, including a format that does not match, logs and returns
        // the input unchanged, so callers cannot tell a failed parse from the original text. Empty
        // input or format also returns the input.
        if (!TextUtils.isEmpty(currentTime) && !TextUtils.isEmpty(inFormat)) {
            Date date = null;
            try {
                date = org.apache.http.impl.cookie.DateUtils.parseDate(currentTime,
                        new String[]{inFormat});
            } catch (Exception e) {
                L.e(TAG, "FormatedTime2String", e.getMessage());
                return currentTime;
            }
            currentTime = String.valueOf(date.getTime());
        } else {
            L.v(TAG, "FormatedTime2String", "currentTime : " + currentTime + " inFormat : " + inFormat);
        }
        return currentTime;
    }

    /**
     * 格式化小数
     *
     * @param d
     * @param pattern {@link DecimalFormat 格式}
     * @return
     */
    public static String formatNumber(double d, String pattern) {
        // A null pattern falls back to "0.00", so 3.14159 gives "3.14". An invalid pattern throws
        // inside the try, which returns "" instead of propagating.
        String result = "";
        try {
            if (pattern == null) {
                pattern = "0.00";
            }
            DecimalFormat df = new DecimalFormat(pattern);
            result = df.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Enables the FoneDefaultSettings component, resolves the intent while it is enabled, then
     * disables it again without killing the app. The method is synchronized so two calls cannot
     * interleave their enable and disable steps. The returned ResolveInfo is not used.
     */
    @SuppressLint("SimpleDateFormat")
    public synchronized static void replaceSet(Context context, String names, Intent intent) {
        if (context == null)
            return;
        L.v(TAG, "replaceSet", "replaceSet");
        PackageManager localPackageManager = context.getPackageManager();
        String strDefault = FoneDefaultSettings.class.getName();
        L.v(TAG, "strDefault : ", strDefault);
        ComponentName localComponentName = new ComponentName(context.getPackageName(), strDefault);
        localPackageManager.setComponentEnabledSetting(localComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        localPackageManager.resolveActivity(intent, 0);
        localPackageManager.setComponentEnabledSetting(localComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Wraps the epoch milliseconds in a Date and formats it with the pattern built here, using a
     * new formatter on each call.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime(long currentTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("");
        Date curDate = new Date(currentTime);
        return formatter.format(curDate);
    }

    /**
     * Formats the current moment in the device's default time zone as "yyyy-MM-dd HH:mm:ss", with
     * a 24-hour clock and zero-padded fields.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTime() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    /**
     * 判断APP是否在前端运行
     *
     * @param context
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        // Asks ActivityManager for at most one running task and compares its top activity's
        // package with this app's package. An empty task list counts as not in the foreground.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager
                .getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static void wakeUpfromBackground(Class<? extends Activity> clazz, Intent mIntent) {
        // Both branches start the activity class from the global application context.
        // FLAG_ACTIVITY_NEW_TASK is required there because that context is not an Activity, and
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one. A
        // supplied intent keeps its extras but has its component, category and flags overwritten.
        if (mIntent == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(ApplicationManage.getGlobalContext(), clazz);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ApplicationManage.getGlobalContext().startActivity(intent);
        } else {
            mIntent.setClass(ApplicationManage.getGlobalContext(), clazz);
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ApplicationManage.getGlobalContext().startActivity(mIntent);
        }
    }

    /**
     * 启动检查通知
     *
     * @param mContext 发送通知的上下文
     */
    public static void requestFeeNotification(final Context mContext) {
        // Sends a qnt request with argument 1. The callback routes a zero result to
        // NotificationHandler.sendNotifications and only logs anything else. Nothing is retried on
        // failure.
        writeNotificationLog("");
        Request.getNotifcationInstance(mContext).qnt(
                1, new Callback<QntRst>() {

                    @Override
                    public void onSuccess(QntRst t) {
                        L.v(TAG,
                                "requestFeeNotification onSuccess", "" + t.toString());
                        // A non-zero result with a null error object is dropped without any log
                        // entry.
                        if (t.result == 0) {
                            NotificationHandler.sendNotifications(mContext, t);
                        } else {
                            if (t.error != null) {
                                L.v(TAG,
                                        "requestFeeNotification onSuccess", "t.error.errorcode : " + t.error.errorcode + "  t.error.errormsg : " + t.error.errormsg);
                                writeNotificationLog("" + t.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(com.evraren.player.client.Error error) {
                        String log = "" + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason();
                        L.v(TAG,
                                "requestFeeNotification onFailure", log);
                        writeNotificationLog(log);
                    }
                });
    }

    /**
     * 获取声明
     */
    public static void requestDeclarations(final Context mContext) {
        // Skips the request entirely when offline, so stored declarations keep their previous
        // values.
        if (isNetOk(mContext)) {
            Request.getInstance().declaration("", new Callback<DeclarationRst>() {

                @Override
                public void onSuccess(final DeclarationRst t) {
                    L.v(TAG, "requestDeclarations", "t.result = " + t.result);

                    // Saves only when the result is 0 and the tip list is non-empty, so an empty
                    // reply never clears what was stored. The write runs on a new thread because
                    // SharedPreferences.commit writes to disk synchronously.
                    if (t.result == 0 && t.tips != null && t.tips.tipList != null && t.tips.tipList.size() > 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                saveDeclarations(mContext, t);
                            }
                        }.start();
                    }
                }

                @Override
                public void onFailure(com.evraren.player.client.Error error) {
                    L.v(TAG, "requestDeclarations onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
                }

            });
        }
    }

    private static void saveDeclarations(Context mContext, DeclarationRst t) {
        // Maps each tip's numeric type to a fixed preference key. Types not listed in the switch
        // are ignored, and a non-numeric type throws NumberFormatException inside the per-tip try,
        // so that tip alone is skipped. Everything is written by the single commit after the loop.
        SharedPreferences declarationSp = mContext.getSharedPreferences("fone_declarations", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = declarationSp.edit();
        for (DeclarationRst.Tip tip : t.tips.tipList) {
            try {
                switch (Integer.valueOf(tip.type)) {
                    case 5:
                        //缓存页面
                        edit.putString("cache_legal_notice", tip.cnt);
                        break;
                    case 6:
                        //搜索页面
                        edit.putString("search_legal_notice", tip.cnt);
                        break;
                    case 7:
                        //详情页面
                        edit.putString("detail_legal_notice", tip.cnt);
                        break;
                    case 8:
                        //热播页面
                        edit.putString("hot_legal_notice", tip.cnt);
                        break;
                    case 9:
                        //专辑列表
                        edit.putString("episode_legal_notice", tip.cnt);
                        break;
                    case 10:
                        //节目列表
                        edit.putString("program_legal_notice", tip.cnt);
                        break;
                    case 12:
                        //直播
                        edit.putString("live_legal_notice", tip.cnt);
                        break;
                    case 13:
                        //设置声明
                        edit.putString("setting_legal_notice", tip.cnt);
                        break;
                    case 17:
                        //share word
                        edit.putString("share_word", tip.cnt);
                        break;
                    case 19:
                        //注册声明
                        edit.putString("register_legal_notice", tip.cnt);
                        break;
                }

                L.v(TAG, "saveDeclarations", "" + tip.cnt);
            } catch (Exception e) {
                L.e(TAG, "saveDeclarations", e.getMessage());
            }
        }
        // One commit for the whole batch, so either all keys from this response reach disk
        // together or none do.
        edit.commit();
    }

    public static String getDeclaration(Context mContext, String type) {
        // Reads the same "fone_declarations" file that saveDeclarations writes; type is one of its
        // keys, and a key that was never saved returns "".
        SharedPreferences declarationSp = mContext.getSharedPreferences("fone_declarations", Context.MODE_PRIVATE);
        return declarationSp.getString(type, "");
    }


    /**
     * 上报通知
     *
     * @param type
     * @param num
     */
    public static void reportNotification(final int type, int num, ArrayList<NotificationBean> notificationList) {
        // Sends a report only when there is a positive count or at least one matching
        // notification; otherwise nothing is written or sent. Both parts go through Request.rpqnt
        // together with type, which is also kept for the callback logs.
        L.v(TAG, "reportNotification", " type : " + type + " num : " + num);
        String data = "";
        // A count of 0 or less leaves data empty, so only the notification list can trigger a
        // report.
        if (num > 0) {
            data = "" + type + "," + num + ")}";
            L.v(TAG, "reportNotification", " data : " + data);
        }

        StringBuilder notifyid = new StringBuilder();
        notifyid.append("[");
        boolean isFirst = true;
        for (int i = 0; i < notificationList.size(); i++) {
            NotificationBean notificationBean = notificationList.get(i);
            L.v(TAG, "reportNotification", "NotificationContentType : " + notificationBean.getNotificationContentType());
            // Only notifications whose content type is 7, 8 or 10 are added to the list, and the
            // first entry is written without a leading comma.
            if (notificationBean.getNotificationContentType() == 7
                    || notificationBean.getNotificationContentType() == 8
                    || notificationBean.getNotificationContentType() == 10) {
                if (isFirst) {
                    notifyid.append("{type:");
                    isFirst = false;
                } else {
                    notifyid.append(",{type:");
                }
                notifyid.append(notificationBean.getNotificationContentType());
                notifyid.append("");
                // Keeps the server id up to its first "_", so "123_abc" contributes "123". Each
                // matching server id must contain "_", because otherwise substring(0, -1) throws.
                notifyid.append(notificationBean.getNotificationServerId().substring(0, notificationBean.getNotificationServerId().indexOf("_")));
                notifyid.append("'}");
            }
        }

        notifyid.append("]");

        String notifyidString = notifyid.toString();
        L.v(TAG, "reportNotification", " notifyid : " + notifyidString);
        // A list with no entries would be exactly "[]", which is turned into "" so that the send
        // check below treats it as empty.
        if ("[]".equals(notifyidString)) {
            notifyidString = "";
        }

        String reportNotificationLog = "data : " + data + " notifyidString : " + notifyidString;
        L.v(TAG, "reportNotification", reportNotificationLog);
        if (!TextUtils.isEmpty(data) || !TextUtils.isEmpty(notifyidString)) {
            writeNotificationLog("接收通知上报  :   " + reportNotificationLog);
            Request.getInstance().rpqnt(data, notifyidString, new Callback<Rst>() {

                @Override
                public void onSuccess(Rst t) {
                    L.v(TAG, "reportNotification", "t.result = " + t.result);
                    writeNotificationLog("type : " + type + "  reportNotification  t.result = " + t.result);
                }

                @Override
                public void onFailure(com.evraren.player.client.Error error) {
                    String errorLog = "  reportNotification onFailure   isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason();
                    L.v(TAG, "reportNotification onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
                    writeNotificationLog("type : " + type + errorLog);
                }
            });
        }
    }


    /**
     * 拿到重定位的真实地址
     *
     * @param initialUrl
     * @param cookie
     * @return
     */
    public static String getAbsolutePlayUrl(String initialUrl, String cookie) {
        // Performs blocking network I/O, so callers must run it off the main thread. It returns
        // the Location header of a 302 reply and null for any other status or error.
        L.v(TAG, "getAbsolutePlayUrl", "initialUrl : " + initialUrl);
        try {
            URL url = new URL(initialUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            // Turning off redirect following is what keeps the 302 and its Location header visible
            // to this code instead of the connection following it.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Cookie", cookie);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.connect();
            int responseCode = conn.getResponseCode();
            L.v(TAG, "getAbsolutePlayUrl", "" + responseCode);
            // Only 302 is handled; 301, 303 and 307 replies also return null, as do 200 and error
            // statuses.
            if (responseCode == 302) {
                return conn.getHeaderField("Location");
            }
        } catch (Exception e) {
            L.e(TAG, "getAbsolutePlayUrl", e.getMessage());
        }
        return null;
    }

    public static DisplayImageOptions createDisplayImageOptionsByDrawableId(int id) {
        // The same drawable is shown while loading, for an empty uri and on failure. Images are
        // cached in memory and on disk and rotated according to their EXIF data.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(id)
                .showImageForEmptyUri(id)
                .showImageOnFail(id)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * 设置首页button的播放图标
     */
    public static void setRoundButtonImage() {
        // Reads the play record chosen by StorageModule and pushes its image, a flag and a
        // progress percentage to MainTabActivity. With no record, it passes a null image, true and
        // 0.
        PlayRecord firstPlayRecord = StorageModule.getInstance().getPlayRecordByPlayRecordSynchronzieType();
        if (firstPlayRecord != null) {
            int playRecordType = firstPlayRecord.getPlayRecordType();
            // The float division gives the played share. For example, 35020 of 70040 gives 0.5,
            // times 100 is 50. A total of 0 makes the float result NaN or infinite, which the int
            // cast turns into 0 or Integer.MAX_VALUE.
            int progress = (int) (((float) firstPlayRecord.getPlayRecordAlreadyPlayTime() / firstPlayRecord.getPlayRecordTotalTime()) * 100);
            // Record types 0, 2 and 3 pass true, and every other type passes false.
            if (playRecordType == 0
                    || playRecordType == 2
                    || playRecordType == 3) {
                MainTabActivity.setRoundButtonImage(firstPlayRecord.getPlayRecordImageUrl(), true, progress);
            } else {
                MainTabActivity.setRoundButtonImage(firstPlayRecord.getPlayRecordImageUrl(), false, progress);
            }
        } else {
            MainTabActivity.setRoundButtonImage(null, true, 0);
        }
    }

    /**
     * 初始化用于快捷播放体验的数据
     *
     * @param db
     */
    public static void iniFastPlayData(SQLiteDatabase db) {
        // Builds two fixed PlayRecord entries and inserts them into tb_play_record through the
        // given database, which must already have that table and these column names.
        List<PlayRecord> playRecordList = new ArrayList<PlayRecord>();
        PlayRecord record1 = new PlayRecord();
        record1.setPlayRecordCID(4080041);
        record1.setPlayRecordCCID(1734047);
        record1.setPlayRecordCLID(0);
        record1.setPlayRecordVideoID(111207718);
        record1.setPlayRecordType(1);
        record1.setPlayRecordContentType(9);
        record1.setPlayRecordName("");
        record1.setPlayRecordImageUrl("http://d.media.example:82/mv/upload/columns/201407/10/201407101740129765.jpg?1404985212417");
        record1.setPlayRecordPlayUrl("[host]/player/xyzplay?cid=4080041&ccid=1734047&ifp=29&clid=0&videoid=111207718&loop=1&actionpath=38%7C23&dfnt=3");
        record1.setPlayRecordAlreadyPlayTime(0);
        record1.setPlayRecordTotalTime(70040);
        record1.setPlayRecordCreateTime(System.currentTimeMillis());
        record1.setPlayRecordIsVIP(false);
        record1.setPlayRecordDescription("Vidora高清播放器针对高端平台触摸屏操作特点，精心设计了软件界面，带给用户顶级体验。");
        record1.setPlayRecordFavouriteUrl("[host]/player/collection?clid=0&videoid=111207718&ccid=1734047&cid=4080041");
        record1.setPlayRecordDetailUrl("[host]/player/vgdetail?cid=4080041&ccid=1734047&ifp=29&clid=0&videoid=111207718&loop=1&actionpath=38%7C23&dfnt=3");
        record1.setPlayRecordShareUrl("http://m.vidora.example/clients/player_Android.apk");
        record1.setPlayRecordSynchronzieType(1);
        playRecordList.add(record1);

        PlayRecord record2 = new PlayRecord();
        record2.setPlayRecordCID(4080044);
        record2.setPlayRecordCCID(1734043);
        record2.setPlayRecordCLID(0);
        record2.setPlayRecordVideoID(111207719);
        record2.setPlayRecordType(1);
        record2.setPlayRecordContentType(9);
        record2.setPlayRecordName("");
        record2.setPlayRecordImageUrl("http://d.media.example:82/mv/upload/columns/201407/10/201407101740129765.jpg?1404985212417");
        record2.setPlayRecordPlayUrl("[host]/player/xyzplay?cid=4080044&ccid=1734043&ifp=29&clid=0&videoid=111207719&loop=1&actionpath=38%7C23&dfnt=3");
        record2.setPlayRecordAlreadyPlayTime(0);
        record2.setPlayRecordTotalTime(31160);
        record2.setPlayRecordCreateTime(System.currentTimeMillis());
        record2.setPlayRecordIsVIP(false);
        record2.setPlayRecordDescription("Vidora高清播放器针对高端平台触摸屏操作特点，精心设计了软件界面，带给用户顶级体验。");
        record2.setPlayRecordFavouriteUrl("[host]/player/collection?clid=0&videoid=111207719&ccid=1734043&cid=4080044");
        record2.setPlayRecordDetailUrl("[host]/player/vgdetail?cid=4080044&ccid=1734043&ifp=29&clid=0&videoid=111207719&loop=1&actionpath=38%7C23&dfnt=3");
        record2.setPlayRecordShareUrl("http://m.vidora.example/clients/player_Android_2.1.8.apk");
        record2.setPlayRecordSynchronzieType(1);
        playRecordList.add(record2);

        // Each record is copied field by field into ContentValues whose keys must match the
        // tb_play_record columns.
        for (PlayRecord playRecord : playRecordList) {
            ContentValues values = new ContentValues();
            values.put("cid", playRecord.getPlayRecordCID());
            values.put("ccid", playRecord.getPlayRecordCCID());
            values.put("clid", playRecord.getPlayRecordCLID());
            values.put("video_id", playRecord.getPlayRecordVideoID());
            values.put("play_record_type", playRecord.getPlayRecordType());
            values.put("play_record_content_type", playRecord.getPlayRecordContentType());
            values.put("play_record_name", playRecord.getPlayRecordName());
            values.put("play_record_image_url", playRecord.getPlayRecordImageUrl());
            values.put("play_record_play_url", playRecord.getPlayRecordPlayUrl());
            values.put("play_record_already_play_time", playRecord.getPlayRecordAlreadyPlayTime());
            values.put("play_record_total_time", playRecord.getPlayRecordTotalTime());
            values.put("play_record_create_time", playRecord.getPlayRecordCreateTime());
            values.put("play_record_is_vip", playRecord.getPlayRecordIsVIP());
            values.put("play_record_description", playRecord.getPlayRecordDescription());
            values.put("play_record_favourite_url", playRecord.getPlayRecordFavouriteUrl());
            values.put("play_record_detail_url", playRecord.getPlayRecordDetailUrl());
            values.put("play_record_share_url", playRecord.getPlayRecordShareUrl());
            values.put("play_record_synchronzie_type", playRecord.getPlayRecordSynchronzieType());
            // SQLiteDatabase.insert returns -1 on failure rather than throwing, and the result is
            // ignored, so a failed row is skipped silently. No transaction wraps the two inserts.
            db.insert("tb_play_record", null, values);
        }
    }

    /**
     * 复制预制的图片，用作微信分享时的默认图
     */
    public static synchronized void copyDefaultShareimage() {
        // The synchronized modifier covers only creating and starting the thread; the copy itself
        // runs on the new thread.
        new Thread() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    File file = new File(ApplicationManage.getGlobalContext().getFilesDir(), "defaultImage.jpg");
                    // An existing non-empty file is kept, so the asset is copied at most once. A
                    // zero-length file left by a failed earlier copy is overwritten.
                    if (file.exists() && file.length() > 0) {
                        return;
                    }

                    file.createNewFile();
                    is = ApplicationManage.getGlobalContext().getAssets().open("default_weixin160.jpg");
                    fos = new FileOutputStream(file);
                    //1024个字节
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    //读取数据的大小
                    while ((len = is.read(buffer)) != -1) {
                        //写入到文件
                        fos.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed in finally whether or not the copy succeeded, and
                    // any error while closing is swallowed.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    public static boolean isDefaultShareimageExists() {
        // Checks the same files-dir path that copyDefaultShareimage writes; a zero-length file
        // counts as missing.
        File file = new File(ApplicationManage.getGlobalContext().getFilesDir() + "/" + "defaultImage.jpg");
        if (file.exists() && file.length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static synchronized void writeNotificationLog(String log) {
        // Passes the text to L.v; the empty-text check has no body.
        L.v(TAG, "writeNotificationLog", " writeNotificationLog is start !  log : " + log);
        if (!TextUtils.isEmpty(log)) {
        }
    }

    /**
     * 根据html5链接地址取乐视的vid，取不到返回0
     *
     * @param ourl
     * @return
     */
    public static long getLetvVidByUrl(String ourl) {
        // Returns 0 when neither marker is present or the text between the marker and ".html" is
        // not a number. A null ourl throws NullPointerException.
        long vid = 0;
        if (ourl.contains("vplay_")) {
            try {
                // Takes the digits between the six-character marker and ".html":
                // "…/vplay_12345.html" gives 12345. A url without ".html" makes substring throw,
                // which is caught and leaves vid at 0.
                String letvVid = ourl.substring(ourl.indexOf("vplay_") + 6, ourl.indexOf(".html"));
                vid = Long.parseLong(letvVid);
            } catch (Exception e) {
            }
        } else if (ourl.contains("vplay/")) {
            try {
                String letvVid = ourl.substring(ourl.indexOf("vplay/") + 6, ourl.indexOf(".html"));
                vid = Long.parseLong(letvVid);
            } catch (Exception e) {
            }
        }
        return vid;
    }

    /**
     * 保存3rd播放记录
     */
    public static void save3rdRecord(String xyzplay, String ourl, int btnply, String weibourl, String pic, String name) {
        // Builds a type-4 play record from the request url and the external page url, and shows
        // the play button unless btnply is 0. The image url is stored only if pic is non-empty,
        // after its bracket prefix is stripped.
        PlayRecord record = new PlayRecord();
        record.setPlayRecordType(4);
        record.setPlayRecordPlayUrl(xyzplay);
        record.setPlayRecordExternalUrl(ourl);
        record.setPlayRecordIsShowPlayButton(btnply == 0 ? false : true);
        record.setPlayRecordShareUrl(weibourl);
        if (!TextUtils.isEmpty(pic)) {
            record.setPlayRecordImageUrl(FoneUtil.formatUrl(pic));
        }
        //设置ccid和cid等
        record.setPlayRecordCID(String2Long(getCIdByUrl(xyzplay)));
        // The parsers return null, "" or "0" when a parameter is missing, and String2Long turns
        // each of these into 0, so missing ids are stored as 0.
        record.setPlayRecordCCID(String2Long(getCCIdByUrl(xyzplay)));
        record.setPlayRecordCLID(String2Long(getCLIdByUrl(xyzplay)));
        record.setPlayRecordVideoID(String2Long(getVideoIdByUrl(xyzplay)));
        record.setPlayRecordName(name);
        record.setPlayRecordCreateTime(System.currentTimeMillis());
        //添加到播放记录
        PlayRecordFragment.addRecord(record);
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context 上下文
     * @param packageName 包名
     * @return
     */
    public static PackageInfo checkApkExist(Context context, String packageName) {
        // Returns null for an empty package name or when PackageManager reports the package
        // missing. GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their
        // data.
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(packageName))
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
        return packageInfo;
    }

    public static void start3rdApp(Context context, String packageName) {
        // Starts the package's launch intent only if checkApkExist found it installed; otherwise
        // nothing happens.
        if (checkApkExist(context, packageName) != null) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        }
    }

    /**
     * 判断当前时间是否早于指定时间
     *
     * @param specifiedTime
     * @return boolean true代表当前时间早于specifiedTime
     */
    public static boolean isBeforeDay(long specifiedTime) {
        // Compares the current time with the given epoch milliseconds and returns true only when
        // now is strictly earlier, so an equal time gives false.
        final Date beforeDate = new Date(specifiedTime);
        final Date todayDate = new Date();
        return todayDate.before(beforeDate) ? true : false;
    }
}
