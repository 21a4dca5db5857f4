/*
 * Shows a pull-to-refresh list of hot-content modules, loading a cached response first and a
 * network response after it. initData parses the cached string on a worker thread and posts
 * UPDATELOCAL, and also UPDATESERVER when the cache is missing, unparsable or more than fifteen
 * whole minutes old. mHandler turns those messages into updateHot on the cached data or into
 * onRefresh. A network result reaches HotCallBack, which hides the progress view and calls
 * updateHot. updateHot saves the result to the cache with a timestamp, updates the host fields and
 * refills the shared moduleList that the adapter displays.
 */
package com.evraren.player.online.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Callback;
import com.evraren.player.client.HotspotRst;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.online.adapter.HotAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SharedPreferenceOnline;
import com.evraren.player.util.StringUtil;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;

public class HotFragment extends BaseFragment implements XListView.IXListViewListener {
	
	private static final String TAG = "HotFragment";
	private String host;
	private String shost;
	private ArrayList<HotspotRst.Module> moduleList = new ArrayList<HotspotRst.Module>();
	private XListView mListView;
	private View mView;
	private View footView;
	private HotAdapter hotAdapter;
	private HotspotRst hotspotRst;
	private View mProgressContainer;
	private View mEmptyView;
	private boolean mContentShown;
	/**
	 * Message codes for mHandler: one shows the parsed cache, the other requests fresh data from
	 * the server.
	 */
	private final int UPDATELOCAL = 0;
	private final int UPDATESERVER = 1;
	private RstSerializer rstSerializer;
	private SharedPreferenceOnline sp;
	/**
	 * Values of a response's result field; updateHot changes nothing for FAILURE or for any other
	 * value besides SUCCESS.
	 */
	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;
	
	/**
	 * A Handler built with no Looper argument is bound to the looper of the thread that constructs
	 * the fragment, so messages sent from initData's worker thread are handled there. Each case
	 * checks getView() because a message can arrive after the view was destroyed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATELOCAL:
				if(getView() != null) {
					updateHot(true,hotspotRst);
					setContentShown(true);
				}
				break;
			case UPDATESERVER:
				if(getView() != null) {
					onRefresh();
				}
				break;
			}
		}
	};

	/**
	 * Runs the lookups only while mListView or mProgressContainer is null. Setting mContentShown
	 * to true means the first setContentShown(false) counts as a change and shows the progress
	 * view.
	 */
	private void ensureContent() {
		if (mListView == null || mProgressContainer == null) {
			View root = getView();
			if (root == null) {
				throw new IllegalStateException("Content view not yet created");
			}

			mProgressContainer = root.findViewById(R.id.progress);
			if (mProgressContainer == null) {
				throw new RuntimeException(
						"Your content must have a ViewGroup whose id attribute is "
								+ "'R.id.progress_container'");
			}
			mEmptyView = root.findViewById(R.id.empty);
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);
			}
			mContentShown = true;
		}
	}

	/**
	 * Shows the empty view instead of the list when isEmpty is true, otherwise the list.
	 */
	public void setContentEmpty(boolean isEmpty) {
		ensureContent();
		if (mListView == null) {
			throw new IllegalStateException("List view must be initialized before");
		}
		if(isEmpty) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only when the requested state differs from mContentShown, so repeated calls with the
	 * same value leave visibility alone.
	 */
	private void setContentShown(boolean shown) {
		ensureContent();
		if (mContentShown != shown) {
			mContentShown = shown;
			if (shown) {
				mProgressContainer.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			} else {
				mProgressContainer.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}
		}
	}
	
	public static HotFragment newInstance(String url,String id) {
		HotFragment f = new HotFragment();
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

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.v(TAG , "---- onCreateView ----");
		mView = inflater.inflate(R.layout.fragment_hot, container, false);
		footView = inflater.inflate(R.layout.hot_footer, null);
		return mView;
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.v(TAG , "---- onActivityCreated ----");
		initView();
	};

	public void onStart() {
		super.onStart();
		L.v(TAG , "---- onStart ----");
		// moduleList is kept across a stop/start cycle and is cleared only by updateHot, so a load
		// starts only while it is still empty.
		if (moduleList.isEmpty()) {
			initData();
		}
	};

	private void initView() {
		mListView = (XListView) mView.findViewById(R.id.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		// host and shost may still be null here; updateHot later passes the values from the
		// response to the adapter through setData.
		hotAdapter = new HotAdapter(getActivity(), host, shost, moduleList);
		mListView.setAdapter(hotAdapter, true);
		mListView.addFooterView(footView);
	}

	/**
	 * The cache is read and parsed off the main thread. isSerializer stores the parsed result in hotspotRst
	 * before UPDATELOCAL is posted, so the handler sees it. A stale cache posts both messages:
	 * cached content appears first, then a server refresh starts.
	 */
	private void initData() {
		setContentShown(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				rstSerializer = new RstSerializer();
				sp = new SharedPreferenceOnline(ApplicationManage.getAplicationManageInstance(),"全网热点");
				String localStr = sp.getData();
				// isSerializer both tests and stores: when it returns true, hotspotRst already
				// holds the parsed cache by the time the handler reads it.
				if(isSerializer(localStr)) {
					mHandler.sendEmptyMessage(UPDATELOCAL);
					if(isTimeOut(sp.getTime(),System.currentTimeMillis())) {
						mHandler.sendEmptyMessage(UPDATESERVER);
					}
				} else {
					mHandler.sendEmptyMessage(UPDATESERVER);
				}
			}
		}).start();
	}

	private void initHotData() {
		L.v(TAG , "HotCallBack" , "initData()");
		if (getActivity() != null
				&& FoneUtil.isNetOkWithToast(getActivity())) {
			Request.getInstance().hotspot(new HotCallBack());
		} else {
			setContentShown(true);
		}
	}

	private void updateHot(boolean isLocal ,HotspotRst t) {
		L.v(TAG , "HotCallBack" , "-onSuccess-" + t.result);
		if (getActivity() != null) {
			if(t.result == SUCCESS) {
				// Only server data is written back, stamped with the current time, which restarts
				// the staleness window; a cached result keeps its original timestamp.
				if(!isLocal) {
					sp.setAll(System.currentTimeMillis(), rstSerializer.toString(t));
				}
				// getServerData runs before the refill so that setData hands the adapter the host
				// values from this same response.
				moduleList.clear();
				getServerData(t);
				frashColumnListView(t);
			} else if(t.result == FAILURE){
				
			}
		}
	}

	private void frashColumnListView(HotspotRst t) {
		// When the response has no modules, the list cleared above stays empty and setData is not
		// called.
		if(t.modules != null && t.modules.moduleList != null && t.modules.moduleList.size() > 0) {
			moduleList.addAll(t.modules.moduleList);
			hotAdapter.setData(host, shost, moduleList);
		}
	}

	@Override
	public void onRefresh() {
		// When offline, the indicators are stopped and the progress view is hidden here, because
		// no callback will arrive to do it.
		mListView.onLoad();
		if (FoneUtil.isNetOkWithToast(getActivity())) {
			Request.getInstance().hotspot(new HotCallBack());
		} else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			setContentShown(true);
		}
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Returns false when there is no serializer, the data is empty, or parsing throws. hotspotRst is
	 * updated only on success.
	 */
	private boolean isSerializer(String data) {
		boolean result = false;
		if(rstSerializer != null && !StringUtil.isEmpty(data)) {
			try {
				hotspotRst = rstSerializer.fromString(HotspotRst.class, data);
				result = true;
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Integer division truncates to whole minutes before the comparison, so the cache goes stale
	 * only at 16 minutes: 959,999 ms gives 15 and keeps the cache, while 960,000 ms gives 16 and
	 * triggers a refresh.
	 */
	private boolean isTimeOut(Long sptime, Long currenttime) {
		return ((currenttime - sptime)/(1000 * 60)) > 15 ? true : false;
	}
	
	/**
	 * Each host field is replaced only when the response carries a value, so a missing one keeps
	 * the previous host; shost is also handed to the shared Request instance.
	 */
	private void getServerData(HotspotRst t) {
		if (t.shost != null) {
			shost = t.shost;
			Request.getInstance().setSHost(shost);
			L.v(TAG , "getServerData" ,"-shost-" + shost);
		}
		if (t.host != null) {
			host = t.host;
			L.v(TAG , "getServerData" , "-host-" + host);
		}
	}
	
	/**
	 * Both callbacks do nothing once destory has been set in onDestroyView, when mListView is
	 * already null. Otherwise they stop the pull indicators and hide the progress view first.
	 */
	private class HotCallBack implements Callback<HotspotRst> {
		
		@Override
		public void onSuccess(HotspotRst t) {
			if(!destory) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				setContentShown(true);
				updateHot(false,t);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if(!destory) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				setContentShown(true);
				showShortToast("当前无新内容，请稍后刷新重试.");
				L.v(TAG , "HotCallBack" , "-onFailure-" + error.toString());
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		System.out.println(TAG + "---- onAttach ----");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(TAG + "---- onCreate ----");
	}

	public void onResume() {
		super.onResume();
		System.out.println(TAG + "---- onResume ----");
	}

	public void onPause() {
		super.onPause();
		System.out.println(TAG + "---- onPause ----");
	}

	public void onStop() {
		super.onStop();
		System.out.println(TAG + "---- onStop ----");
	}

	public void onDestroyView() {
		// Resetting these fields makes ensureContent look the views up again for a new view.
		// destory blocks callbacks still in flight, and dropping the serializer is harmless
		// because initData creates a new one on every load.
		mContentShown = false;
		mEmptyView = null;
		mProgressContainer = null;
		destory = true;
		rstSerializer = null;
		if(mListView != null)
			mListView.removeAllViewsInLayout();
		mListView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println(TAG + "---- onDestroy ----");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println(TAG + "---- onDetach ----");
	}
	
}
