package com.evraren.player.widget.xlistview;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;

/** The load-more rules the paged lists rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XListViewTest {

	private int loads;

	private XListView list() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setPullLoadEnable(false);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
			}

			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		activity.setContentView(list);
		return list;
	}

	private static View footer(XListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void nextPageLoadsOnceUntilTheListStopsLoading() {
		XListView list = list();
		View footer = footer(list);
		footer.performClick();
		assertEquals("no next page yet", 0, loads);

		list.setPullLoadEnable(true);
		footer.performClick();
		footer.performClick();
		assertEquals("a second tap while loading asks for no other page", 1, loads);

		list.stopLoadMore();
		list.setEnableDragLoadMore(false);
		footer.performClick();
		assertEquals("blocked while the caller fetches", 1, loads);

		list.setEnableDragLoadMore(true);
		footer.performClick();
		assertEquals(2, loads);
	}
}
