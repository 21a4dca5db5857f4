/*
 * Shows a column page: a list of column entries, optionally topped by a poster strip and an
 * embedded web page, filled from a cached response keyed by the intent's id and refreshed from the
 * server. onCreate reads the extras, builds the views and starts a background thread that parses
 * the cache and posts messages to mHandler, which runs updateColumn with the cached SpecllistRst
 * and, when the cache is unparsable or older than 15 minutes, onRefresh. Server replies reach
 * ColumnCallBack or SearchCallBack, and isFirst decides whether a reply rebuilds the list and
 * headers or appends another page.
 */
package com.evraren.player.online.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.client.SearchRst;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.ColumnInfo;
import com.evraren.player.entity.SearchInfo;
import com.evraren.player.online.adapter.ColumnAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.FoneWebViewClient;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.util.SharedPreferenceOnline;
import com.evraren.player.util.WebViewAction;
import com.evraren.player.view.PostersView;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class ColumnActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = "ColumnFragment";

	private Button mLeftBt;
	private Button mRightBt;
	private TextView mTitleTv;
	private XListView mListView;
	private WebView mWebView;

	/**
	 * Extras from the launching intent: url is the first page path requested, name the title text,
	 * and id the key of the local cache.
	 */
	private String url;
	private String name;
	private String id;

	private PostersView poster;

	/**
	 * Taken from the first column entry of type 2 in a reply; the web header is kept only if the
	 * URL is non-empty and the height is positive.
	 */
	private String webUrl;
	private int webHight;

	private RstSerializer rstSerializer;
	private SharedPreferenceOnline sp;
	private String localStr;
	/**
	 * Set as a side effect of isSerializerOK and read when the UPDATELOCAL message is handled.
	 */
	private SpecllistRst columnRst;

	/**
	 * Next page path from the last column reply, requested by onLoadMore.
	 */
	private String nurl;
	private String shost;
	private String host;
	private String country;
	private String category;
	private String year;
	private String clid;

	/**
	 * Search page to request next; reset to 1 on refresh and moved on by loadNextPage(SearchRst).
	 */
	private int page = 1;
	private ColumnAdapter adapter;
	private List<ColumnInfo> columnList = new ArrayList<ColumnInfo>();

	/**
	 * True when the next successful reply should rebuild the list and headers rather than append
	 * to them; set before each refresh and cleared once a reply has been applied.
	 */
	private boolean isFirst = true;
	/**
	 * Selects the column request path when true and the search request path when false.
	 */
	private boolean isColumn = true;
	/**
	 * Gates writing server replies into the local cache.
	 */
	private boolean isFix = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_column);
		getIntentData();
		initView();
		initData();
	}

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
		
		mListView = (XListView) findViewById(R.column.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		
		// Both headers are added before setAdapter, and initPoster or initWebview later remove
		// them when a reply carries nothing for them.
		posterNewInstance();
		if (isFirst){
			mListView.addHeaderView(poster);
		}
		
		webNewInstance();
		if (isFirst){
			mListView.addHeaderView(mWebView);
		}
		
		// shost is still null at this point; frashColumnListView and frashSearchListView pass its
		// current value to the adapter on each update.
		adapter = new ColumnAdapter(this,shost,columnList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new ColumnItemClicker());
	}
	
	/**
	 * Created once with a fixed 126 dp height and kept invisible until initPoster shows it.
	 */
	private PostersView posterNewInstance(){
		if (poster == null) {
			poster = new PostersView(this);
			poster.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ScreenUtil.dp2px(126f)));
			poster.setVisibility(View.INVISIBLE);
		}
		return poster;
	}
	
	/**
	 * Created once with a transparent background, JavaScript on and a WebViewAction exposed to
	 * page scripts as Fone; it stays invisible until initWebview loads a page.
	 */
	private WebView webNewInstance(){
		if (mWebView == null){
			mWebView = new WebView(this);
			mWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new FoneWebViewClient());
			mWebView.addJavascriptInterface(new WebViewAction(this),"Fone");
			mWebView.setVisibility(View.INVISIBLE);
		}
		return mWebView;
	}

	/**
	 * Reading and parsing the cache run off the main thread, and results reach the views only
	 * through mHandler messages. Because UPDATELOCAL is sent before UPDATESERVER, the cached page
	 * is shown first and then replaced by the server reply.
	 */
	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				rstSerializer = new RstSerializer();
				sp = new SharedPreferenceOnline(ColumnActivity.this,id);
				localStr = sp.getData();
				boolean isOK = isSerializerOK(localStr);
				if (isOK) {
					mHandler.sendEmptyMessage(UPDATELOCAL);
					boolean isTimeOut = isTimeOut(sp.getTime(),System.currentTimeMillis());
					if (isTimeOut){
						mHandler.sendEmptyMessage(UPDATESERVER);
					}
				} else {
					mHandler.sendEmptyMessage(UPDATESERVER);
				}
			}
		}).start();
	}
	
	/**
	 * Counts whole elapsed minutes, so 15 min 59 s gives minute 15 and the cache counts as fresh,
	 * while 16 min gives 16 and it is stale.
	 */
	private boolean isTimeOut(Long sptime,Long currenttime){
		boolean isOk = false;
		Long time = currenttime - sptime;
		long minute = time/(1000*60);
		// cached data expires after 15 minutes
		if (minute > 15){
			isOk = true;
		}
		return isOk;
	}
	

	/**
	 * Returns false without sending anything when the network check fails; otherwise the reply
	 * arrives later in ColumnCallBack.
	 */
	private boolean initColumnData(String path) {
		boolean isOK = false;
		if (FoneUtil.isNetOkWithToast(this)) {
			Request.getInstance().specllist(FoneUtil.onlineUrl(path),new ColumnCallBack());
			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(path));
			isOK = true;
		}
		return isOK;
	}
	
	/**
	 * Filters come from fields set elsewhere, such as clid from a column reply's label; the reply
	 * is handled by SearchCallBack.
	 */
	private boolean initSearchData(int page) {
		boolean isOK = false;
		if (FoneUtil.isNetOkWithToast(this)) {
			SearchInfo info = new SearchInfo();
			info.columnid = clid;
			info.typename = category;
			info.area = country;
			info.year = year;
			Request.getSearchInstance(this).search(
					4,"",page,"0", "0", "0", info,new SearchCallBack());
			isOK = true;
		}
		return isOK;
	}

	/**
	 * A result of 0 is treated as success. On a first reply it caches a server reply when isFix is
	 * set, clears the list, takes the hosts and then sets up the web and poster headers; every
	 * successful reply then appends type 1 entries and sets paging. Any other result turns off
	 * load more but keeps pull to refresh.
	 */
	private void updateColumn(boolean isLocal, SpecllistRst t) {
		L.v(TAG, "ColumnCallBack", "-onSuccess-" + t.result);
		if (t.result == 0) {
			if (isFirst){
				if (!isLocal) {
					if (isFix){
						sp.setAll(System.currentTimeMillis(),rstSerializer.toString(t));
					}
				}
				columnList.clear();
				// Must run before initPoster and frashColumnListView, which read shost and host.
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
	
	/**
	 * Only the first type 2 entry is used; with no entries at all, the web header is removed.
	 */
	private void initWebview(SpecllistRst t){
		if (t.cols == null || t.cols.colList == null || t.cols.colList.isEmpty()){
			mListView.removeHeaderView(mWebView);
		}else{
			for(SpecllistRst.Col col : t.cols.colList){
				if (col.type == 2){
					webUrl = col.url;
					webHight = col.h;
					break;
				}
			}
			if (TextUtils.isEmpty(webUrl) || webHight <= 0){
				mListView.removeHeaderView(mWebView);
			}else{
				mWebView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ScreenUtil.dp2px(webHight)));
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(webUrl);
			}
			
		}
	}
	
	/**
	 * The poster is kept only when showposter is exactly "1" and the poster list is non-empty;
	 * otherwise its header is removed.
	 */
	private void initPoster(SpecllistRst t){
		if (t.showposter == null || !t.showposter.equals("1") ||
				t.poster == null || t.poster.cnts == null || t.poster.cnts.cntList == null || 
				t.poster.cnts.cntList.isEmpty()){
			mListView.removeHeaderView(poster);
		}else{
			poster.setVisibility(View.VISIBLE);
			poster.initData(false, shost, host,t.poster.cnts.cntList,58);
		}
	}

	/**
	 * Null fields in the reply leave the earlier values in place.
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
		if (t.label != null){
			if (t.label.clid != null){
				clid = t.label.clid;
				L.v(TAG, "initServerInfo", "-clid-" + clid);
			}
		}
	}

	/**
	 * Only type 1 entries become rows, since type 2 feeds the web header; a missing or empty list
	 * leaves the adapter untouched.
	 */
	private void frashColumnListView(SpecllistRst t) {
		if (t.cols != null && t.cols.colList != null&& !t.cols.colList.isEmpty()) {
			for (com.evraren.player.client.SpecllistRst.Col col : t.cols.colList) {
				if (col.type == 1){
					ColumnInfo info = new ColumnInfo();
					info.name = col.name;
					info.pic = col.pic;
					info.memo = col.memo;
					info.url = col.url;
					info.count = col.count;
					columnList.add(info);
				}
			}
			adapter.initData(shost, columnList);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Search rows carry only a name and a picture.
	 */
	private void frashSearchListView(SearchRst t) {
		if (t.cnts != null && t.cnts.cntList != null&& !t.cnts.cntList.isEmpty()) {
			for (SearchRst.Cnt cnt : t.cnts.cntList) {
				ColumnInfo info = new ColumnInfo();
				info.name = cnt.name;
				info.pic = cnt.pic1;
				columnList.add(info);
			}
			adapter.initData(shost, columnList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Paging stays on while rp.m is at least rp.p: with m 5 and p 3, page becomes 3 and load more
	 * is enabled; with m 2 and p 3 it is turned off.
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
	 * Load more is enabled only when rp.m equals 1 and a next path is given; otherwise nurl keeps
	 * its old value.
	 */
	private void loadNextPage(SpecllistRst t){
		if (t.rp != null && t.rp.m == 1 && t.rp.nurl != null){
			nurl = t.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}

	private final int UPDATELOCAL = 0;
	private final int UPDATESERVER = 1;

	/**
	 * Created while the activity is built on the main thread, so messages sent by the initData
	 * thread are handled there, where views may be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATELOCAL:
				// Cached data always rebuilds the list from scratch.
				isFirst = true;
				updateColumn(true, columnRst);
				break;
			case UPDATESERVER:
				isFirst = true;
				onRefresh();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		// A refresh always starts over at page 1, and once a request is sent isFirst makes the
		// reply replace the list.
		page = 1;
		mListView.onLoad();
		if (isColumn && initColumnData(url)){
			isFirst = true;
		}else if (!isColumn && initSearchData(page)){
			columnList.clear();
			isFirst = true;
		}else{
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onLoadMore() {
		// Drag loading is switched off while a request is in flight so the same page is not
		// requested twice; if the network check fails, load more is re-enabled so the user can
		// retry.
		if (isColumn && initColumnData(nurl)){
			mListView.setEnableDragLoadMore(false);
		}else if (!isColumn && initSearchData(page)){
			L.v(TAG, "onLoadMore", "-page:-" + page);
			mListView.setEnableDragLoadMore(false);
		}else{
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}
	}
	
	/**
	 * Any exception from parsing yields false, which makes initData ask the server instead.
	 */
	private boolean isSerializerOK(String data) {
		boolean isOK = false;
		try {
			columnRst = rstSerializer.fromString(SpecllistRst.class, data);
			isOK = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}
	
	private class ColumnCallBack implements
			com.evraren.player.client.Callback<SpecllistRst> {

		@Override
		public void onSuccess(SpecllistRst t) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			updateColumn(false, t);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "HorizontalCallBack", "-onFailure-" + error.toString());
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
		}
	}
	
	private class SearchCallBack implements com.evraren.player.client.Callback<SearchRst>{

		@Override
		public void onSuccess(SearchRst t) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "SearchCallBack", "-onSuccess-" + t.result);
			if (t.result == 0) {
				// Search results replace the column page, so the first reply drops the poster and
				// web headers.
				if (isFirst){
					columnList.clear();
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
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "SearchCallBack", "-onFailure-" + error.toString());
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
		}
	}

	private class BtnOnClicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_title_left_bt:
				ColumnActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}

	private class ColumnItemClicker implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!FoneUtil.isNetOkWithToast(ColumnActivity.this)) {
				return;
			} 
			// Because headers were added, the list wraps ColumnAdapter and position counts header
			// rows; the row is looked up by id in the wrapped adapter, which requires item ids to
			// equal indexes there.
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) parent.getAdapter();
			ColumnInfo info = (ColumnInfo) adapter.getWrappedAdapter().getItem((int) id);
			L.v(TAG, "ColumnItemClicker", info.name);
			Intent intent = new Intent(ColumnActivity.this,SubjectActivity.class);
			intent.putExtra("url", info.url);
			intent.putExtra("name", info.name);
			startActivity(intent);
		}
	}
}
