/*
 * Shows one photo in a three-panel rotating view and then steps through the other photos found
 * around it. onCreate stores the given path at key 0 of imgBeans, loads it into the first panel
 * and starts a background thread. That thread recursively scans the photo's parent folder and
 * appends every other photo path in the order found. The scan sends handler message 0 when the
 * second photo turns up and message 1 when it is done. The handler then fills the panels and keeps
 * scheduling message 2 to rotate forward until currentIndex reaches the last path.
 */
package com.evraren.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.evraren.player.R;
import com.evraren.player.bean.MediaInfo;
import com.evraren.player.message.Event;
import com.evraren.player.playerform.SingePicView;
import com.evraren.player.util.L;
import com.evraren.player.util.MediaUtil;
import com.evraren.player.util.UIUtil;

import cy.rorate3d.view.CYRorateView;

import java.io.File;

@FormT(type = FormType.ONLY_TOP)
public class FormPlayerPhoto_3d extends Form implements View.OnClickListener {
	private static final String TAG = "FormPlayerPhoto";
	private View mView;
	private SingePicView picView3;
	private SingePicView picView2;
	private SingePicView picView1;
	
    /**
     * Keys run 0..n-1 in insertion order, so valueAt(i) is the i-th path found, and key 0 is
     * always the photo that was opened.
     */
    private final SparseArray<String> imgBeans = new SparseArray<String>();
	
	@Override
	public void onCreate(Context context, Object value) {
		// The layout is inflated only once and reused if onCreate runs again, but the three panels
		// are rebuilt each time.
		if (mView == null) {
			mView = LayoutInflater.from(context).inflate(R.layout.form_player_photo, null);
		}
		
		MediaInfo mi = (MediaInfo)value;
		String path = mi.url;
		
		// Only the first panel is built from the path; the other two start empty at full screen
		// size and get their images later.
		picView1 = new SingePicView(context, path);
		picView3 = new SingePicView(context, (int)UIUtil.width, (int)UIUtil.height);
		picView2 = new SingePicView(context, (int)UIUtil.width, (int)UIUtil.height);
		imgBeans.append(0, path);
		pic3dView = (CYRorateView) mView.findViewById(R.id.form_player_3dview);
		
		// The child order 0, 1, 2 is the order that setNextItem and the handler use to pick which
		// panel to fill.
		pic3dView.addView(picView1,0);
		pic3dView.addView(picView2,1);
		pic3dView.addView(picView3,2);
		
		
		pic3dView.setRoateAngle(90);
		pic3dView.rorateToNext();
		pic3dView.rorateToPre();
		pic3dView.setRorateDirecation(3);
		pic3dView.setIsNeedCirculate(true);
		pic3dView.setOnClickListener(this);
		
		picView1.setImgAndTitle(path);
		L.i(TAG ,"onCreate()...VALUE="+value);
		View play = mView.findViewById(R.id.photo_play_pause);
		View left = mView.findViewById(R.id.photo_play_pause);
		View right = mView.findViewById(R.id.photo_play_pause);
		
		play.setOnClickListener(this);
		
		// The scan runs off the UI thread, and its results come back only through mHandler
		// messages.
		startScanImgFile(path);

	}
	
	private void startScanImgFile(String path) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The scan covers the whole parent folder, subfolders included, so nested photos
				// join the slideshow too.
				scanCurrentPath(new File(path).getParentFile());
				Message message = new Message();
				message.what=1;
				// Message 1 is sent once the scan ends, even when no other photo was found.
				mHandler.sendMessage(message);
			}
		}).start();
		
	}
	
	private void scanCurrentPath(File file) {
		if(file.isDirectory()) {
			File[] listFiles = file.listFiles();
			// listFiles returns null for a folder that cannot be read, and such a folder is
			// skipped.
			if (listFiles == null) {
				return;
			}
			for (File file1 : listFiles) {
				scanCurrentPath(file1);
			}
		}else {
			String name = file.getName();
			int dot = name.lastIndexOf(".");
			// The extension keeps its dot, so "a.jpg" passes ".jpg" to MediaUtil.isPhoto; a name
			// with no dot never counts as a photo.
			boolean photo = dot >= 0 && MediaUtil.isPhoto(name.substring(dot));
			// Comparing absolute paths keeps the opened photo from being added a second time when
			// the scan reaches it.
			if(photo && !file.getAbsolutePath().equals(new File(imgBeans.valueAt(0)).getAbsolutePath())) {
				
				// Using the current size as the key keeps the keys contiguous: 0 is the opened
				// photo, 1 is the first photo found, and so on.
				imgBeans.append(imgBeans.size(), file.getAbsolutePath());
				L.i(TAG ,"scanCurrentPath()...path="+file.getAbsolutePath()+"--size="+imgBeans.size());
				// This fires only once, on the first extra photo, so the second panel can be
				// filled before the scan finishes.
				if(imgBeans.size() == 2){
					
					Message message = new Message();
					message.what=0;
					mHandler.sendMessage(message);
				}
				
			}
		}
		
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Object onMessage(Event event, Object value) {
		if (event == Event.REQ_ITEM_CHANGED) {
			currentItem = (Integer) value;
			setNextItem(currentItem);
			
		}
		return null;
	}
	
	private int currentItem;
	
	/**
	 * The item argument is ignored and the currentItem field decides the panel. Panel 0 fills
	 * picView2, 1 fills picView3 and 2 wraps to picView1, each with the path at currentIndex; any
	 * other value changes nothing.
	 */
	public void setNextItem(Integer item){
		L.i(TAG ,"setCurrentItem()...ITEM="+item+"--count="+pic3dView.getChildCount());
		if(currentItem == 0){
			picView2.setImgAndTitle(imgBeans.valueAt(currentIndex));
		}else if(currentItem == 1){
			picView3.setImgAndTitle(imgBeans.valueAt(currentIndex));			
		}else if(currentItem == 2){
			picView1.setImgAndTitle(imgBeans.valueAt(currentIndex));
		}
		
	}
	
	/**
	 * When scroll is true, it loads the path at index into the panel after currentSelect, with the
	 * same 0→picView2, 1→picView3, 2→picView1 mapping; when scroll is false it does nothing.
	 */
	private void updateImg(boolean scroll,int currentSelect,int index){
		
		switch (currentSelect) {
		case 0:
			
			if(scroll){
				
				L.i(TAG ,"updateImg()...picView2--->path="+imgBeans.valueAt(index)+"--index="+index+"--item="+currentSelect);
				picView2.setImgAndTitle(imgBeans.valueAt(index));
			}
			
			break;
		case 1:
			
			if(scroll){
				
				L.i(TAG ,"updateImg()...picView3--->path="+imgBeans.valueAt(index)+"--index="+index+"--item="+currentSelect);
				picView3.setImgAndTitle(imgBeans.valueAt(index));
			}
			
			break;
			
		case 2:
			
			if(scroll){
				
				L.i(TAG ,"updateImg()...picView1--->path="+imgBeans.valueAt(index)+"--index="+index+"--item="+currentSelect);
				picView1.setImgAndTitle(imgBeans.valueAt(index));
			}
			
			break;
			

		default:
			break;
		}
		
	}
	
	private int currentIndex = 0;
	private CYRorateView pic3dView;
	
	// 0: second image found, 1: scan finished, 2: advance the slideshow
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			L.i(TAG ,"handleMessage()...MSG.WHAT="+msg.what);
			switch (msg.what) {
			case 1:
				// With three or more paths, the third panel is preloaded so the next rotations
				// already have images.
				if (imgBeans.size() > 2) {
					picView3.setImgAndTitle(imgBeans.valueAt(2));
				}
				pic3dView.rorateToNext();
				pic3dView.performClick();
				// The slideshow starts only if at least one other photo was found, and its first
				// step comes after 1500 ms.
				if (imgBeans.size() > 1) {
					sendEmptyMessageDelayed(2, 1500);
				}
				
				break;
			case 0:
				picView2.setImgAndTitle(imgBeans.valueAt(1));
				break;

			case 2:
				
				pic3dView.rorateToNext();
				currentIndex++;
				L.i(TAG ,"handleMessage()...currentIndex="+currentIndex+"--size="+imgBeans.size());
				
				// With 4 paths the steps stop once currentIndex reaches 3, after three rotations,
				// and no further message 2 is scheduled.
				if(currentIndex==imgBeans.size()-1){
					L.i(TAG ,"handleMessage()...onPop()-->currentIndex="+currentIndex);
					break;
				}
				sendEmptyMessageDelayed(2, 2000);
				
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			mHandler.removeMessages(3);
			updateMenuView();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * It only ever makes the menu visible; nothing here hides it again.
	 */
	private void updateMenuView() {
		View m = mView.findViewById(R.id.form_player_photo_menu);
		if (m.getVisibility() == View.INVISIBLE) {
			m.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_play_pause:
			v.setBackgroundResource(R.drawable.form_play_music_play);
			break;
		// A click on the rotate view, including the performClick from message 1, turns it one
		// panel forward.
		case R.id.form_player_3dview:
			pic3dView.rorateToNext();
			
			break;
		default:
			break;
		}
	}
}
