/*
 * Builds a two-button navigation screen and loads program-guide data. Pressing button 0 checks the
 * login session and the network, shows a loading view and submits HTTP request key 12 with this
 * form as the listener; pressing any other button forwards its index as an enum value. The
 * response callback hides the loading view, groups the returned beans by day into a newest-first
 * map and forwards that map. The error callback maps the error code to a handler message that
 * shows a toast or a dialog. The isLoading flag blocks a new request until a response or error
 * clears it through mHandler.
 */
package com.evraren.player.form_main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormMain;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;
import com.evraren.player.view.DialogSure;
import com.evraren.player.view.FCToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

@FormT(parent = FormMain.class, type = FormType.ONLY_TOP)
public class FormWatchTvNav extends Form implements IHttpResponseListener{
	NavButtonList mNav;
	
	View mView;
	private static final String TAG = "FormWatchTvNav";
	
	/**
	 * Stays false until the first onPush; every later push returns focus to the nav list.
	 */
	boolean visible;
	
	private TextView mLabel;
	/**
	 * Set and cleared only through setLoadingVisiblity; while true, presses on button 0 send no
	 * request.
	 */
	private boolean isLoading;
	private  View loadingView;
	
	/**
	 * Codes posted to mHandler by the HTTP callbacks so that view and toast work goes through the
	 * handler instead of running in the callback.
	 */
	private static final int MESSAGE_LOADING_DISMISS=404;
	
	private static final int MESSAGE_NO_DATA=405;
	private static final int MESSAGE_NET_ERROR=406;
	private static final int MESSAGE_USER_KICKED=407;
	private static final int MESSAGE_DATA_CLEANUP=408;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_LOADING_DISMISS:
				FormWatchTvNav.this.setLoadingVisiblity(false);
				break;
			case MESSAGE_NO_DATA:
					FCToast.show(R.string.no_data_tvwatch);
				break;
			case MESSAGE_NET_ERROR:
					FCToast.show(R.string.net_error);
				break;
			case MESSAGE_USER_KICKED:
					showKickedDialog();
				break;
			case MESSAGE_DATA_CLEANUP:
					FCToast.show(R.string.data_clean_up);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_main_local_nav,
				null);
		mNav = (NavButtonList)mView.findViewById(R.id.form_local_nav);
		loadingView = mView.findViewById(R.id.form_live_loading);
		mLabel = (TextView) mView.findViewById(R.id.form_local_tip_text);
		mLabel.setTextSize(UIUtil.getTextHeight1080p(36));
		// The order matches the button indices 0 and 1, and onFocus uses the same index to read
		// the form_watchtv_tips array.
		String[] str = new String[] {
				context.getResources().getString(R.string.nav_tvsee),
				context.getResources().getString(R.string.airone_navs_help)};
		NavImageButton[] btns = new NavImageButton[]{
			new NavImageButton(context, 0, ResourceCache.getInstance().get(R.drawable.tv_icon_tv), str[0]),
			new NavImageButton(context, 1, ResourceCache.getInstance().get(R.drawable.mobile_icon_handbook), str[1])};

		mNav.setButtons(btns);
		mNav.setSelectedListener(new NavButtonList.IOnSelectedListener() {
			public void onSelected(int index) {

				// Index 0 checks in this order: an empty session id opens the login dialog, a
				// working network starts the request, and otherwise a network-error toast is
				// shown.
				if (index == 0) {// 观看电视，
					if(TextUtils.isEmpty(FoneUtility.getSeqid())){
						jumpToLoginPage();
					}else if(FoneUtility.isNetworkOK()){
						if (!isLoading) {
							sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
							setLoadingVisiblity(true);
							// Key 12 is the only key that onHttpResponse handles.
							HttpRequestThreadPool.submit(FormWatchTvNav.this, 12, 1);
						}
					} else {
						Toast.makeText(mView.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					// The index is used as an ordinal into WATCHTV_NAV, so every button index past
					// 0 needs a matching enum constant.
					FoneTv.sendMessage(Event.REQ_MAIN_FORM_WATCHTV_NAV_SELECT, Enums.WATCHTV_NAV.values()[index]);
				}
			}
			
			@Override
			public void onFocus(int index) {
				// NavButtonList may pass -1; it is ignored here. Removing pending message 200
				// before posting it again restarts the timer, so the tip hides 2 seconds after the
				// last focus change.
				if (index>-1) {
					String[] text=mView.getResources().getStringArray(R.array.form_watchtv_tips);
					mLabel.setText(text[index]);
					mLabel.setVisibility(View.VISIBLE);
					handler.removeMessages(200);
					handler.sendEmptyMessageDelayed(200, 2000);
				}
			}
		});
	}
	private void setLoadingVisiblity(boolean visiblity) {
		isLoading=visiblity;
		if (loadingView!=null) {
			loadingView.setVisibility(visiblity?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * Any click closes the dialog, but only the OK button sends the return-to-login request to
	 * FormUser.
	 */
	private void jumpToLoginPage() {
		 DialogSure.show(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(v.getId()==R.id.dialog_sure_btn_ok){
						FoneTv.sendMessage(FormUser.class, Event.REQ_RETURN_LOGIN, null);
					}
					DialogSure.dismiss();
				}
			}, R.string.no_user_exists, false);
	}
	/**
	 * Every message it receives hides the tip label; only code 200 is posted to it.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mLabel.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void onPush() {
		if (visible)
			mNav.requestFocus();
		visible = true;
		super.onPush();
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event what, Object body) {
		return null;
	}
	
	@Override
	public void onDestory() {
		super.onDestory();
		// Releases the two drawables that onCreate fetched from ResourceCache.
		ResourceCache.getInstance().release(R.drawable.tv_icon_tv);
		ResourceCache.getInstance().release(R.drawable.mobile_icon_handbook);
	}
	
	@Override
	public void newValue(Object value) {
		super.newValue(value);
	}
	@Override
	@SuppressWarnings("unchecked")
	public void onHttpResponse(Integer requestKey, Object... response) {
		L.i(TAG, "onHttpResponse()...length = "+response.length);
		// The loading view is hidden for every response, whatever its key.
		mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
		sendMessage(Event.REQ_FORM_LOADDING_HIDE,null);
		//电视指南
		if(requestKey==12){
			ArrayList<CommonBean> list = (ArrayList<CommonBean>) response[0];
			if(list!=null&&list.size()>0){
				L.e(TAG, "onHttpResponse()...requestKey="+requestKey+"--size="+list.size());
				TreeMap<String, ArrayList<CommonBean>> maps=parseDataToMap(list);
				// response[0] is replaced in place, so receivers of REQ_MAIN_FORM_TV_WATCH_DATA
				// get the grouped map and not the raw list.
				response[0]=maps;
				FoneTv.sendMessage(Event.REQ_MAIN_FORM_TV_WATCH_DATA, response);
			}else{
				mHandler.sendEmptyMessage(MESSAGE_NO_DATA);
			}
		}
	}
	
	/**
	 * Groups the beans by the day of update(). Beans keep their list order within each day. The
	 * reversed comparator sorts the keys in descending order. Because the pattern uses
	 * fixed-width, zero-padded fields, string order matches calendar order for four-digit years,
	 * so the newest day comes first.
	 */
	private TreeMap<String, ArrayList<CommonBean>> parseDataToMap(ArrayList<CommonBean> list) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
		int len = list.size();
		TreeMap<String, ArrayList<CommonBean>> maps=new TreeMap<String, ArrayList<CommonBean>>(new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				// 降序排序
				return rhs.compareTo(lhs);
			}
		});
		for(int i=0;i<len;i++){
			CommonBean bean = list.get(i);
			String key = sdf.format(Long.valueOf(bean.update()));
			L.i(TAG, "parseDataToMap()...i="+i+"--key="+key);
			// The first bean for a day creates that day's list; later beans for the same day are
			// appended to it.
			if(maps.containsKey(key)){
				maps.get(key).add(bean);
			}else{
				ArrayList<CommonBean> mList=new ArrayList<CommonBean>();
				mList.add(bean);
				maps.put(key, mList);
			}
		}
		L.i(TAG, "parseDataToMap()...size="+maps.size());
		return maps;
	}
	@Override
	public void onHttpResponseError(Integer requestKey, String errorCode,
			String errorMessage) {
		L.e(TAG, "onHttpResponseError()...requestKey="+requestKey+"---errorCode="+errorCode+"--errorMessage="+errorMessage);
		mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
		sendMessage(Event.REQ_FORM_LOADDING_HIDE,null);
		// Code "102" closes the form and shows the kicked dialog, "506" shows the data-cleanup
		// toast, and any other code shows the network-error toast.
		if (errorCode.equals("102")) {
			sendMessage(Event.REQ_FORM_BACK,null);
			mHandler.sendEmptyMessage(MESSAGE_USER_KICKED);
		} else if(errorCode.equals("506")){
			mHandler.sendEmptyMessage(MESSAGE_DATA_CLEANUP);
		} else{
			mHandler.sendEmptyMessage(MESSAGE_NET_ERROR);
		}
	}

	private void showKickedDialog() {
		// OK clears stored data with FoneUtility.clearAll and sends the return-to-login request to
		// FormMain; Cancel only closes the dialog.
		new AlertDialog.Builder(mView.getContext())
		.setMessage(R.string.login_error_kick)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FoneUtility.clearAll();
				FoneTv.sendMessage(FormMain.class, Event.REQ_RETURN_LOGIN, null);
			}
		})
		.create().show();
	}
}
