package com.priravan.market.updatesdk;

/**
 * 检查更新结果回调: 出错时 appInfo 为 null
 */
public interface CheckUpdateListener {
    void onResult(Exception e, AppInfo appInfo);
}
