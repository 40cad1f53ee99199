package com.huawei.anykit.taskmgr.control;

/**
 * 
 * 任务队列接口
 */
public interface ITaskQueue {

	/**
	 * 添加
	 * @param tcb TCB
	 */
	public void add(TCB tcb);
	
	/**
	 * 取TCB
	 * @return TCB
	 */
	public TCB take();
	
	/**
	 * 大小
	 * @return 任务队列内元素的数量
	 */
	public int size();
	
	/**
	 * 获取队列类型
	 * @return 队列类型
	 */
	public IProperty getQueueType();
	
	/**
	 * 清除
	 * @param id id
	 * @return TCB
	 */
	public TCB clear(long id);
	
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
