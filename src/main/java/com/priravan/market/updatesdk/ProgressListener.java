package com.priravan.market.updatesdk;

/**
 * 下载进度回调
 */
public interface ProgressListener {
    void start();

    void onLoading(long loaded, long total);

    void onSuccess();

    void error();

    void onCancel();
}
