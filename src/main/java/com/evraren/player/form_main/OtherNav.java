/*
 * Lays out three focusable icon buttons in a centred row and keeps the highlighted index in the
 * static mIndex, which OtherNavButton reads when drawing. Gaining focus restores the last
 * highlighted index, or 0 the first time; losing focus saves it and sets mIndex to -1. Left and
 * right move the highlight on key-up without posting anything, while centre, enter or a click post
 * REQ_MAIN_FORM_OTHER_NAV_SELECT with the matching OTHER_NAV value. A TV logo is drawn in the
 * top-right corner.
 */
package com.evraren.player.form_main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evraren.player.FoneTv;
import com.evraren.player.R;
import com.evraren.player.message.Enums;
import com.evraren.player.message.Event;
import com.evraren.player.util.ResourceCache;
import com.evraren.player.util.UIUtil;

/**
 * 其他导航
 * */
public class OtherNav extends ViewGroup{
	public static int mIndex = -1;  //-1表示node失去焦点了

	private final int mBtnCount = 3;
	
	int last_index = -1;
	
	public OtherNav(Context context, AttributeSet attrs) {
		super(context, attrs);

		String[] txts = new String[]{
				context.getResources().getString(R.string.other_navs_iworld),
				context.getResources().getString(R.string.other_navs_lan),
				context.getResources().getString(R.string.other_navs_live)
		};
		
		// A button's index is the OTHER_NAV ordinal that onSelected sends, so this order, not the
		// order of txts, decides which value each button posts.
		OtherNavButton[] navBtns = new OtherNavButton[]{
				new OtherNavButton(context, 0, ResourceCache.getInstance().get(R.drawable.icon_other_lan) ,txts[1]),
				new OtherNavButton(context, 1, ResourceCache.getInstance().get(R.drawable.icon_other_live), txts[2]),
				new OtherNavButton(context, 2, ResourceCache.getInstance().get(R.drawable.icon_other_iword), txts[0])
				};
		
		for (OtherNavButton lnb : navBtns) {
			this.addView(lnb);
		}
		
		for (int i = 0; i < mBtnCount; i++) {
			this.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click highlights the clicked child, posts its selection and repaints all
					// three; keyboard focus is not moved.
					mIndex = -1;
					for (int k =0; k < mBtnCount;k++) {
						if (v == getChildAt(k)) {
							mIndex = k;
							onSelected();
						}
						getChildAt(k).invalidate();
					}
				}
			});
		}
		
		setFocusable(true);
		mIndex = -1;
	}
	
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if(gainFocus){
			// On first focus nothing is saved, so the first button is highlighted.
			if (last_index == -1) {
				mIndex = 0;
			} else {
				mIndex = last_index;
			}
		}else{
			last_index = mIndex;
			mIndex = -1;
		}
		invalidate(mIndex);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int width = r-l;
		
		// Each slot is the tile plus its margin; three 388-wide slots in a 1920-wide view start at
		// (1920-1164)/2 = 378, and every slot starts 268 design units down.
		int b_w = OtherNavButton.D_WIDTH+OtherNavButton.D_WIDTH_OFF;
		int b_h = OtherNavButton.D_HEIGHT+OtherNavButton.D_HEIGHT_OFF;
		int b_t = UIUtil.getDesignHeight(268);
		int w_off = 0;
		// w_off adds a gap between slots; at 0 they touch.
		int b_l = (r-l-b_w*3+w_off)/2;
		
		for (int i = 0; i < mBtnCount; i++) {
			this.getChildAt(i).layout(b_l, b_t, b_l+b_w, b_t+b_h);
			b_l += b_w+w_off;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int b_w = OtherNavButton.D_WIDTH+OtherNavButton.D_WIDTH_OFF;
		int b_h = OtherNavButton.D_HEIGHT+OtherNavButton.D_HEIGHT_OFF;
		for (int i = 0; i < mBtnCount; i++) {
			this.getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(b_w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(b_h, MeasureSpec.EXACTLY)
					);
		}
	}
	
	/**
	 * Sets the highlight and repaints only the children; this group's own logo is not redrawn.
	 */
	public void invalidate(int index) {
		mIndex = index;
		for (int i = 0; i < getChildCount();i++) {
			getChildAt(i).invalidate();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Movement runs on key-up and stops at the ends without wrapping; left and right are
		// consumed even when the index does not change.
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (mIndex < mBtnCount-1) {
				mIndex++;
				invalidate(mIndex);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (mIndex > 0) {
				mIndex--;
				invalidate(mIndex);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Down moves focus to the view below but still passes the key to the superclass.
			View v = focusSearch(FOCUS_DOWN);
			if (v != null) {
				v.requestFocus();
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			onSelected();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * mIndex is used as an ordinal into OTHER_NAV, so it must be 0 to 2 when this runs.
	 */
	private void onSelected(){
		FoneTv.sendMessage(Event.REQ_MAIN_FORM_OTHER_NAV_SELECT, Enums.OTHER_NAV.values()[mIndex]);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// logo
		super.onDraw(canvas);
		// The logo's pixel size is treated as design units and scaled, and the bitmap is stretched
		// into a rectangle of that size at the top-right.
		int w = UIUtil.getDesignWidth(UIUtil.getTvLogo().getWidth());
		int h = UIUtil.getDesignHeight(UIUtil.getTvLogo().getHeight());
		canvas.drawBitmap(UIUtil.getTvLogo(),
				null, new Rect(getWidth()-w, 0, getWidth(), h), null);
	}
	
}
