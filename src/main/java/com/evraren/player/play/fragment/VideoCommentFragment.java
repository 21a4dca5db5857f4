/*
 * Shows a pageable comment list for one video, with a header that holds a text box and a submit
 * button. The two URLs travel in the arguments bundle from newInstances and go through
 * FoneUtil.handleUrl in onCreateView. The first page loads there when the network is up;
 * pull-to-refresh reloads it, and load-more follows the next-page address kept in comRst.
 * Submitting sends the Base64-encoded text and, on success, reloads the first page. Every callback
 * returns early once the destory flag is set, because onDestroy nulls the views those callbacks
 * would touch.
 */
package com.evraren.player.play.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evraren.player.R;
import com.evraren.player.activity.BaseFragment;
import com.evraren.player.client.Callback;
import com.evraren.player.client.CommentlistRst;
import com.evraren.player.client.CommentlistRst.Comment;
import com.evraren.player.client.Error;
import com.evraren.player.client.Reporter;
import com.evraren.player.client.Request;
import com.evraren.player.client.Rst;
import com.evraren.player.play.adapter.VideoCommentAdapter;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.view.ColorBallProgressView;
import com.evraren.player.widget.xlistview.XListView;
import com.evraren.player.widget.xlistview.XListView.IXListViewListener;

import java.util.Date;
import java.util.List;

/**
 * Lint's fragment-validity check is silenced; newInstances relies on the implicit no-argument
 * constructor.
 */
@SuppressLint("ValidFragment")
public class VideoCommentFragment extends BaseFragment implements OnClickListener {

	private static final String TAG = "VideoCommentFragment";
	private XListView listView;
	private View header;
	private VideoCommentAdapter adapter;
	private EditText etComment;
	private Button submitComment;
	/**
	 * Both URLs are filled from arguments in onCreateView, which overwrites anything the setters
	 * stored earlier.
	 */
	private String commentUrl;
	private String commentListUrl;
	/**
	 * Last successful page response; its rp.nurl holds the next page's address, so load-more needs
	 * a page loaded first.
	 */
	private CommentlistRst comRst;
	/**
	 * True while a submission is in flight; submit clicks are ignored until a callback clears it.
	 */
	private boolean commenting;
	private ColorBallProgressView commentLoading;
	private View contentView;
	/**
	 * The same list object the adapter holds, so later pages are appended to it in place.
	 */
	private List<Comment> comments;
	
	/**
	 * The URLs go into the arguments bundle, which the framework keeps when it recreates the
	 * fragment.
	 */
	public static final Fragment newInstances(String commentUrl,String commentListUrl){
		Fragment fragment = new VideoCommentFragment();
		Bundle arguments = new Bundle();
		arguments.putString("commentUrl", commentUrl);
		arguments.putString("commentListUrl", commentListUrl);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.video_comment, null);
		commentUrl = FoneUtil.handleUrl(getArguments().getString("commentUrl"));
		commentListUrl = FoneUtil.handleUrl(getArguments().getString("commentListUrl"));
		listView = (XListView) contentView .findViewById(R.id.video_comment_list);
		commentLoading = (ColorBallProgressView) contentView .findViewById(R.id.comment_loading);
		
		listView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				etComment.clearFocus();
				requestCommentList();
			}
			
			@Override
			public void onLoadMore() {
				etComment.clearFocus();
				requestMoreCommentList();
			}
		});
		
		
		header = inflater.inflate(R.layout.video_comment_list_header, null);
		etComment = (EditText) header.findViewById(R.id.video_comment_et);
		submitComment = (Button) header.findViewById(R.id.video_comment_bt);
		
		submitComment.setOnClickListener(this);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(header);
		adapter = new VideoCommentAdapter();
		listView.setAdapter(adapter);
		
		// Gaining focus acts as a gate. With no network, a toast is shown; with no logged-in user,
		// the login page opens. In either case focus is dropped at once, so the user cannot type.
		etComment.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(!FoneUtil.isNetOkWithToast(getActivity())){
						etComment.clearFocus();
						return;
					}
					if(!UserInfoManager.isLogin()){
						FoneUtil.toLoginPage(getActivity(),"7", null);
						etComment.clearFocus();
						return;
					}
				}
				
			}
		});
		
		// Without a network the first load is skipped; a later pull-to-refresh can still request
		// it.
		if(FoneUtil.isNetOk(getActivity())){
			commentLoading.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			requestCommentList();
		}
		return contentView;
	}
	
	private void requestCommentList(){
		Request.getInstance().commentlist(commentListUrl, new Callback<CommentlistRst>() {
			
			@Override
			public void onSuccess(CommentlistRst t) {
				if(destory){
					return;
				}
				commentLoading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.stopRefresh();
				listView.setRefreshTime(FoneUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
				// A null response only stops the refresh indicator. A non-zero result shows the
				// server's message when there is one.
				if(t != null){
					if(t.result == 0){
						comRst = t;
						comments = t.comments.commentList;
						adapter.setData(comments);
						// Load-more is enabled only when a next-page address exists and this page
						// held at least one comment. For example, a page of 20 comments with an
						// nurl enables it, and an empty page disables it.
						if(TextUtils.isEmpty(t.rp.nurl)||t.comments.commentList==null||t.comments.commentList.size() == 0){
							listView.setPullLoadEnable(false);
						}else{
							listView.setPullLoadEnable(true);
						}
					}else{
						if(t.error!=null && !TextUtils.isEmpty(t.error.errormsg) && getActivity() != null)
						Toast.makeText(getActivity(), t.error.errormsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(Error error) {
				if(destory){
					return;
				}
				commentLoading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.stopRefresh();
				L.v(TAG, "requestCommentList onFailure "+error.getReason());
			}
		});
	}
	
	private void requestMoreCommentList(){
		// Depends on comRst from an earlier successful load, because the next address comes from
		// that response.
		Request.getInstance().commentlist(FoneUtil.handleUrl(comRst.rp.nurl), new Callback<CommentlistRst>() {
			
			@Override
			public void onSuccess(CommentlistRst t) {
				if(destory){
					return;
				}
				
				listView.stopLoadMore();
				if(t!=null){
					if(t.result==0){
						comRst = t;
						// New comments are appended to the existing list, and setData passes the
						// same list back to trigger a redraw.
						if(t.comments.commentList!=null && t.comments.commentList.size()>0)
							comments.addAll(t.comments.commentList);
						adapter.setData(comments);
						if(TextUtils.isEmpty(t.rp.nurl)||t.comments.commentList==null||t.comments.commentList.size() == 0){
							listView.setPullLoadEnable(false);
						}else{
							listView.setPullLoadEnable(true);
						}
					}else if (t.error != null && !TextUtils.isEmpty(t.error.errormsg) && getActivity()!=null) {
						Toast.makeText(getActivity(), t.error.errormsg, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(Error error) {
				if(destory){
					return;
				}
				listView.stopLoadMore();
				L.v(TAG, "requestMoreCommentList onFailure "+error.getReason());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_comment_bt:
			// The event report runs on its own thread so the click handler does not wait for it.
			// It is sent on every press, even when the submission is then refused.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Reporter.logEvent(-1610612693);
				}
			}).start();
			
			// 跳转至登陆页面
			if(!commenting){
				// The checks run in order: already submitting, network, login, then non-blank
				// text. The comment is sent only when all of them pass.
				if(FoneUtil.isNetOkWithToast(getActivity())){
					if(!UserInfoManager.isLogin()){
						FoneUtil.toLoginPage(getActivity(),"7", null);
					}else{
						if (!TextUtils.isEmpty(etComment.getText().toString().trim())) {
							submitComment();
						}else{
							Toast.makeText(getActivity(), R.string.player_comment_text_null, Toast.LENGTH_SHORT).show();
						}
					}
				}
				
			}
			break;
		default:
			break;
		}
	}
	private void submitComment(){
		commenting = true;
		// The untrimmed text is encoded from its bytes in the platform default charset.
		String content = FoneUtil.Base64Encode(etComment.getText().toString().getBytes());
		Request.getInstance().comment(commentUrl,content, new Callback<Rst>() {
			
			@Override
			public void onSuccess(Rst t) {
				if(destory){
					return;
				}
				commenting = false;
				// Only a zero result counts as success, which reloads the list and clears the box.
				// Any other outcome leaves the text in place for another try.
				if(t!=null && t.result == 0){
					if(getActivity()!=null){
						Toast.makeText(getActivity(), R.string.player_comment_success, Toast.LENGTH_SHORT).show();
						FoneUtil.hideInputMethod(etComment,getActivity());
					}
					requestCommentList();
					etComment.setText("");
				}
			}
			
			@Override
			public void onFailure(Error error) {
				if(destory){
					return;
				}
				commenting = false;
				if(getActivity()!=null){
					L.v(TAG, "submitComment onFailure "+error.getReason());
					Toast.makeText(getActivity(), R.string.player_comment_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		L.v(TAG, "onDetach");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		L.v(TAG, "onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		L.v(TAG, "onStop");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		L.v(TAG, "onDestroy");
		// Views and data are released so the fragment keeps no layout after destruction. Pending
		// callbacks depend on the destory flag to avoid using these nulled fields.
		if(listView != null){
			listView.removeAllViewsInLayout();
			listView = null;
		}
		commentLoading = null;
		contentView = null;
		adapter = null;
		header = null;
		etComment = null;
		submitComment = null;
		contentView = null;
		if(comments!=null){
			comments.clear();
		}
		comRst = null;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hides the soft keyboard whenever the configuration changes, such as on rotation.
		FoneUtil.hideInputMethod(etComment,getActivity());
	}
	
	/**
	 * Takes effect only after onCreateView, which would otherwise overwrite the value from
	 * arguments. The value is used as given, without handleUrl.
	 */
	public void setCommentUrl(String commentUrl){
		this.commentUrl = commentUrl;
	}
	
	public void setCommentListUrl(String commentListUrl){
		this.commentListUrl = commentListUrl;
	}

}
