/*
 * Shows a small popup of item actions under an anchor view and passes each tap to an
 * IMoreOperationListener. The constructor inflates the layout and builds the PopupWindow once
 * through initView, so the window can be shown again without being rebuilt. showPopupWindow places
 * it below the anchor. Each tap calls the matching listener method and then closes the window, and
 * closing triggers the listener's dismiss() through the OnDismissListener. In local mode only the
 * delete row stays visible and the window is half as wide and half as tall.
 */
package com.evraren.player.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.evraren.player.R;
import com.evraren.player.util.L;
import com.evraren.player.util.ScreenUtil;

public class QuickPlayMoreOperationPopWindow implements View.OnClickListener {
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private View mView;
	private IMoreOperationListener mListener;
	private boolean isLocal;
	/**
	 * Sizes start in dp and ScreenUtil.dp2px turns them into pixels in the constructor; local mode
	 * then halves the pixel values, so if dp2px gives 320 for the width, the window uses 160.
	 */
	private int popWidth = 160;
	private int popHeight = 84;
	//分享
	private View rl_share;
	//收藏
	private View rl_collect;
	//详情
	private View rl_detail;
	//删除
	private View rl_delete;

	public QuickPlayMoreOperationPopWindow(Activity activity,boolean isLocal) {
		mActivity = activity;
		this.isLocal = isLocal;
		// The conversion has to happen before initView, which halves these values in local mode
		// and hands them to the PopupWindow.
		popWidth = ScreenUtil.dp2px(popWidth);
		popHeight = ScreenUtil.dp2px(popHeight);
		mView = LayoutInflater.from(mActivity).inflate(
				R.layout.quick_play_more_operation_pop_view, null);
		initView();
	}

	public void setOperationListener(IMoreOperationListener listener) {
		mListener = listener;
	}

	private void initView() {
		
		if(isLocal){
			popWidth = popWidth/2;
			popHeight = popHeight/2;
		}
		rl_delete = mView.findViewById(R.id.rl_delete);
		rl_detail = mView.findViewById(R.id.rl_detail);
		rl_collect = mView.findViewById(R.id.rl_collect);
		rl_share = mView.findViewById(R.id.rl_share);
		rl_delete.setOnClickListener(this);
		rl_detail.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		if(isLocal){
			rl_share.setVisibility(View.GONE);
			rl_collect.setVisibility(View.GONE);
			rl_detail.setVisibility(View.GONE);
		}else{
			rl_share.setVisibility(View.VISIBLE);
			rl_collect.setVisibility(View.VISIBLE);
			rl_detail.setVisibility(View.VISIBLE);
		}
		mPopupWindow = new PopupWindow(mView,LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setWidth(popWidth);
		mPopupWindow.setHeight(popHeight);
		// Setting a background along with making the window outside-touchable lets a touch outside
		// the window or the back key close it. Every way of closing ends in the dismiss listener
		// below.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(mListener!=null){
					mListener.dismiss();
				}
			}
		});
	}

	
	public void showPopupWindow(View view,boolean isFirstShow) {
		if(mPopupWindow==null){
			L.i("TAG", "showPopupWindow", "mPopupWindow is null");
		}
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Lines the popup's right edge up with the anchor's right edge and puts its top at the
		// anchor's bottom. For example, an anchor at x=600 with width 100 and a popWidth of 320
		// gives x=380.
		int x = location[0]+view.getWidth()-popWidth;
		int y = location[1]+view.getHeight();
		mPopupWindow.showAtLocation(view,
				Gravity.TOP | Gravity.LEFT, x, y);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_delete:
			if(mListener!=null){
				mListener.delete();
			}
			break;
		case R.id.rl_detail:
			if(mListener!=null){
				mListener.getDetail();
			}
			break;
		case R.id.rl_collect:
			if(mListener!=null){
				mListener.collect();
			}
			break;
		case R.id.rl_share:
			if(mListener!=null){
				mListener.share();
			}
			break;
		}
		// Closing here fires the OnDismissListener, so the listener gets the action call first and
		// then dismiss().
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
	}
	public interface IMoreOperationListener {
		public void delete();
		public void getDetail();
		public void collect();
		public void share();
		public void dismiss();
	}
}
