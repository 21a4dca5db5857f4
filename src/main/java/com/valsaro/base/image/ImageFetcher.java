package com.valsaro.base.image;

import android.graphics.Bitmap;

import com.valsaro.base.image.bitmap.BitmapOptions;

public interface ImageFetcher {
    Bitmap fetchBitmap(String url, BitmapOptions ops);
}
