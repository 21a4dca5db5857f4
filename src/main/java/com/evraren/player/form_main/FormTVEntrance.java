/*
 * Shows a TV-watching screen whose layout has a loading indicator and a guide view, and turns a
 * key-10 HTTP result into a map of CommonBean lists grouped by day. That map is sent to the rest
 * of the app with FoneTv.sendMessage under Event.REQ_MAIN_FORM_TV_WATCH_DATA. The HTTP callbacks
 * never touch views themselves; they send what-codes to mHandler, which shows toasts, hides the
 * loading view or opens the kicked-out dialog. Every handler case reads mView, so onCreate must
 * have run before any message is handled.
 */
package com.evraren.player.form_main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormMain;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

@FormT(parent = FormContext.class, type = FormType.ONLY_ONE)
public class FormTVEntrance<T> extends Form implements IHttpResponseListener {

	/**
	 * What-codes understood by mHandler; the HTTP callbacks send these instead of changing views
	 * themselves.
	 */
	private static final int MESSAGE_LOADING_DISMISS = 404;
	private static final int MESSAGE_NO_DATA = 405;
	private static final int MESSAGE_NET_ERROR = 406;
	private static final int MESSAGE_USER_KICKED = 407;
	private static final int MESSAGE_DATA_CLEANUP = 408;
	
	private static final String TAG = "FormTVEntrance";
	private View mView;
	private View loadingView;
	private boolean isLoading;
	/**
	 * Built in a field initializer with no Looper argument, so it binds to the looper of the
	 * thread that constructs the form and runs every case there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_LOADING_DISMISS:
				isLoading = false;
				// setLoadingViewVisible maps true to GONE, so this case hides the loading
				// indicator.
				setLoadingViewVisible(true);
				break;
			case MESSAGE_NO_DATA:
				Toast.makeText(mView.getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
				break;

			case MESSAGE_NET_ERROR:
				Toast.makeText(mView.getContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
				
			case MESSAGE_DATA_CLEANUP:
				Toast.makeText(mView.getContext(),R.string.data_clean_up, Toast.LENGTH_SHORT).show();
				break;
				
			case MESSAGE_USER_KICKED:
				showKickedDialog();
				break;
			}
		};
	};
	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context)
				.inflate(R.layout.form_tv_watch, null);
		loadingView = mView.findViewById(R.id.tvwatch_loading);
		// Passing false maps to VISIBLE in setGuideViewVisible, so the guide starts out shown.
		setGuideViewVisible(false);
	}
	
	/**
	 * 
	 * 方法描述 向服务器请求WS服务信息
	 */
	private void getWSUrl() {
		HttpRequestThreadPool.submit(this, 11, 0);
	}
	
	@Override
	public View getView() {
		return mView;
	}

	
	/**
	 * 方法描述 显示会员踢出弹出框
	 */
	private void showKickedDialog(){
		// Cancel only closes the dialog; OK clears the stored user data through
		// FoneUtility.clearAll and asks FormMain to return to the login screen.
		new AlertDialog.Builder(mView.getContext())
		.setMessage(R.string.login_error_kick)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//清空会员信息
				FoneUtility.clearAll();
				//跳回登录页面
				FoneTv.sendMessage(FormMain.class,Event.REQ_RETURN_LOGIN, null);
			}
		}).create().show();
	}
	
	@Override
	public void onHttpResponse(Integer requestKey, Object... response) {
		L.i(TAG, "onHttpResponse()...length = " + response.length  );
		
		// Sent before the key is checked, so the loading view is dismissed for every response,
		// including empty lists and keys other than 10.
		mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
		
		// Only key 10 is acted on, and response[0] must then be an ArrayList of CommonBean; a null
		// or empty list sends nothing further.
		if (requestKey == 10) {
			@SuppressWarnings("unchecked")
			ArrayList<CommonBean> list = (ArrayList<CommonBean>) response[0];
			if (list != null && list.size() > 0) {
				L.e(TAG, "onHttpResponse()...requestKey="+ requestKey + "--size="+list.size());
				
				HashMap<String, ArrayList<CommonBean>> resultMap  = parseDataToMap(list);
				// The map replaces the raw list in the same varargs array, so receivers get the
				// map at index 0 and any other elements unchanged.
				response[0] = resultMap;
				FoneTv.sendMessage(Event.REQ_MAIN_FORM_TV_WATCH_DATA, response);
			}
		}
	}
	
	/**
	 * 方法描述 按天 数据分类
	 * 参数
	 * list
	 * 后台请求到的数据对象
	 */
	private HashMap<String, ArrayList<CommonBean>> parseDataToMap(ArrayList<CommonBean> list){
		// Beans are keyed by bean.update() formatted as year, month and day, so items that differ
		// only in time of day share a list. For example, three beans on two days give two lists of
		// sizes 2 and 1, each in input order; the map's key order is not sorted.
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		
		int size = list.size();
		{
			// The list size is used as initial capacity because it bounds the number of distinct
			// days.
			HashMap<String, ArrayList<CommonBean>> map = new HashMap<String, ArrayList<CommonBean>>(size);
			for (int i = 0; i < size; i++) {
				CommonBean bean = list.get(i);
				String key = df.format(bean.update());

				L.i(TAG, "parseDataToMap()...i="+ i+ "--key=" + key);
				if (map.containsKey(key)) {
					map.get(key).add(bean);
				} else {
					ArrayList<CommonBean> array = new ArrayList<CommonBean>();
					array.add(bean);
					map.put(key, array);
				}
			}
			L.i(TAG, "parseDataToMap()...size="+ map.size());
			return map;
		}
	}
	
	@Override
	public void onHttpResponseError(Integer requestKey, String errorCode, String errorMessage) {
		L.e(TAG, "onHttpResponseError()...requestKey=" + requestKey  
				+ "---errorCode=" + errorCode+ "--errorMessage=" +errorMessage);
		// Dismissed before the code is examined, so every error path hides the indicator.
		mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
		
		// Code "102" first closes this form, then shows the kicked-out dialog. Code "506" shows
		// the data-cleanup toast, and any other code shows the network-error toast.
		if(errorCode.equals("102")){
			sendMessage(Event.REQ_FORM_BACK, null);
			//被踢了
			mHandler.sendEmptyMessage(MESSAGE_USER_KICKED);
			
		}else if(errorCode.equals("506")){
			mHandler.sendEmptyMessage(MESSAGE_DATA_CLEANUP);
			
		}else{
			mHandler.sendEmptyMessage(MESSAGE_NET_ERROR);
		}
	}

	public void setLoadingViewVisible(boolean visible) {
		// true sets GONE and false sets VISIBLE, so callers pass true to hide the indicator.
		loadingView.setVisibility(visible ? View.GONE : View.VISIBLE);
	}

	public void setGuideViewVisible(boolean visible) {
		View guide_view = mView.findViewById(R.id.form_tv_watch_guide);
		guide_view.setVisibility(visible ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onPop() {
		super.onPop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Back is always consumed and turned into REQ_FORM_BACK; every other key goes to the base
		// Form.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendMessage(Event.REQ_FORM_BACK, null);
			consume = true;

		} else {
			consume = super.onKeyDown(keyCode, event);
		}

		return consume;
	}

}
