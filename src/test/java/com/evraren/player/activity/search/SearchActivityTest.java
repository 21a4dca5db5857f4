package com.evraren.player.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.EditText;

import com.evraren.player.R;
import com.evraren.player.client.SearchRst;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import server.BackendServer;

/** Search: hot words from the backend stand-in, a search from one, the history, and voice input. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	@Test
	public void hotWordOpensItsResults() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final GridView hot = (GridView) search.findViewById(R.id.gv_search_recommond);
		waitFor(() -> hot.getAdapter().getCount() == 3);
		hot.performItemClick(null, 0, 0);
		Intent results = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("长河人家", results.getStringExtra("KeyWord"));

		SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		assertEquals("长河人家", ((EditText) page.findViewById(R.id.et_search_content)).getText().toString());
		waitFor(() -> page.findViewById(R.id.rl_loading_view).getVisibility() == View.GONE);
	}

	@Test
	public void deletingOneHistoryWordKeepsTheOthersApart() {
		RuntimeEnvironment.getApplication().getSharedPreferences("search", 0).edit()
				.putString("historyword", "海;;夜;;长河").commit();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.et_search_content).performClick();
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv);
		assertEquals(3, rows.getAdapter().getCount());
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv).performClick();
		assertEquals("海;;夜", search.getSharedPreferences("search", 0).getString("historyword", null));
	}

	@Test
	public void keywordWithUrlSafeBase64IsFoundOnceUnderVideosAndUnderAll() throws Exception {
		SearchResultActivity page = Robolectric.buildActivity(SearchResultActivity.class,
				new Intent().putExtra("KeyWord", "城")).setup().get();
		Object results = ReflectionHelpers.getField(page, "mSearchResultViewPagerAdapter");
		List<SearchRst.Cnt> videos = ReflectionHelpers.getField(results, "mVideoList");
		List<SearchRst.Cnt> all = ReflectionHelpers.getField(results, "mAllList");
		waitFor(() -> !videos.isEmpty());
		assertEquals("[无声之城, 城市纪行]", videos.stream().map(c -> c.name).collect(Collectors.toList()).toString());
		assertEquals("[无声之城, 城市纪行]", all.stream().map(c -> c.name).collect(Collectors.toList()).toString());
	}

	@Test
	public void voiceInputSaysNoRecognizerIsThere() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.iv_search_voice).performClick();
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice.isShowing());
		voice.dismiss();
		assertEquals("", ((EditText) search.findViewById(R.id.et_search_content)).getText().toString());
	}
}
