/*
 * Shows one video package, fetched by the id passed in the launching intent, and lets a logged-in
 * user buy it. onCreate reads the extras, registers for EventBus and, given a non-zero id, binds
 * the views and requests the package details. The response either redirects to the
 * purchased-videos screen or fills in the price, validity and video list. Buying goes through
 * FonePayManager, either straight from the buy button or after a login result comes back in
 * onActivityResult. Billing outcomes return as BillingMessage events handled on the main thread,
 * and the unregister in onDestroy pairs with the register in onCreate.
 */
package com.evraren.player.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.pay.adapter.PackageDetailAdapter;
import com.evraren.player.activity.personal.HaveBuyVideoActivity;
import com.evraren.player.billing.bean.BillingMessage;
import com.evraren.player.billing.foneali.Base64;
import com.evraren.player.billing.impl.FonePayManager;
import com.evraren.player.client.Callback;
import com.evraren.player.client.PackageDetailRst;
import com.evraren.player.client.Request;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.view.WaitingDialog;

import de.greenrobot.event.EventBus;

public class PackageDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Zero means the extra was missing, which onCreate treats as an error and closes the screen.
	 */
	private int packageId;
	private String xyzplay;
	private String vid;
	private String clid;
	
	private Button back;
	private TextView title;
	private Button rightButton;
	
	private WaitingDialog dialog;
	
	private TextView videoCount;
	private TextView validity;
	private TextView priceVb;
	private TextView priceRmb;
	private ListView videoList;
	private Button buyNow;
	
	/**
	 * Stays null until a successful, unpaid detail response arrives; the buy button checks it
	 * before buying.
	 */
	private PackageDetailRst packageDetailRst;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_detail);
		xyzplay = getIntent().getStringExtra("xyzplay");
		packageId = getIntent().getIntExtra("packageId", 0);
		vid = getIntent().getStringExtra("vid");
		clid = getIntent().getStringExtra("clid");
		// Registration happens before the id check, so it is in place even on the early-finish
		// path and onDestroy can always unregister.
		EventBus.getDefault().register(this);
		if (packageId == 0) {
			FoneUtil.showToast(this, "packageId参数错误!");
			finish();
		} else {
			initView();
			initData();
		}
	}
	
	private void initView() {
		back = (Button) findViewById(R.id.common_title_left_bt);
		title = (TextView) findViewById(R.id.common_left_title_tv);
		rightButton = (Button) findViewById(R.id.common_title_right_bt);
		videoCount = (TextView) findViewById(R.id.package_video_count_text);
		validity = (TextView) findViewById(R.id.package_video_validity_text);
		priceVb = (TextView) findViewById(R.id.package_video_price_vb);
		priceRmb = (TextView) findViewById(R.id.package_video_price_rmb);
		videoList = (ListView) findViewById(R.id.package_video_list);
		buyNow = (Button) findViewById(R.id.buy_now);
		
		rightButton.setVisibility(View.GONE);
		title.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		buyNow.setOnClickListener(this);
	}
	
	private void initData() {
		showProgressDialog();
		Request.getInstance().packageDetail(packageId, new Callback<PackageDetailRst>() {

			@Override
			public void onSuccess(PackageDetailRst t) {
				dismessDialog();
				// Result 0 marks success; a non-null response with another result shows the
				// server's error message and keeps the screen open, while a null response closes
				// it.
				if (t != null && t.result == 0) {
					packageDetailRst = t;
					// An already-bought package skips the purchase page and opens the purchased
					// list instead.
					if (t.ispayed == 1) {  // 是否已经购买
						finish();
						Intent i = new Intent(PackageDetailActivity.this, HaveBuyVideoActivity.class);
						PackageDetailActivity.this.startActivity(i);
					} else {
						title.setText(getString(R.string.buy) + packageDetailRst.name);
						priceVb.setText(String.format(getString(R.string.buy_single_video_price_number), packageDetailRst.price));
						// Integer division, so a price of 1550 shows 15, the same whole value that
						// buyPackage sends.
						priceRmb.setText(String.format(getString(R.string.buy_single_video_price_number_rmb), packageDetailRst.price / 100));
						validity.setText(String.format(getString(R.string.buy_single_validity), packageDetailRst.timelength));
						// A null list shows a count of 0, matching the adapter's getCount.
						videoCount.setText(packageDetailRst.cnts == null ? "0" : packageDetailRst.cnts.size() + "");
						videoList.setAdapter(new PackageDetailAdapter(packageDetailRst.host, packageDetailRst.shost,
								packageDetailRst.cnts));
						
						buyNow.setOnClickListener(PackageDetailActivity.this);
					}
				} else {
					if (t != null) {
						FoneUtil.showToast(PackageDetailActivity.this, t.error.errormsg);
					} else {
						finish();
					}
				}
			}

			@Override
			public void onFailure(com.evraren.player.client.Error error) {
				dismessDialog();
				FoneUtil.showToast(PackageDetailActivity.this, R.string.package_loading_error);
			}
		});
	}
	
	private void showProgressDialog() {
		if (dialog == null) {
			// Created once and reused; later calls only show it again.
			dialog = new WaitingDialog(this.getApplicationContext(), this);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Back closes both the dialog and the screen, and returning true for every
						// key keeps all other keys from reaching the dialog.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							finish();
						}
						return true;
					}
			});
		}
		dialog.showWaitingDialog();
	}
	
	private void dismessDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancelWaitingDialog();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buy_now:
			// Nothing happens until the detail response has been stored; logged-out users go to
			// the login page, whose result arrives in onActivityResult.
			if (FoneUtil.isNetOkWithToast(this) && packageDetailRst != null) {
				if (UserInfoManager.isLogin()) {
					buyPackage();
				} else {
					FoneUtil.toLoginPage(this, "4", null);
				}
			}
			break;
		case R.id.common_title_left_bt:

			finish();
			break;

		default:
			break;
		}
	}
	
	private void buyPackage() {
		// The nickname is sent Base64-encoded, the price in whole units after dividing by 100, and
		// the video count falls back to 0 when the list is null.
		FonePayManager.getInstance().buyPackage(
				PackageDetailActivity.this, 
				Base64.encode(UserInfoManager.getUserNickName().getBytes()), 
				"3", 
				"3", 
				packageId + "", 
				FoneUtil.getVideoIdByUrl(xyzplay), 
				(packageDetailRst.price / 100) + "", 
				(packageDetailRst.cnts == null ? 0 : packageDetailRst.cnts.size()) + "", 
				packageDetailRst.timelength + "", 
				"4",
				"7",
				clid,
				packageDetailRst.name);
	}
	
	/**
	 * Called on the main thread for each posted BillingMessage: 1001 shows the payment-failed
	 * toast and 1002 closes the screen, including the 1002 this activity posts itself in
	 * onActivityResult.
	 */
	public void onEventMainThread(BillingMessage msg) {
		switch (msg.what) {
		case 1001:
			
			FoneUtil.showToast(PackageDetailActivity.this, R.string.pay_faild);
			break;
		case 1002:
			
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides any waiting dialog still showing when the activity returns to the foreground.
		dismessDialog();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a successful result for request code 50977 is handled; every other result is
	    // ignored.
	    if (requestCode == 50977 && resultCode == RESULT_OK) {
	    	if (!TextUtils.isEmpty(xyzplay)) {
				//已登录
				showProgressDialog();
				// Before paying, the video's own paid state is checked; if it is already paid, a
				// 1002 message carrying the video id is posted instead, which finishes this
				// screen.
				Request.getInstance().xyzplay(FoneUtil.handleUrl(xyzplay), "1", new Callback<XyzplaRst>() {
				    @Override
				    public void onSuccess(XyzplaRst xyzplaRst) {
				    	dismessDialog();
				    	if (xyzplaRst != null && xyzplaRst.result == 0 && xyzplaRst.ispayed == 1) {
				    		BillingMessage msg = new BillingMessage(1002);
				    		msg.obj = FoneUtil.getVideoIdByUrl(xyzplay);
				    		EventBus.getDefault().post(msg);
				    	} else {
				    		buyPackage();
				    	}
				    }
				    
				    @Override
				    public void onFailure(com.evraren.player.client.Error error) {
				    	dismessDialog();
				    	// When the check fails the purchase still proceeds, but only if the
				    	// network is reachable.
				    	if (FoneUtil.isNetOkWithToast(PackageDetailActivity.this)) {
				    		buyPackage();
				    	}
				    }
				});
			} else {
				buyPackage();
			}
	    }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
