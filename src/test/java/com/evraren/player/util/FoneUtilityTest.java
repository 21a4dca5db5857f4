package com.evraren.player.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evraren.player.FoneApplication;
import com.evraren.player.bean.RemoteUserInfo;
import com.evraren.player.login_manager.SnsSdkAccountInfo;
import com.evraren.player.login_manager.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoneApplication.class)
public class FoneUtilityTest {

	@Test
	public void aSavedPlayPositionIsWhereTheSameMediaResumes() {
		assertEquals(0, FoneUtility.getCurrentPlayPos("/mnt/sdcard/a.mp4"));
		assertTrue(FoneUtility.saveCurrentPlayPos("/mnt/sdcard/a.mp4", 61000));
		assertEquals(61000, FoneUtility.getCurrentPlayPos("/mnt/sdcard/a.mp4"));
		assertEquals(0, FoneUtility.getCurrentPlayPos("/mnt/sdcard/b.mp4"));
	}

	@Test
	public void signingOutForgetsTheAccountButKeepsTheNamesOffered() {
		User u = new User();
		u.accountNum = "13800000000";
		u.seqidNum = "sid-1";
		u.type = "100tv";
		SnsSdkAccountInfo.actName = "13800000000";
		SnsSdkAccountInfo.password = "secret";
		FoneUtility.saveUserInfo(u);
		FoneUtility.saveUserInfo(u);
		assertEquals("sid-1", FoneUtility.getSeqid());
		assertEquals("secret", FoneUtility.getPassWord());
		RemoteUserInfo phone = new RemoteUserInfo();
		phone.mSid = "sid-1";
		assertTrue(FoneUtility.isSameSid(phone));
		FoneUtility.clearAll();
		assertEquals("", FoneUtility.getSeqid());
		assertEquals("", FoneUtility.getPassWord());
		assertFalse(FoneUtility.isSameSid(phone));
		assertArrayEquals(new String[] { "13800000000" }, FoneUtility.getLoginNames());
	}

	@Test
	public void theCipherIsMadeOnceOnFirstRunAndKept() {
		// FoneApplication.onCreate has run: first run, so a new cipher was made and stored.
		String cipher = FoneApplication.cipher;
		assertTrue(cipher.length() > 0);
		assertEquals(cipher, FoneUtility.getCipher());
		assertTrue(FoneUtility.AppGetFirstRunFlag(FoneApplication.GetGlobalContext()));
		FoneUtility.AppSetFirstRunFlag(FoneApplication.GetGlobalContext());
		assertFalse(FoneUtility.AppGetFirstRunFlag(FoneApplication.GetGlobalContext()));
	}
}
