package com.evraren.player.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.client.VgdetailRst;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.play.adapter.FonePlayerAdapter;
import com.evraren.player.widget.xlistview.XListView;

/**
 * The Online tab: its channel tabs come from the backend stand-in, and each page it opens (a tab of
 * the pager, a row of the channel panel, the hot icon) fills its list from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePagesTest {

	@BeforeClass
	public static void backend() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	interface Condition {
		boolean holds();
	}

	static void waitFor(String what, Condition condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out: " + what);
	}

	static Activity home() throws InterruptedException {
		final Activity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitFor("channel tabs", new Condition() {
			public boolean holds() {
				return ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount() > 2;
			}
		});
		return home;
	}

	static List<String> tabTitles(Activity home) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			titles.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	/** Rows of the first list in view that come from its adapter, not its header or footer. */
	static int items(View view) {
		XListView list = find(view, XListView.class);
		if (list == null || list.getAdapter() == null) {
			return 0;
		}
		ListAdapter adapter = list.getAdapter();
		return adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Activity open(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	/** The home screen's tab of that title, once its list shows programmes. */
	static View tabPage(Activity home, String title) throws InterruptedException {
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		pager.setCurrentItem(tabTitles(home).indexOf(title));
		final View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
		waitFor(title, new Condition() {
			public boolean holds() {
				return items(page) > 0;
			}
		});
		return page;
	}

	@Test
	public void channelTabsComeFromTheBackend() throws Exception {
		List<String> titles = tabTitles(home());
		// The pinned hot-spot and recommended-software tabs frame the backend's channels.
		assertEquals("全网热点", titles.get(0));
		assertEquals("软件推荐", titles.get(titles.size() - 1));
		assertTrue(titles.toString(), titles.containsAll(Arrays.asList("电影", "电视剧", "综艺", "会员")));
	}

	@Test
	public void eachChannelTabShowsItsProgrammes() throws Exception {
		Activity home = home();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int page = i;
			pager.setCurrentItem(page);
			waitFor("items of tab " + page, new Condition() {
				public boolean holds() {
					android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) pager.getAdapter()
							.instantiateItem(pager, page);
					return f.getView() != null && items(f.getView()) > 0;
				}
			});
		}
	}

	@Test
	public void aTapOnAProgrammeOpensThePlayerOnItsDetail() throws Exception {
		Activity home = home();
		View page = tabPage(home, "电影");
		XListView list = find(page, XListView.class);
		int row = list.getHeaderViewsCount();
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		final FonePlayerActivity player = (FonePlayerActivity) open(home);
		waitFor("detail", new Condition() {
			public boolean holds() {
				VgdetailRst detail = ((FonePlayerAdapter) ReflectionHelpers.getField(player, "playerAdapter")).getVideoDetail();
				return detail != null && "山间来信".equals(detail.name);
			}
		});
		assertEquals("山间来信", ((TextView) player.findViewById(R.id.player_title)).getText().toString());
	}

	@Test
	public void moreOnALeaderboardRowListsTheChannelsRankedProgrammesUnderItsTitle() throws Exception {
		Activity home = home();
		View page = tabPage(home, "排行榜");
		XListView rows = find(page, XListView.class);
		View films = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("电影", ((TextView) films.findViewById(R.leaderboard.column_item_title_name)).getText().toString());
		films.findViewById(R.leaderboard.column_item_title_more).performClick();
		final Activity board = open(home);
		waitFor("ranked films", new Condition() {
			public boolean holds() {
				return items(board.getWindow().getDecorView()) > 0;
			}
		});
		assertEquals("电影排行榜", ((TextView) board.findViewById(R.id.common_left_title_tv)).getText().toString());
		XListView ranked = find(board.getWindow().getDecorView(), XListView.class);
		View first = ranked.getAdapter().getView(ranked.getHeaderViewsCount(), null, ranked);
		assertEquals("无声之城", ((TextView) first.findViewById(R.leaderboard.name)).getText().toString());
	}

	@Test
	public void aLeaderboardRowReusedForAShorterChannelKeepsNoneOfTheLongerOnesProgrammes() throws Exception {
		XListView rows = find(tabPage(home(), "排行榜"), XListView.class);
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("电影", ((TextView) row.findViewById(R.leaderboard.column_item_title_name)).getText().toString());
		row = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, row, rows);
		assertEquals("电视剧", ((TextView) row.findViewById(R.leaderboard.column_item_title_name)).getText().toString());
		View fourth = row.findViewById(R.leaderboard.column_item_fourth);
		assertEquals("", ((TextView) fourth.findViewById(R.leaderboard.name)).getText().toString());
	}

	@Test
	public void eachRowOfTheChannelPanelOpensItsPage() throws Exception {
		Activity home = home();
		((android.widget.CheckBox) home.findViewById(R.id.moreCheckBox)).setChecked(true);
		ListView panel = (ListView) home.findViewById(R.id.more_list);
		shadowOf(Looper.getMainLooper()).idle();
		List<String> opened = new ArrayList<String>();
		for (int row = 0; row < panel.getAdapter().getCount(); row++) {
			panel.getAdapter().getView(row, null, panel).findViewById(R.id.layout).performClick();
			final Activity page = open(home);
			opened.add(page.getClass().getSimpleName());
			waitFor("items of " + page.getClass().getSimpleName(), new Condition() {
				public boolean holds() {
					return items(page.getWindow().getDecorView()) > 0;
				}
			});
			assertListShows(page);
			// under its title (GridModeActivity takes it from the reply's desc)
			assertTrue(opened.toString(), ((TextView) page.findViewById(R.id.common_left_title_tv)).getText().length() > 0);
		}
		assertTrue(opened.toString(), opened.containsAll(Arrays.asList("HotActivity", "CommonActivity", "GridModeActivity", "VipActivity")));
	}

	/** The home screen's page fragment now in view. */
	static android.support.v4.app.Fragment shownPage(Activity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		return (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
	}

	@Test
	public void aGridTabDetachedAndAttachedAgainStillListsItsProgrammes() throws Exception {
		Activity home = home();
		tabPage(home, "电视剧");
		android.support.v4.app.Fragment page = shownPage(home);
		page.getFragmentManager().beginTransaction().detach(page).commit();
		page.getFragmentManager().executePendingTransactions();
		page.getFragmentManager().beginTransaction().attach(page).commit();
		page.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(items(page.getView()) > 0);
	}

	@Test
	public void aCommonTabDetachedAndAttachedAgainShowsItsPosterAgain() throws Exception {
		Activity home = home();
		tabPage(home, "电影");
		final android.support.v4.app.Fragment page = shownPage(home);
		int headers = find(page.getView(), XListView.class).getHeaderViewsCount();
		page.getFragmentManager().beginTransaction().detach(page).commit();
		page.getFragmentManager().executePendingTransactions();
		page.getFragmentManager().beginTransaction().attach(page).commit();
		page.getFragmentManager().executePendingTransactions();
		waitFor("items again", new Condition() {
			public boolean holds() {
				return items(page.getView()) > 0;
			}
		});
		assertEquals(headers, find(page.getView(), XListView.class).getHeaderViewsCount());
		assertEquals(View.VISIBLE, find(page.getView(), com.evraren.player.view.PostersView.class).getVisibility());
		final XListView list = find(page.getView(), XListView.class);
		ReflectionHelpers.callInstanceMethod(list, "startRefresh");
		waitFor("refresh done", () -> !(Boolean) ReflectionHelpers.getField(list, "mPullRefreshing"));
	}

	@Test
	public void aGridPageWithAStaleCacheShowsTheFreshItemsInPlaceOfTheCachedOnes() throws Exception {
		Activity home = home();
		((android.widget.CheckBox) home.findViewById(R.id.moreCheckBox)).setChecked(true);
		ListView panel = (ListView) home.findViewById(R.id.more_list);
		shadowOf(Looper.getMainLooper()).idle();
		Intent grid = null;
		for (int row = 0; grid == null && row < panel.getAdapter().getCount(); row++) {
			panel.getAdapter().getView(row, null, panel).findViewById(R.id.layout).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			if (next.getComponent().getClassName().endsWith(".GridModeActivity")) {
				grid = next;
			}
		}
		final Activity first = Robolectric.buildActivity(com.evraren.player.online.activity.GridModeActivity.class, grid).setup().get();
		waitFor("grid items", new Condition() {
			public boolean holds() {
				return items(first.getWindow().getDecorView()) > 0;
			}
		});
		final int fresh = items(first.getWindow().getDecorView());
		final com.evraren.player.util.SharedPreferenceOnline cache = new com.evraren.player.util.SharedPreferenceOnline(first, grid.getStringExtra("id"));
		cache.setTime(System.currentTimeMillis() - 20 * 60 * 1000);
		final long stale = cache.getTime();
		final Activity again = Robolectric.buildActivity(com.evraren.player.online.activity.GridModeActivity.class, grid).setup().get();
		waitFor("the fresh reply", new Condition() {
			public boolean holds() {
				return cache.getTime() > stale || items(again.getWindow().getDecorView()) > fresh;
			}
		});
		assertEquals(fresh, items(again.getWindow().getDecorView()));
		assertTrue(cache.getTime() > stale);
	}

	@Test
	public void aFilterPickedOfflineLeavesTheGridTabsListShown() throws Exception {
		Activity home = home();
		tabPage(home, "电视剧");
		android.support.v4.app.Fragment page = shownPage(home);
		shadowOf((android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Object search = ReflectionHelpers.getField(page, "filmSearch");
		((com.evraren.player.view.FilmSetSearch.OnSearcherListener) ReflectionHelpers.getField(search, "onSearcherListener"))
				.onClick("全部", "全部", "全部", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, find(page.getView(), XListView.class).getVisibility());
	}

	@Test
	public void hotIconOpensWhatEveryoneWatches() throws Exception {
		Activity home = home();
		home.findViewById(R.id.common_top_hot_icon_iv).performClick();
		final Activity page = open(home);
		assertTrue(page instanceof com.evraren.player.online.activity.EveryoneWatchActivity);
		waitFor("everyone watches", new Condition() {
			public boolean holds() {
				return items(page.getWindow().getDecorView()) > 0;
			}
		});
		assertListShows(page);
	}

	/** The list has room below the page's title bar. */
	static void assertListShows(Activity page) {
		View decor = page.getWindow().getDecorView();
		assertTrue(page.getClass().getSimpleName() + " title " + decor.findViewById(R.id.common_title_rl).getHeight(),
				find(decor, XListView.class).getHeight() > 0);
	}

	@Test
	public void backOffersToLeaveAndCancelStays() throws Exception {
		Activity home = home();
		home.onBackPressed();
		android.app.Dialog exit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("是否要退出应用?", ((TextView) exit.findViewById(R.id.update_content_tv)).getText().toString());
		exit.findViewById(R.id.update_cancel_id).performClick();
		assertTrue(!exit.isShowing() && !home.isFinishing());
	}
}
