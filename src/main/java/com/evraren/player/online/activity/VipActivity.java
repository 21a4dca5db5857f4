/*
 * Shows a page of VIP content as a pull-to-refresh list whose single row holds a grid of items,
 * with an optional poster banner and an optional web view as list headers. At start a background
 * thread reads a cached column response from preferences. If that cache parses, it is shown at
 * once, and a server request follows when the cache is missing, unparseable or older than 15
 * minutes. Column responses go through updateVip, which on a first page sets up the filter bar,
 * hosts, web header and poster, then appends items and stores the next-page link. Choosing a
 * filter switches to search mode, which fetches numbered pages instead, and the isFirst, isColumn
 * and isFix flags decide whether a response replaces or extends vipList, which request refresh and
 * load-more send, and whether a server response is cached.
 */
package com.evraren.player.online.activity;

import android.content.Intent;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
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

public class VipActivity extends BaseActivity implements XListView.IXListViewListener {


	private static final int SUCCESS = 0;

	private static final int FAILURE = 1;

	private static final String TAG = "VipActivity";

	private ImageView tagView;

	private FilmSetSearch filmSearch;

	private XListView mListView;

	private PostersView poster;

	private WebView mWebView;

	private View mProgressContainer;

	private View mEmptyView;

	/**
	 * True while the list is visible and false while the progress view is; setContentShown swaps
	 * the views only when this value changes.
	 */
	private boolean mContentShown;

	/**
	 * Page number sent with search requests; reset to 1 on refresh and on a new filter, then taken
	 * from each search response's rp.p.
	 */
	private int page = 1;

	/**
	 * Column address from the intent, replaced when a chosen filter carries its own address.
	 */
	private String url;

	private String name;

	private String id;

	/**
	 * Next-page link from the last column response, requested by onLoadMore in column mode.
	 */
	private String nurl;

	/**
	 * host and shost are set only from first-page column responses; shost goes to the poster and
	 * grid adapter, host into each RedirectInfo.
	 */
	private String host;

	private String shost;

	/**
	 * Column id from the response label, sent as columnid with every search request.
	 */
	private String clid;

	private String localStr;

	private String category;

	private String year;

	private String country;

	private String webUrl;

	/**
	 * Created in newsAdapter.getView, so it stays null until the grid row is first drawn.
	 */
	private VipAdapter adapter;

	/**
	 * Shared by column and search results and handed to each grid adapter; cleared on a first
	 * page, appended to on later pages.
	 */
	private List<VipInfo> vipList = new ArrayList<VipInfo>();

	/**
	 * True when the next successful response should replace the content (start, refresh, new
	 * filter); set false after a success so later pages append.
	 */
	private boolean isFirst = true;

	/**
	 * Selects column requests (true) or search requests (false) for refresh and load-more.
	 */
	private boolean isColumn = true;

	/**
	 * Cleared by the first filter choice; only while it is true are server column responses
	 * written to the cache, so the cache keeps the unfiltered column.
	 */
	private boolean isFix = true;

	private Button mLeftBt;

	private Button mRightBt;

	private TextView mTitleTv;

	private SharedPreferenceOnline sp;

	/**
	 * Web header height in dp, from the first column entry of type 2.
	 */
	private int webHight;

	/**
	 * Message codes for mHandler: show the cached response, or request from the server.
	 */
	private final int UPDATELOCAL = 0;

	private final int UPDATESERVER = 1;

	/**
	 * Set by isSerializerOK on the background thread and read by the handler when it shows the
	 * cache.
	 */
	private SpecllistRst columnRst;

	private RstSerializer rstSerializer;
	
	/**
	 * Looks the progress and empty views up when either this or the list is missing, and throws if
	 * the layout lacks R.id.progress. It marks content as shown, so the first
	 * setContentShown(false) really swaps to the progress view.
	 */
	private void ensureContent() {
		if (mListView == null || mProgressContainer == null) {
			mProgressContainer = findViewById(R.id.progress);
			if (mProgressContainer == null) {
				throw new RuntimeException(
						"Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");
			}
			mEmptyView = findViewById(R.id.empty);
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.INVISIBLE);
			}
			mContentShown = true;
		}
	}

	/**
	 * Needs mListView from initView; empty shows the empty view in place of the list.
	 */
	public void setContentEmpty(boolean empty) {
		ensureContent();
		if (mListView == null) {
			throw new IllegalStateException("List view must be initialized before");
		}
		if (empty) {
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
		} else {
			mEmptyView.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: initData calls this with false, so progress shows; each callback later calls it
	 * with true to bring the list back.
	 */
	private void setContentShown(boolean shown) {
		ensureContent();
		if (mContentShown != shown) {
			mContentShown = shown;
			if (shown) {
				mProgressContainer.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.VISIBLE);
			} else {
				mProgressContainer.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Intent data comes first because initView uses name for the title; initView precedes
		// initData because handler messages use mListView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		getIntentData();
		initView();
		initData();
	}
	
	/**
	 * id also keys the preference cache created in initData.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
	}
	
	private void initView() {
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
		mRightBt = (Button) findViewById(R.id.common_title_right_bt);
		mTitleTv = (TextView) findViewById(R.id.common_left_title_tv);
		mLeftBt.setOnClickListener(new BtnOnClicker());
		mRightBt.setVisibility(View.GONE);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(name);
		
		// Only pull-to-refresh is on at first; loadNextPage turns load-more on when a response
		// reports more pages.
		mListView = (XListView) findViewById(R.vip.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		
		tagView = (ImageView) findViewById(R.vip.tagview);
		filmSearch = (FilmSetSearch) findViewById(R.vip.film_search);
		filmSearch.setOnSearcherListener(new SearchListener());
		
		// Both headers start invisible and are added before setAdapter; initPoster, initWebview
		// and SearchCallBack remove them when they are not wanted.
		poster = posterNewInstance();
		if (isFirst)
			mListView.addHeaderView(poster);
		
		mWebView = webNewInstance();
		if (isFirst)
			mListView.addHeaderView(mWebView);
		
		// The list always has exactly one row, the grid.
		mListView.setAdapter(new newsAdapter());
	}
	
	/**
	 * Returns the existing poster when there is one, otherwise creates it with a fixed 126 dp
	 * height.
	 */
	private PostersView posterNewInstance() {
		if (poster == null) {
			poster = new PostersView(this);
			poster.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(126.0F)));
			poster.setVisibility(View.INVISIBLE);
		}
		return poster;
	}
	
	/**
	 * The web view uses the application context and is 1 px tall until initWebview sizes it;
	 * JavaScript can call WebViewAction under the name "Fone".
	 */
	private WebView webNewInstance() {
		if (mWebView == null) {
			mWebView = new WebView(ApplicationManage.getGlobalContext());
			mWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
			mWebView.setBackgroundColor(0);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new FoneWebViewClient());
			mWebView.addJavascriptInterface(new WebViewAction(this), "Fone");
			mWebView.setVisibility(View.INVISIBLE);
		}
		return mWebView;
	}

	/**
	 * Shows progress, then builds the serializer and preference store and reads the cache off the
	 * main thread. A stale but valid cache sends both messages, so the cache appears first and the
	 * server response then replaces it.
	 */
	private void initData() {
		setContentShown(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				rstSerializer = new RstSerializer();
				sp = new SharedPreferenceOnline(VipActivity.this, id);
				localStr = sp.getData();
				if (isSerializerOK(localStr)) {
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
	 * Created during field initialization, so it runs its messages on the main thread; both cases
	 * set isFirst so the result replaces the list.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATELOCAL:
				isFirst = true;
				updateVip(true, columnRst);
				setContentShown(true);
				break;

			case UPDATESERVER:
				isFirst = true;
				onRefresh();
				break;
			}
		}

	};

	/**
	 * Any parse exception, such as from a null or malformed string, yields false; on success the
	 * result is left in columnRst.
	 */
	private boolean isSerializerOK(String data) {
		try {
			columnRst = rstSerializer.fromString(SpecllistRst.class, data);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// Cached data counts as stale after more than 15 minutes
	private boolean isTimeOut(Long sptime, Long currenttime) {
		// Whole minutes by integer division: 15 min 59 s gives 15, not stale; 16 min 0 s gives 16,
		// stale.
		long timeout = (currenttime - sptime) / (1000 * 60);
		if (timeout > 15)
			return true;
		return false;
	}

	/**
	 * Sends the column request asynchronously when the network is up; otherwise it hides progress
	 * and returns false so callers can reset the list state.
	 */
	private boolean initColumnData(String url) {
		if (FoneUtil.isNetOkWithToast(this)) {
			Request.getInstance().specllist(FoneUtil.onlineUrl(url), new VipCallBack());
			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(url));
			return true;
		}
		setContentShown(true);
		return false;
	}

	/**
	 * Every search uses type 4 with the current filter fields and clid; without a network it
	 * returns false and leaves the progress view to the caller.
	 */
	private boolean initSearchData(int page) {
		if (FoneUtil.isNetOkWithToast(this)) {
			SearchInfo searchInfo = new SearchInfo();
			searchInfo.columnid = clid;
			searchInfo.typename = category;
			searchInfo.area = country;
			searchInfo.year = year;
			Request.getSearchInstance(this).search(4, "", page, "0", "0", "0", searchInfo, new SearchCallBack());
			return true;
		}
		return false;
	}

	/**
	 * An empty attention value starts a search from page 1; a non-empty one is loaded as a new
	 * column address. Either way the response replaces the list, and caching stops.
	 */
	private class SearchListener implements FilmSetSearch.OnSearcherListener {
		
		@Override
		public void onClick(String category, String country, String year, String attention) {
			
			L.v(TAG, "initFileSearch", "HorizontalActivity- category -" + category + "- country -" + country + "- year -" + year + "- attention -"
					+ attention + "- clid -" + clid);
			if (TextUtils.isEmpty(attention)) {
				setContentShown(false);
				setContentEmpty(false);
				setSearchData(category, country, year);
				page = 1;
				// No network means no callback will arrive, so progress is hidden here.
				if (!initSearchData(page)) {
					setContentShown(true);
				}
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

	private class BtnOnClicker implements View.OnClickListener {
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
	
	/**
	 * result 0 is success. On a first page it caches server data while unfiltered, clears the
	 * list, then sets up the filter bar and hosts before the web header and poster, since
	 * initPoster reads shost and host. Any non-zero result leaves the list and turns load-more
	 * off.
	 */
	private void updateVip(boolean isLocal, SpecllistRst t) {
		L.v(TAG, "VipCallBack", "-onSuccess-" + t.result);
		if (t.result == 0) {

			if (isFirst) {
				if (!isLocal && isFix) {
					sp.setAll(System.currentTimeMillis(), rstSerializer.toString(t));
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
		}else{
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
		}
	}
	
	/**
	 * Stops the pull indicators before applying the result; on failure only load-more is disabled
	 * and the list is kept.
	 */
	private class VipCallBack implements com.evraren.player.client.Callback<SpecllistRst> {

		@Override
		public void onSuccess(SpecllistRst t) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			updateVip(false, t);
			setContentShown(true);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "HorizontalCallBack", "-onFailure-" + error.toString());
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
			setContentShown(true);
		}
	}

	/**
	 * A successful first search page clears the list and removes both headers. An error result or
	 * failure shows the empty view.
	 */
	private class SearchCallBack implements com.evraren.player.client.Callback<SearchRst> {

		@Override
		public void onSuccess(SearchRst t) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "SearchCallBack", "-onSuccess-" + t.result);
			if (t.result == 0) {
				if (isFirst) {
					vipList.clear();
					mListView.removeHeaderView(poster);
					mListView.removeHeaderView(mWebView);
				}

				frashSearchListView(t);
				loadNextPage(t);
				isFirst = false;
			}else{
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
				setContentEmpty(true);
			}
			setContentShown(true);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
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

	/**
	 * The bar shows when labels are flagged "1" and present, or when the response has columns;
	 * both sources may fill it.
	 */
	private void initSearch(SpecllistRst t) {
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
	 * The poster shows only when showposter is "1" and the poster list is non-empty; otherwise its
	 * header is removed.
	 */
	private void initPoster(SpecllistRst t) {
		if (t.showposter != null && t.showposter.equals("1") && t.poster != null && t.poster.cnts != null && t.poster.cnts.cntList != null
				&& !t.poster.cnts.cntList.isEmpty()) {
			poster.setVisibility(View.VISIBLE);
			poster.initData(false, shost, host, t.poster.cnts.cntList, 42);
		} else {
			mListView.removeHeaderView(poster);
		}
	}
	
	/**
	 * Only the first column of type 2 is used; with no URL, a height of 0 or no columns, the web
	 * header is removed.
	 */
	private void initWebview(SpecllistRst t) {
		if (t.cols != null && t.cols.colList != null && !t.cols.colList.isEmpty()) {
			for (SpecllistRst.Col col : t.cols.colList) {
				if (col.type == 2) {
					webUrl = col.url;
					webHight = col.h;
					break;
				}
			}
			if (!TextUtils.isEmpty(webUrl) && webHight > 0) {
				mWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(webHight)));
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(webUrl);
			}
			else{
				mListView.removeHeaderView(mWebView);
			}
		}
		else{
			mListView.removeHeaderView(mWebView);
		}
	}


	/**
	 * Each value is overwritten only when present, so a missing one keeps its earlier value.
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
	 * Copies each entry into a VipInfo and appends it, putting url into url, vgurl and xyzplayurl.
	 * On first load the adapter may not exist yet; it then reads vipList when the grid row is
	 * drawn.
	 */
	private void frashColumnListView(SpecllistRst t) {
		if (t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()) {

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
	 * Search entries carry score, stored as quality; the grid scrolls to the top, and a response
	 * with no items shows the empty view.
	 */
	private void frashSearchListView(SearchRst t) {
		if (t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()) {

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
		}else{
			setContentEmpty(true);
		}
	}

	private void setSearchData(String category, String country, String year) {
		this.category = category;
		this.country = country;
		this.year = year;
	}

	private void loadNextPage(SearchRst t) {
		// Example: rp.m 5 and rp.p 2 set page to 2 and enable load-more; rp.m 1 and rp.p 2 disable
		// it.
		if (t.rp!=null&&t.rp.m >= t.rp.p) {
			page = t.rp.p;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}

	private void loadNextPage(SpecllistRst t) {
		// Column paging continues only when rp.m is exactly 1 and a next link is given.
		if (t.rp != null&&t.rp.m==1&&t.rp.nurl!=null) {
			nurl = t.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}
	
	/**
	 * Single-row adapter; each getView builds a new VipAdapter over the shared vipList and stores
	 * it in adapter, which the click handler and refresh code use.
	 */
	private class newsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 1;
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
			ViewHolder vHolder;
			if (null == convertView) {
				convertView = LayoutInflater.from(VipActivity.this).inflate(R.layout.view_grid_vip, parent, false);
				vHolder = new ViewHolder();
				vHolder.grid = (ReGridView) convertView.findViewById(R.vip.grid);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			adapter = new VipAdapter(VipActivity.this, shost, vipList);
			vHolder.grid.setAdapter(adapter);
			vHolder.grid.setOnItemClickListener(new HorizontalItemClicker());
			return convertView;
		}
	}

	private class HorizontalItemClicker implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps do nothing without a network; the item comes from the grid adapter at the
			// tapped position.
			if (FoneUtil.isNetOk(VipActivity.this)) {
				VipInfo info = (VipInfo) adapter.getItem(position);
				L.v(TAG, "HorizontalItemClicker", info.name);
				Activity2poster.startActivity(VipActivity.this, getRedirectInfo(info), 42);
			}
		}
	}

	/**
	 * Maps a grid item to a redirect: url fills url, vgurl and xyzplayurl, dfnt becomes dnfs, pic2
	 * the picture, and host comes from the page.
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

	@Override
	public void onRefresh() {
		// Sets isFirst only when a request was actually sent; otherwise it just stops the
		// indicators.
		page = 1;
		mListView.onLoad();
		if (isColumn) {
			if (initColumnData(url))
				isFirst = true;
			else
				stopRefreshAndLoadMore();
		} else {
			if (initSearchData(page))
				isFirst = true;
			else
				stopRefreshAndLoadMore();
		}
	}
	
	private void stopRefreshAndLoadMore(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		if (isColumn) {
			if (initColumnData(nurl)) {

			} else {
				mListView.setEnableDragLoadMore(true);
				mListView.setPullLoadEnable(true);
			}
		} else {
			if (initSearchData(page)) {
				L.v(TAG, "onLoadMore", "-page:-" + page);
			} else {
				mListView.setEnableDragLoadMore(true);
				mListView.setPullLoadEnable(true);
			}
		}
	}

	/**
	 * Holds the grid of a recycled row so getView skips findViewById.
	 */
	static class ViewHolder {
		ReGridView grid;
	}
}
