package com.evraren.player.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into views over Universal Image Loader: download(...) for pictures on the
 * network (cached in memory and on disk), display(...) for a network picture or a local file (a
 * picture, or a video whose frame is taken), scaled to the given size.
 */
public class ImageDownloadModule {

	private static ImageDownloadModule sInstance;

	private final ExecutorService mLocalExecutor = Executors.newSingleThreadExecutor();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final DisplayImageOptions mDefaultOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	private ImageDownloadModule() {
	}

	public static void init(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		if (sInstance == null) {
			sInstance = new ImageDownloadModule();
		}
	}

	public static ImageDownloadModule getInstance() {
		return sInstance;
	}

	public void download(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, mDefaultOptions);
	}

	/** The default picture shows while loading, for an empty url and on failure. */
	public void download(String url, int defaultResId, ImageView imageView) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cloneFrom(mDefaultOptions).showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public void download(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public void display(String url, ImageView imageView) {
		display(url, 0, 0, imageView);
	}

	/**
	 * A network url goes through the loader at width x height (0 for the view's size); a local
	 * path is decoded (a video's frame taken) off the main thread and scaled to width x height.
	 */
	public void display(final String url, final int width, final int height,
			final ImageView imageView) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			imageView.setTag(url);
			if (width > 0 && height > 0) {
				ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView),
						mDefaultOptions, new ImageSize(width, height), null, null);
			} else {
				ImageLoader.getInstance().displayImage(url, imageView, mDefaultOptions);
			}
			return;
		}
		final String path = url.startsWith("file://") ? url.substring(7) : url;
		imageView.setTag(path);
		mLocalExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeLocal(path, width, height);
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The view may have been reused for another path meanwhile.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** The file of url in the disk cache, or null when it was not downloaded. */
	public String getImagePathByUrl(String url) {
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		return file != null && file.exists() ? file.getAbsolutePath() : null;
	}

	private static Bitmap decodeLocal(String path, int width, int height) {
		if (!new File(path).exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
}
