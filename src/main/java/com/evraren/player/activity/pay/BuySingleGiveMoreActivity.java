/*
 * Loads one package by the "packageId" intent extra and shows the entry flagged ftv 1 as the video
 * being bought. The remaining entries are listed as extras, and the whole package is bought on
 * request. A missing or zero package id closes the screen at once. Billing events from the
 * EventBus close the screen on 1002 or show a failure toast on 1001. On return with request code
 * 50977 and RESULT_OK, the optional play URL is checked first, and the purchase runs only if it is
 * not already paid. The buy button only gets its listener after the details load, so buyPackage
 * from a click always has packageDetailRst and feeVideo set.
 */
package com.evraren.player.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.pay.adapter.BuySingleGiveMoreAdapter;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class BuySingleGiveMoreActivity extends BaseActivity implements View.OnClickListener
{
	private static final String	TAG	= "BuySingleGiveMoreActivity";
	private Button				back;
	private Button				buyNow;
	private Button				rightButton;
	private TextView			title;
	private ImageView			videoPic;
	private TextView			videoName;
	private TextView			videoPrice;
	private TextView			videoValidity;
	private TextView			videoPriceRmb;
	private DisplayImageOptions	options;
	/**
	 * Set on every reply, even a failing one, and read again by buyPackage for price, entry count,
	 * validity and name.
	 */
	private PackageDetailRst	packageDetailRst;
	private int					packageId;
	private ListView			giveVideoList;
	private WaitingDialog		dialog;
	/**
	 * The entry removed from cnts to be shown on top; its URL supplies the id passed to payment.
	 */
	private PackageDetailRst.Cnt	feeVideo;
	/**
	 * Read from the intent with default false.
	 */
	private boolean				isFromColumn;
	/**
	 * xyzplay may be null or empty when the caller passes no play URL; onActivityResult then buys
	 * without checking.
	 */
	private String				xyzplay, name;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_single_give_more);
		packageId = getIntent().getIntExtra("packageId", 0);
		xyzplay = getIntent().getStringExtra("xyzplay");
		isFromColumn = getIntent().getBooleanExtra("isFromColumn", false);
		// Registered before the id check, so the early finish below still reaches onDestroy and
		// unregisters.
		EventBus.getDefault().register(this);
		if (packageId == 0)
		{
			FoneUtil.showToast(this, "packageId参数错误!");
			finish();
		} else
		{
			options = FoneUtil
					.createDisplayImageOptionsByDrawableId(R.drawable.default_220_292);
			initView();
			initData();
		}
	}

	private void initView()
	{
		back = (Button) findViewById(R.id.common_title_left_bt);
		title = (TextView) findViewById(R.id.common_left_title_tv);
		rightButton = (Button) findViewById(R.id.common_title_right_bt);
		videoName = (TextView) findViewById(R.id.buy_single_video_name_text);
		videoPrice = (TextView) findViewById(R.id.buy_single_video_price_vb);
		videoPriceRmb = (TextView) findViewById(R.id.buy_single_video_price_rmb);
		videoValidity = (TextView) findViewById(R.id.buy_single_video_price_validity_text);
		videoPic = (ImageView) findViewById(R.id.buy_single_video_img);
		buyNow = (Button) findViewById(R.id.buy_now);
		giveVideoList = (ListView) findViewById(R.id.give_more_list);
		title.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
		back.setOnClickListener(this);
	}

	private void initData()
	{
		showProgressDialog();
		Request.getInstance().packageDetail(packageId,
				new Callback<PackageDetailRst>()
					{

						@Override
						public void onSuccess(PackageDetailRst t)
						{
							dismessDialog();
							packageDetailRst = t;
							if (packageDetailRst != null
									&& packageDetailRst.result == 0)
							{
								// An already-paid package closes this screen and opens the
								// bought-videos list instead.
								if (t.ispayed != 1)
								{
									// Picks the first entry with ftv 1, or entry 0 if none has it.
									// For example, with four entries where the second is flagged,
									// index 1 is shown and three stay in the list.
									int feeIndex = 0;
									for (int i = 0; i < packageDetailRst.cnts
											.size(); i++)
									{
										if (packageDetailRst.cnts.get(i).ftv == 1)
										{
											feeIndex = i;
											break;
										}
									}
									title.setText(getString(R.string.buy)
											+ packageDetailRst.name);
									// Removing it keeps the shown video out of the extras list;
									// buyPackage adds it back with cnts.size() + 1.
									feeVideo = packageDetailRst.cnts
											.remove(feeIndex);
									videoName.setText(feeVideo.name);
									videoPrice.setText(String.format(
											getString(R.string.buy_single_video_price_number),
											packageDetailRst.price));
									videoPriceRmb
											.setText(String
													.format(getString(R.string.buy_single_video_price_number_rmb),
															packageDetailRst.price / 100));
									// The package timelength is multiplied by 24 for the hour
									// string, so 3 shows as 72.
									videoValidity
											.setText(String
													.format(getString(R.string.buy_single_validity_hour),
															packageDetailRst.timelength * 24));
									ImageLoader
											.getInstance()
											.displayImage(
													FoneUtil.getAbsoluteUrl(
															packageDetailRst.host,
															packageDetailRst.shost,
															feeVideo.pic1),
													videoPic, options);
									giveVideoList
											.setAdapter(new BuySingleGiveMoreAdapter(
													packageDetailRst.host,
													packageDetailRst.shost,
													packageDetailRst.cnts));
									// Attached only here, after the fields that buyPackage reads
									// are filled.
									buyNow.setOnClickListener(BuySingleGiveMoreActivity.this);
								} else
								{
									finish();
									Intent i = new Intent(
											BuySingleGiveMoreActivity.this,
											HaveBuyVideoActivity.class);
									startActivity(i);
								}
							} else
							{
								// A reply with an error keeps the screen open with the server
								// message; a null reply closes it.
								if (packageDetailRst != null)
								{
									FoneUtil.showToast(
											BuySingleGiveMoreActivity.this,
											packageDetailRst.error.errormsg);
								} else
								{
									finish();
								}
							}
						}

						@Override
						public void onFailure(com.evraren.player.client.Error error)
						{
							dismessDialog();
							// Any failure, network or not, shows the loading-error toast and keeps
							// the screen open.
							FoneUtil.showToast(BuySingleGiveMoreActivity.this,
									R.string.package_loading_error);
						}
					});
	}

	private void showProgressDialog()
	{
		if (dialog == null)
		{
			// Built once with the application context; back while it shows closes the activity,
			// and every key is consumed.
			dialog = new WaitingDialog(getApplicationContext(), this);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event)
					{
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							dialog.dismiss();
							finish();
						}
						return true;
					}
				});
		}
		dialog.showWaitingDialog();
	}

	private void dismessDialog()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.cancelWaitingDialog();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.common_title_left_bt:
			finish();
			break;

		case R.id.buy_now:
			if (FoneUtil.isNetOkWithToast(this))
			{
				// Users who are not logged in go to the login page with source "4", and nothing is
				// bought.
				if (UserInfoManager.isLogin())
				{
					buyPackage();
				} else
				{
					FoneUtil.toLoginPage(this, "4", null);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives BillingMessage events on the main thread; a 1002 posted by onActivityResult ends up
	 * here too.
	 */
	public void onEventMainThread(BillingMessage msg)
	{
		switch (msg.what)
		{
		case 1001:
			dismessDialog();
			FoneUtil.showToast(BuySingleGiveMoreActivity.this,
					R.string.pay_faild);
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
	protected void onResume()
	{
		super.onResume();
		// Clears a dialog still showing when the user returns from payment or login.
		dismessDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 50977
				&& resultCode == RESULT_OK)
		{
			// Without a play URL there is nothing to check, so the purchase is retried directly.
			if (!TextUtils.isEmpty(xyzplay))
			{
				showProgressDialog();
				Request.getInstance().xyzplay(FoneUtil.handleUrl(xyzplay), "1",
						new Callback<XyzplaRst>()
							{

								@Override
								public void onSuccess(XyzplaRst xyzplaRst)
								{
									dismessDialog();
									// Only result 0 with ispayed 1 counts as paid; it posts 1002
									// with the video id from the play URL, and anything else buys
									// again.
									if (xyzplaRst != null
											&& xyzplaRst.result == 0
											&& xyzplaRst.ispayed == 1)
									{
										BillingMessage msg = new BillingMessage(
												1002);
										msg.obj = FoneUtil
												.getVideoIdByUrl(xyzplay);
										EventBus.getDefault().post(msg);
									} else
									{
										buyPackage();
									}
								}

								@Override
								public void onFailure(com.evraren.player.client.Error error)
								{
									dismessDialog();
									// After a failed check, the purchase is retried only if the
									// network is up.
									if (FoneUtil
											.isNetOkWithToast(BuySingleGiveMoreActivity.this))
									{
										buyPackage();
									}
								}
							});
			} else
			{
				buyPackage();
			}
		}
	}

	private void buyPackage()
	{
		// Shows the dialog itself, so callers do not need to.
		showProgressDialog();
		// Passes these values as strings: the Base64-encoded nickname, the package id, the video
		// id from the play URL, price/100, the entry count including the removed fee video, the
		// validity, and the id taken from the fee video's URL.
		FonePayManager.getInstance().buyPackage(
						this,
						Base64.encode(UserInfoManager.getUserNickName()
								.getBytes()), "3", "3",
						packageId + "", FoneUtil.getVideoIdByUrl(xyzplay),
						packageDetailRst.price / 100 + "",
						packageDetailRst.cnts.size() + 1 + "",
						packageDetailRst.timelength + "", "4", "7",
						FoneUtil.getCLIdByUrl(feeVideo.url),
						packageDetailRst.name);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
