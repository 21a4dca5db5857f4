/*
 * Runs on the manager's handler thread and maps each message code to a manager call: 1 finished, 2
 * error, 3 complete, 4 stopped, 5 stopTask with from 2 and 6 stopTask with from 1; other codes are
 * ignored.
 */
package com.valsaro.base.download;

import android.os.Handler;
import android.os.Message;

/**
 * 任务管理器收到下载任务返回的状态变化消息
 */
class TaskMessageHandler extends Handler {
    final DownloadTaskManager manager;

    TaskMessageHandler(DownloadTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj must be the BaseDownloadTask sent by sendTaskMessage, or the cast throws.
        BaseDownloadTask task = (BaseDownloadTask) msg.obj;
        switch (msg.what) {
            case 1:// 任务完成
                manager.onTaskFinished(task);
                break;
            case 2:// 任务失败时调用
                manager.onTaskError(task);
                break;
            case 3:
                manager.completeTask(task);
                break;
            case 4:// 任务停止时调用
                manager.onTaskStopped(task);
                break;
            case 5:
                manager.stopTask(task, 2);
                break;
            case 6:
                manager.stopTask(task, 1);
                break;
            default:
                // Do nothing
                break;
        }
    }
}
