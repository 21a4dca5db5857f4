/*
 * Adds start, stop and position callbacks to a horizontal scroll view. Touch events report start
 * when the position first moves and report every position while the finger is down. After the
 * finger lifts, a handler polls the position every 5 ms and reports each reading, until two
 * readings in a row match. At that point it reports stop.
 */
package com.evraren.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

@SuppressLint("NewApi")
public class EnhanceHorizontalScrollView extends HorizontalScrollView{
	private OnScrollListener onScrollListener;
	/**
	 * Shared by the touch path and the polling handler; each compares the current position against
	 * it to detect movement.
	 */
	private int lastScrollX;
	/**
	 * Set on the first move of a gesture so start is reported once; cleared only when polling sees
	 * the scroll settle.
	 */
	private boolean isScrolling;
	/**
	 * Created with the no-argument constructor, so it runs on the thread that builds the view.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int scrollX = getScrollX();
			// For example, reads of 300, 340, 360 and 360 schedule two more polls and then report
			// stop at the fourth read. Each read, including the last, is also passed to onScroll.
			if(lastScrollX != scrollX){
				lastScrollX = scrollX;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);  
			}else{
				isScrolling = false;
				if(onScrollListener != null){
					onScrollListener.onScrollStateChanged(EnhanceHorizontalScrollView.this, OnScrollListener.SCROLL_STATE_STOP);  
				}
			}

			if(onScrollListener != null){
				onScrollListener.onScroll(scrollX);
			}
		}
	};
			
	public EnhanceHorizontalScrollView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public EnhanceHorizontalScrollView(Context context) {
		super(context);
	}
	
	public EnhanceHorizontalScrollView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener){
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(onScrollListener != null){
			// Start fires only if the position changed since the last event and no scroll is
			// already in progress.
			if(lastScrollX != getScrollX() && !isScrolling){
				isScrolling = true;
				onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_START);  
			}
			lastScrollX = getScrollX();
			onScrollListener.onScroll(lastScrollX);  
		}

		switch(ev.getAction()){  
			case MotionEvent.ACTION_UP:    
				// Lifting the finger starts the polling loop, which tracks any fling until it
				// comes to rest.
				handler.sendMessageDelayed(handler.obtainMessage(), 5);  
				break;    
		}  

		return super.onTouchEvent(ev);
	}
	
	public interface OnScrollListener{
		public static final int SCROLL_STATE_START = 2;
		public static final int SCROLL_STATE_STOP = 1;
		
		public void onScrollStateChanged(HorizontalScrollView hsv, int state);
		public void onScroll(int scrollX);	
	}
}
