/*
 * Shows one online column page: a list of content items under optional poster and web-page
 * headers, plus a filter panel. On start a background thread reads the cached column JSON and
 * posts to mHandler, which renders the cached result and asks the server again when the cache is
 * missing, unreadable or more than 15 minutes old. Server results from CommonCallBack and
 * SearchCallBack share commonList, the isFirst flag and the list's paging switches: a first result
 * clears and rebuilds the list, and later pages append to it. isColumn picks whether refresh and
 * load-more go to the column URL or to the filtered search, and SearchListener flips it.
 */
package com.evraren.player.online.activity;

import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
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

public class CommonActivity extends BaseActivity implements XListView.IXListViewListener{
	
	
	/**标题栏UI*/
	private Button mLeftBt;
	private Button mRightBt;
	private TextView mTitleTv;
	
	/**列表页面页码*/
	private int page = 1;
	/**
	 * The list holds at most two header views (poster, then web page) in front of the adapter
	 * rows; headers are removed for good once a result has nothing to show in them.
	 */
	private XListView mListView;
	private View mProgressContainer;  
	private View mEmptyView;  
	private boolean mContentShown;
	private CommonAdapter adapter;
	private List<CommonInfo> commonList = new ArrayList<CommonInfo>();
	private String shost;
	private SharedPreferenceOnline sp;
	private String localStr;
	private RstSerializer rstSerializer;
	private PostersView poster;  
	private WebView mWebView;
	private FilmSetSearch filmSearch;
	private ImageView tagView;
	/**
	 * True while the next successful result should replace the list and rebuild the headers; each
	 * successful result sets it to false so that later pages append.
	 */
	private boolean isFirst = true;  
	private boolean isColumn = true;
	/**
	 * Cleared after any filter selection, so column data fetched after that is no longer written
	 * over the cache for this id.
	 */
	private boolean isFix = true;
	private String clid;
	private String name;
	private String id;
	private String nurl;
	private String url;
	private String webUrl;
	private int webHight;
	private String host;
	private SpecllistRst columnRst;
	private String category;
	private String country;
	private String year;
	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;
	private final int UPDATELOCAL = 0;
	private final int UPDATESERVER = 1;
	
	private static final String TAG = "CommonFragment";
	
	  
	/**
	 * Created on the main thread, so the background thread in initData uses it to run UI updates
	 * there; the messages carry no data, and UPDATELOCAL reads the columnRst field that
	 * isSerializerOK filled in.
	 */
	private Handler mHandler = new Handler(){
		  public void handleMessage(Message msg) {
			  super.handleMessage(msg);
			  switch (msg.what) {
				case UPDATELOCAL:
					isFirst = true;
					// true 表示使用本地数据
			  		updateCommon(true,columnRst);
		            setContentShown(true);
					break;
				case UPDATESERVER:
					isFirst = true;
					// Goes through onRefresh so that page, the list's loading state and isColumn
					// are handled the same way as a pull-down refresh.
					onRefresh();
					break;

				default:
					break;
				}
		  };
	  };  

    
    /** 
     * 控制列表是否显示，进度条是否显示 out : List mListView , View mProgressContainer
     */  
    private void ensureContent() {  
        // Only fetches the progress and empty views; mListView is assigned in initView, and
        // ensureContent sets mContentShown to true on its first run.
        if (mListView == null
        		|| mProgressContainer == null) {  
        	mProgressContainer = findViewById(R.id.progress);
            if (mProgressContainer == null) {  
                throw new RuntimeException(  
                        "Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");  
            }  
            mEmptyView = findViewById(R.id.empty);  
            if(mEmptyView != null){
            	mEmptyView.setVisibility(View.GONE);
            }
            mContentShown = true;  
        }  
    }  
    
    public void setContentEmpty(boolean empty) {  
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
     * 方法说明：控制进度条的显示与隐藏
     * @param shown true : 显示列表 进度条隐藏 false ： 隐藏列表，显示进度条 
     */  
    private void setContentShown(boolean shown) {  
        ensureContent();  
        // Repeated calls with the same value return early, so the callbacks can call this after
        // every response without any effect.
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
        setContentView(R.layout.activity_common);
        // Order matters: initView reads name for the title, and initData reads id to open the
        // per-column store.
        getIntentData();
        initView();  
        initData();  
    }
    
    /**
     * 方法说明：获取传入数据，进行初始化
     *      name：标题
     *      id:本地存储标识
     *      url:columnid的链接
     */
    private void getIntentData(){
		Intent intent=getIntent();
		url=intent.getStringExtra("url");
		name=intent.getStringExtra("name");
		id=intent.getStringExtra("id");
    }

    
	/**
	 * poster and mWebView must be added as headers before setAdapter, which is why both are built
	 * here while hidden and shown or removed later, once data arrives.
	 */
	private void initView() {
		//初始化主界面标题栏 UI并注册监听器
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
		mRightBt = (Button) findViewById(R.id.common_title_right_bt);
		mTitleTv = (TextView) findViewById(R.id.common_left_title_tv);
		mLeftBt.setOnClickListener(new BtnOnClicker());
		mRightBt.setVisibility(View.GONE);
		mTitleTv.setVisibility(View.VISIBLE);
		mTitleTv.setText(name);
		
		//初始化视图UI
		mListView = (XListView) findViewById(R.common.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		//加载更多的按钮
		mListView.setEnableDragLoadMore(false);
		//注册监听器
		mListView.setXListViewListener(this);
		tagView = (ImageView) findViewById(R.common.tagview);
		filmSearch = (FilmSetSearch) findViewById(R.common.film_search);
		filmSearch.setOnSearcherListener(new SearchListener());
		
		posterNewInstance();
		
		if(isFirst)
			mListView.addHeaderView(poster);
		
		webNewInstance();
		
		if(isFirst)
			mListView.addHeaderView(mWebView);
		
		// shost is still null here; updateCommon passes the real value through adapter.initData
		// once a result has been parsed.
		adapter = new CommonAdapter(this, shost, commonList);
		
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new CommonItemClicker());
		
	}
	
    private PostersView posterNewInstance(){
    	if(poster == null){
    		poster = new PostersView(this);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					ScreenUtil.dp2px(126));
			poster.setLayoutParams(layoutParams);
			// Kept invisible, not gone, so the header keeps its 126dp slot until initPoster either
			// shows it or removes it.
			poster.setVisibility(View.INVISIBLE);
    	}
		return poster;
    }
    
    private WebView webNewInstance(){
    	if(mWebView == null){
    		// Built with the application context, not the activity; JavaScript is on, and page
    		// scripts can reach a WebViewAction bound to this activity under the name "Fone".
    		mWebView = new WebView(ApplicationManage.getGlobalContext());
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			mWebView.setLayoutParams(layoutParams);
			// Color 0 is fully transparent, so the list background shows through the web header.
			mWebView.setBackgroundColor(0);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new FoneWebViewClient());
			mWebView.addJavascriptInterface(new WebViewAction(CommonActivity.this), "Fone");
			mWebView.setVisibility(View.INVISIBLE);
    	}
		return mWebView;
    }

	private void initData() {
		
		// Deserialising and reading the store run off the main thread; every UI change is posted
		// back through mHandler. When the cache is usable but old, both messages are sent, so the
		// cached page is shown first and then refreshed.
		new Thread(new Runnable() {
			public void run() {
				//初始化序列化对象和本地存储
				rstSerializer = new RstSerializer();
				sp = new SharedPreferenceOnline(CommonActivity.this, id);
				//将本地的json字符串赋值到localStr
				localStr = sp.getData();
				//查看本地数据是否能解析成功
				if( isSerializerOK(localStr) ){
					//本地数据可用
					mHandler.sendEmptyMessage(UPDATELOCAL);
					//如果距离上次获取时间间隔大于预设，则重新请求服务器
					if( isTimeOut(sp.getTime(),System.currentTimeMillis()) ){
						mHandler.sendEmptyMessage(UPDATESERVER);
					}
				}else{
					//本地数据不可用，直接从服务器获取
					mHandler.sendEmptyMessage(UPDATESERVER);
				}
			}
		}).start();
		
	}	
	
	/**
	 * 方法说明：判断sharepreference是否能解析为Entity类
	 * @return
	 */
	private boolean isSerializerOK(String str){
		boolean flag = true;
		try {
			// Besides testing, this stores the parsed result in columnRst as a side effect; any
			// exception, such as one from unreadable or missing JSON, gives false.
			columnRst = rstSerializer.fromString(SpecllistRst.class, str);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 方法说明：判断是否从服务器更新是否超时
	 * @return
	 */
	private boolean isTimeOut(Long local,Long now){
		boolean flag = false;
		Long time = 15L;
		// Whole minutes come from integer division, so the gap must reach 16 minutes: 15 min 59 s
		// gives 15, not more than 15, so no refresh; 16 min gives 16, so a refresh.
		if( ((now - local) / 60000) > time){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 请求栏目数据
	 * @param url 栏目数据的链接
	 * @return 判读网络是否可用
	 */
	private boolean initColumnData(String url){
		boolean dataFlag = true;
		
		//先判断网络是否可用
		if(FoneUtil.isNetOkWithToast(this)){
			Request.getInstance().specllist(FoneUtil.onlineUrl(url), new CommonCallBack());

			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(url) );
		}else{
			setContentShown(true);
			dataFlag = false;
		}
		return dataFlag;
	}
	
	private boolean initSearchData(int pageIndex){
		boolean switchFlag = false;
		if(FoneUtil.isNetOkWithToast(this)){
			SearchInfo searchInfo = new SearchInfo();
			// The filter values come from the last SearchListener selection, and clid from the
			// last column result.
			searchInfo.columnid = clid;
			searchInfo.typename = category;
			searchInfo.area = country;
			searchInfo.year = year;
			Request.getSearchInstance(this).search(4, "", pageIndex, "0", "0", "0", searchInfo, new SearchCallBack());
			switchFlag = true;
		}
		return switchFlag;
	}
	
	
	 /**
     * 初始化列表；本地解析有数据进行页面更新
     */
    private void updateCommon(boolean flag,SpecllistRst t){
    	
    	// flag is true for cached data and false for a network response; only network responses
    	// are written back to the cache.
    	L.v(TAG, "HorizontalCallBack", "-onSuccess-"+t.result);
		//返回的接口调用成功：result == 0
		if(t.result==0){
			//首次加载时初始化头部和搜索
			if(isFirst){
				//判断请求成功之后是否存入本地数据（flag - true:从本地获取，false: 从网络获取）
				if( !flag && isFix){
					// Stores the result together with the current time, which isTimeOut later
					// compares against.
					sp.setAll(System.currentTimeMillis(), rstSerializer.toString(t));
				}
				
				commonList.clear();
				
				initSearch(t);
				
				// Must run before initPoster and frashColumnListView, because both pass on the
				// shost or host that it reads from the result.
				getServerData(t);
				
				initWebview(t);
				
				initPoster(t);
			}
			 
			frashColumnListView(t);
			
			// Load-more stays on only when this result has a next-page URL; otherwise pull-up is
			// switched off.
			loadNextPage(t);
			
			isFirst=false;
			
		}else{
			// A non-zero result leaves the current rows in place and only allows pull-down
			// refresh.
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
		}
    }

    /**
     * 初始化搜索标题类型
     */
	private void initSearch(SpecllistRst t) {

		if(t.label != null){
			// Labels are shown only when isshow is "1" and the label list is non-empty; columns
			// are shown whenever present, so either one makes the filter panel visible.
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
	
	/**
	 * 初始化web页面
	 * @param t
	 */
	private void initWebview(SpecllistRst t) {

		if (t.cols != null && t.cols.colList != null && !t.cols.colList.isEmpty()) {
			// Only the first column of type 2 is used; its h value is in dp and becomes the header
			// height, for example h = 200 gives ScreenUtil.dp2px(200) pixels.
			for (SpecllistRst.Col col : t.cols.colList) {
				//column类型为2时,为网页类型,获取url
				if (col.type == 2) {
					webUrl = col.url;
					webHight = col.h;
					break;
				}
			}
			// A missing URL or a height of zero or less removes the web header instead of showing
			// an empty one.
			if (!TextUtils.isEmpty(webUrl) && webHight > 0) {
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						ScreenUtil.dp2px(webHight));
				mWebView.setLayoutParams(layoutParams);
				mWebView.setVisibility(View.VISIBLE);
				mWebView.loadUrl(webUrl);
			} else {
				mListView.removeHeaderView(mWebView);
			}
		} else {
			mListView.removeHeaderView(mWebView);
		}
	}
	

	private void initPoster(SpecllistRst t) {
		if(t.showposter != null 
				&& t.showposter.equals("1")
				&& t.poster != null
				&& t.poster.cnts !=null
				&& t.poster.cnts.cntList !=null
				&& !t.poster.cnts.cntList.isEmpty()){
			
			poster.setVisibility(View.VISIBLE);
			// Needs host and shost already set by getServerData.
			poster.initData(false ,shost ,host ,t.poster.cnts.cntList,58);
			
		}else{
			mListView.removeHeaderView(poster);
		}
		
	}

	
	private void getServerData(SpecllistRst t) {
		
		// Each value is overwritten only when the result carries it, so a field missing from a
		// later result keeps the earlier value.
		if(t.shost != null){
			shost = t.shost;
			L.v(TAG, "initServerInfo", "-shost-"+shost);
		}
		
		if(t.host != null){
			host = t.host;
			L.v(TAG, "initServerInfo", "-host-"+host);
		}
		
		if(t.label != null){
			if(t.label.clid != null){
				clid = t.label.clid;
				L.v(TAG, "initServerInfo", "-clid-"+clid);
			}
		}
	}
	
	
	private void frashColumnListView(SpecllistRst t) {
		if(t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()){
			// Rows are appended: commonList is cleared only in updateCommon on a first load, so a
			// load-more page adds to the rows already there.
			for (SpecllistRst.Cnt cnt : t.cnts.cntList) {
				CommonInfo info = new CommonInfo();
				info.name = cnt.name;
				info.utp = cnt.utp;
				info.url = cnt.url;
				// vgurl and xyzplayurl both take the same url value.
				info.vgurl = cnt.url;
				info.xyzplayurl = cnt.url;
				info.btnply = cnt.btnply;
				info.ourl=cnt.ourl;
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
	 * 刷新搜索列表显示
	 * @param t
	 */
	private void frashSearchListView(SearchRst t) {
		if (t.cnts != null && t.cnts.cntList != null && !t.cnts.cntList.isEmpty()) {
			for (SearchRst.Cnt cnt : t.cnts.cntList) {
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
			// Scrolls back to the top after new search rows are added; an empty result page shows
			// the empty view and hides the list.
			mListView.setSelection(0);
			setContentEmpty(false);
		} else {
			setContentEmpty(true);
		}
	}
	
	/**
	 * 设置搜索数据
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
     * 判断是否能够加载下一页
     */
    private void loadNextPage(SearchRst t){
		// 不是最后一页就更新分页
		if (t.rp != null && t.rp.m >= t.rp.p) {
			page = t.rp.p;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			//没有更多分页
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
    }
	
    /**
     * 判断是否能够加载下一页
     */
    private void loadNextPage(SpecllistRst t){
		//m == 1 标识允许获取下一页 nurl 存放的是下一页加载的URL
		if (t.rp != null && t.rp.m == 1 && t.rp.nurl != null) {
			nurl = t.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			//没有更多分页
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
    }
    
    private class CommonCallBack implements com.evraren.player.client.Callback<SpecllistRst> {

    	@Override
        public void onSuccess(SpecllistRst t) {
    		// Ends both the pull-down and pull-up animations before rendering, since this callback
    		// answers either kind of request.
    		mListView.stopRefresh();
            mListView.stopLoadMore();
            
            updateCommon(false ,t);
            setContentShown(true);
        }
    	
        @Override
        public void onFailure(com.evraren.player.client.Error error) {
        	mListView.stopRefresh();
            mListView.stopLoadMore();
            
            L.v(TAG, "HorizontalCallBack", "-onFailure-"+error.toString());
            
            
			// After a failure the rows stay as they were; only refresh is left enabled so the user
			// can retry.
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
            
            setContentShown(true);
        }
    }
    
    private class SearchCallBack implements com.evraren.player.client.Callback<SearchRst>{

    	/** 
    	 * 处理搜索结果并更新列表
    	 */
    	@Override
        public void onSuccess(SearchRst t) {
    		mListView.stopRefresh();
            mListView.stopLoadMore();
            
            L.v(TAG, "SearchCallBack", "-onSuccess-"+t.result);
			if (t.result == 0) {
				// The first search result after a filter or refresh takes the place of column
				// content, so both headers are removed for the rest of this activity's life.
				if (isFirst) {
					// 如果首次刷新,则清空原先加载的数据
					commonList.clear();
					// 如果是搜索刷新的情况下,需要首先删除赛事海报
					mListView.removeHeaderView(poster);
					mListView.removeHeaderView(mWebView);
					adapter.notifyDataSetChanged();
				}
				// 更新listview
				frashSearchListView(t);
				// 更新翻页控件
				loadNextPage(t);
				isFirst = false;
			} else {
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
				// A non-zero result shows the empty view.
				setContentEmpty(true);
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
			setContentEmpty(true);
            setContentShown(true);
        }
    }
	
    /**
     * BtnOnClicker -- 按钮注册监听器
     * 
     */
    private class BtnOnClicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_title_left_bt:
				finish();
				break;
			}
		}
	}
    
    
	/**
	 * CommonItemClicker -- 页面item点击监听器，页面跳转
	 */
	private class CommonItemClicker implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks are ignored with no network, and no message is shown.
			if (FoneUtil.isNetOk(CommonActivity.this)) {
				// Once headers are added, the list wraps its adapter in a HeaderViewListAdapter,
				// so the cast and getWrappedAdapter reach the CommonAdapter; the row id, not the
				// position, is passed to getItem.
				HeaderViewListAdapter hdAdapter = (HeaderViewListAdapter) mListView.getAdapter();
				CommonInfo tag = (CommonInfo) hdAdapter.getWrappedAdapter().getItem((int)id);
				if(tag != null){
					L.v(TAG, "CommonItemClicker", tag.name);
					Activity2poster.startActivity(CommonActivity.this, getRedirectInfo(tag));
				}
			}
		}
	}
	
	//设置跳转redirectInfo参数
	private RedirectInfo getRedirectInfo(CommonInfo info){
		RedirectInfo redInfo = new RedirectInfo();
		// host and shost come from the last column result; vgurl and xyzplayurl repeat the item
		// url, and the picture is pic2.
		redInfo.host = host;
		redInfo.shost = shost;
		redInfo.utp = info.utp;
		redInfo.weibourl = info.weibourl;
		redInfo.url = info.url;
		redInfo.vgurl = info.url;
		redInfo.xyzplayurl = info.url;
		redInfo.dnfs = info.dfnt;
		redInfo.name = info.name;
		redInfo.ourl=info.ourl;
		redInfo.btnply = info.btnply;
		redInfo.pic = info.pic2;
		
		return redInfo;
	}

	/**
	 * 刷新事件中，如果是栏目进行栏目刷新，如果是搜索进行搜索刷新
	 */
	@Override
	public void onRefresh() {
		// page is reset before the search request so that a refresh always starts again from the
		// first page.
		page = 1;
		mListView.onLoad();
		if (isColumn) {
			// isFirst is set only when a request was actually sent, so the next result replaces
			// the list; with no network the loading animations are stopped right away.
			if (initColumnData(url)) {
				isFirst = true;
			} else {
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		} else {
			if (initSearchData(page)) {
				// The search list is cleared at once, before the response arrives.
				commonList.clear();
				isFirst = true;
			} else {
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}
	}

	/**
	 * 加载更多事件中，栏目读取nurl　／搜索加载下一页
	 */
	@Override
	public void onLoadMore() {
		if (isColumn) {
			if (initColumnData(nurl)) {
				// While a request is pending, drag load-more is off so that no second page is
				// asked for; if sending fails, load-more is switched back on.
				mListView.setEnableDragLoadMore(false);
			} else {
				mListView.setEnableDragLoadMore(true);
				mListView.setPullLoadEnable(true);
			}
		} else {
			if (initSearchData(page)) {
				L.v(TAG, "onLoadMore", "-page:-" + page);
				mListView.setEnableDragLoadMore(false);
			} else {
				mListView.setEnableDragLoadMore(true);
				mListView.setPullLoadEnable(true);
			}
		}
	}
	
	/**
	 * SearchListener -- 接口实现类，选中列表后进行的搜索
	 */
	private class SearchListener implements FilmSetSearch.OnSearcherListener{
		@Override
		public void onClick(String category, String country,String year, String attention) {
			L.v(TAG, "initFileSearch", "HorizontalActivity- category -" + category + "- country -" + country + "- year -" + year + "- attention -" + attention + "- clid -" + clid);

			// An empty attention means the user picked filter values, so a search is run; a
			// non-empty attention is taken as a column URL and loaded as a column.
			if (TextUtils.isEmpty(attention)) {
				// 如果是搜索,则加载搜索数据,监听下拉刷新并更改刷新标志位
				setContentShown(false);
				setSearchData(category, country, year);
				page = 1;
				if (!initSearchData(page)) {
					// With no network the search is not sent, so the progress view is hidden
					// again.
					setContentShown(true);
				}
				// 标志爲搜索刷新
				isColumn = false;
			} else {
				// 负责加载栏目数据,监听下拉刷新并更改刷新标志位
				setContentShown(false);
				setContentEmpty(false);
				// Replacing url also changes what later pull-down refreshes load.
				url = attention;
				initColumnData(url);
				isColumn = true;
			}
			// 搜索刷新需要把数据清空

			isFirst=true;
			isFix = false;

		}
	}
	
}
