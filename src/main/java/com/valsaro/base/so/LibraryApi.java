package com.valsaro.base.so;

/**
 * What the application answers when the native player library must be downloaded.
 */
public interface LibraryApi {
    void onDownloadResult(boolean download);

    void cancelDownload();
}
