/*
 * Shows a column of online titles as a grid inside a pull-to-refresh list. The list is filled
 * either by a column request or by a filtered search. On create it reads the intent extras and
 * wires the views. It then paints from the column response cached for this id, and refetches when
 * online and the cache is older than 15 minutes. Column responses pass through updateHorizontal
 * and search responses through SearchCallBack; both append to the shared horizontalList and push
 * it into one GridModeAdapter. The flags isFirst, isColumn and isFix decide whether a response
 * replaces or appends, which request a refresh or load-more repeats, and whether a column result
 * is cached.
 */
package com.evraren.player.online.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.client.SearchRst;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.HorizontalInfo;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.entity.SearchInfo;
import com.evraren.player.online.adapter.GridModeAdapter;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SharedPreferenceOnline;
import com.evraren.player.view.FilmSetSearch;
import com.evraren.player.view.ReGridView;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class GridModeActivity extends BaseActivity implements XListView.IXListViewListener {
	private final static String TAG = "HorizontalActivity";
	private final static int SUCCESS = 0;
	private final static int FAILURE = 1;

	private GridModeAdapter adapter;
	/**
	 * Page number sent with the search request. It is reset to 1 on refresh or on a new filter,
	 * and set from the search response's rp.p.
	 */
	private int page = 1;
	private int webHight;
	private Button mLeftBt, mRightBt;
	private TextView mTitleTv;
	private String name, id;
	private FilmSetSearch filmSearch;

	private List<HorizontalInfo> horizontalList = new ArrayList<HorizontalInfo>();

	private XListView mListView; // 频道列表
	private String shost; // 服务器备用域名地址
	private String host; // 服务器域名地址
	private String webUrl;
	private String clid; // 影视内容栏目id
	private String nurl; // 请求地址
	private boolean isFirst = true;// 第一次进入页面，或跳转刷新页面
	private boolean isColumn = true;// true 时按栏目接口加载，false 时按筛选搜索加载

	private String category;
	private String country;
	private String year;

	private String url;
	/**
	 * Stays true until the user picks a filter or a sub-column. After that, column responses are
	 * no longer written to the cache.
	 */
	private boolean isFix = true;
	private SharedPreferenceOnline sp;
	private ImageView tagView;
	private int showtype;

	private View mEmptyView;
	private View mProgressContainer;
	/**
	 * Records whether the list (true) or the progress view (false) is showing, so setContentShown
	 * changes visibility only on a real switch.
	 */
	private boolean mContentShown;
	/**
	 * Column response handed to the adapter along with the list. Search results with any filter
	 * other than "all" pass null instead.
	 */
	private SpecllistRst columnRst;
	private RstSerializer rstSerializer;

	/**
	 * Looks up the progress and empty views while either the list or the progress reference is
	 * missing, and throws if the layout has no progress view. It hides the empty view and marks
	 * content as shown, so the first setContentShown(false) really switches to the spinner.
	 */
	private void ensureContent() {
		if (mListView == null || mProgressContainer == null) {
			mProgressContainer = findViewById(R.id.progress);
			if (mProgressContainer == null) {
				throw new RuntimeException(
						"Your content must have a ViewGroup whose id attribute is "
								+ "'R.id.progress_container'");
			}
			mEmptyView = findViewById(R.id.empty);
			if (mEmptyView != null) {
				mEmptyView.setVisibility(View.GONE);
			}
			mContentShown = true;
		}
	}

	/**
	 * Swaps the empty view and the list. The list must already have been found by initView, or
	 * this throws IllegalStateException.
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

	/**
	 * Toggles between the progress view and the list. Repeating the current value does nothing,
	 * because of the mContentShown check.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_horizontal);
		// Order matters: initView sets the title from name, and initData needs id and url from the
		// extras.
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		name = intent.getStringExtra("name");
		id = intent.getStringExtra("id");
		// Layout type passed to the adapter; 11 when the extra is absent.
		showtype = intent.getIntExtra("showtype", 11);

	}

	private void initView() {
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
		mRightBt = (Button) findViewById(R.id.common_title_right_bt);
		mTitleTv = (TextView) findViewById(R.id.common_left_title_tv);

		mLeftBt.setOnClickListener(new BtnOnClicker());
		mRightBt.setVisibility(View.GONE);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(name);
		mListView = (XListView) findViewById(R.horizontal.list);
		// 将mListView的预加载项禁用
		mListView.setPullLoadEnable(false);
		// 是mListView可下拉刷新
		mListView.setPullRefreshEnable(true);

		// Load-more stays off until a response reports another page through loadNextPage.
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);

		tagView = (ImageView) findViewById(R.horizontal.tagview);
		filmSearch = (FilmSetSearch) findViewById(R.horizontal.film_search);
		filmSearch.setOnSearcherListener(new SearchListener());
	}

	/**
	 * Shows the spinner, then requests the column from url when nothing is cached for this id.
	 * Otherwise it renders the cache as a local result, so it is not cached again. A cache that
	 * fails to parse falls back to a network request and returns before the staleness check.
	 */
	private void initData() {
		setContentShown(false);
		rstSerializer = new RstSerializer();
		sp = new SharedPreferenceOnline(GridModeActivity.this, id);
		String data = sp.getData();
		if (TextUtils.isEmpty(data)) {
			initColumnData(url);
		} else {
			try {
				columnRst = rstSerializer.fromString(SpecllistRst.class, data);
				updateHorizontal(true, columnRst);
			} catch (Exception e) {
				e.printStackTrace();
				initColumnData(url);
				return;
			}
			boolean isNetOk = FoneUtil.isNetOk(this);
			if (isNetOk) {
				// A stale cache is replaced only when online. columnRst is cleared so the fresh response
				// becomes this.columnRst.
				if (isTimeOut(sp.getTime(), System.currentTimeMillis())) {
					columnRst = null;
					isFirst = true;
					initColumnData(url);
				}
			}
		}
	}
	
	/**
	 * Compares whole elapsed minutes, so the cache is stale only from 16 minutes on. For example,
	 * 15 min 59 s gives 15 and false, while 16 min gives 16 and true.
	 */
	private boolean isTimeOut(Long sptime, Long currenttime) {
		long time = (currenttime - sptime) / (60 * 1000);
		return time > 15;
	}

	/***
	 * 栏目接口
	 */
	private boolean initColumnData(String path) {
		// Returns true only when a request was sent. Offline, it hides the spinner and returns
		// false, so onRefresh leaves isFirst unchanged.
		if (FoneUtil.isNetOkWithToast(this)) {
			Request.getInstance().specllist(FoneUtil.onlineUrl(path), new HorizontalCallBack());
			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(path));
			return true;
		} else {
			setContentShown(true);
		}
		return false;
	}

	/**
	 * Searches the current column id with the chosen category, country and year at the given page;
	 * the fixed arguments are passed as they stand. Offline, it hides the spinner and returns
	 * false.
	 */
	private boolean initSearchData(int page) {
		if (FoneUtil.isNetOkWithToast(this)) {
			SearchInfo info = new SearchInfo();
			info.columnid = clid;
			info.typename = category;
			info.area = country;
			info.year = year;
			Request.getSearchInstance(this).search(4, "", page, "0", "0", "0", info, new SearchCallBack());
			return true;
		} else {
			setContentShown(true);
		}
		return false;
	}

	/**
	 * this.columnRst keeps the first successful column response, and the adapter uses it. On the first
	 * page, only network results are cached, and only while isFix is still true, so filtered
	 * results never overwrite the column cache.
	 */
	private void updateHorizontal(boolean isLocal, SpecllistRst t) {
		L.v(TAG, "HorizontalCallBack", "-onSuccess-" + t.result);
		// On a non-success result the list keeps its items. Only load-more is turned off and
		// pull-to-refresh turned back on.
		if (t.result == SUCCESS) {
			if(this.columnRst == null){
				this.columnRst = t;
			}
			// isFirst marks a fresh load (start, refresh or new sub-column). In that case the list
			// is cleared, the filter bar is rebuilt and the server fields are read again. A
			// load-more page skips this and appends.
			if (isFirst) {
				if (!isLocal) {
					if (isFix) {
						sp.setAll(System.currentTimeMillis(), rstSerializer.toString(t));
					}
				} 
				horizontalList.clear();
				initSearch(t);
				getServerData(t);
			}
			frashColumnListView(t);
			loadNextPage(t);
			// Cleared after any successful response, so the next one, such as a load-more page,
			// appends.
			isFirst = false;
		} else {
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
		}
		setContentShown(true);
	}

	/**
	 * 筛选子栏目
	 *
	 * @param t
	 */
	private void initSearch(SpecllistRst t) {
		// Filter labels appear only when isshow is exactly "1" and labels exist. Sub-columns
		// appear whenever the response lists any. Either case makes the tag view and filter bar
		// visible, and nothing here hides them again.
		if (t.label != null) {
			if (t.label.isshow != null && t.label.isshow.equals("1")) {
				if (t.label.lbs != null && !t.label.lbs.isEmpty()) {
					filmSearch.initSearch(t.label.lbs);
					tagView.setVisibility(View.VISIBLE);
					filmSearch.setVisibility(View.VISIBLE);
				}
			}
		}
		if (t.cols != null && t.cols.colList != null && !t.cols.colList.isEmpty()) {
			filmSearch.initColumn(t.cols.colList);
			tagView.setVisibility(View.VISIBLE);
			filmSearch.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 获取服务器数据
	 */
	private void getServerData(SpecllistRst t) {
		// Only non-null values overwrite, so a response without host, shost or clid keeps the
		// earlier ones. host and shost feed getRedirectInfo, and clid feeds initSearchData.
		if (t.shost != null) {
			shost = t.shost;
			L.v(TAG, "initServerInfo", "-shost-" + shost);
		}
		if (t.host != null) {
			host = t.host;
			L.v(TAG, "initServerInfo", "-host-" + host);
		}
		if (t.label != null) {
			if (t.label.clid != null) {
				clid = t.label.clid;
				L.v(TAG, "initServerInfo", "-clid-" + clid);
			}
		}
	}

	/**
	 * 添加列表数据
	 *
	 * @param t
	 */
	private void frashColumnListView(SpecllistRst t) {
		// The title always follows the response's desc, replacing the name from the intent.
		name = t.desc;
		mTitleTv.setText(name);
		// Items are appended; clearing is left to the caller. Each item's url is copied into url,
		// vgurl and xyzplayurl. With an empty item list the adapter is neither created nor
		// updated.
		if (t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()) {
			for (SpecllistRst.Cnt cnt : t.cnts.cntList) {
				HorizontalInfo info = new HorizontalInfo();
				info.name = cnt.name;
				info.utp = cnt.utp;
				info.url = cnt.url;
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				info.btnply = cnt.btnply;
				info.weibourl = cnt.weibourl;
				info.pic1 = cnt.pic1;
				info.pic2 = cnt.pic2;
				info.quality = cnt.quality;
				info.updatedetail = cnt.updatedetail;
				info.ftv = cnt.ftv;
				horizontalList.add(info);
			}
			if (adapter == null) {
				adapter = new GridModeAdapter(GridModeActivity.this, this.columnRst, horizontalList, showtype);
				mListView.setAdapter(adapter);
			} else {
				adapter.setData(this.columnRst, horizontalList);
			}
		}

	}

	/**
	 * Search items carry score in quality and set no btnply, weibourl, updatedetail or ftv.
	 */
	private void frashSearchListView(SearchRst t) {
		if (t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()) {
			for (SearchRst.Cnt cnt : t.cnts.cntList) {
				HorizontalInfo info = new HorizontalInfo();
				info.name = cnt.name;
				info.pic1 = cnt.pic1;
				info.pic2 = cnt.pic2;
				info.utp = cnt.utp;
				info.url = cnt.url;
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				info.quality = cnt.score;
				horizontalList.add(info);
			}
			if (adapter == null) {
				adapter = new GridModeAdapter(GridModeActivity.this, this.columnRst, horizontalList, showtype);
				mListView.setAdapter(adapter);
			} else {
				// The column response goes to the adapter only when all three filters equal the
				// "all" string; any narrower filter passes null.
				if (category.equals(getString(R.string.all)) && country.equals(getString(R.string.all)) && year.equals(getString(R.string.all))) {
					adapter.setData(this.columnRst, horizontalList);
				} else {
					adapter.setData(null, horizontalList);
				}
			}
			setContentEmpty(false);
		} else {
			// An empty page still refreshes the adapter with the list, then the empty view
			// replaces the list, even if earlier pages are held.
			if (adapter == null) {
				adapter = new GridModeAdapter(GridModeActivity.this, this.columnRst, horizontalList, showtype);
				mListView.setAdapter(adapter);
			} else {
				if (category.equals(getString(R.string.all)) && country.equals(getString(R.string.all)) && year.equals(getString(R.string.all))) {
					adapter.setData(this.columnRst, horizontalList);
				} else {
					adapter.setData(null, horizontalList);
				}
			}
			setContentEmpty(true);
		}
	}

	private void setSearchData(String category, String country, String year) {
		this.category = category;
		this.country = country;
		this.year = year;
	}

	/**
	 * 设置页码
	 *
	 * @param t
	 */
	private void loadNextPage(SearchRst t) {
		// More pages exist while rp.m is at least rp.p, and the next onLoadMore sends rp.p
		// unchanged. For example, m=3, p=2 enables load-more with page 2, while m=1, p=2 disables
		// it.
		if ((t.rp != null) && t.rp.m >= t.rp.p) {
			page = t.rp.p;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * 设置加载更多数据地址
	 *
	 * @param t
	 */
	private void loadNextPage(SpecllistRst t) {
		// For columns, load-more is enabled only when rp.m equals 1 and a next-page url is given;
		// onLoadMore then requests that nurl.
		if ((t.rp != null) && t.rp.m == 1 && t.rp.nurl != null) {
			nurl = t.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Combines the screen-wide host and shost with the item's own fields. url fills url, vgurl and
	 * xyzplayurl, and pic2 becomes the picture.
	 */
	private RedirectInfo getRedirectInfo(HorizontalInfo info) {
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
	 * One-row adapter whose row holds a grid bound to the shared GridModeAdapter, with item clicks
	 * opening the chosen title.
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
			// The row is inflated fresh on each call; convertView is not reused.
			View v = LayoutInflater.from(GridModeActivity.this).inflate(R.layout.view_grid_horizontal, parent, false);
			ReGridView grid = (ReGridView) v.findViewById(R.horizontal.grid);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new HorizontalItemClicker());
			return v;
		}

	}

	private class HorizontalItemClicker implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks do nothing while offline.
			if (FoneUtil.isNetOk(GridModeActivity.this)) {
				HorizontalInfo info = (HorizontalInfo) adapter.getItem(position);
				L.v(TAG, "HorizontalItemClicker", info.name);
				Activity2poster.startActivity(GridModeActivity.this, getRedirectInfo(info));
			}
		}

	}

	@Override
	public void onRefresh() {
		// page is reset to 1 before either branch. isFirst is set only when a request was actually
		// sent, so an offline refresh keeps the list as appending.
		page = 1;
		mListView.onLoad();
		if (isColumn) {
            if (initColumnData(url)) {
                isFirst = true;
            }
		} else if (!isColumn) {
            if (initSearchData(page)) {
                isFirst = true;
            }
		}

	}

	@Override
	public void onLoadMore() {
		// Repeats the current mode. Column mode fetches nurl from the last column response, and
		// search mode fetches the stored page.
		if (isColumn) {
			initColumnData(nurl);
		} else if (!isColumn) {
			L.v(TAG, "onLoadMore", "-page:-" + page);
			initSearchData(page);
		}

	}

	private class SearchListener implements FilmSetSearch.OnSearcherListener {

		@Override
		public void onClick(String category, String country, String year, String attention) {
			L.v(TAG, "initFileSearch", "HorizontalActivity- category -" + category + "- country -" + country + "- year -" + year
					+ "- attention -" + attention + "- clid -" + clid);
			// An empty attention means the filters changed, so a page-1 search runs and the mode
			// becomes search. Otherwise attention is a sub-column path that replaces url and
			// reloads in column mode.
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
			// Either way the next response replaces the list. isFix turns off, so column results
			// from here on are not cached.
			isFirst = true;
			isFix = false;
		}

	}

	private class HorizontalCallBack implements Callback<SpecllistRst> {

		@Override
		public void onSuccess(SpecllistRst t) {
			// Both indicators are stopped, since this response may answer either a refresh or a
			// load-more.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			updateHorizontal(false, t);

		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			// Keeps the items, turns load-more off, leaves refresh on and hides the spinner.
			L.v(TAG, "HorizontalCallBack", "-onFailure-" + error.toString());
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
			setContentShown(true);
		}

	}

	private class SearchCallBack implements Callback<SearchRst> {

		@Override
		public void onSuccess(SearchRst t) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "SearchCallBack", "-onSuccess-" + t.result);
			if (t.result == SUCCESS) {
				// Only a fresh search clears the list; later pages append.
				if (isFirst) {
					horizontalList.clear();
				}
				frashSearchListView(t);
				loadNextPage(t);
				isFirst = false;
			} else {
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
				// A non-success result shows the empty view even when earlier pages are loaded.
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

	private class BtnOnClicker implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the title's left button is handled; it closes the screen.
			switch (v.getId()) {
			case R.id.common_title_left_bt:
				finish();
				break;
			}
		}

	}

}
