package com.huawei.anykit.taskmgr.control;

import com.huawei.anykit.taskmgr.AbstractTask;

/**
 * Callbacks made when a task starts and when it finishes.
 */
public interface ITaskMonitor {
	
	/**
	 * 任务监控开始
	 * @param task
	 */
	public void start(AbstractTask task);
	
	/**
	 * 任务监控结束
	 * @param task
	 * @return
	 */
	public boolean finish(AbstractTask task);
	
}
