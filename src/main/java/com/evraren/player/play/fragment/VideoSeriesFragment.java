/*
 * Shows the episode list of a series inside the player screen and lets the user switch episodes.
 * onCreateView reads the series URL from the arguments and calls requestSeries. The first
 * successful response is kept in dramaRst and passed to updateData. The first group's showtyp
 * picks between a tab strip with an episode grid and one flat list of every group. Later responses
 * fill a single group, and in list mode each one chains a request for the next group. Episode
 * clicks post a change-video message on EventBus, and this fragment also receives those messages,
 * together with change-source messages that reset the loaded series.
 */
package com.evraren.player.play.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Callback;
import com.evraren.player.client.DramaRst;
import com.evraren.player.client.Request;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.play.ChangeVideoEvent;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.VideoPlayerMessage;
import com.evraren.player.play.adapter.GridSeriesItemAdapter;
import com.evraren.player.play.adapter.GridSeriesTabItemAdapter;
import com.evraren.player.play.adapter.ListSeriesItemAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.view.NoScrollGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频剧集
 */
@SuppressLint("ValidFragment")
public class VideoSeriesFragment extends BaseFragment {
	
	private static final String TAG = "VideoSeriesFragment";
	/**
	 * 九宫格（剧集标签）
	 */
	private NoScrollGridView seriesTab;
	/**
	 * 剧集（九宫格模式）
	 */
	private GridView seriesGridView;
	/**
	 * 剧集（列表模式）
	 */
	private ListView seriesListView;
	private View contentView;
	/**
	 * 剧集URL
	 */
	private String seriesUrl;
	/**
	 * The grid layout and list layout are switched together, so that only the current mode's
	 * layout is shown.
	 */
	private View gridLayout, listLayout;
	private GridSeriesTabItemAdapter seriesTabItemAdapter;
	private GridSeriesItemAdapter gridSeriesItemAdapter;
	private ListSeriesItemAdapter listSeriesItemAdapter;
	/**
	 * Holds the first successful response, and later responses merge into its groups. While it is
	 * null, the next successful response replaces it instead of being merged.
	 */
	private DramaRst dramaRst;
	private String currentPlayUrl;
	private ColorBallProgressView seriesLoading;
	/**
	 * Incremented on every source change. Each request captures the value when it starts, and a
	 * callback whose captured value no longer matches is ignored.
	 */
	private int requestGeneration;
	
	/**
	 * The URLs travel in the arguments bundle, which Android keeps across fragment recreation,
	 * rather than in constructor parameters.
	 */
	public final static Fragment newInstances(String seriesUrl,String currentPlayUrl) {
		Fragment fragment = new VideoSeriesFragment();
		Bundle bundle = new Bundle();
		bundle.putString("seriesUrl", seriesUrl);
		bundle.putString("currentPlayUrl", currentPlayUrl);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Registration happens in the constructor, before any view exists, so the event handlers check
	 * destory before they touch views.
	 */
	public VideoSeriesFragment() {
		//注册
		EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.video_series, null);
		seriesUrl = getArguments().getString("seriesUrl");
		currentPlayUrl = getArguments().getString("currentPlayUrl");
		initViews();
		
		// Without a network connection no request is made and the loader is not shown.
		if (FoneUtil.isNetOk(getActivity())) {
			gridLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			seriesLoading.setVisibility(View.VISIBLE);
			requestSeries(seriesUrl);
		}
		return contentView;
	}

	
	private void initViews() {
		seriesGridView = (GridView) contentView.findViewById(R.id.cache_tv_gv);
		seriesTab = (NoScrollGridView) contentView.findViewById(R.id.cache_gridview_tab);
		seriesListView = (ListView) contentView.findViewById(R.id.cache_tv_lv);
		gridLayout = contentView.findViewById(R.id.video_series_cache_gridmode_layout);
		listLayout = contentView.findViewById(R.id.video_series_cache_listmode_layout);
		seriesLoading = (ColorBallProgressView) contentView.findViewById(R.id.series_loading);
	}
	
	
	private void updateData() {
		Activity activity = getActivity();
		// Nothing is drawn until there is an attached activity and at least one group.
		if (activity == null || dramaRst.cntsList == null || dramaRst.cntsList.size() <= 0) {
			return;
		}
		// The first group's showtyp decides the mode for the whole series: 0 means tabs plus grid,
		// any other value means one list.
		if (dramaRst.cntsList.get(0).showtyp == 0) {//为九宫格模式
			gridLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			// The first tab is pre-checked to match the showRuleSeries call on the first group
			// below.
			dramaRst.cntsList.get(0).isChecked = true;
			if (seriesTabItemAdapter != null) {
				seriesTabItemAdapter.setData(dramaRst.cntsList);
			} else {
				if (getActivity()!=null) {
					seriesTabItemAdapter = new GridSeriesTabItemAdapter(dramaRst.cntsList, false);
					seriesTab.setAdapter(seriesTabItemAdapter);
				}
			}
			
			refreshTabView();
			// A tab click moves the check mark to the clicked group. A group with no episodes yet
			// is fetched by its own URL, and its response is merged in by rp.p.
			seriesTab.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (dramaRst==null || dramaRst.cntsList==null) {
						return;
					}
					for (DramaRst.Cnts tab:dramaRst.cntsList) {
						tab.isChecked = false;
					}
					DramaRst.Cnts cnts = dramaRst.cntsList.get(position);
					cnts.isChecked = true;
					seriesTabItemAdapter.notifyDataSetChanged();
					if (cnts==null || cnts.cntList==null || cnts.cntList.size()<=0) {
						gridLayout.setVisibility(View.GONE);
						listLayout.setVisibility(View.GONE);
						seriesLoading.setVisibility(View.VISIBLE);
						requestSeries(cnts.url);
					} else {
						showRuleSeries(cnts);						
					}
				}
			});
			showRuleSeries(dramaRst.cntsList.get(0));
		} else {//为列表模式
			showUnRuleSeries();
		}
	}

	/**
	 * Fills the grid with one group's episodes. An empty group instead starts a request for its
	 * URL, and the loader stays hidden.
	 */
	private void showRuleSeries(DramaRst.Cnts cnts) {
		seriesLoading.setVisibility(View.GONE);
		if (cnts.cntList!=null && cnts.cntList.size()>0) {
			gridLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			if (gridSeriesItemAdapter != null) {
				gridSeriesItemAdapter.setData(cnts.cntList, currentPlayUrl);
			} else {
				if (getActivity()!=null) {
					gridSeriesItemAdapter = new GridSeriesItemAdapter(cnts.cntList, currentPlayUrl);
					seriesGridView.setAdapter(gridSeriesItemAdapter);
				}
			}
			// Clicks are ignored while the player is buffering. A change is posted only when the
			// clicked episode's content id differs from the playing one and the network check
			// passes, which toasts when it fails.
			seriesGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (getActivity()==null) {
						return;
					}
					FonePlayerActivity activity = (FonePlayerActivity)getActivity();
					if (activity.isBuffering()) {//缓冲中。。。
						return;
					}
					DramaRst.Cnt cnt = (DramaRst.Cnt)gridSeriesItemAdapter.getItem(position);
					if (!FoneUtil.getCIdByUrl(cnt.url).equals(gridSeriesItemAdapter.getCurrentPlayCId()) && FoneUtil.isNetOkWithToast(getActivity())) {
						VideoPlayerMessage msg = new VideoPlayerMessage();
	        			msg.what = VideoPlayerMessage.MESSGAE_CHANGE_VIDEO;
	        			msg.obj = new ChangeVideoEvent(cnt.url, false, false, false);
	        			EventBus.getDefault().post(msg);
					}
				}
			});
		} else {
			requestSeries(cnts.url);
		}
	}
	
	/**
	 * Every group's episodes are joined in group order into one list, and groups whose list is
	 * null are skipped.
	 */
	private synchronized void showUnRuleSeries() {
		seriesLoading.setVisibility(View.GONE);
		List<DramaRst.Cnt> dramas = new ArrayList<DramaRst.Cnt>();
		for (DramaRst.Cnts cnts:dramaRst.cntsList) {
			if (cnts!=null && cnts.cntList!=null) {
				dramas.addAll(cnts.cntList);
			}
		}
		gridLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.VISIBLE);
		// The adapter and click listener are created only once. Later calls just replace the data,
		// so the list grows as chained responses arrive.
		if (listSeriesItemAdapter == null && getActivity()!=null) {
			listSeriesItemAdapter = new ListSeriesItemAdapter(dramas, currentPlayUrl);
			seriesListView.setAdapter(listSeriesItemAdapter);
			seriesListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (getActivity()==null) {
						return;
					}
					FonePlayerActivity activity = (FonePlayerActivity)getActivity();
					if (activity.isBuffering()) {//缓冲中。。。
						return;
					}
					DramaRst.Cnt cnt = (DramaRst.Cnt)listSeriesItemAdapter.getItem(position);
					if (!FoneUtil.getCIdByUrl(cnt.url).equals(listSeriesItemAdapter.getCurrentPlayCId())  && FoneUtil.isNetOkWithToast(getActivity()) && FoneUtil.isNetOkWithToast(getActivity())) {
						VideoPlayerMessage msg = new VideoPlayerMessage();
	        			msg.what = VideoPlayerMessage.MESSGAE_CHANGE_VIDEO;
	        			msg.obj = new ChangeVideoEvent(cnt.url, false, false, false);
	        			EventBus.getDefault().post(msg);
					}
				}
			});
		} else {
			listSeriesItemAdapter.setData(dramas);
		}
	}
	
	private void requestSeries(String url) {
		L.v(TAG, "请求剧集---");
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Captured here so that the callback can tell whether a source change happened while this
		// request was in flight.
		final int generation = requestGeneration;
		Request.getInstance().drama(FoneUtil.handleUrl(url), new Callback<DramaRst>() {

			@Override
			public void onSuccess(DramaRst t) {
				// Responses that arrive after onDestroy are dropped, since the views have been
				// released by then; so are responses for a series that has since been replaced.
				if(destory || generation != requestGeneration){
					return;
				}
				Activity activity = getActivity();
				if (activity==null) {
					return;
				}
				if (t==null) {
					seriesLoading.setVisibility(View.GONE);
					return;
				}
				// A result of 0 is treated as success. Any other result only shows the server's
				// error message, if it has one.
				if (t.result == 0) {
					if (dramaRst == null) {
						dramaRst = t;
						if (dramaRst.cntsList==null || dramaRst.cntsList.size()<=0) {
							return;
						}
						updateData();
					} else {
						if (dramaRst.cntsList==null || t.rp==null) {
							return;
						}
						// rp.p is one-based: a response with rp.p = 2 fills cntsList index 1 from
						// the response's own index 1. The clear and addAll refill the existing
						// list in place.
						if (dramaRst.cntsList.get(t.rp.p-1).cntList==null) {
							dramaRst.cntsList.get(t.rp.p-1).cntList = new ArrayList<DramaRst.Cnt>();
						}
						dramaRst.cntsList.get(t.rp.p-1).cntList.clear();
						dramaRst.cntsList.get(t.rp.p-1).cntList.addAll(t.cntsList.get(t.rp.p-1).cntList);
						if (dramaRst.cntsList.get(0).showtyp==0) {
							showRuleSeries(dramaRst.cntsList.get(t.rp.p-1));
						} else {
							showUnRuleSeries();
						}
					}
					// In list mode, rp.p read as a zero-based index points to the next group. For
					// example, with 3 groups, rp.p = 1 requests group index 1 and rp.p = 3 stops,
					// because size 3 is not greater than 3. A response without rp ends the chain.
					if (dramaRst.cntsList!=null && t.rp!=null && dramaRst.cntsList.size()>t.rp.p && dramaRst.cntsList.get(0).showtyp!=0) {//当为列表模式时，不断的递归
						requestSeries(dramaRst.cntsList.get(t.rp.p).url);
					}
				} else {
					if (t.error!=null && !TextUtils.isEmpty(t.error.errormsg)) {
						Toast.makeText(getActivity(), t.error.errormsg, Toast.LENGTH_SHORT).show();
					}
				}
			
				
			}

			@Override
			public void onFailure(com.evraren.player.client.Error error) {
				if(destory){
					return;
				}
				// A failure only hides the loader, so no layout is made visible.
				seriesLoading.setVisibility(View.GONE);
				L.v(TAG, "requestSeries onFailure " + error.getReason());
			}
		});
	}
	
	/**
	 * Lays out every group tab in a single row: one column per group, each dp2px(78) wide and
	 * dp2px(50) high. For example, 4 groups give a strip dp2px(78) * 4 wide.
	 */
	public void refreshTabView(){
		Activity activity = getActivity();
		if (activity==null) {
			return;
		}
		seriesTabItemAdapter.notifyDataSetChanged();
		seriesTab.setNumColumns(dramaRst.cntsList.size());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ScreenUtil.dp2px(78) * dramaRst.cntsList.size(), ScreenUtil.dp2px(50));
		seriesTab.setLayoutParams(params);
	}
	
	/**
	 * Handles messages on the main thread. This includes the change-video messages that this
	 * fragment posts itself.
	 */
	public void onEventMainThread(VideoPlayerMessage msg) {
		if(destory){
			return;
		}
		switch (msg.what) {
		case VideoPlayerMessage.MESSGAE_CHANGE_VIDEO:
			// The playing URL is pushed to both adapters and also kept in the field, so that an
			// adapter created later starts with the right highlight.
			ChangeVideoEvent event = (ChangeVideoEvent) msg.obj;
			// 切换视频
			if (gridSeriesItemAdapter != null)
				gridSeriesItemAdapter.setCurrentPlayUrl(event.xyzPlayUrl);
			if (listSeriesItemAdapter != null)
				listSeriesItemAdapter.setCurrentPlayUrl(event.xyzPlayUrl);
			L.v(TAG, "receiver message MESSGAE_CHANGE_VIDEO xyzPlayUrl = " + event.xyzPlayUrl);
			currentPlayUrl = event.xyzPlayUrl;
			break;
		case VideoPlayerMessage.MESSGAE_CHANGE_FROM:
			VgdetailRst.From from = (VgdetailRst.From) msg.obj;
			// 切换剧集
			requestGeneration++;
			dramaRst = null;
			seriesUrl = from.dramaurl;
			gridLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.GONE);
			seriesLoading.setVisibility(View.VISIBLE);
			requestSeries(seriesUrl);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Unregisters from EventBus and releases the views, adapters and data. Callbacks that arrive
	 * later are cut off by their destory check.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销
		EventBus.getDefault().unregister(this);
		contentView = null;
		
		if(seriesTab != null){
			seriesTab.removeAllViewsInLayout();
			seriesTab = null;
		}
		
		if(seriesGridView != null){
			seriesGridView.removeAllViewsInLayout();
			seriesGridView = null;
		}
		
		if(seriesListView != null){
			seriesListView.removeAllViewsInLayout();
			seriesListView = null;
		}
		
		seriesTabItemAdapter = null;
		gridSeriesItemAdapter = null;
		listSeriesItemAdapter = null;
		seriesUrl = null;
		gridLayout = null;
		listLayout = null;
		dramaRst = null;
		currentPlayUrl = null;
		seriesLoading = null;
	}
	
	/**
	 * For a message whose what is 501, both episode adapters redraw their current data without
	 * reloading it.
	 */
	public void onEventMainThread(Message msg) {
		switch (msg.what) {
		case 501:
			if (gridSeriesItemAdapter != null)
				gridSeriesItemAdapter.notifyDataSetChanged();
			if (listSeriesItemAdapter != null)
				listSeriesItemAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
