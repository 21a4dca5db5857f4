package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evraren.player.R;

/**
 * A ListView whose rows can be dragged to a new place: pressing a row's drag handle (the view named
 * by the layout attribute drag_handle_id; without one, the whole row) lifts a picture of the row
 * that follows the finger; on release the {@link DropListener} is told the row's old and new
 * position and reorders the data. Rows are checkable: a row's first Checkable child shows its
 * checked state.
 */
public class DragSortListView extends ListView {

	/** Told where a dragged row was dropped; positions count adapter rows, not header rows. */
	public interface DropListener {
		void drop(int from, int to);
	}

	private static final float FLOAT_ALPHA = 0.8f;
	/** Within this part of the height from the top or bottom edge, a drag scrolls the list. */
	private static final float SCROLL_ZONE = 0.15f;

	private DropListener mDropListener;
	private int mDragHandleId;

	private Bitmap mFloatBitmap;
	private final Paint mFloatPaint = new Paint();
	private int mFloatTop;
	private int mTouchOffset;
	private int mFromPos = INVALID_POSITION;
	private View mDraggedRow;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		mDragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
		a.recycle();
		mFloatPaint.setAlpha((int) (255 * FLOAT_ALPHA));
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new CheckableAdapter(adapter));
	}

	/**
	 * Moves the checked states of the rows between from and to along with a row moved from from to
	 * to, so each state stays with its row.
	 */
	public void moveCheckState(int from, int to) {
		from += getHeaderViewsCount();
		to += getHeaderViewsCount();
		SparseBooleanArray checked = getCheckedItemPositions();
		if (checked == null || from == to) {
			return;
		}
		int start = Math.min(from, to);
		int end = Math.max(from, to);
		boolean[] states = new boolean[end - start + 1];
		for (int i = start; i <= end; i++) {
			states[i - start] = checked.get(i);
		}
		boolean moved = states[from - start];
		if (from < to) {
			for (int i = start; i < end; i++) {
				setItemChecked(i, states[i - start + 1]);
			}
		} else {
			for (int i = end; i > start; i--) {
				setItemChecked(i, states[i - start - 1]);
			}
		}
		setItemChecked(to, moved);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** Lifts the row under (x, y) if the touch is on its drag handle. */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		int adapterPos = position - getHeaderViewsCount();
		if (position == INVALID_POSITION || adapterPos < 0 || adapterPos >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (mDragHandleId != 0) {
			View handle = row.findViewById(mDragHandleId);
			if (handle == null) {
				return false;
			}
			Rect r = new Rect();
			handle.getDrawingRect(r);
			offsetDescendantRectToMyCoords(handle, r);
			if (!r.contains(x, y)) {
				return false;
			}
		}
		mFloatBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mFloatBitmap));
		mFromPos = position;
		mTouchOffset = y - row.getTop();
		mFloatTop = row.getTop();
		mDraggedRow = row;
		row.setVisibility(View.INVISIBLE);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFromPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mFloatTop = y - mTouchOffset;
			int zone = (int) (getHeight() * SCROLL_ZONE);
			if (y < zone) {
				smoothScrollBy(-(zone - y) / 2, 0);
			} else if (y > getHeight() - zone) {
				smoothScrollBy((y - (getHeight() - zone)) / 2, 0);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int to = dropPosition(mFloatTop + mFloatBitmap.getHeight() / 2);
			int from = mFromPos - getHeaderViewsCount();
			endDrag();
			mDropListener.drop(from, to - getHeaderViewsCount());
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	/** The list position a row dropped with its middle at y takes, kept within the adapter's rows. */
	private int dropPosition(int y) {
		int first = getHeaderViewsCount();
		int last = getCount() - getFooterViewsCount() - 1;
		int position = pointToPosition(getWidth() / 2, Math.max(0, Math.min(getHeight() - 1, y)));
		if (position == INVALID_POSITION) {
			position = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		return Math.max(first, Math.min(last, position));
	}

	private void endDrag() {
		mFromPos = INVALID_POSITION;
		if (mDraggedRow != null) {
			mDraggedRow.setVisibility(View.VISIBLE);
			mDraggedRow = null;
		}
		mFloatBitmap = null;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mFromPos != INVALID_POSITION) {
			View row = getChildAt(mFromPos - getFirstVisiblePosition());
			if (row != mDraggedRow) {
				if (mDraggedRow != null) {
					mDraggedRow.setVisibility(View.VISIBLE);
				}
				mDraggedRow = row;
				if (row != null) {
					row.setVisibility(View.INVISIBLE);
				}
			}
		}
		super.dispatchDraw(canvas);
		if (mFloatBitmap != null) {
			canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
		}
	}

	/** Hands each row to the list inside a frame that shows the list's checked state. */
	private static class CheckableAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		CheckableAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckableFrame frame = (CheckableFrame) convertView;
			View child = mAdapter.getView(position, frame == null ? null : frame.getChildAt(0), parent);
			if (frame == null) {
				frame = new CheckableFrame(parent.getContext());
			}
			if (frame.getChildAt(0) != child) {
				frame.removeAllViews();
				frame.addView(child);
			}
			return frame;
		}
	}

	private static class CheckableFrame extends FrameLayout implements Checkable {
		private boolean mChecked;

		CheckableFrame(Context context) {
			super(context);
		}

		private Checkable findCheckable(View view) {
			if (view instanceof Checkable && view != this) {
				return (Checkable) view;
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					Checkable c = findCheckable(group.getChildAt(i));
					if (c != null) {
						return c;
					}
				}
			}
			return null;
		}

		@Override
		public void setChecked(boolean checked) {
			mChecked = checked;
			Checkable c = findCheckable(getChildAt(0));
			if (c != null) {
				c.setChecked(checked);
			}
		}

		@Override
		public boolean isChecked() {
			return mChecked;
		}

		@Override
		public void toggle() {
			setChecked(!mChecked);
		}
	}
}
