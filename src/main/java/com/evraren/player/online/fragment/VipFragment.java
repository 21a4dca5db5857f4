/*
 * Shows a column of VIP items in a pull-to-refresh list, with an optional poster header, an
 * optional web-page header and a filter bar. On start, a worker thread reads a cached column
 * response from shared preferences and posts to mHandler, which draws it on the main thread. It
 * then asks the server for fresh data if the cache is missing, unparseable or older than 15
 * minutes. Server replies reach VipCallBack or SearchCallBack, which fill the shared vipList that
 * the single-row newsAdapter's grid displays. isColumn picks column-URL mode or filter-search
 * mode, isFirst says whether the next reply replaces or appends, and page or nurl carry the paging
 * position.
 */
package com.evraren.player.online.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.client.SearchRst;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.entity.SearchInfo;
import com.evraren.player.entity.VipInfo;
import com.evraren.player.online.adapter.VipAdapter;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.FoneWebViewClient;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.SharedPreferenceOnline;
import com.evraren.player.util.WebViewAction;
import com.evraren.player.view.FilmSetSearch;
import com.evraren.player.view.PostersView;
import com.evraren.player.view.ReGridView;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class VipFragment extends BaseFragment implements XListView.IXListViewListener {

	private View mView;
	private XListView mListView;
	private View mProgressContainer;
	private View mEmptyView;
	private boolean mContentShown;

	private static final String TAG = "VipFragment";
	/**
	 * What values for mHandler, sent from the worker thread in initData.
	 */
	private static final int UPDATELOCAL = 0;
	private static final int UPDATESERVER = 1;

	private VipAdapter adapter;
	private RstSerializer rstSerializer;
	private PostersView poster;
	private ImageView tagView;
	private FilmSetSearch filmSearch;
	private WebView mWebView;

	private String shost;
	private String host;
	private String url;
	private String nurl;
	private String clid;
	private String id;
	private String category;
	private String country;
	private String year;

	private List<VipInfo> vipList = new ArrayList<VipInfo>();
	private SharedPreferenceOnline sp;
	private SpecllistRst columnRst;
	private String webUrl;
	private int webHight;
	private int page = 1;
	/**
	 * True means the next successful reply starts a fresh list, so vipList is cleared and the
	 * headers are rebuilt. updateVip and SearchCallBack reset it to false once a reply is applied,
	 * so later pages append.
	 */
	private boolean isFirst = true;
	private boolean isColumn = true;
	/**
	 * Cleared once the user applies a filter, so filtered replies are not written over the cached
	 * default column.
	 */
	private boolean isFix = true;

	/**
	 * Runs on the main thread, so results read on the worker thread in initData reach the views
	 * here. Both cases set isFirst so the data replaces any list already shown. The getView check
	 * skips the update if the view has been torn down.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATELOCAL:
				isFirst = true;
				if (getView() != null) {
					updateVip(true, columnRst);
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

	/**
	 * Finds the progress and empty views lazily, only while either cached reference is null, so
	 * onDestroyView can clear them. mContentShown starts as true here, so the first
	 * setContentShown(false) does take effect.
	 */
	private void ensureContent() {
		if (mListView == null || mProgressContainer == null) {
			final View root = getView();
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

	public void setContentEmpty(boolean empty) {
		ensureContent();
		if (mListView == null) {
			throw new IllegalStateException(
					"List view must be initialized before");
		}
		if (empty) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Swaps between the progress spinner and the list. It returns early when the state is
	 * unchanged, so repeated calls from callbacks cost nothing.
	 */
	private void setContentShown(boolean shown) {
		ensureContent();
		if (mContentShown == shown) {
			return;
		}
		mContentShown = shown;
		if (shown) {
			mProgressContainer.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mProgressContainer.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Arguments are read back through getShownUrl and getShownId, which initData uses, so they
	 * survive the fragment being recreated.
	 */
	public static VipFragment newInstance(String url, String id) {
		VipFragment f = new VipFragment();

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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.v(TAG, "---- onCreateView ----");
		mView = inflater.inflate(R.layout.fragment_vip, container, false);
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
		// Data is loaded only when nothing is held, so returning to a fragment that still has
		// items does not reload it.
		if (vipList.isEmpty()) {
			initData();
		}
		filmSearch.hide();

	}

	@Override
	public void onDestroyView() {
		mContentShown = false;
		mEmptyView = null;
		mProgressContainer = null;
		// Tells callbacks that arrive after this point to leave the views alone, because the views
		// are released just below.
		destory = true;
		// Headers are detached before the WebView is destroyed, so the list no longer holds a
		// destroyed view.
		if (mWebView != null && mListView != null && poster != null) {
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if (parent != null) {
				mListView.removeHeaderView(mWebView);
			}
			mWebView.clearCache(true);
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
			mListView.removeHeaderView(poster);
		}
		rstSerializer = null;
		if (mListView != null) {
			mListView.removeAllViewsInLayout();
		}
		if (poster != null) {
			poster.removeAllViewsInLayout();
		}
		mListView = null;
		poster = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		System.out.println("VipFragment---- onDestroy ----");
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("VipFragment---- onDetach ----");
	}

	private void initView() {
		mListView = (XListView) mView.findViewById(R.vip.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(VipFragment.this);

		tagView = (ImageView) mView.findViewById(R.vip.tagview);
		filmSearch = (FilmSetSearch) mView.findViewById(R.vip.film_search);
		filmSearch.setOnSearcherListener(new SearchListener());
		posterNewInstance();
		// Headers are added before setAdapter, and only when a fresh load is expected. The poster
		// and WebView start INVISIBLE and are kept or removed later by initPoster and initWebview.
		if (isFirst) {
			mListView.addHeaderView(poster);
		}
		webNewInstance();
		if (isFirst) {
			mListView.addHeaderView(mWebView);
		}
		mListView.setAdapter(new newsAdapter());
	}

	private PostersView posterNewInstance() {
		if (poster == null) {
			poster = new PostersView(getActivity());
			poster.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					ScreenUtil.dp2px(126.0F)));
			poster.setVisibility(View.INVISIBLE);
		}
		return poster;
	}

	private WebView webNewInstance() {
		if (mWebView == null) {
			mWebView = new WebView(ApplicationManage.getGlobalContext());
			mWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					1));
			mWebView.setBackgroundColor(0x00000000);
			WebSettings settings = mWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new FoneWebViewClient());
			// Pages loaded in this WebView can call the WebViewAction methods through the
			// JavaScript name "Fone".
			mWebView.addJavascriptInterface(new WebViewAction(getActivity()),
					"Fone");
			mWebView.setVisibility(View.INVISIBLE);
		}
		return mWebView;
	}

	/**
	 * The progress view is shown first. A worker thread then parses the cache and reports through
	 * mHandler. A fresh cache sends only UPDATELOCAL. A stale cache sends UPDATELOCAL and then
	 * UPDATESERVER, so old data shows while the refresh runs.
	 */
	private void initData() {
		url = getShownUrl();
		id = getShownId();
		setContentShown(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				rstSerializer = new RstSerializer();
				sp = new SharedPreferenceOnline(
						ApplicationManage.getAplicationManageInstance(), id);
				String str = sp.getData();
				if (isSerializerOK(str)) {
					mHandler.sendEmptyMessage(UPDATELOCAL);
					if (isTimeOut(sp.getTime(), System.currentTimeMillis())) {
						mHandler.sendEmptyMessage(UPDATESERVER);
					}
				} else {
					mHandler.sendEmptyMessage(UPDATESERVER);
				}
			}
		}).start();
	}

	/**
	 * Parsing also stores the result in columnRst as a side effect, which the UPDATELOCAL case
	 * then draws. Any exception, such as from empty or corrupt stored text, counts as no usable
	 * cache.
	 */
	private boolean isSerializerOK(String str) {
		boolean isOK = true;
		try {
			columnRst = rstSerializer.fromString(SpecllistRst.class, str);
		} catch (Exception e) {
			isOK = false;
			e.printStackTrace();
		}
		return isOK;
	}

	/**
	 * Converts the gap to whole minutes by integer division. For example, data saved 20 minutes
	 * ago gives 1,200,000 / 60,000 = 20, which is more than 15, so it is stale. A gap of 15.9
	 * minutes rounds down to 15 and is still fresh.
	 */
	private boolean isTimeOut(Long sptime, Long currenttime) {
		long times = 15;
		boolean isOut = false;
		long spacing = (currenttime - sptime) / (1000 * 60);
		if (spacing > times) {
			isOut = true;
		}
		return isOut;
	}

	/**
	 * Returns false when no request could be sent, after hiding the spinner. onRefresh and
	 * onLoadMore use this result to reset the list's pull state.
	 */
	private boolean initColumnData(String str) {
		boolean isTrue = true;
		if (getActivity() != null && FoneUtil.isNetOkWithToast(getActivity())) {
			Request.getInstance().specllist(FoneUtil.onlineUrl(str),
					new VipCallBack());
			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(str));
		} else {
			setContentShown(true);
			isTrue = false;
		}
		return isTrue;
	}

	/**
	 * The page passed in is sent with the filter fields set by setSearchData and the clid taken
	 * from the last column reply.
	 */
	private boolean initSearchData(int page) {
		boolean isTrue = true;
		if (FoneUtil.isNetOkWithToast(getActivity())) {
			SearchInfo info = new SearchInfo();
			info.columnid = clid;
			info.typename = category;
			info.area = country;
			info.year = year;
			Request.getSearchInstance(getActivity()).search(4, "", page, "0",
					"0", "0", info, new SearchCallBack());
		} else {
			setContentShown(true);
			isTrue = false;
		}
		return isTrue;
	}

	/**
	 * Only result 0 is applied. On a first reply this rebuilds everything: the cache is saved when
	 * the reply came from the server and no filter is active, then the filter bar, hosts, web
	 * header and poster are set up. Items are always appended and paging is recomputed. Any other
	 * result turns off load-more but keeps pull-to-refresh.
	 */
	private void updateVip(boolean isLocal, SpecllistRst t) {
		L.v(TAG, "VipCallBack", "-onSuccess-" + t.result);
		if (getActivity() != null) {
			int result = t.result;
			if (result == 0) {
				if (isFirst) {
					if (!isLocal && isFix) {
						sp.setAll(System.currentTimeMillis(),
								rstSerializer.toString(t));
					}
					vipList.clear();
					initSearch(t);
					getServerData(t);
					initWebview(t);
					initPoster(t);
				}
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

	/**
	 * The tag view and filter bar show when the label says isshow "1" with labels, or when there
	 * are any columns. Otherwise they keep their layout visibility.
	 */
	private void initSearch(SpecllistRst t) {
		if (t.label != null && t.label.isshow != null
				&& t.label.isshow.equals("1") && t.label.lbs != null
				&& !t.label.lbs.isEmpty()) {
			filmSearch.initSearch(t.label.lbs);
			tagView.setVisibility(View.VISIBLE);
			filmSearch.setVisibility(View.VISIBLE);
		}
		if (t.cols != null && t.cols.colList != null
				&& !t.cols.colList.isEmpty()) {
			filmSearch.initColumn(t.cols.colList);
			tagView.setVisibility(View.VISIBLE);
			filmSearch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The first column with type 2 supplies the page URL and height in dp. If that URL is empty or
	 * the height is not positive, the header is removed instead of showing an empty strip.
	 */
	private void initWebview(SpecllistRst t) {
		if (t.cols != null && t.cols.colList != null
				&& !t.cols.colList.isEmpty()) {
			for (SpecllistRst.Col col : t.cols.colList) {
				int colType = col.type;
				if (colType == 2) {
					webUrl = col.url;
					webHight = col.h;
					break;
				}
			}
			if (!TextUtils.isEmpty(webUrl) && webHight > 0) {
				mWebView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(webHight)));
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
	 * The poster is shown only when showposter is "1" and the poster has at least one item.
	 * Otherwise its header is dropped from the list.
	 */
	private void initPoster(SpecllistRst t) {
		if (t.showposter != null && t.showposter.equals("1") && t.poster != null
				&& t.poster.cnts != null && t.poster.cnts.cntList != null
				&& !t.poster.cnts.cntList.isEmpty()) {
			poster.setVisibility(View.VISIBLE);
			poster.initData(false, shost, host, t.poster.cnts.cntList, 58);
		} else {
			mListView.removeHeaderView(poster);
		}
	}

	/**
	 * Null fields keep their earlier values. shost feeds the item adapters and the poster, host
	 * feeds getRedirectInfo, and clid feeds initSearchData.
	 */
	private void getServerData(SpecllistRst t) {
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
	 * Appends to vipList rather than replacing it, so load-more pages build on what is already
	 * shown. Clearing for a fresh load happens earlier in updateVip.
	 */
	private void frashColumnListView(SpecllistRst t) {
		if (t.cnts != null && t.cnts.cntList != null
				&& !t.cnts.cntList.isEmpty()) {
			for (SpecllistRst.Cnt cnt : t.cnts.cntList) {
				VipInfo info = new VipInfo();
				info.name = cnt.name;
				info.utp = cnt.utp;
				info.dfnt = cnt.dfnt;
				info.ourl = cnt.ourl;
				info.url = cnt.url;
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				info.ourl = cnt.ourl;
				info.btnply = cnt.btnply;
				info.weibourl = cnt.weibourl;
				info.pic1 = cnt.pic1;
				info.pic2 = cnt.pic2;
				info.quality = cnt.quality;
				info.updatedetail = cnt.updatedetail;
				vipList.add(info);
			}

			if (adapter != null) {
				adapter.initData(shost, vipList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Search items carry no dfnt, ourl, weibourl or btnply. The score is shown through the quality
	 * field. An empty reply shows the empty view.
	 */
	private void frashSearchListView(SearchRst t) {
		if (t.cnts != null && t.cnts.cntList != null
				&& !t.cnts.cntList.isEmpty()) {
			for (SearchRst.Cnt cnt : t.cnts.cntList) {
				VipInfo info = new VipInfo();
				info.name = cnt.name;
				info.pic1 = cnt.pic1;
				info.pic2 = cnt.pic2;
				info.utp = cnt.utp;
				info.url = cnt.url;
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				info.quality = cnt.score;
				vipList.add(info);
			}
			adapter.initData(shost, vipList);
			adapter.notifyDataSetChanged();
			mListView.setSelection(0);
			setContentEmpty(false);
		} else {
			setContentEmpty(true);
		}
	}

	private void setSearchData(String category, String country, String year) {
		this.category = category;
		this.country = country;
		this.year = year;
	}

	/**
	 * Restarts from page 1 in whichever mode is active, and marks the next reply as a fresh first
	 * page. If no request could be sent, the list's refresh and load-more indicators are stopped.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		if (mListView != null) {
			mListView.onLoad();
		}
		if (isColumn && initColumnData(url)) {
			isFirst = true;
		} else if (!isColumn && initSearchData(page)) {
			isFirst = true;
		} else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	/**
	 * Column mode fetches the nurl saved by the last reply, and search mode fetches the page saved
	 * by loadNextPage. Drag-to-load is turned off while a request is out. It is turned back on
	 * when the request could not be sent, so the user can retry.
	 */
	@Override
	public void onLoadMore() {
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

	/**
	 * Paging stays on while rp.m is at least rp.p, and page takes rp.p for the next search
	 * request. For example, m=5 and p=3 sets page to 3 and enables load-more, while m=2 and p=3
	 * turns it off.
	 */
	private void loadNextPage(SearchRst t) {
		if (t.rp != null && t.rp.m >= t.rp.p) {
			page = t.rp.p;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Same test as the search version, but it also needs a next URL, which onLoadMore passes to
	 * initColumnData.
	 */
	private void loadNextPage(SpecllistRst t) {
		if (t.rp != null && t.rp.m >= t.rp.p && t.rp.nurl != null) {
			nurl = t.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Copies the tapped item into the form Activity2poster expects. Both vgurl and xyzplayurl take
	 * the item's url, host comes from the last column reply, and pic comes from pic2.
	 */
	private RedirectInfo getRedirectInfo(VipInfo info) {
		RedirectInfo redirectInfo = new RedirectInfo();
		redirectInfo.host = host;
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

	static class ViewHolder {
		ReGridView grid;
	}

	/**
	 * Always one row, holding a grid that shows every item in vipList. Each getView builds a new
	 * VipAdapter and stores it in the adapter field, which the refresh methods and the click
	 * handler then use.
	 */
	private class newsAdapter extends BaseAdapter {

		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_grid_vip, parent, false);
				vHolder = new ViewHolder();
				vHolder.grid = (ReGridView) convertView
						.findViewById(R.vip.grid);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			adapter = new VipAdapter(getActivity(), shost, vipList);
			vHolder.grid.setAdapter(adapter);
			vHolder.grid.setOnItemClickListener(new HorizontalItemClicker());
			return convertView;
		}
	}

	private class SearchListener implements FilmSetSearch.OnSearcherListener {

		/**
		 * An empty attention value runs a filtered search from page 1 with the chosen category,
		 * country and year. A non-empty value is treated as a column URL to load. Either way the
		 * next reply replaces the list, and it is not cached.
		 */
		@Override
		public void onClick(String category, String country, String year,
				String attention) {
			L.v(TAG, "initFileSearch", "HorizontalActivity- category -"
					+ category + "- country -" + country + "- year -" + year
					+ "- attention -" + attention + "- clid -" + clid);
			if (TextUtils.isEmpty(attention)) {
				setContentShown(false);
				setContentEmpty(false);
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
			isFirst = true;
			isFix = false;
		}

	}

	private class HorizontalItemClicker implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			// Does nothing when the network check fails. Otherwise it opens the item through
			// Activity2poster.
			if (FoneUtil.isNetOkWithToast(getActivity())) {
				VipInfo vipInfo = (VipInfo) adapter.getItem(position);
				L.v(TAG, "HorizontalItemClicker", vipInfo.name);
				Activity2poster.startActivity(getActivity(),
						getRedirectInfo(vipInfo), 42);
			}
		}

	}

	private class VipCallBack implements com.evraren.player.client.Callback<SpecllistRst> {

		@Override
		public void onSuccess(SpecllistRst t) {
			// Skipped once destory is set in onDestroyView, because the list view has been
			// released by then.
			if (!destory) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				updateVip(false, t);
				setContentShown(true);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if (!destory) {
				mListView.stopRefresh();
				mListView.stopLoadMore();
				L.v(TAG, "HorizontalCallBack", "-onFailure-"
						+ error.toString());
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
					int result = t.result;
					if (result == 0) {
						// A fresh search drops column items and both headers, so only search
						// results remain.
						if (isFirst) {
							vipList.clear();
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
				L.v(TAG, "SearchCallBack", "-onFailure-"
						+ error.toString());
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
				setContentEmpty(true);
				setContentShown(true);
			}
		}

	}

}
