package com.evraren.player.activity.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.entity.NotificationBean;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.play.FonePlayerActivity;
import com.evraren.player.storage.OfflineCacheFolderDataBaseAdapter;
import com.evraren.player.storage.StorageModule;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.BackendServer;

/** Screens the Mine tab opens: each started as the program starts it, then one action. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	@Test
	public void settingOpensFeedbackAndAboutWhichShowsItsPage() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_feedback_rl).performClick();
		assertEquals(FeedBackActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.setting_about_rl).performClick();
		Intent about = shadowOf(setting).getNextStartedActivity();

		HelpAndAboutActivity page = Robolectric.buildActivity(HelpAndAboutActivity.class, about).setup().get();
		WebView web = (WebView) page.findViewById(R.id.personal_wv);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void feedbackIsNotSentWithoutText() {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals(feedback.getString(R.string.feedback_err), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, feedback.findViewById(R.id.feedback_waitting_ll).getVisibility());
	}

	@Test
	public void onlinePlayPlaysALocalAddressDirectlyAndAnHttpOneAsTheServerResolvesIt() throws Exception {
		OnlinePlayActivity online = Robolectric.buildActivity(OnlinePlayActivity.class).setup().get();
		((EditText) online.findViewById(R.id.et_online_play_website)).setText("/sdcard/movie.mp4");
		online.findViewById(R.id.btn_online_play).performClick();
		Intent play = shadowOf(online).getNextStartedActivity();
		assertEquals(FonePlayerActivity.class.getName(), play.getComponent().getClassName());
		assertArrayEquals(new String[] { "/sdcard/movie.mp4" }, play.getStringArrayExtra("urls"));

		String video = "http://v.media.example/vi/media/100101_1_0.mp4";
		((EditText) online.findViewById(R.id.et_online_play_website)).setText(video);
		online.findViewById(R.id.btn_online_play).performClick();
		AccountTest.waitFor(() -> shadowOf(online).peekNextStartedActivity() != null);
		assertArrayEquals(new String[] { video }, shadowOf(online).getNextStartedActivity().getStringArrayExtra("urls"));
	}

	@Test
	public void cacheScreensDeleteButtonReadsDeleteWithTheCountSelected() throws Exception {
		OfflineCache film = new OfflineCache();
		film.setCacheContentType(1);
		film.setCacheCCID(7);
		film.setCacheName("影片");
		OfflineCacheFolderDataBaseAdapter.getInstance().addOfflineCacheFolder(Arrays.asList(film));
		CacheActivity cache = Robolectric.buildActivity(CacheActivity.class).setup().get();
		ListView folders = (ListView) cache.findViewById(R.id.cache_lv);
		AccountTest.waitFor(() -> ((HeaderViewListAdapter) folders.getAdapter()).getWrappedAdapter().getCount() == 1);
		cache.findViewById(R.id.common_title_right_bt).performClick();
		TextView delete = (TextView) cache.findViewById(R.id.cache_delete_bt);
		assertEquals("Delete", delete.getText().toString());
		cache.findViewById(R.id.cache_select_all_bt).performClick();
		assertEquals("Delete(1)", delete.getText().toString());
	}

	@Test
	public void emptyFavouritesShowTheirEmptyStateAndLeave() {
		ActivityController<NetCollectionActivity> favourites = Robolectric.buildActivity(NetCollectionActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.collection_no_data_rl).getVisibility());
		favourites.pause().stop().destroy();
	}

	@Test
	public void storedFavouritesShowWithoutNetworkWhenLoggedOut() {
		OfflineCache favourite = new OfflineCache();
		favourite.setCacheName("长河人家");
		favourite.setCacheVideoId(2001);
		StorageModule.getInstance().addFavourite(favourite);
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(net).setActiveNetworkInfo(null);
		NetCollectionActivity favourites = Robolectric.buildActivity(NetCollectionActivity.class).setup().get();
		ListView list = (ListView) favourites.findViewById(R.id.collection_lv);
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void notificationsShowTwoTabsAndNoRecordsShowsTheTip() throws Exception {
		NotificationActivity notes = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		assertEquals(View.VISIBLE, notes.findViewById(R.id.tabs_rl).getVisibility());

		RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		AccountTest.waitFor(() -> records.findViewById(R.id.un_record_rl).getVisibility() == View.VISIBLE);
	}

	@Test
	public void deleteOnTheMessagePageShowsTheDeleteBar() {
		RuntimeEnvironment.getApplication().getSharedPreferences("notificationService", 0).edit()
				.putInt("notification_showType", 1).commit();
		NotificationBean message = new NotificationBean();
		message.setNotificationType(1);
		message.setNotificationName("消息");
		StorageModule.getInstance().addNotification(message);
		NotificationActivity notes = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		notes.findViewById(R.id.common_title_right_bt).performClick();
		assertEquals(View.VISIBLE, notes.findViewById(R.id.notify_delete_ll).getVisibility());
	}
}
