/*
 * Base runnable for download tasks, holding the task info, context, manager listener, priority and
 * an interrupted flag that the manager sets and clears around its thread pool. Its run only makes
 * sure the worker thread has a Looper; the manager's createTask builds the concrete subclasses.
 * Two optional TimeCheckPolicy objects rate-limit periodic work through tryAcquire, and helpers
 * check network state, the allowed network type and the preload directory.
 */
package com.valsaro.base.download;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.valsaro.base.log.LogManager;
import com.valsaro.base.utils.FormatUtils;
import com.valsaro.base.utils.NetworkUtils;

import java.io.File;

/**
 * 执行下载任务的线程
 */
public abstract class BaseDownloadTask implements Runnable {
	/**
	 * 控制下载，启动时间点
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * 下载任务基本信息
	 */
	protected DownloadTaskInfo taskInfo;

	private boolean paused = false;

	/**
	 * 状态变更回调，由Manger实现
	 */
	public DownloadTaskListener listener;

	/**
	 * 上下文对象
	 */
	protected Context context;

	/**
	 * 该任务的优先级
	 */
	protected int priority = 1;

	/**
	 * 检查的频率控制
	 */
	private TimeCheckPolicy checkPolicy;

	/**
	 * 重试的频率控制
	 */
	private TimeCheckPolicy retryPolicy;

	public void setRetryPolicy(TimeCheckPolicy policy) {
		this.retryPolicy = policy;
	}

	public void setCheckPolicy(TimeCheckPolicy checkPolicy) {
		this.checkPolicy = checkPolicy;
	}

	/**
	 * 判断检查操作是否到期
	 */
	public boolean isCheckDue() {
		// Delegates to tryAcquire, so a check with no policy set is always due, and a due check
		// stamps the policy's last time.
		return tryAcquire(getCheckPolicy());
	}

	public TimeCheckPolicy getCheckPolicy() {
		return checkPolicy;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Set by the manager when executor.remove fails in stopTask or deleteTask, and cleared by
	 * submitTask just before execute; run in this class does not read it.
	 */
	private boolean interrupted;

	/**
	 * 标识该任务是否被停止。 在线程池中移除任务后执行到该任务时该任务时true, 该任务不执行，如果false，就执行。
	 */
	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public DownloadTaskInfo getTaskInfo() {
		return taskInfo;
	}

	public void setTaskInfo(DownloadTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	/**
	 * Called by the manager on stop and delete, so getStartTime then reflects that moment rather
	 * than construction.
	 */
	public void resetStartTime() {
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * 返回当前context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 设置下载监听器，状态改变后，通过它通知下载任务管理器
	 */
	public void setListener(DownloadTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * 判断网络是否处于连接状态
	 */
	boolean isNetworkConnected() {
		return NetworkUtils.isNetworkConnected(context);
	}

	public boolean isNoNetwork(Context context) {
		// True only when the network is unavailable and no network name is reported; a non-empty
		// name alone makes it false.
		if (!NetworkUtils.isNetworkAvailable(context)
				&& !FormatUtils.isNotEmpty(NetworkUtils.getNetworkName(context))) {
			return true;
		}
		return false;
	}

	/**
	 * 获取预加载文件本地保存路径
	 */
	protected String getPreloadDir() {
		// With no context the package segment is empty; the directory is created on demand and the
		// returned path ends with a slash.
		String packageName = context != null ? context.getPackageName() : "";
		String dir = Environment.getExternalStorageDirectory()
				+ "/Android/data/" + packageName + "/preload" + "/";
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dir;
	}

	/**
	 * 从SD卡上删除下载的预加载文件
	 */
	protected void deleteSaveFile() {
		// Without task info there is no path to delete; any exception from building or deleting
		// the file is logged, not thrown.
		if (null == taskInfo) {
			return;
		}
		try {
			File file = new File(taskInfo.getSaveDir(),
					taskInfo.getSaveFileName());
			file.delete();
		} catch (Exception e) {
			LogManager.printStackTrace(e);
		}
	}

	@Override
	public void run() {
		// 如果没有looper，就创建一个
		if (Looper.myLooper() == null) {
			// Pool threads are reused and Looper.prepare throws if the thread already has a
			// Looper, so the check keeps a second task on the same thread from failing.
			Looper.prepare();
		}
	}

	/**
	 * 判断当前网络类型是否允许下载
	 */
	protected boolean isNetworkAllowed(Context context) {
		boolean isAllowed = true;
		int netType;
		int downloadType = DownloadHelper.getInstance(context)
				.getDownloadNetType();
		netType = NetworkUtils.getNetworkType(context);
		// Download type 3, or any value other than 1 or 2, allows every network; type 1 allows
		// only network type 1 and type 2 allows all but type 1. For example, type 2 on network
		// type 1 returns false.
		if (downloadType != 3) {
			if (downloadType == 1) {
				if (netType != 1) {
					isAllowed = false;
				}
			} else if (downloadType == 2) {
				if (netType == 1) {
					isAllowed = false;
				}
			}
		}
		return isAllowed;
	}

	/**
	 * A null policy always allows. Otherwise the time since the policy's last time decides; on
	 * success onAcquired runs and last time becomes now, e.g. last 1000 ms and now 4000 ms asks
	 * isDue(3000).
	 */
	public boolean tryAcquire(TimeCheckPolicy timeCheckPolicy) {
		boolean isAllow = true;
		if (timeCheckPolicy == null) {
			return isAllow;
		}
		long nowTime = System.currentTimeMillis();
		isAllow = timeCheckPolicy.isDue(nowTime - timeCheckPolicy.getLastTime());
		if (isAllow) {
			timeCheckPolicy.onAcquired();
			timeCheckPolicy.setLastTime(nowTime);
		}
		return isAllow;
	}

}
