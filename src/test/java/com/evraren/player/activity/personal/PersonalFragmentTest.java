package com.evraren.player.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.local.LocalActivity;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.activity.search.SearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.BackendServer;

/** The Mine tab, opened from the home screen's bottom bar, and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	private static MainTabActivity openMineTab() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.layout_personal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String clickAndGetNext(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getClassName();
	}

	@Test
	public void loggedOutMineTabAsksForLoginAndOpensItsEntries() {
		MainTabActivity main = openMineTab();
		assertEquals("未登录", ((TextView) main.findViewById(R.id.personal_user_name_tv)).getText().toString());
		assertEquals("点击登录", ((TextView) main.findViewById(R.id.personal_control_head_login_tv)).getText().toString());

		main.findViewById(R.id.personal_control_header_rl).performClick();
		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(50977, login.requestCode);

		assertEquals(CacheActivity.class.getName(), clickAndGetNext(main, R.id.personal_cache_rl));
		assertEquals(LocalActivity.class.getName(), clickAndGetNext(main, R.id.personal_local_rl));
		assertEquals(SettingActivity.class.getName(), clickAndGetNext(main, R.id.setting_icon_iv));
		assertEquals(NotificationActivity.class.getName(), clickAndGetNext(main, R.id.notification_icon_iv));
		assertEquals(OnlinePlayActivity.class.getName(), clickAndGetNext(main, R.id.personal_net_play_rl));
		assertEquals(SearchActivity.class.getName(), clickAndGetNext(main, R.id.common_top_search_icon_iv));
		assertEquals(NetCollectionActivity.class.getName(), clickAndGetNext(main, R.id.personal_collection_rl));
	}
}
