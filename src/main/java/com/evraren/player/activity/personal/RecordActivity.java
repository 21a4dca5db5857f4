/*
 * Shows the user's consumption or charge records, chosen by the RECORDTYPE extra with
 * CONSUME_RECORD as the default. Consumption data comes from Request.recordList: the callback
 * stores the result in rst and posts a message whose code equals the type. Charge data is fetched
 * through PayEngine on a worker thread and posted as CHARGE_RECORD with the page in msg.obj.
 * Charge pages append to chargeRecordsList, and a non-empty next-page URL turns on load-more,
 * which onLoadMore follows. MyRecordAdapter reads rst or chargeRecordsList directly, so both must
 * be set before the adapter is notified. onCreate builds the handler before the views and requests
 * data last, because replies are posted to mHandler and its cases touch the views.
 */
package com.evraren.player.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.billing.bean.ChargeRecordBean;
import com.evraren.player.billing.bean.ChargeRecordListBean;
import com.evraren.player.billing.util.common.PayEngine;
import com.evraren.player.client.RecordListRst;
import com.evraren.player.client.Request;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.widget.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class RecordActivity extends BaseActivity implements XListView.IXListViewListener{
	private Button title_left_bt, title_right_bt;
	private TextView left_title_tv;
	private LinearLayout waitting_ll;
	private RelativeLayout un_record_rl;
	private TextView un_record_tip;
	private XListView record_lv;
	private Handler mHandler;

	private static String TAG = "RecordActivity";
	private MyRecordAdapter mRecordAdapter;
	/**
	 * Latest successful consumption response; written by the callback before posting, read by the
	 * handler and adapter.
	 */
	private RecordListRst rst;
	/**
	 * Intent extra key; the two type values also serve as the Handler message codes.
	 */
	public static String RECORDTYPE = "recordtype";
	public static final int CONSUME_RECORD = 1;
	public static final int CHARGE_RECORD = 2;
	private int type;
	/**
	 * Accumulated charge records: null until the first non-empty page, whose list is adopted
	 * directly; later pages are appended.
	 */
	private ArrayList<ChargeRecordBean> chargeRecordsList;
	/**
	 * Next charge page address; it keeps its old value when a page has no next URL, but load-more
	 * is switched off then.
	 */
	private String nextPageChargeUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_record_view);
		Intent mIntent = getIntent();
		type = mIntent.getIntExtra(RECORDTYPE, CONSUME_RECORD);
		L.v(TAG, "onCreate", "recordtype : " + type);
		initHander();
		initView();
		initData();
	}

	@SuppressLint("HandlerLeak") private void initHander() {
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				L.v(TAG, "handleMessage", "handleMessage start");
				switch (msg.what) {
				case CONSUME_RECORD:
					L.v(TAG, "handleMessage",
							"CONSUME_RECORD  consumelist :"
									+ rst.consumelist);
					// An empty or missing consume list shows the "no records" tip instead of
					// refreshing the list.
					if (rst.consumelist != null
							&& rst.consumelist.consumes != null
							&& rst.consumelist.consumes.size() > 0) {
						mRecordAdapter.notifyDataSetChanged();
					} else {
						// 如果暂无数据，提示暂无
						un_record_tip.setText("还没有消费记录");
						un_record_rl.setVisibility(View.VISIBLE);
					}
					waitting_ll.setVisibility(View.GONE);

					break;
				case CHARGE_RECORD:
					// A null page means the PayEngine call produced nothing, so only an error
					// toast and hiding the spinner follow.
					if (msg.obj == null) {
						L.v(TAG, "handleMessage",
								"CHARGE_RECORD  msg.obj==null :"
										+ (msg.obj == null));
						FoneUtil.showToast(mContext, "数据查询失败,请重试");
						waitting_ll.setVisibility(View.GONE);
						return;
					}
					ChargeRecordListBean userChargeList = (ChargeRecordListBean) msg.obj;
					L.v(TAG, "handleMessage",
							"CHARGE_RECORD  userChargeList.getRecords() :"
									+ userChargeList.getRecords());
					if (userChargeList.getRecords() != null
							&& userChargeList.getRecords().size() > 0) {
						// An empty next-page URL marks the last page, so load-more is disabled;
						// otherwise it is stored for onLoadMore.
						if (TextUtils.isEmpty(userChargeList.getNurl())) {
							record_lv.setPullLoadEnable(false);
							record_lv.setEnableDragLoadMore(false);
						} else {
							nextPageChargeUrl = userChargeList.getNurl();
							record_lv.setPullLoadEnable(true);
							record_lv.setEnableDragLoadMore(true);
						}
						if(chargeRecordsList == null){
							chargeRecordsList = userChargeList.getRecords();
						}else{
							chargeRecordsList.addAll(userChargeList.getRecords());
						}
						mRecordAdapter.notifyDataSetChanged();
					} else {
						// An empty charge page disables paging and shows the no-charge-records
						// tip, even when earlier pages were loaded.
						record_lv.setPullLoadEnable(false);
						record_lv.setEnableDragLoadMore(false);
						// 如果暂无充值数据，提示暂无
						un_record_tip.setText("还没有充值记录");
						un_record_rl.setVisibility(View.VISIBLE);
					}

					waitting_ll.setVisibility(View.GONE);
					break;
				}
			}

			;
		};

	}

	private void initView() {
		title_left_bt = (Button) findViewById(R.id.common_title_left_bt);
		title_right_bt = (Button) findViewById(R.id.common_title_right_bt);
		left_title_tv = (TextView) findViewById(R.id.common_left_title_tv);
		record_lv = (XListView) findViewById(R.id.record_lv);
		waitting_ll = (LinearLayout) findViewById(R.id.record_waitting_ll);
		un_record_rl = (RelativeLayout) findViewById(R.id.un_record_rl);
		un_record_tip = (TextView) findViewById(R.id.un_record_tip);

		title_right_bt.setVisibility(View.GONE);
		
		// Pull-to-refresh is never enabled, which is why onRefresh is empty; load-more is turned
		// on only after a charge page with a next URL.
		record_lv.setPullRefreshEnable(false);
		record_lv.setPullLoadEnable(false);
		record_lv.setEnableDragLoadMore(false);
		record_lv.setXListViewListener(this);
		// The adapter is fixed to the activity's type here, so the type must be read from the
		// intent before initView runs.
		mRecordAdapter = new MyRecordAdapter(type);
		record_lv.setAdapter(mRecordAdapter);

		if (type == CHARGE_RECORD) {
			left_title_tv.setText("充值记录");
		} else if (type == CONSUME_RECORD) {
			left_title_tv.setText("消费记录");
		}
		left_title_tv.setVisibility(View.VISIBLE);

		title_left_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// Without network nothing is requested and the waiting indicator stays hidden.
		if (FoneUtil.isNetOkWithToast(mContext)) {
			waitting_ll.setVisibility(View.VISIBLE);
			if (type == CHARGE_RECORD) {
				requestChargeData(PayEngine
						.getUserChargHistUrl(ApplicationManage
								.getGlobalContext()));
			} else {
				// The callback carries the type so its posted message code matches the handler
				// case.
				Request.getInstance().recordList(type,
						new RecordListRstCallBack(type));
			}
		}
	}

	private void requestChargeData(final String chargeRecordUrl) {
		L.v(TAG, "requestChargeData", "chargeRecordUrl : "
				+ chargeRecordUrl);
		// Load-more is off while a page is in flight, so no second request starts before the
		// handler re-enables it. With an empty URL no thread starts and paging stays off.
		record_lv.setPullLoadEnable(false);
		record_lv.setEnableDragLoadMore(false);
		if (!TextUtils.isEmpty(chargeRecordUrl)) {
			new Thread() {
				@Override
				public void run() {
					ChargeRecordListBean ChargeList = PayEngine
							.getUserChargeList(chargeRecordUrl, null, 1);
					mHandler.obtainMessage(CHARGE_RECORD, ChargeList)
							.sendToTarget();
				}
			}.start();
		}
	}

	private class RecordListRstCallBack implements com.evraren.player.client.Callback<RecordListRst> {
		private int type;

		public RecordListRstCallBack(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(RecordListRst t) {
			L.v(TAG, "RecordListRstCallBack onSuccess", t.toString());
			// Any non-zero result counts as failure and nothing is posted to the handler.
			if (t.result != 0) {
				FoneUtil.showToast(mContext, "数据获取失败，请重试");
				waitting_ll.setVisibility(View.GONE);
			} else {
				// rst is assigned before the message is sent, so the handler and adapter see the
				// new response.
				rst = t;
				Message msg = mHandler.obtainMessage();
				msg.what = type;
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			waitting_ll.setVisibility(View.GONE);
			L.v(TAG, "RecordListRstCallBack onFailure",
					"isNetworkError : " + error.isNetworkError() + " status : "
							+ error.getStatus() + " reason : "
							+ error.getReason());
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mContext, "数据查询失败,请重试");
			}
		}

	}

	private class MyRecordAdapter extends BaseAdapter {
		private int type;

		public MyRecordAdapter(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			// The count comes from whichever source matches the type and is 0 until that data has
			// arrived.
			if (type == CHARGE_RECORD) {
				if (chargeRecordsList != null){
					return chargeRecordsList.size();
				}else{
					return 0;
				}
			} else {
				if (type == CONSUME_RECORD) {
					if (rst != null && rst.consumelist != null
							&& rst.consumelist.consumes != null) {
						return rst.consumelist.consumes.size();
					} else {
						return 0;
					}
				}
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			// A fresh row binds and shows only the section for this adapter's type; the holder is
			// stored with setTag at the end and reused for recycled rows.
			if (convertView == null) {
				mHolder = new Holder();
				convertView = View.inflate(mContext, R.layout.record_item, null);
				if (type == CHARGE_RECORD) {
					initChargeView(mHolder, convertView);
				} else {
					if (type == CONSUME_RECORD) {
						initConsumeView(mHolder, convertView);
					}
				}

			} else {
				mHolder = (Holder) convertView.getTag();
			}

			if (type == CHARGE_RECORD) {
				mHolder.record_charge_time_tv.setText(chargeRecordsList
						.get(position).getTime());
				mHolder.record_charge_channel_tv.setText(chargeRecordsList
						.get(position).getChannel());
				mHolder.record_charge_count_tv.setText(chargeRecordsList
						.get(position).getRmb()
						+ "元");
			} else {
				if (type == CONSUME_RECORD) {
					mHolder.record_consume_time_tv.setText(formatTime(rst.consumelist.consumes
							.get(position).time));
					// Consume types 1, 2 and 4 map to gift, VIP and video purchase labels; other
					// values set no label text.
					switch (rst.consumelist.consumes.get(position).type) {
					case 1:
						mHolder.record_consume_type_tv.setText("购买礼物");
						break;
					case 2:
						mHolder.record_consume_type_tv.setText("购买VIP");
						break;
					case 4:
						mHolder.record_consume_type_tv.setText("购买视频");
						break;
					}
					mHolder.record_consume_count_tv.setText(rst.consumelist.consumes
							.get(position).vb + "v币");
				}
			}
			convertView.setTag(mHolder);
			return convertView;
		}

		/**
		 * A zero timestamp gives an empty string; any other value is read as epoch milliseconds
		 * and shown as year-month-day.
		 */
		private String formatTime(long time) {
			if (time == 0)
				return "";
			@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd", Locale.getDefault());
			return sdf.format(new Date(time));
		}

		private void initChargeView(Holder mHolder, View convertView) {
			mHolder.record_charge_ll = (LinearLayout) convertView
					.findViewById(R.id.record_charge_ll);
			mHolder.record_charge_time_tv = (TextView) convertView
					.findViewById(R.id.record_charge_time_tv);
			mHolder.record_charge_channel_tv = (TextView) convertView
					.findViewById(R.id.record_charge_channel_tv);
			mHolder.record_charge_count_tv = (TextView) convertView
					.findViewById(R.id.record_charge_count_tv);
			mHolder.record_charge_ll.setVisibility(View.VISIBLE);
		}

		private void initConsumeView(Holder mHolder, View convertView) {
			mHolder.record_consume_ll = (LinearLayout) convertView
					.findViewById(R.id.record_consume_ll);
			mHolder.record_consume_time_tv = (TextView) convertView
					.findViewById(R.id.record_consume_time_tv);
			mHolder.record_consume_type_tv = (TextView) convertView
					.findViewById(R.id.record_consume_type_tv);
			mHolder.record_consume_count_tv = (TextView) convertView
					.findViewById(R.id.record_consume_count_tv);
			mHolder.record_consume_ll.setVisibility(View.VISIBLE);
		}

		private class Holder {
			public LinearLayout record_charge_ll;
			public TextView record_charge_time_tv;
			public TextView record_charge_channel_tv;
			public TextView record_charge_count_tv;
			public LinearLayout record_consume_ll;
			public TextView record_consume_time_tv;
			public TextView record_consume_type_tv;
			public TextView record_consume_count_tv;
		}

	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		L.v(TAG, "onLoadMore", "type : " + type);
		// Only charge records are paged; the next page uses the URL saved from the previous
		// response.
		if (FoneUtil.isNetOkWithToast(mContext) && type == CHARGE_RECORD) {
			requestChargeData(nextPageChargeUrl);
		}
	}
}
