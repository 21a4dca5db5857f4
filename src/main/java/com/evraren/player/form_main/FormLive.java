/*
 * Shows one of eight listings (request keys 0 to 7) in a paged grid, opens a popup of episodes or
 * fragments for the chosen item, and starts playback. Data arrives either ready-made in onCreate
 * or through onHttpResponse. Keys 0–7 refill the grid, keys 8 and 9 either open the popup or build
 * a MediaInfo for REQ_PLAY, and key 10 swaps in one person's own video list. View changes that
 * follow a response are posted to mHandler, whose codes 0–11 mirror those keys. selectPos,
 * userDataPos and popSelectPos remember the row chosen at each level, so key handling, onPush and
 * BACK can put focus back.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evraren.player.FoneTv;
import com.evraren.player.Form;
import com.evraren.player.FormContext;
import com.evraren.player.FormT;
import com.evraren.player.FormType;
import com.evraren.player.R;
import com.evraren.player.bean.Comment;
import com.evraren.player.bean.CommonBean;
import com.evraren.player.bean.Drama;
import com.evraren.player.bean.FragBean;
import com.evraren.player.bean.GoodBean;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.bean.NearPerson;
import com.evraren.player.bean.NetStoreBean;
import com.evraren.player.bean.UserBean;
import com.evraren.player.bean.VideoItemBean;
import com.evraren.player.http.HttpRequestThreadPool;
import com.evraren.player.http.IHttpResponseListener;
import com.evraren.player.message.Event;
import com.evraren.player.service.RenderPlayerIface;
import com.evraren.player.util.FoneUtility;
import com.evraren.player.util.L;
import com.evraren.player.util.SQLO;
import com.evraren.player.util.UIUtil;
import com.evraren.player.view.DialogSure;
import com.evraren.player.view.FCToast;
import com.evraren.player.view.FMenu;

import java.util.ArrayList;

/**
 * Only one instance of this form exists under FormContext at a time. It is its own HTTP listener,
 * item click and selection listener, and hover listener, so every callback below tells its sources
 * apart by comparing the parent or view against the fields.
 */
@FormT(parent = FormContext.class, type = FormType.ONLY_ONE)
public class FormLive<T> extends Form implements IHttpResponseListener,
AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,View.OnHoverListener{
	private static final String TAG = "FormLive";
	private View mView;
	private GridView grid;
	/**
	 * Adapter of the popup, rebuilt on every showPopWindow in either grid or list mode; key,
	 * selection and hover code call into it.
	 */
	private VideoItemsAdapter videoAdapter;
	/**
	 * Page state parsed from each list response; while both are set and curPage < maxPage, a "load
	 * more" cell is kept as the last grid item.
	 */
	private Integer maxPage,curPage;
	private ArrayList<CommonBean> gridDatas;
	private View loadMoreView;
	private ArrayList<FragBean> popDatas;
	private GridView popGridList;
	private ListView popListView;
	private GridView cntsView;
	/**
	 * Row picked in the popup; onPush, ENTER and hover reselect it.
	 */
	private int popSelectPos;
	private ArrayList<FragBean> cntsDatas;
	private SingleMediaAdapter userDataAdapter;
	private ArrayList<CommonBean> userDatas;
	private View popDialog;
	private View pdLayout;
	private SingleMediaAdapter mediaAdapter;
	private String lastPlay;
	/**
	 * Grid row that DPAD_UP returns to when it leaves the load-more view.
	 */
	private Integer tempFocusPosition;
	/**
	 * requestKey is the active top-level listing (0–7) and picks padding, titles and empty-data
	 * tips. page is the last page requested and is lowered again when a list request fails.
	 */
	private int requestKey,page = 1;
	private int selectPos;//第一层选择的项
	private int userDataPos;//第二层用户列表选择的项
	/**
	 * userTitle is the breadcrumb shown while a person's video list replaces the grid; null means
	 * the top-level grid is shown. nurl is the next-page URL from the last list response.
	 */
	private String userTitle,nurl;
	private int cntFocusIndex;
	/**
	 * Trimmed to at most six characters plus "..." in onCreate, then used as the first part of
	 * every breadcrumb.
	 */
	private String nickName = FoneUtility.getNickName();
	/**
	 * These message codes sit above 0–11, which mHandler uses for grid, popup and menu updates, so
	 * the two sets never collide.
	 */
	private static final int MESSAGE_LOADING_SHOW = 403;
	private static final int MESSAGE_LOADING_DISMISS = 404;
	private static final int MESSAGE_NO_DATA = 405;
	private static final int MESSAGE_NET_ERROR = 406;
	private static final int MESSAGE_USER_KICKED = 0x197;
	private static final int MESSAGE_DATA_CLEANUP = 0x198;
	private static final int MESSAGE_DATA_MOUCE_MOVE = 0x199;
	/**
	 * jumpUrl of the item whose popup is open; used as the storage key for the popup row last
	 * played.
	 */
	private String popKey;

	/**
	 * True when the popup item was chosen with ENTER, false when it was chosen by touch or click;
	 * it is only written to the log.
	 */
	private boolean keyboardClick;
	/**
	 * Bound to the looper of the thread that builds the form. All grid, popup and loading changes
	 * that follow a response pass through here.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// mediaAdapter is created on the first message that finds gridDatas, because onCreate
			// sets the grid adapter before any data has arrived.
			if (mediaAdapter == null && gridDatas != null) {
				mediaAdapter = new SingleMediaAdapter(mView.getContext(), false, gridDatas);
				grid.setAdapter(mediaAdapter);
			}
			
			switch (msg.what) {
			// Keys 0 and 2 set wider spacing and then fall through into the shared refresh below.
			case 0:
			case 2:
				setUserGridSpacing(UIUtil.getDesignWidth(50));//改变间距
			case 1:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// The header flag and padding read the requestKey field before msg.what replaces
				// it, so they follow the listing set in onCreate.
				mediaAdapter.setUserHeader(requestKey == 0 || requestKey == 2);
				if (requestKey == 0 || requestKey == 2){
					changeGridPadding(UIUtil.getDesignWidth(200));
				}else {
					changeGridPadding(UIUtil.getDesignWidth(150));
				}
				// Keeps requestKey in step with the listing whose data was just shown, so later
				// padding and tips use it.
				requestKey = msg.what;
				setLoadingVisiblity(false);
				// Brings back the row chosen before a page load or a return from a sub-list.
				grid.setSelection(selectPos);//显示选择的行成

				mediaAdapter.notifyDataSetChanged();
				L.i(TAG, "handleMessage()...size="+gridDatas.size()+"--m="+maxPage+
						"--p="+curPage+"--nUrl="+nurl);
				break;
			// arg1 holds the popup row to select, found from the saved URL in
			// showMediaOrPopWindow.
			case 8:
				showPopWindow(msg.arg1);
				break;

			// Replaces the grid's data with one person's videos, using tighter padding and
			// spacing, and puts that person's breadcrumb in the navigation label.
			case 9:
				userDataAdapter = new SingleMediaAdapter(mView.getContext(), false, userDatas);
				changeGridPadding(UIUtil.getDesignWidth(150));
				setUserGridSpacing(UIUtil.getDesignWidth(20));
				grid.setAdapter(userDataAdapter);
				grid.setFocusable(true);
				grid.requestFocus();
				grid.setSelection(0);
				pdLayout.setVisibility(View.GONE);

				FoneTv.sendMessage(FormContext.class, Event.REQ_FORM_CONTEXT_NAV_LABEL, userTitle);
				break;
			// Posted 500 ms after the list-mode popup is built. It shows the dialog with a
			// slide-in if it was hidden, then selects row arg1 and gives it focus.
			case 10:
				if (popDialog.getVisibility() == View.GONE){
					popDialog.setVisibility(View.VISIBLE);
					popDialog.startAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.pop_in_right));
				}
				popListView.setVisibility(View.VISIBLE);
				popListView.setSelection(msg.arg1);
				popListView.requestFocus();
				videoAdapter.notifyDataSetChanged();
				break;
			// Sent just before playback starts, so an open menu does not stay over the player.
			case 11:
				FMenu.finhide = false;
				FMenu.hide();
				break;
			case MESSAGE_LOADING_SHOW:
				setLoadingVisiblity(true);
				break;
			case MESSAGE_LOADING_DISMISS:
				setLoadingVisiblity(false);
				break;
			case MESSAGE_NO_DATA:
				// A positive arg1 overrides requestKey. The empty user list sends 10, which falls
				// to the default no_data tip.
				if (msg.arg1 > 0){
					showDiffTips(msg.arg1);
				}else {
					showDiffTips(requestKey);
				}
				break;
			case MESSAGE_NET_ERROR:
				FoneTv.sendMessage(Event.REQ_TOAST, R.string.net_error);
				break;
			case MESSAGE_USER_KICKED:
				showKickedDialog();
				FoneTv.sendMessage(Event.REQ_TOAST, R.string.net_error);
				break;
			case MESSAGE_DATA_CLEANUP:
				FoneTv.sendMessage(Event.REQ_TOAST, R.string.data_clean_up);
				break;
			// Snaps the selection to the first visible row.
			case MESSAGE_DATA_MOUCE_MOVE:
				int pos = grid.getFirstVisiblePosition();
				grid.setSelection(pos);
				break;

			default:
				break;
			}
		};
	};



	/**
	 * Maps a listing key to its "no data" toast. Keys 1 and any other value use the general
	 * message.
	 */
	private void showDiffTips(int requestKey) {

		switch (requestKey) {
		case 0:
			FCToast.show(R.string.no_data);
			break;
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

	/**
	 * Stores the spacing in the fields as well, because dispatchHoverEvent adds horizontalSpacing
	 * to the cell width.
	 */
	private void setUserGridSpacing(int designWidth) {
		L.i(TAG, "setUserGridSpacing()...designWidth="+designWidth);

		grid.setVerticalSpacing(verticalSpacing = designWidth);
		grid.setHorizontalSpacing(horizontalSpacing = designWidth);
	}
	/**
	 * Mirrors of the spacing and padding last applied; the hover code uses them for its cell maths
	 * and its logs.
	 */
	private int verticalSpacing,horizontalSpacing,leftPadding,topPadding;
	/**
	 * Uses the padding value on both left and right, with no bottom padding. Listings 0 and 2 also
	 * get a top inset of 56 design units, because their cells carry a user header.
	 */
	private void changeGridPadding(int padding){
		topPadding = 0;
		
		if (requestKey == 0 || requestKey == 2) {
			topPadding = (UIUtil.getDesignHeight(56));
		} 
		
		leftPadding = padding;
		L.i(TAG, "changeGridPadding()...padding = "+padding+"--topPadding="+topPadding);
		grid.setPadding(padding, topPadding, padding, 0);
	}

	/**
	 * Default layout uses 150 design-unit side padding and 50 vertical spacing. The loading view
	 * is shown until the first data message hides it.
	 */
	@Override
	public void onCreate(Context context, Object value) {
		// value is Object[]. args[0] is the request key. args[1] is either a ready ArrayList of beans
		// or the 2 or 3 response parts, which are replayed through onHttpResponse.
		Object[] args = (Object[]) value;
		requestKey = (Integer) args[0];
		mView = LayoutInflater.from(context).inflate(R.layout.form_main_live, null);

		grid = (GridView) mView.findViewById(R.id.form_main_live_grids);
		changeGridPadding(UIUtil.getDesignWidth(150));
		grid.setVerticalSpacing(UIUtil.getDesignWidth(50));
		grid.setGravity(Gravity.CENTER);

		loadMoreView = mView.findViewById(R.id.form_main_live_more);
		popDialog = mView.findViewById(R.id.form_live_popwindow);
		cntsView = (GridView) mView.findViewById(R.id.cnts_gallery);
		popGridList = (GridView) mView.findViewById(R.id.form_video_choose_grid);
		popListView = (ListView) mView.findViewById(R.id.form_video_choose_list);
		popGridList.setOnItemClickListener(this);
		popListView.setSelector(R.drawable.form_popup_item_selector);
		popListView.setOnItemClickListener(this);
		grid.setSelector(R.drawable.form_live_bg_selector);
		grid.setOnItemClickListener(this);
		grid.setOnItemSelectedListener(this);
		pdLayout = mView.findViewById(R.id.form_live_loading);
		grid.setAdapter(mediaAdapter);
		L.i(TAG, "onCreate()...requestKey="+requestKey+"--m="+maxPage+
				"--p="+curPage+"--url="+nurl);
		
		// An empty nickname is replaced by a resource string. Longer names are cut, so "abcdefgh"
		// becomes "abcdef...".
		if (TextUtils.isEmpty(nickName)){
			nickName = mView.getContext().getString(R.string.nav_space);
		}else {
			if (nickName.length() > 6){
				nickName = nickName.substring(0, 6)+"...";
			}
		}
		
		setLoadingVisiblity(true);
		L.i(TAG, "dispathView()...requestKey="+requestKey);
		// A ready list counts as a full data set, and its empty case shows the tip and leaves the
		// form. Response parts go through the same path as a live HTTP reply.
		if (args[1] instanceof ArrayList) {
			setGridDatas(requestKey, true, (ArrayList<CommonBean>) args[1]);
		} else if (args[1] instanceof Object[]){ //后台网络数据
			Object[] parts = (Object[]) args[1];
			L.i(TAG, "onCreate()...parts="+parts.length);
			if (parts.length == 2) {
				L.i(TAG, "onCreate()...parts="+parts.length+"--parts[0]="+parts[0]+"--parts[1]="+parts[1]);
				onHttpResponse(requestKey, parts[0], parts[1]);
			} else {
				L.i(TAG, "onCreate()...parts="+parts.length+"--parts[0]="+parts[0]+"--parts[1]="+parts[1]+"--parts[2]="+parts[2]);

				onHttpResponse(requestKey, parts[0],parts[1],parts[2]);
			}
		}
		// Runs last, after any data was queued, so the popup sizes are set before mHandler can
		// open it.
		initPopDialog();
	}

	/**
	 * Gives the popup a fixed size of 1488 by 720 design units and an even 38-unit inset in its
	 * grid and list. The episode strip gets only 15 units at the top.
	 */
	private void initPopDialog() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popDialog.getLayoutParams();
		lp.height = UIUtil.getDesignHeight(720);
		lp.width = UIUtil.getDesignWidth(1488);
		int paddingGrid = UIUtil.getDesignWidth(38);
		popGridList.setPadding(paddingGrid,paddingGrid, paddingGrid, paddingGrid);
		popListView.setPadding(paddingGrid, paddingGrid, paddingGrid, paddingGrid);
		cntsView.setPadding(paddingGrid, UIUtil.getDesignWidth(15), paddingGrid, 0);
		popListView.setPadding(paddingGrid, paddingGrid, paddingGrid, paddingGrid);
		
	}

	@Override
	public View getView() {
		return mView;
	}

	/**
	 * A remote login refresh makes the form leave the stack.
	 */
	@Override
	public Object onMessage(Event event, Object value) {
		switch (event) {
		case REQ_REMOTE_LOGIN_REFRESHUI:
			sendMessage(Event.REQ_FORM_BACK, null);
			break;

		default:
			break;
		}
		return null;
	}

	/**
	 * Called when the form comes back on top. Puts focus back on the popup row if the popup is
	 * open, otherwise on the grid row for the current level. The breadcrumb is reset only outside
	 * a person's list.
	 */
	@Override
	public void onPush() {
		super.onPush();
		if (popDialog.getVisibility() == View.VISIBLE){
			if (popGridList.getVisibility() == View.VISIBLE){
				videoAdapter.setSelection(popSelectPos);
				popGridList.setFocusable(true);
				popGridList.requestFocus();
				popGridList.setSelection(popSelectPos);
				L.i(TAG, "onPush()..item.count="+popGridList.getCount()+".popSelectPos="+popSelectPos+"--getSelectedItemPosition="+popGridList.getSelectedItemPosition());

			}else {
				videoAdapter.setSelection(popSelectPos);
				popListView.setSelection(popSelectPos);
				popListView.requestFocus();
			}
			
			L.i(TAG, "onPush()...popGridList-->popSelectPos="+popSelectPos);
		}else if (gridDatas != null && gridDatas.size() > 0){
			CommonBean value = gridDatas.get(0);
			if (value instanceof UserBean || value instanceof NearPerson){
				grid.setSelection(userDataPos);
				L.i(TAG, "onPush()...grid--->userDataPos="+userDataPos);
			}else {
				grid.setSelection(selectPos);
				L.i(TAG, "onPush()...grid--->selectPos="+selectPos);
			}
			grid.requestFocus();
		}else {
			L.e(TAG, "onPush()...NO--->selectPos="+selectPos);

		}
		if (TextUtils.isEmpty(userTitle)){
			setTitle();
		}
	}
	/**
	 * ENTER and DPAD_CENTER act on key release. Which row is opened depends on what is shown: the
	 * top grid, the popup grid, or else the person list. The list-mode popup is not handled here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (grid.getAdapter() == mediaAdapter){
				dispatchGridClick(selectPos);

			}else if (popGridList.getVisibility() == View.VISIBLE){
				keyboardClick = true;
				dispatchPopItemClick(popSelectPos);
			}else {
				dispatchGridClick(userDataPos);
			}
			break;

		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * LEFT and RIGHT are consumed while the popup is open, so focus cannot leave it sideways.
	 * BACK, UP and DOWN go to the helpers below.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			handled = onDepadKeyBACK();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (popDialog.getVisibility() == View.VISIBLE){
				L.i(TAG, "onKeyDown()...LEFT-->getFocusedChild="+cntsView.getFocusedChild()+
						"--hasFocus="+cntsView.hasFocus());
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (popDialog.getVisibility() != View.VISIBLE){
				handled = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			handled = onDepadKeyDwon();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			handled = onDepadKeyUP();
			break;
		// While the loading view is up, MENU only hides the menu. Otherwise it opens the menu
		// unless it is shown or FMenu.finhide is set. In those cases it clears the flag and hides
		// the menu.
		case KeyEvent.KEYCODE_MENU:
			if (pdLayout != null && pdLayout.getVisibility() == View.VISIBLE){
				L.i(TAG, "pdLayout="+pdLayout+"--pdLayout.getVisibility()="+pdLayout.getVisibility());

				FMenu.finhide = false;
				FMenu.hide();
			} else if (!FMenu.isShow() && !FMenu.finhide) {
				FMenu.show(this);
			} else {
				FMenu.finhide = false;
				FMenu.hide();
			}
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	/**
	 * Unwinds one level: closes the popup, else leaves a person list, else asks to leave the form.
	 * The key always counts as handled.
	 */
	private boolean onDepadKeyBACK() {
		boolean handled = true;
		if (popDialog.getVisibility() == View.VISIBLE){
			popDialog.setVisibility(View.GONE);
			popDialog.startAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.pop_out_right));
			// After closing the popup, the person-list row is used if it still indexes userDatas;
			// otherwise the top-grid row is used.
			if (userDatas != null && userDatas.size() > userDataPos){
				L.i(TAG, "onDepadKeyBACK()...userDataPos="+userDataPos);
				grid.setSelection(userDataPos);
			}else {
				grid.setSelection(selectPos);
				L.i(TAG, "onDepadKeyBACK()...selectPos="+selectPos);
			}
			grid.requestFocus();	
		}else if (userDatas != null){
			setTitle();
			if (grid.getAdapter() == mediaAdapter){
				sendMessage(Event.REQ_FORM_BACK, null);
			}else {
				int savedPos = selectPos;
				grid.setAdapter(mediaAdapter);
				selectPos = savedPos;
				grid.setSelection(selectPos);//显示选择的行成
				setUserGridSpacing(UIUtil.getDesignWidth(50));
				L.i(TAG, "onDepadKeyBACK()...selectPos="+selectPos+"--savedPos="+savedPos);

			} 
			// Only listing 0 keeps its loaded person list after BACK; every other listing drops
			// it.
			if (requestKey != 0){
				if (userDatas != null){
					userDatas.clear();
					userDatas = null;
				}
			} 
			userTitle = null;
			grid.setFocusable(true);
			grid.requestFocus();

		} else {
			sendMessage(Event.REQ_FORM_BACK, null);
		}
		return handled;
	}
	/**
	 * In the popup, UP moves focus into the episode strip at item 0 when the strip is shown and
	 * not focused. Outside it, UP leaves the load-more view and goes back to tempFocusPosition. In
	 * any other case the key goes unhandled.
	 */
	private boolean onDepadKeyUP() {
		boolean handled = true;
		if (popDialog.getVisibility() == View.VISIBLE){
			if (cntsView.getVisibility() == View.VISIBLE) {
				L.i(TAG, "onKeyDown()...KEYCODE_DPAD_UP...cntsView.isFocused()="+cntsView.isFocused());
				if  (!cntsView.isFocused()){
					cntsView.setFocusable(true);
					cntsView.requestFocus();
					cntsView.setSelection(0);
				}
			}
		}else if (loadMoreView.getVisibility() == View.VISIBLE){
			loadMoreView.clearFocus();
			grid.requestFocus();
			grid.setSelection(tempFocusPosition);
		} else {
			handled = false;
		}
		return handled;
	}
	/**
	 * In the popup, DOWN moves focus from the episode strip to row 0 of whichever item view is
	 * shown. Outside it, DOWN moves focus to the load-more view when that view is visible.
	 */
	private boolean onDepadKeyDwon() {
		boolean handled = true;
		if (popDialog.getVisibility() == View.VISIBLE){
			if (cntsView.getVisibility() == View.VISIBLE && cntsView.isFocused()) {
				L.i(TAG, "onKeyDown()...KEYCODE_DPAD_DOWN...cntsView.isFocused()="+cntsView.isFocused());

				if (popGridList.getVisibility() == View.VISIBLE){
					popGridList.setFocusable(true);
					popGridList.requestFocus();
					popGridList.setSelection(0);
				}else if (popListView != null && popListView.getVisibility() == View.VISIBLE){
					popListView.setFocusable(true);
					popListView.requestFocus();
					popListView.setSelection(0);
				}
			}
		}else if (loadMoreView.getVisibility() == View.VISIBLE){
			loadMoreView.requestFocus();
			grid.clearFocus();
		}else{
			handled = false;
		}
		return handled;

	}
	@Override
	public void onPop() {
		super.onPop();
	}

	/**
	 * Picks the popup layout from the first item's name. lastPos is the row to select, and the
	 * episode strip is shown only when there are at least two entries.
	 */
	private void showPopWindow(int lastPos) {
		L.i(TAG, "showPopWindow()...mView.height="+mView.getHeight()+"--popDialog.height="+popDialog.getHeight());

		if (popDatas != null && popDatas.size() > 0) {
			String name = popDatas.get(0).name;
			int length = name.getBytes().length;
			int length2 = name.length();

			System.out.println("length="+length+"--length2="+length2);

			// Byte count equals char count only when every char encodes to one byte. So "01" gets
			// the 156x108 grid, and a name of three Chinese characters, or any name of four or
			// more characters, gets the full-width list.
			if (name.getBytes().length == name.length() && name.length() < 4) {// 短的 ASCII 名称用网格显示
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(UIUtil
						.getDesignWidth(156), UIUtil
						.getDesignHeight(108));
				videoAdapter = new VideoItemsAdapter(lp, false, popDatas);
				popGridList.setVisibility(View.VISIBLE);
				popGridList.setOnItemSelectedListener(this);
				popListView.setVisibility(View.GONE);
				popGridList.setAdapter(videoAdapter);

				horizontalSpacing = UIUtil.getDesignWidth(30);
				verticalSpacing = horizontalSpacing;
				popGridList.setHorizontalSpacing(horizontalSpacing);
				popGridList.setVerticalSpacing(horizontalSpacing);

				popGridList.setFocusable(true);
				popGridList.requestFocus();
				popGridList.setSelection(lastPos);
				if (popDialog.getVisibility() == View.GONE){
					popDialog.setVisibility(View.VISIBLE);
					popDialog.startAnimation(AnimationUtils.loadAnimation(mView.getContext(),R.anim.pop_in_right));
				}
				videoAdapter.notifyDataSetChanged();
			} else {
				// List mode fills the list now but leaves it to message 10 to show it and select
				// lastPos.
				AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						UIUtil.getDesignHeight(98));
				videoAdapter = new VideoItemsAdapter(lp2, true, popDatas);
				popGridList.setVisibility(View.GONE);
				popListView.setAdapter(videoAdapter);
				popListView.setOnItemSelectedListener(this);
				popListView.setFocusable(true);
				popListView.requestFocus();
				popListView.setDividerHeight(UIUtil.getDesignHeight(15));
				
				Message msg = mHandler.obtainMessage();
				msg.what = 10;
				msg.arg1 = lastPos;
				mHandler.sendMessageDelayed(msg, 500);

			}
		}

		// With s as the 30-unit spacing, the strip is s+85 high for up to six entries and twice
		// that above six.
		if (cntsDatas != null && cntsDatas.size() > 1) {
			int spacing = UIUtil.getDesignWidth(30);
			LinearLayout.LayoutParams popLP = (LinearLayout.LayoutParams) cntsView.getLayoutParams();
			//剧集，横向gallery栏
			if (cntsDatas.size() > 6) {
				popLP.height = (spacing+85) * 2 ;
			} else {
				popLP.height = spacing+85;
			}

			cntsView.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.cnts_gallery_split).setVisibility(View.VISIBLE);
			cntsView.setAdapter(new CntsAdapter(mView.getContext(), cntsDatas));
			cntsView.setHorizontalSpacing(spacing);
			cntsView.setVerticalSpacing(UIUtil.getDesignWidth(10));//cntsView 之间的垂直间距
			cntsView.setSelector(R.drawable.form_popup_item_selector);
			cntsView.setOnItemClickListener(this);
		} else {
			cntsView.setVisibility(View.GONE);
			mView.findViewById(R.id.cnts_gallery_split).setVisibility(View.GONE);
		}

	}

	/**
	 * Touch and click entry point. isLoadingData blocks further clicks until a response or error
	 * clears it; keyboard ENTER does not go through this check.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == null || isLoadingData)  {
			L.i(TAG, "onItemClick()...isLoadingData = "+isLoadingData);
			return;
		}
		isLoadingData = true;
		if (parent == grid) {//显示剧场列表或设置加载更多页面，一级列表
			dispatchGridClick(position);
		} else if (parent == popGridList || parent == popListView){ //显示播放剧场,二级列表
			keyboardClick = false;
			dispatchPopItemClick(position);
			
		} else if (parent == cntsView){ //显示剧集，横向gallery栏，三级列表
			// Choosing an episode empties the current popup list at once. It then asks for key 9,
			// with the strip position in the page slot and the episode URL.
			popDatas.clear();
			videoAdapter.notifyDataSetChanged();
			cntsView.getChildAt(cntFocusIndex).setSelected(false);
			HttpRequestThreadPool.submit(this, 9, position,cntsDatas.get(position).url);
		}
	}

	/**
	 * Records the row, saves its URL under popKey so the popup can reselect it next time, and asks
	 * for key 8 with "&tv=1" appended. That reply either plays the item or fills a new popup.
	 */
	private void dispatchPopItemClick(int position) {
		popSelectPos = position;
		if (popDatas != null){
			FragBean value = popDatas.get(position);
			L.i(TAG, "onItemClick()...popGridList-->requestKey="+requestKey+
					"--keyboardClick = "+keyboardClick+
					"--"+ value.toString());
			FoneUtility.save(popKey, value.url);
			HttpRequestThreadPool.submit(this, 8, page, value.url +"&tv=1");
		}
	}
	/**
	 * Resolves the clicked bean from the person list when that list is shown, otherwise from
	 * gridDatas. Keys of 8 and above leave value null.
	 */
	private void dispatchGridClick(int position) {
		CommonBean value = null;
		if (grid.getAdapter() != mediaAdapter && userDatas != null && userDatas.size() > position ) {//第二级菜单点击
			value = userDatas.get(position);
			userDataPos = position;
		} else if (requestKey < 8) {
			value = (CommonBean) gridDatas.get(position);
			selectPos = position;
			// The last cell is the load-more placeholder while pages remain. Example: with 21
			// items, curPage 1 and maxPage 3, a click on row 20 asks nurl for page 2 and opens
			// nothing.
			if (position == gridDatas.size() - 1 && maxPage != null && 
					curPage < maxPage && !TextUtils.isEmpty(nurl)) {//显示加载更多页面
				setLoadingVisiblity(true);
				HttpRequestThreadPool.submit(this, requestKey, ++page, nurl);
				return;
			}
		}
		if (value != null) {
			// Stored for showMediaOrPopWindow, which parses it as a number to find the resume
			// point.
			lastPlay = value.lastPlay();
			L.i(TAG, "onItemClick()...grid-->requestKey="+requestKey+"--"+value.jumpUrl());

			// Items use key 8. A UserBean asks key 10 for that person's videos, while a NearPerson
			// already carries them and goes straight to the key-10 handler without a request.
			int itemKey = 8;
			//关注的人
			if (value instanceof UserBean ) {
				userTitle = nickName+">关注的人>"+
						value.name()+"的精选影片";	

				itemKey = 10;	
			}else if (value instanceof NearPerson){ //附近的人
				userTitle = nickName+">附近的人>"+
						value.name()+"的精选影片";	

				NearPerson person = (NearPerson) value;
				onHttpResponse(10, person.videos);
				return;
			}
			// Popup rows are saved per item under this key.
			popKey = value.jumpUrl();
			mHandler.sendEmptyMessage(MESSAGE_LOADING_SHOW);
			HttpRequestThreadPool.submit(this, itemKey, page, value.jumpUrl());
			if (requestKey == 7){

				pdLayout.setVisibility(View.VISIBLE);
			}
			// When the popup is hidden, any old popup rows are cleared after the request goes out.
			if (popDialog != null && 
					popDialog.getVisibility() == View.GONE && 
					popDatas != null && popDatas.size() > 0) 
				popDatas.clear();

		}
	}
	/**
	 * Used for ready-made lists from onCreate. It appends to any existing rows. When none result,
	 * it shows the no-data tip if asked to and leaves the form.
	 */
	private void setGridDatas(int requestKey, boolean showEmptyMsg,
			ArrayList<CommonBean> select) {
		if (select != null && select.size() > 0) {
			if (gridDatas == null)
				gridDatas = select;
			else {
				int oldSize = gridDatas.size();

				gridDatas.addAll(select);
				L.e(TAG, "dispathDBDatas()...oldSize="+oldSize+"--newSize="+gridDatas.size());
			}
		}
		L.i(TAG, "dispathDBDatas()...BEANS="+gridDatas);
		if (gridDatas != null && gridDatas.size() > 0) {


			// requestKey here is the listing key 0–7, so the handler refreshes the grid for it.
			mHandler.sendEmptyMessage(requestKey);
		} else { //没有数据
			mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);

			if (showEmptyMsg)
				mHandler.sendEmptyMessage(MESSAGE_NO_DATA);

			sendMessage(Event.REQ_FORM_BACK, null);

		}
	}

	private void setTitle() {
		switch (requestKey) {
		case 0://最近访客
			sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, nickName+">"+
					mView.getContext().getString(R.string.form_live_entrance_visit));
			break;
		case 1://热点影片
			sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, nickName+">"+
					mView.getContext().getString(R.string.form_live_entrance_hot));
			break;
		case 2://土豪消费
			sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, nickName+">"+
					mView.getContext().getString(R.string.form_live_entrance_pay));
			break;
		case 3://转载影片
			sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, nickName+">"+
					mView.getContext().getString(R.string.form_live_entrance_reseeding));
			break;
		case 4://影评影片
			sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, nickName+">"+
					mView.getContext().getString(R.string.form_live_entrance_discuss));
			break;
		case 5: //推送影片
			sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, nickName+">"+
					mView.getContext().getString(R.string.form_live_entrance_recod));
			break;
		case 6: //优质影片
			sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, nickName+">"+
					mView.getContext().getString(R.string.form_live_entrance_exellent));
			break;
		case 7: //追剧影片
			sendMessage(Event.REQ_FORM_CONTEXT_NAV_LABEL, nickName+">"+
					mView.getContext().getString(R.string.form_live_entrance_collect));
			break;

		default:
			break;
		}
	}
	/**
	 * Set by onItemClick and cleared by both response callbacks.
	 */
	private boolean isLoadingData;

	/**
	 * Entry point for every reply. Keys below 8 are grid pages, 8 and 9 are item details, and 10
	 * is a person list. Any exception while handling a reply is caught and printed, so a bad reply
	 * leaves the current view as it was.
	 */
	@Override
	public void onHttpResponse(Integer requestKey, Object... response) {
		isLoadingData = false;
		mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
		if (response == null) {
			L.e(TAG, "onHttpResponse()...response = null");
			return;
		}
		try {
			if (requestKey < 8) {//视频列表更新
				updateGridData(requestKey, response);

			} else{
				switch (requestKey) {
				case 8:
				case 9:
					showMediaOrPopWindow(requestKey, response);
					break;
				case 10://用户影片列表
					// An empty or missing list becomes null and shows the general no-data tip
					// through arg1 10.
					userDatas = (ArrayList<CommonBean>) response[0];
					if (userDatas != null && userDatas.size() > 0){
						mHandler.sendEmptyMessage(9);
					}else{
						userDatas = null;
						Message msg = mHandler.obtainMessage();
						msg.what = MESSAGE_NO_DATA;
						msg.arg1 = 10;
						mHandler.sendMessage(msg);
					}
					break;


				default:
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * response[0] holds fragments or popup rows. response[1] holds the episode strip, read only in
	 * popup mode.
	 */
	private void showMediaOrPopWindow(Integer requestKey, Object[] response) {
		ArrayList<FragBean> frags = (ArrayList<FragBean>) response[0];
		if (frags != null && frags.size() != 0) {
			// A null name on the first entry means the list holds playable fragments with
			// durations, not named rows.
			if (frags.get(0).name == null) {
				mHandler.sendEmptyMessage(11);

				MediaInfo info = new MediaInfo();
				info.urllist = frags;

				// Walks the fragments to find the one holding the saved position. With times 100,
				// 200, 300 and lastPlay 250, it stops at index 1 with tmplast 150. That gives
				// llistStartPos 100, long_pos 150, and lDuration 600.
				if (!TextUtils.isEmpty(lastPlay)){ //按上次播放位置定位分片
					long checklast = Long.parseLong(lastPlay);
					int checkfrag = 0;
					long tmplast = 0;
					// If lastPlay passes the total, the loop ends on the last fragment. For 700
					// that gives index 2, llistStartPos 300 and long_pos 400.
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
					info.listStartIndex = checkfrag;
					info.url = frags.get(checkfrag).url;
				}else{
					info.long_pos = 0;
					info.listStartIndex = 0;
					info.llistStartPos = 0;
					info.url = frags.get(0).url;
				}
				info.lDuration = 0;
				for (int i = 0; i < frags.size(); i++) {
					info.lDuration += frags.get(i).time;
				}
				info.type = RenderPlayerIface.TYPE_RENDER_HTTPFILE;

				L.e(TAG, "play.url="+info.url);
				sendMessage(Event.REQ_PLAY, info);
			} else {
				popDatas = frags;

				// The row whose URL matches the one saved for popKey is preselected. Without a
				// match, row 0 is used.
				String lastSelectPos = FoneUtility.getValue(popKey);
				int pos = 0;
				if (!TextUtils.isEmpty(lastSelectPos)){
					int size = popDatas.size();
					for (int i = 0; i < size; i++) {
						String url = popDatas.get(i).url;

						if (url.equals(lastSelectPos)){
							pos = i;
							break;
						}
					}
				}
				cntsDatas = (ArrayList<FragBean>) response[1];
				for (int i = 0; i < cntsDatas.size(); i++) {
					L.i(TAG, "i="+i+"---"+cntsDatas.get(i).toString());
				}
				Message msg = mHandler.obtainMessage();
				msg.what = 8;
				msg.arg1 = pos;
				mHandler.sendMessage(msg);
			}
		}
	
	}
	/**
	 * response[1] is {curPage, maxPage, nextUrl}. An empty first entry keeps the previous page
	 * state and URL.
	 */
	private void updateGridData(Integer requestKey, Object... response) {
		String[] page_max_nurl = (String[]) response[1];
		if (!TextUtils.isEmpty(page_max_nurl[0])){
			curPage = Integer.parseInt(page_max_nurl[0]);
			maxPage = Integer.parseInt(page_max_nurl[1]);
			nurl = page_max_nurl[2];
		}
		ArrayList<CommonBean> select = (ArrayList<CommonBean>) response[0];
		if (gridDatas == null) {
			gridDatas = select;
			if (curPage < maxPage){
				addLoadingGrid();
			}
		} else {
			// Removes the trailing load-more cell before appending the new page. A new one is
			// added again while pages remain.
			gridDatas.remove(gridDatas.size() -1);
			gridDatas.addAll(select);
			if (curPage < maxPage){
				addLoadingGrid();
			}
		}
		// An optional third part holds totals, which are only logged.
		if (response.length == 3) {
			String[] totals = (String[]) response[2];
			for (String string : totals) {
				L.i(TAG, "onHttpResponse()...totals--->"+string);
			}
		}
		if (gridDatas != null && gridDatas.size() > 0
				) {
			mHandler.sendEmptyMessage(requestKey);
		} 
	}
	/**
	 * Placeholder cell; the "drawable" pic value marks it apart from a real image URL.
	 */
	private void addLoadingGrid() {
		VideoItemBean vib = new VideoItemBean();
		vib.name = mView.getContext().getString(R.string.load_more);
		vib.pic = "drawable";
		gridDatas.add(vib);
	}

	/**
	 * Reads locally stored beans by type: 0 users, 1 dramas, 2 comments, 4 goods. Types 3 and 5
	 * both read NetStore rows, filtered by func 2 and func 1. Other types pass a null class.
	 */
	public static ArrayList select(int type){
		Class clazz = null;
		String sql = null;
		switch (type) {
		case 0: //最近访问
			clazz = UserBean.class;
			break;
		case 1://最近播放
			clazz = Drama.class;
			break;
		case 2: //评论影片
			clazz = Comment.class;
			break;
		case 3: //上播影片
			sql = "select * from NetStore where func =" + 2 + ";";
			clazz = NetStoreBean.class;
			break;
		case 4: //分享影片
			clazz = GoodBean.class;
			break;
		case 5: //收藏影片
			sql = "select * from NetStore where func =" + 1 + ";";
			clazz = NetStoreBean.class;
			break;

		default:
			break;
		}
		return SQLO.queryBeans(clazz, sql);
	}

	/**
	 * Clears the click guard and hides loading. For list keys it lowers page to undo the ++page
	 * done when that page was asked for, and never lets it drop below 0.
	 */
	@Override
	public void onHttpResponseError(Integer requestKey, String errorCode,
			String message) {
		isLoadingData = false;
		L.i(TAG, "onHttpResponseError()...requestKey = "
				+ requestKey + "--errorCode=" + errorCode + "--errorMessage="
				+ message + "--page=" + page);

		mHandler.sendEmptyMessage(MESSAGE_LOADING_DISMISS);
		if (requestKey < 8)
			page --;
		if (page < 0) 
			page = 0;

		// Code 102 leaves the form and shows the kicked dialog. Codes 001 and 506 show the
		// data-cleanup toast. Code 555 shows the network error, and any other code shows it only
		// for listing 7.
		if (errorCode.equals("102")) {
			sendMessage(Event.REQ_FORM_BACK, null);
			mHandler.sendEmptyMessage(MESSAGE_USER_KICKED);

		} else if (errorCode.equals("001") || errorCode.equals("506")) { //视频数据已清除
			mHandler.sendEmptyMessage(MESSAGE_DATA_CLEANUP);

		} else if (errorCode.equals("555")) {
			mHandler.sendEmptyMessage(MESSAGE_NET_ERROR);
		} else if (requestKey == 7) {
			mHandler.sendEmptyMessage(MESSAGE_NET_ERROR);
		}
	}

	private void setLoadingVisiblity(boolean visible) {
		pdLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	/**
	 * Only the OK button clears stored data and sends FormUser back to login. Every button closes
	 * the dialog.
	 */
	private void showKickedDialog() {
		DialogSure.show(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.dialog_sure_btn_ok) {
					FoneUtility.clearAll();
					FoneTv.sendMessage(FormUser.class,
							Event.REQ_RETURN_LOGIN, null);

				}
				DialogSure.dismiss();
			}
		}, R.string.login_error_kick, false);
	}

	/**
	 * Keeps the popup adapter's highlight on the row that has focus.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		L.i(TAG, "onItemSelected()...position="+position+"--parent="+parent);

		if (parent == popGridList || parent == popListView){
			videoAdapter.setSelection(position);

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Index among the popup grid's visible children of the cell painted as hovered.
	 */
	private int lastHoverPos;
	/**
	 * For the popup grid it reselects popSelectPos and works out the hovered cell. For the popup
	 * list it only reselects the row. The main grid is consumed with no action, and any other view
	 * is passed on.
	 */
	@Override
	public boolean onHover(View v, MotionEvent event) {
		boolean handled = true;
		L.i(TAG, "onHover()...view="+v+"--X="+event.getX()+"--Y="+event.getY());
		if (v != grid) {
			if (v == popGridList) {
				popGridList.setSelection(popSelectPos);
				dispatchHoverEvent(popGridList,event);
			} else if (v == popListView) {
				popListView.setSelection(popSelectPos);
			} else {
				handled = false;
			}
		}
		return handled;
	}
	/**
	 * Turns pointer coordinates into a visible child index and moves the hover background to it.
	 * Negative coordinates mean the pointer is outside the view, so the last cell is cleared.
	 */
	private synchronized void dispatchHoverEvent(GridView grid,MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		if (x < 0 || y < 0) {
			grid.getChildAt(lastHoverPos).setBackgroundResource(R.drawable.transparent);
			grid.getChildAt(lastHoverPos).setSelected(false);
			return;
		}
		int maxPos = grid.getChildCount() ;
		View view = grid.getChildAt(0);
		L.e(TAG, "onHover()...event="+event.getAction()+
				"--X="+event.getX()+"--leftPadding="+leftPadding+
				"--Y="+event.getY()+"--toppadding="+topPadding+
				"--maxPos="+maxPos);
		if (view != null) {
			int[] xy = new int[2];
			
			view.getLocationInWindow(xy);
		
			
			int xPos = 0,currentHoverPos = 0;
			// Columns are counted in steps of child width plus spacing. With width 156 and spacing
			// 30, x = 400 gives column 2.
			int cellWidth = view.getWidth() + horizontalSpacing;
			if (x > cellWidth ) {
				xPos = (int) Math.floor(x / cellWidth);
			} 
			int cellHeight = view.getHeight();
			// Rows count eight cells each, and one is subtracted from the row count. With height
			// 108, y = 250 gives row offset 1 and index 10, while y from 109 to 215 stays in row
			// 0.
			if (y > cellHeight) {
				int rowOffset = (int) Math.floor(y / cellHeight) - 1;

				if (rowOffset < 0)
					rowOffset = 0;
				xPos += (rowOffset * 8);
			}

			currentHoverPos =xPos;
			
			L.i(TAG, "onHover()...ITEM.HEIGHT="+view.getHeight()+
					"--topPadding="+topPadding+"--Y="+event.getY()+
					"--xPos="+xPos+
					"--currentPos="+currentHoverPos+"--lastPos="+lastHoverPos);
			// Indexes past the visible children clear the last hovered cell instead of painting a
			// new one.
			if (currentHoverPos < maxPos) {
				view = grid.getChildAt(currentHoverPos);
				// An unselected cell takes the hover background and becomes lastHoverPos, and the
				// previous cell is cleared. A cell that is already selected only clears the
				// previous cell, and lastHoverPos is left unchanged.
				if (!view.isSelected()){
					View lastView = grid.getChildAt(lastHoverPos);
					if (lastView != null&&
							lastHoverPos != currentHoverPos) {
						lastView.setBackgroundResource(R.drawable.transparent);
						lastView.setSelected(false);

						L.e(TAG, "onHover()...lastHoverPos="+lastHoverPos+"--currentPos="+currentHoverPos);
					}
					lastHoverPos = currentHoverPos;

					view.setBackgroundResource(R.drawable.com_click_new);
				}else if (currentHoverPos != lastHoverPos) {
					grid.getChildAt(lastHoverPos).setBackgroundResource(R.drawable.transparent);
					grid.getChildAt(lastHoverPos).setSelected(false);
				}
			} else {
				View lastView = grid.getChildAt(lastHoverPos);
				if (lastView != null) {
					lastView.setBackgroundResource(R.drawable.transparent);
					lastView.setSelected(false);
				}
			}
		}

	}
}
