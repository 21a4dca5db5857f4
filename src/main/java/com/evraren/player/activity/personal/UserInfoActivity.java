/*
 * Shows the user's profile screen and lets the user change the avatar and gender, open dialogs for
 * nickname, password and logout, link third-party accounts, load the balance and open cost or
 * charge records. iniData fills the views from UserInfoManager. Each edit starts a Request call,
 * and its callback class updates the views or saves the result through UserInfoManager on a new
 * thread, then posts a code to mHandler to finish the UI work. The waitting overlay is shown
 * before a request and hidden by the callback, the handler, onRestart or onDestroy. tempGender
 * holds the gender waiting for server confirmation, with 3 meaning none, so only one gender
 * request runs at a time.
 */
package com.evraren.player.activity.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Error;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.client.UpdatepicRst;
import com.evraren.player.client.VbRst;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.sns.ISNSLoginManager;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.impl.SNSLoginManager;
import com.evraren.player.util.CropImageUtil;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.LoginUtil;
import com.evraren.player.view.ChangeHeadImageDialog;
import com.evraren.player.view.ChangeNickNameDialog;
import com.evraren.player.view.LoginoutDialog;
import com.evraren.player.view.ModifyPwdDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements both click and touch listeners: clicks drive the row actions, while touches on the
 * three gender radio buttons are intercepted so the check only moves after the server accepts the
 * change.
 */
@SuppressLint("HandlerLeak")
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Message codes for mHandler. ChangeHeadImageDialog gets mHandler and can trigger camera (0) or
	 * gallery (1) through it.
	 */
	public static final int REQUEST_CAMERA = 0;
	public static final int REQUEST_GALLERY = 1;

	/**
	 * Codes 4 to 8 are handled by mHandler after an action succeeds; for 5 and 8 msg.obj must be
	 * the new text as a String.
	 */
	public static final int LOGINOUT_SUCCESS = 4;
	public static final int CHANGE_NICKNAME_SUCCESS = 5;
	public static final int CHANGE_PSW_SUCCESS = 6;
	public static final int CHANGE_GENDER_SUCCESS = 7;
	public static final int CHANGE_USERNAME_SUCCESS = 8;

	/**
	 * These two codes only show or hide the overlay; worker threads use CANCEL_WAITTING to hide it
	 * through the handler.
	 */
	public static final int CANCEL_WAITTING = 10;
	public static final int SHOW_WAITTING = 9;

	/**
	 * unBindCallBack posts 3 and BindCallback posts 2, each with the sns type boxed as an Integer
	 * in msg.obj.
	 */
	public static final int REMOVE_SNS_BIND_SUCCESS = 3;
	public static final int SNS_BIND_SUCCESS = 2;

	private static final String TAG = "UserInfoActivity";

	private Button leftBt;
	private Button rightBt;
	private TextView titleTextView;
	private Button mLogoutBt;
	/**
	 * Progress overlay, VISIBLE while a request is running.
	 */
	private LinearLayout waitting;

	private TextView userNameTv;
	private TextView userAccountTv;
	private TextView userViptimeTv;
	private TextView userAssetTv;
	private TextView userIdTv;

	private RadioGroup mGenderRg;
	private RadioButton mSecretRb;
	private RadioButton mMaleRb;
	private RadioButton mFemaleRb;

	private ImageView mUserHeadIcon;

	private RelativeLayout user_head_rl;
	private RelativeLayout user_password_rl;
	private RelativeLayout user_name_rl;
	private RelativeLayout user_vip_cost_record_rl;
	private RelativeLayout user_vip_charge_record_rl;
	private RelativeLayout userAssetRl;

	private Context mContext;
	/**
	 * Same object as this; handed to the dialogs together with the application context.
	 */
	private UserInfoActivity mUserInfoActivity = this;
	public Handler mHandler;
	/**
	 * Gender sent to the server but not yet confirmed: 0 male, 1 female, 2 secret; 3 means no
	 * change pending, and onTouch only starts a request while it is 3.
	 */
	private int tempGender = 3;
	private CropImageUtil corpImageUtil;

	/** 第三方登录 */
	private MyAuthorizingStateListener mAuthorizingStateListener;
	/**
	 * SNS account from the last onUserInfoComplete; BindCallback adds it to binds and
	 * unBindCallBack reads its snsType.
	 */
	private SNSUserInfo tempUser;
	private SNSLoginManager mSNSLoginManager;
	/**
	 * Null until the first successful bind, when BindCallback creates it.
	 */
	private List<SNSUserInfo> binds;
	
	/**
	 * Set to true only after a balance lookup fails or returns an error, so a tap on the balance
	 * row can retry once.
	 */
	private boolean vbCanClick=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context, used for toasts, network checks and the dialogs.
		mContext = getApplicationContext();
		setContentView(R.layout.personal_user_info_view);
		// initView must run before iniData, which writes into the views it looks up.
		initView();
		initHandler();
		iniData();
		// The crop helper must exist before the dialog can post REQUEST_CAMERA or REQUEST_GALLERY,
		// because mHandler calls into it.
		corpImageUtil = CropImageUtil.getInstance(this);
		corpImageUtil.setCropImageListener(new CropImageUtil.CropImageListener() {

			@Override
			public void cropImageSuccess(Intent data, String path) {
				L.v(TAG, "cropImageSuccess", "path : " + path);
				// An empty payload from the cropped file counts as failure, and nothing is
				// uploaded.
				String headPicString = LoginUtil.getHeadPicString(path);
				L.v(TAG, "cropImageSuccess", "headPicString is null or '': " + TextUtils.isEmpty(headPicString));
				if (TextUtils.isEmpty(headPicString)) {
					FoneUtil.showToast(mContext, "头像更换失败");
				} else {
					if (FoneUtil.isNetOkWithToast(mContext)) {
						waitting.setVisibility(View.VISIBLE);
						Request.getInstance().updatepic(1, headPicString, new UpdatepicCallBack());
						// The preview comes from the local file without waiting for the upload;
						// UpdatepicCallBack only hides the overlay and shows a toast.
						File mfile = new File(path);
						if (mfile.exists()) {
							Bitmap bm = BitmapFactory.decodeFile(path);
							mUserHeadIcon.setImageBitmap(bm);
						}
					}
				}
			}

			@Override
			public void cropImageFaild() {
				Toast.makeText(mContext, "头像更换失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void initHandler() {
		// The no-argument Handler binds to the looper of the thread that calls initHandler, which
		// is the main thread when called from onCreate, so worker threads in the callbacks post
		// here to touch views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REQUEST_CAMERA:
					corpImageUtil.getFromCamera();
					break;
				case REQUEST_GALLERY:
					corpImageUtil.getFromGallery();
					break;

				case LOGINOUT_SUCCESS:
					waitting.setVisibility(View.GONE);
					finish();
					break;
				case CHANGE_NICKNAME_SUCCESS:
					FoneUtil.showToast(mContext, "昵称修改成功");
					// msg.obj must be a String, or the cast throws.
					userNameTv.setText((String) msg.obj);
					waitting.setVisibility(View.GONE);
					break;
				case CHANGE_PSW_SUCCESS:
					FoneUtil.showToast(mContext, "密码修改成功");
					waitting.setVisibility(View.GONE);
					break;
				case CHANGE_USERNAME_SUCCESS:
					FoneUtil.showToast(mContext, "用户名修改成功");
					userAccountTv.setText((String) msg.obj);
					waitting.setVisibility(View.GONE);
					break;
				case CHANGE_GENDER_SUCCESS:
					// tempGender still holds the value onTouch sent; the button is checked only
					// now that the server accepted it, and the reset to 3 lets a new change start.
					switch (tempGender) {
					case 0:
						mGenderRg.check(R.id.user_male_rb);
						break;
					case 1:
						mGenderRg.check(R.id.user_female_rb);
						break;
					case 2:
						mGenderRg.check(R.id.user_secret_rb);
						break;
					}
					tempGender = 3;
					FoneUtil.showToast(mContext, "性别修改成功");
					waitting.setVisibility(View.GONE);
					break;
				case SHOW_WAITTING:
					waitting.setVisibility(View.VISIBLE);
					break;
				case CANCEL_WAITTING:
					waitting.setVisibility(View.GONE);
					break;
				// A successful bind only hides the overlay here.
				case SNS_BIND_SUCCESS:
					waitting.setVisibility(View.GONE);
					break;
				}
			};
		};
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Hides any overlay left visible while another activity was in front.
		if (waitting != null) {
			waitting.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode : " + requestCode);
		switch (requestCode) {
		// Codes 0 and 1 fall through into case 2, so camera, gallery and crop results all reach
		// CropImageUtil with their own requestCode; 0 and 1 simply log both lines.
		case 0:
		case 1:
			L.v("PatReed", "返回值到了UserInfoActivity,CAMERA_REQUEST_CODE");
		case 2:
			L.v("PatReed", "返回值到了UserInfoActivity,RESULT_REQUEST_CODE");
			CropImageUtil.getInstance(this).handleMyActivityResult(requestCode, resultCode, data);
			break;
		/** 第三方登录的返回 */
		case 821:
		// Results for these codes, and for 821 above, go to the static
		// SNSLoginManager.onActivityResult.
		case 10100:
		case 32973:
			SNSLoginManager.onActivityResult(this, requestCode, resultCode, data);
			break;
		}
		// super runs for every code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		leftBt = (Button) findViewById(R.id.common_title_left_bt);
		rightBt = (Button) findViewById(R.id.common_title_right_bt);
		titleTextView = (TextView) findViewById(R.id.common_title_text_tv);
		mLogoutBt = (Button) findViewById(R.id.user_logout_bt);
		waitting = (LinearLayout) findViewById(R.id.userinfo_waitting_ll);

		userIdTv = (TextView) findViewById(R.id.user_id_tv);
		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		userAccountTv = (TextView) findViewById(R.id.user_account_tv);
		userViptimeTv = (TextView) findViewById(R.id.user_vip_time_tv);
		userAssetTv = (TextView) findViewById(R.id.user_asset_tv);
		userAssetRl = (RelativeLayout) findViewById(R.id.user_vip_asset_rl);
		userAssetRl.setOnClickListener(this);

		leftBt.setText("个人信息");
		rightBt.setVisibility(View.GONE);
		titleTextView.setVisibility(View.GONE);

		mGenderRg = (RadioGroup) findViewById(R.id.user_gender_rg);
		mSecretRb = (RadioButton) findViewById(R.id.user_secret_rb);
		mMaleRb = (RadioButton) findViewById(R.id.user_male_rb);
		mFemaleRb = (RadioButton) findViewById(R.id.user_female_rb);
		// Touch listeners are used instead of check listeners so onTouch can swallow the touch and
		// keep the old button checked until the server confirms.
		mSecretRb.setOnTouchListener(this);
		mMaleRb.setOnTouchListener(this);
		mFemaleRb.setOnTouchListener(this);
		/** 默认设置为保密 */
		mGenderRg.check(R.id.user_secret_rb);

		user_head_rl = (RelativeLayout) findViewById(R.id.user_head_rl);
		user_head_rl.setOnClickListener(this);

		user_password_rl = (RelativeLayout) findViewById(R.id.user_password_rl);
		user_password_rl.setOnClickListener(this);

		user_name_rl = (RelativeLayout) findViewById(R.id.user_name_rl);
		user_name_rl.setOnClickListener(this);

		mUserHeadIcon = (ImageView) findViewById(R.id.personal_user_info_head_iv);

		leftBt.setOnClickListener(this);
		mLogoutBt.setOnClickListener(this);

		user_vip_cost_record_rl = (RelativeLayout) findViewById(R.id.user_vip_cost_record_rl);
		user_vip_charge_record_rl = (RelativeLayout) findViewById(R.id.user_vip_charge_record_rl);
		user_vip_cost_record_rl.setOnClickListener(this);
		user_vip_charge_record_rl.setOnClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Stays 3 when the touched button is already checked; for example, touching male while
			// male is checked leaves 3 and sends nothing.
			int gender = 3;
			switch (v.getId()) {
			case R.id.user_secret_rb:
				if (mGenderRg.getCheckedRadioButtonId() != R.id.user_secret_rb) {
					gender = 2;
				}
				break;
			case R.id.user_male_rb:
				if (mGenderRg.getCheckedRadioButtonId() != R.id.user_male_rb) {
					gender = 0;
				}
				break;
			case R.id.user_female_rb:
				if (mGenderRg.getCheckedRadioButtonId() != R.id.user_female_rb) {
					gender = 1;
				}
				break;
			}
			/** 只有在将要改变的gender不是原来的gender的时候，才可以点击 */
			if (gender != 3 && tempGender == 3 && FoneUtil.isNetOkWithToast(mContext)) {
				/** 记录将要改变的gender */
				tempGender = gender;
				waitting.setVisibility(View.VISIBLE);
				// Only the gender argument carries the change; the other arguments are passed as
				// 0, 0 and an empty string.
				Request.getInstance().updateuserinfo(0, 0, gender, "", new GenderChangeCallBack());
			}
		}
		// Returning true consumes every event, so a tap never checks a button directly; the check
		// is set later by CHANGE_GENDER_SUCCESS.
		return true;
	}

	private void iniData() {
		String headPicUrl = UserInfoManager.getUserHeadPic();
		L.v(TAG, "iniData", " headPicUrl : " + headPicUrl);
		// Only http or https URLs are loaded; any other value leaves the icon as the layout set
		// it.
		if (!TextUtils.isEmpty(headPicUrl) && (headPicUrl.startsWith("http://") || headPicUrl.startsWith("https://"))) {
			DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.my_head_default).showImageForEmptyUri(R.drawable.my_head_default).showImageOnFail(R.drawable.my_head_default).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.build();
			ImageDownloadModule.getInstance().download(headPicUrl, mUserHeadIcon, mOptions);
		}

		userIdTv.setText(UserInfoManager.getUserDisplayId());
		userNameTv.setText(UserInfoManager.getUserNickName());
		// The account text set here is replaced right away by setUsername.
		userAccountTv.setText(UserInfoManager.getUserid());

		setUsername();
		setgender();
		setVipTime();
		// The listener is registered on the shared SNSLoginManager instance; onDestroy clears it
		// again.
		mAuthorizingStateListener = new MyAuthorizingStateListener();
		mSNSLoginManager = SNSLoginManager.getInstance();
		mSNSLoginManager.setAuthiringStateListener(mAuthorizingStateListener);
		if (FoneUtil.isNetOkWithToast(mContext)) {
			// The balance is requested once at start; VbCallBack either shows it or sets
			// vbCanClick so a tap can retry.
			Request.getInstance().vb(new VbCallBack());
		}

	}

	private void setUsername() {
		String userType = UserInfoManager.getUserType();
		L.v(TAG, "setUsername", "userType : " + userType);

		// Third-party account types show a fixed label instead of the id; any other type, null
		// included, shows the user id.
		if ("sina".equals(userType)) {
			userAccountTv.setText("新浪微博用户");
		} else if ("tencent".equals(userType)) {
			userAccountTv.setText("腾讯微博用户");
		} else if ("qq".equals(userType)) {
			userAccountTv.setText("QQ用户");
		} else if ("wechat".equals(userType)) {
			userAccountTv.setText("微信用户");
		} else {
			userAccountTv.setText(UserInfoManager.getUserid());
		}

	}

	private void setgender() {
		String genderString = UserInfoManager.getUserGender();
		L.v(TAG, "setgender", "" + genderString);
		// The default 2 selects the secret button when the stored value is empty or not a number;
		// any value other than 0, 1 or 2 checks nothing and leaves the initView choice.
		int gender = 2;
		if (!TextUtils.isEmpty(genderString)) {
			try {
				gender = Integer.valueOf(genderString);
			} catch (Exception e) {
				L.e(TAG, "setgender", e.getMessage());
				gender = 2;
			}
		} else {
			L.v(TAG, "setgender", "genderString is null !!!! ");
		}
		switch (gender) {
		case 0:
			mGenderRg.check(R.id.user_male_rb);
			break;

		case 1:
			mGenderRg.check(R.id.user_female_rb);
			break;

		case 2:
			mGenderRg.check(R.id.user_secret_rb);
			break;

		}

	}

	@SuppressLint("SimpleDateFormat")
	private void setVipTime() {
		String userFeeExpirestime = UserInfoManager.getUserFeeExpirestime();
		
		// A non-VIP shows the not-opened label; a VIP with an empty or non-numeric expiry shows
		// the opened label; otherwise the value is read as epoch milliseconds and formatted as a
		// year-month-day date.
		if (UserInfoManager.isVip()){
			if (!TextUtils.isEmpty(userFeeExpirestime)) {
				try{
					Long time = Long.valueOf(userFeeExpirestime);
					SimpleDateFormat dateFm = new SimpleDateFormat("yyyy年MM月dd日");
					userViptimeTv.setText(dateFm.format(new Date(time)));
				}catch (Exception e) {
					userViptimeTv.setText("已开通");
				}
				
			} else {
				userViptimeTv.setText("已开通");
			}
		}else {
			userViptimeTv.setText("未开通");
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_bt:
			finish();
			break;
		case R.id.user_head_rl:
			if (FoneUtil.isNetOkWithToast(mContext)) {
				// The dialog gets mHandler so it can post REQUEST_CAMERA or REQUEST_GALLERY back
				// to this activity.
				new ChangeHeadImageDialog(mContext, mUserInfoActivity, mHandler);
			}
			break;
		case R.id.user_name_rl:
			if (FoneUtil.isNetOkWithToast(mContext)) {
				new ChangeNickNameDialog(mContext, mUserInfoActivity);
			}
			break;
		case R.id.user_password_rl:
			if (FoneUtil.isNetOkWithToast(mContext)) {
				// Only accounts of type 100tv get the password dialog; every other type gets a
				// toast.
				if ("100tv".equals(UserInfoManager.getUserType())) {
					new ModifyPwdDialog(mContext, mUserInfoActivity);
				} else {
					FoneUtil.showToast(mContext, "不能修改密码");
				}
			}
			break;
		case R.id.user_vip_asset_rl:
			// Retries only after a failed lookup; the flag is cleared as soon as the request is
			// sent, so repeated taps send a single request.
			if(FoneUtil.isNetOkWithToast(mContext)&&vbCanClick){
				Request.getInstance().vb(new VbCallBack());
				vbCanClick=false;
			}
			break;
		case R.id.user_vip_cost_record_rl:
			if (FoneUtil.isNetOkWithToast(mContext)) {
				Intent consumeIntent = new Intent(this, RecordActivity.class);
				// RECORDTYPE 1 opens the cost records and 2 below opens the charge records.
				consumeIntent.putExtra(RecordActivity.RECORDTYPE, 1);
				startActivity(consumeIntent);
			}
			break;
		case R.id.user_vip_charge_record_rl:
			if (FoneUtil.isNetOkWithToast(mContext)) {
				Intent chargeIntent = new Intent(this, RecordActivity.class);
				chargeIntent.putExtra(RecordActivity.RECORDTYPE, 2);
				startActivity(chargeIntent);
			}
			break;
		case R.id.user_logout_bt:
			if (FoneUtil.isNetOkWithToast(mContext)) {
				new LoginoutDialog(mContext, mUserInfoActivity);
			}
			break;

		default:
			break;
		}
	}

	private class UpdatepicCallBack implements Callback<UpdatepicRst> {
		@Override
		public void onSuccess(final UpdatepicRst t) {
			L.v(TAG, "UpdatepicCallBack onSuccess", t.toString());
			// Because && binds tighter than ||, this succeeds when result is 0 with a non-empty
			// faceurl, or whenever error is null; for example, result 1 with a null error still
			// counts as success.
			if (t.result == 0 && !TextUtils.isEmpty(t.faceurl) || t.error == null) {
				FoneUtil.showToast(mContext, "头像上传成功");
				// The URL is saved on a new thread, and the overlay is then hidden through
				// mHandler.
				new Thread() {
					public void run() {
						UserInfoManager.saveUserHeadPic(t.faceurl);
						mHandler.sendEmptyMessage(CANCEL_WAITTING);
					};
				}.start();

			} else {
				waitting.setVisibility(View.GONE);
				FoneUtil.showToast(mContext, "头像上传失败，请重试");
			}
		}

		@Override
		public void onFailure(Error error) {
			waitting.setVisibility(View.GONE);
			L.v(TAG, "UpdatepicCallBack onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mContext, "头像上传失败，请重试");
			}
		}
	}

	private class VbCallBack implements Callback<VbRst> {
		@Override
		public void onSuccess(final VbRst t) {
			L.v(TAG, "VbCallBack onSuccess", t.toString());
			// Either result 0 or a null error counts as success; a success with an empty vb
			// changes neither the text nor vbCanClick.
			if (t.result == 0 ||t.error ==null) {
				if (!TextUtils.isEmpty(t.vb)) {
					userAssetTv.setText(t.vb);
					vbCanClick=false;
					// Once a value is shown, the row stops taking clicks.
					userAssetRl.setClickable(vbCanClick);
				}
			} else {
				userAssetTv.setText("点击查看");
				vbCanClick=true;
			}
		}

		@Override
		public void onFailure(Error error) {
			L.v(TAG, "VbCallBack onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
			userAssetTv.setText("点击查看");
			vbCanClick=true;
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			}
		}
	}

	/**
	 * Removes only the first entry with a matching snsType; the break also avoids the index shift
	 * that remove causes.
	 */
	private void removeBindsInfo(int type) {
		if (binds == null || binds.size() == 0) {
			return;
		}
		for (int i = 0; i < binds.size(); i++) {
			if (binds.get(i).snsType == type) {
				binds.remove(i);
				break;
			}
		}
	}

	/**
	 * Returns the first entry with a matching snsType, or null when binds is null, empty or has no
	 * match; the loop variable hides the tempUser field only inside this method.
	 */
	private SNSUserInfo getBindsInfo(int type) {
		if (binds == null || binds.size() == 0) {
			return null;
		}
		for (SNSUserInfo tempUser : binds) {
			if (tempUser.snsType == type) {
				return tempUser;
			}
		}
		return null;
	}

	private class GenderChangeCallBack implements Callback<Rst> {

		@Override
		public void onSuccess(Rst t) {
			L.v(TAG, "GenderChangeCallBack onSuccess", t.toString());
			// Failure needs both a non-zero result and a non-null error; either one alone still
			// counts as success.
			if (t.result != 0 && t.error != null) {
				tempGender = 3;
				FoneUtil.showToast(mContext, "修改失败");
				waitting.setVisibility(View.GONE);
			} else {
				new Thread() {
					public void run() {
						// tempGender is read here before CHANGE_GENDER_SUCCESS resets it on the
						// handler thread, so it still holds the requested gender.
						UserInfoManager.saveUserGender(String.valueOf(tempGender));
						mHandler.obtainMessage(CHANGE_GENDER_SUCCESS).sendToTarget();
					};
				}.start();

			}
		}

		@Override
		public void onFailure(Error error) {
			// Reset to 3 so that onTouch accepts the next change.
			tempGender = 3;
			waitting.setVisibility(View.GONE);
			L.v(TAG, "GenderChangeCallBack onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mContext, "修改失败");
			}
		}

	}

	private class unBindCallBack implements Callback<Rst> {

		@Override
		public void onSuccess(Rst t) {
			L.v(TAG, "unBindCallBack onSuccess", t.toString());
			// Same failure rule as GenderChangeCallBack: both a non-zero result and an error are
			// needed.
			if (t.result != 0 && t.error != null) {
				FoneUtil.showToast(mContext, "解绑失败");
				waitting.setVisibility(View.GONE);
			} else {
				new Thread() {
					public void run() {
						// Removes the account from the local list and the stored binds, posts its
						// type to mHandler, then clears FoneConstant.isLogin.
						removeBindsInfo(tempUser.snsType);
						UserInfoManager.removeBind(tempUser.snsType);
						mHandler.obtainMessage(REMOVE_SNS_BIND_SUCCESS, Integer.valueOf(tempUser.snsType)).sendToTarget();
						FoneConstant.isLogin = false;
					};
				}.start();

			}
		}

		@Override
		public void onFailure(Error error) {
			waitting.setVisibility(View.GONE);
			L.v(TAG, "unBindCallBack onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mContext, "解绑失败");
			}
		}

	}

	private class BindCallback implements Callback<Rst> {
		@Override
		public void onSuccess(Rst t) {
			L.v(TAG, "BindCallback onSuccess", t.toString());
			if (t.result != 0 && t.error != null) {
				try {
					// A numeric errorcode of 118 gets its own message; other codes get the generic
					// toast, and a non-numeric code reaches the same toast through the catch.
					int errorCode = Integer.valueOf(t.error.errorcode);
					switch (errorCode) {
					case 118:
						FoneUtil.showToast(mContext, "该帐号已被绑定");
						break;

					default:
						FoneUtil.showToast(mContext, "绑定失败");
						break;
					}
				} catch (Exception e) {
					FoneUtil.showToast(mContext, "绑定失败");
				}
				waitting.setVisibility(View.GONE);
			} else {
				new Thread() {
					public void run() {
						// Runs on the new thread; binds is created here on the first successful
						// bind.
						if (binds == null) {
							binds = new ArrayList<SNSUserInfo>();
						}
						binds.add(tempUser);
						UserInfoManager.upBinds(tempUser);
						mHandler.obtainMessage(SNS_BIND_SUCCESS, Integer.valueOf(tempUser.snsType)).sendToTarget();
						FoneConstant.isLogin = false;
					};
				}.start();

			}
		}

		@Override
		public void onFailure(Error error) {
			waitting.setVisibility(View.GONE);
			L.v(TAG, "BindCallback onFailure", "isNetworkError : " + error.isNetworkError() + " status : " + error.getStatus() + " reason : " + error.getReason());
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mContext, "绑定失败");
			}
		}
	}

	private class MyAuthorizingStateListener implements ISNSLoginManager.AuthorizingStateListener {

		@Override
		public void authrizeAction(int action, String info) {
			// Actions 1 and 2 show the overlay, 3 and 4 hide it, and 4 also shows info in a toast;
			// any other value is ignored.
			switch (action) {
			case 1:
				L.v(TAG, "authrizeAction", "AUTHORIZING");
				waitting.setVisibility(View.VISIBLE);
				break;
			case 2:
				L.v(TAG, "authrizeAction", "AUTHORIZE_SUCCESS");
				waitting.setVisibility(View.VISIBLE);
				break;
			case 3:
				L.v(TAG, "authrizeAction", "AUTHORIZE_CANCEL");
				waitting.setVisibility(View.GONE);
				break;
			case 4:
				L.v(TAG, "authrizeAction", "AUTHORIZE_ERROR");
				waitting.setVisibility(View.GONE);
				Toast.makeText(UserInfoActivity.this, info, Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onUserInfoComplete(SNSUserInfo userInfo) {
			L.v(TAG, "onUserInfoComplete", "userInfo : " + userInfo);
			tempUser = userInfo;
			// tempUser must be set before the request, because BindCallback reads it when the
			// answer comes back.
			Request.getInstance().binduser(1, 1, LoginUtil.getBinData(tempUser), new BindCallback());
		}

	}

	@Override
	public void distanceLoginCallback() {
		super.distanceLoginCallback();
		L.v(TAG, "distanceLoginCallback", "distance login !!!");
		// Closes this screen after the base class has handled the callback.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the overlay and removes the listener, so the shared SNSLoginManager no longer
		// calls into this activity.
		if (waitting.getVisibility() == View.VISIBLE) {
			waitting.setVisibility(View.GONE);
		}
		if (mSNSLoginManager != null) {
			mSNSLoginManager.setAuthiringStateListener(null);
		}
	}

}
