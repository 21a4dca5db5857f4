package com.valsaro.base.image;

import android.util.LruCache;

/**
 * Answers of the API kept by their full request url.
 */
public class CacheManager {

    private static CacheManager instance;

    private final LruCache<String, String> cache = new LruCache<String, String>(64);

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public String get(String url) {
        return cache.get(url);
    }

    public void put(String url, String data) {
        if (url != null && data != null) {
            cache.put(url, data);
        }
    }
}
