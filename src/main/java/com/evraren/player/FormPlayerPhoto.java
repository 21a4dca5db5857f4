/*
 * Shows pictures full screen, either one image from a URL or string, or a slideshow over a local
 * folder. For local folders, indexs holds the position and the count. Handler message 4 asks
 * FormContext for the item at indexs[0] every 3500 ms. Each REQ_FORM_LOCAL_RESPONSE path either
 * skips a non-picture or loads it into whichever of two stacked SingePicViews is shown next, with
 * a slide animation. A bottom menu (rotate left, play/pause, rotate right) pauses the slideshow
 * while visible, and its timed dismissal restarts it.
 */
package com.evraren.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evraren.player.bean.DlnaData;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.message.Event;
import com.evraren.player.playerform.SingePicView;
import com.evraren.player.util.L;
import com.evraren.player.util.RemoteUtil;
import com.evraren.player.util.UIUtil;
import com.evraren.player.util.Util;

/**
 * 图片预览播放
 */
@FormT(type = FormType.ONLY_TOP)
public class FormPlayerPhoto extends Form implements View.OnClickListener, View.OnFocusChangeListener, Animation.AnimationListener
{

	private static final String TAG ="FormPlayerPhoto";
	private View mView;
	private View mMenuView;
	private ImageView rotateLeftBtn, rotateRightBtn, playBtn;
	private TextView indexView;
	private SingePicView picView1,picView2;
	private FrameLayout singleView;

	/**
	 * Menu slot with D-pad focus: 0 is rotate-left, 1 is the play button, 2 is rotate-right, as
	 * mapped in updateFocusView and performClick. Moving past either end wraps around.
	 */
	private int focusIndex = 1;// 0, 1, or 2
	private boolean isLocal = true;
	/**
	 * Example: {3,5} shows "3/5", and the next request asks for item 3. Only set for local
	 * folders, so code that reads it assumes isLocal.
	 */
	private int[] indexs;//index: 0-->当前显示第几个图片, 1-->图片文件夹个数
	/**
	 * Because the flag flips after each load, true also means picView1 holds the latest picture,
	 * which is why the rotate handlers pick picView1 first when it is true.
	 */
	private boolean changeEachOther;//控制图1和图2显示隐藏切换，true-->picView2显示，picView1隐藏。
	private Animation animInLeft,animOutRight,animOutLeft,animInRight;
	/**
	 * True while the slideshow runs; false while the menu is up or play/pause has paused it.
	 */
	private boolean startPlaying =true;//控制播放暂停播放状态切换
	/**
	 * Read by changeViewShow. The LEFT key sets it before its request, and every picture response
	 * resets it, so automatic and RIGHT steps slide from the right.
	 */
	private boolean animLeft=true;//控制动画切换方向，true-->向左
	
	
	@Override
	public void onCreate(Context context, Object value)
	{
		// The inflated layout is kept, so a repeated onCreate reuses mView and only rebinds views
		// and listeners.
		if (mView == null)
		{
			mView = LayoutInflater.from(context).inflate(R.layout.form_player_photo, null);
		}
		singleView = (FrameLayout) mView.findViewById(R.id.form_player_photo_singleshow);
		mMenuView = mView.findViewById(R.id.form_player_photo_menu);
		rotateLeftBtn = (ImageView) mView.findViewById(R.id.photo_rotate_left);
		rotateRightBtn = (ImageView) mView.findViewById(R.id.photo_rotate_right);
		playBtn = (ImageView) mView.findViewById(R.id.photo_play_pause);
		rotateLeftBtn.setOnClickListener(this);
		rotateRightBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		
		// Needs the three buttons looked up first, since it resizes their layout params.
		setMenuParams();

		singleView.setOnClickListener(this);
		indexView = (TextView) mView.findViewById(R.id.form_player_photo_index);
		singleView.setVisibility(View.VISIBLE);
		animInRight = AnimationUtils.loadAnimation(mView.getContext(), R.anim.photo_in_right);
		animOutLeft = AnimationUtils.loadAnimation(mView.getContext(), R.anim.photo_out_left);
		animOutRight = AnimationUtils.loadAnimation(mView.getContext(), R.anim.photo_out_right);
		animInLeft = AnimationUtils.loadAnimation(mView.getContext(), R.anim.photo_in_left);
		animInRight.setAnimationListener(this);
		animInLeft.setAnimationListener(this);
		
		if(value instanceof MediaInfo){
			MediaInfo info =(MediaInfo) value;
			L.i(TAG, "onCreate()..."+info.toString());
			// A non-null indexs marks a local folder. Paths starting with "/" are then loaded as
			// local files.
			if (info.indexs!=null) {//本地图片
				isLocal = true;
				indexs = info.indexs;//保存当前显示图片的索引数及图片文件夹个数
				L.i(TAG, "onCreate()...index[0]="+indexs[0]+"--indexs[1]="+indexs[1]);
				setIndexView();
				picView1 = new SingePicView(mView.getContext(), (int) UIUtil.width, (int) UIUtil.height);
				// The slideshow starts at once only when the folder holds more than one item; a
				// single picture never triggers a request.
				if (indexs[1]>1) {
					mHandler.sendEmptyMessage(4);
				}
				// With an empty url, picView1 is created but not attached. The first picture
				// response adds it at that point.
				if(!TextUtils.isEmpty(info.url)){
					picView1.setImgAndTitle(info.url, info.url.startsWith("/"));
					picView1.setVisibility(View.VISIBLE);
					singleView.addView(picView1);	
				}
			}else if (!TextUtils.isEmpty(info.url)) {//网络图片
				isLocal = false;
				picView1 = new SingePicView(context, (int) UIUtil.width, (int) UIUtil.height);
				picView1.setImgAndTitle(info.url, false);
				picView1.setVisibility(View.VISIBLE);
				singleView.addView(picView1);
			} 
		}else if(value instanceof String){
			L.i(TAG, "onCreate()...value="+value);
			isLocal = false;
			picView1 = new SingePicView(context, (int) UIUtil.width, (int) UIUtil.height);
			picView1.setImgAndTitle((String)value, false);
			picView1.setVisibility(View.VISIBLE);
			singleView.addView(picView1);
		}
	}
	
	/**
	 * 设置屏幕底部按钮参数，宽、高
	 */
	private void setMenuParams() {
		// All three buttons become squares with the same design-scaled side. This cast requires
		// them to sit in a LinearLayout.
		int width = UIUtil.getDesignHeight(140);
		LinearLayout.LayoutParams playLP = (LinearLayout.LayoutParams) playBtn.getLayoutParams();
		playLP.width = width;
		playLP.height = width;
		playBtn.setLayoutParams(playLP);
		
		LinearLayout.LayoutParams leftLP = (LinearLayout.LayoutParams) rotateLeftBtn.getLayoutParams();
		leftLP.width = width;
		leftLP.height = width;
		rotateLeftBtn.setLayoutParams(leftLP);
		
		LinearLayout.LayoutParams rightLP = (LinearLayout.LayoutParams) rotateRightBtn.getLayoutParams();
		rightLP.width = width;
		rightLP.height = width;
		rotateRightBtn.setLayoutParams(rightLP);
	}

	/**
	 * 显示图片索引数,格式《1/5》第1个图片，共5个图片
	 */
	private void setIndexView() {
		// With a single item the label is fixed at "1/1", whatever indexs[0] holds after wrapping
		// to 0.
		if (indexs[1]==1) {
			indexView.setText("1"+"/"+"1");
		} else {
			indexView.setText(indexs[0]+"/"+indexs[1]);
		}
	}

	@Override
	public void onPush()
	{
		// onPush passes true here and onPop passes false. Both forward the call to each picture
		// view that exists.
		if(RemoteUtil.mModule!=null)
			RemoteUtil.mModule.pauseRemoteMachine(true);
		if(picView1!=null)
			picView1.onPush();
		if(picView2!=null)
			picView2.onPush();
		super.onPush();
	}

	@Override
	public void onPop()
	{
		super.onPop();
		if(RemoteUtil.mModule!=null)
			RemoteUtil.mModule.pauseRemoteMachine(false);
		// Cancels any pending menu dismiss and slideshow step, so neither fires after the form is
		// popped.
		mHandler.removeMessages(MSG_AUTO_MENU_DISMISS);
		if(picView1!=null)
			picView1.onPop();
		if(picView2!=null)
			picView2.onPop();
		
		mHandler.removeMessages(4);
	}
	@Override
	public View getView()
	{
		return mView;
	}

	@Override
	public Object onMessage(Event event, Object value)
	{
		L.i(TAG, "onMessage()...event="+event.name()+"value="+value);
		switch (event)
		{
			case REQ_ITEM_CHANGED:
				if (value instanceof MediaInfo) {
					MediaInfo media = (MediaInfo) value;
					L.i(TAG, "onMessage()..."+media.toString());
					// Item changes are posted to mHandler rather than applied here, and the
					// slideshow is cancelled so it cannot overwrite the new picture.
					if (media!=null&&!TextUtils.isEmpty(media.url)) {
						Message msg = mHandler.obtainMessage();
						msg.obj = media;
						msg.what = 2;
						mHandler.sendMessage(msg);
						mHandler.removeMessages(4);
					}
				} else if (value instanceof String) {
					Message msg = mHandler.obtainMessage();
					msg.obj = value;
					L.i(TAG, "onMessage()...String="+value);
					msg.what = 3;
					mHandler.sendMessage(msg);
					mHandler.removeMessages(4);
				}
				break;
				
			// Both a DLNA play and a DLNA stop request leave this form.
			case REQ_DLNA:
				DlnaData dd = (DlnaData) value;
				switch (dd.type)
				{
					case dlna_render_play:
						sendMessage(Event.REQ_FORM_BACK, null);
						break;
						
					case dlna_render_stop:
						sendMessage(Event.REQ_FORM_BACK, null);
						break;

					default:
						break;
				}
				break;
			// Reply to a REQ_FORM_LOCAL_REQIRE request, carrying the path of the item asked for.
			case REQ_FORM_LOCAL_RESPONSE:
				String path = (String) value;
				L.i(TAG, "onMessage()...index="+indexs[0]+"--changeEachOther="+changeEachOther);
				// A non-picture is skipped by requesting the next index at once; at the end it
				// wraps to 0 without a request. The break skips the animLeft reset below.
				if (!Util.isPicture(path)) {
					indexs[0]+=1;
					if (indexs[0]<indexs[1]) {
						FoneTv.sendMessage(FormContext.class, Event.REQ_FORM_LOCAL_REQIRE, indexs[0]);
					}
					if (indexs[0]>=indexs[1]) {
						indexs[0] = 0;
					}
					break;
				} else {
					// The second view is created lazily on the first picture. picView1 is attached
					// here if onCreate had no url to show.
					if (picView2==null) {
						picView2 = new SingePicView(mView.getContext(), (int) UIUtil.width, (int) UIUtil.height);
						singleView.addView(picView2);
						if (singleView.getChildCount()<2) {
							singleView.addView(picView1);
							singleView.bringChildToFront(picView1);
						}
					} else {
						changeViewShow(changeEachOther);
					}
					// The path goes into the view changeViewShow just brought to front: picView2
					// when the flag was true, picView1 otherwise.
					if (changeEachOther) {
						picView2.setImgAndTitle(path, path.startsWith("/"));
					} else {
						picView1.setImgAndTitle(path, path.startsWith("/"));
					}
					changeEachOther = !changeEachOther;
					indexs[0]+=1;
					setIndexView();
					
				}
				animLeft = false;
				L.i(TAG, "onMessage()...index[0]="+indexs[0] +"--index[1]="+indexs[1]);
				// Wraps after the label is set. Example: {4,5} becomes 5, shows "5/5", then resets
				// to 0 so the next request starts over.
				if (indexs[0]>=indexs[1]) {
					indexs[0] = 0;
				}
				break;
			default:
				break;
		}
		
		return null;
	}
	/**
	 * 切换图1与图2显示交替切换。
	 * @param change
	 */
	private void changeViewShow(boolean change) {
		if (animLeft) {
			L.i(TAG, "changeViewShow()...animLeft="+animLeft+"--changeEachOther="+change);
			if (change) {
				picView1.startAnimation(animOutRight);
				picView2.startAnimation(animInLeft);
			} else {
				picView1.startAnimation(animInLeft);
				picView2.startAnimation(animOutRight);
			}
		} else {
			if (change) {
				picView1.startAnimation(animOutLeft);
				picView2.startAnimation(animInRight);
			} else {
				picView1.startAnimation(animInRight);
				picView2.startAnimation(animOutLeft);
			}
		}
		// Keeps the incoming view on top of the outgoing one in the FrameLayout once the
		// animations finish.
		singleView.bringChildToFront(change?picView2:picView1);
	}

	/**
	 * All view updates from messages run here. A no-argument Handler is bound to the looper of the
	 * thread that created the form.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				// Item change with a MediaInfo: hides the second view and loads the url into
				// picView1 as a non-local image.
				case 2:
					if (picView2!=null) {
						picView2.setVisibility(View.GONE);
					}
					MediaInfo info =(MediaInfo) msg.obj;
					picView1.setImgAndTitle(info.url, false);
					picView1.setVisibility(View.VISIBLE);
					break;
				// Item change with a path string: creates picView1 if needed, shows only it and
				// stops the slideshow.
				case 3:
					String picPath = (String) msg.obj;
					L.i("FormPlayerPhoto", "handleMessage()...what =3-->picPath="+picPath);
					if (picView1==null) {
						picView1 = new SingePicView(mView.getContext(), (int) UIUtil.width, (int) UIUtil.height);
						singleView.addView(picView1);
					}
					picView1.setImgAndTitle(picPath, false);
					picView1.setVisibility(View.VISIBLE);
					if (picView2!=null) {
						picView2.setVisibility(View.GONE);
					}
					removeMessages(4);
					break;
				// One slideshow step: request item indexs[0], then re-arm itself every 3500 ms. It
				// stops once indexs[0] reaches the count or there is only one item.
				case 4:
					L.i(TAG, "handleMessage()...indexs[0]="+indexs[0] +"---index[1]="+indexs[1]);
					if (indexs[0]<indexs[1] && indexs[1] > 1) {
						FoneTv.sendMessage(FormContext.class, Event.REQ_FORM_LOCAL_REQIRE, indexs[0]);
						sendEmptyMessageDelayed(4, 3500);
					}
					break;
				// Menu timeout: hide the menu, hand focus back to the picture with focusIndex on
				// the middle slot, and restart the slideshow at once.
				case MSG_AUTO_MENU_DISMISS:
					mMenuView.setVisibility(View.GONE);
					mMenuView.clearFocus();
					playBtn.clearFocus();
					rotateRightBtn.clearFocus();
					rotateLeftBtn.clearFocus();
					focusIndex = 1;
					singleView.setFocusable(true);
					singleView.requestFocus();
					sendEmptyMessage(4);
					break;
			}
		};
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// With the menu up and paused, a click resumes and schedules the menu to close.
			// Otherwise it stops the slideshow and, for local folders only, opens the menu paused
			// with focus on play.
			case R.id.form_player_photo_singleshow:
					if(mMenuView.getVisibility()==View.VISIBLE && !startPlaying){
						playBtn.setImageResource(R.drawable.form_play_music_suspend);
						mHandler.sendEmptyMessageDelayed(MSG_AUTO_MENU_DISMISS, HANDLER_DELAY_TIME);
						startPlaying = true;
						break;
					}
					mHandler.removeMessages(4);
					mHandler.removeMessages(MSG_AUTO_MENU_DISMISS);
					L.i("amaya", "onClick()...isLocal="+isLocal);
					if (isLocal) {
						playBtn.setImageResource(R.drawable.form_play_music_play);
						mMenuView.setVisibility(View.VISIBLE);
						focusIndex=1;
						updateFocusView();
						startPlaying =false;
					}
				break;

			// Pausing cancels the slideshow and the menu timeout. Resuming only schedules the menu
			// dismissal, which restarts the slideshow.
			case R.id.photo_play_pause:
				if (startPlaying) {
					mHandler.removeMessages(4);
					mHandler.removeMessages(MSG_AUTO_MENU_DISMISS);
					playBtn.setImageResource(R.drawable.form_play_music_play);
					startPlaying =false;
				} else {
					playBtn.setImageResource(R.drawable.form_play_music_suspend);
					mHandler.sendEmptyMessageDelayed(MSG_AUTO_MENU_DISMISS, HANDLER_DELAY_TIME);
					startPlaying =true;
				}
				break;
				
			// Rotates the picture that holds the latest image (see changeEachOther), falling back
			// to whichever view exists. The new orientation is then reported to FormContext with
			// that view's path.
			case R.id.photo_rotate_left:
				L.i(TAG, "onClick()...photo_rotate_left-->changeEachOther="+changeEachOther
						+"--picView2 = "+(picView2==null)+"--picView1 = "+(picView1!=null?false:true));
				if (changeEachOther&&picView1!=null) {
					picView1.requestFocus();
					picView1.rotateBitmap(false);
					L.i(TAG, "REQ_FORM_PIC_ROTATE-->left..picView1.path="+picView1.getImgPath());
					FoneTv.sendMessage(FormContext.class, Event.REQ_FORM_PIC_ROTATE, picView1.getImgPath());
				} else if (picView2!=null) {
					picView2.requestFocus();
					picView2.rotateBitmap(false);
					L.i(TAG, "REQ_FORM_PIC_ROTATE-->left..picView2.path="+picView2.getImgPath());
					FoneTv.sendMessage(FormContext.class, Event.REQ_FORM_PIC_ROTATE, picView2.getImgPath());
				}else if (picView1!=null) {
					picView1.requestFocus();
					picView1.rotateBitmap(false);
					L.i(TAG, "REQ_FORM_PIC_ROTATE-->left..picView1.path="+picView1.getImgPath());
					FoneTv.sendMessage(FormContext.class, Event.REQ_FORM_PIC_ROTATE, picView1.getImgPath());
				}
				break;

			case R.id.photo_rotate_right:
				L.i(TAG, "onClick()...photo_rotate_right-->changeEachOther="+changeEachOther
						+"--picView2 = "+(picView2==null)+"--picView1 = "+(picView1==null?true:false));
				// Same view choice as rotate-left, rotating the other way.
				if (changeEachOther&&picView1!=null) {
					picView1.requestFocus();
					picView1.rotateBitmap(true);
					L.i(TAG, "REQ_FORM_PIC_ROTATE-->right..picView1.path="+picView1.getImgPath());
					FoneTv.sendMessage(FormContext.class, Event.REQ_FORM_PIC_ROTATE, picView1.getImgPath());
				} else if (picView2!=null) {
					picView2.requestFocus();
					picView2.rotateBitmap(true);
					L.i(TAG, "REQ_FORM_PIC_ROTATE-->right..picView2.path="+picView2.getImgPath());
					FoneTv.sendMessage(FormContext.class, Event.REQ_FORM_PIC_ROTATE, picView2.getImgPath());
				}else if (picView1!=null) {
					picView1.requestFocus();
					picView1.rotateBitmap(true);
					L.i(TAG, "REQ_FORM_PIC_ROTATE-->right..picView1.path="+picView1.getImgPath());
					FoneTv.sendMessage(FormContext.class, Event.REQ_FORM_PIC_ROTATE, picView1.getImgPath());
				}
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// BACK or ESCAPE stops the slideshow and requests going back. The key still continues
		// through the checks below.
		boolean forwardKey = true;
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)
		{
			mHandler.removeMessages(4);
			sendMessage(Event.REQ_FORM_BACK, null);
		}
		
		// For network or string pictures every key is reported as handled here, so super never
		// sees it.
		if (!isLocal)
		{
			return forwardKey;
		}
		L.i(TAG, "onKeyDown()...keyCode="+keyCode);
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			animLeft =false;
			if (isMenuShowing())
			{
				focusIndex++;
				if (focusIndex > 2)
				{
					focusIndex = 0;
				}
				updateFocusView();
			}
			else
			{
				// RIGHT with the menu hidden pages forward: wrap to 0 at the end, then run a
				// slideshow step immediately, which requests indexs[0].
				if (indexs[0]>=indexs[1]) {
					indexs[0] = 0;
				}
				L.i("FormPlayerPhoto", "onKeyDown()...RIGHT-->indexs[0]="+indexs[0] +"--indexs[1]="+indexs[1]);
				mHandler.removeMessages(4);
				mHandler.sendEmptyMessage(4);
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			animLeft =true;
			if (isMenuShowing()) {
				focusIndex--;
				if (focusIndex < 0)
				{
					focusIndex = 2;
				}
				updateFocusView();
			} else {
				L.i(TAG, "onKeyDown()...LEFT-->indexs[0]="+indexs[0]);
				// The display index is one past the item now shown, so stepping back two requests
				// the previous item. Example with 5 items: 3 becomes 1; 0 becomes -2, set to 3; 1
				// becomes -1, set to 4.
				indexs[0] -=2;
				if (indexs[0]==-2) {//最后一个图片索引-->0
					indexs[0]=indexs[1]-2;
				}else if (indexs[0]<0) {
					indexs[0]=indexs[1]-1;
				}
				L.i(TAG, "onKeyDown()...LEFT-->indexs[0]="+indexs[0] +"--indexs[1]="+indexs[1]);
				mHandler.removeMessages(4);
				mHandler.sendEmptyMessage(4);
			}
		}else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// 上下键直接交给父类处理
		} else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
			// On devices whose Build.DEVICE matches this name, ENTER (unlike DPAD_CENTER) is
			// reported as unhandled without clicking.
			if (checkMake("ideatv_s52") && keyCode == KeyEvent.KEYCODE_ENTER)
			{
				return false;
			}
			
			animLeft =false;
			performClick();
			return forwardKey;
		}
		
		forwardKey = super.onKeyDown(keyCode, event);
		return forwardKey;
	}
	/**
	 * Case-insensitive substring test against Build.DEVICE.
	 */
	private static boolean checkMake(String sName)
	{
		final String sMake = Build.DEVICE.toLowerCase();
		return (sMake != null && sMake.toLowerCase().contains(sName.toLowerCase()));
	}

	private boolean isMenuShowing()
	{
		return mMenuView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * What value for the menu-dismiss message, and the delay in milliseconds before the menu hides
	 * after resuming.
	 */
	private static final int MSG_AUTO_MENU_DISMISS = 5;
	private static final long HANDLER_DELAY_TIME = 1500;

	/**
	 * Turns ENTER into a click on the focused slot. Slot 1 clicks the picture area rather than
	 * playBtn, so its resume/open logic applies.
	 */
	private void performClick()
	{
		switch (focusIndex)
		{
			case 0:
				
				rotateLeftBtn.performClick();
				break;

			case 1:
				singleView.performClick();
				break;

			case 2:
				rotateRightBtn.performClick();
				break;

		}
	}

	/**
	 * Only the slot's button stays focusable and takes focus, and the other two are cleared, so
	 * D-pad focus cannot drift among the three.
	 */
	private void updateFocusView()
	{
		L.i(TAG, "updateFocusView()...focusIndex = "+focusIndex);
		mView.requestFocus();
		switch (focusIndex)
		{
			case 0:
				rotateLeftBtn.setFocusable(true);
				rotateRightBtn.setFocusable(false);
				playBtn.setFocusable(false);
				playBtn.clearFocus();
				rotateRightBtn.clearFocus();
				rotateLeftBtn.requestFocus();
				break;

			case 1:
				playBtn.setFocusable(true);
				rotateRightBtn.setFocusable(false);
				rotateLeftBtn.setFocusable(false);
				rotateRightBtn.clearFocus();
				rotateLeftBtn.clearFocus();
				playBtn.requestFocus();
				break;

			case 2:
				rotateRightBtn.setFocusable(true);
				rotateLeftBtn.setFocusable(false);
				playBtn.setFocusable(false);
				rotateRightBtn.requestFocus();
				playBtn.clearFocus();
				rotateLeftBtn.clearFocus();
				break;

			default:
				break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		L.i(TAG, "onFocusChange()...view="+v.getId()+v.getTag()+"--hasFocus="+hasFocus);
		
	}

	/**
	 * The in-animations register this class as listener, but the callbacks take no action;
	 * onFocusChange only logs.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
