/*
 * Shows a share-platform picker at the bottom of the screen and turns a tap into a share request
 * for the given ShareInfo. show() checks the network, reports the share, saves the info's original
 * title and text, and limits the visible platform rows to those listed in supportPlatform. onClick
 * puts the saved title and text back and fills in the link fields through integrateShareInfo. It
 * then sets the SNS type and either sends the share directly through the singleton SNSShareManager
 * or opens ShareEditActivity via openEditPage. Finally it closes the window. The
 * ShareStateListener passed to the constructor is handed to that singleton manager.
 */
package com.evraren.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evraren.player.ApplicationManage;
import com.evraren.player.R;
import com.evraren.player.activity.ShareEditActivity;
import com.evraren.player.cache.ImageDownloadModule;
import com.evraren.player.client.Reporter;
import com.evraren.player.sns.ISNSShareManager;
import com.evraren.player.sns.bean.ShareInfo;
import com.evraren.player.sns.impl.SNSShareManager;
import com.evraren.player.util.ActivityQueue;
import com.evraren.player.util.FoneUtil;
import com.evraren.player.util.L;
import com.evraren.player.wxapi.WXEntryActivity;

public class SelectSharePopwindow implements View.OnClickListener {
	private static final String TAG = "SelectSharePopwindow";
	private PopupWindow mPopupWindow;
	private View popupWindowView;
	private int width;
	private int height;
	private Activity mActivity;
	private ImageView winxinFriend,winxin,sina,qq;
	private Button cancelBt;
	private ISNSShareManager.ShareStateListener mShareStateListener;
	private SNSShareManager mSNSShareManager;
	private ShareInfo mShareInfo;
	/**
	 * These three resource strings are loaded once in the constructor. They are the fallback link,
	 * the suffix added to the text for the two direct-send buttons, and the prefix added to
	 * titles.
	 */
	private String select_share_link_address;
	private String select_share_word_suffix;
	private String share_word_title_prefix;
	/**
	 * The title and text the current ShareInfo had when it was first shown. onClick changes that
	 * same object in place, so it restores these values first to keep prefixes and suffixes from
	 * piling up over repeated clicks.
	 */
	private String mOriginalTitle;
	private String mOriginalText;
	private LinearLayout  weixinFriendLayout,weixinLayout,sinaLayout,qqLayout;
	public SelectSharePopwindow(Activity activity ,int height,int width,ISNSShareManager.ShareStateListener shareStateListener) {
		mActivity = activity;
		this.height = height;
		this.width = width ;
		select_share_link_address = activity.getApplicationContext().getResources().getString(R.string.select_share_link_address);
		select_share_word_suffix = activity.getApplicationContext().getResources().getString(R.string.select_share_word_suffix);
		share_word_title_prefix = activity.getApplicationContext().getResources().getString(R.string.select_share_word_title_prefix);
		LayoutInflater inflater =  (LayoutInflater)activity.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView = inflater.inflate(R.layout.select_share_platform_popwindow, null);
		mPopupWindow = new PopupWindow(popupWindowView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.anim_share_select);
		// Width and height come from the caller and are used as given; the popup does not measure
		// its content.
		mPopupWindow.setWidth(this.width);
		mPopupWindow.setHeight(this.height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mShareStateListener = shareStateListener;
		mSNSShareManager = SNSShareManager.getInstance();
		mSNSShareManager.setShareStateListener(mShareStateListener);
		iniView();
	}

	private void iniView() {
		winxinFriend = (ImageView) popupWindowView.findViewById(R.id.share_weixin_friend_iv);
		winxin = (ImageView) popupWindowView.findViewById(R.id.share_weixin_iv);
		sina = (ImageView) popupWindowView.findViewById(R.id.share_sina_iv);
		qq = (ImageView) popupWindowView.findViewById(R.id.share_qq_iv);
		weixinFriendLayout = (LinearLayout)popupWindowView.findViewById(R.id.share_layout_weixin_friend);
		weixinLayout = (LinearLayout)popupWindowView.findViewById(R.id.share_layout_weixin);
		sinaLayout = (LinearLayout)popupWindowView.findViewById(R.id.share_layout_sina);
		qqLayout = (LinearLayout)popupWindowView.findViewById(R.id.share_layout_qq);
		cancelBt = (Button)popupWindowView.findViewById(R.id.select_share_cancel);
		winxinFriend.setOnClickListener(this);
		winxin.setOnClickListener(this);
		sina.setOnClickListener(this);
		qq.setOnClickListener(this);
		cancelBt.setOnClickListener(this);
	}
	public void show(View view,ShareInfo shareInfo){
		// Nothing happens when the network check fails or shareInfo is null.
		if(FoneUtil.isNetOkWithToast(ApplicationManage.getAplicationManageInstance()) && mPopupWindow!=null  && shareInfo!=null){
			L.v("Reporter", "logShare", " cid : "+shareInfo.countID+" state : 0 comeFrom : " +shareInfo. comeFrom);
			// A comeFrom of 0 skips the report, but the verbose log above still runs.
			if(shareInfo.comeFrom!=0){
				Reporter.logShare(String.valueOf(shareInfo.countID),0,shareInfo.comeFrom);
			}
			// Only a different ShareInfo object resets the saved values. Showing the same object
			// again keeps the first saved values, because onClick may have rewritten its title and
			// text since then.
			if(shareInfo != this.mShareInfo){
				mOriginalTitle = shareInfo.title;
				mOriginalText = shareInfo.text;
			}
			this.mShareInfo = shareInfo;
			updateSupportPlatfrom();	
			mPopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		}	
	}
	/**
	 * 根据接口 更新支持的几种分享平台
	 */
	private void updateSupportPlatfrom(){
		// A comma-separated list of number codes picks the rows. For example, "5,1" hides all four
		// rows and then shows weixinFriendLayout and sinaLayout. Unknown codes show nothing, and
		// an entry that is not a number is printed and skipped. An empty or null list shows all
		// four rows.
		if(!TextUtils.isEmpty(mShareInfo.supportPlatform)){
			weixinFriendLayout.setVisibility(View.GONE);
			weixinLayout.setVisibility(View.GONE);
			sinaLayout.setVisibility(View.GONE);
			qqLayout.setVisibility(View.GONE);
			
			String[] supportPlatfroms = mShareInfo.supportPlatform.split(",");
			if(supportPlatfroms!=null && supportPlatfroms.length>0){
				for(String platfrom : supportPlatfroms){
					try{
						int plat = Integer.parseInt(platfrom);
						switch (plat) {
						case 5:
							// 微信朋友圈
							weixinFriendLayout.setVisibility(View.VISIBLE);
							break;
						case 3:
							// 微信
							weixinLayout.setVisibility(View.VISIBLE);
							break;
						case 1:
							// 新浪
							sinaLayout.setVisibility(View.VISIBLE);
							break;
						case 4:
							qqLayout.setVisibility(View.VISIBLE);
							break;
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}else{
			weixinFriendLayout.setVisibility(View.VISIBLE);
			weixinLayout.setVisibility(View.VISIBLE);
			sinaLayout.setVisibility(View.VISIBLE);
			qqLayout.setVisibility(View.VISIBLE);
		}
		
	}
	public void dismiss(){
		if(mPopupWindow!=null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
	}
	public View getContentView(){
		return mPopupWindow != null?mPopupWindow.getContentView():null;
	}
	public PopupWindow getPopupWindow(){
		return mPopupWindow;
	}
	public boolean isShowing(){
		return mPopupWindow!=null?mPopupWindow.isShowing():false;
	}
	@Override
	public void onClick(View v) {
		// While offline a share button click does nothing and the popup stays open. Otherwise every button,
		// cancel included, first fills in the link fields.
		if(v.getId() == R.id.select_share_cancel || FoneUtil.isNetOkWithToast(ApplicationManage.getAplicationManageInstance())){
			// Restoring first makes each click start from the values seen at show time.
			// integrateShareInfo then sets videoUrl, titleUrl, site and siteUrl.
			mShareInfo.title = mOriginalTitle;
			mShareInfo.text = mOriginalText;
			integrateShareInfo(mShareInfo);
			switch (v.getId()) {
			case R.id.select_share_cancel:
				L.v(TAG, "onClick", "select_share_cancel");
				break;
			case R.id.share_weixin_friend_iv:
				mShareInfo.SNSType = ISNSShareManager.TENCENT_WEIXIN_FRIEND_TYPE;

				L.v(TAG, "onClick", "share_weixin_friend_iv");
				//如果分享图片有网络链接,从缓存中取出本地路径
				if(TextUtils.isEmpty(mShareInfo.imagePath) && !TextUtils.isEmpty(mShareInfo.imageUrl)){
					String imagePath = ImageDownloadModule.getInstance().getImagePathByUrl(mShareInfo.imageUrl);
					if(!TextUtils.isEmpty(imagePath)){
						mShareInfo.imagePath = imagePath;
					}
				}
				// The title is prefixed in place; the original title and text are restored at the
				// start of each click.
				if(mShareInfo.comeFrom!=3){
					// The title gets the prefix unless comeFrom is 3.
					mShareInfo.title = share_word_title_prefix+mShareInfo.title;
				}
				// The text, the link and the suffix are joined with commas. For example, text
				// "Nice clip" with videoUrl U gives "Nice clip,U," followed by the suffix.
				// videoUrl has already been filled in by integrateShareInfo.
				mShareInfo.text = mShareInfo.text+","+mShareInfo.videoUrl+","+select_share_word_suffix;
				// The count id and source are stored in static fields on WXEntryActivity before
				// the share is sent.
				WXEntryActivity.countID = mShareInfo.countID;
				WXEntryActivity.comeFrom = mShareInfo.comeFrom;
				mSNSShareManager.shareMessage(mActivity, mShareInfo);
				break;
			// The same steps as the friend button; only the SNS type is different.
			case R.id.share_weixin_iv:
				L.v(TAG, "onClick", "share_weixin_iv");
				mShareInfo.SNSType = ISNSShareManager.TENCENT_WEIXIN_TYPE;
				//如果分享图片有网络链接,从缓存中取出本地路径
				if(TextUtils.isEmpty(mShareInfo.imagePath) && !TextUtils.isEmpty(mShareInfo.imageUrl)){
					String imagePath = ImageDownloadModule.getInstance().getImagePathByUrl(mShareInfo.imageUrl);
					if(!TextUtils.isEmpty(imagePath)){
						mShareInfo.imagePath = imagePath;
					}
				}
				if(mShareInfo.comeFrom!=3){
					mShareInfo.title = share_word_title_prefix+mShareInfo.title;
				}
				mShareInfo.text = mShareInfo.text+","+mShareInfo.videoUrl+","+select_share_word_suffix;
				WXEntryActivity.countID = mShareInfo.countID;
				WXEntryActivity.comeFrom = mShareInfo.comeFrom;
				mSNSShareManager.shareMessage(mActivity, mShareInfo);
				break;
			// The sina button only adds the title prefix. The text keeps its restored value, and
			// openEditPage puts in a fixed default if that text is empty.
			case R.id.share_sina_iv:
				L.v(TAG, "onClick", "share_sina_iv");
				 mShareInfo.SNSType = ISNSShareManager.SINA_WEIBO_TYPE;
				if(mShareInfo.comeFrom!=3){
					mShareInfo.title = share_word_title_prefix+mShareInfo.title;
				}
				openEditPage(mShareInfo);
				break;
			case R.id.share_qq_iv:
				L.v(TAG, "onClick", "share_qq_iv");
				 mShareInfo.SNSType = ISNSShareManager.TENCENT_QQ_TYPE;
				 // The QQ button replaces the text with a fixed sentence and leaves the title
				 // without a prefix.
				 mShareInfo.text = "我正在使用SampleTV，快来跟我一起用吧。";
				openEditPage(mShareInfo);
				break;
			default:
				break;
			}
			// Closes the window only if it is showing.
			dismiss();
		}	
	}
	
	private void openEditPage(ShareInfo shareInfo){
		// The edit page is started from the activity ActivityQueue.popIndex(0) returns, not from
		// mActivity. If that returns null, no page opens, but onClick still closes the popup.
		Activity shareActivity = ActivityQueue.popIndex(0);
		if(shareActivity!=null){
			Intent intent = new Intent(shareActivity,ShareEditActivity.class);
			if(TextUtils.isEmpty(shareInfo.text)){
				shareInfo.text = "我正在使用SampleTV，快来跟我一起用吧。";
			}
			Bundle bundle = new Bundle();
			// The whole ShareInfo, with the edits made in onClick, goes under the key "shareInfo",
			// so it has to be Serializable.
			bundle.putSerializable("shareInfo", shareInfo);
			intent.putExtras(bundle);
			shareActivity.startActivity(intent);
		}
	}
	private void integrateShareInfo(ShareInfo shareInfo){
		L.v(TAG, "integrateShareInfo", "mShareInfo.videoUrl : "+shareInfo.videoUrl);
		// An empty or null videoUrl falls back to the configured link address, so titleUrl and the
		// text built in onClick carry that link. site is set to a fixed name and siteUrl to the
		// configured address.
		if(TextUtils.isEmpty(shareInfo.videoUrl)){
			shareInfo.videoUrl = select_share_link_address;
		}
		shareInfo.titleUrl = shareInfo.videoUrl;
		shareInfo.site = "SampleTV";
		shareInfo.siteUrl =select_share_link_address;
	}
}
