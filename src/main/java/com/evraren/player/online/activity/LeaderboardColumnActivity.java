/*
 * Shows a pull-to-refresh list of leaderboard modules loaded from the url passed in the launching
 * intent, with the intent's name as the title. iniData sends the first request and onRefresh
 * repeats it. Both responses go through TopspotCallBack, which passes result 0 to fillData and
 * otherwise ends the refresh, hides the waiting overlay and shows a toast. fillData stores the
 * hosts and hands the module list and hosts to LeaderboardColumnAdapter.
 */
package com.evraren.player.online.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.TopspotRst;
import com.evraren.player.online.adapter.LeaderboardColumnAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.widget.xlistview.XListView;

public class LeaderboardColumnActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{
	private static final String TAG="LeaderboardColumnActivity";
	private Button mLeftBt;
	private Button mRightBt;
	private TextView mTitleTv;
	private XListView mListView;
	
	private LeaderboardColumnAdapter mAdapter;
	
	private String url;//专区所需的url
	private View empty;
	private String host;
	private String shost;
	private String name;
	private String id;
	private View waitting;
	private View waittingProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard_column);
		getIntentData();
		iniView();
		iniData();
	}

	private void getIntentData() {
		Intent intent=getIntent();
		url=intent.getStringExtra("url");
		name=intent.getStringExtra("name");
		id =intent.getStringExtra("id");
	}

	private void iniView() {
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
        mRightBt = (Button) findViewById(R.id.common_title_right_bt);
        mTitleTv = (TextView) findViewById(R.id.common_left_title_tv);
        mRightBt.setVisibility(View.GONE);
        mLeftBt.setOnClickListener(this);

        mTitleTv.setText(name);
        mTitleTv.setVisibility(View.VISIBLE);
        
        mListView=(XListView) findViewById(R.leaderboard.leaderboard_column_list);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setEnableDragLoadMore(false);
        mListView.setXListViewListener(this);
        // shost and host are still null here; fillData supplies them together with the module list
        // through initData.
        mAdapter=new LeaderboardColumnAdapter(this,shost,host);
        mListView.setAdapter(mAdapter,true);
        
        empty=findViewById(R.id.empty);
        waitting=findViewById(R.id.leaderboard_waitting_ll);
        waittingProgress=waitting.findViewById(R.id.leaderboard_progress);
	}

	private void iniData() {
		// With no network or an empty url nothing is requested and the overlay is not shown.
		if (!FoneUtil.isNetOkWithToast(this)||TextUtils.isEmpty(url)) {
			return;
		}
			
		showWaitting(true);

		Request.getInstance().topspot(FoneUtil.onlineUrl(url),
				new TopspotCallBack());
		L.v(TAG, "iniData", FoneUtil.onlineUrl(url));
	}

	private class TopspotCallBack implements Callback<TopspotRst> {
		@Override
		public void onSuccess(TopspotRst t) {
			L.v(TAG, "onSuccess", "result : " + t.result);
			// A non-zero result counts as a failed load: the refresh state ends and the same toast
			// as a non-network failure is shown.
			if (t.result != 0) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				showWaitting(false);
				FoneUtil.showToast(mContext, "数据获取失败，请稍后重试");
			}else{
				fillData(t);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			showWaitting(false);
			L.v(TAG, "onFailure", "error : " + error.toString());
			if (error.isNetworkError()) {
				FoneUtil.showToast(mContext, "网络超时，请稍后重试");
			} else {
				FoneUtil.showToast(mContext, "数据获取失败，请稍后重试");
			}
		}

	}

	/**
	 * The hosts are overwritten unconditionally, even with null. A null modules list leaves the
	 * adapter's current data in place, but the refresh still ends and the overlay is hidden.
	 */
	private void fillData(TopspotRst t) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		
		shost=t.shost;
		host=t.host;
		
		if (t.modules!=null) {
			mAdapter.initData(t.modules.moduleList,shost,host);
			mAdapter.notifyDataSetChanged();
		}
		showWaitting(false);
		
	}
	
	private void showWaitting(boolean showing){
		if (showing) {
			waitting.setVisibility(View.VISIBLE);
			waittingProgress.setVisibility(View.VISIBLE);
		}else{
			waittingProgress.setVisibility(View.GONE);
			waitting.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		mListView.onLoad();
		// When the checks fail, the refresh state is ended here because no callback will come to
		// end it.
		if (!FoneUtil.isNetOkWithToast(LeaderboardColumnActivity.this)||TextUtils.isEmpty(url)) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			showWaitting(false);
			return ;
		}
		// Only the overlay container is made visible; the progress view keeps whatever visibility
		// showWaitting last gave it.
		waitting.setVisibility(View.VISIBLE);

		Request.getInstance().topspot(FoneUtil.onlineUrl(url),
				new TopspotCallBack());
		
	}

	@Override
	public void onLoadMore() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.common_title_left_bt:
            finish();
            break;

        default:
            break;
                }
		
	}

}
