package com.evraren.player.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The defaults of the preference store, and the "Default" values kept where the 3.x versions
 * kept their user (the default preferences).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferenceModuleTest {

	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		SharedPreferenceModule.init(mApp);
	}

	@Test
	public void gettersWithoutDefaultAnswerEmptyZeroFalse() {
		SharedPreferenceModule prefs = SharedPreferenceModule.getInstance();
		assertEquals("", prefs.getString("seq_id"));
		assertEquals(0, prefs.getInt("lastCacheCount"));
		assertEquals(0L, prefs.getLong("upperSize"));
		assertFalse(prefs.getBoolean("checkboxAutoDownload"));
		assertEquals(7, prefs.getInt("version", 7));
		prefs.setInt("version", 9);
		assertEquals(9, prefs.getInt("version", 7));
	}

	@Test
	public void defaultStringsAreTheDefaultPreferencesOfThe3xVersions() {
		PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("cipher", "old").commit();
		SharedPreferenceModule prefs = SharedPreferenceModule.getInstance();
		assertEquals("old", prefs.getDefaultString("cipher"));
		assertEquals("", prefs.getString("cipher"));
		prefs.setDefaultString("seqid", "s1");
		assertEquals("s1", PreferenceManager.getDefaultSharedPreferences(mApp).getString("seqid", null));
	}
}
