/*
 * Hosts a WebView that loads a page address passed in the launching Intent, under a title bar
 * whose left button closes the screen and whose right button opens a share popup. Page scripts
 * reach the app through a JavaScript object registered as "Fone". EventBus delivers ShareInfo and
 * Message events on the main thread, which open the share popup or start package and payment
 * flows. One lazily created ProgressDialog is shared by page loads and package-detail requests.
 * onDestroy undoes the setup: it unregisters from EventBus, logs the H5 exit when an entry was
 * logged, destroys the WebView and clears cookies.
 */
package com.evraren.player.online.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.main.SplashActivity;
import com.evraren.player.activity.pay.BuySingleGiveMoreActivity;
import com.evraren.player.activity.pay.PackageDetailActivity;
import com.evraren.player.activity.personal.HaveBuyVideoActivity;
import com.evraren.player.billing.impl.FonePayManager;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Configure;
import com.evraren.player.client.PackageDetailRst;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.entity.Download;
import com.evraren.player.sns.ISNSShareManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.bean.ShareInfo;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.FoneWebViewClient;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.StringUtil;
import com.evraren.player.util.WebViewAction;
import com.evraren.player.view.CustomAlertDialog;
import com.evraren.player.view.SelectSharePopwindow;

import de.greenrobot.event.EventBus;

/**
 * 通用网页
 */
public class WebActivity extends BaseActivity
{

    private static final String TAG = "WebActivity";

    private TextView mTitleTv;
    private Button mLeftBt;
    private Button mRightBt;
    private WebView mWebView;
    /**
     * Loading dialog shared by page loads and the package-detail request; it stays null until
     * createDialog first runs and is reused after that.
     */
    private ProgressDialog dialog;

    /**
     * Page address from the "url" extra; it is loaded into the WebView, checked for "share=0", and
     * turned into the shared video link.
     */
    private String url;
    /**
     * Title from the "name" extra; shown in the title bar and used as the share title and as the
     * suffix of the share text.
     */
    private String name;
    private String picurl;
    private View titleView;
    /**
     * Optional address from the "deurl" extra; when it is non-empty, starting an apk download
     * first requests it with "&flag=8" appended.
     */
    private String deurl;

    //是否从通知进入
    private boolean isFromNotication = false;
    //是否已记录H5页面入口
    private boolean isH5EnterLogged = false;
    private boolean hideShareButton;

    /**
     * Created once by whichever of showSharePopWindow or onEventMainThread(ShareInfo) runs first,
     * with that caller's height; every later call reuses it.
     */
    private SelectSharePopwindow mSelectSharePopwindow;

    /**
     * Created lazily and shared by both popup creation paths.
     */
    private MyShareStateListener mShareStateListener;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent in = getIntent();
        // Read again in finish() to decide whether to open SplashActivity.
        isFromNotication = in.getBooleanExtra("notice", false);

        url = in.getStringExtra("url");
        name = in.getStringExtra("name");
        deurl = in.getStringExtra("deurl");
        hideShareButton = in.getBooleanExtra("hide_share_button", false);
        String cid = in.getStringExtra("cid");
        // -1 is the default when the caller gave no source; it disables entry logging below.
        int comefrom = in.getIntExtra("comefrom", -1);

        L.v(TAG, "onCreate", " Reporter  cid : " + cid + " comefrom : " + comefrom);
        // Entry is logged only when both a cid and a source are present, and the flag set here
        // makes onDestroy log the exit only in that case.
        if (!TextUtils.isEmpty(cid) && comefrom != -1)
        {// 默认为 -1 时不记录
            // 记录H5 页面的入口
            Reporter.logH5Enter(cid, "", comefrom);
            isH5EnterLogged = true;
        }

        // Registration lets the onEventMainThread methods receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView()
    {
        // The title bar serves as the popup anchor, and its height goes into the popup size.
        titleView = findViewById(R.web.common_title);

        mTitleTv = (TextView) findViewById(R.id.common_left_title_tv);
        mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
        mRightBt = (Button) findViewById(R.id.common_title_right_bt);

        mRightBt.setVisibility(View.VISIBLE);
        mRightBt.setText("分享");

        mTitleTv.setVisibility(View.VISIBLE);
        mTitleTv.setText(name);

        mLeftBt.setOnClickListener(new BtnOnClicker());
        mRightBt.setOnClickListener(new BtnOnClicker());

        // Hidden when the caller asks for it or when the url contains the text share=0 anywhere; a
        // null url skips the contains check and leaves the button shown.
        if (hideShareButton || (url != null && url.contains("share=0")))
        {
            mRightBt.setVisibility(View.GONE);
        }

        mWebView = (WebView) findViewById(R.web.webview);
        // Fully transparent background, so the layout behind shows until the page paints.
        mWebView.setBackgroundColor(0x00000000);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new LoadingFoneWebViewClient());
        // The bridge works only because JavaScript is enabled above; pages call it under the name
        // "Fone".
        mWebView.addJavascriptInterface(new WebViewAction(this), "Fone");
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        //打开位置权限
        mWebView.getSettings().setGeolocationEnabled(true);
        //设置APP缓存
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Handles geolocation prompts, which depend on setGeolocationEnabled(true) above.
        mWebView.setWebChromeClient(new FoneWebChromeClient());
    }

    /**
     * Decides by the extension of the last path segment: apk files go into the app's download
     * queue, and anything else is handed to the system as a VIEW intent.
     */
    private class MyWebViewDownLoadListener implements DownloadListener
    {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
        {
            Log.i("onDownloadStart", "onDownloadStart " + url);
            String fileNameEnd = "";
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            Log.i("onDownloadStart", "fileName " + fileName);
            if (fileName != null)
            {
                // Extension after the last dot, lowercased, so "app.APK" gives "apk"; a query
                // string stays attached, so "app.apk?v=1" gives "apk?v=1" and takes the VIEW
                // branch.
                fileNameEnd = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
            }
            if (fileNameEnd.equals("apk"))
            {
                // On no network this shows its own toast and nothing is queued or requested.
                if (FoneUtil.isNetOkWithToast(WebActivity.this))
                {
                    if (!StringUtil.isEmpty(deurl))
                    {
                        // The response is ignored both ways; the download below starts without
                        // waiting for this request.
                        Request.getInstance().dl(deurl + "&flag=8", new Callback<Rst>()
                        {
                            @Override
                            public void onSuccess(Rst t)
                            {
                            }

                            @Override
                            public void onFailure(com.evraren.player.client.Error error)
                            {
                            }
                        });
                    }
                    Download download = new Download();
                    // The queued task shows a running notification, installs when complete, toasts
                    // on error and has no speed limit.
                    download.setDownloadIsShowRunningNotification(true);
                    download.setDownloadUrl(url);
                    download.setDownloadFileName(fileName);
                    download.setDownloadNotification(WebActivity.this);
                    download.setDownloadIsInstall(true);
                    download.setDownloadIsErrorToast(true);
                    download.setDownloadIsLimitSpeed(false);
                    download.setDownloadType(2);
                    // A result of 1 means the task was added and -1 means it is already queued;
                    // any other value shows nothing.
                    int result = StorageModule.getInstance().addFileDownload(download);
                    switch (result)
                    {
                        case 1:
                            FoneUtil.showToast(WebActivity.this, "已经开始下载" + fileName + "应用");
                            break;
                        case -1:
                            FoneUtil.showToast(WebActivity.this, "该任务已经在下载队列");
                            break;
                        default:
                            break;
                    }
                }
            } else
            {
                // Non-apk links open in whichever app handles ACTION_VIEW for the url.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        }
    }

    /**
     * Builds the loading dialog so that touches cannot cancel it and the back key dismisses it and
     * closes the whole screen; onKey returns true for every key, so all key events are consumed
     * while it shows.
     */
    private void createDialog()
    {
        dialog = new ProgressDialog(this, R.style.player_loading_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                    WebActivity.this.finish();
                }

                return true;
            }
        });
    }

    /**
     * Builds ShareInfo from the page title, string resources and the page url, then shows the
     * popup under the title bar.
     */
    private void showSharePopWindow(){
        ShareInfo info = new ShareInfo(5);
        String shareWordPrefix = getResources().getString(
                R.string.select_share_word_prefix);
        String shareAddress = getResources().getString(
                R.string.select_share_link_address);
        info.title = name;
        info.titleUrl = shareAddress;
        info.text = shareWordPrefix + name;
        // Video link comes from FoneUtil.getAbsoluteUrl with the configured endpoint and the page
        // url.
        info.videoUrl = FoneUtil.getAbsoluteUrl(Configure.getEndPoint(), null, url);
        info.imageUrl = picurl;
        info.site = "100tv";
        info.siteUrl = shareAddress;

        if (mShareStateListener == null)
        {
            mShareStateListener = new MyShareStateListener();
        }
        if (mSelectSharePopwindow == null)
        {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            // Height is the screen minus the title bar, the status bar (frame.top) and the video
            // surface dimension, e.g. 1920 - 144 - 72 - 600 = 1104 pixels.
            int popupHeight = ScreenUtil.getScreenHeightPix(this) -  titleView.getHeight() -frame.top - getResources().getDimensionPixelSize(R.dimen.video_detaile_surface_view_height);
            mSelectSharePopwindow = new SelectSharePopwindow(this, popupHeight, ScreenUtil.getScreenWidthPix(this), mShareStateListener);
        }

        mSelectSharePopwindow.show(titleView, info);
    }

    /**
     * Shares a ShareInfo posted on EventBus as-is; on first creation the popup gets half of the
     * space below the title bar, e.g. (1920 - 144 - 72) / 2 = 852 pixels.
     */
    public void onEventMainThread(final ShareInfo info){
        if (mSelectSharePopwindow == null)
        {
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            int popupHeight = (ScreenUtil.getScreenHeightPix(this) -  titleView.getHeight() -statusBarHeight)/2;
            if (mShareStateListener == null)
            {
                mShareStateListener = new MyShareStateListener();
            }
            mSelectSharePopwindow = new SelectSharePopwindow(this, popupHeight, ScreenUtil.getScreenWidthPix(this), mShareStateListener);
        }

        mSelectSharePopwindow.show(titleView, info);
    }

    /**
     * Only messages whose what is 12091 are handled, and only when the network check passes; arg1
     * picks the action and arg2 carries the package id.
     */
    public void onEventMainThread(final Message msg)
    {
        switch (msg.what)
        {
            case 12091:
                if (FoneUtil.isNetOkWithToast(this))
                {
                    switch (msg.arg1)
                    {
                        // Case 0 has no break, so cases 0 and 1 share the dialog and
                        // package-detail request, and msg.arg1 is checked again inside the
                        // callback to choose the page.
                        case 0://视频买单版

                        case 1://视频买多版
                            if (dialog == null)
                            {
                                createDialog();
                            }
                            dialog.show();
                            dialog.setContentView(R.layout.com_waiting_dialog);
                            Request.getInstance().packageDetail(msg.arg2, new Callback<PackageDetailRst>()
                            {
                                @Override
                                public void onSuccess(PackageDetailRst t)
                                {
                                    if (dialog != null && dialog.isShowing())
                                    {
                                        dialog.dismiss();
                                    }
                                    // A result of 0 is success; when ispayed is 1 the purchased
                                    // list opens, otherwise arg1 0 opens the package detail and
                                    // arg1 1 opens the buy-more page, both with arg2 as packageId.
                                    if (t != null && t.result == 0)
                                    {
                                        if (t.ispayed == 1)
                                        {
                                            //已经购买，进入已购列表页面
                                            Intent packageIntent = new Intent(WebActivity.this, HaveBuyVideoActivity.class);
                                            startActivity(packageIntent);
                                        } else
                                        {
                                            //买单版进入套餐详情页，否则进入买多版页面
                                            if (msg.arg1 == 0)
                                            {
                                                Intent packageIntent = new Intent(WebActivity.this, PackageDetailActivity.class);
                                                packageIntent.putExtra("packageId", msg.arg2);
                                                startActivity(packageIntent);
                                            } else
                                            {
                                                Intent packageIntent = new Intent(WebActivity.this, BuySingleGiveMoreActivity.class);
                                                packageIntent.putExtra("packageId", msg.arg2);
                                                startActivity(packageIntent);
                                            }

                                        }
                                    } else
                                    {
                                        // A non-zero result shows the server's error message; a
                                        // null response closes this screen.
                                        if (t != null)
                                        {
                                            FoneUtil.showToast(WebActivity.this, t.error.errormsg);

                                        } else
                                        {
                                            finish();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(com.evraren.player.client.Error error)
                                {
                                    // Network failure only dismisses the dialog and toasts,
                                    // leaving the page open.
                                    if (dialog != null && dialog.isShowing())
                                    {
                                        dialog.dismiss();
                                    }
                                    FoneUtil.showToast(WebActivity.this, R.string.package_loading_error);
                                }
                            });
                            break;
                        case 2:
                            // Payment starts directly with fixed arguments, without the dialog or
                            // a package request.
                            FonePayManager.getInstance().startPay(1,"4","8", "","","","");
                            break;
                    }
                }
                break;
        }

    }

    @Override
    public void finish()
    {
        // When opened from a notification with at most one activity in ActivityQueue,
        // SplashActivity is started before finishing, so closing this page opens another screen of
        // the app.
        if (isFromNotication == true && ActivityQueue.getSize() <= 1)
        {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered first, so no event arrives while the WebView is being torn down.
        EventBus.getDefault().unregister(this);
        if (isH5EnterLogged)
        {
            // 记录H5页面退出
            Reporter.logH5Exit();
        }
        if (mWebView != null)
        {
            // Loading stops, the cache including disk files is cleared, and the view is destroyed;
            // setting the field to null makes the null check in onBackPressed skip the WebView.
            mWebView.stopLoading();
            mWebView.clearCache(true);
            mWebView.clearView();
            mWebView.destroy();
            mWebView = null;
        }
        // Removes every cookie in the app's WebView cookie store, not only this page's.
        CookieManager.getInstance().removeAllCookie();
        super.onDestroy();
    }


    /**
     * Shows the loading dialog at each page start and dismisses it at page finish, while calling
     * super to keep FoneWebViewClient's behaviour.
     */
    private class LoadingFoneWebViewClient extends FoneWebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            if (dialog == null)
            {
                createDialog();
            }
            dialog.show();
            dialog.setContentView(R.layout.com_waiting_dialog);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed()
    {

        // Back walks the WebView history first and closes the screen only when no earlier page
        // remains.
        if (mWebView != null && mWebView.canGoBack())
        {
            mWebView.goBack();
        } else
        {
            finish();
        }
    }

    /**
     * Only a failed share shows a toast with the returned text; success, cancel and in-progress
     * states are just logged.
     */
    private class MyShareStateListener implements ISNSShareManager.ShareStateListener
    {
        @Override
        public void shareAction(int shareState, String info)
        {
            switch (shareState)
            {
                case SHARE_SUCCESS:
                    // 分享成功
                    L.v(TAG, "shareAction", "SHARE_SUCCESS");

                    break;

                case SHARE_FAILED:
                    // 分享失败
                    L.v(TAG, "shareAction", "SHARE_FAILED");
                    FoneUtil.showToast(mContext, info);
                    break;

                case SHARE_CANCEL:
                    L.v(TAG, "shareAction", "SHARE_CANCEL");
                    break;

                case SHARING:
                    L.v(TAG, "shareAction", "SHARING");
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onUserInfoComplete(SNSUserInfo userInfo)
        {

        }
    }

    /**
     * Each title button gets its own instance; the action is chosen by view id, and other ids do
     * nothing.
     */
    private class BtnOnClicker implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.common_title_left_bt:
                    finish();
                    break;
                case R.id.common_title_right_bt:
                    showSharePopWindow();
                    break;
            }
        }
    }

    private class FoneWebChromeClient extends WebChromeClient
    {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // The message names the host of the page currently loaded, taken from getHost.
            final CustomAlertDialog customAlertDialog = new CustomAlertDialog.Builder(WebActivity.this,
                    getString(R.string.dialog_title), getString(R.string.h5_get_geolocation_messgae, getHost()),
                    getString(R.string.dialog_cancel), getString(R.string.dialog_ok), new CustomAlertDialog.Builder.CustomDialogOnClickListener()
            {
                @Override
                public void onRight()
                {
                    // Allow with retain true, so the WebView keeps the grant for this origin;
                    // denial below is not retained, so the prompt can come back.
                    callback.invoke(origin, true, true);
                }

                @Override
                public void onLeft()
                {
                    callback.invoke(origin, false, false);
                }
            }).create();
            // The dialog cannot be cancelled, so the user must press a button and the callback is
            // always answered.
            customAlertDialog.setCancelable(false);
            customAlertDialog.setCanceledOnTouchOutside(false);
            customAlertDialog.show();
        }

        /**
         * 获得WebView当前地址的host
         *
         * @return 当前地址的host
         */
        private String getHost()
        {
            String url = mWebView.getUrl();
            if (url == null)
            {
                return "";
            }
            int schemeEnd = url.indexOf("://");
            if (schemeEnd != -1)
            {
                url = url.substring(schemeEnd + 3);
            }
            int hostEnd = url.indexOf("/");
            if (hostEnd != -1)
            {
                url = url.substring(0, hostEnd);
            }
            return url;
        }
    }
}
