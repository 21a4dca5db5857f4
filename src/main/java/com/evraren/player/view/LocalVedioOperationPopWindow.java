/*
 * Popup menu with delete and encrypt or decrypt entries, placed just under a given view with their
 * right edges aligned. Each entry tap calls IOperationListener and then dismisses. Every
 * dismissal, including a touch outside, calls listener.dismiss, so a tap gives two callbacks in
 * order: the action, then dismiss.
 */
package com.evraren.player.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.util.ScreenUtil;

public class LocalVedioOperationPopWindow implements OnClickListener {
	
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private View mView;
	private RelativeLayout rl_delete, rl_encrypt; //删除，加密或解密
	private TextView tv_encrypt;
	private ImageView iv_encrypt;
	/**
	 * Read only in initView, so the label and icon stay fixed for this object.
	 */
	private boolean isEncryption= false;
	private IOperationListener listener;
	
	//default value
	private int popWidth = 150;

	public LocalVedioOperationPopWindow(Activity activity, boolean isEncryption) {
		mActivity = activity;
		this.isEncryption = isEncryption;
		mView = LayoutInflater.from(mActivity).inflate(R.layout.local_media_operation_pop_view, null);
		initView();
		
	}
	
	public void setOperationListener(IOperationListener listener) {
        this.listener = listener;
    }

	private void initView() {
		mPopupWindow = new PopupWindow(mView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popWidth = ScreenUtil.dp2px(80);
        mPopupWindow.setWidth(popWidth);
        // A background drawable plus outside touch lets taps outside close the popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if (listener != null) {
					listener.dismiss();
				}
			}
		});
		rl_delete = (RelativeLayout) mView.findViewById(R.id.rl_delete);
		tv_encrypt = (TextView) mView.findViewById(R.id.tv_enctry);
		rl_encrypt = (RelativeLayout) mView.findViewById(R.id.rl_enctry);
		iv_encrypt = (ImageView) mView.findViewById(R.id.iv_enctry);
		// True shows the 加密 label with the encryption icon; false shows 解密 with the decode icon.
		if (isEncryption) {
			tv_encrypt.setText("加密");
			iv_encrypt.setBackgroundResource(R.drawable.local_icon_encryption_selector);
		} else {
			tv_encrypt.setText("解密");
			iv_encrypt.setBackgroundResource(R.drawable.local_icon_decode_selector);
		}
		rl_delete.setOnClickListener(this);
		rl_encrypt.setOnClickListener(this);
	}
	
	/**
	 * Example: a view at x=100 and 300 wide, with popWidth 240, gives x=160, so the popup ends at
	 * 400 like the view; y is the view's bottom.
	 */
	public void showPopupWindow(View view) {
	    if (mPopupWindow != null) {
	        int[] location = new int[2];
	        view.getLocationOnScreen(location);
	        
	        int x = location[0]+view.getWidth()-popWidth;
	        int y = location[1]+view.getHeight();
	        
	        mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);
	        
	    }
	}
	
	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// dismiss runs after the listener and leads to listener.dismiss through onDismiss.
		switch (v.getId()) {
		case R.id.rl_delete:
			if (listener != null) {
				listener.delete();
			}
			dismiss();
			break;
		case R.id.rl_enctry:
			if (listener != null) {
				listener.encryOrdecode();
			}
			dismiss();
			break;
		}
	}
	
	public interface IOperationListener {
		public void delete();
		public void encryOrdecode();
		public void dismiss();
	}

}
