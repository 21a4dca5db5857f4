package com.evraren.player.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Gets a head photo from the camera (request 0) or the gallery (request 1), or takes a cropped
 * picture handed back (request 2), cuts it to a centred square of HEAD_SIZE pixels, saves it as a
 * JPEG file and tells the listener the file's path.
 */
public class CropImageUtil {

	private static final int CAMERA_REQUEST_CODE = 0;
	private static final int GALLERY_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int HEAD_SIZE = 200;
	private static final String HEAD_FILE = "head_crop.jpg";

	private static CropImageUtil mInstance;

	private Activity mActivity;
	private CropImageListener mListener;

	public interface CropImageListener {
		void cropImageSuccess(Intent data, String path);

		void cropImageFaild();
	}

	private CropImageUtil(Activity activity) {
		mActivity = activity;
	}

	public static synchronized CropImageUtil getInstance(Activity activity) {
		if (mInstance == null || mInstance.mActivity != activity) {
			mInstance = new CropImageUtil(activity);
		}
		return mInstance;
	}

	public void setCropImageListener(CropImageListener listener) {
		mListener = listener;
	}

	public void getFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mActivity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	public void getFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
	}

	public void handleMyActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != CAMERA_REQUEST_CODE && requestCode != GALLERY_REQUEST_CODE
				&& requestCode != RESULT_REQUEST_CODE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			// The user went back without a picture.
			return;
		}
		Bitmap picture = readPicture(data);
		String path = picture == null ? null : saveSquare(picture);
		if (mListener == null) {
			return;
		}
		if (path == null) {
			mListener.cropImageFaild();
		} else {
			mListener.cropImageSuccess(data, path);
		}
	}

	/**
	 * The camera and crop screens hand back a bitmap in the "data" extra; the gallery hands back
	 * the picture's uri.
	 */
	private Bitmap readPicture(Intent data) {
		if (data == null) {
			return null;
		}
		Bundle extras = data.getExtras();
		if (extras != null && extras.get("data") instanceof Bitmap) {
			return (Bitmap) extras.get("data");
		}
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = mActivity.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			L.e("CropImageUtil", "readPicture", "cannot read " + uri + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private String saveSquare(Bitmap picture) {
		int side = Math.min(picture.getWidth(), picture.getHeight());
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
				(picture.getHeight() - side) / 2, side, side);
		Bitmap head = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
		File file = new File(mActivity.getCacheDir(), HEAD_FILE);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			head.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			L.e("CropImageUtil", "saveSquare", "cannot write " + file + ": " + e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
