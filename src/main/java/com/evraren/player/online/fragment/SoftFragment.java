/*
 * Shows a pull-to-refresh list whose single row holds a grid of software items, which are loaded
 * page by page from a server URL. onStart calls onRefresh when no items are held. initSoftData
 * sends the request, and SoftCallBack passes a successful reply to updateSoft. updateSoft clears
 * the list on a first page, records the two hosts, appends the new items and turns load-more on or
 * off. The progress and list views are swapped through setContentShown. Tapping a grid item queues
 * a download built from the recorded hosts.
 */
package com.evraren.player.online.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Callback;
import com.evraren.player.client.Request;
import com.evraren.player.client.SoftRst;
import com.evraren.player.entity.Download;
import com.evraren.player.entity.SoftInfo;
import com.evraren.player.online.adapter.SoftAdapter;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.ReGridView;
import com.evraren.player.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class SoftFragment extends BaseFragment implements XListView.IXListViewListener {
	private static final String TAG = "SoftFragment";
	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;
	private View mView;
	private XListView mListView;
	private SoftAdapter adapter;
	/**
	 * Default first-page URL, replaced in onActivityCreated by a non-empty "url" argument.
	 */
	private String url = "[host]/player/soft?page=1";
	/**
	 * Next-page URL taken from the last reply that reported more pages; onLoadMore requests it.
	 */
	private String nurl;
	/**
	 * shost is the base for item images and host is the base for download links, as onItemClick
	 * combines them.
	 */
	private String shost,host;
	private List<SoftInfo> softList = new ArrayList<SoftInfo>();
	/**
	 * While true, the next successful reply replaces softList and the hosts instead of appending
	 * to them.
	 */
	private boolean isFirst = true;
	/**
	 * Tracks whether the list or the progress view is showing, so setContentShown only touches the
	 * views when the state really changes.
	 */
	private boolean mContentShown;
	private View mProgressContainer;
	private View mEmptyView;
	
	/**
	 * Looks up the progress and empty views once and returns early after that. It throws if the
	 * view is not created yet or the layout has no R.id.progress. It marks content as shown, so
	 * the first setContentShown(false) does switch to the progress view.
	 */
	private void ensureContent() {
		if (mListView != null && mProgressContainer != null)
			return;
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mProgressContainer = root.findViewById(R.id.progress);
        if (mProgressContainer == null) {
            throw new RuntimeException(
                    "Your content must have a ViewGroup whose id attribute is "
                    + "'R.id.progress_container'");
        }
        mEmptyView = root.findViewById(R.id.empty);
        if (mEmptyView != null) {
        	mEmptyView.setVisibility(View.GONE);
        }
        mContentShown = true;
    }

    /**
     * Throws IllegalStateException if initView has not yet assigned mListView.
     */
    public void setContentEmpty(boolean isEmpty) {
        ensureContent();
        if (mListView != null) {
        	if (isEmpty) {
        		mEmptyView.setVisibility(View.VISIBLE);
        		mListView.setVisibility(View.GONE);
        	}else {
        		mEmptyView.setVisibility(View.GONE);
        		mListView.setVisibility(View.VISIBLE);
			}
		}else {
			throw new IllegalStateException("List view must be initialized before");
		}
    }
    
    private void setContentShown(boolean shown) {
        ensureContent();
        // Example: on the first onStart, ensureContent leaves mContentShown true, so
        // setContentShown(false) hides the list and shows the progress view.
        if (mContentShown != shown) {
            mContentShown = shown;
            if (shown) {
                mProgressContainer.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }else {
                mProgressContainer.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }
    
    public static SoftFragment newInstance(String url) {
    	SoftFragment fragment = new SoftFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }
    
    public String getShownUrl() {
        return getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	L.v(TAG, "---- onCreateView ----");
    	mView = inflater.inflate(R.layout.fragment_soft, container, false);
    	return mView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	L.v(TAG, "---- onActivityCreated ----");
    	// The default url is kept when the argument is missing or empty.
    	if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("url"))) {
    		url = getShownUrl();
    	}
    	initView();
    }
    
    @Override
	public void onStart() {
		super.onStart();
		L.v(TAG, "---- onStart ----");
		// Loads only when no items are held, so coming back to a started fragment keeps its data.
		if (softList.isEmpty()) {
			isFirst = true;
			setContentShown(false);
			this.onRefresh();
		}
	}
    
    /**
     * Returns false without sending a request when there is no activity or no network. In that
     * case the progress view is hidden, so the list shows again.
     */
    private boolean initSoftData(String url) {
    	boolean isOk = true;
    	L.v(TAG, "SoftCallBack", "initData()");
		if (getActivity() != null && FoneUtil.isNetOkWithToast(getActivity())) {
	    	// 网络处理
	    	Request.getInstance().soft(FoneUtil.onlineUrl(url), new SoftCallBack());
	    	L.v(TAG, "initColumnData", FoneUtil.onlineUrl(url));
		}else {
			setContentShown(true);
			isOk = false;
		}
		return isOk;
    }
    
	private void initView() {
		// mListView must be set here, because onStart uses it right after onActivityCreated.
		mListView = (XListView) mView.findViewById(R.soft.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEnableDragLoadMore(false);
		mListView.setXListViewListener(this);
		// This outer adapter always reports one row, and that row hosts the grid.
		mListView.setAdapter(new newsAdapter());
	}

	
	
	private class SoftCallBack implements Callback<SoftRst> {
		
		@Override
		public void onSuccess(SoftRst rst) {
			// Replies that arrive after onDestroyView are dropped, because mListView is null by
			// then.
			if (destory) {
				return;
			}
			mListView.stopRefresh();
			mListView.stopLoadMore();
			updateSoft(rst);
			setContentShown(true);
		}
		@Override
		public void onFailure(com.evraren.player.client.Error error) {
			if (destory) {
				return;
			}
			// 连接服务器失败
			mListView.stopRefresh();
			mListView.stopLoadMore();
			L.v(TAG, "SoftCallBack", "-onFailure-" + error.toString());
			setContentShown(true);
		}
	}

	private void updateSoft(SoftRst rst) {
		L.v(TAG, "SoftCallBack", "-onSuccess-" + rst.result);
		if (getActivity() != null) {
			// Only a result of 0 is treated as data. Any other value turns load-more off but keeps
			// pull-to-refresh on.
			if (rst.result == 0) {
				// Only a first page resets the list and records the hosts; later pages are
				// appended.
				if (isFirst) {
					softList.clear();
					getServerData(rst);
				}
				frashColumnListView(rst);
				loadNextPage(rst);
				isFirst = false;
			} else {
				mListView.setPullLoadEnable(false);
				mListView.setEnableDragLoadMore(false);
				mListView.setPullRefreshEnable(true);
			}
		}
	}

	private void getServerData(SoftRst rst) {
		// 服务host
		if (rst.shost != null) {
			shost = rst.shost;
			L.v(TAG, "initServerInfo", "-shost-" + shost);
		}
		if (rst.host != null) {
			host = rst.host;
			L.v(TAG, "initServerInfo", "-host-" + host);
		}
	}

	/**
	 * Appends every item to softList. A missing or empty item list leaves both softList and the
	 * grid unchanged.
	 */
	private void frashColumnListView(SoftRst rst) {
		// 刷新
		if (rst.col != null && rst.col.cnts != null && rst.col.cnts.cntList != null && !rst.col.cnts.cntList.isEmpty()) {
			for (SoftRst.Cnt cnt : rst.col.cnts.cntList) {
				SoftInfo info = new SoftInfo();
				info.name = cnt.name;
				info.pic1 = cnt.pic1;
				info.url = cnt.url;
				softList.add(info);
			}
			// The adapter exists only once the grid row has been built by newsAdapter.getView.
			if (adapter != null) {
				adapter.initData(shost, softList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void loadNextPage(SoftRst rst) {
		// Example: m=3 with p=1 and a non-null nurl stores nurl and enables load-more, while m=1
		// with p=1 disables it.
		if (rst.col != null && rst.col.rp != null && rst.col.rp.m > rst.col.rp.p && rst.col.rp.nurl != null) {
			nurl = rst.col.rp.nurl;
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}else {
			mListView.setEnableDragLoadMore(false);
			mListView.setPullLoadEnable(false);
		}
	}

	@Override
	public void onRefresh() {
		// When the request cannot be sent, the header and footer are stopped at once, because no
		// callback will come.
		mListView.onLoad();
		if (initSoftData(url)) {
			// Setting isFirst makes the reply replace the current list instead of adding to it.
			isFirst = true;
		}else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onLoadMore() {
		// After sending, drag load-more stays off until loadNextPage decides from the reply. If
		// nothing was sent, it is turned back on so the user can retry.
		if (initSoftData(nurl)) {
			mListView.setEnableDragLoadMore(false);
		}else {
			mListView.setEnableDragLoadMore(true);
			mListView.setPullLoadEnable(true);
		}
	}
	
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
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_soft, null);
				vHolder = new ViewHolder();
				vHolder.grid = (ReGridView) convertView.findViewById(R.soft.gridview);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// Each call builds a new SoftAdapter and stores it in the adapter field, which
			// frashColumnListView and onItemClick then use.
			adapter = new SoftAdapter(getActivity(), shost, softList);
			vHolder.grid.setAdapter(adapter);
			vHolder.grid.setOnItemClickListener(new SoftItemClicker());
			return convertView;
		}
	}
	
	static class ViewHolder{
		ReGridView grid;
	}
	
	private class SoftItemClicker implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (FoneUtil.isNetOkWithToast(getActivity())) {
				SoftInfo info = (SoftInfo) adapter.getItem(position);
				// The item's url must be non-empty and longer than 7 characters; otherwise the tap
				// does nothing.
				if (!TextUtils.isEmpty(info.url) && info.url.length() > 7) {
					// The download link joins host with the item url and appends the cipher from
					// Request.
					String softurl = FoneUtil.getAbsoluteUrl(host, "", info.url) + "&cipher=" + Request.getInstance().getCipher();
					// Unlike the download link, the image URL is built from shost.
					String softImageUrl = FoneUtil.getAbsoluteUrl("", shost, info.pic1);
					Download download = new Download();
					download.setDownloadIsShowRunningNotification(true);
					download.setDownloadUrl(softurl);
					download.setDownloadImageUrl(softImageUrl);
					download.setDownloadFileName(info.name);
					download.setDownloadNotification(getActivity());
					download.setDownloadIsInstall(true);
					download.setDownloadIsErrorToast(true);
					download.setDownloadIsLimitSpeed(false);
					download.setDownloadType(2);
					int result = StorageModule.getInstance().addFileDownload(download);
					// A result of 1 means the download started and -1 means it is already queued.
					// Any other result shows no toast.
					switch (result) {
					case 1:
						FoneUtil.showToast(getActivity(), "已经开始下载" + info.name + "应用");
						break;
					case -1:
						FoneUtil.showToast(getActivity(), "该任务已经在下载队列");
						break;
					}
				}

			}

		}

	}
	
	@Override
	public void onDestroyView() {
		mContentShown = false;
		mEmptyView = null;
		mProgressContainer = null;
		// Setting destory makes SoftCallBack ignore any replies still pending.
		destory = true;
		if (mListView != null) {
			mListView.removeAllViewsInLayout();
		}
		// Clearing mListView and mProgressContainer makes ensureContent look the views up again if
		// a new view is created.
		mListView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("SoftFragment---- onDestroy ----");
	}
	
}
