/*
 * Shows a column page: a list of entries, optionally topped by a poster carousel header and a web
 * page header. Data comes first from a cache stored under the fragment's id and then from the
 * server. initData reads and parses the cache on a background thread, then posts UPDATELOCAL
 * and/or UPDATESERVER to mHandler, which handles them on the thread that created the fragment.
 * UPDATESERVER runs onRefresh, whose ColumnCallBack feeds updateColumn to rebuild the headers and
 * rows and record the next-page url for onLoadMore. The isFirst flag decides whether a response
 * replaces the headers and list or only appends rows, and a search path does the same with page
 * numbers and SearchCallBack.
 */
package com.evraren.player.online.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.client.SearchRst;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.ColumnInfo;
import com.evraren.player.entity.SearchInfo;
import com.evraren.player.online.activity.SubjectActivity;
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

public class ColumnFragment extends BaseFragment implements XListView.IXListViewListener{

	private static final String TAG = "ColumnFragment";
	private XListView mListView;
	private View mProgressContainer;
	private View mEmptyView;
	private boolean mContentShown;
	private SpecllistRst columnRst;
	private ColumnAdapter adapter;
	private View mView;
	private PostersView poster;
	private WebView mWebView;
	private String webUrl;
	private int webHight;
	private SharedPreferenceOnline sp;
	private RstSerializer rstSerializer;
	private String id;// 数据的id
	private String url;// 从首页传递过来的推荐地址
	private String nurl;// 从服务器获取的下一页地址
	private String shost;
	private String host;
	private String year;//判断是否是搜索页面的
	private String category;//判断是否是搜索页面的
	private String country;//判断是否是搜索页面的
	private String clid;//列表的id
	/**
	 * Page number sent with search requests; reset to 1 by onRefresh and then overwritten from
	 * rp.p of each search response.
	 */
	private int page=1;
	/**
	 * Row data handed to the adapter in initView and again after every fill; cleared for first
	 * pages and in onDestroyView.
	 */
	private List<ColumnInfo> columnList=new ArrayList<ColumnInfo>();
	/**
	 * When true, the next successful response counts as a first page: it saves the cache, rebuilds
	 * the headers and clears the list. Each success sets it to false.
	 */
	private boolean isFirst=true;
	/**
	 * Selects column requests (url/nurl) or search requests (page) in onRefresh and onLoadMore.
	 */
	private boolean isColumn=true;
	/**
	 * Gates writing server responses to the cache in updateColumn.
	 */
	private boolean isFix=true;
	/**
	 * Message codes for mHandler: show the parsed cache, or fetch from the server.
	 */
	private final int UPDATELOCAL = 0;
	private final int UPDATESERVER = 1;
	
	/**
	 * Looks up the progress and empty views lazily, only while either reference is still null. It
	 * sets mContentShown to true so that the first setContentShown(false) actually switches to the
	 * progress view. It throws if the fragment has no view yet.
	 */
	private void ensureContent(){  
		  if (mListView == null||mProgressContainer==null) {  
		   View root = getView();  
		   if (root == null) {  
		    throw new IllegalStateException("Content view not yet created");  
		   }  
		       mProgressContainer = root.findViewById(R.id.progress); 
		       if(mProgressContainer==null){
		    	   throw new RuntimeException(  
		    			   "Your content must have a ViewGroup whose id attribute is "  
		    			     + "'R.id.progress_container'");
		       }
		       mEmptyView= root.findViewById(R.id.empty);
		       if(mEmptyView!=null){
		    	   mEmptyView.setVisibility(View.GONE);	    	   
		       }
		       mContentShown=true;
		  }  
		 }  
	  
	/**
	 * Swaps the empty view and the list, so it needs initView to have set mListView first.
	 */
	public void setContentEmpty(boolean empty){
		   ensureContent();  
		  if (mListView == null) {  
		   throw new IllegalStateException("List view must be initialized before");  
		  } 
		if(empty){
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only when the state changes. Shown means the list is visible and the progress view is
	 * hidden; not shown means the reverse.
	 */
	private void setContentShown(boolean shown) {
		  ensureContent();  
		   if (mContentShown != shown) {  
		    mContentShown = shown;  
		     if (shown) {  
		      mProgressContainer.setVisibility(View.GONE);  
		      mListView.setVisibility(View.VISIBLE );  
		     } else {  
		      mProgressContainer.setVisibility(View.VISIBLE);  
		      mListView.setVisibility(View.GONE );  
		     }  
		    }  
		} 
	/**
	 * Keeps url and id in the arguments Bundle, which the framework keeps when it re-creates the
	 * fragment.
	 */
	public static ColumnFragment newInstance(String url, String id) {
		ColumnFragment f = new ColumnFragment();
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
		// The root is kept because initView finds the list through it in onActivityCreated.
		mView = inflater.inflate(R.layout.fragment_column,
				container, false);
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
		// Loads only while there are no rows. onDestroyView clears the rows, so a re-created view
		// loads again, while a restart with data already loaded does not fetch.
		if (columnList.isEmpty()) {
			initData();
		}
	}

	private void initView() {
		mListView = (XListView) mView.findViewById(R.column.list);
		// Load-more stays off until loadNextPage finds a next page in a response.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		//添加轮播
		posterNewInstance();
		// Headers are added before setAdapter, so the list wraps the adapter in a
		// HeaderViewListAdapter, which ColumnItemClicker casts to.
		if(isFirst)
			mListView.addHeaderView(poster);
		//添加网页
		webNewInstance();
		if(isFirst)
			mListView.addHeaderView(mWebView);
		//添加列表数据
		adapter = new ColumnAdapter(getActivity(), shost, columnList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new ColumnItemClicker());
	}

	/**
	 * Creates the carousel once, 126dp high and INVISIBLE, until initPoster either shows it or
	 * removes the header.
	 */
	private PostersView posterNewInstance() {
		if (poster == null) {
			poster = new PostersView(getActivity());
			poster.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(126)));
			poster.setVisibility(View.INVISIBLE);
		}
		return poster;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebView webNewInstance() {
		if (mWebView == null) {
			// Built on the application context. JavaScript is on and WebViewAction is exposed to
			// page script as "Fone". It stays hidden until initWebview finds a type 2 column.
			mWebView = new WebView(ApplicationManage.getGlobalContext());
			mWebView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new FoneWebViewClient());
			mWebView.addJavascriptInterface(new WebViewAction(getActivity()),
					"Fone");
			mWebView.setVisibility(View.INVISIBLE);
		}
		return mWebView;
	}

	private void initData() {
		url = getShownUrl();
		id = getShownId();
		setContentShown(false);
		// The cache is read and parsed off the main thread. The parsed object goes through
		// columnRst, and only message codes reach the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				rstSerializer = new RstSerializer();
				sp = new SharedPreferenceOnline(
						ApplicationManage.getAplicationManageInstance(), id);
				String localStr = sp.getData();
				// A cache that parses is shown at once, and a server fetch is queued as well when
				// the cache is older than 15 minutes. UPDATELOCAL is sent first, so the cached
				// page renders before the refresh.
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
	 * Returns false, and ends the progress display, when the activity is gone or there is no
	 * network. Callers use the result to decide whether to stop the pull animations.
	 */
	private boolean initColumnData(String url) {
		if (getActivity() != null && FoneUtil.isNetOkWithToast(getActivity())) {
			String toUrl = FoneUtil.onlineUrl(url);
			Request.getInstance().specllist(toUrl,
					new ColumnCallBack());
			L.v(TAG, "initColumnData", toUrl);
			return true;
		} else {
			setContentShown(true);
			return false;
		}
	}
	/**
	 * Builds the search from clid, which getServerData takes from a column response's label, plus
	 * the year, category and country filters.
	 */
	private boolean initSearchData(int page) {
		if (FoneUtil.isNetOkWithToast(getActivity())) {
			SearchInfo info=new SearchInfo();
			info.columnid=clid;
			info.typename=category;
			info.area=country;
			info.year=year;
			Request.getSearchInstance(getActivity()).search(4, "", page, "0", "0", "0", info, new SearchCallBack());
			return true;
		} else {
			return false;
		}
	}
	/**
	 * A result of 0 is handled as success. On a first page it clears the list and sets up the
	 * server hosts, web header and poster; later pages only append rows and update paging. Any
	 * other result turns paging off but keeps pull-to-refresh so the user can retry.
	 */
	private void updateColumn(boolean isLocal, SpecllistRst t) {
		if (getActivity() != null) {
			if (t.result == 0) {
				if(isFirst){			
				//保存数据至本地
				if (!isLocal&&isFix) {
					// Saves a timestamp with the serialized response; isTimeOut later measures the
					// cache's age from it.
					sp.setAll(System.currentTimeMillis(),
							rstSerializer.toString(t));
				}
				//设置服务器信息
				columnList.clear();
				// Must run before initPoster and frashColumnListView, because both pass along the
				// shost (and host) it sets.
				getServerData(t);
				//设置网页
				initWebview(t);
				//设置轮播
				initPoster(t);
				}
				//设置列表数据
				frashColumnListView(t);
				//设置分页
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
	 * The first column of type 2 supplies the page url and a height in dp. The header is removed
	 * when there are no columns, no url, or the height is not positive.
	 */
	private void initWebview(SpecllistRst t) {
		if (t.cols==null||t.cols.colList == null||t.cols.colList.isEmpty()
				) {
			mListView.removeHeaderView(mWebView);
		} else {
			for (SpecllistRst.Col col : t.cols.colList) {
				if (col.type==2) {
					webUrl = col.url;
					webHight = col.h;
					break;
				}
			}
			if (TextUtils.isEmpty(webUrl) || webHight <= 0) {
				mListView.removeHeaderView(mWebView);
			} else {
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil
									.dp2px(webHight));
					mWebView.setLayoutParams(lp);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.loadUrl(webUrl);
			}
		}

	}
	/**
	 * The poster is shown only when showposter equals "1" and there is at least one content item.
	 * The null check comes first, so equals is never called on null.
	 */
	private void initPoster(SpecllistRst t) {
		if (t.showposter==null||!t.showposter.equals("1") || t.poster == null
				|| t.poster.cnts == null || t.poster.cnts.cntList == null
				|| t.poster.cnts.cntList.isEmpty()) {
			mListView.removeHeaderView(poster);
		} else {
			poster.setVisibility(View.VISIBLE);
			poster.initData(false, shost, host, t.poster.cnts.cntList,58);
		}
	}
	/**
	 * Only non-null fields overwrite, so values from an earlier response stay when a later one
	 * omits them.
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
		if(t.label!=null&&t.label.clid!=null){
			clid=t.label.clid;
			L.v(TAG, "initServerInfo", "-clid-" + clid);
		}
	}
	/**
	 * Only type 1 columns become rows, appended to columnList. For example, columns of types 1, 2,
	 * 1 give two rows, and the type 2 one feeds the web header instead. An empty or missing list
	 * leaves the rows untouched.
	 */
	private void frashColumnListView(SpecllistRst t) {
		if (t.cols == null || t.cols.colList == null
				|| t.cols.colList.isEmpty()) {
			return;
		} else {
			for (SpecllistRst.Col col : t.cols.colList) {
				if(col.type==1){
					ColumnInfo info=new ColumnInfo();
					info.name = col.name ;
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
	 * Search rows carry only a name and pic1. No results shows the empty view.
	 */
	private void frashSearchListView(SearchRst t) {
		if (t.cnts == null || t.cnts.cntList == null
				|| t.cnts.cntList.isEmpty()) {
			setContentEmpty(true);
		} else {
			for (SearchRst.Cnt cnt : t.cnts.cntList) {
				ColumnInfo info=new ColumnInfo();
				info.name = cnt.name ;
				info.pic = cnt.pic1;
				columnList.add(info);
			}
			adapter.initData(shost, columnList);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Paging turns off when rp is missing or rp.m < rp.p. Otherwise page takes rp.p for the next
	 * load; for example, m = 5 and p = 3 sets page to 3 and enables load-more.
	 */
	private void loadNextPage(SearchRst t) {
		if (t.rp == null || t.rp.m < t.rp.p ) {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}else{
			page=t.rp.p;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}
	}
	/**
	 * A next page exists only when rp.m equals 1 and nurl is present; nurl is kept for onLoadMore.
	 */
	private void loadNextPage(SpecllistRst t) {
		if (t.rp == null || t.rp.m != 1
				|| t.rp.nurl == null) {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}else{
			nurl=t.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}
	}
	/**
	 * isFirst is set only after a request has gone out. The search path clears rows at once, while
	 * the column path clears them in updateColumn. With no request sent, both pull animations are
	 * stopped.
	 */
	@Override
	public void onRefresh() {
		page=1;
		mListView.onLoad();
		if(isColumn&&initColumnData(url)){
			isFirst=true;
		}else if(!isColumn&&initSearchData(page)){
			columnList.clear();
			isFirst=true;
		}else{
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	/**
	 * Drag-loading is off while a request is in flight. If no request could be sent, both
	 * load-more modes are turned back on so the user can pull again.
	 */
	@Override
	public void onLoadMore() {
		if(isColumn&&initColumnData(nurl)){
			mListView.setEnableDragLoadMore(false);
		}else if(!isColumn&&initSearchData(page)){
			L.v(TAG, "onLoadMore","-page:-"+page);
			mListView.setEnableDragLoadMore(false);
		}else{
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}
	}
	/**
	 * Any exception from parsing counts as no usable cache. On success the result waits in
	 * columnRst for the UPDATELOCAL message.
	 */
	private boolean isSerializerOK(String data) {
		try {
			columnRst = rstSerializer.fromString(SpecllistRst.class, data);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Integer division yields whole minutes, so the cache must be more than 15 full minutes old.
	 * For example, 15 min 59 s gives 15 (false) and 16 min gives 16 (true).
	 */
	private boolean isTimeOut(Long sptime, Long currenttime) {
		if ((currenttime - sptime) / (1000 * 60) > 15) {
			return true;
		}
		return false;
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATELOCAL:
				isFirst=true;
				// The view may be destroyed between posting and handling; the message is then
				// dropped.
				if(getView()==null){
					return;
				}
				updateColumn(true, columnRst);
				setContentShown(true);
				break;
			case UPDATESERVER:
				isFirst=true;
				if(getView()==null){
					return;
				}
				// A server fetch reuses onRefresh, which resets page and sends the request.
				onRefresh();
				break;
			}
		}

	};
	private class ColumnCallBack implements com.evraren.player.client.Callback<SpecllistRst> {

		@Override
		public void onSuccess(SpecllistRst t) {
			// destory is set in onDestroyView; late responses return before touching views that
			// have been released.
			if (destory) {
				return;
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			updateColumn(false, t);
			setContentShown(true);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if (destory) {
				return;
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "HorizontalCallBack", "-onFailure-"
					+ error.toString());
			// On failure, paging is turned off and pull-to-refresh stays on so the user can retry.
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
			setContentShown(true);
		}
	}
	private class SearchCallBack implements com.evraren.player.client.Callback<SearchRst> {

		@Override
		public void onSuccess(SearchRst t) {
			if (destory) {
				return;
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			if(getActivity()!=null){
			if (t.result == 0) {
				// Search results show without the poster and web headers, so both are removed on a
				// first page.
				if(isFirst){
					columnList.clear();
					mListView.removeHeaderView(poster);
					mListView.removeHeaderView(mWebView);
				}
				//设置列表数据
				frashSearchListView(t);
				//设置分页
				loadNextPage(t);
				isFirst = false;
			} else {
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
				setContentEmpty(true);
			}
		}
		// Runs whether or not the activity is still attached.
		setContentShown(true);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if (destory) {
				return;
			}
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
	// 点击跳转到其他界面
	private class ColumnItemClicker implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (FoneUtil.isNetOkWithToast(getActivity())) {
				HeaderViewListAdapter headAdapter = (HeaderViewListAdapter) parent
						.getAdapter();
				// position counts the header views, so the wrapped adapter is indexed by the id
				// argument instead.
				ColumnInfo info= (ColumnInfo) headAdapter
						.getWrappedAdapter().getItem((int) id);
				L.v(TAG, "ColumnItemClicker", info.name);
				// The row's url and name go to SubjectActivity as extras.
				Intent intent=new Intent(getActivity(), SubjectActivity.class);
				intent.putExtra("url", info.url);
				intent.putExtra("name", info.name);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Resets state for re-creation: destory stops late callbacks, the web view is destroyed, and
	 * the rows and isFirst are reset so onStart reloads and initView adds the headers again.
	 */
	@Override
	public void onDestroyView() {  
	    mContentShown = false;  
	    mEmptyView = null;  
	    mProgressContainer = null;  
	    destory = true;
	    // Detaching and destroying the web view happen only when the web view, list and poster all
	    // exist.
	    if(mWebView!=null&&mListView!=null&&poster!=null){
	    ViewGroup parent = (ViewGroup) mWebView.getParent();
		if (parent != null) {
			mListView.removeHeaderView(mWebView);
		}
		// The web view is removed from the list headers before it is destroyed.
		mWebView.clearCache(true);
		mWebView.removeAllViews();
		mWebView.destroy();
		mWebView = null;
		rstSerializer = null;
		if(mListView!=null){
		mListView.removeAllViewsInLayout();
		}
		if(poster!=null){
			poster.removeAllViewsInLayout();
		}
	    }
	    poster = null;
	    mListView = null;
	    isFirst = true;
	    columnList.clear();
	    super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		System.out.println("ColumnFragment---- onDestroy ----");
		super.onDestroy();
	}
	


}
