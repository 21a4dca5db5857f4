package com.evraren.player.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evraren.player.R;
import com.evraren.player.activity.personal.LoginActivity;
import com.evraren.player.entity.FeeVideo;
import com.evraren.player.sns.UserInfoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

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
	public void topUpWithoutLoginGoesToLoginInsteadOfPaying() {
		UserInfoManager.saveLoginState(false);
		Intent charge = new Intent().putExtra("type", 2).putExtra("loginfrom", "2").putExtra("payfrom", "2");
		FoneThirdPayActivity pay = Robolectric.buildActivity(FoneThirdPayActivity.class, charge).setup().get();
		assertTrue(ShadowToast.showedToast(pay.getString(R.string.unlogin_error)));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(pay).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
