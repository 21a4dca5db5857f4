/*
 * Form that shows the signed-in user's nickname, account and avatar, with a button that asks to
 * return to login. onCreate sizes the views and, when the network is up, submits user-info request
 * 100 and shows a loading indicator. The HTTP callbacks save the result and post to mHandler,
 * which hides the indicator and then either fills the views through userInfo or shows an error
 * toast. The avatar then loads through the image loader and comes back to mHandler to be framed by
 * createImg. loadingShown ties the indicator to the back key.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.login_manager.SnsSdkAccountInfo;
import com.evraren.player.login_manager.User;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 用户信息
 * 
 * 
 */
@FormT(parent = FormContext.class, title = R.string.form_title_set_userInfo, type = FormType.ONLY_TOP)
public class UserInfo extends Form implements View.OnClickListener,
		ImageLoadingListener, IHttpResponseListener {
	private static final String TAG = "UserInfo";

	private View mView;

	private ImageView img;
	private TextView  name;
	private TextView  account;
	private TextView  sign;
	private Button button;
	// 加载圆圈
	private boolean loadingShown;
    // font size
    private int userInfoSize = UIUtil.getTextHeight1080p(48);
    /**
     * Container of the text fields; userInfo makes it visible once data arrives.
     */
    private View userInfo;
	/**
	 * Only the exit button registers this listener, so any click here asks the app to go back to
	 * login.
	 */
	@Override
	public void onClick(View v) {
			sendMessage(Event.REQ_RETURN_LOGIN, "back");
	}

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(
				R.layout.form_user_info, null);

		SnsSdkAccountInfo.type = 7;
		// The frame bitmap's own pixel size, run through design scaling, sets the size of the
		// framed avatar that createImg builds.
		headerBGImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.space_attention_head_frame);
		headerWidth = UIUtil.getDesignWidth(headerBGImg.getWidth()) ;
		headerHeight = UIUtil.getDesignHeight(headerBGImg.getHeight());
		img = (ImageView) mView.findViewById(R.id.head_pic);
        ViewGroup.LayoutParams headerimgLP = img.getLayoutParams();
        // The avatar view is square, 232 design units, but never under 150 px; a scale that gives
        // 120, for example, is raised to 150.
        int H = UIUtil.getDesignHeight(232);
        if (H < 150){
            H = 150;
        }
        if (headerimgLP == null) {
            headerimgLP = new RelativeLayout.LayoutParams(H, H);
        } else {
            headerimgLP.height = H;
            headerimgLP.width = H;		
        }
        
        img.setLayoutParams(headerimgLP);
		
        L.i(TAG, "showTitleOrGuideView()...headerWidth=" + H);
        
		// The exit button takes initial focus so remote keys start on it.
		button = (Button) mView.findViewById(R.id.exit_user);
		button.requestFocus();
		button.setOnClickListener(this);
		LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams)button.getLayoutParams();
		// The button is sized 310 by 136 design units with 130 above it; the cast needs the
		// button's parent to be a LinearLayout.
		if (btnParams == null){
		    btnParams = new LinearLayout.LayoutParams(UIUtil.getDesignWidth(310),
		            UIUtil.getDesignHeight(136));
		} else{
		    btnParams.width = UIUtil.getDesignWidth(310);
		    btnParams.height =  UIUtil.getDesignHeight(136);
		}
		btnParams.topMargin = UIUtil.getDesignHeight(130) ;
		
		button.setTextSize(UIUtil.getTextHeight1080p(36));
		button.setLayoutParams(btnParams);
		
		userInfo = mView.findViewById(R.id.user_info);
		name  = (TextView) mView.findViewById(R.id.name);
		name.setTextSize(userInfoSize);
		
		account = (TextView) mView.findViewById(R.id.account);
		account.setTextSize(userInfoSize);
		
		sign = (TextView) mView.findViewById(R.id.sign);
		sign.setTextSize(userInfoSize);
		
		// Request key 100 is the user-info request. loadingShown records that the loading indicator is
		// showing, so the back key hides it before leaving.
		if (FoneUtility.isNetworkOK()) {
			// 请求数据
			HttpRequestThreadPool.submit(this, 100, 0);
			// The indicator is shown after the submit. Without network nothing is requested and
			// only a toast appears, so the fields stay unfilled.
			sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
			loadingShown = true;
		} else {
			FoneTv.sendMessage(Event.REQ_TOAST, R.string.network_error);
		}

	}

	@Override
	public View getView() {
		return mView;
	}

	/**
	 * Runs from mHandler after a successful response and reads the saved user through FoneUtility.
	 * The account text is a provider label for qq, sina, tencent and weixin, the user id for
	 * 100tv, and a generic label otherwise; getType must not be null. The sign line shows only its
	 * label.
	 */
	private void userInfo() {
		L.i(TAG, "UserInfo() --- NickName = " + FoneUtility.getNickName());
		L.i(TAG, "UserInfo() --- account = " + FoneUtility.getUser());
		L.i(TAG, "UserInfo() --- Type = " + FoneUtility.getType());
		userInfo.setVisibility(View.VISIBLE);
		String accountName = (String) mView.getContext().getResources().getText(R.string.form_user_other);
		if (FoneUtility.getType().equals("qq")) {
			accountName = (String) mView.getContext().getResources().getText(R.string.form_user_qq);
		} else if (FoneUtility.getType().equals("sina")) {
			accountName = (String) mView.getContext().getResources().getText(R.string.form_user_sina);
		}else if (FoneUtility.getType().equals("tencent")) {
			accountName = (String) mView.getContext().getResources().getText(R.string.form_user_tencent);
		}else if (FoneUtility.getType().equals("weixin")) {
            accountName = (String) mView.getContext().getResources().getText(R.string.form_user_weixin);
        }else if (FoneUtility.getType().equals("100tv")) {
		    accountName = FoneUtility.getUser();
		}
		account.setText(mView.getContext().getResources().getText(R.string.form_user_account)
				+ " : " + accountName);
		name.setText(mView.getContext().getResources().getText(R.string.form_user_nickname)
				+ " : " + FoneUtility.getNickName());
		sign.setText(mView.getContext().getResources().getText(R.string.form_user_sign)
				+ " : ");
		// An empty header URL shows the default head. Otherwise the loader fetches it, decoded at
		// half size per side because inSampleSize is 2, and reports back through this form's
		// listener methods.
		String header = FoneUtility.getUserHeader();
        if (TextUtils.isEmpty(header)) {
            img.setImageResource(R.drawable.space_attention_head);
        } else {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inPreferredConfig = Bitmap.Config.ARGB_8888;
            op.outHeight = op.outWidth = UIUtil.getDesignHeight(200);
            op.inSampleSize= 2;
            
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.space_attention_head)
                    // 设置图片下载期间显示的图片
                    .showImageOnFail(R.drawable.space_attention_head)
                    // 加载失败显示的图片
                    .showImageForEmptyUri(R.drawable.space_attention_head)
                    // 设置图片Uri为空的时候显示的图片
                    .decodingOptions(op)
                    .cacheInMemory()
                    // 设置下载的图片是否缓存在内存中
                    .cacheOnDisc()
                    // 设置下载的图片是否缓存在SD卡中
                    .build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            L.i(TAG, "showTitleOrGuideView()..HEADER_URL="
                    + header);
            imageLoader.displayImage(FoneUtility.getUserHeader(), img, options, this);
            
        }
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		L.i(TAG, "onLoadingComplete()...bitmap=" + bitmap);
		// A decoded bitmap goes to mHandler as message 0 for framing and a null result as message
		// 1. onLoadingFailed does nothing here, so the loader's own fail image stays in place.
		if (bitmap == null) {
            mHandler.sendEmptyMessage(1);
        }else {
            Message msg = mHandler.obtainMessage();
            msg.obj = bitmap;
            msg.what = 0;
            mHandler.sendMessage(msg);
        }
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}
	/**
	 * Message codes: 0 framed avatar bitmap, 1 no bitmap, 2 user info loaded, 3 request failed.
	 * Both 2 and 3 hide the loading indicator and clear loadingShown.
	 */
	private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that built this form, so view updates from the HTTP and
        // loader callbacks happen there.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 0:
                Bitmap b = (Bitmap) msg.obj;
                img.setImageBitmap(createImg(b));
                break;
            case 1:
                img.setImageResource(R.drawable.icon_space_head);
                break;
                
            case 2:
            	FoneTv
				.sendMessage(Event.REQ_FORM_LOADDING_HIDE,
						null);
            	loadingShown = false;
            	userInfo();
            	break;
            case 3:
            	FoneTv
				.sendMessage(Event.REQ_FORM_LOADDING_HIDE,
						null);
            	loadingShown = false;
            	FoneTv.sendMessage(Event.REQ_TOAST,
						R.string.net_error);
            	break;
            default:
                break;
            }
        };
    };
    
    private Bitmap headerBGImg = null;
    private int headerWidth, headerHeight;
    
    private DisplayImageOptions options;
    
    /**
     * Same framing as the adapter's: a transparent ARGB_4444 bitmap of headerWidth by
     * headerHeight, the avatar scaled into (5,5) to (width-10, height-10), then the frame
     * stretched over all of it. onCreate must already have set headerBGImg and the sizes.
     */
    private Bitmap createImg(Bitmap bitmap){
    	L.i(TAG, "createImg（）。。。headerWidth=" + headerWidth + "--headerHeight=" + headerHeight);
        Bitmap headerDSTImg = Bitmap.createBitmap(headerWidth, headerHeight, Bitmap.Config.ARGB_4444);
        L.i(TAG, "createImg（）。。。headerDSTImg=" + headerDSTImg);
    	//创建Canvas和他的载体
        Canvas canvas = new Canvas(headerDSTImg);
        //背景设为透明
        canvas.drawColor(0x000000);
        //创建一支普通画笔
        Paint paint = new Paint();
      //抗锯齿
        paint.setFilterBitmap(true);
      //绘制头像
        canvas.drawBitmap(bitmap, null,
        		new Rect(5, 5, headerWidth - 10, headerHeight - 10), paint);
        //绘制外框
        canvas.drawBitmap(headerBGImg, null, new Rect(0, 0, headerWidth, headerHeight), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setXfermode(null);
    	return headerDSTImg;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        L.i(TAG, "onKeyUp()...UserInfo-->keyCode=" + keyCode);
        // Consumes every key release so none passes on from this form.
        return true;
    }


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.i(TAG, "onKeyDown()...UserInfo-->keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			L.i(TAG, "loadingShown ---- wait = " + loadingShown);

			// A first back press while loading only hides the indicator and keeps the form open;
			// the next press leaves. Other keys return false so they are handled elsewhere.
			if (loadingShown) {
				FoneTv.sendMessage(Event.REQ_FORM_LOADDING_HIDE,
						null);
				loadingShown = false;
			} else {
				sendMessage(Event.REQ_FORM_BACK, null);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * A remote login refresh resubmits request 100 without showing the indicator or setting loadingShown.
	 */
	@Override
	public Object onMessage(Event event, Object value) {
		switch (event) {
		case REQ_REMOTE_LOGIN_REFRESHUI:
			// A failure to submit is only printed, leaving the screen as it is.
			try{
				HttpRequestThreadPool.submit(this, 100, 0);
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		return null;
	}

	@Override
	public void onHttpResponse(Integer requestKey, Object... response) {
		// Any request key is treated as user info, and response[0] must be a User. It is saved
		// before message 2 is sent, so userInfo reads the new values.
		User user = (User) response[0];
		L.i(TAG, "onHttpResponse-----response" + response + "[user]:"
				+ user.accountNum + "[type]:" + user.type);
		FoneUtility.saveUserInfo(user);
		mHandler.sendEmptyMessage(2);
		
	}

	@Override
	public void onHttpResponseError(Integer requestKey, String errorCode,
			String errorMessage) {
		L.i(TAG, "onHttpResponseError-----requestKey" + requestKey + "[errorCode]:" + errorCode);
		// Only the user-info request hides the indicator and shows the error toast; errors for
		// other keys are just logged.
		if (requestKey == 100) {
            mHandler.sendEmptyMessage(3);
		}
		
	}
	
	
}
