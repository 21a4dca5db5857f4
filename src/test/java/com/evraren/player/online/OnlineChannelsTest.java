package com.evraren.player.online;

import static com.evraren.player.online.OnlinePagesTest.home;
import static com.evraren.player.online.OnlinePagesTest.tabTitles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evraren.player.R;
import com.evraren.player.sns.UserInfoManager;

/** The channel order set in the channel panel, and whose order wins at the next start. */
@RunWith(RobolectricTestRunner.class)
public class OnlineChannelsTest {

	private static final List<String> SERVER_ORDER = Arrays.asList("全网热点", "电影", "电视剧", "综艺", "会员", "直播", "专栏", "排行榜", "节目单", "短片", "软件推荐");
	private static final List<String> MOVED = Arrays.asList("全网热点", "电视剧", "综艺", "电影", "会员", "直播", "专栏", "排行榜", "节目单", "短片", "软件推荐");

	@BeforeClass
	public static void backend() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	/** Lets the home screen take in the backend's channel reply. */
	private static Activity settled() throws InterruptedException {
		Activity home = home();
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return home;
	}

	@Test
	public void guestKeepsTheOrderSetInThePanelAndAUserGetsTheServersOrder() throws Exception {
		Activity home = settled();
		CheckBox more = (CheckBox) home.findViewById(R.id.moreCheckBox);
		more.setChecked(true);
		ListView panel = (ListView) home.findViewById(R.id.more_list);
		shadowOf(Looper.getMainLooper()).idle();
		// Drags 电影 (row 1) by its handle down to 综艺's place (row 3); closing the panel saves it.
		View row = panel.getChildAt(1);
		int x = row.findViewById(R.id.drag_handle).getWidth() / 2;
		drag(panel, x, row.getTop() + row.getHeight() / 2, panel.getChildAt(3).getTop() + row.getHeight() / 2);
		more.setChecked(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MOVED, tabTitles(home));

		assertEquals("a guest's next start keeps the order", MOVED, tabTitles(settled()));

		UserInfoManager.saveLoginState(true);
		assertEquals("a signed-in user gets the order the server keeps", SERVER_ORDER, tabTitles(settled()));
	}

	private static void drag(ListView list, int x, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
	}
}
