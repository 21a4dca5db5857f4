/*
 * Shows items grouped by the calendar day of their update() value as rows of TVWatchView inside
 * mContainer, and lets the D-pad move between a refresh button, those rows and a pop-up of
 * entries. Items arrive one page at a time under request key 12. onHttpResponse groups a page by
 * day, and message 0 brings it to checkParams, which merges it into maps, builds or extends one
 * row per day through generateData, and requests the next page until the last one. Clicking a
 * pop-up entry or content item fires key 8 or 9, and showMediaOrPopWindow then either builds a
 * MediaInfo and asks for playback or fills the pop-up grid or list. Focus moves through onKey,
 * onKeyDown and the delayed handler message 7, all of which read and write the static row and
 * column indexes on TVWatchView.
 */
package com.evraren.player.form_main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.bean.FragBean;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.message.Event;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;
import com.evraren.player.view.FMenu;
import com.evraren.player.view.TVWatchView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

/**
 * A Form that the FormT annotation registers under FormContext with type ONLY_ONE. It is the
 * listener for its own HTTP requests, image loads, list clicks and selections, focus changes and
 * keys, so every callback below arrives at this instance and shares its fields.
 */
@FormT(parent = FormContext.class, type = FormType.ONLY_ONE)
public class FormTVWatch<T> extends Form implements IHttpResponseListener,
		OnItemClickListener, OnClickListener, OnFocusChangeListener,
		ImageLoadingListener, OnKeyListener, OnItemSelectedListener {
	private static final String TAG = "FormTVWatch";
	/**
	 * Handler message codes. LOADING_DISMISS hides the loading view, while NO_DATA, NET_ERROR,
	 * DATA_CLEANUP and DATA_REMOVED each post a toast through FoneTv. The handler also uses the
	 * bare codes 0, 2, 3, 6, 7 and 10.
	 */
	private static final int MESSAGE_LOADING_DISMISS = 404, MESSAGE_NO_DATA = 405,
			MESSAGE_NET_ERROR = 406, MESSAGE_USER_KICKED = 407,
			MESSAGE_DATA_CLEANUP = 408, MESSAGE_DATA_REMOVED = 409;
	private View mView, loadingView, popDialog, refreshBtn;
	private FrameLayout splitLayout;
	private ImageView headerImg;
	private LinearLayout mContainer;
	private GridView cntsView;
	private ListView popListView;
	private GridView popGridList;
	private VideoItemsAdapter videoAdapter;
	/**
	 * Entries shown in the pop-up grid or list. showMediaOrPopWindow replaces them, and they are
	 * cleared when another content item is picked in cntsView.
	 */
	private ArrayList<FragBean> popDatas;
	/**
	 * Second element of a key 8 or 9 response; the content strip cntsView shows it only when it
	 * holds more than one entry.
	 */
	private ArrayList<FragBean> cntsDatas;
	/**
	 * All day groups received so far, keyed by the day string. The first page's map becomes this
	 * object and later pages are merged into it with putAll, so a later page's list for an
	 * existing day replaces the stored list.
	 */
	private TreeMap<String, ArrayList<CommonBean>> maps;
	/**
	 * Orders a day's items by update() in descending order, newest first, before they reach a row.
	 */
	private Comparator<? super CommonBean> sortComparator;
	/**
	 * Maps each day key to the index of its row inside mContainer, so a day that spans two pages
	 * extends its existing row instead of adding another. It must be cleared whenever the rows are
	 * removed.
	 */
	private TreeMap<String, Integer> tagIndexs = new TreeMap<String, Integer>();

	@Override
	public void onCreate(Context context, Object value) {
		mView = LayoutInflater.from(context).inflate(R.layout.form_tv_watch, null);
		mContainer = (LinearLayout) mView.findViewById(R.id.form_tvwatch_container);
		popDialog = mView.findViewById(R.id.form_live_popwindow);
		loadingView = mView.findViewById(R.id.tvwatch_loading);
		refreshBtn = mView.findViewById(R.id.form_tv_watch_refresh);
		refreshBtn.setOnClickListener(this);
		cntsView = (GridView) mView.findViewById(R.id.cnts_gallery); 
		popGridList = (GridView) mView.findViewById(R.id.form_video_choose_grid);
		popListView = (ListView) mView.findViewById(R.id.form_video_choose_list);

		popGridList.setSelector(R.drawable.form_popup_item_selector);
		popGridList.setOnItemClickListener(this);
		popGridList.setOnItemSelectedListener(this); 
		popListView.setSelector(R.drawable.form_popup_item_selector);
		popListView.setOnItemClickListener(this);
		popListView.setOnItemSelectedListener(this); 
		mContainer.setOnFocusChangeListener(this);

		// These indexes are static, so a value left by an earlier instance would carry over; zero
		// makes the first row and its first column the starting focus, which generateData reads
		// when it picks the row to focus.
		TVWatchView.lastColumnFocusIndex = TVWatchView.focusRowIndex = 0;
		sortComparator = new Comparator<CommonBean>() {
			public int compare(CommonBean lhs, CommonBean rhs) {
				return rhs.update().compareTo(lhs.update());
			}
		};
		// Passing true hides the guide view, since setGuideViewVisible maps true to GONE.
		setGuideViewVisible(true);
		// splitLayout has to exist before checkParams builds rows, because each new TVWatchView
		// receives it.
		initSplitView(context);
		initUIWidth(); 
		initHeader();
		initTitleSize(); 
		initContainer();
		initPopDialog();
		// checkParams runs after all sizing, so every row it creates is added to a container whose
		// layout is already set.
		checkParams(value);
		mView.setOnFocusChangeListener(this);
		mContainer.setOnFocusChangeListener(this);
		refreshBtn.setOnFocusChangeListener(this);
		mContainer.setOnKeyListener(this);
		refreshBtn.setOnKeyListener(this);
		mView.setOnKeyListener(this);
	}
 
	/**
	 * Sets the pop-up to a 1488 by 720 design-unit box and gives its grid, list and content strip
	 * matching padding of 38 design units, with 15 on top for the strip.
	 */
	private void initPopDialog() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popDialog.getLayoutParams();
		lp.height = UIUtil.getDesignHeight(720);
		lp.width = UIUtil.getDesignWidth(1488);
		int paddingGrid = UIUtil.getDesignWidth(38);
		popGridList.setPadding(paddingGrid, paddingGrid, paddingGrid, paddingGrid);
		popListView.setPadding(paddingGrid, paddingGrid, paddingGrid, paddingGrid);
		cntsView.setPadding(paddingGrid, UIUtil.getDesignWidth(15), paddingGrid, 0);
	}

	private void initSplitView(Context context) {
		FrameLayout.LayoutParams tvLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams frameLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT); 
		splitLayout = new FrameLayout(context); 
		splitLayout.setBackgroundColor(Color.TRANSPARENT);
		splitLayout.setLayoutParams(frameLP);
		splitLayout.setForegroundGravity(Gravity.CENTER);
		ImageView splitView = new ImageView(mView.getContext());
		splitView.setBackgroundColor(Color.BLUE);
		FrameLayout.LayoutParams splitParams = new FrameLayout.LayoutParams(2,
				UIUtil.getDesignHeight(390));
		splitParams.leftMargin = UIUtil.getDesignWidth(30);
		splitParams.rightMargin = UIUtil.getDesignWidth(40);
		splitView.setLayoutParams(splitParams);
		splitView.setFocusable(false);
		splitLayout.addView(splitView);

		ImageView tvRound = new ImageView(mView.getContext());
		tvRound.setImageResource(R.drawable.tv_line_surround);
		tvRound.setLayoutParams(tvLP);
		splitLayout.addView(tvRound);
	}

	private void initTitleSize() {
		TextView textView = (TextView) mView.findViewById(R.id.form_tvwatch_tile);
		textView.setTextSize(UIUtil.getTextHeight1080p(48));
		TextView refreshView = (TextView) mView.findViewById(R.id.form_tv_watch_refresh_text);
		refreshView.setTextSize(UIUtil.getTextHeight1080p(30));
	}
	
	/**
	 * Indents the row container by 70 design units and fixes its height at 500; the params are set
	 * back so the change takes effect.
	 */
	private void initContainer() {
		 FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
		 lp.leftMargin = UIUtil.getDesignWidth(70);
		 lp.height = UIUtil.getDesignHeight(500); 
		 mContainer.setLayoutParams(lp); 
	}

	private void initUIWidth() {
		View scrollView = mView.findViewById(R.id.form_tv_watch_scroll);
		View topView = mView.findViewById(R.id.form_tv_watch_top);
		FrameLayout.LayoutParams slp = (FrameLayout.LayoutParams) scrollView.getLayoutParams(),
				tlp = (FrameLayout.LayoutParams) topView.getLayoutParams();
		tlp.height = UIUtil.getDesignHeight(70);
		tlp.leftMargin = UIUtil.getDesignWidth(216);
		tlp.topMargin = UIUtil.getDesignHeight(73);
		tlp.bottomMargin = UIUtil.getDesignHeight(5);
		// Placing the scroll area's top edge at the top bar's top margin plus its height puts it
		// directly under the bar, at the sum of the scaled 73 and 70 design heights.
		slp.topMargin = tlp.topMargin + tlp.height; 
		slp.height = UIUtil.getDesignHeight(760);
		slp.rightMargin = tlp.rightMargin = UIUtil.getDesignWidth(70);

		scrollView.setLayoutParams(slp);
		topView.setLayoutParams(tlp);
		scrollView.setOnFocusChangeListener(this);
	}

	/**
	 * Makes the header image a square 126 design-width units wide, then starts loading the
	 * picture.
	 */
	private void initHeader() {
		headerImg = (ImageView) mView.findViewById(R.id.form_tv_watch_header);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)headerImg.getLayoutParams();
		lp.width = UIUtil.getDesignWidth(126);
		lp.topMargin = UIUtil.getDesignHeight(80);
		lp.leftMargin = UIUtil.getDesignWidth(90);
		lp.height = lp.width;
		headerImg.setLayoutParams(lp);
		updateHeaderImg();
	}
	
	/**
	 * Loads the header picture through ImageLoader, with a placeholder for the start, for a
	 * failure and for an empty address. It decodes at half size in RGB_565 and caches only on
	 * disk. This form is the loading listener, so onLoadingComplete receives the bitmap and rounds
	 * it.
	 */
	private void updateHeaderImg(){ 
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.outHeight = op.outWidth = UIUtil.getDesignHeight(200); 
		op.inSampleSize = 2;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.icon_space_head)
		.showImageOnFail(R.drawable.icon_space_head)
		.showImageForEmptyUri(R.drawable.icon_space_head)
		.decodingOptions(op)
		.cacheInMemory(false).cacheOnDisc(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		L.i(TAG, "showTitleOrGuideView()..HEADER_URL="+headerImg);
		imageLoader.displayImage(FoneUtility.getUserHeader(), headerImg, options, this);	
	}

	@Override
	public View getView() {
		return mView;
	}

	/**
	 * Key 8 and 9 answers carry fragment or entry lists and go to showMediaOrPopWindow; key 12
	 * answers carry one page of items. Both first post message 2, which hides the loading view.
	 */
	@Override
	public void onHttpResponse(Integer requestKey, Object... response) {
		L.i(TAG, "onHttpResponse()...length = " + response.length);
		if (requestKey == 8 || requestKey == 9) {
			mHandler.sendEmptyMessage(2);
			showMediaOrPopWindow(response);
		} else if (requestKey == 12) {
			mHandler.sendEmptyMessage(2);
			ArrayList<CommonBean> beans = (ArrayList<CommonBean>) response[0];
			if (beans != null && beans.size() > 0) {
				L.i(TAG, "onHttpResponse()...requestKey=" + requestKey + "--size="
						+ beans.size());
				// The raw list is swapped for its day map in place, so the array posted as message
				// 0 has the shape checkParams expects: the map, the page parameters and the
				// extras. A null or empty page posts nothing and leaves the rows as they are.
				response[0] = parseDataToMap(beans);
 
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Paging state from the last page parameters: the address used for the next page request, the
	 * last page number and the page just received.
	 */
	private String nurl;
	private int maxPage, currentPage;

	/**
	 * Takes an Object array of {day map, page parameters, extras}, where the page parameters are
	 * three strings: current page, last page and next-page address. A null value does nothing.
	 */
	private void checkParams(Object value) {
		if (value != null) {
			Object[] values = (Object[]) value;
			String[] pageParams = (String[]) values[1], extras = (String[]) values[2];
			if (pageParams != null && pageParams.length == 3) {
				currentPage = Integer.parseInt(pageParams[0]);
				maxPage = Integer.parseInt(pageParams[1]);
				nurl = pageParams[2];
				L.i(TAG, "checkParams()...M=" + maxPage + "--P=" + currentPage
						+ "--nurl=" + nurl);
				// Each page asks for the one after it, and that answer comes back through message
				// 0 into this method, so pages chain until currentPage reaches maxPage. For
				// example, parameters of 1 and 3 request page 2 under key 12.
				if (currentPage < maxPage) {
					HttpRequestThreadPool.submit(this, 12,
							currentPage + 1, nurl);
				}
			}
			TreeMap<String, ArrayList<CommonBean>> dayMap = (TreeMap<String, ArrayList<CommonBean>>) values[0];
			// The first map is kept as the store itself, and later maps are merged into it.
			if (maps == null) {
				maps = dayMap;
			} else {
				maps.putAll(dayMap);
			}
			// Only the new page's days are built, since earlier days already have rows.
			generateData(dayMap);

			// On the final page, when only one day exists in total, a blank placeholder block is
			// appended after the lone row.
			if (currentPage == maxPage && maps.size() == 1) {
				addEmptyData();
			}
		}
	}

	/**
	 * Runs the work posted by callbacks: 0 merges a new page, 2 and LOADING_DISMISS hide the
	 * loading view, 3 shows the rounded header bitmap, 6 opens the pop-up at a position, 7 returns
	 * focus to the current row, and 10 opens the pop-up in list form.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				checkParams(msg.obj);
				break;
			case 2:
				setLoadingViewVisible(true);
				break;
			case 3: 
				Bitmap b = (Bitmap) msg.obj; 
				headerImg.setImageBitmap(b);
				break;
			case 6:
				showPopWindow(msg.arg1);
				break;
			case 7:
				requstSMGFocus();
				break;
			case 10:
				// Opens the pop-up only if it is closed, taking focusability from the rows and the
				// refresh button so D-pad moves stay inside it. The selection and focus are
				// applied either way.
				if (popDialog.getVisibility() == View.GONE) {
					popDialog.setVisibility(View.VISIBLE);
					mContainer.setFocusable(false);
					refreshBtn.setFocusable(false);
					popDialog.startAnimation(AnimationUtils.loadAnimation(mView.getContext(),
							R.anim.pop_in_right));
				}
				popListView.setSelection(msg.arg1);
				popListView.setVisibility(View.VISIBLE);
				popListView.requestFocus();
				break;
			case MESSAGE_LOADING_DISMISS:
				setLoadingViewVisible(true);
				break;
			case MESSAGE_NO_DATA:
				FoneTv.sendMessage(Event.REQ_TOAST, R.string.no_data);
				break;
			case MESSAGE_DATA_CLEANUP:
				FoneTv.sendMessage(Event.REQ_TOAST, R.string.data_clean_up);
				break;
			case MESSAGE_NET_ERROR:
				FoneTv.sendMessage(Event.REQ_TOAST, R.string.net_error);
				break;
			case MESSAGE_DATA_REMOVED:
				FoneTv.sendMessage(Event.REQ_TOAST,
						R.string.http_errorcode_001);
				break;
			}
		}
	};

	private void addEmptyData() {
		FrameLayout.LayoutParams tvLP = new FrameLayout.LayoutParams(
				20,20);
		LinearLayout.LayoutParams frameLP = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		FrameLayout emptyLayout = new FrameLayout(mView.getContext());
		frameLP.leftMargin = UIUtil.getDesignWidth(260);
		emptyLayout.setLayoutParams(frameLP);
		emptyLayout.setForegroundGravity(Gravity.CENTER);
		ImageView splitView = new ImageView(mView.getContext());
		splitView.setBackgroundColor(mView.getContext().getResources()
				.getColor(R.color.tvwatch_split_color));
		FrameLayout.LayoutParams splitParams = new FrameLayout.LayoutParams(2,
				UIUtil.getDesignHeight(360));
		splitParams.gravity = Gravity.CENTER;
		splitView.setLayoutParams(splitParams);
		splitView.setFocusable(false);
		emptyLayout.addView(splitView);

		ImageView tvRound = new ImageView(mView.getContext());
		tvRound.setImageResource(R.drawable.tv_line_surround);
		tvLP.gravity = Gravity.CENTER;
		tvRound.setLayoutParams(tvLP);
		tvRound.setVisibility(View.INVISIBLE);
		emptyLayout.addView(tvRound);
		mContainer.addView(emptyLayout);
	}

	/**
	 * Groups a page by the calendar day of each item's update() value, formatted as year, month
	 * and day with the 年, 月 and 日 suffixes. The map compares keys in reverse, and because the
	 * format is zero-padded and fixed-width, the newest day comes first. Items of the same day
	 * share one list, in the order received.
	 */
	private TreeMap<String, ArrayList<CommonBean>> parseDataToMap(ArrayList<CommonBean> beans) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		int size = beans.size();
		TreeMap<String, ArrayList<CommonBean>> dayMap = new TreeMap<String, ArrayList<CommonBean>>(
				new Comparator<String>() {
					public int compare(String lhs, String rhs) {
						return rhs.compareTo(lhs);
					}
				});
		ArrayList<CommonBean> dateBeans = null;
		for (int i = 0; i < size; i++) {
			CommonBean bean = beans.get(i);
			// update() is turned into a Long, which SimpleDateFormat reads as epoch milliseconds
			// in the device's default time zone.
			String date = sdf.format(Long.valueOf(bean.update()));
			L.i(TAG, "parseDataToMap()...i=" + i + "--key=" + date + "--"
					+ bean.toString());
			if (dayMap.containsKey(date)) {
				dateBeans = dayMap.get(date);
				dateBeans.add(bean);
			} else {
				dateBeans = new ArrayList<CommonBean>();
				dateBeans.add(bean);
				dayMap.put(date, dateBeans);
			}
		}
		return dayMap;
	}

	/**
	 * Any failed request hides the loading view. Codes 0011, 001 and 506 show the data-cleanup
	 * toast, and every other code shows the network-error toast.
	 */
	@Override
	public void onHttpResponseError(Integer requestKey, String errorCode,
			String errorMessage) {
		L.e(TAG, "onHttpResponseError()...requestKey=" + requestKey
				+ "---errorCode=" + errorCode + "--errorMessage=" + errorMessage);
		mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
		if (errorCode.equals("0011") || errorCode.equals("001")
				|| errorCode.equals("506")) {
			mHandler.sendEmptyMessage(MESSAGE_DATA_CLEANUP);
		} else {
			mHandler.sendEmptyMessage(MESSAGE_NET_ERROR);
		}
	}

	/**
	 * Sorts each day's items newest first and pushes them into that day's row, creating the row at
	 * the end of mContainer when the day has no recorded index. It returns early while maps is
	 * null or empty.
	 */
	private void generateData(TreeMap<String, ArrayList<CommonBean>> dayMap) {
		L.i(TAG, "generateData()..."+mContainer.getChildCount());
		if (maps == null || maps.size() <= 0) {
			return;
		}

		Set<Entry<String, ArrayList<CommonBean>>> entrys = dayMap
				.entrySet(); 
		for (Iterator<Entry<String, ArrayList<CommonBean>>> iter = entrys.iterator(); iter
				.hasNext();) {
			Entry<String, ArrayList<CommonBean>> entry = iter.next();
			String key = entry.getKey();
			ArrayList<CommonBean> beans = entry.getValue();
			Collections.sort(beans, sortComparator);

			if (beans != null && beans.size() > 0) {
				// splitLayout is rebuilt if it is missing, since every new row is built with it.
				if(splitLayout == null) { 
					initSplitView(mView.getContext());
				}
				TVWatchView tView;
				if (tagIndexs.containsKey(key)) {
					int index = tagIndexs.get(key);
					tView = (TVWatchView) mContainer.getChildAt(index);
				} else {
					// The index is recorded before addView, so it equals the position the row is
					// added at.
					tagIndexs.put(key, mContainer.getChildCount());
					tView = new TVWatchView(mView.getContext(), splitLayout,
							mContainer.getChildCount());
					mContainer.addView(tView);
				}
				tView.setFocusable(true);
				tView.setCallBack(this);
				tView.addGridDatas(beans);
				// The key is split at its fifth character: the first part is the four-digit year
				// with its suffix, and the rest is the month and day.
				tView.setTime(key.substring(5), key.substring(0, 5));
			}
		}
		// Focus goes to the row at focusRowIndex only while the pop-up is closed, so a page
		// arriving later does not pull focus out of an open pop-up.
		if(!isDialogShowing()) {
			mContainer.getChildAt(TVWatchView.focusRowIndex).setFocusable(true);
			mContainer.getChildAt(TVWatchView.focusRowIndex).requestFocus();
		}
	}

	/**
	 * The argument means hide: true makes the loading view GONE, and false shows it.
	 */
	public void setLoadingViewVisible(boolean hide) {
		loadingView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Uses the same inverted argument as setLoadingViewVisible.
	 */
	public void setGuideViewVisible(boolean hide) {
		mView.findViewById(R.id.form_tv_watch_guide).setVisibility(
				hide ? View.GONE : View.VISIBLE);
	}

	public void onPop() {
		super.onPop();
	}
 
	private boolean isDialogShowing() {
		return popDialog.getVisibility() == View.VISIBLE;
	}

	/**
	 * Saved play position as a decimal string; when it is empty, playback starts at the first
	 * fragment.
	 */
	private String lastPlay;
	/**
	 * A list whose first entry has no name is treated as playable fragments and sent as REQ_PLAY;
	 * otherwise it becomes the pop-up's entries. Null or empty lists are ignored.
	 */
	public void showMediaOrPopWindow(Object[] response) {
		ArrayList<FragBean> frags = (ArrayList<FragBean>) response[0];

		if (frags == null || frags.size() == 0) {
			return;
		}

		if (frags.get(0).name == null) {
			MediaInfo info = new MediaInfo();
			info.urllist = frags;
			if (!TextUtils.isEmpty(lastPlay)) {
				// Walks the fragment times, subtracting each from the saved position until it goes
				// negative. For example, a position of 250 with three fragments of 100 stops at
				// fragment 2 with 50 left. That gives listStartIndex 2, long_pos 50, and
				// llistStartPos 200, the time in the earlier fragments. A position past the end
				// picks the last fragment.
				long checkfrag = 0;
				long checklast = Long.parseLong(lastPlay);
				long tmplast = 0;
				for (int i = 0; i < frags.size(); i++) {
					checkfrag = i;
					tmplast = checklast;
					checklast -= frags.get(i).time;
					if (checklast < 0) {
						break;
					}
				}
				info.llistStartPos = Long.parseLong(lastPlay) - tmplast;
				info.long_pos = tmplast;
				info.listStartIndex = (int) checkfrag;
				info.url = frags.get((int) checkfrag).url;
			} else {
				info.long_pos = 0;
				info.listStartIndex = 0;
				info.llistStartPos = 0;
				info.url = frags.get(0).url;
			}

			// The total duration is the sum of all fragment times, whatever the start point.
			info.lDuration = 0;
			for (int i = 0; i < frags.size(); i++) {
				info.lDuration += frags.get(i).time;
			}
			info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;
			L.e(TAG, "play.url=" + info.url);
			sendMessage(Event.REQ_PLAY, info);
		} else {
			this.popDatas = frags;

			// Preselects the entry whose url matches the one onItemClick saved under
			// TVWatchView.spKey; without a match, position 0 is used.
			String lastSelectPos = FoneUtility.getValue(TVWatchView.spKey);
			int pos = 0;
			if (!TextUtils.isEmpty(lastSelectPos)) {
				int size = popDatas.size();
				for (int i = 0; i < size; i++) {
					FragBean bean = popDatas.get(i);
					String url = bean.url;
					if (url.equals(lastSelectPos)) {
						pos = i;
						break;
					}
				}
			}

			
			// The second response element holds the list for the content strip above the entries.
			this.cntsDatas = (ArrayList<FragBean>) response[1];
			 
			// Message 6 opens the pop-up at pos through showPopWindow.
			Message msg = mHandler.obtainMessage();
			msg.what = 6;
			msg.arg1 = pos;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Chooses the pop-up form from the first entry's name. A name with as many bytes as characters
	 * in the platform charset and fewer than four characters, such as "12", puts the entries into
	 * a grid of 146 by 98 cells. Any longer or multi-byte name uses the full-width list instead.
	 */
	private void showPopWindow(int lastPos) { 
		if(popDatas != null && popDatas.size() > 0) {
		String name = popDatas.get(0).name;
		int length = name.getBytes().length;
		int length2 = name.length();
		System.out.println("length="+length+"--length2="+length2);
		if(name.getBytes().length == name.length() && name.length() < 4) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(UIUtil.getDesignWidth(146),UIUtil.getDesignHeight(98));
			videoAdapter = new VideoItemsAdapter(lp,false,popDatas);
			popGridList.setVisibility(View.VISIBLE);
			popListView.setVisibility(View.GONE);
			popGridList.setAdapter(videoAdapter);
			int w = UIUtil.getDesignWidth(30);
			popGridList.setHorizontalSpacing(w);
			popGridList.setVerticalSpacing(w);
			popGridList.setSelection(lastPos);
			// The grid branch opens the pop-up at once and takes focusability from the rows and
			// the refresh button. A pop-up that is already open only gets the new adapter and
			// selection.
			if(popDialog.getVisibility() == View.GONE) {
				popDialog.setVisibility(View.VISIBLE);
				mContainer.setFocusable(false);
				refreshBtn.setFocusable(false);
				popGridList.requestFocus();
				popDialog.startAnimation(AnimationUtils.loadAnimation(mView.getContext(),
						R.anim.pop_in_right));
			} 
		} else {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,UIUtil.getDesignHeight(98));
			videoAdapter = new VideoItemsAdapter(lp,true,popDatas);
			popGridList.setVisibility(View.GONE);
			popListView.setAdapter(videoAdapter);  
			popListView.requestFocus();
			popListView.setDividerHeight(UIUtil.getDesignHeight(15));
			// The list branch leaves opening and positioning to message 10 after 500 ms, where
			// lastPos is applied as the selection.
			Message msg = mHandler.obtainMessage();
			msg.what = 10;
			msg.arg1 = lastPos;
			mHandler.sendMessageDelayed(msg, 500);
		}
	}
		
		// The content strip shows only with more than one item: one row of height w + 85 for up to
		// six items, and two rows above six.
		if(cntsDatas != null && cntsDatas.size() > 1) {
		 	 int w = UIUtil.getDesignWidth(30);
		 	LinearLayout.LayoutParams popLP = (LinearLayout.LayoutParams)cntsView.getLayoutParams();
		 		if(cntsDatas.size() > 6) {
		 			popLP.height = (w + 85) * 2;
		 		} else {
		 			popLP.height = w + 85;
		 		}
			cntsView.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.cnts_gallery_split).setVisibility(View.VISIBLE);
			CntsAdapter cntsAdapter = new CntsAdapter(mView.getContext(),cntsDatas);
			cntsView.setAdapter(cntsAdapter);
		 	cntsView.setHorizontalSpacing(w);
		 	cntsView.setVerticalSpacing(UIUtil.getDesignWidth(10));
		 	cntsView.setSelector(R.drawable.form_popup_item_selector); 
			cntsView.setOnItemClickListener(this);
		} else {
			cntsView.setVisibility(View.GONE);
			mView.findViewById(R.id.cnts_gallery_split).setVisibility(View.GONE);
		}
		// Refreshes whichever adapter was just built.
		videoAdapter.notifyDataSetChanged();
	}

	/**
	 * Clicking an entry remembers its position for onPush, saves its url under spKey so the next
	 * pop-up preselects it, and requests it under key 8. Clicking a content item empties the entry
	 * list at once and requests that item under key 9, whose answer refills the pop-up through
	 * showMediaOrPopWindow.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == popGridList || parent == popListView) { 
			popSelectPos = position;
			FragBean frag = popDatas.get(position);
			L.i(TAG,"onItemClick()...popGridList----"+frag.toString());
			FoneUtility.save(TVWatchView.spKey, frag.url);
			HttpRequestThreadPool.submit(this,
					8, 0, frag.url);
		} else if(parent == cntsView) {
			this.popDatas.clear();
			videoAdapter.notifyDataSetChanged(); 
			HttpRequestThreadPool.submit(this,
					9, position,	cntsDatas.get(position).url);
		}
	}

	/**
	 * Refresh first requires a session id, and otherwise offers the login page. With a network, it
	 * requests page 1 under key 12, shows the loading view, and wipes the rows, the day store and
	 * tagIndexs together, because the stored indexes point at the removed rows. The static focus
	 * indexes go back to zero, and super.onClick runs for every click.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.form_tv_watch_refresh:
			if(TextUtils.isEmpty(FoneUtility.getSeqid())) { 
				jumpToLoginPage();
				break;
			} 
			if(FoneUtility.isNetworkOK()) { 
				HttpRequestThreadPool.submit(this, 12, 1);
				setLoadingViewVisible(false);
				tagIndexs.clear();
				if (maps != null) {
					maps.clear();
				}
				mContainer.removeAllViews();
				TVWatchView.focusRowIndex = TVWatchView.lastColumnFocusIndex = 0;
			} else {
				FoneTv.sendMessage(Event.REQ_TOAST, R.string.network_error);
			}
			break; 
		} 
		super.onClick(view);
	}   
	
	/**
	 * Asks for confirmation: OK sends REQ_RETURN_LOGIN to FormUser, and Cancel only closes the
	 * dialog.
	 */
	private void jumpToLoginPage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext()); 
		builder.setMessage(R.string.no_user_exists)
		.setNegativeButton(R.string.cancel, null)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FoneTv.sendMessage(FormUser.class,
								Event.REQ_RETURN_LOGIN, null);
					}
				});
		builder.create().show();
	}

	/**
	 * When the refresh button loses focus, or any other watched view gains it, message 7 is posted
	 * 200 ms later. Removing pending 7s first means a burst of focus changes yields a single focus
	 * restore onto the current row.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		L.i(TAG, "FormTVWatch--->onFocusChange()...v =" + v + "--tag=" + v.getTag() + "--hasFocus="+hasFocus);
		if(v == refreshBtn) {
			if(hasFocus) {
				refreshBtn.requestFocus();
			} else {
				mContainer.getFocusedChild();  
				mHandler.removeMessages(7);
				mHandler.sendEmptyMessageDelayed(7,200);

			}
		} else {
			if(hasFocus) {
				mContainer.getFocusedChild();  
				mHandler.removeMessages(7);
				mHandler.sendEmptyMessageDelayed(7,200);
			} 
		}
	}
	 
	/**
	 * Only logs the call; the views list is left unchanged.
	 */
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		L.i(TAG, "addFocusables()...views.size="+views.size()+"--direction="+direction+"--focusMode="+focusableMode);
	}
	
	/**
	 * Asks the row at focusRowIndex to focus its media grid; nothing happens when no child sits at
	 * that index.
	 */
	private void requstSMGFocus() { 
		TVWatchView tv = (TVWatchView) mContainer.getChildAt(TVWatchView.focusRowIndex);
		L.i(TAG, "requstSMGFocus()...TVWatchView.focusRowIndex="+TVWatchView.focusRowIndex+"--tv="+tv);
		if(tv != null) {
			tv.setSingeMediaGridFocus();
		}
	}
	
	public void onLoadingStarted(String imageUri, View view) {
	}

	public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
	}

	/**
	 * The loaded header is cropped to a circle and posted as message 3, so the handler sets it on
	 * headerImg.
	 */
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) { 
		if(bitmap != null) {
			Bitmap roundBitmap = toRoundBitmap(bitmap);
			Message msg = mHandler.obtainMessage();
			msg.obj = roundBitmap;
			msg.what = 3; 
			mHandler.sendMessage(msg);
		}
	}

	public void onLoadingCancelled(String imageUri, View view) {
	}
	
	/**
	 * Crops the centred square of the bitmap and returns it clipped to a circle, with a
	 * transparent outside, on a new ARGB_8888 bitmap. For example, 200 by 301 gives roundPx 100
	 * and source rows 50 to 250, because the integer division 101 / 2 yields 50 before the float
	 * assignment.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) { 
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
		final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
		final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);// 设置画笔无锯齿

		canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。

		// A corner radius of half the side turns the rounded rectangle into a circle, and SRC_IN
		// keeps the source bitmap only where that circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); 
		canvas.drawBitmap(bitmap, src, dst,  paint); //以Mode.SRC_IN模式合并bitmap和已经画好的圆角矩形

		return output;
	}

	/**
	 * Routes focus for the container, the refresh button and the root view; returning true
	 * consumes the key. On the refresh button, down moves to the first row, and every other key
	 * except back, escape, enter and centre is consumed, so focus cannot leave it sideways or
	 * upward.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if(v == refreshBtn) {
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				TVWatchView.focusRowIndex = 0;
				requstSMGFocus();
				result = true;
			} else if(keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_BACK  
					&& keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) { 
				result =  true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (isDialogShowing()) {
				result =  true;
			} else {
				// Up from the first row goes to the refresh button; from a lower row, it focuses
				// the row above and records that row in focusRowIndex.
				TVWatchView child = (TVWatchView) mContainer.getFocusedChild();
				if (child != null) {
					int index = TVWatchView.focusRowIndex;
					if(index == 0) {
						refreshBtn.requestFocus();
						result = true;
					} else {
						TVWatchView tvWatchView = (TVWatchView) mContainer
								.getChildAt(--index);
						tvWatchView.setSingeMediaGridFocus();
						TVWatchView.focusRowIndex = index;
						L.i(TAG,"onKey()...KEYCODE_DPAD_UP...child="+child+"--index="+index);
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (isDialogShowing()) {
				result =  true;
			} else { 
				L.i(TAG,"onKey()...KEYCODE_DPAD_DOWN...refreshBtn.isFocused()="+refreshBtn.isFocused());
				if(refreshBtn.isFocused()) {
					TVWatchView.focusRowIndex = 0; 
					requstSMGFocus();
					result = true;
				} else {
					TVWatchView child = (TVWatchView) mContainer.getFocusedChild();
					if (child != null) {
						// Down moves to the next child only if one exists and it is a TVWatchView,
						// which excludes the addEmptyData placeholder. focusRowIndex is not
						// changed here, and result stays false, so the key is not consumed.
						int index = TVWatchView.focusRowIndex;
						if(++index < mContainer.getChildCount()
								&& mContainer.getChildAt(index) instanceof TVWatchView) { 
							TVWatchView tvWatchView = (TVWatchView) mContainer
									.getChildAt(index);
							tvWatchView.setSingeMediaGridFocus();
						}
						L.i(TAG,"onKey()...KEYCODE_DPAD_DOWN...child="+child+"--index="+index);
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (isDialogShowing()) {
				result =  true;
			} else if(refreshBtn.isFocused()) {
				requstSMGFocus();
				result = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if(isDialogShowing()) {
				result =  true;
			} else if(refreshBtn.isFocused()) {
				requstSMGFocus();
				result = true;
			} else { 
				// Right on a row hands focus to the remembered column through
				// requestFocusForContainer.
				result = requestFocusForContainer();
			} 
		} 
		return result;
	}
	
	/**
	 * Falls back to the row at focusRowIndex when no row has focus, then focuses the child at
	 * lastColumnFocusIndex in that row's container. It returns false only when no row is found.
	 */
	private boolean requestFocusForContainer() {
		TVWatchView child = (TVWatchView) mContainer.getFocusedChild();
		boolean result;
		if(child == null) {
			child = (TVWatchView) mContainer.getChildAt(TVWatchView.focusRowIndex); 
		}
		if(child != null) {
			int totalNumber = child.getContainer().getChildCount();
			L.e(TAG, "requestFocusForContainer()...child=" + child
					+ "--lastColumnFocusIndex="
					+ TVWatchView.lastColumnFocusIndex);
			child.getContainer()
					.getChildAt(TVWatchView.lastColumnFocusIndex).requestFocus();
			result = true;
		} else {
			L.e(TAG, "requestFocusForContainer()...child=" + child
					+ "--lastColumnFocusIndex="
					+ TVWatchView.lastColumnFocusIndex);
			result = false;
		}
		return result;
	}

	/**
	 * Starts from true, so keys are consumed unless a branch defers to super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		L.i(TAG, "onKeyDown()...keyCode="+keyCode+"---TVWatchView.focusIndex = "
				+ TVWatchView.focusRowIndex);
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_ESCAPE) {// 返回键
			// Closing the pop-up restores the focusability taken when it opened and returns focus
			// to the current row before the exit animation. With the pop-up closed, back leaves
			// the form through REQ_FORM_BACK.
			if (popDialog.getVisibility() == View.VISIBLE) {
				mContainer.setFocusable(true);
				refreshBtn.setFocusable(true);
				mContainer.getChildAt(TVWatchView.focusRowIndex).requestFocus();
				popDialog.startAnimation(AnimationUtils.loadAnimation(mView.getContext(),
						R.anim.pop_out_right));
				popDialog.setVisibility(View.GONE);
			} else {
				sendMessage(Event.REQ_FORM_BACK, null);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (popDialog.getVisibility() == View.VISIBLE) {
				// Inside the pop-up, down from the content strip moves to the first entry of
				// whichever entry view is visible.
				if(cntsView.getVisibility() == View.VISIBLE && cntsView.isFocused()) { 
					L.i(TAG, "onKeyDown()...KEYCODE_DPAD_DOWN...cntsView.isFocused()="+cntsView.isFocused());
					if(popGridList.getVisibility() == View.VISIBLE) {
						popGridList.setFocusable(true);
						popGridList.requestFocus();
						popGridList.setSelection(0);
					} else if(popListView != null && popListView.getVisibility() == View.VISIBLE){
						popListView.setFocusable(true);
						popListView.requestFocus(); 
						popListView.setSelection(0);
					}
				}
				
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}  else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if(popDialog.getVisibility() == View.VISIBLE) {
				// Up inside the pop-up jumps to the first content item whenever the strip is
				// visible.
				if(cntsView.getVisibility() == View.VISIBLE) { 
					cntsView.setFocusable(true);
					cntsView.requestFocus();
					cntsView.setSelection(0);
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if(popDialog.getVisibility() == View.VISIBLE) {
				return result;
			}
			TVWatchView tvWatchView = (TVWatchView) mContainer
					.getChildAt(TVWatchView.focusRowIndex);
			int totalNumber = tvWatchView == null ? 0 : tvWatchView.getContainer().getChildCount();
			// At the last column, lastColumnFocusIndex + 1 equals the child count and the key
			// stays consumed, so focus does not move past the row's end; with 5 columns, that is
			// index 4.
			if(tvWatchView == null || TVWatchView.lastColumnFocusIndex + 1 != totalNumber){
				result = super.onKeyDown(keyCode, event);
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			L.i(TAG, "onKeyDown()...KEYCODE_DPAD_LEFT--->TVWatchView.lastColumnFocusIndex="+TVWatchView.lastColumnFocusIndex);
			// Left is consumed at column 0 or while the pop-up is open.
			if (popDialog.getVisibility() == View.VISIBLE
					|| TVWatchView.lastColumnFocusIndex == 0) {
				return result;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Last entry clicked in the pop-up, restored by onPush.
	 */
	private int popSelectPos;
	/**
	 * After super.onPush, re-selects and refocuses the last clicked entry if the pop-up is still
	 * open. Otherwise, it refocuses the remembered row and column when any rows exist.
	 */
	public void onPush() {
		super.onPush();
		if(isDialogShowing()) { 
			if(popGridList.getVisibility() == View.VISIBLE) {
				videoAdapter.setSelection(popSelectPos); 
				popGridList.setFocusable(true);
				popGridList.requestFocus();
			} else {
				videoAdapter.setSelection(popSelectPos); 
				popListView.setSelection(popSelectPos);
				popListView.setFocusable(true);
				popListView.requestFocus();
				popListView.requestFocus();
			}
			L.i(TAG, "onPush()...popGridList-->popSelectPos="+popSelectPos);
		} else {
			if(mContainer.getChildCount() > 0) {
				requestFocusForContainer();
			}
		} 
	}
	
	/**
	 * Menu toggles FMenu: it shows when it is neither shown nor flagged finhide, and otherwise the
	 * flag is cleared and the menu hidden. Other keys go to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!FMenu.isShow() && !FMenu.finhide) {
				FMenu.show(this);
			} else {
				FMenu.finhide = false;
				FMenu.hide();
			}
			isProcessed = true;
		} else {
			isProcessed = super.onKeyUp(keyCode, event);
		}

		return isProcessed;
	}

	/**
	 * Mirrors the highlighted pop-up position into the adapter so its own selection state follows
	 * the D-pad.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == popGridList || parent == popListView) {
			videoAdapter.setSelection(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
