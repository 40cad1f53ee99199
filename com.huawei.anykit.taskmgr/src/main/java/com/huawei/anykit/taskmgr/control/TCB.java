package com.huawei.anykit.taskmgr.control;

import com.huawei.anykit.taskmgr.AbstractTask;
import com.huawei.anykit.taskmgr.ScheduleStrategy;

/**
 * Scheduling record for one task. Its name, device id, argument, task, strategy and thread are
 * fixed at construction.
 */
public class TCB {
	
	/** 任务名称 */
	private String taskName;
	
	/** 设备号 */
	private int associatedID;
	
	/** 参数 */
	private  Object arg;
	
	/** 任务 */
	private AbstractTask task;
	
	/** 调度策略 */
	private ScheduleStrategy ss;
	
	/** 任务所对应的线程 */
	private Thread thread;
	
	public TCB(String taskName, int associatedID, Object arg, AbstractTask task, ScheduleStrategy ss, Thread thread) {
		this.taskName =taskName;
		this.associatedID = associatedID;
		this.arg = arg;
		this.task = task;
		this.ss = ss;
		this.thread = thread;
	}

	/**
	 * 
	 * @return AbstractTask
	 */
	public AbstractTask getTask() {
		return task;
	}

	/**
	 * 
	 * @return Thread
	 */
	public Thread getThread() {
		return thread;
	}

	/**
	 * 
	 * @return 设备ID
	 */
	public int getAssociatedID() {
		return associatedID;
	}

	/**
	 * 获取任务名称
	 * @return 任务名称
	 */
	public String getTaskName() {
		return taskName;
	}

	/**
	 * 获取参数数据
	 * @return 参数
	 */
	public Object getArg() {
		return arg;
	}

	/**
	 * 获取调度策略
	 * @return 调度策略
	 */
	public ScheduleStrategy getSS() {
		return ss;
	}
	
	
	/**
	 * From the name and the task id, the same for TCBs that equals finds equal.
	 */
	@Override
	public int hashCode() {
		return task == null ? taskName.hashCode() : taskName.hashCode() * 31 + (int) task.getId();
	}

	/**
	 * TCBs are equal only when names match and both tasks exist with the same id. A missing task
	 * on either side means unequal. A null taskName on this object throws here.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TCB)){
			return false;
		}
		
		TCB tcb = (TCB)obj;

		// 任务名称判断
		if (this.taskName.equals(tcb.taskName) == false){
			return false;
		}
		
		// 判断任务ID是否相同
		if (this.task != null && tcb.task != null){
			if (this.task.getId() == tcb.task.getId()){
				return true;
			}else{
				return false;
			}
		}
		
		return false;
	}
}
