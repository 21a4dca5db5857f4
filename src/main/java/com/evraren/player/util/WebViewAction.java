/*
 * Exposes methods that web-page JavaScript can call, turning each call into an app action. The
 * actions are starting a player screen, opening the login, registration or user-info screen,
 * starting a payment, or posting a share or package-open event. Share and package-open events go
 * to the default EventBus, where subscribers elsewhere handle them. The stored context launches
 * activities, except for the login page, whose starting point comes from ActivityQueue.
 */
package com.evraren.player.util;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evraren.player.activity.personal.RegistActivity;
import com.evraren.player.activity.personal.UserInfoActivity;
import com.evraren.player.billing.impl.FonePayManager;
import com.evraren.player.entity.RedirectInfo;
import com.evraren.player.sns.ISNSShareManager;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.sns.bean.ShareInfo;

import de.greenrobot.event.EventBus;

public class WebViewAction {
	private final static String TAG = "WebViewAction";
	
	private Context context;
	/**
	 * Subscribers read this value from Message.what to tell openPackage events apart from other
	 * Message objects posted on the bus.
	 */
	public static final int OPEN_PACKAGE = 12091;
	
	public WebViewAction(Context context){
		this.context = context;
	}
	
	@JavascriptInterface
	public void play(String utp,String vgurl){
		L.v(TAG, "play", "-utp:-" + utp +
    			"-vgurl:-" + vgurl);
		// Missing arguments end the call silently rather than building a partial redirect.
		if(TextUtils.isEmpty(utp) || TextUtils.isEmpty(vgurl)) {
			return;
		}
		
        RedirectInfo info = new RedirectInfo();
        // utp must be a decimal integer string; any other text throws NumberFormatException out of
        // the bridge call. The single vgurl is copied into all three URL fields.
        info.utp = new Integer(utp);
        info.url = vgurl;
        info.vgurl = vgurl;
        info.xyzplayurl = vgurl;
        Activity2poster.startActivity(context, info);
        
	}
	
	@JavascriptInterface
	public void login(){
		L.v(TAG, "login", "-login-");
		if(UserInfoManager.isLogin()){
			Intent intent = new Intent(context,UserInfoActivity.class);
			context.startActivity(intent);
		}else{
			// Uses what ActivityQueue.popIndex(0) returns as the starting point, not the stored
			// context.
			FoneUtil.toLoginPage(ActivityQueue.popIndex(0),"1", null);
		}
	}
	
	@JavascriptInterface
	public void register(){
		L.v(TAG, "register", "-register-");
		if(UserInfoManager.isLogin()){
			Intent intent = new Intent(context,UserInfoActivity.class);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context,RegistActivity.class);
			context.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void vip(){
		L.v(TAG, "register", "-register-");
		FonePayManager.getInstance().startPay(1, "6", "8", "", "", "", "");
	}
	
	@JavascriptInterface
	public void share(String utp,String title,String desc,String img,String url){
    	L.v(TAG, "utp=" + utp+"  title="+ title+"  desc="+ desc+"  img="+ img+"  url="+ url);
    	// The share is built with the Weixin type constant, but supportPlatform carries the page's
    	// utp string unchanged; whichever subscriber handles ShareInfo acts on it.
    	ShareInfo info = new ShareInfo(ISNSShareManager.TENCENT_WEIXIN_TYPE);
    	info.comeFrom = 3;
    	info.title = title;
    	info.text = desc;
    	info.titleUrl = url;
    	info.imageUrl = img;
    	info.videoUrl = url;
    	info.supportPlatform = utp;
    	EventBus.getDefault().post(info);
    }
	
	@JavascriptInterface
	public void openPackage(int typeItem,int typeLiableId){
		// The two page arguments travel in arg1 and arg2; the message is posted to EventBus, not
		// sent to a Handler.
		Message msg = new Message();
		msg.what = OPEN_PACKAGE;
		msg.arg1 = typeItem;
		msg.arg2 = typeLiableId;
		EventBus.getDefault().post(msg);
	}

}
