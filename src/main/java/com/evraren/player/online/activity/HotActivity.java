/*
 * Shows a list of hot-spot modules from one network request, with pull-to-refresh and no paging.
 * The adapter is created in initView with null hosts and an empty module list, and updateHot fills
 * it later. initData paints from a cache under a fixed key. It requests fresh data when there is
 * no cache, when the cache fails to parse, or when it is older than 15 minutes while online.
 */
package com.evraren.player.online.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.HotspotRst;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.online.adapter.HotAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SharedPreferenceOnline;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;

public class HotActivity extends BaseActivity implements XListView.IXListViewListener {
	private final static String TAG = "HotFragment";
	private final static int SUCCESS = 0;
	private final static int FAILURE = 1;


	private ArrayList<HotspotRst.Module> moduleList = new ArrayList<HotspotRst.Module>();
	private HotAdapter hotAdapter;

	private View footerView;
	private Button mLeftBt, mRightBt;
	private TextView mTitleTv;
	private String name;

	private XListView mListView;
	private String host;
	private String shost;
	private RstSerializer rstSerializer;
	private SharedPreferenceOnline sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		initView();
		initData();
	}

	private void initView() {
		name = getIntent().getStringExtra("name");
		footerView = LayoutInflater.from(this).inflate(R.layout.hot_footer, null);
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
		mRightBt = (Button) findViewById(R.id.common_title_right_bt);
		mTitleTv = (TextView) findViewById(R.id.common_left_title_tv);
		mListView = (XListView) findViewById(R.id.list);

		mLeftBt.setOnClickListener(new BtnOnClicker());
		mRightBt.setVisibility(View.GONE);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(name);

		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true); // 允许下拉
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		// host and shost are still null here; updateHot passes the real values through setData
		// once a response arrives.
		hotAdapter = new HotAdapter(this, host, shost, moduleList);
		mListView.setAdapter(hotAdapter, true);
		mListView.addFooterView(footerView);
	}

	private void initData() {
		rstSerializer = new RstSerializer();
		// The cache key is a fixed string, so every instance of this screen shares one cached
		// response.
		sp = new SharedPreferenceOnline(this, "全网热点");
		String data = sp.getData();
		if(TextUtils.isEmpty(data)){
			initHotData();
		}else{
			try {
				HotspotRst t =  rstSerializer.fromString(HotspotRst.class, data);
				updateHot(true, t);
			} catch (Exception e) {
				e.printStackTrace();
				initHotData();
			}
			// This check runs after either cache branch, including a parse failure that already
			// sent a request.
			boolean isNetOk = FoneUtil.isNetOk(this);
			if(isNetOk){
				if(isTimeOut(sp.getTime(),System.currentTimeMillis())){
					initHotData();
				}
			}
		}
	}

	/**
	 * Stale only once more than 15 whole minutes have passed, so 16 minutes or more.
	 */
	private boolean isTimeOut(Long sptime,Long currenttime){
		long time = (currenttime-sptime)/(60*1000);
		return time>15;
	}

	/***
	 * 全网热点接口
	 */
	private void initHotData() {
		if (FoneUtil.isNetOkWithToast(this)) {
			L.v(TAG, "HotCallBack", "initData()");
			Request.getInstance().hotspot(new HotCallBack());
		}
	}

	private void updateHot(boolean isLocal,HotspotRst t){
		L.v(TAG, "HotCallBack", "-onSuccess-" + t.result);
		if (t.result == SUCCESS) {
			// Only network responses are cached, stamped with the current time.
			if(!isLocal){
				sp.setAll(System.currentTimeMillis(), rstSerializer.toString(t));
			}
			shost = t.shost;
			host = t.host;
			// A missing or empty module list leaves the adapter as it was, although host and shost
			// were already updated.
			if (t.modules == null || t.modules.moduleList == null || t.modules.moduleList.size() <= 0) {

			} else {
				moduleList.clear();
				moduleList.addAll(t.modules.moduleList);
				hotAdapter.setData(host, shost, moduleList);
			}

		} else if (t.result == FAILURE) {
			// A FAILURE result shows the server's message; other result codes are ignored.
			showShortToast(t.error.errormsg);
		}
	}

	@Override
	public void onRefresh() {
		mListView.onLoad();
		// Refresh goes to the network whenever it is up, ignoring the cache age.
		if (FoneUtil.isNetOk(this)) {
			Request.getInstance().hotspot(new HotCallBack());
		}
	}

	@Override
	public void onLoadMore() {

	}

	private class HotCallBack implements Callback<HotspotRst> {

		@Override
		public void onSuccess(HotspotRst t) {
			mListView.stopRefresh();
			updateHot(false, t);

		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			L.v(TAG, "HotCallBack", "-onFailure-" + error.toString());
			// On failure only the refresh indicator stops; the current modules stay shown.
			mListView.stopRefresh();
		}

	}

	private class BtnOnClicker implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_title_left_bt:
				finish();
				break;
			}

		}

	}

}
