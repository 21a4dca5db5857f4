/*
 * Shows a single paid video taken from the "video" intent extra, loads purchase options from its
 * pay URL into a list, and starts a purchase when the buy button is pressed. Purchase results
 * arrive as BillingMessage events on the EventBus, which is registered in onCreate and
 * unregistered in onDestroy: code 1001 shows a failure toast and 1002 closes the screen. When a
 * request returns with code 50977 and RESULT_OK, the play URL is queried to check whether the
 * video is now paid. If it is, a 1002 event is posted; otherwise the purchase starts again. One
 * lazily built waiting dialog is shared by every network step.
 */
package com.evraren.player.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.pay.adapter.PackageAdapter;
import com.evraren.player.billing.bean.BillingMessage;
import com.evraren.player.billing.foneali.Base64;
import com.evraren.player.billing.impl.FonePayManager;
import com.evraren.player.client.BuyVideoRst;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.XyzplaRst;
import com.evraren.player.entity.FeeVideo;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.WaitingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class BuySingleActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "BuySingleActivity" ;
	private Button back;
	private Button buyNow;
	private Button rightButton;
	private TextView title;
	private ImageView videoPic;
	private TextView videoName;
	private TextView videoPrice;
	private TextView videoValidity;
	private TextView videoPriceRmb;
	private DisplayImageOptions options;
	/**
	 * Kept from a successful load so that list clicks can look up the module at the clicked
	 * position.
	 */
	private BuyVideoRst buyVideoRst;
	/**
	 * Required: every later step reads it without a null check, so the starting intent must carry
	 * a "video" parcelable.
	 */
	private FeeVideo fv;
	private ListView recommend_list;
	private WaitingDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_single_package);
		fv = getIntent().getParcelableExtra("video");
		L.v(TAG, "FeeVideo = " + fv.toString());
		options = FoneUtil.createDisplayImageOptionsByDrawableId(R.drawable.default_220_292);
		// Registered before any request starts, so a billing event posted during loading still
		// reaches onEventMainThread.
		EventBus.getDefault().register(this);
		initView();
		initData();
	}

	private void initView(){
		back = (Button) findViewById(R.id.common_title_left_bt);
		title = (TextView) findViewById(R.id.common_left_title_tv);
		rightButton = (Button) findViewById(R.id.common_title_right_bt);
		videoName = (TextView) findViewById(R.id.buy_single_video_name_text);
		videoPrice = (TextView) findViewById(R.id.buy_single_video_price_vb);
		videoPriceRmb = (TextView) findViewById(R.id.buy_single_video_price_rmb);
		videoValidity = (TextView) findViewById(R.id.buy_single_video_price_validity_text);
		videoPic = (ImageView) findViewById(R.id.buy_single_video_img);
		buyNow = (Button) findViewById(R.id.buy_now);
		recommend_list = (ListView) findViewById(R.id.recommend_list);
		// A non-empty timelength must be integer text, since it is parsed into the hour validity
		// string; an empty one falls back to the fixed 72-hour text.
		if(!TextUtils.isEmpty(fv.timelength)){
			videoValidity.setText(String.format(getString(R.string.buy_single_validity_hour), Integer.parseInt(fv.timelength)));
		}else{
			videoValidity.setText(R.string.default_validity_72_hour);
		}
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.buy_single_title);
		rightButton.setVisibility(View.GONE);
		videoName.setText(fv.videoName);
		videoPrice.setText(String.format(getString(R.string.buy_single_video_price_number), fv.price));
		// The same price is shown twice: as-is in the first field and divided by 100 in the
		// second.
		videoPriceRmb.setText(String.format(getString(R.string.buy_single_video_price_number_rmb), fv.price / 100));
		ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl(fv.host, fv.shost, fv.pic), videoPic, options);
		back.setOnClickListener(this);
		buyNow.setOnClickListener(this);
	}
	
	private void initData(){
		// The dialog stays up until the request finishes; pressing back while it shows closes the
		// whole screen.
		showProgressDialog();
		Request.getInstance().buyVideo(FoneUtil.handleUrl(fv.payurl), new Callback<BuyVideoRst>(){

			@Override
			public void onSuccess(BuyVideoRst t) {
				L.v(TAG, "onSuccess = " + t.result);
				dismessDialog();
				// Result 0 marks success; any other value shows the server's error message and
				// leaves the list empty.
				if(t.result == 0){
					buyVideoRst = t;
					recommend_list.setAdapter(new PackageAdapter(buyVideoRst.modules, buyVideoRst.host, buyVideoRst.shost));
					recommend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							if(FoneUtil.isNetOkWithToast(BuySingleActivity.this)){
								int type = buyVideoRst.modules.get(position).type;
								// Type 0 opens the package detail page with this video's ids. Type
								// 1 opens the bundled-package page with only the package id and
								// play URL. Type 2 starts a payment directly, and other types are
								// ignored.
								switch (type) {
								case 0:
									Intent i = new Intent(BuySingleActivity.this, PackageDetailActivity.class);
									i.putExtra("packageId", buyVideoRst.modules.get(position).packageid);
									i.putExtra("vid", fv.vid);
									i.putExtra("clid", fv.clid);
									i.putExtra("xyzplay", fv.xyzplay);
									startActivity(i);
									break;
								case 1:
									i = new Intent(BuySingleActivity.this, BuySingleGiveMoreActivity.class);
									i.putExtra("packageId", buyVideoRst.modules.get(position).packageid);
									i.putExtra("xyzplay", fv.xyzplay);
									startActivity(i);
									break;
								case 2:
									FonePayManager.getInstance().startPay(1,"4",fv.from, fv.clid,fv.ccid,fv.cid,fv.vid);
									break;
								default:
									break;
								}

							}
						}
					});
				}else{
					Toast.makeText(BuySingleActivity.this, t.error.errormsg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(com.evraren.player.client.Error error) {
				dismessDialog();
				// Non-network failures close the dialog without any message.
				if(error.isNetworkError()){
					Toast.makeText(BuySingleActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides a dialog left showing when the user comes back from a payment or login screen.
		dismessDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_bt:
			finish();
			break;

		case R.id.buy_now:
			if(FoneUtil.isNetOkWithToast(this)){
				// Only a logged-in user can buy; others are sent to the login page with source
				// "4".
				if(UserInfoManager.isLogin()){
					showProgressDialog();
					buySingleVideo();
				}else{
					FoneUtil.toLoginPage(this, "4", null);
				}
			}
			break;
		default:
			break;
		}
	}

	private void buySingleVideo() {
		// The nickname is Base64-encoded before it goes to the payment manager, and price/100 and
		// the parsed timelength are passed as strings alongside this video's ids.
		FonePayManager.getInstance().buyPackage(this, Base64.encode(UserInfoManager.getUserNickName().getBytes()),"3","3","",fv.vid, "" + fv.price / 100, "1", "" + Integer.parseInt(fv.timelength)
				, "4", "7", fv.clid, fv.videoName);
	}


	private void showProgressDialog(){
		if(dialog == null){			
			// Built once and reused; later calls only show it again.
			dialog = new WaitingDialog(getApplicationContext(), this);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){
						dialog.dismiss();
						finish();
					}
					// Returning true consumes every key while the dialog is up, so only back has
					// an effect, and it finishes the activity.
					return true;
				}
			});
		}
		dialog.showWaitingDialog();
	}

	private void dismessDialog(){
		if(dialog != null && dialog.isShowing()){
			dialog.cancelWaitingDialog();
		}
	}
	
	/**
	 * Called on the main thread for each BillingMessage posted on the default EventBus, including
	 * the one this class posts after a confirmed payment.
	 */
	public void onEventMainThread(BillingMessage msg) {
		switch (msg.what) {
		case 1001:
			dismessDialog();
			FoneUtil.showToast(BuySingleActivity.this, R.string.pay_faild);
			break;
		case 1002:
			dismessDialog();
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or a cancelled result is ignored.
		if (requestCode == 50977 && resultCode == RESULT_OK) {
				showProgressDialog();
				Request.getInstance().xyzplay(
						FoneUtil.handleUrl(fv.xyzplay), "1",
						new Callback<XyzplaRst>() {

							@Override
							public void onSuccess(XyzplaRst xyzplaRst) {
								dismessDialog();
								// Only result 0 with ispayed 1 counts as paid; a null or unpaid
								// reply retries the purchase.
								if (xyzplaRst != null
										&& xyzplaRst.result == 0
										&& xyzplaRst.ispayed == 1) {
									BillingMessage msg = new BillingMessage(
											1002);
									msg.obj = FoneUtil.getVideoIdByUrl(fv.xyzplay);
									EventBus.getDefault().post(msg);
								}else{
									buySingleVideo();
								}
							}
							
							@Override
							public void onFailure(com.evraren.player.client.Error error) {
								dismessDialog();
								// A failed check retries the purchase only when the network is up;
								// otherwise the connectivity toast is the only outcome.
								if(FoneUtil.isNetOkWithToast(BuySingleActivity.this)){
									buySingleVideo();
								 }
							} });
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
