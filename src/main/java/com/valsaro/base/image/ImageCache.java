package com.valsaro.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Bytes of the images fetched lately, at most 4 MB.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap get(String url) {
        byte[] data = cache.get(url);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public void put(String url, byte[] data) {
        if (url != null && data != null) {
            cache.put(url, data);
        }
    }
}
