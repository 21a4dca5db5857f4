/*
 * Shows a live-content list that is filled from a cached or fetched column response, or from a
 * filtered search, with an optional poster carousel and web banner as list headers. On start a
 * worker thread reads the per-id cache and posts UPDATELOCAL and/or UPDATESERVER to mHandler,
 * which renders the cache or calls onRefresh. Network callbacks then feed updateLive or
 * frashSearchListView and set paging state. The fields isColumn, isFirst and isFix are shared by
 * the refresh, load-more and search paths. They decide which request runs, whether the list is
 * cleared first, and whether a server response is written back to the cache.
 */
package com.evraren.player.online.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.client.SearchRst;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.LiveInfo;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.entity.SearchInfo;
import com.evraren.player.online.adapter.LiveAdapter;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.FoneWebViewClient;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.SharedPreferenceOnline;
import com.evraren.player.util.WebViewAction;
import com.evraren.player.view.FilmSetSearch;
import com.evraren.player.view.PostersView;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment implements XListView.IXListViewListener {

	private static final String TAG = "LiveFragment";

	private XListView mListView;
	private WebView mWebView;
	private LiveAdapter adapter;
	private PostersView poster;

	private View mEmptyView;
	private View mProgressContainer;
	private boolean mContentShown;

	private List<LiveInfo> liveList = new ArrayList<LiveInfo>();
	private FilmSetSearch filmSearch;

	/**
	 * Next search page number sent by initSearchData; it is reset to 1 on refresh or a new search
	 * and otherwise set from the search response.
	 */
	private int page = 1;
	/**
	 * When true, the next successful response clears liveList and rebuilds headers and filters;
	 * after any success it becomes false, so later pages append.
	 */
	private boolean isFirst = true;
	/**
	 * Selects the column request (url/nurl) over the search request (page) in onRefresh and
	 * onLoadMore.
	 */
	private boolean isColumn = true;
	/**
	 * Allows server column responses to be cached; SearchListener clears it, so results after any
	 * filter click are never written to the cache.
	 */
	private boolean isFix = true;
	private String host;
	private String nurl;
	private String shost;
	private String id;

	// 缓存时，时间判断
	private SharedPreferenceOnline sp;
	private RstSerializer rstSerializer;
	private String url;
	private ImageView tagView;
	private SpecllistRst columnRst;
	private View mView;

	private String webUrl;
	private int webHight;
	private String clid;
	private String category;
	private String country;
	private String year;

	/**
	 * What values for mHandler, posted from the cache-reading thread in initData.
	 */
	private final int UPDATELOCAL = 0;
	private final int UPDATESERVER = 1;

	public static LiveFragment newInstance(String url, String id) {
		LiveFragment f = new LiveFragment();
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.v(TAG, "---- onCreateView ----");
		mView = inflater.inflate(R.layout.fragment_live, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.v(TAG, "---- onActivityCreated ----");
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		L.v(TAG, "---- onStart ----");
		// Data is only loaded when the list is empty, so returning to a started fragment keeps its
		// current rows.
		if (liveList.isEmpty()) {
			initData();
		}
		filmSearch.hide();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Headers are added before setAdapter, so the list wraps LiveAdapter in a
		// HeaderViewListAdapter, which LiveItemClicker relies on when it casts getAdapter().
		mListView = (XListView) mView.findViewById(R.live.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		tagView = (ImageView) mView.findViewById(R.live.tagview);
		filmSearch = (FilmSetSearch) mView.findViewById(R.live.filesearch);
		filmSearch.setOnSearcherListener(new SearchListener());
		posterNewInstance();
		mListView.addHeaderView(poster);
		webNewInstance();
		mListView.addHeaderView(mWebView);
		adapter = new LiveAdapter(getActivity(), shost, liveList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new LiveItemClicker());
	}

	/**
	 * Creates the carousel header once, 126 dp tall and invisible until initPoster has data for it
	 * or removes it.
	 */
	private PostersView posterNewInstance() {
		if (poster == null) {
			poster = new PostersView(getActivity());
			poster.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(126)));
			poster.setVisibility(View.INVISIBLE);
		}
		return poster;
	}

	/**
	 * Creates the banner header once with a 1 px placeholder height; initWebview later resizes it
	 * to the server height or removes it from the list.
	 */
	private WebView webNewInstance() {
		if (mWebView == null) {
			mWebView = new WebView(ApplicationManage.getGlobalContext());
			mWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
			mWebView.setBackgroundColor(0);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new FoneWebViewClient());
			mWebView.addJavascriptInterface(new WebViewAction(getActivity()), "Fone");
			mWebView.setVisibility(View.INVISIBLE);
		}
		return mWebView;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		url = getShownUrl();
		id = getShownId();
		setContentShown(false);
		// Runs the cache read off the caller's thread and reports back only through mHandler
		// messages. isSerializerOK also stores the parsed result in columnRst for the UPDATELOCAL
		// case.
		new Thread(new Runnable() {
			@Override
			public void run() {
				rstSerializer = new RstSerializer();
				sp = new SharedPreferenceOnline(ApplicationManage.getAplicationManageInstance(), id);
				String localStr = sp.getData();
				// A parsable cache is shown first (UPDATELOCAL), and a server refresh
				// (UPDATESERVER) follows only when it is stale. An unparsable or failing cache
				// goes straight to the server.
				if (isSerializerOK(localStr)) {
					mHandler.sendEmptyMessage(UPDATELOCAL);
					boolean timeOut = isTimeOut(sp.getTime(), System.currentTimeMillis());
					if (timeOut) {
						mHandler.sendEmptyMessage(UPDATESERVER);
					}
				} else {
					mHandler.sendEmptyMessage(UPDATESERVER);
				}
			}

		}).start();
	}

	/**
	 * 验证缓存里的数据
	 * 
	 * @param data
	 * @return
	 */
	private boolean isSerializerOK(String data) {
		// Any exception from parsing yields false, and columnRst then keeps whatever value it had
		// before.
		boolean isOK = false;
		try {
			columnRst = rstSerializer.fromString(SpecllistRst.class, data);
			isOK = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}

	/**
	 * 判断时间是否过期（15分钟）
	 * 
	 * @param sptime
	 * @param currenttime
	 * @return
	 */
	private boolean isTimeOut(Long sptime, Long currenttime) {
		// Whole minutes are counted with integer division, so 15 min 59 s gives 15 and is not
		// stale, while 16 min gives 16 and is stale.
		long time = (currenttime - sptime) / (60 * 1000);
		return time > 15;
	}

	/**
	 * 加载数据
	 * 
	 * @param path
	 * @return
	 */
	private boolean initColumnData(String path) {
		boolean isNetOkWithToast = true;
		// When there is no activity or no network, no request is sent and the progress view is
		// hidden. The false return lets onRefresh and onLoadMore reset their indicators.
		if (getActivity() != null && FoneUtil.isNetOkWithToast(getActivity())) {
			Request.getInstance().specllist(FoneUtil.onlineUrl(path), new LiveCallBack());
			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(path));
		} else {
			isNetOkWithToast = false;
			setContentShown(true);
		}
		return isNetOkWithToast;
	}

	/**
	 * 加载搜索数据
	 * 
	 * @param page
	 * @return
	 */
	private boolean initSearchData(int page) {
		boolean isNetOkWithToast = true;
		if (FoneUtil.isNetOkWithToast(getActivity())) {
			// Filter values come from setSearchData and clid from the last column response handed
			// to getServerData.
			SearchInfo info = new SearchInfo();
			info.columnid = clid;
			info.typename = category;
			info.area = country;
			info.year = year;
			Request.getSearchInstance(getActivity()).search(4, "", page, "0", "0", "0", info, new SearchCallBack());
		} else {
			setContentShown(true);
			isNetOkWithToast = false;
		}
		return isNetOkWithToast;
	}

	/**
	 * isLocal marks data rendered from cache, which must not be written back. A non-zero result
	 * leaves the list as it is and only allows pull-to-refresh.
	 */
	private void updateLive(boolean isLocal, SpecllistRst t) {
		L.v(TAG, "HorizontalCallBack", "-onSuccess-" + t.result);
		if (getActivity() != null) {
			if (t.result == 0) {
				if (isFirst) {
					// Only a fresh, first-page server response is cached, together with the
					// current time that isTimeOut later compares against.
					if (!isLocal && isFix) {
						sp.setAll(System.currentTimeMillis(), rstSerializer.toString(t));
					}
					liveList.clear();
					// getServerData runs before initPoster so the poster receives the shost and
					// host from this response.
					initSearch(t);
					getServerData(t);
					initWebview(t);
					initPoster(t);
				}
				// Rows are appended after the isFirst block, so a first page replaces the list
				// while later pages extend it.
				frashColumnListView(t);
				loadNextPage(t);
				isFirst = false;
			} else {
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
			}
		}
	}

	private void initSearch(SpecllistRst t) {
		// The filter bar and tag icon become visible when labels are flagged "1" and non-empty, or
		// when there are columns. Neither branch hides them again.
		if (t.label != null && t.label.isshow != null && t.label.isshow.equals("1") && t.label.lbs != null && !t.label.lbs.isEmpty()) {
			filmSearch.initSearch(t.label.lbs);
			tagView.setVisibility(View.VISIBLE);
			filmSearch.setVisibility(View.VISIBLE);
		}
		if (t.cols != null && t.cols.colList != null && !t.cols.colList.isEmpty()) {
			filmSearch.initColumn(t.cols.colList);
			tagView.setVisibility(View.VISIBLE);
			filmSearch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化Webview
	 * 
	 * @param t
	 */
	private void initWebview(SpecllistRst t) {
		if (t.cols != null && t.cols.colList != null && !t.cols.colList.isEmpty()) {
			// Only the first column of type 2 supplies the banner URL and height. Otherwise webUrl
			// and webHight keep their values from an earlier response.
			for (SpecllistRst.Col col : t.cols.colList) {
				if (col.type == 2) {
					webUrl = col.url;
					webHight = col.h;
					break;
				}
			}
			if (!TextUtils.isEmpty(webUrl) && webHight > 0) {
				// The height from the column is given in dp, so 50 becomes ScreenUtil.dp2px(50)
				// pixels.
				mWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(webHight)));
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(webUrl);
			} else {
				mListView.removeHeaderView(mWebView);
			}
		} else {
			mListView.removeHeaderView(mWebView);
		}
	}

	/**
	 * 初始化海报
	 * 
	 * @param t
	 */
	private void initPoster(SpecllistRst t) {
		// 轮播图
		if (t.showposter != null && t.showposter.equals("1") && t.poster != null && t.poster.cnts != null && t.poster.cnts.cntList != null && !t.poster.cnts.cntList.isEmpty()) {
			poster.setVisibility(View.VISIBLE);
			poster.initData(false, shost, host, t.poster.cnts.cntList, 58);
		} else {
			mListView.removeHeaderView(poster);
		}
	}

	/**
	 * 获取服务器的地址
	 * 
	 * @param t
	 */
	private void getServerData(SpecllistRst t) {
		// Each value is overwritten only when present, so a response without shost keeps the
		// earlier one.
		if (t.shost != null) {
			shost = t.shost;
			L.v(TAG, "initServerInfo", "-shost-" + shost);
		}
		if (t.host != null) {
			host = t.host;
			L.v(TAG, "initServerInfo", "-host-" + host);
		}
		if (t.label != null && t.label.clid != null) {
			clid = t.label.clid;
			L.v(TAG, "initServerInfo", "-clid-" + clid);
		}
	}

	/**
	 * 加载内容
	 */
	private void frashColumnListView(SpecllistRst t) {
		if (t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()) {
			// The single cnt.url is copied into url, vgurl and xyzplayurl, so every playback field
			// points to the same address.
			for (SpecllistRst.Cnt cnt : t.cnts.cntList) {
				LiveInfo info = new LiveInfo();
				info.name = cnt.name;
				info.utp = cnt.utp;
				info.url = cnt.url;
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				info.ourl = cnt.ourl;
				info.btnply = cnt.btnply;
				info.weibourl = cnt.weibourl;
				info.pic1 = cnt.pic1;
				info.pic2 = cnt.pic2;
				info.exts = cnt.exts;
				info.hd = cnt.hd;
				liveList.add(info);
			}
			// The adapter receives the current shost together with the shared liveList, which it
			// is also built around in initView.
			adapter.initData(shost, liveList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载搜索内容
	 */
	private void frashSearchListView(SearchRst t) {
		// An empty or missing result list switches to the empty view instead of changing the rows.
		if (t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()) {
			for (SearchRst.Cnt cnt : t.cnts.cntList) {
				LiveInfo info = new LiveInfo();
				info.name = cnt.name;
				info.pic1 = cnt.pic1;
				info.pic2 = cnt.pic2;
				info.utp = cnt.utp;
				info.url = cnt.url;
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				liveList.add(info);
			}
			adapter.initData(shost, liveList);
			adapter.notifyDataSetChanged();
			// Jumps back to the top after each page of results is added.
			mListView.setSelection(0);
			setContentEmpty(false);
		} else {
			setContentEmpty(true);
		}
	}

	/**
	 * 设置查询时候的参数
	 * 
	 * @param category
	 * @param country
	 * @param year
	 */
	private void setSearchData(String category, String country, String year) {
		this.category = category;
		this.country = country;
		this.year = year;
	}

	/**
	 * 判断是否有下一页
	 * 
	 * @param t
	 */
	private void loadNextPage(SearchRst t) {
		// Paging stays open only when rp.m is at least rp.p, and page then takes rp.p for the next
		// onLoadMore. A missing rp closes paging.
		if (t.rp != null) {
			if (t.rp.m >= t.rp.p) {
				page = t.rp.p;
				mListView.setEnableDragLoadMore(true);
				mListView.setPullLoadEnable(true);
			} else {
				mListView.setEnableDragLoadMore(false);
				mListView.setPullLoadEnable(false);
			}

		} else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}

	}

	/**
	 * 判断是否有下一页
	 * 
	 * @param t
	 */
	private void loadNextPage(SpecllistRst t) {
		// Column paging needs rp.m equal to 1 and a next URL. That URL is stored in nurl, which
		// onLoadMore then requests.
		if (t.rp != null && t.rp.m == 1 && t.rp.nurl != null) {
			nurl = t.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * 获取点击后重定向的类
	 * 
	 * @param info
	 * @return
	 */
	private RedirectInfo getRedirectInfo(LiveInfo info) {
		// The url is copied into three playback fields, and info.pic2 is used as the picture.
		RedirectInfo redirectInfo = new RedirectInfo();
		redirectInfo.host = host;
		redirectInfo.shost = shost;
		redirectInfo.utp = info.utp;
		redirectInfo.weibourl = info.weibourl;
		redirectInfo.url = info.url;
		redirectInfo.vgurl = info.url;
		redirectInfo.xyzplayurl = info.url;
		redirectInfo.dnfs = info.dfnt;
		redirectInfo.name = info.name;
		redirectInfo.ourl = info.ourl;
		redirectInfo.btnply = info.btnply;
		redirectInfo.pic = info.pic2;
		return redirectInfo;
	}

	/**
	 * Item点击事件
	 */
	private class LiveItemClicker implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (FoneUtil.isNetOkWithToast(getActivity())) {
				HeaderViewListAdapter hdAdapter = (HeaderViewListAdapter) mListView.getAdapter();
				// HeaderViewListAdapter takes ids from the wrapped adapter at the header-adjusted
				// position, so the id, not position, is used as the index into the wrapped
				// adapter.
				LiveInfo info = (LiveInfo) hdAdapter.getWrappedAdapter().getItem((int) id);
				L.v(TAG, "LiveItemClicker", info.name);
				Activity2poster.startActivity(getActivity(), getRedirectInfo(info));
			}
		}
	}

	/**
	 * 加载数据的接口
	 */
	private class LiveCallBack implements com.evraren.player.client.Callback<SpecllistRst> {

		@Override
		public void onSuccess(SpecllistRst t) {
			// destory makes the callback drop responses that arrive after onDestroyView has
			// released the views.
			if (!destory) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// updateLive runs before the empty and progress views are reset, so the list is
				// already filled when it becomes visible.
				updateLive(false, t);
				setContentEmpty(false);
				setContentShown(true);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			// A failure keeps the rows already shown and only disables load-more.
			if (!destory) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				L.v(TAG, "HorizontalCallBack", "-onFailure-" + error.toString());
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
				setContentShown(true);
			}
		}
	}

	private class SearchCallBack implements com.evraren.player.client.Callback<SearchRst> {

		@Override
		public void onSuccess(SearchRst t) {
			if (!destory) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (getActivity() != null) {
					L.v(TAG, "SearchCallBack", "-onSuccess-" + t.result);
					if (t.result == 0) {
						// A first search page clears the list and drops both headers. They are not
						// added back in this class, so later column loads show no poster or
						// banner.
						if (isFirst) {
							liveList.clear();
							mListView.removeHeaderView(poster);
							mListView.removeHeaderView(mWebView);
						}
						frashSearchListView(t);
						loadNextPage(t);
						isFirst = false;
					} else {
						mListView.setPullLoadEnable(false);
						mListView.setEnableDragLoadMore(false);
						mListView.setPullRefreshEnable(true);
						setContentEmpty(true);
					}
				}
				setContentShown(true);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if (!destory) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				L.v(TAG, "SearchCallBack", "-onFailure-" + error.toString());
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
				setContentEmpty(true);
				setContentShown(true);
			}
		}
	}

	/**
	 * 搜索监听
	 */
	private class SearchListener implements FilmSetSearch.OnSearcherListener {
		@Override
		public void onClick(String category, String country, String year, String attention) {
			L.v(TAG, "initFileSearch", "HorizontalActivity- category -" + category + "- country -" + country + "- year -" + year + "- attention -" + attention + "- clid -" + clid);
			// An empty attention starts a filtered search from page 1. A non-empty one is used
			// directly as a column path and also becomes url for later refreshes.
			if (TextUtils.isEmpty(attention)) {
				setContentShown(false);
				setSearchData(category, country, year);
				page = 1;
				initSearchData(page);
				isColumn = false;
			} else {
				setContentShown(false);
				setContentEmpty(false);
				url = attention;
				initColumnData(url);
				isColumn = true;
			}
			// Both paths restart from a first page and stop later responses from being cached.
			isFirst = true;
			isFix = false;
		}
	}

	private void ensureContent() {
		// The views are looked up only while mProgressContainer is null, which is the case at
		// first use and after onDestroyView. Content is then taken as shown, matching the layout's
		// first state.
		if (mListView == null || mProgressContainer == null) {
			View root = getView();
			if (root == null) {
				throw new IllegalStateException("Content view not yet created");
			}
			mProgressContainer = root.findViewById(R.id.progress);
			if (mProgressContainer == null) {
				throw new RuntimeException("Your content must have a ViewGroup whose id attribute is " + "'R.id.progress_container'");
			}
			mEmptyView = root.findViewById(R.id.empty);
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);
			}
			mContentShown = true;
		}
	}

	/**
	 * Callers need mListView set by initView and a layout containing R.id.empty.
	 */
	public void setContentEmpty(boolean isEmpty) {
		ensureContent();
		if (mListView == null) {
			throw new IllegalStateException("List view must be initialized before");
		}
		if (isEmpty) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	private void setContentShown(boolean shown) {
		ensureContent();
		// Visibility changes only when the state flips, so repeated calls with the same value do
		// nothing.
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

	/**
	 * Messages come from the initData thread. Each case checks getView() so nothing is drawn after
	 * the view is gone, and it sets isFirst so the result replaces the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATELOCAL:
				isFirst = true;
				if (getView() != null) {
					updateLive(true, columnRst);
					setContentShown(true);
				}
				break;

			case UPDATESERVER:
				isFirst = true;
				if (getView() != null) {
					onRefresh();
				}
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		page = 1;
		// The page counter is reset before the request, so a refreshed search starts again at page
		// 1.
		mListView.onLoad();
		if (isColumn && initColumnData(url)) {
			isFirst = true;
		} else if (!isColumn && initSearchData(page)) {
			isFirst = true;
		} else {
			// Reached when no request went out, so the pull indicators are stopped here instead of
			// by a callback.
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onLoadMore() {
		// Drag-loading is turned off while a page request runs, and the response's loadNextPage
		// turns it back on. If no request could be sent, loading is re-enabled so the user can
		// retry.
		if (isColumn && initColumnData(nurl)) {
			mListView.setEnableDragLoadMore(false);
		} else if (!isColumn && initSearchData(page)) {
			L.v(TAG, "onLoadMore", "-page:-" + page);
			mListView.setEnableDragLoadMore(false);
		} else {
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onDestroyView() {
		mContentShown = false;
		mEmptyView = null;
		mProgressContainer = null;
		// Pending callbacks check this flag and then skip all view updates.
		destory = true;
		// The WebView is detached before being destroyed, and its cache and child views are
		// cleared. Nulling the view fields makes ensureContent look the views up again if a new
		// view is created.
		if (mWebView != null && mListView != null && poster != null) {
			ViewGroup viewGroup = ((ViewGroup) mWebView.getParent());
			if (viewGroup != null) {
				mListView.removeHeaderView(mWebView);
			}
			mWebView.clearCache(true);
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
			rstSerializer = null;
			if (mListView != null) {
				mListView.removeAllViewsInLayout();
			}
			if (poster != null) {
				poster.removeAllViewsInLayout();
			}
		}
		poster = null;
		mListView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("LiveFragment---- onDestroy ----");
		super.onDestroy();
	}
}
