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
 * Shows one confirm popup for a remote user change at a time. mLock guards dialogBuilder.
 */
public class FToast{

    static  public ReentrantLock mLock = new ReentrantLock();
    static RemoteUserInfo mValue = null;
    static PopupWindow dialogBuilder = null;
    public static void show(final RemoteUserInfo value) {
    	try{
    		mLock.lock();
    		// While a popup is up, a new value is dropped. The finally block still releases the
    		// lock.
    		if(dialogBuilder != null){
    			L.i("devtag", "FToast dialogBuilder !=null! ");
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
	            	 // listener then finds dialogBuilder already null.
	            	 FToast.mLock.lock();
	                 dialogBuilder.dismiss();
	                 dialogBuilder = null;
	                 FToast.mLock.unlock();
	                 L.i("devtag", "FToast toSaveRemoteUser! ");
	                 // Saving and the refresh message run after the lock is released.
	                 FoneUtility.toSaveRemoteUser(value);
	                 FoneTv.sendMessage(Event.REQ_REMOTE_LOGIN_REFRESHUI, value);
	             }
	        });
	
	        btn_cancel.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	            	 FToast.mLock.lock();
	                 dialogBuilder.dismiss();
	                 dialogBuilder = null;
	                 FToast.mLock.unlock();
	             }
	        });
	        
	        dialogBuilder = new PopupWindow(FoneTv.mInstance);
	        dialogBuilder.setWidth(UIUtil.getDesignWidth(790));
	        dialogBuilder.setHeight(UIUtil.getDesignHeight(460));
	        dialogBuilder.setFocusable(true);
	        dialogBuilder.setOutsideTouchable(false);
	        dialogBuilder.setContentView(view);
	        dialogBuilder.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Covers dismissal by other paths, such as the back key. It clears
					// dialogBuilder so the next show can open a new popup.
					mLock.lock();
					if(dialogBuilder!=null){
						dialogBuilder.dismiss();
						dialogBuilder = null;
					}
					mLock.unlock();
				}
			});
	        
	        final ImageView image = (ImageView) view.findViewById(R.id.dialog_sure_user_logo);
	        final TextView text_name = (TextView) view.findViewById(R.id.dialog_sure_user_logo_name);
	        
	        text_name.setTextSize(UIUtil.getTextHeight1080p(36));
	        text_name.setTextColor(0xffe3edfe);
	        dialogBuilder.showAtLocation(FoneTv.mInstance.getContainer(), Gravity.CENTER, 0, 0);
	        // The name and icon are prepared off the UI thread, and each view update is posted to
	        // the main looper.
	        new Thread("FToast.class") {
	            @Override
	            public void run() {
	            	RemoteUserInfo info = value;
	                String nameStr = view.getResources().getString(R.string.login_user_change_name);
	                // A null nickname falls back to the "none" string.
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
	                // The icon is fetched only for a non-empty URL. On IO or malformed URL errors
	                // the image stays as inflated.
	                if(info.mIconUrl != null && info.mIconUrl.length() > 0){
	                URL newurl;
	    			try {
	    					newurl = new URL(info.mIconUrl);
		    				try {
			    					InputStream in = newurl.openConnection().getInputStream();
			    					final Bitmap mIcon_val;
			    					try {
			    						mIcon_val = BitmapFactory.decodeStream(in);
			    					} finally {
			    						in.close();
			    					}
			    				   		new Handler(Looper.getMainLooper()).post(new Runnable() {
			    	                    @Override
			    	                    public void run() {
			    	                        //工作ui
			    	                    	image.setImageBitmap(UIUtil.toRoundBitmap(mIcon_val));
			    	                    }
			    	                });
		    				} catch (IOException e) {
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
