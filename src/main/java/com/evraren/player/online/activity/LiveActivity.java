/*
 * Shows a pull-to-refresh list of live entries for one column, with optional poster and web-page
 * header rows and a filter bar above the list. At start, a background thread reads the column
 * response cached under the intent's id. The main-thread handler shows that cached response, and
 * it asks the server for fresh data when the cache can't be parsed or is more than 15 minutes old.
 * Column responses go through updateLive, while filter choices switch to search requests handled
 * by SearchCallBack. The shared flags isFirst, isColumn and isFix decide whether a response
 * replaces or extends the list, which request type refresh and load-more send, and whether a
 * response is written back to the cache.
 */
package com.evraren.player.online.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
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

public class LiveActivity extends BaseActivity implements XListView.IXListViewListener {
	private static final String TAG = "LiveActivity";
	private FilmSetSearch filmSearch;
	private LiveAdapter adapter;
	private Button mLeftBt, mRightBt;
	private TextView mTitleTv;
	private XListView mListView;
	/**
	 * url is the column address reloaded by refresh, nurl is the next-page address from the last
	 * column response, and webUrl comes from the first column of type 2.
	 */
	private String url, name, nurl, webUrl, id, localStr;
	private ImageView tagView;
	private List<LiveInfo> liveList=new ArrayList<LiveInfo>();
	private PostersView poster;
	private WebView mWebView;
	private int webHight;
	private SharedPreferenceOnline sp;
	private SpecllistRst columnRst;
	private RstSerializer rstSerializer;
	/**
	 * shost and host come from column responses and feed the adapter, the poster and redirects;
	 * category, country and year hold the current filter choice, and clid is the column id sent
	 * with searches.
	 */
	private String shost, host, category, country, year, clid;
	private static final int SUCCESS=0, FAILURE=1;
	private int page=1;
	private View mProgressContainer, mEmptyView;
	/**
	 * isFirst means the next successful response replaces the list; isColumn picks column or
	 * search requests; isFix allows caching of server column responses; mContentShown tracks
	 * whether the list or the progress indicator is visible.
	 */
	private boolean isFirst=true, mContentShown, isColumn=true, isFix=true;
	private final int UPDATELOCAL=0,UPDATESERVER=1;
	/**
	 * The handler is created on the main thread, so the loader thread in initData posts here to
	 * touch views instead of changing them itself.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATELOCAL:
				// Setting isFirst makes updateLive treat the cached response as a full
				// replacement: it clears the list and rebuilds the headers.
				isFirst=true;
				updateLive(true, columnRst);
				setContentShown(true);
				break;
			case UPDATESERVER:
				isFirst=true;
				onRefresh();
				break;
			default:
				break;
			}
		}

	};
	private void ensureContent() {
        // After initView has run, this lookup happens only on the first call, because both views
        // are then non-null.
        if (mListView == null || mProgressContainer == null) {
        	mProgressContainer = findViewById(R.id.progress);
            if (mProgressContainer == null) {
                throw new RuntimeException(
                        "Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");
            }
            mEmptyView = findViewById(R.id.empty);
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            // Starting as shown lets the first setContentShown(false) in initData switch to the
            // progress indicator instead of returning early.
            mContentShown = true;
        }
    }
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
        // A call that repeats the current state does nothing.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);
		getIntentData();
		initView();
		initData();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		url=intent.getStringExtra("url");
		name=intent.getStringExtra("name");
		id=intent.getStringExtra("id");
	}
	private void initView() {
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
		mRightBt = (Button) findViewById(R.id.common_title_right_bt);
		mTitleTv = (TextView) findViewById(R.id.common_left_title_tv);
		mLeftBt.setOnClickListener(new BtnOnClicker());
		mRightBt.setVisibility(View.GONE);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(name);

		mListView = (XListView) findViewById(R.live.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		
		tagView = (ImageView) findViewById(R.live.tagview);
		filmSearch = (FilmSetSearch) findViewById(R.live.filesearch);
		filmSearch.setOnSearcherListener(new SearchListener());

		posterNewInstance();
		// Headers are added before setAdapter, as ListView on older Android releases requires;
		// initPoster and initWebview remove the ones a response doesn't use.
		if(isFirst)
			mListView.addHeaderView(poster);
		webNewInstance();
		if(isFirst)
			mListView.addHeaderView(mWebView);
		// shost is still null at this point; later calls to adapter.initData pass the server value
		// once a response arrives.
		adapter=new LiveAdapter(this, shost, liveList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new LiveItemClicker());

	}
	private PostersView posterNewInstance() {
		if(poster==null){
			poster = new PostersView(this);
			// The poster row is 126 dp high and stays invisible until initPoster finds poster
			// items.
			poster.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(126)));
			poster.setVisibility(View.INVISIBLE);
		}
		return poster;
	}
	private WebView webNewInstance() {
		if(mWebView==null){
			// The view uses the application context and starts one pixel high and invisible, so
			// its header takes almost no space until initWebview applies the height sent by the
			// server.
			mWebView = new WebView(ApplicationManage.getGlobalContext());
			mWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new FoneWebViewClient());
			// Pages loaded here can call WebViewAction methods through a JavaScript object named
			// "Fone".
			mWebView.addJavascriptInterface(new WebViewAction(this), "Fone");
			mWebView.setVisibility(View.INVISIBLE);
		}
		return mWebView;
	}
	private void initData() {
		setContentShown(false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				rstSerializer=new RstSerializer();
				sp = new SharedPreferenceOnline(LiveActivity.this, id);
				localStr=sp.getData();
				// Parsing the cached string also sets columnRst, which the UPDATELOCAL handler
				// then renders.
				if(isSerializerOK(localStr)){
					mHandler.sendEmptyMessage(UPDATELOCAL);
					// A stale cache is still shown first, and a server refresh follows, so old
					// data stays on screen while the request runs.
					if(isTimeOut(sp.getTime(), System.currentTimeMillis())){
						mHandler.sendEmptyMessage(UPDATESERVER);
					}
				}else{
					mHandler.sendEmptyMessage(UPDATESERVER);
				}
			}
		}).start();	
	}
	private boolean isSerializerOK(String data) {
		boolean flag=false;
		try {
			columnRst=rstSerializer.fromString(SpecllistRst.class, data);
			flag=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 判断当前时间和储存时间是否超时，定为15分钟
	 */
	private boolean isTimeOut(Long sptime, Long currenttime) {
		// The gap is counted in whole minutes, rounded down. Example: 16 minutes apart gives
		// 960000 / 60000 = 16, which times out; 15 min 59 s gives 15, which does not.
		Long time=(currenttime-sptime)/60000;
		return time>15?true:false;
	}
	/**
	 * Returns false only when there is no network, after hiding the progress indicator, so callers
	 * know whether a callback will follow.
	 */
	private boolean initColumnData(String page) {
		boolean flag=true;
		if(FoneUtil.isNetOkWithToast(this)){
			Request.getInstance().specllist(FoneUtil.onlineUrl(page), new LiveCallBack());
			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(page));
		}else{
			setContentShown(true);
			flag=false;
		}
		return flag;
	}
	private boolean initSearchData(int page) {
		boolean flag=true;
		if(FoneUtil.isNetOkWithToast(this)){
			SearchInfo info = new SearchInfo();
			info.columnid = clid;
			info.typename = category;
			info.area = country;
			info.year = year;
			Request.getSearchInstance(this).search(4, "", page, "0", "0", "0", info, new SearchCallBack());
		}else{
			setContentShown(true);
			flag=false;
		}
		return flag;
	}
	/**
	 * Handles both cached and server column responses; isLocal only controls whether the result is
	 * written to the cache.
	 */
	private void updateLive(boolean isLocal, SpecllistRst t) {
		L.v(TAG, "HorizontalCallBack", "-onSuccess-"+t.result);
		if(t.result==SUCCESS){
			if(isFirst){
				// Only server responses for the column opened from the intent are cached, because
				// isFix becomes false once the user picks a filter or another column.
				if(!isLocal && isFix){
					sp.setAll(System.currentTimeMillis(), rstSerializer.toString(t));
				}
				liveList.clear();
				// getServerData runs before initPoster so that the poster receives this response's
				// shost and host.
				initSearch(t);
				getServerData(t);
				initWebview(t);
				initPoster(t);
			}
			frashColumnListView(t);
			loadNextPage(t);
			// Later responses, such as load-more pages, then append to the list instead of
			// replacing it.
			isFirst=false;
		}else{
			// A failed result turns off paging but keeps pull-to-refresh so the user can retry.
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
		}
	}
	/**
	 * The filter bar and its tag icon are shown when the labels are flagged "1" and non-empty, or
	 * when the column list is non-empty; otherwise their visibility is left unchanged.
	 */
	private void initSearch(SpecllistRst t) {
		if(t.label!=null){
			if(t.label.isshow!=null&&t.label.isshow.equals("1")){
				if(t.label.lbs!=null && !t.label.lbs.isEmpty()){
					filmSearch.initSearch(t.label.lbs);
					tagView.setVisibility(View.VISIBLE);
					filmSearch.setVisibility(View.VISIBLE);
				}
			}
		}
		if(t.cols!=null){
			if(t.cols.colList != null && !t.cols.colList.isEmpty()){
				filmSearch.initColumn(t.cols.colList);
				tagView.setVisibility(View.VISIBLE);
				filmSearch.setVisibility(View.VISIBLE);
			}
		}
	}
	private void initWebview(SpecllistRst t) {
		if(t.cols!=null&&t.cols.colList != null && !t.cols.colList.isEmpty()){
			for (SpecllistRst.Col col : t.cols.colList) {
				// Only the first column of type 2 is used; its h value is a height in dp.
				if(col.type==2){
					webUrl=col.url;
					webHight=col.h;
					break;
				}
			}
			if(TextUtils.isEmpty(webUrl) || webHight<=0){
				mListView.removeHeaderView(mWebView);
			}else{
				mWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(webHight)));
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(webUrl);
			}
		}else{
			mListView.removeHeaderView(mWebView);
		}
	}
	private void initPoster(SpecllistRst t) {
		// The poster header stays only when showposter is "1" and the poster item list is
		// non-empty; every other case removes it.
		if(t.showposter!=null&&t.showposter.equals("1")){
			if(t.poster!=null){
				if(t.poster.cnts!=null){
					if(t.poster.cnts.cntList!=null&&!t.poster.cnts.cntList.isEmpty()){
						poster.setVisibility(View.VISIBLE);
						poster.initData(false, shost, host, t.poster.cnts.cntList, 58);
					}else{
						mListView.removeHeaderView(poster);
					}
				}else{
					mListView.removeHeaderView(poster);
				}
			}else{
				mListView.removeHeaderView(poster);
			}
		}else{
			mListView.removeHeaderView(poster);
		}
	}
	private void getServerData(SpecllistRst t) {
		// Null values keep the earlier addresses, so a response without them still uses the
		// previous server hosts.
		if(t.shost!=null){
			shost=t.shost;
			L.v(TAG, "initServerInfo", "-shost-"+shost);
		}
		if(t.host!=null){
			host=t.host;
			L.v(TAG, "initServerInfo", "-host-"+host);
		}
		if(t.label!=null){
			if(t.label.clid!=null){
				clid=t.label.clid;
				L.v(TAG, "initServerInfo", "-clid-"+clid);
			}
		}
	}
	private void frashColumnListView(SpecllistRst t) {
		if(t.cnts!=null){
			if(t.cnts.cntList!=null&&!t.cnts.cntList.isEmpty()){
				// Items are appended, and the same cnt.url is stored in url, vgurl and xyzplayurl.
				for (SpecllistRst.Cnt cnt : t.cnts.cntList) {//加载影片列表
					LiveInfo info=new LiveInfo();
					info.name=cnt.name;
					info.utp=cnt.utp;
					info.url=cnt.url;
					info.vgurl=cnt.url;
					info.xyzplayurl=cnt.url;
					info.ourl=cnt.ourl;
					info.btnply=cnt.btnply;
					info.weibourl=cnt.weibourl;
					info.pic1=cnt.pic1;
					info.pic2=cnt.pic2;
					info.exts=cnt.exts;
					info.hd=cnt.hd;
					liveList.add(info);
				}
				adapter.initData(shost, liveList);
				adapter.notifyDataSetChanged();
			}
		}
	}
	private void frashSearchListView(SearchRst t) {
		if(t.cnts!=null){
			if(t.cnts.cntList!=null&&!t.cnts.cntList.isEmpty()){
				for (SearchRst.Cnt cnt : t.cnts.cntList) {//加载影片列表
					LiveInfo info=new LiveInfo();
					info.name=cnt.name;
					info.pic1=cnt.pic1;
					info.pic2=cnt.pic2;
					info.utp=cnt.utp;
					info.url=cnt.url;
					info.vgurl=cnt.url;
					info.xyzplayurl=cnt.url;
					liveList.add(info);
				}
				adapter.initData(shost, liveList);
				adapter.notifyDataSetChanged();
				// A non-empty page scrolls to the top and hides the empty view.
				mListView.setSelection(0);
				setContentEmpty(false);
			}else{
				// A response with no items shows the empty view only when no earlier results are
				// listed.
				setContentEmpty(liveList.isEmpty());
			}
		}else{
			setContentEmpty(liveList.isEmpty());
		}
	}
	
	private void setSearchData(String category, String country, String year) {
		this.category=category;
		this.country=country;
		this.year=year;
	}
	private void loadNextPage(SearchRst t) {
		if(t.rp!=null){
			// When m is at least p, p is stored as the page that onLoadMore requests. Example:
			// m=5, p=3 sets page to 3 and turns on load-more; m=2, p=3 turns it off.
			if(t.rp.m>=t.rp.p){
				page=t.rp.p;
				mListView.setEnableDragLoadMore(true);
				mListView.setPullLoadEnable(true);
			}else{
				mListView.setEnableDragLoadMore(false);
				mListView.setPullLoadEnable(false);
			}
		}else{
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}
	private void loadNextPage(SpecllistRst t) {
		if(t.rp!=null){
			// Column paging is allowed only when m is exactly 1 and a next-page address is
			// present.
			if(t.rp.m==1 && t.rp.nurl!=null){
				nurl=t.rp.nurl;
				mListView.setEnableDragLoadMore(true);
				mListView.setPullLoadEnable(true);
			}else{
				mListView.setEnableDragLoadMore(false);
				mListView.setPullLoadEnable(false);
			}
		}else{
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}
	private RedirectInfo getRedirectInfo(LiveInfo info) {
		RedirectInfo redirectInfo=new RedirectInfo();
		redirectInfo.host = host;
		redirectInfo.shost = shost;
		redirectInfo.utp = info.utp;
		redirectInfo.weibourl = info.weibourl;
		redirectInfo.url = info.url;
		// All three address fields get info.url; the picture comes from pic2.
		redirectInfo.vgurl = info.url;
		redirectInfo.xyzplayurl = info.url;
		redirectInfo.dnfs  = info.dfnt;
		redirectInfo.name = info.name;
		redirectInfo.ourl = info.ourl;
		redirectInfo.btnply= info.btnply;
		redirectInfo.pic	= info.pic2;
		return redirectInfo;
	}
	@Override
	public void onRefresh() {
		page=1;
		mListView.onLoad();
		// isFirst is set only when a request was actually sent, so an offline refresh leaves the
		// current list state as it was.
		if(isColumn){
			if(initColumnData(url)){
				isFirst=true;
			}
		}else{
			if(initSearchData(page)){
				isFirst=true;
			}
		}
	}
	@Override
	public void onLoadMore() {
		if(isColumn){
			if(initColumnData(nurl)){
				// Drag-to-load stays off until the callback checks paging again; when offline,
				// both switches are turned back on so the user can retry.
				mListView.setEnableDragLoadMore(false);
			}else{
				mListView.setEnableDragLoadMore(true);
				mListView.setPullLoadEnable(true);
			}
		}else{
			if(initSearchData(page)){
				L.v(TAG, "onLoadMore","-page:-"+page);
				mListView.setEnableDragLoadMore(false);
			}else{
				mListView.setEnableDragLoadMore(true);
				mListView.setPullLoadEnable(true);
			}
		}
	}
	private class SearchListener implements FilmSetSearch.OnSearcherListener {

		@Override
		public void onClick(String category, String country, String year,
				String attention) {
			L.v(TAG,"initFileSearch","HorizontalActivity- category -"+category+"- country -"+country+"- year -"+year+"- attention -"+attention+"- clid -"+clid);
			// An empty attention starts a filtered search from page 1; otherwise attention is a
			// column address that replaces url, so later refreshes reload that column.
			if (TextUtils.isEmpty(attention)) {// 下拉菜单内容，可以刷新列表
				setContentShown(false);
				setContentEmpty(false);
				setSearchData(category, country, year);
				page=1;
				initSearchData(page);
				isColumn=false;
			} else {
				setContentShown(false);
				setContentEmpty(false);
				url=attention;
				initColumnData(url);
				isColumn=true;
			}
			// Either path makes the next response replace the list, and clearing isFix stops these
			// results from overwriting the cached column.
			isFirst=true;
			isFix=false;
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
	private class LiveItemClicker implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (FoneUtil.isNetOk(LiveActivity.this)) {//无网络，不操作
				// Because headers were added, the list adapter is a HeaderViewListAdapter, and
				// position counts the header rows. The row id is used as the index into the
				// wrapped LiveAdapter instead.
				HeaderViewListAdapter hdAdapter = (HeaderViewListAdapter) mListView.getAdapter();
				LiveInfo info = (LiveInfo) hdAdapter.getWrappedAdapter().getItem((int) id);
				L.v(TAG, "LiveItemClicker", info.name);
				Activity2poster.startActivity(LiveActivity.this, getRedirectInfo(info));
			}
		}
	}
	private class LiveCallBack implements com.evraren.player.client.Callback<SpecllistRst> {

		@Override
		public void onSuccess(SpecllistRst t) {
			// Both indicators are stopped because this callback serves both refreshes and
			// load-more requests.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			updateLive(false, t);
			setContentEmpty(false);
			setContentShown(true);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "HorizontalCallBack", "-onFailure-"+error.toString());
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
			setContentShown(true);
		}
	}
	private class SearchCallBack implements com.evraren.player.client.Callback<SearchRst> {

		@Override
		public void onSuccess(SearchRst t) {
			// 获取请求的内容，处理
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "SearchCallBack", "-onSuccess-"+t.result);
			if(t.result==SUCCESS){
				if(isFirst){
					liveList.clear();
					// Search results have no poster or web page, so on the first page both headers
					// are dropped.
					mListView.removeHeaderView(poster);
					mListView.removeHeaderView(mWebView);
				}
				frashSearchListView(t);
				loadNextPage(t);
				isFirst=false;
			}else{
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
			}
			setContentShown(true);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "SearchCallBack", "-onFailure-"+error.toString());
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
			// Unlike a column failure, a search failure shows the empty view even when earlier
			// results are listed.
			setContentEmpty(true);
			setContentShown(true);
		}
	}
}
