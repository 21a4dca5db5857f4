/*
 * Shows a list of items for one column, first from a cached serialized result and then from the
 * server, with a filter panel that switches to filtered search results. onStart calls initData,
 * which reads the cache for the id on a background thread and posts UPDATELOCAL and/or
 * UPDATESERVER to mHandler. UPDATELOCAL renders the cached columnRst through updateHorizontal.
 * UPDATESERVER clears columnRst and calls onRefresh, which asks for column data or search data
 * depending on isColumn. Each callback turns the response into HorizontalInfo items in
 * horizontalList, hands them to GridModeAdapter, and calls loadNextPage to decide whether
 * pull-to-load-more is on. The flags isFirst, isColumn and isFix are shared by all these steps and
 * decide whether a response replaces or extends the list and whether it is cached.
 */
package com.evraren.player.online.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Request;
import com.evraren.player.client.RstSerializer;
import com.evraren.player.client.SearchRst;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.HorizontalInfo;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.entity.SearchInfo;
import com.evraren.player.online.adapter.GridModeAdapter;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.SharedPreferenceOnline;
import com.evraren.player.util.StringUtil;
import com.evraren.player.view.FilmSetSearch;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class GridModeFragment extends BaseFragment implements XListView.IXListViewListener{
	private static final String TAG = "HorizontalFragment";
	
	/**
	 * Message codes for mHandler: UPDATELOCAL renders the columnRst parsed from the cache, and
	 * UPDATESERVER discards it and requests fresh data.
	 */
	private final int UPDATELOCAL = 0;
	private final int UPDATESERVER = 1;
	
	private XListView mListView;
	private RelativeLayout mView;
	private ImageView tagView;
	private FilmSetSearch filmSearch;
	
	/**
	 * Page requested by the next search; onRefresh resets it to 1 and loadNextPage(SearchRst) sets
	 * it from rp.p.
	 */
	private int page = 1;
	private String url;
	/**
	 * Next-page URL in column mode, taken from rp.nurl and requested by onLoadMore.
	 */
	private String nurl;
	private String id;
	/**
	 * Column id from the label of a first-page column response, sent as columnid on every search.
	 */
	private String clid;
	
	
	private String host;
	private String shost;
	private int webHight;
	private String webUrl;
	
	private String category;
	private String country;
	private String year;
	private List<HorizontalInfo> horizontalList = new ArrayList<HorizontalInfo>();
	
	private GridModeAdapter adapter;
	
	/**
	 * While true, the next response replaces horizontalList instead of appending to it. It is set
	 * before each new load and cleared after each successful render.
	 */
	private boolean isFirst = true;
	/**
	 * Selects column requests by URL (true) or filtered search requests (false) in onRefresh and
	 * onLoadMore.
	 */
	private boolean isColumn = true;
	
	/**
	 * Server column responses are written to the cache only while this is true; the first click in
	 * the filter panel sets it to false for the rest of the fragment's life.
	 */
	private boolean isFix = true;
	private int showtype;
	
	private  RstSerializer rstSerializer;
	private SharedPreferenceOnline sp;
	private SpecllistRst columnRst;
	

	private View mEmptyView;
	/**
	 * Throws if called before initView has assigned mListView; swaps the empty view and the list.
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
	
	private View mProgressContainer;
    private boolean mContentShown;
    
    /**
     * Looks up the progress and empty views lazily from the root view, and does nothing once both
     * mListView and mProgressContainer are set. After onDestroyView nulls mProgressContainer, the
     * next call looks the views up again in the new layout. Marking content as shown here lets a
     * following setContentShown(false) actually switch to the progress view.
     */
    private void ensureContent() {
        if (mListView != null && mProgressContainer != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mProgressContainer = root.findViewById(R.id.progress);
        if (mProgressContainer == null) {
            throw new RuntimeException("Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");
        }
        mEmptyView = root.findViewById(R.id.empty);
        if(mEmptyView != null){
        	mEmptyView.setVisibility(View.GONE);
        }
        mContentShown = true;
    }
	
    /**
     * No-op when the requested state is already current; otherwise the list and the progress view
     * are shown alternately.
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
	 * Arguments stored here are read back by initData through getShownUrl, getShownId and the
	 * showtype key.
	 */
	public static GridModeFragment newInstance(int showtype, String url, String id){
		GridModeFragment f = new GridModeFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("id", id);
		args.putInt("showtype", showtype);
		f.setArguments(args);
		return f;
	}
	
	public String getShownUrl(){
		return getArguments().getString("url");
	}
	
	public String getShownId(){
		return getArguments().getString("id");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		L.v(TAG, "---- onCreateView ----");
		
		mView = (RelativeLayout) inflater.inflate(R.layout.fragment_horizontal, null);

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
		// Loads only when no items are held, so a restart or a recreated view keeps the existing
		// list instead of fetching again.
		if(horizontalList.isEmpty()){
			initData();
		}
		filmSearch.hide();
	}

	private void initView() {
		
		mListView = (XListView) mView.findViewById(R.horizontal.list);
		
		// Load-more starts disabled; loadNextPage turns it on once a response reports a further
		// page.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		// The adapter is a fragment field and outlives the view, so a recreated list gets the old
		// adapter back.
		if (adapter != null) {
			mListView.setAdapter(adapter);
		}
		
		tagView = (ImageView) mView.findViewById(R.horizontal.tagview);
		
		filmSearch = (FilmSetSearch) mView.findViewById(R.horizontal.film_search);
		filmSearch.setOnSearcherListener(new SearchListener());
	}
	
	private void initData() {
		
		url = getShownUrl(); 
		id = getShownId();
		showtype = getArguments().getInt("showtype");
		
		// Shows the progress view until a cached or server result is rendered.
		setContentShown(false);
		
		
		// The serializer and the cache store are created and the cache is read and parsed on this
		// thread, and results return only as mHandler messages. Example: a cache written 20
		// minutes ago sends UPDATELOCAL and then UPDATESERVER, so cached items show at once and
		// are then refreshed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				rstSerializer = new RstSerializer();
				sp = new SharedPreferenceOnline(ApplicationManage.getAplicationManageInstance(),id);
				String localStr =  sp.getData();
				if(isSerializerOK(localStr)){
					mHandler.sendEmptyMessage(UPDATELOCAL);//加载缓存
					if(isTimeOut(sp.getTime(), System.currentTimeMillis())){
						mHandler.sendEmptyMessage(UPDATESERVER);//定时更新数据
					}
				}else{
					mHandler.sendEmptyMessage(UPDATESERVER);//直接加载网络数据
				}
			}
		}).start();
		
	}
	
	/**
	 * Side effect: a successful parse stores the result in columnRst, which the UPDATELOCAL message
	 * then renders. Empty data or a parse exception returns false and leaves columnRst unchanged.
	 */
	private boolean isSerializerOK(String data){
		boolean flag = false;
		if(rstSerializer !=null && !StringUtil.isEmpty(data)){
			try{
				columnRst = rstSerializer.fromString(SpecllistRst.class, data);
				flag = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	/**
	 * Integer division turns the millisecond difference into whole minutes, and only more than 15
	 * counts. Example: 15 min 59 s gives 15, so false; 16 min gives 16, so true.
	 */
	private boolean isTimeOut(Long sptime,Long currenttime){
		boolean flag = false;
		if(((currenttime - sptime)/(60*1000) > 15)){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the fragment, so
	 * messages from initData's thread are handled there.
	 */
	private Handler mHandler = new Handler(){
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case UPDATELOCAL:
					// Messages can arrive after the view is destroyed; a null view skips them.
					if(getView() != null){
						isFirst = true;
						updateHorizontal(true,columnRst);
						setContentShown(true);
					}
					break;
					
				case UPDATESERVER:
					if(getView() != null){
						isFirst = true;
						// With columnRst null, HorizontalCallBack.onSuccess stores the fresh
						// response as the new columnRst.
						columnRst =null;
						onRefresh();
					}
					break;
			
			default:
				break;
			}
			
		}
		
	};

	
	/**
	 * An empty attention value runs a filtered search from page 1 in search mode. Any other value
	 * is loaded as a column URL in column mode. Either way the result replaces the list and
	 * caching stops.
	 */
	private class SearchListener implements FilmSetSearch.OnSearcherListener{

		@Override
		public void onClick(String category, String country, String year,String attention) {
			
			L.v(TAG, "initFileSearch", "HorizontalActivity"
					+ "- category -" + category
					+ "- country -" + country
					+ "- year -" + year
					+ "- attention -" + attention
					+ "- clid -" + clid);
			
			if (TextUtils.isEmpty(attention)) {
				setContentShown(false);
				setSearchData(category, country, year);
				page = 1;
				initSearchData(page);
				isColumn = false;
			}else {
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
	
	/**
	 * Returns true only when a request was sent, and its result arrives in HorizontalCallBack.
	 * With no activity or no network it shows the content to end the spinner and returns false, so
	 * callers stop the refresh themselves.
	 */
	private boolean initColumnData(String path) {
		
		boolean flag = true;
		if(getActivity()!= null && FoneUtil.isNetOkWithToast(getActivity())){
			Request.getInstance().specllist(FoneUtil.onlineUrl(path), new HorizontalCallBack());
			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(path));
		}else {
			setContentShown(true);
			flag = false;
		}
		return flag;
	}
	
	private class HorizontalCallBack implements com.evraren.player.client.Callback<SpecllistRst>{

		@Override
		public void onSuccess(SpecllistRst t) {
			// destory is set in onDestroyView; responses that come back later are dropped.
			if(!destory){
				// Only the first response is kept as columnRst; later pages append items but the
				// adapter keeps the first page's result.
				if (GridModeFragment.this.columnRst == null) {
					GridModeFragment.this.columnRst = t;
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				
				// false marks the data as coming from the server, so updateHorizontal may cache
				// it.
				updateHorizontal(false, t);
				
				setContentShown(true);
			}
		}

		/**
		 * Load-more is switched off and pull-to-refresh left on, so a retry goes through
		 * onRefresh.
		 */
		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			
			if(!destory){
				mListView.stopRefresh();
				mListView.stopLoadMore();
				
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
				setContentShown(true);
			}
		}
		
		
	}
	
	/**
	 * The filters come from the fields set by setSearchData plus clid, and the page is the one
	 * passed in. Returns false without sending anything when the network check fails.
	 */
	private boolean initSearchData(int page) {
		
		boolean flag = true;
		if(FoneUtil.isNetOkWithToast(getActivity())){
			SearchInfo info = new SearchInfo();
			info.columnid = clid;
			info.typename = category;
			info.area = country;
			info.year = year;
			Request.getSearchInstance(getActivity()).search(4, "", page, "0", "0", "0", info, new SearchCallBack());
		}else{
			setContentShown(true);
			flag = false;
		}
		
		return flag;
	}
	
	private void setSearchData(String category,String country,String year){
		this.category = category;
		this.country = country;
		this.year = year;
	}
	
	private class SearchCallBack implements com.evraren.player.client.Callback<SearchRst>{

		@Override
		public void onSuccess(SearchRst t) {
			if(!destory){
				mListView.stopRefresh();
				mListView.stopLoadMore();
				
				if(getActivity() != null){
					L.v(TAG, "SearchCallBack", "-onSuccess-" + t.result);
					if (getActivity() != null) {
						// Only a result of 0 is rendered; any other value disables load-more and
						// shows the empty view.
						if(t.result == 0){
							if (isFirst) {
								horizontalList.clear();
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
				}
				
				setContentShown(true);
			}
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if(!destory){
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
	 * On the first page this caches a server response when isFix holds, clears the list, builds
	 * the filter panel and records host, shost and clid. Every page then appends its items and
	 * updates paging. A non-zero result only disables load-more.
	 */
	private void updateHorizontal(boolean isLocal, SpecllistRst t){
		if(getActivity() != null){
			if (t.result == 0) {
				if (isFirst) {
					if(!isLocal && isFix){
						// The cache stores the serialized response with the current time, and
						// initData compares that time in isTimeOut.
						sp.setAll(System.currentTimeMillis(), rstSerializer.toString(t));
					}
					horizontalList.clear();
					initSearch(t);
					
					getServerData(t);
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
	 * Shows the tag view and filter panel when label.isshow is "1" with a non-empty lbs list, or
	 * when cols has columns. Otherwise their visibility is left as it is.
	 */
	private void initSearch(SpecllistRst t){
		if ((t.label != null) && (t.label.isshow != null) && t.label.isshow.equals("1")) {
			if ((t.label.lbs != null) && !t.label.lbs.isEmpty()) {
				
				filmSearch.initSearch(t.label.lbs);
				
				tagView.setVisibility(View.VISIBLE);
				filmSearch.setVisibility(View.VISIBLE);
			}
		}
		
		if (t.cols != null && t.cols.colList != null
				&& !t.cols.colList.isEmpty()) {
			
			filmSearch.initColumn(t.cols.colList);
			tagView.setVisibility(View.VISIBLE);
			filmSearch.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only non-null values overwrite host, shost and clid, so earlier values survive a response
	 * that omits them.
	 */
	private void getServerData(SpecllistRst t){
		if (t.shost != null) {
			shost = t.shost;
			L.v("HorizontalFragment", "initServerInfo", "-shost-"+ shost);
		}
		
		if (t.host != null) {
			host = t.host;
			L.v("HorizontalFragment", "initServerInfo", "-host-"+ host);
		}
		
		if (t.label != null && t.label.clid != null) {
			clid = t.label.clid;
			L.v("HorizontalFragment", "initServerInfo", "-clid-"+ clid);
		}
		
	}
	
	/**
	 * Appends each search hit to horizontalList, copying url into url, vgurl and xyzplayurl and
	 * score into quality. The adapter gets columnRst only when all three filters equal the "all"
	 * string and gets null otherwise. An empty result still updates the adapter but shows the
	 * empty view.
	 */
	private void frashSearchListView(SearchRst t){
		if (t.cnts != null && t.cnts.cntList != null
				&& !t.cnts.cntList.isEmpty()) {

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
				adapter = new GridModeAdapter(getActivity(), this.columnRst,horizontalList,showtype);
				mListView.setAdapter(adapter);
			} else {
				if (category.equals(getString(R.string.all))
						&& country.equals(getString(R.string.all))
						&& year.equals(getString(R.string.all))) {
					adapter.setData(this.columnRst,horizontalList);
				} else {
					adapter.setData(null,horizontalList);
				}
			}
			
			setContentEmpty(false);
		}else{
				if (adapter == null) {
					adapter = new GridModeAdapter(getActivity(), this.columnRst,horizontalList,showtype);
					mListView.setAdapter(adapter);
				} else {
					if (category.equals(getString(R.string.all))
							&& country.equals(getString(R.string.all))
							&& year.equals(getString(R.string.all))) {
						adapter.setData(this.columnRst,horizontalList);
					} else {
						adapter.setData(null,horizontalList);
					}
				}
			
			setContentEmpty(true);
		}
	}
	
	/**
	 * Appends column items; an empty or missing cnts list leaves the adapter untouched and does
	 * not show the empty view.
	 */
	private void frashColumnListView(SpecllistRst t){
		if (t.cnts != null && t.cnts.cntList != null
				&& !t.cnts.cntList.isEmpty()) {

			for (SpecllistRst.Cnt cnt : t.cnts.cntList) {
				HorizontalInfo info = new HorizontalInfo();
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
				info.quality = cnt.quality;
				info.updatedetail = cnt.updatedetail;
				horizontalList.add(info);
			}

			if (adapter == null) {
				adapter = new GridModeAdapter(getActivity(), this.columnRst,horizontalList,showtype);
				mListView.setAdapter(adapter);
			} else {
				adapter.setData(this.columnRst,horizontalList);
			}
		} 
		
	}
	
	/**
	 * When rp.m is at least rp.p, rp.p becomes the page of the next onLoadMore. Example: m=5, p=3
	 * sets page to 3 and enables loading; m=2, p=3 disables it, as does a missing rp.
	 */
	private void loadNextPage(SearchRst t) {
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
	 * Column paging stays on only when rp.m equals 1 and a next URL is present; that URL is kept
	 * in nurl.
	 */
	private void loadNextPage(SpecllistRst t) {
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
	 * Builds navigation data for one item, using host from the first column response and the
	 * item's url for url, vgurl and xyzplayurl.
	 */
	private RedirectInfo getRedirectInfo(HorizontalInfo info) {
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

	/**
	 * Column mode requests the current url again. Search mode requests page 1 and clears the list
	 * before the response arrives. When neither request is sent, the refresh animation is stopped
	 * here.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		mListView.onLoad();
		if(isColumn && initColumnData(url)){
			isFirst = true;
		}else if(!isColumn && initSearchData(page)){
			horizontalList.clear();
			isFirst = true;
		}else{
			// adapter可能为空，则刷新动画使其刷新完成
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	/**
	 * Drag-to-load is switched off while a request is pending, and the callback's loadNextPage or
	 * onFailure sets it again. When no request could be sent, loading is re-enabled so the user
	 * can retry.
	 */
	@Override
	public void onLoadMore() {
		if(isColumn && initColumnData(nurl)){
			mListView.setEnableDragLoadMore(false);
		}else if(!isColumn && initSearchData(page)){
			mListView.setEnableDragLoadMore(false);
			L.v(TAG, "onLoadMore", "-page:-" + page);
		}else{
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}
	}
	
	/**
	 * Drops view references and sets destory so pending callbacks do nothing. mListView, adapter
	 * and horizontalList are kept, so initView and onStart reuse them on the next view.
	 */
	@Override
	public void onDestroyView() {
		
		L.v("GridModeFragment", "onDestroyView");
		
		mContentShown = false;
		mEmptyView = null;
		mProgressContainer = null;
		
		destory = true;
		
		if(mListView != null){
			mListView.removeAllViewsInLayout();
		}
		
		// With the serializer gone, isSerializerOK returns false until initData creates a new one.
		rstSerializer = null;
		
		if (mView != null) {
			mView.removeAllViewsInLayout();
			mView = null;
		}
		
		tagView = null;
		
		if (filmSearch != null) {
			filmSearch.removeAllViewsInLayout();
			filmSearch = null;
		}
		
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
}
