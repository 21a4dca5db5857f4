package com.evraren.player.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.local.SortListUtil;
import com.evraren.player.activity.search.adapter.OnlinePlayListAdapter;
import com.evraren.player.client.NetPlayRst;
import com.evraren.player.client.Request;
import com.evraren.player.entity.PlayRecord;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;

import java.util.ArrayList;
import java.util.List;

public class OnlinePlayActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "OnlinePlayActivity";
	private EditText et_online_play_website;
	private ListView lv_online_play_history;
	private Button btn_online_play;
	private Button btn_back;
	private Button btn_right;
	private TextView tv_title;
	private OnlinePlayListAdapter mAdapter;
	/**
	 * Message codes for mHandler; ABSOLUTE_PLAYURL_SUCCESS carries the resolved URL as a String in
	 * msg.obj.
	 */
	private static final int REFRUSH_DATA = 0;
	private static final int ABSOLUTE_PLAYURL_SUCCESS = 1;
	private static final int ABSOLUTE_PLAYURL_FAILURE = 2;
	private NetPlayCallBack callBack;
	private Handler mHandler;
	private List<PlayRecord> mHistoryVideos;
	private Context mContext;
	/**
	 * Address of the most recent play request; it becomes the "name" extra when the resolved URL
	 * arrives later, so a newer click overwrites it.
	 */
	private String mWangPanUrl;
	private ProgressBar pb;
	private ArrayList<PlayRecord> recordList;
	/**
	 * History cap: records beyond this count are deleted from storage, not just hidden.
	 */
	private int MAX_NUM = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.online_play);
		initView();
		initHandler();
	}

	private void initHandler() {
		// Created in onCreate on the main thread, so worker-thread messages are handled where
		// views may be touched.
		mHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case REFRUSH_DATA:
					initData();
					break;
				case ABSOLUTE_PLAYURL_SUCCESS:
					String vurl = (String) msg.obj;
					doPlay(new String[] { vurl }, mWangPanUrl);
					break;
				case ABSOLUTE_PLAYURL_FAILURE:
					pb.setVisibility(View.GONE);
					FoneUtil.showToast(mContext, "地址解析失败！");
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		et_online_play_website = (EditText) findViewById(R.id.et_online_play_website);
		lv_online_play_history = (ListView) findViewById(R.id.lv_online_play_history);

		View online_play_title = findViewById(R.id.online_play_title);

		btn_online_play = (Button) findViewById(R.id.btn_online_play);
		btn_online_play.setOnClickListener(this);

		btn_back = (Button) online_play_title
				.findViewById(R.id.common_title_left_bt);
		btn_back.setOnClickListener(this);
		btn_right = (Button) online_play_title
				.findViewById(R.id.common_title_right_bt);

		btn_right.setVisibility(View.GONE);
		btn_back.setText("网络播放");

		tv_title = (TextView) online_play_title
				.findViewById(R.id.common_title_text_tv);
		tv_title.setVisibility(View.GONE);

		pb = (ProgressBar) findViewById(R.id.pb);

		// The adapter keeps this same list instance, so initData must refill it in place rather
		// than assign a new list.
		mHistoryVideos = new ArrayList<PlayRecord>();

		mAdapter = new OnlinePlayListAdapter(mContext, mHistoryVideos);
		lv_online_play_history.setAdapter(mAdapter);
		lv_online_play_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Network is checked before showing progress, so a failed check leaves no spinner.
				if (!FoneUtil.isNetOkWithToast(mContext))
					return;
				String[] PlayUrls;
				pb.setVisibility(View.VISIBLE);
				PlayRecord netPlayRecord = mHistoryVideos.get(position);
				mWangPanUrl = netPlayRecord.getPlayRecordName();
				L.i(TAG, "onItemClick url:" + mWangPanUrl);
				if (TextUtils.isEmpty(mWangPanUrl)) {
					pb.setVisibility(View.GONE);
					FoneUtil.showToast(mContext, "地址为空！");
					return;
				} else {
					// Web addresses need server-side resolution; any other non-empty string is
					// handed to the player unchanged.
					if (mWangPanUrl.startsWith("http://")
							|| mWangPanUrl.startsWith("https://")) {
						pb.setVisibility(View.VISIBLE);
						Request.getInstance().netplay(mWangPanUrl, callBack);
					} else {
						PlayUrls = new String[] { mWangPanUrl };
						doPlay(PlayUrls, mWangPanUrl);
					}
				}
			}
		});

	}

	/**
	 * Rebuilds the history: replace contents, sort, then trim, so the sort decides which entries
	 * fall off the end.
	 */
	private void initData() {
		callBack = new NetPlayCallBack();
		recordList = StorageModule.getInstance().getPlayRecordList(2);
		mHistoryVideos.clear();
		mHistoryVideos.addAll(recordList);
		SortListUtil.sortHistoryRecord(mHistoryVideos);
		limitHistoryVideos();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops from the tail until MAX_NUM remain; e.g. 7 records remove indices 6 then 5, deleting
	 * both from storage.
	 */
	private void limitHistoryVideos() {
		if (mHistoryVideos != null) {
			while (mHistoryVideos.size() > MAX_NUM) {
				PlayRecord deleteRecord = mHistoryVideos
						.remove(mHistoryVideos.size() - 1);
				StorageModule.getInstance().deletePlayRecord(deleteRecord);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_bt:
			finish();
			break;
		case R.id.btn_online_play:
			mWangPanUrl = et_online_play_website.getText().toString();
			L.i(TAG, "url:" + mWangPanUrl);
			if (TextUtils.isEmpty(mWangPanUrl)) {
				FoneUtil.showToast(mContext, "地址为空！");
				return;
			} else {
				if (!FoneUtil.isNetOkWithToast(this))
					return;
				String[] PlayUrls;
				if ((mWangPanUrl.startsWith("http://")
						|| mWangPanUrl.startsWith("https://"))) {
					pb.setVisibility(View.VISIBLE);
					Request.getInstance().netplay(mWangPanUrl, callBack);
				} else {
					PlayUrls = new String[] { mWangPanUrl };
					doPlay(PlayUrls, mWangPanUrl);
				}
			}
			break;
		default:
			break;
		}
	}

	private class NetPlayCallBack implements com.evraren.player.client.Callback<NetPlayRst> {

		@Override
		public void onSuccess(NetPlayRst t) {
			L.v(TAG, "NetPlayCallBack", "t : "+t.toString());
			String url;
			// Only the first fragment's url is used, and only when cm and cv are both non-empty.
			// cm "use" resolves and plays; "get" just hides progress without a message; anything
			// else falls to the error toast below.
			if (t.result == 0 && t != null && t.fraglist != null) {

				List<NetPlayRst.Frag> list = t.fraglist.fragList;
				L.v(TAG, "NetPlayCallBack", "mWangPanUrl:"+mWangPanUrl);
					String cm = t.fraglist.cm;
					final String cv = t.fraglist.cv;
					if (list != null && list.size() > 0
							&& !TextUtils.isEmpty(cm) && !TextUtils.isEmpty(cv)) {
						url = list.get(0).url;

						if (cm.equals("use")) {
							// URL resolution runs off the main thread, and the result returns to
							// the UI through mHandler.
							new Thread() {
								public void run() {
									String absolutePlayUrl = FoneUtil
											.getAbsolutePlayUrl(url, cv);
									L.v(TAG, "NetPlayCallBack", " absolutePlayUrl : "+absolutePlayUrl);
									if (!TextUtils.isEmpty(absolutePlayUrl)) {
										mHandler.obtainMessage(
												ABSOLUTE_PLAYURL_SUCCESS,
												absolutePlayUrl).sendToTarget();
									} else {
										L.v(TAG, "NetPlayCallBack", " absolutePlayUrl is null !!! ");
										mHandler.obtainMessage(
												ABSOLUTE_PLAYURL_FAILURE)
												.sendToTarget();
									}
								};
							}.start();
							// Returns so the shared failure tail below is skipped; the progress
							// bar stays until the handler message arrives.
							return;
						} else if(cm.equals("get")){
							L.v(TAG, "NetPlayCallBack", " cookie-method : get");
							pb.setVisibility(View.GONE);
							return;
						}
					}
			} 
			
			// Shared failure path for a non-zero result, missing fragments, empty cm or cv, or an
			// unknown cm.
			L.v(TAG, "NetPlayCallBack", " response info is error !!!");
			FoneUtil.showToast(mContext, "地址解析失败！");
			pb.setVisibility(View.GONE);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.i(TAG, "error:" + error.toString());
			pb.setVisibility(View.GONE);
			// Network timeouts get a retry hint; other errors reuse the resolution-failure
			// message.
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时,请稍后重试");
			} else {
				FoneUtil.showToast(mContext, "地址解析失败！");
			}
		}
	}

	/**
	 * 起播放器进行播放
	 */
	private void doPlay(String[] urls, String url) {
		// Passes a one-element URL array with index 0, so the first entry plays; "name" is the
		// address the user chose, not the resolved one.
		Intent intent = new Intent(OnlinePlayActivity.this,
				FonePlayerActivity.class);
		intent.putExtra("from", 57);
		intent.putExtra("index", 0);
		intent.putExtra("name", url);
		intent.putExtra("urls", urls);
		startActivity(intent);
		pb.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ActivityQueue.popIndex(0) instanceof FonePlayerActivity) {
			// 从播放器返回时延迟一秒再刷新
			mHandler.sendEmptyMessageDelayed(REFRUSH_DATA, 1000);
		} else {
			// Any other resume reloads at once, which also recreates callBack.
			this.initData();
		}
	}

}
