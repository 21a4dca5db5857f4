/*
 * Opens the screen a RedirectInfo points to, chosen by its utp value: full-screen or detail
 * playback, an H5 subject page, an in-app web page, or a third-party web player. Each
 * startActivity overload switches on utp separately. The first passes a fixed source of 7 and
 * opens case 8 through FoneUtil.open3rdPlayer. The second takes the source from the caller, sends
 * ads with a URL straight to the system viewer, and builds the case 8 intent itself. For utp 6 and
 * 10, links carrying the WeChat activity marker go through isWeiXinActivity. It opens the page at
 * once when the logged-in user already has a unionid. Otherwise it authorizes through the SNS
 * login manager, then binds or logs in, and opens the page with cipher and unionid query
 * parameters appended.
 */
package com.evraren.player.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.bean.LoginData;
import com.evraren.player.client.Callback;
import com.evraren.player.client.LoginspaceRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.online.activity.SubjectActivity;
import com.evraren.player.online.activity.WebActivity;
import com.evraren.player.play.PlayerAction;
import com.evraren.player.play.WebPlayerFrom;
import com.evraren.player.play.WebViewPlayerActivity;
import com.evraren.player.sns.ISNSLoginManager;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.impl.SNSLoginManager;

public class Activity2poster {
    private static final String TAG = "Activity2poster";
    /**
     * Any utp value not listed falls through to default and opens nothing. For case 8, btnply must
     * hold a decimal integer, or Integer.parseInt throws NumberFormatException.
     */
    public static void startActivity(final Context context, final RedirectInfo info) {

        switch (info.utp) {
            case 0: // 在线播放(点播)
                FoneUtil.openOnlineVideo(context, 7,
                        PlayerAction.FULLPLAY, null, info.xyzplayurl,
                        info.dnfs, info.name);
				break;
            case 1: // 在线播放(半屏)
                FoneUtil.openOnlineVideo(context, 7,
                        PlayerAction.DETAIL, info.vgurl, null, info.dnfs,
                        info.name);
                break;
            case 5: // 进入h5专题页面
                // A null CL id is replaced by an empty string before it is reported.
                String clid = FoneUtil.getCLIdByUrl(info.url);
                if (clid == null) {
                    clid = "";
                }
                Reporter.logH5Enter("", clid, 36);
                Reporter.logH5Exit();
                Intent mintent = new Intent(context, SubjectActivity.class);
                mintent.putExtra("url", info.url);
                mintent.putExtra("name", info.name);
                mintent.putExtra("weibo", info.weibourl);
                context.startActivity(mintent);
                break;
            case 6:// 进入自定义h5页面
            case 10:// 云框架站外连接
                // The reported video id comes from furl, while the page opened is built from host
                // and url.
                Reporter.logH5Enter("", getVideoIdByUrl(info.furl),
                        37);
                Reporter.logH5Exit();
                // 微信活动页面由isWeiXinActivity处理,其余打开内部网页
                if (!isWeiXinActivity(context, info)) {
                    // Runs only when the URL lacks the WeChat marker; marker URLs are fully
                    // handled, or sent to authorization, inside isWeiXinActivity.
                    openWebActivity(context, FoneUtil.getAbsoluteUrl(info.host, "",info.url,Request.getInstance().getCipher()), info.name, info.weibourl, info.deurl,false);
                }
                break;
            case 8:
                FoneUtil.open3rdPlayer(context, WebPlayerFrom.COLUMN,
                        info.ourl, info.xyzplayurl, info.name,
                        Integer.parseInt(info.btnply), info.weibourl,
                        FoneUtil.getAbsoluteUrl(info.host, info.shost,
                                info.pic), false);
                break;
            default:
                break;
        }
    }

    /**
     * Same routing as the two-argument overload, except that the playback source comes from
     * comefrom instead of the fixed 7.
     */
    public static void startActivity(final Context context,
                                     final RedirectInfo info, int comefrom) {
        Log.i("PostersAdapter", "PostersAdapter startActivity info.utp "
                + info.utp + "comeform" + comefrom);
        // The ad check runs before the utp switch. An ad with a non-null url always opens in the
        // system viewer whatever its utp; an ad with a null url falls through to the switch.
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context.
        if (info.isad && null != info.url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else {
            switch (info.utp) {
                case 0: // 在线播放(点播)
                    FoneUtil.openOnlineVideo(context, comefrom,
                            PlayerAction.FULLPLAY, null, info.xyzplayurl,
                            info.dnfs, info.name);
                    break;
                case 1: // 在线播放(半屏)
                    FoneUtil.openOnlineVideo(context, comefrom,
                            PlayerAction.DETAIL, info.vgurl, null,
                            info.dnfs, info.name);
                    break;
                case 5: // 进入h5专题页面
                    String clid = FoneUtil.getCLIdByUrl(info.url);
                    if (clid == null) {
                        clid = "";
                    }
                    Reporter.logH5Enter("", clid, 36);
                    Reporter.logH5Exit();
                    Intent mintent = new Intent(context, SubjectActivity.class);
                    mintent.putExtra("url", info.url);
                    mintent.putExtra("name", info.name);
                    mintent.putExtra("weibo", info.weibourl);
                    context.startActivity(mintent);
                    break;
                case 6: // 进入自定义h5页面
                case 10: // 云框架站外连接
                    Reporter.logH5Enter("", getVideoIdByUrl(info.furl), 37);
                    Reporter.logH5Exit();
                    // 微信活动页面由isWeiXinActivity处理,其余打开内部网页
                    if (!isWeiXinActivity(context, info)) {
                        openWebActivity(context, FoneUtil.getAbsoluteUrl(info.host, "",info.url,Request.getInstance().getCipher()), info.name, info.weibourl, info.deurl,false);
                    }
                    break;
                case 8:
                    // Unlike the other overload, btnply and pic are passed through as raw strings
                    // without parsing or URL resolution.
                    Intent intent = new Intent(context, WebViewPlayerActivity.class);
                    intent.putExtra("xyzplay", info.xyzplayurl);
                    intent.putExtra("from", WebPlayerFrom.COLUMN.toString());
                    intent.putExtra("ourl", info.ourl);
                    intent.putExtra("btnply", info.btnply);
                    intent.putExtra("pic", info.pic);
                    intent.putExtra("name", info.name);
                    intent.putExtra("weibourl", info.weibourl);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 若为微信活动链接则进行处理(已绑定直接打开,否则先微信授权),并返回true
     */
    private static boolean isWeiXinActivity(final Context context, final RedirectInfo info) {
        // Returns true for every url containing the marker, whichever branch runs, so callers skip
        // their generic web page. info.url must be non-null, since contains would throw on null.
        boolean isWeiXinActivityUrl = false;
        if (info.url.contains("fone_weixin_activity")) {
            // The page can open directly only for a logged-in user whose stored user info has a
            // non-empty unionid.
            if (UserInfoManager.isLogin() && !TextUtils.isEmpty(UserInfoManager.getUserInfo().unionid)) {
                //已绑定微信,打开WebActivity
                LoginspaceRst rst = UserInfoManager.getUserInfo();
                String url = FoneUtil.getAbsoluteUrl(info.host, "", info.url,Request.getInstance().getCipher());
                // The separator depends on an existing query. For "a/b" with cipher C and unionid
                // U the result is "a/b?cipher=C&unionid=U". For "a/b?x=1" it is
                // "a/b?x=1&cipher=C&unionid=U". The unionid always uses "&" because cipher is
                // already present.
                if (url.contains("?")) {
                    url = url + "&cipher=" + Request.getInstance().getCipher();
                } else {
                    url = url + "?cipher=" + Request.getInstance().getCipher();
                }
                url = url + "&unionid=" + rst.unionid;
                // WeChat activity pages always open with the share button hidden.
                openWebActivity(context, url, info.name, info.weibourl, info.deurl,true);
            } else {
                //提示并进行微信授权
                Toast.makeText(context, R.string.weixin_auth_activity_toast, Toast.LENGTH_SHORT).show();
                // The listener is set on the shared manager before authorizeByType is called, so
                // the result of this authorization reaches this listener.
                SNSLoginManager mSNSLoginManager = SNSLoginManager.getInstance();
                mSNSLoginManager
                        .setAuthiringStateListener(new ISNSLoginManager.AuthorizingStateListener() {

                            @Override
                            public void authrizeAction(int platformId, String errInfo) {


                            }

                            @Override
                            public void onUserInfoComplete(final SNSUserInfo user) {
                                // An existing login is bound to the WeChat account; with no login,
                                // the WeChat data is used to log in instead.
                                if (UserInfoManager.isLogin()) {
                                    // bind
                                    LoginUtil.getBinData(user);
                                    Request.getInstance()
                                            .binduser(1, 1,
                                                    LoginUtil.getBinData(user),
                                                    new Callback<Rst>() {

                                                        @Override
                                                        public void onSuccess(Rst t) {
                                                            L.v(TAG, "BindCallback onSuccess", t.toString());
                                                            // Any nonzero result counts as a bind failure and
                                                            // only shows a toast; no page is opened.
                                                            if (t.result != 0) {
                                                                Toast.makeText(
                                                                        context,
                                                                        R.string.weixin_bind_error,
                                                                        Toast.LENGTH_LONG)
                                                                        .show();
                                                            } else {
                                                                // 绑定成功后，将user.unionid记录到登陆信息中
                                                                String url = FoneUtil.getAbsoluteUrl(info.host, "", info.url);
                                                                if (url.contains("?")) {
                                                                    url = url + "&cipher=" + Request.getInstance().getCipher();
                                                                } else {
                                                                    url = url + "?cipher=" + Request.getInstance().getCipher();
                                                                }
                                                                url = url + "&unionid=" + user.unionid;
                                                                openWebActivity(context, url, info.name, info.weibourl, info.deurl,true);
                                                                // Bind updates and the new unionid are saved on a
                                                                // background thread, and FoneConstant.isLogin is
                                                                // then set to false. The page has already been
                                                                // opened by then.
                                                                new Thread() {
                                                                    public void run() {
                                                                        UserInfoManager.upBinds(user);
                                                                        LoginspaceRst userinfo = UserInfoManager.getUserInfo();
                                                                        userinfo.unionid = user.unionid;
                                                                        UserInfoManager.saveLoginUserInfo(userinfo, 2);
                                                                        FoneConstant.isLogin = false;
                                                                    }
                                                                }.start();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(
                                                                com.evraren.player.client.Error error) {

                                                            if (error.isNetworkError()) {// 业务网络错误
                                                                FoneUtil.showToast(context, "网络超时,请稍后重试");
                                                            } else {
                                                                FoneUtil.showToast(context, "授权失败");
                                                            }

                                                        }
                                                    });
                                } else {
                                    // login
                                    LoginData mLoginData = LoginUtil.getLoginData(user);
                                    Request.getInstance().loginspace(0, 5, 66,
                                                    mLoginData,
                                                    new Callback<LoginspaceRst>() {

                                                        @Override
                                                        public void onSuccess(final LoginspaceRst t) {
                                                            L.v(TAG, "LoginCallBack onSuccess", t.toString());
                                                            if (t.result != 0) {
                                                                try {
                                                                    // The error code is parsed as an integer. A missing
                                                                    // error object or a non-numeric code throws, lands
                                                                    // in the catch and shows the generic message.
                                                                    // Reporter.logError runs after either outcome.
                                                                    switch (Integer.valueOf(t.error.errorcode)) {
                                                                        case 110:// 表示用户名不存在
                                                                        case 111:// 用户密码不存在(支持不存在预注册后转绑定)
                                                                        case 117:// 用户已预注册，密码为空，请绑定
                                                                            FoneUtil.showToast(context, "帐号密码不匹配");
                                                                            break;
                                                                        default:
                                                                            FoneUtil.showToast(context, "授权失败");
                                                                            break;
                                                                    }

                                                                } catch (Exception e) {
                                                                    FoneUtil.showToast(context, "授权失败");
                                                                }
                                                                Reporter.logError("", 5);
                                                            } else {
                                                                // On login success the user info is saved first,
                                                                // then the URL is built with the unionid from the
                                                                // login reply and the page is opened, all on a new
                                                                // thread.
                                                                new Thread() {
                                                                    public void run() {
                                                                        UserInfoManager.saveLoginUserInfo(t, 1);
                                                                        String url = FoneUtil.getAbsoluteUrl(info.host, "", info.url);
                                                                        if (url.contains("?")) {
                                                                            url = url + "&cipher=" + Request.getInstance().getCipher();
                                                                        } else {
                                                                            url = url + "?cipher=" + Request.getInstance().getCipher();
                                                                        }
                                                                        url = url + "&unionid=" + t.unionid;
                                                                        openWebActivity(context, url, info.name, info.weibourl, info.deurl,true);
                                                                    }
                                                                }.start();


                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(com.evraren.player.client.Error error) {
                                                            // The error is reported before the toast for both
                                                            // network and other failures.
                                                            Reporter.logError("", 5);
                                                            if (error.isNetworkError()) {// 业务网络错误
                                                                FoneUtil.showToast(context, "网络超时,请稍后重试");
                                                            } else {
                                                                FoneUtil.showToast(context, "授权失败");
                                                            }

                                                        }
                                                    });
                                }

                            }
                        });
                // The activity from ActivityQueue.pop() is the one passed to the authorization.
                mSNSLoginManager.authorizeByType(ActivityQueue.pop(),
                        4);
            }
            isWeiXinActivityUrl = true;
        }
        return isWeiXinActivityUrl;

    }

    /**
     * Finds the first "videoid=", skips its 8 characters and reads up to the next "&". For
     * "p?videoid=123&k=v" this gives "123". For "p?videoid=123" it reads to the end and gives
     * "123". A URL without the marker, or a null or empty one, gives "". The match is a plain
     * substring, so a longer key ending in "videoid=" also matches.
     */
    public static String getVideoIdByUrl(String videoIdUrl) {
        String vid = "";
        if (TextUtils.isEmpty(videoIdUrl)) {
            return "";
        }
        if (videoIdUrl.contains("videoid=")) {
            int start = videoIdUrl.indexOf("videoid=");
            int end = videoIdUrl.indexOf("&", start + 8);
            if (end == -1) {
                vid = videoIdUrl.substring(start + 8);
            } else {
                vid = videoIdUrl.substring(start + 8, end);
            }
        }
        return vid;
    }

    /**
     * Every call passes the URL, title, weibo and deurl as extras along with the hide_share_button
     * flag; only the WeChat activity paths pass true.
     */
    private static void openWebActivity(final Context context, String url, String title, String weibo, String deurl,boolean hideShrareButton) {

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", title);
        intent.putExtra("weibo", weibo);
        intent.putExtra("deurl", deurl);
        intent.putExtra("hide_share_button", hideShrareButton);
        context.startActivity(intent);
    }
}
