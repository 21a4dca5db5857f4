package com.valsaro.base.so;

/**
 * Progress of getting the native player library ready.
 */
public interface LoadListener {
    /** The library is missing; answer through api.onDownloadResult. */
    void onDownloadRequired(LibraryApi api);

    void onDownloading();

    void onProgress(long downloaded, long total);

    void onDownloadCompleted();

    void onLoadResult(boolean loaded);

    void onCancel();
}
