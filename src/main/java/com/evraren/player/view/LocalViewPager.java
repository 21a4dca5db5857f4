/*
 * ViewPager whose scrolling can be turned off: while the flag is false, scrollTo calls are dropped
 * and the pager stays at its current offset.
 */
package com.evraren.player.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.evraren.player.util.L;

public class LocalViewPager extends ViewPager {
	
	/**
	 * True by default, so scrolling works until setcanScroll(false).
	 */
	private boolean isCanScroll = true;

	public LocalViewPager(Context context) {
		super(context);
	}
	public LocalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public void setcanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
		L.i("local viewpager:", "set isCanScroll:"+isCanScroll);
	}
	
	@Override  
	public void scrollTo(int x, int y) { 
	        if (isCanScroll) {
	        	L.i("local viewpager:", "isCanScroll:"+isCanScroll);
	        	super.scrollTo(x, y);
	        }

	}

}
