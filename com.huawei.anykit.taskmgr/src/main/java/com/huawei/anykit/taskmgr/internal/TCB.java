package com.huawei.anykit.taskmgr.internal;

import com.huawei.anykit.taskmgr.AbstractTask;
import com.huawei.anykit.taskmgr.ScheduleStrategy;

/**
 * TCB对象，记录任务实例ID、任务名称、任务关联ID、任务执行参数、任务实例对象、调度策略、任务执行线程
 */
public class TCB {

	/**
	 * All fields are set once in the constructor and there are no setters, so a TCB's values do
	 * not change after creation.
	 */
	private String taskName; //任务实例的名称
	private int associatedID; //任务关联ID
	private Object arg; //任务执行的参数
	private AbstractTask task; //AbstractTask成员变量
	private ScheduleStrategy ss; //调度策略
	private Thread thread; //任务执行线程

	/**
	 * 构造器
	 */
	public TCB(String taskName, int associatedID, Object arg,
			AbstractTask task, ScheduleStrategy ss, Thread thread) {
		super();
		this.taskName = taskName;
		this.associatedID = associatedID;
		this.arg = arg;
		this.task = task;
		this.ss = ss;
		this.thread = thread;
	}

	/**
	 * 获取任务对应的AbstractTask
	 * @return AbstractTask
	 */
	public AbstractTask getTask() {
		return task;
	}

	/**
	 * 获取线程
	 * @return Thread
	 */
	public Thread getThread() {
		return thread;
	}

	/**
	 * 获取关联id
	 * @return int
	 */
	public int getAssociatedID() {
		return associatedID;
	}

	/**
	 * 获取任务的名称
	 * @return String
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * 获取任务执行的参数
	 * @return OBject
	 */
	public Object getArg() {
		return arg;
	}

	/**
	 * 获取任务的调度策略
	 * @return ScheduleStrategy
	 */
	public ScheduleStrategy getSS() {
		// Returns the strategy given at construction, including null if null was passed.
		return ss;
	}

}
