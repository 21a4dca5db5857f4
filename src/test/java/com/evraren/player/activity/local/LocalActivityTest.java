package com.evraren.player.activity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore.Video.Media;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evraren.player.R;
import com.evraren.player.activity.personal.AccountTest;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Local videos: its four pages, the scan of the device's videos, and the private library's 4-digit password. */
@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

	/**
	 * Each test gets a new EventBus: the default one outlives a test in this JVM, and a delivery to
	 * the main thread still queued when a test ends would keep it from delivering to the next.
	 * The device's storage is mounted, as a phone's is (Robolectric's reports it removed).
	 */
	@Before
	public void newEventBusAndMountedStorage() {
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static LocalActivity openPrivatePage() {
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
		ViewPager pager = (ViewPager) local.findViewById(R.id.vp_local_video_file);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(LocalActivity.PAGE_PRIVATE_MEDIAS);
		shadowOf(Looper.getMainLooper()).idle();
		return local;
	}

	private static void keys(LocalActivity local, int... ids) {
		local.findViewById(R.id.ll_password).performClick();
		for (int id : ids) {
			local.findViewById(id).performClick();
		}
	}

	private static String desc(LocalActivity local) {
		return ((TextView) local.findViewById(R.id.tv_private_password_desc)).getText().toString();
	}

	/** The device's video store: the files in the camera folder, where no size minimum applies. */
	public static class CameraVideos extends ContentProvider {
		static final File DIR = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] { Media.DATA, Media.TITLE, Media.DISPLAY_NAME, Media.SIZE,
					Media.ALBUM, Media.ARTIST, Media.DATE_MODIFIED, Media.DURATION });
			for (File file : DIR.listFiles()) {
				rows.addRow(new Object[] { file.getPath(), file.getName(), file.getName(), 1024, null, null, 1, 5000 });
			}
			return rows;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static View page(LocalActivity local, int page) {
		ViewPager pager = (ViewPager) local.findViewById(R.id.vp_local_video_file);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, page)).getView();
	}

	/** The Local screen after "more videos" scanned two camera videos. */
	private static LocalActivity scanTwoVideos() throws Exception {
		CameraVideos.DIR.mkdirs();
		new File(CameraVideos.DIR, "alps.mp4").createNewFile();
		new File(CameraVideos.DIR, "beach.mp4").createNewFile();
		Robolectric.setupContentProvider(CameraVideos.class, "media");
		LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
		View names = page(local, LocalActivity.PAGE_MEDIA_NAME);
		names.findViewById(R.id.btn_local_more_video).performClick();
		// the scan runs on its own thread
		AccountTest.waitFor(() -> ((ListView) names.findViewById(R.id.lv_local_videos)).getChildCount() == 2);
		return local;
	}

	/** Taps the option of a row, then an entry of its menu. */
	private static void option(ListView list, int row, int entry) {
		list.getChildAt(row).findViewById(R.id.iv_local_option).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	@Test
	public void scanListsTheVideosUnderTitledTabsAndLeaksNoCursor() throws Exception {
		final List<Object> leaks = new ArrayList<Object>();
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyListener(Runnable::run, leaks::add).build());
		LocalActivity local = scanTwoVideos();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) local.findViewById(R.id.local_tabs)).getChildAt(0);
		assertEquals("Name", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Folders", ((TextView) tabs.getChildAt(3)).getText().toString());
		assertEquals(2, ((ListView) page(local, LocalActivity.PAGE_MEDIA_NAME).findViewById(R.id.lv_local_videos)).getChildCount());
		for (int i = 0; i < 5; i++) {
			System.gc();
			System.runFinalization();
		}
		assertEquals(leaks.toString(), 0, leaks.size());
	}

	@Test
	public void videoGoesIntoThePrivateLibraryAndBackOutThenIsDeleted() throws Exception {
		LocalActivity local = scanTwoVideos();
		ListView videos = (ListView) page(local, LocalActivity.PAGE_MEDIA_NAME).findViewById(R.id.lv_local_videos);
		option(videos, 0, R.id.rl_enctry);
		idle();
		keys(local, R.id.num_one, R.id.num_two, R.id.num_three, R.id.num_four);
		local.findViewById(R.id.tv_local_save).performClick();
		idle();
		ListView hidden = (ListView) local.findViewById(R.id.lv_local_password_videos);
		assertEquals("该视频已经放入私人库", ShadowToast.getTextOfLatestToast());
		assertEquals(1, hidden.getChildCount());
		assertEquals(1, videos.getAdapter().getCount());

		option(hidden, 0, R.id.rl_enctry);
		idle();
		assertEquals("该视频已经移除私人库", ShadowToast.getTextOfLatestToast());
		assertEquals(2, videos.getAdapter().getCount());

		((ViewPager) local.findViewById(R.id.vp_local_video_file)).setCurrentItem(LocalActivity.PAGE_MEDIA_NAME);
		idle();
		option(videos, 0, R.id.rl_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_sure).performClick();
		idle();
		assertEquals(1, videos.getAdapter().getCount());
		assertEquals(1, CameraVideos.DIR.list().length);
	}

	@Test
	public void passwordSetOnceThenGuardsThePrivateLibrary() {
		LocalActivity local = openPrivatePage();
		assertEquals(View.VISIBLE, local.findViewById(R.id.rl_local_no_library).getVisibility());
		local.findViewById(R.id.cb_local_private_switch).performClick();
		assertEquals(local.getString(R.string.local_set_password), desc(local));
		keys(local, R.id.num_one, R.id.num_two, R.id.num_three, R.id.num_four);
		local.findViewById(R.id.tv_local_save).performClick();
		assertEquals("1234", local.getSharedPreferences("FILE_PASSWORSD", Context.MODE_PRIVATE)
				.getString("local_password", null));

		LocalActivity locked = openPrivatePage();
		assertEquals(locked.getString(R.string.local_input_password), desc(locked));
		keys(locked, R.id.num_four, R.id.num_three, R.id.num_two, R.id.num_one);
		assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.rl_password).getVisibility());
		assertEquals(View.GONE, locked.findViewById(R.id.rl_no_password_video).getVisibility());

		// the right one, typed straight after
		keys(locked, R.id.num_one, R.id.num_two, R.id.num_three, R.id.num_four);
		assertEquals(View.GONE, locked.findViewById(R.id.rl_password).getVisibility());
		assertEquals(View.VISIBLE, locked.findViewById(R.id.rl_no_password_video).getVisibility());
	}

	@Test
	public void closingTheLibraryNeedsThePasswordAndForgetsIt() {
		LocalActivity local = openPrivatePage();
		local.findViewById(R.id.cb_local_private_switch).performClick();
		keys(local, R.id.num_five, R.id.num_six, R.id.num_seven, R.id.num_eight);
		local.findViewById(R.id.tv_local_save).performClick();

		local.findViewById(R.id.cb_local_private_switch).performClick();
		assertEquals(local.getString(R.string.local_close_private_video_library), desc(local));
		keys(local, R.id.num_five, R.id.num_six, R.id.num_seven, R.id.num_eight);
		assertNull(local.getSharedPreferences("FILE_PASSWORSD", Context.MODE_PRIVATE)
				.getString("local_password", null));
		assertEquals(View.VISIBLE, local.findViewById(R.id.rl_local_no_library).getVisibility());
	}
}
