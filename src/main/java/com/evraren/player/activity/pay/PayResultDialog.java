/*
 * Wraps a centered, wrap-content PopupWindow that shows a payment result message with a single
 * button that closes it. The popup is focusable and ignores outside touches, so closing goes
 * through dismiss, and each dismissal is forwarded to AlPayResltListener.
 */
package com.evraren.player.activity.pay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evraren.player.R;

public class PayResultDialog implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = "SpeakerPopupWindow";

	private PopupWindow mPopupWindow;
	private Context mContext;
	/**
	 * Read at dismiss time, so a listener swapped in through setListner applies to the next
	 * dismissal; null is allowed and skipped.
	 */
	private AlPayResltListener mListener;
	private View mView;
	private TextView wx_button_tv;
	private TextView tv_wx_pay_title;
	private TextView tv_pay_msg;

	public PayResultDialog(Context context, AlPayResltListener listener) {

		mView = View.inflate(context, R.layout.pay_result, null);
		mContext = context;
		mListener = listener;
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(false);
		}
		initView();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (PayResultDialog.this.mListener != null) {
					PayResultDialog.this.mListener.onDismiss();
				}
			}
		});
	}

	private void initView() {
		tv_pay_msg = (TextView) mView.findViewById(R.id.tv_wx_pay_msg);
		wx_button_tv = (TextView) mView.findViewById(R.id.tv_wx_button);
		tv_wx_pay_title = (TextView) mView.findViewById(R.id.tv_wx_pay_title);
		tv_wx_pay_title.setText("支付结果");
		wx_button_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wx_button:
			dismiss(v);
			break;
		}
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setListner(AlPayResltListener listener) {
		mListener = listener;
	}

	/**
	 * 显示Popwindow
	 * 
	 * @param parent
	 */
	public void showPopWindow(View parent, String msg) {
		// The text is set before showing, so the same popup can be shown again with a new message.
		tv_pay_msg.setText(msg);
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(false);

		}
		// Centers the popup in the window that holds parent, which supplies the window token.
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	public void dismiss(View v) {
		// Skips the call when the popup is not showing, so repeated clicks do nothing extra; the
		// view argument is not used.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	public interface AlPayResltListener {
		public void onDismiss();
	}
}
