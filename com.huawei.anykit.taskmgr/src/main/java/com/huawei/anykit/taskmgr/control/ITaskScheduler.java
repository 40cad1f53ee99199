package com.huawei.anykit.taskmgr.control;

import com.huawei.anykit.taskmgr.AbstractTask;

/**
 * 
 * 任务调度器接口
 */
public interface ITaskScheduler {
	/**
	 * 任务调度<br>
	 * <li>任务在这里判断执行</li>
	 */
	public void scheduling();


	/**
	 * 完成
	 * @param task 任务
	 * @return boolean
	 */
	public boolean finish(AbstractTask task);

	/**
	 * 停止
	 * @param tcb 调度包数据
	 */
	public void stop(TCB tcb);

	
	/**
	 * 开始
	 * @param task 任务
	 * @return boolean
	 */
	public boolean start(AbstractTask task);
	
}
