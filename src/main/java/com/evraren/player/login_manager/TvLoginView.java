/*
 * Builds and drives a TV login screen used by remote control. It has a username and password form,
 * a login button and a row of four account icons, three of which start authorisation through
 * SNSManager. A manual focus index, moved in onKeyDown and applied by disPathFocusView, decides
 * which control gets D-pad focus, while onKeyNum and onKeyPwd move the text cursor by hand. Typing
 * in the username field schedules a delayed prefix match against the saved login names, and the
 * handler then shows or hides a list of at most five suggestions. A login submits an HTTP request
 * whose callbacks either save the user or toast the error code, then hide the loading form.
 */
package com.evraren.player.login_manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.FoneApplication;
import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.LoginUtil;
import com.evraren.player.util.UIUtil;

import java.util.ArrayList;

/**
 * The view is its own listener for clicks, HTTP results, username text changes, suggestion-list
 * clicks and selection, and keys on the two edit fields.
 */
public class TvLoginView extends LinearLayout implements View.OnClickListener, IHttpResponseListener, TextWatcher,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnKeyListener {

    private View mView;
    private InputMethodManager im;
    /**
     * Account type codes written to SnsSdkAccountInfo.type and passed to
     * SNSManager.processAuthSNS; LOCAL_100TV marks a username and password login.
     */
    public static final int LOCAL_100TV = 1;
    public static final int SINA_WEIBO = 2;
    public static final int TENCENT_WEIBO = 3;
    public static final int TENCENT_QQ = 4;

    private static final String TAG = "100tv";
    /**
     * Which control owns D-pad focus: 0 suggestion list, 1 editNum, 2 editPwd, 3 loginView, 4
     * localImage, 5 qqImage, 6 tencentImage, 7 sinaImage. disPathFocusView maps 1 to 7 onto views
     * and ignores 0.
     */
    private int focusIndex = 1;
    private View loginView;
    private TextView registerText;
    private EditText editNum;
    private EditText editPwd;
    private View sinaImage;
    private TextView sina;
    private View tencentImage;
    private TextView tencent;
    private View qqImage;
    private TextView qq;
    private View localImage;
    private TextView local;
    private ListView listView;
    private TextView loginText;
    private String textNum;
    private String textPwd;
    /**
     * True from beforeTextChanged until afterTextChanged; if matchRunable sees it, it stops and
     * empties its result.
     */
    private boolean isInterupt;
    /**
     * Suggestions from the last match, in reverse order of allNames because the scan runs from the
     * end; MatchAdapter shows at most the first five.
     */
    private ArrayList<String> matchNames = new ArrayList<String>();
    /**
     * Lets DPAD_RIGHT step along the icon row. DPAD_LEFT on the local icon clears it; focus gained
     * by loginView, localImage or either edit field sets it again.
     */
    private boolean canAdd = true;
    private BaseAdapter matchAdapter;
    private Context mContext;
    private int textSizeLogin = UIUtil.getTextHeight1080p(27);
    private int textSizeImg = UIUtil.getTextHeight1080p(30);
    private String name;
    public static String CODE;
    private boolean loadingShown;
    /**
     * Cursor position kept by hand for D-pad editing and shared by both fields; disPathFocusView
     * resets it to the end of the field it focuses.
     */
    private int numSelection = 0;
    /**
     * When true, afterTextChanged does not start a new match; beforeTextChanged clears it on every
     * edit.
     */
    private boolean itemClick;
    /**
     * Trimmed username text that matchRunable uses as the prefix.
     */
    private String keyString;
    /**
     * Gate for showing suggestions: true after an insertion, false after a pure deletion or
     * whenever the list is hidden.
     */
    private boolean onPop;
    /**
     * Loaded in initView from FoneUtility.getLoginNames; when null, no adapter is installed and
     * matchData schedules nothing.
     */
    public static String[] allNames;
    /**
     * Last highlighted suggestion row; DPAD_UP leaves the list only when this is 0.
     */
    private static int selectNum;

    public TvLoginView(Context context) {
        super(context);
        initView(context);
        this.addView(mView);
    }

    /**
     * Message codes: 0 runs the prefix match, 1 shows or hides the list from its result, 2 toasts
     * the String in obj. The no-argument Handler binds to the looper of the thread that constructs
     * the view. onDestory sets this to null, and the callbacks check for that.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Queues matchRunable on this handler, so the scan runs on the handler's
                    // thread after work already queued there.
                    post(matchRunable);
                    break;

                case 1:
                    // Show only when there are matches, the last edit was not a pure deletion and
                    // the username field still has focus; otherwise hide, which also clears onPop.
                    if(matchNames.size() > 0 && onPop && editNum.isFocused()) {
                        showPopwindow();
                    }
                    else {
                        hidePopwindow();
                    }
                    break;
                // 登陆报错信息
                case 2:
                    FoneUtility.show((String) msg.obj);
                    break;

            }
        }
    };
    /**
     *hint: 匹配字符串
     */
    Runnable matchRunable = new Runnable() {
        @Override
        public void run() {
            Thread.currentThread().setName("Match_Thread");
            // Rebuilds matchNames from scratch by walking allNames from last to first and keeping
            // each name that starts with keyString. For example, [a1, b2, a3] with key a gives
            // [a3, a1]. It then drops any queued match request and sends message 1 so the handler
            // shows or hides the list.
            matchNames.clear();

            synchronized (TvLoginView.this) {
                for (int i = allNames.length - 1; i >= 0; i--) {
                    if (isInterupt) {
                        matchNames.clear();
                        break;
                    }

                    if (allNames[i].startsWith(keyString)) {
                        matchNames.add(allNames[i]);
                        Log.e(TAG, "run()...i=" + i + "--name=" + allNames[i]);
                    }
                }

                // Drops a match request queued during this scan, so the result is not followed at
                // once by another scan.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(1);
            }
        }
    };

    public TvLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        this.addView(mView);
    }

    /**
     * Inflates the layout, sizes each control from design dimensions, wires every listener and
     * loads the saved names. The constructors call it before addView(mView), which needs mView to
     * be set.
     */
    public void initView(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.form_login_tv, null);
        im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        registerText = (TextView) mView.findViewById(R.id.register_title);
        registerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeImg);

        editNum = (EditText) mView.findViewById(R.id.et_Num);
        editPwd = (EditText) mView.findViewById(R.id.et_Pwd);
        editNum.setTextSize(textSizeLogin);
        editPwd.setTextSize(textSizeLogin);

        // Reuses the inflated params when present, so other layout attributes survive and only
        // width and height are overwritten.
        LinearLayout.LayoutParams editNumParams = (LinearLayout.LayoutParams) editNum.getLayoutParams();
        if (editNumParams == null) {
            editNumParams = new LinearLayout.LayoutParams(UIUtil.getDesignWidth(638), UIUtil.getDesignHeight(74));
        } else {
            editNumParams.width = UIUtil.getDesignWidth(638);
            editNumParams.height = UIUtil.getDesignHeight(74);
        }
        editNum.setLayoutParams(editNumParams);

        LinearLayout.LayoutParams editPwdParams = (LinearLayout.LayoutParams) editPwd.getLayoutParams();
        if (editPwdParams == null) {
            // The password box copies the username box's final size so the two line up.
            editPwdParams = new LinearLayout.LayoutParams(editNumParams.width, editNumParams.height);
        } else {
            editPwdParams.width = editNumParams.width;
            editPwdParams.height = editNumParams.height;
        }
        editPwdParams.topMargin = UIUtil.getDesignHeight(36);
        editPwd.setLayoutParams(editPwdParams);

        loginView = mView.findViewById(R.id.login_btn);
        loginView.setOnClickListener(this);
        LinearLayout.LayoutParams loginParams = (LinearLayout.LayoutParams) loginView.getLayoutParams();
        if (loginParams == null) {
            loginParams = new LinearLayout.LayoutParams(UIUtil.getDesignWidth(262), UIUtil.getDesignHeight(105));
        } else {
            loginParams.width = UIUtil.getDesignWidth(262);
            loginParams.height = UIUtil.getDesignHeight(105);
        }
        loginParams.topMargin = UIUtil.getDesignHeight(58);
        loginParams.bottomMargin = UIUtil.getDesignHeight(60);
        loginView.setLayoutParams(loginParams);
        // Gaining focus here turns DPAD_RIGHT stepping back on.
        loginView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    canAdd = true;
                }
            }
        });

        loginText = (TextView) mView.findViewById(R.id.login_text);
        loginText.setTextSize(UIUtil.getDesignHeight(36));

        listView = (ListView) mView.findViewById(R.id.popup_names);
        // The list lives in a FrameLayout; its top margin uses the same design value, 74, as the
        // username box height.
        FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        if (listParams == null) {
            listParams = new FrameLayout.LayoutParams(UIUtil.getDesignWidth(558), UIUtil.getDesignHeight(180));
        } else {
            listParams.width = UIUtil.getDesignWidth(558);
            listParams.height = UIUtil.getDesignHeight(180);
        }
        listParams.topMargin = UIUtil.getDesignHeight(74);
        listParams.leftMargin = UIUtil.getDesignHeight(40);
        listView.setLayoutParams(listParams);

        sinaImage = mView.findViewById(R.id.sina_icon);
        sinaImage.setOnClickListener(this);

        // One LayoutParams object is shared by all four icons, so a later change to it affects
        // every icon.
        LinearLayout.LayoutParams otherLogin = (LinearLayout.LayoutParams) sinaImage.getLayoutParams();
        if (otherLogin == null) {
            otherLogin = new LinearLayout.LayoutParams(UIUtil.getDesignWidth(241), UIUtil.getDesignHeight(268));
        } else {
            otherLogin.width = UIUtil.getDesignWidth(241);
            otherLogin.height = UIUtil.getDesignHeight(268);
        }
        otherLogin.leftMargin = UIUtil.getDesignWidth(23);
        otherLogin.rightMargin = UIUtil.getDesignWidth(23);
        sinaImage.setLayoutParams(otherLogin);

        sina = (TextView) mView.findViewById(R.id.sina_icon_text);
        sina.setTextSize(textSizeImg);

        tencentImage = mView.findViewById(R.id.tencent_icon);
        tencentImage.setOnClickListener(this);
        tencentImage.setLayoutParams(otherLogin);

        tencent = (TextView) mView.findViewById(R.id.tencent_icon_text);
        tencent.setTextSize(textSizeImg);

        qqImage = mView.findViewById(R.id.qq_icon);
        qqImage.setOnClickListener(this);
        qqImage.setLayoutParams(otherLogin);

        qq = (TextView) mView.findViewById(R.id.qq_icon_text);
        qq.setTextSize(textSizeImg);

        localImage = mView.findViewById(R.id.local_icon);
        localImage.setOnClickListener(this);
        localImage.setLayoutParams(otherLogin);

        local = (TextView) mView.findViewById(R.id.local_icon_text);
        local.setTextSize(textSizeImg);
        localImage.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    canAdd = true;
                }
            }
        });

        // Because the adapter is installed only here and matchData needs allNames too,
        // showPopwindow is reached only when matchAdapter exists.
        allNames = FoneUtility.getLoginNames();
        if(allNames != null && !allNames.equals("")) {
            this.matchAdapter = new MatchAdapter();
            listView.setAdapter(matchAdapter);
            listView.setSelector(R.drawable.list_selector_green);
            listView.setOnItemClickListener(this);
            listView.setOnItemSelectedListener(this);
        }

        editNum.setOnKeyListener(this);
        editNum.addTextChangedListener(this);
        editNum.setFocusable(true);
        // On focus the hint moves into the view's tag and the hint is cleared; on blur it is
        // restored from the tag. This needs focus to be gained before it is lost, since only a
        // gain sets the tag.
        editNum.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    String hint = editText.getHint().toString();
                    editText.setTag(hint);
                    editText.setHint("");
                    canAdd = true;
                }else{
                    editText.setHint(editText.getTag().toString());
                }

            }
        });
        // Starts with the username field focused, which matches the initial focusIndex of 1.
        editNum.requestFocus();
        editPwd.setOnKeyListener(this);
        editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (hasFocus) {
                    String hint = editText.getHint().toString();
                    editText.setTag(hint);
                    editText.setHint("");
                    canAdd = true;
                }else{
                    editText.setHint(editText.getTag().toString());
                }

            }
        });

        initImgSize();
    }

    /**
     * Gives the four icon images one shared square LayoutParams with a side of 140 design height,
     * plus a bottom padding of 30.
     */
    private void initImgSize(){
        View qqImg = mView.findViewById(R.id.qq_icon_img);
        LinearLayout.LayoutParams qqLP = (LinearLayout.LayoutParams) qqImg.getLayoutParams();
        qqLP.width = qqLP.height = UIUtil.getDesignHeight(140);

        View localImg = mView.findViewById(R.id.local_icon_img);
        View sinaImg = mView.findViewById(R.id.sina_icon_img);
        View tencentImg = mView.findViewById(R.id.tencent_icon_img);

        qqImg.setLayoutParams(qqLP);
        qqImg.setPadding(0, 0, 0, UIUtil.getDesignHeight(30));
        localImg.setLayoutParams(qqLP);
        localImg.setPadding(0, 0, 0, UIUtil.getDesignHeight(30));
        sinaImg.setLayoutParams(qqLP);
        sinaImg.setPadding(0, 0, 0, UIUtil.getDesignHeight(30));
        tencentImg.setLayoutParams(qqLP);
        tencentImg.setPadding(0, 0, 0, UIUtil.getDesignHeight(30));
    }

    /**
     * Checks in order: empty name, empty password, name format, password format. Only the first
     * failure is toasted, and true means every check passed; an empty name with a bad password
     * shows only the username toast.
     */
    public boolean verifyLogin(String userName, String password) {
        boolean verifyRes = true;

        Log.v("verifyLogin", "userName : " + userName);
        if (null == userName || userName.equals("")) {
            FoneTv.sendMessage(Event.REQ_TOAST, R.string.login_username);
            verifyRes = false;
        } else if (null == password || password.equals("")) {
            FoneTv.sendMessage(Event.REQ_TOAST, R.string.login_pwd);
            verifyRes = false;
        } else if (!LoginUtil.checkEmailAndMobile(userName)) {
            FoneTv.sendMessage(Event.REQ_TOAST, R.string.login_username_tip);
            verifyRes = false;
        } else if (!LoginUtil.checkPassword(password)) {
            FoneTv.sendMessage(Event.REQ_TOAST, R.string.login_pwd_tip);
            verifyRes = false;
        }

        return verifyRes;
    }

    @Override
    public void onClick(View v) {
        SNSManager snsManager = SNSManager.getInstance(mContext);
        switch (v.getId()) {
            // 登陆
            case R.id.login_btn:
                L.v(TAG, "onClick", " NUM : " + editNum.getText().toString());
                // Without a network no validation runs and nothing is submitted.
                if (!FoneUtility.isNetworkOK()) {
                    FoneTv.sendMessage(Event.REQ_TOAST, R.string.network_error);
                } else {
                    String userName = editNum.getText().toString();
                    String userPwd = editPwd.getText().toString();
                    if (verifyLogin(userName, userPwd)) {
                        if (im != null) {
                            im.hideSoftInputFromWindow(editPwd.getWindowToken(), 0);
                        }

                        // Credentials go into SnsSdkAccountInfo's static fields, typed
                        // LOCAL_100TV, before the request is submitted. The request uses key 100,
                        // with this view as the listener for onHttpResponse or
                        // onHttpResponseError.
                        SnsSdkAccountInfo.actName = userName;
                        SnsSdkAccountInfo.password = userPwd;
                        SnsSdkAccountInfo.type = LOCAL_100TV;

                        FoneTv.sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
                        // loadingShown marks that the loading form is showing, so Back in onKeyDown can
                        // hide it.
                        loadingShown = true;

                        HttpRequestThreadPool.submit(this, 100, 0);

                    }
                }
                break;
            // 授权登陆
            case R.id.sina_icon:
                // Each authorisation icon records its focus index so D-pad movement resumes from
                // it, then starts authorisation with a flag saying whether the account is already
                // authorised. The type is recorded only when the network check passes.
                focusIndex = 7;
                if (FoneUtility.isNetworkOK()) {
                    snsManager.processAuthSNS(SINA_WEIBO, snsManager.isSNSAuth(SINA_WEIBO));
                    SnsSdkAccountInfo.type = SINA_WEIBO;
                } else {
                    FoneTv.sendMessage(Event.REQ_TOAST, R.string.network_error);
                }
                break;
            case R.id.tencent_icon:
                focusIndex = 6;
                if (FoneUtility.isNetworkOK()) {
                    snsManager.processAuthSNS(TENCENT_WEIBO, snsManager.isSNSAuth(TENCENT_WEIBO));
                    SnsSdkAccountInfo.type = TENCENT_WEIBO;
                } else {
                    FoneTv.sendMessage(Event.REQ_TOAST, R.string.network_error);
                }
                break;
            case R.id.qq_icon:
                focusIndex = 5;
                if (FoneUtility.isNetworkOK()) {
                    snsManager.processAuthSNS(TENCENT_QQ, snsManager.isSNSAuth(TENCENT_QQ));
                    SnsSdkAccountInfo.type = TENCENT_QQ;
                } else {
                    FoneTv.sendMessage(Event.REQ_TOAST, R.string.network_error);
                }
                break;
            case R.id.local_icon:
                // The local icon only updates the focus index.
                focusIndex = 4;
                break;

        }
    }

    @Override
    public void onHttpResponse(Integer requestKey, Object... response) {
        // response[0] must be a User. A non-null accountNum means success; otherwise the failure
        // is reported by errorCode, which is also kept in the static CODE.
        User user = (User) response[0];
        CODE = user.errorCode;
        if (user.accountNum != null) {
            FoneUtility.saveUserInfo(user);
            // This check comes after saving, so after onDestory the user is still saved but the
            // form is left as it is.
            if (mHandler == null) {
                return;
            }
            // Hiding the loading form and clearing loadingShown is posted to run on the handler's
            // thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    FoneTv.sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
                    loadingShown = false;
                }
            });
            // Leaves the login form and asks the main form to select navigation item 4.
            FoneTv.sendMessage(Event.REQ_FORM_BACK);
            FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, 4);
            L.i(TAG, "TvLoginView-----onHttpResponse-----response" + response);

        } else if (mHandler == null) {
            return;
        } else {
            // With no error code, the loading form is hidden without a toast.
            if (CODE != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.obj = CODE;
                mHandler.sendMessage(msg);
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    FoneTv.sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
                    loadingShown = false;
                }
            });
        }
    }

    @Override
    public void onHttpResponseError(Integer requestKey, String errorCode, String errorMessage) {
        L.i(TAG, "onHttpResponseError()...requestKey = " + requestKey + "--errorCode=" + errorCode + "--errorMessage=" + errorMessage);
        if (mHandler == null) {
            return;
        }
        // Same path as a response without an account: toast errorCode through message 2, then hide
        // the loading form.
        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        msg.obj = errorCode;
        mHandler.sendMessage(msg);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                FoneTv.sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
                loadingShown = false;
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Moves focusIndex for D-pad keys and calls disPathFocusView to apply it. It returns true
     * (consumed) except for DPAD_LEFT on indexes 1 to 4, where false lets default handling run.
     * Example: with qqImage focused (5), UP jumps to 3, the login button, and DOWN from there
     * gives 4, the local icon.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        L.i(TAG, "onKeyDown()...keyCode=" + keyCode);
        boolean ret = true;

        // Back is consumed whether or not the loading form was shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            L.i(TAG, "flag ---- wait = " + loadingShown);
            if (loadingShown) {
                FoneTv.sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
                loadingShown = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (focusIndex > 3) {
                focusIndex = 3;
                disPathFocusView();
            } else if (focusIndex > 1) {
                focusIndex--;
                disPathFocusView();
            } else if (focusIndex == 0 && selectNum == 0) {
                focusIndex++;
            } else if (focusIndex == 1) {
                disPathFocusView();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // With suggestions visible, DOWN enters the list instead. Making editNum unfocusable
            // keeps focus off it until disPathFocusView or showPopwindow makes it focusable again.
            if (listView.getVisibility() == View.VISIBLE) {
                listView.requestFocus();
                focusIndex = 0;
                editNum.setFocusable(false);
            } else {
                // The index stops at 4, so DOWN from the form reaches the local icon but never
                // moves along the icon row.
                if (focusIndex < 4) {
                    focusIndex++;
                }
                disPathFocusView();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (focusIndex < 4) {
                ret = false;
            } else if (focusIndex == 4) {
                // On the leftmost icon, this blocks the next RIGHT from advancing until canAdd is
                // set again.
                canAdd = false;
                ret = false;
            } else if (focusIndex > 4) {
                focusIndex--;
                disPathFocusView();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // RIGHT only advances along the icon row (4 to 7); on form rows it just reapplies the
            // current focus, since disPathFocusView runs in every case.
            if (focusIndex < 7 && canAdd) {
                if (focusIndex > 3) {
                    focusIndex++;
                }

            }
            disPathFocusView();
        } else {

            L.i(TAG, "TvLoginView ---- onKeyDown---focusIndex = " + focusIndex);
        }

        return ret;

    }

    /**
     * The suggestion list counts as open whenever it is VISIBLE.
     */
    public boolean isPopupWindowShowing() {
        return listView.getVisibility() == VISIBLE;
    }

    /**
     * Cancels pending matches and drops the handler and runnable. Afterwards the text watcher and
     * HTTP callbacks return early because mHandler is null. Call it at most once, since a second
     * call would use the null handler.
     */
    public void onDestory() {
        mHandler.removeMessages(0);
        mHandler.removeCallbacks(matchRunable);
        mHandler = null;
        matchRunable = null;
        Log.e(TAG, "onDestroy()...");
    }

    /**
     *hint: 匹配数据
     */
    private void matchData(String matchStr) {
        // Debounces matching: each edit removes the pending request and queues a new one 1000 ms
        // out, so typing abc quickly runs a single scan for abc. The scan reads keyString.
        if (allNames != null) {
            Log.i(TAG, "matchData()...keyString=" + keyString);
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 1000);

        }

    }

    /**
     * Also clears onPop, so a queued show is refused until the next insertion sets it again.
     */
    private void hidePopwindow() {
        onPop = false;
        listView.clearFocus();
        listView.setVisibility(View.GONE);
    }

    /**
     * Refreshes the adapter from matchNames, then gives focus back to the username field so typing
     * can go on while the list is visible.
     */
    private void showPopwindow() {
        L.i(TAG, "showPopwindow()...");
        listView.setVisibility(View.VISIBLE);
        listView.clearFocus();
        matchAdapter.notifyDataSetChanged();
        mView.clearFocus();
        editNum.setFocusable(true);
        editNum.requestFocus();
    }

    /**
     *hint:文本改变前...
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Marks an edit in progress: a running scan must abort, the list may show again, and the
        // change counts as typed rather than chosen from the list.
        Log.i(TAG, "beforeTextChanged()...CharSequence= " + s + "--START=" + start + "--COUNT=" + count + "--AFTER=" + after);
        onPop = true;
        isInterupt = true;
        itemClick = false;
    }

    /**
     *hint: 文本改变过程中...
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i(TAG, "onTextChanged()...CharSequence= " + s + "--START=" + start + "--COUNT=" + count);
        // The cursor follows the edit: inserting at index start leaves it at start+1. For example,
        // typing at the end of ab gives start 2 and numSelection 3.
        numSelection = start + 1;
        // 文本删除时.
        if (count == 0) {
            onPop = false;
        } else {
            onPop = true;
        }
    }

    /**
     *hint: 文本改变后...
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed, so "  ab " matches on ab and whitespace-only text counts as empty.
        keyString = editNum.getText().toString().trim();
        Log.i(TAG, "afterTextChanged()...keyString=" + keyString);
        isInterupt = false;
        if (mHandler == null) {
            return;
        }
        // Empty text cancels a pending match and hides the list.
        if (TextUtils.isEmpty(keyString)) {
            mHandler.removeMessages(0);
            editNum.requestFocus();
            hidePopwindow();
        }
        // 通过list中的item设置给editNum时，防止因改变触发匹配新的数据源
        else if (!itemClick) {
            matchData(keyString);
        }
    }

    /**
     *hint: list的item点击事件...
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies the chosen name into the username field with the cursor at its end, closes the
        // list and moves to the password field, setting focusIndex to 2 for later D-pad moves.
        // Setting the text runs the text watcher again.
        L.i(TAG, "onItemClick --- View = " + view + " --- Position = " + position);
        name = matchNames.get(position);
        editNum.setText(name);
        editNum.setSelection(name.length());
        hidePopwindow();
        editPwd.requestFocus();
        focusIndex = 2;

    }

    /**
     * Applies focusIndex: each index from 1 to 7 makes its view focusable and requests focus. For
     * the two fields it also sets numSelection and the cursor to the trimmed text's length. Index
     * 0 and any other value do nothing, which leaves focus with the list.
     */
    public void disPathFocusView() {
        L.i(TAG, "disPathFocusView()...focusIndex=" + focusIndex);
        switch (focusIndex) {
            case 1:

                editNum.setFocusable(true);
                editNum.requestFocus();

                if (editNum != null && editNum.getText() != null) {
                    textNum = editNum.getText().toString().trim();
                    numSelection = textNum.length();
                    editNum.setSelection(numSelection);
                }
                break;
            case 2:
                editPwd.setFocusable(true);
                editPwd.requestFocus();
                if (editPwd != null && editPwd.getText() != null) {
                    textPwd = editPwd.getText().toString().trim();
                    numSelection = textPwd.length();
                    editPwd.setSelection(numSelection);
                }
                break;
            case 3:
                loginView.setFocusable(true);
                loginView.requestFocus();
                break;
            case 4:
                localImage.setFocusable(true);
                localImage.requestFocus();
                break;
            case 5:
                qqImage.setFocusable(true);
                qqImage.requestFocus();
                break;
            case 6:
                tencentImage.setFocusable(true);
                tencentImage.requestFocus();
                break;
            case 7:
                sinaImage.setFocusable(true);
                sinaImage.requestFocus();
                break;
            default:
                break;
        }
    }

    /**
     * Serves matchNames to the list as single-line black TextView rows with a fixed height of 57
     * pixels.
     */
    class MatchAdapter extends BaseAdapter {
        public AbsListView.LayoutParams lp;

        public MatchAdapter() {
            lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 57);
        }

        @Override
        public int getCount() {
            // Caps the rows at five: 8 matches give 5 rows, 3 matches give 3.
            return matchNames.size() <= 5 ? matchNames.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            return matchNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text;
            if (convertView == null) {
                // New rows are built with the application context and reused through convertView;
                // on reuse only the text changes.
                convertView = text = new TextView(FoneApplication.GetGlobalContext());
                text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                text.setSingleLine(true);
                text.setLayoutParams(lp);
                text.setTextSize(textSizeLogin);
                text.setTextColor(Color.BLACK);
            } else {
                text = (TextView) convertView;
            }

            // Writes the shared name field as a side effect; onItemClick reassigns it before
            // reading it.
            name = matchNames.get(position);
            text.setText(name);

            return convertView;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        L.i(TAG, "onItemSelected --- View = " + view + " --- Position = " + position);
        // Stored statically; onKeyDown reads it so UP leaves the list only from row 0.
        selectNum = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Keys on the edit fields go to onKeyNum or onKeyPwd, where false lets the key reach
        // default handling. Keys from other views go to LinearLayout's onKeyDown, not to this
        // class's override.
        return v == editNum ? onKeyNum(keyCode, event) : (v == editPwd ? onKeyPwd(keyCode, event) : super.onKeyDown(keyCode, event));

    }

    /**
     * With an empty password nothing is consumed. LEFT and RIGHT move numSelection within
     * 0..length on key down and consume both down and up events; for example, with abc and cursor
     * 3, LEFT gives 2 and RIGHT at 3 stays 3. UP puts the username cursor at the end of the last
     * stored textNum and returns false so focus still moves.
     */
    private boolean onKeyPwd(int keyCode, KeyEvent event) {
        boolean ret = false;
        textPwd = editPwd.getText().toString().trim();
        if (TextUtils.isEmpty(textPwd))
            return ret;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (numSelection > 0) {
                    numSelection--;
                }
                editPwd.setSelection(numSelection);
            }
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (numSelection < textPwd.length()) {
                    numSelection++;
                }
                editPwd.setSelection(numSelection);
            }
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (!TextUtils.isEmpty(textNum)) {
                numSelection = textNum.length();
                editNum.setSelection(numSelection);
            }

        }
        return ret;
    }

    /**
     * Mirrors onKeyPwd for the username field. DOWN puts the password cursor at the end of the
     * last stored textPwd and returns false, so the focus change still happens.
     */
    private boolean onKeyNum(int keyCode, KeyEvent event) {
        boolean ret = false;
        textNum = editNum.getText().toString().trim();
        if (TextUtils.isEmpty(textNum))
            return ret;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (numSelection > 0) {
                    numSelection--;
                }
                editNum.setSelection(numSelection);
            }

            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (numSelection < textNum.length()) {
                    numSelection++;
                }
                editNum.setSelection(numSelection);
            }
            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!TextUtils.isEmpty(textPwd)) {
                numSelection = textPwd.length();
                editPwd.setSelection(numSelection);
            }

        }
        return ret;
    }
}
