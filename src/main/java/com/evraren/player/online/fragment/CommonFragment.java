/*
 * Shows a pull-to-refresh list of media entries for one column, given by a URL and a cache id in
 * the fragment arguments, and lets the user switch to filtered search results. On start, a worker
 * thread reads the cached column response. The main-thread handler renders that cache, and asks
 * the server again when the cache is missing, unparseable or older than 15 minutes. Column replies
 * go through updateCommon, which on a first page rebuilds the filter panel, poster and web-page
 * headers before appending rows; search replies go through SearchCallBack. The isFirst, isColumn,
 * page and nurl fields decide whether a reply replaces or extends commonList, which the adapter
 * shares.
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
import com.evraren.player.entity.CommonInfo;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.entity.SearchInfo;
import com.evraren.player.online.adapter.CommonAdapter;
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

public class CommonFragment extends BaseFragment implements XListView.IXListViewListener {

	private static final String TAG = "CommonFragment";
    private XListView mListView;
    private CommonAdapter adapter;
    /**
     * Next search page to request; reset to 1 on refresh and overwritten from each search reply's
     * rp.p.
     */
    private int page = 1;
    private RstSerializer rstSerializer;
    private String url;
    /**
     * Parsed on the worker thread by isSerializerOK and rendered later by the UPDATELOCAL message.
     */
    private SpecllistRst columnRst;
    /**
     * Column id from the last first-page reply's label, sent as SearchInfo.columnid in searches.
     */
    private String clid;
    private SharedPreferenceOnline sp;
    /**
     * Shared with CommonAdapter; first pages clear it and later pages append, so it holds every
     * loaded row in order.
     */
    private List<CommonInfo> commonList = new ArrayList<CommonInfo>();
    /**
     * True while the next reply should replace the list; set on refresh, on a filter choice and
     * after the view is destroyed, and also decides in initView whether the header views are
     * added.
     */
    private boolean isFirst =  true;
    private String id;
    private View mView;
    private View mProgressContainer;
    private View mEmptyView;
    private boolean mContentShown;
    private FilmSetSearch filmSearch;
    private ImageView tagView;
    private String category;
    private String country;
    private String year;
    /**
     * True when loading column data by URL, false when loading filtered search results; onRefresh
     * and onLoadMore branch on it.
     */
    private boolean isColumn = true;
    private PostersView poster;
    private WebView mWebView;
    private String webUrl;
    private int webHight;
    private String shost;
    private String host;
	/**
	 * Next-page URL for column mode, set only when a reply enables paging.
	 */
	private String nurl;
	/**
	 * Allows caching server column replies; cleared once the user picks a filter, so filtered data
	 * never replaces the cached column.
	 */
	private boolean isFix = true;
	
	/**
	 * Looks up the progress and empty views on first use, hides the empty view and marks content
	 * as shown, so the first setContentShown(false) really hides the list; throws before the view
	 * exists or when the layout has no progress view.
	 */
	private void ensureContent() {
        if (mListView == null || mProgressContainer == null) {
            View root = getView();
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            mProgressContainer = root.findViewById(R.id.progress);
            if(mProgressContainer == null){
                throw new RuntimeException(
                        "Your content must have a ViewGroup whose id attribute is " +
                        "'R.id.progress_container'");
            }
            mEmptyView = root.findViewById(R.id.empty);
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            mContentShown = true;
        }
    }
    
    /**
     * Switches between the empty view and the list.
     * 
     * @param isEmpty If true, the empty view is shown; if false, the list.
     */
    public void setContentEmpty(boolean isEmpty) {
        // The empty view is used without a null check, so the layout must contain R.id.empty, and
        // initView must already have bound the list.
        ensureContent();
        if (mListView == null) {
            throw new IllegalStateException("List view must be initialized before");
        }
        if (isEmpty) {
        	 mEmptyView.setVisibility(View.VISIBLE);
        	 mListView.setVisibility(View.GONE);
        }else{
        	mEmptyView.setVisibility(View.GONE);
       	 	mListView.setVisibility(View.VISIBLE);
        }
        
    }
	/**
     * Control whether the list is being displayed.  You can make it not
     * displayed if you are waiting for the initial data to show in it.  During
     * this time an indeterminant progress indicator will be shown instead.
     * 
     * @param shown If true, the list view is shown; if false, the progress
     * indicator.  The initial value is true.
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
     * Arguments keep the column URL and cache id across recreation of the fragment; getShownUrl
     * and getShownId read them back.
     */
    public static CommonFragment newInstance(String url, String id) {

    	CommonFragment f = new CommonFragment();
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
        mView = inflater.inflate(R.layout.fragment_common, container, false);
        // Clears the inherited destroyed flag so network callbacks act on this view again.
        destory = false;
        
        return mView;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		L.v(TAG, "---- onActivityCreated ----");
		initView();
		// The progress indicator stays up until data arrives, unless the list already holds rows.
		setContentShown(false);
		if (!commonList.isEmpty()) {
			setContentShown(true);
		}
	}
    
    @Override
    public void onStart() {
        super.onStart();
        L.v(TAG, "---- onStart ----");
        // Loads only when nothing is shown; onDestroyView empties the list, so a recreated view
        // reloads.
        if (commonList.isEmpty()) {
        	initData();
		}

		filmSearch.hide();
	}
    
    private void initView() {
		mListView = (XListView)mView.findViewById(R.common.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		tagView = (ImageView) mView.findViewById(R.common.tagview);
		filmSearch = (FilmSetSearch)mView.findViewById(R.common.film_search);
		filmSearch.setOnSearcherListener(new SearchListener());
		posterNewInstance();
		// Headers are added before setAdapter and only when isFirst, so the list wraps the adapter
		// in a HeaderViewListAdapter; updateCommon later removes any header a reply does not need.
		if (isFirst) {
			mListView.addHeaderView(poster);
		}
		webNewInstance();
		if (isFirst) {
			mListView.addHeaderView(mWebView);
		}
		adapter = new CommonAdapter(getActivity(), shost, commonList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new CommonItemClicker());
	}
    
	/**
	 * Created once, hidden and 126 dp tall, until initPoster fills it.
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
    
	/**
	 * Created once with the application context, a transparent background and JavaScript on,
	 * exposing WebViewAction to page scripts as Fone; it stays hidden until initWebview gives it a
	 * URL and height.
	 */
	private WebView webNewInstance() {
		if (mWebView == null) {
			mWebView = new WebView(ApplicationManage.getGlobalContext());
			mWebView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			mWebView.setBackgroundColor(0);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new FoneWebViewClient());
			mWebView.addJavascriptInterface(new WebViewAction(getActivity()), "Fone");
			mWebView.setVisibility(View.INVISIBLE);
		}
		return mWebView;
	}
    
    /**
     * Rendering happens later in mHandler; the worker posts UPDATELOCAL when the cache parses,
     * then UPDATESERVER when it is also stale, and only UPDATESERVER when there is no usable
     * cache.
     */
    private void initData() {
    	url = getShownUrl();
    	id = getShownId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				rstSerializer = new RstSerializer();
				sp = new SharedPreferenceOnline(ApplicationManage.getAplicationManageInstance(), id);
				String s = sp.getData();
				if (isSerializerOK(s)) {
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
	 * Stores the parsed result in columnRst as a side effect; any exception yields false, which
	 * makes initData fetch from the server.
	 */
	private boolean isSerializerOK(String s) {
		try {
			columnRst = rstSerializer.fromString(
					SpecllistRst.class, s);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Counts whole minutes by integer division: 16 minutes (960000 ms) gives 16 and is stale,
	 * while 15 minutes 59 seconds gives 15 and is not.
	 */
	private boolean isTimeOut(Long sptime, Long currenttime) {
		if ((currenttime - sptime)/(1000*60) > 15) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false, after showing the content area again, when there is no activity or network,
	 * so callers can reset the list indicators; otherwise CommonCallBack receives the reply.
	 */
	private boolean initColumnData(String url) {
		if (getActivity() != null && FoneUtil.isNetOkWithToast(getActivity())) {
			Request.getInstance().specllist(FoneUtil.onlineUrl(url),
					new CommonCallBack());
			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(url));
			return true;
		}else{
			setContentShown(true);
			return false;
		}
	}
	
	/**
	 * Sends the current column id and filter values; returns false, with no request, when the
	 * network check fails.
	 */
	private boolean initSearchData(int page) {
		if (FoneUtil.isNetOkWithToast(getActivity())) {
			SearchInfo param = new SearchInfo();
			param.columnid = clid;
			param.typename = category;
			param.area = country;
			param.year = year;
			Request.getSearchInstance(
					getActivity()).search(
							4, "", page, "0", "0", "0", param, 
							new SearchCallBack());
			return true;
		}else{
			return false;
		}
	}
	
	private final int UPDATELOCAL = 0;
	
	private final int UPDATESERVER = 1;
	
	/**
	 * Each message sets isFirst so the reply rebuilds the page, and is ignored once the view is
	 * gone.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATELOCAL:
				isFirst = true;
				if (getView() != null) {
					updateCommon(true, columnRst);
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
	 * On a zero result, a first page optionally caches the reply, clears the rows and rebuilds the
	 * filter panel, hosts, web header and poster. Every page then appends its items and updates
	 * paging, and isFirst turns false so later pages append. Any other result turns load-more off
	 * but keeps pull-to-refresh.
	 */
	private void updateCommon(boolean isLocal, SpecllistRst t) {
		L.v(TAG, "HorizontalCallBack", "-onSuccess-"+t.result);
		if (getActivity() != null) {
			if (t.result == 0) {
				if (isFirst) {
					// Only fresh server data is written, and only before any filter choice,
					// together with the time that isTimeOut compares against.
					if (!isLocal && isFix) {
						sp.setAll(System.currentTimeMillis(),rstSerializer.toString(t));
					}
					commonList.clear();
					initSearch(t);
					// Hosts must be read before initPoster and frashColumnListView, which pass
					// shost and host on.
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
		
	} 

	/**
	 * Either enabled labels (isshow "1", non-empty) or a non-empty column list makes the panel
	 * visible; otherwise its visibility is left unchanged.
	 */
	private void initSearch(SpecllistRst t) {
		if (t.label != null && t.label.isshow!= null 
				&& t.label.isshow.equals("1") 
				&& t.label.lbs != null && !t.label.lbs.isEmpty()) {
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
	 * The first column of type 2 supplies the header's URL and height in dp; the header is removed
	 * when no columns exist, the URL is empty or the height is not positive. Without a type-2
	 * column, values from an earlier reply stay in webUrl and webHight.
	 */
	private void initWebview(SpecllistRst t) {
		if (t.cols != null && t.cols.colList!= null && !t.cols.colList.isEmpty()) {
			for (SpecllistRst.Col col : t.cols.colList) {
				if (col.type == 2) {
					webUrl = col.url;
					webHight = col.h;
					break;
				}
			}
			if(!(TextUtils.isEmpty(webUrl) || webHight <= 0)){
				mWebView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(webHight)));
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(webUrl);
			}else{
				mListView.removeHeaderView(mWebView);
			}
		}else{
			mListView.removeHeaderView(mWebView);
		}
	}

	/**
	 * Needs showposter "1" and at least one poster entry; otherwise the header is removed.
	 */
	private void initPoster(SpecllistRst t){
		if (t.showposter != null && t.showposter.equals("1") 
				&& t.poster != null && t.poster.cnts != null 
				&& t.poster.cnts.cntList != null && !t.poster.cnts.cntList.isEmpty()) {
			poster.setVisibility(View.VISIBLE);
			poster.initData(false, shost, host, t.poster.cnts.cntList, 58);
		}else{
			mListView.removeHeaderView(poster);
		}
	}
	
	/**
	 * Only non-null values replace the stored ones, so missing fields keep those of earlier
	 * replies.
	 */
	private void getServerData(SpecllistRst t) {
		if (t.shost != null) {
			shost = t.shost;
			L.v(TAG, "initServerInfo", "-shost-"+shost);
		}

		if (t.host != null) {
			host= t.host;
			L.v(TAG, "initServerInfo", "-host-"+host);
		}

		if (t.label != null && t.label.clid != null) {
			clid = t.label.clid;
			L.v(TAG, "initServerInfo", "-clid-"+clid);
		}
	}
	
	/**
	 * Each entry's url also fills vgurl and xyzplayurl; an empty or missing list changes nothing.
	 */
	private void frashColumnListView(SpecllistRst t) {
		if (t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()) {
			for (SpecllistRst.Cnt cnt : t.cnts.cntList) {
				CommonInfo info = new CommonInfo();
				info.name = cnt.name;
				info.utp = cnt.utp;
				info.url = cnt.url;
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				info.btnply = cnt.btnply;
				info.ourl = cnt.ourl;
				info.weibourl = cnt.weibourl;
				info.pic1 = cnt.pic1;
				info.pic2 = cnt.pic2;
				info.timelen = cnt.timelen;
				commonList.add(info);
			}
			adapter.initData(shost, commonList);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * A non-empty page also scrolls to the top and hides the empty view; an empty page shows the
	 * empty view only when no rows were loaded before.
	 */
	private void frashSearchListView(SearchRst t) {
		if (t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()) {
			for (com.evraren.player.client.SearchRst.Cnt cnt : t.cnts.cntList) {
				CommonInfo info = new CommonInfo();
				info.name = cnt.name;
				info.pic1 = cnt.pic1;
				info.pic2 = cnt.pic2;
				info.utp = cnt.utp;
				info.url = cnt.url;
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				commonList.add(info);
			}
			adapter.initData(shost, commonList);
			adapter.notifyDataSetChanged();
			mListView.setSelection(0);
			setContentEmpty(false);
		}else{
			setContentEmpty(commonList.isEmpty());
		}
	}
	
	private void setSearchData(String category, String country, String year) {
		this.category = category;
		this.country = country;
		this.year = year;
	}
	
	/**
	 * For example, m 3 and p 2 enables load-more and sets page to 2 for the next onLoadMore, while
	 * m 1 and p 2 disables it, as does a missing rp.
	 */
	private void loadNextPage(SearchRst t) {
		if (t.rp != null && t.rp.m >= t.rp.p) {
			page = t.rp.p;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}
	
	/**
	 * Column paging is on only when rp.m equals 1 and a next URL is given.
	 */
	private void loadNextPage(SpecllistRst t) {
		if (t.rp != null && t.rp.m == 1 && t.rp.nurl != null) {
			nurl = t.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}else{
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Uses the current hosts; vgurl and xyzplayurl both reuse the row's url, and the picture is
	 * pic2.
	 */
	private RedirectInfo getRedirectInfo(CommonInfo info) {
		RedirectInfo redirectInfo = new RedirectInfo();
		redirectInfo.host = host;
		redirectInfo.shost  = shost;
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
     * isFirst makes the reply replace the list; search mode clears rows at once, column mode keeps
     * them until updateCommon. Without network the indicators are stopped instead.
     */
    @Override
    public void onRefresh() {
    	page = 1;
    	mListView.onLoad();
    	if (isColumn && initColumnData(url)) {
    		isFirst = true;
    	}else if (!isColumn && initSearchData(page)) {
    		commonList.clear();
    		isFirst = true;
    	}else{
    		mListView.stopRefresh();
    		mListView.stopLoadMore();
    	}
    }

    /**
     * isFirst stays false so the reply appends. Drag load-more is off while the request runs and
     * loadNextPage turns it back on; when nothing could be sent it is re-enabled so the user can
     * retry.
     */
    @Override
    public void onLoadMore() {
    	if (isColumn && initColumnData(nurl)) {
			mListView.setEnableDragLoadMore(false);
		}else if (!isColumn && initSearchData(page)) {
			L.v(TAG, "onLoadMore", "-page:-"+page);
			mListView.setEnableDragLoadMore(false);
		}else{
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}
    }
    
    private class CommonItemClicker implements AdapterView.OnItemClickListener {

    	@Override
    	public void onItemClick(AdapterView<?> parent, View view,
    			int position, long id) {
    		if (FoneUtil.isNetOkWithToast(getActivity())) {
    			HeaderViewListAdapter hdAdapter = (HeaderViewListAdapter)mListView.getAdapter();
    			// With headers present, the id comes from the wrapped adapter, asked at the
    			// position minus the header count, and serves as the index into CommonAdapter.
    			CommonInfo info = (CommonInfo)(hdAdapter.getWrappedAdapter().getItem((int)id));
    			L.v(TAG, "CommonItemClicker", info.name);
    			Activity2poster.startActivity(getActivity(), getRedirectInfo(info));
    		}
    	}
    }

    @Override
    public void onDestroyView() {
    	mContentShown = false;
		mEmptyView = null;
		mProgressContainer = null;
    	destory  = true;
    	if (mWebView != null && mListView != null && poster != null) {
    		ViewGroup viewGroup = (ViewGroup)mWebView.getParent();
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
    	isFirst = true;
    	commonList.clear();
        super.onDestroyView();
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
    /**
     * On a first page, the poster and web headers are dropped because search results do not use
     * them. Non-zero results and failures turn paging off and show the empty view, and the content
     * area is shown in every case.
     */
    private class SearchCallBack implements com.evraren.player.client.Callback<SearchRst> {
		@Override
		public void onSuccess(SearchRst t) {
			if (!destory) {
				mListView.stopRefresh();
		    	mListView.stopLoadMore();
		    	if (getActivity() != null) {
		    		L.v(TAG, "SearchCallBack", "-onSuccess-"+t.result);
		    		if (t.result == 0) {
		    			if (isFirst) {
		    				commonList.clear();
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
				}
		    	setContentShown(true);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if (!destory) {
				mListView.stopRefresh();
		    	mListView.stopLoadMore();
		    	L.v(TAG, "SearchCallBack", "-onFailure-"+error.toString());
		    	mListView.setPullLoadEnable(false);
		    	mListView.setEnableDragLoadMore(false);
		    	mListView.setPullRefreshEnable(true);
		    	setContentEmpty(true);
		    	setContentShown(true);
			}
		}
		
    }

    /**
     * On failure the existing rows stay visible and only paging is turned off, unlike search
     * failures, which show the empty view.
     */
    private class CommonCallBack implements com.evraren.player.client.Callback<SpecllistRst> {

		@Override
		public void onSuccess(SpecllistRst t) {
			if (!destory) {
				mListView.stopRefresh();
		    	mListView.stopLoadMore();
				updateCommon(false, t);
		    	setContentShown(true);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if (!destory) {
				mListView.stopRefresh();
		    	mListView.stopLoadMore();
		    	L.v(TAG, "HorizontalCallBack", "-onFailure-"+error.toString());
		    	mListView.setPullLoadEnable(false);
		    	mListView.setEnableDragLoadMore(false);
		    	mListView.setPullRefreshEnable(true);
		    	setContentShown(true);
			}
		}
    	
    }
    
    /**
     * An empty attention value starts a filtered search from page 1; otherwise attention is loaded
     * as a column URL. Both set isFirst so the reply replaces the list, and clear isFix so the
     * reply is not cached.
     */
    private class SearchListener implements FilmSetSearch.OnSearcherListener {

    	@Override
    	public void onClick(String category, String country, String year,
    			String attention) {
    		L.v(TAG, "initFileSearch", "HorizontalActivity-"
    				+ " category -" + category
    				+ "- country -"+ country
    				+ "- year -" + year
    				+ "- attention -"+ attention
    				+"- clid -"+ clid);
    		if (TextUtils.isEmpty(attention)) {
    			setContentShown(false);
				setSearchData(category, country, year);
				page = 1;
				// Without network no reply will arrive, so the progress indicator is hidden again
				// here.
				if (!initSearchData(page)) {
					setContentShown(true);
				}
				isColumn = false;
			}else{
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

}
