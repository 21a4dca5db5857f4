/*
 * Forwards every task state callback to the manager as a handler message, so it is handled on the
 * handler's thread, not the caller's.
 */
package com.valsaro.base.download;

/**
 * 通知下载管理器单个下载任务的状态改变
 */
class ManagerTaskListener implements DownloadTaskListener {
    final DownloadTaskManager manager;

    ManagerTaskListener(DownloadTaskManager manager) {
        this.manager = manager;
    }

    /**
     * Listener每次收到，都发送到handler异步处理
     */
    @Override
    public void onStateChanged(int what, BaseDownloadTask task) {
        manager.sendTaskMessage(what, task);
    }
}
