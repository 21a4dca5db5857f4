package cn.drarorix.core.lib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenOffTest {

	/** Without admin rights it asks for them first, and locks once the user grants them. */
	@Test
	public void asksForDeviceAdminThenLocks() {
		ScreenOff activity = Robolectric.buildActivity(ScreenOff.class).create().get();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		assertEquals(AdminReceiver.class.getName(), admin.getClassName());
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(keyguard.isKeyguardLocked());

		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		assertTrue(keyguard.isKeyguardLocked());
		assertTrue(activity.isFinishing());
	}

	/** A refusal just closes it, unlocked. */
	@Test
	public void refusedAdminLeavesPhoneUnlocked() {
		ScreenOff activity = Robolectric.buildActivity(ScreenOff.class).create().get();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		assertFalse(keyguard.isKeyguardLocked());
		assertTrue(activity.isFinishing());
	}
}
