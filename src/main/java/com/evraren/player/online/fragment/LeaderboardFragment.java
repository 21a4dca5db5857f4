/*
 * Shows a pull-to-refresh ranking list loaded from a URL passed in the fragment arguments. onStart
 * calls iniData once per view; iniData shows the waiting view and asks the shared Request instance
 * for data. TopspotCallBack either hands a successful result to fillData, which passes the modules
 * and host values to the adapter, or hides the waiting view and shows a toast. onRefresh repeats
 * the same request.
 */
package com.evraren.player.online.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.TopspotRst;
import com.evraren.player.online.adapter.LeaderboardColumnAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.widget.xlistview.XListView;

public class LeaderboardFragment extends BaseFragment implements
		XListView.IXListViewListener {
	private static final String TAG = "LeaderboardFragment";

	private View empty;
	private View waitting;
	private XListView mListView;
	private String url, shost, host;
	private View mView;
	private LeaderboardColumnAdapter mAdapter;
	/**
	 * True until the first load for the current view; onDestroyView sets it back so a recreated
	 * view loads again.
	 */
	private boolean isFirst = true;
	private static final int SUCCESS = 0;
	private View  waittingProgress;

	/**
	 * Looks up the waiting container, its progress child and the empty view whenever any of the
	 * first three fields is null; the empty view starts hidden.
	 */
	private void ensureContent() {
		if (mListView == null || waitting == null || waittingProgress == null) {
			View root = getView();
			if (root == null) {
				throw new IllegalStateException("Content view not yet created");
			}
			waitting = root.findViewById(R.id.leaderboard_waitting_ll);
			if (waitting == null) {
				throw new RuntimeException("Your content must have a ViewGroup whose id attribute is "
								+ "'R.id.progress_container'");
			}
			waittingProgress = waitting.findViewById(R.id.leaderboard_progress);
			empty = root.findViewById(R.id.empty);
			if (empty != null) {
				empty.setVisibility(View.GONE);
			}
		}
	}

	public static LeaderboardFragment newInstance(String url, String id) {
		LeaderboardFragment f = new LeaderboardFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("id", id);
		f.setArguments(args);
		return f;
	}

	public String getShownUrl() {
		return getArguments().getString("url");
	}

	public String getShownId() {
		return getArguments().getString("id");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.v(TAG, "---- onCreateView ----");
		mView = inflater.inflate(R.layout.fragment_leaderboard_column,container, false);
		return mView;
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.v(TAG, "---- onActivityCreated ----");
		iniView();
	}

	public void onStart() {
		super.onStart();
		L.v(TAG, "---- onStart ----");
		if (isFirst) {
			iniData();
			isFirst = false;
		}
	}

	private void iniView() {
		mListView = (XListView) mView
				.findViewById(R.leaderboard.leaderboard_column_list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		mAdapter = new LeaderboardColumnAdapter(getActivity(), shost, host);
		mListView.setAdapter(mAdapter, true);
		empty = mView.findViewById(R.id.empty);
		waitting = mView.findViewById(R.id.leaderboard_waitting_ll);
		waittingProgress = waitting.findViewById(R.id.leaderboard_progress);
	}

	/**
	 * The URL is read from the arguments into url, which onRefresh later checks before repeating
	 * the request.
	 */
	private void iniData() {
		url = getShownUrl();
		showWaitting(true);
		Request.getInstance().topspot(FoneUtil.onlineUrl(url),
				new TopspotCallBack());
		L.v(TAG, "iniData", FoneUtil.onlineUrl(url));
	}

	private void fillData(TopspotRst t) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The host values are taken from the response even when modules is null, but the adapter
		// is refreshed only when modules is present.
		shost = t.shost;
		host = t.host;
		if (t.modules != null) {
			mAdapter.initData(t.modules.moduleList, shost, host);
			mAdapter.notifyDataSetChanged();
		}
		showWaitting(false);
	}

	/**
	 * Toggles the container and its progress child together, while onRefresh shows only the
	 * container.
	 */
	private void showWaitting(boolean isShow) {
		ensureContent();
		if (isShow) {
			waitting.setVisibility(View.VISIBLE);
			waittingProgress.setVisibility(View.VISIBLE);
		} else {
			waittingProgress.setVisibility(View.GONE);
			waitting.setVisibility(View.GONE);
		}
	}

	private class TopspotCallBack implements Callback<TopspotRst> {

		@Override
		public void onSuccess(TopspotRst t) {
			L.v(TAG, "onSuccess", "result : " + t.result);
			// Any result other than SUCCESS counts as a failure: the indicators stop, the waiting
			// view hides, a toast is shown and the adapter keeps its previous data.
			if (t.result != SUCCESS) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				showWaitting(false);
				FoneUtil.showToast(ApplicationManage.getGlobalContext(),"数据获取失败，请稍后重试");
				return;
			}
			fillData(t);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			showWaitting(false);
			L.v(TAG, "onFailure", "error : " + error.toString());
			// Network errors get their own message; every other error shares the message used for
			// a non-SUCCESS result.
			if (error.isNetworkError()) {
				FoneUtil.showToast(ApplicationManage.getGlobalContext(), "网络超时，请稍后重试");
			} else {
				FoneUtil.showToast(ApplicationManage.getGlobalContext(), "数据获取失败，请稍后重试");
			}
		}

	}


	@Override
	public void onRefresh() {
		mListView.onLoad();
		// Refresh is skipped when the network check fails, when url is empty, or when url has 14
		// characters or fewer; url stays null until iniData has run.
		if (!FoneUtil.isNetOkWithToast(ApplicationManage
				.getGlobalContext()) || TextUtils.isEmpty(url)
				|| url.length() <= 14) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			showWaitting(false);
			return;
		}
		ensureContent();
		// Only the container is made visible; its progress child keeps whatever visibility
		// showWaitting last gave it.
		waitting.setVisibility(View.VISIBLE);
		Request.getInstance().topspot(FoneUtil.onlineUrl(url),
				new TopspotCallBack());
	}

	@Override
	public void onLoadMore() {
	}
	
	public void onDestroyView() {
		isFirst = true;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println(TAG + "---- onDestroy ----");
	}

}
