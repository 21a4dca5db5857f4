/*
 * Shows one feedback exchange from the NotificationBean passed in the intent: the user's feedback
 * text and time beside the reply text and time. The continue button opens FeedBackActivity for a
 * new submission. If the screen was opened from a notification and ActivityQueue reports at most
 * one entry, finishing also starts SplashActivity.
 */
package com.evraren.player.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.main.SplashActivity;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.util.ActivityQueue;

import java.text.SimpleDateFormat;

/**
 * 用户之前的反馈信息及反馈回复信息
 */
public class NotifyFeedBackActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "FeedBackActivity";
	/*返回按钮*/
	private Button leftBt;
	/*右边按钮*/
	private Button rightBt;
	/*继续提交反馈按钮*/
	private Button feedback_continue_submit;
	/*标题*/
	private TextView titleTextView;
	/*提交反馈的时间*/
	private TextView mUserDateTV;
	/*过去针对反馈进行回复的时间*/
	private TextView mTVDateTV;
	/*用户提交反馈的反馈问题描述*/
	private TextView mUserContentTv;
	/*过去针对用户反馈进行的回复描述*/
	private TextView mTVContentTV;
	/*等待显示*/
	private LinearLayout waitting;
	
	/**
	 * Set from the "from_notification" extra, false by default; it is read in finish().
	 */
	private Boolean isfromNotification = false;
	
	/*日期格式化*/
	private SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * 功能描述: 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_notify_feed_back_view);
		initView();
		initData();

	}
	
	/**
	 * 功能描述：<br>初始化View
	 */
	private void initView(){
		leftBt = (Button) findViewById(R.id.common_title_left_bt);
		rightBt = (Button) findViewById(R.id.common_title_right_bt);
		feedback_continue_submit  = (Button)findViewById(R.id.notify_feedback_continue_bt);
		titleTextView = (TextView) findViewById(R.id.common_title_text_tv);
		mUserDateTV = (TextView) findViewById(R.id.notify_user_date_tv);
		mTVDateTV = (TextView) findViewById(R.id.notify_server_date_tv);
		mUserContentTv = (TextView) findViewById(R.id.notify_user_feedback_tv);
		mTVContentTV = (TextView) findViewById(R.id.notify_tv_feedback_tv);
		waitting = (LinearLayout) findViewById(R.id.notify_feedback_waitting_ll);
		leftBt.setText("反馈");
		rightBt.setVisibility(View.GONE);
		titleTextView.setVisibility(View.GONE);
		leftBt.setOnClickListener(this);
		feedback_continue_submit.setOnClickListener(this);
	}
	
	/**
	 * 功能描述：<br>初始化数据
	 */
	private void initData(){
		Intent intent  = getIntent();
		isfromNotification = intent.getBooleanExtra("from_notification", false);
		// The "notifcation_info" extra is required here, since its getters are called with no null
		// check.
		NotificationBean niBean = intent.getParcelableExtra("notifcation_info");
		mUserDateTV.setText(niBean.getNotificationFeedBackTime());
		mTVDateTV.setText(niBean.getNotificationCommentReplyTime());
		mUserContentTv.setText(niBean.getNotificationFeedBackDesc());
		mTVContentTV.setText(niBean.getNotificationContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.common_title_left_bt:
    		// This goes through the overridden finish(), so the splash rule applies here too.
    		finish();
			break;
		case R.id.notify_feedback_continue_bt:
			/*跳转至反馈对话框*/
			Intent intent  = new Intent(NotifyFeedBackActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;
		default:
				break;
		}
	}
	
	@Override
	public void finish() {
		// Both conditions must hold; when the screen is opened inside the app, or other activities
		// are queued, it simply finishes.
		if(isfromNotification && ActivityQueue.getSize() <= 1){
			Intent i =new Intent(this, SplashActivity.class);
			startActivity(i);
		}
		super.finish();
	}
}
