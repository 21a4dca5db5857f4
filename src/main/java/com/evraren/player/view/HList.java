/*
 * Lays out a horizontal row of at most mMax children, built once from the adapter. It scrolls
 * through a longer adapter by re-tagging those same children rather than creating new ones.
 * mFirstViewIndex is the adapter position in slot 0. mIndex is the selected position, or -1 when
 * nothing is selected, so the selected slot is mIndex - mFirstViewIndex. Key releases and clicks
 * change mIndex, and refreshUI shifts the window so the selection stays visible. setMax must be
 * called before setAdapter, because setAdapter creates only mMax children.
 */
package com.evraren.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.evraren.player.util.L;
import com.evraren.player.util.UIUtil;

public class HList extends ViewGroup {

	private int mFirstViewIndex = 0;
	/**
	 * Number of child slots. It stays zero until setMax is called, and while it is zero setAdapter
	 * creates no children.
	 */
	private int mMax;
	public int mIndex = -1;
	private BaseAdapter mAdapter;
	/**
	 * Horizontal gap before and between children. mHeightDiv is the top offset of every child.
	 */
	private int mWidthDiv = UIUtil.getDesignWidth(30);
	private int mHeightDiv = UIUtil.getDesignHeight(15);

	public HList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setDivWidth(int w) {
		mWidthDiv = w;
	}

	public void setDivHeight(int h) {
		mHeightDiv = h;
	}

	public void setAdapter(BaseAdapter mAdapter) {
		this.mAdapter = null;
		this.mAdapter = mAdapter;
		if (getChildCount() > 0)
			removeAllViews();

		// Children are created only here. Later scrolling keeps the same views and changes only
		// their tags. mFirstViewIndex is not reset here.
		for (int i = 0; i < mMax && i < mAdapter.getCount(); i++) {
			View v = mAdapter.getView(i, null, this);
			v.setTag(mAdapter.getItem(i));
			addView(v);
			// Captures the child slot; the adapter position adds mFirstViewIndex at click time.
			final int index = i;
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = mFirstViewIndex + index;
					v.requestFocus();
					mIndex = position;
					if (mItemListener != null)
						mItemListener.onItemClick(null, v, position, position);
				}
			});
		}
	}

	public void setMax(int max) {
		mMax = max;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mAdapter == null || getChildCount() <= 0)
			return;
		for (int i = 0; i < getChildCount(); i++) {

			View view = getChildAt(i);
			// Each child is measured with this view's own measure specs, unchanged.
			view.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private boolean mIndexIsInVisible() {
		// True when mIndex lies in [mFirstViewIndex, mFirstViewIndex + mMax). For example, first 2
		// with max 4 covers positions 2 to 5.
		return !(mIndex < mFirstViewIndex || mIndex >= mFirstViewIndex + mMax);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() <= 0)
			return;
		View v = null;
		// Children are placed left to right in a single row at height mHeightDiv, each followed by
		// mWidthDiv; the row never wraps.
		int left = mWidthDiv;
		int top = mHeightDiv;
		for (int i = 0; i < mMax && i < mAdapter.getCount(); i++) {
			v = getChildAt(i);
			if (v != null) {
				v.layout(left, top, left + v.getMeasuredWidth(), top
						+ v.getMeasuredHeight());
				left += v.getMeasuredWidth() + mWidthDiv;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		L.i("event:keydown:" + keyCode);
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		L.i("event:keyup:" + keyCode);
		return super.onKeyUp(keyCode, event);
	};

	AdapterView.OnItemClickListener mItemListener;

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mItemListener = l;
	}

	private void refreshUI() {
		// With no selection, the children are only redrawn.
		if (mIndex == -1) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).invalidate();
			}

		} else if (mIndexIsInVisible()) {
			L.i("mIndex:" + mIndex + " firstIndex:" + mFirstViewIndex);
			int slot = mIndex - mFirstViewIndex;
			if (slot < 0)
				slot = 0;
			if (getChildAt(slot) != null)
				getChildAt(slot).requestFocus();
			invalidate();
		} else if (mIndex > mFirstViewIndex) {
			// Scrolling right puts the window's end at mIndex. Example: mMax 4 and mIndex 6 give
			// first 3, so the slots show 3 to 6 and the last slot takes focus.
			int first = mIndex - mMax + 1;
			for (int i = 0; i < mMax; i++) {
				getChildAt(i).setTag(mAdapter.getItem(first + i));
				getChildAt(i).invalidate();
			}
			getChildAt(mMax - 1).requestFocus();
			mFirstViewIndex = first;
			invalidate();
		} else {
			// Scrolling left puts the window's start at mIndex, and slot 0 takes focus.
			for (int i = 0; i < mMax; i++) {
				getChildAt(i).setTag(mAdapter.getItem(mIndex + i));
				getChildAt(i).invalidate();
			}
			getChildAt(0).requestFocus();
			mFirstViewIndex = mIndex;
			invalidate();
		}
	}

	private Rect getChildRect() {
		Rect rect = new Rect();
		// Moves the child's drawing rect into this view's x coordinates by adding the child's left
		// offset. It needs mIndex to be inside the visible window.
		getChildAt(mIndex - mFirstViewIndex).getDrawingRect(rect);
		int l = getChildAt(mIndex - mFirstViewIndex).getLeft();
		rect.left += l;
		rect.right += l;
		return rect;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		L.i("event:onFocusChanged:" + gainFocus);
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Re-applies mIndex on every focus change, so the selected slot takes focus or, with no
		// selection, the children redraw.
		refreshUI();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		L.i("event:action:" + event.getAction());
		// Up, down and menu go to the default dispatch on both press and release.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

			return super.dispatchKeyEvent(event);

		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
			// Back and escape return false without reaching the default dispatch, so this view
			// does not consume them.
			return false;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
			// All other presses are consumed. Navigation acts only on release, so one press moves
			// the selection once.
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_UP) {

			int keyCode = event.getKeyCode();
			if (mAdapter == null || mAdapter.getCount() == 0)
				return super.dispatchKeyEvent(event);
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				// Right stops at the last position. Past that point the event falls through to the
				// default dispatch.
				if (mIndex < mAdapter.getCount() - 1) {
					mIndex++;
					refreshUI();
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				L.i("hfocus: on left");
				if (mIndex > 0 && getChildCount() > 0) {
					L.i("hfocus: on left > 0");
					mIndex--;
					refreshUI();
					return true;
				} else {
					// At the first position, left hands focus to the nearest view on the left and
					// clears the selection.
					View view = focusSearch(View.FOCUS_LEFT);
					L.i("hfocus: on left < 0" + view);
					if (view != null) {
						mIndex = -1;
						view.requestFocus();
						return true;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_ENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (mItemListener != null && mIndex >= 0) {
					// The slot is mIndex - mFirstViewIndex, and mIndex is passed as both the
					// position and the id.
					View view = getChildAt(mIndex - mFirstViewIndex);
					mItemListener.onItemClick(null, view, mIndex, mIndex);
					return true;
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				View view = focusSearch(View.FOCUS_UP);
				if (view != null) {
					mIndex = -1;
					view.requestFocus();
					return true;
				}

			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				mIndex = -1;
				View view = focusSearch(View.FOCUS_DOWN);
				if (view != null) {
					mIndex = -1;
					view.requestFocus();
					return true;
				}
			}

		}
		return super.dispatchKeyEvent(event);
	}
}
