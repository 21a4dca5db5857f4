package com.valsaro.base.image.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image bytes, scaled down by powers of two to no less than the size asked for.
 */
public class BitmapDecoder {

    public static Bitmap decode(byte[] data, BitmapOptions ops) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (ops != null && ops.width > 0 && ops.height > 0) {
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, o);
            int sample = 1;
            while (o.outWidth / (sample * 2) >= ops.width && o.outHeight / (sample * 2) >= ops.height) {
                sample *= 2;
            }
            o = new BitmapFactory.Options();
            o.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, o);
    }
}
