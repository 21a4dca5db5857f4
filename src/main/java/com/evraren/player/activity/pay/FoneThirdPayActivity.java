/*
 * Runs a WebView billing page for a VIP subscription, a balance charge or a single package
 * purchase, and hands off to payment SDKs when the page navigates to certain URLs. initData picks
 * the first URL from the "type" extra. Every later navigation passes through shouldLoadUrl. It
 * routes "/st?" policy URLs to background fetchers for Alipay, WeChat or the ft=13 channel, sends
 * "ebp_gp?" URLs to a UnionPay TN request, and loads all other URLs itself. Worker threads post
 * their results to the static mHandler, so SDK calls and UI changes run on the main thread. Flags
 * set from URL substrings control the loading overlay and whether back steps through WebView
 * history or leaves through backFromPay, which refreshes fee state before finishing.
 */
package com.evraren.player.activity.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.billing.IFonePayManager;
import com.evraren.player.billing.bean.AlParasBean;
import com.evraren.player.billing.bean.BillingMessage;
import com.evraren.player.billing.bean.MmParasBean;
import com.evraren.player.billing.bean.VIPProtocBean;
import com.evraren.player.billing.foneali.Result;
import com.evraren.player.billing.foneali.Rsa;
import com.evraren.player.billing.impl.FonePayManager;
import com.evraren.player.billing.util.FoneConstants;
import com.evraren.player.billing.util.UnionpayUtils;
import com.evraren.player.billing.util.common.PayEngine;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.entity.Download;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.WeixinDownloadDialog;
import com.evraren.player.widget.pay.MyWebView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The IWXAPIEventHandler callbacks at the end are empty. After a WeChat hand-off, the only
 * follow-up in this class is onResume hiding the overlay.
 */
public class FoneThirdPayActivity extends BaseActivity implements
        IWXAPIEventHandler, View.OnClickListener {
    private static final String TAG = "FoneThirdPayActivity";
    private MyWebView mWebView;
    /**
     * These values match the "type" intent extra. onActivityResult compares mPayType with the
     * literals 1 and 2, which equal PAY_FOR_VIP and PAY_FOR_CHARGE.
     */
    private int PAY_FOR_VIP = 1;
    private int PAY_FOR_CHARGE = 2;
    private int PAY_FOR_PACKAGE = 4;
    private int mPayType;
    /**
     * goToAliPay fills mNotifyPr, mNotifyUrl and mPaySId from the Alipay parameters.
     * notifyFeeServer takes its URL as a parameter, which shadows the mNotifyUrl field.
     */
    private String mNotifyPr;
    private String mNotifyUrl;
    private String mPaySId;
    private TextView mLoadingText;
    private IntentFilter intentFilter;
    private IFonePayManager mFonePayManger;
    /**
     * Replaced in initData by the "userlist" extra, which is null when the extra is absent. It is
     * passed on to the login page.
     */
    private ArrayList<String> mUsers;
    private String mPayFrom;
    private String mFeeUrl;
    private LinearLayout mLoading;
    private String mclid;
    private Button mPayTitle;
    private Button mRightBt;
    private TextView mTitleTv;
    private String mLoginFrom;
    private String mcid;
    private String mccid;
    private String mvid;
    /**
     * Set to true only on the VIP path that loads the page before the login check. While it is
     * true, shouldLoadUrl treats non-policy URLs as a login prompt ("preln?") or an apk download
     * instead of loading them.
     */
    private boolean isDoingFee;
    /**
     * Static, so every instance shares it, and each onCreate replaces it. The static sendMessage
     * posts to whichever activity created the handler last.
     */
    private static Handler mHandler = null;
    /**
     * Values of msg.what. Worker threads post their fetched data under these codes so the
     * follow-up work runs on the main thread.
     */
    private static final int ALI_PAY_RESULT = 1;
    private static final int WX_PAY_RESULT = 2;
    private static final int USER_LOGIN = 3;
    private static final int CANCELLODING = 4;
    private static final int GET_THIRD_PAY_PAGE = 5;
    private static final int GET_USER_VIP_STATE = 6;
    private static final int NOTIFY_ALI_PAY = 7;
    private static final int GET_ALI_PAY_INFO = 8;
    private static final int GET_WX_PAY_INFO = 9;
    private static final int GET_UP_PAY_TN_INFO = 10;
    private static final int GET_MM_PAY_INFO = 11;
    private static final int MM_SDK_INIT_OK = 12;
    private static final int MM_SDK_INIT_ERROR = 13;
    private static final int MM_SDK_PAY_RESULT = 14;
    /**
     * Counts onPageFinished calls while isSuccess is set. The overlay is hidden on the third call
     * and the count goes back to 0.
     */
    private int isSuccessTimes = 0;
    public static boolean show_dialog2 = false;
    private PayResultDialog payResultDialog;
    /**
     * Set from the Alipay result. AlPayResltListenerImp reads it when the result dialog closes to
     * decide whether to leave.
     */
    private boolean pay_success;
    private BroadcastReceiver loginSuccessBr;
    private AlPayResltListenerImp alPayResltListener;

    private IWXAPI mWxApi;

    /**
     * Set once an ft=2 policy URL is routed. From then on, onBackPressed consults backFlage before
     * going back.
     */
    private boolean isAliFee;

    /**
     * Set when the WeChat fetch starts. onResume clears it and hides the overlay when the activity
     * comes back to the front.
     */
    private boolean isWxPay;

    private boolean isSuccess;// to check if pay success

    /**
     * Set when an "/epayquery?" page starts loading. loadingResultTip shows a waiting toast while
     * it holds.
     */
    private boolean isFirstQuery;
    /**
     * isFirstRedirect and isFirstLoading mark the "redirect/firstpay" load and the page after it.
     * While isFirstLoading is set, the overlay shows fixed text instead of a percentage and
     * onPageFinished leaves it up.
     */
    private boolean isFirstRedirect;
    private boolean isFirstLoading;
    /**
     * While url_goback is true, back steps through WebView history instead of leaving through
     * backFromPay.
     */
    private boolean url_goback;
    private boolean isPayError;

    private int backFlage = 0;

    // 0 means ali pay may start
    // -1 means ali pay is running
    // 1 means ali pay finished or back was pressed

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView and initHandler must run before initData. initData sets text on mPayTitle and
        // may call loadUrl, which posts to mHandler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fone_pay);
        initView();
        initHandler();
        initData();
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Worker results arrive here on the main thread. Cases that need the WebView or
                // dialogs rely on the activity still being alive.
                switch (msg.what) {
                case ALI_PAY_RESULT:
                    L.v(TAG, "ALI_PAY_RESULT Result = " + msg.obj);
                    cancelLoading();
                    // Marks Alipay as finished, so onBackPressed no longer ignores back and a pay
                    // runnable that has not started yet skips PayTask.
                    backFlage = 1;

                    // Result parses the raw string returned by PayTask.pay.
                    Result aliresult = new Result((String) msg.obj);

                    L.i(TAG, "ali result" + aliresult.result);
                    // The code treats "9000" as success. For VIP purchases the VIP type is saved
                    // as "1", and closing the dialog leads to backFromPay through the listener.
                    if (aliresult != null
                            && "9000".equals(aliresult.resultStatus)) {
                        if (mPayType == PAY_FOR_VIP) {
                            UserInfoManager.saveVipType("1");
                        }
                        alPayResltListener = new AlPayResltListenerImp();
                        payResultDialog = new PayResultDialog(mContext,
                                alPayResltListener);
                        payResultDialog.showPopWindow(mWebView,
                                getString(R.string.pay_success));
                        pay_success = true;
                        // For package and VIP purchases, hasBuyNewVideo runs and
                        // BillingMessage(1002) is posted on the EventBus default instance for its
                        // subscribers.
                        if (mPayType == PAY_FOR_PACKAGE
                                || mPayType == PAY_FOR_VIP) {
                            mFonePayManger.hasBuyNewVideo();
                            EventBus.getDefault().post(
                                    new BillingMessage(1002));
                        }
                    } else if (aliresult != null
                            && "8000".equals(aliresult.resultStatus)) {
                        // For "8000" only a toast is shown. No dialog opens, so the user stays on
                        // the page.
                        FoneUtil.showToast(FoneThirdPayActivity.this,
                                R.string.pay_request_result);
                    } else {
                        // 其它值就可以判断为支付失败
                        alPayResltListener = new AlPayResltListenerImp();
                        // Any other status, including an empty or unparsed result, shows the
                        // failure dialog. Because pay_success is false, closing the dialog does
                        // not leave.
                        payResultDialog = new PayResultDialog(mContext,
                                alPayResltListener);
                        payResultDialog.showPopWindow(mWebView,
                                getString(R.string.pay_faild));
                        pay_success = false;
                    }

                    break;
                case CANCELLODING:
                    cancelLoading();
                    break;
                case GET_THIRD_PAY_PAGE:
                    mPayTitle.setText(R.string.tobe_vip_title);
                    VIPProtocBean vipProtocBean = (VIPProtocBean) msg.obj;
                    if (vipProtocBean != null) {

                        // The page is loaded only when the type is "1" and rqUrl is non-null.
                        // Otherwise the user gets a network-error toast.
                        if ("1".equals(vipProtocBean.getType())
                                && vipProtocBean.getRqUrl() != null) {
                            loadUrl(vipProtocBean.getRqUrl());
                        } else {
                            FoneUtil.showToast(getApplicationContext(),
                                    R.string.network_error);
                            L.i(TAG, "获取页面加载形式错误 或者rqurl错误》》"
                                    + vipProtocBean.getType());
                        }
                    } else {
                        FoneUtil.showToast(getApplicationContext(),
                                R.string.network_error);
                        L.i(TAG, "请求计费中心取包月策略失败 ");
                    }
                    break;
                case GET_USER_VIP_STATE:
                    // Posted by backFromPay after getUserFeeNotif returns on its thread. The
                    // activity finishes only after the fee state has been fetched.
                    L.i(TAG, "获取用户订购状态结束:" + UserInfoManager.isVip());
                    L.i(TAG, "返回码:" + backFlage);
                    finish();
                    break;
                case GET_ALI_PAY_INFO:
                    AlParasBean alParasBean = (AlParasBean) msg.obj;
                    goToAliPay(alParasBean);
                    break;
                case GET_WX_PAY_INFO:
                    PayReq wxPayInfo = (PayReq) msg.obj;
                    goWxPay(wxPayInfo);
                    break;
                case GET_UP_PAY_TN_INFO:
                    // start pay for this orderInfo
                    final String tn = (String) msg.obj;
                    // A non-empty TN goes to UnionpayUtils.pay with mode "00". A null or empty TN
                    // hides the overlay and shows a toast.
                    if (!TextUtils.isEmpty(tn)) {
                        UnionpayUtils.pay(FoneThirdPayActivity.this, tn, "00");
                    } else {
                        cancelLoading();
                        L.e(TAG, "GET_UP_PAY_TN_INFO", " tn is null ");
                        FoneUtil.showToast(mContext, R.string.pay_info_get_error);
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Builds the order string as key="value" pairs joined by &, signs it with the private key
     * carried in the bean, and appends the signature and sign_type. PayTask then runs on a new
     * thread. A null bean only shows a network-error toast.
     */
    private void goToAliPay(AlParasBean alParasBean) {
        L.i(TAG, "backFlage" + backFlage);
        if (alParasBean == null) {
            Toast.makeText(mContext, R.string.network_error,
                    Toast.LENGTH_LONG).show();
        } else {
            // Kept in fields for a later notify report. Nothing in this method reads them again.
            mNotifyUrl = alParasBean.rurl;
            mNotifyPr = alParasBean.tof;
            mPaySId = alParasBean.sid;
            StringBuilder sb = new StringBuilder();

            // Each value is wrapped in double quotes, for example partner="P"&out_trade_no="S".
            // The closing quote of the last value is appended at the end.
            sb.append("partner=\"");
            sb.append(alParasBean.ptner);

            sb.append("\"&out_trade_no=\"");
            sb.append(alParasBean.sid);// 商户网站唯一订单号

            sb.append("\"&subject=\"");
            sb.append(alParasBean.sj);// 商品名称

            sb.append("\"&body=\"");
            sb.append(alParasBean.bd);// 商品详情

            sb.append("\"&total_fee=\"");
            sb.append(alParasBean.tof);// 商品金额

            L.v(TAG, "alParasBean.getNurl() == " + alParasBean.nurl);
            sb.append("\"&notify_url=\"");
            // 网址需要做URL编码
            sb.append(URLEncoder.encode(alParasBean.nurl)); // 异步返回

            sb.append("\"&service=\"mobile.securitypay.pay");// 服务器名称
            sb.append("\"&_input_charset=\"utf-8");// 字符集
            sb.append("\"&payment_type=\"1");// 支付类型
            sb.append("\"&seller_id=\"");
            sb.append(alParasBean.sel);// 卖家账号
            sb.append("\"&it_b_pay=\"1m");// 支付宝超时时间
            sb.append("\"");

            String info = new String(sb);
            L.i(TAG, "加密前info = " + info);
            // 进行RSA签名
            String sign = Rsa.sign(info, alParasBean.prik);

            // Only a non-empty signature goes on. Otherwise the order is dropped after a log line.
            if ((sign != null) && !"".equals(sign)) {
                sign = URLEncoder.encode(sign);
                // The signature is URL-encoded before it is appended. The finished string ends
                // with &sign="X"&sign_type="RSA".
                info = info + "&sign=\"" + sign + "\"&" + getSignType();
                L.i(TAG, "加密后含sign info = " + info);
                final String orderInfo = info;
                // 完整的符合支付宝参数规范的订单信息
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // PayTask starts only if backFlage is still 0. Pressing back before this
                        // thread runs sets it to 1, which skips payment. Setting -1 here makes
                        // onBackPressed ignore back while PayTask is open.
                        if (backFlage == 0) {
                            backFlage = -1;
                            PayTask alipay = new PayTask(
                                    FoneThirdPayActivity.this);
                            String result = alipay.pay(orderInfo);// 调用支付接口
                            L.i(TAG, "result = " + result);
                            Message msg = new Message();
                            msg.what = ALI_PAY_RESULT;
                            msg.obj = result;
                            // PayTask.pay blocks this worker thread, and the result string is
                            // handed to the main thread under ALI_PAY_RESULT.
                            mHandler.sendMessage(msg);
                        } else {
                            L.i(TAG, "点击返回键 不在进行支付");
                        }
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            } else {
                L.i(TAG, "sign签名出错，无法调用支付宝");
            }
        }
    }

    private void goWxPay(PayReq wxPayInfo) {
        // Requires non-null info with an appId. Otherwise the overlay is hidden and a
        // network-error toast is shown.
        if (wxPayInfo != null && !TextUtils.isEmpty(wxPayInfo.appId)) {
            L.i(TAG, "注册APP" + wxPayInfo.appId + ">>prepayid>>"
                    + wxPayInfo.prepayId);

            // The API is created with the application context and the appId taken from the fetched
            // info. The appId is also stored in the shared static FoneConstants.app_ID.
            mWxApi = WXAPIFactory.createWXAPI(
                    ApplicationManage.getGlobalContext(), wxPayInfo.appId);

            // 保存微信支付APPID
            FoneConstants.app_ID = wxPayInfo.appId;

            // The supported API level reported by the WeChat app is compared with a fixed minimum.
            // Below it, the wx_version_check toast is shown.
            boolean isPaySupported = mWxApi.getWXAppSupportAPI() >= 570425345;
            boolean isWXInstall = mWxApi.isWXAppInstalled();

            if (!isWXInstall || !isPaySupported) {
                // 未安装微信客户端，提示下载页面，请安装最新版微信到使用
                cancelLoading();
                // A missing install is checked first and opens the download dialog on the activity
                // at ActivityQueue index 0. The version toast is reached only when WeChat is
                // installed.
                if (!isWXInstall) {
                    new WeixinDownloadDialog(mContext,
                            ActivityQueue.popIndex(0));
                    L.i(TAG, "未安装微信");
                } else if (!isPaySupported) {
                    L.i(TAG, "微信版本低 不支持微信支付");
                    Toast toast = Toast.makeText(mContext, R.string.wx_version_check,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                if (wxPayInfo != null && mWxApi != null) {
                    // The fetched fields are copied into a new PayReq. On success the overlay
                    // stays up until onResume clears it through isWxPay.
                    PayReq req = new PayReq();
                    req.appId = wxPayInfo.appId;
                    req.partnerId = wxPayInfo.partnerId;
                    req.prepayId = wxPayInfo.prepayId;
                    req.nonceStr = wxPayInfo.nonceStr;
                    req.timeStamp = String.valueOf(wxPayInfo.timeStamp);
                    req.packageValue = wxPayInfo.packageValue;
                    L.i(TAG, req.packageValue + "");
                    req.sign = wxPayInfo.sign;
                    boolean reFlag = mWxApi.sendReq(req);

                    if (reFlag) {
                        L.i(TAG, "完成微信支付请求" + wxPayInfo.toString());
                    }
                } else {
                    L.i(TAG, "获取微信支付信息失败");
                }
            }
        } else {
            cancelLoading();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG)
                    .show();
            L.i(TAG, "注册APP失败");
        }
    }

    /**
     * Calls PayEngine.getNotifyInfo on the calling thread, so it blocks that thread, and then
     * posts NOTIFY_ALI_PAY.
     */
    protected void notifyFeeServer(final String mNotifyUrl) {
        L.i(TAG, "支付完成上报");
        PayEngine.getNotifyInfo(mNotifyUrl, null, 1);
        sendMessage(NOTIFY_ALI_PAY, null);
    }

    /**
     * Reads all extras, then branches on type. A charge needs a login, otherwise the login page
     * opens. A VIP purchase either checks login first (payfrom "4" or "8") or loads the page
     * first. A package loads the given URL. Any other value leads to backFromPay.
     */
    private void initData() {
        Intent intent = getIntent();
        mPayType = intent.getIntExtra("type", -1);
        mLoginFrom = intent.getStringExtra("loginfrom");
        mPayFrom = intent.getStringExtra("payfrom");
        mFeeUrl = intent.getStringExtra("url");
        mclid = intent.getStringExtra("clid");

        mccid = intent.getStringExtra("ccid");
        mcid = intent.getStringExtra("cid");
        mvid = intent.getStringExtra("vid");

        mUsers = new ArrayList<String>();

        // Replaces the list created just above, so mUsers is null when "userlist" is absent.
        mUsers = intent.getStringArrayListExtra("userlist");

        mFonePayManger = FonePayManager.getInstance();
        if (mPayType == PAY_FOR_CHARGE) {
            mPayTitle.setText(R.string.pay_charge_title);
            // The charge URL from the extras is discarded and rebuilt from the charge policy URL
            // with payfrom and clid.
            mFeeUrl = PayEngine.getChargeProUrl(mContext);
            mFeeUrl = PayEngine.formatFeeUrl(mContext, mPayFrom, mFeeUrl, mclid);
            if (UserInfoManager.isLogin()) {
                L.i(TAG, "获取充值策略url" + mFeeUrl);
                loadingView();
                loadUrl(mFeeUrl);
            } else {
                L.i(TAG,"charge_unLogin:", UserInfoManager.isLogin()); 
                Toast.makeText(mContext, R.string.unlogin_error,
                        Toast.LENGTH_SHORT).show();
                FoneUtil.toLoginPage(this, mLoginFrom, mUsers);
            }
        } else if (mPayType == PAY_FOR_VIP) {
            if ("4".equals(mPayFrom) || "8".equals(mPayFrom)) {
                mPayTitle.setText(R.string.tobe_vip_title);
                checkUserLoginState();
            } else {// 先获取url再验证用户状态
                mPayTitle.setText(R.string.pay_vip_title);
                isDoingFee = true;
                // The cipher is appended with "&" so that it joins the query string already in the
                // passed URL. With isDoingFee set, the page's "preln?" link later starts the login
                // check.
                String mVip_page = mFeeUrl + "&cipher=" + Request.getInstance().getCipher();
                loadUrl(mVip_page);
            }

        } else if (mPayType == PAY_FOR_PACKAGE) {
            mPayTitle.setText(R.string.pay_video_title);
            loadingView();
            loadUrl(mFeeUrl);
        } else {
            // Covers every other value, including the default -1 when "type" is missing.
            L.i(TAG,"feeType error:",mPayType);
            backFromPay();
        }
    }

    /**
     * Both branches clear isDoingFee, so later navigations take the general path in shouldLoadUrl.
     * When logged in, the VIP policy page is fetched. Otherwise the overlay is shown and the login
     * page opens.
     */
    private void checkUserLoginState() {
        if (UserInfoManager.isLogin()) {
            isDoingFee = false;
            L.i(TAG, "请求vb策略 走计费");
            L.i(TAG, "计费url login：" + mFeeUrl);
            getThirdPayVIP();
        } else {
            L.i(TAG, "未登录 到登录页面");
            loadingView();
            isDoingFee = false;
            FoneUtil.toLoginPage(this, mLoginFrom, mUsers);
        }
    }

    private void wxPay(String url) {
    	// The fee cipher (getFeeCipher, not getCipher) is appended and the result stored in
    	// mFeeUrl. The worker reads mFeeUrl when it runs.
    	mFeeUrl = url + "&cipher=" + Request.getInstance().getFeeCipher();
        L.i(TAG, "计费中心下发微信计费策略" + url);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                L.i(TAG, "支付宝url" + mFeeUrl);
                PayReq wxPayInfo = PayEngine.getWxInfo(mFeeUrl, null, 1,
                        mPayType);
                // Posted even when getWxInfo returns null. goWxPay handles null by hiding the
                // overlay.
                sendMessage(GET_WX_PAY_INFO, wxPayInfo);
            }
        });
        thread.start();
    }

    private void aliPay(String url) {
        try {
        	// Same pattern as wxPay. The bean is posted under GET_ALI_PAY_INFO, where goToAliPay
        	// turns a null bean into a toast.
        	mFeeUrl = url + "&cipher=" + Request.getInstance().getFeeCipher();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    L.i(TAG, "支付宝" + mFeeUrl);
                    AlParasBean alParasBean = PayEngine.getAliPayInfo(mFeeUrl,
                            null, 1);
                    sendMessage(GET_ALI_PAY_INFO, alParasBean);
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Reached on an exception while building the URL or starting the thread. CANCELLODING
            // hides the overlay.
            sendMessage(CANCELLODING, null);
            L.i(TAG, "支付宝信息获取失败 异常");
        }
    }
    
    private void mmPay(String url){
        try {
        	// Same fetch pattern for the ft=13 channel, posting its bean under GET_MM_PAY_INFO.
        	mFeeUrl = url + "&cipher=" + Request.getInstance().getFeeCipher();
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    L.i(TAG, "移动MM" + mFeeUrl);
                    MmParasBean mmParasBean = PayEngine.getMmInfo(mFeeUrl, null, 1);
                    sendMessage(GET_MM_PAY_INFO, mmParasBean);
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(CANCELLODING, null);
            L.i(TAG, "移动MM信息获取失败 异常");
        }
        
    }

    private void initView() {
        // The left title button serves as both the title text and the back control. The right
        // button and the centre title are hidden.
        mPayTitle = (Button) findViewById(R.id.common_title_left_bt);
        mRightBt = (Button) findViewById(R.id.common_title_right_bt);
        mTitleTv = (TextView) findViewById(R.id.common_title_text_tv);
        mTitleTv.setVisibility(View.GONE);
        mRightBt.setVisibility(View.GONE);
        mLoading = (LinearLayout) findViewById(R.id.loading_pay);
        mLoadingText = (TextView) findViewById(R.id.tv_loading_pay_text);
        mPayTitle.setOnClickListener(this);
        initWebView();
    }

    /**
     * JavaScript is enabled, and page alert and confirm calls are shown as native dialogs by the
     * chrome client below.
     */
    private void initWebView() {
        mWebView = (MyWebView) findViewById(R.id.webView_pay);
        mWebView.setInitialScale(39);
        mWebView.requestFocus();
        WebSettings setting = mWebView.getSettings();
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);

        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.v(TAG,"shouldOverrideUrlLoading:",url);
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                .parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(TAG, "shouldOverrideUrlLoading",
                                e.getMessage());
                    }
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    shouldLoadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                L.i(TAG, "onPageStarted", ">>>" + url);
                // Each page start resets the overlay text. It also marks query pages so that
                // loadingResultTip can show a toast when the page finishes.
                mLoadingText.setText("1%");
                L.e(TAG, "WebView view, String url", url);
                if (url.contains("/epayquery?")) {
                    isFirstQuery = true;
                }
                super.onPageStarted(view, url, favicon);
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                L.i(TAG, "onPageFinished", ">>>" + url);
                // Pages containing "ebp_gp", or loaded while isFirstLoading holds, keep the
                // overlay and enable stepping back through history. On success pages the overlay
                // hides only on the third finished page (count 1, 2, 3, then hidden and reset to
                // 0). Any other page hides it at once.
                if (url.contains("ebp_gp") || isFirstLoading) {
                    url_goback = true;
                } else {
                    if (isSuccess) {
                        isSuccessTimes = isSuccessTimes + 1;
                        L.i(TAG, "isSuccessTimes" + isSuccessTimes);
                        if (isSuccessTimes == 3) {
                            cancelLoading();
                            isSuccessTimes = 0;
                        }
                    } else {
                        cancelLoading();
                    }

                }
                // 支付完成后 title改变
                if (url.contains("payresult=1") || url.contains("/ebp_nr?")) {
                    // Result pages clear url_goback, so the next back goes to backFromPay instead
                    // of returning into the payment pages.
                    url_goback = false;

                    mLoadingText.setText("支付结果");
                    L.i(TAG, "支付完成后 改变标题" + url_goback + url);
                }
                loadingResultTip(url);
                L.v(TAG,"onPageFinished end url:",url);
                super.onPageFinished(view, url);
            };

            @Override
            public void onLoadResource(WebView view, String url) {
                // Loading any resource whose URL contains one of these substrings enables history
                // stepping for back. The super call runs in both branches.
                if (url.contains("ebp_cap") || url.contains("request")
                        || url.contains("payview") || url.contains("paytypes")
                        || url.contains("bank")) {
                    super.onLoadResource(view, url);
                    url_goback = true;
                } else {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                // Cancels the load on any certificate error, so such a page is not displayed.
                handler.cancel();
            }

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// Only logs the error. The overlay and the flags are left unchanged.
				L.v(TAG, "onReceivedError description:", description);
				L.v(TAG, "onReceivedError errorCode:", errorCode+"");
				L.v(TAG, "onReceivedError end url:", failingUrl);
			}
        };

        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final android.webkit.JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(FoneThirdPayActivity.this);
                // A message of the form "Title#Body" is split into title and body. For example,
                // "A#B#C" gives title A and message B. Without "#", the default title is used with
                // the whole message.
                String[] message_second = message.split("#");
                if (message_second.length > 1) {
                    b.setTitle(message_second[0]);
                    b.setMessage(message_second[1]);
                } else {

                    b.setTitle(R.string.dialog_title);
                    b.setMessage(message_second[0]);

                }
                b.setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                result.confirm();
                            }
                        });

                // The dialog cannot be cancelled, so it closes only through OK, which calls
                // result.confirm and unblocks the page script.
                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                    String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(FoneThirdPayActivity.this);
                b.setTitle("");
                b.setMessage(message);
                b.setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                result.confirm();
                            }
                        });

                // The negative button reports cancel to the page script, so confirm() returns
                // false there.
                b.setNegativeButton(R.string.app_name,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                result.cancel();
                            }
                        });

                b.setCancelable(false);
                b.create();
                b.show();
                return true;
            }

            @Override
            public boolean onJsTimeout() {
                return super.onJsTimeout();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // During first loads and success pages, the overlay shows fixed text instead of a
                // percentage. Otherwise it shows the progress, for example 80 shows "80%", and any
                // value above 95 hides the overlay.
                if (isFirstLoading || isSuccess) {
                    if (isSuccess) {
                        L.i(TAG, "newProgress", newProgress);
                    }
                    // 第一次加载版权页面 或者 返回页面
                    else if (isFirstRedirect) {
                        mLoadingText.setText("正在打开支付页面");
                    } else {
                        mLoadingText.setText("正在连接易宝支付平台");
                    }
                } else {
                    if (newProgress > 95) {
                        cancelLoading();
                    } else {
                        mLoadingText.setText(newProgress + "%");
                    }
                }
            }

        });
    }

    /**
     * Static helper used from worker threads. It posts through the shared mHandler, so the work is
     * done on the main thread.
     */
    private static void sendMessage(int msgWhat, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    private void backFromPay() {
        // When logged in and the network is up, the fee state is refreshed on a thread and
        // GET_USER_VIP_STATE then finishes the activity. Otherwise it finishes at once.
        // isNetOkWithToast shows its own toast on failure.
        if (UserInfoManager.isLogin() && FoneUtil.isNetOkWithToast(mContext)) {
            L.i(TAG, "用户登录 获取VIP状态");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    mFonePayManger.getUserFeeNotif();// 获取vip状态
                    sendMessage(GET_USER_VIP_STATE, null);
                }
            }).start();
        } else {
            L.i(TAG, "用户未登录 退出计费");
            // 退出
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Calls webviewGoBack directly rather than onBackPressed, so backFlage is left unchanged
        // by the title button.
        case R.id.common_title_left_bt:
            webviewGoBack();
            break;
        default:
            break;
        }

    }

    private void shouldLoadUrl(final String url) {
        L.v(TAG, "shouldLoadUrl url = " + url);
        // With no network or a null URL, the URL is only logged. The WebView does not navigate
        // because shouldOverrideUrlLoading has already returned true.
        if (!FoneUtil.isNetOkWithToast(mContext) || url == null) {
            L.i(TAG, "url or net error:" + url, "net error");
        } else {
            L.i(TAG, "shouldLoadUrl" + url);
            L.i(TAG, "isDoingFee" + isDoingFee);
            L.i(TAG, "isFirstLoading" + isFirstLoading);
            L.i(TAG, "isFirstQuery" + isFirstQuery);
            // 非第一次加载dialog
            if (!isFirstLoading && !isSuccess) {
                // dialog需再次打开
                loadingView();
            }
            // 更改计费策略 url格式
            if (url.contains("/st?")) {// 策略类型
                // formatFeeUrl adds payfrom and clid to the policy URL, and its ft parameter
                // selects the channel. backFlage is reset to 0 so a new Alipay attempt can start
                // after an earlier one.
                String s = PayEngine.formatFeeUrl(mContext, mPayFrom, url, mclid);
                if (s.contains("ft=2")) {// 支付宝
                    isAliFee = true;
                    backFlage = 0;
                    aliPay(s);
                } else if (s.contains("ft=9")) {// 微信
                    isWxPay = true;
                    wxPay(s);
                } else if (s.contains("ft=13")) {// 移动MM
                	mmPay(s);
                } else {
                    L.i(TAG, "未知url支付类型：" + s);
                }

            } else if (isDoingFee) {
                // "preln?" sends a report and runs checkUserLoginState, which clears isDoingFee.
                if (url.contains("preln?")) {
                    Reporter.logVipPage("99999");
                    Reporter.logEvent(-1610612685);
                    checkUserLoginState();
                } else if (url.contains(".apk")) {
                    String softurl = url;
                    // The apk is queued as a type-2 download that shows a running notification and
                    // installs on completion. Then the overlay is hidden.
                    Download mDownload = new Download();
                    mDownload.setDownloadIsShowRunningNotification(true);
                    mDownload.setDownloadUrl(softurl);
                    mDownload.setDownloadFileName("16mm");
                    mDownload.setDownloadNotification(this);
                    mDownload.setDownloadIsInstall(true);
                    mDownload.setDownloadIsErrorToast(true);
                    mDownload.setDownloadIsLimitSpeed(false);
                    mDownload.setDownloadType(2);
                    StorageModule.getInstance().addFileDownload(mDownload);
                    FoneUtil.showToast(this, "已经开始下载16mm应用");
                    cancelLoading();
                } else {
                    L.i(TAG, "情况未知");
                }

            } else {

                // Tracks the first-load state. "redirect/firstpay" sets both flags, and the next
                // URL routed here clears both. "request?" or "ebp_gp" sets only isFirstLoading,
                // and any other URL clears it.
                if (isFirstRedirect) {
                    // 第二次加载
                    isFirstRedirect = false;
                    isFirstLoading = false;
                } else if (url.contains("redirect/firstpay")) {
                    // 第一次加载
                    isFirstRedirect = true;
                    isFirstLoading = true;
                } else if (url.contains("request?") || url.contains("ebp_gp")) {
                    isFirstLoading = true;
                } else {
                    isFirstLoading = false;
                }

                // UnionPay URLs are never loaded into the WebView. gotoUPPay fetches a TN instead.
                if (url.contains("ebp_gp?")) {// 银联支付
                    gotoUPPay(url);
                } else {
                    // isSuccess holds only for success and result pages. "/payerror?" forces the
                    // failure state and sets isFirstRedirect, so the URL routed after it clears
                    // the first-load flags.
                    if (url.contains("/success?") || url.contains("/result?")) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                    if (url.contains("/payerror?")) {
                        isSuccess = false;
                        url_goback = true;
                        isPayError = true;
                        isFirstRedirect = true;
                        isFirstLoading = false;
                    } else {
                        isPayError = false;
                    }
                    loadUrl(url);
                }
            }
        }
    }

    private void loadingResultTip(String url) {
        L.i(TAG, "loadingResultTip isFirstQuery" + isFirstQuery);
        // Shows a toast when a query page finishes while isFirstQuery holds. Finishing any other
        // URL clears the flag.
        if (isFirstQuery && url.contains("/epayquery?")) {
            FoneUtil.showToast(getApplicationContext(), "正在等待支付结果");
        } else if (!url.contains("/epayquery?")) {
            isFirstQuery = false;
        }
    }

    private void loadUrl(final String url) {
        L.v(TAG, "loadingUrl:", url);
        // isNetOkWithToast shows a toast when the network is down. The load is posted 500 ms later
        // through mHandler. The runnable checks mWebView again because onDestroy sets it to null,
        // and onDestroy also removes pending callbacks.
        if (FoneUtil.isNetOkWithToast(mContext)) {
            if (mWebView != null) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mWebView != null) {
                            mWebView.loadUrl(url);
                        }
                    }
                }, 500);

            } else {
                L.i(TAG, "mWebView=null>>>loadurl error!");
            }
        } else {
            L.i(TAG, "无网络不加载页面");
        }
    }

    @Override
    protected void onDestroy() {
        L.v(TAG, "onDestroy", "start");
        // The receiver is unregistered only if it was set. The WebView is stopped and dropped.
        super.onDestroy();
        if (loginSuccessBr != null) {
            this.unregisterReceiver(loginSuccessBr);
            loginSuccessBr = null;
        }
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.clearView();
            mWebView = null;
        }

        if (mHandler != null) {
            // Clears pending loads and worker results on the shared static handler, so they are
            // not delivered after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }

        // Removes all cookies held by the app's WebView cookie store.
        CookieManager.getInstance().removeAllCookie();

        System.gc();
        L.v(TAG, "onDestroy", "end");
    }

    /**
     * Appended after the signature. It names the RSA scheme used by Rsa.sign in goToAliPay.
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    
    /**
     * Called when the Alipay result dialog closes. Only a successful payment leads to backFromPay.
     * After a failure the user stays on the page.
     */
    private class AlPayResltListenerImp implements PayResultDialog.AlPayResltListener {

		@Override
		public void onDismiss() {
			L.i(TAG, "is_ali_success" + pay_success);
			if (pay_success ) {
                backFromPay();
            }
		}
		
		
	}


    @Override
    public void onBackPressed() {
        // Before any Alipay route, back always goes to webviewGoBack. Afterwards, backFlage 0
        // becomes 1 so a pay thread that has not started skips PayTask, and 1 goes back normally.
        // -1, meaning PayTask is open, ignores back.
        if (!isAliFee) {
            webviewGoBack();
        } else if (backFlage >= 0) {
            if (isAliFee) {
                backFlage = 1;
            }
            webviewGoBack();
        } else {
            return;
        }
    }

    private void webviewGoBack() {
        L.i(TAG, "webviewGoBack isAliFee" + isAliFee);
        L.i(TAG, "webviewGoBack backFlag" + backFlage);
        isFirstQuery = false;
        L.i(TAG, "isSuccess", isSuccess);
        // A success page leads to backFromPay, and the method then continues with the history
        // logic while the fee state refreshes.
        if (isSuccess) {
            backFromPay();
        }
        isSuccess = false;
        // When url_goback is set, the WebView steps back one entry if it has a previous one. If
        // the previous URL is one of the ebp_cap, request, paytypes or bank pages, url_goback
        // stays true so later presses keep stepping. For example, a previous ".../paytypes..."
        // page keeps it true. If url_goback is set but there is no previous entry, nothing
        // happens.
        if (url_goback && mWebView != null) {
            if (mWebView.canGoBack()) {
                WebBackForwardList mWebBackForwardList = mWebView
                        .copyBackForwardList();
                if (mWebBackForwardList.getCurrentIndex() > 0) {
                    String bufflr = mWebBackForwardList.getItemAtIndex(
                            mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                    if (!bufflr.contains("ebp_cap") && !bufflr.contains("request")
                            && !bufflr.contains("paytypes")
                            && !bufflr.contains("bank")) {
                        mWebView.goBack();
                        url_goback = false;
                        isFirstLoading = false;

                    } else {
                        mWebView.goBack();
                        url_goback = true;
                        isFirstLoading = false;

                    }
                }

            }
        } else {
            backFromPay();
        }
    }

    private void getThirdPayVIP() {

        // Runs on a worker thread because the policy is fetched over the network. The result goes
        // to GET_THIRD_PAY_PAGE, and any exception hides the overlay through CANCELLODING.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String mVipProtocUrl;
                    mVipProtocUrl = PayEngine.getVIPProUrl(mContext);
                    mVipProtocUrl = PayEngine.formatFeeUrl(mContext, mPayFrom, mVipProtocUrl,
                            mclid);

                    StringBuffer buffer = new StringBuffer(mVipProtocUrl);

                    // Only non-empty extras are appended. For example, base U with vid "7" and no
                    // subscriber ID gives U&videoid=7&type=1.
                    if (!TextUtils.isEmpty(mvid)) {
                        buffer.append("&videoid=");
                        buffer.append(mvid);
                    }

                    if (!TextUtils.isEmpty(mcid)) {
                        buffer.append("&contentid=");
                        buffer.append(mcid);
                    }

                    if (!TextUtils.isEmpty(mccid)) {
                        buffer.append("&colid=");
                        buffer.append(mccid);
                    }
                    mVipProtocUrl = buffer.toString();

                    L.i(TAG, "格式化后url" + mVipProtocUrl);

                    TelephonyManager tm = (TelephonyManager) ApplicationManage.getGlobalContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String l_sim_id = tm.getSubscriberId();
                    // A null or empty subscriber ID from TelephonyManager adds "&type=1" to the
                    // request.
                    if (l_sim_id == null || l_sim_id.length() <= 0) {
                        mVipProtocUrl = mVipProtocUrl + "&type=1";
                    }
                    L.i(TAG, "无三方" + mVipProtocUrl);
                    VIPProtocBean vipProtocBean = PayEngine.getVIPPayProto(
                            mVipProtocUrl, null, 1);
                    if (vipProtocBean != null) {
                        sendMessage(GET_THIRD_PAY_PAGE, vipProtocBean);
                    } else {
                        FoneUtil.showToast(mContext, R.string.network_error);
                        L.i(TAG, "请求失败 ");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessage(CANCELLODING, null);
                }
            }
        }).start();
    }

    private void cancelLoading() {
        // Both overlay helpers are null-safe and only change visibility when it differs, so
        // repeated calls do nothing extra.
        if (mLoading != null) {
            if (mLoading.getVisibility() == View.VISIBLE) {
                mLoading.setVisibility(View.GONE);
            }
        }
    }

    private void loadingView() {
        if (mLoading != null) {
            if (mLoading.getVisibility() != View.VISIBLE) {
                mLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp arg0) {

    }

    // 银联支付
    private void gotoUPPay(final String url) {
        // The TN URL is made by replacing the first "ebp_gp?" with "upmp?" and the first "amount="
        // with "vcm=". For example, ".../ebp_gp?amount=100&x=1" becomes ".../upmp?vcm=100&x=1".
        // With no network, only the overlay is hidden.
        L.v(TAG, "gotoUPPay start url " + url);
        if (FoneUtil.isNetOkWithToast(mContext)) {

            // 获取TN
            final String tnUrl = url.replaceFirst("ebp_gp\\?", "upmp?").replaceFirst(
                    "amount=", "vcm=");
            L.v(TAG, "gotoUPPay tnUrl : " + tnUrl);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String tn = PayEngine.getUPPayTN(tnUrl);
                    // The TN, which may be null, is handed to the main thread, where an empty
                    // value becomes a toast.
                    mHandler.obtainMessage(GET_UP_PAY_TN_INFO, tn).sendToTarget();
                }
            }).start();
        } else {
            cancelLoading();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付控件返回字符串:成功、失败、取消
        if (requestCode == 50977) {
            // For this request code, RESULT_OK continues the flow. A VIP purchase leaves if the
            // user is already VIP and otherwise fetches the VIP page. A charge rebuilds and loads
            // the charge URL. RESULT_CANCELED closes the activity.
            if (resultCode == RESULT_OK) {

                if (mPayType == 1) {
                    if (UserInfoManager.isVip()) {
                        backFromPay();
                    } else {
                        getThirdPayVIP();
                    }
                } else if (mPayType == 2) {
                    mFeeUrl = PayEngine.getChargeProUrl(mContext);
                    mFeeUrl = PayEngine.formatFeeUrl(mContext, mPayFrom, mFeeUrl, mclid);
                    L.i(TAG, "获取充值策略url" + mFeeUrl);
                    loadUrl(mFeeUrl);
                }

            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else {
            // Any other request code is read as a payment-control result. Null data returns
            // without a dialog.
            if (data == null) {
                return;
            }

            String msg = "";
            String str = data.getExtras().getString("pay_result");
            // The "pay_result" extra is compared case-insensitively. Values other than success,
            // fail and cancel leave the dialog message empty.
            if (str.equalsIgnoreCase("success")) {
                msg = getString(R.string.pay_success);
                if (mPayType == PAY_FOR_VIP) {
                    UserInfoManager.saveVipType("1");
                    mFonePayManger.hasBuyNewVideo();
                    EventBus.getDefault().post(
                            new BillingMessage(1002));

                } else if (mPayType == PAY_FOR_PACKAGE) {

                    // 重新查询新视频接口
                    mFonePayManger.hasBuyNewVideo();
                    EventBus.getDefault().post(
                            new BillingMessage(1002));
                }
            } else if (str.equalsIgnoreCase("fail")) {
                msg = getString(R.string.pay_faild);
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = getString(R.string.pay_cacel);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.pay_result_title);
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton(R.string.pay_dialog_close,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            // onCancel runs both when the close button calls cancel and when back dismisses the
            // dialog. Only a success result then leads to backFromPay.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (str.equalsIgnoreCase("success")) {
                        backFromPay();
                    }
                    cancelLoading();
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from WeChat resumes this activity. The flag makes sure the overlay left up by
        // goWxPay is hidden only once.
        if (isWxPay) {
            isWxPay = false;
            cancelLoading();
        }
    }

}
