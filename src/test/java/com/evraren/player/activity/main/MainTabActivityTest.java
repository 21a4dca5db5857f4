package com.evraren.player.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.personal.AccountTest;
import com.evraren.player.activity.personal.PlayRecordFragment;
import com.evraren.player.constant.FoneConstant;
import com.evraren.player.storage.StorageModule;
import com.evraren.player.view.SmartUpdateDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	@Test
	public void splashOpensTheHomeScreenAfterThreeSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void announcedUpdateShowsItsDialogAndDownloadsAndTheSmartUpdateFetchesTheMarket() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		AccountTest.waitFor(() -> FoneConstant.loginRst != null);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		AccountTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("2.0 版：节目单与搜索更快。", ((TextView) update.findViewById(R.id.update_content_tv)).getText().toString());
		update.findViewById(R.id.update_sure_id).performClick();
		String apk = FoneConstant.loginRst.softupdate.updateurl;
		AccountTest.waitFor(() -> StorageModule.getInstance().getDownload(apk) != null
				&& StorageModule.getInstance().getDownload(apk).getDownloadStateType() == 4);

		// the update SDK's market APK comes down, and its signature check refuses it
		SmartUpdateDialog smart = Robolectric.buildActivity(SmartUpdateDialog.class,
				new Intent().putExtra(SmartUpdateDialog.LOGIN_RST, FoneConstant.loginRst)).setup().get();
		smart.findViewById(R.id.update_smart).performClick();
		AccountTest.waitFor(() -> ShadowToast.showedToast("版本或签名无效，请重新下载"));
	}

	@Test
	public void quickPlayOverlayOpensOverTheOnlineTabAndBackClosesIt() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals("OnlineFragment", main.getSupportFragmentManager().findFragmentById(R.id.frame_content)
				.getClass().getSimpleName());

		main.findViewById(R.id.main_quick_play_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.frame_content_quick).getVisibility());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content_quick) instanceof PlayRecordFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_records).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_login_tip).getVisibility());

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.frame_content_quick).getVisibility());
		assertEquals("OnlineFragment", main.getSupportFragmentManager().findFragmentById(R.id.frame_content)
				.getClass().getSimpleName());
	}

	@Test
	public void onlineTabShowsItsChannelTabsAgainAfterMineAndQuickPlay() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment firstPage = main.getSupportFragmentManager().findFragmentById(R.id.pager);

		main.findViewById(R.id.layout_personal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.main_quick_play_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.layout_online).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The pages of the Online tab that was left went with it.
		assertFalse(firstPage.isAdded());
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(pager.getAdapter().getCount(), tabs.getChildCount());
		assertEquals("全网热点", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertTrue(pager.getChildCount() > 0);
	}
}
