package com.evraren.player.activity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evraren.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Local videos: its four pages, and the private library's 4-digit password. */
@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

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

		LocalActivity wrong = openPrivatePage();
		assertEquals(wrong.getString(R.string.local_input_password), desc(wrong));
		keys(wrong, R.id.num_four, R.id.num_three, R.id.num_two, R.id.num_one);
		assertEquals("密码输入错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, wrong.findViewById(R.id.rl_password).getVisibility());
		assertEquals(View.GONE, wrong.findViewById(R.id.rl_no_password_video).getVisibility());

		LocalActivity right = openPrivatePage();
		keys(right, R.id.num_one, R.id.num_two, R.id.num_three, R.id.num_four);
		assertEquals(View.GONE, right.findViewById(R.id.rl_password).getVisibility());
		assertEquals(View.VISIBLE, right.findViewById(R.id.rl_no_password_video).getVisibility());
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
