/*
 * Lays out six text buttons in one centred row and keeps the selected button's index in the public
 * static mIndex. Clicks and left/right keys go through toChange, which stores the index, repaints
 * every child and posts REQ_MAIN_FORM_NAV_SELECT with that index through FoneTv.sendMessage.
 * Losing focus saves the selection in static last_index and sets mIndex to -1, so no button is
 * shown selected, and regaining focus restores it. A background strip is drawn before the children
 * and a line image after them, both centred on the button row.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.message.Event;
import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

public class NavList extends ViewGroup{
	/**
	 * Measuring, layout and the click setup all index children 0 to mBtnCount-1, so exactly this
	 * many buttons must be added in the constructor.
	 */
	private final int mBtnCount = 6;
	
	private Bitmap mBack;
	private Bitmap mBack_line;

	//选中
	public static int mIndex = 0;
	/**
	 * Selection saved while the list is unfocused; -1 means nothing is saved.
	 */
	public static int last_index = -1;
	
	/**
	 * Design heights: d_height for the whole list, d_c_height for each button and for centring the
	 * two background images.
	 */
	int d_height = 160;
	int d_c_height = 120;
	
	public NavList(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		String[] txts = new String[]{
				context.getResources().getString(R.string.nav_local),
				context.getResources().getString(R.string.nav_other),
				context.getResources().getString(R.string.nav_airone),
				context.getResources().getString(R.string.nav_tvsee),
				context.getResources().getString(R.string.nav_space),
				context.getResources().getString(R.string.nav_set)
		};
		NavButton[] navBtns = new NavButton[]{
				new NavButton(context, 0,txts[0]),
				new NavButton(context, 1,txts[1]),
				new NavButton(context, 2,txts[2]),
				new NavButton(context, 3,txts[3]),
				new NavButton(context, 4,txts[4]),
				new NavButton(context, 5,txts[5])
		};
		
		for (NavButton button : navBtns) {
			this.addView(button);
		}
		
		// All six share one listener class, so each click finds its button by identity; if no
		// child matches, v_index stays -1 and toChange publishes -1.
		for (int i = 0; i < mBtnCount; i++) {
			this.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIndex = -1;
					int v_index=-1;
					for (int k =0; k < mBtnCount;k++) {
						if (v == getChildAt(k)) {
							v_index = k;
							v.requestFocus();
						}
					}
					toChange(v_index);
				}
			});
		}
		
		setFocusable(true);
		
		mBack = UIUtil.getBitmap(R.drawable.index_memu_bg);
		mBack_line = UIUtil.getBitmap(R.drawable.index_memu_line);
	}
	
	/**
	 * mIndex is set before repainting so each child draws with the new value, and the message
	 * carries the same index.
	 */
	private void toChange(int key) {
		mIndex = key;
		invalidateV();
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_NAV_SELECT, mIndex);
	}	
	
	private void invalidateV() {
		for (int i = 0; i < getChildCount();i++) {
			getChildAt(i).invalidate();
		}
	}
	
	/**
	 * Sets the selection and repaints without posting the navigation message, unlike toChange.
	 */
	public void invalidate(int index) {
		this.mIndex = index;
		invalidateV();
		super.invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int i_w = UIUtil.getDesignWidth(230);
		int i_h = UIUtil.getDesignHeight(d_height);
		int i_c_h = UIUtil.getDesignHeight(d_c_height);
		
		// Six buttons sit side by side, centred. A 1920-wide list with i_w 230 starts at
		// (1920-1380)/2 = 270.
		int b_l = (r-l-i_w*mBtnCount)/2;
		
		for (int i = 0; i < mBtnCount; i++) {
			// Buttons fill only the top i_c_h of the list; the rest of the i_h height is left
			// empty.
			this.getChildAt(i).layout(b_l, 0, b_l+i_w, i_c_h);
			b_l += i_w;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int i_w = UIUtil.getDesignWidth(230);
		int i_h = UIUtil.getDesignHeight(d_height);
		int i_c_h = UIUtil.getDesignHeight(d_c_height);
		
		// The list's own height is forced to i_h whatever the parent asks, while each child is
		// measured at exactly i_w by i_c_h to match onLayout.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(i_h, MeasureSpec.EXACTLY));
		for (int i = 0; i < mBtnCount; i++) {
			this.getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(i_w, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(i_c_h, MeasureSpec.EXACTLY)
					);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Before scaling, an 88-high strip in a 120-high row spans (120-88)/2 = 16 to 104; the
		// line image, 120 high, covers the whole row.
		int h = UIUtil.getDesignHeight(88);
		canvas.drawBitmap(mBack, null, new Rect(0, (UIUtil.getDesignHeight(d_c_height)-h)/2,getWidth(),(UIUtil.getDesignHeight(d_c_height)+h)/2), null);
		super.dispatchDraw(canvas);
		int h2 = UIUtil.getDesignHeight(120);
		canvas.drawBitmap(mBack_line, null, new Rect(0, (UIUtil.getDesignHeight(d_c_height)-h2)/2,getWidth(),(UIUtil.getDesignHeight(d_c_height)+h2)/2), null);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		L.i("navlist onkeyup....");
		// At either end the index stays put, but toChange still runs, so the same selection
		// message is posted again.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (mIndex > 0){
				mIndex--;
			}
			toChange(mIndex);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (mIndex < mBtnCount-1) {
				mIndex++;
			}
			toChange(mIndex);
			return true;
		}
		// Moving up gives focus to the view found above, clears the selection and repaints; if
		// none is found the key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			View v = this.focusSearch(FOCUS_UP);
			if (v != null) {
				v.requestFocus();
				this.mIndex = -1;
				invalidateV();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// Only a saved index is restored; with last_index at -1 the current mIndex is kept as it
		// is.
		if (gainFocus) {
			if (last_index != -1) {
				mIndex = last_index;
				last_index = -1;
			}
		}
		if (!gainFocus) {
			last_index = mIndex;
			mIndex = -1;
		}
		invalidateV();
		L.i("navlist focus changed:"+gainFocus+" mindex:"+mIndex+" last_index:"+last_index);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	
}
