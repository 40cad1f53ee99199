package com.huawei.anykit.taskmgr.control;

/**
 * 
 * 任务队列组
 */
public interface ITaskQueueGroup {

	/**
	 * 添加任务
	 * @param tcb TCB
	 */
	public void addTask(TCB tcb);
	
	/**
	 * 获取任务队列
	 * @param property 属性
	 * @return 任务队列
	 */
	public ITaskQueue  getQueue(IProperty property);
	
	/**
	 * 删除TCB
	 * @param id id
	 * @return 被删除元素
	 */
	public TCB remove(long id);

	/**
	 * 获取任务ID
	 * @param index 序号
	 * @return 任务ID
	 */
	public long getTaskId(int index);
	
	/**
	 * 获取TCB
	 * @param id id
	 * @return TCB
	 */
	public TCB getTCB(long id);
}
