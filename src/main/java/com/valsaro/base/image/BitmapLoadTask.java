/*
 * Decodes one URL into a Bitmap for an ImageView off the UI thread. doInBackground calls
 * loadBitmap, which asks the owner's fetcher, and onPostExecute passes the result to deliverResult
 * on the UI thread. The view is held weakly so a pending task does not keep it alive. The result
 * is shown only if the view still points at this task.
 */
package com.valsaro.base.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valsaro.base.image.decode.BitmapOptions;
import com.valsaro.base.image.decode.SampleMode;

import java.lang.ref.WeakReference;

/**
 * 加载图片
 */
class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageRef;

    final ImageLoader2 owner;

    String url;

    public BitmapLoadTask(ImageLoader2 owner, ImageView view) {
        this.owner = owner;
        this.imageRef = new WeakReference<ImageView>(view);
    }

    private BitmapOptions buildDecodeOptions(ImageView view) {
        BitmapOptions options = new BitmapOptions();

        options.targetSize = options.computeTargetSize(view);
        options.maxSize = options.computeMaxSize(view);

        // Power-of-two subsampling is chosen only when a target size with positive width and
        // height is known; otherwise the image is decoded without sampling.
        if (options.targetSize != null && options.targetSize.getWidth() > 0
                && options.targetSize.getHeight() > 0) {
            options.sampleMode = SampleMode.IN_SAMPLE_POWER_OF_2;
        } else {
            options.sampleMode = SampleMode.NONE;
        }

        return options;
    }

    protected Bitmap loadBitmap(String... params) {
        // The URL is kept in a field because cancelPreviousLoad compares it to decide whether a
        // new request for the same view duplicates this one.
        url = params[0];

        ImageView view = imageRef != null ? imageRef.get() : null;
        // If the view has been collected, fetch receives null options.
        BitmapOptions o = view != null ? buildDecodeOptions(view) : null;
        return owner.loader.fetch(url, o);
    }

    protected void deliverResult(Bitmap bitmap) {
        // A cancelled task passes null on, so nothing is cached and the callback reports failure.
        if (isCancelled()) {
            bitmap = null;
        }

        owner.putCachedBitmap(url, bitmap);

        if (imageRef != null) {
            final ImageView imageView = imageRef.get();
            final BitmapLoadTask loaderTask = ImageLoader2.getLoadTask(imageView);

            // The identity check skips views that were rebound to another task or cleared. If the
            // view was collected, getLoadTask(null) returns null and notifyCallback(false, null)
            // returns at once.
            if (this == loaderTask && bitmap != null) {
                imageView.setImageBitmap(bitmap);

                owner.notifyCallback(true, imageView);
            } else {
                owner.notifyCallback(false, imageView);
            }

        }

    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(result);
    }
}
