package com.evraren.player.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.main.MainTabActivity;
import com.evraren.player.entity.OfflineCache;
import com.evraren.player.storage.StorageModule;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** A favourite added while offline reaches the account when the Mine tab opens, and is then synced. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteSyncTest {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.ensureRunning("stubs/server/catalog.txt");
	}

	@Test
	public void pendingFavouriteIsUploadedAndMarkedSynced() throws Exception {
		final RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		((EditText) regist.findViewById(R.id.regist_username_et)).setText("13900002222");
		((EditText) regist.findViewById(R.id.regist_user_pwd_et)).setText("abc123");
		((EditText) regist.findViewById(R.id.regist_user_nickname_et)).setText("同步者");
		regist.findViewById(R.id.regist_bt).performClick();
		AccountTest.waitFor(() -> regist.isFinishing());

		OfflineCache favourite = new OfflineCache();
		favourite.setCacheName("长河人家");
		favourite.setCacheVideoId(2001);
		favourite.setCacheSynchronzieType(1);
		StorageModule.getInstance().addFavourite(favourite);
		assertEquals(1, StorageModule.getInstance().getFavouriteList(3).size());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.layout_personal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AccountTest.waitFor(() -> StorageModule.getInstance().getFavouriteList(3).isEmpty());
		assertEquals("1个", ((TextView) main.findViewById(R.id.collection_count_tv)).getText().toString());
	}
}
