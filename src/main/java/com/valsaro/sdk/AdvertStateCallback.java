package com.valsaro.sdk;

/**
 * Progress of the front ad, for the application.
 */
public interface AdvertStateCallback {
    void onFetchAdUrl(String url);

    void onAdProgressUpdate(int position, int type);

    void onAdsCompleted();
}
