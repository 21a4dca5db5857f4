/*
 * Shows the result of a completed purchase from the "pkname", "ebpVb" and "vid" intent extras, and
 * marks in shared preferences that a new video was bought. Without a video id, the play button is
 * relabelled and leads to the bought-videos list; with one, it simply closes the screen.
 */
package com.evraren.player.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.personal.HaveBuyVideoActivity;
import com.evraren.player.billing.bean.EbpVb;
import com.evraren.player.storage.SharedPreferenceModule;

public class BuySuccessVb extends BaseActivity implements View.OnClickListener{
	private Button back;
	private Button play;
	private Button rightButton;
	private TextView title;
	private TextView videoName;
	private TextView priceVb;
	private TextView priceRmb;
	private TextView expire;
	private String packageName;
	private String vid;
	/**
	 * Required: initData reads its vb, rmb and expire fields without a null check.
	 */
	private EbpVb ebpVb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_success_vb);
		packageName = getIntent().getStringExtra("pkname");
		ebpVb = getIntent().getParcelableExtra("ebpVb");
		vid = getIntent().getStringExtra("vid");
		initView();
		initData();
	}

	private void initView(){
		back = (Button) findViewById(R.id.common_title_left_bt);
		title = (TextView) findViewById(R.id.common_left_title_tv);
		rightButton = (Button) findViewById(R.id.common_title_right_bt);
		videoName = (TextView) findViewById(R.id.buy_success_video_name_text);
		play = (Button) findViewById(R.id.buy_success_goon_play);
		priceVb = (TextView) findViewById(R.id.buy_success_price_vb);
		priceRmb = (TextView) findViewById(R.id.buy_success_price_rmb);
		expire = (TextView) findViewById(R.id.buy_success_price_expire);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.buy_single_vb);
		rightButton.setVisibility(View.GONE);
		back.setOnClickListener(this);
		play.setOnClickListener(this);
	}
	
	private void initData(){
		videoName.setText(packageName);
		// Only the coin amount is wrapped in a font colour tag; the unit text after it keeps the
		// view's own style.
		priceVb.setText(Html.fromHtml("<font color='#ec6810'>" + ebpVb.vb + "</font>V币"));
		priceRmb.setText(String.format(getString(R.string.buy_single_video_price_number_rmb), ebpVb.rmb));
		expire.setText(getString(R.string.have_buy_video_validity_start) + ebpVb.expire);
		// Written every time this screen opens, not only the first time.
		SharedPreferenceModule.getInstance().setBoolean("hasBuyNewVideo", true);
		if(TextUtils.isEmpty(vid)){
			play.setText(R.string.buy_success_play);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_bt:
			finish();
			break;
		case R.id.buy_success_goon_play:
			// The activity finishes first in both cases. The list is started only when no video id
			// was given; otherwise the user returns to the previous screen.
			finish();
			if(TextUtils.isEmpty(vid)){
				Intent i = new Intent(this, HaveBuyVideoActivity.class);
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}
}
