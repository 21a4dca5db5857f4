package com.evraren.player.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.personal.AccountTest;
import com.evraren.player.activity.personal.LoginActivity;
import com.evraren.player.client.PackageDetailRst;
import com.evraren.player.entity.FeeVideo;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.view.WaitingDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import server.BackendServer;

/** The pay screens: buying needs a login, and every purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	private static Intent buyIntent() {
		FeeVideo fv = new FeeVideo("", "2001", "长河人家", 500, "http://v.media.example/vi/player/buyvideo?vid=2001",
				"", "48", "", "");
		return new Intent().putExtra("video", fv);
	}

	@Test
	public void buyingOneVideoNeedsALogin() {
		UserInfoManager.saveLoginState(false);
		BuySingleActivity buy = Robolectric.buildActivity(BuySingleActivity.class, buyIntent()).setup().get();
		buy.findViewById(R.id.buy_now).performClick();
		ShadowActivity.IntentForResult login = shadowOf(buy).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(50977, login.requestCode);
		assertFalse(UserInfoManager.isLogin());
		assertFalse(buy.isFinishing());
	}

	@Test
	public void feeProgrammeIsSoldAsItsPackagesAndAloneAndTheGiveMorePackageListsItsVideos() throws Exception {
		FeeVideo fv = new FeeVideo("[host]/player/xyzplay?videoid=1004&ccid=1004&clid=1&cid=100401&dfnt=1", "1004",
				"无声之城", 500, "[host]/player/buyvideo?vid=1004", "", "48", "", "");
		BuySingleActivity buy = Robolectric.buildActivity(BuySingleActivity.class, new Intent().putExtra("video", fv))
				.setup().get();
		ListView sold = (ListView) buy.findViewById(R.id.recommend_list);
		AccountTest.waitFor(() -> sold.getAdapter() != null);
		assertEquals(3, sold.getAdapter().getCount());
		sold.performItemClick(null, 1, 2);
		BuySingleGiveMoreActivity more = Robolectric.buildActivity(BuySingleGiveMoreActivity.class,
				shadowOf(buy).getNextStartedActivity()).setup().get();
		ListView given = (ListView) more.findViewById(R.id.give_more_list);
		AccountTest.waitFor(() -> given.getAdapter() != null);
		assertEquals("无声之城", ((TextView) more.findViewById(R.id.buy_single_video_name_text)).getText().toString());
		assertEquals("500 V-coins", ((TextView) more.findViewById(R.id.buy_single_video_price_vb)).getText().toString());
		assertEquals("星河远征", ((PackageDetailRst.Cnt) given.getItemAtPosition(0)).name);
	}

	@Test
	public void buyingSignedInEndsUnpaidWithItsMessageAndNoDialogLeft() throws Exception {
		AccountTest.logIn("13800000001", "123456");
		FeeVideo fv = new FeeVideo("[host]/player/xyzplay?videoid=1004&ccid=1004&clid=1&cid=100401&dfnt=1", "1004",
				"无声之城", 500, "[host]/player/buyvideo?vid=1004", "", "48", "", "");
		BuySingleActivity buy = Robolectric.buildActivity(BuySingleActivity.class, new Intent().putExtra("video", fv))
				.setup().get();
		AccountTest.waitFor(() -> ((ListView) buy.findViewById(R.id.recommend_list)).getAdapter() != null);
		buy.findViewById(R.id.buy_now).performClick();
		AccountTest.waitFor(() -> ShadowToast.showedToast(buy.getString(R.string.pay_faild)));
		assertFalse(((WaitingDialog) ReflectionHelpers.getField(buy, "dialog")).isShowing());
		assertFalse(UserInfoManager.isVip());
	}

	@Test
	public void topUpWithoutLoginGoesToLoginInsteadOfPaying() {
		UserInfoManager.saveLoginState(false);
		Intent charge = new Intent().putExtra("type", 2).putExtra("loginfrom", "2").putExtra("payfrom", "2");
		FoneThirdPayActivity pay = Robolectric.buildActivity(FoneThirdPayActivity.class, charge).setup().get();
		assertTrue(ShadowToast.showedToast(pay.getString(R.string.unlogin_error)));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(pay).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
