package com.evraren.player.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.sns.UserInfoManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.BackendServer;

/** Register, log in and the profile, against the backend stand-in's own accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in on LoginActivity, as a user does. */
	public static void logIn(String userid, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_user_name_et, userid);
		type(login, R.id.login_user_pwd_et, password);
		login.findViewById(R.id.login_logining_bt).performClick();
		waitFor(() -> login.isFinishing());
	}

	@Test
	public void aCatalogUserLogsIn() throws Exception {
		logIn("13800000001", "123456");
		assertTrue(UserInfoManager.isLogin());
	}

	/** Registers on RegistActivity, which closes once the account is made. */
	private static void register(String userid, String password, String nickname) throws Exception {
		final RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.regist_username_et, userid);
		type(regist, R.id.regist_user_pwd_et, password);
		type(regist, R.id.regist_user_nickname_et, nickname);
		regist.findViewById(R.id.regist_bt).performClick();
		waitFor(() -> regist.isFinishing());
	}

	@Test
	public void registeringLogsInAndAWrongPasswordIsRefused() throws Exception {
		register("13900001111", "abc123", "新用户");
		assertTrue(UserInfoManager.isLogin());
		UserInfoManager.saveLoginState(false);

		final LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(wrong, R.id.login_user_name_et, "13900001111");
		type(wrong, R.id.login_user_pwd_et, "abc124");
		wrong.findViewById(R.id.login_logining_bt).performClick();
		waitFor(() -> wrong.findViewById(R.id.login_waitting_ll).getVisibility() == View.GONE);
		assertEquals("帐号密码不匹配", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		assertFalse(UserInfoManager.isLogin());

		UserInfoManager.saveLoginState(true);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("13900001111", ((TextView) info.findViewById(R.id.user_account_tv)).getText().toString());
		// the server's own accounts may change their password
		info.findViewById(R.id.user_password_rl).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_origional_pwd_et).isShown());
	}

	@Test
	public void aChangedNicknameReadsBackAfterANewLogin() throws Exception {
		register("13900003333", "abc123", "旧昵称");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		info.findViewById(R.id.user_name_rl).performClick();
		android.app.Dialog change = ShadowDialog.getLatestDialog();
		((EditText) change.findViewById(R.id.change_name_et)).setText("新昵称");
		change.findViewById(R.id.change_name_sure_id).performClick();
		waitFor(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
		UserInfoManager.saveLoginState(false);
		logIn("13900003333", "abc123");
		assertEquals("新昵称", UserInfoManager.getUserNickName());
	}
}
