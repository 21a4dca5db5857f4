/*
 * Opens a centered confirm popup that asks whether to switch to a remote user, then fills in that
 * user's name and icon from a background thread. OK saves the user through FoneUtility and sends a
 * refresh event carrying it; cancel only closes the popup. Each close path resets popupWindow to
 * null under mLock, which is what lets a later show open a new popup.
 */
package com.evraren.player.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.bean.RemoteUserInfo;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shows one confirm popup for a remote user change at a time. mLock guards popupWindow.
 */
public class FToast{

    static  public ReentrantLock mLock = new ReentrantLock();
    static RemoteUserInfo mValue = null;
    static PopupWindow popupWindow = null;
    public static void show(final RemoteUserInfo value) {
    	try{
    		// The finally block releases the lock on every path, including the early return when a
    		// popup is already open; in that case the new value is dropped.
    		mLock.lock();
    		if(popupWindow != null){
    			L.i("devtag", "FToast popupWindow !=null! ");
    			return ;
    		}
	        final View view = LayoutInflater.from(FoneTv.mInstance).inflate(R.layout.dialog_logo_sure, null);

            TextView tip = (TextView) view.findViewById(R.id.dialog_sure_tip);
	        tip.setText(R.string.login_user_change_tip);
	        tip.setTextSize(UIUtil.getTextHeight1080p(48));
	        tip.setTextColor(0xffe3edfe);
	        Button btn_ok = (Button) view.findViewById(R.id.dialog_sure_btn_ok);
	        Button btn_cancel = (Button) view.findViewById(R.id.dialog_sure_btn_cancel);
	
	        btn_ok.setTextSize(UIUtil.getTextHeight1080p(48));
	        btn_ok.setTextColor(0xfffbf7f7);
	        btn_cancel.setTextSize(UIUtil.getTextHeight1080p(48));
	        btn_cancel.setTextColor(0xfffbf7f7);
	
	        btn_ok.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 // dismiss() fires onDismiss on this thread. The lock is reentrant, and the
	            	 // listener then finds popupWindow already null.
	            	 FToast.mLock.lock();
	                 popupWindow.dismiss();
	                 popupWindow = null;
	                 FToast.mLock.unlock();
	                 L.i("devtag", "FToast toSaveRemoteUser! ");
	                 // Saving and the refresh event run only after the lock is released and the
	                 // popup is gone.
	                 FoneUtility.toSaveRemoteUser(value);
	                 FoneTv.sendMessage(Event.REQ_REMOTE_LOGIN_REFRESHUI, value);
	             }
	        });
	
	        btn_cancel.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 // Cancel clears the state the same way OK does but saves nothing.
	            	 FToast.mLock.lock();
	                 popupWindow.dismiss();
	                 popupWindow = null;
	                 FToast.mLock.unlock();
	             }
	        });
	        
	        // popupWindow is assigned while the lock is still held, so a concurrent show that is
	        // waiting on the lock will find it non-null.
	        popupWindow = new PopupWindow(FoneTv.mInstance);
	        popupWindow.setWidth(UIUtil.getDesignWidth(790));
	        popupWindow.setHeight(UIUtil.getDesignHeight(460));
	        popupWindow.setFocusable(true);
	        popupWindow.setOutsideTouchable(false);
	        popupWindow.setContentView(view);
	        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Covers dismissal by other paths, such as the back key. It clears
					// popupWindow so the next show can open a new popup.
					mLock.lock();
					if(popupWindow!=null){
						popupWindow.dismiss();
						popupWindow = null;
					}
					mLock.unlock();
				}
			});
	        
	        final ImageView image = (ImageView) view.findViewById(R.id.dialog_sure_user_logo);
	        final TextView text_name = (TextView) view.findViewById(R.id.dialog_sure_user_logo_name);
	        
	        text_name.setTextSize(UIUtil.getTextHeight1080p(36));
	        text_name.setTextColor(0xffe3edfe);
	        // The popup appears before the name and icon are known; the thread below fills them in
	        // afterwards.
	        popupWindow.showAtLocation(FoneTv.mInstance.getContainer(), Gravity.CENTER, 0, 0);
	        // The resource lookup and the network fetch run off the main thread, and every view
	        // change is posted back to the main looper, because views may only be touched there.
	        new Thread("FToast.class") {
	            @Override
	            public void run() {
	            	RemoteUserInfo info = value;
	                String nameStr = view.getResources().getString(R.string.login_user_change_name);
	                // A null nickname falls back to a fixed "none" string appended to the same
	                // prefix.
	                if(info.mNickName != null){
	      					nameStr +=info.mNickName;
	      					}else{
	      						nameStr +=view.getResources().getString(R.string.login_user_change_name_none);
	      					}
	                final String textname = nameStr;
	                new Handler(Looper.getMainLooper()).post(new Runnable() {
	                    @Override
	                    public void run() {
	                        //工作ui
	                    	text_name.setText(textname);
	                    }
	                });
	                // A missing or empty icon URL skips the download and leaves the image view as
	                // it was inflated.
	                if(info.mIconUrl != null && info.mIconUrl.length() > 0){
	                URL newurl;
	    			try {
	    					newurl = new URL(info.mIconUrl);
		    				try {
			    					// The stream is closed in the finally block even if decoding
			    					// throws.
			    					InputStream in = newurl.openConnection().getInputStream();
			    					final Bitmap iconBitmap;
			    					try {
			    						iconBitmap = BitmapFactory.decodeStream(in);
			    					} finally {
			    						in.close();
			    					}
			    				   		// The bitmap is rounded through UIUtil on the main thread
			    				   		// just before it is shown.
			    				   		new Handler(Looper.getMainLooper()).post(new Runnable() {
			    	                    @Override
			    	                    public void run() {
			    	                        //工作ui
			    	                    	image.setImageBitmap(UIUtil.toRoundBitmap(iconBitmap));
			    	                    }
			    	                });
		    				} catch (IOException e) {
		    					// A failed download or a malformed URL is only printed, and the
		    					// popup stays open without an icon.
		    					e.printStackTrace();
		    				}
	    			} catch (MalformedURLException e) {
	    				e.printStackTrace();
	    			}
	                }else{
	                	L.i("devtag", "FToast info.mIconUrl null bitmap = null! ");
	                }
	            }
	        }.start();
    	}finally{
    		mLock.unlock();
    	}
       
    }

}
