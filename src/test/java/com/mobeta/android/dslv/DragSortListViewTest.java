package com.mobeta.android.dslv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evraren.player.R;

/** Dragging a row of the channel panel by its handle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragSortListViewTest {

	private final int[] dropped = { -1, -1 };

	@Test
	public void rowDraggedByItsHandleMovesWithItsCheckMark() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.fragment_online);
		final DragSortListView list = (DragSortListView) activity.findViewById(R.id.more_list);
		list.setVisibility(View.VISIBLE);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.item_more, R.id.title,
				new ArrayList<String>(Arrays.asList("a", "b", "c", "d")));
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setItemChecked(0, true);
		list.setDropListener(new DragSortListView.DropListener() {
			public void drop(int from, int to) {
				dropped[0] = from;
				dropped[1] = to;
				String item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				list.moveCheckState(from, to);
			}
		});
		ShadowLooper.idleMainLooper();

		View first = list.getChildAt(0);
		assertTrue("a checked row shows its check mark", ((CheckBox) first.findViewById(R.id.check)).isChecked());
		// A press on the title is no drag.
		touch(list, first.getWidth() / 2, first.getTop() + first.getHeight() / 2, list.getChildAt(2).getTop() + 5);
		assertEquals(-1, dropped[0]);

		View handle = first.findViewById(R.id.drag_handle);
		int x = handle.getWidth() / 2;
		touch(list, x, first.getTop() + first.getHeight() / 2, list.getChildAt(2).getTop() + first.getHeight() / 2);
		ShadowLooper.idleMainLooper();

		assertArrayEquals(new int[] { 0, 2 }, dropped);
		assertEquals(Arrays.asList("b", "c", "a", "d"), Arrays.asList(adapter.getItem(0), adapter.getItem(1),
				adapter.getItem(2), adapter.getItem(3)));
		assertFalse(list.isItemChecked(0));
		assertTrue(list.isItemChecked(2));
	}

	private static void touch(ListView list, int x, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, toY, 0));
	}
}
