/*
 * Process-wide manager that owns every download task: it keeps them in a synchronized list, runs
 * them on a small ThreadPoolExecutor and broadcasts state changes. addTask finds or creates a
 * task, stamps a state on its DownloadTaskInfo and executes it, while stop, pause and delete pull
 * it from the queue or flag it interrupted. Tasks report back through ManagerTaskListener, which
 * posts a message that TaskMessageHandler turns into onTaskFinished, onTaskError, completeTask,
 * onTaskStopped or stopTask on the handler's thread. Each state change goes to every registered
 * IDownloadStateListener as a converted copy, and to the single infoListener when requested.
 * setAppContext has to come before tasks are created, since each task copies the context once.
 */
package com.valsaro.base.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valsaro.base.log.LogManager;
import com.valsaro.sdk.download.IDownloadStateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理类
 */
public class DownloadTaskManager {

    /**
     * Copied into each task when createTask runs; tasks created before setAppContext keep a null
     * context.
     */
    private static Context appContext;
    private static DownloadTaskManager instance;
    /**
     * 任务信息变更的监听者
     */
    private DownloadInfoListener infoListener;

    /**
     * findTask scans this list linearly, matching appKey and taskId; finished and deleted tasks
     * are removed from it.
     */
    private final List<BaseDownloadTask> tasks = Collections.synchronizedList(new ArrayList<BaseDownloadTask>());
    ThreadPoolExecutor executor = null;

    private final int corePoolSize = 2;
    private final int maxPoolSize = 5;
    private final long keepAliveSeconds = 1;
    private final int queueCapacity = 100;

    public final int STATE_NONE = -1;

    public final int STATE_FAILED = -2;

    /**
     * 下载状态监听者
     */
    private final List<IDownloadStateListener> stateListeners = new ArrayList<IDownloadStateListener>();

    /**
     * 收到任务状态回调的handler
     */
    private final Handler handler = new TaskMessageHandler(this);


    /**
     * With two core threads and a 100-slot queue, extra threads up to five start only once the
     * queue is full and beyond that execute rejects; submitTask stops adding once 95 are waiting.
     */
    private DownloadTaskManager() {
    	executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,
				1, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(100));
    }

    void setInfoListener(DownloadInfoListener listener) {
        infoListener = listener;
    }

    /**
     * shutdown clears this field, so the next call builds a fresh manager with a new executor and
     * an empty task list.
     */
    public static DownloadTaskManager getInstance() {
        if (null == instance) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * 添加一个任务并执行
     */
    void addTask(DownloadTaskInfo taskInfo) {
        // Tasks already waiting or running are skipped, so a repeated add does not queue the same
        // work twice; an existing task for the same key and id is reused rather than recreated.
        if (taskInfo != null && !taskInfo.isWaitOrRun()) {
            BaseDownloadTask task = findTask(taskInfo.getAppKey(), taskInfo.getTaskId());
            if (task == null) {
                task = createTask(taskInfo);
            }
            submitTask(task);
        }
    }

    /**
     * 查询Task
     */
    BaseDownloadTask findTask(String appKey, long taskId) {
        BaseDownloadTask task;
        for (int i = 0; i < tasks.size(); i++) {
            task = tasks.get(i);
            DownloadTaskInfo info = task.getTaskInfo();
            // Every stored task has info because createTask is only reached with non-null info; a
            // stored null appKey would throw here.
            if (info.getAppKey().equals(appKey)
                    && info.getTaskId() == taskId) {
                return task; // 就是这个task
            }
        }
        return null;
    }

    /**
     * 根据任务信息创建一个新的任务
     */
    private BaseDownloadTask createTask(DownloadTaskInfo taskInfo) {
        BaseDownloadTask task = null;
        // A full MP4 gets DownloadTask, anything else PartialTask; the new task is listed before
        // it is submitted so later lookups find it.
        if (taskInfo.isFullMp4()) {
            task = new DownloadTask();
        } else {
            task = new PartialTask();
        }

        task.setTaskInfo(taskInfo);
        task.setContext(DownloadTaskManager.appContext);
        task.setListener(new ManagerTaskListener(this));
        tasks.add(task);
        return task;
    }

    /**
     * 删除任务
     */
    private void removeTask(BaseDownloadTask task) {
        tasks.remove(task);
    }

    /**
     * 执行任务，如果线程池等待队列已接近满，只更新状态；否则放入线程池执行。
     */
    private void submitTask(BaseDownloadTask task) {
		// With 95 or more runnables already waiting the task is not executed: its info just gets
		// state 5 and the state listeners hear of it. For example, 96 queued leaves the new task
		// out of the pool.
		if (executor.getQueue().size()>=95) {
			updateTaskState(task.getTaskInfo(), 5, false);
			return;
		}
		// 更新状态后再放入线程池
		updateTaskState(task.getTaskInfo(), 3, false);

		// 把标志位设为false，才能执行任务
		task.setInterrupted(false);
		// State 3 is set, with only the state listeners told, before execute so they see it before
		// the worker can report anything, and the interrupted flag is cleared so a task flagged by
		// an earlier stop runs again.
		executor.execute(task);
    }

    /**
     * 停止任务，不会删除已下载数据
     */
    void stopTask(BaseDownloadTask task, int from) {
        DownloadTaskInfo info = task.getTaskInfo();
        task.resetStartTime();
        // Only waiting or running tasks change; others just get a new start time. remove succeeds
        // only while the task is still queued, so a running one is flagged instead.
        if (info.isWaitting() || info.isRunning()) {
            if (!executor.remove(task)) {
                // 设置Task中断标志。 为了防止在等待队列，无法从executor中移除。
                task.setInterrupted(true);
            }

            // from 2 (stopAll, handler code 5) gives state 9; any other value, such as 1 from
            // pauseTask, pauseAll or handler code 6, gives state 5, and both also notify the
            // infoListener.
            int status = 5;
            if (from == 2) {
                status = 9;
            }
            updateTaskState(info, status, true);
        }
    }

    /**
     * 停止正在等待和运行的任务
     */
    private void stopTasksWithState(int state) {
        // Iterates the list without changing it, since stopTask only updates states and the
        // executor.
        if (tasks != null && tasks.size() > 0) {
            for (BaseDownloadTask task : tasks) {
                DownloadTaskInfo info = task.getTaskInfo();
                if (info != null && info.isWaitOrRun()) {
                    stopTask(task, state);
                }
            }
        }
    }

    /**
     * 停止所有正在等待和运行的任务
     */
    void stopAll() {
        stopTasksWithState(2);
    }

    /**
     * 直接暂停所有正在等待和运行的任务
     */
    private void pauseAll() {
        stopTasksWithState(1);
    }
    
    /**
     * No state is written here; the info is reported as the task left it, and nothing is sent for
     * a canceled task.
     */
    final void onTaskError(BaseDownloadTask task) {
		DownloadTaskInfo info = task.getTaskInfo();
		boolean isCanceled = info.isCanceled();
		if (!isCanceled) {
			notifyInfoListener(info);
			notifyListeners(info);
		}
	}
    
    /**
     * State 7 goes to both listener kinds, then the task leaves the list, so a later addTask for
     * the same key builds a new task.
     */
    final void onTaskFinished(BaseDownloadTask task) {
		updateTaskState(task.getTaskInfo(), 7,
				true);
		removeTask(task);
	}
    
    /**
     * Only tasks still marked waiting or running get state 8; one already stopped by stopTask
     * keeps its state 5 or 9.
     */
    final void onTaskStopped(BaseDownloadTask task) {
		DownloadTaskInfo info = task.getTaskInfo();
		boolean isDownloading = info.isWaitting() || info.isRunning();
		if (isDownloading) {
			updateTaskState(info, 8, true);
		}
	}

    /**
     * State 4 is reported to both listener kinds while the task stays in the list.
     */
    void completeTask(BaseDownloadTask task) {
        updateTaskState(task.getTaskInfo(), 4, true);
    }


    /**
     * 删除任务
     */
    private void deleteTask(BaseDownloadTask task) {
        DownloadTaskInfo info = task.getTaskInfo();
        // A running task is no longer in the queue, so when it cannot be pulled out it is flagged
        // interrupted to stop its worker. State 6 is set without notifying anyone.
        if (!executor.remove(task)) {
            task.setInterrupted(true);
        }
        task.resetStartTime();
        info.setState(6);

        // After removal findTask no longer returns it, so removeTaskByKey and pauseTask do nothing
        // for that key.
        removeTask(task);
    }

    /**
     * 删除任务
     */
    void removeTaskByKey(String appKey, long taskId) {
        BaseDownloadTask task = findTask(appKey, taskId);
        if (task != null) {
            deleteTask(task);
        }
    }

    /**
     * 设置任务状态并通知监听者
     * @param isFireMsg 是否同时通知infoListener
     */
    private void updateTaskState(DownloadTaskInfo info, int state, boolean isFireMsg) {
        // State listeners are told on every update; the infoListener only when isFireMsg is true.
        info.setState(state);

        if (isFireMsg) {
            notifyInfoListener(info);
        }
        notifyListeners(info);
    }

    /**
     * 通过infoListener将消息上传,回调
     */
    private void notifyInfoListener(DownloadTaskInfo info) {
        if (infoListener != null) {
            infoListener.onTaskInfoChanged(info);
        }
    }

    /**
     * 通知所有下载状态监听者
     */
    private void notifyListeners(DownloadTaskInfo info) {
        // The list is copied under the same lock used by add, remove and clear, so callbacks run
        // unlocked and may change registrations; each listener gets its own converted copy.
        IDownloadStateListener[] listeners = null;
        synchronized (this) {
            listeners = new IDownloadStateListener[stateListeners.size()];
            stateListeners.toArray(listeners);
        }

        if (null != listeners) {
            for (IDownloadStateListener listener : listeners) {
                listener.onUpdate(DownloadInfoConverter.convert(info));
            }
        }
    }

    /**
     * Nulls are rejected up front, and a listener already present by equals is not added twice.
     */
    protected void addStateListener(IDownloadStateListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        synchronized (this) {
            if (!stateListeners.contains(listener)) {
                stateListeners.add(listener);
            }
        }
    }

    protected synchronized void removeStateListener(IDownloadStateListener listener) {
        stateListeners.remove(listener);
    }

    protected synchronized void clearStateListeners() {
        stateListeners.clear();
    }

    public static void setAppContext(Context app) {
        appContext = app;
    }

    /**
     * The handler was built on the thread that created the manager, so posting here moves handling
     * from worker threads to that thread.
     */
    void sendTaskMessage(int what, BaseDownloadTask task) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = task;
            handler.sendMessage(msg);
        }
    }

    /**
     * 退出前，先暂停所有正在下载的任务
     */
    void shutdown() {
        LogManager.e("zj", "TaskManger shutdown is running ");
        // Pausing first sets state 5 and notifies while listeners are still registered; once they
        // are cleared, later callbacks reach no state listener. executor.shutdown then refuses new
        // submissions.
        pauseAll();
        clearStateListeners();
        executor.shutdown();

        instance = null;
    }

    /**
     * 暂停指定任务
     */
    void pauseTask(String appKey, long vid) {
        // Pausing passes from 1, so a waiting or running task gets state 5.
        BaseDownloadTask task = findTask(appKey, vid);
        if (task != null) {
            stopTask(task, 1);
        }
    }
}
