/*
 * Shows a list of event pictures and, when a row is clicked, loads that row's jump image into a
 * full-size image view that replaces the list until back or escape is pressed. onCreate unpacks
 * the data it was given and feeds it to onHttpResponse, which posts the bean list to mHandler. The
 * handler appends the list to beans, builds PicAdapter once, binds it to the ListView and selects
 * the first row 500 ms later. The isLoading and showIMG flags are shared with
 * MyImageLoaderListener to allow one image load at a time. selectPos keeps the last selected row
 * so focus returns to it when the list comes back.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.message.Event;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

@FormT(parent=FormContext.class, title=R.string.form_title_myspace_hotevet, type=FormType.ONLY_ONE)
public class FormHotEvent extends Form implements IHttpResponseListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	
	private static final String TAG = "FormHotEvent";
	private View mView;
	private ListView mListView;
	private PicAdapter picAdapter;
	private int dividerHeight;
	private ImageLoader imageLoader;
	private MyImageLoaderListener imgListener;
	/**
	 * Set by a click and cleared by the loader callbacks; only while it is true does a finished
	 * load swap the list for the image.
	 */
	private boolean showIMG;
	/**
	 * Guards onItemClick so a second click is ignored while an image load is still running.
	 */
	private boolean isLoading;
	/**
	 * Updated on every selection change and reapplied by initFocusPos when the form is pushed
	 * again or the list reappears.
	 */
	private int selectPos;
	private ArrayList<CommonBean> beans;
	private ImageView imgView;

	/**
	 * A no-argument Handler is bound to the looper of the thread that builds the form, so list
	 * updates run there even when responses arrive on another thread; what 0 delivers data, 1
	 * selects the first row and 3 shows the network error toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The first batch becomes the backing list and later batches are appended, so the
				// adapter, which reads beans directly, sees every item received.
				if (beans == null) {
					beans = (ArrayList<CommonBean>) msg.obj;
				} else {
					beans.addAll((ArrayList<CommonBean>) msg.obj);
				}

				// Built only once; its constructor also assigns the shared imageLoader, which
				// onItemClick needs.
				if (picAdapter == null) {
					picAdapter = new PicAdapter(mView.getContext(), UIUtil.getDesignHeight(224));
				}

				mListView.setAdapter(picAdapter);
				mListView.setSelector(R.drawable.form_popup_item_selector);
				// Replaces the zero divider height set in initView once data is present.
				mListView.setDividerHeight(UIUtil.getDesignHeight(24));
				mListView.setFocusable(true);
				mListView.requestFocus();

				// The delay lets the new adapter lay out before row 0 is selected.
				sendEmptyMessageDelayed(1, 500);
				break;
			case 1:
				mListView.setSelection(0);
				break;
			case 3:
				Toast.makeText(mView.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onCreate(Context context, Object value) {
		// value must be an Object[] holding an Integer request key at index 0 and an Object[] of
		// response parts at index 1; parts[0] must be an ArrayList of CommonBean and parts[1] a
		// String array.
		Object[] values = (Object[]) value;
		int requestKey = (Integer) values[0];
		
		Object[] parts = (Object[]) values[1];
		L.i(TAG, "onCreate()...parts="+parts.length);

		mView = LayoutInflater.from(context).inflate(R.layout.form_main_hotevent, null);
		initView();
		
		imgListener = new MyImageLoaderListener();

		// Both branches hand the parts to onHttpResponse, but only parts[0] reaches the handler;
		// the loops just log the strings in parts[1].
		if (parts.length == 2) {
			onHttpResponse(requestKey, parts[0], parts[1]);
			String[] rps = (String[]) parts[1];
			for(int i=0;i<rps.length;i++){
				L.i(TAG, "onCreate()...length = 2-->i="+i+"--rps="+rps[i]);
			}
		} else {
			onHttpResponse(requestKey, parts[0], parts[1], parts[2]);
			String[] rps = (String[]) parts[1];
			for(int i=0;i<rps.length;i++){
				L.i(TAG, "onCreate()...length = 3-->i="+i+"--rps="+rps[i]);
			}
			String[] totals = (String[]) parts[1];
			for(int i=0;i<totals.length;i++){
				L.i(TAG, "onCreate()...length = 3-->i="+i+"--totals="+rps[i]);
			}
		}

	}
	

	private void initView() {
		mListView = (ListView) mView.findViewById(R.id.form_event_list);
		dividerHeight = UIUtil.getDesignHeight(30);
		mListView.setBackgroundColor(Color.TRANSPARENT);
		mListView.setDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mListView.setCacheColorHint(Color.TRANSPARENT);// 如果设置了Divider就会自动有黑色的背景，因此必须设置背景色为透明，否则背景就是黑色
		mListView.setOnItemClickListener(this);
		mListView.setDividerHeight(0);
		mListView.setOnItemSelectedListener(this);
		imgView = (ImageView) mView.findViewById(R.id.form_event_img);
	}

	private boolean isImgVisible(){
		return imgView.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void onPush() {
		super.onPush();
		L.i(TAG, "onPush()...");
		initFocusPos();
	}

	/**
	 * Does nothing while the list is hidden, so a push while the image is showing leaves focus on
	 * the image view.
	 */
	private void initFocusPos() {
		if (mListView.getVisibility() == View.VISIBLE) {
			L.i(TAG, "initFocusPos()...selectPos="+selectPos);
			mListView.setFocusable(true);
			mListView.requestFocus();
			mListView.setSelection(selectPos);
		}
	}

	/**
	 * Clears the data and drops the handler and views; responses or errors delivered after this
	 * would find mHandler null, so the form must not receive them once popped.
	 */
	public void onPop() {
		super.onPop();
		if (beans != null) {
			for (int i = 0; i < beans.size(); i++) {
				CommonBean bean = beans.get(i);
			}
			beans.clear();
			beans = null;
		}

		mHandler = null;
		mView = null;
		imgListener = null;
		imgView=null;
	}

	@Override
	public void onHttpResponse(Integer requestKey, Object... response) {
		// obtainMessage reuses a pooled Message; obj must hold the ArrayList of CommonBean because
		// case 0 casts it.
		Message msg = mHandler.obtainMessage();
		msg.what = 0;
		msg.obj = response[0];
		mHandler.sendMessage(msg);
	}

	@Override
	public void onHttpResponseError(Integer requestKey, String errorCode, String errorMessage) {
		L.e(TAG, "onHttpResponseError()...errorCode="+errorCode+"---errorMessage="+errorMessage);

		mHandler.sendEmptyMessage(2);
		// What 3 is the case that shows the network error toast.
		mHandler.sendEmptyMessage(3);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes beans directly because the adapter maps row i to beans.get(i).
		L.i(TAG, "onItemClick()...isLoading="+isLoading+"--position="+position+"--"+beans.get(position).toString());
		// While a load is running further clicks are ignored; the flags are reset in the failure,
		// cancel or complete callbacks.
		if (!isLoading) {
			isLoading = true;
			showIMG = true;
			sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
			// No display options are passed, so the loader's defaults apply and the result is
			// reported through imgListener.
			imageLoader.displayImage(beans.get(position).jumpUrl(), imgView, imgListener);
		}
	}

	/**
	 * The list becomes INVISIBLE rather than GONE while the image is shown; returning to the list
	 * also restores focus to selectPos.
	 */
	private void switchListAndImgVisible(boolean isListVisible) {
		mListView.setVisibility(isListVisible ? View.VISIBLE : View.INVISIBLE);
		imgView.setVisibility(isListVisible ? View.GONE : View.VISIBLE);
		if (isListVisible) {
			initFocusPos();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectPos = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * One listener serves both the row thumbnails and the full image, so each callback ignores any
	 * view other than the imgView field; thumbnails pass their own row views and are filtered out.
	 */
	class MyImageLoaderListener implements ImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (view != imgView) return;
			// Resetting both flags lets the next click start a new load.
			showIMG = false;
			isLoading = false;
			sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (view != imgView) return;
			// The loading indicator is hidden for every completed full-image load, but the view
			// swaps only when the load came from a click.
			sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
			if (showIMG) {
				isLoading = false;
				showIMG = false;
				switchListAndImgVisible(false);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (view != imgView) return;
			showIMG = false;
			isLoading = false;
			sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ESCAPE:
			// When the image is showing, back returns to the list and is consumed; otherwise the
			// form asks to go back.
			if (isImgVisible()){
				switchListAndImgVisible(true);
				result = true;
				break;
			}
			sendMessage(Event.REQ_FORM_BACK, null);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	/**
	 * Each row is a single ImageView of the height passed in, showing the bean's picture URL; the
	 * data comes from the enclosing form's beans list.
	 */
	class PicAdapter extends BaseAdapter {

		private Context mContext;
		private AbsListView.LayoutParams itemParams;
		private DisplayImageOptions options;

		public PicAdapter(Context context, int height) {

			mContext = context;
			itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);

			imageLoader = ImageLoader.getInstance();
			// A transparent stub shows while loading, the default video drawable replaces an empty
			// URI, and images are cached in memory and on disk.
			options = new DisplayImageOptions.Builder().showStubImage(android.R.color.transparent)
					.showImageForEmptyUri(R.drawable.com_default_video).cacheInMemory()
					.cacheOnDisc().build();

			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));// 初始化ImageLoader
		}

		@Override
		public int getCount() {
			// The adapter is only created after the first batch has set beans, so beans is
			// non-null here.
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imgView;

			// Recycled rows are reused as they are; new rows get the fixed height and FIT_XY
			// scaling so pictures fill the whole row.
			if (convertView == null) {
				imgView = new ImageView(mContext);
				imgView.setLayoutParams(itemParams);

				imgView.setScaleType(ImageView.ScaleType.FIT_XY);

				convertView = imgView;
			} else {
				imgView = (ImageView) convertView;
			}

			CommonBean bean = beans.get(position);
			L.i(TAG, "getView()...position="+position+"--"+bean.toString());

			// The thumbnail also goes through imgListener, whose callbacks return early because
			// the row view is not the full-size image view.
			imageLoader.displayImage(bean.picUrl(), imgView, options, imgListener);
			
			return convertView;
		}
	}

}
