/*
 * Presents a login screen with three tab buttons, each swapping the single panel in container: a
 * TvLoginView, a QuickLogin image panel and a WeixinLogin QR-code panel. The QR flow is a loop.
 * setTime submits request key 11, onHttpResponse stores the WebSocket URL, code text and host and
 * posts what-code 2, and mHandler then draws the code and opens an AmayaWSClient that reports back
 * through the same handler. A one-second TimerTask posts what-code 1 to count recLen down and, at
 * zero, calls setTime again. Key events move between the TvLoginView and the tab buttons through
 * the onKeyDown and toRight flags, and onPop closes the socket and cancels the timer.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.http.AmayaWSClient;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.login_manager.TvLoginView;
import com.evraren.player.login_manager.User;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;
import com.evraren.player.view.AmayaCodeView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * <p>
 * 简要描述： 用户登录界面
 * </p>
 */
@FormT(parent = FormContext.class, type = FormType.ONLY_TOP, title = R.string.form_title_set_login)
public class FormUser extends Form implements View.OnClickListener,
		IHttpResponseListener {

	private static final String TAG = "FormUser";

	private View mView;
	/**
	 * Set to the latest instance in onCreate; static, so it can be reached without a reference to
	 * the form.
	 */
	public static FormUser mInstance;
	/**
	 * 1, 2 or 3 for the TV, quick and WeChat tabs; onKeyDown keeps it in that range and
	 * disPathFocusView focuses the matching button.
	 */
	private int currentIndex = 1;// 获取当前焦点位置

	private RelativeLayout container;

	private TvLoginView tvLogin;
	private QuickLogin quick;
	private WeixinLogin weixin;
	private Button focusTv;
	private Button focusQuick;
	private Button focusWeixin;
	private View weixinLogin;
	private View quickLogin;
	private AmayaCodeView code;
	private TextView codeText;// 指定区域显示文本
	private TextView codeFailedText;// 二维码获取失败提示信息
	private View codeTextBg;// 二维码区域背景
	private View codeFailedBg;// 二维码获取失败背景区域
	private TextView timerText;// 倒计时区域文本
	private ImageView weixinString;// 二维码说明

	private float bottonTextSize = UIUtil.getTextHeight1080p(36);
	/**
	 * Seconds left before the QR code is refreshed; setTime resets it to 600 and each what-code 1
	 * tick lowers it by one.
	 */
	private int recLen;

	/**
	 * Set by the key-11 callbacks just before what-code 2 is sent, so the handler can choose
	 * between drawing the code and showing the failure area.
	 */
	private Boolean codeVisible = false;// 二维码是否加载成功
	/**
	 * True from onPop until the next onPush; a QR result handled while popped still draws the code
	 * but opens no socket.
	 */
	private boolean mPopped = false;
	private AmayaWSClient wsClient;
	private TimerTask task;
	private String wsUrl;
	private String shost;
	/**
	 * Holds the errorCode of the last key-100 login response, kept static.
	 */
	public static String CODE;
	private String textCode;
	private String fromMsg;

	/**
	 * Divides pixels by the display's scaledDensity; for example, 36 px at a scaledDensity of 2.0
	 * gives 18 sp.
	 */
	public static float pixelsToSp(Context context, Float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return pxValue / fontScale;
	}

	@Override
	public void onClick(View v) {
		// Each case records the tab index and replaces the container's only child with that tab's
		// panel. The chosen button gets the highlight text color and pressed background, and the
		// other two get the plain ones.
		switch (v.getId()) {
		case R.id.form_tv:
			currentIndex = 1;
			container.removeAllViewsInLayout();
			container.addView(tvLogin);
			focusTv.setTextColor(0xff77dcbf);
			focusQuick.setTextColor(0xffd3def9);
			focusWeixin.setTextColor(0xffd3def9);
			focusTv.requestFocus();
			focusTv.setBackgroundResource(R.drawable.form_set_btn_pressed);
			focusQuick.setBackgroundResource(R.drawable.form_set_btn_unpressed);
			focusWeixin.setBackgroundResource(R.drawable.form_set_btn_unpressed);
			break;

		case R.id.form_quick:
			currentIndex = 2;
			container.removeAllViewsInLayout();
			container.addView(quick);
			focusTv.setTextColor(0xffd3def9);
			focusQuick.setTextColor(0xff77dcbf);
			focusWeixin.setTextColor(0xffd3def9);
			focusTv.setBackgroundResource(R.drawable.form_set_btn_unpressed);
			focusQuick.setBackgroundResource(R.drawable.form_set_btn_pressed);
			focusWeixin.setBackgroundResource(R.drawable.form_set_btn_unpressed);

			break;

		case R.id.form_weixin:
			currentIndex = 3;
			container.removeAllViewsInLayout();
			container.addView(weixin);
			focusTv.setTextColor(0xffd3def9);
			focusQuick.setTextColor(0xffd3def9);
			focusWeixin.setTextColor(0xff77dcbf);
			focusTv.setBackgroundResource(R.drawable.form_set_btn_unpressed);
			focusQuick.setBackgroundResource(R.drawable.form_set_btn_unpressed);
			focusWeixin.setBackgroundResource(R.drawable.form_set_btn_pressed);
			// Choosing the WeChat tab only warns when offline; it sends no new QR request.
			if (!FoneUtility.isNetworkOK()) {
				FoneTv.sendMessage(Event.REQ_TOAST, R.string.network_error);
			}
			break;

		}
	}

	@Override
	public void onCreate(Context context, Object value) {
		// Only a String argument is kept; the value "back" makes the back key return to user info
		// instead of just closing the form.
		if (value != null && value instanceof String) {
			fromMsg = (String) value;
		}
		mView = LayoutInflater.from(context).inflate(R.layout.form_login_main,
				null);
		focusTv = (Button) mView.findViewById(R.id.form_tv);
		focusTv.setOnClickListener(this);
		// One LayoutParams object is given to all three buttons, so changing it later resizes all
		// of them.
		LinearLayout.LayoutParams threeButton = (LinearLayout.LayoutParams) focusTv
				.getLayoutParams();
		if (threeButton == null) {
			threeButton = new LinearLayout.LayoutParams(
					UIUtil.getDesignWidth(324), UIUtil.getDesignHeight(144));
		} else {
			threeButton.width = UIUtil.getDesignWidth(324);
			threeButton.height = UIUtil.getDesignHeight(144);
		}

		focusTv.setLayoutParams(threeButton);
		focusQuick = (Button) mView.findViewById(R.id.form_quick);
		focusQuick.setOnClickListener(this);
		focusQuick.setLayoutParams(threeButton);
		focusWeixin = (Button) mView.findViewById(R.id.form_weixin);
		focusWeixin.setOnClickListener(this);
		focusWeixin.setLayoutParams(threeButton);

		focusTv.setTextSize(bottonTextSize);
		focusQuick.setTextSize(bottonTextSize);
		focusWeixin.setTextSize(bottonTextSize);

		container = (RelativeLayout) mView
				.findViewById(R.id.form_login_main_container);

		LinearLayout.LayoutParams contian = (LinearLayout.LayoutParams) mView
				.findViewById(R.id.form_login_list).getLayoutParams();
		contian.width = UIUtil.getDesignWidth(400);
		contian.topMargin = UIUtil.getDesignHeight(10);

		mView.findViewById(R.id.form_login_list).setLayoutParams(contian);

		tvLogin = new TvLoginView(mView.getContext());
		quick = new QuickLogin(mView.getContext());
		// Constructing WeixinLogin starts the countdown and the first QR request, so both begin in
		// onCreate even though the TV tab is shown first.
		weixin = new WeixinLogin(mView.getContext());
		container.addView(tvLogin);
		mInstance = this;
	}

	@Override
	public View getView() {
		return mView;
	}

	public void onPush() {
		super.onPush();
		mPopped = false;
		// Each time the form is shown, focus goes to the button at currentIndex.
		tvLogin.disPathFocusView();
	}

	@Override
	public void onPop() {
		super.onPop();
		mPopped = true;
		// Closing and dropping the client ends QR login. java.util.Timer.cancel is final, so this
		// instance's countdown does not restart after a later onPush.
		if (wsClient != null) {
			wsClient.close();
		}
		wsClient = null;
		timer.cancel();

	}

	public void onDestory() {
		super.onDestory();
		tvLogin.onDestory();
	}

	@Override
	public Object onMessage(Event event, Object value) {
		switch (event) {
		case REQ_LOGIN_SUCCESS:
			long mCurrentId = Thread.currentThread().getId();
			L.i(TAG, "onMessage()...current name:" + mCurrentId);
			break;
		case REQ_REMOTE_LOGIN_REFRESHUI:
			FoneTv.sendMessage(Event.REQ_FORM_BACK);
			FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, 4);
			break;
		}
		return null;
	}

	/**
	 * True while keys go to the TvLoginView panel; false once that panel gives focus back, after
	 * which onKeyDown moves between the tab buttons.
	 */
	private boolean onKeyDown = true;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		L.i(TAG, "onKeyUp()...FormUser-->keyCode=" + keyCode);
		// While both flags are set, each key release is replayed to tvLogin.onKeyDown. When that
		// returns false, focus jumps to the current tab button and toRight is cleared, so later
		// releases are ignored until DPAD_RIGHT sets both flags again.
		if (onKeyDown && toRight) {
			onKeyDown = tvLogin.onKeyDown(keyCode, event);

			if (!onKeyDown) {
				disPathFocusView();
				toRight = false;
			}

		}

		return true;
	}

	private boolean toRight = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.i(TAG, "onKeyDown()...FormUser-->keyCode=" + keyCode);
		boolean consume = true;
		// Back and Escape are consumed in every focus state.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
			if (TextUtils.isEmpty(fromMsg) == false && "back".equals(fromMsg)) {
				sendMessage(Event.REQ_RETURN_USERINFO, null);
			} else {
				sendMessage(Event.REQ_FORM_BACK, null);
			}

		} else if (onKeyDown) {
			L.i(TAG, "onKeyDown()....onKeyDown = " + onKeyDown);

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// Kept within 1..3, so for example DPAD_DOWN at 3 stays at 3; only focus moves, and
			// the panel changes only when a button is clicked.
			if (currentIndex > 1) {
				currentIndex--;
				disPathFocusView();
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (currentIndex < 3) {
				currentIndex++;
				disPathFocusView();
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// 左键不做处理，但消费该事件
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Hands key handling back to tvLogin through onKeyUp.
			onKeyDown = true;
			toRight = true;

		} else {
			// Only keys matched by no branch above are reported as not consumed.
			consume = false;
		}
		return consume;
	}

	@Override
	public void onHttpResponse(Integer requestKey, Object... response) {
		// Key 100 is the login result. A non-null accountNum saves the user, hides the loading
		// form through mHandler and leaves for navigation item 4. One of the listed codes shows
		// that code through what-code 4, and any other code only updates CODE.
		if (requestKey == 100) {
			User user = (User) response[0];
			CODE = user.errorCode;
			if (user.accountNum != null) {
				FoneUtility.saveUserInfo(user);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						FoneTv.sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
					}
				});
				FoneTv.sendMessage(Event.REQ_FORM_BACK);
				FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, 4);
				L.i(TAG,
						"FormUser-----onHttpResponse-----" + "response"
								+ response);

			} else if (CODE.equals("102") || CODE.equals("104")
					|| CODE.equals("105") || CODE.equals("555")
					|| CODE.equals("500") || CODE.equals("404")) {
				Message msg = mHandler.obtainMessage();
				msg.what = 4;
				msg.obj = CODE;
				mHandler.sendMessage(msg);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						FoneTv.sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
					}
				});
			}

		} else if (requestKey == 11) {
			// 获取到二维码链接
			wsUrl = (String) response[0];
			textCode = (String) response[1];
			shost = (String) response[2];

			L.i(TAG, "onHttpResponse()...requestKey=" + requestKey
					+ "---code =" + code + "--wsUrl="
					+ wsUrl + "--shost=" + shost);
			codeVisible = true;
			// What-code 2 does the view work and opens the socket on the handler's thread.
			mHandler.sendEmptyMessage(2);

		}
	}

	@Override
	public void onHttpResponseError(Integer requestKey, String errorCode,
			String errorMessage) {
		L.i(TAG, "onHttpResponseError()...requestKey = " + requestKey
				+ "--errorCode=" + errorCode + "--errorMessage="
				+ errorMessage);
		// Every error, whatever its key, shows its code through what-code 4 and marks the QR code
		// as not loaded.
		Message msg = mHandler.obtainMessage();
		msg.what = 4;
		msg.obj = errorCode;
		mHandler.sendMessage(msg);

		codeVisible = false;

		if (requestKey == 11) {
			L.i(TAG, "onHttpResponseError()...requestKey = " + requestKey
					+ "--errorCode=" + errorCode);
			// Only a failed QR request redraws the WeChat panel, showing the failure area and
			// hiding the code and the timer.
			mHandler.sendEmptyMessage(2);

		}

	}

	/**
	 * Case 1 is the countdown tick, 2 applies a QR result and 4 shows an error code. Case 3 is not
	 * sent from this class, but mHandler is handed to AmayaWSClient; the case acts as a finished
	 * WeChat login: toast, close the form, select item 4 and close the socket.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The text is set before the zero check, so for example 600 shows "10:00" and 0
				// shows "0:00" once. On the next tick the timer is hidden and setTime restarts at
				// 600; it stays hidden until a successful what-code 2.
				timerText.setText(getTime(recLen) + "内有效");
				if (recLen < 1) {
					timerText.setVisibility(View.GONE);
					setTime();
					break;
				}
				recLen--;
				break;
			case 2:
				L.i(TAG, "WEIXIN --- recive");
				if (codeVisible) {
					if (!mPopped) {
						// Skipped while popped so no socket is opened for a closed form; the code
						// is still drawn.
						testWSLogin(wsUrl);
					}
					code.setCode(textCode);
					code.setVisibility(View.VISIBLE);
					timerText.setVisibility(View.VISIBLE);
					codeFailedBg.setVisibility(View.GONE);
				} else {
					codeFailedBg.setVisibility(View.VISIBLE);
					code.setVisibility(View.GONE);
					timerText.setVisibility(View.GONE);
				}
				break;
			case 3:
				FoneTv.sendMessage(Event.REQ_TOAST, R.string.login_weixin);
				FoneTv.sendMessage(Event.REQ_FORM_BACK);
				FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, 4);
				wsClient.close();
				break;
			case 4:
				FoneUtility.show((String) msg.obj);
				break;
			}

		}
	};

	private void testWSLogin(String wsUrl) {
		// Any earlier client is closed first, so this method leaves one client per form.
		if (this.wsClient != null) {
			wsClient.close();
		}
		this.wsClient = new AmayaWSClient(mHandler, wsUrl, shost);
		wsClient.run();
	}

	/**
	 * Initialized with the instance, before onCreate, so WeixinLogin can schedule on it.
	 */
	Timer timer = new Timer();

	/**
	 * 重置二维码倒计时并重新请求二维码
	 */
	private void setTime() {
		// 600 seconds gives a ten-minute validity as shown by getTime.
		recLen = 600;
		// When offline only a toast is shown; the countdown still restarts from 600 and retries at
		// the next zero.
		if (FoneUtility.isNetworkOK()) {
			HttpRequestThreadPool.submit(this, 11, 0);
		} else {
			FoneTv.sendMessage(Event.REQ_TOAST, R.string.network_error);
		}
	}

	private String getTime(int total) {
		// Splits seconds into minutes and zero-padded seconds: 125 gives "2:05" and 600 gives
		// "10:00"; minutes are not padded.
		int min = total / 60;
		int second = total - 60 * min;
		return min + ":" + (second > 9 ? second : "0" + second);
	}

	public void disPathFocusView() {
		// An index outside 1..3 changes no focus.
		switch (currentIndex) {
		case 1:
			focusTv.setFocusable(true);
			focusTv.requestFocus();
			break;
		case 2:
			focusQuick.setFocusable(true);
			focusQuick.requestFocus();
			break;
		case 3:
			focusWeixin.setFocusable(true);
			focusWeixin.requestFocus();
			break;
		}
	}

	/**
	 * 
	 * <p>
	 * 简要描述：微信登录
	 * </p>
	 */
	public class WeixinLogin extends LinearLayout {

		/**
		 * Fills the outer form's QR fields that mHandler cases 1 and 2 read, and only then
		 * schedules the tick and sends the first QR request, so those fields are set before any
		 * such message is handled.
		 */
		public WeixinLogin(Context context) {
			super(context);
			weixinLogin = LayoutInflater.from(context).inflate(
					R.layout.form_login_weixin, null);
			code = (AmayaCodeView) weixinLogin.findViewById(R.id.weixin_code);

			codeFailedBg = weixinLogin.findViewById(R.id.weixin_failed);
			LinearLayout.LayoutParams lpCode = (LinearLayout.LayoutParams) codeFailedBg
					.getLayoutParams();
			lpCode.width = UIUtil.getDesignWidth(300);
			lpCode.height = UIUtil.getDesignHeight(70);
			codeFailedBg.setLayoutParams(lpCode);

			codeFailedText = (TextView) weixinLogin
					.findViewById(R.id.weixin_failed_text);
			codeFailedText.setTextSize(bottonTextSize);

			codeTextBg = weixinLogin.findViewById(R.id.weixin_text_bg);
			LinearLayout.LayoutParams lp = (LayoutParams) codeTextBg
					.getLayoutParams();
			lp.width = UIUtil.getDesignWidth(160);
			lp.height = UIUtil.getDesignHeight(70);
			lp.rightMargin = UIUtil.getDesignWidth(80);
			codeTextBg.setLayoutParams(lp);
			codeText = (TextView) weixinLogin.findViewById(R.id.weixin_text);
			codeText.setTextSize(bottonTextSize);
			timerText = (TextView) weixinLogin.findViewById(R.id.login_timer);
			timerText.setTextSize(bottonTextSize);

			weixinString = (ImageView) weixinLogin
					.findViewById(R.id.weixin_explain);

			LinearLayout.LayoutParams lp1 = (LayoutParams) weixinString
					.getLayoutParams();
			lp1.width = UIUtil.getDesignWidth(1170);
			lp1.height = UIUtil.getDesignHeight(500);
			lp1.topMargin = UIUtil.getDesignHeight(50);
			lp1.leftMargin = UIUtil.getDesignWidth(80);

			weixinString.setLayoutParams(lp1);

			task = new TimerTask() {

				@Override
				public void run() {

					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);

				}
			};
			// The TimerTask runs on the Timer's own thread, so it only posts what-code 1 and
			// leaves view changes to mHandler.
			timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
			setTime();

			addView(weixinLogin);

		}
	}

	/**
	 * 
	 * <p>
	 * 简要描述：快捷登录
	 * </p>
	 */
	public class QuickLogin extends LinearLayout {

		/**
		 * Shows one image sized through UIUtil design dimensions; this panel handles no input.
		 */
		public QuickLogin(Context context) {
			super(context);
			quickLogin = LayoutInflater.from(context).inflate(
					R.layout.form_login_quick, null);

			LinearLayout.LayoutParams img = (LinearLayout.LayoutParams) quickLogin
					.findViewById(R.id.login_quick_img).getLayoutParams();
			img.width = UIUtil.getDesignWidth(1114);
			img.height = UIUtil.getDesignHeight(710);
			quickLogin.findViewById(R.id.login_quick_img).setLayoutParams(img);

			addView(quickLogin);
		}
	}
}
