/*
 * Builds a grid of eight personal-space entrances under a header that shows the user's nickname
 * and a round avatar, and turns a grid click into an HTTP request. onCreate builds the fixed
 * buttons and the adapter, and onPush refreshes the lock flags and the header. A click goes
 * through dispatchEntranceClick, which either asks for a login or shows the loading event and
 * submits a request with this form as listener. Responses and errors hide the loading event, then
 * either forward the data list as an app-wide event or post a code to mHandler, which shows toasts
 * or the kicked dialog; avatar loads end in onLoadingComplete, which crops the bitmap to a circle
 * and posts it to mHandler.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.bean.RemoteUserInfo;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.message.Event;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;
import com.evraren.player.view.DialogSure;
import com.evraren.player.view.FCToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

@FormT(type = FormType.ONLY_TOP)
public class FormMySpace extends Form implements ImageLoadingListener, IHttpResponseListener,
		AdapterView.OnItemClickListener {
	/**
	 * Built once in onCreate in grid order; the adapter hands out these same view instances, and
	 * entries 2 to 7 are the ones that need a login.
	 */
	private MySpaceButton[] buttons;
	GridView mList;
	View mView;

	private DisplayImageOptions options;

	/**
	 * Funnels view updates through one handler bound to the looper of the thread that creates the
	 * form: what 0 carries the rounded avatar bitmap in obj, what 1 restores the default head
	 * icon, and codes 405 to 409 map request outcomes to toasts or the kicked dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap b = (Bitmap) msg.obj;
				headView.setImageBitmap(b);
				break;
			case 1:
				headView.setImageResource(R.drawable.icon_space_head);
				break;

			case MESSAGE_NO_DATA: //
				showDiffTips();
				break;
			case MESSAGE_NET_ERROR: //
				FCToast.show(R.string.net_error);
				break;
			case MESSAGE_USER_KICKED:
				showKickedDialog();
				break;
			case MESSAGE_DATA_CLEANUP: //
				FCToast.show(R.string.data_clean_up);
				break;
			case MESSAGE_DATA_REMOVED: //
				FCToast.show(R.string.http_errorcode_001);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Picks the empty-result toast from the last clicked position: positions 2 to 7 each have
	 * their own text, while 0, 1 and any other value fall back to the generic no_data text.
	 */
	private void showDiffTips() {
		switch (selectPos) {
		case 2:
			FCToast.show(R.string.no_data_about_pay);
			break;
		case 3:
			FCToast.show(R.string.no_data_about_reseeding);
			break;
		case 4:
			FCToast.show(R.string.no_data_about_discuss);
			break;
		case 5:
			FCToast.show(R.string.no_data_about_recod);
			break;
		case 6:
			FCToast.show(R.string.no_data_about_exellent);
			break;
		case 7:
			FCToast.show(R.string.no_data_about_collect);
			break;
		default:
			FCToast.show(R.string.no_data);
			break;
		}
	}

	private ArrayList<CommonBean> gridDatas;

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_space_grid, null);
		mList = (GridView) mView.findViewById(R.id.from_space_grid_list);

		final String[] items = { context.getResources().getString(R.string.form_live_entrance_visit),
				context.getResources().getString(R.string.form_live_entrance_hot),
				context.getResources().getString(R.string.form_live_entrance_pay),
				context.getResources().getString(R.string.form_live_entrance_reseeding),
				context.getResources().getString(R.string.form_live_entrance_discuss),
				context.getResources().getString(R.string.form_live_entrance_recod),
				context.getResources().getString(R.string.form_live_entrance_exellent),
				context.getResources().getString(R.string.form_live_entrance_collect) };
		buttons = new MySpaceButton[] {
				new MySpaceButton(context, 0, ResourceCache.getInstance().get(R.drawable.space_icon_visit), items[0]),
				new MySpaceButton(context, 1, ResourceCache.getInstance().get(R.drawable.space_icon_hot), items[1]),
				new MySpaceButton(context, 1, ResourceCache.getInstance().get(R.drawable.space_icon_pay), items[2]),
				new MySpaceButton(context, 1, ResourceCache.getInstance().get(R.drawable.space_icon_reseeding),
						items[3]),
				new MySpaceButton(context, 1, ResourceCache.getInstance().get(R.drawable.space_icon_discuss), items[4]),
				new MySpaceButton(context, 1, ResourceCache.getInstance().get(R.drawable.space_icon_recod), items[5]),
				new MySpaceButton(context, 1, ResourceCache.getInstance().get(R.drawable.space_icon_exellent), items[6]),
				new MySpaceButton(context, 1, ResourceCache.getInstance().get(R.drawable.space_icon_collect),
						items[7]), };
		// The first two entries are open to everyone, since updateShaowVisible only rewrites the
		// flags of entries 2 to 7.
		this.buttons[0].isLogined = true;
		this.buttons[1].isLogined = true;

		mList.setOnItemClickListener(this);
		mList.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.length;
			}

			@Override
			public Object getItem(int position) {
				return items[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Returns the prebuilt button for the position instead of inflating a view or
				// reusing convertView, so the grid shows exactly the eight views in buttons,
				// resized to MySpaceButton's fixed size on every call.
				View view = buttons[position];
				view.setLayoutParams(new AbsListView.LayoutParams(MySpaceButton.D_WIDTH, MySpaceButton.D_HEIGHT));
				return view;
			}
		});

	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event event, Object value) {

		switch (event) {
		// headerName and headView are assigned only in setHeaderLayout, so this update depends on
		// onPush having run at least once.
		case REQ_REMOTE_LOGIN_REFRESHUI:
			if (value != null && value instanceof RemoteUserInfo) {
				RemoteUserInfo rui = (RemoteUserInfo) value;
				L.i(TAG,
						"REQ_REMOTE_LOGIN_REFRESHUI--->onMessage()...rui=" + rui + "---headerName=" + headerName + "--rui.mIconUrl="
								+ rui.mIconUrl);
				headerName.setText(rui.mNickName);
				showHeaderImg(rui.mIconUrl);
				// The login state may have changed, so the lock flags for entries 2 to 7 are
				// recomputed from the stored seqid.
				updateShaowVisible();
			}
			break;
		}
		return null;
	}

	/**
	 * Looks up the header views in the inflated layout and fills them from the values FoneUtility
	 * holds; headView must be looked up before showHeaderImg writes into it.
	 */
	private void setHeaderLayout() {
		headerName = (TextView) mView.findViewById(R.id.form_live_entrance_user_name);
		headerName.setTextSize(UIUtil.getTextHeight1080p(36));
		L.i(TAG, "setHeaderLayout()...nickName = " + FoneUtility.getNickName());
		headerName.setText(FoneUtility.getNickName());
		headView = (ImageView) mView.findViewById(R.id.form_live_entrance_user_img);

		showHeaderImg(FoneUtility.getUserHeader());
	}

	private ImageView headView;
	private TextView headerName;

	/**
	 * An empty or null URL sets the default head icon directly. Otherwise ImageLoader uses that
	 * icon as the stub, on failure and for an empty URI, decodes in RGB_565 at half size in each
	 * dimension (inSampleSize 2), caches in memory and on disk, and reports to this form's
	 * listener methods.
	 */
	private void showHeaderImg(String header) {
		if (!TextUtils.isEmpty(header)) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inPreferredConfig = Bitmap.Config.RGB_565;
			op.outHeight = op.outWidth = UIUtil.getDesignHeight(200);
			op.inSampleSize = 2;
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_space_head)
					.showImageOnFail(R.drawable.icon_space_head) // 设置图片加载或解码过程中发生错误显示的图片
					.showImageForEmptyUri(R.drawable.icon_space_head) // 设置图片Uri为空或是错误的时候显示的图片
					.decodingOptions(op).cacheInMemory().cacheOnDisc().build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			L.i(TAG, "showTitleOrGuideView()..HEADER_URL=" + header);
			imageLoader.displayImage(header, headView, options, this);
		} else {
			this.headView.setImageResource(R.drawable.icon_space_head);
		}
	}

	private static final String TAG = "FormMySpace";

	private int selectPos;

	/**
	 * Pressing OK wipes what FoneUtility stores and sends REQ_RETURN_LOGIN to FormUser; any button
	 * closes the dialog.
	 */
	private void showKickedDialog() {
		DialogSure.show(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_sure_btn_ok) {
					FoneUtility.clearAll();
					FoneTv.sendMessage(FormUser.class, Event.REQ_RETURN_LOGIN, null);
				}
				DialogSure.dismiss();
			}
		}, R.string.login_error_kick, false);
	}

	@Override
	public void onPush() {
		// Flags are refreshed before the header is filled, then focus moves to the grid.
		updateShaowVisible();
		setHeaderLayout();
		mList.requestFocus();
	}

	private void updateShaowVisible() {
		if (buttons != null) {
			// An empty or null seqid counts as logged out.
			boolean loggedIn = !TextUtils.isEmpty(FoneUtility.getSeqid());

			for (int i = 2; i < 8; i++) {
				buttons[i].isLogined = loggedIn;
			}
		}
	}

	/**
	 * Center-crops the bitmap to a square of its shorter side and masks it to a circle. A filled
	 * round rectangle whose corner radius is half the side is drawn first, then SRC_IN keeps
	 * bitmap pixels only where that shape is opaque. For a 300x200 bitmap: roundPx 100, clip 50,
	 * src (50,0,250,200), and dst and the output are both 200x200.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// 圆形
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = (height - width) / 2;
			bottom = top + width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		// Clears the new canvas to fully transparent so pixels outside the circle stay transparent
		// after the SRC_IN draw.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return output;
	}

	/********************************** 异步网络请求开始 ****************************************/
	private static final int MESSAGE_LOADING_DISMISS = 404;
	private static final int MESSAGE_NO_DATA = 405;
	private static final int MESSAGE_NET_ERROR = 406;
	private static final int MESSAGE_USER_KICKED = 407;
	private static final int MESSAGE_DATA_CLEANUP = 408;
	private static final int MESSAGE_DATA_REMOVED = 409;
	/**
	 * Passed as the page argument of the request submitted in dispatchEntranceClick.
	 */
	private int page = 1;

	/**
	 * Expects response[0] to be the CommonBean list, with at least two elements in total. A null
	 * or shorter response, or an empty list, becomes MESSAGE_NO_DATA. Non-empty results are
	 * wrapped as {requestKey, response} and broadcast: key 1 as REQ_MAIN_FORM_HOT_EVENT_DATA and
	 * any other key as REQ_MAIN_FORM_MY_SPACE_DATA.
	 */
	@Override
	public void onHttpResponse(Integer requestKey, Object... response) {
		// Hidden first so the loading indicator shown in dispatchEntranceClick goes away whatever
		// the outcome.
		sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
		if (response != null && response.length > 1) {
			@SuppressWarnings("unchecked")
			ArrayList<CommonBean> beans = (ArrayList<CommonBean>) response[0];
			if (beans == null || beans.size() <= 0) {
				mHandler.sendEmptyMessage(MESSAGE_NO_DATA);
			} else {
				Object[] os = new Object[] { requestKey, response };
				if (requestKey.intValue() == 1) {
					FoneTv.sendMessage(Event.REQ_MAIN_FORM_HOT_EVENT_DATA, os);
				} else
					FoneTv.sendMessage(Event.REQ_MAIN_FORM_MY_SPACE_DATA, os);
			}
		} else {
			mHandler.sendEmptyMessage(MESSAGE_NO_DATA);
		}

	}

	@Override
	public void onHttpResponseError(Integer requestKey, String errorCode, String errorMessage) {
		L.i(TAG, "onHttpResponseError()...requestKey=" + requestKey + "--errorCode=" + errorCode + "--errorMessage=" + errorMessage);
		sendMessage(Event.REQ_FORM_LOADDING_HIDE, null);
		if (errorCode.equals("102")) {
			mHandler.sendEmptyMessage(MESSAGE_USER_KICKED);
		} else if (errorCode.equals("506")) {
			mHandler.sendEmptyMessage(MESSAGE_DATA_CLEANUP);
		} else if (errorCode.equals("001")) {
			mHandler.sendEmptyMessage(MESSAGE_DATA_REMOVED);
		} else
			mHandler.sendEmptyMessage(MESSAGE_NET_ERROR);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
		L.i(TAG, "onLoadingComplete()...bitmap=" + arg2);
		if (arg2 == null)
			mHandler.sendEmptyMessage(1);
		else {
			Bitmap bitmap = toRoundBitmap(arg2);
			Message msg = mHandler.obtainMessage();
			msg.obj = bitmap;
			msg.what = 0;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	/**********************************
	 * 异步网络请求结束
	 ****************************************/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dispatchEntranceClick(position);

	}

	/**
	 * Records the position first so that showDiffTips can choose the right toast when an empty
	 * response arrives. Without a network type only a toast appears. Positions above 1 without a
	 * seqid open the login prompt. Otherwise the loading event is sent and a request is submitted
	 * with the position and page, and its outcome comes back through onHttpResponse or
	 * onHttpResponseError.
	 */
	private void dispatchEntranceClick(int position) {
		this.selectPos = position;
		if (FoneUtility.getNetworkType() == null) {
			Toast.makeText(mView.getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			if (selectPos > 1 && TextUtils.isEmpty(FoneUtility.getSeqid())) {
				jumpToLoginPage();
			} else {
				sendMessage(Event.REQ_FORM_LOADDING_SHOW, null);
				HttpRequestThreadPool.submit(this, position, page);

			}
		}

	}

	/**
	 * Unlike showKickedDialog, OK here only sends REQ_RETURN_LOGIN to FormUser and does not clear
	 * stored data; any button dismisses the dialog.
	 */
	private void jumpToLoginPage() {
		DialogSure.show(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_sure_btn_ok) {
					FoneTv.sendMessage(FormUser.class, Event.REQ_RETURN_LOGIN, null);
				}
				DialogSure.dismiss();
			}
		}, R.string.no_user_exists, false);
	}

}
