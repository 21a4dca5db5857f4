/*
 * Shows a ranked subject list loaded from the address passed in the launching intent, split
 * between a pull-to-refresh list and a grid placed in the list footer. onCreate reads the intent,
 * builds the views, then iniData sends the request; the first load and every pull-to-refresh both
 * deliver their response through LeaderboardCallBack into fillData. fillData stores the server
 * hosts, fills the header text and image, and rebuilds the shared subjectList that both adapters
 * and both click listeners read. List taps open entries 0 to 3 and grid taps open entries from 4
 * on, each through a RedirectInfo built from the stored hosts.
 */
package com.evraren.player.online.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.BaseActivity;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.SpecllistRst;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.entity.SubjectInfo;
import com.evraren.player.online.adapter.LeaderboardAdapter;
import com.evraren.player.online.adapter.LeaderboardGridAdapter;
import com.evraren.player.util.Activity2poster;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private static final String TAG = "LeaderboardActivity";
    private Button mLeftBt;
    private Button mRightBt;
    private TextView mTitleTv;
    private ColorBallProgressView waittingProgress;
    private LinearLayout waittingll;
    private XListView mListView;
    private ImageView posterPic;
    private TextView memo;
    private TextView guide;
    private GridView mGridView;
    private LeaderboardAdapter mListAdapter;
    private LeaderboardGridAdapter mGridAdapter;
    
    private View headerView;
    private View footerView;
    
    private String url;//专题内容的原始地址字符串
    private String title;
    /**
     * shost and host start null and are set only by getServerData from a successful response; the
     * adapters and getRedirectInfo read them after that.
     */
    private String shost;
    private String host;
    private String clid;
    /**
     * Shared by both adapters; frashColumnListView clears and refills this same instance, so the
     * list object passed to the adapters is never replaced.
     */
    private List<SubjectInfo> subjectList =new ArrayList<SubjectInfo>()	;
    
    
    private DisplayImageOptions options;
   

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        // Intent data must be read before iniView, which uses title, and before iniData, which
        // uses url.
        getIntentData();
        iniView();
        iniData();
    }
    private void getIntentData() {
    	Intent intent=getIntent();
    	url=intent.getStringExtra("url");
    	title=intent.getStringExtra("name");
	}
	private void iniView() {
		mLeftBt = (Button) findViewById(R.id.common_title_left_bt);
        mRightBt = (Button) findViewById(R.id.common_title_right_bt);
        mTitleTv = (TextView) findViewById(R.id.common_left_title_tv);
        mRightBt.setVisibility(View.GONE);
        mLeftBt.setOnClickListener(this);

        if(!TextUtils.isEmpty(title)){
        	mTitleTv.setText(title);
        }
        // Pull-to-refresh is the only gesture enabled here, which is why onLoadMore is left empty.
        mListView=(XListView) findViewById(R.leaderboard.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		
		 headerView = LayoutInflater.from(this).inflate(R.layout.view_leaderboard_header,null,false);
		 posterPic=(ImageView) headerView.findViewById(R.leaderboard.pic);
		 memo=(TextView) headerView.findViewById(R.leaderboard.memo);
		 guide=(TextView) headerView.findViewById(R.leaderboard.guide);
		// Header holding the poster image, memo and guide text; the false argument makes it not
		// selectable.
		mListView.addHeaderView(headerView,null,false);
    	
    	 footerView = LayoutInflater.from(this).inflate(R.layout.view_leaderboard_footer,null,false);
    	 mGridView=(GridView) footerView.findViewById(R.leaderboard.grid);
    	 // shost is still null at this point; fillData passes the server value through initData
    	 // once a response arrives.
    	 mGridAdapter=new LeaderboardGridAdapter(mContext, shost, subjectList);
    	 mGridView.setAdapter(mGridAdapter);
    	
    	mListView.addFooterView(footerView);
    	mListAdapter=new LeaderboardAdapter(mContext,shost,subjectList);
    	mListView.setAdapter(mListAdapter, true);
    	
        mListView.setOnItemClickListener(new ListItemOnClickListener());
    	mGridView.setOnItemClickListener(new GridItemOnClickListener());
    	
    	waittingProgress=(ColorBallProgressView) findViewById(R.id.leaderboard_progress);
		waittingll=(LinearLayout) findViewById(R.id.leaderboard_waitting_ll);
		waittingll.setOnClickListener(this);
		
	}
	
	private void iniData() {
		options=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_720_340)
				.showImageForEmptyUri(R.drawable.default_720_340).showImageOnFail(R.drawable.default_720_340)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		// Without network, or with a url that is empty or 14 characters or shorter, no request is
		// sent and the waiting overlay is not shown.
		if (!FoneUtil.isNetOkWithToast(this) || TextUtils.isEmpty(url)||url.length()<=14) {
            return;
        }
    	showWaitting(true);
		Request.getInstance().specllist(FoneUtil.onlineUrl(url), new LeaderboardCallBack());
		L.v(TAG, "iniData", FoneUtil.onlineUrl(url));
	}
	/**
	 * Serves both the initial load and pull-to-refresh. Success goes to fillData; failure ends the
	 * list's refresh state, hides the overlay and picks the toast by whether the error was a
	 * network error.
	 */
	private class LeaderboardCallBack implements Callback<SpecllistRst> {
        @Override
        public void onSuccess(SpecllistRst t) {
            L.v(TAG, "SubjectCallBack", "-onSuccess-  result : " + t.result);
            fillData(t);
        }

        @Override
        public void onFailure(com.evraren.player.client.Error error) {
            L.v(TAG, "SubjectCallBack", "-onFailure-" + error.toString());
            mListView.stopRefresh();
            mListView.stopLoadMore();
            showWaitting(false);
            if (error.isNetworkError()) {
                FoneUtil.showToast(mContext, "网络超时，请稍后重试");
            } else {
                FoneUtil.showToast(mContext, "数据获取失败，请稍后重试");
            }
        }
    }

	/**
	 * A non-zero result only ends the refresh and hides the overlay, leaving the current header
	 * and list untouched; result 0 applies the whole response.
	 */
	private void fillData(SpecllistRst t) {
		if(t.result!=0){
			mListView.stopRefresh();
			mListView.stopLoadMore();
			showWaitting(false);
		}else{
			title=t.desc;
			mTitleTv.setText(t.desc);
			mTitleTv.setVisibility(View.VISIBLE);
			
			headerView.setVisibility(View.VISIBLE);
			// Must run before the image URL and adapter updates below, since both use the shost it
			// stores.
			getServerData(t);
	        if (!TextUtils.isEmpty(t.memo)) {
	        	// Tabs are stripped and four ideographic spaces are prepended as a first-line
	        	// indent.
	        	memo.setText("　　　　"+t.memo.replace("\t", "").trim());
			}
	        if (t.pic!=null) {
	        	System.out.println(FoneUtil.getAbsoluteUrl("", shost, t.pic)+"****");
	        	// The poster path is resolved against shost into an absolute URL; the options show
	        	// the same default drawable while loading, for an empty URI and on failure.
	        	ImageLoader.getInstance().displayImage(FoneUtil.getAbsoluteUrl("", shost, t.pic), posterPic, options);	
			}
	        
	        // If the response has no entries, the previous subjectList is kept as it was.
	        frashColumnListView(t);
	        mListAdapter.initData(shost, subjectList);
	        
	        footerView.setVisibility(View.VISIBLE);
	        mGridAdapter.initData(shost,subjectList);
       
	        mGridAdapter.notifyDataSetChanged();
	        mListAdapter.notifyDataSetChanged();
	        
	        mListView.stopRefresh();
	    	mListView.stopLoadMore();
	    	showWaitting(false);
		}
		
	}
	/**
	 * Rebuilds subjectList from the response's cntList. When there are entries, the old list is
	 * cleared and both adapters notified before refilling, and fillData notifies them again after
	 * the copy. Each entry copies cnt.url into url, vgurl and xyzplayurl alike.
	 */
	private void frashColumnListView(SpecllistRst t) {
		if (t.cnts==null||t.cnts.cntList==null||t.cnts.cntList.isEmpty()) {
			return;
		}
		if (subjectList.size()>0) {
			subjectList.clear();
			mListAdapter.initData(shost, subjectList);
			mGridAdapter.initData(shost,subjectList);
	        mGridAdapter.notifyDataSetChanged();
	        mListAdapter.notifyDataSetChanged();
		}
		for (SpecllistRst.Cnt cnt : t.cnts.cntList) {
			SubjectInfo info=new SubjectInfo();
			info.name=cnt.name;
			info.utp=cnt.utp;
			info.url=cnt.url;
			info.dfnt=cnt.dfnt;
			info.vgurl=cnt.url;
			info.xyzplayurl=cnt.url;
			info.btnply=cnt.btnply;
			info.weibourl=cnt.weibourl;
			info.pic1=cnt.pic1;
			info.pic2=cnt.pic2;
			info.ourl=cnt.ourl;
			info.quality=cnt.quality;
			info.updatedetail=cnt.updatedetail;
			info.desc=cnt.desc;
			info.showcount=cnt.showcount;
			subjectList.add(info);
		}
	}
	private class ListItemOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			L.v(TAG, "ListItemOnClickListener", "position : "+position);
			// The list's first two positions come before the data rows, so position 2 maps to
			// entry 0; only entries 0 to 3 open here, e.g. position 5 gives entry 3 while position
			// 6 gives 4 and is ignored.
			int entry=position-2;
			if (entry<0||entry>=4) {
				return;
			}
			if (entry>=subjectList.size()) {
				return;
			}
			L.v(TAG, "ListItemOnClickListener", subjectList.get(entry).name);
			Activity2poster.startActivity(LeaderboardActivity.this, getRedirectInfo(subjectList.get(entry)));
		}
	}
	/**
	 * 
	 * desc : 排行列表 点击事件.
	 */
	private class GridItemOnClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	L.v(TAG, "GridItemOnClickListener", "position : "+position);
        	// Grid positions continue after the four list entries: grid position 0 opens subject 4
        	// and position 2 opens subject 6, provided subjectList is that long.
        	int entry=position+4;
        	if (entry<=3) {
				return;
			}
        	if (entry>=subjectList.size()) {
				return;
			}
    		L.v(TAG, "ListItemOnClickListener", subjectList.get(entry).name);
    		Activity2poster.startActivity(LeaderboardActivity.this, getRedirectInfo(subjectList.get(entry)));
        }
    }
	/**
	 * Combines the hosts from the last response with one subject's fields; the subject url also
	 * fills vgurl and xyzplayurl, and pic2 becomes the picture.
	 */
	private RedirectInfo getRedirectInfo(SubjectInfo info) {
		RedirectInfo redirectInfo=new RedirectInfo();
		redirectInfo.host=host;
		redirectInfo.shost=shost;
		redirectInfo.utp=info.utp;
		redirectInfo.weibourl=info.weibourl;
		redirectInfo.url=info.url;
		redirectInfo.vgurl=info.url;
		redirectInfo.xyzplayurl=info.url;
		redirectInfo.dnfs=info.dfnt;
		redirectInfo.name=info.name;
		redirectInfo.ourl=info.ourl;
		redirectInfo.btnply=info.btnply;
		redirectInfo.pic=info.pic2;
		return redirectInfo;
	}
	/**
	 * 
	 * desc : 获取与服务器交互的一些信息.
	 * @param t
	 */
	private void getServerData(SpecllistRst t) {
		// Each value is replaced only when the response carries it, so a missing field keeps the
		// value from an earlier response.
		if (t.shost!= null) {
			shost = t.shost;
			L.v(TAG, "initServerInfo", "-shost-" + shost);
		} 
		if (t.host != null) {
			host = t.host;
			L.v(TAG, "initServerInfo", "-host-" + host);
		} 
		if (t.label != null) {
			if (t.label.clid!= null) {
				clid = t.label.clid;
				L.v(TAG, "initServerInfo", "-clid-" + clid);
			}
		}
		if (t.desc!= null) {
			mTitleTv.setText(t.desc);
			L.v(TAG, "initServerInfo", "-desc-" + t.desc);
		}
	}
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
	private void showWaitting(boolean show){
		if (show) {
			waittingll.setVisibility(View.VISIBLE);
			waittingProgress.setVisibility(View.VISIBLE);
		}else{
			waittingProgress.setVisibility(View.GONE);
			waittingll.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRefresh() {
		mListView.onLoad();
		// Same checks as iniData; when they fail, the refresh is ended here because no callback
		// will arrive to end it.
		if (!FoneUtil.isNetOkWithToast(LeaderboardActivity.this) || TextUtils.isEmpty(url)||url.length()<=14) {
			mListView.stopRefresh();
	    	mListView.stopLoadMore();
	    	showWaitting(false);
			return;
			
		}
		// Only the overlay container is made visible; the progress view keeps whatever visibility
		// showWaitting last gave it.
		waittingll.setVisibility(View.VISIBLE);
		Request.getInstance().specllist(FoneUtil.onlineUrl(url),new LeaderboardCallBack());
		L.v(TAG, "onRefresh", FoneUtil.onlineUrl(url));
		
	}
	@Override
	public void onLoadMore() {}
}
