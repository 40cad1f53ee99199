package com.huawei.anykit.taskmgr.control;

/**
 * 
 * 任务排序器
 */
public interface ITaskSorter {
	/**
	 * 排序
	 * @param taskQueueGroup 组列表
	 * @param tcb 调度包数据
	 */
	public void sorter(ITaskQueueGroup taskQueueGroup, TCB tcb);
}
