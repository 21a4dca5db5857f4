/*
 * Displays a subject page: a header with a poster image and a collapsible description, above a
 * paged list of entries loaded from the server, with pull-to-refresh, load-more, tap-to-open and
 * an optional share button. Loading starts in onCreate, which posts UPDATESERVER to mHandler; that
 * calls onRefresh, then initSubjectData sends the request, and SubjectCallBack hands the result to
 * updateSubject. The isFirst flag decides whether a response resets the header, server hosts and
 * list, or only appends a further page. subjectList is the same list the adapter shows, and the
 * host, shost and picurl fields read from the first page are reused later for redirects and
 * sharing.
 */
package com.evraren.player.online.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.activity.main.SplashActivity;
import com.evraren.player.client.Configure;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.entity.SubjectInfo;
import com.evraren.player.online.adapter.SubjectAdapter;
import com.evraren.player.sns.ISNSShareManager;
import com.evraren.player.sns.bean.SNSUserInfo;
import com.evraren.player.sns.bean.ShareInfo;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;
import com.evraren.player.view.SelectSharePopwindow;
import com.evraren.player.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SubjectActivity extends BaseActivity implements XListView.IXListViewListener {
	
	private static final String TAG = "SubjectActivity";
	/**
	 * Number of description lines shown while collapsed; longer text gets the more tag and can be
	 * expanded.
	 */
	private static final int minline = 3;
	private static final int SUCCESS = 0;
	
	/** UI **/
	private Button mLeftBt;
	private Button mRightBt;
	private TextView mTitleTv;
	private View titleView;
	private XListView mListView;
	private View headerView;
	private ImageView posterPic;
	private ImageView moreTag;
	private TextView memo;
	private TextView guide;
	private View mEmptyView;
	private View mProgressContainer;
	/**
	 * True while the list is visible and the progress view hidden; setContentShown only changes
	 * views when the requested state differs from this.
	 */
	private boolean mContentShown;
	
	private SubjectAdapter adapter; 
	DisplayImageOptions options;

    /*** 分享 ***/
	private SelectSharePopwindow mSelectSharePopwindow;
	private MyShareStateListener mShareStateListener;
	
	/** Data **/
	private String url;
	private String weibourl;
	private String name;
	private String picurl;
	private String nurl;
	private String host;
	private String shost;
	private String clid;
	/**
	 * Measured line count of the description, set by the posted runnables once the TextView has
	 * laid out its text; the expand and collapse toggle compares it with minline.
	 */
	private int lineCount = 3;
	private boolean isTextShow = false;
	/**
	 * Set from the "notice" extra; finish uses it to decide whether to launch SplashActivity.
	 */
	private boolean isFromNotication = false;
	
	/**
	 * Shared with the adapter, so clearing or appending here changes what the list shows once
	 * notifyDataSetChanged is called.
	 */
	private List<SubjectInfo> subjectList = new ArrayList<SubjectInfo>();
	/**
	 * True when the next response must reset the page (clear the list, read hosts, fill the
	 * header); false when it is a later page to append.
	 */
	private boolean isFirst = true;
	
	/**
	 * Looks up the progress view only while it or the list is still null, and treats the content
	 * as shown at that point. For example, the first call from initView finds the view and sets
	 * mContentShown to true, so setContentShown(false) then really hides the list.
	 */
	private void ensureContent() {
		if (mListView == null || mProgressContainer == null) {
			mProgressContainer = findViewById(R.id.progress);
			if (mProgressContainer == null) {
				throw new RuntimeException("Your content must have a ViewGroup whose id attribute is 'R.id.progress_container'");
			}

			mContentShown = true;
		}
	}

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
		setContentView(R.layout.activity_subject);
		getIntentData();
		initView();
		// A null id from the URL is replaced by an empty string before it is logged.
		String _clid = FoneUtil.getCLIdByUrl(url);
		if (_clid==null){
			_clid = "";
		}
		Reporter.logH5Enter("",_clid, 36);
		Reporter.logH5Exit();
		// Starts the first load through the handler instead of calling onRefresh directly; the
		// handler also forces isFirst to true.
		mHandler.sendEmptyMessage(UPDATESERVER);
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		name = intent.getStringExtra("name");
		weibourl = intent.getStringExtra("weibo");
		isFromNotication = intent.getBooleanExtra("notice", false);
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_720_340)
		.showImageForEmptyUri(R.drawable.default_720_340)
		.showImageOnFail(R.drawable.default_720_340)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true).build();
		
		// Default poster image for loading, empty-URI and failure cases, with memory and disk
		// caching.
		titleView = findViewById(R.subject.common_title);
		mLeftBt = (Button)findViewById(R.id.common_title_left_bt);
		mRightBt = (Button)findViewById(R.id.common_title_right_bt);
		mTitleTv = (TextView)findViewById(R.id.common_left_title_tv);
		mListView = (XListView)findViewById(R.subject.list);
		headerView = LayoutInflater.from(this).inflate(R.layout.view_subject_header, null, false);
		posterPic = (ImageView)headerView.findViewById(R.subject.pic);
		moreTag = (ImageView)headerView.findViewById(R.subject.more_tag);
		moreTag.setVisibility(View.INVISIBLE);
		memo = (TextView)headerView.findViewById(R.subject.memo);
		guide = (TextView)headerView.findViewById(R.subject.guide);
		
		memo.setOnClickListener(new TextClicker());
		mLeftBt.setOnClickListener(new BtnOnClicker());
		mRightBt.setOnClickListener(new BtnOnClicker());
		// The share button is shown only when a share URL was passed in the intent.
		if( TextUtils.isEmpty(weibourl)){
			mRightBt.setVisibility(View.INVISIBLE);
		}else{
			mRightBt.setVisibility(View.VISIBLE);
			mRightBt.setText("分享");
		}
		

		mTitleTv.setVisibility(View.VISIBLE);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		// The header is added as non-selectable, so tapping it starts no item click.
		mListView.addHeaderView(headerView, null, false);
		// shost is still null here; frashColumnListView passes the server value to the adapter
		// once it arrives.
		adapter = new SubjectAdapter(this,shost,subjectList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new SubjectItemClicker());
		setContentShown(false);
	}
	
    /**
     * Returns true only when a request was actually sent. It returns false if the network check
     * fails (which shows a toast), or if url is empty or 14 characters or fewer. The length check
     * is on url even when path is nurl.
     */
    private boolean initSubjectData(String path) {
    	boolean ret = false;
    	if (!FoneUtil.isNetOkWithToast(SubjectActivity.this)) {
    		return ret;
    	} else if(!TextUtils.isEmpty(url) && url.length() > 14) {
			Request.getInstance().specllist(FoneUtil.onlineUrl(path), new SubjectCallBack());
	    	ret = true;
			L.v(TAG, "initColumnData", FoneUtil.onlineUrl(path));
    	}
		return ret;
	}
	
	private void updateSubject(SpecllistRst t){
		L.v(TAG, "HorizontalCallBack", "-onSuccess-" + t.result);
		headerView.setVisibility(View.VISIBLE); 
		if (t.result == 0) { 
			// Only the first page resets the list and fills the header; later pages skip straight
			// to appending.
			if (isFirst) {
				subjectList.clear();
				adapter.notifyDataSetChanged();
				getServerData(t); 
				guide.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(t.memo)) {
					// Tabs are removed and the text trimmed, then full-width spaces are prepended
					// to indent the first line.
					memo.setText("　　　　" + t.memo.replace("\t", "").trim());
					// getLineCount is only valid after layout, so the measuring runs in a posted
					// runnable. Text longer than minline is clipped to three lines and the more
					// tag is shown. Shorter text is fixed at its own line count.
					memo.post(new Runnable() {
						@Override
						public void run() {
							lineCount = memo.getLineCount();
                            if(lineCount>minline){
                            	moreTag.setVisibility(View.VISIBLE);
                            	memo.setLines(minline);
                            }else{
                            	memo.setLines(lineCount);
                            }
							L.v(TAG, "TextView Line"+memo.getLineCount());
						}
					});
				}
				if (t.pic != null) {
					// The poster URL is built from shost, which getServerData has just set, and is
					// kept in picurl for the share image.
					picurl = FoneUtil.getAbsoluteUrl("",shost,t.pic);
					ImageLoader.getInstance().displayImage(picurl,posterPic,options);
				}
		    }
			// Runs for every successful page. After the first page, isFirst is cleared so the next
			// response appends.
			frashColumnListView(t);
			loadNextPage(t);
			isFirst = false;
		} else {
			// An error result turns load-more off and leaves pull-to-refresh enabled.
			mListView.setPullLoadEnable(false);
			mListView.setEnableDragLoadMore(false);
			mListView.setPullRefreshEnable(true);
		}
	}
	
	/**
	 * Fields that are null in the response keep their previous values.
	 */
	private void getServerData(SpecllistRst t){
		if (t.shost != null) {
			shost = t.shost;
			L.v(TAG, "initServerInfo", "-shost-" + shost);
		}
		if (t.host != null) {
			host = t.host;
			L.v(TAG, "initServerInfo", "-host-" + host);
		}
		if (t.label!= null && t.label.clid != null) {
			clid = t.label.clid;
			L.v(TAG, "initServerInfo", "-clid-" + clid);
		}
		if (t.desc != null) {
			mTitleTv.setText(t.desc);
			L.v(TAG, "initServerInfo", "-desc-" + t.desc);
		}
	}
	
	private void frashColumnListView(SpecllistRst t){
		// Each entry's url is copied into url, vgurl and xyzplayurl. The adapter is refreshed only
		// when the page has at least one entry.
		if(t.cnts != null && t.cnts.cntList!=null && !t.cnts.cntList.isEmpty()){
			for(SpecllistRst.Cnt cnt:t.cnts.cntList){
				SubjectInfo item = new SubjectInfo();
				item.name = cnt.name;
				item.utp = cnt.utp;
				item.url = cnt.url;
				item.dfnt = cnt.dfnt;
				item.vgurl = cnt.url;
				item.xyzplayurl = cnt.url;
				item.btnply = cnt.btnply;
				item.weibourl = cnt.weibourl;
				item.pic1 = cnt.pic1; 
				item.pic2 = cnt.pic2;
				item.ourl = cnt.ourl;
				item.quality = cnt.quality;
				item.updatedetail = cnt.updatedetail;
				item.desc = cnt.desc;
				subjectList.add(item);
			}
			adapter.initData(shost,subjectList);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void loadNextPage(SpecllistRst t){
		// Load-more is enabled only when rp.m equals 1 and a next-page URL is present; otherwise
		// both load-more switches are turned off.
		if(t.rp != null && t.rp.m == 1 && t.rp.nurl != null) {
			nurl = t.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		} else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}
	
	/**
	 * Re-measures the description after layout and sends SHOWMORETEXT, so the toggle runs on the
	 * handler with a fresh line count.
	 */
	private void getTextLine(){
		memo.post(new Runnable() {
			@Override
			public void run() {
				lineCount = memo.getLineCount();
				Message message = mHandler.obtainMessage();
				message.what = SHOWMORETEXT;
				mHandler.sendMessage(message);
				L.v(TAG, "onCreate", "---TextView Line---"+memo.getLineCount());
				
			}
		});
	}
	
	/**
	 * Combines the page-wide host and shost with the tapped entry's fields. The entry url fills
	 * all three URL fields, and pic2 is used as the picture.
	 */
	private RedirectInfo getRedirectInfo(SubjectInfo item){
		RedirectInfo redirectInfo = new RedirectInfo();
		redirectInfo.host = host;
		redirectInfo.shost = shost;
		redirectInfo.utp = item.utp;
		redirectInfo.weibourl = item.weibourl;
		redirectInfo.url = item.url;
		redirectInfo.vgurl = item.url;
		redirectInfo.xyzplayurl = item.url;
		redirectInfo.dnfs = item.dfnt;
		redirectInfo.name = item.name;
		redirectInfo.ourl = item.ourl;
		redirectInfo.btnply = item.btnply;
		redirectInfo.pic = item.pic2;
		return redirectInfo;
	}
	
	private class TextClicker implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			L.v(TAG, "TextClicker", "---TextView Line---"+memo.getLineCount());
			if(!TextUtils.isEmpty(memo.getText().toString())){
				L.v(TAG, "textview","-- star --");
				getTextLine();
			}
		}
	}
	
	private class SubjectCallBack implements com.evraren.player.client.Callback<SpecllistRst>{

		@Override
		public void onSuccess(SpecllistRst t) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			setContentShown(true);
			updateSubject(t);
		}

		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "SubjectCallBack", "-onFailure-" + error.toString());
			// On failure the list is shown as it was, possibly empty, and the load-more state is
			// left unchanged.
			setContentShown(true);
		}
		
	}
	
    private class SubjectItemClicker implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps do nothing while the network is down.
			if (FoneUtil.isNetOk(SubjectActivity.this)) {
				HeaderViewListAdapter hdAdapter = (HeaderViewListAdapter)mListView.getAdapter();
				// The list adapter wraps SubjectAdapter because a header was added, so the item is
				// read from the wrapped adapter by row id rather than by position, which also
				// counts the header row.
				SubjectInfo item = (SubjectInfo)hdAdapter.getWrappedAdapter().getItem((int)id);
				if(item != null){
					L.v(TAG, "CommonItemClicker",item.name);
					Activity2poster.startActivity(SubjectActivity.this, getRedirectInfo(item));
				}
			}
		}
    }

    private class BtnOnClicker implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.common_title_left_bt:
				finish();
				break;
			case R.id.common_title_right_bt:
				showSharePopWindow();
				break;
			}
		}
    }

    /**
     * 显示分享窗口
     */
    private void showSharePopWindow() {

	    // The title is the intent's name. The video link resolves weibourl against
	    // Configure.getEndPoint(), and the image is the poster URL, null if no poster arrived yet.
	    ShareInfo shareInfo = new ShareInfo(5);
		String share_word_prefix = getResources().getString(R.string.select_share_word_prefix);
		String share_link_address = getResources().getString(R.string.select_share_link_address);
		shareInfo.title = name;
		shareInfo.titleUrl = share_link_address;
		shareInfo.text = share_word_prefix+name;
 		shareInfo.videoUrl = FoneUtil.getAbsoluteUrl(Configure.getEndPoint(),null,weibourl);
		shareInfo.imageUrl =picurl;

		shareInfo.site = "100tv";
		shareInfo.siteUrl = share_link_address;

	// The listener and the popup are created on first use and reused after that.
	if(mShareStateListener == null){
		mShareStateListener = new MyShareStateListener();
	}

	if(mSelectSharePopwindow == null){

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// Popup height is the screen height minus the title bar and status bar. For example, 1920
		// minus 144 minus 72 gives 1704 pixels.
		int contentViewTop = ScreenUtil.getScreenHeightPix(this) - titleView.getHeight() - statusBarHeight;
		mSelectSharePopwindow = new SelectSharePopwindow(this,contentViewTop,ScreenUtil.getScreenWidthPix(this), mShareStateListener);
	}

	mSelectSharePopwindow.show(titleView, shareInfo);
}
	
	private class MyShareStateListener implements ISNSShareManager.ShareStateListener{

		@Override
		public void shareAction(int action, String info) {
			// Each share state is only logged.
			switch (action) {
			case SHARING:
				L.v(TAG, "shareAction", "SHARING");
				break;
			case SHARE_SUCCESS:
				L.v(TAG, "shareAction", "SHARE_SUCCESS");
				break;
			case SHARE_CANCEL:
				L.v(TAG, "shareAction", "SHARE_CANCEL");
				break;
			case SHARE_FAILED:
				L.v(TAG, "shareAction", "SHARE_FAILED");
				break;
			}
		}

		@Override
		public void onUserInfoComplete(SNSUserInfo info) {
			
		}
	}
	
	private final int UPDATESERVER = 1;
	private final int SHOWMORETEXT = 10;
	/**
	 * Created as a field during activity construction on the main thread, so messages are handled
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
        	super.handleMessage(msg);
        	switch(msg.what){
        	case UPDATESERVER:
        		isFirst = true;
        		onRefresh();
        		break;
        	case SHOWMORETEXT:
        		L.v(TAG, "textview","-- end --");
        		// The toggle does nothing for text of minline lines or fewer. Otherwise each tap
        		// switches between the full line count and minline, swapping the arrow drawable to
        		// match.
        		if(lineCount > minline){
        			if(!isTextShow){
        				moreTag.setBackgroundResource(R.drawable.home_title_arrows);
        				memo.setLines(lineCount);
        				isTextShow = true;
        			}else{
        				moreTag.setBackgroundResource(R.drawable.home_title_arrows_click);
        				memo.setLines(minline);
        				isTextShow = false;
        			}
        		}
        		break;
        	}
        };
    };
	
	@Override
	public void onRefresh() {
		mListView.onLoad();
		// When no request could be sent, the refresh and load-more indicators are stopped here
		// because no callback will arrive.
		if(initSubjectData(url)){
			isFirst = true;
		}else{
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onLoadMore() {
		// If the request could not be sent, load-more is switched back on so the user can try
		// again.
		if(initSubjectData(nurl)){
    		isFirst = false;
		} else {
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}
	}
	@Override
	public void finish() {

    	// When the page was opened from a notification and at most one activity is in the queue,
    	// SplashActivity is started before finishing, so closing this page does not leave the app
    	// with nothing open.
    	if(isFromNotication && ActivityQueue.getSize() <=1){
    	    Intent i = new Intent(this,SplashActivity.class);
			startActivity(i);
		}

		super.finish();
	}
}
