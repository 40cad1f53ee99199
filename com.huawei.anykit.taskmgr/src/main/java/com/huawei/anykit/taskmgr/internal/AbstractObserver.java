package com.huawei.anykit.taskmgr.internal;

/**
 * 任务观察者的抽象基类
 */
public class AbstractObserver {
    // 任务启动时的回调方法，taskId：任务实例ID
	public void taskStartted(long taskId) {}
	
	// 任务结束时的回调方法， taskId：任务实例ID
	public void taskStopped(long taskId) {}

	// 获取任务对应的tcb，taskId：任务实例ID
	public TCB getTaskTCB(long taskId) {return null;}
	
	// 更新任务状态，taskId：任务实例ID
	public void updateState(long taskId) {}
}
