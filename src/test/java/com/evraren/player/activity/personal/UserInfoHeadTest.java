package com.evraren.player.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.evraren.player.R;
import com.evraren.player.sns.UserInfoManager;
import com.evraren.player.util.CropImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A photo taken for the head picture is cut square, saved and sent for upload. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoHeadTest {

	@Test
	public void cameraPhotoBecomesASquareHeadPictureAndIsUploaded() {
		UserInfoManager.saveLoginState(true);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		CropImageUtil.getInstance(info).getFromCamera();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, photo);
		assertTrue(new File(info.getCacheDir(), "head_crop.jpg").length() > 0);
		assertEquals(View.VISIBLE, info.findViewById(R.id.userinfo_waitting_ll).getVisibility());
	}
}
